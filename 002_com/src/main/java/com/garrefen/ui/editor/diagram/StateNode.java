/*
 * Models one node of a state diagram: its position, size, label, root flag and outgoing
 * connections, plus drawing, hit-testing and a modal editor dialog. Connections are kept as
 * StateDiagram.Connection objects in a list that is created on the first connect call, and their
 * order is the order NodeLayout walks children. NodeLayout reads the label, width, connections and
 * isRoot, then writes the computed position back through setX and setY. Label colour depends on
 * the owning diagram's selection, so the node must be built with a non-null diagram before draw is
 * called.
 */
package com.garrefen.ui.editor.diagram;

import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.GarrefenException;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StateNode {

    //////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: StateNode.java,v 1.3 2009/03/06 20:16:05 jdoe Exp $";

    //////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////////

    StateDiagram _diagram;
    int _x;
    int _y;
    /**
     * Default size of the drawn oval; getActualWidth and getActualHeight use these only when
     * getImage returns null.
     */
    int _width = 30;
    int _height = 30;
    String _label;
    boolean _hideLabel;   // TODO: Implement.
    public static final int LABEL_CENTER = 0;
    public static final int LABEL_BOTTOM = 1;
    /**
     * draw checks only for LABEL_CENTER, so any other value puts the label below the node.
     */
    int _labelPosition = LABEL_BOTTOM;
    /**
     * Stays null until the first connect call, and clearConnections sets it back to null, so
     * readers such as NodeLayout must handle a null list.
     */
    List _connections;
    Object _attachment;
    /**
     * NodeLayout.findRoot picks the first node with this flag as the layout's starting node before
     * trying any other rule.
     */
    boolean _root;

    //////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////////

    public StateNode(StateDiagram diagram) {

        _diagram = diagram;
    }
    
    public StateNode(StateDiagram diagram, int x, int y) {

        _diagram = diagram;
        // Constructors assign directly and skip the non-negative check that setX and setY apply.
        _x = x;
        _y = y;
    }
    
    public StateNode(StateDiagram diagram, String label) {

        _diagram = diagram;
        _label = label;
    }
    
    public StateNode(StateDiagram diagram, String label, int x, int y) {

        _diagram = diagram;
        _label = label;
        _x = x;
        _y = y;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////

    public StateDiagram getDiagram() { return _diagram; }

    public String getLabel() { return _label; }
    public void setLabel(String label) { _label = label; }
        
    public int getX() { return _x; }
    public void setLocation(Point p) {
        setX(p.x);
        setY(p.y);
    }
    /**
     * A negative value is ignored and the old position kept; for example, setX(-5) leaves _x
     * unchanged.
     */
    public void setX(int x) {
        if ( x >= 0 )
            _x = x;
    }

    public int getY() { return _y; }
    public void setY(int y) {
        
        if ( y >= 0 )
            _y = y;
    }

    public int getWidth() { return _width; }
    public void setWidth(int width) { _width = width; }

    public int getHeight() { return _height; }
    public void setHeight(int height) { _height = height; }

    public void setAttachment(Object attachment) { _attachment = attachment; }
    public Object getAttachment() { return _attachment; }

    /** 
     * Indicates that this node is the root of the tree.
     */ 
    public boolean isRoot() { return _root; }
    public void setRoot(boolean root) { _root = root; } 
    
    /**
     * Positions the node so that p is its centre, using the stored size rather than any image
     * size. For example, width 30 and p.x 10 gives 10 - 15 = -5, which is clamped to 0.
     */
    public void center(Point p) {
        
        _x = p.x - (getWidth() / 2);
        if ( _x < 0 )
            _x = 0;
            
        _y = p.y - (getHeight() / 2);
        if ( _y < 0 )
            _y = 0;
    }
    
    public StateDiagram.Connection connect(StateNode dest) {
        return connect(dest, -1);
    }
    
    /**
     * A psn from 0 to the current size inserts at that index; any other value, including the -1
     * used by the one-argument form, appends. Order matters because NodeLayout lays out children
     * in list order.
     */
    public StateDiagram.Connection connect(StateNode dest, int psn) {
        
        StateDiagram.Connection con = new StateDiagram.Connection(this, dest);
        if ( _connections == null )
            _connections = new ArrayList();
        
        if ( psn >= 0 && psn <= _connections.size() )
            _connections.add(psn, con);
        else
            _connections.add(con);
        
        return con;
    }

    public StateDiagram.Connection connect(String name) {
        return connect(name, -1);
    }
    
    public StateDiagram.Connection connect(String name, int psn) {
        
        StateDiagram.Connection con = new StateDiagram.Connection(this, name);
        if ( _connections == null )
            _connections = new ArrayList();
        
        if ( psn >= 0 && psn <= _connections.size() )
            _connections.add(psn, con);
        else
            _connections.add(con);
        
        return con;
    }
    
    /**
     * Matches by identity and removes only the first connection to dest, so a second connection to
     * the same node stays.
     */
    public void disconnect(StateNode dest) {
        
        if ( _connections != null ) {
            
            StateDiagram.Connection found = null;
            
            for ( int i = 0; i < _connections.size(); i++ ) {
                
                StateDiagram.Connection c = (StateDiagram.Connection) _connections.get(i);
                if ( c.getDest() == dest ) {
                    
                    found = c;
                    break;
                }
            }
            
            if ( found != null )
                _connections.remove(found);
        }
    }
    
    public List getConnections() { return _connections; }
    
    public void clearConnections() { _connections = null; }
    
    public Color getNodeColor() {
        return StateDiagram.COLOR_NODE;
    }
    
    /**
     * Selected nodes get a red label; this reads _diagram, so it must not be null.
     */
    public Color getLabelColor() {
        Color color = StateDiagram.COLOR_TEXT;
        if ( _diagram.isSelected(this) )
            color = Color.red;
        return color;
    }
    
    /**
     * Returning null makes draw paint an oval and makes the size methods fall back to _width and
     * _height.
     */
    public Image getImage() { return null; }

    /**
     * Draw this node on the given graphics context. This can be used to
     * draw directly on the diagram background or within the context of
     * a mouse drag drawing operation.
     */
    public void draw(Graphics g) {

        Image image = getImage();
        if ( image == null ) {
            
            g.setColor(getNodeColor());
            g.fillOval(_x, _y, _width, _height);
        }
        else
            g.drawImage(image, _x, _y, StateDiagram.COLOR_BACKGROUND, null);
        
        // Print the label text.
        
        String label = getLabel();
        if ( !_hideLabel && label != null ) {
            
            Dimension d = SwingUtil.getStringDimension(g, null, label);
            // The label is centred on the node horizontally and clamped to 0 so it never starts
            // left of the canvas.
            int x = getCenterX() - (d.width / 2);
            if ( x < 0 )
                x = 0;
            
            int y;
            // With LABEL_CENTER, centre plus a quarter of the text height serves as the baseline.
            // Otherwise the baseline sits one text height below the node: _y 10, height 30 and
            // text height 16 give y = 56.
            if ( _labelPosition == LABEL_CENTER )
                y = getCenterY() + (d.height / 4);
            else {
                y = _y + getActualHeight();
                y += d.height;
            }
        
            // Since we draw this in enlarged nodes we need to cover
            // the background transition arrow.
            
            g.setColor(StateDiagram.COLOR_BACKGROUND);          
            // Uses y before the baseline lift, so the cleared box spans one text height ending at
            // y; in the example above it covers rows 40 to 56.
            g.fillRect(x, (y - d.height), d.width, d.height);

            int baseline = 3;

            // Raising the text by 3 keeps descenders inside the cleared box; in the example the
            // text is drawn at 53.
            y -= baseline;
            
            // Draw the text.
            
            g.setColor(getLabelColor());
            g.drawString(label, x, y);
        }            
    }
    
    /**
     * Image.getWidth(null) can return -1 while the image is still loading, which is why getCenterX
     * only halves a positive width.
     */
    public int getActualWidth() {
        
        int width = _width;
        
        Image image = getImage();
        if ( image != null )
            width = image.getWidth(null);
            
        return width;
    }
    
    public int getActualHeight() {
        
        int height = _height;
        
        Image image = getImage();
        if ( image != null )
            height = image.getHeight(null);
            
        return height;
    }

    /**
     * Get the x coordinate of the horizontal center of this node. This will
     * calculate the proper width based on the associated image dimensions.
     */
    public int getCenterX() {

        int width = getActualWidth();
        return _x + (width > 0 ? width / 2 : 0);
    }

    /**
     * Get the y coordinate of the vertical middle of this node. This will
     * calculate the proper height based on the associated image dimensions.
     * To calculate the vertical position to draw a label below a box state
     * node would be calculated as the bottom of the node plus the label height.
     */
    public int getCenterY() {
            
        int height = getActualHeight();
        return _y + (height > 0 ? height / 2 : 0);
    }

    /**
     * Bounds are inclusive: with _x 10 and width 30, x values 10 through 39 are inside and 40 is
     * not.
     */
    public boolean contains(int x, int y) {

        int width = getActualWidth();        
        int height = getActualHeight();        
        
        int maxx = _x + width - 1;
        int maxy = _y + height - 1;
        
        return ((_x <= x) && (_y <= y) && (maxx >= x) && (maxy >= y));
    }
    
    /**
     * The owner must be a JDialog or a JFrame, because any other Window type fails the cast to
     * JFrame.
     */
    public JDialog getEditor(Window owner) throws GarrefenException {

        JDialog d;
        if ( owner instanceof JDialog )
            d = new NodeEditor((JDialog) owner, this);
        else
            d = new NodeEditor((JFrame) owner, this);

        return d;
    }
    
    /**
     * Override this method to do any processing necessary after an edit.
     */
    public void postEdit() {}

    //////////////////////////////////////////////////////////////////////////
    //
    // Inner Classes
    //
    //////////////////////////////////////////////////////////////////////////
    
    public static class NodeEditor extends JDialog 
                                   implements ActionListener {
        
        // /////////////////////////////////////////////////////////////////
        //
        // Constructors
        //
        // /////////////////////////////////////////////////////////////////
        
        public NodeEditor(JFrame owner, StateNode node) {

            // The true argument makes the dialog modal, so it blocks input to its owner while
            // open.
            super(owner, true);
            
            init(node);
        }
        
        public NodeEditor(JDialog owner, StateNode node) {

            super(owner, true);
            
            init(node);
        }
        
        private void init(StateNode node) {
        
            // Enables window events on this dialog so they are delivered to it.
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            setResizable(false);       

            JPanel p = new JPanel();
            p.setLayout(new FlowLayout());
            
            getContentPane().add(p, null);
            setTitle(node.getLabel());
            
            JLabel l = new JLabel("No default editing panel for this node.");
                        
            p.add(l);
            
            // Sizes the dialog to fit the single label; because setResizable(false) comes first,
            // the user cannot resize it afterwards.
            pack();
        }
    
        // /////////////////////////////////////////////////////////////////
        //
        // Interface Implementation
        //
        // /////////////////////////////////////////////////////////////////
            
        /**
         * Capture events.
         */
        public void actionPerformed(ActionEvent e) {
            // Any action event received by this listener closes and disposes the dialog.
            dispose();
        }
    }
}
