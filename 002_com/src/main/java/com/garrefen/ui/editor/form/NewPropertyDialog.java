/*
 * Modal dialog that lists the given property names so the user can pick one. getValue returns the
 * selected name, or null when the dialog was cancelled or nothing was selected.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.ui.editor.util.SimpleDialog;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class NewPropertyDialog extends SimpleDialog
{
    public static final String code_id =
        "$Id: NewPropertyDialog.java,v 1.3 2009/03/06 20:16:47 devuser Exp $";
        
    //--------------------------------------------------------------------------
    //
    // Members
    //
    //--------------------------------------------------------------------------

    JList _list;
    
    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public NewPropertyDialog(JFrame owner, List names)
    {
        super(owner);
        init(names);
    }

    public NewPropertyDialog(JDialog owner, List names)
    {
        super(owner);
        init(names);
    }

    /**
     * Making the dialog modal means showing it blocks until it closes, so the caller reads
     * getValue only after the user has chosen.
     */
    private void init(List names)
    {
        setModal(true);
        setTitle("Select Property");
        
        JPanel main = getMainPanel();
        main.setLayout(new BorderLayout());
        
        // The names are copied into a Vector for the JList, so names must be non-null; new Vector
        // throws on a null collection.
        _list = new JList(new Vector(names));
        _list.setBorder(new TitledBorder("Available Properties"));
        main.add(_list, BorderLayout.CENTER);
        
        pack();
    }
    
    //--------------------------------------------------------------------------
    //
    // Access
    //
    //--------------------------------------------------------------------------
    
    public String getValue()
    {
        String value = null;
        
        if (!isCanceled())
        {
            // Assumes the list entries are Strings. With no selection, getSelectedValue gives
            // null.
            value = (String)_list.getSelectedValue();
        }
        
        return value;
    }
}
