/*
 * Header row of the grid: it keeps one JHeaderCell per column name in its own cells vector and
 * paints them side by side, each clipped to its column width and to JCell.DEFHEIGHT. The
 * constructor also points the static JRow.grid at the owning grid. A column beyond the header
 * reports a preferred width of 0.
 */
package com.garrefen.ui.web.applet.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

class JHeaderRow extends JRow {
    Vector cells = new Vector();

    public JHeaderRow(Component grid, String[] names) {
        super(grid, names);
        JRow.grid = (JGrid) grid;
        for (int i = 0; i < names.length; i++) {
            cells.addElement(new JHeaderCell(this, names[i]));
        }
    }

    Color getBGColor() {
        return JHeaderCell.defaultBGColor;
    }

    /**
     * Replaces cells by index, so values must not have more entries than cells, or setElementAt
     * throws.
     */
    public void setValues(String[] values) {
        for (int i = 0; i < values.length; i++) {
            JHeaderCell hcell = new JHeaderCell(this, values[i]);
            cells.setElementAt(hcell, i);
        }
    }

    public void draw(Graphics g, Component grid_canvas) {
        int[] widths = ((JGrid) grid_canvas).colWidths;
        int touch_point = 0;
        Rectangle clip = g.getClipBounds();
        for (int i = 0; i < cells.size(); i++) {
            // Each column starts where the previous width ended, offset from the incoming clip's
            // x. widths needs at least cells.size() entries.
            g.setClip(touch_point+clip.x,clip.y,widths[i], JCell.DEFHEIGHT);
            JHeaderCell hcell = (JHeaderCell)cells.elementAt(i);
            if (hcell != null)
                hcell.draw(g, grid_canvas);
            touch_point += widths[i];
        }
    }


    public int getPreferredWidth(int column) {
        int width = 0;

        if (cells != null && column < cells.size()) {
            JHeaderCell cell = (JHeaderCell)cells.elementAt(column);
            width = cell.getPreferredWidth();
        }

        return width;
    }
}
