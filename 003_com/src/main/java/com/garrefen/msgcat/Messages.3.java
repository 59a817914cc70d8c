package com.garrefen.msgcat;

/** Message catalog keys; each constant holds its own name as the key. */
public interface Messages
{
    /**
     * Every value here is a compile-time constant, so the compiler copies the string itself into
     * each class that reads the field. If a value changes, any class not rebuilt keeps looking up
     * the old key text.
     */
    public static final String SES_WORKITEM_REMOVE_OWNER_ERROR = "SES_WORKITEM_REMOVE_OWNER_ERROR";

    /**
     * Because each value is the field's own name, renaming a field also changes the key it
     * carries. A rename is therefore never cosmetic: the old key text stops being produced
     * anywhere the new name is used.
     */
    public static final String SES_WORKITEM_INVALID_TEMP_OWNER = "SES_WORKITEM_INVALID_TEMP_OWNER";

    /**
     * Keeping value and name identical is what keeps every key here distinct, since Java allows no
     * two fields of one interface to share a name. A constant whose value differs from its name
     * could silently collide with another key.
     */
    public static final String SES_WORKITEM_CHANGE_OWNER_ERROR = "SES_WORKITEM_CHANGE_OWNER_ERROR";

    public static final String SES_WORKITEM_UNKNOWN_OPERATION = "SES_WORKITEM_UNKNOWN_OPERATION";

    public static final String SES_WORKITEM_INVALID_OBJECT_TYPE = "SES_WORKITEM_INVALID_OBJECT_TYPE";

    public static final String SES_WORKITEM_INVALID_RIGHT_NAME = "SES_WORKITEM_INVALID_RIGHT_NAME";

    public static final String SES_WORKITEM_INVALID_ACTION_NAME = "SES_WORKITEM_INVALID_ACTION_NAME";

    public static final String SES_WORKITEM_AUTH_FAILED_NO_SUBJECT = "SES_WORKITEM_AUTH_FAILED_NO_SUBJECT";

    public static final String SES_WORKITEM_INVALID_STATUS = "SES_WORKITEM_INVALID_STATUS";

    public static final String SES_WORKITEM_INVALID_AUDIT_REASON = "SES_WORKITEM_INVALID_AUDIT_REASON";

    /**
     * SES_WORKITEM_INVALID_TYPE, SES_SERVER_INVALID_TYPE and SES_INVALID_TYPE read alike, but the
     * prefix is part of the key. They are three separate keys, and using one in place of another
     * selects a different entry.
     */
    public static final String SES_WORKITEM_INVALID_TYPE = "SES_WORKITEM_INVALID_TYPE";

    public static final String SES_WORKITEM_MISSING_VIEW = "SES_WORKITEM_MISSING_VIEW";

    public static final String SES_WORKITEM_MISSING_ACCOUNT_ID = "SES_WORKITEM_MISSING_ACCOUNT_ID";

    public static final String SES_WORKITEM_FINDUSER_ARG_ERROR = "SES_WORKITEM_FINDUSER_ARG_ERROR";

    public static final String SES_WAVESETCONSOLE_MISSING_SESSION = "SES_WAVESETCONSOLE_MISSING_SESSION";

    public static final String SES_WAVESETCONSOLE_UNKNOWN_TYPE = "SES_WAVESETCONSOLE_UNKNOWN_TYPE";

    public static final String SES_WAVESETCONSOLE_RENAME_ERROR = "SES_WAVESETCONSOLE_RENAME_ERROR";

    public static final String SES_WAVESETCONSOLE_RENAME_SAME_ID = "SES_WAVESETCONSOLE_RENAME_SAME_ID";

    public static final String SES_WAVESETCONSOLE_FILE_WSUSER_ERROR = "SES_WAVESETCONSOLE_FILE_WSUSER_ERROR";

    public static final String SES_WAVESETCONSOLE_NO_INSTANCE_MATCHES_NAME = "SES_WAVESETCONSOLE_NO_INSTANCE_MATCHES_NAME";

    public static final String SES_WAVESETCONSOLE_DELETED_X_OF_Y = "SES_WAVESETCONSOLE_DELETED_X_OF_Y";

    public static final String SES_FORM_ID_ERROR = "SES_FORM_ID_ERROR";

    public static final String SES_CLASS_ERROR = "SES_CLASS_ERROR";

    /**
     * The trailing digit belongs to the key text and is not an index into anything.
     * SES_VIEW_CLASS_ERROR_0 through SES_VIEW_CLASS_ERROR_10 are each independent keys.
     */
    public static final String SES_VIEW_CLASS_ERROR_0 = "SES_VIEW_CLASS_ERROR_0";

    public static final String SES_VIEW_CLASS_ERROR_1 = "SES_VIEW_CLASS_ERROR_1";

    public static final String SES_VIEW_CLASS_ERROR_2 = "SES_VIEW_CLASS_ERROR_2";

    public static final String SES_VIEW_CLASS_ERROR_3 = "SES_VIEW_CLASS_ERROR_3";

    public static final String SES_VIEW_CLASS_ERROR_4 = "SES_VIEW_CLASS_ERROR_4";

    public static final String SES_VIEW_CLASS_ERROR_5 = "SES_VIEW_CLASS_ERROR_5";

    public static final String SES_VIEW_CLASS_ERROR_6 = "SES_VIEW_CLASS_ERROR_6";

    public static final String SES_VIEW_CLASS_ERROR_8 = "SES_VIEW_CLASS_ERROR_8";

    public static final String SES_VIEW_CLASS_ERROR_9 = "SES_VIEW_CLASS_ERROR_9";

    /**
     * SES_VIEW_CLASS_ERROR_1 is a leading part of SES_VIEW_CLASS_ERROR_10, so only a whole-string
     * comparison tells these two keys apart.
     */
    public static final String SES_VIEW_CLASS_ERROR_10 = "SES_VIEW_CLASS_ERROR_10";

    public static final String SES_VIEW_ID_MISSING = "SES_VIEW_ID_MISSING";

    public static final String SES_VIEW_ID_INVALID = "SES_VIEW_ID_INVALID";

    public static final String SES_VIEW_RESOURCE_INVALID = "SES_VIEW_RESOURCE_INVALID";

    public static final String SES_IMPORT_CLASS_ERROR_1 = "SES_IMPORT_CLASS_ERROR_1";

    public static final String SES_IMPORT_CLASS_ERROR_2 = "SES_IMPORT_CLASS_ERROR_2";

    public static final String SES_IMPORT_CLASS_ERROR_3 = "SES_IMPORT_CLASS_ERROR_3";

    public static final String SES_IMPORT_CLASS_ERROR_4 = "SES_IMPORT_CLASS_ERROR_4";

    public static final String SES_IMPORT_CLASS_ERROR_5 = "SES_IMPORT_CLASS_ERROR_5";

    public static final String SES_IMPORT_CLASS_SERVER_ERROR = "SES_IMPORT_CLASS_SERVER_ERROR";

    public static final String SES_IMPORT_CLASS_REPOSITORY_ERROR = "SES_IMPORT_CLASS_REPOSITORY_ERROR";

    public static final String SES_IMPORT_INVALID_CONVERT_OPTION = "SES_IMPORT_INVALID_CONVERT_OPTION";

    public static final String SES_IMPORT_BUILT_IN_ADMIN_EXISTS = "SES_IMPORT_BUILT_IN_ADMIN_EXISTS";

    public static final String SES_IMPORT_BUILT_IN_ADMIN_DOES_NOT_EXIST = "SES_IMPORT_BUILT_IN_ADMIN_DOES_NOT_EXIST";

    public static final String SES_IMPORT_BUILT_IN_USER_EXISTS = "SES_IMPORT_BUILT_IN_USER_EXISTS";

    public static final String SES_IMPORT_BUILT_IN_USER_DOES_NOT_EXIST = "SES_IMPORT_BUILT_IN_USER_DOES_NOT_EXIST";

    public static final String SES_IMPORT_RECREATE_FAILED = "SES_IMPORT_RECREATE_FAILED";

    public static final String SES_IMPORT_INVALID_OPTION = "SES_IMPORT_INVALID_OPTION";

    public static final String SES_IMPORT_ADMIN_NOT_FOUND = "SES_IMPORT_ADMIN_NOT_FOUND";

    public static final String SES_IMPORT_OBJECT_ERROR = "SES_IMPORT_OBJECT_ERROR";

    /**
     * SES_IMPORT_OBJECT_ERROR is a leading part of both this key and
     * SES_IMPORT_OBJECT_ERROR_CANT_DECRYPT. All three keys stay distinct only under exact
     * matching.
     */
    public static final String SES_IMPORT_OBJECT_ERROR_1 = "SES_IMPORT_OBJECT_ERROR_1";

    public static final String SES_IMPORT_OBJECT_ERROR_CANT_DECRYPT = "SES_IMPORT_OBJECT_ERROR_CANT_DECRYPT";

    public static final String SES_VIEW_FILE_OBJECT_ERROR = "SES_VIEW_FILE_OBJECT_ERROR";

    public static final String SES_VIEW_FILE_NAME_ERROR = "SES_VIEW_FILE_NAME_ERROR";

    public static final String SES_VIEW_LOCKED_BY_ANOTHER = "SES_VIEW_LOCKED_BY_ANOTHER";

    /**
     * SES_VIEW_LOCKED_TITLE and SES_VIEW_LOCKED_BY_ANOTHER share a stem but are separate keys.
     * Choosing one for the other still compiles.
     */
    public static final String SES_VIEW_LOCKED_TITLE = "SES_VIEW_LOCKED_TITLE";

    public static final String SES_VIEW_ITEM_NOT_FOUND = "SES_VIEW_ITEM_NOT_FOUND";

    public static final String SES_VIEW_CHECKIN_ERROR = "SES_VIEW_CHECKIN_ERROR";

    public static final String SES_VIEW_USER_ALREADY_EXISTS = "SES_VIEW_USER_ALREADY_EXISTS";

    public static final String SES_VIEW_USER_TASK_ALREADY_EXISTS = "SES_VIEW_USER_TASK_ALREADY_EXISTS";

    public static final String SES_VIEW_ACTIVE_TASK_ALREADY_EXISTS = "SES_VIEW_ACTIVE_TASK_ALREADY_EXISTS";

    public static final String SES_VIEW_USER_UPDATE_TASK_ALREADY_EXISTS = "SES_VIEW_USER_UPDATE_TASK_ALREADY_EXISTS";

    public static final String SES_VIEW_VALUE_REQ = "SES_VIEW_VALUE_REQ";

    public static final String SES_VIEW_AUTH_ERROR = "SES_VIEW_AUTH_ERROR";

    public static final String SES_USER_UI_CONFIG_ERROR = "SES_USER_UI_CONFIG_ERROR";

    public static final String SES_TASK_DEFINITION_NOT_SPECIFIED = "SES_TASK_DEFINITION_NOT_SPECIFIED";

    public static final String SES_TASK_DEFINITION_DOES_NOT_EXIST = "SES_TASK_DEFINITION_DOES_NOT_EXIST";

    public static final String SES_TASK_NOT_OWNER = "SES_TASK_NOT_OWNER";

    public static final String SES_TASK_ACCESS_DENIED = "SES_TASK_ACCESS_DENIED";

    public static final String SES_TASK_BEING_EXECUTED_IN_BACKGROUND = "SES_TASK_BEING_EXECUTED_IN_BACKGROUND";

    public static final String SES_ADAPTER_NOT_SPECIFIED = "SES_ADAPTER_NOT_SPECIFIED";

    public static final String SES_OPEN_ERROR_NO_PASSWORD = "SES_OPEN_ERROR_NO_PASSWORD";

    public static final String SES_USER_NOT_CONFIGURATOR = "SES_USER_NOT_CONFIGURATOR";

    public static final String SES_CANNOT_FIND_USER = "SES_CANNOT_FIND_USER";

    public static final String SES_INVALID_ARGUMENTS = "SES_INVALID_ARGUMENTS";

    public static final String SES_INVALID_ARGUMENTS_TO_METHOD = "SES_INVALID_ARGUMENTS_TO_METHOD";

    public static final String SES_MISSING_HTTP_HEADER_ERROR = "SES_MISSING_HTTP_HEADER_ERROR";

    public static final String SES_SERVER_CONN_NO_AUTH_CONTEXT = "SES_SERVER_CONN_NO_AUTH_CONTEXT";

    public static final String SES_SERVER_MISSING_USER_NAME = "SES_SERVER_MISSING_USER_NAME";

    public static final String SES_SERVER_MISSING_PASSWORD = "SES_SERVER_MISSING_PASSWORD";

    public static final String SES_SERVER_INVALID_TYPE = "SES_SERVER_INVALID_TYPE";

    public static final String SES_SERVER_INVALID_EXEC_MODE = "SES_SERVER_INVALID_EXEC_MODE";

    public static final String SES_ROLE_EXCLUSION_ERROR_1 = "SES_ROLE_EXCLUSION_ERROR_1";

    public static final String SES_ROLE_EXCLUSION_ERROR_2 = "SES_ROLE_EXCLUSION_ERROR_2";

    public static final String SES_RESOURCE_FORM_IN_REPOSITORY = "SES_RESOURCE_FORM_IN_REPOSITORY";

    public static final String SES_RESOURCE_OBJECT_INVALID_TYPE = "SES_RESOURCE_OBJECT_INVALID_TYPE";

    public static final String SES_RESOURCE_OBJECT_NOT_FOUND = "SES_RESOURCE_OBJECT_NOT_FOUND";

    public static final String SES_SELECT_ROW_TO_REMOVE = "SES_SELECT_ROW_TO_REMOVE";

    public static final String SES_ROW_REMOVE_ERROR = "SES_ROW_REMOVE_ERROR";

    public static final String SES_RESOURCE_OBJECT_UNKNOWN_PAGE = "SES_RESOURCE_OBJECT_UNKNOWN_PAGE";

    public static final String SES_RESOURCE_ACCOUNT_FETCH_ERROR = "SES_RESOURCE_ACCOUNT_FETCH_ERROR";

    public static final String SES_RESOURCE_ACCOUNT_ACTION_NOT_ALLOWED = "SES_RESOURCE_ACCOUNT_ACTION_NOT_ALLOWED";

    public static final String SES_ACCESS_DENIED = "SES_ACCESS_DENIED";

    /**
     * This key differs from SES_ACCESS_DENIED only by its suffix. Both exist side by side, and the
     * compiler will accept either one in any place that takes a key.
     */
    public static final String SES_ACCESS_DENIED_NO_ARGS = "SES_ACCESS_DENIED_NO_ARGS";

    public static final String SES_REPORT_TYPE_NOT_SPECIFIED = "SES_REPORT_TYPE_NOT_SPECIFIED";

    public static final String SES_USER_MISSING_INFO = "SES_USER_MISSING_INFO";

    public static final String SES_UNKNOWN_PROCESS_NAME = "SES_UNKNOWN_PROCESS_NAME";

    public static final String SES_PROCESS_ACCESS_DENIED = "SES_PROCESS_ACCESS_DENIED";

    public static final String SES_MISSING_ANON_USER_NAME = "SES_MISSING_ANON_USER_NAME";

    public static final String SES_MISSING_ANON_CURRENT_PASSWORD = "SES_MISSING_ANON_CURRENT_PASSWORD";

    public static final String SES_MISSING_ANON_NEW_PASSWORD = "SES_MISSING_ANON_NEW_PASSWORD";

    public static final String SES_MISSING_ANON_CONFIRM_PASSWORD = "SES_MISSING_ANON_CONFIRM_PASSWORD";

    public static final String SES_MISSING_ANON_UNMATCHED_PASSWORDS = "SES_MISSING_ANON_UNMATCHED_PASSWORDS";

    public static final String SES_UNKNOWN_PROCESS = "SES_UNKNOWN_PROCESS";

    public static final String SES_PROVIDE_RESOURCE_PASSWORD = "SES_PROVIDE_RESOURCE_PASSWORD";

    public static final String SES_NO_RESET_PASSWORD_FORM = "SES_NO_RESET_PASSWORD_FORM";

    public static final String SES_NO_EXPIRED_LOGIN_FORM = "SES_NO_EXPIRED_LOGIN_FORM";

    public static final String SES_NO_CHANGE_ANSWERS_FORM = "SES_NO_CHANGE_ANSWERS_FORM";

    public static final String SES_NO_CHANGE_CAPABILITIES_FORM = "SES_NO_CHANGE_CAPABILITIES_FORM";

    public static final String SES_NO_CHANGE_USER_AUDIT_POLICIES_FORM = "SES_NO_CHANGE_USER_AUDIT_POLICIES_FORM";

    public static final String SES_NO_CHANGE_ORG_AUDIT_POLICIES_FORM = "SES_NO_CHANGE_ORG_AUDIT_POLICIES_FORM";

    public static final String SES_INVALID_LOGIN_CONFIG_APP_NAME = "SES_INVALID_LOGIN_CONFIG_APP_NAME";

    public static final String SES_MISSING_REQ_AUTH_PROPERTY = "SES_MISSING_REQ_AUTH_PROPERTY";

    public static final String SES_INVALID_SUBJECT = "SES_INVALID_SUBJECT";

    public static final String SES_MORE_THAN_ONE_USER = "SES_MORE_THAN_ONE_USER";

    public static final String SES_MORE_THAN_ONE_USER_WITH_RESOURCE = "SES_MORE_THAN_ONE_USER_WITH_RESOURCE";

    public static final String SES_INVALID_TYPE = "SES_INVALID_TYPE";

    public static final String SES_NO_ACCESS_TO_ADMIN = "SES_NO_ACCESS_TO_ADMIN";

    public static final String SES_INVALID_ATTRIBUTE = "SES_INVALID_ATTRIBUTE";

    public static final String SES_MISSING_OBJECT_TYPE = "SES_MISSING_OBJECT_TYPE";

    public static final String SES_MISSING_TYPE_SUBTYPE = "SES_MISSING_TYPE_SUBTYPE";

    public static final String SES_MISSING_RESOURCE_CONTAINER = "SES_MISSING_RESOURCE_CONTAINER";

    public static final String SES_CONTAINER_MISMATCH = "SES_CONTAINER_MISMATCH";

    public static final String SES_MISSING_CONTAINER = "SES_MISSING_CONTAINER";

    public static final String SES_OBJECT_REF_INCORRECT = "SES_OBJECT_REF_INCORRECT";

    public static final String SES_DELETE_OWN_USER_ERROR = "SES_DELETE_OWN_USER_ERROR";

    /**
     * SES_OBJECT_LOCKED, SES_OBJECT_LOCKED_NO_SUBJECT and SES_OBJECT_NOT_LOCKED differ by a word
     * or two. Swapping one for another is not caught at compile time, since all are plain strings.
     */
    public static final String SES_OBJECT_LOCKED = "SES_OBJECT_LOCKED";

    public static final String SES_OBJECT_LOCKED_NO_SUBJECT = "SES_OBJECT_LOCKED_NO_SUBJECT";

    public static final String SES_PASSWORD_EMPTY = "SES_PASSWORD_EMPTY";

    public static final String SES_PASSWORD_CHANGE_ERROR = "SES_PASSWORD_CHANGE_ERROR";

    public static final String SES_UNRESOLVED_RULE = "SES_UNRESOLVED_RULE";

    public static final String SES_RESOURCE_NOT_FOUND = "SES_RESOURCE_NOT_FOUND";

    /**
     * SES_UTIL_RESOURCE_NOT_FOUND, SES_RESOURCE_NOT_FOUND and SES_RESOURCE_OBJECT_NOT_FOUND are
     * three distinct keys despite the shared wording.
     */
    public static final String SES_UTIL_RESOURCE_NOT_FOUND = "SES_UTIL_RESOURCE_NOT_FOUND";

    public static final String SES_MISSING_OPTION = "SES_MISSING_OPTION";

    public static final String SES_UNKNOWN_TYPE = "SES_UNKNOWN_TYPE";

    public static final String SES_OBJECT_NOT_LOCKED = "SES_OBJECT_NOT_LOCKED";

    public static final String SES_NO_SUBJECT_FOR_ANON_USER = "SES_NO_SUBJECT_FOR_ANON_USER";

    public static final String SES_SUBJECT_ACCESS_DENIED = "SES_SUBJECT_ACCESS_DENIED";

    /**
     * SES_SUBJECT_ACCESS_DENIED_1 sits beside SES_SUBJECT_ACCESS_DENIED, SES_ACCESS_DENIED,
     * SES_TASK_ACCESS_DENIED and SES_PROCESS_ACCESS_DENIED. Each is its own key, so a caller must
     * name the exact one it means.
     */
    public static final String SES_SUBJECT_ACCESS_DENIED_1 = "SES_SUBJECT_ACCESS_DENIED_1";

    public static final String SES_VIEW_RESET_ACCESS = "SES_VIEW_RESET_ACCESS";

    public static final String SES_CANNOT_FIND_CACHE_CONFIG = "SES_CANNOT_FIND_CACHE_CONFIG";

    public static final String SES_CACHE_CONFIG_POSITIVE_ERROR = "SES_CACHE_CONFIG_POSITIVE_ERROR";

    public static final String SES_CACHE_CONFIG_VALUE_ERROR = "SES_CACHE_CONFIG_VALUE_ERROR";

    public static final String SES_ADMIN_ADD_ROLEADMIN_CAPABILITY_ERROR = "SES_ADMIN_ADD_ROLEADMIN_CAPABILITY_ERROR";

    public static final String SES_ADMIN_UPDATE_ERROR = "SES_ADMIN_UPDATE_ERROR";

    public static final String SES_ADMIN_MODIFY_ORG_ERROR = "SES_ADMIN_MODIFY_ORG_ERROR";

    public static final String SES_ADMIN_MODIFY_CONTROL_ERROR = "SES_ADMIN_MODIFY_CONTROL_ERROR";

    public static final String SES_ADMIN_MODIFY_CAPABILITY_ERROR = "SES_ADMIN_MODIFY_CAPABILITY_ERROR";

    public static final String SES_ADMIN_MODIFY_ADMIN_ROLE_ERROR = "SES_ADMIN_MODIFY_ADMIN_ROLE_ERROR";

    public static final String SES_ADMIN_MODIFY_PERMISSION_ERROR = "SES_ADMIN_MODIFY_PERMISSION_ERROR";

    public static final String SES_ADMIN_MODIFY_NOT_ALLOWED = "SES_ADMIN_MODIFY_NOT_ALLOWED";

    public static final String SES_MODIFY_MANAGER = "SES_MODIFY_MANAGER";

    public static final String SES_MODIFY_MANAGER_SELF = "SES_MODIFY_MANAGER_SELF";

    public static final String SES_MODIFY_MANAGER_SUBORDINATE = "SES_MODIFY_MANAGER_SUBORDINATE";

    public static final String SES_GROUP_MULTIPLE_PARENTS = "SES_GROUP_MULTIPLE_PARENTS";

    public static final String SES_INVALID_GROUP_ASSIGN = "SES_INVALID_GROUP_ASSIGN";

    public static final String SES_INVALID_ADMIN_GROUP_ASSIGN = "SES_INVALID_ADMIN_GROUP_ASSIGN";

    /**
     * SES_INVALID_ADMIN_GROUP_ASSIGN, SES_INVALID_ADMIN_GROUP_ASSIGNED and
     * SES_INVALID_ADMIN_GROUP_UNASSIGNED differ only in their last letters. A slip between them
     * yields a valid but different key.
     */
    public static final String SES_INVALID_ADMIN_GROUP_ASSIGNED = "SES_INVALID_ADMIN_GROUP_ASSIGNED";

    public static final String SES_INVALID_ADMIN_GROUP_UNASSIGNED = "SES_INVALID_ADMIN_GROUP_UNASSIGNED";

    public static final String SES_INVALID_END_USER_MEMBER_ORG = "SES_INVALID_END_USER_MEMBER_ORG";

    public static final String SES_ADMIN_RENAME_ERROR = "SES_ADMIN_RENAME_ERROR";

    /**
     * SES_DELETE_OWN_ACCOUNT and SES_DELETE_OWN_USER_ERROR are separate keys, and so is
     * SES_DELETE_USER_ACCOUNT. None of them stands in for another.
     */
    public static final String SES_DELETE_OWN_ACCOUNT = "SES_DELETE_OWN_ACCOUNT";

    public static final String SES_DELETE_USER_ACCOUNT = "SES_DELETE_USER_ACCOUNT";

    public static final String SES_DELETE_NOT_ALLOWED_ORPHANED_WORKITEMS = "SES_DELETE_NOT_ALLOWED_ORPHANED_WORKITEMS";

    public static final String SES_DELETE_NOT_ALLOWED_PENDING_APPROVAL = "SES_DELETE_NOT_ALLOWED_PENDING_APPROVAL";

    public static final String SES_RUNNING_TASKS = "SES_RUNNING_TASKS";

    public static final String SES_RENAMED_TASK = "SES_RENAMED_TASK";

    public static final String SES_RESET_ADMIN_AUTH_NEEDED = "SES_RESET_ADMIN_AUTH_NEEDED";

    public static final String SES_CREDS_NOT_SUPPLIED = "SES_CREDS_NOT_SUPPLIED";

    public static final String SES_FORM_INVALID_INCLUDE_NAME = "SES_FORM_INVALID_INCLUDE_NAME";

    public static final String SES_FORM_INVALID_INCLUDE_TYPE = "SES_FORM_INVALID_INCLUDE_TYPE";

    public static final String SES_FORM_INVALID_INCLUDE = "SES_FORM_INVALID_INCLUDE";

    public static final String SES_IMPORT_ATTR_NEEDED = "SES_IMPORT_ATTR_NEEDED";

    public static final String SES_NULL_SESSION = "SES_NULL_SESSION";

    public static final String SES_DUP_ORG_IN_PARENT = "SES_DUP_ORG_IN_PARENT";

    public static final String SES_INVALID_PARENT_ORG_END_USER = "SES_INVALID_PARENT_ORG_END_USER";

    public static final String SES_INVALID_PARENT_ORG_SELF = "SES_INVALID_PARENT_ORG_SELF";

    public static final String SES_RES_NAME_RETURNED_BY_RULE_IS_INVALID = "SES_RES_NAME_RETURNED_BY_RULE_IS_INVALID";

    public static final String SES_FORMAT_RETURNED_BY_RULE_IS_INVALID = "SES_FORMAT_RETURNED_BY_RULE_IS_INVALID";

    public static final String SES_APP_NOT_CONFIG_FOR_USER_PASSWORD_AUTH = "SES_APP_NOT_CONFIG_FOR_USER_PASSWORD_AUTH";

    public static final String SES_APP_REQUIRES_INITIALIZATION = "SES_APP_REQUIRES_INITIALIZATION";

    public static final String SES_OBJECT_RETURNED_FROM_RULE_NOT_FOUND = "SES_OBJECT_RETURNED_FROM_RULE_NOT_FOUND";

    public static final String SES_CANNOT_NORMALIZE_GROUP = "SES_CANNOT_NORMALIZE_GROUP";

    public static final String SES_CANNOT_UPDATE_DESCENDANTS = "SES_CANNOT_UPDATE_DESCENDANTS";

    /**
     * Like every field here, this is only a key string. Referencing it does not by itself alter
     * how any error is handled.
     */
    public static final String SES_ERROR_IGNORED = "SES_ERROR_IGNORED";

    public static final String SES_EXT_RESULTS_UPDATE_ERROR = "SES_EXT_RESULTS_UPDATE_ERROR";

    /**
     * A constant added after this one must follow the same form, with the value spelled exactly as
     * the field name. This keeps the one-to-one link between names and keys that the rest of the
     * interface relies on.
     */
    public static final String SES_CLASS_CAST_EXCEPTION = "SES_CLASS_CAST_EXCEPTION";

}
