package com.garrefen.msgcat;

/**
 * Constant holder for message keys; nothing here is text shown to a user. Fields of an interface
 * are implicitly public, static and final, so the modifiers on each line add nothing. Any class
 * that implements this interface can use the names unqualified. Each value is a string literal, so
 * it is a compile-time constant and gets copied into every class that reads it. After changing a
 * value, recompile those classes too, or they keep the old string.
 */
public interface Messages
{
    /**
     * Rule for every entry: the value is spelled exactly like the field name. When adding a key,
     * keep them identical. Renaming only the field leaves the string, and so the key, unchanged.
     * Renaming only the string changes the key without any sign at the call sites.
     */
    final public static String UI_META_VIEW_WARNINGS_SUB_TITLE              = "UI_META_VIEW_WARNINGS_SUB_TITLE";
    
    final public static String UI_META_VIEW_RESOURCES_HAVE_CHANGED_TITLE    = "UI_META_VIEW_RESOURCES_HAVE_CHANGED_TITLE";
    final public static String UI_META_VIEW_RESOURCES_HAVE_CHANGED          = "UI_META_VIEW_RESOURCES_HAVE_CHANGED";
    final public static String UI_META_VIEW_CONFIGURE_META_VIEW_FROM_RESOURCES_LINK_TITLE = "UI_META_VIEW_CONFIGURE_META_VIEW_FROM_RESOURCES_LINK_TITLE";
    final public static String UI_META_VIEW_CONFIGURE_META_VIEW_FROM_RESOURCES_LINK_TEXT  = "UI_META_VIEW_CONFIGURE_META_VIEW_FROM_RESOURCES_LINK_TEXT";
    
    final public static String UI_META_VIEW_TITLE_ADD_IDENTITY_ATTRIBUTE    = "UI_META_VIEW_TITLE_ADD_IDENTITY_ATTRIBUTE";
    final public static String UI_META_VIEW_TITLE_EDIT_IDENTITY_ATTRIBUTE   = "UI_META_VIEW_TITLE_EDIT_IDENTITY_ATTRIBUTE";
    final public static String UI_META_VIEW_SECTION_ATTRIBUTE_PROPERTIES    = "UI_META_VIEW_SECTION_ATTRIBUTE_PROPERTIES";
    final public static String UI_META_VIEW_IDM_USER                        = "UI_META_VIEW_IDM_USER";
    final public static String UI_META_VIEW_ATTRIBUTE_NAME                  = "UI_META_VIEW_ATTRIBUTE_NAME";
    /**
     * A key ending in _HELP follows the key without that suffix, for example ATTRIBUTE_NAME and
     * ATTRIBUTE_NAME_HELP. New pairs should keep the base name and add the suffix, so each help
     * key can be traced to the key it goes with.
     */
    final public static String UI_META_VIEW_ATTRIBUTE_NAME_HELP             = "UI_META_VIEW_ATTRIBUTE_NAME_HELP";

    final public static String UI_META_VIEW_SECTION_SOURCES                 = "UI_META_VIEW_SECTION_SOURCES";
    final public static String UI_META_VIEW_ATTRIBUTE_USE_LIST_BUILDER      = "UI_META_VIEW_ATTRIBUTE_USE_LIST_BUILDER";
    final public static String UI_META_VIEW_ATTRIBUTE_USE_LIST_BUILDER_HELP = "UI_META_VIEW_ATTRIBUTE_USE_LIST_BUILDER_HELP";
    /**
     * TRUE and FALSE come as a pair under the USE_LIST_BUILDER base key. Adding or removing one
     * without the other leaves that pair incomplete.
     */
    final public static String UI_META_VIEW_ATTRIBUTE_USE_LIST_BUILDER_TRUE = "UI_META_VIEW_ATTRIBUTE_USE_LIST_BUILDER_TRUE";
    /**
     * The missing space before the equals sign is layout only. The value still mirrors the name
     * character for character.
     */
    final public static String UI_META_VIEW_ATTRIBUTE_USE_LIST_BUILDER_FALSE= "UI_META_VIEW_ATTRIBUTE_USE_LIST_BUILDER_FALSE";
    final public static String UI_META_VIEW_ATTRIBUTE_SOURCES               = "UI_META_VIEW_ATTRIBUTE_SOURCES";
    final public static String UI_META_VIEW_ATTRIBUTE_SOURCES_HELP          = "UI_META_VIEW_ATTRIBUTE_SOURCES_HELP";
    final public static String UI_META_VIEW_ATTRIBUTE_SOURCE_RESOURCE       = "UI_META_VIEW_ATTRIBUTE_SOURCE_RESOURCE";
    final public static String UI_META_VIEW_ATTRIBUTE_SOURCE_RULE           = "UI_META_VIEW_ATTRIBUTE_SOURCE_RULE";
    final public static String UI_META_VIEW_ATTRIBUTE_SOURCE_CONSTANT       = "UI_META_VIEW_ATTRIBUTE_SOURCE_CONSTANT";
    final public static String UI_META_VIEW_SELECT_SOURCE_RESOURCE          = "UI_META_VIEW_SELECT_SOURCE_RESOURCE";
    final public static String UI_META_VIEW_SELECT_SOURCE_ATTRIBUTE         = "UI_META_VIEW_SELECT_SOURCE_ATTRIBUTE";
    final public static String UI_META_VIEW_SELECT_SOURCE_RULE              = "UI_META_VIEW_SELECT_SOURCE_RULE";

    final public static String UI_META_VIEW_SECTION_CONDITIONS                      = "UI_META_VIEW_SECTION_CONDITIONS";
    final public static String UI_META_VIEW_ATTRIBUTE_STORE_LOCALLY                 = "UI_META_VIEW_ATTRIBUTE_STORE_LOCALLY";
    final public static String UI_META_VIEW_ATTRIBUTE_STORE_LOCALLY_HELP            = "UI_META_VIEW_ATTRIBUTE_STORE_LOCALLY_HELP";
    final public static String UI_META_VIEW_ATTRIBUTE_AUTHORITATIVE                 = "UI_META_VIEW_ATTRIBUTE_AUTHORITATIVE";
    final public static String UI_META_VIEW_ATTRIBUTE_AUTHORITATIVE_HELP            = "UI_META_VIEW_ATTRIBUTE_AUTHORITATIVE_HELP";
    final public static String UI_META_VIEW_ATTRIBUTE_GLOBAL                        = "UI_META_VIEW_ATTRIBUTE_GLOBAL";
    final public static String UI_META_VIEW_ATTRIBUTE_GLOBAL_HELP                   = "UI_META_VIEW_ATTRIBUTE_GLOBAL_HELP";
    
    final public static String UI_META_VIEW_SECTION_TARGETS                         = "UI_META_VIEW_SECTION_TARGETS";
    final public static String UI_META_VIEW_ATTRIBUTE_TARGETS                       = "UI_META_VIEW_ATTRIBUTE_TARGETS";
    final public static String UI_META_VIEW_ATTRIBUTE_TARGETS_HELP                  = "UI_META_VIEW_ATTRIBUTE_TARGETS_HELP";
    final public static String UI_META_VIEW_ATTRIBUTE_TARGET_NAME                   = "UI_META_VIEW_ATTRIBUTE_TARGET_NAME";
    final public static String UI_META_VIEW_ATTRIBUTE_TARGET_ATTRIBUTE_NAME         = "UI_META_VIEW_ATTRIBUTE_TARGET_ATTRIBUTE_NAME";
    final public static String UI_META_VIEW_ATTRIBUTE_TARGET_CONDITION              = "UI_META_VIEW_ATTRIBUTE_TARGET_CONDITION";
    final public static String UI_META_VIEW_ATTRIBUTE_TARGET_NO_ITEMS               = "UI_META_VIEW_ATTRIBUTE_TARGET_NO_ITEMS";
    
    /**
     * EVENT_CREATE and EVENT_UPDATE keep the UI_META_VIEW_ prefix. They are separate strings from
     * the UI_META_EVENT_ keys further down, even where the wording looks alike.
     */
    final public static String UI_META_VIEW_EVENT_CREATE                            = "UI_META_VIEW_EVENT_CREATE";
    final public static String UI_META_VIEW_EVENT_UPDATE                            = "UI_META_VIEW_EVENT_UPDATE";
    final public static String UI_META_VIEW_ATTRIBUTE_BUTTON_ADD_TARGET             = "UI_META_VIEW_ATTRIBUTE_BUTTON_ADD_TARGET";
    final public static String UI_META_VIEW_ATTRIBUTE_BUTTON_REMOVE_TARGETS         = "UI_META_VIEW_ATTRIBUTE_BUTTON_REMOVE_TARGETS";
    final public static String UI_META_VIEW_ATTRIBUTE_MERGE_POLICY                  = "UI_META_VIEW_ATTRIBUTE_MERGE_POLICY";
    final public static String UI_META_VIEW_ATTRIBUTE_MERGE_SET_TO_VALUE            = "UI_META_VIEW_ATTRIBUTE_MERGE_SET_TO_VALUE";
    final public static String UI_META_VIEW_ATTRIBUTE_MERGE_DEFAULT                 = "UI_META_VIEW_ATTRIBUTE_MERGE_DEFAULT";
    final public static String UI_META_VIEW_ATTRIBUTE_MERGE_MERGE_WITH_VALUES       = "UI_META_VIEW_ATTRIBUTE_MERGE_MERGE_WITH_VALUES";
    final public static String UI_META_VIEW_ATTRIBUTE_MERGE_POLICY_HELP             = "UI_META_VIEW_ATTRIBUTE_MERGE_POLICY_HELP";
    
    final public static String UI_META_VIEW_RESOURCES_LIST_BUILDER                  = "UI_META_VIEW_RESOURCES_LIST_BUILDER";
    final public static String UI_META_VIEW_RESOURCES_LIST_BUILDER_HELP             = "UI_META_VIEW_RESOURCES_LIST_BUILDER_HELP";
    /**
     * The resources and roles list-builder sets run in parallel, each with a base key, _HELP,
     * _COLUMN_TITLE and _NO_ITEMS. A new suffix added to one set would need the same suffix in the
     * other to stay parallel.
     */
    final public static String UI_META_VIEW_RESOURCES_LIST_BUILDER_COLUMN_TITLE     = "UI_META_VIEW_RESOURCES_LIST_BUILDER_COLUMN_TITLE";
    final public static String UI_META_VIEW_RESOURCES_LIST_BUILDER_NO_ITEMS         = "UI_META_VIEW_RESOURCES_LIST_BUILDER_NO_ITEMS";
    final public static String UI_META_VIEW_ROLES_LIST_BUILDER                      = "UI_META_VIEW_ROLES_LIST_BUILDER";
    final public static String UI_META_VIEW_ROLES_LIST_BUILDER_HELP                 = "UI_META_VIEW_ROLES_LIST_BUILDER_HELP";
    final public static String UI_META_VIEW_ROLES_LIST_BUILDER_COLUMN_TITLE         = "UI_META_VIEW_ROLES_LIST_BUILDER_COLUMN_TITLE";
    final public static String UI_META_VIEW_ROLES_LIST_BUILDER_NO_ITEMS             = "UI_META_VIEW_ROLES_LIST_BUILDER_NO_ITEMS";
    /**
     * These three keys have no RESOURCES or ROLES part in their names, unlike the two sets above
     * them.
     */
    final public static String UI_META_VIEW_LIST_BUILDER_CONDITION                  = "UI_META_VIEW_LIST_BUILDER_CONDITION";
    final public static String UI_META_VIEW_LIST_BUILDER_ADD_BUTTON                 = "UI_META_VIEW_LIST_BUILDER_ADD_BUTTON";
    final public static String UI_META_VIEW_LIST_BUILDER_REMOVE_BUTTON              = "UI_META_VIEW_LIST_BUILDER_REMOVE_BUTTON";

    final public static String UI_META_VIEW_TITLE_ADD_TARGET                        = "UI_META_VIEW_TITLE_ADD_TARGET";
    final public static String UI_META_VIEW_TITLE_EDIT_TARGET                       = "UI_META_VIEW_TITLE_EDIT_TARGET";
    final public static String UI_META_VIEW_TARGET_TARGET_RESOURCE                  = "UI_META_VIEW_TARGET_TARGET_RESOURCE";
    final public static String UI_META_VIEW_TARGET_TARGET_RESOURCE_HELP             = "UI_META_VIEW_TARGET_TARGET_RESOURCE_HELP";
    final public static String UI_META_VIEW_TARGET_TARGET_ATTRIBUTE                 = "UI_META_VIEW_TARGET_TARGET_ATTRIBUTE";
    final public static String UI_META_VIEW_TARGET_TARGET_ATTRIBUTE_HELP            = "UI_META_VIEW_TARGET_TARGET_ATTRIBUTE_HELP";
    final public static String UI_META_VIEW_TARGET_CONDITION                        = "UI_META_VIEW_TARGET_CONDITION";
    final public static String UI_META_VIEW_TARGET_CONDITION_HELP                   = "UI_META_VIEW_TARGET_CONDITION_HELP";
    final public static String UI_META_VIEW_TARGET_CONDITION_ALWAYS_SET             = "UI_META_VIEW_TARGET_CONDITION_ALWAYS_SET";
    final public static String UI_META_VIEW_TARGET_APPLY_TO                         = "UI_META_VIEW_TARGET_APPLY_TO";
    final public static String UI_META_VIEW_TARGET_APPLY_TO_HELP                    = "UI_META_VIEW_TARGET_APPLY_TO_HELP";

    
    final public static String UI_META_VIEW_IDENTITY_EVENTS_TITLE                       = "UI_META_VIEW_IDENTITY_EVENTS_TITLE";
    final public static String UI_META_VIEW_IDENTITY_EVENTS_SUBTITLE                    = "UI_META_VIEW_IDENTITY_EVENTS_SUBTITLE";
    /**
     * The prefix here is UI_META_EVENTS_, plural, while line 96 onward uses UI_META_EVENT_ and
     * most keys use UI_META_VIEW_. Changing a prefix changes the string too, so each one stays as
     * it stands.
     */
    final public static String UI_META_EVENTS_NOT_SAVED_WARNING_TITLE                   = "UI_META_EVENTS_NOT_SAVED_WARNING_TITLE";
    final public static String UI_META_EVENTS_NOT_SAVED_WARNING                         = "UI_META_EVENTS_NOT_SAVED_WARNING";
    final public static String UI_META_VIEW_EVENT                                       = "UI_META_VIEW_EVENT";
    final public static String UI_META_VIEW_RESPONSES                                   = "UI_META_VIEW_RESPONSES";
    final public static String UI_META_VIEW_BUTTON_ADD_EVENT                            = "UI_META_VIEW_BUTTON_ADD_EVENT";
    final public static String UI_META_VIEW_BUTTON_REMOVE_EVENTS                        = "UI_META_VIEW_BUTTON_REMOVE_EVENTS";

    final public static String UI_META_VIEW_TITLE_ADD_EVENT                             = "UI_META_VIEW_TITLE_ADD_EVENT";
    final public static String UI_META_VIEW_TITLE_EDIT_EVENT                            = "UI_META_VIEW_TITLE_EDIT_EVENT";
    /**
     * From here the keys drop the VIEW part of the prefix. Lines 94, 95 and 110 sit among them but
     * keep UI_META_VIEW_. Match a new key to the exact spelling its neighbours use only if it
     * belongs to the same set.
     */
    final public static String UI_META_EVENT_TYPE                                       = "UI_META_EVENT_TYPE";
    final public static String UI_META_EVENT_TYPE_HELP                                  = "UI_META_EVENT_TYPE_HELP";
    final public static String UI_META_EVENT_SOURCES                                    = "UI_META_EVENT_SOURCES";
    final public static String UI_META_EVENT_SOURCES_HELP                               = "UI_META_EVENT_SOURCES_HELP";
    final public static String UI_META_EVENT_SELECT_SOURCE_RESOURCE                     = "UI_META_EVENT_SELECT_SOURCE_RESOURCE";
    final public static String UI_META_EVENT_SELECT_DETECTION_RULE_TITLE                = "UI_META_EVENT_SELECT_DETECTION_RULE_TITLE";
    final public static String UI_META_EVENT_SELECT_DETECTION_RULE                      = "UI_META_EVENT_SELECT_DETECTION_RULE";
    final public static String UI_META_EVENT_RESPONSES                                  = "UI_META_EVENT_RESPONSES";
    final public static String UI_META_EVENT_RESPONSES_HELP                             = "UI_META_EVENT_RESPONSES_HELP";
    final public static String UI_META_EVENT_RESPONSE_DESCRIPTION                       = "UI_META_EVENT_RESPONSE_DESCRIPTION";
    final public static String UI_META_EVENT_BUTTON_ADD_RESPONSE                        = "UI_META_EVENT_BUTTON_ADD_RESPONSE";
    final public static String UI_META_EVENT_BUTTON_REMOVE_RESPONSES                    = "UI_META_EVENT_BUTTON_REMOVE_RESPONSES";
    final public static String UI_META_EVENT_RESPONSE_NO_ITEMS                          = "UI_META_EVENT_RESPONSE_NO_ITEMS";

    final public static String UI_META_VIEW_TITLE_EDIT_EVENT_RESPONSE                   = "UI_META_VIEW_TITLE_EDIT_EVENT_RESPONSE";
    final public static String UI_META_EVENT_RESPONSE_TYPE                              = "UI_META_EVENT_RESPONSE_TYPE";
    final public static String UI_META_EVENT_RESPONSE_TYPE_HELP                         = "UI_META_EVENT_RESPONSE_TYPE_HELP";
    /**
     * DELETE, DISABLE and ENABLE are plain response keys. The DISABLE and ENABLE variants below
     * add a qualifier and pair each one with a _HELP key, while DELETE has none.
     */
    final public static String UI_META_EVENT_RESPONSE_DELETE                            = "UI_META_EVENT_RESPONSE_DELETE";
    final public static String UI_META_EVENT_RESPONSE_DISABLE                           = "UI_META_EVENT_RESPONSE_DISABLE";
    final public static String UI_META_EVENT_RESPONSE_ENABLE                            = "UI_META_EVENT_RESPONSE_ENABLE";
    final public static String UI_META_EVENT_RESPONSE_DISABLE_IDM_USER_TARGET           = "UI_META_EVENT_RESPONSE_DISABLE_IDM_USER_TARGET";
    final public static String UI_META_EVENT_RESPONSE_DISABLE_IDM_USER_TARGET_HELP      = "UI_META_EVENT_RESPONSE_DISABLE_IDM_USER_TARGET_HELP";
    final public static String UI_META_EVENT_RESPONSE_ENABLE_IDM_USER_TARGET            = "UI_META_EVENT_RESPONSE_ENABLE_IDM_USER_TARGET";
    final public static String UI_META_EVENT_RESPONSE_ENABLE_IDM_USER_TARGET_HELP       = "UI_META_EVENT_RESPONSE_ENABLE_IDM_USER_TARGET_HELP";
    final public static String UI_META_EVENT_RESPONSE_DISABLE_ALL_ACCOUNTS              = "UI_META_EVENT_RESPONSE_DISABLE_ALL_ACCOUNTS";
    final public static String UI_META_EVENT_RESPONSE_DISABLE_ALL_ACCOUNTS_HELP         = "UI_META_EVENT_RESPONSE_DISABLE_ALL_ACCOUNTS_HELP";
    final public static String UI_META_EVENT_RESPONSE_ENABLE_ALL_ACCOUNTS               = "UI_META_EVENT_RESPONSE_ENABLE_ALL_ACCOUNTS";
    final public static String UI_META_EVENT_RESPONSE_ENABLE_ALL_ACCOUNTS_HELP          = "UI_META_EVENT_RESPONSE_ENABLE_ALL_ACCOUNTS_HELP";
    final public static String UI_META_EVENT_RESPONSE_RESOURCE_TARGETS                  = "UI_META_EVENT_RESPONSE_RESOURCE_TARGETS";
    final public static String UI_META_EVENT_RESPONSE_RESOURCE_TARGETS_HELP             = "UI_META_EVENT_RESPONSE_RESOURCE_TARGETS_HELP";
    /**
     * AVAILABLE and SELECTED keys come in pairs that share one base name, here and at lines
     * 146–147 and 156–157. Keep both members when adding another pair.
     */
    final public static String UI_META_EVENT_RESPONSE_AVAILABLE_RESOURCE_TARGETS        = "UI_META_EVENT_RESPONSE_AVAILABLE_RESOURCE_TARGETS";
    final public static String UI_META_EVENT_RESPONSE_SELECTED_RESOURCE_TARGETS         = "UI_META_EVENT_RESPONSE_SELECTED_RESOURCE_TARGETS";
    /**
     * TYPE_REQUIRED is a separate key from UI_META_EVENT_RESPONSE_TYPE. Both start with the same
     * characters, so take care with any prefix match on these strings.
     */
    final public static String UI_META_EVENT_RESPONSE_TYPE_REQUIRED                     = "UI_META_EVENT_RESPONSE_TYPE_REQUIRED";
    
    // Generate passwords section
    final public static String UI_META_VIEW_PASSWORD_GENERATION_TITLE                           = "UI_META_VIEW_PASSWORD_GENERATION_TITLE";
    final public static String UI_META_VIEW_PASSWORD_GENERATION_TEXT                            = "UI_META_VIEW_PASSWORD_GENERATION_TEXT";
    final public static String UI_META_VIEW_PASSWORD_GENERATION_DEFAULT_LABEL                   = "UI_META_VIEW_PASSWORD_GENERATION_DEFAULT_LABEL";
    final public static String UI_META_VIEW_PASSWORD_GENERATION_RULE_LABEL                      = "UI_META_VIEW_PASSWORD_GENERATION_RULE_LABEL";
    final public static String UI_META_VIEW_PASSWORD_GENERATION_LH_POLICY_LABEL                 = "UI_META_VIEW_PASSWORD_GENERATION_LH_POLICY_LABEL";
    final public static String UI_META_VIEW_PASSWORD_GENERATION_COPY_LH_POLICY_LABEL            = "UI_META_VIEW_PASSWORD_GENERATION_COPY_LH_POLICY_LABEL";
    final public static String UI_META_VIEW_PASSWORD_GENERATION_MODIFY_LH_POLICY_LABEL          = "UI_META_VIEW_PASSWORD_GENERATION_MODIFY_LH_POLICY_LABEL";
    final public static String UI_META_VIEW_PASSWORD_GENERATION_CLONED_LH_POLICY                = "UI_META_VIEW_PASSWORD_GENERATION_CLONED_LH_POLICY";
    final public static String UI_META_VIEW_PASSWORD_GENERATION_SOME_POLICIES_NOT_AVAILABLE     = "UI_META_VIEW_PASSWORD_GENERATION_SOME_POLICIES_NOT_AVAILABLE";
    
    // Confirm deletes section
    final public static String UI_META_VIEW_TITLE_CONFIRM_DELETES                               = "UI_META_VIEW_TITLE_CONFIRM_DELETES";
    final public static String UI_META_VIEW_SUBTITLE_CONFIRM_DELETES                            = "UI_META_VIEW_SUBTITLE_CONFIRM_DELETES";
    final public static String UI_META_VIEW_REMOVED_LOCAL_ATTRIBUTES_SELECT                     = "UI_META_VIEW_REMOVED_LOCAL_ATTRIBUTES_SELECT";
    final public static String UI_META_VIEW_REMOVED_LOCAL_ATTRIBUTES_SELECT_HELP                = "UI_META_VIEW_REMOVED_LOCAL_ATTRIBUTES_SELECT_HELP";
    final public static String UI_META_VIEW_REMOVED_LOCAL_ATTRIBUTES_AVAILABLE                  = "UI_META_VIEW_REMOVED_LOCAL_ATTRIBUTES_AVAILABLE";
    final public static String UI_META_VIEW_REMOVED_LOCAL_ATTRIBUTES_SELECTED                   = "UI_META_VIEW_REMOVED_LOCAL_ATTRIBUTES_SELECTED";
    
    // Import section
    final public static String UI_META_VIEW_TITLE_IMPORT                                        = "UI_META_VIEW_TITLE_IMPORT";
    final public static String UI_META_VIEW_SUBTITLE_IMPORT                                     = "UI_META_VIEW_SUBTITLE_IMPORT";
    final public static String UI_META_VIEW_MERGE_WITH_EXISTING                                 = "UI_META_VIEW_MERGE_WITH_EXISTING";
    final public static String UI_META_VIEW_MERGE_WITH_EXISTING_HELP                            = "UI_META_VIEW_MERGE_WITH_EXISTING_HELP";
    final public static String UI_META_VIEW_FORMS_TO_IMPORT                                     = "UI_META_VIEW_FORMS_TO_IMPORT";
    final public static String UI_META_VIEW_FORMS_TO_IMPORT_HELP                                = "UI_META_VIEW_FORMS_TO_IMPORT_HELP";
    final public static String UI_META_VIEW_FORMS_TO_IMPORT_AVAILABLE                           = "UI_META_VIEW_FORMS_TO_IMPORT_AVAILABLE";
    final public static String UI_META_VIEW_FORMS_TO_IMPORT_SELECTED                            = "UI_META_VIEW_FORMS_TO_IMPORT_SELECTED";
    final public static String UI_META_VIEW_BUTTON_IMPORT_PREVIEW                               = "UI_META_VIEW_BUTTON_IMPORT_PREVIEW";
    final public static String UI_META_VIEW_NO_ATTRIBUTES_FROM_FORM                             = "UI_META_VIEW_NO_ATTRIBUTES_FROM_FORM";
    /**
     * ATTRIBUTE_ADDED and ATTRIBUTE_UPDATED keep the UI_META_VIEW_ATTRIBUTE_ prefix, the same
     * start as the attribute editor keys at the top. Only the rest of the name tells them apart.
     */
    final public static String UI_META_VIEW_ATTRIBUTE_ADDED                                     = "UI_META_VIEW_ATTRIBUTE_ADDED";
    final public static String UI_META_VIEW_ATTRIBUTE_UPDATED                                   = "UI_META_VIEW_ATTRIBUTE_UPDATED";
    final public static String UI_META_VIEW_IMPORT_SET_SYNC_EMPTY_FORM                          = "UI_META_VIEW_IMPORT_SET_SYNC_EMPTY_FORM";
    final public static String UI_META_VIEW_IMPORT_RULES_REFERENCE_ACTIVE_SYNC                  = "UI_META_VIEW_IMPORT_RULES_REFERENCE_ACTIVE_SYNC";
    final public static String UI_META_VIEW_IMPORT_ENABLE_ACTIVE_SYNC_APP                       = "UI_META_VIEW_IMPORT_ENABLE_ACTIVE_SYNC_APP";
    final public static String UI_META_VIEW_IMPORT_REMOVE_IDENTITY_ATTRIBUTE_FIELDS             = "UI_META_VIEW_IMPORT_REMOVE_IDENTITY_ATTRIBUTE_FIELDS";
    
    // Configure from resources changes section
    final public static String UI_META_VIEW_TITLE_CONFIGURE_FROM_RESOURCE_CHANGES               = "UI_META_VIEW_TITLE_CONFIGURE_FROM_RESOURCE_CHANGES";
    final public static String UI_META_VIEW_SUBTITLE_CONFIGURE_FROM_RESOURCE_CHANGES            = "UI_META_VIEW_SUBTITLE_CONFIGURE_FROM_RESOURCE_CHANGES";
    

}
