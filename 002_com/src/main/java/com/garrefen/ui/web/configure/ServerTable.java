/*
 * Lists every server object with a status label and offers a button that leads to the default
 * server settings. generate queries all server objects and fills a sorting table whose rows link
 * to the server settings page. process first lets the base processor choose the next URL, then
 * overrides it when the edit-defaults command was posted.
 */
package com.garrefen.ui.web.configure;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.Server;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.Label;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * The class which handles displaying the system server table, with a
 * button to edit the default server settings.
 */
public class ServerTable extends PageProcessor
{
    public static final String code_id =
        "$Id: ServerTable.java,v 1.5 2009/03/06 20:15:21 devuser1 Exp $";
    
    private static final String CLASS = 
        "com.garrefen.ui.web.configure.ServerTable";
    private static final Trace TRACE = 
        TraceManager.getTrace(CLASS);
    
    /**
     * Serves both as the button's name in generate and as the command that process checks, so the
     * two stay in step only through this constant.
     */
    private static final String EDIT_DEFAULTS = "EditDefaultSettings";
    
    /**
     * Process Callback.
     */
    public String process(RequestState state)
        throws GarrefenException
    {
        final String METHOD = "process";
        TRACE.entry1(METHOD);
        // The base class's result is the default next URL; it is replaced only for the
        // edit-defaults command.
        String nextURL = super.process(state);
        TRACE.variable3(METHOD, "_command=", _command);
        
        // This button will invoke the Edit Default Settings view form so
        // handle that case here.
        if (isCommand(EDIT_DEFAULTS)) {
            // The fixed id "Default" opens the settings form on the default settings rather than
            // on any listed server.
            nextURL = "configure/serverSettings.jsp?newView=true&id=Default";
        }

        TRACE.exit1(METHOD, nextURL);
        return nextURL;
    }

    /**
     * Generate the table.
     */
    public HtmlPage generate()
        throws GarrefenException
    {
        final String METHOD = "generate";
        TRACE.entry1(METHOD);
        
        RequestState rs = getRequestState();
        Session ws = rs.getGarrefenSession();
        
        HtmlPage page = new HtmlPage();
        transferPageState(page);
        
        SortingTable table = new SortingTable();
        table.setLinkEnable(true);
        table.addColumn("_FM_CONFIGURESERVER_SERVER");
        table.addColumn("_FM_CONFIGURESERVER_STATUS");
        // Each row links to the settings page with newView=true, the same target the edit-defaults
        // button uses with a fixed id.
        table.setLinkURL("configure/serverSettings.jsp?newView=true");
        
        QueryResult result = ws.getObjects(Type.SERVER, (Map)null);
        // A null result is treated as no servers, which leaves the table with headings only.
        if (null != result)
        {
            while (result.hasNext())
            {            
                QueryResultRow row = result.next();
                Server server = (Server)row.getObject();
                SortingTable.Row tableRow = new SortingTable.Row();
                tableRow.add(new Label(server.getName(), 0));
                String status = server.getState();
                
                // Map the server state to a message key; any other state
                // is shown as inactive.
                String statusMsg = "_FM_CONFIGURESERVER_STATE_INACTIVE";
                // The comparisons are exact and put the constant first, so a null state, or for
                // example "Active", falls through to the inactive key.
                if ("active".equals(status))
                {
                    statusMsg = "_FM_CONFIGURESERVER_STATE_ACTIVE";
                }
                else if ("failed".equals(status))
                {
                    statusMsg = "_FM_CONFIGURESERVER_STATE_FAILED";
                }
                else if ("recovered".equals(status))
                {
                    statusMsg = "_FM_CONFIGURESERVER_STATE_RECOVERED";
                }
                
                tableRow.add(new Label(statusMsg, 0));
                table.addRow(tableRow);
            }
        }
        
        page.add(table);
        ButtonRow buttons = new ButtonRow();
        page.add(buttons);
        
        // The button carries EDIT_DEFAULTS as its name, which process matches through isCommand.
        Button editDefaults = new Button(EDIT_DEFAULTS, "_FM_CONFIGURESERVER_EDIT_DEFAULT");
        buttons.add(editDefaults);
        
        TRACE.exit1(METHOD, page);
        
        return page;
    }
}
