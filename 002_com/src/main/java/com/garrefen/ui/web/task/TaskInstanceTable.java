/*
 * Builds a web page with a sortable table of task instances filtered by search parameters from the
 * request, and applies suspend, resume, terminate or delete commands to the rows selected on that
 * page. The constructor creates one HtmlPage and SortingTable that both process and generate use,
 * so errors that process records show on the page that generate returns. generate turns the search
 * parameters into attribute conditions, lists matching task instances, fills one row per visible
 * task, and adds control buttons according to the rights checked on the first result. The search
 * parameters are also echoed into sort URLs and hidden page data, so a re-sort or a new search
 * keeps them.
 */
package com.garrefen.ui.web.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.DateTime;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.ObjectSummary;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.TaskState;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.Table;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlBuffer;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Displays tables of task instances.
 * 
 * The table lists the task instances in the repository that match the
 * search parameters passed from the search page, and offers buttons to
 * suspend, resume, terminate or delete the selected instances when the
 * session has the rights to do so.
 */
public class TaskInstanceTable extends PageProcessor {
    public static final String code_id = "$Id: TaskInstanceTable.java,v 1.28 2008/11/05 21:57:52 devuser Exp $";

    private static final String CLASS = "com.garrefen.ui.web.task.TaskInstanceTable";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * These command strings are compared against getCommand() in process and are also the first
     * argument of the control buttons built in generate, so both sides must stay equal.
     */
    public static final String CMD_SUSPEND = "Suspend";

    public static final String CMD_RESUME = "Resume";

    public static final String CMD_TERMINATE = "Terminate";

    public static final String CMD_DELETE = "Delete";

    /**
     * Created once in the constructor; generate adds button rows and messages after the table, and
     * process adds per-task errors.
     */
    HtmlPage _page;

    SortingTable _table;

    /**
     * When null, getSearchURL falls back to the default search page path.
     */
    String _searchURL;

    // cached request state
    RequestState _req = null;

    // Default resultlimit for task table
    private static final int RESULT_SIZE_LIMIT_DEFAULT = 1000;

    // Max number of TOTAL tasks displayed.
    public int _resultLimit = RESULT_SIZE_LIMIT_DEFAULT;

    /**
     * Sets the cap that generate uses when the request gives no resultLimitText value; the value
     * is not range-checked, so zero shows no rows.
     */
    public void setResultLimit(int resultLimit) {
        _resultLimit = resultLimit;
    }

    public int getResultLimit() {
        return _resultLimit;
    }

    /**
     * The table is added to the page first, so it comes before the button rows that generate
     * appends later.
     */
    public TaskInstanceTable() {
        _page = new HtmlPage();
        _table = new SortingTable();

        _page.add(_table);
    }

    public HtmlPage getPage() {
        return _page;
    }

    public SortingTable getTable() {
        return _table;
    }

    /**
     * Applies the posted command to each id in the select parameter, one session call per id. A
     * command with no selected ids, or with a name outside the four commands, changes nothing. The
     * value from super.process is not used; null is returned.
     */
    @Override
    public String process(RequestState state) throws GarrefenException {

        final String METHOD = "process";
        TRACE.entry1(METHOD);
        String nextURL = super.process(state);

        String command = this.getCommand();
        String[] tasks = state.getParameterValues("select");

        if (command != null) {
            if ((tasks != null) && (tasks.length > 0)) {
                Session s = state.getGarrefenSession();
                for (int i = 0; i < tasks.length; i++) {
                    String id = tasks[i];
                    // The try sits inside the loop, so a failure on one task does not stop the
                    // calls for the remaining selected ids.
                    try {
                        if (CMD_SUSPEND.equals(command)) {
                            s.suspendTask(id);
                        } else if (CMD_RESUME.equals(command)) {
                            s.resumeTask(id);
                        } else if (CMD_TERMINATE.equals(command)) {
                            s.terminateTask(id);
                        } else if (CMD_DELETE.equals(command)) {
                            s.deleteTask(id);
                        }
                    } catch (Throwable t) {
                        // Catching Throwable turns any failure, including errors, into a message
                        // on the page instead of ending the request.
                        _page.addError(t);
                    }

                }
            }
        }

        nextURL = null;
        TRACE.exit1(METHOD, nextURL);

        return nextURL;
    }

    /**
     * Decides whether to make the given row  visible in the table
     */
    private boolean isVisible(RepositoryResult.Row row) {
        boolean visible = true;

        String defname = row.getAttribute(com.garrefen.object.Attribute.DEFNAME);
        if ("ResourceScanner".equals(defname)) {
            visible = false;
        }

        return visible;
    }

    /**
     * Return the localized state given a state (constant).
     */
    private String getStateDisplayName(RequestState req, String state) {
        String dname = state;
        String key = TaskState.getDisplayNameKey(state);
        if (key != null) {
            dname = req.getLocalizedString(key);
        }
        return dname;
    }

    /**
     * Return a display name for a TERMINATED attribute value.
     */
    private String getTerminatedDisplayName(RequestState req, String term) {
        String dname = null;

        if (term != null) {
            String key = null;
            dname = term;
            if (term.equals("true")) {
                key = "UI_TASKS_JAVA_STATE_TERMINATED";
            } else if (term.equals("with errors")) {
                key = "UI_TASKS_JAVA_STATE_WITH_ERRORS";
            }

            if (key != null) {
                dname = req.getLocalizedString(key);
            }
        }

        return dname;
    }

    /**
     * Return a display name for the task's state.
     */
    private String getState(RequestState req, RepositoryResult.Row row) {
        final String METHOD = "getState";
        // The level check keeps the string concatenation from running when tracing is off.
        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD, "row=" + row);
        }

        String displayState = null;
        String state = row.getAttribute(com.garrefen.object.Attribute.STATE);
        String rstate =
            row.getAttribute(com.garrefen.object.Attribute.REQUESTED_STATE);
        String term = row.getAttribute(com.garrefen.object.Attribute.TERMINATED);
        if (TRACE.level3(METHOD)) {
            TRACE.info(0, METHOD, "state=" + state);
            TRACE.info(0, METHOD, "rstate=" + rstate);
            TRACE.info(0, METHOD, "term=" + term);
        }
        if (state.equals(TaskState.FINISHED.toString())) {
            // Task has run to completion. Use term attribute to determine
            // status.
            if (term == null) {
                // term attribute is not set.
                // Use extended status if it's set.
                displayState =
                    getExtendedStatus(getStateDisplayName(req, state), req,
                        row, false);
            } else if (term.equals("true")) {
                // The task completed normally.
                displayState = getTerminatedDisplayName(req, term);
            } else {
                // The task completed and had errors or warnings.
                displayState =
                    getStateDisplayName(req, state)
                        + " "
                        + getTerminatedDisplayName(req, term);
            }
        } else {
            // The task has not run to completion yet. Use requested state
            // and extended status.
            if (rstate != null) {
                // A requested state of FINISHED on a task that has not finished means a terminate
                // request is pending, so the terminated text is shown before the flag is set.
                if (rstate.equals(TaskState.FINISHED.toString())) {
                    // The user terminated the task. The term
                    // attribute has not been set yet.
                    displayState = getTerminatedDisplayName(req, "true");
                } else {
                    // Any other requested state, for example a suspend request, is shown by its
                    // own localized name instead of the current state.
                    displayState = getStateDisplayName(req, rstate);
                }
                // Should be using the extended status, with a default
                // "Pending" message if it is not set.
                displayState = getExtendedStatus(displayState, req, row, true);
            } else {
                // Always use extended status. It's ok if it's null.
                displayState =
                    getExtendedStatus(getStateDisplayName(req, state), req,
                        row, false);
            }
        }

        TRACE.exit2(METHOD, displayState);
        return displayState;
    }

    /**
     * Return the extended status if its set on the row. If not, return a default
     * message based on the display state.
     */
    private String getExtendedStatus(String localizedDispState,
            RequestState req, RepositoryResult.Row row, boolean useDefault) {
        String extendedStatus =
            row.getAttribute(com.garrefen.object.Attribute.EXTENDED_STATUS);
        if (extendedStatus != null) {
            String localizedStatus = req.getLocalizedString(extendedStatus);
            if (localizedStatus != null) {
                extendedStatus = localizedStatus;
            }
        }
        // The Pending default applies only when useDefault is true, which getState passes only
        // when a requested state is present.
        if (extendedStatus == null && useDefault) {
            extendedStatus =
                req.getLocalizedString("UI_TASKS_JAVA_STATE_PENDING");
        }

        if (extendedStatus != null) {
            Locale locale = req.getLocale();
            // The inner message is formatted to a string first, and that string becomes the second
            // argument of the outer format.
            Message msg =
                new Message("UI_TASKSTATE_JAVA_EXPR_FORMAT", extendedStatus);
            msg =
                new Message("UI_TASKSTATE_JAVA_EXT_FORMAT",
                    localizedDispState,
                    msg.getMessage(locale));
            extendedStatus = msg.getMessage(locale);
        }
        return (extendedStatus == null) ? localizedDispState : extendedStatus;
    }

    /**
     * generate and output the table and return it as part of HtmlPage
     */
    public HtmlPage generate() throws GarrefenException {

        final String METHOD = "generate";
        TRACE.entry1(METHOD);

        // The request state is fetched on the first call and cached in _req for any later use.
        if (null == _req)
            _req = getRequestState();

        Session ws = _req.getGarrefenSession();

        _table.setEmptyMessage("UI_TASKS_JAVA_EMPTY_TABLE");
        _table.setLinkEnable(true);

        // table definition

        _table.addColumn("UI_TASKS_JAVA_NAME_COL_LABEL");
        // Column order must match the order of addCell calls in the row loop: name, definition,
        // owner, state, start time.
        _table.addColumn("UI_TASKS_JAVA_TYPE_COL_LABEL");
        _table.addColumn("UI_TASKS_JAVA_OWNER_COL_LABEL");
        _table.addColumn("UI_TASKS_JAVA_STATE_COL_LABEL");
        _table.addColumn("UI_TASKS_JAVA_START_TIME_COL_LABEL");

        _table.setSortColumn(4);

        // add parameters which describe current state for URL used to 
        // re-draw table after sort.

        StringBuffer urlParams = new StringBuffer();
        StringBuffer searchDescription = new StringBuffer();

        // Filled by getSearchParamsFromRequest and turned into the criteria array passed to
        // listObjects.
        List<AttributeCondition> _conditions =
            new ArrayList<AttributeCondition>();

        // One pass fills the URL parameters, the description and the conditions; a name search row
        // with missing fields throws here and stops generate.
        getSearchParamsFromRequest(_req,
            ws,
            urlParams,
            searchDescription,
            _conditions);

        String params = urlParams.toString();

        String resultLimitString = _req.getParameter("resultLimitText");
        // The configured limit is passed as the fallback for a missing request value.
        int resultLimit = Util.atoi(resultLimitString, getResultLimit());
        TRACE.variable3(METHOD, "resultLimit=", resultLimit);

        // Sort links carry the same search parameters, so re-sorting repeats the same query.
        _table.setSortURLParams(params);

        // set return URL for "launch" links

        HtmlBuffer ret = new HtmlBuffer();

        ret.addUrl(_table.getSortURL());
        // When params begins with "&" it is meant to follow an existing argument, so a placeholder
        // aa=aa argument is added first and params are appended after it.
        if (params.startsWith("&")) {
            ret.addUrlArgument("aa", "aa");
        }
        ret.addUrlArguments(params);

        // Stored on the request so task launch links can return to this same filtered, sorted
        // view.
        _req.setAttribute("TaskLaunchReturnURL", ret.toString());

        RepositoryResult tasks = null;

        // Create a search filter based on the search parameters
        AttributeCondition[] criteria = null;
        // With no conditions, criteria stays null and listObjects is called with null criteria.
        if (Util.size(_conditions) > 0) {
            criteria =
                _conditions.toArray(new AttributeCondition[0]);
        }

        QueryOptions queryOpts = new QueryOptions();
        queryOpts.addConditions(criteria);

        TRACE.variable4(METHOD, "listing tasks with criteria", criteria);

        tasks = ws.listObjects(Type.TASK_INSTANCE, criteria);

        TRACE.variable3(METHOD, "listObjects returned tasks", tasks);

        int total = 0;

        // A null result becomes an empty RepositoryResult, so the code below needs no null checks.
        if (tasks == null) {
            tasks = new RepositoryResult();
        }

        boolean editAllowed = false;
        boolean deleteAllowed = false;
        // Rights are tested on the first returned row only, and the result decides the buttons for
        // the whole table; either right enables row selection. The cursor is reset afterwards so
        // the display loop starts again at the first row.
        if (tasks.hasNext()) {

            // If the search returned results, determine the edit/delete privileges 
        	RepositoryResult.Row tirow = tasks.next();
            if (tirow != null) {
                // The full object is loaded only to get the type and id that testPermission needs.
                PersistentObject obj =
                    ws.getObject(Type.TASK_INSTANCE, tirow.getIdOrName());
                if (ws.testPermission(obj.getType(), obj.getId(), Right.MODIFY)) {
                    editAllowed = true;
                    _table.setSelectEnable(true);
                }
                if (ws.testPermission(obj.getType(), obj.getId(), Right.DELETE)) {
                    deleteAllowed = true;
                    _table.setSelectEnable(true);
                }
            }
            // Now reset the cursor
            tasks.resetIteration();
        }

        // Iterate over the rows
        for (; tasks.hasNext() && total < resultLimit; total++) {
            // total counts every row read, hidden or not, and the loop stops once it reaches
            // resultLimit, leaving any further rows unread.
            RepositoryResult.Row resrow =
                tasks.next();

            boolean isVisible = isVisible(resrow);
            if (TRACE.level4(METHOD)) {
                TRACE.info(0, METHOD, "tasks[" + total + "]=" + resrow
                    + ", isVisible=" + isVisible);
            }

            // Hidden rows are skipped here but have already been counted by the loop.
            if (isVisible) {
                SortingTable.Row row = new SortingTable.Row();
                _table.addRow(row);

                // The key is the repository id, the same kind of value that process passes to the
                // session's task calls from the select parameter.
                String rowKey = resrow.getId();
                row.setKey(rowKey);
                TRACE.variable4(METHOD, "set row key=", rowKey);

                String instanceName =
                    resrow.getDisplayName();

                // The length check also guards against a null display name before trim is called.
                if (Util.length(instanceName) > 0) {
                	// The display name may hold a packed message catalog
                	// entry; localize it in that case.
                	if (instanceName.trim().startsWith("id=")) {
                        // A display name starting with "id=" after trimming is a packed catalog
                        // entry; it is unpacked and localized for the request.
                        Message msg = 
                        	ObjectSummary.unpackMessage(instanceName);
                        instanceName = _req.getLocalizedString(msg);
                	}
                }

                // A null name, whether missing or from a failed localization, falls back to the
                // object's own name.
                if (instanceName == null) {
                    instanceName = resrow.getName();

                    row.addCell(instanceName);
                } else {
                    row.addCell(instanceName);
                }
                TRACE.variable4(METHOD,
                    "added cell instanceName=",
                    instanceName);

                // Try to get the displayname from the row.
                // Default to the name if not set.
                String defname =
                    resrow.getAttribute(com.garrefen.object.Attribute.DEFDISPLAYNAME);

                // The definition's display name is preferred; DEFNAME is used when it is absent.
                if (defname == null) {
                    defname = resrow.getAttribute(com.garrefen.object.Attribute.DEFNAME);
                }

                // Localize the definition name for display.

                defname =
                    RequestState.getLocalizedString(defname, ws.getLocale());
                // The definition name is localized with the session's locale, while the start date
                // uses the request's locale.
                row.addCell(defname);
                TRACE.variable4(METHOD, "added cell defname=", defname);

                // The owner is shown as stored, with no localization.
                row.addCell(resrow.getAttribute(com.garrefen.object.Attribute.OWNER));

                String displayState = getState(_req, resrow);

                row.addCell(displayState);

                String start =
                    resrow.getAttribute(com.garrefen.object.Attribute.START_DATE);
                // A task without START_DATE gets only four cells, leaving the start-time column
                // empty for that row.
                if (start != null) {
                    // Display localized date and allow table to sort on
                    // ms time that is stored in PrimaryKey.
                    DateTime dt = new DateTime(start);
                    String value = dt.toString(_req.getLocale());
                    Label cell = new Label(value);
                    // The millisecond time set as the primary key lets the table sort dates in
                    // time order instead of by localized text.
                    cell.setPrimaryKey(dt.getTime());
                    row.addCell(cell);
                }

            }
        }

        // Sorting runs once, after all visible rows have been added.
        _table.sort();

        // Warn the user when fewer than the total number of tasks matching
        // their search criteria are displayed because the result limit was reached.
        while (tasks.hasNext()) {
            // Rows past the limit are read only to finish the count. For example, with a limit of
            // 1000 and 1250 matches, the first loop stops at 1000 and this loop brings total to
            // 1250.
            RepositoryResult.Row resrow =
                tasks.next();
            if (TRACE.level4(METHOD)) {
                boolean isVisible = isVisible(resrow);
                TRACE.info(0, METHOD, "excess task[" + total + "]=" + resrow
                    + ", isVisible=" + isVisible);
            }
            total++;
        }

        // Exactly resultLimit matches gives no message. In the 1000 and 1250 example the message
        // receives 1000 and 1250 as its parameters.
        if (total > resultLimit) {
            Object[] msgParams =
                new Object[] { new Integer(resultLimit), new Integer(total) };
            ErrorMessage errMsg =
                new ErrorMessage(Severity.OK,
                    "UI_TASKS_JAVA_TASK_LIST_TRUNCATED",
                    msgParams);
            _page.addMessage(errMsg);
        }

        // The control button row is added only when the first-row check granted modify or delete;
        // modify gives three buttons and delete gives one.
        if (editAllowed || deleteAllowed) {

            ButtonRow buttons = new ButtonRow();
            _page.add(buttons);

            // add buttons to control tasks

            if (editAllowed) {
                buttons.add(new Button(CMD_SUSPEND, "UI_SUSPEND_LABEL"));
                buttons.add(new Button(CMD_RESUME, "UI_RESUME_LABEL"));
                buttons.add(new Button(CMD_TERMINATE, "UI_TERMINATE_LABEL"));
            }
            if (deleteAllowed) {
                buttons.add(new Button(CMD_DELETE, "UI_DEL_LABEL"));
            }
        }

        // A second button row is always added; it holds the new-search button, and the search
        // parameters are then carried as hidden data.
        ButtonRow buttons = new ButtonRow();
        _page.add(buttons);

        // setPostURL makes this button post to the search page instead of back to this page.
        Button button = new Button(CMD_SUSPEND, "UI_ACCT_SRCH_RES_NEW_SEARCH");
        button.setPostURL(getSearchURL());
        buttons.add(button);

        // Pass search parameters to backing page as hidden elements
        marshalAsHidden(_req, new String[] { 
        		"resultLimitText",
        		"searchrow", 
        		"nameMatchSelect", 
        		"nameFieldSelect", 
        		"nameMatchText", 
        		"definitionMatchSelect", 
        		"ownerMatchSelect", 
        		"ownerMatchText", 
        		"stateMatchSelect" 
        });
        
        TRACE.exit1(METHOD, _page);

        return _page;
    }

    /**
     * Marshals the specified set of parameters as hidden data in the generated
     * page flow.
     */
    private void marshalAsHidden(RequestState req, String[] paramNames) {
        Map map = new HashMap();

        for (int i = 0; i < paramNames.length; ++i) {
            String name = paramNames[i];
            String[] values = req.getParameterValues(name);
            if (values != null) {
                map.put(name, values);
            }
        }

        _page.setHiddenData(map);
    }

    /**
     * Collects the search parameters from the request into URL parameters,
     * a search description and a list of AttributeConditions.
     */
    public void getSearchParamsFromRequest(RequestState req, Session s,
            StringBuffer urlParams, StringBuffer searchDescription, List conditions)
            throws GarrefenException {

        String[] rowNames = req.getParameterValues("searchrow");
        urlParams.append(Table.encodeURLParameter("resultLimitText", req
            .getParameter("resultLimitText")));

        // A missing searchrow parameter leaves rowNames null, and the loop condition then skips
        // all rows.
        for (int i = 0; rowNames != null && i < rowNames.length; i++) {
            urlParams.append("&searchrow="
                + URLUTF8Encoder.encode(rowNames[i]));
            // The name check is a separate if, while the other three are chained, but one row
            // value can match only one name, so each row is handled once.
            if (rowNames[i].equals("nameMatchCheckbox")) {
                searchDescription.append(buildNameSearchAttributes(req,
                    conditions,
                    s));
                urlParams.append(Table.encodeURLParameter("nameMatchSelect",
                    req.getParameter("nameMatchSelect")));
                urlParams.append(Table.encodeURLParameter("nameFieldSelect",
                    req.getParameter("nameFieldSelect")));
                urlParams.append(Table.encodeURLParameter("nameMatchText", req
                    .getParameter("nameMatchText")));

            }
            if (rowNames[i].equals("definitionMatchCheckbox")) {
                searchDescription.append(buildDefinitionSearchAttributes(req,
                    conditions,
                    s));
                urlParams.append(Table.encodeURLParameter(
                    "definitionMatchSelect", req
                        .getParameter("definitionMatchSelect")));
            } else if (rowNames[i].equals("ownerMatchCheckbox")) {
                searchDescription.append(buildOwnerSearchAttributes(req,
                    conditions,
                    s));
                urlParams.append(Table.encodeURLParameter("ownerMatchSelect",
                    req.getParameter("ownerMatchSelect")));
                urlParams.append(Table.encodeURLParameter("ownerMatchText",
                    req.getParameter("ownerMatchText")));
            } else if (rowNames[i].equals("stateMatchCheckbox")) {
                searchDescription.append(buildStateSearchAttributes(req,
                    conditions,
                    s));
                urlParams.append(Table.encodeURLParameter("stateMatchSelect",
                    req.getParameter("stateMatchSelect")));
            }
        }
    }

    /**
     * Build a list of AttributeConditions from the submitted definition search string.
     * 
     * Returns the search for display in the table, but populates the 
     * AttributeCondition list with a value derived from the definition search 
     * string.
     */
    public String buildDefinitionSearchAttributes(RequestState req,
            List conditions, Session s) throws GarrefenException {

        String match = req.getParameter("definitionMatchSelect");
        if (match == null || match.length() == 0)
            return "";

        StringBuffer description = new StringBuffer("where ");

        Attribute matchAttribute = Attribute.DEFID;

        description.append(RequestState.getLocalizedString(
            matchAttribute.getDisplayName(), s.getLocale()));

        AttributeCondition.Operator op = AttributeCondition.Operator.EQUALS;

        String op_dispname = RequestState.getLocalizedString(op
            .getDisplayNameKey(), s.getLocale());

        AttributeCondition cond =
            new AttributeCondition(matchAttribute, op, match);
        conditions.add(cond);

        description.append(" " + op_dispname + " " + match);

        return description.toString() + " ";

    }

    /**
     * Build a list of AttributeCondition from the submitted owner search string.
     */
    public String buildOwnerSearchAttributes(RequestState req,
            List conditions, Session s) throws GarrefenException {

        String match = req.getParameter("ownerMatchSelect");
        String value = req.getParameter("ownerMatchText");

        if (match == null || match.length() == 0)
            return "";
        if (value == null || value.length() == 0)
            return "";

        StringBuffer description = new StringBuffer("where ");

        Attribute matchAttribute = Attribute.OWNER;

        description.append(RequestState.getLocalizedString(
            matchAttribute.getDisplayName(), s.getLocale()));

        AttributeCondition.Operator op =
            AttributeCondition.Operator.findOperatorByDisplayName(match);

        if (op != null) {

            String op_dispname = RequestState.getLocalizedString(op
                .getDisplayNameKey(), s.getLocale());

            // Breakdown the search string into multiple AttributeConditions 
            // but only for the CONTAINS operator.

            if (op.equals(AttributeCondition.Operator.CONTAINS)) {
                // StringTokenizer splits on whitespace, so "jo sm" gives two CONTAINS conditions,
                // "jo" and "sm", while the description keeps the whole text; a value of only
                // spaces adds no condition.
                StringTokenizer tokens = new StringTokenizer(value);
                op = AttributeCondition.Operator.CONTAINS;
                for (int i = 0; tokens.hasMoreTokens(); i++) {
                    String subVal = tokens.nextToken();

                    AttributeCondition cond =
                        new AttributeCondition(matchAttribute, op, subVal);
                    conditions.add(cond);

                }
                description.append(" " + op_dispname + " " + value);
                return description.toString() + " ";
            }

            AttributeCondition cond =
                new AttributeCondition(matchAttribute, op, value);
            conditions.add(cond);

            description.append(" " + op_dispname + " " + value);

        }

        return description.toString() + " ";
    }

    /**
     * Build a list of AttributeCondition from the submitted state value.
     */
    public String buildStateSearchAttributes(RequestState req, List conditions,
            Session s) throws GarrefenException {

        String match = req.getParameter("stateMatchSelect");
        if (match == null || match.length() == 0)
            return "";

        StringBuffer description = new StringBuffer("where ");

        Attribute matchAttribute = Attribute.STATE;

        description.append(RequestState.getLocalizedString(
            matchAttribute.getDisplayName(), s.getLocale()));

        AttributeCondition.Operator op = AttributeCondition.Operator.EQUALS;

        String op_dispname = RequestState.getLocalizedString(op
            .getDisplayNameKey(), s.getLocale());

        AttributeCondition cond =
            new AttributeCondition(matchAttribute, op, match);
        conditions.add(cond);

        description.append(" " + op_dispname + " " + match);

        return description.toString() + " ";

    }

    /**
     * Build a list of AttributeCondition from the submitted search string.
     */
    public String buildNameSearchAttributes(RequestState req, List conditions,
            Session s) throws GarrefenException {

        String field = req.getParameter("nameFieldSelect");
        String match = req.getParameter("nameMatchSelect");
        String value = req.getParameter("nameMatchText");
        StringBuffer description = new StringBuffer("where ");

        if (match == null || field == null || value == null
            || (value != null && value.length() <= 0))
            throw new GarrefenException(Catalog.format(s.getLocale(), "UI_EXCEPTION_56"));

        Attribute matchAttribute = Attribute.findAttributeByDisplayName(field);

        description.append(RequestState.getLocalizedString(
            matchAttribute.getDisplayName(), s.getLocale()));

        AttributeCondition.Operator op =
            AttributeCondition.Operator.findOperatorByDisplayName(match);

        if (op != null) {

            String op_dispname = RequestState.getLocalizedString(op
                .getDisplayNameKey(), s.getLocale());

            // Breakdown the search string into multiple AttributeConditions 
            // but only for the CONTAINS operator.

            if (op.equals(AttributeCondition.Operator.CONTAINS)) {
                // Same whitespace split as the owner search: each token becomes its own CONTAINS
                // condition on the chosen attribute.
                StringTokenizer tokens = new StringTokenizer(value);
                op = AttributeCondition.Operator.CONTAINS;
                for (int i = 0; tokens.hasMoreTokens(); i++) {
                    String subVal = tokens.nextToken();

                    AttributeCondition cond =
                        new AttributeCondition(matchAttribute, op, subVal);
                    conditions.add(cond);

                }
                description.append(" " + op_dispname + " " + value);
                return description.toString() + " ";
            }

            AttributeCondition cond =
                new AttributeCondition(matchAttribute, op, value);
            conditions.add(cond);

            description.append(" " + op_dispname + " " + value);

        }

        return description.toString() + " ";
    }

    /**
     * The relative default page is used until setSearchURL supplies another URL.
     */
    public String getSearchURL() {
        return _searchURL == null ? "task/findtask.jsp" : _searchURL;
    }

    public void setSearchURL(String searchURL) {
        _searchURL = searchURL;
    }
}
