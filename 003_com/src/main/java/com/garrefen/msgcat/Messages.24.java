package com.garrefen.msgcat;

/**
 * Holds only string constants. Every value is spelled exactly like its field name, so passing the
 * constant gives the same text as writing the key by hand. Because these are compile-time
 * constants, javac copies each value into every class that uses it. Editing a value therefore has
 * no effect in those classes until they are recompiled too. The values must also stay distinct:
 * two fields with the same string would name the same entry. The public static final modifiers are
 * implied for interface fields and are kept here only for clarity.
 */
public interface Messages
{
    // Menu for choosing resource operations
    public static final String UI_RESOURCEDOMENU_ERROR_SELECT_RESOURCE_FOR_SYNC = "UI_RESOURCEDOMENU_ERROR_SELECT_RESOURCE_FOR_SYNC";

    /**
     * Capability menu keys. The JSP in the name is only part of the key text; changing it changes
     * the key that callers pass.
     */
    public static final String UI_CAPABILITYDOMENU_JSP_TITLE = "UI_CAPABILITYDOMENU_JSP_TITLE";

    public static final String UI_CAPABILITYDOMENU_JSP_SUBTITLE = "UI_CAPABILITYDOMENU_JSP_SUBTITLE";

    public static final String UI_CAPABILITYDOMENU_JSP_PROMPT = "UI_CAPABILITYDOMENU_JSP_PROMPT";

    /**
     * ERROR_1 through ERROR_6 differ only by their number suffix, and nothing here ties a number
     * to a particular condition. Renumbering one changes the key every caller sends, so a new
     * error is safer as the next unused number.
     */
    public static final String UI_CAPABILITYDOMENU_ERROR_1 = "UI_CAPABILITYDOMENU_ERROR_1";

    public static final String UI_CAPABILITYDOMENU_ERROR_2 = "UI_CAPABILITYDOMENU_ERROR_2";

    public static final String UI_CAPABILITYDOMENU_ERROR_3 = "UI_CAPABILITYDOMENU_ERROR_3";

    public static final String UI_CAPABILITYDOMENU_ERROR_4 = "UI_CAPABILITYDOMENU_ERROR_4";

    public static final String UI_CAPABILITYDOMENU_ERROR_5 = "UI_CAPABILITYDOMENU_ERROR_5";

    public static final String UI_CAPABILITYDOMENU_ERROR_6 = "UI_CAPABILITYDOMENU_ERROR_6";

    /**
     * UI_JS_ keys follow the same rule as the rest: the value must keep matching the field name
     * exactly.
     */
    public static final String UI_JS_CAPABILITY_RENAME = "UI_JS_CAPABILITY_RENAME";

    public static final String UI_JS_CAPABILITY_SAVEAS = "UI_JS_CAPABILITY_SAVEAS";

    public static final String UI_JS_CAPABILITY_PROTECTED = "UI_JS_CAPABILITY_PROTECTED";

    /**
     * The UI_MANAGE_ENC_FORM_JAVA keys start here and run through the CIPHER_UNAVAILABLE group
     * below, apart from the two key store keys between them.
     */
    public static final String UI_MANAGE_ENC_FORM_JAVA_CREATE_SUCCESS_MESSAGE = "UI_MANAGE_ENC_FORM_JAVA_CREATE_SUCCESS_MESSAGE";

    // Message displayed as secrets are re-encrypted.
    public static final String UI_MANAGE_ENC_FORM_JAVA_REENCRYPT_PROGRESS = "UI_MANAGE_ENC_FORM_JAVA_REENCRYPT_PROGRESS";

    public static final String UI_MANAGE_ENC_FORM_JAVA_COL_OBJ_FOUND = "UI_MANAGE_ENC_FORM_JAVA_COL_OBJ_FOUND";

    // Displayed in the column header that shows the objects whose secrets have been re-encrypted.
    public static final String UI_MANAGE_ENC_FORM_JAVA_COL_OBJ_REENCRYPTED = "UI_MANAGE_ENC_FORM_JAVA_COL_OBJ_REENCRYPTED";

    // Results of re-encrypting the store
    public static final String UI_MANAGE_ENC_FORM_JAVA_RESULTS_TITLE = "UI_MANAGE_ENC_FORM_JAVA_RESULTS_TITLE";

    public static final String UI_MANAGE_ENC_FORM_JAVA_EXPORT = "UI_MANAGE_ENC_FORM_JAVA_EXPORT";

    // Set a new option key based on the given password.
    public static final String UI_MANAGE_ENC_FORM_JAVA_PBE_SET = "UI_MANAGE_ENC_FORM_JAVA_PBE_SET";

    /**
     * Pairs with PBE_SET above. Both keys keep the PBE_SET prefix so the pair stays grouped.
     */
    public static final String UI_MANAGE_ENC_FORM_JAVA_PBE_SET_NEW_PASSWORD = "UI_MANAGE_ENC_FORM_JAVA_PBE_SET_NEW_PASSWORD";

    // Reset to the default key used by the server.
    public static final String UI_MANAGE_ENC_FORM_JAVA_DEFAULT_SET = "UI_MANAGE_ENC_FORM_JAVA_DEFAULT_SET";

    /**
     * The two NO_UPDATE keys mirror the PBE_SET and DEFAULT_SET choices, one for each.
     */
    public static final String UI_MANAGE_ENC_FORM_JAVA_PBE_NO_UPDATE = "UI_MANAGE_ENC_FORM_JAVA_PBE_NO_UPDATE";

    public static final String UI_MANAGE_ENC_FORM_JAVA_DEFAULT_NO_UPDATE = "UI_MANAGE_ENC_FORM_JAVA_DEFAULT_NO_UPDATE";

    // Shared key section title
    public static final String UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_TITLE = "UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_TITLE";

    // Shared key gateway resource name column
    public static final String UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_RESOURCE = "UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_RESOURCE";

    // Shared key gateway host name column
    public static final String UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_HOST = "UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_HOST";

    // Shared key gateway status column
    public static final String UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_STATUS = "UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_STATUS";

    /**
     * The GW_SECTION keys share one prefix with the column keys above, so related keys sort and
     * search together.
     */
    public static final String UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_NO_GWAYS = "UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_NO_GWAYS";

    public static final String UI_MANAGE_ENC_FORM_JAVA_GW_MUST_GENERATE_FIRST = "UI_MANAGE_ENC_FORM_JAVA_GW_MUST_GENERATE_FIRST";

    public static final String UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_ALREADY_IN_SYNC = "UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_ALREADY_IN_SYNC";

    // E12N option description
    public static final String UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_SHARED_KEY = "UI_MANAGE_ENC_FORM_JAVA_GW_SECTION_SHARED_KEY";

    /**
     * The server key store keys sit inside the encryption form group but use their own
     * UI_SERVER_KEY_STORE prefix.
     */
    public static final String UI_SERVER_KEY_STORE_JAVA_EXCEPTION1 = "UI_SERVER_KEY_STORE_JAVA_EXCEPTION1";

    public static final String UI_SERVER_KEY_STORE_STARTUP_EXCEPTION = "UI_SERVER_KEY_STORE_STARTUP_EXCEPTION";

    /**
     * The three CIPHER_UNAVAILABLE keys differ only by their last word, PBE, SERVER or GATEWAY. A
     * caller picks one by which key source it is working with.
     */
    public static final String UI_MANAGE_ENC_FORM_JAVA_CIPHER_UNAVAILABLE_PBE = "UI_MANAGE_ENC_FORM_JAVA_CIPHER_UNAVAILABLE_PBE";

    public static final String UI_MANAGE_ENC_FORM_JAVA_CIPHER_UNAVAILABLE_SERVER = "UI_MANAGE_ENC_FORM_JAVA_CIPHER_UNAVAILABLE_SERVER";

    public static final String UI_MANAGE_ENC_FORM_JAVA_CIPHER_UNAVAILABLE_GATEWAY = "UI_MANAGE_ENC_FORM_JAVA_CIPHER_UNAVAILABLE_GATEWAY";

    // Report name
    public static final String UI_PASS_EXPR_RPRT_JAVA_PASSWORD_EXPIRATION_REPORT = "UI_PASS_EXPR_RPRT_JAVA_PASSWORD_EXPIRATION_REPORT";

    // Options for including/excluding disabled accounts from the report
    public static final String UI_PASS_EXPR_RPRT_JAVA_DISABLED_ACCOUNTS = "UI_PASS_EXPR_RPRT_JAVA_DISABLED_ACCOUNTS";

    // Labels for password expiration report's sections
    public static final String UI_PASS_EXPR_RPRT_JAVA_ACCOUNT_NAME = "UI_PASS_EXPR_RPRT_JAVA_ACCOUNT_NAME";

    /**
     * Report column and summary keys share the UI_PASS_EXPR_RPRT_JAVA prefix with the report name
     * above.
     */
    public static final String UI_PASS_EXPR_RPRT_JAVA_ROLE = "UI_PASS_EXPR_RPRT_JAVA_ROLE";

    public static final String UI_PASS_EXPR_RPRT_JAVA_EXPIRATION_DATE = "UI_PASS_EXPR_RPRT_JAVA_EXPIRATION_DATE";

    public static final String UI_PASS_EXPR_RPRT_JAVA_RESOURCE_ACCOUNTS = "UI_PASS_EXPR_RPRT_JAVA_RESOURCE_ACCOUNTS";

    public static final String UI_PASS_EXPR_RPRT_JAVA_COMMENTS = "UI_PASS_EXPR_RPRT_JAVA_COMMENTS";

    public static final String UI_PASS_EXPR_RPRT_JAVA_ACCOUNT_SUMMARY = "UI_PASS_EXPR_RPRT_JAVA_ACCOUNT_SUMMARY";

    public static final String UI_PASS_EXPR_RPRT_JAVA_ACCOUNTS_SCANNED = "UI_PASS_EXPR_RPRT_JAVA_ACCOUNTS_SCANNED";

    public static final String UI_PASS_EXPR_RPRT_JAVA_VALID = "UI_PASS_EXPR_RPRT_JAVA_VALID";

    public static final String UI_PASS_EXPR_RPRT_JAVA_EXPIRED = "UI_PASS_EXPR_RPRT_JAVA_EXPIRED";

    // Task name for expired password scanning
    public static final String UI_PASS_EXPR_RPRT_JAVA_EXPIRED_PASSWORD_SCAN = "UI_PASS_EXPR_RPRT_JAVA_EXPIRED_PASSWORD_SCAN";

    public static final String UI_PASS_EXPR_RPRT_JAVA_TASK_MANUALLY_TERMINATED = "UI_PASS_EXPR_RPRT_JAVA_TASK_MANUALLY_TERMINATED";

    // Labels for fields in the Import section
    public static final String UI_IMPORTFORM_JAVA_IMPORT_SERVER_KEY = "UI_IMPORTFORM_JAVA_IMPORT_SERVER_KEY";

    /**
     * From here on, import form fields come in pairs: a label key and a key of the same name
     * ending in _HELP. A new field keeps the pattern by adding both.
     */
    public static final String UI_IMPORTFORM_JAVA_IMPORT_FILE = "UI_IMPORTFORM_JAVA_IMPORT_FILE";

    public static final String UI_IMPORTFORM_JAVA_IMPORT_FILE_HELP = "UI_IMPORTFORM_JAVA_IMPORT_FILE_HELP";

    // Display verbose import messages in results.
    public static final String UI_IMPORTFORM_JAVA_SHOW_MESSAGES = "UI_IMPORTFORM_JAVA_SHOW_MESSAGES";

    public static final String UI_IMPORTFORM_JAVA_SHOW_MESSAGES_HELP = "UI_IMPORTFORM_JAVA_SHOW_MESSAGES_HELP";

    // Require referenced objects to exist.
    public static final String UI_IMPORTFORM_JAVA_STRICT_REFERENCES = "UI_IMPORTFORM_JAVA_STRICT_REFERENCES";

    public static final String UI_IMPORTFORM_JAVA_STRICT_REFERENCES_HELP = "UI_IMPORTFORM_JAVA_STRICT_REFERENCES_HELP";

    // Message text for when an import fails.
    public static final String UI_IMPORTFORM_JAVA_IMPORT_ERROR = "UI_IMPORTFORM_JAVA_IMPORT_ERROR";

    // Button text to actually perform the import
    public static final String UI_IMPORTFORM_JAVA_IMPORT_BUTTON = "UI_IMPORTFORM_JAVA_IMPORT_BUTTON";

    // This is the name of the task used to do extract/transform/load 
    // operations during discovery.
    public static final String UI_IMPORTFORM_JAVA_DISCOVERY_NAME = "UI_IMPORTFORM_JAVA_DISCOVERY_NAME";

    // Name of the section that extracts data out of a resource.
    public static final String UI_IMPORTFORM_JAVA_SECTION_HEAD_EXTRACT = "UI_IMPORTFORM_JAVA_SECTION_HEAD_EXTRACT";

    // These prompts define the extract selection criteria.
    public static final String UI_IMPORTFORM_JAVA_OBJECT_TYPE = "UI_IMPORTFORM_JAVA_OBJECT_TYPE";

    /**
     * FROM_RESOURCE, FIXED_ROLE, FIXED_ORG and CORRELATION_KEY each have a matching _HELP key on
     * the next entry.
     */
    public static final String UI_IMPORTFORM_JAVA_FROM_RESOURCE = "UI_IMPORTFORM_JAVA_FROM_RESOURCE";

    public static final String UI_IMPORTFORM_JAVA_FROM_RESOURCE_HELP = "UI_IMPORTFORM_JAVA_FROM_RESOURCE_HELP";

    public static final String UI_IMPORTFORM_JAVA_FIXED_ROLE = "UI_IMPORTFORM_JAVA_FIXED_ROLE";

    public static final String UI_IMPORTFORM_JAVA_FIXED_ROLE_HELP = "UI_IMPORTFORM_JAVA_FIXED_ROLE_HELP";

    public static final String UI_IMPORTFORM_JAVA_FIXED_ORG = "UI_IMPORTFORM_JAVA_FIXED_ORG";

    public static final String UI_IMPORTFORM_JAVA_FIXED_ORG_HELP = "UI_IMPORTFORM_JAVA_FIXED_ORG_HELP";

    public static final String UI_IMPORTFORM_JAVA_CORRELATION_KEY = "UI_IMPORTFORM_JAVA_CORRELATION_KEY";

    public static final String UI_IMPORTFORM_JAVA_CORRELATION_KEY_HELP = "UI_IMPORTFORM_JAVA_CORRELATION_KEY_HELP";

    // Name of the section that loads data into Identity Manager.
    public static final String UI_IMPORTFORM_JAVA_SECTION_HEAD_LOAD = "UI_IMPORTFORM_JAVA_SECTION_HEAD_LOAD";

    /**
     * The load section keys keep the same label and _HELP pairing as the extract section.
     */
    public static final String UI_IMPORTFORM_JAVA_CORRELATION_REQUIRED = "UI_IMPORTFORM_JAVA_CORRELATION_REQUIRED";

    public static final String UI_IMPORTFORM_JAVA_CORRELATION_REQUIRED_HELP = "UI_IMPORTFORM_JAVA_CORRELATION_REQUIRED_HELP";

    public static final String UI_IMPORTFORM_JAVA_DO_PROVISION = "UI_IMPORTFORM_JAVA_DO_PROVISION";

    public static final String UI_IMPORTFORM_JAVA_DO_PROVISION_HELP = "UI_IMPORTFORM_JAVA_DO_PROVISION_HELP";

    public static final String UI_IMPORTFORM_JAVA_UPDATE_ATTRIBUTES = "UI_IMPORTFORM_JAVA_UPDATE_ATTRIBUTES";

    public static final String UI_IMPORTFORM_JAVA_UPDATE_ATTRIBUTES_HELP = "UI_IMPORTFORM_JAVA_UPDATE_ATTRIBUTES_HELP";

    public static final String UI_IMPORTFORM_JAVA_MERGE_ATTRIBUTES = "UI_IMPORTFORM_JAVA_MERGE_ATTRIBUTES";

    public static final String UI_IMPORTFORM_JAVA_MERGE_ATTRIBUTES_HELP = "UI_IMPORTFORM_JAVA_MERGE_ATTRIBUTES_HELP";

    public static final String UI_IMPORTFORM_JAVA_USER_FORM = "UI_IMPORTFORM_JAVA_USER_FORM";

    public static final String UI_IMPORTFORM_JAVA_USER_FORM_HELP = "UI_IMPORTFORM_JAVA_USER_FORM_HELP";

    public static final String UI_IMPORTFORM_JAVA_APPLY_META_VIEW = "UI_IMPORTFORM_JAVA_APPLY_META_VIEW";

    public static final String UI_IMPORTFORM_JAVA_APPLY_META_VIEW_HELP = "UI_IMPORTFORM_JAVA_APPLY_META_VIEW_HELP";

    /**
     * USERS_ONLY, ORGANIZATIONS_ONLY and USERS_AND_ORGANIZATIONS form one set of three choices.
     * Adding a choice means adding a fourth key next to them.
     */
    public static final String UI_IMPORTFORM_JAVA_USERS_ONLY = "UI_IMPORTFORM_JAVA_USERS_ONLY";

    public static final String UI_IMPORTFORM_JAVA_ORGANIZATIONS_ONLY = "UI_IMPORTFORM_JAVA_ORGANIZATIONS_ONLY";

    public static final String UI_IMPORTFORM_JAVA_USERS_AND_ORGANIZATIONS = "UI_IMPORTFORM_JAVA_USERS_AND_ORGANIZATIONS";

    // Message for a successful import
    public static final String UI_IMPORTFORM_JAVA_SUCCESS_MESSAGE = "UI_IMPORTFORM_JAVA_SUCCESS_MESSAGE";

    /**
     * The empty-file and missing-file errors are separate keys, so a caller can tell the two cases
     * apart.
     */
    public static final String UI_IMPORTFORM_JAVA_ERROR_EMPTY_FILE = "UI_IMPORTFORM_JAVA_ERROR_EMPTY_FILE";

    // Error message when the specified file was not found
    public static final String UI_IMPORTFORM_JAVA_ERROR_NO_FILE = "UI_IMPORTFORM_JAVA_ERROR_NO_FILE";

    /**
     * Extract form keys use the same label and _HELP pairing as the import form.
     */
    public static final String UI_EXTRACTFORM_JAVA_OUTPUT_FORMAT = "UI_EXTRACTFORM_JAVA_OUTPUT_FORMAT";

    public static final String UI_EXTRACTFORM_JAVA_OUTPUT_FORMAT_HELP = "UI_EXTRACTFORM_JAVA_OUTPUT_FORMAT_HELP";

    public static final String UI_FILEUPLOAD_JSP_TITLE = "UI_FILEUPLOAD_JSP_TITLE";

    public static final String UI_FILEUPLOAD_JSP_SUBTITLE = "UI_FILEUPLOAD_JSP_SUBTITLE";

    public static final String UI_EXTENDEDRESULTSPAGE_JAVA_TITLE = "UI_EXTENDEDRESULTSPAGE_JAVA_TITLE";

    public static final String UI_EXTENDEDRESULTSPAGE_JAVA_SUBTITLE = "UI_EXTENDEDRESULTSPAGE_JAVA_SUBTITLE";

    // Labels for the columns in the table of results
    public static final String UI_EXTENDEDRESULTSPAGE_JAVA_SEQUENCE_COLUMN = "UI_EXTENDEDRESULTSPAGE_JAVA_SEQUENCE_COLUMN";

    /**
     * The column keys share the UI_EXTENDEDRESULTSPAGE_JAVA prefix with the page title keys above.
     */
    public static final String UI_EXTENDEDRESULTSPAGE_JAVA_STATUS_COLUMN = "UI_EXTENDEDRESULTSPAGE_JAVA_STATUS_COLUMN";

    public static final String UI_EXTENDEDRESULTSPAGE_JAVA_INPUT_COLUMN = "UI_EXTENDEDRESULTSPAGE_JAVA_INPUT_COLUMN";

    public static final String UI_EXTENDEDRESULTSPAGE_JAVA_MESSAGES_COLUMN = "UI_EXTENDEDRESULTSPAGE_JAVA_MESSAGES_COLUMN";

    public static final String UI_EXTENDEDRESULTSPAGE_JAVA_OUTPUT_COLUMN = "UI_EXTENDEDRESULTSPAGE_JAVA_OUTPUT_COLUMN";

    public static final String UI_EXTENDEDRESULTSPAGE_JAVA_LABEL_COLUMN = "UI_EXTENDEDRESULTSPAGE_JAVA_LABEL_COLUMN";

    public static final String UI_EXTENDEDRESULTSPAGE_JAVA_TIMESTAMP_COLUMN = "UI_EXTENDEDRESULTSPAGE_JAVA_TIMESTAMP_COLUMN";

    public static final String UI_TASKEXTENDEDRESULTS_TITLE = "UI_TASKEXTENDEDRESULTS_TITLE";

    public static final String UI_TASKEXTENDEDRESULTS_SUBTITLE = "UI_TASKEXTENDEDRESULTS_SUBTITLE";

    /**
     * MSG1 through MSG3 differ only by number. As with the capability errors, renumbering changes
     * the key each caller passes.
     */
    public static final String UI_TASKRESULTS_MSG1 = "UI_TASKRESULTS_MSG1";

    public static final String UI_TASKRESULTS_MSG2 = "UI_TASKRESULTS_MSG2";

    public static final String UI_TASKRESULTS_MSG3 = "UI_TASKRESULTS_MSG3";

    public static final String UI_RECONTASKRESULTS_SUBTITLE = "UI_RECONTASKRESULTS_SUBTITLE";

    // Account filtering
    public static final String UI_RECONACCOUNTSTATUSFILTER_JAVA_ATTRIBUTE = "UI_RECONACCOUNTSTATUSFILTER_JAVA_ATTRIBUTE";

    /**
     * OPERATOR and VALUE follow ATTRIBUTE above; the three keys together make up one filter row.
     */
    public static final String UI_RECONACCOUNTSTATUSFILTER_JAVA_OPERATOR = "UI_RECONACCOUNTSTATUSFILTER_JAVA_OPERATOR";

    public static final String UI_RECONACCOUNTSTATUSFILTER_JAVA_VALUE = "UI_RECONACCOUNTSTATUSFILTER_JAVA_VALUE";

    public static final String UI_RECONACCOUNTSTATUSFILTER_JAVA_SECTION_HEAD_SORT = "UI_RECONACCOUNTSTATUSFILTER_JAVA_SECTION_HEAD_SORT";

    public static final String UI_RECONACCOUNTSTATUSFILTER_JAVA_SUBTITLE = "UI_RECONACCOUNTSTATUSFILTER_JAVA_SUBTITLE";

    public static final String UI_RECONACCOUNTSTATUSFILTER_JAVA_AVAILABLETITLE = "UI_RECONACCOUNTSTATUSFILTER_JAVA_AVAILABLETITLE";

    public static final String UI_RECONACCOUNTSTATUSFILTER_JAVA_SELECTEDTITLE = "UI_RECONACCOUNTSTATUSFILTER_JAVA_SELECTEDTITLE";

    public static final String UI_RECONACCOUNTSTATUSFILTER_JSP_TITLE = "UI_RECONACCOUNTSTATUSFILTER_JSP_TITLE";
    public static final String UI_RECONACCOUNTSTATUSFILTER_JSP_SUBTITLE = "UI_RECONACCOUNTSTATUSFILTER_JSP_SUBTITLE";
    // Reconciliation task result filter
    public static final String UI_RECONTASKRESULTSFILTER_TITLE = "UI_RECONTASKRESULTSFILTER_TITLE";
    public static final String UI_RECONTASKRESULTSFILTER_SUBTITLE = "UI_RECONTASKRESULTSFILTER_SUBTITLE";
    /**
     * The keys from here on are grouped only by their prefix, not by blank lines or section
     * comments.
     */
    public static final String UI_DOFINDSIMPLE_JSP_TITLE = "UI_DOFINDSIMPLE_JSP_TITLE";

    public static final String UI_DOFINDSIMPLE_JSP_SUBTITLE = "UI_DOFINDSIMPLE_JSP_SUBTITLE";

    public static final String UI_RISKANALYSISVIEWER_JAVA_OPTIONS = "UI_RISKANALYSISVIEWER_JAVA_OPTIONS";

    /**
     * The table column keys name the table in their prefix, so each table's NAME label is its own
     * key even where the shown text may match.
     */
    public static final String UI_POLICYTABLE_JAVA_COL_LABEL_NAME = "UI_POLICYTABLE_JAVA_COL_LABEL_NAME";

    public static final String UI_POLICYTABLE_JAVA_COL_LABEL_TYPE = "UI_POLICYTABLE_JAVA_COL_LABEL_TYPE";
    public static final String UI_POLICYTABLE_JAVA_COL_LABEL_DESCRIPTION = "UI_POLICYTABLE_JAVA_COL_LABEL_DESCRIPTION";

    public static final String UI_EMAILTEMPLATETABLE_JAVA_COL_LABEL_NAME = "UI_EMAILTEMPLATETABLE_JAVA_COL_LABEL_NAME";

    public static final String UI_REMEDYTEMPLATETABLE_JAVA_COL_LABEL_NAME = "UI_REMEDYTEMPLATETABLE_JAVA_COL_LABEL_NAME";

    public static final String UI_RIGHTSTABLE_JAVA_COL_LABEL_NAME = "UI_RIGHTSTABLE_JAVA_COL_LABEL_NAME";

    public static final String UI_RESULTTABLE_COL_LABEL_NAME = "UI_RESULTTABLE_COL_LABEL_NAME";

    public static final String UI_RESULTTABLE_COL_LABEL_STATUS = "UI_RESULTTABLE_COL_LABEL_STATUS";

    public static final String UI_RESULTTABLE_COL_LABEL_RESOURCES = "UI_RESULTTABLE_COL_LABEL_RESOURCES";

    public static final String UI_RESULTTABLE_COL_LABEL_MESSAGES = "UI_RESULTTABLE_COL_LABEL_MESSAGES";

    /**
     * One results title key per bulk operation: deprovision, delete, enable, disable, unlock, and
     * start or stop active sync. A new operation needs its own title key.
     */
    public static final String UI_RESULTTABLE_DEPROVISION_RESULTS_TITLE = "UI_RESULTTABLE_DEPROVISION_RESULTS_TITLE";

    public static final String UI_RESULTTABLE_DELETE_RESULTS_TITLE = "UI_RESULTTABLE_DELETE_RESULTS_TITLE";

    public static final String UI_RESULTTABLE_ENABLE_RESULTS_TITLE = "UI_RESULTTABLE_ENABLE_RESULTS_TITLE";

    public static final String UI_RESULTTABLE_DISABLE_RESULTS_TITLE = "UI_RESULTTABLE_DISABLE_RESULTS_TITLE";

    public static final String UI_RESULTTABLE_UNLOCK_RESULTS_TITLE = "UI_RESULTTABLE_UNLOCK_RESULTS_TITLE";

    public static final String UI_RESULTTABLE_START_ACTIVE_SYNC_RESULTS_TITLE = "UI_RESULTTABLE_START_ACTIVE_SYNC_RESULTS_TITLE";

    public static final String UI_RESULTTABLE_STOP_ACTIVE_SYNC_RESULTS_TITLE = "UI_RESULTTABLE_STOP_ACTIVE_SYNC_RESULTS_TITLE";

}
