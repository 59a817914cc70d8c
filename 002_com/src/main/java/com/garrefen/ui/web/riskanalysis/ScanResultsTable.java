/*
 * Builds the table of risk analysis task instances. generate lists the TASK_INSTANCE objects whose
 * definition id contains RiskAnalysis. It reads permissions from the first instance, then walks
 * the result again from the start to make one row per instance: name, owner, localized state and
 * formatted date. The Terminate and Delete buttons appear according to the permissions found on
 * that first instance.
 */
package com.garrefen.ui.web.riskanalysis;

import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.TaskState;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttributes;
import com.garrefen.session.Session;
import com.garrefen.ui.Table;
import com.garrefen.util.Util;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  ScanResultsTable is used to create the list of risk analysis task instances.  
 */
public class ScanResultsTable extends Table {
    public static final String code_id = "$Id: ScanResultsTable.java,v 1.4 2008/11/05 21:57:47 devuser Exp $";

    //--------------------------------------------------------------------------
    // METHODS
    //--------------------------------------------------------------------------

    @Override
    public void generate(HttpSession hs, ServletRequest req, Session s, HttpServletResponse response)
            throws GarrefenException {

        // Mark links as generated links.
        setGenerateLinks(true);

        // Set the columns.
        ArrayList list = new ArrayList();

        list.add(new Column("Report Name", "UI_SCANRESULTSTABLE_COL_LABEL_REPORTNAME"));
        list.add(new Column("Owner", "UI_SCANRESULTSTABLE_COL_LABEL_OWNER"));
        list.add(new Column("State", "UI_SCANRESULTSTABLE_COL_LABEL_STATE"));
        list.add(new Column("Expiration Time", "UI_SCANRESULTSTABLE_COL_LABEL_EXPIRATIONTIME"));
        setColumns((Column[]) list.toArray(new Column[list.size()]));

        int numCols = list.size();

        // Write the rows
        // Get the Task Instances whose task definition id contains
        // 'RiskAnalysis'.
        RepositoryResult tasks = null;
        // Any Throwable from the query is turned into an error message on the table instead of
        // being thrown, so the page still renders.
        try {
            AttributeCondition[] attrConds = null;
            attrConds =
                    new AttributeCondition[] { new AttributeCondition(Attribute.DEFID, AttributeCondition.Operator.CONTAINS, "RiskAnalysis") };
            tasks = s.listObjects(Type.TASK_INSTANCE, attrConds);
        } catch (Throwable th) {
            String error = th.toString();
            setError(error);
        }

        // After a failed query the table keeps its columns but gets no rows or buttons.
        if (tasks == null)
            return;

        //looking for the first RepositoryResult.Row to performan check permission to the task.
        boolean editAllowed = false;
        boolean deleteAllowed = false;

        // Permissions come from the first instance alone and are assumed to hold for all of them;
        // resetIteration then rewinds the result so that first instance is also listed. An empty
        // result leaves both rights false, so no buttons appear.
        if (tasks.hasNext()) {
            RepositoryResult.Row tirow = tasks.next();
            if (tirow != null) {
                PersistentObject obj = s.getObject(Type.TASK_INSTANCE, tirow.getIdOrName());

                try {
                    // checkPermission throws WSAuthorizationException when the right is missing,
                    // so reaching the next line means the right is held.
                    s.checkPermission(obj, Right.MODIFY);
                    editAllowed = true;
                    setMultiSelect(true);
                } catch (WSAuthorizationException wsae) {
                }

                try {
                    s.checkPermission(obj, Right.DELETE);
                    deleteAllowed = true;
                } catch (WSAuthorizationException wsae) {
                }
            }

            // Reset the tasks
            tasks.resetIteration();
        }

        ArrayList rowList = new ArrayList();
        while (tasks != null && tasks.hasNext()) {
            Object[] rowData = new Object[numCols];
            RepositoryResult.Row row = tasks.next();
            if (row == null)
                continue;

            WSAttributes attrs = row.getAttributes();
            // The cells are filled in the same order as the four columns defined above.
            rowData[0] = row.getName();
            rowData[1] = (String) attrs.getValue("owner");

            String state = (String) attrs.getValue("state");
            // When TaskState has no display key for a state, the raw state string is shown.
            String state_dispnamekey = TaskState.getDisplayNameKey(state);
            String state_dispname = null;

            if (state_dispnamekey != null) {
                state_dispname = Catalog.format(s.getLocale(), state_dispnamekey);
            } else {
                state_dispname = state;
            }

            // An executing task flagged terminated=true is shown with the terminated label instead
            // of the executing one.
            if (state.equals("executing")) {
                String terminated = (String) attrs.getValue("terminated");
                if (terminated != null && terminated.equals("true")) {
                    state_dispname =
                            Catalog.format(s.getLocale(), "UI_TASKS_JAVA_STATE_TERMINATED");
                }
            }

            rowData[2] = state_dispname;

            // Format the string so it is cleaner.
            String dateString = (String) attrs.getValue("date");
            // The date is parsed and reformatted through Util; if parsing fails, the raw string is
            // kept.
            if (dateString != null) {
                try {
                    Date date = Util.stringToDate(dateString);
                    dateString = Util.dateToString(date);
                } catch (Exception e) {
                }
            }
            rowData[3] = dateString;

            // Each row carries the instance id, so a selection can name the task.
            Row row2 = new Row(row.getId(), rowData);
            rowList.add(row2);
        }

        // setRows and sort are skipped when no rows were built.
        if (rowList.size() > 0) {
            Row[] rows = new Row[rowList.size()];
            rows = (Row[]) rowList.toArray(new Row[rowList.size()]);
            setRows(rows);
            sort();
        }

        // Add the Terminate and Delete buttons
        list.clear();
        // Terminate needs the MODIFY right and Delete needs the DELETE right, both taken from the
        // first instance.
        if (editAllowed) {
            list.add(new Button("Terminate", "UI_REPTS_JAVA_TERMINATE"));
        }
        if (deleteAllowed) {
            list.add(new Button("Delete", "UI_REPTS_JAVA_DELETE"));
        }

        if (list.size() > 0) {
            setButtons((Button[]) list.toArray(new Button[list.size()]));
        }
    }
}
