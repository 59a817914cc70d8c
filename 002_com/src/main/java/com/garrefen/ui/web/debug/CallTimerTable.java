/*
 * Builds the call timing control page and a sortable table of per-method timing statistics.
 * process runs the command chosen by isCommand after super.process. Start and StopBoth check out
 * the System Configuration object, switch CallTimer and the trace logging flag together, and check
 * the object back in; Stop changes only the timer, Clear empties the statistics, and ImportXML
 * sends the user to the import page. generate shows who started timing and when, picks buttons
 * from the timing and trace state, and then builds the table. Subclasses change the table's
 * headers and rows through getColumnHeaders and getMethodNames.
 */
package com.garrefen.ui.web.debug;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.logging.trace.TraceConfig;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Component;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.ui.util.html.StatefulSortingTable;
import com.garrefen.ui.util.html.Title;
import com.garrefen.util.CallStatistics;
import com.garrefen.util.CallTimer;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CallTimerTable extends PageProcessor
{
    public static final String code_id = "$Id: CallTimerTable.java,v 1.7 2008/11/05 21:57:36 devuser Exp $";

    private static final String  CLASS = "com.garrefen.ui.web.debug.CallTimerTable";
    private static final Trace TRACE = 
        TraceManager.getTrace(CLASS);

    /**
     * Command values carried by the buttons; process compares them through isCommand. StopBoth
     * stops timing and turns trace logging off.
     */
    private static final String CLEAR_TIMING        = "Clear";
    private static final String START_TIMING        = "Start";
    private static final String STOP_TIMING         = "Stop";
    private static final String STOP_TIMING_TRACING = "StopBoth";
    private static final String XML_EXPORT          = "ExportXML";
    private static final String XML_IMPORT          = "ImportXML";
    
    private static final String THIS_URL   = "debug/callTimer.jsp";
    private static final String CANCEL_URL = "debug/session.jsp";
    private static final String EXPORT_URL = "debug/callTimerExport.jsp";
    private static final String IMPORT_URL = "debug/callTimerImport.jsp";

    /**
     * Header order must match the seven cells that generateTable adds to each row; indexes 1 to 6
     * are the numeric columns.
     */
    private static final String[] HEADERS =   new String[] 
    {   "Method Name", "Total Time", 
        "Avg Time", "Min Time", "Max Time",       
        "Total Calls", "Total Errors"
    };

    /**
     * Created once in the constructor; generate only appends to it, so a second call on the same
     * instance repeats the content.
     */
    private HtmlPage _page;
	/**
	 * Created once as well; generateTable adds columns and rows to it on each call.
	 */
	private StatefulSortingTable _table;
    
    public CallTimerTable()
    {
        super();

        _page = new HtmlPage();
        _table = new StatefulSortingTable();
    }

    public HtmlPage getPage()
    { 
        return _page; 
    }
    
    public SortingTable getTable()
    { 
        return _table; 
    }
    
    @Override 
	public String process(RequestState state)
	throws GarrefenException
	{
        final String METHOD = "process";
        TRACE.entry1(METHOD);      
                
		// The inherited result is the default next URL; only ImportXML replaces it.
		String nextURL = super.process(state);
        TRACE.variable3(METHOD, "_command=", _command);

        if (isCommand(START_TIMING) || isCommand(STOP_TIMING_TRACING) )
        {
            Session s = state.getGarrefenSession();
            String requestor = s.getUser();
            TRACE.variable3(METHOD, "requestor=", requestor);

            // Hold the config object the whole time
            Configuration sysConfig = (Configuration) s.checkoutObject(Type.CONFIGURATION, 
                                                                        "System Configuration");
            // The trace settings are read from the configuration's extension through TraceConfig,
            // whose logging flag is then changed to match the timer.
            GenericObject ext = (GenericObject)sysConfig.getExtension();
            TraceConfig config  = new TraceConfig(ext);
            if (isCommand(START_TIMING))
            {
                CallTimer.start(requestor);
                config.setIsLogging("true");
            }
            else if (isCommand(STOP_TIMING_TRACING))
            {
                CallTimer.stop(requestor);
                config.setIsLogging("false");
            }
            
            // The updated trace settings are stored under the traceConfig key of the extension
            // before the object checked out above is checked back in.
            GenericObject sysConfigGo = (GenericObject)sysConfig.getExtension();
            sysConfigGo.put("traceConfig", new GenericObject(config));
            sysConfig.setExtension(sysConfigGo);
            s.checkinObject(sysConfig);
        }
        else if (isCommand(STOP_TIMING) )
        {
            Session s = state.getGarrefenSession();
            String requestor = s.getUser();
            TRACE.variable3(METHOD, "requestor=", requestor);

            // Stops only the timer and leaves the trace flag as it is, so no configuration
            // checkout is needed.
            CallTimer.stop(requestor);
        }
        else if (isCommand(CLEAR_TIMING))
        {
            CallTimer.clear();
        }
        else if ( isCommand(XML_IMPORT) )
        {   
             // Forward to the import action and return to the callTimer.jsp
            nextURL = IMPORT_URL;
        }
        
        TRACE.exit1(METHOD, nextURL);

        return nextURL;
	}
	
    public HtmlPage generate()
	throws GarrefenException
	{
    	final String METHOD = "generate";
    	TRACE.entry1(METHOD);   	
    	
    	// The request state holds the table's sort settings for generateTable.
    	RequestState rs = getRequestState();
    	
        _page.add(new Title("Control Timing"));

        boolean currentlyTiming = CallTimer.isCurrentlyTiming();

        //
        // Choose what status message to display and what buttons to put there.
        //
        if (currentlyTiming)
        {
            String requestor = CallTimer.getRequestor();
            // An empty requestor name is shown as unknown requestor.
            if (Util.length(requestor) == 0)
                requestor = "unknown requestor";

            // Show current call timer start information
            String pszStartTime = "unknown time";
            long startTime = CallTimer.getStartTime();
            // A start time of zero or less is treated as unset and shown as unknown time.
            if (startTime > 0)
            {
                pszStartTime =
                    Util.getCanonicalDateString(new Date(startTime),
                                                TimeZone.getDefault());
            }

            StringBuffer sb = new StringBuffer();
            sb.append("Timing was initiated by ").append(requestor).append(" at ")
              .append(pszStartTime).append(".");
            _page.add(new Label(sb.toString(), 0));
            _page.add(new Label("", 0));

            //
            // Context.  If trace is not enabled and timing is on, then it is
            // almost certainly a mistake, and the user should be told so.
            //
            Session s = getRequestState().getGarrefenSession();
            TraceConfig config = null;
            Configuration sysConfig = null;
            // The configuration is only read here, not checked out, since generate changes
            // nothing.
            sysConfig = (Configuration) s.getObject(Type.CONFIGURATION, 
                                                                       "System Configuration");
            GenericObject ext = (GenericObject)sysConfig.getExtension();
            config  = new TraceConfig(ext);
            // When timing is on but trace is off, the warning is shown and only Stop Timing is
            // offered; Stop Timing & Tracing is offered only while trace is on.
            if (!config.isLogging())
            {   
                StringBuffer traceMessage = 
                    new StringBuffer("Warning: Timing statistics are only collected while trace is enabled.     ");
                traceMessage.append("<i>Trace has already been disabled.</i>");
                Label traceLabel = new Label(traceMessage.toString(), 0);
                _page.add(traceLabel);
                _page.add(new Label("", 0));
                Button btnStopTiming = new Button(STOP_TIMING, "Stop Timing");
                btnStopTiming.setPostURL(THIS_URL);
                _page.add(btnStopTiming);
            }
            else
            {
                ButtonRow btnRow = new ButtonRow();

                //
                // Offer to stop tracing and timing
                //
                Button btnStopTimingTracing =
                        new Button(STOP_TIMING_TRACING, "Stop Timing & Tracing");
                btnStopTimingTracing.setPostURL(THIS_URL);
                btnRow.add(btnStopTimingTracing);

                //
                // Offer to stop timing (leave tracing)
                //
                Button btnStopTiming = new Button(STOP_TIMING, "Stop Timing");
                btnStopTiming.setPostURL(THIS_URL);
                btnRow.add(btnStopTiming);
                _page.add(btnRow);
            }

            _page.add(new Label("", 0)); //Empty line

            //Cancel Button
            Button cancel = new Button("Cancel", "Cancel");              
            cancel.setPostURL(CANCEL_URL);              
            _page.add(cancel);
        }
        else
        {
            // Not currently timing.
           StringBuffer traceMessage =
                new StringBuffer("Timing statistics are only collected while trace is enabled.     ");
           // Report whether trace is currently enabled
           Session s = getRequestState().getGarrefenSession();
           TraceConfig config = null;
           Configuration sysConfig = null;
           sysConfig = (Configuration) s.getObject(Type.CONFIGURATION, 
                                                                     "System Configuration");
           GenericObject ext = (GenericObject)sysConfig.getExtension();
           config  = new TraceConfig(ext);
           if (config.isLogging())
           {
                traceMessage.append("Trace is currently enabled.");
           }
           else
           {
                traceMessage.append("Trace is currently NOT enabled.");
           }

           Label traceLabel = new Label(traceMessage.toString(), 0);
           _page.add(traceLabel);

           ButtonRow btnRow = new ButtonRow();

           //
           // Clear old timing statistics
           //
           Button clearTimingButton = new Button(CLEAR_TIMING, "Clear Timing Statistics");
           clearTimingButton.setPostURL(THIS_URL);
           btnRow.add(clearTimingButton);

            // Button to initiate timing. The button text depends on whether 
            // trace is enabled.
            String startButtonText = null;
            // With trace off, the Start command also turns trace on in process, so the label names
            // both.
            if (config.isLogging())
              startButtonText = "Start Timing";
            else
              startButtonText = "Start Timing & Tracing";
            Button startTimingButton = new Button(START_TIMING, startButtonText);
            startTimingButton.setPostURL(THIS_URL);
            btnRow.add(startTimingButton);

            Button importButton = new Button(XML_IMPORT, "Import");      
            importButton.setPostURL(THIS_URL);
            btnRow.add(importButton);

            Button exportButton = new Button(null, "Export");
            // Submit the form directly to the export page instead of
            // sending a command.
            StringBuffer onclk = new StringBuffer();
            // Export sends no command: the script points the form's action at the export page and
            // submits it there.
            onclk.append("this.form.action='").append(EXPORT_URL).append("';")
                 .append("form.submit();");
            exportButton.setOnClick(onclk.toString());
            exportButton.setUseCommand(false);
            btnRow.add(exportButton);
            _page.add(btnRow);
        
            //Cancel Button
            Button cancel = new Button("Cancel", "Cancel");              
            cancel.setPostURL(CANCEL_URL);              
            _page.add(cancel);
        }

        // The statistics section is built whether or not timing is running.
        _page.add(new Label("", 0)); //Empty line            
        
        //
        // Show some statistics
        //
        _page.add(new Title("Show Timings"));
        StringBuffer sb = new StringBuffer();
        sb.append("This table lists every method for which we have statistics. ")
          .append("For each method, this table shows aggregate statistics ")
          .append("<i>not broken down by caller</i>. ")
          .append("<br><br>")
          .append("Click a method name to see the methods that it calls.")
          .append("<br><br>");   
        _page.add(new Label(sb.toString(), 0));
        
        _page.add(generateTable(rs));

        //Cancel Button
        Button cancel = new Button("Cancel", "Cancel");              
        cancel.setPostURL(CANCEL_URL);              
        _page.add(cancel);    
        
    	TRACE.exit1(METHOD, _page);
    	return _page;
	}

    /**
     * Hooks that subclasses override to change the headers and the list of row names; any header
     * array must still have seven entries to match the cells in each row.
     */
    protected String[] getColumnHeaders() { return HEADERS; }
    protected List getMethodNames() { return CallTimer.listMethodNames(); }

	protected SortingTable generateTable(RequestState rs)
	{
		// Rows act as links keyed by method name, and row selection is turned off.
		_table.setLinkEnable(true);
        _table.setSelectEnable(false);   
        
        // create headers        
        String[] hdrs = getColumnHeaders();
        for(int i = 0; i < hdrs.length; i++)
            _table.addColumn(hdrs[i]);
        
        _table.setAlwaysSort(true);
        _table.setSortOrder("desc", rs);
        // The first view sorts on Total Time, descending.
        _table.setDefaultSortCol(1, rs);  // start sorting directly on the Total Time column
        
        // Method names sort ascending by default, and every numeric column sorts descending.
        _table.setDefaultSortOrder(0, "asc", rs);
        
        //numeric columns should sort in descending order by default
        _table.setDefaultSortOrder(1, "desc", rs);
        _table.setDefaultSortOrder(2, "desc", rs);
        _table.setDefaultSortOrder(3, "desc", rs);
        _table.setDefaultSortOrder(4, "desc", rs);
        _table.setDefaultSortOrder(5, "desc", rs);
        _table.setDefaultSortOrder(6, "desc", rs);
        
        
        // get the cached methods and their aggregate statistics
        List methodNames = getMethodNames();

        // A null list leaves a table that has headers but no rows.
        if (methodNames != null)        
        {
	        for(int i = 0; i < methodNames.size(); i++)
	        {
	            String methodName = (String)methodNames.get(i);
	            // Each listed name is expected to have statistics, since cs is used without a
	            // check.
	            CallStatistics cs = CallTimer.getStatistics(methodName);
	            
	            SortingTable.Row row = new SortingTable.Row();
	            row.setKey(methodName);
	            
	            row.addCell(methodName);
	            row.addCell(newTimeCell(cs.getTotalTime()));
	            row.addCell(newDoubleTimeCell(getAverage(cs)));
	            row.addCell(newTimeCell(cs.getMinTime()));
	            row.addCell(newTimeCell(cs.getMaxTime()));
	            row.addCell(newCountCell(cs.getTotalCalls()));
	            row.addCell(newCountCell(cs.getTotalErrors()));
	            
	            _table.addRow(row);
	        }
        }
        return _table;
	}
    
    // Average time per call; zero when there were no calls
    private double getAverage(CallStatistics cs)
    {
    	double ret = 0;
        long n = cs.getTotalCalls();
        if (n > 0)
        {
            double ttm = cs.getTotalTime();
            // For example, 250 ms of total time over 4 calls gives 62.5 ms.
            ret = ttm / ((double)n);
        }        
        return ret;
    }
    
    // Right-justify the number so that columns of digits line up.
    protected static Component newCountCell(long l)
    {
        Label label = new Label();
        // Each cell keeps the raw number as its primary key next to its display text.
        label.setPrimaryKey(l);
        label.setLeftPad(10);
        label.setValue(Util.ltoa(l));
        return label;
    }    
    
    protected static Component newTimeCell(long millis)
    {
        Label label = new Label();
        label.setPrimaryKey(millis);
        // For example, 1500 is shown as 1500ms.
        label.setValue(millis + "ms");
        return label;
    }
    
    protected static Component newDoubleTimeCell(double millis)
    {
        Label label = new Label();
        // The key is scaled by 1000 so that three decimal places survive as a long; 62.5 ms gives
        // 62500.
        label.setPrimaryKey((long)(millis * 1000));
        label.setValue(Util.format(millis, 3) + "ms");
        return label;
    }
}
