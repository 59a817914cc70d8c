/*
 * Holds one form row's label, input component and optional required-marker label so they can be
 * shown, hidden and enabled together. Whenever the required flag or the enabled state changes,
 * updateRequiredIndicator recolors the marker. It gets its original color when the field is both
 * required and enabled. Otherwise it gets the parent's background color, which hides it without
 * taking it out of the layout. The typed getters cast the component, so callers must know which
 * kind of component the field wraps.
 */
package com.garrefen.ui.editor.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Encapsulation of a ui form field. */

public class Field {

    public static final String code_id =
    "$Id: Field.java,v 1.9 2008/11/05 21:57:19 devuser Exp $";

    //////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////////////

    private JLabel _label;
    private Component _component;
    private JLabel _requiredIndicator;
    /**
     * Starts false, so a new field that has a marker always starts with the marker hidden.
     */
    private boolean _required = false;
    /**
     * Color the marker had at construction, restored whenever the field becomes both required and
     * enabled.
     */
    private Color _requiredForeground;

    //////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////////////

    public Field (JLabel l, Component c) {
        this(l, c, null);
    }

    public Field (JLabel l, Component c, JLabel requiredIndicator) {
        _label = l;
        _component = c;
        _requiredIndicator = requiredIndicator;
        
        if (_requiredIndicator != null)
            _requiredForeground = requiredIndicator.getForeground();
        
        // With _required still false this takes the hiding branch and reads the marker's parent
        // background, so a non-null indicator must already be added to a container at this point.
        updateRequiredIndicator();
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Accessor methods
    //
    //////////////////////////////////////////////////////////////////////////////

    public void setVisible (boolean b) {
        _label.setVisible(b);
        _component.setVisible(b);
        if (_requiredIndicator != null)
            _requiredIndicator.setVisible(b);
    }

    public void setEnabled (boolean b) {
        _label.setEnabled(b);
        _component.setEnabled(b);
        updateRequiredIndicator();
    }

    public boolean isRequired () {
        return _required;
    }

    /**
     * Enabled and visible state are read from the component alone, not from the label or marker.
     */
    public boolean isEnabled () {
        return _component.isEnabled();
    }

    public boolean isVisible () {
        return _component.isVisible();
    }

    public void setRequired (boolean b) {
        _required = b;
        updateRequiredIndicator();
    }
    
    private void updateRequiredIndicator() {
        if (_requiredIndicator != null) {
            if (_required && isEnabled()) {
                _requiredIndicator.setForeground(_requiredForeground);
            }
            else {
                // Matching the parent's background hides the marker while it keeps its space, so
                // rows stay lined up.
                _requiredIndicator.setForeground(_requiredIndicator.getParent().getBackground());
            }
        }        
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Component accessor methods
    //
    //////////////////////////////////////////////////////////////////////////////

    public Component getComponent () { return _component; }
    public JLabel getLabel () { return _label; }

    /**
     * Throws ClassCastException if the component is not a JTextField; the other typed getters
     * behave the same way for their own types.
     */
    public JTextField getTextField () {
        return (JTextField)_component;
    }

    public RadioButtons getRadioButtons () {
        return (RadioButtons)_component;
    }

    public JComboBox getComboBox () {
        return (JComboBox)_component;
    }

    public EnumComboBox getEnumComboBox () {
        return (EnumComboBox)_component;
    }
}
