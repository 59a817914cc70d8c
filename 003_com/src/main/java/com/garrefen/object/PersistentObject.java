/*
 * Defines the abstract base for repository objects. It holds identity (id, name, display name,
 * type), audit data (creator, dates, modification counters), a lock, references to member object
 * groups and a property list, and converts all of these to and from XML. The static create methods
 * either parse XML or take a Type, then reflectively call a subclass constructor that takes an
 * Element or no arguments. Reading runs through parseXml in a fixed order, and writing through
 * toXml in a mirrored order. Group references are resolved lazily through the ObjectCache given to
 * setCache, and cache mismatches only produce console warnings. Summary, query, filter and
 * BasicAttributes values all come from the single dispatch in getAttributeValues(String).
 */
package com.garrefen.object;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.SyslogManager;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;
import com.garrefen.msgcat.Message;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.Reflection;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObject;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The PersistentObject class is the base class for all objects
 * that are persisted in the repository.  It provides a common
 * XML representation, XML parsing, common attributes, and 
 * common behavior.  
 *
 */
public abstract class PersistentObject 
    implements XmlObject, Comparable, Referenceable, AttributeBag
{
    public static final String code_id =
        "$Id: PersistentObject.java,v 1.70 2008/11/05 21:58:49 jdoe Exp $";
    
    //--------------------------------------------------------------------------
    //
    // Trace
    //
    //--------------------------------------------------------------------------
    
    private static final String CLASS = "com.garrefen.object.PersistentObject";
    /**
     * Per-class trace channel used by the entry, exit and variable calls throughout the attribute,
     * matching and parsing methods.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** 
     * The version number of a newly created object.
     */
    public static final long INITIAL_OBJECT_VERSION = 0;
        
    /**
     * Schema object class of this instance. It is set by the constructors, or by
     * parsePersistentAttributes when the XML names one, and is otherwise null. The schema-driven
     * summary and queryable attribute lists only consult the schema when this is non-null.
     */
    private IDMObjectClass _primaryObjectClass;
    
    /**
     * Thin wrapper so subclasses can print through Util without importing it.
     */
    protected static void println(Object o)
    {
        Util.println(o);
    }
        
    /**
     * Used by the id-to-name resolvers to skip values that are not ids, which leaves plain names
     * untouched.
     */
    public static boolean isId(String id)
    {
        return IDFactory.isValidID(id);
    }
    
    /**
     * Builds an id string from a type and a name through IDFactory. getLastModItemId uses the same
     * call with the name LastModified.
     */
    public static String fakeId(Type type, String name) throws InvalidArgument
    {
        return IDFactory.fakeID(type, name).toString();
    }

    
    /**
     * When false, setCache, resolve and checkReference skip their cache-consistency warnings. The
     * copy constructor clears it only while installing copied references, then takes the source's
     * value.
     */
    private boolean _doCheckReferences = true;
            
    private String _subtype;    
    /**
     * Stored as a plain name; the AuthType overload of setAuthType stores t.getName().
     */
    String _authType;
    /**
     * setId turns an empty string into null, so getIdOrName and identityEquals treat an empty id
     * the same as a missing one.
     */
    String _id;
    String _name;
    String _displayName;
    /**
     * Read through getLockInfo, which discards the lock once it reports itself expired.
     */
    LockInfo _lock;
    /**
     * Not written to XML, so cloneObject copies it across explicitly after the XML round trip.
     */
    private long _xmlSize;
    
    
    String _creator;               
    Date _createDate;
    Date _lastModDate;
    String _lastModifier;
    /**
     * Zero means unset. addPersistentAttributes writes it only when non-zero, and the LAST_MOD
     * attribute is produced only when it is positive.
     */
    long _lastMod = 0;
 
    /**
     * Written to XML only when non-zero. The REPO_MOD attribute reports it as a Date built from
     * milliseconds.
     */
    long _repositoryMod = 0;
    
    /**
     * List of ObjectRef entries. Every constructor starts it as a single reference to the Top
     * group. getMemberObjectGroupRefs sorts it in place by name.
     */
    List _memberObjectGroupRefs;
    /**
     * Resolved counterpart of the reference list. Every method that changes the references sets it
     * to null, and getMemberObjectGroups rebuilds it through resolveArray.
     */
    ObjectGroup[] _memberObjectGroups = null;

    /**
     * Source of rule-driven group membership. Without it, getRuleDrivenMemberObjectGroupRefs
     * returns null.
     */
    RuleDrivenMembersCache _ruleDrivenMembersCache;
    
    /**
     * Cache used to resolve references that do not already hold their object. Neither the copy
     * constructor nor cloneObject sets it on the new object.
     */
    ObjectCache        _cache;
    boolean       _isAlias;
    boolean       _protected;
    private boolean _hidden;
    boolean _protectedFromDelete;
    /**
     * Counter value written to XML only when non-zero. The COUNTER attribute always reports it,
     * including zero.
     */
    long          _counter = 0;
    /**
     * Lazily created by setProperty. It is written as a child element by addCommonElements and
     * read back by parseCommonElement.
     */
    PropertyList       _properties;
    
    /**
     * Protected flag set through setTrace; subclasses can read it directly.
     */
    protected boolean _trace;
    
    public Properties getProperties()
    {   
        // Returns the stored PropertyList itself, so changes made by the caller alter this
        // object's properties.
        return _properties;
    }
    public void setProperties( Properties p )
    {   
        // A plain Properties is wrapped in a new PropertyList. A PropertyList or null is stored as
        // given, so passing null clears all properties.
        if ( p != null && !(p instanceof PropertyList) )
            _properties = new PropertyList(p);
        else
            _properties = (PropertyList)p;
    }
    
    public PropertyList getPropertyList()
    {   
        return _properties;
    }
    
    public void setPropertyList( PropertyList p )
    {   
        // A PropertyList passes the instanceof test in setProperties and is stored directly rather
        // than wrapped.
        setProperties( p );
    }
    
    
    public void setTrace( boolean b ) { _trace = b; }
    

    /**
     * Re-encrypts the object's encrypted data.
     * Subclasses that contain encrypted data override
     * reEncryptSubclassAttributes.
     */
    public void reEncrypt() 
    throws GarrefenException
    {
        // Allow subclasses to override
        reEncryptSubclassAttributes();
    }

    /**
     * Allow subclasses to override.
     */
    protected void reEncryptSubclassAttributes() 
    throws GarrefenException
    {
        // Do nothing
    }

    
    
    /**
     * Dispatches to the public static resolveSummaryAttributes(cache, attrs) of the type's Java
     * class. Class.getMethod also finds inherited public static methods, so a class without its
     * own version reaches the two-argument method below. A null type, or null or empty attrs,
     * returns without doing anything.
     */
    public static void resolveSummaryAttributes( Type type, ObjectCache cache, WSAttributes attrs ) 
    throws GarrefenException
    {
        if ( attrs == null || attrs.size() == 0 )
            return;
        
        if ( type == null )
            return;
        
        // A type with no Java class cannot be dispatched, so it is reported as a GarrefenException
        // instead of being skipped.
        Class javaClass = type.getJavaClass();
                
        if ( javaClass == null )
        {
            Message msg = new Message( "Unable to find object of type " + 
                                       type.getName() + "." );
            throw new GarrefenException( msg );
        }
           
        Class[] params = new Class[ 2 ];
        
        // The parameter types are the runtime classes of the arguments. The lookup therefore
        // succeeds only when those classes exactly match the declared parameter types.
        params[0] = cache.getClass();
        params[1] = attrs.getClass();
        
        try 
        { 
            Method m = javaClass.getMethod( "resolveSummaryAttributes", 
                                            params );
        
            Object[] paramValues = new Object[ 2 ];
            paramValues[0] = cache;
            paramValues[1] = attrs;
        
            // The receiver is null because the target method is static.
            m.invoke( null, paramValues );
        }
        catch ( NoSuchMethodException e ) 
        {
            throw new GarrefenException( e );
        }
        catch( IllegalAccessException e )
        {
            throw new GarrefenException( e );
        }
        catch( InvocationTargetException e )
        {
            // Unwraps the reflection wrapper, so the caller's GarrefenException carries the target
            // method's own failure.
            throw new GarrefenException( e.getTargetException() );
        }
    }

    /**
     * Static default reporting no encrypted data, which matches getEncryptedValues returning an
     * empty list.
     */
    public static boolean hasEncryptedData()
    {
        return false;
    }
    
    /**
     * Build a PersistentObject.
     * Initialize the creation date.
     */
    public PersistentObject()
    {
        // create(Type) relies on public no-argument constructors such as this one chaining here.
        this((IDMObjectClass) null);
    }
    
    /**
     * Every new object starts with a creation date of now and with membership in the Top group
     * only. Parsing and copying later overwrite both.
     */
    public PersistentObject(IDMObjectClass objectClass)
    {
        _primaryObjectClass = objectClass;
        setCreateDate( new Date() );
        setDefaultMemberObjectGroupRefs();
    }
    
    protected PersistentObject(IDMObjectClass objectClass, String name)
    {
        // Assigns the field directly, so unlike setName an empty name is kept rather than turned
        // into null.
        this(objectClass);
        _name = name;
    }
    
    protected PersistentObject(String name)
    {
        this((IDMObjectClass) null, name);
    }
    
    /**
     * Copy the PersistentObject.
     * 
     * Never clone the _cache!
     * 
     * Member object group references and properties are copied.
     * 
     * Share constant Objects:
     * 
     *    _lock
     *    _createDate
     *    _lastModDate
     *  
     */
    protected PersistentObject( PersistentObject src )
    throws GarrefenException
    {
        // The chained constructor installs a default Top reference and a fresh creation date; both
        // are replaced further down.
        this(src.getPrimaryObjectClass());
        setSubtype( src.getSubtype() );
        // Cleared so that a source with no group references produces a copy with none, rather than
        // keeping the default Top reference.
        _memberObjectGroupRefs = null;
    
        List mogs = src.getMemberObjectGroupRefs();

        if ( mogs != null )
        {
            // The copy gets a new list whose entries are new ObjectRef instances built from the
            // source's entries.
            ArrayList newMOGs = new ArrayList( mogs );
            
            for ( int i = 0; i < newMOGs.size(); i++ ) {
                ObjectRef or = (ObjectRef) newMOGs.get(i);
                newMOGs.set(i, new ObjectRef( or ));
            }
            
            // Checks are off while the copied references are installed, so references that point
            // into the source's cache raise no warnings. The source's setting is then applied to
            // the copy.
            _doCheckReferences = false;
            setMemberObjectGroupRefs( newMOGs );
            _doCheckReferences = src._doCheckReferences;
        }

        Properties p = src.getProperties();
        if ( p != null )
        {
            // The entries are copied into a new Properties, which setProperties wraps in a
            // PropertyList. Keys and values are shared with the source.
            Properties newP = new Properties();
            newP.putAll( p );
            setProperties( newP);
        }
        
        setProtected( src.isProtected() );
        setAuthType( src.getAuthType() );
        setName( src.getName() );
        setDisplayName( src.getDisplayName() );
        setId( src.getId() );
        setLockInfo( src.getLockInfo() );
        setCreator( src.getCreator() );
        setCreateDate( src.getCreateDate() );
        setLastModifier( src.getLastModifier() );
        setLastModDate( src.getLastModDate() );
        setLastMod( src.getLastMod() );
        // Fields not assigned here keep their defaults in the copy: hidden, protected from delete,
        // alias, repository modification time, XML size, cache and rule-driven cache.
        setCounterValue( src.getCounterValue() );
    }

    protected void setCreator( String creator )
    {
       _creator = creator;
    }
    
    public String getCreator()
    {
       return _creator;
    }
  
    protected void setCreateDate( Date createDate )
    {
       _createDate = createDate;
    }
    
    public Date getCreateDate()
    {
       return _createDate;
    }
    
    protected void setLastModDate( Date lastModDate )
    {
       _lastModDate = lastModDate;
    }
    
    public Date getLastModDate()
    {
       return _lastModDate;
    }
    
    protected void setLastModifier( String lastModifier )
    {
       _lastModifier = lastModifier;
    }
    
    public String getLastModifier()
    {
       return _lastModifier;
    }
    
    /**
     * Cache problems are only reported, with a stack trace to show the caller. The operation that
     * detected them continues.
     */
    private void cacheWarning( String msg )
    {
        Util.println( "WARNING: " + msg );
        Util.printStackTrace();
    }
    
    public static PersistentObject create( String xml )
    throws GarrefenException
    {
        // Parses without DTD validation.
        return create( xml, false );
    }

    public static PersistentObject create( String xml, boolean validate )
    throws GarrefenException
    {
        PersistentObject o = null;
        // A null string yields null rather than an exception.
        if ( xml != null )
        {
            Element element = null;

            XmlUtil xu = XmlUtil.getDefault();
            
            Document d = xu.parseString( xml, validate );
            
            // Guards against a parser that returns no document instead of throwing.
            if ( d == null ) {
                String msg = "PersistentObject.create:  XML Parser didn't return a document.";
                throw new GarrefenException( msg );
            }
        
            element = d.getDocumentElement();
            
            // Only the root element is passed on; create(Element) decides the class from its tag.
            o = create( element );
        }
        return o;
    }
    
    
    public static PersistentObject create( Element element )
    throws GarrefenException
    {
        PersistentObject po = null;
        if ( element != null )
        {
            // The root tag names the object type, for example a tag equal to a Type's name maps to
            // that Type.
            String typeName = element.getTagName();
            
            if ( typeName.equals( "AuditQuery" ) )
            {                
                typeName = "AuditQuery";
            }
            
            // The tag UserRule is read as the RULE type, so such elements are built by that type's
            // Java class.
            if ( typeName.equals( "UserRule" ) )
            {                
                typeName = Type.RULE.getName();
            }

            // An unknown tag leaves type null, and the method then ends in the "doesn't know how
            // to deserialize" exception.
            Type type = Type.findType( typeName );     
            
            if ( type != null )
            {
                Class javaClass = type.getJavaClass();
                
                //
                // Last-modified marker objects are deserialized as Fake.
                //
                String objectName = Attribute.getAttribute( element, Attribute.NAME );
                // Checked before the class fallback, so last-modified markers never consult the
                // instanceOf or class attributes.
                if ( ( objectName != null ) && objectName.equals( "LastModified" ) )
                {
                    javaClass = Fake.class;
                }
                
                // The type is known but has no fixed Java class, so the class must be named on the
                // element itself.
                if ( javaClass == null )
                {
                    //
                    // Take the implementation class from the "instanceOf"
                    // attribute, falling back to the "class" attribute.
                    //
                    String className = XmlUtil.getAttribute( element, "instanceOf" );                     
                    // instanceOf wins when both attributes are present.
                    if ( className == null )
                        className = Attribute.getAttribute( element, Attribute.CLASS );
                    
                    if ( className == null )
                    {
                        StringBuffer sb = new StringBuffer();
                        sb.append( "Unable to deserialize object.  " );
                        sb.append( "No known implementation class " );
                        sb.append( "for element " );
                        sb.append( typeName );
                        Message msg = new Message( sb.toString() );
                        throw new GarrefenException(msg);
                    }
                    // If the class cannot be loaded and this returns null, no instance is built
                    // and the final null check reports the failure.
                    javaClass = Reflection.getClass( className );

                    // This guard makes the cast to PersistentObject below succeed for classes
                    // named in the XML.
                    if ( ( javaClass != null ) &&
                         ! PersistentObject.class.isAssignableFrom( javaClass ) )
                    {
                        StringBuffer sb = new StringBuffer();
                        sb.append( "Unable to deserialize object.  " );
                        sb.append( "Implementation class " );
                        sb.append( className );
                        sb.append( " for element " );
                        sb.append( typeName );
                        sb.append( " is not a PersistentObject." );
                        Message msg = new Message( sb.toString() );
                        throw new GarrefenException(msg);
                    }
                }
                
                if ( javaClass != null )
                {
                    try
                    {
                        Class[] conArgClass = { Element.class };                
                        Element[] conArgValue = { element };
                        // getConstructor finds only public constructors. A class without a public
                        // constructor taking an Element ends in a wrapped NoSuchMethodException.
                        Constructor constructor = javaClass.getConstructor( conArgClass );               
                        Object o = constructor.newInstance( conArgValue );       
                        po = (PersistentObject)o;
                    }
                    catch( NoSuchMethodException e )
                    {
                        throw new GarrefenException( e );
                    }
                    catch( IllegalAccessException e )
                    {
                        throw new GarrefenException( e );
                    }
                    catch( InstantiationException e )
                    {
                        throw new GarrefenException( e );
                    }
                    catch( InvocationTargetException e )
                    {
                        // A GarrefenException thrown by the constructor is rethrown unchanged, so
                        // its own message reaches the caller.
                        Throwable t = e.getTargetException();
                        if ( t instanceof GarrefenException ) {
                            throw( GarrefenException ) t;
                        }

                        throw new GarrefenException( t );
                    }
                }
            }
            
            
            // Reached when the tag maps to no Type or when no implementation class could be
            // loaded.
            if ( po == null )
            {
                String msg = "PersistentObject doesn't know how to deserialize element " + typeName + ".";
                throw new GarrefenException( msg );
            }
        }
        return po;
    }
    
    public static PersistentObject create( Type type )
    throws GarrefenException
    {
        // A null type gives null instead of an exception.
        PersistentObject po = null;
        
        if ( type != null )
        {
            Class javaClass = type.getJavaClass();
            
            
            if ( javaClass == null )
            {
                Message msg = new Message( "Unable to create object of type " + type.getName() + "." );                    
                    
                throw new GarrefenException(msg);
            }
            
            try
            {
                // A null parameter array means no parameters, so this selects and calls the public
                // no-argument constructor.
                Constructor constructor = javaClass.getConstructor( null );               
                Object o = constructor.newInstance( null );       
                po = (PersistentObject)o;
            }
            catch( NoSuchMethodException e )
            {
                throw new GarrefenException( e );
            }
            catch( IllegalAccessException e )
            {
                throw new GarrefenException( e );
            }
            catch( InstantiationException e )
            {
                throw new GarrefenException( e );
            }
            catch( InvocationTargetException e )
            {
                throw new GarrefenException( e.getTargetException() );
            }
        }
        
        return po;  
    }
        
    public void visit( Visitor v ) 
    throws GarrefenException
    {
        // Double dispatch: the visitor receives this object, and subclasses can override to call a
        // more specific visitor method.
        v.visitPersistentObject( this );
    }
    
    public IDMObjectClass getPrimaryObjectClass() {
        return _primaryObjectClass;
    }
    
    /**
     * The type drives the XML element name, equality, toString and the lookup of the Java class in
     * create.
     */
    public abstract Type getType();
  
    
    public void setSubtype( String subtype )
    {
      _subtype = subtype;
    }
 
    /**
     * Final, so every subclass reports the subtype stored by setSubtype and
     * parsePersistentAttributes.
     */
    public final String getSubtype()
    {
      return _subtype;
    }

    public String getAuthType() { return _authType; }
    public void setAuthType( String s ) { _authType = s; }
    
    /**
     * Set the authentication type to the given AuthType.
     * 
     * @param t
     *      The AuthType to set.  If null, the auth type is set
     *      to null.
     */
    public void setAuthType( AuthType t ) 
    { 
        if ( t == null )
            _authType = null;
        else
            _authType = t.getName();
    }
    
    public String getElementName()
    {
        // The type's name serves as the XML tag for toXml and addXmlHeader, and as the element
        // that parseXml(String) searches for.
        return getType().getName();
    }
    
    public String getId() { return _id; }
    void setId( String s ) 
    { 
    	// An empty id is stored as null, so that callers falling back from id to name see no id.
    	if(s != null && s.length() == 0)
    		s = null;  	

    	_id = s; 
    }    
    /**
     * cloneAs uses this so that a clone gets a new identity when it is stored.
     */
    public void clearId() { _id = null; }
    
    public String getName() { return _name; }
    public void setName( String s ) 
    { 
    	// An empty name is stored as null, for the same reason as in setId.
    	if(s != null && s.length() == 0)
    		s = null;   	

    	_name = s; 
    }
    
    /** Returns the display name for this object, if any. */
    public String getDisplayName() { return _displayName; }
    
    /**
     * Returns the display name for this object if applicable
     * or the Name attribute otherwise.
     */
    public String getDisplayableName() { 
    	// Falls back to the name, which may itself be null.
    	if ( _displayName != null ) 
    		return _displayName; 
    	else 
    		return _name; 
    }

    /** Sets the display name.  Any embedded messages should already be packed. */
    public void setDisplayName( String s ) { 
    	if(s != null && s.length() == 0)
    		s = null;
    	
    	_displayName = s; 
    }
    
    /** Sets the packed form of this message as the display name. */
    public void setDisplayName(Message m) {
        // The message is packed into a single string before it is stored, in the same form as
        // other packed summary values.
        String displayName = ObjectSummary.packMessage(m);
        setDisplayName(displayName);
    }

    public String getIdOrName() 
    { 
        // The id is preferred. For example, id null and name "x" returns "x", while id "i" and
        // name "x" returns "i".
        return ( _id != null ) ? _id : _name; 
    }
    public String getNameOrId() 
    { 
        return ( _name != null ) ? _name : _id; 
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Produces "TYPE:name", and the name part prints as null when no name is set.
        sb.append( getType().getName() );
        sb.append( ":" );
        sb.append( getName() );
        return sb.toString();
    }
    
    public LockInfo getLockInfo()
    { 
        // Reading has a side effect: an expired lock is cleared from the field, so it is also left
        // out of later XML and attributes.
        if ( ( _lock != null ) && _lock.isExpired() )
        {
            _lock = null;
        }
        return _lock; 
    }
    
    void setLockInfo( String lockInfoString )
    throws InvalidArgument
    {
        // A null string clears the lock. If the LockInfo constructor throws, _lock keeps its
        // previous value.
        if ( lockInfoString == null )
        {
            _lock = null;
        }
        else
        {
            _lock = new LockInfo( lockInfoString );
        }
    }
    
    public long getXMLSize() { return _xmlSize; }
    /**
     * Package-private; used by cloneObject to carry the size across the XML round trip.
     */
    void setXMLSize( long size ) { _xmlSize = size; }
    
    void setLockInfo( LockInfo lockInfo )
    {
        _lock = lockInfo; 
    }
    
    public long getCounterValue() { return _counter; }
    
    void setCounterValue( String pszLong )
    {
    	// Null or empty input leaves the counter unchanged. Non-numeric text makes Long.parseLong
    	// throw NumberFormatException.
    	if(pszLong != null && pszLong.length() > 0 ) {
    		setCounterValue(Long.parseLong(pszLong));
    	}
    }
    
    void setCounterValue( long newValue ) 
    { 
        _counter = newValue; 
    }
    
    
    public long getLastMod() { return _lastMod; }
    public long getRepositoryMod() { return _repositoryMod; }
    
    protected void setLastMod( String lmtString )
    {
    	// Util.length tests for null or empty text in one call; otherwise the behaviour matches
    	// setCounterValue(String).
    	if ( Util.length( lmtString ) > 0 ) {
    		setLastMod(Long.parseLong(lmtString));
    	}
    }
        
    protected void setLastMod( long lastMod )
    { 
        _lastMod = lastMod; 
    }

    protected void setRepositoryMod( long time ) { _repositoryMod = time; };
    void setRepositoryMod( String pszLong ) 
    {
    	// Same rule as the other string setters: a missing value keeps the current time and bad
    	// digits throw NumberFormatException.
    	if(pszLong != null && pszLong.length() > 0 ) {
    		setRepositoryMod(Long.parseLong(pszLong));
    	}
    }        
    
    public void setCache( ObjectCache c ) 
    {
        // Warns only when one non-null cache is replaced by a different non-null cache. Setting
        // null, or the same cache again, is silent.
        if ( _doCheckReferences ) {
       	    if ( _cache != null && c != null && _cache != c ) 
        	{
                cacheWarning( "Modifying the cache pointer of an object that already had a cache." );
            }
        }
        
        // The new cache is installed even after a warning.
        _cache = c;
    }
    
    public ObjectCache getCache() { return _cache; }
     
    public boolean isAlias() { return _isAlias; }
    public boolean isProtected() { return _protected; }
    protected void setProtected( boolean b )
    {
       _protected = b;
    }        
    public boolean isProtectedFromDelete() { return _protectedFromDelete; }
    protected void setProtectedFromDelete( boolean b )
    {
       _protectedFromDelete = b;
    }        
    
    public void setHidden( boolean b ) { _hidden = b; }
    public boolean isHidden() { return _hidden; }
  
    public void setIsAlias( boolean isAlias )
    {
        _isAlias = isAlias;
    }
    
    public void setProperty( String name, Object value )
    {
        // The property list is created on the first write, so getProperties stays null until a
        // property is set.
        if ( _properties == null )
            _properties = new PropertyList();
        _properties.put( name, value );
    }
    
    public void removeProperty( String name )
    {
        // Removing from an object with no properties does nothing.
        if ( _properties != null )
            _properties.remove( name );
    }
     
    
    public Object getProperty( String name )
    {
        return ( _properties != null ) ? _properties.get( name ) : null;
    }
    
    public String getPropertyAsString( String name )
    {
        // Converts the value through Util.toString, so non-string values come back in their string
        // form.
        return Util.toString( getProperty( name ) );
    }
    
    public static class Comparator 
    implements java.util.Comparator,
               Serializable
    {
        /**
         * Orders first by type name and then by object name. For example, a ROLE named b sorts
         * after a ROLE named a, whatever its id.
         */
        public int compare( Object o1, Object o2 )
        {
            PersistentObject po1 = (PersistentObject)o1;
            PersistentObject po2 = (PersistentObject)o2;

            // Type names are compared first, so objects group by type before names are compared.
            int comparisonResult = po1.getType().getName().compareTo( po2.getType().getName() );
            
            if  ( comparisonResult == 0 )
            {
                // Only reached for objects of the same type name.
                comparisonResult = po1.getName().compareTo( po2.getName() );
            }
            
            return comparisonResult;
        }
        
        public boolean equals( Object obj )
        {
            // The comparator has no state, so any two instances order the same way and are
            // reported as equal.
            return obj instanceof Comparator;
        }
    }
    
    
    /**
     * See whether the object passed in references the same object.
     * 
     * @param obj
     *      The object to compare.  May be a PersistentObject or an
     *      ObjectRef.
     *      
     * @return True if the objects are the same; otherwise, false.
     * 
     * @see PersistentObject#identityEquals
     */
    public boolean equals( Object obj )
    {   
        boolean equal = false;
        // Identity short-circuit. Otherwise equality means referring to the same stored object
        // (type plus id or name), not having equal content.
        if ( this == obj )
        {    
            equal = true;
        }
        else if ( obj instanceof PersistentObject ) 
        {
            // An ObjectRef argument is also accepted, so an object can equal a reference that
            // points to it.
            equal = identityEquals( (PersistentObject) obj );
        }
        else if ( obj instanceof ObjectRef ) 
        {
            equal = identityEquals( (ObjectRef) obj );
        }
        
        return equal;
    }

    /**
     * Tests whether two PersistentObjects reference the same object.
     * 
     * The types must be equal; the IDs are then compared case-insensitively
     * when both are present, otherwise the names are compared.  The
     * contents of the objects are not compared.
     *  
     * @param pobj
     *      The object to compare.
     * 
     * @return True if the objects are the same; otherwise, false.
     */
    public boolean identityEquals( PersistentObject pobj )
    {    
        // Converts the object to an ObjectRef, so both public forms share one comparison.
        return identityEquals( ObjectRef.create( pobj ) );
    }
    
    private boolean identityEquals( ObjectRef oref )
    {   
        boolean equal = false;
        // Both types must be non-null and equal before ids or names are looked at.
        if ( ( oref != null ) &&
             ( getType() != null ) && 
             ( oref.getType() != null ) && 
             getType().equals( oref.getType() ) )
        {
            String id      = this.getId();
            String orefId  = oref.getId();
                    
            // If both PO and ObjectRef have an ID, we'll match on both ID and Type.
            if ( ( id != null ) && ( orefId != null ) )
            {   
                // Ids compare case-insensitively. For example, ids "ID1" and "id1" of the same
                // type match, while two different ids fail even when the names agree.
                if ( id.equalsIgnoreCase( orefId ) )
                {    
                    equal = true;
                }
            }
            else
            {
                // Otherwise, both objects must have the same name and type.
                String name     = this.getName();
                String orefName = oref.getName();
                // Names are used only when at least one id is missing, and they compare
                // case-sensitively; two null names never match.
                if ( ( name != null ) && ( orefName != null ) && name.equals( orefName ) )
                {
                    equal = true;
                }
            }
        }
        return equal;
    }
        
    /**
     * Set default list member groups Top only
     */
    private void setDefaultMemberObjectGroupRefs()
    {   
        // Replaces any existing list with one reference to the Top group and discards the resolved
        // array.
        ArrayList al = new ArrayList();
        ObjectRef topref = null;

        // When ObjectGroup.Top is null, a reference is built from a literal id and the name Top
        // instead.
        if ( ObjectGroup.Top != null )
        	topref = ObjectRef.create(Type.OBJECT_GROUP, ObjectGroup.Top.getId(), ObjectGroup.Top.getName());
        else
        	topref = ObjectRef.create(Type.OBJECT_GROUP, "#ID#Top", "Top");            
                            
        al.add( topref );
        _memberObjectGroupRefs = al;
        _memberObjectGroups = null;
    }
    
    
    public List getMemberObjectGroupRefs()
    {
        // Keep the list sorted by name so that comparisons see
        // the groups in a stable order.
        
        if ( Util.size( _memberObjectGroupRefs ) > 1 )
            Collections.sort( _memberObjectGroupRefs, new ObjectRef.NameComparator() );
        
        // The returned list is the stored one. It has just been sorted in place by
        // ObjectRef.NameComparator when it holds more than one entry, so the stored order changes
        // on every call.
        return _memberObjectGroupRefs; 
    }
    
    
    public List getMemberObjectGroupRefsUpTo( ObjectGroup og ) 
    throws GarrefenException
    {   
        List mogreflist = null;
        // The groups come back in the name-sorted order of the reference list.
        ObjectGroup[] mogs = getMemberObjectGroups();
        ObjectGroup   mog  = null;
        
        for ( int i = 0; mogs != null && i < mogs.length; i++ )
        {
            // Picks the first direct group that has a cache and reaches og directly, indirectly or
            // by being og. Groups without a cache are skipped.
            if ( mogs[i].getCache() != null && mogs[i].objectGroupMemberRef( og ) != null )
            {
                mog = mogs[i];
                break;
            }    
        }
        
        if ( mog != null )
        {
            mogreflist = new ArrayList();
            mogreflist.add( new ObjectRef( Type.OBJECT_GROUP, mog.getId(), mog.getName() ) );
            // When the first group is og itself, the list is just that one reference. Otherwise
            // the chain is extended by following parent groups.
            if ( ! mog.equals( og ) )
            {
                mogs = mog.getMemberObjectGroups();
                // resolveArray returns null instead of an empty array, so the null check alone
                // guards the access to index 0. Only the first parent, in name order, is followed.
                if ( mogs != null && mogs[0] != null )
                    addMemberObjectGroupRefToList( mogs[0], og, mogreflist );
            }
        }
        
        return mogreflist;
    }
    
    private void addMemberObjectGroupRefToList( ObjectGroup mog, 
                                                ObjectGroup cog, 
                                                List mogreflist )
    throws GarrefenException
    {
        
        // Ids are compared with equals, so this match is case-sensitive unlike identityEquals. For
        // example, a chain A then B with B inside og yields [A, B, og].
        if ( ! mog.getId().equals( cog.getId() ) )
        {
            mogreflist.add( new ObjectRef(Type.OBJECT_GROUP, mog.getId(), mog.getName()) );
            
            ObjectGroup[] mogs = mog.getMemberObjectGroups();

            // The recursion stops without adding og when a group has no parent groups.
            if ( mogs != null && mogs[0] != null )
                addMemberObjectGroupRefToList( mogs[0], cog, mogreflist );
        }
        else
        {
            mogreflist.add( new ObjectRef(Type.OBJECT_GROUP, cog.getId(), cog.getName()) );
        }
    }
     
    public void setMemberObjectGroupRefs( List refs ) 
    throws GarrefenException
    {
        // The caller's list is stored as is, so later changes to it also change this object's
        // membership.
        _memberObjectGroupRefs = refs;
        _memberObjectGroups = null;
        checkReferences( _memberObjectGroupRefs );
    }
    
    
    public ObjectGroup[] getMemberObjectGroups() 
    throws GarrefenException
    {   
        // resolveArray fills the previous array in place when its length still fits, and drops
        // unresolvable references from the stored list.
        _memberObjectGroups = (ObjectGroup[]) 
                              resolveArray( getMemberObjectGroupRefs(), 
                                            _memberObjectGroups, 
                                            ObjectGroup.class );
    
        return _memberObjectGroups;
    }
    
    
    public void setMemberObjectGroups( ObjectGroup[] ogarray )
    throws GarrefenException
    {   
        // Both fields are cleared first, so a null array leaves the object with no group
        // references at all.
        _memberObjectGroupRefs = null;
        _memberObjectGroups = null;
    
        // The given array becomes the resolved cache directly, and a matching reference list is
        // built from it.
        if ( ogarray != null )
        {
            ArrayList oglist = new ArrayList();
            for ( int i = 0; i < ogarray.length; i++ )
                oglist.add( new ObjectRef( ogarray[i] ) );
            
            _memberObjectGroupRefs = oglist;
            _memberObjectGroups = ogarray;
        }
            
        checkReferences( _memberObjectGroupRefs );
    }
    
    
    public void addMemberObjectGroup( ObjectRef og ) 
    throws GarrefenException
    {
        // A null argument changes nothing except that the existing references are checked again.
        if ( og != null )
        {   
            List list = _memberObjectGroupRefs;
            if ( list == null )
            {
                list = new ArrayList();
            }
            
            // Duplicates are decided by ObjectRef.equals; a reference already in the list is not
            // added twice.
            if ( ! list.contains( og ) )
            {
                list.add( og );
            }
            
            _memberObjectGroupRefs = list;
            _memberObjectGroups = null;
        }    
        
        checkReferences( _memberObjectGroupRefs );
    }  
    
    public void setMemberObjectGroupRef( ObjectRef og ) 
    throws GarrefenException
    {
        if ( og != null )
        {   
            // Replaces any existing membership with this single reference.
            List list = new ArrayList();
            list.add( og );
            
            _memberObjectGroupRefs = list;
            _memberObjectGroups = null;
        }    
        
        // This runs even when og is null, which simply rechecks the unchanged list.
        checkReferences( _memberObjectGroupRefs );
    }
    
    public void addMemberObjectGroup( ObjectGroup og ) 
    throws GarrefenException
    {
        if ( og != null )
            addMemberObjectGroup( new ObjectRef( og ) );
    }
    
    
    public void removeMemberObjectGroup( ObjectGroup og )
    {   
        List list = _memberObjectGroupRefs;
        
        // Only the first reference that points to og is removed.
        for ( int i = 0; list != null && i < list.size(); i++ )
        {   
            ObjectRef ref = (ObjectRef)list.get( i );
            if ( ref.isReferencing( og ) )
            {
                // The loop stops right after the removal, so the shifted indexes never matter.
                list.remove( i );
                break;
            }
        }
        
        // The resolved array is cleared even when nothing was removed. No reference check runs
        // here.
        _memberObjectGroups = null;
    }
    
    public boolean directObjectGroupMember( ObjectGroup og ) 
    throws GarrefenException
    {   
        boolean directMember = false;
        
        // Only the object's own references count; groups that contain those groups are not
        // searched.
        List mogrefs = getMemberObjectGroupRefs();
        
        for ( int i = 0; mogrefs != null && i < mogrefs.size(); i++ )
        {
            ObjectRef mogref = (ObjectRef)mogrefs.get( i );
            if ( mogref.isReferencing( og ) )
            {
                directMember = true;
                break;
            }
        }
        
        return directMember;
    }

    public boolean objectGroupMember( ObjectGroup og ) 
    throws GarrefenException
    {
        return objectGroupMemberRef( og ) != null;
    }
    
    /**
     * Returns the reference in this object's own list through which og is reached, or null. Direct
     * references are checked in a first pass, so a direct match wins over any indirect path.
     */
    public ObjectRef objectGroupMemberRef( ObjectGroup og ) 
    throws GarrefenException
    {   
        // An object group counts as a member of itself.
        if ( getType().equals( Type.OBJECT_GROUP) && og.getName().equals( getName() ))
        {
        	return new ObjectRef( this );
        }
        
        // Reads the field directly, so the list is not re-sorted here.
        List list = _memberObjectGroupRefs;
        
        if ( list != null )
        {    
            int size = list.size();
            ObjectRef ref;
            
            // Check for direct membership
            for ( int i = 0; i < size; i++ )
            {    
                ref = (ObjectRef)list.get( i );
                if ( ref.isReferencing( og ) )
                {    
                    return ref;
                }
            }
                        
            // Check for indirect membership
            for ( int i = 0; i < size; i++ )
            {    
                ref = (ObjectRef)list.get( i );
                
                // Resolving can throw when this object has no cache and the reference does not
                // already hold its object.
                ObjectGroup memberog = (ObjectGroup)resolve( ref );
                if ( memberog != null )
                {    
                    ObjectRef member = memberog.objectGroupMemberRef( og );
                    if ( member != null )
                    {    
                        return ref;
                    }
                }
            }
        }
        
        return null;
    }
    
    public void setRuleDrivenMembersCache( RuleDrivenMembersCache cache )
    {
        _ruleDrivenMembersCache = cache;
    }
    
    
    public List getRuleDrivenMemberObjectGroupRefs() 
    throws GarrefenException
    {
        List ruleDrivenMemberObjectGroupRefs = null;
        // The third argument is passed as false, and this object's own cache is handed to the rule
        // cache.
        if(_ruleDrivenMembersCache != null)
            ruleDrivenMemberObjectGroupRefs = _ruleDrivenMembersCache.getMemberObjectGroupRefs(this, getCache(), false);
        
        return ruleDrivenMemberObjectGroupRefs;
    }
    

    
    public ObjectGroup[] getRuleDrivenMemberObjectGroups() 
    throws GarrefenException
    {
        ObjectGroup[] ruleDrivenMemberObjectGroups = null;
        
        // A null array is passed, so resolveArray always builds a new array instead of reusing
        // one, unlike getMemberObjectGroups.
        ruleDrivenMemberObjectGroups = (ObjectGroup[]) 
                              resolveArray( getRuleDrivenMemberObjectGroupRefs(), 
                                            ruleDrivenMemberObjectGroups, 
                                            ObjectGroup.class );
    
        return ruleDrivenMemberObjectGroups;
    }
    

    public ObjectRef ruleDrivenObjectGroupMemberRef( ObjectGroup og, List memberObjectGroupRefs) 
                                                                                                        throws GarrefenException
    {
        // An object group counts as a member of itself.
        if ( getType().equals( Type.OBJECT_GROUP) && og.getName().equals( getName() ))
        {
                return new ObjectRef( this );
        }
        
        // Same two-pass search as objectGroupMemberRef, but over a list supplied by the caller
        // instead of the stored references.
        List list = memberObjectGroupRefs;
        
        if ( list != null )
        {    
                int size = list.size();
                ObjectRef ref;
                
                // Check for direct membership
                for ( int i = 0; i < size; i++ )
                {    
                        ref = (ObjectRef)list.get( i );
                        if ( ref.isReferencing( og ) )
                        {    
                                return ref;
                        }
                }
                            
                // Check for indirect membership
                for ( int i = 0; i < size; i++ )
                {    
                        ref = (ObjectRef)list.get( i );
                        
                        ObjectGroup memberog = (ObjectGroup)resolve( ref );
                        if ( memberog != null )
                        {    
                                ObjectRef member = memberog.objectGroupMemberRef( og );
                                if ( member != null )
                                {    
                                        return ref;
                                }
                        }
                }
        }
        
        return null;
    }
    
    public List getRuleDrivenMemberObjectGroupRefsUpTo( ObjectGroup og, ObjectGroup[] mogs ) 
    throws GarrefenException
    {   
        List mogreflist = null;

        ObjectGroup   mog  = null;
        
        for ( int i = 0; mogs != null && i < mogs.length; i++ )
        {
                // Unlike getMemberObjectGroupRefsUpTo, candidates without a cache are not skipped
                // here.
                if ( mogs[i].objectGroupMemberRef( og ) != null )
                {
                        mog = mogs[i];
                        break;
                }    
        }
        
        if ( mog != null )
        {
                mogreflist = new ArrayList();
                mogreflist.add( new ObjectRef( Type.OBJECT_GROUP, mog.getId(), mog.getName() ) );
                if ( ! mog.equals( og ) )
                {
                        mogs = mog.getMemberObjectGroups();
                        if ( mogs != null && mogs[0] != null )
                                addMemberObjectGroupRefToList( mogs[0], og, mogreflist );
                }
        }
        
        return mogreflist;
    }
    
    /**
     * Base implementation has no named attributes and returns null. Subclasses can override it to
     * expose theirs.
     */
    public String getAttribute( String name )
    throws GarrefenException
    {
        // For now, if the attribute is not found in a specific type of persistent object,
        // return null and don't throw an exception if control reaches this code.
        return null;
    }
    
    //--------------------------------------------------------------------------
    //
    // Summary Attributes<br>
    // Packed summary attributes (string)<br>
    // List attributes for getting summary attributes<br>
    // Method for resolving Object IDs to Names in 'WSAttributes'
    //
    //--------------------------------------------------------------------------
    
    /**
     * Get the packed form of the summary attributes, or null 
     * if there are none.
     */
    public String getSummaryString() {
    	String summary = null;
    			
        WSAttributes atts = getSummaryAttributes();
        
        // When no summary attribute has a value, the result stays null rather than becoming an
        // empty string.
        if ( atts != null )
        {
            StringBuffer b = new StringBuffer();
            ObjectSummary.pack(b, atts);
            summary = b.toString();
        }    
        
        return summary;
    }
    
    
    public WSAttributes getSummaryAttributes()
    {
        final String METHOD = "getSummaryAttributes";
        TRACE.entry1(METHOD);

        // Each value comes from getAttributeValues(String), so subclasses that override that
        // method also change the summary.
        WSAttributes result = getAttributeValues( listSummaryAttributes() );
        TRACE.variable3(METHOD, "raw result", result);

        // Member object groups are capped through WSAttribute.truncate(6), which keeps summaries
        // of objects in many groups bounded.
        int maxValues = 6;
        TRACE.variable3(METHOD, "maxValues", maxValues);

        // The other summary attributes are not limited.
        WSAttribute wsaMOG = (result != null) ? result.get(Attribute.MEMBER_OBJECT_GROUPS) : null;
        if (wsaMOG != null) {
            int numRemoved = wsaMOG.truncate(maxValues);
            if (TRACE.level3(METHOD)) {
                TRACE.info(METHOD, "Truncation removed {0} values from {1}",
                           new Integer(numRemoved),
                           wsaMOG);
            }
        }

        TRACE.exit1(METHOD, result);
        return result;
    }

    
    /**
     * Create WSAttributes containing the values of the specified attributes
     * 
     * This method does not get an attribute's values from a rule!!!
     */
    protected final WSAttributes getAttributeValues( List requestedAttributes )
    {
        final String METHOD = "getAttributeValues(List)";
        TRACE.entryMsg2(METHOD, "requestedAttributes={0}", requestedAttributes);

        WSAttributes result = null; // will be created below as needed.

        // Util.removeDuplicates runs on the caller's list, so that list may be changed by this
        // call.
        Util.removeDuplicates( requestedAttributes );
        int numAttributes = Util.size(requestedAttributes);

        for (int i = 0; i < numAttributes; i++) {
            Object requestedAttribute = requestedAttributes.get(i);

            String attrName = null;
            // Entries may be Attribute definitions or plain names; both are reduced to a name
            // before the lookup.
            if (requestedAttribute instanceof Attribute) {
                attrName = ((Attribute)requestedAttribute).getName();
            } else {
                attrName = Util.toString(requestedAttribute);
            }

            WSAttribute wsa = getAttributeValues(attrName);

            // Attributes with no values are left out, and the result stays null when none has a
            // value.
            if ((wsa != null) && (wsa.size() > 0)) {
                if (result == null) {
                    result = new WSAttributes();
                }
                result.put( wsa );
            }
        }

        TRACE.exit2(METHOD, result);
        return result;
    }
    
    /**
     * Create a WSAttribute that represents the values of the given attribute.
     * @param attrDef
     *      The IDMObjectClassAttribute definition to resolve.
     * @return
     *      A WSAttribute representing the values of the given attribute.
     */
    public final WSAttribute getAttributeValues( IDMObjectClassAttribute attrDef )
    {
        // Delegates by name, so schema definitions use the same dispatch as built-in attributes.
        return getAttributeValues( attrDef.getName() );
    }
    
    /**
     * Create a WSAttribute that represents the values of the given attribute
     * 
     * This method does not get an attribute's values from a rule!!!
     */
    protected WSAttribute getAttributeValues( String attrName )
    {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

        WSAttribute wsa = null;
        if (attrName != null) {
            // A name unknown to Attribute.findAttribute gives null, which matches no branch below
            // and ends in the trace-only final branch.
            Attribute attr = Attribute.findAttribute( attrName );

            //
            // switch on the attribute here
            //
            if ( Attribute.AUTH_TYPE.equals( attr ) )
            {
                // Omitted when no auth type is set.
                if ( getAuthType() != null ) {
                    wsa = new WSAttribute(Attribute.AUTH_TYPE, getAuthType());
                }
            }
            else if ( Attribute.PRIMARY_OBJECT_CLASS.equals( attr ) )
            {
                IDMObjectClass primaryObjectClass = getPrimaryObjectClass();
                // The value is the object class itself, not its name.
                if ( primaryObjectClass != null ) {
                    wsa = new WSAttribute(Attribute.PRIMARY_OBJECT_CLASS, primaryObjectClass);
                }
            }
            else if ( Attribute.OBJECT_CLASS.equals( attr ) )
            {
                IDMObjectClass primaryObjectClass = getPrimaryObjectClass();
                if ( primaryObjectClass != null ) {
                    // Reports the whole class hierarchy of the primary class as string values, so
                    // a query can match any ancestor class.
                    wsa = new WSAttribute(Attribute.OBJECT_CLASS.getName(),
                            IDMSchema.getObjectClassHierarchy(primaryObjectClass),
                            Syntax.STRING);
                }
            }
            else if ( Attribute.CONTAINED_BY_OBJECT_GROUP.equals( attr ) )
            {
                // No value is produced for this attribute.
            }
            else if ( Attribute.COUNTER.equals( attr ) )
            {
                // Always produced, including zero, unlike LAST_MOD.
                wsa = new WSAttribute(Attribute.COUNTER, Long.toString(getCounterValue()));
            }
            else if ( Attribute.XML_SIZE.equals( attr ) )
            {
                wsa = new WSAttribute(Attribute.XML_SIZE, Long.toString(getXMLSize()));
            }
            else if ( Attribute.CREATE_DATE.equals( attr ) )
            {
                // Dates are reported in Util's canonical string form.
                if ( _createDate != null ) {
                    wsa = new WSAttribute(Attribute.CREATE_DATE, Util.getCanonicalDateString(_createDate));
                }
            }
            else if ( Attribute.DEFERRED_TASK_DATE.equals( attr ) )
            {
            	// The deferred task date is derived from the "tasks" property, which is expected
            	// to be a List of GenericObject entries.
            	Object tasksProperty = getProperty( "tasks" );
            	
            	// The earliest start wins. For example, for tasks whose dates are t2 and t1, with
            	// t1 earlier, the value is t1. Tasks without a date are skipped, and when none has
            	// a date no attribute is produced.
            	if ( tasksProperty instanceof List ) {
                	List deferredTasks = (List)tasksProperty;
                	TRACE.variable4(METHOD, "deferredTasks", deferredTasks);
                	
                	int numDeferredTasks = Util.size(deferredTasks);
                	TRACE.variable3(METHOD, "numDeferredTasks", numDeferredTasks);
                	
                	if (numDeferredTasks > 0) {
                		Date earliestStart = null;
                		
                		for ( int i = 0; i < numDeferredTasks; i++ ) {
    	            		GenericObject trigger = (GenericObject)deferredTasks.get( i );
    	            		TRACE.variable4(METHOD, "trigger", trigger);
    	
    	            		Date startDate = trigger.getDate( Attribute.DATE.getName() );
    	            		TRACE.variable4(METHOD, "trigger startDate", startDate);
    	            		
    	            		// compareTo greater than zero means the current earliest date is later
    	            		// than this one, so this one replaces it.
    	            		if ( ( startDate != null ) && 
    	            			 ( ( earliestStart == null ) || ( earliestStart.compareTo( startDate ) > 0 ) ) ) {
    	            			earliestStart = startDate;
    	            			TRACE.variable4(METHOD, "earliestStart", earliestStart);
    	            		}
    	            	}
                		TRACE.variable3(METHOD, "earliestStart", earliestStart);
                	
                		if ( earliestStart != null ) {
                			String datestr = Util.getCanonicalDateString( earliestStart );
                			wsa = new WSAttribute(Attribute.DEFERRED_TASK_DATE, datestr);
                		}
                	}
                } else if ( tasksProperty != null ) {
                    // Log the fact that we couldn't find tasks to make into a
                    // deferred task date.
                    Message msg =
                        new Message("WF_OBJECT_PROPERTY_NOT_LIST",
                                    toString(), "tasks",
                                    tasksProperty.getClass().getName());
                    // A "tasks" property of another type produces no attribute; it is traced and
                    // logged as an error instead.
                    TRACE.info1(METHOD, msg.toString());
                    SyslogManager.getLogger(Component.DEFERRED_TASK).error("PVAL00", msg);
                }
            }
            else if (Attribute.DISPLAY_NAME.equals(attr))
            {
                String displayName = getDisplayName();
                // An empty display name is treated as absent.
                if ( Util.length(displayName) > 0 )
                    wsa = new WSAttribute( Attribute.DISPLAY_NAME, displayName );
            }
            else if (Attribute.HIDDEN.equals(attr))
            {
            	// Only true is reported; a visible object simply has no HIDDEN attribute.
            	if ( _hidden )
                    wsa = new WSAttribute( Attribute.HIDDEN, "true" );
            }
            else if (Attribute.ID.equals(attr))
            {
                // Objects without an id produce no ID value.
                if ( Util.length(_id) > 0 )
                    wsa = new WSAttribute( Attribute.ID, _id );
            }
            else if (Attribute.LAST_MOD.equals(attr))
            {
                long lastMod = getLastMod();
                // Zero or negative values mean unset and are omitted.
                if ( lastMod > 0 )
                    wsa = new WSAttribute( Attribute.LAST_MOD, Util.toString(lastMod) );
            }
            else if (Attribute.LAST_MOD_DATE.equals(attr))
            {
                Date lastModDate = getLastModDate();
                if ( lastModDate != null ) {
                    String datestr = Util.getCanonicalDateString( lastModDate );
                    wsa = new WSAttribute(Attribute.LAST_MOD_DATE, datestr);
                }
            }
            else if (Attribute.LAST_MODIFIER.equals(attr))
            {
                String lastModifier = getLastModifier();
                if ( Util.length(lastModifier) > 0 )
                    wsa = new WSAttribute( Attribute.LAST_MODIFIER, lastModifier );
            }
            else if (Attribute.LOCK.equals(attr))
            {
                // Goes through getLockInfo, so an expired lock is cleared and not reported.
                LockInfo lockInfo = getLockInfo();
                String pszLockInfo = null;
                if (lockInfo != null)
                	pszLockInfo = lockInfo.toString();
            	            	
                if ( pszLockInfo != null )
                    wsa = new WSAttribute(Attribute.LOCK, pszLockInfo);
            }
            else if (Attribute.MEMBER_OBJECT_GROUPS.equals(attr))
            {
                WSAttribute wsaMOG = null;

                // Uses the name-sorted getter, so the ids appear in group-name order.
                List mogList = getMemberObjectGroupRefs();
                int numMOGs = Util.size( mogList );
            	
            	for (int i = 0; i < numMOGs; i++) {
            		ObjectRef mogRef = (ObjectRef)mogList.get(i);
            		
                    String idMOG = mogRef.getId();
                    // Only ids are reported; references that have only a name are skipped.
                    if ( idMOG != null ) {
                        if (wsaMOG == null) {
                            wsaMOG = new WSAttribute(Attribute.MEMBER_OBJECT_GROUPS);
                        }
                        
                        // intern returns the canonical instance, so equal group ids from many
                        // objects share one String.
                        wsaMOG.add( idMOG.intern() );
                    }                    
                }

                // When no reference has an id, the attribute is omitted.
                if ((wsaMOG != null) && (wsaMOG.size() > 0)) {
                    wsa = wsaMOG;
                }                
            }
            else if (Attribute.NAME.equals(attr))
            {
                String name = getName();
                if ( Util.length(name) > 0 )
                    wsa = new WSAttribute( Attribute.NAME, name );
            }
            else if (Attribute.PROTECTED.equals(attr))
            {
            	// Like HIDDEN, only true is reported.
            	if ( _protected )
                    wsa = new WSAttribute( Attribute.PROTECTED, "true" );
            }
            else if (Attribute.SUBTYPE.equals(attr))
            {
                // The value is read through the getter but tested on the field.
                if ( _subtype != null )
                    wsa = new WSAttribute( Attribute.SUBTYPE, getSubtype() );
            }
            else if ( Attribute.SUMMARY.equals( attr ) )
            {
                // The base summary list does not request SUMMARY, so computing the summary here
                // does not call back into this branch.
                String poSummary = getSummaryString();
                if ( Util.length(poSummary) > 0 )
                    wsa = new WSAttribute( Attribute.SUMMARY, poSummary );
            }
            else if ( Attribute.CREATOR.equals( attr ) )
            {
                // Unlike most branches, this one is built even when the creator is null; the List
                // overload then keeps it only if it has values.
                wsa = new WSAttribute( Attribute.CREATOR , getCreator() );
            }
            else if ( Attribute.REPO_MOD.equals( attr ) )
            {
                // The millisecond count becomes a Date, so an unset value of 0 reports the epoch.
                wsa = new WSAttribute( Attribute.REPO_MOD , new Date( getRepositoryMod() ) );
            }
            else
            {
            	// Unrecognised names produce no value and only a trace message.
            	String msg = "Found no value for attribute: " + attrName;
            	TRACE.info3(METHOD, msg);
            }
        }

        TRACE.exit2(METHOD, wsa);
        return wsa;
    }

    protected static void addUniquely(List attributeList, Object attribute) {
        // Null lists or null attributes are ignored, and equality decides what counts as a
        // duplicate.
        if (attributeList != null && attribute != null) {
            if (!attributeList.contains(attribute)) {
                attributeList.add(attribute);
            }
        }
    }

    /**
     * Return a list of summary attributes (attributes that should show
     * up in a summary XML representation of the object).  This API will
     * return a list that either contains strings or attribute definitions.
     * Attributes known to Attribute.findAttribute are returned as Attribute
     * objects; other schema attributes are returned as name strings.
     */
    public List listSummaryAttributes()
    {
        final String METHOD = "listSummaryAttributes";
        TRACE.entry1(METHOD);
        
        // The order of this list is the order in which getAttributeValues adds values to the
        // result.
        List sattrs = new ArrayList();

        IDMObjectClass oc = getPrimaryObjectClass();
        
        // The schema's summary attributes are consulted only for WSUser and Role objects that have
        // a primary object class.
        if ( oc != null && ( this instanceof WSUser || this instanceof Role ) )
        {
            List<IDMObjectClassAttribute> summaryAttrs = IDMSchema.getSummaryAttributes(oc);
            
            if ( summaryAttrs != null )
            {
                for(IDMObjectClassAttribute summaryAttr : summaryAttrs )
                {
                    String attrName = summaryAttr.getName();
                    // Names known to Attribute become Attribute objects, and other names stay as
                    // strings. getAttributeValues accepts both forms.
                    Attribute attr = Attribute.findAttribute( attrName );
                    
                    if ( attr != null )
                    {
                        addUniquely( sattrs, attr );
                    }
                    else
                    {
                        addUniquely( sattrs, attrName );
                    }
                }
            }
        }
        
        // The ID attribute is always included.
        addUniquely(sattrs, Attribute.ID);
        
        // These fixed attributes are appended after the schema ones; addUniquely skips any already
        // present.
        addUniquely(sattrs, Attribute.AUTH_TYPE);
        addUniquely(sattrs, Attribute.SUBTYPE);
        addUniquely(sattrs, Attribute.NAME);
        addUniquely(sattrs, Attribute.DISPLAY_NAME);
        addUniquely(sattrs, Attribute.HIDDEN);
        addUniquely(sattrs, Attribute.PROTECTED);
        addUniquely(sattrs, Attribute.MEMBER_OBJECT_GROUPS);
        
        TRACE.exit1(METHOD, sattrs);
        return sattrs;
    }
    
    /**
     * Resolve Name/Object References in Summary Attributes to Names
     */
    public static void resolveSummaryAttributes( ObjectCache cache, WSAttributes attrs )
    throws GarrefenException
    {
        // Replaces member object group ids with the groups' display names. The original ids are
        // kept in a parallel attribute named with the suffix Ids.
        resolveIdsToNames( cache, 
                           Attribute.MEMBER_OBJECT_GROUPS.toString(), 
                           Type.OBJECT_GROUP, 
                           attrs );
    }
    
    /**
     * Hook for subclasses; the base version does nothing.
     */
    public void prepareForSerialization()
    throws GarrefenException
    {                
    }
    
    
    static void resolveIdToName( ObjectCache     cache, 
                                  String          attrName, 
                                  Type            type, 
                                  WSAttributes    attrs ) 
    throws GarrefenException
    {
        // Does nothing unless the name, the attributes and the cache are all present.
        if ( ( attrName != null ) && ( attrs != null ) && ( cache != null ) )
        {
            WSAttribute attr = attrs.get( attrName );
            if ( attr == null )
                return;

            String id = attr.getValueAsString();
            
            // A value that is not an id is left unchanged.
            if ( ! PersistentObject.isId( id ) )
                return;
            
            PersistentObject obj = null;
            
            try 
            {
                obj = cache.getObjectIfExists( type, id );
                // An object of a different type found under the id is treated as not found.
                if ( ( obj != null ) && ( ! obj.getType().equals( type ) ) ) {
                    obj = null;
                }
            }
            catch ( GarrefenException ex )
            {
                // An exception occurred resolving the object, see below...
                obj = null;
            }
            
            // Uses the plain name, unlike resolveIdsToNames, which uses the displayable name.
            if ( obj != null )
            {
                attr.setValue( obj.getName() );
            }
            else
            {
                attr.setValue( null );
            }
            
            // An attribute left with no values is removed; otherwise it is put back under the same
            // name.
            if ( ( attr.getAll() == null ) || ( attr.getAll().length == 0 ) )
            {
                attrs.remove( attrName );
            }
            else
            {
                attrs.put( attr );
            }
        }    
    }
    
    
    static void resolveIdsToNames( ObjectCache     cache, 
                                   String          attrName, 
                                   Type            type, 
                                   WSAttributes    attrs ) 
    throws GarrefenException
    {
        if ( ( attrName != null ) && ( attrs != null ) && ( cache != null ) )
        {
            // A missing attribute leaves attrs unchanged.
            WSAttribute attr = attrs.get( attrName );
            if ( attr == null )
                return;
            
            // For object groups, a copy is stored under attrName plus "Ids" before any value is
            // replaced.
            if ( type == Type.OBJECT_GROUP )
            {
                WSAttribute savedAttr = new WSAttribute( attr );
                savedAttr.setName( attrName + "Ids" );
                attrs.put( savedAttr );
            }
            
            // Each value is resolved on its own. Non-id values stay, found objects become display
            // names, and failures become null.
            for ( int i = 0; i < attr.size(); i++ )
            {
                String id = attr.get( i ).toString();
                
                // Values that are not ids, such as names, are kept as they are.
                if ( ! PersistentObject.isId( id ) )
                    continue;
                
                PersistentObject obj = null;
                
                try 
                {
                    obj = cache.getObjectIfExists( type, id );
                    if ( ( obj != null ) && ( ! obj.getType().equals( type ) ) ) {
                        obj = null;
                    }
                }
                catch ( GarrefenException ex )
                {
                    // An exception occurred resolving the object, see below...
                    obj = null;
                }
                
                // getDisplayableName falls back to the name when the group has no display name.
                if ( obj != null )
                {
                    attr.setValue( i, obj.getDisplayableName() );
                }
                else
                {
                    attr.setValue( i, null );
                }
            }
            
            // Same cleanup as in resolveIdToName: an attribute without values is dropped.
            if ( ( attr.getAll() == null ) || ( attr.getAll().length == 0 ) )
            {
                attrs.remove( attrName );
            }
            else
            {
                attrs.put(attr);
            }
        }
    }
      
    
    /**
     * Collect the values of this object's queryable attributes.
     */
    public final WSAttributes getQueryableAttributes()
    {   
        final String METHOD = "getQueryableAttributes";
        TRACE.entry2(METHOD);

        // The list decides which attributes are read; the values come through the shared
        // getAttributeValues dispatch.
        List qattrs = listQueryableAttributes();
        TRACE.variable3(METHOD, "qattrs", qattrs);

        WSAttributes result = getAttributeValues(qattrs);

        TRACE.exit2(METHOD, result);
        return result;
    }

    
    public List listQueryableAttributes()
    {
        final String METHOD = "listQueryableAttributes";
        TRACE.entry1(METHOD);
        
        // The list can mix Attribute objects with plain schema names.
        List qattrs = new ArrayList();

        IDMObjectClass oc = getPrimaryObjectClass();
        
        // As for summaries, schema attributes are used only for WSUser and Role objects with a
        // primary object class.
        if ( oc != null && ( this instanceof WSUser || this instanceof Role ) )
        {
            List<IDMObjectClassAttribute> queryableAttrs = IDMSchema.getQueryableAttributes(oc);
            
            if ( queryableAttrs != null )
            {
                for (IDMObjectClassAttribute qa : queryableAttrs)
                {
                    String attrName = qa.getName();
                    Attribute attr = Attribute.findAttribute( attrName );
                    
                    if ( attr != null )
                    {
                        addUniquely( qattrs, attr );
                    }
                    else
                    {
                        addUniquely( qattrs, attrName );
                    }
                }
            }
        }
        
        // The operational attributes (id, name, lock, last mod, counter, XML size) come before the
        // fixed ones below.
        listOperationalAttributes(qattrs);
        TRACE.variable3(METHOD, "operational qattrs", qattrs);

        addUniquely(qattrs, Attribute.AUTH_TYPE);
        addUniquely(qattrs, Attribute.SUBTYPE);
        addUniquely(qattrs, Attribute.DISPLAY_NAME);
        addUniquely(qattrs, Attribute.MEMBER_OBJECT_GROUPS);
        // Listed as queryable even though the base getAttributeValues produces no value for it.
        addUniquely(qattrs, Attribute.CONTAINED_BY_OBJECT_GROUP);
        addUniquely(qattrs, Attribute.HIDDEN);
        addUniquely(qattrs, Attribute.DEFERRED_TASK_DATE);
        addUniquely(qattrs, Attribute.LAST_MOD_DATE);
       
        TRACE.exit1(METHOD, qattrs);
        return qattrs;
    }
    
    
    public void listOperationalAttributes( List attrs )
    {
        // Appends to the caller's list; a null list is ignored.
        if ( attrs != null )
        {
            addUniquely(attrs, Attribute.ID);
            addUniquely(attrs, Attribute.NAME);
            addUniquely(attrs, Attribute.LOCK);
            addUniquely(attrs, Attribute.LAST_MOD);
            addUniquely(attrs, Attribute.COUNTER);
            addUniquely(attrs, Attribute.XML_SIZE);
        }
    }
    
    
    /**
     * Returns a List of the names of reference-valued queryable attributes.
     * 
     * This method returns the reference-valued queryable attributes as
     * List of Attribute objects, and does not include plain String
     * attributes from the Schema.
     * 
     * @return  the List of reference-valued attributes
     */
    public List listQueryableReferenceAttributes()
    {
        final String METHOD = "listQueryableReferenceAttributes";
        TRACE.entry1(METHOD);
        
        // A new list is built on each call, with only the two group-reference attributes.
        List qrefattrs = new ArrayList();
        
        addUniquely(qrefattrs, Attribute.MEMBER_OBJECT_GROUPS);
        addUniquely(qrefattrs, Attribute.CONTAINED_BY_OBJECT_GROUP);
        
        TRACE.exit1(METHOD, qrefattrs);
        return qrefattrs;
    }
    
    /**
     * A new empty list on every call, matching hasEncryptedData returning false.
     */
    public List getEncryptedValues() { return new ArrayList(); }
  
   
    //--------------------------------------------------------------------------
    //
    // Ruleset Support
    //
    //--------------------------------------------------------------------------
    
    public final boolean attributesMatch( LogicalExpression filter )
    {
        final String METHOD = "attributesMatch(LogicalExpression)";
        TRACE.entryMsg1(METHOD, "filter={0}", filter);

        // A null filter matches every object.
        boolean bItemMatches = true;

        if ( filter != null ) {
            // Get all the possible attributes and have the LogicalExpression
            // pluck off the ones it cares about.
            WSAttributes attrs = getQueryableAttributes();
            TRACE.variable3(METHOD, "attrs=", attrs);

            // The queryable attributes are computed once and shared by every node of the filter
            // tree.
            bItemMatches = attributesMatch(filter, attrs);
        }

        TRACE.exit1(METHOD, bItemMatches);
        return bItemMatches;
    }

    
    private final boolean attributesMatch( LogicalExpression filter, WSAttributes attrs )
    {   
        final String METHOD = "attributesMatch(LogicalExpression,WSAttributes)";
        TRACE.entryMsg2(METHOD, "filter={0}, attrs={1}", filter, attrs);

        boolean bItemMatches = true;

        // Reached only through recursion, since the public overload already handles null.
        if ( filter == null ) {
            RuntimeException re = new RuntimeException("Logical expression is null.");
            TRACE.throwing2(METHOD, re);
            throw re;
        }
        
        else if ( ( filter instanceof Conjunct ) || ( filter instanceof Disjunct ) ) 
        {
            // A missing node list is treated as having size zero.
            List children = filter.getNodes();
            int numChildren = Util.size(children);

            // A conjunct starts with an assumption that all children match and
            // exits the first time one does not, whereas a disjunct starts with
            // an assumption that no children match and exits the first time one does.
            // So, we initialize the matching and looping terminate condition to opposite
            // states for Conjuncts versus Disjuncts.
            bItemMatches = filter instanceof Conjunct;
            TRACE.variable3(METHOD, "Initially assuming bItemMatches", bItemMatches);

            // The loop runs while the result still equals the starting value. For example, a
            // Disjunct with children false, true, false starts false, reads true at the second
            // child and stops with true. An empty Conjunct gives true and an empty Disjunct gives
            // false.
            for (int i = 0; ( i < numChildren ) && 
                            ( bItemMatches == ( filter instanceof Conjunct ) ); i++) {

                AttributeExpression child = (AttributeExpression)children.get(i);
            
                // Leaf conditions test the attributes; nested expressions recurse with the same
                // attributes.
                if ( child instanceof AttributeCondition ) {
                    bItemMatches = ((AttributeCondition)child).isMetBy(attrs);
                }
                else if ( child instanceof LogicalExpression ) {
                    bItemMatches = attributesMatch( (LogicalExpression)child, attrs );
                }
                else {
                    // Only AttributeCondition and LogicalExpression children are supported; any
                    // other kind aborts the match.
                    RuntimeException re =
                        new RuntimeException("Unsupported AttributeExpression " + child);
                    TRACE.throwing2(METHOD, re);
                    throw re;
                }
            }
        }
        else {
            // Only Conjunct and Disjunct are supported at each level.
            RuntimeException re =
                new RuntimeException("Unsupported LogicalExpression " + filter);
            TRACE.throwing2(METHOD, re);
            throw re;
        }
        
        TRACE.exit2(METHOD, bItemMatches);
        return bItemMatches;
    }
    
    
        
    /**
     * Returns true if every condition is met by this object's
     * queryable attributes.
     */
    public final boolean attributesMatch( AttributeCondition[] attrConds )
    {
        final String METHOD = "attributesMatch(attrConds)";
        TRACE.entryMsg1(METHOD, "attrConds={0}", attrConds);

        // A null array, and also an empty array, matches every object.
        boolean bItemMatches = true;

        if ( attrConds != null ) {
            WSAttributes attrs = getQueryableAttributes();
            TRACE.variable3(METHOD, "attrs=", attrs);

            // Conditions are ANDed, and evaluation stops at the first one that fails.
            for (int i = 0; (i < attrConds.length) && bItemMatches; i++) {
                if (TRACE.level4(METHOD)) {
                    TRACE.info(0L, METHOD, "attrConds[" + i + "]=" + attrConds[i]);
                }
                
                bItemMatches = attrConds[i].isMetBy(attrs);

                TRACE.variable4(METHOD, "bItemMatches=", bItemMatches);
            }
        }

        TRACE.exit1(METHOD, bItemMatches);
        return bItemMatches;
    }
    
    
    /**
     * Each given attribute must have at least one value equal to the
     * corresponding queryable attribute of this object.
     */
    public final boolean attributesMatch(WSAttributes extatts)
    {
        boolean bItemMatches = true;
        
        // Null or empty input matches every object.
        if ( ( extatts != null ) && ( extatts.size() > 0 ) )
        {   
            // One EQUALS condition is reused, with a new name and operand set for every value
            // tried.
            AttributeCondition attrCond = new AttributeCondition();
            attrCond.setOperator( AttributeCondition.Operator.EQUALS );

            WSAttributes poAttrs = getQueryableAttributes();
            WSAttribute[] extAttr = extatts.getAll();
            boolean bAttrMatches = true;
            
            // Every external attribute must match, and checking stops at the first that does not.
            for ( int i = 0; ( i < extAttr.length ) && bAttrMatches; i++ )
            {   
                boolean bValueMatches = false;
                
                // The update clause runs after the body, so each isMetBy test uses the name and
                // value just set. For example, with Name values a and b and an object named b, j=0
                // sets a and tests false, then j=1 sets b and tests true. An attribute with no
                // values never matches.
                for ( int j = 0; ( j < extAttr[i].size() ) && ! bValueMatches; j++, 
                    bValueMatches = attrCond.isMetBy( poAttrs ) )
                {
                    attrCond.setAttrName( extAttr[i].getName() );
                    attrCond.setOperand( extAttr[i].getValueAsString(j) );
                }
                
                // No matching value for this attribute means the whole object fails.
                if ( ! bValueMatches )
                {
                    bAttrMatches = false;
                }
            }
            
            if ( ! bAttrMatches )
            {
                bItemMatches = false;
            }
        }
        
        return bItemMatches;
    }
    
    
    public ArrayList getReferences()
    {
        // A new list is returned, but it holds the same ObjectRef instances.
        // resolveObjectReferences relies on this to update the stored references.
        ArrayList refs = new ArrayList();
        if ( _memberObjectGroupRefs != null ) {
            refs.addAll( _memberObjectGroupRefs );
        }
        return refs;
    }
    
    /**
     * Build a list of authorization references.
     * @return References to objects such as ResourceAccess or Sponsors.
     * 
     * @see #getReferences()
     */
    public ArrayList getAuthReferences()
    {
        // Base authorization references are just the group references.
        return getReferences();
    }
    
    public boolean isReferencedIn( Collection coll )
    {
        boolean referenced = false;
    
        // A null collection references nothing.
        if ( coll != null )
        {
            Iterator it = coll.iterator();
        
            while ( it.hasNext() )
            {
                Object o = it.next();
            
                // Items that are not ObjectRef are ignored, and the search stops at the first
                // reference to this object.
                if ( o instanceof ObjectRef )
                {
                    ObjectRef ref = (ObjectRef)o;
                    if ( ref.isReferencing( this ) )
                    {
                        referenced = true;

                        break;
                    }
                }
            }
        }
        return referenced;
    }
  
    /** 
        Retrieves an object reference.
        Uses the object already held by the reference, otherwise
        resolves it through the cache and verifies the cache match.
    */
    public PersistentObject resolve( ObjectRef ref )
    throws GarrefenException
    {     
        PersistentObject obj = null;
        
        if ( ref != null )
        {
            // An object already held by the reference is used directly and no cache is consulted.
            obj = ref.getObject();
        
            if ( obj == null )
            {
                // Without a cache an unresolved reference cannot be looked up, so this throws
                // instead of returning null.
                if ( _cache == null )
                {
                    String msg = getType() + 
                                " object " +
                                _name +
                                " has no cache, it cannot resolve the reference to " + 
                                ref.getType() +
                                " object " +
                                ref.getName() +
                                ".";
                    
                    throw new GarrefenException( msg );
                }
                
                // The cache may return null for an object that does not exist; callers treat that
                // as unresolvable.
                obj = _cache.resolve( ref );
                
                // Warns when the resolved object belongs to a different cache. Aliases are exempt,
                // and the warning is off when checks are disabled.
                if ( obj != null && 
                    ! obj.isAlias() && 
                    obj.getCache() != _cache &&
                    _doCheckReferences )
                {   
                    cacheWarning( "Cache cross-link detected!" );
                }
            }
        }
        
        return obj;
    }
  
    /** 
        Retrieves object references in list.
        Silently deletes references from list to unresolvable objects.
        Returns size of resolved list.
    */
    public int resolve( List refs )
    throws GarrefenException 
    {
        int size = 0;
        
        if ( refs != null )
        {
            // The size shrinks as entries are removed, and the loop compares against the updated
            // size.
            size = refs.size();
            int psn = 0;
            
            while ( psn < size )
            {   
                Object o = refs.get( psn );
                
                // psn is not advanced after a removal, because the next entry shifts into that
                // slot. For example, r1 (found), null, r3 (missing), r4 (found) becomes r1, r4 and
                // the method returns 2.
                if ( o == null )
                {
                    refs.remove( psn );
                    size--;
                    continue;
                }
                
                ObjectRef ref = (ObjectRef)o;
            
                // Returns null if object is not found.
                PersistentObject po = resolve( ref );
                
                // Unresolvable references are removed from the caller's list.
                if ( po == null )
                {
                    refs.remove( psn );
                    size--;
                }
                else
                    psn++;
            }
        }
        
        return size;
    }
    
    public Object resolveArrayByFetching( List refs, Object[] array, Class elClass )
    throws GarrefenException
    {
        if ( refs != null )
        {
            // Calls setHandle(null) on every reference before the normal resolveArray pass.
            for ( int i = 0; i < refs.size(); i++ )
            {   
                ObjectRef ref = (ObjectRef)refs.get( i );
                ref.setHandle( null );
            }
        }
        
        return resolveArray( refs, array, elClass );
    }
    
    // Resolves each item in the 'refs' list and returns an array containing
    // the resolved items if the existing array 'array' does not match the
    // length.  If it does match the length however 'array' is returned
    //
    // the class 'elClass' is used to create the array if 'array' was not
    // sized correctly or if it was null.
    //
    public Object resolveArray( List refs, Object[] array, Class elClass )
    throws GarrefenException
    {
        // Removes null and unresolvable references from refs. The supplied array is reused only
        // when its length equals the number left; otherwise a new array of elClass is built.
        Object newArray = array;
        int size = 0;

        if ( refs != null )
        {
            size = refs.size();
            int psn = 0;

            while ( psn < size )
            {
                // The same in-place removal as resolve(List): psn stays put after a removal.
                Object o = refs.get( psn );

                if ( o == null )
                {
                    refs.remove( psn );
                    size--;
                    continue;
                }

                ObjectRef ref = (ObjectRef)o;

                // Returns null if object is not found.
                PersistentObject po = resolve( ref );

                if ( po == null )
                {
                    refs.remove( psn );
                    size--;
                }
                else
                {
                    // fill in as much of the supplied array as possible
                    if ( array != null && psn < array.length )
                        array[psn] = po;
                    // While resolving, found objects are copied into array at their new list
                    // position when it fits. Slots past the final size keep whatever they held
                    // before.
                    psn++;
                }
            }
        }

        // Callers never receive an empty array; no resolved references gives null.
        if ( size == 0 )
        {
            // we may have overwritten the original array
            newArray = null;
        }
        else if ( array == null || size != array.length )
        {
            // elClass sets the runtime component type. For example, ObjectGroup.class lets
            // getMemberObjectGroups cast the result to ObjectGroup[]. With 3 references, one
            // unresolvable and an old array of length 3, a new array of length 2 is built.
            newArray = Array.newInstance( elClass, size );
            
            for ( int i = 0; i < size; i++ )
            {   
                ObjectRef ref = (ObjectRef)refs.get( i );
                
                // The new array is filled from the objects the references now hold.
                PersistentObject po = ref.getObject();
                
                Array.set( newArray, i, po );
            }
        }

        return newArray;
    }
  
    /**
        Retrieves object array of list references.                       
        Silently deletes references from list to unresolvable objects.
        Array need not contain objects to start with.
        
        Returns true if array size matches size of the resolved list,
        false if it does not.
    */
    public boolean resolve( List refs, Object[] array )
    throws GarrefenException 
    {
        boolean rightSize = true;

        // With no references, the sizes agree only when the array is null or empty.
        if ( refs == null )
        {
            if ( array != null && array.length > 0 )
                rightSize = false;
        }
        else
        {
            int size = refs.size();
            int psn = 0;
            // Array slots are filled from index 0 in resolved order, independently of removals.
            int arraypsn = 0;

            while ( psn < size )
            {
                Object o = refs.get( psn );

                if ( o == null )
                {
                    refs.remove( psn );
                    size--;
                    continue;
                }

                ObjectRef ref = (ObjectRef)o;

                // Returns null if object is not found.
                PersistentObject po = resolve( ref );

                if ( po == null )
                {
                    refs.remove( psn );
                    size--;
                }
                else
                {
                    psn++;
                    // Resolved objects beyond the array's length are not stored.
                    if ( array != null && arraypsn < array.length )
                    {
                        array[arraypsn] = po;
                        ++arraypsn;
                    }
                }
            }
            // True only when an array was given and its length equals the resolved count. For
            // example, 3 resolvable references and an array of length 2 fill both slots and return
            // false.
            rightSize = array != null && array.length == size;
        }

        return rightSize;
    }
    
    /** 
        Retrieves an object reference, guaranteeing initialization of cache pointer.
        throws exception if the reference cannot be resolved.
    */
    public PersistentObject resolveReference( ObjectRef ref )
    throws GarrefenException
    {     
        PersistentObject obj = null;
        
        if ( ref != null )
        {
            // Like resolve(ObjectRef), an object already held by the reference is returned
            // directly.
            obj = ref.getObject();
        
            if ( obj == null )
            {
                if ( _cache == null ) 
                {
                    String msg = getType() + 
                                " object " +
                                _name +
                                " has no cache, it cannot resolve the reference to " + 
                                ref.getType() +
                                " object " +
                                ref.getName() +
                                ".";
                    
                    throw new GarrefenException( msg );
                }
                
                // The return value of the cache lookup is not used; the object is read back from
                // the reference afterwards.
                _cache.resolve( ref );
                obj = ref.getObject();
                
                // Unlike resolve, an unresolved reference throws instead of returning null, and no
                // cross-cache warning is raised.
                if ( obj == null )
                {   
                    String msg = getType() + 
                                " object " +
                                _name +
                                " could not resolve the reference to " + 
                                ref.getType() +
                                " object " +
                                ref.getName() +
                                ".";
                    
                    throw new GarrefenException( msg );
                }
            }
        }
        
        return obj;
    }

  
    /*
        Warns when a resolved reference does not fit this object's cache:
        a resolved reference in an object without a cache, a reference to
        an object without a cache (other than the Top and All groups), or
        a reference to an object in another cache.
    */
    public void checkReference( ObjectRef ref )
    {
        if ( _doCheckReferences )
        {   
            // References that do not hold an object yet are not checked.
            PersistentObject referent = ref.getObject();
            
            if ( referent != null )
            {
                // An object with no cache should not hold references to cached objects.
                if ( _cache == null )
                {            
                    if ( referent.getCache() != null )
                    {    
                        cacheWarning( "Resolved reference placed in object with no cache." );
                    }
                }
                else 
                {
                    // The Top and All groups are exempt from the no-cache warning.
                    if ( referent.getCache() == null )
                    {
                    	// These are compared by instance, so only those exact group objects are
                    	// exempt.
                    	if ( referent != ObjectGroup.Top &&
                    	     referent != ObjectGroup.All )
                        {
                            cacheWarning( "Reference to object with no cache detected.\n" ); 
                        }
                    }
                    else if ( _cache != referent.getCache() )
                    {   
                        cacheWarning( "Resolved reference to object in another cache." );
                    }
                }
            }
        }
    }
    
    
    /**
        Iterates over a list of object references and verifies that we have a
        valid cache and that none of the references are cross-linked between
        caches.
    */
    public void checkReferences( List refs )
    {
        if ( _doCheckReferences && refs != null )
        {
            // Every entry is cast to ObjectRef, so the list must hold only references.
            int size = refs.size();
        
            for ( int i = 0; i < size; i++ )
            {
                // Each check only warns, so a bad entry never stops the loop.
                ObjectRef ref = (ObjectRef)refs.get( i );
                checkReference( ref );
            }
        }
    }
    
    
    /**
        Attempt to resolve all the object reference that are located within
        the object.
    */
    public void resolveObjectReferences( ObjectCache cache ) 
    throws GarrefenException
    {
        // Fills in missing ids by looking up names in the given cache. Because getReferences
        // shares the ObjectRef instances, the stored references are updated.
        List refs = getReferences();
        
        if ( refs != null )
        {
            int len = refs.size();
            for ( int i = 0; i < len; i++ )
            {
                // This object is passed as the owner so that error messages name it.
                resolveObjectReference( (ObjectRef)refs.get( i ), this, cache );
            }
        }
    }
    
    private void resolveObjectReference( ObjectRef         ref, 
                                         PersistentObject  owner, 
                                         ObjectCache       cache )
    throws GarrefenException
    {
        if ( ref != null && ref.getId() == null )
        {   
            // Only references without an id are looked up, and they are looked up by type and
            // name.
            PersistentObject po
                = cache.getObjectIfExists( ref.getType(), ref.getName() );
            
            // Both id and name are copied from the found object, so the name takes that object's
            // stored form.
            if ( po != null ) {

                ref.setId( po.getId() );
                ref.setName( po.getName() );
            }
            else if ( !( ref.isWeak() ) ) {            
                // Note:  The case of weak references without IDs is ok....

                Message msg = new Message( "SES_CHECKIN_UNRESOLVED_REFERENCE",
                                           owner.getType(),
                                           owner.getName(),
                                           ref.getType(),
                                           ref.getName() );

                throw new GarrefenException( msg );
            }
        }
    }

    /**
        Hook for subclasses; does nothing here.
    */
    public void prepareToSerialize()
    throws GarrefenException
    {
    }

    //--------------------------------------------------------------------------
    //
    // XML
    //
    //--------------------------------------------------------------------------
      
    public String toXml()
    {
        StringBuffer b = new StringBuffer();
        
        // The header names the same element as the root tag written by toXml(b), which parsers
        // need in order to match the DOCTYPE.
        addXmlHeader( b, getElementName() );
        
        // The buffer already holds the header, and the element is appended after it.
        toXml( b );
        
        return b.toString();
    }
    
    
    public void toXmlFile( String file )
    {
        // Failures are only printed to standard output; the caller gets no error.
        try {
            String xml = toXml();
            Util.writeFile( file, xml );
        }
        catch( Throwable t ) { System.out.println( t ); } 
    }

    
    public void dump()
    {
        try {
            String xml = toXml();
            System.out.println( xml );
        }
        catch( Throwable t ) { System.out.println( t ); } 
    }
  
    
    public void dumpFile( String file )
    {
        toXmlFile( file );
    }
    
    
    public static void addXmlHeader( StringBuffer b, String element )
    {
        // Every header declares UTF-8 and refers to the DTD by a fixed public and system
        // identifier.
        b.append( "<?xml version='1.0' encoding='UTF-8'?>\n" );
        b.append( "<!DOCTYPE " );
        b.append( element );
        // For example, a type named ROLE gives <!DOCTYPE ROLE PUBLIC 'garrefen.dtd'
        // 'garrefen.dtd'>.
        b.append( " PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n" );
    }
    
     
    public void toXml( StringBuffer b )
    {
        // The start tag is left open so that addSubclassAttributes can still append attributes to
        // it.
        addStartTag( b, false );
        addSubclassAttributes( b );
        // Closes the start tag. Everything after this must be child content.
        b.append( ">\n" );
        addSubclassElements( b );
        addCommonElements( b );
        addEndTag( b );
    }  
    
    
    public void toXml( StringBuffer b, int indent )
    {   
        // Only the first line is indented; nested elements use their own indents.
        XmlUtil.addIndent( b, indent );
        toXml( b );
    }  
    
    
    protected void addStartTag( StringBuffer b, boolean close )
    {
        // The packed summary attributes are written before the start tag.
        addSummaryAttributes( b );
        
        // The packed summary is already in the buffer, ahead of the element's start tag.
        b.append( "<" );
        b.append( getElementName() );
        // Attributes are appended inside the still-open tag.
        addPersistentAttributes( b );              
        
        if ( close )
            b.append( ">\n" );
                
    }
    
    
    protected void addSummaryAttributes( StringBuffer b )
    {
        // Summary values come through getAttributeValues, so subclass attributes included in the
        // summary list appear here too.
        WSAttributes summaryAttributes = getSummaryAttributes();
        ObjectSummary.pack( b, summaryAttributes );
    }
    
    
    protected void addPersistentAttributes( StringBuffer b )
    {   
        // The three flags are always passed, whether true or false.
        Attribute.addAttribute( b, Attribute.PROTECTED, _protected );
        Attribute.addAttribute( b, Attribute.PROTECTED_FROM_DELETE, _protectedFromDelete);      
        Attribute.addAttribute( b, Attribute.HIDDEN, _hidden );      
         
        if ( _subtype != null )
            Attribute.addAttribute( b, Attribute.SUBTYPE, getSubtype() );
        
        Attribute.addAttribute( b, Attribute.AUTH_TYPE, getAuthType() );
        Attribute.addAttribute( b, Attribute.ID, _id );
        Attribute.addAttribute( b, Attribute.NAME, _name );
        Attribute.addAttribute( b, Attribute.DISPLAY_NAME, _displayName );
        
        if ( _lock != null )
            Attribute.addAttribute( b, Attribute.LOCK, _lock.toString() );
        
        Attribute.addAttribute( b, Attribute.CREATOR, _creator );
        
        // Dates are written in the "DateToMillis" format, and parsePersistentAttributes reads them
        // back through Util.stringToDate.
        if ( _createDate != null )
            Attribute.addAttribute( b, Attribute.CREATE_DATE, 
                                    Util.dateToString( _createDate, "DateToMillis" ) );

        Attribute.addAttribute( b, Attribute.LAST_MODIFIER, _lastModifier );

        if ( _lastModDate != null )
            Attribute.addAttribute( b, Attribute.LAST_MOD_DATE, 
                                    Util.dateToString( _lastModDate, "DateToMillis" ) );

        // A zero last mod, counter or repository mod is not written, and reading then leaves the
        // field at its default.
        if ( _lastMod != 0 )
            Attribute.addAttribute( b, Attribute.LAST_MOD, Long.toString(_lastMod) );
        
        if ( _counter != 0 )
            Attribute.addAttribute( b, Attribute.COUNTER, Long.toString( _counter ) );

        if ( _repositoryMod != 0 )
            Attribute.addAttribute( b, Attribute.REPO_MOD, Long.toString( _repositoryMod ) );
            
        // The object class is passed as an object, not as its name.
        Attribute.addAttribute( b, Attribute.PRIMARY_OBJECT_CLASS, 
                                getPrimaryObjectClass() );
    }
    
    
    protected void addSubclassAttributes( StringBuffer b )
    {
        // subclasses should override this
        // the buffer holds the still open start tag, so only
        // element attributes should be added (e.g. name="value")
            
        // careful not to duplicate persistent attributes!
    }
    
    
    protected void addSubclassElements( StringBuffer b )
    {
        // subclasses should override this
        // the buffer already holds the start tag and the end tag
        // is added later, so only the element content should be added
            
        // careful not to duplicate common elements!
    }
    
  
    /**
     * Called by parseXml(Element) right after the persistent attributes.
     */
    protected void parseSubclassAttributes( Element e )
    throws GarrefenException
    {
    }
    
    
    /**
     * Called last by parseXml(Element), after the common elements.
     */
    protected void parseSubclassElements( Element e )
    throws GarrefenException
    {
    }
    
    protected void addCommonElements( StringBuffer b )
    {            
        // Add the member object groups.
        if ( _memberObjectGroupRefs != null )
        {
            // Uses the stored field rather than the sorting getter, so the references are written
            // in their current order, at indent 2.
            ObjectRef.toXmlList( b, 2, Attribute.MEMBER_OBJECT_GROUPS.getName(), _memberObjectGroupRefs );
        }
        
        // Add the properties if not null.
        if ( _properties != null )
        {
            // Properties are written after the member object groups.
            _properties.toXml( b, 2 );
        }            
    }
    
           
    protected void addEndTag( StringBuffer b )
    {
        // Uses the same element name as the start tag.
        b.append( "</" );
        b.append( getElementName() );
        b.append( ">\n" );
    }
    
    protected void parseXml( String xml )
    throws GarrefenException
    {
        final String METHOD = "parseXml(String)";
        TRACE.entryMsg2(METHOD, "xml={0}", xml);

        // A null string parses nothing and throws nothing.
        if ( xml != null ) {
            String elname = getElementName();
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "elname=" + elname);
            }

            try {
                XmlUtil xu = XmlUtil.getDefault();
                if (TRACE.level4(METHOD)) {
                    TRACE.info4(METHOD, "xu=" + xu);
                }

                // Parsed without validation.
                Document doc = xu.parseString( xml );
                if (TRACE.level4(METHOD)) {
                    TRACE.info4(METHOD, "doc=" + doc);
                }

                // The element is looked up by this object's element name; if it is absent, nothing
                // is parsed and no error is raised. Any failure, GarrefenException included, is
                // rewrapped with the element name.
                Element e = XmlUtil.findElement( doc, elname );
                if (TRACE.level4(METHOD)) {
                    TRACE.info4(METHOD, "e=" + e);
                }

                // The element found is this object's own tag.
                if ( e != null )
                {
                    parseXml( e );
                }
            }
            catch(Exception e) {
                TRACE.throwing1(METHOD, e);
                // Any failure, including NumberFormatException from the numeric setters, is
                // reported as a GarrefenException that names the element.
                throw new GarrefenException("Error parsing " + elname, e);
            }
        }

        TRACE.exit2(METHOD);
    }
      
      
    protected void parseXml( Element e )
    throws GarrefenException
    {
        final String METHOD = "parseXml(Element)";
        TRACE.entry2(METHOD, new Object[]{ e });

        // A null element is ignored.
        if ( e != null )
        {
            // Order: persistent attributes, subclass attributes, common child elements, subclass
            // child elements. This mirrors the order in which toXml writes them.
            parsePersistentAttributes( e );
            parseSubclassAttributes( e );
            parseCommonElements( e );
            parseSubclassElements( e );
        }

        TRACE.exit2(METHOD);
    }

    
    protected void parsePersistentAttributes( Element e )
    {   
        // The current class is replaced only when the XML names one.
        String primaryObjectClass = Attribute.getAttribute( e, Attribute.PRIMARY_OBJECT_CLASS );
        if ( primaryObjectClass != null )
            _primaryObjectClass = getObjectClass( primaryObjectClass );

        // The flags are replaced by whatever the element says.
        _protected             = Attribute.getBooleanAttribute( e, Attribute.PROTECTED );
        _protectedFromDelete   = Attribute.getBooleanAttribute( e, Attribute.PROTECTED_FROM_DELETE );
        _hidden                = Attribute.getBooleanAttribute( e, Attribute.HIDDEN );
        // The setters turn empty values into null.
        setName( Attribute.getAttribute( e, Attribute.NAME ) );
        setDisplayName( Attribute.getAttribute( e, Attribute.DISPLAY_NAME ) );
        setId( Attribute.getAttribute( e, Attribute.ID ) );
        
        setSubtype( Attribute.getAttribute( e, Attribute.SUBTYPE ) );
        setAuthType( Attribute.getAttribute( e, Attribute.AUTH_TYPE ) );

        // A malformed lock string leaves the lock unchanged instead of failing the parse.
        try {
            setLockInfo( Attribute.getAttribute(e, Attribute.LOCK ) );
        } catch(InvalidArgument ex) {
            // Ignore.  No lock information.
        }

        // Initalizing Creator string
        _creator = Attribute.getAttribute( e, Attribute.CREATOR );
        
        // A missing creation date is set to now.
        String strdate = null;
        // A missing creation date is set to now; an unparsable one leaves the date the constructor
        // set.
        try {
          strdate = Attribute.getAttribute( e, Attribute.CREATE_DATE );
          if(strdate != null)
              setCreateDate( Util.stringToDate( strdate ) );
          else
              setCreateDate( new Date() );
        } 
        catch(Exception pe) { }

        
        _lastModifier = Attribute.getAttribute( e, Attribute.LAST_MODIFIER );
        
        // A missing or unparsable last-modified date leaves the field unchanged.
        try {
            strdate = Attribute.getAttribute( e, Attribute.LAST_MOD_DATE );
            if(strdate != null)
                setLastModDate( Util.stringToDate( strdate ) );
        }
        catch(Exception pe) { }

        // Missing values leave these three fields unchanged; non-numeric text throws
        // NumberFormatException out of this method.
        setLastMod( Attribute.getAttribute( e, Attribute.LAST_MOD ) );
        setCounterValue( Attribute.getAttribute( e, Attribute.COUNTER ) );       
        setRepositoryMod( Attribute.getAttribute( e, Attribute.REPO_MOD ) );
    }
    
    protected IDMObjectClass getObjectClass( String primaryObjectClass )
    {
        // Protected so that subclasses can change how a class name maps to a schema object class.
        return IDMSchema.getObjectClass(primaryObjectClass);
    }
  
    protected void parseCommonElement( Element e )
    throws GarrefenException
    {
        // Only two child tags are recognised here; any other child is left to
        // parseSubclassElements.
        String tag = e.getTagName();
        
        if ( tag.equals( "MemberObjectGroups" ) )
        {
            // Goes through setMemberObjectGroupRefs, which replaces the default Top reference,
            // clears the resolved array and checks the new references.
            setMemberObjectGroupRefs( ObjectRef.parseXmlList( e ) );
        }
        else if ( tag.equals( "Properties" ) )
        {
            // Replaces any existing properties wholesale.
            _properties = new PropertyList( e );
        }
    }
    
    
    protected void parseCommonElements( Element wrapper )
    throws GarrefenException
    {
        // Visits only the direct children of the element, in document order.
        Element e = XmlUtil.getChildElement( wrapper );
        while ( e != null )
        {
            parseCommonElement( e );
            e = XmlUtil.getNextElement( e );
        }
    }
    
    
    public PersistentObject cloneObject()
    throws GarrefenException
    {   
        // Times the clone under the type's name.
        MethodTimer mt = new MethodTimer( "cloneObject( " + getType().getName() + " )", getClass() );
        final String METHOD = "cloneObject";
        TRACE.entryMsg2(METHOD, "{0}", getElementName());

        // The clone is a full round trip through XML, so only what toXml writes, plus the XML size
        // set below, reaches the copy. The cache is not set on it.
        String xml = toXml();
    
        PersistentObject obj = create( xml, false );
        // The XML size is not part of the XML, so it is carried across by hand.
        obj.setXMLSize( getXMLSize() );
    
        mt.exit( false );
        TRACE.exit2(METHOD);
        return obj;
    }
    
    public PersistentObject cloneAs( String newName )
    throws GarrefenException
    {    
        // The clone loses its id and protection and takes the new name; everything else written to
        // XML is kept.
        PersistentObject obj = cloneObject();
        obj.clearId();
        obj.setProtected( false );
        obj.setName( newName );
        return obj;
    }
    
    
    /**
     * Pairs an object with three flags: never delete, never modify and never rename.
     */
    public static class InitialInstance
    {
        private PersistentObject _po = null;
        /**
         * All three flags default to false when the one-argument constructor is used.
         */
        private boolean _neverDelete = false;
        private boolean _neverModify = false;
        private boolean _neverRename = false;
        
        protected InitialInstance( PersistentObject po )
        {
            _po = po;
        }
        
        /**
         * The flags are stored as given.
         */
        protected InitialInstance( PersistentObject po, 
                                   boolean neverDelete, 
                                   boolean neverModify, 
                                   boolean neverRename )
        {
            _po = po;
            _neverDelete = neverDelete;
            _neverModify = neverModify;
            _neverRename = neverRename;
        }
        
        public PersistentObject getPersistentObject()
        {
            return _po;
        }
        
        public boolean neverDelete()
        {
            return _neverDelete;
        }
        
        public boolean neverModify()
        {
            return _neverModify;
        }
        
        public boolean neverRename()
        {
            return _neverRename;
        }
        
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            
            sb.append( "InitialInstance:" );
            sb.append( _po );
            
            return sb.toString();
        }
    }
    
    
    /**
     * Static, so subclasses can only provide their own same-named static method; calling it
     * through PersistentObject always returns null.
     */
    public static InitialInstance[] getInitialInstances()
    {
        return null;
    }
    
    public static String getLastModItemId( Type type ) {

        String fid = null;

        // If IDFactory rejects the type, the result is null.
        try {
            fid = IDFactory.fakeID( type, "LastModified" ).toString();
        }
        catch( InvalidArgument ia ) {
            // Ignored; null is returned.
        }

        return fid;
    }
    
    public static InitialInstance createLastModItem( PersistentObject obj ) {
        InitialInstance ii = null;

        // The name LastModified is what create(Element) uses to rebuild the object as Fake.
        obj.setName("LastModified");
        // The id is derived from the object's type, so each type gets a single marker id.
        obj.setId(PersistentObject.getLastModItemId(obj.getType()));
        obj.setCounterValue(0L);
        // The marker is never deleted and never renamed, but may be modified.
        ii = new InitialInstance( obj, true, false, true );

        return ii;
    }
    
    public static InitialInstance[] createLastModItemList( PersistentObject obj ) {
        InitialInstance   ii = createLastModItem( obj );
        InitialInstance[] iia = new InitialInstance[1];

        // A one-element array wrapping the marker.
        iia[0] = ii;
        return iia;
    }
    
    public static InitialInstance createLastModItem( Type type ) {
        InitialInstance lastModItem = null;

        // A Fake of the given type carries the marker, since create(Element) reads it back as
        // Fake.
        PersistentObject fake = new Fake( type );
        lastModItem = createLastModItem( fake );

        return lastModItem;
    }
    
    public int compareTo( Object o )
    {
        // Equal objects compare as 0.
        if ( equals( o ) )
            return 0;
        
        String name;
        
        // A missing name falls back to toString, whose form is "TYPE:null".
        name = getName();
        if ( name == null )
        {    
            name = toString();
        }    
        
        String oName;
        
        // Other objects are compared through their toString.
        if ( o instanceof PersistentObject )
        {    
            oName = ((PersistentObject)o).getName();
        }    
        else
        {    
            oName = o.toString();
        }
        
        return name.compareTo( oName );
    }
    
    public int hashCode() 
    {   
        String name;
        
        // Name-based, like the name fallback in equals.
        name = getName();
        if ( name == null )
        {    
            // Objects without a name fall back to identity hashing.
            return super.hashCode();
        }    
        
        return name.hashCode();
    }    
    
    
    public Reference getReference() 
    throws NamingException 
    {
    	// Builds the JNDI reference through XmlObjectFactory.
    	return XmlObjectFactory.getReference(this);
    }
    
    /**
     * Builds an attributes collection that contains all of the queryable
     * attributes of this PersistentObject.
     * @return
     *      A BasicAttributes collection, or null if there are no values.
     */
    public BasicAttributes getBasicAttributes() 
    {
        // A null id array selects every queryable attribute.
        return getBasicAttributes(this, (String[])null);
    }
    
    public BasicAttributes getBasicAttributes(String[] attrIds) 
    {
        // The id array filters the queryable attributes by name.
        return getBasicAttributes(this, attrIds);
    }
    
    public static BasicAttributes getBasicAttributes(PersistentObject po, String[] attrIds) 
    {
        final String METHOD = "getBasicAttributes";
        TRACE.entryMsg2(METHOD, "po={0}, attrIds={1}", po, attrIds);

        BasicAttributes basicAttrs = null;

        // A null id array requests all attributes, an empty one none.
        if (attrIds == null || Util.length(attrIds) > 0) {

            // Values come from the queryable set only, so summary-only attributes never appear
            // here.
            WSAttributes wsattrs = po.getQueryableAttributes();
            TRACE.variable3(METHOD, "wsattrs", wsattrs);

            if (wsattrs != null) {
                WSAttribute[] attrArray = wsattrs.getAll();

                // Util.length treats a null array as empty.
                for (int i = 0; i < Util.length(attrArray); i++) {
                    WSAttribute wsa = attrArray[i];
                    TRACE.variable4(METHOD, "i", i);
                    TRACE.variable4(METHOD, "wsa", wsa);

                    if (wsa != null) {
                        String wsAttrId = wsa.getName();

                        // See if this attribute should be added.
                        boolean bRequested = (attrIds == null);
                        // Ids match case-insensitively, so a requested "name" selects the
                        // attribute named "Name".
                        for (int j = 0; !bRequested && (j < attrIds.length); j++)
                          if (attrIds[j].equalsIgnoreCase(wsAttrId))
                            bRequested = true;

                        // If the ID attr matched request, then add the attribute
                        if (bRequested) {
                          // The ordered flag of the source attribute is kept.
                          BasicAttribute basicAttr = new BasicAttribute(wsAttrId, wsa.isOrdered());
                          AttributeValues vals = wsa.getAttrValues();
						  // Every value is copied into the BasicAttribute in order.
						  for (int j= 0 ; vals != null && j < vals.size() ; j++) {
							  Object val = vals.get(j);
							  basicAttr.add(val);
							  if (TRACE.level4(METHOD)) {
								  TRACE.info(METHOD, "value[" + i + "," + j + "]=" + val);
							  }
						  }
                          
						  // Created only when at least one attribute is selected, so an empty id
						  // array, or no matches, returns null.
						  if (basicAttrs == null) {
						      basicAttrs = new BasicAttributes();
						  }
                          
                          basicAttrs.put( basicAttr );
                        }
                    }
                }
            }
        }

        TRACE.exit2(METHOD, "basicAttrs=" + basicAttrs);
        return basicAttrs;
    }
}
