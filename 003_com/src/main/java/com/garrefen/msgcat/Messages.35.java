package com.garrefen.msgcat;

/**
 * Holds string keys for report text. Fields of an interface are implicitly public, static and
 * final, so the modifiers here change nothing. A class that implements this interface can use the
 * names without qualification.
 */
public interface Messages {

    
    /**
     * Each value is spelled exactly like its constant name. Keep that true when adding a key, so a
     * name seen in code can be searched for as the same text elsewhere. These are compile-time
     * constants, so the Java compiler copies the literal into every class that reads them.
     * Changing a value without recompiling those classes leaves them holding the old text.
     */
    public static final String UI_REPTS_JAVA_ID = "UI_REPTS_JAVA_ID";
    
    public static final String UI_REPTS_JAVA_RESULT = "UI_REPTS_JAVA_RESULT";
    
    /**
     * ALL_ORGS and AT_LEAST_ONE_ORG are separate keys. Reusing one for the other's purpose would
     * change the text in both places.
     */
    public static final String UI_REPTS_JAVA_ALL_ORGS = "UI_REPTS_JAVA_ALL_ORGS";
            
    public static final String UI_REPTS_JAVA_AT_LEAST_ONE_ORG = "UI_REPTS_JAVA_AT_LEAST_ONE_ORG";
    
    /**
     * The date keys are kept apart so that a start-date problem, an end-date problem, a problem
     * with both dates and an end date that is too early can each produce their own text.
     */
    public static final String UI_REPTS_JAVA_INVALID_START_DATE = "UI_REPTS_JAVA_INVALID_START_DATE";
    
    public static final String UI_REPTS_JAVA_INVALID_END_DATE = "UI_REPTS_JAVA_INVALID_END_DATE";
    
    public static final String UI_REPTS_JAVA_INVALID_STARTEND_DATE = "UI_REPTS_JAVA_INVALID_STARTEND_DATE";
    
    public static final String UI_REPTS_JAVA_TOOEARLY_END_DATE = "UI_REPTS_JAVA_TOOEARLY_END_DATE";

    
    public static final String UI_REPTS_JAVA_COND_MUST_CONTAIN_ATTRIBUTE_NAME = "UI_REPTS_JAVA_COND_MUST_CONTAIN_ATTRIBUTE_NAME";
    
    public static final String UI_REPTS_JAVA_WORKFLOW = "UI_REPTS_JAVA_WORKFLOW";
    
    public static final String UI_REPTS_JAVA_AVERAGE_TIME = "UI_REPTS_JAVA_AVERAGE_TIME";
    
    public static final String UI_REPTS_JAVA_NUMBER_RECEIVED = "UI_REPTS_JAVA_NUMBER_RECEIVED";
    
    public static final String UI_REPTS_JAVA_NUMBER_COMPLETED = "UI_REPTS_JAVA_NUMBER_COMPLETED";
    
    public static final String UI_REPTS_JAVA_SEVERITY = "UI_REPTS_JAVA_SEVERITY";
    
    public static final String UI_REPTS_JAVA_COMPONENT = "UI_REPTS_JAVA_COMPONENT";
    
    public static final String UI_REPTS_JAVA_ERRCODE = "UI_REPTS_JAVA_ERRCODE";
    
    public static final String UI_REPTS_JAVA_NO_RECORDS = "UI_REPTS_JAVA_NO_RECORDS";
    
    public static final String UI_REPTS_JAVA_NO_TASKARGS = "UI_REPTS_JAVA_NO_TASKARGS";
    
    public static final String UI_REPTS_JAVA_DATE_INVALID = "UI_REPTS_JAVA_DATE_INVALID";
    
    public static final String UI_REPTS_JAVA_PROCESSING_REC = "UI_REPTS_JAVA_PROCESSING_REC";
    
    public static final String UI_REPTS_JAVA_NUM_RECS = "UI_REPTS_JAVA_NUM_RECS";
    
    public static final String UI_REPTS_JAVA_WARNING = "UI_REPTS_JAVA_WARNING";
    
    /**
     * The truncation keys below come as a set: warning, truncated, count, and newest or oldest
     * shown. Removing one leaves the others without their partner wording.
     */
    public static final String UI_REPTS_JAVA_TRUNCATED = "UI_REPTS_JAVA_TRUNCATED";
    
    public static final String UI_REPTS_JAVA_RECS = "UI_REPTS_JAVA_RECS";
    
    public static final String UI_REPTS_JAVA_NEWEST_RECS_DISPLAYED = "UI_REPTS_JAVA_NEWEST_RECS_DISPLAYED";
    
    public static final String UI_REPTS_JAVA_OLDEST_RECS_DISPLAYED = "UI_REPTS_JAVA_OLDEST_RECS_DISPLAYED";
    
    public static final String UI_REPTS_JAVA_TO_VIEW_RECS = "UI_REPTS_JAVA_TO_VIEW_RECS";
    
    public static final String UI_REPTS_JAVA_NO_RECS_MATCHING = "UI_REPTS_JAVA_NO_RECS_MATCHING";
    
    public static final String UI_REPTS_JAVA_ORG_SCOPE_SPEC = "UI_REPTS_JAVA_ORG_SCOPE_SPEC";
    
    public static final String UI_REPTS_JAVA_USER_NAME = "UI_REPTS_JAVA_USER_NAME";
    
    public static final String UI_REPTS_JAVA_AT_LEAST_ONE_YAXIS = "UI_REPTS_JAVA_AT_LEAST_ONE_YAXIS";
    
    public static final String UI_REPTS_JAVA_AT_LEAST_ONE_XAXIS = "UI_REPTS_JAVA_AT_LEAST_ONE_XAXIS";
    
    /**
     * These JAVA-prefixed operator words are distinct from the XML-prefixed operator keys further
     * down. A change to one set does not carry over to the other.
     */
    public static final String UI_REPTS_JAVA_EQUALS = "UI_REPTS_JAVA_EQUALS";
    
    public static final String UI_REPTS_JAVA_AND = "UI_REPTS_JAVA_AND";
    
    public static final String UI_REPTS_JAVA_OR = "UI_REPTS_JAVA_OR";
    
    public static final String UI_REPTS_JAVA_WHERE = "UI_REPTS_JAVA_WHERE";
    
    /**
     * The ROW_LABEL keys all end in the same suffix. Keep the suffix on new row captions so they
     * stay grouped with the rest.
     */
    public static final String UI_REPTS_JAVA_EVENT_ROW_LABEL = "UI_REPTS_JAVA_EVENT_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_NUM_OF_EVENTS = "UI_REPTS_JAVA_NUM_OF_EVENTS";
    
    public static final String UI_REPTS_JAVA_NO_HEADER_SPEC = "UI_REPTS_JAVA_NO_HEADER_SPEC";
    
    public static final String UI_REPTS_JAVA_REPORT_COL = "UI_REPTS_JAVA_REPORT_COL";
    
    public static final String UI_REPTS_JAVA_REPORT_TOTAL = "UI_REPTS_JAVA_REPORT_TOTAL";
    
    public static final String UI_REPTS_JAVA_TIMESTAMP_ROW_LABEL = "UI_REPTS_JAVA_TIMESTAMP_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_SUBJECT_ROW_LABEL = "UI_REPTS_JAVA_SUBJECT_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_ACTION_ROW_LABEL = "UI_REPTS_JAVA_ACTION_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_GARREFEN_TYPE_ROW_LABEL = "UI_REPTS_JAVA_GARREFEN_TYPE_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_OBJECT_NAME_ROW_LABEL = "UI_REPTS_JAVA_OBJECT_NAME_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_RESULT_ROW_LABEL = "UI_REPTS_JAVA_RESULT_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_FAILURE_REASON_ROW_LABEL = "UI_REPTS_JAVA_FAILURE_REASON_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_MESSAGE_ROW_LABEL = "UI_REPTS_JAVA_MESSAGE_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_RESOURCE_ROW_LABEL = "UI_REPTS_JAVA_RESOURCE_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_ROLE_ROW_LABEL = "UI_REPTS_JAVA_ROLE_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_ACCT_ID_ROW_LABEL = "UI_REPTS_JAVA_ACCT_ID_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_INTERFACE_ROW_LABEL = "UI_REPTS_JAVA_INTERFACE_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_SERVER_ROW_LABEL = "UI_REPTS_JAVA_SERVER_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_SEQUENCE_ROW_LABEL = "UI_REPTS_JAVA_SEQUENCE_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_ACCT_ATTR_CHANGES_ROW_LABEL = "UI_REPTS_JAVA_ACCT_ATTR_CHANGES_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_CHANGES_ROW_LABEL = "UI_REPTS_JAVA_CHANGES_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_SEVERITY_ROW_LABEL = "UI_REPTS_JAVA_SEVERITY_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_COMPONENT_ROW_LABEL = "UI_REPTS_JAVA_COMPONENT_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_ERROR_CODE_ROW_LABEL = "UI_REPTS_JAVA_ERROR_CODE_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_CAUSE_ROW_LABEL = "UI_REPTS_JAVA_CAUSE_ROW_LABEL";
    
    /**
     * The TITLE keys here sit beside the ROW_LABEL keys but use a different suffix. Keep that
     * difference when adding section headings.
     */
    public static final String UI_REPTS_JAVA_EVENT_PARAMETER_TITLE = "UI_REPTS_JAVA_EVENT_PARAMETER_TITLE";
    
    public static final String UI_REPTS_JAVA_EVENT_AUDITABLEATTRIBUTES_TITLE = "UI_REPTS_JAVA_EVENT_AUDITABLEATTRIBUTES_TITLE";
    
    public static final String UI_REPTS_JAVA_EVENT_ORG_ROW_LABEL = "UI_REPTS_JAVA_EVENT_ORG_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_EVENT_AUDIT_POLICIES_ROW_LABEL = "UI_REPTS_JAVA_EVENT_AUDIT_POLICIES_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_REPORTXML_EMPTY = "UI_REPTS_JAVA_REPORTXML_EMPTY";
    
    public static final String UI_REPTS_JAVA_UNTITLED = "UI_REPTS_JAVA_UNTITLED";
    
    public static final String UI_REPTS_JAVA_NEVER = "UI_REPTS_JAVA_NEVER";
    
    /**
     * TRUE, TRUE_BUT_EXPIRES and FALSE are three separate keys, not a boolean. The middle case
     * needs its own text.
     */
    public static final String UI_REPTS_JAVA_TRUE = "UI_REPTS_JAVA_TRUE";
    
    public static final String UI_REPTS_JAVA_TRUE_BUT_EXPIRES = "UI_REPTS_JAVA_TRUE_BUT_EXPIRES";
    
    public static final String UI_REPTS_JAVA_FALSE = "UI_REPTS_JAVA_FALSE";
    
    public static final String UI_REPTS_JAVA_EMAIL_NOT_SENT = "UI_REPTS_JAVA_EMAIL_NOT_SENT";
    
    public static final String UI_REPTS_JAVA_UNKNOWN_EMAIL_TEMPLATE = "UI_REPTS_JAVA_UNKNOWN_EMAIL_TEMPLATE";
    
    public static final String UI_REPTS_JAVA_NO_TEMPLATE_BODY = "UI_REPTS_JAVA_NO_TEMPLATE_BODY";
    
    public static final String UI_REPTS_JAVA_STARTING_ADSI_SCAN = "UI_REPTS_JAVA_STARTING_ADSI_SCAN";
    
    public static final String UI_REPTS_JAVA_NA = "UI_REPTS_JAVA_NA";
    
    public static final String UI_REPTS_JAVA_MISSING = "UI_REPTS_JAVA_MISSING";
    
    public static final String UI_REPTS_JAVA_UNKNOWN = "UI_REPTS_JAVA_UNKNOWN";
    
    public static final String UI_REPTS_JAVA_USER = "UI_REPTS_JAVA_USER";
    
    public static final String UI_REPTS_JAVA_USER_TITLE = "UI_REPTS_JAVA_USER_TITLE";
    
    public static final String UI_REPTS_JAVA_USERS = "UI_REPTS_JAVA_USERS";
    
    public static final String UI_REPTS_JAVA_ATTRIBUTE_NAME = "UI_REPTS_JAVA_ATTRIBUTE_NAME";
    
    public static final String UI_REPTS_JAVA_ATTRIBUTE_VALUE = "UI_REPTS_JAVA_ATTRIBUTE_VALUE";
    
    public static final String UI_REPTS_JAVA_CONDITION_OPERATOR = "UI_REPTS_JAVA_CONDITION_OPERATOR";
    
    public static final String UI_REPTS_JAVA_NULL = "UI_REPTS_JAVA_NULL";
    
    public static final String UI_REPTS_JAVA_GROUP = "UI_REPTS_JAVA_GROUP";
    
    public static final String UI_REPTS_JAVA_GROUP_TITLE = "UI_REPTS_JAVA_GROUP_TITLE";
    
    public static final String UI_REPTS_JAVA_NOT_FOUND = "UI_REPTS_JAVA_NOT_FOUND";
    
    public static final String UI_REPTS_JAVA_REMOVED_RECORDS = "UI_REPTS_JAVA_REMOVED_RECORDS";
    
    public static final String UI_REPTS_JAVA_MATCHED = "UI_REPTS_JAVA_MATCHED";
    
    /**
     * The key string is used exactly as written. Any lookup must match it character for character.
     */
    public static final String UI_REPTS_JAVA_AT_LEASE_DAYS = "UI_REPTS_JAVA_AT_LEASE_DAYS";
    
    public static final String UI_REPTS_JAVA_REMOVED_SEQUENCE_TITLE = "UI_REPTS_JAVA_REMOVED_SEQUENCE_TITLE";
    
    public static final String UI_REPTS_JAVA_REMOVED_SEQUENCE_SERVER = "UI_REPTS_JAVA_REMOVED_SEQUENCE_SERVER";
    
    public static final String UI_REPTS_JAVA_REMOVED_SEQUENCE_SEQUENCE = "UI_REPTS_JAVA_REMOVED_SEQUENCE_SEQUENCE";
    
    public static final String UI_REPTS_JAVA_NO_MATCH = "UI_REPTS_JAVA_NO_MATCH";
    
    public static final String UI_REPTS_JAVA_DELETING = "UI_REPTS_JAVA_DELETING";
    
    public static final String UI_REPTS_JAVA_ABILITIES_ROW_LABEL = "UI_REPTS_JAVA_ABILITIES_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_RISK_ROW_LABEL = "UI_REPTS_JAVA_RISK_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_REPORT_TYPE_ROW_LABEL = "UI_REPTS_JAVA_REPORT_TYPE_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_REPORT_PERIOD_ROW_LABEL = "UI_REPTS_JAVA_REPORT_PERIOD_ROW_LABEL";
    
    public static final String UI_REPTS_JAVA_TERMINATED = "UI_REPTS_JAVA_TERMINATED";
    
    public static final String UI_REPTS_JAVA_COLUMNS_INVALID = "UI_REPTS_JAVA_COLUMNS_INVALID";
    
    public static final String UI_REPTS_JAVA_NO_FORMNAME = "UI_REPTS_JAVA_NO_FORMNAME";
    
    public static final String UI_REPTS_JAVA_WS_ERROR = "UI_REPTS_JAVA_WS_ERROR";
    
    /**
     * The SAP_AC keys share a prefix so they can be found together. Add related keys with the same
     * prefix.
     */
    public static final String UI_REPTS_JAVA_SAP_AC_REQUEST_ID = "UI_REPTS_JAVA_SAP_AC_REQUEST_ID";
    
    public static final String UI_REPTS_JAVA_SAP_AC_STATUS = "UI_REPTS_JAVA_SAP_AC_STATUS";
    
    public static final String UI_REPTS_JAVA_SAP_AC_REQUESTED_BY = "UI_REPTS_JAVA_SAP_AC_REQUESTED_BY";
    
    public static final String UI_REPTS_JAVA_SAP_AC_SUBMITTED_BY = "UI_REPTS_JAVA_SAP_AC_SUBMITTED_BY";
    
    public static final String UI_REPTS_JAVA_SAP_AC_PRIORITY = "UI_REPTS_JAVA_SAP_AC_PRIORITY";
    
    public static final String UI_REPTS_JAVA_SAP_AC_CREATE_DATE = "UI_REPTS_JAVA_SAP_AC_CREATE_DATE";
    
    public static final String UI_REPTS_JAVA_SAP_AC_DETAILS = "UI_REPTS_JAVA_SAP_AC_DETAILS";
    
    public static final String UI_REPTS_JAVA_SAP_AC_HISTORY = "UI_REPTS_JAVA_SAP_AC_HISTORY";
    
    /**
     * From here on, keys carry the XML prefix instead of JAVA. Most LABEL keys are followed by a
     * matching LABEL_HELP key. A few LABEL keys below have no HELP partner, so don't assume one
     * exists for every LABEL.
     */
    public static final String UI_REPTS_XML_TITLE_LABEL = "UI_REPTS_XML_TITLE_LABEL";
    
    public static final String UI_REPTS_XML_TITLE_LABEL_HELP = "UI_REPTS_XML_TITLE_LABEL_HELP";
    
    public static final String UI_REPTS_XML_SUMMARY_LABEL = "UI_REPTS_XML_SUMMARY_LABEL";
    
    public static final String UI_REPTS_XML_SUMMARY_LABEL_HELP = "UI_REPTS_XML_SUMMARY_LABEL_HELP";
    
    public static final String UI_REPTS_XML_EMAIL_OPT_LABEL = "UI_REPTS_XML_EMAIL_OPT_LABEL";
    
    public static final String UI_REPTS_XML_EMAIL_OPT_LABEL_HELP = "UI_REPTS_XML_EMAIL_OPT_LABEL_HELP";
    
    public static final String UI_REPTS_XML_EMAIL_TO_LABEL = "UI_REPTS_XML_EMAIL_TO_LABEL";
    
    public static final String UI_REPTS_XML_EMAIL_TO_LABEL_HELP = "UI_REPTS_XML_EMAIL_TO_LABEL_HELP";
    
    public static final String UI_REPTS_XML_EMAIL_CSV_LABEL = "UI_REPTS_XML_EMAIL_CSV_LABEL";
    
    public static final String UI_REPTS_XML_EMAIL_CSV_LABEL_HELP = "UI_REPTS_XML_EMAIL_CSV_LABEL_HELP";
    
    public static final String UI_REPTS_XML_EMAIL_PDF_LABEL = "UI_REPTS_XML_EMAIL_PDF_LABEL";
    
    public static final String UI_REPTS_XML_EMAIL_PDF_LABEL_HELP = "UI_REPTS_XML_EMAIL_PDF_LABEL_HELP";
    
    public static final String UI_REPTS_XML_CONCURRENT_REPORTS_LABEL = "UI_REPTS_XML_CONCURRENT_REPORTS_LABEL";
    
    public static final String UI_REPTS_XML_CONCURRENT_REPORTS_LABEL_HELP = "UI_REPTS_XML_CONCURRENT_REPORTS_LABEL_HELP";
    
    /**
     * The organisation and type list labels below have no LABEL_HELP pair.
     */
    public static final String UI_REPTS_XML_ORGS_LABEL = "UI_REPTS_XML_ORGS_LABEL";
    
    public static final String UI_REPTS_XML_ORGS_AVAIL_TO_LABEL = "UI_REPTS_XML_ORGS_AVAIL_TO_LABEL";
    
    public static final String UI_REPTS_XML_GARREFEN_TYPE_LABEL = "UI_REPTS_XML_GARREFEN_TYPE_LABEL";
    
    public static final String UI_REPTS_XML_GARREFEN_TYPE_LABEL_HELP = "UI_REPTS_XML_GARREFEN_TYPE_LABEL_HELP";
    
    public static final String UI_REPTS_XML_SELECTED_ORGS_LABEL = "UI_REPTS_XML_SELECTED_ORGS_LABEL";
    
    public static final String UI_REPTS_XML_SELECT_ACT_MSG = "UI_REPTS_XML_SELECT_ACT_MSG";
    
    public static final String UI_REPTS_XML_HEADER_ORGS_MAX_MSG = "UI_REPTS_XML_HEADER_ORGS_MAX_MSG";
    
    public static final String UI_REPTS_XML_AVAIL_TYPES_LABEL = "UI_REPTS_XML_AVAIL_TYPES_LABEL";
    
    public static final String UI_REPTS_XML_SELECTED_TYPES_LABEL = "UI_REPTS_XML_SELECTED_TYPES_LABEL";
    
    public static final String UI_REPTS_XML_ACTIONS_LABEL = "UI_REPTS_XML_ACTIONS_LABEL";
    
    public static final String UI_REPTS_XML_ACTIONS_LABEL_HELP = "UI_REPTS_XML_ACTIONS_LABEL_HELP";
    
    public static final String UI_REPTS_XML_AVAIL_ACTIONS_LABEL = "UI_REPTS_XML_AVAIL_ACTIONS_LABEL";
    
    public static final String UI_REPTS_XML_SELECTED_ACTIONS_LABEL = "UI_REPTS_XML_SELECTED_ACTIONS_LABEL";
    
    public static final String UI_REPTS_XML_RESULT_LABEL = "UI_REPTS_XML_RESULT_LABEL";
    
    public static final String UI_REPTS_XML_RESULT_LABEL_HELP = "UI_REPTS_XML_RESULT_LABEL_HELP";
    
    /**
     * These XML-prefixed operator keys cover eight comparisons. They are separate from the
     * JAVA-prefixed EQUALS, AND and OR keys above.
     */
    public static final String UI_REPTS_XML_EQUALS = "UI_REPTS_XML_EQUALS";
    
    public static final String UI_REPTS_XML_CONTAINS = "UI_REPTS_XML_CONTAINS";
    
    public static final String UI_REPTS_XML_STARTS_WITH = "UI_REPTS_XML_STARTS_WITH";
    
    public static final String UI_REPTS_XML_ENDS_WITH = "UI_REPTS_XML_ENDS_WITH";
    
    public static final String UI_REPTS_XML_GREATER_THAN = "UI_REPTS_XML_GREATER_THAN";
    
    public static final String UI_REPTS_XML_GREATER_THAN_OR_EQUAL_TO = "UI_REPTS_XML_GREATER_THAN_OR_EQUAL_TO";
    
    public static final String UI_REPTS_XML_LESS_THAN = "UI_REPTS_XML_LESS_THAN";
    
    public static final String UI_REPTS_XML_LESS_THAN_OR_EQUAL_TO = "UI_REPTS_XML_LESS_THAN_OR_EQUAL_TO";
    
    public static final String UI_REPTS_XML_SUBJECT_LABEL = "UI_REPTS_XML_SUBJECT_LABEL";
    
    public static final String UI_REPTS_XML_SUBJECT_LABEL_HELP = "UI_REPTS_XML_SUBJECT_LABEL_HELP";
    
    public static final String UI_REPTS_XML_INTERFACE_LABEL = "UI_REPTS_XML_INTERFACE_LABEL";
    
    public static final String UI_REPTS_XML_INTERFACE_LABEL_HELP = "UI_REPTS_XML_INTERFACE_LABEL_HELP";
    
    public static final String UI_REPTS_XML_SERVER_LABEL = "UI_REPTS_XML_SERVER_LABEL";
    
    public static final String UI_REPTS_XML_SERVER_LABEL_HELP = "UI_REPTS_XML_SERVER_LABEL_HELP";
    
    public static final String UI_REPTS_XML_ACCT_ID_LABEL = "UI_REPTS_XML_ACCT_ID_LABEL";
    
    public static final String UI_REPTS_XML_ACCT_ID_LABEL_HELP = "UI_REPTS_XML_ACCT_ID_LABEL_HELP";
    
    public static final String UI_REPTS_XML_MSG_LABEL = "UI_REPTS_XML_MSG_LABEL";
    
    public static final String UI_REPTS_XML_MSG_LABEL_HELP = "UI_REPTS_XML_MSG_LABEL_HELP";
    
    public static final String UI_REPTS_XML_RESOURCE_LABEL = "UI_REPTS_XML_RESOURCE_LABEL";
    
    public static final String UI_REPTS_XML_RESOURCE_LABEL_HELP = "UI_REPTS_XML_RESOURCE_LABEL_HELP";
    
    public static final String UI_REPTS_XML_AUDIT_POLICY_LABEL = "UI_REPTS_XML_AUDIT_POLICY_LABEL";
    
    public static final String UI_REPTS_XML_AUDIT_POLICY_LABEL_HELP = "UI_REPTS_XML_AUDIT_POLICY_LABEL_HELP";
    
    public static final String UI_REPTS_XML_OBJECTNAME_LABEL = "UI_REPTS_XML_OBJECTNAME_LABEL";
    
    public static final String UI_REPTS_XML_OBJECTNAME_LABEL_HELP = "UI_REPTS_XML_OBJECTNAME_LABEL_HELP";
    
    public static final String UI_REPTS_XML_ATTR_CHANGES_LABEL = "UI_REPTS_XML_ATTR_CHANGES_LABEL";
    
    public static final String UI_REPTS_XML_ATTR_CHANGES_LABEL_HELP = "UI_REPTS_XML_ATTR_CHANGES_LABEL_HELP";
    
    public static final String UI_REPTS_XML_EVENT_LABEL = "UI_REPTS_XML_EVENT_LABEL";
    
    public static final String UI_REPTS_XML_EVENT_LABEL_HELP = "UI_REPTS_XML_EVENT_LABEL_HELP";
}
