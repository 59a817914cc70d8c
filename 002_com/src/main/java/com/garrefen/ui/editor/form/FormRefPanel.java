/*
 * Swing panel for editing a Form.FormRef, with a Main tab holding name and base context fields and
 * an XML tab working on the same reference. setObject fills the fields from the reference, and
 * commit lets the XML tab commit before copying the field text back into the held reference.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class FormRefPanel extends JPanel implements XmlObjectTab.Source
{
    public static final String code_id = "$Id: FormRefPanel.java,v 1.5 2008/11/05 21:57:04 devuser Exp $";

    transient FormModule _module;
    transient Form.FormRef _ref;

    JTabbedPane _tabs;
    JTextField _name;
    JTextField _baseContext;
    XmlObjectTab _xml;


    FormRefPanel(FormModule module)
    {
        super();

        _module = module;

        //  tabs
        _tabs = new JTabbedPane();
        add(_tabs);

        // the basic editor tab
        FormPanel form = new FormPanel(true);
        _tabs.add(form, "Main");

        _name = new JTextField(50);
        form.add("Name", _name);

        _baseContext = new JTextField(50);
        form.add("Base Context", _baseContext);

        // the XML tab
        _xml = new XmlObjectTab(_module.getEnvironment(), this, true);
        _tabs.add(_xml, "XML");
    }


    //
    // Public methods
    //

    public void setObject(Form.FormRef ref)
    {
        _ref = ref;

        if (ref != null) {
            _name.setText(ref.getName());
            _baseContext.setText(ref.getBaseContext());
        } else {
            _name.setText(null);
            _baseContext.setText(null);
        }

        invalidate();
        repaint();
    }

    public Form.FormRef getObject()
    {
        return _ref;
    }

    public void commit() throws ValidationException
    {
        // Runs before the field copy, so the text in the name and base context fields is applied
        // last.
        _xml.commit();

        _ref.setName(SwingUtil.getText(_name));
        _ref.setBaseContext(SwingUtil.getText(_baseContext));
    }


    //
    // XmlObjectTab.Source implementation
    //

    public Object getXmlObject()
    {
        return _ref;
    }

    public void setXmlObject(Object o)
    {
        // A null object becomes a new empty reference, and an object of any other type leaves _ref
        // unchanged, but the fields are still reloaded.
        if (o == null) {
            _ref = new Form.FormRef();
        } else if (o instanceof Form.FormRef) {
            _ref = (Form.FormRef)o;
        }
        // The selected tab is saved and restored so reloading the fields keeps the user on the tab
        // they were using.
        int tab = _tabs.getSelectedIndex();
        setObject(_ref);
        _tabs.setSelectedIndex(tab);
    }
}
