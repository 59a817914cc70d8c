/*
 * Renders a one-line input, as text or as a password, and trims the posted value unless setNoTrim
 * is on. Size and maximum length are written only when positive, and setSubmitOnEnter adds a key
 * handler that sets the form's command field and submits the form.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * A one-line text field; a secret one is a password field.
 */
public class Text extends Component
{
    int _size;
    int _maxLength;
    boolean _secret;
    boolean _noTrim;
    String _submitOnEnter;

    public Text()
    {
    }

    public Text(String title, String name, String value)
    {
        _title = title;
        _name = name;
        _value = value;
    }

    public Text(String title, String name, String value, int size, int maxLength)
    {
        // Title, name and value are set through the three-argument constructor.
        this(title, name, value);
        _size = size;
        _maxLength = maxLength;
    }

    public void setSize(int i) { _size = i; }
    public void setMaxLength(int i) { _maxLength = i; }
    public void setSecret(boolean b) { _secret = b; }

    /**
     * The posted value keeps its leading and trailing blanks.
     */
    public void setNoTrim(boolean b) { _noTrim = b; }

    /**
     * Enter in the field submits the form with this command.
     */
    public void setSubmitOnEnter(String command) { _submitOnEnter = command; }

    public Object getPostValue(com.garrefen.ui.util.RequestState state)
    {
        Object v = super.getPostValue(state);
        // "  ab " posts as "ab". A null or non-string value passes through unchanged.
        return (v instanceof String && !_noTrim) ? ((String)v).trim() : v;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        r.append("<input type='");
        r.append(_secret ? "password" : "text");
        r.append("'");
        attr(r, "name", _name);
        // a secret value is never sent back to the browser
        if (!_secret && _value != null)
            attr(r, "value", _value);
        // At 0, the default, no attribute is written and the browser's own size applies.
        if (_size > 0)
            attr(r, "size", Integer.toString(_size));
        if (_maxLength > 0)
            attr(r, "maxlength", Integer.toString(_maxLength));
        if (_readOnly)
            r.append(" readonly");
        if (_required)
            r.append(" required");
        attr(r, "onchange", getSubmitScript());
        // Key code 13 is Enter. The handler writes the command into the form element named
        // PARAM_COMMAND, submits, and returns false so the browser does not submit a second time.
        // Single quotes become \' so they do not end the script's string literal: O'K is written
        // as O\'K.
        if (_submitOnEnter != null)
            attr(r, "onkeydown", "if(event.keyCode==13){this.form.elements['" + PARAM_COMMAND + "'].value='"
                 + _submitOnEnter.replace("'", "\\'") + "';this.form.submit();return false;}");
        r.append(">");
    }
}
