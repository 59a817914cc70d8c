package com.sun.idm.logging.trace;

import java.util.Map;

/**
 * Resolves the trace settings of a method from the method-specific
 * settings of its class.
 */
public class TraceLevels {

    public static final String code_id = "$Id: TraceLevels.java,v 1.1 2026/12/17 devuser Exp $";

    private TraceLevels() {
    }

    /**
     * Returns the settings configured for the method, or the class settings
     * when the method has none. The method is matched by its full name as
     * passed to Trace (e.g. "assimilate(Map)") and then by the name before
     * any parameter list ("assimilate").
     *
     * @param methodSettings method name to TraceSettings
     * @param method the method name used in the trace call
     * @param classSettings the settings of the class
     */
    public static TraceSettings getMethodTraceSettings(Map methodSettings,
                                                       String method,
                                                       TraceSettings classSettings) {
        TraceSettings settings = null;
        if (methodSettings != null && method != null) {
            settings = (TraceSettings) methodSettings.get(method);
            if (settings == null) {
                int paren = method.indexOf('(');
                if (paren > 0) {
                    settings = (TraceSettings) methodSettings.get(method.substring(0, paren).trim());
                }
            }
        }
        return (settings != null) ? settings : classSettings;
    }
}
