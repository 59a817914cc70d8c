/*
 * Callbacks an embedded browser sends as its page title, status text, current URL and download
 * progress change.
 */
package com.garrefen.ui.editor.browser;

public interface EmbeddedWebBrowserListener 
    extends WebBrowserListener {
    
    public static final String code_id = "$Id: EmbeddedWebBrowserListener.java,v 1.7 2008/11/05 21:56:59 devuser Exp $";

    public void titleChanged(String title);

    public void statusMessageChanged(String status);
    public void urlChanged(String newURL);

    public void downloadProgressChanged(int value, int max);
}
