package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * A link back to the previous page of the browser history.
 */
public class BackLink extends Component
{
    String _text = "UI_BACK";

    public BackLink()
    {
    }

    public void setText(String s) { _text = s; }

    public boolean isTitled()
    {
        return false;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.append("<a href='javascript:history.back()'>");
        r.append(escape(r.getLocalizedString(_text)));
        r.append("</a>");
    }
}
