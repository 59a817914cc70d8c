package com.garrefen.ui.editor.rule;

import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.SimpleDialog;
import com.garrefen.ui.editor.util.SwingUtil;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This is a simple dialog to collect the name and value of a new
 * map entry.
 */
public class MapEditorDialog extends SimpleDialog
{
    public static final String code_id = "$Id: MapEditorDialog.java,v 1.3 2009/03/06 20:16:50 devuser Exp $";


    JTextField _name;
    JTextField _value;

    public MapEditorDialog(JFrame owner)
    {
        super(owner);
        init();
    }

    public MapEditorDialog(JDialog owner)
    {
        super(owner);
        init();
    }

    private void init()
    {
        setTitle("New Map Entry");
        setModal(true);

        JPanel main = getMainPanel();
        FormPanel form = new FormPanel();
        main.add(form);
        
        _name = new JTextField(40);
        form.add("Name", _name);

        _value = new JTextField(40);
        form.add("Value", _value);

        pack();
    }
        
    /**
     * Return the name of the new entry or null if canceled.
     */
    public String getName()
    {
        String name = null;
        if ( !isCanceled() ) {
            name = SwingUtil.getText(_name);
        }
        return name;
    }

    /**
     * Return the value of the new entry or null if canceled.
     */
    public String getValue()
    {
        String value = null;
        if ( !isCanceled() ) {
            value = SwingUtil.getText(_value);
        }
        return value;
    }

}
