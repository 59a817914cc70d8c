/*
 * Writes an anchor whose href is built with HtmlBuffer from the URL, with an "id" argument added
 * when an id is set.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * A hyperlink; with an id the link carries it as the "id" argument.
 */
public class Link extends Component
{
    String _label;
    String _url;
    String _id;

    public Link()
    {
    }

    public Link(String label, String url)
    {
        _label = label;
        _url = url;
    }

    public void setLabel(String s) { _label = s; }
    public void setURL(String s) { _url = s; }
    public void setId(String s) { _id = s; }

    public boolean isTitled()
    {
        return _title != null;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        HtmlBuffer url = new HtmlBuffer();
        // A null URL gives an empty base, so the id argument can still be added.
        url.addUrl(_url != null ? _url : "");
        if (_id != null)
            url.addUrlArgument("id", _id);
        r.append("<a");
        attr(r, "href", url.toString());
        r.append(">");
        // With no label the URL becomes the link text, localized and escaped like a label.
        r.append(escape(r.getLocalizedString(_label != null ? _label : _url)));
        r.append("</a>");
    }
}
