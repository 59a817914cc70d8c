package com.garrefen.msgcat;

/**
 * Every field declared in an interface is implicitly public, static and final, so the modifiers
 * written on each line change nothing. Because each one is a String constant set from a literal,
 * it is a compile-time constant. A class that reads one gets the literal copied into its own
 * compiled code, so a changed value reaches that class only after it is recompiled too. Throughout
 * the file each value repeats its field name character for character, which lets a key seen as
 * text be found by plain search; new entries should keep that rule.
 */
public interface Messages {

    /**
     * The ACF2 keys share the UI_TASKS_XML_ACF2_ prefix in both name and value; renaming one side
     * alone would break the name-equals-value rule.
     */
    public static final String UI_TASKS_XML_ACF2_MINDAYS = "UI_TASKS_XML_ACF2_MINDAYS";
    public static final String UI_TASKS_XML_ACF2_PSWD_DAT = "UI_TASKS_XML_ACF2_PSWD_DAT";
    public static final String UI_TASKS_XML_ACF2_PSWD_INV = "UI_TASKS_XML_ACF2_PSWD_INV";
    public static final String UI_TASKS_XML_ACF2_PSWD_VIO = "UI_TASKS_XML_ACF2_PSWD_VIO";
    public static final String UI_TASKS_XML_ACF2_STATISTICS_SEC_VIO = "UI_TASKS_XML_ACF2_STATISTICS_SEC_VIO";
    public static final String UI_TASKS_XML_ACF2_CANCELSUSPEND_CSDATE = "UI_TASKS_XML_ACF2_CANCELSUSPEND_CSDATE";
    public static final String UI_TASKS_XML_ACF2_CANCELSUSPEND_CSWHO = "UI_TASKS_XML_ACF2_CANCELSUSPEND_CSWHO";
    public static final String UI_TASKS_XML_ACF2_SCANNING_ACCOUNTID = "UI_TASKS_XML_ACF2_SCANNING_ACCOUNTID";
    
    public static final String UI_TASKS_XML_ACF2_RISK_REPORT_PAGE = "UI_TASKS_XML_ACF2_RISK_REPORT_PAGE";
    /**
     * The singular and plural forms are separate keys with distinct values. Two fields sharing one
     * value would be indistinguishable to anything that receives only the string, so every value
     * here must stay unique.
     */
    public static final String UI_TASKS_XML_ACF2_FILTER_WARNING = "UI_TASKS_XML_ACF2_FILTER_WARNING";
    public static final String UI_TASKS_XML_ACF2_FILTER_WARNINGS = "UI_TASKS_XML_ACF2_FILTER_WARNINGS";
    /**
     * Same singular and plural pairing as the filter warnings above; keep both entries when
     * renaming either.
     */
    public static final String UI_TASKS_XML_ACF2_REPORT_WARNING = "UI_TASKS_XML_ACF2_REPORT_WARNING";
    public static final String UI_TASKS_XML_ACF2_REPORT_WARNINGS = "UI_TASKS_XML_ACF2_REPORT_WARNINGS";
    public static final String UI_TASKS_XML_ACF2_NEVER = "UI_TASKS_XML_ACF2_NEVER";
    public static final String UI_TASKS_XML_ACF2_NA = "UI_TASKS_XML_ACF2_NA";

    public static final String UI_EXTERNAL_SAP_REQUEST_PRIORITY = "UI_EXTERNAL_SAP_REQUEST_PRIORITY";
    public static final String UI_EXTERNAL_SAP_EMPLOYEE_TYPE = "UI_EXTERNAL_SAP_EMPLOYEE_TYPE";
    public static final String UI_EXTERNAL_SAP_USER_ID = "UI_EXTERNAL_SAP_USER_ID";
    public static final String UI_EXTERNAL_SAP_FIRST_NAME = "UI_EXTERNAL_SAP_FIRST_NAME";
    public static final String UI_EXTERNAL_SAP_LAST_NAME = "UI_EXTERNAL_SAP_LAST_NAME";
    public static final String UI_EXTERNAL_SAP_EMAIL_ADDRESS = "UI_EXTERNAL_SAP_EMAIL_ADDRESS";
    public static final String UI_EXTERNAL_SAP_AVAILABLE_APPLICATIONS = "UI_EXTERNAL_SAP_AVAILABLE_APPLICATIONS";
    public static final String UI_EXTERNAL_SAP_SELECTED_APPLICATIONS = "UI_EXTERNAL_SAP_SELECTED_APPLICATIONS";
    public static final String UI_EXTERNAL_SAP_MGR_ATTRS = "UI_EXTERNAL_SAP_MGR_ATTRS";
    public static final String UI_EXTERNAL_SAP_REQUESTOR_ATTRS = "UI_EXTERNAL_SAP_REQUESTOR_ATTRS";
    public static final String UI_EXTERNAL_SAP_APPLICATIONS = "UI_EXTERNAL_SAP_APPLICATIONS";
    public static final String UI_EXTERNAL_SAP_ROLE_ASSIGNMENTS = "UI_EXTERNAL_SAP_ROLE_ASSIGNMENTS";
    /**
     * Companion of the key above with a _HELP suffix; it is a separate value, not derived from the
     * other at run time.
     */
    public static final String UI_EXTERNAL_SAP_ROLE_ASSIGNMENTS_HELP = "UI_EXTERNAL_SAP_ROLE_ASSIGNMENTS_HELP";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE = "UI_EXTERNAL_SAP_COL_TITLE_ROLE";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_APP = "UI_EXTERNAL_SAP_COL_TITLE_APP";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_VALID_FROM = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_VALID_FROM";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_VALID_TO = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_VALID_TO";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_COMPANY = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_COMPANY";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_NAME = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_NAME";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_ID = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_ID";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_TYPE = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_TYPE";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_DESC = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_DESC";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_BUS_PROC = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_BUS_PROC";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_SUB_PROC = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_SUB_PROC";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_CRIT_LVL = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_CRIT_LVL";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_REAFFIRM_PER = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_REAFFIRM_PER";
    public static final String UI_EXTERNAL_SAP_COL_TITLE_ROLE_LAST_REAFFIRM_DATE = "UI_EXTERNAL_SAP_COL_TITLE_ROLE_LAST_REAFFIRM_DATE";
    public static final String UI_EXTERNAL_SAP_BTN_ADD_ROLE = "UI_EXTERNAL_SAP_BTN_ADD_ROLE";
    public static final String UI_EXTERNAL_SAP_BTN_REM_ROLE = "UI_EXTERNAL_SAP_BTN_REM_ROLE";
    public static final String UI_EXTERNAL_SAP_BTN_ROLE_DETAILS = "UI_EXTERNAL_SAP_BTN_ROLE_DETAILS";
    public static final String UI_EXTERNAL_SAP_ROLE_DETAILS = "UI_EXTERNAL_SAP_ROLE_DETAILS";
    public static final String UI_EXTERNAL_SAP_AC_SYSTEM_ATTRIBUTES = "UI_EXTERNAL_SAP_AC_SYSTEM_ATTRIBUTES";
    /**
     * Unlike its neighbours this key has no EXTERNAL_ segment, in the name and in the value alike;
     * adding the segment to only one of them would break the name-equals-value rule.
     */
    public static final String UI_SAP_AC_ATTRIBUTES = "UI_SAP_AC_ATTRIBUTES";


    //
    // Tasks
    //

    public static final String UI_TASKS_XML_FOREGROUND = "UI_TASKS_XML_FOREGROUND";
    /**
     * Forms a pair with the foreground key above.
     */
    public static final String UI_TASKS_XML_BACKGROUND = "UI_TASKS_XML_BACKGROUND";

    public static final String UI_TASKS_XML_DEF_SCANNER = "UI_TASKS_XML_DEF_SCANNER";
    public static final String UI_TASKS_XML_WF_GARBAGE_COLLECTOR = "UI_TASKS_XML_WF_GARBAGE_COLLECTOR";
    public static final String UI_TASKS_XML_WF_GARBAGE_COLLECTOR_RESULTS = "UI_TASKS_XML_WF_GARBAGE_COLLECTOR_RESULTS";
    public static final String UI_TASKS_XML_WF_GARBAGE_COLLECTOR_NO_DELETES = "UI_TASKS_XML_WF_GARBAGE_COLLECTOR_NO_DELETES";
    public static final String UI_TASKS_XML_WF_GARBAGE_COLLECTOR_STATUS_TITLE = "UI_TASKS_XML_WF_GARBAGE_COLLECTOR_STATUS_TITLE";
    public static final String UI_TASKS_XML_WF_GARBAGE_COLLECTOR_NAME_COL = "UI_TASKS_XML_WF_GARBAGE_COLLECTOR_NAME_COL";
    public static final String UI_TASKS_XML_WF_GARBAGE_COLLECTOR_STATUS_COL = "UI_TASKS_XML_WF_GARBAGE_COLLECTOR_STATUS_COL";
    public static final String UI_TASKS_XML_WF_GARBAGE_COLLECTOR_DELETED = "UI_TASKS_XML_WF_GARBAGE_COLLECTOR_DELETED";
    public static final String UI_TASKS_XML_WF_GARBAGE_COLLECTOR_ALIVE = "UI_TASKS_XML_WF_GARBAGE_COLLECTOR_ALIVE";
    public static final String UI_TASKS_XML_OBJ_TYPE = "UI_TASKS_XML_OBJ_TYPE";
    public static final String UI_TASKS_XML_USER = "UI_TASKS_XML_USER";
    public static final String UI_TASKS_XML_RESOURCE = "UI_TASKS_XML_RESOURCE";
    public static final String UI_TASKS_XML_ROLE = "UI_TASKS_XML_ROLE";
    /**
     * Shares its prefix with the _TITLE, _SUBTITLE and related keys further down. Those are
     * separate keys, and this one carries no suffix of its own.
     */
    public static final String UI_TASKS_XML_UPDATE_ROLE_USERS = "UI_TASKS_XML_UPDATE_ROLE_USERS";
    
    // Reports
    public static final String UI_TASKS_XML_ADMIN_REPT = "UI_TASKS_XML_ADMIN_REPT";
    /**
     * This block and the later block under the same heading use different prefixes, UI_TASKS_XML_
     * here and UI_REPTS_XML_ there. Where an entry sits in the file has no effect on its value.
     */
    public static final String UI_TASKS_XML_AUDITLOG_REPT = "UI_TASKS_XML_AUDITLOG_REPT";
    public static final String UI_TASKS_XML_PASS_EXP = "UI_TASKS_XML_PASS_EXP";
    public static final String UI_TASKS_XML_ROLE_REPT = "UI_TASKS_XML_ROLE_REPT";
    public static final String UI_TASKS_XML_USAGE_REPT = "UI_TASKS_XML_USAGE_REPT";
    public static final String UI_TASKS_XML_USER_REPT = "UI_TASKS_XML_USER_REPT";

    // Resource Adapter task types
    public static final String UI_TASKS_XML_AIX_RA = "UI_TASKS_XML_AIX_RA";
    public static final String UI_TASKS_XML_HPUX_RA = "UI_TASKS_XML_HPUX_RA";
    public static final String UI_TASKS_XML_NETWARE_RA = "UI_TASKS_XML_NETWARE_RA";
    public static final String UI_TASKS_XML_REDHAT_RA = "UI_TASKS_XML_REDHAT_RA";
    public static final String UI_TASKS_XML_SOLARIS_RA = "UI_TASKS_XML_SOLARIS_RA";
    public static final String UI_TASKS_XML_WIN_AD_RA = "UI_TASKS_XML_WIN_AD_RA";
    public static final String UI_TASKS_XML_WIN_NT_RA = "UI_TASKS_XML_WIN_NT_RA";
    public static final String UI_TASKS_XML_SRC_ADAPTER_TEMPLATE = "UI_TASKS_XML_SRC_ADAPTER_TEMPLATE";
    
    // Resource Reports
    public static final String UI_TASKS_XML_RESOURCE_USER_REPORT = "UI_TASKS_XML_RESOURCE_USER_REPORT";
    public static final String UI_TASKS_XML_RESOURCE_GROUP_REPORT = "UI_TASKS_XML_RESOURCE_GROUP_REPORT";
    public static final String UI_TASKS_XML_RESOURCE_SECURID_ADMIN_REPORT = "UI_TASKS_XML_RESOURCE_SECURID_ADMIN_REPORT";
    
    // Groups to scan
    public static final String UI_TASKS_XML_GROUPS_TO_SCAN = "UI_TASKS_XML_GROUPS_TO_SCAN";
    public static final String UI_TASKS_XML_AVAILABLE_GROUPS_TO_SCAN = "UI_TASKS_XML_AVAILABLE_GROUPS_TO_SCAN";
    public static final String UI_TASKS_XML_SELECTED_GROUPS_TO_SCAN = "UI_TASKS_XML_SELECTED_GROUPS_TO_SCAN";
    
    // Reports
    public static final String UI_REPTS_XML_NULL_ATTR_OP = "UI_REPTS_XML_NULL_ATTR_OP";
    /**
     * _HELP companion of the key above, with its own distinct value.
     */
    public static final String UI_REPTS_XML_NULL_ATTR_OP_HELP = "UI_REPTS_XML_NULL_ATTR_OP_HELP";

    // Server encryption task
    public static final String UI_TASKS_XML_MANAGE_SERVER_ENCRYPTION = 
        "UI_TASKS_XML_MANAGE_SERVER_ENCRYPTION";
    
    // Data warehouse export tasks
    public static final String UI_TASKS_XML_DATA_WAREHOUSE_EXPORTER =
            "UI_TASKS_XML_DATA_WAREHOUSE_EXPORTER";
    
    /**
     * Wrapping the declaration over two lines is layout only; the value still equals the field
     * name.
     */
    public static final String UI_TASKS_XML_DATA_WAREHOUSE_EXPORTER_LAUNCHER =
            "UI_TASKS_XML_DATA_WAREHOUSE_EXPORTER_LAUNCHER";
    
    // Task - Update Role Users
    public static final String UI_TASKS_XML_UPDATE_ROLE_USERS_TITLE =
        "UI_TASKS_XML_UPDATE_ROLE_USERS_TITLE";
    /**
     * Every key in this group extends the UI_TASKS_XML_UPDATE_ROLE_USERS prefix with its own
     * suffix, so each stays distinct from the bare key declared earlier.
     */
    public static final String UI_TASKS_XML_UPDATE_ROLE_USERS_SUBTITLE =
        "UI_TASKS_XML_UPDATE_ROLE_USERS_SUBTITLE";
    public static final String UI_TASKS_XML_UPDATE_ROLE_USERS_NUMBER_OF_USERS =
        "UI_TASKS_XML_UPDATE_ROLE_USERS_NUMBER_OF_USERS";
    public static final String UI_TASKS_XML_UPDATE_ROLE_USERS_ROLES =
        "UI_TASKS_XML_UPDATE_ROLE_USERS_ROLES";
    public static final String UI_TASKS_XML_UPDATE_ROLE_USERS_EMPTY_ROLES =
        "UI_TASKS_XML_UPDATE_ROLE_USERS_EMPTY_ROLES";
    public static final String UI_TASKS_XML_UPDATE_ROLE_USERS_SPEC_TARGET_RES =
        "UI_TASKS_XML_UPDATE_ROLE_USERS_SPEC_TARGET_RES";
    public static final String UI_TASKS_XML_UPDATE_ROLE_USERS_TARGET_RES =
        "UI_TASKS_XML_UPDATE_ROLE_USERS_TARGET_RES";

    //
    // Tasks State
    //

    public static final String UI_TASKSTATE_JAVA_READY = "UI_TASKSTATE_JAVA_READY";
    public static final String UI_TASKSTATE_JAVA_EXECUTING = "UI_TASKSTATE_JAVA_EXECUTING";
    public static final String UI_TASKSTATE_JAVA_SUSPENDED = "UI_TASKSTATE_JAVA_SUSPENDED";
    public static final String UI_TASKSTATE_JAVA_FINISHED = "UI_TASKSTATE_JAVA_FINISHED";
    public static final String UI_TASKSTATE_JAVA_SCHEDULED = "UI_TASKSTATE_JAVA_SCHEDULED";
    public static final String UI_TASKSTATE_JAVA_EXTENDED = "UI_TASKSTATE_JAVA_EXTENDED";
    /**
     * The two format keys differ only in EXT versus EXPR, and both are kept as separate values.
     */
    public static final String UI_TASKSTATE_JAVA_EXT_FORMAT = "UI_TASKSTATE_JAVA_EXT_FORMAT";
    public static final String UI_TASKSTATE_JAVA_EXPR_FORMAT = "UI_TASKSTATE_JAVA_EXPR_FORMAT";

    //
    // Task Types
    //

    public static final String UI_TASKTYPE_XML_REPORT = "UI_TASKTYPE_XML_REPORT";
    public static final String UI_TASKTYPE_XML_WORKFLOW = "UI_TASKTYPE_XML_WORKFLOW";
    public static final String UI_TASKTYPE_XML_MAINTENANCE = "UI_TASKTYPE_XML_MAINTENANCE";
    public static final String UI_TASKTYPE_XML_SCANNER = "UI_TASKTYPE_XML_SCANNER";
    public static final String UI_TASKTYPE_XML_EXTRACT = "UI_TASKTYPE_XML_EXTRACT";
    public static final String UI_TASKTYPE_XML_LOAD = "UI_TASKTYPE_XML_LOAD";
    public static final String UI_TASKTYPE_XML_BULK = "UI_TASKTYPE_XML_BULK";
    public static final String UI_TASKTYPE_XML_RECONCILE = "UI_TASKTYPE_XML_RECONCILE";
    public static final String UI_TASKTYPE_XML_SOURCE_ADAPTER = "UI_TASKTYPE_XML_SOURCE_ADAPTER";
    public static final String UI_TASKTYPE_XML_DEFERRED_TASK_SCANNER = "UI_TASKTYPE_XML_DEFERRED_TASK_SCANNER";
    public static final String UI_TASKTYPE_XML_IMPORT = "UI_TASKTYPE_XML_IMPORT";
    public static final String UI_TASKTYPE_XML_SYNCHRONIZER = "UI_TASKTYPE_XML_SYNCHRONIZER";
    public static final String UI_TASKTYPE_XML_CONFIGURATION = "UI_TASKTYPE_XML_CONFIGURATION";

    // 
    // Task Configuration Pages
    //

    public static final String UI_TASKCONFIG_XML_CREATE_USER_NAME = "UI_TASKCONFIG_XML_CREATE_USER_NAME";
    public static final String UI_TASKCONFIG_XML_CREATE_USER_DESC = "UI_TASKCONFIG_XML_CREATE_USER_DESC";
    public static final String UI_TASKCONFIG_XML_DELETE_USER_NAME = "UI_TASKCONFIG_XML_DELETE_USER_NAME";
    public static final String UI_TASKCONFIG_XML_DELETE_USER_DESC = "UI_TASKCONFIG_XML_DELETE_USER_DESC";
    public static final String UI_TASKCONFIG_XML_UPDATE_USER_NAME = "UI_TASKCONFIG_XML_UPDATE_USER_NAME";
    public static final String UI_TASKCONFIG_XML_UPDATE_USER_DESC = "UI_TASKCONFIG_XML_UPDATE_USER_DESC";

    //
    // User UI Config
    //

    public static final String UI_USERUICONFIG_XML_STARTS_WITH = "UI_USERUICONFIG_XML_STARTS_WITH";
    public static final String UI_USERUICONFIG_XML_CONTAINS = "UI_USERUICONFIG_XML_CONTAINS";
    public static final String UI_USERUICONFIG_XML_IS = "UI_USERUICONFIG_XML_IS";
    
    /**
     * This key sits outside any section heading. Its value still follows the name-equals-value
     * rule.
     */
    public static final String UI_BINARY_TO_STRING = "UI_BINARY_TO_STRING";

    //
    // Resource load failed
    //
    public static final String RES_LOAD_FAIL_INSTANTIATION = "RES_LOAD_FAIL_INSTANTIATION";
    public static final String RES_LOAD_FAIL_NOTRESOURCE = "RES_LOAD_FAIL_NOTRESOURCE";

    /*
     * Failures which can occur when attempting to instantiate a Resource class
     */
    public static final String RES_LOAD_FAIL_CLASSNOTFOUND = "RES_LOAD_FAIL_CLASSNOTFOUND";
    /**
     * This entry and the others up to the invocation key fall under the block comment above on
     * instantiating a Resource class.
     */
    public static final String RES_LOAD_FAIL_NOCLASSDEF = "RES_LOAD_FAIL_NOCLASSDEF";
    public static final String RES_LOAD_FAIL_INVALID = "RES_LOAD_FAIL_INVALID";
    public static final String RES_LOAD_FAIL_NOACCESS = "RES_LOAD_FAIL_NOACCESS";
    public static final String RES_LOAD_FAIL_INVOCATION = "RES_LOAD_FAIL_INVOCATION";

    /**
     * Stands apart from the instantiation failures above, after a blank line, but keeps the shared
     * RES_LOAD_FAIL_ prefix.
     */
    public static final String RES_LOAD_FAIL_DEPRECATED = "RES_LOAD_FAIL_DEPRECATED";

    //
    // MISC
    //

    public static final String UI_WORKFLOW_JAVA_FULL_NAME = "UI_WORKFLOW_JAVA_FULL_NAME";
    public static final String UI_WORKFLOW_JAVA_EMAIL = "UI_WORKFLOW_JAVA_EMAIL";
    public static final String UI_WORKFLOW_JAVA_ORG = "UI_WORKFLOW_JAVA_ORG";

    public static final String UI_WORKFLOW_XML_EDIT_REQUEST_TITLE = "UI_WORKFLOW_XML_EDIT_REQUEST_TITLE";
    public static final String UI_WORKFLOW_XML_EDIT_REQUEST_SUBTITLE = "UI_WORKFLOW_XML_EDIT_REQUEST_SUBTITLE";
    public static final String UI_WORKFLOW_XML_DELEGATING_ADMIN = "UI_WORKFLOW_XML_DELEGATING_ADMIN";
    public static final String UI_WORKFLOW_XML_REQUESTING_ADMIN = "UI_WORKFLOW_XML_REQUESTING_ADMIN";
    public static final String UI_WORKFLOW_XML_REQUESTING_APP = "UI_WORKFLOW_XML_REQUESTING_APP";
    public static final String UI_WORKFLOW_XML_ACCT_ID = "UI_WORKFLOW_XML_ACCT_ID";
    public static final String UI_WORKFLOW_XML_ROLE = "UI_WORKFLOW_XML_ROLE";
    public static final String UI_WORKFLOW_XML_ORG = "UI_WORKFLOW_XML_ORG";
    public static final String UI_WORKFLOW_XML_EMAIL = "UI_WORKFLOW_XML_EMAIL";
    public static final String UI_WORKFLOW_XML_RES_ASSN = "UI_WORKFLOW_XML_RES_ASSN";
    public static final String UI_WORKFLOW_XML_APPROVE = "UI_WORKFLOW_XML_APPROVE";
    public static final String UI_WORKFLOW_XML_REJECT = "UI_WORKFLOW_XML_REJECT";
    public static final String UI_WORKFLOW_XML_CHANGE = "UI_WORKFLOW_XML_CHANGE";
    public static final String UI_WORKFLOW_XML_COMPLETED = "UI_WORKFLOW_XML_COMPLETED";
    public static final String UI_WORKFLOW_XML_NOT_COMPLETED = "UI_WORKFLOW_XML_NOT_COMPLETED";
    public static final String UI_WORKFLOW_XML_CANCEL = "UI_WORKFLOW_XML_CANCEL";
    public static final String UI_WORKFLOW_XML_COMMENTS = "UI_WORKFLOW_XML_COMMENTS";
    public static final String UI_WORKFLOW_XML_USER_ATTRIBUTES = "UI_WORKFLOW_XML_USER_ATTRIBUTES";
    public static final String UI_WORKFLOW_XML_SUNRISE = "UI_WORKFLOW_XML_SUNRISE";
    public static final String UI_WORKFLOW_XML_SUNSET = "UI_WORKFLOW_XML_SUNSET";
    public static final String UI_WORKFLOW_XML_SUNSET_MSG = "UI_WORKFLOW_XML_SUNSET_MSG";
    public static final String UI_WORKFLOW_XML_ACTIVE_APPROVERS = "UI_WORKFLOW_XML_ACTIVE_APPROVERS";

    /**
     * The owner, request and state keys extend the same UI_WORKFLOW_XML_ACTIVE_ prefix as the
     * approvers and complete keys around them; each value is still unique.
     */
    public static final String UI_WORKFLOW_XML_ACTIVE_OWNER = "UI_WORKFLOW_XML_ACTIVE_OWNER";
    public static final String UI_WORKFLOW_XML_ACTIVE_REQUEST = "UI_WORKFLOW_XML_ACTIVE_REQUEST";
    public static final String UI_WORKFLOW_XML_ACTIVE_STATE = "UI_WORKFLOW_XML_ACTIVE_STATE";

    public static final String UI_WORKFLOW_XML_ACTIVE_COMPLETE = "UI_WORKFLOW_XML_ACTIVE_COMPLETE";

    // SPE user operation results
    public static final String SPE_USER_OPERATION_OK = "SPE_USER_OPERATION_OK";
    /**
     * These keys carry the SPE_ prefix with no UI_ segment, in name and value alike.
     */
    public static final String SPE_USER_CREATE_RESULTS_TITLE = "SPE_USER_CREATE_RESULTS_TITLE";
    public static final String SPE_USER_EDIT_RESULTS_TITLE = "SPE_USER_EDIT_RESULTS_TITLE";

}
