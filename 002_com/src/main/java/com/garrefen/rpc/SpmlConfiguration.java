/*
 * Loads SPML settings from a named Configuration object's extension. A "classes" list becomes a
 * map of object-class descriptions keyed by name, and a "schemas" list of XML strings is parsed
 * into Schema objects. The first load that finds the object registers a change listener, which
 * reloads from that same object whenever it changes, so the lookup methods read the latest load.
 * Lookups return null until a load has supplied data, except getObjectClassType, which falls back
 * to the class name it was given.
 */
package com.garrefen.rpc;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.server.SingleObjectChangeListener;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.openspml.message.Schema;

public class SpmlConfiguration {
    public static final String CLASS = "com.garrefen.rpc.SpmlConfiguration";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static final String code_id =
        "$Id: SpmlConfiguration.java,v 1.8 2008/12/12 20:03:06 dev0002 Exp $";

    public final static String DEFAULT_SPML_CONFIGURATION = "SPML";

    /**
     * Name of the Configuration object read by load(ctx); the no-argument constructor uses "SPML".
     */
    String _name;
    /**
     * Maps class name to its GenericObject description. Each load that finds a "classes" list
     * replaces the whole map; otherwise the map from the previous load is kept.
     */
    Map _classes;
    List _schemas;
    /**
     * Cache for getDefaultObjectClassInfo. It is cleared whenever _classes is rebuilt, so the
     * default is chosen again against the new map.
     */
    GenericObject _defaultUserClass;

    private SingleObjectChangeListener _listener;

    public SpmlConfiguration() {
        _name = DEFAULT_SPML_CONFIGURATION;
    }

    public SpmlConfiguration(String name) {
        _name = name;
    }

    public void load(LighthouseContext ctx)
    throws GarrefenException {
        load(ctx, _name);
    }

    /**
     * Synchronized so that concurrent loads register at most one listener per instance. The
     * listener reloads by the object's id rather than its name.
     */
    private synchronized void registerChangeListenerOnce(final LighthouseContext ctx,
            final String objectId)
    throws GarrefenException {
        if (_listener == null) {
            _listener = SingleObjectChangeListener.registerListener(CLASS, 
                Type.CONFIGURATION, objectId,
                new SingleObjectChangeListener.ChangeListener() {
                    public void instanceChanged(PersistentObject instance) {
                        try {
                            load(ctx, objectId);
                        } catch (GarrefenException e) {
                            // A failed reload is only traced, so the previously loaded state stays
                            // in use.
                            TRACE.caught(1, "load", e);
                        }
                    }
                }
            );
        }
    }

    /**
     * Does nothing when no Configuration of that name exists or when its extension is not a
     * GenericObject. A list missing from the extension leaves the matching field as it was.
     */
    public void load(LighthouseContext ctx, String objectName)
    throws GarrefenException {
        Configuration config =
            (Configuration)ctx.getObjectIfExists(Type.CONFIGURATION, objectName, null);
        
        if (config != null) {
            registerChangeListenerOnce(ctx, config.getId());
        }
        
        if (config != null) {
            Object o = config.getExtension();
            if (o instanceof GenericObject) {
                GenericObject geo = (GenericObject)o;
                List classes = geo.getList("classes");
        
                if (classes != null) {
                    _classes = new HashMap();
                    _defaultUserClass = null;
                    for (int i = 0; i < classes.size(); i++) {
                        // Entries without a name are skipped; when two entries share a name, the
                        // later one replaces the earlier.
                        GenericObject oc = (GenericObject)classes.get(i);
                        if (oc.getName() != null)
                            _classes.put(oc.getName(), oc);
                    }
                }

                List schemas = geo.getList("schemas");
                if (schemas != null) {
                    // Reset only when a schemas list exists. Null XML entries are skipped, and an
                    // empty list leaves _schemas null rather than empty.
                    _schemas = null;
                    Iterator it = schemas.iterator();
                    while (it.hasNext()) {
                        String xml = (String)it.next();
                        Schema schema = parseSchema(xml);
                        if (schema != null) {
                            if (_schemas == null)
                                _schemas = new ArrayList();
                            _schemas.add(schema);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for null input. Any failure of the Schema parser, including errors, is rethrown
     * wrapped in GarrefenException.
     */
    private Schema parseSchema(String xml)
    throws GarrefenException {
        Schema schema = null;
        if (xml != null) {
            try {
                schema = new Schema(xml);
            } catch (Throwable t) {
                throw new GarrefenException(t);
            }
        }
        return schema;
    }

    public List getSchemas() {
        return _schemas;
    }
    
    /**
     * Returns null when nothing is loaded, when oc is null, or when the class is unknown.
     */
    public GenericObject getObjectClassInfo(String oc) {
        GenericObject info = null;
        if (_classes != null)
            if (oc != null)
                info = (GenericObject)_classes.get(oc);
    
        return info;
    }

    /**
     * Only "User" has a default, so any other type returns null. The choice is made once per
     * loaded class map and cached: the class flagged "default" if one is found, otherwise the first User class in the
     * map's iteration order, which HashMap does not define.
     */
    public GenericObject getDefaultObjectClassInfo(String type) {
        GenericObject info = null;
        if ("User".equals(type)) {
            if (_defaultUserClass == null) {
                if (_classes != null) {
                    GenericObject first = null;
                    GenericObject geo;
                    String ctype;
                    Iterator it = _classes.values().iterator();
                    while (it.hasNext()) {
                        geo = (GenericObject)it.next();
                        ctype = geo.getString("type");
                        if ("User".equals(ctype)) {
                            if (geo.getBoolean("default")) {
                                _defaultUserClass = geo;
                                break;
                            } else if (first == null) {
                                first = geo;
                            }
                        }
                        if (_defaultUserClass == null)
                            _defaultUserClass = first;
                    }
                }
            }
            info = _defaultUserClass;
        }
        return info;
    }

    /**
     * Returns the "type" attribute of the class description, or oc itself when there is none. For
     * example, a class "Person" with type "User" gives "User", while an unknown class "Group"
     * gives "Group".
     */
    public String getObjectClassType(String oc) {
        String type = null;
        GenericObject info = getObjectClassInfo(oc);
        
        if (info != null) {
            type = info.getString("type");
        }

        if (type == null) {
            type = oc;
        }
        return type;
    }
    
    /**
     * Returns null when the class is unknown or its description has no "form" attribute.
     */
    public String getObjectClassForm(String oc) {
        String form = null;
        GenericObject info = getObjectClassInfo(oc);
    
        if (info != null) {
            form = info.getString("form");
        }
        return form;
    }
}
