package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * A heading line (a message key or text; as a form field, its title).
 */
public class SubTitle extends Component
{
    String _color;

    public SubTitle()
    {
    }

    public SubTitle(String text)
    {
        _value = text;
    }

    public void setColor(String s) { _color = s; }

    public boolean isTitled()
    {
        return false;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.iappend("<h3 class='subtitle'");
        attr(r, "style", _color != null ? "color:" + _color : null);
        r.append(">");
        r.append(escape(r.getLocalizedString(_value != null ? _value : _title)));
        r.append("</h3>\n");
    }
}
