package com.garrefen.msgcat;

/**
 * Keys into the message catalog.
 */
public interface Messages
{

    /**
     * Each value is spelled exactly like its constant name, so the string, not the Java
     * identifier, is what must match an entry in the message catalog. Renaming a constant is
     * harmless as long as its value stays the same. Editing a value without editing the catalog
     * leaves the lookup with no matching entry. These are compile-time constants, so the compiler
     * copies each string into every class that uses it, and a changed value reaches those classes
     * only after they are recompiled too. The trailing //$NON-NLS-1$ marker tells the Eclipse
     * string externalization check that this literal is itself a key and should not be
     * externalized, so give each new line its own marker.
     */
    public static final String UI_RECONPOLICYFORM_JAVA_RECON_BOTH_MODES      = "UI_RECONPOLICYFORM_JAVA_RECON_BOTH_MODES";  //$NON-NLS-1$
    /**
     * Keys are grouped by screen through their prefix, and this group all starts with
     * UI_RECONPOLICYFORM_JAVA_. Add a new key for the same screen inside its group with the same
     * prefix, so a search by prefix still finds every key of that screen.
     */
    public static final String UI_RECONPOLICYFORM_JAVA_ENABLE_RECON          = "UI_RECONPOLICYFORM_JAVA_ENABLE_RECON";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_DISABLE_RECON         = "UI_RECONPOLICYFORM_JAVA_DISABLE_RECON";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_USE_ANY_HOST          = "UI_RECONPOLICYFORM_JAVA_USE_ANY_HOST";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_USE_SPECIFIC_HOSTS    = "UI_RECONPOLICYFORM_JAVA_USE_SPECIFIC_HOSTS";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_ANY_HOST              = "UI_RECONPOLICYFORM_JAVA_ANY_HOST";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_SCHEDULE              = "UI_RECONPOLICYFORM_JAVA_SCHEDULE";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_RUNEVERY              = "UI_RECONPOLICYFORM_JAVA_RUNEVERY";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_STARTINGAT            = "UI_RECONPOLICYFORM_JAVA_STARTINGAT";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_DETECT_NATIVE_CHANGES = "UI_RECONPOLICYFORM_JAVA_DETECT_NATIVE_CHANGES";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_IGNORE_NATIVE_CHANGES = "UI_RECONPOLICYFORM_JAVA_IGNORE_NATIVE_CHANGES";  //$NON-NLS-1$
    /**
     * NO_ATTRIBUTES, RECONCILED_ATTRIBUTES and UNRECONCILED_ATTRIBUTES are three separate entries.
     * Text placed under one of them never shows up under the others.
     */
    public static final String UI_RECONPOLICYFORM_JAVA_NO_ATTRIBUTES         = "UI_RECONPOLICYFORM_JAVA_NO_ATTRIBUTES";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_RECONCILED_ATTRIBUTES = "UI_RECONPOLICYFORM_JAVA_RECONCILED_ATTRIBUTES";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_UNRECONCILED_ATTRIBUTES = "UI_RECONPOLICYFORM_JAVA_UNRECONCILED_ATTRIBUTES";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_SITUATION             = "UI_RECONPOLICYFORM_JAVA_SITUATION";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_RESPONSE              = "UI_RECONPOLICYFORM_JAVA_RESPONSE";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_DO_EXPLANATIONS       = "UI_RECONPOLICYFORM_JAVA_DO_EXPLANATIONS";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_NO_EXPLANATIONS       = "UI_RECONPOLICYFORM_JAVA_NO_EXPLANATIONS";  //$NON-NLS-1$
    /**
     * NO_THRESHOLD_SET, THRESHOLD_SETTING and THRESHOLD_LABEL are distinct keys. Adding or
     * removing one does not add or remove the other two.
     */
    public static final String UI_RECONPOLICYFORM_JAVA_NO_THRESHOLD_SET      = "UI_RECONPOLICYFORM_JAVA_NO_THRESHOLD_SET";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_THRESHOLD_SETTING     = "UI_RECONPOLICYFORM_JAVA_THRESHOLD_SETTING";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_THRESHOLD_LABEL       = "UI_RECONPOLICYFORM_JAVA_THRESHOLD_LABEL";  //$NON-NLS-1$

    /**
     * The _HELP keys are separate catalog entries from the labels above them. Adding a label key
     * does not supply its help text, and adding a help key does not supply a label.
     */
    public static final String UI_RECONPOLICYFORM_JAVA_RECON_MODES_HELP      = "UI_RECONPOLICYFORM_JAVA_RECON_MODES_HELP";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_RECON_HOST_HELP       = "UI_RECONPOLICYFORM_JAVA_RECON_HOST_HELP";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_RECON_SCHEDULE_HELP   = "UI_RECONPOLICYFORM_JAVA_RECON_SCHEDULE_HELP";  //$NON-NLS-1$
    /**
     * Delta scheduling has its own help key next to RECON_SCHEDULE_HELP. Throughout this
     * interface, full and delta wording come from distinct entries, so a change to one does not
     * carry over to the other.
     */
    public static final String UI_RECONPOLICYFORM_JAVA_DELTA_RECON_SCHEDULE_HELP = "UI_RECONPOLICYFORM_JAVA_DELTA_RECON_SCHEDULE_HELP";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_RECON_NATIVE_CHANGES_HELP = "UI_RECONPOLICYFORM_JAVA_RECON_NATIVE_CHANGES_HELP";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_NATIVE_CHANGE_ATTRIBUTES_HELP = "UI_RECONPOLICYFORM_JAVA_NATIVE_CHANGE_ATTRIBUTES_HELP";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_SITUATION_OPTIONS_HELP = "UI_RECONPOLICYFORM_JAVA_SITUATION_OPTIONS_HELP";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_RESPONSE_ADMIN_HELP   = "UI_RECONPOLICYFORM_JAVA_RESPONSE_ADMIN_HELP";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_PRERECON_WORKFLOW_HELP = "UI_RECONPOLICYFORM_JAVA_PRERECON_WORKFLOW_HELP";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_PERACCOUNT_WORKFLOW_HELP = "UI_RECONPOLICYFORM_JAVA_PERACCOUNT_WORKFLOW_HELP";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_POSTRECON_WORKFLOW_HELP = "UI_RECONPOLICYFORM_JAVA_POSTRECON_WORKFLOW_HELP";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_EXPLAIN_SITUATION_HELP = "UI_RECONPOLICYFORM_JAVA_EXPLAIN_SITUATION_HELP";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_ERROR_THRESHOLD_HELP  = "UI_RECONPOLICYFORM_JAVA_ERROR_THRESHOLD_HELP";  //$NON-NLS-1$

    /**
     * The native delete threshold keys repeat the pattern of NO_THRESHOLD_SET, THRESHOLD_SETTING,
     * THRESHOLD_LABEL and ERROR_THRESHOLD_HELP above, but each one is its own entry with its own
     * value.
     */
    public static final String UI_RECONPOLICYFORM_JAVA_NO_NATIVE_DELETE_THRESHOLD_SET = "UI_RECONPOLICYFORM_JAVA_NO_NATIVE_DELETE_THRESHOLD_SET";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_NATIVE_DELETE_THRESHOLD_SETTING = "UI_RECONPOLICYFORM_JAVA_NATIVE_DELETE_THRESHOLD_SETTING";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_NATIVE_DELETE_THRESHOLD_LABEL = "UI_RECONPOLICYFORM_JAVA_NATIVE_DELETE_THRESHOLD_LABEL";  //$NON-NLS-1$
    public static final String UI_RECONPOLICYFORM_JAVA_NATIVE_DELETE_THRESHOLD_HELP = "UI_RECONPOLICYFORM_JAVA_NATIVE_DELETE_THRESHOLD_HELP";  //$NON-NLS-1$

    public static final String UI_RECONPOLICYFORM_JAVA_SCHEDULE_POLICY_LOCK_FAILED = "UI_RECONPOLICYFORM_JAVA_SCHEDULE_POLICY_LOCK_FAILED";  //$NON-NLS-1$

    /**
     * This group uses the prefix UI_RECONFORM_JAVA_, which differs from UI_RECONPOLICYFORM_JAVA_
     * even though both begin with UI_RECON. A search for UI_RECONFORM does not match the policy
     * form keys.
     */
    public static final String UI_RECONFORM_JAVA_TITLE                       = "UI_RECONFORM_JAVA_TITLE";  //$NON-NLS-1$
    public static final String UI_RECONFORM_JAVA_SUBTITLE                    = "UI_RECONFORM_JAVA_SUBTITLE";    //$NON-NLS-1$
    public static final String UI_RECONFORM_JAVA_RECONCILIATION_NAME         = "UI_RECONFORM_JAVA_RECONCILIATION_NAME";    //$NON-NLS-1$
    public static final String UI_RECONFORM_JAVA_RECONCILE_AGAINST           = "UI_RECONFORM_JAVA_RECONCILE_AGAINST";    //$NON-NLS-1$
    public static final String UI_RECONFORM_JAVA_NOTIFY_OWNER                = "UI_RECONFORM_JAVA_NOTIFY_OWNER";    //$NON-NLS-1$
    public static final String UI_RECONFORM_JAVA_RESOURCE_OPTION_SPECIFIED   = "UI_RECONFORM_JAVA_RESOURCE_OPTION_SPECIFIED";    //$NON-NLS-1$
    public static final String UI_RECONFORM_JAVA_RESOURCE_OPTION_ASSIGNED    = "UI_RECONFORM_JAVA_RESOURCE_OPTION_ASSIGNED";    //$NON-NLS-1$
    public static final String UI_RECONFORM_JAVA_RESOURCE_OPTION_ALL         = "UI_RECONFORM_JAVA_RESOURCE_OPTION_ALL";    //$NON-NLS-1$
    public static final String UI_RECONFORM_JAVA_NOTIFY_OWNER_HELP           = "UI_RECONFORM_JAVA_NOTIFY_OWNER_HELP";    //$NON-NLS-1$

    /**
     * The JSP-suffixed title pair and the column, status and menu keys carry the same
     * UI_RECONPOLICYLIST_ prefix, and that prefix is what ties them to one screen.
     */
    public static final String UI_RECONPOLICYLIST_JSP_TITLE                  = "UI_RECONPOLICYLIST_JSP_TITLE";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_JSP_SUBTITLE               = "UI_RECONPOLICYLIST_JSP_SUBTITLE";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_NAME_COLUMN                = "UI_RECONPOLICYLIST_NAME_COLUMN";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_DESCRIPTION_COLUMN         = "UI_RECONPOLICYLIST_DESCRIPTION_COLUMN";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_STATUS_COLUMN              = "UI_RECONPOLICYLIST_STATUS_COLUMN";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_SCANTIME_COLUMN            = "UI_RECONPOLICYLIST_SCANTIME_COLUMN";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_STATUS_OK                  = "UI_RECONPOLICYLIST_STATUS_OK";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_STATUS_WARNINGS            = "UI_RECONPOLICYLIST_STATUS_WARNINGS";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_STATUS_FAILURE             = "UI_RECONPOLICYLIST_STATUS_FAILURE";    //$NON-NLS-1$
    /**
     * STATUS_DISABLED and STATUS_IS_DISABLED are different keys with different values. They stay
     * separate even if their catalog texts read alike, because each value has to match its own
     * entry.
     */
    public static final String UI_RECONPOLICYLIST_STATUS_DISABLED            = "UI_RECONPOLICYLIST_STATUS_DISABLED";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_STATUS_UNKNOWN             = "UI_RECONPOLICYLIST_STATUS_UNKNOWN"; //$NON-NLS-1$
    /**
     * These SCANNING and LINKING keys are separate from RECON_SCANNING and RECON_LINKING in the
     * status group further down. Changing text under one leaves the other as it was.
     */
    public static final String UI_RECONPOLICYLIST_STATUS_SCANNING            = "UI_RECONPOLICYLIST_STATUS_SCANNING"; //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_STATUS_LINKING             = "UI_RECONPOLICYLIST_STATUS_LINKING"; //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_STATUS_IS_DISABLED         = "UI_RECONPOLICYLIST_STATUS_IS_DISABLED";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_SCANTIME_NEVER             = "UI_RECONPOLICYLIST_SCANTIME_NEVER";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_MENU_EDIT_POLICY           = "UI_RECONPOLICYLIST_MENU_EDIT_POLICY";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_MENU_VIEW_ACCOUNT_INDEX    = "UI_RECONPOLICYLIST_MENU_VIEW_ACCOUNT_INDEX"; //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_MENU_VIEW_STATUS           = "UI_RECONPOLICYLIST_MENU_VIEW_STATUS";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_MENU_VIEW_HISTORY          = "UI_RECONPOLICYLIST_MENU_VIEW_HISTORY";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_MENU_RECONCILE             = "UI_RECONPOLICYLIST_MENU_RECONCILE";    //$NON-NLS-1$
    /**
     * RECONCILE and RECONCILE_DELTA, like ENABLE_FULL and ENABLE_BOTH, are paired but independent
     * keys. A new mode would need its own key rather than a shared one.
     */
    public static final String UI_RECONPOLICYLIST_MENU_RECONCILE_DELTA       = "UI_RECONPOLICYLIST_MENU_RECONCILE_DELTA"; //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_MENU_ENABLE_FULL           = "UI_RECONPOLICYLIST_MENU_ENABLE_FULL";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_MENU_ENABLE_BOTH           = "UI_RECONPOLICYLIST_MENU_ENABLE_BOTH";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_MENU_DISABLE               = "UI_RECONPOLICYLIST_MENU_DISABLE";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_MENU_CANCEL_RECON          = "UI_RECONPOLICYLIST_MENU_CANCEL_RECON";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_ROOT_POLICY                = "UI_RECONPOLICYLIST_ROOT_POLICY";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_EDIT_NEEDS_POLICY          = "UI_RECONPOLICYLIST_EDIT_NEEDS_POLICY";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_VIEW_NEEDS_POLICY          = "UI_RECONPOLICYLIST_VIEW_NEEDS_POLICY";    //$NON-NLS-1$
    public static final String UI_RECONPOLICYLIST_RECON_NEEDS_RESOURCE       = "UI_RECONPOLICYLIST_RECON_NEEDS_RESOURCE";    //$NON-NLS-1$

    /**
     * The account list keys mirror the policy list layout with title, subtitle, columns and menu
     * entries under the prefix UI_RECONACCTLIST_. Their values do not overlap with the policy list
     * keys.
     */
    public static final String UI_RECONACCTLIST_JSP_TITLE                    = "UI_RECONACCTLIST_JSP_TITLE";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_JSP_SUBTITLE                 = "UI_RECONACCTLIST_JSP_SUBTITLE";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_JSP_RESOURCE_SUBTITLE        = "UI_RECONACCTLIST_JSP_RESOURCE_SUBTITLE";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_JSP_RESOURCE_APPLET_TITLE    = "UI_RECONACCTLIST_JSP_RESOURCE_APPLET_TITLE";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_JSP_USER_SUBTITLE            = "UI_RECONACCTLIST_JSP_USER_SUBTITLE";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_NAME_COLUMN                  = "UI_RECONACCTLIST_NAME_COLUMN";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_SITUATION_COLUMN             = "UI_RECONACCTLIST_SITUATION_COLUMN";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_OWNER_COLUMN                 = "UI_RECONACCTLIST_OWNER_COLUMN";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_RESOURCE_COLUMN              = "UI_RECONACCTLIST_RESOURCE_COLUMN";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_MENU_CREATE_USER             = "UI_RECONACCTLIST_MENU_CREATE_USER";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_MENU_RESOLVE                 = "UI_RECONACCTLIST_MENU_RESOLVE";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_MENU_REMOVE_CLAIMS           = "UI_RECONACCTLIST_MENU_REMOVE_CLAIMS"; //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_MENU_RECREATE                = "UI_RECONACCTLIST_MENU_RECREATE";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_MENU_DELETE                  = "UI_RECONACCTLIST_MENU_DELETE";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_MENU_DISABLE                 = "UI_RECONACCTLIST_MENU_DISABLE";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_MENU_LINK                    = "UI_RECONACCTLIST_MENU_LINK";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_MENU_UNLINK                  = "UI_RECONACCTLIST_MENU_UNLINK";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_MENU_VIEW_DETAILS            = "UI_RECONACCTLIST_MENU_VIEW_DETAILS";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_MENU_RECONCILE               = "UI_RECONACCTLIST_MENU_RECONCILE";    //$NON-NLS-1$
    /**
     * CHANGE_VIEW, RESOURCE_VIEW and USER_VIEW are three entries, with INVALID_VIEW kept as a
     * separate key below them.
     */
    public static final String UI_RECONACCTLIST_CHANGE_VIEW                  = "UI_RECONACCTLIST_CHANGE_VIEW";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_RESOURCE_VIEW                = "UI_RECONACCTLIST_RESOURCE_VIEW";    //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_USER_VIEW                    = "UI_RECONACCTLIST_USER_VIEW";    //$NON-NLS-1$
    /**
     * VIEW_NEEDS_ACCT and RESPONSE_NEEDS_ACCT are distinct keys in the same way as the
     * NEEDS_POLICY and NEEDS_RESOURCE keys of the policy list.
     */
    public static final String UI_RECONACCTLIST_VIEW_NEEDS_ACCT              = "UI_RECONACCTLIST_VIEW_NEEDS_ACCT";   //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_RESPONSE_NEEDS_ACCT          = "UI_RECONACCTLIST_RESPONSE_NEEDS_ACCT";   //$NON-NLS-1$
    public static final String UI_RECONACCTLIST_INVALID_VIEW                 = "UI_RECONACCTLIST_INVALID_VIEW";   //$NON-NLS-1$

    /**
     * Each CONFIRM_ key is its own entry, one per action. RESPONSE_ERROR, CREATED_USER and
     * CREATED_UNKNOWN_USER are independent of them.
     */
    public static final String UI_RECONRESPONSE_TITLE                        = "UI_RECONRESPONSE_TITLE";    //$NON-NLS-1$
    public static final String UI_RECONRESPONSE_CONFIRM_LINK                 = "UI_RECONRESPONSE_CONFIRM_LINK";    //$NON-NLS-1$
    public static final String UI_RECONRESPONSE_CONFIRM_UNLINK               = "UI_RECONRESPONSE_CONFIRM_UNLINK";    //$NON-NLS-1$
    public static final String UI_RECONRESPONSE_CONFIRM_CREATE               = "UI_RECONRESPONSE_CONFIRM_CREATE";    //$NON-NLS-1$
    public static final String UI_RECONRESPONSE_CONFIRM_DELETE               = "UI_RECONRESPONSE_CONFIRM_DELETE";    //$NON-NLS-1$
    public static final String UI_RECONRESPONSE_CONFIRM_DISABLE              = "UI_RECONRESPONSE_CONFIRM_DISABLE";    //$NON-NLS-1$
    public static final String UI_RECONRESPONSE_RESPONSE_ERROR               = "UI_RECONRESPONSE_RESPONSE_ERROR";    //$NON-NLS-1$
    public static final String UI_RECONRESPONSE_CREATED_USER                 = "UI_RECONRESPONSE_CREATED_USER";    //$NON-NLS-1$
    public static final String UI_RECONRESPONSE_CREATED_UNKNOWN_USER         = "UI_RECONRESPONSE_CREATED_UNKNOWN_USER"; //$NON-NLS-1$

    public static final String UI_RECONLINKACCOUNT_TITLE                     = "UI_RECONLINKACCOUNT_TITLE";    //$NON-NLS-1$
    public static final String UI_RECONLINKACCOUNT_SUBTITLE                  = "UI_RECONLINKACCOUNT_SUBTITLE";    //$NON-NLS-1$
    public static final String UI_RECONLINKACCOUNT_FILTER_TITLE              = "UI_RECONLINKACCOUNT_FILTER_TITLE";    //$NON-NLS-1$
    public static final String UI_RECONLINKACCOUNT_QUERY_SUGGESTED           = "UI_RECONLINKACCOUNT_QUERY_SUGGESTED";    //$NON-NLS-1$
    public static final String UI_RECONLINKACCOUNT_SUGGESTED_DESC            = "UI_RECONLINKACCOUNT_SUGGESTED_DESC";    //$NON-NLS-1$
    public static final String UI_RECONLINKACCOUNT_REASON_COLUMN             = "UI_RECONLINKACCOUNT_REASON_COLUMN";    //$NON-NLS-1$
    public static final String UI_RECONLINKACCOUNT_REASON_HELP               = "UI_RECONLINKACCOUNT_REASON_HELP";    //$NON-NLS-1$
    public static final String UI_RECONLINKACCOUNT_CLAIMED_BY_USER           = "UI_RECONLINKACCOUNT_CLAIMED_BY_USER";    //$NON-NLS-1$
    public static final String UI_RECONLINKACCOUNT_PASSED_CONFIRMATION       = "UI_RECONLINKACCOUNT_PASSED_CONFIRMATION";    //$NON-NLS-1$
    /**
     * CLAIMED_BY_USER, PASSED_CONFIRMATION and SELECTED_BY_CORRELATION are separate keys listed
     * together with REASON_COLUMN and REASON_HELP.
     */
    public static final String UI_RECONLINKACCOUNT_SELECTED_BY_CORRELATION   = "UI_RECONLINKACCOUNT_SELECTED_BY_CORRELATION"; //$NON-NLS-1$
    public static final String UI_RECONLINKACCOUNT_ASSIGN_LABEL              = "UI_RECONLINKACCOUNT_ASSIGN_LABEL";    //$NON-NLS-1$
    public static final String UI_RECONLINKACCOUNT_POLICY_MATCH              = "UI_RECONLINKACCOUNT_POLICY_MATCH";    //$NON-NLS-1$
    public static final String UI_RECONLINKACCOUNT_ACCOUNT_TYPE_TO_USE       = "UI_RECONLINKACCOUNT_ACCOUNT_TYPE_TO_USE"; //$NON-NLS-1$

    public static final String UI_RECONREMOVECLAIMS_TITLE                    = "UI_RECONREMOVECLAIMS_TITLE"; //$NON-NLS-1$
    public static final String UI_RECONREMOVECLAIMS_SUBTITLE                 = "UI_RECONREMOVECLAIMS_SUBTITLE"; //$NON-NLS-1$
    public static final String UI_RECONREMOVECLAIMS_CLAIMANTS_DESC           = "UI_RECONREMOVECLAIMS_CLAIMANTS_DESC"; //$NON-NLS-1$
    public static final String UI_RECONREMOVECLAIMS_REMOVE                   = "UI_RECONREMOVECLAIMS_REMOVE"; //$NON-NLS-1$

    public static final String UI_RECONACCOUNTDETAILS_TITLE                    = "UI_RECONACCOUNTDETAILS_TITLE"; //$NON-NLS-1$
    public static final String UI_RECONACCOUNTDETAILS_CLAIMANTS                = "UI_RECONACCOUNTDETAILS_CLAIMANTS"; //$NON-NLS-1$
    /**
     * SITUATION_FIXED and SITUATION_ENTERED are different keys. Keep them distinct even where
     * their texts resemble each other.
     */
    public static final String UI_RECONACCOUNTDETAILS_SITUATION_FIXED          = "UI_RECONACCOUNTDETAILS_SITUATION_FIXED"; //$NON-NLS-1$
    public static final String UI_RECONACCOUNTDETAILS_SITUATION_ENTERED        = "UI_RECONACCOUNTDETAILS_SITUATION_ENTERED"; //$NON-NLS-1$

    /**
     * The status keys come in full and delta pairs, such as NEXT_RECONCILE and
     * NEXT_DELTA_RECONCILE or RECON_FAILURE and DELTA_RECON_FAILURE. RECON_WARNINGS has no delta
     * counterpart among these keys.
     */
    public static final String UI_RECONSTATUS_RESOURCE_TITLE                   = "UI_RECONSTATUS_RESOURCE_TITLE"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_RESOURCE_HISTORY_TITLE           = "UI_RECONSTATUS_RESOURCE_HISTORY_TITLE"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_NEXT_RECONCILE                   = "UI_RECONSTATUS_NEXT_RECONCILE"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_NEXT_DELTA_RECONCILE             = "UI_RECONSTATUS_NEXT_DELTA_RECONCILE"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_NEVER_RECONCILED                 = "UI_RECONSTATUS_NEVER_RECONCILED"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_LAST_RECONCILED                  = "UI_RECONSTATUS_LAST_RECONCILED"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_STARTED_RECONCILE                = "UI_RECONSTATUS_STARTED_RECONCILE"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_STARTED_AT                       = "UI_RECONSTATUS_STARTED_AT"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_FINISHED_RECONCILE               = "UI_RECONSTATUS_FINISHED_RECONCILE"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_FINISHED_AT                      = "UI_RECONSTATUS_FINISHED_AT"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_STARTED_CURRENT_RECONCILE        = "UI_RECONSTATUS_STARTED_CURRENT_RECONCILE"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_NO_RESULTS                       = "UI_RECONSTATUS_NO_RESULTS"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_DISABLED_RECON                   = "UI_RECONSTATUS_DISABLED_RECON"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_RECON_SCANNING                   = "UI_RECONSTATUS_RECON_SCANNING"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_RECON_LINKING                    = "UI_RECONSTATUS_RECON_LINKING"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_RECON_FAILURE                    = "UI_RECONSTATUS_RECON_FAILURE"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_DELTA_RECON_FAILURE              = "UI_RECONSTATUS_DELTA_RECON_FAILURE"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_RECON_SUCCESS                    = "UI_RECONSTATUS_RECON_SUCCESS"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_DELTA_RECON_SUCCESS              = "UI_RECONSTATUS_DELTA_RECON_SUCCESS"; //$NON-NLS-1$
    public static final String UI_RECONSTATUS_RECON_WARNINGS                   = "UI_RECONSTATUS_RECON_WARNINGS"; //$NON-NLS-1$
}
