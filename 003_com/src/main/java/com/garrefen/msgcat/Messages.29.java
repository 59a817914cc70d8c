package com.garrefen.msgcat;

/**
 * Message key constants for user, resource, task, scheduler and account UI labels and errors.
 */
public interface Messages {

    /**
     * Each value repeats its constant's name exactly, and no two constants share a value. Keep
     * both rules when adding a key, so that one string finds the key in Java source and in the
     * message text it names. Interface fields are implicitly public, static and final, so the
     * modifiers written here change nothing.
     */
    public static final String UI_TASK_TEMPLATE_MODIFICATIONS_DISPLAYNAME              = "UI_TASK_TEMPLATE_MODIFICATIONS_DISPLAYNAME";
    public static final String UI_INTERNAL_GROUP_DISPLAYNAME                           = "UI_INTERNAL_GROUP_DISPLAYNAME";
    public static final String UI_PASSWORD_MGMT_GROUP_DISPLAYNAME                      = "UI_PASSWORD_MGMT_GROUP_DISPLAYNAME";
    public static final String UI_CONFIG_MGMT_GROUP_DISPLAYNAME                        = "UI_CONFIG_MGMT_GROUP_DISPLAYNAME";
    /**
     * All of these are compile-time constant Strings, so javac copies the value into every class
     * that reads one. A changed value reaches only the classes compiled again afterwards. Renaming
     * the Java identifier alone keeps the old value in already compiled callers.
     */
    public static final String UI_EVENT_MGMT_DISPLAYNAME                               = "UI_EVENT_MGMT_DISPLAYNAME";
     
    // AuthLogin Constants
    public static final String UI_OPTIONAL                                             = "UI_OPTIONAL";
    /**
     * UI_OPTIONAL, UI_REQUIRED, UI_REQUISITE and UI_SUFFICIENT form one group of four. Each is
     * still a separate key, and the value is the bare word without any group prefix.
     */
    public static final String UI_REQUIRED                                             = "UI_REQUIRED";
    public static final String UI_REQUISITE                                            = "UI_REQUISITE";
    public static final String UI_SUFFICIENT                                           = "UI_SUFFICIENT";
    
    //UserAppletTable    
    public static final String UI_USERAPPLETTABLE_NEW_USER                             = "UI_USERAPPLETTABLE_NEW_USER";
    public static final String UI_USERAPPLETTABLE_NEW_ORGANIZATION                     = "UI_USERAPPLETTABLE_NEW_ORGANIZATION";
    public static final String UI_USERAPPLETTABLE_NEW_JUNCTION                         = "UI_USERAPPLETTABLE_NEW_JUNCTION";    
    public static final String UI_USERAPPLETTABLE_EDIT                                 = "UI_USERAPPLETTABLE_EDIT";
    public static final String UI_USERAPPLETTABLE_EDIT_CAPABILITIES = "UI_USERAPPLETTABLE_EDIT_CAPABILITIES";
	/**
	 * Split over two lines with different indentation, but the value still equals the name in
	 * full, like every single-line declaration.
	 */
	public static final String UI_USERAPPLETTABLE_EDIT_USER_AUDIT_POLICIES =
		"UI_USERAPPLETTABLE_EDIT_USER_AUDIT_POLICIES";
    /**
     * This differs from the user variant above only by ORG in place of USER. The two are separate
     * keys and neither resolves to the other.
     */
    public static final String UI_USERAPPLETTABLE_EDIT_ORG_AUDIT_POLICIES =
		"UI_USERAPPLETTABLE_EDIT_ORG_AUDIT_POLICIES";
    public static final String UI_USERAPPLETTABLE_FIND_USERS                           = "UI_USERAPPLETTABLE_FIND_USERS";
    public static final String UI_USERAPPLETTABLE_CHANGE_PASSWORD                      = "UI_USERAPPLETTABLE_CHANGE_PASSWORD";
    public static final String UI_USERAPPLETTABLE_RESET_PASSWORD                       = "UI_USERAPPLETTABLE_RESET_PASSWORD";
    public static final String UI_USERAPPLETTABLE_ENABLE                               = "UI_USERAPPLETTABLE_ENABLE";
    public static final String UI_USERAPPLETTABLE_DISABLE                              = "UI_USERAPPLETTABLE_DISABLE";
    public static final String UI_USERAPPLETTABLE_DELETE                               = "UI_USERAPPLETTABLE_DELETE";
    public static final String UI_USERAPPLETTABLE_RENAME                               = "UI_USERAPPLETTABLE_RENAME";
    public static final String UI_USERAPPLETTABLE_UPDATE                               = "UI_USERAPPLETTABLE_UPDATE";
    public static final String UI_USERAPPLETTABLE_DELETE_ORGANIZATIONS                 = "UI_USERAPPLETTABLE_DELETE_ORGANIZATIONS";
    public static final String UI_USERAPPLETTABLE_DELETE_USERS                         = "UI_USERAPPLETTABLE_DELETE_USERS";
    public static final String UI_USERAPPLETTABLE_DISABLE_USERS                        = "UI_USERAPPLETTABLE_DISABLE_USERS";
    public static final String UI_USERAPPLETTABLE_ENABLE_USERS                         = "UI_USERAPPLETTABLE_ENABLE_USERS";
    /**
     * Plural keys such as UNLOCK_USERS and singular keys such as UNLOCK, declared just below, are
     * different strings. An action offered for one object and for many needs both.
     */
    public static final String UI_USERAPPLETTABLE_UNLOCK_USERS                         = "UI_USERAPPLETTABLE_UNLOCK_USERS";
    public static final String UI_USERAPPLETTABLE_UNLOCK                               = "UI_USERAPPLETTABLE_UNLOCK";
    public static final String UI_USERAPPLETTABLE_UPDATE_USERS                         = "UI_USERAPPLETTABLE_UPDATE_USERS";
    public static final String UI_USERAPPLETTABLE_DEPROVISION_USERS                    = "UI_USERAPPLETTABLE_DEPROVISION_USERS";
    public static final String UI_USERAPPLETTABLE_UNASSIGN_USERS                       = "UI_USERAPPLETTABLE_UNASSIGN_USERS";
    public static final String UI_USERAPPLETTABLE_UNLINK_USERS                         = "UI_USERAPPLETTABLE_UNLINK_USERS";
    public static final String UI_USERAPPLETTABLE_DELETE_ORGANIZATION                  = "UI_USERAPPLETTABLE_DELETE_ORGANIZATION";
    public static final String UI_USERAPPLETTABLE_DELETE_USER                          = "UI_USERAPPLETTABLE_DELETE_USER";
    public static final String UI_USERAPPLETTABLE_DEPROVISION                          = "UI_USERAPPLETTABLE_DEPROVISION";
    public static final String UI_USERAPPLETTABLE_UNASSIGN                             = "UI_USERAPPLETTABLE_UNASSIGN";
    public static final String UI_USERAPPLETTABLE_UNLINK                               = "UI_USERAPPLETTABLE_UNLINK";
    public static final String UI_USERAPPLETTABLE_REFRESH_ORGANIZATION                 = "UI_USERAPPLETTABLE_REFRESH_ORGANIZATION";
    public static final String UI_USERAPPLETTABLE_VIEW                                 = "UI_USERAPPLETTABLE_VIEW";
    public static final String UI_USERAPPLETTABLE_MOVE_USERS                           = "UI_USERAPPLETTABLE_MOVE_USERS";
    public static final String UI_USERAPPLETTABLE_MOVE                                 = "UI_USERAPPLETTABLE_MOVE";
    public static final String UI_USERAPPLETTABLE_USER_AUDIT_REPORT                    = "UI_USERAPPLETTABLE_USER_AUDIT_REPORT";
 
    // UserTreeTable
    public static final String UI_USERTREETABLE_TITLE                                  = "UI_USERTREETABLE_TITLE";
    public static final String UI_USERTREETABLE_NEW_ACTIONS                            = "UI_USERTREETABLE_NEW_ACTIONS";
    public static final String UI_USERTREETABLE_DELETE_ACTIONS                         = "UI_USERTREETABLE_DELETE_ACTIONS";
    public static final String UI_USERTREETABLE_MOVE_ACTIONS                           = "UI_USERTREETABLE_MOVE_ACTIONS";
    public static final String UI_USERTREETABLE_MORE_ACTIONS                           = "UI_USERTREETABLE_MORE_ACTIONS";
    public static final String UI_USERTREETABLE_SEARCH_FILTER                          = "UI_USERTREETABLE_SEARCH_FILTER";
    public static final String UI_USERTREETABLE_SEARCH_EVERYTHING_FILTER               = "UI_USERTREETABLE_SEARCH_EVERYTHING_FILTER";
    public static final String UI_USERTREETABLE_SEARCH_ORGANIZATIONS_FILTER            = "UI_USERTREETABLE_SEARCH_ORGANIZATIONS_FILTER";
    public static final String UI_USERTREETABLE_SEARCH_USERS_FILTER                    = "UI_USERTREETABLE_SEARCH_USERS_FILTER";
    public static final String UI_USERTREETABLE_SEARCH_NEEDS_CRITERIA                  = "UI_USERTREETABLE_SEARCH_NEEDS_CRITERIA";
    public static final String UI_USERTREETABLE_BAD_SEARCHTYPE                         = "UI_USERTREETABLE_BAD_SEARCHTYPE";
    public static final String UI_USERTREETABLE_PAGINATION_LABEL_NEXT                  = "UI_USERTREETABLE_PAGINATION_LABEL_NEXT";
    public static final String UI_USERTREETABLE_PAGINATION_LABEL_PREV                  = "UI_USERTREETABLE_PAGINATION_LABEL_PREV";
    public static final String UI_USERTREETABLE_PAGINATION_LABEL_FIRST                 = "UI_USERTREETABLE_PAGINATION_LABEL_FIRST";
    public static final String UI_USERTREETABLE_PAGINATION_LABEL_LAST                  = "UI_USERTREETABLE_PAGINATION_LABEL_LAST";
       
    // AdminDoMenu Constants
    public static final String UI_ADMINDOMENU_ERROR1 =                                  "UI_ADMINDOMENU_ERROR1";
    public static final String UI_ADMINDOMENU_ERROR2 =                                  "UI_ADMINDOMENU_ERROR2";
    public static final String UI_ADMINDOMENU_ERROR3 =                                  "UI_ADMINDOMENU_ERROR3";
    public static final String UI_ADMINDOMENU_ERROR4 =                                  "UI_ADMINDOMENU_ERROR4";
    public static final String UI_ADMINDOMENU_ERROR5 =                                  "UI_ADMINDOMENU_ERROR5";
    public static final String UI_ADMINDOMENU_ERROR6 =                                  "UI_ADMINDOMENU_ERROR6";
    public static final String UI_ADMINDOMENU_ERROR7 =                                  "UI_ADMINDOMENU_ERROR7";
    public static final String UI_ADMINDOMENU_ERROR8 =                                  "UI_ADMINDOMENU_ERROR8";
    public static final String UI_ADMINDOMENU_ERROR9 =                                  "UI_ADMINDOMENU_ERROR9";
    public static final String UI_ADMINDOMENU_ERROR10 =                                 "UI_ADMINDOMENU_ERROR10";
    public static final String UI_ADMINDOMENU_ERROR11 =                                 "UI_ADMINDOMENU_ERROR11";
    public static final String UI_ADMINDOMENU_ERROR12 =                                 "UI_ADMINDOMENU_ERROR12";
    public static final String UI_ADMINDOMENU_ERROR13 =                                 "UI_ADMINDOMENU_ERROR13";
    public static final String UI_ADMINDOMENU_ERROR14 =                                 "UI_ADMINDOMENU_ERROR14";
    public static final String UI_ADMINDOMENU_ERROR15 =                                 "UI_ADMINDOMENU_ERROR15";
    public static final String UI_ADMINDOMENU_ERROR16 =                                 "UI_ADMINDOMENU_ERROR16";
    public static final String UI_ADMINDOMENU_ERROR17 =                                 "UI_ADMINDOMENU_ERROR17";
    public static final String UI_ADMINDOMENU_ERROR18 =                                 "UI_ADMINDOMENU_ERROR18";
    public static final String UI_ADMINDOMENU_ERROR19 =                                 "UI_ADMINDOMENU_ERROR19";
    public static final String UI_ADMINDOMENU_ERROR20 =                                 "UI_ADMINDOMENU_ERROR20";
    public static final String UI_ADMINDOMENU_ERROR21 =                                 "UI_ADMINDOMENU_ERROR21";
    
    // UI_JS_ 
    public static final String UI_JS_RENAME_1                                          = "UI_JS_RENAME_1";
    public static final String UI_JS_RENAME_2                                          = "UI_JS_RENAME_2";
    public static final String UI_JS_SAVEAS_1                                          = "UI_JS_SAVEAS_1";
    public static final String UI_JS_SAVEAS_2                                          = "UI_JS_SAVEAS_2";

    // ResourceDoMenu Constants    
    public static final String UI_RESOURCEDOMENU_DELETE                                 = "UI_RESOURCEDOMENU_DELETE";
    public static final String UI_RESOURCEDOMENU_DELETE_RESOURCE                        = "UI_RESOURCEDOMENU_DELETE_RESOURCE";
    public static final String UI_RESOURCEDOMENU_EDIT                                   = "UI_RESOURCEDOMENU_EDIT";
    /**
     * EDIT_DN and EDIT_RESOURCEDN, like the other EDIT and EDIT_RESOURCE pairs here, are distinct
     * values. Using one where the other is expected looks up a different key.
     */
    public static final String UI_RESOURCEDOMENU_EDIT_DN                                = "UI_RESOURCEDOMENU_EDIT_DN";
    public static final String UI_RESOURCEDOMENU_EDIT_POLICIES                          = "UI_RESOURCEDOMENU_EDIT_POLICIES";
    public static final String UI_RESOURCEDOMENU_EDIT_RESOURCE                          = "UI_RESOURCEDOMENU_EDIT_RESOURCE";
    public static final String UI_RESOURCEDOMENU_EDIT_RESOURCEDN                        = "UI_RESOURCEDOMENU_EDIT_RESOURCEDN";
    public static final String UI_RESOURCEDOMENU_EDIT_RESOURCEPOLICIES                  = "UI_RESOURCEDOMENU_EDIT_RESOURCEPOLICIES";
    public static final String UI_RESOURCEDOMENU_EDIT_RESOURCERETRIES                   = "UI_RESOURCEDOMENU_EDIT_RESOURCERETRIES";
    public static final String UI_RESOURCEDOMENU_EDIT_RESOURCESCHEMA                    = "UI_RESOURCEDOMENU_EDIT_RESOURCESCHEMA";
    public static final String UI_RESOURCEDOMENU_EDIT_RETRIES                           = "UI_RESOURCEDOMENU_EDIT_RETRIES";
    public static final String UI_RESOURCEDOMENU_EDIT_SCHEMA                            = "UI_RESOURCEDOMENU_EDIT_SCHEMA";
    public static final String UI_RESOURCEDOMENU_FIND                                   = "UI_RESOURCEDOMENU_FIND";
    public static final String UI_RESOURCEDOMENU_NEW                                    = "UI_RESOURCEDOMENU_NEW";
    public static final String UI_RESOURCEDOMENU_NEW_RESOURCE                           = "UI_RESOURCEDOMENU_NEW_RESOURCE";
    public static final String UI_RESOURCEDOMENU_REFRESH_ACTIVE_SYNC_STATUS             = "UI_RESOURCEDOMENU_REFRESH_ACTIVE_SYNC_STATUS";
    public static final String UI_RESOURCEDOMENU_RENAME                                 = "UI_RESOURCEDOMENU_RENAME";
    public static final String UI_RESOURCEDOMENU_SAVEAS                                 = "UI_RESOURCEDOMENU_SAVEAS";
    public static final String UI_RESOURCEDOMENU_START_ACTIVE_SYNC                      = "UI_RESOURCEDOMENU_START_ACTIVE_SYNC";
    public static final String UI_RESOURCEDOMENU_STOP_ACTIVE_SYNC                       = "UI_RESOURCEDOMENU_STOP_ACTIVE_SYNC";
    public static final String UI_RESOURCEDOMENU_TEST_CONNECTION                        = "UI_RESOURCEDOMENU_TEST_CONNECTION";
    /**
     * Numbered from 1 to 16 with no gaps, independent of the UI_ADMINDOMENU_ERROR series above.
     * UI_RESOURCEDOMENU_ERROR1 and UI_ADMINDOMENU_ERROR1 are different keys, and a new one here
     * takes ERROR17.
     */
    public static final String UI_RESOURCEDOMENU_ERROR1                                 = "UI_RESOURCEDOMENU_ERROR1";
    public static final String UI_RESOURCEDOMENU_ERROR2                                 = "UI_RESOURCEDOMENU_ERROR2";
    public static final String UI_RESOURCEDOMENU_ERROR3                                 = "UI_RESOURCEDOMENU_ERROR3";
    public static final String UI_RESOURCEDOMENU_ERROR4                                 = "UI_RESOURCEDOMENU_ERROR4";
    public static final String UI_RESOURCEDOMENU_ERROR5                                 = "UI_RESOURCEDOMENU_ERROR5";
    public static final String UI_RESOURCEDOMENU_ERROR6                                 = "UI_RESOURCEDOMENU_ERROR6";
    public static final String UI_RESOURCEDOMENU_ERROR7                                 = "UI_RESOURCEDOMENU_ERROR7";
    public static final String UI_RESOURCEDOMENU_ERROR8                                 = "UI_RESOURCEDOMENU_ERROR8";
    public static final String UI_RESOURCEDOMENU_ERROR9                                 = "UI_RESOURCEDOMENU_ERROR9";
    public static final String UI_RESOURCEDOMENU_ERROR10                                = "UI_RESOURCEDOMENU_ERROR10";
    public static final String UI_RESOURCEDOMENU_ERROR11                                = "UI_RESOURCEDOMENU_ERROR11";
    public static final String UI_RESOURCEDOMENU_ERROR12                                = "UI_RESOURCEDOMENU_ERROR12";
    public static final String UI_RESOURCEDOMENU_ERROR13                                = "UI_RESOURCEDOMENU_ERROR13";
    public static final String UI_RESOURCEDOMENU_ERROR14                                = "UI_RESOURCEDOMENU_ERROR14";
    public static final String UI_RESOURCEDOMENU_ERROR15                                = "UI_RESOURCEDOMENU_ERROR15";    
    public static final String UI_RESOURCEDOMENU_ERROR16                                = "UI_RESOURCEDOMENU_ERROR16";    


    // FindObjectsDoMenu Constants
    public static final String UI_FINDOBJECTS_FIND =                                    "UI_FINDOBJECTS_FIND";
    public static final String UI_FINDOBJECTS_FIND_OBJECT =                             "UI_FINDOBJECTS_FIND_OBJECT";
    public static final String UI_FINDOBJECTS_SELECT_TYPE =                             "UI_FINDOBJECTS_SELECT_TYPE";
    public static final String UI_FINDOBJECTS_SELECT_ATTR_CONDS =                       "UI_FINDOBJECTS_SELECT_ATTR_CONDS";
    public static final String UI_FINDOBJECTS_SELECT_ATTRS_TO_GET =                     "UI_FINDOBJECTS_SELECT_ATTRS_TO_GET";
    public static final String UI_FINDOBJECTS_TYPE_NAME =                               "UI_FINDOBJECTS_TYPE_NAME";
    public static final String UI_FINDOBJECTS_AVAILABLE =                               "UI_FINDOBJECTS_AVAILABLE";
    public static final String UI_FINDOBJECTS_SELECT =                                  "UI_FINDOBJECTS_SELECT";
    public static final String UI_FINDOBJECTS_SELECTED =                                "UI_FINDOBJECTS_SELECTED";
    /**
     * Longer than the column alignment allows. The value still equals the name exactly.
     */
    public static final String UI_FINDOBJECTS_NOT_ALLOWED_TO_CHANGE_REQUIRED_SELECTED_ATTR = "UI_FINDOBJECTS_NOT_ALLOWED_TO_CHANGE_REQUIRED_SELECTED_ATTR";
    public static final String UI_FINDOBJECTS_NOT_ALLOWED_TO_CHANGE_REQUIRED_SELECTED_OPERATOR = "UI_FINDOBJECTS_NOT_ALLOWED_TO_CHANGE_REQUIRED_SELECTED_OPERATOR";
    public static final String UI_FINDOBJECTS_NOT_ALLOWED_TO_CHANGE_REQUIRED_VALUE = "UI_FINDOBJECTS_NOT_ALLOWED_TO_CHANGE_REQUIRED_VALUE";
    public static final String UI_FINDOBJECTS_FIND_RESULTS =                            "UI_FINDOBJECTS_FIND_RESULTS";
    public static final String UI_FINDOBJECTS_FIND_AND =                                "UI_FINDOBJECTS_FIND_AND";
    public static final String UI_FINDOBJECTS_WHERE =                                   "UI_FINDOBJECTS_WHERE";
    public static final String UI_FINDOBJECTS_RETURN_NO_MORE_THAN =                     "UI_FINDOBJECTS_RETURN_NO_MORE_THAN";
    public static final String UI_FINDOBJECTS_INCLUDE   =                               "UI_FINDOBJECTS_INCLUDE";
    public static final String UI_FINDOBJECTS_EXCLUDE   =                               "UI_FINDOBJECTS_EXCLUDE";

    // AttrCondition Constants
    public static final String ATTRCOND_MISSING_ATTRNAME =                              "ATTRCOND_MISSING_ATTRNAME";
    public static final String ATTRCOND_MISSING_OPERATOR =                              "ATTRCOND_MISSING_OPERATOR";
    public static final String ATTRCOND_MISSING_OPERAND =                               "ATTRCOND_MISSING_OPERAND";
    public static final String ATTRCOND_OPERATOR_TAKES_NO_OPERAND =                     "ATTRCOND_OPERATOR_TAKES_NO_OPERAND";
    public static final String ATTRCOND_OPERATOR_REQUIRES_A_LIST =                      "ATTRCOND_OPERATOR_REQUIRES_A_LIST";
    public static final String ATTRCOND_OPERATOR_REQUIRES_A_STRING =                    "ATTRCOND_OPERATOR_REQUIRES_A_STRING";
    public static final String ATTRCOND_ATTR_REQUIRES_NUMERIC_OPERAND =                 "ATTRCOND_ATTR_REQUIRES_NUMERIC_OPERAND";
    public static final String ATTRCOND_OPERATOR_NOT_SUPPORTED_FOR_ATTR =               "ATTRCOND_OPERATOR_NOT_SUPPORTED_FOR_ATTR";
    
    // ExtractUtil Constants
    public static final String CANNOT_READ_EXTRACT_FILE =                               "CANNOT_READ_EXTRACT_FILE";
    public static final String EXTRACT_FILE_IS_NOT_FILE =                               "EXTRACT_FILE_IS_NOT_FILE";
    public static final String NO_EXTRACT_FILE =                                        "NO_EXTRACT_FILE";
    public static final String EXTRACT_IN_PROGRESS =                                    "EXTRACT_IN_PROGRESS";

    // Task Constants
    public static final String TASK_HAS_NO_EXTENDED_RESULT =                            "TASK_HAS_NO_EXTENDED_RESULT";
    public static final String TASK_NO_SUBJECT_ERROR =                                  "TASK_NO_SUBJECT_ERROR";
    public static final String TASK_DEFINITION_DOES_NOT_EXIST =                         "TASK_DEFINITION_DOES_NOT_EXIST";
    public static final String TASK_EXECUTE_ERROR_NO_DEF =                              "TASK_EXECUTE_ERROR_NO_DEF";
    public static final String TASK_EXECUTE_ERROR_NO_EXEC =                             "TASK_EXECUTE_ERROR_NO_EXEC";
    public static final String TASK_LOCK_ERROR =                                        "TASK_LOCK_ERROR";
    public static final String TASK_LAUNCH_ERROR_NO_NAME =                              "TASK_LAUNCH_ERROR_NO_NAME";

    // Scheduler Constants
    public static final String SCHEDULER_ACTIVATE_FAILURE =                             "SCHEDULER_ACTIVATE_FAILURE";
    public static final String SCHEDULER_HEARTBEAT_FAILURE =                            "SCHEDULER_HEARTBEAT_FAILURE";
    public static final String SCHEDULER_DEACTIVATE_FAILURE =                           "SCHEDULER_DEACTIVATE_FAILURE";
    public static final String SCHEDULER_GENERAL_FAILURE =                              "SCHEDULER_GENERAL_FAILURE";
    public static final String SCHEDULER_MISSING_EXECUTOR_CACHE =                       "SCHEDULER_MISSING_EXECUTOR_CACHE";
    public static final String SCHEDULER_DEFINITION_ERROR =                             "SCHEDULER_DEFINITION_ERROR";
    public static final String SCHEDULER_BREAKING_LOCK =                                "SCHEDULER_BREAKING_LOCK";
    public static final String SCHEDULER_DELIVER_EVENT_FAILURE =                        "SCHEDULER_DELIVER_EVENT_FAILURE";
    public static final String SCHEDULER_DELETE_EVENT_FAILURE =                         "SCHEDULER_DELETE_EVENT_FAILURE";
    public static final String SCHEDULER_START_TASK_FAILURE =                           "SCHEDULER_START_TASK_FAILURE";
    public static final String SCHEDULER_START_SCHEDULE_FAILURE =                       "SCHEDULER_START_SCHEDULE_FAILURE";
    public static final String SCHEDULER_START_DAEMON_FAILURE =                         "SCHEDULER_START_DAEMON_FAILURE";
    public static final String SCHEDULER_AWAKEN_TASK_FAILURE =                          "SCHEDULER_AWAKEN_TASK_FAILURE";
    public static final String SCHEDULER_RECOVER_SERVER_FAILURE =                       "SCHEDULER_RECOVER_SERVER_FAILURE";
    public static final String SCHEDULER_RECOVER_TASK_FAILURE =                         "SCHEDULER_RECOVER_TASK_FAILURE";
    public static final String SCHEDULER_CLEANUP_FAILURE =                              "SCHEDULER_CLEANUP_FAILURE";
    public static final String SCHEDULER_SHUTDOWN_CLEANUP_FAILURE =                     "SCHEDULER_SHUTDOWN_CLEANUP_FAILURE";

    // Account File Java Menu
    public static final String UI_ACCT_JAVA_MENU_NEW_JUNCTION =                         "UI_ACCT_JAVA_MENU_NEW_JUNCTION";
    public static final String UI_ACCT_JAVA_MENU_REFRESH_ORG =                          "UI_ACCT_JAVA_MENU_REFRESH_ORG";
    public static final String UI_ACCT_JAVA_MENU_NEW_ORG =                              "UI_ACCT_JAVA_MENU_NEW_ORG";
    public static final String UI_ACCT_JAVA_MENU_NEW_USER =                             "UI_ACCT_JAVA_MENU_NEW_USER";
    public static final String UI_ACCT_JAVA_MENU_MOVE =                                 "UI_ACCT_JAVA_MENU_MOVE";
    public static final String UI_ACCT_JAVA_MENU_EDIT =                                 "UI_ACCT_JAVA_MENU_EDIT";
    public static final String UI_ACCT_JAVA_MENU_VIEW =                                 "UI_ACCT_JAVA_MENU_VIEW";
}
