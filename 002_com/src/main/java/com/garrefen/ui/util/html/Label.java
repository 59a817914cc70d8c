package com.garrefen.ui.util.html;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * Read-only text: a message key, plain text or a Message, with an
 * optional title when it sits in a form.
 */
public class Label extends Component
{
    String _fontClass;
    int _pad = -1;
    int _leftPad;
    long _primaryKey;

    public Label()
    {
    }

    public Label(String text)
    {
        _value = text;
    }

    public Label(Message msg)
    {
        _value = msg;
    }

    public Label(String title, String text)
    {
        _title = title;
        _value = text;
    }

    /**
     * A label followed by the given number of blank lines.
     */
    public Label(String text, int pad)
    {
        _value = text;
        _pad = pad;
    }

    public void setFontClass(String s) { _fontClass = s; }
    public void setPad(int i) { _pad = i; }
    public void setLeftPad(int i) { _leftPad = i; }

    /**
     * The key a sorting table orders this cell by.
     */
    public void setPrimaryKey(long l) { _primaryKey = l; }
    public long getPrimaryKey() { return _primaryKey; }

    public boolean isTitled()
    {
        return _title != null;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.append("<span");
        attr(r, "class", _fontClass);
        StringBuffer style = new StringBuffer();
        if (_leftPad > 0)
            style.append("padding-left:" + _leftPad + "px;");
        if (_noWrap)
            style.append("white-space:nowrap;");
        if (style.length() > 0)
            attr(r, "style", style.toString());
        r.append(">");
        if (_value != null)
            r.append(escape(r.getLocalizedString(_value)));
        r.append("</span>");
        for (int i = 0; i < _pad; i++)
            r.append("<br>");
    }
}
