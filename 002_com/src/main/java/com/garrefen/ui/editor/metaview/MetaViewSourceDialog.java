/*
 * Modal dialog that edits a clone of a MetaViewSource in two tabs, a form panel and an XML view.
 * Both tabs work on the shared _source: edits made in XML come back through setXmlObject, which
 * rebuilds the form around the new object. commit pushes the form into _source, and getNewObject
 * returns it.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaViewSource;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.rule.XmlObjectTab;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MetaViewSourceDialog extends EditorDialog implements XmlObjectTab.Source {

    public static final String code_id = "$Id: MetaViewSourceDialog.java,v 1.4 2008/11/05 21:57:13 devuser Exp $";

    private static final int DIALOG_WIDTH = 500;
    private static final int DIALOG_HEIGHT = 250;

    transient MetaViewSource _source;

    JTabbedPane _tabs;
    MetaViewSourcePanel _panel;
    XmlObjectTab _xml;

    public MetaViewSourceDialog(JDialog parent, Module module, Object object) {
        super(parent, module, object);
        init((MetaViewSource)object);
        // Set after init, whose pack call sized the dialog first, so the fixed 500 by 250 size is
        // the one that stays.
        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        setModal(true);
    }

    public MetaViewSourceDialog(JFrame parent, Module module, Object object) {
        super(parent, module, object);
        init((MetaViewSource)object);
        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        setModal(true);
    }

    /*
     * Clone the source object and build the dialog's tabs around it.
     */
    private void init(MetaViewSource source) {
        // All edits go to the copy from cloneObject, and getNewObject returns that copy.
        _source = (MetaViewSource)cloneObject(source);
        // A null attribute name gives the title "Source: " with nothing after it.
        setTitle("Source: " + (_source.getSourceAttributeName() == null ? "" : _source.getSourceAttributeName()));

        JPanel root = getMainPanel();
        root.removeAll();
        root.setLayout(new BorderLayout());

        _tabs = new JTabbedPane();
        root.add(_tabs, BorderLayout.CENTER);

        // Main panel.
        _panel = new MetaViewSourcePanel((MetaViewModule)getModule(), _source, true);
        _panel.setParent(this);
        _tabs.add(_panel, "Main");

        // XML panel.
        _xml = new XmlObjectTab(getModule().getEnvironment(), this, true);
        _tabs.add(_xml, "XML");

        pack();
    }

    /**
     * Return the source for the XML tab.
     */
    public Object getXmlObject() {
        return _source;
    }

    public void setXmlObject(Object o) {
        if (o instanceof MetaViewSource) {
            _source = (MetaViewSource)o;
            // The new panel goes in at the same tab index, so the form shows the object parsed
            // from XML while the tab order stays the same.
            int index = _tabs.indexOfComponent(_panel);
            _panel = new MetaViewSourcePanel((MetaViewModule)getModule(), _source, true);
            _panel.setParent(this);
            _tabs.setComponentAt(index, _panel);
        }
    }

    /**
     * Return the edited source.
     */
    public Object getNewObject() {
        return _source;
    }

    /**
     * Commit any pending changes in the panel to the source clone.
     */
    public void commit() {
        // Writes the form's values into _source, the object getNewObject returns.
        _panel.commit();
    }
}
