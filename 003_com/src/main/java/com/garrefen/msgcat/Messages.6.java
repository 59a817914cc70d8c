package com.garrefen.msgcat;

/**
 * Holds message keys as compile-time String constants, and each value is spelled exactly like its
 * field name. Field names within one interface must differ, so keeping that pattern keeps every
 * key distinct. The compiler accepts two fields with the same string, so a new key that breaks the
 * pattern can quietly share a value with another. Interface fields are implicitly public, static
 * and final, and as constant expressions their values are inlined into the classes that use them.
 * Changing a value therefore has no effect on a caller until that caller is recompiled.
 */
public interface Messages {

	/**
	 * Renaming a field here without changing its string leaves the runtime key unchanged. Editing
	 * the string changes the key that callers pass, even though the field name still reads the
	 * same.
	 */
	public static final String UI_LOGIN_MOD_GRP_LOGIN_CONSTRAINTS_HELP = "UI_LOGIN_MOD_GRP_LOGIN_CONSTRAINTS_HELP";  
	public static final String UI_LOGIN_MOD_GRP_LOGIN_CONSTRAINTS_SELECTED = "UI_LOGIN_MOD_GRP_LOGIN_CONSTRAINTS_SELECTED";
       public static final String UI_LOGIN_MOD_GRP_LOGIN_CONSTRAINTS_AVAILABLE = "UI_LOGIN_MOD_GRP_LOGIN_CONSTRAINTS_AVAILABLE";
       public static final String UI_LOGIN_MOD_GRP_MODIFY_JSP_SUBTITLE = "UI_LOGIN_MOD_GRP_MODIFY_JSP_SUBTITLE";
       public static final String UI_LOGIN_MOD_GRP_CREATE_JSP_SUBTITLE = "UI_LOGIN_MOD_GRP_CREATE_JSP_SUBTITLE";
       /**
        * The six numbered keys are separate entries, and the digit is part of the string.
        * Renumbering or reordering them changes which key each caller uses.
        */
       public static final String UI_LOGIN_MOD_GRP_WAVESETEXCEPTION1 = "UI_LOGIN_MOD_GRP_WAVESETEXCEPTION1";
       public static final String UI_LOGIN_MOD_GRP_WAVESETEXCEPTION2 = "UI_LOGIN_MOD_GRP_WAVESETEXCEPTION2";
       public static final String UI_LOGIN_MOD_GRP_WAVESETEXCEPTION3 = "UI_LOGIN_MOD_GRP_WAVESETEXCEPTION3";
       public static final String UI_LOGIN_MOD_GRP_WAVESETEXCEPTION4 = "UI_LOGIN_MOD_GRP_WAVESETEXCEPTION4";
       public static final String UI_LOGIN_MOD_GRP_WAVESETEXCEPTION5 = "UI_LOGIN_MOD_GRP_WAVESETEXCEPTION5";
       public static final String UI_LOGIN_MOD_GRP_WAVESETEXCEPTION6 = "UI_LOGIN_MOD_GRP_WAVESETEXCEPTION6";
       public static final String UI_LOGIN_MOD_GRP_RULE_CONSTRAINT_SAMPLE_ON_LOCAL_NET = "UI_LOGIN_MOD_GRP_RULE_CONSTRAINT_SAMPLE_ON_LOCAL_NET";
       public static final String UI_LOGIN_MOD_GRP_RULE_CORRELATE_CERT_SUBJECT = "UI_LOGIN_MOD_GRP_RULE_CORRELATE_CERT_SUBJECT";
       public static final String UI_LOGIN_MOD_GRP_RULE_CORRELATE_LDAP_UID = "UI_LOGIN_MOD_GRP_RULE_CORRELATE_LDAP_UID";
       /**
        * Each empty-table key is tied to its own screen prefix rather than shared. A caller that
        * needs an empty-table message for a new screen needs its own key here.
        */
       public static final String UI_LOGIN_MOD_GRP_EMPTY_TABLE = "UI_LOGIN_MOD_GRP_EMPTY_TABLE";
       public static final String UI_LOGIN_MOD = "UI_LOGIN_MOD";
       public static final String UI_LOGIN_MOD_MODIFY = "UI_LOGIN_MOD_MODIFY";
         
       // UI_USER_MAIN_LOGIN_FAILURE_PASSWORD
       public static final String UI_USER_MAIN_LOGIN_FAILURE_PASSWORD_INTRO_PLURAL = "UI_USER_MAIN_LOGIN_FAILURE_PASSWORD_INTRO_PLURAL";
       /**
        * The singular and plural intro keys are two independent strings. Nothing in this interface
        * picks one or the other, so both must stay present for any caller that uses either.
        */
       public static final String UI_USER_MAIN_LOGIN_FAILURE_PASSWORD_INTRO_SINGULAR = "UI_USER_MAIN_LOGIN_FAILURE_PASSWORD_INTRO_SINGULAR";
       public static final String UI_USER_MAIN_LOGIN_FAILURE_PASSWORD = "UI_USER_MAIN_LOGIN_FAILURE_PASSWORD";
       // UI_USER_MAIN_LOGIN_FAILURE_QUESTION
       public static final String UI_USER_MAIN_LOGIN_FAILURE_QUESTION_INTRO_PLURAL = "UI_USER_MAIN_LOGIN_FAILURE_QUESTION_INTRO_PLURAL";
       /**
        * These keys mirror the password intro pair above with QUESTION in place of PASSWORD. A
        * rename made to one pair is not carried over to the other.
        */
       public static final String UI_USER_MAIN_LOGIN_FAILURE_QUESTION_INTRO_SINGULAR = "UI_USER_MAIN_LOGIN_FAILURE_QUESTION_INTRO_SINGULAR";
       public static final String UI_USER_MAIN_LOGIN_FAILURE_QUESTION = "UI_USER_MAIN_LOGIN_FAILURE_QUESTION";

       public static final String UI_USER_MAIN_CLICK_HERE_INTRO = "UI_USER_MAIN_CLICK_HERE_INTRO";
       public static final String UI_USER_MAIN_CLICK_HERE_REMAINDER = "UI_USER_MAIN_CLICK_HERE_REMAINDER";       
 
       public static final String UI_USER_MAIN_DASHBOARD_APPROVALS = "UI_USER_MAIN_DASHBOARD_APPROVALS";
       public static final String UI_USER_MAIN_DASHBOARD_REVIEWS = "UI_USER_MAIN_DASHBOARD_REVIEWS";
       public static final String UI_USER_MAIN_DASHBOARD_REMEDIATIONS = "UI_USER_MAIN_DASHBOARD_REMEDIATIONS";
       public static final String UI_USER_MAIN_DASHBOARD_OTHER_TODOS = "UI_USER_MAIN_DASHBOARD_OTHER_TODOS";
       public static final String UI_USER_MAIN_DASHBOARD_REQUESTS = "UI_USER_MAIN_DASHBOARD_REQUESTS";
       public static final String UI_USER_MAIN_DASHBOARD_PROVISIONING_REQUESTS = "UI_USER_MAIN_DASHBOARD_PROVISIONING_REQUESTS";
       public static final String UI_USER_MAIN_DASHBOARD_COMPLIANCE_VIOLATIONS = "UI_USER_MAIN_DASHBOARD_COMPLIANCE_VIOLATIONS";
       public static final String UI_USER_MAIN_DASHBOARD_DELEGATIONS = "UI_USER_MAIN_DASHBOARD_DELEGATIONS";
       /**
        * The enabled and disabled keys are distinct strings, not one key with a flag. Removing
        * either one breaks only the callers that refer to it.
        */
       public static final String UI_USER_MAIN_DASHBOARD_DELEGATIONS_ENABLED = "UI_USER_MAIN_DASHBOARD_DELEGATIONS_ENABLED";
       public static final String UI_USER_MAIN_DASHBOARD_DELEGATIONS_DISABLED = "UI_USER_MAIN_DASHBOARD_DELEGATIONS_DISABLED";
       
       public static final String UI_USER_DELEGATIONS_CURRENT_TITLE = "UI_USER_DELEGATIONS_CURRENT_TITLE";
       public static final String UI_USER_DELEGATIONS_CURRENT_NONE = "UI_USER_DELEGATIONS_CURRENT_NONE";
       public static final String UI_USER_DELEGATIONS_CURRENT_EMPTY_TABLE = "UI_USER_DELEGATIONS_CURRENT_EMPTY_TABLE";
       public static final String UI_USER_DELEGATIONS_CURRENT_DELEGATED = "UI_USER_DELEGATIONS_CURRENT_DELEGATED";
       public static final String UI_USER_DELEGATIONS_CURRENT_END_DELEGATION = "UI_USER_DELEGATIONS_CURRENT_END_DELEGATION";

       public static final String UI_USER_DELEGATIONS_PAST_TITLE = "UI_USER_DELEGATIONS_PAST_TITLE";
       public static final String UI_USER_DELEGATIONS_PAST_NONE = "UI_USER_DELEGATIONS_PAST_NONE";  
       public static final String UI_USER_DELEGATIONS_PAST_EMPTY_TABLE = "UI_USER_DELEGATIONS_PAST_EMPTY_TABLE";
              
       public static final String UI_USER_ACCESS_PRIV_ACCOUNTID = "UI_USER_ACCESS_PRIV_ACCOUNTID";
       
       public static final String UI_USER_WORKITEM_DELEGATIONS_TITLE = "UI_USER_WORKITEM_DELEGATIONS_TITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_SUBTITLE = "UI_USER_WORKITEM_DELEGATIONS_SUBTITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_EMPTY_TABLE = "UI_USER_WORKITEM_DELEGATIONS_EMPTY_TABLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_CURRENT_TITLE = "UI_USER_WORKITEM_DELEGATIONS_CURRENT_TITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_CURRENT_SUBTITLE = "UI_USER_WORKITEM_DELEGATIONS_CURRENT_SUBTITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_NEW_TITLE = "UI_USER_WORKITEM_DELEGATIONS_NEW_TITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_NEW_SUBTITLE = "UI_USER_WORKITEM_DELEGATIONS_NEW_SUBTITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_EDIT_CURRENT_TITLE = "UI_USER_WORKITEM_DELEGATIONS_EDIT_CURRENT_TITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_EDIT_CURRENT_SUBTITLE = "UI_USER_WORKITEM_DELEGATIONS_EDIT_CURRENT_SUBTITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_EDIT_PREVIOUS_TITLE = "UI_USER_WORKITEM_DELEGATIONS_EDIT_PREVIOUS_TITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_EDIT_PREVIOUS_SUBTITLE = "UI_USER_WORKITEM_DELEGATIONS_EDIT_PREVIOUS_SUBTITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_PREVIOUS_TITLE = "UI_USER_WORKITEM_DELEGATIONS_PREVIOUS_TITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_PREVIOUS_SUBTITLE = "UI_USER_WORKITEM_DELEGATIONS_PREVIOUS_SUBTITLE";
       public static final String UI_USER_WORKITEM_DELEGATIONS_PREVIOUS_NONE = "UI_USER_WORKITEM_DELEGATIONS_PREVIOUS_NONE";
       /**
        * The five status keys differ only in their last word. Adding a status means adding a
        * matching key here, because no key is built from a status value.
        */
       public static final String UI_USER_WORKITEM_DELEGATIONS_STATUS_UNKNOWN = "UI_USER_WORKITEM_DELEGATIONS_STATUS_UNKNOWN";
       public static final String UI_USER_WORKITEM_DELEGATIONS_STATUS_ONGOING = "UI_USER_WORKITEM_DELEGATIONS_STATUS_ONGOING";
       public static final String UI_USER_WORKITEM_DELEGATIONS_STATUS_PENDING = "UI_USER_WORKITEM_DELEGATIONS_STATUS_PENDING";
       public static final String UI_USER_WORKITEM_DELEGATIONS_STATUS_ENDED = "UI_USER_WORKITEM_DELEGATIONS_STATUS_ENDED";
       public static final String UI_USER_WORKITEM_DELEGATIONS_STATUS_CANCELLED = "UI_USER_WORKITEM_DELEGATIONS_STATUS_CANCELLED";
       /**
        * In these two keys the END_USER suffix follows TITLE and SUBTITLE. Elsewhere in this
        * group, TITLE and SUBTITLE come last, so the exact spelling must be copied rather than
        * assembled from the pattern.
        */
       public static final String UI_USER_WORKITEM_DELEGATIONS_EDIT_SUBTITLE_END_USER = "UI_USER_WORKITEM_DELEGATIONS_EDIT_SUBTITLE_END_USER";
       public static final String UI_USER_WORKITEM_DELEGATIONS_EDIT_TITLE_END_USER = "UI_USER_WORKITEM_DELEGATIONS_EDIT_TITLE_END_USER";
       
       public static final String UI_USER_REQUESTS_SELECT_ACCOUNTID = "UI_USER_REQUESTS_SELECT_ACCOUNTID";
       
       public static final String UI_USER_REQUESTS_ACCOUNTID_NOT_FOUND_ALERT_HEADER = "UI_USER_REQUESTS_ACCOUNTID_NOT_FOUND_ALERT_HEADER";
       public static final String UI_USER_REQUESTS_ACCOUNTID_NOT_FOUND_ALERT_VALUE = "UI_USER_REQUESTS_ACCOUNTID_NOT_FOUND_ALERT_VALUE";
       
       public static final String UI_USER_REQUESTS_AVAILABLE_GROUPS = "UI_USER_REQUESTS_AVAILABLE_GROUPS";
       public static final String UI_USER_REQUESTS_ASSIGNED_GROUPS = "UI_USER_REQUESTS_ASSIGNED_GROUPS";
       
       public static final String UI_USER_ROLE_NAME = "UI_USER_ROLE_NAME";
       public static final String UI_USER_ROLE_TYPE = "UI_USER_ROLE_TYPE";
       public static final String UI_USER_ROLE_CURRENT_LABEL = "UI_USER_ROLE_CURRENT_LABEL";
       public static final String UI_USER_ROLE_CURRENT_LABEL_HELP = "UI_USER_ROLE_CURRENT_LABEL_HELP";
       public static final String UI_USER_ROLE_TYPE_ALL = "UI_USER_ROLE_TYPE_ALL";
       public static final String UI_USER_ROLE_SELECT_ROLE_TYPE = "UI_USER_ROLE_SELECT_ROLE_TYPE";
       public static final String UI_USER_ROLE_DESCRIPTION = "UI_USER_ROLE_DESCRIPTION";
       
       public static final String UI_USER_ROLE_ACTIVATE_ON = "UI_USER_ROLE_ACTIVATE_ON";
       public static final String UI_USER_ROLE_DEACTIVATE_ON = "UI_USER_ROLE_DEACTIVATE_ON";
       public static final String UI_USER_ROLE_STATUS = "UI_USER_ROLE_STATUS";
       
       public static final String UI_USER_ROLE_ASSIGNED = "UI_USER_ROLE_ASSIGNED";
       public static final String UI_USER_ROLE_ASSIGNED_ROLES = "UI_USER_ROLE_ASSIGNED_ROLES";
       public static final String UI_USER_ROLE_ASSIGNED_ROLES_HELP = "UI_USER_ROLE_ASSIGNED_ROLES_HELP";
       public static final String UI_USER_ROLE_ASSIGNED_BY = "UI_USER_ROLE_ASSIGNED_BY";
       public static final String UI_USER_ROLE_DIRECTLY_ASSIGNED = "UI_USER_ROLE_DIRECTLY_ASSIGNED";
       /**
        * This key is spelled UI_ROLE_REF, without the UI_USER_ prefix used by its neighbours.
        * Lookups depend on that exact spelling.
        */
       public static final String UI_ROLE_REF = "UI_ROLE_REF";       
       public static final String UI_USER_ROLE_SHOW_INDIRECTLY_ASSIGNED = "UI_USER_ROLE_SHOW_INDIRECTLY_ASSIGNED";
       
       public static final String UI_USER_ROLE_PENDING_SAVE = "UI_USER_ROLE_PENDING_SAVE";
       public static final String UI_USER_ROLE_PENDING_SAVE_AND_APPROVAL = "UI_USER_ROLE_PENDING_SAVE_AND_APPROVAL";
       /**
        * The pending keys cover combinations of save, approval and activation date. Each
        * combination is its own key with its own word order, and no key is derived from another.
        */
       public static final String UI_USER_ROLE_PENDING_APPROVAL_ACTIVATION_DATE = "UI_USER_ROLE_PENDING_APPROVAL_ACTIVATION_DATE";
       public static final String UI_USER_ROLE_PENDING_SAVE_APPROVAL_ACTIVATION_DATE = "UI_USER_ROLE_PENDING_SAVE_APPROVAL_ACTIVATION_DATE";
       public static final String UI_USER_ROLE_PENDING_APPROVAL = "UI_USER_ROLE_PENDING_APPROVAL";
       public static final String UI_USER_ROLE_PENDING_SAVE_ACTIVATION_DATE = "UI_USER_ROLE_PENDING_SAVE_ACTIVATION_DATE";
       public static final String UI_USER_ROLE_PENDING_ACTIVATION_DATE = "UI_USER_ROLE_PENDING_ACTIVATION_DATE"; 
       
       public static final String UI_USER_ROLE_NONE_ASSIGNED = "UI_USER_ROLE_NONE_ASSIGNED";
       public static final String UI_USER_ROLE_NONE_ASSIGNED_VIEW_ONLY = "UI_USER_ROLE_NONE_ASSIGNED_VIEW_ONLY";
       public static final String UI_USER_ROLE_SELECT_AVAILABLE = "UI_USER_ROLE_SELECT_AVAILABLE";
       public static final String UI_USER_ROLE_SELECT_ALL_AVAILABLE = "UI_USER_ROLE_SELECT_ALL_AVAILABLE";
       public static final String UI_USER_ROLE_NONE_AVAILABLE = "UI_USER_ROLE_NONE_AVAILABLE";
       
       public static final String UI_USER_NAV_HOME = "UI_USER_NAV_HOME";
       public static final String UI_USER_NAV_WORK_ITEMS = "UI_USER_NAV_WORK_ITEMS";
       public static final String UI_USER_NAV_WORK_ITEMS_APPROVALS = "UI_USER_NAV_WORK_ITEMS_APPROVALS";
       public static final String UI_USER_NAV_WORK_ITEMS_ATTESTATIONS = "UI_USER_NAV_WORK_ITEMS_ATTESTATIONS";
       public static final String UI_USER_NAV_WORK_ITEMS_REMEDIATIONS = "UI_USER_NAV_WORK_ITEMS_REMEDIATIONS";
       public static final String UI_USER_NAV_WORK_ITEMS_PROVISIONING_REQUESTS = "UI_USER_NAV_WORK_ITEMS_PROVISIONING_REQUESTS";
       public static final String UI_USER_NAV_WORK_ITEMS_COMPLIANCE_VIOLATIONS = "UI_USER_NAV_WORK_ITEMS_COMPLIANCE_VIOLATIONS";
       public static final String UI_USER_NAV_WORK_ITEMS_OTHER = "UI_USER_NAV_WORK_ITEMS_OTHER";
       public static final String UI_USER_NAV_REQUESTS = "UI_USER_NAV_REQUESTS";
       public static final String UI_USER_NAV_REQUESTS_LAUNCH = "UI_USER_NAV_REQUESTS_LAUNCH";
       public static final String UI_USER_NAV_REQUESTS_VIEW = "UI_USER_NAV_REQUESTS_VIEW";
       public static final String UI_USER_NAV_DELEGATIONS = "UI_USER_NAV_DELEGATIONS";
       public static final String UI_USER_NAV_DELEGATIONS_CURRENT = "UI_USER_NAV_DELEGATIONS_CURRENT";
       public static final String UI_USER_NAV_DELEGATIONS_CURRENT_HELP = "UI_USER_NAV_DELEGATIONS_CURRENT_HELP";
       public static final String UI_USER_NAV_DELEGATIONS_NEW = "UI_USER_NAV_DELEGATIONS_NEW";
       public static final String UI_USER_NAV_DELEGATIONS_NEW_HELP = "UI_USER_NAV_DELEGATIONS_NEW_HELP";
       public static final String UI_USER_NAV_DELEGATIONS_PREVIOUS = "UI_USER_NAV_DELEGATIONS_PREVIOUS";
       public static final String UI_USER_NAV_DELEGATIONS_PREVIOUS_HELP = "UI_USER_NAV_DELEGATIONS_PREVIOUS_HELP";
       public static final String UI_USER_NAV_PROFILE = "UI_USER_NAV_PROFILE";
       public static final String UI_USER_NAV_PROFILE_PASSWORD = "UI_USER_NAV_PROFILE_PASSWORD";
       public static final String UI_USER_NAV_PROFILE_ACCOUNT_ATTRS = "UI_USER_NAV_PROFILE_ACCOUNT_ATTRS";
       public static final String UI_USER_NAV_PROFILE_AUTH_QUESTIONS = "UI_USER_NAV_PROFILE_AUTH_QUESTIONS";
       public static final String UI_USER_NAV_PROFILE_ACCESS_PRIVS = "UI_USER_NAV_PROFILE_ACCESS_PRIVS";
              
       public static final String UI_USER_OPTIONS_WELCOME = "UI_USER_OPTIONS_WELCOME";       
       
       public static final String UI_USER_DASHBOARD_WELCOME = "UI_USER_DASHBOARD_WELCOME";
       
       public static final String UI_USER_PROFILE_ACCESS_PRIVS = "UI_USER_PROFILE_ACCESS_PRIVS";
       public static final String UI_USER_PROFILE_ACCESS_PRIVS_CURRENT_ROLES_MSG = "UI_USER_PROFILE_ACCESS_PRIVS_CURRENT_ROLES_MSG";
       
       /**
        * These login-recovery keys have no UI_USER_ prefix. Grouping them by prefix alone would
        * miss them.
        */
       public static final String UI_USER_ID_FORGOT = "UI_USER_ID_FORGOT";
       public static final String UI_PASSWORD_FORGOT = "UI_PASSWORD_FORGOT";
       public static final String UI_RECOVER_LOGIN = "UI_RECOVER_LOGIN";
       public static final String UI_REQUEST_ACCOUNT = "UI_REQUEST_ACCOUNT";
       
       public static final String UI_CHANGE_PASSWORD = "UI_CHANGE_PASSWORD";
       public static final String UI_CHANGE_PASSWORD_RESULTS = "UI_CHANGE_PASSWORD_RESULTS";
       public static final String UI_CHANGE_PASSWORD_SUCCESS = "UI_CHANGE_PASSWORD_SUCCESS";
       public static final String UI_CHANGE_PASSWORD_FAILURE = "UI_CHANGE_PASSWORD_FAILURE";
       public static final String UI_USER_CHANGE_RESULTS = "UI_USER_CHANGE_RESULTS";
       
       public static final String UI_CHANGE_AUTH_ANS = "UI_CHANGE_AUTH_ANS";
       public static final String UI_CHANGE_AUTH_ANS_RESULTS = "UI_CHANGE_AUTH_ANS_RESULTS";
       
       public static final String UI_DELEGATE_APPROVALS = "UI_DELEGATE_APPROVALS";
       public static final String UI_DELEGATE_WORKITEMS = "UI_DELEGATE_WORKITEMS";
       public static final String UI_DELEGATE_WORKITEMS_AUDIT_PREFIX = "UI_DELEGATE_WORKITEMS_AUDIT_PREFIX";
       
       public static final String UI_AUTHENTICATION_QUESTIONS = "UI_AUTHENTICATION_QUESTIONS";
       public static final String UI_AUTHENTICATION_QUESTIONS_POLICY_COLUMN = "UI_AUTHENTICATION_QUESTIONS_POLICY_COLUMN";
       public static final String UI_AUTHENTICATION_QUESTIONS_POLICY_SUMMARY_COLUMN = "UI_AUTHENTICATION_QUESTIONS_POLICY_SUMMARY_COLUMN";
       public static final String UI_AUTHENTICATION_QUESTIONS_ANSWER_POLICY = "UI_AUTHENTICATION_QUESTIONS_ANSWER_POLICY";
       public static final String UI_AUTHENTICATION_QUESTIONS_SUPPLIED_QUESTION_POLICY = "UI_AUTHENTICATION_QUESTIONS_SUPPLIED_QUESTION_POLICY";
       public static final String UI_AUTH_NO_QUESTIONS = "UI_AUTH_NO_QUESTIONS";
       /**
        * NOT_ANSD and NOT_ANS_SHORT are abbreviated differently. The string values repeat those
        * spellings exactly.
        */
       public static final String UI_AUTH_QUESTIONS_NOT_ANSD = "UI_AUTH_QUESTIONS_NOT_ANSD";
       public static final String UI_AUTH_QUESTIONS_NOT_ANS_SHORT = "UI_AUTH_QUESTIONS_NOT_ANS_SHORT";
       public static final String UI_AUTH_QUESTIONS_WRONG_ANS_SHORT = "UI_AUTH_QUESTIONS_WRONG_ANS_SHORT";
       /**
        * The _2 and _3 suffixes are part of the key strings. Each numbered variant is looked up as
        * a separate entry from the unsuffixed key.
        */
       public static final String UI_AUTH_QUESTIONS_WRONG_ANS_SHORT_2 = "UI_AUTH_QUESTIONS_WRONG_ANS_SHORT_2";
       public static final String UI_AUTH_QUESTIONS_WRONG_ANS_SHORT_3 = "UI_AUTH_QUESTIONS_WRONG_ANS_SHORT_3";
       public static final String UI_CHANGE_AUTH_ANS_LONG = "UI_CHANGE_AUTH_ANS_LONG";
       public static final String UI_CHANGE_AUTH_ANS_NOT_CONFIGURED = "UI_CHANGE_AUTH_ANS_NOT_CONFIGURED";
       public static final String UI_AUTH_QUESTION_ANSWERS_UNCHANGED = "UI_AUTH_QUESTION_ANSWERS_UNCHANGED";
        
}
