/*
 * Builds the quick-find search form as a flat list of widgets. Each add...Search method appends
 * one search row to the items list it is given: usually a Checkbox named searchrow whose value
 * identifies the row, a Label, and one or more Select or Text controls filled from the request
 * parameters of the same names. generate first collects the ticked rows with
 * getFormCheckboxValues. It then passes that set to the name, organization,
 * controlled-organization and capability rows in that order, stores the list with setItems and
 * adds a single Search button. The add methods keep no state between calls beyond the request,
 * session and list handed to them.
 */
package com.garrefen.ui;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Permission;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.session.Session;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.*;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class is responsible for generating a quick find search form
 */
public class SearchFormBase extends EditForm {

    static public final String code_id = "$Id: SearchFormBase.java,v 1.9 2008/11/05 21:56:58 devuser1 Exp $";

    private static final String CLASS = "com.garrefen.ui.SearchFormBase";

    /**
     * Trace channel keyed by CLASS; only addApproverSearch writes entry and exit records to it.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    //--------------------------------------
    // Form constants
    //--------------------------------------
    // Checkboxes
    static public final String CHECKBOX_NAMES = "searchrow";

    /**
     * Every ..._CHECKBOX constant is the value posted under CHECKBOX_NAMES when its row is ticked,
     * so one request parameter carries all ticked rows and getFormCheckboxValues tells them apart
     * by these strings.
     */
    static public final String FIELD_NAME_MATCH_CHECKBOX = "nameMatchCheckbox";

    /**
     * Parameter naming which attribute the name row matches against, either from the select or
     * from the hidden field that addNameSearch writes when only one attribute is offered.
     */
    static public final String FIELD_NAME_FIELD_SELECT = "nameFieldSelect";

    static public final String FIELD_NAME_MATCH_SELECT = "nameMatchSelect";

    static public final String FIELD_NAME_MATCH_TEXT = "nameMatchText";

    /**
     * Parameter for the result limit text; addResultLimitSearch shows 1000 when it is absent or
     * blank.
     */
    static public final String FIELD_RESULT_LIMIT_TEXT = "resultLimitText";

    static public final String FIELD_ORGANIZATION_MATCH_CHECKBOX = 
        "orgMatchCheckbox";

    static public final String FIELD_ORGANIZATION_MATCH_LABEL = "orgMatchLabel";

    // ----------------------------
    // Organization Checkbox Labels 
    // ----------------------------
    static public final String FIELD_ORGANIZATION_MATCH_CHOICES = 
        "orgMatchChoices";

    /**
     * Posted value for the narrower organization scope; addOrganizationSearch repeats the same
     * literal in its orgOptions array, so a change here must be made there too.
     */
    static public final String CHOICE_ORGANIZATION_MATCH_CHOICES_SCOPEORG = 
        "is";

    /**
     * Posted value for the wider scope, also the default that addOrganizationSearch selects when
     * the request has no scope parameter.
     */
    static public final String CHOICE_ORGANIZATION_MATCH_CHOICES_SCOPEALL = 
        "is in";

    /**
     * Message keys index-aligned with the posted scope values: entry 0 labels "is", entry 1 labels
     * "is in".
     */
    static public final String[] CHOICE_ORGANIZATION_MATCH_CHOICES_DISPLAYNAMES = 
        {
        "UI_SEARCHFORMBASE_JAVA_CHOICE_ORGANIZATION_MATCH_CHOICES_SCOPEORG",
        "UI_SEARCHFORMBASE_JAVA_CHOICE_ORGANIZATION_MATCH_CHOICES_SCOPEALL" };

    static public final String FIELD_ORGANIZATION_MATCH_SELECT = 
        "orgMatchSelect";

    static public final String FIELD_ORGANIZATION_CONTROLLED_MATCH_CHECKBOX = 
        "orgControlledMatchCheckbox";

    static public final String FIELD_ORGANIZATION_CONTROLLED_MATCH_LABEL = 
        "orgControlledMatchLabel";

    static public final String FIELD_ORGANIZATION_CONTROLLED_MATCH_CHOICES = 
        "orgControlledMatchChoices";

    static public final String FIELD_ORGANIZATION_CONTROLLED_MATCH_SELECT = 
        "orgControlledMatchSelect";

    static public final String FIELD_CAPABILITY_MATCH_CHECKBOX = 
        "capabilityMatchCheckbox";

    static public final String FIELD_CAPABILITY_MATCH_LABEL = 
        "capabilityMatchLabel";

    static public final String FIELD_CAPABILITY_MATCH_SELECT = 
        "capabilityMatchSelect";

    static public final String FIELD_ADMIN_ROLE_MATCH_CHECKBOX = 
        "adminRoleMatchCheckbox";

    static public final String FIELD_ADMIN_ROLE_MATCH_LABEL = 
        "adminRoleMatchLabel";

    static public final String FIELD_ADMIN_ROLE_MATCH_SELECT = 
        "adminRoleMatchSelect";

    static public final String FIELD_ORGANIZATION_AVAILABLE_TO_MATCH_CHECKBOX = 
        "orgAvailableToMatchCheckbox";

    static public final String FIELD_ORGANIZATION_AVAILABLE_TO_MATCH_SELECT = 
        "orgAvailableToMatchSelect";

    static public final String FIELD_APPROVER_MATCH_CHECKBOX = 
        "approverMatchCheckbox";

    static public final String FIELD_APPROVER_MATCH_SELECT = 
        "approverMatchSelect";

    static public final String FIELD_RESOURCES_MATCH_CHECKBOX = 
        "resourceMatchCheckbox";

    static public final String FIELD_RESOURCES_MATCH_SELECT = 
        "resourceMatchSelect";

    static public final String FIELD_APPLICATIONS_MATCH_CHECKBOX = 
        "applicationMatchCheckbox";

    static public final String FIELD_APPLICATIONS_MATCH_SELECT = 
        "applicationMatchSelect";

    static public final String FIELD_ROLE_MATCH_CHECKBOX = 
        "roleMatchCheckbox";

    static public final String FIELD_ROLE_MATCH_LABEL = 
        "roleMatchLabel";

    static public final String FIELD_ROLE_MATCH_SELECT = 
        "roleMatchSelect";

    public static final String SIMPLE = "simple";

    /**
     * Appends the role row: checkbox, label, a select, and a trailing label. The select lists the
     * localized Any and No labels first, followed by the names from getRoles.
     */
    public void addRoleSearch(HttpSession httpsession, HttpServletRequest req, Session session,
            List items, Set inCheckValues) throws GarrefenException {
        Checkbox check = new Checkbox(" ", CHECKBOX_NAMES, FIELD_ROLE_MATCH_CHECKBOX,
                inCheckValues.contains(FIELD_ROLE_MATCH_CHECKBOX));
        items.add(check);
        Label label = new Label(null, "UI_SEARCHFORM_JAVA_USERHAS_ROLE"); 
        label.setNoWrap(true);
        items.add(label);
        String val = req.getParameter(FIELD_ROLE_MATCH_SELECT);
        String[] rNames = getRoles(session);
        // With 3 roles the array has 5 slots: 0 holds Any, 1 holds No, and 2 to 4 hold the roles.
        // A null role list leaves only the two fixed entries.
        int size = (rNames != null ? rNames.length : 0);
        String[] displayNames = new String[size + 2];
        displayNames[0] = Catalog.format(session.getLocale(), "UI_SFB_JAVA_ANY_LABEL"); 
        displayNames[1] = Catalog.format(session.getLocale(), "UI_SFB_JAVA_NO_LABEL"); 
        
        if (rNames != null) { 
            System.arraycopy(rNames, 0, displayNames, 2, rNames.length); 
        }
        
        // Only one array is passed here, whereas addControlsOrganizationSearch passes separate
        // posted values and display texts.
        Select sel = new Select(null, FIELD_ROLE_MATCH_SELECT, val, displayNames); 
        items.add(sel);
        
        label = new Label(null, "UI_SEARCHFORM_JAVA_ROLE_ASSIGNED"); 
        label.setNoWrap(true);
        items.add(label);
    }

    /**
     * Appends the row for organizations the user controls, keeping posted values and display texts
     * apart so the two fixed entries post their message keys while showing localized text.
     */
    public void addControlsOrganizationSearch(HttpSession httpsession, HttpServletRequest req,
            Session session, List items, Set inCheckValues) throws GarrefenException {
        Checkbox check = new Checkbox(" ", CHECKBOX_NAMES, FIELD_ORGANIZATION_CONTROLLED_MATCH_CHECKBOX, 
                inCheckValues.contains(FIELD_ORGANIZATION_CONTROLLED_MATCH_CHECKBOX));
        items.add(check);
        Label label = new Label(null, "UI_SEARCHFORM_JAVA_USERCONTROLS_ORG"); 
        label.setNoWrap(true);
        items.add(label);
        String val = req.getParameter(FIELD_ORGANIZATION_CONTROLLED_MATCH_SELECT);
        List groupPaths = getOrganizations(session);
        int gpsize = (groupPaths != null ? groupPaths.size() : 0);
        String[] displayNames = new String[gpsize + 2];
        // With 2 organization paths both arrays have 4 slots. Slots 0 and 1 hold the Any and No
        // entries, and slots 2 and 3 hold the paths, which are used unchanged as both value and
        // text.
        String[] postValues = new String[gpsize + 2];
        displayNames[0] = Catalog.format(session.getLocale(), "UI_SFB_JAVA_ANY_LABEL"); 
        postValues[0] = "UI_SFB_JAVA_ANY_LABEL";
        displayNames[1] = Catalog.format(session.getLocale(), "UI_SFB_JAVA_NO_LABEL"); 
        postValues[1] = "UI_SFB_JAVA_NO_LABEL";
        if (groupPaths != null) { 
            // toArray is called once per copy; each copy moves exactly groupPaths.size() elements
            // starting at slot 2.
            System.arraycopy(groupPaths.toArray(), 0, postValues, 2, groupPaths.size());
            System.arraycopy(groupPaths.toArray(), 0, displayNames, 2, groupPaths.size());
        }
        Select sel = new Select(null,FIELD_ORGANIZATION_CONTROLLED_MATCH_SELECT,
                                val, postValues, displayNames); 
        items.add(sel);
        
        label = new Label(null, "UI_SEARCHFORM_JAVA_ORG");
        label.setNoWrap(true);
        items.add(label);
    }

    /**
     * Same layout as addRoleSearch, but the names after the Any and No entries come from
     * getCapabilities.
     */
    public void addCapabilitySearch(HttpSession httpsession, HttpServletRequest req, Session session,
            List items, Set inCheckValues) throws GarrefenException {
        Checkbox check = new Checkbox(" ", CHECKBOX_NAMES, FIELD_CAPABILITY_MATCH_CHECKBOX,
                                      inCheckValues.contains(FIELD_CAPABILITY_MATCH_CHECKBOX)); 
        items.add(check);
        Label label = new Label(null, "UI_SEARCHFORM_JAVA_USERHAS_CAPABILITY"); 
        label.setNoWrap(true);
        items.add(label);
        
        String val = req.getParameter(FIELD_CAPABILITY_MATCH_SELECT);
        String[] capNames = getCapabilities(session);
        // With no capabilities (null) the select still has the two fixed entries; with 4 it has 6.
        int size = (capNames != null ? capNames.length : 0);
        String[] displayNames = new String[size + 2];
        displayNames[0] = Catalog.format(session.getLocale(), "UI_SFB_JAVA_ANY_LABEL"); 
        displayNames[1] = Catalog.format(session.getLocale(), "UI_SFB_JAVA_NO_LABEL"); 
        
        if (capNames != null) { 
            System.arraycopy(capNames, 0, displayNames, 2, capNames.length); 
        }
        
        Select sel = new Select(null, FIELD_CAPABILITY_MATCH_SELECT, val, displayNames); 
        items.add(sel);
        
        label = new Label(null, "UI_SEARCHFORM_JAVA_CAPABILITY_ASSIGNED"); 
        label.setNoWrap(true);
        items.add(label);
    }

    /**
     * Adds user has admin role expression
     */
    public void addAdminRoleSearch(HttpSession httpsession, HttpServletRequest req, Session session,
            List items, Set inCheckValues) throws GarrefenException {
        Checkbox check = new Checkbox(" ", CHECKBOX_NAMES, FIELD_ADMIN_ROLE_MATCH_CHECKBOX,
                                      inCheckValues.contains(FIELD_ADMIN_ROLE_MATCH_CHECKBOX));
        items.add(check);
        Label label = new Label(null, "UI_SEARCHFORM_JAVA_USERHAS_ADMIN_ROLE"); 
                                
        label.setNoWrap(true);
        items.add(label);
        String val = req.getParameter(FIELD_ADMIN_ROLE_MATCH_SELECT);
        // Same sizing as the role row: the admin role names start at slot 2, after Any and No.
        String[] arNames = getAdminRoles(session);
        int size = (arNames != null ? arNames.length : 0);
        String[] displayNames = new String[size + 2];
        displayNames[0] = Catalog.format(session.getLocale(), "UI_SFB_JAVA_ANY_LABEL"); 
        displayNames[1] = Catalog.format(session.getLocale(), "UI_SFB_JAVA_NO_LABEL"); 
        if (arNames != null) { 
            System.arraycopy(arNames, 0, displayNames, 2, arNames.length); 
        }
        
        Select sel = new Select(null, FIELD_ADMIN_ROLE_MATCH_SELECT, val, displayNames); 
        items.add(sel);
        
        label = new Label(null, "UI_SEARCHFORM_JAVA_ADMIN_ROLE_ASSIGNED"); 
        label.setNoWrap(true);
        items.add(label);
    }

    /**
     * Adds organization expression
     */
    public void addOrganizationSearch(HttpSession httpsession, HttpServletRequest req, Session session,
            List items, Set inCheckValues) throws GarrefenException {
        Checkbox check = new Checkbox(" ", CHECKBOX_NAMES, FIELD_ORGANIZATION_MATCH_CHECKBOX,
                                      inCheckValues.contains(FIELD_ORGANIZATION_MATCH_CHECKBOX)); 
        items.add(check);
        String value = RequestState.getLocalizedString("UI_SEARCHFORM_JAVA_USERS_ORG", session.getLocale()); 
        Label label = new Label(null, "UI_SEARCHFORM_JAVA_USERS_ORG"); 
        label.setNoWrap(true);
        items.add(label);
        // Earlier text in value is replaced by the posted scope choice.
        value = req.getParameter(FIELD_ORGANIZATION_MATCH_CHOICES);
        String[] orgOptions = { "is", "is in" };
        // When the scope was never posted, for example on the first display of the form, the wider
        // "is in" scope is preselected.
        if (value == null) {
            value = CHOICE_ORGANIZATION_MATCH_CHOICES_SCOPEALL;
        }
        
        Select sel = new Select(null, FIELD_ORGANIZATION_MATCH_CHOICES, value, orgOptions, 
                                CHOICE_ORGANIZATION_MATCH_CHOICES_DISPLAYNAMES);
        items.add(sel);
        value = req.getParameter(FIELD_ORGANIZATION_MATCH_SELECT);
        
        // This select offers only the organization paths, with no Any or No entries.
        List groupPaths = getOrganizations(session);
        sel = new Select(null, FIELD_ORGANIZATION_MATCH_SELECT, value, groupPaths.toArray());
        items.add(sel);
    }

    /**
     * Convenience overload that ticks the name row by default when no row was posted.
     */
    public void addNameSearch(HttpSession httpsession, HttpServletRequest req, Session session,
            List items, Set inCheckValues, String[] names) throws GarrefenException {
        addNameSearch(httpsession, req, session, items, inCheckValues, names, true);
    }

    public void addNameSearch(HttpSession httpsession, HttpServletRequest req, Session session,
            List items, Set inCheckValues, String[] names, boolean defaultChecked)
            throws GarrefenException {
        // The name row is ticked if it was posted, or if nothing at all was posted and
        // defaultChecked is true. On a first visit with an empty set it is ticked; after a submit
        // that ticked only the organization row, it is not.
        boolean isChecked = inCheckValues.contains(FIELD_NAME_MATCH_CHECKBOX)
                || (inCheckValues.size() <= 0 && defaultChecked);
        Checkbox check = new Checkbox(" ", CHECKBOX_NAMES, FIELD_NAME_MATCH_CHECKBOX, isChecked); 
        items.add(check);
        // With a single attribute no choice is offered, but a hidden field still posts it under
        // FIELD_NAME_FIELD_SELECT, so the request has the same parameter either way.
        if (names.length <= 1) {
            items.add(new Label(null, RequestState.getLocalizedString("UI_SFB_JAVA_NAME_LABEL", session.getLocale()))); 
            items.add(new Hidden(FIELD_NAME_FIELD_SELECT, names[0]));
        } else {
            String val = req.getParameter(FIELD_NAME_FIELD_SELECT);
            Select sel = new Select(null, FIELD_NAME_FIELD_SELECT, val, names);
            items.add(sel);
        }
        
        String val = req.getParameter(FIELD_NAME_MATCH_SELECT);
        // Match operators come from the global user UI configuration; without one the form cannot
        // be built and a ConfigurationError with key UI_EXCEPTION_30 is thrown.
        UserUIConfig uiconf = UserUIConfig.getUIConfig();
        if (uiconf == null) {
            throw new ConfigurationError("UI_EXCEPTION_30"); 
        }
        Object[] options = uiconf.getFindMatchOperators().toArray();
        List optionlabels_l = uiconf.getFindMatchOperatorDisplayNameKeys();
        Select sel;
        // Display-name keys are optional; when the list is null, only the operator values are
        // passed to the select.
        if(optionlabels_l != null) {
            Object[] optionlabels = optionlabels_l.toArray();
            sel = new Select(null, FIELD_NAME_MATCH_SELECT, val, options, optionlabels);
        } else {
            sel = new Select(null, FIELD_NAME_MATCH_SELECT, val, options);
        }
        
        items.add(sel);
        
        val = req.getParameter(FIELD_NAME_MATCH_TEXT);
        Text text = new Text(null, FIELD_NAME_MATCH_TEXT, val, 16, 32);
        // Pressing enter in the text field submits the search
        text.setSubmitOnEnter("Search"); 
        items.add(text);
    }

    public void addResultLimitSearch(HttpSession httpsession, HttpServletRequest req, Session session,
            List items, Set inCheckValues) throws GarrefenException {
        
        // A blank label takes the place other rows give their checkbox, so this row posts no
        // searchrow value and inCheckValues is not read.
        items.add(new Label(" ", ""));
        Label label = new Label(null, RequestState.getLocalizedString("UI_ACCT_FIND_LIMIT_RESULTS", session.getLocale())); 
        label.setNoWrap(true);
        items.add(label);
        
        String val = req.getParameter(FIELD_RESULT_LIMIT_TEXT);
        // Whitespace-only input counts as empty, so "  " is also replaced by the default.
        if(val == null || val.trim().length() == 0) {
            
            val = "1000"; // Set the default value.
        }
        
        Text text = new Text(null, FIELD_RESULT_LIMIT_TEXT, val, 16, 32);
        // Pressing enter in the text field submits the search
        text.setSubmitOnEnter("Search"); 
        items.add(text);
    }

    public void addAvailableToSearch(HttpSession httpsession, HttpServletRequest req, Session session,
            List items, Set inCheckValues) throws GarrefenException {
        // Appends the available-to row, a select of organization paths from getOrganizations with
        // no Any or No entries.
        Checkbox check = new Checkbox(" ", CHECKBOX_NAMES, FIELD_ORGANIZATION_AVAILABLE_TO_MATCH_CHECKBOX
                , inCheckValues.contains(FIELD_ORGANIZATION_AVAILABLE_TO_MATCH_CHECKBOX)); 
        items.add(check);
        String value = RequestState.getLocalizedString("UI_SFB_JAVA_AVAILABLE_TO_LABEL", session.getLocale()); 
        Label label = new Label(null, value);
        label.setNoWrap(true);
        items.add(label);
        value = req.getParameter(FIELD_ORGANIZATION_AVAILABLE_TO_MATCH_SELECT);
        
        List groupPaths = getOrganizations(session);
        Select sel = new Select(null,FIELD_ORGANIZATION_AVAILABLE_TO_MATCH_SELECT, value, 
                                groupPaths.toArray());
        items.add(sel);
    }

    public void addApproverSearch(HttpSession httpsession, HttpServletRequest req, Session session,
            List items, Set inCheckValues) throws GarrefenException {
        final String METHOD = "addApproverSearch";
        TRACE.entry1(METHOD);
        
        Checkbox check = new Checkbox(" ", CHECKBOX_NAMES, FIELD_APPROVER_MATCH_CHECKBOX,
                                      inCheckValues.contains(FIELD_APPROVER_MATCH_CHECKBOX)); 
        items.add(check);
        String value = RequestState.getLocalizedString("UI_SFB_JAVA_APPROVER_LABEL", session.getLocale()); 
        Label label = new Label(null, value);
        label.setNoWrap(true);
        items.add(label);
        value = req.getParameter(FIELD_APPROVER_MATCH_SELECT);
        // Finds users whose permissions contain all of the listed permissions, here only
        // RoleApproval with MODIFY, sorted by name.
        List perms = new ArrayList();
        perms.add(new Permission("RoleApproval", Right.MODIFY));
        QueryOptions ops = new QueryOptions();
        ops.addCondition("permissions", AttributeCondition.Operator.CONTAINS_ALL, perms);
        ops.addOrderBy(Attribute.NAME);
        QueryResult allowedApprovers = session.listObjects(Type.USER, ops);

        // A null query result leaves the list empty, so the select is built with zero names rather
        // than skipped.
        ArrayList approverList = new ArrayList(0);        
        if (allowedApprovers != null)
        	approverList = new ArrayList(allowedApprovers.toList("name"));

        // Only the "name" column of each result row is kept, in the query's name order.
        String[] approverNames = (String[]) approverList.toArray(new String[approverList
                .size()]);
        
        Select sel = new Select(null, FIELD_APPROVER_MATCH_SELECT, value,
                approverNames);
        items.add(sel);
        TRACE.exit1(METHOD);
    }

    public void addResourceSearch(HttpSession httpsession, HttpServletRequest req, Session session,
            List items, Set inCheckValues) throws GarrefenException {
        
        // When there are no resources, the method returns before adding anything. The row is then
        // absent from the form and its checkbox value can never be posted.
        String[] resourceNames = getResources(session);
        if (resourceNames == null || resourceNames.length == 0) {
            return;
        }
        
        Checkbox check = new Checkbox(" ", CHECKBOX_NAMES, FIELD_RESOURCES_MATCH_CHECKBOX,
                inCheckValues.contains(FIELD_RESOURCES_MATCH_CHECKBOX)); 
        items.add(check);
        String value = RequestState.getLocalizedString("UI_SFB_JAVA_RESOURCE_LABEL", session.getLocale()); 
        Label label = new Label(null, value);
        label.setNoWrap(true);
        items.add(label);
        value = req.getParameter(FIELD_RESOURCES_MATCH_SELECT);
        Select sel = new Select(null, FIELD_RESOURCES_MATCH_SELECT, value, resourceNames);
        items.add(sel);
    }

    public void addApplicationSearch(HttpSession httpsession, HttpServletRequest req, Session session,
            List items, Set inCheckValues) throws GarrefenException {
        String[] applicationNames = getApplications(session);

        // Only a null array hides the row; an empty array still adds the checkbox, label and an
        // empty select.
        if (null != applicationNames) {
            Checkbox check = new Checkbox(" ", CHECKBOX_NAMES, FIELD_APPLICATIONS_MATCH_CHECKBOX,
                    inCheckValues.contains(FIELD_APPLICATIONS_MATCH_CHECKBOX)); 
            items.add(check);
            String value = RequestState.getLocalizedString("UI_SFB_JAVA_APPLICATION_LABEL", session.getLocale()); 
            Label label = new Label(null, value);
            label.setNoWrap(true);
            items.add(label);
            value = req.getParameter(FIELD_APPLICATIONS_MATCH_SELECT);

            Select sel = new Select(null, FIELD_APPLICATIONS_MATCH_SELECT, value, applicationNames);
            items.add(sel);
        }
    }

    /**
     * Gathers the values of every searchrow checkbox the browser posted, that is the ticked rows.
     * Duplicates collapse, and the set is empty, not null, when none were posted.
     */
    public Set getFormCheckboxValues(HttpServletRequest req) {
        Set inCheckValues = new HashSet();
        String[] vals = req.getParameterValues(CHECKBOX_NAMES);
        if (vals != null && vals.length > 0) {
            for (int i = 0; i < vals.length; i++) {
                inCheckValues.add(vals[i]);
            }
        }
        return inCheckValues;
    }

    @Override
    public void generate(HttpSession httpsession, HttpServletRequest req, Session session) throws GarrefenException {
        ArrayList items = new ArrayList();
        Set inCheckValues = getFormCheckboxValues(req);
        // Two attribute display names are offered, so addNameSearch builds a select between name
        // and email rather than the hidden-field path.
        String[] options = { Attribute.NAME.getDisplayNameNoColon(),
                             Attribute.EMAIL.getDisplayNameNoColon() };
     
        addNameSearch(httpsession, req, session, items, inCheckValues, options);
        
        addOrganizationSearch(httpsession, req, session, items, inCheckValues);
        addControlsOrganizationSearch(httpsession, req, session, items, inCheckValues);
        addCapabilitySearch(httpsession, req, session, items, inCheckValues);
        // Items are handed over in the order the add calls appended them.
        setItems(items);

        ArrayList buttons = new ArrayList();
        // The single button posts COMMAND_SEARCH, matching the submit-on-enter command of the text
        // fields.
        buttons.add(new Button("Search", UIConstants.COMMAND_SEARCH));
        setButtons(buttons);
    }

    @Override
    public String process(HttpSession httpsession, HttpServletRequest req, Session session) throws GarrefenException {
        // Returns null for every request; this class takes no action on submit.
        return null;
    }
}
