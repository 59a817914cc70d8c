package com.garrefen.object;

import com.garrefen.msgcat.Message;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The ObjectRef class is used to simply reference an object without
 * containing its content.
 */
public class ObjectRef extends AbstractXmlObject implements Comparable
{
    public static final String code_id = "$Id: ObjectRef.java,v 1.11 2008/11/05 21:58:49 kd229373 Exp $";

    //
    // XML parsing constants
    //
    public static final String ELEMENT = "ObjectRef";
    public static final String WRAPPER_ELEMENT = "ObjectRefs";


    //
    // Same as PersistentObject
    //
    Type _type;
    String _id;
    String _name;
    String _displayName;

    //
    // ObjectRef-specific stuff
    //
    String _qualifier;                  // Optional qualifier, compared in isIdentityEqual.

    //
    // Only one of the handle or the above fields are set.
    //
    ObjectHandle _handle;

    boolean _isDeleted;                 // Stamped true when deleted, for clients to notice.
    boolean _isWeak;                    // Reference to a weakly cached object.



    //
    // Constructors
    //

    public ObjectRef(Type type, String id, String name)
    {
        _type = type;
        _id = id;
        _name = name;
        _displayName = null;
        confirmValidSilently();
    }

    public ObjectRef(Type type, String id, String name, String displayName)
    {
        _type = type;
        _id = id;
        _name = name;
        _displayName = displayName;
        confirmValidSilently();
    }

    public ObjectRef(Type type, String nameOrId)
    {
        _type = type;
        // PersistentObject.isId decides which field is set; the other stays null.
        if( PersistentObject.isId( nameOrId ) ) {
            _id = nameOrId;
        } else {
            _name = nameOrId;
        }
        confirmValidSilently();
    }

    protected ObjectRef(ObjectHandle h)
    {
        _handle = h;
    }

    public ObjectRef( PersistentObject o ) {

        if (o != null) {

            ObjectHandle h = null;
            ObjectCache c = o.getCache();

            // Objects without a cache get their own handle. Cached objects get their handle from
            // the cache.
            if( c == null ) {

                h = new ObjectHandle(o);

            } else {

                try {
                    h = c.getHandle(o);
                } catch (GarrefenException e) {
                    System.out.println("ObjectRef(): " + e.toString());
                }
            }

            setHandle(h);

        }

        confirmValidSilently();
    }

    public ObjectRef(Element e) throws GarrefenException {
        parseXml(e);
        confirmValid();
    }

    /**
     * Copies current values even from a resolved reference, so the copy is unresolved and not tied
     * to any handle. The deleted stamp is not carried over.
     */
    public ObjectRef( ObjectRef ref ) {
        this._type = ref.getType();
        this._id = ref.getId();
        this._name = ref.getName();
        this._isWeak = ref.isWeak();
        this._displayName = ref.getDisplayName();
        this._qualifier = ref.getQualifier();

        confirmValidSilently();
    }

    public ObjectRef() {
    }

    public void setType(Type type) {
        // Ignored on a resolved reference, unlike setId and setName, which throw.
        if( _handle == null ) {
            _type = type;
        }
    }

    /**
     * Constructors use this so an incomplete reference is reported on standard output but still
     * created. Only the Element constructor throws.
     */
    private void confirmValidSilently() {
        try {
            confirmValid();
        } catch (com.garrefen.util.InternalError e) {
           System.out.println(e.toString());
        }
    }

    /**
     * A resolved reference needs a handle with a live object. An unresolved one needs a type plus
     * a name or ID. If both checks fail, the name/ID message is reported.
     */
    public void confirmValid() throws com.garrefen.util.InternalError 
    {
        String errMsg = null;

        // 
        // If it is fully resolved, then all is well.
        // If it is only partially resolved, then confirm that we know type and either name or id.
        //
        if( _handle != null ) {
            if( _handle.getObject() == null ) { errMsg = "ObjectRef(): ERROR: Handle to null object."; }
        } else {
            if( _type == null ) { errMsg = "ObjectRef(): ERROR: Type is null."; }
            if( (_name == null) && (_id == null) ) { errMsg = "ObjectRef(): ERROR: At least one of name or id must be supplied."; }
        }

        if( errMsg != null ) {
            throw new com.garrefen.util.InternalError(errMsg);
        }
    }

    /**
     * Factory used to create an object reference from an object.
     */
    static public ObjectRef create( PersistentObject obj )
    {
        ObjectRef ref = null;

        if( obj != null ) { ref = new ObjectRef(obj); }   

        return ref;
    }

    /**
     * Factory used to create an object reference from a type and a name or ID.
     */

    static public ObjectRef create( Type type, String nameOrId )
    {
        ObjectRef ref = null;

        // These factories return null instead of building an invalid reference.
        if( ( type != null ) && ( nameOrId != null ) ) {
            ref = new ObjectRef( type, nameOrId );
        }

        return ref;
    }

    /**
     * Create an ObjectRef for the given object type, (non-null) name or ID.
     */

    static public ObjectRef create( Type type, String id, String name )
    {
        ObjectRef ref = null;

        if( ( type != null ) && ( ( name != null) || ( id != null)  ) ) {
            ref = new ObjectRef( type, id, name );
        }

        return ref;
    }

    /**
     * Create an ObjectRef for the given object type, (non-null) name or ID.
     */

    static public ObjectRef create( Type type, String id, String name, String displayName )
    {
        ObjectRef ref = null;

        if( ( type != null ) && ( ( name != null) || ( id != null)  ) ) {
            ref = new ObjectRef( type, id, name, displayName );
        }

        return ref;
    }

    static public ArrayList copyReferences( ArrayList srclist )
    {
        ArrayList copy = null;

        if( srclist != null ) {

            // Every element must be an ObjectRef. The copies are unresolved, as with the copy
            // constructor.
            copy = new ArrayList();

            int size = srclist.size();
            for( int i = 0; i < size; i++ ) {
                ObjectRef src = (ObjectRef)srclist.get(i);
                copy.add( new ObjectRef( src ) );
            }
        }

        return copy;
    }

    /**
     * From a list of ObjectRefs and PersistentObjects, return the list of
     * their names. Other entries give a null name.
     */
    public static List getObjectNames(List src) throws GarrefenException {
        ArrayList viewlist = null;

        if( src != null ) {

            viewlist = new ArrayList();
            Iterator it = src.iterator();
            while( it.hasNext() ) {
                Object o = it.next();
                String name = null;

                if( o instanceof ObjectRef ) {
                    name = ((ObjectRef)o).getName();
                } else if( o instanceof PersistentObject ) {
                    PersistentObject po = (PersistentObject)o;
                    name = ((PersistentObject)o).getName();
                }
                // Null is added for unrecognized entries so positions stay aligned with src.
                viewlist.add( name );
            }
        }

        return viewlist;
    }


    /*
     * Returns the XML element name for this object.
     */
    public String getElementName() {
        return ELEMENT;
    }


    public Type getType() {
        // Resolved references read through the handle, so they follow the current object.
        return (_handle != null) ? _handle.getType() : _type;
    }

    public String getId()
    {
        return (_handle != null) ? _handle.getId() : _id;
    }

    /**
     * Return ID if available, then name.
     */
    public String getIdOrName()
    {
        return (_handle != null) ? _handle.getIdOrName() : ( _id != null ) ? _id : _name;
    }

    /**
     * Return name if available, then ID.
     */
    public String getNameOrId()
    {
        return (_handle != null) ? _handle.getNameOrId() : ( _name != null ) ? _name : _id;
    }

    /**
     * Set the ID. Throws an internal error if the reference is resolved.
     */
    public void setId(String id) throws com.garrefen.util.InternalError 
    {
        if( _handle != null ) {
            throw new com.garrefen.util.InternalError("Setting ID in resolved ObjectRef.");
        } else {
            _id = id;
            // Setting an ID clears the deleted stamp, so the reference counts as live again.
            setDeleted(false);
        }
    }

    /**
     * Get the name of this referenced object.
     */
    public String getName()
    {
        return (_handle != null) ? _handle.getName() : _name;
    }

    /**
     * Set the name of the referenced object. 
     * 
     * Error tolerance: an internal error if the reference is resolved.
     */
    public void setName(String name) throws com.garrefen.util.InternalError 
    {
        if( _handle != null ) {
            throw new com.garrefen.util.InternalError("Setting name in resolved ObjectRef.");
        } else {
            _name = name;
        }
    }
    /**
     * Get the display name of this referenced object.
     */
    public String getDisplayName()
    {
        return (_handle != null) ? _handle.getDisplayName() : _displayName;
    }
    
    public String getDisplayableName()
    {
        String str = getDisplayName();
        if (str!=null) return str;
        return getName();
    }


    /**
     * Set the displayname of the referenced object. 
     * 
     * Ignored if the reference is resolved.
     */
    public void setdisplayName(String displayName)
    {
        if( _handle == null ) {
            _displayName = displayName;
        }
    }


    public boolean isQualified()
    {
        return ( _qualifier != null );
    }

    public String getQualifier()
    {
        return _qualifier;
    }

    public void setQualifier(String qualifier)
    {
        _qualifier = qualifier;
    }


    /**
     * Overridden toString() method.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        // The layout is type, then ":name" if non-empty, then "(id=...)", where an unknown ID
        // prints as null, then ":qualifier" if set.
        sb.append( getType() );

        String name = getName();
        if( name != null && name.length() > 0 ) {
            sb.append(":").append(name);
        }

        sb.append("(id=").append(getId()).append(")");

        if ( isQualified() ) {
            sb.append( ":" ).append( getQualifier() );
        }
        
        return sb.toString();
    }

    // /////////////////////////////////////////////////////////////////////////
    // 
    // Handle and object operations
    //
    // ////////////////////////////////////////////////////////////////////////

    public PersistentObject getObject()
    {
        return (_handle != null) ? _handle.getObject() : null;
    }
   
    /**
     * Get the embedded handle.
     */
    protected ObjectHandle getHandle()
    {
        return _handle;
    }

    /**
     * Set the handle. Setting it to null unresolves the reference.
     */
    protected void setHandle(ObjectHandle h)
    {
        if (h == null) {

            // Unresolve the ref if necessary by taking values from the handle.

            if (_handle != null) {

                _type = _handle.getType();
                _id = _handle.getId();
                _name = _handle.getName();
                _displayName = _handle.getDisplayName();

            }

            _handle = null;

        } else { // Resolve the ref by assigning the handle.

            _handle = h;
            _type = null;
            _id = null;
            _name = null;
            _displayName = null;
        }
    }

    public void unresolve() {
        setHandle(null);
    }

    // /////////////////////////////////////////////////////////////////////////
    // 
    // ObjectRef-specific methods
    //
    // ////////////////////////////////////////////////////////////////////////


    /**
     * Get the delete stamp.
     */
    public boolean isDeleted() {
        return _isDeleted;
    }

    /**
     * Set the delete stamp. Marking as deleted also unresolves the reference.
     */
    protected void setDeleted(boolean d) {
        _isDeleted = d;
        if( d ) { setHandle(null); }
    }

    /**
     * Is this referencing a weakly cached persistent object.
     */
    public boolean isWeak() {
        return _isWeak;
    }

    protected void setIsWeak(boolean w)
    {
        _isWeak = w;
    }


    /**
     * Is the persistent object provided referenced by this ObjectRef.
     * Types must match; IDs are compared if both are known, otherwise names,
     * ignoring case.
     */
    public boolean isReferencing(PersistentObject pobj) {

        boolean referencing = false;

        if (pobj != null) {

            Type thistype = this.getType();

            // Types are compared by identity, so both sides must hold the same Type instance.
            if (thistype == pobj.getType()) {        

                String thisid = this.getId();
                String otherid = pobj.getId();
                if (thisid != null && otherid != null) {
                    // IDs and names match ignoring case here, unlike isIdentityEqual, which is
                    // case-sensitive.
                    referencing = thisid.equalsIgnoreCase(otherid);
                } else {

                    String thisname = this.getName();
                    String othername = pobj.getName();
                    referencing = thisname != null && othername != null && thisname.equalsIgnoreCase(othername);
                }
            }
        }

        return referencing;
    }


    public boolean equals( Object obj ) {

        boolean equal = false;

        // A PersistentObject is compared through isReferencing, and an ObjectRef through
        // isIdentityEqual with qualifiers. Anything else is unequal.
        if (obj instanceof PersistentObject) {
            equal = isReferencing( (PersistentObject) obj );
        } else if (obj instanceof ObjectRef) {
            equal = isIdentityEqual( (ObjectRef) obj );
        }

        return equal;
    }


    /**
     * Comparitor. For object refs only.
     */
    public int compareTo(Object o) {
        int comparisonResult = 0;

            // Equal references give 0. Otherwise o must be an ObjectRef, ordered by
            // NAME_COMPARATOR.
            if(this.equals(o)) comparisonResult = 0;
            else comparisonResult = NAME_COMPARATOR.compare(this,o);

        return comparisonResult;
    }
    
   public int hashCode(){
       // The hash depends only on type and qualifier, since equal refs may differ in name or ID.
       Type type = getType();
       String qualifier = getQualifier();
       int h = (type != null) ? type.hashCode() : 0;
       return 31 * h + ((qualifier != null) ? qualifier.hashCode() : 0);
   }


    /**
     * Compare two object references: the types must match, then IDs are
     * compared if both are known, otherwise names.
     * 
     * @param oref (in) the object against which to check the identity.
     * @param checkQualifiers (in) check the object qualifiers.
     */
    public boolean isIdentityEqual( ObjectRef oref, boolean checkQualifiers )
    {
        boolean equal = false;

        if (oref != null) {


            if(this.getType() == oref.getType()) {      // Enables other checks
                String thisid = this.getId();
                String otherid = oref.getId();
                // IDs decide when both sides have one. A reference with only an ID never matches
                // one with only a name.
                if (thisid != null && otherid != null) {
                    equal = thisid.equals(otherid);
                } else {
                    String thisname = this.getName();
                    String othername = oref.getName();
                    equal = thisname != null && othername != null && thisname.equals(othername);
                }
            }

            // If neither has a qualifier, then the check is bypassed.

            if( (equal) && (checkQualifiers) && ((this.isQualified() || oref.isQualified()))) {
                // Once either side is qualified, both must be qualified with equal qualifiers.
                equal = (this.isQualified() && oref.isQualified() && (this.getQualifier().equals(oref.getQualifier())));
            }
        }

        return equal;
    }


    /**
     * Identity comparison including qualifiers.
     */
    public boolean isIdentityEqual( ObjectRef oref ) {

        return isIdentityEqual( oref, true );
    }


    // /////////////////////////////////////////////////////////////////////////
    // 
    // XML I/O methods
    //
    // ////////////////////////////////////////////////////////////////////////

    /*
     * Emit the reference, optionally inside a wrapper element.
     * Nothing is emitted for deleted or incomplete references.
     */
    public void toXml(StringBuffer b, int indent, String wrapper)
    {
        Type type = getType();
        String id = getId();
        String name = getName();
        String displayName = getDisplayName();

        // Deleted or incomplete references write nothing at all, not even the wrapper.
        if( ! _isDeleted ) {

            if (  (type != null ) && ( (id != null) || (name != null) ) ) {

                if( wrapper != null ) { 
                    XmlUtil.addStartTag( b, indent, wrapper, true );
                    // Inside a wrapper the reference is indented two more places.
                    indent += 2; 
                }

                // Indentation is written only when positive.
                if( indent > 0 ) { XmlUtil.addIndent(b, indent); }

                b.append("<").append(getElementName() );
                XmlUtil.addAttribute( b, "type", type );
                XmlUtil.addAttribute( b, "id", id );
                XmlUtil.addAttribute( b, "name", name );

                // isWeak is written only when true.
                if( isWeak() ) { XmlUtil.addAttribute( b, "isWeak", isWeak() ); }

                // The display name is omitted when null or equal to the name.
                if( ((displayName != null) && !displayName.equals(name)) ) {
                    XmlUtil.addAttribute( b, "displayName", displayName );
                }

                if( isQualified() ) {
                    XmlUtil.addAttribute( b, "qualifier", getQualifier() );
                }

                b.append("/>\n");

                // indent was advanced by 2 above, so the end tag goes back to the wrapper's level.
                if( wrapper != null ) { XmlUtil.addEndTag( b, indent-2, wrapper ); }
            }
        }
    }


    public void toXml(StringBuffer b, int indent)
    {
        toXml( b, indent, null );
    }


    public void parseXml(Element e) throws GarrefenException {

        // A type is required.

        String typeName = XmlUtil.getAttribute( e, "type");
        if( typeName == null ) {
            Message msg = new Message("Missing type name in <ObjectRef> element." );
            throw new com.garrefen.util.InternalError( msg );
        }

        // The Administrator type name is read as User.

        if( typeName.equals("Administrator") ) {
            typeName = "User";
        }

        Type type = Type.findType(typeName);
        if( type == null ) {
            Message msg = new Message("Unknown type " + typeName + " in <ObjectRef> element." );
            throw new com.garrefen.util.InternalError( msg );
        }
        _type = type;

        // Absent attributes become null.
        _id = XmlUtil.getAttribute( e, "id");
        _name = XmlUtil.getAttribute( e, "name");
        _displayName = XmlUtil.getAttribute( e, "displayName");
        _isWeak = XmlUtil.getBooleanAttribute( e, "isWeak");

        _qualifier = XmlUtil.getAttribute( e, "qualifier");

        // Require one or other, or both of id and name.

        if( _id == null && _name == null ) {
            Message msg = new Message("<ObjectRef> element with no name or ID." );
            throw new com.garrefen.util.InternalError( msg );
        }
    }
    
    /**
     * Helper method to output a list of ObjectRef's inside a wrapper element.
     * Deleted and null entries are skipped; no wrapper is emitted if nothing
     * remains.
     */
    public static void toXmlList( StringBuffer b, int indent, String wrapper, ObjectRef[] refs ) {

        if( refs != null ) {
        
            boolean wrapperEmitted = false;
            // A null wrapper defaults to ObjectRefs.
            if( wrapper == null ) { wrapper = WRAPPER_ELEMENT; }
            for( int i = 0; i < refs.length; i++ ) {
        
                ObjectRef ref = refs[i];
                if( ref != null ) {
                    if( ! ref.isDeleted() ) {
                        // The wrapper is opened on the first kept entry, so a list of only deleted
                        // or null refs writes nothing.
                        if( ! wrapperEmitted ) {
                            XmlUtil.addStartTag( b, indent, wrapper, true );
                            wrapperEmitted = true;
                        }
        
                        ref.toXml(b, indent + 2);
                    }
                }
            }
        
            if( wrapperEmitted ) {
                XmlUtil.addEndTag( b, indent, wrapper );
            }
        }
    }    

    /**
     * Helper method to output a collection of ObjectRef's inside a wrapper
     * element. Deleted and null entries are skipped; no wrapper is emitted if
     * nothing remains.
     */
    public static void toXmlList( StringBuffer b, int indent, String wrapper, Collection refs ) {

        if( refs != null ) {
        
            boolean wrapperEmitted = false;
            if( wrapper == null ) { wrapper = WRAPPER_ELEMENT; }
        
            Iterator it = refs.iterator();
            while( it.hasNext() ) {
        
                // Every element must be an ObjectRef.
                ObjectRef ref = (ObjectRef)it.next();
                if( ref != null ) {
                    if( ! ref.isDeleted() ) {
                        if( ! wrapperEmitted ) {
                            XmlUtil.addStartTag( b, indent, wrapper, true );
                            wrapperEmitted = true;
                        }
        
                        ref.toXml(b, indent + 2);
                    }
                }
            }
        
            if( wrapperEmitted ) {
                XmlUtil.addEndTag( b, indent, wrapper );
            }
        }
    }    
    
    public static ObjectRef parseXmlWrapper(Element e) throws GarrefenException {
        ObjectRef ref = null;

        if( e != null ) {

            // Only the first child element is parsed; with none, null is returned.
            Element refel = XmlUtil.getChildElement(e);
            if( refel != null ) {
                ref = new ObjectRef(refel);
            }
        
        }

        return ref;
    }
    

    /**
     * Parse a set of ObjectRef's and return them as a list, or null if there
     * are none.
     */
    public static ArrayList parseXmlList(Element e) throws GarrefenException {
        ArrayList list = null;

        // getElementsByTagName matches descendants at any depth in document order, not only direct
        // children. With none, null is returned, not an empty list.
        NodeList refs = e.getElementsByTagName(ObjectRef.ELEMENT);
        int len = refs.getLength();
        for( int i = 0; i < len; i++ ) {

            Element refel = (Element)refs.item(i);
            ObjectRef ref = new ObjectRef(refel);

            if( list == null ) {
                list = new ArrayList();
            }
            list.add( ref );        
        }
        return list;
    }


    public static ObjectRef[] parseXmlArray(Element e) throws GarrefenException {
        ObjectRef[] array = null;

        ArrayList list = parseXmlList( e );
        if( list != null ) {
            // Null when no ObjectRef elements were found.
            array = (ObjectRef[])list.toArray( new ObjectRef[list.size()] );
        }

        return array;
    }
    
    /**
     * Orders by type, then name, then ID. A step is skipped when either side lacks that value,
     * leaving 0. For example, same type with names "a" and "b" gives a negative result. Null refs
     * compare as 0.
     */
    public static class NameComparator implements Comparator, Serializable {
        /**
         * The constructor is package-private, so outside this package NAME_COMPARATOR is the
         * instance to use.
         */
        NameComparator() {}
        public int compare(final Object o1, final Object o2) {
            final ObjectRef or1 = (ObjectRef)o1;
            final ObjectRef or2 = (ObjectRef)o2;
            int comparisonResult = 0;
            if (or1 != null && or2 != null ) {
                if (or1.getType() != null) {
                    Type org2Type = or2.getType();
                    if (org2Type != null) {
                       comparisonResult =  or1.getType().compareTo(org2Type);
                    }
                }
                String org1Name = or1.getName();
                if (comparisonResult == 0 && org1Name != null ) {
                    String org2Name = or2.getName();
                    if (org2Name != null) {
                       comparisonResult = org1Name.compareTo(org2Name);
                    }
                }
                String or1Id = or1.getId();
                if (comparisonResult==0 && or1Id != null) {
                    String or2Id = or2.getId();
                    if (or2Id !=null) {
                       comparisonResult = or1.getId().compareTo(or2.getId());
                    }
                }
            }
            return comparisonResult;
        }
        public boolean equals(Object obj) {
            // The comparator holds no state, so all instances are equal.
            return (obj instanceof NameComparator); 
        }
    }

    /**
     * Return a copy of the list in which each ObjectRef is replaced by a copy.
     */
    public static List cloneObjectRefList( List src )
    {
        List dst = null;

        if( src != null ) {
            // The copy is a new list, so src keeps its original elements. Each slot is then
            // replaced by an unresolved copy.
            dst = new ArrayList( src );
            for( int i = 0; i < dst.size(); i++ ) {
                ObjectRef or = (ObjectRef)dst.get(i);
                dst.set( i, new ObjectRef( or ) );
            }
        }
        return dst;
    }

    /**
     * Singleton to provide defined sorted order on a set of ObjectRef's.
     */
    public static NameComparator NAME_COMPARATOR = new NameComparator();
}
