/*
 * Static debug helpers. A flag is read once from the Debug.enable system property. Console tracing
 * prints only when the level is high enough. All other calls pass through to a Trace that
 * TraceManager looks up by class name. Each entry, exit, info, variable, exception and
 * method-level check fetches that logger again on every call and forwards to it, and the Class
 * overloads only pass c.getName(). The level checks compare the logger's reported level with
 * thresholds 1 to 4. main reads a static code_id field from a named class by reflection.
 */
package com.garrefen.util;

import java.lang.reflect.Field;

public class Debug
{    
    public static final String code_id = "$Id: Debug.java,v 1.5 2008/11/05 21:58:58 builder Exp $";

    /**
     * These boxed values are unboxed into the public int fields below once, at class load, so
     * ALWAYS is 0 and LEVEL1 to LEVEL4 are 1 to 4.
     */
    private static Integer LEVEL_0 = new Integer(0);
    private static Integer LEVEL_1 = new Integer(1);
    private static Integer LEVEL_2 = new Integer(2);
    private static Integer LEVEL_3 = new Integer(3);
    private static Integer LEVEL_4 = new Integer(4);

    public static int ALWAYS = LEVEL_0;

    public static int LEVEL1 = LEVEL_1;
    public static int LEVEL2 = LEVEL_2;
    public static int LEVEL3 = LEVEL_3;
    public static int LEVEL4 = LEVEL_4;

    /**
     * Prefix of the system property which enables debugging
     */
    public static final String SYMBOL = "Debug";

    /**
     * Name of the system property which enables debugging
     */
    public static final String ENABLE_PROPERTY = SYMBOL + ".enable";
    		
    /**
     * _debugEnabled is static and set on initialization.
     */
    private static boolean _debugEnabled = false;

    /**
     * Runs once when the class loads, so setting the property later has no effect on isEnabled.
     */
    static
    {
	String pszEnabled = System.getProperty(ENABLE_PROPERTY);
	if (pszEnabled != null)
	{
	    // Only the text true, in any letter case, enables debugging; any other value or an absent
	    // property leaves the flag false.
	    if ("true".equalsIgnoreCase(pszEnabled))
	    {
		_debugEnabled = true;
	    }
	}
    }

    public static void
    trace(Object o)
    {
	// With no class, the level check falls back to getLevel() and the message prints with no
	// prefix.
	trace((Class)null, o);
    }

    public static void
    trace(Class c, Object o)
    {
	// Default threshold is 1, so the message prints only when the logger's level is at least 1.
	trace(1, c, o);
    }

    public static void
    trace(int level, Class c, Object o)
    {
	// For example, trace(3, c, o) while the class's level is 2 prints nothing, and at level 3 or 4
	// it prints.
	if (getLevel(c) >= level)
	{
	    if (c != null)
	    {
		// The class's base name from Util.getBaseName and a dot are put in front of the message
		// text.
		Util.println(Util.getBaseName(c) + "." + o);
	    }
	    else
	    {
		Util.println(o);
	    }
	}
    }


    public static void
    entry(int level, Class c, String method) {
    	// A null Class throws NullPointerException here, before any logger is looked up; every
    	// Class overload below behaves the same way.
    	entry(level, c.getName(), method);
    }
    
 
    public static void
    entry(int level, String c, String method)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	logger.entry(level, method);
    }

    public static void
    entry(int level, Class c, String method, Object o) {
    	entry(level, c.getName(), method, o);
    }
    
 
    public static void
    entry(int level, String c, String method, Object o)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	// An Object[] is passed as the logger's argument array so its elements are logged as
    	// separate values; any other object, null included, is logged as one value.
    	if (o instanceof Object[]) {
        	logger.entry(level, method, (Object[]) o);    		
    	}
    	else {
        	logger.entry(level, method, o);    		
    	}    		
    }

    public static void
    exit(int level, Class c, String method) {
    	exit(level, c.getName(), method);
    }

    public static void
    exit(int level, String c, String method)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	logger.exit(level, method);
    }
    
    public static void
    exit(int level, Class c, String method, Object o) {
    	exit(level, c.getName(), method, o);
    }

    public static void
    exit(int level, String c, String method, Object o)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	logger.exit(level, method, o);
    }


    public static void
    exit(int level, Class c, String method, int i) {
    	exit(level, c.getName(), method, i);
    }

    public static void
    exit(int level, String c, String method, int i)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	logger.exit(level, method, i);
    }


    public static void
    exit(int level, Class c, String method, long l) {
    	exit(level, c.getName(), method, l);
    }

    public static void
    exit(int level, String c, String method, long l)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	logger.exit(level, method, l);
    }

    public static void
    exit(int level, Class c, String method, boolean b) {
    	exit(level, c.getName(), method, b);
    }

    public static void
    exit(int level, String c, String method, boolean b)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	logger.exit(level, method, b);
    }

    public static void
    info(int level, Class c, String method, Object o) {
    	info(level, c.getName(), method, o);
    }    

    public static void
    info(int level, String c, String method, Object o)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
        // The object fills the {0} placeholder, so it is logged as the whole message text.
        logger.info(level, method, "{0}", o);
    }

    public static void
    variable(int level, String c, String method, String label, Object value)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	logger.variable(level, method, label, value);
    }

    public static void
    variable(int level, String c, String method, String label, int i)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	logger.variable(level, method, label, i);
    }

    public static void
    variable(int level, String c, String method, String label, long i)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	logger.variable(level, method, label, i);
    }

    public static void
    variable(int level, String c, String method, String label, boolean b)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	logger.variable(level, method, label, b);
    }

    public static void
    exception(int level, Class c, String method, Throwable t) {
    	exception(level, c.getName(), method, t);
    }

    public static void
    exception(int level, String c, String method, Throwable t)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
        // Passes the Throwable to the logger's throwing call along with the method name.
        logger.throwing(level, method, t);
    }
    

    
    public static boolean level1() {
    	// Class-less checks use the level from getLevel(), never a per-class setting.
    	return (getLevel() >= 1);
    }
    
    public static boolean level2() {
    	return (getLevel() >= 2);
    }

    public static boolean level3() {
    	return (getLevel() >= 3);
    }
    
    public static boolean level4() {
    	return (getLevel() >= 4);
    }
    
    
    public static boolean level1(Class c) {
    	return (getLevel(c) >= 1);
    }
    
    public static boolean level2(Class c) {
    	return (getLevel(c) >= 2);
    }

    public static boolean level3(Class c) {
    	return (getLevel(c) >= 3);
    }
    
    public static boolean level4(Class c) {
    	return (getLevel(c) >= 4);
    }


    public static boolean level1(Class c, String method) {
    	// Unlike level1(Class), this asks the logger with the method name included, so the answer
    	// can differ per method.
    	return (level1(c.getName(), method));
    }

    public static boolean level1(String c, String method) {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	return logger.level1(method);
    }
    
    public static boolean level2(Class c, String method) {
    	return (level2(c.getName(), method));
    }
    
    public static boolean level2(String c, String method) {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	return logger.level2(method);
    }

    public static boolean level3(Class c, String method) {
    	return (level3(c.getName(), method));
    }
    
    public static boolean level3(String c, String method) {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	return logger.level3(method);
    }

    public static boolean level4(Class c, String method) {
    	return (level4(c.getName(), method));
    }
    
    public static boolean level4(String c, String method) {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(c);
    	return logger.level4(method);
    }

    

    
    public static int
    getLevel()
    {
	return getLevel("");
    }

    public static int
    getLevel(Class c)
    {
	// A null class falls back to getLevel() instead of throwing.
	return (c != null ? getLevel(c.getName()) : getLevel());
    }

    public static int
    getLevel(String className)
    {
    	com.sun.idm.logging.trace.Trace logger = 
    		com.sun.idm.logging.trace.TraceManager.getTrace(className);
    	// Whatever the logger reports is cast to int for comparison with the LEVEL thresholds.
    	return (int)logger.getLevel();
    }

    public static boolean
    isEnabled()
    {
	// Reflects only the startup property; none of the trace or logger calls here read this flag.
	return _debugEnabled;
    }

    public static void main(String[] args) throws Exception
    {
	String className = "com.garrefen.security.authn.EncryptedData";
	Class c = Class.forName(className);
	// getDeclaredField finds only a field declared in that class itself, and a missing class or
	// field throws out of main.
	Field fieldCodeId = c.getDeclaredField("code_id");
	Util.println("codeId field=" + fieldCodeId);
	// Passing null to get works because code_id is read as a static field.
	Object codeId = fieldCodeId.get(null);
	Util.println("codeId=" + codeId);
    }

}
