/*
 * Wraps an object of a separately loaded runtime class (com.garrefen.adapter.iapi.IAPI) and
 * forwards nearly every call to it through reflection, so this package compiles and loads without
 * that class being present. When this class is initialised, a static block resolves the runtime
 * classes by name, and the public constants are then read from them with local defaults. Each
 * instance wrapper follows the same path: it checks that the subclass has set _objIAPI, looks up
 * the target Method on first use into a static field shared by all instances, invokes it, and
 * traces any failure while returning a default. Subclasses supply _objIAPI and the submit, result,
 * cancel and find operations. The two static helpers turn reflective failures into this package's
 * exception types.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Reflection;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The base class which all IAPI resource objects extend.
 * <p>
 * This class uses {@link Reflection} services to interact
 * with the com.garrefen.adapter.iapi.IAPI runtime class.
 */
public abstract class IAPI extends AbstractXmlObject
{
    public static final String code_id = "$Id: IAPI.java,v 1.9 2008/11/05 21:58:49 jdoe Exp $";

    private static final String CLASS = "com.garrefen.object.IAPI";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    
    /**
     * Class handles filled by the static block below. Each one stays null when its Class.forName
     * lookup throws, so every later reflective use depends on that lookup having succeeded.
     */
    protected static Class  _clIAPI;  // the IAPI class
    protected static Class  _clIAPIFactory;
    private static Class  _clIAPIException;
    private static Class  _clMissingRequiredAttributeException;
    private static Class  _clUnknownAttributeException;
    private static Class  _clUnimplementedException;
    private static Class  _clInternalErrorException;
    private static Class  _clActiveSync;
    private static Class  _clIActiveSyncLogger;

    /**
     * Each class is resolved in its own try block, so a failure to load one class is traced and
     * does not stop the lookups after it. Java runs static initialisers in textual order, so this
     * block must stay above the constant fields that read from _clIAPI and _clActiveSync, or those
     * fields would see null.
     */
    static 
    {
        final String METHOD = "<clinit._cliIAPI>";
        try
        {
            // Throwable is caught rather than ClassNotFoundException so that linkage errors raised
            // while loading the class are also traced and absorbed instead of failing the
            // initialisation of this class.
            _clIAPI = Class.forName("com.garrefen.adapter.iapi.IAPI");
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD,th);
        }

        final String METHOD1 = "<clinit._clIAPIFactory>";
        try
        {
            _clIAPIFactory = Class.forName("com.garrefen.adapter.iapi.IAPIFactory");
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD1,th);
        }
        final String METHOD2 = "<clinit._clIAPIException>";
        try
        {
            _clIAPIException = Class.forName("com.garrefen.adapter.iapi.IAPIException");
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD2, th);
        }
        
        final String METHOD3 = "<clinit._clMissingRequiredAttributeException>";
        try
        {
            _clMissingRequiredAttributeException = Class.forName("com.garrefen.adapter.iapi.IAPIMissingRequiredAttributeException");
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD3, th);
        }
        final String METHOD4 = "<clinit._clUnknownAttributeException>";
        try
        {
            _clUnknownAttributeException = Class.forName("com.garrefen.adapter.iapi.IAPIUnknownAttributeException");
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD4, th);
        }

        final String METHOD5 = "<clinit._clUnimplementedException>";
        try
        {
            _clUnimplementedException = Class.forName("com.garrefen.adapter.iapi.IAPIUnimplementedException");
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD5, th);
        }

        final String METHOD6 = "<clinit._clInternalErrorException>";
        try
        {
            _clInternalErrorException = Class.forName("com.garrefen.adapter.iapi.IAPIInternalErrorException");
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD6, th);
        }

        final String METHOD7 = "<clinit._clActiveSync>";
        try
        {
            _clActiveSync = Class.forName("com.garrefen.adapter.ActiveSync");
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD7, th);
        }

        final String METHOD8 = "<clinit._clIActiveSyncLogger>";
        try
        {
            _clIActiveSyncLogger = Class.forName("com.garrefen.adapter.logging.IActiveSyncLogger");
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD8, th);
        }
    }

    /**
     * The constants are read from the runtime IAPI class through getStringConstant, and the second
     * argument is the default handed to Reflection along with the name. Because they are evaluated
     * after the static block, _clIAPI has already been resolved, or left null, by the time these
     * run.
     */
    public static final String ELEMENT = getStringConstant("ELEMENT", "IAPI");
    
    /**
     * Command names that subclasses pass to setCommand. Values come from the runtime class when it
     * defines them, with the literal as the supplied default.
     */
    public static final String COMMAND_CREATE = getStringConstant("COMMAND_CREATE", "create");
    public static final String COMMAND_UPDATE = getStringConstant("COMMAND_UPDATE", "update");
    public static final String COMMAND_GET    = getStringConstant("COMMAND_GET", "get");
    public static final String COMMAND_DELETE = getStringConstant("COMMAND_DELETE", "delete");
    public static final String COMMAND_LIST   = getStringConstant("COMMAND_LIST", "list");
    
    /**
     * Keys for entries in the options map given to setOptions. Each one is resolved the same way
     * as the command names.
     */
    public static final String OPTION_CREATE_IF_MISSING        = getStringConstant("OPTION_CREATE_IF_MISSING", "createIfMissing");
    public static final String OPTION_REMOTE_ADMIN_NAME        = getStringConstant("OPTION_REMOTE_ADMIN_NAME", "RemoteAdminName");
    public static final String OPTION_DELETE_EVENT_DETECTED    = getStringConstant("OPTION_DELETE_EVENT_DETECTED", "deleteEventDetected");
    public static final String OPTION_FUTURE_DATA_WORKFLOW     = getStringConstant("OPTION_FUTURE_DATA_WORKFLOW", "FutureDataWorkflow");

    /**
     * Attribute names for future-dated data. The bracketed and dotted forms are passed through
     * verbatim as the default strings.
     */
    public static final String ATTRIBUTE_FUTURE_DATA            = getStringConstant("ATTRIBUTE_FUTURE_DATA", "futureData");
    public static final String ATTRIBUTE_FUTURE_DATA_EFFECTIVE_DATE    = getStringConstant("ATTRIBUTE_FUTURE_DATA_EFFECTIVE_DATE", "futureData.effectiveDate");
    public static final String ATTRIBUTE_FUTURE_DATA_WORKFLOW   = getStringConstant("ATTRIBUTE_FUTURE_DATA_WORKFLOW", "futureData[effectiveDate].processName");
    public static final String ATTRIBUTE_FUTURE_DATA_ATTRIBUTES   = getStringConstant("ATTRIBUTE_FUTURE_DATA_ATTRIBUTES", "futureData[effectiveDate].attributes");
    
    /**
     * Don't trace anything
     */
    public static final int TRACE_LEVEL_NONE                      = getIntConstant("TRACE_LEVEL_NONE", 0);
    
    /**
     * Trace only errors
     */
    public static final int TRACE_LEVEL_ERROR                     = getIntConstant("TRACE_LEVEL_ERROR", 1);  
    
    /**
     * Trace ERROR and INFO
     */
    public static final int TRACE_LEVEL_INFO                      = getIntConstant("TRACE_LEVEL_INFO", 2);  
    
    /**
     * Trace ERROR, INFO, and WARNING
     */
    public static final int TRACE_LEVEL_WARNING                   = getIntConstant("TRACE_LEVEL_WARNING", 3);  
    
    /**
     * Trace everything
     */
    public static final int TRACE_LEVEL_DEBUG                     = getIntConstant("TRACE_LEVEL_DEBUG", 4); 

    /**
     * The name of the attribute holding the source options.
     */
    public static final String ATT_CHECKIN_OPTIONS                = getStringConstant("ATT_CHECKIN_OPTIONS", "sourceOptions");
    
    /**
     * Attribute name used for the cancel option, resolved from the runtime IAPI class like the
     * constants above.
     */
    public static final String ATT_CANCEL_OPTION                  = getStringConstant("ATT_CANCEL_OPTION", "IAPI.cancel");      
    /**
     * Unlike the constants above, these resource-attribute names are read from the ActiveSync
     * class through _clActiveSync. getRequiredAttributeNames and getOptionalAttributeNames return
     * them.
     */
    protected static final String RA_PROXY_ADMINISTRATOR  = Reflection.getStringConstant(_clActiveSync, "RA_PROXY_ADMINISTRATOR", "Proxy Administrator");
    protected static final String RA_NAME                 = Reflection.getStringConstant(_clActiveSync, "RA_NAME", "Name");
    protected static final String RA_FORM                 = Reflection.getStringConstant(_clActiveSync, "RA_FORM", "Input Form");
    protected static final String RA_LOG_PATH = Reflection.getStringConstant(_clActiveSync, "RA_LOG_PATH", "Log File Path");
    protected static final String RA_LOG_SIZE           = Reflection.getStringConstant(_clActiveSync, "RA_LOG_SIZE", "Maximum Log File Size");
    protected static final String RA_LOG_LEVEL          = Reflection.getStringConstant(_clActiveSync, "RA_LOG_LEVEL", "Log Level");

    /**
     * Retrieves a String constant from the IAPI runtime class.
     */
    protected static String getStringConstant(String constantName, String dflt)
    {
        // Every String constant above goes through this helper, so all of them share the single
        // class handle _clIAPI.
        return Reflection.getStringConstant(_clIAPI, constantName, dflt);
    }

    private static int getIntConstant(String constantName, int dflt) {
        // Integer counterpart of getStringConstant, used only for the TRACE_LEVEL constants.
        return Reflection.getIntConstant(_clIAPI, constantName, dflt);
    }
    //
    // data
    //

    /**
     * The com.garrefen.adapter.iapi.IAPI object.
     */
    protected Object _objIAPI;

    //
    // IAPI reflection objects
    //
    private static Method _getApplicationNameMethod;
    /**
     * These reflective Method handles, including the one for getApplicationName above, are static
     * and start null. Each is looked up from _clIAPI on the first call of its wrapper and then
     * reused by every instance. Each overload of toXml and traceString has its own field because
     * Class.getMethod resolves one exact parameter signature.
     */
    private static Method _setViewIDMethod;
    private static Method _getViewIDMethod;
    private static Method _setOptionsMethod;
    private static Method _getOptionsMethod;
    private static Method _setAttributesMethod;
    private static Method _getAttributesMethod;
    private static Method _setCommandMethod;
    private static Method _getCommandMethod;
    private static Method _setTypeMethod;
    private static Method _getTypeMethod;
    private static Method _setTraceLevelMethod;
    private static Method _getTraceLevelMethod;
    private static Method _setTraceFileMethod;
    private static Method _getTraceFileMethod;
    private static Method _setPropertyMethod;
    private static Method _getPropertyMethod;
    private static Method _traceLevelSetMethod;
    private static Method _isbtraceStringMethod;
    private static Method _istraceStringMethod;
    private static Method _getElementNameMethod;
    private static Method _toXmlMethod;
    private static Method _sbtoXmlMethod;
    private static Method _sbitoXmlMethod;
    private static Method _getSubjectMethod;
    private static Method _setAttributeNamespaceMethod;
    private static Method _getAttributeNamespaceMethod;
    private static Method _setNoGlobalAattributesMethod;
    private static Method _getNoGlobalAattributesMethod;
    private static Method _setLoggerMethod;

    //
    // ctors
    //
    
    public IAPI()
    {
    }

    /**
     * The constructor body leaves _objIAPI null. Until a subclass assigns it, every reflective
     * wrapper below skips its call and returns its default, such as null, false or
     * TRACE_LEVEL_NONE.
     */
    public IAPI(Map options, Map attributes, String command, String type,
                Map sourceAttributes)
        throws IAPIException
    {
        final String METHOD = "IAPI(Map)";
    }

    /**
     * Same as the Map-based constructor: _objIAPI is not set here, so the subclass has to create
     * the runtime object itself.
     */
    public IAPI(Map options, Map attributes, String command, String type,
                Resource source)
        throws IAPIException
    {
        final String METHOD = "IAPI(Resource)";
    }

    /**
     * Building from an XML element also leaves _objIAPI to the subclass.
     */
    public IAPI(Element e)
        throws GarrefenException
    {
        final String METHOD = "IAPI(Element)";
    }

    
    /**
     * Create a string representation of this object.
     */
    @Override public String toString()
    {
        // Adds the wrapped runtime object's own toString to the base representation, so the output
        // shows which runtime instance, if any, backs this wrapper.
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" (_objIAPI=");
        sb.append(_objIAPI);
        sb.append(")");
        return sb.toString();
    }

    
    //
    // static methods
    //
    
    public static String getApplicationName(String raName)
    {
        final String METHOD = "getApplicationName";
        String applicationName = null;
        
        try
        {
            // This is the only static wrapper, so it does not need _objIAPI. The Method is looked
            // up only when _clIAPI loaded. Otherwise the field stays null, the invoke below
            // throws, the exception is caught and traced, and the call returns null.
            if ((_getApplicationNameMethod == null) &&
                (_clIAPI != null))
            {
                _getApplicationNameMethod = 
                    _clIAPI.getMethod("getApplicationName",
                                      new Class[] { String.class });
            }
            
            // A null receiver is what Method.invoke expects for a static method. The single String
            // argument is passed through invoke's varargs parameter.
            applicationName = 
                (String) _getApplicationNameMethod.invoke(null, // static
                                                          raName);
        }
        catch (Throwable th)
        {
            TRACE.caught1(METHOD, th);
        }
        
        return applicationName;
    }
    
    //
    // IAPI reflection methods
    //
    
    public void setViewID(String ID)
    {
        final String METHOD = "setViewID";
        try
        {
            // Guard shared by all instance wrappers: with no runtime object the call does nothing.
            // Nothing here reports that case to the caller.
            if (_objIAPI != null)
            {
                if (_setViewIDMethod == null) 
                { 
                    // Class.getMethod finds only public methods, including inherited ones, so the
                    // runtime class must expose setViewID(String) publicly for this lookup to
                    // succeed. If it does not, the exception is traced in the catch below.
                    _setViewIDMethod = _clIAPI.getMethod("setViewID", new Class[] { String.class }); 
                }
                if (_setViewIDMethod != null)
                {
                    _setViewIDMethod.invoke(_objIAPI, new Object[] { ID });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    
    public String getViewID()
    {
        final String METHOD = "getViewID";
        String viewID = null;
        try
        {
            if (_objIAPI != null)
            {
                if (_getViewIDMethod == null) 
                { 
                    // A null parameter-type array is read by Class.getMethod as a method with no
                    // parameters, and the null argument array in the invoke call that follows
                    // means no arguments.
                    _getViewIDMethod = _clIAPI.getMethod("getViewID", (Class[])null); 
                }
                if (_getViewIDMethod != null)
                {
                    // The result is cast to String. A runtime method returning another type would
                    // raise ClassCastException, which the Throwable catch traces before null is
                    // returned.
                    viewID = 
                        (String)_getViewIDMethod.invoke(_objIAPI, (Object[])null);
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
        return viewID;
    }

    public void setOptions(Map options)
    {
        final String METHOD = "setOptions";
        try
        {
            if (_objIAPI != null)
            {
                if (_setOptionsMethod == null) 
                { 
                    _setOptionsMethod = _clIAPI.getMethod("setOptions", new Class[] { Map.class }); 
                }
                if (_setOptionsMethod != null)
                {
                    // The map is handed over as given. Whether the runtime object keeps the map
                    // itself or a copy is decided by the runtime class.
                    _setOptionsMethod.invoke(_objIAPI, new Object[] { options });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    
    public Map getOptions()
    {
        final String METHOD = "getOptions";
        Map options = null;
        try
        {
            if (_objIAPI != null)
            {
                if (_getOptionsMethod == null) 
                { 
                    _getOptionsMethod = _clIAPI.getMethod("getOptions", (Class[])null); 
                }
                if (_getOptionsMethod != null)
                {
                    // Returns whatever map the runtime object holds, or null when there is no
                    // runtime object or the call fails.
                    options = 
                        (Map)_getOptionsMethod.invoke(_objIAPI, (Object[])null);
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
        return options;
    }

    public void setAttributes(Map attributes)
    {
        final String METHOD = "setAttributes";
        try
        {
            if (_objIAPI != null)
            {
                if (_setAttributesMethod == null) 
                { 
                    _setAttributesMethod = _clIAPI.getMethod("setAttributes", new Class[] { Map.class }); 
                }
                if (_setAttributesMethod != null)
                {
                    // Same delegation as setOptions, for the attribute map.
                    _setAttributesMethod.invoke(_objIAPI, new Object[] { attributes });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    
    public Map getAttributes()
    {
        final String METHOD = "getAttributes";
        Map attributes = null;
        try
        {
            if (_objIAPI != null)
            {
                if (_getAttributesMethod == null) 
                { 
                    _getAttributesMethod = _clIAPI.getMethod("getAttributes", (Class[])null); 
                }
                if (_getAttributesMethod != null)
                {
                    attributes = 
                        (Map)_getAttributesMethod.invoke(_objIAPI, (Object[])null);
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
        return attributes;
    }
    
    public void setCommand(String command)
    {
        final String METHOD = "setCommand";
        try
        {
            if (_objIAPI != null)
            {
                if (_setCommandMethod == null) 
                { 
                    _setCommandMethod = _clIAPI.getMethod("setCommand", new Class[] { String.class }); 
                }
                if (_setCommandMethod != null)
                {
                    // Callers normally pass one of the COMMAND_ constants defined above.
                    _setCommandMethod.invoke(_objIAPI, new Object[] { command });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    
    public String getCommand()
    {
        final String METHOD = "getCommand";
        String command = null;
        try
        {
            if (_objIAPI != null)
            {
                if (_getCommandMethod == null) 
                { 
                    _getCommandMethod = _clIAPI.getMethod("getCommand", (Class[])null); 
                }
                if (_getCommandMethod != null)
                {
                    command = 
                        (String)_getCommandMethod.invoke(_objIAPI, (Object[])null);
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
        return command;
    }
    
    public void setType(String type)
    {
        final String METHOD = "setType";
        try
        {
            if (_objIAPI != null)
            {
                if (_setTypeMethod == null) 
                { 
                    _setTypeMethod = _clIAPI.getMethod("setType", new Class[] { String.class }); 
                }
                if (_setTypeMethod != null)
                {
                    _setTypeMethod.invoke(_objIAPI, new Object[] { type });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    
    public String getType()
    {
        final String METHOD = "getType";
        String command = null;
        try
        {
            if (_objIAPI != null)
            {
                if (_getTypeMethod == null) 
                { 
                    _getTypeMethod = _clIAPI.getMethod("getType", (Class[])null); 
                }
                if (_getTypeMethod != null)
                {
                    // The local is named command but holds the type string returned by the runtime
                    // getType.
                    command = 
                        (String)_getTypeMethod.invoke(_objIAPI, (Object[])null);
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
        return command;
    }
    
    public void setTraceLevel(int level)
    {
        final String METHOD = "setTraceLevel";
        try
        {
            if (_objIAPI != null)
            {
                if (_setTraceLevelMethod == null) 
                { 
                    // The lookup uses the primitive int.class, so a runtime method declared with
                    // an Integer parameter would not match.
                    _setTraceLevelMethod = _clIAPI.getMethod("setTraceLevel", new Class[] { int.class }); 
                }
                if (_setTraceLevelMethod != null)
                {
                    // The level is boxed for Method.invoke, which unboxes it again for the int
                    // parameter. Values such as TRACE_LEVEL_ERROR (default 1) or TRACE_LEVEL_DEBUG
                    // (default 4) are passed unchanged.
                    _setTraceLevelMethod.invoke(_objIAPI, new Object[] { new Integer(level) });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    
    public int getTraceLevel()
    {
        final String METHOD = "getTraceLevel";
        // TRACE_LEVEL_NONE, 0 by default, is what callers get when there is no runtime object or
        // the reflective call fails.
        int level = TRACE_LEVEL_NONE;
        try
        {
            if (_objIAPI != null)
            {
                if (_getTraceLevelMethod == null) 
                { 
                    _getTraceLevelMethod = _clIAPI.getMethod("getTraceLevel", (Class[])null); 
                }
                if (_getTraceLevelMethod != null)
                {
                    // Method.invoke boxes a primitive int result as an Integer, which is then
                    // unboxed into level. The null check leaves the default in place for a null
                    // result.
                    Integer Ilevel = 
                        (Integer)_getTraceLevelMethod.invoke(_objIAPI, (Object[])null);

                    if (Ilevel != null)
                    {
                        level = Ilevel;
                    }
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
        return level;
    }
    
    public void setTraceFile(String fullFilePath)
    {
        final String METHOD = "setTraceFile";
        try
        {
            if (_objIAPI != null)
            {
                if (_setTraceFileMethod == null) 
                { 
                    _setTraceFileMethod = _clIAPI.getMethod("setTraceFile", new Class[] { String.class }); 
                }
                if (_setTraceFileMethod != null)
                {
                    // The path string is forwarded unchanged. How it is opened or validated is
                    // left to the runtime class.
                    _setTraceFileMethod.invoke(_objIAPI, new Object[] { fullFilePath });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    
    public String getTraceFile()
    {
        final String METHOD = "getTraceFile";
        String traceFile = null;
        try
        {
            if (_objIAPI != null)
            {
                if (_getTraceFileMethod == null) 
                { 
                    _getTraceFileMethod = _clIAPI.getMethod("getTraceFile", (Class[])null); 
                }
                if (_getTraceFileMethod != null)
                {
                    traceFile = 
                        (String)_getTraceFileMethod.invoke(_objIAPI, (Object[])null);
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
        return traceFile;
    }
    

    public void setProperty(String name, Object value)
    {
        final String METHOD = "setProperty";
        try
        {
            if (_objIAPI != null)
            {
                if (_setPropertyMethod == null) 
                { 
                    // The lookup signature is (String, Object), so any value type can be passed
                    // through to the runtime property store.
                    _setPropertyMethod = _clIAPI.getMethod("setProperty", new Class[] { String.class, Object.class }); 
                }
                if (_setPropertyMethod != null)
                {
                    _setPropertyMethod.invoke(_objIAPI, new Object[] { name, value });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    

    public void removeProperty(String name)
    {
        // Every call throws. No reflective counterpart is looked up for removal.
        throw new UnsupportedOperationException();
    }
    

    public Object getProperty(String name)
    {
        final String METHOD = "getProperty";
        Object property = null;
        try
        {
            if (_objIAPI != null)
            {
                if (_getPropertyMethod == null) 
                { 
                    _getPropertyMethod = _clIAPI.getMethod("getProperty", new Class[] { String.class }); 
                }
                if (_getPropertyMethod != null)
                {
                    // Returns the raw Object from the runtime class with no cast, so the caller
                    // decides its type. It is null on failure or when there is no runtime object.
                    property = 
                        _getPropertyMethod.invoke(_objIAPI, new Object[] { name });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
        return property;
    }
    
    
    /**
     * Use as the number of times to check on a status response.
     */
    public int getRetryCount()
    {
        // Pairs with getRetryInterval: 180 checks at 10000 ms apart amount to 1,800,000 ms, which
        // is 30 minutes of waiting before giving up on a status response. Subclasses can override
        // either value.
        return 180;
    }
    
    /**
     * Use as the number of milliseconds to wait before checking on
     * a status response.
     */
    public int getRetryInterval()
    {
        // Milliseconds between status checks. With the default 180 retries this gives the
        // 30-minute total shown above.
        return 10000;
    }
    

    public boolean traceLevelSet(int level)
    {
        final String METHOD = "traceLevelSet";
        // Starts false, so a missing runtime object, a failed lookup or a failed invocation all
        // answer false.
        boolean result = false;
        try
        {
            if (_objIAPI != null)
            {
                if (_traceLevelSetMethod == null) 
                { 
                    _traceLevelSetMethod = _clIAPI.getMethod("traceLevelSet", new Class[] { int.class }); 
                }
                if (_traceLevelSetMethod != null)
                {
                    // The boolean result arrives boxed as a Boolean through reflection and is
                    // unboxed below when it is not null.
                    Boolean levelB = (Boolean) 
                        _traceLevelSetMethod.invoke(_objIAPI, new Object[] { new Integer(level) });

                    if (levelB != null)
                    {
                        result = levelB.booleanValue();
                    }
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
        return result;
    }
    

    public void traceString(int level, String data, boolean addTimeStamp)
    {
        final String METHOD = "traceString";
        try
        {
            if (_objIAPI != null)
            {
                if (_isbtraceStringMethod == null) 
                { 
                    // Three-argument overload: the third argument asks the runtime tracer to add a
                    // timestamp. It is cached separately from the two-argument form because the
                    // signatures differ.
                    _isbtraceStringMethod = _clIAPI.getMethod("traceString", new Class[] { int.class, String.class, boolean.class }); 
                }
                if (_isbtraceStringMethod != null)
                {
                    // Both primitives are boxed for invoke, and reflection unboxes them to int and
                    // boolean for the target method.
                    _isbtraceStringMethod.invoke(_objIAPI, new Object[] { new Integer(level), data, new Boolean(addTimeStamp) });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    
    public void traceString(int level, String data)
    {
        final String METHOD = "traceString";
        try
        {
            if (_objIAPI != null)
            {
                if (_istraceStringMethod == null) 
                { 
                    // Two-argument overload, leaving timestamp handling to the runtime class's own
                    // default.
                    _istraceStringMethod = _clIAPI.getMethod("traceString", new Class[] { int.class, String.class }); 
                }
                if (_istraceStringMethod != null)
                {
                    _istraceStringMethod.invoke(_objIAPI, new Object[] { new Integer(level), data });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    

    /**
     * Subclasses implement the submit, getResult and cancel operations directly, with no
     * reflective default here. Each returns a GarrefenResult describing the outcome.
     */
    public abstract GarrefenResult submit();
    
    public abstract GarrefenResult getResult();
      
    public abstract GarrefenResult cancel();
    
    /**
     * Unless overridden, delete does no work and returns a new, empty GarrefenResult.
     */
    public GarrefenResult delete() { return new GarrefenResult(); } 
    
    /**
     * Single-attribute search: maxResults caps the number of entries, and exactMatch chooses
     * between exact and non-exact comparison, as implemented by the subclass.
     */
    public abstract List find(String attributeName, String attributeValue, int maxResults, boolean exactMatch)
        throws IAPIException;
    
    /**
     * Multi-attribute search: the names, values and types lists are passed as parallel lists to
     * the subclass implementation.
     */
    public abstract List find(List attributeNames, List attributeValues, List attributeTypes, int maxResults)
        throws IAPIException;

    @Override
    public String getElementName()
    {
        // Overrides the XML element name by asking the runtime object. This yields null when
        // _objIAPI is unset, rather than falling back to the ELEMENT constant.
        final String METHOD = "getElementName";
        String elementName = null;
        try
        {
            if (_objIAPI != null)
            {
                if (_getElementNameMethod == null) 
                { 
                    _getElementNameMethod = _clIAPI.getMethod("getElementName", (Class[])null); 
                }
                if (_getElementNameMethod != null)
                {
                    elementName = 
                        (String)_getElementNameMethod.invoke(_objIAPI, (Object[])null);
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }

        return elementName;
    }

    public static void addXmlHeader(StringBuffer b, String element) 
    {
        // Static passthrough so subclasses can write the standard header through this class
        // without importing XmlUtil.
        XmlUtil.addXmlHeader(b, element);
    }



    //
    // Xml Object support
    //
    
    @Override
    public String toXml()
    {
        final String METHOD = "toXml";
        TRACE.entry(1, CLASS, METHOD);
        
        String xml = null;
        
        try
        {
            // Both the class handle and the runtime object are checked before looking up toXml, so
            // a missing runtime class gives null XML instead of a NullPointerException from
            // getMethod.
            if ((_clIAPI != null) &&
                (_objIAPI != null))
            {
                if (_toXmlMethod == null)
                    _toXmlMethod = _clIAPI.getMethod("toXml", (Class[])null); 
               
                if (_toXmlMethod != null)
                {
                    xml = 
                        (String) _toXmlMethod.invoke(_objIAPI, (Object[])null);
                }
            }
        }
        catch (java.lang.reflect.InvocationTargetException ite)
        {
            // An exception thrown inside the runtime toXml arrives wrapped in
            // InvocationTargetException. Unwrapping it means the trace records the real cause
            // rather than the reflective wrapper.
            Throwable th = ite.getTargetException();
            TRACE.caught1(METHOD, th);
        }        
        catch (Throwable th)
        {
            TRACE.caught1(METHOD, th);
        }
        
        // The exit trace records the XML produced, or null when any step above failed.
        TRACE.exit1(METHOD, xml);
        return xml;
    }

    @Override
    public void toXml(StringBuffer b)
    {
        final String METHOD = "toXml";
        try
        {
            if ((_clIAPI != null) &&
                (_objIAPI != null))
            {
                // The StringBuffer overload appends into the caller's buffer. Nothing is returned,
                // so a failure leaves the buffer as it was or partly written by the runtime
                // object.
                if (_sbtoXmlMethod == null)
                    _sbtoXmlMethod = _clIAPI.getMethod("toXml", new Class[] { StringBuffer.class }); 
               
                if (_sbtoXmlMethod != null)
                {
                    _sbtoXmlMethod.invoke(_objIAPI, new Object[] { b });
                }
            }
        }
        catch (java.lang.reflect.InvocationTargetException ite)
        {
            Throwable th = ite.getTargetException();
            TRACE.caught1(METHOD, th);
        }        
        catch (Throwable th)
        {
            TRACE.caught1(METHOD, th);
        }
    }

    @Override
    public void toXml(StringBuffer b, int indent)
    {
        final String METHOD = "toXml";
        try
        {
            if (_objIAPI != null)
            {
                // This overload guards only on _objIAPI and resolves toXml(StringBuffer, int). The
                // indent is boxed below for the int parameter.
                if (_sbitoXmlMethod == null)
                    _sbitoXmlMethod = _clIAPI.getMethod("toXml", new Class[] { StringBuffer.class, int.class }); 
               
                if (_sbitoXmlMethod != null)
                {
                    _sbitoXmlMethod.invoke(_objIAPI, new Object[] { b, new Integer(indent) });
                }
            }
        }
        catch (java.lang.reflect.InvocationTargetException ite)
        {
            Throwable th = ite.getTargetException();
            TRACE.caught1(METHOD, th);
        }        
        catch (Throwable th)
        {
            TRACE.caught1(METHOD, th);
        }
    }

    public Set getRequiredAttributeNames()
    {
        // A new set is built on each call, so callers may change the returned set without
        // affecting later calls. The two names come from the ActiveSync-derived RA_ constants.
        Set set = new HashSet();
        set.add(RA_PROXY_ADMINISTRATOR);
        set.add(RA_NAME);
        return set;
    }

    public Set getOptionalAttributeNames()
    {
        // Also built fresh on each call. Because it is a HashSet, any two RA_ constants that
        // resolved to the same string would appear only once.
        Set set = new HashSet();
        set.add(RA_FORM);
        set.add(RA_LOG_PATH);
        set.add(RA_LOG_SIZE);
        set.add(RA_LOG_LEVEL);
        return set;
    }

    public Subject getSubject()
    {
        final String METHOD = "getSubject";
        Subject subject = null;
        try
        {
            if (_objIAPI != null)
            {
                if (_getSubjectMethod == null)
                    _getSubjectMethod = _clIAPI.getMethod("getSubject", (Class[])null); 
               
                if (_getSubjectMethod != null)
                {
                    // The runtime result is cast to Subject. A different return type raises
                    // ClassCastException, which the final catch traces before null is returned.
                    subject = 
                        (Subject) _getSubjectMethod.invoke(_objIAPI, (Object[])null);
                }
            }
        }
        catch (java.lang.reflect.InvocationTargetException ite)
        {
            Throwable th = ite.getTargetException();
            TRACE.caught1(METHOD, th);
        }        
        catch (Throwable th)
        {
            TRACE.caught1(METHOD, th);
        }
        
        return subject;
    }

    public void setAttributeNamespace(String name)
    {
        final String METHOD = "setAttributeNamespace";
        try
        {
            if (_objIAPI != null)
            {
                if (_setAttributeNamespaceMethod == null) 
                { 
                    // Attribute namespace setter, forwarded with the same lazy lookup and
                    // trace-on-failure pattern as the setters above.
                    _setAttributeNamespaceMethod = _clIAPI.getMethod("setAttributeNamespace", new Class[] { String.class }); 
                }
                if (_setAttributeNamespaceMethod != null)
                {
                    _setAttributeNamespaceMethod.invoke(_objIAPI, new Object[] { name });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    

    public String getAttributeNamespace()
    {
        final String METHOD = "getAttributeNamespace";
        String attributeNamespace = null;
        try
        {
            if (_objIAPI != null)
            {
                if (_getAttributeNamespaceMethod == null)
                    _getAttributeNamespaceMethod = _clIAPI.getMethod("getAttributeNamespace", (Class[])null); 
               
                if (_getAttributeNamespaceMethod != null)
                {
                    // Failures inside the runtime getter are unwrapped and traced, as in toXml,
                    // and null is returned.
                    attributeNamespace = (String)
                        _getAttributeNamespaceMethod.invoke(_objIAPI, (Object[])null);
                }
            }
        }
        catch (java.lang.reflect.InvocationTargetException ite)
        {
            Throwable th = ite.getTargetException();
            TRACE.caught1(METHOD, th);
        }        
        catch (Throwable th)
        {
            TRACE.caught1(METHOD, th);
        }
        
        return attributeNamespace;
    }
    
    public void setNoGlobalAattributes(boolean val)
    {
        final String METHOD = "setNoGlobalAattributes";
        try
        {
            if (_objIAPI != null)
            {
                if (_setNoGlobalAattributesMethod == null) 
                { 
                    _setNoGlobalAattributesMethod = _clIAPI.getMethod("setNoGlobalAattributes", new Class[] { boolean.class }); 
                }
                if (_setNoGlobalAattributesMethod != null)
                {
                    // The boolean is autoboxed into the argument array and unboxed by reflection
                    // for the boolean parameter.
                    _setNoGlobalAattributesMethod.invoke(_objIAPI, new Object[] { val });
                }
            }
        }
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    
    public boolean getNoGlobalAattributes()
    {
        final String METHOD = "getNoGlobalAattributes";
        // Defaults to false, which is also the answer whenever there is no runtime object or the
        // call fails.
        boolean bNoGlobal = false;
        try
        {
            if (_objIAPI != null)
            {
                if (_getNoGlobalAattributesMethod == null)
                    _getNoGlobalAattributesMethod = _clIAPI.getMethod("getNoGlobalAattributes", (Class[])null); 
               
                if (_getNoGlobalAattributesMethod != null)
                {
                    Boolean value = (Boolean)
                       _getNoGlobalAattributesMethod.invoke(_objIAPI, (Object[])null);
                    if (value != null)
                    {
                        bNoGlobal = value.booleanValue();
                    }
                }
            }
        }
        catch (java.lang.reflect.InvocationTargetException ite)
        {
            Throwable th = ite.getTargetException();
            TRACE.caught1(METHOD, th);
        }        
        catch (Throwable th)
        {
            TRACE.caught1(METHOD, th);
        }

        return bNoGlobal;
    }
    
    public void setLogger(Object logger)
    {
        final String METHOD = "setLogger";
        try
        {
            if (_objIAPI != null)
            {
                if (_setLoggerMethod == null) 
                { 
                    // The parameter type is the logger interface class resolved in the static
                    // block, so this lookup needs that interface to have loaded as well as the
                    // runtime IAPI class.
                    _setLoggerMethod = _clIAPI.getMethod("setLogger", new Class[] { _clIActiveSyncLogger }); 
                }
                if (_setLoggerMethod != null)
                {
                    // The argument is typed Object here. If it does not implement the runtime
                    // logger interface, Method.invoke throws IllegalArgumentException, which the
                    // last catch traces.
                    _setLoggerMethod.invoke(_objIAPI, new Object[] { logger });
                }
            }
        }      
        catch (java.lang.reflect.InvocationTargetException ite)
        {
            Throwable th = ite.getTargetException();
            TRACE.caught1(METHOD, th);
        }        
        catch (Throwable th) 
        { 
            TRACE.caught1(METHOD, th);
        }
    }
    
  
    //   
    // IAPI exception classes
    //
    
    public static class IAPIException extends Exception
    {
        /**
         * Base of the local mirror exceptions that throwIAPIException raises in place of the
         * runtime class's exceptions. The constructors are protected, so only this package and
         * subclasses create them.
         */
        protected IAPIException(String message)
        {
            super(message);
        }
        
        protected IAPIException()
        {
            super();
        }
    }
    
    /**
     * Mirror for the runtime unknown-attribute exception. throwIAPIException raises it with the
     * original message.
     */
    public static class UnknownAttributeException extends IAPIException
    {
        protected UnknownAttributeException(String message)
        {
            super(message);
        }
        
        protected UnknownAttributeException()
        {
            super();
        }
    }
    
    /**
     * Mirror for the runtime unimplemented-operation exception.
     */
    public static class UnimplementedException extends IAPIException
    {
        protected UnimplementedException(String message)
        {
            super(message);
        }
        
        protected UnimplementedException()
        {
            super();
        }
    }
    
    /**
     * Mirror for the runtime internal-error exception.
     */
    public static class InternalErrorException extends IAPIException
    {
        protected InternalErrorException(String message)
        {
            super(message);
        }
        
        protected InternalErrorException()
        {
            super();
        }
    }
    
    /**
     * Mirror for the runtime missing-required-attribute exception.
     */
    public static class MissingRequiredAttributeException extends IAPIException
    {
        protected MissingRequiredAttributeException(String message)
        {
            super(message);
        }
        
        protected MissingRequiredAttributeException()
        {
            super();
        }
    }
    
    /**
     * Throw the matching IAPIException for the given throwable.
     */
    protected static void throwIAPIException (Throwable th)
        throws IAPIException
    {
        // Every branch throws, so the method never returns normally. A caller typically passes the
        // Throwable caught around a Method.invoke, and the runtime exception inside is mapped to
        // the matching nested class.
        if (th instanceof InvocationTargetException) 
        {
            th = ((InvocationTargetException)th).getTargetException();
        
            // The tests run from the specific classes to the generic runtime IAPIException, so the
            // first match wins. For example, a target that is an instance of
            // IAPIMissingRequiredAttributeException becomes MissingRequiredAttributeException with
            // the same message.
            if (_clMissingRequiredAttributeException.isInstance(th))
            {
                throw new MissingRequiredAttributeException(th.getMessage());
            }
            else if (_clUnknownAttributeException.isInstance(th))
            {
                throw new UnknownAttributeException(th.getMessage());
            }
            else if (_clUnimplementedException.isInstance(th))
            {
                throw new UnimplementedException(th.getMessage());
            }
            else if (_clInternalErrorException.isInstance(th))
            {
                throw new InternalErrorException(th.getMessage());
            }
            else if (_clIAPIException.isInstance(th))
            {
                throw new IAPIException(th.getMessage());
            }
            else
            {
                // A target matching none of the runtime classes is reported through toString,
                // which includes its class name as well as its message.
                throw new IAPIException(th.toString());
            } 
        } 
        else if (th instanceof IAPIException) 
        {
            // An IAPIException that is already local is rethrown as it is, so repeated translation
            // does not wrap it again.
            throw (IAPIException)th;
        } 
        else 
        {
            // Any other throwable, such as a lookup failure before invoke, becomes a plain
            // IAPIException carrying its toString.
            throw new IAPIException(th.toString());
        }
    }
    
    protected static void throwGarrefenException(Throwable th)
        throws GarrefenException
    {
        // GarrefenException targets pass through unchanged, and other checked exceptions are
        // wrapped in a new GarrefenException. A throwable that is neither an
        // InvocationTargetException nor a GarrefenException is wrapped the same way.
        if (th instanceof InvocationTargetException)
        {
            // Unwrapping exposes the exception raised inside the reflected method, so the
            // following checks classify the real cause.
            th = ((InvocationTargetException)th).getTargetException();
            
            if (th instanceof GarrefenException)
            {
                throw (GarrefenException)th;
            }
            else if (th instanceof Exception)
            {
                // Any Exception target that is not already a GarrefenException, runtime exceptions
                // included, is wrapped with the target as its cause.
                throw new GarrefenException(th);
            }
            else if (th instanceof Error)
            {
                // Error targets are rethrown unwrapped, so conditions like OutOfMemoryError keep
                // their own type for the caller.
                throw (Error) th;
            }
            else
            {
                throw new GarrefenException(th);
            }
        }
        else if (th instanceof GarrefenException)
        {
            throw (GarrefenException)th;
        }
        else
        {
            // Here the throwable was not raised through reflection, and it is wrapped whatever its
            // kind, Errors included.
            throw new GarrefenException(th);
        }
    }
}
