/*
 * A JSplitPane that stores the divider position as a fraction and applies it once, on the first
 * setBounds after construction, when the pane has a size. Later resizes and user drags are left
 * alone.
 */
package com.garrefen.ui.editor.util;

import javax.swing.JSplitPane;

public class RelativeSplitPane extends JSplitPane
{
    public static final String code_id = "$Id: RelativeSplitPane.java,v 1.6 2008/11/05 21:57:19 kd229373 Exp $";

    public static void println(Object o)
    {
        System.out.println(o);
    }

    /**
     * Fraction of the pane's size; 0, the default, means it is never applied.
     */
    private double _divider;

    /** True if we have adjusted the divider. */
    private boolean _initialized;

    public RelativeSplitPane(int psn)
    {
        this(psn, 0);
    }

    public RelativeSplitPane(int psn, double divider)
    {
        super(psn);
        _divider = divider;
    }

    public double getRelativeDivider()
    {
        return _divider;
    }

    /**
     * Only takes effect if set before the first setBounds; after that it is stored but not
     * applied.
     */
    public void setRelativeDivider(double d)
    {
        _divider = d;
    }

    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);
        if (!_initialized && _divider > 0)
        {
            // Example: 0.3 on a pane 500 pixels wide puts the divider at about 30 percent of the
            // width.
            setDividerLocation(_divider);
            _initialized = true;
        }
    }
}
