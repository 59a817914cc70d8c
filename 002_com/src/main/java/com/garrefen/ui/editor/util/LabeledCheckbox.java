/*
 * Pairs a JCheckBox with a JLabel in one panel, passes listeners and selection state through to
 * the checkbox, and reports its state either as a Boolean or as the strings "true" and "false".
 */
package com.garrefen.ui.editor.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel that displays a checkbox and a label next to it.
 *
 */
public class LabeledCheckbox extends JPanel
{
    public static final String code_id = "$Id: LabeledCheckbox.java,v 1.3 2008/11/05 21:57:19 devuser Exp $";

    JLabel    _label;
    JCheckBox _checkbox;

    boolean _leftLabel;
    
    // when set, getValue returns "true" or "false" instead of a Boolean
    
    boolean _stringValue;
    
    public LabeledCheckbox()
    {
	this(null, false);
    }

    public LabeledCheckbox(String label)
    {
	this(label, false);
    }
    
    /**
     * A null label becomes an empty JLabel, so setLabel and setLeftLabel always have a label to
     * work with. The checkbox starts on the left.
     */
    public LabeledCheckbox(String label, boolean checked)
    {
	setLayout(new LinearLayout(0));
     
        if (label != null)
            _label = new JLabel(label);
        else
            _label = new JLabel("");
        
        _checkbox = new JCheckBox();
        _checkbox.setSelected(checked);
        
	add(_checkbox);
	add(_label);
    }
    
    public void setLabel(String label)
    {
        _label.setText(label);
    }
    
    public void setStringValue(boolean b)
    {
        _stringValue = b;
    }
    
    /**
     * The children are rebuilt only when the side actually changes. A new panel has the label on
     * the right, so passing false to a new instance does nothing.
     */
    public void setLeftLabel(boolean b)
    {
        if (_leftLabel != b)
        {
            _leftLabel = b;

            removeAll();

            if (_leftLabel)
            {
                add(_label);
                add(_checkbox);
            }
            else
            {
                add(_checkbox);
                add(_label);
            }
        }
    }
    
    public void addActionListener(ActionListener l)
    {
	_checkbox.addActionListener(l);
    }

    public void addChangeListener(ChangeListener l)
    {
	_checkbox.addChangeListener(l);
    }

    /**
     * Lets a listener shared by several components tell whether this checkbox fired, since events
     * carry the JCheckBox, not this panel, as their source.
     */
    public boolean isSource(ActionEvent e)
    {
        return _checkbox == e.getSource();
    }

    public boolean isSource(ChangeEvent e)
    {
        return _checkbox == e.getSource();
    }
    
    public boolean isSelected()
    {
        return _checkbox.isSelected();
    }
    
    public void setSelected(boolean b)
    {
        _checkbox.setSelected(b);
    }

    /**
     * For example, a checked box gives "true" when string mode is on and Boolean.TRUE when it is
     * off.
     */
    public Object getValue()
    {
        Object value = null;
        
        if (_stringValue)
            value = isSelected() ? "true" : "false";
        else
            value = Boolean.valueOf(isSelected());
        
        return value;
    }
}
