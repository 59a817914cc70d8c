/*
 * Provides a panel with two text labels, one held at the left edge and one at the right by
 * BorderLayout, whose text setLeft and setRight replace.
 */
package com.garrefen.ui.editor.util;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusBar extends JPanel {

    public static final String code_id = "$Id: StatusBar.java,v 1.3 2009/03/06 20:16:07 kd229373 Exp $";

    JLabel _left;
    JLabel _right;

    public StatusBar() {
        setLayout(new BorderLayout());

        _left = new JLabel();
        add(_left, BorderLayout.WEST);

        _right = new JLabel();
        add(_right, BorderLayout.EAST);
    }

    public void setLeft(String s) {
        _left.setText(s);
    }

    public void setRight(String s) {
        _right.setText(s);
    }

}
