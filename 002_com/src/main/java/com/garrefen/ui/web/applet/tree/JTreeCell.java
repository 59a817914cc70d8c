/*
 * Renders the tree column of a grid row as indented connector lines, an expand box, icons and
 * text, and renders plain text for the other columns. The static draw method works from the row
 * passed in rather than from a cell instance. It reads the row's level, type, expanded flag,
 * selection and icon indexes, plus settings on the shared JRow.grid. Every horizontal position
 * derives from 9 + level*24, the x of a node's connector and box center, so isOpenPoint, draw and
 * getPreferredWidth must keep that formula in step. myDrawLine and getLineColor give draw its line
 * style and color.
 */
package com.garrefen.ui.web.applet.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

//
// Cell, can be part of any row
// Knows how to draw itself
// Contains the text of the cell and possibly the style
//
class JTreeCell extends JCell
{
    /**
     * Tree depth of this cell; it feeds the indentation formula 9 + level*24 used by the hit test
     * and width calculation.
     */
    int level;

    public static final int ROOT_ORDINAL = 3;
    public static final int ROOT_TERMINAL = 0;
    public static final int ORDINAL = 1;
    public static final int TERMINAL = 2;

    public boolean expanded = false;
    
    /**
     * Holds one of the four kind constants above; a new cell counts as TERMINAL until setType
     * changes it.
     */
    public int type = TERMINAL;
    public void setType(int type) { this.type = type; }

    //
    // constructor
    //
    public JTreeCell(JRow jrow, String value, int lev)
    {
        super(jrow, value);
        level = lev;
    }

    /**
     * Only x is tested, and it must lie strictly within 5 pixels of the box center: at level 2 the
     * center is 57, so x from 53 to 61 is accepted.
     */
    public boolean isOpenPoint(int x, int y)
    {
        return x > 9 + level*24 - 5 && x < 9 + level*24 + 5;
    }

    boolean isCheckBox(int x, int y) { return false; }

    /**
     * Treats x1 == x2 as vertical and anything else as horizontal; each loop steps from the first
     * coordinate up to the second, so callers pass the smaller one first.
     */
    static void myDrawLine(JTreeRow jrow, Graphics g,
        int x1, int y1, int x2, int y2)
    {
        // treelines == 2: solid lines
        if (((JTreeGrid)JRow.grid).treelines == 2)
        {
            g.drawLine(x1, y1, x2, y2);
            return;
        }

        // cheap dashed lines

        Color[] colArr = new Color[] { getLineColor(jrow), getBGcolor(jrow) };

        // Restored at the end so the caller's color survives the dashing.
        Color oldColor = g.getColor();

        boolean forward = true;
        if (x1 == x2)
        {
            for (int y = y1; y <= y2; y++)
            {
                g.setColor( forward ? colArr[0] : colArr[1] );
                forward = !forward;
                g.drawLine(x1, y, x2, y);
            }
        }
        else
        {
            for (int x = x1; x <= x2; x++)
            {
                g.setColor( forward ? colArr[0] : colArr[1] );
                forward = !forward;
                g.drawLine(x, y1, x, y2);
            }
        }

        g.setColor(oldColor);
    }

    /**
     * Selected rows get white lines instead of the grid line color; the expand box outline uses
     * the same color.
     */
    static Color getLineColor(JTreeRow jrow)
    {
        if (jrow.selected) return Color.white;
        else return JRow.grid.lineColor;
    }

    //
    // To the layout manager
    //
    static public void draw(Graphics g, Component grid, String text,
        JRow row, boolean first)
    {
        // The first flag marks the tree column; other columns get only background and text,
        // starting at x 1.
        JTreeRow jrow = (JTreeRow)row;

        int pos = 0;
        // The clip bounds are taken as the cell area; the derived Graphics is translated to it so
        // all drawing below uses cell-relative coordinates, and it is disposed at the end.
        Rectangle rect = g.getClipBounds();
        Vector icons = ((JTreeGrid)grid).icons;
        int width = rect.width;
        int height = rect.height;

        g = g.create(rect.x, rect.y, width, height);

        drawBackground(jrow, g, width, height, jrow.selected);

        // Example: level 1 gives 33, so the box spans x 29 to 37 and icons start at 48.
        int my_x = 9 + jrow.level*24;

        if (!first)
        {
            pos = 1;
        }
        else
        {
            // Any treelines value above 0 draws connectors; myDrawLine then uses solid lines for 2
            // and dashed lines otherwise.
            if (((JTreeGrid)JRow.grid).treelines > 0)
            {
                g.setColor(getLineColor(jrow));
                int tree_x_root = 9 + jrow.level*24;
                // -- draw short line
                boolean hasBox = (jrow.type != TERMINAL &&
                                  jrow.type != ROOT_TERMINAL);
                // With a box, the stub starts at the box's right edge, 4 pixels from center, so it
                // doesn't cross the box; it always ends 14 pixels right of the center.
                int tree_x1 = tree_x_root + (hasBox ? 4 : 0);
                int tree_x2 = (tree_x_root + 15) - 1;
                int tree_y = height/2;
                myDrawLine(jrow, g, tree_x1, tree_y, tree_x2, tree_y);
                // -- connect with parent node
                JTreeRow curr = jrow;
                if (curr.i_parent != null)
                {
                    int tree_x = tree_x_root;
                    int tree_y1 = 0;
                    // The line from the top stops at the box's top edge, or at mid-height for
                    // leaves, and continues below only when a next sibling follows.
                    int tree_y2 = hasBox ? height/2 - 4 : height/2;
                    myDrawLine(jrow, g, tree_x, tree_y1, tree_x, tree_y2);
                    if (curr.i_next != null)
                    {
                        tree_y1 = hasBox ? height/2 + 4 : height/2;
                        tree_y2 = height;
                        myDrawLine(jrow, g, tree_x, tree_y1, tree_x, tree_y2);
                    }
                    curr = curr.i_parent;
                    // Each ancestor with a next sibling gets a full-height line at its own x,
                    // carrying that branch past this row.
                    while (curr != null)
                    {
                        if (curr.i_next != null)
                        {
                            tree_x = 9 + curr.level*24;
                            myDrawLine(jrow, g, tree_x, 0, tree_x, height-1);
                        }
                        curr = curr.i_parent;
                    }
                }
            }

            // -- draw plus

            if (jrow.type != TERMINAL &&
                jrow.type != ROOT_TERMINAL)
            {
                g.setColor(getLineColor(jrow));
                g.drawRect(my_x - 4, height/2 - 4, 8, 8);

                // On selected rows the strokes keep the white line color; otherwise they use
                // plusColor. The vertical stroke appears only while collapsed, turning the minus
                // into a plus.
                if (!jrow.selected) g.setColor(JRow.grid.plusColor);

                g.drawLine(my_x-2, height/2, my_x+2, height/2);
                if (!jrow.expanded)
                {
                    g.drawLine(my_x, height/2 - 2, my_x, height/2 + 2);
                }
            }

            pos = my_x+15;

            // -- Draw icon

            try
            {
                // An index outside the icon list makes elementAt throw; the empty catch then skips
                // the remaining icons, and the text is drawn at whatever pos was reached.
                Image img = null;
                // Explicit indexes apply when fixed_icons is set and im0 is set, with im1 for the
                // expanded state; otherwise fixed slots by type: 1 or 2 for expanded or collapsed
                // ORDINAL, 3 for TERMINAL, 0 for the root kinds.
                if (jrow.fixed_icons && jrow.im0 != -1)
                {
                    if (jrow.expanded && jrow.im1 != -1)
                        img = (Image)icons.elementAt(jrow.im1);
                    else
                        img = (Image)icons.elementAt(jrow.im0);
                }
                else if (jrow.type == ORDINAL)
                {
                    if (jrow.expanded)
                        img = (Image)icons.elementAt(1);
                    else
                        img = (Image)icons.elementAt(2);
                }
                else if(jrow.type == TERMINAL)
                {
                    img = (Image)icons.elementAt(3);
                }
                else
                {
                    img = (Image)icons.elementAt(0);
                }

                if (img != null)
                {
                    g.drawImage(img, pos, 2, grid);
                    // getWidth is negative while the image is not yet loaded, so 18 pixels is
                    // assumed then.
                    int width_img = img.getWidth(null);
                    if (width_img > 0)
                    {
                        pos += width_img;
                    }
                    else
                    {
                        pos += 18;
                    }

                    // The extra icon im2 is drawn only when its index lies within the icon list.
                    if (jrow.im2 > -1 && jrow.im2 < icons.size())
                    {
                        img = (Image)icons.elementAt(jrow.im2);
                        g.drawImage(img, pos, 2, grid);
                        width_img = img.getWidth(null);
                        if (width_img > 0)
                        {
                            pos += width_img;
                        }
                        else
                        {
                            pos += 18;
                        }
                    }

                    // For these first icons, the second icon is drawn after them
                    if (jrow.im0 == JGrid.USER_ICON_ID  ||
                        jrow.im0 == JGrid.USER_ICON_ID2 ||
                        jrow.im0 == JGrid.ADMIN_ICON_ID ||
                        jrow.im0 == JGrid.ADMIN_ICON_ID2)
                    {
                        // Use second icon
                        if (jrow.im1 > -1 && jrow.im1 < icons.size())
                        {
                            img = (Image)icons.elementAt(jrow.im1);
                            g.drawImage(img, pos, 2, grid);
                            width_img = img.getWidth(null);
                            if (width_img > 0)
                            {
                                pos += width_img;
                            }
                            else
                            {
                                pos += 18;
                            }
                        }
                        else
                        {
                            // A 6-pixel gap separates the last icon from the text when no further
                            // icon is drawn.
                            pos += 6;
                        }
                    }
                    else
                    {
                        pos += 6;
                    }

                }
            }
            catch(Exception e) { }
        }

        g.setColor(getFGcolor(jrow));
        g.setFont(JRow.grid.font);
        if (text != null)
        {
            // The baseline sits at 15 pixels from the cell top whatever the cell height.
            g.drawString(text, pos, 15);
        }
        g.dispose();
    }

    //
    // Calculates the preferred width of this cell, given all the rest
    //
    public int getPreferredWidth()
    {
        // Example: level 0 and text 50 pixels wide give 50 + 9 + 24 + 15 = 98; without font
        // metrics each character counts as 10 pixels.
        return ((JRow.grid.fm != null) ?
                    JRow.grid.fm.stringWidth(value) :
                    value.length() * 10) + 9 + (level + 1) * 24 + 15;
    }
}
