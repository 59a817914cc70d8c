/*
 * Writes one radio input for each allowed value, all under the component name so only one can be
 * checked. Each input is wrapped in a label with its value label and followed by a space or a line
 * break.
 */
package com.garrefen.ui.util.html;

import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * A group of radio buttons, one for each value, laid out in a line or
 * one under another.
 */
public class Radio extends Component
{
    boolean _vertical;

    public Radio()
    {
    }

    /**
     * Values and labels both pass through toList, so they line up by index.
     */
    public void setValues(Object values) { setAllowedValues(toList(values)); }
    public void setLabels(Object labels) { _valueLabels = toList(labels); }
    public void setVertical(boolean b) { _vertical = b; }

    /**
     * Checks the button at the given index.
     */
    public void setChecked(int index)
    {
        // An index outside the allowed values leaves the current value as it is.
        if (_allowedValues != null && index >= 0 && index < _allowedValues.size())
            _value = _allowedValues.get(index);
    }

    public void toHTML(Renderer r) throws GarrefenException
    {
        List values = (_allowedValues != null) ? _allowedValues : toList(null);
        String current = (_value != null) ? _value.toString() : null;
        for (int i = 0; i < values.size(); i++) {
            String v = String.valueOf(values.get(i));
            r.append("<label><input type='radio'");
            attr(r, "name", _name);
            attr(r, "value", v);
            // Compares string forms, so a value of Integer 2 checks the button whose allowed value
            // prints as "2".
            if (v.equals(current))
                r.append(" checked");
            if (_readOnly || _disabled)
                r.append(" disabled");
            attr(r, "onclick", getSubmitScript());
            r.append("> ");
            r.append(escape(getValueLabel(r, i)));
            r.append("</label>");
            r.append(_vertical ? "<br>\n" : " ");
        }
    }
}
