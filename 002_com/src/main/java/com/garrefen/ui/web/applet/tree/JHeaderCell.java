/*
 * Draws one column header cell: a light-gray face, the title placed by the grid's alignment
 * values, a raised or sunken border, and an up or down arrow image when the column is the sorted
 * one. The pressed, sorted and accending flags, set by the grid and by JGridApplet.init, decide
 * that look. Font, text colour and alignment come from the grid reached through jrow, and drawing
 * stores the current font metrics back on the grid, where width calculations read them.
 */
package com.garrefen.ui.web.applet.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

class JHeaderCell extends JCell {

    /**
     * Face colour shared by every header cell and also returned as the header row's background.
     */
    public static Color defaultBGColor = Color.lightGray;
    /**
     * Loaded from SORT_UP and SORT_DOWN; the matching image must be set before a sorted cell is
     * drawn, because draw reads its height directly.
     */
    public static Image up = null;
    public static Image down = null;

    public boolean pressed = false;
    public boolean sorted = false;
    public boolean accending = false;

    public JHeaderCell(JRow jrow, String value) {
        super(jrow, value);
    }

    public JHeaderCell(JRow jrow) {
        super(jrow);
    }

    public void draw(Graphics g, Component canvas) {
        boolean dragged = false;
        Rectangle r = g.getClipBounds();

        if (r == null) {
            return;
        }

        int w = r.width;
        int h = r.height;

        if ( w == 0 && h == 0 ) {
            return;
        }

        // All drawing goes through a sub-context at the clip origin, so later coordinates are
        // relative to the cell's top-left corner.
        Graphics tg = g.create(r.x,r.y,w,h);
        int twidth = w-1;
        int asize = 8;

        if (twidth > 0) {
            if (!dragged) {
                tg.setColor(defaultBGColor);
                tg.fillRect(0,0,twidth,h);
            }

            // A pressed cell shifts its text by 2 pixels, and a sorted cell gives up asize+3 = 11
            // pixels for the arrow. For example, a pressed, sorted cell of width 100 lays its text
            // out in 99-9 = 90 pixels.
            int dx = (pressed?2:0);

            if (sorted) {
                dx -= (asize+3);
            }

            if (value != null) {
                drawText(value, tg, twidth+dx, h);
            }
        }

        if (sorted) {
            Image image = null;

            if (accending) {
                image = up;
            }
            else {
                image = down;
            }

            if (!dragged) {
                tg.setColor(defaultBGColor);
                // Clears a 13-pixel strip that starts 15 pixels from the right edge before the
                // arrow is drawn.
                tg.fillRect(w - (asize+5+2), 0, asize+5,h);
            }

            jrow.grid.fm = tg.getFontMetrics();

            int y = 0;

            // Puts the bottom of the image one pixel below the text baseline. With h = 20, font
            // height 12 and descent 3, y = 16-3+1 = 14, minus the image height.
            y += (h+jrow.grid.fm.getHeight())/2 - jrow.grid.fm.getDescent()+1;

            y -= image.getHeight(canvas);

            // The arrow sits 12 pixels from the right edge, or 11 when pressed, so it moves with
            // the pressed text.
            if (!pressed) {
                tg.drawImage(image, w-(asize+4), y, canvas);
            }
            else {
                tg.drawImage(image, w-(asize+3), y, canvas);
            }

            twidth -= asize+4;
        }

        drawBorder(tg, w, h);

        tg.dispose();
    }

    public void drawBorder(Graphics g, int w, int h) {
        // Not pressed gives a raised look: white top and left edges, black bottom and right edges,
        // and a gray inner shadow. Pressed gives a black top and gray on the other sides.
        if (!pressed) {
            g.setColor(Color.white);
            g.drawLine(0,0,w-2,0);
            g.drawLine(0,0,0,h-2);

            g.setColor(Color.black);
            g.drawLine(0,h-1,w-1,h-1);
            g.drawLine(w-1,h-1,w-1,0);

            g.setColor(Color.gray);
            g.drawLine(1,h-2,w-2,h-2);
            g.drawLine(w-2,h-2,w-2,1);
        }
        else {
            g.setColor(Color.black);
            g.drawLine(0,0,w-1,0);
            //++ draw 2 lines, just to have the same thickness
            //as in horizontal case
            g.setColor(Color.gray);
            g.drawLine(1,1,w-2,1);
            g.drawLine(0,0,0,h-1);

            g.setColor(Color.gray);
            g.drawLine(w-1,0,w-1,h-1);
            g.drawLine(0,h-1,w-1,h-1);
        }
    }

    public int getPreferredWidth() {
        // Uses 10 pixels per character until a draw has stored font metrics on the grid, then adds
        // 6 pixels of padding, or 16 when sorted. For example, "Name" with no metrics gives 40+6 =
        // 46.
        int text_width = (jrow.grid.fm != null)?jrow.grid.fm.stringWidth(value):(value.length()*10);
        int sort_width = 6;

        if (sorted) {
            sort_width += 10;
        }

        return (text_width + sort_width);
    }

    void drawText(String value, Graphics g, int w, int h) {

        if (value.equals("")) return;
        int left = 0, top = 0;

        g.setFont(jrow.grid.font);

        g.setColor(JGrid.textColor);

        jrow.grid.fm = g.getFontMetrics();

        // Values 1, 0 and 2 mean left, center and right; any other value leaves x at 0. Centered
        // or right-aligned text that would start left of the cell falls back to x = 1.
        switch(jrow.grid.hor_align) {
        case 1: // left
            left++;
            break;
        case 0: // center
            left += (w - jrow.grid.fm.stringWidth(value))/2;
            if (left<0) left = 1;
            break;

        case 2: // right
            left += w - jrow.grid.fm.stringWidth(value);
            if (left<0) left = 1;
            break;
        }

        // Values 3, 0 and 4 put the baseline at 1, in the middle, or at h; any other value draws
        // at baseline 0.
        switch(jrow.grid.ver_align) {
        case 3: // up
            top++;
            break;
        case 0: // middle
            top += (h + jrow.grid.fm.getHeight())/2 - jrow.grid.fm.getDescent();
            break;
        case 4: // down
            top += h;
            break;
        }

        g.drawString(value, left, top);
    }
}
