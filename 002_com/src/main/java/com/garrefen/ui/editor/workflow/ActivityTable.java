/*
 * Lists a workflow process's activities in a two-column table and returns the edited rows as an
 * array. The model copies the process's activity array into its row list, InfoTable edits that
 * list with dialogs obtained from the module through this controller, and getActivities reads it
 * back.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.ObjectDialog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Workflow activity table.
 */
public class ActivityTable extends InfoTable implements InfoTable.Controller {
    public static final String code_id = "$Id: ActivityTable.java,v 1.5 2008/11/05 21:57:22 devuser Exp $";
    transient WorkflowModule _module;

    public ActivityTable(WorkflowModule m, WFProcess p) {
        super(null, "Activities", null, true, true);

        _module = m;
        setModel(new ActivityModel(p));
        setController(this);
    }

    public ObjectDialog getDialog(Window owner, Object obj) {
        return _module.getDialog(owner, obj);
    }

    public WFProcess.Activity[] getActivities() {
        return ((ActivityModel) getModel()).getActivities();
    }

    public static class ActivityModel extends DefaultModel {
        /**
         * Headers for columns 0 and 1 of getValueAt.
         */
        public final String[] COLUMNS = { "Name", "Type" };

        public ActivityModel(WFProcess process) {
            setColumns(COLUMNS);
            List rows = new ArrayList();
            WFProcess.Activity[] array = process.getActivities();
            // A null activity array gives an empty row list.
            if (array != null)
                rows.addAll(Arrays.asList(array));
            setRows(rows);
        }

        public Object getValueAt(Object row, int col) {
            Object value = null;
            WFProcess.Activity obj = (WFProcess.Activity) row;
            switch (col) {
            case 0:
                value = obj.getName();
                break;
            // The Type column is always blank; only the name is shown.
            case 1:
                value = null;
                break;
            }
            return value;
        }

        /**
         * New rows start as empty activities.
         */
        public Object newObject() {
            return new WFProcess.Activity();
        }

        /**
         * Returns null rather than an empty array when the list has no rows.
         */
        public WFProcess.Activity[] getActivities() {
            WFProcess.Activity[] array = null;
            List rows = getRows();
            if (rows != null && rows.size() > 0)
                array = (WFProcess.Activity[]) rows.toArray(
                                                            new WFProcess.Activity[rows.size()]);
            return array;
        }
    }
}
