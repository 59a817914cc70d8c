package com.garrefen.msgcat;

/**
 * Message catalog keys; each key's value is its own name.
 */
public interface Messages
{
    /**
     * Java copies these compile-time constants into every class that reads them, so a changed
     * value only reaches classes recompiled against this interface. A class built earlier keeps
     * the old string. Keep each value equal to its own name, since that is the rule this interface
     * states. A value that drifts from its name would be looked up under a string nobody expects.
     */
    public static final String AR_CONCURRENT_MOD_TO_ACCOUNT_INDEX_ENTRY_X = "AR_CONCURRENT_MOD_TO_ACCOUNT_INDEX_ENTRY_X";
    public static final String AR_CONCURRENT_CREATE_USER_X = "AR_CONCURRENT_CREATE_USER_X";
    /**
     * Each AR_RESPONSE_ key below is followed by a base key and its _SUCCEEDED and _FAILED forms,
     * so one response takes four keys in a fixed order. A new response should add all four
     * together, or some outcome will have no key to report under.
     */
    public static final String AR_RESPONSE_LINK_ACCOUNT_TO_USER = "AR_RESPONSE_LINK_ACCOUNT_TO_USER";
    public static final String AR_LINK_ACCOUNT_X_TO_USER_Y = "AR_LINK_ACCOUNT_X_TO_USER_Y";
    public static final String AR_LINK_ACCOUNT_X_TO_USER_Y_SUCCEEDED = "AR_LINK_ACCOUNT_X_TO_USER_Y_SUCCEEDED";
    public static final String AR_LINK_ACCOUNT_X_TO_USER_Y_FAILED = "AR_LINK_ACCOUNT_X_TO_USER_Y_FAILED";
    public static final String AR_RESPONSE_REFRESH_LINK_TO_ACCOUNT = "AR_RESPONSE_REFRESH_LINK_TO_ACCOUNT";
    public static final String AR_REFRESH_LINK_USER_X_TO_ACCOUNT_Y = "AR_REFRESH_LINK_USER_X_TO_ACCOUNT_Y";
    public static final String AR_REFRESH_LINK_USER_X_TO_ACCOUNT_Y_SUCCEEDED = "AR_REFRESH_LINK_USER_X_TO_ACCOUNT_Y_SUCCEEDED";
    public static final String AR_REFRESH_LINK_USER_X_TO_ACCOUNT_Y_FAILED = "AR_REFRESH_LINK_USER_X_TO_ACCOUNT_Y_FAILED";
    public static final String AR_RESPONSE_UNLINK_ACCOUNT_FROM_USER = "AR_RESPONSE_UNLINK_ACCOUNT_FROM_USER";
    public static final String AR_UNLINK_ACCOUNT_X_FROM_USER_Y = "AR_UNLINK_ACCOUNT_X_FROM_USER_Y";
    public static final String AR_UNLINK_ACCOUNT_X_FROM_USER_Y_SUCCEEDED = "AR_UNLINK_ACCOUNT_X_FROM_USER_Y_SUCCEEDED";
    public static final String AR_UNLINK_ACCOUNT_X_FROM_USER_Y_FAILED = "AR_UNLINK_ACCOUNT_X_FROM_USER_Y_FAILED";
    public static final String AR_RESPONSE_CREATE_ACCOUNT_FOR_USER = "AR_RESPONSE_CREATE_ACCOUNT_FOR_USER";
    public static final String AR_CREATE_ACCOUNT_X_FOR_USER_Y = "AR_CREATE_ACCOUNT_X_FOR_USER_Y";
    public static final String AR_CREATE_ACCOUNT_X_FOR_USER_Y_SUCCEEDED = "AR_CREATE_ACCOUNT_X_FOR_USER_Y_SUCCEEDED";
    public static final String AR_CREATE_ACCOUNT_X_FOR_USER_Y_FAILED = "AR_CREATE_ACCOUNT_X_FOR_USER_Y_FAILED";
    public static final String AR_RESPONSE_DELETE_ACCOUNT = "AR_RESPONSE_DELETE_ACCOUNT";
    public static final String AR_DELETE_ACCOUNT_X = "AR_DELETE_ACCOUNT_X";
    public static final String AR_DELETE_ACCOUNT_X_SUCCEEDED = "AR_DELETE_ACCOUNT_X_SUCCEEDED";
    public static final String AR_DELETE_ACCOUNT_X_FAILED = "AR_DELETE_ACCOUNT_X_FAILED";
    public static final String AR_RESPONSE_DISABLE_ACCOUNT = "AR_RESPONSE_DISABLE_ACCOUNT";
    public static final String AR_DISABLE_ACCOUNT_X = "AR_DISABLE_ACCOUNT_X";
    public static final String AR_DISABLE_ACCOUNT_X_SUCCEEDED = "AR_DISABLE_ACCOUNT_X_SUCCEEDED";
    public static final String AR_DISABLE_ACCOUNT_X_FAILED = "AR_DISABLE_ACCOUNT_X_FAILED";
    /**
     * Creating a new user has two outcomes beyond _SUCCEEDED and _FAILED: _DOES_NOT_CORRELATE and
     * _FAILED_TO_CORRELATE. Callers that handle every outcome of this response must cover all
     * four, not just the usual pair.
     */
    public static final String AR_RESPONSE_CREATE_NEW_USER = "AR_RESPONSE_CREATE_NEW_USER";
    public static final String AR_CREATE_NEW_USER_FROM_ACCOUNT_X = "AR_CREATE_NEW_USER_FROM_ACCOUNT_X";
    public static final String AR_CREATE_NEW_USER_FROM_ACCOUNT_X_SUCCEEDED = "AR_CREATE_NEW_USER_FROM_ACCOUNT_X_SUCCEEDED";
    public static final String AR_CREATE_NEW_USER_FROM_ACCOUNT_X_FAILED = "AR_CREATE_NEW_USER_FROM_ACCOUNT_X_FAILED";
    public static final String AR_CREATE_NEW_USER_FROM_ACCOUNT_X_DOES_NOT_CORRELATE = "AR_CREATE_NEW_USER_FROM_ACCOUNT_X_DOES_NOT_CORRELATE";
    public static final String AR_CREATE_NEW_USER_FROM_ACCOUNT_X_FAILED_TO_CORRELATE = "AR_CREATE_NEW_USER_FROM_ACCOUNT_X_FAILED_TO_CORRELATE";
    /**
     * From here to the timeout keys, the AR_ keys are single messages with no success or failure
     * variants. Renaming one changes both the constant and the string it stands for.
     */
    public static final String AR_ACCOUNT_X_DISCLAIMED_BY_USER_Y = "AR_ACCOUNT_X_DISCLAIMED_BY_USER_Y";
    public static final String AR_ACCOUNT_X_LACKS_GUID = "AR_ACCOUNT_X_LACKS_GUID";
    public static final String AR_NO_INDEX_WITH_GUID_X = "AR_NO_INDEX_WITH_GUID_X";
    public static final String AR_NO_INDEX_WITH_RESOURCE_AND_ACCOUNTID = "AR_NO_INDEX_WITH_RESOURCE_AND_ACCOUNTID";
    public static final String AR_ACCOUNT_INDEX_GUID_WRONG_RESOURCE = "AR_ACCOUNT_INDEX_GUID_WRONG_RESOURCE";
    public static final String AR_ACCOUNT_INDEX_GUID_NOT_UNIQUE = "AR_ACCOUNT_INDEX_GUID_NOT_UNIQUE";
    public static final String AR_INDEX_RESOURCE_AND_ACCOUNTID_NOT_UNIQUE = "AR_INDEX_RESOURCE_AND_ACCOUNTID_NOT_UNIQUE";
    public static final String AR_CANNOT_REPLACE_INDEX_GUID = "AR_CANNOT_REPLACE_INDEX_GUID";
    public static final String AR_ACCOUNT_GUID_DOES_NOT_MATCH_INDEX = "AR_ACCOUNT_GUID_DOES_NOT_MATCH_INDEX";
    public static final String AR_ACCOUNT_GUID_DOES_NOT_MATCH_INFO = "AR_ACCOUNT_GUID_DOES_NOT_MATCH_INFO";
    public static final String AR_ACCOUNTIDS_DO_NOT_MATCH = "AR_ACCOUNTIDS_DO_NOT_MATCH";
    public static final String AR_AMBIGUOUS_ACCOUNT_INDEX_MATCH = "AR_AMBIGUOUS_ACCOUNT_INDEX_MATCH";
    public static final String AR_ADAPTER_METHOD_TIMEOUT = "AR_ADAPTER_METHOD_TIMEOUT";
    public static final String AR_NO_ITEM_MATCHES = "AR_NO_ITEM_MATCHES";
    public static final String AR_DETECTING_NATIVE_CHANGE_REQUIRES_ITERATOR = "AR_DETECTING_NATIVE_CHANGE_REQUIRES_ITERATOR";
    public static final String AR_DETECTING_NATIVE_RENAME_REQUIRES_GUID = "AR_DETECTING_NATIVE_RENAME_REQUIRES_GUID";
    public static final String AR_ADAPTER_SUPPORTS_NEITHER_LIST_NOR_ITERATOR = "AR_ADAPTER_SUPPORTS_NEITHER_LIST_NOR_ITERATOR";
    public static final String AR_FETCH_ACCOUNT_TIMEOUT = "AR_FETCH_ACCOUNT_TIMEOUT";
    public static final String AR_EXAMINE_RESOURCE_TIMEOUT = "AR_EXAMINE_RESOURCE_TIMEOUT";
    /**
     * The three AR_MODE_ keys form one set. Adding a mode here without a matching
     * AR_INVALID_RECONCILE_MODE check elsewhere leaves the new value unrecognised wherever the set
     * is checked.
     */
    public static final String AR_MODE_FULL = "AR_MODE_FULL";
    public static final String AR_MODE_INCREMENTAL = "AR_MODE_INCREMENTAL";
    public static final String AR_MODE_ACCOUNT = "AR_MODE_ACCOUNT";
    public static final String AR_WORKFLOW_NONE = "AR_WORKFLOW_NONE";
    public static final String AR_WORKFLOW_TIMEOUT = "AR_WORKFLOW_TIMEOUT";
    public static final String AR_WORKFLOW_NO_INSTANCE = "AR_WORKFLOW_NO_INSTANCE";
    public static final String AR_NO_SUCH_POLICY = "AR_NO_SUCH_POLICY";
    public static final String AR_POLICY_CANNOT_INHERIT = "AR_POLICY_CANNOT_INHERIT";
    public static final String AR_COULD_NOT_SET_POLICY = "AR_COULD_NOT_SET_POLICY";
    public static final String AR_NO_SUCH_RECONCILER = "AR_NO_SUCH_RECONCILER";
    public static final String AR_MUST_SPECIFY_RECONCILER = "AR_MUST_SPECIFY_RECONCILER";
    /**
     * The AR_INVALID_ keys run as one block. The four schedule keys split count, units, time and
     * date, so each field can fail with its own message.
     */
    public static final String AR_INVALID_RULE = "AR_INVALID_RULE";
    public static final String AR_INVALID_PROXY_ADMIN = "AR_INVALID_PROXY_ADMIN";
    public static final String AR_INVALID_WORKFLOW = "AR_INVALID_WORKFLOW";
    public static final String AR_INVALID_RECONCILE_MODE = "AR_INVALID_RECONCILE_MODE";
    public static final String AR_INVALID_SCHEDULE_COUNT = "AR_INVALID_SCHEDULE_COUNT";
    public static final String AR_INVALID_SCHEDULE_UNITS = "AR_INVALID_SCHEDULE_UNITS";
    public static final String AR_INVALID_SCHEDULE_TIME = "AR_INVALID_SCHEDULE_TIME";
    public static final String AR_INVALID_SCHEDULE_DATE = "AR_INVALID_SCHEDULE_DATE";
    public static final String AR_INVALID_SITUATION_RESPONSE = "AR_INVALID_SITUATION_RESPONSE";
    public static final String AR_INVALID_RECONCILED_ATTRIBUTE = "AR_INVALID_RECONCILED_ATTRIBUTE";
    public static final String AR_INVALID_REPAIR_FOR_SITUATION = "AR_INVALID_REPAIR_FOR_SITUATION";
    public static final String AR_REPAIR_REQUIRES_CLAIMANT = "AR_REPAIR_REQUIRES_CLAIMANT";
    /**
     * Keys from here to AR_ACCOUNT_DISCOVERY_FAILURE name failures rather than invalid input. They
     * sit apart from the AR_INVALID_ block so the two kinds stay easy to tell apart.
     */
    public static final String AR_DAEMON_INIT_FAILURE = "AR_DAEMON_INIT_FAILURE";
    public static final String AR_REQUEST_CANCEL_FAILURE = "AR_REQUEST_CANCEL_FAILURE";
    public static final String AR_REQUEST_RECON_FAILURE = "AR_REQUEST_RECON_FAILURE";
    public static final String AR_REQUEST_ACCTRECON_FAILURE = "AR_REQUEST_ACCTRECON_FAILURE";
    public static final String AR_STATE_UPDATE_FAILURE = "AR_STATE_UPDATE_FAILURE";
    public static final String AR_USER_CONTEXT_ERROR = "AR_USER_CONTEXT_ERROR";
    public static final String AR_ACCOUNT_INDEX_ERROR = "AR_ACCOUNT_INDEX_ERROR";
    public static final String AR_USER_ACCOUNT_INDEX_ERROR = "AR_USER_ACCOUNT_INDEX_ERROR";
    public static final String AR_RESULT_RECOVERY_FAILURE = "AR_RESULT_RECOVERY_FAILURE";
    public static final String AR_HOST_RECOVERY_FAILURE = "AR_HOST_RECOVERY_FAILURE";
    public static final String AR_RESULT_INTERNAL_ERROR = "AR_RESULT_INTERNAL_ERROR";
    public static final String AR_WORKFLOW_LAUNCH_FAILURE = "AR_WORKFLOW_LAUNCH_FAILURE";
    public static final String AR_RESOURCE_INIT_FAILED = "AR_RESOURCE_INIT_FAILED";
    public static final String AR_GENERAL_PROCESS_FAILURE = "AR_GENERAL_PROCESS_FAILURE";
    public static final String AR_ADAPTER_BAD_DATA = "AR_ADAPTER_BAD_DATA";
    public static final String AR_CLAIM_DISCOVERY_FAILURE = "AR_CLAIM_DISCOVERY_FAILURE";
    public static final String AR_ACCOUNT_DISCOVERY_FAILURE = "AR_ACCOUNT_DISCOVERY_FAILURE";
    /**
     * The PV_ block begins here. Java gives the order of fields in an interface no meaning, so a
     * new key can go anywhere. Placing it beside keys with the same prefix keeps related messages
     * findable.
     */
    public static final String PV_NO_ADAPTER = "PV_NO_ADAPTER";
    public static final String PV_DEPROVISION_REQUIRED = "PV_DEPROVISION_REQUIRED";
    public static final String PV_MISSING_ATTRIBUTE = "PV_MISSING_ATTRIBUTE";
    public static final String PV_MISSING_EMAIL_ON_RESET = "PV_MISSING_EMAIL_ON_RESET";
    /**
     * These three keys are separate messages about one password reset. Each is chosen on its own,
     * so changing one changes no other.
     */
    public static final String PV_PASSWORD_HAS_BEEN_RESET_TO = "PV_PASSWORD_HAS_BEEN_RESET_TO";
    public static final String PV_USER_MUST_CHANGE_PASSWORD_NEXT_LOGIN = "PV_USER_MUST_CHANGE_PASSWORD_NEXT_LOGIN";
    public static final String PV_USER_MUST_CHANGE_PASSWORD_BY = "PV_USER_MUST_CHANGE_PASSWORD_BY";
    public static final String PV_USER_NO_EMAIL_ADDRESS = "PV_USER_NO_EMAIL_ADDRESS";
    public static final String PV_DISABLED_APPROVER = "PV_DISABLED_APPROVER";
    public static final String PV_USER_NO_RIGHTS = "PV_USER_NO_RIGHTS";
    public static final String PV_NO_USER_ERROR = "PV_NO_USER_ERROR";
    public static final String PV_UNKNOWN_WORKFLOW_OPERATION = "PV_UNKNOWN_WORKFLOW_OPERATION";
    public static final String PV_NO_SUBJECT_FOR_ANON_USER = "PV_NO_SUBJECT_FOR_ANON_USER";
    public static final String PV_FORWARD_CYCLE_ERROR = "PV_FORWARD_CYCLE_ERROR";
    public static final String PV_APPROVAL_FORWARDING = "PV_APPROVAL_FORWARDING";
    public static final String PV_APPROVAL_MISSING_ID = "PV_APPROVAL_MISSING_ID";
    public static final String PV_APPROVAL_DELEGATING = "PV_APPROVAL_DELEGATING";
    public static final String PV_APPROVAL_DELEGATING_OBJECT = "PV_APPROVAL_DELEGATING_OBJECT";
    public static final String PV_DELEGATES_MISSING_ID = "PV_DELEGATES_MISSING_ID";
    public static final String PV_DELEGATES_MISSING_WORKITEM_TYPE = "PV_DELEGATES_MISSING_WORKITEM_TYPE";
    public static final String PV_DELEGATE_CYCLE_ERROR = "PV_DELEGATE_CYCLE_ERROR";
    public static final String PV_DELEGATE_DELETED = "PV_DELEGATE_DELETED";
    public static final String PV_NO_DELEGATE_USERS_FROM_RULE = "PV_NO_DELEGATE_USERS_FROM_RULE";
    public static final String PV_NO_DELEGATE_MANAGER = "PV_NO_DELEGATE_MANAGER";
    public static final String PV_MULTIPLE_DELEGATE_NOT_ALLOWED = "PV_MULTIPLE_DELEGATE_NOT_ALLOWED";
    public static final String PV_PROVISION_NO_VIEW = "PV_PROVISION_NO_VIEW";
    public static final String PV_MISSING_USER_NAME = "PV_MISSING_USER_NAME";
    public static final String PV_ENABLE_DISABLE_MISSING_ACCOUNT = "PV_ENABLE_DISABLE_MISSING_ACCOUNT";
    public static final String PV_LOCK_UNLOCK_MISSING_ACCOUNT = "PV_LOCK_UNLOCK_MISSING_ACCOUNT";
    public static final String PV_QUESTION_LOCK_MISSING_ACCOUNT = "PV_QUESTION_LOCK_MISSING_ACCOUNT";
    public static final String PV_ACCOUNT_RESOURCE_UNLINK_MSG = "PV_ACCOUNT_RESOURCE_UNLINK_MSG";
    public static final String PV_RESOURCE_USER_UNLINK_MSG = "PV_RESOURCE_USER_UNLINK_MSG";
    public static final String PV_UNKNOWN_USER = "PV_UNKNOWN_USER";
    public static final String PV_MISSING_RESOURCE_NAME = "PV_MISSING_RESOURCE_NAME";
    public static final String PV_MISSING_REJECTOR_NAME = "PV_MISSING_REJECTOR_NAME";
    public static final String PV_MISSING_VALUE_FOR_ARG = "PV_MISSING_VALUE_FOR_ARG";
    public static final String PV_MISSING_VALUE_FOR_BOTH_ARGS = "PV_MISSING_VALUE_FOR_BOTH_ARGS";
    public static final String PV_DELETE_ENTRY_ERROR = "PV_DELETE_ENTRY_ERROR";
    /**
     * PV_RETRY_MESSAGE and PV_RETRY_MESSAGE2 are two unrelated strings. The trailing 2 is part of
     * the name and value, not an index that code could compute from the first key.
     */
    public static final String PV_RETRY_MESSAGE = "PV_RETRY_MESSAGE";
    public static final String PV_RETRY_MESSAGE2 = "PV_RETRY_MESSAGE2";
    public static final String PV_UNKNOWN_NOTIFICATION_TYPE = "PV_UNKNOWN_NOTIFICATION_TYPE";
    public static final String PV_INCORRECT_ADDITIONAL_APPROVERS_TYPE = "PV_INCORRECT_ADDITIONAL_APPROVERS_TYPE";
    public static final String PV_INCORRECT_ADDITIONAL_ESCALATORS_TYPE = "PV_INCORRECT_ADDITIONAL_ESCALATORS_TYPE";
    public static final String PV_ILLEGAL_TASK_NAME = "PV_ILLEGAL_TASK_NAME";
    public static final String PV_ILLEGAL_TIMEOUT_VALUE = "PV_ILLEGAL_TIMEOUT_VALUE";
    public static final String PV_FAILURE_SENDING_EMAIL = "PV_FAILURE_SENDING_EMAIL";
    /**
     * The three PENDING_MANUAL_PROVISIONING keys share a stem but end in different states. Code
     * that picks one by state must name each constant directly, since no key is built from the
     * stem.
     */
    public static final String PV_PENDING_MANUAL_PROVISIONING_REQUEST_NOT_COMPLETED = "PV_PENDING_MANUAL_PROVISIONING_REQUEST_NOT_COMPLETED";
    public static final String PV_PENDING_MANUAL_PROVISIONING_REQUEST_ESCALATED = "PV_PENDING_MANUAL_PROVISIONING_REQUEST_ESCALATED";
    public static final String PV_PENDING_MANUAL_PROVISIONING_REQUEST_TIMED_OUT = "PV_PENDING_MANUAL_PROVISIONING_REQUEST_TIMED_OUT";
    public static final String PV_ACCOUNT_NOT_UNIQUE_ERROR = "PV_ACCOUNT_NOT_UNIQUE_ERROR";
    public static final String PV_UNABLE_TO_CREATE_ACCOUNT = "PV_UNABLE_TO_CREATE_ACCOUNT";
    public static final String PV_USER_WAS_DELETED_ERROR = "PV_USER_WAS_DELETED_ERROR";
    public static final String PV_CANNOT_GENERATE_ACCOUNT_ID = "PV_CANNOT_GENERATE_ACCOUNT_ID";
    /**
     * PV_UNLINKED_ACCOUNT_1 and PV_UNLINKED_ACCOUNT_2 are distinct keys whose only difference is
     * the suffix. Merging them would collapse two values into one.
     */
    public static final String PV_UNLINKED_ACCOUNT_1 = "PV_UNLINKED_ACCOUNT_1";
    public static final String PV_UNLINKED_ACCOUNT_2 = "PV_UNLINKED_ACCOUNT_2";
    public static final String PV_UNASSIGNED_RESOURCE = "PV_UNASSIGNED_RESOURCE";
    public static final String PV_CANT_UNASSIGN_RESOURCE = "PV_CANT_UNASSIGN_RESOURCE";
    public static final String PV_DELETED_ACCOUNT = "PV_DELETED_ACCOUNT";
    public static final String PV_PASSWORD_CHANGE_LIMIT_ERROR = "PV_PASSWORD_CHANGE_LIMIT_ERROR";
    public static final String PV_ACCOUNT_EXISTS = "PV_ACCOUNT_EXISTS";
    public static final String PV_MISSING_DEFERRED_ATTRIBUTE = "PV_MISSING_DEFERRED_ATTRIBUTE";
    public static final String PV_RETRY_OBJECT_UNRESOLVED_RESOURCE = "PV_RETRY_OBJECT_UNRESOLVED_RESOURCE";
    public static final String PV_RETRY_OBJECT_MISSING_OP = "PV_RETRY_OBJECT_MISSING_OP";
    public static final String PV_DEPENDS_ON_FAILED_OP = "PV_DEPENDS_ON_FAILED_OP";
    public static final String PV_USER_PWD_AUTH_NOT_SUPPORTED = "PV_USER_PWD_AUTH_NOT_SUPPORTED";
    public static final String PV_INCOMPLETE_TEMPLATE_INSTANCE = "PV_INCOMPLETE_TEMPLATE_INSTANCE";
    public static final String PV_CANT_CHANGE_TEMPLATE_INSTANCE = "PV_CANT_CHANGE_TEMPLATE_INSTANCE";
    public static final String PV_NO_OPS_FOR_RETRY_TASK = "PV_NO_OPS_FOR_RETRY_TASK";
    public static final String PV_NO_USERS_FROM_ATTRIBUTE = "PV_NO_USERS_FROM_ATTRIBUTE";
    public static final String PV_NO_USERS_FROM_RULE = "PV_NO_USERS_FROM_RULE";
    public static final String PV_UNABLE_TO_DERIVE_APPROVERS = "PV_UNABLE_TO_DERIVE_APPROVERS";
    public static final String PV_UNABLE_TO_DERIVE_ESCALATORS = "PV_UNABLE_TO_DERIVE_ESCALATORS";
    public static final String PV_UNABLE_TO_DERIVE_LISTENERS = "PV_UNABLE_TO_DERIVE_LISTENERS";
    public static final String PV_UNABLE_TO_DERIVE_OWNERS = "PV_UNABLE_TO_DERIVE_OWNERS";
    /**
     * PV_MISSING_ARGUMENT_XOR is kept exactly as named. Its value matches its name like every
     * other key here.
     */
    public static final String PV_MISSING_ARGUMENT_XOR = "PV_MISSING_ARGUMENT_XOR";
    public static final String PV_MISSING_WORKFLOW_RESOURCE_STATUS_MAP = "PV_MISSING_WORKFLOW_RESOURCE_STATUS_MAP";
    public static final String PV_RESOURCE_STATUS_MAP_IS_EMPTY = "PV_RESOURCE_STATUS_MAP_IS_EMPTY";
    /**
     * The SES_ block begins here and ends the interface. New keys with this prefix belong in this
     * block.
     */
    public static final String SES_OBJECT_IN_USE = "SES_OBJECT_IN_USE";
    public static final String SES_OBJECT_PROTECTED = "SES_OBJECT_PROTECTED";
    public static final String SES_OBJECT_PROTECTED_FROM_DELETE = "SES_OBJECT_PROTECTED_FROM_DELETE";
    public static final String SES_CHECKIN_INVALID_REFERENCE = "SES_CHECKIN_INVALID_REFERENCE";
    public static final String SES_CHECKIN_UNRESOLVED_REFERENCE = "SES_CHECKIN_UNRESOLVED_REFERENCE";
    public static final String SES_WORKITEM_MISSING_OBJECT_ID = "SES_WORKITEM_MISSING_OBJECT_ID";
    public static final String SES_WORKITEM_NOT_OWNER = "SES_WORKITEM_NOT_OWNER";
    public static final String SES_WORKITEM_ACCESS_DENIED = "SES_WORKITEM_ACCESS_DENIED";
    /**
     * SES_WORKITEM_ACCESS_DENIED_2 is its own key with its own value, separate from
     * SES_WORKITEM_ACCESS_DENIED above. Removing either breaks every class that names it at
     * compile time. Classes already compiled keep the copied string.
     */
    public static final String SES_WORKITEM_ACCESS_DENIED_2 = "SES_WORKITEM_ACCESS_DENIED_2";
    public static final String SES_WORKITEM_OWNER_NOT_EXIST = "SES_WORKITEM_OWNER_NOT_EXIST";
}
