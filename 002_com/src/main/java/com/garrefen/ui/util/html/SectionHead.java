package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * A heading line (a message key or text).
 */
public class SectionHead extends Component
{
    public SectionHead()
    {
    }

    public SectionHead(String text)
    {
        _value = text;
    }

    public boolean isTitled()
    {
        return false;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.iappend("<h3 class='sectionhead'");
        r.append(">");
        r.append(escape(r.getLocalizedString(_value)));
        r.append("</h3>\n");
    }
}
