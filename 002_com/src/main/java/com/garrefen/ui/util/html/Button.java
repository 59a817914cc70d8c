package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

/**
 * A submit button. Pressing it posts the page with its command in the
 * "command" parameter, to its own post URL when it has one. A link
 * button looks like a link but does the same.
 */
public class Button extends Component
{
    String _label;
    String _onClick;
    String _postURL;
    String _hiddenId;
    String _preCondition;
    boolean _link;
    boolean _noNewRow;
    boolean _useCommand = true;

    public Button()
    {
    }

    /**
     * @param command the command posted; null posts none
     * @param label message key or text of the button
     */
    public Button(String command, String label)
    {
        _command = command;
        _label = label;
    }

    public void setLabel(String s) { _label = s; }
    public String getLabel() { return _label; }
    public void setOnClick(String s) { _onClick = s; }
    public void setPostURL(String s) { _postURL = s; }
    public void setHiddenId(String s) { _hiddenId = s; }

    /**
     * A script expression that must be true for the button to submit.
     */
    public void setSubmitPreCondition(String s) { _preCondition = s; }
    public void setLink(boolean b) { _link = b; }
    public void setNoNewRow(boolean b) { _noNewRow = b; }
    public boolean isNoNewRow() { return _noNewRow; }

    /**
     * When false the button sets no command (its own onClick script acts).
     */
    public void setUseCommand(boolean b) { _useCommand = b; }

    /**
     * The value posted under the button's own name.
     */
    public void setValue(Object o)
    {
        _value = o;
    }

    public boolean isTitled()
    {
        return _title != null;
    }

    String getClickScript()
    {
        StringBuffer b = new StringBuffer();
        b.append("var f=this.form||document.forms['mainform'];");
        if (_preCondition != null)
            b.append("if(!(" + _preCondition + "))return false;");
        if (_useCommand)
            b.append("f.elements['" + PARAM_COMMAND + "'].value='" + js(_command) + "';");
        if (_postURL != null)
            b.append("f.action='" + js(_postURL) + "';");
        if (_hiddenId != null) {
            b.append("if(!f.elements['id']){var h=document.createElement('input');");
            b.append("h.type='hidden';h.name='id';f.appendChild(h);}");
            b.append("f.elements['id'].value='" + js(_hiddenId) + "';");
        }
        if (_onClick != null)
            b.append(_onClick);
        return b.toString();
    }

    private static String js(String s)
    {
        if (s == null)
            return "";
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        String label = r.getLocalizedString(_label);
        if (_link) {
            r.append("<a href='#' class='linkbutton'");
            attr(r, "onclick", getClickScript() + "f.submit();return false;");
            r.append(">");
            r.append(escape(label));
            r.append("</a>");
        }
        else {
            r.append("<button type='submit'");
            if (_name != null) {
                attr(r, "name", _name);
                attr(r, "value", _value != null ? _value : "true");
            }
            attr(r, "style", _align != null ? "float:" + _align : null);
            attr(r, "onclick", getClickScript());
            r.append(">");
            r.append(escape(label));
            r.append("</button>");
        }
    }
}
