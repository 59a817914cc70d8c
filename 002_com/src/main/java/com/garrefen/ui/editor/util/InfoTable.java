/*
 * Shows the rows of a table model in a scrolling, single-selection JTable, with New, Delete, Move
 * Up and Move Down buttons below it, and keeps the buttons, the selection and the preferred size
 * in step with the model. Each button press goes through doButton. doButton calls one of the
 * model's final mutators, which change the data through a protected internal method and then fire
 * a table change. After each action, modelChanged resizes the columns, the viewport and any
 * enclosing dialog. If a Controller is set, it supplies a non-modal ObjectDialog for new or
 * double-clicked rows, and the dialog's commit comes back through MyObjectDialogHandler into the
 * model. setModel must be called before any button is used, because the actions read the model
 * directly.
 */
package com.garrefen.ui.editor.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A scrolling table with buttons on the bottom.  The layout looks like:
 *
 *  +-----------------+
 *  | column0 ...     |
 *  | column1 ...     |
 *  | column2 ...     |
 *  +-----------------+
 *  | [New]  [Delete] [Move Up] [Move Down]
 *  +-----------------+
 *
 * If a controller supplies a dialog, it is shown when the user clicks
 * 'New' or double clicks on an entry.  The base functionality is:
 *
 * 1. Click 'New' button -> dialog to edit -> update table
 * 2. Click 'Delete' button  -> table entry is deleted
 * 3. Click 'Up' button -> table entry is moved up one
 * 4. Click 'Down' button -> table entry is moved down one
 *
 * When a dialog commits, a null old object means the new object is
 * inserted after the selected row; otherwise the row holding the
 * 'original' object, found by identity, is replaced.
 */
public class InfoTable extends JPanel
{
    public static final String code_id = "$Id: InfoTable.java,v 1.10 2009/03/06 20:16:45 devuser Exp $";
    
    //
    // Buttons
    //

    public static final int BUTTON_NEW    = 0;
    public static final int BUTTON_DELETE = 1;
    public static final int BUTTON_UP     = 2;
    public static final int BUTTON_DOWN   = 3;
 
    //
    // Models
    //

    /**
     * An abstract table model whose mutators fire table change events
     * after delegating to the internal methods.
     */
    public static abstract class AbstractModel extends AbstractTableModel
    {
        /**
         * Returns the object behind a table row. A double click hands this object to the
         * controller's dialog, and the dialog's commit later passes the same object back as the
         * original to replace.
         */
        public abstract Object getRowObject(int row);
        
        public abstract int getColumnCount();
        
        public abstract String getColumnName(int col);
        
        public abstract int getRowCount();
        
        public abstract boolean isCellEditable(int row, int col);
        
        public abstract Object getValueAt(int row, int col);
        
        /**
         * Fires an update for the changed row only, unlike the other mutators, which fire a
         * whole-table change. Subclasses change data only in setValueAtInternal, so the event is
         * always sent.
         */
        public final void setValueAt(Object object, int row, int col)
        {
            setValueAtInternal(object, row, col);
            
            fireTableChanged(new TableModelEvent(this, row));
        }

        /**
         * Fires a full table change even when the internal method finds nothing to replace.
         */
        public final void replaceRow(Object original, Object neu)
        {
            replaceRowInternal(original, neu);
            
            fireTableChanged(new TableModelEvent(this));
        }
        
        /**
         * Supplies the blank object for the New button. A null return makes New do nothing.
         */
        public abstract Object newObject();
        
        // sets a new row and fires table change
        public final void insertRow(int selected, Object row)
        {
            // The index is the row to insert after, so -1 puts the new row first in DefaultModel.
            insertRowInternal(selected, row);
            
            fireTableChanged(new TableModelEvent(this));
        }
        
        // delete row and fire table change
        public final void deleteRow(int selected)
        {
            deleteRowInternal(selected);
            
            fireTableChanged(new TableModelEvent(this));
        }
        
        public final void upRow(int selected)
        {
            // Row 0 can't move up, and an index out of range is skipped, but a change event is
            // fired either way.
            if (getRowCount()> 0 && selected > 0)
                swapRowsInternal(selected, selected-1);
            
            fireTableChanged(new TableModelEvent(this));
        }

        public final void downRow(int selected)
        {
            // The last row is not swapped; with 5 rows, index 4 stays where it is.
            if (selected < getRowCount()-1)
                swapRowsInternal(selected, selected+1);
            
            fireTableChanged(new TableModelEvent(this));
        }

        protected abstract void setValueAtInternal(Object object, int row, int col);
        
        protected abstract void replaceRowInternal(Object original, Object neu);
        
        protected abstract void insertRowInternal(int selected, Object row);
        
        protected abstract void deleteRowInternal(int selected);
        
        /**
         * upRow and downRow check the bounds first, so implementations receive two adjacent
         * indexes.
         */
        protected abstract void swapRowsInternal(int row1, int row2);
    }
    
    //
    // Default Model
    //
    
    /**
     * A default implementation of the abstract model which also handles
     * table change notification.  The default implementation assumes the
     * data set is a List of List's where each sublist is a row and the
     * elements in the sublist are columns.
     */
    public static class DefaultModel extends AbstractModel
    {
        /**
         * Header names. A null array counts as zero columns.
         */
        String[] _columns;
        
        /**
         * Each element is one row, normally a List of cell values. The list is held by reference,
         * so changes made through this model also change the caller's list.
         */
        List _rows;
        
        /**
         * Leaves columns and rows null, which the getters treat as an empty table until setColumns
         * and setRows are called.
         */
        public DefaultModel()
        {           
        }
        
        public DefaultModel(String[] columns, List rows)
        {
            setColumnsInternal(columns);
            setRowsInternal(rows);
        }
    
        //
        //  Overrides.  
        //
        
        // set columns and fire table change
        public final void setColumns(String[] cols)
        {
            setColumnsInternal(cols);

            // HEADER_ROW tells the JTable that the column structure changed, not only the data.
            fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
        }
        
        // set rows and fire table change
        public final void setRows(List rows)
        {
            setRowsInternal(rows);

            fireTableChanged(new TableModelEvent(this));
        }
        
        public List getRows()
        {
            return _rows;
        }
        
        /**
         * An index at or past the row count gives null instead of throwing, and getValueAt relies
         * on this to show blank cells.
         */
        public Object getRowObject(int row)
        {
            Object obj = null;
            
            if (_rows != null && row < _rows.size())
                obj = _rows.get(row);
            
            return obj;
        }
        
        public int getColumnCount()
        {
            return _columns != null ? _columns.length : 0;
        }
        
        public String getColumnName(int col)
        {
            return _columns != null ? _columns[col] : null;
        }
        
        public int getRowCount()
        {
            return _rows != null ? _rows.size() : 0;
        }
        
        /**
         * No cell is editable, so changes come only through the InfoTable buttons and dialogs.
         */
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }
        
        public Object getValueAt(int row, int col)
        {
            Object value = null;
            Object rowObject = getRowObject(row);
            
            if (rowObject != null)
                value = getValueAt(rowObject, col); 
            
            return value;
        }
        
        /**
         * A row that isn't a List, or a column past the end of a short row, yields null. For
         * example, a two-element row shows an empty third column.
         */
        public Object getValueAt(Object rowObject, int col)
        {
            Object value = null;
            
            if (rowObject instanceof List)
            {
                List list = (List)rowObject;
              
                if (col < list.size())
                    value = list.get(col);
            }
            
            return value;
        }
        
        /**
         * An empty ArrayList becomes a row with every cell blank, because getValueAt returns null
         * for each column past the list's size.
         */
        public Object newObject()
        {
            return new ArrayList();
        }
        
        //
        // Internal
        //
        
        protected void setColumnsInternal(String[] columns)
        {
            _columns = columns;
        }
        
        protected void setRowsInternal(List rows)
        {
            _rows = rows;
        }
        
        /**
         * Matches by identity, not equals, and replaces only the first match. If the original is
         * not in the list, nothing changes.
         */
        protected void replaceRowInternal(Object original, Object neu)
        {
            List rows = _rows;
            
            if (rows != null)
            {
                for (int i = 0; i < rows.size(); i++)
                {
                    Object row = rows.get(i);
                    
                    if (row == original)
                    {
                        rows.set(i, neu);
                        
                        return;
                    }
                }
            }
        }
        
        /**
         * Inserts after the given index, and clamps an index past the end to the last row. With 3
         * rows and index 7, the index becomes 2 and the row is added at 3, the end. A null row is
         * dropped, and a null list is created when first needed.
         */
        protected void insertRowInternal(int selected, Object row)
        {
            if (row == null)
                return;
            
            List rows = _rows;
            
            if (rows == null)
                _rows = rows = new ArrayList();
            
            if (selected >= rows.size())
                selected = rows.size()-1;
            
            rows.add(selected + 1, row);
        }
        
        /**
         * Indexes past the end are ignored.
         */
        protected void deleteRowInternal(int selected)
        {
            List rows = _rows;
            
            if (rows != null && selected < rows.size())
                rows.remove(selected);
        }
        
        /**
         * Swaps in one statement: the inner set puts row1's object at row2 and returns row2's old
         * object, which the outer set then puts at row1.
         */
        protected void swapRowsInternal(int row1, int row2)
        {
            List rows = _rows;
            
            rows.set(row1, rows.set(row2, rows.get(row1)));
        }
        
        /**
         * Each row must be a mutable List at least col+1 long, because set replaces an element
         * that already exists.
         */
        protected void setValueAtInternal(Object value, int row, int col)
        {
            List rows = _rows;
            
            List rowObj = (List)rows.get(row);

            rowObj.set(col, value);
        }
    }
    
    //
    // Controller
    //
    
    /** A controller to obtain info dialogs. */
    public static interface Controller
    {
        /** Returns a dialog for editing the specified object. */
        ObjectDialog getDialog(Window owner, Object object);
    }    
    
    /**
     * makeButton indexes this array by the BUTTON_ codes, so its entries must stay in the same
     * order as those constants.
     */
    private static final String[] BUTTON_TEXT = new String[]
    {
        "New",          // BUTTON_NEW
        "Delete",       // BUTTON_DELETE
        "Move Up",      // BUTTON_UP
        "Move Down"     // BUTTON_DOWN
    };
    
    /**
     * When this is null, no dialogs open: New inserts the blank object directly and double clicks
     * do nothing.
     */
    private Controller   _controller;
    
    private JTable       _table;
    private JScrollPane  _scroll;
    
    /**
     * The same object as the JTable's model, kept with its own type so that its mutators can be
     * called.
     */
    private AbstractModel _model;
    
    private JPanel        _buttons;
    private JButton       _buttonNew;
    private JButton       _buttonDelete;
    private JButton       _buttonUp;
    private JButton       _buttonDown;
    
    /**
     * When false, every button is disabled. The visibility chosen by setNewDelete and setUpDown is
     * not affected.
     */
    private boolean _isEditable = true;
    
    /**
     * This value and the three below are applied only in modelChanged, so their setters take
     * effect at the next model change or button action.
     */
    private Dimension _intercellSpacing = new Dimension(0,0);
    private int       _rowHeight = 17;
    private int       _minPreferredScrollableRows = 0;
    /**
     * Caps the viewport's preferred height at this many rows; longer tables scroll.
     */
    private int       _maxPreferredScrollableRows = 10;
    
    public InfoTable()
    {
        this(true, true);
    }
    
    public InfoTable(boolean newDelete, boolean upDown)
    {
        this(newDelete, upDown, true);
    }
    
    /**
     * newDelete and upDown choose which button pairs are visible, and smallButtons picks
     * SmallButton over a plain JButton. No model is set here, so setModel must follow before the
     * table is used.
     */
    public InfoTable(boolean newDelete, boolean upDown, boolean smallButtons)
    {
        setLayout(new BorderLayout());
        
        //
        // Table with scroller
        //
        
        _table = new JTable();
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selected rows are drawn in this colour because CellRenderer copies the table's selection
        // foreground onto every cell.
        _table.setSelectionForeground(Color.red);

        // Registered with the JTable's own addMouseListener rather than through this panel's
        // override, so only clicks on the table itself reach it.
        _table.addMouseListener(new MyMouseListener());
        
        // Columns are resized again in modelChanged whenever the model
        // changes so that the scroll pane displays properly.
        
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        
        _scroll = new JScrollPane(_table);
        
        add(_scroll, BorderLayout.CENTER);
        
        //
        // Buttons
        //
        
        _buttons = new JPanel();
        _buttons.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        _buttonNew    = makeButton(BUTTON_NEW   , smallButtons);
        _buttonDelete = makeButton(BUTTON_DELETE, smallButtons);
        _buttonUp     = makeButton(BUTTON_UP    , smallButtons);
        _buttonDown   = makeButton(BUTTON_DOWN  , smallButtons);
        
        _buttons.add(_buttonNew);
        _buttons.add(_buttonDelete);
        _buttons.add(_buttonUp);
        _buttons.add(_buttonDown);
        
        add(_buttons, BorderLayout.SOUTH);

        setNewDelete(newDelete);
        setUpDown(upDown);
        
        //
        // Button state
        // 
        
        updateButtonState();
        
        //
        // Add selection listener which sets the button enable state
        //
        
        ListSelectionModel listSelection = _table.getSelectionModel();
        
        // Every selection change, whether made by the user or by selectRow, re-runs
        // updateButtonState.
        listSelection.addListSelectionListener
        (
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent event)
                {
                    updateButtonState(); 
                }
            }
        );
    }
    
    /**
     * A null title leaves no border, and a null model leaves the table without a model, just as
     * the two-argument constructor does.
     */
    public InfoTable(JFrame frame, String title, AbstractModel model, 
        boolean newDelete, boolean upDown)
    {
        this(newDelete, upDown);
        
        setTitle(title);
        
        if (model != null)
            setModel(model);
    }

    //
    // Button support
    //
    
    private void updateButtonState()
    {
        // With no selection (-1), the Down test stops at row >= 0 and never reads _model, so this
        // method can run from the constructor before any model is set. With 4 rows and row 3
        // selected, Up is enabled and Down is disabled, because 3+1 is not below 4.
        int row = getSelectedRow();

        _buttonNew.setEnabled(isEditable());
        _buttonDelete.setEnabled(isEditable() && row >= 0);
        _buttonUp.setEnabled(isEditable() && row > 0);
        _buttonDown.setEnabled(isEditable() && row >= 0 && (row+1 < _model.getRowCount()));
    }
    
    public boolean isEditable()
    {
        return _isEditable;
    }
    
    public void setEditable(boolean editable)
    {
        _isEditable = editable;
        
        updateButtonState();
    }

    //
    // MouseListener overrides (JPanel)
    //
    
    public final void addMouseListener(MouseListener l)
    {
        // Listeners are added to the viewport and the table as well as the panel, because clicks
        // on those children are not delivered to the panel's own listeners. removeMouseListener
        // must mirror this.
        _scroll.getViewport().addMouseListener(l);

        _table.addMouseListener(l);
        
        super.addMouseListener(l);
    }

    public final void removeMouseListener(MouseListener l)
    {
        _scroll.getViewport().removeMouseListener(l);

        _table.removeMouseListener(l);
        
        super.removeMouseListener(l);
    }

    
    //
    // Accessors
    //
    
    public final void setNewDelete(boolean newDelete)
    {
        _buttonNew.setVisible(newDelete);
        _buttonDelete.setVisible(newDelete);
    }
    
    public final void setUpDown(boolean upDown)
    {
        _buttonUp.setVisible(upDown);
        _buttonDown.setVisible(upDown);
    }
    
    public final void setTitle(String s)
    {
        // A null title removes any border, including one set elsewhere.
        if (s == null)
	    setBorder(null);
        else
            setBorder(new TitledBorder(s));
    }

    public final void setModel(AbstractModel model)
    {
        // Stored before the JTable switches models, so that modelChanged and the button logic see
        // the same model.
        _model = model;
        
        _table.setModel(model);
        
        //
        // Set up the column renderer's
        //
        
        TableColumnModel mod = _table.getColumnModel();
        
        // Renderers and editors are installed only on the columns that exist at this call. Each
        // column gets its own CellRenderer, so getTableCellRenderer runs once per column.
        for (int i = 0; i < mod.getColumnCount(); i++)
        {
            TableColumn col = mod.getColumn(i);

            col.setCellRenderer(new CellRenderer());
            
            TableCellEditor cellEditor = getTableCellEditor();
            
            // A null editor from the hook keeps the JTable's default editor.
            if (cellEditor != null)
                col.setCellEditor(cellEditor);
        }
        
        modelChanged();
    }

    public final AbstractModel getModel()
    {
        return _model;
    }
    
    public final void setController(Controller c)
    {
        _controller = c;
    }
    
    public final int getSelectedRow()
    {
        int row = -1;
        
        // The table uses single selection, so the first selected index is the only one; -1 means
        // nothing is selected.
        int[] rows = _table.getSelectedRows();
        
        if (rows != null && rows.length > 0)
            row = rows[0];
        
        return row;
    }
           
    public final Object getRowObject(int row)
    {
        return _model.getRowObject(row);
    }
    
    private JButton makeButton(final int code, boolean small)
    {
        String text = BUTTON_TEXT[code];
        
        // The listener captures the code, so each button reaches doButton with its own code.
        JButton b = small ? new SmallButton(text) : new JButton(text);
        
        b.addActionListener
        (
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent e)
                {
                    doButton(code);
                }
            }
        );

        return b;
    }
    
    //
    // Button actions
    //
    
    protected void doButton(int button)
    {
        // New works with or without a selection; the other actions need a selected row.
        int selected = getSelectedRow();
        
        if (button == BUTTON_NEW)
        {
            // newRow is where the new row will land: one past the selection, or the end when
            // nothing is selected. For example, selection 2 gives 3, and no selection with 4 rows
            // gives 4.
            int newRow = selected;
            
            if (newRow < 0)
                newRow = _model.getRowCount();
            else
                newRow++;
            
            Object obj = _model.newObject();
            
            if (obj != null)
            {
                ObjectDialog d = getDialog(obj);
                
                if (d != null)
                {
                    // The dialog is non-modal, so this call returns at once. The row is added
                    // later by MyObjectDialogHandler, after whichever row is selected when the
                    // user commits.
                    d.setModal(false);
                    d.setHandler(new MyObjectDialogHandler());
                    d.setNewObject(true);
                    
                    SwingUtil.showWindow(d);
                }
                else
                {
                    // insertRow inserts after the given row
                    _model.insertRow(newRow - 1, obj);
                    // Selecting the inserted row also refreshes the buttons through the selection
                    // listener.
                    selectRow(newRow);
                }
            }
        }
        else if (selected >= 0)
        {
            if (button == BUTTON_DELETE)
            {
                // After a delete, the same index is selected again if a row still occupies it,
                // otherwise the one before it. Deleting index 2 of 3 rows selects 1, and deleting
                // the only row selects -1, which clears the selection.
                _model.deleteRow(selected);

                if (selected < _model.getRowCount())
                    selectRow(selected);
                else
                    selectRow(selected-1);
            }
            else if (button == BUTTON_UP)
            {
                // This repeats the check behind the button's enabled state, so a direct call with
                // row 0 does nothing.
                if (selected > 0)
                {
                    _model.upRow(selected);
                    selectRow(selected-1);
                }
            }
            else if (button == BUTTON_DOWN)
            {
                int nrows = _model.getRowCount();
            
                if (selected < nrows-1) 
                {
                    // The selection follows the moved row, so repeated clicks keep moving the same
                    // entry.
                    _model.downRow(selected);
                    selectRow(selected+1);
                }
            }
        }
        
        // Runs after every button press, even when nothing changed, to resize the table and pack
        // any enclosing dialog.
        modelChanged();
    }
    
    //
    // Settings
    //

    public final Dimension getIntercellSpacing()
    {
        return _intercellSpacing;
    }
    
    public final void setIntercellSpacing(Dimension s)
    {
        _intercellSpacing = s;
    }
    
    public final int getRowHeight()
    {
        return _rowHeight;
    }
    
    public final void setRowHeight(int height)
    {
        _rowHeight = height;
    }
    
    public final int getMinPreferredScrollableRows()
    {
        return _minPreferredScrollableRows;
    }
    
    public final void setMinPreferredScrollableRows(int rows)
    {
        _minPreferredScrollableRows = rows;
    }
    
    public final int getMaxPreferredScrollableRows()
    {
        return _maxPreferredScrollableRows;
    }
    
    public final void setMaxPreferredScrollableRows(int rows)
    {
        _maxPreferredScrollableRows = rows;
    }
    
    //
    // Paint
    //
    
    /*
     * Called after the model changes to resize the columns, the scroll
     * pane and any enclosing dialog.
     */
    
    private final void modelChanged()
    {
        // The stored spacing and row height are applied first, because the viewport height below
        // is computed from the row height.
        _table.setIntercellSpacing(getIntercellSpacing());
        
        SwingUtil.sizeColumns(_table);

        _table.setRowHeight(getRowHeight());
 
        TableModel model = _table.getModel();

        // The preferred row count is the row count clamped between the minimum and the maximum.
        // With the defaults 0 and 10, 25 rows give 10, a viewport 170 pixels high at 17 per row,
        // while 3 rows give 51. An empty table gets zero height unless the minimum is raised.
        int rows = Math.max
        (
            getMinPreferredScrollableRows(),
            Math.min
            (
                model.getRowCount(), 
                getMaxPreferredScrollableRows()
            )
        );

        // The preferred width is 0; sizeColumnsToFit then spreads the columns over whatever width
        // the layout gives the table.
        _table.setPreferredScrollableViewportSize(new Dimension(0, _table.getRowHeight() * rows));

        _table.sizeColumnsToFit(-1);

        //
        // Force the scroll pane to update
        //
        
        _table.getParent().invalidate();
        // The parent is the scroll pane's viewport. Invalidating it makes the next layout pass
        // pick up the new preferred size.
        _table.getParent().repaint();

        // This forces any parent dialog to the correct size.

        SwingUtil.packDialog(this, new Class[] { JSplitPane.class });
    } 
    
    public final void selectRow(int row)
    {
        // changing the selection notifies the selection listener so that
        // the buttons update correctly
        
        ListSelectionModel mod = _table.getSelectionModel();
        
        // A negative row clears the selection, which happens when Delete removes the last
        // remaining row.
        if (row >= 0)
            mod.setSelectionInterval(row, row);
        else
            mod.clearSelection();
    }
    
    private ObjectDialog getDialog(Object obj)
    {
        ObjectDialog d = null;
        
        // No dialog is returned without a controller or without an owning window, for example
        // before the panel is placed in a window. New then inserts the object directly, and a
        // double click does nothing.
        if (_controller != null)
        {
            Window parent = SwingUtil.getOwner(this);

            if (parent != null)
                d = _controller.getDialog(parent, obj);
        }
        
        return d;
    }

    //
    // Editor listener
    //
    
    private class MyObjectDialogHandler implements ObjectDialog.Handler
    {
        /**
         * A null old object is treated as a new entry. neu goes after the row selected at commit
         * time, which can differ from the selection when the dialog opened, since the dialog is
         * non-modal. With no selection, -1 means the first position in DefaultModel, and
         * selectRow(0) picks that row.
         */
        public final void objectDialogCommit(Object old, Object neu)
        {
            if (old == null)
            {
                // insert after selected row
                
                int selected = getSelectedRow();

                _model.insertRow(selected, neu);

                selectRow(selected+1);
            }
            else
            {
                // replace object regardless of selection
                
                int selected = getSelectedRow();

                // The row to replace is found by identity, so the earlier selection is only
                // restored afterwards and may point at a different row from the one replaced.
                _model.replaceRow(old, neu);

                selectRow(selected);
            }

            modelChanged();
        }
    };

    //
    // Mouse listener
    //

    private class MyMouseListener implements MouseListener
    {
        public final void mouseClicked(MouseEvent e)
        {
            // Only double or multiple clicks act. The row comes from the selection, which the
            // first click of the pair has already set.
            if (e.getClickCount() > 1)
            {
                int row = getSelectedRow();
                
                if (row >= 0 && _controller != null)
                {
                    Object obj = getRowObject(row);
                    
                    // A null row object, such as one from an index past the end of a DefaultModel,
                    // opens nothing.
                    if (obj != null)
                    {
                        ObjectDialog d = getDialog(obj);
                        
                        if (d != null)
                        {
                            d.setModal(false);
                            // Unlike New, this does not call setNewObject, and the commit replaces
                            // the object that was passed in.
                            d.setHandler(new MyObjectDialogHandler());
                            SwingUtil.showWindow(d);
                        }
                    }
                }
            }
        }
        
        public final void mouseEntered(MouseEvent e)
        {
        }
        
        public final void mouseExited(MouseEvent e)
        {
        }
        
        public final void mousePressed(MouseEvent e)
        {
            
        }
        
        public final void mouseReleased(MouseEvent e)
        {
            
        }
    }
    

    /**
     * Subclass hook, called once per column in setModel, so each call can return a fresh editor.
     */
    protected TableCellEditor getTableCellEditor()
    {
        return null;
    }
    
    /**
     * Subclass hook for the base renderer that CellRenderer wraps. It is called once per column,
     * so a new instance per column is expected.
     */
    protected TableCellRenderer getTableCellRenderer()
    {
        return new DefaultTableCellRenderer();
    }
    
    /**
     * Wraps the base renderer so that every cell, including a Component stored directly as a cell
     * value, gets the table's selection colours and a focus border.
     */
    private class CellRenderer extends JPanel implements TableCellRenderer
    {
        TableCellRenderer _baseCellRenderer;
        Border _noFocusBorder = new EmptyBorder(1, 1, 1, 1);
        /**
         * Looked up from the current look and feel when the renderer is built in setModel.
         */
        Border _focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");

        public CellRenderer()
        {
            _baseCellRenderer = getTableCellRenderer();
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int col)
        {
            Component component;
    
            // A Component stored as the cell value is drawn itself instead of going through the
            // base renderer.
            if (value instanceof Component)
            {
                component = (Component)value;
            }
            else
            {
                component = _baseCellRenderer.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, col);
            }
            
            if (component instanceof JComponent)
            {
                JComponent jcomponent = (JComponent)component;
                
                // Made opaque so that the background colour set below is actually painted.
                jcomponent.setOpaque(true);
                
                // The colours are set on every call because a renderer component is reused for
                // many cells; otherwise a selected cell's colours would carry over to the next
                // cell.
                if (isSelected)
                {
                    jcomponent.setForeground(table.getSelectionForeground());
                    jcomponent.setBackground(table.getSelectionBackground());
                }
                else
                {
                    jcomponent.setForeground(table.getForeground());
                    jcomponent.setBackground(table.getBackground());
                }
    
                // Unfocused cells get an empty one-pixel border in place of whatever border the
                // component had.
                jcomponent.setBorder((hasFocus) ? _focusBorder : _noFocusBorder);
            }
            
            return component;
        }
    }
    
    /**
     * Returns the JTable.
     *
     * @return  JTable
     */
    protected JTable getTable()
    {
        // Gives subclasses the JTable itself, for example to adjust columns after setModel.
        return _table;
    }
}
