/*
 * Collects the string constants used for user views: the view type, option names (OP_), attribute
 * paths (ATT_), and the values given for the event-type and page attributes. As an interface
 * extending ViewConstants, it lets any implementing class use these names and the inherited ones
 * without qualification. Every field is a compile-time String constant; ATT_SYSTEM_REGENERATE is
 * built by concatenating two constants and is still a constant expression.
 */
package com.garrefen.session;

import com.garrefen.object.ViewConstants;

/**
 * Put all of the view constants into a single interface in one place.
 *
 */
public interface UserViewConstants extends ViewConstants {
    public static final String code_id = "$Id: UserViewConstants.java,v 1.19.8.2 2009/11/02 16:05:55 asmith Exp $";

    /**
     * Placeholder value that stands for a password.
     */
	public static final String FAKE_PASSWORD = "LighthouseFakePassword";

    /** View Constants **/
    public static final String VIEW_TYPE = "User";
    public static final String VIEW_READ_ONLY = "readOnly";

    public static final String OP_SELECT_RESOURCES = "SelectResources";
    public static final String OP_INCLUDE_DIFFERENCES = "IncludeDifferences";
    public static final String OP_NO_REPROVISION = "NoReprovision";
    public static final String OP_REFRESH = "RefreshAttributes";
    public static final String OP_TEST = "Test";
    public static final String OP_CLONE = "Clone";
    public static final String OP_LOAD = "Load";
    public static final String OP_OBFUSCATE_ANSWERS = "ObfuscateAnswers";
    public static final String OP_FULL_VIEW = "FullView";
    public static final String OP_NO_SYNC_GARREFEN_PASSWORD = "NoSyncGarrefenPassword";
    public static final String OP_CREDENTIALS = "Credentials";
    public static final String OP_INCLUDE_AVAILABLE = "IncludeAvailable";
    public static final String OP_INCLUDE_AVAILABLE_ROLE_INFOS = "IncludeAvailableRoleInfos";
    public static final String OP_INCLUDE_DISCOVERY = "IncludeDiscovery";
    /**
     * OP_TARGETS and OP_TARGET_RESOURCES hold the same value "TargetResources", so either name
     * selects the same option.
     */
    public static final String OP_TARGETS = "TargetResources";
    public static final String OP_TARGET_RESOURCES = "TargetResources";
    public static final String OP_GET_NEW_QUESTIONS = "GetNewQuestions";
    public static final String OP_NO_MISSING_FIELDS = "NoMissingFields";
    /**
     * Unlike the other option names, this value contains a space and must be passed exactly as
     * written.
     */
    public static final String OP_PARENT_CAPABILITY = "Parent Capability";
    public static final String OP_BULK_LOAD = "BulkLoad";
    public static final String OP_ALLOW_PASSWORD_GENERATION = "AllowPasswordGeneration";
    public static final String OP_AUDIT_ACTION = "AuditAction";
    public static final String OP_RESULT = "Result";
    public static final String OP_NO_AUTO_EXPIRE = "NoAutoExpire";
    public static final String OP_NO_LINKING = "NoLinking";
    public static final String OP_INTERACTIVE_LINKING = "InteractiveLinking";
    public static final String OP_BUILD_APPROVER_LISTS = "BuildApproverLists";
    public static final String OP_FORWARDING_APPROVER_STYLE = "ForwardingApproverStyle";
    public static final String OP_REQUIRES_CHALLENGE = "RequiresChallenge";
    public static final String OP_CHECK_ADDITIONAL_RIGHTS = "CheckAdditionalRights";
    public static final String OP_CALL_VIEW_VALIDATORS = "CallViewValidators";
    public static final String OP_APPLY_META_VIEW = "ApplyMetaView";
    public static final String OP_SKIP_ROLE_ATTRS = "SkipRoleAttrs";
    public static final String OP_SKIP_ROLE_REFRESH = "SkipRoleRefresh";
    public static final String OP_PARTIAL_META_VIEW = "PartialMetaView";
    public static final String OP_SOURCE_RESOURCE = "SourceResource";
    public static final String OP_ALLOW_LOCAL_SOURCES = "AllowLocalSources";
    /**
     * Lower-camel value, unlike the capitalized option names around it.
     */
    public static final String OP_CUSTOM_FORM_KEY = "customFormKey";
    public static final String OP_NO_VIOLATION_FORM = "NoViolationForm";

    /**
     * Attribute paths under the "garrefen" prefix held in ATT_SYSTEM are dotted children of it.
     */
    public static final String ATT_BACKGROUND_SAVE = "garrefen.backgroundSave";
    public static final String ATT_FORM = "garrefen.form";
    public static final String ATT_NO_FETCH = "garrefen.noAccountsFetched";
    public static final String ATT_RESOURCE_SPEC = "accountInfo.resourceSpec";
    public static final String ATT_ASSIGNED_RESOURCES = "accountInfo.assigned";
    public static final String ATT_AVAILABLE_RESOURCES = "available.resources";
    /**
     * Uses an indexed path, a bracketed name after accounts, rather than a dotted one.
     */
    public static final String ATT_ACCOUNTS_LIGHTHOUSE = "accounts[Lighthouse]";
    public static final String ATT_AUTHENTICATED_ID = "authId";
    public static final String ATT_SYSTEM = "garrefen";
    public static final String ATT_SYSTEM_LINK = "garrefen.link";
    public static final String ATT_SYSTEM_GENERATE = "garrefen.generate";
    public static final String ATT_REGENERATE = "regenerate";
    /**
     * Derived from ATT_REGENERATE under the system prefix, giving "garrefen.regenerate".
     */
    public static final String ATT_SYSTEM_REGENERATE = "garrefen." + ATT_REGENERATE;
    public static final String ATT_EVENT_TYPE = "display.eventType";
    /**
     * Values for the attribute named by ATT_EVENT_TYPE.
     */
    public static final String EVENT_TYPE_CREATE = "create";
    public static final String EVENT_TYPE_UPDATE = "update";
    public static final String ATT_PAGE = "display.viewPage";
    /**
     * Values for the attribute named by ATT_PAGE.
     */
    public static final String PAGE_EDIT = "edit";
    public static final String PAGE_SELECT = "select";
    public static final String ATT_ALT_FORM = "display.altForm";

}
