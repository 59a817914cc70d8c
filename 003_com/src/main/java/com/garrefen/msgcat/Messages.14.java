package com.garrefen.msgcat;

/**
 * Holds message keys only; each field's value is a String literal spelled exactly like the field
 * name, so a key can be read off either side. Fields of an interface are implicitly public, static
 * and final, so the explicit modifiers add nothing. Because every value is a compile-time
 * constant, the compiler copies it into each class that refers to it. Editing a literal therefore
 * takes effect in a caller only after that caller is recompiled; until then it keeps using the old
 * string.
 */
public interface Messages {
    /**
     * Constant for generated message key: UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_NUM
    **/
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_NUM = "UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_NUM";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_FETCHED
    **/
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_FETCHED = "UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_FETCHED";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_SUCCESS
    **/
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_SUCCESS = "UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_SUCCESS";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_FAILURE
    **/
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_FAILURE = "UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_FAILURE";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_ROLE_SYNC_TASK_NO_VALUE_ERROR
    **/
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_NO_VALUE_ERROR = "UI_TYPE_JAVA_ROLE_SYNC_TASK_NO_VALUE_ERROR";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_ROLE
    **/
    public static final String UI_TYPE_JAVA_ROLE = "UI_TYPE_JAVA_ROLE";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_ROLE_ATTRIBUTE
    **/
    public static final String UI_TYPE_JAVA_ROLE_ATTRIBUTE = "UI_TYPE_JAVA_ROLE_ATTRIBUTE";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_RULE
    **/
    public static final String UI_TYPE_JAVA_RULE = "UI_TYPE_JAVA_RULE";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_SERVER
    **/
    public static final String UI_TYPE_JAVA_SERVER = "UI_TYPE_JAVA_SERVER";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_CONNECTOR_HOST
    **/
    public static final String UI_TYPE_JAVA_CONNECTOR_HOST = "UI_TYPE_JAVA_CONNECTOR_HOST";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_DATA_EXPORTER
    **/
    public static final String UI_TYPE_JAVA_DATA_EXPORTER = "UI_TYPE_JAVA_DATA_EXPORTER";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_DATABASE_CONNECTION
    **/
    public static final String UI_TYPE_JAVA_DATABASE_CONNECTION = "UI_TYPE_JAVA_DATABASE_CONNECTION";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_SECURE_COUNTER
    **/
    public static final String UI_TYPE_JAVA_SECURE_COUNTER = "UI_TYPE_JAVA_SECURE_COUNTER";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_SUMMARY_REPORT_TASK
    **/
    public static final String UI_TYPE_JAVA_SUMMARY_REPORT_TASK = "UI_TYPE_JAVA_SUMMARY_REPORT_TASK";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_SYSTEM
    **/
    public static final String UI_TYPE_JAVA_SYSTEM = "UI_TYPE_JAVA_SYSTEM";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_TASK_DEFINITION
    **/
    public static final String UI_TYPE_JAVA_TASK_DEFINITION = "UI_TYPE_JAVA_TASK_DEFINITION";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_TASK_INSTANCE
    **/
    public static final String UI_TYPE_JAVA_TASK_INSTANCE = "UI_TYPE_JAVA_TASK_INSTANCE";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_TASK_RESULT
    **/
    public static final String UI_TYPE_JAVA_TASK_RESULT = "UI_TYPE_JAVA_TASK_RESULT";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_TASK_RESULT_PAGE
    **/
    public static final String UI_TYPE_JAVA_TASK_RESULT_PAGE = "UI_TYPE_JAVA_TASK_RESULT_PAGE";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_TASK_SCHEDULE
    **/
    public static final String UI_TYPE_JAVA_TASK_SCHEDULE = "UI_TYPE_JAVA_TASK_SCHEDULE";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_TASK_TEMPLATE
    **/
    public static final String UI_TYPE_JAVA_TASK_TEMPLATE = "UI_TYPE_JAVA_TASK_TEMPLATE";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_TEST_ITEM
    **/
    public static final String UI_TYPE_JAVA_TEST_ITEM = "UI_TYPE_JAVA_TEST_ITEM";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_USAGE_REPORT
    **/
    public static final String UI_TYPE_JAVA_USAGE_REPORT = "UI_TYPE_JAVA_USAGE_REPORT";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_USAGE_REPORT_TASK
    **/
    public static final String UI_TYPE_JAVA_USAGE_REPORT_TASK = "UI_TYPE_JAVA_USAGE_REPORT_TASK";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_USER
    **/
    public static final String UI_TYPE_JAVA_USER = "UI_TYPE_JAVA_USER";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_IDMXUSER
    **/
    public static final String UI_TYPE_JAVA_IDMXUSER = "UI_TYPE_JAVA_IDMXUSER";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_IDMXPROCESS
    **/
    public static final String UI_TYPE_JAVA_IDMXPROCESS = "UI_TYPE_JAVA_IDMXPROCESS";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_USER_FORM
    **/
    public static final String UI_TYPE_JAVA_USER_FORM = "UI_TYPE_JAVA_USER_FORM";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_WORK_ITEM
    **/
    public static final String UI_TYPE_JAVA_WORK_ITEM = "UI_TYPE_JAVA_WORK_ITEM";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_TRACKED_EVENTS_FOR_INTERVAL
    **/
    public static final String UI_TYPE_JAVA_TRACKED_EVENTS_FOR_INTERVAL = "UI_TYPE_JAVA_TRACKED_EVENTS_FOR_INTERVAL";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_TRACKED_EVENTS_FOR_SERVER
    **/
    public static final String UI_TYPE_JAVA_TRACKED_EVENTS_FOR_SERVER = "UI_TYPE_JAVA_TRACKED_EVENTS_FOR_SERVER";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_TRACKED_EVENT_TIMER
    **/
    public static final String UI_TYPE_JAVA_TRACKED_EVENT_TIMER = "UI_TYPE_JAVA_TRACKED_EVENT_TIMER";

    /**
     * Constant for generated message key: UI_TYPE_JAVA_USER_ENTITLEMENT
    **/
    public static final String UI_TYPE_JAVA_USER_ENTITLEMENT = "UI_TYPE_JAVA_USER_ENTITLEMENT";

    /**
     * Constant for generated message key: UI_RIGHTSFORM_JAVA_CAPABILITY_NAME
    **/
    public static final String UI_RIGHTSFORM_JAVA_CAPABILITY_NAME = "UI_RIGHTSFORM_JAVA_CAPABILITY_NAME";

    /**
     * Constant for generated message key: UI_RIGHTSFORM_JAVA_OTHER_RIGHTS
    **/
    public static final String UI_RIGHTSFORM_JAVA_OTHER_RIGHTS = "UI_RIGHTSFORM_JAVA_OTHER_RIGHTS";

    /**
     * Constant for generated message key: UI_WSRIGHTSEDIT_JSP_TITLE
    **/
    public static final String UI_WSRIGHTSEDIT_JSP_TITLE = "UI_WSRIGHTSEDIT_JSP_TITLE";

    /**
     * Constant for generated message key: UI_WSRIGHTSEDIT_JSP_SUBTITLE
    **/
    public static final String UI_WSRIGHTSEDIT_JSP_SUBTITLE = "UI_WSRIGHTSEDIT_JSP_SUBTITLE";

    /**
     * Constant for generated message key: UI_WSRIGHTSCREATE_JSP_TITLE
    **/
    public static final String UI_WSRIGHTSCREATE_JSP_TITLE = "UI_WSRIGHTSCREATE_JSP_TITLE";

    /**
     * Constant for generated message key: UI_WSRIGHTSCREATE_JSP_SUBTITLE
    **/
    public static final String UI_WSRIGHTSCREATE_JSP_SUBTITLE = "UI_WSRIGHTSCREATE_JSP_SUBTITLE";

    /**
     * Constant for generated message key: UI_WSRIGHTSLIST_JSP_TITLE
    **/
    public static final String UI_WSRIGHTSLIST_JSP_TITLE = "UI_WSRIGHTSLIST_JSP_TITLE";

    /**
     * Constant for generated message key: UI_WSRIGHTSLIST_JSP_SUBTITLE
    **/
    public static final String UI_WSRIGHTSLIST_JSP_SUBTITLE = "UI_WSRIGHTSLIST_JSP_SUBTITLE";

    /**
     * Constant for generated message key: UI_WSRIGHTSSAVERENAME_JSP_TITLE
    **/
    public static final String UI_WSRIGHTSSAVERENAME_JSP_TITLE = "UI_WSRIGHTSSAVERENAME_JSP_TITLE";

    /**
     * Constant for generated message key: UI_WSRIGHTSSAVERENAME_JSP_SUBTITLE
    **/
    public static final String UI_WSRIGHTSSAVERENAME_JSP_SUBTITLE = "UI_WSRIGHTSSAVERENAME_JSP_SUBTITLE";

    /**
     * Constant for generated message key: UI_WSRIGHTSSAVERENAME_JSP_SELECT_OPTIONS
    **/
    public static final String UI_WSRIGHTSSAVERENAME_JSP_SELECT_OPTIONS = "UI_WSRIGHTSSAVERENAME_JSP_SELECT_OPTIONS";

    /**
     * Constant for generated message key: UI_WSRIGHTSSAVERENAME_JSP_CREATE_PROMPT
    **/
    public static final String UI_WSRIGHTSSAVERENAME_JSP_CREATE_PROMPT = "UI_WSRIGHTSSAVERENAME_JSP_CREATE_PROMPT";

    /**
     * Constant for generated message key: UI_WSRIGHTSSAVERENAME_JSP_RENAME_PROMPT
    **/
    public static final String UI_WSRIGHTSSAVERENAME_JSP_RENAME_PROMPT = "UI_WSRIGHTSSAVERENAME_JSP_RENAME_PROMPT";

    /**
     * The four USERUICONFIG rights keys share one prefix and differ only in their last word. A key
     * added to this group should follow the same pattern, with the value equal to the name. If two
     * fields carried the same string they would name the same key, so each value must stay
     * distinct.
     */
    public static final String UI_USERUICONFIG_JAVA_ACCOUNT_RIGHTS = "UI_USERUICONFIG_JAVA_ACCOUNT_RIGHTS";

    public static final String UI_USERUICONFIG_JAVA_ORGANIZATIONAL_RIGHTS = "UI_USERUICONFIG_JAVA_ORGANIZATIONAL_RIGHTS";

    public static final String UI_USERUICONFIG_JAVA_TASK_RIGHTS = "UI_USERUICONFIG_JAVA_TASK_RIGHTS";

    public static final String UI_USERUICONFIG_JAVA_CONFIGURATION_RIGHTS = "UI_USERUICONFIG_JAVA_CONFIGURATION_RIGHTS";

    /**
     * Constant for generated message key: UI_NAV_TITLE_HOME_HELP
    **/
    public static final String UI_NAV_TITLE_HOME_HELP = "UI_NAV_TITLE_HOME_HELP";

    /**
     * These navigation keys all end in _HELP and follow UI_NAV_TITLE_HOME_HELP, which is
     * documented above. The part between UI_NAV_TITLE_ and _HELP varies, and the suffix is part of
     * each key.
     */
    public static final String UI_NAV_TITLE_ACCOUNTS_HELP = "UI_NAV_TITLE_ACCOUNTS_HELP";

    public static final String UI_NAV_TITLE_PASSWDS_HELP = "UI_NAV_TITLE_PASSWDS_HELP";

    public static final String UI_NAV_TITLE_APPROVALS_HELP = "UI_NAV_TITLE_APPROVALS_HELP";

    public static final String UI_NAV_TITLE_WORK_ITEMS_HELP = "UI_NAV_TITLE_WORK_ITEMS_HELP";

    public static final String UI_NAV_TITLE_SERVER_TASKS_HELP = "UI_NAV_TITLE_SERVER_TASKS_HELP";

    public static final String UI_NAV_TITLE_REPORTS_HELP = "UI_NAV_TITLE_REPORTS_HELP";

    public static final String UI_NAV_TITLE_ROLES_HELP = "UI_NAV_TITLE_ROLES_HELP";

    public static final String UI_NAV_TITLE_META_VIEW_HELP = "UI_NAV_TITLE_META_VIEW_HELP";

    public static final String UI_NAV_TITLE_RESOURCES_HELP = "UI_NAV_TITLE_RESOURCES_HELP";

    public static final String UI_NAV_TITLE_COMPLIANCE_HELP = "UI_NAV_TITLE_COMPLIANCE_HELP";

    public static final String UI_NAV_TITLE_DATA_HELP = "UI_NAV_TITLE_DATA_HELP";

    public static final String UI_NAV_TITLE_GENESIS_HELP = "UI_NAV_TITLE_GENESIS_HELP";

    public static final String UI_NAV_TITLE_USERS_AND_DIRECTORIES_HELP = "UI_NAV_TITLE_USERS_AND_DIRECTORIES_HELP";

    public static final String UI_NAV_TITLE_RISK_HELP = "UI_NAV_TITLE_RISK_HELP";

    public static final String UI_NAV_TITLE_IDMX_HELP = "UI_NAV_TITLE_IDMX_HELP";

    public static final String UI_NAV_TITLE_SECURITY_HELP = "UI_NAV_TITLE_SECURITY_HELP";

    public static final String UI_NAV_TITLE_CONFIGURE_HELP = "UI_NAV_TITLE_CONFIGURE_HELP";

    public static final String UI_NAV_TITLE_DISCOVERY_HELP = "UI_NAV_TITLE_DISCOVERY_HELP";

    public static final String UI_NAV_TITLE_HELP_HELP = "UI_NAV_TITLE_HELP_HELP";

    /**
     * The only UI_NAV_FOOT_ key in this file. It ends in _HELP like the title keys above it but
     * uses a different prefix.
     */
    public static final String UI_NAV_FOOT_LOGOUT_HELP = "UI_NAV_FOOT_LOGOUT_HELP";

    /**
     * The account keys use shortened words (ACCT, USRS, RECON, RES). They are kept as written
     * because the literal is the key, and spelling a word out in only the field or only the value
     * would break the rule that the two match.
     */
    public static final String UI_ACCT_LIST_ACCTS_HELP = "UI_ACCT_LIST_ACCTS_HELP";

    public static final String UI_ACCT_FIND_USRS_HELP = "UI_ACCT_FIND_USRS_HELP";

    public static final String UI_ACCT_BULK_ACTIONS_HELP = "UI_ACCT_BULK_ACTIONS_HELP";

    public static final String UI_ACCT_EXTRACT_TO_FILE_HELP = "UI_ACCT_EXTRACT_TO_FILE_HELP";

    public static final String UI_ACCT_LOAD_FROM_FILE_HELP = "UI_ACCT_LOAD_FROM_FILE_HELP";

    public static final String UI_ACCT_LOAD_FROM_RESOURCE_HELP = "UI_ACCT_LOAD_FROM_RESOURCE_HELP";

    public static final String UI_ACCT_RECON_RES_HELP = "UI_ACCT_RECON_RES_HELP";

    public static final String UI_ACCT_RECON_ACCT_HELP = "UI_ACCT_RECON_ACCT_HELP";

    /**
     * Administration keys abbreviated the same way (ADMN, CHG, RST, USR, PWD). CHG_USR_PWD and
     * RST_USR_PWD are separate keys, and so are CHG_MY_PWD and CHG_MY_ANSWERS. None of them can be
     * merged without changing which key is named.
     */
    public static final String UI_ADMN_CHG_MY_ANSWERS_TITLE_HELP = "UI_ADMN_CHG_MY_ANSWERS_TITLE_HELP";

    public static final String UI_ADMN_CHG_USR_PWD_TITLE_HELP = "UI_ADMN_CHG_USR_PWD_TITLE_HELP";

    public static final String UI_ADMN_RST_USR_PWD_TITLE_HELP = "UI_ADMN_RST_USR_PWD_TITLE_HELP";

    public static final String UI_ADMN_CHG_MY_PWD_TITLE_HELP = "UI_ADMN_CHG_MY_PWD_TITLE_HELP";

    /**
     * These open the POLICYSAVERENAME group, which continues below with the documented
     * SELECT_OPTIONS, CREATE_PROMPT and RENAME_PROMPT keys. The same four suffixes also follow the
     * WSRIGHTSSAVERENAME prefix above.
     */
    public static final String UI_POLICYSAVERENAME_JSP_TITLE = "UI_POLICYSAVERENAME_JSP_TITLE";

    public static final String UI_POLICYSAVERENAME_JSP_SUBTITLE = "UI_POLICYSAVERENAME_JSP_SUBTITLE";

    /**
     * A separate key from UI_POLICYSAVERENAME_JSP_SUBTITLE. The trailing 2 is part of the key
     * string and is not an index, so removing it would collide with the existing key.
     */
    public static final String UI_POLICYSAVERENAME_JSP_SUBTITLE2 = "UI_POLICYSAVERENAME_JSP_SUBTITLE2";

    /**
     * Constant for generated message key: UI_POLICYSAVERENAME_JSP_SELECT_OPTIONS
    **/
    public static final String UI_POLICYSAVERENAME_JSP_SELECT_OPTIONS = "UI_POLICYSAVERENAME_JSP_SELECT_OPTIONS";

    /**
     * Constant for generated message key: UI_POLICYSAVERENAME_JSP_CREATE_PROMPT
    **/
    public static final String UI_POLICYSAVERENAME_JSP_CREATE_PROMPT = "UI_POLICYSAVERENAME_JSP_CREATE_PROMPT";

    /**
     * Constant for generated message key: UI_POLICYSAVERENAME_JSP_RENAME_PROMPT
    **/
    public static final String UI_POLICYSAVERENAME_JSP_RENAME_PROMPT = "UI_POLICYSAVERENAME_JSP_RENAME_PROMPT";

    // # Configure area ui messages
    /**
     * Constant for generated message key: UI_CONFIGURE_INDEX_JSP_TITLE
    **/
    public static final String UI_CONFIGURE_INDEX_JSP_TITLE = "UI_CONFIGURE_INDEX_JSP_TITLE";

    /**
     * Constant for generated message key: UI_CONFIGURE_INDEX_JSP_SUBTITLE
    **/
    public static final String UI_CONFIGURE_INDEX_JSP_SUBTITLE = "UI_CONFIGURE_INDEX_JSP_SUBTITLE";

    /**
     * A success/failure pair for the configuration test; the two values differ only in their final
     * word. Their prefix is UI_CONFIG_ rather than the UI_CONFIGURE_ used by the index keys just
     * above.
     */
    public static final String UI_CONFIG_TEST_FAILED = "UI_CONFIG_TEST_FAILED";

    public static final String UI_CONFIG_TEST_SUCCESS = "UI_CONFIG_TEST_SUCCESS";

    /**
     * Constant for generated message key: UI_CONFIG_UI_TITLE
    **/
    public static final String UI_CONFIG_UI_TITLE = "UI_CONFIG_UI_TITLE";

    /**
     * Constant for generated message key: UI_CONFIG_UI_SUBTITLE
    **/
    public static final String UI_CONFIG_UI_SUBTITLE = "UI_CONFIG_UI_SUBTITLE";

    /**
     * Constant for generated message key: UI_CONFIG_UI_SECTION_HEAD_END_USER_DASHBOARD
    **/
    public static final String UI_CONFIG_UI_SECTION_HEAD_END_USER_DASHBOARD = "UI_CONFIG_UI_SECTION_HEAD_END_USER_DASHBOARD";

    /**
     * Constant for generated message key: UI_CONFIG_UI_SECTION_HEAD_END_USER_ANON_ENROLLMENT
    **/
    public static final String UI_CONFIG_UI_SECTION_HEAD_END_USER_ANON_ENROLLMENT = "UI_CONFIG_UI_SECTION_HEAD_END_USER_ANON_ENROLLMENT";

    /**
     * Constant for generated message key: UI_CONFIG_UI_SECTION_HEAD_RESULT_PAGES
    **/
    public static final String UI_CONFIG_UI_SECTION_HEAD_RESULT_PAGES = "UI_CONFIG_UI_SECTION_HEAD_RESULT_PAGES";

    /**
     * The end-user dashboard display keys share the prefix UI_CONFIG_UI_END_USER_DASH_DISPLAY_.
     * They sit under the section whose heading key is
     * UI_CONFIG_UI_SECTION_HEAD_END_USER_DASHBOARD. Each one differs only in its final word or
     * words.
     */
    public static final String UI_CONFIG_UI_END_USER_DASH_DISPLAY_LOGIN_FAILURES = "UI_CONFIG_UI_END_USER_DASH_DISPLAY_LOGIN_FAILURES";

    public static final String UI_CONFIG_UI_END_USER_DASH_DISPLAY_PASSWORD_EXPIRATION_WARNINGS = "UI_CONFIG_UI_END_USER_DASH_DISPLAY_PASSWORD_EXPIRATION_WARNINGS";

    public static final String UI_CONFIG_UI_END_USER_DASH_DISPLAY_APPROVALS = "UI_CONFIG_UI_END_USER_DASH_DISPLAY_APPROVALS";

    public static final String UI_CONFIG_UI_END_USER_DASH_DISPLAY_ATTESTATIONS = "UI_CONFIG_UI_END_USER_DASH_DISPLAY_ATTESTATIONS";

    public static final String UI_CONFIG_UI_END_USER_DASH_DISPLAY_REQUESTS = "UI_CONFIG_UI_END_USER_DASH_DISPLAY_REQUESTS";

    public static final String UI_CONFIG_UI_END_USER_DASH_DISPLAY_REMEDIATIONS = "UI_CONFIG_UI_END_USER_DASH_DISPLAY_REMEDIATIONS";

    public static final String UI_CONFIG_UI_END_USER_DASH_DISPLAY_DELEGATIONS = "UI_CONFIG_UI_END_USER_DASH_DISPLAY_DELEGATIONS";

    public static final String UI_CONFIG_UI_END_USER_DASH_DISPLAY_OTHER = "UI_CONFIG_UI_END_USER_DASH_DISPLAY_OTHER";

    /**
     * Constant for generated message key: UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLE
    **/
    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLE = "UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLE";

    /**
     * Constant for generated message key: UI_CONFIG_UI_END_USER_ENROLLMENT_NOTIFICATIONTEMPLATE
    **/
    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_NOTIFICATIONTEMPLATE = "UI_CONFIG_UI_END_USER_ENROLLMENT_NOTIFICATIONTEMPLATE";

    /**
     * Constant for generated message key: UI_CONFIG_UI_END_USER_ENROLLMENT_REQUIREPRIVACYPOLICY
    **/
    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_REQUIREPRIVACYPOLICY = "UI_CONFIG_UI_END_USER_ENROLLMENT_REQUIREPRIVACYPOLICY";

    /**
     * These three continue the UI_CONFIG_UI_END_USER_ENROLLMENT_ group, whose heading key is
     * UI_CONFIG_UI_SECTION_HEAD_END_USER_ANON_ENROLLMENT. Each one has a matching key below, made
     * from the same name with _HELP appended. Renaming either member of a pair without the other
     * breaks that naming match.
     */
    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLEVALIDATION = "UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLEVALIDATION";

    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_PROCESSLAUNCHURL = "UI_CONFIG_UI_END_USER_ENROLLMENT_PROCESSLAUNCHURL";

    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLENOTIFICATIONS = "UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLENOTIFICATIONS";

    /**
     * Constant for generated message key: UI_CONFIG_UI_END_USER_ENROLLMENT_EMAILDOMAIN
    **/
    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_EMAILDOMAIN = "UI_CONFIG_UI_END_USER_ENROLLMENT_EMAILDOMAIN";

    /**
     * Despite its position among the enrollment keys, this one carries the RESULT_PAGES prefix and
     * pairs with the UI_CONFIG_UI_SECTION_HEAD_RESULT_PAGES heading. Its _HELP counterpart is the
     * last key before the registration section.
     */
    public static final String UI_CONFIG_UI_RESULT_PAGES_EUI_ENABLE_PROCESS_DIAGRAMS = "UI_CONFIG_UI_RESULT_PAGES_EUI_ENABLE_PROCESS_DIAGRAMS";

    /**
     * Help keys for the enrollment settings: each value is a base key declared above with _HELP
     * added. For example, UI_CONFIG_UI_END_USER_ENROLLMENT_EMAILDOMAIN pairs with
     * UI_CONFIG_UI_END_USER_ENROLLMENT_EMAILDOMAIN_HELP. UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLE
     * has no _HELP partner in this group.
     */
    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_NOTIFICATIONTEMPLATE_HELP = "UI_CONFIG_UI_END_USER_ENROLLMENT_NOTIFICATIONTEMPLATE_HELP";

    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_REQUIREPRIVACYPOLICY_HELP = "UI_CONFIG_UI_END_USER_ENROLLMENT_REQUIREPRIVACYPOLICY_HELP";

    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLEVALIDATION_HELP = "UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLEVALIDATION_HELP";

    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_PROCESSLAUNCHURL_HELP = "UI_CONFIG_UI_END_USER_ENROLLMENT_PROCESSLAUNCHURL_HELP";

    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLENOTIFICATIONS_HELP = "UI_CONFIG_UI_END_USER_ENROLLMENT_ENABLENOTIFICATIONS_HELP";

    public static final String UI_CONFIG_UI_END_USER_ENROLLMENT_EMAILDOMAIN_HELP = "UI_CONFIG_UI_END_USER_ENROLLMENT_EMAILDOMAIN_HELP";

    /**
     * Constant for generated message key: UI_CONFIG_UI_RESULT_PAGES_EUI_ENABLE_PROCESS_DIAGRAMS_HELP
    **/
    public static final String UI_CONFIG_UI_RESULT_PAGES_EUI_ENABLE_PROCESS_DIAGRAMS_HELP = "UI_CONFIG_UI_RESULT_PAGES_EUI_ENABLE_PROCESS_DIAGRAMS_HELP";

    // # Registration UI Messages
    /**
     * Constant for generated message key: REG_CONFIG_UI_TITLE
    **/
    public static final String REG_CONFIG_UI_TITLE = "REG_CONFIG_UI_TITLE";

    /**
     * Constant for generated message key: REG_CONFIG_UI_SUBTITLE
    **/
    public static final String REG_CONFIG_UI_SUBTITLE = "REG_CONFIG_UI_SUBTITLE";

    /**
     * Constant for generated message key: REG_CONFIG_UI_SECTION_HEAD_USER_REGISTRATION
    **/
    public static final String REG_CONFIG_UI_SECTION_HEAD_USER_REGISTRATION = "REG_CONFIG_UI_SECTION_HEAD_USER_REGISTRATION";

    /**
     * Constant for generated message key: REG_CONFIG_UI_SECTION_HEAD_USER_ACCOUNT
    **/
    public static final String REG_CONFIG_UI_SECTION_HEAD_USER_ACCOUNT = "REG_CONFIG_UI_SECTION_HEAD_USER_ACCOUNT";

    /**
     * Constant for generated message key: REG_CONFIG_UI_SECTION_HEAD_SOA
    **/
    public static final String REG_CONFIG_UI_SECTION_HEAD_SOA = "REG_CONFIG_UI_SECTION_HEAD_SOA";

    /**
     * Constant for generated message key: REG_CONFIG_UI_SECTION_HEAD_SERVICE_TAG
    **/
    public static final String REG_CONFIG_UI_SECTION_HEAD_SERVICE_TAG = "REG_CONFIG_UI_SECTION_HEAD_SERVICE_TAG";

    /**
     * Constant for generated message key: REG_CONFIG_UI_SECTION_HEAD_AGENT
    **/
    public static final String REG_CONFIG_UI_SECTION_HEAD_AGENT = "REG_CONFIG_UI_SECTION_HEAD_AGENT";

    /**
     * Constant for generated message key: REG_CONFIG_UI_USERID
    **/
    public static final String REG_CONFIG_UI_USERID = "REG_CONFIG_UI_USERID";

    /**
     * Constant for generated message key: REG_CONFIG_UI_PASSWORD
    **/
    public static final String REG_CONFIG_UI_PASSWORD = "REG_CONFIG_UI_PASSWORD";

    /**
     * Constant for generated message key: REG_CONFIG_UI_PROXY
    **/
    public static final String REG_CONFIG_UI_PROXY = "REG_CONFIG_UI_PROXY";

    /**
     * Constant for generated message key: REG_CONFIG_UI_PORT
    **/
    public static final String REG_CONFIG_UI_PORT = "REG_CONFIG_UI_PORT";

    /**
     * Constant for generated message key: REG_CONFIG_UI_DOMAIN
    **/
    public static final String REG_CONFIG_UI_DOMAIN = "REG_CONFIG_UI_DOMAIN";

    /**
     * Constant for generated message key: REG_CONFIG_UI_EMAIL
    **/
    public static final String REG_CONFIG_UI_EMAIL = "REG_CONFIG_UI_EMAIL";

    /**
     * Constant for generated message key: REG_CONFIG_UI_INSTANCE_URN
    **/
    public static final String REG_CONFIG_UI_INSTANCE_URN = "REG_CONFIG_UI_INSTANCE_URN";

    /**
     * Constant for generated message key: REG_CONFIG_UI_PRODUCT_NAME
    **/
    public static final String REG_CONFIG_UI_PRODUCT_NAME = "REG_CONFIG_UI_PRODUCT_NAME";

    /**
     * Constant for generated message key: REG_CONFIG_UI_PRODUCT_VERSION
    **/
    public static final String REG_CONFIG_UI_PRODUCT_VERSION = "REG_CONFIG_UI_PRODUCT_VERSION";

    /**
     * Constant for generated message key: REG_CONFIG_UI_PRODUCT_URN
    **/
    public static final String REG_CONFIG_UI_PRODUCT_URN = "REG_CONFIG_UI_PRODUCT_URN";

    /**
     * Constant for generated message key: REG_CONFIG_UI_PRODUCT_PARENT_URN
    **/
    public static final String REG_CONFIG_UI_PRODUCT_PARENT_URN = "REG_CONFIG_UI_PRODUCT_PARENT_URN";

    /**
     * Constant for generated message key: REG_CONFIG_UI_PARENT
    **/
    public static final String REG_CONFIG_UI_PARENT = "REG_CONFIG_UI_PARENT";

    /**
     * Constant for generated message key: REG_CONFIG_UI_DEFINED_INST_ID
    **/
    public static final String REG_CONFIG_UI_DEFINED_INST_ID = "REG_CONFIG_UI_DEFINED_INST_ID";

    /**
     * Constant for generated message key: REG_CONFIG_UI_TIMESTAMP
    **/
    public static final String REG_CONFIG_UI_TIMESTAMP = "REG_CONFIG_UI_TIMESTAMP";

    /**
     * Constant for generated message key: REG_CONFIG_UI_SOURCE
    **/
    public static final String REG_CONFIG_UI_SOURCE = "REG_CONFIG_UI_SOURCE";

    /**
     * Constant for generated message key: REG_CONFIG_UI_CONTAINER
    **/
    public static final String REG_CONFIG_UI_CONTAINER = "REG_CONFIG_UI_CONTAINER";

    /**
     * Constant for generated message key: REG_CONFIG_UI_AGENT_URN
    **/
    public static final String REG_CONFIG_UI_AGENT_URN = "REG_CONFIG_UI_AGENT_URN";

    /**
     * Constant for generated message key: REG_CONFIG_UI_AGENT_VERSION
    **/
    public static final String REG_CONFIG_UI_AGENT_VERSION = "REG_CONFIG_UI_AGENT_VERSION";

    /**
     * Constant for generated message key: REG_CONFIG_UI_REGISTRY_VERSION
    **/
    public static final String REG_CONFIG_UI_REGISTRY_VERSION = "REG_CONFIG_UI_REGISTRY_VERSION";

    /**
     * Constant for generated message key: REG_CONFIG_UI_SYSTEM
    **/
    public static final String REG_CONFIG_UI_SYSTEM = "REG_CONFIG_UI_SYSTEM";

    /**
     * Constant for generated message key: REG_CONFIG_UI_HOST
    **/
    public static final String REG_CONFIG_UI_HOST = "REG_CONFIG_UI_HOST";

    /**
     * Constant for generated message key: REG_CONFIG_UI_RELEASE
    **/
    public static final String REG_CONFIG_UI_RELEASE = "REG_CONFIG_UI_RELEASE";

    /**
     * Constant for generated message key: REG_CONFIG_UI_ARCHITECTURE
    **/
    public static final String REG_CONFIG_UI_ARCHITECTURE = "REG_CONFIG_UI_ARCHITECTURE";

    /**
     * Constant for generated message key: REG_CONFIG_UI_PLATFORM
    **/
    public static final String REG_CONFIG_UI_PLATFORM = "REG_CONFIG_UI_PLATFORM";

    /**
     * Constant for generated message key: REG_CONFIG_UI_MANUFACTURER
    **/
    public static final String REG_CONFIG_UI_MANUFACTURER = "REG_CONFIG_UI_MANUFACTURER";

    /**
     * Constant for generated message key: REG_CONFIG_UI_CPU_MANUFACTURER
    **/
    public static final String REG_CONFIG_UI_CPU_MANUFACTURER = "REG_CONFIG_UI_CPU_MANUFACTURER";

    /**
     * Constant for generated message key: REG_CONFIG_UI_HOSTID
    **/
    public static final String REG_CONFIG_UI_HOSTID = "REG_CONFIG_UI_HOSTID";

    /**
     * Constant for generated message key: REG_CONFIG_UI_SERIAL_NUMBER
    **/
    public static final String REG_CONFIG_UI_SERIAL_NUMBER = "REG_CONFIG_UI_SERIAL_NUMBER";

    /**
     * Constant for generated message key: REG_CONFIG_UI_GET_A_SUN_ONLINE_ACCOUNT
    **/
    public static final String REG_CONFIG_UI_GET_A_SUN_ONLINE_ACCOUNT = "REG_CONFIG_UI_GET_A_SUN_ONLINE_ACCOUNT";

}
