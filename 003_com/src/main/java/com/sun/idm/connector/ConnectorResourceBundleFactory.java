/*
 * Creates ConnectorResourceBundle instances from one shared object cache, which setObjectCache
 * must install first; create traces any construction failure and returns null.
 */
package com.sun.idm.connector;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.ObjectCache;

import java.util.Locale;
import java.util.ResourceBundle;

public class ConnectorResourceBundleFactory
{
    /**
     * Shared by every create call and written only by setObjectCache.
     */
    private static ObjectCache _objectCache;

    private static final String CLASS = "com.sun.idm.connector.ConnectorResourceBundleFactory";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);


    public static ResourceBundle create(String catalogName, Locale locale)
    {
        String method = "create";

        ConnectorResourceBundle bundle = null;
        try {
            // The assert runs only with assertions enabled; otherwise a null cache is passed on.
            assert(_objectCache != null);
            bundle = new ConnectorResourceBundle(_objectCache, 
                                                 catalogName, locale);
        }
        catch (Exception e) {
            TRACE.caught4(method, e);
        }
        return bundle;
    }

    public static void setObjectCache(ObjectCache objectCache)
    {
        _objectCache = objectCache;
    }

}
