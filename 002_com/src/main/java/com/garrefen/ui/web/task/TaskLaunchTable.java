/*
 * Builds a page holding one sorting table that lists the tasks a user can launch. The constructor
 * creates the page and puts the table inside it, so getPage and getTable return the same objects
 * that generate later fills. generate asks the session for a ListViewer view of type task with six
 * columns and keeps only rows that pass isVisible. Each kept row gets three cells: display name,
 * type display name and description, localized when a request state is present. process only runs
 * the base class processing and returns null.
 */
package com.garrefen.ui.web.task;

import com.garrefen.object.GenericObject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskLaunchTable extends PageProcessor {

    // Construction, Initialization

    /** 
     * Creates new instance of TaskLaunchTable.
     */
    public TaskLaunchTable() {
        // The table is added to the page here, so rows that generate adds later appear in the page
        // that getPage returns.
        _page = new HtmlPage();
        _table = new SortingTable();
        _page.add(_table);
    }
    
    //
    // Methods.
    //

    // Gets
    // Return the local HtmlPage.
    public HtmlPage getPage () {
        return( _page );
    } // getPage
    
    // Return the local SortingTable.
    public SortingTable getTable () {
        return( _table );
    } // getTable

    /**
     * Adds nothing to the base processing and always returns null as the next URL.
     */
    @Override
    public String process ( RequestState state ) throws GarrefenException {

        super.process(state );

        return ( null );
    } // process

    //------------------------------------------------------------------------
    //
    // Generators
    //
    //------------------------------------------------------------------------

    /**
     * Generates an HTML page listing the tasks that can be launched.
     */
    public HtmlPage generate()
      throws GarrefenException
    {
        
        Session ws = getRequestState().getGarrefenSession();
        
        Map options = new HashMap();
        options.put("type", "task");
        
        // The order of this list fixes the indexes read below: 0 name, 1 taskType, 2 description,
        // 3 visibility, 4 displayName, 5 type.
        List columns = new ArrayList();
        columns.add("name");
        columns.add("taskType");
        columns.add("description");
        columns.add("visibility");
        columns.add("displayName");
        columns.add("type");
        
        options.put("columns", columns);
        
        GenericObject view = ws.createView("ListViewer", options);

        // Rows link by their key and cannot be selected; the three column labels match the three
        // cells added to each row.
        _table.setLinkEnable(true);
        _table.setSelectEnable(false);
        _table.addColumn("UI_TASKS_JAVA_NAME_COL_LABEL");
        _table.addColumn("UI_TASKS_JAVA_TYPE_COL_LABEL");
        _table.addColumn("UI_TASKS_JAVA_DESCRIPTION_COL_LABEL");

        // Populate.
        List rows = view.getList("result.rows");
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                List cols = (List)rows.get(i);
                
                // only add those tasks w/o a visibility id or w/ the id of 'run' or 'runschedule'
                String vis = (String)cols.get(3);
                
                // The visibility value comes from column 3, and rows that fail the check are
                // skipped entirely.
                if (isVisible(vis)) {
                
                    SortingTable.Row row = new SortingTable.Row();
                    
                    String name = (String)cols.get(0);
                    // The key is the raw task name, not the display name shown in the first cell.
                    row.setKey(name);
    
                    String name_dispname = (String)cols.get(4);
                    String desc_dispname = (String)cols.get(2);
                    
                    // Without a displayName the raw name is shown, and it is still passed through
                    // localization below.
                    if (name_dispname == null) name_dispname = name;
                    
                    Object ttype = cols.get(5);
                    // A display key is looked up first from taskType (column 1), then from type
                    // (column 5); if neither gives a key, the raw taskType is used, then the type
                    // text. For example, with taskType null and no key for type, the cell shows
                    // type.toString().
                    String tasktype_dispname = TaskDefinition.getTypeDisplayNameKey((String)cols.get(1));
                    if (tasktype_dispname == null) {
                        tasktype_dispname = TaskDefinition.getTypeDisplayNameKey(ttype.toString());
                    }
                    
                    /* Fall back to the raw type when there is no display name key */
                    if (tasktype_dispname == null) tasktype_dispname = (String)cols.get(1);
                    if (tasktype_dispname == null) tasktype_dispname = ttype.toString();
                    
                    // Each non-null cell value is treated as a message key and localized for the
                    // request locale; with no request state the values are shown unchanged.
                    RequestState state = getRequestState();
                    if (state != null) {
                        if (name_dispname != null) name_dispname = RequestState.getLocalizedString(state.getLocale(), name_dispname);
                        if (tasktype_dispname != null) tasktype_dispname = RequestState.getLocalizedString(state.getLocale(), tasktype_dispname);
                        if (desc_dispname != null) desc_dispname = RequestState.getLocalizedString(state.getLocale(), desc_dispname);
                    }
                    
                    row.addCell(name_dispname);
                    row.addCell(tasktype_dispname);
                    row.addCell(desc_dispname);
                    _table.addRow(row);
                    // Sorting runs after each added row, so the table is in sorted order after
                    // every step.
                    _table.sort();
                }
            }
        }
    
        return ( _page );
    } // generate
    
    
    /**
     * A null visibility or exactly run or runschedule counts as launchable; the comparison is
     * case-sensitive, so Run is hidden.
     */
    private boolean isVisible(String vis) {
        
        return (vis == null || vis.equals("run") || vis.equals("runschedule"));
    }

    //
    // Class members.
    //
    static final public String code_id =
        "$Id: TaskLaunchTable.java,v 1.4 2009/03/06 20:16:00 devuser1 Exp $";

    //
    // Page navigation object
    //
    public static final String ATT_RETURN_URL = "TaskLaunchReturnURL";

    //
    // The primary components of this class.
    //
    HtmlPage _page    = null;
    /**
     * Both fields are set only in the constructor here, so each call to generate adds rows to the
     * same table.
     */
    SortingTable _table = null;

} // class TaskLaunchTable
