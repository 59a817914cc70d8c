package com.garrefen.ui.web.account;

import com.garrefen.object.Attribute;
import com.garrefen.object.UserUIConfig;
import com.garrefen.session.Session;
import com.garrefen.ui.EditForm;
import com.garrefen.ui.SearchFormBase;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * SearchForm.java
 * 
 * This class generates the HTML form elements for the Find Users form.
 */
public class SearchForm extends SearchFormBase {

    public static final String code_id =
            "$Id: SearchForm.java,v 1.5 2008/11/05 21:57:26 devuser Exp $";

    // CONSTANTS
    public static final String CHOICE_REAL_NAME_MATCH_STARTSWITH = "starts with";

    public static final String CHOICE_REAL_NAME_MATCH_CONTAINS = "contains";

    public static final String CHOICE_REAL_NAME_MATCH_IS = "is";

    // Names for checkbox fields associated with each of five rows of the Find
    // Users form.
    public static final String FIELD_ATTRIBUTE_MATCH_CHECKBOX = "MatchCheckboxAttribute";

    // Names for select form fields whose values contain the name for the field
    // to be searched. For custom Role based UI this field identifies the name
    // of the attribute to be used for search.
    public static final String FIELD_ATTRIBUTE_FIELD_SELECT = "FieldSelectAttribute";
    // Names for select form fields whose values contain the search operator
    // to be used (e.g. starts with, contains, is)
    public static final String FIELD_ATTRIBUTE_MATCH_SELECT = "MatchSelectAttribute";

    // Names for text form fields that contain a value to indicate the
    // value for which to search.
    public static final String FIELD_ATTRIBUTE_MATCH_TEXT = "MatchTextAttribute";

    // Disabled accounts checkbox and select form name and values 

    public static final String FIELD_ACCOUNT_DISABLED_CHECKBOX = "accountDisabledCheckbox";

    public static final String FIELD_ACCOUNT_DISABLED_SELECT = "accountDisabledSelect";
    public static final String CHOICE_ACCOUNT_DISABLED = "disabled";
    public static final String CHOICE_ACCOUNT_PARTIALLY_DISABLED = "partially disabled";
    public static final String CHOICE_ACCOUNT_ENABLED = "enabled";

    public static final String[] CHOICES_DISABLED =
            { CHOICE_ACCOUNT_DISABLED, CHOICE_ACCOUNT_PARTIALLY_DISABLED,
                    CHOICE_ACCOUNT_ENABLED };
    
    public static final String[] CHOICES_DISABLED_DISPLAYNAME = 
    	{ "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_DISABLED", 
    	  "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_PARTIALLY_DISABLED",
    	  "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_ENABLED" };

    // Provisioning accounts checkbox and select form name and values

    public static final String FIELD_ACCOUNT_PROVISIONED_CHECKBOX = "accountProvisionedCheckbox";

    public static final String FIELD_ACCOUNT_PROVISIONED_SELECT = "accountProvisionedSelect";
    public static final String CHOICE_ACCOUNT_FULLY_PROVISIONED = "all";
    public static final String CHOICE_ACCOUNT_PARTIALLY_PROVISIONED = "some";
    public static final String CHOICE_ACCOUNT_NOT_PROVISIONED = "no";

    public static final String[] CHOICES_PROVISIONING =
            { CHOICE_ACCOUNT_FULLY_PROVISIONED,
                    CHOICE_ACCOUNT_PARTIALLY_PROVISIONED,
                    CHOICE_ACCOUNT_NOT_PROVISIONED };

    public static final String[] CHOICES_PROVISIONING_DISPLAYNAME = 
        { "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_FULLY_PROVISIONED", 
    	  "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_PARTIALLY_PROVISIONED",
    	  "UI_SEARCHFORM_JAVA_CHOICE_ACCOUNT_NOT_PROVISIONED" };

    // Resource Accounts checkbox and select form name and values

    public static final String FIELD_ACCOUNT_RESOURCES_CHECKBOX = "accountResourcesCheckbox";

    public static final String FIELD_ACCOUNT_RESOURCES_SELECT = "accountResourcesSelect";

    // Constants for choice values
    public static final String SIMPLE = "simple";

    //
    // Create the items that represent the widgets to be added to the form.
    //
    @Override
    public void generate(HttpSession session,
            HttpServletRequest request, Session lh)
            throws GarrefenException {
        // Widgets are appended row by row in the order checkbox, field select, operator select,
        // text. The optional sections follow in a fixed order after the five attribute rows.
        ArrayList items = new ArrayList();

        // get the UIConfig object to create the menu options
        UserUIConfig uiconf = UserUIConfig.getUIConfig();
        // Every section below is driven by this configuration, so nothing can be built without it.
        if (uiconf == null)
            throw new ConfigurationError(("UI_EXCEPTION_30"));

        // Names of the checkboxes that were checked in the request.
        Set inCheckValues = super.getFormCheckboxValues(request);

        // add in the menu options
        List searchItems = uiconf.getFindUserSearchAttributes();

        // options and labels are parallel arrays: index i in both refers to the same configured
        // search attribute.
        String[] options = new String[searchItems.size()];
        String[] labels = new String[searchItems.size()];

        for (int i = 0; i < options.length; i++) {
            Attribute at = Attribute.findAttribute((String)searchItems.get(i));
            // A name with no registered Attribute is used as both the option value and its label.
            if (at == null) {
                options[i] = (String)searchItems.get(i);
                labels[i] = (String)searchItems.get(i);
            } else {
                options[i] = at.getName();
                labels[i] = at.getDisplayNameNoColon();
            }
        }

        // One variable is reused for every select built below; each new select is added to items
        // before it is overwritten.
        EditForm.Select sel = null;
        List matchOptions = uiconf.getFindMatchOperators();
        // Passing a String[] to toArray makes the cast valid. A non-String element in the list
        // would throw ArrayStoreException.
        String[] matchOptionsArray = (String[]) matchOptions.toArray(new String[0]);
        List matchOptionsDisplayNameKeys = uiconf.getFindMatchOperatorDisplayNameKeys();
        // The operator values and their display name keys are paired by index, so both lists must
        // have the same length and order.
        String[] matchOptionsDisplayNameKeysArray = (String[])matchOptionsDisplayNameKeys.toArray(new String[0]);

        // static formating for each row
        // <checkbox> <select> <select> <textfield>
        for (int m = 1; m <= 5; m++) {

            // Display a row of widgets if it is enabled in the UIConfig.
            if (uiconf.getFindUserShowAttribute(m)) {

                // Field names carry the row number, e.g. row 3 uses "MatchCheckboxAttribute3".
                // Later requests are read back under these same names.
                String checkBoxName = FIELD_ATTRIBUTE_MATCH_CHECKBOX + m;
                String attributeOperatorMatch = FIELD_ATTRIBUTE_MATCH_SELECT + m;
                String attributeNameSelect = FIELD_ATTRIBUTE_FIELD_SELECT + m;
                String attributeValue = FIELD_ATTRIBUTE_MATCH_TEXT + m;

                // checkbox
                boolean isChecked = inCheckValues.contains(checkBoxName)
                        || (inCheckValues.size() <= 0 && m == 1);
                // Row 1 is pre-checked only when no checkbox at all came in with the request, e.g.
                // on the first display. Any checked box anywhere turns this default off.
                EditForm.Checkbox check = new EditForm.Checkbox(" ",
                        "searchrow", checkBoxName, isChecked);

                items.add(check);

                // field name select list
                String val = request.getParameter(attributeNameSelect);
                // A missing parameter falls back to the configured default attribute. A present
                // but empty value is kept as it is.
                if (val == null) {
                    val = uiconf.getFindUserDefaultSearchAttribute();
                }
                sel = new EditForm.Select(null, attributeNameSelect, val,
                        options, labels);
                items.add(sel);

                // match operator select list
                val = request.getParameter(attributeOperatorMatch);
                // The operator defaults to "starts with" when the request does not carry one.
                if (val == null) {
                    val = CHOICE_REAL_NAME_MATCH_STARTSWITH;
                }
                sel = new EditForm.Select(null,
                        attributeOperatorMatch, val, matchOptionsArray,
                        matchOptionsDisplayNameKeysArray);
                items.add(sel);

                // value to be search text box

                val = request.getParameter(attributeValue);
                // The value is null on the first display, so the box starts empty.
                EditForm.Text text = new EditForm.Text(null,
                        attributeValue, val, 16, 32);
                // This uses the same name as the Search button created at the end of generate.
                text.setSubmitOnEnter("Search");
                items.add(text);
            }
        }

        // beginning of static html
        // static formating for "User is (enabled,disabled) row"
        if (uiconf.getFindUserShowDisabledSearch()) {
            // Unlike row 1, this checkbox is unchecked unless the request checked it.
            EditForm.Checkbox check = new EditForm.Checkbox(" ",
                    "searchrow", FIELD_ACCOUNT_DISABLED_CHECKBOX, inCheckValues
                            .contains(FIELD_ACCOUNT_DISABLED_CHECKBOX));
            items.add(check);

            EditForm.Label label = new EditForm.Label(null,
                    "UI_SEARCHFORM_JAVA_USERIS");
            label.setNoWrap(true);
            items.add(label);

            String val = request.getParameter(FIELD_ACCOUNT_DISABLED_SELECT);
            // CHOICES_DISABLED and CHOICES_DISABLED_DISPLAYNAME are paired by index.
            sel = new EditForm.Select(null,
                    FIELD_ACCOUNT_DISABLED_SELECT, val, CHOICES_DISABLED, CHOICES_DISABLED_DISPLAYNAME);
            items.add(sel);
        }
        // beginning of static html
        // static formating for "User has (all, some, no) RA provisioned
        // accounts"
        if (uiconf.getFindUserShowProvisioningSearch()) {
            EditForm.Checkbox check = new EditForm.Checkbox(" ",
                    "searchrow", FIELD_ACCOUNT_PROVISIONED_CHECKBOX,
                    inCheckValues.contains(FIELD_ACCOUNT_PROVISIONED_CHECKBOX));
            items.add(check);

            EditForm.Label label = new EditForm.Label(null,
                    "UI_SEARCHFORM_JAVA_USERHAS");
            label.setNoWrap(true);
            items.add(label);

            String val = request.getParameter(FIELD_ACCOUNT_PROVISIONED_SELECT);
            // CHOICES_PROVISIONING and CHOICES_PROVISIONING_DISPLAYNAME are paired by index.
            sel = new EditForm.Select(null,
                    FIELD_ACCOUNT_PROVISIONED_SELECT, val,
                    CHOICES_PROVISIONING, CHOICES_PROVISIONING_DISPLAYNAME);

            items.add(sel);

            label = new EditForm.Label(null,
                    "UI_SEARCHFORM_JAVA_RESOURCEACCOUNTS");
            label.setNoWrap(true);
            items.add(label);                    
        }
        // beginning of static html
        // static formating for "User has (all, some, no) RAs with resource"
        if (uiconf.getFindUserShowResourcesSearch()) {
            EditForm.Checkbox check = new EditForm.Checkbox(" ",
                    "searchrow", FIELD_ACCOUNT_RESOURCES_CHECKBOX,
                    inCheckValues.contains(FIELD_ACCOUNT_RESOURCES_CHECKBOX));
            items.add(check);

            EditForm.Label label = new EditForm.Label(null,
                    "UI_SEARCHFORM_JAVA_USERHAS_RESOURCE");
            label.setNoWrap(true);
            items.add(label);

            String val = request.getParameter(FIELD_ACCOUNT_RESOURCES_SELECT);
            String[] resources = getResources(lh);
            // The resource select gets no label array, so the resource names themselves are shown.
            sel = new EditForm.Select(null,
                    FIELD_ACCOUNT_RESOURCES_SELECT, val, resources);

            items.add(sel);

            label = new EditForm.Label(null,
                    "UI_SEARCHFORM_JAVA_RESOURCEASSIGNED");
            label.setNoWrap(true);
            items.add(label);            
        }

        // beginning of static html
        // static formatting for "Role"
        if (uiconf.getFindUserShowRoleSearch()
                && !SIMPLE.equals(getType())) {
            // The Role, Organization and capability sections are all left out when the form type
            // is "simple".
            addRoleSearch(session, request, lh, items, inCheckValues);
        }

        // beginning of static html
        // static formatting for
        // "Organization"
        if (uiconf.getFindUserShowOrganizationSearch()
                && !SIMPLE.equals(getType())) {
            addOrganizationSearch(session, request, lh, items,
                    inCheckValues);
        }

        if (uiconf.getFindUserShowCapabilitiesSearch()
                && !SIMPLE.equals(getType())) {
            // The single capabilities flag controls three sections together: controlled
            // organizations, capabilities and admin roles.
            addControlsOrganizationSearch(session, request, lh, items,
                    inCheckValues);
            addCapabilitySearch(session, request, lh, items, inCheckValues);
            addAdminRoleSearch(session, request, lh, items, inCheckValues);
        }

        setItems(items);

        // Create the buttons for the view.
        ArrayList buttons = new ArrayList();
        buttons.add(new EditForm.Button("Search", "UI_SEARCH_LABEL", "Search"));
        setButtons(buttons);
    }

    /**
     * SearchForm does not process the HTTP request from the browser, so
     * process() does nothing.
     */
    @Override
    public String process(HttpSession session, HttpServletRequest request,
            Session lh)
            throws GarrefenException {
        // Returning null leaves the request without any form processing.
        return null;
    }
}
