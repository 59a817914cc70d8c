package com.garrefen.msgcat;

/**
 * Holds only message keys, and each value is exactly its field's name, so a key reads the same in
 * code and in the catalog. Interface fields are public static final even without those words.
 * These are compile-time constants, so Java copies each value into every class that uses it.
 * Changing a value therefore needs those classes recompiled, or they keep the old string.
 */
public interface Messages {

    /**
     * Where a key ends in _HELP, it sits next to the key with the same stem. Add or remove the two
     * together so every label keeps its help entry.
     */
    public static final String IDMX_SEARCH_BASIC_HELP = "IDMX_SEARCH_BASIC_HELP";
    public static final String IDMX_SEARCH_BUTTON = "IDMX_SEARCH_BUTTON";
    public static final String IDMX_SEARCH_ADVANCED = "IDMX_SEARCH_ADVANCED";
    public static final String IDMX_SEARCH_ADVANCED_HELP = "IDMX_SEARCH_ADVANCED_HELP";
    public static final String IDMX_SEARCH_ATTR_CONDITIONS = "IDMX_SEARCH_ATTR_CONDITIONS";
    public static final String IDMX_SEARCH_ADVANCED_INSTRUCTIONS = "IDMX_SEARCH_ADVANCED_INSTRUCTIONS";
    public static final String IDMX_SEARCH_ATTR_COND_ATTR = "IDMX_SEARCH_ATTR_COND_ATTR";
    public static final String IDMX_SEARCH_ATTR_COND_OP = "IDMX_SEARCH_ATTR_COND_OP";
    public static final String IDMX_SEARCH_ATTR_COND_VALUE = "IDMX_SEARCH_ATTR_COND_VALUE";
    public static final String IDMX_SEARCH_ATTR_COND_ADD = "IDMX_SEARCH_ATTR_COND_ADD";
    public static final String IDMX_SEARCH_ATTR_COND_REMOVE = "IDMX_SEARCH_ATTR_COND_REMOVE";
    public static final String IDMX_SEARCH_OPTIONS = "IDMX_SEARCH_OPTIONS";
    public static final String IDMX_SEARCH_OPTIONS_HELP = "IDMX_SEARCH_OPTIONS_HELP";
    public static final String IDMX_SEARCH_OPTIONS_INSTRUCTIONS = "IDMX_SEARCH_OPTIONS_INSTRUCTIONS";
    public static final String IDMX_SEARCH_MAX_RESULTS = "IDMX_SEARCH_MAX_RESULTS";
    public static final String IDMX_SEARCH_PER_PAGE = "IDMX_SEARCH_PER_PAGE";
    /**
     * The value repeats the field name letter for letter, including DISPAY. If either is ever
     * edited, keep the two identical so the name still equals the value.
     */
    public static final String IDMX_SEARCH_DISPAY_ATTRS_TITLE = "IDMX_SEARCH_DISPAY_ATTRS_TITLE";
    public static final String IDMX_SEARCH_DISPAY_ATTRS_AVAIL = "IDMX_SEARCH_DISPAY_ATTRS_AVAIL";
    public static final String IDMX_SEARCH_DISPAY_ATTRS_SELECTED = "IDMX_SEARCH_DISPAY_ATTRS_SELECTED";
    public static final String IDMX_SEARCH_RESULTS = "IDMX_SEARCH_RESULTS";
    public static final String IDMX_SEARCH_DELETE_BUTTON = "IDMX_SEARCH_DELETE_BUTTON";
    public static final String IDMX_SEARCH_CFG_TITLE = "IDMX_SEARCH_CFG_TITLE";
    public static final String IDMX_SEARCH_CFG_INSTRUCTIONS = "IDMX_SEARCH_CFG_INSTRUCTIONS";
    public static final String IDMX_SEARCH_CFG_ERR_NO_DIR = "IDMX_SEARCH_CFG_ERR_NO_DIR";
    public static final String IDMX_SEARCH_CFG_DEFAULT_HEAD = "IDMX_SEARCH_CFG_DEFAULT_HEAD";
    public static final String IDMX_SEARCH_CFG_MAX_RESULTS = "IDMX_SEARCH_CFG_MAX_RESULTS";
    public static final String IDMX_SEARCH_CFG_PER_PAGE = "IDMX_SEARCH_CFG_PER_PAGE";
    /**
     * These three mirror the search page's display-attribute keys, with a CFG_ infix. They are
     * separate keys, so an entry for one set does not cover the other.
     */
    public static final String IDMX_SEARCH_CFG_DISPAY_ATTRS_TITLE = "IDMX_SEARCH_CFG_DISPAY_ATTRS_TITLE";
    public static final String IDMX_SEARCH_CFG_DISPAY_ATTRS_AVAIL = "IDMX_SEARCH_CFG_DISPAY_ATTRS_AVAIL";
    public static final String IDMX_SEARCH_CFG_DISPAY_ATTRS_SELECTED = "IDMX_SEARCH_CFG_DISPAY_ATTRS_SELECTED";
    public static final String IDMX_SEARCH_CFG_BASIC = "IDMX_SEARCH_CFG_BASIC";
    public static final String IDMX_SEARCH_CFG_BASIC_ATTR = "IDMX_SEARCH_CFG_BASIC_ATTR";
    public static final String IDMX_SEARCH_CFG_BASIC_OP = "IDMX_SEARCH_CFG_BASIC_OP";
    public static final String IDMX_SEARCH_CFG_NOTE = "IDMX_SEARCH_CFG_NOTE";

    // User View messages
    public static final String IDMX_USERVIEW_FETCH_ERROR = "IDMX_USERVIEW_FETCH_ERROR";
    /**
     * This is a separate key from the fetch error just above, not a variant of it. Each needs its
     * own catalog entry.
     */
    public static final String IDMX_USERVIEW_UNKNOWN_FETCH_ERROR = "IDMX_USERVIEW_UNKNOWN_FETCH_ERROR";
    public static final String IDMX_USERVIEW_BACKGROUND_SAVE = "IDMX_USERVIEW_BACKGROUND_SAVE";

    public static final String IDMX_USER_DELETE_TITLE = "IDMX_USER_DELETE_TITLE";
    public static final String IDMX_USER_DELETE_SUBTITLE = "IDMX_USER_DELETE_SUBTITLE";

    // Configuration messages

    // Page titles and headings
    public static final String IDMX_CFG_INDEX_TITLE = "IDMX_CFG_INDEX_TITLE";
    public static final String IDMX_CFG_INDEX_SUBTITLE = "IDMX_CFG_INDEX_SUBTITLE";

    public static final String IDMX_CFG_TITLE = "IDMX_CFG_TITLE";

    // General descriptors and warnings
    public static final String IDMX_CFG_DIRECTORY_HEADER = "IDMX_CFG_DIRECTORY_HEADER";
    /**
     * The warning and its _HELP partner are two keys. Renaming one does not carry over to the
     * other.
     */
    public static final String IDMX_CFG_RESTART_REQUIRED_WARNING = "IDMX_CFG_RESTART_REQUIRED_WARNING";
    public static final String IDMX_CFG_RESTART_REQUIRED_WARNING_HELP = "IDMX_CFG_RESTART_REQUIRED_WARNING_HELP";

    // General Configuration messages
    public static final String IDMX_CFG_DIRECTORY = "IDMX_CFG_DIRECTORY";
    public static final String IDMX_CFG_DIRECTORY_HELP = "IDMX_CFG_DIRECTORY_HELP";

    public static final String IDMX_CFG_USER_DIRECTORY = "IDMX_CFG_USER_DIRECTORY";
    public static final String IDMX_CFG_USER_DIRECTORY_HELP = "IDMX_CFG_USER_DIRECTORY_HELP";
    public static final String IDMX_CFG_DIRECTORY_XML_WARNING = "IDMX_CFG_DIRECTORY_XML_WARNING";
    /**
     * This key is separate from the user directory label and help keys just above. It needs its
     * own catalog entry.
     */
    public static final String IDMX_CFG_USER_DIRECTORY_NULL_VALUE = "IDMX_CFG_USER_DIRECTORY_NULL_VALUE";

    public static final String IDMX_CFG_CONFIG_DIRECTORY = "IDMX_CFG_CONFIG_DIRECTORY";
    public static final String IDMX_CFG_CONFIG_DIRECTORY_HELP = "IDMX_CFG_CONFIG_DIRECTORY_HELP";

    public static final String IDMX_CFG_OBJECT_CONTEXT = "IDMX_CFG_OBJECT_CONTEXT";
    public static final String IDMX_CFG_OBJECT_CONTEXT_HELP = "IDMX_CFG_OBJECT_CONTEXT_HELP";

    public static final String IDMX_CFG_ACCOUNT_ATTR_NAME = "IDMX_CFG_ACCOUNT_ATTR_NAME";
    public static final String IDMX_CFG_ACCOUNT_ATTR_NAME_HELP = "IDMX_CFG_ACCOUNT_ATTR_NAME_HELP";

    public static final String IDMX_CFG_ORG_ATTR_NAME = "IDMX_CFG_ORG_ATTR_NAME";
    public static final String IDMX_CFG_ORG_ATTR_NAME_HELP = "IDMX_CFG_ORG_ATTR_NAME_HELP";

    public static final String IDMX_CFG_ORG_ATTR_HAS_ID = "IDMX_CFG_ORG_ATTR_HAS_ID";
    public static final String IDMX_CFG_ORG_ATTR_HAS_ID_HELP = "IDMX_CFG_ORG_ATTR_HAS_ID_HELP";

    public static final String IDMX_CFG_LINK_RULES_TITLE = "IDMX_CFG_LINK_RULES_TITLE";
    public static final String IDMX_CFG_LINK_RULES_TITLE_HELP = "IDMX_CFG_LINK_RULES_TITLE_HELP";

    public static final String IDMX_CFG_LINK_RULES_AVAIL = "IDMX_CFG_LINK_RULES_AVAIL";
    public static final String IDMX_CFG_LINK_RULES_ACTIVE = "IDMX_CFG_LINK_RULES_ACTIVE";

    // User Form and Policy messages
    public static final String IDMX_CFG_USER_FORMS_AND_POLICY = "IDMX_CFG_USER_FORMS_AND_POLICY";

    public static final String IDMX_CFG_END_USER_FORM = "IDMX_CFG_END_USER_FORM";
    public static final String IDMX_CFG_END_USER_FORM_HELP = "IDMX_CFG_END_USER_FORM_HELP";

    public static final String IDMX_CFG_ADMIN_FORM = "IDMX_CFG_ADMIN_FORM";
    public static final String IDMX_CFG_ADMIN_FORM_HELP = "IDMX_CFG_ADMIN_FORM_HELP";

    public static final String IDMX_CFG_SYNC_FORM = "IDMX_CFG_SYNC_FORM";
    public static final String IDMX_CFG_SYNC_FORM_HELP = "IDMX_CFG_SYNC_FORM_HELP";

    public static final String IDMX_CFG_ACCOUNT_POLICY = "IDMX_CFG_ACCOUNT_POLICY";
    public static final String IDMX_CFG_ACCOUNT_POLICY_HELP = "IDMX_CFG_ACCOUNT_POLICY_HELP";

    public static final String IDMX_CFG_IS_ACCOUNT_LOCKED_RULE_TITLE = "IDMX_CFG_IS_ACCOUNT_LOCKED_RULE_TITLE";
    public static final String IDMX_CFG_IS_ACCOUNT_LOCKED_RULE_TITLE_HELP = "IDMX_CFG_IS_ACCOUNT_LOCKED_RULE_TITLE_HELP";
    public static final String IDMX_CFG_LOCK_ACCOUNT_RULE_TITLE = "IDMX_CFG_LOCK_ACCOUNT_RULE_TITLE";
    public static final String IDMX_CFG_LOCK_ACCOUNT_RULE_TITLE_HELP = "IDMX_CFG_LOCK_ACCOUNT_RULE_TITLE_HELP";
    public static final String IDMX_CFG_UNLOCK_ACCOUNT_RULE_TITLE = "IDMX_CFG_UNLOCK_ACCOUNT_RULE_TITLE";
    public static final String IDMX_CFG_UNLOCK_ACCOUNT_RULE_TITLE_HELP = "IDMX_CFG_UNLOCK_ACCOUNT_RULE_TITLE_HELP";

    // Test Data source connection messages
    public static final String IDMX_CFG_TEST_TXN_DATABASE_CFG = "IDMX_CFG_TEST_TXN_DATABASE_CFG";
    public static final String IDMX_CFG_TEST_AUDIT_DATABASE_CFG = "IDMX_CFG_TEST_AUDIT_DATABASE_CFG";
    public static final String IDMX_CFG_TEST_DIRECTORY_CFG = "IDMX_CFG_TEST_DIRECTORY_CFG";

    /**
     * The name doubles CFG and TEST as it stands. The value repeats that exactly, like every other
     * key here.
     */
    public static final String IDMX_CFG_TEST_CFG_TEST_SUCCEEDED = "IDMX_CFG_TEST_CFG_TEST_SUCCEEDED";
    public static final String IDMX_CFG_TEST_CFG_TEST_FAILED = "IDMX_CFG_TEST_CFG_TEST_FAILED";

    /**
     * Two separate keys, one naming a directory configuration and one a database configuration.
     * Each needs its own catalog entry.
     */
    public static final String IDMX_CFG_DIRECTORY_CFG_VALID = "IDMX_CFG_DIRECTORY_CFG_VALID";
    public static final String IDMX_CFG_DATABASE_CFG_VALID = "IDMX_CFG_DATABASE_CFG_VALID";

    // Transaction and audit database messages
    public static final String IDMX_CFG_TRANS_AUDIT_HEADER = "IDMX_CFG_TRANS_AUDIT_HEADER";
    public static final String IDMX_CFG_TRANS_AUDIT_HEADER_HELP = "IDMX_CFG_TRANS_AUDIT_HEADER_HELP";

    public static final String IDMX_CFG_DB_DRIVER_CLASS = "IDMX_CFG_DB_DRIVER_CLASS";
    public static final String IDMX_CFG_DB_DRIVER_CLASS_HELP = "IDMX_CFG_DB_DRIVER_CLASS_HELP";
    /**
     * The driver, URL, host, port, database, user, password and table keys all come as label and
     * _HELP pairs. The tracked-event keys follow the same pairing, except the default time zone
     * key, which has no _HELP partner.
     */
    public static final String IDMX_CFG_DB_DRIVER_PREFIX = "IDMX_CFG_DB_DRIVER_PREFIX";
    public static final String IDMX_CFG_DB_DRIVER_PREFIX_HELP = "IDMX_CFG_DB_DRIVER_PREFIX_HELP";
    public static final String IDMX_CFG_DB_URL_TEMPLATE = "IDMX_CFG_DB_URL_TEMPLATE";
    public static final String IDMX_CFG_DB_URL_TEMPLATE_HELP = "IDMX_CFG_DB_URL_TEMPLATE_HELP";
    public static final String IDMX_CFG_DB_HOST = "IDMX_CFG_DB_HOST";
    public static final String IDMX_CFG_DB_HOST_HELP = "IDMX_CFG_DB_HOST_HELP";
    public static final String IDMX_CFG_DB_PORT = "IDMX_CFG_DB_PORT";
    public static final String IDMX_CFG_DB_PORT_HELP = "IDMX_CFG_DB_PORT_HELP";
    public static final String IDMX_CFG_DB_DATABASE = "IDMX_CFG_DB_DATABASE";
    public static final String IDMX_CFG_DB_DATABASE_HELP = "IDMX_CFG_DB_DATABASE_HELP";
    public static final String IDMX_CFG_DB_USER = "IDMX_CFG_DB_USER";
    public static final String IDMX_CFG_DB_USER_HELP = "IDMX_CFG_DB_USER_HELP";
    public static final String IDMX_CFG_DB_PASSWORD = "IDMX_CFG_DB_PASSWORD";
    public static final String IDMX_CFG_DB_PASSWORD_HELP = "IDMX_CFG_DB_PASSWORD_HELP";
    public static final String IDMX_CFG_DB_TRANS_TABLE = "IDMX_CFG_DB_TRANS_TABLE";
    public static final String IDMX_CFG_DB_TRANS_TABLE_HELP = "IDMX_CFG_DB_TRANS_TABLE_HELP";
    public static final String IDMX_CFG_DB_AUDIT_TABLE = "IDMX_CFG_DB_AUDIT_TABLE";
    public static final String IDMX_CFG_DB_AUDIT_TABLE_HELP = "IDMX_CFG_DB_AUDIT_TABLE_HELP";
    public static final String IDMX_CFG_TRACKED_EVENT_HEADER = "IDMX_CFG_TRACKED_EVENT_HEADER";
    public static final String IDMX_CFG_TRACKED_EVENT_ENABLE_EVENT_COLLECTION = "IDMX_CFG_TRACKED_EVENT_ENABLE_EVENT_COLLECTION";
    public static final String IDMX_CFG_TRACKED_EVENT_ENABLE_EVENT_COLLECTION_HELP = "IDMX_CFG_TRACKED_EVENT_ENABLE_EVENT_COLLECTION_HELP";
    public static final String IDMX_CFG_TRACKED_EVENT_TIME_SCALES_TO_TRACK = "IDMX_CFG_TRACKED_EVENT_TIME_SCALES_TO_TRACK";
    public static final String IDMX_CFG_TRACKED_EVENT_TIME_SCALES_TO_TRACK_HELP = "IDMX_CFG_TRACKED_EVENT_TIME_SCALES_TO_TRACK_HELP";
    public static final String IDMX_CFG_TRACKED_EVENT_TIME_ZONE = "IDMX_CFG_TRACKED_EVENT_TIME_ZONE";
    public static final String IDMX_CFG_TRACKED_EVENT_TIME_ZONE_HELP = "IDMX_CFG_TRACKED_EVENT_TIME_ZONE_HELP";
    /**
     * This key has no _HELP partner, unlike the time zone key just above it.
     */
    public static final String IDMX_CFG_TRACKED_EVENT_TIME_ZONE_SET_DEFAULT = "IDMX_CFG_TRACKED_EVENT_TIME_ZONE_SET_DEFAULT";
    
    // Object Schema Configuration messages
    public static final String IDMX_CFG_OBJ_SCHEMA = "IDMX_CFG_OBJ_SCHEMA";

    public static final String IDMX_CFG_OBJ_TYPE = "IDMX_CFG_OBJ_TYPE";
    public static final String IDMX_CFG_OBJ_TYPE_HELP = "IDMX_CFG_OBJ_TYPE_HELP";
    public static final String IDMX_CFG_OBJ_NAME = "IDMX_CFG_OBJ_NAME";
    public static final String IDMX_CFG_OBJ_NAME_HELP = "IDMX_CFG_OBJ_NAME_HELP";
    public static final String IDMX_CFG_OBJ_ID = "IDMX_CFG_OBJ_ID";
    public static final String IDMX_CFG_OBJ_ID_HELP = "IDMX_CFG_OBJ_ID_HELP";
    public static final String IDMX_CFG_OBJ_XML = "IDMX_CFG_OBJ_XML";
    public static final String IDMX_CFG_OBJ_XML_HELP = "IDMX_CFG_OBJ_XML_HELP";
    /**
     * COMPRESSXML is written as one word in both the name and the value. Keep that spelling, or
     * the name no longer equals the value.
     */
    public static final String IDMX_CFG_OBJ_COMPRESSXML = "IDMX_CFG_OBJ_COMPRESSXML";
    public static final String IDMX_CFG_OBJ_COMPRESSXML_HELP = "IDMX_CFG_OBJ_COMPRESSXML_HELP";

    public static final String IDMX_CFG_OBJ_CLASSES_HEADER = "IDMX_CFG_OBJ_CLASSES_HEADER";
    public static final String IDMX_CFG_OBJ_CLASSES = "IDMX_CFG_OBJ_CLASSES";
    public static final String IDMX_CFG_OBJ_CLASSES_HELP = "IDMX_CFG_OBJ_CLASSES_HELP";

    public static final String IDMX_CFG_SUMMARY_ATTRS_HEADER = "IDMX_CFG_SUMMARY_ATTRS_HEADER";
    
    /**
     * These summary keys have no _HELP partners.
     */
    public static final String IDMX_CFG_OBJ_SUMMARY_ATTRS = "IDMX_CFG_OBJ_SUMMARY_ATTRS";
    public static final String IDMX_CFG_USER_SUMMARY_ATTRS = "IDMX_CFG_USER_SUMMARY_ATTRS";    

    public static final String IDMX_CFG_ACCOUNT_INDEXES = "IDMX_CFG_ACCOUNT_INDEXES";

    public static final String IDMX_CFG_INDEX_RESOURCE = "IDMX_CFG_INDEX_RESOURCE";
    public static final String IDMX_CFG_INDEX_RESOURCE_HELP = "IDMX_CFG_INDEX_RESOURCE_HELP";
    public static final String IDMX_CFG_INDEX_GUID = "IDMX_CFG_INDEX_GUID";
    public static final String IDMX_CFG_INDEX_GUID_HELP = "IDMX_CFG_INDEX_GUID_HELP";
    public static final String IDMX_CFG_INDEX_IDENTITY = "IDMX_CFG_INDEX_IDENTITY";
    public static final String IDMX_CFG_INDEX_IDENTITY_HELP = "IDMX_CFG_INDEX_IDENTITY_HELP";

    /**
     * The new and delete keys have no _HELP partners, unlike the resource, GUID and identity keys
     * above them.
     */
    public static final String IDMX_CFG_INDEX_NEW = "IDMX_CFG_INDEX_NEW";
    public static final String IDMX_CFG_INDEX_DELETE = "IDMX_CFG_INDEX_DELETE";

    // Callout configuration messages
    public static final String IDMX_CFG_CALLOUTS = "IDMX_CFG_CALLOUTS";

    public static final String IDMX_CFG_CALLOUTS_ENABLED = "IDMX_CFG_CALLOUTS_ENABLED";
    /**
     * The three column keys have no _HELP partners.
     */
    public static final String IDMX_CFG_COLUMN_TRANSACTION_TYPE = "IDMX_CFG_COLUMN_TRANSACTION_TYPE";
    public static final String IDMX_CFG_COLUMN_PRE_OPERATION = "IDMX_CFG_COLUMN_PRE_OPERATION";
    public static final String IDMX_CFG_COLUMN_POST_OPERATION = "IDMX_CFG_COLUMN_POST_OPERATION";

    public static final String IDMX_CFG_CALLOUT_MAPPING = "IDMX_CFG_CALLOUT_MAPPING";
    public static final String IDMX_CFG_CALLOUT_MAPPING_HELP = "IDMX_CFG_CALLOUT_MAPPING_HELP";
    /**
     * This label and _HELP pair follows the same pattern as the callout mapping pair just above.
     */
    public static final String IDMX_CFG_WAIT_FOR_POSTOP = "IDMX_CFG_WAIT_FOR_POSTOP";
    public static final String IDMX_CFG_WAIT_FOR_POSTOP_HELP = "IDMX_CFG_WAIT_FOR_POSTOP_HELP";

    // Validation messages for the configuration page
    public static final String IDMX_CFG_INVALID_ACCTID_ATTR = "IDMX_CFG_INVALID_ACCTID_ATTR";
    public static final String IDMX_CFG_INVALID_ORG_ATTR = "IDMX_CFG_INVALID_ORG_ATTR";
    public static final String IDMX_CFG_INVALID_RESOURCE_NAME = "IDMX_CFG_INVALID_RESOURCE_NAME";

    // User Form messages
    public static final String IDMX_UF_EDIT = "IDMX_UF_EDIT";
    public static final String IDMX_UF_CREATE = "IDMX_UF_CREATE";
    public static final String IDMX_UF_RESOURCES = "IDMX_UF_RESOURCES";
    public static final String IDMX_UF_ADMIN_ROLES = "IDMX_UF_ADMIN_ROLES";
    public static final String IDMX_UF_AVAILABLE = "IDMX_UF_AVAILABLE";
    public static final String IDMX_UF_ASSIGNED = "IDMX_UF_ASSIGNED";

    public static final String IDMX_UF_RESOURCE_ATTRS = "IDMX_UF_RESOURCE_ATTRS";

    // Account status messages
    public static final String IDMX_UF_ACCOUNT_STATUS = "IDMX_UF_ACCOUNT_STATUS";
    public static final String IDMX_UF_ACCOUNT_LOCKED = "IDMX_UF_ACCOUNT_LOCKED";
    public static final String IDMX_UF_ACCOUNT_UNLOCKED = "IDMX_UF_ACCOUNT_UNLOCKED";
    public static final String IDMX_UF_LOCK_ACCOUNT_BUTTON = "IDMX_UF_LOCK_ACCOUNT_BUTTON";
    public static final String IDMX_UF_UNLOCK_ACCOUNT_BUTTON = "IDMX_UF_UNLOCK_ACCOUNT_BUTTON";

    /**
     * Written without spaces around "=", unlike the rest of the file. The constants are declared
     * the same way.
     */
    public static final String IDMX_UF_CONFIRMATION_LABEL="IDMX_UF_CONFIRMATION_LABEL";
    public static final String IDMX_UF_CONFIRMATION_LABEL_HELP="IDMX_UF_CONFIRMATION_LABEL_HELP";
    /**
     * This failure key has no _HELP partner, unlike the confirmation label just above.
     */
    public static final String IDMX_UF_CONFIRMATION_FAILED="IDMX_UF_CONFIRMATION_FAILED";
    
    // Sync Messages
    public static final String IDMX_SYNC_TITLE = "IDMX_SYNC_TITLE";
    public static final String IDMX_SYNC_SUBTITLE = "IDMX_SYNC_SUBTITLE";

    public static final String IDMX_SYNC_SOURCE = "IDMX_SYNC_SOURCE";
    public static final String IDMX_SYNC_SOURCE_SELECT = "IDMX_SYNC_SOURCE_SELECT";
           
    // Migration Messages

    public static final String IDMX_MIG_TITLE = "IDMX_MIG_TITLE";
    public static final String IDMX_MIG_SUBTITLE = "IDMX_MIG_SUBTITLE";

    /**
     * Resource, ID attribute and ID rule each come as a label and _HELP pair.
     */
    public static final String IDMX_MIG_RESOURCE = "IDMX_MIG_RESOURCE";
    public static final String IDMX_MIG_RESOURCE_HELP = "IDMX_MIG_RESOURCE_HELP";
    public static final String IDMX_MIG_ID_ATTR = "IDMX_MIG_ID_ATTR";
    public static final String IDMX_MIG_ID_ATTR_HELP = "IDMX_MIG_ID_ATTR_HELP";
    public static final String IDMX_MIG_ID_RULE = "IDMX_MIG_ID_RULE";
    public static final String IDMX_MIG_ID_RULE_HELP = "IDMX_MIG_ID_RULE_HELP";

}
