package com.garrefen.msgcat;

/**
 * Every field here is a compile-time String constant whose value spells its own name. Keep new
 * entries to that pattern, so a string seen at run time can be traced back to its field by a text
 * search. Interface fields are implicitly public, static and final, so the modifiers written out
 * below add nothing and their order does not matter. Renaming a field while keeping its value
 * leaves the run-time string unchanged. Changing the value is the edit that reaches everything
 * using it.
 */
public interface Messages {
    // Right Labels
    static public final String UI_RIGHT_LABEL_DEPROVISION = "UI_RIGHT_LABEL_DEPROVISION";
    /**
     * Because these are compile-time constants, javac copies each value into every class that
     * references it. A changed value here does not reach those classes until they are recompiled
     * too.
     */
    static public final String UI_RIGHT_LABEL_EXECUTE = "UI_RIGHT_LABEL_EXECUTE";
    public static final String UI_RIGHT_LABEL_IMPORT = "UI_RIGHT_LABEL_IMPORT";
    public static final String UI_RIGHT_LABEL_EXPORT = "UI_RIGHT_LABEL_EXPORT";
    public static final String UI_RIGHT_LABEL_CHANGE_PASSWORD = "UI_RIGHT_LABEL_CHANGE_PASSWORD";
    public static final String UI_RIGHT_LABEL_RESET_PASSWORD = "UI_RIGHT_LABEL_RESET_PASSWORD";
    public static final String UI_RIGHT_LABEL_BYPASS_VERIFY = "UI_RIGHT_LABEL_BYPASS_VERIFY";
    public static final String UI_RIGHT_LABEL_CONNECT = "UI_RIGHT_LABEL_CONNECT";
    public static final String UI_RIGHT_LABEL_DISCONNECT = "UI_RIGHT_LABEL_DISCONNECT";
    public static final String UI_RIGHT_LABEL_ENABLE = "UI_RIGHT_LABEL_ENABLE";
    public static final String UI_RIGHT_LABEL_DISABLE = "UI_RIGHT_LABEL_DISABLE";
    public static final String UI_RIGHT_LABEL_RENAME = "UI_RIGHT_LABEL_RENAME";
    public static final String UI_RIGHT_LABEL_APPROVE = "UI_RIGHT_LABEL_APPROVE";
    public static final String UI_RIGHT_LABEL_REJECT = "UI_RIGHT_LABEL_REJECT";
    public static final String UI_RIGHT_LABEL_DELEGATE = "UI_RIGHT_LABEL_DELEGATE";
    public static final String UI_RIGHT_LABEL_UNLOCK = "UI_RIGHT_LABEL_UNLOCK";
    public static final String UI_RIGHT_LABEL_BULK_CREATE = "UI_RIGHT_LABEL_BULK_CREATE";
    public static final String UI_RIGHT_LABEL_BULK_MODIFY = "UI_RIGHT_LABEL_BULK_MODIFY";
    public static final String UI_RIGHT_LABEL_BULK_DELETE = "UI_RIGHT_LABEL_BULK_DELETE";
    public static final String UI_RIGHT_LABEL_BULK_ENABLE = "UI_RIGHT_LABEL_BULK_ENABLE";
    public static final String UI_RIGHT_LABEL_BULK_DISABLE = "UI_RIGHT_LABEL_BULK_DISABLE";
    public static final String UI_RIGHT_LABEL_ASSIGN_CAPABILITIES = "UI_RIGHT_LABEL_ASSIGN_CAPABILITIES";
    public static final String UI_RIGHT_LABEL_ASSIGN_AUDIT_POLICIES = "UI_RIGHT_LABEL_ASSIGN_AUDIT_POLICIES";
    public static final String UI_RIGHT_LABEL_CONTROL_ACTIVE_SYNC = "UI_RIGHT_LABEL_CONTROL_ACTIVE_SYNC";
    public static final String UI_RIGHT_LABEL_MODIFY_ACTIVE_SYNC = "UI_RIGHT_LABEL_MODIFY_ACTIVE_SYNC";
    public static final String UI_RIGHT_LABEL_RUN_DEBUGGER = "UI_RIGHT_LABEL_RUN_DEBUGGER";

    public static final String UI_RIGHT_LABEL_UNASSIGN = "UI_RIGHT_LABEL_UNASSIGN";

    public static final String UI_RIGHT_LABEL_UNLINK = "UI_RIGHT_LABEL_UNLINK";
    public static final String UI_RIGHT_LABEL_BULK_UNASSIGN = "UI_RIGHT_LABEL_BULK_UNASSIGN";
    public static final String UI_RIGHT_LABEL_BULK_UNLINK = "UI_RIGHT_LABEL_BULK_UNLINK";
    public static final String UI_RIGHT_LABEL_BULK_DEPROVISION = "UI_RIGHT_LABEL_BULK_DEPROVISION";

    public static final String UI_RIGHT_LABEL_BULK_CHANGE_PASSWORD = "UI_RIGHT_LABEL_BULK_CHANGE_PASSWORD";
    public static final String UI_RIGHT_LABEL_BULK_RESET_PASSWORD = "UI_RIGHT_LABEL_BULK_RESET_PASSWORD";

    public static final String UI_RIGHT_LABEL_DEBUG = "UI_RIGHT_LABEL_DEBUG";

    // Right Categories
    public static final String UI_USERUICONFIG_XML_ACCOUNTRIGHTS = "UI_USERUICONFIG_XML_ACCOUNTRIGHTS";
    /**
     * The right categories use the UI_USERUICONFIG_XML prefix rather than UI_RIGHT_LABEL. The
     * prefix is part of the value, so making it match the labels above would change the string
     * every reference carries.
     */
    public static final String UI_USERUICONFIG_XML_ORGANIZATIONALRIGHTS = "UI_USERUICONFIG_XML_ORGANIZATIONALRIGHTS";
    public static final String UI_USERUICONFIG_XML_CONFIGURATIONRIGHTS = "UI_USERUICONFIG_XML_CONFIGURATIONRIGHTS";
    public static final String UI_USERUICONFIG_XML_TASKRIGHTS = "UI_USERUICONFIG_XML_TASKRIGHTS";

    // User Search Forms

    public static final String UI_SEARCHFORM_JAVA_USERIS = "UI_SEARCHFORM_JAVA_USERIS";
    /**
     * Many entries come in pairs: a base value and the same text with a _HELP suffix. The suffix
     * is plain text inside the string, so only naming keeps a pair together. Nothing checks that
     * the partner exists when one side is added or removed.
     */
    public static final String UI_SEARCHFORM_JAVA_USERIS_HELP = "UI_SEARCHFORM_JAVA_USERIS_HELP";
    public static final String UI_SEARCHFORM_JAVA_USERIS_LOCKED = "UI_SEARCHFORM_JAVA_USERIS_LOCKED";
    public static final String UI_SEARCHFORM_JAVA_USERIS_LOCKED_HELP = "UI_SEARCHFORM_JAVA_USERIS_LOCKED_HELP";
    public static final String UI_SEARCHFORM_JAVA_USERHAS = "UI_SEARCHFORM_JAVA_USERHAS";
    public static final String UI_SEARCHFORM_JAVA_USERHAS_HELP = "UI_SEARCHFORM_JAVA_USERHAS_HELP";
    public static final String UI_SEARCHFORM_JAVA_USERHAS_RESOURCE = "UI_SEARCHFORM_JAVA_USERHAS_RESOURCE";
    public static final String UI_SEARCHFORM_JAVA_USERHAS_RESOURCE_HELP = "UI_SEARCHFORM_JAVA_USERHAS_RESOURCE_HELP";
    public static final String UI_SEARCHFORM_JAVA_RESOURCEACCOUNTS = "UI_SEARCHFORM_JAVA_RESOURCEACCOUNTS";
    public static final String UI_SEARCHFORM_JAVA_RESOURCEASSIGNED = "UI_SEARCHFORM_JAVA_RESOURCEASSIGNED";
    public static final String UI_SEARCHFORM_JAVA_ROLE = "UI_SEARCHFORM_JAVA_ROLE";
    public static final String UI_SEARCHFORM_JAVA_ROLE_HELP = "UI_SEARCHFORM_JAVA_ROLE_HELP";
    public static final String UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_DISABLED = "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_DISABLED";
    public static final String UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_PARTIALLY_DISABLED = "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_PARTIALLY_DISABLED";
    public static final String UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_ENABLED = "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_ENABLED";
    public static final String UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_FULLY_PROVISIONED = "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_FULLY_PROVISIONED";
    public static final String UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_PARTIALLY_PROVISIONED = "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_PARTIALLY_PROVISIONED";
    public static final String UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_NOT_PROVISIONED = "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_NOT_PROVISIONED";
    public static final String UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_LOCKED = "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_LOCKED";
    public static final String UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_NOT_LOCKED = "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_NOT_LOCKED";
    /**
     * This pair uses UI_SEARCHFORMBASE_JAVA, not UI_SEARCHFORM_JAVA like its neighbours. The
     * difference is in the values as well, so aligning it with the rest would change both strings.
     */
    public static final String UI_SEARCHFORMBASE_JAVA_CHOICE_ORGANIZATION_MATCH_CHOICES_SCOPEORG = "UI_SEARCHFORMBASE_JAVA_CHOICE_ORGANIZATION_MATCH_CHOICES_SCOPEORG";
    public static final String UI_SEARCHFORMBASE_JAVA_CHOICE_ORGANIZATION_MATCH_CHOICES_SCOPEALL = "UI_SEARCHFORMBASE_JAVA_CHOICE_ORGANIZATION_MATCH_CHOICES_SCOPEALL";

    // Organization Forms
    public static final String UI_SEARCHFORM_JAVA_MANAGER = "UI_SEARCHFORM_JAVA_MANAGER";
    /**
     * Despite the section heading, these values share the UI_SEARCHFORM_JAVA prefix with the user
     * search entries above. The headings group fields for reading only and have no effect on any
     * value.
     */
    public static final String UI_SEARCHFORM_JAVA_USERS_ORG = "UI_SEARCHFORM_JAVA_USERS_ORG";
    public static final String UI_SEARCHFORM_JAVA_USERS_ORG_HELP = "UI_SEARCHFORM_JAVA_USERS_ORG_HELP";
    public static final String UI_SEARCHFORM_JAVA_USERHAS_ROLE = "UI_SEARCHFORM_JAVA_USERHAS_ROLE";
    public static final String UI_SEARCHFORM_JAVA_USERHAS_ROLE_HELP = "UI_SEARCHFORM_JAVA_USERHAS_ROLE_HELP";
    public static final String UI_SEARCHFORM_JAVA_ROLE_ASSIGNED = "UI_SEARCHFORM_JAVA_ROLE_ASSIGNED";
    public static final String UI_SEARCHFORM_JAVA_USERHAS_ADMIN_ROLE = "UI_SEARCHFORM_JAVA_USERHAS_ADMIN_ROLE";
    public static final String UI_SEARCHFORM_JAVA_USERHAS_ADMIN_ROLE_HELP = "UI_SEARCHFORM_JAVA_USERHAS_ADMIN_ROLE_HELP";
    public static final String UI_SEARCHFORM_JAVA_ADMIN_ROLE_ASSIGNED = "UI_SEARCHFORM_JAVA_ADMIN_ROLE_ASSIGNED";
    public static final String UI_SEARCHFORM_JAVA_USERHAS_CAPABILITY = "UI_SEARCHFORM_JAVA_USERHAS_CAPABILITY";
    public static final String UI_SEARCHFORM_JAVA_USERHAS_CAPABILITY_HELP = "UI_SEARCHFORM_JAVA_USERHAS_CAPABILITY_HELP";
    public static final String UI_SEARCHFORM_JAVA_CAPABILITY_ASSIGNED = "UI_SEARCHFORM_JAVA_CAPABILITY_ASSIGNED";
    public static final String UI_SEARCHFORM_JAVA_USERCONTROLS_ORG = "UI_SEARCHFORM_JAVA_USERCONTROLS_ORG";
    public static final String UI_SEARCHFORM_JAVA_USERCONTROLS_ORG_HELP = "UI_SEARCHFORM_JAVA_USERCONTROLS_ORG_HELP";
    public static final String UI_SEARCHFORM_JAVA_ORG = "UI_SEARCHFORM_JAVA_ORG";
    public static final String UI_SEARCHFORM_JAVA_MANAGERIS = "UI_SEARCHFORM_JAVA_MANAGERIS";
    public static final String UI_SEARCHFORM_JAVA_MANAGERIS_HELP = "UI_SEARCHFORM_JAVA_MANAGERIS_HELP";
    public static final String UI_SEARCHFORM_JAVA_INCLUDE_INDIRECT_EMPLOYEES = "UI_SEARCHFORM_JAVA_INCLUDE_INDIRECT_EMPLOYEES";
    public static final String UI_SEARCHFORM_JAVA_INCLUDE_INDIRECT_EMPLOYEES_HELP = "UI_SEARCHFORM_JAVA_INCLUDE_INDIRECT_EMPLOYEES_HELP";

    // Result Records
    public static final String UI_RESULTRECORD_JAVA_SEQUENCE = "UI_RESULTRECORD_JAVA_SEQUENCE";
    public static final String UI_RESULTRECORD_JAVA_TIMESTAMP = "UI_RESULTRECORD_JAVA_TIMESTAMP";
    public static final String UI_RESULTRECORD_JAVA_LABEL = "UI_RESULTRECORD_JAVA_LABEL";
    public static final String UI_RESULTRECORD_JAVA_STATUS = "UI_RESULTRECORD_JAVA_STATUS";
    public static final String UI_RESULTRECORD_JAVA_MESSAGES = "UI_RESULTRECORD_JAVA_MESSAGES";
    public static final String UI_RESULTRECORD_JAVA_INPUT = "UI_RESULTRECORD_JAVA_INPUT";
    public static final String UI_RESULTRECORD_JAVA_OUTPUT = "UI_RESULTRECORD_JAVA_OUTPUT";

    // Anomalous
    public static final String _FM_FORMLIB_XML_REQUEST_ADDITIONAL_ACCOUNT = "_FM_FORMLIB_XML_REQUEST_ADDITIONAL_ACCOUNT";
    /**
     * The leading underscore of _FM_ is a legal start for a Java name and is also the first
     * character of the value. It has to stay in the string, not only in the identifier.
     */
    public static final String _FM_FORMLIB_XML_REQUEST_ADDITIONAL_ACCOUNT_HELP = "_FM_FORMLIB_XML_REQUEST_ADDITIONAL_ACCOUNT_HELP";
    public static final String _FM_FORMLIB_XML_PASSWORD_EXPIRATION = "_FM_FORMLIB_XML_PASSWORD_EXPIRATION";

    public static final String _FM_FORMLIB_XML_ASSIGNED_RESOURCES = "_FM_FORMLIB_XML_ASSIGNED_RESOURCES";
    public static final String _FM_FORMLIB_XML_CURRENT_RESOURCE_ACCOUNTS = "_FM_FORMLIB_XML_CURRENT_RESOURCE_ACCOUNTS";
    public static final String _FM_FORMLIB_XML_ACCOUNT_ID = "_FM_FORMLIB_XML_ACCOUNT_ID";
    public static final String _FM_FORMLIB_XML_RESOURCE_NAME = "_FM_FORMLIB_XML_RESOURCE_NAME";
    public static final String _FM_FORMLIB_XML_RESOURCE_TYPE = "_FM_FORMLIB_XML_RESOURCE_TYPE";
    public static final String _FM_FORMLIB_XML_OLD_PASSWORD = "_FM_FORMLIB_XML_OLD_PASSWORD";
    public static final String _FM_FORMLIB_XML_FORGOT_OLD_PASSWORD = "_FM_FORMLIB_XML_FORGOT_OLD_PASSWORD";

    // Control Center Checkboxes
    public static final String _FM_FORMLIB_XML_EXISTS = "_FM_FORMLIB_XML_EXISTS";
    /**
     * The section comments do not split the prefixes. This group and the one above both use
     * _FM_FORMLIB_XML, so the heading is the only thing separating them.
     */
    public static final String _FM_FORMLIB_XML_DISABLED = "_FM_FORMLIB_XML_DISABLED";
    public static final String _FM_FORMLIB_XML_PASSWORD_POLICY = "_FM_FORMLIB_XML_PASSWORD_POLICY";

    public static final String _FM_FORMLIB_XML_ASSIGNED_BY_ROLES = "_FM_FORMLIB_XML_ASSIGNED_BY_ROLES";
    public static final String _FM_FORMLIB_XML_ASSIGNED_BY_ROLE = "_FM_FORMLIB_XML_ASSIGNED_BY_ROLE";

    public static final String _FM_FORMLIB_XML_DEFERREDTABLE_COL_LABEL_NAME = "_FM_FORMLIB_XML_DEFERREDTABLE_COL_LABEL_NAME";
    public static final String _FM_FORMLIB_XML_DEFERREDTABLE_COL_LABEL_DATE = "_FM_FORMLIB_XML_DEFERREDTABLE_COL_LABEL_DATE";
    public static final String _FM_FORMLIB_XML_DEFERREDTABLE_COL_LABEL_DESCRIPTION = "_FM_FORMLIB_XML_DEFERREDTABLE_COL_LABEL_DESCRIPTION";

    public static final String _FM_FORMLIB_XML_USE_OLD_PASSWORD_FIELD = "_FM_FORMLIB_XML_USE_OLD_PASSWORD_FIELD";

    public static final String _FM_FORMLIB_XML_USER_SUPPLIED_QUESTIONS = "_FM_FORMLIB_XML_USER_SUPPLIED_QUESTIONS";
    /**
     * _WITH_MIN is a separate value, not a modifier on the entry above. Callers choose between the
     * two by choosing the field.
     */
    public static final String _FM_FORMLIB_XML_USER_SUPPLIED_QUESTIONS_WITH_MIN = "_FM_FORMLIB_XML_USER_SUPPLIED_QUESTIONS_WITH_MIN";

    // Acct. ID linking resolution table forms

    public static final String _FM_FORMLIB_XML_ACCT_LINK_NEW_ACCTS = "_FM_FORMLIB_XML_ACCT_LINK_NEW_ACCTS";
    public static final String _FM_FORMLIB_XML_ACCT_LINK_DISCOVERED_ACCTS = "_FM_FORMLIB_XML_ACCT_LINK_DISCOVERED_ACCTS";
    public static final String _FM_FORMLIB_XML_ACCT_LINK_IDENTITY = "_FM_FORMLIB_XML_ACCT_LINK_IDENTITY";
    public static final String _FM_FORMLIB_XML_ACCT_LINK_LINK_TO_EXISTING = "_FM_FORMLIB_XML_ACCT_LINK_LINK_TO_EXISTING";

    // Task related Strings
    public static final String RA_USER = "RA_USER";
    /**
     * The RA_ entries carry neither the UI_ nor the _FM_ prefix. A search by either of those
     * prefixes will not find them.
     */
    public static final String RA_PASSWORD = "RA_PASSWORD";
    public static final String RA_DOMAIN = "RA_DOMAIN";
    public static final String RA_CREATE_HOME_DIR = "RA_CREATE_HOME_DIR";
    public static final String RA_PASSWORD_NOT_IN_SCHEMA = "RA_PASSWORD_NOT_IN_SCHEMA";

    // AccessPolicy
    public static final String UI_ACCESSPOLICY_JAVA_ADDMSG = "UI_ACCESSPOLICY_JAVA_ADDMSG";
    public static final String UI_ACCESSPOLICY_JAVA_REMOVEMSG = "UI_ACCESSPOLICY_JAVA_REMOVEMSG";
    public static final String UI_ACCESSPOLICY_JAVA_APPROVERMSG = "UI_ACCESSPOLICY_JAVA_APPROVERMSG";

    // Micropages
    public static final String UI_REPROVISIONRESULTS_JSP_TITLE = "UI_REPROVISIONRESULTS_JSP_TITLE";
    public static final String UI_RENAMEUSERRESULTS_JSP_TITLE = "UI_RENAMEUSERRESULTS_JSP_TITLE";

    public static final String UI_REPROVISION_JSP_SUBTITLE = "UI_REPROVISION_JSP_SUBTITLE";

    public static final String _FM_LIGHTHOUSEPOLICYRENAMEFORM_TITLE = "_FM_LIGHTHOUSEPOLICYRENAMEFORM_TITLE";
    public static final String _FM_LIGHTHOUSEPOLICYRENAMEFORM_SUBTITLE = "_FM_LIGHTHOUSEPOLICYRENAMEFORM_SUBTITLE";
    /**
     * The trailing 2 belongs to the value, so SUBTITLE and SUBTITLE2 are two independent strings.
     * The same holds for the organization rename pair below.
     */
    public static final String _FM_LIGHTHOUSEPOLICYRENAMEFORM_SUBTITLE2 = "_FM_LIGHTHOUSEPOLICYRENAMEFORM_SUBTITLE2";
    public static final String _FM_CAPABILITIESFORM_TITLE = "_FM_CAPABILITIESFORM_TITLE";
    public static final String _FM_CAPABILITIESFORM_SUBTITLE = "_FM_CAPABILITIESFORM_SUBTITLE";
    public static final String _FM_CAPABILITIESFORM_RESULT_TITLE = "_FM_CAPABILITIESFORM_RESULT_TITLE";
    public static final String _FM_AUDITPOLICIESFORM_TITLE = "_FM_AUDITPOLICIESFORM_TITLE";
    public static final String _FM_AUDITPOLICIESFORM_SUBTITLE = "_FM_AUDITPOLICIESFORM_SUBTITLE";
    public static final String _FM_AUDITPOLICIESFORM_RESULT_TITLE = "_FM_AUDITPOLICIESFORM_RESULT_TITLE";
    public static final String _FM_AUDITPOLICIESFORM_RESULT_MSG = "_FM_AUDITPOLICIESFORM_RESULT_MSG";
    public static final String _FM_ORGANIZATIONRENAMEFORM_TITLE = "_FM_ORGANIZATIONRENAMEFORM_TITLE";
    public static final String _FM_ORGANIZATIONRENAMEFORM_SUBTITLE = "_FM_ORGANIZATIONRENAMEFORM_SUBTITLE";
    public static final String _FM_ORGANIZATIONRENAMEFORM_SUBTITLE2 = "_FM_ORGANIZATIONRENAMEFORM_SUBTITLE2";

    public static final String _FM_RESOURCECHANGES_COMMENTS = "_FM_RESOURCECHANGES_COMMENTS";
    public static final String _FM_ROLES_COMMENTS = "_FM_ROLES_COMMENTS";

    // Forms
    public static final String UI_MULTISELECT_INVALID_VALUES = "UI_MULTISELECT_INVALID_VALUES";
    public static final String UI_RADIO_INVALID_VALUES = "UI_RADIO_INVALID_VALUES";
    public static final String UI_SELECT_INVALID_VALUES = "UI_SELECT_INVALID_VALUES";
    public static final String UI_TEXTAREA_INVALID_VALUES = "UI_TEXTAREA_INVALID_VALUES";

    // Edit Form Exceptions
    public static final String UI_EDITFORM_WAVESETEXCEPTION1 = "UI_EDITFORM_WAVESETEXCEPTION1";
    /**
     * The numeric suffix is the only thing that tells these seven values apart. Changing a digit
     * in a value while keeping the field name hands its callers a different string with no compile
     * error.
     */
    public static final String UI_EDITFORM_WAVESETEXCEPTION2 = "UI_EDITFORM_WAVESETEXCEPTION2";
    public static final String UI_EDITFORM_WAVESETEXCEPTION3 = "UI_EDITFORM_WAVESETEXCEPTION3";
    public static final String UI_EDITFORM_WAVESETEXCEPTION4 = "UI_EDITFORM_WAVESETEXCEPTION4";
    public static final String UI_EDITFORM_WAVESETEXCEPTION5 = "UI_EDITFORM_WAVESETEXCEPTION5";
    public static final String UI_EDITFORM_WAVESETEXCEPTION6 = "UI_EDITFORM_WAVESETEXCEPTION6";
    public static final String UI_EDITFORM_WAVESETEXCEPTION7 = "UI_EDITFORM_WAVESETEXCEPTION7";

    // Metaview Module
    public static final String UI_METAVIEWMODULE_MENU_EDIT = "UI_METAVIEWMODULE_MENU_EDIT"; 
    public static final String UI_METAVIEWMODULE_MENU_COPY = "UI_METAVIEWMODULE_MENU_COPY"; 
    public static final String UI_METAVIEWMODULE_MENU_PASTE = "UI_METAVIEWMODULE_MENU_PASTE"; 
    public static final String UI_METAVIEWMODULE_MENU_SAVE = "UI_METAVIEWMODULE_MENU_SAVE"; 
    public static final String UI_METAVIEWMODULE_MENU_RELOAD = "UI_METAVIEWMODULE_MENU_RELOAD"; 
    public static final String UI_METAVIEWMODULE_MENU_CLOSE = "UI_METAVIEWMODULE_MENU_CLOSE"; 
    
    public static final String UI_METAVIEWMODULE_METAVIEW_PANEL_PROPERTIES_TITLE = "UI_METAVIEWMODULE_METAVIEW_PANEL_PROPERTIES_TITLE";
    public static final String UI_METAVIEWMODULE_METAVIEW_PANEL_NAME= "UI_METAVIEWMODULE_METAVIEW_PANEL_NAME";
    
}
