/*
 * Shows an activity's actions as a three-column table (name, kind, target) and hands the edited
 * rows back as an array. The constructor copies the activity's action array into the model's row
 * list. InfoTable then edits that list, asking this object, registered as its controller, for edit
 * dialogs, which come from the module. getActions reads the rows back out, and ActivityDialog
 * calls it at commit time to store the edited list on the activity.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExValueNode;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.ObjectDialog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Workflow action table.
 */
public class ActionTable extends InfoTable implements InfoTable.Controller {
    public static final String code_id = "$Id: ActionTable.java,v 1.6 2008/11/05 21:57:22 devuser Exp $";
    private static final long serialVersionUID = 7353385072703140963L;
    /**
     * Transient, so it is not written when the table is serialized; it is used only to supply edit
     * dialogs.
     */
    transient WorkflowModule _module;

    public ActionTable(WorkflowModule m, WFProcess.Activity activity) {
        super(null, "Actions", null, true, true);

        _module = m;
        setModel(new ActionModel(m, activity));
        setController(this);
    }

    public ObjectDialog getDialog(Window owner, Object obj) {
        return _module.getDialog(owner, obj);
    }

    public WFProcess.Action[] getActions() {
        return ((ActionModel) getModel()).getActions();
    }

    public static class ActionModel extends DefaultModel {
        private static final long serialVersionUID = -447475296900090035L;
        /**
         * Header order must match the column indexes 0, 1 and 2 handled in getValueAt.
         */
        public final String[] ACTION_COLUMNS =
            { "Name", "Type", "Application/Process" };
        transient WorkflowRegistry _registry;

        public ActionModel(WorkflowModule module, WFProcess.Activity activity) {
            _registry = module.getRegistry();
            setColumns(ACTION_COLUMNS);
            List rows = new ArrayList();
            WFProcess.Action[] array = activity.getActions();
            // A null action array yields an empty row list rather than a null one.
            if (array != null)
                rows.addAll(Arrays.asList(array));
            setRows(rows);
        }

        /**
         * The kind comes from the first test that matches: manual, then script expression, then
         * named subprocess, then subprocess expression, then application. An action matching none
         * still shows "script" with an empty third column. For example, an action with both an
         * expression and an application shows as "script" with no application listed.
         */
        public Object getValueAt(Object row, int col) {
            Object value = null;
            WFProcess.Action obj = (WFProcess.Action) row;
            String type = "script";
            String other = null;
            
            if (obj.isManual()) {
                type = "manual";
            } else if (obj.getExpression() != null) {
                type = "script";
            } else if (obj.getSubProcess() != null) {
                type = "subprocess";
                other = obj.getSubProcess();
            } else if (obj.getSubProcessExpression() != null) {
                type = "subprocess";
                ExNode exp = obj.getSubProcessExpression();
                // A constant expression shows its value, by name when it refers to an object; any
                // other expression shows the placeholder text.
                if (exp instanceof ExValueNode) {
                    Object v = ((ExValueNode)exp).getActualValue();
                    if (v instanceof ObjectRef) {
                        other = ((ObjectRef)v).getName();
                    } else {
                        other = v.toString();
                    }
                } else {
                    other = "*expression*";
                }
            } else if (obj.getApplication() != null) {
                type = "application";
                // Falls back to the raw application string when the registry returns no entry.
                WorkflowRegistry.Application app = _registry.getApplication(obj, false);
                if (app != null)
                    other = app.getName();
                else
                    other = obj.getApplication();
            }
            switch (col) {
            case 0:
                value = obj.getName();
                break;
            case 1:
                value = type;
                break;
            case 2:
                value = other;
                break;
            }
            return value;
        }

        public Object newObject() {
            return new WFProcess.Action();
        }

        /**
         * Returns null, not an empty array, when there are no rows.
         */
        public WFProcess.Action[] getActions() {
            WFProcess.Action[] array = null;
            List rows = getRows();
            if (rows != null && rows.size() > 0)
                array = (WFProcess.Action[]) rows.toArray(
                        new WFProcess.Action[rows.size()]);
            return array;
        }
    }
}
