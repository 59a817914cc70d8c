package com.garrefen.ui.editor.browser;

/**
 * This interface defines a web browser that runs in an external process.
 */
public interface ExternalWebBrowser
    extends WebBrowser {

    public static final String code_id = "$Id: ExternalWebBrowser.java,v 1.7 2008/11/05 21:56:59 devuser Exp $";

    /**
     * Start the browser.
     */
    public void start();

    /**
     * Stop the browser.
     */
    public void stop();

    /**
     * @return true if the browser is running.
     */
    public boolean isRunning();
}
