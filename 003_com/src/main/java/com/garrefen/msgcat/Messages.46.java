package com.garrefen.msgcat;

// Message key constants, each holding its own name as its value.
public interface Messages
{
    /**
     * Every field here is implicitly public, static and final, and each initializer is a
     * compile-time constant, so the compiler copies the string into every class that uses it. A
     * changed value reaches a caller only once that caller is recompiled. Keep each value
     * identical to its field name, case included. Field names in one interface are unique, so this
     * rule also keeps every value unique, and no two keys can ever collide.
     */
    public static final String _FM_VIEW_LH_ACCOUNT_POLICY = "_FM_VIEW_LH_ACCOUNT_POLICY";

    /**
     * Many keys here come in pairs: a base name and the same name with _HELP appended. When adding
     * or renaming one side, do the same to the other so that the names still match.
     */
    public static final String _FM_VIEW_LH_ACCOUNT_POLICY_HELP = "_FM_VIEW_LH_ACCOUNT_POLICY_HELP";

    public static final String _FM_VIEW_ROLES = "_FM_VIEW_ROLES";

    public static final String _FM_VIEW_ROLES_HELP = "_FM_VIEW_ROLES_HELP";

    public static final String _FM_VIEW_PRIVATE_RESOURCES = "_FM_VIEW_PRIVATE_RESOURCES";

    public static final String _FM_VIEW_PRIVATE_RESOURCES_HELP = "_FM_VIEW_PRIVATE_RESOURCES_HELP";

    public static final String _FM_VIEW_PRIVATE_APPLICATIONS = "_FM_VIEW_PRIVATE_APPLICATIONS";

    public static final String _FM_VIEW_PRIVATE_APPLICATIONS_HELP = "_FM_VIEW_PRIVATE_APPLICATIONS_HELP";

    public static final String _FM_VIEW_ADMIN_ROLES = "_FM_VIEW_ADMIN_ROLES";

    public static final String _FM_VIEW_ADMIN_ROLES_HELP = "_FM_VIEW_ADMIN_ROLES_HELP";

    public static final String _FM_VIEW_CAPABILITIES = "_FM_VIEW_CAPABILITIES";

    public static final String _FM_VIEW_CAPABILITIES_HELP = "_FM_VIEW_CAPABILITIES_HELP";

    public static final String _FM_VIEW_CONTROLLED_ORGANIZATIONS = "_FM_VIEW_CONTROLLED_ORGANIZATIONS";

    public static final String _FM_VIEW_CONTROLLED_ORGANIZATIONS_HELP = "_FM_VIEW_CONTROLLED_ORGANIZATIONS_HELP";

    public static final String _FM_VIEW_USER_FORM = "_FM_VIEW_USER_FORM";

    public static final String _FM_VIEW_USER_FORM_HELP = "_FM_VIEW_USER_FORM_HELP";

    public static final String _FM_VIEW_FORWARD = "_FM_VIEW_FORWARD";

    public static final String _FM_VIEW_FORWARD_HELP = "_FM_VIEW_FORWARD_HELP";

    public static final String _FM_VIEW_USER_FORM_FIELD = "_FM_VIEW_USER_FORM_FIELD";

    public static final String _FM_VIEW_USER_FORM_FIELD_HELP = "_FM_VIEW_USER_FORM_FIELD_HELP";

    public static final String _FM_ATTESTATION_LIST_FORM = "_FM_ATTESTATION_LIST_FORM";

    public static final String _FM_ATTESTATION_LIST_FORM_HELP = "_FM_ATTESTATION_LIST_FORM_HELP";

    public static final String _FM_REMEDIATION_LIST_FORM = "_FM_REMEDIATION_LIST_FORM";

    public static final String _FM_REMEDIATION_LIST_FORM_HELP = "_FM_REMEDIATION_LIST_FORM_HELP";

    public static final String _FM_ATTESTATION_EDIT_FORM = "_FM_ATTESTATION_EDIT_FORM";

    public static final String _FM_ATTESTATION_EDIT_FORM_HELP = "_FM_ATTESTATION_EDIT_FORM_HELP";

    public static final String _FM_REMEDIATION_EDIT_FORM = "_FM_REMEDIATION_EDIT_FORM";

    public static final String _FM_REMEDIATION_EDIT_FORM_HELP = "_FM_REMEDIATION_EDIT_FORM_HELP";

    public static final String _FM_ATTESTATION_REMEDIATION_EDIT_FORM = "_FM_ATTESTATION_REMEDIATION_EDIT_FORM";

    public static final String _FM_ATTESTATION_REMEDIATION_EDIT_FORM_HELP = "_FM_ATTESTATION_REMEDIATION_EDIT_FORM_HELP";

    public static final String _FM_ORG_ATTESTATION_LIST_FORM = "_FM_ORG_ATTESTATION_LIST_FORM";

    public static final String _FM_ORG_ATTESTATION_LIST_FORM_HELP = "_FM_ORG_ATTESTATION_LIST_FORM_HELP";

    public static final String _FM_ORG_REMEDIATION_LIST_FORM = "_FM_ORG_REMEDIATION_LIST_FORM";

    public static final String _FM_ORG_REMEDIATION_LIST_FORM_HELP = "_FM_ORG_REMEDIATION_LIST_FORM_HELP";

    public static final String _FM_ORG_ATTESTATION_EDIT_FORM = "_FM_ORG_ATTESTATION_EDIT_FORM";

    public static final String _FM_ORG_ATTESTATION_EDIT_FORM_HELP = "_FM_ORG_ATTESTATION_EDIT_FORM_HELP";

    public static final String _FM_ORG_REMEDIATION_EDIT_FORM = "_FM_ORG_REMEDIATION_EDIT_FORM";

    public static final String _FM_ORG_REMEDIATION_EDIT_FORM_HELP = "_FM_ORG_REMEDIATION_EDIT_FORM_HELP";

    public static final String _FM_ORG_ATTESTATION_REMEDIATION_EDIT_FORM = "_FM_ORG_ATTESTATION_REMEDIATION_EDIT_FORM";

    public static final String _FM_ORG_ATTESTATION_REMEDIATION_EDIT_FORM_HELP = "_FM_ORG_ATTESTATION_REMEDIATION_EDIT_FORM_HELP";

    /**
     * The rename form keys have no _HELP partner. _SUBTITLE and _SUBTITLE2 are two independent
     * values.
     */
    public static final String _FM_ROLERENAMEFORM_TITLE = "_FM_ROLERENAMEFORM_TITLE";

    public static final String _FM_ROLERENAMEFORM_SUBTITLE = "_FM_ROLERENAMEFORM_SUBTITLE";

    public static final String _FM_ROLERENAMEFORM_SUBTITLE2 = "_FM_ROLERENAMEFORM_SUBTITLE2";

    public static final String _FM_RESOURCERENAMEFORM_TITLE = "_FM_RESOURCERENAMEFORM_TITLE";

    public static final String _FM_RESOURCERENAMEFORM_SUBTITLE = "_FM_RESOURCERENAMEFORM_SUBTITLE";

    public static final String _FM_RESOURCERENAMEFORM_SUBTITLE2 = "_FM_RESOURCERENAMEFORM_SUBTITLE2";

    public static final String _FM_RESOURCEACCOUNTS_DELETE = "_FM_RESOURCEACCOUNTS_DELETE";

    public static final String _FM_RESOURCEACCOUNTS_DEL_UNLINK = "_FM_RESOURCEACCOUNTS_DEL_UNLINK";

    public static final String _FM_RESOURCEACCOUNTS_DEL_UNLINK_READONLY = "_FM_RESOURCEACCOUNTS_DEL_UNLINK_READONLY";

    public static final String _FM_RESOURCEACCOUNTS_DISABLED = "_FM_RESOURCEACCOUNTS_DISABLED";

    public static final String _FM_RESOURCEACCOUNTS_SELECT_DISABLED = "_FM_RESOURCEACCOUNTS_SELECT_DISABLED";

    public static final String _FM_RESOURCEACCOUNTS_UNLOCKED = "_FM_RESOURCEACCOUNTS_UNLOCKED";

    public static final String _FM_RESOURCEACCOUNTS_SELECT_UNLOCKED = "_FM_RESOURCEACCOUNTS_SELECT_UNLOCKED";

    public static final String _FM_RESOURCEACCOUNTS_ENABLED = "_FM_RESOURCEACCOUNTS_ENABLED";

    public static final String _FM_RESOURCEACCOUNTS_SELECT_ENABLED = "_FM_RESOURCEACCOUNTS_SELECT_ENABLED";

    public static final String _FM_IDENTITY = "_FM_IDENTITY";

    /**
     * From here on the pairs use _DESCRIPTION instead of _HELP. A view key prefixes _VIEW_ to its
     * base key, for example _FM_IDENTITY becomes _FM_VIEW_IDENTITY. Each of the four keys in such
     * a group is a separate value.
     */
    public static final String _FM_IDENTITY_DESCRIPTION = "_FM_IDENTITY_DESCRIPTION";

    public static final String _FM_VIEW_IDENTITY = "_FM_VIEW_IDENTITY";

    public static final String _FM_VIEW_IDENTITY_DESCRIPTION = "_FM_VIEW_IDENTITY_DESCRIPTION";

    public static final String _FM_ASSIGNMENTS = "_FM_ASSIGNMENTS";

    public static final String _FM_ASSIGNMENTS_DESCRIPTION = "_FM_ASSIGNMENTS_DESCRIPTION";

    public static final String _FM_VIEW_ASSIGNMENTS = "_FM_VIEW_ASSIGNMENTS";

    public static final String _FM_VIEW_ASSIGNMENTS_DESCRIPTION = "_FM_VIEW_ASSIGNMENTS_DESCRIPTION";

    public static final String _FM_RESOURCE_ASSIGNMENTS = "_FM_RESOURCE_ASSIGNMENTS";

    public static final String _FM_RESOURCE_ASSIGNMENTS_DESCRIPTION = "_FM_RESOURCE_ASSIGNMENTS_DESCRIPTION";

    public static final String _FM_VIEW_RESOURCE_ASSIGNMENTS = "_FM_VIEW_RESOURCE_ASSIGNMENTS";

    public static final String _FM_VIEW_RESOURCE_ASSIGNMENTS_DESCRIPTION = "_FM_VIEW_RESOURCE_ASSIGNMENTS_DESCRIPTION";

    public static final String _FM_ROLE_ASSIGNMENTS = "_FM_ROLE_ASSIGNMENTS";

    public static final String _FM_ROLE_ASSIGNMENTS_DESCRIPTION = "_FM_ROLE_ASSIGNMENTS_DESCRIPTION";

    public static final String _FM_VIEW_ROLE_ASSIGNMENTS = "_FM_VIEW_ROLE_ASSIGNMENTS";

    public static final String _FM_VIEW_ROLE_ASSIGNMENTS_DESCRIPTION = "_FM_VIEW_ROLE_ASSIGNMENTS_DESCRIPTION";

    public static final String _FM_ATTRIBUTES = "_FM_ATTRIBUTES";

    public static final String _FM_ATTRIBUTES_DESCRIPTION = "_FM_ATTRIBUTES_DESCRIPTION";

    public static final String _FM_VIEW_ATTRIBUTES = "_FM_VIEW_ATTRIBUTES";

    public static final String _FM_VIEW_ATTRIBUTES_DESCRIPTION = "_FM_VIEW_ATTRIBUTES_DESCRIPTION";

    public static final String _FM_PASSWORDS_SECTION = "_FM_PASSWORDS_SECTION";

    public static final String _FM_PASSWORD = "_FM_PASSWORD";

    public static final String _FM_CONFIRM_PASSWORD = "_FM_CONFIRM_PASSWORD";

    public static final String _FM_SELECT_ALL = "_FM_SELECT_ALL";

    public static final String _FM_PASSWORD_SELECT_HELP = "_FM_PASSWORD_SELECT_HELP";

    /**
     * _FM_PASSWORD_SELECT1 and _FM_PASSWORD_SELECT are two distinct keys. The trailing 1 is part
     * of the value, so neither can stand in for the other.
     */
    public static final String _FM_PASSWORD_SELECT1 = "_FM_PASSWORD_SELECT1";

    public static final String _FM_PASSWORD_SELECT = "_FM_PASSWORD_SELECT";

    public static final String _FM_PASSWORD_COL_ACCOUNTID = "_FM_PASSWORD_COL_ACCOUNTID";

    public static final String _FM_PASSWORD_COL_ACCOUNTKEY = "_FM_PASSWORD_COL_ACCOUNTKEY";

    public static final String _FM_PASSWORD_COL_RESNAME = "_FM_PASSWORD_COL_RESNAME";

    public static final String _FM_PASSWORD_COL_RESTYPE = "_FM_PASSWORD_COL_RESTYPE";

    public static final String _FM_PASSWORD_COL_OLD = "_FM_PASSWORD_COL_OLD";

    public static final String _FM_PASSWORD_COL_FORGOT = "_FM_PASSWORD_COL_FORGOT";

    public static final String _FM_PASSWORD_COL_EXISTS = "_FM_PASSWORD_COL_EXISTS";

    public static final String _FM_PASSWORD_COL_DISABLED = "_FM_PASSWORD_COL_DISABLED";

    public static final String _FM_PASSWORD_COL_POLICY = "_FM_PASSWORD_COL_POLICY";

    public static final String _FM_PASSWORD_NOT_APPLICABLE = "_FM_PASSWORD_NOT_APPLICABLE";

    public static final String _FM_PASSWORD_CHANGING_TASK = "_FM_PASSWORD_CHANGING_TASK";

    public static final String _FM_PASSWORD_RESETTING_TASK = "_FM_PASSWORD_RESETTING_TASK";

    public static final String _FM_SUMMARY_SECTION = "_FM_SUMMARY_SECTION";

    /**
     * As with the password select keys, _FM_SUMMARY_ROLE_ASSIGNED1 and _FM_SUMMARY_ROLE_ASSIGNED
     * are separate values that differ only by the trailing 1.
     */
    public static final String _FM_SUMMARY_ROLE_ASSIGNED1 = "_FM_SUMMARY_ROLE_ASSIGNED1";

    public static final String _FM_SUMMARY_ROLE_ASSIGNED = "_FM_SUMMARY_ROLE_ASSIGNED";

    public static final String _FM_SUMMARY_EXPIRATION = "_FM_SUMMARY_EXPIRATION";

    public static final String _FM_SUMMARY_ASSIGNED = "_FM_SUMMARY_ASSIGNED";

    public static final String _FM_SUMMARY_CURRENT = "_FM_SUMMARY_CURRENT";

    /**
     * The PR_ keys have no leading underscore, unlike the _FM_ keys, but the same rule holds: the
     * value is the field name exactly.
     */
    public static final String PR_TITLE = "PR_TITLE";

    public static final String PR_NEW_ACCOUNT_ERROR = "PR_NEW_ACCOUNT_ERROR";

    public static final String PR_ACCOUNT_DELETED_ERROR = "PR_ACCOUNT_DELETED_ERROR";

    public static final String PR_DISABLED_ACCOUNT_ERROR = "PR_DISABLED_ACCOUNT_ERROR";

    public static final String _FM_RISK_ANALYSIS_REPORT_RESOURCE = "_FM_RISK_ANALYSIS_REPORT_RESOURCE";

    public static final String _FM_RISK_ANALYSIS_REPORT_DC_LABEL1 = "_FM_RISK_ANALYSIS_REPORT_DC_LABEL1";

    public static final String _FM_RISK_ANALYSIS_REPORT_DC_LABEL2 = "_FM_RISK_ANALYSIS_REPORT_DC_LABEL2";

    public static final String _FM_RISK_ANALYSIS_REPORT_DC_MAIN_LABEL = "_FM_RISK_ANALYSIS_REPORT_DC_MAIN_LABEL";

    public static final String _FM_RISK_ANALYSIS_REPORT_CONTAINERS = "_FM_RISK_ANALYSIS_REPORT_CONTAINERS";

    public static final String _FM_RISK_ANALYSIS_REPORT_SCAN_ARGS = "_FM_RISK_ANALYSIS_REPORT_SCAN_ARGS";

    public static final String _FM_RISK_ANALYSIS_REPORT_LAST_LOGIN_LABEL = "_FM_RISK_ANALYSIS_REPORT_LAST_LOGIN_LABEL";

    /**
     * Stripping _HELP from this name gives _FM_ACF2_RISK_ANALYSIS_REPORT_LAST_LOGIN, which is not
     * defined here. Its neighbouring label is _FM_RISK_ANALYSIS_REPORT_LAST_LOGIN_LABEL, which has
     * no ACF2 part and ends in _LABEL. Code that derives a label from a help key by dropping the
     * suffix would find nothing for it.
     */
    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_LAST_LOGIN_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_LAST_LOGIN_HELP";

    public static final String _FM_RISK_ANALYSIS_REPORT_DAYS = "_FM_RISK_ANALYSIS_REPORT_DAYS";

    public static final String _FM_RISK_ANALYSIS_REPORT_NEVER_USED = "_FM_RISK_ANALYSIS_REPORT_NEVER_USED";

    /**
     * This is another help key whose stripped name is not defined. The label beside it is
     * _FM_RISK_ANALYSIS_REPORT_NEVER_USED, without the ACF2 part.
     */
    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_NEVER_USED_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_NEVER_USED_HELP";

    /**
     * This key and _FM_RISK_ANALYSIS_REPORT_NEVER_USED differ only by one underscore. They are
     * separate strings, not aliases, so a lookup with one never matches the other, and merging
     * them would change which key a caller uses.
     */
    public static final String _FM_RISK_ANALYSIS_REPORT_NEVERUSED = "_FM_RISK_ANALYSIS_REPORT_NEVERUSED";

    public static final String _FM_RISK_ANALYSIS_REPORT_PASSWORD_NOT_CHANGED = "_FM_RISK_ANALYSIS_REPORT_PASSWORD_NOT_CHANGED";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_PASSWORD_NOT_CHANGED_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_PASSWORD_NOT_CHANGED_HELP";

    public static final String _FM_RISK_ANALYSIS_REPORT_INCLUDE_PWDEXPIRE = "_FM_RISK_ANALYSIS_REPORT_INCLUDE_PWDEXPIRE";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_INCLUDE_PWDEXPIRE_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_INCLUDE_PWDEXPIRE_HELP";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_EXCLUDE_PWD_MANUALLY_EXPIRED = "_FM_ACF2_RISK_ANALYSIS_REPORT_EXCLUDE_PWD_MANUALLY_EXPIRED";

    /**
     * Stripping _HELP here gives ..._PWD_MANUALLY_EXPIRED, but the label above is
     * ..._EXCLUDE_PWD_MANUALLY_EXPIRED. The same gap applies to the ACCT_EXPIRED and RESTRICTED
     * help keys below.
     */
    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_PWD_MANUALLY_EXPIRED_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_PWD_MANUALLY_EXPIRED_HELP";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_EXCLUDE_ACCT_EXPIRED = "_FM_ACF2_RISK_ANALYSIS_REPORT_EXCLUDE_ACCT_EXPIRED";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_ACCT_EXPIRED_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_ACCT_EXPIRED_HELP";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_EXCLUDE_RESTRICTED = "_FM_ACF2_RISK_ANALYSIS_REPORT_EXCLUDE_RESTRICTED";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_RESTRICTED_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_RESTRICTED_HELP";

    public static final String _FM_ACF2_RISK_ANALYSIS_DATEFORMAT = "_FM_ACF2_RISK_ANALYSIS_DATEFORMAT";

    public static final String _FM_ACF2_RISK_ANALYSIS_DATEFORMAT_HELP = "_FM_ACF2_RISK_ANALYSIS_DATEFORMAT_HELP";

    public static final String _FM_RISK_ANALYSIS_REPORT_FILTERS = "_FM_RISK_ANALYSIS_REPORT_FILTERS";

    public static final String _FM_RISK_ANALYSIS_REPORT_FILTER = "_FM_RISK_ANALYSIS_REPORT_FILTER";

    public static final String _FM_RISK_ANALYSIS_REPORT_INCLUDE_ONLY_ENABLED = "_FM_RISK_ANALYSIS_REPORT_INCLUDE_ONLY_ENABLED";

    public static final String _FM_RISK_ANALYSIS_REPORT_EXCLUDE_DISABLED = "_FM_RISK_ANALYSIS_REPORT_EXCLUDE_DISABLED";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_DISABLED_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_DISABLED_HELP";

    public static final String _FM_RISK_ANALYSIS_REPORT_ACTIONS = "_FM_RISK_ANALYSIS_REPORT_ACTIONS";

    public static final String _FM_RISK_ANALYSIS_REPORT_REPORTSETTINGS = "_FM_RISK_ANALYSIS_REPORT_REPORTSETTINGS";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_ADDITIONAL_REPORTSETTINGS = "_FM_ACF2_RISK_ANALYSIS_REPORT_ADDITIONAL_REPORTSETTINGS";

    public static final String _FM_RISK_ANALYSIS_REPORT_SCAN_LOCATION = "_FM_RISK_ANALYSIS_REPORT_SCAN_LOCATION";

    public static final String _FM_RISK_ANALYSIS_REPORT_DISABLE_ACTION = "_FM_RISK_ANALYSIS_REPORT_DISABLE_ACTION";

    /**
     * These three keys differ only in the platform part of the name. Each is its own value, so
     * adding another platform needs a new constant following the same pattern.
     */
    public static final String _FM_RISK_ANALYSIS_REPORT_WIN2K_INACTIVE = "_FM_RISK_ANALYSIS_REPORT_WIN2K_INACTIVE";

    public static final String _FM_RISK_ANALYSIS_REPORT_OS400_INACTIVE = "_FM_RISK_ANALYSIS_REPORT_OS400_INACTIVE";

    public static final String _FM_RISK_ANALYSIS_REPORT_ACF2_INACTIVE = "_FM_RISK_ANALYSIS_REPORT_ACF2_INACTIVE";

    public static final String _FM_RISK_ANALYSIS_REPORT_MAX_REPORT_ROWS = "_FM_RISK_ANALYSIS_REPORT_MAX_REPORT_ROWS";

    public static final String _FM_RISK_ANALYSIS_REPORT_MAX_REPORT_ROWS_HELP = "_FM_RISK_ANALYSIS_REPORT_MAX_REPORT_ROWS_HELP";

    public static final String _FM_RISK_ANALYSIS_REPORT_INCLUDE_MUST_CHANGE = "_FM_RISK_ANALYSIS_REPORT_INCLUDE_MUST_CHANGE";

    public static final String _FM_RISK_ANALYSIS_REPORT_INCLUDE_REPORT = "_FM_RISK_ANALYSIS_REPORT_INCLUDE_REPORT";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_MINDAYS = "_FM_ACF2_RISK_ANALYSIS_REPORT_MINDAYS";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_MINDAYS_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_MINDAYS_HELP";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_MAXDAYS = "_FM_ACF2_RISK_ANALYSIS_REPORT_MAXDAYS";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_MAXDAYS_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_MAXDAYS_HELP";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_LAST_INVALID_LOGIN_ATTEMPT_DATE = "_FM_ACF2_RISK_ANALYSIS_REPORT_LAST_INVALID_LOGIN_ATTEMPT_DATE";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_LAST_INVALID_LOGIN_ATTEMPT_DATE_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_LAST_INVALID_LOGIN_ATTEMPT_DATE_HELP";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_NUM_VIO_ON_LAST_ATTEMPT_DATE = "_FM_ACF2_RISK_ANALYSIS_REPORT_NUM_VIO_ON_LAST_ATTEMPT_DATE";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_NUM_VIO_ON_LAST_ATTEMPT_DATE_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_NUM_VIO_ON_LAST_ATTEMPT_DATE_HELP";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_NUM_VIO_SINCE_LAST_LOGIN = "_FM_ACF2_RISK_ANALYSIS_REPORT_NUM_VIO_SINCE_LAST_LOGIN";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_NUM_VIO_SINCE_LAST_LOGIN_HELP = "_FM_ACF2_RISK_ANALYSIS_REPORT_NUM_VIO_SINCE_LAST_LOGIN_HELP";

    public static final String _FM_ACF2_RISK_ANALYSIS_REPORT_SEC_VIO = "_FM_ACF2_RISK_ANALYSIS_REPORT_SEC_VIO";

}
