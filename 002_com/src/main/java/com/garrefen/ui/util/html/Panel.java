/*
 * Lays out child components in a table, one row per child, or all in a single row when horizontal.
 * A title div comes first when a title or help is set, holding the help marker and then the
 * localized title.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

import java.util.Iterator;

/**
 * A group of components with an optional title, laid out one under
 * another, or side by side when horizontal.
 */
public class Panel extends Container
{
    boolean _horizontal;
    int _cellPadding = 2;

    public Panel()
    {
    }

    public void setHorizontal(boolean b) { _horizontal = b; }
    public void setCellPadding(int i) { _cellPadding = i; }

    public void toHTML(Renderer r) throws GarrefenException
    {
        if (_title != null || _help != null) {
            r.iappend("<div class='paneltitle'>");
            r.addHelp(_help, null);
            if (_title != null)
                r.append(escape(r.getLocalizedString(_title)));
            r.append("</div>\n");
        }
        r.iappend("<table class='panel' cellpadding='" + _cellPadding + "'>");
        if (_horizontal)
            r.append("<tr>");
        for (Iterator it = _children.iterator(); it.hasNext(); ) {
            // Every child is cast to Component, so the list must hold only components.
            Component c = (Component)it.next();
            if (!_horizontal)
                r.append("<tr>");
            // A child gets a title cell of its own only when it has a title and reports itself
            // titled; nested panels are left out because they write their own title div.
            if (c.getTitle() != null && c.isTitled() && !(c instanceof Panel)) {
                r.append("<td>");
                r.append(escape(r.getLocalizedString(c.getTitle())));
                r.append("</td>");
            }
            r.append("<td>");
            c.render(r);
            r.append("</td>");
            if (!_horizontal)
                r.append("</tr>\n");
        }
        if (_horizontal)
            r.append("</tr>");
        r.append("</table>\n");
    }
}
