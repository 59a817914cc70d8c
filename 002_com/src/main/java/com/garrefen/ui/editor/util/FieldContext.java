/*
 * Builds labeled form rows on a caller's GridBagLayout panel and remembers each resulting Field so
 * the whole form can be validated at once. Each addField call puts a label in column 0, the
 * component stretched across column 1 and a red star marker in column 2. It then wraps them in a
 * Field whose marker stays hidden until setRequired(true). validateFields walks the fields in the
 * order they were added. It throws on the first required, enabled, visible text field or combo box
 * that has no text.
 */
package com.garrefen.ui.editor.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** 
 * This class is used to keep a collection of Field instances together 
 * to represent the group of fields displayed by the user interface.
 * <p>
 * This class is also used to assist the development of user interface.
 * A Swing panel can be created first, and then the methods of this 
 * class called to add components to the panel.  This
 * saves a large amount of gridbag layout code.
 */

public class FieldContext {

    public static final String code_id =
    "$Id: FieldContext.java,v 1.8 2008/11/05 21:57:19 devuser Exp $";

    //////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////////////

    private List _fields = new ArrayList();

    //////////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////////

    public void addField (Field field) {
        _fields.add(field);
    }

    public Field addField (JPanel panel, String name, Component field) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        // With a fixed column and a RELATIVE row, each piece goes into the next free row of its
        // column, so the label, component and star from one call share a row.
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.insets = new Insets(1,1,1,1);
        constraints.anchor = GridBagConstraints.WEST;

        JLabel label = new JLabel(name);

        panel.add(label,constraints);

        constraints.gridx = 1;
        // Only the component column takes extra width and stretches horizontally; the star column
        // resets both so it stays at its natural size.
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        panel.add(field,constraints);

        JLabel star = new JLabel("*");
        star.setForeground(Color.red);

        constraints.gridx = 2;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;

        panel.add(star,constraints);

        // The star is already in the panel here, which Field's constructor needs because it reads
        // the star's parent background.
        Field rv = new Field(label,field,star);

        addField(rv);

        return rv;
    }

    public Field addCheckBoxField (JPanel panel, String name) {
        return addField(panel,name,new JCheckBox());
    }

    public Field addTextField (JPanel panel, String name) {
        return addTextField(panel, name, false);
    }

    public Field addTextField (JPanel panel, String name, boolean secret) {
        
        // JPasswordField is a JTextField, so secret fields are validated like plain ones.
        JTextField textField = secret ? new JPasswordField() : new JTextField();
        // Fixes the preferred width at 150 pixels but keeps the field's own preferred height.
        textField.setPreferredSize(new Dimension(150, textField.getPreferredSize().height));
        return addField(panel, name, textField);
    }

    public void validateFields ()
        throws ValidationException
    {
        // Components other than JTextField and JComboBox, such as check boxes, are never checked
        // here.
        Iterator it = _fields.iterator();
        while (it.hasNext()) {

            Field field = (Field)it.next();
            if (!field.isRequired()) continue;
            if (!field.isEnabled()) continue;
            if (!field.isVisible()) continue;

            if (field.getComponent() instanceof JTextField) {
                JTextField text = field.getTextField();
                // The label's text is passed to L10N.localize with the message key, so the error
                // names the offending field.
                if (SwingUtil.getText(text) == null && field.isRequired())
                    throw new ValidationException(L10N.localize("UI_SWING_EDITFORM_JAVA_REQUIRED_FIELD_ERR_MSG", field.getLabel().getText()));
            }
            else if (field.getComponent() instanceof JComboBox) {
                JComboBox combo = field.getComboBox();
                if (SwingUtil.getText(combo) == null && field.isRequired())
                    throw new ValidationException(L10N.localize("UI_SWING_EDITFORM_JAVA_REQUIRED_FIELD_ERR_MSG", field.getLabel().getText()));
            }
        }
    }
}
