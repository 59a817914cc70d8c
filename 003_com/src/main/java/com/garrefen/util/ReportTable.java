/*
 * Holds a table as a list of column names and a list of rows, each row itself an ArrayList of cell
 * values, and renders it as a table element with a columns block and a rows block. Rows are added
 * whole or built from one or two values, and toXml reads both lists in order.
 */
package com.garrefen.util;

import java.util.ArrayList;

public class ReportTable
{
    ArrayList _colNames;    // list of column names
    ArrayList _rows;        // list of rows, rows will be lists.
    public static final String code_id =
        "$Id: ReportTable.java,v 1.3 2009/03/06 20:01:16 devuser Exp $";

    public ReportTable()
    {
        _rows = new ArrayList();
        _colNames = new ArrayList();
    }

    /**
     * A null list is ignored and the current names stay; by Java overload rules a literal null
     * argument selects this overload rather than the Object one.
     */
    public void setColumnNames(java.util.ArrayList columns)
    {
        if (columns != null) {
            _colNames = columns;
        }
    }

    public java.util.ArrayList getColumnNames()
    {
        return _colNames;
    }

    /**
     * Replaces any existing names with a fresh one-element list; a null value is kept here but
     * skipped by toXml.
     */
    public void setColumnNames(Object col1)
    {
        _colNames = new ArrayList();
        _colNames.add(col1);
    }

    public void setColumnNames(Object col1, Object col2)
    {
        _colNames = new ArrayList();
        _colNames.add(col1);
        _colNames.add(col2);
    }

    public void addRow(java.util.ArrayList rowData)
    {
        if (rowData != null) {
            _rows.add(rowData);
        }
    }

    public void addRow(Object rowDataCol1)
    {
        if (rowDataCol1 != null) {
            java.util.ArrayList singleRow = new ArrayList();
            singleRow.add(rowDataCol1);
            _rows.add(singleRow);
        }
    }

    public void addRow(Object rowDataCol1, Object rowDataCol2)
    {
        // The row is dropped if either value is null, so no partial two-cell row is stored.
        if ((rowDataCol1 != null) && (rowDataCol2 != null)) {
            java.util.ArrayList singleRow = new ArrayList();
            singleRow.add(rowDataCol1);
            singleRow.add(rowDataCol2);
            _rows.add(singleRow);
        }
    }

    /**
     * The list is stored as given; toXml needs it non-null and casts each element to ArrayList,
     * skipping null elements.
     */
    public void setRows(java.util.ArrayList rows)
    {
        _rows = rows;
    }

    public java.util.ArrayList getRows()
    {
        return _rows;
    }

    /**
     * Only rows are checked; a table with column names but no rows counts as empty.
     */
    public boolean isEmpty() {
        boolean val = true;
        if (_rows.size() > 0) {
            val = false;
        }
        return val;
    }

    public String toXml()
    {
        StringBuffer sb = new StringBuffer();
        toXml(sb, 0);
        return sb.toString();
    }

    public String toXml(StringBuffer buf, int indent)
    {
        XmlUtil.addIndent(buf, indent);
        java.util.ArrayList rowData;
        buf.append("<table>\n");
        {
            buf.append("<columns>\n");
            //append the columns
            {
                for(int i=0; i<_colNames.size(); i++) {
                    Object col = null;
                    col = _colNames.get(i);
                    if (col != null) {
                        buf.append("<col>");
                        XmlUtil.addContent(buf, col);
                        buf.append("</col>");
                    }
                }
            }
            buf.append("</columns>\n");

            buf.append("<rows>\n");

            for(int i=0; i<_rows.size(); i++) {
                rowData = (java.util.ArrayList)_rows.get(i);
                if (rowData != null) {
                    buf.append("<row>");
                    // Null cells are skipped, so later cells move left: a row of [a, null, c]
                    // writes two col elements, a and c.
                    for(int j=0; j<rowData.size(); j++) {
                        Object colData = null;
                        colData = rowData.get(j);
                        if (colData != null) {
                            buf.append("<col>");
                            XmlUtil.addContent(buf, colData);
                            buf.append("</col>");
                        }
                    }
                    buf.append("</row>");
                }
            }

            buf.append("</rows>\n");
        }
        buf.append("</table>\n");
        return buf.toString();
    }
}
