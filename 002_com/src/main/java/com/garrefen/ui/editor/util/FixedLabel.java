/*
 * Label whose minimum and preferred sizes are both the given width by 20 pixels high, whatever its
 * text.
 */
package com.garrefen.ui.editor.util;

import java.awt.Dimension;

import javax.swing.JLabel;

/** A replacement for JLabel that has a fixed width. */

public class FixedLabel extends JLabel {

    public static final String code_id =
    "$Id: FixedLabel.java,v 1.2 2008/11/05 21:57:19 devuser Exp $";

    Dimension _size;

    public FixedLabel (String text, int width) {
        super(text);
        _size = new Dimension(width,20);
    }

    public Dimension getMinimumSize () { return _size; }
    public Dimension getPreferredSize () { return _size; }
}
