/*
 * Edits either a Configuration wrapping a Form or a bare Form, using a FormEditPanel. init clones
 * src through the module, titles the dialog from the clone, builds the panel for whichever kind
 * the clone is, and packs. getNewObject returns the panel's current XML object, which is the
 * configuration when there is one and the form otherwise. commit passes straight to the panel.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.ui.editor.util.ValidationException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog used to edit a Form of a Configuration.
 */
public class FormDialog extends BaseFormDialog {

    public static final String code_id = "$Id: FormDialog.java,v 1.2 2008/11/05 21:57:04 builder Exp $";

    //////////////////////////////
    //
    // Locals
    //
    //////////////////////////////

    FormEditPanel _panel;

    //////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////

    public FormDialog(JFrame owner, FormModule module, Object src) {
        super(owner, module, src);

        init(module, src);
    }

    public FormDialog(JDialog owner, FormModule module, Object src) {
        super(owner, module, src);

        init(module, src);
    }

    private void init(FormModule module, Object src) {

        setIcon(Icons.getIcon(Icons.FORM));

        // Anything that is not a Configuration is cast to Form, so a source of any other type
        // fails here with a ClassCastException.
        if (src instanceof Configuration) {

            Configuration config = (Configuration)module.cloneObject(src);
            setTitle(FormUtil.getItemName(config));
            _panel = new FormEditPanel(module, config);
        }
        else {
            Form form = (Form)module.cloneObject(src);
            setTitle(FormUtil.getItemName(form));
            _panel = new FormEditPanel(module, form);
        }

        JPanel root = getMainPanel();
        root.add(_panel);

        pack();
    }

    //////////////////////////////
    //
    // Overrides
    //
    //////////////////////////////

    @Override
    public Object getNewObject() {
        // The panel may have replaced the clone if the XML tab was edited, so this can differ from
        // the object passed in.
        return _panel.getXmlObject();
    }

    @Override
    public void commit() throws ValidationException {
        _panel.commit();
    }
}
