/*
 * Writes its markup string unescaped, optionally inside a no-wrap span. In an EditForm it gets a
 * title cell only when a title is set.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * Markup written out as it is.
 */
public class Html extends Component
{
    String _html;

    public Html()
    {
    }

    public Html(String html)
    {
        _html = html;
    }

    public void setHtml(String s) { _html = s; }

    public boolean isTitled()
    {
        return _title != null;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        if (_noWrap)
            r.append("<span style='white-space:nowrap'>");
        // The markup goes out exactly as given, with no escaping.
        r.append(_html);
        if (_noWrap)
            r.append("</span>");
    }
}
