/*
 * Dialog for editing a form field through a FieldPanel, working on the object from
 * module.cloneObject(src) with src's parent set on it. Committing and returning the result are
 * both delegated to the panel.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.ui.editor.util.ValidationException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class FieldDialog extends BaseFormDialog
{
    public static final String code_id = "$Id: FieldDialog.java,v 1.4 2009/03/06 20:16:47 jdoe Exp $";


    FieldPanel _panel;


    //
    // Constructors
    //

    public FieldDialog(JFrame owner, FormModule module, Form.Field src)
    {
        super(owner, module, src);
        init(module, src);
    }

    public FieldDialog(JDialog owner, FormModule module, Form.Field src)
    {
        super(owner, module, src);
        init(module, src);
    }

    private void init(FormModule module, Form.Field src)
    {
        setIcon(Icons.getIcon(Icons.FIELD));
        Form.Field field = (Form.Field)module.cloneObject(src);
        // Carry the parent over to the clone
        field.setParent(src.getParent());
        setTitle(FormUtil.getItemName(field));
        JPanel root = getMainPanel();
        // FieldPanel hands the field's parent to FieldDisplayPanel, which uses it to choose the
        // display classes offered, so the parent must be set before this line.
        _panel = new FieldPanel(module, field);
        root.add(_panel);
        pack();
    }

    @Override
    public Object getNewObject()
    {
        return _panel.getObject();
    }

    @Override
    public void commit() throws ValidationException
    {
        _panel.commit();
    }

}
