/*
 * Shows an Action's Return objects as a two-column table of target and source, backed by
 * ReturnModel. The model copies the Action's Return array into a row list when it is built. The
 * table is its own controller and asks the WorkflowModule for the dialog that edits each row.
 * getReturns reads the current rows back as an array.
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
 * ReturnTable
 *
 * A table showing all Return objects configured for the given Action.
 */

public class ReturnTable extends InfoTable implements InfoTable.Controller {

    public static final String code_id =
	"$Id: ReturnTable.java,v 1.5 2008/11/05 21:57:22 builder Exp $";

    transient WorkflowModule _module;

    public ReturnTable(WorkflowModule m, WFProcess.Action action) {

        super(null, "Returns", null, true, true);

        _module = m;
        setModel(new ReturnModel(action));

        setController(this);
    }

    /**
     * Controller callback that leaves dialog choice entirely to the module, so the dialog shown
     * depends on how the module maps the row object.
     */
    public ObjectDialog getDialog(Window owner, Object obj) {
	return _module.getDialog(owner, obj);
    }

    public WFProcess.Return[] getReturns() {
        return ((ReturnModel)getModel()).getReturns();
    }

    //
    // Inner classes
    //

    public static class ReturnModel extends InfoTable.DefaultModel {

        /**
         * Shown in the From column in place of the source whenever a Return has an expression.
         */
        public static final String SCRIPT_VALUE_INDICATOR = "expression";

	public final static String[] COLUMNS = { "To", "From" };

	public ReturnModel(WFProcess.Action action) {

	    setColumns(COLUMNS);

	    // A null Return array from the Action gives an empty row list rather than a failure.
	    List rows = new ArrayList();
            WFProcess.Return[] array = action.getReturns();
            if (array != null)
                rows.addAll(Arrays.asList(array));
	    setRows(rows);
	}

	/**
	 * Column 0 is To and column 1 is From, or the expression marker; any other index gives null.
	 */
	public Object getValueAt(Object row, int col) {

	    Object value = null;
	    WFProcess.Return obj = (WFProcess.Return)row;

	    switch (col) {
            case 0: value = obj.getTo(); break;
            case 1:
                // scripted returns show a fixed marker instead of the source
                if (obj.getExpression() != null)
                    value = SCRIPT_VALUE_INDICATOR;
                else
                    value = obj.getFrom();
                break;
            default: break;
	    }
	    return value;
	}

	/**
	 * Rows added through the table start as empty Return objects.
	 */
	public Object newObject() {
	    return new WFProcess.Return();
	}

        /**
         * An empty or absent row list gives null, not a zero-length array, so callers must test
         * for null.
         */
        public WFProcess.Return[] getReturns() {
            WFProcess.Return[] array = null;
            List rows = getRows();
            if (rows != null && rows.size() > 0) {
                array = (WFProcess.Return[])rows.toArray(new WFProcess.Return[rows.size()]);
            }
            return array;
        }

    }

}
