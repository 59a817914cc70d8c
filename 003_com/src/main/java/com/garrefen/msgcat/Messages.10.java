package com.garrefen.msgcat;

/**
 * Class for holding message keys used by the application.
 */
public interface Messages
{
    /**
     * Each value spells its own field name exactly, and the string, not the field name, is what a
     * lookup uses. A field can be renamed freely, but the string must keep matching the key it is
     * looked up under. These are compile-time constant strings, so the Java compiler copies each
     * value into every class that reads it. A changed value reaches a caller only after that
     * caller is recompiled. Until then the caller keeps using the old key.
     */
    public static final String UI_ATTR_STARTUP_ATTEMPT = "UI_ATTR_STARTUP_ATTEMPT";
    /**
     * A key ending in _HELP is a separate constant with its own full string. Nothing in this
     * interface ties it to the key named just above it, so adding a base key here does not add a
     * help key.
     */
    public static final String UI_ATTR_STARTUP_ATTEMPT_HELP = "UI_ATTR_STARTUP_ATTEMPT_HELP";
    public static final String UI_ATTR_STATE = "UI_ATTR_STATE";
    public static final String UI_ATTR_STATUS = "UI_ATTR_STATUS";
    public static final String UI_ATTR_SUB_OBJECT_EXCLUDE = "UI_ATTR_SUB_OBJECT_EXCLUDE";
    public static final String UI_ATTR_SUB_OBJECT_INCLUDE = "UI_ATTR_SUB_OBJECT_INCLUDE";
    public static final String UI_ATTR_SUB_TYPE = "UI_ATTR_SUB_TYPE";
    public static final String UI_ATTR_SUMMARY = "UI_ATTR_SUMMARY";
    public static final String UI_ATTR_SUPPORTED_OBJECT_TYPES = "UI_ATTR_SUPPORTED_OBJECT_TYPES";
    public static final String UI_ATTR_SUPPORTS_CONTAINER_OBJECT_TYPES = "UI_ATTR_SUPPORTS_CONTAINER_OBJECT_TYPES";
    public static final String UI_ATTR_SUPPORTS_SCANNING = "UI_ATTR_SUPPORTS_SCANNING";
    /**
     * This key and the next differ only by one underscore, yet they are two separate strings. A
     * lookup under one never finds text stored under the other, so a caller must use the exact
     * spelling its text was stored with.
     */
    public static final String UI_ATTR_SYNCSOURCE = "UI_ATTR_SYNCSOURCE";
    public static final String UI_ATTR_SYNC_SOURCE = "UI_ATTR_SYNC_SOURCE";
    public static final String UI_ATTR_TASK_ID = "UI_ATTR_TASK_ID";
    public static final String UI_ATTR_TASK_NAME = "UI_ATTR_TASK_NAME";
    public static final String UI_ATTR_TASK_TYPE = "UI_ATTR_TASK_TYPE";
    public static final String UI_ATTR_TASK_REF = "UI_ATTR_TASK_REF";
    public static final String UI_ATTR_TIMEOUT = "UI_ATTR_TIMEOUT";
    public static final String UI_ATTR_TEMP = "UI_ATTR_TEMP";
    public static final String UI_ATTR_TERMINATED = "UI_ATTR_TERMINATED";
    public static final String UI_ATTR_TRACKING_ID = "UI_ATTR_TRACKING_ID";
    public static final String UI_ATTR_ALLOWED_SERVERS = "UI_ATTR_ALLOWED_SERVERS";
    public static final String UI_ATTR_EXECUTION_TIME = "UI_ATTR_EXECUTION_TIME";
    public static final String UI_ATTR_EXPIRATION_DATE = "UI_ATTR_EXPIRATION_DATE";
    public static final String UI_ATTR_RESULT_LIMIT = "UI_ATTR_RESULT_LIMIT";
    public static final String UI_ATTR_RESUME_DATE = "UI_ATTR_RESUME_DATE";
    public static final String UI_ATTR_TASK_DEFINITION = "UI_ATTR_TASK_DEFINITION";
    public static final String UI_ATTR_SERVER_ID = "UI_ATTR_SERVER_ID";
    public static final String UI_ATTR_TYPE = "UI_ATTR_TYPE";
    public static final String UI_ATTR_TYPEDISPLAYSTRING = "UI_ATTR_TYPEDISPLAYSTRING";
    public static final String UI_ATTR_TYPESTRING = "UI_ATTR_TYPESTRING";
    public static final String UI_ATTR_USER = "UI_ATTR_USER";
    public static final String UI_ATTR_USER_ASSIGNED_RULE = "UI_ATTR_USER_ASSIGNED_RULE";
    public static final String UI_ATTR_USER_ASSIGNED_USERS = "UI_ATTR_USER_ASSIGNED_USERS";
    public static final String UI_ATTR_USER_ENTITLEMENT_ID = "UI_ATTR_USER_ENTITLEMENT_ID";
    public static final String UI_ATTR_USERID = "UI_ATTR_USERID";
    public static final String UI_ATTR_USERID_HELP = "UI_ATTR_USERID_HELP";
    public static final String UI_ATTR_USER_APPLICATIONS = "UI_ATTR_USER_APPLICATIONS";
    public static final String UI_ATTR_USER_FORM = "UI_ATTR_USER_FORM";
    public static final String UI_ATTR_USER_RESOURCES = "UI_ATTR_USER_RESOURCES";
    public static final String UI_ATTR_USER_RESOURCE_ASSIGNMENTS = "UI_ATTR_USER_RESOURCE_ASSIGNMENTS";
    public static final String UI_ATTR_USER_RESOURCE_INSTANCES = "UI_ATTR_USER_RESOURCE_INSTANCES";
    public static final String UI_ATTR_USER_SELECTED = "UI_ATTR_USER_SELECTED";
    public static final String UI_ATTR_VIEW_USER_FORM = "UI_ATTR_VIEW_USER_FORM";
    public static final String UI_ATTR_VIOLATION_COUNT = "UI_ATTR_VIOLATION_COUNT";
    public static final String UI_ATTR_VIOLATION_STATE = "UI_ATTR_VIOLATION_STATE";
    public static final String UI_ATTR_VISIBILITY = "UI_ATTR_VISIBILITY";
    public static final String UI_ATTR_GENERATED = "UI_ATTR_GENERATED";
    public static final String UI_ATTR_W2K_DOMAIN = "UI_ATTR_W2K_DOMAIN";
    public static final String UI_ATTR_W2K_PASSWORD = "UI_ATTR_W2K_PASSWORD";
    public static final String UI_ATTR_W2K_USER = "UI_ATTR_W2K_USER";
    public static final String UI_ATTR_WORKFLOW_ID = "UI_ATTR_WORKFLOW_ID";
    public static final String UI_ATTR_XML_DATA_TYPE = "UI_ATTR_XML_DATA_TYPE";
    /**
     * The available and assigned keys for orgs and capabilities are separate strings. Swapping the
     * two constants in a caller swaps the texts shown, and nothing here guards against it.
     */
    public static final String UI_AVAIL_ORGS = "UI_AVAIL_ORGS";
    public static final String UI_ASSIGN_ORGS = "UI_ASSIGN_ORGS";
    public static final String UI_AVAIL_CAPABILITIES = "UI_AVAIL_CAPABILITIES";
    public static final String UI_ASSIGN_CAPABILITIES = "UI_ASSIGN_CAPABILITIES";
    public static final String UI_ATTR_USER_NAMES = "UI_ATTR_USER_NAMES";
    public static final String UI_ATTR_USERS_MANAGER = "UI_ATTR_USERS_MANAGER";
    public static final String UI_ERROR_USER_NOT_SPECIFIED = "UI_ERROR_USER_NOT_SPECIFIED";
    public static final String UI_ERROR_ACCOUNT_ID_NEEDED = "UI_ERROR_ACCOUNT_ID_NEEDED";
    public static final String UI_ERROR_NO_CREDS_IN_VIEW = "UI_ERROR_NO_CREDS_IN_VIEW";
    public static final String UI_ERROR_NO_USERID_IN_CREDS = "UI_ERROR_NO_USERID_IN_CREDS";
    public static final String UI_ERROR_NO_USER_FOUND = "UI_ERROR_NO_USER_FOUND";
    public static final String UI_ERROR_ACCOUNT_NOT_ACCESSIBLE = "UI_ERROR_ACCOUNT_NOT_ACCESSIBLE";
    public static final String UI_ERROR_NO_PREVIOUS_DELEGATION_SELECTED = "UI_ERROR_NO_PREVIOUS_DELEGATION_SELECTED";
    public static final String UI_ERROR_PASSWORD_FIELDS_DO_NOT_MATCH = "UI_ERROR_PASSWORD_FIELDS_DO_NOT_MATCH";
    public static final String UI_ERROR_BUILTIN_AUTH_FAILED_PASSWORD = "UI_ERROR_BUILTIN_AUTH_FAILED_PASSWORD";
    public static final String UI_ERROR_BUILTIN_AUTH_FAILED_QUESTION = "UI_ERROR_BUILTIN_AUTH_FAILED_QUESTION";
    public static final String UI_ERROR_BUILTIN_AUTH_FAILED_LOOKUP_USERID = "UI_ERROR_BUILTIN_AUTH_FAILED_LOOKUP_USERID";
    public static final String UI_ERROR_PREVIOUS_DELEGATION_INVALID = "UI_ERROR_PREVIOUS_DELEGATION_INVALID";
    public static final String UI_ERROR_NUMBER_FORMAT = "UI_ERROR_NUMBER_FORMAT";
    public static final String UI_ERROR_DEFAULT_FATAL_MESSAGE = "UI_ERROR_DEFAULT_FATAL_MESSAGE";
    /**
     * The repository configuration keys below share one prefix. A setting with a help text has a
     * second constant ending in _HELP, while the TITLE, SUBTITLE, SETTINGS and column keys stand
     * alone.
     */
    public static final String UI_CONFIGURE_REPOSITORY_TITLE = "UI_CONFIGURE_REPOSITORY_TITLE";
    public static final String UI_CONFIGURE_REPOSITORY_SUBTITLE = "UI_CONFIGURE_REPOSITORY_SUBTITLE";
    public static final String UI_CONFIGURE_REPOSITORY_SETTINGS = "UI_CONFIGURE_REPOSITORY_SETTINGS";
    public static final String UI_CONFIGURE_REPOSITORY_SETTING_NAME = "UI_CONFIGURE_REPOSITORY_SETTING_NAME";
    public static final String UI_CONFIGURE_REPOSITORY_SETTING_DEFAULT = "UI_CONFIGURE_REPOSITORY_SETTING_DEFAULT";
    public static final String UI_CONFIGURE_REPOSITORY_SETTING_CURRENT = "UI_CONFIGURE_REPOSITORY_SETTING_CURRENT";
    public static final String UI_CONFIGURE_REPOSITORY_SETTING_NEW = "UI_CONFIGURE_REPOSITORY_SETTING_NEW";
    /**
     * MILLIS is part of the key string only. No unit, range or conversion is attached to the
     * setting by this declaration.
     */
    public static final String UI_CONFIGURE_REPOSITORY_LOCK_TIMEOUT_MILLIS = "UI_CONFIGURE_REPOSITORY_LOCK_TIMEOUT_MILLIS";
    public static final String UI_CONFIGURE_REPOSITORY_LOCK_TIMEOUT_MILLIS_HELP = "UI_CONFIGURE_REPOSITORY_LOCK_TIMEOUT_MILLIS_HELP";
    public static final String UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_LIST = "UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_LIST";
    public static final String UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_LIST_HELP = "UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_LIST_HELP";
    public static final String UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_GET = "UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_GET";
    public static final String UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_GET_HELP = "UI_CONFIGURE_REPOSITORY_BLOCK_ROWS_GET_HELP";
    public static final String UI_CONFIGURE_REPOSITORY_MAX_CONCURRENT_CONNECTIONS = "UI_CONFIGURE_REPOSITORY_MAX_CONCURRENT_CONNECTIONS";
    /**
     * This key is spelled out in full as its own string rather than sharing the base connection
     * key. Renaming the base key therefore leaves this one, and the help key below, unchanged.
     */
    public static final String UI_CONFIGURE_REPOSITORY_MAX_CONCURRENT_CONNECTIONS_NO_LIMIT = "UI_CONFIGURE_REPOSITORY_MAX_CONCURRENT_CONNECTIONS_NO_LIMIT";
    public static final String UI_CONFIGURE_REPOSITORY_MAX_CONCURRENT_CONNECTIONS_HELP = "UI_CONFIGURE_REPOSITORY_MAX_CONCURRENT_CONNECTIONS_HELP";
    /**
     * The four unit keys run from hours down to milliseconds, each an independent constant. A
     * further unit needs its own constant here; none is built from the others.
     */
    public static final String UI_DURATION_UNIT_HOURS = "UI_DURATION_UNIT_HOURS";
    public static final String UI_DURATION_UNIT_MINUTES = "UI_DURATION_UNIT_MINUTES";
    public static final String UI_DURATION_UNIT_SECONDS = "UI_DURATION_UNIT_SECONDS";
    public static final String UI_DURATION_UNIT_MILLISECONDS = "UI_DURATION_UNIT_MILLISECONDS";
    public static final String UI_CONFIGURE_REPOSITORY_MAX_XML_LENGTH = "UI_CONFIGURE_REPOSITORY_MAX_XML_LENGTH";
    public static final String UI_CONFIGURE_REPOSITORY_MAX_XML_LENGTH_HELP = "UI_CONFIGURE_REPOSITORY_MAX_XML_LENGTH_HELP";
    public static final String UI_CONFIGURE_REPOSITORY_MAX_SUMMARY_LENGTH = "UI_CONFIGURE_REPOSITORY_MAX_SUMMARY_LENGTH";
    public static final String UI_CONFIGURE_REPOSITORY_MAX_SUMMARY_LENGTH_HELP = "UI_CONFIGURE_REPOSITORY_MAX_SUMMARY_LENGTH_HELP";
    public static final String UI_CONFIGURE_REPOSITORY_OPTIMIZE_REPLACE_ATTRIBUTES = "UI_CONFIGURE_REPOSITORY_OPTIMIZE_REPLACE_ATTRIBUTES";
    public static final String UI_CONFIGURE_REPOSITORY_OPTIMIZE_REPLACE_ATTRIBUTES_HELP = "UI_CONFIGURE_REPOSITORY_OPTIMIZE_REPLACE_ATTRIBUTES_HELP";
    public static final String UI_CONFIGURE_REPOSITORY_MAX_INLIST = "UI_CONFIGURE_REPOSITORY_MAX_INLIST";
    public static final String UI_CONFIGURE_REPOSITORY_MAX_INLIST_HELP = "UI_CONFIGURE_REPOSITORY_MAX_INLIST_HELP";
    public static final String UI_CONFIGURE_REPOSITORY_MAX_DELSET = "UI_CONFIGURE_REPOSITORY_MAX_DELSET";
    public static final String UI_CONFIGURE_REPOSITORY_MAX_DELSET_HELP = "UI_CONFIGURE_REPOSITORY_MAX_DELSET_HELP";
    public static final String UI_CONFIGURE_REPOSITORY_MC_DB_CALL = "UI_CONFIGURE_REPOSITORY_MC_DB_CALL";
    public static final String UI_CONFIGURE_REPOSITORY_MC_DB_CALL_HELP = "UI_CONFIGURE_REPOSITORY_MC_DB_CALL_HELP";
    public static final String UI_CONFIGURE_REPOSITORY_MC_DELETE_ATTRVAL = "UI_CONFIGURE_REPOSITORY_MC_DELETE_ATTRVAL";
    public static final String UI_CONFIGURE_REPOSITORY_MC_DELETE_ATTRVAL_HELP = "UI_CONFIGURE_REPOSITORY_MC_DELETE_ATTRVAL_HELP";
    public static final String UI_CONFIGURE_REPOSITORY_MC_INSERT_ATTRVAL = "UI_CONFIGURE_REPOSITORY_MC_INSERT_ATTRVAL";
    public static final String UI_CONFIGURE_REPOSITORY_MC_INSERT_ATTRVAL_HELP = "UI_CONFIGURE_REPOSITORY_MC_INSERT_ATTRVAL_HELP";
    public static final String UI_CONFIGURE_REPOSITORY_MC_UPDATE_ATTRVAL = "UI_CONFIGURE_REPOSITORY_MC_UPDATE_ATTRVAL";
    public static final String UI_CONFIGURE_REPOSITORY_MC_UPDATE_ATTRVAL_HELP = "UI_CONFIGURE_REPOSITORY_MC_UPDATE_ATTRVAL_HELP";
    public static final String UI_RESETUSERPASSWORDRESULTS_JSP_TITLE = "UI_RESETUSERPASSWORDRESULTS_JSP_TITLE";
    public static final String UI_CHANGEUSERPASSWORDRESULTS_JSP_TITLE = "UI_CHANGEUSERPASSWORDRESULTS_JSP_TITLE";
    public static final String UI_RESOURCEENABLERESULTS_JSP_TITLE = "UI_RESOURCEENABLERESULTS_JSP_TITLE";
    public static final String UI_RESOURCEDISABLERESULTS_JSP_TITLE = "UI_RESOURCEDISABLERESULTS_JSP_TITLE";
    public static final String UI_RESOURCEUNLOCKRESULTS_JSP_TITLE = "UI_RESOURCEUNLOCKRESULTS_JSP_TITLE";
    public static final String UI_CREATERESULTS_JSP_TITLE = "UI_CREATERESULTS_JSP_TITLE";
    public static final String UI_DELETERESULTS_JSP_TITLE = "UI_DELETERESULTS_JSP_TITLE";
    public static final String UI_DELETE_CAPABILITY_RESULTS_JSP_SUBTITLE = "UI_DELETE_CAPABILITY_RESULTS_JSP_SUBTITLE";
    public static final String UI_EMAILTEMPLATES_JSP_HEADING = "UI_EMAILTEMPLATES_JSP_HEADING";
    public static final String UI_EMAILTEMPLATES_JSP_SUBHEADING = "UI_EMAILTEMPLATES_JSP_SUBHEADING";
    public static final String UI_EMAILTEMPLATES_JSP_NO_SELECTION_ERROR = "UI_EMAILTEMPLATES_JSP_NO_SELECTION_ERROR";
    public static final String UI_EMAILTEMPLATES_JSP_EMPTY_TABLE = "UI_EMAILTEMPLATES_JSP_EMPTY_TABLE";
    public static final String UI_EMAILTEMPLATE_TYPE = "UI_EMAILTEMPLATE_TYPE";
    public static final String UI_EMAILTEMPLATE_PWD_RESET = "UI_EMAILTEMPLATE_PWD_RESET";
    public static final String UI_EMAILTEMPLATE_TEMP_PWD_RESET = "UI_EMAILTEMPLATE_TEMP_PWD_RESET";
    public static final String UI_EMAILTEMPLATE_REQ_RESOURCE = "UI_EMAILTEMPLATE_REQ_RESOURCE";
    public static final String UI_EMAILTEMPLATE_RETRY_NOTIFY = "UI_EMAILTEMPLATE_RETRY_NOTIFY";
    public static final String UI_EMAILTEMPLATE_RISK_ANALYSIS = "UI_EMAILTEMPLATE_RISK_ANALYSIS";
    public static final String UI_EMAILTEMPLATE_REPORT = "UI_EMAILTEMPLATE_REPORT";
    public static final String UI_EMAILTEMPLATE_RECON_ACCT_EVENT = "UI_EMAILTEMPLATE_RECON_ACCT_EVENT";
    public static final String UI_EMAILTEMPLATE_RECON_RES_EVENT = "UI_EMAILTEMPLATE_RECON_RES_EVENT";
    public static final String UI_EMAILTEMPLATE_RECON_SUMMARY = "UI_EMAILTEMPLATE_RECON_SUMMARY";
    public static final String UI_EMAILTEMPLATE_ACCT_CREATE_APPROV = "UI_EMAILTEMPLATE_ACCT_CREATE_APPROV";
    public static final String UI_EMAILTEMPLATE_ACCT_DELETE_APPROV = "UI_EMAILTEMPLATE_ACCT_DELETE_APPROV";
    public static final String UI_EMAILTEMPLATE_ACCT_CREATE_NOTIFY = "UI_EMAILTEMPLATE_ACCT_CREATE_NOTIFY";
    public static final String UI_EMAILTEMPLATE_ACCT_UPDATE_NOTIFY = "UI_EMAILTEMPLATE_ACCT_UPDATE_NOTIFY";
    public static final String UI_EMAILTEMPLATE_ACCT_DELETE_NOTIFY = "UI_EMAILTEMPLATE_ACCT_DELETE_NOTIFY";
    public static final String UI_EMAILTEMPLATE_ACCESS_REVIEW = "UI_EMAILTEMPLATE_ACCESS_REVIEW";
    public static final String UI_EMAILTEMPLATE_ACCESS_SCAN_START = "UI_EMAILTEMPLATE_ACCESS_SCAN_START";
    public static final String UI_EMAILTEMPLATE_ACCESS_SCAN_END = "UI_EMAILTEMPLATE_ACCESS_SCAN_END";
    public static final String UI_EMAILTEMPLATE_BULK_ACCESS_REVIEW = "UI_EMAILTEMPLATE_BULK_ACCESS_REVIEW";
    public static final String UI_EMAILTEMPLATE_POLICY_VIOLATION = "UI_EMAILTEMPLATE_POLICY_VIOLATION";
    public static final String UI_EMAILTEMPLATE_ASYNC_NOTIFY = "UI_EMAILTEMPLATE_ASYNC_NOTIFY";
    public static final String UI_EMAILTEMPLATE_ASYNC_LDAP_NOTIFY = "UI_EMAILTEMPLATE_ASYNC_LDAP_NOTIFY";
    public static final String UI_EMAILTEMPLATE_ASYNC_SUNJSCS_NOTIFY = "UI_EMAILTEMPLATE_ASYNC_SUNJSCS_NOTIFY";
    public static final String UI_EMAILTEMPLATE_PASSWORDSYNC_FAILURE_NOTICE = "UI_EMAILTEMPLATE_PASSWORDSYNC_FAILURE_NOTICE";
    public static final String UI_EMAILTEMPLATE_PASSWORDSYNC_NOTICE = "UI_EMAILTEMPLATE_PASSWORDSYNC_NOTICE";
    public static final String UI_EMAILTEMPLATE_USER_ID_RECOVERY = "UI_EMAILTEMPLATE_USER_ID_RECOVERY";
    public static final String UI_EMAILTEMPLATE_USER_ID_RECOVERED = "UI_EMAILTEMPLATE_USER_ID_RECOVERED";
    /**
     * The trailing digit is part of the key string, so each numbered body part is a separate
     * lookup. Renumbering a constant's value changes which text it finds, whatever order the
     * fields are declared in.
     */
    public static final String UI_EMAILTEMPLATE_USER_ID_BODY1 = "UI_EMAILTEMPLATE_USER_ID_BODY1";
    public static final String UI_EMAILTEMPLATE_USER_ID_BODY2 = "UI_EMAILTEMPLATE_USER_ID_BODY2";
    public static final String UI_EMAILTEMPLATE_LOGIN_RECOVERY = "UI_EMAILTEMPLATE_LOGIN_RECOVERY";
    public static final String UI_EMAILTEMPLATE_LOGIN_RECOVERED = "UI_EMAILTEMPLATE_LOGIN_RECOVERED";
    /**
     * The three numbered recovery body keys follow the same rule as the user ID body keys above.
     * Each digit belongs to the string, and each part is fetched on its own.
     */
    public static final String UI_EMAILTEMPLATE_LOGIN_RECOVER_BODY1 = "UI_EMAILTEMPLATE_LOGIN_RECOVER_BODY1";
    public static final String UI_EMAILTEMPLATE_LOGIN_RECOVER_BODY2 = "UI_EMAILTEMPLATE_LOGIN_RECOVER_BODY2";
    public static final String UI_EMAILTEMPLATE_LOGIN_RECOVER_BODY3 = "UI_EMAILTEMPLATE_LOGIN_RECOVER_BODY3";
    /**
     * These keys share a long common prefix but are distinct strings. A prefix match would catch
     * all seven, so only an exact key selects one of them.
     */
    public static final String UI_EMAILTEMPLATE_SPE_END_USER_USERNAME_RECOVERY = "UI_EMAILTEMPLATE_SPE_END_USER_USERNAME_RECOVERY";
    public static final String UI_EMAILTEMPLATE_SPE_END_USER_PROFILE_LOCKED = "UI_EMAILTEMPLATE_SPE_END_USER_PROFILE_LOCKED";
    public static final String UI_EMAILTEMPLATE_SPE_END_USER_RESET_PASSWORD = "UI_EMAILTEMPLATE_SPE_END_USER_RESET_PASSWORD";
    public static final String UI_EMAILTEMPLATE_SPE_END_USER_UPDATE_AUTHENTICATION_ANSWERS = "UI_EMAILTEMPLATE_SPE_END_USER_UPDATE_AUTHENTICATION_ANSWERS";
    public static final String UI_EMAILTEMPLATE_SPE_END_USER_CHANGE_PASSWORD = "UI_EMAILTEMPLATE_SPE_END_USER_CHANGE_PASSWORD";
    public static final String UI_EMAILTEMPLATE_SPE_END_USER_CHANGE_USERID = "UI_EMAILTEMPLATE_SPE_END_USER_CHANGE_USERID";
    public static final String UI_EMAILTEMPLATE_SPE_END_USER_CHANGE_NOTIFICATIONS = "UI_EMAILTEMPLATE_SPE_END_USER_CHANGE_NOTIFICATIONS";
}
