/*
 * Wraps an OverviewTable in a BorderLayout panel. Every public method passes its argument on
 * unchanged to that table.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Form;
import com.garrefen.ui.editor.util.Dropable;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class OverviewPanel extends JPanel
{
    public static final String code_id =
        "$Id: OverviewPanel.java,v 1.3 2009/03/06 20:16:47 devuser Exp $";
        
    //--------------------------------------------------------------------------
    //
    // Members
    //
    //--------------------------------------------------------------------------

    OverviewTable   _table;
    
    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public OverviewPanel(FormModule module, Form form)
    {
        setLayout(new BorderLayout());

        // The table is built with the same module and form and placed in the centre, so it fills
        // the panel.
        _table = new OverviewTable(module, form);
        add(_table, BorderLayout.CENTER);
    }

    //--------------------------------------------------------------------------
    //
    // Delegation to the overview table
    //
    //--------------------------------------------------------------------------
    
    public void setDropableHandler(Dropable.Handler h)
    {
        _table.setDropableHandler(h);
    }

    public void setObject(Form form)
    {
        _table.setObject(form);
    }

    public void forwardMouseListener(MouseListener l)
    {
        _table.forwardMouseListener(l);
    }
    
    public void setListener(OverviewTable.Listener l)
    {
        _table.setListener(l);
    }

    /**
     * Forwards the old and new object pair to the table; the table alone decides what changes.
     */
    public void assimilate(Object old, Object neu)
    {
        _table.assimilate(old, neu);
    }
}
