package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * Chooses one page of a paged listing: a drop-down of page numbers that
 * resubmits the page with the chosen number in its parameter.
 */
public class PageSelect extends Component
{
    int _current;
    int _count;

    public PageSelect()
    {
    }

    public PageSelect(String name, int current, int count)
    {
        _name = name;
        _current = current;
        _count = count;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.append("<select");
        attr(r, "name", _name);
        r.append(" onchange='this.form.submit();'>");
        for (int i = 1; i <= _count; i++) {
            r.append("<option value='" + i + "'");
            if (i == _current)
                r.append(" selected");
            r.append(">" + i + "</option>");
        }
        r.append("</select>");
    }
}
