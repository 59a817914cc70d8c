package com.garrefen.logging.trace;

import com.sun.idm.logging.trace.TraceConfiguration;
import com.sun.idm.logging.trace.TraceManager;

import java.io.PrintWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Editable view of the trace configuration kept in the System Configuration
 * extension under "traceConfig". It maps each namespace ("Global" or a
 * server name) to its settings, the attributes that
 * com.sun.idm.logging.trace.TraceConfiguration reads. The accessors work
 * on the namespace chosen with setNameSpace ("Global" by default). The
 * caller stores the result with
 * <code>extension.put("traceConfig", new GenericObject(config))</code>.
 */
public class TraceConfig extends AbstractMap {

    public static final String code_id = "$Id: TraceConfig.java,v 1.1 2026/12/17 devuser Exp $";

    /** Name of the System Configuration extension attribute */
    public static final String ATT_TRACE_CONFIG = "traceConfig";

    /** namespace name to its settings */
    private Map _namespaces;

    private String _nameSpace;

    /**
     * Reads the trace configuration from the System Configuration extension
     * (a GenericObject); an extension without one gives an empty
     * configuration.
     */
    public TraceConfig(Map extension) {
        _namespaces = new TreeMap();
        _nameSpace = TraceManager.GLOBAL;
        Object config = (extension != null) ? extension.get(ATT_TRACE_CONFIG) : null;
        if (config instanceof Map) {
            for (Iterator it = ((Map) config).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                if (e.getValue() instanceof Map) {
                    Map settings = new HashMap((Map) e.getValue());
                    Object levels = settings.get(TraceConfiguration.ATT_LEVELS);
                    settings.put(TraceConfiguration.ATT_LEVELS, toLevelList(levels));
                    _namespaces.put(e.getKey().toString(), settings);
                }
            }
        }
    }

    /** namespace name to settings */
    public Set entrySet() {
        return _namespaces.entrySet();
    }

    public void setNameSpace(String name) {
        _nameSpace = (name != null) ? name : TraceManager.GLOBAL;
    }

    /**
     * Sets an attribute of the current namespace.
     */
    public Object put(String name, String value) {
        return current().put(name, value);
    }

    /**
     * Removes a namespace.
     */
    public Object remove(String name) {
        return _namespaces.remove(name);
    }

    public String getIsLogging() {
        String value = get(TraceConfiguration.ATT_IS_LOGGING);
        return (value != null) ? value : "false";
    }

    public boolean isLogging() {
        return "true".equalsIgnoreCase(getIsLogging());
    }

    public void setIsLogging(String value) {
        put(TraceConfiguration.ATT_IS_LOGGING, value);
    }

    public String getDestination() {
        String value = get(TraceConfiguration.ATT_DESTINATION);
        return (value != null) ? value : TraceConfiguration.DEST_STDOUT;
    }

    public void setDestination(String destination) {
        put(TraceConfiguration.ATT_DESTINATION, destination);
    }

    public String getTraceFileName() {
        String value = get(TraceConfiguration.ATT_TRACE_FILE);
        return (value != null) ? value : TraceConfiguration.DEFAULT_TRACE_FILE;
    }

    public void setTraceFile(String path) {
        put(TraceConfiguration.ATT_TRACE_FILE, path);
    }

    public String getMaxFiles() {
        String value = get(TraceConfiguration.ATT_MAX_FILES);
        return (value != null) ? value : Integer.toString(TraceConfiguration.DEFAULT_MAX_FILES);
    }

    public String getMaxFileSize() {
        String value = get(TraceConfiguration.ATT_MAX_FILE_SIZE);
        return (value != null) ? value
                               : Integer.toString(TraceConfiguration.DEFAULT_MAX_FILE_SIZE_KB);
    }

    public String getMode() {
        String value = get(TraceConfiguration.ATT_MODE);
        return (value != null) ? value : TraceConfiguration.MODE_ASYNCHRONOUS;
    }

    /**
     * The configured scopes of the current namespace (scope to settings
     * string), or null when there are none.
     */
    public Map getMethodTraceLevels() {
        Map levels = levels();
        return levels.isEmpty() ? null : levels;
    }

    /**
     * Replaces every configured scope of the current namespace.
     */
    public void setMethodTraceLevels(Map levels) {
        setLevels((levels != null) ? levels : new LinkedHashMap());
    }

    /**
     * Sets the settings (e.g. "3,subcalls=4") of a scope; a null scope
     * means every class.
     */
    public void setSettings(String settings, String scope) {
        Map levels = levels();
        levels.put(normalizeScope(scope), settings);
        setLevels(levels);
    }

    /**
     * Removes the settings of exactly this scope.
     */
    public void clearLevel(String scope) {
        Map levels = levels();
        levels.remove(normalizeScope(scope));
        setLevels(levels);
    }

    /**
     * Prints the settings in effect for the scope: its own, else those of
     * the nearest enclosing configured scope.
     */
    public void showLevel(PrintWriter out, String scope) {
        String name = normalizeScope(scope);
        Map levels = levels();
        String found = null;
        String key = name;
        int hash = key.indexOf('#');
        if (hash > 0 && !levels.containsKey(key)) {
            key = key.substring(0, hash);
        }
        while (found == null) {
            if (levels.containsKey(key)) {
                found = key;
            }
            else if (TraceConfiguration.ALL_SCOPE.equals(key)) {
                break;
            }
            else {
                int cut = Math.max(key.lastIndexOf('.'), key.lastIndexOf('$'));
                key = (cut > 0) ? key.substring(0, cut) : TraceConfiguration.ALL_SCOPE;
            }
        }
        if (found != null) {
            out.println(name + ": " + levels.get(found)
                        + (found.equals(name) ? "" : " (from " + found + ")"));
        }
        else {
            out.println(name + ": not traced");
        }
    }

    /**
     * Prints the configured scopes equal to or inside the scope.
     */
    public void listLevels(PrintWriter out, String scope) {
        String name = normalizeScope(scope);
        boolean all = TraceConfiguration.ALL_SCOPE.equals(name);
        Map levels = new TreeMap(levels());
        int count = 0;
        for (Iterator it = levels.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            String key = (String) e.getKey();
            if (all || key.equals(name) || key.startsWith(name + ".")
                    || key.startsWith(name + "#") || key.startsWith(name + "$")) {
                out.println(key + ": " + e.getValue());
                count++;
            }
        }
        if (count == 0) {
            out.println("No trace levels configured for " + name);
        }
    }

    private String get(String name) {
        Map settings = (Map) _namespaces.get(_nameSpace);
        Object value = (settings != null) ? settings.get(name) : null;
        return (value != null) ? value.toString() : null;
    }

    private Map current() {
        Map settings = (Map) _namespaces.get(_nameSpace);
        if (settings == null) {
            settings = new HashMap();
            settings.put(TraceConfiguration.ATT_LEVELS, new ArrayList());
            _namespaces.put(_nameSpace, settings);
        }
        return settings;
    }

    /** scope to settings string of the current namespace, in stored order */
    private Map levels() {
        Map levels = new LinkedHashMap();
        Object list = current().get(TraceConfiguration.ATT_LEVELS);
        for (Iterator it = toLevelList(list).iterator(); it.hasNext(); ) {
            String entry = (String) it.next();
            int eq = entry.indexOf('=');
            if (eq >= 0) {
                levels.put(entry.substring(0, eq), entry.substring(eq + 1));
            }
        }
        return levels;
    }

    private void setLevels(Map levels) {
        List list = new ArrayList();
        for (Iterator it = levels.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            list.add(normalizeScope((String) e.getKey()) + "=" + e.getValue());
        }
        current().put(TraceConfiguration.ATT_LEVELS, list);
    }

    private static String normalizeScope(String scope) {
        return (scope == null || scope.trim().length() == 0) ? TraceConfiguration.ALL_SCOPE
                                                             : scope.trim();
    }

    /** the stored levels as a list of "scope=settings" strings */
    private static List toLevelList(Object levels) {
        List list = new ArrayList();
        if (levels instanceof Collection) {
            for (Iterator it = ((Collection) levels).iterator(); it.hasNext(); ) {
                Object o = it.next();
                if (o != null) {
                    list.add(o.toString());
                }
            }
        }
        else if (levels != null) {
            list.add(levels.toString());
        }
        return list;
    }
}
