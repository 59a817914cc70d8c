/*
 * Draws a single text cell of a grid and lets a cell read and change display settings. Font,
 * alignment and colors are stored on the grid reached through the row, not on the cell, so cells
 * that reach the same grid share them. The static draw method paints the background within the
 * clip rectangle, then draws the text inset by the border and aligned per the grid. setValue,
 * setFont and accepted alignment changes report to the owning row through cellChanged.
 */
package com.garrefen.ui.web.applet.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Grid Cell: contains some value 
 *
 */
class JCell {
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT   = 1;
    public static final int ALIGN_RIGHT  = 2;
    public static final int ALIGN_TOP    = 3;
    public static final int ALIGN_BOTTOM = 4;

    public static final int MINWIDTH    = 10;

    /**
     * Default Cell width.
     */
    public static int DEFWIDTH = 80;
    /**
     * Default Cell height. 
     */
    public static int DEFHEIGHT = 20; 
    public static final String defaultFontName = "SansSerif";
    public static final int defaultFontStyle = Font.PLAIN;
    public static final int defaultFontSize = 12;
    public static final Font defaultFont = new Font(defaultFontName, defaultFontStyle, defaultFontSize);
    public static final Color defaultTextColor = Color.black;
    public static final Color defaultBgColor = Color.white;
    public static Color hlBgColor = Color.decode("#888888");
    public static Color hlTextColor = Color.white;

    /**
     * These are copied once at class initialization, so later changes to DEFWIDTH or DEFHEIGHT do
     * not reach them.
     */
    private static final int width = DEFWIDTH;
    private static final int height = DEFHEIGHT;

    JRow jrow;  // row that contains it
    protected static final int borderWidth = 1;  

    /* Text held by the cell */    
    String value;
    public boolean selected = false;

    public JCell(JRow jrow) {
        this.jrow = jrow;
        value = "";
    }

    public JCell(JRow jrow, String value) {
        this.jrow = jrow;
        this.value = value;
    }

    /**
     * The clip rectangle serves as the cell's bounds. For an 80 by 20 clip, the text context
     * starts at (2,2) and is 78 by 18, and drawText lays out text within 76 by 16. A clip of 2
     * pixels or less in either direction gets no text. The background follows the row's selected
     * flag.
     */
    public static void draw(Graphics g, Component c, String value, JRow row, boolean selected) {
        Rectangle r = g.getClipBounds();
        int width = r.width;
        int height = r.height;
        Graphics cellGraphics = g.create(r.x, r.y, width, height);

        drawBackground(row, cellGraphics, width, height, row.selected);
        if (width > borderWidth * 2 && height > borderWidth * 2) {
            Graphics textGraphics = cellGraphics.create(borderWidth * 2, borderWidth * 2, width - borderWidth * 2, height - borderWidth * 2);
            drawText(value, JRow.grid, textGraphics, width - borderWidth * 4, height - borderWidth * 4);
            textGraphics.dispose();
        }
        cellGraphics.dispose();
    }

    /**
     * Caches the font metrics on the grid for getPreferredWidth to reuse. Right and center
     * alignment fall back to x=1 when the text is wider than the cell. With width 76 and text 40
     * pixels wide, center gives x=18 and right gives x=36. The y value is the baseline: centering
     * with height 16, font height 15 and descent 3 gives (16+15)/2-3 = 12.
     */
    static void drawText(String value, JGrid grid, Graphics g, int width, int height) {
        if (value.equals("")) return;  // nothing to draw

        int xc = 0;
        int yc = 0;

        g.setFont(grid.font); 
        g.setColor(JGrid.textColor); 
        grid.fm = g.getFontMetrics();
        switch (grid.hor_align) {
            case JCell.ALIGN_LEFT:
                xc += 1;
                break;
            case JCell.ALIGN_CENTER:
                xc += (width - grid.fm.stringWidth(value)) / 2;
                if (xc < 0) xc = 1;
                break;
            case JCell.ALIGN_RIGHT:
                xc += width - grid.fm.stringWidth(value);
                if (xc < 0) xc = 1;
        }

        switch (grid.ver_align) {
            case JCell.ALIGN_TOP:
                yc += 1;
                break;
            case JCell.ALIGN_CENTER:
                yc += (height + grid.fm.getHeight()) / 2 - grid.fm.getDescent();
                break;
            case JCell.ALIGN_BOTTOM:
                yc += height;
        }

        /* draw text */
        g.drawString(value, xc, yc);
    }

    static Color getFGcolor(JRow jrow) {
        if (jrow.selected) {
            // For a selected row, the highlight color is XORed with the grid color and rebuilt
            // through a hex string. White 0xFFFFFFFF XOR black 0xFF000000 gives 0x00FFFFFF, which
            // is white again. The alpha bytes of opaque colors cancel each other.
            return Color.decode("#" + Integer.toHexString(hlTextColor.getRGB() ^ jrow.grid.textColor.getRGB()));
        }
        return jrow.grid.textColor;
    }
    
    static Color getBGcolor(JRow jrow) {
        if (jrow.selected) {
            // For example, 0xFF888888 XOR white 0xFFFFFFFF gives 0x777777, so the selected
            // background is #777777.
            return Color.decode("#" + Integer.toHexString(hlBgColor.getRGB() ^ jrow.grid.bgColor.getRGB()));
        }
        return jrow.grid.bgColor;
   }
    
    static void drawBackground(JRow jrow, Graphics g, int width, int height, boolean selected) {
        g.setColor(getBGcolor(jrow));
        // A selected row is filled edge to edge. Otherwise the fill starts at (1,1), which leaves
        // the top and left border line unpainted.
        if (selected) {
            g.fillRect(0, 0, width, height);
        } else {
            g.fillRect(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        }
    }
    
    public void setValue(String value) {
        this.value = value;
        cellChanged();
    }

    public String getValue() {
        return value;
    }

    public void setLink(String value) {
        if (value != null && value.equals("-")) {
            value = null;
        }
    }

    public String getLink() {
        return null;
    }

    public void setTextBold() {
        // Replaces the shared grid font. Unlike setFont, this reports no change to the row.
        jrow.grid.font = new Font(defaultFontName, Font.BOLD, defaultFontSize);
    }

    public void setTextNormal() {
        jrow.grid.font = new Font(defaultFontName, Font.PLAIN, defaultFontSize);
    }
    
    /**
     * Builds a name that Font.decode can read back, such as SansSerif-12 for plain,
     * SansSerif-bold-12 or SansSerif-bolditalic-12.
     */
    public String getFont() {
        return jrow.grid.font.getName() + (jrow.grid.font.isPlain() ? "" : ("-" + (jrow.grid.font.isBold()? "bold" : "") + (jrow.grid.font.isItalic()? "italic" : ""))) + "-" + jrow.grid.font.getSize(); 
    }

    public void setFont(String value) {
        jrow.grid.font = Font.decode(value);
        cellChanged();
    }

    public void setBgColor(String value) {
    }

    public String getBgColor() {
        // getRGB of an opaque color gives eight hex digits that start with ff. Dropping the first
        // two leaves #rrggbb, for example #ffffff for white.
        return "#" + Integer.toHexString(jrow.grid.bgColor.getRGB()).substring(2);
    }

    public void setTextColor(String value)  {
    }

    public String getTextColor() {
        return "#" + Integer.toHexString(jrow.grid.textColor.getRGB()).substring(2);
    }

    /**
     * Sets only this cell's flag; draw and the color lookups read the row's selected flag instead.
     */
    public void setSelect(boolean value) {
        this.selected = value;
    }

    /**
     * Uses the metrics cached by the last drawText. Before any drawing it estimates 10 pixels per
     * character, so abc gives 34. Both paths add 4 pixels of padding.
     */
    public int getPreferredWidth() {
        if (jrow.grid.fm != null) {
            return jrow.grid.fm.stringWidth(value) + 4;
        }
 
        return value.length() * 10 + 4;
    }

    public void setHorAlign(String value) {
        if (value == null || value.length() == 0) return;
        // Only the first letter counts, without regard to case, so Right and r are equal. An empty
        // or unknown value changes nothing and reports nothing.
        char firstLetter = value.toLowerCase().charAt(0);

        if (firstLetter == 'r') {
            jrow.grid.hor_align = JCell.ALIGN_RIGHT;
        } else if (firstLetter == 'l') {
            jrow.grid.hor_align = JCell.ALIGN_LEFT;
        } else if (firstLetter == 'c') {
            jrow.grid.hor_align = JCell.ALIGN_CENTER;
        } else {
            return;
        }
        cellChanged();
    }

    public String getHorAlign() {
        if (jrow.grid.hor_align == JCell.ALIGN_RIGHT) return "r";
        else
        if (jrow.grid.hor_align == JCell.ALIGN_LEFT) return "l";
        else
        if (jrow.grid.hor_align == JCell.ALIGN_CENTER)
        return "c";
        else return "";
    }

    public void setVerAlign(String value) {
        if (value == null || value.length() == 0) return;
        // Follows the same first-letter rule as setHorAlign, with c meaning centered vertically.
        char firstLetter = value.toLowerCase().charAt(0);

        if (firstLetter == 't') {
            jrow.grid.ver_align = JCell.ALIGN_TOP;
        } else if (firstLetter == 'b') {
            jrow.grid.ver_align = JCell.ALIGN_BOTTOM;
        } else if (firstLetter == 'c') {
            jrow.grid.ver_align = JCell.ALIGN_CENTER;
        } else {
            return;
        }
        cellChanged();
    }

    public String getVerAlign() {
        if (jrow.grid.ver_align == JCell.ALIGN_TOP) return "t";
        else
        if (jrow.grid.ver_align == JCell.ALIGN_BOTTOM) return "b";
        else
        if (jrow.grid.ver_align == JCell.ALIGN_CENTER)
        return "c";
        else return "";
    }

    public boolean isOpenPoint(int x, int y) {
        return false;   
    }

    public void cellChanged() {
        if (jrow != null) jrow.cellChanged();
    }
}
