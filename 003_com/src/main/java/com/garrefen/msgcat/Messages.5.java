package com.garrefen.msgcat;

/**
 * Message IDs.  Each key has a prefix for the area where it is used, plus a
 * short key identifying the message.
 */
public interface Messages {

    /* Adapter messages */
    public static final String RA_NUMINACTIVEDAYS_HELP = "RA_NUMINACTIVEDAYS_HELP";
    /**
     * Every field here is a compile-time constant String, so the Java compiler copies its value
     * into each class that refers to it. If a value changes, every class using the constant must
     * be recompiled, or it will keep looking up the old ID.
     */
    public static final String RA_NUMPWDAYS = "RA_NUMPWDAYS";
    /**
     * A _HELP key is its own ID, separate from the key with the same stem. Renaming one of a pair
     * does not rename the other, so both strings have to be changed together.
     */
    public static final String RA_NUMPWDAYS_HELP = "RA_NUMPWDAYS_HELP";
    public static final String RA_NOPASSWORD = "RA_NOPASSWORD";
    public static final String RA_NOPASSWORD_HELP = "RA_NOPASSWORD_HELP";
    /**
     * The ADSI and NT inactive-scan IDs differ only in that middle segment. Each group is a
     * separate set of strings, so a change to one group leaves the other untouched.
     */
    public static final String RA_JAVA_ADSI_INACTIVE_STARTSCAN = "RA_JAVA_ADSI_INACTIVE_STARTSCAN";
    public static final String RA_JAVA_ADSI_SCAN_USERS_COMPLETE = "RA_JAVA_ADSI_SCAN_USERS_COMPLETE";
    public static final String RA_JAVA_INACTIVE_SCANCOMPLETE = "RA_JAVA_INACTIVE_SCANCOMPLETE";
    public static final String RA_JAVA_INACTIVE_GENERATING_REPORT = "RA_JAVA_INACTIVE_GENERATING_REPORT";
    public static final String RA_JAVA_ADSI_SCAN_PROGRESS = "RA_JAVA_ADSI_SCAN_PROGRESS";
    public static final String RA_JAVA_ADSI_INACTIVE_USER_LIST_NOT_AVAILABLE = "RA_JAVA_ADSI_INACTIVE_USER_LIST_NOT_AVAILABLE";
    public static final String RA_JAVA_NT_INACTIVE_STARTSCAN = "RA_JAVA_NT_INACTIVE_STARTSCAN";
    public static final String RA_JAVA_NT_INACTIVE_NO_USERS_FOUND = "RA_JAVA_NT_INACTIVE_NO_USERS_FOUND";
    public static final String RA_JAVA_NT_INACTIVE_COL_ACCOUNTID = "RA_JAVA_NT_INACTIVE_COL_ACCOUNTID";
    public static final String RA_JAVA_NT_INACTIVE_COL_LAST_LOGIN = "RA_JAVA_NT_INACTIVE_COL_LAST_LOGIN";
    public static final String RA_JAVA_NT_INACTIVE_COL_DATE_CREATED = "RA_JAVA_NT_INACTIVE_COL_DATE_CREATED";
    public static final String RA_JAVA_NT_INACTIVE_COL_LAST_PASS_CHANGE = "RA_JAVA_NT_INACTIVE_COL_LAST_PASS_CHANGE";
    public static final String RA_JAVA_NT_INACTIVE_MUST_CHANGE = "RA_JAVA_NT_INACTIVE_MUST_CHANGE";
    public static final String RA_JAVA_NT_INACTIVE_INVALID_WIN32_TIME = "RA_JAVA_NT_INACTIVE_INVALID_WIN32_TIME";
    public static final String RA_JAVA_NT_INACTIVE_NEVER = "RA_JAVA_NT_INACTIVE_NEVER";
    public static final String RA_JAVA_NT_INACTIVE_TITLE = "RA_JAVA_NT_INACTIVE_TITLE";
    public static final String RA_JAVA_NT_INACTIVE_USER_LIST_NOT_AVAILABLE = "RA_JAVA_NT_INACTIVE_USER_LIST_NOT_AVAILABLE";

    /**
     * Each value is spelled exactly like its field name, which keeps IDs unique because field
     * names cannot repeat. A new entry should follow the same pattern. Copying another entry's
     * value would make two names share one ID, and that stays legal to the compiler.
     */
    public static final String AD_EMPTY_BLOCK = "AD_EMPTY_BLOCK";
    public static final String AD_BLOCK_TOO_SHORT = "AD_BLOCK_TOO_SHORT";
    public static final String AD_GET_TRACE_ERROR = "AD_GET_TRACE_ERROR";
    public static final String AD_HOST_NULL_ERROR = "AD_HOST_NULL_ERROR";
    public static final String AD_PORT_NULL_ERROR = "AD_PORT_NULL_ERROR";
    public static final String AD_NO_CLASS_ERROR = "AD_NO_CLASS_ERROR";
    public static final String AD_NO_LOGIN_INFO_ERROR = "AD_NO_LOGIN_INFO_ERROR";
    public static final String AD_GENERIC_ERROR = "AD_GENERIC_ERROR";
    /**
     * This ID and AD_GENERIC_ERROR differ only by the _NO_PARM suffix. They are distinct strings,
     * and code that picks one never reaches the other through this interface.
     */
    public static final String AD_GENERIC_ERROR_NO_PARM = "AD_GENERIC_ERROR_NO_PARM";
    public static final String AD_START_CONN_ERROR = "AD_START_CONN_ERROR";
    public static final String AD_START_CONN_ERROR_NO_PARM = "AD_START_CONN_ERROR_NO_PARM";
    public static final String AD_CONNECTION_ERROR = "AD_CONNECTION_ERROR";
    public static final String AD_UNSUPPORTED_OPTION = "AD_UNSUPPORTED_OPTION";
    public static final String AD_CONNECTION_TEST_ERROR = "AD_CONNECTION_TEST_ERROR";
    /**
     * The trailing digits in the five DB2 account IDs are part of each ID string. Renumbering or
     * closing a gap changes which message a caller gets, even though the call site looks the same.
     */
    public static final String AD_DB2_ACCOUNT_ERROR1 = "AD_DB2_ACCOUNT_ERROR1";
    public static final String AD_DB2_ACCOUNT_ERROR2 = "AD_DB2_ACCOUNT_ERROR2";
    public static final String AD_DB2_ACCOUNT_ERROR3 = "AD_DB2_ACCOUNT_ERROR3";
    public static final String AD_DB2_ACCOUNT_ERROR4 = "AD_DB2_ACCOUNT_ERROR4";
    public static final String AD_DB2_ACCOUNT_ERROR5 = "AD_DB2_ACCOUNT_ERROR5";
    public static final String AD_DB2_CONNECTION_ERROR = "AD_DB2_CONNECTION_ERROR";
    public static final String AD_DB2_CONNECTION_DOWN = "AD_DB2_CONNECTION_DOWN";
    public static final String AD_DB2_SQL_ERROR = "AD_DB2_SQL_ERROR";
    public static final String AD_DB2_SQL_EXCEPTION = "AD_DB2_SQL_EXCEPTION";
    public static final String AD_DB2_GRANT_EXCEPTION = "AD_DB2_GRANT_EXCEPTION";
    public static final String AD_DB2_GRANT_ERROR = "AD_DB2_GRANT_ERROR";
    public static final String AD_MYSQL_CONNECTION_ERROR = "AD_MYSQL_CONNECTION_ERROR";
    public static final String AD_MYSQL_SQL_ERROR = "AD_MYSQL_SQL_ERROR";
    public static final String AD_MYSQL_DISCONNECT_ERROR = "AD_MYSQL_DISCONNECT_ERROR";
    public static final String AD_MYSQL_AUTH_ERROR = "AD_MYSQL_AUTH_ERROR";
    public static final String AD_MYSQL_NO_PASSWD = "AD_MYSQL_NO_PASSWD";
    public static final String AD_AS400_SECURITY_ERROR = "AD_AS400_SECURITY_ERROR";
    public static final String AD_AS400_IO_ERROR = "AD_AS400_IO_ERROR";
    public static final String AD_AS400_CONNECTION_ERROR = "AD_AS400_CONNECTION_ERROR";
    public static final String AD_AS400_LOGIN_ERROR = "AD_AS400_LOGIN_ERROR";
    public static final String AD_SAP_CLASS_ERROR = "AD_SAP_CLASS_ERROR";

    public static final String AD_SME_CONNECTION_ERROR1 = "AD_SME_CONNECTION_ERROR1";
    public static final String AD_SITEMINDER_RESULT = "AD_SITEMINDER_RESULT";
    public static final String AD_SITEMINDER_DISABLE_ERROR = "AD_SITEMINDER_DISABLE_ERROR";

    public static final String AD_TAM_UPDATE_ERROR = "AD_TAM_UPDATE_ERROR";

    public static final String AD_METHOD_TIMED_OUT = "AD_METHOD_TIMED_OUT";
    public static final String AD_PS_UPDATE_COMP_INTF_MISSING = "AD_PS_UPDATE_COMP_INTF_MISSING";
    public static final String AD_AGENT_UPDATE_KEY_FAILED = "AD_AGENT_UPDATE_KEY_FAILED";
    public static final String AD_AGENT_UPDATE_KEY_SUCCEEDED = "AD_AGENT_UPDATE_KEY_SUCCEEDED";

    public static final String AD_PWSYNC_NULL_MESSAGE = "AD_PWSYNC_NULL_MESSAGE";
    public static final String AD_PWSYNC_INVALID_MESSAGE = "AD_PWSYNC_INVALID_MESSAGE";
    public static final String AD_PWSYNC_PASSWORD_NULL = "AD_PWSYNC_PASSWORD_NULL";
    public static final String AD_PWSYNC_WRONG_ADAPTER_CLASS = "AD_PWSYNC_WRONG_ADAPTER_CLASS";
    public static final String AD_PWSYNC_NO_IDENTITY = "AD_PWSYNC_NO_IDENTITY";
    public static final String AD_PWSYNC_IDENTITY_NOT_FOUND = "AD_PWSYNC_IDENTITY_NOT_FOUND";
    public static final String AD_PWSYNC_NO_TIMESTAMP = "AD_PWSYNC_NO_TIMESTAMP";

    public static final String DT_ERROR_REFRESHING_OBJECT = "DT_ERROR_REFRESHING_OBJECT";
    public static final String DT_ERROR_PROCESSING_OBJECT = "DT_ERROR_PROCESSING_OBJECT";
    public static final String DT_ERROR_SCANNING_OBJECTS = "DT_ERROR_SCANNING_OBJECTS";

    /* MIIS messages */
    public static final String MIIS_ACCOUNT_CREATION_ERROR = "MIIS_ACCOUNT_CREATION_ERROR";
    /**
     * MIIS keys form their own prefix group next to the adapter and UI groups. Keeping the prefix
     * intact lets anyone grouping IDs by prefix find them together.
     */
    public static final String MIIS_ACCOUNT_ENABLE_ERROR = "MIIS_ACCOUNT_ENABLE_ERROR";
    public static final String MIIS_ACCOUNT_DISABLE_ERROR = "MIIS_ACCOUNT_DISABLE_ERROR";
    public static final String MIIS_ENABLE_COLUMN_ERROR = "MIIS_ENABLE_COLUMN_ERROR";
    public static final String MIIS_DISABLE_COLUMN_ERROR = "MIIS_DISABLE_COLUMN_ERROR";
    public static final String MIIS_PASS_THROUGH_ERROR = "MIIS_PASS_THROUGH_ERROR";

    /* UI messages */
    public static final String UI_REMEMBER_PASSWORD = "UI_REMEMBER_PASSWORD";
    public static final String UI_RESYNC_ITEM = "UI_RESYNC_ITEM";
    public static final String UI_RESYNC_ITEM_INVALID = "UI_RESYNC_ITEM_INVALID";
    public static final String UI_RESYNC_ITEM_FINISHED = "UI_RESYNC_ITEM_FINISHED";
    public static final String UI_FORM_VALIDATION = "UI_FORM_VALIDATION";
    public static final String UI_MISSING_REQUIRED_FIELD = "UI_MISSING_REQUIRED_FIELD";
    public static final String UI_FORM_SUBMITTED = "UI_FORM_SUBMITTED";
    public static final String UI_DATEPICKER_INVALID_DATE = "UI_DATEPICKER_INVALID_DATE";

    /**
     * These IDs use the UV_ prefix even though they sit under the UI heading. The prefix inside
     * the string is what forms the ID, not the heading above it.
     */
    public static final String UV_MISSING_ID_ATTRIBUTE = "UV_MISSING_ID_ATTRIBUTE";
    public static final String UV_MISSING_ACCOUNT_ATTRIBUTE = "UV_MISSING_ACCOUNT_ATTRIBUTE";
    public static final String UV_SYSTEM_ACCOUNT_FOUND = "UV_SYSTEM_ACCOUNT_FOUND";
    public static final String UV_SYSTEM_ACCOUNT_NOT_FOUND = "UV_SYSTEM_ACCOUNT_NOT_FOUND";
    public static final String UV_RESOURCE_ACCESS = "UV_RESOURCE_ACCESS";
    public static final String UV_RESOURCE_FAILURE = "UV_RESOURCE_FAILURE";
    public static final String UV_ACCOUNT_NOT_FOUND = "UV_ACCOUNT_NOT_FOUND";
    public static final String UV_NO_IDENTITY = "UV_NO_IDENTITY";
    public static final String UV_ACCOUNT_FOUND = "UV_ACCOUNT_FOUND";
    public static final String UV_INCOMPATIBLE_ADMIN_ROLE_USER_FORMS = "UV_INCOMPATIBLE_ADMIN_ROLE_USER_FORMS";
    public static final String UV_AMBIGUOUS_ADMIN_ROLE_ASSIGNED_USER_FORM = "UV_AMBIGUOUS_ADMIN_ROLE_ASSIGNED_USER_FORM";
    public static final String UV_MISSING_CAPABILITIES = "UV_MISSING_CAPABILITIES";
    public static final String UV_MISSING_CONTROLLED_ORGANIZATIONS = "UV_MISSING_CONTROLLED_ORGANIZATIONS";
    public static final String UV_MISSING_RESOURCE_FOR_ROLE_EVAL = "UV_MISSING_RESOURCE_FOR_ROLE_EVAL";
    public static final String UV_INCOMPLETE_ROLE_CONDITION = "UV_INCOMPLETE_ROLE_CONDITION";
    public static final String UV_READONLY_ATTR = "UV_READONLY_ATTR";

    /**
     * These three UI IDs sit apart from the other UI_ entries but follow the same rule: the value
     * equals the field name.
     */
    public static final String UI_POWERED_BY_MSG = "UI_POWERED_BY_MSG";
    public static final String UI_GARREFEN_LIGHTHOUSE = "UI_GARREFEN_LIGHTHOUSE";
    public static final String UI_TEST_MESSAGE = "UI_TEST_MESSAGE";

    /* Help messages */
    public static final String UI_HELP_FILE_NOT_FOUND = "UI_HELP_FILE_NOT_FOUND";
    public static final String UI_IHELP_WINDOW_TITLE = "UI_IHELP_WINDOW_TITLE";
    public static final String UI_IHELP_HOVER_TXT = "UI_IHELP_HOVER_TXT";
    public static final String UI_IHELP_CLOSE_BTN = "UI_IHELP_CLOSE_BTN";
    public static final String UI_IHELP_MORE_INFO_TXT = "UI_IHELP_MORE_INFO_TXT";
    public static final String UI_IHELP_MORE_INFO_CLICK_TXT = "UI_IHELP_MORE_INFO_CLICK_TXT";
    public static final String UI_HELP_SEARCH_RESULTS = "UI_HELP_SEARCH_RESULTS";
    public static final String UI_HELP_SEARCH_NO_RESULTS = "UI_HELP_SEARCH_NO_RESULTS";
    public static final String UI_HELP_SEARCH_SYNTAX_ERROR = "UI_HELP_SEARCH_SYNTAX_ERROR";
    public static final String UI_HELP_SEARCH_SYNTAX_ERROR_HINT = "UI_HELP_SEARCH_SYNTAX_ERROR_HINT";
    public static final String UI_HELP_SEARCH_BTN = "UI_HELP_SEARCH_BTN";
    public static final String UI_HELP_RESET_BTN = "UI_HELP_RESET_BTN";
    public static final String UI_HELP_RESULTS_TXT = "UI_HELP_RESULTS_TXT";
    /**
     * The _2 suffix makes this ID separate from UI_HELP_RESULTS_TXT. A caller wanting both texts
     * must name both fields.
     */
    public static final String UI_HELP_RESULTS_TXT_2 = "UI_HELP_RESULTS_TXT_2";
    public static final String UI_HELP_FIRST_BTN = "UI_HELP_FIRST_BTN";
    public static final String UI_HELP_PREVIOUS_BTN = "UI_HELP_PREVIOUS_BTN";
    public static final String UI_HELP_NEXT_BTN = "UI_HELP_NEXT_BTN";
    public static final String UI_HELP_LAST_BTN = "UI_HELP_LAST_BTN";
    public static final String UI_HELP_HELP_TXT = "UI_HELP_HELP_TXT";
    public static final String UI_HELP_DOC_TXT = "UI_HELP_DOC_TXT";

    /* Login messages */
    public static final String UI_LOGIN_TITLE = "UI_LOGIN_TITLE";
    public static final String UI_LOGIN_TITLE_TO_RESOURCE = "UI_LOGIN_TITLE_TO_RESOURCE";
    public static final String UI_LOGIN_IN_PROGRESS_TITLE = "UI_LOGIN_IN_PROGRESS_TITLE";
    public static final String UI_LOGIN_CHALLENGE = "UI_LOGIN_CHALLENGE";
    public static final String UI_LOGIN_CHALLENGE_INFO = "UI_LOGIN_CHALLENGE_INFO";
    public static final String UI_LOGIN_TITLE_LONG = "UI_LOGIN_TITLE_LONG";
    public static final String UI_LOGIN_WELCOME = "UI_LOGIN_WELCOME";
    /**
     * WELCOME2 through WELCOME7 are independent IDs. Nothing here builds them from a base name
     * plus a counter, so each one has to be referenced by its own field.
     */
    public static final String UI_LOGIN_WELCOME2 = "UI_LOGIN_WELCOME2";
    public static final String UI_LOGIN_WELCOME3 = "UI_LOGIN_WELCOME3";
    public static final String UI_LOGIN_WELCOME4 = "UI_LOGIN_WELCOME4";
    public static final String UI_LOGIN_WELCOME5 = "UI_LOGIN_WELCOME5";
    public static final String UI_LOGIN_WELCOME6 = "UI_LOGIN_WELCOME6";
    public static final String UI_LOGIN_WELCOME7 = "UI_LOGIN_WELCOME7";
    public static final String UI_LOGOUT_TITLE = "UI_LOGOUT_TITLE";
    public static final String UI_LOGOUT_MESSAGE = "UI_LOGOUT_MESSAGE";
    /**
     * This ID carries an ADMIN_ segment before LOGIN, unlike the WELCOME keys above it. Code
     * searching for login keys by the UI_LOGIN_ prefix will not match it.
     */
    public static final String UI_ADMIN_LOGIN_WELCOME2 = "UI_ADMIN_LOGIN_WELCOME2";
    public static final String UI_LOGIN_APPLICATION_DISABLED = "UI_LOGIN_APPLICATION_DISABLED";
    public static final String UI_LOGIN_CONFIG_APP_TITLE = "UI_LOGIN_CONFIG_APP_TITLE";
    public static final String UI_LOGIN_CONFIG_APP_SUBTITLE = "UI_LOGIN_CONFIG_APP_SUBTITLE";
    public static final String UI_LOGIN_CONFIG_APP_NAME = "UI_LOGIN_CONFIG_APP_NAME";
    public static final String UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES = "UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES";
    public static final String UI_LOGIN_CONFIG_DISPLAY_NAME_ADMIN_INTERFACE = "UI_LOGIN_CONFIG_DISPLAY_NAME_ADMIN_INTERFACE";
    public static final String UI_LOGIN_CONFIG_DISPLAY_NAME_BPE = "UI_LOGIN_CONFIG_DISPLAY_NAME_BPE";
    public static final String UI_LOGIN_CONFIG_DISPLAY_NAME_CLI_INTERFACE = "UI_LOGIN_CONFIG_DISPLAY_NAME_CLI_INTERFACE";
    public static final String UI_LOGIN_CONFIG_DISPLAY_NAME_DEFAULT_USER_INTERFACE = "UI_LOGIN_CONFIG_DISPLAY_NAME_DEFAULT_USER_INTERFACE";
    public static final String UI_LOGIN_CONFIG_DISPLAY_NAME_IVR_INTERFACE = "UI_LOGIN_CONFIG_DISPLAY_NAME_IVR_INTERFACE";
    public static final String UI_LOGIN_CONFIG_DISPLAY_NAME_QUESTION_INTERFACE = "UI_LOGIN_CONFIG_DISPLAY_NAME_QUESTION_INTERFACE";
    public static final String UI_LOGIN_CONFIG_DISPLAY_NAME_USER_INTERFACE = "UI_LOGIN_CONFIG_DISPLAY_NAME_USER_INTERFACE";
    public static final String UI_LOGIN_CONFIG_DISPLAY_NAME_AUDITOR = "UI_LOGIN_CONFIG_DISPLAY_NAME_AUDITOR";
    public static final String UI_LOGIN_CONFIG_DISPLAY_NAME_SPE_USER_INTERFACE = "UI_LOGIN_CONFIG_DISPLAY_NAME_SPE_USER_INTERFACE";
    public static final String UI_LOGIN_CONFIG_APP_LOGIN_MODULES = "UI_LOGIN_CONFIG_APP_LOGIN_MODULES";
    public static final String UI_LOGIN_CONFIG_APP_SESSION_TIMEOUT = "UI_LOGIN_CONFIG_APP_SESSION_TIMEOUT";
    public static final String UI_LOGIN_CONFIG_NOT_AUTHORIZED = "UI_LOGIN_CONFIG_NOT_AUTHORIZED";
    public static final String UI_LOGIN_CONFIG_DISABLE = "UI_LOGIN_CONFIG_DISABLE";
    /**
     * The trailing 1 belongs to the ID, as with the other numbered keys.
     * UI_LOGIN_APP_WAVESETEXCEPTION1 below is a different string and is not interchangeable with
     * this one.
     */
    public static final String UI_LOGIN_CONFIG_DISABLE_WAVESETEXCEPTION1 = "UI_LOGIN_CONFIG_DISABLE_WAVESETEXCEPTION1";
    public static final String UI_LOGIN_MOD_GRP_DEFAULT_SPE_PWD = "UI_LOGIN_MOD_GRP_DEFAULT_SPE_PWD";
    public static final String UI_LOGIN_APP_DISABLED = "UI_LOGIN_APP_DISABLED";
    public static final String UI_LOGIN_APP_SUBTITLE = "UI_LOGIN_APP_SUBTITLE";
    public static final String UI_LOGIN_APP = "UI_LOGIN_APP";
    public static final String UI_LOGIN_APP_NAME = "UI_LOGIN_APP_NAME";
    public static final String UI_LOGIN_APP_MANAGE_LOGIN_MOD_GRP = "UI_LOGIN_APP_MANAGE_LOGIN_MOD_GRP";
    public static final String UI_LOGIN_APP_CREATE = "UI_LOGIN_APP_CREATE";
    public static final String UI_LOGIN_APP_MODIFY = "UI_LOGIN_APP_MODIFY";
    public static final String UI_LOGIN_APP_ASSIGN_LOGIN_MOD_GRP = "UI_LOGIN_APP_ASSIGN_LOGIN_MOD_GRP";
    public static final String UI_LOGIN_APP_MODIFY_JSP_SUBTITLE = "UI_LOGIN_APP_MODIFY_JSP_SUBTITLE";
    public static final String UI_LOGIN_APP_CREATE_JSP_SUBTITLE = "UI_LOGIN_APP_CREATE_JSP_SUBTITLE";
    public static final String UI_LOGIN_APP_WAVESETEXCEPTION1 = "UI_LOGIN_APP_WAVESETEXCEPTION1";
    public static final String UI_LOGIN_APP_LIST_RETURN = "UI_LOGIN_APP_LIST_RETURN";
    public static final String UI_LOGIN_APP_APP_EMPTY_TABLE = "UI_LOGIN_APP_APP_EMPTY_TABLE";
    public static final String UI_LOGIN_APP_GRP_EMPTY_TABLE = "UI_LOGIN_APP_GRP_EMPTY_TABLE";
    public static final String UI_LOGIN_MOD_GRPS = "UI_LOGIN_MOD_GRPS";
    public static final String UI_LOGIN_MOD_GRP_NAME = "UI_LOGIN_MOD_GRP_NAME";
    public static final String UI_LOGIN_MOD_GRP_SUBTITLE = "UI_LOGIN_MOD_GRP_SUBTITLE";
    public static final String UI_LOGIN_MOD_GRP = "UI_LOGIN_MOD_GRP";
    public static final String UI_LOGIN_MOD_GRP_HAS_CONSTRAINTS = "UI_LOGIN_MOD_GRP_HAS_CONSTRAINTS";
    public static final String UI_LOGIN_MOD_GRP_CREATE = "UI_LOGIN_MOD_GRP_CREATE";
    public static final String UI_LOGIN_MOD_GRP_MODIFY = "UI_LOGIN_MOD_GRP_MODIFY";
    /**
     * LD1, LD2 and LD3 are three separate IDs with no shared stem constant. Adding a fourth means
     * adding a new field, because no code here derives one from the others.
     */
    public static final String UI_LOGIN_MOD_GRP_DEFAULT_LD1 = "UI_LOGIN_MOD_GRP_DEFAULT_LD1";
    public static final String UI_LOGIN_MOD_GRP_DEFAULT_LD2 = "UI_LOGIN_MOD_GRP_DEFAULT_LD2";
    public static final String UI_LOGIN_MOD_GRP_DEFAULT_LD3 = "UI_LOGIN_MOD_GRP_DEFAULT_LD3";
    public static final String UI_LOGIN_MOD_GRP_DEFAULT_AUDITOR = "UI_LOGIN_MOD_GRP_DEFAULT_AUDITOR";
    public static final String UI_LOGIN_MOD_GRP_ASSIGN_LOGIN_MODULE = "UI_LOGIN_MOD_GRP_ASSIGN_LOGIN_MODULE";
    public static final String UI_LOGIN_MOD_GRP_LOGIN_CONSTRAINTS = "UI_LOGIN_MOD_GRP_LOGIN_CONSTRAINTS";
}
