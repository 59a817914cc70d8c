/*
 * Edits one value by choosing a sub-editor that fits the value's type and swapping it in whenever
 * the type or the value changes. The constructors normalise the value through ValueType and settle
 * its type and the list of allowed types. They then call rebuildLayout, which builds the matching
 * editor (list, map, table, reference, rule, expression, atom or XML) and adds a Change Type
 * button when a switch is possible. Sub-editors report edits through actionPerformed, which copies
 * their value into _value and passes the event on to this panel's listeners. changeType lets the
 * user pick a new type, coerces the value and rebuilds, and getValue, commit and getExpression
 * first pull the latest value from the current sub-editor.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExReference;
import com.garrefen.expression.ExRule;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.ObjectDialog;
import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * A compositor of simple editors to edit a value field.
 */

public class ValueEditor extends JPanel
    implements ActionListener, BaseEditor
{
    public static final String code_id = "$Id: ValueEditor.java,v 1.7 2008/11/05 21:57:17 devuser Exp $";
     
    transient Module        _module;
    ObjectDialog            _parent;
    Object                  _value;
    /**
     * Name of the current value type; rebuildLayout2 compares it with fixed names such as "List",
     * "Rule" or "Expression" to choose the editor.
     */
    String                  _type;
    /**
     * Types the user may switch to; init inserts the current type at the front when it is missing,
     * and the list's size decides whether a Change Type button is offered.
     */
    List                    _types;
    String                  _newType;

    JPanel                  _content;
    /**
     * Sub-editor shown in the center; actionPerformed treats only events from this exact component
     * as edits, so events from a replaced editor are dropped.
     */
    JComponent              _editor;
    /**
     * Set while the layout is being rebuilt, so a nested rebuild is skipped and actionPerformed
     * ignores events fired by editors under construction.
     */
    boolean                 _rebuildingLayout;
    /**
     * Stays null until a non-expression editor is shown with more than one allowed type;
     * changeType uses it, when present, to place its dialog.
     */
    SmallButton             _changeType;
    List                    _actionListeners;
    String                  _expressionStyle;

    /**
     * Expands the allowedTypes bit code into a list of type names through ValueType.getTypes, then
     * shares init with the list constructor.
     */
    public ValueEditor(Module module, Object value, String preferredType, int allowedTypes, String expressionStyle)
    {
        init
            (module, 
             value,
             preferredType,
             ValueType.getTypes(allowedTypes),
             expressionStyle);
    }

    public ValueEditor(Module module, Object value, String preferredType, List allowedTypes, String expressionStyle)
    {
        init(module, value, preferredType, allowedTypes, expressionStyle);
    }

    /**
     * Initialize object state.
     *
     * @param   preferredType   If non-null, force JComponent type.
     */
    private void init(Module module, Object value, String preferredType, List allowedTypes, String expressionStyle)
    {
        setLayout(new BorderLayout());

        _module  = module;

        // fixValue runs in every case, but simplifyValue runs only when no preferred type forces
        // the editor.
        value = ValueType.fixValue(value);
        _value = value;
        if (preferredType == null)
            _value = ValueType.simplifyValue(value);

        _types = allowedTypes;
        // A null list means every type is allowed.
        if (_types == null)
            _types   = ValueType.getAllTypes();

        // A preferred type overrides the type inferred from the value.
        if (preferredType != null)
            _type = preferredType;
        else
            _type = ValueType.getType(_value, _types);

        _expressionStyle = expressionStyle;

        // The insertion changes the list object passed in, or the one returned by ValueType, in
        // place.
        if (! _types.contains(_type))
            _types.add(0, _type);

        // Passes false, so construction skips the dialog repack that setValue and changeType
        // request.
        rebuildLayout(false);
    }

    public void addActionListener(ActionListener l)
    {
        if (_actionListeners == null)
            _actionListeners = new ArrayList();

        _actionListeners.add(l);
    }

    /**
     * Unlike init, this always simplifies the value and re-infers the type from the allowed list,
     * so a preferred type given at construction no longer applies.
     */
    public void setValue(Object o)
    {
        o = ValueType.fixValue(o);
        _value = ValueType.simplifyValue(o);
        _type  = ValueType.getType(_value, _types);
        rebuildLayout(true);
    }

    /**
     * The flag guards against re-entry while rebuildLayout2 runs, and actionPerformed ignores
     * events for the same span; the enclosing dialog is repacked only afterwards and only when
     * repack is true.
     */
    private void rebuildLayout(boolean repack)
    {
        if (! _rebuildingLayout)
        {
            _rebuildingLayout = true;
            rebuildLayout2();
            _rebuildingLayout = false;
            if (repack)
                SwingUtil.packDialog(this);
        }
    }

    private void rebuildLayout2()
    {
        // Starting from the current editor lets the View branch, which builds nothing, and a
        // reused StringEditor leave the same component, which the check at the end uses to skip
        // relayout.
        JComponent editor = _editor;

        if (_type.equals("List"))
        {
            ListEditor le = new ListEditor((List)_value);
            le.addActionListener(this);
            editor = le;
        }

        else if (_type.equals("Map"))
        {
            MapEditor ed = new MapEditor((Map)_value);
            ed.addActionListener(this);
            editor = ed;
        }

        else if (_type.equals("Table"))
        {
            TableEditor ed = new TableEditor((Table)_value);
            ed.addActionListener(this);
            editor = ed;
        }

        else if (_type.equals("Reference"))
        {
            PropertyEditor ed = new PropertyEditor(_module, (ExNode) _value, null);
            ed.addActionListener(this);
            editor = ed;
        }

        else if (_type.equals("Rule"))
        {
            // A rule counts as calculated only when it is unnamed and its first child is not an
            // ExRule.Argument; e.g. a nameless rule whose children are [expression] goes to
            // PropertyEditor, while a named rule, a nameless one starting with an argument, or a
            // null rule goes to RuleReferenceEditor.
            boolean calculated = false;

            ExRule rule = (ExRule) _value;
            if (rule != null && rule.getName() == null)
            {
                ExNode[] children = rule.getChildren();
                if (children != null && children.length > 0 && !(children[0] instanceof ExRule.Argument))
                    calculated = true;
            }

            if (calculated)
            {   // Unnamed rule with a body
                PropertyEditor ed = new PropertyEditor(_module, (ExNode) _value, null);
                ed.addActionListener(this);
                editor = ed;
            }
            else
            {   // Reference to a named rule
                RuleReferenceEditor ed = new RuleReferenceEditor(_module, (ExRule) _value);
                ed.addActionListener(this);
                editor = ed;
            }
        }

        else if (_type.equals("Expression"))
        {
            String style = _expressionStyle;
            
            boolean changes;
            
            // Try to see whether this expression is to be allowed to turn into something else.
            if (_types != null && _types.size() == 1 && _types.get(0).equals("Expression"))
                changes = false;
            else
                changes = true;
            
            ExpressionEditor ed;
            
            if (changes)
            {
                ed = new ExpressionEditor(_module, (ExNode) _value, style)
                {
                    protected JPopupMenu getMenu()
                    {
                        JPopupMenu menu = super.getMenu();
                        // The listener registered here is the anonymous ExpressionEditor itself;
                        // ValueEditor.actionPerformed recognises a menu item source by its text
                        // matching ITEM_CHANGE_TYPE.
                        JMenuItem item = new JMenuItem(ITEM_CHANGE_TYPE);
                        item.addActionListener(this);
                        menu.add(item);
                        return menu;
                    }
                };
            }
            else
            {
                ed = new ExpressionEditor(_module, (ExNode) _value, style);
            }
            
            ed.addActionListener(this);
            editor = ed;
        }

        else if (_type.equals("View"))
        {
            // View values keep the current editor.
        }

        else if (_type.equals("String") || _type.equals("Integer") || _type.equals("Boolean"))
        {
            StringEditor se;
            // Reuses the existing StringEditor, so switching among String, Integer and Boolean
            // only relabels it and refills its text; the listener is added once, when it is
            // created.
            if (editor instanceof StringEditor)
                se = (StringEditor) editor;
            else
            {
                se = new StringEditor();
                se.addActionListener(this);
            }
            se.setValue(_value, _type);
            editor = se;
        }

        else
        {
            // Every unmatched type falls back to an XML editor with a fixed 500 by 300 preferred
            // size.
            XmlEditor ed = new XmlEditor(_module.getEnvironment(), _value);
            ed.setPreferredSize(new Dimension(500, 300));
            ed.addActionListener(this);
            editor = ed;
        }

        // The panel is rebuilt only when a different component was chosen.
        if (editor != _editor)
        {
            // An ExpressionEditor might have its own changeType menu item.
            if (_editor instanceof ExpressionEditor)
                ((ExpressionEditor)_editor).removeActionListener(this);
            
            // Clears both the old editor and any old button panel before the new pieces are added.
            removeAll();

            add(editor, BorderLayout.CENTER);

            _editor = editor;

            // Because the ExpressionEditor menu has a special type change option,
            // we don't add the type change button.
            if (!(editor instanceof ExpressionEditor) && _types.size() > 1)
            {
                _changeType = new SmallButton("Change Type");
                _changeType.addActionListener(this);

                JPanel p = new JPanel();
                p.setLayout(new FlowLayout());
                p.add(_changeType);
                add(p, BorderLayout.SOUTH);
            }
        }
    }

    /**
     * Dispatches on the event source: the Change Type button, or a menu item whose text is
     * ITEM_CHANGE_TYPE, opens the type dialog. An edit from the current sub-editor is copied into
     * _value and re-fired with this panel as the source. A ValidationException is shown in an
     * error dialog instead of being thrown.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (! _rebuildingLayout)
        {
            Object src = e.getSource();
            try
            {
                if (src == _changeType)
                    changeType();
                else if (src instanceof JMenuItem)
                {
                    JMenuItem item = (JMenuItem) src;
                    if (item.getText().equals(ITEM_CHANGE_TYPE))
                        changeType();
                }
                else if (src == _editor)
                {
                    refreshValue();
                    SwingUtil.fireActionPerformed(_actionListeners, new ActionEvent(this, 0, null));
                }
            }
            catch (ValidationException ve)
            {
                SwingUtil.displayError(ve);
            }
        }
    }

    /**
     * Shared text of the popup item, compared by string equality in actionPerformed.
     */
    private static final String ITEM_CHANGE_TYPE = "Change Type";
                
    /**
     * Reads the editor first so that coercion works on the latest input. If a type is picked, a
     * non-null value that comes back as the same object means coercion failed, and both type and
     * value are kept. A null value always takes the new type, e.g. null switched to "List"
     * rebuilds with a ListEditor over whatever coerce returned.
     */
    public void changeType()
        throws ValidationException
    {
        refreshValue();
        
        Window owner = SwingUtil.getOwner(this);
        ValueTypeDialog d;
        if (owner instanceof JDialog)
            d = new ValueTypeDialog((JDialog)owner, _types);
        else
            d = new ValueTypeDialog((JFrame)owner, _types);
        
        if (_changeType == null)
        {
            // No button to position the dialog against.
            SwingUtil.showWindow(d);
        }
        else
        {
            d.setLocationRelativeTo(_changeType);
            d.show();
        }

        if (! d.isCanceled())
        {
            // The dialog's getName carries the chosen type name; null means nothing was chosen.
            String newType = d.getName();
            if (newType != null)
            {
                Object newValue = ValueType.coerce(_value, newType);
                if ((_value != null) && (newValue == _value))
                    ;  // Don't change the type if it can't be coerced.
                else
                {
                    _value = newValue;
                    _type  = newType;
                    rebuildLayout(true);
                }
            }
        }
    }

    /**
     * May throw ValidationException from the sub-editor's getValue, which commit, getValue and
     * getExpression pass on to their callers.
     */
    private void refreshValue()
        throws ValidationException
    {
        // Editors that aren't BaseEditors leave _value unchanged.

        if (_editor instanceof BaseEditor)
            _value = ((BaseEditor)_editor).getValue();
    }

    /**
     * Only pulls the sub-editor's value into _value; nothing else is written.
     */
    public void commit()
        throws ValidationException
    {
        refreshValue();
    }
    
    public Object getValue()
        throws ValidationException
    {
        refreshValue();

        return _value;
    }
    
    /**
     * Converts the freshly read value into an expression node through ValueType.getExpression.
     */
    public ExNode getExpression()
        throws ValidationException
    {
        refreshValue();

        return ValueType.getExpression(_value);
    }
    
    /**
     * Edits an atom as text next to a label showing its type name, and keeps that type so getValue
     * can coerce the text back to it.
     */
    public class StringEditor extends JPanel
        implements BaseEditor
    {
        String          _type;
        JLabel          _label;
        JTextField      _text;
        List            _actionListeners;

        public StringEditor()
        {
            setLayout(new LinearLayout(2));

            _label = new JLabel("Value");
            add(_label);

            _text = new JTextField(40);
            add(_text);
        }

        public void addActionListener(ActionListener l)
        {
            if (_actionListeners == null)
                _actionListeners = new ArrayList();

            _actionListeners.add(l);
        }

        public void setValue(Object o)
        {
            // The one-argument form always resets the type to String.
            _type = "String";
            _label.setText(_type);
            _text.setText((o != null) ? o.toString() : null);
        }

        public void setValue(Object o, String type)
        {
            _type = type;
            _label.setText(_type);
            _text.setText((o != null) ? o.toString() : null);
        }

        public Object getValue()
        {
            Object value = null;
            String s = SwingUtil.getText(_text, false);
            // When SwingUtil.getText reports no text the value is null; otherwise the text goes
            // through ValueType.coerce with the stored type, e.g. "42" under "Integer" becomes
            // coerce("42", "Integer").
            if (s != null)
                value = ValueType.coerce(s, _type);

            return value;
        }
    }

    /**
     * Edits an ExReference by name in a text field; getValue writes the typed name into the held
     * reference, or into a new one when none was given.
     */
    public class ReferenceEditor extends JPanel
        implements BaseEditor, ActionListener
    {
        transient Module    _module;
        transient ExReference _ref;
        JTextField          _text;
        SmallButton         _browse;
        List                _actionListeners;

        public ReferenceEditor(Module module, ExReference ref)
        {
            _module = module;
            _ref = ref;

            setLayout(new LinearLayout(2));

            add(new JLabel("Reference"));

            _text = new JTextField(40);
            add(_text);

            if (ref != null)
                _text.setText(ref.getName());

            _browse = new SmallButton("Browse");
            _browse.addActionListener(this);
        }
        
        public void addActionListener(ActionListener l)
        {
            if (_actionListeners == null)
                _actionListeners = new ArrayList();

            _actionListeners.add(l);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == _browse)
            {
            }
        }

        /**
         * Only an ExReference replaces _ref; any other non-null object is shown through toString
         * while the old reference is kept, so a later getValue renames that old reference.
         */
        public void setValue(Object o)
        {
            String s = null;
            if (o instanceof ExReference)
            {
                _ref = (ExReference) o;
                s    = _ref.getName();
            }
            else if (o != null)
                s = o.toString();

            _text.setText(s);
        }

        public Object getValue()
        {
            ExReference value = null;

            String s = SwingUtil.getText(_text);
            if (s != null)
            {
                // Sets the name on the held reference object itself, so the ExReference given to
                // the constructor sees the new name too.
                if (_ref == null)
                    _ref = new ExReference();
                _ref.setName(s);
                value = _ref;
            }
            return value;
        }
    }
}
