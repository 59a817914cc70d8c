/*
 * Builds a process-wide registry of attribute descriptors and offers lookups and XML helpers keyed
 * by them. Each descriptor carries a raw name, a case-normalized key, a data syntax, a
 * multi-valued flag, optional XML, display and reference-type names, and deprecated database
 * column settings. During class initialization the static map is created first, then every public
 * constant is built and inserted by the private addAttribute chain in declaration order. Static
 * blocks placed between the constants adjust the column and display settings of constants already
 * declared above them. Callers find entries through findAttribute by normalized key,
 * findAttributeByDisplayName by linear scan, and listDefined for a sorted snapshot, while the
 * static XML helpers pass an attribute's name into XmlUtil to write text into a StringBuffer or
 * read typed values from a DOM Element.
 */
package com.garrefen.object;

import com.garrefen.util.Util;
import com.garrefen.util.XmlUtil;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * An immutable class representing an attribute name.
 */
public final class Attribute {

    /** String identifying the code source. */
    public static final String code_id = 
    "$Id: Attribute.java,v 1.128.2.3 2009/10/26 21:11:37 devuser Exp $";

    // Attribute name.
    private final String _name;

    // Case-normalized attribute name
    private final String _normalizedName;
    
    // Attribute data type
    private final Syntax _syntax;
    
    // Whether attribute is multi-valued
    private final boolean _multiValued;

    /**
     * Names the object type this attribute refers to, such as the "Role", "User" or "ObjectGroup"
     * strings passed by the reference-style constants below. It stays null for every constant
     * registered through the shorter addAttribute overloads, because they forward null in this
     * slot.
     */
    private final String _refType;
    
    // Attribute name to use in XML.
    private final String _xmlName;
    
    // Attribute name to display in UI
    private String _displayName;

    /**
     * Column override for the deprecated database mapping. While it stays null, getDbColumnName
     * falls back to the raw attribute name, so only the constants whose static blocks call
     * setDbColumnName map to a different column, for example LOCK to lockinfo.
     */
    @Deprecated
    private String _dbColumnName;

    /**
     * Sets the name of the attribute used to display to the user in the UI.
     */
    private void setDisplayName(String displayName) {
        // The setter is private, so the display name changes only from the constructor and from
        // the static blocks of this class. A null value is allowed, and it makes getDisplayName
        // fall back to the raw name.
        _displayName = displayName;
    }

    @Deprecated
    public String getDbColumnName() {
        // Picks the override when one was set, otherwise the raw name. OWNER was given ownerId and
        // returns that, while NAME never gets an override and returns "name".
        return _dbColumnName != null ? _dbColumnName : _name;
    }

    @Deprecated
    private void setDbColumnName(String dbColumnName) {
        // Called only from static blocks after the constant exists. Several attributes may share
        // one column: EVENT_DATETIME and EVENT_DATETIME_INVERSE both map to actionDateTime.
        this._dbColumnName = dbColumnName;
    }

    /**
     * Every attribute starts with a column width of 255 from this instance initializer, which runs
     * during construction. A static block can then change the width, for example ID and OWNER to
     * 50, RESOURCE and USERID to 128, and EVENTDATE to 8.
     */
    @Deprecated
    private int _dbColumnLength = 255;
    
    @Deprecated
    public int getDbColumnLength() {
        return _dbColumnLength;
    }

    @Deprecated
    private void setDbColumnLength(int dbColumnLength) {
        // Stores the width as given; only static blocks in this class call it.
        this._dbColumnLength = dbColumnLength;
    }

    // List of all attributes.
    private static Map _attrMap = new TreeMap();

    // Uses Strings for data type and XML names.
    private Attribute(String name, boolean multiValued, String attributeType, 
                      String xmlName, String displayName, String refType) {
        // Resolves the type string through Syntax.findSyntax and then delegates to the typed
        // constructor. If that lookup yields null, the typed constructor substitutes
        // Syntax.STRING. Only formatExtdAttribute uses this form, and the object it builds is
        // never put into the registry.
        this(name, multiValued, Syntax.findSyntax(attributeType, true), 
             xmlName, displayName, refType);
    }

    // Uses typed data type and XML names.
    private Attribute(String name, boolean multiValued, Syntax syntax, 
                      String xmlName, String displayName, String refType) {
        // The raw name is kept exactly as given, because getName, getXmlName, getDisplayName and
        // the column fallback all return it verbatim. The normalized copy set next is what the map
        // key, equals and hashCode use.
        this._name = name;
        // Util.ignoreCase produces the form used as map key and equality basis. main relies on
        // this normalization: re-adding ID under its upper-cased name is expected to collide with
        // the existing entry and be rejected.
        this._normalizedName = Util.ignoreCase(name);
        // A missing syntax defaults to STRING.
        this._syntax = syntax != null ? syntax : Syntax.STRING;
        this._multiValued = multiValued;
        // Stored as given and possibly null; getXmlName substitutes the raw name when it is null.
        // Every constant in this class passes null here.
        this._xmlName = xmlName;

        // Do not assume that UI name and XML name are the same.
        setDisplayName(displayName);

        // Left null unless the six-argument registration form supplies it; the getter returns it
        // unchanged.
        this._refType = refType;
    }

    /**
     * Return the name of this attribute.
     */
    public String getName() {
        return _name;
    }

    /**
     * Return the syntax of this attribute.
     */
    public Syntax getSyntax() {
        return _syntax;
    }

    /**
     * Return the string description of the type of this attribute.
     */
    public String getAttributeType() {
        // getAttributeType and getType both return the syntax name. The constructor replaces a
        // null syntax with STRING, so neither method can dereference null.
        return _syntax.getName();
    }

    public String getType() {
        return _syntax.getName();
    }
    
    /**
     * Return the type of object this attribute references.
     */
    public String getRefType() {
        return _refType;
    }
    
    /**
     * Return whether this attribute is multi-valued.
     */
    public boolean getMultiValued() {
        return _multiValued;
    }

    /**
     * Return the name to use in the XML.  If no XML name is
     * specified, the standard attribute name is used instead.
     */
    public String getXmlName() {
        // Every constant here is registered with a null XML name, so for them this returns the
        // same string as getName. The XML read and write helpers below therefore agree whichever
        // of the two names they use.
        return _xmlName != null ? _xmlName : _name;
    }

    /**
     * Return the name to display in the UI.
     */
    public String getDisplayName() {
        // Support a null display name.
        return (_displayName != null) ? _displayName : _name;
    }
    
    /**
     * Return the name to display in the UI without the trailing colon.
     */
    public String getDisplayNameNoColon() {
        // getDisplayName returns the display name or, failing that, the raw name, so this is null
        // only when both are null.
        String name = getDisplayName();
        // Strips exactly one trailing colon: a display name of "Owner:" becomes "Owner", while
        // "Owner::" becomes "Owner:". Values without a colon, including keys such as
        // UI_ATTR_OWNER, come back unchanged.
        if ( name != null  && name.endsWith(":") )
            return name.substring(0,name.length()-1);
        return name;
    }

    public String toString() {
        // Returns the raw name, not the display or XML name. main relies on this to look ID up by
        // its own name through findAttribute.
        return getName();
    }

    /**
     * Determine whether the specified object is the same as this object.
     */
    public boolean equals(Object o) {
        // The identity check comes first. Two Attribute instances are equal when their normalized
        // keys match, so an unregistered object from formatExtdAttribute equals the registered
        // constant with the same key. A String argument is compared with the raw name ignoring
        // case, so ID.equals("ID") is true. Any other object is turned into text by Util.toString
        // and compared the same way.
        if ( this == o )
            return true;
        else if ( o instanceof Attribute )
            return _normalizedName.equals(((Attribute)o)._normalizedName);
        else if ( o instanceof String )
            return _name.equalsIgnoreCase((String)o);
        else
            return _name.equalsIgnoreCase(Util.toString(o));
    }

    public int hashCode() {
        // Hashes the normalized key, the same field equals compares for Attribute arguments, so
        // attributes that are equal to each other always produce the same hash.
        return _normalizedName.hashCode();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Attribute List
    //
    ////////////////////////////////////////////////////////////////////////////

    private static Attribute addAttribute(String name, Attribute attr)
    throws InternalError {
        // A null name is rejected before it is measured or used. When this runs from a constant's
        // initializer, the InternalError propagates out of class initialization, and later uses of
        // the class then fail with NoClassDefFoundError.
        if (name == null) 
            throw new InternalError("Attribute name is required.");

        // The limit counts characters of the raw name.
        // "failedPasswordLoginAttemptsSinceLastGoodLogin" has 45 characters and passes, while any
        // name of 51 or more is rejected. The caller has already constructed the Attribute, so a
        // rejected object is simply dropped and never reaches the map.
        if (name.length() > 50)
            throw new InternalError("Attribute name is too long!");

        // Map.put returns the previous value stored under the same normalized key, so one call
        // both inserts the new entry and detects a collision. _attrMap is declared above every
        // constant, so static initialization has created it before the first constant's
        // initializer reaches this line.
        Attribute duplAttr = (Attribute)_attrMap.put(attr._normalizedName, attr);

        // On a collision the earlier attribute is put back, so the registry keeps the first
        // definition and the newcomer is never visible to lookups. When main re-adds "ID" and its
        // key matches that of "id", ID is restored and the error message reads Attribute name 'ID'
        // is not unique.
        if (duplAttr != null) {
            _attrMap.put(attr._normalizedName, duplAttr);
            StringBuffer sb = new StringBuffer();
            sb.append("Attribute name '"); sb.append(name);
            sb.append("' is not unique.");
            throw new InternalError(sb.toString());
        }

        // Returns the object it was given, so constant declarations can assign the result of the
        // call directly.
        return attr;
    }

    private static final Attribute addAttribute(String name)
    throws InternalError {
        // Shortest registration form. The attribute is single-valued, and its null syntax becomes
        // STRING in the constructor. It has no XML, display or reference-type name, so
        // getDisplayName and getXmlName both return the raw name.
        return addAttribute(name, false, (Syntax) null, null, null, null);
    }

    public static Attribute formatExtdAttribute(String name) {
        // Builds an Attribute from a free-form name through the String-syntax constructor, without
        // adding it to _attrMap. findAttribute and listDefined never return it, and neither the
        // null check nor the length check is applied. It still compares equal to any registered
        // constant that has the same normalized key.
        return new Attribute(name, false, "", null, null, null);
    }
    
    private static final Attribute addAttribute(String name, boolean multiValued)
    throws InternalError {
        // Each shorter overload fills the arguments it lacks with null and forwards the call, so
        // every registration ends in the six-argument form, which constructs the object and then
        // validates and inserts it.
        return addAttribute(name, multiValued, (Syntax) null, null, null, null);
    }

    private static final Attribute addAttribute(String name, boolean multiValued, Syntax syntax)
    throws InternalError {
        return addAttribute(name, multiValued, syntax, null, null, null);
    }

    private static final Attribute addAttribute(String name, boolean multiValued, Syntax syntax, String xmlName)
    throws InternalError {
        return addAttribute(name, multiValued, syntax, xmlName, null, null);
    }

    private static final Attribute addAttribute(String name, boolean multiValued, Syntax syntax, String xmlName,
                                                String displayName)
    throws InternalError {
        return addAttribute(name, multiValued, syntax, xmlName, displayName, null);
    }

    private static final Attribute addAttribute(String name, boolean multiValued, Syntax syntax, String xmlName,
                                                String displayName, String refType)
    throws InternalError {
        // The object is built first and then handed to addAttribute(String, Attribute). That call
        // either returns the same object or throws, and on a duplicate it leaves the map as it was
        // before.
        Attribute attr = new Attribute(name, multiValued, syntax, xmlName, displayName, refType);
        return addAttribute(name, attr);
    }
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Find Methods
    //
    ////////////////////////////////////////////////////////////////////////////

    public static Attribute findAttribute(String name) {
        // Looks up by the same normalized form the map uses as key, so case variants that
        // Util.ignoreCase folds together resolve to the same constant. An unknown name returns
        // null, which main checks with "bogus!".
        return (Attribute) _attrMap.get(Util.ignoreCase(name));
    }

    /**
     * Find the Attribute which has the given displayName.
     */
    public static Attribute findAttributeByDisplayName(String name) {
        // Stays null until a match is found, and the loop condition stops the scan at the first
        // match.
        Attribute attr = null;

        // Scans a fresh array snapshot ordered by ascending normalized key, because the map is a
        // TreeMap. When two attributes share a display string, the one whose key sorts first wins:
        // ROLE ("role") and ROLES ("roles") both carry UI_ATTR_ROLES, so ROLE is returned.
        Attribute[] attrs = Attribute.listDefined();
        for ( int i = 0;  ( attr == null ) && ( i < attrs.length );  i++ ) {
            // Accepts either the exact display string or the string with a colon appended, both
            // ignoring case. A query of "ui_attr_id" matches ID's "UI_ATTR_ID", and "Owner" would
            // match a stored "Owner:". Attributes without a display name are matched on their raw
            // name through getDisplayName's fallback.
            if ( attrs[i].getDisplayName().equalsIgnoreCase(name) ||
                 attrs[i].getDisplayName().equalsIgnoreCase(name + ":") )
                attr = attrs[i];
        }

        // Null when no attribute matched.
        return attr;
    }

    /**
     * Return a list of all defined attributes.
     */
    public static final Attribute[] listDefined() {
        // values() of a TreeMap iterates in ascending key order, so the returned array is sorted
        // by normalized name.
        Collection values = _attrMap.values();
        // Because the array is presized, toArray fills it instead of allocating another. Each call
        // returns a new array, so callers may reorder or overwrite it without touching the
        // registry.
        Attribute[] attrs = new Attribute[values.size()];
        attrs = (Attribute []) values.toArray(attrs);
        return attrs;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  DTD element name Definitions
    //
    //  These are the element names from the dtd that will be interpreted
    //  as attributes by helpers as well as any code desiring a constant
    //  for the string
    //
    ///////////////////////////////////////////////////////////////////////////
    public static final Attribute ID                  = addAttribute("id", false, null, null, "UI_ATTR_ID");

    // Common repo attributes
    static {
        // Static field initializers and static blocks run in textual order, so this block sees ID
        // already registered. A block placed above the constant it touches would read a null field
        // and fail class initialization. Here ID keeps the name "id", but its column width drops
        // from 255 to 50.
        Attribute.ID.setDbColumnLength(50);
    }
    /**
     * An explicit Syntax.STRING has the same effect as passing null, since the constructor turns a
     * null syntax into STRING.
     */
    public static final Attribute PRIMARY_OBJECT_CLASS = 
        addAttribute("primaryObjectClass", false, Syntax.STRING, null, "UI_PRIMARY_OBJECT_CLASS");
    /**
     * Registered as multi-valued, so getMultiValued reports true, and given a display key of its
     * own.
     */
    public static final Attribute OBJECT_CLASS        = 
        addAttribute("objectClass", true, Syntax.STRING, null, "UI_OBJECT_CLASS_LIST");
    public static final Attribute SPML2_OBJECT_CLASS        = 
        addAttribute("spml2ObjectClass", false, Syntax.STRING, null, "UI_SPML2_OBJECT_CLASS");
    /**
     * A null syntax argument resolves to STRING in the constructor, so TYPE and the other plain
     * entries that follow report the name of Syntax.STRING from getType.
     */
    public static final Attribute TYPE                = addAttribute("type", false, null, null, "UI_ATTR_TYPE");
    public static final Attribute SUBTYPE             = addAttribute("subtype", false, null, null, "UI_ATTR_SUB_TYPE");
    public static final Attribute AUTH_TYPE           = addAttribute("authType", false, null, null, "UI_ATTR_AUTH_TYPE");
    public static final Attribute NAME                = addAttribute("name", false, null, null, "UI_ATTR_NAME");
    public static final Attribute DISPLAY_NAME        = addAttribute("displayName", false, null, null, "UI_ATTR_DISPLAY_NAME");
    public static final Attribute LOCK                = addAttribute("lock", false, null, null, "UI_ATTR_LOCK");

    static {
        // Runs after LOCK's declaration, so the constant is non-null here. It changes only the
        // deprecated column name and leaves the default width of 255.
        Attribute.LOCK.setDbColumnName("lockinfo");
    }
    public static final Attribute HIDDEN              = addAttribute("hidden", false, Syntax.BOOLEAN, null, "UI_ATTR_HIDDEN");
    public static final Attribute PROTECTED           = addAttribute("protected", false, Syntax.BOOLEAN, null, "UI_ATTR_PROTECTED");
    public static final Attribute PROTECTED_FROM_DELETE = addAttribute("protectedFromDelete", false, Syntax.BOOLEAN, null, "UI_ATTR_PROTECTED_FROM_DELETE");
    /**
     * Registered with the one-argument form, so its display name is null and getDisplayName
     * returns lastModTime itself.
     */
    public static final Attribute LAST_MOD_TIME       = addAttribute("lastModTime");
    /**
     * INT syntax makes getType report the name of Syntax.INT rather than STRING for this entry and
     * for REPO_MOD below.
     */
    public static final Attribute LAST_MOD            = addAttribute("lastMod", false, Syntax.INT, null, "UI_ATTR_LAST_MOD");
    public static final Attribute REPO_MOD            = addAttribute("repoMod", false, Syntax.INT, null, "UI_ATTR_REPO_MOD");
    public static final Attribute CREATOR             = addAttribute("creator", false, null, null, "UI_ATTR_CREATOR");
    public static final Attribute CREATE_DATE         = addAttribute("createDate", false, null, null, "UI_ATTR_CREATE_DATE");
    public static final Attribute LAST_MOD_DATE       = addAttribute("lastModDate", false, null, null, "UI_ATTR_LAST_MODIFIED_DATE");
    public static final Attribute LAST_MODIFIER       = addAttribute("lastModifier", false, null, null, "UI_ATTR_LAST_MODIFIER");
    public static final Attribute COUNTER             = addAttribute("counter", false, Syntax.INT, null, "UI_ATTR_COUNTER");
    public static final Attribute XML_SIZE            = addAttribute("xmlSize", false, Syntax.INT, null, "UI_ATTR_XML_SIZE");
    public static final Attribute SUMMARY             = addAttribute("summary", false, null, null, "UI_ATTR_SUMMARY");
    public static final Attribute XML                 = addAttribute("xml");

    static {
        // XML_SIZE's column is named counter. The separate COUNTER attribute has no override, so
        // its own column also falls back to its name, counter.
        Attribute.LAST_MOD.setDbColumnName("modified");
        Attribute.REPO_MOD.setDbColumnName("repomod");
        Attribute.XML_SIZE.setDbColumnName("counter");
    }
    /**
     * Two-argument form: single-valued, STRING syntax, and no display key.
     */
    public static final Attribute LAST_PASSWORD_UPDATE = addAttribute("lastPasswordUpdate", false);
    /**
     * The six-argument form sets refType to ObjectGroup, which getRefType exposes. The attribute
     * is multi-valued and has its own display key.
     */
    public static final Attribute MEMBER_OBJECT_GROUPS = addAttribute("MemberObjectGroups", true, null, null, "UI_ATTR_MEMBEROBJECTGROUPS", "ObjectGroup");
    public static final Attribute MEMBER_OBJECT_GROUPS_IDS = addAttribute("MemberObjectGroupsIds", false);
    public static final Attribute CONTAINED_BY_OBJECT_GROUP = addAttribute("containedByObjectGroup", false);
    public static final Attribute MEMBER_ADMIN_GROUPS  = addAttribute("MemberAdminGroups", true, null, null, "UI_ATTR_CAP", "AdminGroup");
    public static final Attribute CONTROLLED_OBJECT_GROUPS    = addAttribute("ControlledObjectGroups", true, null, null, "UI_ATTR_CONTROLLED_ORGS", "ObjectGroup");
    public static final Attribute ADMIN_ROLES         = addAttribute("adminRoles", true, null, null, "UI_ATTR_ADMIN_ROLE", "AdminRole");
    public static final Attribute ADMIN_GROUPS_RULE         = addAttribute("adminGroupsRule", false, null, null, "UI_ATTR_ADMIN_GROUPS_RULE");
    public static final Attribute ADMIN_GROUPS_ON_OBJECT_RULE         = addAttribute("adminGroupsOnObjectRule", false);
    // Compound Administrators
    public static final Attribute CONTROLLED_OBJECT_GROUPS_RULE    = addAttribute("controlledObjectGroupsRule", false, null, null, "UI_ATTR_CONTROLLED_OBJECT_GROUPS_RULE");
    public static final Attribute HAS_CAPABILITIES         = addAttribute("hasCapabilities", false, Syntax.BOOLEAN, null, "UI_ATTR_HAS_CAPABILITIES");
    // Audits and Accountability 
    public static final Attribute PERMISSIONS = addAttribute("permissions", true);
    /**
     * Three-argument form: only the syntax is given, so the display and XML names fall back to the
     * raw name.
     */
    public static final Attribute DAYTIME     = addAttribute("daytime", false, Syntax.STRING);
    public static final Attribute RIGHTS      = addAttribute("rights", true, Syntax.STRING);
    public static final Attribute APPLIES_TO  = addAttribute("appliesTo", false, Syntax.STRING);
    public static final Attribute OBJECT_TYPE = addAttribute("objectType", false, null, null, "UI_ATTR_OBJECT_TYPE");

    /**
     * Default settings: single-valued, STRING syntax, raw name used for display, XML and column.
     */
    public static final Attribute ACCT_ATTR_CHANGES = addAttribute("acctAttrChanges");
    public static final Attribute RESOURCE_ID           = addAttribute("resourceId", false, null, null, "UI_ATTR_RESOURCE_ID");
    public static final Attribute RESOURCE_REF        = addAttribute("resourceRef", false, null, null, "UI_ATTR_RESOURCE_REF");
    public static final Attribute OBJECTDESC        = addAttribute("ObjectDesc");

    static {
        // The widths set here apply to constants declared just above. OBJECTDESC gets the column
        // objectName and keeps the default width.
        Attribute.OBJECT_TYPE.setDbColumnLength(50);
        Attribute.RESOURCE_ID.setDbColumnLength(50);
        Attribute.OBJECTDESC.setDbColumnName("objectName");
    }
    public static final Attribute ACTION          = addAttribute("Action");

    static {
        // The name "Action" and its column "action" differ only in case. The column string is
        // stored exactly as given and is not normalized.
        Attribute.ACTION.setDbColumnName("action");
        Attribute.ACTION.setDbColumnLength(50);
    }
    public static final Attribute STATUS          = addAttribute("Status");

    static {
        // STATUS maps to the column actionStatus with width 50.
        Attribute.STATUS.setDbColumnName("actionStatus");
        Attribute.STATUS.setDbColumnLength(50);
    }
    /**
     * @deprecated The eventDatetime column shall be used instead
     */
    @Deprecated
    public static final Attribute EVENTDATE       = addAttribute("EventDate");

    /**
     * @deprecated The eventDatetime column shall be used instead
     */
    @Deprecated
    public static final Attribute EVENTTIME       = addAttribute("EventTime");

    static {
        // Both deprecated date and time attributes get their own columns, actionDate with width 8
        // and actionTime with width 13.
        Attribute.EVENTDATE.setDbColumnName("actionDate");
        Attribute.EVENTDATE.setDbColumnLength(8);
        Attribute.EVENTTIME.setDbColumnName("actionTime");
        Attribute.EVENTTIME.setDbColumnLength(13);
    }
    public static final Attribute EVENT_DATETIME  = addAttribute("EventDateTime");
    public static final Attribute EVENT_DATETIME_INVERSE = 
        addAttribute("EventDateTimeInverse");
    static {
        // The forward and the inverse datetime attributes map to the same column, actionDateTime,
        // with width 22, so getDbColumnName alone cannot tell them apart.
        Attribute.EVENT_DATETIME.setDbColumnName("actionDateTime");
        Attribute.EVENT_DATETIME.setDbColumnLength(22);
        Attribute.EVENT_DATETIME_INVERSE.setDbColumnName("actionDateTime");
        Attribute.EVENT_DATETIME_INVERSE.setDbColumnLength(22);
    }
    public static final Attribute INTERFACE       = addAttribute("Interface");
    public static final Attribute CLIENT          = addAttribute("Client");
    static {
        // INTERFACE and CLIENT likewise share one column, interface, at width 50.
        Attribute.INTERFACE.setDbColumnName("interface");
        Attribute.INTERFACE.setDbColumnLength(50);           
        Attribute.CLIENT.setDbColumnName("interface");
        Attribute.CLIENT.setDbColumnLength(50);           
    }
    public static final Attribute SERVER          = addAttribute("Server");
    public static final Attribute SUBJECT         = addAttribute("Subject");
    public static final Attribute REASON_DENIED   = addAttribute("ReasonDenied");
    static {
        // Only the column names change here, so SERVER, SUBJECT and REASON_DENIED keep the default
        // width of 255.
        Attribute.SERVER.setDbColumnName("server");
        Attribute.SUBJECT.setDbColumnName("subject");
        Attribute.REASON_DENIED.setDbColumnName("reason");
    }
    public static final Attribute OVERFLOW_ATTRIBUTES   = addAttribute("overflowAttributes");
    public static final Attribute PARAMETERS   = addAttribute("parameters");
    public static final Attribute REASON_KEY   = addAttribute("reasonKey", false, Syntax.STRING);
    /**
     * Numbered label attributes registered with default settings. The names differ only in their
     * digits, so each gets a distinct normalized key and all pass the duplicate check.
     */
    public static final Attribute ACCT_ATTR_LABEL1 = addAttribute("acctAttr01label");
    public static final Attribute ACCT_ATTR_LABEL2 = addAttribute("acctAttr02label");
    public static final Attribute ACCT_ATTR_LABEL3 = addAttribute("acctAttr03label");
    public static final Attribute ACCT_ATTR_LABEL4 = addAttribute("acctAttr04label");
    public static final Attribute ACCT_ATTR_LABEL5 = addAttribute("acctAttr05label");
    /**
     * Value attributes paired by number with the labels above; each has its own map key.
     */
    public static final Attribute ACCT_ATTR_VALUE1 = addAttribute("acctAttr01value");
    public static final Attribute ACCT_ATTR_VALUE2 = addAttribute("acctAttr02value");
    public static final Attribute ACCT_ATTR_VALUE3 = addAttribute("acctAttr03value");
    public static final Attribute ACCT_ATTR_VALUE4 = addAttribute("acctAttr04value");
    public static final Attribute ACCT_ATTR_VALUE5 = addAttribute("acctAttr05value");
    /**
     * Event parameter labels follow the same numbered pattern as the account attribute labels,
     * under different name stems, so no key clashes.
     */
    public static final Attribute EVENT_PARM_LABEL1 = addAttribute("parm01label");
    public static final Attribute EVENT_PARM_LABEL2 = addAttribute("parm02label");
    public static final Attribute EVENT_PARM_LABEL3 = addAttribute("parm03label");
    public static final Attribute EVENT_PARM_LABEL4 = addAttribute("parm04label");
    public static final Attribute EVENT_PARM_LABEL5 = addAttribute("parm05label");
    public static final Attribute EVENT_PARM_VALUE1 = addAttribute("parm01value");
    public static final Attribute EVENT_PARM_VALUE2 = addAttribute("parm02value");
    public static final Attribute EVENT_PARM_VALUE3 = addAttribute("parm03value");
    public static final Attribute EVENT_PARM_VALUE4 = addAttribute("parm04value");
    public static final Attribute EVENT_PARM_VALUE5 = addAttribute("parm05value");
    public static final Attribute MESSAGE         = addAttribute("message");
    public static final Attribute DAYOFYEAR       = addAttribute("DayOfYear");
    public static final Attribute TIMESTAMP       = addAttribute("TimeStamp");

    /**
     * Multi-valued through the two-argument form, with STRING syntax and no display key.
     */
    public static final Attribute EVENT_PARAMETER = addAttribute("EventParameter", true);
    public static final Attribute EVENT_PARM_VALUE = addAttribute("EventParmValue", true);
    public static final Attribute SEVERITY        = addAttribute("severity");
    public static final Attribute COMPONENT       = addAttribute("component");
    public static final Attribute ERROR_CODE      = addAttribute("errorCode");
    public static final Attribute EVENT           = addAttribute("event");

    ////////////////////////////////////////////////////
    //
    //  Account/Application attrs...  Look like WF Attrs
    //
    ////////////////////////////////////////////////////
    public static final Attribute AUDIT_STATE      = addAttribute("AuditState");
    public static final Attribute RECORD_LIFE      = addAttribute("RecordLife");

    /**
     * Display key given and syntax left null, which becomes STRING.
     */
    public static final Attribute STATE            = addAttribute("state", false, null, null, "UI_ATTR_STATE");
    public static final Attribute HAS_ERROR        = addAttribute("hasError", false, Syntax.BOOLEAN, null, "UI_ATTR_HAS_ERROR");
    public static final Attribute REQUESTED_STATE = addAttribute("reqState", false, null, null, "UI_ATTR_REQUEST_STATE");
    public static final Attribute EXTENDED_STATUS  = addAttribute("extendedStatus", false, null, null, "UI_ATTR_EXTENDED_STATUS");
    public static final Attribute TERMINATED       = addAttribute("terminated", false, Syntax.BOOLEAN, null, "UI_ATTR_TERMINATED");

    public static final Attribute OWNER            = addAttribute("owner", false, null, null, "UI_ATTR_OWNER");

    static {
        // OWNER maps to the column ownerId, with its width lowered from 255 to 50.
        Attribute.OWNER.setDbColumnName("ownerId");
        Attribute.OWNER.setDbColumnLength(50);
    }
    public static final Attribute DELEGATOR       = addAttribute("delegator", false, null, null, "UI_ATTR_DELEGATOR");
    public static final Attribute DELEGATORS        = addAttribute("delegators", true, null, null, "UI_ATTR_DELEGATORS");
    public static final Attribute PROCESS          = addAttribute("process", false, null, null, "UI_ATTR_PROCESS");
    public static final Attribute ACTIVITY          = addAttribute("activity", false, null, null, "UI_ATTR_ACTIVITY");
    /**
     * BOOLEAN syntax; getType reports the name of Syntax.BOOLEAN.
     */
    public static final Attribute COMPLETE          = addAttribute("complete", false, Syntax.BOOLEAN, null, "UI_ATTR_COMPLETE");
    public static final Attribute START_DATE      = addAttribute("startDate", false, null, null, "UI_ATTR_START_DATE");
    public static final Attribute DATE      = addAttribute("date", false, null, null, "UI_ATTR_DATE");
    public static final Attribute AUTO_COMPLETED    = addAttribute("autoCompleted", false, Syntax.BOOLEAN, null, "UI_ATTR_AUTO_COMPLETED");
    public static final Attribute DEFERRED_TASK_DATE = addAttribute("deferredTaskDate", false, null, null, "UI_ATTR_DEFERRED_TASK_DATE");

    public static final Attribute DEFID        = addAttribute("defId", false, null, null, "UI_ATTR_DEF_ID");
    public static final Attribute DEFNAME      = addAttribute("defName", false, null, null, "UI_ATTR_DEF_NAME");
    public static final Attribute DEFDISPLAYNAME   = addAttribute("defDisplayName", false, null, null, "UI_ATTR_DEF_DISPLAY_NAME");

    ////////////////////////////////////////////////////////
    //
    //  Repo resource attributes
    //
    ////////////////////////////////////////////////////////
    public static final Attribute EXECUTOR         = addAttribute("executor", false, Syntax.STRING);

    ////////////////////////////////////////////////////////
    //
    //  RepositoryResource Attrs
    //
    ////////////////////////////////////////////////////////
    public static final Attribute SCHEDID          = addAttribute("schedId", false, null, null, "UI_ATTR_SCHEDID");

    /**
     * BOOLEAN syntax with a display key; single-valued.
     */
    public static final Attribute DIRTY                      = addAttribute("dirty", false, Syntax.BOOLEAN, null, "UI_ATTR_DIRTY");

    public static final Attribute TASK_REF      = addAttribute("task", false, null, null, "UI_ATTR_TASK_REF");
    public static final Attribute TIMEOUT          = addAttribute("timeout", false, Syntax.STRING, null, "UI_ATTR_TIMEOUT");

    // Task attributes
    public static final Attribute TASKID        = addAttribute("taskid",false, null, null, "UI_ATTR_TASK_ID");
    public static final Attribute TASK_NAME        = addAttribute("taskName", false, null, null, "UI_ATTR_TASK_NAME");
    public static final Attribute TASK_TYPE    = addAttribute("taskType", false, null, null, "UI_ATTR_TASK_TYPE");
    /**
     * Registered with defaults, so its display, XML and column names are all "variables".
     */
    public static final Attribute VARIABLES                  = addAttribute("variables");

    // These are .gui task related attrs.
    public static final Attribute VISIBILITY                       = addAttribute("visibility",false, null, null, "UI_ATTR_VISIBILITY");
    public static final Attribute PROGRESS                        = addAttribute("progress", false, null, null, "UI_ATTR_PROGRESS");
    public static final Attribute EVENT_TYPE                        = addAttribute("eventType",false, null, null, "UI_ATTR_EVENT_TYPE");
    public static final Attribute SEQUENCE                  = addAttribute("sequence", false, null, null, "UI_ATTR_SEQUENCE");
    public static final Attribute PAGE_NUMBER                    = addAttribute("page", false, null, null, "UI_ATTR_PAGE_NUMBER");
    public static final Attribute HAS_EXTENDED_RESULT                       = addAttribute("hasExtendedResult",false, Syntax.BOOLEAN, null, "UI_ATTR_HAS_EXTENDED_RESULT");
    public static final Attribute PROCESSED                      = addAttribute("processed", false, Syntax.BOOLEAN, null, "UI_ATTR_PROCESSED");
    public static final Attribute REQUEST                    = addAttribute("request", false, null, null, "UI_ATTR_REQUEST");
    public static final Attribute REQUESTER                    = addAttribute("requester", false, null, null, "UI_ATTR_REQUESTER");
    public static final Attribute ITEM_TYPE                    = addAttribute("itemType", false, null, null, "UI_ATTR_ITEM_TYPE");
    public static final Attribute TRACKINGID = addAttribute("trackingId", false, null, null, "UI_ATTR_TRACKING_ID");
    public static final Attribute USER_ENTITLEMENT_ID  = addAttribute("userEntitlementId", false, null, null, "UI_ATTR_USER_ENTITLEMENT_ID");

    static {
        // Narrows the column width of USER_ENTITLEMENT_ID to 50; its column name stays the raw
        // name.
        Attribute.USER_ENTITLEMENT_ID.setDbColumnLength(50);
    }
    public static final Attribute USER_ENTITLEMENT_REF  = addAttribute("userEntitlementRef", false);

    // General Task Editing Attrs
    public static final Attribute ALLOWED_SERVERS = addAttribute("allowedServers", true, Syntax.STRING, null, "UI_ATTR_ALLOWED_SERVERS");
    /**
     * INT syntax with a display key; the remaining settings are defaults.
     */
    public static final Attribute EXECUTION_TIME = addAttribute("executionTime", false, Syntax.INT, null, "UI_ATTR_EXECUTION_TIME");
    public static final Attribute EXPIRATION_DATE = addAttribute("expirationDate", false, Syntax.STRING, null, "UI_ATTR_EXPIRATION_DATE");
    public static final Attribute RESULT_LIMIT  = addAttribute("resultLimit", false, Syntax.INT, null, "UI_ATTR_RESULT_LIMIT");
    public static final Attribute RESUME_DATE = addAttribute("resumeDate", false, Syntax.STRING, null, "UI_ATTR_RESUME_DATE");
    public static final Attribute TASK_DEFINITION_REF = addAttribute("taskDefinitionRef", false, null, null, "UI_ATTR_TASK_DEFINITION");
    public static final Attribute SERVER_ID = addAttribute("serverId", false, Syntax.STRING, null, "UI_ATTR_SERVER_ID");
    public static final Attribute RESOURCE_ID_LIST = addAttribute("resourceIdList", true, null, null, "UI_ATTR_RESOURCE_ID_LIST");
    public static final Attribute PRIORITY = addAttribute("priority");
    public static final Attribute EMAIL     = addAttribute("email", false, null, null, "UI_ATTR_EMAIL");


    ////////////////////////////////////////////////////////
    //
    //  Account and repo resource attributes
    //
    ///////////////////////////////////////////////////////
    public static final Attribute ROLE = addAttribute("role", true, null, null, "UI_ATTR_ROLES", "Role");
    /**
     * The reference type Role is set, and the attribute is multi-valued.
     */
    public static final Attribute ASSIGNED_ROLES = addAttribute("assignedRoles", true, null, null, "UI_ATTR_ASSIGNED_ROLES", "Role");
    /**
     * Shares the display key UI_ATTR_ROLES with ROLE but sets no reference type, so getRefType
     * returns null here.
     */
    public static final Attribute ROLES = addAttribute("roles", true, null, null, "UI_ATTR_ROLES");
    /**
     * IDM_MANAGER and the two entries below share the display key UI_ATTR_MANAGER and the
     * reference type User. findAttributeByDisplayName returns IDM_MANAGER for that key, because
     * "idmManager" is a prefix of the other two names and sorts first.
     */
    public static final Attribute IDM_MANAGER         = addAttribute("idmManager",false, null, null, "UI_ATTR_MANAGER", "User");
    public static final Attribute QUERY_MISSING_IDM_MANAGER         = addAttribute("idmManagerMissing",false, null, null, "UI_ATTR_MANAGER", "User");
    public static final Attribute IDM_MANAGER_NAME_NOT_FOUND = 
      addAttribute("idmManagerNameNotFound", false, Syntax.STRING, null, "UI_ATTR_MANAGER", "User");
    public static final Attribute CORRELATION_KEY = addAttribute("correlationKey", false, null, null, "UI_ATTR_CORRELATION_KEY");
    public static final Attribute ORGANIZATION       = addAttribute("organization",false, null, null, "UI_ATTR_ORGANIZATION", "ObjectGroup");
    public static final Attribute PRIVATE_RESOURCES       = addAttribute("resources", true, null, null, "UI_ATTR_RESOURCES", "Resource");
    public static final Attribute PRIVATE_APPLICATIONS       = addAttribute("applications", true, null, null, "UI_ATTR_APPLICATIONS", "Application");
    public static final Attribute SUMMARY_RESOURCES  = addAttribute("res", true, null, null, "UI_ATTR_RES");
    public static final Attribute SUMMARY_PROVISIONING_LEVEL = addAttribute("prov", false, null, null, "UI_ATTR_PROV");
    public static final Attribute SUMMARY_DISABLED = addAttribute("dis", false, null, null, "UI_ATTR_DIS");
    public static final Attribute SUMMARY_LIGHTHOUSE_USER_DISABLED = addAttribute("lhdis", false, Syntax.BOOLEAN, null, "UI_ATTR_LHDIS");
    public static final Attribute DAEMON = addAttribute("daemon", false, null, null, "UI_ATTR_DAEMON");
    public static final Attribute DISABLED = addAttribute("disabled", false, null, null, "UI_ATTR_DISABLED");
    public static final Attribute SUMMARY_LIGHTHOUSE_USER_LOCKED = addAttribute("lhlocked", false, Syntax.BOOLEAN, null, "UI_ATTR_LHLOCKED");
    public static final Attribute LOCKED = addAttribute("locked", false, Syntax.BOOLEAN, null, "UI_ATTR_LOCKED");
    public static final Attribute QUESTION_LOCKED = addAttribute("questionLocked", false, Syntax.BOOLEAN, null, "UI_ATTR_QUESTION_LOCKED");  
    /**
     * An explicit null display name has the same effect as omitting it: getDisplayName falls back
     * to the raw name.
     */
    public static final Attribute SUMMARY_LOGINMODS = addAttribute("loginMods", false, null, null, null);
    public static final Attribute SUMMARY_LOGINMODGRPS = addAttribute("loginModGrps", false, null, null, null);
    public static final Attribute SUMMARY_LOGINAPP_TIMEOUT = addAttribute("sessionTimeout", false, null, null, null);
    public static final Attribute SUMMARY_LOGINAPP_SUBJ_TIMEOUT = addAttribute("subjectTimeout", false, null, null, null);
    public static final Attribute SUMMARY_LOGINCONSTRAINTRULES = addAttribute("loginConstraintRules", false, null, null, null);
    public static final Attribute FAILED_PASSWORD_LOGIN_ATTEMPTS_COUNT = addAttribute("failedPasswordLoginAttemptsCount", false, Syntax.INT, null, "UI_ATTR_FAILED_PASSWORD_LOGIN_ATTEMPTS");  
    /**
     * This name is 45 characters long, within the 50-character limit enforced during registration.
     */
    public static final Attribute FAILED_PASSWORD_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN = 
        addAttribute("failedPasswordLoginAttemptsSinceLastGoodLogin", false, Syntax.INT, null, "UI_ATTR_FAILED_PASSWORD_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN");  
    public static final Attribute FAILED_QUESTION_LOGIN_ATTEMPTS_COUNT = addAttribute("failedQuestionLoginAttemptsCount", false, Syntax.INT, null, "UI_ATTR_FAILED_QUESTION_LOGIN_ATTEMPTS");  
    public static final Attribute FAILED_QUESTION_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN = 
        addAttribute("failedQuestionLoginAttemptsSinceLastGoodLogin", false, Syntax.INT, null, "UI_ATTR_FAILED_QUESTION_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN");  
    public static final Attribute LAST_AUDITOR_SCAN = addAttribute("lastAuditorScan", false, Syntax.STRING, null, "UI_ATTR_LAST_AUDITOR_SCAN");  
    public static final Attribute ASCII_PASSWORD = addAttribute("asciipassword");
    public static final Attribute PASSWORD = addAttribute("password", false, null, null, "UI_ATTR_PASSWORD");
    public static final Attribute CONFIRM_PASSWORD = addAttribute("confirmpassword");
    public static final Attribute PASSWORD_EXPIRY = addAttribute("passwordexpiry", false, null, null, "UI_ATTR_PASSWORDEXPIRY");
    public static final Attribute ANSWERS = addAttribute("answers", true, null, null, "UI_ATTR_ANSWERS");
    public static final Attribute UNLOCK_ON_PASSWORD_RESET = addAttribute("unlockOnPasswordReset");
    public static final Attribute RESOURCE = addAttribute("resource");

    static {
        // Besides the column settings, this block sets the display name after registration. The
        // map key is unaffected, because only _normalizedName feeds it, but
        // findAttributeByDisplayName sees the new value.
        Attribute.RESOURCE.setDbColumnName("resourceName");
        Attribute.RESOURCE.setDbColumnLength(128);
        Attribute.RESOURCE.setDisplayName("UI_ATTR_RESOURCE");
    }

    public static final Attribute CONTEXT = addAttribute("context");
    public static final Attribute USERID = addAttribute("userid");
    
    public static final Attribute USER_REF = addAttribute("userRef");

    static {
        // USERID maps to the column ownerName, width 128, and receives its display key after
        // registration.
        Attribute.USERID.setDbColumnName("ownerName");
        Attribute.USERID.setDbColumnLength(128);
        Attribute.USERID.setDisplayName("UI_ATTR_USERID");
    }

    public static final Attribute NATIVE_GUID = addAttribute("nativeGUID");
    public static final Attribute ACCOUNT_EXISTS = addAttribute("accountExists");
    public static final Attribute RESOURCE_PASSWORD_HISTORY = addAttribute("resourcePasswordHistory");

    static {
        // NATIVE_GUID narrows to width 50 and ACCOUNT_EXISTS to width 5; both keep their raw names
        // as columns.
        Attribute.NATIVE_GUID.setDbColumnLength(50);
        Attribute.ACCOUNT_EXISTS.setDbColumnLength(5);
    }

    public static final Attribute URL = addAttribute("url");
    public static final Attribute JDBC_DRIVER = addAttribute("jdbcDriver");
    public static final Attribute CLASS = addAttribute("class", false, null, null, "UI_ATTR_CLASS");

    public static final Attribute FILE = addAttribute("file");
    public static final Attribute NO_DELETE = addAttribute("noDelete");
    public static final Attribute TYPE_STRING = addAttribute("typeString");
    public static final Attribute TYPE_DISPLAY_STRING = addAttribute("typeDisplayString");

    static {
        // Both display keys are assigned after construction, since these two constants were
        // registered without one.
        Attribute.TYPE_STRING.setDisplayName("UI_ATTR_TYPESTRING");
        Attribute.TYPE_DISPLAY_STRING.setDisplayName("UI_ATTR_TYPEDISPLAYSTRING");
    }

    public static final Attribute BUNDLE_NAME = addAttribute("bundleName");
    public static final Attribute BUNDLE_VERSION = addAttribute("bundleVersion");
    public static final Attribute CONNECTOR_NAME = addAttribute("connectorName");
    public static final Attribute CONNECTORHOST_NAME = addAttribute("connectorHostName");
    public static final Attribute CONNECTORHOST_ID = addAttribute("connectorHostId");
    public static final Attribute BASE_CONTEXT_ATTR = addAttribute("baseContextAttr", false, Syntax.STRING);
    public static final Attribute CASE_INSENSITIVE_ACCOUNTID = 
        addAttribute("caseInsensitiveAccountId", false, Syntax.BOOLEAN);
    public static final Attribute ACCOUNT_NAME_IS_UID = 
        addAttribute("accountNameIsUid", false, Syntax.BOOLEAN);
    public static final Attribute HAS_ID = addAttribute("hasId");
    /**
     * Four-argument form with a null XML name; the display name and reference type stay null.
     */
    public static final Attribute DEPRECATED = addAttribute("deprecated", false, Syntax.BOOLEAN, null);
    public static final Attribute APPLICATION = addAttribute("applicationName");
    public static final Attribute SUPPORTS_SCANNING = addAttribute("supportsScanning");
    public static final Attribute SUPPORTS_CONTAINER_OBJECT_TYPES = addAttribute("supportsContainerObjectTypes");
    public static final Attribute SUPPORTED_OBJECT_TYPES = addAttribute("supportedObjectTypes", true);
    public static final Attribute ACCOUNT_ATTRIBUTE_TYPES = addAttribute("accountAttributeTypes", true);
    public static final Attribute LAST_EXAMINED = addAttribute("timeLastExamined");
    public static final Attribute RECONCILE_TIME = addAttribute("reconcileTime");
    /**
     * The display name here is plain text rather than a UI_ key, and getDisplayName returns it
     * verbatim.
     */
    public static final Attribute HOSTNAME = addAttribute("hostname", false, null, null, "Hostname");
    public static final Attribute ACCOUNT_TYPES_ENABLED = addAttribute("accountTypesEnabled", false, Syntax.BOOLEAN, null);
    public static final Attribute RESOURCE_APPROVERS = addAttribute("resource_approvers", true, null, null, "UI_ATTR_RESOURCE_APPROVERS", "Resource");
    public static final Attribute RESOURCE_ATTRIBUTES = addAttribute("resourceAttributes");
    public static final Attribute SYNC_SOURCE = addAttribute("syncSource", false, Syntax.BOOLEAN, null, "UI_ATTR_SYNCSOURCE");
    /**
     * Plain-text display strings such as "Startup Type" are stored and matched just like keys.
     */
    public static final Attribute STARTUP_TYPE        = addAttribute("startupType", false, Syntax.STRING, null, "Startup Type");
    public static final Attribute SYNC_ENABLED        = addAttribute("syncEnabled", false, Syntax.BOOLEAN, null, "Sync Enabled");

    /**
     * Plain string constants kept alongside the attributes. They are not registered and do not
     * appear in listDefined.
     */
    @Deprecated
    public static final String STARTUP_TYPE_AUTO_FAILOVER = "Automatic with failover";

    @Deprecated
    public static final String STARTUP_TYPE_AUTO = "Automatic";

    @Deprecated
    public static final String STARTUP_TYPE_MANUAL = "Manual";

    @Deprecated
    public static final String STARTUP_TYPE_DISABLED = "Disabled";

    // Possible values of STARTUP_TYPE
    @Deprecated
    public static final String[] STARTUP_TYPES = 
        new String[]{STARTUP_TYPE_AUTO_FAILOVER, STARTUP_TYPE_AUTO, STARTUP_TYPE_MANUAL, STARTUP_TYPE_DISABLED};

    /**
     * Parallel to STARTUP_TYPES: position i here is the display key for value i there, so index 1
     * pairs "Automatic" with UI_ATTR_STARTUPTYPE_AUTO. Reordering one array without the other
     * breaks that pairing.
     */
    @Deprecated
    public static final String[] STARTUP_TYPES_DISPLAY_NAMES = 
        new String[]{
            "UI_ATTR_STARTUPTYPE_AUTO_FAILOVER", 
            "UI_ATTR_STARTUPTYPE_AUTO",
            "UI_ATTR_STARTUPTYPE_MANUAL", 
            "UI_ATTR_STARTUPTYPE_DISABLED"
        };

    public static final Attribute DESCRIPTION = addAttribute("description", false, null, null, "UI_ATTR_DESCRIPTION");
    public static final Attribute VALUE = addAttribute("value");
    public static final Attribute PATH = addAttribute("path");

    public static final Attribute SITUATION = addAttribute("situation");
    public static final Attribute DISCOVERED_SITUATION = addAttribute("discoveredSituation");
    public static final Attribute SITUATION_CHANGED = addAttribute("situationChanged");
    public static final Attribute NATIVE_ID = addAttribute("nativeId");
    /**
     * The raw name is "accountType", while the display string is RESOURCE_ACCOUNT_TYPE. Lookups by
     * name and by display string therefore use different text.
     */
    public static final Attribute RESOURCE_ACCOUNT_TYPE = addAttribute("accountType", false, Syntax.STRING, null, "RESOURCE_ACCOUNT_TYPE");

    static {
        // SITUATION was registered without a display key and gets one here.
        Attribute.SITUATION.setDisplayName("UI_ATTR_SITUATION");
    }

    /**
     * An attribute whose name is "syntax"; it is distinct from the Syntax type that describes each
     * attribute's data type.
     */
    public static final Attribute SYNTAX = addAttribute("syntax");

    /**
     * The raw name is the short "multi", and the syntax is BOOLEAN.
     */
    public static final Attribute MULTI_VALUED = addAttribute("multi", false, Syntax.BOOLEAN);
    public static final Attribute IS_ORDERED = addAttribute("ordered", false, Syntax.BOOLEAN);
    public static final Attribute REF_TYPE = addAttribute("refType", false, Syntax.STRING);

    public static final Attribute NO_TRIM = addAttribute("noTrim", false, Syntax.BOOLEAN);
    public static final Attribute FORMAT = addAttribute("format", false, Syntax.STRING);
    public static final Attribute FACETS = addAttribute("facets", false, Syntax.STRING);

    public static final Attribute LOCK_TIMEOUT_MILLIS = addAttribute("lockTimeoutMillis");
    public static final Attribute MAX_CONCURRENT_CONNECTIONS = addAttribute("maxConcurrentConnections");
    public static final Attribute DELETE_DESTROY_INTERVAL = addAttribute("deleteDestroyInterval");

    // Inline alternates
    public static final Attribute INLINE_ATTR1 = addAttribute("attr1");
    /**
     * Each numbered attribute has its own key and default settings.
     */
    public static final Attribute INLINE_ATTR2 = addAttribute("attr2");
    public static final Attribute INLINE_ATTR3 = addAttribute("attr3");
    public static final Attribute INLINE_ATTR4 = addAttribute("attr4");
    public static final Attribute INLINE_ATTR5 = addAttribute("attr5");

    /**
     * @deprecated The BlockSize is no longer used.
     */
    @Deprecated
    public static final Attribute BLOCK_SIZE = addAttribute("blockSize");
    /**
     * Default settings: STRING syntax and the raw name for display, XML and column.
     */
    public static final Attribute BLOCK_ROWS_GET = addAttribute("blockRowsGet");
    public static final Attribute BLOCK_ROWS_LIST = addAttribute("blockRowsList");
    public static final Attribute MAX_ATTRIBUTE_VALUE_LENGTH = addAttribute("maxAttrValLength");
    public static final Attribute MAX_LOG_ACCTATTRCHANGES_LENGTH = addAttribute("maxLogAcctAttrChangesLength");
    public static final Attribute MAX_LOG_MESSAGE_LENGTH = addAttribute("maxLogMessageLength");
    public static final Attribute MAX_LOG_XML_LENGTH = addAttribute("maxLogXmlLength");
    public static final Attribute MAX_LOG_ACCTATTRVALUE_LENGTH = addAttribute("maxLogAcctAttrValueLength");
    public static final Attribute MAX_LOG_PARMVALUE_LENGTH = addAttribute("maxLogParmValueLength");
    public static final Attribute MAX_XML_LENGTH = addAttribute("maxXmlLength");
    public static final Attribute MAX_SUMMARY_LENGTH = addAttribute("maxSummaryLength");
    public static final Attribute OPTIMIZE_REPLACE_ATTRIBUTES = addAttribute("optimizeReplaceAttributes");
    public static final Attribute MAX_INLIST = addAttribute("maxInList");
    public static final Attribute MAX_DELSET = addAttribute("maxDelSet");
    public static final Attribute MC_DB_CALL = addAttribute("mcDBCall");
    public static final Attribute MC_DELETE_ATTRVAL = addAttribute("mcDeleteAttrVal");
    public static final Attribute MC_INSERT_ATTRVAL = addAttribute("mcInsertAttrVal");
    public static final Attribute MC_UPDATE_ATTRVAL = addAttribute("mcUpdateAttrVal");
    public static final Attribute CONNECTION_POOL_DISABLE = addAttribute("connectionPoolDisable");
    public static final Attribute PREFER_PREPARED_STATEMENTS = addAttribute("preferPreparedStatements");
    public static final Attribute CHANGE_SCAN_INTERVAL = addAttribute("changeScanInterval");
    public static final Attribute CHANGE_PROPAGATION_DELAY = addAttribute("changePropagationDelay");
    public static final Attribute CHANGE_AGE_OUT = addAttribute("changeAgeOut");
    public static final Attribute IS_CONFIGURED = addAttribute("isConfigured");

    ////////////////////////////////////////////////////////
    //
    //  Resource-specific attributes
    //
    ///////////////////////////////////////////////////////
    public static final Attribute REMEDY_SERVER = addAttribute("RemedyServer");
    /**
     * Mixed-case names are kept as given for display and XML, while lookups use the normalized
     * key.
     */
    public static final Attribute USER_NAME = addAttribute("UserName");
    public static final Attribute SCHEMA = addAttribute("Schema");

    ////////////////////////////////////////////////////////
    //
    //  Account Report Attrs
    //
    ///////////////////////////////////////////////////////
    public static final Attribute ENTITLEMENT_STATUS = addAttribute("entitlementStatus");

    /**
     * Registered with defaults; none of these entries has a display key.
     */
    public static final Attribute PAR_DEFINITION_ID = addAttribute("parDefinitionId");
    public static final Attribute PAR_INSTANCE_ID = addAttribute("parInstanceId");
    public static final Attribute PAR_INSTANCE_NAME = addAttribute("parInstanceName");
    public static final Attribute PAR_START_DATE = addAttribute("parStartDate");
    public static final Attribute SCAN_DEFINITION_ID = addAttribute("scanDefinitionId");
    public static final Attribute SCAN_INSTANCE_ID = addAttribute("scanInstanceId");

    public static final Attribute USER_VIEW = addAttribute("userView");

    public static final Attribute RULE_OUTPUT = addAttribute("ruleOutput");

    ////////////////////////////////////////////////////////
    //
    //  Attestation Attrs
    //
    ///////////////////////////////////////////////////////
    public static final Attribute ATTESTOR = addAttribute("attestor");
    public static final Attribute ATTESTATION_ATTESTOR = addAttribute("attestationAttestor");
    public static final Attribute ATTESTOR_HINT = addAttribute("attestorHint");
    public static final Attribute ATTESTATION_ENTRIES = addAttribute("attestationEntries", true, null, null, "UI_ATTR_ATTESTATION_ENTRIES");
    public static final Attribute ATTESTATION_WORKFLOW_INSTANCE = addAttribute("attestationWorkflow", false, null, null, "UI_ATTR_ATTESTATION_WORKFLOW_INSTANCE");

    /**
     * STRING syntax with a display key; single-valued.
     */
    public static final Attribute TARGET_ID = addAttribute("targetId", false, Syntax.STRING, null, "UI_ATTR_TARGET_ID");
    public static final Attribute TARGET_NAME = addAttribute("targetName", false, Syntax.STRING, null, "UI_ATTR_TARGET_NAME");
    public static final Attribute TARGET_OBJECT_CLASS = addAttribute("targetObjectClass", false, Syntax.STRING, null, "UI_ATTR_TARGET_OBJECT_CLASS");
    public static final Attribute COMMENT = addAttribute("comment", false, Syntax.STRING, null, "UI_ATTR_COMMENT");
    public static final Attribute TIME = addAttribute("time", false, Syntax.STRING, null, "UI_ATTR_TIME");


    ////////////////////////////////////////////////////////
    //
    //  AccountId is a first class attribute, not
    //  ACCOUNT or RESOURCE specific
    //
    ///////////////////////////////////////////////////////
    public static final Attribute ACCOUNT_ID = addAttribute("accountId");
    /**
     * Registered with defaults, so no column override or display key applies.
     */
    public static final Attribute OBJECT_GUID  = addAttribute("objectGUID");

    public static final Attribute EXCHANGE_GUID  = addAttribute("exchangeGUID");

    static {
        // ACCOUNT_ID maps to the column accountName. Its width is set explicitly to 255, the same
        // value as the default, and it receives its display key here.
        Attribute.ACCOUNT_ID.setDbColumnName("accountName");
        Attribute.ACCOUNT_ID.setDbColumnLength(255);
        Attribute.ACCOUNT_ID.setDisplayName("UI_ATTR_ACCOUNTID");
    }

    /**
     * Multi-valued reference to the Resource type, like the two entries that follow.
     */
    public static final Attribute RESOURCE_ACCOUNT_IDS = 
        addAttribute("resourceAccountIds", true, null, null, "UI_ATTR_RESOURCE_ACCOUNT_IDS", "Resource");
    public static final Attribute RESOURCE_ACCOUNT_GUIDS = 
        addAttribute("resourceAccountGUIds", true, null, null, "UI_ATTR_RESOURCE_ACCOUNT_GUIDS", "Resource");
    public static final Attribute ACCOUNT_TYPE_ASSIGNMENTS = 
        addAttribute("accountTypeAssignments", true, null, null, "UI_ATTR_ACCOUNT_TYPE_ASSIGNMENTS", "Resource");
    

    /**
     * The names contain underscores, which are kept as given in the raw name and used as such for
     * XML.
     */
    public static final Attribute USER_RESOURCES  = addAttribute("user_resources", true, null, null, "UI_ATTR_USER_RESOURCES", "Resource");
    public static final Attribute USER_RESOURCE_ASSIGNMENTS = addAttribute("user_resourceAssignments", true, null, null, "UI_ATTR_USER_RESOURCE_ASSIGNMENTS", "Resource");
    public static final Attribute USER_APPLICATIONS = addAttribute("user_applications", true, null, null, "UI_ATTR_USER_APPLICATIONS", "Application");
    public static final Attribute ROLE_APPROVERS_RULE = addAttribute("approversRule", false, null, null, "UI_ATTR_ROLE_APPROVERS_RULE", "Rule");
    public static final Attribute CONTAINED_ROLES = addAttribute("containedRoles", true, null, null, "UI_ATTR_CONTAINED_ROLES");
    public static final Attribute RESOURCES_PENDING_MANUAL_CREATE = addAttribute("resourcesPendingManualCreate", true, null, null, "UI_ATTR_RESOURCES_PENDING_MANUAL_CREATE", "Resource");
    public static final Attribute RESOURCES_PENDING_MANUAL_UPDATE = addAttribute("resourcesPendingManualUpdate", true, null, null, "UI_ATTR_RESOURCES_PENDING_MANUAL_UPDATE", "Resource");
    public static final Attribute RESOURCES_PENDING_MANUAL_DELETE = addAttribute("resourcesPendingManualDelete", true, null, null, "UI_ATTR_RESOURCES_PENDING_MANUAL_DELETE", "Resource");
    public static final Attribute RESOURCES_PENDING_MANUAL_ENABLE = addAttribute("resourcesPendingManualEnable", true, null, null, "UI_ATTR_RESOURCES_PENDING_MANUAL_ENABLE", "Resource");
    public static final Attribute RESOURCES_PENDING_MANUAL_DISABLE = addAttribute("resourcesPendingManualDisable", true, null, null, "UI_ATTR_RESOURCES_PENDING_MANUAL_DISABLE", "Resource");
    public static final Attribute NOTIFYEES = addAttribute("notifyees", true, null, null, "UI_ATTR_NOTIFYEES", "User");
    public static final Attribute NOTIFYEES_RULE  = addAttribute("notifyeesRule", false, null, null, "UI_ATTR_NOTIFYEES_RULE", "Rule");
    public static final Attribute ROLE_ATTRIBUTE_VALUE_ASSIGNMENTS  = addAttribute("roleAttributeValueAssignments", true, null, null, "UI_ATTR_ROLE_ATTRIBUTE_VALUE_ASSIGNMENTS");


    /**
     * Three multi-valued Role references, each with its own display key.
     */
    public static final Attribute ROLE_EXCLUSION_REFS = addAttribute("roleExclusionRefs", true, null, null, "UI_ATTR_ROLE_EXCLUSIONS", "Role");
    public static final Attribute SUPER_ROLES = addAttribute("superRoles", true, null, null, "UI_ATTR_SUPER_ROLES", "Role");
    public static final Attribute SUB_ROLES = addAttribute("subRoles", true, null, null, "UI_ATTR_SUB_ROLES", "Role");


    /**
     * Groups of user, password and domain attributes registered with display keys and STRING
     * syntax.
     */
    public static final Attribute NT_USER     = addAttribute("nt_user", false, null, null, "UI_ATTR_NT_USER");
    public static final Attribute NT_PASSWORD = addAttribute("nt_password", false, null, null, "UI_ATTR_NT_PASSWORD");
    public static final Attribute NT_DOMAIN   = addAttribute("nt_domain", false, null, null, "UI_ATTR_NT_DOMAIN");

    public static final Attribute W2K_USER     = addAttribute("w2k_user", false, null, null, "UI_ATTR_W2K_USER");
    public static final Attribute W2K_PASSWORD = addAttribute("w2k_password", false, null, null, "UI_ATTR_W2K_PASSWORD");
    public static final Attribute W2K_DOMAIN   = addAttribute("w2k_domain", false, null, null, "UI_ATTR_W2K_DOMAIN");

    public static final Attribute NW4_USER     = addAttribute("nw4_user", false, null, null, "UI_ATTR_NW4_USER");
    public static final Attribute NW4_PASSWORD = addAttribute("nw4_password", false, null, null, "UI_ATTR_NW4_PASSWORD");
    public static final Attribute NW4_CONTEXT  = addAttribute("nw4_context", false, null, null, "UI_ATTR_NW4_CONTEXT");
    /**
     * Unlike its neighbours, NW4_IDENTITY has no display key, so it displays as its raw name.
     */
    public static final Attribute NW4_IDENTITY = addAttribute("nw4_identity");

    public static final Attribute OR_USER     = addAttribute("or_user", false, null, null, "UI_ATTR_OR_USER");
    public static final Attribute OR_PASSWORD = addAttribute("or_password", false, null, null, "UI_ATTR_OR_PASSWORD");

    public static final Attribute MSSQL_USER     = addAttribute("mssql_user", false, null, null, "UI_ATTR_MSSQL_USER");
    public static final Attribute MSSQL_PASSWORD = addAttribute("mssql_password", false, null, null, "UI_ATTR_MSSQL_PASSWORD");

    public static final Attribute MYSQL_USER     = addAttribute("mysql_user", false, null, null, "UI_ATTR_MYSQL_USER");
    public static final Attribute MYSQL_PASSWORD = addAttribute("mysql_password", false, null, null, "UI_ATTR_MYSQL_PASSWORD");

    /**
     * Display keys are set and all other settings are defaults.
     */
    public static final Attribute LDAP_UID_ATTRIBUTES     = addAttribute("ldap_uid_attributes", false, null, null, "UI_ATTR_LDAP_UID_ATTRIBUTES");
    public static final Attribute LDAP_UID     = addAttribute("ldap_uid", false, null, null, "UI_ATTR_LDAP_UID");

    public static final Attribute LAST_NAME    = addAttribute("lastname", false, null, null, "UI_ATTR_LASTNAME");
    public static final Attribute FIRST_NAME   = addAttribute("firstname", false, null, null, "UI_ATTR_FIRSTNAME");
    public static final Attribute FULL_NAME    = addAttribute("fullname", false, null, null, "UI_ATTR_FULLNAME");

    public static final Attribute DIRECTORY_JUNCTION          = addAttribute("junction", true, null, null, "UI_ATTR_JUNCTION_ORG");

    public static final Attribute ORGANIZATION_APPROVERS  = addAttribute("organization_approvers", true, null, null, "UI_ATTR_ORGANIZATION_APPROVERS", "ObjectGroup");

    public static final Attribute OBJECT_GROUP_PATH_NAME      = addAttribute("pathName", false, Syntax.STRING);
    public static final Attribute USER_MEMBERS_RULE            = addAttribute("userMembersRule", false, null, null, "UI_ATTR_USER_MEMBERS_RULE", "Rule");

    /**
     * The raw name is "role_resources", but it shares the display key UI_ATTR_RESOURCES with
     * PRIVATE_RESOURCES ("resources"), which sorts first and is the one returned by
     * findAttributeByDisplayName.
     */
    public static final Attribute RESOURCES                 = addAttribute("role_resources", true, null, null, "UI_ATTR_RESOURCES", "Resource");
    public static final Attribute APPLICATIONS             = addAttribute("role_applications", true, null, null, "UI_ATTR_APPLICATIONS", "Application");
    public static final Attribute APPROVERS              = addAttribute("role_approvers", true, null, null, "UI_ATTR_ROLE_APPROVERS", "User");
    public static final Attribute OWNERS              = addAttribute("role_owners", true, null, null, "UI_ATTR_ROLE_OWNERS", "User");
    public static final Attribute OWNERS_RULE            = addAttribute("ownersRule", false, null, null, "UI_ATTR_OWNERS_RULE", "Rule");

    public static final Attribute LAST_COMPLIANCE_REVIEW = addAttribute("last_compliance_review", false, null, null, "UI_ATTR_LAST_COMPLIANCE_REVIEW");

    /**
     * BOOLEAN syntax; no display key.
     */
    public static final Attribute OPAQUE                  = addAttribute("opaque", false, Syntax.BOOLEAN);

    ////////////////////////////////////////////////////////
    //
    //  Configuration Attributes
    //
    ///////////////////////////////////////////////////////
    public static final Attribute CONFIG_TYPE                  = addAttribute("configType", false, null, null, "UI_ATTR_CONFIG_TYPE");
    /**
     * Display key given; syntax defaults to STRING.
     */
    public static final Attribute EXTENSION_CLASS              = addAttribute("extensionClass", false, null, null, "UI_ATTR_EXTENSION_CLASS");

    public static final Attribute XML_DATA_TYPE                = addAttribute("xmlDataType", false, null, null, "UI_ATTR_XML_DATA_TYPE");
    public static final Attribute SNAPSHOT_TYPE                = addAttribute("snapShotType", false, null, null, "UI_ATTR_SNAP_SHOT_TYPE");

    ////////////////////////////////////////////////////////
    //
    //  Quality Monitor Attributes
    //
    ///////////////////////////////////////////////////////
    public static final Attribute STRING_QUALITY_POLICY_TYPE = addAttribute("String Type");
    /**
     * Names may contain spaces: "Numeric Type" is stored and looked up like any other name.
     */
    public static final Attribute NUMERIC_QUALITY_POLICY_TYPE = addAttribute("Numeric Type");

    ////////////////////////////////////////////////////////
    //
    //  Remediation Attributes
    //
    ///////////////////////////////////////////////////////
    public static final Attribute WORKFLOW_ID              = addAttribute("workflowId", false, null, null, "UI_ATTR_WORKFLOW_ID");
    /**
     * Display keys given; syntax defaults to STRING.
     */
    public static final Attribute RULE_ID              = addAttribute("ruleId", false, null, null, "UI_ATTR_RULE_ID");
    public static final Attribute RULES                = addAttribute("rules", false, null, null, "UI_ATTR_RULES");
    public static final Attribute REMEDIATOR_ID        = addAttribute("remediatorId", false, null, null, "UI_ATTR_REMEDIATOR_ID");
    /**
     * Two-argument form: single-valued, no display key.
     */
    public static final Attribute REMEDIATOR_REF        = addAttribute("remediatorRef", false);
    public static final Attribute REMEDIATION_DATE   = addAttribute("remediationDate", false, Syntax.STRING);
    public static final Attribute REMEDIATORS                = addAttribute("remediators", false, null, null, "UI_ATTR_REMEDIATORS");

    ////////////////////////////////////////////////////////
    //
    //  Audit Attributes
    //
    ///////////////////////////////////////////////////////
    public static final Attribute AUDIT_POLICY_ID              = addAttribute("auditPolicyId", false, null, null, "UI_ATTR_AUDIT_POLICY_ID");
    /**
     * Registered like REMEDIATOR_REF, single-valued with no display key.
     */
    public static final Attribute AUDIT_POLICY_REF        = addAttribute("auditPolicyRef", false);
    public static final Attribute VIOLATION_COUNT               = addAttribute("violationCount", false, null, null, "UI_ATTR_VIOLATION_COUNT");
    public static final Attribute VIOLATION_STATE               = addAttribute("violationState", false, null, null, "UI_ATTR_VIOLATION_STATE");

    ////////////////////////////////////////////////////////
    //
    //  Stuff for users and the roles they are assigned
    //
    ///////////////////////////////////////////////////////
    public static final Attribute USER_ROLE_ASSIGNED_BY    = addAttribute("assignedBy", true, Syntax.STRING, null, "UI_USER_ROLE_ASSIGNED_BY");
    /**
     * BOOLEAN syntax with a display key.
     */
    public static final Attribute USER_ROLE_DIRECTLY_ASSIGNED    = addAttribute("directlyAssigned", false, Syntax.BOOLEAN, null, "UI_USER_ROLE_DIRECTLY_ASSIGNED");
    public static final Attribute USER_ROLE_EVENTS    = addAttribute("events");

    ////////////////////////////////////////////////////////
    //
    //  Rule output attributes
    //
    ////////////////////////////////////////////////////////
    public static final Attribute ROLE_REF = addAttribute("roleRef", false, Syntax.STRING, null, "UI_ROLE_REF");
    /**
     * The entries here set an explicit syntax together with a display key; RULE_REF also sets the
     * reference type Rule.
     */
    public static final Attribute ROLE_APPROVAL_REQUIRED = addAttribute("approvalRequired", false, Syntax.BOOLEAN, null, "UI_ATTR_ROLE_APPROVAL_REQUIRED");
    public static final Attribute ROLE_ASSOCIATION_TYPE = addAttribute("associationType", false, Syntax.STRING, null, "UI_ATTR_ROLE_ASSOCIATION_TYPE");
    public static final Attribute RESOURCE_ATTRIBUTE_NAME = addAttribute("attributeName", false, Syntax.STRING, null, "UI_ATTR_RESOURCE_ATTRIBUTE_NAME");
    public static final Attribute ROLE_ATTR_VALUE_ASSIGN_REQUIREMENT = addAttribute("requirement", false, Syntax.STRING, null, "UI_ATTR_REQUIREMENT");
    public static final Attribute RULE_REF = addAttribute("ruleRef", false, null, null, "UI_ATTR_RULE_REF", "Rule");
    ////////////////////////////////////////////////////////
    //
    //  Audit bean base attributes
    //
    ////////////////////////////////////////////////////////
    public static final Attribute EXTENDED_RESULTS = addAttribute("extendedResults", false, null, null, "Extended Results");
    /**
     * Display strings in this group are plain text such as "Bean Type" rather than UI_ keys.
     */
    public static final Attribute BEAN_TYPE = addAttribute("beanType", false, null, null, "Bean Type");
    public static final Attribute EFFECTIVE_DATE = addAttribute("effectiveDate", false, null, null, "Effective Date");
    public static final Attribute BEAN_DELETE = addAttribute("isDelete", false, null, null, "Delete");
    public static final Attribute TIME_BUCKET = addAttribute("timeBucket", false, null, null, "Bucket");
    public static final Attribute BEAN_ID               = addAttribute("beanId", false, null, null, "Bean ID");

    /**
     * Default settings for each of these four entries.
     */
    public static final Attribute SERVER_INSTANCE_ID = addAttribute("serverInstanceId");
    public static final Attribute MISC_DATA = addAttribute("miscData");
    public static final Attribute RECENTACTIVITY = addAttribute("recentActivity");
    public static final Attribute RECENTACTIVITYDATE = addAttribute("recentActivityDate");

    // Action
    public static final Attribute PROCESS_REFS = addAttribute("processRefs", true);

    /**
     * Multi-valued STRING attributes built with the three-argument form.
     */
    public static final Attribute OLD_VALUE = addAttribute("oldValue", true, Syntax.STRING);
    public static final Attribute NEW_VALUE = addAttribute("newValue", true, Syntax.STRING);
    public static final Attribute ATTEMPTED_VALUE = addAttribute("attemptedValue", true, Syntax.STRING);
    public static final Attribute AUDITABLE = addAttribute("auditable", false, Syntax.BOOLEAN);
    public static final Attribute MAP_NAME = addAttribute("mapName", false, Syntax.STRING);
    public static final Attribute MAP_TYPE = addAttribute("mapType", false, Syntax.STRING);
    public static final Attribute READ_ONLY = addAttribute("readOnly", false, Syntax.BOOLEAN);

    /**
     * BOOLEAN syntax with no display key.
     */
    public static final Attribute REQUIRED = addAttribute("required", false, Syntax.BOOLEAN);
    public static final Attribute WRITE_ONLY = addAttribute("writeOnly", false, Syntax.BOOLEAN);

    /**
     * Add the given attribute and value to an XML buffer.
     */
    public static void addAttribute(StringBuffer b, Attribute attr, String val) {
         // Writes under getXmlName, which equals the raw name for every constant here. attr must
         // be non-null, because its method is called before XmlUtil is reached. How a null val is
         // handled is up to XmlUtil.
         XmlUtil.addAttribute(b, attr.getXmlName(), val);
    }
    public static void addAttribute(StringBuffer b, Attribute attr, Object val) {
        // Chosen when the static type of val is Object rather than String or a primitive; an
        // Integer object comes here, while an int goes to the int overload. Writing is skipped
        // when either argument is null, and otherwise the toString text of val is written under
        // the raw name.
        if ( ( attr == null ) || ( val == null ) )
            return;
        XmlUtil.addAttribute(b, attr.getName(), val.toString());
    }
    public static void addAttribute(StringBuffer b, Attribute attr, boolean val) {
        // The primitive overloads write under getName and pass the value to the matching XmlUtil
        // overload. attr must be non-null.
        XmlUtil.addAttribute(b, attr.getName(), val);
    }
    public static void addAttribute(StringBuffer b, Attribute attr, int val) {
        XmlUtil.addAttribute(b, attr.getName(), val);
    }
    public static void addAttribute(StringBuffer b, Attribute attr, long val) {
        XmlUtil.addAttribute(b, attr.getName(), val);
    }
    public static void addAttribute(StringBuffer b, Attribute attr, float val) {
        XmlUtil.addAttribute(b, attr.getName(), val);
    }
    public static void addAttribute(StringBuffer b, Attribute attr, double val) {
        XmlUtil.addAttribute(b, attr.getName(), val);
    }
    /**
     * Get the specified attribute from within an XML element.
     */
    public static String getAttribute(Element e, Attribute attr) {
        // Reads under getXmlName, the same name the String write overload uses, so text written by
        // that overload is read back here.
        return XmlUtil.getAttribute(e, attr.getXmlName());
    }
    /**
     * Get the specified boolean attribute from within an XML element.
     */
    public static boolean getBooleanAttribute(Element e, Attribute attr)
    {
        // Reads under the raw name. For the constants here that is also the XML name, so reading
        // and writing use the same attribute name.
        return XmlUtil.getBooleanAttribute(e, attr.getName());

    }
    /**
     * Get the specified attribute from within an XML element.  If the boolean 
     * attribute is not found in the element, the default value is returned.
     */
    public static boolean getBooleanAttribute(Element e, Attribute attr, 
                                              boolean dflt)
    {
        // Passes the default through to XmlUtil, which returns it when the element lacks the
        // attribute.
        return XmlUtil.getBooleanAttribute(e, attr.getName(), dflt);
    }
    /**
     * Get the specified attribute of type interpreted as integer from the 
     * given XML element.  If no integer-valued attribute is found, the default
     * value is returned.
     */
    public static int getIntAttribute(Element e, Attribute attr, int dflt)
    {
        // The default flows to XmlUtil unchanged; the attribute is looked up under its raw name.
        return XmlUtil.getIntAttribute(e, attr.getName(), dflt);
    }
    /**
     * Get the specified attribute of type interpreted as integer from the 
     * given XML element.
     */
    public static int getIntAttribute(Element e, Attribute attr)
    {
        // Without a default, the outcome for a missing or non-numeric value is left to XmlUtil.
        return XmlUtil.getIntAttribute(e, attr.getName());
    }
    /**
     * Get the specified attribute of type interpreted as long from the 
     * given XML element.  If no long-valued attribute is found, the default
     * value is returned.
     */
    public static long getLongAttribute(Element e, Attribute attr, long dflt)
    {
        // Long variant; the lookup name and the handling of the default match the int version.
        return XmlUtil.getLongAttribute(e, attr.getName(), dflt);
    }
    /**
     * Get the specified attribute of type interpreted as long from the 
     * given XML element.
     */
    public static long getLongAttribute(Element e, Attribute attr)
    {
        // Long variant without a default; a missing value is handled by XmlUtil.
        return XmlUtil.getLongAttribute(e, attr.getName());
    }
    /**
     * Get the specified attribute of type interpreted as float from the 
     * given XML element.  If no float-valued attribute is found, the default
     * value is returned.
     */
    public static float getFloatAttribute(Element e, Attribute attr, float dflt)
    {
        // Float variant; the default is returned by XmlUtil when no value is found.
        return XmlUtil.getFloatAttribute(e, attr.getName(), dflt);
    }
    /**
     * Get the specified attribute of type interpreted as float from the 
     * given XML element.
     */
    public static float getFloatAttribute(Element e, Attribute attr)
    {
        // Float variant without a default.
        return XmlUtil.getFloatAttribute(e, attr.getName());
    }
    /**
     * Get the specified attribute of type interpreted as double from the 
     * given XML element.  If no double-valued attribute is found, the default
     * value is returned.
     */
    public static double 
    getDoubleAttribute(Element e, Attribute attr, double dflt)
    {
        // Double variant; the default flows through unchanged.
        return XmlUtil.getDoubleAttribute(e, attr.getName(), dflt);
    }
    /**
     * Get the specified attribute of type interpreted as double from the 
     * given XML element.
     * @param  e          The element to find the attribute in.
     * @param  attr       The attribute to look for.
     */
    public static double getDoubleAttribute(Element e, Attribute attr)
    {
        // Double variant without a default; the lookup uses the raw name.
        return XmlUtil.getDoubleAttribute(e, attr.getName());
    }

    /**
     * Test driver.
     */
    public static void main(String[] args) {
        // Round-trip check: looking ID up by its own name must return the very same instance,
        // compared with ==.
        Attribute id = Attribute.findAttribute(Attribute.ID.toString());
        // An upper-cased copy of "id", used below to provoke a duplicate-key failure.
        final String DUPL_ATTR_NAME = Attribute.ID.toString().toUpperCase();

        System.out.print("Attribute.ID=" + id);
        // Prints CORRECT only on a match; otherwise the output line is left without a verdict.
        if (id == Attribute.ID)
            System.out.println(": CORRECT");

        Attribute bogus = Attribute.findAttribute("bogus!");
        System.out.print("Bogus Attribute=" + bogus);
        // A name that was never registered must come back as null from the map lookup.
        if (bogus == null)
            System.out.println(": CORRECT");
        else
            System.out.println(": ERROR!!");

        System.out.print("Duplicate attribute '");
        System.out.print(DUPL_ATTR_NAME);
        System.out.print("'");
        try {
            // Calls the private one-argument registration directly. If no error occurs, ERROR!! is
            // printed. The expected InternalError leaves the map holding the original ID, because
            // addAttribute puts it back before throwing.
            addAttribute(DUPL_ATTR_NAME);
            System.out.println(": ERROR!!");
        } catch (InternalError e) {
            System.out.println(": CORRECT");
        }

        // Prints each registered name with its index, in the ascending normalized-key order that
        // listDefined provides.
        Attribute[] attrs = listDefined();
        for (int i = 0; i < attrs.length; i++)
            System.out.println("Attribute[" + i + "]=" + attrs[i].toString());
    }
}
