package com.garrefen.ui.util.html;

import com.garrefen.ui.util.RequestState;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Root of the HTML component tree. A component has a name (the request
 * parameter it posts), a title shown beside it, a value and a few
 * display hints. Subclasses write their markup in toHTML(Renderer).
 * The bean setters are also the properties a form Display element may
 * set, since FieldDisplay instantiates components by class name.
 */
public class Component
{
    /**
     * Request parameter carrying the command of the pressed button.
     */
    public static final String PARAM_COMMAND = "command";

    protected String _name;
    protected String _title;
    protected Object _value;
    protected String _help;
    protected String _command;
    protected String _align;
    protected String _style;
    protected boolean _required;
    protected boolean _readOnly;
    protected boolean _noWrap;
    protected boolean _disabled;
    protected List _allowedValues;
    protected List _valueLabels;

    public Component()
    {
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Properties
    //
    //////////////////////////////////////////////////////////////////////

    public void setName(String s) { _name = s; }
    public String getName() { return _name; }

    public void setTitle(String s) { _title = s; }
    public String getTitle() { return _title; }

    public void setValue(Object o) { _value = o; }
    public Object getValue() { return _value; }

    public void setHelp(String s) { _help = s; }
    public void setHelpKey(String s) { _help = s; }
    public String getHelp() { return _help; }

    /**
     * A component with a command submits the page with that command when
     * its value changes.
     */
    public void setCommand(String s) { _command = s; }
    public String getCommand() { return _command; }

    public void setAlign(String s) { _align = s; }
    public void setStyle(String s) { _style = s; }
    public void setRequired(boolean b) { _required = b; }
    public boolean isRequired() { return _required; }
    public void setReadOnly(boolean b) { _readOnly = b; }
    public boolean isReadOnly() { return _readOnly; }
    public void setNoWrap(boolean b) { _noWrap = b; }
    public void setDisabled(boolean b) { _disabled = b; }

    public void setAllowedValues(List l) { _allowedValues = l; }
    public List getAllowedValues() { return _allowedValues; }

    /**
     * The display labels of the allowed values: a List parallel to them,
     * or a Map from value to label (whose keys become the allowed values
     * when none are set); with no allowed values set, a List alternates
     * value and label.
     */
    public void setValueMap(Object o)
    {
        if (o instanceof Map) {
            Map m = (Map)o;
            if (_allowedValues == null)
                _allowedValues = new ArrayList(m.keySet());
            _valueLabels = new ArrayList();
            for (Iterator it = _allowedValues.iterator(); it.hasNext(); ) {
                _valueLabels.add(m.get(it.next()));
            }
        }
        else if (o instanceof Collection && _allowedValues == null) {
            // without allowed values: a flat list of value, label, value, label...
            List l = new ArrayList((Collection)o);
            _allowedValues = new ArrayList();
            _valueLabels = new ArrayList();
            for (int i = 0; i + 1 < l.size(); i += 2) {
                _allowedValues.add(l.get(i));
                _valueLabels.add(l.get(i + 1));
            }
        }
        else if (o instanceof Collection) {
            _valueLabels = new ArrayList((Collection)o);
        }
        else if (o instanceof Object[]) {
            _valueLabels = toList(o);
        }
        else {
            _valueLabels = null;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Processing and rendering
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Hook run on a post; returns a URL to redirect to, or null.
     */
    public String process(RequestState state) throws GarrefenException
    {
        return null;
    }

    /**
     * The value this component posted, taken from the request. Null when
     * the request does not carry the component's parameter.
     */
    public Object getPostValue(RequestState state)
    {
        return (_name != null) ? state.getParameter(_name) : null;
    }

    /**
     * True when the component is laid out as a row of its own with a
     * title cell in an EditForm.
     */
    public boolean isTitled()
    {
        return true;
    }

    public void render(Renderer r) throws GarrefenException
    {
        toHTML(r);
    }

    /**
     * Writes the markup. The base component writes its value as text.
     */
    public void toHTML(Renderer r) throws GarrefenException
    {
        if (_value != null)
            r.append(escape(r.getLocalizedString(_value)));
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Helpers for subclasses
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Escapes text for an HTML body or a quoted attribute.
     */
    public static String escape(Object o)
    {
        if (o == null)
            return "";
        String s = o.toString();
        StringBuffer b = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Writes name='value' (escaped) when the value is not null.
     */
    protected static void attr(Renderer r, String name, Object value)
    {
        if (value != null) {
            r.append(" ");
            r.append(name);
            r.append("='");
            r.append(escape(value));
            r.append("'");
        }
    }

    /**
     * The JavaScript that resubmits the page with this component's
     * command, or null when it has none.
     */
    protected String getSubmitScript()
    {
        if (_command == null)
            return null;
        return "this.form.elements['" + PARAM_COMMAND + "'].value='" +
            _command.replace("'", "\\'") + "';this.form.submit();";
    }

    /**
     * A value as a list: null is empty, a collection is copied, an array
     * is listed, anything else is one element.
     */
    protected static List toList(Object o)
    {
        List l = new ArrayList();
        if (o instanceof Collection)
            l.addAll((Collection)o);
        else if (o instanceof Object[]) {
            Object[] a = (Object[])o;
            for (int i = 0; i < a.length; i++)
                l.add(a[i]);
        }
        else if (o != null)
            l.add(o);
        return l;
    }

    /**
     * The label to show for the allowed value at index i.
     */
    protected String getValueLabel(Renderer r, int i)
    {
        Object label = null;
        if (_valueLabels != null && i < _valueLabels.size())
            label = _valueLabels.get(i);
        // a label given is a message or its key; a value is shown as it is
        if (label != null)
            return r.getLocalizedString(label);
        label = _allowedValues.get(i);
        return (label != null) ? label.toString() : "";
    }
}
