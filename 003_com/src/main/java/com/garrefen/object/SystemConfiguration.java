package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.GarrefenException;

/**
 *  SystemConfiguration
 * 	Static utility class to hide the mechanics of gaining access to the 
 *  name-value pairs of the system configuration object.
 * 
 */
public class SystemConfiguration
{
    static public final String code_id = "$Id: SystemConfiguration.java,v 1.6 2009/03/06 20:03:17 rroe Exp $";

    private static final String CLASS = "com.garrefen.object.SystemConfiguration";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * The cache is looked up by this ID, while an ObjectSource is looked up by REPOSITORY_NAME.
     * Both must identify the same object.
     */
    public static final String REPOSITORY_ID = "#ID#Configuration:SystemConfiguration";
    public static final String REPOSITORY_NAME = "System Configuration";
    
/**
 *  Get the configuration object using the specified ObjectCache.
 *
 *  @param  cache  ObjectCache
 *  @return The configuration GenericObject
 */
	static public GenericObject getConfiguration( ObjectCache cache )
		throws GarrefenException
	{
        final String METHOD = "getConfiguration(ObjectCache)";
        TRACE.entryMsg1(METHOD, "cache={0}", cache);
		GenericObject obj = null;
		// This returns null when no configuration object exists. The extension is cast to
		// GenericObject, so any other extension type throws ClassCastException.
		Configuration config = (Configuration) cache.getObjectIfExists( Type.CONFIGURATION, REPOSITORY_ID );
        TRACE.variable3(METHOD, "config", config);
		if( config != null )
			obj = (GenericObject) config.getExtension();
        TRACE.exit1(METHOD, obj);
		return obj;
	}
	
/**
 *  Get the configuration object using the specified ObjectSource.
 *
 *  @param  objSrc  ObjectSource
 *  @return The configuration GenericObject
 */
    static public GenericObject getConfiguration( ObjectSource objSrc )
    	throws GarrefenException
    {
        final String METHOD = "getConfiguration(ObjectSource)";
        TRACE.entryMsg1(METHOD, "objSrc={0}", objSrc);
        GenericObject obj = null;
        // The lookup here is by name rather than by ID. The null and cast behaviour is the same as
        // in the cache variant.
        Configuration config = (Configuration) objSrc.getObjectIfExists( Type.CONFIGURATION, REPOSITORY_NAME );
        TRACE.variable3(METHOD, "config", config);
        if( config != null )
                obj = (GenericObject) config.getExtension();
        TRACE.exit1(METHOD, obj);
        return obj;
    }

/**
 *  Get a named property using the specified ObjectCache.
 *
 *  @param  cache  ObjectCache
 *  @param  name   Property name
 *  @return The value of the named property
 */
    static public Object getProperty( ObjectCache cache, String name )
    	throws GarrefenException
    {
        final String METHOD = "getProperty(ObjectCache,String)";
        TRACE.entryMsg1(METHOD, "cache={0}, name={1}", cache, name);
        Object value = null;
    	// A null result means either that there is no configuration or that the property is unset.
    	// Callers cannot tell which.
    	GenericObject obj = getConfiguration( cache );
        TRACE.variable3(METHOD, "obj", obj);
    	if( obj != null )
    		value = obj.get( name );
        TRACE.exit1(METHOD, value);
        return value;
    }

/**
 *  Get a named property using the specified ObjectSource.
 *
 *  @param  objSrc  ObjectSource
 *  @param  name    Property name
 *  @return The value of the named property
 */
    static public Object getProperty( ObjectSource objSrc, String name )
        	throws GarrefenException
    {
        final String METHOD = "getProperty(ObjectSource,String)";
        TRACE.entryMsg1(METHOD, "objSrc={0}, name={1}", objSrc, name);
        Object value = null;
        GenericObject obj = getConfiguration( objSrc );
        TRACE.variable3(METHOD, "obj", obj);
        if( obj != null )
                value = obj.get( name );
        TRACE.exit1(METHOD, value);
        return value;
    }

/**
 *  Get a named property converted to a String
 *
 *  @param  cache  ObjectCache
 *  @param  name   Property name
 *  @return The value of the named property converted to a String
 */
	static public String get( ObjectCache cache, String name )
		throws GarrefenException
	{
		Object value = getProperty( cache, name );
		// A non-null value is returned as its toString() text, and null stays null.
		return value != null ? value.toString() : null;
	}

}
