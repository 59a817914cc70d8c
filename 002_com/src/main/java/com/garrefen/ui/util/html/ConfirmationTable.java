/*
 * Lists the given rows as a one-column bordered table, one table row per element, and each cell is
 * written by SimpleTable.cell.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The list of the objects an action is about to apply to.
 */
public class ConfirmationTable extends Component
{
    List _rows = new ArrayList();

    public ConfirmationTable()
    {
    }

    public void setRows(List l)
    {
        // A null list becomes empty, so toHTML then writes a table with no rows.
        _rows = (l != null) ? l : new ArrayList();
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.iappend("<table class='confirmation' border='1' cellpadding='3'>\n");
        for (Iterator it = _rows.iterator(); it.hasNext(); ) {
            r.iappend("<tr><td>");
            SimpleTable.cell(r, it.next());
            r.append("</td></tr>\n");
        }
        r.iappend("</table>\n");
    }
}
