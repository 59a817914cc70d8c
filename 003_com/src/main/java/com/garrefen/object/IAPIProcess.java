/*
 * Forwards process operations to a delegate object created at run time by a static factory method
 * named getIAPIProcess. That method is looked up by reflection on the factory class held in the
 * inherited _clIAPIFactory. Each constructor finds the factory overload that matches its
 * arguments, invokes it with no receiver and keeps the result in _objIAPI. submit, getResult,
 * cancel and setProcessName then look up the same-named method on the delegate's class and call
 * it. Every Method found is cached in a static field, so each lookup happens once and is shared by
 * all instances; with no delegate the forwarding methods do nothing, and those with a result
 * return null.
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
 * The IAPIProcess class provides an IAPI implementation for processes.
 * <p>
 * This is the implementation of the "object proxy pattern."  This class essentially
 * amounts to a forwarding interface to an internal object that is obtained
 * reflectively.
 * </p>
 *
 */
public class IAPIProcess extends IAPI {

    //----------------------------------------------
    //
    // Class variables
    //
    //----------------------------------------------

    public static final String code_id = "$Id: IAPIProcess.java,v 1.7 2008/11/05 21:58:49 devuser Exp $";

    /**
     * The class name is used both to obtain TRACE and as the class argument of the entry and exit
     * trace records.
     */
    private static final String CLASS = "com.garrefen.object.IAPIProcess";

    private static final Trace TRACE = TraceManager.getTrace( CLASS );

    /** Factory method.  (Use by reflection) */
    private static final String FACTORY_METHOD = "getIAPIProcess";

    public static final String ELEMENT = getStringConstant( "ELEMENT", "IAPIProcess" );


    //////////////////////////////////////////////////////////////////////////////
    //
    // Cached methods.  These are retrieved reflectively and remembered
    //
    //////////////////////////////////////////////////////////////////////////////

    private static Method _mmsrFactoryMethod;
    /**
     * Holds the factory overload that takes a single Element; it is filled on the first
     * Element-based construction.
     */
    private static Method _elementFactoryMethod;
    /**
     * These delegate methods are each resolved from the class of whichever delegate first reaches
     * them, then reused for every later instance.
     */
    private static Method _submitMethod;
    private static Method _getResultMethod;
    private static Method _cancelMethod;
    private static Method _setProcessNameMethod;

    //----------------------------------------------
    //
    // Constructors
    //
    //----------------------------------------------

    public IAPIProcess() {
        super();
    }

    /**
     * Create Process IAPI based on the specified Resource
     */
    public IAPIProcess( Map options, Map attributes, String command, Resource source )
      throws IAPIException
    {
        final String METHOD = "IAPIProcess(Resource)";
        // The level check keeps the argument string from being built when level-1 tracing is off.
        if ( TRACE.level1( METHOD ) )
            TRACE.entry( 0L, CLASS, METHOD, 
                  "options=" + options + 
                ", attributes=" + attributes + 
                      ", command=" + command + 
                       ", source=" + source );
        try {
            if ( _clIAPIFactory != null ) {
                // Resolved once, with the exact parameter types Map, Map, String, Resource.
                // Class.getMethod throws NoSuchMethodException when no public method matches, and
                // the catch below receives it.
                if ( _mmsrFactoryMethod == null ) {
                    Class[] argTypes = {Map.class, Map.class, String.class, Resource.class};
                    _mmsrFactoryMethod = _clIAPIFactory.getMethod( FACTORY_METHOD, argTypes );
                }
                if ( _mmsrFactoryMethod != null ) {
                    Object[] argVals = {options, attributes, command, source};
                    // A null receiver is what Method.invoke takes for a static method. An
                    // exception thrown inside the factory arrives wrapped in
                    // InvocationTargetException.
                    _objIAPI = _mmsrFactoryMethod.invoke( null, argVals );
                }
            }
        }
        catch ( Throwable th ) {
            TRACE.caught1( METHOD, th );
            // Any lookup or invocation failure is traced and handed to the inherited
            // throwIAPIException, and this constructor does not assign _objIAPI.
            throwIAPIException( th );
        }
        TRACE.exit( 1L, CLASS, METHOD );
    }

    /**
     * Create Process IAPI based on the specified Element
     */
    public IAPIProcess( Element e ) throws GarrefenException {
        final String METHOD = "IAPIProcess(Element)";
        try {
            // Same steps as the Resource constructor, but it uses the single-Element overload of
            // the factory to rebuild an instance from its XML.
            if ( _clIAPIFactory != null ) {
                if ( _elementFactoryMethod == null ) {
                    Class[] argTypes = {Element.class};
                    _elementFactoryMethod = _clIAPIFactory.getMethod( FACTORY_METHOD, argTypes );
                }
                if ( _elementFactoryMethod != null ) {
                    Object[] argVals = {e};
                    _objIAPI = _elementFactoryMethod.invoke( null, argVals );
                }
            }
        }
        catch ( Throwable th ) {
        	// The Element constructor reports failures as GarrefenException, not IAPIException.
        	TRACE.throwing1( METHOD, th );
            throwGarrefenException( th );
        }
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
                // Passing (Class[]) null asks getMethod for a method with no parameters. The cast
                // selects the array form of the varargs parameter.
                if ( _submitMethod == null )
                    _submitMethod = _objIAPI.getClass().getMethod( METHOD, (Class[]) null );
                if ( _submitMethod != null )
                    result = (GarrefenResult)_submitMethod.invoke( _objIAPI, (Object[]) null );
            }
            catch ( Throwable th ) {
                // Failures are only traced, so the caller gets a null result, the same as when
                // there is no delegate.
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
        // Same steps as submit, forwarding to the delegate's no-argument cancel; a failure again
        // yields null.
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
     * SetProcessName
     */
    public void setProcessName(String name) {
    	final String METHOD = "setProcessName";
    	if (_objIAPI != null) {
    	    try {
    	        // Looked up with one String parameter. The name is passed as the single varargs
    	        // argument to invoke, and any failure is only traced, since there is no result to
    	        // return.
    	        if (_setProcessNameMethod == null)
    	            _setProcessNameMethod = _objIAPI.getClass().getMethod(METHOD, new Class[] {String.class});
    	        if (_setProcessNameMethod != null)
    	            _setProcessNameMethod.invoke(_objIAPI, name);
    	    }
            catch ( Throwable th ) {
                TRACE.caught1( METHOD, th );
            }
    	}
    }

    /**
     * Find is not supported for processes.
     */
    public List find( String attrName, String value, int maxToFind, boolean contains )
            throws IAPIException {
        // Always throws for processes; the delegate is not consulted.
        throw new UnimplementedException( "find not supported" );
    }
    
    /**
     * Find on multiple attributes is not supported for processes.
     */ 
    public List find( List attrNames, List values, List conditions, int maxToFind) 
        throws IAPIException 
    {
        throw new UnimplementedException( "find on multiple attributes not supported" );
    }

    /**
     * Overrides only to return the IAPI result unchanged.
     */
    public Set getRequiredAttributeNames() {
        return super.getRequiredAttributeNames();
    }

    public Set getOptionalAttributeNames() {
        return super.getOptionalAttributeNames();
    }

    /**
     * Self-test where building from all-null arguments must throw
     * MissingRequiredAttributeException. The rest of the test runs only inside that catch, so a
     * normal return or any other exception ends the run with an exception.
     */
    public static void main(String[] args) throws Exception {

        IAPI ip = null;

        //----------------------------------------------
        //
        // Try first with a null process object
        //
        //----------------------------------------------

        try {
            new IAPIProcess( (Map)null, (Map)null, (String)null, (Resource)null );
            throw new GarrefenException( "Expected MissingRequiredAttributeException" );
        }
        catch ( MissingRequiredAttributeException mrae ) {
            //----------------------------------------------
            //
            // Test creation from a Resource object
            //
            //----------------------------------------------

            Map options = new HashMap();
            // This second construction passes an options map naming a proxy administrator,
            // together with a named resource.
            options.put( RA_PROXY_ADMINISTRATOR, "Configurator" );
            Resource r = new Resource();
            r.setName( "testraname" );
            ip = new IAPIProcess( options, null, null, r );
            println( "ip=" + ip );

            String xml = ip.toXml();
            println( "ip xml=" + xml );

            if ( xml == null ) {
                throw new GarrefenException( "IAPIProcess#toXml returned null." );
            }

            XmlUtil xu = XmlUtil.getDefault();
            boolean bValidate = false; // We're not using a DOCTYPE anyway.

            Document d = xu.parseString( xml, bValidate );
            if ( d == null ) {
                throw new GarrefenException( "XML Parser didn't return a document." );
            }

            Element element = d.getDocumentElement();
            // Rebuilds from the parsed root element through the Element constructor. The round
            // trip passes only if both toXml strings match character for character.
            IAPI ip2 = new IAPIProcess( element );
            println( "ip2=" + ip2 );

            String xml2 = ip2.toXml();
            if ( xml.equals( xml2 ) == false ) {
                throw new GarrefenException( "XML roundtrip error" );
            }
        }
    }
}
