/*
 * Shows a modal dialog for one MetaViewTarget, with a Main form tab and an XML tab. It works on
 * the copy made by cloneObject, so edits reach only that copy. commit pushes the form's values
 * into the copy, and getNewObject returns it. When the XML tab supplies a new target, the form
 * panel is rebuilt around that object in the same tab slot.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaViewTarget;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.rule.XmlObjectTab;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MetaViewTargetDialog extends EditorDialog
    implements XmlObjectTab.Source
{
    public static final String code_id = "$Id: MetaViewTargetDialog.java,v 1.4 2008/11/05 21:57:13 devuser Exp $";

    transient MetaViewTarget _target;

    JTabbedPane _tabs;

    MetaViewTargetPanel _panel;

    XmlObjectTab _xml;

    public MetaViewTargetDialog(JDialog parent, MetaViewModule module, MetaViewTarget target)
    {
        super(parent, module, target);
        init(target);
        setModal(true);
    }

    public MetaViewTargetDialog(JFrame parent, MetaViewModule module, MetaViewTarget target)
    {
        super(parent, module, target);
        init(target);
        setModal(true);
    }

    private void init(MetaViewTarget target)
    {
        // The title is taken from the copy once and is not updated later.
        _target = (MetaViewTarget)cloneObject(target);

        setTitle("Target: " + _target.getTargetAttributeName());

        JPanel root = getMainPanel();

        // Clears whatever the inherited main panel held, so the tab pane is its only content.
        root.removeAll();
        root.setLayout(new BorderLayout());

        _tabs = new JTabbedPane();
        root.add(_tabs, BorderLayout.CENTER);

        _panel = new MetaViewTargetPanel((MetaViewModule)getModule(), _target, true);
        _panel.setParent(this);
        _tabs.add(_panel, "Main");

        _xml = new XmlObjectTab(getModule().getEnvironment(), this, true);
        _tabs.add(_xml, "XML");

        pack();
    }

    public Object getXmlObject() {
        return _target;
    }

    public void setXmlObject(Object o) {
        // Anything other than a MetaViewTarget is ignored.
        if (o instanceof MetaViewTarget) {
            _target = (MetaViewTarget)o;
            MetaViewTargetPanel panel = new MetaViewTargetPanel((MetaViewModule)getModule(), _target, true);
            panel.setParent(this);
            // Replacing at the old panel's index keeps the tab's position. _panel must be updated
            // too, because commit writes through it.
            _tabs.setComponentAt(_tabs.indexOfComponent(_panel), panel);
            _panel = panel;
        }
    }

    public Object getNewObject()
    {
        return _target;
    }

    public void commit()
    {
        _panel.commit();
    }
}
