/*
 * Forwards user operations to a delegate object made at run time by a static factory method named
 * getIAPIUser, found by reflection on the inherited _clIAPIFactory class. Three constructors
 * choose the factory overload by argument type: a Resource source, a Map of source attributes, or
 * an Element of saved XML. Each stores the factory's result in _objIAPI, and submit, getResult,
 * cancel and the single-attribute find then call the same-named method on that delegate. Each
 * Method is looked up once and kept in a static field shared by all instances. Construction and
 * find pass failures on as exceptions, while submit, getResult and cancel trace them and return
 * null.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The IAPIUser class provides an IAPI implementation for users.
 * <p>
 * This is the implementation of the "object proxy pattern."  This class essentially
 * amounts to a forwarding interface to an internal object that is obtained
 * reflectively.
 * </p>
 *
 */
public class IAPIUser extends IAPI {

    //----------------------------------------------
    //
    // Class variables
    //
    //----------------------------------------------

    public static final String code_id = "$Id: IAPIUser.java,v 1.9 2008/11/05 21:58:49 devuser Exp $";

    private static final String CLASS = "com.garrefen.object.IAPIUser";

    private static final Trace TRACE = TraceManager.getTrace( CLASS );

    /**
     * Exposes the inherited ATT_CANCEL_OPTION constant under a second name.
     */
    public static final String FORM_CANCEL_PROCESSING = ATT_CANCEL_OPTION;

    /** Factory method.  (Use by reflection) */
    private static final String FACTORY_METHOD = "getIAPIUser";

    //////////////////////////////////////////////////////////////////////////////
    //
    // Cached methods.  These are retrieved reflectively and remembered
    //
    //////////////////////////////////////////////////////////////////////////////

    private static Method _mmsrFactoryMethod;
    /**
     * Holds the factory overload whose fourth parameter is a Map of source attributes instead of a
     * Resource.
     */
    private static Method _mmsmFactoryMethod;
    /**
     * Holds the factory overload taking one Element, used to rebuild a user proxy from XML.
     */
    private static Method _elementFactoryMethod;
    /**
     * These no-argument delegate methods are resolved from the first delegate that reaches them
     * and reused afterwards.
     */
    private static Method _submitMethod;
    private static Method _getResultMethod;
    private static Method _cancelMethod;
    /**
     * Resolved with primitive int and boolean parameter types, so the delegate's find must declare
     * exactly String, String, int, boolean.
     */
    private static Method _findMethod;

    //----------------------------------------------
    //
    // Constructors
    //
    //----------------------------------------------

    public IAPIUser() {
        super();
    }

    /**
     * Create User IAPI based on the specified Resource
     * @param options A map of options to pass to the create call.
     * @param attributes A map of attributes for the Identity (User) to create.
     * @param command The command to pass to the factory.
     * @param source The resource for input.
     */
    public IAPIUser( Map options, Map attributes, String command, Resource source )
      throws IAPIException
    {
        final String METHOD = "IAPIUser(Resource)";
        // The level check keeps the argument string from being built when level-1 tracing is off.
        if ( TRACE.level1( METHOD ) )
            TRACE.entry( 0L, CLASS, METHOD, 
                  "options=" + options + 
                ", attributes=" + attributes + 
                      ", command=" + command + 
                       ", source=" + source );
        try {
            if ( _clIAPIFactory != null ) {
                // Resolved once with the exact parameter types Map, Map, String, Resource. If no
                // public method matches, getMethod throws NoSuchMethodException, which the catch
                // below receives.
                if ( _mmsrFactoryMethod == null ) {
                    Class[] argTypes = {Map.class, Map.class, String.class, Resource.class};
                    _mmsrFactoryMethod = _clIAPIFactory.getMethod( FACTORY_METHOD, argTypes );
                }
                if ( _mmsrFactoryMethod != null ) {
                    Object[] argVals = {options, attributes, command, source};
                    // The receiver is null because the factory method is static. Exceptions thrown
                    // inside the factory arrive wrapped in InvocationTargetException.
                    _objIAPI = _mmsrFactoryMethod.invoke( null, argVals );
                }
            }
        }
        catch ( Throwable th ) {
        	TRACE.throwing1( METHOD, th );
            // Any failure is traced and handed to the inherited throwIAPIException, and this
            // constructor does not assign _objIAPI.
            throwIAPIException( th );
        }
        TRACE.exit( 1L, CLASS, METHOD );
    }

    /**
     * Create User IAPI based on the specified Map
     */
    public IAPIUser( Map options, Map attributes, String command, Map sourceAttributes )
            throws IAPIException {
        final String METHOD = "IAPIUser(Map)";
        try {
            if ( _clIAPIFactory != null ) {
                // Looks up the overload with a Map as fourth parameter. A missing overload raises
                // NoSuchMethodException, which reaches throwIAPIException like any invocation
                // failure.
                if ( _mmsmFactoryMethod == null ) {
                    Class[] argTypes = {Map.class, Map.class, String.class, Map.class};
                    _mmsmFactoryMethod = _clIAPIFactory.getMethod( FACTORY_METHOD, argTypes );
                }
                Object[] argVals = {options, attributes, command, sourceAttributes};
                _objIAPI = _mmsmFactoryMethod.invoke( null, argVals );
            }
        }
        catch ( Throwable th ) {
        	TRACE.throwing1( METHOD, th );
            throwIAPIException( th );
        }
    }

    /**
     * Create User IAPI based on the specified Element
     */
    public IAPIUser( Element e ) throws GarrefenException {
        final String METHOD = "IAPIUser(Element)";
        // Traces entry, the factory class, the cached method before and after lookup and the
        // resulting delegate, so a rebuild from XML can be followed step by step.
        TRACE.entry( 1L, CLASS, METHOD );
        try {
            TRACE.variable3( METHOD, "_clIAPIFactory=", _clIAPIFactory );
            if ( _clIAPIFactory != null ) {
                TRACE.variable3( METHOD, "initially, _elementFactoryMethod=", _elementFactoryMethod );
                if ( _elementFactoryMethod == null ) {
                    Class[] argTypes = {Element.class};
                    _elementFactoryMethod = _clIAPIFactory.getMethod( FACTORY_METHOD, argTypes );
                }
                TRACE.variable3( METHOD, "_elementFactoryMethod=", _elementFactoryMethod );
                if ( _elementFactoryMethod != null ) {
                    Object[] argVals = {e};
                    _objIAPI = _elementFactoryMethod.invoke( null, argVals );
                    TRACE.variable3( METHOD, "_objIAPI=", _objIAPI );
                }
            }
        }
        catch ( Throwable th ) {
        	TRACE.throwing1( METHOD, th );
            // Failures are reported through throwGarrefenException, matching this constructor's
            // declared GarrefenException.
            throwGarrefenException( th );
        }
        TRACE.exit( 1L, CLASS, METHOD );
    }

    //----------------------------------------------
    //
    // IAPI Implementation methods
    //
    //----------------------------------------------

    /**
     * Submit
     */
    public GarrefenResult submit() {
        final String METHOD = "submit";
        GarrefenResult result = null;
        if ( _objIAPI != null ) {
            try {
                // Passing (Class[]) null asks getMethod for a method with no parameters; the cast
                // selects the array form of the varargs parameter.
                if ( _submitMethod == null )
                    _submitMethod = _objIAPI.getClass().getMethod( METHOD, (Class[]) null );
                if ( _submitMethod != null )
                    result = (GarrefenResult)_submitMethod.invoke( _objIAPI, (Object[]) null );
            }
            catch ( Throwable th ) {
                // Failures are only traced, so the caller sees null, the same as when no delegate
                // exists.
                TRACE.caught1( METHOD, th );
            }
        }
        return result;
    }

    /**
     * GetResult
     */
    public GarrefenResult getResult() {
        // Same lazy lookup, invoke and trace-on-failure steps as submit, forwarding to the
        // delegate's no-argument getResult.
        final String METHOD = "getResult";
        GarrefenResult result = null;
        if ( _objIAPI != null ) {
            try {
                if ( _getResultMethod == null )
                    _getResultMethod = _objIAPI.getClass().getMethod( METHOD, (Class[]) null );
                if ( _getResultMethod != null )
                    result = (GarrefenResult) _getResultMethod.invoke(_objIAPI, (Object[]) null );
            }
            catch ( Throwable th ) {
                TRACE.caught1( METHOD, th );
            }
        }
        return result;
    }

    /**
     * Cancel
     */
    public GarrefenResult cancel() {
        // Same steps as submit, forwarding to the delegate's no-argument cancel; a failure yields
        // null.
        final String METHOD = "cancel";
        GarrefenResult result = null;
        if ( _objIAPI != null ) {
            try {
                if ( _cancelMethod == null )
                    _cancelMethod = _objIAPI.getClass().getMethod( METHOD, (Class[]) null );
                if ( _cancelMethod != null )
                    result = (GarrefenResult) _cancelMethod.invoke( _objIAPI, (Object[]) null );
            }
            catch ( Throwable th ) {
                TRACE.caught1( METHOD, th );
            }
        }
        return result;
    }

    /**
     * Find the list of user names that have the specified value
     * for the specified attribute.
     */
    public List find( String attrName, String value, int maxToFind, boolean contains )
            throws IAPIException {
        final String METHOD = "find";
        List list = null;
        if ( _objIAPI != null ) {
            try {
                if ( _findMethod == null ) {
                    Class[] argTypes = {String.class, String.class, Integer.TYPE, Boolean.TYPE};
                    _findMethod = _objIAPI.getClass().getMethod( METHOD, argTypes );
                }
                if ( _findMethod != null ) {
                    // maxToFind is boxed explicitly and contains is autoboxed, and invoke unboxes
                    // both for the primitive parameters. So a call with 10 and false reaches the
                    // delegate as int 10 and boolean false.
                    Object[] argVals = {attrName, value, new Integer(maxToFind), contains};
                    list = (List)_findMethod.invoke( _objIAPI, argVals );
                }
            }
            catch ( Throwable th ) {
                // Unlike in submit and cancel, failures here reach the caller through
                // throwIAPIException instead of being dropped. With no delegate the method skips
                // all this and returns null.
                throwIAPIException( th );
            }
        }
        return list;
    }
    
    /**
     * Find on multiple attributes is not supported for users.
     */ 
    public List find( List attrNames, List values, List conditions, int maxToFind) 
        throws IAPIException 
    {
        // Always throws for users; the delegate is not consulted.
        throw new UnimplementedException( "find on multiple attributes not supported" );
    }

    public Set getRequiredAttributeNames() {
        return super.getRequiredAttributeNames();
    }

    public Set getOptionalAttributeNames() {
        return super.getOptionalAttributeNames();
    }

    /**
     * Self-test in which building from all-null arguments must throw
     * MissingRequiredAttributeException. Only inside that catch does it build a user from a Map of
     * source attributes, write it to XML, parse it back and compare both XML strings.
     */
    public static void main(String[] args) throws Exception {

        IAPI iu = null;

        //----------------------------------------------
        //
        // Try first with a null source object
        //
        //----------------------------------------------

        try {
            new IAPIUser( (Map)null, (Map)null, (String)null, (Resource)null );
            throw new GarrefenException( "Expected MissingRequiredAttributeException" );
        }
        catch ( MissingRequiredAttributeException mrae ) {
            //----------------------------------------------
            //
            // Test creation from a Map object
            //
            //----------------------------------------------

            Map sourceAttrs = new HashMap();
            // The source attributes give a proxy administrator and a name, while options,
            // attributes and command stay null.
            sourceAttrs.put( RA_PROXY_ADMINISTRATOR, "Configurator" );
            sourceAttrs.put( RA_NAME, "testraname" );
            iu = new IAPIUser( (Map)null, (Map)null, (String)null, sourceAttrs );
            println( "iu=" + iu );

            String xml = iu.toXml();
            println( "iu xml=" + xml );

            if ( xml == null ) {
                throw new GarrefenException( "IAPIUser#toXml returned null." );
            }

            XmlUtil xu = XmlUtil.getDefault();
            boolean bValidate = false; // We're not using a DOCTYPE anyway.

            Document d = xu.parseString( xml, bValidate );
            if ( d == null ) {
                throw new GarrefenException( "XML Parser didn't return a document." );
            }

            Element element = d.getDocumentElement();
            // Rebuilds through the Element constructor from the parsed root element.
            IAPI iu2 = new IAPIUser( element );
            println( "iu2=" + iu2 );

            String xml2 = iu2.toXml();
            // The round trip passes only if the rebuilt proxy writes exactly the same XML string.
            if ( xml.equals( xml2 ) == false ) {
                throw new GarrefenException( "XML roundtrip error" );
            }
        }
    }
}
