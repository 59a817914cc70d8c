package com.garrefen.msgcat;

/**
 * Holds only message keys as String constants, each set to its own name, so the text a key stands
 * for lives outside this interface. Every field is a compile-time constant, so Java copies its
 * value into each class that uses it. If a value changes, those classes must be recompiled or they
 * keep looking up the old key. A class that implements this interface can use the keys without the
 * Messages prefix. Keep each new key's value equal to its name so the two cannot drift apart. Java
 * does not stop two constants from sharing one string, and if they did, both would resolve to the
 * same message.
 */
public interface Messages
{
    // ----------------------------------------------------------
    // Message Keys
    // ----------------------------------------------------------

    /** The audit event group configuration UI page subtitle */
    public static final String UI_AUDITEVENTGROUPCONFIG_JSP_SUBTITLE = "UI_AUDITEVENTGROUPCONFIG_JSP_SUBTITLE";
    
    /** The clear filter button label for the audit event group configuration UI page */
    public static final String UI_AUDITEVENTGROUPCONFIG_JSP_FILTERLABEL = "UI_AUDITEVENTGROUPCONFIG_JSP_FILTERLABEL";

    /** The label for the group name field */
    public static final String UI_AUDITCONFIGFORM_JAVA_GROUPNAMELABEL ="UI_AUDITCONFIGFORM_JAVA_GROUPNAMELABEL";

    /** The name of the allSuccess checkbox */
    public static final String UI_AUDITCONFIGFORM_JAVA_ALLSUCCESSNAME = "UI_AUDITCONFIGFORM_JAVA_ALLSUCCESSNAME";

    /** The name of the allFailures checkbox */
    public static final String UI_AUDITCONFIGFORM_JAVA_ALLFAILURESNAME = "UI_AUDITCONFIGFORM_JAVA_ALLFAILURESNAME";

    /** The name of the success select box */
    public static final String UI_AUDITCONFIGFORM_JAVA_SUCCESS = "UI_AUDITCONFIGFORM_JAVA_SUCCESS";

    /** The name of the failure select box */
    public static final String UI_AUDITCONFIGFORM_JAVA_FAILURE = "UI_AUDITCONFIGFORM_JAVA_FAILURE";

    /** The name of the publishers checkbox */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHERS = "UI_AUDITCONFIGFORM_JAVA_PUBLISHERS";

    /** The label for the groups field */
    public static final String UI_AUDITCONFIGFORM_JAVA_GROUPS_LABEL = "UI_AUDITCONFIGFORM_JAVA_GROUPS_LABEL";

    /** The label help for the groups field */
    public static final String UI_AUDITCONFIGFORM_JAVA_GROUPS_LABEL_HELP = "UI_AUDITCONFIGFORM_JAVA_GROUPS_LABEL_HELP";

    /** The label for the tamper-resistant audit checkbox */
    public static final String UI_AUDITCONFIGFORM_JAVA_TAMPER_RESISTANT = "UI_AUDITCONFIGFORM_JAVA_TAMPER_RESISTANT";

    /** The label for the enable audit checkbox */
    public static final String UI_AUDITCONFIGFORM_JAVA_ENABLE = "UI_AUDITCONFIGFORM_JAVA_ENABLE";
    
    
    /** The prompt for the custom log publisher checkbox. */
    public static final String UI_AUDITCONFIGFORM_JAVA_CUSTOM_PUBLISHER = "UI_AUDITCONFIGFORM_JAVA_CUSTOM_PUBLISHER";
    
    /** The help for the custom log publisher checkbox. */
    public static final String UI_AUDITCONFIGFORM_JAVA_CUSTOM_PUBLISHER_HELP = "UI_AUDITCONFIGFORM_JAVA_CUSTOM_PUBLISHER_HELP";
    
    /** The label for the log publishers table. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHERS_TABLE = "UI_AUDITCONFIGFORM_JAVA_PUBLISHERS_TABLE";
    
    /** The help for the log publishers table. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHERS_TABLE_HELP = "UI_AUDITCONFIGFORM_JAVA_PUBLISHERS_TABLE_HELP";
    
    /** The name for the log publisher name column. */
    public static final String UI_AUDITCONFIGFORM_JAVA_COLUMN_NAME = "UI_AUDITCONFIGFORM_JAVA_COLUMN_NAME";
    
    /** The message for a missing publisher name. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_MISSING_NAME = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_MISSING_NAME";
    
    /** The message for test success. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_TEST_SUCCESS = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_TEST_SUCCESS";
    
    /** The name for the log publisher type column. */
    public static final String UI_AUDITCONFIGFORM_JAVA_COLUMN_TYPE = "UI_AUDITCONFIGFORM_JAVA_COLUMN_TYPE";
    
    /** The name for the log publisher description column. */
    public static final String UI_AUDITCONFIGFORM_JAVA_COLUMN_DESC = "UI_AUDITCONFIGFORM_JAVA_COLUMN_DESC";
    
    /** The validation message for no log publishers. */
    public static final String UI_AUDITCONFIGFORM_JAVA_VALIDATION_NO_PUBLISHERS = "UI_AUDITCONFIGFORM_JAVA_VALIDATION_NO_PUBLISHERS";
    
    /** The label for the delete log publisher button. */
    public static final String UI_AUDITCONFIGFORM_JAVA_DELETE_BUTTON = "UI_AUDITCONFIGFORM_JAVA_DELETE_BUTTON";
    
    /** The label for creating a new log publisher. */
    public static final String UI_AUDITCONFIGFORM_JAVA_NEW_PUBLISHER = "UI_AUDITCONFIGFORM_JAVA_NEW_PUBLISHER";
    
    /** The title for the edit log publisher page when creating a new publisher. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_TITLE_CREATE = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_TITLE_CREATE";
    
    /** The title for the edit log publisher page when editing a publisher. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_TITLE_EDIT = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_TITLE_EDIT";
    
    /** The subtitle for the edit log publisher page. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_SUBTITLE = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_SUBTITLE";
    
    /** The prompt for the log publisher name. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_NAME = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_NAME";
    
    /** The help for the log publisher name. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_NAME_HELP = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_NAME_HELP";
    
    /** The prompt for the log publisher description. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_DESCRIPTION = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_DESCRIPTION";
    
    /** The help for the log publisher description. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_DESCRIPTION_HELP = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_DESCRIPTION_HELP";
    
    /** The prompt for the log publisher filters. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FILTERS = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FILTERS";
    
    /** The help for the log publisher filters. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FILTERS_HELP = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FILTERS_HELP";

    /** The label for the available filters column. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FILTERS_AVAILABLE = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FILTERS_AVAILABLE";

    /** The label for the selected filters column. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FILTERS_SELECTED = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FILTERS_SELECTED";

    /** The prompt for the log publisher formatter. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FORMATTER = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FORMATTER";
    
    /** The help for the log publisher formatter. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FORMATTER_HELP = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FORMATTER_HELP";

    /** The label when no formatter is specified. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FORMATTER_NULLABEL = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_FORMATTER_NULLABEL";

    /** The section title for the log publisher options section. */
    public static final String UI_AUDITCONFIGFORM_JAVA_PUBLISHER_OPTIONS = "UI_AUDITCONFIGFORM_JAVA_PUBLISHER_OPTIONS";

    /** The label for the test audit configuration button. */
    public static final String UI_AUDITCONFIGFORM_JAVA_TEST_CONFIG = "UI_AUDITCONFIGFORM_JAVA_TEST_CONFIG";
     

    /** The title of the edit application page */
    public static final String UI_APPEDIT_JSP_TITLE = "UI_APPEDIT_JSP_TITLE";

    /** The subtitle of the edit application page */
    public static final String UI_APPEDIT_JSP_SUBTITLE = "UI_APPEDIT_JSP_SUBTITLE";

    /** The Session Timeout section title */
    public static final String UI_APPEDIT_JSP_SESSION_TIMEOUT = "UI_APPEDIT_JSP_SESSION_TIMEOUT";

    /** The section remark Timeout (Hours) */
    public static final String UI_APPEDIT_JSP_TIMEOUT_HOURS = "UI_APPEDIT_JSP_TIMEOUT_HOURS";

    /** The section remark Timeout (Minutes) */
    public static final String UI_APPEDIT_JSP_TIMEOUT_MINUTES = "UI_APPEDIT_JSP_TIMEOUT_MINUTES";

    /** The section remark Timeout (Seconds) */
    public static final String UI_APPEDIT_JSP_TIMEOUT_SECONDS = "UI_APPEDIT_JSP_TIMEOUT_SECONDS";

    /** The Failed Logins section title */
    public static final String UI_APPEDIT_JSP_FAILED_LOGINS = "UI_APPEDIT_JSP_FAILED_LOGINS";

    /** The section remark Detailed Login Errors */
    public static final String UI_APPEDIT_JSP_DETAILED_LOGIN_ERRORS = "UI_APPEDIT_JSP_DETAILED_LOGIN_ERRORS";

    /** The section remark Generic Login Error */
    public static final String UI_APPEDIT_JSP_GENERIC_LOGIN_ERROR = "UI_APPEDIT_JSP_GENERIC_LOGIN_ERROR";

    /** Timeout of length {0} by resource {1} */
    public static final String UI_LOGINAPPLIST_JSP_TIMEOUT_SUMMARY = "UI_LOGINAPPLIST_JSP_TIMEOUT_SUMMARY";

    /** The title of the Add Login Client page */
    public static final String UI_LCEDIT_JSP_ADD_TITLE = "UI_LCEDIT_JSP_ADD_TITLE";
 
    /** The title of the Edit Login Client page */
    public static final String UI_LCEDIT_JSP_EDIT_TITLE = "UI_LCEDIT_JSP_EDIT_TITLE";

    /** The subtitle of the Login Client page */
    public static final String UI_LCEDIT_JSP_SUBTITLE = "UI_LCEDIT_JSP_SUBTITLE";

    /** The section title Login Resource */
    public static final String UI_LCEDIT_JSP_LOGIN_RESOURCE = "UI_LCEDIT_JSP_LOGIN_RESOURCE";

    /** The section remark Login Resource */
    public static final String UI_LCEDIT_JSP_LOGIN_RESOURCE_HELP = "UI_LCEDIT_JSP_LOGIN_RESOURCE_HELP";

    /** The display name of a login resource */
    public static final String UI_LCEDIT_JSP_LOGIN_RESOURCE_DISPLAY_NAME = "UI_LCEDIT_JSP_LOGIN_RESOURCE_DISPLAY_NAME";

    /** The label for the LDAP search strings */
    public static final String UI_APPFORM_JAVA_FIELD_APP_LDAP_SEARCH_STRINGS = "UI_APPFORM_JAVA_FIELD_APP_LDAP_SEARCH_STRINGS";

    /** The help for the LDAP search strings */
    public static final String UI_APPFORM_JAVA_FIELD_APP_LDAP_SEARCH_STRINGS_HELP = "UI_APPFORM_JAVA_FIELD_APP_LDAP_SEARCH_STRINGS_HELP";

    /** The label for the LDAP search contexts */
    public static final String UI_APPFORM_JAVA_FIELD_APP_SEARCH_CONTEXTS = "UI_APPFORM_JAVA_FIELD_APP_SEARCH_CONTEXTS";

    /** The help for the LDAP search contexts */
    public static final String UI_APPFORM_JAVA_FIELD_APP_SEARCH_CONTEXTS_HELP = "UI_APPFORM_JAVA_FIELD_APP_SEARCH_CONTEXTS_HELP";

    /** The label for the application control login application */
    public static final String UI_APPFORM_JAVA_FIELD_APP_CONTROL = "UI_APPFORM_JAVA_FIELD_APP_CONTROL";
    
    /** The help for the application control login application */
    public static final String UI_APPFORM_JAVA_FIELD_APP_CONTROL_HELP = "UI_APPFORM_JAVA_FIELD_APP_CONTROL_HELP";
    
    /** The label for the login correlation rule */
    public static final String UI_APPFORM_JAVA_FIELD_APP_LOGIN_CORR_RULE = "UI_APPFORM_JAVA_FIELD_APP_LOGIN_CORR_RULE";;
    
    /** The help for the login correlation rule */
    public static final String UI_APPFORM_JAVA_FIELD_APP_LOGIN_CORR_RULE_HELP = "UI_APPFORM_JAVA_FIELD_APP_LOGIN_CORR_RULE_HELP";
    
    /** The label for the user name rule */
    public static final String UI_APPFORM_JAVA_FIELD_APP_NEW_USER_NAME_RULE = "UI_APPFORM_JAVA_FIELD_APP_NEW_USER_NAME_RULE";
    
    /** The help for the user name rule */
    public static final String UI_APPFORM_JAVA_FIELD_APP_NEW_USER_NAME_RULE_HELP = "UI_APPFORM_JAVA_FIELD_APP_NEW_USER_NAME_RULE_HELP";
    
    /** The title of the import page */
    public static final String UI_IMPORT_JSP_TITLE = "UI_IMPORT_JSP_TITLE";
    
    /** The subtitle of the import page */
    public static final String UI_IMPORT_JSP_SUBTITLE = "UI_IMPORT_JSP_SUBTITLE";
    
    /** The title of the Remedy Configuration page */
    public static final String UI_REMEDYCONFIG_JSP_TITLE = "UI_REMEDYCONFIG_JSP_TITLE";
    
    /** The subtitle of the Remedy Configuration page */
    public static final String UI_REMEDYCONFIG_JSP_SUBTITLE = "UI_REMEDYCONFIG_JSP_SUBTITLE";

    /** The label for the Remedy Server Field */
    public static final String UI_REMEDYSERVERCONFIGFORM_JAVA_FIELD_RSERVER = "UI_REMEDYSERVERCONFIGFORM_JAVA_FIELD_RSERVER";
    
    /** The label for the Remedy Login Username field */
    public static final String UI_REMEDYSERVERCONFIGFORM_JAVA_FIELD_RUSER = "UI_REMEDYSERVERCONFIGFORM_JAVA_FIELD_RUSER";
    
    /** The label for the Remedy Login Password field */
    public static final String UI_REMEDYSERVERCONFIGFORM_JAVA_FIELD_RPASSWORD = "UI_REMEDYSERVERCONFIGFORM_JAVA_FIELD_RPASSWORD";
    
    /** The error message that appears when no Remedy server name is specified */
    public static final String UI_REMEDYSERVERCONFIGFORM_RSERVER_ERROR = "UI_REMEDYSERVERCONFIGFORM_RSERVER_ERROR";
    
    /** The error message that appears when no Remedy user name is specified */
    public static final String UI_REMEDYSERVERCONFIGFORM_UNAME_ERROR = "UI_REMEDYSERVERCONFIGFORM_UNAME_ERROR";
    
    /** The error message that appears when the button isn't recognized */
    public static final String UI_REMEDYSERVERCONFIGFORM_UNKNOWN_COMMAND = "UI_REMEDYSERVERCONFIGFORM_UNKNOWN_COMMAND";

    /** The error message that appears when the button isn't recognized */
    public static final String UI_REMEDYTEMPLATEFORM_UNKNOWN_COMMAND = "UI_REMEDYTEMPLATEFORM_UNKNOWN_COMMAND";

    /** The label for a generic Remedy socket error */
    public static final String UI_REMEDYSERVER_ERROR = "UI_REMEDYSERVER_ERROR";
    
    /** The label for the Remedy socket output error */
    public static final String UI_REMEDYSERVER_OUTPUT_ERROR = "UI_REMEDYSERVER_OUTPUT_ERROR";
    
    /** The label for the Remedy socket input error */
    public static final String UI_REMEDYSERVER_INPUT_ERROR = "UI_REMEDYSERVER_INPUT_ERROR";
    
    /** The label for the Remedy JVM process isn't found error */
    public static final String UI_REMEDYSERVER_JVM_ERROR = "UI_REMEDYSERVER_JVM_ERROR";
    
    /** The label for the Remedy library path error */
    public static final String UI_REMEDYSERVER_LIBRARY_PATH_ERROR = "UI_REMEDYSERVER_LIBRARY_PATH_ERROR";
    
    /** The label for the Remedy Config Object is null error */
    public static final String UI_REMEDYSERVER_CONFIG_OBJECT_ERROR = "UI_REMEDYSERVER_CONFIG_OBJECT_ERROR";
    
    /** The label for a message that is returned when a test transaction passes */
    public static final String UI_REMEDYSERVERCONFIGFORM_TEST_PASSED = "UI_REMEDYSERVERCONFIGFORM_TEST_PASSED";
    
    /** The label for a message that is returned when a test transaction fails */
    public static final String UI_REMEDYSERVERCONFIGFORM_TEST_FAILED = "UI_REMEDYSERVERCONFIGFORM_TEST_FAILED";
    
    /** Label for a generic failure message */
    public static final String UI_REMEDYSERVERCONFIGFORM_MESSAGE = "UI_REMEDYSERVERCONFIGFORM_MESSAGE";
    
    /** The user-friendly name for the {@link TaskInstance#TYPE_ACCESS_SCAN} type */
    public static final String UI_TYPE_JAVA_ACCESS_SCAN = "UI_TYPE_JAVA_ACCESS_SCAN";
    
    /** The user-friendly name for the {@link Form#TYPE_ACCESS_REVIEW} type */
    public static final String UI_TYPE_JAVA_ACCESS_REVIEW = "UI_TYPE_JAVA_ACCESS_REVIEW";
    
    /** The user-friendly name for the {@link ProvisioningPlan#TYPE_GATEWAY} type */
    public static final String UI_TYPE_GATEWAY = "UI_TYPE_GATEWAY";
    
    /** The user-friendly name for the {@link ResourceAccount#TYPE_IDM_ACCOUNT} type */
    public static final String UI_TYPE_JAVA_ACCOUNT = "UI_TYPE_JAVA_ACCOUNT";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_ADMINISTRATOR} type */
    public static final String UI_TYPE_JAVA_ADMINISTRATOR = "UI_TYPE_JAVA_ADMINISTRATOR";

    /** The user-friendly name for the {@link UIConfig#TYPE_ADMIN_GROUP} type */
    public static final String UI_TYPE_JAVA_ADMIN_GROUP = "UI_TYPE_JAVA_ADMIN_GROUP";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_ADMIN_ROLE} type */
    public static final String UI_TYPE_JAVA_ADMIN_ROLE = "UI_TYPE_JAVA_ADMIN_ROLE";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_APPLICATION} type */
    public static final String UI_TYPE_JAVA_APPLICATION = "UI_TYPE_JAVA_APPLICATION";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_ATTR_PARSE} type */
    public static final String UI_TYPE_JAVA_ATTR_PARSE = "UI_TYPE_JAVA_ATTR_PARSE";
    
    /** The user-friendly name for the {@link ResourceSchema#TYPE_ATTRIBUTE_DEFINITION} type */
    public static final String UI_TYPE_JAVA_ATTRIBUTE_DEFN = "UI_TYPE_JAVA_ATTRIBUTE_DEFN";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_AUDIT_CONFIG} type */
    public static final String UI_TYPE_JAVA_AUDIT_CONFIG = "UI_TYPE_JAVA_AUDIT_CONFIG";
    
    /** The user-friendly name for the {@link TaskInstance#TYPE_AUDIT_PRUNER_TASK} type */
    public static final String UI_TYPE_JAVA_AUDIT_PRUNER_TASK = "UI_TYPE_JAVA_AUDIT_PRUNER_TASK";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_AUDIT_QUERY} type */
    public static final String UI_TYPE_JAVA_AUDIT_QUERY = "UI_TYPE_JAVA_AUDIT_QUERY";
    
    /** The user-friendly name for the {@link AuditPolicy#TYPE_AUDIT_POLICY} type */
    public static final String UI_TYPE_JAVA_AUDIT_POLICY = "UI_TYPE_JAVA_AUDIT_POLICY";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_BEAN_POD} type */
    public static final String UI_TYPE_JAVA_BEAN_POD = "UI_TYPE_JAVA_BEAN_POD";
    
    /** The user-friendly name for the {@link ComplianceViolation#TYPE_COMPLIANCE_VIOLATION} type */
    public static final String UI_TYPE_JAVA_COMPLIANCE_VIOLATION = "UI_TYPE_JAVA_COMPLIANCE_VIOLATION";
    
    /** The user-friendly name for the {@link Configuration#OBJECT_TYPE} type */
    public static final String UI_TYPE_JAVA_CONFIGURATION = "UI_TYPE_JAVA_CONFIGURATION";
    
    /** The user-friendly name for the {@link View#MANAGED_ATTRIBUTE_TYPE} type */
    public static final String UI_TYPE_JAVA_META_VIEW = "UI_TYPE_JAVA_META_VIEW";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_XML_DATA} type */
    public static final String UI_TYPE_JAVA_XML_DATA = "UI_TYPE_JAVA_XML_DATA";
    
    /** The user-friendly name for the {@link Snapshot#TYPE} type */
    public static final String UI_TYPE_JAVA_SNAPSHOT = "UI_TYPE_JAVA_SNAPSHOT";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_DATA_STORE} type */
    public static final String UI_TYPE_JAVA_DATA_STORE = "UI_TYPE_JAVA_DATA_STORE";
    
    /** The user-friendly name for the {@link WPLock#TYPE} type */
    public static final String UI_TYPE_JAVA_DATA_STORE_LOCK = "UI_TYPE_JAVA_DATA_STORE_LOCK";
    
    /** The user-friendly name for the {@link ResourceAccount#TYPE_DIRECTORY_JUNCTION} type */
    public static final String UI_TYPE_JAVA_DIRECTORY_JUNCTION = "UI_TYPE_JAVA_DIRECTORY_JUNCTION";
    
    /** The user-friendly name for the {@link TaskInstance#TYPE_DISCOVERY} type */
    public static final String UI_TYPE_JAVA_DISCOVERY = "UI_TYPE_JAVA_DISCOVERY";
    
    /** The user-friendly name for the {@link EmailTemplate#TYPE} type */
    public static final String UI_TYPE_JAVA_EMAIL_TEMPLATE = "UI_TYPE_JAVA_EMAIL_TEMPLATE";
    
    /** The user-friendly name for the {@link Intern#TYPE_EVENT} type */
    public static final String UI_TYPE_JAVA_EVENT = "UI_TYPE_JAVA_EVENT";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_EXTRACT} type */
    public static final String UI_TYPE_JAVA_EXTRACT = "UI_TYPE_JAVA_EXTRACT";

    /** The user-friendly name for the {@link TaskInstance#TYPE_EXTRACT_TASK} type */
    public static final String UI_TYPE_JAVA_EXTRACT_TASK = "UI_TYPE_JAVA_EXTRACT_TASK";

    /** The user-friendly name for the {@link EncryptionKey#TYPE} type */
    public static final String UI_TYPE_JAVA_ENCRYPTION_KEY = "UI_TYPE_JAVA_ENCRYPTION_KEY";
    
    /** The user-friendly name for the {@link Form#TYPE_FORM} type */
    public static final String UI_TYPE_JAVA_FORM = "UI_TYPE_JAVA_FORM";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_LOAD_CONFIG} type */
    public static final String UI_TYPE_JAVA_LOAD_CONFIG = "UI_TYPE_JAVA_LOAD_CONFIG";
    
    /** The user-friendly name for the {@link TaskInstance#TYPE_LOAD_TASK} type */
    public static final String UI_TYPE_JAVA_LOAD_TASK = "UI_TYPE_JAVA_LOAD_TASK";
    
    /** The user-friendly name for the {@link REPORT_LOG_TARGET} type */
    public static final String UI_TYPE_JAVA_LOG = "UI_TYPE_JAVA_LOG";

    /** The user-friendly name for the {@link REPORT_SYSLOG_TARGET} type */
    public static final String UI_TYPE_JAVA_SYSLOG = "UI_TYPE_JAVA_SYSLOG";

    /** The user-friendly name for the {@link TaskInstance#TYPE_LOGIN_CONFIG} type */
    public static final String UI_TYPE_JAVA_LOGIN_CONFIG = "UI_TYPE_JAVA_LOGIN_CONFIG";
    
    /** The user-friendly name for the {@link LoginConfigEntry#TYPE_LOGIN_CONFIG_ENTRY} type */
    public static final String UI_TYPE_JAVA_LOGIN_MOD_GRP = "UI_TYPE_JAVA_LOGIN_MOD_GRP";;
    
    /** The user-friendly name for the {@link UIConfig#TYPE_LOGIN_APP} type */
    public static final String UI_TYPE_JAVA_LOGIN_APP = "UI_TYPE_JAVA_LOGIN_APP";
    
    /** The user-friendly name for the miscellaneous type */
    public static final String UI_TYPE_JAVA_MISCELLANEOUS = "UI_TYPE_JAVA_MISCELLANEOUS";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_NOTIFY_CONFIG} type */
    public static final String UI_TYPE_JAVA_NOTIFY_CONFIG = "UI_TYPE_JAVA_NOTIFY_CONFIG";

    /** The user-friendly name for the {@link ObjectGroup#TYPE_OBJECT_GROUP} type */
    public static final String UI_TYPE_JAVA_OBJECT_GROUP = "UI_TYPE_JAVA_OBJECT_GROUP";

    /** The user-friendly name for the {@link Policy#TYPE_POLICY} type */
    public static final String UI_TYPE_JAVA_POLICY = "UI_TYPE_JAVA_POLICY";

    /** The user-friendly name for the {@link TaskInstance#TYPE_PROVISIONING_TASK} type */
    public static final String UI_TYPE_JAVA_PROVISIONING_TASK = "UI_TYPE_JAVA_PROVISIONING_TASK";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_REMEDY_CONFIG} type */
    public static final String UI_TYPE_JAVA_REMEDY_CONFIG = "UI_TYPE_JAVA_REMEDY_CONFIG";
    
    /** The user-friendly name for the {@link Intern#TYPE_REPORT_COUNTER} type */
    public static final String UI_TYPE_JAVA_REPORT_COUNTER = "UI_TYPE_JAVA_REPORT_COUNTER";
    
    /** The user-friendly name for the {@link UIConfig#TYPE_REPORT_LOG} type */
    public static final String UI_TYPE_JAVA_REPORT_LOG = "UI_TYPE_JAVA_REPORT_LOG";
    
    /** The user-friendly name for the {@link Resource#OBJECT_TYPE} type */
    public static final String UI_TYPE_JAVA_RESOURCE = "UI_TYPE_JAVA_RESOURCE";
    
    /** The user-friendly name for the {@link Resource#OBJECT_TYPE_ACCOUNT} type */
    public static final String UI_TYPE_JAVA_RESOURCE_ACCOUNT = "UI_TYPE_JAVA_RESOURCE_ACCOUNT";
    
    /** The user-friendly name for the {@link Resource#OBJECT_TYPE_ACTION} type */
    public static final String UI_TYPE_JAVA_RESOURCE_ACTION = "UI_TYPE_JAVA_RESOURCE_ACTION";
    
    /** The user-friendly name for the {@link Resource#OBJECT_TYPE_FORM} type */
    public static final String UI_TYPE_JAVA_RESOURCE_FORM = "UI_TYPE_JAVA_RESOURCE_FORM";
    
    /** The user-friendly name for the {@link Resource#OBJECT_TYPE_OBJECT} type */
    public static final String UI_TYPE_JAVA_RESOURCE_OBJECT = "UI_TYPE_JAVA_RESOURCE_OBJECT";
    
    /** The user-friendly name for the other {@link Resource#OBJECT_TYPE__OBJECT} types */
    public static final String UI_TYPE_JAVA_RESOURCE__OBJECT = "UI_TYPE_JAVA_RESOURCE__OBJECT";
    
    /** The user-friendly name for the {@link TaskInstance#TYPE_RISK_REPORT_TASK} type */    
    public static final String UI_TYPE_JAVA_RISK_REPORT_TASK = "UI_TYPE_JAVA_RISK_REPORT_TASK";
    
    /**
     * The title of the role sync task summary table. Like the keys above, the value must match the
     * constant's name character for character. Any lookup goes by the string, not by the Java
     * name.
     */
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_SUMMARY_TABLE_TITLE = "UI_TYPE_JAVA_ROLE_SYNC_TASK_SUMMARY_TABLE_TITLE";
    
    /**
     * The column heading for the role name in the role sync task summary table.
     */
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_ROLE_NAME_COLUMN_HEADING = "UI_TYPE_JAVA_ROLE_SYNC_TASK_ROLE_NAME_COLUMN_HEADING";
    
    /**
     * The column heading for the action in the role sync task summary table. Each row's entry in
     * this column is expected to be one of the action texts that follow, created or updated.
     */
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_ACTION_COLUMN_HEADING = "UI_TYPE_JAVA_ROLE_SYNC_TASK_ACTION_COLUMN_HEADING";
    
    /**
     * The text for the created action in the role sync task summary table. It sits beside the
     * updated action text, so renaming one without the other would leave the two actions keyed
     * inconsistently.
     */
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_ACTION_CREATED = "UI_TYPE_JAVA_ROLE_SYNC_TASK_ACTION_CREATED";
    
    /**
     * The text for the updated action in the role sync task summary table. It pairs with the
     * created action text above.
     */
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_ACTION_UPDATED = "UI_TYPE_JAVA_ROLE_SYNC_TASK_ACTION_UPDATED";
    
    /**
     * The column heading for the organizations in the role sync task summary table.
     */
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_ORGS_COLUMN_HEADING = "UI_TYPE_JAVA_ROLE_SYNC_TASK_ORGS_COLUMN_HEADING";
    
    /**
     * The title of the role sync task statistics result table. This table is separate from the
     * summary table, which has its own title key above.
     */
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_TITLE = "UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_TITLE";
    
    /**
     * The description of the role sync task statistics result table. It goes with the statistics
     * table title above, not with the summary table.
     */
    public static final String UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_DESC = "UI_TYPE_JAVA_ROLE_SYNC_TASK_STATS_RESULT_TABLE_DESC";
    
}
