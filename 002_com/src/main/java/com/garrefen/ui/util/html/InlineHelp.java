/*
 * Writes help text as a single div: an optional image with an empty alt, then the help key held as
 * the component value, localized and escaped, kept on one line when no-wrap is set.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * Help text shown in the page, with an optional icon.
 */
public class InlineHelp extends Component
{
    String _imageURL;

    public InlineHelp()
    {
    }

    public InlineHelp(String helpKey)
    {
        _value = helpKey;
    }

    public void setImageURL(String s) { _imageURL = s; }

    /**
     * Returning false stops a Panel from adding a title cell next to the help.
     */
    public boolean isTitled()
    {
        return false;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.append("<div class='inlinehelp'");
        if (_noWrap)
            r.append(" style='white-space:nowrap'");
        r.append(">");
        if (_imageURL != null) {
            r.append("<img alt=''");
            attr(r, "src", _imageURL);
            r.append("> ");
        }
        r.append(escape(r.getLocalizedString(_value)));
        r.append("</div>");
    }
}
