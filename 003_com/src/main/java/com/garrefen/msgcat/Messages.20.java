package com.garrefen.msgcat;

/**
 * Message catalog keys.
 */
public interface Messages
{
    // ----------------------------------------------------------------------
    //
    // GUI STRINGS
    //
    // ----------------------------------------------------------------------

    // Templates
    public static final String UI_IDENTITYTEMPLATEMODIFY_JSP_MULTI_TITLE = "UI_IDENTITYTEMPLATEMODIFY_JSP_MULTI_TITLE";
    /**
     * Every value in this interface repeats its constant's name exactly. The string, not the
     * identifier, is the catalog key, so editing a value breaks the match with its catalog entry.
     * Renaming only the identifier leaves lookups unchanged.
     */
    public static final String UI_IDENTITYTEMPLATEMODIFY_JSP_SUBTITLE = "UI_IDENTITYTEMPLATEMODIFY_JSP_SUBTITLE";
    /**
     * These fields are compile-time String constants, so the compiler copies their values into
     * every class that uses them. Changing a value takes effect only after those classes are
     * recompiled too.
     */
    public static final String UI_IDENTITYTEMPLATEMODIFY_JSP_INSERT_ATTRIBUTE = "UI_IDENTITYTEMPLATEMODIFY_JSP_INSERT_ATTRIBUTE";

    // Change Password
    public static final String UI_RESOURCE_CHANGEPASSWORD_JSP_TITLE = "UI_RESOURCE_CHANGEPASSWORD_JSP_TITLE";
    /**
     * No two constants here share a value. A duplicated value would make two names resolve to one
     * catalog entry.
     */
    public static final String UI_RESOURCE_CHANGEPASSWORD_JSP_MULTI_TITLE = "UI_RESOURCE_CHANGEPASSWORD_JSP_MULTI_TITLE";
    public static final String UI_RESOURCE_CHANGEPASSWORD_JSP_SUBTITLE = "UI_RESOURCE_CHANGEPASSWORD_JSP_SUBTITLE";

    // Resource Policies
    public static final String UI_RESOURCE_POLICY_EDIT_JSP_TITLE = "UI_RESOURCE_POLICY_EDIT_JSP_TITLE";
    public static final String UI_RESOURCE_POLICY_GLOBAL_EDIT_JSP_TITLE = "UI_RESOURCE_POLICY_GLOBAL_EDIT_JSP_TITLE";

    public static final String UI_RESOURCE_POLICYMODIFY_JSP_TITLE = "UI_RESOURCE_POLICYMODIFY_JSP_TITLE";
    public static final String UI_RESOURCE_POLICYMODIFY_JSP_MULTI_TITLE = "UI_RESOURCE_POLICYMODIFY_JSP_MULTI_TITLE";
    public static final String UI_RESOURCE_POLICYMODIFY_JSP_SUBTITLE = "UI_RESOURCE_POLICYMODIFY_JSP_SUBTITLE";

    public static final String UI_RESOURCE_RETRYMODIFY_JSP_TITLE = "UI_RESOURCE_RETRYMODIFY_JSP_TITLE";
    public static final String UI_RESOURCE_RETRYMODIFY_JSP_MULTI_TITLE = "UI_RESOURCE_RETRYMODIFY_JSP_MULTI_TITLE";
    public static final String UI_RESOURCE_RETRYMODIFY_JSP_SUBTITLE = "UI_RESOURCE_RETRYMODIFY_JSP_SUBTITLE";

    /**
     * The numeric suffix belongs to the key string itself. Renumbering or reordering these six
     * keys changes which catalog entry each name reaches.
     */
    public static final String UI_RESOURCE_RETRYMODIFY_JSP_ERROR_1 = "UI_RESOURCE_RETRYMODIFY_JSP_ERROR_1";
    public static final String UI_RESOURCE_RETRYMODIFY_JSP_ERROR_2 = "UI_RESOURCE_RETRYMODIFY_JSP_ERROR_2";
    public static final String UI_RESOURCE_RETRYMODIFY_JSP_ERROR_3 = "UI_RESOURCE_RETRYMODIFY_JSP_ERROR_3";
    public static final String UI_RESOURCE_RETRYMODIFY_JSP_ERROR_4 = "UI_RESOURCE_RETRYMODIFY_JSP_ERROR_4";
    public static final String UI_RESOURCE_RETRYMODIFY_JSP_ERROR_5 = "UI_RESOURCE_RETRYMODIFY_JSP_ERROR_5";
    public static final String UI_RESOURCE_RETRYMODIFY_JSP_ERROR_6 = "UI_RESOURCE_RETRYMODIFY_JSP_ERROR_6";

    // Loading from a resource
    public static final String UI_LOAD_FROM_RESOURCE_RESULTS = "UI_LOAD_FROM_RESOURCE_RESULTS";
    public static final String UI_LOAD_FROM_RESOURCE_TITLE = "UI_LOAD_FROM_RESOURCE_TITLE";
    public static final String UI_LOAD_FROM_RESOURCE_SUBTITLE = "UI_LOAD_FROM_RESOURCE_SUBTITLE";
    public static final String UI_LOAD_FROM_RESOURCE_BUTTON = "UI_LOAD_FROM_RESOURCE_BUTTON";

    // Loading from a user uploaded file
    public static final String UI_LOAD_FROM_FILE_RESULTS = "UI_LOAD_FROM_FILE_RESULTS";
    public static final String UI_LOAD_FROM_FILE_TITLE = "UI_LOAD_FROM_FILE_TITLE";
    public static final String UI_LOAD_FROM_FILE_SPECIFIED = "UI_LOAD_FROM_FILE_SPECIFIED";
    public static final String UI_LOAD_FROM_FILE_SUBTITLE = "UI_LOAD_FROM_FILE_SUBTITLE";
    public static final String UI_LOAD_FROM_FILE_BUTTON = "UI_LOAD_FROM_FILE_BUTTON";

    // No attributes available from resource: can't discover
    public static final String UI_DISCOVERY_NO_RESOURCE = "UI_DISCOVERY_NO_RESOURCE";

    // Show individual results option
    public static final String UI_SHOW_INDIVIDUAL_RESULTS = "UI_SHOW_INDIVIDUAL_RESULTS";

    // Partial account load results
    public static final String UI_LOAD_STATISTICS_SUBTITLE = "UI_LOAD_STATISTICS_SUBTITLE";

    // File Format
    public static final String UI_LOADFORM_FILE_TO_UPLOAD = "UI_LOADFORM_FILE_TO_UPLOAD";
    public static final String UI_LOADFORM_FILE_FORMAT = "UI_LOADFORM_FILE_FORMAT";
    public static final String UI_LOADFORM_LOAD_USERS = "UI_LOADFORM_LOAD_USERS";
    public static final String UI_LOADFORM_LOAD_ACCOUNTS = "UI_LOADFORM_LOAD_ACCOUNTS";
    public static final String UI_LOADFORM_RESULTLEVEL = "UI_LOADFORM_RESULTLEVEL";
    public static final String UI_LOADFORM_RESULTLEVEL_ERRORS_ONLY = "UI_LOADFORM_RESULTLEVEL_ERRORS_ONLY";
    public static final String UI_LOADFORM_RESULTLEVEL_WARNINGS_AND_ERRORS = "UI_LOADFORM_RESULTLEVEL_WARNINGS_AND_ERRORS";
    public static final String UI_LOADFORM_RESULTLEVEL_INFORMATIONAL_AND_ABOVE = "UI_LOADFORM_RESULTLEVEL_INFORMATIONAL_AND_ABOVE";
    public static final String UI_LOADFORM_RESULTLEVEL_HELP = "UI_LOADFORM_RESULTLEVEL_HELP";
    public static final String UI_LOADFORM_SECTION_FATAL_EXCEPTION = "UI_LOADFORM_SECTION_FATAL_EXCEPTION";
    public static final String UI_LOADFORM_SECTION_LOAD_SUMMARY = "UI_LOADFORM_SECTION_LOAD_SUMMARY";
    public static final String UI_LOADFORM_SECTION_LOAD_DETAILS = "UI_LOADFORM_SECTION_LOAD_DETAILS";
    /**
     * The header keys are told apart only by their trailing digit, 1 to 4. Adding a fifth column
     * header needs a new key with its own entry.
     */
    public static final String UI_LOADFORM_COL_HDR1 = "UI_LOADFORM_COL_HDR1";
    public static final String UI_LOADFORM_COL_HDR2 = "UI_LOADFORM_COL_HDR2";
    public static final String UI_LOADFORM_COL_HDR3 = "UI_LOADFORM_COL_HDR3";
    public static final String UI_LOADFORM_COL_HDR4 = "UI_LOADFORM_COL_HDR4";
    public static final String UI_LOADFORM_STATUS_MSG = "UI_LOADFORM_STATUS_MSG";
    public static final String UI_LOADFORM_FILE_ERROR = "UI_LOADFORM_FILE_ERROR";
    public static final String UI_LOADFORM_FILE_EMPTY = "UI_LOADFORM_FILE_EMPTY";
    public static final String UI_LOADFORM_TERMINATED_WITH_ERRORS = "UI_LOADFORM_TERMINATED_WITH_ERRORS";
    public static final String UI_LOADFORM_TERMINATED_BY_MONITOR_REQUEST = "UI_LOADFORM_TERMINATED_BY_MONITOR_REQUEST";
    /**
     * Like the other entries, this value must match its catalog key character for character,
     * including the short suffix.
     */
    public static final String UI_LOADFORM_UNABLE_TO_GET_RA = "UI_LOADFORM_UNABLE_TO_GET_RA";
    public static final String UI_UPLOAD_FILE_CHECKING_SIZE = "UI_UPLOAD_FILE_CHECKING_SIZE";
    public static final String UI_UPLOAD_FILE_PROGRESS = "UI_UPLOAD_FILE_PROGRESS";
    public static final String UI_UPLOAD_FILE_COMPLETE = "UI_UPLOAD_FILE_COMPLETE";
    public static final String UI_ACCOUNT_LOAD_PROGRESS_PERCENT = "UI_ACCOUNT_LOAD_PROGRESS_PERCENT";
    public static final String UI_ACCOUNT_LOAD_PROGRESS_COUNT = "UI_ACCOUNT_LOAD_PROGRESS_COUNT";
    
    public static final String UI_ACCOUNT_EXTRACT_INITIAL = "UI_ACCOUNT_EXTRACT_INITIAL";
    public static final String UI_ACCOUNT_EXTRACT_PROGRESS = "UI_ACCOUNT_EXTRACT_PROGRESS";
    public static final String UI_ACCOUNT_EXTRACT_COMPLETE = "UI_ACCOUNT_EXTRACT_COMPLETE";
    public static final String UI_ACCOUNT_EXTRACT_ERROR = "UI_ACCOUNT_EXTRACT_ERROR";

    /**
     * This key has no UI_ prefix and extra spacing before the equals sign, but its value still
     * equals its name like every other entry.
     */
    public static final String ERROR_TASK_DESC_NOT_UNIQUE           = "ERROR_TASK_DESC_NOT_UNIQUE";
    
    // ----------------------------------------------------------------------
    //
    // Bulk Operations
    //
    // ----------------------------------------------------------------------
    public static final String UI_ACCOUNTBULK_JSP_TITLE_LAUNCH_BULK_ACTIONS = "UI_ACCOUNTBULK_JSP_TITLE_LAUNCH_BULK_ACTIONS";
    public static final String UI_ACCOUNTBULK_JSP_SUBTITLE = "UI_ACCOUNTBULK_JSP_SUBTITLE";
    
    // Action radio buttons
    public static final String UI_BULKOPFORM_JAVA_ACTION = "UI_BULKOPFORM_JAVA_ACTION";
    /**
     * Several controls pair a label key with a matching _HELP key. Removing or renaming one half
     * leaves the other without its partner.
     */
    public static final String UI_BULKOPFORM_JAVA_ACTION_HELP = "UI_BULKOPFORM_JAVA_ACTION_HELP";
    public static final String UI_BULKOPFORM_JAVA_CREATE = "UI_BULKOPFORM_JAVA_CREATE";
    public static final String UI_BULKOPFORM_JAVA_CREATE_OR_UPDATE = "UI_BULKOPFORM_JAVA_CREATE_OR_UPDATE";
    public static final String UI_BULKOPFORM_JAVA_CLONE = "UI_BULKOPFORM_JAVA_CLONE";
    public static final String UI_BULKOPFORM_JAVA_UPDATE = "UI_BULKOPFORM_JAVA_UPDATE";
    public static final String UI_BULKOPFORM_JAVA_DELETE = "UI_BULKOPFORM_JAVA_DELETE";
    public static final String UI_BULKOPFORM_JAVA_DELETE_AND_UNLINK = "UI_BULKOPFORM_JAVA_DELETE_AND_UNLINK";
    public static final String UI_BULKOPFORM_JAVA_DISABLE = "UI_BULKOPFORM_JAVA_DISABLE";
    public static final String UI_BULKOPFORM_JAVA_ENABLE = "UI_BULKOPFORM_JAVA_ENABLE";
    public static final String UI_BULKOPFORM_JAVA_UNLINK = "UI_BULKOPFORM_JAVA_UNLINK";
    public static final String UI_BULKOPFORM_JAVA_UNASSIGN = "UI_BULKOPFORM_JAVA_UNASSIGN";
    public static final String UI_BULKOPFORM_JAVA_CHANGE_PASSWORD = "UI_BULKOPFORM_JAVA_CHANGE_PASSWORD";
    public static final String UI_BULKOPFORM_JAVA_RESET_PASSWORD = "UI_BULKOPFORM_JAVA_RESET_PASSWORD";
    
    // From (the input) section
    public static final String UI_BULKOPFORM_JAVA_FROM_INPUT = "UI_BULKOPFORM_JAVA_FROM_INPUT";
    
    // Max Results
    public static final String UI_BULKOPFORM_JAVA_MAX_RESULTS = "UI_BULKOPFORM_JAVA_MAX_RESULTS";
    public static final String UI_BULKOPFORM_JAVA_MAX_RESULTS_HELP = "UI_BULKOPFORM_JAVA_MAX_RESULTS_HELP";
    
    // The "Resource Accounts" section
    public static final String UI_BULKOPFORM_JAVA_RES_ACCTS = "UI_BULKOPFORM_JAVA_RES_ACCTS";
    public static final String UI_BULKOPFORM_JAVA_RES_ACCTS_HELP = "UI_BULKOPFORM_JAVA_RES_ACCTS_HELP";
    public static final String UI_BULKOPFORM_JAVA_NONE = "UI_BULKOPFORM_JAVA_NONE";
    public static final String UI_BULKOPFORM_JAVA_ALL = "UI_BULKOPFORM_JAVA_ALL";
    public static final String UI_BULKOPFORM_JAVA_SELECTED = "UI_BULKOPFORM_JAVA_SELECTED";
    
    // The "Resource Account Types" section
    public static final String UI_BULKOPFORM_JAVA_RES_ACCT_TYPES = "UI_BULKOPFORM_JAVA_RES_ACCT_TYPES";
    public static final String UI_BULKOPFORM_JAVA_RES_ACCT_TYPES_HELP = "UI_BULKOPFORM_JAVA_RES_ACCT_TYPES_HELP";
    public static final String UI_BULKOPFORM_JAVA_AVAIL_TYPES = "UI_BULKOPFORM_JAVA_AVAIL_TYPES";
    public static final String UI_BULKOPFORM_JAVA_SELECTED_TYPES = "UI_BULKOPFORM_JAVA_SELECTED_TYPES";
    
    // Target Identity System
    public static final String UI_BULKOPFORM_JAVA_TARGET_LH = "UI_BULKOPFORM_JAVA_TARGET_LH";
    /**
     * This key and the one below it extend the base key with _TITLE and _TITLE_HELP, the same
     * triple pattern used by the options further down.
     */
    public static final String UI_BULKOPFORM_JAVA_TARGET_LH_TITLE = "UI_BULKOPFORM_JAVA_TARGET_LH_TITLE";
    public static final String UI_BULKOPFORM_JAVA_TARGET_LH_TITLE_HELP = "UI_BULKOPFORM_JAVA_TARGET_LH_TITLE_HELP";
    
    public static final String UI_BULKOPFORM_JAVA_GET_USERS_FROM = "UI_BULKOPFORM_JAVA_GET_USERS_FROM";
    public static final String UI_BULKOPFORM_JAVA_GET_USERS_FROM_HELP = "UI_BULKOPFORM_JAVA_GET_USERS_FROM_HELP";
    
    public static final String UI_BULKOPFORM_JAVA_GET_RESOURCES_FROM = "UI_BULKOPFORM_JAVA_GET_RESOURCES_FROM";
    public static final String UI_BULKOPFORM_JAVA_GET_RESOURCES_FROM_HELP = "UI_BULKOPFORM_JAVA_GET_RESOURCES_FROM_HELP";
    
    public static final String UI_BULKOPFORM_JAVA_GET_CREATION_DATA_FROM = "UI_BULKOPFORM_JAVA_GET_CREATION_DATA_FROM";
    public static final String UI_BULKOPFORM_JAVA_GET_CREATION_DATA_FROM_HELP = "UI_BULKOPFORM_JAVA_GET_CREATION_DATA_FROM_HELP";
    
    public static final String UI_BULKOPFORM_JAVA_GET_UPDATE_DATA_FROM = "UI_BULKOPFORM_JAVA_GET_UPDATE_DATA_FROM";
    public static final String UI_BULKOPFORM_JAVA_GET_UPDATE_DATA_FROM_HELP = "UI_BULKOPFORM_JAVA_GET_UPDATE_DATA_FROM_HELP";
    
    /**
     * These two keys are shared labels for the list and file choices offered by the get-from
     * selectors above.
     */
    public static final String UI_BULKOPFORM_JAVA_LIST = "UI_BULKOPFORM_JAVA_LIST";
    public static final String UI_BULKOPFORM_JAVA_FILE = "UI_BULKOPFORM_JAVA_FILE";
    
    // User List/File
    public static final String UI_BULKOPFORM_JAVA_USER_FILE = "UI_BULKOPFORM_JAVA_USER_FILE";
    public static final String UI_BULKOPFORM_JAVA_USER_FILE_HELP = "UI_BULKOPFORM_JAVA_USER_FILE_HELP";
    public static final String UI_BULKOPFORM_JAVA_USER_LIST = "UI_BULKOPFORM_JAVA_USER_LIST";
    public static final String UI_BULKOPFORM_JAVA_USER_LIST_HELP = "UI_BULKOPFORM_JAVA_USER_LIST_HELP";
    
    // Resource List/File
    public static final String UI_BULKOPFORM_JAVA_RESOURCE_FILE = "UI_BULKOPFORM_JAVA_RESOURCE_FILE";
    public static final String UI_BULKOPFORM_JAVA_RESOURCE_FILE_HELP = "UI_BULKOPFORM_JAVA_RESOURCE_FILE_HELP";
    public static final String UI_BULKOPFORM_JAVA_RESOURCE_LIST = "UI_BULKOPFORM_JAVA_RESOURCE_LIST";
    public static final String UI_BULKOPFORM_JAVA_RESOURCE_LIST_HELP = "UI_BULKOPFORM_JAVA_RESOURCE_LIST_HELP";
    
    // Creation Data List/File
    public static final String UI_BULKOPFORM_JAVA_CREATION_DATA_FILE = "UI_BULKOPFORM_JAVA_CREATION_DATA_FILE";
    public static final String UI_BULKOPFORM_JAVA_CREATION_DATA_FILE_HELP = "UI_BULKOPFORM_JAVA_CREATION_DATA_FILE_HELP";
    public static final String UI_BULKOPFORM_JAVA_CREATION_DATA = "UI_BULKOPFORM_JAVA_CREATION_DATA";
    public static final String UI_BULKOPFORM_JAVA_CREATION_DATA_HELP = "UI_BULKOPFORM_JAVA_CREATION_DATA_HELP";
    /**
     * The _AREA key is kept separate from the _HELP and plain keys above it, so each gets its own
     * catalog entry.
     */
    public static final String UI_BULKOPFORM_JAVA_CREATION_DATA_AREA = "UI_BULKOPFORM_JAVA_CREATION_DATA_AREA";
    
    // Update Data List/File
    public static final String UI_BULKOPFORM_JAVA_UPDATE_DATA = "UI_BULKOPFORM_JAVA_UPDATE_DATA";
    public static final String UI_BULKOPFORM_JAVA_UPDATE_DATA_HELP = "UI_BULKOPFORM_JAVA_UPDATE_DATA_HELP";
    public static final String UI_BULKOPFORM_JAVA_UPDATE_DATA_AREA = "UI_BULKOPFORM_JAVA_UPDATE_DATA_AREA";
    
    // Done page
    public static final String UI_BULKOPFORM_JAVA_DONE_SUBTITLE = "UI_BULKOPFORM_JAVA_DONE_SUBTITLE";
    public static final String UI_BULKOPFORM_JAVA_LINK = "UI_BULKOPFORM_JAVA_LINK";
    
    // Exception messages
    public static final String UI_BULKOPFORM_JAVA_UNKNOWN_CMD = "UI_BULKOPFORM_JAVA_UNKNOWN_CMD";
    public static final String UI_BULKOPFORM_JAVA_NO_ACCTS = "UI_BULKOPFORM_JAVA_NO_ACCTS";
    public static final String UI_BULKOPFORM_JAVA_NO_USERS = "UI_BULKOPFORM_JAVA_NO_USERS";
    public static final String UI_BULKOPFORM_JAVA_NO_RESOURCES = "UI_BULKOPFORM_JAVA_NO_RESOURCES";
    
    // Options (not exception messages)
    public static final String UI_BULKOPFORM_JAVA_ALLOW_DELETES = "UI_BULKOPFORM_JAVA_ALLOW_DELETES";
    /**
     * Each option in this block comes as three keys: the plain name, _TITLE and _TITLE_HELP. A new
     * option following this layout needs all three values and entries.
     */
    public static final String UI_BULKOPFORM_JAVA_ALLOW_DELETES_TITLE = "UI_BULKOPFORM_JAVA_ALLOW_DELETES_TITLE";
    public static final String UI_BULKOPFORM_JAVA_ALLOW_DELETES_TITLE_HELP = "UI_BULKOPFORM_JAVA_ALLOW_DELETES_TITLE_HELP";
    public static final String UI_BULKOPFORM_JAVA_ALLOW_CREATES = "UI_BULKOPFORM_JAVA_ALLOW_CREATES";
    public static final String UI_BULKOPFORM_JAVA_ALLOW_CREATES_TITLE = "UI_BULKOPFORM_JAVA_ALLOW_CREATES_TITLE";
    public static final String UI_BULKOPFORM_JAVA_ALLOW_CREATES_TITLE_HELP = "UI_BULKOPFORM_JAVA_ALLOW_CREATES_TITLE_HELP";
    public static final String UI_BULKOPFORM_JAVA_APPLY_META_VIEW = "UI_BULKOPFORM_JAVA_APPLY_META_VIEW";
    public static final String UI_BULKOPFORM_JAVA_APPLY_META_VIEW_TITLE = "UI_BULKOPFORM_JAVA_APPLY_META_VIEW_TITLE";
    public static final String UI_BULKOPFORM_JAVA_APPLY_META_VIEW_TITLE_HELP = "UI_BULKOPFORM_JAVA_APPLY_META_VIEW_TITLE_HELP";
    public static final String UI_BULKOPFORM_JAVA_LH_USER_ONLY = "UI_BULKOPFORM_JAVA_LH_USER_ONLY";
    public static final String UI_BULKOPFORM_JAVA_LH_USER_ONLY_TITLE = "UI_BULKOPFORM_JAVA_LH_USER_ONLY_TITLE";
    public static final String UI_BULKOPFORM_JAVA_LH_USER_ONLY_TITLE_HELP = "UI_BULKOPFORM_JAVA_LH_USER_ONLY_TITLE_HELP";

    /**
     * This option follows the same three-key layout as the options above, even though a blank line
     * separates it from them.
     */
    public static final String UI_BULKOPFORM_JAVA_NO_FETCH = "UI_BULKOPFORM_JAVA_NO_FETCH";
    public static final String UI_BULKOPFORM_JAVA_NO_FETCH_TITLE = "UI_BULKOPFORM_JAVA_NO_FETCH_TITLE";
    public static final String UI_BULKOPFORM_JAVA_NO_FETCH_TITLE_HELP = "UI_BULKOPFORM_JAVA_NO_FETCH_TITLE_HELP";
    // ----------------------------------------------------------------------
    //
    // Generic Input section for Bulk Op page.
    //
    // ----------------------------------------------------------------------
    public static final String UI_BULKOPFORM_JAVA_GET_INPUT_FROM = "UI_BULKOPFORM_JAVA_GET_INPUT_FROM";
    /**
     * The generic input keys mirror the creation-data and update-data groups above, with a
     * selector, file, inline input and _AREA key. They are distinct strings, so each needs its own
     * entry.
     */
    public static final String UI_BULKOPFORM_JAVA_GET_INPUT_FROM_HELP = "UI_BULKOPFORM_JAVA_GET_INPUT_FROM_HELP";
    public static final String UI_BULKOPFORM_JAVA_INPUT_FILE = "UI_BULKOPFORM_JAVA_INPUT_FILE";
    public static final String UI_BULKOPFORM_JAVA_INPUT_FILE_HELP = "UI_BULKOPFORM_JAVA_INPUT_FILE_HELP";
    public static final String UI_BULKOPFORM_JAVA_INPUT = "UI_BULKOPFORM_JAVA_INPUT";
    public static final String UI_BULKOPFORM_JAVA_INPUT_HELP = "UI_BULKOPFORM_JAVA_INPUT_HELP";
    public static final String UI_BULKOPFORM_JAVA_INPUT_AREA = "UI_BULKOPFORM_JAVA_INPUT_AREA";
    
    // No operation specified
    public static final String UI_BULKOPFORM_JAVA_NO_OP = "UI_BULKOPFORM_JAVA_NO_OP";
    
    // Input data specified during a create,createOrUpdate or update operation
    public static final String UI_BULKOPFORM_JAVA_NO_INPUT = "UI_BULKOPFORM_JAVA_NO_INPUT";
    /**
     * The missing-file case has its own key, separate from the general missing-input key above it.
     */
    public static final String UI_BULKOPFORM_JAVA_NO_INPUT_FILE = "UI_BULKOPFORM_JAVA_NO_INPUT_FILE";
    public static final String UI_BULKOPFORM_JAVA_NO_UPDATE_DATA = "UI_BULKOPFORM_JAVA_NO_UPDATE_DATA";
    
    // Account specified during linking operations
    public static final String UI_BULKOPFORM_JAVA_NO_TARGET_ACCOUNT = "UI_BULKOPFORM_JAVA_NO_TARGET_ACCOUNT";
    
    // Password specified during change password and create operations
    public static final String UI_BULKOPFORM_JAVA_NO_PASSWORD = "UI_BULKOPFORM_JAVA_NO_PASSWORD";
    
    /**
     * A failed confirmation has its own key, separate from the missing-password key above, so the
     * two cases can show different messages.
     */
    public static final String UI_BULKOPFORM_JAVA_PASSWORD_CONFIRM_FAILED = "UI_BULKOPFORM_JAVA_PASSWORD_CONFIRM_FAILED";

}
