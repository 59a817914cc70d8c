package com.garrefen.msgcat;

/**
 * Every field here is implicitly public, static and final because it is declared in an interface.
 * Each one is a String constant variable, so classes that use it copy the literal into their own
 * compiled form. Changing a value here does not reach callers that were compiled earlier until
 * they are rebuilt too.
 */
public interface Messages {
    /**
     * Each value repeats its field name letter for letter. Field names in one interface must be
     * unique, so this keeps every value distinct. A new key should follow the same pattern. The
     * compiler does not stop two fields from holding the same string, and two such fields would
     * look up the same entry.
     */
    public static final String UI_REPTS_XML_RES_STATUS_RES_TITLE_HELP = "UI_REPTS_XML_RES_STATUS_RES_TITLE_HELP";
    public static final String UI_REPTS_XML_RES_STATUS_NO_RESOURCES = "UI_REPTS_XML_RES_STATUS_NO_RESOURCES";
    public static final String UI_REPTS_XML_RES_STATUS_NO_ARGS = "UI_REPTS_XML_RES_STATUS_NO_ARGS";
    public static final String UI_REPTS_XML_RES_STATUS_NO_FAILURES = "UI_REPTS_XML_RES_STATUS_NO_FAILURES";
    public static final String UI_REPTS_XML_RES_STATUS_FAILED = "UI_REPTS_XML_RES_STATUS_FAILED";
    public static final String UI_REPTS_XML_RES_STATUS_OK = "UI_REPTS_XML_RES_STATUS_OK";
    public static final String UI_REPTS_XML_RES_NAME_COL = "UI_REPTS_XML_RES_NAME_COL";
    public static final String UI_REPTS_XML_RES_TYPE_COL = "UI_REPTS_XML_RES_TYPE_COL";
    public static final String UI_REPTS_XML_RES_STATUS_COL = "UI_REPTS_XML_RES_STATUS_COL";
    public static final String UI_REPTS_XML_RES_ERROR_COL = "UI_REPTS_XML_RES_ERROR_COL";
    public static final String UI_REPTS_XML_USER_DEFINED_COLS = "UI_REPTS_XML_USER_DEFINED_COLS";
    public static final String UI_REPTS_XML_USER_DEFINED_COLS_HELP = "UI_REPTS_XML_USER_DEFINED_COLS_HELP";
    public static final String UI_REPTS_XML_CUSTOM_COLS = "UI_REPTS_XML_CUSTOM_COLS";
    public static final String UI_REPTS_XML_CUSTOM_COLS_HELP = "UI_REPTS_XML_CUSTOM_COLS_HELP";
    public static final String UI_REPTS_XML_CUSTOM_COLS_AVAILABLE = "UI_REPTS_XML_CUSTOM_COLS_AVAILABLE";
    public static final String UI_REPTS_XML_CUSTOM_COLS_SELECTED = "UI_REPTS_XML_CUSTOM_COLS_SELECTED";

    // Resource Messages
    public static final String UI_RES_JAVA_MENU_NEW_RES = "UI_RES_JAVA_MENU_NEW_RES";
    /**
     * This is a separate key from UI_RES_JAVA_MENU_NEW_RES, with its own value. Code that picks
     * one of the two gets whatever text is stored under that exact string.
     */
    public static final String UI_RES_JAVA_MENU_NEW_RES_DEPR = "UI_RES_JAVA_MENU_NEW_RES_DEPR";
    public static final String UI_RES_JAVA_MENU_DEL_RES = "UI_RES_JAVA_MENU_DEL_RES";
    public static final String UI_RES_JAVA_MENU_EDIT_RES = "UI_RES_JAVA_MENU_EDIT_RES";
    public static final String UI_RES_JAVA_MENU_EDIT_RES_DN = "UI_RES_JAVA_MENU_EDIT_RES_DN";
    public static final String UI_RES_JAVA_MENU_EDIT_GLOBAL_RES_POLICIES = "UI_RES_JAVA_MENU_EDIT_GLOBAL_RES_POLICIES";
    public static final String UI_RES_JAVA_MENU_EDIT_RESTYPE_POLICIES = "UI_RES_JAVA_MENU_EDIT_RESTYPE_POLICIES";
    public static final String UI_RES_JAVA_MENU_EDIT_DFLT_RECON_POLICY = "UI_RES_JAVA_MENU_EDIT_DFLT_RECON_POLICY";
    public static final String UI_RES_JAVA_MENU_EDIT_RES_POLICIES = "UI_RES_JAVA_MENU_EDIT_RES_POLICIES";
    public static final String UI_RES_JAVA_MENU_EDIT_RES_RETRIES = "UI_RES_JAVA_MENU_EDIT_RES_RETRIES";
    public static final String UI_RES_JAVA_MENU_EDIT_RES_SCHEMA = "UI_RES_JAVA_MENU_EDIT_RES_SCHEMA";
    public static final String UI_RES_JAVA_MENU_DELETE = "UI_RES_JAVA_MENU_DELETE";
    public static final String UI_RES_JAVA_MENU_EDIT = "UI_RES_JAVA_MENU_EDIT";
    public static final String UI_RES_JAVA_MENU_EDIT_USING_WIZARD = "UI_RES_JAVA_MENU_EDIT_USING_WIZARD";
    public static final String UI_RES_JAVA_MENU_EDIT_RESOURCE_PARAMETERS = "UI_RES_JAVA_MENU_EDIT_RESOURCE_PARAMETERS";
    public static final String UI_RES_JAVA_MENU_EDIT_ACTIVE_SYNC_PARAMETERS = "UI_RES_JAVA_MENU_EDIT_ACTIVE_SYNC_PARAMETERS";
    public static final String UI_RES_JAVA_MENU_EDIT_SCHEMA = "UI_RES_JAVA_MENU_EDIT_SCHEMA";
    public static final String UI_RES_JAVA_MENU_EDIT_IDENTITY_TEMPLATE = "UI_RES_JAVA_MENU_EDIT_IDENTITY_TEMPLATE";
    public static final String UI_RES_JAVA_MENU_CHANGE_CONNECTOR = "UI_RES_JAVA_MENU_CHANGE_CONNECTOR";
    public static final String UI_RES_JAVA_MENU_EDIT_LIGHTHOUSE_PARAMETERS = "UI_RES_JAVA_MENU_EDIT_LIGHTHOUSE_PARAMETERS";
    public static final String UI_RES_JAVA_MENU_EDIT_DN = "UI_RES_JAVA_MENU_EDIT_DN";
    public static final String UI_RES_JAVA_MENU_EDIT_POLICIES = "UI_RES_JAVA_MENU_EDIT_POLICIES";
    public static final String UI_RES_JAVA_MENU_EDIT_RETRIES = "UI_RES_JAVA_MENU_EDIT_RETRIES";
    public static final String UI_RES_JAVA_MENU_EDIT_SYNC_WIZARD = "UI_RES_JAVA_MENU_EDIT_SYNC_WIZARD";
    public static final String UI_RES_JAVA_MENU_EDIT_SYNC_MODE = "UI_RES_JAVA_MENU_EDIT_SYNC_MODE";
    public static final String UI_RES_JAVA_MENU_EDIT_SYNC_RUN_SETTINGS = "UI_RES_JAVA_MENU_EDIT_SYNC_RUN_SETTINGS";
    public static final String UI_RES_JAVA_MENU_EDIT_SYNC_GENERAL_SETTINGS = "UI_RES_JAVA_MENU_EDIT_SYNC_GENERAL_SETTINGS";
    public static final String UI_RES_JAVA_MENU_EDIT_SYNC_EVENT_TYPES = "UI_RES_JAVA_MENU_EDIT_SYNC_EVENT_TYPES";
    public static final String UI_RES_JAVA_MENU_EDIT_SYNC_PROCESSES = "UI_RES_JAVA_MENU_EDIT_SYNC_PROCESSES";
    public static final String UI_RES_JAVA_MENU_EDIT_SYNC_RESOURCES = "UI_RES_JAVA_MENU_EDIT_SYNC_RESOURCES";
    public static final String UI_RES_JAVA_MENU_EDIT_SYNC_MAPPINGS = "UI_RES_JAVA_MENU_EDIT_SYNC_MAPPINGS";
    public static final String UI_RES_JAVA_MENU_EDIT_SPE_SYNC_POLICY = "UI_RES_JAVA_MENU_EDIT_SPE_SYNC_POLICY";
    public static final String UI_RES_JAVA_MENU_EDIT_SPE_LINK_POLICY = "UI_RES_JAVA_MENU_EDIT_SPE_LINK_POLICY";
    public static final String UI_RES_JAVA_MENU_FIND = "UI_RES_JAVA_MENU_FIND";
    public static final String UI_RES_JAVA_MENU_RENAME = "UI_RES_JAVA_MENU_RENAME";
    /**
     * RENAME and RENAME1 hold different strings, so they name two separate entries. Merging them
     * or swapping one for the other changes the text shown wherever they are used.
     */
    public static final String UI_RES_JAVA_MENU_RENAME1 = "UI_RES_JAVA_MENU_RENAME1";
    public static final String UI_RES_JAVA_MENU_SAVE_AS = "UI_RES_JAVA_MENU_SAVE_AS";
    /**
     * SAVE_AS and SAVE_AS1 are likewise two separate keys. The trailing digit is part of the value
     * and has to match the stored entry exactly.
     */
    public static final String UI_RES_JAVA_MENU_SAVE_AS1 = "UI_RES_JAVA_MENU_SAVE_AS1";
    public static final String UI_RES_JAVA_MENU_MANAGE_DELETION = "UI_RES_JAVA_MENU_MANAGE_DELETION";
    public static final String UI_RES_JAVA_MENU_ENABLE_SYNC_HELP = "UI_RES_JAVA_MENU_ENABLE_SYNC_HELP";
    public static final String UI_RES_JAVA_MENU_START_ACTIVE_SYNC = "UI_RES_JAVA_MENU_START_ACTIVE_SYNC";
    public static final String UI_RES_JAVA_MENU_START_IDMXUSER_SYNC = "UI_RES_JAVA_MENU_START_IDMXUSER_SYNC";
    public static final String UI_RES_JAVA_MENU_STOP_ACTIVE_SYNC = "UI_RES_JAVA_MENU_STOP_ACTIVE_SYNC";
    public static final String UI_RES_JAVA_MENU_STOP_IDMXUSER_SYNC = "UI_RES_JAVA_MENU_STOP_IDMXUSER_SYNC";
    public static final String UI_RES_JAVA_MENU_REFRESH_ACTIVE_SYNC = "UI_RES_JAVA_MENU_REFRESH_ACTIVE_SYNC";
    public static final String UI_RES_JAVA_MENU_TEST_CONN = "UI_RES_JAVA_MENU_TEST_CONN";
    public static final String UI_RES_JAVA_MENU_MANAGE_PASSWORD = "UI_RES_JAVA_MENU_MANAGE_PASSWORD";
    public static final String UI_RES_JAVA_MENU_CHANGE_PASSWORD = "UI_RES_JAVA_MENU_CHANGE_PASSWORD";
    public static final String UI_RES_JAVA_MENU_RESET_PASSWORD = "UI_RES_JAVA_MENU_RESET_PASSWORD";
    public static final String UI_RES_JAVA_MENU_FIND_RESOBJECT = "UI_RES_JAVA_MENU_FIND_RESOBJECT";
    public static final String UI_RES_JAVA_MENU_CREATE_RESOBJECT = "UI_RES_JAVA_MENU_CREATE_RESOBJECT";
    public static final String UI_RES_JAVA_MENU_DELETE_RESOBJECT = "UI_RES_JAVA_MENU_DELETE_RESOBJECT";
    public static final String UI_RES_JAVA_MENU_EDIT_RESOBJECT = "UI_RES_JAVA_MENU_EDIT_RESOBJECT";
    public static final String UI_RES_JAVA_MENU_MANAGE_RESOBJECT = "UI_RES_JAVA_MENU_MANAGE_RESOBJECT";
    public static final String UI_RES_JAVA_MENU_RENAME_RESOBJECT = "UI_RES_JAVA_MENU_RENAME_RESOBJECT";
    public static final String UI_RES_JAVA_MENU_SAVEAS_RESOBJECT = "UI_RES_JAVA_MENU_SAVEAS_RESOBJECT";
    public static final String UI_RES_JAVA_MENU_MANAGE_ACTIVE_SYNC = "UI_RES_JAVA_MENU_MANAGE_ACTIVE_SYNC";
    public static final String UI_RES_JAVA_MENU_MANAGE_CONN = "UI_RES_JAVA_MENU_MANAGE_CONN";
    public static final String UI_RES_JAVA_MENU_MANAGE_RECONCILIATION = "UI_RES_JAVA_MENU_MANAGE_RECONCILIATION";

    /**
     * The comment headers and blank lines in this interface only group the keys for reading.
     * Moving a field between groups does not change its value or any lookup that uses it.
     */
    public static final String UI_RESTREETABLE_RESOURCE_ACTIONS = "UI_RESTREETABLE_RESOURCE_ACTIONS";
    public static final String UI_RESTREETABLE_RESOURCEOBJ_ACTIONS = "UI_RESTREETABLE_RESOURCEOBJ_ACTIONS";
    /**
     * The value is matched character for character, spelling included. Changing the field name and
     * its string together changes the key that callers look up. Changing only the field name
     * breaks callers at compile time.
     */
    public static final String UI_RESTREETABLE_RECONCILATION_ACTIONS = "UI_RESTREETABLE_RECONCILATION_ACTIONS";

    public static final String UI_RESTREETABLE_RESOURCE_TYPE_ACTIONS = "UI_RESTREETABLE_RESOURCE_TYPE_ACTIONS";
    public static final String UI_RESTREETABLE_TITLE = "UI_RESTREETABLE_TITLE";
    public static final String UI_RESTREETABLE_RESOURCE_TYPES_TITLE = "UI_RESTREETABLE_RESOURCE_TYPES_TITLE";
    public static final String UI_RESTREETABLE_RESOURCE_TITLE = "UI_RESTREETABLE_RESOURCE_TITLE";

    // Organization Messages
    public static final String UI_ACCTTREETABLE_ORG_ACTIONS = "UI_ACCTTREETABLE_ORG_ACTIONS";
    public static final String UI_ACCTTREETABLE_USER_ACTIONS = "UI_ACCTTREETABLE_USER_ACTIONS";

    // Roles JSP page messages and help text

    public static final String UI_ROLES_JSP_LIST_TITLE = "UI_ROLES_JSP_LIST_TITLE";
    public static final String UI_ROLES_JSP_LIST_SUBTITLE = "UI_ROLES_JSP_LIST_SUBTITLE";
    public static final String UI_ROLES_JSP_EMPTY_TABLE = "UI_ROLES_JSP_EMPTY_TABLE";
    public static final String UI_ROLES_JSP_EMPTY_TABLE_NO_CREATE = "UI_ROLES_JSP_EMPTY_TABLE_NO_CREATE";

    public static final String UI_ROLES_JSP_CREATE_ROLE_TITLE = "UI_ROLES_JSP_CREATE_ROLE_TITLE";
    public static final String UI_ROLES_JSP_CREATE_ROLE_SUBTITLE = "UI_ROLES_JSP_CREATE_ROLE_SUBTITLE";
    public static final String UI_ROLES_JSP_EDIT_ROLE_TITLE = "UI_ROLES_JSP_EDIT_ROLE_TITLE";
    public static final String UI_ROLES_JSP_EDIT_ROLE_SUBTITLE = "UI_ROLES_JSP_EDIT_ROLE_SUBTITLE";
    public static final String UI_ROLES_JSP_CREATE_RESULTS = "UI_ROLES_JSP_CREATE_RESULTS";
    public static final String UI_ROLES_JSP_MODIFY_RESULTS = "UI_ROLES_JSP_MODIFY_RESULTS";

    public static final String UI_ROLES_JSP_SEARCH_RESULTS_TITLE = "UI_ROLES_JSP_SEARCH_RESULTS_TITLE";
    public static final String UI_ROLES_JSP_SEARCH_RESULTS_SUBTITLE = "UI_ROLES_JSP_SEARCH_RESULTS_SUBTITLE";
    public static final String UI_ROLES_JSP_FIND_ROLE_TITLE = "UI_ROLES_JSP_FIND_ROLE_TITLE";
    public static final String UI_ROLES_JSP_FIND_ROLE_SUBTITLE = "UI_ROLES_JSP_FIND_ROLE_SUBTITLE";

    public static final String UI_ROLES_JSP_DELETE_ROLE_TITLE = "UI_ROLES_JSP_DELETE_ROLE_TITLE";
    public static final String UI_ROLES_JSP_DELETE_ROLE_SUBTITLE = "UI_ROLES_JSP_DELETE_ROLE_SUBTITLE";
    public static final String UI_ROLES_JSP_DISABLE_ROLE_TITLE = "UI_ROLES_JSP_DISABLE_ROLE_TITLE";
    public static final String UI_ROLES_JSP_DISABLE_ROLE_SUBTITLE = "UI_ROLES_JSP_DISABLE_ROLE_SUBTITLE";
    public static final String UI_ROLES_JSP_ENABLE_ROLE_TITLE = "UI_ROLES_JSP_ENABLE_ROLE_TITLE";
    public static final String UI_ROLES_JSP_ENABLE_ROLE_SUBTITLE = "UI_ROLES_JSP_ENABLE_ROLE_SUBTITLE";

    public static final String UI_ROLES_JSP_DELETE_ROLE_OK = "UI_ROLES_JSP_DELETE_ROLE_OK";
    public static final String UI_ROLES_JSP_DELETE_ROLE_CANCEL = "UI_ROLES_JSP_DELETE_ROLE_CANCEL";
    public static final String UI_ROLES_JSP_DELETE_ERR_MSG = "UI_ROLES_JSP_DELETE_ERR_MSG";
    public static final String UI_ROLES_JSP_INVALID_ACTION = "UI_ROLES_JSP_INVALID_ACTION";

    public static final String UI_ROLES_HELP_CONFIRM_DELETE = "UI_ROLES_HELP_CONFIRM_DELETE";
    public static final String UI_ROLES_HELP_CONFIRM_DISABLE = "UI_ROLES_HELP_CONFIRM_DISABLE";
    public static final String UI_ROLES_HELP_CONFIRM_ENABLE = "UI_ROLES_HELP_CONFIRM_ENABLE";
    public static final String UI_ROLES_HELP_ATTRIBUTE_MODIFY = "UI_ROLES_HELP_ATTRIBUTE_MODIFY";

    // Action button labels and messages, table headers, etc.

    public static final String UI_ROLES_JAVA_NEW_ROLE_LABEL = "UI_ROLES_JAVA_NEW_ROLE_LABEL";
    public static final String UI_ROLES_JAVA_DELETE_ROLE_LABEL = "UI_ROLES_JAVA_DELETE_ROLE_LABEL";
    public static final String UI_ROLES_JAVA_NAME_COL_LABEL = "UI_ROLES_JAVA_NAME_COL_LABEL";
    public static final String UI_ROLES_JAVA_ORGS_COL_LABEL = "UI_ROLES_JAVA_ORGS_COL_LABEL";
    public static final String UI_ROLES_JAVA_ORGS_COL_LABEL_HELP = "UI_ROLES_JAVA_ORGS_COL_LABEL_HELP";
    public static final String UI_ROLES_JAVA_APPROVERS_COL_LABEL = "UI_ROLES_JAVA_APPROVERS_COL_LABEL";
    public static final String UI_ROLES_JAVA_RESOURCES_COL_LABEL = "UI_ROLES_JAVA_RESOURCES_COL_LABEL";
    public static final String UI_ROLES_JAVA_AVAILABLE_TO_COL_LABEL = "UI_ROLES_JAVA_AVAILABLE_TO_COL_LABEL";

    public static final String UI_ROLES_JAVA_SEARCH_RESULT_MSG = "UI_ROLES_JAVA_SEARCH_RESULT_MSG";

    public static final String UI_ROLES_JAVA_EMPTY_TABLE = "UI_ROLES_JAVA_EMPTY_TABLE";

    public static final String UI_ROLES_JAVA_SELECTION_REQUIRED = "UI_ROLES_JAVA_SELECTION_REQUIRED";

    // Task Messages
    public static final String UI_TASKS_JAVA_SEARCH_RESULT_MSG = "UI_TASKS_JAVA_SEARCH_RESULT_MSG";
    public static final String UI_TASKS_JAVA_SEARCH_ALL_RESULT_MSG = "UI_TASKS_JAVA_SEARCH_ALL_RESULT_MSG";
    public static final String UI_TASKS_JAVA_TASK_LIST_TRUNCATED = "UI_TASKS_JAVA_TASK_LIST_TRUNCATED";

    public static final String UI_TASKS_WORK_ITEM_TIMEOUT = "UI_TASKS_WORK_ITEM_TIMEOUT";
    public static final String UI_TASKS_JAVA_EMPTY_SCHEDULE_TABLE = "UI_TASKS_JAVA_EMPTY_SCHEDULE_TABLE";
    /**
     * This key has the UI_ROLES_JAVA prefix even though it sits among the task keys. Its value is
     * its own name wherever it is placed in the file.
     */
    public static final String UI_ROLES_JAVA_TOO_MANY_ERR_MSG = "UI_ROLES_JAVA_TOO_MANY_ERR_MSG";

    public static final String UI_ROLES_JAVA_SEARCH_ROLES = "UI_ROLES_JAVA_SEARCH_ROLES";
    public static final String UI_ROLES_JAVA_DEFAULT_NAME = "UI_ROLES_JAVA_DEFAULT_NAME";
    public static final String UI_ROLES_JAVA_FORCE_NAME = "UI_ROLES_JAVA_FORCE_NAME";
    public static final String UI_ROLES_JAVA_MERGE_NAME = "UI_ROLES_JAVA_MERGE_NAME";
    public static final String UI_ROLES_JAVA_MERGE_CLEAR_NAME = "UI_ROLES_JAVA_MERGE_CLEAR_NAME";
    public static final String UI_ROLES_JAVA_REMOVE_NAME = "UI_ROLES_JAVA_REMOVE_NAME";
    public static final String UI_ROLES_JAVA_AUTHORITATIVE_FORCE_NAME = "UI_ROLES_JAVA_AUTHORITATIVE_FORCE_NAME";
    public static final String UI_ROLES_JAVA_AUTHORITATIVE_MERGE_NAME = "UI_ROLES_JAVA_AUTHORITATIVE_MERGE_NAME";
    public static final String UI_ROLES_JAVA_AUTHORITATIVE_MERGE_CLEAR_NAME = "UI_ROLES_JAVA_AUTHORITATIVE_MERGE_CLEAR_NAME";
    public static final String UI_ROLES_JAVA_UNKNOWN_ROLE_TYPE = "UI_ROLES_JAVA_UNKNOWN_ROLE_TYPE";
    public static final String UI_ROLES_JAVA_RESOURCE_NOT_ALLOWED = "UI_ROLES_JAVA_RESOURCE_NOT_ALLOWED";
    public static final String UI_ROLES_JAVA_EXCLUSIONS_NOT_ALLOWED = "UI_ROLES_JAVA_EXCLUSIONS_NOT_ALLOWED";
    public static final String UI_ROLES_JAVA_UNKNOWN_CONTAINED_ROLE = "UI_ROLES_JAVA_UNKNOWN_CONTAINED_ROLE";
    public static final String UI_ROLES_JAVA_UNKNOWN_SUPER_ROLE = "UI_ROLES_JAVA_UNKNOWN_SUPER_ROLE";
    public static final String UI_ROLES_JAVA_UNKNOWN_ROLE_EXCLUSION = "UI_ROLES_JAVA_UNKNOWN_ROLE_EXCLUSION";
    public static final String UI_ROLES_JAVA_CONTAINED_ROLES_NOT_ALLOWED = "UI_ROLES_JAVA_CONTAINED_ROLES_NOT_ALLOWED";
    public static final String UI_ROLES_JAVA_CONTAINED_TYPES_NOT_ALLOWED = "UI_ROLES_JAVA_CONTAINED_TYPES_NOT_ALLOWED";
    public static final String UI_ROLES_JAVA_INVALID_EXTENDED_ATTRS = "UI_ROLES_JAVA_INVALID_EXTENDED_ATTRS";

    /**
     * The UI_ROLES_XML keys follow the same rule as the rest: the value equals the name. A key
     * with a prefix or casing that differs even slightly is a different string and matches no
     * other entry.
     */
    public static final String UI_ROLES_XML_EDIT_ROLE_TITLE = "UI_ROLES_XML_EDIT_ROLE_TITLE";
    public static final String UI_ROLES_XML_CREATE_ROLE_TITLE = "UI_ROLES_XML_CREATE_ROLE_TITLE";
    public static final String UI_ROLES_XML_EDIT_ROLE_TYPE_TITLE = "UI_ROLES_XML_EDIT_ROLE_TYPE_TITLE";
    public static final String UI_ROLES_XML_EDIT_ROLE_TYPE_NAME_TITLE = "UI_ROLES_XML_EDIT_ROLE_TYPE_NAME_TITLE";
    public static final String UI_ROLES_XML_VIEW_ROLE_TYPE_NAME_TITLE = "UI_ROLES_XML_VIEW_ROLE_TYPE_NAME_TITLE";
    public static final String UI_ROLES_XML_CREATE_ROLE_TYPE_TITLE = "UI_ROLES_XML_CREATE_ROLE_TYPE_TITLE";
    public static final String UI_ROLES_XML_CREATE_ROLE_TYPE_NAME_TITLE = "UI_ROLES_XML_CREATE_ROLE_TYPE_NAME_TITLE";
    public static final String UI_ROLES_XML_ROLE_NAME_LABEL = "UI_ROLES_XML_ROLE_NAME_LABEL";
}
