/*
 * Wraps a FormGenerator in a dialog. Each constructor builds the generator from an optional form
 * and model, places it in the center of the main panel and sizes the dialog. The setters pass
 * through to the generator.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.util.SimpleDialog;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A convenience for creating a dialog that contains a FormGenerator.
 */

public class FormDialog extends SimpleDialog
{
    public static final String code_id =
        "$Id: FormDialog.java,v 1.3 2009/03/06 20:16:04 builder Exp $";

    FormGenerator _form;

    public FormDialog(JFrame owner)
        throws GarrefenException
    {
        super(owner);
        // Without a form the generator starts empty, and setForm or setFormFile must supply one
        // later.
        init(null, null);
    }

    public FormDialog(JDialog owner)
        throws GarrefenException
    {
        super(owner);
        init(null, null);
    }

    public FormDialog(JFrame owner, Form form, GenericObject model)
        throws GarrefenException
    {
        super(owner);
        init(form, model);
    }

    public FormDialog(JDialog owner, Form form, GenericObject model)
        throws GarrefenException
    {
        super(owner);
        init(form, model);
    }

    private void init(Form form, GenericObject model)
        throws GarrefenException
    {
        _form = new FormGenerator(form, model);
        JPanel root = getMainPanel();
        root.add(_form, BorderLayout.CENTER);
        pack();
    }

    public void setModel(GenericObject model)
    {
        // The dialog is not repacked, since the generator keeps its current components when only
        // the model changes.
        _form.setModel(model);
    }

    public void setForm(Form form)
    {
        _form.setForm(form);
        // Repacks because the generator rebuilt its components for the new form, which may change
        // the size the dialog needs.
        pack();
    }

    public void setFormFile(String name)
    {
        _form.setFormFile(name);
        pack();
    }

    public GenericObject getModel()
    {
        // The generator commits the current field values from the UI into the model before
        // returning it.
        return _form.getModel();
    }


}
