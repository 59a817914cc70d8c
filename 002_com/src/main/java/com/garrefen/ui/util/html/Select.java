package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A drop-down list of the allowed values (a list box when multiple).
 */
public class Select extends Component
{
    String _nullLabel;
    boolean _multiple;
    boolean _sorted;
    boolean _allowOthers;
    List _selected;

    public Select()
    {
    }

    public Select(String title, String name, String value, List allowedValues)
    {
        _title = title;
        _name = name;
        _value = value;
        _allowedValues = allowedValues;
    }

    public String getValue()
    {
        return (_value != null) ? _value.toString() : null;
    }

    /**
     * Label of an empty first choice that posts no value.
     */
    public void setNullLabel(String s) { _nullLabel = s; }
    public void setMultiple(boolean b) { _multiple = b; }
    public void setSorted(boolean b) { _sorted = b; }

    /**
     * When set, a value that is not among the allowed ones is kept and
     * shown as a choice.
     */
    public void setAllowOthers(boolean b) { _allowOthers = b; }

    public void addSelectedValues(List l)
    {
        if (l == null)
            return;
        if (_selected == null)
            _selected = new ArrayList();
        _selected.addAll(l);
    }

    /**
     * Drops a value that is not allowed: it falls back to the first
     * allowed value, or to none when there is an empty choice.
     */
    public void checkValue()
    {
        if (_allowOthers || _allowedValues == null)
            return;
        if (_value != null && _allowedValues.contains(_value.toString()))
            return;
        if (_value != null && _allowedValues.contains(_value))
            return;
        if (_nullLabel == null && _allowedValues.size() > 0)
            _value = String.valueOf(_allowedValues.get(0));
        else
            _value = null;
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        List values = (_allowedValues != null) ? new ArrayList(_allowedValues) : new ArrayList();
        List labels = new ArrayList();
        for (int i = 0; i < values.size(); i++)
            labels.add(getValueLabel(r, i));
        String current = getValue();
        if (_allowOthers && current != null && !values.contains(current)) {
            values.add(current);
            labels.add(current);
        }
        if (_sorted) {
            List order = new ArrayList();
            for (int i = 0; i < values.size(); i++)
                order.add(labels.get(i) + "\u0000" + i);
            Collections.sort(order, String.CASE_INSENSITIVE_ORDER);
            List sv = new ArrayList(), sl = new ArrayList();
            for (int i = 0; i < order.size(); i++) {
                String key = (String)order.get(i);
                int idx = Integer.parseInt(key.substring(key.indexOf('\u0000') + 1));
                sv.add(values.get(idx));
                sl.add(labels.get(idx));
            }
            values = sv;
            labels = sl;
        }

        r.append("<select");
        attr(r, "name", _name);
        attr(r, "style", _style);
        if (_multiple)
            r.append(" multiple");
        if (_readOnly || _disabled)
            r.append(" disabled");
        attr(r, "onchange", getSubmitScript());
        r.append(">");
        if (_nullLabel != null) {
            r.append("<option value=''>");
            r.append(escape(r.getLocalizedString(_nullLabel)));
            r.append("</option>");
        }
        for (int i = 0; i < values.size(); i++) {
            String v = String.valueOf(values.get(i));
            r.append("<option");
            attr(r, "value", v);
            if (v.equals(current) || (_selected != null && _selected.contains(v)))
                r.append(" selected");
            r.append(">");
            r.append(escape(labels.get(i)));
            r.append("</option>");
        }
        r.append("</select>");
    }
}
