/*
 * Modal dialog that edits an expression node and hands back the edited result without touching the
 * node passed in. init deep-copies the node through RuleUtil.cloneObject, places a ValueEditor
 * over that copy, and titles the dialog from the node's name. getNewObject returns the editor's
 * value or null when validation fails, and commit runs the same validation but lets the exception
 * reach the caller.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.ObjectDialog;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Modal dialog that edits a copy of an expression node.
 */
public class NodeDialog extends ObjectDialog
{
    public static final String code_id = "$Id: NodeDialog.java,v 1.4 2008/11/05 21:57:17 devuser Exp $";

    transient Module _module;
    BaseEditor _editor;

    public NodeDialog(JFrame owner, Module module, ExNode node, com.garrefen.ui.editor.util.Menus menus)
      throws GarrefenException
    {
        super(owner, node);
        init(module, node, menus);
    }

    public NodeDialog(JDialog owner, Module module, ExNode node, com.garrefen.ui.editor.util.Menus menus)
      throws GarrefenException
    {
        super(owner, node);
        init(module, node, menus);
    }

    private void init(Module module, ExNode node, com.garrefen.ui.editor.util.Menus menus)
      throws GarrefenException
    {
        setModal(true);
        _module = module;
        // The editor works on this copy, so the caller's node stays unchanged whatever happens in
        // the dialog.
        ExNode clone = (ExNode)RuleUtil.cloneObject(node);

        JPanel root = getMainPanel();
        root.setLayout(new BorderLayout());

        boolean oldstyle = false;
        // With oldstyle fixed at false, ValueEditor is the editor that is actually created.
        if ( oldstyle ) {
            // Tabbed property editor, currently disabled.
            _editor = new PropertyEditor(module, clone, menus);
        } else {
            _editor = new ValueEditor(module, clone, null, null, "Property Sheet");
        }
        
        // The cast requires each editor to be a Swing component as well as a BaseEditor.
        root.add((JComponent)_editor, BorderLayout.CENTER);

        if ( _editor instanceof PropertyEditor )
            setTitle(((PropertyEditor)_editor).getTitle());
        else        
            setTitle(RuleUtil.getNodeName(node));

        pack();
    }

    public Object getNewObject()
    {
        Object o = null;
        try {
            o = _editor.getValue();
        } catch (ValidationException e) {
            // Validation failures are printed to standard output and reported to the caller only
            // as a null result.
            System.out.println(e);
        }
        return o;
    }

    public void commit()
      throws ValidationException
    {
        // Called only for its validation; the value itself is discarded, and a ValidationException
        // propagates to the caller.
        _editor.getValue();
    }

}
