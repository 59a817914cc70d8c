/*
 * Describes a boolean form field that becomes a labeled checkbox and writes its state back into
 * the model object under the field name.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.util.LabeledCheckbox;
import com.garrefen.util.GarrefenException;

import java.awt.Component;

/**
 * Checkbox fields hold boolean values.
 */

public class Checkbox extends XmlComponent
{
    public static final String code_id =
        "$Id: Checkbox.java,v 1.5 2008/11/05 21:57:24 builder Exp $";

    String          _label;
    boolean         _leftLabel;
    LabeledCheckbox _component;

    public void setLabel(String label)
    {
        _label = label;
    }

    public String getLabel()
    {
        return _label;
    }

    public boolean isLeftLabel()
    {
        return _leftLabel;
    }

    public void setLeftLabel(boolean leftLabel)
    {
        _leftLabel = leftLabel;
    }

    public Component toSwing(FormGenerator listener)
        throws GarrefenException
    {
        _component = new LabeledCheckbox(_label);
        _component.setLeftLabel(_leftLabel);
        // Only the exact string true selects the box; null or any other text, including TRUE,
        // leaves it cleared.
        _component.setSelected("true".equals(_value));
        _component.setStringValue(true);
        if (isAction() && listener != null)
            _component.addActionListener(listener);
        return _component;
    }

    public void assimilate(GenericObject obj)
    {
        // Reads from the component built by toSwing, so toSwing must run first; a checkbox without
        // a name writes nothing.
        if (_name != null)
            obj.put(_name, _component.getValue());
    }

}
