/*
 * Shows a modal list of the given type labels and reports the one the user picked. A null list
 * shows an empty dialog, and the selection can be read only after the modal dialog returns.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.ui.editor.util.SimpleDialog;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ValueTypeDialog extends SimpleDialog {

    public static final String code_id = "$Id: ValueTypeDialog.java,v 1.3 2009/03/06 20:16:50 devuser Exp $";

    JList _list;

    public ValueTypeDialog( JFrame owner, List names ) {
        super( owner );
        init( names );
    }

    public ValueTypeDialog( JDialog owner, List names ) {
        super( owner );
        init( names );
    }

    private void init( List names ) {
        setTitle( "Select Type" );
        setModal( true );
        JPanel main = getMainPanel();
        main.setLayout( new BorderLayout() );

        _list = new JList( names != null ? new Vector( names ) : new Vector() );
        _list.setBorder( new TitledBorder( "Available Types" ) );
        
        main.add( _list, BorderLayout.CENTER );
        pack();
    }

    @Override
    public String getName() {
        String name = null;
        if ( !isCanceled() ) {
            name = (String) _list.getSelectedValue();
        }
        return name;
    }

}
