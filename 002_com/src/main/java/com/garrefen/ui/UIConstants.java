/*
 * Collects the constant strings and numbers shared by the UI form beans. They cover login state
 * keys and the command names that buttons and submit-on-enter text fields post, for example
 * COMMAND_SEARCH used by SearchFormBase. They also cover MIME type values, multipart header
 * tokens, hidden-field names and jar file names. As interface fields they are all implicitly
 * public, static and final, and their initializers are compile-time constants that javac copies
 * into every class using them, so after changing a value those classes must be recompiled.
 */
package com.garrefen.ui;

/**
 * List of all constants across different UI form beans.
 */

public interface UIConstants {
    static public final String code_id = "$Id: UIConstants.template,v 1.7 2007/02/07 04:56:12 devuser2 Exp $";

    static final public String LOGIN_WARNING = "loginWarning";

    static final public String LOGIN_ERROR = "loginError";

    static final public String LOGIN_INFORMATION = "loginInformation";

    static final public String LOGIN_MODULE_INDEX = "loginModuleIndex";

    static final public String LOGIN_MODULE_SUCCEEDED = "loginModuleSucceeded";

    static final public String LOGIN_MODULE_EXCEPTIONS = "loginModuleExceptions";

    static final public String LOGIN_MODULE_PASSWORD_EXPIRED = "loginPasswordExpired";

    static final public String LOGIN_INFO_ATTR_NAMES = "loginInfoAttrNames";

    static final public String LOGIN_CHANGE_VIEW = "loginChangeView";

    static final public String OBFUSCATE_LOGIN_MODULE_EXCEPTIONS = "obfuscateLoginModuleExceptions";

    static final public String DOTDOTDOT = "...";

    //  COMMANDS
    static final public String COMMAND_RUN = "Run";

    static final public String COMMAND_SAVE = "Save";

    static final public String COMMAND_CANCEL = "Cancel";

    static final public String COMMAND_CREATE = "Create";

    static final public String COMMAND_EXPORT = "Export";

    static final public String COMMAND_COMPARE = "Compare";

    static final public String COMMAND_DELETE = "Delete";

    static final public String COMMAND_NEW = "New";

    /**
     * COMMAND_NEW_LABEL and COMMAND_NEW_DOTDOTDOT both evaluate to "New...". As constant
     * expressions they are the same interned String, so even == between them holds.
     */
    static final public String COMMAND_NEW_LABEL = COMMAND_NEW+DOTDOTDOT;

    static final public String COMMAND_NEW_DOTDOTDOT = COMMAND_NEW+DOTDOTDOT;

    static final public String COMMAND_RENAME = "Rename";

    static final public String COMMAND_RESULTS = "Results";

    static final public String COMMAND_SAVE_AS = "Save As";

    static final public String COMMAND_APPROVE = "Approve";

    static final public String COMMAND_REJECT = "Reject";

    static final public String COMMAND_REPLACE = "Replace";

    static final public String COMMAND_APPLY = "Apply";

    static final public String COMMAND_EXTRACT = "Extract";

    static final public String COMMAND_EXTRACT_DOTDOTDOT = COMMAND_EXTRACT+DOTDOTDOT;

    static final public String COMMAND_LOAD = "Load";

    static final public String COMMAND_LOAD_DOTDOTDOT = COMMAND_LOAD+DOTDOTDOT;

    static final public String COMMAND_EDIT = "Edit";

    static final public String COMMAND_STOP = "Stop";

    static final public String COMMAND_FIRST = "First";

    static final public String COMMAND_NEXT = "Next";

    static final public String COMMAND_PREVIOUS = "Previous";

    static final public String COMMAND_REGENERATE = "Regenerate";

    /**
     * SearchFormBase passes the literal "Search" to setSubmitOnEnter rather than this constant, so
     * a new value here must be copied there as well.
     */
    static final public String COMMAND_SEARCH = "Search";

    static final public String COMMAND_GOTOPAGE = "Goto Page";

    /**
     * Declared without public, but interface fields are public regardless, so its access matches
     * its neighbours.
     */
    static final String COMMAND_IMPORT = "Import";

    // END

    static final public String MULTISELECT_DELIM = "||sEP||";

    /**
     * 10 * 1024 * 1024 evaluates to 10,485,760, well inside int range.
     */
    static final public int MAX_POST_FILE_SIZE_DEFAULT = 10 * 1024 * 1024;

    static final public String MAX_POST_FILE_SIZE_PROPERTY = "max.post.file.size";

    /**
     * Standard MIME type strings for form-encoded bodies, multipart uploads and raw binary
     * content.
     */
    static final public String URL_ENCODED = "application/x-www-form-urlencoded";

    static final public String MULTI_PART_FORM_DATA = "multipart/form-data";

    static final public String APPLICATION_OCTET_STREAM = "application/octet-stream";

    static final public String COLON = ":";

    static final public String EQUALS = "=";

    static final public String SPACE = " ";

    static final public String QUOTE = "\"";

    static final public String CONTENT = "content";

    /**
     * Header names are written in lower case, as content-disposition and content-type.
     */
    static final public String CONTENT_DISPOSITION = "content-disposition";

    static final public String CONTENT_TYPE = "content-type";

    static final public String FILENAME = "filename";

    static final public String NAME = "name";

    static final public String SELECT = "select";

    /**
     * Names of hidden form fields posted back with a form: the object id, the command, the active
     * control, and error or message text.
     */
    static final public String HIDDEN_ID = "id";

    static final public String HIDDEN_COMMAND = "command";

    static final public String HIDDEN_ACTIVE_CONTROL = "activeControl";

    static final public String HIDDEN_ERROR = "error";

    static final public String HIDDEN_MESSAGE = "message";

    /**
     * Jar file names referenced by UI code; the constant names give each file's role.
     */
    static final public String TREETABLE_JAR = "tt24.jar";

    static final public String ACTIVITYSTATUS_JAR = "as3.jar";

    static final public String MULTISELECT_JAR = "ms6.jar";

    static final public String DASHBOARD_JAR = "db3.jar";

    static final public String VISUALIZATION_JAR = "vis.jar";

    static final public String TRANSACTION_SIGNER_JAR = "ts2.jar";

}
