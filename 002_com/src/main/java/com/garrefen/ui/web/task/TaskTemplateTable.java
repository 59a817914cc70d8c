/*
 * Lists task templates in a sortable table and turns its button commands into the next page URL.
 * The constructor adds the table to the inherited page, and `generate` fills that same table from
 * a "ListViewer" query for tasktemplate objects. If a type is given, only templates whose task
 * type matches are listed and the type column is dropped. `process` sends Commit and Cancel back
 * to the template list. It sends "EditProcesses <name>" to the process edit page, with the name
 * URL-encoded as the id parameter.
 */
package com.garrefen.ui.web.task;

import com.garrefen.object.GenericObject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.session.Session;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.util.GarrefenException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/** 
 * The <code>TaskTemplateTable</code> object is used to display lists of task templates. 
 * 
 */
public class TaskTemplateTable extends TaskTemplateProcessor {
    //--------------------------------------------------------------------------
    //
    // CONSTANTS
    //
    //--------------------------------------------------------------------------

    public static final String code_id = 
        "$Id: TaskTemplateTable.java,v 1.4 2009/03/06 20:16:00 jsmith Exp $";

    //--------------------------------------------------------------------------
    //
    // MEMBER DATA
    //
    //--------------------------------------------------------------------------
    SortingTable _table = new SortingTable();
    /**
     * When null, no filter applies. When set, only rows whose taskType column equals it, ignoring
     * case, are shown, and the type column is left out.
     */
    String _type;

    
    //--------------------------------------------------------------------------
    //
    // CONSTRUCTOR
    //
    //--------------------------------------------------------------------------    
    
    public TaskTemplateTable() {
        // A null type lists templates of every type.
        this(null);
    }
    
    public TaskTemplateTable(String type) {
        // The table is added to the page only here. Rows that `generate` adds later show up in the
        // `_page` it returns, because the page holds this same table.
        _page.add(_table);
        _type = type;
    }


    //--------------------------------------------------------------------------
    //
    // PageProcessor OVERRIDES
    //
    //--------------------------------------------------------------------------
    
    public SortingTable getTable() {
        return _table;
    }

    /**
     * Returns null when there is no command or the command matches none of the three prefixes.
     */
    public String process(RequestState state) throws GarrefenException {
        String url = null;

        // call super for common processing
        super.process(state);

        String command = getCommand();
        if ( command != null ) {
            HttpServletResponse response = state.getResponse();
            if ( command.startsWith("Commit") ) {
                url = response.encodeURL("task/tasktemplateList.jsp");
            }
            else if ( command.startsWith("Cancel") ) {
                url = response.encodeURL("task/tasktemplateList.jsp");
            }
            else if(command.startsWith("EditProcesses")) {
                // Buttons carry the command "EditProcesses " + name, so the template name is
                // everything after the first space.
                String tName = getTemplateNameFromCommand(command);
                try {
                    // The name becomes a query parameter, so spaces and special characters must be
                    // encoded; for example "My Task" becomes "My+Task". If the command has no
                    // space, tName stays null and the URL ends in "id=null".
                    if(tName != null) tName = URLEncoder.encode(tName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                url = response.encodeURL("task/tasktemplateProcessEdit.jsp?id="+tName);
            }
        }

        return (url);
    }
    
    /*
     * Get the templatename from a command of the form EditProcesses <tname>
     */
    private String getTemplateNameFromCommand(String command) {
        String templateName = null;
        if(command != null) {
            // Example: for "EditProcesses Foo Bar" the first space is at index 13, so the result
            // is "Foo Bar". Later spaces are kept.
            int firstSpacePos = command.indexOf(" ");
            if(firstSpacePos != -1) {
                templateName = command.substring(firstSpacePos+1);
            }
        }
        return templateName;
    }
    

    public HtmlPage generate() throws GarrefenException {
        RequestState rs = getRequestState();
        Session ws = rs.getGarrefenSession();

        // The six requested columns come back in this order. Every cols.get(n) below depends on
        // these positions.
        Map options = new HashMap();
        options.put("type", "tasktemplate");

        List columns = new ArrayList();
        columns.add("name"); // column 0 is ALWAYS the name 
        columns.add("taskType"); // column 1 the task type
        columns.add("description"); // column 2 the description
        columns.add("visibility"); // column 3 the visibility
        columns.add("displayName"); // column 4 the display name 
        columns.add("type"); // column 5 the type (usually enum of ProvisioningTask, WorkflowTask etc.)
        options.put("columns", columns);
        
        GenericObject view = ws.createView("ListViewer", options);
        
        _table.setLinkEnable(true);
        _table.setSelectEnable(false);
        // Headers must line up with the cells each row adds. The type header here is conditional
        // on the same test as the type cell added per row.
        _table.addColumn("UI_TASKS_JAVA_NAME_COL_LABEL");
        if(!isFilteredByType()) {
            _table.addColumn("UI_TASKS_JAVA_TYPE_COL_LABEL");
        }
        _table.addColumn("UI_TASKTEMPLATES_JSP_AVAILABLE_ACTION");        
        _table.addColumn("_FM_CONFIGUREFORMPROCESSMAPPINGSFORM_PROCESS");
        _table.addColumn("UI_TASKS_JAVA_DESCRIPTION_COL_LABEL");  
        
        // If the view returns no rows, the table is left with headers only.
        List rows = view.getList("result.rows");
        if ( rows != null ) {
            for ( int i = 0; i < rows.size(); ++i ) {
                List cols = (List)rows.get(i);
                // Filtering uses column 1, the taskType value, not column 5.
                String type = (String)cols.get(1);   
                if(isType(type)) {
                    SortingTable.Row row = new SortingTable.Row();
                    String name = (String)cols.get(0); 
                    row.setKey(name);
                 
                    String name_dispname = (String)cols.get(4);
                    if(name_dispname == null) name_dispname = name;
                    
                    // Get display name for the type: ProvisioningTask etc.
                    Object ttype = cols.get(5);
                    // The label falls back in order: the display key for taskType, then the
                    // display key for the type column, then the raw taskType, then the type
                    // column's text.
                    String tasktype_dispname = TaskDefinition.getTypeDisplayNameKey((String)cols.get(1)); 
                    if(tasktype_dispname == null)
                        tasktype_dispname = TaskDefinition.getTypeDisplayNameKey(ttype.toString());
                    if(tasktype_dispname == null)
                        tasktype_dispname = (String)cols.get(1);
                    if(tasktype_dispname == null)
                        tasktype_dispname = ttype.toString();
                     
                    row.addCell(name_dispname);
                    
                    if(!isFilteredByType())
                        row.addCell(tasktype_dispname);
                    
                    // Both buttons carry the same command. Only the label differs: "enable" when
                    // no process is mapped yet, "edit mapping" otherwise.
                    List processNames = getConfiguredProcessMappingNames(name);
                    if(processNames.size() == 0) 
                        row.addCell(new Button("EditProcesses "+name,"UI_TASKTEMPLATES_JSP_AVAILABLE_ENABLE"));
                    else
                        row.addCell(new Button("EditProcesses "+name,"UI_TASKTEMPLATES_JSP_AVAILABLE_EDIT_MAPPING"));
                    
                    // Shows at most two process names per row.
                    row.addCell(formatProcessNames(processNames,2));
                    row.addCell(cols.get(2));

                    _table.addRow(row);
                }
            }
        }
        
        return _page;
    }

    /**
     * Joins names with ", " and stops at maxItems with " ..." if more remain. Example with max 2:
     * ["a","b","c"] gives "a, b ..."; ["a","b"] gives "a, b", since i reaches 2 with nothing left;
     * an empty list gives "".
     */
    protected String formatProcessNames(List processNames, int maxItems) {
        StringBuffer sb = new StringBuffer();
        if(processNames.size() == 1) {
            sb.append(processNames.get(0));
        } else if(processNames.size() > 1) {
            int i  = 0;
            for(Iterator it = processNames.iterator(); it.hasNext();) {
                String pName = (String)it.next();
                sb.append(pName);
                if((++i) == maxItems && it.hasNext()) {
                    sb.append(" ...");
                    break;
                }
                else if(i < processNames.size())
                    sb.append(", ");
            }
        }
        else sb.append("");
        return sb.toString();
    }
    
    /**
     * With no filter every row matches. With a filter, a null type never matches, because
     * equalsIgnoreCase(null) returns false.
     */
    private boolean isType(String type) {
        boolean b = true;
        if(_type != null) {
            b = _type.equalsIgnoreCase(type);
        }
        return b;
    }
    
    private boolean isFilteredByType() {
        return (_type != null);
    }

}
