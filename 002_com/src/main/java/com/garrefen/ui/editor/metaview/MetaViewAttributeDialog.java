/*
 * Modal editor for one MetaViewAttribute. init stores the result of cloneObject as the working
 * attribute and shows it in two tabs: a form built from MetaViewAttributePanel, and an
 * XmlObjectTab. The XML tab reads and replaces the working attribute through getXmlObject and
 * setXmlObject. commit writes the form's fields into the working attribute, and getNewObject hands
 * that same object back.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaViewAttribute;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MetaViewAttributeDialog
        extends EditorDialog
        implements XmlObjectTab.Source
{
    public static final String code_id = "$Id: MetaViewAttributeDialog.java,v 1.5 2008/11/05 21:57:13 devuser Exp $";

    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    private static final int DIALOG_WIDTH = 700;
    /**
     * Both constructors apply this fixed size after init, replacing the size chosen by pack.
     */
    private static final int DIALOG_HEIGHT = 500;

    //--------------------------------------------------------------------------
    //
    // Fields
    //
    //--------------------------------------------------------------------------

    transient MetaViewAttribute _attribute;
    /**
     * Tree node of the attribute passed in, looked up by each constructor.
     */
    MetaViewTreeNode _existingNode;
    JTabbedPane _tabs;
    MetaViewAttributePanel _panel;
    XmlObjectTab _xml;

    /**
     * Assigned only after init returns, so init reaches the module through getModule() instead of
     * this field.
     */
    transient MetaViewModule _module;

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public MetaViewAttributeDialog(JDialog parent, MetaViewModule module, MetaViewAttribute attribute)
    {
        super(parent, module, attribute);
        init(attribute);
        setModal(true);
        _module = module;
        // The lookup uses the attribute as passed in, not the working object made by init.
        _existingNode = (MetaViewTreeNode)_module.getTree().getNode(attribute);
        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
    }

    public MetaViewAttributeDialog(JFrame parent, MetaViewModule module, MetaViewAttribute attribute)
    {
        super(parent, module, attribute);
        init(attribute);

        setModal(true);
        _module = module;

        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);

        _existingNode = (MetaViewTreeNode)_module.getTree().getNode(attribute);
    }

    /**
     * Initialize the dialog.
     *
     * @param attribute The object to edit.
     */
    private void init(MetaViewAttribute attribute)
    {
        // Every tab edits this working object, and the title is taken from it.
        _attribute = (MetaViewAttribute) cloneObject(attribute);

        setTitle("Attribute: " + _attribute.getName());

        // Remove any previous content
        JPanel root = getMainPanel();
        // The main panel is cleared before the tabs are added.
        root.removeAll();
        root.setLayout(new BorderLayout());

        _tabs = new JTabbedPane();
        root.add(_tabs, "Center");

        // Metaview Tab
        _panel = new MetaViewAttributePanel((MetaViewModule) getModule(), _attribute, true);
        _panel.setParent(this);
        // The form is the first tab, index 0, which setXmlObject relies on when it swaps the form.
        _tabs.add(_panel, "Main");

        // XML Tab
        _xml = new XmlObjectTab(getModule().getEnvironment(), this, true);
        // The tab was built with this dialog as its source, so it reads and replaces the working
        // attribute through the two methods below.
        _tabs.add(_xml, "XML");

        // Set focus to the name field
        _panel.setFocus();

        pack();

    }

    public Object getXmlObject()
    {
        return _attribute;
    }

    public void setXmlObject(Object o)
    {
        // Objects of any other type are ignored, and the current attribute is kept.
        if ( o instanceof MetaViewAttribute )
        {
            _attribute = (MetaViewAttribute) o;
            _panel = new MetaViewAttributePanel((MetaViewModule) getModule(), _attribute, true);
            _panel.setParent(this);
            // A new form panel is built for the replaced attribute and swapped into the Main tab,
            // so the form shows what the XML tab produced.
            _tabs.setComponentAt(0, _panel);
        }
    }

    @Override
    public Object getNewObject()
    {
        // Returns the working attribute, which holds the form's values once commit has run.
        return _attribute;
    }

    /**
     * Commit any changes made on any of the dialogs tabs to the attribute.
     */
    @Override
    public void commit()
            throws ValidationException
    {
        // Only the form panel is committed. Its GarrefenException is rethrown wrapped in a
        // ValidationException.
        try
        {
            _panel.commit();
        }
        catch (GarrefenException e)
        {
            // A failure from the panel reaches the caller as a ValidationException that wraps it.
            throw new ValidationException(e);
        }
    }
}
