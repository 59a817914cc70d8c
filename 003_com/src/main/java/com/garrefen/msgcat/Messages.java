package com.garrefen.msgcat;

/**
 * Message catalog keys: severity labels, product names, log and audit keys,
 * and reconciliation and situation keys.
 */
public interface Messages {

    // Generic Message Severity names
    public static String ok = "ok";

    /**
     * Like every field of this interface, this is implicitly public, static and final and is set
     * from a string literal, so it is a compile-time constant. The compiler copies the text into
     * each class that reads it. A changed value reaches a caller only after that caller is
     * recompiled as well.
     */
    public static String warning = "warning";

    /**
     * These three severity values are lowercase words rather than the upper-case field name used
     * everywhere else. They also differ from the UI_MSG_SEVERITY_* values below, so one set cannot
     * stand in for the other in a lookup or comparison.
     */
    public static String error = "error";

    // UI Severity name message ids

    public static String UI_MSG_SEVERITY_OK = "UI_MSG_SEVERITY_OK";

    /**
     * From here on, each value spells its own field name exactly. Renaming a field leaves the text
     * the catalog sees unchanged. Editing the text changes which entry is read, and the new text
     * must match a catalog key character for character.
     */
    public static String UI_MSG_SEVERITY_WARNING = "UI_MSG_SEVERITY_WARNING";

    public static String UI_MSG_SEVERITY_ERROR = "UI_MSG_SEVERITY_ERROR";

    /**
     * Each value equals its field name, and the compiler rejects duplicate field names, so no two
     * keys here share a value. A new field whose text copies an existing one would make both names
     * read the same entry.
     */
    public static String UI_HELP_LANGUAGE = "UI_HELP_LANGUAGE";

    /**
     * Name of the product for display purposes.
     */
    public static String PRODUCT_NAME = "PRODUCT_NAME";

    /**
     * Name of the auditor product for display purposes.
     */
    public static String AUDITOR_PRODUCT_NAME = "AUDITOR_PRODUCT_NAME";

    /**
     * Log messages
     */

    public static String LG_TEST_INFO = "LG_TEST_INFO";

    /**
     * A class implementing this interface sees all these names unqualified, so a field or local of
     * the same name in that class hides the constant.
     */
    public static String LG_TEST_WARNING = "LG_TEST_WARNING";

    public static String LG_TEST_ERROR = "LG_TEST_ERROR";

    public static String LG_TEST_FATAL = "LG_TEST_FATAL";

    public static String LG_TEST_ONEPARAM = "LG_TEST_ONEPARAM";

    public static String LG_TEST_THREEPARAMS = "LG_TEST_THREEPARAMS";

    /**
     * LG_TEST_1PARAM and LG_TEST_ONEPARAM hold different strings, as do LG_TEST_3PARAMS and
     * LG_TEST_THREEPARAMS, so each names a separate entry. The count in a name is only part of the
     * key, and nothing here checks it against the arguments a caller supplies.
     */
    public static String LG_TEST_1PARAM = "LG_TEST_1PARAM";

    public static String LG_TEST_2PARAMS = "LG_TEST_2PARAMS";

    public static String LG_TEST_3PARAMS = "LG_TEST_3PARAMS";

    public static String LG_TEST_4PARAMS = "LG_TEST_4PARAMS";

    public static String LG_TEST_5PARAMS = "LG_TEST_5PARAMS";

    public static String LG_TEST_6PARAMS = "LG_TEST_6PARAMS";

    public static String LG_TEST_7PARAMS = "LG_TEST_7PARAMS";

    public static String LG_TEST_8PARAMS = "LG_TEST_8PARAMS";

    public static String LG_TEST_9PARAMS = "LG_TEST_9PARAMS";

    public static String LG_TEST_10PARAMS = "LG_TEST_10PARAMS";

    public static String LG_TEST_THREEPARAMS_NAME_REPLACEMENT = "LG_TEST_THREEPARAMS_NAME_REPLACEMENT";

    public static String LG_PUBLISHER_SHUTDOWN = "LG_PUBLISHER_SHUTDOWN";

    public static String LG_TRACE_FILE_INIT_FAILURE = "LG_TRACE_FILE_INIT_FAILURE";

    public static String LG_TRACE_PUBLISH_FAILURE = "LG_TRACE_PUBLISH_FAILURE";

    public static String LG_TRACE_TOO_MANY_FAILURES = "LG_TRACE_TOO_MANY_FAILURES";

    public static String LG_SYSLOG_PUBLISH_FAILURE = "LG_SYSLOG_PUBLISH_FAILURE";

    public static String LG_SYSLOG_QUERY_RESULT = "LG_SYSLOG_QUERY_RESULT";

    public static String LG_CAUSE_START = "LG_CAUSE_START";

    public static String LG_CAUSE_END = "LG_CAUSE_END";

    public static String LG_SYSLOG_DUMP_USAGE = "LG_SYSLOG_DUMP_USAGE";

    public static String LG_SYSLOG_SECURITY_INVALID_REQUEST = "LG_SYSLOG_SECURITY_INVALID_REQUEST";

    public static String LG_SYSLOG_ERR_REF = "LG_SYSLOG_ERR_REF";

    // Object type names
    public static String LG_ADMINISTRATOR = "LG_ADMINISTRATOR";

    public static String LG_ADMIN_GROUP = "LG_ADMIN_GROUP";

    public static String LG_AUDIT_CONFIG = "LG_AUDIT_CONFIG";

    public static String LG_APPLICATION = "LG_APPLICATION";

    public static String LG_OBJECT_GROUP = "LG_OBJECT_GROUP";

    public static String LG_POLICY = "LG_POLICY";

    public static String LG_PROVISIONING_TASK = "LG_PROVISIONING_TASK";

    public static String LG_RESOURCE = "LG_RESOURCE";

    public static String LG_ROLE = "LG_ROLE";

    public static String LG_RESOURCE_ACCOUNT = "LG_RESOURCE_ACCOUNT";

    public static String LG_RESOURCE_OBJECT = "LG_RESOURCE_OBJECT";

    public static String LG_USER = "LG_USER";

    public static String LG_LIGHTHOUSE_ACCOUNT = "LG_LIGHTHOUSE_ACCOUNT";

    public static String LG_TASK_INSTANCE = "LG_TASK_INSTANCE";

    public static String LG_TASK_DEFINITION = "LG_TASK_DEFINITION";

    public static String LG_RISK_REPORT_TASK = "LG_RISK_REPORT_TASK";

    public static String LG_REMEDY_CONFIG = "LG_REMEDY_CONFIG";

    public static String LG_TASK_SCHEDULE = "LG_TASK_SCHEDULE";

    public static String LG_EMAIL_TEMPLATE = "LG_EMAIL_TEMPLATE";

    public static String LG_LOGIN_CONFIG = "LG_LOGIN_CONFIG";

    public static String LG_EMAIL = "LG_EMAIL";

    public static String LG_TEST_NOTIFICATION = "LG_TEST_NOTIFICATION";

    public static String LG_PROVISIONING_REQUEST = "LG_PROVISIONING_REQUEST";

    public static String LG_WORKFLOW_TASK = "LG_WORKFLOW_TASK";

    public static String LG_WORKFLOW_CASE = "LG_WORKFLOW_CASE";

    public static String LG_WORKFLOW_PROCESS = "LG_WORKFLOW_PROCESS";

    // Actions

    public static String LG_APPROVE = "LG_APPROVE";

    public static String LG_CHANGE = "LG_CHANGE";

    public static String LG_CONNECT = "LG_CONNECT";

    public static String LG_CONFIGURE = "LG_CONFIGURE";

    public static String LG_CREATE = "LG_CREATE";

    public static String LG_CREDENTIALS_EXPIRED = "LG_CREDENTIALS_EXPIRED";

    public static String LG_DELETE = "LG_DELETE";

    public static String LG_DEPROVISION = "LG_DEPROVISION";

    public static String LG_DISCONNECT = "LG_DISCONNECT";

    public static String LG_LAUNCH = "LG_LAUNCH";

    public static String LG_LOAD = "LG_LOAD";

    public static String LG_LOCK = "LG_LOCK";

    public static String LG_LOGIN = "LG_LOGIN";

    public static String LG_LOGOUT = "LG_LOGOUT";

    public static String LG_MODIFY = "LG_MODIFY";

    public static String LG_MODIFY_OLD = "LG_MODIFY_OLD";

    public static String LG_PROVISION = "LG_PROVISION";

    public static String LG_NATIVE_CHANGE = "LG_NATIVE_CHANGE";

    public static String LG_RESET = "LG_RESET";

    public static String LG_REJECT = "LG_REJECT";

    public static String LG_REPROVISION = "LG_REPROVISION";

    public static String LG_RENAME = "LG_RENAME";

    public static String LG_TERMINATE = "LG_TERMINATE";

    public static String LG_UNLINK = "LG_UNLINK";

    public static String LG_LINK = "LG_LINK";

    public static String LG_VIEW = "LG_VIEW";

    public static String LG_DISABLE = "LG_DISABLE";

    public static String LG_ENABLE = "LG_ENABLE";

    public static String LG_REQUEST_RECONCILE = "LG_REQUEST_RECONCILE";

    public static String LG_CANCEL_RECONCILE = "LG_CANCEL_RECONCILE";

    // Results

    public static String LG_SUCCESS = "LG_SUCCESS";

    public static String LG_FAILURE = "LG_FAILURE";

    // Attribute values

    public static String LG_NO_VALUE = "LG_NO_VALUE";

    public static String LG_START_WORKFLOW = "LG_START_WORKFLOW";

    public static String LG_END_WORKFLOW = "LG_END_WORKFLOW";

    public static String LG_START_ACTIVITY = "LG_START_ACTIVITY";

    public static String LG_END_ACTIVITY = "LG_END_ACTIVITY";

    public static String LG_START_PROCESS = "LG_START_PROCESS";

    public static String LG_END_PROCESS = "LG_END_PROCESS";

    public static String LG_UPDATE_AUTHENTICATION_ANSWERS = "LG_UPDATE_AUTHENTICATION_ANSWERS";

    public static String LG_USERNAME_RECOVERY = "LG_USERNAME_RECOVERY";

    public static String LG_CHALLENGE_RESPONSE = "LG_CHALLENGE_RESPONSE";

    public static String LG_PRE_OPERATION = "LG_PRE_OPERATION";

    public static String LG_POST_OPERATION = "LG_POST_OPERATION";

    public static String LG_NOTIFY = "LG_NOTIFY";

    public static String LG_PENDING_CREATE = "LG_PENDING_CREATE";

    public static String LG_PENDING_UPDATE = "LG_PENDING_UPDATE";

    public static String LG_PENDING_DELETE = "LG_PENDING_DELETE";

    public static String LG_PENDING_ENABLE = "LG_PENDING_ENABLE";

    public static String LG_PENDING_DISABLE = "LG_PENDING_DISABLE";

    public static String LG_PENDING_RENAME = "LG_PENDING_RENAME";

    public static String LG_COMPLETED = "LG_COMPLETED";

    public static String LG_NOT_COMPLETED = "LG_NOT_COMPLETED";

    // Failure values

    public static String LG_INVALID_CREDENTIALS = "LG_INVALID_CREDENTIALS";

    public static String LG_INSUFFICIENT_PRIVILEGES = "LG_INSUFFICIENT_PRIVILEGES";

    public static String LG_DATABASE_ACCESS_FAILED = "LG_DATABASE_ACCESS_FAILED";

    public static String LG_NO_RECONCILER = "LG_NO_RECONCILER";

    public static String LG_ACCOUNT_DISABLED = "LG_ACCOUNT_DISABLED";

    public static String LG_ACCOUNT_LOCKED = "LG_ACCOUNT_LOCKED";

    public static String LG_ACCOUNT_QUESTION_LOCKED = "LG_ACCOUNT_QUESTION_LOCKED";

    public static String LG_POLICY_VIOLATION = "LG_POLICY_VIOLATION";

    public static String LG_AUDIT_PUBLISH_FAILURE = "LG_AUDIT_PUBLISH_FAILURE";
    
    // Reconciliation situations and responses

    public static String AR_SITUATION_NAME_COLLISION = "AR_SITUATION_NAME_COLLISION";

    public static String AR_SITUATION_NAME_CONFIRMED = "AR_SITUATION_NAME_CONFIRMED";

    public static String AR_SITUATION_NAME_DELETED = "AR_SITUATION_NAME_DELETED";

    public static String AR_SITUATION_NAME_DISPUTED = "AR_SITUATION_NAME_DISPUTED";

    public static String AR_SITUATION_NAME_FOUND = "AR_SITUATION_NAME_FOUND";

    public static String AR_SITUATION_NAME_MISSING = "AR_SITUATION_NAME_MISSING";

    public static String AR_SITUATION_NAME_UNASSIGNED = "AR_SITUATION_NAME_UNASSIGNED";

    public static String AR_SITUATION_NAME_UNKNOWN = "AR_SITUATION_NAME_UNKNOWN";

    public static String AR_SITUATION_NAME_UNMATCHED = "AR_SITUATION_NAME_UNMATCHED";

    public static String AR_SITUATION_MSG_CONFIRMED = "AR_SITUATION_MSG_CONFIRMED";

    public static String AR_SITUATION_MSG_DELETED = "AR_SITUATION_MSG_DELETED";

    public static String AR_SITUATION_MSG_FOUND = "AR_SITUATION_MSG_FOUND";

    public static String AR_SITUATION_MSG_MISSING = "AR_SITUATION_MSG_MISSING";

    public static String AR_SITUATION_MSG_COLLISION = "AR_SITUATION_MSG_COLLISION";

    /**
     * The HELP keys cover eight situations: every NAME situation except UNKNOWN. The MSG keys
     * above cover five: CONFIRMED, DELETED, FOUND, MISSING and COLLISION. Code that maps a
     * situation to its HELP or MSG key must handle a situation that has none.
     */
    public static String AR_SITUATION_HELP_COLLISION = "AR_SITUATION_HELP_COLLISION";

    public static String AR_SITUATION_HELP_CONFIRMED = "AR_SITUATION_HELP_CONFIRMED";

    public static String AR_SITUATION_HELP_DELETED = "AR_SITUATION_HELP_DELETED";

    public static String AR_SITUATION_HELP_MISSING = "AR_SITUATION_HELP_MISSING";

    public static String AR_SITUATION_HELP_FOUND = "AR_SITUATION_HELP_FOUND";

    public static String AR_SITUATION_HELP_UNASSIGNED = "AR_SITUATION_HELP_UNASSIGNED";

    public static String AR_SITUATION_HELP_UNMATCHED = "AR_SITUATION_HELP_UNMATCHED";

    public static String AR_SITUATION_HELP_DISPUTED = "AR_SITUATION_HELP_DISPUTED";

    public static String AR_RESPONSE_HELP = "AR_RESPONSE_HELP";

    public static String AR_POLICY_SCOPE_GLOBAL = "AR_POLICY_SCOPE_GLOBAL";

    public static String AR_POLICY_SCOPE_RESOURCE_TYPE = "AR_POLICY_SCOPE_RESOURCE_TYPE";

    public static String AR_POLICY_INHERITED = "AR_POLICY_INHERITED";

    public static String AR_RESPONSE_REPORT = "AR_RESPONSE_REPORT";

    public static String AR_RESPONSE_DO_NOTHING = "AR_RESPONSE_DO_NOTHING";

    /**
     * AR_DID_NOTHING is a separate key from AR_RESPONSE_DO_NOTHING just above, and the two are not
     * interchangeable.
     */
    public static String AR_DID_NOTHING = "AR_DID_NOTHING";

    public static String AR_RESPONSE_ACCEPT = "AR_RESPONSE_ACCEPT";

    public static String AR_RESPONSE_REJECT = "AR_RESPONSE_REJECT";

    // Reconcile messages
    public static String AR_RECON_TERMINATED = "AR_RECON_TERMINATED";

    public static String AR_RECON_HAD_EXCEPTION = "AR_RECON_HAD_EXCEPTION";

    public static String AR_ACCOUNT_LIST_FAILED = "AR_ACCOUNT_LIST_FAILED";

    public static String AR_ACCOUNT_ITERATOR_FAILED = "AR_ACCOUNT_ITERATOR_FAILED";

    public static String AR_ACCOUNTID_GENERATE_FAILED = "AR_ACCOUNTID_GENERATE_FAILED";

    public static String AR_ACCOUNT_RECONCILE_FAILED = "AR_ACCOUNT_RECONCILE_FAILED";

    public static String AR_ACCOUNTINFO_TOO_OLD = "AR_ACCOUNTINFO_TOO_OLD";

    public static String AR_POTENTIAL_ACCOUNT_DISPUTE = "AR_POTENTIAL_ACCOUNT_DISPUTE";

    public static String AR_NO_SUCH_PROXY_ADMIN = "AR_NO_SUCH_PROXY_ADMIN";

    public static String AR_RECON_SERVER_FAILED = "AR_RECON_SERVER_FAILED";

    public static String AR_RECON_INTERNAL_ERROR = "AR_RECON_INTERNAL_ERROR";

    public static String AR_PRERECON_WORKFLOW_FAILED = "AR_PRERECON_WORKFLOW_FAILED";

    public static String AR_PRERECON_WORKFLOW_ERROR = "AR_PRERECON_WORKFLOW_ERROR";

    public static String AR_EXAMINE_RESOURCE_PREP_FAILED = "AR_EXAMINE_RESOURCE_PREP_FAILED";

    public static String AR_RECORD_CLAIMS_FAILED = "AR_RECORD_CLAIMS_FAILED";

    public static String AR_GET_ADAPTER_FAILED = "AR_GET_ADAPTER_FAILED";

    public static String AR_EXAMINE_LIGHTHOUSE_FAILED = "AR_EXAMINE_LIGHTHOUSE_FAILED";

    public static String AR_QUEUE_RECONCILES_FAILED = "AR_QUEUE_RECONCILES_FAILED";

    public static String AR_POSTRECON_WORKFLOW_FAILED = "AR_POSTRECON_WORKFLOW_FAILED";

    public static String AR_POSTRECON_WORKFLOW_ERROR = "AR_POSTRECON_WORKFLOW_ERROR";

    public static String AR_USER_EXAMINE_FAILED = "AR_USER_EXAMINE_FAILED";

    public static String AR_USER_RESPONSE_FAILED = "AR_USER_RESPONSE_FAILED";

    public static String AR_PERACCOUNT_WORKFLOW_FAILED = "AR_PERACCOUNT_WORKFLOW_FAILED";

    public static String AR_PERACCOUNT_WORKFLOW_ERROR = "AR_PERACCOUNT_WORKFLOW_ERROR";

    public static String AR_FAILED_TO_LOCK_USER_FOR_EXAMINE = "AR_FAILED_TO_LOCK_USER_FOR_EXAMINE";

    public static String AR_FAILED_TO_LOCK_USER_FOR_RESPOND = "AR_FAILED_TO_LOCK_USER_FOR_RESPOND";

    public static String AR_CONCURRENCY_FAILURE = "AR_CONCURRENCY_FAILURE";

    public static String AR_RESPONSE_USER_MISMATCH = "AR_RESPONSE_USER_MISMATCH";

    public static String AR_PROCESSED_N_ACCOUNTS = "AR_PROCESSED_N_ACCOUNTS";

    public static String AR_WARNINGS_DURING_PROCESSING = "AR_WARNINGS_DURING_PROCESSING";

    public static String AR_ERROR_LIMIT_REACHED = "AR_ERROR_LIMIT_REACHED";

    public static String AR_NO_PROXY_ADMIN = "AR_NO_PROXY_ADMIN";

    public static String AR_NO_PROXY_NO_WORKFLOW = "AR_NO_PROXY_NO_WORKFLOW";

    public static String AR_NO_PROXY_NO_RESPONSE = "AR_NO_PROXY_NO_RESPONSE";

    public static String AR_CANCELED_FULL_RECONCILE = "AR_CANCELED_FULL_RECONCILE";

    public static String AR_CANCELED_INCREMENTAL_RECONCILE = "AR_CANCELED_INCREMENTAL_RECONCILE";

    public static String AR_NO_RECONCILE_TO_CANCEL = "AR_NO_RECONCILE_TO_CANCEL";

    public static String AR_REQUESTED_FULL_RECONCILE = "AR_REQUESTED_FULL_RECONCILE";

    public static String AR_REQUESTED_INCREMENTAL_RECONCILE = "AR_REQUESTED_INCREMENTAL_RECONCILE";

    public static String AR_REQUESTED_ACCOUNT_RECONCILE = "AR_REQUESTED_ACCOUNT_RECONCILE";

    public static String AR_REQUEST_SUBSUMED_BY_FULL = "AR_REQUEST_SUBSUMED_BY_FULL";

    public static String AR_INCREMENTAL_REQUEST_PREEMPTED = "AR_INCREMENTAL_REQUEST_PREEMPTED";

    public static String AR_REQUEST_SUBSUMED_BY_INCREMENTAL = "AR_REQUEST_SUBSUMED_BY_INCREMENTAL";

    public static String AR_NO_AVAILABLE_RECONCILER = "AR_NO_AVAILABLE_RECONCILER";

    public static String AR_UNABLE_TO_REQUEST_RECONCILE = "AR_UNABLE_TO_REQUEST_RECONCILE";

    public static String AR_UNRECOVERABLE_ACCOUNT_ERROR = "AR_UNRECOVERABLE_ACCOUNT_ERROR";

    public static String AR_RECOVERABLE_ACCOUNT_ERROR = "AR_RECOVERABLE_ACCOUNT_ERROR";

    public static String AR_UNIDENTIFIABLE_ACCOUNT = "AR_UNIDENTIFIABLE_ACCOUNT";

    public static String AR_UNIDENTIFIABLE_CLAIM = "AR_UNIDENTIFIABLE_CLAIM";

    public static String AR_INVALID_ACCOUNT_TYPE = "AR_INVALID_ACCOUNT_TYPE";

    public static String AR_NATIVE_DELETE_THRESHOLD_REACHED = "AR_NATIVE_DELETE_THRESHOLD_REACHED";

    /**
     * MIN and MAX are separate entries, and the caller decides which of them applies.
     */
    public static String AR_INVALID_NUMERIC_VALUE_MIN = "AR_INVALID_NUMERIC_VALUE_MIN";

    public static String AR_INVALID_NUMERIC_VALUE_MAX = "AR_INVALID_NUMERIC_VALUE_MAX";

    public static String AR_EXPLAIN_RECONCILE = "AR_EXPLAIN_RECONCILE";

    public static String AR_USER_CLAIMS_ACCOUNT = "AR_USER_CLAIMS_ACCOUNT";

    public static String AR_NO_CLAIMS_ON_ACCOUNT = "AR_NO_CLAIMS_ON_ACCOUNT";

    public static String AR_EXPECTING_ACCOUNT = "AR_EXPECTING_ACCOUNT";

    public static String AR_NOT_EXPECTING_ACCOUNT = "AR_NOT_EXPECTING_ACCOUNT";

    public static String AR_ACCOUNT_EXISTS_ON_RESOURCE = "AR_ACCOUNT_EXISTS_ON_RESOURCE";

    public static String AR_ACCOUNT_DOES_NOT_EXIST = "AR_ACCOUNT_DOES_NOT_EXIST";

    public static String AR_INVALID_CORRELATION_RULE_RESULT = "AR_INVALID_CORRELATION_RULE_RESULT";

    public static String AR_INVALID_CORRELATION_RESULT = "AR_INVALID_CORRELATION_RESULT";

    public static String AR_CORRELATED_USER = "AR_CORRELATED_USER";

    public static String AR_RULE_CORRELATED_USER = "AR_RULE_CORRELATED_USER";

    public static String AR_NO_CORRELATION_MATCHES = "AR_NO_CORRELATION_MATCHES";

    public static String AR_RULE_CORRELATED_NONE = "AR_RULE_CORRELATED_NONE";

    public static String AR_CONFIRMED_USER = "AR_CONFIRMED_USER";

    public static String AR_ACCOUNT_TYPE_ASSIGNED = "AR_ACCOUNT_TYPE_ASSIGNED";

    public static String AR_NO_CONFIRMATION_MATCHES = "AR_NO_CONFIRMATION_MATCHES";

    public static String AR_DISCOVERED_SITUATION = "AR_DISCOVERED_SITUATION";

    public static String AR_RESULTING_SITUATION = "AR_RESULTING_SITUATION";

    public static String AR_SITUATION_FINALIZED = "AR_SITUATION_FINALIZED";

    public static String AR_SITUATION_MANUALLY_REPAIRED = "AR_SITUATION_MANUALLY_REPAIRED";

    /**
     * The AR_STATUS_* values carry no order or numeric rank, so comparing two of them only tells
     * whether they are equal.
     */
    public static String AR_STATUS_UNKNOWN = "AR_STATUS_UNKNOWN";

    public static String AR_STATUS_COMPLETE = "AR_STATUS_COMPLETE";

    public static String AR_STATUS_COMPLETE_WITH_ERRORS = "AR_STATUS_COMPLETE_WITH_ERRORS";

    public static String AR_STATUS_FAILED = "AR_STATUS_FAILED";

    public static String AR_STATUS_EXAMINING_RESOURCE = "AR_STATUS_EXAMINING_RESOURCE";

    public static String AR_STATUS_EXAMINING_LIGHTHOUSE = "AR_STATUS_EXAMINING_LIGHTHOUSE";

    public static String AR_STATUS_INDEXING_ACCOUNTS = "AR_STATUS_INDEXING_ACCOUNTS";

    public static String AR_STATUS_INDEXING_USERS = "AR_STATUS_INDEXING_USERS";

    public static String AR_STATUS_RECONCILING = "AR_STATUS_RECONCILING";

    public static String AR_STATUS_RESPONDING = "AR_STATUS_RESPONDING";

    public static String AR_STATUS_PENDING = "AR_STATUS_PENDING";

    public static String AR_STATUS_CANCELLED = "AR_STATUS_CANCELLED";

    public static String AR_OWNER_UNKNOWN = "AR_OWNER_UNKNOWN";

    public static String AR_CHECK_PENDING_UPDATE_FAILED = "AR_CHECK_PENDING_UPDATE_FAILED";

    public static String AR_CANNOT_ACT_PENDING_UPDATE = "AR_CANNOT_ACT_PENDING_UPDATE";

    public static String AR_CANNOT_ACT_CANNOT_LOCK_USER = "AR_CANNOT_ACT_CANNOT_LOCK_USER";
}
