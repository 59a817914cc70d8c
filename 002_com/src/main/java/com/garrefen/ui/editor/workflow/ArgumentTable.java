/*
 * Shows and edits a workflow action's arguments in a two-column Name/Value table. It merges the
 * action's own arguments with the argument definitions of the application that the registry links
 * to that action. The model builds one Row for each visible definition, paired with the action
 * argument of the same name or with a new one filled from the definition's default. Action
 * arguments left over after that get rows of their own. The table is its own InfoTable.Controller
 * and passes dialog creation to the module, while the model hands out the argument inside a row
 * and swaps edited ones back in by identity. getArguments rebuilds the list to store, and
 * refreshModel rebuilds the rows when the application changes.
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
 * A table that combines the argument definitions of the registered
 * application with the arguments of an action, so both can be displayed.
 */
public class ArgumentTable extends InfoTable implements InfoTable.Controller {

    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    public static final String code_id = 
        "$Id: ArgumentTable.java,v 1.5 2008/11/05 21:57:22 devuser Exp $";

    //--------------------------------------------------------------------------
    //
    // Constructor
    //
    //--------------------------------------------------------------------------

    /**
     * Constructor
     * @param module            The command module for the editor
     * @param action            The action that owns the arguments.
     */
    public ArgumentTable(WorkflowModule module, WFProcess.Action action) {
        super(null, "Arguments", null, true, true);

        // Used later by refreshModel and getDialog; the field is transient, so Java serialization
        // skips it.
        _module = module;

        // The table registers itself as controller, which is how InfoTable reaches getDialog
        // below.
        setModel(new ArgumentModel(module, action));
        setController(this);
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    /**
     * Refreshes the model of the table based on the specified action.  This is
     * used when the application changes and new arguments have to be shown.
     * @param action            The action that owns the arguments.
     */
    public void refreshModel(WFProcess.Action action) {
        // A new model re-derives every row from the action and from the application the registry
        // now returns for it; edits held only in the previous model's rows are not carried over.
        setModel(new ArgumentModel(_module, action));
    }
    
    /**
     * Returns a dialog used for editing rows.
     */   
    public ObjectDialog getDialog(Window parent, Object row) {
        // Dialog creation is passed entirely to the module.
        return _module.getDialog(parent, row);
    }
    
    public WFProcess.Argument[] getArguments() {
        // Relies on the model being an ArgumentModel, which the constructor and refreshModel both
        // install; the result may be null, as ArgumentModel.getArguments returns.
        return ((ArgumentModel)getModel()).getArguments();
    }

    //--------------------------------------------------------------------------
    //
    // Members
    //
    //--------------------------------------------------------------------------

    /** The command module for the editor  */
    transient WorkflowModule _module;

    //--------------------------------------------------------------------------
    //
    // ArgumentModel class
    //
    //--------------------------------------------------------------------------

    public static class ArgumentModel extends InfoTable.DefaultModel {

        //----------------------------------------------------------------------
        //
        // Constants
        //
        //----------------------------------------------------------------------

        public static final String SCRIPT_VALUE_INDICATOR = 
            "expression";

        /**
         * Help text set on the synthetic definition that buildRows creates for an action argument
         * the application does not define.
         */
        public static final String UNDEFINED_ARG_COMMENTS = 
            "No help availalable.";
        
        /**
         * Column order matches the indices getValueAt tests: 0 is Name, 1 is Value.
         */
        public static final String[] ARGUMENT_COLUMNS = new String[] {
            "Name", "Value"
        };

        //----------------------------------------------------------------------
        //
        // Constructor
        //
        //----------------------------------------------------------------------

        /**
         * Constructor
         * @param action            The action that owns the arguments.
         */
        public ArgumentModel(WorkflowModule module, WFProcess.Action action) {
            // _application is looked up once here and may be null; then every action argument
            // becomes an undefined row and newObject always offers a new argument.
            WorkflowRegistry reg = module.getRegistry();
            _application = reg.getApplication(action, false);

            setColumns(ARGUMENT_COLUMNS);
            buildRows(action);
        }

        //----------------------------------------------------------------------
        //
        // Methods
        //
        //----------------------------------------------------------------------

        public WFProcess.Argument[] getArguments() {
            // Builds the list in three parts: the application's op, then hidden definitions that
            // carry a value (these never have rows, so they are added here), then each row whose
            // argument has a value or an expression. For example, op send, hidden mode=x and rows
            // to=a and cc (no value) give [op=send, mode=x, to=a].
            WFProcess.Argument[] array = null;
            List arglist = new ArrayList();
            
            if ( _application != null ) {
                if ( _application.getOp() != null ) {
                    WFProcess.Argument arg = new WFProcess.Argument();
                    arg.setName("op");
                    arg.setValue(_application.getOp());
                    arglist.add(arg);
                }
                
                List argdefs = _application.getArguments();
                if ( argdefs != null ) {
                    for ( int i = 0; i < argdefs.size(); i++ ) {
                        WorkflowRegistry.Argument def = 
                            (WorkflowRegistry.Argument)argdefs.get(i);
                        
                        // Hidden definitions with no value are dropped; buildRows removed the
                        // first action argument matching a hidden name, so the definition's value
                        // takes its place.
                        if ( (def.isHidden()) && (def.getValue() != null) ) {
                            WFProcess.Argument arg = new WFProcess.Argument();
                            arg.setName(def.getName());
                            arg.setValue(def.getValue());
                            arglist.add(arg);
                        }
                    }
                }
            }

            List rows = getRows();
            if ( rows != null ) {
                for ( int i = 0; i < rows.size(); i++ ) {
                    Row row = (Row)rows.get(i);
                    WFProcess.Argument arg = row.getArgument();
                    // A row from a definition with no default that was never edited holds an empty
                    // argument and is left out; a default copied in by the Row constructor counts
                    // as a value and is kept.
                    if ( (arg.getValue() != null) || 
                         (arg.getExpression() != null) ) {
                        arglist.add(arg);
                    }
                }
            }

            // An empty result comes back as null, not as a zero-length array, so callers must
            // handle null.
            if ( arglist.size() > 0 ) {
                array = (WFProcess.Argument[])
                    arglist.toArray(new WFProcess.Argument[arglist.size()]);
            }
            return array;
        }

        /**
         * Works on a copy of the action's arguments so matched entries can be removed; whatever is
         * left after the definitions are walked becomes an undefined row. Rows follow the
         * registry's definition order, then the action's order for leftovers.
         */
        private void buildRows(WFProcess.Action action) {
            List rows = new ArrayList();

            List args = new ArrayList();
            WFProcess.Argument[] argarray = action.getArguments();
            
            if ( argarray != null ) {
                // Arrays.asList is fixed-size, so its entries are copied into an ArrayList to
                // allow the remove calls below.
                args.addAll(Arrays.asList(argarray));
            }

            if ( _application != null ) {
                List argdefs = _application.getArguments();
                if ( argdefs != null ) {
                    for ( int i = 0; i < argdefs.size(); i++ ) {
                        WorkflowRegistry.Argument def = 
                            (WorkflowRegistry.Argument)argdefs.get(i);
                
                        // Only the first argument with the definition's name is matched; a second
                        // argument with that name stays in args and gets its own undefined row
                        // later.
                        WFProcess.Argument arg = findArgument(args, def );
                        
                        if ( def.isHidden() ) {
                            if ( arg != null ) {
                                // A hidden definition consumes its matching argument, so that
                                // argument shows neither as a definition row nor as a leftover.
                                args.remove(arg);
                            }
                        }
                        else {
                            // A null arg is replaced inside Row by a new argument holding the
                            // definition's name and default. For example, definitions a (visible)
                            // and h (hidden) with action arguments a, h and z yield rows a and z.
                            rows.add(new Row(def, arg));
                            if ( arg != null ) {
                                args.remove(arg);
                            }
                        }
                    }
                }
            }
            
            for ( int i = 0; i < args.size(); i++ ) {
                WFProcess.Argument arg = (WFProcess.Argument)args.get(i);
                // Skip 'op' when the application supplies its own operation
                if ( "op".equals(arg.getName()) && (_application != null) && 
                     (_application.getOp() != null) ) {
                    // getArguments already puts the application's op first, so a row for the
                    // action's own op would make op appear twice.
                    continue;
                }
                // Leftover arguments get a synthetic definition whose display name is the
                // argument's name, for the Name column, plus the help text; its own name stays
                // unset.
                WorkflowRegistry.Argument def = 
                    new WorkflowRegistry.Argument();
                def.setDisplayName(arg.getName());
                def.setComments(UNDEFINED_ARG_COMMENTS);
                rows.add(new Row(def, arg));
            }

            setRows(rows);
        }

        /**
         * Matches by name with equals; arguments with a null name never match, and a null def name
         * matches nothing. Returns null when args is null or no name matches.
         */
        private WFProcess.Argument findArgument(List args, 
                                                WorkflowRegistry.Argument def) {
            WFProcess.Argument found = null;
            
            if ( args != null ) {
                for ( int i = 0; i < args.size(); i++ ) {
                    WFProcess.Argument arg = (WFProcess.Argument)args.get(i);
                    if ( arg.getName() != null ) {
                        if ( arg.getName().equals(def.getName()) ) {
                            found = arg;
                            break;
                        }
                    }
                }
            }
            
            return found;
        }

        public Object getValueAt(int rownum, int col) {
            Object value = null;

            Row row = (Row)getRows().get(rownum);
            WorkflowRegistry.Argument def = row.getDefinition();
            WFProcess.Argument arg = row.getArgument();

            // Name prefers the definition's display name, then its name; rows added by
            // insertRowInternal have no definition and use the argument's name.
            if ( col == 0 ) { // Name
                if ( def != null ) {
                    value = def.getDisplayName();
                    if ( value == null ) {
                        value = def.getName();
                    }
                }
                else if ( arg != null ) {
                    value = arg.getName();
                }
            }
            else if ( col == 1 ) { // Value
                if ( arg != null ) {
                    // An expression wins over a value and is shown as the fixed
                    // SCRIPT_VALUE_INDICATOR text, not its content.
                    if ( arg.getExpression() != null ) {
                        value = SCRIPT_VALUE_INDICATOR;
                    }
                    else {
                        value = arg.getValue();
                        if ( value != null ) {
                            value = value.toString();
                        }
                    }
                }
                else if ( def != null ) {
                    // The Row constructor never leaves the argument null, so this default shows
                    // only after setArgument has stored null.
                    value = def.getValue();
                }
            }

            // Any column other than 0 or 1 yields null.
            return value;
        }

        public Object newObject() {
            Object obj = null;
            
            // A new blank argument is offered only when no application is registered or the
            // application accepts random arguments; otherwise null is returned.
            if ( (_application == null) || (_application.isRandomArguments()) ) {
                obj = new WFProcess.Argument();
            }

            return obj;
        }
        
        public Object getRowObject(int rownum) {
            // Unwraps the Row so callers get the WFProcess.Argument; a null Row gives null.
            Row row = (Row)super.getRowObject(rownum);
            return (row != null) ? row.getArgument() : null;
        }

        protected void replaceRowInternal(Object original, Object neu) {
            List rows = getRows();
            if ( rows != null ) {
                for ( int i = 0; i < rows.size(); i++ ) {
                    Row row = (Row)rows.get(i);
                    WFProcess.Argument arg = row.getArgument();
                    // Matching is by identity, so original must be the exact instance getRowObject
                    // handed out; only the first match is replaced, and the row keeps its
                    // definition, so the Name column still follows that definition.
                    if ( arg == original ) {
                        row.setArgument((WFProcess.Argument)neu);
                        break;
                    }
                }
            }
        }

        protected void insertRowInternal(int selected, Object neu) {
            // Anything that is not a WFProcess.Argument, null included, is not inserted; an
            // accepted argument gets a row with no definition.
            if ( neu instanceof WFProcess.Argument ) {
                super.insertRowInternal(selected, new Row(null, (WFProcess.Argument)neu));
            }
        }

        //----------------------------------------------------------------------
        //
        // Members
        //
        //----------------------------------------------------------------------

        transient WorkflowRegistry.Application _application;

        //----------------------------------------------------------------------
        //
        // Row class
        //
        //----------------------------------------------------------------------

        public static class Row {
            /**
             * Pairs a definition with an argument; when arg is null, a new argument is made and,
             * if def is given, takes its name and default value, so a new Row never holds a null
             * argument.
             */
            public Row(WorkflowRegistry.Argument def, WFProcess.Argument arg) {
                if ( arg == null ) {
                    arg = new WFProcess.Argument();
                    if ( def != null ) {
                        arg.setName(def.getName());
                        arg.setValue(def.getValue());
                    }
                }
                
                _def = def;
                _arg = arg;
            }

            public WorkflowRegistry.Argument getDefinition() {
                return _def;
            }

            public WFProcess.Argument getArgument() {
                return _arg;
            }

            public void setArgument(WFProcess.Argument arg) {
                _arg = arg;
            }

            /**
             * Null for rows added through insertRowInternal.
             */
            WorkflowRegistry.Argument _def;
            WFProcess.Argument _arg;
        }

    }
}
