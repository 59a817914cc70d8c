package com.garrefen.ui.editor.browser;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Base dialog that stores the title and URL; subclasses read them when shown.
 */
public abstract class WebBrowserDialog 
    extends JDialog {

    ////////////////////////////////////////////////////////////////////////////
    //
    // STATIC VARIABLES
    //
    ////////////////////////////////////////////////////////////////////////////
    
    private static EmbeddedWebBrowserDialog _embeddedSingleton;
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    ////////////////////////////////////////////////////////////////////////////

    private String _webBrowserTitle;

    private String _url;
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // METHODS
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * <p>Get a WebBrowserDialog for any window. A suitable WebBrowser is created
     * by WebBrowserFactory.createWebBrowser() to provide the implementation.</p>
     */
    public static WebBrowserDialog getDialog(Window parent) {
        WebBrowser browser = WebBrowserFactory.createWebBrowser();

        if (browser instanceof ExternalWebBrowser) {
            // Any non-Frame parent, including null, goes to the Dialog constructor, so a parent
            // must be a Frame, a Dialog or null.
            if (parent instanceof Frame) {
                // Create a web browser dialog with a parent frame.
                return new ExternalWebBrowserDialog((Frame)parent, (ExternalWebBrowser)browser);
            }
            else {
                // Create a web browser dialog with a parent dialog.
                return new ExternalWebBrowserDialog((Dialog)parent, (ExternalWebBrowser)browser);
            }
        }
        else {
            // Create a singleton web browser dialog.
            if (_embeddedSingleton == null) {
                // The embedded dialog is shared across callers and has no parent; the parent
                // argument is ignored here.
                _embeddedSingleton = new EmbeddedWebBrowserDialog((Frame)null, (EmbeddedWebBrowser)browser);
            }
            return _embeddedSingleton;
        }            
    }

    //
    // CONSTRUCTORS
    //

    /**
     * <p>Constructor. Use <code>getDialog()</code> to retrieve an instance 
     * of this class.</p>
     * 
     * @param parent Parent frame for the dialog.
     * @see com.garrefen.ui.editor.browser.WebBrowserDialog#getDialog(Window).
     */
    WebBrowserDialog(Frame parent) {
        super(parent);
    }

    /**
     * <p>Constructor. Use <code>getDialog()</code> to retrieve an instance 
     * of this class.</p>
     * 
     * @param parent Parent dialog for the dialog.
     * @see com.garrefen.ui.editor.browser.WebBrowserDialog#getDialog(Window).
     */
    WebBrowserDialog(Dialog parent) {
        super(parent);
    }

    public final void setWebBrowserTitle(String title) {
        _webBrowserTitle = title;
    }

    public final void setURL(String url) {
        _url = url;
    }

    public String getWebBrowserTitle() {
        return _webBrowserTitle;
    }

    public String getURL() {
        return _url;
    }

    /**
     * Ends the session: the embedded dialog hides, while the external one stops its process.
     */
    public abstract void stopBrowser();
}
