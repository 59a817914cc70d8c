package com.garrefen.msgcat;

/**
 * Every field here is implicitly public, static and final, and each is a compile-time String
 * constant whose value is exactly its own field name. Java copies such constants into every class
 * that reads them when that class is compiled. So a changed value only reaches callers after they
 * are recompiled as well.
 */
public interface Messages {

    /**
     * At run time the string value, not the field name, is what callers pass around and compare.
     * Renaming a field leaves callers that already hold the string unaffected as long as the value
     * stays the same. Editing the value changes the key that every caller uses.
     */
    public static final String  UI_EMAILTEMPLATE_SPE_END_USER_CHANGE_NOTIFICATIONS_OLD = "UI_EMAILTEMPLATE_SPE_END_USER_CHANGE_NOTIFICATIONS_OLD";
    public static final String  UI_EMAILTEMPLATE_SPE_END_USER_REGISTRATION = "UI_EMAILTEMPLATE_SPE_END_USER_REGISTRATION";
    public static final String  UI_EMAILTEMPLATE_SPE_UPDATE = "UI_EMAILTEMPLATE_SPE_UPDATE";
    public static final String  UI_EMAILTEMPLATE_SPE_CANCELLATION = "UI_EMAILTEMPLATE_SPE_CANCELLATION";
    public static final String  UI_EMAILTEMPLATE_ROLE_CHANGE_APPROV = "UI_EMAILTEMPLATE_ROLE_CHANGE_APPROV";
    public static final String  UI_EMAILTEMPLATE_ROLE_CHANGE_NOTIFY = "UI_EMAILTEMPLATE_ROLE_CHANGE_NOTIFY";

    public static final String UI_EMAILTEMPLATE_END_USER_ANONYMOUS_ENROLLMENT  = "UI_EMAILTEMPLATE_END_USER_ANONYMOUS_ENROLLMENT";

    // Resources for Sample External Provisioning Requests
    public static final String UI_EMAILTEMPLATE_SAMPLE_EXT_PROVISION_REQUEST = "UI_EMAILTEMPLATE_SAMPLE_EXT_PROVISION_REQUEST";
    public static final String UI_EMAILTEMPLATE_SAMPLE_EXT_PROVISION_REQUEST_COMPLETED = "UI_EMAILTEMPLATE_SAMPLE_EXT_PROVISION_REQUEST_COMPLETED";
    public static final String UI_EMAILTEMPLATE_SAMPLE_EXT_PROVISION_REQUEST_NOT_COMPLETED = "UI_EMAILTEMPLATE_SAMPLE_EXT_PROVISION_REQUEST_NOT_COMPLETED";

    // Generated Password Notice
    public static final String UI_EMAILTEMPLATE_GENERATED_PASSWORD_NOTICE = "UI_EMAILTEMPLATE_GENERATED_PASSWORD_NOTICE";

    // UI.TaskExecutor
    public static final String UI_EXECUTOR_TASK_HAS_NO_ID             = "UI_EXECUTOR_TASK_HAS_NO_ID";
    /**
     * Field order and grouping are layout only. Moving a field to another group or position
     * changes neither its value nor how it is read.
     */
    public static final String UI_EXECUTOR_TASK_IS_NULL               = "UI_EXECUTOR_TASK_IS_NULL";
    public static final String UI_EXECUTOR_NULL_REPO                  = "UI_EXECUTOR_NULL_REPO";
    /**
     * Nothing in this interface fills in X or Y. The key is only this literal string, with those
     * letters as part of it.
     */
    public static final String UI_EXECUTOR_CANNOT_SPECIFY_X_WITHOUT_Y = "UI_EXECUTOR_CANNOT_SPECIFY_X_WITHOUT_Y";
    public static final String UI_EXECUTOR_CANNOT_BE_NEGATIVE         = "UI_EXECUTOR_CANNOT_BE_NEGATIVE";
    public static final String UI_EXECUTOR_X_CANNOT_BE_LESS_THAN_Y    = "UI_EXECUTOR_X_CANNOT_BE_LESS_THAN_Y";

    // modEmailTemplate.jsp
    public static final String UI_MODTEMPLATE_JSP_HEADING             = "UI_MODTEMPLATE_JSP_HEADING";
    public static final String UI_MODTEMPLATE_JSP_SUBHEADING          = "UI_MODTEMPLATE_JSP_SUBHEADING";
    public static final String UI_MODTEMPLATE_JSP_TEMPLATE_NAME       = "UI_MODTEMPLATE_JSP_TEMPLATE_NAME";
    public static final String UI_MODTEMPLATE_JSP_HELP                = "UI_MODTEMPLATE_JSP_HELP";
    public static final String UI_MODTEMPLATE_JSP_SMTP_HOST           = "UI_MODTEMPLATE_JSP_SMTP_HOST";
    public static final String UI_MODTEMPLATE_JSP_SMTP_HOST_HELP      = "UI_MODTEMPLATE_JSP_SMTP_HOST_HELP";
    public static final String UI_MODTEMPLATE_JSP_SMTP_PORT           = "UI_MODTEMPLATE_JSP_SMTP_PORT";
    public static final String UI_MODTEMPLATE_JSP_SMTP_PORT_HELP      = "UI_MODTEMPLATE_JSP_SMTP_PORT_HELP";
    public static final String UI_MODTEMPLATE_JSP_FROM_ADDRESS        = "UI_MODTEMPLATE_JSP_FROM_ADDRESS";
    public static final String UI_MODTEMPLATE_JSP_FROM_ADDRESS_HELP   = "UI_MODTEMPLATE_JSP_FROM_ADDRESS_HELP";
    public static final String UI_MODTEMPLATE_JSP_FROM                = "UI_MODTEMPLATE_JSP_FROM";
    public static final String UI_MODTEMPLATE_JSP_FROM_HELP           = "UI_MODTEMPLATE_JSP_FROM_HELP";
    public static final String UI_MODTEMPLATE_JSP_TO                  = "UI_MODTEMPLATE_JSP_TO";
    public static final String UI_MODTEMPLATE_JSP_TO_HELP             = "UI_MODTEMPLATE_JSP_TO_HELP";
    public static final String UI_MODTEMPLATE_JSP_CC                  = "UI_MODTEMPLATE_JSP_CC";
    public static final String UI_MODTEMPLATE_JSP_CC_HELP             = "UI_MODTEMPLATE_JSP_CC_HELP";
    public static final String UI_MODTEMPLATE_JSP_BCC                 = "UI_MODTEMPLATE_JSP_BCC";
    public static final String UI_MODTEMPLATE_JSP_BCC_HELP            = "UI_MODTEMPLATE_JSP_BCC_HELP";
    public static final String UI_MODTEMPLATE_JSP_SUBJECT             = "UI_MODTEMPLATE_JSP_SUBJECT";
    public static final String UI_MODTEMPLATE_JSP_SUBJECT_HELP        = "UI_MODTEMPLATE_JSP_SUBJECT_HELP";
    public static final String UI_MODTEMPLATE_JSP_EXAMPLE_SUBJECT     = "UI_MODTEMPLATE_JSP_EXAMPLE_SUBJECT";
    public static final String UI_MODTEMPLATE_JSP_HTML_ENABLED_CHECKBOX = "UI_MODTEMPLATE_JSP_HTML_ENABLED_CHECKBOX";
    public static final String UI_MODTEMPLATE_JSP_HTML_ENABLED_CHECKBOX_HELP = "UI_MODTEMPLATE_JSP_HTML_ENABLED_CHECKBOX_HELP";
    public static final String UI_MODTEMPLATE_JSP_EMAIL_BODY          = "UI_MODTEMPLATE_JSP_EMAIL_BODY";
    public static final String UI_MODTEMPLATE_JSP_EMAIL_BODY_HELP     = "UI_MODTEMPLATE_JSP_EMAIL_BODY_HELP";
    public static final String UI_MODTEMPLATE_JSP_EXAMPLE_EMAIL_BODY  = "UI_MODTEMPLATE_JSP_EXAMPLE_EMAIL_BODY";

    public static final String UI_MODTEMPLATE_JSP_AUTH_ENABLED_CHECKBOX = "UI_MODTEMPLATE_JSP_AUTH_ENABLED_CHECKBOX";
    public static final String UI_MODTEMPLATE_JSP_AUTH_ENABLED_CHECKBOX_HELP = "UI_MODTEMPLATE_JSP_AUTH_ENABLED_CHECKBOX_HELP";

    public static final String UI_MODTEMPLATE_JSP_USER_ID             = "UI_MODTEMPLATE_JSP_USER_ID";
    public static final String UI_MODTEMPLATE_JSP_USER_ID_HELP        = "UI_MODTEMPLATE_JSP_USER_ID_HELP";
    public static final String UI_MODTEMPLATE_JSP_PASSWORD            = "UI_MODTEMPLATE_JSP_PASSWORD";
    public static final String UI_MODTEMPLATE_JSP_PASSWORD_HELP       = "UI_MODTEMPLATE_JSP_PASSWORD_HELP";

    public static final String UI_MODTEMPLATE_JSP_SSL_ENABLED_CHECKBOX = "UI_MODTEMPLATE_JSP_SSL_ENABLED_CHECKBOX";
    public static final String UI_MODTEMPLATE_JSP_SSL_ENABLED_CHECKBOX_HELP = "UI_MODTEMPLATE_JSP_SSL_ENABLED_CHECKBOX_HELP";

    /**
     * The groups from here down have no heading comment. Blank lines and comments do not change
     * any value, so only each key's prefix ties it to a screen or class.
     */
    public static final String UI_EMAILCONFIRMDELETE_JSP_TITLE        = "UI_EMAILCONFIRMDELETE_JSP_TITLE";
    public static final String UI_EMAILCONFIRMDELETE_JSP_SUBTITLE     = "UI_EMAILCONFIRMDELETE_JSP_SUBTITLE";

    public static final String UI_EMAILSAVERENAME_JSP_TITLE           = "UI_EMAILSAVERENAME_JSP_TITLE";
    public static final String UI_EMAILSAVERENAME_JSP_SUBTITLE        = "UI_EMAILSAVERENAME_JSP_SUBTITLE";
    public static final String UI_EMAILSAVERENAME_JSP_CREATE_PROMPT   = "UI_EMAILSAVERENAME_JSP_CREATE_PROMPT";

    public static final String UI_EMAILTEMPLATEFORM_JAVA_TITLE_CREATE = "UI_EMAILTEMPLATEFORM_JAVA_TITLE_CREATE";
    public static final String UI_EMAILTEMPLATEFORM_JAVA_TITLE_EDIT   = "UI_EMAILTEMPLATEFORM_JAVA_TITLE_EDIT";

    public static final String UI_EMAIL_TOADDRESS_ERROR               = "UI_EMAIL_TOADDRESS_ERROR";
    public static final String UI_EMAIL_FROMADDRESS_ERROR             = "UI_EMAIL_FROMADDRESS_ERROR";
    public static final String UI_EMAIL_UNRESOLVED_ADMIN              = "UI_EMAIL_UNRESOLVED_ADMIN";
    public static final String UI_EMAIL_UNKNOWN_ADMIN                 = "UI_EMAIL_UNKNOWN_ADMIN";
    public static final String UI_EMAIL_UNRESOLVED_EMAILTEMPLATE      = "UI_EMAIL_UNRESOLVED_EMAILTEMPLATE";
    public static final String UI_EMAIL_UNKNOWN_EMAILTEMPLATE         = "UI_EMAIL_UNKNOWN_EMAILTEMPLATE";
    public static final String UI_EMAIL_NO_HOST                       = "UI_EMAIL_NO_HOST";
    public static final String UI_EMAIL_NO_MSGBODY                    = "UI_EMAIL_NO_MSGBODY";

    // UI.Policy
    public static final String UI_POLICYLIST_JSP_TITLE          = "UI_POLICYLIST_JSP_TITLE";
    public static final String UI_POLICYLIST_JSP_SUBTITLE       = "UI_POLICYLIST_JSP_SUBTITLE";

    public static final String UI_POLICYMODIFY_JSP_TITLE        = "UI_POLICYMODIFY_JSP_TITLE";
    public static final String UI_POLICYMODIFY_JSP_SUBTITLE     = "UI_POLICYMODIFY_JSP_SUBTITLE";
    public static final String UI_POLICYMODIFY_JSP_EMPTY_TABLE  = "UI_POLICYMODIFY_JSP_EMPTY_TABLE";

    public static final String UI_POLICYFORM_JAVA_TITLE_CREATE          = "UI_POLICYFORM_JAVA_TITLE_CREATE";
    public static final String UI_POLICYFORM_JAVA_TITLE_EDIT            = "UI_POLICYFORM_JAVA_TITLE_EDIT";
    public static final String UI_POLICYFORM_JAVA_POLICYNAME            = "UI_POLICYFORM_JAVA_POLICYNAME";
    public static final String UI_POLICYFORM_JAVA_POLICYTYPE            = "UI_POLICYFORM_JAVA_POLICYTYPE";
    public static final String UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_PASSWORD             = "UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_PASSWORD";
    public static final String UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_ACCOUNTID            = "UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_ACCOUNTID";

    public static final String UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_QUESTION_STRING      = "UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_QUESTION_STRING";
    public static final String UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_QUESTION_ANSWER      = "UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_QUESTION_ANSWER";

    public static final String UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_OTHER                = "UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_OTHER";
    public static final String UI_POLICYFORM_JAVA_DESCRIPTION                           = "UI_POLICYFORM_JAVA_DESCRIPTION";
    public static final String UI_POLICYFORM_JAVA_LENGTH_RULES                          = "UI_POLICYFORM_JAVA_LENGTH_RULES";
    public static final String UI_POLICYFORM_JAVA_LENGTH_RULES_HELP                     = "UI_POLICYFORM_JAVA_LENGTH_RULES_HELP";
    public static final String UI_POLICYFORM_JAVA_RULES_COLUMN_ENABLED                  = "UI_POLICYFORM_JAVA_RULES_COLUMN_ENABLED";
    public static final String UI_POLICYFORM_JAVA_RULES_COLUMN_NAME                     = "UI_POLICYFORM_JAVA_RULES_COLUMN_NAME";
    public static final String UI_POLICYFORM_JAVA_RULES_COLUMN_LIMIT_VALUE              = "UI_POLICYFORM_JAVA_RULES_COLUMN_LIMIT_VALUE";
    public static final String UI_POLICYFORM_JAVA_CHAR_TYPE_RULES                       = "UI_POLICYFORM_JAVA_CHAR_TYPE_RULES";
    public static final String UI_POLICYFORM_JAVA_CHAR_TYPE_RULES_HELP                  = "UI_POLICYFORM_JAVA_CHAR_TYPE_RULES_HELP";
    public static final String UI_POLICYFORM_JAVA_FORBIDDEN_WORDS                       = "UI_POLICYFORM_JAVA_FORBIDDEN_WORDS";
    public static final String UI_POLICYFORM_JAVA_FORBIDDEN_WORDS_HELP                  = "UI_POLICYFORM_JAVA_FORBIDDEN_WORDS_HELP";
    public static final String UI_POLICYFORM_JAVA_AVAILABLE                             = "UI_POLICYFORM_JAVA_AVAILABLE";
    public static final String UI_POLICYFORM_JAVA_AVAILABLE_HELP                        = "UI_POLICYFORM_JAVA_AVAILABLE_HELP";
    public static final String UI_POLICYFORM_JAVA_ORGANIZATIONS                         = "UI_POLICYFORM_JAVA_ORGANIZATIONS";
    public static final String UI_POLICYFORM_JAVA_ORGANIZATIONS_AVAILABLE_TO            = "UI_POLICYFORM_JAVA_ORGANIZATIONS_AVAILABLE_TO";
    public static final String UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_ATTRIB_VALUES        = "UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_ATTRIB_VALUES";
    public static final String UI_POLICYFORM_JAVA_MIN_CHAR_TYPE_RULES_REQUIRED_TO_PASS  = "UI_POLICYFORM_JAVA_MIN_CHAR_TYPE_RULES_REQUIRED_TO_PASS";
    public static final String UI_POLICYFORM_JAVA_MIN_CHAR_TYPE_RULES_REQUIRED_TO_PASS_HELP             = "UI_POLICYFORM_JAVA_MIN_CHAR_TYPE_RULES_REQUIRED_TO_PASS_HELP";
    public static final String UI_POLICYFORM_JAVA_MIN_LEN                               = "UI_POLICYFORM_JAVA_MIN_LEN";
    public static final String UI_POLICYFORM_JAVA_MAX_LEN                               = "UI_POLICYFORM_JAVA_MAX_LEN";
    public static final String UI_POLICYFORM_JAVA_MIN_ALPHA                             = "UI_POLICYFORM_JAVA_MIN_ALPHA";
    public static final String UI_POLICYFORM_JAVA_MIN_NUMERIC                           = "UI_POLICYFORM_JAVA_MIN_NUMERIC";
    public static final String UI_POLICYFORM_JAVA_MIN_UPPER                             = "UI_POLICYFORM_JAVA_MIN_UPPER";
    public static final String UI_POLICYFORM_JAVA_MIN_LOWER                             = "UI_POLICYFORM_JAVA_MIN_LOWER";
    /**
     * Keep this name and its value spelled identically. Changing the spelling of only one of them
     * breaks the name-equals-value pattern every entry follows.
     */
    public static final String UI_POLICYFORM_JAVA_MAX_OCCURENCES                        = "UI_POLICYFORM_JAVA_MAX_OCCURENCES";
    public static final String UI_POLICYFORM_JAVA_MAX_REPETITIVE                        = "UI_POLICYFORM_JAVA_MAX_REPETITIVE";
    public static final String UI_POLICYFORM_JAVA_MAX_SEQUENTIAL                        = "UI_POLICYFORM_JAVA_MAX_SEQUENTIAL";
    public static final String UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN                      = "UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN";
    public static final String UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_WORDS                = "UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_WORDS";
    public static final String UI_POLICYFORM_JAVA_MIN_START_ALPHA                       = "UI_POLICYFORM_JAVA_MIN_START_ALPHA";
    public static final String UI_POLICYFORM_JAVA_MIN_START_NUMERIC                     = "UI_POLICYFORM_JAVA_MIN_START_NUMERIC";
    public static final String UI_POLICYFORM_JAVA_MIN_EMBEDDED_NUMERIC                  = "UI_POLICYFORM_JAVA_MIN_EMBEDDED_NUMERIC";
    public static final String UI_POLICYFORM_JAVA_MIN_SPECIAL                           = "UI_POLICYFORM_JAVA_MIN_SPECIAL";
    public static final String UI_POLICYFORM_JAVA_SPECIAL_CHARS                         = "UI_POLICYFORM_JAVA_SPECIAL_CHARS";
    public static final String UI_POLICYFORM_JAVA_DONT_MATCH_REGEXP                     = "UI_POLICYFORM_JAVA_DONT_MATCH_REGEXP";
    public static final String UI_POLICYFORM_JAVA_MUST_MATCH_REGEXP                     = "UI_POLICYFORM_JAVA_MUST_MATCH_REGEXP";
    public static final String UI_POLICYFORM_JAVA_PASSWORD_HISTORY_DEPTH                = "UI_POLICYFORM_JAVA_PASSWORD_HISTORY_DEPTH";
    public static final String UI_POLICYFORM_JAVA_PASSWORD_HISTORY_DEPTH_HELP           = "UI_POLICYFORM_JAVA_PASSWORD_HISTORY_DEPTH_HELP";
    public static final String UI_POLICYFORM_JAVA_PASSWORD_HISTORY_MAX_SIMILAR_CHARS_ALLOWED             = "UI_POLICYFORM_JAVA_PASSWORD_HISTORY_MAX_SIMILAR_CHARS_ALLOWED";
    public static final String UI_POLICYFORM_JAVA_PASSWORD_HISTORY_MAX_SIMILAR_CHARS_ALLOWED_HELP       = "UI_POLICYFORM_JAVA_PASSWORD_HISTORY_MAX_SIMILAR_CHARS_ALLOWED_HELP";
    public static final String UI_POLICYFORM_JAVA_MAX_EMBEDDED_SPACES                   = "UI_POLICYFORM_JAVA_MAX_EMBEDDED_SPACES";
    public static final String UI_POLICYFORM_JAVA_MAX_ALPHA                             = "UI_POLICYFORM_JAVA_MAX_ALPHA";
    public static final String UI_POLICYFORM_JAVA_MAX_NUMERIC                           = "UI_POLICYFORM_JAVA_MAX_NUMERIC";
    public static final String UI_POLICYFORM_JAVA_MAX_SPECIAL                           = "UI_POLICYFORM_JAVA_MAX_SPECIAL";
    public static final String UI_POLICYFORM_JAVA_MAX_UPPER                             = "UI_POLICYFORM_JAVA_MAX_UPPER";
    public static final String UI_POLICYFORM_JAVA_MAX_LOWER                             = "UI_POLICYFORM_JAVA_MAX_LOWER";

    /**
     * These long names are split across two lines only for width. The string on the following line
     * must still match the field name character for character, the same as every other entry.
     */
    public static final String UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_DUPLICATE_ANSWERS =
        "UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_DUPLICATE_ANSWERS";
    public static final String UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_DUPLICATE_ANSWERS_LABEL =
        "UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_DUPLICATE_ANSWERS_LABEL";
    public static final String UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_DUPLICATE_ANSWERS_HELP =
        "UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_DUPLICATE_ANSWERS_HELP";

    public static final String UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_QUESTION_WORDS =
        "UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_QUESTION_WORDS";
    public static final String UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_QUESTION_WORDS_LABEL =
        "UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_QUESTION_WORDS_LABEL";
    public static final String UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_QUESTION_WORDS_HELP =
        "UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_QUESTION_WORDS_HELP";

    public static final String UI_POLICYFORM_JAVA_RANGE_LEN                             = "UI_POLICYFORM_JAVA_RANGE_LEN";
    public static final String UI_POLICYFORM_JAVA_RANGE_ALPHA                           = "UI_POLICYFORM_JAVA_RANGE_ALPHA";
    public static final String UI_POLICYFORM_JAVA_RANGE_NUMERIC                         = "UI_POLICYFORM_JAVA_RANGE_NUMERIC";
    public static final String UI_POLICYFORM_JAVA_RANGE_UPPER                           = "UI_POLICYFORM_JAVA_RANGE_UPPER";
    public static final String UI_POLICYFORM_JAVA_RANGE_LOWER                           = "UI_POLICYFORM_JAVA_RANGE_LOWER";
    public static final String UI_POLICYFORM_JAVA_RANGE_SPECIAL                         = "UI_POLICYFORM_JAVA_RANGE_SPECIAL";
    /**
     * The _LABEL keys are separate strings from their base keys, for example MIN_LEN and
     * MIN_LEN_LABEL. The two never resolve to the same key, so changing one has no effect on the
     * other.
     */
    public static final String UI_POLICYFORM_JAVA_MIN_LEN_LABEL                         = "UI_POLICYFORM_JAVA_MIN_LEN_LABEL";
    public static final String UI_POLICYFORM_JAVA_MAX_LEN_LABEL                         = "UI_POLICYFORM_JAVA_MAX_LEN_LABEL";
    public static final String UI_POLICYFORM_JAVA_MIN_ALPHA_LABEL                       = "UI_POLICYFORM_JAVA_MIN_ALPHA_LABEL";
    public static final String UI_POLICYFORM_JAVA_MIN_NUMERIC_LABEL                     = "UI_POLICYFORM_JAVA_MIN_NUMERIC_LABEL";
    public static final String UI_POLICYFORM_JAVA_MIN_UPPER_LABEL                       = "UI_POLICYFORM_JAVA_MIN_UPPER_LABEL";
}
