/*
 * Starts the editor. A static initializer first registers XML names with XmlObjectFactory and runs
 * Bootstrap.init when the class loads. main sets the cross-platform look and feel, asks the user
 * to confirm the start, splits the arguments into options and file names, and constructs this
 * class. The constructor asks for a workspace, points Options at that workspace's options file and
 * builds the frame. It then installs JSSE with a trust manager given the frame, initializes
 * Lighthouse with the workspace's stored login info, shows the frame and opens each file named on
 * the command line.
 */
package com.garrefen.ui.editor.framework;

import com.sun.idm.debugger.client.BreakpointConfiguration;
import com.sun.idm.debugger.common.Bootstrap;
import com.garrefen.ui.editor.lighthouse.BPETrustManager;
import com.garrefen.ui.editor.lighthouse.ConnectionInfo;
import com.garrefen.ui.editor.lighthouse.Credentials;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.JSSE;
import com.garrefen.util.XmlObjectFactory;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The main Business Process Editor class.  Registers the XML object types,
 * initializes the debugger support and then opens the editor frame.
 */
public class LighthouseEditorMain
{

    public static final String code_id = "$Id: LighthouseEditorMain.java,v 1.8 2008/11/05 21:57:06 devuser Exp $";

    /**
     * Always false, so the frame is validated instead of packed and keeps the size it set for
     * itself.
     */
    boolean packFrame = false;
    
    /**
     * These module class names are passed as strings to the frame and from there to EditorState.
     */
    public static final String[] MODULES =
    {
        "com.garrefen.ui.editor.form.FormModule",
        "com.garrefen.ui.editor.workflow.WorkflowModule",
        "com.garrefen.ui.editor.rule.RuleModule",
        "com.garrefen.ui.editor.genericobject.GenericObjectModule",
        "com.garrefen.ui.editor.other.EmailModule",
        "com.garrefen.ui.editor.other.LibraryModule",
        "com.garrefen.ui.editor.config.ConfigurationModule",
        "com.garrefen.ui.editor.metaview.MetaViewModule",
    };

    static {
        // Each call pairs an XML name with a class name. These run once, when the class is loaded,
        // before main.
        XmlObjectFactory.register("BPELoginInfo", LoginInfo.class.getName());
        XmlObjectFactory.register("BPECredentials", Credentials.class.getName());
        XmlObjectFactory.register("SOAPConnectionInfo", ConnectionInfo.SOAPConnectionInfo.class.getName());
        XmlObjectFactory.register("LocalConnectionInfo", ConnectionInfo.LocalConnectionInfo.class.getName());
        XmlObjectFactory.register("BreakpointConfiguration", BreakpointConfiguration.class.getName());

        Bootstrap.init();
    }
    /**
     * Launch the Business Process Editor in a workspace chosen by the user.
     * @param initialFiles
     *      the non-option command line arguments, or <tt>null</tt>.
     * @param options
     *      the command line options, or <tt>null</tt>.
     */
    public LighthouseEditorMain(List initialFiles, List options)
    {
        // Display a dialog to determine which workspace will be used.
        // If canceled, exit the program.
        WorkspaceSelector selector = new WorkspaceSelector((java.awt.Frame)null);
        // run returns null when the user cancels, and the program then exits with status 0.
        Workspace workspace = selector.run();
        if ( workspace == null )
            System.exit(0);
        
        // The options file path is set before the frame and its state are built.
        Options.setFile(workspace.getOptionsFile().getPath());

        LighthouseEditorFrame frame = new LighthouseEditorFrame(workspace, MODULES, options);

        // Ensure that JSSE is installed
        JSSE.installIfAvailable();
        // The trust manager is constructed with the frame.
        JSSE.setGlobalTrustManager(new BPETrustManager(frame));

        //Validate frames that have preset sizes
        //Pack frames that have useful preferred size info, e.g. from their layout
        if (packFrame) {

            frame.pack();

        } else {
            frame.validate();
        }
        
        // The login info is read from the workspace under the key "LoginInfo". A null value is
        // passed through as null, and a stored object of any other type throws ClassCastException.
        Lighthouse.init(frame, (LoginInfo)workspace.getObject("LoginInfo"));
        
        SwingUtil.showWindow(frame);

        // Open the files named on the command line.
        if (initialFiles != null) {
            // Files are opened in argument order, after the frame is shown. Each name becomes a
            // File, so relative paths resolve against the working directory.
            for (int i = 0; i < initialFiles.size(); i++)
                frame._state.openFile(new File((String)initialFiles.get(i)));
        }
    }

    //Main method

    public static void main(String[] args)
    {
        List initialFiles = null;
        List options = null;

        try {
            // A failure here is only printed, and startup continues with the current look and
            // feel.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        final String title = "BPE is deprecated";
        final String message = "The BPE is deprecated and no longer supported. " +
                               "It is scheduled to be removed in the next release. " +
                               "Therefore it is recommended that you use the Identity Manager IDE " +
                               "available at https://identitymanageride.dev.java.net. " +
                               "Do wish to start the BPE?";

        int rv = SwingUtil.showOptionDialog(null,
                                            message,
                                            title,
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.WARNING_MESSAGE,
                                            null, null, null);
        // Any answer other than Yes exits, including closing the dialog.
        if (rv != JOptionPane.YES_OPTION) {
            System.exit(0);
        }

        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            // Any argument starting with "-" is an option; everything else is a file name. For
            // example, "-x a.xml b.xml" gives options ["-x"] and files ["a.xml", "b.xml"]. A list
            // stays null if nothing goes into it.
            if (arg.startsWith("-"))
            {
                if (options == null)
                    options = new ArrayList();
                options.add(arg);
            }
            else
            {
                if (initialFiles == null)
                    initialFiles = new ArrayList();
                initialFiles.add(arg);
            }
        }

        // The constructor does all the work and the instance is not kept.
        new LighthouseEditorMain(initialFiles, options);
    }
}
