/*
 * Shows a web form for launching bulk operations on resources and starts a "Bulk Actions Task"
 * from what the user submits. process() runs on each post: it reads every posted parameter into
 * _postData, and any upload is kept as a stream. It then acts on the pressed command. For the
 * launch command it builds parser options for the chosen operation and parses the uploaded or
 * typed CSV input into a BulkOpInput, then starts the task with that input as task variables.
 * generate() later reads the same shared state. It shows a result page with a link to the task
 * while _taskId is set, or otherwise redraws the form with the posted values.
 */
package com.garrefen.ui.web.resources;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.adapter.ResourceManager;
import com.garrefen.bulkop.BulkOpCSVParser;
import com.garrefen.bulkop.BulkOpInput;
import com.garrefen.bulkop.BulkOpTask;
import com.garrefen.bulkop.ResourceOpContext;
import com.garrefen.msgcat.Message;
import com.garrefen.object.GenericObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.RequestTokenizer;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.FileUpload;
import com.garrefen.ui.util.html.Hidden;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Link;
import com.garrefen.ui.util.html.Radio;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.Text;
import com.garrefen.ui.util.html.TextArea;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BulkOpForm extends PageProcessor {
    public static final String code_id = "$Id: BulkOpForm.java,v 1.7 2008/12/22 18:14:38 devuser Exp $";

    // Tracing / logging variables.
    private static final String CLASS = "com.garrefen.ui.web.resources.BulkOpForm";
    /**
     * Shared by all instances; the entry/exit and info calls below are written only when the
     * matching trace level is on.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    // Task variables.
    private GarrefenResult _result = null;
    /**
     * Set only when a task starts. While it is non-null, generate() shows the result page instead
     * of the form, and generateResult() clears it again.
     */
    private String _taskId;
    // Saves the data from the POST, one entry per request parameter.
    private Map _postData;

    // Form Commands
    public static final String COMMAND_OK = "cmdOK";
    /**
     * Sent by the operation selector and the file/text radio buttons. process() does nothing for
     * it, so the form is simply redrawn from the posted values.
     */
    public static final String COMMAND_REPAINT = "cmdRepaint";
    /**
     * Sent by the result page's button. process() clears _postData for it, so the next form shows
     * its defaults.
     */
    public static final String COMMAND_RESTART = "cmdRestart";

    // Bulk Operations
    public static final String BULK_OP = "bulkOp";
    public static final String FROM_FILE = "fromFile";
    public static final String RESULTS_PER_PAGE = "resultsPerPage";
    public static final String RESOURCE_TYPE = "resourceType";
    public static final String SOURCE_RESOURCE = "source";
    public static final String TARGET_ACCOUNT = "accounts";
    public static final String PASSWORD = "password";
    public static final String PASSWORD_CONFIRM = "passwordConfirm";
    // Posted Data Params
    public static final String COMMAND_FILE = "commandFile";
    // Should only be in _postData, not in POST data.
    public static final String COMMAND_STREAM = "commandStream";
    /**
     * Name of the text area that holds typed input. getCommandInputStream() falls back to it only
     * when no file stream was posted.
     */
    public static final String COMMAND_DATA = "commandData";
    public static final String UPDATE_CHANGES = "changes";

    /**
     * Pseudo-operation meaning the operation of each row comes from the input itself. It is always
     * offered, and no implicit "command" field is added for it.
     */
    public static final String OP_FROM_INPUT = "OP_FROM_INPUT";

    /**
     * @return the result
     */
    public GarrefenResult getResult() {
        return _result;
    }

    /**
     * True only after a launch that launchBulkTask() counted as a success.
     */
    public boolean hasResult() {
        return _result != null;
    }

    /**
     * @param result the result to set
     */
    public void setResult(GarrefenResult result) {
        this._result = result;
    }


    /**
     * Collects the resource rights whose name starts with "Bulk" and which the session subject
     * holds. It returns null instead of an empty list when none match, after the permission check
     * below has had its chance to throw.
     */
    private List getBulkRights(Session session) throws GarrefenException {
        List bulkRights = null;
        Right rights[] = Type.RESOURCE.getRights();
        if (rights != null && rights.length > 0) {
            for (int i = 0; i < rights.length; i++) {
                Right right = rights[i];
                if (right.getName().startsWith("Bulk") && session.subjectHasRight(Type.RESOURCE, right)) {
                    if (bulkRights == null) {
                        bulkRights = new ArrayList();
                    }
                    bulkRights.add(right);
                }
            }
        }

        // Reached only when the loop found no matching right, including when the resource type
        // defines no rights at all.
        if (bulkRights == null) {
            // This authorization check will generate an appropriate exception.
            session.checkPermission(Type.RESOURCE, Right.BULK_CREATE);
        }

        return bulkRights;
    }

    /**
     * This method returns the HTML page that this processor generates.  It
     * handles generating either result HTML page or the main form.
     */
    public HtmlPage generate() throws GarrefenException {
        String METHOD = "generate";

        TRACE.entry1(METHOD);

        HtmlPage page = null;
        RequestState req = getRequestState();
        
        // Validate user can do some bulk operations and get a list of them.
        List bulkRights = getBulkRights(req.getGarrefenSession());

        // If a task was started, then generate the result HTML page,
        // otherwise generate the main form.
        if (_taskId != null) {
            // The task id is set only by a successful launchBulkTask() in an earlier process()
            // call.
            page = generateResult();
        }
        else {
            page = generateForm(bulkRights);
        }

        TRACE.exit1(METHOD, page);

        return page;
    }

    /**
     * This method generates the HTML make sure the user understands where
     * the bulk ops task will report its results.
     */
    private HtmlPage generateResult() throws GarrefenException {
        String METHOD = "generateResult";

        TRACE.entry2(METHOD);

        HtmlPage page = new HtmlPage();
        transferPageState(page);

        EditForm form = new EditForm();
        page.add(form);
        page.setSubTitle("UI_BULKOPFORM_JAVA_DONE_SUBTITLE");
        // The link's id carries the task id, so the link targets the results of this task.
        if (_taskId != null) {
            Link link = new Link(
                        "UI_BULKOPFORM_JAVA_LINK", 
                        "task/taskResults.jsp");
            link.setId(_taskId);
            form.add(link);
        }
        // This button posts COMMAND_RESTART, which resets the saved post data, so the form starts
        // over.
        form.addButton(new Button(COMMAND_RESTART, "UI_BULKOPFORM_JAVA_OK"));
        
        // Clean up state.
        _taskId = null;

        TRACE.exit2(METHOD, page);

        return page;
    }

    /**
     * This method generates the command menu.
     */
    private List generateCommandChoices(List bulkUserRights) {
        // Entries alternate between an operation value and its message key. For example, a user
        // holding only BULK_DELETE gets ["Delete", key, OP_FROM_INPUT, key]. OP_FROM_INPUT is
        // appended unconditionally, so the list always has at least one pair and index 0 is always
        // a value.
        List choices = new ArrayList();

        if (bulkUserRights.contains(Right.BULK_CREATE)) {
            choices.add("Create");
            choices.add("UI_BULKOPFORM_JAVA_CREATE");
            choices.add("Clone");
            choices.add("UI_BULKOPFORM_JAVA_CLONE");
        }
        if (bulkUserRights.contains(Right.BULK_MODIFY)) {
            choices.add("Update");
            choices.add("UI_BULKOPFORM_JAVA_UPDATE");
        }
        if (bulkUserRights.contains(Right.BULK_DELETE)) {
            choices.add("Delete");
            choices.add("UI_BULKOPFORM_JAVA_DELETE");
        }
        if (bulkUserRights.contains(Right.BULK_CHANGE_PASSWORD)) {
            choices.add("ChangePassword");
            choices.add("UI_BULKOPFORM_JAVA_CHANGE_PASSWORD");
        }
        if (bulkUserRights.contains(Right.BULK_RESET_PASSWORD)) {
            choices.add("ResetPassword");
            choices.add("UI_BULKOPFORM_JAVA_RESET_PASSWORD");
        }
        choices.add(OP_FROM_INPUT);
        choices.add("UI_BULKOPFORM_JAVA_FROM_INPUT");

        return choices;
    }

    /**
     * Chooses the extra input fields from the selected operation value. For example,
     * ChangePassword adds the target account, the password pair and the resource list. Any value
     * not matched here, including OP_FROM_INPUT, gets the free-form action input.
     */
    private void addCommandParameters(Session session,
                                      EditForm form,
                                      Map parameterMap,
                                      String bulkOp) throws GarrefenException {
        if (bulkOp.equals("Create")) {
            addResourceTypeSelector(session, form, parameterMap);
            addCreationDataFields(form, parameterMap);
        }
        else if (bulkOp.equals("Clone")) {
            addResourceSelector(session, form, parameterMap);
            addCreationDataFields(form, parameterMap);
        }
        else if (bulkOp.equals("Update")) {
            addUpdateDataFields(form, parameterMap);
            addResourceListFields(form, parameterMap);
        }
        else if (bulkOp.equals("Delete")) {
            addResourceListFields(form, parameterMap);
        }
        else if (bulkOp.equals("ChangePassword")) {
            addTargetAccountField(form, parameterMap);
            addPasswordField(form, parameterMap);
            addResourceListFields(form, parameterMap);
        }
        else if (bulkOp.equals("ResetPassword")) {
            addTargetAccountField(form, parameterMap);
            addResourceListFields(form, parameterMap);
        }
        else {
            // Also taken for an unexpected bulkOp string, since there is no separate error branch.
            addActionListFields(form, parameterMap);
        }
    }

    /**
     * This method generates the main bulk resource operations UI.
     */
    public HtmlPage generateForm(List bulkUserRights)
        throws GarrefenException {
        String METHOD = "generateForm";

        TRACE.entry2(METHOD);

        HtmlPage page = new HtmlPage();
        transferPageState(page);
        RequestState req = getRequestState();
        Session session = req.getGarrefenSession();
        EditForm form = new EditForm();
        page.add(form);

        String value = null;
        String[] values = null;
        // On a first visit nothing has been posted, so an empty map makes every lookup below
        // return null and each field shows its default.
        Map parameterMap = (_postData != null) ? _postData : new HashMap();

        // The hidden "notFirstTime" parameter marks that the form has been
        // posted back from this page.
        value = RequestState.getParameter(parameterMap, "notFirstTime");
        // The parsed value is not kept; the hidden field below is added on every rendering
        // regardless.
        XmlUtil.getBooleanValue(value);
        Hidden hidden = new Hidden("notFirstTime", "true");
        page.add(hidden);

        // This field defaults to the first available operation.
        Select select = new Select("UI_BULKOPFORM_JAVA_ACTION",
                                   BULK_OP, null, null);

        // The choices depend on the caller's rights, so two users can see different menus and
        // different defaults.
        List choices = generateCommandChoices(bulkUserRights);

        select.setValueMap(choices);
        String bulkOp = RequestState.getParameter(parameterMap, BULK_OP);
        // With no posted selection the default is the first value in the choices list. For a user
        // with BULK_CREATE that is "Create"; otherwise it is the first operation the user may run,
        // or OP_FROM_INPUT.
        if (bulkOp == null) {
            bulkOp = (String)choices.get(0);
        }
        select.setValue(bulkOp);

        // Submit automatically when an selection is made (causes repaint).
        select.setCommand(COMMAND_REPAINT);
        form.add(select);

        // This text field defaults to "200".
        value = RequestState.getParameter(parameterMap, RESULTS_PER_PAGE);
        // The value is kept as text here and passed to the task unchanged by launchBulkTask().
        if (value == null) {
            value = "200";
        }
        Text text = new Text("UI_BULKOPFORM_JAVA_MAX_RESULTS",
                             RESULTS_PER_PAGE, value);
        text.setSize(10);
        form.add(text);
        
        // The fields added depend on bulkOp, which is why changing the selector triggers a
        // repaint.
        addCommandParameters(session, form, parameterMap, bulkOp);

        // Launch.
        form.addButton(new Button(COMMAND_OK, "UI_BULKOPFORM_JAVA_LAUNCH"));

        TRACE.exit2(METHOD, page);

        return page;
    }

    /**
     * Adds a named field to the specified EditForm to display and select a
     * resource type, setting its value based on what is saved in the post data.
     *
     * @param   s  session
     *
     * @param   form  EditForm object to which to add the field.
     *
     * @param   parameterMap  Map of parameters
     *
     * @throws GarrefenException
     *
     */
    private void addResourceTypeSelector(Session s,
                                         EditForm form,
                                         Map parameterMap)
        throws GarrefenException {
        // allowedValues holds type strings in prototype order, and valueMap maps each one to its
        // display text for the select.
        List allowedValues = new ArrayList();
        Map valueMap = new HashMap();
        Resource[] resources = ResourceManager.getResourcePrototypes(s.getCache());
        if (resources != null && resources.length > 0) {
            for (int j = 0; j < resources.length; j++) {
                // Deprecated prototypes are left out, so a posted deprecated type would not be
                // among the choices.
                if(!resources[j].isDeprecated()) {
                    allowedValues.add(resources[j].getTypeString());
                    valueMap.put(resources[j].getTypeString(), resources[j].getTypeOrDisplayString());
                }
            }
        }

        String value = RequestState.getParameter(parameterMap, RESOURCE_TYPE);

        Select resTypeSelect = new Select();
        resTypeSelect.setTitle("UI_BULKOPFORM_JAVA_RESTYPE");
        resTypeSelect.setName(RESOURCE_TYPE);
        resTypeSelect.setSorted(true);
        resTypeSelect.setAllowedValues(allowedValues);
        resTypeSelect.setValueMap(valueMap);
        if (value != null) {
            resTypeSelect.setValue(value);
        }
        form.add(resTypeSelect);
    }

    /**
     * Adds a named field to the specified EditForm to display and select a
     * resource, setting its value based on what is saved in the post data.
     *
     * @param   s  session
     *
     * @param   form  EditForm object to which to add the field.
     *
     * @param   parameterMap  Map of parameters
     *
     * @throws GarrefenException
     *
     */
    private void addResourceSelector(Session s,
                                     EditForm form,
                                     Map parameterMap)
        throws GarrefenException {
        List allowedValues = new ArrayList();
        // Lists every resource the session can see by name, to serve as the clone source.
        RepositoryResult rr = s.listObjects(Type.RESOURCE);
        if (rr != null) {
            while (rr.hasNext()) {
                allowedValues.add(rr.next().getName());
            }
        }

        String value = RequestState.getParameter(parameterMap, SOURCE_RESOURCE);

        Select resSelect = new Select();
        resSelect.setTitle("UI_BULKOPFORM_JAVA_SOURCE_RESOURCE");
        resSelect.setName(SOURCE_RESOURCE);
        resSelect.setSorted(true);
        resSelect.setAllowedValues(allowedValues);
        if (value != null) {
            resSelect.setValue(value);
        }
        form.add(resSelect);
    }

    /**
     * Used by Update, Delete and both password operations to list the target resources, in a
     * 20-column text area.
     */
    private void addResourceListFields(EditForm form,
                                       Map parameterMap) {

        addListInput(form, parameterMap,
                     "UI_BULKOPFORM_JAVA_GET_RESOURCES_FROM",
                     "UI_BULKOPFORM_JAVA_RESOURCE_FILE",
                     "UI_BULKOPFORM_JAVA_RESOURCE_LIST",
                     "UI_BULKOPFORM_JAVA_LIST", 20);
    }

    /**
     * Used by Create and Clone for the per-resource creation data, in a 50-column text area.
     */
    private void addCreationDataFields(EditForm form,
                                       Map parameterMap) {

        addListInput(form, parameterMap,
                     "UI_BULKOPFORM_JAVA_GET_CREATION_DATA_FROM",
                     "UI_BULKOPFORM_JAVA_CREATION_DATA_FILE",
                     "UI_BULKOPFORM_JAVA_CREATION_DATA",
                     "UI_BULKOPFORM_JAVA_CREATION_DATA_AREA", 50);
    }

    private void addUpdateDataFields(EditForm form,
                                     Map parameterMap) {

        // The field is named UPDATE_CHANGES. getParserOptions() later turns it into implicit field
        // data for every Update row.
        TextArea textArea = new TextArea("UI_BULKOPFORM_JAVA_UPDATE_DATA",
                                         UPDATE_CHANGES,
                                         null, 2, 50);
        textArea.setFormat("list");
        // All values posted under the name are kept, because addPostData() turns repeated
        // parameters into a List.
        String[] values = RequestState.getParameterValues(parameterMap, UPDATE_CHANGES);
        if (values != null) {
            textArea.setValue(createListFromArray(values));
        }
        form.add(textArea);
    }

    private void addTargetAccountField(EditForm form,
                                        Map parameterMap) {
        // Its value becomes the "targetAccount" implicit field for both password operations.
        Text targetAcct = new Text("UI_BULKOPFORM_JAVA_TARGET_ACCOUNT",
                               TARGET_ACCOUNT, null, 25, 50);

        String value = RequestState.getParameter(parameterMap, TARGET_ACCOUNT);
        if (value != null) {
            targetAcct.setValue(value);
        }
        form.add(targetAcct);
    }

    private void addPasswordField(EditForm form,
                                  Map parameterMap) {
        // Both password boxes are refilled from the posted values when the form is redrawn, so a
        // repaint keeps what the user typed.
        String pwd = RequestState.getParameter(parameterMap, PASSWORD);

        Text newPassword = new Text();
        newPassword.setTitle("UI_BULKOPFORM_JAVA_NEW_PASSWORD");
        newPassword.setName(PASSWORD);
        newPassword.setSecret(true);
        newPassword.setSize(16);
        newPassword.setMaxLength(32);
        newPassword.setValue(pwd);
        form.add(newPassword);

        pwd = RequestState.getParameter(parameterMap, PASSWORD_CONFIRM);

        Text confirmPassword = new Text();
        confirmPassword.setTitle("UI_BULKOPFORM_JAVA_CONFIRM_PASSWORD");
        confirmPassword.setName(PASSWORD_CONFIRM);
        confirmPassword.setSize(16);
        confirmPassword.setMaxLength(32);
        confirmPassword.setSecret(true);
        confirmPassword.setValue(pwd);
        form.add(confirmPassword);
    }

    private void addActionListFields(EditForm form,
                                     Map parameterMap) {

        addListInput(form, parameterMap,
                     "UI_BULKOPFORM_JAVA_GET_INPUT_FROM",
                     "UI_BULKOPFORM_JAVA_INPUT_FILE",
                     "UI_BULKOPFORM_JAVA_INPUT",
                     "UI_BULKOPFORM_JAVA_INPUT_AREA", 50);
    }

    /**
     * Draws the file-or-text radio and then only one input: a FileUpload when "true" is checked,
     * otherwise a text area. Switching the radio reposts with COMMAND_REPAINT, so the other input
     * appears on the redrawn page.
     */
    private void addListInput(EditForm form, Map parameterMap,
                              String sourceLabel, String fileLabel,
                              String textAreaLabel, String textAreaRadioButtonLabel,
                              int colWidth) {

        // Typed input is the default when nothing has been posted yet.
        String value = RequestState.getParameter(parameterMap, FROM_FILE);
        if (value == null) {
            value = "false";
        }
        boolean fromFile = XmlUtil.getBooleanValue(value);

        // Should we get the input from a file or a data field?
        Radio radio = new Radio();
        radio.setTitle(sourceLabel);
        radio.setName(FROM_FILE);
        // Index 0 is the text-area choice with value "false" and index 1 is the file choice with
        // value "true". The setChecked calls below depend on that order.
        String[] ulabels = {
            textAreaRadioButtonLabel, "UI_BULKOPFORM_JAVA_FILE"
        };
        String uvalues[] = { "false", "true" };
        radio.setLabels(ulabels);
        radio.setValues(uvalues);
        radio.setCommand(COMMAND_REPAINT);
        if (fromFile) {
            radio.setChecked(1);
        }
        else {
            radio.setChecked(0);
        }
        form.add(radio);

        // Only one of COMMAND_FILE and COMMAND_DATA is rendered, so one post carries at most one
        // source of input.
        if (fromFile) {
            String loadFile = RequestState.getParameter(parameterMap, COMMAND_FILE);
            FileUpload fu = new FileUpload(fileLabel, COMMAND_FILE, loadFile, 30, 256);
            form.add(fu);
        }
        else {
            TextArea textArea = new TextArea(textAreaLabel,
                                             COMMAND_DATA,
                                             null, 10, colWidth);
            textArea.setFormat("list");
            String[] values = RequestState.getParameterValues(parameterMap, COMMAND_DATA);
            if (values != null) {
                textArea.setValue(createListFromArray(values));
            }
            form.add(textArea);
        }
    }

    /**
     * Copies the elements into a new ArrayList in order. Callers check for null first, because a
     * null array would throw here.
     */
    public static List createListFromArray(Object[] array) {
        List list = new ArrayList();
        for (int j = 0; j < array.length; j++) {
            list.add(array[j]);
        }

        return list;
    }

    /**
     * This method gets and saves all of the post data.
     *
     * @throws GarrefenException
     */
    private void getPostData(RequestState req) throws GarrefenException {
        String METHOD = "getPostData";

        // Cleared first, so data from an earlier post never mixes with this request.
        _postData = null;

        // Reads the request parameters one at a time; nextParameter() returns null when none are
        // left.
        RequestTokenizer rt = new RequestTokenizer(req.getRequest());
        String contentType = null;
        int i=0;
        while((contentType = rt.nextParameter()) != null) {
            String parameterName = rt.getName();
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "parameterName [" + i + "]=" + parameterName);
            }
            // The loop stops at the uploaded file. Parameters that come after it are not read, and
            // the content stream is stored still unread so the parser can consume it later.
            if (COMMAND_FILE.equals(parameterName)) {
                addPostData(parameterName, rt.getFileName());
                _postData.put(COMMAND_STREAM, rt.getContentStream());
                break;
            }
            else {
                String parameterValue = rt.getContentString();
                if (TRACE.level3(METHOD)) {
                    // Never write password values to the trace.
                    String tracedValue = (PASSWORD.equals(parameterName) || PASSWORD_CONFIRM.equals(parameterName))
                        ? "********" : parameterValue;
                    TRACE.info3(METHOD, "parameterValue[" + i + "]=" + tracedValue);
                }
                // Created lazily, so a null map after the loop means this tokenizer read no plain
                // parameters.
                if (_postData == null) {
                    _postData = new HashMap();
                }

                // We need to keep track of all of the values for all parameters
                // by adding the parameters to something that is list-like.
                addPostData(parameterName, parameterValue);
                i++;
            }
        }

        // Output the posted parameter names for trace (values may hold passwords).
        TRACE.variable3(METHOD, "_postData", (_postData != null) ? _postData.keySet() : null);

        // If no parameters were read here, use the parameters in the request.
        if (_postData == null) {
            try {
                // Falls back to the request's own parameter map. If that throws, the error is only
                // traced and _postData stays null.
                _postData = req.getParameterMap();
            }
            catch (IOException ex) {
                TRACE.caught1(METHOD, ex);
            }
        }
    }

    /**
     * When a user presses a button on the main form, this method
     *     - updates the main form user input state variables.
     *     - optionally launches the bulk resource operations task.
     */
    @Override
    public String process(RequestState req) throws GarrefenException {
        String METHOD = "process";
        TRACE.entry1(METHOD, req);

        String nextUrl = null;

        // Set the request state.
        setRequestState(req);

        // This must run before any command lookup, because every later read goes through _postData
        // and not the raw request.
        getPostData(req);

        // First get which command button was pressed.
        String command = RequestState.getParameter(_postData, "command");
        TRACE.variable3(METHOD, "command", command);
        // No command, or COMMAND_REPAINT, leaves nextUrl null. The same page is then regenerated
        // from the saved post data.
        if ((command == null) || (command.length() == 0)) {
            // Do nothing.
        }
        else if (!command.equals(COMMAND_REPAINT)) {
            // Only Cancel returns a URL. Every other command keeps the user on this page.
            if ("Cancel".equals(command)) {
                nextUrl = getCancelURL();
            }
            else if (COMMAND_OK.equals(command)) {
                // Parse or launch problems are normally reported through addError(). Only I/O
                // failures and thrown GarrefenExceptions leave this method.
                try {
                    processBulkActions(req);
                }
                catch (java.io.IOException ex) {
                    // Wrapped because process() may only throw GarrefenException.
                    throw new com.garrefen.util.IOException(ex);
                }
            }
            else if (COMMAND_RESTART.equals(command)) {
                // generate() will then build the form from an empty map, as on a first visit.
                _postData = null;
            }
            else {
                // Any other non-empty command is reported as unknown, and the page is redrawn with
                // that error.
                addError(new Message("UI_BULKOPFORM_JAVA_UNKNOWN_CMD", command));
            }
        }

        TRACE.exit1(METHOD, nextUrl);

        return nextUrl;
    }

    /**
     * Keeps every value of a repeated parameter. The first value is stored as a String, and a
     * second value replaces it with a List of both. For example, "changes" posted three times ends
     * up as a List of three Strings.
     */
    private void addPostData(String name, String value) {
        Object data = _postData.get(name);
        if (data == null) {
            _postData.put(name, value);
        }
        else if (data instanceof List) {
            ((List)data).add(value);
        }
        else {
            List list = new ArrayList();
            list.add(data);
            list.add(value);

            _postData.put(name, list);
        }
    }

    /**
     * Gets the steam of input data.  Either
     * directly from the data that was in a text area or
     * from a file.  Returns null if neither of those are sources.
     */
    private BufferedReader getCommandInputStream() {
        BufferedReader inputStream = null;

        // A posted file takes priority over the text area, which is read only when no stream was
        // saved.
        InputStream postedFile = (InputStream) _postData.get(COMMAND_STREAM);

        if (postedFile != null) {
            inputStream = new BufferedReader(new InputStreamReader(postedFile));
        }
        else {
            // Returns null when neither source is present. The parser is then skipped, and the
            // caller reports that there was no input.
            String inputString = RequestState.getParameter(_postData, COMMAND_DATA);
            if (inputString != null) {
                inputStream = new BufferedReader(new StringReader(inputString));
            }
        }

        return inputStream;
    }

    private BulkOpInput parseCommandStream(RequestState req,
                                           String bulkOp)
        throws GarrefenException, IOException {

        BulkOpInput inputOps = null;

        BulkOpCSVParser parser = new BulkOpCSVParser(req.getGarrefenSession());
        BulkOpCSVParser.ParseOptions options = getParserOptions(bulkOp);

        // Opened before the try so the finally block closes it even when parsing throws.
        BufferedReader inputStream = getCommandInputStream();

        // Guarentee that the file-based input stream gets closed.
        try {
            if (inputStream != null) {
                parser.parse(inputStream, options);
            }
        }
        finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

        // Parser errors are copied to the page's error list, and null is returned so nothing is
        // launched.
        GarrefenResult result = parser.getResult();
        if (result.hasError()) {
            setResultError(result, req);
        }
        else {
            inputOps = parser.getBulkOpInput();

            // An input that parsed without errors but produced no operations is treated like
            // missing input. The message names the file case when a file name was posted.
            if ((inputOps == null) || (inputOps.getNumOps() <= 0)) {
                String fileName = RequestState.getParameter(_postData, COMMAND_FILE);
                if (fileName != null) {
                    addError(new Message("UI_BULKOPFORM_JAVA_NO_INPUT_FILE"));
                }
                else {
                    addError(new Message("UI_BULKOPFORM_JAVA_NO_INPUT"));
                }

                // Silently abort this input.
                if (inputOps != null) {
                    // The input is aborted before it is dropped, so no parsed but unlaunched input
                    // is left behind.
                    inputOps.abort();
                }
                // Done with this data.
                inputOps = null;
            }
        }

        return inputOps;
    }

    /**
     * Parses the posted input for the selected operation and launches the task. Any parsed input
     * that is not handed to a running task is aborted.
     */
    private void processBulkActions(RequestState req) throws GarrefenException, IOException {
        String METHOD = "process(inputStream,req,filePath)";

        TRACE.entry2(METHOD);

        // The launch command cannot work without an operation, so this throws instead of adding a
        // page error.
        String bulkOp = RequestState.getParameter(_postData, BULK_OP);
        if (bulkOp == null) {
            throw new GarrefenException(new Message("UI_BULKOPFORM_JAVA_NO_OP"));
        }

        // Get the input stream and parse the input.
        BulkOpInput bulkOpInput = parseCommandStream(req, bulkOp);

        // Null means parseCommandStream() already reported why, so nothing is launched.
        if (bulkOpInput != null) {
            // Assume that we are going to abort.
            boolean aborted = true;
            // Guarentee that we abort and delete the input if we never launch
            // the task.
            try {
                // aborted stays true if launchBulkTask() throws, so the finally block aborts the
                // input then as well.
                aborted = !launchBulkTask(bulkOpInput, req);
            }
            finally {
                if (aborted) {
                    bulkOpInput.abort();
                }
            }
        }

        TRACE.exit2(METHOD);
    }

    /**
     * Puts a form value into every parsed row as a fixed field. A null or empty value throws with
     * the given message key.
     */
    private void addImplicitString(BulkOpCSVParser.ParseOptions options, String fieldName, String formField, String errMsg)
        throws GarrefenException {

        String value = RequestState.getParameter(_postData, formField);
        if ((value == null) || (value.length() == 0)) {
            throw new GarrefenException(new Message(errMsg));
        }

        options.addImplicitField(fieldName, value);
    }

    /**
     * Unlike addImplicitString(), an empty string is accepted here; only a missing value fails.
     */
    private void addImplicitData(BulkOpCSVParser.ParseOptions options, String formField, String errMsg)
        throws GarrefenException {

        String value = RequestState.getParameter(_postData, formField);
        if (value == null) {
            throw new GarrefenException(new Message(errMsg));
        }

        options.setImplicitFieldData(value);
    }

    /**
     * Builds the parser settings for one operation and checks the form values that the operation
     * needs. It throws before any input is read when a required value is missing or the passwords
     * differ.
     */
    private BulkOpCSVParser.ParseOptions getParserOptions(String command)
        throws GarrefenException {

        BulkOpCSVParser.ParseOptions options = new BulkOpCSVParser.ParseOptions();
        // The "resource" column names the resource each row acts on.
        options.setObjectNameField("resource");
        // For the operations that need only target names, the single field is declared here as
        // "resource". For example, Delete sets field names ["resource"] and adds command=Delete to
        // every row.
        if (!"Create".equals(command) &&
            !"Clone".equals(command) &&
            !OP_FROM_INPUT.equals(command)) {
            List fieldNames = new ArrayList();
            fieldNames.add("resource");
            options.setFieldNames(fieldNames);
        }

        // Every other operation stamps its own name as the "command" of each row, so the task
        // knows what to run per row.
        if (!OP_FROM_INPUT.equals(command)) {
            options.addImplicitField("command", command);
        }

        if ("Create".equals(command)) {
            addImplicitString(options, "resourceType", RESOURCE_TYPE, null);
        }
        else if ("Clone".equals(command)) {
            addImplicitString(options, "source", SOURCE_RESOURCE, null);
        }
        else if ("Update".equals(command)) {
            addImplicitData(options, UPDATE_CHANGES, "UI_BULKOPFORM_JAVA_NO_UPDATE_DATA");
        }
        else if ("ChangePassword".equals(command)) {
            addImplicitString(options, "targetAccount", TARGET_ACCOUNT, "UI_BULKOPFORM_JAVA_NO_TARGET_ACCOUNT");
            addImplicitString(options, "password", PASSWORD, "UI_BULKOPFORM_JAVA_NO_PASSWORD");

            // pwd cannot be null here, because addImplicitString() above has already thrown for a
            // missing or empty password.
            String pwd = RequestState.getParameter(_postData, PASSWORD);
            String confirm = RequestState.getParameter(_postData, PASSWORD_CONFIRM);

            // A missing confirmation also fails this comparison, because pwd is non-null.
            if (!pwd.equals(confirm)) {
                throw new GarrefenException(new Message("UI_BULKOPFORM_JAVA_PASSWORD_CONFIRM_FAILED"));
            }
        }
        else if ("ResetPassword".equals(command)) {
            addImplicitString(options, "targetAccount", TARGET_ACCOUNT, "UI_BULKOPFORM_JAVA_NO_TARGET_ACCOUNT");
        }

        // These fields are a usful thing to require in the parser.
        options.setRequiredOpFields(ResourceOpContext.REQUIRED_OP_FIELDS);

        // The options are returned only after all required form values have passed their checks.
        return options;
    }

    /**
     * This method actually launches the bulk ops task.
     *
     * @param   bulkOpInput  Parsed input that needs to be processed.
     * @param   requestState  RequestState object.
     *
     * @return  true if the bulk ops task was successfully started, otherwise
     *          the method returns false.
     *
     * @throws GarrefenException
     */
    private boolean launchBulkTask(BulkOpInput bulkOpInput,
                                   RequestState requestState)
        throws GarrefenException {
        // Returns true only when a task instance was returned and its result either has no error
        // or contains "BULK_TASK_STARTED". For example, a result with an error plus that marker
        // still counts as started.
        String METHOD = "launchBulkTask";

        TRACE.entry2(METHOD);

        // First we assume that launching the task failed
        boolean ok = false;
        Session session = requestState.getGarrefenSession();

        TaskTemplate tt = new TaskTemplate();
        // The task is looked up by this definition name in the session.
        TaskDefinition def = session.getTaskDefinition("Bulk Actions Task");
        tt.setDefinition(def);

        // Set the object type, number of operations and field names so that
        // the task instance knows how to process this data.
        GenericObject variables = new GenericObject();
        // These variables describe the parsed input for the task instance: the object type, how
        // many operations there are and which fields each row has.
        variables.put("objectType", "resource");
        variables.put("numOps", bulkOpInput.getNumOps());
        variables.put("fieldNames", bulkOpInput.getOpFieldNames());

        // Passed on only when posted, so the task uses its own default otherwise.
        String resultsPerPage = RequestState.getParameter(_postData, RESULTS_PER_PAGE);
        if (resultsPerPage != null) {
            variables.put("resultsPerPage", resultsPerPage);
        }
        tt.setVariables(variables);

        Message opName;
        String bulkOp = RequestState.getParameter(_postData, BULK_OP);
        // OP_FROM_INPUT has no single operation type, so it gets a generic display name.
        if (bulkOp.equals(OP_FROM_INPUT)) {
            opName = new Message("UI_BULKOPFORM_JAVA_ACTIONS");
        }
        else {
            opName = BulkOpTask.Op.getOpTypeDisplayName(bulkOp);
        }
        // Set a really useful task name and description.
        Message taskName = new Message("UI_BULKOPFORM_JAVA_TASK_NAME",
                                        opName, Util.dateToString());
        // The name is localized for the session's locale and includes the operation and the
        // current date string.
        tt.setTaskName(taskName.toString(session.getLocale()));
        String fileString = RequestState.getParameter(_postData, COMMAND_FILE);
        Message desc;
        // The description names the uploaded file when one was posted.
        if (fileString != null) {
            desc = new Message("UI_BULKOPFORM_JAVA_PROCESS_DESC_WITH_FILE", fileString);
        }
        else {
            desc = new Message("UI_BULKOPFORM_JAVA_PROCESS_DESC");
        }
        tt.setDescription(desc.toString(session.getLocale()));

        // The task runs as the session's subject.
        tt.setSubject(session.getSubject());

        List inputObjs = bulkOpInput.getInputObjs();

        variables.put("inputObjects", inputObjs);
        variables.put("objectType", "resource");
        // Runs the template and returns the instance, or null.
        TaskInstance ti = session.runTask(tt);

        // A null instance leaves ok false, so processBulkActions() aborts the input.
        if (ti != null) {
            // Report errors unless the task reports that it has started.
            GarrefenResult result = ti.getResult();

            if (TRACE.level4(METHOD)) {
                TRACE.info4(METHOD, "TaskInstance result:\n" + ((result != null) ? result.toXml() : null));
            }

            // Errors are reported only when the task did not also signal that it started.
            if ((result != null) && result.hasError() &&
                (result.getResult("BULK_TASK_STARTED") == null)) {
                setResultError(result, requestState);
            }
            else {
                // Change success value to "true".
                ok = true;
                setResult(result);
                // Storing the id makes the next generate() call show the result page with a link
                // to this task.
                _taskId = ti.getId();
            }
        }

        TRACE.exit2(METHOD);

        return ok;
    }

    /**
     * Localizes each error from the result and adds it to this page's error list.
     */
    private void setResultError(GarrefenResult result, RequestState requestState) throws GarrefenException {
        List errors = result.getErrors(requestState.getLocale());

        for (Object errorMsg : errors) {
            addError(errorMsg.toString());
        }
    }
}
