/*
 * Shows the results of a WFProcess.Action in an editable table. ResultModel holds the action's
 * ActionResult objects as rows, and the table acts as its own controller, asking the workflow
 * module for each row's dialog. getResults gives the edited rows back as an array, or null when
 * there are none.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.ObjectDialog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResultTable extends InfoTable implements InfoTable.Controller 
{
    ////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ////////////////////////////////////////////////////////////////////////

    public static final String code_id = 
        "$Id: ResultTable.java,v 1.5 2008/11/05 21:57:22 devuser Exp $";

    ////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    ////////////////////////////////////////////////////////////////////////

    transient WorkflowModule _module;

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ////////////////////////////////////////////////////////////////////////

    public ResultTable(WorkflowModule m, WFProcess.Action action)
    {
        super(null, "Results", null, true, true);
        _module = m;
        setModel(new ResultModel(action));
        // The table is its own controller, so row editing goes through getDialog below.
        setController(this);
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // InfoTable.Controller
    //
    ////////////////////////////////////////////////////////////////////////

    public ObjectDialog getDialog(Window owner, Object obj) 
    {
        // Delegates choosing the dialog for a row object to the workflow module.
        return _module.getDialog(owner, obj);
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ////////////////////////////////////////////////////////////////////////

    public WFProcess.ActionResult[] getResults() {
        return ((ResultModel)getModel()).getResults();
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // DefaultModel
    //
    ////////////////////////////////////////////////////////////////////////

    public static class ResultModel extends InfoTable.DefaultModel 
    {
        public final String COLUMNS[] = { 
            "Name",
            "Type",
            "Value",
        };

        public ResultModel(WFProcess.Action action)
        {
            super();
            setColumns(COLUMNS);

            List rows = new ArrayList();
            // An action with no results starts with an empty row list rather than null.
            WFProcess.ActionResult array[] = action.getResults();
            if (array != null) {
                rows.addAll(Arrays.asList(array));
            }
            setRows(rows);
        }

        /**
         * Column 1 shows the type's display name, so "error" shows as "Error" and a null type as
         * "Data". Column 2 shows the value's text, or null when there is no value.
         */
        public Object getValueAt(Object row, int col)
        {
            Object value = null;
            WFProcess.ActionResult obj = (WFProcess.ActionResult)row;
            switch (col) {
            case 0: value = obj.getName(); break;
            case 1: value = ResultDialog.getDisplayName(obj.getType()); break;
            case 2:
                {
                    value = obj.getValue();
                    if (value != null) {
                        value = value.toString();
                    }
                }
                break;
            case 3: value = obj.getResultName(); break;
            }
            return value;
        }

        public Object newObject() {
            return new WFProcess.ActionResult();
        }

        /**
         * Returns null rather than an empty array when there are no rows.
         */
        public WFProcess.ActionResult[] getResults() {
            WFProcess.ActionResult[] array = null;
            List rows = getRows();
            if ((rows != null) && (rows.size() > 0)) {
                array = (WFProcess.ActionResult[])rows.toArray(new WFProcess.ActionResult[rows.size()]);
            }
            return array;
        }
    }
}
