/*
 * Shows a form loop for editing in a dialog. It edits a copy made by the module's cloneObject,
 * shown in a LoopPanel. commit and getNewObject both defer to the panel, so the caller's loop is
 * left as it was and the edited loop is taken from getNewObject.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.ui.editor.util.ValidationException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class LoopDialog extends BaseFormDialog
{
    public static final String code_id =
        "$Id: LoopDialog.java,v 1.3 2009/03/06 20:16:47 devuser Exp $";

    //--------------------------------------------------------------------------
    //
    // Members
    //
    //--------------------------------------------------------------------------
    
    LoopPanel _panel;

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public LoopDialog(JFrame owner, FormModule module, Form.Loop src)
    {
        super(owner, module, src);
        init(module, src);
    }

    public LoopDialog(JDialog owner, FormModule module, Form.Loop src)
    {
        super(owner, module, src);
        init(module, src);
    }

    //--------------------------------------------------------------------------
    //
    // Initialization
    //
    //--------------------------------------------------------------------------
    
    private void init(FormModule module, Form.Loop src)
    {
        setIcon(Icons.getIcon(Icons.LOOP));
        
        // Editing the clone means a cancelled dialog leaves src unchanged. The title is taken from
        // the clone.
        Form.Loop loop = (Form.Loop)module.cloneObject(src);
        setTitle(FormUtil.getItemName(loop));
        
        JPanel root = getMainPanel();
        
        _panel = new LoopPanel(module);
        root.add(_panel);

        _panel.setObject(loop);
        
        pack();
    }
    
    //--------------------------------------------------------------------------
    //
    // BaseDialog Abstract Methods Implemented
    //
    //--------------------------------------------------------------------------
    
    public Object getNewObject()
    {
        // Returns the panel's current loop. This is the clone unless the panel's XML tab replaced
        // it.
        return _panel.getObject();
    }
    
    public void commit() throws ValidationException
    {
        // Field values are only copied onto the loop here, and a ValidationException from the
        // panel propagates to the caller.
        _panel.commit();
    }
}
