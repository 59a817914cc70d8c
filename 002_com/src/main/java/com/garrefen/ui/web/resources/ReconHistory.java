package com.garrefen.ui.web.resources;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.DateTime;
import com.garrefen.msgcat.Message;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Component;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.Panel;
import com.garrefen.ui.util.html.Renderer;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.util.GarrefenException;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * The ReconHistory class is the Page processor that generates the reconcile
 * history page.
 * 
 */
public class ReconHistory
    extends PageProcessor
{
    /**
     * Version-control identifier string; nothing in this class reads it.
     */
    public static final String code_id =
        "$Id: ReconHistory.java,v 1.5 2008/11/05 21:57:43 devuser Exp $";
    
    private static final String CLASS =
        "com.garrefen.ui.web.resources.ReconHistory";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Creates a warning formatting component. It parses the GenericObject
     * returned from ReconcileStatus view and looks for warning messages.
     */
    private static class ErrorFormatter
        extends Component
    {
        /**
         * Reconcile status view data, including any "history" list of earlier sessions.
         */
        GenericObject _results;

        ErrorFormatter(GenericObject results) {
            _results = results;
        }

        public void toHTML(Renderer renderer)
            throws GarrefenException
        {
            // Warnings for the current session come first, then those of each history entry in
            // list order, so the blocks follow the rows of the history table.
            emitWarnings(renderer, _results);
            List history = _results.getList("history");
            if (history != null) {
                Iterator iter = history.iterator();
                while (iter.hasNext()) {
                    GenericObject historicResult = (GenericObject)(iter.next());
                    emitWarnings(renderer, historicResult);
                }
            }
        }

        /**
         * Only emits output when "errors.warnings" exists. An empty list still produces the rule,
         * the heading and an empty table.
         */
        private void emitWarnings(Renderer renderer, GenericObject results) {
            // Collect warning messages from this reconcile session.
            List warnings = results.getList("errors.warnings");
            if (warnings != null) {
                renderer.iappend("<hr size='1' noshade>\n");
                renderer.iappend(
                    renderer.getLocalizedString("UI_RECONSTATUS_WARNINGS_RECEIVED"));
                renderer.append("<br>\n");
                emitMessageTable(renderer, warnings);
            }
        }
        
        /**
         * Every element must be a String or the cast fails. Null entries are skipped, and each
         * other entry becomes one cell, appended as given.
         */
        private void emitMessageTable(Renderer renderer, List messages) {
            renderer.iappend("<table border='0' cellpadding='5' cellspacing='1' width='100%'>\n");
            renderer.incIndent();
            Iterator iter = messages.iterator();
            while (iter.hasNext()) {
                String warning = (String)(iter.next());
                if (warning != null) {
                    renderer.iappend("<tr><td>");
                    renderer.append(warning);
                    renderer.append("</td></tr>\n");
                }
            }
            // Undoes the incIndent above so the closing tag lines up with the opening one.
            renderer.decIndent();            
            renderer.iappend("</table>\n");            
        }
    }

    /**
     * Constructs a ReconHistory object.
     */
    public ReconHistory() {
    }

    /**
     * Process a request. A "Next" command navigates to the next URL.
     * 
     * @param req The HTTP request state.
     * 
     * @return The URL to transition to next, or null if no transition is
     * indicated.
     * 
     * @throws GarrefenException
     */
    public String process(RequestState req)
        throws GarrefenException
    {
        String METHOD = "process";
        TRACE.entry1(METHOD, new Object[] { req });
        String nextURL = null;
        super.process(req);
        // No command means the first display of the page, which only sets the title. "Next" leaves
        // the page, and any other command records an error and returns null, so no transition
        // takes place.
        if (isCommand(null)) {
            String resName = ReconPolicyForm.getResourceName(req);
            // Set the title
            String title =
                Catalog.format(req.getLocale(),
                    "UI_RECONSTATUS_RESOURCE_HISTORY_TITLE", new Object[] { resName });
            setTitle(title);
        }
        else if (isCommand("Next"))
            nextURL = getNextURL();
        else {
            // Unknown command. It's an error.
            StringBuffer sb =
                new StringBuffer("Unknown command (");
            sb.append(getCommand());
            sb.append(") received in ReconStatus.process()");
            addError(sb.toString());
        }
        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }
        
    /**
     * Generate the content for this Resource Reconcile Status. The content 
     * is based on data retrieved from the 'ReconcileStatus' and
     * 'ReconcilePolicy' views.
     * 
     * @throws GarrefenException
     */
    public HtmlPage generate()
        throws GarrefenException 
    {
        String METHOD = "generate()";
        TRACE.entry1(METHOD);
        HtmlPage page = new HtmlPage(); 
        page.setVerticalPad(1);
        transferPageState(page);   
        RequestState req = getRequestState();
        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "req=" + req);
        }
        // The resource name selects both views: "ReconcilePolicy:Resource:<name>" for the schedule
        // and "ReconcileStatus:<name>" for the results.
        Resource resource = ReconPolicyForm.getResource(req); 
        Session s = req.getGarrefenSession();     
        GenericObject policy =
            s.getView("ReconcilePolicy:Resource:" + resource.getName(), null);
        Panel schedule = generateSchedulingData(resource, policy, req.getLocale());
        page.add(schedule);
        Map options = new TreeMap();
        // Asks the status view to include the "history" list read by the table and by
        // ErrorFormatter.
        options.put("getHistory", Boolean.TRUE);
        GenericObject results = s.getView("ReconcileStatus:" +
                resource.getName(), options);
        SortingTable history = generateHistoryTable(results);
        page.add(history);
        // The warnings block goes after the table so it reads as detail for the rows above it.
        page.add(new ErrorFormatter(results));
        // Generate the buttons
        ButtonRow buttons = new ButtonRow();
        page.add(buttons);
        Button nextButton = new Button("Next", "UI_OK_LABEL");
        buttons.add(nextButton);
        TRACE.exit1(METHOD, page);
        return page;
    }
    
    /**
     * Generates reconcile scheduling data based on data from the Reconcile
     * Policy form.
     * 
     * @param resource Resource whose status is being displayed.
     * @param policy GenericObject containing the Reconcile Policy view for
     * 'resource'. Only the "scheduling" information is used.
     * @param locale Locale of the user's session used for formatting and
     * localization of the date and strings.
     * 
     * @return Panel of the scheduling data for the queried resource.
     */
    private Panel generateSchedulingData(Resource resource, GenericObject policy,
            Locale locale)
        throws GarrefenException 
    {
        Panel scheduleData = new Panel();
        // Medium date with full time, in the session locale.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.FULL, locale);
        // Compared case-insensitively. Only "none" hides the next-run times. Any other value, null
        // included, shows the next full run, and "both" adds the next incremental run. Outside
        // "none", "scheduling.nextFull" must hold a Date, and under "both" so must
        // "scheduling.nextIncremental".
        String modes = policy.getString("scheduling.reconcileMode.value");
        if ("none".equalsIgnoreCase(modes))
            scheduleData.add(new Label("UI_RECONSTATUS_DISABLED_RECON"));
        else {
            Date nextStart = (Date) policy.get("scheduling.nextFull");
            Message msg = new Message("UI_RECONSTATUS_NEXT_RECONCILE",
                    dateFormat.format(nextStart));
            scheduleData.add(new Label(msg));
            if ("both".equalsIgnoreCase(modes)) {
                nextStart = (Date) policy.get("scheduling.nextIncremental");
                msg = new Message("UI_RECONSTATUS_NEXT_DELTA_RECONCILE",
                        dateFormat.format(nextStart));
                scheduleData.add(new Label(msg));
            }
        }
        return scheduleData;
    }

    /**
     * Builds a read-only table with three columns: period, mode and results. The current session
     * comes first, then the history entries in the order the view returns them.
     */
    private SortingTable generateHistoryTable(GenericObject results) {
        SortingTable table = new SortingTable();
        
        // Read-only table: rows can be neither selected nor sorted.
        table.setSelectEnable(false);
        table.setSortEnable(false);
        List columnHeaders = new ArrayList(3);
        columnHeaders.add("UI_RECONSTATUS_RECONCILIATION");
        columnHeaders.add("UI_RECONSTATUS_MODE");
        columnHeaders.add("UI_RECONSTATUS_RESULTS");
        table.setColumns(columnHeaders);
        // Enter a row for the last active reconcile data.
        if (results.get("startedAt") != null || results.get("finishedAt") != null)
            table.addRow(generateHistoryRow(results));
        // Enter a row for each of the historic reconcile events.
        List history = results.getList("history");
        if (history != null) {
            Iterator iter = history.iterator();
            while (iter.hasNext()) {
                GenericObject historicResults = (GenericObject) iter.next();
                table.addRow(generateHistoryRow(historicResults));
            }
        }
        return table;
    }
    
    /**
     * Builds one table row with three cells: period, mode and results.
     */
    private SortingTable.Row generateHistoryRow(GenericObject historicResults) {
        SortingTable.Row row = new SortingTable.Row();

        // Build the data for the Reconciliation Period from "startedAt" and
        // "finishedAt" dates.
        Panel periodData = new Panel();
        Date startTime = (Date) historicResults.get("startedAt");
        // Start and finish lines are each optional, and a missing date simply leaves its line out.
        if (startTime != null) {
            DateTime timestamp = new DateTime(startTime, 8);
            Message msg = new Message("UI_RECONSTATUS_STARTED_AT", timestamp);
            periodData.add(new Label(msg));            
        }
        Date endTime = (Date) historicResults.get("finishedAt");
        if (endTime != null) {
            DateTime timestamp = new DateTime(endTime, 8);
            Message msg = new Message("UI_RECONSTATUS_FINISHED_AT", timestamp);
            periodData.add(new Label(msg));            
        }
        row.add(periodData);
        
        // The data for the reconcile mode.
        String mode = historicResults.getString("reconcileMode");
        // Any mode other than "INCREMENTAL" (case-insensitive), null included, is shown as full.
        String modeName = "AR_MODE_FULL";
        if ("INCREMENTAL".equalsIgnoreCase(mode))
            modeName = "AR_MODE_INCREMENTAL";
        row.add(new Label(modeName));

        // The data on the reconcile results.
        Panel resultData = new Panel();
        List errors = historicResults.getList("errors.fatal");
        // A missing finish time takes precedence, so a running session shows "in progress" even if
        // fatal errors are already listed. Next, each fatal error message becomes a label.
        // Otherwise the row shows the processed count, plus a note if any warnings exist.
        if (endTime == null) {
            resultData.add(new Label("UI_RECONSTATUS_IN_PROGRESS"));
        } else if (errors != null) {
            Iterator iter = errors.iterator();
            while (iter.hasNext())
                resultData.add(new Label((String) iter.next()));
        } else {
            int accountsProcessed = historicResults.getInt("accountsProcessed");
            Message processedMsg = new Message("AR_PROCESSED_N_ACCOUNTS",
                    new com.garrefen.msgcat.Number(accountsProcessed));
            resultData.add(new Label(processedMsg));
                        
            // Note whether warnings were received.
            if (historicResults.get("errors.warnings") != null)
                resultData.add(new Label("AR_WARNINGS_DURING_PROCESSING"));
        }
        row.add(resultData);

        return row;
    }
}
