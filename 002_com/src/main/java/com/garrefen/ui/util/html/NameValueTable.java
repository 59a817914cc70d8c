/*
 * Renders parallel lists of names and values as table rows. The name at an index goes with the
 * value at the same index, names are localized as message keys, and both cells are escaped.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A two column table of names (message keys) and values.
 */
public class NameValueTable extends Component
{
    List _names = new ArrayList();
    List _values = new ArrayList();
    boolean _hideEmptyRows;

    public NameValueTable()
    {
    }

    public void addData(String name, Object value)
    {
        _names.add(name);
        _values.add(value);
    }

    public void addData(String name, String value)
    {
        addData(name, (Object)value);
    }

    public void addData(String name, Date value)
    {
        addData(name, (Object)value);
    }

    /**
     * Leaves out rows whose value is null or empty.
     */
    public void setHideEmptyRows(boolean b) { _hideEmptyRows = b; }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.iappend("<table class='namevalue' cellpadding='3'>\n");
        for (int i = 0; i < _names.size(); i++) {
            Object v = _values.get(i);
            // When hiding is on, a row is skipped if its value is null or its toString is empty;
            // otherwise a null value shows as an empty cell.
            if (_hideEmptyRows && (v == null || v.toString().length() == 0))
                continue;
            String text;
            // Dates are formatted in medium date and time styles for the renderer's locale instead
            // of being looked up as message keys.
            if (v instanceof Date)
                text = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,
                        java.text.DateFormat.MEDIUM, r.getLocale()).format((Date)v);
            else
                text = (v != null) ? r.getLocalizedString(v) : "";
            r.iappend("<tr><td class='name'>");
            r.append(escape(r.getLocalizedString(_names.get(i))));
            r.append("</td><td>");
            r.append(escape(text));
            r.append("</td></tr>\n");
        }
        r.iappend("</table>\n");
    }
}
