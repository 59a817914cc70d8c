package com.garrefen.msgcat;

/**
 * Holds only String constants, and each one's value is exactly its own identifier. Interface
 * fields are implicitly public, static and final, so the explicit modifiers below change nothing.
 * Because every value is a compile-time constant, javac copies the literal into each class that
 * reads it. A changed value therefore reaches those classes only after they are recompiled as
 * well.
 */
public interface Messages
{
/**
 * When adding a key, make the value match the identifier character for character, including case
 * and underscores. If two constants had the same value, they would denote the same key.
 */
public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_SEC_VIO_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_SEC_VIO_HELP";
public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_DATE_DISABLED = "_FM_ACF2_RISK_ANALYSIS_REPORT_DATE_DISABLED";
public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_WHO_DISABLED = "_FM_ACF2_RISK_ANALYSIS_REPORT_WHO_DISABLED";
/* The message key indicating no args */
public static final String RISK_ANALYSIS_NO_ARGS = "RISK_ANALYSIS_NO_ARGS";
/* The message key indicating no hostname was specified */
public static final String RISK_ANALYSIS_NO_HOST = "RISK_ANALYSIS_NO_HOST";
/* The message key indicating that the ACF2 resource was not scanned so a risk analysis could not be run */
public static final String ACF2_RISK_ANALYSIS_NO_SCAN = "ACF2_RISK_ANALYSIS_NO_SCAN";
/* The message key for the risk analysis summary */
public static final String RISK_ANALYSIS_SUMMARY = "RISK_ANALYSIS_SUMMARY";
/* The message key indicating that no Resource accounts were scanned so no risk analysis could be peformed */
public static final String RISK_ANALYSIS_NO_SCAN = "RISK_ANALYSIS_NO_SCAN";
/* The message key indicating the total number of accounts */
public static final String RISK_ANALYSIS_TOTAL_ACCOUNTS = "RISK_ANALYSIS_TOTAL_ACCOUNTS";
/* The message key indicating the number of found offending accounts */
public static final String RISK_ANALYSIS_TOTAL_OFFENDING_ACCOUNTS = "RISK_ANALYSIS_TOTAL_OFFENDING_ACCOUNTS";
/* The message key indicating the domain controllers that were scanned */
public static final String RISK_ANALYSIS_DOMAIN_CONTROLLERS_SCANNED = "RISK_ANALYSIS_DOMAIN_CONTROLLERS_SCANNED";
/* The message key indicating the containers in which the resource accounts were scanned */
public static final String RISK_ANALYSIS_CONTAINERS_SCANNED = "RISK_ANALYSIS_CONTAINERS_SCANNED";
/* The message key indicating the accounts that were filtered */
public static final String RISK_ANALYSIS_ACCOUNTS_FILTERED = "RISK_ANALYSIS_ACCOUNTS_FILTERED";
/* The message key indicating none */
public static final String RISK_ANALYSIS_NONE = "RISK_ANALYSIS_NONE";
/* The message key indicating WinNT account inactivity */
public static final String _FM_RISK_ANALYSIS_REPORT_WINNT_INACTIVE = "_FM_RISK_ANALYSIS_REPORT_WINNT_INACTIVE";
/* The message key indicating has never been logged in */
public static final String _FM_RISK_ANALYSIS_REPORT_HAVENEVER_LOGGED_IN = "_FM_RISK_ANALYSIS_REPORT_HAVENEVER_LOGGED_IN";
public final static String UI_REPTS_JAVA_CLIENT_IP_ROW_LABEL = "UI_REPTS_JAVA_CLIENT_IP_ROW_LABEL";
public final static String UI_REPTS_JAVA_SESSIONID_ROW_LABEL = "UI_REPTS_JAVA_SESSIONID_ROW_LABEL";
public final static String UI_REPTS_JAVA_SPMLREQUESTID_ROW_LABEL = "UI_REPTS_JAVA_SPMLREQUESTID_ROW_LABEL";
/**
 * The leading underscore is part of both the identifier and the value. Dropping it from one side
 * only would break the name-equals-value rule.
 */
public final static String _FM_RT_CREATE_TAB = "_FM_RT_CREATE_TAB";
public final static String _FM_RT_EDIT_USER_TAB = "_FM_RT_EDIT_USER_TAB";
public final static String _FM_RT_SUMMARY_TAB = "_FM_RT_SUMMARY_TAB";
public final static String _FM_RT_PASSWORD_TAB = "_FM_RT_PASSWORD_TAB";
public final static String _FM_RT_ROLES_TAB = "_FM_RT_ROLES_TAB";
public final static String _FM_RT_RESOURCES_TAB = "_FM_RT_RESOURCES_TAB";
public final static String _FM_RT_ACCOUNT_INFO_TAB = "_FM_RT_ACCOUNT_INFO_TAB";
public final static String _FM_RT_CAPABILITIES_TAB = "_FM_RT_CAPABILITIES_TAB";
public final static String _FM_RT_ROLE_NAME = "_FM_RT_ROLE_NAME";
public final static String _FM_RT_NUM_RESOURCES = "_FM_RT_NUM_RESOURCES";
public final static String _FM_RT_STATUS = "_FM_RT_STATUS";
public final static String _FM_RT_SELECT_ROLES = "_FM_RT_SELECT_ROLES";
public final static String _FM_RT_ASSIGNED_ROLES = "_FM_RT_ASSIGNED_ROLES";
public final static String _FM_RT_ROLE_RESOURCE_TYPES = "_FM_RT_ROLE_RESOURCE_TYPES";
public final static String _FM_RT_ROLE_RESOURCES = "_FM_RT_ROLE_RESOURCES";
public final static String _FM_RT_ASSIGNED_RESOURCES = "_FM_RT_ASSIGNED_RESOURCES";
public final static String _FM_RT_RESOURCE_TYPE = "_FM_RT_RESOURCE_TYPE";
public final static String _FM_RT_ACTIVE_ACCNT = "_FM_RT_ACTIVE_ACCNT";
public final static String _FM_RT_DISABLED_ACCNT = "_FM_RT_DISABLED_ACCNT";
public final static String _FM_RT_NO_ASSIGNED_RESOURCES = "_FM_RT_NO_ASSIGNED_RESOURCES";
public final static String _FM_RT_EDIT_SELECTED = "_FM_RT_EDIT_SELECTED";
public final static String _FM_RT_RESOURCE_TYPES = "_FM_RT_RESOURCE_TYPES";
public final static String _FM_RT_RESOURCE_NAME = "_FM_RT_RESOURCE_NAME";
public final static String _FM_RT_TYPE = "_FM_RT_TYPE";
public final static String _FM_RT_EXISTS = "_FM_RT_EXISTS";
public final static String _FM_RT_DISABLED = "_FM_RT_DISABLED";
public final static String _FM_RT_PASSWORD_POLICY = "_FM_RT_PASSWORD_POLICY";
public final static String _FM_RT_SELECT_RESOURCES_BY_TYPE = "_FM_RT_SELECT_RESOURCES_BY_TYPE";
public final static String _FM_RT_SELECT_AVAILABLE = "_FM_RT_SELECT_AVAILABLE";
public final static String _FM_RT_SELECT_RESOURCES = "_FM_RT_SELECT_RESOURCES";
public final static String _FM_RT_ROLES = "_FM_RT_ROLES";
public final static String _FM_RT_MULTI_EDIT = "_FM_RT_MULTI_EDIT";
public final static String _FM_RT_RESOURCES = "_FM_RT_RESOURCES";
public final static String _FM_RT_ACCOUNT_INFO = "_FM_RT_ACCOUNT_INFO";
public final static String _FM_RT_ACCOUNT_ID = "_FM_RT_ACCOUNT_ID";
public final static String _FM_RT_NAME = "_FM_RT_NAME";
public final static String _FM_RT_FIRSTNAME = "_FM_RT_FIRSTNAME";
public final static String _FM_RT_LASTNAME = "_FM_RT_LASTNAME";
public final static String _FM_RT_EMAIL = "_FM_RT_EMAIL";
public final static String _FM_RT_PHONE = "_FM_RT_PHONE";
//
// Activity Status Servlet
//
public final static String ACT_RUN_SUCCESSFUL = "ACT_RUN_SUCCESSFUL";
public final static String ACT_OUTPUT = "ACT_OUTPUT";
//
// WorkflowServices messages
//
public final static String WF_MISSING_ID_ERROR = "WF_MISSING_ID_ERROR";
public final static String WF_OBJECT_PROPERTY_NOT_LIST = "WF_OBJECT_PROPERTY_NOT_LIST";
public final static String WF_RESOURCE_OBJECT_CREATED = "WF_RESOURCE_OBJECT_CREATED";
public final static String WF_RESOURCE_OBJECT_UPDATED = "WF_RESOURCE_OBJECT_UPDATED";
public final static String WF_RESOURCE_OBJECT_DELETED = "WF_RESOURCE_OBJECT_DELETED";
public final static String WF_RESOURCE_OBJECT_TYPE_CONTAINER = "WF_RESOURCE_OBJECT_TYPE_CONTAINER";
/**
 * The mixed case in this identifier is carried into the value unchanged. Java string comparison is
 * case-sensitive, so this value is distinct from an all-uppercase spelling of the same words.
 */
public final static String WF_RESOURCE_OBJECT_TYPE_DNS_Domain = "WF_RESOURCE_OBJECT_TYPE_DNS_Domain";
public final static String WF_RESOURCE_OBJECT_TYPE_DOMAIN = "WF_RESOURCE_OBJECT_TYPE_DOMAIN";
public final static String WF_RESOURCE_OBJECT_TYPE_EMPLOYEE = "WF_RESOURCE_OBJECT_TYPE_EMPLOYEE";
/**
 * The value contains the literal word COLON, not a ':' character.
 */
public final static String WF_RESOURCE_OBJECT_TYPE_EMPLOYEE_COLON_POSITION = "WF_RESOURCE_OBJECT_TYPE_EMPLOYEE_COLON_POSITION";
public final static String WF_RESOURCE_OBJECT_TYPE_GROUP = "WF_RESOURCE_OBJECT_TYPE_GROUP";
public final static String WF_RESOURCE_OBJECT_TYPE_ORGANIZATION = "WF_RESOURCE_OBJECT_TYPE_ORGANIZATION";
public final static String WF_RESOURCE_OBJECT_TYPE_ORGANIZATIONAL_UNIT = "WF_RESOURCE_OBJECT_TYPE_ORGANIZATIONAL_UNIT";
/**
 * As above, COLON is spelled out in the value rather than written as ':'.
 */
public final static String WF_RESOURCE_OBJECT_TYPE_ORGANIZATIONS_COLON_ORGANIZATION = "WF_RESOURCE_OBJECT_TYPE_ORGANIZATIONS_COLON_ORGANIZATION";
public final static String WF_RESOURCE_OBJECT_TYPE_PERSON = "WF_RESOURCE_OBJECT_TYPE_PERSON";
public final static String WF_RESOURCE_OBJECT_TYPE_POSITION = "WF_RESOURCE_OBJECT_TYPE_POSITION";
public final static String WF_RESOURCE_OBJECT_TYPE_POSIX_GROUP = "WF_RESOURCE_OBJECT_TYPE_POSIX_GROUP";
public final static String WF_RESOURCE_OBJECT_TYPE_RESPONSIBILITY = "WF_RESOURCE_OBJECT_TYPE_RESPONSIBILITY";
public final static String WF_RESOURCE_OBJECT_TYPE_ROLE = "WF_RESOURCE_OBJECT_TYPE_ROLE";
public final static String WF_RESOURCE_OBJECT_TYPE_USER = "WF_RESOURCE_OBJECT_TYPE_USER";
public final static String WF_RESOURCE_OBJECT_TYPE_FOLDER = "WF_RESOURCE_OBJECT_TYPE_FOLDER";
public final static String WF_RESOURCE_OBJECT_TYPE_RESPONSIBILITYNAMES = "WF_RESOURCE_OBJECT_TYPE_RESPONSIBILITYNAMES";
public final static String WF_RESOURCE_ACCT_NOT_FOUND = "WF_RESOURCE_ACCT_NOT_FOUND";
public final static String WF_RESOURCE_ACCT_PASSWD_ERR = "WF_RESOURCE_ACCT_PASSWD_ERR";
//
// RepositoryProxy messages
//
public final static String RP_ALREADY_LOCKED_BY = "RP_ALREADY_LOCKED_BY";
public final static String RP_ATTRIBUTE_CONDITIONS_EMPTY = "RP_ATTRIBUTE_CONDITIONS_EMPTY";
public final static String RP_ATTRIBUTE_CONDITIONS_TOO_MANY = "RP_ATTRIBUTE_CONDITIONS_TOO_MANY";
public final static String RP_DIMENSION_ATTRIBUTES_EMPTY = "RP_DIMENSION_ATTRIBUTES_EMPTY";
public final static String RP_DIMENSION_ATTRIBUTES_TOO_MANY = "RP_DIMENSION_ATTRIBUTES_TOO_MANY";
public final static String RP_WSATTRIBUTES_NULL = "RP_WSATTRIBUTES_NULL";
public final static String RP_WSATTRIBUTES_EMPTY = "RP_WSATTRIBUTES_EMPTY";
public final static String RP_WSATTRIBUTES_TOO_MANY = "RP_WSATTRIBUTES_TOO_MANY";
public final static String RP_ATTRIBUTE_X_HAS_NO_VALUE = "RP_ATTRIBUTE_X_HAS_NO_VALUE";
public final static String RP_ATTRIBUTE_X_TOO_MANY_VALUES = "RP_ATTRIBUTE_X_TOO_MANY_VALUES";
public final static String RP_CONCURRENTLY_UNLOCKED = "RP_CONCURRENTLY_UNLOCKED";
public final static String RP_CONCURRENTLY_LOCKED_BY = "RP_CONCURRENTLY_LOCKED_BY";
public final static String RP_CONCURRENTLY_DELETED = "RP_CONCURRENTLY_DELETED";
public final static String RP_DESERIALIZATION_FAILED = "RP_DESERIALIZATION_FAILED";
public final static String RP_DESERIALIZATION_FAILED_FOR_XML_STRING = "RP_DESERIALIZATION_FAILED_FOR_XML_STRING";
public final static String RP_SCHEMA_UPDATE_REQUIRED = "RP_SCHEMA_UPDATE_REQUIRED";
public final static String RP_ROW_IS_NULL = "RP_ROW_IS_NULL";
public final static String RP_ID_INVALID = "RP_ID_INVALID";
public final static String RP_ID_TOO_LONG = "RP_ID_TOO_LONG";
public final static String RP_NAME_IS_NULL = "RP_NAME_IS_NULL";
public final static String RP_NAME_IS_EMPTY = "RP_NAME_IS_EMPTY";
public final static String RP_NAME_CONTAINS_ONLY_WHITESPACE = "RP_NAME_CONTAINS_ONLY_WHITESPACE";
public final static String RP_NAME_LOOKS_LIKE_ID = "RP_NAME_LOOKS_LIKE_ID";
public final static String RP_NAME_LOOKS_LOGICALLY_DELETED = "RP_NAME_LOOKS_LOGICALLY_DELETED";
public final static String RP_NAME_TOO_LONG = "RP_NAME_TOO_LONG";
public final static String RP_ERROR_DESERIALIZING_LOCKINFO = "RP_ERROR_DESERIALIZING_LOCKINFO";
public final static String RP_ITEM_ALREADY_EXISTS = "RP_ITEM_ALREADY_EXISTS";
public final static String RP_ITEM_CONTAINS_ID = "RP_ITEM_CONTAINS_ID";
public final static String RP_ITEM_NAME_ERROR = "RP_ITEM_NAME_ERROR";
public final static String RP_ITEM_NOT_FOUND = "RP_ITEM_NOT_FOUND";
public final static String RP_ITEM_NOT_LOCKED = "RP_ITEM_NOT_LOCKED";
public final static String RP_ITEM_OBJECT_CONTAINS_ID = "RP_ITEM_OBJECT_CONTAINS_ID";
public final static String RP_ITEM_OBJECT_IS_NULL = "RP_ITEM_OBJECT_IS_NULL";
public final static String RP_NEVER_DELETE = "RP_NEVER_DELETE";
public final static String RP_NEVER_MODIFY = "RP_NEVER_MODIFY";
public final static String RP_NEVER_RENAME = "RP_NEVER_RENAME";
public final static String RP_INITIAL_INSTANCE_WRONG_TYPE = "RP_INITIAL_INSTANCE_WRONG_TYPE";
public final static String RP_INITIAL_INSTANCE_MUST_CONTAIN_NAME_OR_ID = "RP_INITIAL_INSTANCE_MUST_CONTAIN_NAME_OR_ID";
public final static String RP_INITIAL_INSTANCE_MUST_SPECIFY_ID_TO_PREVENT_RENAME = "RP_INITIAL_INSTANCE_MUST_SPECIFY_ID_TO_PREVENT_RENAME";
public final static String RP_INITIAL_INSTANCE_X_NAME_IN_USE_BY_Y = "RP_INITIAL_INSTANCE_X_NAME_IN_USE_BY_Y";
public final static String RP_INITIAL_INSTANCE_X_RENAMED_TO_Y = "RP_INITIAL_INSTANCE_X_RENAMED_TO_Y";
public final static String RP_PRESERVING_ATTRIBUTE = "RP_PRESERVING_ATTRIBUTE";
public final static String RP_SUMMARY_STRING_TOO_LONG = "RP_SUMMARY_STRING_TOO_LONG";
public final static String RP_OBJECT_XML_TOO_LONG = "RP_OBJECT_XML_TOO_LONG";
public final static String RP_ITEM_XML_TOO_LONG = "RP_ITEM_XML_TOO_LONG";
public final static String RP_SOMETHING_IS_NULL = "RP_SOMETHING_IS_NULL";
public final static String RP_STRINGS_NOT_EQUAL = "RP_STRINGS_NOT_EQUAL";
public final static String RP_MISSING_ITEM = "RP_MISSING_ITEM";
public final static String RP_INVALID_XML_CHAR_INBOUND = "RP_INVALID_XML_CHAR_INBOUND";
public final static String RP_INVALID_XML_CHAR_OUTBOUND = "RP_INVALID_XML_CHAR_OUTBOUND";
public final static String RP_INVALID_XML_INBOUND = "RP_INVALID_XML_INBOUND";
public final static String RP_INVALID_SUMMARY_INBOUND = "RP_INVALID_SUMMARY_INBOUND";
public final static String RP_INVALID_ACCTATTRCHANGES_INBOUND = "RP_INVALID_ACCTATTRCHANGES_INBOUND";
public final static String RP_INVALID_XML_OUTBOUND = "RP_INVALID_XML_OUTBOUND";
public final static String RP_INVALID_SUMMARY_OUTBOUND = "RP_INVALID_SUMMARY_OUTBOUND";
public final static String RP_INVALID_ACCTATTRCHANGES_OUTBOUND = "RP_INVALID_ACCTATTRCHANGES_OUTBOUND";
public final static String RP_XML_STRING_IS_NULL = "RP_XML_STRING_IS_NULL";
public final static String RP_XML_STRING_IS_EMPTY = "RP_XML_STRING_IS_EMPTY";
public final static String RP_XML_STRING_IS_BLANK = "RP_XML_STRING_IS_BLANK";
public final static String RP_CHANGE_LISTENER_ERROR = "RP_CHANGE_LISTENER_ERROR";
public final static String RP_CHANGE_CHKPT_INIT_FAILED = "RP_CHANGE_CHKPT_INIT_FAILED";
public final static String RP_CHANGE_DETECTOR_ERROR = "RP_CHANGE_DETECTOR_ERROR";
public final static String RP_CHANGELOG_TRUNCATION_FAILED = "RP_CHANGELOG_TRUNCATION_FAILED";
public final static String RP_CHANGE_DISPATCH_ERROR = "RP_CHANGE_DISPATCH_ERROR";
public final static String RP_TYPE_IS_NULL = "RP_TYPE_IS_NULL";
public final static String RP_TYPE_NOT_SUPPORTED = "RP_TYPE_NOT_SUPPORTED";
public final static String RP_LIST_TOO_LONG = "RP_LIST_TOO_LONG";
public final static String RP_NON_STRING_ELEMENT = "RP_NON_STRING_ELEMENT";
//
// Notes Resource strings
//
public static final String RESTYPE_NEW_DOMINO = "RESTYPE_NEW_DOMINO";
public static final String RES_LOGIN_MOD_NEW_DOMINO = "RES_LOGIN_MOD_NEW_DOMINO";
public static final String RES_LOGIN_MOD_DOMINO_SYNC = "RES_LOGIN_MOD_DOMINO_SYNC";
// Tree Servlet
public final static String UI_TREE_SERVLET_REQUEST_UNSUPPORTED = "UI_TREE_SERVLET_REQUEST_UNSUPPORTED";
public final static String UI_TREE_SERVLET_EXPAND_MISSING_ID = "UI_TREE_SERVLET_EXPAND_MISSING_ID";
// RPC Servlet
public final static String UI_RPC_SERVLET_LOGIN_TIMEOUT_MESSAGE = "UI_RPC_SERVLET_LOGIN_TIMEOUT_MESSAGE";
public final static String UI_RPC_SERVLET_NO_ID_PARAMETER = "UI_RPC_SERVLET_NO_ID_PARAMETER";
public final static String UI_RPC_SERVLET_ERROR_OCCURRED = "UI_RPC_SERVLET_ERROR_OCCURRED";
// Activity Status Servlet
public final static String UI_ACTIVITY_STATUS_SERVLET__CANT_PROCESS_REQUEST = "UI_ACTIVITY_STATUS_SERVLET__CANT_PROCESS_REQUEST";
/**
 * The preceding constant's identifier and value both contain a double underscore. Anything that
 * matches that key must keep both underscores.
 */
public final static String UI_ACTIVITY_STATUS_SERVLET_ACTIVITY_TYPE = "UI_ACTIVITY_STATUS_SERVLET_ACTIVITY_TYPE";
public final static String UI_ACTIVITY_STATUS_SERVLET_SESSION_NOT_FOUND = "UI_ACTIVITY_STATUS_SERVLET_SESSION_NOT_FOUND";
public final static String UI_ACTIVITY_STATUS_SERVLET_SUBJECT_NOT_FOUND = "UI_ACTIVITY_STATUS_SERVLET_SUBJECT_NOT_FOUND";
// Desktop
public final static String UI_NOTIFY_TRUST_CERT_TITLE = "UI_NOTIFY_TRUST_CERT_TITLE";
public final static String UI_NOTIFY_TRUST_CERT_LINE1 = "UI_NOTIFY_TRUST_CERT_LINE1";
public final static String UI_NOTIFY_TRUST_CERT_LINE3 = "UI_NOTIFY_TRUST_CERT_LINE3";
public final static String UI_NOTIFY_INVALID_PROPERTIES_TITLE = "UI_NOTIFY_INVALID_PROPERTIES_TITLE";
public final static String UI_NOTIFY_INVALID_PROPERTIES_MSG = "UI_NOTIFY_INVALID_PROPERTIES_MSG";
public final static String UI_QUESTION_RECOVER_TITLE = "UI_QUESTION_RECOVER_TITLE";
public final static String UI_QUESTION_RECOVER_MSG = "UI_QUESTION_RECOVER_MSG";
// Debug Dialog
public final static String UI_DEBUG_DIALOG_TITLE = "UI_DEBUG_DIALOG_TITLE";
public final static String UI_DEBUG_DIALOG_VIEW = "UI_DEBUG_DIALOG_VIEW";
public final static String UI_DEBUG_DIALOG_VIEW_OPERATION = "UI_DEBUG_DIALOG_VIEW_OPERATION";
public final static String UI_DEBUG_DIALOG_VIEW_CREATE = "UI_DEBUG_DIALOG_VIEW_CREATE";
public final static String UI_DEBUG_DIALOG_VIEW_UPDATE = "UI_DEBUG_DIALOG_VIEW_UPDATE";
public final static String UI_DEBUG_DIALOG_VIEW_TYPE = "UI_DEBUG_DIALOG_VIEW_TYPE";
public final static String UI_DEBUG_DIALOG_VIEW_NAME = "UI_DEBUG_DIALOG_VIEW_NAME";
public final static String UI_DEBUG_DIALOG_SESSION = "UI_DEBUG_DIALOG_SESSION";
public final static String UI_DEBUG_DIALOG_SESSION_SERVER = "UI_DEBUG_DIALOG_SESSION_SERVER";
public final static String UI_DEBUG_DIALOG_SESSION_USER = "UI_DEBUG_DIALOG_SESSION_USER";
public final static String UI_DEBUG_DIALOG_SESSION_PASSWORD = "UI_DEBUG_DIALOG_SESSION_PASSWORD";
public final static String UI_DEBUG_DIALOG_SESSION_APPLICATION = "UI_DEBUG_DIALOG_SESSION_APPLICATION";
public final static String UI_DEBUG_DIALOG_BREAKPOINTS = "UI_DEBUG_DIALOG_BREAKPOINTS";
public final static String UI_FORM_BREAKPOINT_POST_CHECKOUT_VIEW = "UI_FORM_BREAKPOINT_POST_CHECKOUT_VIEW";
public final static String UI_FORM_BREAKPOINT_POST_GET_VIEW = "UI_FORM_BREAKPOINT_POST_GET_VIEW";
}
