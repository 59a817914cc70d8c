/*
 * Lists an Activity's outgoing Transitions as a table of target name and whether a condition is
 * set, backed by TransitionModel. The model copies the Activity's transition array into its rows.
 * The table is its own controller and leaves dialog creation to the WorkflowModule. getTransitions
 * returns the current rows as an array.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.ObjectDialog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitionTable extends InfoTable implements InfoTable.Controller {

    public static final String code_id =
	"$Id: TransitionTable.java,v 1.5 2008/11/05 21:57:22 builder Exp $";

    // needed to show dialogs for editing workflow objects
    transient WorkflowModule _module;


    public TransitionTable(WorkflowModule m, WFProcess.Activity activity) {

        super(null, "Transitions", null, true, true);

        _module = m;
        setModel(new TransitionModel(activity));

        setController(this);
    }

    public ObjectDialog getDialog(Window owner, Object obj) {
	return _module.getDialog(owner, obj);
    }

    public WFProcess.Transition[] getTransitions() {
        return ((TransitionModel)getModel()).getTransitions();
    }

    //
    // Inner classes
    //

    public static class TransitionModel extends InfoTable.DefaultModel {

	/**
	 * The column order matches getValueAt: 0 is To and 1 is Condition.
	 */
	public final String[] TRANSITION_COLUMNS = { "To", "Condition" };

	public TransitionModel(WFProcess.Activity activity) {

	    setColumns(TRANSITION_COLUMNS);

	    List rows = new ArrayList();
            // A null transition array leaves the table empty instead of failing.
            WFProcess.Transition[] trans = activity.getTransitions();
            if (trans != null)
                rows.addAll(Arrays.asList(trans));
	    setRows(rows);
	}

	public Object getValueAt(Object row, int col) {
	    Object value = null;
	    WFProcess.Transition obj = (WFProcess.Transition)row;

	    switch (col) {
            case 0: value = obj.getTo(); break;
            case 1:
                // Only whether a condition exists is shown: "yes" for any condition, and a null
                // cell when there is none.
                value = (obj.getCondition() != null) ? "yes" : null;
                break;
            default: break;
	    }
	    return value;
	}

	/**
	 * New rows start as empty Transitions with no target.
	 */
	public Object newObject() {
	    return new WFProcess.Transition();
	}

        /**
         * Returns null, not an empty array, when there are no rows.
         */
        public WFProcess.Transition[] getTransitions() {
            WFProcess.Transition[] array = null;
            List rows = getRows();
            if (rows != null && rows.size() > 0) {
                array = (WFProcess.Transition[])rows.toArray(new WFProcess.Transition[rows.size()]);
            }
            return array;
        }

    }

}
