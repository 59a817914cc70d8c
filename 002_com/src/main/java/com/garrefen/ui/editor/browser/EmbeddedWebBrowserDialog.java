/*
 * Wraps an embedded browser component in a modal dialog, under which the panel shows only a
 * progress thermometer and a status line. The title and URL stored on the base dialog are pushed
 * into the panel each time the dialog is shown, so callers set them before showing it. Stopping
 * the browser only hides the dialog, leaving the panel and browser in place to be shown again.
 * While the dialog is not showing, an activation it receives is handed back to the window that
 * lost focus.
 */
package com.garrefen.ui.editor.browser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class EmbeddedWebBrowserDialog 
    extends WebBrowserDialog {

    ////////////////////////////////////////////////////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    ////////////////////////////////////////////////////////////////////////////
    
    private transient EmbeddedWebBrowser _browser;

    private EmbeddedWebBrowserPanel _browserPanel;

    ////////////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTORS
    //
    ////////////////////////////////////////////////////////////////////////////

    EmbeddedWebBrowserDialog(Frame parent, EmbeddedWebBrowser browser) {
        super(parent);
        init(browser);
    }

    EmbeddedWebBrowserDialog(Dialog parent, EmbeddedWebBrowser browser) {
        super(parent);
        init(browser);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // METHODS
    //
    ////////////////////////////////////////////////////////////////////////////

    private void init(EmbeddedWebBrowser browser) {
        _browser = browser;
        JPanel contentPane = (JPanel)getContentPane();
        contentPane.setLayout(new BorderLayout());

        // Only the thermometer and status annotations are listed, so the panel builds no refresh
        // button or URL row; trace is off.
        _browserPanel = new EmbeddedWebBrowserPanel(
            browser, 
            new String []{ 
                EmbeddedWebBrowserPanel.THERMOMETER, 
                EmbeddedWebBrowserPanel.STATUS
            },
            false
        );

        contentPane.add(_browserPanel, BorderLayout.CENTER);

        // Because the dialog is modal, a caller's show call blocks until stopBrowser hides it
        // again.
        setModal(true);

        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) { doComponentShown(); }
        });

        addWindowListener(
            new WindowAdapter() {
                public void windowActivated(WindowEvent e) { 
                    doWindowActivated(e); 
                }
            }
        );

        // pack sizes the dialog from getPreferredSize below, so it opens at 1000 by 700.
        pack();
    }

    /**
     * If the hidden dialog is activated, the window on the other side of the focus change is
     * raised again, so focus goes back where it came from.
     */
    private void doWindowActivated(WindowEvent e) {
        if (!isShowing()) {
            Window opposite = null;
            try {
                // Looked up by reflection; when the method does not exist, opposite stays null and
                // nothing is raised.
                Method method = WindowEvent.class.getMethod("getOppositeWindow", new Class []{});
                opposite = (Window)method.invoke(e, null);
            }
            catch (NoSuchMethodException ex) {
                // getOppositeWindow is not available; nothing to bring to front.
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            if (opposite != null) {
                final Window finalOpposite = opposite;
                // Raised on a later event-queue pass, after the current activation event has
                // finished.
                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            finalOpposite.toFront();
                        }
                    }
                );
            }
        }
    }

    /**
     * Runs on every show, so a title or URL set through the base class since the last show takes
     * effect then.
     */
    private void doComponentShown() {
        setTitle(getWebBrowserTitle());
        _browserPanel.setURL(getURL());
    }

    /**
     * @return Preferred size of web browser.
     */
    public Dimension getPreferredSize() {
        return new Dimension(1000, 700);
    }

    public void stopBrowser() {
        hide();
    }

    public void dispose() {
        System.out.println("warning: dispose called");
        super.dispose();
    }

    public void removeNotify() {
        System.out.println("warning: removeNotify called");
        super.removeNotify();
    }
}
