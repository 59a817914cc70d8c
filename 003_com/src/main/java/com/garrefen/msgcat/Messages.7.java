package com.garrefen.msgcat;

/**
 * Message key constants for the user interface, covering authentication,
 * resources, navigation, ticker and enrollment text.
 */
public interface Messages
{
    // -----------------------------------------------------------------------
    //      Authentication Questions
    // -----------------------------------------------------------------------

    public static final String UI_AUTH_QUESTION_PROMPT_1 = "UI_AUTH_QUESTION_PROMPT_1";
    /**
     * Every field of an interface is implicitly public, static and final, and a final String set
     * from a literal is a compile-time constant. Callers compiled against it hold the value
     * itself, so a changed value reaches a caller only after that caller is recompiled.
     */
    public static final String UI_AUTH_QUESTION_PROMPT_2 = "UI_AUTH_QUESTION_PROMPT_2";
    /**
     * Prompt keys exist only for the suffixes 1 to 3, so a key built from any other number matches
     * none of these constants.
     */
    public static final String UI_AUTH_QUESTION_PROMPT_3 = "UI_AUTH_QUESTION_PROMPT_3";

    // -----------------------------------------------------------------------
    //      Authentication Questions
    // -----------------------------------------------------------------------

    public static final String UI_AUTH_QUESTION = "UI_AUTH_QUESTION";
    /**
     * Each value is spelled exactly like its constant's name. Renaming the Java identifier alone
     * leaves the runtime key unchanged, while editing the quoted text changes the key that every
     * caller passes.
     */
    public static final String UI_AUTH_ANSWER = "UI_AUTH_ANSWER";
    public static final String UI_AUTH_QUESTION_ADD = "UI_AUTH_QUESTION_ADD";
    public static final String UI_AUTH_QUESTION_DELETE = "UI_AUTH_QUESTION_DELETE";
    public static final String UI_AUTH_QUESTION_MAX_REACHED = "UI_AUTH_QUESTION_MAX_REACHED";
    public static final String UI_AUTH_QUESTION_ANS_CHANGED = "UI_AUTH_QUESTION_ANS_CHANGED";
    public static final String UI_AUTH_QUESTION_ANS_CLEARED = "UI_AUTH_QUESTION_ANS_CLEARED";
    public static final String UI_AUTH_QUESTION_ANS_UNANSWERED = "UI_AUTH_QUESTION_ANS_UNANSWERED";
    public static final String UI_AUTH_QUESTION_LOGIN_LOCKED = "UI_AUTH_QUESTION_LOGIN_LOCKED";
    public static final String UI_AUTH_PASSWORD_MAX_REACHED = "UI_AUTH_PASSWORD_MAX_REACHED";

    // -----------------------------------------------------------------------
    //      Authentication User ID Recovery

    public static final String UI_AUTH_LOOKUP_USERID_TITLE = "UI_AUTH_LOOKUP_USERID_TITLE";
    public static final String UI_AUTH_LOOKUP_USERID_SUBTITLE = "UI_AUTH_LOOKUP_USERID_SUBTITLE";
    public static final String UI_AUTH_LOOKUP_USERID_SUBTITLE_WITH_NOTIFY_EMAIL = "UI_AUTH_LOOKUP_USERID_SUBTITLE_WITH_NOTIFY_EMAIL";

    // -----------------------------------------------------------------------
    //      Authentication Account Recovery

    public static final String UI_AUTH_LOGIN_RECOVERY_TITLE = "UI_AUTH_LOGIN_RECOVERY_TITLE";
    public static final String UI_AUTH_LOGIN_RECOVERY_SUBTITLE = "UI_AUTH_LOGIN_RECOVERY_SUBTITLE";

    public static final String UI_AUTH_IRESOURCEACCOUNTID_NOT_IMPLEMENTED = "UI_AUTH_IRESOURCEACCOUNTID_NOT_IMPLEMENTED";


    // -----------------------------------------------------------------------
    //      Task Instances
    // -----------------------------------------------------------------------

    /** Task Instance - Change Other Attributes **/
    public static final String UI_CHANGE_OTHER_ATTR = "UI_CHANGE_OTHER_ATTR";

    // -----------------------------------------------------------------------
    //      Task Schedules
    // -----------------------------------------------------------------------

    /** Task Definition - Request Additional Resources */
    public static final String UI_REQUEST_RESOURCES = "UI_REQUEST_RESOURCES";

    /** Task Definition - Inform Other Accounts */
    public static final String UI_INFORM_OTHER_ACCOUNTS = "UI_INFORM_OTHER_ACCOUNTS";


    // -----------------------------------------------------------------------
    //      Password Question Answer Keychain
    // -----------------------------------------------------------------------

    public static final String UI_EDIT_KEYCHAIN = "UI_EDIT_KEYCHAIN";

    // -----------------------------------------------------------------------
    //      Change Password
    // -----------------------------------------------------------------------

    public static final String UI_CHANGE_PASSWORD_INFO = "UI_CHANGE_PASSWORD_INFO";
    public static final String UI_CHANGE_PASSWORD_INFO_BASIC_1 = "UI_CHANGE_PASSWORD_INFO_BASIC_1";
    public static final String UI_CHANGE_PASSWORD_INFO_BASIC_2 = "UI_CHANGE_PASSWORD_INFO_BASIC_2";
    public static final String UI_CHANGE_PASSWORD_INFO_EU = "UI_CHANGE_PASSWORD_INFO_EU";
    public static final String UI_CHANGE_PASSWORD_POLICY_SUMMARY_HEADER="UI_CHANGE_PASSWORD_POLICY_SUMMARY_HEADER";

    // -----------------------------------------------------------------------
    //      Change User Attributes
    // -----------------------------------------------------------------------

    public static final String UI_CHANGE_USER_ATTR_TITLE = "UI_CHANGE_USER_ATTR_TITLE";
    public static final String UI_CHANGE_USER_ATTR_MSG = "UI_CHANGE_USER_ATTR_MSG";

    // -----------------------------------------------------------------------
    //      User Resource Request
    // -----------------------------------------------------------------------

    public static final String UI_USER_RESOURCE_REQUEST_TITLE = "UI_USER_RESOURCE_REQUEST_TITLE";
    public static final String UI_USER_RESOURCE_REQUEST_TITLE_MSG = "UI_USER_RESOURCE_REQUEST_TITLE_MSG";

    // -----------------------------------------------------------------------
    //      Self Discovery
    // -----------------------------------------------------------------------

    public static final String UI_IDENTIFY_LIGHTHOUSE_USER = "UI_IDENTIFY_LIGHTHOUSE_USER";
    public static final String UI_IDENTIFY_USER = "UI_IDENTIFY_USER";
    public static final String UI_SELF_DISCOVERY = "UI_SELF_DISCOVERY";
    public static final String UI_SELF_DISCOVERY_RESOURCES = "UI_SELF_DISCOVERY_RESOURCES";
    public static final String UI_SELF_DISCOVERY_INFO = "UI_SELF_DISCOVERY_INFO";

    // -----------------------------------------------------------------------
    //      Active Processes
    // -----------------------------------------------------------------------

    public static final String UI_LAUNCH_PROCESS = "UI_LAUNCH_PROCESS";
    public static final String UI_LAUNCH_PROCESS_INFO = "UI_LAUNCH_PROCESS_INFO";
    public static final String UI_AVAIL_PROCESSES = "UI_AVAIL_PROCESSES";

    public static final String UI_ACTIVE_PROCESSES = "UI_ACTIVE_PROCESSES";
    public static final String UI_ACTIVE_PROCESSES_INFO = "UI_ACTIVE_PROCESSES_INFO";
    public static final String UI_ACTIVE_PROCESSES_EMPTY_TABLE = "UI_ACTIVE_PROCESSES_EMPTY_TABLE";
    public static final String UI_AVAIL_PROCESS_LIST = "UI_AVAIL_PROCESS_LIST";

    public static final String UI_ANSWER_QUESTION = "UI_ANSWER_QUESTION";


    // -----------------------------------------------------------------------
    //      Return field Names
    // -----------------------------------------------------------------------

    public static final String UI_CHANGE_RESOURCE_ACCOUNT_PASSWORD = "UI_CHANGE_RESOURCE_ACCOUNT_PASSWORD";
    public static final String UI_RESOURCE = "UI_RESOURCE";
    public static final String UI_RESOURCE_TYPE = "UI_RESOURCE_TYPE";
    public static final String UI_RESOURCE_OBJECT_TYPE_ASSIGNABLE_DYNAMIC_GROUP = "UI_RESOURCE_OBJECT_TYPE_ASSIGNABLE_DYNAMIC_GROUP";
    public static final String UI_RESOURCE_OBJECT_TYPE_CONTAINER = "UI_RESOURCE_OBJECT_TYPE_CONTAINER";
    public static final String UI_RESOURCE_OBJECT_TYPE_DOMAIN = "UI_RESOURCE_OBJECT_TYPE_DOMAIN";
    public static final String UI_RESOURCE_OBJECT_TYPE_DNS_DOMAIN = "UI_RESOURCE_OBJECT_TYPE_DNS_DOMAIN";
    public static final String UI_RESOURCE_OBJECT_TYPE_DYNAMIC_GROUP = "UI_RESOURCE_OBJECT_TYPE_DYNAMIC_GROUP";
    public static final String UI_RESOURCE_OBJECT_TYPE_EMPLOYEE = "UI_RESOURCE_OBJECT_TYPE_EMPLOYEE";
    /**
     * The word COLON is part of the key text itself. The value holds those letters, not a ':'
     * character, and UI_RESOURCE_OBJECT_TYPE_ORGANIZATIONS_COLON_ORGANIZATION below follows the
     * same rule.
     */
    public static final String UI_RESOURCE_OBJECT_TYPE_EMPLOYEE_COLON_POSITION = "UI_RESOURCE_OBJECT_TYPE_EMPLOYEE_COLON_POSITION";
    public static final String UI_RESOURCE_OBJECT_TYPE_FILTERED_ROLE = "UI_RESOURCE_OBJECT_TYPE_FILTERED_ROLE";
    public static final String UI_RESOURCE_OBJECT_TYPE_FOLDER = "UI_RESOURCE_OBJECT_TYPE_FOLDER";
    public static final String UI_RESOURCE_OBJECT_TYPE_GROUP = "UI_RESOURCE_OBJECT_TYPE_GROUP";
    public static final String UI_RESOURCE_OBJECT_TYPE_POSIX_GROUP = "UI_RESOURCE_OBJECT_TYPE_POSIX_GROUP";
    public static final String UI_RESOURCE_OBJECT_TYPE_ORGANIZATION = "UI_RESOURCE_OBJECT_TYPE_ORGANIZATION";
    public static final String UI_RESOURCE_OBJECT_TYPE_AGENT_HOST = "UI_RESOURCE_OBJECT_TYPE_AGENT_HOST";
    public static final String UI_RESOURCE_OBJECT_TYPE_ORGANIZATIONALUNIT = "UI_RESOURCE_OBJECT_TYPE_ORGANIZATIONALUNIT";
    /**
     * This key and UI_RESOURCE_OBJECT_TYPE_ORGANIZATIONALUNIT above differ only by one underscore,
     * yet they are two distinct strings. Merging one into the other changes the key that some
     * callers pass.
     */
    public static final String UI_RESOURCE_OBJECT_TYPE_ORGANIZATIONAL_UNIT = "UI_RESOURCE_OBJECT_TYPE_ORGANIZATIONAL_UNIT";
    public static final String UI_RESOURCE_OBJECT_TYPE_ORGANIZATIONS_COLON_ORGANIZATION = "UI_RESOURCE_OBJECT_TYPE_ORGANIZATIONS_COLON_ORGANIZATION";
    public static final String UI_RESOURCE_OBJECT_TYPE_PERSON = "UI_RESOURCE_OBJECT_TYPE_PERSON";
    public static final String UI_RESOURCE_OBJECT_TYPE_POSITION = "UI_RESOURCE_OBJECT_TYPE_POSITION";
    public static final String UI_RESOURCE_OBJECT_TYPE_RESPONSIBILITY = "UI_RESOURCE_OBJECT_TYPE_RESPONSIBILITY";
    /**
     * UI_RESOURCE_OBJECT_TYPE_RESPONSIBILITYNAMES is its own key. Its value is not made by adding
     * a suffix to UI_RESOURCE_OBJECT_TYPE_RESPONSIBILITY.
     */
    public static final String UI_RESOURCE_OBJECT_TYPE_RESPONSIBILITYNAMES = "UI_RESOURCE_OBJECT_TYPE_RESPONSIBILITYNAMES";
    public static final String UI_RESOURCE_OBJECT_TYPE_ROLE = "UI_RESOURCE_OBJECT_TYPE_ROLE";
    public static final String UI_RESOURCE_OBJECT_TYPE_APPLICATION = "UI_RESOURCE_OBJECT_TYPE_APPLICATION";
    public static final String UI_RESOURCE_WITH_ACCOUNT_TYPE = "UI_RESOURCE_WITH_ACCOUNT_TYPE";
    public static final String UI_RESOURCE_OBJECT_TYPE_STATIC_GROUP = "UI_RESOURCE_OBJECT_TYPE_STATIC_GROUP";
    public static final String UI_CREATE_RESOURCE_OBJECT_RESULTS = "UI_CREATE_RESOURCE_OBJECT_RESULTS";
	public static final String UI_RESOURCE_STATUS = "UI_RESOURCE_STATUS";
	public static final String UI_RESOURCE_TEST_SUCCESS = "UI_RESOURCE_TEST_SUCCESS";
	public static final String UI_RESOURCE_TEST_FAILURE = "UI_RESOURCE_TEST_FAILURE";
    public static final String UI_RESOURCE_INVALID_POLLING_START_DATE = "UI_RESOURCE_INVALID_POLLING_START_DATE";
    public static final String UI_RESOURCE_INVALID_POLLING_START_TIME = "UI_RESOURCE_INVALID_POLLING_START_TIME";

    public static final String UI_ACCOUNT_ID = "UI_ACCOUNT_ID";
    public static final String UI_ATTRIBUTE = "UI_ATTRIBUTE";
    public static final String UI_OLD_VALUE = "UI_OLD_VALUE";
    public static final String UI_ATTEMPTED_VALUE = "UI_ATTEMPTED_VALUE";
    public static final String UI_OLD_REMOVED = "UI_OLD_REMOVED";
    public static final String UI_NEW_VALUE = "UI_NEW_VALUE";
    public static final String UI_NEW_ADDED = "UI_NEW_ADDED";
    public static final String UI_NEW_NAME = "UI_NEW_NAME";

    public static final String UI_VALUE = "UI_VALUE";
    public static final String UI_STEPS = "UI_STEPS";
    public static final String UI_PROCESS = "UI_PROCESS";
    public static final String UI_AVERAGE_TIME = "UI_AVERAGE_TIME";

    public static final String UI_LOGIN_BUTTON_LABEL = "UI_LOGIN_BUTTON_LABEL";
    /**
     * The startup-mode login label is a key apart from UI_LOGIN_BUTTON_LABEL above, so changing
     * one leaves the other's text untouched.
     */
    public static final String UI_STARTUP_MODE_LOGIN_BUTTON_LABEL = "UI_STARTUP_MODE_LOGIN_BUTTON_LABEL";

    // -----------------------------------------------------------------------
    //      Menu Items
    // -----------------------------------------------------------------------

    public static final String UI_NAV_TITLE_HOME = "UI_NAV_TITLE_HOME";
    public static final String UI_NAV_TITLE_ACCOUNTS = "UI_NAV_TITLE_ACCOUNTS";
    public static final String UI_NAV_TITLE_PASSWDS = "UI_NAV_TITLE_PASSWDS";
    public static final String UI_NAV_TITLE_APPROVALS = "UI_NAV_TITLE_APPROVALS";
    public static final String UI_NAV_TITLE_WORK_ITEMS = "UI_NAV_TITLE_WORK_ITEMS";
    public static final String UI_NAV_TITLE_TASKS = "UI_NAV_TITLE_TASKS";
    public static final String UI_NAV_TITLE_SERVER_TASKS = "UI_NAV_TITLE_SERVER_TASKS";
    public static final String UI_NAV_TITLE_REPORTS = "UI_NAV_TITLE_REPORTS";
    public static final String UI_NAV_TITLE_ROLES = "UI_NAV_TITLE_ROLES";
    public static final String UI_NAV_TITLE_RESOURCES = "UI_NAV_TITLE_RESOURCES";
    public static final String UI_NAV_TITLE_MIGRATION = "UI_NAV_TITLE_MIGRATION";
    public static final String UI_NAV_TITLE_RISK = "UI_NAV_TITLE_RISK";
    public static final String UI_NAV_TITLE_POLICIES = "UI_NAV_TITLE_POLICIES";
    public static final String UI_NAV_TITLE_COMPLIANCE = "UI_NAV_TITLE_COMPLIANCE";
    public static final String UI_NAV_TITLE_SECURITY = "UI_NAV_TITLE_SECURITY";
    public static final String UI_NAV_TITLE_IDMX = "UI_NAV_TITLE_IDMX";
    public static final String UI_NAV_TITLE_META_VIEW = "UI_NAV_TITLE_META_VIEW";
    public static final String UI_NAV_TITLE_CONFIGURE = "UI_NAV_TITLE_CONFIGURE";
    public static final String UI_NAV_TITLE_HELP = "UI_NAV_TITLE_HELP";
    public static final String UI_NAV_TITLE_USERS_AND_DIRECTORIES = "UI_NAV_TITLE_USERS_AND_DIRECTORIES";
    public static final String UI_NAV_TITLE_DATA = "UI_NAV_TITLE_DATA";
    public static final String UI_NAV_TITLE_GENESIS = "UI_NAV_TITLE_GENESIS";

    public static final String UI_NAV_FOOT_LOGOUT = "UI_NAV_FOOT_LOGOUT";
    public static final String UI_NAV_FOOT_LOG_AS = "UI_NAV_FOOT_LOG_AS";
    public static final String UI_NAV_EXIT = "UI_NAV_EXIT";


    // -----------------------------------------------------------------------
    //      Home Page Menu Items
    // -----------------------------------------------------------------------

    public static final String UI_HOME_TITLE = "UI_HOME_TITLE";
    public static final String UI_HOME_SUBTITLE = "UI_HOME_SUBTITLE";

    public static final String UI_HELP_MANUAL_1 = "UI_HELP_MANUAL_1";
    public static final String UI_OPEN_HELP_MANUAL = "UI_OPEN_HELP_MANUAL";
    public static final String UI_OPEN_HELP_MANUAL_WITH_VERSION = "UI_OPEN_HELP_MANUAL_WITH_VERSION";
    /**
     * The manual link has one key for the case with a version and one for the case without.
     * Neither value is derived from the other, so each must be kept in step on its own.
     */
    public static final String UI_OPEN_HELP_MANUAL_NO_VERSION = "UI_OPEN_HELP_MANUAL_NO_VERSION";


    // -----------------------------------------------------------------------
    //      Ticker
    // -----------------------------------------------------------------------

    public static final String UI_TICKER_ENABLED = "UI_TICKER_ENABLED";
    public static final String UI_TICKER_ENABLED_TITLE = "UI_TICKER_ENABLED_TITLE";
    public static final String UI_TICKER_START = "UI_TICKER_START";
    public static final String UI_TICKER_STOP = "UI_TICKER_STOP";
    public static final String UI_TICKER_SPEED = "UI_TICKER_SPEED";
    public static final String UI_TICKER_NAME = "UI_TICKER_NAME";
    public static final String UI_TICKER_NAV_GET_ERROR = "UI_TICKER_NAV_GET_ERROR";
    /**
     * The NAV and IE ticker error keys are separate strings that differ only in that one word.
     * Neither is built from UI_TICKER_GEN_ERROR.
     */
    public static final String UI_TICKER_IE_GET_ERROR = "UI_TICKER_IE_GET_ERROR";
    public static final String UI_TICKER_GEN_ERROR = "UI_TICKER_GEN_ERROR";
    public static final String UI_TICKER_TAG_LINE = "UI_TICKER_TAG_LINE";

    public static final String UI_TICKER_TODAY = "UI_TICKER_TODAY";

    public static final String UI_TICKER_PASSWORD_CHANGES_TOTAL = "UI_TICKER_PASSWORD_CHANGES_TOTAL";
    public static final String UI_TICKER_PASSWORD_RESETS_TOTAL = "UI_TICKER_PASSWORD_RESETS_TOTAL";
    public static final String UI_TICKER_ACCOUNTS_CREATED_TOTAL = "UI_TICKER_ACCOUNTS_CREATED_TOTAL";


    // -----------------------------------------------------------------------
    //      Enrollment
    // -----------------------------------------------------------------------
    public static final String UI_USER_LOGIN_FORGOT_USERID = "UI_USER_LOGIN_FORGOT_USERID";
    public static final String UI_USER_LOGIN_FORGOT_PASSWORD = "UI_USER_LOGIN_FORGOT_PASSWORD";
    public static final String UI_USER_LOGIN_RECOVER_LOGIN = "UI_USER_LOGIN_RECOVER_LOGIN";
    public static final String UI_USER_LOGIN_COPYRIGHT = "UI_USER_LOGIN_COPYRIGHT";
    public static final String UI_USER_LOGIN_LINK_ENROLL = "UI_USER_LOGIN_LINK_ENROLL";
    public static final String UI_USER_LOGIN_ENROLLMENT_HEAD = "UI_USER_LOGIN_ENROLLMENT_HEAD";
    public static final String UI_USER_LOGIN_ENROLLMENT_CONTENT_1 = "UI_USER_LOGIN_ENROLLMENT_CONTENT_1";
    public static final String UI_USER_LOGIN_ENROLLMENT_CONTENT_2 = "UI_USER_LOGIN_ENROLLMENT_CONTENT_2";
    /**
     * The HTML variant is a key of its own, distinct from the numbered CONTENT_1 and CONTENT_2
     * keys, and is not assembled from them.
     */
    public static final String UI_USER_LOGIN_ENROLLMENT_CONTENT_HTML = "UI_USER_LOGIN_ENROLLMENT_CONTENT_HTML";

    public static final String UI_USER_VALIDATE_ENROLLMENT_SUBTITLE = "UI_USER_VALIDATE_ENROLLMENT_SUBTITLE";
    public static final String UI_USER_VALIDATE_ENROLLMENT_FIELD_FIRSTNAME = "UI_USER_VALIDATE_ENROLLMENT_FIELD_FIRSTNAME";
    public static final String UI_USER_VALIDATE_ENROLLMENT_FIELD_LASTNAME = "UI_USER_VALIDATE_ENROLLMENT_FIELD_LASTNAME";
    public static final String UI_USER_VALIDATE_ENROLLMENT_FIELD_EMPLOYEEID = "UI_USER_VALIDATE_ENROLLMENT_FIELD_EMPLOYEEID";
    public static final String UI_USER_VALIDATE_ENROLLMENT_FIELD_EMAIL = "UI_USER_VALIDATE_ENROLLMENT_FIELD_EMAIL";
    public static final String UI_USER_VALIDATE_ENROLLMENT_BUTTON_VALIDATE = "UI_USER_VALIDATE_ENROLLMENT_BUTTON_VALIDATE";
    public static final String UI_USER_VALIDATE_ENROLLMENT_BUTTON_CANCEL = "UI_USER_VALIDATE_ENROLLMENT_BUTTON_CANCEL";
    public static final String UI_USER_VALIDATE_ENROLLMENT_EMAIL_FAILED = "UI_USER_VALIDATE_ENROLLMENT_EMAIL_FAILED";
    public static final String UI_USER_VALIDATE_ENROLLMENT_FIRSTNAME_FAILED = "UI_USER_VALIDATE_ENROLLMENT_FIRSTNAME_FAILED";
    public static final String UI_USER_VALIDATE_ENROLLMENT_LASTNAME_FAILED = "UI_USER_VALIDATE_ENROLLMENT_LASTNAME_FAILED";
    public static final String UI_USER_VALIDATE_ENROLLMENT_EMPLOYEEID_FAILED = "UI_USER_VALIDATE_ENROLLMENT_EMPLOYEEID_FAILED";
    public static final String UI_USER_VALIDATE_ENROLLMENT_USER_EMAIL_MISMATCH = "UI_USER_VALIDATE_ENROLLMENT_USER_EMAIL_MISMATCH";
    /**
     * Although it sits among the validation keys, this key uses the UI_USER_ENROLLMENT_ prefix,
     * not UI_USER_VALIDATE_ENROLLMENT_. Code that picks keys by the validation prefix will not
     * match it.
     */
    public static final String UI_USER_ENROLLMENT_PRIVACY_POLICY_REQUIRED = "UI_USER_ENROLLMENT_PRIVACY_POLICY_REQUIRED";
    public static final String UI_USER_ENROLLMENT_FIELD_ACCOUNTID = "UI_USER_ENROLLMENT_FIELD_ACCOUNTID";
    public static final String UI_USER_ENROLLMENT_BUTTON_REGISTER = "UI_USER_ENROLLMENT_BUTTON_REGISTER";
    public static final String UI_USER_ENROLLMENT_CONFIRMATION = "UI_USER_ENROLLMENT_CONFIRMATION";
    public static final String UI_USER_ENROLLMENT_SUCCESS_BUTTON_OK = "UI_USER_ENROLLMENT_SUCCESS_BUTTON_OK";

    public static final String UI_USER_ENROLLMENT_TITLE = "UI_USER_ENROLLMENT_TITLE";
    public static final String UI_USER_ENROLLMENT_SUBTITLE = "UI_USER_ENROLLMENT_SUBTITLE";

    public static final String UI_USER_ENROLLMENT_USER_DETAILS_SECTIONHEAD = "UI_USER_ENROLLMENT_USER_DETAILS_SECTIONHEAD";
    /**
     * These enrollment field keys are separate from the UI_USER_VALIDATE_ENROLLMENT_FIELD_* keys
     * above, even where the field is the same, such as first name. The two sets never share a
     * string, so a change to one set leaves the other as it was.
     */
    public static final String UI_USER_ENROLLMENT_FIELD_FIRSTNAME = "UI_USER_ENROLLMENT_FIELD_FIRSTNAME";
    public static final String UI_USER_ENROLLMENT_FIELD_EMPLOYEEID = "UI_USER_ENROLLMENT_FIELD_EMPLOYEEID";
    public static final String UI_USER_ENROLLMENT_FIELD_LASTNAME = "UI_USER_ENROLLMENT_FIELD_LASTNAME";
    public static final String UI_USER_ENROLLMENT_FIELD_EMAIL = "UI_USER_ENROLLMENT_FIELD_EMAIL";
    public static final String UI_USER_ENROLLMENT_FIELD_MANAGER = "UI_USER_ENROLLMENT_FIELD_MANAGER";
    public static final String UI_USER_ENROLLMENT_FIELD_ORGANIZATION = "UI_USER_ENROLLMENT_FIELD_ORGANIZATION";
    public static final String UI_USER_ENROLLMENT_FIELD_PASSWORD = "UI_USER_ENROLLMENT_FIELD_PASSWORD";
    public static final String UI_USER_ENROLLMENT_FIELD_CONFIRMPASSWORD = "UI_USER_ENROLLMENT_FIELD_CONFIRMPASSWORD";

    public static final String UI_USER_ENROLLMENT_PRIVACY_POLICY_SECTIONHEAD = "UI_USER_ENROLLMENT_PRIVACY_POLICY_SECTIONHEAD";
    public static final String UI_USER_ENROLLMENT_PRIVACY_POLICY_CHECKBOX = "UI_USER_ENROLLMENT_PRIVACY_POLICY_CHECKBOX";
    public static final String UI_USER_ENROLLMENT_PRIVACY_POLICY_LABEL = "UI_USER_ENROLLMENT_PRIVACY_POLICY_LABEL";
    public static final String UI_USER_ENROLLMENT_PRIVACY_POLICY = "UI_USER_ENROLLMENT_PRIVACY_POLICY";

    public static final String UI_USER_ENROLLMENT_EMAIL_SUBJECT = "UI_USER_ENROLLMENT_EMAIL_SUBJECT";
    public static final String UI_USER_ENROLLMENT_EMAIL_BODY = "UI_USER_ENROLLMENT_EMAIL_BODY";

    public static final String UI_ADMN_CHG_MY_PWD_TITLE = "UI_ADMN_CHG_MY_PWD_TITLE";

}
