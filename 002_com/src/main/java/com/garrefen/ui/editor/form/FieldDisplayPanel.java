/*
 * Edits a FieldDisplay, meaning its display class and its properties, as rows added to a FormPanel
 * that the owner supplies. rebuildLayout adds a class selector, title and help rows for non-form
 * displays, one ValueField per shown property and a New Property button. Changing the class or
 * adding a property fires an action event so the owner can commit and rebuild. commitPartial
 * copies row values into the display; commit also drops empty properties and unknown ones. When a
 * display is loaded, properties unknown to the registry are kept, and the user is told about them
 * once per distinct set.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.expression.ExNode;
import com.garrefen.object.FieldDisplay;
import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.object.Property;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.Selector;
import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FieldDisplayPanel extends JPanel implements ActionListener
{
    public static final String code_id = "$Id: FieldDisplayPanel.java,v 1.7 2008/11/05 21:57:04 jdoe Exp $";

    /**
     * Class name set on a form's display when it has none at layout time.
     */
    public static final String DEFAULT_FORM_CLASS = "EditForm";


    /**
     * Component whose window parents the New Property dialog; when this panel is not for a form,
     * commitPartial casts it to FieldPanel.
     */
    Component _owner;

    transient FormItem _parentItem;
    transient FormModule _module;
    transient FormRegistry _registry;
    transient FieldDisplay _disp;
    /**
     * Used as a set by isBuiltin, with each name mapped to itself; these names never get a generic
     * property row.
     */
    Map _builtins;
    boolean _isForm;

    Selector _classes;

    /**
     * _properties, _propertyFields and _propertyNames are parallel lists filled in step by
     * rebuildLayout, one entry per row; commitPartial walks them by index.
     */
    List _propertyFields;
    ValueField _title;
    ValueField _help;
    List _properties;
    List _propertyNames;
    /**
     * Sorted names the class defines that have no row yet; offered by the New Property dialog.
     */
    List _available;

    SmallButton _newProperty;

    /**
     * Also makes actionPerformed ignore events, such as those from setSelectedItem, while the rows
     * are being built.
     */
    boolean _buildingLayout; // Guards against reentrant rebuilds and events fired while building
    List _listeners;
    


    public FieldDisplayPanel(Component owner, FormModule module, FormItem parentItem, FieldDisplay disp)
    {
        _owner = owner;
        _parentItem = parentItem;
        _module = module;
        _registry = _module.getRegistry();
        // A null display is replaced by an empty one, so _disp is never null.
        if (disp == null) disp = new FieldDisplay();
        _disp = disp;
        // true marks a load: unknown properties are kept and reported, not removed. _registry must
        // already be set, as it is on the line above.
        cleanupProperties(true);
    }

    /**
     * Replaces any earlier set; a null list leaves an empty set, so nothing counts as builtin.
     */
    public void setBuiltins(List builtins)
    {
        _builtins = new HashMap();
        if ( builtins != null ) {
            for (int i = 0; i < builtins.size(); i++) {
                String name = (String)builtins.get(i);
                _builtins.put(name, name);
            }
        }
    }

    public void addActionListener(ActionListener l)
    {
        if (_listeners == null) _listeners = new ArrayList();
        _listeners.add(l);
    }

    public void setIsForm(boolean b)
    {
        _isForm = b;
    }

    public void setFieldDisplay(FieldDisplay disp)
    {
        if ( disp == null ) disp = new FieldDisplay();
        _disp = disp;
        cleanupProperties(true);

    }

    private boolean isBuiltin(String name)
    {
        return (_builtins != null && _builtins.get(name) != null);
    }

    public FieldDisplay getFieldDisplay()
    {
        FieldDisplay disp = _disp;
        // A display with no class name counts as no display; FieldPanel stores this null on the
        // field.
        if ( disp.getClassName() == null ) { disp = null; }
        return disp;
    }

    /**
     * Only adds to the given FormPanel and never clears it, so the caller must supply a fresh
     * panel each time, as FieldPanel.rebuildLayout2 does.
     */
    public void rebuildLayout(FormPanel form)
    {
        if (_buildingLayout) return;
        _buildingLayout = true;

        // Add the class selector.
        List classnames = null;
        if (_isForm) {
            classnames = _registry.getFormComponentNames();
            // A form display with no class gets the default class, which is then selected below.
            if (_disp.getClassName() == null) _disp.setClassName(DEFAULT_FORM_CLASS);
        }
        else {
            if (_parentItem instanceof Form.Field) {
                // Ask the registry which component classes may be placed
                // inside the parent field's display class.
                FieldDisplay display = ((Form.Field)_parentItem).getDisplay();
                String className = (null != display) ? display.getClassName() : null;        
                classnames = _registry.getChildComponentNames(className);
            }
            // When the parent is not a field, or the registry returns null, all component names
            // are offered.
            if ( null == classnames ) classnames = _registry.getComponentNames();            
        }
        // A new selector is made on each rebuild, with "None" as the empty choice.
        _classes = new Selector(classnames, null, "None");
        form.add("Display Class", _classes);
        _classes.addActionListener(this);

        // Generate a row for each property
        _properties = new ArrayList();
        _propertyFields = new ArrayList();
        _propertyNames = new ArrayList();
        _classes.setSelectedItem(_disp.getClassName());
        // A class the registry does not know gives null here, leaving the selector as the only
        // row.
        FormRegistry.Component classdef = _registry.getComponent(_disp.getClassName());
        if (classdef != null) {
            if (!_isForm) {
                // title and help are builtins for fields, so they get these dedicated rows instead
                // of generic property rows.
                _title = new ValueField(_module, "Title", FormUtil.getPropertyValue(_disp, "title"), null);
                form.add("Title", _title);

                _help = new ValueField(_module, "Help Key", FormUtil.getPropertyValue(_disp, "help"), null);
                form.add("Help Key", _help);
            }

            List names = getPropertyNames(classdef, _disp);
            for (int i = 0; i < names.size(); i++) {
                String pname = (String)names.get(i);
                FormRegistry.Property pdef = classdef.getProperty(pname);

                Object value = null;
                Property p = _disp.getPropertyObject(pname);
                if (p != null) {
                    // Hack, use the expression as the editor value to force
                    // the editor to be displayed.
                    value = p.getExpression();
                    // Falls back to the literal value when the property has no expression.
                    if (value == null) value = p.getValue();
                }

                String preferredType = null;
                if ( pdef != null ) {
                    // pdef is null when a shown name has no registry definition, for example a
                    // primary name the class does not define; no preferred type is passed then.
                    preferredType = getValueType(pdef.getType());
                }
                ValueField vf =
                    new ValueField(_module, pname, value, preferredType, null);

                form.add(pname, vf);
                // pdef may be null, but it is still added so the indexes stay aligned with
                // _propertyFields and _propertyNames.
                _properties.add(pdef);
                _propertyFields.add(vf);
                _propertyNames.add(pname);
            }
            _newProperty = new SmallButton("New Property");
            form.add("", _newProperty);
            _newProperty.addActionListener(this);
        }

        _buildingLayout = false;
    }

    /**
     * Maps null or unrecognised registry types to "String". For example, "int" gives "Integer" and
     * "list" gives "List".
     */
    private String getValueType(String ptype)
    {
        // Convert the registry's property type to a type name
        // that the ValueField object can handle.
        String vtype = "String";
        if ( ptype != null ) {
            if ( ptype.equals("string") ) {
                vtype = "String";
            }
            else if ( ptype.equals("int") ) {
                vtype = "Integer";
            }
            else if ( ptype.equals("boolean") ) {
                vtype = "Boolean";
            }
            else if ( ptype.equals("list") ) {
                vtype = "List";
            }
        }

        return vtype;
    }

    /**
     * Row order is primary properties first, then properties already on the display that the class
     * defines and that are not builtins. As a side effect, _available is filled with every other
     * name the class defines.
     */
    private List getPropertyNames(FormRegistry.Component classdef, FieldDisplay disp)
    {
        List names = new ArrayList();
        _available = new ArrayList();

        // Always show primary properties
        List primary = classdef.getPrimaryProperties();
        if (primary != null) {
            names.addAll(primary);
        }

        // Show existing properties for the given class
        List props = _disp.getProperties();
        if (props != null) {
            props = new ArrayList(props);
            for (int i = 0; i < props.size(); i++) {
                Property p = (Property)props.get(i);
                String name = p.getName();
                // Duplicates and builtins are skipped. Existing properties the class does not
                // define get no row, but they stay on the display.
                if (!names.contains(name) && !isBuiltin(name)) {
                    FormRegistry.Property pdef = classdef.getProperty(name);
                    if (pdef != null) names.add(p.getName());
                }
            }
        }

        // Offer all other properties for the given class
        List allprops = classdef.getPropertyNames();
        for (int i = 0; i < allprops.size(); i++) {
            String name = (String)allprops.get(i);
            if (!names.contains(name) && !isBuiltin(name)) _available.add(name);
        }

        Collections.sort(_available);
        return names;
    }

    public void actionPerformed(ActionEvent e)
    {
        if ( ! _buildingLayout ) {
            Object src = e.getSource();
            if (src == _classes) {
                // The class change is written straight into _disp; FieldPanel responds by
                // committing and rebuilding, so the rows match the new class.
                _disp.setClassName(_classes.getSelection());
                fireActionPerformed();
            }
            else if (src == _newProperty) {
                // The dialog is parented to the owner component's window; any window that is not a
                // JDialog is taken as a JFrame.
                Window owner = SwingUtil.getOwner(_owner);
                NewPropertyDialog d;
                if (owner instanceof JDialog) {
                    d = new NewPropertyDialog((JDialog)owner, _available);
                }
                else {
                    d = new NewPropertyDialog((JFrame)owner, _available);
                }
                d.setLocationRelativeTo(_newProperty);
                d.show();

                String name = d.getValue();
                // The chosen name is added with a null value. The owner's commit and rebuild then
                // show it as a row, because it now exists on the display and commitPartial does
                // not remove properties that have no row.
                _disp.setProperty(name, null);
                fireActionPerformed();
            }
        }
    }    

    private void fireActionPerformed()
    {
        // The event's source is this panel, which FieldPanel.actionPerformed compares with its
        // _display.
        SwingUtil.fireActionPerformed(_listeners, new ActionEvent(this, 0, null));
    }


    //
    // Extended EditorPanel interface
    //

    public void commitPartial() throws ValidationException
    {
        // rebuildLayout must have run first, since it creates the row lists used below.
        _disp.setClassName(_classes.getSelection());

        if (!_isForm) {
            // For a non-form display the owner must be a FieldPanel, or this cast throws.
            Form.Field field = (Form.Field)((FieldPanel)_owner).getObject();
            // _title and _help stay null until a rebuild finds a class definition, and null is
            // passed in that case.
            FormUtil.setPropertyValue(_disp, "title", (_title == null) ? null : _title.getValue());
            FormUtil.setPropertyValue(_disp, "help", (_help == null) ? null : _help.getValue());
        }

        for (int i = 0; i < _properties.size(); i++) {
            String pname = (String)_propertyNames.get(i);
            ValueField vf = (ValueField)_propertyFields.get(i);
            Object o = vf.getValue();
            // A row left empty removes its property. Otherwise the property is replaced by a new
            // Property holding an expression when the value is an ExNode, or a plain value in any
            // other case.
            if (o == null) {
                _disp.removeProperty(pname);
            }
            else {
                Property p = new Property();
                p.setName(pname);
                if (o instanceof ExNode) {
                    p.setExpression((ExNode)o);
                }
                else {
                    p.setValue(o);
                }
                _disp.setProperty(p);
            }
        }
    }

    public void commit() throws ValidationException
    {
        // After the rows are written, properties with neither a value nor an expression are
        // dropped. Unknown properties are also dropped, except those reported when the display was
        // loaded.
        commitPartial();
        cleanupProperties(false);
    }

    // This set contains all the invalid properties
    // we kept and informed the user about.
    // We don't continue to inform the user when the
    // same set is found.
    private Set _ignore = new HashSet();
    
    /**
     * Does nothing when the registry does not know the class. Otherwise it removes properties with
     * neither value nor expression. Unknown properties are collected as "Class.property" keys on
     * load, and on commit they are removed unless their key is in _ignore.
     */
    private void cleanupProperties(boolean isXMLEntryPoint)
    {
        FormRegistry.Component classdef = _registry.getComponent(_disp.getClassName());
        
        Set ignore = new HashSet();
        
        if (classdef != null) {
            List props = _disp.getProperties();
            // props can be null here
            if ( null != props ) {
                // Iterating over a copy keeps the index loop correct even if removeProperty
                // changes the display's own list.
                props = new ArrayList(props);
                for (int i = 0; i < props.size(); i++) {
                    Property p = (Property)props.get(i);
                    if (p.getValue() == null && p.getExpression() == null) {
                        _disp.removeProperty(p);
                    }
                    else {
                        FormRegistry.Property pdef = classdef.getProperty(p.getName());
                        if (pdef == null) {
                            if ( isXMLEntryPoint ) {
                                // The property is not in the registry for this class.
                                // Record it, but do not delete it because
                                // it might be a custom property.
                                ignore.add(_disp.getClassName() + "." + p.getName());
                            }
                            else {
                                // Only remove unknown properties the user was not told about.
                                if ( !_ignore.contains(_disp.getClassName() + "." + p.getName()) ) {
                                    _disp.removeProperty(p);
                                }
                            }
                        }
                    }						
                }
            }
        }
        // A load with no unknown properties clears the remembered set, so the next unknown set
        // found is reported again.
        if ( isXMLEntryPoint && ignore.isEmpty() ) _ignore = ignore;
        // The user is told only when the set differs from the last one reported. For example, a
        // first load finding {EditForm.x} shows one message, and reloading the same display after
        // an XML edit shows none.
        if ( isXMLEntryPoint && !_ignore.equals(ignore) && !ignore.isEmpty() ) {
            // One slot for the localized header, plus one for each key.
            String[] msgs = new String[ignore.size() + 1];
            int pos = 0;
            msgs[pos++] = L10N.localize("UI_NOTIFY_INVALID_PROPERTIES_MSG");
            for(Iterator it = ignore.iterator(); it.hasNext(); )
                msgs[pos++] = (String)it.next();
            // The set is remembered before the dialog is shown, so loads that follow compare
            // against it.
            _ignore = ignore;
            // Notify the user later; this is not a ValidationException.
            SwingUtilities.invokeLater(new Runnable() { public void run() {
                SwingUtil.showOptionDialog(FieldDisplayPanel.this, msgs,
                                           L10N.localize("UI_NOTIFY_INVALID_PROPERTIES_TITLE"), JOptionPane.DEFAULT_OPTION,
                                           JOptionPane.INFORMATION_MESSAGE, null, null, null);
            }});
        }
                
    }

}
