/*
 * Common supertype that the embedded and external listener interfaces extend; it declares no
 * callbacks.
 */
package com.garrefen.ui.editor.browser;

public interface WebBrowserListener {
   
    public static final String code_id = "$Id: WebBrowserListener.java,v 1.7 2008/11/05 21:56:59 devuser Exp $";
}
