/*
 * A Swing panel laid out by its own VerticalLayout, exposing that layout's fill, align, gap and
 * trace settings as panel setters; when tracing is on it also prints each new bound to standard
 * output.
 */
package com.garrefen.ui.editor.util;

import com.garrefen.util.Util;

import javax.swing.JPanel;

/**
 * A JPanel which has a LinearLayout with vertical orientation, default settings.
 *
 */
public class VerticalPanel extends JPanel {

    public static final String code_id = "$Id: VerticalPanel.java,v 1.6 2008/11/05 21:57:19 builder Exp $";
    //----------------------------------------------------------------------------
    //
    //  FIELDS
    //
    //----------------------------------------------------------------------------
    
    public static void println(Object arg) {
        System.out.println(arg);
    }
    
    /**
     * Field initializers run before the constructor body, so this layout already exists when the
     * constructor installs it.
     */
    transient LinearLayout _layout = new VerticalLayout();
    boolean _trace;

    //----------------------------------------------------------------------------
    //
    //  ACCESSORS
    //
    //----------------------------------------------------------------------------

    public void setFill(boolean aBool) { _layout.setFill(aBool); }
    public void setAlign(int anInt) { _layout.setAlign(anInt); }
    public void setGap(int anInt) { _layout.setGap(anInt); }
    /**
     * The panel keeps its own copy of the flag because setBounds checks it without asking the
     * layout.
     */
    public void setTrace(boolean aBool) { _layout.setTrace(aBool); _trace = aBool; }

    //----------------------------------------------------------------------------
    //
    //  PUBLIC METHODS
    //
    //----------------------------------------------------------------------------
    public VerticalPanel() {
        this.setLayout(_layout);
    }
    
    /**
     * The bounds are applied first; printing is only a side effect and never changes them.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        if (_trace) {
            println("VerticalPanel.setBounds x = " + Util.itoa(x)
            + " y = " + Util.itoa(y)
            + " width = " + Util.itoa(width) 
            + " height = " + Util.itoa(height)
                    );
        }
    }
    
}
