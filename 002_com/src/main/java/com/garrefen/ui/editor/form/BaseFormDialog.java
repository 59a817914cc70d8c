/*
 * Base for form editor dialogs: both constructors pass owner, module and source object on to
 * EditorDialog, and the accessors narrow the module to FormModule so subclasses reach the form
 * registry through it.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.Module;

import javax.swing.JDialog;
import javax.swing.JFrame;

public abstract class BaseFormDialog extends EditorDialog
{
    public static final String code_id = "$Id: BaseFormDialog.java,v 1.5 2008/11/05 21:57:04 jdoe Exp $";


    //
    // Constructors
    //

    public BaseFormDialog(JFrame owner, Module module, Object src)
    {
        super(owner, module, src);
    }

    public BaseFormDialog(JDialog owner, Module module, Object src)
    {
        super(owner, module, src);
    }

    /**
     * A dialog built with a module that is not a FormModule fails this cast with
     * ClassCastException.
     */
    public FormModule getFormModule()
    {
        return (FormModule)getModule();
    }

    public FormRegistry getRegistry()
    {
        return getFormModule().getRegistry();
    }


}
