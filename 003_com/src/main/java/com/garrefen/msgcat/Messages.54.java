package com.garrefen.msgcat;

/*
This interface provides definitions for message string constants.
*/

public interface Messages {
    /**
     * Every value here is the constant's own name, spelled exactly, so the value is the key a
     * message catalog is searched by. If a value changes and the matching catalog entry does not,
     * that message no longer resolves. Interface fields are implicitly public static final, and
     * these are compile-time constants, so callers copy the string in when they are compiled.
     * After changing a value, recompile every class that uses it.
     */
    public static final String UI_IDMX_EXPORTCONFIG_OBJECT_MISSING = "UI_IDMX_EXPORTCONFIG_OBJECT_MISSING";
    public static final String UI_IDMX_EXPORTCONFIG_RESOURCE_MISSING = "UI_IDMX_EXPORTCONFIG_RESOURCE_MISSING";
    public static final String UI_IDMX_EXPORTCONFIG_ATTR_MISSING = "UI_IDMX_EXPORTCONFIG_ATTR_MISSING";
    /**
     * Keep every value unique. Two constants with the same value would resolve to the same catalog
     * text.
     */
    public static final String UI_IDMX_EXPORTCONFIG_EMPTY = "UI_IDMX_EXPORTCONFIG_EMPTY";    
    public static final String UI_IDMX_EXPORTCONFIG_EXPORTED = "UI_IDMX_EXPORTCONFIG_EXPORTED";
    public static final String UI_IDMX_EXPORTCONFIG_DELETED = "UI_IDMX_EXPORTCONFIG_DELETED";
    public static final String UI_IDMX_EXPORTCONFIG_COMPLETED = "UI_IDMX_EXPORTCONFIG_COMPLETED";
    
    public static final String UI_IDMX_EXPORTCONFIG_NOCHANGES = "UI_IDMX_EXPORTCONFIG_NOCHANGES";
    public static final String UI_IDMX_EXPORTCONFIG_TYPE_COLUMN = "UI_IDMX_EXPORTCONFIG_TYPE_COLUMN";
    public static final String UI_IDMX_EXPORTCONFIG_NAME_COLUMN = "UI_IDMX_EXPORTCONFIG_NAME_COLUMN";
    public static final String UI_IDMX_EXPORTCONFIG_ACTION_COLUMN = "UI_IDMX_EXPORTCONFIG_ACTION_COLUMN";
    public static final String UI_IDMX_EXPORTCONFIG_REVIEW_MESSAGE = "UI_IDMX_EXPORTCONFIG_REVIEW_MESSAGE";
    public static final String UI_IDMX_EXPORTCONFIG_EXPORT_LABEL = "UI_IDMX_EXPORTCONFIG_EXPORT_LABEL";
    /**
     * The four change-type keys below are separate entries. NONE has its own key, so a row that
     * has no change still looks up a message.
     */
    public static final String UI_IDMX_EXPORTCONFIG_CHANGETYPE_CREATE = "UI_IDMX_EXPORTCONFIG_CHANGETYPE_CREATE";
    public static final String UI_IDMX_EXPORTCONFIG_CHANGETYPE_MODIFY = "UI_IDMX_EXPORTCONFIG_CHANGETYPE_MODIFY";
    public static final String UI_IDMX_EXPORTCONFIG_CHANGETYPE_DELETE = "UI_IDMX_EXPORTCONFIG_CHANGETYPE_DELETE";
    public static final String UI_IDMX_EXPORTCONFIG_CHANGETYPE_NONE = "UI_IDMX_EXPORTCONFIG_CHANGETYPE_NONE";
    
    public static final String UI_IDMX_EXPORTCONFIG_LASTUPDATE_COLUMN = "UI_IDMX_EXPORTCONFIG_LASTUPDATE_COLUMN";    
    /**
     * This differs from the column key above only by the SPE part of the name. It is a separate
     * key with its own text.
     */
    public static final String UI_IDMX_EXPORTCONFIG_LASTUPDATE_SPE_COLUMN = "UI_IDMX_EXPORTCONFIG_LASTUPDATE_SPE_COLUMN";    
    public static final String UI_IDMX_EXPORTCONFIG_NONESELECTED = "UI_IDMX_EXPORTCONFIG_NONESELECTED";    
       
    public static final String UI_IDMX_EXPORTCONFIG_TITLE = "UI_IDMX_EXPORTCONFIG_TITLE";    

    public static final String UI_IDMX_SELECTCONFIG_TITLE = "UI_IDMX_SELECTCONFIG_TITLE";    
    public static final String UI_IDMX_SELECTCONFIG_SUBTITLE = "UI_IDMX_SELECTCONFIG_SUBTITLE";    
    
    public static final String UI_IDMX_SELECTCONFIG_AVAILABLE_LABEL = "UI_IDMX_SELECTCONFIG_AVAILABLE_LABEL";
    public static final String UI_IDMX_SELECTCONFIG_SELECTED_LABEL = "UI_IDMX_SELECTCONFIG_SELECTED_LABEL";
    
    /**
     * The suffixes after TITLE_ keep their mixed case in the value. String comparison is
     * case-sensitive, so an all upper-case spelling such as TITLE_APPLICATION would not match this
     * key.
     */
    public static final String UI_IDMX_SELECTCONFIG_TITLE_Application = "UI_IDMX_SELECTCONFIG_TITLE_Application";
    public static final String UI_IDMX_SELECTCONFIG_TITLE_Library = "UI_IDMX_SELECTCONFIG_TITLE_Library";
    public static final String UI_IDMX_SELECTCONFIG_TITLE_Resource = "UI_IDMX_SELECTCONFIG_TITLE_Resource";
    /**
     * Only the Resource and SPEUserForm titles have a _HELP companion key. The other titles in
     * this group have none.
     */
    public static final String UI_IDMX_SELECTCONFIG_TITLE_Resource_HELP = "UI_IDMX_SELECTCONFIG_TITLE_Resource_HELP";
    public static final String UI_IDMX_SELECTCONFIG_TITLE_Role = "UI_IDMX_SELECTCONFIG_TITLE_Role";
    public static final String UI_IDMX_SELECTCONFIG_TITLE_Rule = "UI_IDMX_SELECTCONFIG_TITLE_Rule";
    public static final String UI_IDMX_SELECTCONFIG_TITLE_Policy = "UI_IDMX_SELECTCONFIG_TITLE_Policy";
    public static final String UI_IDMX_SELECTCONFIG_TITLE_Configuration = "UI_IDMX_SELECTCONFIG_TITLE_Configuration";
    public static final String UI_IDMX_SELECTCONFIG_TITLE_SPEUserForm = "UI_IDMX_SELECTCONFIG_TITLE_SPEUserForm";
    public static final String UI_IDMX_SELECTCONFIG_TITLE_SPEUserForm_HELP = "UI_IDMX_SELECTCONFIG_TITLE_SPEUserForm_HELP";
    public static final String UI_IDMX_SELECTCONFIG_TITLE_UserForm = "UI_IDMX_SELECTCONFIG_TITLE_UserForm";
    public static final String UI_IDMX_SELECTCONFIG_TITLE_EMAIL_TEMPLATES = "UI_IDMX_SELECTCONFIG_TITLE_EMAIL_TEMPLATES";
    
    public static final String UI_IDMX_SELECTCONFIG_NOMASTER = "UI_IDMX_SELECTCONFIG_NOMASTER";    
    public static final String UI_IDMX_SELECTCONFIG_DELETEDOBJECTS = "UI_IDMX_SELECTCONFIG_DELETEDOBJECTS";    
    
    public static final String UI_IDMX_SELECTCONFIG_SAVEEXPORT_LABEL = "UI_IDMX_SELECTCONFIG_SAVEEXPORT_LABEL";    
    public static final String UI_IDMX_SELECTCONFIG_LASTUPDATE = "UI_IDMX_SELECTCONFIG_LASTUPDATE";    
    
    public static final String IDMX_EMAIL_ERROR_TITLE = "IDMX_EMAIL_ERROR_TITLE";
    public static final String IDMX_EMAIL_ERROR_SUBTITLE = "IDMX_EMAIL_ERROR_SUBTITLE";
    
    public static final String IDMX_LOOKUP_USERNAME_AMBIGUOUS = "IDMX_LOOKUP_USERNAME_AMBIGUOUS";
    public static final String IDMX_LOOKUP_USERNAME_NOT_FOUND = "IDMX_LOOKUP_USERNAME_NOT_FOUND";
    
    public static final String IDMX_USER_QUESTION_CORRECT_ANSWERS = "IDMX_USER_QUESTION_CORRECT_ANSWERS";
    public static final String IDMX_USER_QUESTION_TOO_MANY_ATTEMPTS = "IDMX_USER_QUESTION_TOO_MANY_ATTEMPTS";
    public static final String IDMX_USER_QUESTION_ALREADY_LOCKED = "IDMX_USER_QUESTION_ALREADY_LOCKED";
    public static final String IDMX_USER_QUESTION_INCORRECT_ANSWERS = "IDMX_USER_QUESTION_INCORRECT_ANSWERS";
    
    public static final String IDMX_CONSOLE_ADMIN_ONLY = "IDMX_CONSOLE_ADMIN_ONLY";
    
    public static final String SUBTYPE_REPORT_TASK = "SUBTYPE_REPORT_TASK";

	public static final String UI_JAVA_AVERAGE_TIME = "UI_JAVA_AVERAGE_TIME";

    public static final String CLM_INTERNAL_ERROR = "CLM_INTERNAL_ERROR";
    
    public static final String CLM_INVALID_CHANGE_OBJECT = "CLM_INVALID_CHANGE_OBJECT";
    public static final String CLM_INVALID_CHANGE_OBJECT_KEY = "CLM_INVALID_CHANGE_OBJECT_KEY";
    
    public static final String CLM_MD_INVALID_DIRECTORY_NAME = "CLM_MD_INVALID_DIRECTORY_NAME";
    public static final String CLM_MD_INVALID_TYPE_STRING = "CLM_MD_INVALID_TYPE_STRING";
    public static final String CLM_MD_NULL_TYPE_STRING = "CLM_MD_NULL_TYPE_STRING";
    public static final String CLM_MD_UNSUPPORTED_OP = "CLM_MD_UNSUPPORTED_OP";
    public static final String CLM_MD_UNSUPPORTED_MODE = "CLM_MD_UNSUPPORTED_MODE";
    public static final String CLM_MD_UNSUPPORTED_FORMAT = "CLM_MD_UNSUPPORTED_FORMAT";
    public static final String CLM_MD_UNSUPPORTED_LOGTYPE = "CLM_MD_UNSUPPORTED_LOGTYPE";
    public static final String CLM_MD_UNSUPPORTED_OBJECT_TYPE = "CLM_MD_UNSUPPORTED_OBJECT_TYPE";
    public static final String CLM_MD_UNSUPPORTED_COMPONENT = "CLM_MD_UNSUPPORTED_COMPONENT";
    public static final String CLM_MD_INVALID_START_TIME_FORMAT = "CLM_MD_INVALID_START_TIME_FORMAT";
    public static final String CLM_MD_INVALID_CHANGELOG_NO_POLICY = "CLM_MD_INVALID_CHANGELOG_NO_POLICY";
    public static final String CLM_MD_INVALID_ACTIVE_CHANGELOG_NAME = "CLM_MD_INVALID_ACTIVE_CHANGELOG_NAME";
    public static final String CLM_MD_INVALID_CHANGELOG_CONFIG = "CLM_MD_INVALID_CHANGELOG_CONFIG";
    public static final String CLM_MD_REQUIRED_VALUE = "CLM_MD_REQUIRED_VALUE";
    public static final String CLM_MD_REQUIRED_LIST_VALUE = "CLM_MD_REQUIRED_LIST_VALUE";
    public static final String CLM_MD_UNDETERMINED_HOSTNAME = "CLM_MD_UNDETERMINED_HOSTNAME";
    
    /**
     * The transaction states share the suffixes UNATTEMPTED through FAILURE with the operation
     * states below. Their prefixes differ, so each constant is its own catalog key and the two
     * sets are translated separately.
     */
    public static final String IDMX_OBJ_TXN_STATE_UNATTEMPTED = "IDMX_OBJ_TXN_STATE_UNATTEMPTED";
    public static final String IDMX_OBJ_TXN_STATE_ACTIVE = "IDMX_OBJ_TXN_STATE_ACTIVE";
    public static final String IDMX_OBJ_TXN_STATE_PENDING_RETRY = "IDMX_OBJ_TXN_STATE_PENDING_RETRY";
    public static final String IDMX_OBJ_TXN_STATE_SUCCESS = "IDMX_OBJ_TXN_STATE_SUCCESS";
    public static final String IDMX_OBJ_TXN_STATE_FAILURE = "IDMX_OBJ_TXN_STATE_FAILURE";
    /**
     * These two waiting states exist only for transactions. The operation states below stop at
     * FAILURE, so any mapping from transaction state to operation state has nothing to map these
     * two onto.
     */
    public static final String IDMX_OBJ_TXN_STATE_PREOP_WAITING = "IDMX_OBJ_TXN_STATE_PREOP_WAITING";
    public static final String IDMX_OBJ_TXN_STATE_POSTOP_WAITING = "IDMX_OBJ_TXN_STATE_POSTOP_WAITING";
    
    public static final String IDMX_OBJ_TXN_TYPE_CREATE = "IDMX_OBJ_TXN_TYPE_CREATE";
    public static final String IDMX_OBJ_TXN_TYPE_DELETE = "IDMX_OBJ_TXN_TYPE_DELETE";
    public static final String IDMX_OBJ_TXN_TYPE_UPDATE = "IDMX_OBJ_TXN_TYPE_UPDATE";
    public static final String IDMX_OBJ_TXN_TYPE_FETCH = "IDMX_OBJ_TXN_TYPE_FETCH";
    
    public static final String IDMX_OBJ_OPERATION_STATE_UNATTEMPTED = "IDMX_OBJ_OPERATION_STATE_UNATTEMPTED";
    public static final String IDMX_OBJ_OPERATION_STATE_ACTIVE = "IDMX_OBJ_OPERATION_STATE_ACTIVE";
    public static final String IDMX_OBJ_OPERATION_STATE_PENDING_RETRY = "IDMX_OBJ_OPERATION_STATE_PENDING_RETRY";
    public static final String IDMX_OBJ_OPERATION_STATE_SUCCESS = "IDMX_OBJ_OPERATION_STATE_SUCCESS";
    public static final String IDMX_OBJ_OPERATION_STATE_FAILURE = "IDMX_OBJ_OPERATION_STATE_FAILURE";

    public static final String IDMX_OBJ_OPERATION_TYPE_CREATE = "IDMX_OBJ_OPERATION_TYPE_CREATE";
    public static final String IDMX_OBJ_OPERATION_TYPE_DELETE = "IDMX_OBJ_OPERATION_TYPE_DELETE";
    public static final String IDMX_OBJ_OPERATION_TYPE_UPDATE = "IDMX_OBJ_OPERATION_TYPE_UPDATE";
    public static final String IDMX_OBJ_OPERATION_TYPE_FETCH = "IDMX_OBJ_OPERATION_TYPE_FETCH";
    /**
     * NONE exists only among the operation types. The transaction types above have no such entry,
     * so this value cannot be mapped back to a transaction type.
     */
    public static final String IDMX_OBJ_OPERATION_TYPE_NONE = "IDMX_OBJ_OPERATION_TYPE_NONE";
    
    /**
     * The DGC_NAME_ and DC_NAME_ groups differ only in their prefix. A key from one group never
     * equals a key from the other, even where the rest of the name matches.
     */
    public static final String DGC_NAME_TODAYS_COMPLETED_TRANSACTIONS_BY_TYPE = "DGC_NAME_TODAYS_COMPLETED_TRANSACTIONS_BY_TYPE";
    public static final String DGC_NAME_TODAYS_CONCURRENT_ADMINISTRATORS_SAMPLE_DATA = "DGC_NAME_TODAYS_CONCURRENT_ADMINISTRATORS_SAMPLE_DATA";
    public static final String DGC_NAME_RECENT_DIRECTORY_SEARCH_DURATION = "DGC_NAME_RECENT_DIRECTORY_SEARCH_DURATION";
    /**
     * PERSERVER is written here without the underscore that the PER_SERVER entries below use. The
     * value follows this spelling, and the catalog entry has to follow it as well.
     */
    public static final String DGC_NAME_RECENT_PERSERVER_TOTAL_LOCKED_TRANSACTIONS = "DGC_NAME_RECENT_PERSERVER_TOTAL_LOCKED_TRANSACTIONS";
    public static final String DGC_NAME_TODAYS_RESOURCE_OPERATIONS_SAMPLE_DATA = "DGC_NAME_TODAYS_RESOURCE_OPERATIONS_SAMPLE_DATA";
    public static final String DGC_NAME_RECENT_DIRECTORY_SEARCHES = "DGC_NAME_RECENT_DIRECTORY_SEARCHES";
    public static final String DGC_NAME_RECENT_TRANSACTION_SEARCHES = "DGC_NAME_RECENT_TRANSACTION_SEARCHES";
    public static final String DGC_NAME_TODAYS_CONCURRENT_USERS_SAMPLE_DATA = "DGC_NAME_TODAYS_CONCURRENT_USERS_SAMPLE_DATA";
    public static final String DGC_NAME_RECENT_OPERATION_FAILURES = "DGC_NAME_RECENT_OPERATION_FAILURES";
    public static final String DGC_NAME_RECENT_ADMINISTRATOR_OPERATIONS_BY_TYPE = "DGC_NAME_RECENT_ADMINISTRATOR_OPERATIONS_BY_TYPE";
    public static final String DGC_NAME_RECENT_RESOURCE_OPERATIONS_SAMPLE_DATA = "DGC_NAME_RECENT_RESOURCE_OPERATIONS_SAMPLE_DATA";
    public static final String DGC_NAME_RECENT_PER_SERVER_PENDING_RETRY_TRANSACTIONS = "DGC_NAME_RECENT_PER_SERVER_PENDING_RETRY_TRANSACTIONS";
    public static final String DGC_NAME_TODAYS_ACTIVE_SYNC_POLL_DURATIONS = "DGC_NAME_TODAYS_ACTIVE_SYNC_POLL_DURATIONS";
    public static final String DGC_NAME_RECENT_CONCURRENT_USERS_SAMPLE_DATA = "DGC_NAME_RECENT_CONCURRENT_USERS_SAMPLE_DATA";
    public static final String DGC_NAME_RECENT_PER_SERVER_RUNNABLE_TRANSACTIONS = "DGC_NAME_RECENT_PER_SERVER_RUNNABLE_TRANSACTIONS";
    public static final String DGC_NAME_TODAYS_RESOURCE_OPERATIONS_BY_RESOURCE = "DGC_NAME_TODAYS_RESOURCE_OPERATIONS_BY_RESOURCE";
    public static final String DGC_NAME_RECENT_MAX_MEMORY_USAGE_BY_SERVER = "DGC_NAME_RECENT_MAX_MEMORY_USAGE_BY_SERVER";
    public static final String DGC_NAME_TODAYS_ACTIVE_SYNC_ERRORS_BY_RESOURCE_AND_TYPE = "DGC_NAME_TODAYS_ACTIVE_SYNC_ERRORS_BY_RESOURCE_AND_TYPE";
    public static final String DGC_NAME_RECENT_TRANSACTION_SEARCH_DURATION = "DGC_NAME_RECENT_TRANSACTION_SEARCH_DURATION";
    public static final String DGC_NAME_TODAYS_TRANSACTION_FAILURES_BY_TYPE = "DGC_NAME_TODAYS_TRANSACTION_FAILURES_BY_TYPE";
    public static final String DGC_NAME_MONTHLY_SELF_SERVICE_OPERATIONS_SAMPLE_DATA = "DGC_NAME_MONTHLY_SELF_SERVICE_OPERATIONS_SAMPLE_DATA";
    public static final String DGC_NAME_TODAYS_ACTIVE_SYNC_OPERATIONS_BY_RESOURCE = "DGC_NAME_TODAYS_ACTIVE_SYNC_OPERATIONS_BY_RESOURCE";
    public static final String DGC_NAME_RECENT_COMPLETED_TRANSACTIONS_BY_SERVER = "DGC_NAME_RECENT_COMPLETED_TRANSACTIONS_BY_SERVER";
    public static final String DGC_NAME_TODAYS_RESOURCE_OPERATIONS_BY_RESOURCE_AND_RESULT = "DGC_NAME_TODAYS_RESOURCE_OPERATIONS_BY_RESOURCE_AND_RESULT";
    public static final String DGC_NAME_RECENT_PROVISIONING_OPERATION_DURATION_SAMPLE_DATA = "DGC_NAME_RECENT_PROVISIONING_OPERATION_DURATION_SAMPLE_DATA";
    public static final String DGC_NAME_MONTHLY_RESOURCE_OPERATIONS_SAMPLE_DATA = "DGC_NAME_MONTHLY_RESOURCE_OPERATIONS_SAMPLE_DATA";
    public static final String DGC_NAME_RECENT_THREAD_COUNT_BY_SERVER = "DGC_NAME_RECENT_THREAD_COUNT_BY_SERVER";
    public static final String DGC_NAME_TODAYS_IN_PROCESS_TRANSACTIONS = "DGC_NAME_TODAYS_IN_PROCESS_TRANSACTIONS";
    public static final String DGC_NAME_TODAYS_RESOURCE_OPERATIONS_BY_TYPE_SAMPLE_DATA = "DGC_NAME_TODAYS_RESOURCE_OPERATIONS_BY_TYPE_SAMPLE_DATA";
    public static final String DGC_NAME_TODAYS_REGISTRATION_REQUESTS_SAMPLE_DATA = "DGC_NAME_TODAYS_REGISTRATION_REQUESTS_SAMPLE_DATA";
    /**
     * CURRENT here and CONCURRENT in the TODAYS administrators entry above are different keys.
     * Each value follows its constant name letter for letter.
     */
    public static final String DGC_NAME_RECENT_CURRENT_ADMINISTRATORS_SAMPLE_DATA = "DGC_NAME_RECENT_CURRENT_ADMINISTRATORS_SAMPLE_DATA";
    
    public static final String DC_NAME_TODAYS_ACTIVE_SYNC_ACTIVITY = "DC_NAME_TODAYS_ACTIVE_SYNC_ACTIVITY";
    public static final String DC_NAME_RECENT_ADMINISTRATOR_ACTIVITY = "DC_NAME_RECENT_ADMINISTRATOR_ACTIVITY";
    public static final String DC_NAME_TODAYS_PROVISIONING_ACTIVITY = "DC_NAME_TODAYS_PROVISIONING_ACTIVITY";
    public static final String DC_NAME_RECENT_SERVER_ACTIVITY = "DC_NAME_RECENT_SERVER_ACTIVITY";
    public static final String DC_NAME_RESOURCE_OPERATIONS_SAMPLE_DATA = "DC_NAME_RESOURCE_OPERATIONS_SAMPLE_DATA";
    public static final String DC_NAME_TODAYS_ACTIVITY_SAMPLE_DATA = "DC_NAME_TODAYS_ACTIVITY_SAMPLE_DATA";
    public static final String DC_NAME_RECENT_ACTIVITY_SAMPLE_DATA = "DC_NAME_RECENT_ACTIVITY_SAMPLE_DATA";

    /**
     * The tracked event names use the same form, with each value equal to its constant's name. Any
     * rule above about changing a value applies to them too.
     */
    public static final String TRACKED_EVENT_NAME_COMPLETED_RESOURCE_OP = "TRACKED_EVENT_NAME_COMPLETED_RESOURCE_OP";
    public static final String TRACKED_EVENT_NAME_COMPLETED_TRANSACTIONS = "TRACKED_EVENT_NAME_COMPLETED_TRANSACTIONS";
    public static final String TRACKED_EVENT_NAME_TRANSACTION_DURATION = "TRACKED_EVENT_NAME_TRANSACTION_DURATION";
    public static final String TRACKED_EVENT_NAME_IN_PROCESS_TRANSACTIONS = "TRACKED_EVENT_NAME_IN_PROCESS_TRANSACTIONS";
    public static final String TRACKED_EVENT_NAME_TOTAL_LEASED_TRANSACTIONS = "TRACKED_EVENT_NAME_TOTAL_LEASED_TRANSACTIONS";
    public static final String TRACKED_EVENT_NAME_READY_TRANSACTIONS = "TRACKED_EVENT_NAME_READY_TRANSACTIONS";
    public static final String TRACKED_EVENT_NAME_PENDING_TRANSACTIONS = "TRACKED_EVENT_NAME_PENDING_TRANSACTIONS";
    public static final String TRACKED_EVENT_NAME_TOTAL_MEMORY = "TRACKED_EVENT_NAME_TOTAL_MEMORY";
    public static final String TRACKED_EVENT_NAME_FREE_MEMORY = "TRACKED_EVENT_NAME_FREE_MEMORY";
    public static final String TRACKED_EVENT_NAME_USED_MEMORY = "TRACKED_EVENT_NAME_USED_MEMORY";
    public static final String TRACKED_EVENT_NAME_ACTIVE_THREAD_COUNT = "TRACKED_EVENT_NAME_ACTIVE_THREAD_COUNT";
    public static final String TRACKED_EVENT_NAME_SYNC_POLLS = "TRACKED_EVENT_NAME_SYNC_POLLS";
    public static final String TRACKED_EVENT_NAME_SYNC_POLL_DURATION = "TRACKED_EVENT_NAME_SYNC_POLL_DURATION";
    public static final String TRACKED_EVENT_NAME_SYNC_OPERATIONS = "TRACKED_EVENT_NAME_SYNC_OPERATIONS";
    public static final String TRACKED_EVENT_NAME_SYNC_OPERATION_ERRORS = "TRACKED_EVENT_NAME_SYNC_OPERATION_ERRORS";
    public static final String TRACKED_EVENT_NAME_SYNC_OPERATION_DURATION = "TRACKED_EVENT_NAME_SYNC_OPERATION_DURATION";
    public static final String TRACKED_EVENT_NAME_SEARCHES = "TRACKED_EVENT_NAME_SEARCHES";
}
