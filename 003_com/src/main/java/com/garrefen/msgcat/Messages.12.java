package com.garrefen.msgcat;

/**
 * Holds message catalog keys as string constants. Every field in an interface is implicitly
 * public, static and final, so the modifiers written on each line change nothing. Each value is
 * spelled exactly like its constant name. Since the compiler rejects two fields with the same
 * name, this keeps every value distinct.
 */
public interface Messages
{

    /**
     * These are compile-time constants, so javac copies the string itself into every class that
     * uses them. A changed value reaches a calling class only after that class is recompiled too.
     */
    public static final String UI_POLICYFORM_JAVA_MIN_LOWER_LABEL 			= "UI_POLICYFORM_JAVA_MIN_LOWER_LABEL";

    /**
     * The value keeps the name's spelling "OCCURENCES" letter for letter. At run time a caller
     * holds only the string, never the Java identifier. Renaming the constant without changing its
     * value, or the reverse, breaks the rule that value equals name.
     */
    public static final String UI_POLICYFORM_JAVA_MAX_OCCURENCES_LABEL		= "UI_POLICYFORM_JAVA_MAX_OCCURENCES_LABEL";
    public static final String UI_POLICYFORM_JAVA_MAX_REPETITIVE_LABEL		= "UI_POLICYFORM_JAVA_MAX_REPETITIVE_LABEL";
    public static final String UI_POLICYFORM_JAVA_MAX_SEQUENTIAL_LABEL		= "UI_POLICYFORM_JAVA_MAX_SEQUENTIAL_LABEL";
    /**
     * UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_LABEL and the _WORDS_LABEL key below it differ only by
     * the inserted "_WORDS". They stay separate keys with separate values.
     */
    public static final String UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_LABEL	= "UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_LABEL";
    public static final String UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_WORDS_LABEL	= "UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_WORDS_LABEL";
    public static final String UI_POLICYFORM_JAVA_MIN_START_ALPHA_LABEL		= "UI_POLICYFORM_JAVA_MIN_START_ALPHA_LABEL";
    public static final String UI_POLICYFORM_JAVA_MIN_START_NUMERIC_LABEL	= "UI_POLICYFORM_JAVA_MIN_START_NUMERIC_LABEL";
    public static final String UI_POLICYFORM_JAVA_MIN_EMBEDDED_NUMERIC_LABEL = "UI_POLICYFORM_JAVA_MIN_EMBEDDED_NUMERIC_LABEL";
    public static final String UI_POLICYFORM_JAVA_MAX_EMBEDDED_SPACES_LABEL	= "UI_POLICYFORM_JAVA_MAX_EMBEDDED_SPACES_LABEL";
    public static final String UI_POLICYFORM_JAVA_MIN_SPECIAL_LABEL			= "UI_POLICYFORM_JAVA_MIN_SPECIAL_LABEL";
    public static final String UI_POLICYFORM_JAVA_DONT_MATCH_REGEXP_LABEL	= "UI_POLICYFORM_JAVA_DONT_MATCH_REGEXP_LABEL";
    public static final String UI_POLICYFORM_JAVA_MUST_MATCH_REGEXP_LABEL	= "UI_POLICYFORM_JAVA_MUST_MATCH_REGEXP_LABEL";

    public static final String UI_POLICYFORM_JAVA_PASSWORD_HISTORY_DEPTH_LABEL	= "UI_POLICYFORM_JAVA_PASSWORD_HISTORY_DEPTH_LABEL";

    /**
     * Like every key here, this long name is copied unchanged into its value. Shortening the
     * identifier for readability would need the value left as is, or the two would differ.
     */
    public static final String UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_ATTRIB_VALUES_LABEL = "UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_ATTRIB_VALUES_LABEL";
    
    public static final String UI_POLICYFORM_JAVA_MIN_CHAR_TYPE_RULES_REQUIRED_TO_PASS_LABEL = "UI_POLICYFORM_JAVA_MIN_CHAR_TYPE_RULES_REQUIRED_TO_PASS_LABEL";
    
    public static final String UI_POLICYTABLE_JAVA_RESOURCE_POLICY = "UI_POLICYTABLE_JAVA_RESOURCE_POLICY";
    
    public static final String UI_POLICYTABLE_JAVA_LIGHTHOUSE_POLICY = "UI_POLICYTABLE_JAVA_LIGHTHOUSE_POLICY";
    
    public static final String UI_POLICYTABLE_JAVA_SPE_POLICY = "UI_POLICYTABLE_JAVA_SPE_POLICY";
    
    public static final String UI_POLICYTABLE_JAVA_LIGHTHOUSE_QUESTION_STRING_POLICY = "UI_POLICYTABLE_JAVA_LIGHTHOUSE_QUESTION_STRING_POLICY";
    
    public static final String UI_POLICYTABLE_JAVA_LIGHTHOUSE_ANSWER_POLICY = "UI_POLICYTABLE_JAVA_LIGHTHOUSE_ANSWER_POLICY";

    
    
    public static final String UI_POLICYFORM_JAVA_MAX_ALPHA_LABEL 			= "UI_POLICYFORM_JAVA_MAX_ALPHA_LABEL";

    public static final String UI_POLICYFORM_JAVA_MAX_NUMERIC_LABEL 		= "UI_POLICYFORM_JAVA_MAX_NUMERIC_LABEL";

    public static final String UI_POLICYFORM_JAVA_MAX_SPECIAL_LABEL 		= "UI_POLICYFORM_JAVA_MAX_SPECIAL_LABEL";
    public static final String UI_POLICYFORM_JAVA_MAX_UPPER_LABEL 			= "UI_POLICYFORM_JAVA_MAX_UPPER_LABEL";
    public static final String UI_POLICYFORM_JAVA_MAX_LOWER_LABEL 			= "UI_POLICYFORM_JAVA_MAX_LOWER_LABEL";
    /**
     * UI_POLICYFORM_JAVA_DN_FORMAT and UI_POLICYFORM_JAVA_DN_FORMAT_HELP do not end in _LABEL like
     * the keys above them. A caller that adds that suffix gets a string that no constant here
     * holds.
     */
    public static final String UI_POLICYFORM_JAVA_DN_FORMAT 				= "UI_POLICYFORM_JAVA_DN_FORMAT";
    public static final String UI_POLICYFORM_JAVA_DN_FORMAT_HELP			= "UI_POLICYFORM_JAVA_DN_FORMAT_HELP";

    public static final String UI_POLICYCONFIRMDELETE_JSP_TITLE				= "UI_POLICYCONFIRMDELETE_JSP_TITLE";
    public static final String UI_POLICYCONFIRMDELETE_JSP_SUBTITLE			= "UI_POLICYCONFIRMDELETE_JSP_SUBTITLE";

    public static final String UI_POLICY_DELETE_NO_SELECTION_ERROR			= "UI_POLICY_DELETE_NO_SELECTION_ERROR";


    public static final String UI_POLICYFORM_JAVA_CHECK_DICTIONARY              	= "UI_POLICYFORM_JAVA_CHECK_DICTIONARY";
    /**
     * UI_POLICYFORM_JAVA_DICTIONARY_RULE_LABEL, UI_POLICYFORM_JAVA_DICTIONARY_RULE and
     * UI_POLICYFORM_JAVA_DICTIONARY_RULE_HELP are three separate keys. Picking the wrong one of
     * them still compiles, because each name exists here.
     */
    public static final String UI_POLICYFORM_JAVA_DICTIONARY_RULE_LABEL             = "UI_POLICYFORM_JAVA_DICTIONARY_RULE_LABEL";
    public static final String UI_POLICYFORM_JAVA_DICTIONARY_RULE                   = "UI_POLICYFORM_JAVA_DICTIONARY_RULE";
    public static final String UI_POLICYFORM_JAVA_DICTIONARY_RULE_HELP              = "UI_POLICYFORM_JAVA_DICTIONARY_RULE_HELP";
    public static final String UI_POLICYFORM_JAVA_CONFIG_DICTIONARY                 = "UI_POLICYFORM_JAVA_CONFIG_DICTIONARY";
    public static final String UI_POLICYFORM_JAVA_DICTIONARY_LINK_LABEL1            = "UI_POLICYFORM_JAVA_DICTIONARY_LINK_LABEL1";
    /**
     * LABEL3 is declared before LABEL2. Declaration order in an interface has no effect on any
     * value, so these lines can be reordered freely.
     */
    public static final String UI_POLICYFORM_JAVA_DICTIONARY_LINK_LABEL3            = "UI_POLICYFORM_JAVA_DICTIONARY_LINK_LABEL3";
    public static final String UI_POLICYFORM_JAVA_DICTIONARY_LINK_LABEL2            = "UI_POLICYFORM_JAVA_DICTIONARY_LINK_LABEL2";
    public static final String UI_POLICYFORM_JAVA_DICTIONARY_LOAD_TASK              = "UI_POLICYFORM_JAVA_DICTIONARY_LOAD_TASK";

    // Dictionary Policy Configuration Page

    public static final String UI_POLICY_DICTIONARY_DBNAME                  = "UI_POLICY_DICTIONARY_DBNAME";
    /**
     * Each dictionary configuration field from here on is a label key paired with a _HELP key of
     * the same stem, declared on the following line.
     */
    public static final String UI_POLICY_DICTIONARY_DBNAME_HELP             = "UI_POLICY_DICTIONARY_DBNAME_HELP";
    public static final String UI_POLICY_DICTIONARY_CONTEXT                 = "UI_POLICY_DICTIONARY_CONTEXT";
    public static final String UI_POLICY_DICTIONARY_CONTEXT_HELP            = "UI_POLICY_DICTIONARY_CONTEXT_HELP";
    public static final String UI_POLICY_DICTIONARY_HOST                    = "UI_POLICY_DICTIONARY_HOST";
    public static final String UI_POLICY_DICTIONARY_HOST_HELP               = "UI_POLICY_DICTIONARY_HOST_HELP";
    public static final String UI_POLICY_DICTIONARY_PORT                    = "UI_POLICY_DICTIONARY_PORT";
    public static final String UI_POLICY_DICTIONARY_PORT_HELP               = "UI_POLICY_DICTIONARY_PORT_HELP";
    public static final String UI_POLICY_DICTIONARY_USER                    = "UI_POLICY_DICTIONARY_USER";
    public static final String UI_POLICY_DICTIONARY_USER_HELP               = "UI_POLICY_DICTIONARY_USER_HELP";
    public static final String UI_POLICY_DICTIONARY_PASSWORD                = "UI_POLICY_DICTIONARY_PASSWORD";
    public static final String UI_POLICY_DICTIONARY_PASSWORD_HELP           = "UI_POLICY_DICTIONARY_PASSWORD_HELP";
    /**
     * Unlike its neighbours, UI_POLICY_DICTIONARY_ADVANCED has no _HELP key.
     */
    public static final String UI_POLICY_DICTIONARY_ADVANCED                = "UI_POLICY_DICTIONARY_ADVANCED";
    public static final String UI_POLICY_DICTIONARY_URL                     = "UI_POLICY_DICTIONARY_URL";
    public static final String UI_POLICY_DICTIONARY_URL_HELP                = "UI_POLICY_DICTIONARY_URL_HELP";
    public static final String UI_POLICY_DICTIONARY_DRIVER_CLASS            = "UI_POLICY_DICTIONARY_DRIVER_CLASS";
    public static final String UI_POLICY_DICTIONARY_DRIVER_CLASS_HELP       = "UI_POLICY_DICTIONARY_DRIVER_CLASS_HELP";
    public static final String UI_POLICY_DICTIONARY_DRIVER_TYPE             = "UI_POLICY_DICTIONARY_DRIVER_TYPE";
    public static final String UI_POLICY_DICTIONARY_DRIVER_TYPE_HELP        = "UI_POLICY_DICTIONARY_DRIVER_TYPE_HELP";
    public static final String UI_POLICY_DICTIONARY_FILENAME                = "UI_POLICY_DICTIONARY_FILENAME";
    public static final String UI_POLICY_DICTIONARY_FILENAME_HELP           = "UI_POLICY_DICTIONARY_FILENAME_HELP";
    public static final String UI_POLICY_DICTIONARY_RELOAD_DEFAULTS         = "UI_POLICY_DICTIONARY_RELOAD_DEFAULTS";
    public static final String UI_POLICY_DICTIONARY_RELOAD_DEFAULTS_HELP    = "UI_POLICY_DICTIONARY_RELOAD_DEFAULTS_HELP";
    /**
     * None of the five driver keys here has a _HELP variant.
     */
    public static final String UI_POLICY_DICTIONARY_DRIVER_ORACLE           = "UI_POLICY_DICTIONARY_DRIVER_ORACLE";
    public static final String UI_POLICY_DICTIONARY_DRIVER_DB2              = "UI_POLICY_DICTIONARY_DRIVER_DB2";
    public static final String UI_POLICY_DICTIONARY_DRIVER_MYSQL            = "UI_POLICY_DICTIONARY_DRIVER_MYSQL";
    public static final String UI_POLICY_DICTIONARY_DRIVER_SQL              = "UI_POLICY_DICTIONARY_DRIVER_SQL";
    /**
     * The value keeps the mixed case of the name. Java string comparison is case-sensitive, so
     * "..._DRIVER_Other" and a key ending in "_DRIVER_OTHER" would be two different keys.
     */
    public static final String UI_POLICY_DICTIONARY_DRIVER_Other            = "UI_POLICY_DICTIONARY_DRIVER_Other";

    public static final String UI_POLICY_DICTIONARY_LOAD_WORDS              = "UI_POLICY_DICTIONARY_LOAD_WORDS";


    /**
     * The declaration spans two lines only for layout. The value is still a single literal equal
     * to the constant name.
     */
    public static final String UI_DICTIONARY_CONFIG_JSP_TITLE               = 
                                                    "UI_DICTIONARY_CONFIG_JSP_TITLE";
    public static final String UI_DICTIONARY_CONFIG_JSP_SUBTITLE            = 
                                                    "UI_DICTIONARY_CONFIG_JSP_SUBTITLE";

    /**
     * The PL_STRING_ prefix sets this group apart from the UI_ keys by name only. Inside this
     * interface the prefix is just part of the string and carries no behaviour.
     */
    public static final String PL_STRING_DICTIONARY_LOOKUP              = "PL_STRING_DICTIONARY_LOOKUP";
    public static final String PL_STRING_DICTIONARY_NOCONFIG              = "PL_STRING_DICTIONARY_NOCONFIG";
    public static final String PL_STRING_DICTIONARY_FAILURE              = "PL_STRING_DICTIONARY_FAILURE";
    public static final String PL_STRING_DICTIONARY_TESTPASS              = "PL_STRING_DICTIONARY_TESTPASS";
    public static final String PL_STRING_DICTIONARY_TESTFAIL              = "PL_STRING_DICTIONARY_TESTFAIL";
    public static final String PL_STRING_DICTIONARY_PROGRESS              = "PL_STRING_DICTIONARY_PROGRESS";
    public static final String PL_STRING_DICTIONARY_CONNECTION_ERROR    = "PL_STRING_DICTIONARY_CONNECTION_ERROR";
    public static final String PL_STRING_DICTIONARY_RESULT_TITLE        = "PL_STRING_DICTIONARY_RESULT_TITLE";
    public static final String PL_STRING_DICTIONARY_RESULT_SUMMARY              = "PL_STRING_DICTIONARY_RESULT_SUMMARY";
    public static final String PL_STRING_DICTIONARY_RESULT_WORD              = "PL_STRING_DICTIONARY_RESULT_WORD";
    public static final String PL_STRING_DICTIONARY_RESULT_FAILURE              = "PL_STRING_DICTIONARY_RESULT_FAILURE";
    
    // Definitions for sub-menu items

    public static final String UI_SUBNAV_APPROVALS_MAIN_DASHBOARD          = "UI_SUBNAV_APPROVALS_MAIN_DASHBOARD";
    /**
     * The approvals keys mostly come as a label key followed by its _HELP key. Declaration order
     * is layout only and has no effect at run time.
     */
    public static final String UI_SUBNAV_APPROVALS_MAIN_DASHBOARD_HELP          = "UI_SUBNAV_APPROVALS_MAIN_DASHBOARD_HELP";
    public static final String UI_SUBNAV_APPROVALS_AWAITING_APPROVAL     = "UI_SUBNAV_APPROVALS_AWAITING_APPROVAL";
    public static final String UI_SUBNAV_APPROVALS_AWAITING_APPROVAL_HELP     = "UI_SUBNAV_APPROVALS_AWAITING_APPROVAL_HELP";
    public static final String UI_SUBNAV_APPROVALS_OTHER     = "UI_SUBNAV_APPROVALS_OTHER";
    public static final String UI_SUBNAV_APPROVALS_OTHER_HELP     = "UI_SUBNAV_APPROVALS_OTHER_HELP";
    public static final String UI_SUBNAV_APPROVALS_PREVIOUSLY_APPROVED     = "UI_SUBNAV_APPROVALS_PREVIOUSLY_APPROVED";
    public static final String UI_SUBNAV_APPROVALS_PREVIOUSLY_APPROVED_HELP     = "UI_SUBNAV_APPROVALS_PREVIOUSLY_APPROVED_HELP";
    public static final String UI_SUBNAV_APPROVALS_PREVIOUSLY_REJECTED     = "UI_SUBNAV_APPROVALS_PREVIOUSLY_REJECTED";
    public static final String UI_SUBNAV_APPROVALS_PREVIOUSLY_REJECTED_HELP     = "UI_SUBNAV_APPROVALS_PREVIOUSLY_REJECTED_HELP";
    public static final String UI_SUBNAV_APPROVALS_DELEGATE_APPROVALS     = "UI_SUBNAV_APPROVALS_DELEGATE_APPROVALS";
    public static final String UI_SUBNAV_APPROVALS_HISTORY     = "UI_SUBNAV_APPROVALS_HISTORY";
    public static final String UI_SUBNAV_APPROVALS_HISTORY_HELP     = "UI_SUBNAV_APPROVALS_HISTORY_HELP";
    public static final String UI_SUBNAV_APPROVALS_DELEGATE_WORKITEM     = "UI_SUBNAV_APPROVALS_DELEGATE_WORKITEM";
    public static final String UI_SUBNAV_APPROVALS_DELEGATE_WORKITEM_HELP     = "UI_SUBNAV_APPROVALS_DELEGATE_WORKITEM_HELP";
    public static final String UI_SUBNAV_APPROVALS_REMEDIATIONS     = "UI_SUBNAV_APPROVALS_REMEDIATIONS";
    public static final String UI_SUBNAV_APPROVALS_REMEDIATIONS_HELP     = "UI_SUBNAV_APPROVALS_REMEDIATIONS_HELP";
    public static final String UI_SUBNAV_APPROVALS_PROVISIONING_REQUESTS     = "UI_SUBNAV_APPROVALS_PROVISIONING_REQUESTS";
    public static final String UI_SUBNAV_APPROVALS_PROVISIONING_REQUESTS_HELP     = "UI_SUBNAV_APPROVALS_PROVISIONING_REQUESTS_HELP";
    public static final String UI_SUBNAV_APPROVALS_COMPLIANCE_VIOLATIONS     = "UI_SUBNAV_APPROVALS_COMPLIANCE_VIOLATIONS";
    public static final String UI_SUBNAV_APPROVALS_COMPLIANCE_VIOLATIONS_HELP     = "UI_SUBNAV_APPROVALS_COMPLIANCE_VIOLATIONS_HELP";
    /**
     * Nothing in this file links a label key to its help key except the shared name plus the _HELP
     * suffix. This help key is declared well below UI_SUBNAV_APPROVALS_DELEGATE_APPROVALS.
     */
    public static final String UI_SUBNAV_APPROVALS_DELEGATE_APPROVALS_HELP     = "UI_SUBNAV_APPROVALS_DELEGATE_APPROVALS_HELP";

    public static final String UI_SUBNAV_TASKS_SCHEDULE_TASKS     = "UI_SUBNAV_TASKS_SCHEDULE_TASKS";
    public static final String UI_SUBNAV_TASKS_SCHEDULE_TASKS_HELP     = "UI_SUBNAV_TASKS_SCHEDULE_TASKS_HELP";
    public static final String UI_SUBNAV_TASKS_CONFIGURE_TASKS     = "UI_SUBNAV_TASKS_CONFIGURE_TASKS";
    public static final String UI_SUBNAV_TASKS_CONFIGURE_TASKS_HELP     = "UI_SUBNAV_TASKS_CONFIGURE_TASKS_HELP";
    public static final String UI_SUBNAV_TASKS_RUN_TASKS     = "UI_SUBNAV_TASKS_RUN_TASKS";
    public static final String UI_SUBNAV_TASKS_RUN_TASKS_HELP     = "UI_SUBNAV_TASKS_RUN_TASKS_HELP";
    public static final String UI_SUBNAV_TASKS_MANAGE_TASKS     = "UI_SUBNAV_TASKS_MANAGE_TASKS";
    public static final String UI_SUBNAV_TASKS_MANAGE_TASKS_HELP     = "UI_SUBNAV_TASKS_MANAGE_TASKS_HELP";
    public static final String UI_SUBNAV_TASKS_FIND_TASKS     = "UI_SUBNAV_TASKS_FIND_TASKS";
    public static final String UI_SUBNAV_TASKS_FIND_TASKS_HELP     = "UI_SUBNAV_TASKS_FIND_TASKS_HELP";
    public static final String UI_SUBNAV_TASKS_SPE_TRANSACTIONS     = "UI_SUBNAV_TASKS_SPE_TRANSACTIONS";
    public static final String UI_SUBNAV_TASKS_SPE_TRANSACTIONS_HELP     = "UI_SUBNAV_TASKS_SPE_TRANSACTIONS_HELP";

    public static final String UI_SUBNAV_REPORTS_RUN_REPORTS     = "UI_SUBNAV_REPORTS_RUN_REPORTS";
    public static final String UI_SUBNAV_REPORTS_RUN_REPORTS_HELP     = "UI_SUBNAV_REPORTS_RUN_REPORTS_HELP";
    public static final String UI_SUBNAV_REPORTS_MANAGE_REPORTS     = "UI_SUBNAV_REPORTS_MANAGE_REPORTS";
    public static final String UI_SUBNAV_REPORTS_VIEW_REPORTS     = "UI_SUBNAV_REPORTS_VIEW_REPORTS";
    public static final String UI_SUBNAV_REPORTS_VIEW_REPORTS_HELP     = "UI_SUBNAV_REPORTS_VIEW_REPORTS_HELP";
    /**
     * Declared apart from UI_SUBNAV_REPORTS_MANAGE_REPORTS; only the name ties the two together.
     */
    public static final String UI_SUBNAV_REPORTS_MANAGE_REPORTS_HELP     = "UI_SUBNAV_REPORTS_MANAGE_REPORTS_HELP";
    /**
     * UI_SUBNAV_REPORTS_VIEW_DASHBOARD and UI_SUBNAV_REPORTS_MANAGE_DASHBOARD have no _HELP
     * counterpart declared here. Code that builds a help key by appending "_HELP" to either name
     * gets a string that no constant in this interface holds.
     */
    public static final String UI_SUBNAV_REPORTS_VIEW_DASHBOARD     = "UI_SUBNAV_REPORTS_VIEW_DASHBOARD";
    public static final String UI_SUBNAV_REPORTS_MANAGE_DASHBOARD     = "UI_SUBNAV_REPORTS_MANAGE_DASHBOARD";
    public static final String UI_SUBNAV_REPORTS_CONFIGURE     = "UI_SUBNAV_REPORTS_CONFIGURE";
    public static final String UI_SUBNAV_REPORTS_CONFIGURE_HELP     = "UI_SUBNAV_REPORTS_CONFIGURE_HELP";

    public static final String UI_SUBNAV_ROLES_LIST_ROLES     = "UI_SUBNAV_ROLES_LIST_ROLES";
    public static final String UI_SUBNAV_ROLES_LIST_ROLES_HELP     = "UI_SUBNAV_ROLES_LIST_ROLES_HELP";
    public static final String UI_SUBNAV_ROLES_FIND_ROLES     = "UI_SUBNAV_ROLES_FIND_ROLES";
    public static final String UI_SUBNAV_ROLES_FIND_ROLES_HELP     = "UI_SUBNAV_ROLES_FIND_ROLES_HELP";

    public static final String UI_SUBNAV_RESOURCES_LIST_RESOURCES     = "UI_SUBNAV_RESOURCES_LIST_RESOURCES";
    /**
     * UI_SUBNAV_RESOURCES_LIST_RESOURCES_DM and UI_SUBNAV_RESOURCES_LIST_RESOURCES are separate
     * keys that share a prefix. Either can be changed without affecting the other.
     */
    public static final String UI_SUBNAV_RESOURCES_LIST_RESOURCES_DM     = "UI_SUBNAV_RESOURCES_LIST_RESOURCES_DM";
    public static final String UI_SUBNAV_RESOURCES_LIST_RESOURCES_DM_HELP = "UI_SUBNAV_RESOURCES_LIST_RESOURCES_DM_HELP";
    public static final String UI_SUBNAV_RESOURCES_LIST_RESOURCES_HELP     = "UI_SUBNAV_RESOURCES_LIST_RESOURCES_HELP";
    public static final String UI_SUBNAV_RESOURCES_LIST_RESOURCE_GROUPS     = "UI_SUBNAV_RESOURCES_LIST_RESOURCE_GROUPS";
    public static final String UI_SUBNAV_RESOURCES_LIST_RESOURCE_GROUPS_HELP     = "UI_SUBNAV_RESOURCES_LIST_RESOURCE_GROUPS_HELP";
    public static final String UI_SUBNAV_RESOURCES_LIST_RESOURCE_GROUPS_DM     = "UI_SUBNAV_RESOURCES_LIST_RESOURCE_GROUPS_DM";
    public static final String UI_SUBNAV_RESOURCES_LIST_RESOURCE_GROUPS_DM_HELP     = "UI_SUBNAV_RESOURCES_LIST_RESOURCE_GROUPS_DM_HELP";
    public static final String UI_SUBNAV_RESOURCES_CONFIGURE_TYPES     = "UI_SUBNAV_RESOURCES_CONFIGURE_TYPES";
    public static final String UI_SUBNAV_RESOURCES_CONFIGURE_TYPES_HELP     = "UI_SUBNAV_RESOURCES_CONFIGURE_TYPES_HELP";
    public static final String UI_SUBNAV_RESOURCES_MANAGE_GATEWAYS     = "UI_SUBNAV_RESOURCES_MANAGE_GATEWAYS";
    public static final String UI_SUBNAV_RESOURCES_MANAGE_GATEWAYS_HELP     = "UI_SUBNAV_RESOURCES_MANAGE_GATEWAYS_HELP";
    public static final String UI_SUBNAV_RESOURCES_BULK_ACTIONS     = "UI_SUBNAV_RESOURCES_BULK_ACTIONS";
    public static final String UI_SUBNAV_RESOURCES_BULK_ACTIONS_HELP     = "UI_SUBNAV_RESOURCES_BULK_ACTIONS_HELP";

    /**
     * Both risk analysis keys are declared without _HELP counterparts.
     */
    public static final String UI_SUBNAV_RISKANALYSIS_RUN_REPORTS  = "UI_SUBNAV_RISKANALYSIS_RUN_REPORTS";
    public static final String UI_SUBNAV_RISKANALYSIS_RUN_RISK_ANALYSIS  = "UI_SUBNAV_RISKANALYSIS_RUN_RISK_ANALYSIS";
}
