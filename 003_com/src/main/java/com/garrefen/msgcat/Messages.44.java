package com.garrefen.msgcat;

/**
 * Each field here is a message key whose value is exactly its own name, so the key text can be
 * found from the field name and the reverse. Interface fields are implicitly public, static and
 * final. Because each is initialized with a literal, Java treats it as a constant and copies the
 * text into every class that reads it when that class is compiled. Changing a value therefore
 * reaches other classes only after they are recompiled. Renaming a field without touching its
 * string keeps the key unchanged.
 */
public interface Messages
{
    /**
     * The order of declarations has no effect at run time. Lines are grouped roughly by name but
     * not strictly sorted, so look a key up by name rather than by position.
     */
    public static final String RESATTR_FITE_ALIASES         = "RESATTR_FITE_ALIASES";
    /**
     * Help keys follow more than one naming pattern: RESATTR_HELP_X here, RESATTR_X_HELP for
     * RESATTR_FORM_HELP and the parse keys, and RESATTR_X_DESC for
     * RESATTR_SUPPORT_ENABLE_DISABLE_DESC. Refer to the declared constant instead of building a
     * help key from a pattern, because a built name may not match any field.
     */
    public static final String RESATTR_HELP_FITE_ALIASES    = "RESATTR_HELP_FITE_ALIASES";
    public static final String RESATTR_FITE_SYSTEM          = "RESATTR_FITE_SYSTEM";
    public static final String RESATTR_HELP_FITE_SYSTEM     = "RESATTR_HELP_FITE_SYSTEM";
    /**
     * These three forced-error keys are separate strings. Adding a count or file key does not
     * change the plain RESATTR_FORCEDERROR key.
     */
    public static final String RESATTR_FORCEDERROR          = "RESATTR_FORCEDERROR";
    public static final String RESATTR_FORCEDERRORCOUNT     = "RESATTR_FORCEDERRORCOUNT";
    public static final String RESATTR_FORCEDERRORFILE      = "RESATTR_FORCEDERRORFILE";
    /**
     * This help key uses the _HELP suffix rather than the HELP_ infix used by the keys above.
     */
    public static final String RESATTR_FORM                 = "RESATTR_FORM";
    public static final String RESATTR_FORM_HELP            = "RESATTR_FORM_HELP";
    public static final String RESATTR_GATEWAY              = "RESATTR_GATEWAY";
    public static final String RESATTR_GATEWAY_SERVICE      = "RESATTR_GATEWAY_SERVICE";
    /**
     * Only the key for this setting is held here, not any SQL text.
     */
    public static final String RESATTR_GET_NEXT_SEQUENCE_SQL   = "RESATTR_GET_NEXT_SEQUENCE_SQL";
    public static final String RESATTR_GROUP                = "RESATTR_GROUP";
    public static final String RESATTR_GROUPDN              = "RESATTR_GROUPDN";
    public static final String RESATTR_GROUPDNS             = "RESATTR_GROUPDNS";
    public static final String RESATTR_GROUPS               = "RESATTR_GROUPS";
    public static final String RESATTR_GRP_MBR_ATTR         = "RESATTR_GRP_MBR_ATTR";
    public static final String RESATTR_GW_DEL_NDS_USER           = "RESATTR_GW_DEL_NDS_USER";
    public static final String RESATTR_GW_DOMAINDN               = "RESATTR_GW_DOMAINDN";
    public static final String RESATTR_GW_DOMAIN_TREE            = "RESATTR_GW_DOMAIN_TREE";
    public static final String RESATTR_GW_MERGE_DISTLISTS        = "RESATTR_GW_MERGE_DISTLISTS";
    /**
     * The value is only the key name for the password setting, not a password.
     */
    public static final String RESATTR_GW_NDS_ADMIN_PASSWORD     = "RESATTR_GW_NDS_ADMIN_PASSWORD";
    public static final String RESATTR_GW_NDS_ADMIN_USERDN       = "RESATTR_GW_NDS_ADMIN_USERDN";
    public static final String RESATTR_GW_NDS_BASE_CTX           = "RESATTR_GW_NDS_BASE_CTX";
    public static final String RESATTR_GW_NDS_TREE               = "RESATTR_GW_NDS_TREE";
    public static final String RESATTR_GW_PO_NAME                = "RESATTR_GW_PO_NAME";
    public static final String RESATTR_HIRE_HISTORY         = "RESATTR_HIRE_HISTORY"; 
    public static final String RESATTR_HIRE_SEARCH_WINDOW   = "RESATTR_HIRE_SEARCH_WINDOW";
    public static final String RESATTR_HOST                 = "RESATTR_HOST";
    public static final String RESATTR_HELP_HOST            = "RESATTR_HELP_HOST";
    public static final String RESATTR_ID                   = "RESATTR_ID";
    public static final String RESATTR_IDLETIMEOUT          = "RESATTR_IDLETIMEOUT";
    public static final String RESATTR_HELP_IDLETIMEOUT     = "RESATTR_HELP_IDLETIMEOUT";
    public static final String RESATTR_IDTYPE               = "RESATTR_IDTYPE";
    public static final String RESATTR_IMAIL_URL            = "RESATTR_IMAIL_URL"; 
    public static final String RESATTR_INPUT_QUEUE_TABLE    = "RESATTR_INPUT_QUEUE_TABLE";
    public static final String RESATTR_ISNORTHAMERICAN      = "RESATTR_ISNORTHAMERICAN";
    public static final String RESATTR_IS_ADMIN_USER        = "RESATTR_IS_ADMIN_USER";
    public static final String RESATTR_JDBC_DRIVER          = "RESATTR_JDBC_DRIVER";
    public static final String RESATTR_JDBC_SUBPROTOCOL     = "RESATTR_JDBC_SUBPROTOCOL";
    public static final String RESATTR_KEY_COLUMN           = "RESATTR_KEY_COLUMN";
    public static final String RESATTR_LANGUAGE             = "RESATTR_LANGUAGE";
    public static final String RESATTR_LAUNCHCONSOLE        = "RESATTR_LAUNCHCONSOLE";
    public static final String RESATTR_LDAP_HOSTNAME        = "RESATTR_LDAP_HOSTNAME";
    public static final String RESATTR_LIST_TIMEOUT         = "RESATTR_LIST_TIMEOUT";
    public static final String RESATTR_LOGIN                = "RESATTR_LOGIN";
    public static final String RESATTR_LOGIN_ACTION         = "RESATTR_LOGIN_ACTION";
    /**
     * RESATTR_LOGIN_PASSWORD, RESATTR_PASSWORD, RESATTR_ROOT_PASSWORD, RESATTR_SECOND_PASSWORD and
     * the other password keys are distinct strings. Replacing one with another changes which entry
     * is looked up.
     */
    public static final String RESATTR_LOGIN_PASSWORD       = "RESATTR_LOGIN_PASSWORD";
    public static final String RESATTR_LOGIN_SHELL_PROMPT   = "RESATTR_LOGIN_SHELL_PROMPT";
    public static final String RESATTR_LOGIN_USER           = "RESATTR_LOGIN_USER";
    public static final String RESATTR_LOGOFF_ACTION        = "RESATTR_LOGOFF_ACTION";
    public static final String RESATTR_MULTI_VALUED_ATTRS   = "RESATTR_MULTI_VALUED_ATTRS";
    public static final String RESATTR_HELP_MULTI_VALUED_ATTRS = "RESATTR_HELP_MULTI_VALUED_ATTRS";
    public static final String RESATTR_HELP_TEMPLATE_HOMEDIR_ATTR = "RESATTR_HELP_TEMPLATE_HOMEDIR_ATTR";
    public static final String RESATTR_MAX_ARCHIVES           = "RESATTR_MAX_ARCHIVES";
    public static final String RESATTR_HELP_MAX_ARCHIVES      = "RESATTR_HELP_MAX_ARCHIVES";
    public static final String RESATTR_MAX_LOG_AGE            = "RESATTR_MAX_LOG_AGE";
    public static final String RESATTR_HELP_MAX_LOG_AGE       = "RESATTR_HELP_MAX_LOG_AGE";
    public static final String RESATTR_MAX_LOG_AGE_UNIT       = "RESATTR_MAX_LOG_AGE_UNIT";
    public static final String RESATTR_HELP_MAX_LOG_AGE_UNIT  = "RESATTR_HELP_MAX_LOG_AGE_UNIT";
    public static final String RESATTR_LOG_LEVEL              = "RESATTR_LOG_LEVEL";
    public static final String RESATTR_LOG_PATH               = "RESATTR_LOG_PATH";
    public static final String RESATTR_LOG_SIZE               = "RESATTR_LOG_SIZE";
    public static final String RESATTR_MAKE_DIR             = "RESATTR_MAKE_DIR";
    public static final String RESATTR_MAST_PASSWORD        = "RESATTR_MAST_PASSWORD";
    public static final String RESATTR_MAX_THREADS          = "RESATTR_MAX_THREADS";
    public static final String RESATTR_MAILFILE_REMOVE_OPTION        = "RESATTR_MAILFILE_REMOVE_OPTION";
    public static final String RESATTR_MAIL_SERVERMACHINE            = "RESATTR_MAIL_SERVERMACHINE";
    public static final String RESATTR_MERGE_DISTLISTS      = "RESATTR_MERGE_DISTLISTS";
    public static final String RESATTR_MERGE_GROUPS         = "RESATTR_MERGE_GROUPS";
    public static final String RESATTR_MESSAGE_DEFINITION   = "RESATTR_MESSAGE_DEFINITION";
    public static final String RESATTR_MINPWLENGTH          = "RESATTR_MINPWLENGTH";
    public static final String RESATTR_MODRDN               = "RESATTR_MODRDN";
    public static final String RESATTR_MOD_HISTORY          = "RESATTR_MOD_HISTORY";
    public static final String RESATTR_MOD_NAMING_ATTR      = "RESATTR_MOD_NAMING_ATTR";
    /**
     * RESATTR_NAME1, RESATTR_NAME2 and RESATTR_NAME are three separate keys, and
     * RESATTR_NAME_ATTRIBUTE is a fourth. A caller needs the exact one it means.
     */
    public static final String RESATTR_NAME1                = "RESATTR_NAME1";
    public static final String RESATTR_NAME2                = "RESATTR_NAME2";
    public static final String RESATTR_NAME                 = "RESATTR_NAME";
    public static final String RESATTR_NAME_ATTRIBUTE       = "RESATTR_NAME_ATTRIBUTE";
    public static final String RESATTR_NDSTREE              = "RESATTR_NDSTREE";
    public static final String RESATTR_NOPASSWORDS          = "RESATTR_NOPASSWORDS";
    public static final String RESATTR_NORENAME             = "RESATTR_NORENAME";
    public static final String RESATTR_NUMBER_OF_CONNECTIONS = "RESATTR_NUMBER_OF_CONNECTIONS";
    public static final String RESATTR_NISDIR               = "RESATTR_NISDIR";
    public static final String RESATTR_NISENCRYPTION        = "RESATTR_NISENCRYPTION";
    public static final String RESATTR_NISPWDDIR            = "RESATTR_NISPWDDIR";
    public static final String RESATTR_NISSHADOW            = "RESATTR_NISSHADOW";
    public static final String RESATTR_NISSRCDIR            = "RESATTR_NISSRCDIR";
    /**
     * RESATTR_OBJCLASS, RESATTR_OBJCLASSES and RESATTR_OBJECT_CLASS hold three different strings.
     * Code that uses one will not find entries stored under the others.
     */
    public static final String RESATTR_OBJCLASS             = "RESATTR_OBJCLASS";
    public static final String RESATTR_OBJCLASSES           = "RESATTR_OBJCLASSES";
    public static final String RESATTR_OBJECT_CLASS         = "RESATTR_OBJECT_CLASS";
    /**
     * This key is RESATTR_PASSWORD itself. A trailing space after the semicolon is outside the
     * literal and does not change the key.
     */
    public static final String RESATTR_PASSWORD             = "RESATTR_PASSWORD";  
    public static final String RESATTR_PASSWORD_HASH_ALG    = "RESATTR_PASSWORD_HASH_ALG";
    public static final String RESATTR_PASSWORD_COLUMN      = "RESATTR_PASSWORD_COLUMN";
    public static final String RESATTR_ENABLE_DISABLE_COLUMN = "RESATTR_ENABLE_DISABLE_COLUMN";  
    public static final String RESATTR_PASSWORD_PROMPT      = "RESATTR_PASSWORD_PROMPT";
    public static final String RESATTR_PATH                 = "RESATTR_PATH";
    public static final String RESATTR_PORT                 = "RESATTR_PORT";
    public static final String RESATTR_HELP_PORT            = "RESATTR_HELP_PORT";
    public static final String RESATTR_PREHIRE_CREATE       = "RESATTR_PREHIRE_CREATE";
    public static final String RESATTR_PROCESS_NAME         = "RESATTR_PROCESS_NAME";
    public static final String RESATTR_PROD_ALIASES         = "RESATTR_PROD_ALIASES";
    public static final String RESATTR_HELP_PROD_ALIASES    = "RESATTR_HELP_PROD_ALIASES";
    public static final String RESATTR_PROD_SYSTEM          = "RESATTR_PROD_SYSTEM";
    public static final String RESATTR_HELP_PROD_SYSTEM     = "RESATTR_HELP_PROD_SYSTEM";
    public static final String RESATTR_PROPS                = "RESATTR_PROPS";
    public static final String RESATTR_HELP_PROPS       = "RESATTR_HELP_PROPS";
    public static final String RESATTR_PROXY_ADMINISTRATOR   = "RESATTR_PROXY_ADMINISTRATOR";
    public static final String RESATTR_REGISTRATIONLOG         = "RESATTR_REGISTRATIONLOG";
    public static final String RESATTR_REGISTRATIONSERVERMACHINE= "RESATTR_REGISTRATIONSERVERMACHINE";
    public static final String RESATTR_REGISTRATIONSERVERORGUNIT= "RESATTR_REGISTRATIONSERVERORGUNIT";
    public static final String RESATTR_REMOVE_FOREIGN_GRANTS = "RESATTR_REMOVE_FOREIGN_GRANTS";
    public static final String RESATTR_RESET_TO_TODAY       = "RESATTR_RESET_TO_TODAY";
    public static final String RESATTR_RM_USER_FROM_ETC_SECURITY  = "RESATTR_RM_USER_FROM_ETC_SECURITY";
    public static final String RESATTR_ROLES                = "RESATTR_ROLES";
    public static final String RESATTR_POLICYSERVER_IP      = "RESATTR_POLICYSERVER_IP";
    public static final String RESATTR_ROOT_PASSWORD        = "RESATTR_ROOT_PASSWORD";
    public static final String RESATTR_ROOT_SHELL_PROMPT    = "RESATTR_ROOT_SHELL_PROMPT";
    public static final String RESATTR_ROOT_USER            = "RESATTR_ROOT_USER";
    public static final String RESATTR_SAP_CLIENT           = "RESATTR_SAP_CLIENT";
    public static final String RESATTR_SCHEDULE_INTERVAL       = "RESATTR_SCHEDULE_INTERVAL";
    public static final String RESATTR_SCHEDULE_INTERVAL_COUNT = "RESATTR_SCHEDULE_INTERVAL_COUNT";
    public static final String RESATTR_SCHEDULE_START_DATE        = "RESATTR_SCHEDULE_START_DATE";
    public static final String RESATTR_SCHEDULE_START_TIME        = "RESATTR_SCHEDULE_START_TIME";
    public static final String RESATTR_SCHEMA               = "RESATTR_SCHEMA";
    public static final String RESATTR_SEARCH_ATTRIBUTE_NAMES  = "RESATTR_SEARCH_ATTRIBUTE_NAMES";
    public static final String RESATTR_SEARCH_CONTEXT       = "RESATTR_SEARCH_CONTEXT";
    public static final String RESATTR_SEARCH_SUBDOMAINS = "RESATTR_SEARCH_SUBDOMAINS";
    public static final String RESATTR_HELP_SEARCH_SUBDOMAINS = "RESATTR_HELP_SEARCH_SUBDOMAINS";
    public static final String RESATTR_SECOND_PASSWORD      = "RESATTR_SECOND_PASSWORD";
    public static final String RESATTR_SENDTO               = "RESATTR_SENDTO";
    public static final String RESATTR_SERVER               = "RESATTR_SERVER";
    public static final String RESATTR_SERVERCOUNTRYCODE    = "RESATTR_SERVERCOUNTRYCODE";
    public static final String RESATTR_SERVERMACHINE        = "RESATTR_SERVERMACHINE";
    public static final String RESATTR_SERVERORGUNIT        = "RESATTR_SERVERORGUNIT";
    public static final String RESATTR_SKEL_DIR             = "RESATTR_SKEL_DIR";
    public static final String RESATTR_SSL                  = "RESATTR_SSL";
    public static final String RESATTR_STARTUPCMD           = "RESATTR_STARTUPCMD";
    public static final String RESATTR_STARTUPCMD_HELP      = "RESATTR_STARTUPCMD_HELP";
    public static final String RESATTR_STOREIDINADDRBOOK    = "RESATTR_STOREIDINADDRBOOK";
    public static final String RESATTR_STOREIDINFILE        = "RESATTR_STOREIDINFILE";
    public static final String RESATTR_SUDO_AUTH       = "RESATTR_SUDO_AUTH";
    /**
     * Its companion text key ends in _DESC, not _HELP and not a HELP_ infix.
     */
    public static final String RESATTR_SUPPORT_ENABLE_DISABLE       = "RESATTR_SUPPORT_ENABLE_DISABLE"; 
    public static final String RESATTR_SUPPORT_ENABLE_DISABLE_DESC  = "RESATTR_SUPPORT_ENABLE_DISABLE_DESC";    
    public static final String RESATTR_SYNC_GSO_CREDS       = "RESATTR_SYNC_GSO_CREDS";
    public static final String RESATTR_SYSTEM               = "RESATTR_SYSTEM";
    public static final String RESATTR_HELP_SYSTEM          = "RESATTR_HELP_SYSTEM";
    public static final String RESATTR_SYSTEM_NAME          = "RESATTR_SYSTEM_NAME";
    public static final String RESATTR_SYSTEM_NUMBER        = "RESATTR_SYSTEM_NUMBER";
    public static final String RESATTR_SYS_DB_TYPE          = "RESATTR_SYS_DB_TYPE";
    public static final String RESATTR_TABLE                = "RESATTR_TABLE";
    public static final String RESATTR_TACL_PROMPT          = "RESATTR_TACL_PROMPT";
    public static final String RESATTR_TEMPLATE             = "RESATTR_TEMPLATE";
    public static final String RESATTR_TEMPLATE_HOMEDIR_ATTR = "RESATTR_TEMPLATE_HOMEDIR_ATTR";
    public static final String RESATTR_TERM_HISTORY         = "RESATTR_TERM_HISTORY";
    public static final String RESATTR_TERM_SEARCH_WINDOW   = "RESATTR_TERM_SEARCH_WINDOW";
    public static final String RESATTR_TEST_ALIASES         = "RESATTR_TEST_ALIASES";
    public static final String RESATTR_HELP_TEST_ALIASES    = "RESATTR_HELP_TEST_ALIASES";
    public static final String RESATTR_TEST_SYSTEM          = "RESATTR_TEST_SYSTEM";
    public static final String RESATTR_HELP_TEST_SYSTEM     = "RESATTR_HELP_TEST_SYSTEM";
    public static final String RESATTR_TIMEOUT              = "RESATTR_TIMEOUT";
    public static final String RESATTR_HELP_TIMEOUT         = "RESATTR_HELP_TIMEOUT";
    public static final String RESATTR_TN3270E              = "RESATTR_TN3270E";
    public static final String RESATTR_HELP_TN3270E         = "RESATTR_HELP_TN3270E";
    public static final String RESATTR_TOP_ELEMENTS         = "RESATTR_TOP_ELEMENTS";
    public static final String RESATTR_TRACE                = "RESATTR_TRACE";
    /**
     * Each of the seven parse keys from here down has a matching key with the _HELP suffix. If a
     * parse key is added or removed, its _HELP partner should be added or removed with it so the
     * pairs stay matched.
     */
    public static final String RESATTR_LIST_USER_ATTR_PARSE = "RESATTR_LIST_USER_ATTR_PARSE";
    public static final String RESATTR_TSO_SEGMENT_ATTR_PARSE = "RESATTR_TSO_SEGMENT_ATTR_PARSE";
    public static final String RESATTR_OMVS_SEGMENT_ATTR_PARSE = "RESATTR_OMVS_SEGMENT_ATTR_PARSE";
    public static final String RESATTR_CICS_SEGMENT_ATTR_PARSE = "RESATTR_CICS_SEGMENT_ATTR_PARSE";
    public static final String RESATTR_NETVIEW_SEGMENT_ATTR_PARSE = "RESATTR_NETVIEW_SEGMENT_ATTR_PARSE";
    public static final String RESATTR_LISTALLOBJECTS_ATTR_PARSE = "RESATTR_LISTALLOBJECTS_ATTR_PARSE";
    public static final String RESATTR_LIST_USER_GROUPS_ATTR_PARSE = "RESATTR_LIST_USER_GROUPS_ATTR_PARSE";
    public static final String RESATTR_LIST_USER_ATTR_PARSE_HELP = "RESATTR_LIST_USER_ATTR_PARSE_HELP";
    public static final String RESATTR_TSO_SEGMENT_ATTR_PARSE_HELP = "RESATTR_TSO_SEGMENT_ATTR_PARSE_HELP";
    public static final String RESATTR_OMVS_SEGMENT_ATTR_PARSE_HELP = "RESATTR_OMVS_SEGMENT_ATTR_PARSE_HELP";
    public static final String RESATTR_CICS_SEGMENT_ATTR_PARSE_HELP = "RESATTR_CICS_SEGMENT_ATTR_PARSE_HELP";
    public static final String RESATTR_NETVIEW_SEGMENT_ATTR_PARSE_HELP = "RESATTR_NETVIEW_SEGMENT_ATTR_PARSE_HELP";
    public static final String RESATTR_LISTALLOBJECTS_ATTR_PARSE_HELP = "RESATTR_LISTALLOBJECTS_ATTR_PARSE_HELP";
    public static final String RESATTR_LIST_USER_GROUPS_ATTR_PARSE_HELP = "RESATTR_LIST_USER_GROUPS_ATTR_PARSE_HELP";
    /**
     * This key is not part of the parse group above and has no help key declared here.
     */
    public static final String RESATTR_TSS_COMMAND         = "RESATTR_TSS_COMMAND";
    public static final String RESATTR_UPDATEADDRBOOK       = "RESATTR_UPDATEADDRBOOK";
    public static final String RESATTR_CREATE_ID_FILE       = "RESATTR_CREATE_ID_FILE";
    public static final String RESATTR_SET_INET_PW          = "RESATTR_SET_INET_PW";
    public static final String RESATTR_CREATE_DESKTOP       = "RESATTR_CREATE_DESKTOP";
    public static final String RESATTR_MAILSYSTEM           = "RESATTR_MAILSYSTEM";
    public static final String RESATTR_UPDATE_IF_DELETE     = "RESATTR_UPDATE_IF_DELETE";
    public static final String RESATTR_UPDATE_SEARCH_FILTER = "RESATTR_UPDATE_SEARCH_FILTER";
    public static final String RESATTR_LAST_FETCHED_FILTER  = "RESATTR_LAST_FETCHED_FILTER";
    public static final String RESATTR_LAST_FETCHED_CONJUNCTION  = "RESATTR_LAST_FETCHED_CONJUNCTION";
    public static final String RESATTR_STATIC_SEARCH_PREDICATE = "RESATTR_STATIC_SEARCH_PREDICATE";
    public static final String RESATTR_LAST_FETCHED_PREDICATE = "RESATTR_LAST_FETCHED_PREDICATE";
    public static final String RESATTR_URL                  = "RESATTR_URL";
    public static final String RESATTR_URL_PREFIX           = "RESATTR_URL_PREFIX";
    public static final String RESATTR_URL_TEMPLATE         = "RESATTR_URL_TEMPLATE";
    public static final String RESATTR_USER                 = "RESATTR_USER";
    public static final String RESATTR_USERADD_CREATE_GROUP = "RESATTR_USERADD_CREATE_GROUP";
    public static final String RESATTR_USERDN               = "RESATTR_USERDN";
    public static final String RESATTR_USERMODEL            = "RESATTR_USERMODEL";
    /**
     * RESATTR_USERPASSWORDONCHANGE and RESATTR_USER_PWD_ON_CHG differ as strings. Each matches
     * only its own entry, so the two are not interchangeable.
     */
    public static final String RESATTR_USERPASSWORDONCHANGE = "RESATTR_USERPASSWORDONCHANGE";
    public static final String RESATTR_USER_EXISTS_QUERY    = "RESATTR_USER_EXISTS_QUERY";
    public static final String RESATTR_USER_PWD_ON_CHG      = "RESATTR_USER_PWD_ON_CHG";
    public static final String RESATTR_USE_BLOCKS           = "RESATTR_USE_BLOCKS";
    public static final String RESATTR_USE_CUA              = "RESATTR_USE_CUA";
    public static final String RESATTR_UPPER_CASE_PASSWORDS = "RESATTR_UPPER_CASE_PASSWORDS";
    public static final String RESATTR_UPPER_CASE_PASSWORDS_HELP = "RESATTR_UPPER_CASE_PASSWORDS_HELP";
    /**
     * RESATTR_USE_GUID and RESATTR_MIIS_USE_GUID are separate keys, and the same holds for
     * RESATTR_MERGE_DISTLISTS and RESATTR_GW_MERGE_DISTLISTS. The prefixed forms are not aliases
     * of the plain ones.
     */
    public static final String RESATTR_USE_GUID             = "RESATTR_USE_GUID";
    public static final String RESATTR_VIEW_DENY_GROUPS     = "RESATTR_VIEW_DENY_GROUPS";
    public static final String RESATTR_VIEW_GROUPS          = "RESATTR_VIEW_GROUPS";
    public static final String RESATTR_VIEW_PEOPLE          = "RESATTR_VIEW_PEOPLE";
    public static final String RESATTR_VOLSET               = "RESATTR_VOLSET";
    public static final String RESATTR_WRITE_FILE_PATH      = "RESATTR_WRITE_FILE_PATH";
    public static final String RESATTR_WSNAME               = "RESATTR_WSNAME";
    /**
     * The MIIS keys form their own group. The enable and disable value keys are distinct from
     * RESATTR_SUPPORT_ENABLE_DISABLE and RESATTR_ENABLE_DISABLE_COLUMN.
     */
    public static final String RESATTR_MIIS_REMOVE_ROW      = "RESATTR_MIIS_REMOVE_ROW";
    public static final String RESATTR_MIIS_PASS_THROUGH_AUTH_RESOURCE = "RESATTR_MIIS_PASS_THROUGH_AUTH_RESOURCE";
    public static final String RESATTR_MIIS_ENABLE_VALUE    = "RESATTR_MIIS_ENABLE_VALUE";
    public static final String RESATTR_MIIS_DISABLE_VALUE   = "RESATTR_MIIS_DISABLE_VALUE";
    public static final String RESATTR_MIIS_USE_GUID        = "RESATTR_MIIS_USE_GUID";
    /**
     * These NDS_SS keys are separate from the RESATTR_GW_NDS_ keys and from RESATTR_NDSTREE, even
     * where the settings sound alike.
     */
    public static final String RESATTR_NDS_SS_ADMIN         = "RESATTR_NDS_SS_ADMIN";
    public static final String RESATTR_NDS_SS_PASSWORD      = "RESATTR_NDS_SS_PASSWORD";
    public static final String RESATTR_NDS_SS_HOST          = "RESATTR_NDS_SS_HOST";
    public static final String RESATTR_NDS_SS_PORT          = "RESATTR_NDS_SS_PORT"; 
  
    /**
     * The process and correlation rule keys each have a _HELP partner. The confirmation rule key
     * below has no help key declared in this interface.
     */
    public static final String RESATTR_PROCESS_RULE         = "RESATTR_PROCESS_RULE";
    public static final String RESATTR_PROCESS_RULE_HELP    = "RESATTR_PROCESS_RULE_HELP";
    public static final String RESATTR_CORRELATION_RULE     = "RESATTR_CORRELATION_RULE";
    public static final String RESATTR_CORRELATION_RULE_HELP = "RESATTR_CORRELATION_RULE_HELP";
    /**
     * Any class that implements this interface can use these names without qualification. A field
     * of the same name declared in such a class hides the constant here.
     */
    public static final String RESATTR_CONFIRMATION_RULE    = "RESATTR_CONFIRMATION_RULE";

}
