package com.garrefen.msgcat;

/**
 * This interface holds only message keys. Interface fields are implicitly public, static and
 * final, so the written modifiers add nothing. Each value is a compile-time constant that javac
 * copies into every class that reads it, so a changed value reaches a caller only after that
 * caller is recompiled. Each value repeats its field name exactly, so the Java name and the key
 * are the same string. A renamed field should keep its old value unless the key is also changed
 * everywhere it is looked up. No two values here are equal, which keeps each field tied to one
 * key.
 */
public interface Messages {
   
    /**
     * The image title / alternate text for the user admin gif.
     */
    public static final String UI_ALTERNATE_TEXT_USER_ADMIN_GIF = "UI_ALTERNATE_TEXT_USER_ADMIN_GIF";
    
    /**
     * The image title / alternate text for the locked gif.
     */
    public static final String UI_ALTERNATE_TEXT_LOCKED_GIF = "UI_ALTERNATE_TEXT_LOCKED_GIF";
    
    /**
     * The menu title / alternate text for the lock icon that is in the top of the UI as the user icon
     */
    public static final String UI_ALTERNATE_TEXT_USER_ADMIN_CAP_LOCKED = "UI_ALTERNATE_TEXT_USER_ADMIN_CAP_LOCKED";
   
    /**
     * The image title / alternate text for the blank gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_BLANK_GIF = "UI_ALTERNATE_TEXT_TREE_BLANK_GIF";
    
    /**
     * The image title / alternate text for the vertical line gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_VERTICAL_LINE_GIF = "UI_ALTERNATE_TEXT_TREE_VERTICAL_LINE_GIF";
    
    /**
     * The image title / alternate text for the last line gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_LAST_LINE_GIF = "UI_ALTERNATE_TEXT_TREE_LAST_LINE_GIF";
    
    /**
     * The image title / alternate text for the middle line gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_MIDDLE_LINE_GIF = "UI_ALTERNATE_TEXT_TREE_MIDDLE_LINE_GIF";
    
    /**
     * The image title / alternate text for the handle down last gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_HANDLE_DOWN_LAST_GIF = "UI_ALTERNATE_TEXT_TREE_HANDLE_DOWN_LAST_GIF";
    
    /**
     * The image title / alternate text for the handle right last gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_HANDLE_RIGHT_LAST_GIF = "UI_ALTERNATE_TEXT_TREE_HANDLE_RIGHT_LAST_GIF";
    
    /**
     * The image title / alternate text for the handle down middle gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_HANDLE_DOWN_MIDDLE_GIF = "UI_ALTERNATE_TEXT_TREE_HANDLE_DOWN_MIDDLE_GIF";
    
    /**
     * The image title / alternate text for the handle right middle gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_HANDLE_RIGHT_MIDDLE_GIF = "UI_ALTERNATE_TEXT_TREE_HANDLE_RIGHT_MIDDLE_GIF";
    
    /**
     * The image title / alternate text for the leaf gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_LEAF_GIF = "UI_ALTERNATE_TEXT_TREE_LEAF_GIF";
    
    /**
     * The image title / alternate text for the leaf inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_LEAF_INACTIVE_GIF = "UI_ALTERNATE_TEXT_TREE_LEAF_INACTIVE_GIF";
    
    /**
     * The image title / alternate text for the folder gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_FOLDER_GIF = "UI_ALTERNATE_TEXT_TREE_FOLDER_GIF";
    
    /**
     * The image title / alternate text for the folder inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_FOLDER_INACTIVE_GIF = "UI_ALTERNATE_TEXT_TREE_FOLDER_INACTIVE_GIF";
    
    /**
     * The image title / alternate text for the organization gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_ORGANISATION_GIF = "UI_ALTERNATE_TEXT_TREE_ORGANISATION_GIF";
    
    /**
     * The image title / alternate text for the organization inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_ORGANISATION_INACTIVE_GIF = "UI_ALTERNATE_TEXT_TREE_ORGANISATION_INACTIVE_GIF";
    
    /**
     * The image title / alternate text for the domain gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_DOMAIN_GIF = "UI_ALTERNATE_TEXT_TREE_DOMAIN_GIF";
    
    /**
     * The image title / alternate text for the domain inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_DOMAIN_INACTIVE = "UI_ALTERNATE_TEXT_TREE_DOMAIN_INACTIVE";
    
    /**
     * The image title / alternate text for the person gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_PERSON_GIF = "UI_ALTERNATE_TEXT_TREE_PERSON_GIF";
    
    /**
     * The image title / alternate text for the person inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_PERSON_INACTIVE_GIF = "UI_ALTERNATE_TEXT_TREE_PERSON_INACTIVE_GIF";
    
    /**
     * The image title / alternate text for the group gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_GROUP_GIF = "UI_ALTERNATE_TEXT_TREE_GROUP_GIF";

    /**
     * The image title / alternate text for the group inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_GROUP_INACTIVE_GIF = "UI_ALTERNATE_TEXT_TREE_GROUP_INACTIVE_GIF";
    
    /**
     * The image title / alternate text for the left arrow gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_GIF = "UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_GIF";
    
    /**
     * The image title / alternate text for the left arrow inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_INACTIVE_GIF = "UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_INACTIVE_GIF";
    
    /**
     * The image title / alternate text for the right arrow gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_GIF = "UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_GIF";
    
    /**
     * The image title / alternate text for the right arrow inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_INACTIVE_GIF = "UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_INACTIVE_GIF";
    
    /**
     * The image title / alternate text for the left arrow start gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_START_GIF = "UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_START_GIF";
    
    /**
     * The image title / alternate text for the left arrow start inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_START_INACTIVE_GIF = "UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_START_INACTIVE_GIF";
    
    /**
     * The image title / alternate text for the right arrow end gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_END_GIF = "UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_END_GIF";
    
    /**
     * The image title / alternate text for the right arrow end inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_END_INACTIVE_GIF = "UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_END_INACTIVE_GIF";
    
    /**
     * The image title / alternate text for the left arrow fast gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_FAST_GIF = "UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_FAST_GIF";
    
    /**
     * The image title / alternate text for the left arrow fast inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_FAST_INACTIVE_GIF = "UI_ALTERNATE_TEXT_TREE_LEFT_ARROW_FAST_INACTIVE_GIF";
    
    /**
     * The image title / alternate text for the right arrow fast gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_FAST_GIF = "UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_FAST_GIF";
    
    /**
     * The image title / alternate text for the right arrow fast inactive gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_FAST_INACTIVE_GIF = "UI_ALTERNATE_TEXT_TREE_RIGHT_ARROW_FAST_INACTIVE_GIF";

    /**
     * The image title / alternate text for the search gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_SEARCH_GIF = "UI_ALTERNATE_TEXT_TREE_SEARCH_GIF";

    /**
     * The image title / alternate text for the sort up gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_SORT_UP_GIF = "UI_ALTERNATE_TEXT_TREE_SORT_UP_GIF";
    
    /**
     * The image title / alternate text for the sort down gif.
     */
    public static final String UI_ALTERNATE_TEXT_TREE_SORT_DOWN_GIF = "UI_ALTERNATE_TEXT_TREE_SORT_DOWN_GIF";    

    /**
     * The image title / alternate text for the sunIdentityManager gif.
     */
    public static final String UI_ALTERNATE_TEXT_SUN_IDENTITY_MANAGER_GIF = "UI_ALTERNATE_TEXT_SUN_IDENTITY_MANAGER_GIF";

    /**
     * Alt Text for a descending sort image.
     */
    public static final String UI_ALTERNATE_TEXT_DESCENDING_ORDER = "UI_ALTERNATE_TEXT_DESCENDING_ORDER";

    /**
     * Alt Text for a ascending sort image.
     */
    public static final String UI_ALTERNATE_TEXT_ASCENDING_ORDER = "UI_ALTERNATE_TEXT_ASCENDING_ORDER";

    /**
     * Error message to report no items were selected for deletion.
     */
    public static final String UI_AUDIT_POLICIES_JSP_DELETE_ERR_MSG = "UI_AUDIT_POLICIES_JSP_DELETE_ERR_MSG";
    
    /** 
     * The title for the Delete AuditPolicy Page.
     */
    public static final String UI_AUDIT_POLICIES_JSP_DELETE_POLICY_TITLE = "UI_AUDIT_POLICIES_JSP_DELETE_POLICY_TITLE";
    
    /** 
     * The subtitle for the Delete AuditPolicy Page.
     */
    public static final String UI_AUDIT_POLICIES_JSP_DELETE_POLICY_SUBTITLE = "UI_AUDIT_POLICIES_JSP_DELETE_POLICY_SUBTITLE";
    
    /** 
     * The title for the Create AuditPolicy Page.
     */
    public static final String UI_AUDITPOLICY_JSP_CREATE_NEW_TITLE = "UI_AUDITPOLICY_JSP_CREATE_NEW_TITLE";

    /** 
     * The title for the Edit AuditPolicy Page.
     */
    public static final String UI_AUDITPOLICY_JSP_EDIT_TITLE = "UI_AUDITPOLICY_JSP_EDIT_TITLE";

    /** 
     * Invalid policy rule name.
     */
    public static final String UI_JAVA_INVAILD_POLICY_RULE_NAME = "UI_JAVA_INVAILD_POLICY_RULE_NAME";

    /** 
     * Invalid rule name.
     */
    public static final String UI_JAVA_INVAILD_RULE_NAME = "UI_JAVA_INVAILD_RULE_NAME";
    
    /** 
     * No rules in policy.
     */
    public static final String UI_JAVA_NO_RULES_IN_POLICY = "UI_JAVA_NO_RULES_IN_POLICY";
    
    /** 
     * Audit Policies
     */
    public static final String UI_REPTS_JAVA_POLICY_LIST_TITLE = "UI_REPTS_JAVA_POLICY_LIST_TITLE";

    /** 
     * One Audit policy is assigned to your identity. You can view or edit it.
     */
    public static final String UI_REPTS_JAVA_POLICY_LIST_SUBTITLE = "UI_REPTS_JAVA_POLICY_LIST_SUBTITLE";    
    
    /** 
     * No Audit Poilcies are assigned to your identity.
     */
    public static final String UI_REPTS_JAVA_POLICY_LIST_EMPTY_TABLE = "UI_REPTS_JAVA_POLICY_LIST_EMPTY_TABLE";

    /** 
     * Audit Policy Name
     */
    public static final String _FM_AUDITPOLICY_NAME = "_FM_AUDITPOLICY_NAME";
    
    /** 
     * Audit Policy Description
     */
    public static final String _FM_AUDITPOLICY_DESCRIPTION = "_FM_AUDITPOLICY_DESCRIPTION";
    
    /** 
     * None defined
     */
    public static final String UI_REPTS_JAVA_POLICY_DESCRIPTION_NONE = "UI_REPTS_JAVA_POLICY_DESCRIPTION_NONE";
    
    /** 
     * New Audit Policy
     */
    public static final String UI_REPTS_JAVA_POLICY_NEW = "UI_REPTS_JAVA_POLICY_NEW";
    
    /** 
     * Delete Audit Policy
     */
    public static final String UI_REPTS_JAVA_POLICY_DELETE = "UI_REPTS_JAVA_POLICY_DELETE";

    /** 
     * Status / Activity
     */
    public static final String UI_LOG_REPT_NULL_LABEL = "UI_LOG_REPT_NULL_LABEL";

    /** 
     * Select the charts you want to display
     */
    public static final String UI_LOG_REPT_CHART_SELECT_HELP 
        = "UI_LOG_REPT_CHART_SELECT_HELP";
    
    /** 
     * Manage Charts
     */
    public static final String UI_LOG_REPT_MANAGE_CHARTS_TITLE
        = "UI_LOG_REPT_MANAGE_CHARTS_TITLE";
    
    /** 
     * Configure Reports
     */
    public static final String UI_REPORTS_JSP_TITLE_CONFIGURE_REPORTS
        = "UI_REPORTS_JSP_TITLE_CONFIGURE_REPORTS";
    
    /** 
     * IDM Reports
     */
    public static final String UI_REPORTS_REPORT_TYPE_IDM
        = "UI_REPORTS_REPORT_TYPE_IDM";
    
    /** 
     * Auditor Reports
     */
    public static final String UI_REPORTS_REPORT_TYPE_AUDITOR
        = "UI_REPORTS_REPORT_TYPE_AUDITOR";
    
    /** 
     * Launch Bulk Actions
     */
    public static final String UI_RESOURCEBULK_JSP_TITLE_LAUNCH_BULK_ACTIONS
        = "UI_RESOURCEBULK_JSP_TITLE_LAUNCH_BULK_ACTIONS";

    /** 
     * Select an action to launch, select users, then click Save.  The action is performed immediately. 
     */
    public static final String UI_RESOURCEBULK_JSP_SUBTITLE
        = "UI_RESOURCEBULK_JSP_SUBTITLE";    

    // /////////////////////////////////////////////////////////////////////////
    //
    //  Generic SYNC messages
    //
    // /////////////////////////////////////////////////////////////////////////
    
    public static final String SYNC_UNABLE_TO_LOAD_STATUS = "SYNC_UNABLE_TO_LOAD_STATUS";
    /**
     * Like the rest of this SYNC group, this key has no doc comment of its own, and its value
     * matches its field name character for character.
     */
    public static final String SYNC_UNABLE_TO_SAVE_STATUS = "SYNC_UNABLE_TO_SAVE_STATUS";
    public static final String SYNC_JMX_REGISTRATION_ERROR = "SYNC_JMX_REGISTRATION_ERROR";
    public static final String SYNC_MISSING_SOURCE_RESOURCE = "SYNC_MISSING_SOURCE_RESOURCE";
    public static final String SYNC_MISSING_CONFIGURATION = "SYNC_MISSING_CONFIGURATION";
    public static final String SYNC_INVALID_RESOURCE = "SYNC_INVALID_RESOURCE";
    public static final String SYNC_NO_SERVERS_SPECIFIED = "SYNC_NO_SERVERS_SPECIFIED";
    
    /**
     * Long Description for masthead gif.
     */
    public static final String UI_HELP_INDEX_LONG_DESC_MASTHEAD = "UI_HELP_INDEX_LONG_DESC_MASTHEAD";

    /**
     * Long Description for button gif.
     */
    public static final String UI_HELP_INDEX_LONG_DESC_BUTTON = "UI_HELP_INDEX_LONG_DESC_BUTTON";

    /**
     * Long Description for index content.
     */
    public static final String UI_HELP_INDEX_LONG_DESC_CONTENT = "UI_HELP_INDEX_LONG_DESC_CONTENT";
    
    // /////////////////////////////////////////////////////////////////////////
    //
    //  Audit Publisher Options Messages
    //
    // /////////////////////////////////////////////////////////////////////////
    
    public static final String AUDIT_PUBLISHER_MISSING_OPTION = "AUDIT_PUBLISHER_MISSING_OPTION";
    
    /**
     * From here on, publisher keys follow one pattern. Each type key is followed by that type's
     * option keys. Each option key is followed by a key whose value is the same string with _HELP
     * appended. A new option should add both keys and keep that suffix, so the label and its help
     * text stay paired by name.
     */
    public static final String AUDIT_PUBLISHER_TYPE_REPO = "AUDIT_PUBLISHER_TYPE_REPO";
    
    public static final String AUDIT_PUBLISHER_REPO_DESCRIPTION = "AUDIT_PUBLISHER_REPO_DESCRIPTION";
    
    public static final String AUDIT_PUBLISHER_REPO_OPTION_SERVICE = "AUDIT_PUBLISHER_REPO_OPTION_SERVICE";
    
    public static final String AUDIT_PUBLISHER_REPO_OPTION_SERVICE_HELP = "AUDIT_PUBLISHER_REPO_OPTION_SERVICE_HELP";
    
    public static final String AUDIT_PUBLISHER_REPO_OPTION_TAMPERRESISTANCE = "AUDIT_PUBLISHER_REPO_OPTION_TAMPERRESISTANCE";
    
    /**
     * The help key repeats the option key's spelling with _HELP added, so a change to one spelling
     * should be made to the other as well.
     */
    public static final String AUDIT_PUBLISHER_REPO_OPTION_TAMPERRESISTANCE_HELP = "AUDIT_PUBLISHER_REPO_OPTION_TAMPERRESISTANCE_HELP";

    /**
     * This key has no _HELP partner, unlike the option keys around it. Code that builds a help key
     * by adding _HELP would find no such key for it.
     */
    public static final String AUDIT_PUBLISHER_MISSING_CLASSNAME = "AUDIT_PUBLISHER_MISSING_CLASSNAME";

    public static final String AUDIT_PUBLISHER_TYPE_CONSOLE = "AUDIT_PUBLISHER_TYPE_CONSOLE";

    public static final String AUDIT_PUBLISHER_CONSOLE_OPTION_STDERR = "AUDIT_PUBLISHER_CONSOLE_OPTION_STDERR";

    public static final String AUDIT_PUBLISHER_CONSOLE_OPTION_STDERR_HELP = "AUDIT_PUBLISHER_CONSOLE_OPTION_STDERR_HELP";

    public static final String AUDIT_PUBLISHER_CONSOLE_OPTION_NEWLINE = "AUDIT_PUBLISHER_CONSOLE_OPTION_NEWLINE";

    public static final String AUDIT_PUBLISHER_CONSOLE_OPTION_NEWLINE_HELP = "AUDIT_PUBLISHER_CONSOLE_OPTION_NEWLINE_HELP";

    public static final String AUDIT_PUBLISHER_TYPE_FILE = "AUDIT_PUBLISHER_TYPE_FILE";

    /**
     * Like AUDIT_PUBLISHER_MISSING_CLASSNAME and AUDIT_PUBLISHER_MISSING_OPTION, this key stands
     * alone, without a _HELP partner.
     */
    public static final String AUDIT_PUBLISHER_FORMATTER_REQUIRED = "AUDIT_PUBLISHER_FORMATTER_REQUIRED";

    public static final String AUDIT_PUBLISHER_FILE_OPTION_DIRECTORY = "AUDIT_PUBLISHER_FILE_OPTION_DIRECTORY";

    public static final String AUDIT_PUBLISHER_FILE_OPTION_DIRECTORY_HELP = "AUDIT_PUBLISHER_FILE_OPTION_DIRECTORY_HELP";

    public static final String AUDIT_PUBLISHER_FILE_OPTION_PREFIX = "AUDIT_PUBLISHER_FILE_OPTION_PREFIX";

    public static final String AUDIT_PUBLISHER_FILE_OPTION_PREFIX_HELP = "AUDIT_PUBLISHER_FILE_OPTION_PREFIX_HELP";

    public static final String AUDIT_PUBLISHER_FILE_OPTION_BUFFERSIZE = "AUDIT_PUBLISHER_FILE_OPTION_BUFFERSIZE";

    public static final String AUDIT_PUBLISHER_FILE_OPTION_BUFFERSIZE_HELP = "AUDIT_PUBLISHER_FILE_OPTION_BUFFERSIZE_HELP";

    public static final String AUDIT_PUBLISHER_FILE_OPTION_NEWLINE = "AUDIT_PUBLISHER_FILE_OPTION_NEWLINE";

    public static final String AUDIT_PUBLISHER_FILE_OPTION_NEWLINE_HELP = "AUDIT_PUBLISHER_FILE_OPTION_NEWLINE_HELP";    

    /**
     * The MULTIFILE type key starts its own run of option keys after the FILE group. The FILE and
     * MULTIFILE prefixes are distinct, so keys in the two groups never collide even where their
     * option words match, as NEWLINE appears under both CONSOLE and FILE.
     */
    public static final String AUDIT_PUBLISHER_TYPE_MULTIFILE = "AUDIT_PUBLISHER_TYPE_MULTIFILE";
    
    public static final String AUDIT_PUBLISHER_MULTIFILE_OPTION_FULL_PATHNAME = "AUDIT_PUBLISHER_MULTIFILE_OPTION_FULL_PATHNAME";

    public static final String AUDIT_PUBLISHER_MULTIFILE_OPTION_FULL_PATHNAME_HELP = "AUDIT_PUBLISHER_MULTIFILE_OPTION_FULL_PATHNAME_HELP";
    
    public static final String AUDIT_PUBLISHER_MULTIFILE_OPTION_NUM_FILES = "AUDIT_PUBLISHER_MULTIFILE_OPTION_NUM_FILES";

    public static final String AUDIT_PUBLISHER_MULTIFILE_OPTION_NUM_FILES_HELP = "AUDIT_PUBLISHER_MULTIFILE_OPTION_NUM_FILES_HELP";
    
    public static final String AUDIT_PUBLISHER_MULTIFILE_OPTION_MAX_FILE_KB = "AUDIT_PUBLISHER_MULTIFILE_OPTION_MAX_FILE_KB";

    public static final String AUDIT_PUBLISHER_MULTIFILE_OPTION_MAX_FILE_KB_HELP = "AUDIT_PUBLISHER_MULTIFILE_OPTION_MAX_FILE_KB_HELP";

    public static final String AUDIT_PUBLISHER_TYPE_JDBC = "AUDIT_PUBLISHER_TYPE_JDBC";
    
    public static final String AUDIT_PUBLISHER_JDBC_OPTION_DRIVER_CLASS = "AUDIT_PUBLISHER_JDBC_OPTION_DRIVER_CLASS";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_DRIVER_CLASS_HELP = "AUDIT_PUBLISHER_JDBC_OPTION_DRIVER_CLASS_HELP";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_DRIVER_PREFIX = "AUDIT_PUBLISHER_JDBC_OPTION_DRIVER_PREFIX";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_DRIVER_PREFIX_HELP = "AUDIT_PUBLISHER_JDBC_OPTION_DRIVER_PREFIX_HELP";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_URL_TEMPLATE = "AUDIT_PUBLISHER_JDBC_OPTION_URL_TEMPLATE";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_URL_TEMPLATE_HELP = "AUDIT_PUBLISHER_JDBC_OPTION_URL_TEMPLATE_HELP";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_HOST = "AUDIT_PUBLISHER_JDBC_OPTION_HOST";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_HOST_HELP = "AUDIT_PUBLISHER_JDBC_OPTION_HOST_HELP";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_PORT = "AUDIT_PUBLISHER_JDBC_OPTION_PORT";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_PORT_HELP = "AUDIT_PUBLISHER_JDBC_OPTION_PORT_HELP";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_DATABASE = "AUDIT_PUBLISHER_JDBC_OPTION_DATABASE";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_DATABASE_HELP = "AUDIT_PUBLISHER_JDBC_OPTION_DATABASE_HELP";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_USER = "AUDIT_PUBLISHER_JDBC_OPTION_USER";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_USER_HELP = "AUDIT_PUBLISHER_JDBC_OPTION_USER_HELP";

    /**
     * The value is the name of a message key, not a password, and it holds no credential.
     */
    public static final String AUDIT_PUBLISHER_JDBC_OPTION_PASSWORD = "AUDIT_PUBLISHER_JDBC_OPTION_PASSWORD";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_PASSWORD_HELP = "AUDIT_PUBLISHER_JDBC_OPTION_PASSWORD_HELP";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_TABLE = "AUDIT_PUBLISHER_JDBC_OPTION_TABLE";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_TABLE_HELP = "AUDIT_PUBLISHER_JDBC_OPTION_TABLE_HELP";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_AUTO_SCHEMA = "AUDIT_PUBLISHER_JDBC_OPTION_AUTO_SCHEMA";

    public static final String AUDIT_PUBLISHER_JDBC_OPTION_AUTO_SCHEMA_HELP = "AUDIT_PUBLISHER_JDBC_OPTION_AUTO_SCHEMA_HELP";

    // /////////////////////////////////////////////////////////////////////////
    //
    //  Audit Formatter Names
    //
    // /////////////////////////////////////////////////////////////////////////
    
    public static final String AUDIT_FORMATTER_XML = "AUDIT_FORMATTER_XML";

    /**
     * The formatter keys sit apart from the publisher keys and have no _HELP partners. Like every
     * other key here, this value is exactly its field name.
     */
    public static final String AUDIT_FORMATTER_ULF = "AUDIT_FORMATTER_ULF";
    
    // /////////////////////////////////////////////////////////////////////////
    //
    //  Workflow diagram strings
    //
    // /////////////////////////////////////////////////////////////////////////
    
    /** Diagram title. */
    public static final String UI_DIAGRAM_TITLE = "UI_DIAGRAM_TITLE";

    /** Message displayed in diagram to show which transitions were taken. */
    public static final String UI_DIAGRAM_PATHS_TAKEN = "UI_DIAGRAM_PATHS_TAKEN";

    /** Message displayed to describe the active steps in the diagram. */
    public static final String UI_DIAGRAM_ACTIVE_STEPS = "UI_DIAGRAM_ACTIVE_STEPS";

    /** Message displayed to describe the inactive steps in the diagram. */
    public static final String UI_DIAGRAM_INACTIVE_STEPS = "UI_DIAGRAM_INACTIVE_STEPS";

    /** Diagram placeholder named displayed after the process has started. */
    public static final String UI_DIAGRAM_ACTIVITY_START = "UI_DIAGRAM_ACTIVITY_START";

    /** Diagram placeholder named displayed after the process has completed. */
    public static final String UI_DIAGRAM_ACTIVITY_END = "UI_DIAGRAM_ACTIVITY_END";

    /** Diagram placeholder named displayed at the end of a step for the process to display a message. */
    public static final String UI_DIAGRAM_ACTIVITY_MESSAGE_END = "UI_DIAGRAM_ACTIVITY_MESSAGE_END";

    /** Diagram placeholder for the activity between the forms where the APPROVE step is taken. */
    public static final String UI_DIAGRAM_ACTIVITY_APPROVE = "UI_DIAGRAM_ACTIVITY_APPROVE";

    /** Diagram placeholder for the activity between the forms where the PROVISION step is taken. */
    public static final String UI_DIAGRAM_ACTIVITY_PROVISION = "UI_DIAGRAM_ACTIVITY_PROVISION";

    /** Diagram placeholder for the activity between the forms where the GET_APPROVALS step is taken. */
    public static final String UI_DIAGRAM_ACTIVITY_GET_APPROVALS = "UI_DIAGRAM_ACTIVITY_GET_APPROVALS";

    /** Diagram placeholder for the activity between the forms where the NO_APPROVALS step is taken. */
    public static final String UI_DIAGRAM_ACTIVITY_NO_APPROVALS = "UI_DIAGRAM_ACTIVITY_NO_APPROVALS";

    /** Diagram placeholder for the activity between the forms where the NOTIFY step is taken. */
    public static final String UI_DIAGRAM_ACTIVITY_NOTIFY = "UI_DIAGRAM_ACTIVITY_NOTIFY";
    
    // /////////////////////////////////////////////////////////////////////////
    //  Result Page
    // /////////////////////////////////////////////////////////////////////////
    
    public static final String UI_JSP_RESULTSPAGE_RESULT_ERROR = "UI_JSP_RESULTSPAGE_RESULT_ERROR";
    
    /**
     * The result-page keys share the UI_JSP_RESULTSPAGE_RESULT prefix, and each value repeats its
     * field name.
     */
    public static final String UI_JSP_RESULTSPAGE_RESULT_ALERT_ERR_SUMMARY = "UI_JSP_RESULTSPAGE_RESULT_ALERT_ERR_SUMMARY";
}
