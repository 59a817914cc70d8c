/*
 * Modal dialog that asks for a view type and a name and turns them into one ObjectSource. init
 * fills an editable combo with the names from the ViewRegistry singleton, defaults it to "User",
 * adds a name field and packs the dialog. After the dialog closes, getSelections reads both
 * fields. The result is a one-element list, or null when the dialog was canceled or either field
 * gives no text.
 */
package com.garrefen.ui.editor.lighthouse;

import com.garrefen.ui.editor.genericobject.ViewRegistry;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.SimpleDialog;
import com.garrefen.ui.editor.util.SwingUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ViewSelector
        extends SimpleDialog
{
    public static final String code_id =
        "$Id: ViewSelector.java,v 1.7 2009/03/06 20:16:03 devuser Exp $";

    //--------------------------------------------------------------------------
    //
    // Fields
    //
    //--------------------------------------------------------------------------

    JComboBox _type;
    /**
     * _type and _name are read only by getSelections, once the dialog has closed.
     */
    JTextField _name;

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public ViewSelector(JFrame owner)
        throws Exception
    {
        super(owner);
        // The two constructors differ only in the owner type and share this setup.
        init();
    }

    public ViewSelector(JDialog owner)
        throws Exception
    {
        super(owner);
        init();
    }

    private void init()
        throws Exception
    {
        setModal(true);
        setTitle("Select View");

        JPanel root = getMainPanel();

        FormPanel form = new FormPanel();
        root.add(form);

        _type = new JComboBox();
        // The combo is editable so that a type missing from the registry can still be typed in.
        _type.setEditable(true);

        // Add our view names
        ViewRegistry registry = ViewRegistry.getInstance();
        Set names = registry.getViewNames();
        // Items are added in whatever order the registry's Set iterates them.
        for( Iterator it = names.iterator(); it.hasNext();)
        {
            String name = (String) it.next();
            _type.addItem(name);
        }
        // On an editable combo this selects "User" even if the registry holds no such name.
        _type.setSelectedItem("User");
        form.addField("Type", _type, true);

        _name = new JTextField();
        form.addField("Name", _name, true);

        pack();
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    public List getSelections()
    {
        // Stays null on cancel or when either field gives null, so callers must handle a null
        // list.
        List selections = null;
        if ( ! isCanceled() )
        {
            String type = SwingUtil.getText(_type);
            String name = SwingUtil.getText(_name);
            if ( ( type != null ) && ( name != null ) )
            {
                // The view id joins type and name with a colon: type "User" and name "admin" give
                // "User:admin".
                String vid = type + ":" + name;
                ObjectSource src = new ObjectSource(true, vid);
                selections = new ArrayList();
                selections.add(src);
            }
        }
        return selections;
    }
}
