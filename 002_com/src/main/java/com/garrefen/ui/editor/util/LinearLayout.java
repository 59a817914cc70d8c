package com.garrefen.ui.editor.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A simple LayoutManager that places components in a row (HORIZONTAL orientation)
 * or a column (VERTICAL orientation), in the order in which they were added.
 *
 * Each visible component gets its preferred size along the main axis, followed by the gap.
 * Along the cross axis, a component is limited to the available space and may either be
 * filled to that space or aligned to the top or left edge (the default), the center, or
 * the bottom or right edge.
 */
public class LinearLayout
    implements LayoutManager
{
    /** The CVS Id**/
    public static final String code_id = "$Id: LinearLayout.java,v 1.2 2008/11/05 21:57:19 devuser Exp $"; 

    /**
     * Lays out the components from left to right.
     */
    public static final int HORIZONTAL = 0;
    
    /**
     * Lays out the components from top to bottom.
     */
    public static final int VERTICAL   = 1;
    
    // No alignment
    public static final int NONE = 0;
    // Center alignment along the cross axis
    public static final int CENTER = 1;
    // Bottom alignment along the cross axis
    public static final int BOTTOM = 2;
    // Right alignment along the cross axis
    public static final int RIGHT = 3;

    /**
     * Fields start at zero, so the no-argument constructor gives HORIZONTAL orientation, no gap,
     * NONE alignment (top or left edge) and no fill.
     */
    int     _orientation;
    int     _gap;
    int     _align;
    boolean _fill;
    
    boolean _trace = false;

    /**
     * Constructs a horizontally oriented layout with no gap.
     */
    public LinearLayout()
    {
    }

    /**
     * Constructs a horizontally oriented layout with the given gap.
     * @param gap The number of pixels to leave between components on the main axis.
     */
    public LinearLayout(int gap)
    {
        _gap = gap;
    }

    /**
     * Constructs a layout with the given orientation and horizontal (or vertical,
     * depending on orientation) gap between components.
     * @param orientation The orientation of the layout, either HORIZONTAL or VERTICAL.
     * @param gap The number of pixels to leave between components on the main axis.
     */
    public LinearLayout(int orientation, int gap)
    {
        _orientation = orientation;
        _gap       = gap;
    }
    
    /**
     * Sets the orientation.
     * @param orientation The orientation of the layout, either HORIZONTAL or VERTICAL.
     */
    public void setOrientation(int orientation)
    {
        _orientation = orientation;
    }
    
    /**
     * Sets the main axis gap on components.
     * @param gap The number of pixels to leave between components on the main axis.
     */
    public void setGap(int gap)
    {
        _gap = gap;
    }
    
    /**
     * Sets whether components may be vertically or horizontally filled,
     * depending on the orientation of this layout.
     * @param fill Whether components may be vertically or horizontally filled,
     * depending on the orientation of this layout.
     */
    public void setFill(boolean fill)
    {
        _fill = fill;
    }

    /**
     * Sets component alignment settings.
     * @param align Component alignment settings.
     */
    public void setAlign(int align)
    {
        _align = align;
    }

    /**
     * Turns on center alignment on the cross axis.
     * @param align Ignored.
     */
    public void setAlign(boolean align)
    {
        // The argument is not read, so even false turns centering on; only setAlign(int) can
        // switch it back.
        _align = CENTER;
    }

    /**
     * Turns on layout trace.
     * @param trace Whether or not to trace progress.
     */
    public void setTrace(boolean trace)
    {
        _trace = trace;
    }

    //--------------------------------------------------------------------------
    //
    // LayoutManager
    //
    //--------------------------------------------------------------------------

    /**
     * Does nothing.
     * @param name Ignored.
     * @param c Ignored.
     * @see java.awt.LayoutManager#addLayoutComponent
     */
    public void addLayoutComponent(String name, Component c)
    {
    }

    /**
     * Does nothing.
     * @param c Ignored
     * @see java.awt.LayoutManager#removeLayoutComponent
     */
    public void removeLayoutComponent(Component c)
    {
    }

    /**
     * Calculates minimum size.  Along the main axis, the size is the sum of component minima plus
     * one gap per component.  Along the cross axis, it is the maximum of the component minima.
     * @param target Container for which size is to be calculated.
     * @return Minimum size.
     * @see java.awt.LayoutManager#minimumLayoutSize
     */
    public Dimension minimumLayoutSize(Container target)
    {
        Insets insets = target.getInsets();

        int width  = 0;
        int height = 0;

        // Add in width and maximum height of components.
        int count = target.getComponentCount();
        for (int i = 0; i < count; i++)
        {
            Component c = target.getComponent(i);
            Dimension d = c.getMinimumSize();

            // The gap is added after every component, the last included, and invisible components
            // are counted too. Three minima 10 wide with gap 4 give 3*(10+4) = 42 plus left and
            // right insets.
            if (_orientation == HORIZONTAL)
            {
               height = Math.max(height, d.height);
               width  += d.width;
               width  += _gap;
            }
            else
            {
                width  = Math.max(width, d.width);
                height += d.height;
                height += _gap;
            }
        }

        // Finally, add in insets to determine overall size of panel.
        width  += insets.left + insets.right;
        height += insets.top  + insets.bottom;

        return new Dimension(width, height);
    }

    /**
     * Calculates preferred size.  Along the main axis, the size is the sum of component preferred
     * sizes plus one gap per component.  Along the cross axis, it is the maximum of the preferred sizes.
     * @param target Container for which size is to be calculated.
     * @return Preferred size.
     * @see java.awt.LayoutManager#preferredLayoutSize
     */
    public Dimension preferredLayoutSize(Container target)
    {
        Insets insets = target.getInsets();

        int width  = 0;
        int height = 0;

        // Add in width and maximum height of components.
        int count = target.getComponentCount();
        for (int i = 0; i < count; i++)
        {
            Component c = target.getComponent(i);
            Dimension d = c.getPreferredSize();

            // Same sums as minimumLayoutSize but over preferred sizes; a trailing gap and
            // invisible components are counted here as well.
            if (_orientation == HORIZONTAL)
            {
               height = Math.max(height, d.height);
               width  += d.width;
               width  += _gap;
            }
            else
            {
                width  = Math.max(width, d.width);
                height += d.height;
                height += _gap;
            }
        }

        // Finally, add in insets to determine overall size of panel.
        width  += insets.left + insets.right;
        height += insets.top  + insets.bottom;

        return new Dimension(width, height);
    }

    /**
     * Lays out the visible components one after the other along the main axis, each at its
     * preferred size.  Components may be aligned or expanded along the cross axis, depending on
     * setting.
     * @param target The container to be laid out.
     * @see java.awt.LayoutManager#layoutContainer
     */
    public void layoutContainer(Container target)
    {
        Insets insets = target.getInsets();
        Dimension size = target.getSize();

        // Get no-inset rectangle.
        int left   = insets.left;
        int top    = insets.top;
        // Can be negative when the container is smaller than its insets; the cross-axis clipping
        // below then hands components that negative size.
        int width  = size.width  - insets.left - insets.right;
        int height = size.height - insets.top  - insets.bottom;

        if (_trace)
        {
            if (_orientation == HORIZONTAL)
                System.out.print("HorizontalLayout: ");
            else
                System.out.print("VerticalLayout: ");
            println("left = " + itoa(left) + " top = " + itoa(top) + " width = " + itoa(width) + " height = " + itoa(height));
            println("  Insets: " + insets);
        }

        // Determine starting position.
        int xpsn = left;
        int ypsn = top;

        // Lay out each visible component.
        int count = target.getComponentCount();
        for (int i = 0; i < count; i++)
        {
            Component c = target.getComponent(i);
            if (_trace)
                println("  Component " +itoa(i) + ": " + c.getClass().getName());

            // Invisible components take no space and add no gap, unlike in the size calculations
            // above.
            if (!c.isVisible())
            {
                if (_trace)
                    println("    Invisible");
            }
            else
            {
                // Default the size.
                Dimension d = c.getPreferredSize();
                if (_trace)
                    println("    Preferred: width = " + itoa(d.width) + " height = " + itoa(d.height));
                int cwidth  = d.width;
                int cheight = d.height;

                // Adjust cross-axis dimension based on alignment.
                if (_orientation == HORIZONTAL)
                {
                    // Reset for every component, since alignment below moves it away from the top
                    // edge.
                    ypsn = top;
                    // With fill every component gets the full height. Without it, only a component
                    // taller than the container is cut down, so extra below is never negative.
                    if (_fill || cheight > height)
                       cheight = height;
                    if (!_fill)
                    {
                        int extra = height - cheight;
                        // Only BOTTOM is checked in this orientation, so RIGHT (and NONE) leave
                        // the component at the top.
                        if (_align == BOTTOM)
                           ypsn = top + extra;
                        else if (_align == CENTER)
                        {
                            // An extra of 1 stays at the top edge. Otherwise the surplus is halved
                            // with rounding down: extra 7 moves the component down 3.
                            if (extra > 1)
                            {
                                int adjust = extra / 2;
                                if (_trace)
                                    println("    Align: extra = " + itoa(extra) + " adjust = " + itoa(adjust));
                                ypsn += adjust;
                            }
                        }
                    }
                }
                else
                {
                    xpsn = left;
                    if (_fill || cwidth > width)
                       cwidth = width;
                    if (!_fill)
                    {
                        int extra = width - cwidth;
                        // Only RIGHT is checked in this orientation, so BOTTOM leaves the
                        // component at the left. Same as left + extra.
                        if (_align == RIGHT)
                           xpsn = left + width - cwidth;
                        else if (_align == CENTER)
                        {
                            if (extra > 1)
                            {
                                int adjust = extra / 2;
                                if (_trace)
                                    println("    Align: extra = " + itoa(extra) + " adjust = " + itoa(adjust));
                                xpsn += adjust;
                            }
                        }
                    }
                }

                // The main-axis size is always the preferred size and is never shrunk, so
                // components can run past the far edge of the container.
                c.setBounds(xpsn, ypsn, cwidth, cheight);
                if (_trace)
                    println("    Bounds: X = " + itoa(xpsn) + " Y = " + itoa(ypsn) + " width = " + itoa(cwidth) + " height = " + itoa(cheight));

                // Move position by the component size plus gap along the main axis.
                if (_orientation == HORIZONTAL)
                {
                    xpsn += cwidth;
                    xpsn += _gap;
                }
                else
                {
                    ypsn += cheight;
                    ypsn += _gap;
                }
            }
        }
    }

    /**
     * Converts Integer to String.
     * @param i The integer to be converted.
     * @return The converted integer.
     */
    static public String itoa(int i)
    {
        return new Integer(i).toString();
    }

    /**
     * Prints string and moves to next line.
     * Primarily used for tracing.
     * @param msg The string to be printed.
     */
    static public void println(Object msg)
    {
        System.out.println(msg);
    }
}
