package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * A heading line (a message key or text; as a form field, its title).
 */
public class Title extends Component
{
    public Title()
    {
    }

    public Title(String text)
    {
        _value = text;
    }

    public boolean isTitled()
    {
        return false;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.iappend("<h2 class='title'");
        r.append(">");
        r.append(escape(r.getLocalizedString(_value != null ? _value : _title)));
        r.append("</h2>\n");
    }
}
