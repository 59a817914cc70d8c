package com.garrefen.msgcat;

/**
 * Every constant holds a string equal to its own identifier, so the field name and the key it
 * carries are spelled the same. The string value, not the field name, is what callers pass on.
 * Renaming a field while leaving its string keeps the key the same. Editing the string alone
 * changes the key for every caller. These are compile-time constants, so each class that uses one
 * copies the value in when it is compiled. After changing a value, recompile every class that
 * refers to it, or those classes keep passing the old string. Fields declared in an interface are
 * implicitly public, static and final, and a class implementing this interface can use them
 * unqualified.
 */
public interface Messages {

    /**
     * Nothing checks that two fields hold different strings. Field names within one interface must
     * differ, so keeping each value equal to its field name is what keeps the keys distinct. A
     * copied line whose name was edited but whose value was not gives two fields the same key, and
     * both compile.
     */
    public static final String UI_JSP_RESULTSPAGE_RESULT_ALERT_ERR_DETAIL = "UI_JSP_RESULTSPAGE_RESULT_ALERT_ERR_DETAIL";

    public static final String UI_JSP_RESULTSPAGE_RESULT_ALERT_ERR_DETAIL_END_USER = "UI_JSP_RESULTSPAGE_RESULT_ALERT_ERR_DETAIL_END_USER";

    public static final String UI_JSP_RESULTSPAGE_RESULT_ALERT_WARN_SUMMARY = "UI_JSP_RESULTSPAGE_RESULT_ALERT_WARN_SUMMARY";

    public static final String UI_JSP_RESULTSPAGE_RESULT_ALERT_WARN_DETAIL = "UI_JSP_RESULTSPAGE_RESULT_ALERT_WARN_DETAIL";

    public static final String UI_JSP_RESULTSPAGE_RESULT_ALERT_WARN_DETAIL_END_USER = "UI_JSP_RESULTSPAGE_RESULT_ALERT_WARN_DETAIL_END_USER";

    public static final String UI_JSP_RESULTSPAGE_RESULT_ALERT_SUCC_SUMMARY = "UI_JSP_RESULTSPAGE_RESULT_ALERT_SUCC_SUMMARY";

    public static final String UI_JSP_RESULTSPAGE_RESULT_ALERT_SUCC_DETAIL = "UI_JSP_RESULTSPAGE_RESULT_ALERT_SUCC_DETAIL";

    public static final String UI_JSP_RESULTSPAGE_RESULT_ALERT_SUCC_DETAIL_END_USER = "UI_JSP_RESULTSPAGE_RESULT_ALERT_SUCC_DETAIL_END_USER";

    public static final String UI_JSP_RESULTSPAGE_RESULT_ALERT_PEND_SUMMARY = "UI_JSP_RESULTSPAGE_RESULT_ALERT_PEND_SUMMARY";

    /**
     * This group's names start with an underscore, and the strings keep it. Removing the
     * underscore from only the name or only the value leaves the field and its key spelled
     * differently.
     */
    public static final String _FM_CONFIGURESERVER_JMX = "_FM_CONFIGURESERVER_JMX";

    /**
     * A name ending in _HELP pairs with the entry of the same stem without that suffix. When
     * adding a setting, add both entries and keep their stems identical.
     */
    public static final String _FM_CONFIGURESERVER_JMX_HELP = "_FM_CONFIGURESERVER_JMX_HELP";

    public static final String _FM_CONFIGURESERVER_JMX_ENABLE = "_FM_CONFIGURESERVER_JMX_ENABLE";

    public static final String _FM_CONFIGURESERVER_JMX_ENABLE_HELP = "_FM_CONFIGURESERVER_JMX_ENABLE_HELP";

    public static final String _FM_CONFIGURESERVER_JMX_POLLINTERVAL = "_FM_CONFIGURESERVER_JMX_POLLINTERVAL";

    public static final String _FM_CONFIGURESERVER_JMX_POLLINTERVAL_HELP = "_FM_CONFIGURESERVER_JMX_POLLINTERVAL_HELP";

    public static final String _FM_CONFIGURESERVER_JMX_RAMONITOR_ENABLE = "_FM_CONFIGURESERVER_JMX_RAMONITOR_ENABLE";

    public static final String _FM_CONFIGURESERVER_JMX_RAMONITOR_EXCLUDES = "_FM_CONFIGURESERVER_JMX_RAMONITOR_EXCLUDES";

    public static final String _FM_CONFIGURESERVER_JMX_RAMONITOR_OPERATION_EXCLUDES = "_FM_CONFIGURESERVER_JMX_RAMONITOR_OPERATION_EXCLUDES";

    public static final String _FM_CONFIGURESERVER_JMX_RAMONITOR_ENABLE_HELP = "_FM_CONFIGURESERVER_JMX_RAMONITOR_ENABLE_HELP";

    public static final String _FM_CONFIGURESERVER_JMX_RAMONITOR_EXCLUDES_HELP = "_FM_CONFIGURESERVER_JMX_RAMONITOR_EXCLUDES_HELP";

    public static final String _FM_CONFIGURESERVER_JMX_RAMONITOR_OPERATION_EXCLUDES_HELP = "_FM_CONFIGURESERVER_JMX_RAMONITOR_OPERATION_EXCLUDES_HELP";

    /**
     * The mixed case belongs to the key. Java string comparison is case-sensitive, so upper-casing
     * this value would produce a different key.
     */
    public static final String Double_Buffer_Iterator_Start_Called_Twice = "Double_Buffer_Iterator_Start_Called_Twice";

    /**
     * Title and subtitle entries for one page share a stem and differ only in the trailing _TITLE
     * or _SUBTITLE. Keep that pattern when adding entries, so a page's entries stay next to each
     * other by name.
     */
    public static final String UI_ACCESSSCAN_JSP_CREATE_NEW_TITLE = "UI_ACCESSSCAN_JSP_CREATE_NEW_TITLE";

    public static final String UI_ACCESSSCAN_JSP_EDIT_TITLE = "UI_ACCESSSCAN_JSP_EDIT_TITLE";

    public static final String UI_REPTS_JAVA_ACCESS_SCAN_LIST_TITLE = "UI_REPTS_JAVA_ACCESS_SCAN_LIST_TITLE";

    public static final String UI_REPTS_JAVA_ACCESS_SCAN_LIST_SUBTITLE = "UI_REPTS_JAVA_ACCESS_SCAN_LIST_SUBTITLE";

    public static final String UI_ACCESS_SCANS_JSP_DELETE_ERR_MSG = "UI_ACCESS_SCANS_JSP_DELETE_ERR_MSG";

    public static final String UI_AUDIT_POLICIES_HELP_CONFIRM_DELETE = "UI_AUDIT_POLICIES_HELP_CONFIRM_DELETE";

    public static final String UI_JSP_DELETE_ACCESS_SCAN_TITLE = "UI_JSP_DELETE_ACCESS_SCAN_TITLE";

    public static final String UI_JSP_DELETE_ACCESS_SCAN_SUBTITLE = "UI_JSP_DELETE_ACCESS_SCAN_SUBTITLE";

    public static final String UI_SELECTOR_ENTER_QUERY = "UI_SELECTOR_ENTER_QUERY";

    public static final String UI_SELECTOR_EMPTY_RESULT = "UI_SELECTOR_EMPTY_RESULT";

    public static final String UI_SELECTOR_QUERY_RESULT = "UI_SELECTOR_QUERY_RESULT";

    /**
     * The UPDATE_MY_ entries and the UPDATE_ entries without MY_ are separate keys. Sharing most
     * of a name does not make one stand in for the other.
     */
    public static final String UI_ENDUSER_REQUEST_LAUNCH_TITLE = "UI_ENDUSER_REQUEST_LAUNCH_TITLE";

    public static final String UI_ENDUSER_REQUEST_LAUNCH_SUBTITLE = "UI_ENDUSER_REQUEST_LAUNCH_SUBTITLE";

    public static final String UI_ENDUSER_EMPLOYEE_TYPE = "UI_ENDUSER_EMPLOYEE_TYPE";

    public static final String UI_ENDUSER_SELECT_EMPLOYEE = "UI_ENDUSER_SELECT_EMPLOYEE";

    public static final String UI_ENDUSER_UPDATE_EMPLOYEE_TITLE = "UI_ENDUSER_UPDATE_EMPLOYEE_TITLE";

    public static final String UI_ENDUSER_UPDATE_ROLE_TITLE = "UI_ENDUSER_UPDATE_ROLE_TITLE";

    public static final String UI_ENDUSER_UPDATE_ROLE_SUBTITLE = "UI_ENDUSER_UPDATE_ROLE_SUBTITLE";

    public static final String UI_ENDUSER_UPDATE_RESOURCE_TITLE = "UI_ENDUSER_UPDATE_RESOURCE_TITLE";

    public static final String UI_ENDUSER_UPDATE_RESOURCE_SUBTITLE = "UI_ENDUSER_UPDATE_RESOURCE_SUBTITLE";

    public static final String UI_ENDUSER_UPDATE_GROUP_TITLE = "UI_ENDUSER_UPDATE_GROUP_TITLE";

    public static final String UI_ENDUSER_UPDATE_GROUP_SUBTITLE = "UI_ENDUSER_UPDATE_GROUP_SUBTITLE";

    public static final String UI_ENDUSER_UPDATE_MY_ROLE_TITLE = "UI_ENDUSER_UPDATE_MY_ROLE_TITLE";

    public static final String UI_ENDUSER_UPDATE_MY_ROLE_SUBTITLE = "UI_ENDUSER_UPDATE_MY_ROLE_SUBTITLE";

    public static final String UI_ENDUSER_UPDATE_MY_ROLE_ASSIGNED_ROLES = "UI_ENDUSER_UPDATE_MY_ROLE_ASSIGNED_ROLES";

    public static final String UI_ENDUSER_UPDATE_MY_ROLE_NONE_ASSIGNED = "UI_ENDUSER_UPDATE_MY_ROLE_NONE_ASSIGNED";

    public static final String UI_ENDUSER_UPDATE_MY_ROLE_NONE_AVAILABLE = "UI_ENDUSER_UPDATE_MY_ROLE_NONE_AVAILABLE";

    public static final String UI_ENDUSER_UPDATE_MY_ROLE_AVAILABLE_ROLES = "UI_ENDUSER_UPDATE_MY_ROLE_AVAILABLE_ROLES";

    public static final String UI_ENDUSER_UPDATE_MY_ROLE_ASSIGN_SUBTITLE = "UI_ENDUSER_UPDATE_MY_ROLE_ASSIGN_SUBTITLE";

    public static final String UI_ENDUSER_UPDATE_MY_ROLE_DEASSIGN_SUBTITLE = "UI_ENDUSER_UPDATE_MY_ROLE_DEASSIGN_SUBTITLE";

    public static final String UI_ENDUSER_UPDATE_MY_RESOURCE_TITLE = "UI_ENDUSER_UPDATE_MY_RESOURCE_TITLE";

    public static final String UI_ENDUSER_UPDATE_MY_RESOURCE = "UI_ENDUSER_UPDATE_MY_RESOURCE";

    public static final String UI_ENDUSER_UPDATE_MY_RESOURCE_ATTRS = "UI_ENDUSER_UPDATE_MY_RESOURCE_ATTRS";

    public static final String UI_ENDUSER_UPDATE_MY_RESOURCE_SUBTITLE = "UI_ENDUSER_UPDATE_MY_RESOURCE_SUBTITLE";

    public static final String UI_ENDUSER_UPDATE_MY_GROUP_TITLE = "UI_ENDUSER_UPDATE_MY_GROUP_TITLE";

    public static final String UI_ENDUSER_UPDATE_MY_GROUP_SUBTITLE = "UI_ENDUSER_UPDATE_MY_GROUP_SUBTITLE";

    /**
     * The MY_ and EMP_ task-name entries run in parallel over groups, resources and roles. A
     * change to one set usually has a counterpart in the other.
     */
    public static final String UI_ENDUSER_UPDATE_MY_GROUPS_TASKNAME = "UI_ENDUSER_UPDATE_MY_GROUPS_TASKNAME";

    public static final String UI_ENDUSER_UPDATE_MY_RESOURCES_TASKNAME = "UI_ENDUSER_UPDATE_MY_RESOURCES_TASKNAME";

    public static final String UI_ENDUSER_UPDATE_MY_ROLES_TASKNAME = "UI_ENDUSER_UPDATE_MY_ROLES_TASKNAME";

    public static final String UI_ENDUSER_UPDATE_EMP_GROUPS_TASKNAME = "UI_ENDUSER_UPDATE_EMP_GROUPS_TASKNAME";

    public static final String UI_ENDUSER_UPDATE_EMP_RESOURCES_TASKNAME = "UI_ENDUSER_UPDATE_EMP_RESOURCES_TASKNAME";

    public static final String UI_ENDUSER_UPDATE_EMP_ROLES_TASKNAME = "UI_ENDUSER_UPDATE_EMP_ROLES_TASKNAME";

    public static final String UI_ENDUSER_UPDATE_RESOURCES_FROM_GRP_LABEL = "UI_ENDUSER_UPDATE_RESOURCES_FROM_GRP_LABEL";

    public static final String UI_ENDUSER_UPDATE_RESOURCES_FROM_ROLE_LABEL = "UI_ENDUSER_UPDATE_RESOURCES_FROM_ROLE_LABEL";

    public static final String UI_ENDUSER_WORK_ITEMS_EMPTY_TABLE = "UI_ENDUSER_WORK_ITEMS_EMPTY_TABLE";

    public static final String UI_ENDUSER_APPROVALS_EMPTY_TABLE = "UI_ENDUSER_APPROVALS_EMPTY_TABLE";

    public static final String UI_ENDUSER_ATTESTATIONS_EMPTY_TABLE = "UI_ENDUSER_ATTESTATIONS_EMPTY_TABLE";

    public static final String UI_ENDUSER_REMEDIATIONS_EMPTY_TABLE = "UI_ENDUSER_REMEDIATIONS_EMPTY_TABLE";

    public static final String UI_ENDUSER_OTHER_EMPTY_TABLE = "UI_ENDUSER_OTHER_EMPTY_TABLE";

    public static final String UI_ATTR_ATTESTATION_ENTRIES = "UI_ATTR_ATTESTATION_ENTRIES";

    public static final String UI_ATTR_ATTESTATION_WORKFLOW_INSTANCE = "UI_ATTR_ATTESTATION_WORKFLOW_INSTANCE";

    public static final String UI_ATTR_TARGET_ID = "UI_ATTR_TARGET_ID";

    public static final String UI_ATTR_TARGET_NAME = "UI_ATTR_TARGET_NAME";

    public static final String UI_ATTR_TARGET_OBJECT_CLASS = "UI_ATTR_TARGET_OBJECT_CLASS";

    public static final String UI_ATTR_COMMENT = "UI_ATTR_COMMENT";

    public static final String UI_ATTR_TIME = "UI_ATTR_TIME";

    public static final String ERR_NO_CREATE_WHEN_DISABLED = "ERR_NO_CREATE_WHEN_DISABLED";

    /**
     * Entries in this group share the SPML2_ prefix and hold no other common part. Each one is a
     * separate key, and none is built from another.
     */
    public static final String SPML2_NO_CONFIG = "SPML2_NO_CONFIG";

    public static final String SPML2_NO_EXECUTORS = "SPML2_NO_EXECUTORS";

    public static final String SPML2_NO_TARGETS = "SPML2_NO_TARGETS";

    public static final String SPML2_NO_MAPPINGS = "SPML2_NO_MAPPINGS";

    public static final String SPML2_NO_PUBLIC_CTOR = "SPML2_NO_PUBLIC_CTOR";

    public static final String SPML2_INVALID_OC_DEF = "SPML2_INVALID_OC_DEF";

    public static final String SPML2_NO_OBJECTCLASS = "SPML2_NO_OBJECTCLASS";

    public static final String SPML2_NO_SUCH_PSOID = "SPML2_NO_SUCH_PSOID";

    public static final String SPML2_UNKNOWN_OBJECTCLASS = "SPML2_UNKNOWN_OBJECTCLASS";

    public static final String SPML2_NOT_INDEXED = "SPML2_NOT_INDEXED";

    public static final String SPML2_NOT_PARTLY_INDEXED = "SPML2_NOT_PARTLY_INDEXED";

    public static final String SPML2_LIMIT_EXCEEDED = "SPML2_LIMIT_EXCEEDED";

    public static final String SPML2_ITERATOR_EXPIRED = "SPML2_ITERATOR_EXPIRED";

    public static final String SKIP_TO_MAIN_BODY = "SKIP_TO_MAIN_BODY";

    /**
     * Configuration entries with the CFG_TRACKED_EVENT_ prefix follow the same label and _HELP
     * pairing as the settings group above.
     */
    public static final String CFG_TRACKED_EVENT_REG = "CFG_TRACKED_EVENT_REG";

    public static final String CFG_TRACKED_EVENT_REG_HELP = "CFG_TRACKED_EVENT_REG_HELP";

    public static final String CFG_TRACKED_EVENT_HEADER = "CFG_TRACKED_EVENT_HEADER";

    public static final String CFG_TRACKED_EVENT_ENABLE_EVENT_COLLECTION = "CFG_TRACKED_EVENT_ENABLE_EVENT_COLLECTION";

    public static final String CFG_TRACKED_EVENT_ENABLE_EVENT_COLLECTION_HELP = "CFG_TRACKED_EVENT_ENABLE_EVENT_COLLECTION_HELP";

    public static final String CFG_TRACKED_EVENT_TIME_SCALES_TO_TRACK = "CFG_TRACKED_EVENT_TIME_SCALES_TO_TRACK";

    public static final String CFG_TRACKED_EVENT_TIME_SCALES_TO_TRACK_HELP = "CFG_TRACKED_EVENT_TIME_SCALES_TO_TRACK_HELP";

    public static final String CFG_TRACKED_EVENT_TIME_ZONE = "CFG_TRACKED_EVENT_TIME_ZONE";

    public static final String CFG_TRACKED_EVENT_TIME_ZONE_HELP = "CFG_TRACKED_EVENT_TIME_ZONE_HELP";

    public static final String CFG_TRACKED_EVENT_TIME_ZONE_SET_DEFAULT = "CFG_TRACKED_EVENT_TIME_ZONE_SET_DEFAULT";

    /**
     * Tracked-event entries are grouped by prefix. NAME_ and DESCRIPTION_ come in pairs for each
     * event, DIMENSION_ entries name a dimension, and DIMENSION_VALUE_ entries name a value. The
     * subsystem token, PROVISIONER or RESOURCEOP, follows the prefix, so both subsystems keep
     * parallel sets.
     */
    public static final String TRACKED_EVENT_NAME_PROVISIONER_DURATION = "TRACKED_EVENT_NAME_PROVISIONER_DURATION";

    public static final String TRACKED_EVENT_DESCRIPTION_PROVISIONER_DURATION = "TRACKED_EVENT_DESCRIPTION_PROVISIONER_DURATION";

    public static final String TRACKED_EVENT_NAME_PROVISIONER_COUNT = "TRACKED_EVENT_NAME_PROVISIONER_COUNT";

    public static final String TRACKED_EVENT_DESCRIPTION_PROVISIONER_COUNT = "TRACKED_EVENT_DESCRIPTION_PROVISIONER_COUNT";

    public static final String TRACKED_EVENT_DIMENSION_PROVISIONER_ERR = "TRACKED_EVENT_DIMENSION_PROVISIONER_ERR";

    public static final String TRACKED_EVENT_DIMENSION_PROVISIONER_OP = "TRACKED_EVENT_DIMENSION_PROVISIONER_OP";

    public static final String TRACKED_EVENT_DIMENSION_PROVISIONER_SUBJ = "TRACKED_EVENT_DIMENSION_PROVISIONER_SUBJ";

    public static final String TRACKED_EVENT_DIMENSION_PROVISIONER_RETRY = "TRACKED_EVENT_DIMENSION_PROVISIONER_RETRY";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_PROVISION = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_PROVISION";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_REPROVISION = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_REPROVISION";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_DEPROVISION = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_TYPE_DEPROVISION";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RESULT_OK = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RESULT_OK";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RESULT_ERROR = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RESULT_ERROR";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RETRY_YES = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RETRY_YES";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RETRY_NO = "TRACKED_EVENT_DIMENSION_VALUE_PROVISIONER_OP_RETRY_NO";

    /**
     * This set follows the same pattern as the PROVISIONER set, with RESOURCEOP as the subsystem
     * token.
     */
    public static final String TRACKED_EVENT_NAME_RESOURCEOP_DURATION = "TRACKED_EVENT_NAME_RESOURCEOP_DURATION";

    public static final String TRACKED_EVENT_DESCRIPTION_RESOURCEOP_DURATION = "TRACKED_EVENT_DESCRIPTION_RESOURCEOP_DURATION";

    public static final String TRACKED_EVENT_NAME_RESOURCEOP_COUNT = "TRACKED_EVENT_NAME_RESOURCEOP_COUNT";

    public static final String TRACKED_EVENT_DESCRIPTION_RESOURCEOP_COUNT = "TRACKED_EVENT_DESCRIPTION_RESOURCEOP_COUNT";

    public static final String TRACKED_EVENT_DIMENSION_RESOURCEOP_OP = "TRACKED_EVENT_DIMENSION_RESOURCEOP_OP";

    public static final String TRACKED_EVENT_DIMENSION_RESOURCEOP_ERR = "TRACKED_EVENT_DIMENSION_RESOURCEOP_ERR";

    public static final String TRACKED_EVENT_DIMENSION_RESOURCEOP_RESNAME = "TRACKED_EVENT_DIMENSION_RESOURCEOP_RESNAME";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_RESULT_OK = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_RESULT_OK";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_RESULT_ERROR = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_RESULT_ERROR";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPCREATE = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPCREATE";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPUPDATE = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPUPDATE";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPDELETE = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPDELETE";

    public static final String TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPFETCH = "TRACKED_EVENT_DIMENSION_VALUE_RESOURCEOP_OPFETCH";

    public static final String UI_REPORTS_REPORT_TYPE_LABEL = "UI_REPORTS_REPORT_TYPE_LABEL";

    public static final String LIGHTHOUSE_DISPLAY_NAME = "LIGHTHOUSE_DISPLAY_NAME";

    public static final String LIGHTHOUSE_TYPE_DISPLAY_NAME = "LIGHTHOUSE_TYPE_DISPLAY_NAME";

    public static final String LIGHTHOUSE_DEFAULT_POLICY = "LIGHTHOUSE_DEFAULT_POLICY";

    /**
     * The PREOP and POSTOP entries are separate keys for each stage. Only POSTOP has a PENDING
     * entry, so a reference to a PREOP pending key would not match any constant here.
     */
    public static final String CALLOUT_PREOP_FAILURE = "CALLOUT_PREOP_FAILURE";

    public static final String CALLOUT_PREOP_INVALID_STATE = "CALLOUT_PREOP_INVALID_STATE";

    public static final String CALLOUT_PREOP_EXCEPTION = "CALLOUT_PREOP_EXCEPTION";

    public static final String CALLOUT_POSTOP_FAILURE = "CALLOUT_POSTOP_FAILURE";

    public static final String CALLOUT_POSTOP_PENDING = "CALLOUT_POSTOP_PENDING";

    public static final String CALLOUT_POSTOP_INVALID_STATE = "CALLOUT_POSTOP_INVALID_STATE";

    public static final String CALLOUT_POSTOP_EXCEPTION = "CALLOUT_POSTOP_EXCEPTION";

    public static final String CALLOUT_RESUME_FAILURE = "CALLOUT_RESUME_FAILURE";

    public static final String JMXP_TITLE = "JMXP_TITLE";

    public static final String JMXP_LIMIT_TITLE = "JMXP_LIMIT_TITLE";

    public static final String JMXP_LIMIT_HELP = "JMXP_LIMIT_HELP";

    /**
     * Option entries in this group use the OPT_ infix, and each one pairs with an _HELP entry of
     * the same stem.
     */
    public static final String JMSP_TITLE = "JMSP_TITLE";

    public static final String JMSP_OPT_DESTINATION_TYPE = "JMSP_OPT_DESTINATION_TYPE";

    public static final String JMSP_OPT_DESTINATION_TYPE_HELP = "JMSP_OPT_DESTINATION_TYPE_HELP";

    public static final String JMSP_OPT_JNDI_PROPERTIES = "JMSP_OPT_JNDI_PROPERTIES";

    public static final String JMSP_OPT_JNDI_PROPERTIES_HELP = "JMSP_OPT_JNDI_PROPERTIES_HELP";
}
