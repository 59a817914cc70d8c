/*
 * Edits a list of Property objects as labelled ValueField rows in a FormPanel, with a button at
 * the end for adding a property. The property list and the field list run in parallel:
 * rebuildLayout makes one ValueField per Property in the same order, and commit reads them back by
 * index, so a rebuild must follow any change to the list. Adding a property first commits the
 * typed values, then appends an empty Property and rebuilds. commit writes each non-null field
 * value into its Property and replaces the list with just those properties.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.expression.ExNode;
import com.garrefen.object.Property;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel that contains a list of properties and their values.
 */
public class PropertiesPanel extends JPanel implements ActionListener {

    public static final String code_id = "$Id: PropertiesPanel.java,v 1.4 2008/11/05 21:57:04 dev0001 Exp $";

    public static final String PROP_OTHER = "Other...";

    transient FormModule _module;
    /**
     * Names offered by NewPropertyDialog; the constructor always appends PROP_OTHER last, so the
     * size is at least 1.
     */
    List _available;

    FormPanel _form;
    List _properties;
    /**
     * Index-aligned with _properties after each rebuild; null when there are no properties.
     */
    List _propertyFields;

    SmallButton _newProperty;

    /**
     * Set while rebuildLayout2 runs, so a nested call to rebuildLayout is skipped instead of
     * starting a second build partway through.
     */
    boolean _buildingLayout;

    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    public PropertiesPanel(FormModule module, List properties, List available) {
        _module = module;
        _properties = properties;

        _available = new ArrayList();
        if (available != null)
            _available.addAll(available);
        // Added last so "Other..." follows the supplied names and lets the user type a name that
        // is not in the list.
        _available.add(PROP_OTHER);

        setLayout(new BorderLayout());

        _form = new FormPanel();
        add(_form, BorderLayout.NORTH);

        // false here, so packing happens only on later rebuilds from setObject and
        // actionPerformed.
        rebuildLayout(false);
    }

    public void setObject(List properties) {
        _properties = properties;

        rebuildLayout(true);
    }

    public List getObject() {
        return _properties;
    }

    private void rebuildLayout(boolean pack) {
        if (!_buildingLayout) {
            _buildingLayout = true;

            rebuildLayout2();

            _buildingLayout = false;

            if (pack)
                SwingUtil.packDialog(this);
        }
    }

    private void rebuildLayout2() {
        _form.clear();
        _propertyFields = null;

        if (_properties != null) {
            _propertyFields = new ArrayList();

            for (int i = 0; i < _properties.size(); i++) {
                Property p = (Property) _properties.get(i);
                String pname = p.getName();

                // An expression takes precedence over a plain value when a property has both.
                Object value = p.getExpression();
                if (value == null) {
                    value = p.getValue();
                }

                ValueField vf = new ValueField(_module, pname, value, null);
                _form.add(pname, vf);
                _propertyFields.add(vf);
            }
        }

        // A new button is made on every rebuild, and actionPerformed compares the event source
        // with the current one.
        _newProperty = new SmallButton("New Property");
        _form.add("", _newProperty);
        _newProperty.addActionListener(this);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _newProperty) {
            String name = null;

            // When PROP_OTHER is the only entry there is nothing to choose, so the list dialog is
            // skipped.
            if (_available.size() > 1) {
                Window owner = SwingUtil.getOwner(this);

                NewPropertyDialog d;
                if (owner instanceof JDialog)
                    d = new NewPropertyDialog((JDialog) owner, _available);
                else
                    d = new NewPropertyDialog((JFrame) owner, _available);

                d.setLocationRelativeTo(_newProperty);
                d.show();

                // If this is null and more than one name is available, the name prompt below is
                // skipped and nothing is added.
                name = d.getValue();
            }

            // Reached when "Other..." was picked, or when it is the only entry, as for a panel
            // built with a null available list.
            if (PROP_OTHER.equals(name)
                    || (name == null && _available.size() == 1)) {
                Window owner = SwingUtil.getOwner(this);

                StringDialog sd;
                if (owner instanceof JDialog)
                    sd =
                            new StringDialog((JDialog) owner,
                                    "New Property Name", "Name", null);
                else
                    sd =
                            new StringDialog((JFrame) owner,
                                    "New Property Name", "Name", null);

                sd.setLocationRelativeTo(_newProperty);
                sd.show();

                name = sd.getValue();
            }

            // A cancelled StringDialog gives null, so nothing changes.
            if (name != null) {
                // Keep the values already typed into the fields before the form is rebuilt. Rows
                // still empty stay, so commit's new list is not kept.
                List props = _properties;
                try {
                    commit();
                }
                catch (ValidationException ex) {
                    JOptionPane.showMessageDialog(this, ex.getMessage());
                    // Stops on a validation failure before anything is added.
                    return;
                }
                _properties = props;

                if (_properties == null)
                    _properties = new ArrayList();

                // The new Property has a null value, so its row starts empty, and a commit that
                // runs before anything is typed into it drops it.
                _properties.add(new Property(name, null));

                rebuildLayout(true);
            }
        }
    }

    public void commit() throws ValidationException {
        if (_properties != null) {
            List cleanProps = null;

            for (int i = 0; i < _properties.size(); i++) {
                // Relies on _propertyFields holding at least _properties.size() entries, which is
                // true after rebuildLayout2 has run for the same list.
                ValueField vf = (ValueField) _propertyFields.get(i);
                Property p = (Property) _properties.get(i);

                Object o = vf.getValue();
                // A null field value leaves the Property unchanged and out of the new list, so
                // empty rows are discarded on commit.
                if (o != null) {
                    if (o instanceof ExNode) {
                        p.setExpression((ExNode) o);
                    }
                    else {
                        p.setValue(o);
                    }

                    if (cleanProps == null)
                        cleanProps = new ArrayList();
                    cleanProps.add(p);
                }
            }

            // Becomes null, not an empty list, when no field had a value.
            _properties = cleanProps;
        }
    }

} // class PropertiesPanel
