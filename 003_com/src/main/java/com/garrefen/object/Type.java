/*
 * Holds a fixed registry of object types that is built while the class initializes: each static
 * type field calls an addType overload, which stores the display key, puts the type into its
 * groups, gives it an ordinal equal to the current registry size, and files it under its
 * uppercased name. The static maps, group names and rights arrays sit above the first registration
 * because static initializers run in textual order, and a map or array read before its own
 * initializer would still be null. Lookups go through findType and getType, or through linear
 * scans of the registry by display name or log key. Group membership lives in a separate map that
 * holds one name-keyed map per group. Each type also owns a subtype map and five inline-attribute
 * slots that map to columns attr1 to attr5, and the class keeps per-name counters of constructed
 * and finalized instances that it can render as HTML table rows.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.stat.TrackedEventsForInterval;
import com.sun.idm.stat.TrackedEventsForServer;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A class to enumerate the types in the session and authorization model.
 */
public final class Type implements Comparable {

    //////////////////////////////////////////////////////////////////////////
    //
    // TYPE CLASSES
    //
    //////////////////////////////////////////////////////////////////////////

    public static final String code_id =
            "$Id: Type.java,v 1.76.6.1 2009/10/26 21:11:37 devuser Exp $";
    /**
     * Fully qualified class name, used only to obtain the trace channel below.
     */
    private static final String CLASS = "com.garrefen.object.Type";

    /**
     * Shared trace channel; getInlineAttributeColumnName logs its entry, its exit and each slot it
     * checks through it.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * When a type is in this group, they can be member of a ObjectGroup object.
     */
    public static final String CAN_HAVE_MEMBER_OBJECT_GROUP = "SocialTypes";

    /**
     * Holds the same string as NO_CACHE_GROUP, so both constants name one entry in _typeGroupMaps.
     */
    public static final String SUPPRESSED_GROUP = "NoCacheTypes";
    public static final String NO_CACHE_GROUP = "NoCacheTypes";
    /**
     * Every addType overload that takes a rights array puts a type into this group when any of its
     * rights implies CONNECT.
     */
    public static final String ALLOW_CONNECT_RIGHT = "ConnectRight";
    /**
     * Types registered with a null Java class join this group; isGroupMember still reports
     * OBJECT_GROUP as outside it.
     */
    public static final String NO_CLASS_GROUP = "NoClass";
    /**
     * DEPRECATED_GROUP and INTERNAL_GROUP are assigned only through the addType overloads whose
     * first argument is a group name, and getTypesWithRights leaves out their members.
     */
    public static final String DEPRECATED_GROUP = "Deprecated";
    public static final String INTERNAL_GROUP = "Internal";
    /**
     * Only LOG and SYSLOG join this group, in their static blocks.
     */
    public static final String MEMBER_OBJECT_GROUP_FIXED = "MOGFixed";

    /** The persistent type name */
    private String _typeName;

    /**
     * The message catalog key used to display the type, for example
     * UI_TYPE_JAVA_USER.
     */
    private String _displayName;

    /** Java classes do not have to be specified. */
    private Class _javaClass;

    /** Access rights for this type */
    private Right[] _rights;

    // short key identifying this type, see findTypeByLogDbKey
    private String _logDbKey;

    /**
     * Position of the type in registration order, taken from the registry size just before the
     * type is stored: OBJECT_GROUP gets 0, ENCRYPTION_KEY 1, ADMINISTRATOR 2.
     */
    private int _ordinal;

    /**
     * False unless a static block sets it; LOG, SYSLOG and TEST_ITEM are set to true.
     */
    private boolean _relocatable;

    /**
     * Set only through the constructor with the boolean flag; getTypesWithEncryptedData filters on
     * it.
     */
    private boolean _containsEncryptedData;

    /**
     * Legacy types of this type, also returned as its subtypes.
     */
    private Type[] _legacyTypes;

    /**
     * Registry keyed by uppercased type name, so "User", "USER" and "user" all find USER; its size
     * also supplies each new ordinal.
     */
    private static Map _typeMap = new HashMap();
    /**
     * Per-name TypeStats counters, filled by typeConstructed and typeFinalized and wiped by
     * clearTypeStats.
     */
    private static Map _typeReferences = new HashMap();
    /**
     * Group name mapped to a HashMap from type name (original case) to Type; a group's map is
     * created the first time a type joins that group.
     */
    private static Map _typeGroupMaps = new HashMap();

    /**
     * Groups that addType places every new type in; LOG, SYSLOG and IDMX_USER are taken out of it
     * again afterwards.
     */
    private static String[] _defaultGroupNames = {
        CAN_HAVE_MEMBER_OBJECT_GROUP
    };

    /**
     * An array of Attributes that can be in "in-line" in the object column of the
     * database instead of the XML
     */
    private String[] _inlineAttributeNames = new String[5];

    /**
     * The name of the database table where this instance is stored.
     */
    private String _dbTableName = "object";

    /**
     * @return The name of the database table where this instance is to be
     *         stored.
     */
    public String getDbTableName() {
        return _dbTableName;
    }

    /**
     * @param dbTableName
     *            The name of the database table where this instance is to be
     *            stored.
     */
    private void setDbTableName(String dbTableName) {
        // Called only from the static blocks of LOG, SYSLOG and ACCOUNT; every other type keeps
        // the default table "object".
        _dbTableName = dbTableName;
    }

    /**
     * Leaves every field at its default, so the name is null until something sets it.
     */
    protected Type() {}

    /**
     * The constructors only copy their arguments into fields. Display name, ordinal and group
     * membership are assigned later by addType, so a Type built here but never passed to addType
     * is not in the registry and cannot be found.
     */
    private Type(String typeName, Class javaClass) {
        _typeName = typeName;
        _javaClass = javaClass;
    }

    private Type(String typeName, Class javaClass, Right[] rights) {
        _typeName = typeName;
        _javaClass = javaClass;
        _rights = rights;
    }

    private Type(String typeName, Class javaClass, Right[] rights, String logDbKey) {
        _typeName = typeName;
        _javaClass = javaClass;
        _rights = rights;
        _logDbKey = logDbKey;
    }

    /**
     * The only constructor that sets _containsEncryptedData; all the others leave it false.
     */
    private Type(String typeName, Class javaClass, Right[] rights, String logDbKey, boolean containsEncryptedData) {
        _typeName = typeName;
        _javaClass = javaClass;
        _rights = rights;
        _logDbKey = logDbKey;
        _containsEncryptedData = containsEncryptedData;
    }

    private Type(String typeName, Class javaClass, Right[] rights, Type[] legacyTypes) {
        _typeName = typeName;
        _javaClass = javaClass;
        _rights = rights;
        _legacyTypes = legacyTypes;
    }

    private Type(String typeName, Class javaClass, Right[] rights, String logDbKey, Type[] legacyTypes) {
        _typeName = typeName;
        _javaClass = javaClass;
        _rights = rights;
        _logDbKey = logDbKey;
        _legacyTypes = legacyTypes;
    }

    /** Get the type name. */
    public String getName() {
        return _typeName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    /** Get the type ordinal. */
    public int getOrdinal() {
        return _ordinal;
    }

    /** Used while filling in the types. */
    private void setOrdinal(int n) {
        _ordinal = n;
    }

    /**
     * @return Type's java class or null if there isn't one.
     */
    public Class getJavaClass() {
        return _javaClass;
    }

    /**
     * Package-private so that a class can be attached after registration; OBJECT_GROUP uses it
     * after being registered with a null class, which already placed it in the NoClass group.
     */
    void setJavaClass(Class javaClass) {
        _javaClass = javaClass;
    }

    /** Get the rights. */
    public Right[] getRights() {
        return _rights;
    }

    public boolean getContainsEncryptedData() {
        return _containsEncryptedData;
    }

    /** Get the short key identifying this type. */
    public String getLogDbKey() {
        return _logDbKey;
    }

    /** Get the relocatable value. */
    public boolean getRelocatable() {
        return _relocatable;
    }

    void setRelocatable(boolean relocatable) {
        _relocatable = relocatable;
    }

    /**
     * Get the string representation of the type.
     */
    public String toString() {
        return getName();
    }

    /**
     * Compare the type with another type.
     */
    public int compareTo(Object y) {
        // Compares the name with y.toString(), so a Type compares by name against either another
        // Type or a plain String: USER.compareTo("User") returns 0. A null argument gives 1, so
        // this type sorts after null.
        int comparison = 1;
        if (y != null) {
            comparison = getName().compareTo(y.toString());
        }
        return comparison;
    }

    /**
     * Returns true if the corresponding object is the same type or a legacy
     * type.
     */
    public boolean isEqualOrLegacy(Type type) {

        // Type does not override equals, so this first test is an identity check. Legacy arrays
        // are then searched recursively: TASK_DEFINITION.isEqualOrLegacy(LOAD_TASK) is true, while
        // LOAD_TASK.isEqualOrLegacy(TASK_DEFINITION) is false because LOAD_TASK has no legacy
        // types.
        boolean result = this.equals(type);
        if (!result && _legacyTypes != null) {
            for (int i = 0; !result && i < _legacyTypes.length; i++) {
                result = _legacyTypes[i].isEqualOrLegacy(type);
            }
        }
        return result;
    }

    /** Get any subtypes. */
    public Type[] getSubtypes() {
        // Returns the legacy Type array, not Subtype objects: CONFIGURATION gives USER_FORM and
        // RESOURCE_FORM, and a type with no legacy types gives null.
        return getLegacyTypes();
    }

    /** Get any legacy types. */
    public Type[] getLegacyTypes() {
        return _legacyTypes;
    }

    /**
     * Returns the five-slot array itself, with a null entry for each unused slot.
     */
    public String[] getInlineAttributeNames() {
        return _inlineAttributeNames;
    }

    /**
     * Set the inline attributes after the type is created.
     */
    public void setInlineAttributes(Object[] inlineAttrs) {
        // Always rewrites all five slots. A shorter or null array leaves the remaining slots null,
        // and entries past the fifth are ignored: TASK_RESULT passes two attributes, so slots 2 to
        // 4 become null.
        for (int i = 0; i < 5; i++) {
            if (inlineAttrs != null &&
                i < inlineAttrs.length &&
                inlineAttrs[i] != null) {
                _inlineAttributeNames[i] = Util.toString(inlineAttrs[i]);
            } else {
                _inlineAttributeNames[i] = null;
            }
        }
    }

    /**
     * Set the inline attributes after the type is created.
     */
    public void setInlineAttributes(List inlineAttrs) {
        // Same five-slot rewrite as the array version, but list elements are passed to
        // Util.toString without a null test.
        for (int i = 0; i < 5; i++) {
            if (inlineAttrs != null && i < inlineAttrs.size()) {
                _inlineAttributeNames[i] = Util.toString(inlineAttrs.get(i));
            } else {
                _inlineAttributeNames[i] = null;
            }
        }
    }

    /**
     * Indicate whether the specific attribute can be written inline to the
     * database. The attribute must have first been set as an inline attribute
     * for this type.
     * 
     * @see setInlineAttributes
     */
    public boolean isInlineAttribute(Object attr) {

        // A null attribute is treated as not inline without running the column lookup.
        boolean isInline = false;
        if (attr != null) {
            isInline = getInlineAttributeColumnName(attr) != null;
        }

        return isInline;
    }

    /**
     * Get the specific column name that the attribute can be inserted into, or
     * null if the attribute is not inline for this type.
     * 
     * @see isInlineAttribute
     */
    public String getInlineAttributeColumnName(Object attr) {
        // Matches the attribute's string form against the slots ignoring case, and the first
        // matching slot decides the column.
        String METHOD = "getInlineAttributeColumnName(Object)";
        TRACE.entryMsg2(METHOD, "this={0}, attr={1}", this, attr);
        String columnName = null;
        // The loop stops as soon as a column is found, so a duplicate name in a later slot is
        // never reached.
        for (int i = 0; columnName == null && i < _inlineAttributeNames.length; i++) {
            // The per-slot trace message is built only when level-4 tracing is on for this method,
            // which skips the string concatenation otherwise.
            if (TRACE.level4(METHOD)) {
                TRACE.info(0L, METHOD, "_inlineAttributeNames[" + i
                        + "]=" + _inlineAttributeNames[i]);
            }
            if (_inlineAttributeNames[i] != null
                    && _inlineAttributeNames[i].equalsIgnoreCase(Util.toString(attr))) {
                // The column comes from the slot index: for USER, LAST_NAME sits in slot 1 and so
                // maps to "attr2".
                columnName = getInlineAttributeColumnName(i);
            }
        }
        TRACE.exit2(METHOD, columnName);
        return columnName;
    }

    public String getInlineAttributeColumnName(int index) {
        String columnName = null;
        // Slots 0 to 4 map to "attr1" to "attr5"; an index of 5 or more gives null.
        if (index < _inlineAttributeNames.length) {
            columnName = "attr" + (index + 1);
        }
        return columnName;
    }

    /**
     * During initialization, add the type to the type map.
     */
    private final static Type addType(String typeName, String displayName, Type type) throws InternalError {

        // save the display name string
        type._displayName = displayName;

        // Default groups are joined first. The ordinal is then set to the current registry size,
        // before the put, so each successful registration raises the next ordinal by one.
        type.addToGroups(_defaultGroupNames);

        // Update the ordinal while the type list is being filled.
        type.setOrdinal(_typeMap.size());

        // Store a mapping by name.
        // NOTE: Types are stored in the map in uppercase only; findType
        // uppercases its argument before the lookup.
        Type duplType = (Type) _typeMap.put(typeName.toUpperCase(), type);
        // put has already replaced the earlier type under this key, so the earlier one is put back
        // before InternalError is thrown, and the first registration of a name wins the lookup.
        // The check ignores case: "tESTiTEM" collides with "TestItem".
        if (duplType != null) {
            _typeMap.put(typeName.toUpperCase(), duplType);
            StringBuffer sb = new StringBuffer();
            sb.append("Type name '").append(typeName).append("' is not unique.");
            throw new InternalError(sb.toString());
        }
        return type;
    }

    /**
     * Joins the extra group before the common registration adds the default groups and the
     * ordinal.
     */
    private final static Type addType(String typeName, String displayName, Type type, String groupName) throws InternalError {
        type.addToGroup(groupName);
        return addType(typeName, displayName, type);
    }

    /**
     * Builds a type with no log key. A rights array with several rights implying CONNECT just puts
     * the same ConnectRight entry again, and null rights skip the check entirely.
     */
    private final static Type addType(String typeName, Class typeClass, Right[] rights, String displayName) throws InternalError {
        Type type = new Type(typeName, typeClass, rights);
        if (rights != null) {
            for (int i = 0; i < rights.length; i++) {
                if (rights[i].implies(Right.CONNECT)) {
                    type.addToGroup(ALLOW_CONNECT_RIGHT);
                }
            }
        }
        if (typeClass == null) {
            type.addToGroup(NO_CLASS_GROUP);
        }
        return addType(typeName, displayName, type);
    }

    /**
     * Same as the four-argument overload plus an extra group, such as Deprecated or Internal,
     * passed as the first argument.
     */
    private final static Type addType(String groupName, String typeName, Class typeClass, Right[] rights, String displayName) throws InternalError {
        Type type = new Type(typeName, typeClass, rights);
        if (rights != null) {
            for (int i = 0; i < rights.length; i++) {
                if (rights[i].implies(Right.CONNECT)) {
                    type.addToGroup(ALLOW_CONNECT_RIGHT);
                }
            }
        }
        if (typeClass == null) {
            type.addToGroup(NO_CLASS_GROUP);
        }
        return addType(typeName, displayName, type, groupName);
    }

    /**
     * Variant that also stores the short log key read by findTypeByLogDbKey; types registered
     * without one cannot be found through it.
     */
    private final static Type addType(String typeName, Class typeClass, Right[] rights, String logDbKey, String displayName) throws InternalError {
        Type type = new Type(typeName, typeClass, rights, logDbKey);
        if (rights != null) {
            for (int i = 0; i < rights.length; i++) {
                if (rights[i].implies(Right.CONNECT)) {
                    type.addToGroup(ALLOW_CONNECT_RIGHT);
                }
            }
        }

        if (typeClass == null) {
            type.addToGroup(NO_CLASS_GROUP);
        }

        return addType(typeName, displayName, type);
    }

    /**
     * Group-first variant with a log key, used for ADMINISTRATOR, AUDIT_CONFIG, LOGIN_CONFIG,
     * SERVER and most of the internal types.
     */
    private final static Type addType(String groupName, String typeName, Class typeClass, Right[] rights, String logDbKey, String displayName) throws InternalError {
        Type type = new Type(typeName, typeClass, rights, logDbKey);
        if (rights != null) {
            for (int i = 0; i < rights.length; i++) {
                if (rights[i].implies(Right.CONNECT)) {
                    type.addToGroup(ALLOW_CONNECT_RIGHT);
                }
            }
        }
        if (typeClass == null) {
            type.addToGroup(NO_CLASS_GROUP);
        }
        return addType(typeName, displayName, type, groupName);
    }

    /**
     * Only this overload passes the encrypted-data flag; CONNECTOR_HOST, RESOURCE and USER pass
     * true.
     */
    private final static Type addType(String typeName, Class typeClass, Right[] rights, String logDbKey, String displayName, boolean containsEncryptedData) throws InternalError {
        Type type = new Type(typeName, typeClass, rights, logDbKey, containsEncryptedData);
        if (rights != null) {
            for (int i = 0; i < rights.length; i++) {
                if (rights[i].implies(Right.CONNECT)) {
                    type.addToGroup(ALLOW_CONNECT_RIGHT);
                }
            }
        }
        if (typeClass == null) {
            type.addToGroup(NO_CLASS_GROUP);
        }
        return addType(typeName, displayName, type);
    }

    /**
     * Variant for types with legacy types but no log key.
     */
    private final static Type addType(String typeName, Class typeClass, Right[] rights, Type[] legacyTypes, String displayName) throws InternalError {
        Type type = new Type(typeName, typeClass, rights, legacyTypes);
        if (rights != null) {
            for (int i = 0; i < rights.length; i++) {
                if (rights[i].implies(Right.CONNECT)) {
                    type.addToGroup(ALLOW_CONNECT_RIGHT);
                }
            }
        }
        if (typeClass == null) {
            type.addToGroup(NO_CLASS_GROUP);
        }
        return addType(typeName, displayName, type);
    }

    /**
     * Used for TASK_DEFINITION and CONFIGURATION; the legacy arrays passed in must already hold
     * registered types when this runs.
     */
    private final static Type addType(String typeName, Class typeClass, Right[] rights, String logDbKey, Type[] legacyTypes, String displayName) throws InternalError {
        Type type = new Type(typeName, typeClass, rights, logDbKey, legacyTypes);
        if (rights != null) {
            for (int i = 0; i < rights.length; i++) {
                if (rights[i].implies(Right.CONNECT)) {
                    type.addToGroup(ALLOW_CONNECT_RIGHT);
                }
            }
        }
        if (typeClass == null) {
            type.addToGroup(NO_CLASS_GROUP);
        }
        return addType(typeName, displayName, type);
    }

    /**
     * A null group array is a no-op because the loop condition tests it before every pass.
     */
    private final static void addToGroups(Type t, String[] groupNames) {
        for (int i = 0; groupNames != null && i < groupNames.length; i++) {
            t.addToGroup(groupNames[i]);
        }
    }

    private final void addToGroups(String[] groupNames) {
        for (int i = 0; groupNames != null && i < groupNames.length; i++) {
            this.addToGroup(groupNames[i]);
        }
    }

    private final static void addToGroup(Type t, String groupName) {
        // The group map is created the first time any type joins the group.
        HashMap group = (HashMap) _typeGroupMaps.get(groupName);
        if (group == null) {
            group = new HashMap();
            _typeGroupMaps.put(groupName, group);
        }
        // Keys are the type's own mixed-case name, unlike _typeMap, so group lookups are
        // case-sensitive.
        group.put(t.getName(), t);
    }

    private final void addToGroup(String groupName) {
        Type.addToGroup(this, groupName);
    }

    /**
     * Removing from a group that does not exist, or from one the type is not in, changes nothing.
     */
    private final static void removeFromGroup(Type t, String groupName) {
        HashMap group = (HashMap) _typeGroupMaps.get(groupName);
        if (group != null) {
            group.remove(t.getName());
        }
    }

    private final void removeFromGroup(String groupName) {
        Type.removeFromGroup(this, groupName);
    }

    /**
     * Get the members of the specified group as an array of Type objects.
     * 
     * @param groupName
     *            The name of the group
     * @return Returns an array of Types, or null if the group does not exist.
     */
    public final static Type[] getGroupMembers(String groupName) {

        // Returns a new array in HashMap order. A name no type ever joined gives null, while a
        // group emptied by removals gives an empty array.
        HashMap group = (HashMap) _typeGroupMaps.get(groupName);
        if (group != null) {
            return (Type[]) group.values().toArray(new Type[0]);
        }
        return null;
    }

    /**
     * Check to see if the specified type is a member of the specified group.
     * 
     * @param typeName
     *            The type name to check for
     * @param groupName
     *            The name of the group to check for
     */
    public final static boolean isGroupMember(String typeName, String groupName) {

        boolean bIsMember = false;

        // OBJECT_GROUP was registered with a null class and so sits in the NoClass group; this
        // early return reports it as outside that group, which keeps it in getTypesWithRights.
        if (NO_CLASS_GROUP.equals(groupName)) {
            if (OBJECT_GROUP.getName().equals(typeName)) {
                return false;
            }
        }
        HashMap group = (HashMap) _typeGroupMaps.get(groupName);
        if (group != null) {
            // The lookup is case-sensitive: isGroupMember("Server", INTERNAL_GROUP) is true, while
            // "SERVER" gives false even though findType accepts it.
            bIsMember = group.containsKey(typeName);
        }
        return bIsMember;
    }

    /**
     * Check to see if this type is a member of the specified group.
     * 
     * @param groupName
     *            The name of the group to check for
     */
    public final boolean isGroupMember(String groupName) {
        // Delegates with this type's exact name, so the case-sensitivity of the static version
        // never applies here.
        return Type.isGroupMember(this.getName(), groupName);
    }

    /*
     * Convenience arrays of Rights.
     */

    /** Create, Modify, Delete, View, List */
    public static Right[] CMDV = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.VIEW,
            Right.LIST
    };

    // Create, Modify, Delete, View, List, Execute
    public static Right[] CMDVE = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.VIEW,
            Right.LIST,
            Right.EXECUTE
    };

    // Create, Modify, Delete, View, List, ChangePassword, ResetPassword
    public static Right[] CMDVP = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.VIEW,
            Right.LIST,
            Right.CHANGE_PASSWORD,
            Right.RESET_PASSWORD
    };

    // CMDV, ChangePassword, ResetPassword, Connect, Disconnect
    public static Right[] CMDVPCD = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.VIEW,
            Right.LIST,
            Right.CHANGE_PASSWORD,
            Right.RESET_PASSWORD,
            Right.CONNECT,
            Right.DISCONNECT
    };

    // Create, Modify, Delete, View, List, ChangePassword, ResetPassword,
    // Provision
    public static Right[] CMDVPP = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.VIEW,
            Right.LIST,
            Right.CHANGE_PASSWORD,
            Right.RESET_PASSWORD,
            Right.PROVISION
    };

    // Create, Modify, Delete, View, List, ChangePassword, ResetPassword,
    // Provision, DeProvision
    public static Right[] CMDVPPD = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.VIEW,
            Right.LIST,
            Right.CHANGE_PASSWORD,
            Right.RESET_PASSWORD,
            Right.PROVISION,
            Right.DEPROVISION
    };

    // Create, Modify, Delete, View, List, ChangePassword, ResetPassword,
    // BypassVerify, Provision, DeProvision, Import, Connect, Disconnect, Enable
    // Disable, Rename, Unlock, VIEW_ONLY, bulk, assignment and unlink rights
    public static Right[] CMDVPPDICD = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.VIEW,
            Right.LIST,
            Right.CHANGE_PASSWORD,
            Right.RESET_PASSWORD,
            Right.BYPASS_VERIFY,
            Right.PROVISION,
            Right.DEPROVISION,
            Right.IMPORT,
            Right.CONNECT,
            Right.DISCONNECT,
            Right.ENABLE,
            Right.DISABLE,
            Right.RENAME,
            Right.UNLOCK,
            Right.VIEW_ONLY,
            Right.BULK_CREATE,
            Right.BULK_MODIFY,
            Right.BULK_DELETE,
            Right.BULK_ENABLE,
            Right.BULK_DISABLE,
            Right.ASSIGN_CAPABILITIES,
            Right.ASSIGN_AUDIT_POLICIES,
            Right.UNASSIGN,
            Right.UNLINK,
            Right.BULK_UNASSIGN,
            Right.BULK_UNLINK,
            Right.BULK_DEPROVISION
    };

    // CMDV + Connect, AssignAuditPolicies, Disconnect
    public static Right[] CMDVCD = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.VIEW,
            Right.LIST,
            Right.CONNECT,
            Right.ASSIGN_AUDIT_POLICIES,
            Right.DISCONNECT
    };

    /**
     * CMDV plus enable, disable, view-only, connect, audit-policy assignment and disconnect; ROLE
     * is registered with it.
     */
    public static Right[] CMDDVCD = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.ENABLE,
            Right.DISABLE,
            Right.VIEW,
            Right.VIEW_ONLY,
            Right.LIST,
            Right.CONNECT,
            Right.ASSIGN_AUDIT_POLICIES,
            Right.DISCONNECT
    };

    // CMDV + Connect, Disconnect, Approve, Reject, Delegate
    public static Right[] CMDVCDAR = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.VIEW,
            Right.LIST,
            Right.CONNECT,
            Right.DISCONNECT,
            Right.APPROVE,
            Right.REJECT,
            Right.DELEGATE
    };

    // CMDV + Execute, Connect, Disconnect
    public static Right[] CMDVECD = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.VIEW,
            Right.EXECUTE,
            Right.LIST,
            Right.CONNECT,
            Right.DISCONNECT
    };

    // CMDVE + Connect, Disconnect, password, ActiveSync and bulk rights
    public static Right[] CMDVECDPA = {
            Right.CREATE,
            Right.MODIFY,
            Right.DELETE,
            Right.VIEW,
            Right.EXECUTE,
            Right.LIST,
            Right.CONNECT,
            Right.DISCONNECT,
            Right.CHANGE_PASSWORD,
            Right.RESET_PASSWORD,
            Right.CONTROL_ACTIVE_SYNC,
            Right.MODIFY_ACTIVE_SYNC,
            Right.BULK_CREATE,
            Right.BULK_MODIFY,
            Right.BULK_DELETE,
            Right.BULK_CHANGE_PASSWORD,
            Right.BULK_RESET_PASSWORD
    };

    /** Modify, View, List */
    public static Right[] MV = {
            Right.MODIFY,
            Right.VIEW,
            Right.LIST
    };

    /* Deprovision, Delete */
    public static Right[] DD = {
            Right.DEPROVISION,
            Right.DELETE
    };
    
    /* Delete, View, List */
    public static Right[] DV = {
            Right.DELETE,
            Right.VIEW,
            Right.LIST
    };

    /** View, List, Connect */
    public static Right[] VC = {
            Right.VIEW,
            Right.LIST,
            Right.CONNECT
    };

    /** View, List, Disconnect */
    public static Right[] VD = {
            Right.VIEW,
            Right.LIST,
            Right.DISCONNECT
    };

    /** View, List, Connect, Disconnect */
    public static Right[] VCD = {
            Right.VIEW,
            Right.LIST,
            Right.CONNECT,
            Right.DISCONNECT
    };

    /** View, List, Modify */
    public static Right[] VM = {
            Right.VIEW,
            Right.LIST,
            Right.MODIFY
    };

    /** View, List, Execute */
    public static Right[] VE = {
            Right.VIEW,
            Right.LIST,
            Right.EXECUTE
    };

    /** View, List */
    public static Right[] V = {
            Right.VIEW,
            Right.LIST
    };

    /** ChangePassword, ResetPassword */
    public static Right[] PWD = {
            Right.CHANGE_PASSWORD,
            Right.RESET_PASSWORD
    };

    /** View, ChangePassword, ResetPassword, List */
    public static Right[] VPL = {
            Right.VIEW,
            Right.CHANGE_PASSWORD,
            Right.RESET_PASSWORD,
            Right.LIST
    };

    /** View, ChangePassword, List */
    public static Right[] VCPL = {
            Right.VIEW,
            Right.CHANGE_PASSWORD,
            Right.LIST
    };
    
    /** View, ResetPassword, List */
    public static Right[] VRPL = {
            Right.VIEW,
            Right.RESET_PASSWORD,
            Right.LIST
    };

    /** View, List, Modify, Import, Export */
    public static Right[] VMIX = {
            Right.VIEW,
            Right.LIST,
            Right.MODIFY,
            Right.IMPORT,
            Right.EXPORT
    };

    /**
     * VMIX plus the debugger rights; SYSTEM is registered with it.
     */
    public static Right[] VMIX_DEBUG = {
            Right.VIEW,
            Right.LIST,
            Right.MODIFY,
            Right.IMPORT,
            Right.EXPORT,
            Right.RUN_DEBUGGER,
            Right.DEBUG
    };

    /** Import, Export */
    public static Right[] IX = {
            Right.IMPORT,
            Right.EXPORT
    };

    /**
     * First registration, so it gets ordinal 0. The class is null at this point, which puts it in
     * NoClass; the static block below attaches ObjectGroup.class afterwards.
     */
    public static final Type OBJECT_GROUP =
            addType("ObjectGroup", null, CMDVCD, "OG",
                    "UI_TYPE_JAVA_OBJECT_GROUP");

    static {
        OBJECT_GROUP.setJavaClass(ObjectGroup.class);

        // Only slot 0 is used, so member object groups map to column attr1.
        OBJECT_GROUP.setInlineAttributes(new Object[] {
            Attribute.MEMBER_OBJECT_GROUPS,
            null,
            null,
            null,
            null
        });
    }

    // Note the legacy types should be last, so that there
    // is no forward-reference problem.
    public static final Type ENCRYPTION_KEY =
            addType("EncryptionKey", EncryptionKey.class, CMDV, "KY",
                    "UI_TYPE_JAVA_ENCRYPTION_KEY");

    /**
     * CMDVPCD contains CONNECT, so this deprecated type also joins ConnectRight.
     */
    public static final Type ADMINISTRATOR =
            addType(DEPRECATED_GROUP, "Administrator", Administrator.class,
                    CMDVPCD, "AD", "UI_TYPE_JAVA_ADMINISTRATOR");

    public static final Type ADMIN_GROUP =
            addType("AdminGroup", AdminGroup.class, CMDVCD, "AG",
                    "UI_TYPE_JAVA_ADMIN_GROUP");

    public static final Type ADMIN_ROLE =
            addType("AdminRole", AdminRole.class, CMDVCD, "AR",
                    "UI_TYPE_JAVA_ADMIN_ROLE");

    /**
     * Internal, with modify, view and list rights only.
     */
    public static final Type LOGIN_CONFIG =
            addType(INTERNAL_GROUP, "LoginConfig", LoginConfig.class, MV, "LC",
                    "UI_TYPE_JAVA_LOGIN_CONFIG");

    public static final Type LOGIN_APP =
            addType("LoginApp", LoginApp.class, CMDVCD, "LP",
                    "UI_TYPE_JAVA_LOGIN_APP");

    public static final Type LOGIN_MOD_GRP =
            addType("LoginModGroup", LoginModGroup.class, CMDVCD, "LF",
                    "UI_TYPE_JAVA_LOGIN_MOD_GRP");

    /**
     * No class and no log key, so it lands in both NoClass and Deprecated.
     */
    public static final Type NOTIFY_CONFIG =
            addType(DEPRECATED_GROUP, "NotifyConfig", null, MV, "UI_TYPE_JAVA_NOTIFY_CONFIG");

    public static final Type AUDIT_CONFIG =
            addType(DEPRECATED_GROUP, "AuditConfig", AuditConfig.class, CMDV,
                    "AC", "UI_TYPE_JAVA_AUDIT_CONFIG");

    public static final Type AUDIT_QUERY =
            addType(DEPRECATED_GROUP, "AuditQuery", AuditQuery.class, CMDVE, "UI_TYPE_JAVA_AUDIT_QUERY");

    public static final Type USAGE_REPORT =
            addType(DEPRECATED_GROUP, "UsageReport", UsageReport.class, CMDVE,
                    "UI_TYPE_JAVA_USAGE_REPORT");

    public static final Type DISCOVERY =
            addType(DEPRECATED_GROUP, "Discovery", Discovery.class, CMDVCD, "DS", "UI_TYPE_JAVA_DISCOVERY");

    /**
     * Also listed in taskSubs, so TASK_DEFINITION reports it as a legacy type.
     */
    public static final Type AUDIT_PRUNER_TASK =
            addType(DEPRECATED_GROUP, "AuditLogPrunerTask", TaskDefinition.class, CMDVE,
                    "UI_TYPE_JAVA_AUDIT_PRUNER_TASK");

    public static final Type LOG =
            addType("Log", LogRecord.class, CMDV, "LG", "UI_TYPE_JAVA_LOG");
    static {
        // Log records are relocatable, belong to the fixed member-object-group set and are stored
        // in their own table.
        LOG.setRelocatable(true);
        LOG.addToGroup(MEMBER_OBJECT_GROUP_FIXED);

        // Log records are not part of ObjectGroups
        LOG.removeFromGroup(CAN_HAVE_MEMBER_OBJECT_GROUP);

        LOG.setDbTableName("log");
    }

    public static final Type SYSLOG =
            addType("Syslog", SyslogRecord.class, CMDV,
                    "SL", "UI_TYPE_JAVA_SYSLOG");
    static {
        // Same treatment as LOG, but stored in the "syslog" table.
        SYSLOG.setRelocatable(true);
        SYSLOG.addToGroup(MEMBER_OBJECT_GROUP_FIXED);

        // Log records are not part of ObjectGroups
        SYSLOG.removeFromGroup(CAN_HAVE_MEMBER_OBJECT_GROUP);

        SYSLOG.setDbTableName("syslog");
    }

    public static final Type ATTRIBUTE_DEFN =
            addType("AttributeDefinition", AttributeDefinition.class, MV, "AF",
                    "UI_TYPE_JAVA_ATTRIBUTE_DEFN");

    /**
     * Internal type whose state maps to column attr1.
     */
    public static final Type SERVER =
            addType(INTERNAL_GROUP, "Server", Server.class, CMDVCD, "SV", "UI_TYPE_JAVA_SERVER");
    static {
        SERVER.setInlineAttributes(new Object[] {
            Attribute.STATE,
            null,
            null,
            null,
            null
        });
    }

    /**
     * Null class and null rights: NoClass, and never returned by getTypesWithRights.
     */
    public static final Type DATA_EXPORTER =
            addType("DataExporter", null, null, "DE",
                    "UI_TYPE_JAVA_DATA_EXPORTER");

    /**
     * Null rights, so it stays out of the rights listing even apart from its Internal group.
     */
    public static final Type SECURE_COUNTER =
            addType(INTERNAL_GROUP, "SecureCounter", SecureCounter.class,
                    null, "UI_TYPE_JAVA_SECURE_COUNTER");

    /**
     * No log key. main uses this type to check lookup and duplicate rejection.
     */
    public static final Type TEST_ITEM =
            addType("TestItem", TestItem.class, CMDVCD, "UI_TYPE_JAVA_TEST_ITEM");
    static {
        TEST_ITEM.setRelocatable(true);
    }

    /**
     * Marked as containing encrypted data, so getTypesWithEncryptedData returns it.
     */
    public static final Type CONNECTOR_HOST =
            addType("ConnectorHost", ConnectorHost.class, CMDVCD, "CH", "UI_TYPE_JAVA_CONNECTOR_HOST", true);

    public static final Type DATA_STORE =
            addType("DataStore", null, CMDV, "UI_TYPE_JAVA_DATA_STORE");
    static {
        // Sets false explicitly, which matches the field default.
        DATA_STORE.setRelocatable(false);
    }

    public static final Type POLICY =
            addType("Policy", Policy.class, CMDVCD, "PO", "UI_TYPE_JAVA_POLICY");

    /**
     * Encrypted-data type with the widest resource rights array; all five inline slots are used,
     * mapping TYPE_STRING through STARTUP_TYPE to attr1 through attr5.
     */
    public static final Type RESOURCE =
            addType("Resource", Resource.class, CMDVECDPA, "RS",
                    "UI_TYPE_JAVA_RESOURCE", true);
    static {
        RESOURCE.setInlineAttributes(new Object[] {
            Attribute.TYPE_STRING,
            Attribute.SUPPORTS_SCANNING,
            Attribute.SYNC_SOURCE,
            Attribute.SYNC_ENABLED,
            Attribute.STARTUP_TYPE
        });
    }

    public static final Type RESOURCE_ACTION =
            addType("ResourceAction", ResourceAction.class, CMDVECD, "RN",
                    "UI_TYPE_JAVA_RESOURCE_ACTION");

    public static final Type ATTR_PARSE =
            addType("AttrParse", AttrParse.class, CMDVE, "AT", "UI_TYPE_JAVA_ATTR_PARSE");

    public static final Type APPLICATION =
            addType("Application", Application.class, CMDVCD, "AP", "UI_TYPE_JAVA_APPLICATION");

    /**
     * Registered with CMDDVCD, the only type that uses it.
     */
    public static final Type ROLE =
            addType("Role", Role.class, CMDDVCD, "RL", "UI_TYPE_JAVA_ROLE");

    public static final Type RULE =
            addType("Rule", Rule.class, CMDVCD, "RU", "UI_TYPE_JAVA_RULE");

    /**
     * Runs during class initialization on RULE's own subtype map. Value and display name are
     * identical, so lookups by value and by display name reach the same Subtype.
     */
    public static final Subtype ACCOUNT_CORRELATION_RULE =
            RULE.addSubtype("SUBTYPE_ACCOUNT_CORRELATION_RULE",
                    "SUBTYPE_ACCOUNT_CORRELATION_RULE");
    public static final Subtype ACCOUNT_CONFIRMATION_RULE =
            RULE.addSubtype("SUBTYPE_ACCOUNT_CONFIRMATION_RULE",
                    "SUBTYPE_ACCOUNT_CONFIRMATION_RULE");
    public static final Subtype AUDIT_POLICY_RULE =
            RULE.addSubtype("SUBTYPE_AUDIT_POLICY_RULE",
                    "SUBTYPE_AUDIT_POLICY_RULE");
    public static final Subtype AUDIT_POLICY_SOD_RULE =
            RULE.addSubtype("SUBTYPE_AUDIT_POLICY_SOD_RULE",
                    "SUBTYPE_AUDIT_POLICY_SOD_RULE");

    public static final Type EXTRACT =
            addType("Extract", Extract.class, CMDVCD, "ER", "UI_TYPE_JAVA_EXTRACT");

    public static final Type LOAD_CONFIG =
            addType("LoadConfig", LoadConfig.class, CMDVCD, "LD", "UI_TYPE_JAVA_LOAD_CONFIG");

    public static final Type USER =
            addType("User", WSUser.class, CMDVPPDICD, "US", "UI_TYPE_JAVA_USER", true);
    static {
        // Member object groups go to attr1, last name to attr2 and first name to attr3.
        USER.setInlineAttributes(new Object[] {
            Attribute.MEMBER_OBJECT_GROUPS,
            Attribute.LAST_NAME,
            Attribute.FIRST_NAME,
            null,
            null
        });
    }
    
    /**
     * This type is not a member of ObjectGroups.
     */
    public static final Type IDMX_USER =
        addType("IDMXUser", IDMXUser.class, CMDVPPDICD, "UX", "UI_TYPE_JAVA_IDMXUSER");
    static {
        // Removed from the default group right after registration, so it cannot be placed in
        // ObjectGroups.
        IDMX_USER.removeFromGroup(CAN_HAVE_MEMBER_OBJECT_GROUP);
    }

    /**
     * This object type describes work items.
     */
    public static final Type WORK_ITEM =
            addType("WorkItem", WorkItem.class, CMDVCDAR, "WI",
                    "UI_TYPE_JAVA_WORK_ITEM");
    static {
        // All five slots are used: OWNER to attr1 through TRACKINGID to attr5.
        WORK_ITEM.setInlineAttributes(new Object[] {
            Attribute.OWNER,
            Attribute.MEMBER_OBJECT_GROUPS,
            Attribute.TASKID,
            Attribute.DIRTY,
            Attribute.TRACKINGID
        });
    }

    public static final Type EMAIL_TEMPLATE =
            addType("EmailTemplate", EmailTemplate.class, CMDVCD, "ET",
                    "UI_TYPE_JAVA_EMAIL_TEMPLATE");

    /** This object type describes a task that is running. */
    public static final Type TASK_INSTANCE =
            addType("TaskInstance", TaskInstance.class, CMDV, "TI",
                    "UI_TYPE_JAVA_TASK_INSTANCE");
    static {
        // STATE to attr1, DATE to attr2, PROCESSED to attr3, member object groups to attr4 and
        // OWNER to attr5.
        TASK_INSTANCE.setInlineAttributes(new Object[] {
            Attribute.STATE,
            Attribute.DATE,
            Attribute.PROCESSED,
            Attribute.MEMBER_OBJECT_GROUPS,
            Attribute.OWNER
        });
    }

    /** This object type describes a task for scheduling. */
    public static final Type TASK_SCHEDULE =
            addType("TaskSchedule", TaskSchedule.class, CMDV, "TS", "UI_TYPE_JAVA_TASK_SCHEDULE");
    static {
        // Four entries, so slot 4 (attr5) is set to null.
        TASK_SCHEDULE.setInlineAttributes(new Object[] {
            Attribute.DEFID,
            Attribute.DISABLED,
            Attribute.DAEMON,
            Attribute.DATE
        });
    }

    /** This object type describes the schedulable tasks that you can run. */
    public static final Type TASK_TEMPLATE =
            addType("TaskTemplate", TaskTemplate.class, CMDVCD, "TT",
                    "UI_TYPE_JAVA_TASK_TEMPLATE");

    /**
     * This object type holds the results of task execution.
     */
    public static final Type TASK_RESULT =
            addType("TaskResult", TaskResult.class, CMDV, "TR",
                    "UI_TYPE_JAVA_TASK_RESULT");
    static {

        // Two entries: TASKID to attr1, SEQUENCE to attr2, and attr3 to attr5 stay null.
        TASK_RESULT.setInlineAttributes(new Object[] {
            Attribute.TASKID,
            Attribute.SEQUENCE
        });
    }

    public static final Type TASK_RESULT_PAGE =
            addType("TaskResultPage", TaskResultPage.class, CMDV, "TP",
                    "UI_TYPE_JAVA_TASK_RESULT_PAGE");
    static {
        TASK_RESULT_PAGE.setInlineAttributes(new Object[] {
            Attribute.TASKID,
            Attribute.PAGE_NUMBER
        });
    }

    /**
     * Deprecated type that still defines all five inline columns.
     */
    public static final Type RESOURCE_ACCOUNT =
            addType(DEPRECATED_GROUP, "ResourceAccount", ResourceAccount.class, CMDV, "RA",
                    "UI_TYPE_JAVA_RESOURCE_ACCOUNT");
    static {
        RESOURCE_ACCOUNT.setInlineAttributes(new Object[] {
            Attribute.RESOURCE_ID,
            Attribute.ACCOUNT_ID,
            Attribute.OWNER,
            Attribute.SITUATION,
            Attribute.USERID
        });
    }

    /**
     * Stored in its own "account" table, with RESOURCE in attr2 where RESOURCE_ACCOUNT has
     * RESOURCE_ID.
     */
    public static final Type ACCOUNT =
            addType("Account", Account.class, CMDV, "AN", "UI_TYPE_JAVA_ACCOUNT");
    static {
        ACCOUNT.setInlineAttributes(new Object[] {
            Attribute.TYPE_STRING,
            Attribute.RESOURCE,
            Attribute.ACCOUNT_ID,
            Attribute.SITUATION,
            Attribute.USERID
        });
        // Must run after registration; like the other setters it only touches this instance.
        ACCOUNT.setDbTableName("account");
    }

    public static final Type REMEDY_CONFIG =
            addType("RemedyConfig", RemedyConfig.class, CMDV, "RC",
                    "UI_TYPE_JAVA_REMEDY_CONFIG");

    public static final Type REPORT_COUNTER =
            addType(DEPRECATED_GROUP, "ReportCounter", ReportCounter.class, CMDV, "UI_TYPE_JAVA_REPORT_COUNTER");

    public static final Type EVENT =
            addType("Event", Event.class, CMDV, "EV", "UI_TYPE_JAVA_EVENT");
    static {
        // A single entry, so only attr1 is set.
        EVENT.setInlineAttributes(new Object[] {
            Attribute.EVENT_TYPE
        });
    }

    /**
     * Internal and classless, so it belongs to both Internal and NoClass.
     */
    public static final Type SYSTEM =
            addType(INTERNAL_GROUP, "System", null, VMIX_DEBUG, "SY", "UI_TYPE_JAVA_SYSTEM");

    /**
     * No class and no rights, only a log key.
     */
    public static final Type RESOURCE_OBJECT =
            addType("ResourceObject", null, null, "RE", "UI_TYPE_JAVA_RESOURCE_OBJECT");

    /** This object type contains miscellaneous data. */
    public static final Type MISCELLANEOUS =
            addType(INTERNAL_GROUP, "Miscellaneous", Miscellaneous.class, null, "UI_TYPE_JAVA_MISCELLANEOUS");

    //////////////////////////////////////////////////////////////////////////
    //
    // TASKDEFINTION
    //
    //////////////////////////////////////////////////////////////////////////

    public static final Type PROVISIONING_TASK = 
            addType("ProvisioningTask", TaskDefinition.class, CMDVE, "PT", "UI_TYPE_JAVA_PROVISIONING_TASK");

    /**
     * One of two task types with connect and disconnect rights, so it also joins ConnectRight.
     */
    public static final Type RISK_REPORT_TASK =
            addType("RiskReportTask", TaskDefinition.class, CMDVECD, "RR", "UI_TYPE_JAVA_RISK_REPORT_TASK");

    public static final Type SUMMARY_REPORT_TASK =
            addType(DEPRECATED_GROUP, "SummaryReportTask", TaskDefinition.class, CMDVE, "UI_TYPE_JAVA_SUMMARY_REPORT_TASK");

    public static final Type USAGE_REPORT_TASK =
            addType(DEPRECATED_GROUP, "UsageReportTask", TaskDefinition.class, CMDVE, "UI_TYPE_JAVA_USAGE_REPORT_TASK");

    public static final Type EXTRACT_TASK =
            addType("ExtractTask", TaskDefinition.class, CMDVE, "EX", "UI_TYPE_JAVA_EXTRACT_TASK");

    public static final Type LOAD_TASK =
            addType("LoadTask", TaskDefinition.class, CMDVE, "LT", "UI_TYPE_JAVA_LOAD_TASK");

    /**
     * These fields are all declared above, so the array holds registered types rather than nulls;
     * a forward reference here would store null elements.
     */
    private static Type[] taskSubs = new Type[] {
        PROVISIONING_TASK,
        SUMMARY_REPORT_TASK,
        RISK_REPORT_TASK,        
        USAGE_REPORT_TASK,
        EXTRACT_TASK,
        LOAD_TASK,
        AUDIT_PRUNER_TASK
    };

    /**
     * Registered after all of its legacy types. isEqualOrLegacy is therefore true for it against
     * any task type in taskSubs.
     */
    public static Type TASK_DEFINITION =
            addType("TaskDefinition", TaskDefinition.class, CMDVECD, "TD", taskSubs, "UI_TYPE_JAVA_TASK_DEFINITION");

    /**
     * Subtypes of TASK_DEFINITION live in its own map, separate from RULE's.
     */
    public static final Subtype REMEDIATION_WORKFLOW =
            TASK_DEFINITION.addSubtype("SUBTYPE_REMEDIATION_WORKFLOW",
                    "SUBTYPE_REMEDIATION_WORKFLOW");
    
    /**
     * A special subtype for those tasks that generate reports.
     */
    public static final Subtype REPORT_TASK =
            TASK_DEFINITION.addSubtype("SUBTYPE_REPORT_TASK",
                    "SUBTYPE_REPORT_TASK");

    //////////////////////////////////////////////////////////////////////////
    //
    // CONFIGURATION
    //
    //////////////////////////////////////////////////////////////////////////

    /** This object type contains customer forms. */
    public static final Type USER_FORM =
            addType("UserForm", Configuration.class, CMDVCD, "UF",
                    "UI_TYPE_JAVA_USER_FORM");

    /** This object type contains customer forms. */
    public static final Type RESOURCE_FORM =
            addType("ResourceForm", Configuration.class, CMDV, "RF",
                    "UI_TYPE_JAVA_RESOURCE_FORM");

    /**
     * Both forms must be registered before CONFIGURATION for the same forward-reference reason as
     * taskSubs.
     */
    private static Type[] configSubs = new Type[] {
        USER_FORM,
        RESOURCE_FORM
    };

    public static final Type CONFIGURATION =
            addType("Configuration", Configuration.class, CMDV, "CN",
                    configSubs, "UI_TYPE_JAVA_CONFIGURATION");
    static {
        // Sets false explicitly, matching the field default.
        CONFIGURATION.setRelocatable(false);
    }

    public static final Type META_VIEW =
            addType(INTERNAL_GROUP, "MetaView", MetaView.class, CMDV, "MV", "UI_TYPE_JAVA_META_VIEW");

    public static final Type XML_DATA =
            addType(INTERNAL_GROUP, "XmlData", XmlData.class, CMDV, "XD",
                    "UI_TYPE_JAVA_XML_DATA");

    public static final Type SNAPSHOT =
            addType(INTERNAL_GROUP, "SnapShot", SnapShot.class, CMDV, "SS",
                    "UI_TYPE_JAVA_SNAPSHOT");

    /**
     * Internal statistics types with no log key.
     */
    public static final Type TRACKED_EVENTS_FOR_INTERVAL =
            addType(INTERNAL_GROUP, "TrackedEventsForInterval", TrackedEventsForInterval.class, CMDV, "UI_TYPE_JAVA_TRACKED_EVENTS_FOR_INTERVAL");

    public static final Type TRACKED_EVENTS_FOR_SERVER =
            addType(INTERNAL_GROUP, "TrackedEventsForServer", TrackedEventsForServer.class, CMDV, "UI_TYPE_JAVA_TRACKED_EVENTS_FOR_SERVER");

    public static final Type AUDIT_POLICY =
            addType("AuditPolicy", AuditPolicy.class, CMDVCD, "CP",
                    "UI_TYPE_JAVA_AUDIT_POLICY");

    public static final Type COMPLIANCE_VIOLATION =
            addType("ComplianceViolation", ComplianceViolation.class,
                    CMDVCD, "CV", "UI_TYPE_JAVA_COMPLIANCE_VIOLATION");
    static {
        // Tracking id to attr1 and user entitlement id to attr2.
        COMPLIANCE_VIOLATION.setInlineAttributes(new Object[] {
            Attribute.TRACKINGID,
            Attribute.USER_ENTITLEMENT_ID,
            null,
            null,
            null
        });
    }

    public static final Type USER_ENTITLEMENT =
            addType("UserEntitlement", UserEntitlement.class, CMDVCD, "UE",
                    "UI_TYPE_JAVA_USER_ENTITLEMENT");
    static {
        // USERID, status, instance id and scan definition id fill attr1 to attr4.
        USER_ENTITLEMENT.setInlineAttributes(new Object[] {
            Attribute.USERID,
            Attribute.ENTITLEMENT_STATUS,
            Attribute.PAR_INSTANCE_ID,
            Attribute.SCAN_DEFINITION_ID,
            null
        });
    }

    /**
     * All five slots are used, with BEAN_ID in attr5.
     */
    public static final Type BEAN_POD = addType("BeanPod", BeanPod.class, CMDV,  "BP", "UI_TYPE_JAVA_BEAN_POD");
    static { 
        BEAN_POD.setInlineAttributes(new Object[] {
            Attribute.BEAN_TYPE,
            Attribute.EFFECTIVE_DATE,
            Attribute.BEAN_DELETE,
            Attribute.TIME_BUCKET,
            Attribute.BEAN_ID
        });
    }

    /**
     * Registered with no inline attributes, so every slot stays null.
     */
    public static final Type ACCESS_SCAN = addType("AccessScan", AccessScan.class, CMDV,  "AS", "UI_TYPE_JAVA_ACCESS_SCAN");
    
    public static final Type ACCESS_REVIEW = 
        addType("AccessReview", AccessReview.class, CMDVCD,  "AV", "UI_TYPE_JAVA_ACCESS_REVIEW");
    static {
        // Instance name to attr1, status to attr2 and instance id to attr3.
        ACCESS_REVIEW.setInlineAttributes(new Object[] {
            Attribute.PAR_INSTANCE_NAME,
            Attribute.STATUS,
            Attribute.PAR_INSTANCE_ID,
            null,
            null
        });
    }

    /**
     * An instance field, so each Type gets its own map when it is constructed, even though the
     * declaration sits after the static registrations. Keys are uppercased subtype values.
     */
    private Map _subtypeMap = new HashMap();

    /**
     * A class to define subtypes.
     */
    public final class Subtype implements Comparable {

        public static final String code_id =
                "$Id: Type.java,v 1.76.6.1 2009/10/26 21:11:37 devuser Exp $";

        /**
         * Unique value within the owning type; it drives comparison and equality.
         */
        private String _value;
        private String _displayName;

        /** Get the subtype value */
        public String getValue() {
            return _value;
        }

        /** Get the subtype display name. */
        public String getDisplayName() {
            return _displayName;
        }

        /**
         * Private default constructor.
         */
        private Subtype() {}

        /** Constructor. */
        private Subtype(String value, String displayName) {
            // A missing display name falls back to the value, and a missing value to the display
            // name; only one of the two is filled in.
            _value = value;
            _displayName = displayName;
            if (_displayName == null) {
                _displayName = _value;
            } else if (_value == null) {
                _value = _displayName;
            }
        }

        /** Get the subtype value. */
        public String toString() {
            return getValue();
        }

        /**
         * Compare the type with another type.
         */
        public int compareTo(Object y) {
            int comparison = 1;
            if (y != null) {
                // Compares the value with the string form of the argument, case-sensitively:
                // "SUBTYPE_ACCOUNT_CONFIRMATION_RULE" against "SUBTYPE_ACCOUNT_CORRELATION_RULE"
                // differs first at 'N' and 'R', so the result is negative.
                comparison = _value.compareTo(Util.toString(y));
            }
            return comparison;
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            // Defined through compareTo, so a Subtype also equals a String with the same exact
            // value; null gives 1 and therefore false.
            return compareTo(obj) == 0;
        }

    }

    /** Add a subtype to the subtype map. */
    private Subtype addSubtype(String value, String displayName) throws InternalError {

        // Inner-class construction binds the Subtype to this Type.
        Subtype sub = new Subtype(value, displayName);

        // NOTE: Subtypes are stored in the map in uppercase only; findSubtype
        // uppercases its argument before the lookup.
        Subtype dupe = (Subtype) _subtypeMap.put(value.toUpperCase(), sub);
        // Same duplicate handling as addType: the earlier subtype is restored, then InternalError
        // is thrown.
        if (dupe != null) {
            _subtypeMap.put(value.toUpperCase(), dupe);
            StringBuffer sb = new StringBuffer();
            sb.append("Subtype value '").append(value).append(
                    "' is not unique.");
            throw new InternalError(sb.toString());
        }
        return sub;
    }

    /** Find a subtype. */
    public Subtype findSubtype(String value) {
        Subtype sub = null;
        // Only a value of positive length according to Util.length is looked up; otherwise the
        // result is null.
        if (Util.length(value) > 0) {
            sub = (Subtype) _subtypeMap.get(value.toUpperCase());
        }
        return sub;
    }

    /** Get a subtype. */
    public Subtype getSubtype(Object o) throws GarrefenException {
        Subtype sub = null;
        // A Subtype argument is returned as given; any other non-null object is looked up by its
        // string form.
        if (o instanceof Subtype) {
            sub = (Subtype) o;
        } else if (o != null) {
            sub = findSubtype(Util.toString(o));
        }
        if (sub == null) {
            // The message arguments are this type and the string form of the unknown subtype, so
            // both appear in the error text, as main checks.
            Object[] args = {this, // The Type name
                    Util.toString(o) // The subtype name
            };
            Message msg = new Message("SES_MISSING_TYPE_SUBTYPE", args);
            throw new GarrefenException(msg);
        }
        return sub;
    }

    /**
     * Find a subtype by the display name. This is a brute force search over
     * all subtypes of this type.
     */
    public Subtype findSubtypeByDisplayName(String displayName) {
        Subtype found = null;
        // Linear scan that ignores case and stops at the first match; HashMap order decides which
        // one wins if two subtypes share a display name.
        if (Util.length(displayName) > 0) {
            Collection values = _subtypeMap.values();
            Iterator it = values.iterator();
            while (it.hasNext() && found == null) {
                Subtype st = (Subtype) it.next();
                if (st.getDisplayName().equalsIgnoreCase(displayName)) {
                    found = st;
                }
            }
        }
        return found;
    }

    /** Get the subtypes of this type. */
    public final List listSubtypes() {
        // A new list each call, so callers may change it without touching the map.
        return new ArrayList(_subtypeMap.values());
    }

    /** Get the names of the subtypes of this type. */
    public final List listSubtypeDisplayNames() {
        // Reuses the fresh list from listSubtypes and replaces each Subtype with its display name
        // in place.
        List displayNames = listSubtypes();
        for (int i = 0; i < displayNames.size(); i++) {
            Subtype subtype = (Subtype) displayNames.get(i);
            displayNames.set(i, subtype.getDisplayName());
        }
        return displayNames;
    }

    /** Get the unique values of the subtypes of this type. */
    public final List listSubtypeValues() {
        // Returns the uppercased map keys, which differ from getValue for any value that was not
        // already uppercase.
        return new ArrayList(_subtypeMap.keySet());
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // TYPE LISTING
    //
    //////////////////////////////////////////////////////////////////////////

    public static final Type[] DEFAULT_UNCACHED_TYPES = {
            USER,
            BEAN_POD,
            RESOURCE_ACCOUNT,
            ACCOUNT,
            WORK_ITEM,
            TASK_INSTANCE,
            XML_DATA,
            SNAPSHOT,
            EVENT,
            TASK_RESULT,
            TASK_RESULT_PAGE,
            TASK_SCHEDULE,
            LOG,
            SYSLOG,
            REPORT_COUNTER,
            COMPLIANCE_VIOLATION,
            IDMX_USER,
            TRACKED_EVENTS_FOR_INTERVAL,
            TRACKED_EVENTS_FOR_SERVER,
            SECURE_COUNTER,
            USER_ENTITLEMENT
    };

    /**
     * Kept separate from the uncached list; nothing in this class reads it.
     */
    public static final Type[] DEFAULT_NEGATIVE_CACHED_TYPES = {
            POLICY,
            TASK_TEMPLATE,
            TASK_DEFINITION
    };

    /**
     * Returns the shared array itself, not a copy.
     */
    public static Type[] getDefaultUncachedTypes() {
        return DEFAULT_UNCACHED_TYPES;
    }

    /**
     * Null returns null. The name is uppercased before the lookup, and "UserRule" in any case is
     * an extra alias that resolves to RULE.
     */
    public static Type findType(String typeName) {
        Type type = null;
        if (typeName != null) {
            // NOTE: Types are stored in the _typeMap in uppercase only, so
            // the typeName argument is uppercased before the lookup.
            type = (Type) _typeMap.get(typeName.toUpperCase());

            // "UserRule" is accepted as an alias for RULE
            if ((type == null) && typeName.equalsIgnoreCase("UserRule")) {
                type = RULE;
            }
        }
        return type;
    }

    public static Type getType(Object o) throws GarrefenException {
        Type type = null;
        if (o instanceof Type) {
            type = (Type) o;
        } else if (o != null) {
            // Non-Type objects go through toString, so a Subtype or any other object resolves by
            // its string form.
            type = findType(o.toString());
        }
        if (type == null) {
            // Raised both for a null argument and for an unknown name.
            throw new GarrefenException("SES_MISSING_OBJECT_TYPE");
        }
        return type;
    }

    public static Type findTypeByDisplayName(String displayName) {
        Type type = null;
        Collection values = _typeMap.values();
        if (displayName != null) {
            Iterator it = values.iterator();
            while (it.hasNext()) {
                type = (Type) it.next();
                // Case-insensitive linear scan that returns the first match in HashMap order.
                if (type.getDisplayName().equalsIgnoreCase(displayName)) {
                    return type;
                }
            }
        }
        return null;
    }

    public static Type findTypeByLogDbKey(String logDbKey) {
        Type type = null;
        Collection values = _typeMap.values();
        if (logDbKey != null) {
            Iterator it = values.iterator();
            while (it.hasNext()) {
                type = (Type) it.next();
                String dbKey = type.getLogDbKey();
                // Case-sensitive match on the short key: "US" gives USER, while "us" finds
                // nothing. Types registered without a key are skipped.
                if (dbKey != null && dbKey.equals(logDbKey)) {
                    return type;
                }
            }
        }
        return null;
    }

    /** Get an array of all of the possible types. */
    public final static Type[] getTypes() {
        // Order follows the HashMap, not the ordinals.
        Collection values = _typeMap.values();
        Type[] types = new Type[values.size()];
        types = (Type[]) values.toArray(types);
        return types;
    }

    public final static Type[] getTypesWithEncryptedData() {
        // Filters on the flag set at construction; of the types declared here, only
        // CONNECTOR_HOST, RESOURCE and USER pass.
        Iterator iter = _typeMap.values().iterator();
        Vector types = new Vector();
        while (iter.hasNext()) {
            Type type = (Type) iter.next();
            boolean encData = type.getContainsEncryptedData();
            if (encData) {
                types.add(type);
            }
        }
        return (Type[]) types.toArray(new Type[0]);
    }

    /**
     * Get an array of all of the possible types that have rights and are not
     * classified as being of "NoClass", "Deprecated", or "Internal"
     */
    public final static Type[] getTypesWithRights() {
        // Keeps types with a non-null rights array that are outside NoClass, Deprecated and
        // Internal: SERVER is dropped as Internal, DATA_EXPORTER for its null rights, and
        // OBJECT_GROUP is kept because isGroupMember treats it as classless no longer.
        Iterator iter = _typeMap.values().iterator();
        Vector types = new Vector();
        while (iter.hasNext()) {
            Type type = (Type) iter.next();
            Right[] rights = type.getRights();
            if ((rights != null) && 
                    !isGroupMember(type.getName(), NO_CLASS_GROUP) &&
                    !isGroupMember(type.getName(), DEPRECATED_GROUP) &&
                    !isGroupMember(type.getName(), INTERNAL_GROUP)) {
                types.add(type);
            }
        }
        return (Type[]) types.toArray(new Type[0]);
    }

    /**
     * This returns if a Type should be included in the Types with Rights
     * listing
     */
    public static boolean isTypeWithRights(Type type) {
        // Same rule as getTypesWithRights, applied to one type; null gives false.
        boolean isTypeWithRights = false;
        if (type != null &&
                type.getRights() != null &&
                !isGroupMember(type.getName(), NO_CLASS_GROUP) &&
                !isGroupMember(type.getName(), DEPRECATED_GROUP) &&
                !isGroupMember(type.getName(), INTERNAL_GROUP)) {

            isTypeWithRights = true;
        }

        return isTypeWithRights;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // MAIN
    //
    //////////////////////////////////////////////////////////////////////////

    // This test is only designed to run one time through.
    public static void main(String[] args) throws Exception {
        // Fetch a type by attributeName
        Type typeTestItem = Type.findType(TEST_ITEM.toString());
        // The lookup round-trips through the name, so a registered type must come back as the
        // identical instance.
        System.out.print("Type.TEST_ITEM=" + typeTestItem);

        if (typeTestItem == TEST_ITEM) {
            System.out.println(": CORRECT");
        } else {
            System.out.println(": ERROR!!");
        }

        /** Try to create a duplicate */
        Type dupl = new Type("tESTiTEM", (Class) null);
        // Built with the private constructor, which bypasses the registry, so registering it must
        // collide with "TestItem" after uppercasing.
        System.out.print("Duplicate Attribute=" + dupl);

        try {
            Type.addType(dupl.getName(), null, dupl);
            System.out.println(": ERROR!!");
        } catch (InternalError e) {
            System.out.println(": CORRECT");
        }

        // Fetch a type by name
        Type bogus = Type.findType("bogus!");
        // An unregistered name must give null, not an exception.
        System.out.print("Bogus Type=" + bogus);

        if (bogus == null) {
            System.out.println(": CORRECT");
        } else {
            System.out.println(": ERROR!!");
        }

        // Print all of the types
        Type[] types = Type.getTypes();
        for (int i = 0; i < types.length; i++) {
            System.out.println("Type[" + i + "]=" + types[i].toString());
        }

        // Print types that have rights
        types = Type.getTypesWithRights();
        for (int i = 0; i < types.length; i++) {
            System.out.println("Type[" + i + "]=" + types[i].toString());
        }

        // Now get a subtype.
        Subtype sub = Type.RULE.findSubtype("SUBTYPE_ACCOUNT_CONFIRMATION_RULE");
        System.out.println("sub=" + sub);

        // Do a find on the name to make sure it is equivalent.
        Subtype sub2 =
                Type.RULE.findSubtype("SUBTYPE_ACCOUNT_CONFIRMATION_RULE".toLowerCase());
        // The lowercased value must reach the same Subtype because findSubtype uppercases before
        // the lookup.
        if (!sub.equals(sub2)) {
            System.out.println("Find should be case-insensitive.");
        }

        // Make sure it is the same handle.
        if (sub != sub2) {
            System.out.println("Handles should be identical.");
        }

        // Test a a lookup by display name.
        sub2 =
                Type.RULE.findSubtypeByDisplayName("SUBTYPE_ACCOUNT_CONFIRMATION_RULE");
        // Works only because these subtypes use the same string for value and display name.
        if (sub != sub2) {
            System.out.println("For confirmation rule, value " +
                               "should match display name.");
        }

        // Make sure the comparision works as expected.
        sub2 = Type.RULE.getSubtype("SUBTYPE_ACCOUNT_CORRELATION_RULE");
        // Expected to be negative, since 'N' sorts before 'R' at the first position where the two
        // values differ.
        int comparison = sub.compareTo(sub2);
        System.out.println("comparison=" + comparison);
        if (comparison > 0) {
            System.out.println("Expected confirmation < correlation.");
        }

        // Make sure we can lookup the name based on the name.
        sub2 = Type.RULE.getSubtype("SUBTYPE_ACCOUNT_CONFIRMATION_RULE");
        if (sub != sub2) {
            System.out.println("Message key should work for lookup.");
        }

        try {
            // Should throw an exception
            sub2 = Type.RULE.getSubtype("com.garrefen.object.Type");
            throw new Exception("Expected bad lookup to throw an exception.");
        } catch (GarrefenException we) {
            String message = we.getMessage();
            // The exception text is expected to contain both the RULE type name and the unknown
            // subtype string passed in.
            int argFound = message.indexOf(Type.RULE.getName());
            if (argFound < 0) {
                System.out.println("Expected message to mention Type.RULE");
            }
            argFound = message.indexOf("com.garrefen.object.Type");
            if (argFound < 0) {
                System.out.println("Expected message to mention Type.RULE");
            }
        }

        // Make sure that we can get the human readable key
        if (sub != sub2) {
            // The failed getSubtype never assigned sub2, so it still holds the earlier
            // confirmation-rule lookup and this line normally stays silent.
            System.out.println("Message key should work for lookup.");
        }

        // RULE registers four subtypes during class initialization.
        List subs = Type.RULE.listSubtypes();
        System.out.println("subs=" + subs);

        // The Rule type is expected to have at least two subtypes.
        if (Util.size(subs) < 2) {
            // RULE registers four subtypes, so this fires only if they failed to register.
            System.out.println("Expected at least two subtypes for Type.RULE");
        }

        // Check out the display names.
        List subNames = Type.RULE.listSubtypeDisplayNames();
        if (Util.size(subNames) != Util.size(subs)) {
            System.out.println("Expected a display name for each subtype " +
                               "of Type.RULE.");
        }

        // Check out the values.
        List subValues = Type.RULE.listSubtypeValues();
        if (Util.size(subValues) != Util.size(subs)) {
            System.out.println("Expected a value for each subtype " +
                               "of Type.RULE.");
        }

        // The sub should show up in each.
        for (int i = 0; i < Util.size(subs); i++) {
            sub = (Subtype) subs.get(i);
            String subValue = sub.getValue();
            String subName = sub.getDisplayName();

            boolean found = false;
            // Compares against the uppercased keys; this succeeds because every RULE subtype value
            // is already uppercase.
            for (int j = 0; j < Util.size(subValues) && !found; j++) {
                String val = (String) subValues.get(j);
                found = val.equals(subValue);
            }

            if (!found) {
                System.out.println("Expected to find each subtype value.");
            }

            found = false;
            // Display names come from listSubtypeDisplayNames, built from the same map values.
            for (int j = 0; j < Util.size(subNames) && !found; j++) {
                String displayName = (String) subNames.get(j);
                found = displayName.equals(subName);
            }

            if (!found) {
                System.out.println("Expected to find each subtype display name.");
            }
        }
    }

    /**
     * Class to hold stats for the Types and keep track of how many times they
     * have been created.
     */
    private static class TypeStats {

        /**
         * Plain counters, raised once per typeConstructed or typeFinalized call for a given name.
         */
        int _numConstructed;
        int _numFinalized;

        public void incConstructed() {
            _numConstructed++;
        }

        public int getConstructed() {
            return _numConstructed;
        }

        public void incFinalized() {
            _numFinalized++;
        }

        public int getFinalized() {
            return _numFinalized;
        }

        /**
         * Constructions minus finalizations, for example 10 created and 4 finalized give 6
         * resident.
         */
        public int getNumInMemory() {
            return (_numConstructed - _numFinalized);
        }

        /**
         * Appends three cells in the order created, finalized, resident, matching the header row
         * written by getTypeStats.
         */
        public void toHtml(StringBuffer sb) {
            sb.append("<td>");
            sb.append(getConstructed());
            sb.append("</td>");
            sb.append("<td>");
            sb.append(getFinalized());
            sb.append("</td>");
            sb.append("<td>");
            sb.append(getNumInMemory());
            sb.append("</td>");
        }
    }

    /**
     * A name not yet tracked gets a fresh TypeStats that is not stored; callers must pass it to
     * updateTypeStat to keep it.
     */
    private static TypeStats getTypeStat(String typeName) {
        TypeStats stat = (TypeStats) _typeReferences.get(typeName);
        if (stat == null) {
            stat = new TypeStats();
        }
        return stat;
    }

    /**
     * Stores the stats object under the name, replacing any earlier one.
     */
    private static void updateTypeStat(String typeName, TypeStats stat) {
        _typeReferences.put(typeName, stat);
    }

    /**
     * Read, increment and store back, so the first call for a name creates its entry.
     */
    public static void typeConstructed(String typeName) {
        TypeStats stat = getTypeStat(typeName);
        stat.incConstructed();
        updateTypeStat(typeName, stat);
    }

    public static void typeFinalized(String typeName) {
        TypeStats stat = getTypeStat(typeName);
        stat.incFinalized();
        updateTypeStat(typeName, stat);
    }

    /**
     * Keys the counters by display name rather than type name, so these counts fall under keys
     * like "UI_TYPE_JAVA_USER".
     */
    public void typeConstructed() {
        Type.typeConstructed(this.getDisplayName());
    }

    public void typeFinalized() {
        Type.typeFinalized(this.getDisplayName());
    }

    /**
     * Writes a header row, then one row per tracked name in sorted order.
     */
    public static void getTypeStats(StringBuffer sb) {
        sb.append("<tr><td>Type</td><td>Created</td><td>Deleted</td><td>Resident</td></tr>");
        Set keys = _typeReferences.keySet();
        List keylist = new ArrayList(keys);
        // Sorting gives a stable row order regardless of HashMap order.
        Collections.sort(keylist);
        Iterator it = keylist.iterator();
        while (it.hasNext()) {
            String name = it.next().toString();
            TypeStats value = (TypeStats) _typeReferences.get(name);
            sb.append("<tr><td><b>").append(name).append("</b></td>");
            value.toHtml(sb);
            sb.append("</tr>");
        }
    }

    /**
     * Clear all of the type statistics.
     */
    public static void clearTypeStats() {
        // Replaces the map rather than emptying it, so every counter starts again from zero.
        _typeReferences = new HashMap();
    }

}
