package com.garrefen.msgcat;

/**
 * Message catalog key constants.
 */
public interface Messages {

    /**
     * Every value here is the exact text of its own field name, and that text is the key. Renaming
     * a field while keeping its value leaves existing catalog entries working. Changing a value
     * breaks lookup unless the catalog entry changes too. These are compile-time constant strings,
     * so Java copies them into each class that uses them. A changed value only reaches those
     * classes once they are recompiled.
     */
    public static final String _FM_ORGANIZATIONFORM_TITLE_CREATE = "_FM_ORGANIZATIONFORM_TITLE_CREATE";
    /**
     * A key with help text has a partner whose name and value are the same text plus _HELP. For
     * example, _FM_ORGANIZATIONFORM_NAME pairs with _FM_ORGANIZATIONFORM_NAME_HELP. Some keys,
     * such as AVAILABLE and SELECT, have no _HELP partner.
     */
    public static final String _FM_ORGANIZATIONFORM_NAME = "_FM_ORGANIZATIONFORM_NAME";
    public static final String _FM_ORGANIZATIONFORM_NAME_HELP = "_FM_ORGANIZATIONFORM_NAME_HELP";
    public static final String _FM_ORGANIZATIONFORM_PARENT_ORGANIZATION = "_FM_ORGANIZATIONFORM_PARENT_ORGANIZATION";
    public static final String _FM_ORGANIZATIONFORM_PARENT_ORGANIZATION_HELP = "_FM_ORGANIZATIONFORM_PARENT_ORGANIZATION_HELP";

    /**
     * The LABEL keys extend the PARENT_ORGANIZATION name above, yet they are independent entries.
     * A change to one pair does not carry over to the other.
     */
    public static final String _FM_ORGANIZATIONFORM_PARENT_ORGANIZATION_LABEL = "_FM_ORGANIZATIONFORM_PARENT_ORGANIZATION_LABEL";
    public static final String _FM_ORGANIZATIONFORM_PARENT_ORGANIZATION_LABEL_HELP = "_FM_ORGANIZATIONFORM_PARENT_ORGANIZATION_LABEL_HELP";

    public static final String _FM_ORGANIZATIONFORM_USERFORM = "_FM_ORGANIZATIONFORM_USERFORM";
    public static final String _FM_ORGANIZATIONFORM_USERFORM_HELP = "_FM_ORGANIZATIONFORM_USERFORM_HELP";
    public static final String _FM_ORGANIZATIONFORM_VIEWUSERFORM = "_FM_ORGANIZATIONFORM_VIEWUSERFORM";
    public static final String _FM_ORGANIZATIONFORM_VIEWUSERFORM_HELP = "_FM_ORGANIZATIONFORM_VIEWUSERFORM_HELP";

    public static final String _FM_ORGANIZATIONFORM_POLICYNAME = "_FM_ORGANIZATIONFORM_POLICYNAME";
    public static final String _FM_ORGANIZATIONFORM_POLICYNAME_HELP = "_FM_ORGANIZATIONFORM_POLICYNAME_HELP";

    /**
     * AVAILABLE and ASSIGNED_APPROVERS have no _HELP partner, unlike APPROVERS just above.
     */
    public static final String _FM_ORGANIZATIONFORM_APPROVERS = "_FM_ORGANIZATIONFORM_APPROVERS";
    public static final String _FM_ORGANIZATIONFORM_APPROVERS_HELP = "_FM_ORGANIZATIONFORM_APPROVERS_HELP";
    public static final String _FM_ORGANIZATIONFORM_AVAILABLE = "_FM_ORGANIZATIONFORM_AVAILABLE";
    public static final String _FM_ORGANIZATIONFORM_ASSIGNED_APPROVERS = "_FM_ORGANIZATIONFORM_ASSIGNED_APPROVERS";

    public static final String _FM_ORGANIZATIONFORM_USER_MEMBERS_RULE = "_FM_ORGANIZATIONFORM_USER_MEMBERS_RULE";
    public static final String _FM_ORGANIZATIONFORM_USER_MEMBERS_RULE_HELP = "_FM_ORGANIZATIONFORM_USER_MEMBERS_RULE_HELP";
    public static final String _FM_ORGANIZATIONFORM_SELECT = "_FM_ORGANIZATIONFORM_SELECT";
    public static final String _FM_ORGANIZATIONFORM_MAX_TIME_PER_QUERY = "_FM_ORGANIZATIONFORM_MAX_TIME_PER_QUERY";
    public static final String _FM_ORGANIZATIONFORM_MAX_TIME_PER_QUERY_HELP = "_FM_ORGANIZATIONFORM_MAX_TIME_PER_QUERY_HELP";
    public static final String _FM_ORGANIZATIONFORM_CACHE_RETURNED_USERS = "_FM_ORGANIZATIONFORM_CACHE_RETURNED_USERS";
    public static final String _FM_ORGANIZATIONFORM_CACHE_RETURNED_USERS_HELP = "_FM_ORGANIZATIONFORM_CACHE_RETURNED_USERS_HELP";
    public static final String _FM_ORGANIZATIONFORM_CACHE_TIMEOUT = "_FM_ORGANIZATIONFORM_CACHE_TIMEOUT";
    public static final String _FM_ORGANIZATIONFORM_CACHE_TIMEOUT_HELP = "_FM_ORGANIZATIONFORM_CACHE_TIMEOUT_HELP";
    /**
     * Each timeout unit has its own key under the CACHE_TIMEOUT prefix, so a new unit needs a new
     * constant.
     */
    public static final String _FM_ORGANIZATIONFORM_CACHE_TIMEOUT_MINUTES = "_FM_ORGANIZATIONFORM_CACHE_TIMEOUT_MINUTES";
    public static final String _FM_ORGANIZATIONFORM_CACHE_TIMEOUT_HOURS = "_FM_ORGANIZATIONFORM_CACHE_TIMEOUT_HOURS";
    public static final String _FM_ORGANIZATIONFORM_CACHE_TIMEOUT_DAYS = "_FM_ORGANIZATIONFORM_CACHE_TIMEOUT_DAYS";

    /**
     * These keys use the shorter _FM_ORGANIZATIONS prefix, not _FM_ORGANIZATIONFORM_. The padding
     * before the equals sign is only layout and is not part of any value.
     */
    public static final String _FM_ORGANIZATIONS                    = "_FM_ORGANIZATIONS";
    public static final String _FM_ORGANIZATIONS_HELP               = "_FM_ORGANIZATIONS_HELP";
    public static final String _FM_ORGANIZATIONS_LABEL              = "_FM_ORGANIZATIONS_LABEL";
    public static final String _FM_ORGANIZATIONS_AVAILABLE_TO       = "_FM_ORGANIZATIONS_AVAILABLE_TO";

    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_TITLE_CREATE = "_FM_VIRTUAL_ORGANIZATIONFORM_TITLE_CREATE";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_TITLE_EDIT = "_FM_VIRTUAL_ORGANIZATIONFORM_TITLE_EDIT";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_SUBTITLE_EDIT = "_FM_VIRTUAL_ORGANIZATIONFORM_SUBTITLE_EDIT";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_TITLE_REFRESH = "_FM_VIRTUAL_ORGANIZATIONFORM_TITLE_REFRESH";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_SUBTITLE_REFRESH = "_FM_VIRTUAL_ORGANIZATIONFORM_SUBTITLE_REFRESH";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_CONTAINER_TYPE = "_FM_VIRTUAL_ORGANIZATIONFORM_CONTAINER_TYPE";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_CONTAINER_TYPE_HELP = "_FM_VIRTUAL_ORGANIZATIONFORM_CONTAINER_TYPE_HELP";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_ORGID = "_FM_VIRTUAL_ORGANIZATIONFORM_ORGID";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_ORGID_HELP = "_FM_VIRTUAL_ORGANIZATIONFORM_ORGID_HELP";
    /**
     * This key starts with _FM_CREATE_ rather than _FM_VIRTUAL_ORGANIZATIONFORM_. A search by the
     * virtual-organization prefix will miss it, even though it sits with the ORGID keys. Its value
     * matches its name like the rest, so the key text must keep this exact order.
     */
    public static final String _FM_CREATE_VIRTUAL_ORGANIZATIONFORM_ORGID_HELP = "_FM_CREATE_VIRTUAL_ORGANIZATIONFORM_ORGID_HELP";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_PARENT_ORG_ID = "_FM_VIRTUAL_ORGANIZATIONFORM_PARENT_ORG_ID";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_PARENT_ORG_ID_HELP = "_FM_VIRTUAL_ORGANIZATIONFORM_PARENT_ORG_ID_HELP";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_RESOURCE = "_FM_VIRTUAL_ORGANIZATIONFORM_RESOURCE";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_RESOURCE_HELP = "_FM_VIRTUAL_ORGANIZATIONFORM_RESOURCE_HELP";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_REFRESH_ALL_ORGANIZATIONS = "_FM_VIRTUAL_ORGANIZATIONFORM_REFRESH_ALL_ORGANIZATIONS";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_REFRESH_ALL_ORGANIZATIONS_HELP = "_FM_VIRTUAL_ORGANIZATIONFORM_REFRESH_ALL_ORGANIZATIONS_HELP";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_REFRESH_ALL_ORGANIZATIONS_USER_MEMBERS = "_FM_VIRTUAL_ORGANIZATIONFORM_REFRESH_ALL_ORGANIZATIONS_USER_MEMBERS";
    public static final String _FM_VIRTUAL_ORGANIZATIONFORM_REFRESH_ALL_ORGANIZATIONS_USER_MEMBERS_HELP = "_FM_VIRTUAL_ORGANIZATIONFORM_REFRESH_ALL_ORGANIZATIONS_USER_MEMBERS_HELP";

    /**
     * Only CREATE and EDIT titles exist for this form.
     */
    public static final String _FM_DIRECTORYJUNCTIONFORM_TITLE_CREATE = "_FM_DIRECTORYJUNCTIONFORM_TITLE_CREATE";
    public static final String _FM_DIRECTORYJUNCTIONFORM_TITLE_EDIT = "_FM_DIRECTORYJUNCTIONFORM_TITLE_EDIT";

    /**
     * UI_ keys follow the same rule as the _FM_ keys: the value equals the field name.
     */
    public static final String UI_ORGEDIT_JSP_SUBTITLE    = "UI_ORGEDIT_JSP_SUBTITLE";
    public static final String UI_ORGSAVE_EXCEPTION       = "UI_ORGSAVE_EXCEPTION";

    /**
     * The trailing digit is part of the key text, so TITLE1 and TITLE2 are unrelated entries.
     * Renumbering or closing a gap in a series changes keys that callers and the catalog already
     * use.
     */
    public static final String UI_ADMINDOMENU_JSP_AUDITOR_TITLE1    = "UI_ADMINDOMENU_JSP_AUDITOR_TITLE1";
    public static final String UI_ADMINDOMENU_JSP_AUDITOR_SUBTITLE1 = "UI_ADMINDOMENU_JSP_AUDITOR_SUBTITLE1";
    public static final String UI_ADMINDOMENU_JSP_TITLE1            = "UI_ADMINDOMENU_JSP_TITLE1";
    public static final String UI_ADMINDOMENU_JSP_TITLE2            = "UI_ADMINDOMENU_JSP_TITLE2";
    public static final String UI_ADMINDOMENU_JSP_TITLE3            = "UI_ADMINDOMENU_JSP_TITLE3";
    public static final String UI_ADMINDOMENU_JSP_SUBTITLE1         = "UI_ADMINDOMENU_JSP_SUBTITLE1";
    public static final String UI_ADMINDOMENU_JSP_SUBTITLE2         = "UI_ADMINDOMENU_JSP_SUBTITLE2";
    public static final String UI_ADMINDOMENU_JSP_SUBTITLE3         = "UI_ADMINDOMENU_JSP_SUBTITLE3";
    public static final String UI_ADMINDOMENU_JSP_SUBTITLE4         = "UI_ADMINDOMENU_JSP_SUBTITLE4";
    public static final String UI_ADMINDOMENU_JSP_ORGNAMEPROMPT1    = "UI_ADMINDOMENU_JSP_ORGNAMEPROMPT1";
    public static final String UI_ADMINDOMENU_JSP_ORGNAMEPROMPT2    = "UI_ADMINDOMENU_JSP_ORGNAMEPROMPT2";
    public static final String UI_ADMINDOMENU_JSP_ORGNAMEPROMPT3    = "UI_ADMINDOMENU_JSP_ORGNAMEPROMPT3";
    public static final String UI_ADMINDOMENU_JSP_WARNING1          = "UI_ADMINDOMENU_JSP_WARNING1";
    public static final String UI_ADMINDOMENU_JSP_WARNING2          = "UI_ADMINDOMENU_JSP_WARNING2";
    public static final String UI_ADMINDOMENU_JSP_WARNING3          = "UI_ADMINDOMENU_JSP_WARNING3";
    public static final String UI_ADMINDOMENU_JSP_WARNING4          = "UI_ADMINDOMENU_JSP_WARNING4";
    public static final String UI_ADMINDOMENU_JSP_WARNING5          = "UI_ADMINDOMENU_JSP_WARNING5";
    public static final String UI_ADMINDOMENU_JSP_WARNING6          = "UI_ADMINDOMENU_JSP_WARNING6";
    public static final String UI_ADMINDOMENU_JSP_WARNING7          = "UI_ADMINDOMENU_JSP_WARNING7";
    public static final String UI_ADMINDOMENU_JSP_WARNING8          = "UI_ADMINDOMENU_JSP_WARNING8";
    /**
     * The DELETE keys run from here through DELETE_RO_DELETE_LH_COND. Each is a separate catalog
     * entry, so adding another option needs both a constant here and a matching catalog entry.
     */
    public static final String UI_ADMINDOMENU_JSP_DELETE_LH_USER_ONLY               = "UI_ADMINDOMENU_JSP_DELETE_LH_USER_ONLY"; 
    public static final String UI_ADMINDOMENU_JSP_DELETE_LH_USER_AND_RES_ACCOUNTS   = "UI_ADMINDOMENU_JSP_DELETE_LH_USER_AND_RES_ACCOUNTS";
    public static final String UI_ADMINDOMENU_JSP_DELETE_UNASSIGN_AND_UNLINK_RES_ACCOUNTS = "UI_ADMINDOMENU_JSP_DELETE_UNASSIGN_AND_UNLINK_RES_ACCOUNTS";
    public static final String UI_ADMINDOMENU_JSP_DELETE_AND_UNLINK_RES_ACCOUNTS   = "UI_ADMINDOMENU_JSP_DELETE_AND_UNLINK_RES_ACCOUNTS";
    public static final String UI_ADMINDOMENU_JSP_UNASSIGN_AND_UNLINK_RES_ACCOUNTS = "UI_ADMINDOMENU_JSP_UNASSIGN_AND_UNLINK_RES_ACCOUNTS";
    public static final String UI_ADMINDOMENU_JSP_UNLINK_RES_ACCOUNTS   = "UI_ADMINDOMENU_JSP_UNLINK_RES_ACCOUNTS";
    public static final String UI_ADMINDOMENU_JSP_DELETE_LH_ORG_ONLY                = "UI_ADMINDOMENU_JSP_DELETE_LH_ORG_ONLY";
    public static final String UI_ADMINDOMENU_JSP_DELETE_LH_ORG_AND_RES_CONTAINER   = "UI_ADMINDOMENU_JSP_DELETE_LH_ORG_AND_RES_CONTAINER";
    public static final String UI_ADMINDOMENU_JSP_DELETE_NOTHING                    = "UI_ADMINDOMENU_JSP_DELETE_NOTHING";
    public static final String UI_ADMINDOMENU_JSP_DELETE_RO_UNLINK_ALL              = "UI_ADMINDOMENU_JSP_DELETE_RO_UNLINK_ALL";
    public static final String UI_ADMINDOMENU_JSP_DELETE_RO_UNLINK_ENUM             = "UI_ADMINDOMENU_JSP_DELETE_RO_UNLINK_ENUM";
    public static final String UI_ADMINDOMENU_JSP_DELETE_RO_UNASSIGN_ALL            = "UI_ADMINDOMENU_JSP_DELETE_RO_UNASSIGN_ALL";
    public static final String UI_ADMINDOMENU_JSP_DELETE_RO_UNASSIGN_ENUM           = "UI_ADMINDOMENU_JSP_DELETE_RO_UNASSIGN_ENUM";
    public static final String UI_ADMINDOMENU_JSP_DELETE_RO_DELETE_ALL              = "UI_ADMINDOMENU_JSP_DELETE_RO_DELETE_ALL";
    public static final String UI_ADMINDOMENU_JSP_DELETE_RO_DELETE_ENUM             = "UI_ADMINDOMENU_JSP_DELETE_RO_DELETE_ENUM";
    public static final String UI_ADMINDOMENU_JSP_DELETE_RO_DELETE_LH_FORCE         = "UI_ADMINDOMENU_JSP_DELETE_RO_DELETE_LH_FORCE";
    public static final String UI_ADMINDOMENU_JSP_DELETE_RO_DELETE_LH_COND          = "UI_ADMINDOMENU_JSP_DELETE_RO_DELETE_LH_COND";
    /**
     * Each command below has both a DISPLAY key and a PARAM key, written as adjacent pairs that
     * differ only in that suffix. Any new command added here follows the same pairing.
     */
    public static final String UI_ADMINDOMENU_JSP_COMMAND_DELETE_DISPLAY            = "UI_ADMINDOMENU_JSP_COMMAND_DELETE_DISPLAY";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_DELETE_PARAM              = "UI_ADMINDOMENU_JSP_COMMAND_DELETE_PARAM";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_UNASSIGN_DISPLAY          = "UI_ADMINDOMENU_JSP_COMMAND_UNASSIGN_DISPLAY";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_UNASSIGN_PARAM            = "UI_ADMINDOMENU_JSP_COMMAND_UNASSIGN_PARAM";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_UNLINK_DISPLAY            = "UI_ADMINDOMENU_JSP_COMMAND_UNLINK_DISPLAY";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_UNLINK_PARAM              = "UI_ADMINDOMENU_JSP_COMMAND_UNLINK_PARAM";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_UPDATE_DISPLAY            = "UI_ADMINDOMENU_JSP_COMMAND_UPDATE_DISPLAY";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_UPDATE_PARAM              = "UI_ADMINDOMENU_JSP_COMMAND_UPDATE_PARAM";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_DEPROVISION_DISPLAY       = "UI_ADMINDOMENU_JSP_COMMAND_DEPROVISION_DISPLAY";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_DEPROVISION_PARAM         = "UI_ADMINDOMENU_JSP_COMMAND_DEPROVISION_PARAM";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_ENABLE_DISPLAY            = "UI_ADMINDOMENU_JSP_COMMAND_ENABLE_DISPLAY";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_ENABLE_PARAM              = "UI_ADMINDOMENU_JSP_COMMAND_ENABLE_PARAM";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_DISABLE_DISPLAY           = "UI_ADMINDOMENU_JSP_COMMAND_DISABLE_DISPLAY";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_DISABLE_PARAM             = "UI_ADMINDOMENU_JSP_COMMAND_DISABLE_PARAM";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_UNLOCK_DISPLAY            = "UI_ADMINDOMENU_JSP_COMMAND_UNLOCK_DISPLAY";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_UNLOCK_PARAM              = "UI_ADMINDOMENU_JSP_COMMAND_UNLOCK_PARAM";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_RENAME_DISPLAY            = "UI_ADMINDOMENU_JSP_COMMAND_RENAME_DISPLAY";
    public static final String UI_ADMINDOMENU_JSP_COMMAND_RENAME_PARAM              = "UI_ADMINDOMENU_JSP_COMMAND_RENAME_PARAM";

    public static final String _FM_RENAMEUSERFORM_TITLE                   = "_FM_RENAMEUSERFORM_TITLE";
    /**
     * The numbered variants are separate keys from the unnumbered ones above them.
     * _FM_RENAMEUSERFORM_TITLE and _FM_RENAMEUSERFORM_TITLE2 share no text through the catalog.
     */
    public static final String _FM_RENAMEUSERFORM_TITLE2                  = "_FM_RENAMEUSERFORM_TITLE2";
    public static final String _FM_RENAMEUSERFORM_SUBTITLE                = "_FM_RENAMEUSERFORM_SUBTITLE";
    public static final String _FM_RENAMEUSERFORM_SUBTITLE2               = "_FM_RENAMEUSERFORM_SUBTITLE2";
    public static final String _FM_RENAMEUSERFORM_CURRENTACCOUNTID        = "_FM_RENAMEUSERFORM_CURRENTACCOUNTID";
    public static final String _FM_RENAMEUSERFORM_NEWACCOUNTID            = "_FM_RENAMEUSERFORM_NEWACCOUNTID";
    public static final String _FM_RENAMEUSERFORM_RESOURCEACCOUNT1        = "_FM_RENAMEUSERFORM_RESOURCEACCOUNT1";
    public static final String _FM_RENAMEUSERFORM_RESOURCEACCOUNT2        = "_FM_RENAMEUSERFORM_RESOURCEACCOUNT2";
    public static final String _FM_RENAMEUSERFORM_ACCOUNTID               = "_FM_RENAMEUSERFORM_ACCOUNTID";
    public static final String _FM_RENAMEUSERFORM_RESOURCENAME            = "_FM_RENAMEUSERFORM_RESOURCENAME";
    public static final String _FM_RENAMEUSERFORM_RESOURCETYPE            = "_FM_RENAMEUSERFORM_RESOURCETYPE";
    public static final String _FM_RENAMEUSERFORM_EXISTS                  = "_FM_RENAMEUSERFORM_EXISTS";
    public static final String _FM_RENAMEUSERFORM_DISABLED                = "_FM_RENAMEUSERFORM_DISABLED";
    public static final String _FM_RENAMEUSERFORM_UNLOCKED                = "_FM_RENAMEUSERFORM_UNLOCKED";
    public static final String _FM_RENAMEUSERFORM_PASSWORDPOLICY          = "_FM_RENAMEUSERFORM_PASSWORDPOLICY";
    public static final String _FM_RENAMEUSERFORM_DELETE                  = "_FM_RENAMEUSERFORM_DELETE";
    public static final String _FM_RENAMEUSERFORM_UNASSIGN                = "_FM_RENAMEUSERFORM_UNASSIGN";
    public static final String _FM_RENAMEUSERFORM_UNLINK                  = "_FM_RENAMEUSERFORM_UNLINK";
    public static final String _FM_RENAMEUSERFORM_RENAMING_TASK           = "_FM_RENAMEUSERFORM_RENAMING_TASK";

    public static final String _FM_SELECTACCOUNTSFORM_TITLE1                      = "_FM_SELECTACCOUNTSFORM_TITLE1";
    public static final String _FM_SELECTACCOUNTSFORM_SUBTITLE                    = "_FM_SELECTACCOUNTSFORM_SUBTITLE";
    public static final String _FM_SELECTACCOUNTSFORM_ASSIGNEDRESOURCEACCOUNTS    = "_FM_SELECTACCOUNTSFORM_ASSIGNEDRESOURCEACCOUNTS";
    public static final String _FM_SELECTACCOUNTSFORM_SELECTALL                   = "_FM_SELECTACCOUNTSFORM_SELECTALL";
    public static final String _FM_SELECTACCOUNTSFORM_MORETHANONE1                = "_FM_SELECTACCOUNTSFORM_MORETHANONE1";
    public static final String _FM_SELECTACCOUNTSFORM_MORETHANONE2                = "_FM_SELECTACCOUNTSFORM_MORETHANONE2";
    /**
     * The REPROVISIONFORM keys sit in the same block as the SELECTACCOUNTSFORM keys but use their
     * own prefix. Grouping here does not change a key, so only the value decides which entry is
     * found.
     */
    public static final String _FM_REPROVISIONFORM_SUBTITLE1                      = "_FM_REPROVISIONFORM_SUBTITLE1";
    public static final String _FM_REPROVISIONFORM_SUBTITLE2                      = "_FM_REPROVISIONFORM_SUBTITLE2";
    public static final String _FM_REPROVISIONFORM_CREATING_TASK                  = "_FM_REPROVISIONFORM_CREATING_TASK";
    public static final String _FM_REPROVISIONFORM_CREATING_DEFAULT_DESCRIPTION   = "_FM_REPROVISIONFORM_CREATING_DEFAULT_DESCRIPTION";
    public static final String _FM_REPROVISIONFORM_CREATING_IN_BACKGROUND         = "_FM_REPROVISIONFORM_CREATING_IN_BACKGROUND";

}
