/*
 * Builds the table of scanner task templates that the user can run. generate checks the subject's
 * MODIFY and DELETE rights on RiskReportTask once, and those answers decide three things for every
 * row: whether the name becomes an edit link, which buttons appear, and whether multi-select is
 * on. It lists the Scanner task templates, turns each one into a four-cell row and sorts the rows.
 * It then builds a selector of risk report task definitions that a user with edit rights can
 * choose from.
 */
package com.garrefen.ui.web.riskanalysis;

import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttributes;
import com.garrefen.session.Session;
import com.garrefen.ui.Table;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  RunScanTable is used to create the list of available scan task templates.  
 */
public class RunScanTable extends Table {

    public static final String code_id = "$Id: RunScanTable.java,v 1.5 2008/11/05 21:57:47 devuser Exp $";

    //--------------------------------------------------------------------------
    // METHODS
    //--------------------------------------------------------------------------

    @Override
    public void generate(HttpSession hs, ServletRequest req, Session s, HttpServletResponse response)
            throws GarrefenException {
        boolean editAllowed = false;
        boolean deleteAllowed = false;

        // The rights are checked against the type name, not against each template, so they apply
        // to the whole table alike; with edit rights the name cells are built below as explicit
        // LinkCell objects.
        if (s.subjectHasRight("RiskReportTask", Right.MODIFY)) {
            editAllowed = true;
            setGenerateLinks(false);
        }
        // Independent of the edit check, so a user may delete without being able to edit or
        // create.
        deleteAllowed = s.subjectHasRight("RiskReportTask", Right.DELETE);

        // Set the columns.
        ArrayList list = new ArrayList();
        list.add(new Column("Run Report", "UI_RUNSCANTABLE_COL_LABEL_RUNREPORT"));
        list.add(new Column("Report Name", "UI_RUNSCANTABLE_COL_LABEL_REPORTNAME"));
        list.add(new Column("Scan Type", "UI_RUNSCANTABLE_COL_LABEL_SCANTYPE"));
        list.add(new Column("Summary", "UI_RUNSCANTABLE_COL_LABEL_SUMMARY"));
        // toArray copies the columns into their own array, so clearing and reusing list for the
        // buttons further down does not change the columns; numCols sizes every rowData array to
        // match.
        setColumns((Column[]) list.toArray(new Column[list.size()]));
        int numCols = list.size();

        // Search for the task templates of the Scanner task type
        AttributeCondition[] attrConds = null;
        // Only templates whose task type equals Scanner are listed.
        attrConds =
                new AttributeCondition[] { new AttributeCondition(Attribute.TASK_TYPE, AttributeCondition.Operator.EQUALS, "Scanner") };

        RepositoryResult taskTemplates = null;
        taskTemplates = s.listObjects(Type.TASK_TEMPLATE, attrConds);
        if (taskTemplates != null) {
            // The template id is attached to this base URL for each edit link.
            String baseURL = "reports/modscan.jsp?newView=true";

            ArrayList rowList = new ArrayList();
            // Walk through all of the scan templates getting the user visible 
            // information
            while (taskTemplates.hasNext()) {
                RepositoryResult.Row row = taskTemplates.next();
                if (row != null) {
                    Object[] rowData = new Object[numCols];
                    WSAttributes attrs = row.getAttributes();
                    // The display name of the definition is preferred; the plain definition name
                    // is used when no display name is set.
                    String defName =
                            WSAttributes.getValueAsString(attrs, Attribute.DEFDISPLAYNAME);
                    if (defName == null) {
                        defName =
                                WSAttributes.getValueAsString(attrs, Attribute.DEFNAME);
                    }
                    String templateName = row.getName();
                    String templateId = row.getId();

                    String description =
                            WSAttributes.getValueAsString(attrs,
                                    Attribute.DESCRIPTION);

                    // Each row's Run button carries the template id, so the action knows which
                    // template to run.
                    rowData[0] = new ActionButton("Run", "UI_RUN_LABEL", "Run", templateId);
                    if (editAllowed) {
                        // Create the edit link when the requestor has edit rights
                        rowData[1] = new LinkCell(templateName, baseURL, templateId, null);
                    } else {
                        rowData[1] = templateName;
                    }
                    rowData[2] =
                            Catalog.format(s.getLocale(), defName, null, defName);
                    rowData[3] = description;

                    // Rows are added with a null id, unlike ScanResultsTable, which passes the
                    // object id.
                    rowList.add(new Row(null, rowData));
                }
            }

            Row[] rows = null;
            rows = (Row[]) rowList.toArray(new Row[rowList.size()]);
            setRows(rows);
            // Sorting happens after setRows so that it works on the complete row set.
            sort();
        }

        // Add the Scan and Delete buttons.
        list.clear();
        // The new-report selector is built only for users with edit rights.
        if (editAllowed) {
            // Search for Risk Report task definitions
            RepositoryResult taskDefs = null;
            taskDefs = s.listObjects(Type.RISK_REPORT_TASK);
            SelectButton newButton = null;
            if (taskDefs != null) {
                // Construct a list of defintion names and their labels
                ArrayList itemList = new ArrayList();
                ArrayList itemLabelList = new ArrayList();
                while (taskDefs.hasNext()) {
                    RepositoryResult.Row row = taskDefs.next();
                    if (row == null) {
                        continue;
                    }
                    String defName = row.getName();
                    // itemList.contains skips a definition name already seen, so a name that
                    // appears twice yields one entry, and ResourceScanner is never offered.
                    if (defName != null && !itemList.contains(defName)) {
                        // Exclude the generic ResourceScanner definition
                        if (!defName.equals("ResourceScanner")) {
                            itemList.add(defName);
                            String label = row.getDisplayName();
                            if (label == null) {
                                label = defName;
                            }
                            itemLabelList.add(label);
                        }
                    }
                }

                // items and itemLabels are parallel arrays: a label and its definition name share
                // the same index, because both lists grow together inside the same if.
                String[] items =
                        (String[]) itemList.toArray(new String[itemList.size()]);
                String[] itemLabels =
                        (String[]) itemLabelList.toArray(new String[itemLabelList.size()]);
                // newButton stays null only when listObjects returned null; an empty result still
                // gives a selector with no choices.
                newButton = new SelectButton(itemLabels, items);
                newButton.setSortNames(true);
            } // if (taskDefs...
            if (newButton != null) {
                list.add(newButton);
            }
        }
        // The Delete button depends only on the DELETE right.
        if (deleteAllowed) {
            list.add(new Button("Delete", "UI_REPTS_JAVA_DELETE"));
        }

        if (list != null && list.size() > 0) {
            setButtons((Button[]) list.toArray(new Button[list.size()]));
        }

        // Multi-select and the link column at index 1, Report Name, are turned on only with edit
        // rights, matching the LinkCell cells built above.
        if (editAllowed) {
            setMultiSelect(true);
            setLinkColumn(1);
        }
        
    } // generate(HttpSession hs, ...
    
}
