package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * Writes the start of the document: head with title, base address and
 * the script helpers button scripts call, then the banner image.
 */
public class HtmlHeader extends Component
{
    String _baseHref;
    String _imagePath;
    String _imageAlt;
    boolean _preview;

    public HtmlHeader()
    {
    }

    public void setBaseHref(String s) { _baseHref = s; }
    public void setHeaderImagePath(String s) { _imagePath = s; }
    public void setHeaderImageAlt(String s) { _imageAlt = s; }

    /**
     * A preview header leaves out the banner.
     */
    public void setPreview(boolean b) { _preview = b; }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.append("<!DOCTYPE html>\n<html>\n<head>\n");
        r.append("<meta charset='UTF-8'>\n");
        if (_title != null) {
            r.append("<title>");
            r.append(escape(r.getLocalizedString(_title)));
            r.append("</title>\n");
        }
        if (_baseHref != null) {
            r.append("<base");
            attr(r, "href", _baseHref);
            r.append(">\n");
        }
        // helpers that button scripts of the pages call
        r.append("<script>\nvar formSubmitted=false;\n");
        r.append("function killFormSubmitted(){formSubmitted=false;return true;}\n");
        r.append("function fixBeforeSubmit(){formSubmitted=true;return true;}\n</script>\n");
        r.append("</head>\n<body>\n");
        if (!_preview && _imagePath != null) {
            r.append("<div class='banner'><img");
            attr(r, "src", _imagePath);
            attr(r, "alt", _imageAlt);
            r.append("></div>\n");
        }
    }
}
