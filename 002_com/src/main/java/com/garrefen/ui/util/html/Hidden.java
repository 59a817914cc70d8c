/*
 * A hidden input carrying its name and value. It is not titled, so EditForm writes it outside any
 * row, and the static write is shared with Checkbox for its marker.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * A hidden parameter posted back with the page.
 */
public class Hidden extends Component
{
    public Hidden()
    {
    }

    public Hidden(String name, String value)
    {
        _name = name;
        _value = value;
    }

    public boolean isTitled()
    {
        return false;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        write(r, _name, (_value != null) ? _value.toString() : null);
    }

    static void write(Renderer r, String name, String value)
    {
        r.append("<input type='hidden'");
        attr(r, "name", name);
        // A null value becomes an empty value attribute, so the parameter still posts, as "".
        attr(r, "value", (value != null) ? value : "");
        r.append(">");
    }
}
