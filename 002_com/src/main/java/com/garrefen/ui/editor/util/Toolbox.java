/*
 * Panel that lists a ToolboxModel's set names as buttons, with a scrollable Diagram between them
 * that draws the selected set's items and lets them be dragged out. Clicking a set's button
 * selects that set and rebuilds the layout. Buttons up to and including the selected set go in the
 * north, the diagram in the centre and the rest in the south. Sorting, when turned on, is done on
 * the model's item lists, and resizing the panel calls enableDrag on the current diagram.
 */
package com.garrefen.ui.editor.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Toolbox extends JPanel 
                     implements ActionListener, ComponentListener
{
    public static final String code_id =
        "$Id: Toolbox.java,v 1.5 2008/11/05 21:57:19 jdoe Exp $";

    public static final Color COLOR_BACKGROUND = Color.white;

    transient ToolboxModel _model;

    Diagram _diagram;
    /**
     * Sorting happens only in setModel or when this is turned on; turning it off does not restore
     * the earlier order, and neither call repaints.
     */
    boolean _sorted;
    boolean _trace;

    public Toolbox()
    {
        this(null);
    }

    public Toolbox(ToolboxModel model)
    {
        setLayout(new BorderLayout());
        setModel(model);
        addComponentListener(this);
    }

    /**
     * A null model leaves the panel empty after the rebuild.
     */
    public void setModel(ToolboxModel model)
    {
        _model = model;
        if (_sorted && _model != null) _model.sort();
        rebuildLayout();
    }

    public void setSorted(boolean sorted) 
    {
        _sorted = sorted;
        if (_sorted && _model != null) _model.sort();
    }

    public void setTrace(boolean trace)
    {
        _trace = trace;
    }

    /**
     * The button's action command is taken as the set name; clicking the set that is already
     * selected does nothing, so no rebuild is done.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (_model != null) {
            String setname = e.getActionCommand();
            if (!_model.isSelected(setname)) {
                _model.setSelectedSet(setname);
                rebuildLayout();
            }
        }
    }

    public void componentHidden(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}

    /**
     * enableDrag creates the diagram's Dragable only once, so repeated resizes add nothing
     * further.
     */
    public void componentResized(ComponentEvent e) 
    {
        if (_diagram != null) _diagram.enableDrag();
    }

    public void componentShown(ComponentEvent e) {}

    /**
     * A new Diagram is built on every rebuild, so its cached preferred size and its Dragable never
     * carry over from an earlier selection.
     */
    private void rebuildLayout()
    {
        removeAll();

        if (_model != null) {
            List sets = _model.getSetNames();
            // getSelectedSet picks the first set when none is selected, and it returns non-null
            // only when the set list exists, so sets is non-null inside the branch below.
            String selected = _model.getSelectedSet();
            if (selected != null) {
                JPanel top = new JPanel();
                top.setLayout(new VerticalLayout(true));
                add(top, BorderLayout.NORTH);   
    
                JPanel bottom = new JPanel();
                bottom.setLayout(new VerticalLayout(true));
                add(bottom, BorderLayout.SOUTH);

                // Buttons up to and including the selected set go on top,
                // the rest below the diagram.
                boolean selectedFound = false;
                for (int i = 0; i < sets.size(); i++) {
                    String name = (String)sets.get(i);
                    JButton button = new SmallButton(name);
                    button.addActionListener(this);
                    if (selectedFound)
                        bottom.add(button);
                    else {
                        // With sets A, B and C and B selected, A goes on top, B goes on top and
                        // sets the flag, and C goes to the bottom.
                        selectedFound = selected.equals(name);
                        top.add(button);
                    }
                }

                _diagram = new Diagram(_model);
                add(new JScrollPane(_diagram), BorderLayout.CENTER);

                _diagram.enableDrag();
            }
        }

        // The children were replaced after the panel may already be showing, so it must be laid
        // out and painted again.
        revalidate();
        repaint();
    }

    /**
     * Draws the selected set's items one per row and acts as the drag handler, mapping a drag's
     * start point back to an item; as an inner class it reads the Toolbox's trace flag.
     */
    public class Diagram extends JPanel
                         implements Dragable.Handler
    {
        /**
         * Row geometry: 20-pixel rows, text 20 pixels to the right of an icon, a 2-pixel top
         * margin and 8 pixels of spare width on the right.
         */
        int _itemHeight = 20;
        int _textOffset = 20;
        int _topMargin = 2;
        int _rightMargin = 8;

        transient ToolboxModel _model;
        Dimension _preferredSize;
        transient Dragable _dragable;

        public Diagram(ToolboxModel model)
        {
            super();
            _model = model;
            setBackground(COLOR_BACKGROUND);
        }

        /**
         * The trace flag is copied when the Dragable is created, so a later setTrace does not
         * reach an existing Dragable.
         */
        public void enableDrag()
        {
            if (_dragable == null) {
                _dragable = new Dragable(this);
                _dragable.setTrace(_trace);
            }
        }

        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            FontMetrics fm = getFontMetrics(getFont());
            if (_model != null) {
                List items = _model.getSelectedItems();
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        ToolboxModel.Item item = 
                            (ToolboxModel.Item)items.get(i);

                        drawItem(g, fm, item, i);
                    }
                }
            }
        }

        private void drawItem(Graphics g, FontMetrics fm, 
                              ToolboxModel.Item item, int index)
        {
            // For index 3, the row starts at y = 2 + 3*20 = 62, and the text baseline is one font
            // ascent below that.
            int y = _topMargin + index * _itemHeight;
            int x = 0;

            // Text moves right only when there is an icon; drawImage fills transparent pixels with
            // the white background.
            if (item.image != null) {
                g.drawImage(item.image, x, y, COLOR_BACKGROUND, null);
                x += _textOffset;
            }

            if (item.name != null) {
                y += fm.getAscent();
                g.drawString(item.name, x, y);
            }
        }

        /**
         * Reverses the row arithmetic of drawItem: a drag starting at y = 45 gives (45 - 2) / 20 =
         * 2, the third item. Points at or above the top margin, and rows past the last item, give
         * null. An item with no payload object is dragged as its name.
         */
        public Object getDragableObject(DragGestureEvent e)
        {
            Object object = null;

            if (_model != null) {
                Point p = e.getDragOrigin();
                if (p.y > _topMargin) {
                    int index = (p.y - _topMargin) / _itemHeight;
                    ToolboxModel.Item item = _model.getItem(index);
                    if (item != null) {
                        object = item.object;
                        if (object == null) object = item.name;
                    }
                }
            }
            if (_trace) System.out.println("Toolbox.getDragableObject: " + object);
            return object;
        }

        public void dragDropEnd(DragSourceDropEvent e)
        {
            if (_trace) System.out.println("Toolbox.dragDropEnd");
        }

        /**
         * Computed once and cached. It measures every set, not only the selected one, with room
         * for at least 10 rows, and it needs a non-null model. A widest name of 120 pixels gives a
         * width of 20 + 8 + 120 = 148 when that exceeds the base width, and the height is the base
         * height plus rows*20.
         */
        public Dimension getPreferredSize()
        {
            if (_preferredSize == null) {
                Dimension base = super.getPreferredSize();
                FontMetrics fm = getFontMetrics(getFont());
                int maxwidth = base.width;
                int maxrows = 10;
                List sets = _model.getSets();
                if (sets != null) {
                    for (int i = 0; i < sets.size(); i++) {
                        ToolboxModel.ItemSet set = 
                            (ToolboxModel.ItemSet)sets.get(i);
                        List items = set.items;
                        if (items != null) {
                            int rows = items.size();
                            if (rows > maxrows) maxrows = rows;
                            for (int j = 0; j < rows; j++) {
                                ToolboxModel.Item item = 
                                    (ToolboxModel.Item)items.get(j);
                                int width = _textOffset + _rightMargin;
                                if (item.name != null)
                                    width += fm.stringWidth(item.name);
                                if (width > maxwidth) maxwidth = width;
                            }
                        }
                    }
                }

                int height = maxrows * _itemHeight;
                _preferredSize = new Dimension(maxwidth, base.height + height);
            }
            return _preferredSize;
        }
    }
}
