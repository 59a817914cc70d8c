/*
 * Shows a modal placeholder dialog while an external browser process runs, and closes it when that
 * process ends. Showing the dialog hands the stored URL to the browser and starts it; stopBrowser
 * asks the browser to stop, and the shutdown callback that follows disposes the dialog, ending the
 * caller's modal wait.
 */
package com.garrefen.ui.editor.browser;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JLabel;

class ExternalWebBrowserDialog 
    extends WebBrowserDialog {

    ////////////////////////////////////////////////////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    ////////////////////////////////////////////////////////////////////////////
    
    private transient ExternalWebBrowser _browser;

    ////////////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTORS
    //
    ////////////////////////////////////////////////////////////////////////////

    public ExternalWebBrowserDialog(Frame parent, ExternalWebBrowser browser) {
        super(parent);
        init(browser);
    }

    public ExternalWebBrowserDialog(Dialog parent, ExternalWebBrowser browser) {
        super(parent);
        init(browser);
    }

    private void init(ExternalWebBrowser browser) {
        _browser = browser;
        // This shutdown listener is the only place the dialog disposes itself, since the close
        // button is disabled below.
        _browser.addWebBrowserListener(
            new ExternalWebBrowserListener() {
                public void browserShutdown() { doBrowserShutdown(); }
            }
        );
        // The user cannot close the dialog directly; it ends when the browser shuts down.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setModal(true);
        try {
            // Looked up by reflection; when present the dialog has no decorations and no content,
            // and when missing a titled dialog with instructions is shown instead.
            Method method  = getClass().getMethod("setUndecorated", new Class []{ boolean.class });
            method.invoke(this, new Object [] { Boolean.TRUE });
        }
        catch (NoSuchMethodException e) {
            // setUndecorated is not available: show a titled dialog with instructions.
            setTitle("Waiting for a selection...");
            getContentPane().add(new JLabel("Please select a method/constructor or close the web browser window."));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) { doComponentShown(); }
        });

        pack();
        setResizable(false);
    }

    private void doComponentShown() {
        // The URL is set first because start throws when no URL has been given.
        _browser.setURL(getURL());
        _browser.start();
    }

    private void doBrowserShutdown() {
        dispose();
    }

    public void stopBrowser() {
        _browser.stop();
    }
}
