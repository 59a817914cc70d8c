package com.garrefen.adapter;

import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.Resource;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.RuntimeExceptionWrapper;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The resource types the server knows: one prototype resource per
 * adapter class, got from the class's static getPrototypeResource().
 */
public class ResourceManager {

    public static final String code_id =
        "$Id: ResourceManager.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.adapter.ResourceManager";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** Adapter classes offered as resource types. */
    static final String[] ADAPTER_CLASSES = {
        "com.garrefen.adapter.LocalFileResourceAdapter",
    };

    /** adapter class name -> prototype, filled on first use. */
    private static Map _prototypes;

    private ResourceManager() {
    }

    /**
     * The prototype resource of an adapter class; errors go to the result
     * (and are thrown when throwErrors is set); null when it has none.
     */
    public static Resource loadPrototypeResource(String className, boolean throwErrors, GarrefenResult result) {
        try {
            Method m = Class.forName(className).getMethod("getPrototypeResource");
            return (Resource)m.invoke(null);
        } catch (Exception e) {
            TRACE.caught1("loadPrototypeResource", e);
            Message msg = new Message("No prototype resource in " + className + ": " + e);
            if (throwErrors)
                throw new RuntimeExceptionWrapper(new GarrefenException(msg));
            if (result != null)
                result.addError(msg);
            return null;
        }
    }

    static synchronized Map getPrototypeMap() throws GarrefenException {
        if (_prototypes == null) {
            Map map = new LinkedHashMap();
            for (int i = 0; i < ADAPTER_CLASSES.length; i++) {
                Resource r = loadPrototypeResource(ADAPTER_CLASSES[i], false, null);
                if (r != null)
                    map.put(ADAPTER_CLASSES[i], r);
            }
            _prototypes = map;
        }
        return _prototypes;
    }

    public static Resource[] getResourcePrototypes(ObjectCache cache) throws GarrefenException {
        List list = new ArrayList(getPrototypeMap().values());
        return (Resource[])list.toArray(new Resource[list.size()]);
    }

    /** The prototype of a resource type (its type string), null when unknown. */
    public static Resource getResourceByType(ObjectCache cache, String type) throws GarrefenException {
        Resource[] protos = getResourcePrototypes(cache);
        for (int i = 0; i < protos.length; i++)
            if (protos[i].getTypeString().equalsIgnoreCase(type))
                return protos[i];
        return null;
    }

    public static String getTypeDisplayString(ObjectCache cache, String type) throws GarrefenException {
        return getTypeDisplayString(cache, Locale.getDefault(), type);
    }

    /**
     * The name shown for a resource type: the catalog text when the type
     * string is a message key, else the type string.
     */
    public static String getTypeDisplayString(ObjectCache cache, Locale locale, String type) throws GarrefenException {
        if (type == null)
            return null;
        return Catalog.format(locale, type, null, type);
    }

    /** Type string -> display name of each known resource type, sorted. */
    public static Map getTypeNameMap(ObjectCache cache) throws GarrefenException {
        Map map = new TreeMap();
        Resource[] protos = getResourcePrototypes(cache);
        for (int i = 0; i < protos.length; i++)
            map.put(protos[i].getTypeString(), getTypeDisplayString(cache, protos[i].getTypeString()));
        return map;
    }
}
