package com.garrefen.msgcat;

/**
 * Every field here is a compile-time String constant whose value spells out its own identifier.
 * The value and the name must stay identical, because code may use either one where the other is
 * expected.
 */
public interface Messages
{
  /**
   * Interface fields are implicitly public, static and final, so the explicit modifiers change
   * nothing. The severity keys follow a pattern of a label, its help text, and an available and
   * selected pair. Components, servers, resources and statuses repeat this pattern, so a new group
   * of that kind should provide all four keys.
   */
  public static final String UI_REPTS_XML_SEVERITY_LABEL = "UI_REPTS_XML_SEVERITY_LABEL";
  public static final String UI_REPTS_XML_SEVERITY_LABEL_HELP = "UI_REPTS_XML_SEVERITY_LABEL_HELP";
  public static final String UI_REPTS_XML_AVAIL_SEVERITY_LABEL = "UI_REPTS_XML_AVAIL_SEVERITY_LABEL";
  public static final String UI_REPTS_XML_SELECTED_SEVERITY_LABEL = "UI_REPTS_XML_SELECTED_SEVERITY_LABEL";
  /**
   * These three severity choices are plain keys. They hold no ranking or numeric level, so any
   * ordering among them has to come from the code that uses them.
   */
  public static final String UI_REPTS_XML_SEVERITY_FATAL = "UI_REPTS_XML_SEVERITY_FATAL";
  public static final String UI_REPTS_XML_SEVERITY_ERROR = "UI_REPTS_XML_SEVERITY_ERROR";
  public static final String UI_REPTS_XML_SEVERITY_WARNING = "UI_REPTS_XML_SEVERITY_WARNING";
  public static final String UI_REPTS_XML_COMPONENT_LABEL = "UI_REPTS_XML_COMPONENT_LABEL";
  public static final String UI_REPTS_XML_COMPONENT_LABEL_HELP = "UI_REPTS_XML_COMPONENT_LABEL_HELP";
  public static final String UI_REPTS_XML_AVAIL_COMPONENT_LABEL = "UI_REPTS_XML_AVAIL_COMPONENT_LABEL";
  public static final String UI_REPTS_XML_SELECTED_COMPONENT_LABEL = "UI_REPTS_XML_SELECTED_COMPONENT_LABEL";
  public static final String UI_REPTS_XML_ERRCODE_LABEL = "UI_REPTS_XML_ERRCODE_LABEL";
  public static final String UI_REPTS_XML_ERRCODE_LABEL_HELP = "UI_REPTS_XML_ERRCODE_LABEL_HELP";
  /**
   * The two selection keys that follow, by user names and by the users' manager, are the choices
   * for this selection label.
   */
  public static final String UI_REPTS_XML_REPT_SELECTION = "UI_REPTS_XML_REPT_SELECTION";
  public static final String UI_REPTS_XML_REPT_SELECTION_HELP = "UI_REPTS_XML_REPT_SELECTION_HELP";
  public static final String UI_REPTS_XML_REPT_SELECTION_BY_USER_NAMES = "UI_REPTS_XML_REPT_SELECTION_BY_USER_NAMES";
  public static final String UI_REPTS_XML_REPT_SELECTION_BY_USERS_MANAGER = "UI_REPTS_XML_REPT_SELECTION_BY_USERS_MANAGER";
  public static final String UI_REPTS_XML_REPT_TIMELINE_LABEL = "UI_REPTS_XML_REPT_TIMELINE_LABEL";
  public static final String UI_REPTS_XML_REPT_TIMELINE_LABEL_HELP = "UI_REPTS_XML_REPT_TIMELINE_LABEL_HELP";
  public static final String UI_REPTS_XML_CHART_TYPE_LABEL = "UI_REPTS_XML_CHART_TYPE_LABEL";
  public static final String UI_REPTS_XML_CHART_TYPE_LABEL_HELP = "UI_REPTS_XML_CHART_TYPE_LABEL_HELP";
  /**
   * The day counts appear only in the names of these timeline keys, and no constant here holds a
   * number. A window length has to be defined by the code that uses the key, not read from the
   * string.
   */
  public static final String UI_REPTS_XML_TODAY = "UI_REPTS_XML_TODAY";
  public static final String UI_REPTS_XML_PREV_7_DAYS = "UI_REPTS_XML_PREV_7_DAYS";
  public static final String UI_REPTS_XML_PREV_30_DAYS = "UI_REPTS_XML_PREV_30_DAYS";
  public static final String UI_REPTS_XML_PREV_60_DAYS = "UI_REPTS_XML_PREV_60_DAYS";
  public static final String UI_REPTS_XML_DATE_RANGE = "UI_REPTS_XML_DATE_RANGE";
  /**
   * The from and to labels form one pair. They are meant to be used together with the date-range
   * choice above rather than with the fixed day windows.
   */
  public static final String UI_REPTS_XML_INCLUDE_FROM_LABEL = "UI_REPTS_XML_INCLUDE_FROM_LABEL";
  public static final String UI_REPTS_XML_INCLUDE_TO_LABEL = "UI_REPTS_XML_INCLUDE_TO_LABEL";
  public static final String UI_REPTS_XML_MAX_USER_RECS_DISP_LABEL = "UI_REPTS_XML_MAX_USER_RECS_DISP_LABEL";
  public static final String UI_REPTS_XML_MAX_RECS_DISP_LABEL = "UI_REPTS_XML_MAX_RECS_DISP_LABEL";
  public static final String UI_REPTS_XML_MAX_RECS_PER_PAGE_LABEL = "UI_REPTS_XML_MAX_RECS_PER_PAGE_LABEL";
  public static final String UI_REPTS_XML_INCLUDE_WHEN_LABEL = "UI_REPTS_XML_INCLUDE_WHEN_LABEL";
  /**
   * The newest and oldest keys give the two choices for the include-when label. The
   * include-when-end key that follows is a separate key and not a third choice.
   */
  public static final String UI_REPTS_XML_NEWEST = "UI_REPTS_XML_NEWEST";
  public static final String UI_REPTS_XML_OLDEST = "UI_REPTS_XML_OLDEST";
  public static final String UI_REPTS_XML_INCLUDE_WHEN_END_LABEL = "UI_REPTS_XML_INCLUDE_WHEN_END_LABEL";
  public static final String UI_REPTS_XML_SELECT_ORGS_MSG = "UI_REPTS_XML_SELECT_ORGS_MSG";
  public static final String UI_REPTS_XML_CONFIG_COLS_HEAD_LABEL = "UI_REPTS_XML_CONFIG_COLS_HEAD_LABEL";
  public static final String UI_REPTS_XML_CONFIG_COLS_SUBTEXT_LABEL = "UI_REPTS_XML_CONFIG_COLS_SUBTEXT_LABEL";
  public static final String UI_REPTS_XML_X_AXIS_ATTR_LABEL = "UI_REPTS_XML_X_AXIS_ATTR_LABEL";
  public static final String UI_REPTS_XML_X_AXIS_ATTR_LABEL_HELP = "UI_REPTS_XML_X_AXIS_ATTR_LABEL_HELP";
  public static final String UI_REPTS_XML_Y_AXIS_ATTR_LABEL = "UI_REPTS_XML_Y_AXIS_ATTR_LABEL";
  public static final String UI_REPTS_XML_Y_AXIS_ATTR_LABEL_HELP = "UI_REPTS_XML_Y_AXIS_ATTR_LABEL_HELP";
  public static final String UI_REPTS_XML_SELECT_COLOR_LABEL = "UI_REPTS_XML_SELECT_COLOR_LABEL";
  /**
   * Declaration order among the colour keys has no effect, since each value depends only on its
   * own name. A new colour can go anywhere in the list without changing the existing keys.
   */
  public static final String UI_REPTS_XML_AQUA = "UI_REPTS_XML_AQUA";
  public static final String UI_REPTS_XML_BLACK = "UI_REPTS_XML_BLACK";
  public static final String UI_REPTS_XML_BLUE = "UI_REPTS_XML_BLUE";
  public static final String UI_REPTS_XML_BROWN = "UI_REPTS_XML_BROWN";
  public static final String UI_REPTS_XML_CYAN = "UI_REPTS_XML_CYAN";
  public static final String UI_REPTS_XML_GRAY = "UI_REPTS_XML_GRAY";
  public static final String UI_REPTS_XML_GREEN = "UI_REPTS_XML_GREEN";
  public static final String UI_REPTS_XML_MAGENTA = "UI_REPTS_XML_MAGENTA";
  public static final String UI_REPTS_XML_ORANGE = "UI_REPTS_XML_ORANGE";
  public static final String UI_REPTS_XML_RED = "UI_REPTS_XML_RED";
  public static final String UI_REPTS_XML_PINK = "UI_REPTS_XML_PINK";
  public static final String UI_REPTS_XML_PURPLE = "UI_REPTS_XML_PURPLE";
  public static final String UI_REPTS_XML_WHITE = "UI_REPTS_XML_WHITE";
  public static final String UI_REPTS_XML_YELLOW = "UI_REPTS_XML_YELLOW";
  public static final String UI_REPTS_XML_ADD_ROW = "UI_REPTS_XML_ADD_ROW";
  public static final String UI_REPTS_XML_REMOVE_ROW = "UI_REPTS_XML_REMOVE_ROW";
  public static final String UI_REPTS_XML_CONFIG_YAXIS_HEAD_LABEL = "UI_REPTS_XML_CONFIG_YAXIS_HEAD_LABEL";
  public static final String UI_REPTS_XML_CONFIG_YAXIS_SUBTEXT_LABEL = "UI_REPTS_XML_CONFIG_YAXIS_SUBTEXT_LABEL";
  public static final String UI_REPTS_XML_WHERE_DATE_INCLUDES = "UI_REPTS_XML_WHERE_DATE_INCLUDES";
  public static final String UI_REPTS_XML_INCLUDE_ACCOUNT_ACTIVITY = "UI_REPTS_XML_INCLUDE_ACCOUNT_ACTIVITY";
  public static final String UI_REPTS_XML_INCLUDE_PASSWORD_ACTIVITY = "UI_REPTS_XML_INCLUDE_PASSWORD_ACTIVITY";
  /**
   * Names ending in _HELP are paired with the key of the same stem. If a stem is renamed, its help
   * key should be renamed with it so the pair still matches.
   */
  public static final String UI_REPTS_XML_REPORT_USERS_ONLY = "UI_REPTS_XML_REPORT_USERS_ONLY";
  public static final String UI_REPTS_XML_REPORT_USERS_ONLY_AUX = "UI_REPTS_XML_REPORT_USERS_ONLY_AUX";
  public static final String UI_REPTS_XML_REPORT_USERS_ONLY_HELP = "UI_REPTS_XML_REPORT_USERS_ONLY_HELP";
  public static final String UI_REPTS_XML_REPORT_USERS_ONLY_AUX_HELP = "UI_REPTS_XML_REPORT_USERS_ONLY_AUX_HELP";
  public static final String UI_REPTS_XML_REPORT_ROLES_ONLY = "UI_REPTS_XML_REPORT_ROLES_ONLY";
  public static final String UI_REPTS_XML_REPORT_ROLES_ONLY_HELP = "UI_REPTS_XML_REPORT_ROLES_ONLY_HELP";
  public static final String UI_REPTS_XML_REPORT_ROLES_ONLY_AUX_HELP = "UI_REPTS_XML_REPORT_ROLES_ONLY_AUX_HELP";
  public static final String UI_REPTS_XML_REPORT_ROLES_TYPE = "UI_REPTS_XML_REPORT_ROLES_TYPE";
  public static final String UI_REPTS_XML_REPORT_ROLES_TYPE_HELP = "UI_REPTS_XML_REPORT_ROLES_TYPE_HELP";
  public static final String UI_REPTS_XML_REPORT_ONLY_CONTAINS_ROLE = "UI_REPTS_XML_REPORT_ONLY_CONTAINS_ROLE";
  public static final String UI_REPTS_XML_REPORT_ONLY_CONTAINS_ROLE_HELP = "UI_REPTS_XML_REPORT_ONLY_CONTAINS_ROLE_HELP";
  public static final String UI_REPTS_XML_REPORT_ROLES_STATUS = "UI_REPTS_XML_REPORT_ROLES_STATUS";
  public static final String UI_REPTS_XML_REPORT_ROLES_STATUS_HELP = "UI_REPTS_XML_REPORT_ROLES_STATUS_HELP";
  public static final String UI_REPTS_XML_REPORT_ROLES_DISABLED = "UI_REPTS_XML_REPORT_ROLES_DISABLED";
  public static final String UI_REPTS_XML_REPORT_ROLES_ENABLED = "UI_REPTS_XML_REPORT_ROLES_ENABLED";
  public static final String UI_REPTS_XML_AVAIL_OBJ_TYPES = "UI_REPTS_XML_AVAIL_OBJ_TYPES";
  public static final String UI_REPTS_XML_SELECTED_OBJ_TYPES = "UI_REPTS_XML_SELECTED_OBJ_TYPES";
  public static final String UI_REPTS_XML_OBJ_TYPES = "UI_REPTS_XML_OBJ_TYPES";
  public static final String UI_REPTS_XML_REPORT_ONLY_ADMINS = "UI_REPTS_XML_REPORT_ONLY_ADMINS";
  public static final String UI_REPTS_XML_REPORT_ONLY_ADMINS_HELP = "UI_REPTS_XML_REPORT_ONLY_ADMINS_HELP";
  public static final String UI_REPTS_XML_REPORT_ONLY_ADMIN_ROLES = "UI_REPTS_XML_REPORT_ONLY_ADMIN_ROLES";
  public static final String UI_REPTS_XML_REPORT_ONLY_ADMIN_ROLES_HELP = "UI_REPTS_XML_REPORT_ONLY_ADMIN_ROLES_HELP";
  public static final String UI_REPTS_XML_REPORT_ONLY_ROLES = "UI_REPTS_XML_REPORT_ONLY_ROLES";
  public static final String UI_REPTS_XML_REPORT_ONLY_ROLES_HELP = "UI_REPTS_XML_REPORT_ONLY_ROLES_HELP";
  public static final String UI_REPTS_XML_REPORT_ONLY_ROLES_ASSN_RES = "UI_REPTS_XML_REPORT_ONLY_ROLES_ASSN_RES";
  public static final String UI_REPTS_XML_REPORT_ONLY_ROLES_ASSN_RES_HELP = "UI_REPTS_XML_REPORT_ONLY_ROLES_ASSN_RES_HELP";
  public static final String UI_REPTS_XML_REPORT_ONLY_USERS = "UI_REPTS_XML_REPORT_ONLY_USERS";
  public static final String UI_REPTS_XML_REPORT_ONLY_USERS_HELP = "UI_REPTS_XML_REPORT_ONLY_USERS_HELP";
  /**
   * Available and selected are generic list captions shared by several report options, not tied to
   * a single filter.
   */
  public static final String UI_REPTS_XML_REPORT_AVAILABLE = "UI_REPTS_XML_REPORT_AVAILABLE";
  public static final String UI_REPTS_XML_REPORT_SELECTED = "UI_REPTS_XML_REPORT_SELECTED";
  public static final String UI_REPTS_XML_REPORT_ONLY_USERS_ASSN_ROLE = "UI_REPTS_XML_REPORT_ONLY_USERS_ASSN_ROLE";
  public static final String UI_REPTS_XML_REPORT_ONLY_USERS_ASSN_ROLE_HELP = "UI_REPTS_XML_REPORT_ONLY_USERS_ASSN_ROLE_HELP";
  public static final String UI_REPTS_XML_REPORT_ONLY_USERS_DIRECT_ASSN_ROLE = "UI_REPTS_XML_REPORT_ONLY_USERS_DIRECT_ASSN_ROLE";
  public static final String UI_REPTS_XML_REPORT_ONLY_USERS_DIRECT_ASSN_ROLE_HELP = "UI_REPTS_XML_REPORT_ONLY_USERS_DIRECT_ASSN_ROLE_HELP";
  public static final String UI_REPTS_XML_REPORT_ONLY_USERS_ASSN_RES = "UI_REPTS_XML_REPORT_ONLY_USERS_ASSN_RES";
  public static final String UI_REPTS_XML_REPORT_ONLY_USERS_ASSN_RES_HELP = "UI_REPTS_XML_REPORT_ONLY_USERS_ASSN_RES_HELP";
  public static final String UI_REPTS_XML_REPORT_ONLY_PENDING_CHANGES = "UI_REPTS_XML_REPORT_ONLY_PENDING_CHANGES";
  public static final String UI_REPTS_XML_REPORT_ONLY_PENDING_CHANGES_HELP = "UI_REPTS_XML_REPORT_ONLY_PENDING_CHANGES_HELP";
  public static final String UI_REPTS_XML_REPORT_ONLY_ACCTS_ON_RESOURCE = "UI_REPTS_XML_REPORT_ONLY_ACCTS_ON_RESOURCE";
  /**
   * The include and exclude keys are the two choices for the on-resource filter above them. The
   * situation pair below follows the same pattern for the in-situation filter.
   */
  public static final String UI_REPTS_XML_REPORT_INCLUDE_RESOURCES = "UI_REPTS_XML_REPORT_INCLUDE_RESOURCES";
  public static final String UI_REPTS_XML_REPORT_EXCLUDE_RESOURCES = "UI_REPTS_XML_REPORT_EXCLUDE_RESOURCES";
  public static final String UI_REPTS_XML_REPORT_ONLY_ACCTS_NAMED = "UI_REPTS_XML_REPORT_ONLY_ACCTS_NAMED";
  public static final String UI_REPTS_XML_REPORT_ONLY_ACCTS_IN_SITUATION = "UI_REPTS_XML_REPORT_ONLY_ACCTS_IN_SITUATION";
  public static final String UI_REPTS_XML_REPORT_INCLUDE_SITUATIONS = "UI_REPTS_XML_REPORT_INCLUDE_SITUATIONS";
  public static final String UI_REPTS_XML_REPORT_EXCLUDE_SITUATIONS = "UI_REPTS_XML_REPORT_EXCLUDE_SITUATIONS";
  public static final String UI_REPTS_XML_REPORT_ONLY_ACCTS_OWNED_BY = "UI_REPTS_XML_REPORT_ONLY_ACCTS_OWNED_BY";
  public static final String UI_REPTS_XML_REPORT_ATTR_ACCOUNTID = "UI_REPTS_XML_REPORT_ATTR_ACCOUNTID";
  public static final String UI_REPTS_XML_REPORT_SELECT_USER_ATTRIBUTES = "UI_REPTS_XML_REPORT_SELECT_USER_ATTRIBUTES";
  public static final String UI_REPTS_XML_REPORT_SELECT_USER_ATTRIBUTES_HELP = "UI_REPTS_XML_REPORT_SELECT_USER_ATTRIBUTES_HELP";
  public static final String UI_REPTS_XML_REPORT_SELECT_ROLE_ATTRIBUTES = "UI_REPTS_XML_REPORT_SELECT_ROLE_ATTRIBUTES";
  public static final String UI_REPTS_XML_REPORT_SELECT_ROLE_ATTRIBUTES_HELP = "UI_REPTS_XML_REPORT_SELECT_ROLE_ATTRIBUTES_HELP";
  public static final String UI_REPTS_XML_REPORT_SELECT_ROLE_INFO_ATTRIBUTES = "UI_REPTS_XML_REPORT_SELECT_ROLE_INFO_ATTRIBUTES";
  public static final String UI_REPTS_XML_REPORT_SELECT_ROLE_INFO_ATTRIBUTES_HELP = "UI_REPTS_XML_REPORT_SELECT_ROLE_INFO_ATTRIBUTES_HELP";
  public static final String UI_REPTS_XML_REPORT_SELECT_CONTAINED_ROLE_ATTRIBUTES = "UI_REPTS_XML_REPORT_SELECT_CONTAINED_ROLE_ATTRIBUTES";
  public static final String UI_REPTS_XML_REPORT_SELECT_CONTAINED_ROLE_ATTRIBUTES_HELP = "UI_REPTS_XML_REPORT_SELECT_CONTAINED_ROLE_ATTRIBUTES_HELP";
  public static final String UI_REPTS_XML_SELECT_ORG = "UI_REPTS_XML_SELECT_ORG";
  public static final String UI_REPTS_XML_RESULT_OPTIONS = "UI_REPTS_XML_RESULT_OPTIONS";
  /**
   * Both, successes and failures are the three result choices under the result-options key.
   */
  public static final String UI_REPTS_XML_BOTH = "UI_REPTS_XML_BOTH";
  public static final String UI_REPTS_XML_SUCCESSES = "UI_REPTS_XML_SUCCESSES";
  public static final String UI_REPTS_XML_FAILURES = "UI_REPTS_XML_FAILURES";
  /**
   * The chart-type choices include a plain HTML table alongside the bar, pie and line charts.
   */
  public static final String UI_REPTS_XML_BAR_CHART = "UI_REPTS_XML_BAR_CHART";
  public static final String UI_REPTS_XML_PIE_CHART = "UI_REPTS_XML_PIE_CHART";
  public static final String UI_REPTS_XML_LINE_CHART = "UI_REPTS_XML_LINE_CHART";
  public static final String UI_REPTS_XML_HTML_TABLE = "UI_REPTS_XML_HTML_TABLE";
  public static final String UI_REPTS_XML_WHERE = "UI_REPTS_XML_WHERE";
  public static final String UI_REPTS_XML_SELECT_CHART_TYPE_HEAD_LABEL = "UI_REPTS_XML_SELECT_CHART_TYPE_HEAD_LABEL";
  public static final String UI_REPTS_XML_CONFIG_ORG_SCOPE_HEAD_LABEL = "UI_REPTS_XML_CONFIG_ORG_SCOPE_HEAD_LABEL";
  public static final String UI_REPTS_XML_CONFIG_ORG_SCOPE_SUBTEXT_LABEL = "UI_REPTS_XML_CONFIG_ORG_SCOPE_SUBTEXT_LABEL";
  public static final String UI_REPTS_XML_CONFIG_ORG_MEM_HEAD_LABEL = "UI_REPTS_XML_CONFIG_ORG_MEM_HEAD_LABEL";
  public static final String UI_REPTS_XML_CONFIG_ORG_MEM_SUBTEXT_LABEL = "UI_REPTS_XML_CONFIG_ORG_MEM_SUBTEXT_LABEL";
  /**
   * WHERE, EQUALS_ONE_VALUE and AND are sentence fragments. They only make sense when joined with
   * other text.
   */
  public static final String UI_REPTS_XML_EQUALS_ONE_VALUE = "UI_REPTS_XML_EQUALS_ONE_VALUE";
  public static final String UI_REPTS_XML_AND = "UI_REPTS_XML_AND";
  /**
   * The keys ending in _TITLE name individual report types. The user-activity summary and
   * extended-column keys belong to the user-activity report.
   */
  public static final String UI_REPTS_XML_APPROVER_TITLE = "UI_REPTS_XML_APPROVER_TITLE";
  public static final String UI_REPTS_XML_AUDITLOG_TITLE = "UI_REPTS_XML_AUDITLOG_TITLE";
  public static final String UI_REPTS_XML_SYSLOG_TITLE = "UI_REPTS_XML_SYSLOG_TITLE";
  public static final String UI_REPTS_XML_WORKFLOW_SUMMARY_TITLE = "UI_REPTS_XML_WORKFLOW_SUMMARY_TITLE";
  public static final String UI_REPTS_XML_USERACTIVITY_TITLE = "UI_REPTS_XML_USERACTIVITY_TITLE";
  public static final String UI_REPTS_XML_USERACTIVITY_SUMMARY = "UI_REPTS_XML_USERACTIVITY_SUMMARY";
  public static final String UI_REPTS_XML_USERACTIVITY_EXT_COLS = "UI_REPTS_XML_USERACTIVITY_EXT_COLS";
  public static final String UI_REPTS_XML_USERACTIVITY_EXT_COLS_HELP = "UI_REPTS_XML_USERACTIVITY_EXT_COLS_HELP";
  public static final String UI_REPTS_XML_USE_CUSTOM_COLS = "UI_REPTS_XML_USE_CUSTOM_COLS";
  public static final String UI_REPTS_XML_USE_CUSTOM_COLS_HELP = "UI_REPTS_XML_USE_CUSTOM_COLS_HELP";
  public static final String UI_REPTS_XML_SERVERS_LABEL = "UI_REPTS_XML_SERVERS_LABEL";
  public static final String UI_REPTS_XML_SERVERS_LABEL_HELP = "UI_REPTS_XML_SERVERS_LABEL_HELP";
  public static final String UI_REPTS_XML_AVAIL_SERVERS_LABEL = "UI_REPTS_XML_AVAIL_SERVERS_LABEL";
  public static final String UI_REPTS_XML_SELECTED_SERVERS_LABEL = "UI_REPTS_XML_SELECTED_SERVERS_LABEL";
  public static final String UI_REPTS_XML_RESOURCES_LABEL = "UI_REPTS_XML_RESOURCES_LABEL";
  public static final String UI_REPTS_XML_RESOURCES_LABEL_HELP = "UI_REPTS_XML_RESOURCES_LABEL_HELP";
  public static final String UI_REPTS_XML_AVAIL_RESOURCES_LABEL = "UI_REPTS_XML_AVAIL_RESOURCES_LABEL";
  public static final String UI_REPTS_XML_SELECTED_RESOURCES_LABEL = "UI_REPTS_XML_SELECTED_RESOURCES_LABEL";
  public static final String UI_REPTS_XML_STATUSES_LABEL = "UI_REPTS_XML_STATUSES_LABEL";
  public static final String UI_REPTS_XML_STATUSES_LABEL_HELP = "UI_REPTS_XML_STATUSES_LABEL_HELP";
  public static final String UI_REPTS_XML_AVAIL_STATUSES_LABEL = "UI_REPTS_XML_AVAIL_STATUSES_LABEL";
  public static final String UI_REPTS_XML_SELECTED_STATUSES_LABEL = "UI_REPTS_XML_SELECTED_STATUSES_LABEL";
}
