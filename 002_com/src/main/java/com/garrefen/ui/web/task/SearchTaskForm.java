package com.garrefen.ui.web.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Attribute;
import com.garrefen.object.TaskState;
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
     * This class has a method to create (by adding to the list of items in a
     * SearchForm) a set of input fields on the page asking for the criteria to
     * query for matching Task objects.
     */
    public class SearchTaskForm extends SearchFormBase {
        public static final String code_id = "$Id: SearchTaskForm.java,v 1.5 2009/03/06 20:16:00 dev00001 Exp $";

        private static final String CLASS = "com.garrefen.ui.web.task.SearchTaskForm";
        private static final Trace TRACE = TraceManager.getTrace(CLASS);

        public static final String FIELD_DEFINITION_MATCH_CHECKBOX = "definitionMatchCheckbox";
        public static final String FIELD_DEFINITION_MATCH_LABEL = "definitionMatchLabel";
        public static final String FIELD_DEFINITION_MATCH_SELECT = "definitionMatchSelect";

        public static final String FIELD_OWNER_MATCH_CHECKBOX = "ownerMatchCheckbox";
        public static final String FIELD_OWNER_MATCH_SELECT = "ownerMatchSelect";
        public static final String FIELD_OWNER_MATCH_TEXT = "ownerMatchText";

        public static final String FIELD_STATE_MATCH_CHECKBOX = "stateMatchCheckbox";
        public static final String FIELD_STATE_MATCH_LABEL = "stateMatchLabel";
        public static final String FIELD_STATE_MATCH_SELECT = "stateMatchSelect";

        public SearchTaskForm() {
        }

        /**
         * Adds input fields to search for a process definition name of the
         * matching Task objects. The getDefinitionNames finds the process
         * definition names for all the TaskDefinition objects.
         * 
         * It returns without creating its fields if it cannot find the
         * definition names.
         * 
         * @param httpsession
         *            the session in the Safeguard web application.
         * @param req
         *            the http request from the web browser.
         * @param session
         *            the session for communicating with Lighthouse.
         * @param items
         *            a list of items for an [EditForm.FormBase]
         * @param inCheckValues
         *            a set of names of checkboxes to check.
         * @throws GarrefenException
         */
        public void addDefinitionSearch(HttpSession httpsession,
                HttpServletRequest req, Session session, List items,
                Set inCheckValues) throws GarrefenException {
            // A failure to load the definition names is traced and swallowed rather than thrown.
            // The method then returns before adding anything, so the whole definition row is left
            // out, including its checkbox and label.
            EditForm.ListResult result = null;
            try {
                result = getDefinitionNames(session);
            } catch (GarrefenException ex) {
                TRACE.caught1("addDefinitionSearch", ex);
            }
            if (result == null) {
                return;
            }

            // The checkbox starts checked when its field name is in inCheckValues, so the user's
            // earlier choice survives a resubmit.
            EditForm.Checkbox check = new EditForm.Checkbox(" ", "searchrow",
                    FIELD_DEFINITION_MATCH_CHECKBOX, inCheckValues
                            .contains(FIELD_DEFINITION_MATCH_CHECKBOX));
            items.add(check);

            String value = "UI_SFB_JAVA_DEFINITION_LABEL";
            EditForm.Label label = new EditForm.Label(null, value);
            label.setNoWrap(true);
            items.add(label);

            // The selection is taken from the request so the previous choice stays selected. The
            // value is null when the parameter is absent, as on the first display.
            value = req.getParameter(FIELD_DEFINITION_MATCH_SELECT);
            EditForm.Select sel = new EditForm.Select(null,
                    FIELD_DEFINITION_MATCH_SELECT, value, result.getIDs(),
                    result.getNames());
            items.add(sel);
        }

        /**
         * Adds a search box for the task instance owner to a given set of
         * [EditForm.Item].
         * 
         * @param httpsession
         *            the session in the Safeguard web application.
         * @param req
         *            the http request from the web browser.
         * @param session
         *            the session for communicating with Lighthouse.
         * @param items
         *            a list of items for an [EditForm.FormBase]
         * @param inCheckValues
         *            a set of names of checkboxes to check.
         * @throws GarrefenException
         *             if the UI configuration is not available
         */
        public void addOwnerSearch(HttpSession httpsession,
                HttpServletRequest req, Session session, List items,
                Set inCheckValues) throws GarrefenException {
            boolean isChecked = inCheckValues
                    .contains(FIELD_OWNER_MATCH_CHECKBOX);
            EditForm.Checkbox check = new EditForm.Checkbox(" ", "searchrow",
                    FIELD_OWNER_MATCH_CHECKBOX, isChecked);
            items.add(check);

            EditForm.Label label = new EditForm.Label(null,
                    "UI_SFB_JAVA_OWNER_LABEL");
            label.setNoWrap(true);
            items.add(label);

            String val = req.getParameter(FIELD_OWNER_MATCH_SELECT);
            UserUIConfig uiconf = UserUIConfig.getUIConfig();
            // The match operators come only from the UI configuration. The checkbox and label have
            // already been added to items when this throws.
            if (uiconf == null) {
                // The match operators come from the UI configuration.
                throw new ConfigurationError("UI_EXCEPTION_30");
            }
            // Operators supply the option values and the display name keys supply the labels,
            // paired by position. Without keys, the select is built from the operators alone.
            Object options[] = uiconf.getFindMatchOperators().toArray();
            List optionlabels_l = uiconf
                    .getFindMatchOperatorDisplayNameKeys();
            EditForm.Select sel = null;
            if (optionlabels_l != null) {
                Object optionlabels[] = optionlabels_l.toArray();
                sel = new EditForm.Select(null, FIELD_OWNER_MATCH_SELECT, val,
                        options, optionlabels);
            } else {
                sel = new EditForm.Select(null, FIELD_OWNER_MATCH_SELECT, val,
                        options);
            }
            items.add(sel);

            // The text field is 16 characters wide and accepts up to 32 characters.
            int size = 16;
            int maxchars = 32;
            val = req.getParameter(FIELD_OWNER_MATCH_TEXT);
            EditForm.Text text = new EditForm.Text(null,
                    FIELD_OWNER_MATCH_TEXT, val, size, maxchars);
            // Pressing Enter here submits the same "Search" command as the search button.
            text.setSubmitOnEnter("Search");
            items.add(text);
        }

        /**
         * Adds input fields to search for a task instance state of the matching
         * Task objects. An option is added for each of the preset task
         * instance states.
         * 
         * @param httpsession
         *            the session in the Safeguard web application.
         * @param req
         *            the http request from the web browser
         * @param session
         *            the session for communicating with Lighthouse.
         * @param items
         *            a list of items for an [EditForm.FormBase]
         * @param inCheckValues
         *            a set of names of checkboxes to check.
         * @throws GarrefenException
         */
        public void addStateSearch(HttpSession httpsession,
                HttpServletRequest req, Session session, List items,
                Set inCheckValues) throws GarrefenException {
            EditForm.Checkbox check = new EditForm.Checkbox(" ", "searchrow",
                    FIELD_STATE_MATCH_CHECKBOX, inCheckValues
                            .contains(FIELD_STATE_MATCH_CHECKBOX));
            items.add(check);

            String value = "UI_SFB_JAVA_STATE_LABEL";
            EditForm.Label label = new EditForm.Label(null, value);
            label.setNoWrap(true);
            items.add(label);

            value = req.getParameter(FIELD_STATE_MATCH_SELECT);
            List names = new ArrayList();
            List values = new ArrayList();
            // Adds one option per entry of TaskState.ITEMS, in that order. The value is the
            // state's string form, compared against the submitted selection, and the label is its
            // display name key. names and values stay index-aligned.
            for (int i = 0; i < TaskState.ITEMS.length; i++) {
                names.add(TaskState.ITEMS[i].getDisplayNameKey());
                values.add(TaskState.ITEMS[i].toString());
            }
            // toArray(new String[0]) returns a String[], so the casts hold.
            EditForm.Select sel = new EditForm.Select(null,
                    FIELD_STATE_MATCH_SELECT, value, (String[]) values
                            .toArray(new String[0]), (String[]) names
                            .toArray(new String[0]));
            items.add(sel);
        }

        /**
         * Adds input fields to describe task instances to search for: name,
         * definition, owner, state and result limit, followed by the search
         * button.
         * 
         * @param httpsession
         *            the session in the Safeguard web application.
         * @param req
         *            http request from the browser.
         * @param session
         *            The session for communicating with Lighthouse.
         * @throws GarrefenException
         *             if one of the search fields cannot be built.
         */
        public void generate(HttpSession httpsession,
                HttpServletRequest req, Session session) throws GarrefenException {
            // The items will be displayed to the user in the same order that
            // they are in the ArrayList.
            ArrayList items = new ArrayList();
            // The checkboxes ticked in the submitted form decide which rows start checked.
            Set inCheckValues = getFormCheckboxValues(req);

            // The name search offers only the NAME attribute as its option.
            String[] options = { Attribute.NAME.getDisplayNameNoColon() };
            addNameSearch(httpsession, req, session, items, inCheckValues,
                    options, false);

            // The call order sets the row order on the page: name, definition, owner, state,
            // result limit. A missing definition row simply drops out of that sequence.
            addDefinitionSearch(httpsession, req, session, items, inCheckValues);
            addOwnerSearch(httpsession, req, session, items, inCheckValues);
            addStateSearch(httpsession, req, session, items, inCheckValues);

            addResultLimitSearch(httpsession, req, session, items,
                    inCheckValues);

            setItems(items);

            // Set buttons in the search window.
            ArrayList buttons = new ArrayList();
            // The "Search" command matches the owner text field's submit-on-Enter command.
            buttons.add(new EditForm.Button("Search",
                    "UI_ROLES_JAVA_SEARCH_ROLES"));
            setButtons(buttons);
        }
    }
