/*
 * Renders a bordered HTML table from heading entries and rows, each row held as a list of cells.
 * Rows come in whole through addRow or add(List), or one component at a time through
 * add(Component), which fills the last row up to the column count before it opens a new one.
 * toHTML writes an optional localized title, a heading row only when there are columns, then a row
 * for each list. The static cell helper renders a component itself or writes any other object
 * localized and escaped, and SortingTable uses it for its cells too.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A plain table: column headings and rows of cells. A cell is a
 * component or text.
 */
public class SimpleTable extends Component
{
    List _columns = new ArrayList();
    List _rows = new ArrayList();
    int _border;

    public SimpleTable()
    {
    }

    public void addColumn(String s) { _columns.add(s); }
    public void addColumn(Label l) { _columns.add(l); }
    public void setBorder(int i) { _border = i; }

    /**
     * Adds a row of cells.
     */
    public void addRow(List cells)
    {
        // A null list is stored as an empty row, so toHTML writes an empty tr instead of iterating
        // null.
        _rows.add(cells != null ? cells : new ArrayList());
    }

    public void add(List cells)
    {
        addRow(cells);
    }

    /**
     * Adds a cell to the last row, starting a row when the last one is full.
     */
    public void add(Component c)
    {
        List last = (_rows.size() > 0) ? (List)_rows.get(_rows.size() - 1) : null;
        // The width is at least 1, so with no columns every component gets a row of its own. With
        // three columns, a fourth add finds the last row full (3 >= 3) and starts a second row.
        int width = Math.max(_columns.size(), 1);
        if (last == null || last.size() >= width) {
            last = new ArrayList();
            _rows.add(last);
        }
        last.add(c);
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        if (_title != null) {
            r.iappend("<div class='tabletitle'>");
            r.append(escape(r.getLocalizedString(_title)));
            r.append("</div>\n");
        }
        // _border defaults to 0, which gives border='0'.
        r.iappend("<table border='" + _border + "' cellpadding='3'>\n");
        if (_columns.size() > 0) {
            r.iappend("<tr>");
            for (Iterator it = _columns.iterator(); it.hasNext(); ) {
                r.append("<th>");
                cell(r, it.next());
                r.append("</th>");
            }
            r.append("</tr>\n");
        }
        for (Iterator it = _rows.iterator(); it.hasNext(); ) {
            r.iappend("<tr>");
            for (Iterator c = ((List)it.next()).iterator(); c.hasNext(); ) {
                r.append("<td>");
                cell(r, c.next());
                r.append("</td>");
            }
            r.append("</tr>\n");
        }
        r.iappend("</table>\n");
    }

    static void cell(Renderer r, Object o) throws GarrefenException
    {
        // A null cell writes nothing and leaves its td empty.
        if (o instanceof Component)
            ((Component)o).render(r);
        else if (o != null)
            r.append(escape(r.getLocalizedString(o)));
    }
}
