package com.garrefen.msgcat;

/**
 * Holds message keys only. Every field in an interface is implicitly public, static and final, so
 * the modifiers written here add nothing. Each value is a String literal equal to its field name,
 * which makes it a compile-time constant. The Java compiler copies such literals into every class
 * that reads them, so a changed value reaches only the classes recompiled afterwards. A class that
 * implements this interface can use these names without qualification.
 */
public interface Messages
{
	// SiebelResourceAdapter constants
    public static final String RESATTR_SIEBEL_ENTERPRISE_SERVER =   "RESATTR_SIEBEL_ENTERPRISE_SERVER";
    /**
     * Renaming a field affects source only; the string value is what callers pass at runtime.
     * Editing a literal therefore changes the key every caller uses, even where the field name
     * stays the same.
     */
    public static final String RESATTR_SIEBEL_HOST =            "RESATTR_SIEBEL_HOST";
    public static final String RESATTR_SIEBEL_PORT =            "RESATTR_SIEBEL_PORT";
    public static final String RESATTR_SIEBEL_OBJ_MGR =         "RESATTR_SIEBEL_OBJ_MGR";
    public static final String RESATTR_SIEBEL_SERVER =          "RESATTR_SIEBEL_SERVER";
    public static final String RESATTR_SIEBEL_URL_TEMPLATE =    "RESATTR_SIEBEL_URL_TEMPLATE";
    public static final String RESATTR_SIEBEL_EMPLOYEE_FILTER = "RESATTR_SIEBEL_EMPLOYEE_FILTER";
    public static final String RESATTR_SIEBEL_POSITION_FILTER = "RESATTR_SIEBEL_POSITION_FILTER";

    /**
     * Help keys here follow the label key with HELP inserted after RESATTR, for example
     * RESATTR_SIEBEL_HOST and RESATTR_HELP_SIEBEL_HOST. The order differs from the label group
     * above (PORT comes after SERVER here), and nothing in this file depends on that order.
     */
    public static final String RESATTR_HELP_SIEBEL_ENTERPRISE_SERVER =      "RESATTR_HELP_SIEBEL_ENTERPRISE_SERVER";
    public static final String RESATTR_HELP_SIEBEL_HOST =           "RESATTR_HELP_SIEBEL_HOST";
    public static final String RESATTR_HELP_SIEBEL_OBJ_MGR =        "RESATTR_HELP_SIEBEL_OBJ_MGR";
    public static final String RESATTR_HELP_SIEBEL_SERVER =         "RESATTR_HELP_SIEBEL_SERVER";
    public static final String RESATTR_HELP_SIEBEL_PORT =           "RESATTR_HELP_SIEBEL_PORT";
    public static final String RESATTR_HELP_SIEBEL_URL_TEMPLATE =   "RESATTR_HELP_SIEBEL_URL_TEMPLATE";
    public static final String RESATTR_HELP_SIEBEL_EMPLOYEE_FILTER =    "RESATTR_HELP_SIEBEL_EMPLOYEE_FILTER";
    public static final String RESATTR_HELP_SIEBEL_POSITION_FILTER =    "RESATTR_HELP_SIEBEL_POSITION_FILTER";
    /**
     * File encoding and code page each pair a label key with a help key. The pairs sit next to
     * each other rather than inside the two groups above.
     */
    public static final String RESATTR_SIEBEL_FILE_ENCODING = "RESATTR_SIEBEL_FILE_ENCODING";
    /**
     * This help key has an extra RA segment, so inserting HELP into RESATTR_SIEBEL_FILE_ENCODING
     * does not produce it. Refer to it by this exact string.
     */
    public static final String RESATTR_HELP_SIEBEL_RA_FILE_ENCODING = "RESATTR_HELP_SIEBEL_RA_FILE_ENCODING";
    public static final String RESATTR_SIEBEL_CODE_PAGE = "RESATTR_SIEBEL_CODE_PAGE";
    public static final String RESATTR_HELP_SIEBEL_CODE_PAGE = "RESATTR_HELP_SIEBEL_CODE_PAGE";

    // Active Sync Resource Parameters
    public static final String RESATTR_HELP_ACTIVE_SYNC_OBJECT_CLASSES  = "RESATTR_HELP_ACTIVE_SYNC_OBJECT_CLASSES";
    /**
     * This block declares help keys only, apart from the RESATTR_FILTER_CHANGES_BY label below.
     */
    public static final String  RESATTR_HELP_ATTRIBUTE_FILTER           = "RESATTR_HELP_ATTRIBUTE_FILTER";
    public static final String  RESATTR_HELP_UPDATE_IF_DELETE           = "RESATTR_HELP_UPDATE_IF_DELETE";
    public static final String  RESATTR_HELP_UPDATE_PROCESS_NAME        = "RESATTR_HELP_UPDATE_PROCESS_NAME";
    public static final String  RESATTR_HELP_LDAPAS_RESET_TO_TODAY      = "RESATTR_HELP_LDAPAS_RESET_TO_TODAY";
    /**
     * TSSYNC declares its own TSSYNC_RA_FILTER_CHANGES_BY pair further down. The two pairs are
     * different strings, so they are separate keys and can carry different text.
     */
    public static final String  RESATTR_FILTER_CHANGES_BY               = "RESATTR_FILTER_CHANGES_BY";
    public static final String  RESATTR_HELP_FILTER_CHANGES_BY          = "RESATTR_HELP_FILTER_CHANGES_BY";

    // ACF2 Resource Adapter
    public static final String ACF2_PROMPT                  = "ACF2_PROMPT";
    /**
     * Here the help key is the label key plus a _HELP suffix, unlike the Siebel keys, which put
     * HELP after the RESATTR prefix.
     */
    public static final String ACF2_PROMPT_HELP             = "ACF2_PROMPT_HELP";
    public static final String ACF2_MORE                    = "ACF2_MORE";
    public static final String ACF2_MORE_HELP               = "ACF2_MORE_HELP";

    // LDAP Resource Parameters
    public static final String RESATTR_HELP_WORKFLOW_NAME = "RESATTR_HELP_WORKFLOW_NAME";
    /**
     * This group mixes both help-key shapes: a RESATTR_HELP_ prefix on the first and last keys and
     * a _HELP suffix on the two in between.
     */
    public static final String RESATTR_LAST_FETCHED_FILTER_HELP = "RESATTR_LAST_FETCHED_FILTER_HELP";
    public static final String RESATTR_LAST_FETCHED_CONJUNCTION_HELP = "RESATTR_LAST_FETCHED_CONJUNCTION_HELP";
    public static final String RESATTR_HELP_UPDATE_SEARCH_FILTER = "RESATTR_HELP_UPDATE_SEARCH_FILTER";

    //Database Table sync.
    public static final String REMEDY_SYNC_UNKNOWN_VARIABLE = "REMEDY_SYNC_UNKNOWN_VARIABLE";
    public static final String DBTABLE_SYNC_UNKNOWN_VARIABLE = "DBTABLE_SYNC_UNKNOWN_VARIABLE";
    /**
     * This is a separate key from RESATTR_HELP_WORKFLOW_NAME, even though both names end in
     * HELP_WORKFLOW_NAME.
     */
    public static final String DBTABLE_HELP_WORKFLOW_NAME = "DBTABLE_HELP_WORKFLOW_NAME";
    public static final String DBTABLE_HELP_STATIC_SEARCH_PREDICATE = "DBTABLE_HELP_STATIC_SEARCH_PREDICATE";
    public static final String DBTABLE_LAST_FETCHED_PREDICATE_HELP = "DBTABLE_LAST_FETCHED_PREDICATE_HELP";
    public static final String DBTABLE_LAST_FETCHED_CONJUNCTION_HELP = "DBTABLE_LAST_FETCHED_CONJUNCTION_HELP";
    /**
     * The three TESTCONFIG keys share the DBTABLE_SYNC_TESTCONFIG_ prefix and differ only in the
     * last segment.
     */
    public static final String DBTABLE_SYNC_TESTCONFIG_NO_PREDICATE = "DBTABLE_SYNC_TESTCONFIG_NO_PREDICATE";
    public static final String DBTABLE_SYNC_TESTCONFIG_BAD_CONJUNCTION = "DBTABLE_SYNC_TESTCONFIG_BAD_CONJUNCTION";
    public static final String DBTABLE_SYNC_TESTCONFIG_MISSING_ATTR = "DBTABLE_SYNC_TESTCONFIG_MISSING_ATTR";
    public static final String DBTABLE_NOPASSWORDS_HELP = "DBTABLE_NOPASSWORDS_HELP";

    /**
     * This key sits between the database-table groups, but its name has no DBTABLE segment.
     */
    public static final String RESERROR_PEOPLESOFT_COMPONENT_MISSING = "RESERROR_PEOPLESOFT_COMPONENT_MISSING";

    public static final String RESATTR_HELP_DBTABLE_HOST = "RESATTR_HELP_DBTABLE_HOST";
    public static final String RESATTR_HELP_DBTABLE_PORT = "RESATTR_HELP_DBTABLE_PORT";
    public static final String RESATTR_HELP_DBTABLE_USER = "RESATTR_HELP_DBTABLE_USER";
    public static final String RESATTR_HELP_DBTABLE_PASSWORD = "RESATTR_HELP_DBTABLE_PASSWORD";
    public static final String RESATTR_HELP_DBTABLE_DATABASE = "RESATTR_HELP_DBTABLE_DATABASE";
    public static final String RESATTR_HELP_DBTABLE_TABLE = "RESATTR_HELP_DBTABLE_TABLE";
    public static final String RESATTR_HELP_DBTABLE_KEY_COLUMN = "RESATTR_HELP_DBTABLE_KEY_COLUMN";
    public static final String RESATTR_HELP_DBTABLE_PASSWORD_COLUMN = "RESATTR_HELP_DBTABLE_PASSWORD_COLUMN";
    public static final String RESATTR_HELP_DBTABLE_DRIVER = "RESATTR_HELP_DBTABLE_DRIVER";
    public static final String RESATTR_HELP_DBTABLE_URL_TEMPLATE = "RESATTR_HELP_DBTABLE_URL_TEMPLATE";
    /**
     * This key uses the DBTBL prefix rather than DBTABLE. A search for one spelling will not find
     * the other.
     */
    public static final String DBTBL_NO_PASSWORD_COLUMN = "DBTBL_NO_PASSWORD_COLUMN";

    public static final String RESATTR_HELP_MIIS_ENABLE_DISABLE_COLUMN = "RESATTR_HELP_MIIS_ENABLE_DISABLE_COLUMN";
    public static final String RESATTR_HELP_MIIS_PASSWORD_COLUMN = "RESATTR_HELP_MIIS_PASSWORD_COLUMN";
    public static final String RESATTR_HELP_MIIS_REMOVE_ROW = "RESATTR_HELP_MIIS_REMOVE_ROW";
    public static final String RESATTR_HELP_MIIS_PASS_THROUGH_AUTH_RESOURCE = "RESATTR_HELP_MIIS_PASS_THROUGH_AUTH_RESOURCE";
    public static final String RESATTR_HELP_MIIS_ENABLE_VALUE = "RESATTR_HELP_MIIS_ENABLE_VALUE";
    public static final String RESATTR_HELP_MIIS_DISABLE_VALUE = "RESATTR_HELP_MIIS_DISABLE_VALUE";
    public static final String RESATTR_HELP_MIIS_USE_GUID = "RESATTR_HELP_MIIS_USE_GUID";
    /**
     * These two keys sit in the MIIS block, yet their names have no MIIS segment.
     */
    public static final String RESATTR_HELP_MAX_THREADS = "RESATTR_HELP_MAX_THREADS";
    public static final String RESATTR_HELP_DOMINO_USER_PWD_ON_CHG = "RESATTR_HELP_DOMINO_USER_PWD_ON_CHG";

    // SAPPortalResourceAdapter Resource Parameters
    public static final String SAPPORTAL_RA_SERVICE_ENDPOINT            = "SAPPORTAL_RA_SERVICE_ENDPOINT";
    /**
     * SAPPortal help keys are the label key plus _HELP.
     */
    public static final String SAPPORTAL_RA_SERVICE_ENDPOINT_HELP       = "SAPPORTAL_RA_SERVICE_ENDPOINT_HELP";
    public static final String SAPPORTAL_RA_ADMIN                       = "SAPPORTAL_RA_ADMIN";
    public static final String SAPPORTAL_RA_ADMIN_HELP                  = "SAPPORTAL_RA_ADMIN_HELP";
    public static final String SAPPORTAL_RA_ADMIN_PWD                   = "SAPPORTAL_RA_ADMIN_PWD";
    public static final String SAPPORTAL_RA_ADMIN_PWD_HELP              = "SAPPORTAL_RA_ADMIN_PWD_HELP";
    /**
     * No _HELP key is declared for this label.
     */
    public static final String SAPPORTAL_RA_LOGIN_MODULE                = "SAPPORTAL_RA_LOGIN_MODULE";


    // TSSYNC Resource Adapter
    public static final String TSSYNC_NO_ACCT_NAME                      = "TSSYNC_NO_ACCT_NAME";
    /**
     * The first three TSSYNC keys have no RA segment and no help partner.
     * TSSYNC_RA_RESET_TO_TODAY_HELP and TSSYNC_RA_UPDATE_IF_DELETE_HELP have no label key
     * declared.
     */
    public static final String TSSYNC_NO_REPORT_DATA                    = "TSSYNC_NO_REPORT_DATA";
    public static final String TSSYNC_INVALID_TYPE                      = "TSSYNC_INVALID_TYPE";
    public static final String TSSYNC_RA_RESET_TO_TODAY_HELP            = "TSSYNC_RA_RESET_TO_TODAY_HELP";
    public static final String TSSYNC_RA_UPDATE_IF_DELETE_HELP          = "TSSYNC_RA_UPDATE_IF_DELETE_HELP";

    // TSSYNC Resource Parameters
    public static final String TSSYNC_RA_DATE_FORMAT                    = "TSSYNC_RA_DATE_FORMAT";
    /**
     * Each TSSYNC parameter comes as a label key and a help key, where the help key is the label
     * key plus _HELP.
     */
    public static final String TSSYNC_RA_DATE_FORMAT_HELP               = "TSSYNC_RA_DATE_FORMAT_HELP";
    public static final String TSSYNC_RA_FTP_HOST                       = "TSSYNC_RA_FTP_HOST";
    public static final String TSSYNC_RA_FTP_HOST_HELP                  = "TSSYNC_RA_FTP_HOST_HELP";
    public static final String TSSYNC_RA_FTP_PORT                       = "TSSYNC_RA_FTP_PORT";
    public static final String TSSYNC_RA_FTP_PORT_HELP                  = "TSSYNC_RA_FTP_PORT_HELP";
    public static final String TSSYNC_RA_FTP_DIRECTORY                  = "TSSYNC_RA_FTP_DIRECTORY";
    public static final String TSSYNC_RA_FTP_DIRECTORY_HELP             = "TSSYNC_RA_FTP_DIRECTORY_HELP";
    public static final String TSSYNC_RA_FTP_FILE                       = "TSSYNC_RA_FTP_FILE";
    public static final String TSSYNC_RA_FTP_FILE_HELP                  = "TSSYNC_RA_FTP_FILE_HELP";
    public static final String TSSYNC_RA_FTP_ACCOUNT                    = "TSSYNC_RA_FTP_ACCOUNT";
    public static final String TSSYNC_RA_FTP_ACCOUNT_HELP               = "TSSYNC_RA_FTP_ACCOUNT_HELP";
    public static final String TSSYNC_RA_FTP_PASSWORD                   = "TSSYNC_RA_FTP_PASSWORD";
    public static final String TSSYNC_RA_FTP_PASSWORD_HELP              = "TSSYNC_RA_FTP_PASSWORD_HELP";
    public static final String TSSYNC_RA_IS_GDG                         = "TSSYNC_RA_IS_GDG";
    public static final String TSSYNC_RA_IS_GDG_HELP                    = "TSSYNC_RA_IS_GDG_HELP";
    public static final String TSSYNC_RA_GDG_GENERATIONS                = "TSSYNC_RA_GDG_GENERATIONS";
    public static final String TSSYNC_RA_GDG_GENERATIONS_HELP           = "TSSYNC_RA_GDG_GENERATIONS_HELP";
    public static final String TSSYNC_RA_FILTER_CHANGES_BY              = "TSSYNC_RA_FILTER_CHANGES_BY";
    public static final String TSSYNC_RA_FILTER_CHANGES_BY_HELP         = "TSSYNC_RA_FILTER_CHANGES_BY_HELP";
    /**
     * Like the first TSSYNC keys above, these two have no RA segment and no help partner, even
     * though they appear among the parameters.
     */
    public static final String TSSYNC_DATE_FORMAT_INVALID               = "TSSYNC_DATE_FORMAT_INVALID";
    public static final String TSSYNC_ERROR_GETTING_TIMESTAMP           = "TSSYNC_ERROR_GETTING_TIMESTAMP";

    // SUNIS Resource Adapter
    public static final String SUNIS_OBJTYPE_UNSUPPORTED                = "SUNIS_OBJTYPE_UNSUPPORTED";
    /**
     * The object-type keys form one set, ending with SUNIS_OBJTYPE_UNKNOWN. A new type needs its
     * own key string; sharing an existing one would give both types the same text.
     */
    public static final String SUNIS_OBJTYPE_ASSIGNABLE_DYNAMIC_GROUP   = "SUNIS_OBJTYPE_ASSIGNABLE_DYNAMIC_GROUP";
    public static final String SUNIS_OBJTYPE_DYNAMIC_GROUP              = "SUNIS_OBJTYPE_DYNAMIC_GROUP";
    public static final String SUNIS_OBJTYPE_GROUP_CONTAINER            = "SUNIS_OBJTYPE_GROUP_CONTAINER";
    public static final String SUNIS_OBJTYPE_ORGANIZATION               = "SUNIS_OBJTYPE_ORGANIZATION";
    public static final String SUNIS_OBJTYPE_ORGANIZATIONAL_UNIT        = "SUNIS_OBJTYPE_ORGANIZATIONAL_UNIT";
    public static final String SUNIS_OBJTYPE_PEOPLE_CONTAINER           = "SUNIS_OBJTYPE_PEOPLE_CONTAINER";
    public static final String SUNIS_OBJTYPE_TEMPLATE                   = "SUNIS_OBJTYPE_TEMPLATE";
    public static final String SUNIS_OBJTYPE_ROLE                       = "SUNIS_OBJTYPE_ROLE";
    public static final String SUNIS_OBJTYPE_STATIC_GROUP               = "SUNIS_OBJTYPE_STATIC_GROUP";
    public static final String SUNIS_OBJTYPE_USER                       = "SUNIS_OBJTYPE_USER";
    public static final String SUNIS_OBJTYPE_FILTERD_ROLE               = "SUNIS_OBJTYPE_FILTERD_ROLE";
    public static final String SUNIS_OBJTYPE_GROUP                      = "SUNIS_OBJTYPE_GROUP";
    public static final String SUNIS_OBJTYPE_GROUP_PROFILE              = "SUNIS_OBJTYPE_GROUP_PROFILE";
    public static final String SUNIS_OBJTYPE_MANAGED_ROLE               = "SUNIS_OBJTYPE_MANAGED_ROLE";
    public static final String SUNIS_OBJTYPE_POLICY                     = "SUNIS_OBJTYPE_POLICY";
    public static final String SUNIS_OBJTYPE_ROLE_PROFILE               = "SUNIS_OBJTYPE_ROLE_PROFILE";
    public static final String SUNIS_OBJTYPE_SERVICE                    = "SUNIS_OBJTYPE_SERVICE";
    public static final String SUNIS_OBJTYPE_UNKNOWN                    = "SUNIS_OBJTYPE_UNKNOWN";


    /**
     * The SUNIS error keys have no help partners. Several are near-duplicates in name only, such
     * as SUNIS_ERROR_GETTING_ATTR and SUNIS_ERROR_GETTING_ATTRS, and each is still a separate key.
     */
    public static final String SUNIS_BASE_CONTEXT_NOT_FOUND             = "SUNIS_BASE_CONTEXT_NOT_FOUND";
    public static final String SUNIS_ERROR_GETTING_ATTR_VALUE           = "SUNIS_ERROR_GETTING_ATTR_VALUE";
    public static final String SUNIS_CLASS_NOT_FOUND                    = "SUNIS_CLASS_NOT_FOUND";
    public static final String SUNIS_UNKNOWN_CREATE_ERROR               = "SUNIS_UNKNOWN_CREATE_ERROR";
    public static final String SUNIS_NO_CREATE_METHOD                   = "SUNIS_NO_CREATE_METHOD";
    public static final String SUNIS_NO_SEARCH_METHOD                   = "SUNIS_NO_SEARCH_METHOD";
    public static final String SUNIS_NO_GET_METHOD                      = "SUNIS_NO_GET_METHOD";
    public static final String SUNIS_UNSUPPORTED_TYPE                   = "SUNIS_UNSUPPORTED_TYPE";
    public static final String SUNIS_ERROR_SETTING_ATTR                 = "SUNIS_ERROR_SETTING_ATTR";
    public static final String SUNIS_OBJECT_NOT_FOUND                   = "SUNIS_OBJECT_NOT_FOUND";
    /**
     * This key is separate from SUNIS_OBJECT_NOT_FOUND. The trailing 1 is part of the string, so
     * the two keys can map to different texts.
     */
    public static final String SUNIS_OBJECT_NOT_FOUND1                  = "SUNIS_OBJECT_NOT_FOUND1";
    public static final String SUNIS_DELETE_ERROR                       = "SUNIS_DELETE_ERROR";
    public static final String SUNIS_CREATE_ERROR                       = "SUNIS_CREATE_ERROR";
    public static final String SUNIS_UPDATE_ERROR                       = "SUNIS_UPDATE_ERROR";
    public static final String SUNIS_LIST_ERROR                         = "SUNIS_LIST_ERROR";
    public static final String SUNIS_GET_ERROR                          = "SUNIS_GET_ERROR";
    public static final String SUNIS_ERROR_GETTING_DISABLED             = "SUNIS_ERROR_GETTING_DISABLED";
    public static final String SUNIS_ERROR_GETTING_ATTR                 = "SUNIS_ERROR_GETTING_ATTR";
    public static final String SUNIS_ERROR_GETTING_MEMBERSHIPS          = "SUNIS_ERROR_GETTING_MEMBERSHIPS";
    public static final String SUNIS_ERROR_REMOVING_MEMBERSHIP          = "SUNIS_ERROR_REMOVING_MEMBERSHIP";
    public static final String SUNIS_ERROR_ASSIGNING_MEMBERSHIP         = "SUNIS_ERROR_ASSIGNING_MEMBERSHIP";
    public static final String SUNIS_PEOPLE_CONTAINER_NOT_FOUND         = "SUNIS_PEOPLE_CONTAINER_NOT_FOUND";
    /**
     * This key and SUNIS_PEOPLE_CONTAINER_NOT_FOUND above are two separate keys.
     */
    public static final String SUNIS_PEOPLE_CONTAINER_DOESNT_EXIST      = "SUNIS_PEOPLE_CONTAINER_DOESNT_EXIST";
    public static final String SUNIS_NEW_USER_NOT_FOUND                 = "SUNIS_NEW_USER_NOT_FOUND";
    public static final String SUNIS_USER_CREATE_ERROR                  = "SUNIS_USER_CREATE_ERROR";
    public static final String SUNIS_USER_UPDATE_ERROR                  = "SUNIS_USER_UPDATE_ERROR";
    public static final String SUNIS_USER_DELETE_ERROR                  = "SUNIS_USER_DELETE_ERROR";
    public static final String SUNIS_USER_ENABLE_ERROR                  = "SUNIS_USER_ENABLE_ERROR";
    public static final String SUNIS_USER_DISABLE_ERROR                 = "SUNIS_USER_DISABLE_ERROR";
    public static final String SUNIS_USER_GET_ERROR                     = "SUNIS_USER_GET_ERROR";
    public static final String SUNIS_MISSING_AUTH_ATTR                  = "SUNIS_MISSING_AUTH_ATTR";
    public static final String SUNIS_CONNECT_ERROR                      = "SUNIS_CONNECT_ERROR";
    public static final String SUNIS_ERROR_GETTING_ATTRS                = "SUNIS_ERROR_GETTING_ATTRS";
    public static final String SUNIS_ERROR_SETTING_ATTRS                = "SUNIS_ERROR_SETTING_ATTRS";


    // Simulated Resource Adapter
    public static final String SIMULATED_PATH_HELP =                    "SIMULATED_PATH_HELP";
    /**
     * The simulated adapter declares help keys only, each a setting name plus _HELP.
     */
    public static final String SIMULATED_DELAY_HELP =                   "SIMULATED_DELAY_HELP";
    public static final String SIMULATED_FORCEDERROR_HELP =             "SIMULATED_FORCEDERROR_HELP";
    public static final String SIMULATED_FORCEDERRORCOUNT_HELP =        "SIMULATED_FORCEDERRORCOUNT_HELP";
    public static final String SIMULATED_ERROROP_HELP =                 "SIMULATED_ERROROP_HELP";
    public static final String SIMULATED_FORCEDERRORFILE_HELP =         "SIMULATED_FORCEDERRORFILE_HELP";
    public static final String SIMULATED_LAUNCHCONSOLE_HELP =           "SIMULATED_LAUNCHCONSOLE_HELP";
    public static final String SIMULATED_NATIVEDISABLE_HELP =           "SIMULATED_NATIVEDISABLE_HELP";
    public static final String SIMULATED_NORENAME_HELP =                "SIMULATED_NORENAME_HELP";
    public static final String SIMULATED_NOPASSWORDS_HELP =             "SIMULATED_NOPASSWORDS_HELP";
    public static final String SIMULATED_USERPASSWORD_HELP =            "SIMULATED_USERPASSWORD_HELP";
    public static final String SIMULATED_FEATURE_HELP =                 "SIMULATED_FEATURE_HELP";
    public static final String SIMULATED_SIDEEFFECT_HELP =              "SIMULATED_SIDEEFFECT_HELP";
    public static final String SIMULATED_LOGINUSER_HELP =               "SIMULATED_LOGINUSER_HELP";
    public static final String SIMULATED_LOGINPASSWORD_HELP =           "SIMULATED_LOGINPASSWORD_HELP";

    // Flat file resource adapter.
    public static final String FLATFILE_FILENAME =            "FLATFILE_FILENAME";
    /**
     * Each flat-file setting has a label key and a help key, where the help key is the label key
     * plus _HELP. A new setting needs both keys to match this pattern.
     */
    public static final String FLATFILE_FILENAME_HELP =       "FLATFILE_FILENAME_HELP";
    public static final String FLATFILE_FILE_FORMAT =         "FLATFILE_FILE_FORMAT";
    public static final String FLATFILE_FILE_FORMAT_HELP =    "FLATFILE_FILE_FORMAT_HELP";
    public static final String FLATFILE_PROCESS_RULE =        "FLATFILE_PROCESS_RULE";
    public static final String FLATFILE_PROCESS_RULE_HELP =   "FLATFILE_PROCESS_RULE_HELP";
    public static final String FLATFILE_CORRELATION_RULE =    "FLATFILE_CORRELATION_RULE";
    /**
     * The missing space before the literal does not matter: the value is still exactly the field
     * name plus nothing else.
     */
    public static final String FLATFILE_CORRELATION_RULE_HELP ="FLATFILE_CORRELATION_RULE_HELP";
    public static final String FLATFILE_CONFIRMATION_RULE =    "FLATFILE_CONFIRMATION_RULE";
    public static final String FLATFILE_CONFIRMATION_RULE_HELP ="FLATFILE_CONFIRMATION_RULE_HELP";
    public static final String FLATFILE_IDM_NAME_RULE =       "FLATFILE_IDM_NAME_RULE";
    public static final String FLATFILE_IDM_NAME_RULE_HELP =  "FLATFILE_IDM_NAME_RULE_HELP";
    public static final String FLATFILE_DELETE_RULE =         "FLATFILE_DELETE_RULE";
    public static final String FLATFILE_DELETE_RULE_HELP =    "FLATFILE_DELETE_RULE_HELP";
    /**
     * Unlike the rule settings around it, this setting name has no RULE segment.
     */
    public static final String FLATFILE_CREATE_UNMATCHED =         "FLATFILE_CREATE_UNMATCHED";
    public static final String FLATFILE_CREATE_UNMATCHED_HELP =    "FLATFILE_CREATE_UNMATCHED_HELP";
    public static final String FLATFILE_RESOLVE_PROCESS_RULE =        "FLATFILE_RESOLVE_PROCESS_RULE";
    public static final String FLATFILE_RESOLVE_PROCESS_RULE_HELP =   "FLATFILE_RESOLVE_PROCESS_RULE_HELP";
    /**
     * This is the last label/help pair in the interface. A new adapter group can be appended after
     * it.
     */
    public static final String FLATFILE_POPULATE_GLOBAL =         "FLATFILE_POPULATE_GLOBAL";
    public static final String FLATFILE_POPULATE_GLOBAL_HELP =    "FLATFILE_POPULATE_GLOBAL_HELP";
}
