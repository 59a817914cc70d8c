/*
 * Renders a multi-line text area, writing a list value as one escaped element per line. With the
 * "list" format, it turns the posted text back into a list of trimmed, non-blank lines, so a list
 * shown this way comes back as a list of the same lines.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.List;

/**
 * A multi-line text field. A list value is shown one element a line.
 */
public class TextArea extends Component
{
    int _rows;
    int _columns;
    String _format;

    public TextArea()
    {
    }

    public TextArea(String title, String name, String value, int rows, int columns)
    {
        _title = title;
        _name = name;
        _value = value;
        _rows = rows;
        _columns = columns;
    }

    public void setRows(int i) { _rows = i; }
    public void setColumns(int i) { _columns = i; }

    /**
     * "list" posts the lines back as a list.
     */
    public void setFormat(String s) { _format = s; }

    public Object getPostValue(com.garrefen.ui.util.RequestState state)
    {
        Object v = super.getPostValue(state);
        // The format is matched ignoring case. Any other format returns the posted object
        // unchanged.
        if (v != null && "list".equalsIgnoreCase(_format)) {
            List l = new java.util.ArrayList();
            // Splits on LF or CRLF. "a\r\n\r\n b \n" gives "a", "" and " b ", and trimming and
            // skipping blanks leave ["a", "b"].
            String[] lines = v.toString().split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].trim().length() > 0)
                    l.add(lines[i].trim());
            }
            return l;
        }
        return v;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.append("<textarea");
        attr(r, "name", _name);
        // At 0, no rows or cols attribute is written, and the same holds for columns below.
        if (_rows > 0)
            attr(r, "rows", Integer.toString(_rows));
        if (_columns > 0)
            attr(r, "cols", Integer.toString(_columns));
        if (_readOnly)
            r.append(" readonly");
        attr(r, "onchange", getSubmitScript());
        r.append(">");
        // Every element is followed by a newline, so the last line also ends with one.
        if (_value instanceof List) {
            for (Iterator it = ((List)_value).iterator(); it.hasNext(); ) {
                r.append(escape(it.next()));
                r.append("\n");
            }
        }
        else if (_value != null)
            r.append(escape(_value));
        r.append("</textarea>");
    }
}
