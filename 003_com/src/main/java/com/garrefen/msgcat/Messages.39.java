package com.garrefen.msgcat;

/**
 * Declares the string constants for the role UI labels, the SFB Java UI
 * labels, and the search description texts.
 */
public interface Messages {

    // ----------------------------------------------------------
    // Roles XML
    // ----------------------------------------------------------
    public static final String UI_ROLES_XML_ROLE_DESCRIPTION_LABEL = "UI_ROLES_XML_ROLE_DESCRIPTION_LABEL";
    /**
     * Every value here is the constant's own name spelled out. Java forbids two fields with one
     * name in an interface, so each string is unique as long as this pattern holds. A value that
     * differs from its name, or repeats another's, would give two constants the same string, and
     * nothing here would catch it. These are also compile-time constants, so every class that uses
     * one holds its own copy of the string. After changing a value, recompile all users, or they
     * keep the old text.
     */
    public static final String UI_ROLES_XML_UPDATE_IN_ORDER_LABEL = "UI_ROLES_XML_UPDATE_IN_ORDER_LABEL";
    /**
     * Each _HELP key sits next to the label whose stem it shares. The only link between them is
     * that shared prefix; nothing in this type requires a label to have a help key.
     */
    public static final String UI_ROLES_XML_UPDATE_IN_ORDER_LABEL_HELP = "UI_ROLES_XML_UPDATE_IN_ORDER_LABEL_HELP";
    /**
     * The VIEW_ keys repeat the names of the keys above with VIEW_ inserted, and each carries its
     * own string. Editing one leaves its counterpart unchanged.
     */
    public static final String UI_ROLES_XML_VIEW_UPDATE_IN_ORDER_LABEL = "UI_ROLES_XML_VIEW_UPDATE_IN_ORDER_LABEL";
    public static final String UI_ROLES_XML_VIEW_UPDATE_IN_ORDER_LABEL_HELP = "UI_ROLES_XML_VIEW_UPDATE_IN_ORDER_LABEL_HELP";
    public static final String UI_ROLES_XML_RESOURCES_LABEL = "UI_ROLES_XML_RESOURCES_LABEL";
    public static final String UI_ROLES_XML_RESOURCES_LABEL_HELP = "UI_ROLES_XML_RESOURCES_LABEL_HELP";
    public static final String UI_ROLES_XML_VIEW_RESOURCES_LABEL = "UI_ROLES_XML_VIEW_RESOURCES_LABEL";
    public static final String UI_ROLES_XML_VIEW_RESOURCES_LABEL_HELP = "UI_ROLES_XML_VIEW_RESOURCES_LABEL_HELP";
    public static final String UI_ROLES_XML_AVAILABLE_RESOURCES_LABEL = "UI_ROLES_XML_AVAILABLE_RESOURCES_LABEL";
    public static final String UI_ROLES_XML_CURRENT_RESOURCES_LABEL = "UI_ROLES_XML_CURRENT_RESOURCES_LABEL";
    public static final String UI_ROLES_XML_R_GROUPS_LABEL = "UI_ROLES_XML_R_GROUPS_LABEL";
    public static final String UI_ROLES_XML_R_GROUPS_LABEL_HELP = "UI_ROLES_XML_R_GROUPS_LABEL_HELP";
    public static final String UI_ROLES_XML_VIEW_R_GROUPS_LABEL = "UI_ROLES_XML_VIEW_R_GROUPS_LABEL";
    public static final String UI_ROLES_XML_VIEW_R_GROUPS_LABEL_HELP = "UI_ROLES_XML_VIEW_R_GROUPS_LABEL_HELP";
    public static final String UI_ROLES_XML_AVAILABLE_R_GROUPS_LABEL = "UI_ROLES_XML_AVAILABLE_R_GROUPS_LABEL";
    public static final String UI_ROLES_XML_CURRENT_R_GROUPS_LABEL = "UI_ROLES_XML_CURRENT_R_GROUPS_LABEL";
    public static final String UI_ROLES_XML_ROLES_LABEL = "UI_ROLES_XML_ROLES_LABEL";
    public static final String UI_ROLES_XML_ROLES_LABEL_HELP = "UI_ROLES_XML_ROLES_LABEL_HELP";
    public static final String UI_ROLES_XML_SUPERROLES_LABEL = "UI_ROLES_XML_SUPERROLES_LABEL";
    public static final String UI_ROLES_XML_SUPERROLES_LABEL_HELP = "UI_ROLES_XML_SUPERROLES_LABEL_HELP";
    public static final String UI_ROLES_XML_AVAILABLE_ROLES_LABEL = "UI_ROLES_XML_AVAILABLE_ROLES_LABEL";
    public static final String UI_ROLES_XML_CURRENT_ROLES_LABEL = "UI_ROLES_XML_CURRENT_ROLES_LABEL";
    public static final String UI_ROLES_XML_OWNERS_LABEL = "UI_ROLES_XML_OWNERS_LABEL";
    public static final String UI_ROLES_XML_OWNERS_LABEL_HELP = "UI_ROLES_XML_OWNERS_LABEL_HELP";
    public static final String UI_ROLES_XML_AVAILABLE_OWNERS_LABEL = "UI_ROLES_XML_AVAILABLE_OWNERS_LABEL";
    public static final String UI_ROLES_XML_CURRENT_OWNERS_LABEL = "UI_ROLES_XML_CURRENT_OWNERS_LABEL";
    public static final String UI_ROLES_XML_OWNERS_RULE_LABEL = "UI_ROLES_XML_OWNERS_RULE_LABEL";
    public static final String UI_ROLES_XML_OWNERS_RULE_LABEL_HELP = "UI_ROLES_XML_OWNERS_RULE_LABEL_HELP";
    public static final String UI_ROLES_XML_APPROVERS_LABEL = "UI_ROLES_XML_APPROVERS_LABEL";
    public static final String UI_ROLES_XML_APPROVERS_LABEL_HELP = "UI_ROLES_XML_APPROVERS_LABEL_HELP";
    public static final String UI_ROLES_XML_APPROVERS_RULE_LABEL = "UI_ROLES_XML_APPROVERS_RULE_LABEL";
    public static final String UI_ROLES_XML_APPROVERS_RULE_LABEL_HELP = "UI_ROLES_XML_APPROVERS_RULE_LABEL_HELP";
    public static final String UI_ROLES_XML_AVAILABLE_APPROVERS_LABEL = "UI_ROLES_XML_AVAILABLE_APPROVERS_LABEL";
    public static final String UI_ROLES_XML_CURRENT_APPROVERS_LABEL = "UI_ROLES_XML_CURRENT_APPROVERS_LABEL";
    public static final String UI_ROLES_XML_NOTIFY_LABEL = "UI_ROLES_XML_NOTIFY_LABEL";
    public static final String UI_ROLES_XML_NOTIFY_LABEL_HELP = "UI_ROLES_XML_NOTIFY_LABEL_HELP";
    public static final String UI_ROLES_XML_NOTIFY_RULE_LABEL = "UI_ROLES_XML_NOTIFY_RULE_LABEL";
    public static final String UI_ROLES_XML_NOTIFY_RULE_LABEL_HELP = "UI_ROLES_XML_NOTIFY_RULE_LABEL_HELP";
    public static final String UI_ROLES_XML_AVAILABLE_NOTIFY_LABEL = "UI_ROLES_XML_AVAILABLE_NOTIFY_LABEL";
    public static final String UI_ROLES_XML_CURRENT_NOTIFY_LABEL = "UI_ROLES_XML_CURRENT_NOTIFY_LABEL";
    public static final String UI_ROLES_XML_VIEW_OWNERS_LABEL = "UI_ROLES_XML_VIEW_OWNERS_LABEL";
    public static final String UI_ROLES_XML_VIEW_OWNERS_LABEL_HELP = "UI_ROLES_XML_VIEW_OWNERS_LABEL_HELP";
    public static final String UI_ROLES_XML_VIEW_OWNERS_RULE_LABEL = "UI_ROLES_XML_VIEW_OWNERS_RULE_LABEL";
    public static final String UI_ROLES_XML_VIEW_OWNERS_RULE_LABEL_HELP = "UI_ROLES_XML_VIEW_OWNERS_RULE_LABEL_HELP";
    public static final String UI_ROLES_XML_VIEW_APPROVERS_LABEL = "UI_ROLES_XML_VIEW_APPROVERS_LABEL";
    public static final String UI_ROLES_XML_VIEW_APPROVERS_LABEL_HELP = "UI_ROLES_XML_VIEW_APPROVERS_LABEL_HELP";
    public static final String UI_ROLES_XML_VIEW_APPROVERS_RULE_LABEL = "UI_ROLES_XML_VIEW_APPROVERS_RULE_LABEL";
    public static final String UI_ROLES_XML_VIEW_APPROVERS_RULE_LABEL_HELP = "UI_ROLES_XML_VIEW_APPROVERS_RULE_LABEL_HELP";
    public static final String UI_ROLES_XML_VIEW_NOTIFY_LABEL = "UI_ROLES_XML_VIEW_NOTIFY_LABEL";
    public static final String UI_ROLES_XML_VIEW_NOTIFY_LABEL_HELP = "UI_ROLES_XML_VIEW_NOTIFY_LABEL_HELP";
    public static final String UI_ROLES_XML_VIEW_NOTIFY_RULE_LABEL = "UI_ROLES_XML_VIEW_NOTIFY_RULE_LABEL";
    public static final String UI_ROLES_XML_VIEW_NOTIFY_RULE_LABEL_HELP = "UI_ROLES_XML_VIEW_NOTIFY_RULE_LABEL_HELP";
    public static final String UI_ROLES_XML_EX_ROLES_LABEL = "UI_ROLES_XML_EX_ROLES_LABEL";
    public static final String UI_ROLES_XML_EX_ROLES_LABEL_HELP = "UI_ROLES_XML_EX_ROLES_LABEL_HELP";
    public static final String UI_ROLES_XML_AVAILABLE_EX_ROLES_LABEL = "UI_ROLES_XML_AVAILABLE_EX_ROLES_LABEL";
    public static final String UI_ROLES_XML_CURRENT_EX_ROLES_LABEL = "UI_ROLES_XML_CURRENT_EX_ROLES_LABEL";
    /**
     * Of the CURRENT_ keys in this block, only this one has a _HELP partner. The pairing of label
     * and help rests on the name alone, so adding or removing either side affects no other
     * constant.
     */
    public static final String UI_ROLES_XML_CURRENT_EX_ROLES_LABEL_HELP = "UI_ROLES_XML_CURRENT_EX_ROLES_LABEL_HELP";
    public static final String UI_ROLES_XML_ASSN_RESOURCES_LABEL = "UI_ROLES_XML_ASSN_RESOURCES_LABEL";
    public static final String UI_ROLES_XML_ASSN_RESOURCES_LABEL_HELP = "UI_ROLES_XML_ASSN_RESOURCES_LABEL_HELP";
    public static final String UI_ROLES_XML_ASSN_RES_NAME_LABEL = "UI_ROLES_XML_ASSN_RES_NAME_LABEL";
    public static final String UI_ROLES_XML_ASSN_RES_TYPE_LABEL = "UI_ROLES_XML_ASSN_RES_TYPE_LABEL";
    /**
     * Not every key here ends in _LABEL; names such as UI_ROLES_XML_SET_ATTR_VALUES and
     * UI_ROLES_XML_SAVE follow the same name-equals-value rule. The suffix is part of the string
     * and adds no behaviour of its own.
     */
    public static final String UI_ROLES_XML_SET_ATTR_VALUES = "UI_ROLES_XML_SET_ATTR_VALUES";
    public static final String UI_ROLES_XML_ORGANIZATIONS_LABEL = "UI_ROLES_XML_ORGANIZATIONS_LABEL";
    public static final String UI_ROLES_XML_AVAILABLE_TO_LABEL = "UI_ROLES_XML_AVAILABLE_TO_LABEL";
    public static final String UI_ROLES_XML_SAVE = "UI_ROLES_XML_SAVE";
    public static final String UI_ROLES_XML_CANCEL = "UI_ROLES_XML_CANCEL";
    public static final String UI_ROLES_XML_OK = "UI_ROLES_XML_OK";
    public static final String UI_ROLES_XML_NAME_COL_LABEL = "UI_ROLES_XML_NAME_COL_LABEL";
    public static final String UI_ROLES_XML_VAL_OVERRIDE_COL_LABEL = "UI_ROLES_XML_VAL_OVERRIDE_COL_LABEL";
    public static final String UI_ROLES_XML_HOW_TO_SET_COL_LABEL = "UI_ROLES_XML_HOW_TO_SET_COL_LABEL";
    public static final String UI_ROLES_XML_RULE_NAME_COL_LABEL = "UI_ROLES_XML_RULE_NAME_COL_LABEL";
    public static final String UI_ROLES_XML_TEXT_COL_LABEL = "UI_ROLES_XML_TEXT_COL_LABEL";
    public static final String UI_ROLES_XML_LIST_TRUNCATED = "UI_ROLES_XML_LIST_TRUNCATED";
    public static final String UI_ROLES_XML_NARROW_LIST = "UI_ROLES_XML_NARROW_LIST";
    public static final String UI_ROLES_XML_ASSOCIATION_TYPE = "UI_ROLES_XML_ASSOCIATION_TYPE";
    public static final String UI_ROLES_XML_ASSOCIATION_TYPE_HELP = "UI_ROLES_XML_ASSOCIATION_TYPE_HELP";
    public static final String UI_ROLES_XML_INFORMATION = "UI_ROLES_XML_INFORMATION";
    public static final String UI_ROLES_XML_EVENTS = "UI_ROLES_XML_EVENTS";
    public static final String UI_ROLES_XML_REQUIRED = "UI_ROLES_XML_REQUIRED";
    public static final String UI_ROLES_XML_CONDITIONAL = "UI_ROLES_XML_CONDITIONAL";
    public static final String UI_ROLES_XML_OPTIONAL = "UI_ROLES_XML_OPTIONAL";
    public static final String UI_ROLES_XML_OPTIONAL_APPROVAL = "UI_ROLES_XML_OPTIONAL_APPROVAL";
    public static final String UI_ROLES_XML_APPROVAL_REQUIRED = "UI_ROLES_XML_APPROVAL_REQUIRED";
    public static final String UI_ROLES_XML_APPROVAL_REQUIRED_HELP = "UI_ROLES_XML_APPROVAL_REQUIRED_HELP";
    public static final String UI_ROLES_XML_CONTAINED_ROLES = "UI_ROLES_XML_CONTAINED_ROLES";
    public static final String UI_ROLES_XML_ROLE_EXCLUSIONS = "UI_ROLES_XML_ROLE_EXCLUSIONS";
    public static final String UI_ROLES_XML_FIND_TO_CONTAIN = "UI_ROLES_XML_FIND_TO_CONTAIN";
    public static final String UI_ROLES_XML_FIND_TO_EXCLUDE = "UI_ROLES_XML_FIND_TO_EXCLUDE";
    public static final String UI_ROLES_XML_EDIT_CONTAINED_ROLE = "UI_ROLES_XML_EDIT_CONTAINED_ROLE";
    public static final String UI_ROLES_XML_EDIT_CONTAINED_ROLES = "UI_ROLES_XML_EDIT_CONTAINED_ROLES";
    public static final String UI_ROLES_XML_ADD_CONTAINED_ROLE = "UI_ROLES_XML_ADD_CONTAINED_ROLE";
    public static final String UI_ROLES_XML_ADD_CONTAINED_ROLES = "UI_ROLES_XML_ADD_CONTAINED_ROLES";
    public static final String UI_ROLES_XML_ADD_EMPTY_TABLE = "UI_ROLES_XML_ADD_EMPTY_TABLE";
    public static final String UI_ROLES_XML_EXCLUDE_EMPTY_TABLE = "UI_ROLES_XML_EXCLUDE_EMPTY_TABLE";
    public static final String UI_ROLES_XML_BUSINESS_ROLE = "UI_ROLES_XML_BUSINESS_ROLE";
    public static final String UI_ROLES_XML_IT_ROLE = "UI_ROLES_XML_IT_ROLE";
    public static final String UI_ROLES_XML_APPLICATION_ROLE = "UI_ROLES_XML_APPLICATION_ROLE";
    public static final String UI_ROLES_XML_ASSET_ROLE = "UI_ROLES_XML_ASSET_ROLE";
    public static final String UI_ROLES_XML_CONFIRM_CHANGES_TITLE = "UI_ROLES_XML_CONFIRM_CHANGES_TITLE";
    public static final String UI_ROLES_XML_CONFIRM_CHANGES_SUBTITLE = "UI_ROLES_XML_CONFIRM_CHANGES_SUBTITLE";
    public static final String UI_ROLES_XML_CONFIRM_PENDING_ROLES_TITLE = "UI_ROLES_XML_CONFIRM_PENDING_ROLES_TITLE";
    public static final String UI_ROLES_XML_CONFIRM_PENDING_ROLES_SUBTITLE = "UI_ROLES_XML_CONFIRM_PENDING_ROLES_SUBTITLE";
    public static final String UI_ROLES_XML_UPDATE_ASSIGNED_USERS = "UI_ROLES_XML_UPDATE_ASSIGNED_USERS";
    public static final String UI_ROLES_XML_ASSIGNED_USERS = "UI_ROLES_XML_ASSIGNED_USERS";
    public static final String UI_ROLES_XML_DO_NOT_UPDATE = "UI_ROLES_XML_DO_NOT_UPDATE";
    public static final String UI_ROLES_XML_UPDATE = "UI_ROLES_XML_UPDATE";
    public static final String UI_ROLES_XML_UPDATE_WITH_TASK_SCHEDULE = "UI_ROLES_XML_UPDATE_WITH_TASK_SCHEDULE";
    public static final String UI_ROLES_XML_SELECTED_ROLES = "UI_ROLES_XML_SELECTED_ROLES";
    public static final String UI_ROLES_XML_SELECTED_RESOURCES = "UI_ROLES_XML_SELECTED_RESOURCES";
    public static final String UI_ROLES_XML_SELECT_USER_ATTRIBUTE = "UI_ROLES_XML_SELECT_USER_ATTRIBUTE";
    public static final String UI_ROLES_XML_ATTRIBUTE = "UI_ROLES_XML_ATTRIBUTE";
    public static final String UI_ROLES_XML_CONSTANT = "UI_ROLES_XML_CONSTANT";
    public static final String UI_ROLES_XML_VIEW_PATH = "UI_ROLES_XML_VIEW_PATH";
    public static final String UI_ROLES_XML_ADD_CONDITION = "UI_ROLES_XML_ADD_CONDITION";
    /**
     * The name and value share this exact spelling, and callers refer to it by the name. Renaming
     * only the constant breaks those callers. Changing only the value changes the string they
     * receive while the name still matches.
     */
    public static final String UI_ROLES_XML_CONDITON = "UI_ROLES_XML_CONDITON";
    public static final String UI_ROLES_XML_CONDITION_RULE = "UI_ROLES_XML_CONDITION_RULE";
    public static final String UI_ROLES_XML_CONDITION_RULE_HELP = "UI_ROLES_XML_CONDITION_RULE_HELP";
    public static final String UI_ROLES_XML_CONDITION_RULE_ARGS = "UI_ROLES_XML_CONDITION_RULE_ARGS";
    public static final String UI_ROLES_XML_CONDITION_RULE_ARGS_HELP = "UI_ROLES_XML_CONDITION_RULE_ARGS_HELP";
    public static final String UI_ROLES_XML_ATTRIBUTES = "UI_ROLES_XML_ATTRIBUTES";
    public static final String UI_ROLES_XML_ATTRIBUTES_HELP = "UI_ROLES_XML_ATTRIBUTES_HELP";
    public static final String UI_ROLES_XML_ASSIGNMENT = "UI_ROLES_XML_ASSIGNMENT";
    public static final String UI_ROLES_XML_DEASSIGNMENT = "UI_ROLES_XML_DEASSIGNMENT";
    public static final String UI_ROLES_XML_RESOURCE_ACCOUNT_ATTRIBUTES = "UI_ROLES_XML_RESOURCE_ACCOUNT_ATTRIBUTES";

    // ----------------------------------------------------------
    // SFB Java UI
    // ----------------------------------------------------------
    public static final String UI_SFB_JAVA_CONTROLS_ANY_LABEL = "UI_SFB_JAVA_CONTROLS_ANY_LABEL";
    /**
     * Fields declared in an interface are public, static and final even without those words. Any
     * class implementing Messages can use these names unqualified, and a field of the same name
     * declared in such a class hides the one here.
     */
    public static final String UI_SFB_JAVA_CONTROLS_NO_LABEL = "UI_SFB_JAVA_CONTROLS_NO_LABEL";
    public static final String UI_SFB_JAVA_CAPABILITY_ANY_LABEL = "UI_SFB_JAVA_CAPABILITY_ANY_LABEL";
    public static final String UI_SFB_JAVA_CAPABILITY_NO_LABEL = "UI_SFB_JAVA_CAPABILITY_NO_LABEL";
    public static final String UI_SFB_JAVA_ADMIN_ROLE_ANY_LABEL = "UI_SFB_JAVA_ADMIN_ROLE_ANY_LABEL";
    public static final String UI_SFB_JAVA_ADMIN_ROLE_NO_LABEL = "UI_SFB_JAVA_ADMIN_ROLE_NO_LABEL";
    public static final String UI_SFB_JAVA_ANY_LABEL = "UI_SFB_JAVA_ANY_LABEL";
    public static final String UI_SFB_JAVA_NO_LABEL = "UI_SFB_JAVA_NO_LABEL";
    public static final String UI_SFB_JAVA_LOCKED = "UI_SFB_JAVA_LOCKED";
    public static final String UI_SFB_JAVA_NOT_LOCKED = "UI_SFB_JAVA_NOT_LOCKED";
    public static final String UI_SFB_JAVA_CONTROLS_LABEL = "UI_SFB_JAVA_CONTROLS_LABEL";
    public static final String UI_SFB_JAVA_DEFINITION_LABEL = "UI_SFB_JAVA_DEFINITION_LABEL";
    public static final String UI_SFB_JAVA_STATE_LABEL = "UI_SFB_JAVA_STATE_LABEL";
    public static final String UI_SFB_JAVA_AVAILABLE_TO_LABEL = "UI_SFB_JAVA_AVAILABLE_TO_LABEL";
    public static final String UI_SFB_JAVA_APPROVER_LABEL = "UI_SFB_JAVA_APPROVER_LABEL";
    public static final String UI_SFB_JAVA_RESOURCE_LABEL = "UI_SFB_JAVA_RESOURCE_LABEL";
    public static final String UI_SFB_JAVA_APPLICATION_LABEL = "UI_SFB_JAVA_APPLICATION_LABEL";
    public static final String UI_SFB_JAVA_NAME_LABEL = "UI_SFB_JAVA_NAME_LABEL";
    public static final String UI_SFB_JAVA_OWNER_LABEL = "UI_SFB_JAVA_OWNER_LABEL";
    public static final String UI_SFB_JAVA_OWNER_LABEL_HELP = "UI_SFB_JAVA_OWNER_LABEL_HELP";
    /**
     * Declaration order has no effect on any value in an interface. These help keys can therefore
     * sit away from UI_SFB_JAVA_DEFINITION_LABEL and UI_SFB_JAVA_STATE_LABEL, and moving them
     * changes nothing.
     */
    public static final String UI_SFB_JAVA_DEFINITION_LABEL_HELP = "UI_SFB_JAVA_DEFINITION_LABEL_HELP";
    public static final String UI_SFB_JAVA_STATE_LABEL_HELP = "UI_SFB_JAVA_STATE_LABEL_HELP";

    // ----------------------------------------------------------
    // Search Descriptions
    // ----------------------------------------------------------
    public static final String UI_SFB_SEARCH_DESCRIPTION_ANY_ROLE = "UI_SFB_SEARCH_DESCRIPTION_ANY_ROLE";
    /**
     * The ANY_ and NO_ keys come in pairs for role, organization, capability and admin role, and
     * their names run parallel to the ANY_ and NO_ labels in the SFB Java block. Capability also
     * has a plain key without either prefix.
     */
    public static final String UI_SFB_SEARCH_DESCRIPTION_NO_ROLE = "UI_SFB_SEARCH_DESCRIPTION_NO_ROLE";
    public static final String UI_SFB_SEARCH_DESCRIPTION_ANY_ORG = "UI_SFB_SEARCH_DESCRIPTION_ANY_ORG";
    public static final String UI_SFB_SEARCH_DESCRIPTION_NO_ORG = "UI_SFB_SEARCH_DESCRIPTION_NO_ORG";
    public static final String UI_SFB_SEARCH_DESCRIPTION_CAPABILITY = "UI_SFB_SEARCH_DESCRIPTION_CAPABILITY";
    public static final String UI_SFB_SEARCH_DESCRIPTION_ANY_CAPABILITY = "UI_SFB_SEARCH_DESCRIPTION_ANY_CAPABILITY";
    public static final String UI_SFB_SEARCH_DESCRIPTION_NO_CAPABILITY = "UI_SFB_SEARCH_DESCRIPTION_NO_CAPABILITY";
    public static final String UI_SFB_SEARCH_DESCRIPTION_ANY_ADMIN_ROLE = "UI_SFB_SEARCH_DESCRIPTION_ANY_ADMIN_ROLE";
    public static final String UI_SFB_SEARCH_DESCRIPTION_NO_ADMIN_ROLE = "UI_SFB_SEARCH_DESCRIPTION_NO_ADMIN_ROLE";
    /**
     * The four THAT_ keys share the prefix UI_SFB_SEARCH_DESCRIPTION_THAT and differ only in their
     * tails. Searching for that prefix finds all of them.
     */
    public static final String UI_SFB_SEARCH_DESCRIPTION_THAT_CONTROL_ORGANIZATION = "UI_SFB_SEARCH_DESCRIPTION_THAT_CONTROL_ORGANIZATION";
    public static final String UI_SFB_SEARCH_DESCRIPTION_THAT_ARE_AVAILABLE_TO_ORGANIZATION = "UI_SFB_SEARCH_DESCRIPTION_THAT_ARE_AVAILABLE_TO_ORGANIZATION";
    public static final String UI_SFB_SEARCH_DESCRIPTION_THAT_HAVE_APPROVER = "UI_SFB_SEARCH_DESCRIPTION_THAT_HAVE_APPROVER";
    public static final String UI_SFB_SEARCH_DESCRIPTION_THAT_HAVE_RESOURCE = "UI_SFB_SEARCH_DESCRIPTION_THAT_HAVE_RESOURCE";
}
