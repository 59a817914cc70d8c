package com.garrefen.ui.web.account;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.MetaView;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Resource;
import com.garrefen.object.ResultError;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.rpc.ActivityStatusServlet;
import com.garrefen.session.Session;
import com.garrefen.task.AbstractMonitor;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.ActivityStatusPoller;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.Checkbox;
import com.garrefen.ui.util.html.EditForm;
import com.garrefen.ui.util.html.Html;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.SectionHead;
import com.garrefen.ui.util.html.Select;
import com.garrefen.ui.util.html.Text;
import com.garrefen.ui.web.resources.ReconPolicyForm;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base form for load tasks.
 * 
 * Subclasses build the input form; this class shows the status of the
 * started task and, once it has finished, a summary of its result.
 */

public abstract class DiscoveryForm extends PageProcessor {
    
    public static final String code_id =
        "$Id: DiscoveryForm.java,v 1.17 2008/11/05 21:57:26 devuser Exp $";        
    
    private static final String CLASS = 
        "com.garrefen.ui.web.account.DiscoveryForm";    

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static final List LOCALHOST_LIST;
    private static final Map COMMAND_FIRST;
    
    static Message SUMMARY_SUBTITLE;
    static Message FORM_SUBTITLE;
    
    protected static final String USER_FORM_CHOICES = "userFormChoices";

    protected static final String[] RESULT_LEVEL_CHOICES; 
    protected static final String[] RESULT_LEVEL_LABELS;
    /**
     * A flat list alternating value and label key: "error", its label, "warning", its label, and
     * so on, giving 6 entries for 3 choices. RESULT_LEVEL_CHOICES and RESULT_LEVEL_LABELS must
     * keep the same length and order, or values pair with the wrong labels.
     */
    protected static final List RESULT_LEVEL_MAP;
    
    static {
        LOCALHOST_LIST = new ArrayList();
        LOCALHOST_LIST.add("localhost");
        
        COMMAND_FIRST = new HashMap();
        COMMAND_FIRST.put("command", "First");
        
        RESULT_LEVEL_CHOICES = new String[] { "error", "warning", "informational" };
        RESULT_LEVEL_LABELS = new String[] { 
            "UI_LOADFORM_RESULTLEVEL_ERRORS_ONLY",
            "UI_LOADFORM_RESULTLEVEL_WARNINGS_AND_ERRORS",
            "UI_LOADFORM_RESULTLEVEL_INFORMATIONAL_AND_ABOVE" 
        };
        RESULT_LEVEL_MAP = new ArrayList();
        for (int i = 0; i < RESULT_LEVEL_CHOICES.length; i++) {
            RESULT_LEVEL_MAP.add(RESULT_LEVEL_CHOICES[i]);
            RESULT_LEVEL_MAP.add(RESULT_LEVEL_LABELS[i]);
        }
    }
    
    static Message getSummarySubTitle() {
        if (null == SUMMARY_SUBTITLE) {
            Object[] args = new Object[] { "UI_SHOW_INDIVIDUAL_RESULTS" };
            SUMMARY_SUBTITLE = new Message("UI_LOAD_STATISTICS_SUBTITLE", args);
        }
        return SUMMARY_SUBTITLE;
    }
    
    protected static String getFormSubTitleMsg() { return null; }
    protected static String getFormButtonMsg() { return null; }
    protected String getTaskNameMsg() { return null; }
    protected String getExtendedResultsURL() { return null; }
    
    static Message getFormSubTitle() {
        if (null == FORM_SUBTITLE) {
            Object[] args = new Object[] { getFormButtonMsg() };
            FORM_SUBTITLE = new Message(getFormSubTitleMsg(), args);
        }
        return FORM_SUBTITLE;
    }
    
    /*
     * The following fields are stored to preserve their state across
     * multiple invocations of generate.  While the form is generated
     * several times (the file selector, the results form), the fields
     * are accumulated across calls and not reevaluated.
     */

    /**
     * The ResourceAdapter 'result' after an import: these values appear
     * on a summary screen at the end.
     */
    private GarrefenResult _result = null;
    public GarrefenResult getResult() { return _result; }
    public boolean hasResult() { return (null != this._result); }
    protected void setResult(GarrefenResult result) { this._result = result; }
    
    /**
     * A string built during ResourceAdapter import: this string describes
     * details of the import itself and possible problems.
     */
     
    private String _loadOutput = null;
    public String getLoadOutput() { return _loadOutput; }
    protected void setLoadOutput(String msg) { this._loadOutput = msg; }
    
    /**
     * The task name for an import-related task.
     */
     
    private String _loadTaskName = null;
    public String getLoadTaskName() { return _loadTaskName; }
    
    protected String setLoadTaskName(String filePath) {
        String METHOD = "setLoadTaskName";
        if (TRACE.level2(METHOD))
            TRACE.entry(0L, METHOD, "filePath=" + filePath);
        
        RequestState req = getRequestState();

        String taskNameMsg = getTaskNameMsg();
        String localized = req.getLocalizedString(taskNameMsg);
        if (TRACE.level3(METHOD)) {
            StringBuffer b = new StringBuffer();
            b.append("taskNameMsg=").append(taskNameMsg);
            b.append(", localized=").append(localized);
            TRACE.info(0L, METHOD, b.toString());
        }

        filePath = Util.getFileName(filePath);

        StringBuffer sb = new StringBuffer();
        sb.append(localized);
        sb.append(" ");
        sb.append(filePath);
        
        this._loadTaskName = sb.toString();
        TRACE.exit2(METHOD, this._loadTaskName);
        return this._loadTaskName;
    }
     
    /**
     * The taskId of the task initiated during import.
     */
    private String _taskId = null;
    public String getTaskId() { return _taskId; }
    protected void setTaskId(String id) { this._taskId = id; }

    /**
     * The id of the Lighthouse-stored user form used during import
     * (if used at all).
     */
    private String _userForm = null;
    public String getUserForm() { return _userForm; }
    protected void setUserForm(String id) { this._userForm = id; }
    
    /**
     * The source data used during load (containing a request Map).
     */
    protected Map _postData;

    /**
     * This method is called by the framework to generate HTML
     */
    public HtmlPage generate()
        throws GarrefenException {
            
        // Have to check for "?id" from the task/job ID redirect
        final String METHOD = "generate";
        
        TRACE.entry1(METHOD);
        
        HtmlPage page = null;

        RequestState req = getRequestState();
        
        // The request attribute set by the task/job redirect wins over an "id" request parameter.
        String id_param = (String)req.getRequest().getAttribute("id");
        
        if (null == id_param) {
            id_param = req.getParameter("id");
        }
        
        if (TRACE.level3(METHOD)) {
        TRACE.info3(METHOD, "id='" + id_param + "'");
        TRACE.info3(METHOD, "taskid='" + this._taskId + "'");
        }
        
        // A new id replaces the stored task id. Without one, the id kept from an earlier call on
        // this instance stays in place, and the page keeps showing that task instead of the input
        // form.
        if (id_param != null) this._taskId = id_param;
        
        if (_taskId != null) {
            // a task has been started: show its status or its result
            page = generateTaskStatus();
        }
        else {
            page = generateForm();
        }
        
        TRACE.exit1(METHOD, page);
        return page;
    }
    
    /**
     * This method is implemented by subclasses to build the input form
     * shown before a task has been started.
     * 
     * @return HtmlPage to render.
     */
    public abstract HtmlPage generateForm() throws GarrefenException;
    
    //////////////////////////////
    //
    // Helper methods for generateForm
    //
    // These methods work with fields or components in progress of
    // being built for this form - they could be generic but aren't
    //
    //////////////////////////////
    
    /**
     * A convenience method to retrieve an html field by name.  Either
     * request.getParameter or RequestState.getParameter can be used
     * as the source, depending on whether parameters have been read
     * from the request once and stored somehow.
     * 
     * @param req RequestState used for RequestState.getParameter() or
     *         request.getParameter.
     * @param parameters Map of static parameter name-values or null.
     * @param name The html field name for which the value is needed.
     * @return value String found in request or null.
     */
    protected static String getParameter(RequestState req,
                                         Map parameters,
                                         String name) {

        // When a parameters map is given, it is the only source. The live request is not
        // consulted, even if the map lacks the name.
        String value = null;
        if (parameters != null) {
            value = RequestState.getParameter(parameters, name);
        }
        else {
            value = req.getParameter(name);
        }
        return value;
    }
    
    /**
     * Adds a select that allows the user to pick a user form.
     * 
     * @param form To add elements to as each is created.
     * @param parameters Map of static parameter name-values or null.
     */
    protected static void addUserFormSelect(EditForm form,
                                            Map parameters,
                                            RequestState req)
        throws GarrefenException {

        Select sel = createUserFormSelect(req);
        String value = getParameter(req, parameters, "userForm"); 
        
        // A posted or stored choice overrides the preselection derived from the session subject.
        if (value != null) {
            sel.setValue(value);
        }
        form.add(sel);
    }
    
    /**
     * Adds the last section of a file selection form.
     * @param form
     */
    protected static void addLoadConfigComponents(EditForm form,
                                                  Map parameters,
                                                  RequestState req)
        throws GarrefenException {
        
        addLoadConfigComponents(form, parameters, req, (Resource)null, false);
    }

    /**
     * Adds the last section of a file selection form.
     * @param form
     */
    protected static void addLoadConfigComponents(EditForm form,
                                                  Map parameters,
                                                  RequestState req,
                                                  Resource reso,
                                                  boolean fromResource)
        throws GarrefenException {
        final String METHOD = "addLoadConfigComponents";
        TRACE.entry2(METHOD);
        String value = null;
        boolean cbVal = false;
        Checkbox cb = null;
        Text text = null;
        Select sel = null;
        String command = req.getParameter("command");
        TRACE.variable3(METHOD, "command=", command);
        
        boolean mvEnabled = false;
        LighthouseContext ctx = req.getLighthouseContext();
        // If the user MetaView exists and enables the matching application ("loadFromResource" or
        // "loadFromFile"), the user form select and the updateAttributes and mergeAttributes
        // fields are left out. If no MetaView exists, it counts as not enabled, so those fields
        // are shown.
        MetaView mv = (MetaView) ctx.getObjectIfExists(Type.META_VIEW, "#ID#MetaView:UserMetaView");
        if (null != mv) {
            mvEnabled = (fromResource) ? mv.isApplicationEnabled("loadFromResource") : mv.isApplicationEnabled("loadFromFile");
        }
        
        if (!mvEnabled) {
            addUserFormSelect(form, parameters, req);
        }
        
        //--------------------------
        
        sel = ReconPolicyForm.createCorrelationRuleSelect(req, reso);
        value = getParameter(req, parameters, "correlation.correlationRule");
        TRACE.variable3(METHOD, "request correlationRule value=", value);
        // On the "Regenerate" command the posted choice is dropped, so the select keeps whatever
        // createCorrelationRuleSelect preselected.
        if (value != null && !"Regenerate".equals(command)) {
            sel.setValue(value);
        }
        form.add(sel);
        
        //--------------------------
        
        sel = ReconPolicyForm.createConfirmationRuleSelect(req, reso);
        value = getParameter(req, parameters, "correlation.confirmationRule");
        TRACE.variable3(METHOD, "request confirmationRule value=", value);
        // Same rule as the correlation rule: "Regenerate" discards the posted confirmation rule.
        if (value != null && !"Regenerate".equals(command)) {
            sel.setValue(value);
        }
        form.add(sel);
        
        //--------------------------
        
        
        value = getParameter(req, parameters, "correlationRequired");
        cbVal = XmlUtil.getBooleanValue(value);
        
        cb = newCheckbox("UI_IMPORTFORM_JAVA_CORRELATION_REQUIRED", "correlationRequired" , cbVal);
        form.add(cb);
        
        //--------------------------
        
        value = getParameter(req, parameters, "doProvision");
        cbVal = XmlUtil.getBooleanValue(value);
        
        cb = newCheckbox("UI_IMPORTFORM_JAVA_DO_PROVISION", "doProvision", cbVal);
        form.add(cb);
        
        //--------------------------
        
        if (!mvEnabled) {
            value = getParameter(req, parameters, "updateAttributes");
            cbVal = XmlUtil.getBooleanValue(value);
            
            cb = newCheckbox("UI_IMPORTFORM_JAVA_UPDATE_ATTRIBUTES", "updateAttributes" , cbVal);
            form.add(cb);
        }
                
        //--------------------------
        
        if (!mvEnabled) {
            value = getParameter(req, parameters, "mergeAttributes");
            text = new Text("UI_IMPORTFORM_JAVA_MERGE_ATTRIBUTES","mergeAttributes", value, 20, 256);
            form.add(text);
        }
        
        //--------------------------
        
        Select resultLevel = new Select();
        resultLevel.setTitle("UI_LOADFORM_RESULTLEVEL");
        resultLevel.setName("resultLevel");
        resultLevel.setValueMap(RESULT_LEVEL_MAP);
        resultLevel.setValue("informational");
        
        value = getParameter(req, parameters, "resultLevel");
        TRACE.variable3(METHOD, "from request, resultLevel=", value);
        
        // Only a posted value equal to one of RESULT_LEVEL_CHOICES replaces the "informational"
        // default. A missing or unknown value keeps the default.
        for (int i = 0; value != null && i < RESULT_LEVEL_CHOICES.length; i++)
            if (value.equals(RESULT_LEVEL_CHOICES[i]))
                resultLevel.setValue(RESULT_LEVEL_CHOICES[i]);
        
        form.add(resultLevel); 
        TRACE.exit2(METHOD);
    }
    
    /**
     * Builds a Select displaying the available user forms.
     * 
     * @return An html select component.
     */
    protected static Select createUserFormSelect(RequestState req) 
        throws GarrefenException {

        final String METHOD = "createUserFormSelect";
        TRACE.entry2(METHOD);

        Session s = req.getGarrefenSession();

        List userFormChoices = ReconPolicyForm.getCachableObjectChoices(req, 
                                                                        USER_FORM_CHOICES, 
                                                                        Type.USER_FORM, 
                                                                        null, 
                                                                        true);

        // find currently effective user-form
        String userFormSelected = Util.ignoreCase(getSubjectUserForm(s));
        // If no principal of the subject has a user form, the default user form id is preselected
        // instead.
        if (null == userFormSelected) 
            userFormSelected = Util.ignoreCase("#ID#UserForm:DefaultUserForm");

        if (TRACE.level3(METHOD))
            TRACE.info3(METHOD, "userFormSelected=" + userFormSelected);
            
        Select userFormSelect =
            new Select("UI_IMPORTFORM_JAVA_USER_FORM", "userForm", userFormSelected, null);

        userFormSelect.setHelpKey("UI_IMPORTFORM_JAVA_USER_FORM_HELP");
        userFormSelect.setValueMap(userFormChoices);

        TRACE.exit2(METHOD, userFormSelect);
        return userFormSelect;
    }

    /**
     * A convenience method to return the user form from 
     * the subject of a session.
     *
     * @return String name of user form or null 
     */
    private static String getSubjectUserForm(Session s)
        throws GarrefenException {

        final String METHOD = "getSubjectUserForm(Session)";
        if (TRACE.level2(METHOD))
            TRACE.entry2(METHOD, "s=" + s);

        String formId = null;
        if (null != s) {
            Subject subject = s.getSubject();
            ObjectRef [] pRefs = null;
            
            if (null != subject) {
                pRefs = subject.getPrincipalRefs(Type.USER);
            }

            if (null != pRefs) {
                // The loop stops at the first principal user whose user form reference yields an
                // id. Later principals are not consulted.
                for (int i = 0; (null == formId) && (i < pRefs.length); i++) {
                    WSUser user = null;
                    if (null != pRefs[i]) {
                        user = (WSUser)s.getObject(Type.USER, pRefs[i].getIdOrName());
                    } 

                    ObjectRef formRef = null;
                    if (null != user) {
                        formRef = user.getUserFormRef();
                    }
                    if (null != formRef) {
                        formId = formRef.getId();

                        // The reference carries no id, so the form object is resolved to get it.
                        // Here user is non-null, because formRef is only set from a non-null user.
                        if (null == formId) {
                            PersistentObject form = user.resolve(formRef);
                            if (null != form) formId = form.getId();
                        }
                    }
                    
                    if (TRACE.level4(METHOD)) {
                        TRACE.info4(METHOD, "pRefs[" + i + "]="+ pRefs[i]);
                        TRACE.info4(METHOD, "user="+ user);
                        TRACE.info4(METHOD, "formRef="+ formRef);
                    }
                }
            }
        }

        TRACE.exit2(METHOD, formId);
        return formId;
    }
    
    /**
     * Adds the overall status, any fatal exception, the load summary and
     * the load output of a finished task to the page.
     */
    private void formatResult(HtmlPage page,
                              EditForm form,
                              GarrefenResult result,
                              boolean taskHasExtendedResult) {
         
        final String METHOD = "formatResult";
        
        if (TRACE.level2(METHOD))
            TRACE.entry2(METHOD,
                "page=" + page +
                ", form=" + form +
                ", result=" + result +
                ", taskHasExtendedResult=" + taskHasExtendedResult);

        RequestState req = this.getRequestState();
        Locale locale = req.getLocale();
        
        if (null != result) {
            String status = "<b>" + req.getLocalizedString("UI_MSG_SEVERITY_OK") + "</b>";

            boolean resultHasError = result.hasError();
            
            // Error wins over warning, and warning wins over OK.
            if (resultHasError) {
                status = "<font color=red>" + req.getLocalizedString("UI_MSG_SEVERITY_ERROR") + "</font>";
            } else {
                if (result.hasWarning())
                    status = "<b>" + req.getLocalizedString("UI_MSG_SEVERITY_WARNING") + "</b>";
            }
            
            if (TRACE.level3(METHOD))
                TRACE.info3(METHOD, "status=" + status);

            StringBuffer sb = new StringBuffer();
            
            if (status != null) {
                Object[] args = { status };
                Message msg = new Message("UI_LOADFORM_STATUS_MSG", args);
                String overallStatusMsg = msg.toString(locale);
                // The subtitle is the overall status message, two line breaks, then the load
                // statistics subtitle.
                sb.append(overallStatusMsg + "<br><br>");
            }
            
            sb.append(getSummarySubTitle().toString(locale));
            String summarySubTitle = sb.toString();
            
            page.setSubTitle(summarySubTitle);

            if (resultHasError) {
                // If there was an error in the task then display all of the information
                
                ResultError fatalException =
                    (ResultError) result.getResult("fatalException");
                
                if (TRACE.level3(METHOD))
                    TRACE.info3(METHOD, "fatalException=" + fatalException);
                
                if (fatalException != null) {
                    form.add(new SectionHead("UI_LOADFORM_SECTION_FATAL_EXCEPTION"));
                    form.add(new Label(fatalException.getMessage()));
                    // The stack trace is written into an HTML comment unless the property
                    // ui.web.disableStackTraceComments is exactly "true". If the properties cannot
                    // be loaded, the trace is written.
                    boolean disableStackTrace = false;
                    try {
                        Map props = GarrefenProperties.getProperties();
                        String disableProp = (String) props.get("ui.web.disableStackTraceComments");
                        if ("true".equals(disableProp)) {
                            disableStackTrace = true;
                        }
                    } catch (GarrefenException e) {
                        // Just in case the properties
                        // fails to load for some reason.
                    }

                    if (!disableStackTrace) {
                        String stackTrace = fatalException.getStackTrace();
                        form.add(new Html(Util.stringToHtmlComment(stackTrace)));
                    }
                }
            }

            form.add(new SectionHead("UI_LOADFORM_SECTION_LOAD_SUMMARY"));
            
            // Pairs of result key and localized column header. A row appears only when the result
            // holds a value for its key.
            String[][] loadResults = {
                { "total",           Catalog.format("UI_LOADFORM_COL_HDR1", locale) },
                { "errors",          Catalog.format("UI_LOADFORM_COL_HDR2", locale) },
                { "newAccounts",     Catalog.format("UI_LOADFORM_COL_HDR3", locale) },
                { "updatedAccounts", Catalog.format("UI_LOADFORM_COL_HDR4", locale) }
            };
                     
            for (int i = 0; i < loadResults.length; i++) {
                Object value = result.getResult(loadResults[i][0]);
                if (value != null) {
                    String displayValue = Util.toString(value);
                    form.add(new Label(loadResults[i][1],displayValue));
                }
            }
        }
        
        // Show the load output.
        String loadOutput = this.getLoadOutput();
        if (TRACE.level3(METHOD))
            TRACE.info3(METHOD, "loadOutput=" + loadOutput);
        
        if ((loadOutput != null) && (loadOutput.length() > 0)) {
            form.add(new SectionHead("UI_LOADFORM_SECTION_LOAD_DETAILS"));
            form.add(new Label(XmlUtil.encodeAsHTML(loadOutput)));
        }
        
        // Only tasks reporting an extended result get the button. It posts to
        // getExtendedResultsURL() with command "First".
        if (taskHasExtendedResult) {
            
            // this button takes the user to an extended results form
            Button loadResultsButton = new Button();
            loadResultsButton.setPostURL(getExtendedResultsURL());
            loadResultsButton.setLabel("UI_SHOW_INDIVIDUAL_RESULTS");
            loadResultsButton.setCommand("First");
            form.addButton(loadResultsButton);
            
            TRACE.variable3(METHOD, "added loadResultsButton=", loadResultsButton);
        }
        TRACE.exit2(METHOD);
    }

    /**
     * This method is called by the framework to generate HTML once a task
     * has been started - show task status until the task itself
     * completes, and then show a summary.
     */    
    public HtmlPage generateTaskStatus()
        throws GarrefenException {
            
        final String METHOD = "generateTaskStatus";
        TRACE.entry2(METHOD);
        HtmlPage page = new HtmlPage();
        transferPageState(page);
        RequestState req = getRequestState();
        Session s = req.getGarrefenSession();
        EditForm form = new EditForm();
        page.add(form);
        
        String taskId = getTaskId();
        page.setHiddenId(taskId);

        // A task id with no stored task instance produces the "no task" label instead of an
        // exception.
        TaskInstance loadTask = (TaskInstance) s.getObjectIfExists(Type.TASK_INSTANCE, taskId);
        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "taskId="+ taskId);
            TRACE.info3(METHOD, "loadTask="+ loadTask);
            if (null != loadTask)
                TRACE.info3(METHOD, "loadTask.isFinished()=" + loadTask.isFinished());
        }

        // Shows one of three states: no task found, a status poller while the task runs, or the
        // formatted result once it has finished.
        if (null == loadTask) {
            form.add(new Label("UI_IMPORTTABLE_NOTASK"));
        }
        else if (!loadTask.isFinished()) {
            // Shown only while the task is unfinished. Once it finishes, a later call renders the
            // result instead.
            ActivityStatusPoller activityStatus = new ActivityStatusPoller();
            activityStatus.setActivity(ActivityStatusServlet.Activity.TASK);
            activityStatus.setActivityId(taskId);
            activityStatus.setInitializingMessage("UI_RETRIEVING_STATUS");
            activityStatus.setErrorMessage("UI_ERROR_RETRIEVING_STATUS");
            form.add(activityStatus);
        }
        else {
            formatResult(page, form,
                         loadTask.getResult(),
                         loadTask.hasExtendedResult());
        }
        TRACE.exit2(METHOD, page);
        return page;
    }
    
    /**
     * Returns a Checkbox that is initialized with the specified values.
     *
     */
    protected static Checkbox newCheckbox(String title, String name, boolean checked) {
        
        Checkbox cb = new Checkbox();
        cb.setTitle(title);
        cb.setName(name);
        cb.setChecked(checked);
        
        return cb;
    }
    
    /**
     * Returns the value of a field, or null if it is missing or empty.
     */
    protected String getRequestData(Object input, String field) {
        String value = null;
        
        // Get the value of field either from a RequestState object, or
        // a Map object (like _postData)
        if (input instanceof RequestState) {
            RequestState req = (RequestState) input;
            value = req.getParameter(field);
            // An empty request parameter is treated the same as a missing one.
            if ((value != null) && (value.length() < 1))
                value = null;
        }
        else if (input instanceof Map) {
            Map postData = (Map) input;
            Object postDataValue = postData.get(field);
            // Map values count only as a non-empty String[], and the first element is returned as
            // is, even if it is empty. A plain String or any other value yields null.
            if ((postDataValue != null) &&
                (postDataValue instanceof String[]) &&
                (((String[])postDataValue).length > 0)) {
                    
                value = ((String[])postDataValue)[0];
            }
        }
        return value;
    }

    /**
     * Collects all monitor output in one buffer, one entry per line, for later display through
     * getMessages.
     */
    public class DiscoveryMonitor
        extends AbstractMonitor {

        StringBuffer _messages = null;

        public DiscoveryMonitor()
            throws GarrefenException {
            super();
            _messages = new StringBuffer();
        }

        public String getMessages() {
            if (_messages == null) {
                return null;
            }
            else {
                return _messages.toString();
            }
        }

        public void monitorProgress(String msg) {
            _messages.append(msg);
            _messages.append("\n");
        }

        public void monitorDeath(Throwable th) {
            _messages.append("Fatal exception:\n");
            // The exception text is appended without a trailing line break.
            _messages.append(th.toString());
        }

        public void monitorDone(GarrefenResult res) {
            _messages.append("Load complete.\n");
            // Stores the result on the enclosing form, after which hasResult() returns true.
            DiscoveryForm.this.setResult(res);
        }

        public void monitorOutputData(String msg) {
            _messages.append(msg);
            _messages.append("\n");
        }

        public void monitorOutputMsg(String msg) {
            _messages.append(msg);
            _messages.append("\n");
        }

        public void monitorErrorMsg(String msg) {
            _messages.append(msg);
            _messages.append("\n");
        }

        public void monitorErrorMsg(Throwable th) {
            _messages.append("Load error:\n");
            _messages.append(th.toString());
            _messages.append("\n");
        }
    }
}
