package com.garrefen.msgcat;

/**
 * Keys of the message catalog.
 */
public interface Messages
{
    /**
     * Each value is the exact text of its constant's name, and that string is the key looked up in
     * the catalog. Renaming a constant while keeping its string leaves lookups unchanged. Changing
     * the string makes every lookup through the constant miss its existing catalog entry.
     */
    public static final String UI_ACCT_SRCH_RES_TITLE = "UI_ACCT_SRCH_RES_TITLE";
    /**
     * Every value in this interface is distinct, so each constant selects its own catalog entry.
     * If two constants were given the same string, they would silently share one message.
     */
    public static final String UI_ACCT_SRCH_RES_SUBTITLE = "UI_ACCT_SRCH_RES_SUBTITLE";
    /**
     * These fields are compile-time String constants, so the Java compiler copies their values
     * into each class that references them. After changing a value, every referencing class must
     * be recompiled, or it keeps looking up the old key.
     */
    public static final String UI_ACCT_SRCH_RES_COUNT = "UI_ACCT_SRCH_RES_COUNT";
    /**
     * This key is separate from UI_ACCT_SRCH_RES_MATCHES_TRUNCATED, so each needs its own catalog
     * entry. Editing the text of one does not change what the other displays.
     */
    public static final String UI_ACCT_SRCH_RES_TOO_MANY = "UI_ACCT_SRCH_RES_TOO_MANY";
    public static final String UI_ACCT_SRCH_RES_QUERY = "UI_ACCT_SRCH_RES_QUERY";
    public static final String UI_ACCT_SRCH_RES_MATCHES_FOUND = "UI_ACCT_SRCH_RES_MATCHES_FOUND";
    public static final String UI_ACCT_SRCH_RES_MATCHES_TRUNCATED = "UI_ACCT_SRCH_RES_MATCHES_TRUNCATED";
    public static final String UI_ACCT_SRCH_RES_NEW_SEARCH = "UI_ACCT_SRCH_RES_NEW_SEARCH";
    
    /**
     * Fields declared in an interface are implicitly public, static and final. Any class that
     * implements Messages can therefore use these names without qualification.
     */
    public static final String UI_NO_USER_SELECTIONS = "UI_NO_USER_SELECTIONS";
    
    public static final String UI_CREATEVIEW_NO_ID = "UI_CREATEVIEW_NO_ID";
    
    public static final String UI_MOVE_USERS_TITLE = "UI_MOVE_USERS_TITLE";
    public static final String UI_MOVE_USERS_SUBTITLE = "UI_MOVE_USERS_SUBTITLE";
    public static final String UI_MOVE_USERS_NO_SELECTIONS_SUBTITLE = "UI_MOVE_USERS_NO_SELECTIONS_SUBTITLE";
    
    public static final String UI_DEF_AUDIT_REPORT_TITLE = "UI_DEF_AUDIT_REPORT_TITLE";
    public static final String UI_INDV_AUDIT_REPORT_TITLE = "UI_INDV_AUDIT_REPORT_TITLE";
    
    public static final String UI_ATTR_ACCOUNT_EXISTS = "UI_ATTR_ACCOUNT_EXISTS";
    public static final String UI_ATTR_ACCOUNT_ID = "UI_ATTR_ACCOUNT_ID";
    /**
     * This key is distinct from UI_ATTR_ACCOUNT_ID on the line above, since only the underscore
     * differs. Replacing one with the other changes which catalog entry is used.
     */
    public static final String UI_ATTR_ACCOUNTID = "UI_ATTR_ACCOUNTID";
    public static final String UI_ATTR_ACCTATTRCHANGES = "UI_ATTR_ACCTATTRCHANGES";
    public static final String UI_ATTR_ACTIVITY = "UI_ATTR_ACTIVITY";
    public static final String UI_ATTR_ADMIN = "UI_ATTR_ADMIN";
    public static final String UI_ATTR_ADMIN_GROUPS_RULE = "UI_ATTR_ADMIN_GROUPS_RULE";
    public static final String UI_ATTR_ADMIN_GROUPS_OBJECT_RULE = "UI_ATTR_ADMIN_GROUPS_OBJECT_RULE";
    public static final String UI_ATTR_ADMIN_ROLE = "UI_ATTR_ADMIN_ROLE";
    public static final String UI_ATTR_ALL = "UI_ATTR_ALL";
    public static final String UI_ATTR_ANY = "UI_ATTR_ANY";
    public static final String UI_ATTR_ANSWERS = "UI_ATTR_ANSWERS";
    public static final String UI_ATTR_APPLICATIONS = "UI_ATTR_APPLICATIONS";
    public static final String UI_ATTR_ASSIGNERS = "UI_ATTR_ASSIGNERS";
    public static final String UI_ATTR_AUDIT_POLICY_ID = "UI_ATTR_AUDIT_POLICY_ID";
    public static final String UI_ATTR_AUDIT_POLICIES = "UI_ATTR_AUDIT_POLICIES";
    public static final String UI_ATTR_AUTH_TYPE = "UI_ATTR_AUTH_TYPE";
    public static final String UI_ATTR_CAP = "UI_ATTR_CAP";
    /**
     * This key is a separate entry from UI_ATTR_CAP. The same holds for UI_ATTR_RES_LC and
     * UI_ATTR_RES, so changing the base entry's text leaves the suffixed one as it was.
     */
    public static final String UI_ATTR_CAP_LC = "UI_ATTR_CAP_LC";
    public static final String UI_ATTR_CLASS = "UI_ATTR_CLASS";
    public static final String UI_ATTR_COMPLETE = "UI_ATTR_COMPLETE";
    /**
     * UI_ATTR_AUTO_COMPLETED and UI_ATTR_COMPLETE are independent keys, so each must be present in
     * the catalog.
     */
    public static final String UI_ATTR_AUTO_COMPLETED = "UI_ATTR_AUTO_COMPLETED";
    public static final String UI_ATTR_CONFIG_TYPE = "UI_ATTR_CONFIG_TYPE";
    public static final String UI_ATTR_EXCLUDE_ALL_CONTROLLED_CHILD_ORGANIZATIONS = "UI_ATTR_EXCLUDE_ALL_CONTROLLED_CHILD_ORGANIZATIONS";
    public static final String UI_ATTR_EXTENSION_CLASS = "UI_ATTR_EXTENSION_CLASS";
    public static final String UI_ATTR_CONTROLLED_OBJECT_GROUPS_RULE = "UI_ATTR_CONTROLLED_OBJECT_GROUPS_RULE";
    public static final String UI_ATTR_CORRELATION_KEY = "UI_ATTR_CORRELATION_KEY";
    public static final String UI_ATTR_COUNTER = "UI_ATTR_COUNTER";
    public static final String UI_ATTR_XML_SIZE = "UI_ATTR_XML_SIZE";
    public static final String UI_ATTR_CREATOR = "UI_ATTR_CREATOR";
    public static final String UI_ATTR_CREATE_DATE = "UI_ATTR_CREATE_DATE";
    public static final String UI_ATTR_DATE = "UI_ATTR_DATE";
    public static final String UI_ATTR_DEF_DISPLAY_NAME = "UI_ATTR_DEF_DISPLAY_NAME";
    public static final String UI_ATTR_DEF_ID = "UI_ATTR_DEF_ID";
    public static final String UI_ATTR_DEF_NAME = "UI_ATTR_DEF_NAME";
    public static final String UI_ATTR_DEFERRED_TASK_DATE = "UI_ATTR_DEFERRED_TASK_DATE";
    public static final String UI_ATTR_DELEGATE_APPROVALS_TO = "UI_ATTR_DELEGATE_APPROVALS_TO";
    public static final String UI_ATTR_DELEGATE_APPROVERS_END_DATE = "UI_ATTR_DELEGATE_APPROVERS_END_DATE";
    public static final String UI_ATTR_DELEGATE_APPROVERS_RULE = "UI_ATTR_DELEGATE_APPROVERS_RULE";
    public static final String UI_ATTR_DELEGATE_APPROVERS_SELECTED = "UI_ATTR_DELEGATE_APPROVERS_SELECTED";
    public static final String UI_ATTR_DELEGATE_APPROVERS_START_DATE = "UI_ATTR_DELEGATE_APPROVERS_START_DATE";
    public static final String UI_ATTR_DELEGATE_WORKITEM_TYPE = "UI_ATTR_DELEGATE_WORKITEM_TYPE";
    public static final String UI_ATTR_DELEGATE_WORKITEM_TYPE_OBJECTS = "UI_ATTR_DELEGATE_WORKITEM_TYPE_OBJECTS";
    public static final String UI_ATTR_DELEGATE_WORKITEMS_TO_TYPE = "UI_ATTR_DELEGATE_WORKITEMS_TO_TYPE";
    public static final String UI_ATTR_DELEGATE_WORKITEMS_TO_USERS = "UI_ATTR_DELEGATE_WORKITEMS_TO_USERS";
    public static final String UI_ATTR_DELEGATE_WORKITEMS_TO_RULE = "UI_ATTR_DELEGATE_WORKITEMS_TO_RULE";
    public static final String UI_ATTR_DELEGATE_WORKITEMS_START_DATE = "UI_ATTR_DELEGATE_WORKITEMS_START_DATE";
    public static final String UI_ATTR_DELEGATE_WORKITEMS_END_DATE = "UI_ATTR_DELEGATE_WORKITEMS_END_DATE";
    public static final String UI_ATTR_DELEGATOR = "UI_ATTR_DELEGATOR";
    public static final String UI_ATTR_DELEGATORS = "UI_ATTR_DELEGATORS";
    public static final String UI_ATTR_DESCRIPTION = "UI_ATTR_DESCRIPTION";
    public static final String UI_ATTR_DIRTY = "UI_ATTR_DIRTY";
    public static final String UI_ATTR_DIS = "UI_ATTR_DIS";
    public static final String UI_ATTR_DISABLED = "UI_ATTR_DISABLED";
    public static final String UI_ATTR_DISCOVERED_SITUATION = "UI_ATTR_DISCOVERED_SITUATION";
    public static final String UI_ATTR_DISPLAY_NAME = "UI_ATTR_DISPLAY_NAME";
    public static final String UI_ATTR_DAEMON = "UI_ATTR_DAEMON";
    public static final String UI_ATTR_EMAIL = "UI_ATTR_EMAIL";
    /**
     * This key is a separate catalog entry from UI_ATTR_EMAIL. Both must exist for lookups of
     * either constant to succeed.
     */
    public static final String UI_ATTR_EMAIL_SHORT = "UI_ATTR_EMAIL_SHORT";
    public static final String UI_ATTR_EVENT_TYPE = "UI_ATTR_EVENT_TYPE";
    public static final String UI_ATTR_EXCLUSIONS = "UI_ATTR_EXCLUSIONS";
    public static final String UI_ATTR_EXTENDED_STATUS = "UI_ATTR_EXTENDED_STATUS";
    public static final String UI_ATTR_MANAGER = "UI_ATTR_MANAGER";
    /**
     * UI_ATTR_MISSING_MANAGER is its own key, apart from UI_ATTR_MANAGER, so each resolves to its
     * own catalog entry.
     */
    public static final String UI_ATTR_MISSING_MANAGER = "UI_ATTR_MISSING_MANAGER";
    public static final String UI_ATTR_IMMEDIATE = "UI_ATTR_IMMEDIATE";
    public static final String UI_ATTR_FAILED_QUESTION_LOGIN_ATTEMPTS = "UI_ATTR_FAILED_QUESTION_LOGIN_ATTEMPTS";
    /**
     * The "since last good login" variants are separate keys from the plain failed-attempt keys.
     * Each of the four failed-login constants needs its own catalog entry.
     */
    public static final String UI_ATTR_FAILED_QUESTION_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN = "UI_ATTR_FAILED_QUESTION_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN";
    public static final String UI_ATTR_FAILED_PASSWORD_LOGIN_ATTEMPTS = "UI_ATTR_FAILED_PASSWORD_LOGIN_ATTEMPTS";
    public static final String UI_ATTR_FAILED_PASSWORD_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN = "UI_ATTR_FAILED_PASSWORD_LOGIN_ATTEMPTS_SINCE_LAST_GOOD_LOGIN";
    public static final String UI_ATTR_FIRSTNAME = "UI_ATTR_FIRSTNAME";
    public static final String UI_ATTR_FORWARD_ADMIN = "UI_ATTR_FORWARD_ADMIN";
    public static final String UI_ATTR_FULLNAME = "UI_ATTR_FULLNAME";
    public static final String UI_ATTR_HAS_CAPABILITIES = "UI_ATTR_HAS_CAPABILITIES";
    public static final String UI_ATTR_HAS_ERROR = "UI_ATTR_HAS_ERROR";
    public static final String UI_ATTR_HAS_EXTENDED_RESULT = "UI_ATTR_HAS_EXTENDED_RESULT";
    public static final String UI_ATTR_HIDDEN = "UI_ATTR_HIDDEN";
    public static final String UI_ATTR_HOSTNAME = "UI_ATTR_HOSTNAME";
    public static final String UI_ATTR_ID = "UI_ATTR_ID";
    public static final String UI_ATTR_ITEM_TYPE = "UI_ATTR_ITEM_TYPE";
    public static final String UI_ATTR_JUNCTION = "UI_ATTR_JUNCTION";
    public static final String UI_ATTR_LAST_AUDITOR_SCAN = "UI_ATTR_LAST_AUDITOR_SCAN";
    public static final String UI_ATTR_LAST_COMPLIANCE_REVIEW = "UI_ATTR_LAST_COMPLIANCE_REVIEW";
    public static final String UI_ATTR_LAST_MOD = "UI_ATTR_LAST_MOD";
    public static final String UI_ATTR_REPO_MOD = "UI_ATTR_REPO_MOD";
    /**
     * UI_ATTR_LAST_MOD, UI_ATTR_LAST_MOD_DATE, UI_ATTR_LAST_MOD_TIME and
     * UI_ATTR_LAST_MODIFIED_DATE are four distinct keys. Substituting one for another changes
     * which message is displayed.
     */
    public static final String UI_ATTR_LAST_MOD_DATE = "UI_ATTR_LAST_MOD_DATE";
    public static final String UI_ATTR_LAST_MOD_TIME = "UI_ATTR_LAST_MOD_TIME";
    public static final String UI_ATTR_LASTNAME = "UI_ATTR_LASTNAME";
    public static final String UI_ATTR_LAST_MODIFIED_DATE = "UI_ATTR_LAST_MODIFIED_DATE";
    public static final String UI_ATTR_LAST_MODIFIER = "UI_ATTR_LAST_MODIFIER";
    public static final String UI_ATTR_LAST_PASSWORD_UPDATE = "UI_ATTR_LAST_PASSWORD_UPDATE";
    public static final String UI_ATTR_LDAP_UID = "UI_ATTR_LDAP_UID";
    public static final String UI_ATTR_LDAP_UID_ATTRIBUTES = "UI_ATTR_LDAP_UID_ATTRIBUTES";
    /**
     * UI_ATTR_LHDIS is a separate key from UI_ATTR_DIS. Likewise UI_ATTR_LHLOCKED is separate from
     * UI_ATTR_LOCKED, and UI_ATTR_LOCK is a third key on its own.
     */
    public static final String UI_ATTR_LHDIS = "UI_ATTR_LHDIS";
    public static final String UI_ATTR_LOCK = "UI_ATTR_LOCK";
    public static final String UI_ATTR_LOCKED = "UI_ATTR_LOCKED";
    public static final String UI_ATTR_LHLOCKED  = "UI_ATTR_LHLOCKED";
    public static final String UI_ATTR_LOGIN_INTERFACE = "UI_ATTR_LOGIN_INTERFACE";
    public static final String UI_ATTR_MEMBEROBJECTGROUPS = "UI_ATTR_MEMBEROBJECTGROUPS";
    public static final String UI_ATTR_MIN_QUESTION_UNANSWERED = "UI_ATTR_MIN_QUESTION_UNANSWERED";
    public static final String UI_ATTR_MSSQL_PASSWORD = "UI_ATTR_MSSQL_PASSWORD";
    public static final String UI_ATTR_MSSQL_USER = "UI_ATTR_MSSQL_USER";
    public static final String UI_ATTR_MYSQL_PASSWORD = "UI_ATTR_MYSQL_PASSWORD";
    public static final String UI_ATTR_MYSQL_USER = "UI_ATTR_MYSQL_USER";
    public static final String UI_ATTR_NAME = "UI_ATTR_NAME";
    public static final String UI_ATTR_NATIVE_GUID = "UI_ATTR_NATIVE_GUID";
    public static final String UI_ATTR_NT_DOMAIN = "UI_ATTR_NT_DOMAIN";
    public static final String UI_ATTR_NT_PASSWORD = "UI_ATTR_NT_PASSWORD";
    public static final String UI_ATTR_NT_USER = "UI_ATTR_NT_USER";
    public static final String UI_ATTR_NW4_CONTEXT = "UI_ATTR_NW4_CONTEXT";
    public static final String UI_ATTR_NW4_PASSWORD = "UI_ATTR_NW4_PASSWORD";
    public static final String UI_ATTR_NW4_USER = "UI_ATTR_NW4_USER";
    public static final String UI_ATTR_OBJECT_TYPE = "UI_ATTR_OBJECT_TYPE";
    public static final String UI_ATTR_ORGANIZATION = "UI_ATTR_ORGANIZATION";
    public static final String UI_ATTR_ORGANIZATION_APPROVERS = "UI_ATTR_ORGANIZATION_APPROVERS";
    public static final String UI_ATTR_OR_PASSWORD = "UI_ATTR_OR_PASSWORD";
    public static final String UI_ATTR_OR_USER = "UI_ATTR_OR_USER";
    public static final String UI_ATTR_OWNER = "UI_ATTR_OWNER";
    public static final String UI_ATTR_PAGE_NUMBER = "UI_ATTR_PAGE_NUMBER";
    public static final String UI_ATTR_PASSWORD = "UI_ATTR_PASSWORD";
    public static final String UI_ATTR_PASSWORDEXPIRY = "UI_ATTR_PASSWORDEXPIRY";
    public static final String UI_ATTR_PERMANENT = "UI_ATTR_PERMANENT"; 
    public static final String UI_ATTR_POLICIES = "UI_ATTR_POLICIES";
    public static final String UI_ATTR_PROCESS = "UI_ATTR_PROCESS";
    public static final String UI_ATTR_PROCESSED = "UI_ATTR_PROCESSED";
    public static final String UI_ATTR_PROGRESS = "UI_ATTR_PROGRESS";
    public static final String UI_ATTR_PROTECTED = "UI_ATTR_PROTECTED";
    public static final String UI_ATTR_PROTECTED_FROM_DELETE = "UI_ATTR_PROTECTED_FROM_DELETE";    
    public static final String UI_ATTR_PROV = "UI_ATTR_PROV";
    /**
     * UI_ATTR_QUESTION_LOCKED is separate from UI_ATTR_LOCKED and UI_ATTR_LHLOCKED, so each needs
     * its own catalog entry.
     */
    public static final String UI_ATTR_QUESTION_LOCKED  = "UI_ATTR_QUESTION_LOCKED";
    public static final String UI_ATTR_RANDOM = "UI_ATTR_RANDOM";
    public static final String UI_ATTR_REMEDIATOR_ID = "UI_ATTR_REMEDIATOR_ID";
    public static final String UI_ATTR_REMEDIATORS = "UI_ATTR_REMEDIATORS";
    public static final String UI_ATTR_REQUEST = "UI_ATTR_REQUEST";
    public static final String UI_ATTR_REQUEST_STATE = "UI_ATTR_REQUEST_STATE";
    public static final String UI_ATTR_REQUESTER = "UI_ATTR_REQUESTER";
    public static final String UI_ATTR_ROUND_ROBIN = "UI_ATTR_ROUND_ROBIN";
    public static final String UI_ATTR_CONTROLLED_ORGS = "UI_ATTR_CONTROLLED_ORGS";
    public static final String UI_ATTR_JUNCTION_ORG = "UI_ATTR_JUNCTION_ORG";
    public static final String UI_ATTR_USER_MEMBERS_RULE = "UI_ATTR_USER_MEMBERS_RULE";
    public static final String UI_ATTR_RES = "UI_ATTR_RES";
    public static final String UI_ATTR_RES_LC = "UI_ATTR_RES_LC";
    public static final String UI_ATTR_RES_FOLDER_LC = "UI_ATTR_RES_FOLDER_LC";
    public static final String UI_ATTR_RES_OBJECT_LC = "UI_ATTR_RES_OBJECT_LC";
    public static final String UI_ATTR_RESOURCE = "UI_ATTR_RESOURCE";
    public static final String UI_ATTR_RESOURCE_ID_LIST = "UI_ATTR_RESOURCE_ID_LIST";
    /**
     * The GUIDS and IDS account keys are distinct, as are UI_ATTR_RESOURCE_ID and
     * UI_ATTR_RESOURCE_ID_LIST. Each must be present in the catalog on its own.
     */
    public static final String UI_ATTR_RESOURCE_ACCOUNT_GUIDS = "UI_ATTR_RESOURCE_ACCOUNT_GUIDS";
    public static final String UI_ATTR_RESOURCE_ACCOUNT_IDS = "UI_ATTR_RESOURCE_ACCOUNT_IDS";
    public static final String UI_ATTR_ACCOUNT_TYPE_ASSIGNMENTS = "UI_ATTR_ACCOUNT_TYPE_ASSIGNMENTS";
    public static final String UI_ATTR_RESOURCE_ID = "UI_ATTR_RESOURCE_ID";
    public static final String UI_ATTR_RESOURCE_REF = "UI_ATTR_RESOURCE_REF";
    public static final String UI_ATTR_RESOURCE_APPROVERS = "UI_ATTR_RESOURCE_APPROVERS";
    public static final String UI_ATTR_RESOURCES = "UI_ATTR_RESOURCES";
    /**
     * The five pending-manual keys differ only in their final word, and each needs its own catalog
     * entry.
     */
    public static final String UI_ATTR_RESOURCES_PENDING_MANUAL_CREATE = "UI_ATTR_RESOURCES_PENDING_MANUAL_CREATE";
    public static final String UI_ATTR_RESOURCES_PENDING_MANUAL_UPDATE = "UI_ATTR_RESOURCES_PENDING_MANUAL_UPDATE";
    public static final String UI_ATTR_RESOURCES_PENDING_MANUAL_DELETE = "UI_ATTR_RESOURCES_PENDING_MANUAL_DELETE";
    public static final String UI_ATTR_RESOURCES_PENDING_MANUAL_DISABLE = "UI_ATTR_RESOURCES_PENDING_MANUAL_DISABLE";
    public static final String UI_ATTR_RESOURCES_PENDING_MANUAL_ENABLE = "UI_ATTR_RESOURCES_PENDING_MANUAL_ENABLE";
    /**
     * UI_ATTR_ROLE, UI_ATTR_ROLES and UI_ATTR_ASSIGNED_ROLES are three separate keys.
     */
    public static final String UI_ATTR_ROLE = "UI_ATTR_ROLE";
    public static final String UI_ATTR_ROLES = "UI_ATTR_ROLES";
    public static final String UI_ATTR_ASSIGNED_ROLES = "UI_ATTR_ASSIGNED_ROLES";
    public static final String UI_ATTR_ROLE_APPROVAL_REQUIRED = "UI_ATTR_ROLE_APPROVAL_REQUIRED";
    public static final String UI_ATTR_ROLE_ASSOCIATION_TYPE = "UI_ATTR_ROLE_ASSOCIATION_TYPE";
    public static final String UI_ATTR_ROLE_APPROVERS = "UI_ATTR_ROLE_APPROVERS";
    public static final String UI_ATTR_ROLE_APPROVERS_RULE = "UI_ATTR_ROLE_APPROVERS_RULE";
    public static final String UI_ATTR_CONTAINED_ROLES = "UI_ATTR_CONTAINED_ROLES";
    public static final String UI_ATTR_NOTIFYEES = "UI_ATTR_NOTIFYEES";
    public static final String UI_ATTR_NOTIFYEES_RULE = "UI_ATTR_NOTIFYEES_RULE";
    public static final String UI_ATTR_OWNERS_RULE = "UI_ATTR_OWNERS_RULE";
    public static final String UI_ATTR_ROLE_ATTRIBUTE_VALUE_ASSIGNMENTS = "UI_ATTR_ROLE_ATTRIBUTE_VALUE_ASSIGNMENTS";
    public static final String UI_ATTR_ROLE_EXCLUSIONS = "UI_ATTR_ROLE_EXCLUSIONS";
    public static final String UI_ATTR_SUPER_ROLES = "UI_ATTR_SUPER_ROLES";
    public static final String UI_ATTR_SUB_ROLES = "UI_ATTR_SUB_ROLES";
    public static final String UI_ATTR_ROLE_OWNERS = "UI_ATTR_ROLE_OWNERS";
    public static final String UI_ATTR_RULE_ID = "UI_ATTR_RULE_ID";
    public static final String UI_ATTR_RULES = "UI_ATTR_RULES";
    public static final String UI_ATTR_RESOURCE_ATTRIBUTE_NAME = "UI_ATTR_RESOURCE_ATTRIBUTE_NAME";
    public static final String UI_ATTR_REQUIREMENT = "UI_ATTR_REQUIREMENT";
    public static final String UI_ATTR_RULE_REF = "UI_ATTR_RULE_REF";
    public static final String UI_ATTR_SCHEDID = "UI_ATTR_SCHEDID";
    public static final String UI_ATTR_SEARCH_CONTEXT = "UI_ATTR_SEARCH_CONTEXT";
    public static final String UI_ATTR_SEARCH_FILTER = "UI_ATTR_SEARCH_FILTER";
    public static final String UI_ATTR_SEQUENCE = "UI_ATTR_SEQUENCE";
    public static final String UI_ATTR_SITUATION = "UI_ATTR_SITUATION";
    public static final String UI_ATTR_SITUATION_CHANGED = "UI_ATTR_SITUATION_CHANGED";
    public static final String UI_ATTR_SNAP_SHOT_TYPE = "UI_ATTR_SNAP_SHOT_TYPE";
    public static final String UI_ATTR_SPEUSER_ASSIGNED_RULE = "UI_ATTR_SPEUSER_ASSIGNED_RULE";
    public static final String UI_ATTR_START_DATE = "UI_ATTR_START_DATE";
    public static final String UI_ATTR_STARTUPTYPE = "UI_ATTR_STARTUPTYPE";
    /**
     * The startup-type keys form a group sharing the UI_ATTR_STARTUPTYPE prefix. Adding a value to
     * the group means adding both a constant here and a matching entry in every catalog.
     */
    public static final String UI_ATTR_STARTUPTYPE_AUTO = "UI_ATTR_STARTUPTYPE_AUTO";
    public static final String UI_ATTR_STARTUPTYPE_AUTO_FAILOVER = "UI_ATTR_STARTUPTYPE_AUTO_FAILOVER";
    public static final String UI_ATTR_STARTUPTYPE_MANUAL = "UI_ATTR_STARTUPTYPE_MANUAL";
    public static final String UI_ATTR_STARTUPTYPE_DISABLED = "UI_ATTR_STARTUPTYPE_DISABLED";
    /**
     * This key is distinct from UI_ATTR_STARTUPTYPE_DISABLED on the line above, so both entries
     * must be present.
     */
    public static final String UI_ATTR_STARTUPTYPE_DISABLED_MSG = "UI_ATTR_STARTUPTYPE_DISABLED_MSG";
    
}
