package com.garrefen.msgcat;

// Message catalog keys for the reconciliation status, account search, resource and
// resource object screens.
public interface Messages  {
    /**
     * Every value is spelled exactly like its constant name, so the name seen in code is also the
     * key text. Each field is a static final String with a literal value, which makes it a
     * compile-time constant that Java copies into every class that refers to it. Changing a value
     * therefore reaches only the classes that are recompiled; the others keep the old text. Since
     * an interface cannot declare two fields with one name, keeping each value equal to its name
     * also keeps every value distinct. A value copied from another entry would make two constants
     * select the same catalog entry.
     */
    public static final String UI_RECONSTATUS_DELTA_RECON_WARNINGS =
            "UI_RECONSTATUS_DELTA_RECON_WARNINGS";
    /**
     * UI_RECONSTATUS_IN_PROGRESS, UI_RECONSTATUS_RECON_IN_PROGRESS and
     * UI_RECONSTATUS_DELTA_RECON_IN_PROGRESS are three distinct keys. Using one in place of
     * another selects different catalog text.
     */
    public static final String UI_RECONSTATUS_IN_PROGRESS =
            "UI_RECONSTATUS_IN_PROGRESS";
    public static final String UI_RECONSTATUS_RECON_IN_PROGRESS =
            "UI_RECONSTATUS_RECON_IN_PROGRESS";
    public static final String UI_RECONSTATUS_DELTA_RECON_IN_PROGRESS =
            "UI_RECONSTATUS_DELTA_RECON_IN_PROGRESS";
    /**
     * From here the RECONSTATUS keys come in runs that open with a HEADER key: claim analysis,
     * resource analysis, processing and situation. The first three runs close with a DURATION key;
     * the situation run has none. Field order in an interface has no effect when the program runs,
     * so moving a key from one run to another changes nothing by itself.
     */
    public static final String UI_RECONSTATUS_CLAIM_ANALYSIS_HEADER =
            "UI_RECONSTATUS_CLAIM_ANALYSIS_HEADER";
    public static final String UI_RECONSTATUS_USERS_ANALYZED =
            "UI_RECONSTATUS_USERS_ANALYZED";
    public static final String UI_RECONSTATUS_NORMALIZATIONS =
            "UI_RECONSTATUS_NORMALIZATIONS";
    public static final String UI_RECONSTATUS_ANALYSES_RETRIED =
            "UI_RECONSTATUS_ANALYSES_RETRIED";
    public static final String UI_RECONSTATUS_CLAIMS_FOUND =
            "UI_RECONSTATUS_CLAIMS_FOUND";
    public static final String UI_RECONSTATUS_CLAIM_UPDATES =
            "UI_RECONSTATUS_CLAIM_UPDATES";
    public static final String UI_RECONSTATUS_CLAIM_ANALYSIS_DURATION =
            "UI_RECONSTATUS_CLAIM_ANALYSIS_DURATION";
    public static final String UI_RECONSTATUS_RESOURCE_ANALYSIS_HEADER =
            "UI_RECONSTATUS_RESOURCE_ANALYSIS_HEADER";
    public static final String UI_RECONSTATUS_ACCOUNTS_DISCOVERED =
            "UI_RECONSTATUS_ACCOUNTS_DISCOVERED";
    public static final String UI_RECONSTATUS_NATIVE_CHANGES_DETECTED =
            "UI_RECONSTATUS_NATIVE_CHANGES_DETECTED";
    public static final String UI_RECONSTATUS_NATIVE_ADDS =
            "UI_RECONSTATUS_NATIVE_ADDS";
    public static final String UI_RECONSTATUS_NATIVE_DELETES =
            "UI_RECONSTATUS_NATIVE_DELETES";
    public static final String UI_RECONSTATUS_NATIVE_RENAMES =
            "UI_RECONSTATUS_NATIVE_RENAMES";
    public static final String UI_RECONSTATUS_NATIVE_ENABLES =
            "UI_RECONSTATUS_NATIVE_ENABLES";
    public static final String UI_RECONSTATUS_NATIVE_DISABLES =
            "UI_RECONSTATUS_NATIVE_DISABLES";
    public static final String UI_RECONSTATUS_NATIVE_ATTR_CHANGES =
            "UI_RECONSTATUS_NATIVE_ATTR_CHANGES";
    public static final String UI_RECONSTATUS_RESOURCE_ANALYSIS_DURATION =
            "UI_RECONSTATUS_RESOURCE_ANALYSIS_DURATION";
    public static final String UI_RECONSTATUS_PROCESSING_HEADER =
            "UI_RECONSTATUS_PROCESSING_HEADER";
    public static final String UI_RECONSTATUS_ACCOUNTS_PROCESSED =
            "UI_RECONSTATUS_ACCOUNTS_PROCESSED";
    public static final String UI_RECONSTATUS_PROCESSING_PERFORMED =
            "UI_RECONSTATUS_PROCESSING_PERFORMED";
    public static final String UI_RECONSTATUS_ACCOUNT_FETCHES =
            "UI_RECONSTATUS_ACCOUNT_FETCHES";
    public static final String UI_RECONSTATUS_CORRELATED_ACCOUNTS =
            "UI_RECONSTATUS_CORRELATED_ACCOUNTS";
    public static final String UI_RECONSTATUS_CONFIRMED_USERS =
            "UI_RECONSTATUS_CONFIRMED_USERS";
    public static final String UI_RECONSTATUS_RESPONSES_APPLIED =
            "UI_RECONSTATUS_RESPONSES_APPLIED";
    public static final String UI_RECONSTATUS_STATE_UPDATES =
            "UI_RECONSTATUS_STATE_UPDATES";
    public static final String UI_RECONSTATUS_RECONCILES_RETRIED =
            "UI_RECONSTATUS_RECONCILES_RETRIED";
    public static final String UI_RECONSTATUS_PROCESSING_DURATION =
            "UI_RECONSTATUS_PROCESSING_DURATION";
    public static final String UI_RECONSTATUS_SITUATION_HEADER =
            "UI_RECONSTATUS_SITUATION_HEADER";
    public static final String UI_RECONSTATUS_SITUATION_LINKS =
            "UI_RECONSTATUS_SITUATION_LINKS";
    public static final String UI_RECONSTATUS_SITUATION_COUNT_CHANGE =
            "UI_RECONSTATUS_SITUATION_COUNT_CHANGE";
    public static final String UI_RECONSTATUS_TOTAL_ACCOUNTS =
            "UI_RECONSTATUS_TOTAL_ACCOUNTS";
    public static final String UI_RECONSTATUS_TOTAL_LIGHTHOUSE =
            "UI_RECONSTATUS_TOTAL_LIGHTHOUSE";
    public static final String UI_RECONSTATUS_TOTAL_NATIVE =
            "UI_RECONSTATUS_TOTAL_NATIVE";
    public static final String UI_RECONSTATUS_WARNINGS_RECEIVED =
            "UI_RECONSTATUS_WARNINGS_RECEIVED";
    /**
     * This key and UI_RETRIEVING_STATUS further down are two separate keys, as are
     * UI_RECONSTATUS_ERROR_RETRIEVING_STATUS and UI_ERROR_RETRIEVING_STATUS. Each needs its own
     * catalog entry, and editing the text of one does not change the other.
     */
    public static final String UI_RECONSTATUS_RETRIEVING_STATUS =
            "UI_RECONSTATUS_RETRIEVING_STATUS";
    public static final String UI_RECONSTATUS_ERROR_RETRIEVING_STATUS =
            "UI_RECONSTATUS_ERROR_RETRIEVING_STATUS";
    public static final String UI_RECONSTATUS_RECONCILIATION =
            "UI_RECONSTATUS_RECONCILIATION";
    public static final String UI_RECONSTATUS_MODE = "UI_RECONSTATUS_MODE";
    public static final String UI_RECONSTATUS_RESULTS =
            "UI_RECONSTATUS_RESULTS";
    /**
     * This key and the next one carry no UI_RECONSTATUS_ prefix. A caller holding a prefixed
     * constant from above gets a different key from these, even though the rest of the name
     * matches.
     */
    public static final String UI_RETRIEVING_STATUS = "UI_RETRIEVING_STATUS";
    public static final String UI_ERROR_RETRIEVING_STATUS =
            "UI_ERROR_RETRIEVING_STATUS";
    public static final String UI_REQUEST_MISSING_ARGS =
            "UI_REQUEST_MISSING_ARGS";
    public static final String UI_RECONACCOUNTSTATUS_JSP_TITLE =
            "UI_RECONACCOUNTSTATUS_JSP_TITLE";
    public static final String UI_REPOSITORYRESULTPAGE_SUBTITLE =
            "UI_REPOSITORYRESULTPAGE_SUBTITLE";
    public static final String UI_RECONACCOUNTSTATUS_JAVA_SORT_LABEL =
            "UI_RECONACCOUNTSTATUS_JAVA_SORT_LABEL";
    public static final String UI_ACCTIDX_FIND_ACCTS =
            "UI_ACCTIDX_FIND_ACCTS";
    public static final String UI_ACCTIDX_FIND_SUBTITLE =
            "UI_ACCTIDX_FIND_SUBTITLE";
    public static final String UI_ACCTIDX_FIND_ADVANCED_SUBTITLE =
            "UI_ACCTIDX_FIND_ADVANCED_SUBTITLE";
    public static final String UI_ACCTIDX_SRCH_RES_TITLE =
            "UI_ACCTIDX_SRCH_RES_TITLE";
    public static final String UI_ACCTIDX_SRCH_RES_SUBTITLE =
            "UI_ACCTIDX_SRCH_RES_SUBTITLE";
    public static final String UI_ACCTIDX_FIND_QUERY_ACCOUNTID =
            "UI_ACCTIDX_FIND_QUERY_ACCOUNTID";
    public static final String UI_ACCTIDX_FIND_QUERY_RESOURCE =
            "UI_ACCTIDX_FIND_QUERY_RESOURCE";
    public static final String UI_ACCTIDX_FIND_QUERY_OWNER =
            "UI_ACCTIDX_FIND_QUERY_OWNER";
    public static final String UI_ACCTIDX_FIND_QUERY_SITUATION =
            "UI_ACCTIDX_FIND_QUERY_SITUATION";
    public static final String UI_ACCTIDX_SRCH_BY_ACCOUNTID =
            "UI_ACCTIDX_SRCH_BY_ACCOUNTID";
    public static final String UI_ACCTIDX_SRCH_BY_ACCOUNTID_HELP =
            "UI_ACCTIDX_SRCH_BY_ACCOUNTID_HELP";
    public static final String UI_ACCTIDX_SRCH_BY_RESOURCE =
            "UI_ACCTIDX_SRCH_BY_RESOURCE";
    public static final String UI_ACCTIDX_SRCH_BY_RESOURCE_HELP =
            "UI_ACCTIDX_SRCH_BY_RESOURCE_HELP";
    public static final String UI_ACCTIDX_SRCH_BY_OWNER =
            "UI_ACCTIDX_SRCH_BY_OWNER";
    public static final String UI_ACCTIDX_SRCH_BY_OWNER_HELP =
            "UI_ACCTIDX_SRCH_BY_OWNER_HELP";
    public static final String UI_ACCTIDX_SRCH_BY_SITUATION =
            "UI_ACCTIDX_SRCH_BY_SITUATION";
    public static final String UI_ACCTIDX_SRCH_BY_SITUATION_HELP =
            "UI_ACCTIDX_SRCH_BY_SITUATION_HELP";
    /**
     * The UI_RESOURCES_ keys use the plural and the UI_RESOURCE_OBJECT_ keys the singular.
     * UI_RESOURCE_ADAPTER_TYPE below is singular without OBJECT. The difference is part of each
     * key, so a key typed with the other form names a different entry.
     */
    public static final String UI_RESOURCES_CREATE_TITLE =
            "UI_RESOURCES_CREATE_TITLE";
    public static final String UI_RESOURCES_CREATE_SUBTITLE =
            "UI_RESOURCES_CREATE_SUBTITLE";
    public static final String UI_RESOURCES_DELETE_TITLE =
            "UI_RESOURCES_DELETE_TITLE";
    public static final String UI_RESOURCES_DELETE_SUBTITLE =
            "UI_RESOURCES_DELETE_SUBTITLE";
    public static final String UI_RESOURCES_RENAME_TITLE =
            "UI_RESOURCES_RENAME_TITLE";
    public static final String UI_RESOURCES_RENAME_SUBTITLE =
            "UI_RESOURCES_RENAME_SUBTITLE";
    public static final String UI_RESOURCES_RENAME_OLDNAME_TITLE =
            "UI_RESOURCES_RENAME_OLDNAME_TITLE";
    public static final String UI_RESOURCES_RENAME_NEWNAME_TITLE =
            "UI_RESOURCES_RENAME_NEWNAME_TITLE";
    public static final String UI_RESOURCES_SAVEAS_TITLE =
            "UI_RESOURCES_SAVEAS_TITLE";
    public static final String UI_RESOURCES_SAVEAS_SUBTITLE =
            "UI_RESOURCES_SAVEAS_SUBTITLE";
    public static final String UI_SET_CONNECTOR_TYPE_DETAILS =
            "UI_SET_CONNECTOR_TYPE_DETAILS";
    public static final String UI_RESOURCES_CONNECT_TYPE =
            "UI_RESOURCES_CONNECT_TYPE";
    public static final String UI_RESOURCES_CONNECT_TYPE_HELP =
            "UI_RESOURCES_CONNECT_TYPE_HELP";
    public static final String UI_RESOURCE_ADAPTER_TYPE =
            "UI_RESOURCE_ADAPTER_TYPE";
    public static final String UI_RESOURCES_RES_ADAPTER =
            "UI_RESOURCES_RES_ADAPTER";
    /**
     * The connector gateway, bundle name, bundle version and connector keys share no prefix with
     * the resource keys around them. Searching by the UI_RESOURCES_ prefix will not find them.
     */
    public static final String UI_CONNECTOR_GATEWAY =
            "UI_CONNECTOR_GATEWAY";
    public static final String UI_CONNECTOR_BUNDLE_NAME =
            "UI_CONNECTOR_BUNDLE_NAME";
    public static final String UI_CONNECTOR_BUNDLE_VERSION =
            "UI_CONNECTOR_BUNDLE_VERSION";
    public static final String UI_CONNECTOR =
            "UI_CONNECTOR";
    /**
     * The SAVERENAME keys are separate from the SAVEAS and RENAME keys above. Changing the text
     * behind one set leaves the other untouched.
     */
    public static final String UI_RESOURCES_SAVERENAME_JSP_TITLE =
            "UI_RESOURCES_SAVERENAME_JSP_TITLE";
    public static final String UI_RESOURCES_SAVERENAME_JSP_SUBTITLE =
            "UI_RESOURCES_SAVERENAME_JSP_SUBTITLE";
    public static final String UI_RESOURCES_SAVERENAME_JSP_CREATE =
            "UI_RESOURCES_SAVERENAME_JSP_CREATE";
    public static final String UI_RESOURCES_SAVERENAME_JSP_RENAME =
            "UI_RESOURCES_SAVERENAME_JSP_RENAME";
    public static final String UI_RESOURCE_OBJECT_CREATE_TITLE =
            "UI_RESOURCE_OBJECT_CREATE_TITLE";
    public static final String UI_RESOURCE_OBJECT_CREATE_SUBTITLE =
            "UI_RESOURCE_OBJECT_CREATE_SUBTITLE";
    public static final String UI_RESOURCE_OBJECT_CREATE_RESOURCE_NAME =
            "UI_RESOURCE_OBJECT_CREATE_RESOURCE_NAME";
    public static final String UI_RESOURCE_OBJECT_CREATE_CONTEXT =
            "UI_RESOURCE_OBJECT_CREATE_CONTEXT";
    public static final String UI_RESOURCE_OBJECT_CREATE_RESOURCE_TYPE =
            "UI_RESOURCE_OBJECT_CREATE_RESOURCE_TYPE";
    public static final String UI_RESOURCE_OBJECT_DELETE_TITLE =
            "UI_RESOURCE_OBJECT_DELETE_TITLE";
    public static final String UI_RESOURCE_OBJECT_DELETE_SUBTITLE =
            "UI_RESOURCE_OBJECT_DELETE_SUBTITLE";
    public static final String UI_RESOURCE_OBJECT_RENAME_TITLE =
            "UI_RESOURCE_OBJECT_RENAME_TITLE";
    public static final String UI_RESOURCE_OBJECT_RENAME_SUBTITLE =
            "UI_RESOURCE_OBJECT_RENAME_SUBTITLE";
    public static final String UI_RESOURCE_OBJECT_RENAME_RESOURCE_OBJECT_NAME =
            "UI_RESOURCE_OBJECT_RENAME_RESOURCE_OBJECT_NAME";
    public static final String UI_RESOURCE_OBJECT_RENAME_CONTEXT =
            "UI_RESOURCE_OBJECT_RENAME_CONTEXT";
    public static final String UI_RESOURCE_OBJECT_RENAME_RESOURCE_NAME =
            "UI_RESOURCE_OBJECT_RENAME_RESOURCE_NAME";
    public static final String UI_RESOURCE_OBJECT_RENAME_NEWNAME =
            "UI_RESOURCE_OBJECT_RENAME_NEWNAME";
    public static final String UI_RESOURCE_OBJECT_SAVEAS_TITLE =
            "UI_RESOURCE_OBJECT_SAVEAS_TITLE";
    public static final String UI_RESOURCE_OBJECT_SAVEAS_SUBTITLE =
            "UI_RESOURCE_OBJECT_SAVEAS_SUBTITLE";
    public static final String UI_RESOURCE_OBJECT_SAVEAS_ERROR =
            "UI_RESOURCE_OBJECT_SAVEAS_ERROR";
    public static final String UI_RESOURCE_OBJECT_FIND_TITLE =
            "UI_RESOURCE_OBJECT_FIND_TITLE";
    public static final String UI_RESOURCE_OBJECT_FIND_SUBTITLE =
            "UI_RESOURCE_OBJECT_FIND_SUBTITLE";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_TYPE =
            "UI_RESOURCE_OBJECT_FIND_QUERY_TYPE";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_NAME =
            "UI_RESOURCE_OBJECT_FIND_QUERY_NAME";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_FIND =
            "UI_RESOURCE_OBJECT_FIND_QUERY_FIND";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_IN =
            "UI_RESOURCE_OBJECT_FIND_QUERY_IN";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_WHERE =
            "UI_RESOURCE_OBJECT_FIND_QUERY_WHERE";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_AND =
            "UI_RESOURCE_OBJECT_FIND_QUERY_AND";
    /**
     * The interface holds no list or ordering of these condition keys. Adding a condition key here
     * only adds a constant; it does not make the condition appear anywhere unless code names it.
     */
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_STARTSWITH_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_STARTSWITH_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_ENDSWITH_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_ENDSWITH_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_CONTAINS_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_CONTAINS_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_IS_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_IS_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_IS_EXACTLY_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_IS_EXACTLY_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_IS_NOT_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_IS_NOT_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_EQUALS_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_EQUALS_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_NOT_EQUAL_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_NOT_EQUAL_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_GREATER_THAN_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_GREATER_THAN_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_GREATER_THAN_OR_EQUAL_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_GREATER_THAN_OR_EQUAL_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_LESS_THAN_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_LESS_THAN_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_LESS_THAN_OR_EQUAL_CONDITION =
            "UI_RESOURCE_OBJECT_FIND_QUERY_LESS_THAN_OR_EQUAL_CONDITION";
    public static final String UI_RESOURCE_OBJECT_FIND_QUERY_OR =
            "UI_RESOURCE_OBJECT_FIND_QUERY_OR";
    public static final String UI_RESOURCE_OBJECT_FIND_BUTTON_FIND =
            "UI_RESOURCE_OBJECT_FIND_BUTTON_FIND";
    public static final String UI_RESOURCE_OBJECT_FIND_BUTTON_ADD_ROW =
            "UI_RESOURCE_OBJECT_FIND_BUTTON_ADD_ROW";
    public static final String UI_RESOURCE_OBJECT_FIND_BUTTON_DEL_ROW =
            "UI_RESOURCE_OBJECT_FIND_BUTTON_DEL_ROW";
    public static final String UI_RESOURCE_OBJECT_FIND_BUTTON_CANCEL =
            "UI_RESOURCE_OBJECT_FIND_BUTTON_CANCEL";
    public static final String UI_RESOURCE_OBJECT_FIND_BUTTON_DELETE =
            "UI_RESOURCE_OBJECT_FIND_BUTTON_DELETE";
    public static final String UI_RESOURCE_OBJECT_FIND_RESULTS_TITLE =
            "UI_RESOURCE_OBJECT_FIND_RESULTS_TITLE";
    /**
     * UI_RESOURCE_OBJECT_FIND_RESULTS_OBJECT_TYPE is its own key, apart from
     * UI_RESOURCE_OBJECT_FIND_QUERY_TYPE. The two are not interchangeable even where both name a
     * type.
     */
    public static final String UI_RESOURCE_OBJECT_FIND_RESULTS_OBJECT_TYPE =
            "UI_RESOURCE_OBJECT_FIND_RESULTS_OBJECT_TYPE";
    public static final String UI_RESOURCE_OBJECT_FIND_RESULTS_COUNT =
            "UI_RESOURCE_OBJECT_FIND_RESULTS_COUNT";
    public static final String UI_RESOURCE_OBJECT_FIND_RESULTS_TABLE_COL_HEAD_NAME =
            "UI_RESOURCE_OBJECT_FIND_RESULTS_TABLE_COL_HEAD_NAME";
    public static final String UI_RESOURCE_OBJECT_FIND_RESULTS_TABLE_COL_HEAD_ID =
            "UI_RESOURCE_OBJECT_FIND_RESULTS_TABLE_COL_HEAD_ID";
    /**
     * UI_RESOURCE_OBJECT_EXISTS stands apart from UI_RESOURCE_OBJECT_SAVEAS_ERROR. Each selects
     * its own entry, so text placed under one is not shown through the other.
     */
    public static final String UI_RESOURCE_OBJECT_EXISTS =
            "UI_RESOURCE_OBJECT_EXISTS";
    public static final String UI_RESOURCEDOMENU_JSP_TITLE =
            "UI_RESOURCEDOMENU_JSP_TITLE";
    public static final String UI_RESOURCEDOMENU_JSP_SUBTITLE =
            "UI_RESOURCEDOMENU_JSP_SUBTITLE";
    public static final String UI_RESOURCEDOMENU_JSP_PROMPT =
            "UI_RESOURCEDOMENU_JSP_PROMPT";
    /**
     * The numeral is only part of the key text. Nothing here gives the numbers an order or meaning
     * beyond that, and the run goes from 1 to 20 without a gap. Renumbering a constant changes
     * which catalog entry it selects, so callers written against the old number would show
     * different text.
     */
    public static final String UI_RESOURCEDOMENU_ERROR_1 =
            "UI_RESOURCEDOMENU_ERROR_1";
    public static final String UI_RESOURCEDOMENU_ERROR_2 =
            "UI_RESOURCEDOMENU_ERROR_2";
    public static final String UI_RESOURCEDOMENU_ERROR_3 =
            "UI_RESOURCEDOMENU_ERROR_3";
    public static final String UI_RESOURCEDOMENU_ERROR_4 =
            "UI_RESOURCEDOMENU_ERROR_4";
    public static final String UI_RESOURCEDOMENU_ERROR_5 =
            "UI_RESOURCEDOMENU_ERROR_5";
    public static final String UI_RESOURCEDOMENU_ERROR_6 =
            "UI_RESOURCEDOMENU_ERROR_6";
    public static final String UI_RESOURCEDOMENU_ERROR_7 =
            "UI_RESOURCEDOMENU_ERROR_7";
    public static final String UI_RESOURCEDOMENU_ERROR_8 =
            "UI_RESOURCEDOMENU_ERROR_8";
    public static final String UI_RESOURCEDOMENU_ERROR_9 =
            "UI_RESOURCEDOMENU_ERROR_9";
    public static final String UI_RESOURCEDOMENU_ERROR_10 =
            "UI_RESOURCEDOMENU_ERROR_10";
    public static final String UI_RESOURCEDOMENU_ERROR_11 =
            "UI_RESOURCEDOMENU_ERROR_11";
    public static final String UI_RESOURCEDOMENU_ERROR_12 =
            "UI_RESOURCEDOMENU_ERROR_12";
    public static final String UI_RESOURCEDOMENU_ERROR_13 =
            "UI_RESOURCEDOMENU_ERROR_13";
    public static final String UI_RESOURCEDOMENU_ERROR_14 =
            "UI_RESOURCEDOMENU_ERROR_14";
    public static final String UI_RESOURCEDOMENU_ERROR_15 =
            "UI_RESOURCEDOMENU_ERROR_15";
    public static final String UI_RESOURCEDOMENU_ERROR_16 =
            "UI_RESOURCEDOMENU_ERROR_16";
    public static final String UI_RESOURCEDOMENU_ERROR_17 =
            "UI_RESOURCEDOMENU_ERROR_17";
    public static final String UI_RESOURCEDOMENU_ERROR_18 =
            "UI_RESOURCEDOMENU_ERROR_18";
    public static final String UI_RESOURCEDOMENU_ERROR_19 =
            "UI_RESOURCEDOMENU_ERROR_19";
    public static final String UI_RESOURCEDOMENU_ERROR_20 =
            "UI_RESOURCEDOMENU_ERROR_20";
}
