/*
 * JPanel laid out by a HorizontalLayout that forwards fill, align, gap and trace settings to that
 * layout. With tracing on, each setBounds call is also printed to standard output.
 */
package com.garrefen.ui.editor.util;

import com.garrefen.util.Util;

import javax.swing.JPanel;

/**
 * Horizontal layout panels are handy for putting two ui elements 
 * next to each other.  
 */

public class HorizontalPanel extends JPanel {

    public static final String code_id =
    "$Id: HorizontalPanel.java,v 1.6 2008/11/05 21:57:19 devuser Exp $";

    /**
     * Marked transient, so the layout reference is not written when the panel is serialized.
     */
    transient LinearLayout _layout;
    boolean _trace;

    public HorizontalPanel () {
        _layout = new HorizontalLayout();
        setLayout(_layout);
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    //////////////////////////////////////////////////////////////////////////////

    public void setFill (boolean b) {
        _layout.setFill(b);
    }

    public void setAlign (int i) {
        _layout.setAlign(i);
    }

    public void setGap (int i) {
        _layout.setGap(i);
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Debugging
    //
    //////////////////////////////////////////////////////////////////////////////

    public void setTrace (boolean b) {
        _layout.setTrace(b);
        // Kept here as well because setBounds checks the panel's own flag, not the layout's.
        _trace = b;
    }

    public void setBounds (int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Bounds are applied before logging, so the printed values are the ones just set.
        if (_trace)
            println("HorizontalPanel.setBounds x = " + Util.itoa(x) + " y = " + Util.itoa(y) + " width = " + Util.itoa(width) + " height = " + Util.itoa(height));
    }

    public static void println (Object o) {
        System.out.println(o);
    }
}
