package com.garrefen.msgcat;

/**
 * Each value is a compile-time constant, so javac copies the string into every class that uses the
 * field. Changing a value has no effect on already-built callers until they are recompiled as
 * well. Every key's value repeats its own field name. Any code or data that uses the literal
 * string instead of the field only matches while the two stay the same. Renaming a field without
 * its value, or the reverse, silently breaks those lookups. Fields in an interface are public,
 * static and final even without the modifiers, so any class implementing this interface gets all
 * keys unqualified.
 */
public interface Messages {

// Here are messages of the format UI_*

    public static final String UI_PROVREQ_XML_REQUEST_DELEGATED_BY = "UI_PROVREQ_XML_REQUEST_DELEGATED_BY";
    public static final String UI_PROVREQ_XML_REQUEST_PROVISIONER_COMMENTS = "UI_PROVREQ_XML_REQUEST_PROVISIONER_COMMENTS";

    /**
     * This is a separate key from UI_OPERATOR_CONTAINS below. Editing the text for one leaves the
     * other unchanged.
     */
    public static final String UI_ATTRCOND_JAVA_CONTAINS = "UI_ATTRCOND_JAVA_CONTAINS";

    // Generic Operators
    public static final String UI_OPERATOR_EQ = "UI_OPERATOR_EQ";
    public static final String UI_OPERATOR_NE = "UI_OPERATOR_NE";
    public static final String UI_OPERATOR_GT = "UI_OPERATOR_GT";
    public static final String UI_OPERATOR_GE = "UI_OPERATOR_GE";
    public static final String UI_OPERATOR_LE = "UI_OPERATOR_LE";
    public static final String UI_OPERATOR_LT = "UI_OPERATOR_LT";
    public static final String UI_OPERATOR_STARTS_WITH = "UI_OPERATOR_STARTS_WITH";
    public static final String UI_OPERATOR_ENDS_WITH = "UI_OPERATOR_ENDS_WITH";
    public static final String UI_OPERATOR_CONTAINS = "UI_OPERATOR_CONTAINS";
    public static final String UI_OPERATOR_EXISTS = "UI_OPERATOR_EXISTS";
    public static final String UI_OPERATOR_IN = "UI_OPERATOR_IN";
    public static final String UI_OPERATOR_NOT_PRESENT = "UI_OPERATOR_NOT_PRESENT";

    // Contains all
    public static final String UI_OPERATOR_CONTAINS_ALL = "UI_OPERATOR_CONTAINS_ALL";

    // Generic Parameters
    public static final String UI_GENERIC_PARAMETERS = "UI_GENERIC_PARAMETERS";

    /**
     * The datetime and number keys are separate, so each kind of bad parameter can carry its own
     * message.
     */
    public static final String UI_MSGCAT_INVALID_DATETIME_PARM = "UI_MSGCAT_INVALID_DATETIME_PARM";
    public static final String UI_MSGCAT_INVALID_NUMBER_PARM = "UI_MSGCAT_INVALID_NUMBER_PARM";

    // RA report messages.
    public static final String UI_RA_JAVA_SCANNED = "UI_RA_JAVA_SCANNED";
    public static final String UI_RA_JAVA_ACCT_NAME = "UI_RA_JAVA_ACCT_NAME";
    public static final String UI_RA_JAVA_DATETIME_EXP = "UI_RA_JAVA_DATETIME_EXP";
    public static final String UI_RA_JAVA_LAST_LOGIN_DATETIME = "UI_RA_JAVA_LAST_LOGIN_DATETIME";
    public static final String UI_RA_JAVA_RA_TITLE = "UI_RA_JAVA_RA_TITLE";
    public static final String UI_RA_JAVA_LOCKED_SECTION = "UI_RA_JAVA_LOCKED_SECTION";
    public static final String UI_RA_JAVA_INACTIVE_SECTION = "UI_RA_JAVA_INACTIVE_SECTION";
    public static final String UI_RA_JAVA_DORMANT_SECTION = "UI_RA_JAVA_DORMANT_SECTION";
    public static final String UI_RA_JAVA_EXPIRED_SECTION = "UI_RA_JAVA_EXPIRED_SECTION";
    public static final String UI_RA_JAVA_LASTPW_CHANGE_SECTION = "UI_RA_JAVA_LASTPW_CHANGE_SECTION";
    public static final String UI_RA_JAVA_EXPIREDPW_SECTION = "UI_RA_JAVA_EXPIREDPW_SECTION";
    public static final String UI_RA_JAVA_NO_PASSWORD_SECTION = "UI_RA_JAVA_NO_PASSWORD_SECTION";
    public static final String UI_RA_JAVA_DATE_OF_LAST_CHANGE = "UI_RA_JAVA_DATE_OF_LAST_CHANGE";
    public static final String UI_RA_JAVA_OR_MORE_DAYS = "UI_RA_JAVA_OR_MORE_DAYS";
    public static final String UI_RA_JAVA_RESOURCE_MUST_BE_SPECIFIED = "UI_RA_JAVA_RESOURCE_MUST_BE_SPECIFIED";
    public static final String UI_RA_JAVA_RESOURCE_NOT_FOUND = "UI_RA_JAVA_RESOURCE_NOT_FOUND";

    // EditForm related messages
    public static final String UI_EDITFORM_JAVA_REQUIRED_FIELD = "UI_EDITFORM_JAVA_REQUIRED_FIELD";
    public static final String UI_EDITFORM_JAVA_REQUIRED_FIELD_MSG = "UI_EDITFORM_JAVA_REQUIRED_FIELD_MSG";
    /**
     * The Swing variants are distinct keys from the ones above. Their text can differ from the
     * non-Swing message, and updating one does not update the other.
     */
    public static final String UI_SWING_EDITFORM_JAVA_REQUIRED_FIELD_MSG = "UI_SWING_EDITFORM_JAVA_REQUIRED_FIELD_MSG";
    public static final String UI_SWING_EDITFORM_JAVA_REQUIRED_FIELD_ERR_MSG = "UI_SWING_EDITFORM_JAVA_REQUIRED_FIELD_ERR_MSG";

    // Reports CPP messages
    public static final String UI_REPTS_CPP_ACTIVE_RA_REPORT_TITLE = "UI_REPTS_CPP_ACTIVE_RA_REPORT_TITLE";
    public static final String UI_REPTS_CPP_SCANNED = "UI_REPTS_CPP_SCANNED";
    /**
     * The key is spelled DORMIT. Anything that looks it up by literal must use exactly this
     * spelling, not the longer form used in UI_RA_JAVA_DORMANT_SECTION.
     */
    public static final String UI_REPTS_CPP_DORMIT = "UI_REPTS_CPP_DORMIT";
    public static final String UI_REPTS_CPP_DISABLED_ACCTS = "UI_REPTS_CPP_DISABLED_ACCTS";
    public static final String UI_REPTS_CPP_LOCKED_OUT_ACCTS = "UI_REPTS_CPP_LOCKED_OUT_ACCTS";
    public static final String UI_REPTS_CPP_NO_PASSWORD_REQ = "UI_REPTS_CPP_NO_PASSWORD_REQ";
    /**
     * The day count appears only in the key name. Nothing in this file ties these keys to an
     * actual threshold, and UI_REPTS_CPP_INACTIVE_N_DAYS is the generic form.
     */
    public static final String UI_REPTS_CPP_NINETY_DAY_INACTIVE = "UI_REPTS_CPP_NINETY_DAY_INACTIVE";
    public static final String UI_REPTS_CPP_SIXTY_DAY_INACTIVE = "UI_REPTS_CPP_SIXTY_DAY_INACTIVE";
    public static final String UI_REPTS_CPP_EXP_ACCTS = "UI_REPTS_CPP_EXP_ACCTS";
    public static final String UI_REPTS_CPP_EXP_PASSWORD = "UI_REPTS_CPP_EXP_PASSWORD";
    public static final String UI_REPTS_CPP_ACCTS_NO_OWNERSHIP = "UI_REPTS_CPP_ACCTS_NO_OWNERSHIP";
    public static final String UI_REPTS_CPP_ACCT_NAME = "UI_REPTS_CPP_ACCT_NAME";
    public static final String UI_REPTS_CPP_DATETIME_ACCT_EXP = "UI_REPTS_CPP_DATETIME_ACCT_EXP";
    public static final String UI_REPTS_CPP_DATETIME_LAST_LOGIN = "UI_REPTS_CPP_DATETIME_LAST_LOGIN";
    public static final String UI_REPTS_CPP_DATETIME_PASSWORD_EXP = "UI_REPTS_CPP_DATETIME_PASSWORD_EXP";
    public static final String UI_REPTS_CPP_MUST_CHANGE_NEXT_LOGIN = "UI_REPTS_CPP_MUST_CHANGE_NEXT_LOGIN";
    public static final String UI_REPTS_CPP_INACTIVE_N_DAYS = "UI_REPTS_CPP_INACTIVE_N_DAYS";
    public static final String UI_REPTS_CPP_NO_ENTRIES_FOUND = "UI_REPTS_CPP_NO_ENTRIES_FOUND";

    // Reports DT messages
    public static final String UI_REPTS_DT_TITLE = "UI_REPTS_DT_TITLE";
    public static final String UI_REPTS_DT_TASKS_LAUNCHED = "UI_REPTS_DT_TASKS_LAUNCHED";
    public static final String UI_REPTS_DT_OBJ_NAME = "UI_REPTS_DT_OBJ_NAME";
    public static final String UI_REPTS_DT_TASK_NAME = "UI_REPTS_DT_TASK_NAME";
    public static final String UI_REPTS_DT_STATUS = "UI_REPTS_DT_STATUS";
    public static final String UI_REPTS_DT_NO_TYPE_SPECIFIED = "UI_REPTS_DT_NO_TYPE_SPECIFIED";
    public static final String UI_REPTS_DT_INVALID_TYPE_NAME = "UI_REPTS_DT_INVALID_TYPE_NAME";
    public static final String UI_REPTS_DT_INVALID_TASK_LIST = "UI_REPTS_DT_INVALID_TASK_LIST";
    public static final String UI_REPTS_DT_INVALID_TASK_PROP_VAL = "UI_REPTS_DT_INVALID_TASK_PROP_VAL";
    public static final String UI_REPTS_DT_MISSING_TD_NAME = "UI_REPTS_DT_MISSING_TD_NAME";
    public static final String UI_REPTS_DT_INVALID_TD = "UI_REPTS_DT_INVALID_TD";
    public static final String UI_REPTS_DT_INVALID_TASK_ORG = "UI_REPTS_DT_INVALID_TASK_ORG";
    public static final String UI_REPTS_DT_FAILED_TO_REMOVE_TRIGGER = "UI_REPTS_DT_FAILED_TO_REMOVE_TRIGGER";
    public static final String UI_REPTS_DT_MISSING_START_DATE = "UI_REPTS_DT_MISSING_START_DATE";
    public static final String UI_REPTS_DT_SUMMARY = "UI_REPTS_DT_SUMMARY";
    public static final String UI_REPTS_DT_MANUALLY_TERMINATED = "UI_REPTS_DT_MANUALLY_TERMINATED";

    // SPE migration messages
    public static final String UI_REPTS_SPE_MIGRATION_TITLE_STATUS = "UI_REPTS_SPE_MIGRATION_TITLE_STATUS";
    public static final String UI_REPTS_SPE_MIGRATION_STATISTICS = "UI_REPTS_SPE_MIGRATION_STATISTICS";
    public static final String UI_REPTS_SPE_MIGRATION_IDM_USERS_PROCESSED = "UI_REPTS_SPE_MIGRATION_IDM_USERS_PROCESSED";
    public static final String UI_REPTS_SPE_MIGRATION_UNCORRELATED_USERS = "UI_REPTS_SPE_MIGRATION_UNCORRELATED_USERS";
    public static final String UI_REPTS_SPE_MIGRATION_DIR_USERS_UPDATED = "UI_REPTS_SPE_MIGRATION_DIR_USERS_UPDATED";
    public static final String UI_REPTS_SPE_MIGRATION_LAST_USER = "UI_REPTS_SPE_MIGRATION_LAST_USER";
    public static final String UI_REPTS_SPE_MIGRATION_OBJECTS_MIGRATED = "UI_REPTS_SPE_MIGRATION_OBJECTS_MIGRATED";
    public static final String UI_REPTS_SPE_MIGRATION_TYPE = "UI_REPTS_SPE_MIGRATION_TYPE";
    public static final String UI_REPTS_SPE_MIGRATION_NAME = "UI_REPTS_SPE_MIGRATION_NAME";
    public static final String UI_REPTS_SPE_MIGRATION_MISSING_USERS = "UI_REPTS_SPE_MIGRATION_MISSING_USERS";

    // Reports JSP messages
    public static final String UI_REPTS_JSP_REPORTS_TITLE = "UI_REPTS_JSP_REPORTS_TITLE";
    public static final String UI_REPTS_JSP_REPORTS_SUBTITLE = "UI_REPTS_JSP_REPORTS_SUBTITLE";
    /**
     * UI_REPTS_JSP_REPORTS_EMPTY_TABLE and UI_REPTS_JSP_EMPTY_TABLE below are two different keys.
     * Using one where the other was meant looks up different text.
     */
    public static final String UI_REPTS_JSP_REPORTS_EMPTY_TABLE = "UI_REPTS_JSP_REPORTS_EMPTY_TABLE";
    public static final String UI_REPTS_JSP_EDIT_TITLE = "UI_REPTS_JSP_EDIT_TITLE";
    public static final String UI_REPTS_JSP_EDIT_SUBTITLE = "UI_REPTS_JSP_EDIT_SUBTITLE";
    public static final String UI_REPTS_JSP_DEFINE_TITLE = "UI_REPTS_JSP_DEFINE_TITLE";
    public static final String UI_REPTS_JSP_DEFINE_SUBTITLE = "UI_REPTS_JSP_DEFINE_SUBTITLE";
    public static final String UI_REPTS_JSP_RUN_TITLE = "UI_REPTS_JSP_RUN_TITLE";
    public static final String UI_REPTS_JSP_RUN_SUBTITLE = "UI_REPTS_JSP_RUN_SUBTITLE";
    public static final String UI_REPTS_JSP_DOWNLOAD_TITLE = "UI_REPTS_JSP_DOWNLOAD_TITLE";
    public static final String UI_REPTS_JSP_DOWNLOAD_SUBTITLE = "UI_REPTS_JSP_DOWNLOAD_SUBTITLE";
    public static final String UI_REPTS_JSP_MANAGE_TITLE = "UI_REPTS_JSP_MANAGE_TITLE";
    public static final String UI_REPTS_JSP_VIEW_REPORTS_TITLE = "UI_REPTS_JSP_VIEW_REPORTS_TITLE";
    /**
     * This one is separate from UI_REPTS_JSP_REPORTS_EMPTY_TABLE above, despite the similar name.
     */
    public static final String UI_REPTS_JSP_EMPTY_TABLE = "UI_REPTS_JSP_EMPTY_TABLE";
    public static final String UI_REPTS_JSP_MANAGE_SUBTITLE = "UI_REPTS_JSP_MANAGE_SUBTITLE";
    public static final String UI_REPTS_JSP_INDEX_TITLE = "UI_REPTS_JSP_INDEX_TITLE";
    public static final String UI_REPTS_JSP_INDEX_SUBTITLE = "UI_REPTS_JSP_INDEX_SUBTITLE";
    public static final String UI_REPTS_JSP_AUDIT_DETAILS_TITLE = "UI_REPTS_JSP_AUDIT_DETAILS_TITLE";
    public static final String UI_REPTS_JSP_WORKFLOW_DETAILS_TITLE = "UI_REPTS_JSP_WORKFLOW_DETAILS_TITLE";
    public static final String UI_REPTS_JSP_RESULTS_TITLE = "UI_REPTS_JSP_RESULTS_TITLE";
    public static final String UI_REPTS_JSP_SYSLOG_DETAILS_TITLE = "UI_REPTS_JSP_SYSLOG_DETAILS_TITLE";
    public static final String UI_REPTS_JSP_GENERIC_DETAILS_TITLE = "UI_REPTS_JSP_GENERIC_DETAILS_TITLE";

    // Form generic messages
    public static final String UI_FORM_GENERIC_NO_OBJNAME = "UI_FORM_GENERIC_NO_OBJNAME";
    public static final String UI_FORM_GENERIC_NO_FORMNAME = "UI_FORM_GENERIC_NO_FORMNAME";

    // Reports common keys
    public static final String UI_REPTS_JAVA_TABLE_TITLE = "UI_REPTS_JAVA_TABLE_TITLE";
    /**
     * The numbered command keys differ only by their trailing digit. Each value must keep its own
     * digit to stay unique.
     */
    public static final String UI_REPTS_JAVA_COMMAND1 = "UI_REPTS_JAVA_COMMAND1";
    public static final String UI_REPTS_JAVA_COMMAND2 = "UI_REPTS_JAVA_COMMAND2";
    public static final String UI_REPTS_JAVA_COMMAND3 = "UI_REPTS_JAVA_COMMAND3";
    public static final String UI_REPTS_JAVA_ADMIN_SUMMARY_TITLE = "UI_REPTS_JAVA_ADMIN_SUMMARY_TITLE";
    public static final String UI_REPTS_JAVA_RUN_COL_LABEL = "UI_REPTS_JAVA_RUN_COL_LABEL";
    public static final String UI_REPTS_JAVA_DOWNLOAD_COL_LABEL = "UI_REPTS_JAVA_DOWNLOAD_COL_LABEL";
    public static final String UI_REPTS_JAVA_DOWNLOAD_CSV_COL_LABEL = "UI_REPTS_JAVA_DOWNLOAD_CSV_COL_LABEL";
    public static final String UI_REPTS_JAVA_DOWNLOAD_PDF_COL_LABEL = "UI_REPTS_JAVA_DOWNLOAD_PDF_COL_LABEL";
    public static final String UI_REPTS_JAVA_NAME_COL_LABEL = "UI_REPTS_JAVA_NAME_COL_LABEL";
    public static final String UI_REPTS_JAVA_TYPE_COL_LABEL = "UI_REPTS_JAVA_TYPE_COL_LABEL";
    public static final String UI_REPTS_JAVA_SUMMARY_COL_LABEL = "UI_REPTS_JAVA_SUMMARY_COL_LABEL";
    public static final String UI_REPTS_JAVA_RUN = "UI_REPTS_JAVA_RUN";
    public static final String UI_REPTS_JAVA_DOWNLOAD = "UI_REPTS_JAVA_DOWNLOAD";
    public static final String UI_REPTS_JAVA_RETURN = "UI_REPTS_JAVA_RETURN";
    public static final String UI_REPTS_JAVA_DELETE = "UI_REPTS_JAVA_DELETE";
    public static final String UI_REPTS_JAVA_OWNER_COL_LABEL = "UI_REPTS_JAVA_OWNER_COL_LABEL";
    public static final String UI_REPTS_JAVA_STATE_COL_LABEL = "UI_REPTS_JAVA_STATE_COL_LABEL";
    public static final String UI_REPTS_JAVA_EXP_TIME_COL_LABEL = "UI_REPTS_JAVA_EXP_TIME_COL_LABEL";
    public static final String UI_REPTS_JAVA_TERMINATE = "UI_REPTS_JAVA_TERMINATE";

    // Admin role and role sections
    public static final String UI_REPTS_JAVA_ADMIN_ROLE_SUMMARY_TITLE = "UI_REPTS_JAVA_ADMIN_ROLE_SUMMARY_TITLE";
    /**
     * The admin-role and role groups mirror each other key for key, but every pair has different
     * values, so each report section looks up its own text.
     */
    public static final String UI_REPTS_JAVA_ADMIN_ROLE_PROCESSING_NUM = "UI_REPTS_JAVA_ADMIN_ROLE_PROCESSING_NUM";
    public static final String UI_REPTS_JAVA_NO_ADMIN_ROLES_FOUND = "UI_REPTS_JAVA_NO_ADMIN_ROLES_FOUND";
    public static final String UI_REPTS_JAVA_NUM_ADMIN_ROLES = "UI_REPTS_JAVA_NUM_ADMIN_ROLES";
    public static final String UI_REPTS_JAVA_ADMIN_ROLE = "UI_REPTS_JAVA_ADMIN_ROLE";

    public static final String UI_REPTS_JAVA_ROLE_SUMMARY_TITLE = "UI_REPTS_JAVA_ROLE_SUMMARY_TITLE";
    public static final String UI_REPTS_JAVA_ROLE_PROCESSING_NUM = "UI_REPTS_JAVA_ROLE_PROCESSING_NUM";
    public static final String UI_REPTS_JAVA_NO_ROLES_FOUND = "UI_REPTS_JAVA_NO_ROLES_FOUND";
    public static final String UI_REPTS_JAVA_NUM_ROLES = "UI_REPTS_JAVA_NUM_ROLES";
    public static final String UI_REPTS_JAVA_ROLE = "UI_REPTS_JAVA_ROLE";
    public static final String UI_REPTS_JAVA_RESOURCES = "UI_REPTS_JAVA_RESOURCES";

    // Admin sections
    public static final String UI_REPTS_JAVA_ADMIN_PROCESSING_NUM = "UI_REPTS_JAVA_ADMIN_PROCESSING_NUM";
    public static final String UI_REPTS_JAVA_NO_ADMINS_FOUND = "UI_REPTS_JAVA_NO_ADMINS_FOUND";
    public static final String UI_REPTS_JAVA_NUM_ADMINS = "UI_REPTS_JAVA_NUM_ADMINS";
    public static final String UI_REPTS_JAVA_ADMIN = "UI_REPTS_JAVA_ADMIN";
    public static final String UI_REPTS_JAVA_MANAGED_ORGS = "UI_REPTS_JAVA_MANAGED_ORGS";
    public static final String UI_REPTS_JAVA_CAPABILITIES = "UI_REPTS_JAVA_CAPABILITIES";
    public static final String UI_REPTS_JAVA_ADMIN_ROLES = "UI_REPTS_JAVA_ADMIN_ROLES";

    // Audit detail sections
    public static final String UI_REPTS_JAVA_TYPE_NOT_SPEC_MSG = "UI_REPTS_JAVA_TYPE_NOT_SPEC_MSG";
    public static final String UI_REPTS_JAVA_OBJECT_TYPE = "UI_REPTS_JAVA_OBJECT_TYPE";
    public static final String UI_REPTS_JAVA_ACTION = "UI_REPTS_JAVA_ACTION";
    public static final String UI_REPTS_JAVA_STATUS = "UI_REPTS_JAVA_STATUS";
    /**
     * UI_REPTS_JAVA_SUBJECT here and UI_REPTS_JAVA_SUBJ in the org audit group are two separate
     * keys with different values.
     */
    public static final String UI_REPTS_JAVA_SUBJECT = "UI_REPTS_JAVA_SUBJECT";
    public static final String UI_REPTS_JAVA_DATE = "UI_REPTS_JAVA_DATE";
    public static final String UI_REPTS_JAVA_INTERFACE = "UI_REPTS_JAVA_INTERFACE";
    public static final String UI_REPTS_JAVA_ATTR_CHANGES = "UI_REPTS_JAVA_ATTR_CHANGES";
    public static final String UI_REPTS_JAVA_CLIENT = "UI_REPTS_JAVA_CLIENT";
    public static final String UI_REPTS_JAVA_SERVER = "UI_REPTS_JAVA_SERVER";
    public static final String UI_REPTS_JAVA_MESSAGE = "UI_REPTS_JAVA_MESSAGE";
    public static final String UI_REPTS_JAVA_RESOURCE = "UI_REPTS_JAVA_RESOURCE";

    // Resource section
    // note: UI_REPTS_JAVA_RESOURCE is already in the group above
    public static final String UI_REPTS_JAVA_RESOURCE_TITLE = "UI_REPTS_JAVA_RESOURCE_TITLE";
    public static final String UI_REPTS_JAVA_ACCT_ID = "UI_REPTS_JAVA_ACCT_ID";

    // Event Detail section
    public static final String UI_REPTS_JAVA_EVT_ATTR_COL_LABEL = "UI_REPTS_JAVA_EVT_ATTR_COL_LABEL";
    public static final String UI_REPTS_JAVA_VALUE_COL_LABEL = "UI_REPTS_JAVA_VALUE_COL_LABEL";

    // User Detail section
    public static final String UI_REPTS_JAVA_NUM_USERS = "UI_REPTS_JAVA_NUM_USERS";
    public static final String UI_REPTS_JAVA_USER_ID = "UI_REPTS_JAVA_USER_ID";
    /**
     * UI_REPTS_JAVA_NONE is a single generic key. Changing its text affects every place that shows
     * it, not just the user detail section.
     */
    public static final String UI_REPTS_JAVA_NONE = "UI_REPTS_JAVA_NONE";
    public static final String UI_REPTS_JAVA_NO_USERS_FOUND = "UI_REPTS_JAVA_NO_USERS_FOUND";
    public static final String UI_REPTS_JAVA_NO_ACCOUNTS_FOUND = "UI_REPTS_JAVA_NO_ACCOUNTS_FOUND";
    public static final String UI_REPTS_JAVA_NO_PENDING_TASKS_FOUND = "UI_REPTS_JAVA_NO_PENDING_TASKS_FOUND";
    public static final String UI_REPTS_JAVA_ROLE_NOT_ASSIGNED = "UI_REPTS_JAVA_ROLE_NOT_ASSIGNED";

    // Org Audit section
    public static final String UI_REPTS_JAVA_PROCESSING_USER = "UI_REPTS_JAVA_PROCESSING_USER";
    public static final String UI_REPTS_JAVA_PROCESSING_ACCOUNT = "UI_REPTS_JAVA_PROCESSING_ACCOUNT";
    public static final String UI_REPTS_JAVA_ORG_SCOPE = "UI_REPTS_JAVA_ORG_SCOPE";
    public static final String UI_REPTS_JAVA_ORG_TOTAL = "UI_REPTS_JAVA_ORG_TOTAL";
    public static final String UI_REPTS_JAVA_ORG_SCOPE_DELETED = "UI_REPTS_JAVA_ORG_SCOPE_DELETED";
    public static final String UI_REPTS_JAVA_TIMESTAMP = "UI_REPTS_JAVA_TIMESTAMP";
    public static final String UI_REPTS_JAVA_EVENT = "UI_REPTS_JAVA_EVENT";
    /**
     * This is not the same key as UI_REPTS_JAVA_SUBJECT. The shorter value must be kept as is for
     * lookups to match.
     */
    public static final String UI_REPTS_JAVA_SUBJ = "UI_REPTS_JAVA_SUBJ";
    /**
     * UI_REPTS_JAVA_TYPE differs from UI_REPTS_JAVA_OBJECT_TYPE and UI_REPTS_JAVA_TYPE_COL_LABEL.
     * Each has its own value.
     */
    public static final String UI_REPTS_JAVA_TYPE = "UI_REPTS_JAVA_TYPE";
    public static final String UI_REPTS_JAVA_OBJ_NAME = "UI_REPTS_JAVA_OBJ_NAME";
}
