package com.garrefen.ui.editor.diagram;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/** Maintains a draggable rubberband line */

public class DragLine
{
    public static final String code_id = "$Id: DragLine.java,v 1.4 2008/11/05 21:57:02 devuser Exp $";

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

    /** constructs Line and sets its first end point */

    public DragLine(int x, int y)
    {
        // The second end is left at 0,0 until setEnd is called, so drawing before then runs the
        // line to the origin.
        _x1 = x;
        _y1 = y;
    }

    /** sets the second end point */

    public void setEnd(int x, int y)
    {
        _x2 = x;
        _y2 = y;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    //////////////////////////////////////////////////////////////////////

    /** returns first end point's X point */

    public int getX1()
    {
        return _x1;
    }

    /** returns first end point's Y point */

    public int getY1()
    {
        return _y1;
    }

    /** returns second end point's X point */

    public int getX2()
    {
        return _x2;
    }

    /** returns second end point's Y point */

    public int getY2()
    {
        return _y2;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Operations
    //
    //////////////////////////////////////////////////////////////////////

    /** draws the line using an XOR mode */

    public void draw(Graphics g)
    {
        g.setColor(Color.black);
        // Drawing the same line twice in XOR mode restores the pixels underneath.
        g.setXORMode(Color.red);
        g.drawLine(_x1, _y1, _x2, _y2);

        // Paint mode is restored so later drawing on this Graphics isn't XORed.
        g.setPaintMode();
    }

    /** repaints the parent component */

    public void repaint(JComponent parent)
    {
        // Repaints the whole parent, not just the line's bounds.
        parent.repaint();
    }
}
