package com.garrefen.msgcat;

/**
 * Every field here is a compile-time String constant, so the Java compiler copies its value into
 * each class that reads it. Changing a value without recompiling those classes leaves them holding
 * the old string. Interface fields are implicitly public, static and final, so the explicit
 * modifiers change nothing.
 */
public interface Messages {

    /**
     * Each value is the field's own name, spelled exactly. Keep that rule when adding a key. After
     * compilation only the string survives, so whatever receives the key sees the value and never
     * the field name. A value that drifts from its name still compiles but silently becomes a
     * different key.
     */
    public static final String UI_SFB_SEARCH_DESCRIPTION_THAT_HAVE_RESOURCE_GROUP =
        "UI_SFB_SEARCH_DESCRIPTION_THAT_HAVE_RESOURCE_GROUP";

    /**
     * No two fields share a value. A copied line with an unedited value would compile cleanly and
     * make two fields resolve to the same text, so check the value as well as the name.
     */
    public static final String UI_SFB_SEARCH_DESCRIPTION_WHERE_NAME_SEARCH =
        "UI_SFB_SEARCH_DESCRIPTION_WHERE_NAME_SEARCH";

    public static final String UI_SFB_SEARCH_DESCRIPTION_CONJUNCTION =
        "UI_SFB_SEARCH_DESCRIPTION_CONJUNCTION";

    /**
     * The UI_SYNC_XML_RESOURCE_ROLES keys share one prefix. Renaming the prefix means changing
     * every value in the run, not just the field names.
     */
    public static final String UI_SYNC_XML_RESOURCE_ROLES_TITLE =
        "UI_SYNC_XML_RESOURCE_ROLES_TITLE";

    public static final String UI_SYNC_XML_RESOURCE_ROLES_WORKFLOW_TITLE =
        "UI_SYNC_XML_RESOURCE_ROLES_WORKFLOW_TITLE";

    public static final String UI_SYNC_XML_RESOURCE_ROLES_TASK_NAME =
        "UI_SYNC_XML_RESOURCE_ROLES_TASK_NAME";

    public static final String UI_SYNC_XML_RESOURCE_ROLES_TASK_DESCRIPTION =
        "UI_SYNC_XML_RESOURCE_ROLES_TASK_DESCRIPTION";
	
    public static final String UI_SYNC_XML_RESOURCE_ROLES_TASK_SELECT_RESOURCE =
        "UI_SYNC_XML_RESOURCE_ROLES_TASK_SELECT_RESOURCE";

    public static final String UI_SYNC_XML_RESOURCE_ROLES_TASK_SELECT_RESOURCE_OBJECT_TYPE_ATTR_NAME =
        "UI_SYNC_XML_RESOURCE_ROLES_TASK_SELECT_RESOURCE_OBJECT_TYPE_ATTR_NAME";
	
    public static final String UI_SYNC_XML_RESOURCE_ROLES_TASK_ROLE_ORGS =
        "UI_SYNC_XML_RESOURCE_ROLES_TASK_ROLE_ORGS";
    
    public static final String UI_SYNC_XML_RESOURCE_ROLES_TASK_TASK_ORGS =
        "UI_SYNC_XML_RESOURCE_ROLES_TASK_TASK_ORGS";

    public static final String UI_TASKS_APPLET_MSG_RETRIEVING =
        "UI_TASKS_APPLET_MSG_RETRIEVING";

    public static final String UI_TASKS_APPLET_MSG_ERR_RETRIEVING =
        "UI_TASKS_APPLET_MSG_ERR_RETRIEVING";

    public static final String UI_TASKS_LAUNCH_ERROR =
        "UI_TASKS_LAUNCH_ERROR";

    public static final String UI_TASKS_APPLET_MSG_WAIT_WHILE_EXECUTING =
        "UI_TASKS_APPLET_MSG_WAIT_WHILE_EXECUTING";

    public static final String UI_TASKS_APPLET_MSG_CURRENT_PROGRESS =
        "UI_TASKS_APPLET_MSG_CURRENT_PROGRESS";

    public static final String UI_TASKS_APPLET_MSG_EXECUTING =
        "UI_TASKS_APPLET_MSG_EXECUTING";

    public static final String UI_TASKS_APPLET_MSG_EXECUTION_COMPLETE =
        "UI_TASKS_APPLET_MSG_EXECUTION_COMPLETE";

    public static final String UI_TASKS_APPLET_MSG_FINISHED =
        "UI_TASKS_APPLET_MSG_FINISHED";

    public static final String UI_TASKS_JSP_MANAGE_TITLE =
        "UI_TASKS_JSP_MANAGE_TITLE";

    public static final String UI_TASKS_JSP_MANAGE_SUBTITLE =
        "UI_TASKS_JSP_MANAGE_SUBTITLE";

    public static final String UI_TASKS_JSP_FIND_TASK_TITLE =
        "UI_TASKS_JSP_FIND_TASK_TITLE";

    public static final String UI_TASKS_JSP_FIND_TASK_SUBTITLE =
        "UI_TASKS_JSP_FIND_TASK_SUBTITLE";

    public static final String UI_TASKS_JSP_AVAILABLE_TITLE =
        "UI_TASKS_JSP_AVAILABLE_TITLE";

    public static final String UI_TASKS_JSP_AVAILABLE_SUBTITLE =
        "UI_TASKS_JSP_AVAILABLE_SUBTITLE";

    public static final String UI_TASKS_JSP_RESULTS_TITLE =
        "UI_TASKS_JSP_RESULTS_TITLE";

    public static final String UI_TASKS_JSP_SCHEDULED_TITLE =
        "UI_TASKS_JSP_SCHEDULED_TITLE";

    public static final String UI_TASKS_JSP_SCHEDULED_SUBTITLE =
        "UI_TASKS_JSP_SCHEDULED_SUBTITLE";

    public static final String UI_TASKS_JSP_AVAIL_FOR_SCHED_TITLE =
        "UI_TASKS_JSP_AVAIL_FOR_SCHED_TITLE";

    public static final String UI_TASKS_JSP_AVAIL_FOR_SCHED_SUBTITLE =
        "UI_TASKS_JSP_AVAIL_FOR_SCHED_SUBTITLE";

    public static final String UI_TASKS_JSP_LAUNCH_TITLE =
        "UI_TASKS_JSP_LAUNCH_TITLE";

    public static final String UI_TASKS_JSP_LAUNCH_SUBTITLE =
        "UI_TASKS_JSP_LAUNCH_SUBTITLE";

    public static final String UI_TASKS_JSP_CREATE_NEW_TITLE =
        "UI_TASKS_JSP_CREATE_NEW_TITLE";

    public static final String UI_TASKS_JSP_EDIT_TITLE =
        "UI_TASKS_JSP_EDIT_TITLE";

    public static final String UI_TASKS_JSP_MOD_INSTANCE_TITLE =
        "UI_TASKS_JSP_MOD_INSTANCE_TITLE";

    public static final String UI_TASKS_JSP_WORK_ITEM_EDIT_TITLE =
        "UI_TASKS_JSP_WORK_ITEM_EDIT_TITLE";

    /**
     * TASKTEMPLATES (plural) and TASKTEMPLATE (singular) are both used as prefixes and form
     * distinct keys. Normalising one spelling into the other changes the strings that callers pass
     * along.
     */
    public static final String UI_TASKTEMPLATES_JSP_AVAILABLE_TITLE =
        "UI_TASKTEMPLATES_JSP_AVAILABLE_TITLE";

    public static final String UI_TASKTEMPLATES_JSP_AVAILABLE_SUBTITLE =
        "UI_TASKTEMPLATES_JSP_AVAILABLE_SUBTITLE";

    public static final String UI_TASKTEMPLATES_JSP_AVAILABLE_ACTION =
        "UI_TASKTEMPLATES_JSP_AVAILABLE_ACTION";

    public static final String UI_TASKTEMPLATES_JSP_AVAILABLE_ENABLE =
        "UI_TASKTEMPLATES_JSP_AVAILABLE_ENABLE";

    public static final String UI_TASKTEMPLATES_JSP_AVAILABLE_EDIT_MAPPING =
        "UI_TASKTEMPLATES_JSP_AVAILABLE_EDIT_MAPPING";

    /**
     * The EDITPROCESSMAP keys keep one prefix, with suffixes such as _HELP, _SH and _ERROR_NO_MAP
     * marking variants of the same entry.
     */
    public static final String UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_TITLE =
        "UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_TITLE";

    public static final String UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_SUBTITLE =
        "UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_SUBTITLE";

    public static final String UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_MAPPED_PROCESSES =
        "UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_MAPPED_PROCESSES";

    public static final String UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_MAPPED_PROCESSES_HELP =
        "UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_MAPPED_PROCESSES_HELP";

    public static final String UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_ALL_PROCESSES =
        "UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_ALL_PROCESSES";

    public static final String UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_SEL_PROCESSES =
        "UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_SEL_PROCESSES";

    /**
     * REQ_SH and REQ_HELP are separate keys with a common stem. They stay as written; the suffix
     * is part of the value, not a flag.
     */
    public static final String UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_REQ_SH =
        "UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_REQ_SH";

    public static final String UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_REQ_HELP =
        "UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_REQ_HELP";

    public static final String UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_ERROR_NO_MAP =
        "UI_TASKTEMPLATE_JSP_EDITPROCESSMAP_ERROR_NO_MAP";

    public static final String UI_TASKTEMPLATE_JSP_EDIT_TITLE =
        "UI_TASKTEMPLATE_JSP_EDIT_TITLE";

    public static final String UI_TASKTEMPLATE_JSP_EDIT_SUBTITLE =
        "UI_TASKTEMPLATE_JSP_EDIT_SUBTITLE";

    // Changelog Configuration Messages
    public static final String UI_CHANGELOG_CONFIG_JSP_AVAILABLE_TITLE = "UI_CHANGELOG_CONFIG_JSP_AVAILABLE_TITLE";
    /**
     * From here on each declaration fits on one line. Layout is irrelevant to the compiler; only
     * the name and value matter.
     */
    public static final String UI_CHANGELOG_CONFIG_JSP_AVAILABLE_SUBTITLE = "UI_CHANGELOG_CONFIG_JSP_AVAILABLE_SUBTITLE";
    public static final String UI_CHANGELOG_CONFIG_JSP_EDIT_TITLE = "UI_CHANGELOG_CONFIG_JSP_EDIT_TITLE";
    public static final String UI_CHANGELOG_CONFIG_JSP_EDIT_SUBTITLE = "UI_CHANGELOG_CONFIG_JSP_EDIT_SUBTITLE";
    public static final String UI_CHANGELOG_CONFIG = "UI_CHANGELOG_CONFIG";
    public static final String UI_CHANGELOG_CONFIG_NO_METAVIEW = "UI_CHANGELOG_CONFIG_NO_METAVIEW";
    public static final String UI_CHANGELOG_CONFIG_NOT_SAVED_WARNING = "UI_CHANGELOG_CONFIG_NOT_SAVED_WARNING";
    public static final String UI_CHANGELOG_CONFIG_HELP = "UI_CHANGELOG_CONFIG_HELP";
    public static final String UI_CHANGELOG_CONFIG_POLICY_TABLE_TITLE = "UI_CHANGELOG_CONFIG_POLICY_TABLE_TITLE";
    public static final String UI_CHANGELOG_CONFIG_POLICY = "UI_CHANGELOG_CONFIG_POLICY";
    public static final String UI_CHANGELOG_CONFIG_OUTPUT_PATH = "UI_CHANGELOG_CONFIG_OUTPUT_PATH";
    public static final String UI_CHANGELOG_CONFIG_LOGGER_TYPE = "UI_CHANGELOG_CONFIG_LOGGER_TYPE";
    public static final String UI_CHANGELOG_CONFIG_LOGGER_TYPE_RFW = "UI_CHANGELOG_CONFIG_LOGGER_TYPE_RFW";
    public static final String UI_CHANGELOG_CONFIG_BUTTON_ADD_POLICY = "UI_CHANGELOG_CONFIG_BUTTON_ADD_POLICY";
    public static final String UI_CHANGELOG_CONFIG_BUTTON_REMOVE_POLICIES = "UI_CHANGELOG_CONFIG_BUTTON_REMOVE_POLICIES";
    public static final String UI_CHANGELOG_CONFIG_CHANGELOG_TABLE_TITLE = "UI_CHANGELOG_CONFIG_CHANGELOG_TABLE_TITLE";
    public static final String UI_CHANGELOG_CONFIG_CHANGELOG = "UI_CHANGELOG_CONFIG_CHANGELOG";
    public static final String UI_CHANGELOG_CONFIG_ACTIVE = "UI_CHANGELOG_CONFIG_ACTIVE";
    public static final String UI_CHANGELOG_CONFIG_POLICY_NAME = "UI_CHANGELOG_CONFIG_POLICY_NAME";
    public static final String UI_CHANGELOG_CONFIG_BUTTON_ADD_CHANGELOG = "UI_CHANGELOG_CONFIG_BUTTON_ADD_CHANGELOG";
    public static final String UI_CHANGELOG_CONFIG_BUTTON_REMOVE_CHANGELOGS = "UI_CHANGELOG_CONFIG_BUTTON_REMOVE_CHANGELOGS";
    /**
     * Changelog and policy name conflicts have separate keys, so text for one kind can differ from
     * the other.
     */
    public static final String UI_CHANGELOG_CONFIG_CONFLICTING_CHANGELOG_NAME = "UI_CHANGELOG_CONFIG_CONFLICTING_CHANGELOG_NAME";
    public static final String UI_CHANGELOG_CONFIG_TITLE_ADD_POLICY = "UI_CHANGELOG_CONFIG_TITLE_ADD_POLICY";
    public static final String UI_CHANGELOG_CONFIG_TITLE_ADD_POLICY_DEFAULT_NAME = "UI_CHANGELOG_CONFIG_TITLE_ADD_POLICY_DEFAULT_NAME";
    public static final String UI_CHANGELOG_CONFIG_TITLE_EDIT_POLICY = "UI_CHANGELOG_CONFIG_TITLE_EDIT_POLICY";
    public static final String UI_CHANGELOG_CONFIG_SECTION_POLICY_PROPERTIES = "UI_CHANGELOG_CONFIG_SECTION_POLICY_PROPERTIES";
    public static final String UI_CHANGELOG_CONFIG_POLICY_NAME_EDIT = "UI_CHANGELOG_CONFIG_POLICY_NAME_EDIT";
    /**
     * Most editable fields in this group come as a pair: a label key and the same key with _HELP
     * appended. A new field that follows the pattern needs both constants. Leaving out the _HELP
     * one is not caught at compile time.
     */
    public static final String UI_CHANGELOG_CONFIG_POLICY_NAME_EDIT_HELP = "UI_CHANGELOG_CONFIG_POLICY_NAME_EDIT_HELP";
    public static final String UI_CHANGELOG_CONFIG_CONFLICTING_POLICY_NAME = "UI_CHANGELOG_CONFIG_CONFLICTING_POLICY_NAME";
    public static final String UI_CHANGELOG_CONFIG_POLICY_OUTPUTPATH_EDIT = "UI_CHANGELOG_CONFIG_POLICY_OUTPUTPATH_EDIT";
    public static final String UI_CHANGELOG_CONFIG_POLICY_OUTPUTPATH_EDIT_HELP = "UI_CHANGELOG_CONFIG_POLICY_OUTPUTPATH_EDIT_HELP";
    public static final String UI_CHANGELOG_CONFIG_POLICY_SUFFIX_EDIT = "UI_CHANGELOG_CONFIG_POLICY_SUFFIX_EDIT";
    /**
     * The trailing space after the semicolon sits outside the string literal and has no effect on
     * the value.
     */
    public static final String UI_CHANGELOG_CONFIG_POLICY_SUFFIX_EDIT_HELP = "UI_CHANGELOG_CONFIG_POLICY_SUFFIX_EDIT_HELP"; 
    public static final String UI_CHANGELOG_CONFIG_POLICY_ROTATIONS = "UI_CHANGELOG_CONFIG_POLICY_ROTATIONS";
    public static final String UI_CHANGELOG_CONFIG_POLICY_ROT_START = "UI_CHANGELOG_CONFIG_POLICY_ROT_START";
    /**
     * Hours and minutes of the rotation start have their own keys, so each part can be labelled
     * separately.
     */
    public static final String UI_CHANGELOG_CONFIG_POLICY_ROT_START_HOURS = "UI_CHANGELOG_CONFIG_POLICY_ROT_START_HOURS";
    public static final String UI_CHANGELOG_CONFIG_POLICY_ROT_START_MINUTES = "UI_CHANGELOG_CONFIG_POLICY_ROT_START_MINUTES";
    public static final String UI_CHANGELOG_CONFIG_POLICY_ROT_START_HELP = "UI_CHANGELOG_CONFIG_POLICY_ROT_START_HELP";
    public static final String UI_CHANGELOG_CONFIG_POLICY_ROT_NUM_PER_DAY = "UI_CHANGELOG_CONFIG_POLICY_ROT_NUM_PER_DAY";
    public static final String UI_CHANGELOG_CONFIG_POLICY_ROT_NUM_PER_DAY_HELP = "UI_CHANGELOG_CONFIG_POLICY_ROT_NUM_PER_DAY_HELP";
    public static final String UI_CHANGELOG_CONFIG_POLICY_ROT_MAX_AGE = "UI_CHANGELOG_CONFIG_POLICY_ROT_MAX_AGE";
    public static final String UI_CHANGELOG_CONFIG_POLICY_ROT_MAX_AGE_HELP = "UI_CHANGELOG_CONFIG_POLICY_ROT_MAX_AGE_HELP";
    public static final String UI_CHANGELOG_CONFIG_POLICY_ROT_NUM_TO_KEEP = "UI_CHANGELOG_CONFIG_POLICY_ROT_NUM_TO_KEEP";
    public static final String UI_CHANGELOG_CONFIG_POLICY_ROT_NUM_TO_KEEP_HELP = "UI_CHANGELOG_CONFIG_POLICY_ROT_NUM_TO_KEEP_HELP";
    public static final String UI_CHANGELOG_CONFIG_POLICY_SEQUENCES = "UI_CHANGELOG_CONFIG_POLICY_SEQUENCES";
    /**
     * The sequence keys follow the label-plus-_HELP pairing: BYTES, LINES and SECONDS each have
     * both.
     */
    public static final String UI_CHANGELOG_CONFIG_POLICY_SEQ_MFS_BYTES = "UI_CHANGELOG_CONFIG_POLICY_SEQ_MFS_BYTES";
    public static final String UI_CHANGELOG_CONFIG_POLICY_SEQ_MFS_BYTES_HELP = "UI_CHANGELOG_CONFIG_POLICY_SEQ_MFS_BYTES_HELP";
    public static final String UI_CHANGELOG_CONFIG_POLICY_SEQ_MFS_LINES = "UI_CHANGELOG_CONFIG_POLICY_SEQ_MFS_LINES";
    public static final String UI_CHANGELOG_CONFIG_POLICY_SEQ_MFS_LINES_HELP = "UI_CHANGELOG_CONFIG_POLICY_SEQ_MFS_LINES_HELP";
    public static final String UI_CHANGELOG_CONFIG_POLICY_SEQ_MFA_SECONDS = "UI_CHANGELOG_CONFIG_POLICY_SEQ_MFA_SECONDS";
    public static final String UI_CHANGELOG_CONFIG_POLICY_SEQ_MFA_SECONDS_HELP = "UI_CHANGELOG_CONFIG_POLICY_SEQ_MFA_SECONDS_HELP"; 
    /**
     * The plain numeric key and the _RANGE key are two separate strings. Neither is derived from
     * the other at run time; a caller names the one it wants.
     */
    public static final String UI_CHANGELOG_CONFIG_POLICY_INVALID_NUMERIC = "UI_CHANGELOG_CONFIG_POLICY_INVALID_NUMERIC";
    public static final String UI_CHANGELOG_CONFIG_POLICY_INVALID_NUMERIC_RANGE = "UI_CHANGELOG_CONFIG_POLICY_INVALID_NUMERIC_RANGE";
    public static final String UI_CHANGELOG_CONFIG_TITLE_ADD_CHANGELOG = "UI_CHANGELOG_CONFIG_TITLE_ADD_CHANGELOG";
    public static final String UI_CHANGELOG_CONFIG_TITLE_ADD_CHANGELOG_DEFAULT_NAME = "UI_CHANGELOG_CONFIG_TITLE_ADD_CHANGELOG_DEFAULT_NAME";
    public static final String UI_CHANGELOG_CONFIG_TITLE_EDIT_CHANGELOG = "UI_CHANGELOG_CONFIG_TITLE_EDIT_CHANGELOG";
    public static final String UI_CHANGELOG_CONFIG_SECTION_CHANGELOG_PROPERTIES = "UI_CHANGELOG_CONFIG_SECTION_CHANGELOG_PROPERTIES";
    public static final String UI_CHANGELOG_CONFIG_CHANGELOG_NAME_EDIT = "UI_CHANGELOG_CONFIG_CHANGELOG_NAME_EDIT";
    public static final String UI_CHANGELOG_CONFIG_CHANGELOG_NAME_EDIT_HELP = "UI_CHANGELOG_CONFIG_CHANGELOG_NAME_EDIT_HELP";
    public static final String UI_CHANGELOG_CONFIG_CHANGELOG_ACTIVE_EDIT = "UI_CHANGELOG_CONFIG_CHANGELOG_ACTIVE_EDIT";
    public static final String UI_CHANGELOG_CONFIG_CHANGELOG_ACTIVE_EDIT_HELP = "UI_CHANGELOG_CONFIG_CHANGELOG_ACTIVE_EDIT_HELP";
    public static final String UI_CHANGELOG_CONFIG_CHANGELOG_FILTER = "UI_CHANGELOG_CONFIG_CHANGELOG_FILTER";
    public static final String UI_CHANGELOG_CONFIG_CHANGELOG_FILTER_HELP = "UI_CHANGELOG_CONFIG_CHANGELOG_FILTER_HELP";
    public static final String UI_CHANGELOG_CONFIG_CHANGELOG_LOPS = "UI_CHANGELOG_CONFIG_CHANGELOG_LOPS";
    public static final String UI_CHANGELOG_CONFIG_CHANGELOG_LOPS_HELP = "UI_CHANGELOG_CONFIG_CHANGELOG_LOPS_HELP";
    /**
     * The create, update and delete event keys form a set. Adding another event kind means adding
     * a key alongside these.
     */
    public static final String UI_CHANGELOG_CONFIG_EVENT_CREATE = "UI_CHANGELOG_CONFIG_EVENT_CREATE";
    public static final String UI_CHANGELOG_CONFIG_EVENT_UPDATE = "UI_CHANGELOG_CONFIG_EVENT_UPDATE";
    public static final String UI_CHANGELOG_CONFIG_EVENT_DELETE = "UI_CHANGELOG_CONFIG_EVENT_DELETE";
    public static final String UI_CHANGELOG_CONFIG_CLVIEW_SECTION = "UI_CHANGELOG_CONFIG_CLVIEW_SECTION";
    public static final String UI_CHANGELOG_CONFIG_CLVIEW = "UI_CHANGELOG_CONFIG_CLVIEW";
    public static final String UI_CHANGELOG_CONFIG_CLVIEW_HELP = "UI_CHANGELOG_CONFIG_CLVIEW_HELP";
    /**
     * This default-name key for attributes sits among the CLVIEW keys. Its
     * TITLE_ADD_..._DEFAULT_NAME stem matches the policy and changelog default-name keys above.
     */
    public static final String UI_CHANGELOG_CONFIG_TITLE_ADD_ATTRIBUTE_DEFAULT_NAME = "UI_CHANGELOG_CONFIG_TITLE_ADD_ATTRIBUTE_DEFAULT_NAME";
    /**
     * The add, remove, up and down column keys are parallel. A new column action would follow the
     * same CLVIEW_..._COLUMN shape.
     */
    public static final String UI_CHANGELOG_CONFIG_CLVIEW_ADD_COLUMN = "UI_CHANGELOG_CONFIG_CLVIEW_ADD_COLUMN";
    public static final String UI_CHANGELOG_CONFIG_CLVIEW_REMOVE_COLUMN = "UI_CHANGELOG_CONFIG_CLVIEW_REMOVE_COLUMN";
    public static final String UI_CHANGELOG_CONFIG_CLVIEW_UP_COLUMN = "UI_CHANGELOG_CONFIG_CLVIEW_UP_COLUMN";
    public static final String UI_CHANGELOG_CONFIG_CLVIEW_DOWN_COLUMN = "UI_CHANGELOG_CONFIG_CLVIEW_DOWN_COLUMN";
    public static final String UI_CHANGELOG_CONFIG_ATTRIBUTE_NAME = "UI_CHANGELOG_CONFIG_ATTRIBUTE_NAME";
    public static final String UI_CHANGELOG_CONFIG_ATTRIBUTE_TYPE = "UI_CHANGELOG_CONFIG_ATTRIBUTE_TYPE";
    public static final String UI_CHANGELOG_CONFIG_VIEW_PATH = "UI_CHANGELOG_CONFIG_VIEW_PATH";
    public static final String UI_CHANGELOG_CONFIG_CLVIEW_NO_ITEMS = "UI_CHANGELOG_CONFIG_CLVIEW_NO_ITEMS";
    /**
     * The CSV type keys differ only by TEXT and MTEXT. One extra letter makes a different key, so
     * copy these values with care.
     */
    public static final String UI_CHANGELOG_CONFIG_CSV_TYPE_TEXT = "UI_CHANGELOG_CONFIG_CSV_TYPE_TEXT";
    public static final String UI_CHANGELOG_CONFIG_CSV_TYPE_MTEXT = "UI_CHANGELOG_CONFIG_CSV_TYPE_MTEXT";

}
