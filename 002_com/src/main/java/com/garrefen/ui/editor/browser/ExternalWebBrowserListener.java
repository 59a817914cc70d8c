/*
 * Callback for browsers running as a separate process, fired after that process exits or fails to
 * launch.
 */
package com.garrefen.ui.editor.browser;

public interface ExternalWebBrowserListener 
    extends WebBrowserListener {
    
    public static final String code_id = "$Id: ExternalWebBrowserListener.java,v 1.5 2008/11/05 21:56:59 devuser Exp $";

    /**
     * Called when the browser shuts down.
     */
    public void browserShutdown();
}
