/*
 * Models one role assignment held by an owner object: a reference to the role, plus type, state,
 * flags, dated events and the references that caused the assignment. Instances are built empty,
 * from a role or reference (type "ITRole", state assigned), or by parsing a RoleInfo element.
 * toXml writes the same attributes and child elements that parseXml reads back. getRole, getName
 * and getDisplayName fall back to resolving the reference through the owner, so setOwner must be
 * called before that fall-back can work. getAttributeValues exposes a subset of the fields as
 * WSAttribute values for attribute queries.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;
import com.garrefen.msgcat.Severity;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents a reference to an assigned Role. It may also contain
 * scheduling and state information.
 * 
 * @see Role
 */
public class RoleInfo extends AbstractXmlObject implements AttributeBag {

    public static final String code_id =
        "$Id: RoleInfo.java,v 1.16.8.1 2009/11/19 18:46:57 dev1 Exp $";

    private static final String CLASS = "com.garrefen.object.RoleInfo";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * State values stored in _state; isAssigned tests with startsWith(ASSIGNED), so only states
     * beginning with "assigned" count as assigned and every pending state counts as not assigned.
     */
    public static final String PENDING_APPROVAL = "pendingApproval";
    public static final String PENDING_SAVE = "pendingSave";
    public static final String PENDING_SAVE_AND_APPROVAL = "pendingSaveAndApproval";
    public static final String PENDING_ACTIVATION_DATE = "pendingActivationDate";
    public static final String ASSIGNED = "assigned";

    //////////////////////////////////////
    //
    // Attributes
    //
    //////////////////////////////////////

    private PersistentObject _owner;

    /**
     * Equality, name lookups, role resolution and the ObjectRef child in XML all come from this
     * reference; null means the entry points at no role.
     */
    private ObjectRef _roleRef;

    // type of role assignment
    private String _type;

    /**
     * Normally one of the state constants above; isAssigned treats null as not assigned.
     */
    private String _state;

    /**
     * Stays null until the first addEvent, setEvents or a parsed Events element; events are looked
     * up by name, case-insensitively.
     */
    private List<GenericObject> _events;

    /**
     * This flag, _approvalRequired and _assignedByAuthoritativeSource are written to XML only when
     * true.
     */
    private boolean _directlyAssigned;

    private String _assignmentType;

    private boolean _approvalRequired;

    /**
     * addAssignedBy keeps this list free of entries equal by ObjectRef.equals, but setAssignedBy
     * and parseXml store whatever list they are given.
     */
    private List<ObjectRef> _assignedBy;

    private boolean _assignedByAuthoritativeSource;

    //////////////////////////////////////
    //
    // Schema
    //
    //////////////////////////////////////

    public static final String ELEMENT = "RoleInfo";

    /**
     * These attribute and element names are shared by toXml and parseXml; renaming one means
     * previously written XML no longer reads back into that field.
     */
    public static final String ATT_TYPE = "type";

    public static final String ATT_STATE = "state";

    public static final String ATT_ASSIGNMENT_TYPE = "assignmentType";

    public static final String ATT_APPROVAL_REQUIRED = "approvalRequired";

    public static final String ATT_DIRECTLY_ASSIGNED = "directlyAssigned";

    public static final String ATT_ASSIGNED_BY_AUTHORITATIVE_SOURCE = 
        "assignedByAuthoritativeSource";

    public static final String EL_EVENTS = "Events";

    public static final String EL_ASSIGNED_BY = "AssignedBy";

    //////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////

    public RoleInfo() {
    }

    public RoleInfo(Role role) {
        // The role is wrapped in a new reference, so the entry starts with the role object itself
        // available to getRole without an owner.
        this(new ObjectRef(role));
    }

    /**
     * Unlike the no-argument constructor, which leaves every field null or false, this one sets
     * the type to "ITRole" and the state to assigned.
     */
    public RoleInfo(ObjectRef roleRef) {
        setRoleRef(roleRef);

        _type = "ITRole";
        _state = ASSIGNED;
        _owner = null;
        _events = null;
        _directlyAssigned = false;
        _assignmentType = null;
        _approvalRequired = false;        
        _assignedBy = null;        
        _assignedByAuthoritativeSource = false;
    }

    public RoleInfo(Element e) throws GarrefenException {
        parseXml(e);
    }

    //////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////

    public boolean equals(Object obj) {
        // Two entries are equal when their role references are equal, whatever their state, type
        // or events; an entry with no reference is equal to nothing.
        return (getRoleRef() != null) &&
            getRoleRef().equals(((RoleInfo) obj).getRoleRef());
    }

    /**
     * Copies the RoleInfo.
     * 
     * @param roleInfo  RoleInfo
     */
    public void cloneObject(RoleInfo roleInfo) {
        // The copy is shallow: the events and assignedBy lists are shared, so a later addEvent or
        // addAssignedBy on either entry also shows in the other. A null argument leaves this entry
        // unchanged.
        if (roleInfo != null) {
            setRoleRef(roleInfo.getRoleRef());
            setType(roleInfo.getType());
            setState(roleInfo.getState());
            setOwner(roleInfo.getOwner());
            setEvents(roleInfo.getEvents());
            setDirectlyAssigned(roleInfo.isDirectlyAssigned());
            setAssignmentType(roleInfo.getAssignmentType());
            setApprovalRequired(roleInfo.isApprovalRequired());
            setAssignedBy(roleInfo.getAssignedBy());
            setAssignedByAuthoritativeSource(roleInfo.isAssignedByAuthoritativeSource());
        }
    }    

    /* ---- AbstractXmlObject Overrides ---- */

    public String getElementName() {
        return ELEMENT;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public void setOwner(PersistentObject owner) {
        this._owner = owner;
    }

    public PersistentObject getOwner() {
        return _owner;
    }

    public ObjectRef getRoleRef() {
        return _roleRef;
    }

    /**
     * Resolves the role reference and returns the role object.
     *
     * @return the role object
     *
     * @throws GarrefenException this Exception can be thrown in two cases:
     *   1. if the role owner is not set and the reference does not hold
     *      the role object
     *   2. if the role can not be resolved using the reference
     */
    public Role getRole() throws GarrefenException {

        // Returns null when there is no reference. The object already held by the reference is
        // used first; only when that is null is the owner asked to resolve it, and with no owner
        // that path throws.
        Role r = null;
        if (_roleRef != null) {
            r = (Role) _roleRef.getObject();
            if (r == null) {
                if (_owner == null) {
                    String msg = "RoleInfo has no owner, cannot resolve Role reference.";
                    throw new GarrefenException(msg,
                            Severity.ERROR);
                }
                r = (Role) _owner.resolve(_roleRef);
            }
        }

        return r;
    }

    public void setRole(Role r) {
        _roleRef = ObjectRef.create(r);
    }

    public void setRoleRef(ObjectRef ref) {
        this._roleRef = ref;
    }

    public String getName() {

        String name = null;

        if (_roleRef != null) {
            // The name comes from the reference itself; no owner call is made when it is already
            // present.
            name = _roleRef.getName();

            // If the name is not available from the role reference,
            // resolve the reference through the owner and try again.
            if ((name == null) && (_owner != null)) {

                try {
                    // The result of resolve is discarded and any failure is swallowed; only a name
                    // the call leaves on the reference is picked up, otherwise null is returned.
                    _owner.resolve(_roleRef);
                } catch (GarrefenException e) {
                    // Ignore.
                }
                name = _roleRef.getName();
            }
        }

        return name;
    }

    public String getDisplayName() {

        String name = null;

        if (_roleRef != null) {
            name = _roleRef.getDisplayName();

            // If the display name is not available from the role reference,
            // resolve the reference through the owner and try again.
            if ((name == null) && (_owner != null)) {

                try {
                    // Same fall-back as getName: the resolve result and failures are ignored, and
                    // the display name is read from the reference again.
                    _owner.resolve(_roleRef);
                } catch (GarrefenException e) {
                    // Ignore.
                }
                name = _roleRef.getDisplayName();
            }
        }

        return name;
    }

    public void setName(String name) {
        // Replaces the whole reference with a new ROLE reference built from the name alone, so any
        // id or object held by the previous reference is dropped; null clears it.
        if (name == null) {
            _roleRef = null;
        } else {
            _roleRef = new ObjectRef(Type.ROLE, name);
        }
    }

    public String getState() {
        return _state;
    }
   
    public void setState(String state) {
        _state = state;
    }
    

    /**
     * Convenience method to check if the role is assigned or not. 
     *
     * @return true if this role is currently assigned
     */
    public boolean isAssigned() {
        // Examples: "assigned" gives true, "pendingApproval" and "pendingActivationDate" give
        // false, and null gives false.
        if (_state == null) {
            return false;
        } else {
            return _state.startsWith(ASSIGNED);
        }
    }

    public List<GenericObject> getEvents() {
        return _events;
    }

    /**
     * Convenience method to get the specified event from this RoleInfo.
     * 
     * @param eventName
     * event to lookup
     */    
    public GenericObject getEvent(String eventName) {
        // Returns the first event whose name matches ignoring case, so "Activation" finds an event
        // named "activation"; returns null when there are no events or none match.
        GenericObject value = null;
        
        if (_events != null) {
            for (GenericObject event : _events) {
                if (event.getName().equalsIgnoreCase(eventName)) {
                    value = event;
                    break;
                }
            }
        }
        
        return value;
    }

    /**
     * Convenience method to get the displayName attribute for the specified event
     * from this RoleInfo.
     * 
     * @param eventName
     * event to lookup
     */
    public String getEventDisplayName(String eventName) {
        String displayName = null;

        GenericObject event = getEvent(eventName); 
        if (event != null) {
            // Events built by addEvent store their display name under the "displayName" key.
            displayName = event.getString("displayName");
        } 

        return displayName;
    }

    /**
     * Convenience method to get the date for the specified event from this
     * RoleInfo.
     * 
     * @param eventName 
     * event to lookup
     */
    public Date getEventDate(String eventName) {
        Date date = null;

        GenericObject event = getEvent(eventName); 
        if (event != null) {
            // Reads the "date" key written by addEvent and setEventDate; null when the event is
            // missing.
            date = event.getDate("date");
        } 

        return date;
    }    
    
    public void setEvents(List<GenericObject> events) {
        _events = events;
    }
    
    public void addEvent(GenericObject event) {
        // Null events are ignored and the list is created on first use. Duplicates are not
        // checked, so a second event with the same name is hidden from getEvent by the first.
        if (event != null) {
            if (_events == null) {
                _events = new ArrayList<GenericObject>();
            }
        
            _events.add(event);
        }
    }
   
    public void addEvent(String eventName, String eventDisplayName, Date date) {

        // All three values are required; if any is null nothing is added and no error is raised.
        if ((eventName != null) && (eventDisplayName != null) && (date != null)) {
            GenericObject event = new GenericObject();
            event.setName(eventName);
            event.put("displayName", eventDisplayName);
            event.put("date", date);
            if (_events == null) {
                _events = new ArrayList<GenericObject>();
            }
            _events.add(event);
        }        
    }
    
    /**
     * Convenience method to set the event date for an existing event with the
     * specified name.
     * 
     * @param eventName
     * event name
     * @param date
     * date to set the event to
     */    
    public void setEventDate(String eventName, Date date) {

        // Only an existing event is updated; an unknown name does not create one.
        if ((eventName != null) && (date != null)) {
            GenericObject event = getEvent(eventName);
            if (event != null) {
                event.put("date", date);                                
            }
        }
    }    
    
    /**
     * Convenience method to remove an event with the
     * specified name.
     * 
     * @param eventName
     * event name
     */        
    public void removeEvent(String eventName) {
        // Removes only the first event that getEvent matches; other events with the same name
        // stay.
        if ((eventName != null) && (_events != null)) {
            GenericObject event = getEvent(eventName);
            if (event != null) {
                _events.remove(event);
            }
        }
    }
    
    public boolean isDirectlyAssigned() {
        return _directlyAssigned;
    }
    
    public void setDirectlyAssigned(boolean directlyAssigned) {
        _directlyAssigned = directlyAssigned;
    }

    
    public String getAssignmentType() {
        return _assignmentType;
    }

    public void setAssignmentType(String assignmentType) {
        this._assignmentType = assignmentType;
    }

    public boolean isApprovalRequired() {
        return _approvalRequired;
    }

    public void setApprovalRequired(boolean approvalRequired) {
        this._approvalRequired = approvalRequired;
    }

    public List<ObjectRef> getAssignedBy() {
        return _assignedBy;
    }

    public void setAssignedBy(List<ObjectRef> assignedBy) {
        this._assignedBy = assignedBy;
    }

    public void addAssignedBy(ObjectRef assignedBy) {
        // The list is created on first use, and a reference already contained (by
        // ObjectRef.equals) is not added again.
        if (_assignedBy == null) {
            _assignedBy = new ArrayList<ObjectRef>();
        } 
        if (!_assignedBy.contains(assignedBy)) {
            _assignedBy.add(assignedBy);
        }
    }

    public boolean isAssignedByAuthoritativeSource() {
        return _assignedByAuthoritativeSource;
    }

    public void setAssignedByAuthoritativeSource(boolean assignedByAuthoritativeSource) {
        this._assignedByAuthoritativeSource = assignedByAuthoritativeSource;
    }

    public String toString() {

        // getName may resolve the reference through the owner, so printing an entry can trigger a
        // lookup.
        StringBuffer sb = new StringBuffer();
        sb.append(getName());
        sb.append("(type=" + getType());  
        sb.append(" state=" + getState());
        if (getEvents() != null) {
            sb.append(" events=" + getEvents().toString());
        }
        if (isDirectlyAssigned()) {
            sb.append(" directlyAssigned=true");        
        }
        if (getAssignmentType() != null) {
            sb.append(" assignmentType=" + getAssignmentType());
        }
        if (getAssignedBy() != null) {
            sb.append(" assignedBy=" + getAssignedBy().toString());
        }
        if (isAssignedByAuthoritativeSource()) {
            sb.append(" assignedByAuthoritativeSource=true");
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * Looks for the specified attribute and returns it if found.
     * 
     * @param attrDef  The IDMObjectClassAttribute specifying the attribute to 
     *                 look for.
     * 
     * @return a <code>WSAttribute</code> containing the values for the
     *         attribute retrieved; returns null if the object does not contain
     *         the attribute
     */
    public final WSAttribute getAttributeValues(IDMObjectClassAttribute attrDef) {
        
        // Lookup is by attribute name only.
        return getAttributeValues(attrDef.getName());
    }
    
    /**
     * Looks for the specified attribute and returns it if found.
     * 
     * @param attrName  The Attribute specifying the attribute to look for.
     * 
     * @return a <code>WSAttribute</code> containing the values for the
     *         attribute retrieved; returns null if the object does not contain
     *         the attribute
     */    
    protected WSAttribute getAttributeValues(String attrName) {
        
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

        WSAttribute wsa = null;

        if (attrName != null) {
            // assignedBy, primaryObjectClass and objectClass are matched against the Attribute
            // found for the name; the other branches compare with the raw name string.
            Attribute attr = Attribute.findAttribute(attrName);
            if (Attribute.USER_ROLE_ASSIGNED_BY.equals(attr)) {
                List<ObjectRef> assignedBy = getAssignedBy();
                if (assignedBy != null) {
                    // Only ids are exposed and references without an id are skipped; for example
                    // three references, one lacking an id, give a two-element list. No value is
                    // returned when the list itself is null.
                    List<String> list = new ArrayList<String>(assignedBy.size());
                    for (ObjectRef objRef : assignedBy) {
                        String id = objRef.getId();
                        if (id != null) {
                            list.add(id);
                        }
                    }
                    wsa = new WSAttribute(Attribute.USER_ROLE_ASSIGNED_BY, list);
                }
            } else if (Attribute.USER_ROLE_DIRECTLY_ASSIGNED.equals(attrName)) {
                // Always produces a value, including false.
                wsa = new WSAttribute(
                              Attribute.USER_ROLE_DIRECTLY_ASSIGNED, 
                              Boolean.valueOf(isDirectlyAssigned()));
            } else if (Attribute.ROLE_REF.equals(attrName)) {
                ObjectRef roleRef = getRoleRef();
                // No value when there is no reference or the reference has no id.
                if ((roleRef != null) && (roleRef.getId() != null)) {
                    wsa = new WSAttribute(Attribute.ROLE_REF, roleRef.getId());
                }
            } else if (Attribute.STATE.equals(attrName)) {
                // The state is wrapped even when it is null.
                wsa = new WSAttribute(Attribute.STATE, getState());
            } else if (Attribute.PRIMARY_OBJECT_CLASS.equals(attr)) {
                // The schema is looked up by this class's element name; if it has no such class,
                // no value is returned.
                IDMObjectClass primaryObjectClass =
                    IDMSchema.getObjectClass(ELEMENT);
                if (primaryObjectClass != null) {
                    wsa = new WSAttribute(Attribute.PRIMARY_OBJECT_CLASS, 
                                          primaryObjectClass);
                }
            } else if (Attribute.OBJECT_CLASS.equals(attr)) {
                IDMObjectClass primaryObjectClass =
                    IDMSchema.getObjectClass(ELEMENT);
                if (primaryObjectClass != null) {
                    // The full class hierarchy of the primary class is returned as string values.
                    wsa = new WSAttribute(Attribute.OBJECT_CLASS.getName(), 
                        IDMSchema.getObjectClassHierarchy(
                            primaryObjectClass), 
                        Syntax.STRING);
                }
            } else {
                // Names not handled above return null; the miss is only traced.
                String msg = "Found no value for attribute: " + attrName;
                TRACE.info3(METHOD, msg);
            }
        }

        TRACE.exit2(METHOD, wsa);

        return wsa;
    }    
    
    //////////////////////////////////////
    //
    // XML Serialization
    //
    //////////////////////////////////////

    public void toXml(StringBuffer b, int indent) {

        // The type, state and assignmentType attributes are written first; the three boolean flags
        // are written only when true.
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_TYPE, _type);
        XmlUtil.addAttribute(b, ATT_STATE, _state);
        XmlUtil.addAttribute(b, ATT_ASSIGNMENT_TYPE, _assignmentType);
        if (_approvalRequired) {
            XmlUtil.addAttribute(b, ATT_APPROVAL_REQUIRED, "true");
        }
        if (_directlyAssigned) {
            XmlUtil.addAttribute(b, ATT_DIRECTLY_ASSIGNED, "true");
        }
        if (_assignedByAuthoritativeSource) {
            XmlUtil.addAttribute(b, ATT_ASSIGNED_BY_AUTHORITATIVE_SOURCE,
                    "true");
        }
        XmlUtil.closeStartTag(b);

        if (_roleRef != null) {
            // The reference is written in its own ObjectRef element, which parseXml recognizes by
            // that tag.
            _roleRef.toXml(b, indent + 2);
        }
        if (_events != null) {
            // Events are wrapped in an Events element and each event is nested two spaces deeper;
            // an empty but non-null list still writes the wrapper.
            XmlUtil.addStartTag(b, indent + 2, EL_EVENTS, true);
            for (GenericObject event : _events) {
                event.toXml(b, indent + 4);
            }
            XmlUtil.addEndTag(b, indent + 2, EL_EVENTS);
        }
        if (_assignedBy != null) {
            XmlUtil.addStartTag(b, indent + 2, EL_ASSIGNED_BY, true);
            for (ObjectRef assignedBy : _assignedBy) {
                assignedBy.toXml(b, indent + 4);
            }
            XmlUtil.addEndTag(b, indent + 2, EL_ASSIGNED_BY);
        }

        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    public void parseXml(Element e) throws GarrefenException {

        if (e != null) {
            // Attributes always overwrite the fields, but each child-derived field changes only
            // when that child is present. A null element leaves the object untouched, and unknown
            // child tags are skipped.
            _type = XmlUtil.getAttribute(e, ATT_TYPE);
            _state = XmlUtil.getAttribute(e, ATT_STATE);
            _assignmentType = XmlUtil.getAttribute(e, ATT_ASSIGNMENT_TYPE);
            _approvalRequired = 
                XmlUtil.getBooleanAttribute(e, ATT_APPROVAL_REQUIRED);
            _directlyAssigned = 
                XmlUtil.getBooleanAttribute(e, ATT_DIRECTLY_ASSIGNED);
            _assignedByAuthoritativeSource = 
                XmlUtil.getBooleanAttribute(e, ATT_ASSIGNED_BY_AUTHORITATIVE_SOURCE);
            
            for (Element child = XmlUtil.getChildElement(e); child != null;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                if (tag.equals("ObjectRef")) {
                    // If several ObjectRef children appear, the last one becomes the role
                    // reference.
                    _roleRef = new ObjectRef(child);
                } else if (tag.equals(EL_EVENTS)) {
                    _events = parseEvents(child);
                } else if (tag.equals(EL_ASSIGNED_BY)) {
                    _assignedBy = ObjectRef.parseXmlList(child);
                }
            }
        }
    }

    private List<GenericObject> parseEvents(Element e) throws GarrefenException {

        List<GenericObject> events = null;
        if (e != null) {
            // getElementsByTagName searches all descendants, not only direct children, so any
            // Object element nested inside an event is also read as an event. Zero matches return
            // null rather than an empty list, so toXml then omits the Events element.
            NodeList nodes = e.getElementsByTagName("Object");
            int len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                Element ae = (Element) nodes.item(i);
                GenericObject event = new GenericObject(ae);
            
                if (events == null) {
                    events = new ArrayList<GenericObject>();
                }
                events.add(event);
            }
        }

        return events;
    }
}
