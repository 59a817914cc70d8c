/*
 * Shows one value as a row made of a text field, a type selector, an Edit button and a Browse
 * button for rules. Atoms are typed straight into the text field; other values appear as a
 * read-only italic summary and are edited in a ValueDialog opened by Edit, which works on a clone
 * that is copied back on confirm. init must run before use: it settles the allowed types,
 * normalises the value, builds the components and fills the text field. The _twiddling flag makes
 * actionPerformed ignore events while the code itself changes the selector or text, and getValue
 * and getExpression re-read the text field before answering.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExReference;
import com.garrefen.expression.ExRule;
import com.garrefen.expression.ExValue;
import com.garrefen.expression.ExValueNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.RepositoryTreeSelector;
import com.garrefen.ui.editor.util.FixedLabel;
import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.util.Selector;
import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.Font;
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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A text field, a greyed text field, and a POTENTIAL VALUE 
 * [ ] Rule button. 
 */
 
public class ValueField extends JPanel
    implements ActionListener
{
    public static final String code_id = "$Id: ValueField.java,v 1.8 2008/11/05 21:57:17 devuser Exp $";
     
    /**
     * Shown in place of the type name when the type is String.
     */
    public static final String BLANK_TYPE_LABEL = "                   ";

    transient Module    _module;
    String      _name;
    Object      _value;
    String      _type;
    /**
     * Allowed type names; init adds the current type at the front when it is missing, which
     * changes the list passed in.
     */
    List        _types;
    
    JTextField  _text;
    Selector    _typeSelector;
    JLabel      _typeLabel;
    SmallButton _edit;
    /**
     * Created only when the selector is shown and Rule is allowed; setType makes it visible just
     * while the type is Rule.
     */
    SmallButton _rule;

    Font        _expressionFont;

    List        _listeners;
    /**
     * Raised while code updates the selector or type display itself, so the events these updates
     * fire are ignored; setters save and restore it, so nested calls keep the outer value.
     */
    boolean     _twiddling;

    /*
        ValueField displays a value and lets the user edit it.
        
        Strings (and all other atoms) can be edited by a simple text field.
        
        Other values are shown as a summary in a read-only text field
        and are edited in a dialog opened by the Edit button.
    */

    public ValueField()
    {
    }
    /**
     * Expands the typecode into a type list through ValueType.getTypes and passes no preferred
     * type.
     */
    public ValueField(Module module, String name, Object value, int typecode)
    {
        init
            (module, 
             name,
             value,
             null,
             ValueType.getTypes(typecode));
    }

    public ValueField(Module module, String name, Object value, List types)
    {
        init
            (module, 
             name,
             value,
             null,
             types);
    }

    public ValueField(Module module, String name, Object value, String preferredType, List types)
    {
        init
            (module, 
             name,
             value,
             preferredType,
             types);
    }

    public void init(Module module, String name, Object value, String preferredType, List types)
    {
        setLayout(new LinearLayout(2));

        _module = module;
        _name = name;
        _expressionFont = new Font("SansSerif", Font.ITALIC, 12);

        if (types == null)
            types   = ValueType.getAllTypes();
        _types = types;

        // setValueInternal already calls setType, but the selector, button and label do not exist
        // yet, so its null checks skip them, and the type is settled again just below.
        setValueInternal(value);

        // If we don't have a value, then use the preferred type.

        if (_value == null && preferredType != null)
            _type  = preferredType;
        else
            _type = ValueType.getType(_value, _types);

        // Checks the parameter but adds to _types, which is the same list object, so the selector
        // always lists the current type.
        if (! types.contains(_type))
            _types.add(0, _type);

        _text = new JTextField(40);
        _text.addActionListener(this);
        add(_text);

        JComponent c;
        // getExtendedComponent returns null here; a subclass override can place an extra component
        // right after the text field.
        c = getExtendedComponent();
        if (c != null)
            add(c);

        // The type selector can be turned off with the
        // disableTypeSelector option.

        boolean displayTypeSelector = ! Options.getBoolean("disableTypeSelector");

        // The selector is built even when it is hidden, so setType can keep its selection in step
        // with the type.
        _typeSelector = new Selector(_types, _type);
        _typeSelector.setSmallFont(true);
        _typeSelector.addActionListener(this);
        if (displayTypeSelector)
            add(_typeSelector);

        _edit = new SmallButton("Edit");
        add(_edit);
        _edit.addActionListener(this);

        if (displayTypeSelector && _types.contains("Rule"))
        {
            // Always add on the assumption we will need it
            // soon as the type is changed to a Rule.
            _rule = new SmallButton("Browse");
            add(_rule);
            _rule.addActionListener(this);
            if (! _type.equals("Rule"))
                _rule.setVisible(false);
        }

        // The label is always created but is added only when the selector is hidden, where it
        // takes over showing the type.
        _typeLabel = new FixedLabel(null, 100);
        if (! displayTypeSelector)
        {
            add(_typeLabel);
            if (_type != null && ! _type.equals("String"))
                _typeLabel.setText(_type);
            else
                _typeLabel.setText(BLANK_TYPE_LABEL);
        }

        _twiddling = true;
        updateTextField();
        _twiddling = false;
    }

    public void setColumns(int n)
    {
        _text.setColumns(n);
    }
    
    public JComponent getExtendedComponent()
    {
        return null;
    }
    
    public void addActionListener(ActionListener l)
    {
        if (_listeners == null)
            _listeners = new ArrayList();

        _listeners.add(l);
    }
    
    public JTextField getTextField()
    {
        return _text;
    }

    /**
     * Restores the earlier flag value instead of clearing it, so a call made while already
     * twiddling stays silenced.
     */
    public void setValue(Object value)
    {
        setValueInternal(value);
        boolean save = _twiddling;
        _twiddling = true;
        updateTextField();
        _twiddling = save;
    }

    /**
     * Normalises with fixValue and then simplifyValue, and re-derives the type, which also updates
     * the selector, Browse button and label when they exist; refilling the text field is left to
     * the caller.
     */
    private void setValueInternal(Object value)
    {
        value = ValueType.fixValue(value);

        _value  = ValueType.simplifyValue(value);
        deriveType();
    }

    /**
     * Changes only the type display and leaves _value alone; e.g. "Rule" shows the Browse button
     * and puts "Rule" in the label, while "String" blanks the label.
     */
    private void setType(String type)
    {
        boolean save = _twiddling;
        _twiddling = true;

        _type = type;
        if (_typeSelector != null)
            _typeSelector.setSelection(type);
        if (_rule != null)
            _rule.setVisible(_type.equals("Rule"));
        if (_typeLabel != null)
        {
            if (type != null && type.equals("String"))
                _typeLabel.setText(BLANK_TYPE_LABEL);
            else
                _typeLabel.setText(type);
        }

        _twiddling = save;
    }

    private void deriveType()
    {
        setType(ValueType.getType(_value, _types));
    }

    /**
     * Called when the user picks a rule from the repository.
     */
    protected void setRule(String name)
    {
        ExRule rule = new ExRule();
        rule.setName(name);
        _value = rule;
        setType("Rule");
        updateTextField();
    }

    /**
     * ValueType.hasEditableText decides the mode: editable values show their string form with a
     * null font, and other values show a read-only summary in the italic expression font.
     */
    private void updateTextField()
    {
        // Update text field based on this value.

        String text = null;
        boolean editable = true;
        Font font = null;
        if (ValueType.hasEditableText(_type, _value))
            text = ValueType.getString(_value);
        else
        {
            text = getValueSummary(_value);
            editable = false;
            font = _expressionFont;
        }

        _text.setText(text);
        _text.setEditable(editable);
        _text.setFont(font);
    }

    /**
     * Recurses into an ExValueNode's wrapped object, so a node wrapping Integer 5 gives "5" and
     * one with no value gives "null". That case is tested before the general ExNode case, which
     * formats through ExcelEditor.format.
     */
    private String getValueSummary(Object value)
    {
        String summary = null;

        if (value == null)
            summary = "";

        else if (value instanceof String)
            summary = (String) value;

        else if (value instanceof Integer || value instanceof Boolean)
            summary = value.toString();

        else if (value instanceof ExValueNode)
        {
            ExValueNode evn = (ExValueNode) value;
            ExValue v = evn.getValue();
            if (v == null || v.getObject() == null)
                summary = "null";
            else
                summary = getValueSummary(v.getObject());
        }

        else if (value instanceof ExNode)
            // An ExExpression, ExVariable, etc. etc. etc.
            summary = ExcelEditor.format((ExNode) value);

        else if (value instanceof List)
            summary = RuleUtil.getListSummary((List) value);

        else if (value instanceof Map)
            summary = RuleUtil.getMapSummary((Map) value);

        else if (value instanceof Table)
            summary = "Table";

        else
            summary = "complex object";

        return summary;
    }

    /**
     * Reads the text back only while the field is editable, so a summary of a complex value never
     * overwrites _value. The trim flag is true for every type except String, and missing text sets
     * the value to null. An ExRule keeps its object and only takes the text as its name; any other
     * value is rebuilt by ValueType.coerce with the current type.
     */
    private void refreshValue()
    {
        if (_text.isEditable())
        {
            boolean trim = ! _type.equals("String");
            String tvalue = SwingUtil.getText(_text, trim);
            
            if (tvalue == null)
                _value = null;
            else
            {
                if (_value instanceof ExRule)
                    ((ExRule)_value).setName(tvalue);
                else
                    _value  = ValueType.coerce(tvalue, _type);
            }
        }
    }
    

    public Object getValue()
    {
        refreshValue();

        return _value;
    }
    
    public ExNode getExpression()
    {
        refreshValue();

        return ValueType.getExpression(_value);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        if (! _twiddling)
        {
            Object src = e.getSource();

            if (src == _edit)
            {
                // Picks up unsaved typing before the dialog opens.
                refreshValue();

                Object value = _value;
                // A null reference value gets an empty ExReference, so the dialog has an object to
                // edit.
                if (value == null && "Reference".equals(_type))
                    value = new ExReference();
                // The dialog edits a clone, so cancelling leaves _value untouched.
                value = RuleUtil.cloneObject(value);
                    
                Window owner = SwingUtil.getOwner(this);
                ValueDialog d;
                if (owner instanceof JDialog)
                    d = new ValueDialog((JDialog)owner, _module, _name, value, _type, _types, null);
                else
                    d = new ValueDialog((JFrame)owner, _module, _name, value, _type, _types, null);

                SwingUtil.showWindow(d);

                if (! d.isCanceled())
                {
                    // Keep a copy of the dialog's value.

                    Object d2 = d.getValue();
                    d2 = RuleUtil.cloneObject(d2);

                    setValueInternal(d2);

                    updateTextField();
                    // Listeners are told of the change only after a confirmed edit, with this
                    // field as the source.
                    ActionEvent e2 = new ActionEvent(this, 0, null);
                    SwingUtil.fireActionPerformed(_listeners, e2);
                }
            }
            else if (src == _rule)
            {
                // Browse on a separate thread.

                new Thread(new RuleBrowser()).start();
            }
            else if (src == _typeSelector)
            {
                // getValue re-reads the text under the old type before it is coerced to the new
                // one. The switch is refused when a non-null value comes back as the same object,
                // which is taken as a failed coercion, while a null value always takes the new
                // type.
                String newType = _typeSelector.getSelection();

                Object value = getValue();
                Object newValue = ValueType.coerce(value, newType);
                if ((value == null) || (value != newValue))
                {
                    _value = newValue;
                    setType(newType);
                    updateTextField();
                }
            }
            else if (src == _text)
            {
                // Enter in the text field only notifies listeners; the value itself is read when
                // getValue is called.
                SwingUtil.fireActionPerformed(_listeners, new ActionEvent(this, 0, null));
            }
        }
    }

    /**
     * Runs on its own thread: opens the repository selector for rules with single selection, hands
     * the first chosen name to setRule on the event thread through invokeLater, and shows any
     * Throwable as an error.
     */
    private class RuleBrowser
        implements Runnable
    {
        public void run()
        {
            try
            {
                String title = "Select Rule";
                Window owner = SwingUtil.getOwner(ValueField.this);
                RepositoryTreeSelector sel
                    = RepositoryTreeSelector.getDialog(owner, title, Lighthouse.AbstractType.RULE, true);
                sel.setMultiSelect(false);
                SwingUtil.showWindow(sel);

                List list = sel.getSelectionNames();
                if (list != null && list.size() > 0)
                {
                    final String name = (String) list.get(0);
                    Runnable installer = new Runnable()
                        {
                            public void run()
                            {
                                // This will call updateTextField.
                                setRule(name);
                            }
                        };

                    SwingUtilities.invokeLater(installer);
                }
            }
            catch(Throwable t)
            {
                SwingUtil.displayError(t);
            }
        }
    }
}
