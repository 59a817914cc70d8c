/*
 * Writes the closing body and html tags that match those opened by HtmlHeader.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * Writes the end of the document.
 */
public class HtmlFooter extends Component
{
    boolean _preview;

    public HtmlFooter()
    {
    }

    public void setPreview(boolean b) { _preview = b; }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.append("</body>\n</html>\n");
    }
}
