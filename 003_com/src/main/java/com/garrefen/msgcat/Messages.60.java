package com.garrefen.msgcat;

/**
 * Every field here is a message key whose string value is spelled exactly like the constant's own
 * name. Interface fields are implicitly public, static and final, so the modifiers written below
 * change nothing. Any class that implements Messages can use these names without qualification.
 * Each value is a compile-time constant, so it is inlined into the classes that use it. Changing a
 * string therefore means recompiling those classes, or they keep the old key.
 */
public interface Messages {

    /**
     * Option keys come in pairs: a label key and the same name with a _HELP suffix. When adding an
     * option, add both so the two stay in step.
     */
    static final String JMSP_OPT_DESTINATION_NAME = "JMSP_OPT_DESTINATION_NAME";
    static final String JMSP_OPT_DESTINATION_NAME_HELP = "JMSP_OPT_DESTINATION_NAME_HELP";
    static final String JMSP_OPT_CONNECTION_FACTORY = "JMSP_OPT_CONNECTION_FACTORY";
    static final String JMSP_OPT_CONNECTION_FACTORY_HELP = "JMSP_OPT_CONNECTION_FACTORY_HELP";
    static final String JMSP_OPT_USERNAME = "JMSP_OPT_USERNAME";
    static final String JMSP_OPT_USERNAME_HELP = "JMSP_OPT_USERNAME_HELP";
    static final String JMSP_OPT_PASSWORD = "JMSP_OPT_PASSWORD";
    static final String JMSP_OPT_PASSWORD_HELP = "JMSP_OPT_PASSWORD_HELP";
    static final String JMSP_OPT_DELIVERY_MODE = "JMSP_OPT_DELIVERY_MODE";
    static final String JMSP_OPT_DELIVERY_MODE_HELP = "JMSP_OPT_DELIVERY_MODE_HELP";
    /**
     * These two are the selectable values for the delivery mode option. They are not help text, so
     * they have no _HELP partner.
     */
    static final String JMSP_OPT_DELIVERY_MODE_VALUE_PERSISTENT = "JMSP_OPT_DELIVERY_MODE_VALUE_PERSISTENT";
    static final String JMSP_OPT_DELIVERY_MODE_VALUE_NONPERSISTENT = "JMSP_OPT_DELIVERY_MODE_VALUE_NONPERSISTENT";
    static final String JMSP_OPT_PRIORITY = "JMSP_OPT_PRIORITY";
    static final String JMSP_OPT_PRIORITY_HELP = "JMSP_OPT_PRIORITY_HELP";
    static final String JMSP_OPT_TIME_TO_LIVE = "JMSP_OPT_TIME_TO_LIVE";
    static final String JMSP_OPT_TIME_TO_LIVE_HELP = "JMSP_OPT_TIME_TO_LIVE_HELP";
    static final String JMSP_TEST_MESSAGE = "JMSP_TEST_MESSAGE";

    /**
     * The JMS group continues at JMS_MISSING_KEY further down. Constants are grouped only by
     * position, and declaration order has no effect on any value.
     */
    static final String JMS_WRITER_QUEUE = "JMS_WRITER_QUEUE";
    static final String JMS_WRITER_TOPIC = "JMS_WRITER_TOPIC";
    /**
     * The four reliable-message keys are separate strings with no numeric value attached. Any
     * ordering or mapping between them is defined wherever they are used, not here.
     */
    static final String JMS_RELIABLEMSGENUM_AUTO = "JMS_RELIABLEMSGENUM_AUTO";
    static final String JMS_RELIABLEMSGENUM_DUPS = "JMS_RELIABLEMSGENUM_DUPS";
    static final String JMS_RELIABLEMSGENUM_LOCAL = "JMS_RELIABLEMSGENUM_LOCAL";
    static final String JMS_RELIABLEMSGENUM_CLIENT = "JMS_RELIABLEMSGENUM_CLIENT";

    static final String EX_BEANSHELL = "EX_BEANSHELL";
    static final String EX_JAVASCRIPT = "EX_JAVASCRIPT";

    static final String SP_TITLE = "SP_TITLE";
    static final String SP_TYPE = "SP_TYPE";
    static final String SP_TYPE_HELP = "SP_TYPE_HELP";
    static final String SP_SCRIPT = "SP_SCRIPT";
    static final String SP_SCRIPT_HELP = "SP_SCRIPT_HELP";
    /**
     * The variable keys are numbered 1 to 3, and the secret variable keys below are numbered 1 and
     * 2. Each number has its own _HELP key, so adding a variable means adding both constants.
     */
    static final String SP_OPT_VAR1 = "SP_OPT_VAR1";
    static final String SP_OPT_VAR1_HELP = "SP_OPT_VAR1_HELP";
    static final String SP_OPT_VAR2 = "SP_OPT_VAR2";
    static final String SP_OPT_VAR2_HELP = "SP_OPT_VAR2_HELP";
    static final String SP_OPT_VAR3 = "SP_OPT_VAR3";
    static final String SP_OPT_VAR3_HELP = "SP_OPT_VAR3_HELP";
    static final String SP_OPT_SECRET_VAR1 = "SP_OPT_SECRET_VAR1";
    static final String SP_OPT_SECRET_VAR1_HELP = "SP_OPT_SECRET_VAR1_HELP";
    static final String SP_OPT_SECRET_VAR2 = "SP_OPT_SECRET_VAR2";
    static final String SP_OPT_SECRET_VAR2_HELP = "SP_OPT_SECRET_VAR2_HELP";
    static final String SP_TIMEOUT_EXCEPTION = "SP_TIMEOUT_EXCEPTION";

    /**
     * Error keys for the JMS options above.
     */
    static final String JMS_MISSING_KEY = "JMS_MISSING_KEY";
    static final String JMS_INVALID_TYPE = "JMS_INVALID_TYPE";
    /**
     * The string must match its lookups character for character. Any spelling change to the name
     * has to be made to the value too, or the key no longer matches entries written with the
     * current text.
     */
    static final String JMS_UNRECONGIZED_DELEVERY_MODE = "JMS_UNRECONGIZED_DELEVERY_MODE";
    /**
     * Same rule: the value is the lookup key exactly as written, so any rename must change it in
     * both places together.
     */
    static final String JMS_INVALID_PROIRTY = "JMS_INVALID_PROIRTY";
    static final String JMS_INVALID_TTL = "JMS_INVALID_TTL";

    static final String EXECUTOR_COMPILE_ERR = "EXECUTOR_COMPILE_ERR";
    static final String EXECUTOR_EXECUTION_ERR = "EXECUTOR_EXECUTION_ERR";
    static final String EXECUTOR_SETVAR_ERROR = "EXECUTOR_SETVAR_ERROR";
    static final String EXECUTOR_GETVAR_ERROR = "EXECUTOR_GETVAR_ERROR";

    /**
     * Argument and option parsing errors. MISSING_REQUIRED_ARG breaks the ERROR_ prefix pattern,
     * so a search by prefix will miss it.
     */
    static final String ERROR_MISSING_ARGUMENT = "ERROR_MISSING_ARGUMENT";
    static final String ERROR_MISSING_PARAMETER = "ERROR_MISSING_PARAMETER";
    static final String ERROR_OPTION_AFTER_NONOPTION = "ERROR_OPTION_AFTER_NONOPTION";
    static final String ERROR_UNKNOWN_OPTION = "ERROR_UNKNOWN_OPTION";
    static final String MISSING_REQUIRED_ARG = "MISSING_REQUIRED_ARG";
    static final String ERROR_UNEXPECTED_ARG = "ERROR_UNEXPECTED_ARG";

    /**
     * Plain labels for usage text rather than errors.
     */
    static final String PARAMETER = "PARAMETER";
    static final String REQUIRED = "REQUIRED";
    static final String USERNAME_ARG = "USERNAME_ARG";
    static final String PASSWORD_ARG = "PASSWORD_ARG";
    static final String SCRIPTFILE_ARG = "SCRIPTFILE_ARG";
    static final String NO_FILE_SUFFIX = "NO_FILE_SUFFIX";
    static final String INVALID_SCRIPT_SUFFIX = "INVALID_SCRIPT_SUFFIX";
    static final String CMD_SCRIPT_USAGE = "CMD_SCRIPT_USAGE";

    static final String SITM_TITLE = "SITM_TITLE";
    static final String SITM_DISPLAYNAME = "SITM_DISPLAYNAME";
    static final String SITM_SCRIPT = "SITM_SCRIPT";
    static final String SITM_ERR_INVALID_TYPE = "SITM_ERR_INVALID_TYPE";

    /**
     * Two of these keys differ only by a _REQUIRED_ infix: AE_AUDITLOG_ATTR_REQUIRED_ERROR and
     * AE_AUDITLOG_ATTR_ERROR. They are distinct keys and are not interchangeable.
     */
    static final String AE_AUDITLOG_REQUIRED = "AE_AUDITLOG_REQUIRED";
    static final String AE_AUDITLOG_ATTR_REQUIRED_ERROR = "AE_AUDITLOG_ATTR_REQUIRED_ERROR";
    static final String AE_AUDITLOG_STATE_ERROR = "AE_AUDITLOG_STATE_ERROR";

    static final String AE_PROVLOG_ATTR_ERROR = "AE_PROVLOG_ATTR_ERROR";
    static final String AE_AUDITLOG_ATTR_ERROR = "AE_AUDITLOG_ATTR_ERROR";
    static final String AE_NOTLOG_OBJ = "AE_NOTLOG_OBJ";

    static final String AE_SUBMIT_REQUEST_ATTRS_ERROR = "AE_SUBMIT_REQUEST_ATTRS_ERROR";
    static final String AE_SUBMIT_REQUEST_INVALID_SYNTAX = "AE_SUBMIT_REQUEST_INVALID_SYNTAX";
    static final String AE_WEB_SVC_ERROR = "AE_WEB_SVC_ERROR";
    static final String AE_REQUEST_INVALID = "AE_REQUEST_INVALID";
    static final String AE_URL_INVALID = "AE_URL_INVALID";

    /**
     * The four risk-level keys are independent strings. Their order here implies no ranking.
     */
    static final String SRM_WEBSVS_AUDIT_RISKLEVEL_HIGH = "SRM_WEBSVS_AUDIT_RISKLEVEL_HIGH";
    static final String SRM_WEBSVS_AUDIT_RISKLEVEL_MEDIUM = "SRM_WEBSVS_AUDIT_RISKLEVEL_MEDIUM";
    static final String SRM_WEBSVS_AUDIT_RISKLEVEL_LOW = "SRM_WEBSVS_AUDIT_RISKLEVEL_LOW";
    static final String SRM_WEBSVS_AUDIT_RISKLEVEL_UNKNOWN = "SRM_WEBSVS_AUDIT_RISKLEVEL_UNKNOWN";
    static final String SRM_WEBSVS_ERROR_USER_ALREADY_EXISTS = "SRM_WEBSVS_ERROR_USER_ALREADY_EXISTS";
    static final String SRM_WEBSVS_ERROR_USER_NOT_FOUND = "SRM_WEBSVS_ERROR_USER_NOT_FOUND";
    static final String SRM_WEBSVS_ERROR_COULD_NOT_RENAME = "SRM_WEBSVS_ERROR_COULD_NOT_RENAME";
    static final String SRM_WEBSVS_ERROR_RENAME_REQUIRES_NAMES = "SRM_WEBSVS_ERROR_RENAME_REQUIRES_NAMES";

    /**
     * Correlation keys for unmatched and multiple-match outcomes, plus the error for the case with
     * no resolve process.
     */
    static final String IAPI_CORRELATION_SITUATION_UNMATCHED = "IAPI_CORRELATION_SITUATION_UNMATCHED";
    static final String IAPI_CORRELATION_SITUATION_MULTIPLE_MATCHES = "IAPI_CORRELATION_SITUATION_MULTIPLE_MATCHES";
    static final String IAPI_CORRELATION_NO_RESOLVE_PROCESS_ERROR = "IAPI_CORRELATION_NO_RESOLVE_PROCESS_ERROR";

    static final String UI_LOADING_IMAGE = "UI_LOADING_IMAGE";
    static final String UI_LOADING_FAILURE = "UI_LOADING_FAILURE";

    /**
     * Warehouse configuration labels keep the same pairing rule: a label and its _HELP key. A few
     * labels have no help key, including the tab panel and title keys and the export schedule key.
     */
    static final String UI_WAREHOUSE_CONFIG_LABEL_DATA_TYPE = "UI_WAREHOUSE_CONFIG_LABEL_DATA_TYPE";
    static final String UI_WAREHOUSE_CONFIG_LABEL_DATA_TYPE_HELP = "UI_WAREHOUSE_CONFIG_LABEL_DATA_TYPE_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_SCHEDULE = "UI_WAREHOUSE_CONFIG_LABEL_SCHEDULE";
    static final String UI_WAREHOUSE_CONFIG_LABEL_EXPORT_CONTROL = "UI_WAREHOUSE_CONFIG_LABEL_EXPORT_CONTROL";
    static final String UI_WAREHOUSE_CONFIG_LABEL_EXPORT_SCHEDULE = "UI_WAREHOUSE_CONFIG_LABEL_EXPORT_SCHEDULE";
    static final String UI_WAREHOUSE_CONFIG_LABEL_EXPORT = "UI_WAREHOUSE_CONFIG_LABEL_EXPORT";
    static final String UI_WAREHOUSE_CONFIG_LABEL_EXPORT_HELP = "UI_WAREHOUSE_CONFIG_LABEL_EXPORT_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CONFIGURATION_TABPANEL = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CONFIGURATION_TABPANEL";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CONFIGURATION_TITLE = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CONFIGURATION_TITLE";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CONNECTION_TABPANEL = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CONNECTION_TABPANEL";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CONNECTION_TITLE = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CONNECTION_TITLE";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_MODELS_TABPANEL = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_MODELS_TABPANEL";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_MODELS_TITLE = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_MODELS_TITLE";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_MODEL_LABEL = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_MODEL_LABEL";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_DAEMON_TABPANEL = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_DAEMON_TABPANEL";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_DAEMON_TITLE = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_DAEMON_TITLE";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_STARTUP_MODE = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_STARTUP_MODE";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_STARTUP_MODE_HELP = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_STARTUP_MODE_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_STATE = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_STATE";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_STATE_HELP = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_STATE_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_RUNNING_USER = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_RUNNING_USER";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_RUNNING_USER_HELP = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_RUNNING_USER_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_USER = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_USER";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_USER_HELP = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_CURRENT_USER_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_RUN_AS_LABEL = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_RUN_AS_LABEL";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_RUN_AS_LABEL_HELP = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_RUN_AS_LABEL_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_SHOW_ADVANCED = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_SHOW_ADVANCED";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_SHOW_ADVANCED_HELP = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_SHOW_ADVANCED_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_SHOW_STACK = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_SHOW_STACK";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_SHOW_STACK_HELP = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_SHOW_STACK_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_IGNORE_ERRORS = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_IGNORE_ERRORS";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_IGNORE_ERRORS_HELP = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_IGNORE_ERRORS_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_DELETE_RECORDS = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_DELETE_RECORDS";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_DELETE_RECORDS_HELP = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_DELETE_RECORDS_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_AVAILABLE_SERVERS = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_AVAILABLE_SERVERS";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_SELECTED_SERVERS = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_SELECTED_SERVERS";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_HOSTS = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_HOSTS";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_HOSTS_HELP = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_HOSTS_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_TASK_RUNNING = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_TASK_RUNNING";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_TASK_NOT_RUNNING = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_TASK_NOT_RUNNING";
    static final String UI_WAREHOUSE_CONFIG_LABEL_ATTRIBUTES = "UI_WAREHOUSE_CONFIG_LABEL_ATTRIBUTES";
    static final String UI_WAREHOUSE_CONFIG_LABEL_ALLOW_QUERY = "UI_WAREHOUSE_CONFIG_LABEL_ALLOW_QUERY";
    static final String UI_WAREHOUSE_CONFIG_LABEL_ALLOW_QUERY_HELP = "UI_WAREHOUSE_CONFIG_LABEL_ALLOW_QUERY_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_QUEUE = "UI_WAREHOUSE_CONFIG_LABEL_QUEUE";
    static final String UI_WAREHOUSE_CONFIG_LABEL_QUEUE_HELP = "UI_WAREHOUSE_CONFIG_LABEL_QUEUE_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_CAPTURE_DELETES = "UI_WAREHOUSE_CONFIG_LABEL_CAPTURE_DELETES";
    static final String UI_WAREHOUSE_CONFIG_LABEL_CAPTURE_DELETES_HELP = "UI_WAREHOUSE_CONFIG_LABEL_CAPTURE_DELETES_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_COUNT = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_COUNT";
    static final String UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_COUNT_HELP = "UI_WAREHOUSE_CONFIG_LABEL_WAREHOUSE_COUNT_HELP";
    static final String UI_WAREHOUSE_CONFIG_LABEL_EXPORT_PERIOD = "UI_WAREHOUSE_CONFIG_LABEL_EXPORT_PERIOD";

    /**
     * Button captions have no _HELP companions.
     */
    static final String UI_WAREHOUSE_CONFIG_BUTTON_ADD_ATTRIBUTE = "UI_WAREHOUSE_CONFIG_BUTTON_ADD_ATTRIBUTE";
    static final String UI_WAREHOUSE_CONFIG_BUTTON_REMOVE_ATTRIBUTE = "UI_WAREHOUSE_CONFIG_BUTTON_REMOVE_ATTRIBUTE";
    static final String UI_WAREHOUSE_CONFIG_BUTTON_RESET_TO_ORIGINAL = "UI_WAREHOUSE_CONFIG_BUTTON_RESET_TO_ORIGINAL";
    static final String UI_WAREHOUSE_CONFIG_BUTTON_SAVE = "UI_WAREHOUSE_CONFIG_BUTTON_SAVE";
    static final String UI_WAREHOUSE_CONFIG_BUTTON_CANCEL = "UI_WAREHOUSE_CONFIG_BUTTON_CANCEL";
    static final String UI_WAREHOUSE_CONFIG_BUTTON_TEST_CONNECTION = "UI_WAREHOUSE_CONFIG_BUTTON_TEST_CONNECTION";
    static final String UI_WAREHOUSE_CONFIG_BUTTON_REFRESH = "UI_WAREHOUSE_CONFIG_BUTTON_REFRESH";
    static final String UI_WAREHOUSE_CONFIG_BUTTON_ADD_DATABASE_CONNECTION = "UI_WAREHOUSE_CONFIG_BUTTON_ADD_DATABASE_CONNECTION";
    static final String UI_WAREHOUSE_CONFIG_BUTTON_REMOVE_DATABASE_CONNECTION = "UI_WAREHOUSE_CONFIG_BUTTON_REMOVE_DATABASE_CONNECTION";

    /**
     * Unlike the groups above, the two column keys are declared before both of their _HELP keys
     * rather than each next to its own. Only the names matter for pairing.
     */
    static final String UI_WAREHOUSE_CONFIG_COLUMN_READ_DATABASE_CONNECTION = "UI_WAREHOUSE_CONFIG_COLUMN_READ_DATABASE_CONNECTION";
    static final String UI_WAREHOUSE_CONFIG_COLUMN_WRITE_DATABASE_CONNECTION = "UI_WAREHOUSE_CONFIG_COLUMN_WRITE_DATABASE_CONNECTION";
    static final String UI_WAREHOUSE_CONFIG_COLUMN_READ_DATABASE_CONNECTION_HELP = "UI_WAREHOUSE_CONFIG_COLUMN_READ_DATABASE_CONNECTION_HELP";
    static final String UI_WAREHOUSE_CONFIG_COLUMN_WRITE_DATABASE_CONNECTION_HELP = "UI_WAREHOUSE_CONFIG_COLUMN_WRITE_DATABASE_CONNECTION_HELP";
    /**
     * This label sits in the column group but has no _COLUMN_ segment in its name.
     */
    static final String UI_WAREHOUSE_CONFIG_LABEL_CONNECTION_INFO = "UI_WAREHOUSE_CONFIG_LABEL_CONNECTION_INFO";
}

/**
 * Local variables:
 *  c-indentation-style: java
 *  c-basic-offset: 4
 *  c-file-offsets: ((inclass . ++))
 * End:
 */
