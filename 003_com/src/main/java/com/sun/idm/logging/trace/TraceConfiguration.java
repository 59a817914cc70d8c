package com.sun.idm.logging.trace;

import com.garrefen.util.Util;
import com.sun.idm.logging.AsynchronousPublisher;
import com.sun.idm.logging.FileSizeRotation;
import com.sun.idm.logging.LogPublisher;
import com.sun.idm.logging.LoggerConfiguration;
import com.sun.idm.logging.LoggingErrorHandler;
import com.sun.idm.logging.LoggingException;
import com.sun.idm.logging.MultiFileWriter;
import com.sun.idm.logging.RoundRobinNaming;
import com.sun.idm.logging.TextFormatter;
import com.sun.idm.logging.TextLogPublisher;
import com.sun.idm.logging.TextWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The runtime trace configuration shared by every Trace: whether tracing is
 * on, the settings of each configured scope (package, class or
 * class#method) and the publisher that writes the records to standard
 * output or to a set of rotating files, synchronously or through a writer
 * thread.
 * <p>
 * It is built from the settings of one trace configuration namespace, the
 * map that com.garrefen.logging.trace.TraceConfig edits in the System
 * Configuration (attributes named by the ATT_ constants below). Every
 * configure call notifies the registered Trace instances, which re-read
 * their settings.
 */
public class TraceConfiguration extends LoggerConfiguration {

    public static final String code_id = "$Id: TraceConfiguration.java,v 1.1 2026/12/17 devuser Exp $";

    /** "true" turns tracing on */
    public static final String ATT_IS_LOGGING = "isLogging";
    /** "file" or "stdout" (default) */
    public static final String ATT_DESTINATION = "destination";
    /**
     * path of the trace file, relative ones under the installation
     * directory; "%#" marks where the file number goes
     */
    public static final String ATT_TRACE_FILE = "traceFile";
    /** number of rotated trace files */
    public static final String ATT_MAX_FILES = "maxFiles";
    /** size of each trace file in KB */
    public static final String ATT_MAX_FILE_SIZE = "maxFileSizeKB";
    /** "synchronous" or "asynchronous" (default) */
    public static final String ATT_MODE = "mode";
    /** list of "scope=settings" strings, see TraceSettings */
    public static final String ATT_LEVELS = "levels";

    public static final String DEST_FILE = "file";
    public static final String DEST_STDOUT = "stdout";
    public static final String MODE_SYNCHRONOUS = "synchronous";
    public static final String MODE_ASYNCHRONOUS = "asynchronous";

    public static final String DEFAULT_TRACE_FILE = "config" + File.separator + "WSTrace.log";
    public static final int DEFAULT_MAX_FILES = 2;
    public static final int DEFAULT_MAX_FILE_SIZE_KB = 1024;

    /** Scope that applies to every class */
    public static final String ALL_SCOPE = "*";

    /**
     * Settings state, replaced as a whole by configure.
     */
    private static class State {
        boolean _enabled;
        boolean _sticky;
        /** class or package scope to TraceSettings */
        Map _scopes = new HashMap();
        /** class name to (method name to TraceSettings) */
        Map _methods = new HashMap();
        /** class name to its resolved TraceSettings */
        Map _resolved = new ConcurrentHashMap();
    }

    private volatile State _state;

    /**
     * Tracing off, no publisher.
     */
    public TraceConfiguration() {
        super(null, new ErrorHandler());
        _state = new State();
    }

    /**
     * Built from the settings of one namespace.
     */
    public TraceConfiguration(Map settings) throws LoggingException {
        this();
        configure(settings);
    }

    /**
     * Applies the settings of one namespace: parses the scopes, replaces the
     * publisher when tracing is on (shutting the old one down) and notifies
     * every Trace. A null map turns tracing off.
     *
     * @throws LoggingException when the trace file cannot be opened; the
     * previous configuration then stays in force
     */
    public void configure(Map settings) throws LoggingException {
        State state = new State();
        LogPublisher publisher = null;
        if (settings != null) {
            state._enabled = "true".equalsIgnoreCase(getString(settings, ATT_IS_LOGGING));
            parseLevels(settings.get(ATT_LEVELS), state);
            if (state._enabled) {
                publisher = createPublisher(settings);
            }
        }
        LogPublisher old;
        synchronized (this) {
            old = _publisher;
            _publisher = publisher;
            _state = state;
            notifyLoggers();
        }
        if (old != null) {
            old.shutdown();
        }
    }

    /**
     * Writes out the records still queued and closes the trace file.
     */
    public void shutdown() throws LoggingException {
        configure(null);
    }

    public boolean isTracingEnabled() {
        return _state._enabled;
    }

    /**
     * True when a configured scope imposes its level on the methods it calls.
     */
    public boolean isStickyTracingEnabled() {
        return _state._sticky;
    }

    /**
     * The settings of the most specific scope containing the class: the class
     * itself, else its nearest configured package, else "*"; a class that no
     * scope contains logs nothing.
     */
    public TraceSettings getSettings(String className) {
        State state = _state;
        String key = (className != null) ? className : "";
        TraceSettings settings = (TraceSettings) state._resolved.get(key);
        if (settings == null) {
            settings = resolve(state, key);
            state._resolved.put(key, settings);
        }
        return settings;
    }

    /**
     * The method-specific settings configured for the class (method name to
     * TraceSettings), or null when there are none.
     */
    public Map getMethodSettings(String className) {
        return (Map) _state._methods.get(className);
    }

    private static TraceSettings resolve(State state, String className) {
        String scope = className;
        while (scope.length() > 0) {
            TraceSettings settings = (TraceSettings) state._scopes.get(scope);
            if (settings != null) {
                return settings;
            }
            int cut = Math.max(scope.lastIndexOf('.'), scope.lastIndexOf('$'));
            scope = (cut > 0) ? scope.substring(0, cut) : "";
        }
        TraceSettings settings = (TraceSettings) state._scopes.get(ALL_SCOPE);
        return (settings != null) ? settings : TraceSettings.NONE;
    }

    /**
     * Levels are "scope=settings" strings (a list, a single string, or a map
     * of scope to settings). An empty scope means "*".
     */
    private static void parseLevels(Object levels, State state) {
        Collection entries = null;
        if (levels instanceof Collection) {
            entries = (Collection) levels;
        }
        else if (levels instanceof Map) {
            entries = new java.util.ArrayList();
            for (Iterator it = ((Map) levels).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                entries.add(e.getKey() + "=" + e.getValue());
            }
        }
        else if (levels != null) {
            entries = Collections.singletonList(levels.toString());
        }
        if (entries == null) {
            return;
        }
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o == null) {
                continue;
            }
            String entry = o.toString();
            int eq = entry.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String scope = entry.substring(0, eq).trim();
            TraceSettings settings = new TraceSettings(entry.substring(eq + 1));
            if (settings._stickyLevel != null) {
                state._sticky = true;
            }
            if (scope.length() == 0) {
                scope = ALL_SCOPE;
            }
            int hash = scope.indexOf('#');
            if (hash > 0) {
                String cls = scope.substring(0, hash);
                Map methods = (Map) state._methods.get(cls);
                if (methods == null) {
                    methods = new HashMap();
                    state._methods.put(cls, methods);
                }
                methods.put(scope.substring(hash + 1), settings);
            }
            else {
                state._scopes.put(scope, settings);
            }
        }
    }

    private static LogPublisher createPublisher(Map settings) throws LoggingException {
        TextWriter writer;
        if (DEST_FILE.equalsIgnoreCase(getString(settings, ATT_DESTINATION))) {
            String path = getString(settings, ATT_TRACE_FILE);
            if (path == null || path.trim().length() == 0) {
                path = DEFAULT_TRACE_FILE;
            }
            int maxFiles = getInt(settings, ATT_MAX_FILES, DEFAULT_MAX_FILES);
            long maxBytes = 1024L * getInt(settings, ATT_MAX_FILE_SIZE, DEFAULT_MAX_FILE_SIZE_KB);
            File file = new File(path);
            String home = Util.getGarrefenHome();
            if (!file.isAbsolute() && home != null) {
                // relative paths are under the installation, like $WSHOME/config/WSTrace.log
                file = new File(home, path);
            }
            file = file.getAbsoluteFile();
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String name = file.getName();
            if (maxFiles > 1 && name.indexOf("%#") < 0) {
                // WSTrace.log becomes WSTrace1.log, WSTrace2.log, ...
                int dot = name.lastIndexOf('.');
                name = (dot > 0) ? name.substring(0, dot) + "%#" + name.substring(dot) : name + "%#";
            }
            writer = new MultiFileWriter(new FileSizeRotation(maxBytes),
                                         new RoundRobinNaming(dir, name, maxFiles));
        }
        else {
            writer = TextWriter.STDOUT;
        }
        LogPublisher publisher = new TextLogPublisher(writer, new RecordFormatter());
        if (!MODE_SYNCHRONOUS.equalsIgnoreCase(getString(settings, ATT_MODE))) {
            publisher = new AsynchronousPublisher("Trace Writer", publisher);
        }
        return publisher;
    }

    private static String getString(Map settings, String name) {
        Object value = settings.get(name);
        return (value != null) ? value.toString() : null;
    }

    private static int getInt(Map settings, String name, int dflt) {
        String value = getString(settings, name);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            }
            catch (NumberFormatException e) {
                // use the default
            }
        }
        return dflt;
    }

    /**
     * One line per record:
     * <code>timestamp thread(id) class#method level type: message</code>,
     * followed by the stack lines when the record has a stack.
     */
    static class RecordFormatter implements TextFormatter {

        public String format(Map record) {
            StringBuffer b = new StringBuffer(128);
            Object ts = record.get(Trace.ATTR_TIMESTAMP);
            if (ts instanceof Date) {
                b.append(new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS").format((Date) ts));
                b.append(' ');
            }
            b.append(record.get(Trace.ATTR_THREAD));
            b.append('(').append(record.get(Trace.ATTR_THREADID)).append(") ");
            b.append(record.get(Trace.ATTR_CLASS)).append('#').append(record.get(Trace.ATTR_METHOD));
            b.append(' ').append(record.get(Trace.ATTR_LEVEL));
            b.append(' ').append(record.get(Trace.ATTR_TYPE)).append(": ");
            b.append(record.get(Trace.ATTR_MSG));
            Object stack = record.get(Trace.ATTR_STACK);
            if (stack != null) {
                b.append('\n').append(stack);
            }
            return b.toString();
        }
    }

    /**
     * Reports records that could not be written on standard error.
     */
    static class ErrorHandler implements LoggingErrorHandler {

        public void handleError(Map record, LoggingException error) {
            System.err.println("Trace record not written: " + error);
        }
    }
}
