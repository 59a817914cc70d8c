/*
 * Wraps a FieldRefPanel in a BaseFormDialog so that a form field reference can be edited. Both
 * constructors call the base constructor and then init. init clones the source through the module,
 * titles the dialog from the clone and hands the clone to the panel. getNewObject returns whatever
 * the panel holds at that moment, and commit passes straight to the panel's commit.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.ui.editor.util.ValidationException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog used to edit a Form FieldRef.
 */
public class FieldRefDialog extends BaseFormDialog {

    public static final String code_id = "$Id: FieldRefDialog.java,v 1.3 2008/11/05 21:57:04 builder Exp $";

    //////////////////////////////
    //
    // Locals
    //
    //////////////////////////////

    FieldRefPanel _panel;

    //////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////

    public FieldRefDialog(JFrame owner, FormModule module, Form.FieldRef src) {
        super(owner, module, src);

        init(module, src);
    }

    public FieldRefDialog(JDialog owner, FormModule module, Form.FieldRef src) {
        super(owner, module, src);

        init(module, src);
    }

    private void init(FormModule module, Form.FieldRef src) {

        setIcon(Icons.getIcon(Icons.FIELDREF));

        // The panel is given the module's clone, not src itself, so edits in the dialog are made
        // on the copy.
        Form.FieldRef ref = (Form.FieldRef)module.cloneObject(src);

        setTitle(FormUtil.getItemName(ref));

        JPanel root = getMainPanel();

        _panel = new FieldRefPanel(module, this);
        root.add(_panel);

        _panel.setObject(ref);

        // Packing comes after the panel is added, so the dialog is sized to fit the panel.
        pack();
    }

    //////////////////////////////
    //
    // Overrides
    //
    //////////////////////////////

    @Override
    public Object getNewObject() {
        // This can be a different object from the clone passed in init, because the XML tab can
        // replace the panel's reference through setXmlObject.
        return _panel.getObject();
    }

    @Override
    public void commit() throws ValidationException {
        _panel.commit();
    }
}
