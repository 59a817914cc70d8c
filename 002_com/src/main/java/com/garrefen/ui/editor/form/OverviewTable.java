/*
 * Lists every Form.Field in a form as a row of an editable JTable, finding the fields by walking
 * nested items depth first, with one column per entry of Model.COLUMNS. Each Column object reads
 * and writes one aspect of a field, mostly named properties on its FieldDisplay, so the model only
 * maps a row to a field and a column index to a Column. A cell edit goes from the JTable to
 * Model.setValueAt, then to the Column, then through notifyChanged to the registered Listener.
 * Whenever the form changes, rebuild must run so a new Model is built and column widths are
 * applied again. Right-clicks open a popup menu whose actions go to the FormModule.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.FieldDisplay;
import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.ui.editor.util.Dropable;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A panel with a JTable that displays an overview of the fields of a form.
 */
public class OverviewTable extends JPanel {

    public static final String code_id = "$Id: OverviewTable.java,v 1.4 2008/11/05 21:57:04 dev0001 Exp $";

    //////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////

    OverviewMenu _menu;

    /**
     * Marked transient together with _form, so neither the module nor the form is kept if this
     * panel is serialized.
     */
    transient FormModule _module;
    transient Form _form;

    JScrollPane _scroll;
    JTable _table;
    /**
     * Replaced on every rebuild; assimilate works on the current instance only.
     */
    Model _model;
    /**
     * At most one listener; setListener replaces any earlier one.
     */
    Listener _listener;

    //////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////

    public OverviewTable(FormModule module, Form form) {
        _module = module;
        _form = form;

        setLayout(new BorderLayout());

        _menu = new OverviewMenu();

        _table = new JTable();
        // With columns auto-created from the model, each setModel in rebuild discards the old
        // TableColumns, which is why sizeColumns has to run after every model change.
        _table.setAutoCreateColumnsFromModel(true);
        _table.setCellSelectionEnabled(false);
        // Auto-resize is off so the preferred widths set by sizeColumns are kept, and a wide table
        // scrolls horizontally instead of squeezing its columns.
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _table.setRowSelectionAllowed(false);
        _table.addMouseListener(new MyListener());

        // scrollit is set to true, so the scroll pane branch runs and _scroll is set; outside a
        // JScrollPane a JTable does not show its header, so the else branch would add the header
        // at the north itself.
        boolean scrollit = true;
        if (scrollit) {
            _scroll = new JScrollPane(_table);
            add(_scroll, BorderLayout.CENTER);
            // A second MyListener on the viewport lets a right-click in the empty area under the
            // last row open the same menu.
            _scroll.getViewport().addMouseListener(new MyListener());
        }
        else {
            add(_table, BorderLayout.CENTER);
            add(_table.getTableHeader(), BorderLayout.NORTH);
        }

        // Builds the first model from the given form; a null form gives an empty table that still
        // shows the column headers.
        rebuild();
    }

    public void setDropableHandler(Dropable.Handler h) {
        // The handler is attached to the table and, when there is one, to the viewport, so drops
        // over the empty area below the rows also reach it.
        new Dropable(_table, h);
        if (_scroll != null)
            new Dropable(_scroll.getViewport(), h);
    }

    public void setListener(Listener l) {
        _listener = l;
    }

    /**
     * Called by Model.setValueAt after each cell edit; does nothing until setListener has been
     * called.
     */
    public void notifyChanged() {
        if (_listener != null)
            _listener.overviewTableChanged();
    }

    public void forwardMouseListener(MouseListener l) {
        // The listener is added to the table only, not to the viewport, so clicks below the last
        // row do not reach it.
        _table.addMouseListener(l);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Initialization
    //
    //////////////////////////////////////////////////////////////////////

    public void rebuild() {
        // A fresh Model re-reads the whole item tree of _form; there is no incremental update, so
        // any structural change to the form needs this call.
        _model = new Model(this, _form);
        _table.setModel(_model);

        // Must follow setModel: auto-created columns start at the default width, and only here do
        // TitleColumn and NameColumn get their 200.
        sizeColumns();
    }

    public void setObject(Form form) {
        // Compared by reference, so passing the same form again after editing its items does not
        // rebuild; call rebuild directly in that case.
        if (form != _form) {
            _form = form;
            rebuild();
        }
    }

    private void sizeColumns() {
        // The cast holds because only rebuild sets the table's model, and it always sets a Model.
        Model m = (Model)_table.getModel();
        TableColumnModel cm = _table.getColumnModel();

        for (int i = 0; i < cm.getColumnCount(); i++) {
            int w = m.getPreferredWidth(i);
            // A width of 0 keeps JTable's default; of the current columns only Title and Name
            // return a positive width, 200 each.
            if (w > 0) {
                TableColumn tc = cm.getColumn(i);
                tc.setPreferredWidth(w);
            }
        }
    }

    public void assimilate(Object old, Object neu) {
        // Only replacements of Form.Field objects matter because only fields are rows; the row
        // keeps its position and the table is repainted, with no model event fired.
        if (old instanceof Form.Field) {
            _model.assimilate(old, neu);
            _table.repaint();
        } 
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Menu
    //
    //////////////////////////////////////////////////////////////////////

    public class OverviewMenu extends JPopupMenu {
       /**
        * Each action reads _module and _form when the item is chosen, not when the menu is built,
        * so the single menu follows later setObject calls.
        */
       public OverviewMenu() {
            JMenu menu;
            JMenuItem item;

            menu = new JMenu("New");
            add(menu);

            item = new JMenuItem("Field");
            item.addActionListener(new ActionListener() { 
                public void actionPerformed(ActionEvent e) {
                    // The same pattern repeats for each New entry: a fresh item of the chosen kind
                    // is passed to menuNew together with the current form and 1.
                    _module.menuNew(_form, new Form.Field(), 1);
                }
            });
            menu.add(item);

            item = new JMenuItem("Loop");
            item.addActionListener(new ActionListener() { 
                public void actionPerformed(ActionEvent e) {
                    _module.menuNew(_form, new Form.Loop(), 1);
                }
            });
            menu.add(item);

            item = new JMenuItem("Expression");
            item.addActionListener(new ActionListener() { 
                public void actionPerformed(ActionEvent e) {
                    _module.menuNew(_form, new Form.Expression(), 1);
                }
            });
            menu.add(item);

            item = new JMenuItem("Form Reference");
            item.addActionListener(new ActionListener() { 
                public void actionPerformed(ActionEvent e) {
                    _module.menuNew(_form, new Form.FormRef(), 1);
                }
            });
            menu.add(item);

            item = new JMenuItem("Field Reference");
            item.addActionListener(new ActionListener() { 
                public void actionPerformed(ActionEvent e) {
                    _module.menuNew(_form, new Form.FieldRef(), 1);
                }
            });
            menu.add(item);

            this.addSeparator();

            item = new JMenuItem("Paste");
            item.addActionListener(new ActionListener() { 
                public void actionPerformed(ActionEvent e) {
                    // Paste receives the form as a whole; where the pasted items go is decided by
                    // the module.
                    _module.menuPaste(_form);
                }
            });
            this.add(item);

            this.addSeparator();

            item = new JMenuItem("Toolbox");
            item.addActionListener(new ActionListener() { 
                public void actionPerformed(ActionEvent e) {
                    // The table itself is passed as the dialog's parent component, along with the
                    // module.
                    ToolboxDialog.showToolbox(OverviewTable.this, _module);
                }
            });
            this.add(item);
        }
    } // class OverviewMenu

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- Column
    //
    //////////////////////////////////////////////////////////////////////

    private static abstract class Column {

        /**
         * The name of the column to be displayed in the table header.
         */
        String _name;

        //////////////////////////////////////////////////////////////////////
        //
        // Constructors and methods
        //
        //////////////////////////////////////////////////////////////////////

        public Column(String name) {
            // The name is used only as header text through getName; the property a column reads is
            // held separately by subclasses.
            _name = name;
        }

        public String getName() {
            return _name;
        }

        /**
         * Calculate and return the value of this Column for the given Field.
         */
        public abstract Object getValue(Form.Field f);

        /**
         * Change the value of this Column in the given Field.
         */
        public abstract void setValue(Form.Field f, Object value);

        /**
         * Identifies the Java class of this column.
         */
        public Class getColumnClass() {
            // Most columns render as text; the Boolean and Integer variants override this so
            // JTable picks a checkbox or a numeric renderer and editor.
            return String.class;
        }

        /**
         * The preferred width of this column or 0 to use the default.
         */
        public int getWidth() {
            // Read by Model.getPreferredWidth when sizeColumns runs.
            return 0;
        }

        /**
         * Returns null if the Field has no FieldDisplay.
         */
        public Object getProperty(Form.Field f, String name) {
            // Read-only path: unlike setProperty, this never creates a missing FieldDisplay.
            Object value = null;
            FieldDisplay d = f.getDisplay();
            if (d != null) {
                value = d.getProperty(name);
            }
            return value;
        }

        /**
         * FieldDisplay is created if it does not exist. 
         */
        public void setProperty(Form.Field f, String name, Object value) {
            FieldDisplay d = FormUtil.getDisplay(f);

            // Title and required are routed through FormUtil rather than stored directly; required
            // is converted first with FormUtil.getBoolean.
            if (name.equals("title")) {
                FormUtil.setPropertyValue(d, "title", value);
            }
            else if (name.equals("required")) {
                FormUtil.setRequired(f, FormUtil.getBoolean(value));
            }
            else {
                // Other properties are stored as strings, so a Boolean true becomes "true" and an
                // Integer 25 becomes "25"; other types, including null, are stored unchanged, and
                // getBoolean and getInteger turn them back on read.
                if (value instanceof Boolean) {
                    value = ((Boolean)value).toString();
                }
                else if (value instanceof Integer) {
                    value = ((Integer)value).toString();
                }
    
                d.setProperty(name, value);
            }
        }

        public Boolean getBoolean(Object obj) {
            // Only a Boolean or the exact string "true" gives TRUE; "TRUE", "yes", null or
            // anything else gives FALSE, so a missing property shows as an unchecked box.
            Boolean b = Boolean.FALSE;
            if (obj instanceof Boolean) {
                b = (Boolean)obj;
            }
            else if ((obj instanceof String) && ((String)obj).equals("true")) {
                b = Boolean.TRUE;
            }
            return b;
        }

        public Integer getInteger(Object obj) {
            // Returns null for null, for other types and for text that new Integer rejects; for
            // example "25" gives 25, while "abc" or "" gives null and leaves the cell empty.
            Integer i = null;
            if (obj instanceof Integer) {
                i = (Integer)obj;
            }
            else if (obj instanceof String) {
                try {
                    // new Integer(String) throws NumberFormatException for bad text; catching it
                    // leaves i at null.
                    i = new Integer((String)obj);
                }
                catch (NumberFormatException e) {
                }
            }
            return i;
        }

    } // class Column

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- PropertyColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class PropertyColumn extends Column {

        /**
         * The FieldDisplay property key, which can differ from the header text, such as "noNewRow"
         * under "No New Row".
         */
        String _propertyName;

        public PropertyColumn(String name, String pname) {
            super(name);
            _propertyName = pname;
        }

        public Object getValue(Form.Field f) {
            return getProperty(f, _propertyName);
        }

        public void setValue(Form.Field f, Object value) {
            setProperty(f, _propertyName, value);
        }

    } // class PropertyColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- BooleanPropertyColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class BooleanPropertyColumn extends PropertyColumn {

        public BooleanPropertyColumn(String name, String pname) {
            super(name, pname);
        }

        public Class getColumnClass() {
            return Boolean.class;
        }

        public Object getValue(Form.Field f) {
            // After setProperty the stored value is a string, so it is turned back into a Boolean
            // here for the checkbox; writes use the inherited setValue, which stores "true" or
            // "false".
            return getBoolean(getProperty(f, _propertyName));
        }

    } // class BooleanPropertyColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- IntegerPropertyColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class IntegerPropertyColumn extends PropertyColumn {

        public IntegerPropertyColumn(String name, String pname) {
            super(name, pname);
        }

        public Class getColumnClass() {
            return Integer.class;
        }

        public Object getValue(Form.Field f) {
            // Turns the stored string back into an Integer; a value that cannot be parsed shows as
            // an empty cell.
            return getInteger(getProperty(f, _propertyName));
        }

        public void setValue(Form.Field f, Object value) {
            Integer ival;
            // A cleared cell is stored as 0 rather than removed, so it reads back as 0, not as
            // empty.
            if (value == null) {
                ival = new Integer(0);
            }
            else {
                // Going through toString and Util.atoi accepts both Integer and String cell
                // values; setProperty then stores the result as a string.
                ival = new Integer(Util.atoi(value.toString()));
            }
            super.setValue(f, ival);
        }

    } // class IntegerPropertyColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- TitleColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class TitleColumn extends PropertyColumn {

        public TitleColumn() {
            // Header "Title" over the "title" property, which setProperty routes through
            // FormUtil.setPropertyValue.
            super("Title", "title");
        }

        public int getWidth() {
            return 200;
        }

    } // class TitleColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- NameColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class NameColumn extends Column {

        public NameColumn() {
            super("Name");
        }

        public int getWidth() {
            return 200;
        }

        public Object getValue(Form.Field f) {
            // Reads the field's own name, not a display property, so it also works for fields
            // without a FieldDisplay.
            return f.getName();
        }

        public void setValue(Form.Field f, Object value) {
            // The cast relies on getColumnClass being String, so the JTable editor supplies a
            // String.
            f.setName((String)value);
        }

    } // class NameColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- ClassColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class ClassColumn extends Column {

        public ClassColumn() {
            super("Class");
        }

        public Object getValue(Form.Field f) {
            // The cell is empty when the field has no FieldDisplay; a write creates one through
            // FormUtil.getDisplay.
            FieldDisplay d = f.getDisplay();
            return (d != null) ? d.getClassName() : null;
        }

        public void setValue(Form.Field f, Object value) {
            FieldDisplay d = FormUtil.getDisplay(f);
            d.setClassName((String)value);
        }
 
    } // class ClassColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- RequiredColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class RequiredColumn extends BooleanPropertyColumn {

        public RequiredColumn() {
            // Read through getProperty like the other boolean columns, but written through
            // FormUtil.setRequired in setProperty rather than stored as a plain property.
            super("Required", "required");
        }
    
    } // class RequiredColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- ActionColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class ActionColumn extends Column {

        public ActionColumn() {
            super("Action");
        }

        public Class getColumnClass() {
            return Boolean.class;
        }

        public Object getValue(Form.Field f) {
            // Reads the display's action flag rather than a named property; a field with no
            // FieldDisplay shows FALSE.
            Boolean b = Boolean.FALSE;
            FieldDisplay d = f.getDisplay();
            if (d != null && d.isAction()) {
                b = Boolean.TRUE;
            }
            return b;
        }

        public void setValue(Form.Field f, Object value) {
            FieldDisplay d = FormUtil.getDisplay(f);
            // The cast holds because getColumnClass is Boolean, so the checkbox editor supplies a
            // Boolean; a missing display is created first.
            d.setAction(((Boolean)value).booleanValue());
        }

    } // class ActionColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- NoNewRowColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class NoNewRowColumn extends BooleanPropertyColumn {

        public NoNewRowColumn() {
            super("No New Row", "noNewRow");
        }

    } // class NoNewRowColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- SizeColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class SizeColumn extends IntegerPropertyColumn {

        public SizeColumn() {
            super("Size", "size");
        }

    } // class SizeColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- HiddenColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class HiddenColumn extends Column {

        public HiddenColumn() {
            super("Hidden");
        }

        public Class getColumnClass() {
            return Boolean.class;
        }

        public Object getValue(Form.Field f) {
            return Boolean.FALSE;
        }

        public void setValue(Form.Field f, Object value) {
        }

    } // class HiddenColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- MaxLengthColumn
    //
    //////////////////////////////////////////////////////////////////////

    private static class MaxLengthColumn extends IntegerPropertyColumn {

        public MaxLengthColumn() {
            super("Max Length", "maxLength");
        }

    } // class MaxLengthColumn

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- Model
    //
    //////////////////////////////////////////////////////////////////////

    private static class Model extends AbstractTableModel {

        OverviewTable _table;
        List _fields;

        public Model(OverviewTable table, Form form) {
            // Kept so that setValueAt can call notifyChanged on the owning panel.
            _table = table;
            // Flat list of the rows, in the order in which buildModel finds the fields.
            _fields = new ArrayList();

            if (form != null) {
                try {
                    // Any failure while walking the items is reported and swallowed, so the fields
                    // collected so far become the rows.
                    buildModel(form.getItems());
                }
                catch (Throwable t) {
                    SwingUtil.displayError(t);
                }
            }
        }

        private void buildModel(List items) {
            // Depth first and pre-order: a field is added before the fields nested under it, and
            // the children of every item are searched whether or not that item is a field, so a
            // loop holding two fields adds those two in order.
            if (items != null) {
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    FormItem item = (FormItem)it.next();
                    if (item instanceof Form.Field) {
                        _fields.add(item);
                    }
                    buildModel(item.getItems());
                }
            }
        }

        public void assimilate(Object old, Object neu) {
            // indexOf matches by equals; an old object that is not in the list is ignored, and
            // only its first occurrence is replaced.
            int index = _fields.indexOf(old);
            if (index >= 0) {
                _fields.set(index, neu);
            }
        }

        /**
         * Columns to display in the overview table.
         */
        final static Column[] COLUMNS = {
                new TitleColumn(), 
                new ClassColumn(),
                new RequiredColumn(), 
                new ActionColumn(),
                new NoNewRowColumn(),
                new HiddenColumn(),
                new SizeColumn(),
                new MaxLengthColumn(),
                new NameColumn()
        };

        /**
         * The column index is an index into the static COLUMNS array shared by every Model, so
         * reordering that array moves headers, widths and values together.
         */
        public int getPreferredWidth(int col) {
            return COLUMNS[col].getWidth();
        }

        public int getRowCount() {
            return _fields.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        public String getColumnName(int col) {
            return COLUMNS[col].getName();
        }

        public Class getColumnClass(int col) {
            return COLUMNS[col].getColumnClass();
        }

        public boolean isCellEditable(int row, int col) {
            return true;
        }

        public Object getValueAt(int row, int col) {
            // The row index maps straight into _fields.
            Form.Field f = (Form.Field)_fields.get(row);
            return COLUMNS[col].getValue(f);
        }

        public void setValueAt(Object value, int row, int col) {
            Form.Field f = (Form.Field)_fields.get(row);
            COLUMNS[col].setValue(f, value);
            // The listener is told after every single cell write; no TableModelEvent is fired
            // here.
            _table.notifyChanged();
        }

    } // class Model

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- MyListener
    //
    //////////////////////////////////////////////////////////////////////

    class MyListener extends MouseInputAdapter {

        public void mousePressed(MouseEvent e) {
            // The menu opens on press, not release, over whichever component got the press (the
            // table or the viewport) at the press point.
            if (SwingUtil.isRightButton(e)) {
                _menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

    } // class MyListener

    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes -- Listener
    //
    //////////////////////////////////////////////////////////////////////

    public interface Listener {
        /**
         * Called with no arguments after each cell edit, so the receiver has to inspect the form
         * to see what changed.
         */
        public void overviewTableChanged();
    }

} // class OverviewTable
