package com.garrefen.ui.editor.browser;

/**
 * Common browser contract; listeners passed to addWebBrowserListener are checked for the narrower
 * listener type they implement.
 */
public interface WebBrowser {
    
    public static final String code_id = "$Id: WebBrowser.java,v 1.9 2008/11/05 21:56:59 devuser Exp $";

    /**
     * Set the URL to load.
     */
    public void setURL(String url);

    /**
     * Set the trace flag. Turning on trace causes the implementation to
     * produce interesting debugging messages to the stdout.
     */
    public void setTrace(boolean trace);

    /**
     * Add a WebBrowserListener.
     */
    public void addWebBrowserListener(WebBrowserListener queue);
}
