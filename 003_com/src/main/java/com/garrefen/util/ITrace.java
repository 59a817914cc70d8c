/*
 * Declares the contract for a pluggable tracing facility. It offers entry, exit, info, data,
 * variable and exception calls, each tagged with a long level and a method name. Every call comes
 * twice, once with the caller identified by a class-name String and once by a Class object, and
 * boolean queries per level complete the set.
 */
package com.garrefen.util;

/** ITrace is the interface you implement if you have your own tracing facility.
 */


public interface ITrace
{
    public static final String code_id = "$Id: ITrace.java,v 1.7 2009/03/06 20:01:16 dev01 Exp $";
    /**
     * Fully qualified name of this interface, following the CLASS constant pattern the classes in
     * this package pass to TraceManager.getTrace.
     */
    public static final String CLASS = "com.garrefen.util.ITrace";

    /**
     * The levels run from ALWAYS at 0 up to LEVEL4 at 4, typed long to match the level parameter
     * of every method below.
     */
    public static final long ALWAYS = 0;
    public static final long LEVEL1 = 1;
    public static final long LEVEL2 = 2;
    public static final long LEVEL3 = 3;
    public static final long LEVEL4 = 4;
    
    /**
     * Key strings for a trace level and an enabled flag; no method declared here takes them.
     */
    public static final String TRACE_LEVEL = "trace.level";
    public static final String TRACE_ENABLED = "trace.enabled";
    //
    // String classname version
    //
    public void entry(long level, String classname, String method);
    public void entry(long level, String classname, String method, String arguments);
    public void entry(long level, String classname, String method, Object[] arguments );
    public void exit(long level, String classname, String method);
    public void exit(long level, String classname, String method, Object result);
    /**
     * exit has int, long and boolean overloads beside the Object one, so primitive results can be
     * passed without wrapping.
     */
    public void exit(long level, String classname, String method, int result);
    public void exit(long level, String classname, String method, long result);
    public void exit(long level, String classname, String method, boolean result);
    public void info(long level, String classname, String method, String msg);
    /**
     * data receives a raw byte array rather than a formatted string.
     */
    public void data(long level, String classname, String method, byte [] d);
    /**
     * variable records one named value, again with primitive overloads next to Object.
     */
    public void variable(long level, String classname, String method, String name, Object value);
    public void variable(long level, String classname, String method, String name, int value);
    public void variable(long level, String classname, String method, String name, long value);
    public void variable(long level, String classname, String method, String name, boolean value);
    public void exception(long level, String classname, String method, Throwable e);
    //
    //  Class version
    //
    public void entry(long level, Class clazz, String method);    
    public void entry(long level, Class clazz, String method, String arguments);
    public void entry(long level, Class clazz, String method, Object[] arguments);
    public void exit(long level, Class clazz, String method);
    public void exit(long level, Class clazz, String method, Object result);
    public void exit(long level, Class clazz, String method, int result);
    public void exit(long level, Class clazz, String method, long result);
    public void exit(long level, Class clazz, String method, boolean result);
    public void info(long level, Class clazz, String method, String msg);
    public void data(long level, Class clazz, String method, byte [] d);
    public void variable(long level, Class clazz, String method, String name, Object value);
    public void variable(long level, Class clazz, String method, String name, int value);
    public void variable(long level, Class clazz, String method, String name, long value);
    public void variable(long level, Class clazz, String method, String name, boolean value);
    public void exception(long level, Class clazz, String method, Throwable e);
    
    /**
     * level1 to level4 return a boolean for a class and method, one query per numbered level;
     * ALWAYS has no query.
     */
    public boolean level1(String classname, String method);
    public boolean level2(String classname, String method);
    public boolean level3(String classname, String method);
    public boolean level4(String classname, String method);

    public boolean level1(Class clazz, String method);
    public boolean level2(Class clazz, String method);
    public boolean level3(Class clazz, String method);
    public boolean level4(Class clazz, String method);
}
