/*
 * Thin static facade: the query methods hand back whatever ModelInformation returns, and attribute
 * lookups go to the exporter's ModelInfo. getAttributeAsString also turns empty values into an
 * empty string.
 */
package com.sun.idm.auditor;

import com.sun.idm.exporter.Model;
import com.sun.idm.server.exporter.ModelInformation;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is a facade that wraps ModelInformation
 *
 */
public class ModelInfo {
    
    public static List<String> getModelTypes() { 
        return ModelInformation.getModelTypes();
    }

    public static Map<String,Object> getExportedTypes() {
        return ModelInformation.getExportedTypes();
    }

    public static Map<String,Object> getQueryTypes() { 
        return ModelInformation.getQueryTypes();
    }

    public static Map<String,Object> getQueryAttributes(String type) {
        return ModelInformation.getQueryAttributes(type);
    }

    public static Map<String,Object> getDisplayAttributes(String type) {
        return ModelInformation.getDisplayAttributes(type);
    }
    
    public static Object getAttribute(Model model, String attribute)
        throws Exception {
        return com.sun.idm.exporter.ModelInfo.getAttribute(model, attribute);
    }

    /**
     * Returns null only when the attribute value is null. A list with no non-empty element (for
     * example [null, ""]) or an empty map becomes "". Any other value, including a list such as
     * ["a", null], is rendered by its own toString.
     */
    public static String getAttributeAsString(Model model, String attribute)
        throws Exception {
        Object obj =
            com.sun.idm.exporter.ModelInfo.getAttribute(model, attribute);
        if (obj == null) {
            return null;
        }

        boolean hasData;
        if (obj instanceof List) {
            List list = (List) obj;
            hasData = false;
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                Object o = it.next();
                // An element counts as data only if it is non-null and its toString is non-empty,
                // so a list made only of blank strings is treated as empty.
                if ((o != null) && (o.toString().length() > 0)) {
                    hasData = true;
                    break;
                }
            }
            // The size test is redundant with hasData, because an empty list never sets hasData.
            if ((list.size() == 0) || (!hasData)) {
                return "";
            }
        }

        if (obj instanceof Map) {
            Map map = (Map) obj;
            if (map.size() == 0) {
                return "";
            }
        }

        return obj.toString();
    }
}
