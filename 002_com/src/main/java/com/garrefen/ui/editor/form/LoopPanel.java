/*
 * Edits a Form.Loop across two tabs: Main, with an iteration-variable field and a source-list
 * value field, and XML, an XmlObjectTab that uses this panel as its source. setObject loads the
 * fields from a loop, and commit applies the XML tab first, then writes the Main fields onto
 * _loop. setXmlObject swaps in a loop supplied through the XML tab and reloads the fields while
 * keeping the selected tab. _loop is the state both tabs share.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.expression.ExNode;
import com.garrefen.object.Form;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class LoopPanel extends JPanel
    implements XmlObjectTab.Source
{
    public static final String code_id =
        "$Id: LoopPanel.java,v 1.5 2008/11/05 21:57:04 devuser Exp $";

    //--------------------------------------------------------------------------
    //
    // Members
    //
    //--------------------------------------------------------------------------
    
    transient Module _module;
    /**
     * Loop being edited; setObject sets it, and setXmlObject can replace it.
     */
    transient Form.Loop _loop;
    
    JTabbedPane         _tabs;

    XmlObjectTab        _xml;

    JTextField          _for;
    ValueField          _in;
    
    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    LoopPanel(Module module)
    {
        _module = module;
        
        setLayout(new BorderLayout());

        _tabs = new JTabbedPane();
        add(_tabs, BorderLayout.CENTER);

        //
        // initial loop panel
        //
        
        JPanel root = new JPanel();
        root.setLayout(new LinearLayout(LinearLayout.VERTICAL, 2));
        _tabs.add(root, "Main");
            
        FormPanel form = new FormPanel();
        root.add(form);
        
        _for = new JTextField(50);
        form.add("Iteration Variable", _for);
        
        List vtypes = new ArrayList();
        vtypes.add("String");
        vtypes.add("List");
        vtypes.add("Expression");
        vtypes.add("Rule");
        // Offers String, List, Expression and Rule values. commit accepts only an ExNode or a
        // String and rejects any other non-null value.
        _in = new ValueField(_module, "Source List", null, vtypes);
        form.add("Source List", _in);
        
        //
        // xml panel
        //
        
        _xml = new XmlObjectTab(_module.getEnvironment(), this, true);
        _tabs.add(_xml, "XML");
    }
    
    //--------------------------------------------------------------------------
    //
    // Custom methods
    //
    //--------------------------------------------------------------------------
    
    public void setObject(Form.Loop loop)
    {
        _loop = loop;

        if (loop != null)
        {
            _for.setText(loop.getForName());

            // An in-expression takes precedence: the in-name is shown only when the loop has no
            // expression.
            Object value = _loop.getInExpression();
            if (value == null)
                value = _loop.getInName();
            _in.setValue(value);
        }
        else
        {
            // A null loop clears both fields.
            _for.setText(null);
            _in.setValue(null);
        }
    }
    
    public Form.Loop getObject()
    {
        return _loop;
    }

    /**
     * _loop must be non-null. The XML tab is committed before the Main fields, so the field values
     * are applied last, onto whatever loop _loop refers to at that point.
     */
    public void commit() throws ValidationException
    {
        _xml.commit();
        
        _loop.setForName(SwingUtil.getText(_for));

        Object value = _in.getValue();
        // An ExNode is stored as the in-expression and a String as the in-name. A null value
        // leaves the loop's source untouched. Any other type raises a ValidationException carrying
        // the key UI_EXCEPTION_83.
        if (value instanceof ExNode)
            _loop.setInExpression((ExNode)value);
        else if (value instanceof String)
            _loop.setInName((String)value);
        else if (value != null)
        {
            throw new ValidationException("UI_EXCEPTION_83");
        }
    }
    
    //
    // XmlObjectTab.Source Interface
    //
    
    public Object getXmlObject()
    {
        return _loop;
    }
    
    public void setXmlObject(Object o)
    {
        // null yields a fresh empty loop. An object that is not a Form.Loop is ignored and keeps
        // the current _loop, though the fields are still reloaded from it.
        if (o == null)
            _loop = new Form.Loop();
        else if (o instanceof Form.Loop)
            _loop = (Form.Loop)o;

        // preserve selected tab across update call
        int tab = _tabs.getSelectedIndex();
        setObject(_loop);
        _tabs.setSelectedIndex(tab);
    }
}
