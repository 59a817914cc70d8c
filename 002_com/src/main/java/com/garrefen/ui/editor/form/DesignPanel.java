/*
 * Panel holding a form module and a form; setObject swaps only the form reference and changes
 * nothing else on the panel.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;

import javax.swing.JPanel;

public class DesignPanel extends JPanel
{

    public static final String code_id = "$Id: DesignPanel.java,v 1.4 2008/11/05 21:57:04 jdoe Exp $";

    transient FormModule _module;
    transient Form _form;


    public DesignPanel(FormModule mod, Form form)
    {
        _module = mod;
        _form = form;
    }

    public void setObject(Form form)
    {
        _form = form;
    }

}
