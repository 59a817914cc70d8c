package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaViewAttribute;
import com.garrefen.object.MetaViewTarget;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Form for one meta view attribute: name, store-locally flag, an option to set it on all resources
 * with a condition rule, and the source and target tables.
 */
public class MetaViewAttributePanel
        extends JPanel
        implements ActionListener
{
    public static final String code_id = "$Id: MetaViewAttributePanel.java,v 1.7 2008/11/05 21:57:13 devuser Exp $";

    //--------------------------------------------------------------------------
    //
    // Static
    //
    //--------------------------------------------------------------------------

    private static final String NONE =
        L10N.localize("UI_METAVIEWMODULE_ATTRIBUTE_CONDITION_NONE_SELECTED");

    //--------------------------------------------------------------------------
    //
    // Fields
    //
    //--------------------------------------------------------------------------

    transient MetaViewModule _module;
    transient MetaViewAttribute _attribute;

    JDialog _parent;
    JTextField _name;
    MetaViewSourceTable _sources;
    MetaViewTargetTable _targets;
    Box _tables;
    JPanel _properties;
    JCheckBox _storeAttribute;
    JCheckBox _setAllResources;
    JComboBox _globalCondition;

    /**
     * Caps the properties panel height in pixels, while its width is left unbounded.
     */
    private final int PROPERTY_HEIGHT = 100;

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public MetaViewAttributePanel(final MetaViewModule module, final MetaViewAttribute attribute, boolean all)
    {
        // Store the current module and attribute
        _module = module;
        // This object is edited in place, and commit writes the field values back into it.
        _attribute = attribute;

        setLayout(new BorderLayout());

        // The box that wraps all of this takes the size
        // of its parent on each layout

        final Box top = new Box(BoxLayout.Y_AXIS)
        {

            // After each layout the box takes its parent's current size as its preferred size, so
            // it fills the panel. A parent must exist when this runs.
            @Override
            public void doLayout()
            {
                super.doLayout();
                setPreferredSize(getParent().getSize());
            }
        };

        add(top, "North");

        // First add the properties panel to the container
        constructProperties(top);

        // Secondly add the tables to the container
        constructTables(top);

        // Runs after every component exists, because labels, borders and checkboxes were created
        // with resource keys.
        L10N.localize(this);

        // Must run last, because it fills fields created by the two calls above.
        loadObject();
    }

    /**
     * Construct the properties panel for this container, holding the name,
     * store locally, all resources and condition fields.
     *
     * @param parent the parent container
     */
    private void constructProperties(final Box parent)
    {
        _properties = new JPanel();
        _properties.setBorder(new TitledBorder("UI_METAVIEWMODULE_ATTRIBUTE_PANEL_PROPERTIES_TITLE"));

        // A width of Integer.MAX_VALUE lets the box layout stretch the panel sideways while its
        // height stays capped.
        _properties.setMaximumSize(new Dimension(Integer.MAX_VALUE, PROPERTY_HEIGHT));

        // Put the name component on the left
        _properties.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

        // Grid layout: column 0 holds labels, column 1 spacer labels, and column 2 the inputs with
        // weight 0.7. Rows 0 to 3 hold name, store flag, all-resources flag and condition.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints con = new GridBagConstraints();
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.HORIZONTAL;

        _properties.setLayout(layout);

        // Label for the name component
        JLabel label = new JLabel("UI_METAVIEWMODULE_ATTRIBUTE_PANEL_NAME");
        con.weightx = 0.0;
        con.gridx = 0;
        con.gridy = 0;
        _properties.add(label, con);

        // Padding
        con.weightx = 0.0;
        con.gridx = 1;
        con.gridy = 0;
        _properties.add(new JLabel("  "), con);

        // Component for the name property
        _name = new JTextField();
        // Caps the height at the preferred height so the field never grows vertically.
        _name.setMaximumSize(new Dimension(Integer.MAX_VALUE, _name.getPreferredSize().height));
        con.weightx = 0.7;
        con.gridx = 2;
        con.gridy = 0;
        _properties.add(_name, con);

        // Padding
        con.weightx = 0.0;
        con.gridx = 0;
        con.gridy = 1;
        _properties.add(new JLabel("  "), con);

        // Padding
        con.weightx = 0.0;
        con.gridx = 1;
        con.gridy = 1;
        _properties.add(new JLabel("  "), con);

        // Checkbox for the store locally property
        _storeAttribute = new JCheckBox("UI_METAVIEWMODULE_ATTRIBUTE_PANEL_STORE_IN_REPOSITORY");
        con.weightx = 0.7;
        con.gridx = 2;
        con.gridy = 1;
        _properties.add(_storeAttribute, con);

        con.weightx = 0.0;
        con.gridx = 0;
        con.gridy = 2;
        _properties.add(new JLabel("  "), con);

        con.weightx = 0.0;
        con.gridx = 1;
        con.gridy = 2;
        _properties.add(new JLabel("  "), con);

        // Checkbox to set the handler for all resources
        _setAllResources = new JCheckBox("UI_METAVIEWMODULE_ATTRIBUTE_PANEL_SET_ON_ALL_RESOURCES");
        // Checking the box enables the condition box and reloads the rule list. Unchecking it
        // clears the list and any chosen condition.
        _setAllResources.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                _globalCondition.setEnabled(_setAllResources.isSelected());

                if ( _setAllResources.isSelected() )
                {
                    // Add all rules to the combo box
                    loadConditions();
                }
                else
                {
                    // Clear this combobox
                    _globalCondition.removeAllItems();
                }

            }
        });

        con.weightx = 0.7;
        con.gridx = 2;
        con.gridy = 2;
        _properties.add(_setAllResources, con);

        // Label for the condition
        con.weightx = 0.0;
        con.gridx = 0;
        con.gridy = 3;
        _properties.add(new JLabel("UI_METAVIEWMODULE_ATTRIBUTE_PANEL_CONDITION"), con);

        // Padding
        con.weightx = 0.0;
        con.gridx = 1;
        con.gridy = 3;
        _properties.add(new JLabel("  "), con);

        // Combobox for the condition
        _globalCondition = new JComboBox();
        // Stays disabled until the all-resources box is checked.
        _globalCondition.setEnabled(false);
        // Editable, so a rule name that is not in the list can be typed.
        _globalCondition.setEditable(true);
        con.weightx = 0.7;
        con.gridx = 2;
        con.gridy = 3;

        _properties.add(_globalCondition, con);

        // A Box ignores the string constraint, so add order alone places the properties above the
        // tables.
        parent.add(_properties, "North");
    }

    /**
     * Construct the source and target tables of this container.
     *
     * @param parent the parent container
     */
    private void constructTables(final Box parent)
    {
        // Here too the constraints are ignored, and sources sit above targets by add order.
        _tables = new Box(BoxLayout.Y_AXIS);
        _sources = new MetaViewSourceTable(_module, _attribute);
        _tables.add(_sources, "North");

        // Add the interesting target table
        _targets = new MetaViewTargetTable(_module, _attribute);
        _tables.add(_targets, "South");

        parent.add(_tables);
    }

    /**
     * Fills the fields from the attribute. The condition list is populated only when the attribute
     * already has a global target.
     */
    private void loadObject()
    {
        _name.setText(_attribute.getName());
        _storeAttribute.setSelected(_attribute.isStoredLocally());
        MetaViewTarget target = getGlobal(_attribute);
        if ( null != target )
        {
            _setAllResources.setSelected(true);
            _globalCondition.setEnabled(true);
            loadConditions();
            ObjectRef ref = target.getConditionRef();
            if ( null != ref )
            {
                // The referenced rule is added when missing, so it can be selected even when it is
                // not among the loaded rule names.
                boolean found = false;
                for ( int i = 0; i < _globalCondition.getItemCount(); i++ )
                {
                    if ( ref.getName().equals(_globalCondition.getItemAt(i)) )
                    {
                        found = true;
                    }
                }
                if ( ! found )
                {
                    _globalCondition.addItem(ref.getName());
                }
                _globalCondition.setSelectedItem(ref.getName());
            }
        }
    }

    /**
     * Does nothing unless all-resources is checked. After a successful load, NONE is always the
     * first entry.
     */
    private void loadConditions()
    {
        if ( _setAllResources.isSelected() )
        {
            _globalCondition.removeAllItems();
            try
            {
                List names = _module.getTypeNames(Lighthouse.AbstractType.RULE);
                _globalCondition.addItem(NONE);
                for ( Iterator itr = names.iterator(); itr.hasNext(); )
                {
                    _globalCondition.addItem(itr.next());
                }
            }
            catch (GarrefenException we)
            {
                // A failed lookup leaves the combo box empty, because NONE is added only after the
                // names are fetched. The error is only printed.
                we.printStackTrace();
            }
        }
    }

    /**
     * Implement the ActionListener interface; no events are handled here.
     */
    public void actionPerformed(ActionEvent e)
    {
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    public void setFocus()
    {
        _name.setFocusable(true);
        _name.grabFocus();
        _name.selectAll();
    }

    /**
     * Set the parent dialog in which this attribute is contained.
     *
     * @param dialog the dialog in which this attribute is contained
     */
    public void setParent(JDialog dialog)
    {
        _parent = dialog;
    }

    /**
     * Commit the changes made in this panel to the attribute, including
     * its sources, its targets and the global target if one is requested.
     */
    public void commit()
            throws GarrefenException
    {
        String name = ( _name != null ) ? SwingUtil.getText(_name) : null;

        if (_attribute != null && _name != null)
            _attribute.setName(name);

        _attribute.setStoreLocally(_storeAttribute.isSelected());

        // Clear the existing targets
        _attribute.setTargets(new ArrayList());

        // If we are to use global, then look to
        // establish the global source and the condition
        if ( _setAllResources.isSelected() )
        {
            // Targets were just cleared, so this global target becomes the only one and the target
            // table's rows are dropped.
            MetaViewTarget target =
                new MetaViewTarget(null, name, null, true);

            String conditionName = (String)_globalCondition.getSelectedItem();

            // No selection or NONE means the target has no condition reference.
            if ( conditionName != null && ! conditionName.equals(NONE) )
            {
                ObjectRef conditionRef =
                    new ObjectRef(Type.RULE, conditionName);
                target.setConditionRef(conditionRef);
            }
            _attribute.addTarget(target);
        }
        // Set the interesting targets
        else
        {
            // Without the global option, the table's targets replace the cleared list.
            _attribute.setTargets(_targets.getTargets());
        }

        // Sources are written back in both cases.
        _attribute.setSources(_sources.getSources());
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void doLayout()
    {
        super.doLayout();
    }

    /**
     * Returns the first target flagged as global, or null when the list is null or has no global
     * target.
     */
    public static MetaViewTarget getGlobal(MetaViewAttribute attribute)
    {
        MetaViewTarget retVal = null;
        List targets = attribute.getTargets();
        if ( null != targets )
        {
            for ( Iterator itr = targets.iterator(); itr.hasNext(); )
            {
                MetaViewTarget current = (MetaViewTarget)itr.next();
                if ( current.isGlobal() )
                {
                    retVal = current;
                    break;
                }
            }
        }
        return retVal;
    }

}
