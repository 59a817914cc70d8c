package com.sun.idm.logging.trace;

import com.sun.idm.logging.LoggingException;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the Trace of each class and holds the trace configuration they
 * share. Tracing is off until configure is called.
 */
public class TraceManager {

    public static final String code_id = "$Id: TraceManager.java,v 1.1 2026/12/17 devuser Exp $";

    /** Namespace of the settings that apply to every server */
    public static final String GLOBAL = "Global";

    private static final TraceConfiguration CONFIG = new TraceConfiguration();

    /** class name to Trace */
    private static final Map TRACES = new HashMap();

    private TraceManager() {
    }

    /**
     * Returns the Trace for the class, one instance per name.
     */
    public static Trace getTrace(String className) {
        String key = (className != null) ? className : "";
        synchronized (TRACES) {
            Trace trace = (Trace) TRACES.get(key);
            if (trace == null) {
                trace = new Trace(CONFIG, key);
                // as after a configure call, so a Trace made while sticky
                // tracing is on takes part in it
                trace.configurationChanged(CONFIG);
                TRACES.put(key, trace);
            }
            return trace;
        }
    }

    public static TraceConfiguration getConfiguration() {
        return CONFIG;
    }

    /**
     * Applies the settings of one namespace to every Trace
     * (see TraceConfiguration for the attributes).
     */
    public static void configure(Map settings) throws LoggingException {
        CONFIG.configure(settings);
    }

    /**
     * Applies the trace configuration kept in the System Configuration
     * (namespace name to settings): the namespace of the server when there is
     * one, else the "Global" one.
     */
    public static void configure(Map traceConfig, String serverName) throws LoggingException {
        Map settings = null;
        if (traceConfig != null) {
            Object o = (serverName != null) ? traceConfig.get(serverName) : null;
            if (!(o instanceof Map)) {
                o = traceConfig.get(GLOBAL);
            }
            if (o instanceof Map) {
                settings = (Map) o;
            }
        }
        CONFIG.configure(settings);
    }
}
