/*
 * Fills a table of report task instances for the current session. generate first works out which
 * report families the subject may see, IdM or compliance, from VIEW rights on task types. It
 * remembers the chosen family in the HTTP session under VIEW_ATTRIBUTE, lists TASK_INSTANCE
 * objects of the matching subtype, and turns each into a row of name, owner, localized state and
 * formatted date. A family selector appears above and below the table only when both families are
 * visible. Terminate and Delete buttons depend on MODIFY and DELETE rights checked on the first
 * listed task alone.
 */
package com.garrefen.ui.web.reports;

import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.DateTime;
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

public class ReportResultsTable extends Table
{
    public static final String code_id = 
        "$Id: ReportResultsTable.java,v 1.13 2008/11/05 21:57:42 devuser1 Exp $";

    //--------------------------------------------------------------------------
    //
    // Members
    //
    //--------------------------------------------------------------------------

    public static final String VIEW_ATTRIBUTE = "ReportResultsTable";

    /** Specifies the type of reports to display - either IdM Reports or Compliance Reports. */ 
    public String _reportType;

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    /**
     * A value is used to specify whether IdM Reports or Compliance Reports are displayed.
     * The possible values are Report (the default) or ComplianceReport.
     * 
     * @param type The type of report to display - either "Report" or "ComplianceReport".
     */
    public void setReportType(String type) {
        // Null is accepted; getReportType then reports "Report".
        _reportType = type;
    }

    public String getReportType() {
        // Any value other than "ComplianceReport" makes generate list IdM report tasks, since
        // generate compares against that literal only.
        return (_reportType == null) ? "Report" : _reportType;
    }


    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    @Override
    public void generate(HttpSession hs, ServletRequest req, Session s, 
                         HttpServletResponse response)
        throws GarrefenException
    {
        setGenerateLinks(true);
        
        boolean idmReports = false;
        boolean auditorReports = false;
        
        // A family stored earlier in this HTTP session is kept; it is filled in below only when
        // absent. Because the IdM check runs first, a subject with rights in both families and
        // nothing stored gets "Report".
        String type = (String) hs.getAttribute(VIEW_ATTRIBUTE);
        // Only display the IdM reports button if the user can view IdM report tasks
        if (s.subjectHasRight("AdminReportTask",Right.VIEW) || 
            s.subjectHasRight("AuditReportTask",Right.VIEW) || 
            s.subjectHasRight("AuditLogMaintenance",Right.VIEW) ||
            s.subjectHasRight("ResourceReportTask",Right.VIEW) ||
            s.subjectHasRight("RoleReportTask",Right.VIEW) ||
            s.subjectHasRight("UserReportTask",Right.VIEW) ||
            s.subjectHasRight("TaskReportTask",Right.VIEW) ||
            s.subjectHasRight("ReconReportTask",Right.VIEW)) {
            if (type == null) {
                type = "Report";
                // Storing the default makes later requests in the same session show the same
                // family.
                hs.setAttribute(VIEW_ATTRIBUTE, type);
            }
            idmReports = true;
        }
        
        // Only display the Compliance report button if the user can view Compliance Report tasks.
        if (s.subjectHasRight("AuditorTask",Right.VIEW) || 
            s.subjectHasRight("AuditorComplianceReportTask",Right.VIEW) ||
            s.subjectHasRight("AuditedAttributeReportTask",Right.VIEW) ||
            s.subjectHasRight("AuditPolicySummaryReportTask",Right.VIEW) ||
            s.subjectHasRight("AuditPolicyScanTask",Right.VIEW) ||
            s.subjectHasRight("SeparationOfDutiesTask",Right.VIEW) ||
            s.subjectHasRight("AuditorDetailedUserReportTask",Right.VIEW) ||
            s.subjectHasRight("AuditLogTask",Right.VIEW) ||
            s.subjectHasRight("ViolationSummaryTask",Right.VIEW) ||
            s.subjectHasRight("OrgViolationHistoryTask",Right.VIEW) ||
            s.subjectHasRight("ResourceViolationHistoryTask",Right.VIEW) ||
            s.subjectHasRight("AuditPolicyViolationHistoryTask",Right.VIEW) ||
            s.subjectHasRight("AccessReviewSummaryReportTask",Right.VIEW) ||
            s.subjectHasRight("AccessReviewDetailReportTask",Right.VIEW)) {
            // Type is still null here only when the subject has none of the IdM rights, so
            // compliance-only subjects default to "ComplianceReport".
            if (type == null) {
                type = "ComplianceReport";
                hs.setAttribute(VIEW_ATTRIBUTE, type);
            }
            auditorReports = true;
        }

        // If the subject has neither family's rights, type may be null, and getReportType then
        // yields "Report".
        setReportType(type);
        
        Table.SelectButton selectReportType = null;
        String[]           typeLabels = null;
        String[]           typeDisplayLabels = null;
        String             rt = null;
        
        ArrayList list = new ArrayList();
        
        // To display the IdM/Compliance report options, the user must be able to view either
        // an IdM or an Auditor report task.
        if (idmReports && auditorReports) {
            ArrayList typeLabelList = new ArrayList();
            ArrayList typeDisplayLabelList = new ArrayList();
            
            typeLabelList.add("Report");
            typeDisplayLabelList.add(
                    Catalog.format(s.getLocale(), "UI_REPORTS_REPORT_TYPE_IDM"));

            typeLabelList.add("ComplianceReport");
            typeDisplayLabelList.add(
                    Catalog.format(s.getLocale(), "UI_REPORTS_REPORT_TYPE_AUDITOR"));

            typeLabels = new String[typeLabelList.size()];
            typeLabelList.toArray(typeLabels);

            typeDisplayLabels = new String[typeDisplayLabelList.size()];
            typeDisplayLabelList.toArray(typeDisplayLabels);
            
            // Stops at the first match. Example: a current type of "ComplianceReport" matches
            // index 1, so rt becomes the localized auditor label. rt stays null if the type
            // matches neither value.
            for (int i = 0; ((rt == null) && (i < typeLabels.length)); i++) {
                if (typeLabels[i].equals(getReportType())) {
                    rt = typeDisplayLabels[i];
                }
            }
            
            selectReportType =
                new Table.SelectButton("TopReportType", typeDisplayLabels, typeLabels, rt,
                    true, Catalog.format(s.getLocale(), "UI_REPORTS_REPORT_TYPE_LABEL"));
            list.add(selectReportType);
        }
        
        // The list is non-empty here only when the selector was added, so top buttons are set only
        // for subjects who see both families.
        if (list != null && list.size() > 0) {
            setTopButtons((Table.Button[])
                          list.toArray(new Table.Button[list.size()]));
        }
        
        // The same list is reused for the columns and later for the bottom buttons, so it must be
        // cleared before each use.
        list.clear();
        list.add(new Column("Report Name", "UI_REPTS_JAVA_NAME_COL_LABEL"));
        list.add(new Column("Owner", "UI_REPTS_JAVA_OWNER_COL_LABEL"));
        list.add(new Column("State", "UI_REPTS_JAVA_STATE_COL_LABEL"));
        list.add(new Column("Expiration Time", "UI_REPTS_JAVA_EXP_TIME_COL_LABEL"));

        setColumns((Column[]) list.toArray(new Column[list.size()]));
        
        // numCols is 4, and each row array below follows this column order.
        int numCols = list.size();

        // Get all of the reports.
        RepositoryResult tasks = null;
        try {
            AttributeCondition[] attrConds = null;

            // For Compliance Reports, use the generic "ComplianceReport" subtype.
            String reptype = null;
            // Compliance tasks are matched by the "ComplianceReport" subtype and all other
            // families by "SUBTYPE_REPORT_TASK".
            if (getReportType().equals("ComplianceReport")) {
                reptype= "ComplianceReport";
            } else {
                reptype = "SUBTYPE_REPORT_TASK";
            }
            
            attrConds = new AttributeCondition[] 
                        {new AttributeCondition(Attribute.SUBTYPE, AttributeCondition.Operator.EQUALS, reptype)}; 
 
            tasks = s.listObjects(Type.TASK_INSTANCE, attrConds);
        }
        catch (Throwable th) {
            // Any failure while listing is shown as the table error. tasks then stays null and the
            // method returns below, leaving the top selector and columns in place with no rows or
            // bottom buttons.
            String error = th.toString();
            setError(error);
        }
        if (tasks == null) {
            return;
        }
        
        boolean editAllowed = false;
        boolean deleteAllowed = false;
            
        // Rights are read from the first task only, and the result decides multi-select and the
        // Terminate and Delete buttons for every row.
        if(tasks.hasNext()) {
            //Check the rights on the first object in the list
            RepositoryResult.Row tirow = tasks.next();
            if (tirow != null) {
                PersistentObject obj = s.getObject(Type.TASK_INSTANCE, tirow.getIdOrName());
                 
                // check if user can modify or delete the object
                try {
                    // A denied right throws WSAuthorizationException, and the empty catch leaves
                    // the flag false. Other exceptions propagate out of generate.
                    s.checkPermission(obj, Right.MODIFY);
                    editAllowed = true;
                    setMultiSelect(true);
                } catch (WSAuthorizationException wax) {}
            
                try {
                    s.checkPermission(obj, Right.DELETE);
                    deleteAllowed = true;
                } catch (WSAuthorizationException wax) {}
            }
            
            //The first row was used to check permissions, reset the list 
            tasks.resetIteration();
        }
        ArrayList rowList = new ArrayList();
        while (tasks != null && tasks.hasNext()) {
            // A fresh array is needed per row because each Row keeps a reference to its own data.
            Object[] rowData = new Object[numCols];
            RepositoryResult.Row row = tasks.next();
            if (row == null ) {
               continue;
            }
            WSAttributes attrs = row.getAttributes();
            rowData[0] = row.getName();
            rowData[1] = (String)attrs.getValue("owner");
            String state = (String) attrs.getValue("state");
             // Uses the catalog display name when the state has one, and otherwise shows the raw
             // state string.
             String state_dispnamekey = TaskState.getDisplayNameKey(state);
            String state_dispname = null;
            if (state_dispnamekey != null) {
                state_dispname = Catalog.format(s.getLocale(), state_dispnamekey);
            } else {
                state_dispname = state;
            }
            // An executing task whose "terminated" attribute is "true" is shown with the
            // terminated label instead of its state.
            if (state.equals("executing"))
            {
                String terminated = (String)attrs.getValue("terminated");
                if ((terminated != null) && terminated.equals("true"))
                    state_dispname = Catalog.format(s.getLocale(), "UI_TASKS_JAVA_STATE_TERMINATED");
            }
            rowData[2] = state_dispname;

            // The stored date string is parsed and reformatted for the session locale. If parsing
            // or formatting fails, the raw string is shown unchanged.
            String dateString = (String)attrs.getValue("date");
            if (dateString != null) {
                try {
                    Date date = Util.stringToDate(dateString);
                    dateString = DateTime.format(date, 9, s.getLocale());
                } catch (Exception e) {
                    // Ignored.
                }
            }
            rowData[3] = dateString;
            // Rows are keyed by the repository id, while column 0 shows the task name.
            rowList.add(new Row(row.getId(), rowData));
        }
        // Rows are set and sorted only when at least one task produced a row; otherwise no rows
        // are set.
        if (rowList.size() > 0) {
            Row[] rows = new Row[rowList.size()];
            rows = (Row[])rowList.toArray(new Row[rowList.size()]);
            
            setRows(rows);
            sort();
        }
        
        list.clear();
        // The bottom selector repeats the top one under the name "BottomReportType", using the
        // same values and the same current choice.
        if (selectReportType != null) {
            list.add(new Table.SelectButton("BottomReportType", typeDisplayLabels, typeLabels, rt,
                    true, Catalog.format(s.getLocale(), "UI_REPORTS_REPORT_TYPE_LABEL")));
        }

        if (editAllowed) {
            list.add(new Table.Button("Terminate", "UI_REPTS_JAVA_TERMINATE"));
        }
        
        if (deleteAllowed) {
            list.add(new Table.Button("Delete", "UI_REPTS_JAVA_DELETE"));
        }

        // Bottom buttons are set only when there is a selector or a permitted action.
        if (list.size() > 0) {
            setButtons((Table.Button[]) list.toArray(new Table.Button[list.size()]));
        }
    }
}
