/*
 * Edits a string-keyed map as a two-column Key/Value table whose keys are fixed and whose values
 * can be typed over. The Model copies the map into two parallel lists, with keys sorted and values
 * turned into strings, and getMap rebuilds a fresh HashMap from those lists. New entries come from
 * a modal MapEditorDialog opened over this panel's owner window and are appended unsorted; Delete
 * removes the selected row from both lists.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class MapEditor extends JPanel implements ActionListener, BaseEditor
{
    public static final String code_id = "$Id: MapEditor.java,v 1.5 2009/03/06 20:16:50 devuser Exp $";


    JTable _table;
    Model _model;
    JButton _new;
    JButton _delete;

    /**
     * Created on the first addActionListener call.
     */
    List _actionListeners;

    public MapEditor(Map map)
    {
        setLayout(new BorderLayout());
        _table = new JTable();
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.setSelectionForeground(Color.red);
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        add(new JScrollPane(_table), BorderLayout.CENTER);

        _model = new Model(map);
        _table.setModel(_model);

        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.LEFT));
        _new = new SmallButton("New");
        _new.addActionListener(this);
        buttons.add(_new);
        _delete = new SmallButton("Delete");
        _delete.addActionListener(this);
        buttons.add(_delete);
        add(buttons, BorderLayout.SOUTH);

        // Columns and height are sized once from the initial model; setValue does not repeat this.
        SwingUtil.sizeColumns(_table);
        SwingUtil.sizeHeight(_table);
        
    }

    public void addActionListener(ActionListener l)
    {
        if ( _actionListeners == null ) _actionListeners = new ArrayList();
        _actionListeners.add(l);
    }

    public void setValue(Object o)
    {
        // Non-Map input, including null, leaves the current model and table in place.
        if ( o instanceof Map ) {
            _model = new Model((Map)o);
            _table.setModel(_model);
        }
    }

    public Object getValue()
    {
        // Returns a map rebuilt from the current rows, or null when there are none.
        return _model.getMap();
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if ( src == _new ) {
            Window owner = SwingUtil.getOwner(this);
            // Any owner that is not a JDialog is cast to JFrame, so the panel must sit inside one
            // of the two.
            MapEditorDialog d = (owner instanceof JDialog) ?
                                new MapEditorDialog((JDialog)owner)
                              : new MapEditorDialog((JFrame)owner);
            SwingUtil.showWindow(d);
            // The dialog's answers are read after showWindow returns; a cancel or a null name adds
            // nothing.
            if ( !d.isCanceled() ) {
                String name = d.getName();
                if ( name != null ) {
                    _model.addEntry(name, d.getValue());
                    // addEntry fires no table event itself, so this call is what refreshes the
                    // table.
                    SwingUtil.modelChanged(_table, true);
                }
            }
        } else if ( src == _delete ) {
            int row = getSelectedRow();
            if ( row >= 0 ) {
                _model.deleteRow(row);
                _table.getParent().invalidate();
                _table.getParent().repaint();
            }
        }
    }

    public int getSelectedRow()
    {
        int row = -1;
        int[] rows = _table.getSelectedRows();
        if ( rows != null && rows.length > 0 ) row = rows[0];
        return row;
    }

    public static class Model extends AbstractTableModel
    {
        /**
         * _keys and _values are parallel: index i of each holds one entry, and every method keeps
         * their sizes equal.
         */
        List _keys;
        List _values;

        public Model(Map map)
        {
            _keys = new ArrayList();
            _values = new ArrayList();
            if ( map != null ) {
                // Sort the keys.
                _keys.addAll(map.keySet());
                Collections.sort(_keys);
                // Convert the values to strings.
                for ( int i = 0 ; i < _keys.size() ; i++ ) {
                    // Keys must be Strings; any other key type fails this cast with
                    // ClassCastException.
                    String key = (String)_keys.get(i);
                    Object value = map.get(key);
                    // Values are stored as their toString forms, so getMap returns Strings, not
                    // the original objects; null stays null.
                    _values.add((value != null) ? value.toString() : null);
                }
            }
        }

        public void addEntry(String key, String value)
        {
            // Appended at the end, so a new key is not sorted among the existing ones.
            _keys.add(key);
            _values.add(value);
        }

        public void deleteRow(int row)
        {
            _keys.remove(row);
            _values.remove(row);
            // Notifies the table directly, unlike addEntry.
            fireTableRowsDeleted(row, row);
        }

        public Map getMap()
        {
            Map map = null;
            // An empty model yields null, not an empty map.
            if ( _keys.size() > 0 ) {
                map = new HashMap();
                for ( int i = 0 ; i < _keys.size() ; i++ ) {
                    // If two rows share a key, the later row's value replaces the earlier one in
                    // the result.
                    map.put(_keys.get(i), _values.get(i));
                }
            }
            return map;
        }

        public int getColumnCount()
        {
            return 2;
        }

        public String getColumnName(int col)
        {
            return ( col == 0 ) ? "Key" : "Value";
        }

        public int getRowCount()
        {
            return _keys.size();
        }

        public boolean isCellEditable(int row, int col)
        {
            // Only the Value column is editable; keys cannot be changed once added.
            return (col == 1);
        }

        public Object getValueAt(int row, int col)
        {
            Object value = null;
            if ( col == 0 )
                value = _keys.get(row);
            else
                value = _values.get(row);

            return value;
        }

        public void setValueAt(Object value, int row, int col)
        {
            // Only reached for the Value column, since isCellEditable refuses column 0.
            _values.set(row, value);
        }

    }
}
