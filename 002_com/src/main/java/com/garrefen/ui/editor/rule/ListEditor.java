/*
 * Edits a list of values either as newline-separated text in a text area or as a one-column table
 * with New, Delete, Move Up, Move Down and Sort buttons. The style is fixed once at construction,
 * and exactly one of _area or _table is built, so setValue and getValue branch on whether _area is
 * null. In table mode the inner Model wraps the list directly and keeps a blank row at its end for
 * typing a new entry. getValue first writes any cell still being edited into the model, then
 * strips the nulls before returning the list.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class ListEditor extends JPanel implements ActionListener, BaseEditor
{
    public static final String code_id = "$Id: ListEditor.java,v 1.4 2008/11/05 21:57:16 devuser Exp $";

    public static final String STYLE_TEXT = "text";
    public static final String STYLE_TABLE = "table";
    public static final int MIN_LINES = 10;
    public static final int MAX_LINES = 20;
    public static final int WIDTH = 40;


    /**
     * In table mode this and Model._values refer to the same list object, so row operations change
     * it directly.
     */
    List _list;
    String _style;

    //
    // Style = text
    //
    JTextArea _area;

    //
    // Style = table
    //
    JTable _table;
    /**
     * Only built in table style; in text style it and the buttons stay null.
     */
    Model _model;
    JButton _new;
    JButton _delete;
    JButton _moveUp;
    JButton _moveDown;
    JButton _sort;

    /**
     * Created on the first addActionListener call.
     */
    List _actionListeners;

    public ListEditor(List list)
    {
        // Any option value other than "text", including null, leads to the table style in init.
        _style = Options.get("listEditorStyle", null);
        init(list);
    }

    public ListEditor(List list, String style)
    {
        _style = style;
        init(list);
    }

    private void init(List list)
    {

        _list = list;
        setLayout(new BorderLayout());

        if ( STYLE_TEXT.equals(_style) ) {
            // The row count is clamped to MIN_LINES..MAX_LINES: a 3-item list gets 10 rows, a
            // 50-item list gets 20, and a null list gets 10.
            int lines = (list != null) ? list.size() : 0;
            if ( lines < MIN_LINES ) lines = MIN_LINES;
            if ( lines > MAX_LINES ) lines = MAX_LINES;
            _area = new JTextArea(lines, WIDTH);
            _area.setText(Util.encodeNewlineString(_list, false));
            add(new JScrollPane(_area), BorderLayout.CENTER);
        } else {
            _table = new JTable();
            _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _table.setSelectionForeground(Color.red);
            _table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            add(new JScrollPane(_table), BorderLayout.CENTER);

            // Model appends a null to the list it is given, so the caller's list gains a trailing
            // null here.
            _model = new Model(list);
            _table.setModel(_model);

            JPanel buttons = new JPanel();
            add(buttons, BorderLayout.SOUTH);
            buttons.setLayout(new FlowLayout(FlowLayout.LEFT));

            _new = new SmallButton("New");
            _new.addActionListener(this);
            buttons.add(_new);
    
            _delete = new SmallButton("Delete");
            _delete.addActionListener(this);
            buttons.add(_delete);
    
            _moveUp = new SmallButton("Move Up");
            _moveUp.addActionListener(this);
            buttons.add(_moveUp);
    
            _moveDown = new SmallButton("Move Down");
            _moveDown.addActionListener(this);
            buttons.add(_moveDown);

            _sort = new SmallButton("Sort");
            _sort.addActionListener(this);
            buttons.add(_sort);
        }
    }


    public void addActionListener(ActionListener l)
    {
        if ( _actionListeners == null ) {
            _actionListeners = new ArrayList();
        }
        _actionListeners.add(l);
    }
    
    public void setValue(Object o)
    {
        // Anything that is not a List, including null, is treated as an empty list.
        if ( o instanceof List )
            _list = (List)o;
        else
            _list = null;

        if ( _area != null ) {
            _area.setText(Util.encodeNewlineString(_list, false));
        } else {
            _model.setList(_list);
        }
    }

    public Object getValue()
    {
        List value = null;

        if ( _area != null ) {
            String text = SwingUtil.getText(_area);
            // Text that SwingUtil.getText reports as null leaves the result null instead of an
            // empty list.
            if ( text != null )
                value = Util.decodeNewlineString(text, true);
        } else {
            int row = _table.getEditingRow();
            // getEditingRow() returns -1 if no cell is being edited.  If we
            // unconditionally save the value, we'll nuke the one we care about.
            if ( row >= 0 ) {
                Component c = _table.getEditorComponent();
                if ( c instanceof JTextField ) {
                    JTextField f = (JTextField)c;
                    _model.setValueAt(SwingUtil.getText(f), row, 0);
                }
            }
            // Get the model value to account for any editing and then remove
            // nulls.
            value = _model.getList();
            // The nulls are removed from the model's own list, so the blank typing row is also
            // dropped from the table data.
            Util.removeNulls(value);
        }

        return value;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if ( src == _new ) {
            // Adds a null row; SwingUtil.modelChanged is what makes the table show it.
            _model.addRow(null);
            SwingUtil.modelChanged(_table, false);
        } else if ( src == _sort ) {
            _model.sort();
            _table.getParent().invalidate();
            _table.getParent().repaint();
        } else {
            // Delete and the two moves act only on the first selected row, and do nothing when no
            // row is selected.
            int row = getSelectedRow();
            if ( row >= 0 ) {
                if ( src == _delete ) {
                    _model.deleteRow(row);
                    // Reselecting the same index after deletion moves the selection onto the row
                    // that slid up into that place.
                    selectRow(row);
                } else if (src == _moveUp ) {
                    if ( row > 0 ) {
                        _model.moveUp(row);
                        selectRow(row-1);
                    }
                } else if (src == _moveDown ) {
                    // getLastIndex counts the trailing blank row, so with values A, B and a blank
                    // row, B at index 1 may still move down past the blank.
                    if ( row < _model.getLastIndex() ) {
                        _model.moveDown(row);
                        selectRow(row+1);
                    }
                }
                _table.getParent().invalidate();
                _table.getParent().repaint();
            }
        }
    }

    public int getSelectedRow()
    {
        int row = -1;
        int[] rows = _table.getSelectedRows();
        // Single-selection mode means at most one row is normally selected; -1 signals none.
        if ( rows != null && rows.length > 0 ) row = rows[0];
        return row;
    }

    public void selectRow(int row)
    {
        ListSelectionModel mod = _table.getSelectionModel();
        // A negative row clears the selection instead of selecting anything.
        if ( row >= 0 )
            mod.setSelectionInterval(row, row);
        else
            mod.clearSelection();
    }


    public class Model extends AbstractTableModel
    {
        List _values;

        public Model(List list)
        {
            setList(list);
        }

        /**
         * This method always leaves an empty row at the end so a new
         * value can be typed in.
         */
        public void setList(List list)
        {
            // A null list is replaced by a new empty list, which then holds only the blank row.
            if ( list == null ) list = new ArrayList();
            _values = list;
            _values.add(null);
        }

        public void sort()
        {
            Util.removeNulls(_values);
            // Natural ordering is used, so all non-null elements must be mutually Comparable;
            // mixed types throw ClassCastException.
            Collections.sort(_values);
            // The blank typing row is restored after sorting so it always ends up last.
            _values.add(null);
        }

        public void addRow(String value)
        {
            _values.add(value);
        }

        public void deleteRow(int row)
        {
            // Out-of-range rows are ignored instead of throwing.
            if ( row >= 0 && row < _values.size() )
                _values.remove(row);
        }

        public int getLastIndex()
        {
            return _values.size() - 1;
        }

        public void moveUp(int row)
        {
            // Moving row 0 up is a no-op; otherwise the element is removed and reinserted one
            // place earlier.
            if ( row > 0 ) {
                Object o = _values.remove(row);
                _values.add(row-1, o);
            }
        }

        public void moveDown(int row)
        {
            int last = getLastIndex();
            if ( row < last ) {
                Object o = _values.remove(row);
                if ( row == last )
                    _values.add(o);
                else
                    _values.add(row+1, o);
            }
        }

        public List getList()
        {
            return _values;
        }

        public int getColumnCount()
        {
            return 1;
        }

        public String getColumnName(int col)
        {
            return null;
        }

        public int getRowCount()
        {
            return _values.size();
        }

        public boolean isCellEditable(int row, int col)
        {
            return true;
        }

        public Object getValueAt(int row, int col)
        {
            return _values.get(row);
        }

        public void setValueAt(Object value, int row, int col)
        {
            int max = _values.size();
            if ( row >= max ) {
                // Editing a row past the end pads with nulls up to that row, e.g. size 3 and row 5
                // adds three nulls to reach size 6.
                for ( int i = max ; i <= row ; i++ ) _values.add(null);
            }
            _values.set(row, value);

            // When the edited row was the last one, the blank row, a new blank row is appended;
            // with values A, B and a blank (size 3), editing row 2 leaves size 4.
            if ( row == max - 1 )
                _values.add(null);
        }
    }

    /**
     * Orders elements by their toString forms, placing nulls after every non-null value.
     */
    public class StringComparator implements Comparator, Serializable
    {
        public boolean equals(Object obj)
        {
            // Instances compare equal only to themselves.
            return ( this == obj );
        }

        /** Compare the string forms of two objects; nulls sort last. */
        public int compare(Object o1, Object o2)
        {
            int result = 0;
            
            if ( o1 == null ) {
                if ( o2 != null )
                    result = 1;
            } else if ( o2 == null ) { 
                result = -1;
            } else {
                String s1 = o1.toString();
                String s2 = o2.toString();
                // Plain String.compareTo is used, so "B" sorts before "a" and "10" before "9".
                result = s1.compareTo(s2);
            }
            return result;
        }
    }

}
