package com.garrefen.ui.editor.browser;

import java.awt.Component;

/**
 * This interface defines a web browser widget that is embedded in this app.
 */
public interface EmbeddedWebBrowser extends WebBrowser {

    public static final String code_id = "$Id: EmbeddedWebBrowser.java,v 1.8 2008/11/05 21:56:59 devuser Exp $";

    /**
     * Get the Component implementing the browser widget.
     */
    public Component getWebBrowserComponent();

    /**
     * After refresh, getWebBrowserComponent may return a different component, and the panel swaps
     * it in.
     */
    public void refresh();
}
