package com.sun.idm.server.exporter;

import com.sun.idm.exporter.ModelInfo;
import com.sun.idm.exporter.ModelSchema;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Type;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.RuntimeExceptionWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * What the warehouse knows of the model types: the types of the export
 * schema (model-export.xml) and, from the Data Warehouse Configuration, the
 * types exported and queried and the attributes each shows and queries.
 */
public class ModelInformation {

    public static final String code_id =
        "$Id: ModelInformation.java,v 1.1 2026/12/17 devuser Exp $";

    static final String CONFIGURATION_ID = "#ID#Configuration:DataWarehouseConfiguration";

    /**
     * The names of the schema's models and of the configured types, sorted.
     */
    public static List<String> getModelTypes() {
        TreeSet<String> names = new TreeSet<String>(ModelSchema.getSchemaNames());
        names.addAll(getTypes(null).keySet());
        return new ArrayList<String>(names);
    }

    /**
     * The configured types that are exported, by name.
     */
    public static Map<String, Object> getExportedTypes() {
        return getTypes("exported");
    }

    /**
     * The configured types that are queryable, by name.
     */
    public static Map<String, Object> getQueryTypes() {
        return getTypes("queryable");
    }

    /**
     * The queryable attributes of a type: name to label.
     */
    public static Map<String, Object> getQueryAttributes(String type) {
        return getAttributes(type, true);
    }

    /**
     * The displayed attributes of a type: name to label.
     */
    public static Map<String, Object> getDisplayAttributes(String type) {
        return getAttributes(type, false);
    }

    /**
     * The type entries of the configuration with the flag set (all with a
     * null flag), by name.
     */
    private static Map<String, Object> getTypes(String flag) {
        Map<String, Object> rv = new HashMap<String, Object>();
        GenericObject config = getConfiguration();
        List types = (config != null) ? config.getList("exportedTypes") : null;
        if (types != null) {
            for (Object o : types) {
                GenericObject type = (GenericObject)o;
                if (flag == null || type.getBoolean(flag)) {
                    rv.put(type.getString("name"), type);
                }
            }
        }
        return rv;
    }

    private static Map<String, Object> getAttributes(String type, boolean query) {
        Map<String, Object> rv = new HashMap<String, Object>();
        GenericObject entry = (GenericObject)getTypes(null).get(type);
        List attributes = (entry != null) ? entry.getList("attributes") : null;
        if (attributes != null) {
            for (Object o : attributes) {
                ModelInfo.AttrInfo info = new ModelInfo.AttrInfo((GenericObject)o);
                if (query ? info.isQuery() : info.isDisplay()) {
                    rv.put(info.getName(), info.getLabel());
                }
            }
        }
        return rv;
    }

    /**
     * The extension of the Data Warehouse Configuration, null when the
     * repository has none.
     */
    private static GenericObject getConfiguration() {
        try {
            LighthouseContext ctx = SessionFactory.getServerInternalContext();
            Configuration cfg = (Configuration)ctx.getObjectIfExists(Type.CONFIGURATION, CONFIGURATION_ID);
            return (cfg != null) ? (GenericObject)cfg.getExtension() : null;
        }
        catch (Exception e) {
            throw new RuntimeExceptionWrapper(e);
        }
    }
}
