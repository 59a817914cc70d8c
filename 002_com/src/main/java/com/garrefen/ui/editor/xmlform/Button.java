/*
 * Describes a push-button form component that becomes a Swing button and, when marked as an
 * action, reports its clicks to the form generator.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.object.GenericObject;
import com.garrefen.util.GarrefenException;

import java.awt.Component;

import javax.swing.JButton;

/**
 * Button components may be used to initiate action.
 */

public class Button extends XmlComponent
{
    public static final String code_id =
        "$Id: Button.java,v 1.5 2008/11/05 21:57:24 builder Exp $";

    String       _label;
    JButton      _component;

    public String getLabel()
    {
        return _label;
    }

    public void setLabel(String label)
    {
        _label = label;
    }

    public Component toSwing(FormGenerator listener)
        throws GarrefenException
    {
        // The label falls back from the explicit label to the component's string value, and then
        // to an empty string when both are null.
        String label = (_label != null) ? _label : getStringValue();
        if (label == null) label = "";
        _component = new JButton(label);
        if (isAction() && listener != null)
            _component.addActionListener(listener);
        return _component;
    }
    
    /**
     * A button holds no field value, so nothing is written to the model.
     */
    public void assimilate(GenericObject obj)
    {
    }

}
