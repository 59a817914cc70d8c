/*
 * Edits one MetaViewSource through a form of three combo boxes: a source type (Rule, Resource or
 * Constant), a source name, and, for resources, an attribute name. The constructor builds the
 * controls and wires their listeners. loadObject then copies the source's fields into the
 * controls, and commit later writes the chosen values back into the same MetaViewSource. Changing
 * the type refills the source-name list from the module's type names and decides which boxes are
 * enabled, and picking a resource name refills the attribute list from that resource. The type
 * index ties it all together: SOURCES order, the RULE/RESOURCE/CONSTANT constants and both switch
 * statements rely on it.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaViewAttribute;
import com.garrefen.object.MetaViewSource;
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

// CHECKSTYLE:OFF
public class MetaViewSourcePanel extends JPanel
    implements ActionListener
{
    public static final String code_id = "$Id: MetaViewSourcePanel.java,v 1.4 2008/11/05 21:57:13 devuser Exp $";

    transient MetaViewModule _module;

    transient MetaViewAttribute _attribute;

    /**
     * The object that loadObject reads and commit writes in place; it is held by reference, not
     * copied here.
     */
    transient MetaViewSource _source;

    JDialog _parent;

    /**
     * Attribute of the chosen resource; it is editable and is enabled only while the type is
     * Resource.
     */
    JComboBox _name;

    JComboBox _sourceType;

    /**
     * Holds a rule or resource name, or, when the type is Constant, the constant value itself as
     * typed.
     */
    JComboBox _sourceName;

    JPanel _properties;

    /**
     * Item order must match RULE, RESOURCE and CONSTANT, because the code maps getSelectedIndex
     * straight to those constants.
     */
    public static final String[] SOURCES =
    {
        "Rule",
        "Resource",
        "Constant"
    };

    public static final int RULE = 0;

    public static final int RESOURCE = 1;
    public static final int CONSTANT = 2;

    public MetaViewSourcePanel(MetaViewModule module, MetaViewSource source, boolean all)
    {
        _module = module;
        _source = source;

        setLayout(new BorderLayout());

        Box top = new Box(BoxLayout.Y_AXIS);
        add(top, BorderLayout.NORTH);

        _properties = new JPanel();
        _properties.setBorder(new TitledBorder("UI_METAVIEWMODULE_SOURCE_PANEL_PROPERTIES_TITLE"));
        _properties.setLayout(new BorderLayout());
        top.add(_properties);

        FormPanel form = new FormPanel(false);
        _properties.add(form, BorderLayout.NORTH);

        _name = new JComboBox();
        form.add("UI_METAVIEWMODULE_SOURCE_PANEL_NAME", _name);
        _name.setEditable(true);
        _name.setEnabled(false);

        _name.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });

        JPanel p;

        p = new JPanel();
        p.setLayout(new HorizontalLayout());

        _sourceType = new JComboBox();

        for (int i = 0; i < SOURCES.length; i++)
            _sourceType.addItem(SOURCES[i]);

        _sourceType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This listener is registered before _sourceName is assigned further down the
                // constructor, so an event fired before then must not touch it.
                if (null != _sourceName)
                {
                    // Clear names from the previous source type
                    _sourceName.removeAllItems();

                    try
                    {
                        // Stays null for Constant, which skips the name lookup below and leaves
                        // the source-name box empty for a typed value.
                        Lighthouse.AbstractType type = null;

                        // Only Resource enables the attribute box, since only a resource source
                        // carries an attribute name; the source-name box is enabled for all three
                        // types.
                        switch (_sourceType.getSelectedIndex())
                        {
                        case RULE:
                            type = Lighthouse.AbstractType.RULE;
                            _sourceName.setEnabled(true);
                            _name.setEnabled(false);
                            break;

                        case RESOURCE:
                            type = Lighthouse.AbstractType.RESOURCE;
                            _sourceName.setEnabled(true);
                            _name.setEnabled(true);
                            break;

                        case CONSTANT:
                        default:
                            _sourceName.setEnabled(true);
                            _name.setEnabled(false);
                            break;
                        }

                        if (null != type)
                        {
                            // Adding the first name to the emptied box can select it, which with
                            // Resource fires the source-name listener and fills the attribute
                            // list.
                            List names = _module.getTypeNames(type);

                            Iterator itr = names.iterator();
                            while (itr.hasNext())
                            {
                                _sourceName.addItem(itr.next());
                            }
                        }
                    }
                    catch (GarrefenException we)
                    {
                        // On a lookup failure the trace is printed and the name list stays empty
                        // after the clear above.
                        we.printStackTrace();
                    }
                }
            }
        });

        JPanel sourceNamePanel = new JPanel();
        sourceNamePanel.setLayout(new HorizontalLayout());

        _sourceName = new JComboBox();
        _sourceName.setEditable(true);
        _sourceName.setEnabled(false);

        sourceNamePanel.add(_sourceType);

        form.add("UI_METAVIEWMODULE_SOURCE_PANEL_SOURCE_TYPE", sourceNamePanel);

        p.add(_sourceName);

        form.add("Source", p);

        _sourceName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                
                // Only resources have attributes; for Rule and Constant the attribute box is left
                // as it is.
                if (_sourceType.getSelectedIndex() == RESOURCE)
                {
                    try
                    {
                        _name.removeAllItems();

                        List names = _module.getResourceAttributeNames((String)_sourceName.getSelectedItem());
                        // Sorts in place, so the module must return a modifiable list of mutually
                        // comparable names.
                        Collections.sort(names);
                        Iterator itr = names.iterator();
                        while (itr.hasNext())
                        {
                            _name.addItem(itr.next());
                        }
                        if (!names.isEmpty())
                            _name.setSelectedIndex(0);

                    }
                    catch (GarrefenException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
        });

        // Loading comes last so that the listeners attached above react to the values it sets, as
        // they would to a user's choice.
        L10N.localize(this);

        loadObject();
    }

    public void loadObject()
    {
        // A missing reference means a constant source; the constant value becomes the only item in
        // the name box.
        if (null == _source.getSourceRef())
        {
            _sourceType.setSelectedIndex(CONSTANT);
            _sourceName.removeAllItems();
            _sourceName.addItem(_source.getConstantValue());
        }
        else
        {
            ObjectRef ref = _source.getSourceRef();
            // The type is set before the name so that any refill by the type listener happens
            // first and does not wipe the stored name. The box is editable, so a name absent from
            // the list can still be selected.
            if (ref.getType().equals(Type.RULE))
            {
                _sourceType.setSelectedIndex(RULE);
                _sourceName.setSelectedItem(ref.getName());
            }
            else if (ref.getType().equals(Type.RESOURCE))
            {
                _sourceType.setSelectedIndex(RESOURCE);
                _sourceName.setSelectedItem(ref.getName());
                // By now the source-name listener may have refilled the attribute list for the
                // chosen resource, so the stored attribute is selected last.
                if (null != _source.getSourceAttributeName())
                {
                    _name.setSelectedItem(_source.getSourceAttributeName());
                }
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
    }

    public void setParent(JDialog parent)
    {
        _parent = parent;
    }

    public void commit()
    {
        // Each branch clears the field the other kind uses, so the source holds either a reference
        // or a constant. The source table's type column checks the constant first, so a leftover
        // constant would make a rule or resource row show as Constant.
        int index = _sourceType.getSelectedIndex();

        String name;
        ObjectRef ref;
        switch (index)
        {
        // For Rule and Constant the stored source attribute name is left untouched.
        case RULE:
            name = (String)_sourceName.getSelectedItem();
            ref = new ObjectRef(Type.RULE, name);
            _source.setSourceRef(ref);
            _source.setConstantValue(null);
            break;

        case RESOURCE:
            name = (String)_sourceName.getSelectedItem();
            ref = new ObjectRef(Type.RESOURCE, name);
            _source.setSourceRef(ref);

            // An empty attribute box has a null selection, and that null is stored.
            _source.setSourceAttributeName((String)_name.getSelectedItem());
            _source.setConstantValue(null);
            break;

        case CONSTANT:
            // The selected item is stored without a String cast.
            _source.setConstantValue(_sourceName.getSelectedItem());
            _source.setSourceRef(null);
            break;

        default:
            break;
        }
    }
}
