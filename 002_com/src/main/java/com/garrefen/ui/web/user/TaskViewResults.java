/*
 * Builds a read-only detail page for one task instance, named by the "id" request parameter.
 * generate fetches the task view through the session, fills a name/value table with its properties
 * and a day/hour/minute/second execution time, then adds the task's result block and a back link.
 * The host row and the report detail in the result block depend on suppressHostName and
 * suppressReports. Those read a per-page flag first, then the system configuration, which has
 * separate keys for anonymous users. process only delegates to the base class.
 */
package com.garrefen.ui.web.user;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.object.GenericObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.TaskResult;
import com.garrefen.object.TaskState;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.BackLink;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.NameValueTable;
import com.garrefen.ui.util.html.GarrefenResultFormatter;
import com.garrefen.util.GarrefenException;

import java.util.Locale;

/**
 * This class handles "Task Results" page and will display the results of a
 * completed task.
 * 
 */

public class TaskViewResults extends PageProcessor {
    public static final String code_id = "$Id: TaskViewResults.java,v 1.7 2008/11/05 21:57:53 jdoe Exp $";

    private static final String CLASS = "com.garrefen.ui.web.user.TaskViewResults";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** 
     * When specified, this overrides the configuration setting 
     * ui.web.user.workflowResults.suppressReports 
     */
    private boolean _suppressReports;

    /**
     * Indicate whether results defined in workflow reports should be suppressed
     * for this task detail page. Otherwise the system configuration decides,
     * with a separate setting for anonymous users.
     */
    public void setSuppressReports(boolean b) {
        _suppressReports = b;
    }

    /**
     * Returns whether the result should be suppressed.
     * 
     * @param anonUser Whether the current user is anonymous.
     * 
     * @return boolean
     */
    private boolean suppressReports(boolean anonUser) {
        // A true flag returns true without touching the session or configuration.
        boolean result = _suppressReports;
        // Setting the flag to false cannot force reports on; the configuration still decides and
        // may suppress them.
        if (!result) {
            try {
                // Check the system configuration for the configured suppress
                // state.
                String path = "ui.web.user.workflowResults.suppressReports";
                // The anonymous key replaces the normal key rather than adding to it, so each user
                // type reads exactly one setting.
                if (anonUser) {
                    path = "ui.web.user.workflowResults.anonSuppressReports";
                }
                Session session = getRequestState().getGarrefenSession();
                result = session.getSystemConfiguration().getBoolean(path);

            } catch (GarrefenException e) {
                // Ignore.  If we couldn't get the configuration, don't suppress.
                TRACE.caught3("suppressReports", e);
            }
        }
        
        return result;
    }

    /**
     * When specified, this overrides the configuration setting ui.web.user.workflowResults.suppressHostName
     */
    private boolean _suppressHostName;

    /**
     * Indicate whether the task host should be suppressed for this task detail
     * page. Otherwise the system configuration decides, with a separate
     * setting for anonymous users.
     */
    public void setSuppressHostName(boolean b) {
        _suppressHostName = b;
    }

    /**
     * Returns whether the host name should be suppressed.
     * 
     * @param anonUser
     *            Whether the current user is anonymous.
     * @return boolean
     */
    private boolean suppressHostName(boolean anonUser) {
        boolean result = _suppressHostName;
        // Same precedence as suppressReports: only a false flag leads to the configuration lookup.
        if (!result) {
            // Any exception, not only GarrefenException, leaves the host name visible.
            try {
                // Check the system configuration for the configured suppress
                // state.
                String path = "ui.web.user.workflowResults.suppressHostName";
                if (anonUser) {
                    path = "ui.web.user.workflowResults.anonSuppressHostName";
                }

                Session session = getRequestState().getGarrefenSession();
                result = session.getSystemConfiguration().getBoolean(path);

            } catch (Exception e) {
                // Ignore. Just don't suppress the host name if we can't read the
                // configuration.
                TRACE.caught3("suppressHostName", e);
            }
        }

        return result;
    }

    @Override
    public String process(RequestState reqState) throws GarrefenException {
        // Nothing is handled on submit; null goes back as the next URL after the base processing.
        String nextURL = null;
        super.process(reqState);

        return nextURL;
    }

    public HtmlPage generate() throws GarrefenException {
        GenericObject task = null;
        RepositoryResult extResults = null;

        HtmlPage page = new HtmlPage();
        
        // A user counts as anonymous when the request carries any value for the "anonymousUser"
        // option, whatever that value is.
        boolean anonUser = getRequestState().getOption("anonymousUser") != null;
        
        page.setVerticalPad(1);
        transferPageState(page);

        Session ws = getRequestState().getGarrefenSession();
        Locale locale = ws.getLocale();

        // The task name comes only from the "id" parameter; without it the page shows the
        // no-result error and nothing else.
        String taskName = getParameter("id");
        Object[] msg_args = { taskName };
        if (taskName == null) {
            page.addError(Catalog.format(locale, "UI_TASKS_JAVA_NO_RESULT_ERR_MSG"));
        } else {
            try {
                // The view name is the task name prefixed with "TaskInstanceViewer:", so the id
                // must be a bare task instance name.
                task = ws.getView("TaskInstanceViewer:" + taskName, null);
            } catch (Throwable t) {
                // Any failure in the lookup, not only GarrefenException, becomes the bad-name
                // error, with the requested id as its argument.
                page.addError(Catalog.format(locale, "UI_TASKS_JAVA_BAD_NAME_ERR_MSG", msg_args));
            }
        }

        // With no task the page holds only the error messages and has no back link.
        if (task != null) {
            NameValueTable nvt = new NameValueTable();
            page.add(nvt);

            // Properties with no value, such as a task without a description, leave no blank row.
            nvt.setHideEmptyRows(true);
            
            nvt.addData(Catalog.format(locale, "UI_TASKS_JAVA_NAME_COL_LABEL"), task.getName());
            nvt.addData(Catalog.format(locale, "UI_TASKS_JAVA_DESCRIPTION_COL_LABEL"), task.getString("description"));
            nvt.addData(Catalog.format(locale, "UI_TASKS_JAVA_TYPE_COL_LABEL"), task.getString("definition"));
            nvt.addData(Catalog.format(locale, "UI_TASKS_JAVA_OWNER_COL_LABEL"), task.getString("owner"));
            
            // Check to see if this has a state key, otherwise just show it.
            String taskState = TaskState.getDisplayNameKey(task.getString("state"));
            // States with no display key are shown by their raw stored value.
            if ( null == taskState ) {
            	taskState = task.getString("state");
            } 
            nvt.addData(Catalog.format(locale, "UI_TASKS_JAVA_STATE_COL_LABEL"), taskState );

            if (!suppressHostName(anonUser)) {
                nvt.addData(Catalog.format(locale, "UI_TASKS_JAVA_HOST_COL_LABEL"), task.getString("host"));
            }

            nvt.addData(Catalog.format(locale, "UI_TASKS_JAVA_START_DATE_COL_LABEL"), task.get("startDate"));
            nvt.addData(Catalog.format(locale, "UI_TASKS_JAVA_EXP_DATE_COL_LABEL"), task.get("expirationDate"));

            int HOURS_PER_DAY = 24;
            int MINUTES_PER_HOUR = 60;
            int SECONDS_PER_MINUTE = 60;
            // 60 * 60 = 3600 seconds per hour, and 24 * 3600 = 86400 seconds per day.
            int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * MINUTES_PER_HOUR;
            int SECONDS_PER_DAY = HOURS_PER_DAY * SECONDS_PER_HOUR;

            int seconds = task.getInt("execTime");
            StringBuffer execTime = new StringBuffer();
            // For example, 90061 seconds gives 1 day with 3661 left, then 1 hour with 61 left,
            // then 1 minute with 1 left, shown as "1 day, 1 hour, 1 minute, 1 second" in the
            // locale's words.
            if (seconds >= SECONDS_PER_DAY) {
                int days = seconds / SECONDS_PER_DAY;
                execTime.append(days);
                execTime.append(" ");
                execTime.append(Catalog.format(locale, (days != 1 ? "UI_TASKS_JAVA_DAYS" : "UI_TASKS_JAVA_DAY")));
                execTime.append(", ");
                // Each unit passes its remainder on, so every later unit stays below its own
                // limit.
                seconds = seconds % SECONDS_PER_DAY;
            }

            if (seconds >= SECONDS_PER_HOUR) {
                int hours = seconds / SECONDS_PER_HOUR;
                execTime.append(hours);
                execTime.append(" ");
                execTime.append(Catalog.format(locale, (hours != 1 ? "UI_TASKS_JAVA_HOURS" : "UI_TASKS_JAVA_HOUR")));
                execTime.append(", ");
                seconds = seconds % SECONDS_PER_HOUR;
            }

            // Units of zero are skipped, so 3601 seconds reads "1 hour, 1 second" with no minutes.
            if (seconds >= SECONDS_PER_MINUTE) {
                int minutes = seconds / SECONDS_PER_MINUTE;
                execTime.append(minutes);
                execTime.append(" ");
                execTime.append(Catalog.format(locale, (minutes != 1 ? "UI_TASKS_JAVA_MINUTES" : "UI_TASKS_JAVA_MINUTE")));
                execTime.append(", ");
                seconds = seconds % SECONDS_PER_MINUTE;
            }

            // Seconds are always written, even at zero: 3600 reads "1 hour, 0 seconds". A negative
            // value skips every branch above and prints as is.
            execTime.append(seconds);
            execTime.append(" ");
            // Only exactly one takes the singular key; zero and negative values use the plural.
            execTime.append(Catalog.format(locale, (seconds != 1 ? "UI_TASKS_JAVA_SECONDS" : "UI_TASKS_JAVA_SECOND")));

            nvt.addData(Catalog.format(locale, "UI_TASKS_JAVA_EXEC_TIME_COL_LABEL"), execTime.toString());

            // A row appears only for terminated tasks; tasks that are not terminated get no row at
            // all.
            if (task.getBoolean("terminated")) {
                nvt.addData(Catalog.format(locale, "UI_TASKS_JAVA_STATE_TERMINATED"), "Yes");
            }


            // The "result" attribute must hold a GarrefenResult or be null; any other type fails
            // this cast.
            GarrefenResult result = (GarrefenResult) task.get("result");

            // The title and the formatter are added only when the result holds at least one entry,
            // so a result with no entries shows no results section.
            if (result != null && result.getResults() != null && result.getResults().size() > 0) {
                Label l = new Label(Catalog.format(locale, "UI_TASKS_JAVA_RESULTS_TITLE"));
                l.setFontClass("title");
                l.setPad(0);
                page.add(l);

                GarrefenResultFormatter fmt = new GarrefenResultFormatter();
                fmt.setResult(result);
                // Report suppression is applied here because the formatter needs it; the table
                // above uses only the host name setting.
                fmt.setSuppressReports(suppressReports(anonUser));
                page.add(fmt);
            }

            if (extResults != null && extResults.hasNext()) {
                while (extResults.hasNext()) {
                    RepositoryResult.Row row = extResults.next();
                    TaskResult tr = (TaskResult) row.getObject();

                    GarrefenResult res = tr.getResult();

                    if (res != null && res.getResults() != null && res.getResults().size() > 0) {
                        GarrefenResultFormatter fmt = new GarrefenResultFormatter();
                        fmt.setResult(res);
                        page.add(fmt);
                    }
                }
            }

            // The back link is always the last element on a page that shows a task.
            BackLink back = new BackLink();
            back.setText(Catalog.format(locale, "UI_BACK_LABEL"));
            page.add(back);
        }

        return page;
    }

}
