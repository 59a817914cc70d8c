package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.ui.editor.util.ValidationException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class FormRefDialog extends BaseFormDialog
{
    public static final String code_id = "$Id: FormRefDialog.java,v 1.3 2008/11/05 21:57:04 devuser Exp $";

    FormRefPanel _panel;

    public FormRefDialog(JFrame owner, FormModule module, Form.FormRef src)
    {
        super(owner, module, src);
        init(module, src);
    }

    public FormRefDialog(JDialog owner, FormModule module, Form.FormRef src)
    {
        super(owner, module, src);
        init(module, src);
    }

    private void init(FormModule module, Form.FormRef src)
    {
        setIcon(Icons.getIcon(Icons.FORMREF));

        // Clone the object to be edited so changes to the object can be undone
        Form.FormRef ref = (Form.FormRef)module.cloneObject(src);

        // Give the dialog a title matching the element name.
        setTitle(FormUtil.getItemName(ref));

        // Add the panel with the detailed editing
        JPanel root = getMainPanel();
        // The panel edits the clone made above, so src stays unchanged until the caller takes
        // getNewObject.
        _panel = new FormRefPanel((FormModule)getModule());
        root.add(_panel);
        _panel.setObject(ref);

        // Everything's filled in, adjust size to preferred
        pack();
    }


    //
    // EditorDialog implementation
    //

    @Override
    public Object getNewObject()
    {
        // This returns whatever object the panel holds now, which the XML tab may have replaced.
        return _panel.getObject();
    }

    @Override
    public void commit() throws ValidationException
    {
        _panel.commit();
    }
}
