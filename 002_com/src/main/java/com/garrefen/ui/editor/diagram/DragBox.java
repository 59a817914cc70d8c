package com.garrefen.ui.editor.diagram;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/** Maintains a draggable rubberband Box */

public class DragBox
{
    public static final String code_id = "$Id: DragBox.java,v 1.3 2009/03/06 20:16:05 devuser Exp $";

    //////////////////////////////////////////////////////////////////////
    //
    // Object Variables
    //
    //////////////////////////////////////////////////////////////////////

    int _x1, _y1;
    int _x2, _y2;

    //////////////////////////////////////////////////////////////////////
    //
    // Primary Methods
    //
    //////////////////////////////////////////////////////////////////////

    /** constructs Box and sets its first corner point */

    public DragBox(int x, int y)
    {
        _x1 = x;
        _y1 = y;

        // Both corners start at the press point, so before setCorner the box is a single pixel
        // (1x1).
        _x2 = x;
        _y2 = y;
    }

    /** sets the second corner point */

    public void setCorner(int x, int y)
    {
        _x2 = x;
        _y2 = y;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    //////////////////////////////////////////////////////////////////////

    /** returns first corner's X point */

    public int getX1()
    {
        return _x1;
    }

    /** returns first corner's Y point */

    public int getY1()
    {
        return _y1;
    }

    /** returns second corner's X point */

    public int getX2()
    {
        return _x2;
    }

    /** returns second corner's Y point */

    public int getY2()
    {
        return _y2;
    }

    /** returns largest X point */

    public int getMaxX()
    {
        return _x1 > _x2 ? _x1 : _x2;
    }

    /** returns largest Y point */

    public int getMaxY()
    {
        return _y1 > _y2 ? _y1 : _y2;
    }

    /** returns the box as a normalized rectangle */

    public Rectangle getRectangle()
    {
        // Normalizes to the top-left corner and an absolute size. For example, corners (10,5) and
        // (4,8) give x=4, y=5, width 7, height 4.
        int    x = (_x1 < _x2) ? _x1 : _x2;
        int    y = (_y1 < _y2) ? _y1 : _y2;
        int width  = _x2 - _x1;
        int height = _y2 - _y1;

        if( width < 0 ) {
            width = -width;
        }

        if( height < 0 ) {
            height = -height;
        }

        // The +1 counts both corner pixels, so equal corners still give a 1x1 rectangle.
        width++;
        height++;

        return new Rectangle(x, y, width, height);
    }

    /** draws the box outline using an XOR mode */

    public void draw(Graphics g)
    {
        Rectangle  r = getRectangle();

        g.setColor(Color.black);
        // Drawing the same box twice in XOR mode restores the pixels underneath.
        g.setXORMode(Color.red);
        g.drawRect(r.x, r.y, r.width, r.height);

        // Paint mode is restored so later drawing on this Graphics isn't XORed.
        g.setPaintMode();
    }

    /** repaints the parent component */

    public void repaint(JComponent parent)
    {
        // Repaints the whole parent, not just the box bounds.
        parent.repaint();
    }
}
