/*
 * Table of Variables with Name and Value columns. It acts as its own controller, so editing a row
 * opens a VariableDialog. VariableModel copies a given List or Variable[] into its rows. The value
 * column shows an italic "expression" label for variables with an initializer, otherwise the
 * value's string form. getVariables and getVariableArray read the current rows back from the
 * model.
 */
package com.garrefen.ui.editor.other;

import com.garrefen.object.Variable;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.ObjectDialog;

import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class VariableTable extends InfoTable implements InfoTable.Controller {

    public static final String code_id = 
        "$Id: VariableTable.java,v 1.5 2008/11/05 21:57:15 devuser Exp $";

    /**
     * Module handed to every VariableDialog this table opens.
     */
    transient Module _module;

    public VariableTable(Module m, Object o) {
        super(null, "Variables", null, true, true);
        _module = m;
        // The model is set before the controller.
        setModel(new VariableModel(o));
	setController(this);
    }

    /**
     * Same owner rule as LibraryModule.getDialog: a non-JDialog owner is cast to JFrame.
     * Non-Variable objects get null.
     */
    public ObjectDialog getDialog(Window owner, Object obj) {
        ObjectDialog d = null;
        if (obj instanceof Variable) {
            if (owner instanceof JDialog)
                d = new VariableDialog((JDialog)owner, _module, (Variable)obj);
            else
                d = new VariableDialog((JFrame)owner, _module, (Variable)obj);
        }
        return d;
    }

    public List getVariables() {
        return ((VariableModel)getModel()).getVariables();
    }

    /**
     * Returns null, not an empty array, when the table has no rows.
     */
    public Variable[] getVariableArray() {
        return ((VariableModel)getModel()).getVariableArray();
    }

    public static class VariableModel extends InfoTable.DefaultModel {

	public static final String SCRIPT_VALUE_INDICATOR = "expression";

        public static final Font EXPRESSION_FONT =
            new Font("SansSerif", Font.ITALIC, 12);

        public static final String[] COLUMNS = { "Name", "Value" };

        /**
         * Precondition: object is a List, a Variable[] or null. Its elements are added to a new
         * list, and null gives an empty table.
         */
        public VariableModel(Object object) {
            setColumns(COLUMNS);
            List rows = new ArrayList();
            if (object instanceof List) 
                rows.addAll((List)object);
            else if (object != null) {
                Variable[] array = (Variable[])object;
                rows.addAll(Arrays.asList(array));
            }
            setRows(rows);
        }

        /**
         * Precondition: row is a Variable. Column 1 shows the label in EXPRESSION_FONT instead of
         * the script whenever there is an initializer; otherwise it shows the value's toString, or
         * null for no value. Any other column index gives null.
         */
        public Object getValueAt(Object row, int col) {
            Object value = null;
            Variable obj = (Variable)row;
            switch(col) {
                case 0: value = obj.getName(); break;
                case 1:
                    if (obj.getInitializer() != null) {
                        JLabel l = new JLabel(SCRIPT_VALUE_INDICATOR);
                        l.setFont(EXPRESSION_FONT);
                        value = l;
                    }
                    else {
                        value = obj.getValue();
                        if (value != null)
                            value = value.toString();
                    }
                    break;
            }
            return value;            
        }

        /**
         * Rows added through the table start as a new, empty Variable.
         */
        public Object newObject() { 
            return new Variable();
        }

        public List getVariables() {
            // Returns the model's own row list.
            return getRows();
        }

        public Variable[] getVariableArray() {
            // For example, 3 rows give a Variable[3] in row order, while 0 rows or a null list
            // give null.
            Variable[] array = null;
            List rows = getRows();
            if (rows !=  null && rows.size() > 0) 
                array = (Variable[])rows.toArray(new Variable[rows.size()]);
            return array;
        }
    }
    
}
