/*
 * Keeps one process-wide schema: a case-insensitive map of attribute definitions and an ordered
 * map of object-class definitions, both rebuilt from hard-coded core configurations plus an
 * optional extension configuration. Class initialisation fills the rule sets, then calls
 * updateSchema(null), so the core schema exists before any getter runs. updateSchema merges and
 * loads attributes first, and only then merges object classes, because that merge looks attributes
 * up by name; loadObjectClasses then creates classes parent-first. Extension entries that break a
 * rule are dropped or patched and reported through syslogWarning, never thrown. The rebuild and
 * the map getters share the class monitor.
 */
package com.sun.idm.util;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.Syslog;
import com.sun.idm.logging.syslog.SyslogManager;
import com.sun.idm.object.IDMAttribute;
import com.sun.idm.object.IDMAttribute.Syntax;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.object.impl.IDMAttributeImpl;
import com.sun.idm.object.impl.IDMObjectClassAttributeImpl;
import com.sun.idm.object.impl.IDMObjectClassImpl;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.IDMAttributeConfiguration;
import com.garrefen.object.IDMObjectClassAttributeConfiguration;
import com.garrefen.object.IDMObjectClassConfiguration;
import com.garrefen.object.IDMSchemaConfiguration;
import com.garrefen.object.Type;
import com.garrefen.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * All members are static, so the schema is one shared state per loaded class rather than per
 * instance; callers read it through the static getters and replace it only through updateSchema.
 */
public class IDMSchema {
    //////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: IDMSchema.java,v 1.38 2008/11/05 21:58:31 jdoe Exp $";

    /**
     * Attribute definitions keyed with String.CASE_INSENSITIVE_ORDER, so "Email" and "email" find
     * the same entry and iteration runs alphabetically ignoring case. loadAttributes clears and
     * refills it. A TreeMap with this comparator cannot take a null key, which is why getAttribute
     * tests for null first.
     */
    private static final Map<String, IDMAttribute> _attributeMap =
        new TreeMap<String, IDMAttribute>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Object classes keyed by exact, case-sensitive name. Insertion order is kept, and
     * loadObjectClasses inserts breadth-first from the root, so getObjectClasses and the effective
     * schema XML list every parent before its children. Values are IDMObjectClassImpl so
     * createObjectClass can pass a concrete parent into the child's constructor.
     */
    private static final Map<String, IDMObjectClassImpl> _objectClassMap =
        new LinkedHashMap<String, IDMObjectClassImpl>();

    /**
     * True only after updateSchema ran with a non-null configuration; updateSchema(null),
     * including the call made during class initialisation, sets it back to false. It is written
     * inside updateSchema's lock and read by the synchronized isConfiguredSchemaLoaded, both on
     * the class monitor.
     */
    private static boolean _isConfiguredSchemaLoaded = false;

    //////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////

    // Base object classes
    public static final String TOP = "Top";
    /**
     * Child of Top and parent of most persistent core classes; it is in FORBIDDEN_PARENT_NAMES and
     * in FORBIDS_EXTENDED_ATTRIBUTES, so extensions can neither subclass it nor add attributes to
     * it.
     */
    public static final String OBJECT = "Object";
    /**
     * Parent of User, AdminGroup and AdminRole in the core configurations; like Object it may not
     * be the parent of an extension class and may not gain extended attributes.
     */
    public static final String PRINCIPAL = "Principal";

    // Other of interest
    public static final String CONTAINED_ROLE = "ContainedRole";
    /**
     * Used both as the name of a core class under Top and as the referenced class of the
     * multi-valued ROLE_ATTRIBUTE_VALUE_ASSIGNMENTS core attribute that Role lists.
     */
    public static final String ROLE_ATTRIBUTE_VALUE_ASSIGNMENT =
        "RoleAttributeValueAssignment";
    /**
     * These four role subtypes are children of Role and, together with User and Role, are the only
     * core classes listed in ALLOWS_MODIFYING_ATTRIBUTES, so an extension may flag their
     * attributes queryable or summary.
     */
    public static final String BUSINESS_ROLE = "BusinessRole";
    public static final String IT_ROLE = "ITRole";
    public static final String APPLICATION_ROLE = "ApplicationRole";
    public static final String ASSET_ROLE = "AssetRole";
    /**
     * Name of a core class under Top and the referenced class of the multi-valued ROLE_INFO_ATTR
     * attribute that User lists.
     */
    public static final String ROLE_INFO = "RoleInfo";
    /**
     * Core class under Top referenced by the multi-valued ATTESTATION_ENTRIES attribute that
     * Entitlement lists.
     */
    public static final String ATTESTATION_ENTRY = "AttestationEntry";
    /**
     * Core class under Top referenced by the PERMISSIONS attribute that Principal lists; it is
     * absent from both forbidden lists.
     */
    public static final String PERMISSION = "Permission";
    /**
     * These two attribute names are literals rather than values from the Attribute enumeration;
     * getCoreAttrConfigs registers both as multi-valued references and User lists both.
     */
    public static final String ACCOUNTS_ATTR = "accounts";
    public static final String ROLE_INFO_ATTR = "roleInfo";

    /**
     * Read from Attribute during class initialisation. It is declared above the static block, so
     * it already holds its value when that block's updateSchema(null) runs getCoreAttrConfigs and
     * getPrincipalOCConfig, which both use it.
     */
    public static final String PERMISSIONS =
        Attribute.PERMISSIONS.getName();

    /**
     * Core class whose parent is Top, not Object, so its configuration lists objectClass and other
     * common attributes itself.
     */
    public static final String LOG_RECORD = "LogRecord";
    /**
     * Core class under Object; it is the referenced class of USER_ENTITLEMENT_REF, which
     * ComplianceViolation lists.
     */
    public static final String ENTITLEMENT = "Entitlement";

    // Codes for syslog warnings
    private static final String ERR_CODE_ILLEGAL_EXTENDED_ATTR   = "OC00";
    /**
     * Passed to syslogWarning by mergeOCConfigs when an extension class has a null parent or one
     * in FORBIDDEN_PARENT_NAMES; that class is then left out of the schema.
     */
    private static final String ERR_CODE_ILLEGAL_PARENT_OC       = "OC01";
    /**
     * Used when a class in FORBIDS_EXTENDED_ATTRIBUTES is given an attribute that neither it nor
     * any ancestor already lists; the attribute is not added.
     */
    private static final String ERR_CODE_OC_DOESNT_ALLOW_EXTENDED_ATTRS
                                                                 = "OC02";
    /**
     * Used by loadObjectClasses once for each class whose parent was never created; such a class
     * is left out of the schema.
     */
    private static final String ERR_CODE_MISSING_PARENT_OC       = "OC03";
    /**
     * Used when an extension changes an attribute a class already has: a summary attribute flagged
     * queryable or summary, an attribute missing from the attribute map, a bag attribute, or a
     * class outside allowsModifyingAttributes.
     */
    private static final String ERR_CODE_ILLEGAL_OC_ATTR         = "OC04";
    /**
     * Used by mergeAttrConfigs when a new attribute's syntax is null or not in
     * ALLOWED_EXTENDED_ATTR_SYNTAX; that attribute is skipped.
     */
    private static final String ERR_INVALID_ATTR_CONFIG_SYNTAX  = "OC05";

    //////////////////////////////////////////////////////////////////
    // Support
    //////////////////////////////////////////////////////////////////

    private static class IDMAttributeConfigurationComparator
    implements Comparator<IDMAttributeConfiguration> {
        /**
         * Returns 0 for names such as "Email" and "EMAIL", so the TreeSet in getCoreAttrConfigs
         * keeps only the first of two case variants added and drops the later one without a
         * warning.
         */
        public int compare(IDMAttributeConfiguration o1,
                           IDMAttributeConfiguration o2) {
            return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(),
                                                         o2.getName());
        }
    }

    //////////////////////////////////////////////////////////////////
    // Core objects
    //////////////////////////////////////////////////////////////////

    //----------------------------------------------------------------
    // Core attribute configs
    //----------------------------------------------------------------

    private static Collection<IDMAttributeConfiguration> getCoreAttrConfigs() {

        // Treeset for attr names to be case-insensitive and sorted
        Set<IDMAttributeConfiguration> coreAttrSet =
            new TreeSet<IDMAttributeConfiguration>
                (new IDMAttributeConfigurationComparator());
        // Builds fresh IDMAttributeConfiguration objects on every call, which mergeAttrConfigs
        // depends on: it overwrites descriptions and display names in place, so nothing from one
        // updateSchema run carries into the next. Each block sets a name and then a syntax, a
        // referenced class or both; setMultiValued is called only to set true.
        IDMAttributeConfiguration attr = null;

        attr = new IDMAttributeConfiguration();
        // Display name and description set here are copied unchanged into IDMAttributeImpl by
        // loadAttributes; an extension configuration may replace either text, but nothing else
        // about a core attribute.
        attr.setName(Attribute.PRIMARY_OBJECT_CLASS.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setDisplayName("UI_PRIMARY_OBJECT_CLASS");
        attr.setDescription("Name of primary IDMObjectClassConfiguration for an object");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.OBJECT_CLASS.getName());
        attr.setSyntax(Syntax.STRING);
        // Multi-valued because it holds the whole lineage of the primary class; Top lists it
        // without flags, while Object and LogRecord list it again with queryable set.
        attr.setMultiValued(true);
        attr.setDisplayName("UI_OBJECT_CLASS_LIST");
        attr.setDescription("Complete lineage of the primary objectclass, to support better query capabilities");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.AUTH_TYPE.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.CREATE_DATE.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.CREATOR.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.DISPLAY_NAME.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ID.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.LAST_MOD_DATE.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.LAST_MODIFIER.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.MEMBER_OBJECT_GROUPS.getName());
        // Only a referenced class is set, no Syntax.REFERENCE. getEffectiveSchemaXML writes a
        // referenced class only for REFERENCE syntax, so whether this one appears there depends on
        // the syntax IDMAttributeConfiguration reports when none is set; the same holds for the
        // other blocks that set only a referenced class.
        attr.setReferencedObjectClass(Type.OBJECT_GROUP.getName());
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.NAME.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.REPO_MOD.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUBTYPE.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.XML_SIZE.getName());
        attr.setSyntax(Syntax.INT);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.DEFERRED_TASK_DATE.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.HIDDEN.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.LAST_MOD.getName());
        attr.setSyntax(Syntax.INT);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.LOCK.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.PROTECTED.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUMMARY.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.COUNTER.getName());
        attr.setSyntax(Syntax.INT);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ACCOUNT_TYPE_ASSIGNMENTS.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.APPROVERS.getName());
        attr.setDisplayName("UI_ATTR_ROLE_APPROVERS");
        // Referenced class names such as "User" and "Rule" are literals here and are not checked
        // against the object-class map by this class.
        attr.setReferencedObjectClass("User");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ROLE_APPROVERS_RULE.getName());
        attr.setReferencedObjectClass("Rule");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.CONTAINED_ROLES.getName());
        attr.setReferencedObjectClass(CONTAINED_ROLE);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.DESCRIPTION.getName());
        attr.setDisplayName("UI_ATTR_DESCRIPTION");
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.DISABLED.getName());
        attr.setDisplayName("UI_ATTR_DISABLED");
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.NOTIFYEES.getName());
        attr.setReferencedObjectClass("User");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.NOTIFYEES_RULE.getName());
        attr.setReferencedObjectClass("Rule");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.IS_ORDERED.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.OWNERS.getName());
        attr.setDisplayName("UI_ATTR_ROLE_OWNERS");
        attr.setReferencedObjectClass("User");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.OWNERS_RULE.getName());
        attr.setReferencedObjectClass("Rule");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ROLE_ATTRIBUTE_VALUE_ASSIGNMENTS.getName());
        attr.setReferencedObjectClass
            (ROLE_ATTRIBUTE_VALUE_ASSIGNMENT);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ROLE_EXCLUSION_REFS.getName());
        attr.setReferencedObjectClass("Role");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUPER_ROLES.getName());
        attr.setReferencedObjectClass("Role");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUB_ROLES.getName());
        attr.setReferencedObjectClass("Role");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.APPLICATIONS.getName());
        // REFERENCE syntax set explicitly. Reference and bag attributes exist only as core
        // attributes: mergeAttrConfigs admits new names only with BOOLEAN, DATE, INT or STRING,
        // and mergeOCConfigs refuses them as extended attributes on a class.
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass("Application");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RESOURCES.getName());
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass("Resource");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.OPAQUE.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RESOURCE_ATTRIBUTE_NAME.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RULE_REF.getName());
        attr.setReferencedObjectClass("Rule");
        attr.setDescription("If the value is assigned by a Rule, contains a reference to the Rule");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.VALUE.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        attr.setDescription("Contains string representation(s) of value(s)");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ROLE_ATTR_VALUE_ASSIGN_REQUIREMENT.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setDescription("One of an enumeration of values");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RESOURCE_REF.getName());
        attr.setReferencedObjectClass("Resource");
        attr.setDescription("Reference to the resource containing the attribute in its schema");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ROLE_APPROVAL_REQUIRED.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ROLE_ASSOCIATION_TYPE.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ROLE_REF.getName());
        attr.setReferencedObjectClass("Role");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ACCOUNT_ID.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ACTIVITY.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.COMPLETE.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.DELEGATOR.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.EMAIL.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.FULL_NAME.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ITEM_TYPE.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ORGANIZATION.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.OWNER.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.PROCESS.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.REQUEST.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.REQUESTER.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TASK_REF.getName());
        attr.setReferencedObjectClass("TaskInstance");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TIMEOUT.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TRACKINGID.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.VARIABLES.getName());
        // BAG syntax: mergeOCConfigs will not let an extension expose or flag a bag attribute on
        // any class, and scrubExtendedOCConfig drops bag attributes from extension classes.
        attr.setSyntax(Syntax.BAG);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ALLOWED_SERVERS.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.EXECUTION_TIME.getName());
        attr.setSyntax(Syntax.INT);
        attr.setDescription("Cumulative execution time");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.EXPIRATION_DATE.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.EXTENDED_STATUS.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.HAS_ERROR.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        attr.setDescription("Operational attribute computed from result");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.HAS_EXTENDED_RESULT.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SERVER_ID.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setDescription("server id of the server running the task instance");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.PROCESSED.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        attr.setDescription("true after task completes (and has been observed by task watcher)");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RESULT_LIMIT.getName());
        attr.setSyntax(Syntax.INT);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RESUME_DATE.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.START_DATE.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.STATE.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TASK_DEFINITION_REF.getName());
        attr.setReferencedObjectClass("TaskDefinition");
        attr.setDescription("Reference to the TaskDefinition for the TaskInstance");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TERMINATED.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TASK_TYPE.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.EXECUTOR.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setDescription("Fully qualified java class name of Executor for the task");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ACTION.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.CLIENT.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setDescription("How (i.e., by what interface) did the subject request the action?");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.EVENT_DATETIME.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.MESSAGE.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.OBJECTDESC.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.OBJECT_TYPE.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.OVERFLOW_ATTRIBUTES.getName());
        attr.setSyntax(Syntax.BAG);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.PARAMETERS.getName());
        attr.setSyntax(Syntax.BAG);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.REASON_KEY.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RESOURCE.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SERVER.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.STATUS.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUBJECT.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TIMESTAMP.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ACCOUNT_EXISTS.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RESOURCE_ACCOUNT_TYPE.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setDisplayName("RESOURCE_ACCOUNT_TYPE");
        attr.setDescription("Resource account type");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.DISCOVERED_SITUATION.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.NATIVE_GUID.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.NATIVE_ID.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TYPE_STRING.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SITUATION.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SITUATION_CHANGED.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.USERID.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setDescription("id or __Unknown__");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ACCOUNT_ATTRIBUTE_TYPES.getName());
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass
            ("AccountAttributeType");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ACCOUNT_TYPES_ENABLED.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.HOSTNAME.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RESOURCE_APPROVERS.getName());
        attr.setReferencedObjectClass("User");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RESOURCE_ATTRIBUTES.getName());
        attr.setSyntax(Syntax.BAG);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUPPORTED_OBJECT_TYPES.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUPPORTS_CONTAINER_OBJECT_TYPES.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.DAYTIME.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RIGHTS.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.APPLIES_TO.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.CONTROLLED_OBJECT_GROUPS.getName());
        attr.setReferencedObjectClass("ObjectGroup");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.CONTROLLED_OBJECT_GROUPS_RULE.getName());
        attr.setReferencedObjectClass("Rule");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.HAS_CAPABILITIES.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.MEMBER_ADMIN_GROUPS.getName());
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass("AdminGroup");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ADMIN_ROLES.getName());
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass("AdminRole");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ADMIN_GROUPS_RULE.getName());
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass("Rule");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        // Named through the PERMISSIONS constant, which holds its value before the static block
        // first calls this method.
        attr.setName(PERMISSIONS);
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass(PERMISSION);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(ACCOUNTS_ATTR);
        attr.setReferencedObjectClass("Account");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUMMARY_DISABLED.getName());
        // INT attribute whose description lists three codes; nothing in this class checks that
        // stored values fall in that range.
        attr.setSyntax(Syntax.INT);
        attr.setDescription("Disabled Summary: 0 - no resource accounts disabled, " +
                "1 - partially disabled, 2 - fully disabled");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.FAILED_PASSWORD_LOGIN_ATTEMPTS_COUNT.getName());
        attr.setSyntax(Syntax.INT);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.FAILED_QUESTION_LOGIN_ATTEMPTS_COUNT.getName());
        attr.setSyntax(Syntax.INT);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.IDM_MANAGER.getName());
        attr.setReferencedObjectClass("User");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.IDM_MANAGER_NAME_NOT_FOUND.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.LAST_AUDITOR_SCAN.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.LAST_PASSWORD_UPDATE.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.LOCKED.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        attr.setDescription("Ignores lock expirations");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUMMARY_PROVISIONING_LEVEL.getName());
        attr.setSyntax(Syntax.INT);
        attr.setDescription("Provisioning Level: " +
                "0 - no accounts provisioned, " +
                "1 - partially provisioned, " +
                "2 - fully provisioned");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.QUESTION_LOCKED.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        // Multi-valued reference to RoleInfo objects, declared under the literal name
        // ROLE_INFO_ATTR; User lists it without flags.
        attr.setName(ROLE_INFO_ATTR);
        attr.setReferencedObjectClass(ROLE_INFO);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ASSIGNED_ROLES.getName());
        attr.setReferencedObjectClass("Role");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.CORRELATION_KEY.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ROLE.getName());
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass("Role");
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SUMMARY_RESOURCES.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.USER_RESOURCES.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RESOURCE_ACCOUNT_IDS.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RESOURCE_ACCOUNT_GUIDS.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.USER_RESOURCE_ASSIGNMENTS.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.QUERY_MISSING_IDM_MANAGER.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SPML2_OBJECT_CLASS.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.USER_ROLE_ASSIGNED_BY.getName());
        attr.setReferencedObjectClass("Role");
        attr.setMultiValued(true);
        attr.setDescription("Roles which have assigned this role");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.USER_ROLE_DIRECTLY_ASSIGNED.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.USER_ROLE_EVENTS.getName());
        attr.setSyntax(Syntax.BAG);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ATTESTATION_ENTRIES.getName());
        attr.setReferencedObjectClass
            (ATTESTATION_ENTRY);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ATTESTATION_WORKFLOW_INSTANCE.getName());
        attr.setReferencedObjectClass("TaskInstance");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ATTESTOR.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ATTESTOR_HINT.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ENTITLEMENT_STATUS.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.PAR_DEFINITION_ID.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.PAR_INSTANCE_ID.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.PAR_START_DATE.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.RULE_OUTPUT.getName());
        attr.setSyntax(Syntax.BAG);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SCAN_DEFINITION_ID.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SCAN_INSTANCE_ID.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TARGET_ID.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TARGET_NAME.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TARGET_OBJECT_CLASS.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setDescription("ObjectClassConfiguration of target");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ATTESTATION_ATTESTOR.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.COMMENT.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.TIME.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.OBJECT_GROUP_PATH_NAME.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setDescription("qualified path");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.OLD_VALUE.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        attr.setDescription("old value for attribute");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.NEW_VALUE.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        attr.setDescription("new value for attribute");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ATTEMPTED_VALUE.getName());
        attr.setSyntax(Syntax.STRING);
        attr.setMultiValued(true);
        attr.setDescription("attempted value for attribute");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.ADMIN_GROUPS_ON_OBJECT_RULE.getName());
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass("Rule");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.REMEDIATOR_REF.getName());
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass("User");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.REMEDIATION_DATE.getName());
        attr.setSyntax(Syntax.DATE);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.VIOLATION_STATE.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.VIOLATION_COUNT.getName());
        attr.setSyntax(Syntax.INT);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.USER_REF.getName());
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass("User");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.USER_ENTITLEMENT_REF.getName());
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass(ENTITLEMENT);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SEVERITY.getName());
        attr.setSyntax(Syntax.INT);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.PRIORITY.getName());
        attr.setSyntax(Syntax.INT);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.AUDIT_POLICY_REF.getName());
        attr.setSyntax(Syntax.REFERENCE);
        attr.setReferencedObjectClass("AuditPolicy");
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.EXTENDED_RESULTS.getName());
        attr.setSyntax(Syntax.BAG);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.AUDITABLE.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.MAP_NAME.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.SYNTAX.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.MAP_TYPE.getName());
        attr.setSyntax(Syntax.STRING);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.READ_ONLY.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.REQUIRED.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        attr = new IDMAttributeConfiguration();
        attr.setName(Attribute.WRITE_ONLY.getName());
        attr.setSyntax(Syntax.BOOLEAN);
        coreAttrSet.add(attr);

        // Returned as the TreeSet, ordered by name ignoring case; mergeAttrConfigs re-keys it into
        // its own case-insensitive map in any case.
        return coreAttrSet;
    }

    //----------------------------------------------------------------
    // Core OC configs
    //----------------------------------------------------------------

    private static Collection<IDMObjectClassConfiguration> getCoreOCConfigs() {

        // Builds new configuration objects on every call, so mergeOCConfigs can add extended
        // attributes and flip flags on them without touching the copies read by the static
        // initializer and getEffectiveSchemaXML. List order does not decide load order, because
        // loadObjectClasses regroups by parent and sorts siblings.
        List<IDMObjectClassConfiguration> coreOCList =
            new ArrayList<IDMObjectClassConfiguration>();

        // Top is the only core class without a parent, and every other core class names a parent
        // that is also in this list, so no core class ends up reported as an orphan.
        coreOCList.add(getTopOCConfig());
        coreOCList.add(getObjectOCConfig());
        coreOCList.add(getRuleOCConfig());
        coreOCList.add(getRoleOCConfig());
        coreOCList.add(getBusinessRoleOCConfig());
        coreOCList.add(getITRoleOCConfig());
        coreOCList.add(getApplicationRoleOCConfig());
        coreOCList.add(getAssetRoleOCConfig());
        coreOCList.add(getRoleAttributeValueAssignmentOCConfig());
        coreOCList.add(getContainedRoleOCConfig());
        coreOCList.add(getWorkItemOCConfig());
        coreOCList.add(getTaskInstanceOCConfig());
        coreOCList.add(getTaskDefinitionOCConfig());
        coreOCList.add(getLogRecordOCConfig());
        coreOCList.add(getAccountOCConfig());
        coreOCList.add(getAccountAttributeTypeOCConfig());
        coreOCList.add(getResourceOCConfig());
        coreOCList.add(getPermissionOCConfig());
        coreOCList.add(getPrincipalOCConfig());
        coreOCList.add(getUserOCConfig());
        coreOCList.add(getRoleInfoOCConfig());
        coreOCList.add(getEntitlementOCConfig());
        coreOCList.add(getAttestationEntryOCConfig());
        coreOCList.add(getAuditPolicyOCConfig());
        coreOCList.add(getComplianceViolationOCConfig());
        coreOCList.add(getObjectGroupOCConfig());
        coreOCList.add(getAdminGroupOCConfig());
        coreOCList.add(getAdminRoleOCConfig());
        coreOCList.add(getApplicationOCConfig());

        return coreOCList;
    }

    //----------------------------------------------------------------
    // Predefined Collections
    //----------------------------------------------------------------

    // The following groupings allow us to stifle modifying extended
    // attributes for certain classes of object.  Note that the phrase
    // "core" is used here simply to indicate hard-coded in this
    // class.  It has nothing to do with direct vs. indirect
    // inheritance in the ObjectClass hierarchy.

    private static Set<String> CORE_OC_NAMES = new HashSet<String>();

    /**
     * Each array below is filled in the static block and used only to seed the HashSet declared
     * after it; the merge code queries the sets.
     */
    private static final String[] FORBIDDEN_PARENT_NAMES_ARRAY;

    /**
     * Checked against an extension class's parent in mergeOCConfigs; it contains null, so an
     * extension class can never become a new root.
     */
    private static final Set<String> FORBIDDEN_PARENT_NAMES;

    private static final String[] FORBIDS_EXTENDED_ATTRIBUTES_ARRAY;

    /**
     * Checked by exact class name before an existing class gains an attribute that neither it nor
     * any ancestor lists.
     */
    private static final Set<String> FORBIDS_EXTENDED_ATTRIBUTES;

    private static final String[] ALLOWS_MODIFYING_ATTRIBUTES_ARRAY;

    /**
     * Read only through allowsModifyingAttributes, which also admits every name that is not a core
     * class.
     */
    private static final Set<String> ALLOWS_MODIFYING_ATTRIBUTES;

    private static final Syntax[] ALLOWED_EXTENDED_ATTR_SYNTAX_ARRAY;

    /**
     * Consulted by mergeAttrConfigs for attribute names that are not yet known; existing names
     * never reach this check.
     */
    private static final Set<Syntax> ALLOWED_EXTENDED_ATTR_SYNTAX;

    static {

        // Used to decide whether an OC allows modifying attributes
        for (IDMObjectClassConfiguration oc : getCoreOCConfigs()) {
            // Filled from a separate call to getCoreOCConfigs. allowsModifyingAttributes treats
            // any name outside this set as an extension class, so a class added to
            // getCoreOCConfigs loses the right to have its attribute flags changed unless it is
            // also listed in ALLOWS_MODIFYING_ATTRIBUTES.
            CORE_OC_NAMES.add(oc.getName());
        }

        // None of the following can be parents of extended OCs
        FORBIDDEN_PARENT_NAMES_ARRAY = new String[] {
            null,
            TOP,
            OBJECT,
            PRINCIPAL,
            "User",
            "Resource",
            // Edit out most of the hidden types
            "WorkItem",
            "TaskDefinition",
            "TaskInstance",
            "Account",
            "ObjectGroup",
            "Rule",
            LOG_RECORD,
            ENTITLEMENT,
            ATTESTATION_ENTRY,
            ROLE_ATTRIBUTE_VALUE_ASSIGNMENT,
            ROLE_INFO,
            CONTAINED_ROLE,
            "AdminGroup",
            "AdminRole",
            "Application"
        };

        // The null element, which HashSet accepts, makes a parentless extension class fail with
        // OC_ILLEGAL_BASE_OC. Role, its four subtypes, AccountAttributeType, Permission,
        // AuditPolicy and ComplianceViolation are absent, so those core classes, and any extension
        // class, may serve as parents.
        FORBIDDEN_PARENT_NAMES = new HashSet<String>
            (Arrays.asList(FORBIDDEN_PARENT_NAMES_ARRAY));

        // None of the following can have extended attributes
        // (since you can't add extended OCs directly under any of
        // these anyway, this will mostly serve to remove extended
        // attributes that already exist in the XML)
        FORBIDS_EXTENDED_ATTRIBUTES_ARRAY = new String[] {
            TOP,
            OBJECT,
            PRINCIPAL,
            "Resource",
            // Edit out most of the hidden types
            "WorkItem",
            "TaskDefinition",
            "TaskInstance",
            "Account",
            "ObjectGroup",
            "Rule",
            LOG_RECORD,
            ENTITLEMENT,
            ATTESTATION_ENTRY,
            ROLE_ATTRIBUTE_VALUE_ASSIGNMENT,
            ROLE_INFO,
            CONTAINED_ROLE,
            "AdminGroup",
            "AdminRole",
            "Application"
        };

        // Holds the same names as the forbidden-parent set minus null and User, so User may gain
        // extended attributes even though no extension class may sit under it.
        FORBIDS_EXTENDED_ATTRIBUTES = new HashSet<String>
            (Arrays.asList(FORBIDS_EXTENDED_ATTRIBUTES_ARRAY));

        // Only the following core OCs allow modifying their attributes
        ALLOWS_MODIFYING_ATTRIBUTES_ARRAY = new String[] {
            "User",
            "Role",
            APPLICATION_ROLE,
            ASSET_ROLE,
            BUSINESS_ROLE,
            IT_ROLE
        };

        // For core classes only these names count; e.g. Account is core and absent, so an
        // extension that flags an attribute Account already has gets
        // OC_CONFIGURED_ATTR_NOT_ALLOWED, while an extension class named Contractor passes because
        // it is not core.
        ALLOWS_MODIFYING_ATTRIBUTES = new HashSet<String>
            (Arrays.asList(ALLOWS_MODIFYING_ATTRIBUTES_ARRAY));

        // Only the following syntaxes can be used to define extended attributes
        ALLOWED_EXTENDED_ATTR_SYNTAX_ARRAY = new Syntax[] {
            Syntax.BOOLEAN,
            Syntax.DATE,
            Syntax.INT,
            Syntax.STRING
        };

        // REFERENCE and BAG are absent, so mergeAttrConfigs skips any new attribute declared with
        // either syntax.
        ALLOWED_EXTENDED_ATTR_SYNTAX = new HashSet<Syntax>
            (Arrays.asList(ALLOWED_EXTENDED_ATTR_SYNTAX_ARRAY));

        // Load the core schema
        updateSchema(null);
    }

    //////////////////////////////////////////////////////////////////
    // ObjectClass stuff
    //////////////////////////////////////////////////////////////////

    //----------------------------------------------------------------
    // Supporting methods
    //----------------------------------------------------------------

    private static IDMObjectClassConfiguration
        scrubExtendedOCConfig(IDMObjectClassConfiguration original) {

        // Copies an extension class configuration, keeping name, parent, description, display name
        // and comments plus only those listed attributes that the attribute map knows and that are
        // neither BAG nor REFERENCE. It reads the live map through getAttribute, so updateSchema
        // must load attributes before mergeOCConfigs calls this. Kept entries are the original
        // attribute configuration objects, so their queryable and summary flags pass through
        // unchanged.
        if (original == null) { return null; }

        IDMObjectClassConfiguration scrubbed =
            new IDMObjectClassConfiguration();
        scrubbed.setName(original.getName());
        scrubbed.setParent(original.getParent());
        scrubbed.setDescription(original.getDescription());
        scrubbed.setDisplayName(original.getDisplayName());
        scrubbed.setComments(original.getComments());

        Collection<IDMObjectClassAttributeConfiguration> ocAttrs =
            original.getObjectClassAttributeConfigurations();

        // Rejected names are grouped by reason so each reason yields at most one warning carrying
        // a comma-delimited list; two bag attributes produce a single OC_EXTENDED_BAG_ATTR naming
        // both.
        List<String> encounteredUnknownAttributes = new ArrayList<String>();
        List<String> encounteredBagAttributes = new ArrayList<String>();
        List<String> encounteredReferenceAttributes = new ArrayList<String>();

        if (ocAttrs != null) {

            for (IDMObjectClassAttributeConfiguration ocAttr : ocAttrs) {
                String attrName = ocAttr.getName();
                // A new attribute that mergeAttrConfigs refused for its syntax is missing from the
                // map too, so it lands in the unknown list here.
                IDMAttribute attr = getAttribute(attrName);
                if (attr == null) {
                    encounteredUnknownAttributes.add(attrName);
                } else if (Syntax.BAG.equals(attr.getSyntax())) {
                    encounteredBagAttributes.add(attrName);
                } else if (Syntax.REFERENCE.equals(attr.getSyntax())) {
                    encounteredReferenceAttributes.add(attrName);
                } else {
                    // Accepted attributes keep the order in which the extension listed them.
                    scrubbed.addObjectClassAttributeConfiguration(ocAttr);
                }
            }
        }

        // All three warnings use ERR_CODE_ILLEGAL_EXTENDED_ATTR and differ only in message key;
        // the class itself is kept even when every attribute was dropped.
        if (encounteredBagAttributes.size() > 0) {
            syslogWarning(ERR_CODE_ILLEGAL_EXTENDED_ATTR,
                          new Message("OC_EXTENDED_BAG_ATTR",
                                      original.getName(),
                                      Util.listToCommaDelimitedString
                                          (encounteredBagAttributes)));
        }

        if (encounteredReferenceAttributes.size() > 0) {
            syslogWarning(ERR_CODE_ILLEGAL_EXTENDED_ATTR,
                          new Message("OC_EXTENDED_REF_ATTR",
                                      original.getName(),
                                      Util.listToCommaDelimitedString
                                          (encounteredReferenceAttributes)));
        }

        if (encounteredUnknownAttributes.size() > 0) {
            syslogWarning(ERR_CODE_ILLEGAL_EXTENDED_ATTR,
                          new Message("OC_EXTENDED_UNKNOWN_ATTR",
                                      original.getName(),
                                      Util.listToCommaDelimitedString
                                          (encounteredUnknownAttributes)));
        }

        // Non-null whenever the input was non-null; mergeOCConfigs stores it straight into the
        // working map under its name.
        return scrubbed;
    }

    /**
     * Produces the full attribute list for loadAttributes: every core attribute, with description
     * or display name overridden where the extension supplies a non-null value, plus extension
     * attributes whose names are new and whose syntax is allowed. A null configuration, or one
     * without an attribute list, yields only the core attributes. It reads only static sets and
     * fresh core objects, which is why updateSchema calls it outside the lock.
     */
    private static Collection<IDMAttributeConfiguration>
        mergeAttrConfigs(IDMSchemaConfiguration schemaConfiguration) {

        // The working map is keyed case-insensitively and sorted by
        // name, so the merged output is in order by name.
        Collection<IDMAttributeConfiguration> coreAttrConfigs =
            getCoreAttrConfigs();

        // Keyed ignoring case, so an extension attribute "EMAIL" collides with a core "email" and
        // is treated as a documentation override instead of a new attribute.
        Map<String, IDMAttributeConfiguration> workingAttrConfigs =
            new TreeMap<String, IDMAttributeConfiguration>
                (String.CASE_INSENSITIVE_ORDER);

        if (coreAttrConfigs != null) {
            for (IDMAttributeConfiguration attrConfig : coreAttrConfigs) {
                workingAttrConfigs.put(attrConfig.getName(), attrConfig);
            }
        }

        if ((schemaConfiguration != null) &&
            (schemaConfiguration.getAttributeConfigurations() != null)) {

            Iterator<IDMAttributeConfiguration> extensionAttrConfigIter
                = schemaConfiguration.getAttributeConfigurations().iterator();

            while (extensionAttrConfigIter.hasNext()) {

                IDMAttributeConfiguration extensionAttrConfig =
                    extensionAttrConfigIter.next();

                // No null entries
                if (extensionAttrConfig == null) {
                    continue;
                }

                // If we have it already, the only thing we'll allow
                // under this circumstance is a change to documentation.
                if (workingAttrConfigs.containsKey
                    (extensionAttrConfig.getName())) {
                    // For a known name only non-null description and display name replace the
                    // working values; syntax, multi-valued and referenced class from the extension
                    // are ignored without a warning. The working object is a fresh core copy or
                    // the extension object admitted earlier in this loop, so a repeated extension
                    // name only adjusts the first entry's text.
                    IDMAttributeConfiguration workingAttrConfig =
                        workingAttrConfigs.get(extensionAttrConfig.getName());
                    if (extensionAttrConfig.getDescription() != null) {
                        workingAttrConfig.setDescription
                            (extensionAttrConfig.getDescription());
                    }
                    if (extensionAttrConfig.getDisplayName() != null) {
                        workingAttrConfig.setDisplayName
                            (extensionAttrConfig.getDisplayName());
                    }
                    continue;
                }

                // OK, so this is a new attribute; its syntax must be
                // one allowed for extended attributes
                if (!ALLOWED_EXTENDED_ATTR_SYNTAX.contains
                    (extensionAttrConfig.getSyntax())) {
                    // A null syntax is never in the allowed set, so it arrives here and the
                    // warning reports "invalid" instead of calling toString on null.
                    String attrSyntax;
                    if (extensionAttrConfig.getSyntax() != null) {
                        attrSyntax = extensionAttrConfig.getSyntax().toString();
                    } else {
                        attrSyntax = "invalid";
                    }
                    syslogWarning(ERR_INVALID_ATTR_CONFIG_SYNTAX,
                                  new Message("OC_ATTR_SYNTAX_INVALID",
                                              extensionAttrConfig.getName(),
                                              attrSyntax));
                    // The attribute is left out; any class that later lists it finds no attribute
                    // and gets an unknown-attribute warning.
                    continue;
                }

                // OK, so this is a legitimate new attribute...
                workingAttrConfigs.put(extensionAttrConfig.getName(),
                                       extensionAttrConfig);
            }
        }

        // Values of the TreeMap, so loadAttributes receives the attributes in case-insensitive
        // name order.
        return workingAttrConfigs.values();
    }

    /**
     * Finds the nearest definition of an attribute by starting at the named class and following
     * parent names through the working map until a configuration lists it; null when no ancestor
     * has it or a parent name is missing from the map. E.g. for User and the NAME attribute, User
     * and Principal lack it and Object has it, so Object's own configuration object is returned
     * and any change made to it lands on Object.
     */
    private static IDMObjectClassAttributeConfiguration
        getObjectClassAttributeConfiguration
        (Map<String, IDMObjectClassConfiguration> ocConfigMap,
         String objectClass,
         String attributeName) {

        IDMObjectClassAttributeConfiguration result = null;

        IDMObjectClassConfiguration oc = ocConfigMap.get(objectClass);

        while ((result == null) && (oc != null)) {
            result = oc.getObjectClassAttributeConfiguration(attributeName);
            oc = ocConfigMap.get(oc.getParent());
        }

        return result;
    }

    /**
     * True for the six listed core classes and for any name outside CORE_OC_NAMES. E.g. "Resource"
     * is core and unlisted, giving false; an extension class "Contractor" gives true.
     */
    private static boolean allowsModifyingAttributes(String ocName) {
        return ALLOWS_MODIFYING_ATTRIBUTES.contains(ocName) ||
            (!CORE_OC_NAMES.contains(ocName));
    }

    /**
     * Produces the object-class configurations for loadObjectClasses. An extension entry whose
     * name is already present and which carries an attribute list adjusts that class; any other
     * entry is validated as an extension class and stored as its scrubbed copy. Entries are
     * handled in list order, so an extension class's attribute list merges only if an earlier
     * entry added that class. It calls getAttribute and so needs the attributes updateSchema has
     * just loaded.
     */
    private static Collection<IDMObjectClassConfiguration>
        mergeOCConfigs(IDMSchemaConfiguration schemaConfiguration) {

        // Placing the core configs directly into a map allows for
        // substitution of modified extended objects when required.
        Collection<IDMObjectClassConfiguration> coreOCConfigs =
            getCoreOCConfigs();

        // Keyed by exact name: object-class names match case-sensitively, unlike attribute names,
        // so an extension named "user" is not the core "User" and is handled as a new class.
        Map<String, IDMObjectClassConfiguration> workingOCConfigs =
            new HashMap<String, IDMObjectClassConfiguration>();

            if (coreOCConfigs != null) {
                for (IDMObjectClassConfiguration ocConfig : coreOCConfigs) {
                    workingOCConfigs.put(ocConfig.getName(), ocConfig);
                }
            }

        // Name of the summary attribute, which an extension may not make queryable or summary on
        // any class it merges into.
        String SUMMARY = Attribute.SUMMARY.getName();

        // Known OCs with an attribute list get their attributes merged
        // in; anything else is treated as a new extended OC, which must
        // have a parent that may be extended.
        if ((schemaConfiguration != null) &&
            (schemaConfiguration.getObjectClassConfigurations() != null)) {
            for (IDMObjectClassConfiguration ocExtension :
                     schemaConfiguration.getObjectClassConfigurations()) {

                if (ocExtension == null) {
                    continue;
                }

                // Both conditions are needed for a merge. A known name with a null attribute list
                // falls to the extension-class branch, where it is rejected if its parent is
                // forbidden and otherwise replaces the existing entry with its scrubbed copy; e.g.
                // "BusinessRole" with parent Role and no attribute list replaces the core
                // BusinessRole.
                if (workingOCConfigs.containsKey(ocExtension.getName()) &&
                    (ocExtension.getObjectClassAttributeConfigurations() !=
                     null)) {

                    // The OC pre-exist, but the extension we walk has
                    // a list of attrs
                    IDMObjectClassConfiguration ocWorking =
                        workingOCConfigs.get(ocExtension.getName());

                    for (IDMObjectClassAttributeConfiguration ocAttrExtension
                             : ocExtension.getObjectClassAttributeConfigurations()) {

                        // The flags are cleared on the caller's extension object and processing
                        // continues, so the summary attribute can still be made visible below on a
                        // class that allows modifying attributes.
                        if (SUMMARY.equalsIgnoreCase
                            (ocAttrExtension.getName()) &&
                            (ocAttrExtension.isQueryable() ||
                             ocAttrExtension.isSummary())) {

                            syslogWarning
                                (ERR_CODE_ILLEGAL_OC_ATTR,
                                 new Message("OC_ATTR_SUMMARY_RESTRICTED"));
                            // Patch it up
                            ocAttrExtension.setQueryable(false);
                            ocAttrExtension.setSummary(false);
                        }

                        // Now we've got to hunt for a matching attr
                        // to supply modifications.  We'll need to
                        // hunt up the superstructure of the OC.
                        IDMObjectClassAttributeConfiguration ocAttrWorking =
                            getObjectClassAttributeConfiguration
                            (workingOCConfigs,
                             ocExtension.getName(),
                             ocAttrExtension.getName());

                        // If we found a match, add modifications
                        if (ocAttrWorking != null) {

                            // The configuration found may belong to an ancestor, and the changes
                            // below go to that object; the syntax test uses the attribute map, not
                            // the class configuration.
                            IDMAttribute attr =
                                getAttribute(ocAttrWorking.getName());

                            // The class lists a name the attribute map does not hold; nothing is
                            // changed for it.
                            if (attr == null) {
                                syslogWarning(
                                    ERR_CODE_ILLEGAL_OC_ATTR,
                                    new Message("OC_ATTR_UNKNOWN",
                                                ocAttrWorking.getName(),
                                                ocExtension.getName()));

                            } else if (Syntax.BAG.equals(attr.getSyntax())) {

                                syslogWarning(
                                    ERR_CODE_ILLEGAL_OC_ATTR,
                                    new Message
                                        ("OC_ATTR_BAG_NOT_ALLOWED",
                                         ocAttrWorking.getName(),
                                         ocExtension.getName()));

                            } else if (allowsModifyingAttributes
                                (ocExtension.getName())) {

                                // Flags are ORed, so an extension can turn queryable or summary on
                                // but never off: working queryable false and summary true plus
                                // extension queryable true and summary false gives true and true.
                                // Visible is forced on, which is how a hidden entry such as
                                // Object's counter becomes visible, here via any allowed subclass
                                // such as User.
                                ocAttrWorking.setQueryable
                                    (ocAttrWorking.isQueryable()
                                     || ocAttrExtension.isQueryable());
                                ocAttrWorking.setSummary
                                    (ocAttrWorking.isSummary() ||
                                     ocAttrExtension.isSummary());
                                ocAttrWorking.setVisible(true);

                            } else {

                                // The class is core and not in ALLOWS_MODIFYING_ATTRIBUTES, so the
                                // attribute keeps its core flags.
                                syslogWarning(
                                    ERR_CODE_ILLEGAL_OC_ATTR,
                                    new Message
                                        ("OC_CONFIGURED_ATTR_NOT_ALLOWED",
                                         ocExtension.getName(),
                                         ocAttrWorking.getName()));
                            }
                        } else {

                            // Here, we MUST identify this as a new
                            // extendedAttribute, but we must also
                            // verify that the SCHEMA allows it.

                            IDMAttribute attr =
                                getAttribute(ocAttrExtension.getName());

                            // First, does the OC support extended attrs?
                            // Second, was there an Attr for this name?
                            if (FORBIDS_EXTENDED_ATTRIBUTES.contains
                                (ocExtension.getName())) {

                                // Tested before the attribute itself, so a class in
                                // FORBIDS_EXTENDED_ATTRIBUTES gets this warning even for a name
                                // the attribute map does not know.
                                syslogWarning(
                                    ERR_CODE_OC_DOESNT_ALLOW_EXTENDED_ATTRS,
                                    new Message
                                        ("OC_EXTENDED_ATTR_NOT_ALLOWED",
                                         ocExtension.getName()));

                            } else if (attr == null) {

                                // The attribute is unknown, either never declared or skipped by
                                // mergeAttrConfigs for its syntax.
                                syslogWarning(
                                    ERR_CODE_ILLEGAL_EXTENDED_ATTR,
                                    new Message
                                        ("OC_EXTENDED_UNKNOWN_ATTR",
                                         ocExtension.getName(),
                                         ocAttrExtension.getName()));

                            } else if (Syntax.BAG.equals(attr.getSyntax())) {

                                syslogWarning(
                                    ERR_CODE_ILLEGAL_EXTENDED_ATTR,
                                    new Message("OC_EXTENDED_BAG_ATTR",
                                                ocExtension.getName(),
                                                ocAttrExtension.getName()));

                            } else if (Syntax.REFERENCE.equals
                                (attr.getSyntax())) {

                                // A reference attribute may be exposed when a class already has it
                                // (branch above) but is never added as a new extended attribute.
                                syslogWarning(
                                    ERR_CODE_ILLEGAL_EXTENDED_ATTR,
                                    new Message("OC_EXTENDED_REF_ATTR",
                                                ocExtension.getName(),
                                                ocAttrExtension.getName()));

                            } else {

                                // Mark the attr as Extension and add
                                // it to the working OC.
                                ocAttrExtension.setExtended(true);
                                // Marked extended on the caller's object, which is added to this
                                // class's own configuration rather than an ancestor's;
                                // createObjectClass reads the flag later.
                                ocWorking.addObjectClassAttributeConfiguration
                                    (ocAttrExtension);

                            }
                        }
                    }
                } else {
                    // Treat it as an extended OC
                    if (!FORBIDDEN_PARENT_NAMES.contains
                        (ocExtension.getParent())) {
                        
                        // The parent is not checked for existence here; a missing parent shows up
                        // later as an orphan warning from loadObjectClasses.
                        IDMObjectClassConfiguration scrubbedOCConfig =
                            scrubExtendedOCConfig(ocExtension);
                        
                        // put replaces any configuration with the same exact name, core ones
                        // included.
                        workingOCConfigs.put(scrubbedOCConfig.getName(),
                                             scrubbedOCConfig);

                    } else {

                        Message message = null;

                        // null is in FORBIDDEN_PARENT_NAMES, so a parentless class reaches this
                        // branch and gets the one-argument base-class message; any other forbidden
                        // parent gets a two-argument message naming the class and the parent.
                        if (ocExtension.getParent() == null) {
                            message = new Message("OC_ILLEGAL_BASE_OC",
                                                  ocExtension.getName());
                        } else {
                            String[] params = new String[2];
                            params[0] = ocExtension.getName();
                            params[1] = ocExtension.getParent();
                            message = new Message("OC_ILLEGAL_PARENT_OC",
                                                  params);
                        }
                        syslogWarning(ERR_CODE_ILLEGAL_PARENT_OC, message);
                    }
                }
            }
        }

        // Values of a HashMap in unspecified order, which is enough because loadObjectClasses
        // regroups by parent and sorts siblings.
        return workingOCConfigs.values();
    }

    //----------------------------------------------------------------
    // External methods
    //----------------------------------------------------------------

    /**
     * Update the schema to reflect the given schema configuration.
     * Passing in a null value will clear any previous configuration state.
     *
     * @param schemaConfiguration  The <code>IDMSchemaConfiguration</code> object.
     */
    public static void updateSchema(IDMSchemaConfiguration schemaConfiguration) {
        // Core attrs must always be reloaded

        Collection<IDMAttributeConfiguration> attrConfigs =
            mergeAttrConfigs(schemaConfiguration);

        // The lock spans loading attributes, merging classes and loading classes, so the
        // synchronized getters never see new attributes with old classes, and the getAttribute
        // calls inside mergeOCConfigs see the attributes loaded just before. It is the monitor
        // static synchronized methods use, so nested calls to loadAttributes and getAttribute
        // re-enter it.
        synchronized(IDMSchema.class) {
            
            // Must precede mergeOCConfigs: the class merge and scrubExtendedOCConfig check
            // attribute names against this map, so loading it afterwards would report newly added
            // extension attributes as unknown and drop them.
            loadAttributes(attrConfigs);
            
            // Core OCs provide a template to start for object class
            // definitions.
            
            Collection<IDMObjectClassConfiguration> ocConfigs =
                mergeOCConfigs(schemaConfiguration);
            loadObjectClasses(ocConfigs);

            _isConfiguredSchemaLoaded = (schemaConfiguration != null);
            
        }
    }

    /**
     * Return true if the configured schema has been loaded.
     *
     * @return true if the configured schema has been loaded
     */
    public static synchronized boolean isConfiguredSchemaLoaded() {
        // Reads under the class monitor, so a call made while updateSchema holds the lock waits
        // and then sees the finished state.
        return _isConfiguredSchemaLoaded;
    }

    // Used when writing out the effective schema
    private static String getOCConfigComment(IDMObjectClass oc,
                                             IDMObjectClassConfiguration coreOCConfig) {
        // Builds the comment for one class in the effective schema: names from its core
        // configuration not visible at runtime, then runtime attributes flagged extended. For an
        // extension class coreOCConfig is null and the result is empty, even if it has extended
        // attributes. A core name that has no runtime attribute at all stays in the list as well.
        StringBuilder commentString = new StringBuilder();
        if ((oc != null) && (coreOCConfig != null)) {
            Set<String> invisibleOCAttrs =
                new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            Set<String> extendedOCAttrs =
                new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

            List<IDMObjectClassAttribute> runtimeOCAttrs =
                oc.getObjectClassAttributes();
            Collection<IDMObjectClassAttributeConfiguration> coreOCAttrConfigs =
                coreOCConfig.getObjectClassAttributeConfigurations();

            // First, flesh out the set of invisible OC attrs.
            for (IDMObjectClassAttributeConfiguration ocAttrConfig :
                     coreOCAttrConfigs) {
                invisibleOCAttrs.add(ocAttrConfig.getName());
            }
            // Next, trim down by the list of runtime attrs and build
            // the list of extended attrs
            for (IDMObjectClassAttribute ocAttr : runtimeOCAttrs) {
                String attrName = ocAttr.getName();
                if (ocAttr.isVisible()) {
                    // Only visible runtime attributes leave the set; e.g. a core list of a and b
                    // where a is hidden and b visible at runtime leaves just a.
                    invisibleOCAttrs.remove(attrName);
                }
                if (ocAttr.isExtended()) {
                    extendedOCAttrs.add(attrName);
                }
            }
            // Summary is never offered for exposure
            invisibleOCAttrs.remove(Attribute.SUMMARY.getName());

            if (invisibleOCAttrs.size() > 0) {

                commentString.append
                    ("The following internal attributes can be exposed:");
                
                for (String attrName : invisibleOCAttrs) {
                    commentString.append(" ");
                    commentString.append(attrName);
                    commentString.append(",");
                }
                // Removes the trailing comma; at least one name was appended, so lastIndexOf finds
                // one. Names a and b give "The following internal attributes can be exposed: a,
                // b."
                commentString.deleteCharAt
                    (commentString.lastIndexOf(","));
                commentString.append(".");
            }

            if (extendedOCAttrs.size() > 0) {

                // The two leading spaces separate this sentence from the first; the final trim
                // removes them when the first sentence is absent.
                commentString.append("  The following are extended attributes:");

                for (String attrName : extendedOCAttrs) {
                    commentString.append(" ");
                    commentString.append(attrName);
                    commentString.append(",");
                }
                // lastIndexOf now finds this section's trailing comma, because it was appended
                // after the first section.
                commentString.deleteCharAt
                    (commentString.lastIndexOf(","));
                commentString.append(".");
            }
        }
        return commentString.toString().trim();
    }

    /**
     * Return the effective schema XML.
     */
    public static synchronized CharSequence getEffectiveSchemaXML() {

        // TBD: Is there a way to do this automatically with the
        // IDMSchema*Configuration objects?
        StringBuffer sb = new StringBuffer();
        // Rebuilds configuration objects from the live maps and lets IDMSchemaConfiguration
        // serialise them; being synchronized, the snapshot cannot mix two updateSchema runs.
        // Attributes come out in case-insensitive name order and classes in load order, parents
        // first.
        IDMSchemaConfiguration schema = new IDMSchemaConfiguration();

        // Map of core configs, used to build the OC comments
        Map<String, IDMObjectClassConfiguration> coreOCConfigMap =
            new HashMap<String, IDMObjectClassConfiguration>();
        // A fresh core copy gives getOCConfigComment the unmerged core attribute lists to compare
        // the runtime classes against.
        for (IDMObjectClassConfiguration ocConfig : getCoreOCConfigs()) {
            coreOCConfigMap.put(ocConfig.getName(), ocConfig);
        }

        // Name, display name, syntax, multi-valued and description are always copied; the
        // referenced class only for REFERENCE syntax, so an attribute with a referenced class and
        // another syntax is written without it.
        for (IDMAttribute attr : _attributeMap.values()) {
            IDMAttributeConfiguration attrConfig =
                new IDMAttributeConfiguration();
            attrConfig.setName(attr.getName());
            attrConfig.setDisplayName(attr.getDisplayName());
            attrConfig.setSyntax(attr.getSyntax());
            if (Syntax.REFERENCE.equals(attr.getSyntax())) {
                attrConfig.setReferencedObjectClass
                    (attr.getReferencedObjectClass());
            }
            attrConfig.setMultiValued(attr.isMultiValued());
            attrConfig.setDescription(attr.getDescription());
            schema.addAttributeConfiguration(attrConfig);
        }
        // The map's values are IDMObjectClassImpl by its declared type, so the cast always holds.
        Iterator ocIterator = _objectClassMap.values().iterator();
        while(ocIterator.hasNext()) {
            IDMObjectClassImpl oc = (IDMObjectClassImpl)ocIterator.next();
            IDMObjectClassConfiguration ocConfig =
                new IDMObjectClassConfiguration();
            ocConfig.setName(oc.getName());
            ocConfig.setDisplayName(oc.getDisplayName());
            // Only the root has a null parent, and its entry is written without one.
            IDMObjectClass parent = oc.getParent();
            if (parent != null) {
                ocConfig.setParent(parent.getName());
            }
            ocConfig.setDescription(oc.getDescription());
            String comment = getOCConfigComment
                (oc, coreOCConfigMap.get(oc.getName()));
            // Empty comments are not set, so a class with no hidden or extended attributes carries
            // none.
            if (comment.length() > 0) {
                ocConfig.setComments(comment);
            }
            for (IDMObjectClassAttribute ocAttr : oc.getObjectClassAttributes()) {
                // Hidden attributes are left out and appear only by name in the comment; the
                // extended flag itself is not copied, so extended attributes are identified only
                // in that comment.
                if (ocAttr.isVisible()) {
                    IDMObjectClassAttributeConfiguration ocAttrConfig =
                        new IDMObjectClassAttributeConfiguration();
                    ocAttrConfig.setName(ocAttr.getName());
                    ocAttrConfig.setQueryable(ocAttr.isQueryable());
                    ocAttrConfig.setSummary(ocAttr.isSummary());
                    ocAttrConfig.setIntroduced(ocAttr.getIntroduced());
                    ocAttrConfig.setDeprecated(ocAttr.getDeprecated());
                    ocConfig.addObjectClassAttributeConfiguration(ocAttrConfig);
                }
            }
            schema.addObjectClassConfiguration(ocConfig);
        }

        // Serialised from indent level 0 into the StringBuffer, which is returned as the
        // CharSequence.
        schema.toXml(sb, 0);

        return sb;
    }

    /**
     * Return a list of all the attributes currently defined in the
     * schema.
     *
     * @return  A read-only List of IDMAttributes.
     */
    public static synchronized List<IDMAttribute> getAttributes() {
        // Copies the values under the lock and wraps the copy read-only, so the list keeps its
        // contents and case-insensitive name order even after a later updateSchema.
        return Collections.unmodifiableList(new ArrayList<IDMAttribute>(_attributeMap.values()));
    }

    /**
     * Get the IDMAttribute with the given name.
     *
     * @param name  The name of the attribute.
     *
     * @return  The IDMAttribute instance from the schema with the given
     *          name; or null if no such attribute exists.
     */
    public static synchronized IDMAttribute getAttribute(String name) {
        // The null guard is needed because String.CASE_INSENSITIVE_ORDER, the map's comparator,
        // throws on a null key; lookup ignores case, so "Email" and "email" find the same
        // attribute.
        IDMAttribute attr = null;
        if (name != null) {
            attr = _attributeMap.get(name);
        }
        return attr;
    }

    /**
     * Return a list of all the ObjectClasses currently defined in the
     * schema.
     *
     * @return  A read-only List of IDMObjectClass.
     */
    public static synchronized List<IDMObjectClass> getObjectClasses() {
        // Snapshot in load order: the root, then each level of the tree with siblings sorted by
        // name ignoring case.
        return Collections.unmodifiableList(new ArrayList<IDMObjectClass>(_objectClassMap.values()));
    }

    /**
     * Get the IDMObjectClass with the given name.
     *
     * @param name  The name of the ObjectClass.
     *
     * @return  The IDMObjectClass instance from the schema with the given
     *          name; or null if no such ObjectClass exists.
     */
    public static synchronized IDMObjectClass getObjectClass(String name) {
        // Exact-case lookup, unlike getAttribute; an unknown or null name gives null.
        IDMObjectClass oc = null;
        if (name != null) {
            oc = _objectClassMap.get(name);
        }
        return oc;
    }

    /**
     * Return a list of all the IDMObjectClassAttributes in the given
     * objectClass marked as extended.
     *
     * @param oc  An object class
     *
     * @return  A List of IDMObjectClassAttributes, or null if oc is null
     */
    public static List<IDMObjectClassAttribute> getExtendedAttributes
        (IDMObjectClass oc) {
        // Not synchronized, since it reads only the given object's attribute list. A null class
        // gives null rather than an empty list, unlike getQueryableAttributes; the result is a new
        // modifiable list, and null entries are skipped.
        if (oc == null) { return null; }
        List<IDMObjectClassAttribute> extendedAttrs =
            new ArrayList<IDMObjectClassAttribute>();
        for (IDMObjectClassAttribute ocAttr: oc.getObjectClassAttributes()) {
            if (ocAttr != null && ocAttr.isExtended()) {
                extendedAttrs.add(ocAttr);
            }
        }
        return extendedAttrs;
    }

    /**
     * Return a list of all the queryable attributes for this object
     * class.
     *
     * @param oc the IDMObjectClass (may be null)
     *
     * @return a read-only List of the queryable IDMObjectClassAttributes
     *         for this objectClass.
     */
    public static List<IDMObjectClassAttribute> getQueryableAttributes
    (IDMObjectClass oc) {

        // Keeps the order of the class's own attribute list and skips null entries; a null class
        // gives an empty read-only list rather than null.
        List<IDMObjectClassAttribute> result =
            new ArrayList<IDMObjectClassAttribute>();

        if (oc != null) {
            for (IDMObjectClassAttribute definition :
                     oc.getObjectClassAttributes()) {
                if (definition != null && definition.isQueryable()) {
                    result.add(definition);
                }
            }
        }

        return Collections.unmodifiableList(result);
    }

    /**
     * Return a list of the names of all the queryable attributes for
     * this object class.
     *
     * @param ocName the name of the IDMObjectClass
     *
     * @return a List of the queryable IDMObjectClassAttribute names.
     */
    public static List<String> getQueryableAttributeNames(String ocName) {

        // Starts as the shared immutable empty list, so a null or unknown class name returns a
        // list callers cannot modify, while a known class returns a new ArrayList. The name is
        // resolved through the synchronized getObjectClass and the filtering runs outside the
        // lock.
        List<String> result = Collections.emptyList();

        IDMObjectClass oc = getObjectClass(ocName);

        if (oc != null) {
            List<IDMObjectClassAttribute> queryableAttributes =
                getQueryableAttributes(oc);

            if (queryableAttributes != null) {
                result = new ArrayList<String>(queryableAttributes.size());

                for (IDMObjectClassAttribute attr : queryableAttributes) {
                    result.add(attr.getName());
                }
            }
        }

        return result;
    }

    /**
     * Return a list of all the summary attributes for this object
     * class.
     *
     * @param oc the IDMObjectClass (may be null)
     *
     * @return a read-only List of the summary IDMObjectClassAttributes
     *         for this objectClass.
     */
    public static List<IDMObjectClassAttribute> getSummaryAttributes
    (IDMObjectClass oc) {

        // Same filtering as getQueryableAttributes, keyed on isSummary instead of isQueryable.
        List<IDMObjectClassAttribute> result =
            new ArrayList<IDMObjectClassAttribute>();

        if (oc != null) {
            for (IDMObjectClassAttribute definition :
                     oc.getObjectClassAttributes()) {
                if (definition != null && definition.isSummary()) {
                    result.add(definition);
                }
            }
        }

        return Collections.unmodifiableList(result);
    }

    /**
     * Return a list of the names of all the summary attributes for
     * this object class.
     *
     * @param ocName the name of the IDMObjectClass
     *
     * @return a List of the summary IDMObjectClassAttribute names.
     */
    public static List<String> getSummaryAttributeNames(String ocName) {

        // Same shape as getQueryableAttributeNames: immutable empty list for a null or unknown
        // name, a new ArrayList of names otherwise.
        List<String> result = Collections.emptyList();

        IDMObjectClass oc = getObjectClass(ocName);

        if (oc != null) {
            List<IDMObjectClassAttribute> summaryAttributes =
                getSummaryAttributes(oc);

            if (summaryAttributes != null) {
                result = new ArrayList<String>(summaryAttributes.size());

                for (IDMObjectClassAttribute attr : summaryAttributes) {
                    result.add(attr.getName());
                }
            }
        }

        return result;
    }

    /**
     * Get a list of the IDMObjectClasses from least specific (the root)
     * to most specific (the primary object class).
     *
     * @param primaryObjectClass  The primary object class.
     *
     * @return a list of the IDMObjectClasses.
     */
    public static List<IDMObjectClass> getObjectClassHierarchy
    (IDMObjectClass primaryObjectClass) {
        // Walks parent links and puts each class at the front, so the root ends first: User gives
        // Top, Object, Principal, User, and null gives an empty list. Not synchronized, as it
        // follows only the links of the object passed in, and loadObjectClasses builds new objects
        // rather than editing existing ones.
        LinkedList<IDMObjectClass> objectClasses =
            new LinkedList<IDMObjectClass>();
        IDMObjectClass objectClass = primaryObjectClass;

        while (objectClass != null) {
            objectClasses.addFirst(objectClass);
            objectClass = objectClass.getParent();
        }

        return objectClasses;
    }

    //----------------------------------------------------------------
    // Load and resolve attributes and object classes
    //----------------------------------------------------------------

    //////////////////////////////////////////////////////////////////
    // Attribute methods
    //////////////////////////////////////////////////////////////////

    private static synchronized void loadAttributes(Collection<IDMAttributeConfiguration> attributeConfigs) {

        // Clears and refills the map from the merged list, building one IDMAttributeImpl per
        // configuration. Names differing only in case overwrite each other with the last winning,
        // though mergeAttrConfigs has already merged such names. Called from updateSchema inside
        // its lock.
        _attributeMap.clear();

        for (IDMAttributeConfiguration attrConfig: attributeConfigs) {
            IDMAttribute attr = new IDMAttributeImpl(attrConfig.getName(),
                                                     attrConfig.getDisplayName(),
                                                     attrConfig.getDescription(),
                                                     attrConfig.getSyntax(),
                                                     attrConfig.isMultiValued(),
                                                     attrConfig.getReferencedObjectClass());

            _attributeMap.put(attr.getName(), attr);
        }
    }

    //////////////////////////////////////////////////////////////////
    // ObjectClass methods
    //////////////////////////////////////////////////////////////////

    // Builds a map of parent name to children, then walks it breadth-first
    // starting from the null parent, so every parent is created before its
    // children.  Anything left in the map afterwards has a missing parent.

    private static void loadObjectClasses(Collection<IDMObjectClassConfiguration> ocConfigs) {

        // Keyed by parent name, which may be null; each set of children
        // is sorted case-insensitively by name.

        Map<String, Collection<IDMObjectClassConfiguration>> ocConfigMap =
            new HashMap<String, Collection<IDMObjectClassConfiguration>>();

        // Null configurations are skipped. The grouping map is a HashMap because the group for
        // parentless classes uses a null key, which HashMap allows.
        if (ocConfigs != null) {
            for (IDMObjectClassConfiguration ocConfig: ocConfigs) {
                if (ocConfig != null) {
                    String parentName = ocConfig.getParent();
                    if (!ocConfigMap.containsKey(parentName)) {
                        ocConfigMap.put
                            (parentName,
                             new TreeSet<IDMObjectClassConfiguration>
                             (new Comparator<IDMObjectClassConfiguration> () {
                                 public int compare
                                     (IDMObjectClassConfiguration ocConfigLeft,
                                      IDMObjectClassConfiguration ocConfigRight) {
                                     // Siblings compare with compareToIgnoreCase, so two classes
                                     // under one parent whose names differ only in case count as
                                     // one and the later is dropped without a warning.
                                     return ocConfigLeft.getName().compareToIgnoreCase
                                         (ocConfigRight.getName());
                                 }
                             }));
                    }
                    // Adds the class to its parent's group; e.g. the Role group ends up with
                    // ApplicationRole, AssetRole, BusinessRole and ITRole in that order.
                    ocConfigMap.get(parentName).add(ocConfig);
                }
            }
        }

        // Queue of parents still to process, starting with the root
        Queue<String> parentNames = new LinkedList<String>();
        // null is the first parent name, so the first level is every class without a parent; with
        // the core configurations that is Top alone.
        parentNames.offer(null);

        // Cleared only now, after grouping; createObjectClass resolves parents through this map,
        // so it must hold only classes created in this run.
        _objectClassMap.clear();

        while(parentNames.size() > 0) {
            // Breadth-first: a parent's name is queued only after that parent was created and
            // stored, so createObjectClass always finds it. Top comes first, then its children
            // alphabetically, then Object's children, and so on.
            String ocName = parentNames.poll();
            Collection<IDMObjectClassConfiguration> siblingOCs =
                ocConfigMap.get(ocName);
            if (siblingOCs != null) {
                for (IDMObjectClassConfiguration ocConfig : siblingOCs) {
                    IDMObjectClassImpl oc = createObjectClass(ocConfig);
                    // Stored under its exact name, where getObjectClass finds it as the parent for
                    // the next level; the queued name then looks up this class's own children.
                    _objectClassMap.put(oc.getName(), oc);
                    // These will become next-level parents
                    parentNames.offer(oc.getName());
                }
            }

            // Remove processed parents so that only orphans remain
            ocConfigMap.remove(ocName);
        }
        
        // Any parent left was never created, so its children are orphans.

        if (!ocConfigMap.isEmpty()) {
            // Get the parent
            for (String parentName : ocConfigMap.keySet()) {
                // And then all the children
                for (IDMObjectClassConfiguration orphan :
                         ocConfigMap.get(parentName)) {
                    // Groups still present have parents never created: absent, spelled in a
                    // different case, or themselves orphans. Each orphan is reported with its name
                    // and its parent's name and stays out of the schema; an orphan's own children
                    // remain as a group too and are reported the same way.
                    String[] params = new String[2];
                    params[0] = orphan.getName();
                    params[1] = parentName;
                    Message message = new Message("OC_MISSING_PARENT_OC",
                        params);
                    syslogWarning(ERR_CODE_MISSING_PARENT_OC,
                                  message);
                }
            }
        }
    }

    /**
     * Builds one runtime class from its configuration, linking it to the parent already created
     * under the exact parent name; for the root, getObjectClass(null) returns null. Each listed
     * attribute becomes an IDMObjectClassAttributeImpl carrying summary, queryable, extended,
     * visible, introduced and deprecated.
     */
    private static IDMObjectClassImpl createObjectClass(IDMObjectClassConfiguration ocConfig) {
        IDMObjectClassImpl parent = (IDMObjectClassImpl) getObjectClass(ocConfig.getParent());

        List<IDMObjectClassAttribute> attrConfigs = new ArrayList<IDMObjectClassAttribute>();

        Collection<IDMObjectClassAttributeConfiguration> ocAttrs = ocConfig.getObjectClassAttributeConfigurations();

        if (ocAttrs != null) {
            for (IDMObjectClassAttributeConfiguration ocAttr : ocAttrs) {

                String attrName = ocAttr.getName();
                boolean isExtended = ocAttr.isExtended();

                // An attribute marked extended takes the parent's
                // extended flag when the parent defines the attribute.
                if (isExtended) {
                    // This dereferences parent, so a class with an attribute marked extended needs
                    // a parent. E.g. a parent whose x has extended false and a child listing x as
                    // extended: the child's x ends up not extended.
                    IDMObjectClassAttribute parentOCAttr =
                        parent.getObjectClassAttribute(attrName);
                    if (parentOCAttr != null) {
                        isExtended = parentOCAttr.isExtended();
                    }
                }

                attrConfigs.add(new IDMObjectClassAttributeImpl
                    (attrName, ocAttr.isSummary(),
                     ocAttr.isQueryable(), isExtended,
                     ocAttr.isVisible(),
                     ocAttr.getIntroduced(),
                     ocAttr.getDeprecated()));

            }
        }

        return new IDMObjectClassImpl
            (ocConfig.getName(),
             ocConfig.getDisplayName(),
             ocConfig.getDescription(),
             parent,
             attrConfigs);
    }

    //////////////////////////////////////////////////////////////////
    // Core ObjectClassConfigurations
    //////////////////////////////////////////////////////////////////

    private static IDMObjectClassConfiguration getTopOCConfig() {
        // Root of the core tree: no parent is set, so loadObjectClasses creates it first. Its two
        // attributes carry no queryable or summary flag, and it is in both forbidden lists.
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName(TOP);
        ocConfig.setDisplayName("UI_OBJECTCLASS_TOP");
        ocConfig.setDescription("Root of objectClass hierarchy");
        ocConfig.setComments("Not queryable at this level since pseudo-objects extend Top, but aren't directly queryable");

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.PRIMARY_OBJECT_CLASS.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OBJECT_CLASS.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * Adds bookkeeping attributes with visible false. The effective schema XML leaves them out and
     * names them, summary excepted, as exposable in the class comment; mergeOCConfigs turns
     * visible on when a class allowed to modify attributes lists one of them.
     */
    private static void addInvisibleObjectOCAttrs(IDMObjectClassConfiguration ocConfig) {

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.COUNTER.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DEFERRED_TASK_DATE.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.HIDDEN.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.LAST_MOD.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.LOCK.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.PROTECTED.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        // Hidden here, and mergeOCConfigs refuses to make this attribute queryable or summary on
        // any class.
        ocAttr.setName(Attribute.SUMMARY.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
    }

    /**
     * Base of most persistent core classes. Subclasses reach these attributes through
     * getObjectClassAttributeConfiguration, so flags an extension sets through User or Role are
     * set on this configuration.
     */
    private static IDMObjectClassConfiguration getObjectOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName(OBJECT);
        ocConfig.setParent(TOP);
        ocConfig.setDisplayName("UI_OBJECTCLASS_OBJECT");
        ocConfig.setDescription("Implicit base objectClass for most persistent objects");

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OBJECT_CLASS.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.AUTH_TYPE.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.CREATE_DATE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.CREATOR.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DISPLAY_NAME.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ID.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.LAST_MOD_DATE.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.LAST_MODIFIER.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.MEMBER_OBJECT_GROUPS.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.NAME.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.REPO_MOD.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUBTYPE.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.XML_SIZE.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        // Hidden attributes are appended after the visible ones.
        addInvisibleObjectOCAttrs(ocConfig);

        return ocConfig;
    }

    /**
     * Declares no attributes of its own, so everything comes from Object; it is in both forbidden
     * lists.
     */
    private static IDMObjectClassConfiguration getRuleOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("Rule");
        ocConfig.setParent(OBJECT);
        return ocConfig;
    }

    /**
     * No attributes of its own; unlike Rule it is in neither forbidden list, so extensions may add
     * attributes to it and extension classes may sit under it.
     */
    private static IDMObjectClassConfiguration getAuditPolicyOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("AuditPolicy");
        ocConfig.setParent(OBJECT);
        return ocConfig;
    }

    /**
     * No attributes of its own beyond Principal's; in both forbidden lists.
     */
    private static IDMObjectClassConfiguration getAdminGroupOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("AdminGroup");
        ocConfig.setParent(PRINCIPAL);
        return ocConfig;
    }

    /**
     * Adds one attribute to those inherited from Principal; in both forbidden lists.
     */
    private static IDMObjectClassConfiguration getAdminRoleOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("AdminRole");
        ocConfig.setParent(PRINCIPAL);

        IDMObjectClassAttributeConfiguration ocAttr =
            new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ADMIN_GROUPS_ON_OBJECT_RULE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * No attributes of its own; child of Object and in both forbidden lists.
     */
    private static IDMObjectClassConfiguration getApplicationOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("Application");
        ocConfig.setParent(OBJECT);
        return ocConfig;
    }

    /**
     * Hidden on Role; Role and its four subtypes are all in ALLOWS_MODIFYING_ATTRIBUTES, so an
     * extension for any of them can make these visible.
     */
    private static void addInvisibleRoleOCAttrs(IDMObjectClassConfiguration ocConfig) {
        IDMObjectClassAttributeConfiguration ocAttr =
            new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.APPLICATIONS.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OPAQUE.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
    }

    /**
     * Parent of the four role subtypes and absent from both forbidden lists, so extension classes
     * may extend it and extensions may add or flag its attributes.
     */
    private static IDMObjectClassConfiguration getRoleOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("Role");
        ocConfig.setParent(OBJECT);
        ocConfig.setDisplayName("UI_OBJECTCLASS_ROLE");

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ACCOUNT_TYPE_ASSIGNMENTS.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.APPROVERS.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ROLE_APPROVERS_RULE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.CONTAINED_ROLES.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DESCRIPTION.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DISABLED.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.NOTIFYEES.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.NOTIFYEES_RULE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.IS_ORDERED.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OWNERS.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OWNERS_RULE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ROLE_ATTRIBUTE_VALUE_ASSIGNMENTS.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ROLE_EXCLUSION_REFS.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUPER_ROLES.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUB_ROLES.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESOURCES.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        addInvisibleRoleOCAttrs(ocConfig);

        return ocConfig;
    }

    /**
     * The role subtypes set only name, parent and display name; their attributes all come from
     * Role and Object.
     */
    private static IDMObjectClassConfiguration getBusinessRoleOCConfig() {
        IDMObjectClassConfiguration ocConfig =
            new IDMObjectClassConfiguration();
        ocConfig.setName(BUSINESS_ROLE);
        ocConfig.setParent("Role");
        ocConfig.setDisplayName("UI_OBJECTCLASS_BUSINESS_ROLE");

        return ocConfig;
    }

    /**
     * Same shape as BusinessRole: a Role child without attributes of its own.
     */
    private static IDMObjectClassConfiguration getITRoleOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName(IT_ROLE);
        ocConfig.setParent("Role");
        ocConfig.setDisplayName("UI_OBJECTCLASS_IT_ROLE");

        return ocConfig;
    }

    /**
     * Same shape as BusinessRole: a Role child without attributes of its own.
     */
    private static IDMObjectClassConfiguration getApplicationRoleOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName(APPLICATION_ROLE);
        ocConfig.setParent("Role");
        ocConfig.setDisplayName("UI_OBJECTCLASS_APPLICATION_ROLE");

        return ocConfig;
    }

    /**
     * Same shape as BusinessRole: a Role child without attributes of its own.
     */
    private static IDMObjectClassConfiguration getAssetRoleOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName(ASSET_ROLE);
        ocConfig.setParent("Role");
        ocConfig.setDisplayName("UI_OBJECTCLASS_ASSET_ROLE");

        return ocConfig;
    }

    /**
     * Child of Top rather than Object, so it has none of Object's attributes; it is the referenced
     * class of the ROLE_ATTRIBUTE_VALUE_ASSIGNMENTS attribute Role lists and is in both forbidden
     * lists.
     */
    private static IDMObjectClassConfiguration getRoleAttributeValueAssignmentOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName(ROLE_ATTRIBUTE_VALUE_ASSIGNMENT);
        ocConfig.setParent(TOP);

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DESCRIPTION.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESOURCE_ATTRIBUTE_NAME.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RULE_REF.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ROLE_ATTR_VALUE_ASSIGN_REQUIREMENT.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESOURCE_REF.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * Child of Top referenced by the CONTAINED_ROLES attribute Role lists; in both forbidden
     * lists.
     */
    private static IDMObjectClassConfiguration getContainedRoleOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName(CONTAINED_ROLE);
        ocConfig.setParent(TOP);

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ROLE_APPROVAL_REQUIRED.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ROLE_ASSOCIATION_TYPE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ROLE_REF.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * In both forbidden lists and core without modify rights, so its attributes and flags are
     * fixed. It lists CREATE_DATE and DESCRIPTION itself to make them summary here; its own entry
     * wins over Object's in the parent walk.
     */
    private static IDMObjectClassConfiguration getWorkItemOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("WorkItem");
        ocConfig.setParent(OBJECT);

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ACCOUNT_ID.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ACTIVITY.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.COMPLETE.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.CREATE_DATE.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DELEGATOR.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DESCRIPTION.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.EMAIL.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.FULL_NAME.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ITEM_TYPE.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ORGANIZATION.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OWNER.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.PROCESS.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.REQUEST.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.REQUESTER.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TASK_REF.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TIMEOUT.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TRACKINGID.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TARGET_ID.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TARGET_NAME.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TARGET_OBJECT_CLASS.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.VARIABLES.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * Same restrictions as WorkItem: no extended attributes, no extension subclasses and no flag
     * changes.
     */
    private static IDMObjectClassConfiguration getTaskInstanceOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("TaskInstance");
        ocConfig.setParent(OBJECT);

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ALLOWED_SERVERS.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DESCRIPTION.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.EXECUTION_TIME.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.EXPIRATION_DATE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.EXTENDED_STATUS.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.HAS_ERROR.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.HAS_EXTENDED_RESULT.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SERVER_ID.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OWNER.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.PROCESSED.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESULT_LIMIT.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESUME_DATE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.START_DATE.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.STATE.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUBJECT.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TASK_DEFINITION_REF.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TERMINATED.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TRACKINGID.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.VARIABLES.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * Same restrictions as WorkItem; adds four attributes to Object's, one of them queryable.
     */
    private static IDMObjectClassConfiguration getTaskDefinitionOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("TaskDefinition");
        ocConfig.setParent(OBJECT);

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DESCRIPTION.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TASK_TYPE.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.EXECUTOR.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESULT_LIMIT.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * Child of Top, not Object, so it lists OBJECT_CLASS, ID, NAME, MEMBER_OBJECT_GROUPS and
     * REPO_MOD itself with its own flags.
     */
    private static IDMObjectClassConfiguration getLogRecordOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName(LOG_RECORD);
        ocConfig.setParent(TOP);
        ocConfig.setDescription("Audit Log entry");

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OBJECT_CLASS.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ACCOUNT_ID.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ACTION.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.CLIENT.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
                
        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.EVENT_DATETIME.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ID.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.MEMBER_OBJECT_GROUPS.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.MESSAGE.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.NAME.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OBJECTDESC.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OBJECT_TYPE.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OVERFLOW_ATTRIBUTES.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.PARAMETERS.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.REASON_KEY.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.REPO_MOD.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESOURCE.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SERVER.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.STATUS.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUBJECT.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TIMESTAMP.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * Same restrictions as WorkItem; most of its attributes are both queryable and summary.
     */
    private static IDMObjectClassConfiguration getAccountOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("Account");
        ocConfig.setParent(OBJECT);
        ocConfig.setDescription("Account information for a resource");

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ACCOUNT_EXISTS.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ACCOUNT_ID.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESOURCE_ACCOUNT_TYPE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DISABLED.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DISCOVERED_SITUATION.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.NATIVE_GUID.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.NATIVE_ID.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.OWNER.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESOURCE_REF.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESOURCE.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TYPE_STRING.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SITUATION.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SITUATION_CHANGED.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.USERID.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * Child of Top, referenced by Resource's ACCOUNT_ATTRIBUTE_TYPES, and listing NAME itself
     * since it is not under Object. It is in neither forbidden list, so it may gain extended
     * attributes and subclasses, but as a core class without modify rights its listed flags stay
     * fixed.
     */
    private static IDMObjectClassConfiguration getAccountAttributeTypeOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("AccountAttributeType");
        ocConfig.setParent(TOP);

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.AUDITABLE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.MAP_NAME.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.MAP_TYPE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SYNTAX.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.NAME.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.READ_ONLY.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.REQUIRED.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.WRITE_ONLY.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * In both forbidden lists and core without modify rights, so extensions cannot change it.
     */
    private static IDMObjectClassConfiguration getResourceOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("Resource");
        ocConfig.setParent(OBJECT);

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ACCOUNT_ATTRIBUTE_TYPES.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ACCOUNT_TYPES_ENABLED.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.HOSTNAME.getName());
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESOURCE_APPROVERS.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESOURCE_ATTRIBUTES.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUPPORTED_OBJECT_TYPES.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUPPORTS_CONTAINER_OBJECT_TYPES.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.TYPE_STRING.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * Child of Top referenced by Principal's PERMISSIONS attribute; absent from both forbidden
     * lists, so extensions may add attributes to it and subclass it.
     */
    private static IDMObjectClassConfiguration getPermissionOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName(PERMISSION);
        ocConfig.setParent(TOP);

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DAYTIME.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RIGHTS.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.APPLIES_TO.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * Intermediate class under Object for User, AdminGroup and AdminRole; its attributes reach all
     * three through the parent walk, and it is in both forbidden lists.
     */
    private static IDMObjectClassConfiguration getPrincipalOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName(PRINCIPAL);
        ocConfig.setParent(OBJECT);
        ocConfig.setDescription("Base ObjectClass for AdminGroup, AdminRole, " +
                                "(Administrator,) and User");

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.CONTROLLED_OBJECT_GROUPS.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.CONTROLLED_OBJECT_GROUPS_RULE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.HAS_CAPABILITIES.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.MEMBER_ADMIN_GROUPS.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ADMIN_ROLES.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ADMIN_GROUPS_RULE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(PERMISSIONS);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }

    /**
     * Hidden on User only; since User is in ALLOWS_MODIFYING_ATTRIBUTES, an extension for User
     * that lists one of them makes it visible.
     */
    private static void addInvisibleUserOCAttrs(IDMObjectClassConfiguration ocConfig) {
        IDMObjectClassAttributeConfiguration ocAttr =
            new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.CORRELATION_KEY.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ROLE.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
        
        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUMMARY_LIGHTHOUSE_USER_DISABLED.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
        
        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUMMARY_LIGHTHOUSE_USER_LOCKED.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
        
        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUMMARY_RESOURCES.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
        
        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.USER_RESOURCES.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESOURCE_ACCOUNT_IDS.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.RESOURCE_ACCOUNT_GUIDS.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
        
        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.USER_RESOURCE_ASSIGNMENTS.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
        
        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.QUERY_MISSING_IDM_MANAGER.getName());
        ocAttr.setVisible(false);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);                    
    }

    /**
     * Not a permitted parent, but allowed to gain extended attributes and to have attributes
     * flagged; those listed here without flags can be made queryable or summary by an extension
     * for User.
     */
    private static IDMObjectClassConfiguration getUserOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName("User");
        ocConfig.setParent(PRINCIPAL);

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(ACCOUNTS_ATTR);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUMMARY_DISABLED.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.DISABLED.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.EMAIL.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.FAILED_PASSWORD_LOGIN_ATTEMPTS_COUNT.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
        
        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.FAILED_QUESTION_LOGIN_ATTEMPTS_COUNT.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.IDM_MANAGER.getName());
        ocAttr.setQueryable(true);
        ocAttr.setSummary(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.IDM_MANAGER_NAME_NOT_FOUND.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
        
        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.LAST_AUDITOR_SCAN.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.LAST_PASSWORD_UPDATE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.LOCKED.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.SUMMARY_PROVISIONING_LEVEL.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);
        
        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.QUESTION_LOCKED.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(ROLE_INFO_ATTR);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);        

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ASSIGNED_ROLES.getName());
        ocAttr.setQueryable(true);
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        addInvisibleUserOCAttrs(ocConfig);

        return ocConfig;
    }

    /**
     * Child of Top referenced by User's ROLE_INFO_ATTR; in both forbidden lists.
     */
    private static IDMObjectClassConfiguration getRoleInfoOCConfig() {
        IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
        ocConfig.setName(ROLE_INFO);
        ocConfig.setParent(TOP);

        IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.USER_ROLE_ASSIGNED_BY.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.USER_ROLE_DIRECTLY_ASSIGNED.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.USER_ROLE_EVENTS.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.ROLE_REF.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        ocAttr = new IDMObjectClassAttributeConfiguration();
        ocAttr.setName(Attribute.STATE.getName());
        ocConfig.addObjectClassAttributeConfiguration(ocAttr);

        return ocConfig;
    }


    /**
     * Child of Object in both forbidden lists; many of its attributes are queryable and summary.
     */
    private static IDMObjectClassConfiguration getEntitlementOCConfig() {
    	IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
    	ocConfig.setName(ENTITLEMENT);
    	ocConfig.setParent(OBJECT);

    	IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.ATTESTATION_ENTRIES.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.ATTESTATION_WORKFLOW_INSTANCE.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.ATTESTOR.getName());
    	ocAttr.setQueryable(true);
    	ocAttr.setSummary(true);
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.ATTESTOR_HINT.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.ENTITLEMENT_STATUS.getName());
    	ocAttr.setQueryable(true);
    	ocAttr.setSummary(true);
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.PAR_DEFINITION_ID.getName());
    	ocAttr.setQueryable(true);
    	ocAttr.setSummary(true);
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.PAR_INSTANCE_ID.getName());
    	ocAttr.setQueryable(true);
    	ocAttr.setSummary(true);
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.PAR_START_DATE.getName());
    	ocAttr.setQueryable(true);
    	ocAttr.setSummary(true);
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.RULE_OUTPUT.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.SCAN_DEFINITION_ID.getName());
    	ocAttr.setQueryable(true);
    	ocAttr.setSummary(true);
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.SCAN_INSTANCE_ID.getName());
    	ocAttr.setQueryable(true);
    	ocAttr.setSummary(true);
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.TARGET_ID.getName());
    	ocAttr.setQueryable(true);
    	ocAttr.setSummary(true);
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.TARGET_NAME.getName());
    	ocAttr.setQueryable(true);
    	ocAttr.setSummary(true);
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.TARGET_OBJECT_CLASS.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	return ocConfig;
    }

    /**
     * Child of Top referenced by Entitlement's ATTESTATION_ENTRIES; in both forbidden lists.
     */
    private static IDMObjectClassConfiguration getAttestationEntryOCConfig() {
    	IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
    	ocConfig.setName(ATTESTATION_ENTRY);
    	ocConfig.setParent(TOP);

    	IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.ATTESTATION_ATTESTOR.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.COMMENT.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.STATUS.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);
    	
    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.TIME.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	return ocConfig;
    }

    /**
     * Child of Object absent from both forbidden lists, so extensions may add attributes and
     * subclasses; as a core class outside ALLOWS_MODIFYING_ATTRIBUTES, its listed flags stay
     * fixed.
     */
    private static IDMObjectClassConfiguration getComplianceViolationOCConfig() {
    	IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
    	ocConfig.setName("ComplianceViolation");
    	ocConfig.setParent(OBJECT);

    	IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.COMMENT.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.RULE_REF.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.REMEDIATOR_REF.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.EXPIRATION_DATE.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.REMEDIATION_DATE.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.VIOLATION_STATE.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.VIOLATION_COUNT.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.DESCRIPTION.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.USER_REF.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.RESOURCE_REF.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.TRACKINGID.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.USER_ENTITLEMENT_REF.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.SEVERITY.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.PRIORITY.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.AUDIT_POLICY_REF.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.EXTENDED_RESULTS.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	return ocConfig;
    }

    /**
     * One attribute of its own on top of Object's; in both forbidden lists.
     */
    private static IDMObjectClassConfiguration getObjectGroupOCConfig() {
    	IDMObjectClassConfiguration ocConfig = new IDMObjectClassConfiguration();
    	ocConfig.setName("ObjectGroup");
    	ocConfig.setParent(OBJECT);

    	IDMObjectClassAttributeConfiguration ocAttr = new IDMObjectClassAttributeConfiguration();
    	ocAttr.setName(Attribute.OBJECT_GROUP_PATH_NAME.getName());
    	ocConfig.addObjectClassAttributeConfiguration(ocAttr);

    	return ocConfig;
    }

    //----------------------------------------------------------------
    // Supporting methods
    //----------------------------------------------------------------

    private static void syslogWarning(String code, Message message) {
        // Looks up the logger for the object-class schema component on each call and logs at
        // warning level; every rejected or patched extension entry in this class is reported only
        // here, never by an exception.
        Syslog syslog = SyslogManager.getLogger(Component.OBJECT_CLASS_SCHEMA);
        syslog.warning(code, message);
    }
}
