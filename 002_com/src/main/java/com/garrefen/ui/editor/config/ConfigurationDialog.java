/*
 * Edits one Configuration in a tabbed dialog with a Main tab holding a name field, a Repository
 * tab and an XML tab. The constructors hand the given object to the module's cloneObject and edit
 * whatever it returns, which getNewObject and getXmlObject both hand back. commit has the XML and
 * repository tabs commit their state, then writes the name field into that object. The XML tab can
 * swap the edited object through setXmlObject, which rebuilds every tab from the new object and
 * keeps the tab the user had selected.
 */
package com.garrefen.ui.editor.config;

import com.garrefen.object.Configuration;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.lighthouse.RepositoryPanel;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ConfigurationDialog extends EditorDialog
    implements XmlObjectTab.Source
{
    public static final String code_id = "$Id: ConfigurationDialog.java,v 1.6 2008/11/05 21:57:01 devuser Exp $";

    //////////////////////////////////////////////////////////////////////
    //
    // Object Variables
    //
    //////////////////////////////////////////////////////////////////////

    transient Configuration _config;

    JTextField   _name;
    RepositoryPanel _repo;
    XmlObjectTab _xml;
    JTabbedPane  _tabs;

    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    /** Creates new Configuration dialog */

    public ConfigurationDialog(JFrame owner, Module module, Configuration obj)
    {
        super(owner, module, obj);
        init(module, obj);
    }

    public ConfigurationDialog(JDialog owner, Module module, Configuration obj)
    {
        super(owner, module, obj);
        init(module, obj);
    }

    private void init(Module module, Configuration obj)
    {
        // The dialog works on the object returned by cloneObject, not on obj itself; every later
        // read and write goes through _config.
        _config = (Configuration)module.cloneObject(obj);
        rebuild();
    }

    private void rebuild()
    {
        String   title = _config.getName();

        setTitle("Configuration: "+title);

        JPanel      root = getMainPanel();
        // rebuild runs again each time setXmlObject is called, so the old tabs must be cleared
        // first or a second set would be added to the main panel.
        root.removeAll();
        root.setLayout(new BorderLayout());

        _tabs = new JTabbedPane();
        root.add(_tabs, BorderLayout.CENTER);

        //
        // Main
        //

        FormPanel     form = new FormPanel(true);
        _tabs.add(form, "Main");

        // The field is created fresh on each rebuild, so it always starts with the name of the
        // current _config.
        form.add("Name", _name = new JTextField(40));
        _name.setText(_config.getName());

        //
        // Repo tab
        //

        _repo = new RepositoryPanel(_config);
        _tabs.add(_repo, "Repository");

        //
        // XML
        //

        _xml = new XmlObjectTab(getModule().getEnvironment(), this, true);
        _tabs.add(_xml, "XML");

        //
        // Finish
        //

        pack();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Implementation of EditorDialog
    //
    //////////////////////////////////////////////////////////////////////

    public void commit() throws ValidationException
    {
        // If either tab throws ValidationException, the later steps do not run, so the name is
        // only set once both tabs have committed.
        _xml.commit();
        _repo.commit();

        _config.setName(SwingUtil.getText(_name));
    }

    public Object getNewObject()
    {
        return _config;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Implementation of Source for XmlObjectTab
    //
    //////////////////////////////////////////////////////////////////////

    public Object getXmlObject()
    {
        return _config;
    }

    public void setXmlObject(Object o)
    {
        // A null from the XML tab resets the dialog to a new, empty Configuration; an object of
        // any other type leaves _config as it was, but the tabs are still rebuilt.
        if( o == null ) {
            _config = new Configuration();
        } else if( o instanceof Configuration ) {
            _config = (Configuration)o;
        }

        // rebuild makes a new JTabbedPane that starts on its first tab. Saving and restoring the
        // index keeps the user where they were, for example on the XML tab at index 2 rather than
        // back on Main at 0.
        int  tab = _tabs.getSelectedIndex();

        rebuild();

        _tabs.setSelectedIndex(tab);
    }
}
