/*
 * Builds the editor's main window from a menu bar, a status bar and a MainPanel, all driven by one
 * EditorState created in the constructor. Almost every menu listener forwards to a matching
 * EditorState method. The items that open, save, close, reload, check in or delete then call
 * updateStatusBar, so the selection summary and connection text show the result. Closing the
 * window goes through EditorState.checkExit, as File > Exit does, and only a true answer disposes
 * the frame, shuts down Lighthouse and ends the JVM. The state must exist before MainPanel and
 * jbInit run, because both read it.
 */
package com.garrefen.ui.editor.framework;

import com.garrefen.object.ReleaseConstants;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.util.HelpPage;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * The top-level frame for the Business Process Editor.  The frame contains the
 * main menu and a MainPanel.
 */
public class LighthouseEditorFrame extends JFrame
{
    public static final String code_id = "$Id: LighthouseEditorFrame.java,v 1.14 2008/11/05 21:57:06 devuser Exp $";

    /**
     * Set in jbInit from getContentPane and null until then.
     */
    JPanel contentPane;
    /**
     * The menu components are created with the frame, but they get their text, mnemonics,
     * accelerators and listeners only in jbInit.
     */
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenu jMenuEdit = new JMenu();
    JMenu jMenuTools = new JMenu();
    JMenu jMenuHelp = new JMenu();
    JMenuItem jMenuHelpHelp = new JMenuItem();
    JMenuItem jMenuHelpAbout = new JMenuItem();
    BorderLayout borderLayout1 = new BorderLayout();

    JMenuItem jMenuOpen = new JMenuItem();
    JMenuItem jMenuCheckout = new JMenuItem();
    JMenuItem jMenuCheckoutView = new JMenuItem();
    JMenuItem jMenuSave = new JMenuItem();
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenuItem jMenuSaveAs = new JMenuItem();

    JMenuItem jMenuLayout = new JMenuItem();
    JMenuItem jMenuTest = new JMenuItem();
    JMenuItem jMenuDebugger = new JMenuItem();
    JMenuItem jMenuValidate = new JMenuItem();
    JMenuItem jMenuOptions = new JMenuItem();
    JMenuItem jMenuClearCaches = new JMenuItem();
    JMenuItem jMenuClearHistory = new JMenuItem();
    JMenuItem jMenuRefresh = new JMenuItem();
    JMenuItem jMenuCheckin = new JMenuItem();
    JMenuItem jMenuClose = new JMenuItem();
    JMenuItem jMenuReload = new JMenuItem();
    JMenuItem jMenuRepoDelete = new JMenuItem();

    JMenuItem jMenuEditEdit = new JMenuItem();
    JMenuItem jMenuDelete = new JMenuItem();
    JMenuItem jMenuCut = new JMenuItem();
    JMenuItem jMenuCopy = new JMenuItem();
    JMenuItem jMenuPaste = new JMenuItem();

    /**
     * Created in jbInit. updateStatusBar writes the selected object's summary to the west label
     * and the editor connection details to the east label.
     */
    JPanel statusBar;
    JLabel statusSelection;
    JLabel statusConnection;

    boolean traceInit = false;
    /**
     * Shared with MainPanel and every menu listener. It is transient because a JFrame is
     * Serializable.
     */
    transient EditorState _state;
    /**
     * Built from _state in the constructor and placed in the centre of the content pane by jbInit.
     */
    MainPanel _mainPanel;

    public static void println (Object msg) {
        System.out.println(msg);
    }

    //Construct the frame
    public LighthouseEditorFrame(Workspace workspace, String[] modules, List options)
    {
        // Window events are enabled explicitly. The close and open behaviour itself comes from the
        // WindowAdapter that jbInit adds.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            // The order is required. EditorState is handed this frame, MainPanel reads that state,
            // and jbInit uses both _state (for the New menu) and _mainPanel.
            _state = new EditorState(this, workspace, modules, options);
            _mainPanel = new MainPanel(_state);
            jbInit();
        }
        catch(Exception ex) {
            // Any setup failure is printed and rethrown unchecked, so the caller never receives a
            // frame that is only partly built.
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
    //Component initialization
    private void jbInit() throws Exception  {
        // The cast relies on a JFrame's default content pane being a JPanel.
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);

        // Window icon
        ImageIcon waveIcon = new ImageIcon(LighthouseEditorFrame.class.getResource("lighthouseEditor.gif"));

        // The icon is loaded from the classpath, relative to this class's package.
        setIconImage(waveIcon.getImage());

        // This is the window's actual starting size. LighthouseEditorMain validates the frame
        // rather than packing it, so this size is not replaced by preferred sizes.
        setSize(new Dimension(1000, 700));
        setTitle("Business Process Editor");

        //
        // Set up the main menu
        //

        jMenuFile.setText("File");
        jMenuFile.setMnemonic(KeyEvent.VK_F);

        jMenuEdit.setText("Edit");
        jMenuEdit.setMnemonic(KeyEvent.VK_E);

        jMenuTools.setText("Tools");
        jMenuTools.setMnemonic(KeyEvent.VK_T);

        jMenuHelp.setText("Help");
        jMenuHelp.setMnemonic(KeyEvent.VK_H);

        jMenuHelpHelp.setText("Help...");
        jMenuHelpHelp.setMnemonic(KeyEvent.VK_H);
        // F1 with no modifier opens help.
        jMenuHelpHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        jMenuHelpHelp.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuHelp(e);
            }
        });

        jMenuHelpAbout.setText("About...");
        jMenuHelpAbout.setMnemonic(KeyEvent.VK_A);
        jMenuHelpAbout.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuAbout(e);
            }
        });

        jMenuOpen.setText("Open File...");
        jMenuOpen.setMnemonic(KeyEvent.VK_F);

        jMenuSave.setText("Save");
        jMenuSave.setMnemonic(KeyEvent.VK_S);
        // Ctrl+S saves, and Ctrl+O below opens a repository object. The Edit items use Delete and
        // Ctrl+X, Ctrl+C and Ctrl+V.
        jMenuSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));

        jMenuFileExit.setText("Exit");
        jMenuFileExit.setMnemonic(KeyEvent.VK_X);
        jMenuFileExit.addActionListener(new java.awt.event.ActionListener() {public void actionPerformed(ActionEvent e) { jMenuFileExit_actionPerformed(e); }});

        jMenuSaveAs.setText("Save As File...");
        jMenuSaveAs.setMnemonic(KeyEvent.VK_A);

        jMenuLayout.setText("Layout");
        jMenuLayout.setMnemonic(KeyEvent.VK_L);

        jMenuValidate.setText("Validate");
        jMenuValidate.setMnemonic(KeyEvent.VK_V);

        jMenuTest.setText("Test");
        jMenuTest.setMnemonic(KeyEvent.VK_T);

        jMenuDebugger.setText("Debugger...");
        jMenuDebugger.setMnemonic(KeyEvent.VK_D);

        jMenuOptions.setText("Options");
        jMenuOptions.setMnemonic(KeyEvent.VK_O);

        jMenuClearCaches.setText("Clear Caches");
        jMenuClearCaches.setMnemonic(KeyEvent.VK_C);

        jMenuClearHistory.setText("Clear History");
        jMenuClearHistory.setMnemonic(KeyEvent.VK_H);

        jMenuRefresh.setText("Refresh");
        jMenuRefresh.setMnemonic(KeyEvent.VK_R);

        jMenuCheckout.setText("Open Repository Object...");
        jMenuCheckout.setMnemonic(KeyEvent.VK_O);
        jMenuCheckout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));

        jMenuCheckoutView.setText("Open View...");
        jMenuCheckoutView.setMnemonic(KeyEvent.VK_V);

        jMenuCheckin.setText("Save In Repository...");
        jMenuCheckin.setMnemonic(KeyEvent.VK_I);

        jMenuClose.setText("Close");
        jMenuClose.setMnemonic(KeyEvent.VK_C);

        jMenuReload.setText("Reload");

        jMenuRepoDelete.setText("Delete From Repository...");
        jMenuRepoDelete.setMnemonic(KeyEvent.VK_D);

        jMenuEditEdit.setText("Edit...");
        jMenuEditEdit.setMnemonic(KeyEvent.VK_E);

        jMenuDelete.setText("Delete");
        jMenuDelete.setMnemonic(KeyEvent.VK_D);
        jMenuDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

        jMenuCut.setText("Cut");
        jMenuCut.setMnemonic(KeyEvent.VK_T);
        jMenuCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));

        jMenuCopy.setText("Copy");
        jMenuCopy.setMnemonic(KeyEvent.VK_C);
        jMenuCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));

        jMenuPaste.setText("Paste");
        jMenuPaste.setMnemonic(KeyEvent.VK_P);
        jMenuPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));

        // This preferred size only matters if the frame is packed. Otherwise the setSize call
        // above decides the window's size.
        contentPane.setPreferredSize(new Dimension(400, 600));

        //
        // Let the new menu objects fill the New menu
        //

        JComponent newMenu = _state.getNewMenu();
        // The New submenu comes from EditorState. When it returns null, the File menu has no New
        // entry and Open File is its first item.
        if (newMenu != null)
            jMenuFile.add(newMenu);

        // All the menu items

        jMenuFile.add(jMenuOpen);
        // Items appear in the order they are added. Repository actions sit between the file-based
        // Open and Save items, and Exit is always last.
        jMenuFile.add(jMenuCheckout);
        jMenuFile.add(jMenuCheckoutView);
        jMenuFile.add(jMenuReload);
        jMenuFile.add(jMenuClose);
        jMenuFile.add(jMenuSave);
        jMenuFile.add(jMenuSaveAs);
        jMenuFile.add(jMenuCheckin);
        jMenuFile.add(jMenuRepoDelete);
        jMenuFile.add(jMenuFileExit);
        jMenuEdit.add(jMenuEditEdit);
        jMenuEdit.add(jMenuDelete);
        jMenuEdit.add(jMenuCut);
        jMenuEdit.add(jMenuCopy);
        jMenuEdit.add(jMenuPaste);
        jMenuTools.add(jMenuLayout);
        jMenuTools.add(jMenuValidate);
        jMenuTools.add(jMenuTest);
        jMenuTools.add(jMenuDebugger);
        jMenuTools.add(jMenuOptions);
        jMenuTools.add(jMenuClearCaches);
        jMenuTools.add(jMenuClearHistory);
        jMenuTools.add(jMenuRefresh);
        jMenuHelp.add(jMenuHelpHelp);
        jMenuHelp.add(jMenuHelpAbout);

        jMenuBar1.add(jMenuFile);
        jMenuBar1.add(jMenuEdit);
        jMenuBar1.add(jMenuTools);
        jMenuBar1.add(jMenuHelp);
        setJMenuBar(jMenuBar1);

        statusBar = new JPanel();
        statusBar.setLayout(new BorderLayout());
        statusSelection = new JLabel();
        statusBar.add(statusSelection, BorderLayout.WEST);
        statusConnection = new JLabel();
        statusBar.add(statusConnection, BorderLayout.EAST);

        // The status bar takes the bottom edge, and the main panel fills all the remaining space.
        contentPane.add(statusBar, BorderLayout.SOUTH);
        contentPane.add(_mainPanel, BorderLayout.CENTER);

        // Set all the menu listeners
        jMenuOpen.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuOpen();
                updateStatusBar();
            }
        });

        jMenuSave.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuSave();
                updateStatusBar();
            }
        });

        jMenuSaveAs.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuSaveAs();
                updateStatusBar();
            }
        });

        jMenuClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuClose();
                updateStatusBar();
            }
        });

        jMenuReload.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuReload();
                updateStatusBar();
            }
        });

        jMenuLayout.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Tools and Edit actions do not refresh the status bar afterwards.
                _state.menuLayout();
            }
        });

        jMenuTest.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuTest();
            }
        });

        jMenuDebugger.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuDebugger();
            }
        });

        jMenuValidate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuValidate();
            }
        });

        jMenuOptions.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Options is handled by this frame through menuOptions, not by EditorState.
                menuOptions();
	        }
        });

        jMenuClearCaches.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This clears caches through a static Lighthouse call, so it is not tied to this
                // frame's state.
                Lighthouse.clearAllCaches();
            }
        });

        jMenuClearHistory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clear History empties the UI persistence store held by EditorState.
                _state.getUIPersistence().clear();
            }
        });

        jMenuRefresh.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuRefresh();
            }
        });

        jMenuCheckout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)
	    {
                _state.menuCheckout();
                updateStatusBar();
            }
        });

        jMenuCheckoutView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)
	    {
                _state.menuCheckoutView();
                updateStatusBar();
            }
        });

        jMenuCheckin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuCheckin();
                updateStatusBar();
            }
        });

        jMenuRepoDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)
	    {
                _state.menuRepoDelete();
                updateStatusBar();
            }
        });

        jMenuEditEdit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
	    {
                _state.menuEdit();
            }
        });

        jMenuDelete.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuDelete();
            }
        });

        jMenuCut.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuCut();
            }
        });

        jMenuCopy.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuCopy();
            }
        });

        jMenuPaste.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _state.menuPaste();
            }
        });

        // Without this, Swing's default HIDE_ON_CLOSE would hide the window even when checkExit
        // refuses. With it, windowClosing alone decides what happens.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
	    {
                // When checkExit returns false, the window stays open and nothing else happens.
                if (_state.checkExit())
                    exit();
            }

            public void windowOpened(WindowEvent e)
	    {
                // EditorState is told once the window is first displayed.
                _state.mainWindowOpened();
            }
        });
    }

    //File | Exit action performed

    public void jMenuFileExit_actionPerformed(ActionEvent e)
    {
        // Uses the same confirmation path as the window's close button.
        if (_state.checkExit())
            exit();
    }

    private void exit()
    {
        // Disposes the window, then shuts down the Lighthouse connections, then ends the JVM with
        // status 0. The exit happens even if other windows or threads are still running.
        dispose();
        Lighthouse.shutdown();
        System.exit(0);
    }

    //Help | About action performed

    public void menuAbout(ActionEvent e)
    {
        // Popup logo image (if there is one), title,etc.

        Icon icon = new ImageIcon(getClass().getResource("lighthouseEditor.gif"));
        // A read-only area of 15 rows by 40 columns that wraps at word boundaries, so long notice
        // text needs no horizontal scrolling.
        JTextArea copyrightArea = new JTextArea(15, 40);
        copyrightArea.setEditable(false);
        copyrightArea.setLineWrap(true);
        copyrightArea.setWrapStyleWord(true);
        // The notice text comes from the localized resource key, not from a literal string.
        copyrightArea.setText(L10N.localize("PRODUCT_COPYRIGHT_SHORT_NOTICE"));
        // Moving the caret back to 0 after setText keeps the scroll pane showing the start of the
        // text.
        copyrightArea.setCaretPosition( 0 );
        JScrollPane copyrightScroll = new JScrollPane(copyrightArea);
        copyrightScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        copyrightScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // JOptionPane stacks each element of the array vertically: the title text, then the full
        // product name, then the scrolling notice. The supplied icon replaces the default
        // information icon.
        SwingUtil.showOptionDialog(this,

        new Object[] { "Business Process Editor",
                       ReleaseConstants.VERSION.getFullProductName(),
                       copyrightScroll,
        },
        "About Business Process Editor",
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.INFORMATION_MESSAGE,
        icon,
        null,
        null);
    }

    /**
     * Help menu action.  Shows the help page in a help window, or a
     * message if no help page is available.
     * @param e     the action
     */
    public void menuHelp (ActionEvent e)
    {
        String file = "LighthouseEditorHelp.htm";
        // The help page is looked up on the classpath next to this class. If it is not found, a
        // plain message dialog with no parent window is shown instead.
        URL url = getClass().getResource(file);
        if (url != null)
	{
	    HelpPage.showHelp(this, "Help", url);
        }
        else
            JOptionPane.showMessageDialog(null, "No help available.",
                "Help", JOptionPane.INFORMATION_MESSAGE);
    }

    public MainPanel getMainPanel()
    {
        return _mainPanel;
    }


    public void updateStatusBar()
    {
        // Each status bar refresh recomputes both labels from scratch.
        ObjectSource src = _state.getSelectedSource();
        // The summary is prefixed with a space. Passing null when nothing is selected empties the
        // label.
        if (src != null)
            statusSelection.setText(" " + src.getSummary());
        else
            statusSelection.setText(null);

        StringBuffer buf = new StringBuffer();
        // Only the EDITOR connection type is reported. With no open connection the east label gets
        // an empty string.
        Lighthouse con = Lighthouse.getOpenConnection(LoginInfo.ConnectionType.EDITOR);
        if (con != null) {
            // Produces text such as "Connected to server <info> as <user>", using the connection's
            // info and its credentials' user name.
            buf.append("Connected to server " + con.getConnectionInfo());
            buf.append(" as ");
            buf.append(con.getCredentials().getUser());
        }
        statusConnection.setText(buf.toString());
    }

    public void menuOptions()
    {
        try
        {
            // Throwable is caught, so any error while building or showing the dialog is reported
            // through displayError instead of propagating out of the menu listener.
            SwingUtil.showWindow(new OptionsDialog(this));
        }
        catch (Throwable t)
        {
            SwingUtil.displayError(t);
        }
    }
}
