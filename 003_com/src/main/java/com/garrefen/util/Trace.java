package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;

import java.util.List;

/**
 * Our own Trace class, which forwards all tracing calls to the
 * com.sun.idm.logging.trace framework.
 *
 */

public class Trace implements ITrace {

    public static final String code_id = "$Id: Trace.java,v 1.9 2009/03/06 20:01:16 devuser Exp $";
    public static final String CLASS = "com.garrefen.util.Trace";

    /**
     * A shared default instance of this class.
     */
    private static Trace _trace;

    /**
     * Bound once at construction and used only by the level-numbered methods such as entry1 or
     * variable3. The overloads taking a long level look up their logger by name on every call
     * instead.
     */
    private com.sun.idm.logging.trace.Trace _logger;

    //----------------------------------------------------------------
    //
    // Public interface
    //
    //----------------------------------------------------------------

    /**
     * Get the static instance of this class
     */
    static public Trace getTrace() {
        // Created on the first call and reused by every later call, unlike the per-class getTrace
        // overloads, which build a new wrapper each time.
        String METHOD = "getTrace";
        if (_trace == null) {
            _trace = new Trace();
        }
        return _trace;
    }

    /**
     * Get a Trace instance for a specific class.
     */
    static public Trace getTrace(Class cls) {
        // cls must not be null, since its name is read at once. Each call returns a new wrapper;
        // nothing is cached here.
        return new Trace(cls.getName());
    }

    /**
     * Get a Trace instance for a specific class.
     */
    static public Trace getTrace(String className) {
        // Each call returns a new wrapper. Any sharing of the underlying logger is up to
        // TraceManager.
        return new Trace(className);
    }

    private Trace() {
        // Only the shared instance from getTrace() is built this way, so it traces under the empty
        // class name rather than any caller's class.
        _logger = TraceManager.getTrace("");
    }

    private Trace(String className) {
        _logger = TraceManager.getTrace(className);
    }
    
    /**
     * Always returns null.
     */
    static public ITrace peekAtWSTrace() {
        // Callers that use the result must handle null, because no other value is ever returned.
        return null;
    }
   
    //--- Class methods ---//

    /**
     * Conditionally output an entry message, including the method name.
     *
     *
     */
    public void entry(long level, Class cls, String method) {
        // The Class overloads only pass cls.getName() to the matching String overload, so a null
        // cls throws there. Output and level checks are the same as calling the String form with
        // that name.
        entry(level, cls.getName(), method);
    }

    /**
     * Conditionally output an entry message, including the method name and
     * given input string.
     *
     *
     */
    public void entry(long level, Class cls, String method, String input) {
        entry(level, cls.getName(), method, input);
    }

    /**
     * Conditionally output an entry message, including the method name and
     * the method arguments.
     *
     *
     */
    public void entry(long level, Class cls, String method, Object[] args) {
        entry(level, cls.getName(), method, args);
    }

    /**
     * Conditionally output an exit message, including the method name.
     *
     *
     */
    public void exit(long level, Class cls, String method) {
        exit(level, cls.getName(), method);
    }

    /**
     * Conditionally output an exit message, including method name, return
     * value.
     *
     *
     */
    public void exit(long level, Class cls, String method, Object value) {
        exit(level, cls.getName(), method, value);
    }

    /**
     * Conditionally output an exit message, including method name, return
     * value.
     *
     *
     */
    public void exit(long level, Class cls, String method, int value) {
        // The int, long and boolean overloads keep the primitive type through every step, so the
        // logger's matching primitive overload is chosen and the value is not boxed to Object.
        exit(level, cls.getName(), method, value);
    }

    /**
     * Conditionally output an exit message, including method name, return
     * value.
     *
     *
     */
    public void exit(long level, Class cls, String method, long value) {
        exit(level, cls.getName(), method, value);
    }

    /**
     * Conditionally output an exit message, including method name, return
     * value.
     *
     *
     */
    public void exit(long level, Class cls, String method, boolean value) {
        exit(level, cls.getName(), method, value);
    }

    /**
     * Conditionally output a message, used for tracing.
     *
     *
     */
    public void info(long level, Class cls, String method, String info) {
        info(level, cls.getName(), method, info);
    }

    /**
     * Conditionally output a byte array.
     *
     *
     */
    public void data(long level, Class cls, String method, byte[] bytes) {
        data(level, cls.getName(), method, bytes);
    }

    /**
     * Conditionally output a variable name and its value.
     *
     *
     */
    public void variable(long level, Class cls, String method, String label,
            Object value) {
        variable(level, cls.getName(), method, label, value);
    }

    /**
     * Conditionally output a variable name and its value.
     *
     *
     */
    public void variable(long level, Class cls, String method, String label, int value) {
        variable(level, cls.getName(), method, label, value);
    }

    /**
     * Conditionally output a variable name and its value.
     *
     *
     */
    public void variable(long level, Class cls, String method, String label, long value) {
        variable(level, cls.getName(), method, label, value);
    }

    /**
     * Conditionally output a variable name and its value.
     *
     *
     */
    public void variable(long level, Class cls, String method, String label, boolean value) {
        variable(level, cls.getName(), method, label, value);
    }

    /**
     * Conditionally output an exception backtrace, including the given method
     * name.
     *
     *
     */
    public void exception(long level, Class cls, String method, Throwable t) {
        exception(level, cls.getName(), method, t);
    }

    /**
     * Conditionally output an entry message, including the method name.
     *
     *
     */
    public void entry(long level, String className, String method) {
        // The logger is fetched by className on every call rather than taken from _logger. The
        // className argument, not the class this wrapper was made for, decides where the entry is
        // written and whether the level is enabled.
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.entry(level, method);
    }

    /**
     * Conditionally output an entry message, including the method name and
     * given input string.
     *
     *
     */
    public void entry(long level, String className, String method, String input) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        // A single input string goes to entryMsg, while an argument array goes to entry, so the
        // logger can format the two cases differently.
        logger.entryMsg(level, method, input);
    }

    /**
     * Conditionally output an entry message, including the method name and
     * the method arguments.
     *
     *
     */
    public void entry(long level, String className, String method, Object[] args) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        // The args array is passed as given. It is neither copied nor checked for null here.
        logger.entry(level, method, args);

    }

    /**
     * Conditionally output an exit message, including the method name.
     *
     *
     */
    public void exit(long level, String className, String method) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.exit(level, method);
    }

    /**
     * Conditionally output an exit message, including method name, return
     * value.
     *
     *
     */
    public void exit(long level, String className, String method, Object value) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.exit(level, method, value);
    }

    /**
     * Conditionally output an exit message, including method name, return
     * value.
     *
     *
     */
    public void exit(long level, String className, String method, int value) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.exit(level, method, value);
    }

    /**
     * Conditionally output an exit message, including method name, return
     * value.
     *
     *
     */
    public void exit(long level, String className, String method, long value) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.exit(level, method, value);
    }

    /**
     * Conditionally output an exit message, including method name, return
     * value.
     *
     *
     */
    public void exit(long level, String className, String method, boolean value) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.exit(level, method, value);
    }

    /**
     * Conditionally output a message, used for tracing.
     *
     *
     */
    public void info(long level, String className, String method, String info) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.info(level, method, info);
    }

    /**
     * Conditionally output a byte array.
     *
     *
     */
    public void data(long level, String className, String method, byte[] bytes) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.data(level, method, bytes);
    }

    /**
     * Conditionally output a variable name and its value.
     *
     *
     */
    public void variable(long level, String className, String method, String label,
            Object value) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.variable(level, method, label, value);
    }

    /**
     * Conditionally output a variable name and its value.
     *
     *
     */
    public void variable(long level, String className, String method, String label, int value) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.variable(level, method, label, value);
    }

    /**
     * Conditionally output a variable name and its value.
     *
     *
     */
    public void variable(long level, String className, String method, String label, long value) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.variable(level, method, label, value);
    }

    /**
     * Conditionally output a variable name and its value.
     *
     *
     */
    public void variable(long level, String className, String method, String label, boolean value) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        logger.variable(level, method, label, value);
    }

    /**
     * Conditionally output an exception backtrace, including the given method
     * name.
     *
     *
     */
    public void exception(long level, String className, String method, Throwable t) {
        com.sun.idm.logging.trace.Trace logger = TraceManager.getTrace(className);
        // The exception methods map to the logger's throwing calls; only the name differs.
        logger.throwing(level, method, t);
    }

    //----------------------------------------------------------------
    //
    // Level-specific tracing
    //
    //----------------------------------------------------------------

    /**
     * Conditionally output an entry message, including the method name.
     */
    public void entry1(String method) {
        // The entry1, entry2 and entry3 families carry the level in the method name and always
        // write under the class bound in _logger. Use the long-level overloads to trace under a
        // different class.
        _logger.entry1(method);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry1(String method, Object arg1) {
        _logger.entry1(method, arg1);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry1(String method, Object arg1, Object arg2) {
        _logger.entry1(method, arg1, arg2);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry1(String method, Object arg1, Object arg2, Object arg3) {
        _logger.entry1(method, arg1, arg2, arg3);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry1(String method, Object arg1, Object arg2, Object arg3, Object arg4) {
        _logger.entry1(method, arg1, arg2, arg3, arg4);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry1(String method, Object arg1, Object arg2, Object arg3, Object arg4,
            Object arg5) {
        _logger.entry1(method, arg1, arg2, arg3, arg4, arg5);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry1(String method, Object arg1, Object arg2, Object arg3, Object arg4,
            Object arg5, Object arg6) {
        _logger.entry1(method, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    /**
     * Conditionally output an entry message, including the method name.
     */
    public void entry2(String method) {
        _logger.entry2(method);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry2(String method, Object arg1) {
        _logger.entry2(method, arg1);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry2(String method, Object arg1, Object arg2) {
        _logger.entry2(method, arg1, arg2);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry2(String method, Object arg1, Object arg2, Object arg3) {
        _logger.entry2(method, arg1, arg2, arg3);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry2(String method, Object arg1, Object arg2, Object arg3, Object arg4) {
        _logger.entry2(method, arg1, arg2, arg3, arg4);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry2(String method, Object arg1, Object arg2, Object arg3, Object arg4,
            Object arg5) {
        _logger.entry2(method, arg1, arg2, arg3, arg4, arg5);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry2(String method, Object arg1, Object arg2, Object arg3, Object arg4,
            Object arg5, Object arg6) {
        _logger.entry2(method, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    /**
     * Conditionally output an entry message, including the method name.
     */
    public void entry3(String method) {
        _logger.entry3(method);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry3(String method, Object arg1) {
        _logger.entry3(method, arg1);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry3(String method, Object arg1, Object arg2) {
        _logger.entry3(method, arg1, arg2);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry3(String method, Object arg1, Object arg2, Object arg3) {
        _logger.entry3(method, arg1, arg2, arg3);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry3(String method, Object arg1, Object arg2, Object arg3, Object arg4) {
        _logger.entry3(method, arg1, arg2, arg3, arg4);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry3(String method, Object arg1, Object arg2, Object arg3, Object arg4,
            Object arg5) {
        _logger.entry3(method, arg1, arg2, arg3, arg4, arg5);
    }

    /**
     * Conditionally output an entry message, including the method name and any
     * given arguments.
     */
    public void entry3(String method, Object arg1, Object arg2, Object arg3, Object arg4,
            Object arg5, Object arg6) {
        _logger.entry3(method, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    /**
     * Conditionally output an exit message, including the method name.
     */
    public void exit1(String method) {
        _logger.exit1(method);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit1(String method, Object arg) {
        // The boolean, int and long overloads below pass the primitive through so the logger's own
        // primitive overload is used.
        _logger.exit1(method, arg);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit1(String method, boolean arg) {
        _logger.exit1(method, arg);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit1(String method, int arg) {
        _logger.exit1(method, arg);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit1(String method, long arg) {
        _logger.exit1(method, arg);
    }

    /**
     * Conditionally output an exit message, including the method name.
     */
    public void exit2(String method) {
        _logger.exit2(method);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit2(String method, Object arg) {
        _logger.exit2(method, arg);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit2(String method, boolean arg) {
        _logger.exit2(method, arg);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit2(String method, int arg) {
        _logger.exit2(method, arg);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit2(String method, long arg) {
        _logger.exit2(method, arg);
    }

    /**
     * Conditionally output an exit message, including the method name.
     */
    public void exit3(String method) {
        _logger.exit3(method);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit3(String method, Object arg) {
        _logger.exit3(method, arg);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit3(String method, boolean arg) {
        _logger.exit3(method, arg);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit3(String method, int arg) {
        _logger.exit3(method, arg);
    }

    /**
     * Conditionally output an exit message, including the method name and the
     * return value.
     */
    public void exit3(String method, long arg) {
        _logger.exit3(method, arg);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info1(String method, Object arg) {
        // The pattern has one indexed placeholder per argument and no literal text. The arguments
        // come out in order with nothing between them, so ("count=", 3) yields count=3. Callers
        // must supply their own separators.
        _logger.info1(method, "{0}", arg);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info1(String method, Object arg1, Object arg2) {

        // Two placeholders match two arguments. Adding an argument without adding "{2}" to the
        // pattern would leave it out of the message.
        _logger.info1(method, "{0}{1}", arg1, arg2);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info1(String method, Object arg1, Object arg2, Object arg3) {
        _logger.info1(method, "{0}{1}{2}", arg1, arg2, arg3);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info1(String method, Object arg1, Object arg2, Object arg3, Object arg4) {
        _logger.info1(method, "{0}{1}{2}{3}", arg1, arg2, arg3, arg4);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info2(String method, Object arg) {
        _logger.info2(method, "{0}", arg);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info2(String method, Object arg1, Object arg2) {
        _logger.info2(method, "{0}{1}", arg1, arg2);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info2(String method, Object arg1, Object arg2, Object arg3) {
        _logger.info2(method, "{0}{1}{2}", arg1, arg2, arg3);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info2(String method, Object arg1, Object arg2, Object arg3, Object arg4) {
        _logger.info2(method, "{0}{1}{2}{3}", arg1, arg2, arg3, arg4);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info3(String method, Object arg) {
        _logger.info3(method, "{0}", arg);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info3(String method, Object arg1, Object arg2) {
        _logger.info3(method, "{0}{1}", arg1, arg2);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info3(String method, Object arg1, Object arg2, Object arg3) {
        _logger.info3(method, "{0}{1}{2}", arg1, arg2, arg3);
    }

    /**
     * Conditionally output a message, used for tracing.
     */
    public void info3(String method, Object arg1, Object arg2, Object arg3, Object arg4) {
        _logger.info3(method, "{0}{1}{2}{3}", arg1, arg2, arg3, arg4);
    }

    /**
     * Conditionally output a list of objects.
     */
    public void list1(String method, String name, List l) {
        // The list and its name are passed through unchanged. How the elements are printed is left
        // to the logger.
        _logger.list1(method, name, l);
    }

    /**
     * Conditionally output a list of objects.
     */
    public void list2(String method, String name, List l) {
        _logger.list2(method, name, l);
    }

    /**
     * Conditionally output a list of objects.
     */
    public void list3(String method, String name, List l) {
        _logger.list3(method, name, l);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable1(String method, String name, Object value) {
        _logger.variable1(method, name, value);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable1(String method, String name, int value) {
        _logger.variable1(method, name, value);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable1(String method, String name, long value) {
        _logger.variable1(method, name, value);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable1(String method, String name, boolean value) {
        _logger.variable1(method, name, value);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable2(String method, String name, Object value) {
        _logger.variable2(method, name, value);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable2(String method, String name, int value) {
        _logger.variable2(method, name, value);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable2(String method, String name, long value) {
        _logger.variable2(method, name, value);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable2(String method, String name, boolean value) {
        _logger.variable2(method, name, value);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable3(String method, String name, Object value) {
        _logger.variable3(method, name, value);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable3(String method, String name, int value) {
        _logger.variable3(method, name, value);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable3(String method, String name, long value) {
        _logger.variable3(method, name, value);
    }

    /**
     * Conditionally output a variable name and its value.
     */
    public void variable3(String method, String name, boolean value) {
        _logger.variable3(method, name, value);
    }

    /**
     * Conditionally output an exception backtrace, including the given method
     * name.
     */
    public void exception1(String method, Throwable t) {
        // exception1, exception2 and exception3 map to throwing1, throwing2 and throwing3. The
        // level in the name must match on both sides.
        _logger.throwing1(method, t);
    }

    /**
     * Conditionally output an exception backtrace, including the given method
     * name.
     */
    public void exception2(String method, Throwable t) {
        this._logger.throwing2(method, t);
    }

    /**
     * Conditionally output an exception backtrace, including the given method
     * name.
     */
    public void exception3(String method, Throwable t) {
        _logger.throwing3(method, t);
    }

    /**
     * get the boolean value of whether or not a trace is traceable for level1
     */
    public boolean level1(String className, String method) {
        // Asks the logger for className, not _logger, whether this method is traced at level 1. A
        // caller can test this before building costly trace arguments.
        com.sun.idm.logging.trace.Trace level =
                TraceManager.getTrace(className);
        return level.level1(method);
    }

    /**
     * get the boolean value of whether or not a trace is traceable for level2
     */
    public boolean level2(String className, String method) {
        com.sun.idm.logging.trace.Trace level =
                TraceManager.getTrace(className);
        return level.level2(method);
    }

    /**
     * get the boolean value of whether or not a trace is traceable for level3
     */
    public boolean level3(String className, String method) {
        com.sun.idm.logging.trace.Trace level =
                TraceManager.getTrace(className);
        return level.level3(method);
    }

    /**
     * get the boolean value of whether or not a trace is traceable for level4
     */
    public boolean level4(String className, String method) {
        com.sun.idm.logging.trace.Trace level =
                TraceManager.getTrace(className);
        return level.level4(method);
    }

    /**
     * Uses cls.getName(), so a null cls throws. Otherwise the answer is the same as level1 given
     * that name as a String.
     */
    public boolean level1(Class cls, String method) {
        return level1(cls.getName(), method);
    }

    public boolean level2(Class cls, String method) {
        return level2(cls.getName(), method);
    }

    public boolean level3(Class cls, String method) {
        return level3(cls.getName(), method);
    }

    public boolean level4(Class cls, String method) {
        return level4(cls.getName(), method);
    }
    
    /**
     * The Object overloads use obj.getClass(), the runtime class. A subclass instance is traced
     * under the subclass name, not the class that declares the calling method. obj must not be
     * null.
     */
    public void data(long level, Object obj, String method, byte[] bytes) {
        data(level, obj.getClass().getName(), method, bytes);
    }

    public void entry(long level, Object obj, String method) {
        // Goes through the Class overload, which reaches the same String overload the other Object
        // forms call directly.
        entry(level, obj.getClass(), method);
    }
    
    public void entry(long level, Object obj, String method, Object[] args) {
        entry(level, obj.getClass().getName(), method, args);
    }

    public void exception(long level, Object obj, String method, Throwable t) {
        exception(level, obj.getClass().getName(), method, t);
    }
    
    
    public void entry(long level, Object obj, String method, String input) {
        entry(level, obj.getClass(), method, input);
    }
    

    public void exit(long level, Object obj, String method, boolean val) {
        exit(level, obj.getClass().getName(), method, val);
    }
    

    public void exit(long level, Object obj, String method, int val) {
        exit(level, obj.getClass().getName(), method, val);
    }
    

    public void exit(long level, Object obj, String method, long val) {
        exit(level, obj.getClass().getName(), method, val);
    }
    

    public void exit(long level, Object obj, String method) {
        exit(level, obj.getClass().getName(), method);
    }
    

    public void exit(long level, Object obj, String method, Object val) {
        exit(level, obj.getClass().getName(), method, val);
    }
    

    public void info(long level, Object obj, String method, String info) {
        info(level, obj.getClass().getName(), method, info);
    }
    

    public boolean level1(Object obj, String method) {
        // The level is checked against the runtime class of obj, so settings made for a parent
        // class name do not apply here unless the logger itself handles that.
        return level1(obj.getClass().getName(), method);
    }
    

    public boolean level2(Object obj, String method) {
        return level2(obj.getClass().getName(), method);
    }
    

    public boolean level3(Object obj, String method) {
        return level3(obj.getClass().getName(), method);
    }
    

    public boolean level4(Object obj, String method) {
        return level4(obj.getClass().getName(), method);
    }
    

    public void variable(long level, Object obj, String method, String label, boolean val) {
        variable(level, obj.getClass().getName(), method, label, val);
    }
    

    public void variable(long level, Object obj, String method, String label, int val) {
        variable(level, obj.getClass().getName(), method, label, val);
    }
    

    public void variable(long level, Object obj, String method, String label, long val) {
        variable(level, obj.getClass().getName(), method, label, val);
    }
    

    public void variable(long level, Object obj, String method, String label, Object val) {
        variable(level, obj.getClass().getName(), method, label, val);
    }
    
    /**
     * Map a long trace level to its int form; unknown levels map to 0.
     */
    static public int getIntLevel(long reqLevel) {
        // Only 0 to 4 map to the same number. Every other value, such as 7L or -1L, falls through
        // to the starting value of 0.
        int intLevel = 0; 

        if (reqLevel == 4L) {
            intLevel = 4;
        } else if (reqLevel == 3L) {
            intLevel = 3;
        } else if (reqLevel == 2L) {
            intLevel = 2;
        } else if (reqLevel == 1L) {
            intLevel = 1;
        } else if (reqLevel == 0L) {
            // Repeats the default of 0, so removing this branch would change nothing.
            intLevel = 0;
        }
        
        return intLevel;
    }
    
    /**
     * Map an int trace level to its long form; unknown levels map to 0.
     */
    static public long getLongLevel(int intLevel) {
        // The reverse of getIntLevel, with the same 0 to 4 range. getLongLevel(getIntLevel(3L))
        // gives 3L, and any out-of-range input such as 9 gives 0L.
        long reqLevel = 0;
        if (intLevel == 4) {
            reqLevel = 4L;
        } else if (intLevel == 3) {
            reqLevel = 3L;
        } else if (intLevel == 2) {
            reqLevel = 2L;
        } else if (intLevel == 1) {
            reqLevel = 1L;
        } else if (intLevel == 0) {
            reqLevel = 0L;
        }
        
        return reqLevel;

    }

}
