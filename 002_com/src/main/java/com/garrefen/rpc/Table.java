/*
 * Holds a simple grid of rows, each a list of cell values, with an optional list of column names.
 * Cells are read as strings through get, which remembers the last row fetched, so repeated reads
 * from one row skip the row lookup.
 */
package com.garrefen.rpc;

import java.util.ArrayList;
import java.util.List;

public class Table {
    public static final String code_id =
        "$Id: Table.java,v 1.4 2008/11/05 21:56:53 dev0001 Exp $";

    List _columns;
    List _rows;
    List _lastRow;
    int _lastRowIndex;

    public void setColumns(List l) {_columns = l;}

    public void addColumn(String name) {
        if (_columns == null)
            _columns = new ArrayList();
        _columns.add(name);
    }

    public List getColumns() {return _columns;}

    /**
     * Clears the remembered row, which could otherwise belong to the replaced list.
     */
    public void setRows(List l) {_rows = l; _lastRow = null;}

    public void add(List row) {
        if (_rows == null)
            _rows = new ArrayList();
        _rows.add(row);
    }

    public int getRowCount() {return _rows != null ? _rows.size() : 0;}

    /**
     * Returns null for a row or column past the end, or for a null cell; any other cell gives its
     * toString.
     */
    public String get(int row, int col) {
        String value = null;
        List rowlist = null;
        if (_lastRow != null && _lastRowIndex == row) {
            rowlist = _lastRow;
        } else {
            if (_rows != null && row < _rows.size()) {
                _lastRow = (List)_rows.get(row);
                _lastRowIndex = row;
                rowlist = _lastRow;
            }
        }
        
        if (rowlist != null && col < rowlist.size()) {
            Object o = rowlist.get(col);
            if (o != null)
                value = o.toString();
        }

        return value;
    }
}
