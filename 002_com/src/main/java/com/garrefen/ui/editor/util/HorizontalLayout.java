/*
 * LinearLayout preset that passes 0 as the first constructor argument with a default gap of 0; the
 * three-argument form also calls setAlign with the flag.
 */
package com.garrefen.ui.editor.util;

public class HorizontalLayout extends LinearLayout {

    public static final String code_id =
    "$Id: HorizontalLayout.java,v 1.2 2008/11/05 21:57:19 devuser Exp $";

    public HorizontalLayout () {
        super(0, 0);
    }

    public HorizontalLayout (int gap) {
        super(0, gap);
    }

    public HorizontalLayout (int gap, boolean align) {
        super(0, gap);
        setAlign(align);
    }
}
