package com.garrefen.msgcat;

/**
 * Holds message keys as String constants. Each value is the exact text of its own constant name,
 * so a key reads the same in Java code and as a plain string. Fields of an interface are
 * implicitly public, static and final. Because these are compile-time constants, Java copies their
 * values into every class that uses them, so a changed value reaches those classes only after they
 * are recompiled.
 */
public interface Messages {

    
    // Registration - Config Tab Strings
    
    public static final String REG_CONFIG_UI_FORGOT_USER_NAME_OR_PASSWORD =
        "REG_CONFIG_UI_FORGOT_USER_NAME_OR_PASSWORD";
    
    /**
     * The UI text key here and the URL key at 28 share the suffix _SUN_RESPECTS_YOUR_PRIVACY but
     * are separate strings, so renaming one leaves the other unchanged.
     */
    public static final String REG_CONFIG_UI_SUN_RESPECTS_YOUR_PRIVACY =
        "REG_CONFIG_UI_SUN_RESPECTS_YOUR_PRIVACY";
    
    public static final String REG_CONFIG_UI_TITLE_STATUS =
        "REG_CONFIG_UI_TITLE_STATUS";
    
    public static final String REG_CONFIG_UI_DOMAIN_NULLABEL =
        "REG_CONFIG_UI_DOMAIN_NULLABEL";
    
    // URLs for Sun Online Account, Forgot username/password, and privacy statement
    public static final String REG_CONFIG_URL_GET_A_SUN_ONLINE_ACCOUNT =
        "REG_CONFIG_URL_GET_A_SUN_ONLINE_ACCOUNT";
    
    /**
     * Like the other REG_CONFIG_URL_ keys, this value is the key name itself, not an address.
     */
    public static final String REG_CONFIG_URL_FORGOT_USER_NAME_OR_PASSWORD =
        "REG_CONFIG_URL_FORGOT_USER_NAME_OR_PASSWORD";
    
    public static final String REG_CONFIG_URL_SUN_RESPECTS_YOUR_PRIVACY =
        "REG_CONFIG_URL_SUN_RESPECTS_YOUR_PRIVACY";

    // Status Messages from web interactions with Registration web service
    // that will be displayed in the message area of the Status tab.
    
    public static final String REG_CONFIG_MSG_SUCCESS =
        "REG_CONFIG_MSG_SUCCESS";
    
    /**
     * Every value in this interface is distinct. Two constants with equal values could not be told
     * apart by any code that compares the strings, so a new key must not reuse an existing value.
     */
    public static final String REG_CONFIG_MSG_WEB_SUCCESS_AT =
        "REG_CONFIG_MSG_WEB_SUCCESS_AT";
    
    public static final String REG_CONFIG_MSG_WEB_FAILURE_DUE_TO =
        "REG_CONFIG_MSG_WEB_FAILURE_DUE_TO";
    
    public static final String REG_CONFIG_MSG_WEB_FAILURE_DUE_TO_UNKNOWN_HOST =
        "REG_CONFIG_MSG_WEB_FAILURE_DUE_TO_UNKNOWN_HOST";
    
    public static final String REG_CONFIG_MSG_WEB_FAILURE_DUE_TO_INVALID_SOA =
        "REG_CONFIG_MSG_WEB_FAILURE_DUE_TO_INVALID_SOA";
    
    public static final String REG_CONFIG_MSG_WEB_FAILURE_DUE_TO_CONNECT_REFUSED =
        "REG_CONFIG_MSG_WEB_FAILURE_DUE_TO_CONNECT_REFUSED";
    
    public static final String REG_CONFIG_MSG_LOCAL_FAILURE_DUE_TO =
        "REG_CONFIG_MSG_LOCAL_FAILURE_DUE_TO";

    public static final String REG_CONFIG_MSG_LOCAL_SUCCESS_AT =
        "REG_CONFIG_MSG_LOCAL_SUCCESS_AT";
    
    public static final String REG_CONFIG_MSG_THIS_INSTANCE_OF =
        "REG_CONFIG_MSG_THIS_INSTANCE_OF";

    public static final String REG_CONFIG_MSG_OTHER_INSTANCE_OF =
        "REG_CONFIG_MSG_OTHER_INSTANCE_OF";
    
    public static final String REG_CONFIG_MSG_THIS_PRODUCT_INSTANCE =
        "REG_CONFIG_MSG_THIS_PRODUCT_INSTANCE";
    
    public static final String REG_CONFIG_MSG_NEVER_BEEN_REGISTERED =
        "REG_CONFIG_MSG_NEVER_BEEN_REGISTERED";
    
    public static final String REG_CONFIG_MSG_REGISTERED_SUCCESSFULLY  =
        "REG_CONFIG_MSG_REGISTERED_SUCCESSFULLY";
    
    /**
     * This key differs from REG_CONFIG_MSG_REGISTERED_SUCCESSFULLY only by the _UNKNOWN_TIME
     * suffix. The values differ, so a caller has to pick one of the two explicitly. The same holds
     * for the NOT_REGISTERED pair at 76 and 79.
     */
    public static final String REG_CONFIG_MSG_REGISTERED_SUCCESSFULLY_UNKNOWN_TIME  =
        "REG_CONFIG_MSG_REGISTERED_SUCCESSFULLY_UNKNOWN_TIME";
    
    public static final String REG_CONFIG_MSG_NOT_REGISTERED_SUCCESSFULLY =
        "REG_CONFIG_MSG_NOT_REGISTERED_SUCCESSFULLY";
    
    public static final String REG_CONFIG_MSG_NOT_REGISTERED_SUCCESSFULLY_UNKNOWN_TIME =
        "REG_CONFIG_MSG_NOT_REGISTERED_SUCCESSFULLY_UNKNOWN_TIME";
    
    public static final String REG_CONFIG_MSG_REGISTERED_UNKNOWN_RESULTS =
        "REG_CONFIG_MSG_REGISTERED_UNKNOWN_RESULTS";
    
    public static final String REG_CONFIG_MSG_STATUS_COMPLETELY_UNKNOWN =
        "REG_CONFIG_MSG_STATUS_COMPLETELY_UNKNOWN";

    public static final String REG_CONFIG_MSG_ID_AND_VERSION =
        "REG_CONFIG_MSG_ID_AND_VERSION";
    
    public static final String REG_CONFIG_MSG_NO_NEW_PRODREG_CONFIGS =
        "REG_CONFIG_MSG_NO_NEW_PRODREG_CONFIGS";
    
    public static final String REG_CONFIG_MSG_ERROR_TRANSFERRING_SERVICE_TAGS =
        "REG_CONFIG_MSG_ERROR_TRANSFERRING_SERVICE_TAGS";

    public static final String REG_CONFIG_MSG_UNKNOWN_CMD_PROC_RESULT =
        "REG_CONFIG_MSG_UNKNOWN_CMD_PROC_RESULT";
    
    public static final String REG_CONFIG_MSG_CMD_PROCESS_FAILED  =
        "REG_CONFIG_MSG_CMD_PROCESS_FAILED";
    
    public static final String REG_CONFIG_MSG_REQD_VALUE_NULL =
        "REG_CONFIG_MSG_REQD_VALUE_NULL";
    
    public static final String REG_CONFIG_MSG_CLIENT_NOT_FOUND =
        "REG_CONFIG_MSG_CLIENT_NOT_FOUND";
    
    public static final String REG_CONFIG_MSG_STATUS_REGISTERED =
        "REG_CONFIG_MSG_STATUS_REGISTERED";
    
    public static final String REG_CONFIG_MSG_STATUS_UNREGISTERED =
        "REG_CONFIG_MSG_STATUS_UNREGISTERED";
    
    public static final String REG_CONFIG_MSG_STATUS_UNKNOWN =
        "REG_CONFIG_MSG_STATUS_UNKNOWN";
    
    public static final String REG_CONFIG_MSG_COMMANDS_COMPLETE  =
        "REG_CONFIG_MSG_COMMANDS_COMPLETE";
    
    public static final String REG_CONFIG_MSG_COMMAND_ERROR =
        "REG_CONFIG_MSG_COMMAND_ERROR";

    // Alert Popup messages for missing identification, SOA ID or password, and domain name
    public static final String REG_CONFIG_MSG_MISSING_IDENTIFICATION =
        "REG_CONFIG_MSG_MISSING_IDENTIFICATION";
    
    public static final String REG_CONFIG_MSG_MISSING_SOA_ID_OR_PASS =
        "REG_CONFIG_MSG_MISSING_SOA_ID_OR_PASS";
    
    public static final String REG_CONFIG_MSG_MISSING_DOMAIN_NAME =
        "REG_CONFIG_MSG_MISSING_DOMAIN_NAME";
    
    
    // Registration Dialog button labels
    public static final String _FM_BUTTON_REGISTER =
        "_FM_BUTTON_REGISTER";
    
    /**
     * Keys starting with _FM_ keep the leading underscore inside the string as well. Dropping it
     * on only one side breaks the rule that name and value match.
     */
    public static final String _FM_BUTTON_DONE =
        "_FM_BUTTON_DONE";
    
    public static final String _FM_BUTTON_REGISTER_NOW =
        "_FM_BUTTON_REGISTER_NOW";
    
    public static final String _FM_BUTTON_REGISTER_LATER =
        "_FM_BUTTON_REGISTER_LATER";
    
    public static final String _FM_BUTTON_NEVER_REGISTER =
        "_FM_BUTTON_NEVER_REGISTER";
    
    public static final String _FM_BUTTON_ALREADY_REGISTERED =
        "_FM_BUTTON_ALREADY_REGISTERED";
    
    public static final String _FM_BUTTON_UPDATE_REGISTRATION_NOW =
        "_FM_BUTTON_UPDATE_REGISTRATION_NOW";
    
    public static final String _FM_BUTTON_UPDATE_REGISTRATION_LATER =
        "_FM_BUTTON_UPDATE_REGISTRATION_LATER";
    
    public static final String _FM_BUTTON_NEVER_UPDATE =
        "_FM_BUTTON_NEVER_UPDATE";
    
    public static final String _FM_BUTTON_ALREADY_UPDATED =
        "_FM_BUTTON_ALREADY_UPDATED";
    
    public static final String _FM_BUTTON_RETRY_REGISTRATION_NOW =
        "_FM_BUTTON_RETRY_REGISTRATION_NOW";
    
    public static final String _FM_BUTTON_RETRY_REGISTRATION_LATER =
        "_FM_BUTTON_RETRY_REGISTRATION_LATER";
    
    public static final String _FM_BUTTON_NEVER_RETRY =
        "_FM_BUTTON_NEVER_RETRY";
    
    public static final String _FM_BUTTON_ALREADY_RETRIED =
        "_FM_BUTTON_ALREADY_RETRIED";
    
    
    // Field Help for User ID, Password, Proxy, Port, and Domain
    // fields in the Product Registration dialog
     public static final String _FM_PRODUCT_REGISTRATION_USER_ID_HELP =
         "_FM_PRODUCT_REGISTRATION_USER_ID_HELP";
     
     public static final String _FM_PRODUCT_REGISTRATION_PASSWORD_HELP =
         "_FM_PRODUCT_REGISTRATION_PASSWORD_HELP";
     
     public static final String _FM_PRODUCT_REGISTRATION_PROXY_HELP =
         "_FM_PRODUCT_REGISTRATION_PROXY_HELP";
     
     public static final String _FM_PRODUCT_REGISTRATION_PPORT_HELP =
         "_FM_PRODUCT_REGISTRATION_PPORT_HELP";
     
     public static final String _FM_PRODUCT_REGISTRATION_DOMAIN_HELP =
         "_FM_PRODUCT_REGISTRATION_DOMAIN_HELP";


    // localized Titles and Strings
    public static final String UI_LHPOLICYMODIFY_JSP_CREATE_TITLE =
        "UI_LHPOLICYMODIFY_JSP_CREATE_TITLE";
    /**
     * Creating and editing use separate title keys, while the subtitle below is a single key.
     */
    public static final String UI_LHPOLICYMODIFY_JSP_EDIT_TITLE =
        "UI_LHPOLICYMODIFY_JSP_EDIT_TITLE";
    public static final String UI_LHPOLICYMODIFY_JSP_SUBTITLE =
        "UI_LHPOLICYMODIFY_JSP_SUBTITLE";

    //Labels for IDM Lighthouse Configurations special use only
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_TITLE               =
    "_FM_LIGHTHOUSE_POLICY_FORM_TITLE";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_NAME                =
    "_FM_LIGHTHOUSE_POLICY_FORM_NAME";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_DESCRIPTION         =
    "_FM_LIGHTHOUSE_POLICY_FORM_DESCRIPTION";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_DISPLAY_TYPE        =
    "_FM_LIGHTHOUSE_POLICY_FORM_DISPLAY_TYPE";
    /**
     * Long names are split across lines before the '='. The identifier is still one token, and the
     * string on the following line must repeat it in full.
     */
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_LIGHTHOUSE_USER_ACCOUNT_POLICY_OPTIONS =
    "_FM_LIGHTHOUSE_POLICY_FORM_LIGHTHOUSE_USER_ACCOUNT_POLICY_OPTIONS";

    public static final String _FM_LIGHTHOUSE_POLICY_FORM_ACCOUNT_LOCK_EXPIRES_IN =
    "_FM_LIGHTHOUSE_POLICY_FORM_ACCOUNT_LOCK_EXPIRES_IN";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_ACCOUNT_LOCK_EXPIRES_IN_HELP    =
    "_FM_LIGHTHOUSE_POLICY_FORM_ACCOUNT_LOCK_EXPIRES_IN_HELP";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_ACCOUNT_QUESTION_LOCK_EXPIRES_IN =
    "_FM_LIGHTHOUSE_POLICY_FORM_ACCOUNT_QUESTION_LOCK_EXPIRES_IN";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_ACCOUNT_QUESTION_LOCK_EXPIRES_IN_HELP    =
    "_FM_LIGHTHOUSE_POLICY_FORM_ACCOUNT_QUESTION_LOCK_EXPIRES_IN_HELP";

    public static final String _FM_LIGHTHOUSE_POLICY_FORM_ACCOUNTID_POLICY =
    "_FM_LIGHTHOUSE_POLICY_FORM_ACCOUNTID_POLICY";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_ACCOUNTID_POLICY_HELP    =
    "_FM_LIGHTHOUSE_POLICY_FORM_ACCOUNTID_POLICY_HELP";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_ACCOUNTID_PROVIDED_BY =
    "_FM_LIGHTHOUSE_POLICY_FORM_ACCOUNTID_PROVIDED_BY";

    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_LIGHTHOUSE_PASSWORD_POLICY_OPTIONS =
        "_FM_LIGHTHOUSE_POLICY_FORM_LIGHTHOUSE_PASSWORD_POLICY_OPTIONS";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_PASSWORD_POLICY =
    "_FM_LIGHTHOUSE_POLICY_FORM_PASSWORD_POLICY";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_PASSWORD_POLICY_HELP     =
    "_FM_LIGHTHOUSE_POLICY_FORM_PASSWORD_POLICY_HELP";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_PASSWORD_PROVIDED_BY =
    "_FM_LIGHTHOUSE_POLICY_FORM_PASSWORD_PROVIDED_BY";

    public static final String _FM_LIGHTHOUSE_POLICY_FORM_EXPIRES_IN =
    "_FM_LIGHTHOUSE_POLICY_FORM_EXPIRES_IN";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_EXPIRES_IN_HELP =
    "_FM_LIGHTHOUSE_POLICY_FORM_EXPIRES_IN_HELP";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_WARNING_TIME_BEFORE_EXPIRATION =
    "_FM_LIGHTHOUSE_POLICY_FORM_WARNING_TIME_BEFORE_EXPIRATION";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_WARNING_TIME_BEFORE_EXPIRATION_HELP =
    "_FM_LIGHTHOUSE_POLICY_FORM_WARNING_TIME_BEFORE_EXPIRATION_HELP";

    public static final String _FM_LIGHTHOUSE_POLICY_FORM_RESET_OPTION =
    "_FM_LIGHTHOUSE_POLICY_FORM_RESET_OPTION";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_RESET_TEMPORARY_PASSWORD_EXPIRES_IN =
    "_FM_LIGHTHOUSE_POLICY_FORM_RESET_TEMPORARY_PASSWORD_EXPIRES_IN";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_RESET_TEMPORARY_PASSWORD_EXPIRES_IN_HELP =
    "_FM_LIGHTHOUSE_POLICY_FORM_RESET_TEMPORARY_PASSWORD_EXPIRES_IN_HELP";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_RESET_NOTIFICATION_OPTION =
    "_FM_LIGHTHOUSE_POLICY_FORM_RESET_NOTIFICATION_OPTION";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_PASSWORDS_MAY_BE_CHANGED_OR_RESET =
    "_FM_LIGHTHOUSE_POLICY_FORM_PASSWORDS_MAY_BE_CHANGED_OR_RESET";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_TIMES =
    "_FM_LIGHTHOUSE_POLICY_FORM_TIMES";

    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_LIGHTHOUSE_SECONDARY_AUTHENTICATION_POLICY_OPTIONS =
    "_FM_LIGHTHOUSE_POLICY_FORM_LIGHTHOUSE_SECONDARY_AUTHENTICATION_POLICY_OPTIONS";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_LIGHTHOUSE_FOR_LOGIN_INTERFACE            =
    "_FM_LIGHTHOUSE_POLICY_FORM_LIGHTHOUSE_FOR_LOGIN_INTERFACE";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_LIGHTHOUSE_FOR_LOGIN_INTERFACE_HELP        =
    "_FM_LIGHTHOUSE_POLICY_FORM_LIGHTHOUSE_FOR_LOGIN_INTERFACE_HELP";

    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_AUTHENTICATION_QUESTION_POLICY         =
    "_FM_LIGHTHOUSE_POLICY_FORM_AUTHENTICATION_QUESTION_POLICY";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_NUMBER_OF_ANY_QUESTIONS             =
    "_FM_LIGHTHOUSE_POLICY_FORM_NUMBER_OF_ANY_QUESTIONS";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_NUMBER_OF_ANY_QUESTIONS_HELP        =
    "_FM_LIGHTHOUSE_POLICY_FORM_NUMBER_OF_ANY_QUESTIONS_HELP";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_NUMBER_OF_RANDOM_QUESTIONS             =
    "_FM_LIGHTHOUSE_POLICY_FORM_NUMBER_OF_RANDOM_QUESTIONS";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_ALLOW_USER_SUPPLIED_QUESTIONS             =
    "_FM_LIGHTHOUSE_POLICY_FORM_ALLOW_USER_SUPPLIED_QUESTIONS";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_MINIMUM_NUMBER_USER_SUPPLIED_QUESTIONS =
    "_FM_LIGHTHOUSE_POLICY_FORM_MINIMUM_NUMBER_USER_SUPPLIED_QUESTIONS";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_MAX_FAILED_PASSWORD_LOGIN_ATTEMPTS         =
    "_FM_LIGHTHOUSE_POLICY_FORM_MAX_FAILED_PASSWORD_LOGIN_ATTEMPTS";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_ANSWER_QUALITY_POLICY =
    "_FM_LIGHTHOUSE_POLICY_FORM_ANSWER_QUALITY_POLICY";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_SUPPLIED_QUESTION_QUALITY_POLICY =
    "_FM_LIGHTHOUSE_POLICY_FORM_SUPPLIED_QUESTION_QUALITY_POLICY";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_MAX_FAILED_QUESTION_LOGIN_ATTEMPTS        =
    "_FM_LIGHTHOUSE_POLICY_FORM_MAX_FAILED_QUESTION_LOGIN_ATTEMPTS";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_ENFORCE_ANSWER_POLICY_AT_LOGIN             =
    "_FM_LIGHTHOUSE_POLICY_FORM_ENFORCE_ANSWER_POLICY_AT_LOGIN";

    public static final String _FM_LIGHTHOUSE_POLICY_FORM_ORGANIZATIONS =
    "_FM_LIGHTHOUSE_POLICY_FORM_ORGANIZATIONS";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_AVAILABLE_TO =
    "_FM_LIGHTHOUSE_POLICY_FORM_AVAILABLE_TO";

    /**
     * DESC01 to DESC06 use a two-digit, zero-padded suffix in both name and value. A seventh entry
     * following the pattern would be _FM_LIGHTHOUSE_POLICY_FORM_DESC07 with the same text as its
     * value.
     */
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_DESC01 =
    "_FM_LIGHTHOUSE_POLICY_FORM_DESC01";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_DESC02 =
    "_FM_LIGHTHOUSE_POLICY_FORM_DESC02";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_DESC03 =
    "_FM_LIGHTHOUSE_POLICY_FORM_DESC03";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_DESC04 =
    "_FM_LIGHTHOUSE_POLICY_FORM_DESC04";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_DESC05 =
    "_FM_LIGHTHOUSE_POLICY_FORM_DESC05";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_DESC06 =
    "_FM_LIGHTHOUSE_POLICY_FORM_DESC06";

    /**
     * Several _HELP keys are grouped here, apart from the label keys they extend. The order of
     * fields in an interface does not change their values, so this grouping can be rearranged
     * freely.
     */
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_ACCOUNTID_PROVIDED_BY_HELP =
    "_FM_LIGHTHOUSE_POLICY_FORM_ACCOUNTID_PROVIDED_BY_HELP";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_ORGANIZATIONS_HELP =
    "_FM_LIGHTHOUSE_POLICY_FORM_ORGANIZATIONS_HELP";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_PASSWORD_PROVIDED_BY_HELP   =
    "_FM_LIGHTHOUSE_POLICY_FORM_PASSWORD_PROVIDED_BY_HELP";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_LOCK_OPTION_HELP =
    "_FM_LIGHTHOUSE_POLICY_FORM_LOCK_OPTION_HELP";
    public static final String _FM_LIGHTHOUSE_POLICY_FORM_RESET_OPTION_HELP =
    "_FM_LIGHTHOUSE_POLICY_FORM_RESET_OPTION_HELP";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_PASSWORDS_MAY_BE_CHANGED_OR_RESET_HELP       =
    "_FM_LIGHTHOUSE_POLICY_FORM_PASSWORDS_MAY_BE_CHANGED_OR_RESET_HELP";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_RESET_NOTIFICATION_OPTION_HELP               =
    "_FM_LIGHTHOUSE_POLICY_FORM_RESET_NOTIFICATION_OPTION_HELP";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_AUTHENTICATION_QUESTION_POLICY_HELP     =
    "_FM_LIGHTHOUSE_POLICY_FORM_AUTHENTICATION_QUESTION_POLICY_HELP";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_NUMBER_OF_RANDOM_QUESTIONS_HELP     =
    "_FM_LIGHTHOUSE_POLICY_FORM_NUMBER_OF_RANDOM_QUESTIONS_HELP";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_ANSWER_QUALITY_POLICY_HELP  =
    "_FM_LIGHTHOUSE_POLICY_FORM_ANSWER_QUALITY_POLICY_HELP";
    public static final String
    _FM_LIGHTHOUSE_POLICY_FORM_SUPPLIED_QUESTION_QUALITY_POLICY_HELP =
    "_FM_LIGHTHOUSE_POLICY_FORM_SUPPLIED_QUESTION_QUALITY_POLICY_HELP";
}
