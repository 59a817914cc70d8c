/*
 * A panel of JRadioButtons sharing one ButtonGroup, built from a list of names or from an Enum
 * class's display names. Selection can be set and read by button text, by index or by enum value;
 * the index matches the position in the Enum.getEnums list. A user click is passed on to
 * registered listeners as a new ActionEvent whose command is the selected text. Changes made
 * through the setters are not passed on, because of the _twiddling flag.
 */
package com.garrefen.ui.editor.util;

import com.garrefen.util.Enum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A container of radio buttons.
 *
 */
public class RadioButtons extends JPanel implements ActionListener
{
    public static final String code_id = "$Id: RadioButtons.java,v 1.5 2008/11/05 21:57:19 kd229373 Exp $";

    /**
     * Created on the first addActionListener call.
     */
    List _listeners;
    /**
     * True while setSelectedIndex changes buttons, so actionPerformed does not pass those changes
     * on.
     */
    boolean _twiddling; // Boolean flag so we don't fire events needlessly
    /**
     * Set only by the enum constructor; setSelectedEnum and getSelectedEnum need a panel built
     * that way.
     */
    Class _enumClass;

    public RadioButtons()
    {
        setLayout(new HorizontalLayout());
    }

    public RadioButtons(List names, String initial)
    {
        setLayout(new HorizontalLayout());
        setNames(names, initial);
    }

    public RadioButtons(Class enumClass)
    {
        setLayout(new HorizontalLayout());

        _enumClass = enumClass;
        List enums = Enum.getEnums(enumClass);
        List names = new ArrayList();
        Iterator it = enums.iterator();
        while (it.hasNext())
        {
            Enum enm = (Enum) it.next();
            // Buttons are added in getEnums order, so button i stands for enum i, the mapping that
            // setSelectedEnum and getSelectedEnum rely on.
            names.add(enm.getDisplayName());
        }

        setNames(names);
    }

    public Class getEnumClass()
    {
        return _enumClass;
    }

    public void setNames(List names)
    {
        setNames(names, null);
    }

    public void setNames(List names, String value)
    {
        // Discards the old buttons; each call builds a new ButtonGroup for the new ones.
        removeAll();
        if (names != null)
        {
            ButtonGroup bg = new ButtonGroup();
            for (int i=0; i<names.size(); i++)
            {
                String name = (String)names.get(i);
                JRadioButton b = new JRadioButton(name);
                add(b);
                bg.add(b);
                b.addActionListener(this);
            }
        }
        // A null value leaves no button selected.
        setSelection(value);
    }

    public void addActionListener(ActionListener l)
    {
        if (_listeners == null)
        {
            _listeners = new ArrayList();
        }
        _listeners.add(l);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (!_twiddling)
        {
            // Reads the selection from the buttons, which Swing has already updated for this
            // click.
            String selected = getSelection();
            // REMIND: Should use source passed through, currently losing
            //         it when event passed; maybe we should
            //         just use passed in event instead of creating new one?
            ActionEvent e2 = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                             selected);
            // The event source is this panel, not the clicked button.
            SwingUtil.fireActionPerformed(_listeners, e2);
        }
    }

    public void setSelection(String name)
    {
        if (name != null)
        {
            int max = getComponentCount();
            for (int i=0; i<max; i++)
            {
                JRadioButton b = (JRadioButton)getComponent(i);
                // Matched on exact button text, first match wins; an unknown name leaves the
                // selection unchanged.
                if (name.equals(b.getText()))
                {
                    setSelectedIndex(i);
                    break;
                }
            }
        }
        else
        {
            setSelectedIndex(-1);
        }
    }

    public void setSelectedIndex(int index)
    {
        // Restores the earlier value instead of false, so nested calls do not turn forwarding back
        // on too soon.
        boolean oldValue = _twiddling;
        try
        {
            _twiddling = true; // Twiddle off notification
            int max = getComponentCount();
            for (int i=0; i<max; i++)
            {
                JRadioButton b = (JRadioButton)getComponent(i);
                b.setSelected(index==i);
                // setSelected(false) does not deselect the selected button of a ButtonGroup, so
                // the group is cleared. Example: index -1 with button 1 selected: the loop calls
                // setSelected(false) on button 1, it stays selected, and clearSelection deselects
                // it. An index out of range acts like -1.
                if (index != i && b.isSelected())
                {
                    ButtonGroup g = ((DefaultButtonModel)b.getModel()).getGroup();
                    if (g != null)
                    {
                        g.clearSelection();
                    }
                }
            }
        }
        finally
        {
            _twiddling = oldValue;
        }
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Passes the enabled state to each button, since disabling only the panel leaves its
        // children clickable.
        for (int i = 0; i < getComponentCount(); i ++)
            getComponent(i).setEnabled(enabled);
    }

    public void setSelectedEnum(Enum eenum)
    {
        // Rejects an enum value whose class is not _enumClass or a subclass of it.
        if (null != eenum && !_enumClass.isAssignableFrom(eenum.getClass()))
            throw new IllegalArgumentException("Illegal value: " + eenum);

        if (null == eenum)
        {
            setSelectedIndex(-1);
        }
        else
        {
            // indexOf returns -1 for a value not in the list, which clears the selection.
            int index = Enum.getEnums(_enumClass).indexOf(eenum);

            setSelectedIndex(index);
        }
    }

    public Enum getSelectedEnum()
    {
        int rv = getSelectedIndex();

        if (rv < 0)
            return null;

        List enums = Enum.getEnums(_enumClass);

        // Maps the button index back through the same getEnums order used to build the buttons.
        return (Enum)enums.get(rv);
    }

    /**
     * Linear scan; returns the first selected button's index, or -1 if none.
     */
    public int getSelectedIndex()
    {
        int max = getComponentCount();
        for (int i=0; i<max; i++)
        {
            JRadioButton b = (JRadioButton)getComponent(i);
            if (b.isSelected())
            {
                return i;
            }
        }
        return -1;
    }

    public String getSelection()
    {
        String rv = null;

        int i = getSelectedIndex();

        if (i >= 0)
        {
            JRadioButton b = (JRadioButton)getComponent(i);
            rv = b.getText();
        }

        return rv;
    }

}
