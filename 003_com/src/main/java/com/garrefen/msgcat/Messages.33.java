package com.garrefen.msgcat;

/**
 * Every field here is a message key whose value is exactly its own name, so a key can be found by
 * searching for either one. Fields of an interface are implicitly public, static and final, so the
 * repeated modifiers add nothing. The values are compile-time constants, so classes that use them
 * hold copies of the strings. Changing a value therefore needs those classes recompiled, and the
 * matching message text changed too.
 */
public interface Messages {

    /**
     * When adding a key, keep the value spelled the same as the field name. Two fields with the
     * same value would point to one message, so a value must not be reused. The confirm subtitles
     * in this group and the summaries that follow cover approved, rejected and changed. Only the
     * summaries add forwarded, so a forwarded subtitle has no key here.
     */
    public final static String UI_APPR_XML_SUBTITLE_CONFIRM_COMPLIANCE_VIOLATION_APPROVED = "UI_APPR_XML_SUBTITLE_CONFIRM_COMPLIANCE_VIOLATION_APPROVED";
    public final static String UI_APPR_XML_SUBTITLE_CONFIRM_COMPLIANCE_VIOLATION_REJECTED = "UI_APPR_XML_SUBTITLE_CONFIRM_COMPLIANCE_VIOLATION_REJECTED";
    public final static String UI_APPR_XML_SUBTITLE_CONFIRM_COMPLIANCE_VIOLATION_CHANGED = "UI_APPR_XML_SUBTITLE_CONFIRM_COMPLIANCE_VIOLATION_CHANGED";
    public final static String UI_APPR_XML_SUMMARY_COMPLIANCE_VIOLATION_APPROVED = "UI_APPR_XML_SUMMARY_COMPLIANCE_VIOLATION_APPROVED";
    public final static String UI_APPR_XML_SUMMARY_COMPLIANCE_VIOLATION_REJECTED = "UI_APPR_XML_SUMMARY_COMPLIANCE_VIOLATION_REJECTED";
    public final static String UI_APPR_XML_SUMMARY_COMPLIANCE_VIOLATION_CHANGED = "UI_APPR_XML_SUMMARY_COMPLIANCE_VIOLATION_CHANGED";
    public final static String UI_APPR_XML_SUMMARY_COMPLIANCE_VIOLATION_FORWARDED = "UI_APPR_XML_SUMMARY_COMPLIANCE_VIOLATION_FORWARDED";
    /**
     * These keys are distinct from the provisioning keys further down even where the suffixes
     * match (BY, DELEGATED_BY, FOR, ATTRIBUTES). Changing one group's text leaves the other
     * unchanged.
     */
    public final static String UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_FOR_SUBTITLE = "UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_FOR_SUBTITLE";
    public final static String UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_OWNED_BY = "UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_OWNED_BY";
    public final static String UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_BY = "UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_BY";
    public final static String UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_DELEGATED_BY = "UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_DELEGATED_BY";
    public final static String UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_FOR = "UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_FOR";
    public final static String UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_ATTRIBUTES = "UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_ATTRIBUTES";
    public final static String UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_FOR_CHANGES_TITLE = "UI_WORKFLOW_XML_COMPLIANCE_VIOLATION_FOR_CHANGES_TITLE";
    /**
     * REMEDY and WEB_SVC each have a matching pair of keys, one for a provisioning request and one
     * for an audit record entry. Keep a new kind of request paired the same way.
     */
    public final static String UI_WORKFLOW_REMEDY_PROVISIONING_REQUEST = "UI_WORKFLOW_REMEDY_PROVISIONING_REQUEST";
    public final static String UI_WORKFLOW_REMEDY_AUDIT_RECORD_ENTRY = "UI_WORKFLOW_REMEDY_AUDIT_RECORD_ENTRY";
    public final static String UI_WORKFLOW_WEB_SVC_AUDIT_RECORD_ENTRY = "UI_WORKFLOW_WEB_SVC_AUDIT_RECORD_ENTRY";
    public final static String UI_WORKFLOW_WEB_SVC_PROVISIONING_REQUEST = "UI_WORKFLOW_WEB_SVC_PROVISIONING_REQUEST";
    /**
     * There is one title key for each kind of request: new, changes, delete, enable, disable and
     * rename. The request keys in the PROVREQ group near the end follow the same six kinds, so
     * adding a kind means adding a key in both places.
     */
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_NEW_TITLE = "UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_NEW_TITLE";
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_CHANGES_TITLE = "UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_CHANGES_TITLE";
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_DELETE_TITLE = "UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_DELETE_TITLE";
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_ENABLE_TITLE = "UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_ENABLE_TITLE";
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_DISABLE_TITLE = "UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_DISABLE_TITLE";
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_RENAME_TITLE = "UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_RENAME_TITLE";
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_SUBTITLE = "UI_WORKFLOW_XML_PROVISIONING_REQUEST_FOR_SUBTITLE";
    /**
     * This is a separate key from the plain subtitle above. The auto-completed case gets its own
     * text and does not reuse that one.
     */
    public final static String UI_WORKFLOW_XML_AUTO_COMPLETED_PROVISIONING_REQUEST_FOR_SUBTITLE = "UI_WORKFLOW_XML_AUTO_COMPLETED_PROVISIONING_REQUEST_FOR_SUBTITLE";
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUEST_NO_PROVISIONERS = "UI_WORKFLOW_XML_PROVISIONING_REQUEST_NO_PROVISIONERS";
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUEST_NO_PROVISIONERS_RULE = "UI_WORKFLOW_XML_PROVISIONING_REQUEST_NO_PROVISIONERS_RULE";
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUEST_PROVISIONER_NOT_IDM_USER = "UI_WORKFLOW_XML_PROVISIONING_REQUEST_PROVISIONER_NOT_IDM_USER";
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUESTED_BY = "UI_WORKFLOW_XML_PROVISIONING_REQUESTED_BY";
    public final static String UI_WORKFLOW_XML_PROVISIONING_DELEGATED_BY = "UI_WORKFLOW_XML_PROVISIONING_DELEGATED_BY";
    public final static String UI_WORKFLOW_XML_PROVISIONING_REQUESTED_FOR = "UI_WORKFLOW_XML_PROVISIONING_REQUESTED_FOR";
    public final static String UI_WORKFLOW_XML_PROVISIONING_ATTRIBUTES = "UI_WORKFLOW_XML_PROVISIONING_ATTRIBUTES";
    public final static String UI_WORKFLOW_EXT_RES_NOTIFICATION_AUDIT_RECORD_ENTRY = "UI_WORKFLOW_EXT_RES_NOTIFICATION_AUDIT_RECORD_ENTRY";
    public final static String UI_WORKFLOW_XML_SAP_AC_PROVISIONING_REQUEST_FOR_SUBTITLE = "UI_WORKFLOW_XML_SAP_AC_PROVISIONING_REQUEST_FOR_SUBTITLE";

    /**
     * The JSP keys come in TITLE/SUBTITLE or TITLE/TASKNAME pairs. A page that shows one of a pair
     * will look for its partner, so add and remove them together.
     */
    public final static String UI_APPR_JSP_APPROVALS_TITLE = "UI_APPR_JSP_APPROVALS_TITLE";
    public final static String UI_APPR_JSP_APPROVALS_SUBTITLE = "UI_APPR_JSP_APPROVALS_SUBTITLE";
    public final static String UI_APPR_JSP_PRE_APPROVALS_TITLE = "UI_APPR_JSP_PRE_APPROVALS_TITLE";
    public final static String UI_APPR_JSP_PRE_APPROVALS_SUBTITLE = "UI_APPR_JSP_PRE_APPROVALS_SUBTITLE";
    public final static String UI_APPR_JSP_PRE_REJECTED_TITLE = "UI_APPR_JSP_PRE_REJECTED_TITLE";
    public final static String UI_APPR_JSP_PRE_REJECTED_SUBTITLE = "UI_APPR_JSP_PRE_REJECTED_SUBTITLE";
    public final static String UI_APPR_JSP_EVENT_DETAILS_TITLE = "UI_APPR_JSP_EVENT_DETAILS_TITLE";
    public final static String UI_APPR_JSP_BACK = "UI_APPR_JSP_BACK";
    public final static String UI_APPR_JSP_OTHER_TITLE = "UI_APPR_JSP_OTHER_TITLE";
    public final static String UI_APPR_JSP_OTHER_SUBTITLE = "UI_APPR_JSP_OTHER_SUBTITLE";
    public final static String UI_APPR_JSP_PREVIOUSLY_APPROVED_TITLE = "UI_APPR_JSP_PREVIOUSLY_APPROVED_TITLE";
    public final static String UI_APPR_JSP_PREVIOUSLY_APPROVED_TASKNAME = "UI_APPR_JSP_PREVIOUSLY_APPROVED_TASKNAME";
    public final static String UI_APPR_JSP_PREVIOUSLY_REJECTED_TITLE = "UI_APPR_JSP_PREVIOUSLY_REJECTED_TITLE";
    public final static String UI_APPR_JSP_PREVIOUSLY_REJECTED_TASKNAME = "UI_APPR_JSP_PREVIOUSLY_REJECTED_TASKNAME";

    // label for approvals list
    public final static String UI_APPR_JAVA_LIST_APPROVALS_LABEL = "UI_APPR_JAVA_LIST_APPROVALS_LABEL";
    /**
     * The three scope keys (myself, direct reports, indirect reports) belong with the label key
     * above. Keep all four in step.
     */
    public final static String UI_APPR_JAVA_LIST_APPROVALS_MYSELF = "UI_APPR_JAVA_LIST_APPROVALS_MYSELF";
    public final static String UI_APPR_JAVA_LIST_APPROVALS_DIRECT_REPORTS = "UI_APPR_JAVA_LIST_APPROVALS_DIRECT_REPORTS";
    public final static String UI_APPR_JAVA_LIST_APPROVALS_INDIRECT_REPORTS = "UI_APPR_JAVA_LIST_APPROVALS_INDIRECT_REPORTS";
    public final static String UI_APPR_JAVA_FWD_ERR_MSG = "UI_APPR_JAVA_FWD_ERR_MSG";
    public final static String UI_APPR_JAVA_APPROVER_COL_LABEL = "UI_APPR_JAVA_APPROVER_COL_LABEL";
    public final static String UI_APPR_JAVA_DELEGATOR_COL_LABEL = "UI_APPR_JAVA_DELEGATOR_COL_LABEL";
    public final static String UI_APPR_JAVA_REQUEST_COL_LABEL = "UI_APPR_JAVA_REQUEST_COL_LABEL";
    public final static String UI_APPR_JAVA_REQUESTER_COL_LABEL = "UI_APPR_JAVA_REQUESTER_COL_LABEL";
    public final static String UI_APPR_JAVA_CREATE_DATE_COL_LABEL = "UI_APPR_JAVA_CREATE_DATE_COL_LABEL";
    public final static String UI_APPR_JAVA_DESCRIPTION_COL_LABEL = "UI_APPR_JAVA_DESCRIPTION_COL_LABEL";
    public final static String UI_APPR_JAVA_APPROVE = "UI_APPR_JAVA_APPROVE";
    public final static String UI_APPR_JAVA_REJECT = "UI_APPR_JAVA_REJECT";
    public final static String UI_APPR_JAVA_CHANGE = "UI_APPR_JAVA_CHANGE";
    public final static String UI_APPR_JAVA_FORWARD = "UI_APPR_JAVA_FORWARD";
    public final static String UI_APPR_JAVA_REFRESH = "UI_APPR_JAVA_REFRESH";
    public final static String UI_APPR_JAVA_TIMESTAMP_COL_LABEL = "UI_APPR_JAVA_TIMESTAMP_COL_LABEL";
    public final static String UI_APPR_JAVA_SUBJECT_COL_LABEL = "UI_APPR_JAVA_SUBJECT_COL_LABEL";
    public final static String UI_APPR_JAVA_ACTION_COL_LABEL = "UI_APPR_JAVA_ACTION_COL_LABEL";
    public final static String UI_APPR_JAVA_WS_TYPE_COL_LABEL = "UI_APPR_JAVA_WS_TYPE_COL_LABEL";
    public final static String UI_APPR_JAVA_ACCT_ID_COL_LABEL = "UI_APPR_JAVA_ACCT_ID_COL_LABEL";
    public final static String UI_APPR_JAVA_RESULT_COL_LABEL = "UI_APPR_JAVA_RESULT_COL_LABEL";
    public final static String UI_APPR_JAVA_FORWARD_TO = "UI_APPR_JAVA_FORWARD_TO";
    /**
     * This is a separate key from the one above it, so the two texts are stored and changed
     * independently.
     */
    public final static String UI_APPR_JAVA_FORWARD_TO_COLON = "UI_APPR_JAVA_FORWARD_TO_COLON";
    public final static String UI_APPR_JAVA_ALL_APPROVERS = "UI_APPR_JAVA_ALL_APPROVERS";
    public final static String UI_APPR_JAVA_WORKFLOW_STATUS = "UI_APPR_JAVA_WORKFLOW_STATUS";
    public final static String UI_APPR_JAVA_PENDING_APPROVALS_TITLE = "UI_APPR_JAVA_PENDING_APPROVALS_TITLE";
    public final static String UI_APPR_JAVA_PENDING_PROVISIONING_TITLE = "UI_APPR_JAVA_PENDING_PROVISIONING_TITLE";
    public final static String UI_APPR_JAVA_OWNER_COL_LABEL ="UI_APPR_JAVA_OWNER_COL_LABEL";
    public final static String UI_APPR_JAVA_COMMENTS_COL_LABEL ="UI_APPR_JAVA_COMMENTS_COL_LABEL";
    public final static String UI_APPR_JAVA_PROCESS_DIAGRAM = "UI_APPR_JAVA_PROCESS_DIAGRAM";
    public final static String UI_APPR_JAVA_NO_FORWARDING_USER = "UI_APPR_JAVA_NO_FORWARDING_USER";
    public final static String UI_APPR_JAVA_LOCKED = "UI_APPR_JAVA_LOCKED";
    public final static String UI_APPR_JAVA_TIMEOUT = "UI_APPR_JAVA_TIMEOUT";

    /**
     * The confirmations cover approvals, rejections and forwarding, plus one key for an operation
     * that is none of these. A new operation needs its own key here, or it will fall under the
     * unknown one.
     */
    public final static String UI_APPR_JAVA_CONFIRM_APPROVALS = "UI_APPR_JAVA_CONFIRM_APPROVALS";
    public final static String UI_APPR_JAVA_CONFIRM_REJECTIONS = "UI_APPR_JAVA_CONFIRM_REJECTIONS";
    public final static String UI_APPR_JAVA_CONFIRM_FORWARDING = "UI_APPR_JAVA_CONFIRM_FORWARDING";
    public final static String UI_APPR_JAVA_CONFIRM_UNKNOWN_OPERATION = "UI_APPR_JAVA_CONFIRM_UNKNOWN_OPERATION";
    public final static String UI_APPR_JAVA_REQUEST_REMEDIATION = "UI_APPR_JAVA_REQUEST_REMEDIATION";
    public final static String UI_APPR_JAVA_FIX = "UI_APPR_JAVA_FIX";

    public final static String UI_APPR_JAVA_NOTHING_SELECTED = "UI_APPR_JAVA_NOTHING_SELECTED";
    /**
     * These are separate plural and singular keys. Each is looked up by its own name, so both must
     * exist.
     */
    public final static String UI_APPR_JAVA_AUTO_COMPLETED_WORKITEMS_SELECTED = "UI_APPR_JAVA_AUTO_COMPLETED_WORKITEMS_SELECTED";
    public final static String UI_APPR_JAVA_AUTO_COMPLETED_WORKITEM_SELECTED = "UI_APPR_JAVA_AUTO_COMPLETED_WORKITEM_SELECTED";

    /**
     * This prefix is UI_APPROVALS, not UI_APPR. Keys must be used exactly as spelled, so a search
     * on UI_APPR_ alone will miss these two.
     */
    public final static String UI_APPROVALS_JSP_HISTORY_TITLE = "UI_APPROVALS_JSP_HISTORY_TITLE";
    public final static String UI_APPROVALS_JSP_HISTORY_TASKNAME = "UI_APPROVALS_JSP_HISTORY_TASKNAME";

    public final static String UI_APPR_XML_PENDING_APPROVAL_SUBTITLE = "UI_APPR_XML_PENDING_APPROVAL_SUBTITLE";
    public final static String UI_APPR_XML_APPROVE = "UI_APPR_XML_APPROVE";
    public final static String UI_APPR_XML_ACCOUNT = "UI_APPR_XML_ACCOUNT";
    public final static String UI_APPR_XML_APPROVING = "UI_APPR_XML_APPROVING";
    public final static String UI_APPR_XML_AWAITING_APPROVAL = "UI_APPR_XML_AWAITING_APPROVAL";
    public final static String UI_APPR_XML_OF_ACCT = "UI_APPR_XML_OF_ACCT";
    public final static String UI_APPR_XML_ACCT_PROB_RETRY = "UI_APPR_XML_ACCT_PROB_RETRY";
    /**
     * This is a separate key from the one above, and its value carries the same 2 suffix. Neither
     * one is an alias of the other.
     */
    public final static String UI_APPR_XML_ACCT_PROB_RETRY2 = "UI_APPR_XML_ACCT_PROB_RETRY2";
    public final static String UI_APPR_XML_ACCT_WILL_CREATE_DATE = "UI_APPR_XML_ACCT_WILL_CREATE_DATE";
    public final static String UI_APPR_XML_ACCTS_IN_BG = "UI_APPR_XML_ACCTS_IN_BG";
    public final static String UI_APPR_XML_CREATE_ACCT_REJECTED = "UI_APPR_XML_CREATE_ACCT_REJECTED";
    public final static String UI_APPR_XML_MODIFY_ROLE_REJECTED = "UI_APPR_XML_MODIFY_ROLE_REJECTED";
    public final static String UI_APPR_XML_MODIFY_ROLE_APPROVED = "UI_APPR_XML_MODIFY_ROLE_APPROVED";
    public final static String UI_APPR_XML_APPROVE_ROLE_CHANGES = "UI_APPR_XML_APPROVE_ROLE_CHANGES";
    public final static String UI_APPR_XML_APPROVE_ROLE_DELETION = "UI_APPR_XML_APPROVE_ROLE_DELETION";
    public final static String UI_APPR_XML_APPROVE_ROLE_NAME_CHANGES = "UI_APPR_XML_APPROVE_ROLE_NAME_CHANGES";
    public final static String UI_APPR_XML_APPROVE_ROLE_NAME_DELETION = "UI_APPR_XML_APPROVE_ROLE_NAME_DELETION";
    public final static String UI_APPR_XML_RETRY_ON_ERROR_TEXT = "UI_APPR_XML_RETRY_ON_ERROR_TEXT";
    /**
     * The summary keys cover approved, rejected, changed, retried, forwarded and abstained. Only
     * approved, rejected, changed and forwarded have compliance-violation counterparts at the top
     * of the file.
     */
    public final static String UI_APPR_XML_SUMMARY_APPROVED = "UI_APPR_XML_SUMMARY_APPROVED";
    public final static String UI_APPR_XML_SUMMARY_REJECTED = "UI_APPR_XML_SUMMARY_REJECTED";
    public final static String UI_APPR_XML_SUMMARY_CHANGED = "UI_APPR_XML_SUMMARY_CHANGED";
    public final static String UI_APPR_XML_SUMMARY_RETRIED = "UI_APPR_XML_SUMMARY_RETRIED";
    public final static String UI_APPR_XML_SUMMARY_FORWARDED = "UI_APPR_XML_SUMMARY_FORWARDED";
    public final static String UI_APPR_XML_SUMMARY_ABSTAINED = "UI_APPR_XML_SUMMARY_ABSTAINED";
    public final static String UI_APPR_XML_TITLE_CONFIRM_APPROVAL  = "UI_APPR_XML_TITLE_CONFIRM_APPROVAL";
    public final static String UI_APPR_XML_SUBTITLE_CONFIRM_APPROVAL = "UI_APPR_XML_SUBTITLE_CONFIRM_APPROVAL";
    public final static String UI_APPR_XML_TITLE_CONFIRM_REJECTED = "UI_APPR_XML_TITLE_CONFIRM_REJECTED";
    public final static String UI_APPR_XML_SUBTITLE_CONFIRM_REJECTED = "UI_APPR_XML_SUBTITLE_CONFIRM_REJECTED";
    public final static String UI_APPR_XML_TITLE_CONFIRM_FORWARDED = "UI_APPR_XML_TITLE_CONFIRM_FORWARDED";
    public final static String UI_APPR_XML_TITLE_SELECT_FORWARDED = "UI_APPR_XML_TITLE_SELECT_FORWARDED";
    public final static String UI_APPR_XML_REQUEST_DELEGATED_BY = "UI_APPR_XML_REQUEST_DELEGATED_BY";
    public final static String UI_APPR_XML_TITLE_CONFIRM_REQUEST_FIX = "UI_APPR_XML_TITLE_CONFIRM_REQUEST_FIX";
    public final static String UI_APPR_XML_TITLE_SELECT_REQUEST_FIX = "UI_APPR_XML_TITLE_SELECT_REQUEST_FIX";
    public final static String UI_APPR_XML_APPR_EMPTY_TABLE = "UI_APPR_XML_APPR_EMPTY_TABLE";
    public final static String UI_APPR_XML_OTHER_EMPTY_TABLE = "UI_APPR_XML_OTHER_EMPTY_TABLE";

    /**
     * Each key in this group carries the SUNRISE prefix as it stands. The four XML keys come
     * before the keys used on the approval form.
     */
    public final static String UI_SUNRISE_XML_SCHEDULED = "UI_SUNRISE_XML_SCHEDULED";
    public final static String UI_SUNRISE_XML_APPROVED = "UI_SUNRISE_XML_APPROVED";
    public final static String UI_SUNRISE_XML_REJECTED = "UI_SUNRISE_XML_REJECTED";
    public final static String UI_SUNRISE_XML_RISEN = "UI_SUNRISE_XML_RISEN";
    public final static String UI_SUNRISE_APPR_FORM_TITLE = "UI_SUNRISE_APPR_FORM_TITLE";
    public final static String UI_SUNRISE_APPR_FORM_SUBTITLE = "UI_SUNRISE_APPR_FORM_SUBTITLE";
    public final static String UI_SUNRISE_APPR_FORM_SUNRISE = "UI_SUNRISE_APPR_FORM_SUNRISE";
    public final static String UI_SUNRISE_APPR_FORM_DATE = "UI_SUNRISE_APPR_FORM_DATE";
    /**
     * The HELP keys go with the field key just before each one, for date and requestor. USER has
     * no HELP partner.
     */
    public final static String UI_SUNRISE_APPR_FORM_DATE_HELP = "UI_SUNRISE_APPR_FORM_DATE_HELP";
    public final static String UI_SUNRISE_APPR_FORM_REQUESTOR = "UI_SUNRISE_APPR_FORM_REQUESTOR";
    public final static String UI_SUNRISE_APPR_FORM_REQUESTOR_HELP = "UI_SUNRISE_APPR_FORM_REQUESTOR_HELP";
    public final static String UI_SUNRISE_APPR_FORM_USER = "UI_SUNRISE_APPR_FORM_USER";

    /**
     * The request keys in this group follow the same order and set of kinds as the provisioning
     * title keys near the top of the file.
     */
    public final static String UI_PROVREQ_XML_PENDING_PROVISIONING_SUBTITLE = "UI_PROVREQ_XML_PENDING_PROVISIONING_SUBTITLE";
    public final static String UI_PROVREQ_XML_NEW_REQUEST = "UI_PROVREQ_XML_NEW_REQUEST";
    public final static String UI_PROVREQ_XML_UPDATE_REQUEST = "UI_PROVREQ_XML_UPDATE_REQUEST";
    public final static String UI_PROVREQ_XML_DELETE_REQUEST = "UI_PROVREQ_XML_DELETE_REQUEST";
    public final static String UI_PROVREQ_XML_ENABLE_REQUEST = "UI_PROVREQ_XML_ENABLE_REQUEST";
    public final static String UI_PROVREQ_XML_DISABLE_REQUEST = "UI_PROVREQ_XML_DISABLE_REQUEST";
    public final static String UI_PROVREQ_XML_RENAME_REQUEST = "UI_PROVREQ_XML_RENAME_REQUEST";
    public final static String UI_PROVREQ_XML_ACCOUNT = "UI_PROVREQ_XML_ACCOUNT";
    public final static String UI_PROVREQ_XML_PROVISIONING = "UI_PROVREQ_XML_PROVISIONING";
    public final static String UI_PROVREQ_XML_AWAITING_PROVISIONING = "UI_PROVREQ_XML_AWAITING_PROVISIONING";

}
