/*
 * Renders one page about a task: a summary, live progress, its results and its extended results.
 * generate takes a result either from the task named by the id parameter or from XML in the
 * request attribute ATT_RESULT; when the task is found, its own result replaces the attribute one.
 * The summary block, progress poller, result formatter and extended-result section are added in
 * that order, followed by the row from getUIButtons, which subclasses may override.
 * setSuppressReports and setSuppressTaskInfo only take effect when called before generate. process
 * returns the next URL only after a command other than Goto Page.
 */
package com.garrefen.ui.web.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskResult;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.rpc.ActivityStatusServlet;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.ActivityStatusPoller;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Hidden;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.NameValueTable;
import com.garrefen.ui.util.html.PageSelect;
import com.garrefen.ui.util.html.TaskResultFormatter;
import com.garrefen.ui.util.html.GarrefenResultFormatter;
import com.garrefen.util.Reflection;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.workflow.ResultFormatter;

public class TaskResults extends PageProcessor {

    // Construction, Initialization

    public void setSuppressReports(boolean b) {
        // Passed to the formatter for the main result; the formatter built for an extended result
        // does not receive it.
        _suppressReports = b;
    }

    public void setSuppressTaskInfo(boolean b) {
        // When true, generate leaves out the summary table and the extended results title, but
        // still adds progress, results and buttons.
        _suppressTaskInfo = b;
    }
    
    /**
     * A true field wins; otherwise the system configuration flag is read on every call, and any
     * exception while reading it is traced and the field's false value is kept.
     */
    private boolean suppressHostName() {
        boolean result = _suppressHostName;
        if (!result) {
            try {
                Session session = getRequestState().getGarrefenSession();
                result = session.getSystemConfiguration().getBoolean(SYSCONFIG_SUPPRESS_HOSTNAME);
            } catch (Exception e) {
                TRACE.caught3("suppressHostName", e);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    //
    // Methods
    //
    //------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.garrefen.ui.util.PageProcessor#process(com.garrefen.ui.util.RequestState)
     */
    @Override
    public String process(RequestState reqState) throws GarrefenException {
        
        String next = null;
        // Base processing runs first so that isCommand sees the command of this request.
        super.process(reqState);
        
        // With no command, as on first display, or with Goto Page from the pager, null keeps the
        // user on this page; any other command, such as Ok, moves on to the next URL.
        if (!isCommand(null) && !isCommand("Goto Page")) {
            next = getNextURL();
        }
        
        return next;
    }
    
    public HtmlPage generate() throws GarrefenException {

        final String METHOD = "generate";
        TRACE.entry1(METHOD);
        
        RequestState state = getRequestState();
        
        // Get the wrapper object.
        Session ws = state.getGarrefenSession();

        TaskInstance task = null;
        TaskDefinition definition = null;
        GarrefenResult result = null;
        
        // Set up page and transfer page state.
        HtmlPage page = new HtmlPage();
        page.setVerticalPad(1);

        // Transfer state to page object.
        transferPageState(page);

        String taskId = getParameter( "id" );
	
        RequestState req = getRequestState();
        // The attribute holds result XML, parsed here; a task found below replaces this result
        // with its own.
        String xmlResult = req.getAttribute(ATT_RESULT);
        if (xmlResult != null)
            result = new GarrefenResult(xmlResult);

        // Report an error if neither a task id nor a result was provided.
        if ((taskId == null) && (result == null)) {
            // With neither an id nor a result, the page holds only this error and the buttons.
            page.addError(new Message("UI_TASKS_JAVA_NO_RESULT_ERR_MSG"));
        }
        
        // Get the task instance.
        if (taskId != null) {
            // A null task is reported below as a bad name instead of being thrown.
            task = (TaskInstance)ws.getObjectIfExists(Type.TASK_INSTANCE, taskId);
            TRACE.variable3(METHOD, "task=", task);
            
            if (task == null) {
                // Unknown task id.
                page.addError( new Message("UI_TASKS_JAVA_BAD_NAME_ERR_MSG", taskId ));
            } else {
                definition = task.getDefinition();
                TRACE.variable3(METHOD, "definition=", definition);
                TRACE.variable3(METHOD, "definition reportsProgress=", definition.reportsProgress());
                // The task's stored result overrides any result taken from the request attribute.
                result = task.getResult();
                TRACE.variable3(METHOD, "result=", result);
            }
        }

        if (task != null) {
            
            TRACE.variable3(METHOD, "_suppressTaskInfo=", _suppressTaskInfo);
            if (!_suppressTaskInfo) {

                // Add title for the task summary.
                Label l = new Label("UI_TASKS_JAVA_SUMMARY_TITLE");
                l.setFontClass( "title");
                l.setPad(0);
                page.add(l);
                String desc = null;
                
                // Create a NVT to display task info.
                NameValueTable nvt = new NameValueTable();
                page.add(nvt);
                nvt.setHideEmptyRows(true);
                
                // Populate the NVT.
                nvt.addData("UI_TASKS_JAVA_NAME_COL_LABEL", task.getName());
                nvt.addData("UI_TASKS_JAVA_DESCRIPTION_COL_LABEL", task.getDescription());
                nvt.addData("UI_TASKS_JAVA_TYPE_COL_LABEL", definition.getDisplayName());
                nvt.addData("UI_TASKS_JAVA_OWNER_COL_LABEL", task.getOwner());
                // Falls back to the raw state text when the state has no display name key.
                String ts = task.getState().getDisplayNameKey();
                if (ts == null) ts = task.getState().toString();
                nvt.addData("UI_TASKS_JAVA_STATE_COL_LABEL", ts);
                if (!suppressHostName()) {
                    nvt.addData("UI_TASKS_JAVA_HOST_COL_LABEL", task.getHost());
                }
                nvt.addData("UI_TASKS_JAVA_START_DATE_COL_LABEL", task.getStartDate());
                nvt.addData("UI_TASKS_JAVA_EXP_DATE_COL_LABEL", task.getExpirationDate());
                
                // Worked example: 90061 seconds gives 1 day (remainder 3661), 1 hour (remainder
                // 61), 1 minute (remainder 1) and 1 second, each followed by its localized unit
                // name.
                int seconds = task.getExecutionTime();
                StringBuffer execTime = new StringBuffer();
                
                // Format the execution time as days, hours, minutes and seconds.
                if (seconds >= SECONDS_PER_DAY) {
                    // Days.
                    int days = seconds / SECONDS_PER_DAY;
                    execTime.append(state.getLocalizedString(days));
                    if (days > 1) {
                        execTime.append(" " + state.getLocalizedString("UI_TASKS_JAVA_DAYS") + ", ");
                    } else {
                        execTime.append(" " + state.getLocalizedString("UI_TASKS_JAVA_DAY") + ", ");
                    }
                    seconds %= SECONDS_PER_DAY;
                }
                
                if (seconds >= SECONDS_PER_HOUR) {
                    // Hours.
                    int hours = seconds / SECONDS_PER_HOUR;
                    execTime.append(state.getLocalizedString(hours));
                    if (hours > 1) {
                        execTime.append(" " + state.getLocalizedString("UI_TASKS_JAVA_HOURS") + ", ");
                    } else {
                        execTime.append(" " + state.getLocalizedString("UI_TASKS_JAVA_HOUR") + ", ");
                    }
                    seconds %= SECONDS_PER_HOUR;
                }
                
                if (seconds >= 60) {
                    // Minutes.
                    int minutes = seconds / 60;
                    execTime.append(state.getLocalizedString(minutes));
                    if (minutes > 1) {
                        execTime.append(" " + state.getLocalizedString("UI_TASKS_JAVA_MINUTES") + ", ");
                    } else {
                        execTime.append(" " + state.getLocalizedString("UI_TASKS_JAVA_MINUTE") + ", ");
                    }
                    seconds %= 60;
                }
                
                // Leftover seconds end the text without a separator; with nothing at all, as for 0
                // seconds, the text is less than 1 second; otherwise the trailing comma and space
                // are cut, so exactly 3600 seconds gives 1 hour.
                if (seconds > 0) {
                    // Seconds.
                    execTime.append(state.getLocalizedString(seconds));
                    if (seconds > 1) {
                        execTime.append(" " + state.getLocalizedString("UI_TASKS_JAVA_SECONDS"));
                    } else {
                        execTime.append(" " + state.getLocalizedString("UI_TASKS_JAVA_SECOND"));
                    }
                } else if (execTime.length() == 0) {
                    // Less than 1 second.
                    execTime.append(" < " + state.getLocalizedString(1) + " " + state.getLocalizedString("UI_TASKS_JAVA_SECOND"));
                } else {
                    // Drop the trailing separator after the last larger unit.
                    execTime.setLength(execTime.length() - 2);
                }
                
                // Read as (definition present and not reporting progress) or finished: the time is
                // shown for finished tasks and for tasks that never report progress.
                if (definition != null && !definition.reportsProgress() || task.isFinished()) {
                    nvt.addData("UI_TASKS_JAVA_EXEC_TIME_COL_LABEL", execTime.toString());
                }
                
                if (task.isTerminated()) {
                    nvt.addData("UI_TASKS_JAVA_TERMINATED_COL_LABEL", "UI_TASKS_JAVA_YES");
                }
            }
            
            // Only unfinished tasks whose definition reports progress get a poller, keyed by the
            // task id and refreshed at the definition's progress interval.
            if (!task.isFinished() && (definition != null) && definition.reportsProgress()) {
                Label lb = new Label("UI_TASKS_JAVA_STATUS_TITLE");
                lb.setFontClass("title");
                lb.setPad(0);
                page.add(lb);

                int progressInterval = definition.getProgressInterval();
                
                ActivityStatusPoller activityStatus = new ActivityStatusPoller();
                activityStatus.setActivity(ActivityStatusServlet.Activity.TASK);
                activityStatus.setActivityId(task.getId());
                activityStatus.setRefreshRate(progressInterval);
                activityStatus.setInitializingMessage("UI_TASKS_APPLET_MSG_RETRIEVING");
                activityStatus.setErrorMessage("UI_TASKS_APPLET_MSG_ERR_RETRIEVING");
                page.add(activityStatus);
            }
        }

        // Add the task output, if there is something to display.  Custom
        // formatting is disabled, so the default GarrefenResultFormatter is used.
        boolean allowCustomFormatting = false;
        
        TaskResultFormatter resultFormatter = null;
        
        if( allowCustomFormatting ) {

            try {
                resultFormatter = getFormatter(definition);
                if (resultFormatter != null) {

                    resultFormatter.setTask(task);
                    resultFormatter.setSuppressReports(_suppressReports);
                    
                    Label l = new Label("UI_TASKS_JAVA_RESULTS_TITLE");
                    l.setFontClass("title");
                    l.setPad(0);
                    page.add(l);
                    page.add(resultFormatter);
                }

            } catch (Throwable t) {
                page.addError(t);
            }
        }

        // The default formatter is used when no custom formatter was made and the result holds at
        // least one item.
        if (resultFormatter == null && result != null && result.getResults() != null 
                && result.getResults().size() > 0) {
            Label l = new Label("UI_TASKS_JAVA_RESULTS_TITLE");
            l.setFontClass("title");
            l.setPad(0);
            page.add(l);
            
            GarrefenResultFormatter formatter = new GarrefenResultFormatter();
            formatter.setResult(result);
            formatter.setSuppressReports(_suppressReports);
            page.add(formatter);
        }

        // Import and load tasks get a button to their own extended results
        // page; other tasks show their extended results here with a pager.
        if ((task != null) && task.hasExtendedResult()) {

            ObjectRef defRef = task.getDefinitionRef();
            String defName = (defRef == null) ? null : defRef.getName();
            TRACE.variable3(METHOD, "defName=", defName);
            // Definitions are matched by their exact reference name; a task without a definition
            // reference takes the general branch.
            boolean isImportTask = "ImportTask".equals(defName);
            boolean isLoadTask = "LoadTask".equals(defName);
            
            if (isImportTask || isLoadTask) {

                // The name or id is used both in the button title and as the hidden id posted to
                // the results page.
                String taskName = task.getNameOrId();
                String postURL = null;
                // Only the load results page is prefixed with the app base URL.
                String appBaseURL = getAppBaseURL();
                if (isImportTask)
                    postURL = "account/loadFromResourceResults.jsp";
                else if (isLoadTask) {
                    if (appBaseURL != null) 
                        postURL = appBaseURL + "account/loadFromFileResults.jsp";
                    else
                        postURL = "account/loadFromFileResults.jsp";
                }
                String buttonTitle = state.getLocalizedString(
                        new Message("UI_TASKEXTENDEDRESULTS_TITLE", taskName));
                Button extButton = new Button("First", buttonTitle);
                extButton.setPostURL(postURL);
                extButton.setHiddenId(taskName);
                page.add(extButton);

            } else {
                //Show Extended Result if it exists.
                if (!_suppressTaskInfo){
                    Label l = new Label("UI_TASKS_JAVA_EXT_RESULTS_TITLE");
                    l.setFontClass("title");
                    l.setPad(0);
                    page.add(l);
                }
                
                // Count the extended results and find the first sequence number.
                int maxSeq = Util.atoi(getParameter("maxResults"), 0);
                int initSeq = Util.atoi(getParameter("initialResult"), -1);
                
                if (maxSeq <= 0) {
                    maxSeq = 0;
                    RepositoryResult extResults = ws.listTaskExtendedResult(taskId, null);
                    if (extResults != null) {
                        // Counts every row and takes the sequence of the first row as initSeq; for
                        // example, rows with sequences 5, 6 and 7 give maxSeq 3 and initSeq 5.
                        for (; extResults.hasNext(); ) {
                            RepositoryResult.Row res = extResults.next();
                            if (initSeq < 0) {
                                String pszInitSeq = res.getAttribute(Attribute.SEQUENCE);
                                initSeq = Util.atoi(pszInitSeq);
                            }
                            maxSeq++;
                        }
                    }
                }
                
                // When no first sequence is known, as when the scan found no rows, no result,
                // pager or hidden fields are added.
                if (initSeq >= 0) {
                    // currentResult is the 1-based page number from the pager; page 2 with initSeq
                    // 5 fetches sequence 6, and the pager is later given 6 - 5 + 1 = 2 back.
                    int seq = Util.atoi(getParameter("currentResult"), 1);
                    seq += initSeq - 1;
                    RepositoryResult ext = ws.getTaskExtendedResult(taskId, null, seq, seq);
                    if (ext != null && ext.hasNext()) {
                        // Only the first returned row is formatted, and only when its result holds
                        // at least one item.
                        RepositoryResult.Row row = ext.next();
                        TaskResult tr = (TaskResult)row.getObject();
                        GarrefenResult res = tr.getResult();
                        
                        if (res != null && res.getResults() != null && res.getResults().size() > 0) {
                            GarrefenResultFormatter fmt = new GarrefenResultFormatter();
                            fmt.setResult(res);
                            page.add(fmt);
                        }
                    }
                    
                    // The task property noPageSelect, read with a default of false, hides the
                    // pager, and a single result never gets one.
                    boolean noPageSelect = Util.getBoolean(task.getProperty("noPageSelect"), false);
                    if (!noPageSelect && maxSeq > 1) {
                        PageSelect pager = new PageSelect("currentResult", seq - initSeq + 1, maxSeq);
                        page.add(pager);
                    }
                    
                    // These hidden fields carry the count and the first sequence to the next
                    // request, so paging does not repeat the scan.
                    Hidden resultCount = new Hidden("maxResults", Integer.toString(maxSeq));
                    page.add(resultCount);
                    
                    Hidden initial = new Hidden("initialResult", Integer.toString(initSeq));
                    page.add(initial);
                }
            }
        }
        
        //Add buttons.
        ButtonRow buttons = getUIButtons();
        // An override that returns null leaves the button row out.
        if (buttons != null) {
            page.add(buttons);
        }
        
        TRACE.exit1(METHOD);
        return page;
    }
    
    //------------------------------------------------------------------------
    //
    // Implementation defined Methods
    //
    //------------------------------------------------------------------------

    protected ButtonRow getUIButtons() {
        // The Ok command is not null or Goto Page, so process returns the next URL for it.
        ButtonRow buttons = new ButtonRow();
        buttons.add (new Button ("Ok", "UI_TASKS_JAVA_RESULTS_OK"));
        return ( buttons );
    }

    //
    // private methods.
    //

    private TaskResultFormatter getFormatter(TaskDefinition definition) throws GarrefenException {

        /** Get the classname of the custom formatter, if provided **/
        Object o = null;
        // A class name set on the definition is instantiated by reflection and cast to
        // TaskResultFormatter; otherwise a definition using the workflow executor gets a
        // ResultFormatter; every other case yields null.
        if (definition != null) {
            String cname = definition.getResultFormatter();
            if (cname != null) {
                o = (TaskResultFormatter)Reflection.instantiate(cname);
            } else {
                String exec = definition.getExecutor();
                if (exec.equals("com.garrefen.workflow.WorkflowExecutor")) {
                    o = new ResultFormatter();
                }
            }
        }
        
        return (TaskResultFormatter)o;
    }
    
    //------------------------------------------------------------------------
    //
    // Properties 
    //
    //------------------------------------------------------------------------

    boolean _suppressReports;
    /**
     * Read by generate to skip the summary table and the extended results title.
     */
    boolean _suppressTaskInfo; 
    /**
     * Checked before the system configuration flag in suppressHostName.
     */
    boolean _suppressHostName;
    
    //------------------------------------------------------------------------
    //
    // Class members.
    //
    //------------------------------------------------------------------------
    
    static final public String code_id =
        "$Id: TaskResults.java,v 1.12.8.1 2009/11/12 19:09:57 devuser2 Exp $";
    
    private static final String CLASS =
        "com.garrefen.ui.web.task.TaskResults";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * System configuration key read by suppressHostName when the field is false.
     */
    private static final String SYSCONFIG_SUPPRESS_HOSTNAME = "ui.web.admin.workflowResults.suppressHostName";

    /**
     * Name of the request attribute whose XML generate parses into a result.
     */
    public static final String ATT_RESULT = "GarrefenResult";

    public static final String CMD_OK = "Ok"; 

    /**
     * Divisors used by generate to split the execution time into days and hours.
     */
    public static final int SECONDS_PER_HOUR = 3600;
    public static final int SECONDS_PER_DAY = 86400;

} // class TaskResults
