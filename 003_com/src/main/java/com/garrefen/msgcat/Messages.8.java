package com.garrefen.msgcat;

/**
 * Every field here is implicitly public, static and final, and each value is a compile-time
 * constant spelled the same as its own identifier. Java inlines such constants into every class
 * that reads them, so a changed value reaches a caller only after that caller is recompiled.
 * Because identifiers in one interface must be unique, keeping each value equal to its name also
 * keeps every value unique. A value that breaks this pattern could silently collide with another
 * field's string.
 */
public interface Messages {

    // Administrator Change My Password Answers
    String UI_ADMN_CHG_MY_PWD_MSG = "UI_ADMN_CHG_MY_PWD_MSG";
    String UI_ADMN_CHG_MY_ANSWERS_TITLE = "UI_ADMN_CHG_MY_ANSWERS_TITLE";
    String UI_ADMN_CHG_USR_PWD_TITLE = "UI_ADMN_CHG_USR_PWD_TITLE";
    String UI_ADMN_RST_USR_PWD_TITLE = "UI_ADMN_RST_USR_PWD_TITLE";

    /**
     * The numbered suffixes are part of each string, so MSG1, MSG2 and MSG3 are three separate
     * keys. Nothing in this file orders them or links them as a set. Renumbering one changes its
     * key.
     */
    String UI_ADMN_CHG_PWD_MSG1 = "UI_ADMN_CHG_PWD_MSG1";
    String UI_ADMN_CHG_PWD_MSG2 = "UI_ADMN_CHG_PWD_MSG2";
    String UI_ADMN_CHG_PWD_MSG3 = "UI_ADMN_CHG_PWD_MSG3";

    String UI_ADMN_RST_PWD_MSG1 = "UI_ADMN_RST_PWD_MSG1";
    String UI_ADMN_RST_PWD_MSG2 = "UI_ADMN_RST_PWD_MSG2";

    String UI_USER_NAME      = "UI_USER_NAME";

    // My Inbox
    String UI_VIEW_INBOX        = "UI_VIEW_INBOX";
    String UI_VIEW_TASK_STATUS = "UI_VIEW_TASK_STATUS";
    String UI_INBOX             = "UI_INBOX";
    String UI_OTHER_WORK_ITEMS  = "UI_OTHER_WORK_ITEMS";
    String UI_OTHER_WORK_ITEM_SUBTITLE = "UI_OTHER_WORK_ITEM_SUBTITLE";
    String UI_INBOX_ITEM_EDIT_LONG    = "UI_INBOX_ITEM_EDIT_LONG";
    String UI_INBOX_ITEM_EDIT   = "UI_INBOX_ITEM_EDIT";

    String UI_REQUEST_UPDATE_DIST_LIST  = "UI_REQUEST_UPDATE_DIST_LIST";
    String UI_REQUEST_NEW_DIST_LIST     = "UI_REQUEST_NEW_DIST_LIST";
    String UI_REQUEST_UPDATE_GROUP_MEM  = "UI_REQUEST_UPDATE_GROUP_MEM";
    String UI_REQUEST_UPDATE_TO_GROUP   = "UI_REQUEST_UPDATE_TO_GROUP";
    String UI_REQUEST_NEW_GROUP         = "UI_REQUEST_NEW_GROUP";

    // Start Process
    String UI_START_PROCESS         = "UI_START_PROCESS";
    String UI_CHECK_PROCESS_STATUS  = "UI_CHECK_PROCESS_STATUS";
    String UI_PROCESS_STATUS        = "UI_PROCESS_STATUS";

    // ----------------------------------------------------------------------
    //
    // Buttons, Dialog & Page Titles & Standard Labels
    //
    // ----------------------------------------------------------------------

    String UI_CHG_RES_ACCT_PWD_LABEL = "UI_CHG_RES_ACCT_PWD_LABEL";
    String UI_CHG_PWD_LABEL = "UI_CHG_PWD_LABEL";
    String UI_RST_PWD_LABEL = "UI_RST_PWD_LABEL";
    String UI_CHG_ANSWERS_LABEL = "UI_CHG_ANSWERS_LABEL";
    String UI_APPLY_LABEL = "UI_APPLY_LABEL";
    String UI_CANCEL_LABEL = "UI_CANCEL_LABEL";

    String UI_CURRENT_PASSWORD_LABEL = "UI_CURRENT_PASSWORD_LABEL";
    String UI_SUBMIT_LABEL              = "UI_SUBMIT_LABEL";
    String UI_RETURN_LABEL              = "UI_RETURN_LABEL";
    String UI_ASSIGN_LABEL              = "UI_ASSIGN_LABEL";

    String UI_SAVE_LABEL                = "UI_SAVE_LABEL";
    String UI_SAVE_IN_BACKGROUND_LABEL  = "UI_SAVE_IN_BACKGROUND_LABEL";
    String UI_VERIFY_LABEL              = "UI_VERIFY_LABEL";
    String UI_FIND_LABEL                = "UI_FIND_LABEL";
    String UI_EDIT_LABEL                = "UI_EDIT_LABEL";
    String UI_VIEW_LABEL                = "UI_VIEW_LABEL";
    String UI_ENABLE_LABEL              = "UI_ENABLE_LABEL";
    String UI_DISABLE_LABEL             = "UI_DISABLE_LABEL";
    String UI_MOVE_LABEL                = "UI_MOVE_LABEL";
    String UI_SCAN_USER_LABEL           = "UI_SCAN_USER_LABEL";
    String UI_REFRESH_LABEL             = "UI_REFRESH_LABEL";
    String UI_UNLOCK_LABEL              = "UI_UNLOCK_LABEL";
    String UI_RENAME_LABEL              = "UI_RENAME_LABEL";
    String UI_UPDATE_LABEL              = "UI_UPDATE_LABEL";
    String UI_SCAN_LABEL                = "UI_SCAN_LABEL";
    String UI_DEPROVISION_LABEL         = "UI_DEPROVISION_LABEL";
    String UI_UNLINK_LABEL              = "UI_UNLINK_LABEL";
    String UI_UNASSIGN_LABEL            = "UI_UNASSIGN_LABEL";
    String UI_AUDIT_REPORT_LABEL        = "UI_AUDIT_REPORT_LABEL";
    /**
     * DOTS, ELLIPSIS and plain variants are distinct keys. For example, UI_DEL_DOTS_LABEL,
     * UI_DEL_LABEL and UI_DELETE_LABEL are three different strings, so editing one never changes
     * the others.
     */
    String UI_DEL_DOTS_LABEL            = "UI_DEL_DOTS_LABEL";
    String UI_NEW_DOTS_LABEL            = "UI_NEW_DOTS_LABEL";
    String UI_NEW_LABEL                 = "UI_NEW_LABEL";
    String UI_DEL_LABEL                 = "UI_DEL_LABEL";
    String UI_DELETE_LABEL              = "UI_DELETE_LABEL";
    String UI_SELECT_FROM_SEARCH_LABEL  = "UI_SELECT_FROM_SEARCH_LABEL";
    String UI_ADD_FROM_SEARCH_LABEL     = "UI_ADD_FROM_SEARCH_LABEL";
    String UI_SEARCH_DOTS_LABEL         = "UI_SEARCH_DOTS_LABEL";
    String UI_DOTS_LABEL                = "UI_DOTS_LABEL";
    String UI_SEARCH_LABEL              = "UI_SEARCH_LABEL";
    String UI_FILTER_LABEL              = "UI_FILTER_LABEL";
    String UI_EXTRACT_DOTS_LABEL        = "UI_EXTRACT_DOTS_LABEL";
    String UI_EXTRACT_LABEL             = "UI_EXTRACT_LABEL";
    String UI_DOWNLOAD_DOTS_LABEL       = "UI_DOWNLOAD_DOTS_LABEL";
    String UI_UPLOAD_DOTS_LABEL         = "UI_UPLOAD_DOTS_LABEL";
    String UI_UPLOAD_LABEL              = "UI_UPLOAD_LABEL";
    String UI_TEST_LABEL                = "UI_TEST_LABEL";
    String UI_TEMPLATES_LABEL           = "UI_TEMPLATES_LABEL";
    String UI_MOVEUP_LABEL              = "UI_MOVEUP_LABEL";
    String UI_MOVEDOWN_LABEL            = "UI_MOVEDOWN_LABEL";
    String UI_MOVETOTOP_LABEL           = "UI_MOVETOTOP_LABEL";
    String UI_MOVETOBOTTOM_LABEL        = "UI_MOVETOBOTTOM_LABEL";
    String UI_CREATE_LABEL              = "UI_CREATE_LABEL";
    String UI_RETURN_TO_EDIT_LABEL      = "UI_RETURN_TO_EDIT_LABEL";
    String UI_RUN_LABEL                 = "UI_RUN_LABEL";
    String UI_SUSPEND_LABEL             = "UI_SUSPEND_LABEL";
    String UI_RESUME_LABEL              = "UI_RESUME_LABEL";
    String UI_TERMINATE_LABEL           = "UI_TERMINATE_LABEL";
    String UI_TESTCONNECTION_LABEL      = "UI_TESTCONNECTION_LABEL";
    /**
     * FAILED and FAILED_ALERT are separate keys, and so are SUCCESS and SUCCESS_ALERT. A caller
     * gets the alert form only by naming it explicitly.
     */
    String UI_TESTCONNECTION_FAILED     = "UI_TESTCONNECTION_FAILED";
    String UI_TESTCONNECTION_SUCCESS    = "UI_TESTCONNECTION_SUCCESS";
    String UI_TESTCONNECTION_SUCCESS_ALERT = "UI_TESTCONNECTION_SUCCESS_ALERT";
    String UI_TESTCONNECTION_FAILED_ALERT  = "UI_TESTCONNECTION_FAILED_ALERT";
    String UI_CONFIG_MANAGED_RESOURCES  = "UI_CONFIG_MANAGED_RESOURCES";
    String UI_CONFIGURE_LABEL           = "UI_CONFIGURE_LABEL";
    String UI_DISMISS_LABEL             = "UI_DISMISS_LABEL";
    String UI_SEND_USERID_LABEL         = "UI_SEND_USERID_LABEL";
    String UI_RECOVER_LOGIN_LABEL       = "UI_RECOVER_LOGIN_LABEL";
    String UI_EDIT_SCHEMA_LABEL         = "UI_EDIT_SCHEMA_LABEL";
    String UI_EDIT_DN_LABEL             = "UI_EDIT_DN_LABEL";
    String UI_DEL_ROW_LABEL             = "UI_DEL_ROW_LABEL";
    String UI_NEW_ROW_LABEL             = "UI_NEW_ROW_LABEL";
    String UI_ADD_ROW_LABEL             = "UI_ADD_ROW_LABEL";
    String UI_REMOVE_ROW_LABEL          = "UI_REMOVE_ROW_LABEL";

    String UI_OK_LABEL              = "UI_OK_LABEL";
    String UI_PROCEED_LABEL         = "UI_PROCEED_LABEL";
    String UI_BACK_LABEL            = "UI_BACK_LABEL";
    String UI_RETURN_TO_MAIN_MENU   = "UI_RETURN_TO_MAIN_MENU";
    String UI_DONE_LABEL            = "UI_DONE_LABEL";
    String UI_GOTO_PAGE_LABEL       = "UI_GOTO_PAGE_LABEL";
    String UI_NEXT_LABEL            = "UI_NEXT_LABEL";
    String UI_FINISH_LABEL          = "UI_FINISH_LABEL";
    String UI_ADD_LABEL             = "UI_ADD_LABEL";
    String UI_ADD_ELLIPSIS_LABEL    = "UI_ADD_ELLIPSIS_LABEL";
    String UI_SET_LABEL             = "UI_SET_LABEL";
    String UI_REMOVE_LABEL          = "UI_REMOVE_LABEL";
    String UI_CLEAR_LABEL           = "UI_CLEAR_LABEL";

    /**
     * These values carry no _LABEL suffix, and the suffix is part of the string. Adding one, as in
     * UI_YES_LABEL, would produce a different key from UI_YES.
     */
    String UI_YES                       = "UI_YES";
    String UI_NO                        = "UI_NO";
    String UI_NONE                      = "UI_NONE";
    String UI_MISSING                   = "UI_MISSING";
    String UI_MYSELF                    = "UI_MYSELF";
    String UI_SELECT                    = "UI_SELECT";
    String UI_ALWAYS                    = "UI_ALWAYS";
    String UI_NEVER                     = "UI_NEVER";
    String UI_STOP_LOADING              = "UI_STOP_LOADING";
    String UI_CLICK_BACK                = "UI_CLICK_BACK";

    String UI_ERROR_TAG                 = "UI_ERROR_TAG";

    String UI_TEXT_ADD                  = "UI_TEXT_ADD";
    String UI_TEXT_ADD_MSG              = "UI_TEXT_ADD_MSG";
    String UI_TEXT_REMOVE               = "UI_TEXT_REMOVE";
    String UI_TEXT_REMOVE_MSG           = "UI_TEXT_REMOVE_MSG";
    String UI_TEXT_MOVE_UP              = "UI_TEXT_MOVE_UP";
    String UI_TEXT_MOVE_DOWN            = "UI_TEXT_MOVE_DOWN";

    /**
     * Tabs and extra spaces before "=" affect only layout. The value still matches the identifier.
     */
    String UI_ADMINID_LABEL 			= "UI_ADMINID_LABEL";
    String UI_USERID_LABEL 				= "UI_USERID_LABEL";
    String UI_PWD_LABEL 				= "UI_PWD_LABEL";

    // View For Master Change or Change Account
    String UI_SINGLE_RES_RST_LABEL   	= "UI_SINGLE_RES_RST_LABEL";
    String UI_MULTI_RES_RST_LABEL   	= "UI_MULTI_RES_RST_LABEL";
    String UI_MULTI_RES_PWD_RST_SYNC_LABEL = "UI_MULTI_RES_PWD_RST_SYNC_LABEL";
    String UI_MULTI_RES_CHECKBOX_RST_LABEL = "UI_MULTI_RES_CHECKBOX_RST_LABEL";

    String UI_COMMON_ATTRIBUTES = "UI_COMMON_ATTRIBUTES";
    /**
     * PAGEXOFN and PAGEXOFSOFTN differ only inside the string and are two unrelated keys.
     */
    String UI_PAGESELECT_PAGEXOFN_LABEL = "UI_PAGESELECT_PAGEXOFN_LABEL";
    String UI_PAGESELECT_PAGEXOFSOFTN_LABEL = "UI_PAGESELECT_PAGEXOFSOFTN_LABEL";

    // ----------------------------------------------------------------------
    //
    // Buttons, Dialog & Page Titles Specific to Accounts Tasks / Views
    //
    // ----------------------------------------------------------------------

    String UI_ACCT_LIST_ACCTS      		= "UI_ACCT_LIST_ACCTS";

    String UI_ACCT_FIND_USRS			= "UI_ACCT_FIND_USRS";
    String UI_ACCT_EXTRACT_TO_FILE      = "UI_ACCT_EXTRACT_TO_FILE";
    /**
     * Each USERS_AND_DIRECTORIES constant is a separate key from its ACCT counterpart. For
     * example, UI_ACCT_EXTRACT_TO_FILE and UI_USERS_AND_DIRECTORIES_EXTRACT_TO_FILE share no
     * value, so each must be changed on its own.
     */
    String UI_USERS_AND_DIRECTORIES_EXTRACT_TO_FILE = "UI_USERS_AND_DIRECTORIES_EXTRACT_TO_FILE";
    String UI_ACCT_LOAD_FROM_FILE       = "UI_ACCT_LOAD_FROM_FILE";
    String UI_USERS_AND_DIRECTORIES_LOAD_FROM_FILE = "UI_USERS_AND_DIRECTORIES_LOAD_FROM_FILE";
    String UI_ACCT_BULK_ACTIONS      	= "UI_ACCT_BULK_ACTIONS";
    String UI_USERS_AND_DIRECTORIES_BULK_ACTIONS = "UI_USERS_AND_DIRECTORIES_BULK_ACTIONS";
    String UI_ACCT_LOAD_FROM_RESOURCE   = "UI_ACCT_LOAD_FROM_RESOURCE";
    String UI_USERS_AND_DIRECTORIES_LOAD_FROM_RESOURCE = "UI_USERS_AND_DIRECTORIES_LOAD_FROM_RESOURCE";
    /**
     * The HELP variant is a separate key from the plain one, following the same pattern as
     * UI_ACCT_FIND_LIMIT_RESULTS and its HELP key.
     */
    String UI_ACCT_MANAGE_IDMX_USER     = "UI_ACCT_MANAGE_IDMX_USER";
    String UI_ACCT_MANAGE_IDMX_USER_HELP    = "UI_ACCT_MANAGE_IDMX_USER_HELP";

    String UI_ACCT_EXTRACT_TO_FILE_TITLE    	= "UI_ACCT_EXTRACT_TO_FILE_TITLE";
    String UI_ACCT_EXTRACT_TO_FILE_SUBTITLE     = "UI_ACCT_EXTRACT_TO_FILE_SUBTITLE";
    String UI_ACCT_RECON_RES       		= "UI_ACCT_RECON_RES";
    String UI_USERS_AND_DIRECTORIES_RECON_RES = "UI_USERS_AND_DIRECTORIES_RECON_RES";
    String UI_ACCT_RECON_ACCT      		= "UI_ACCT_RECON_ACCT";
    String UI_ACCT_RECON_STAT      		= "UI_ACCT_RECON_STAT";

    String UI_ACCT_LIST_USER_TITLE 		= "UI_ACCT_LIST_USER_TITLE";
    String UI_ACCT_LIST_SUBTITLE   		= "UI_ACCT_LIST_SUBTITLE";
    String UI_ACCT_LIST_APPLET_TITLE   	= "UI_ACCT_LIST_APPLET_TITLE";
    String UI_ACCT_CRT_USR_TITLE   		= "UI_ACCT_CRT_USR_TITLE";
    String UI_ACCT_EDIT_USR_TITLE   	= "UI_ACCT_EDIT_USR_TITLE";
    String UI_ACCT_LIST_USERS_TITLE   	= "UI_ACCT_LIST_USERS_TITLE";

    String UI_ACCT_VIEW_USR_TITLE   		= "UI_ACCT_VIEW_USR_TITLE";
    String UI_ACCT_CRT_SUBTITLE			= "UI_ACCT_CRT_SUBTITLE";
    String UI_ACCT_FIND_SUBTITLE		= "UI_ACCT_FIND_SUBTITLE";
    String UI_ACCT_FIND_RESET       	= "UI_ACCT_FIND_RESET";

    String UI_ACCT_FIND_ADVANCED_SEARCH    = "UI_ACCT_FIND_ADVANCED_SEARCH";
    String UI_ACCT_FIND_LIMIT_RESULTS      = "UI_ACCT_FIND_LIMIT_RESULTS";
    String UI_ACCT_FIND_LIMIT_RESULTS_HELP = "UI_ACCT_FIND_LIMIT_RESULTS_HELP";
    String UI_ACCT_FIND_ADVANCED_SUBTITLE  = "UI_ACCT_FIND_ADVANCED_SUBTITLE";

    // administrator query field labels
    String UI_ACCT_FIND_QUERY              = "UI_ACCT_FIND_QUERY";
    String UI_ACCT_FIND_QUERY_AND          = "UI_ACCT_FIND_QUERY_AND";
    String UI_ACCT_FIND_QUERY_BETWEEN      = "UI_ACCT_FIND_QUERY_BETWEEN";
    String UI_ACCT_FIND_QUERY_OR            = "UI_ACCT_FIND_QUERY_OR";
    String UI_ACCT_FIND_QUERY_WHAT        =  "UI_ACCT_FIND_QUERY_WHAT";
    String UI_ACCT_FIND_QUERY_HAS        =    "UI_ACCT_FIND_QUERY_HAS";
    String UI_ACCT_FIND_QUERY_INCOMPLETE = "UI_ACCT_FIND_QUERY_INCOMPLETE";

    /**
     * Each heading key (for example DISABLEMENT, LOCKED or PROVISIONING) sits beside the keys for
     * its choices. They are still independent strings, so removing a heading leaves its choices in
     * place.
     */
    String UI_ACCT_FIND_QUERY_DISABLEMENT         = "UI_ACCT_FIND_QUERY_DISABLEMENT";
    String UI_ACCT_FIND_QUERY_DISABLEMENT_NONE    = "UI_ACCT_FIND_QUERY_DISABLEMENT_NONE";
    String UI_ACCT_FIND_QUERY_DISABLEMENT_PARTIAL = "UI_ACCT_FIND_QUERY_DISABLEMENT_PARTIAL";
    String UI_ACCT_FIND_QUERY_DISABLEMENT_FULL    = "UI_ACCT_FIND_QUERY_DISABLEMENT_FULL";

    String UI_ACCT_FIND_QUERY_LOCKED              = "UI_ACCT_FIND_QUERY_LOCKED";
    String UI_ACCT_FIND_QUERY_IS_LOCKED           = "UI_ACCT_FIND_QUERY_IS_LOCKED";
    String UI_ACCT_FIND_QUERY_NOT_LOCKED          = "UI_ACCT_FIND_QUERY_NOT_LOCKED";

    String UI_ACCT_FIND_QUERY_PROVISIONING         = "UI_ACCT_FIND_QUERY_PROVISIONING";
    String UI_ACCT_FIND_QUERY_PROVISIONING_NONE    = "UI_ACCT_FIND_QUERY_PROVISIONING_NONE";
    String UI_ACCT_FIND_QUERY_PROVISIONING_PARTIAL = "UI_ACCT_FIND_QUERY_PROVISIONING_PARTIAL";
    String UI_ACCT_FIND_QUERY_PROVISIONING_FULL    = "UI_ACCT_FIND_QUERY_PROVISIONING_FULL";

    String UI_ACCT_FIND_QUERY_RES_ASSIGNMENT = "UI_ACCT_FIND_QUERY_RES_ASSIGNMENT";
    String UI_ACCT_FIND_QUERY_ASSIGNED_RESOURCE_NAME = "UI_ACCT_FIND_QUERY_ASSIGNED_RESOURCE_NAME";

    String UI_ACCT_FIND_QUERY_ROLE_ASSIGNMENT = "UI_ACCT_FIND_QUERY_ROLE_ASSIGNMENT";
    String UI_ACCT_FIND_QUERY_ASSIGNED_ROLE_NAME = "UI_ACCT_FIND_QUERY_ASSIGNED_ROLE_NAME";

    String UI_ACCT_FIND_QUERY_ORG_MEMBERSHIP     = "UI_ACCT_FIND_QUERY_ORG_MEMBERSHIP";
    String UI_ACCT_FIND_QUERY_ORG_MEMBER_DIRECT   = "UI_ACCT_FIND_QUERY_ORG_MEMBER_DIRECT";
    String UI_ACCT_FIND_QUERY_ORG_MEMBER_DESCENT  = "UI_ACCT_FIND_QUERY_ORG_MEMBER_DESCENT";

    String UI_ACCT_FIND_QUERY_ORG_CONTROL          = "UI_ACCT_FIND_QUERY_ORG_CONTROL";
    String UI_ACCT_FIND_QUERY_ORG_CONTROL_ANY      = "UI_ACCT_FIND_QUERY_ORG_CONTROL_ANY";
    String UI_ACCT_FIND_QUERY_ORG_CONTROL_NONE     = "UI_ACCT_FIND_QUERY_ORG_CONTROL_NONE";
    String UI_ACCT_FIND_QUERY_ORG_CONTROL_SPECIFIC = "UI_ACCT_FIND_QUERY_ORG_CONTROL_SPECIFIC";

    String UI_ACCT_FIND_QUERY_CAPABILITIES          = "UI_ACCT_FIND_QUERY_CAPABILITIES";
    String UI_ACCT_FIND_QUERY_CAPABILITIES_ANY      = "UI_ACCT_FIND_QUERY_CAPABILITIES_ANY";
    String UI_ACCT_FIND_QUERY_CAPABILITIES_NONE     = "UI_ACCT_FIND_QUERY_CAPABILITIES_NONE";
    String UI_ACCT_FIND_QUERY_CAPABILITIES_SPECIFIC = "UI_ACCT_FIND_QUERY_CAPABILITIES_SPECIFIC";

    String UI_ACCT_FIND_QUERY_ADMIN_ROLE           = "UI_ACCT_FIND_QUERY_ADMIN_ROLE";

    /**
     * The ANY, NONE and SPECIFIC choices recur under ORG_CONTROL, CAPABILITIES and ADMIN_ROLE with
     * different prefixes. That gives three distinct strings per suffix, and none is shared across
     * groups.
     */
    String UI_ACCT_FIND_QUERY_ADMIN_ROLE_ANY        = "UI_ACCT_FIND_QUERY_ADMIN_ROLE_ANY";
    String UI_ACCT_FIND_QUERY_ADMIN_ROLE_NONE       = "UI_ACCT_FIND_QUERY_ADMIN_ROLE_NONE";
    String UI_ACCT_FIND_QUERY_ADMIN_ROLE_SPECIFIC   = "UI_ACCT_FIND_QUERY_ADMIN_ROLE_SPECIFIC";

    String UI_ACCT_FIND_QUERY_GENERIC_ATTRIBUTE_CONDITION = "UI_ACCT_FIND_QUERY_GENERIC_ATTRIBUTE_CONDITION";

    /**
     * NO, SOME and ALL form a three-way set only by naming. No constant here enforces that exactly
     * these three exist.
     */
    String UI_ACCT_FIND_QUERY_NO_RESOURCES      = "UI_ACCT_FIND_QUERY_NO_RESOURCES";
    String UI_ACCT_FIND_QUERY_SOME_RESOURCES    = "UI_ACCT_FIND_QUERY_SOME_RESOURCES";
    String UI_ACCT_FIND_QUERY_ALL_RESOURCES     = "UI_ACCT_FIND_QUERY_ALL_RESOURCES";

   /**
    * The shorter indent on this line has no effect on the constant.
    */
   String UI_ACCT_FIND_ADD_CONDITION = "UI_ACCT_FIND_ADD_CONDITION";
    String UI_ACCT_FIND_REMOVE_CONDITION = "UI_ACCT_FIND_REMOVE_CONDITION";
    String UI_ACCT_FIND_ADD_CLAUSE = "UI_ACCT_FIND_ADD_CLAUSE";
    
}
