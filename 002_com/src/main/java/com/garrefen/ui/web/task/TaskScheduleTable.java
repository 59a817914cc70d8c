/*
 * Lists task schedules with a Delete action, and lists the tasks that can be scheduled. The
 * setters must run before generate, which reads the link URLs and titles. process deletes the
 * schedules whose keys arrive in the "selecttable1" request parameter. generate builds two tables.
 * The first holds one row per existing schedule whose definition or template passes the visibility
 * filter, keyed by schedule id. The second lists tasks from a ListViewer view, filtered the same
 * way, localized and linked to _newLinkURL.
 */
package com.garrefen.ui.web.task;

import com.garrefen.msgcat.DateTime;
import com.garrefen.msgcat.Message;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.util.PageProcessor;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Component;
import com.garrefen.ui.util.html.Html;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.util.html.SortingTable;
import com.garrefen.ui.util.html.SubTitle;
import com.garrefen.ui.util.html.Title;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TaskScheduleTable is a custom PageProcessor used to
 * generate the HtmlPage listing task schedules and the tasks
 * available for scheduling.
 *
 */
public class TaskScheduleTable extends PageProcessor {

    //--------------------------------------------------------------------------
    //
    // STATIC
    //
    //--------------------------------------------------------------------------

    public static final String code_id =
        "$Id: TaskScheduleTable.java,v 1.11 2008/11/05 21:57:52 builder Exp $";

    /**
     * Compared against the submitted command in process and also used as the command of the Delete
     * button built in generate, so both sides agree on the value.
     */
    public static final String CMD_DELETE = "Delete";

    //--------------------------------------------------------------------------
    //
    // INSTANCE
    //
    //--------------------------------------------------------------------------

    String _linkURL;
    /**
     * Link target for the second table, whose row keys are task names; generate names the link
     * parameter "taskDefName".
     */
    String _newLinkURL;
    /**
     * Always rendered as a Title in generate, with two line breaks appended.
     */
    String _availableTitle;
    /**
     * Optional; the SubTitle is added only when this is non-null.
     */
    String _availableSubTitle;

    /**
     * Set the link URL of the schedule table.
     */
    public void setLinkURL(String url)  {
        _linkURL = url;
    }

    public void setNewLinkURL(String url)  {
        _newLinkURL = url;
    }

    public void setAvailableTitle(String title)  {
        _availableTitle = title;
    }

    public void setAvailableSubTitle(String subtitle)  {
        _availableSubTitle = subtitle;
    }

    /**
     * Process a GARREFEN command supplied by our HTML form.
     */
    public String process(RequestState state)
        throws GarrefenException {

        // The superclass handles the request first, so that getCommand below reflects the
        // submitted form.
        super.process(state);

        String command = getCommand();
        if ( CMD_DELETE.equals(command) ) {
            Session ws = state.getGarrefenSession();
            // Null when no row was checked, in which case nothing is deleted.
            String names[] = state.getRequest().getParameterValues("selecttable1");
            if ( names != null ) {
                for ( int i = 0; i < names.length; i++ ) {
                    try {
                        // Each selected schedule is deleted on its own.
                        ws.deleteObject(Type.TASK_SCHEDULE, names[i]);
                    }
                    catch (Throwable t) {
                        // A failure is recorded as a page error and the loop goes on with the
                        // remaining names, so one bad entry does not stop the other deletions.
                        super.addError(t.toString());
                    }
                }
            }
        }
        // Returns null for every command, including Delete and unknown ones.
        return null;
    }


    /**
     * @return The <code>HtmlPage</code> for the page displayed
     * to list and delete task schedules and to pick a task to schedule.
     */
    public HtmlPage generate()
        throws GarrefenException {

        Session ws = getRequestState().getGarrefenSession();
        HtmlPage page = new HtmlPage();

        transferPageState(page);

        // Create a Table to display the existing.
        SortingTable sortingTable = new SortingTable();
        page.add(sortingTable);
        sortingTable.setName("table1");
        sortingTable.setLinkEnable(true);
        sortingTable.setSelectEnable(true);
        sortingTable.setLinkURL(_linkURL);
        // This message key is shown in place of rows when no schedule survives the filtering
        // below.
        sortingTable.setEmptyMessage("UI_TASKS_JAVA_EMPTY_SCHEDULE_TABLE");

        sortingTable.addColumn("UI_TASKS_JAVA_SCHEDULE_NAME_COL_LABEL");
        sortingTable.addColumn("UI_TASKS_JAVA_TASK_COL_LABEL");
        sortingTable.addColumn("UI_TASKS_JAVA_OWNER_COL_LABEL");
        sortingTable.addColumn("UI_TASKS_JAVA_START_TIME_COL_LABEL");
        sortingTable.addColumn("UI_TASKS_JAVA_REPETITION_COL_LABEL");
        sortingTable.addColumn("UI_TASKS_JAVA_EXEC_COUNT_COL_LABEL");

        // One buffer is shared by all rows and cleared with setLength(0) before each use.
        StringBuffer b = new StringBuffer();

        // Load all the active schedules.
        List scheduled = ws.getObjects(Type.TASK_SCHEDULE);
        // A null result leaves the table empty.
        if ( scheduled != null ) {
            for ( int i = 0; i < scheduled.size(); i++ ) {
                TaskSchedule ts = (TaskSchedule)scheduled.get(i);

                List columns = new ArrayList();
                columns.add(ts.getName());
                TaskDefinition def = ts.getDefinition();
                // The definition is preferred over the template for the task column. A schedule
                // whose definition or template fails isVisible gets no row at all, because
                // continue skips the remaining cells.
                if ( def != null ) {
                    // Be sure the definition is visible.
                    if ( !isVisible(def.getVisibility()) ) {
                        continue;
                    }
                    columns.add(def.getDisplayName());
                }
                else {
                    TaskTemplate tt = ts.getTemplate();
                    if ( tt != null ) {
                        // Be sure the template is visible.
                        if ( !isVisible(tt.getVisibility()) ) {
                            continue;
                        }
                        columns.add(tt.getDisplayName());
                    }
                    else {
                        // Used when the schedule has neither a definition nor a template; the row
                        // is still shown.
                        columns.add("*** none ***");
                    }
                }

                Subject subject = ts.getSubject();
                if ( subject == null ) {
                    columns.add("");
                }
                else {
                    columns.add(subject.getName());
                }

                Date startDate = ts.getStartDate();
                if ( startDate == null ) {
                    columns.add("");
                }
                else {
                    DateTime dt = new DateTime(startDate);
                    // Formatted in the session locale, not the request locale used in the second
                    // table.
                    columns.add(dt.toString(ws.getLocale()));
                }

                int repCount = ts.getRepetitionCount();
                TaskSchedule.RepetitionUnit repUnit = ts.getRepetitionUnit();

                // Both a positive count and a unit are needed. Example: count 3 with a unit whose
                // display name is UI_TASKS_XML_SCHED_HOURS becomes the message
                // UI_TASKS_XML_SCHED_REPETITION_HOURS with argument "3". A count of 0 or an
                // unrecognized unit gives an empty cell.
                if ( repCount > 0 && repUnit != null ) {
                    b.setLength(0);
                    
                    Message msg = getRepUnitMsg(repCount, repUnit);
                    if (null != msg) {
	                    b.append(msg.toString(ws.getLocale()));

	                    columns.add(b.toString());
                    } else {
                    	columns.add("");
                    }
                }
                else {
                    columns.add("");
                }

                int execCount = ts.getExecutionCount();
                // A zero count is shown as a blank cell rather than "0".
                if ( execCount == 0 ) {
                    columns.add("");
                }
                else {
                    columns.add(Util.itoa(execCount));
                }

                SortingTable.Row row = new SortingTable.Row();
                // The schedule id is the row key, and process passes it to deleteObject as the
                // name.
                row.setKey(ts.getId());
                row.setCells(columns);
                sortingTable.addRow(row);
            }
        }

        ButtonRow br = new ButtonRow();
        br.add(new Button(CMD_DELETE, "UI_TASKS_JAVA_DELETE"));
        page.add(br);

        page.add(new Html("<br><br>"));

        Component c = new Title(_availableTitle+"<br><br>");
        page.add(c);
        if ( _availableSubTitle != null ) {
            c = new SubTitle(_availableSubTitle+"<br><br>");
            page.add(c);
        }

        // Unlike table1, setSelectEnable is not called, so this table is set up only for links.
        sortingTable = new SortingTable();
        page.add(sortingTable);
        sortingTable.setName("table2");
        sortingTable.setLinkEnable(true);
        sortingTable.setLinkURL(_newLinkURL);
        sortingTable.setLinkParameter("taskDefName");

        sortingTable.addColumn("UI_TASKS_JAVA_NAME_COL_LABEL");
        sortingTable.addColumn("UI_TASKS_JAVA_TYPE_COL_LABEL");
        sortingTable.addColumn("UI_TASKS_JAVA_DESCRIPTION_COL_LABEL");

        // The order of these columns fixes the indices read below: 0 name, 1 taskType, 2
        // description, 3 visibility, 4 displayName, 5 type. Reordering the list breaks every
        // cols.get call.
        Map options = new HashMap();
        options.put("type", "task");
        List columns = new ArrayList();
        columns.add("name");
        columns.add("taskType");
        columns.add("description");
        columns.add("visibility");
        columns.add("displayName");
        columns.add("type");
        options.put("columns", columns);
        GenericObject view = ws.createView("ListViewer", options);
        List rows = view.getList("result.rows");
        if ( rows != null ) {
            for ( int i = 0; i < rows.size(); i++ ) {
                List cols = (List)rows.get(i);

                String vis = (String)cols.get(3);
                if ( !isVisible(vis) ) {
                    continue;
                }

                SortingTable.Row row = new SortingTable.Row();

                // The raw task name, not the display name, is the row key used in the link.
                String name = (String)cols.get(0);
                row.setKey(name);

                String name_dispname = (String)cols.get(4);
                String desc_dispname = (String)cols.get(2);

                // Falls back to the internal name when no display name is set.
                if (name_dispname == null) {
                    name_dispname = name;
                }

                // The type label is found in four steps. First a display key is looked up from
                // taskType, then from type. If neither gives a key, the raw taskType value is
                // used, and finally the type object's string.
                Object ttype = cols.get(5);
                String tasktype_dispname = TaskDefinition.getTypeDisplayNameKey((String)cols.get(1));
                if (tasktype_dispname == null) {
                    tasktype_dispname = TaskDefinition.getTypeDisplayNameKey(ttype.toString());
                }
                
                if (tasktype_dispname == null) {
                    tasktype_dispname = (String) cols.get(1);
                }
                if (tasktype_dispname == null) {
                    tasktype_dispname = ttype.toString();
                }

                // Each non-null cell is treated as a message key and localized in the request
                // locale. When there is no request state, the raw values are shown.
                RequestState state = getRequestState();
                if (state != null) {
                	if (name_dispname != null) {
                		name_dispname = RequestState.getLocalizedString(state.getLocale(), name_dispname);
                	}
                	if (tasktype_dispname != null) {
                		tasktype_dispname = RequestState.getLocalizedString(state.getLocale(), tasktype_dispname);
                	}
                	if (desc_dispname != null) {
                		desc_dispname = RequestState.getLocalizedString(state.getLocale(), desc_dispname);
                	}
                }

                row.addCell(name_dispname);
                row.addCell(tasktype_dispname);
                row.addCell(desc_dispname);

                sortingTable.addRow(row);
                // The table is re-sorted after each added row, so it is sorted once the loop ends.
                sortingTable.sort();
            }
        }

        return page;
    }


    //--------------------------------------------------------------------------
    //
    // Helper methods
    //
    //--------------------------------------------------------------------------

    /**
     * @return true if a visibility value is visible in the schedule page.
     */
    private boolean isVisible(String vis) {
        // A missing visibility counts as visible. Otherwise only the exact values "schedule" and
        // "runschedule" pass, and any other value hides the entry from both tables.
        return vis == null ||
               vis.equals("schedule") ||
               vis.equals("runschedule");
    }
    
    /**
     * Maps a unit's display-name key to the matching repetition message key, with the count as its
     * only argument. Six keys are recognized, from seconds to months. A null unit or any other key
     * yields null, which the caller turns into an empty cell.
     */
    private Message getRepUnitMsg(int repCount, TaskSchedule.RepetitionUnit ru) {
    	if (null == ru) return null;
    
    	String ruDisplayName = ru.getDisplayName();
    	if (ruDisplayName.equals("UI_TASKS_XML_SCHED_SECONDS")) {
    		return new Message("UI_TASKS_XML_SCHED_REPETITION_SECONDS", Integer.toString(repCount));
    	} else if (ruDisplayName.equals("UI_TASKS_XML_SCHED_MINUTES")) {
    		return new Message("UI_TASKS_XML_SCHED_REPETITION_MINUTES", Integer.toString(repCount));
    	} else if (ruDisplayName.equals("UI_TASKS_XML_SCHED_HOURS")) {
    		return new Message("UI_TASKS_XML_SCHED_REPETITION_HOURS", Integer.toString(repCount));
    	} else if (ruDisplayName.equals("UI_TASKS_XML_SCHED_DAYS")) {
    		return new Message("UI_TASKS_XML_SCHED_REPETITION_DAYS", Integer.toString(repCount));
    	} else if (ruDisplayName.equals("UI_TASKS_XML_SCHED_WEEKS")) {
    		return new Message("UI_TASKS_XML_SCHED_REPETITION_WEEKS", Integer.toString(repCount));
    	} else if (ruDisplayName.equals("UI_TASKS_XML_SCHED_MONTHS")) {
    		return new Message("UI_TASKS_XML_SCHED_REPETITION_MONTHS", Integer.toString(repCount));
    	}
    	
    	return null;
    }
}
