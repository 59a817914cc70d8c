package com.garrefen.ui.editor.rule;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExReference;
import com.garrefen.expression.ExValue;
import com.garrefen.expression.ExValueNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.rule.RuleRegistry.Argument;
import com.garrefen.ui.editor.rule.RuleRegistry.Attribute;
import com.garrefen.ui.editor.rule.RuleRegistry.Function;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.RadioButtons;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.Reflection;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.JTextComponent;

/**
   The property editor for a single expression node.
   It dynamically builts its form based on the node 
   it is editing and the information available in
   the RuleRegistry.  
*/
   
public class PropertyEditor extends JPanel implements ActionListener, BaseEditor
{
    public static final String code_id =
        "$Id: PropertyEditor.java,v 1.7 2008/11/05 21:57:17 jdoe Exp $";
    
    private static final Trace TRACE = TraceManager.getTrace(PropertyEditor.class.getName());
    
    public static final int WIDTH = 40;

    transient Module  _module;
    transient ExNode _node;
    transient com.garrefen.ui.editor.util.Menus   _menus;

    transient Function _func;
    transient Function _signature; // the current signature that is active
    
    FormPanel _form;
    JScrollPane _scroll;
    RadioButtons _signatures;

    // A list of JTextComponents or ValueField's which will need to be assimilated.
    List         _components;
    Component    _newFocus;

    boolean      _rebuildingForm;


    /**
     * A null node, or a function name the registry does not know, only shows a label. In those
     * cases _form stays null and rebuildForm is never called.
     */
    public PropertyEditor(Module module, ExNode node, com.garrefen.ui.editor.util.Menus menus)
    {
        _module = module;
        _node = node;
        _menus = menus;
        setLayout(new BorderLayout());
        RuleRegistry reg = RuleRegistry.getRegistry();

        if (_node == null)
        {
            // There's nothing to do, or this is a leaf node.
            add(new JLabel("No editable properties."), BorderLayout.NORTH);
        }
        else
        {
            String funcname = _node.getFunctionName();
            _func = reg.getFunction(funcname);

            if (_func == null)
            {
                add(new JLabel("Unable to locate rule registry entry for " + funcname), BorderLayout.NORTH);
            }
            else
            {
                _form = new FormPanel(true);
                _scroll = new JScrollPane(_form);
                add(_scroll, BorderLayout.CENTER);
                
                // Limit the maximum size of the panel and the scroll pane.
                setMaximumSize(new Dimension(1024, 600));
                _scroll.setMaximumSize(new Dimension(1024, 600));
            
                rebuildForm();
            }
        }
    }

    /**
       We delegate to the child scroll pane's viewport when there is one.
    */
    public void addMouseListener(MouseListener l)
    {
        if (_scroll != null)
            _scroll.getViewport().addMouseListener(l);
        else 
            super.addMouseListener(l);
    }

    public void removeMouseListener(MouseListener l)
    {
        if (_scroll != null)
            _scroll.getViewport().removeMouseListener(l);
        else 
            super.removeMouseListener(l);
    }

    public void addActionListener(ActionListener l)
    {
    }

    /**
     * A value that is not an ExNode is wrapped in an ExValueNode. The form is not rebuilt here.
     */
    public void setValue(Object o)
    {
        if (o instanceof ExNode)
            _node = (ExNode)o;
        else
        {
            _node = new ExValueNode(o);
        }
    }

    /**
     * Commits the form edits into the node before returning it. Any failure comes out as a
     * ValidationException.
     */
    public Object getValue() throws ValidationException
    {
        commit();
        return _node;
    }

    public ExNode getObject()
    {
        return _node;
    }

    /**
     * Requires a non-null node. Value nodes are titled by RuleUtil.getNodeName instead of their
     * function name.
     */
    public String getTitle()
    {
        String title = _node.getFunctionName();
        if (_node instanceof ExValueNode)
            title = RuleUtil.getNodeName(_node);
        return title;
    }

    static public void println(String msg)
    {
        System.out.println(msg);
    }

    /**
       Limit the preferred height to 600 pixels.
    */
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        if (d.height > 600)
            d = new Dimension(d.width, 600);
        return d;
    }


    private void rebuildForm()
    {
        // Guard against re-entrant rebuilds triggered by action events
        // fired while the form is being built.
        if (!_rebuildingForm)
        {
            _rebuildingForm = true;
            rebuildForm2();
            _rebuildingForm = false;
    
            // Repack the enclosing dialog to fit the new form.
            SwingUtil.packDialog(this);
        }
    }

    /**
     * Components are added in a fixed order: attributes in registry order, then declared
     * arguments, then extra varargs children, then one empty trailing field. assimilate and
     * actionPerformed depend on this order.
     */
    private void rebuildForm2()
    {
        _form.clear();
        _components = new ArrayList();

        List sigs = _func.getSignatures();

        if (sigs != null)
        {
            // The signature is chosen only once, so the user's later choice survives rebuilds.
            if (_signature == null)
                _signature = getInitialSignature(sigs);

            List names = new ArrayList();
        
            for (int i = 0; i < sigs.size(); i++)
            {
                Function sig = (Function)sigs.get(i);
                names.add(sig.getName());
            }

            // The Style radio buttons are not put in _components, so they do not shift attribute
            // positions.
            _signatures = new RadioButtons(names, _signature.getName());
            _signatures.addActionListener(this);
            _form.add("Style",_signatures);
        }

        // First add all the signature-specific attributes.
        Function func = (_signature != null) ? _signature : _func;
        List atts = func.getAttributes();
        if (atts != null)
        {
            for (int i = 0; i < atts.size(); i++)
            {
                Attribute att = (Attribute)atts.get(i);
                Object value = getAttribute(att);
                if (value == null)
                    value = att.getDefault();
                
                if (att.isScriptType())
                {
                    JTextArea t = new JTextArea(10, 40);
                    _components.add(t);
                    t.setText(getString(value));
                    JScrollPane scroll = new JScrollPane(t); 
                    _form.add(att.getPrompt(), scroll);
                }
                else if (att.isObjectType())
                {
                    // Object-typed attributes get a ValueField that offers every value type.
                    List types = ValueType.getValueTypes();
                    ValueField f = new ValueField(_module, att.getName(), value, types);
                    _components.add(f);
                    _form.add(att.getPrompt(), f);
                }
                else
                {
                    JTextField f = new JTextField(WIDTH);
                    _components.add(f);
                    f.setText(getString(value));
                    _form.add(att.getPrompt(), f);
                }
            }
        }

        // Now add all the expression node children and the argument declarations.
        // The arguments are the ones declared with the active function or
        // signature; extra arguments are allowed if the function is varargs.
        
        int argpsn = 0;         // counts the children already assigned to arguments
        ExNode[] children = _node.getChildren();
        List args = func.getArguments();

        if (args != null)
        {
            for (int i = 0; i < args.size(); i++)
            {
                Argument arg = (Argument)args.get(i);
                ExNode child = null;
                // Declared arguments without a matching child still get an empty field. argpsn
                // counts the children that have been consumed.
                if (children != null && i < children.length)
                {
                    child = children[i]; 
                    argpsn++;
                }
                addArgument(child, func, arg, 0);
            }
        }
        
        // Support any additional arguments if the function is varargs.
        if (func.isVarargs())
        {
            // Extra fields are numbered from 1. For example, with two declared arguments and four
            // children, children 3 and 4 become "Argument 1" and "Argument 2", and an empty
            // "Argument 3" follows.
            int varnum = 1;
            if (children != null)
            {
                for (int i = argpsn; i < children.length; i++)
                {
                    addArgument(children[i], func, null, varnum);
                    varnum++;
                    argpsn++;
                }
            }

            // add an empty trailing argument for a new value
            ValueField f = addArgument(null, func, null, varnum);
            // Only this trailing field listens. Entering a value there rebuilds the form with a
            // new empty field after it.
            f.addActionListener(this);
        }

        // Editable text components are chained in order and the last one wraps to the first. A
        // ValueField takes part through its text field. The first field gets focus on the next
        // paint.
        if (_components != null)
        {
            JComponent first = null;
            JComponent last = null;
            for (int i = 0; i < _components.size(); i++)
            {
                JTextComponent tc = null;
                JComponent c = (JComponent)_components.get(i);
                if (c instanceof JTextComponent){
                    tc = (JTextComponent) c;
                }else{
                    tc = ((ValueField)c).getTextField();
                }
                
                if (tc.isEditable())
                {
                    if (first == null)
                        first = tc;
                    if (last != null)
                        last.setNextFocusableComponent(tc);
                    last = tc;
                }
            }
            // A single editable field is not linked to itself.
            if (last != null && last != first)
                last.setNextFocusableComponent(first);
            _newFocus = first;
        }

        String comments = _func.getHtmlComments();
        if (comments != null)
            _form.add("", new JLabel(comments));
    }

    /**
     * This method finds the signature that this expression node most closely matches,
     * judged by the node's attribute values and number of children.
     */
    private Function getInitialSignature(List sigs)
    {
        Function signature = null;
        if (sigs != null && sigs.size() == 1)
        {
            signature = (Function) sigs.get(0);
        }
        else if (sigs != null)
        {
            // try to match against a signature whose attributes are set on the
            // node, or whose argument count matches.
            // if not perfect match then remember closest match.
            Function possible = null;
            int nargs = 0;
            if (_node.getChildren() != null)
                nargs = _node.getChildren().length;

            for (int i = 0; i < sigs.size() && signature == null; i++)
            {
                Function sig = (Function) sigs.get(i);
                List atts = sig.getAttributes();

                // If there are no arguments on the node and the signature
                // has attributes, take it.
                if (nargs == 0 && atts != null)
                {
                    signature = sig;
                }
                else if (atts != null)
                {
                    for (int j = 0; j < atts.size(); j++)
                    {
                        Attribute att = (Attribute) atts.get(j);
                        Object value = null;
                        try
                        {
                            // A property that cannot be read counts as unset.
                            value = Reflection.getProperty(_node, att.getName());
                        }
                        catch (Throwable t)
                        {
                        }
                        // An int property left at 0 is not treated as evidence for this signature.
                        if (value instanceof Integer && ((Integer) value).intValue() == 0)
                            value = null; // treat zero as unset
                        if (value != null)
                            signature = sig;
                    }
                }
                else if (!sig.isVarargs() && nargs != sig.getArgumentCount())
                {
                    possible = sig;
                }
                else
                {
                    signature = sig;
                }
            }
            if (signature == null)
            {
                // Grab the closest match. If that fails, pick the first one
                if (possible != null)
                    signature = possible;
                else
                    signature = (Function) sigs.get(0);
            }
        }
        return signature;
    }

    /**
     * For ordinary nodes the property is read by reflection and returned as a string; booleans go
     * through the boolean getter. For a value node the stored object is returned, whatever the
     * attribute. Errors are shown and null is returned.
     */
    private Object getAttribute(Attribute att)
    {
        Object value = null;
        
        try
        {
            String name = att.getName();
            if (!(_node instanceof ExValueNode))
            {
                Object o = null;
                if ("boolean".equals(att.getType()))
                    o = Reflection.getBooleanProperty(_node, name);
                else
                    o = Reflection.getProperty(_node, name);
                if (o != null)
                    value = o.toString();
                    
            }
            else
            {
                ExValueNode evn = (ExValueNode)_node;
                ExValue v = evn.getValue();
                if (v != null)
                    value = v.getObject();
            }
        }
        catch (GarrefenException e)
        {
            SwingUtil.displayError(e);
        }
        
        return value;
    }

    private String getString(Object o)
    {
        return (o != null) ? o.toString() : null;
    }

    /**
     * A null def means an extra varargs field named "Argument N" that uses the function's argument
     * type. The field is added to both _components and the form.
     */
    private ValueField addArgument(ExNode node, Function func, Argument def, int num)
    {
        String name = null;
        String preferredType = null;
        if (def == null)
        {
            name = "Argument " + Util.itoa(num);
            preferredType = getValueType(func.getArgType());
        }
        else
        {
            name = def.getPrompt();
            preferredType = getValueType(def.getType());
        }

        ValueField f = new ValueField(_module, name, node, preferredType, null);
        _components.add(f);
        _form.add(name, f);

        return f;
    }

    /**
     * Maps registry types to value types: "string"→"String", "int"→"Integer", "list"→"List",
     * "ref"→"Reference", "boolean"→"Boolean", and anything else→"Expression". null is returned
     * unchanged.
     */
    private String getValueType(String type)
    {
        // Translate the type to be one of our value types.
        String vtype = "String";

        if (type != null)
        {
            if (type.equals("string"))
                type = "String";
            else if (type.equals("int"))
                type = "Integer";
            else if (type.equals("list"))
                type = "List";
            else if (type.equals("ref"))
                type = "Reference";
            else if (type.equals("boolean"))
                type = "Boolean";
            else
                type = "Expression";
        }

        return type;
    }

    /**
       Moves focus to a newly added component after the event that
       requested the add has been completed.
    */
    public void paint(Graphics g)
    {
        super.paint(g);
        if (_newFocus != null)
        {
            _newFocus.requestFocus();
            _newFocus = null;
        }
    }
   
    /**
       This method is called from a component that delivered an event.
    */
    public void actionPerformed(ActionEvent e)
    {
        // Fields created during a rebuild may fire events, and these are ignored.
        if (_rebuildingForm)
            return;

        try
        {
            Object src = e.getSource();
            if (src == _signatures)
            {
                // Rebuild the form using the new signature
                String signame = _signatures.getSelection();
                Function sig = _func.getSignature(signame);

                if (sig != null)
                {
                    // The current values are saved while _signature still matches the component
                    // layout. After the switch, positions would be read against the wrong
                    // attribute list.
                    assimilate();
                    _signature = sig;
                    rebuildForm();
                }
            }
            else
            {
                // _components.get(_components.size() - 1) should be the value field that
                // has items added to it.
                ValueField f =
                    (ValueField)_components.get(_components.size() - 1);
                Object value = f.getValue();
                if (value != null)
                {
                    // Assimilate all values before rebuilding the form,
                    // otherwise the old values are lost.
                    assimilate();
                    rebuildForm();
                    int count = _components.size();
                    if (count > 0)
                    {
                        Component c = (Component)_components.get(count - 1);
                        if (c instanceof ValueField)
                            c = ((ValueField)c).getTextField();
                        // After the rebuild, focus moves to the new empty trailing field.
                        _newFocus = c;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            SwingUtil.displayError(t);
        }
    }

    /** For the BaseEditor interface. */
    public void commit() throws ValidationException
    {
        try
        {
            assimilate();
        }
        catch (Throwable t)
        {
            throw new ValidationException(t);
        }
    }

    /**
     * The first atts.size() components are attributes; the rest become children. An empty field
     * still adds an empty value node to keep argument positions. The exception is the trailing
     * varargs field, which is dropped. For example, [a, empty, empty-trailing] gives children [a,
     * empty node].
     */
    private void assimilate() throws GarrefenException
    {
        // iterate the attributes, arguments, and children.
        Function func = (_signature != null) ? _signature : _func;
        int argpsn = 0;

        if (func != null)
        {
            // First do attributes
            List atts = func.getAttributes();
            if (atts != null)
            {
                for (int i = 0; i < atts.size(); i++)
                {
                    Attribute att = (Attribute)atts.get(i);
                    JComponent c = (JComponent)_components.get(i);
                    Object value = null;
                    if (c instanceof JTextComponent)
                        value = SwingUtil.getText((JTextComponent)c, false);
                    else if (c instanceof ValueField)
                        value = ((ValueField)c).getValue();

                    setAttribute(att, value);
                    argpsn++;
                }
            }

            // Now get any children by scanning the arguments.
            List children = new ArrayList();
            int max = _components.size();

            for (int i = argpsn; i < max; i++)
            {
                // This relies on every component after the attributes being a ValueField.
                ValueField f = (ValueField)_components.get(i);
                Object value = f.getValue();
                if (value instanceof ExNode)
                {
                    children.add(value);
                }
                else if (value != null)
                {
                    children.add(getValueNode(value));
                }
                else
                {
                    // we got nothing, if func requires the argument
                    // then add the null anyway.
                    if (!func.isVarargs() || i < max - 1)
                      children.add(getValueNode(value));
                }
            }
            RuleUtil.setChildren(_node, children);
        }
    }

    /**
     * On a value node, an int attribute is parsed with Util.atoi, an Object attribute is stored as
     * it is, and anything else is stored as a string. Errors are passed on to the caller.
     */
    private void setAttribute(Attribute att, Object value)
    {
        try
        {
            if (!(_node instanceof ExValueNode))
            {
                Reflection.setProperty(_node, att.getName(), value);
            }
            else
            {
                ExValueNode evn = (ExValueNode)_node;
                if (att.isIntType())
                {
                    // Update node's value based on type.
                    ExValue v = new ExValue();
                    v.setInt(Util.atoi(getString(value)));
                    evn.setValue(v);
                }
                else if (att.isObjectType())
                {
                    // Must be an attribute of type "Object"
                    evn.setValue(new ExValue(value));
                }
                else
                {
                    evn.setValue(new ExValue(getString(value)));
                }
            }
        }
        catch (GarrefenException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
       Given the value returned from one of our ValueFields, generate an
       appropriate node.
    */
    private ExNode getValueNode(Object value)
    {
        ExValueNode evn = new ExValueNode();
        if (value != null)
        {
            evn.setValue(new ExValue(value));
        }
        return evn;
    }

    // This method is currently unused.
    private ExNode getValueNodeOld(Object value)
    {
        final String METHOD = "getValueNodeOld";
        ExNode node = null;
        if (value == null)
        {
            node = new ExValueNode();
        }
        else if (!(value instanceof String))
        {
            ExValueNode evn = new ExValueNode();
            evn.setValue(new ExValue(value));
            node = evn;
        }
        else
        {
            String text = (String)value;
            if (text.charAt(0) == '"')
            {
                ExValueNode evn = new ExValueNode();
                int end = text.length();
                if (text.charAt(end - 1) == '"')
                    text = text.substring(1, end - 1);
                else
                    text = text.substring(1);
                evn.setValue(new ExValue(text));
                node = evn;
            }
            else
            {
                // Look for digits, otherwise treat it as a variable reference
                try
                {
                    int ival = Integer.parseInt(text);
                    ExValueNode evn = new ExValueNode();
                    ExValue v = new ExValue();
                    try
                    {
                        v.setInt(ival);
                    }
                    catch (GarrefenException e)
                    {
                        TRACE.caught4(METHOD, e);
                    }
                    evn.setValue(v);
                    node = evn;
                }
                catch (NumberFormatException e)
                {
                    // It's a variable
                    ExReference ref = new ExReference();
                    ref.setName(text);
                    node = ref;
                }
            }
        }
        return node;
    }

    /**
     * A right click shows the "New" popup at the click point. Nothing is shown when _menus or the
     * built menu is null.
     */
    class MyListener extends MouseInputAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            if (SwingUtil.isRightButton(e))
            {
                if (_menus != null)
                {
                    JPopupMenu menu = _menus.buildPopupMenu("New");
                    if (menu != null)
                        menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }
    
}
