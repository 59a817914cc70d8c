/*
 * Paints a tool tip's text split at line breaks, one line under the next. The tip installs its own
 * UI at construction and again on every look-and-feel update, so a theme change keeps the
 * multi-line painting. Both paint and getPreferredSize split the current tip text through
 * getLines, so the measured box and the drawn lines agree.
 */
package com.garrefen.ui.editor.util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * A tool tip that shows text with line breaks as several lines.
 */
public class MultiLineToolTip extends JToolTip {

    public static final String code_id = "$Id: MultiLineToolTip.java,v 1.1 2026/12/17 01:30:00 devuser Exp $";

    public MultiLineToolTip() {
        setUI(new MultiLineToolTipUI());
    }

    public void updateUI() {
        setUI(new MultiLineToolTipUI());
    }

    /**
     * The lines of the tip text; an empty array for no text.
     */
    static String[] getLines(String text) {
        if ( text == null || text.length() == 0 )
            return new String[0];
        // The -1 limit keeps trailing empty strings, so "a\n" gives two lines and the box grows by
        // one blank line; "\r\n" is tried first so it counts as one break, not two.
        return text.split("\r\n|\r|\n", -1);
    }

    static class MultiLineToolTipUI extends BasicToolTipUI {

        public void paint(Graphics g, JComponent c) {

            Dimension size = c.getSize();
            g.setColor(c.getBackground());
            g.fillRect(0, 0, size.width, size.height);

            g.setFont(c.getFont());
            g.setColor(c.getForeground());
            FontMetrics fm = g.getFontMetrics();
            Insets in = c.getInsets();
            String[] lines = getLines(((JToolTip) c).getTipText());
            // The first baseline sits one ascent below the top inset, and each later line moves
            // down by the full font height.
            int y = in.top + fm.getAscent();
            for ( int i = 0; i < lines.length; i++ ) {
                g.drawString(lines[i], in.left + 3, y);
                y += fm.getHeight();
            }
        }

        public Dimension getPreferredSize(JComponent c) {

            FontMetrics fm = c.getFontMetrics(c.getFont());
            Insets in = c.getInsets();
            String[] lines = getLines(((JToolTip) c).getTipText());
            int width = 0;
            for ( int i = 0; i < lines.length; i++ )
                width = Math.max(width, fm.stringWidth(lines[i]));
            // Width is the widest line plus 6, a 3-pixel margin each side to match the in.left + 3
            // used in paint; height is one font height per line plus 2, so empty text gives the
            // insets plus 6 by 2.
            return new Dimension(width + 6 + in.left + in.right,
                                 (fm.getHeight() * lines.length) + 2 + in.top + in.bottom);
        }

        public Dimension getMinimumSize(JComponent c) {
            return getPreferredSize(c);
        }

        public Dimension getMaximumSize(JComponent c) {
            return getPreferredSize(c);
        }
    }
}
