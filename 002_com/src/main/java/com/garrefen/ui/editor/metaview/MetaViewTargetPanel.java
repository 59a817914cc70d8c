/*
 * Edits one MetaViewTarget: the attribute to write, the resource that owns it, the rule that
 * conditions it, and whether it applies on create and update events. The constructor fills the
 * resource and condition lists from the module's resource and rule names, each list headed by a
 * sentinel entry. Choosing a resource refills the attribute list. loadObject copies the target
 * into the controls, and commit writes them back into the same object, turning a selected sentinel
 * into a null reference.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaViewAttribute;
import com.garrefen.object.MetaViewTarget;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.HorizontalLayout;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class MetaViewTargetPanel extends JPanel
    implements ActionListener
{
    /**
     * Sentinel that heads the resource list; selecting it means no target resource.
     */
    private static final String NONE = L10N.localize("UI_METAVIEWMODULE_NONE_SELECTED") ;
   
    /**
     * Sentinel that heads the condition list; selecting it means no condition rule.
     */
    private static final String ALWAYS_SET = L10N.localize("UI_METAVIEWMODULE_ATTRIBUTE_CONDITION_NONE_SELECTED");
    
    
    public static final String code_id = "$Id: MetaViewTargetPanel.java,v 1.5 2008/11/05 21:57:13 devuser Exp $";

    transient MetaViewModule _module;

    transient MetaViewAttribute _attribute;

    /**
     * Read by loadObject and written in place by commit.
     */
    transient MetaViewTarget _target;

    JDialog _parent;

    /**
     * Attribute name; the box is editable, so a name outside the resource's list can be typed.
     */
    JComboBox _name;

    JComboBox _resource;

    JComboBox _condition;

    JCheckBox _create;

    JCheckBox _update;

    JPanel _properties;

    public MetaViewTargetPanel(MetaViewModule module, MetaViewTarget target, boolean all)
    {
        _module = module;
        _target = target;

        setLayout(new BorderLayout());

        Box top = new Box(BoxLayout.Y_AXIS);
        add(top, BorderLayout.NORTH);

        _properties = new JPanel();
        _properties.setBorder(new TitledBorder("UI_METAVIEWMODULE_TARGET_PANEL_PROPERTIES_TITLE"));
        _properties.setLayout(new BorderLayout());
        top.add(_properties);

        FormPanel form = new FormPanel(false);
        _properties.add(form);

        _name = new JComboBox();
        _name.setEditable(true);
        _name.setEnabled(true);
        form.add("UI_METAVIEWMODULE_TARGET_PANEL_NAME", _name);

        JPanel p;

        p = new JPanel();
        p.setLayout(new HorizontalLayout());

        _resource = new JComboBox();
        _resource.setEditable(true);

        // Added first, so the sentinel is at index 0 and is the initial selection.
        _resource.addItem(NONE);

        try
        {
            // Resource names are added in the order the module returns them; a lookup failure
            // leaves only the sentinel.
            List names = _module.getTypeNames(Lighthouse.AbstractType.RESOURCE);
            Iterator itr = names.iterator();
            while (itr.hasNext())
            {
                _resource.addItem(itr.next());
            }
        }
        catch (GarrefenException e)
        {
            e.printStackTrace();
        }

        _resource.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
               // While the sentinel is selected the attribute list keeps its contents, so a name
               // entered earlier survives.
               if (!_resource.getSelectedItem().equals(NONE))
               {
                   try
                   {
                       _name.removeAllItems();

                       List names = _module.getResourceAttributeNames((String)_resource.getSelectedItem());
                       // Sorted in place, which needs a modifiable list of mutually comparable
                       // names.
                       Collections.sort(names);
                       Iterator itr = names.iterator();
                       while (itr.hasNext())
                       {
                           _name.addItem(itr.next());
                       }

                       // Selecting the first attribute replaces the current name; loadObject
                       // restores the stored name by running after this.
                       if (_name.getItemCount() > 0)
                       {
                           _name.setSelectedIndex(0);
                       }
                       
                   }
                   catch (GarrefenException e1)
                   {
                       e1.printStackTrace();
                   }
               }
            }
        });

        p.add(_resource);

        form.add("UI_METAVIEWMODULE_TARGET_PANEL_RESOURCE", p);

        p = new JPanel();
        p.setLayout(new HorizontalLayout());

        _condition = new JComboBox();
        _condition.setEditable(true);

        _condition.addItem(ALWAYS_SET);

        try
        {
            // Rule names feed the condition list below the ALWAYS_SET sentinel, again with only
            // the sentinel left on failure.
            List names = _module.getTypeNames(Lighthouse.AbstractType.RULE);
            Iterator itr = names.iterator();
            while (itr.hasNext())
            {
                _condition.addItem(itr.next());
            }
        }
        catch (GarrefenException e1)
        {
            e1.printStackTrace();
        }

        p.add(_condition);

        form.add("UI_METAVIEWMODULE_TARGET_PANEL_CONDTION", p);

        p = new JPanel();
        p.setLayout(new HorizontalLayout());

        _create = new JCheckBox("UI_METAVIEWMODULE_TARGET_PANEL_CREATE");

        p.add(_create);

        _update = new JCheckBox("UI_METAVIEWMODULE_TARGET_PANEL_UPDATE");

        p.add(_update);

        form.add("UI_METAVIEWMODULE_TARGET_PANEL_APPLY_TO", p);


        L10N.localize(this);

        // Loading happens after every listener is attached, so selecting the stored resource
        // refills the attribute list before the stored name is applied.
        loadObject();
    }

    public void actionPerformed(ActionEvent e)
    {
    }

    public void setParent(JDialog parent)
    {
        _parent = parent;
    }

    private void loadObject()
    {
        if (null != _target.getTargetRef())
        {
            // Setting the resource can fire its listener, which replaces the attribute list and
            // selects the first entry; that is why the attribute name is handled next.
            _resource.setSelectedItem(_target.getTargetRef().getName());
        }

        if (null != _target.getTargetAttributeName())
        {
            // The resource's list may hold the name already.
            if (((DefaultComboBoxModel)_name.getModel()).getIndexOf(_target.getTargetAttributeName()) < 0)
            {
                _name.addItem(_target.getTargetAttributeName());
            }
            _name.setSelectedItem(_target.getTargetAttributeName());
        }

        if (null != _target.getConditionRef())
        {
            _condition.setSelectedItem(_target.getConditionRef().getName());
        }

        // The two boxes mirror the target's flags for the create and update event types, and
        // commit writes them back under the same keys.
        _create.setSelected(_target.flowsOnEventType("create"));
        _update.setSelected(_target.flowsOnEventType("update"));
    }

    /**
     * When a sentinel is selected, the reference for that field is cleared.
     */
    public void commit()
    {
        // The attribute name is stored as selected or typed, or null if the box is empty.
        _target.setTargetAttributeName((String)_name.getSelectedItem());

        if (!_resource.getSelectedItem().equals(NONE))
        {
            ObjectRef ref = new ObjectRef(Type.RESOURCE, (String)_resource.getSelectedItem());
            _target.setTargetRef(ref);
        }
        else
        {
            _target.setTargetRef(null);
        }

        if (!_condition.getSelectedItem().equals(ALWAYS_SET))
        {
            ObjectRef ref = new ObjectRef(Type.RULE, (String)_condition.getSelectedItem());
            _target.setConditionRef(ref);
        }
        else
        {
            _target.setConditionRef(null);
        }

        _target.setFlowsOnEventType("create", _create.isSelected());
        _target.setFlowsOnEventType("update", _update.isSelected());
    }

}
