/*
 * Administrator principal carrying an encrypted password, an email address and an optional
 * reference to another administrator stored under the Forward tag. The XML methods come in pairs:
 * parseSubclassAttributes reads the password and email attributes that addSubclassAttributes
 * writes, and parseSubclassElements reads the Forward child that addSubclassElements writes. Both
 * element methods then hand over to the common principal element code. getAttributeValues exposes
 * the email plus admin group and controlled object group ids, resolveSummaryAttributes turns those
 * ids into names, and getSummaryAttributes trims the summary. The forward reference also joins
 * getReferences and is resolved to an Administrator only on demand.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Administrator extends Principal
{
    public static final String code_id = "$Id: Administrator.java,v 1.12 2008/11/05 21:58:49 kd229373 Exp $";
    private static final String CLASS = "com.garrefen.object.Administrator";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    ///////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ///////////////////////////////////////////////////////////////////////////

    private static final long serialVersionUID = -1143489464611775622L;

    /**
     * Tag of the child element holding the forward administrator reference; addSubclassElements
     * writes with it and parseSubclassElements matches on it, so both sides stay in step.
     */
    private static final String EL_FORWARD = "Forward";
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    ///////////////////////////////////////////////////////////////////////////

    private transient EncryptedData _password = null;
    /**
     * Set from the email attribute when parsing; a missing attribute yields an empty string under
     * DOM rules rather than null, and getAttributeValues treats that as no value.
     */
    private String _email = null;
    /**
     * Transient, so default Java serialization skips it and it survives only through the XML
     * Forward element. When null, getReferences adds nothing and getForwardAdmin returns null.
     */
    transient ObjectRef _forwardAdmin;
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ///////////////////////////////////////////////////////////////////////////

    public Administrator()
    {
        super((IDMObjectClass)null);
    }

    public Administrator( Element e ) throws GarrefenException
    {
        super((IDMObjectClass)null);

        // Fills the fields from the element through the inherited parse, after the superclass has
        // been set up with no object class.
        parseXml(e);
    }
    
    public Administrator( String name ) 
    {
        super((IDMObjectClass)null);

        setName( name );
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Type
    //
    ///////////////////////////////////////////////////////////////////////////

    public  Type    getType()
    {
        return Type.ADMINISTRATOR;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // References
    //
    ///////////////////////////////////////////////////////////////////////////

    /**  Get all of the references that this entity has.
     *
     */
    public  ArrayList   getReferences()
    {
        ArrayList   refs;

        // The superclass list is extended in place, so the forward reference comes after all
        // inherited references.
        refs = super.getReferences();
        if ( _forwardAdmin != null )
            refs.add(_forwardAdmin);

        return(refs);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    ///////////////////////////////////////////////////////////////////////////
    

    public EncryptedData getPassword() { return _password; }

    public String    getEmail() { return( _email ); }

    public ObjectRef getForwardAdminRef() { return _forwardAdmin; }
    
    public Administrator getForwardAdmin()
    
        throws GarrefenException
        
        {
        // The reference is resolved again on each call through the inherited resolve, and the cast
        // assumes it points at an administrator.
        return ( _forwardAdmin != null
                 ? (Administrator) resolve( _forwardAdmin )
                 : null );
        }

    public List listSummaryAttributes() 
    {
        // Adds the two group attributes whose values getAttributeValues produces as ids;
        // resolveSummaryAttributes below swaps those ids for names.
        List sattrs = super.listSummaryAttributes();
        sattrs.add(Attribute.MEMBER_ADMIN_GROUPS);
        sattrs.add(Attribute.CONTROLLED_OBJECT_GROUPS);
        return sattrs;
    }

    public static void resolveSummaryAttributes( ObjectCache cache,
                                                 WSAttributes attrs )
        throws GarrefenException
    {
        // Runs the generic resolution first, then maps admin group ids to admin group names and
        // controlled object group ids to object group names, each looked up in the cache under its
        // own type.
        PersistentObject.resolveSummaryAttributes(cache, attrs);
        // replace ids with names
        resolveIdsToNames(cache, Attribute.MEMBER_ADMIN_GROUPS.toString(), 
                          Type.ADMIN_GROUP, attrs);
        resolveIdsToNames(cache, Attribute.CONTROLLED_OBJECT_GROUPS.toString(), 
                          Type.OBJECT_GROUP, attrs);
    }

    public List listQueryableAttributes() {
        List qattrs = super.listQueryableAttributes();
        // Email is the only attribute this class adds to the inherited queryable set.
        qattrs.add(Attribute.EMAIL);
        return qattrs;
    }

    // Summary attributes, with multi-valued member object groups dropped
    // and group lists truncated.
    public WSAttributes getSummaryAttributes()
    {
        String METHOD = "getSummaryAttributes";
        TRACE.entry1(METHOD);
        WSAttributes result = super.getSummaryAttributes();
        TRACE.variable3(METHOD, "superclass result", result); 
        WSAttribute wsaMOG = result.get(Attribute.MEMBER_OBJECT_GROUPS);
        TRACE.variable4(METHOD, "wsaMOG", wsaMOG); 
        // The member object groups attribute is kept only when it holds exactly one value; with
        // zero or with two or more values it is removed from the summary entirely.
        if (wsaMOG != null && wsaMOG.size() != 1) {
            result.remove(Attribute.MEMBER_OBJECT_GROUPS);
            TRACE.variable3(METHOD, "removed wsaMOG", wsaMOG); 
        }

        int numRemoved;
        // One cap is passed to truncate for both group lists below; the count truncate returns is
        // used only for tracing.
        int maxValues = 6;
        TRACE.variable3(METHOD, "maxValues", maxValues); 

        WSAttribute wsaMAG =
            result.get(Attribute.MEMBER_ADMIN_GROUPS);
        if (wsaMAG != null) {
            numRemoved = wsaMAG.truncate(maxValues);
            if (TRACE.level3(METHOD))
                TRACE.info(METHOD, "Truncation removed {0} values from {1}", 
                           new Integer(numRemoved), wsaMAG); 
        }

        WSAttribute wsaCOG =
            result.get(Attribute.CONTROLLED_OBJECT_GROUPS);
        if (wsaCOG != null) {
            numRemoved = wsaCOG.truncate(maxValues);
            if (TRACE.level3(METHOD))
                TRACE.info(METHOD, "Truncation removed {0} values from {1}", 
                           new Integer(numRemoved), wsaCOG); 
        }
        TRACE.exit1(METHOD, result);
        return result;
    }

    /**
     * Get values for the named attribute.
     *
     * @param attrName - name of the attribute to be returned.
     *
     * @return the attribute's values, or null if there are none.
     */
    protected WSAttribute getAttributeValues(String attrName)
    {
        final String   METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName); 
        WSAttribute wsa = null;

        // A null name skips every branch, so the method returns null.
        if (attrName != null)
        {
            // Builds the attribute lazily from the controlled object group refs. Empty ids are
            // skipped, and so are ids already present in any case, so refs with ids "G1", "g1" and
            // "" give the single value "G1". If no ref has an id, wsa stays null and null is
            // returned.
            if (Attribute.CONTROLLED_OBJECT_GROUPS.equals(attrName)) {
                List cogRefs = _controlledObjectGroupRefs;
                int numCogRefs = Util.size(cogRefs);
                for (int i = 0; i < numCogRefs; i++) {
                    ObjectRef cogRef = (ObjectRef) cogRefs.get(i);
                    String cogId = cogRef.getId();
                    if (Util.length(cogId) > 0) {
                        if (wsa == null ||
                            !wsa.containsIgnoreCase(cogId)) {
                            if (wsa == null) {
                                wsa = new WSAttribute(Attribute.CONTROLLED_OBJECT_GROUPS);
                            }
                            wsa.add(cogId);
                        }
                    }
                }
            }
            else if (Attribute.EMAIL.equals(attrName)) {
                // An empty or missing email gives null instead of an attribute with an empty
                // value.
                if (Util.length(_email) > 0) {
                    wsa = new WSAttribute(Attribute.EMAIL, _email);
                }
            }
            else if (Attribute.MEMBER_ADMIN_GROUPS.equals(attrName)) {
                // Same lazy, case-insensitive de-duplication as the controlled object group
                // branch, applied to the admin group refs.
                List adminGroupRefs = _adminGroupRefs;
                int numAdminGroupRefs = Util.size(adminGroupRefs);
                for (int i = 0; i < numAdminGroupRefs; i++) {
                    ObjectRef adminGroupRef = (ObjectRef) adminGroupRefs.get(i);
                    String adminGroupId = adminGroupRef.getId();
                    if (Util.length(adminGroupId) > 0) {
                        if (wsa == null ||
                            !wsa.containsIgnoreCase(adminGroupId)) {
                            if (wsa == null) {
                                wsa = new WSAttribute(Attribute.MEMBER_ADMIN_GROUPS);
                            }
                            wsa.add(adminGroupId);
                        }
                    }
                }
            }
            else
            if (wsa == null) {
                // Any other attribute name is answered by the superclass.
                wsa = super.getAttributeValues(attrName);
            }
        }
        TRACE.exit2(METHOD, wsa); 
        return(wsa);
    }
    

    ///////////////////////////////////////////////////////////////////////////
    //
    // XML support
    //
    ///////////////////////////////////////////////////////////////////////////

    /**  Adds this class's specific attributes.
     *
     */
    protected void  addSubclassAttributes( StringBuffer b )
    {
        super.addSubclassAttributes(b);

        // The password is written only when one is set, in its encoded toString form, which
        // parseSubclassAttributes reads back with fromString.
        if (_password != null)
        {
            XmlUtil.addAttribute( b, "password", _password.toString() );
        }

        // Email is written after the inherited attributes, whether or not it is set.
        XmlUtil.addAttribute( b, "email", _email);
    }

    protected void  addSubclassElements( StringBuffer b )
    {
        // The reference is written at indent level 2 under the Forward tag, before the common
        // principal elements.
        if ( _forwardAdmin != null )
            _forwardAdmin.toXml( b, 2, EL_FORWARD);

        // Call this last
        addCommonPrincipalElements(b);
    }

    protected void  parseSubclassAttributes( Element e )

        throws GarrefenException

    {
        if ( e != null )
        {
            // Inherited attributes are parsed before this class's own.
            super.parseSubclassAttributes(e);

            EncryptedData   epwd = null;
            String          pwdValue;

            // A plain-text value under asciipassword takes precedence and goes to the
            // EncryptedData constructor. Only when it is absent (an empty string) is the encoded
            // password attribute decoded with fromString, which matches the form
            // addSubclassAttributes writes.
            pwdValue = e.getAttribute("asciipassword");
            if (!pwdValue.equals(""))
            {
                epwd = new EncryptedData(pwdValue);
            }
            else
            {
                pwdValue = e.getAttribute("password");
                if (!pwdValue.equals(""))
                {
                    epwd = new EncryptedData();
                    epwd.fromString(pwdValue);
                }
            }

            // When neither attribute is present, the existing password is kept rather than
            // cleared.
            if (epwd != null)
                _password = epwd;
            
            _email = e.getAttribute("email");
        }
    }

    protected void  parseSubclassElements(Element e)

        throws GarrefenException

    {
        if ( e != null )
        {
            Element         child;
            String          tag;

            child = XmlUtil.getChildElement(e);
            // Walks every child element. A Forward tag sets the reference and other tags are left
            // to the common principal parsing. If several Forward elements appear, the last one
            // wins.
            while (child != null)
            {
                tag = child.getTagName();

                if ( tag.equals( EL_FORWARD) )
                    _forwardAdmin = ObjectRef.parseXmlWrapper(child);

                child = XmlUtil.getNextElement(child);
            }
            
            // Call this last
            parseCommonPrincipalElements(e);
        }
    }
    
}
