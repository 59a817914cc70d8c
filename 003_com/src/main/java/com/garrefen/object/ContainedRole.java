package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * Links an owner to one role through an ObjectRef, together with how the role is associated,
 * whether its approval needs special directions, and an optional condition. It is stored as a
 * ContainedRole element.
 */
public class ContainedRole extends AbstractXmlObject
    implements AttributeBag
{
    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    public static final String code_id = 
        "$Id: ContainedRole.java,v 1.12 2008/11/05 21:58:49 jdoe Exp $";

    private static final String CLASS = 
        "com.garrefen.object.ContainedRole";
    
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** The type of the associated assignment. Possible values: required, conditional, or optional.*/
    public static final String ASSOCIATION_TYPE = "associationType";
    
    /** A flag that indicates whether this assignment has special approval directions.*/
    public static final String APPROVAL_REQUIRED = "approvalRequired";
    
    /** The condition associated with the assignment of this role.*/
    public static final String CONDITION = "condition";

    /** Required association type.*/
    public static final String REQUIRED_ASSOCIATION = "required";
    
    /** Conditional association type.*/
    public static final String CONDITIONAL_ASSOCIATION = "conditional";

    /** Optional association type.*/
    public static final String OPTIONAL_ASSOCIATION = "optional";

    //--------------------------------------------------------------------------
    //
    // Class Variables
    //
    //--------------------------------------------------------------------------
    
    /** The owner of this "contained role". */
    private PersistentObject _owner;
    
    /** The ObjectRef of the role this relationship links to. */
    private ObjectRef _roleRef;
    
    /** The association type for this relationship. */
    private String _associationType;
    
    /** Flag indicating whether separate approval directions present. */
    private boolean _approvalRequired;
    
    /** The condition for this relationship. */
    private GenericObject _condition;

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    /**
     * Creates a new empty ContainedRole.
     */    
    public ContainedRole() {
    }

    /**
     * Creates a new ContainedRole that refers to the given role.
     * 
     * @param roleRef Reference to the contained role.
     */    
    public ContainedRole(ObjectRef roleRef) {
        setRoleRef(roleRef);
        // Only this constructor defaults the association type to required. The empty and XML
        // constructors leave it null unless the element carries the attribute.
        _associationType = REQUIRED_ASSOCIATION;
        _owner = null;
    }

    /**
     * Creates a new ContainedRole, initialized from the given XML.
     */
    public ContainedRole(Element e)
        throws GarrefenException {

        // A null element leaves every field unset.
        parseXml(e);
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    public boolean equals(Object obj) {
    	// Equality depends only on the role reference. Association type, approval flag, condition
    	// and owner are ignored, and with no role reference the result is always false.
    	return obj instanceof ContainedRole && getRoleRef() != null && getRoleRef().equals(((ContainedRole)obj).getRoleRef());
    }
    
    // 
    // Implement AbstractXmlObject.getElementName()
    //

    public String getElementName() {
        return ELEMENT;
    }
    
    // 
    // Class Methods
    //
    
    /**
     * Gets the way in which tasks should be associated with the contained role.
     * 
     * @return The way in which tasks should be associated with the contained role.
     */
    public String getAssociationType() {
        return _associationType;
    }

    /**
     * Sets the way in which tasks should be associated with the contained role.
     * 
     * @param type The way in which tasks should be associated with the contained role.
     */
    public void setAssociationType(String type) {
        _associationType = type;
    }

    /**
     * Sets the owner of this ContainedRole.
     * 
     * @param owner The owner of this ContainedRole.
     */
    public void setOwner(PersistentObject owner) {
        _owner = owner;
    }

    /**
     * Gets the owner of this ContainedRole.
     * 
     * @return The owner of this ContainedRole.
     */
    public PersistentObject getOwner() {
        return _owner;
    }

    /** Gets the Role reference object.*/
    public ObjectRef getRoleRef() {
        return _roleRef;
    }

    /**
     * Resolves the contained role's ObjectRef and returns the role. The ObjectRef
     * will try to resolve itself if it exists in a Cache, otherwise the 
     * ContainedRole needs an owner that it can call resolve on.
     * 
     * @return The contained role.
     * 
     * @throws GarrefenException
     */
    public Role getRole() throws GarrefenException {
        // Returns null when there is no role reference. A cached object on the reference is used
        // first, and the owner is needed only when that is absent.
        Role r = null;
        
        // If the roleRef != null, this role exists.
        if (_roleRef != null) {
            r = (Role) _roleRef.getObject();

            // If it wasn't already cached, try to resolve
            if (r == null) {
                if (_owner == null) {
                    String msg = "ContainedRole has no owner, cannot " +
                        "resolve Role reference.";
                    throw new GarrefenException(msg);    
                }
                
                // Resolution errors from the owner propagate to the caller.
                r = (Role) _owner.resolve(_roleRef);
            }
        }
        
        return r;
    }
    
    /** Sets the Role reference object.*/
    public void setRole(Role r) {
        // Replaces any earlier reference, including one built by name.
        _roleRef = ObjectRef.create(r);
    }

    /** Sets the Role reference object.*/
    public void setRoleRef(ObjectRef ref) {
        _roleRef = ref;
    }

    /**
     * Gets the name of the contained role. 
     * 
     * @return The name of the contained role.
     */
    public String getName() {
        String name = null;
        
        if (_roleRef != null) {
            // Check to see if the ObjectRef has been resolved
            name = _roleRef.getName();
    
            // see if this is already resolved
            if ((name == null) && (_owner != null)) {
                // Resolution errors are swallowed so that a name lookup never throws. The name is
                // then read again from the same reference, so only a resolve that updates this
                // reference changes the result.
                try {
                    // Try to resolve this reference
                    _owner.resolve(_roleRef);
                } catch (GarrefenException e) { }
    
                name = _roleRef.getName();
            }
        }
        
        return name;
    }

    /**
     * Gets the display name of the role. 
     * 
     * @return The display name of the role.
     */
    public String getDisplayName() {
        String name = null;
        
        if (_roleRef != null) {
            // Check to see if the ObjectRef has been resolved
            name = _roleRef.getDisplayName();
    
            // see if this is already resolved
            if ((name == null) && (_owner != null)) {
                // Same pattern as getName: failures are ignored and the display name is re-read
                // from the reference afterwards.
                try {
                    // Try to resolve this reference
                    _owner.resolve(_roleRef);
                } catch (GarrefenException e) { }
    
                name = _roleRef.getDisplayName();
            }
        }
        
        return name;
    }

    /**
     * Sets the name of the role.
     * 
     * @param name The name of the role.
     */
    public void setName(String name) {
        // A null name drops the reference entirely. Any other name builds a fresh name-only ROLE
        // reference, discarding any id or cached object held before.
        if (name == null) {
            _roleRef = null;
        } else {
            _roleRef = new ObjectRef(Type.ROLE, name);
        }
    }

    /**
     * Gets the condition under which the role was assigned.
     * 
     * @return The condition under which the role was assigned.
     */
    public GenericObject getCondition() {
        return _condition;
    }

    /**
     * Sets the condition under which the role was assigned.
     * 
     * @param condition The condition under which the role was assigned.
     */
    public void setCondition(GenericObject condition) {
        _condition = condition;
    }

    /**
     * Flag indicating whether approval of the role assignment requires special directions.
     * 
     * @return <code>true</code> if approval of the role assignment requires special directions;
     *         <code>false</code> otherwise.
     */
    public boolean isApprovalRequired() {
        return _approvalRequired;
    }

    /**
     * Sets whether approval of the role assignment requires special directions.
     * 
     * @param required Whether approval of the role assignment requires special directions.
     */
    public void setApprovalRequired(boolean required) {
        _approvalRequired = required;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // getName may trigger resolution through the owner. With no reference this appends "null".
        sb.append(getName());
        sb.append("(associationType=" + getAssociationType());
        sb.append(" approvalRequired=" + isApprovalRequired() + ")");
        return sb.toString();
    }
    
    //--------------------------------------------------------------------------
    //
    // Persistent Methods
    //
    //--------------------------------------------------------------------------
    
    //
    // XML Constants
    //

    // ContainedRole XML Elements
    public static final String ELEMENT = "ContainedRole";

    // ContainedRole XML Attributes
    public static final String ATT_ASSOCIATION_TYPE = "associationType";
    public static final String ATT_APPROVAL_REQUIRED = "approvalRequired";

    // ContainedRole XML Elements
    public static final String EL_CONDITION = "RoleCondition";
    
    //
    // XmlObject
    //
    
    /**
     * Produces the XML representation of this ContainedRole object.
     *  
     * @param b The StringBuffer to build the XML into.
     * @param indent Number of spaces by which to indent XML.
     */
    public void toXml(StringBuffer b, int indent) {
        // Association type and approval flag are written as attributes, the role reference as a
        // nested ObjectRef, and the condition wrapped in RoleCondition. parseXml reads exactly
        // this layout.
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_ASSOCIATION_TYPE, _associationType);
        XmlUtil.addAttribute(b, ATT_APPROVAL_REQUIRED, _approvalRequired);
        XmlUtil.closeStartTag(b);

        // Omitted when unset, so a round trip keeps the reference null.
        if (_roleRef != null)
            _roleRef.toXml(b, indent + 2);

        if (_condition != null) {
            XmlUtil.addStartTag(b, indent + 2, EL_CONDITION, true);
            _condition.toXml(b, indent + 4);
            XmlUtil.addEndTag(b, indent + 2, EL_CONDITION);
        }
        
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    /**
     * Parses the XML representation of this ContainedRole object into this
     * object.
     * 
     * @param e XML element.
     * 
     * @throws GarrefenException Xml is invalid.
     */
    public void parseXml(Element e) throws GarrefenException {
        if (e != null) {
            // The association type is taken as stored and is not defaulted to required here.
            _associationType = XmlUtil.getAttribute(e, ATT_ASSOCIATION_TYPE);
            _approvalRequired = XmlUtil.getBooleanAttribute(e, ATT_APPROVAL_REQUIRED);

            // Only ObjectRef and RoleCondition children are recognized and other tags are skipped.
            // If a tag repeats, the last occurrence wins.
            Element child = XmlUtil.getChildElement(e);
            while (child != null) {
                String tag = child.getTagName();
                if (tag.equals("ObjectRef")) {
                    _roleRef = new ObjectRef(child);
                } else if (tag.equals(EL_CONDITION)) {
                    // Only the first child of RoleCondition is used. It must build a GenericObject
                    // or the cast fails.
                    Element conditionObj = XmlUtil.getChildElement(child);
                    _condition = (GenericObject)XmlObjectFactory.create(conditionObj);
                }
                child = XmlUtil.getNextElement(child);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //
    // AttributeBag Implementation
    //
    /////////////////////////////////////////////////////////////////////////
    
    /**
     * Get the attribute value of a certain role attribute.
     * 
     * @see com.garrefen.object.AttributeBag#getAttributeValues(com.sun.idm.object.IDMObjectClassAttribute)
     */
    public WSAttribute getAttributeValues(IDMObjectClassAttribute attrDef)
    {
        // attrDef must be non-null because its name is read unconditionally.
        return getAttributeValues(attrDef.getName());
    }

    /**
     * Get the attribute value of a certain role attribute.
     */
    protected WSAttribute getAttributeValues(String attrName)
    {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        WSAttribute wsa = null;
        if (attrName != null)
        {
            Attribute attr = Attribute.findAttribute(attrName);
            // The approval flag always yields a value, false included. Every other branch returns
            // null when its value is absent.
            if (Attribute.ROLE_APPROVAL_REQUIRED.equals(attr))
            {
                wsa = new WSAttribute(Attribute.ROLE_APPROVAL_REQUIRED, 
                                        Boolean.valueOf(isApprovalRequired()));
            }
            else if (Attribute.ROLE_ASSOCIATION_TYPE.equals(attrName))
            {
                String associationType = getAssociationType();
                if (associationType != null) 
                {
                    wsa = new WSAttribute(Attribute.ROLE_ASSOCIATION_TYPE, 
                                          associationType);
                }
            }
            else if (Attribute.ROLE_REF.equals(attrName))
            {
                ObjectRef roleRef = getRoleRef();
                // The reference is exposed by id only. A name-only reference, such as one made by
                // setName, yields no value.
                if (roleRef != null && roleRef.getId() != null)
                {
                    wsa = new WSAttribute(Attribute.ROLE_REF, roleRef.getId());
                }
            }
            else if (Attribute.PRIMARY_OBJECT_CLASS.equals(attr))
            {
                // Set the primary objectClass attribute.
                IDMObjectClass primaryObjectClass =
                        IDMSchema.getObjectClass("ContainedRole");
                if (primaryObjectClass != null) 
                {
                    wsa = new WSAttribute(Attribute.PRIMARY_OBJECT_CLASS,
                                          primaryObjectClass);
                }
            }
            else if (Attribute.OBJECT_CLASS.equals(attr))
            {
                // The objectClass attribute is multi-valued and includes all the
                // superclasses of the primary objectclass.
                IDMObjectClass primaryObjectClass =
                    IDMSchema.getObjectClass("ContainedRole");

                if (primaryObjectClass != null)
                {
                    // Multi-valued: the primary class plus all its superclasses, as strings.
                    wsa = new WSAttribute(Attribute.OBJECT_CLASS.getName(),
                                          IDMSchema.getObjectClassHierarchy(primaryObjectClass),
                                          Syntax.STRING);
                }
            }
            else
            {
                // Unknown attributes are only traced and the result is null.
                String msg = "Found no value for attribute: " + attrName;
                TRACE.info3(METHOD, msg);
            }
        }
        TRACE.exit2(METHOD, wsa);
        return wsa;
    }

}
