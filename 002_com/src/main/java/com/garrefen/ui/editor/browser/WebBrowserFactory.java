/*
 * Picks a browser implementation from the webBrowserFactory option, which names a factory class
 * and defaults to the external factory; the class is created reflectively through its no-argument
 * constructor.
 */
package com.garrefen.ui.editor.browser;

import com.garrefen.ui.editor.util.Options;
import com.garrefen.util.Reflection;
import com.garrefen.util.RuntimeExceptionWrapper;

public abstract class WebBrowserFactory {

    public static WebBrowser createWebBrowser() {
        String factoryName = Options.get("webBrowserFactory", ExternalWebBrowserFactory.class.getName());

        Class clazz = Reflection.getClassIfExists(factoryName);
        // When no class is found or its factory returns null, the external browser is used;
        // runtime exceptions are rethrown and checked ones wrapped.
        if (clazz != null) {
            try {
                WebBrowserFactory factory = (WebBrowserFactory)clazz.newInstance();
                WebBrowser browser = factory.createWebBrowserImpl();
                if (browser != null) {
                    return browser;
                }
            }
            catch (RuntimeException e) {
                throw e;
            }
            catch (Exception e) {
                throw new RuntimeExceptionWrapper(e);
            }
        }

        return createExternalWebBrowser();
    }

    public static ExternalWebBrowser createExternalWebBrowser() {
        return (ExternalWebBrowser)(new ExternalWebBrowserFactory().createWebBrowserImpl());
    }

    protected abstract WebBrowser createWebBrowserImpl();
}
