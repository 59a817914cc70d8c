/*
 * Represents one row in the applet's tree grid, linked to the rows around it through parent,
 * first-child, last-child, next and previous references. The constructor places each new row into
 * these links. `draw` paints each cell of the row by column, clipping each cell to its column
 * width. On the first cell of a row with objects, `draw` appends the object count and a singular
 * or plural label. The label comes from a message map that all rows share.
 */
package com.garrefen.ui.web.applet.tree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;

class JTreeRow extends JRow {

    /**
     * Position codes for the constructor: CHILD appends the new row as the last child of the given
     * row, and ONELEVEL inserts it directly after the given row as a sibling.
     */
    public static final int CHILD = 0;
    public static final int ONELEVEL = 1;

    /**
     * Keys looked up in the shared message map for the singular and plural object-count labels.
     */
    public static final String LABEL_OBJECT = "UI_TABLE_LABEL_OBJECT";
    public static final String LABEL_OBJECTS = "UI_TABLE_LABEL_OBJECTS";

    public boolean expanded = false;
    public boolean opened = false;
    public boolean has_children = false;

    public JTreeRow i_parent;
    public JTreeRow i_child;
    public JTreeRow i_last_child;
    public JTreeRow i_next;
    public JTreeRow i_prev;

    /**
     * Indentation depth, kept as a byte, so values above 127 wrap on the cast; `isOpenPoint` uses
     * it to place the expand toggle.
     */
    byte level;

    public boolean fixed_icons;

    public int object_count;

    public String menu_string;

    /**
     * Static, so one map serves every row, and `setMessageMap` swaps it for all of them; a missing
     * key makes the label come out as the text null.
     */
    private static Hashtable _messages = new Hashtable();

    public JTreeRow(String values, String menu_string, String row_id, JTreeRow first_parent, int position, Component container, int level) {

        super(container);
        this.level = (byte) level;
        this.row_id = row_id.getBytes();

        // Without an anchor row, the new row stays unlinked and acts as a root; any other position
        // code also links nothing.
        if (first_parent == null) {
            return;
        } else if (position == CHILD) {
            // Appends after the current last child, so siblings keep their insertion order, and
            // the last-child reference spares a walk along the list.
            if (first_parent.i_child != null) {
                JTreeRow chld = first_parent.i_last_child;
                i_next = null;
                i_prev = chld;
                chld.i_next = this;
                first_parent.i_last_child = this;
            } else {
                // First child of the anchor: both child references point here, and `i_prev` stays
                // null.
                first_parent.i_last_child = this;
                first_parent.i_child = this;
            }
            i_parent = first_parent;
        }

        if (position == ONELEVEL) {

            // The anchor is the last sibling, so the new row becomes the tail and the parent's
            // last-child reference moves to it.
            if (first_parent.i_next == null) {
                first_parent.i_next = this;
                i_parent = first_parent.i_parent;
                i_prev = first_parent;
                if (i_parent != null) {
                    i_parent.i_last_child = this;
                }
                return;
            } else {
                // Splices between the anchor and its old successor and repairs both directions;
                // for example, A<->B with anchor A becomes A<->new<->B.
                i_next = first_parent.i_next;
                first_parent.i_next = this;
                i_prev = first_parent;
                i_next.i_prev = this;
                i_parent = first_parent.i_parent;
            }
        }
    }

    public void draw(Graphics g, Component container) {

        JGrid containerGrid = (JGrid) container;

        int[] col_w = containerGrid.colWidths;

        Rectangle r = g.getClipBounds();
        int col_pos = 0;

        if (contents == null) {
            return;
        }

        for (int i = 0; i < contents.length; i++) {
            if (i == 0 && object_count > 0) { //append number of objects to labels of expandable rows

                // For contents "Docs" and a count of 3, this builds "Docs  (3 " plus the plural
                // label plus ")".
                StringBuffer res = new StringBuffer(contents[i].length() + 20);
                res.append(contents[i]);
                res.append("  (");
                res.append(object_count);
                res.append(' ');
                if (object_count == 1) {
                    res.append(_messages.get(LABEL_OBJECT));
                } else {
                    res.append(_messages.get(LABEL_OBJECTS));
                }

                res.append(')');

                // Each cell is clipped to its column width and the fixed row height, offset by the
                // sum of earlier widths; with widths 100 and 80, column 1 starts at r.x+100.
                g.setClip(col_pos + r.x, r.y, col_w[i], JCell.DEFHEIGHT);
                JTreeCell.draw(g, container, res.toString(), this, (i == 0));

                col_pos += col_w[i];

            } else {

                g.setClip(col_pos + r.x, r.y, col_w[i], JCell.DEFHEIGHT);
                JTreeCell.draw(g, container, contents[i], this, (i == 0));

                col_pos += col_w[i];
            }
        }
    } //draw

    void setStatus(boolean isExpanded) {

        expanded = isExpanded;
    }

    public int getLevel() {

        return (int) level;
    }

    public void setType(int type) {

        this.type = (byte) type;
    }

    public boolean isOpenPoint(int x, int y) {

        // The y value is ignored, and x must lie strictly within 5 pixels of 9 + 24*level; at
        // level 2 the centre is 57, so 53 to 61 count as a hit.
        return (x > 9 + (level * 24) - 5 && x < 9 + (level * 24) + 5);
    }

    public void setIcon(int i, int idx) {
        // Slot 0 sets both im0 and im1, slot 2 sets im2, and any other slot sets im1; in every
        // case `fixed_icons` is then raised.
        if (i == 0) {
            im0 = (byte) idx;
            im1 = (byte) idx;
        } else if (i == 2) {
            im2 = (byte) idx;
        } else {
            im1 = (byte) idx;
        }
        fixed_icons = true;
    }

    public void setIcons(int idx1, int idx2) {
        im0 = (byte) idx1;
        im1 = (byte) idx1;
        im1 = (byte) idx2;
        fixed_icons = true;
    }

// -- the following methods are used for checkbox rows
    boolean isCheckBox(int x, int y) {

        // Plain tree rows have no checkbox, so these methods return fixed answers and ignore what
        // they are given.
        return false;
    }

    boolean isChecked() {

        return false;
    }

    void setChecked(boolean checked) {

    }

    void setCheckState(int value) {

    }

    void setObjectCount(int obj_cnt) {

        object_count = obj_cnt;
    }

    public void setMenuString(String context_menu) {
        this.menu_string = context_menu;
    }

    public String getMenuString() {
        return menu_string;
    }

    /**
     * Replaces the map for every row, including rows already built.
     */
    public static void setMessageMap(Hashtable messages) {
        _messages = messages;
    }
    
    public static Hashtable getMessageMap() {
        return _messages;
    }

}
