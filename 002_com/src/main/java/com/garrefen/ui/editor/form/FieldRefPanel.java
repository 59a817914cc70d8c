/*
 * Edits a Form.FieldRef through two tabs. The Main tab holds name and base-context text fields and
 * a button that opens the field reference library; the XML tab is editable and uses this panel as
 * its XmlObjectTab.Source. setObject pushes a reference into the text fields. commit first commits
 * the XML tab, which may swap _ref through setXmlObject, and then copies the text fields into
 * whichever _ref is current. The owning dialog calls setObject before the panel is shown, and
 * commit depends on _ref being set.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Panel used to edit a Form FieldRef.
 */
public class FieldRefPanel
    extends JPanel
    implements XmlObjectTab.Source {
    
    //////////////////////////////
    //
    // Statics
    //
    //////////////////////////////

    public static final String code_id = "$Id: FieldRefPanel.java,v 1.6 2008/11/05 21:57:04 builder Exp $";

    //////////////////////////////
    //
    // Locals
    //
    //////////////////////////////

    transient FormModule _module;

    /**
     * Holds the reference being edited. setXmlObject can replace it, and both getObject and
     * getXmlObject return it.
     */
    transient Form.FieldRef _ref;

    JTabbedPane _tabs;
    JTextField _name;
    JButton _button;
    JTextField _baseContext;
    XmlObjectTab _xml;

    //////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////

    FieldRefPanel(FormModule module, final FieldRefDialog parentDlg) {

        _module = module;

        //
        // Tabbed Pane
        //

        _tabs = new JTabbedPane();
        add(_tabs);

        //
        // Main
        //

        FormPanel form = new FormPanel(true);
        _tabs.add(form, "Main");

        _name = new JTextField(50);
        form.add("Name", _name);

        _button = new JButton("Open Library");
        form.add(_button);
        // The button asks the module to open the field reference and then closes the parent dialog
        // through its cancel path, without calling commit.
        _button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                module.openFieldReference();
                parentDlg.buttonCancel();
            }
        });

        _baseContext = new JTextField(50);
        form.add("Base Context", _baseContext);

        //
        // XML View
        //

        _xml = new XmlObjectTab(_module.getEnvironment(),
                                this,
                                true); // editable
        _tabs.add(_xml, "XML");
    }

    //////////////////////////////
    //
    // Properties
    //
    //////////////////////////////

    public void setObject(Form.FieldRef ref) {

        _ref = ref;

        // A null reference clears both text fields instead of failing.
        if (ref != null) {
            _name.setText(ref.getName());
            _baseContext.setText(ref.getBaseContext());
        }
        else {
            _name.setText(null);
            _baseContext.setText(null);
        }

        invalidate();
        repaint();
    }

    public Object getObject() {
        return _ref;
    }

    ////////////////////////
    //
    // Commit
    //
    ////////////////////////

    public void commit() throws ValidationException {

        // Commit the xml view, in case changes were
        // made there, they will show up next time
        // the user clicks the main tab.
        _xml.commit();

        // These values are copied after the XML commit, so they land on whichever object _ref
        // holds at that point.
        _ref.setName(SwingUtil.getText(_name));
        _ref.setBaseContext(SwingUtil.getText(_baseContext));
    }

    ////////////////////////
    //
    // Implementation of XmlObjectTab.Source
    //
    ////////////////////////

    public Object getXmlObject() {
        return _ref;
    }

    public void setXmlObject(Object o) {

        // A null from the XML view becomes a new empty FieldRef. An object of any other type is
        // ignored and the old _ref is kept, but the fields are still refreshed from it.
        if (o == null) {
            _ref = new Form.FieldRef();
        }
        else if (o instanceof Form.FieldRef) {
            _ref = (Form.FieldRef)o;
        }

        // The selected tab index is saved and restored around the refresh, so a user working in
        // the XML tab (index 1) stays there.
        int tab = _tabs.getSelectedIndex();
        setObject(_ref);
        _tabs.setSelectedIndex(tab);
    }
}
