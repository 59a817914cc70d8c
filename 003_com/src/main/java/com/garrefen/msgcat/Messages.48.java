package com.garrefen.msgcat;

/**
 * Every field in this interface is implicitly public, static and final. Each one holds a String
 * literal equal to its own field name. These are compile-time constants, so Java copies the
 * literal into every class that references it. If a value changes, a class compiled against the
 * old one keeps the old string until it is recompiled too. Keep each value identical to its name.
 * Two fields holding the same string could not be told apart by code that receives only the
 * string.
 */
public interface Messages {
    /**
     * These four form breakpoint keys cover only post-create, pre-refresh, post-refresh and
     * pre-checkin of a view. They do not mirror the full PRE_ and POST_ set of view phases
     * declared further down.
     */
    public static final String UI_FORM_BREAKPOINT_POST_CREATE_VIEW = "UI_FORM_BREAKPOINT_POST_CREATE_VIEW";  
    public static final String UI_FORM_BREAKPOINT_PRE_REFRESH_VIEW = "UI_FORM_BREAKPOINT_PRE_REFRESH_VIEW";  
    public static final String UI_FORM_BREAKPOINT_POST_REFRESH_VIEW = "UI_FORM_BREAKPOINT_POST_REFRESH_VIEW";  
    public static final String UI_FORM_BREAKPOINT_PRE_CHECKIN_VIEW = "UI_FORM_BREAKPOINT_PRE_CHECKIN_VIEW";

    /**
     * This is one of three separate unsaved warning keys, along with the rule test one and the
     * debugger launch dialog one below. Changing one leaves the other two as they are.
     */
    public static final String UI_DEBUG_DIALOG_UNSAVED_WARNING = "UI_DEBUG_DIALOG_UNSAVED_WARNING";
    
    public static final String UI_EXPR_EVAL_VALIDATE = "UI_EXPR_EVAL_VALIDATE";
    public static final String UI_EXPR_EVAL_RUN = "UI_EXPR_EVAL_RUN";
    public static final String UI_EXPR_EVAL_RESET_INPUT = "UI_EXPR_EVAL_RESET_INPUT";
    public static final String UI_EXPR_EVAL_CLEAR_OUTPUT = "UI_EXPR_EVAL_CLEAR_OUTPUT";
    public static final String UI_EXPR_EVAL_IMPORT_TEST_DATA = "UI_EXPR_EVAL_IMPORT_TEST_DATA";
    public static final String UI_EXPR_EVAL_EXPORT_TEST_DATA = "UI_EXPR_EVAL_EXPORT_TEST_DATA";
    public static final String UI_EXPR_EVAL_INSERT_TEST_DATA = "UI_EXPR_EVAL_INSERT_TEST_DATA";
    public static final String UI_EXPR_EVAL_RUNNING_STATUS = "UI_EXPR_EVAL_RUNNING_STATUS";
    public static final String UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE = "UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE";    
    public static final String UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE_VIEW = "UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE_VIEW";
    public static final String UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE_FILE = "UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE_FILE";
    public static final String UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE_TYPE = "UI_EXPR_EVAL_TEST_DATA_DIALOG_SOURCE_TYPE";
    public static final String UI_EXPR_EVAL_TEST_DATA_DIALOG_VIEW_TYPE = "UI_EXPR_EVAL_TEST_DATA_DIALOG_VIEW_TYPE";
    public static final String UI_EXPR_EVAL_TEST_DATA_DIALOG_VIEW_NAME= "UI_EXPR_EVAL_TEST_DATA_DIALOG_VIEW_NAME";
    public static final String UI_EXPR_EVAL_TEST_DATA_DIALOG_FILE_NAME = "UI_EXPR_EVAL_TEST_DATA_DIALOG_FILE_NAME";
    public static final String UI_EXPR_EVAL_TEST_DATA_DIALOG_BROWSE = "UI_EXPR_EVAL_TEST_DATA_DIALOG_BROWSE";
    public static final String UI_EXPR_EVAL_TEST_DATA = "UI_EXPR_EVAL_TEST_DATA";
    public static final String UI_EXPR_EVAL_INPUT = "UI_EXPR_EVAL_INPUT";
    public static final String UI_EXPR_EVAL_TRACE = "UI_EXPR_EVAL_TRACE";
    public static final String UI_EXPR_EVAL_RESULT = "UI_EXPR_EVAL_RESULT";
    /**
     * This key carries a RULE_DETAILS prefix even though it sits among the expression evaluator
     * keys. It follows the same rule that the value equals the field name.
     */
    public static final String UI_RULE_DETAILS_RULE_SOURCE= "UI_RULE_DETAILS_RULE_SOURCE";
    public static final String UI_EXPR_EVAL_NOT_MAP = "UI_EXPR_EVAL_NOT_MAP";
    public static final String UI_EXPR_EVAL_NOT_MAP_LIST = "UI_EXPR_EVAL_NOT_MAP_LIST";    
    public static final String UI_RULETEST_UNSAVED_WARNING = "UI_RULETEST_UNSAVED_WARNING";    

    
    //----------------------------------------------------------------------
    //
    // Debugger - Properties
    //
    //----------------------------------------------------------------------    
    public static final String UI_DEBUGGER_FORM_PHASE_DERIVATION = "UI_DEBUGGER_FORM_PHASE_DERIVATION";
    /**
     * Form phases come in threes: a plain key, then a PRE_ key and a POST_ key. The plain
     * DERIVATION key sits just above these two. The same layout repeats for expansion, validation,
     * confirmation and assimilation, and for the two component generation phases below.
     */
    public static final String UI_DEBUGGER_FORM_PHASE_PRE_DERIVATION = "UI_DEBUGGER_FORM_PHASE_PRE_DERIVATION";
    public static final String UI_DEBUGGER_FORM_PHASE_POST_DERIVATION = "UI_DEBUGGER_FORM_PHASE_POST_DERIVATION";
    public static final String UI_DEBUGGER_FORM_PHASE_EXPANSION = "UI_DEBUGGER_FORM_PHASE_EXPANSION";
    public static final String UI_DEBUGGER_FORM_PHASE_PRE_EXPANSION = "UI_DEBUGGER_FORM_PHASE_PRE_EXPANSION";
    public static final String UI_DEBUGGER_FORM_PHASE_POST_EXPANSION = "UI_DEBUGGER_FORM_PHASE_POST_EXPANSION";
    public static final String UI_DEBUGGER_FORM_PHASE_VALIDATION = "UI_DEBUGGER_FORM_PHASE_VALIDATION";
    public static final String UI_DEBUGGER_FORM_PHASE_PRE_VALIDATION = "UI_DEBUGGER_FORM_PHASE_PRE_VALIDATION";
    public static final String UI_DEBUGGER_FORM_PHASE_POST_VALIDATION = "UI_DEBUGGER_FORM_PHASE_POST_VALIDATION";
    public static final String UI_DEBUGGER_FORM_PHASE_CONFIRMATION = "UI_DEBUGGER_FORM_PHASE_CONFIRMATION";
    public static final String UI_DEBUGGER_FORM_PHASE_PRE_CONFIRMATION = "UI_DEBUGGER_FORM_PHASE_PRE_CONFIRMATION";
    public static final String UI_DEBUGGER_FORM_PHASE_POST_CONFIRMATION = "UI_DEBUGGER_FORM_PHASE_POST_CONFIRMATION";
    public static final String UI_DEBUGGER_FORM_PHASE_ASSIMILATION = "UI_DEBUGGER_FORM_PHASE_ASSIMILATION";
    public static final String UI_DEBUGGER_FORM_PHASE_PRE_ASSIMILATION = "UI_DEBUGGER_FORM_PHASE_PRE_ASSIMILATION";
    public static final String UI_DEBUGGER_FORM_PHASE_POST_ASSIMILATION = "UI_DEBUGGER_FORM_PHASE_POST_ASSIMILATION";

    /**
     * Component generation is split into root and sub component phases. Each is laid out as plain,
     * PRE_ and POST_ like the other form phases.
     */
    public static final String UI_DEBUGGER_FORM_PHASE_ROOT_COMPONENT_GENERATION = "UI_DEBUGGER_FORM_PHASE_ROOT_COMPONENT_GENERATION";
    public static final String UI_DEBUGGER_FORM_PHASE_PRE_ROOT_COMPONENT_GENERATION = "UI_DEBUGGER_FORM_PHASE_PRE_ROOT_COMPONENT_GENERATION";
    public static final String UI_DEBUGGER_FORM_PHASE_POST_ROOT_COMPONENT_GENERATION = "UI_DEBUGGER_FORM_PHASE_POST_ROOT_COMPONENT_GENERATION";
    public static final String UI_DEBUGGER_FORM_PHASE_SUB_COMPONENT_GENERATION = "UI_DEBUGGER_FORM_PHASE_SUB_COMPONENT_GENERATION";
    public static final String UI_DEBUGGER_FORM_PHASE_PRE_SUB_COMPONENT_GENERATION = "UI_DEBUGGER_FORM_PHASE_PRE_SUB_COMPONENT_GENERATION";
    public static final String UI_DEBUGGER_FORM_PHASE_POST_SUB_COMPONENT_GENERATION = "UI_DEBUGGER_FORM_PHASE_POST_SUB_COMPONENT_GENERATION";
    
    /**
     * View phases use the same three-key layout for create, get, checkout, checkin, commit,
     * unlock, refresh, delete and custom. Adding a phase in this layout means adding three keys:
     * the plain one, PRE_ and POST_.
     */
    public static final String UI_DEBUGGER_VIEW_PHASE_CREATE = "UI_DEBUGGER_VIEW_PHASE_CREATE";
    public static final String UI_DEBUGGER_VIEW_PHASE_PRE_CREATE = "UI_DEBUGGER_VIEW_PHASE_PRE_CREATE";
    public static final String UI_DEBUGGER_VIEW_PHASE_POST_CREATE = "UI_DEBUGGER_VIEW_PHASE_POST_CREATE";
    public static final String UI_DEBUGGER_VIEW_PHASE_GET = "UI_DEBUGGER_VIEW_PHASE_GET";
    public static final String UI_DEBUGGER_VIEW_PHASE_PRE_GET = "UI_DEBUGGER_VIEW_PHASE_PRE_GET";
    public static final String UI_DEBUGGER_VIEW_PHASE_POST_GET = "UI_DEBUGGER_VIEW_PHASE_POST_GET";
    public static final String UI_DEBUGGER_VIEW_PHASE_CHECKOUT = "UI_DEBUGGER_VIEW_PHASE_CHECKOUT";
    public static final String UI_DEBUGGER_VIEW_PHASE_PRE_CHECKOUT = "UI_DEBUGGER_VIEW_PHASE_PRE_CHECKOUT";
    public static final String UI_DEBUGGER_VIEW_PHASE_POST_CHECKOUT = "UI_DEBUGGER_VIEW_PHASE_POST_CHECKOUT";
    public static final String UI_DEBUGGER_VIEW_PHASE_CHECKIN = "UI_DEBUGGER_VIEW_PHASE_CHECKIN";
    public static final String UI_DEBUGGER_VIEW_PHASE_PRE_CHECKIN = "UI_DEBUGGER_VIEW_PHASE_PRE_CHECKIN";
    public static final String UI_DEBUGGER_VIEW_PHASE_POST_CHECKIN = "UI_DEBUGGER_VIEW_PHASE_POST_CHECKIN";
    public static final String UI_DEBUGGER_VIEW_PHASE_COMMIT = "UI_DEBUGGER_VIEW_PHASE_COMMIT";
    public static final String UI_DEBUGGER_VIEW_PHASE_PRE_COMMIT = "UI_DEBUGGER_VIEW_PHASE_PRE_COMMIT";
    public static final String UI_DEBUGGER_VIEW_PHASE_POST_COMMIT = "UI_DEBUGGER_VIEW_PHASE_POST_COMMIT";
    public static final String UI_DEBUGGER_VIEW_PHASE_UNLOCK = "UI_DEBUGGER_VIEW_PHASE_UNLOCK";
    public static final String UI_DEBUGGER_VIEW_PHASE_PRE_UNLOCK = "UI_DEBUGGER_VIEW_PHASE_PRE_UNLOCK";
    public static final String UI_DEBUGGER_VIEW_PHASE_POST_UNLOCK = "UI_DEBUGGER_VIEW_PHASE_POST_UNLOCK";
    public static final String UI_DEBUGGER_VIEW_PHASE_REFRESH = "UI_DEBUGGER_VIEW_PHASE_REFRESH";
    public static final String UI_DEBUGGER_VIEW_PHASE_PRE_REFRESH = "UI_DEBUGGER_VIEW_PHASE_PRE_REFRESH";
    public static final String UI_DEBUGGER_VIEW_PHASE_POST_REFRESH = "UI_DEBUGGER_VIEW_PHASE_POST_REFRESH";
    public static final String UI_DEBUGGER_VIEW_PHASE_DELETE = "UI_DEBUGGER_VIEW_PHASE_DELETE";
    public static final String UI_DEBUGGER_VIEW_PHASE_PRE_DELETE = "UI_DEBUGGER_VIEW_PHASE_PRE_DELETE";
    public static final String UI_DEBUGGER_VIEW_PHASE_POST_DELETE = "UI_DEBUGGER_VIEW_PHASE_POST_DELETE";
    public static final String UI_DEBUGGER_VIEW_PHASE_CUSTOM = "UI_DEBUGGER_VIEW_PHASE_CUSTOM";
    public static final String UI_DEBUGGER_VIEW_PHASE_PRE_CUSTOM = "UI_DEBUGGER_VIEW_PHASE_PRE_CUSTOM";
    public static final String UI_DEBUGGER_VIEW_PHASE_POST_CUSTOM = "UI_DEBUGGER_VIEW_PHASE_POST_CUSTOM";    
    
    public static final String UI_DEBUGGER_ERROR_MSG_ALREADY_DEBUGGING = "UI_DEBUGGER_ERROR_MSG_ALREADY_DEBUGGING";
    public static final String UI_DEBUGGER_ERROR_MSG_DEBUGGING_DISABLED = "UI_DEBUGGER_ERROR_MSG_DEBUGGING_DISABLED";
    
    /**
     * There are seven virtual thread state keys, one per state name. Their order here has no
     * effect, because code refers to interface constants by name, not by position.
     */
    public static final String UI_DEBUGGER_VIRTUAL_THREAD_STATE_READY = "UI_DEBUGGER_VIRTUAL_THREAD_STATE_READY";
    public static final String UI_DEBUGGER_VIRTUAL_THREAD_STATE_EXECUTING = "UI_DEBUGGER_VIRTUAL_THREAD_STATE_EXECUTING";
    public static final String UI_DEBUGGER_VIRTUAL_THREAD_STATE_PENDING_INBOUND = "UI_DEBUGGER_VIRTUAL_THREAD_STATE_PENDING_INBOUND";
    public static final String UI_DEBUGGER_VIRTUAL_THREAD_STATE_PENDING_OUTBOUND= "UI_DEBUGGER_VIRTUAL_THREAD_STATE_PENDING_OUTBOUND";
    public static final String UI_DEBUGGER_VIRTUAL_THREAD_STATE_INACTIVE = "UI_DEBUGGER_VIRTUAL_THREAD_STATE_INACTIVE";
    public static final String UI_DEBUGGER_VIRTUAL_THREAD_STATE_PENDING_RESULT = "UI_DEBUGGER_VIRTUAL_THREAD_STATE_PENDING_RESULT";
    public static final String UI_DEBUGGER_VIRTUAL_THREAD_STATE_RESULT_COMPLETE = "UI_DEBUGGER_VIRTUAL_THREAD_STATE_RESULT_COMPLETE";
    
    //----------------
    // Refresh When Debugging Warning
    //----------------
    public static final String UI_DEBUGGER_REFRESH_WHEN_DEBUGGING_WARNING_TITLE = "UI_DEBUGGER_REFRESH_WHEN_DEBUGGING_WARNING_TITLE";
    public static final String UI_DEBUGGER_REFRESH_WHEN_DEBUGGING_WARNING_MESSAGE = "UI_DEBUGGER_REFRESH_WHEN_DEBUGGING_WARNING_MESSAGE";
    
    //----------------
    // Actions
    //----------------
    public static final String UI_DEBUGGER_LAUNCH_DIALOG_TITLE = "UI_DEBUGGER_LAUNCH_DIALOG_TITLE";
    public static final String UI_DEBUGGER_LAUNCH_DIALOG_UNSAVED_WARNING = "UI_DEBUGGER_LAUNCH_DIALOG_UNSAVED_WARNING";
    public static final String UI_DEBUGGER_LAUNCH_DIALOG_LOCAL_ERROR = "UI_DEBUGGER_LAUNCH_DIALOG_LOCAL_ERROR";
    public static final String UI_DEBUGGER_LAUNCH_OPTION_BORDER_TITLE = "UI_DEBUGGER_LAUNCH_OPTION_BORDER_TITLE";
    public static final String UI_DEBUGGER_LAUNCH_OPTION_OPEN_BPE_SOURCES = "UI_DEBUGGER_LAUNCH_OPTION_OPEN_BPE_SOURCES";
    
    /**
     * Named and anonymous breakpoints each get their own "all" key. The anonymous case also has
     * its own source name key under the misc keys.
     */
    public static final String UI_DEBUGGER_BREAKPOINTS_DIALOG_ALL_NAMED = "UI_DEBUGGER_BREAKPOINTS_DIALOG_ALL_NAMED";
    public static final String UI_DEBUGGER_BREAKPOINTS_DIALOG_ALL_ANONYMOUS = "UI_DEBUGGER_BREAKPOINTS_DIALOG_ALL_ANONYMOUS";
    public static final String UI_DEBUGGER_BREAKPOINTS_DIALOG_TITLE = "UI_DEBUGGER_BREAKPOINTS_DIALOG_TITLE";
    public static final String UI_DEBUGGER_BREAKPOINTS_DIALOG_GLOBAL = "UI_DEBUGGER_BREAKPOINTS_DIALOG_GLOBAL";
    public static final String UI_DEBUGGER_BREAKPOINTS_DIALOG_VIEW_CYCLE = "UI_DEBUGGER_BREAKPOINTS_DIALOG_VIEW_CYCLE";    
    public static final String UI_DEBUGGER_BREAKPOINTS_DIALOG_FORM_CYCLE = "UI_DEBUGGER_BREAKPOINTS_DIALOG_FORM_CYCLE";
    public static final String UI_DEBUGGER_BREAKPOINTS_DIALOG_SOURCES = "UI_DEBUGGER_BREAKPOINTS_DIALOG_SOURCES";
    public static final String UI_DEBUGGER_BREAKPOINTS_DIALOG_SOURCES_SELECT = "UI_DEBUGGER_BREAKPOINTS_DIALOG_SOURCES_SELECT";
    public static final String UI_DEBUGGER_BREAKPOINTS_DIALOG_SOURCES_DELETE = "UI_DEBUGGER_BREAKPOINTS_DIALOG_SOURCES_DELETE";
    
    /**
     * These debugger action keys are declared one per action. Adding an action in the same style
     * means adding a key whose value matches its name.
     */
    public static final String UI_DEBUGGER_ACTIONS_START_DEBUGGING = "UI_DEBUGGER_ACTIONS_START_DEBUGGING";
    public static final String UI_DEBUGGER_ACTIONS_STOP_DEBUGGING = "UI_DEBUGGER_ACTIONS_STOP_DEBUGGING";
    public static final String UI_DEBUGGER_ACTIONS_CONTINUE = "UI_DEBUGGER_ACTIONS_CONTINUE";
    public static final String UI_DEBUGGER_ACTIONS_STEP_INTO = "UI_DEBUGGER_ACTIONS_STEP_INTO";
    public static final String UI_DEBUGGER_ACTIONS_STEP_OVER = "UI_DEBUGGER_ACTIONS_STEP_OVER";
    public static final String UI_DEBUGGER_ACTIONS_STEP_OUT = "UI_DEBUGGER_ACTIONS_STEP_OUT";
    public static final String UI_DEBUGGER_ACTIONS_SELECT_CURRENT_LINE = "UI_DEBUGGER_ACTIONS_SELECT_CURRENT_LINE";
    public static final String UI_DEBUGGER_ACTIONS_BREAKPOINTS = "UI_DEBUGGER_ACTIONS_BREAKPOINTS";
    public static final String UI_DEBUGGER_ACTIONS_OPEN_REPO_OBJECT = "UI_DEBUGGER_ACTIONS_OPEN_REPO_OBJECT";
    public static final String UI_DEBUGGER_ACTIONS_REFRESH_SOURCES = "UI_DEBUGGER_ACTIONS_REFRESH_SOURCES";
    public static final String UI_DEBUGGER_ACTIONS_CLOSE = "UI_DEBUGGER_ACTIONS_CLOSE";
    
    
    //----------------
    // Main Window
    //----------------    
    public static final String UI_DEBUGGER_MAIN_WINDOW_TITLE = "UI_DEBUGGER_MAIN_WINDOW_TITLE";
    public static final String UI_DEBUGGER_MAIN_MENU_FILE = "UI_DEBUGGER_MAIN_MENU_FILE";
    public static final String UI_DEBUGGER_MAIN_MENU_DEBUG = "UI_DEBUGGER_MAIN_MENU_DEBUG";
    
    //----------------
    // Breakpoints Panel
    //----------------
    public static final String UI_DEBUGGER_BREAKPOINTS_PANEL_TITLE = "UI_DEBUGGER_BREAKPOINTS_PANEL_TITLE";
    
    //----------------
    // Stack Trace Panel
    //----------------
    public static final String UI_DEBUGGER_STACK_TRACE_PANEL_TITLE = "UI_DEBUGGER_STACK_TRACE_PANEL_TITLE";
    /**
     * Each panel has its own NOT_AVAILABLE key instead of sharing one, as do the last value,
     * variables and workflow case panels below. Text for one panel can therefore change without
     * touching the others.
     */
    public static final String UI_DEBUGGER_STACK_TRACE_PANEL_NOT_AVAILABLE = "UI_DEBUGGER_STACK_TRACE_PANEL_NOT_AVAILABLE";
    
    //----------------
    // Last Value Panel
    //----------------
    public static final String UI_DEBUGGER_LAST_VALUE_PANEL_TITLE = "UI_DEBUGGER_LAST_VALUE_PANEL_TITLE";
    public static final String UI_DEBUGGER_LAST_VALUE_PANEL_NOT_AVAILABLE = "UI_DEBUGGER_LAST_VALUE_PANEL_NOT_AVAILABLE";
    
    //----------------
    // Variables Panel
    //----------------
    public static final String UI_DEBUGGER_VARIABLES_PANEL_TITLE = "UI_DEBUGGER_VARIABLES_PANEL_TITLE";
    public static final String UI_DEBUGGER_VARIABLES_PANEL_NOT_AVAILABLE = "UI_DEBUGGER_VARIABLES_PANEL_NOT_AVAILABLE";
    /**
     * UNINITIALIZED is a separate key from NOT_AVAILABLE for the variables panel, so the two
     * states can carry different text.
     */
    public static final String UI_DEBUGGER_VARIABLES_PANEL_UNINITIALIZED = "UI_DEBUGGER_VARIABLES_PANEL_UNINITIALIZED";
    public static final String UI_DEBUGGER_VARIABLES_PANEL_OPEN_DEFINITION = "UI_DEBUGGER_VARIABLES_PANEL_OPEN_DEFINITION";
    
    //----------------
    // Workflow Case Panel
    //----------------
    public static final String UI_DEBUGGER_WFCASE_PANEL_TITLE = "UI_DEBUGGER_WFCASE_PANEL_TITLE";
    public static final String UI_DEBUGGER_WFCASE_PANEL_NOT_AVAILABLE = "UI_DEBUGGER_WFCASE_PANEL_NOT_AVAILABLE";
    
    //----------------
    // Context Details
    //----------------
    public static final String UI_DEBUGGER_CONTEXT_DETAILS_TITLE = "UI_DEBUGGER_CONTEXT_DETAILS_TITLE";

    //----------------
    // Sources Panel
    //----------------
    public static final String UI_DEBUGGER_SOURCES_PANEL_TITLE = "UI_DEBUGGER_SOURCES_PANEL_TITLE";
    public static final String UI_DEBUGGER_SOURCES_PANEL_CLOSE_SOURCE = "UI_DEBUGGER_SOURCES_PANEL_CLOSE_SOURCE";

    //----------------
    // Stack Panel
    //----------------
    public static final String UI_DEBUGGER_STACK_PANEL_TITLE = "UI_DEBUGGER_STACK_PANEL_TITLE";
    /**
     * The stack panel keeps separate keys for stepping and suspended threads, for a missing line
     * and a line number, and for begin and end markers. Each can be worded on its own.
     */
    public static final String UI_DEBUGGER_STACK_PANEL_NO_SUSPENDED_THREADS = "UI_DEBUGGER_STACK_PANEL_NO_SUSPENDED_THREADS";
    public static final String UI_DEBUGGER_STACK_PANEL_THREAD_STEPPING = "UI_DEBUGGER_STACK_PANEL_THREAD_STEPPING";
    public static final String UI_DEBUGGER_STACK_PANEL_THREAD_SUSPENDED = "UI_DEBUGGER_STACK_PANEL_THREAD_SUSPENDED";
    public static final String UI_DEBUGGER_STACK_PANEL_LINE_NOT_AVAILABLE = "UI_DEBUGGER_STACK_PANEL_LINE_NOT_AVAILABLE";    
    public static final String UI_DEBUGGER_STACK_PANEL_LINE_NUMBER = "UI_DEBUGGER_STACK_PANEL_LINE_NUMBER";    
    public static final String UI_DEBUGGER_STACK_PANEL_BEGIN = "UI_DEBUGGER_STACK_PANEL_BEGIN";
    public static final String UI_DEBUGGER_STACK_PANEL_END = "UI_DEBUGGER_STACK_PANEL_END";
    public static final String UI_DEBUGGER_STACK_PANEL_VIRTUAL_THREAD = "UI_DEBUGGER_STACK_PANEL_VIRTUAL_THREAD";
    
    //----------------
    // Tasks
    //----------------
    public static final String UI_DEBUGGER_REFRESHING_SOURCES_WAIT = "UI_DEBUGGER_REFRESHING_SOURCES_WAIT";
    
    //----------------
    // Misc...
    //----------------
    public static final String UI_DEBUGGER_ANONYMOUS_SOURCE_NAME = "UI_DEBUGGER_ANONYMOUS_SOURCE_NAME";
    
    public static final String UI_DEBUGGER_STEP_INTO_MANUAL_ACTION_TITLE = "UI_DEBUGGER_STEP_INTO_MANUAL_ACTION_TITLE";
    
}
