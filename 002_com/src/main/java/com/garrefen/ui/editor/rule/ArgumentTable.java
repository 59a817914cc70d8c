/*
 * Shows a rule's arguments as a three-column table that lets the user add and edit them.
 * ArgumentModel binds the rows to the rule's argument list and turns each argument into column
 * text. The table acts as its own controller, so edit dialogs for rows are requested from the
 * module given at construction.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.object.Rule;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.InfoTable;
import com.garrefen.ui.editor.util.ObjectDialog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class ArgumentTable extends InfoTable implements InfoTable.Controller {

    public static final String code_id = "$Id: ArgumentTable.java,v 1.6 2008/11/05 21:57:16 devuser Exp $";

    public ArgumentTable(Module module, Rule rule) {
        super(null, "Arguments", null, true, true);

        _module = module;

        setModel(new ArgumentModel(rule));
        // Registering itself as controller routes dialog requests to getDialog below.
        setController(this);
    }

    public ObjectDialog getDialog(Window owner, Object object) {
        return _module.getDialog(owner, object);
    }
    
    public List getArguments() {
        return ((ArgumentModel)getModel()).getArguments();
    }

    transient Module _module;

    private static final long serialVersionUID = -4572689695689521901L;

    public static class ArgumentModel extends DefaultModel {

        public ArgumentModel(Rule rule) {

            // COLUMNS is an instance field, so its initializer has already run when the
            // constructor body reaches this line.
            setColumns(COLUMNS);

            List args = rule.getArguments();
            // A rule without arguments gets a new empty list first, so the rows are never null and
            // the rule itself now holds a list.
            if ( args == null ) {
                args = new ArrayList();
                rule.setArguments(args);
            }
            setRows(args);
        }

        public Object getValueAt(Object rowObj, int col) {

            Object value = null;
            Rule.Argument arg = (Rule.Argument)rowObj;
            // Column 0 is the name and column 1 the value text; every other index falls through to
            // the comments. A null value yields null, not the string "null".
            if (col == 0) 
                value = arg.getName();
            else if (col == 1) {
                Object o = arg.getValue();
                if ( o != null )
                    value = o.toString();
            } else
                value = arg.getComments();

            return value;
        }
       
        /**
         * Rows added through the table start as an empty Rule.Argument.
         */
        public Object newObject() {
            return new Rule.Argument();
        }

        /**
         * Returns the model's current rows, which is what getArguments on the table reports.
         */
        public List getArguments() {
            return getRows();
        }

        public final String[] COLUMNS = {
            "Name", "Value", "Comments"
        };

        private static final long serialVersionUID = 8888726010639546308L;

    }
}
