/*
 * Wraps one MetaViewPanel, built for the given MetaView with its flag false, as the only center
 * component of a BorderLayout panel. commit forwards to that panel, and getMetaView returns the
 * MetaView passed to the constructor.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaView;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class MetaViewDetailPanel
        extends JPanel
        implements ActionListener
{
    public static final String code_id =
        "$Id: MetaViewDetailPanel.java,v 1.5 2008/11/05 21:57:13 devuser Exp $";

    //--------------------------------------------------------------------------
    //
    // Fields
    //
    //--------------------------------------------------------------------------

    transient MetaViewModule _module;
    /**
     * The same object given to the constructor and to the inner panel.
     */
    transient MetaView _metaView;

    MetaViewPanel _panel;

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public MetaViewDetailPanel(MetaViewModule module, MetaView mv)
    {
        _module = module;
        _metaView = mv;
        setLayout(new BorderLayout());

        // Built once and never replaced by this class, so commit always reaches this instance.
        _panel = new MetaViewPanel(module, mv, false);
        add(_panel, "Center");
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    public MetaView getMetaView()
    {
        // Returns the constructor's MetaView itself.
        return _metaView;
    }

    /**
     * Delegates to the wrapped panel. A GarrefenException from it passes straight to the caller.
     */
    public void commit()
        throws GarrefenException
    {
        _panel.commit();
    }

    /**
     * Implement the ActionListener interface; no events are handled here.
     */
    public void actionPerformed(ActionEvent e)
    {
    }
}
