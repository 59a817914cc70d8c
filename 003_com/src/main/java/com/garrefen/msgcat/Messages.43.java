package com.garrefen.msgcat;

/**
 * Keys of the message catalog.
 */
public interface Messages {

    /**
     * Every value in this interface is spelled exactly like its constant name, so a key seen in a
     * catalog or a log leads back to its constant by plain text search. Keep new entries to that
     * pattern. Fields of an interface are implicitly public, static and final, so writing "static
     * final" or "final static" changes nothing. Each field here is a compile-time constant, which
     * the compiler copies into every class that reads it. A changed value takes effect only after
     * those classes are recompiled too.
     */
    public static final String SPE_USER_DELETE_RESULTS_TITLE = "SPE_USER_DELETE_RESULTS_TITLE";

    /**
     * The suffixes of these login module keys do not always match the RESTYPE_ suffixes further
     * down. NDS_SECRET_STORE here sits beside NDS_SECRETSTORE there, and LDAP_CHANGE_LOG_SYNC
     * beside LDAP_SYNC_CHANGELOG. A key of one group therefore cannot be built from the other by
     * swapping the prefix.
     */
    public final static String RES_LOGIN_MOD_AD = "RES_LOGIN_MOD_AD";

    public final static String RES_LOGIN_MOD_AD_LDAP = "RES_LOGIN_MOD_AD_LDAP";

    public final static String RES_LOGIN_MOD_AD_SYNC = "RES_LOGIN_MOD_AD_SYNC";

    public final static String RES_LOGIN_MOD_AIX = "RES_LOGIN_MOD_AIX";

    public final static String RES_LOGIN_MOD_ACCESS_MANAGER = "RES_LOGIN_MOD_ACCESS_MANAGER";

    public final static String RES_LOGIN_MOD_CLEARTRUST = "RES_LOGIN_MOD_CLEARTRUST";

    public final static String RES_LOGIN_MOD_DB2 = "RES_LOGIN_MOD_DB2";

    public final static String RES_LOGIN_MOD_DOMINO = "RES_LOGIN_MOD_DOMINO";

    public final static String RES_LOGIN_MOD_ENTRUST_PKI = "RES_LOGIN_MOD_ENTRUST_PKI";

    public final static String RES_LOGIN_MOD_GROUPWISE = "RES_LOGIN_MOD_GROUPWISE";

    public final static String RES_LOGIN_MOD_HPUX = "RES_LOGIN_MOD_HPUX";

    public final static String RES_LOGIN_MOD_LDAP = "RES_LOGIN_MOD_LDAP";

    /**
     * This key reads LDAP_CHANGE_LOG_SYNC, while the matching resource type reads
     * LDAP_SYNC_CHANGELOG. The word order and underscores differ, so a lookup built by reusing one
     * suffix for the other finds nothing.
     */
    public final static String RES_LOGIN_MOD_LDAP_CHANGE_LOG_SYNC = "RES_LOGIN_MOD_LDAP_CHANGE_LOG_SYNC";

    public final static String RES_LOGIN_MOD_LDAP_LISTENER_SYNC = "RES_LOGIN_MOD_LDAP_LISTENER_SYNC";

    public final static String RES_LOGIN_MOD_LINUX = "RES_LOGIN_MOD_LINUX";

    public final static String RES_LOGIN_MOD_LINUX_REDHAT = "RES_LOGIN_MOD_LINUX_REDHAT";

    public final static String RES_LOGIN_MOD_MYSQL = "RES_LOGIN_MOD_MYSQL";

    public final static String RES_LOGIN_MOD_NDS = "RES_LOGIN_MOD_NDS";

    /**
     * Spelled SECRET_STORE with an underscore. RESTYPE_NDS_SECRETSTORE and RESTYPE_SECRET_STORE
     * below each use a different form.
     */
    public final static String RES_LOGIN_MOD_NDS_SECRET_STORE = "RES_LOGIN_MOD_NDS_SECRET_STORE";

    public final static String RES_LOGIN_MOD_NIS = "RES_LOGIN_MOD_NIS";

    public final static String RES_LOGIN_MOD_NSK = "RES_LOGIN_MOD_NSK";

    public final static String RES_LOGIN_MOD_NT = "RES_LOGIN_MOD_NT";

    public final static String RES_LOGIN_MOD_NT_EXCHANGE = "RES_LOGIN_MOD_NT_EXCHANGE";

    public final static String RES_LOGIN_MOD_ONT_DIRECTORY_SMART = "RES_LOGIN_MOD_ONT_DIRECTORY_SMART";

    public final static String RES_LOGIN_MOD_OS400 = "RES_LOGIN_MOD_OS400";

    public final static String RES_LOGIN_MOD_ORACLE = "RES_LOGIN_MOD_ORACLE";

    public final static String RES_LOGIN_MOD_ORACLE_ERP = "RES_LOGIN_MOD_ORACLE_ERP";

    public final static String RES_LOGIN_MOD_PEOPLESOFT = "RES_LOGIN_MOD_PEOPLESOFT";

    public final static String RES_LOGIN_MOD_REMEDY = "RES_LOGIN_MOD_REMEDY";

    public final static String RES_LOGIN_MOD_REMEDY_SYNC = "RES_LOGIN_MOD_REMEDY_SYNC";

    public final static String RES_LOGIN_MOD_SAP = "RES_LOGIN_MOD_SAP";

    public final static String RES_LOGIN_MOD_SP2 = "RES_LOGIN_MOD_SP2";

    public final static String RES_LOGIN_MOD_SECURID = "RES_LOGIN_MOD_SECURID";

    public final static String RES_LOGIN_MOD_SITEMINDERLDAP = "RES_LOGIN_MOD_SITEMINDERLDAP";

    public final static String RES_LOGIN_MOD_SITEMINDERADMIN = "RES_LOGIN_MOD_SITEMINDERADMIN";

    public final static String RES_LOGIN_MOD_SOLARIS = "RES_LOGIN_MOD_SOLARIS";

    public final static String RES_LOGIN_MOD_SOIS = "RES_LOGIN_MOD_SOIS";

    public final static String RES_LOGIN_MOD_SQLSERVER = "RES_LOGIN_MOD_SQLSERVER";

    public final static String RES_LOGIN_MOD_SVID = "RES_LOGIN_MOD_SVID";

    public final static String RES_LOGIN_MOD_SKELETON = "RES_LOGIN_MOD_SKELETON";

    public final static String RES_LOGIN_MOD_SYBASE = "RES_LOGIN_MOD_SYBASE";

    public final static String RES_LOGIN_MOD_VMS = "RES_LOGIN_MOD_VMS";

    /**
     * This key and RES_LIGHTHOUSE_USERID_PWD differ only by "LOGIN_MOD_". They are two distinct
     * strings and so two separate catalog entries. The same holds for the QUESTIONS and X509_CERT
     * pairs that follow.
     */
    public final static String RES_LOGIN_MOD_LIGHTHOUSE_USERID_PWD = "RES_LOGIN_MOD_LIGHTHOUSE_USERID_PWD";

    public final static String RES_LIGHTHOUSE_USERID_PWD = "RES_LIGHTHOUSE_USERID_PWD";

    public final static String RES_LOGIN_MOD_LIGHTHOUSE_QUESTIONS = "RES_LOGIN_MOD_LIGHTHOUSE_QUESTIONS";

    public final static String RES_LIGHTHOUSE_QUESTIONS = "RES_LIGHTHOUSE_QUESTIONS";

    public final static String RES_LOGIN_MOD_LIGHTHOUSE_X509_CERT = "RES_LOGIN_MOD_LIGHTHOUSE_X509_CERT";

    public final static String RES_LIGHTHOUSE_X509_CERT = "RES_LIGHTHOUSE_X509_CERT";

    public final static String RES_LOGIN_MOD_XML = "RES_LOGIN_MOD_XML";

    public final static String RES_LOGIN_MOD_DBTABLE = "RES_LOGIN_MOD_DBTABLE";

    public final static String RES_LOGIN_MOD_MIIS = "RES_LOGIN_MOD_MIIS";

    // //////////////////////////////////////////////////////////////////////
    //
    // Resource Type Names
    //
    // //////////////////////////////////////////////////////////////////////

    public final static String RESTYPE_ACF2 = "RESTYPE_ACF2";

    /**
     * Resource type keys start here. Their position in the file matters neither to the compiler
     * nor to any lookup by value, so an entry can go anywhere in the group.
     */
    public final static String RESTYPE_AD = "RESTYPE_AD";

    public final static String RESTYPE_AD_LDAP = "RESTYPE_AD_LDAP";

    public final static String RESTYPE_AD_SYNC = "RESTYPE_AD_SYNC";

    public final static String RESTYPE_AIX = "RESTYPE_AIX";

    public final static String RESTYPE_APMD = "RESTYPE_APMD";

    public final static String RESTYPE_ACCESS_MANAGER = "RESTYPE_ACCESS_MANAGER";

    public final static String RESTYPE_CLEARTRUST = "RESTYPE_CLEARTRUST";

    public final static String RESTYPE_DB2 = "RESTYPE_DB2";

    public final static String RESTYPE_DBTABLE = "RESTYPE_DBTABLE";

    public final static String RESTYPE_DOMINO = "RESTYPE_DOMINO";

    public final static String RESTYPE_DOMINO_SYNC = "RESTYPE_DOMINO_SYNC";

    public final static String RESTYPE_ENTRUST_PKI = "RESTYPE_ENTRUST_PKI";

    public final static String RESTYPE_EXAMPLE_TABLE = "RESTYPE_EXAMPLE_TABLE";

    public final static String RESTYPE_EXCHANGE55 = "RESTYPE_EXCHANGE55";

    public final static String RESTYPE_FLATFILE_SYNC = "RESTYPE_FLATFILE_SYNC";

    public final static String RESTYPE_GCOS = "RESTYPE_GCOS";

    public final static String RESTYPE_GET_ACCESS = "RESTYPE_GET_ACCESS";

    public final static String RESTYPE_GROUPWISE = "RESTYPE_GROUPWISE";

    public final static String RESTYPE_HPUX = "RESTYPE_HPUX";

    public final static String RESTYPE_IMAIL = "RESTYPE_IMAIL";

    public final static String RESTYPE_LDAP = "RESTYPE_LDAP";

    public final static String RESTYPE_LDAP_SYNC_CHANGELOG = "RESTYPE_LDAP_SYNC_CHANGELOG";

    public final static String RESTYPE_LDAP_SYNC_LISTENER = "RESTYPE_LDAP_SYNC_LISTENER";

    public final static String RESTYPE_LINUX = "RESTYPE_LINUX";

    public final static String RESTYPE_LINUX_REDHAT = "RESTYPE_LINUX_REDHAT";

    public final static String RESTYPE_MYSQL = "RESTYPE_MYSQL";

    public final static String RESTYPE_NATURAL = "RESTYPE_NATURAL";

    public final static String RESTYPE_NDS_LDAP = "RESTYPE_NDS_LDAP";

    public final static String RESTYPE_NDS = "RESTYPE_NDS";

    public final static String RESTYPE_NDS_SYNC = "RESTYPE_NDS_SYNC";

    /**
     * RESTYPE_NDS_SECRETSTORE and RESTYPE_SECRET_STORE are separate keys with separate values.
     * Neither one stands in for the other.
     */
    public final static String RESTYPE_NDS_SECRETSTORE = "RESTYPE_NDS_SECRETSTORE";

    public final static String RESTYPE_NIS = "RESTYPE_NIS";

    public final static String RESTYPE_NSK = "RESTYPE_NSK";

    public final static String RESTYPE_NT = "RESTYPE_NT";

    public final static String RESTYPE_NT_EXCHANGE = "RESTYPE_NT_EXCHANGE";

    public final static String RESTYPE_ONT_DIRECTORY_SMART = "RESTYPE_ONT_DIRECTORY_SMART";

    public final static String RESTYPE_OS400 = "RESTYPE_OS400";

    public final static String RESTYPE_ORACLE = "RESTYPE_ORACLE";

    public final static String RESTYPE_ORACLE_ERP = "RESTYPE_ORACLE_ERP";

    public final static String RESTYPE_PEOPLESOFT = "RESTYPE_PEOPLESOFT";

    public final static String RESTYPE_PEOPLESOFT_COMPONENT = "RESTYPE_PEOPLESOFT_COMPONENT";

    public final static String RESTYPE_PEOPLESOFT_UPDATE_COMPONENT = "RESTYPE_PEOPLESOFT_UPDATE_COMPONENT";

    public final static String RESTYPE_RACF = "RESTYPE_RACF";

    public final static String RESTYPE_REMEDY = "RESTYPE_REMEDY";

    public final static String RESTYPE_REMEDY_SYNC = "RESTYPE_REMEDY_SYNC";

    public final static String RESTYPE_REQUEST = "RESTYPE_REQUEST";

    public final static String RESTYPE_SAP = "RESTYPE_SAP";

    public final static String RESTYPE_SP2 = "RESTYPE_SP2";

    public final static String RESTYPE_SP2_FIDELITY = "RESTYPE_SP2_FIDELITY";

    public final static String RESTYPE_SECRET_STORE = "RESTYPE_SECRET_STORE";

    public final static String RESTYPE_SECURID = "RESTYPE_SECURID";

    public final static String RESTYPE_SECURID_UNIX = "RESTYPE_SECURID_UNIX";

    public final static String RESTYPE_SIEBEL = "RESTYPE_SIEBEL";

    public final static String RESTYPE_SIMULATED = "RESTYPE_SIMULATED";

    // Siteminder Resources
    public final static String RESTYPE_SITEMINDER_ADMIN = "RESTYPE_SITEMINDER_ADMIN";

    public final static String RESTYPE_SITEMINDER_LDAP = "RESTYPE_SITEMINDER_LDAP";

    public final static String RESTYPE_SITEMINDER_TABLE = "RESTYPE_SITEMINDER_TABLE";

    public final static String RESTYPE_SOLARIS = "RESTYPE_SOLARIS";

    public final static String RESTYPE_SOIS = "RESTYPE_SOIS";

    public final static String RESTYPE_SQLSERVER = "RESTYPE_SQLSERVER";

    public final static String RESTYPE_SVID = "RESTYPE_SVID";

    public final static String RESTYPE_SKELETON = "RESTYPE_SKELETON";

    public final static String RESTYPE_SKELETON_SYNC = "RESTYPE_SKELETON_SYNC";

    public final static String RESTYPE_SKELETON_DB_SYNC = "RESTYPE_SKELETON_DB_SYNC";

    public final static String RESTYPE_SYBASE = "RESTYPE_SYBASE";

    public final static String RESTYPE_TEST_EXT = "RESTYPE_TEST_EXT";

    public final static String RESTYPE_TEST = "RESTYPE_TEST";

    public final static String RESTYPE_TEST_SOURCE = "RESTYPE_TEST_SOURCE";

    public final static String RESTYPE_TOPSECRET = "RESTYPE_TOPSECRET";

    public final static String RESTYPE_TOPSECRET_FIDELITY = "RESTYPE_TOPSECRET_FIDELITY";

    public final static String RESTYPE_TOPSECRET_SYNC = "RESTYPE_TOPSECRET_SYNC";

    public final static String RESTYPE_VMS = "RESTYPE_VMS";

    public final static String RESTYPE_VERITY = "RESTYPE_VERITY";

    public final static String RESTYPE_XML = "RESTYPE_XML";

    // //////////////////////////////////////////////////////////////////////
    //
    // Resource Attributes
    //
    // //////////////////////////////////////////////////////////////////////

    public final static String RESATTR_ACTIVE_SYNC_OBJECT_CLASSES = "RESATTR_ACTIVE_SYNC_OBJECT_CLASSES";

    public final static String RESATTR_ACTIVITY = "RESATTR_ACTIVITY";

    public final static String RESATTR_ACE_INSTALL_DIR = "RESATTR_ACE_INSTALL_DIR";

    public final static String RESATTR_ACE_TOK_LOST_NUMBER = "RESATTR_ACE_TOK_LOST_NUMBER";

    public final static String RESATTR_ACE_TOK_LOST_LIFETIME = "RESATTR_ACE_TOK_LOST_LIFETIME";

    public final static String RESATTR_ACE_TOK_LOST_DIGITS = "RESATTR_ACE_TOK_LOST_DIGITS";

    public final static String RESATTR_ADD_DENY_GROUPS_DELETE = "RESATTR_ADD_DENY_GROUPS_DELETE";

    public final static String RESATTR_ADD_DENY_GROUPS_DISABLE = "RESATTR_ADD_DENY_GROUPS_DISABLE";

    public final static String RESATTR_ADD_SHORTNAME = "RESATTR_ADD_SHORTNAME";

    /**
     * RESATTR_ADMINACCT and RESATTR_ADMINACCT_ID are separate keys. The second is not derived from
     * the first at run time.
     */
    public final static String RESATTR_ADMINACCT = "RESATTR_ADMINACCT";

    public final static String RESATTR_ADMINACCT_ID = "RESATTR_ADMINACCT_ID";

    /**
     * RESATTR_ADMINPWD, RESATTR_ADMIN_ID_PWD and RESATTR_ADMIN_PASSWORD are three distinct
     * strings. Merging any two would make one key answer for both.
     */
    public final static String RESATTR_ADMINPWD = "RESATTR_ADMINPWD";

    public final static String RESATTR_ADMIN_ID_PWD = "RESATTR_ADMIN_ID_PWD";

    public final static String RESATTR_ADMIN_GROUP = "RESATTR_ADMIN_GROUP";

    public final static String RESATTR_ADMIN_PASSWORD = "RESATTR_ADMIN_PASSWORD";

    public final static String RESATTR_ADMIN_ROLE = "RESATTR_ADMIN_ROLE";

    public final static String RESATTR_ADMIN_USER = "RESATTR_ADMIN_USER";

    public final static String RESATTR_ALWAYS_CREATE = "RESATTR_ALWAYS_CREATE";

    public final static String RESATTR_ATTRIBUTE_FILTER = "RESATTR_ATTRIBUTE_FILTER";

    public final static String RESATTR_AUDIT_MESSAGE_DEFINITION = "RESATTR_AUDIT_MESSAGE_DEFINITION";

    public final static String RESATTR_AUDIT_COMPONENT_INTERFACE_NAME = "RESATTR_AUDIT_COMPONENT_INTERFACE_NAME";

    public final static String RESATTR_AUDIT_LEGACY_GET_UPDATE_ROWS_NAME = "RESATTR_AUDIT_LEGACY_GET_UPDATE_ROWS_NAME";

    /**
     * This and RESATTR_AUDIT_LEGACY_GET_UPDATE_ROWS_NAME above are two fixed keys. Code that needs
     * both must name both constants.
     */
    public final static String RESATTR_AUDIT_LEGACY_GET_UPDATE_ROWS_HELP = "RESATTR_AUDIT_LEGACY_GET_UPDATE_ROWS_HELP";

    public final static String RESATTR_AUDIT_RESPONSIBILITY = "RESATTR_AUDIT_RESPONSIBILITY";

    public final static String RESATTR_USER_COMPONENT_INTERFACE_NAME = "RESATTR_USER_COMPONENT_INTERFACE_NAME";

    public final static String RESATTR_AUTHORIZATION_PORT = "RESATTR_AUTHORIZATION_PORT";

    public final static String RESATTR_AUTHENTICATION_PORT = "RESATTR_AUTHENTICATION_PORT";

    public final static String RESATTR_ACCOUNTING_PORT = "RESATTR_ACCOUNTING_PORT";

    public final static String RESATTR_EMPLOYEE_COMPONENT_INTERFACE_NAME = "RESATTR_EMPLOYEE_COMPONENT_INTERFACE_NAME";

    public final static String RESATTR_UPDATE_COMPONENT_INTERFACE_NAME = "RESATTR_UPDATE_COMPONENT_INTERFACE_NAME";

    public final static String RESATTR_COMPONENT_KEY_ATTR_NAME = "RESATTR_COMPONENT_KEY_ATTR_NAME";

    public final static String RESATTR_AUTH_TYPE = "RESATTR_AUTH_TYPE";

    public final static String RESATTR_BACKUP_CW = "RESATTR_BACKUP_CW";

    public final static String RESATTR_BASE_CTX = "RESATTR_BASE_CTX";

    /**
     * This is a key of its own, not a suffix appended to RESATTR_BASE_CTX at run time. Removing
     * either one leaves the other untouched.
     */
    public final static String RESATTR_BASE_CTX_DESC = "RESATTR_BASE_CTX_DESC";

    /**
     * This differs from RESATTR_BASE_CTX only by the trailing S, and both exist. A one-letter slip
     * when referencing either still compiles and silently selects the other entry.
     */
    public final static String RESATTR_BASE_CTXS = "RESATTR_BASE_CTXS";

    public final static String RESATTR_BASE_ORGANIZATION = "RESATTR_BASE_ORGANIZATION";

    public final static String RESATTR_BLOCKCOUNT = "RESATTR_BLOCKCOUNT";

    /**
     * This entry sits between BLOCKCOUNT and BLOCKSIZE even though it does not sort there
     * alphabetically. The order of fields has no effect, so placing it elsewhere changes nothing.
     */
    public final static String RESATTR_ADSI_PAGESIZE = "RESATTR_ADSI_PAGESIZE";

    public final static String RESATTR_BLOCKSIZE = "RESATTR_BLOCKSIZE";

    public final static String RESATTR_CERTIFIERIDFILE = "RESATTR_CERTIFIERIDFILE";

    public final static String RESATTR_CERTLOG = "RESATTR_CERTLOG";

    public final static String RESATTR_CERTPASSWORD = "RESATTR_CERTPASSWORD";

    /**
     * Both RESATTR_CERTPASSWORD and RESATTR_CERT_PASSWORD exist, differing only by the underscore.
     * They are different strings, so each needs its own catalog entry.
     */
    public final static String RESATTR_CERT_PASSWORD = "RESATTR_CERT_PASSWORD";

    public final static String RESATTR_CHANGE_NUMBER_ATTRIBUTE_NAME = "RESATTR_CHANGE_NUMBER_ATTRIBUTE_NAME";

    public final static String RESATTR_CHILDREN_ATTRIBUTE = "RESATTR_CHILDREN_ATTRIBUTE";

    public final static String RESATTR_CMD_INTERP = "RESATTR_CMD_INTERP";

    /**
     * This is a separate key from RESATTR_CMD_INTERP, which it follows.
     */
    public final static String RESATTR_HELP_CMD_INTERP = "RESATTR_HELP_CMD_INTERP";

    public final static String RESATTR_CONFIG_URL = "RESATTR_CONFIG_URL";

    public final static String RESATTR_CONN = "RESATTR_CONN";

    /**
     * RESATTR_CONNECTION_TIMEOUT and RESATTR_CONN_TIMEOUT both exist with different values.
     * Replacing one constant with the other in a caller changes which entry is read.
     */
    public final static String RESATTR_CONNECTION_TIMEOUT = "RESATTR_CONNECTION_TIMEOUT";

    public final static String RESATTR_CONN_MAX = "RESATTR_CONN_MAX";

    public final static String RESATTR_CONN_MIN = "RESATTR_CONN_MIN";

    public final static String RESATTR_CONN_STEP = "RESATTR_CONN_STEP";

    public final static String RESATTR_CONN_TIMEOUT = "RESATTR_CONN_TIMEOUT";

    public final static String RESATTR_CONN_TYPE = "RESATTR_CONN_TYPE";

    public final static String RESATTR_CONN_URL = "RESATTR_CONN_URL";

    public final static String RESATTR_CONN_POOLING = "RESATTR_CONN_POOLING";

    public final static String RESATTR_CONN_ERROR = "RESATTR_CONN_ERROR";

    public final static String RESATTR_CONTAINER = "RESATTR_CONTAINER";

    public final static String RESATTR_CREATEMAILDB = "RESATTR_CREATEMAILDB";

    public final static String RESATTR_CREATE_BATCH_COMMANDS = "RESATTR_CREATE_BATCH_COMMANDS";

    public final static String RESATTR_CREATE_DIR = "RESATTR_CREATE_DIR";

    /**
     * RESATTR_CREATE_HOME_DIR and RESATTR_CREATE_DIR are distinct, and so are RESATTR_DEL_HOME_DIR
     * and RESATTR_CREATE_HOME_DIR. The DEL_ form is abbreviated while the neighbouring
     * RESATTR_DELETE_ keys are not, so text searches for "DELETE" miss it.
     */
    public final static String RESATTR_CREATE_HOME_DIR = "RESATTR_CREATE_HOME_DIR";

    public final static String RESATTR_CREATE_LOGONID_ELEMENTS = "RESATTR_CREATE_LOGONID_ELEMENTS";

    public final static String RESATTR_CUSTOM_AGENT = "RESATTR_CUSTOM_AGENT";

    public final static String RESATTR_CUSTOM_AGENT_SHARED_SECRET = "RESATTR_CUSTOM_AGENT_SHARED_SECRET";

    public final static String RESATTR_DATABASE = "RESATTR_DATABASE";

    public final static String RESATTR_DATABASE_ADMIN = "RESATTR_DATABASE_ADMIN";

    public final static String RESATTR_DATABASE_NAMES = "RESATTR_DATABASE_NAMES";

    public final static String RESATTR_DATA_SOURCE_NAME = "RESATTR_DATA_SOURCE_NAME";

    public final static String RESATTR_DBNAME = "RESATTR_DBNAME";

    public final static String RESATTR_DEFAULT_PW_EXPIRY = "RESATTR_DEFAULT_PW_EXPIRY";

    public final static String RESATTR_DELAY = "RESATTR_DELAY";

    public final static String RESATTR_DELETE = "RESATTR_DELETE";

    /**
     * This is a separate key from RESATTR_DELETE, which it follows. Renaming RESATTR_DELETE does
     * not carry over to this one.
     */
    public final static String RESATTR_DELETE_HELP = "RESATTR_DELETE_HELP";

    public final static String RESATTR_DELETE_ALIAS = "RESATTR_DELETE_ALIAS";

    public final static String RESATTR_DELETE_FROM_RGY = "RESATTR_DELETE_FROM_RGY";

    public final static String RESATTR_DELETE_OWNER = "RESATTR_DELETE_OWNER";

    public final static String RESATTR_DELETE_SCRIPT = "RESATTR_DELETE_SCRIPT";

    public final static String RESATTR_DELETE_UADS = "RESATTR_DELETE_UADS";

    /**
     * Uses the short "DEL_" prefix unlike the RESATTR_DELETE_ keys just above. A search for either
     * spelling alone finds only part of the deletion keys.
     */
    public final static String RESATTR_DEL_HOME_DIR = "RESATTR_DEL_HOME_DIR";

    public final static String RESATTR_DISABLED_FLAG = "RESATTR_DISABLED_FLAG";

    public final static String RESATTR_AUTH_VAR = "RESATTR_AUTH_VAR";

    public final static String RESATTR_DISPLAY_NAME_ATTR = "RESATTR_DISPLAY_NAME_ATTR";

    public final static String RESATTR_DISTLISTS = "RESATTR_DISTLISTS";

    public final static String RESATTR_DOMAIN = "RESATTR_DOMAIN";

    public final static String RESATTR_DRIVER = "RESATTR_DRIVER";

    public final static String RESATTR_EMAILTEMPLATE = "RESATTR_EMAILTEMPLATE";

    public final static String RESATTR_ENCRYPTION = "RESATTR_ENCRYPTION";

    /**
     * RESATTR_ENCRYPTION, RESATTR_ENCRYPTION_CLIENT and RESATTR_ENCRYPTION_TYPES_CLIENT are three
     * independent keys.
     */
    public final static String RESATTR_ENCRYPTION_CLIENT = "RESATTR_ENCRYPTION_CLIENT";

    public final static String RESATTR_ENCRYPTION_TYPES_CLIENT = "RESATTR_ENCRYPTION_TYPES_CLIENT";

    public final static String RESATTR_ENTRUST_INI = "RESATTR_ENTRUST_INI";

    public final static String RESATTR_ENTRUST_PASSWORD = "RESATTR_ENTRUST_PASSWORD";

    public final static String RESATTR_ENTRUST_PROFILE = "RESATTR_ENTRUST_PROFILE";

    public final static String RESATTR_ERROROP = "RESATTR_ERROROP";

    public final static String RESATTR_EXCHANGE_CONTAINER = "RESATTR_EXCHANGE_CONTAINER";

    /**
     * The RESATTR_EXCHANGE_ keys are four independent constants. Adding another needs only a new
     * line here, because nothing in this interface enumerates them.
     */
    public final static String RESATTR_EXCHANGE_ORG = "RESATTR_EXCHANGE_ORG";

    public final static String RESATTR_EXCHANGE_SERVER = "RESATTR_EXCHANGE_SERVER";

    public final static String RESATTR_EXCHANGE_SITE = "RESATTR_EXCHANGE_SITE";

    public final static String RESATTR_FACILITY = "RESATTR_FACILITY";

    public final static String RESATTR_FEATURES = "RESATTR_FEATURES";

    public final static String RESATTR_FILTERED_ACCOUNTS = "RESATTR_FILTERED_ACCOUNTS";

    public final static String RESATTR_FIRST_PASSWORD = "RESATTR_FIRST_PASSWORD";

}
