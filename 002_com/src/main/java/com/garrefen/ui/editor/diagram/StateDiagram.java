package com.garrefen.ui.editor.diagram;

import com.garrefen.ui.editor.util.Dropable;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.GarrefenException;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A canvas of StateNodes joined by directed connections. It paints the nodes and their
 * connections, straight or angular and with optional arrowheads, and handles selection, dragging,
 * rubber-band selection, connecting and the popup menus. Subclasses tie the nodes to their own
 * objects through the hooks createNode, editNode, renameNode, deleteNode, connectNodes,
 * disconnectNodes and finishDrag, and supply the menus through getMenu and getNodeMenu.
 */
public class StateDiagram extends JPanel
                          implements MouseListener, MouseMotionListener {

    //////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: StateDiagram.java,v 1.1 2026/12/17 01:30:00 devuser Exp $";

    public static final Color COLOR_BACKGROUND = Color.white;
    public static final Color COLOR_NODE = new Color(0, 102, 204);
    public static final Color COLOR_TEXT = Color.black;
    public static final Color COLOR_CONNECTION = Color.darkGray;

    /**
     * Values for setArrowheads.
     */
    public static final int ARROWS_NONE = 0;
    public static final int ARROWS_OPEN = 1;
    public static final int ARROWS_FILLED = 2;

    /**
     * Length and half width of an arrowhead.
     */
    static final int ARROW_LENGTH = 10;
    static final int ARROW_WIDTH = 5;

    /**
     * Space kept to the right of and below the outermost node.
     */
    static final int MARGIN = 40;

    /**
     * How far right of its source an angular connection bends.
     */
    static final int ELBOW = 10;

    //////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////////

    List _nodes = new ArrayList();
    List _selections = new ArrayList();
    List _selectionListeners;

    boolean _angularConnections;
    int _arrowheads = ARROWS_OPEN;
    Dimension _preferredMinimum;

    StateNode _popupNode;
    Point _popupLocation;
    Point _mouseLocation;

    /**
     * The node under the mouse when a drag started, and the last drag point.
     */
    StateNode _dragNode;
    Point _dragPoint;
    boolean _dragged;

    DragBox _dragBox;

    /**
     * Set by menuConnect: the next click on another node connects the two.
     */
    StateNode _connectSource;
    DragLine _dragLine;

    //////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////////

    public StateDiagram() {

        setBackground(COLOR_BACKGROUND);
        setOpaque(true);
        addMouseListener(this);
        addMouseMotionListener(this);

        // Subclasses that accept drops get a drop target on the canvas.
        if ( this instanceof Dropable.Handler )
            new Dropable(this);

        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "rename");
        getActionMap().put("rename", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if ( _selections.size() == 1 )
                    promptRename((StateNode) _selections.get(0));
            }
        });
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getActionMap().put("cancel", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancelConnect();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Configuration
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Angular connections leave the source on its right side and run horizontally and
     * vertically into the destination's left side, as a tree drawn left to right.
     */
    public void setAngularConnections(boolean b) {
        _angularConnections = b;
        repaint();
    }

    public boolean isAngularConnections() { return _angularConnections; }

    /**
     * 0 draws no arrowheads, 1 open ones and 2 filled ones.
     */
    public void setArrowheads(int style) {
        _arrowheads = style;
    }

    public int getArrowheads() { return _arrowheads; }

    /**
     * The preferred size never goes below this.
     */
    public void setPreferredMinimum(Dimension d) {
        _preferredMinimum = d;
        revalidate();
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Nodes
    //
    //////////////////////////////////////////////////////////////////////////

    public void addNode(StateNode node) {

        if ( node != null && !_nodes.contains(node) ) {
            _nodes.add(node);
            revalidate();
            repaint();
        }
    }

    public List getNodes() { return _nodes; }

    /**
     * Matches on label and returns the first hit in list order.
     */
    public StateNode findNode(String name) {

        StateNode found = null;
        if ( name != null ) {
            for ( int i = 0; i < _nodes.size(); i++ ) {
                StateNode n = (StateNode) _nodes.get(i);
                if ( name.equals(n.getLabel()) ) {
                    found = n;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * The topmost node containing the point, that is the last one painted there.
     */
    public StateNode findNode(Point p) {

        StateNode found = null;
        if ( p != null ) {
            for ( int i = _nodes.size() - 1; i >= 0; i-- ) {
                StateNode n = (StateNode) _nodes.get(i);
                if ( n.contains(p.x, p.y) ) {
                    found = n;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Removes the node and every connection that leads to it. Subclasses that override this to
     * change their own model reach the plain removal through super.
     */
    public void deleteNode(StateNode node) {

        if ( node != null ) {
            _nodes.remove(node);
            for ( int i = 0; i < _nodes.size(); i++ ) {
                StateNode n = (StateNode) _nodes.get(i);
                List cons = n.getConnections();
                if ( cons != null ) {
                    for ( int j = cons.size() - 1; j >= 0; j-- ) {
                        Connection c = (Connection) cons.get(j);
                        if ( c.getDest() == node )
                            cons.remove(j);
                    }
                }
            }
            if ( node == _popupNode )
                _popupNode = null;
            if ( node == _connectSource )
                cancelConnect();
            if ( _selections.remove(node) )
                fireSelectionChanged();
            revalidate();
            repaint();
        }
    }

    public void clear() {

        _nodes.clear();
        _popupNode = null;
        _dragNode = null;
        _connectSource = null;
        _dragLine = null;
        if ( _selections.size() > 0 ) {
            _selections.clear();
            fireSelectionChanged();
        }
        revalidate();
        repaint();
    }

    /**
     * Resolves connections that were made by name before their destination was added.
     * Connections whose name still matches no node stay unresolved and are not drawn.
     */
    public void reconnect() {

        for ( int i = 0; i < _nodes.size(); i++ ) {
            StateNode n = (StateNode) _nodes.get(i);
            List cons = n.getConnections();
            if ( cons != null ) {
                for ( int j = 0; j < cons.size(); j++ ) {
                    Connection c = (Connection) cons.get(j);
                    if ( c.getDest() == null && c.getDestName() != null )
                        c.setDest(findNode(c.getDestName()));
                }
            }
        }
        repaint();
    }

    /**
     * Positions every node with a left to right NodeLayout.
     *
     * @throws GarrefenException No starting node could be found.
     */
    public void layoutNodes() throws GarrefenException {

        NodeLayout layout = new NodeLayout(this, false);
        layout.layout();
        revalidate();
        repaint();
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Selection
    //
    //////////////////////////////////////////////////////////////////////////

    public boolean isSelected(StateNode node) {
        return _selections.contains(node);
    }

    /**
     * A copy, in the order the nodes were selected.
     */
    public List getSelections() {
        return new ArrayList(_selections);
    }

    /**
     * A null node clears the selection.
     */
    public void setSelectedNode(StateNode node) {

        List nodes = null;
        if ( node != null ) {
            nodes = new ArrayList();
            nodes.add(node);
        }
        setSelectedNodes(nodes);
    }

    /**
     * A null list clears the selection. Listeners are told only when the selection changes.
     */
    public void setSelectedNodes(List nodes) {

        List neu = new ArrayList();
        if ( nodes != null ) {
            for ( int i = 0; i < nodes.size(); i++ ) {
                Object o = nodes.get(i);
                if ( o != null && !neu.contains(o) )
                    neu.add(o);
            }
        }

        if ( !neu.equals(_selections) ) {
            _selections = neu;
            repaint();
            fireSelectionChanged();
        }
    }

    public void addSelectionListener(SelectionListener l) {

        if ( _selectionListeners == null )
            _selectionListeners = new ArrayList();
        _selectionListeners.add(l);
    }

    public void removeSelectionListener(SelectionListener l) {

        if ( _selectionListeners != null )
            _selectionListeners.remove(l);
    }

    protected void fireSelectionChanged() {

        if ( _selectionListeners != null ) {
            List listeners = new ArrayList(_selectionListeners);
            for ( int i = 0; i < listeners.size(); i++ )
                ((SelectionListener) listeners.get(i)).selectionChanged(this);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Popup and mouse locations
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * The node the last popup menu was opened on, null for the background menu.
     */
    public StateNode getPopupNode() { return _popupNode; }

    /**
     * Where the last popup menu was opened, in diagram coordinates.
     */
    public Point getPopupLocation() { return _popupLocation; }

    /**
     * The mouse has moved on since the popup opened; put the mouse location back where the popup
     * was, so that actions placing objects at the mouse place them there.
     */
    public void restorePopupLocation() {

        if ( _popupLocation != null )
            _mouseLocation = new Point(_popupLocation);
    }

    /**
     * The last mouse location seen on the diagram, null before the mouse entered it.
     */
    public Point getMouseLocation() { return _mouseLocation; }

    //////////////////////////////////////////////////////////////////////////
    //
    // Menus
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * The menu for the diagram background.
     */
    public JPopupMenu getMenu() {
        return buildSpaceMenu();
    }

    /**
     * The menu for a node.
     */
    public JPopupMenu getNodeMenu() {
        return buildNodeMenu();
    }

    public JPopupMenu buildSpaceMenu() {

        JPopupMenu menu = new JPopupMenu();

        JMenuItem item = new JMenuItem("New");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuNew();
            }
        });
        menu.add(item);

        item = new JMenuItem("Layout");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    layoutNodes();
                }
                catch (GarrefenException ex) {
                    SwingUtil.displayError(ex);
                }
            }
        });
        menu.add(item);

        return menu;
    }

    public JPopupMenu buildNodeMenu() {

        JPopupMenu menu = new JPopupMenu();

        JMenuItem item = new JMenuItem("Connect");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuConnect();
            }
        });
        menu.add(item);

        item = new JMenuItem("Disconnect...");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuDisconnect();
            }
        });
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem("Edit...");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuEdit();
            }
        });
        menu.add(item);

        item = new JMenuItem("Rename...");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                promptRename(getPopupNode());
            }
        });
        menu.add(item);

        item = new JMenuItem("Delete");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuDelete();
            }
        });
        menu.add(item);

        return menu;
    }

    /**
     * Creates a node through createNode and centers it where the popup was opened.
     */
    public void menuNew() {

        StateNode node = createNode();
        if ( node != null ) {
            if ( _popupLocation != null )
                node.center(_popupLocation);
            addNode(node);
            setSelectedNode(node);
            revalidate();
            repaint();
        }
    }

    /**
     * Starts a connection from the popup node; the next click on another node finishes it, a
     * click elsewhere or Escape cancels it.
     */
    public void menuConnect() {

        StateNode node = _popupNode;
        if ( node != null ) {
            _connectSource = node;
            _dragLine = new DragLine(node.getCenterX(), node.getCenterY());
            Point p = (_mouseLocation != null) ? _mouseLocation : _popupLocation;
            if ( p != null )
                _dragLine.setEnd(p.x, p.y);
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            requestFocusInWindow();
            repaint();
        }
    }

    /**
     * Asks which outgoing connection of the popup node to remove; with only one it is removed
     * after a confirmation.
     */
    public void menuDisconnect() {

        StateNode node = _popupNode;
        if ( node == null )
            return;

        List dests = new ArrayList();
        List cons = node.getConnections();
        if ( cons != null ) {
            for ( int i = 0; i < cons.size(); i++ ) {
                StateNode dest = ((Connection) cons.get(i)).getDest();
                if ( dest != null && !dests.contains(dest) )
                    dests.add(dest);
            }
        }

        Window owner = SwingUtil.getOwner(this);
        if ( dests.size() == 0 ) {
            JOptionPane.showMessageDialog(owner, "'" + node.getLabel() + "' has no connections.");
            return;
        }

        String[] labels = new String[dests.size()];
        for ( int i = 0; i < labels.length; i++ )
            labels[i] = ((StateNode) dests.get(i)).getLabel();

        Object choice = JOptionPane.showInputDialog(owner, "Disconnect '" + node.getLabel() + "' from:",
                                                    "Disconnect", JOptionPane.QUESTION_MESSAGE,
                                                    null, labels, labels[0]);
        if ( choice != null ) {
            for ( int i = 0; i < labels.length; i++ ) {
                if ( choice.equals(labels[i]) ) {
                    disconnectNodes(node, (StateNode) dests.get(i));
                    break;
                }
            }
            revalidate();
            repaint();
        }
    }

    public void menuEdit() {

        if ( _popupNode != null )
            editNode(_popupNode);
    }

    public void menuDelete() {

        StateNode node = _popupNode;
        if ( node != null ) {
            deleteNode(node);
            repaint();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Hooks
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Makes the node for menuNew; null cancels. The node need not be added yet.
     */
    public StateNode createNode() {

        int n = _nodes.size() + 1;
        while ( findNode("State" + n) != null )
            n++;
        return new StateNode(this, "State" + n);
    }

    /**
     * Opens the node's own editor, modal, then lets the node react to the edit.
     */
    public void editNode(StateNode node) {

        if ( node != null ) {
            try {
                JDialog d = node.getEditor(SwingUtil.getOwner(this));
                if ( d != null ) {
                    SwingUtil.showWindow(d);
                    node.postEdit();
                }
            }
            catch (GarrefenException e) {
                SwingUtil.displayError(e);
            }
            repaint();
        }
    }

    public void renameNode(StateNode node, String name) {

        node.setLabel(name);
        repaint();
    }

    public void connectNodes(StateNode n1, StateNode n2) {

        n1.connect(n2);
        repaint();
    }

    public void disconnectNodes(StateNode n1, StateNode n2) {

        n1.disconnect(n2);
        repaint();
    }

    /**
     * Called after the user moved a node by dragging it.
     */
    public void finishDrag(StateNode node) {
    }

    private void promptRename(StateNode node) {

        if ( node != null ) {
            Object name = JOptionPane.showInputDialog(SwingUtil.getOwner(this), "Name:", "Rename",
                                                      JOptionPane.QUESTION_MESSAGE, null, null,
                                                      node.getLabel());
            if ( name != null && name.toString().trim().length() > 0
                 && !name.toString().trim().equals(node.getLabel()) ) {
                renameNode(node, name.toString().trim());
                repaint();
            }
        }
    }

    private void cancelConnect() {

        if ( _connectSource != null ) {
            _connectSource = null;
            _dragLine = null;
            setCursor(Cursor.getDefaultCursor());
            repaint();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Size
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Large enough to show every node and its label, and at least the preferred minimum.
     */
    public Dimension getPreferredSize() {

        int width = 0;
        int height = 0;
        for ( int i = 0; i < _nodes.size(); i++ ) {
            StateNode n = (StateNode) _nodes.get(i);
            int w = n.getX() + Math.max(n.getActualWidth(), n.getWidth());
            int h = n.getY() + Math.max(n.getActualHeight(), n.getHeight()) + SwingUtil.FONT_HEIGHT;
            String label = n.getLabel();
            if ( label != null ) {
                Dimension d = SwingUtil.getStringDimension(this, label);
                w = Math.max(w, n.getCenterX() + (d.width / 2));
            }
            if ( w > width )
                width = w;
            if ( h > height )
                height = h;
        }
        width += MARGIN;
        height += MARGIN;

        if ( _preferredMinimum != null ) {
            width = Math.max(width, _preferredMinimum.width);
            height = Math.max(height, _preferredMinimum.height);
        }
        return new Dimension(width, height);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Painting
    //
    //////////////////////////////////////////////////////////////////////////

    protected void paintComponent(Graphics g) {

        g.setColor(COLOR_BACKGROUND);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Connections first, so the nodes and their labels cover the line ends.
        for ( int i = 0; i < _nodes.size(); i++ ) {
            StateNode n = (StateNode) _nodes.get(i);
            List cons = n.getConnections();
            if ( cons != null ) {
                for ( int j = 0; j < cons.size(); j++ )
                    drawConnection(g, (Connection) cons.get(j));
            }
        }

        for ( int i = 0; i < _nodes.size(); i++ ) {
            StateNode n = (StateNode) _nodes.get(i);
            n.draw(g);
            if ( isSelected(n) ) {
                g.setColor(Color.red);
                g.drawRect(n.getX() - 2, n.getY() - 2, n.getActualWidth() + 3, n.getActualHeight() + 3);
            }
        }

        if ( _dragBox != null )
            _dragBox.draw(g);
        if ( _dragLine != null )
            _dragLine.draw(g);
    }

    private void drawConnection(Graphics g, Connection c) {

        StateNode src = c.getSource();
        StateNode dest = c.getDest();
        if ( src == null || dest == null )
            return;

        g.setColor(COLOR_CONNECTION);
        Rectangle sr = getBounds(src);
        Rectangle dr = getBounds(dest);

        int x1, y1, x2, y2;
        if ( _angularConnections && dr.x > sr.x + sr.width ) {
            // Right side of the source, a short way across, down or up, into the left side. The
            // bend stays near the source so the annotation fits on the run into the destination.
            x1 = sr.x + sr.width;
            y1 = src.getCenterY();
            x2 = dr.x;
            y2 = dest.getCenterY();
            int mid = x1 + Math.min(ELBOW, (x2 - x1) / 2);
            g.drawLine(x1, y1, mid, y1);
            g.drawLine(mid, y1, mid, y2);
            g.drawLine(mid, y2, x2, y2);
            drawArrowhead(g, mid, y2, x2, y2);
            drawAnnotation(g, c.getAnnotation(), mid + 3, y2 - 3);
        }
        else if ( src == dest ) {
            // A loop above the node.
            int d = 16;
            g.drawArc(src.getCenterX() - (d / 2), sr.y - d + 4, d, d, 315, 270);
            drawAnnotation(g, c.getAnnotation(), src.getCenterX() + d, sr.y - d + 4);
        }
        else {
            Point from = clip(sr, dest.getCenterX(), dest.getCenterY(), src.getCenterX(), src.getCenterY());
            Point to = clip(dr, src.getCenterX(), src.getCenterY(), dest.getCenterX(), dest.getCenterY());
            x1 = from.x;
            y1 = from.y;
            x2 = to.x;
            y2 = to.y;
            g.drawLine(x1, y1, x2, y2);
            drawArrowhead(g, x1, y1, x2, y2);
            drawAnnotation(g, c.getAnnotation(), (x1 + x2) / 2 + 3, (y1 + y2) / 2 - 3);
        }
    }

    private Rectangle getBounds(StateNode n) {
        return new Rectangle(n.getX(), n.getY(), Math.max(n.getActualWidth(), 1), Math.max(n.getActualHeight(), 1));
    }

    /**
     * The point where the line from outside (ox, oy) to the center (cx, cy) enters rectangle r.
     */
    private Point clip(Rectangle r, int ox, int oy, int cx, int cy) {

        double dx = ox - cx;
        double dy = oy - cy;
        if ( dx == 0 && dy == 0 )
            return new Point(cx, cy);

        double hw = r.width / 2.0;
        double hh = r.height / 2.0;
        double sx = (dx != 0) ? hw / Math.abs(dx) : Double.MAX_VALUE;
        double sy = (dy != 0) ? hh / Math.abs(dy) : Double.MAX_VALUE;
        double s = Math.min(Math.min(sx, sy), 1.0);
        return new Point((int) Math.round(cx + dx * s), (int) Math.round(cy + dy * s));
    }

    private void drawArrowhead(Graphics g, int x1, int y1, int x2, int y2) {

        if ( _arrowheads == ARROWS_NONE )
            return;

        double angle = Math.atan2(y2 - y1, x2 - x1);
        double bx = x2 - ARROW_LENGTH * Math.cos(angle);
        double by = y2 - ARROW_LENGTH * Math.sin(angle);
        int lx = (int) Math.round(bx + ARROW_WIDTH * Math.sin(angle));
        int ly = (int) Math.round(by - ARROW_WIDTH * Math.cos(angle));
        int rx = (int) Math.round(bx - ARROW_WIDTH * Math.sin(angle));
        int ry = (int) Math.round(by + ARROW_WIDTH * Math.cos(angle));

        if ( _arrowheads == ARROWS_FILLED ) {
            Polygon p = new Polygon();
            p.addPoint(x2, y2);
            p.addPoint(lx, ly);
            p.addPoint(rx, ry);
            g.fillPolygon(p);
        }
        else {
            g.drawLine(x2, y2, lx, ly);
            g.drawLine(x2, y2, rx, ry);
        }
    }

    private void drawAnnotation(Graphics g, String text, int x, int y) {

        if ( text != null && text.length() > 0 ) {
            Color c = g.getColor();
            g.setColor(COLOR_TEXT);
            g.drawString(text, x, y);
            g.setColor(c);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Mouse
    //
    //////////////////////////////////////////////////////////////////////////

    public void mousePressed(MouseEvent e) {

        Point p = e.getPoint();
        _mouseLocation = p;
        requestFocusInWindow();

        if ( e.isPopupTrigger() ) {
            showPopup(e);
            return;
        }
        if ( !SwingUtilities.isLeftMouseButton(e) )
            return;

        StateNode node = findNode(p);

        if ( _connectSource != null ) {
            StateNode src = _connectSource;
            cancelConnect();
            if ( node != null && node != src )
                connectNodes(src, node);
            revalidate();
            repaint();
            return;
        }

        if ( node != null ) {
            if ( e.isShiftDown() || e.isControlDown() ) {
                List l = getSelections();
                if ( l.contains(node) )
                    l.remove(node);
                else
                    l.add(node);
                setSelectedNodes(l);
            }
            else if ( !isSelected(node) )
                setSelectedNode(node);

            if ( e.getClickCount() == 2 ) {
                _popupNode = node;
                editNode(node);
            }
            else if ( isSelected(node) ) {
                _dragNode = node;
                _dragPoint = p;
                _dragged = false;
            }
        }
        else {
            if ( !e.isShiftDown() && !e.isControlDown() )
                setSelectedNode(null);
            _dragBox = new DragBox(p.x, p.y);
        }
    }

    public void mouseDragged(MouseEvent e) {

        Point p = e.getPoint();
        _mouseLocation = p;

        if ( _dragNode != null ) {
            int dx = p.x - _dragPoint.x;
            int dy = p.y - _dragPoint.y;
            if ( dx != 0 || dy != 0 ) {
                // Every selected node moves with the one under the mouse; none goes off the top
                // or left edge.
                for ( int i = 0; i < _selections.size(); i++ ) {
                    StateNode n = (StateNode) _selections.get(i);
                    if ( n.getX() + dx < 0 )
                        dx = -n.getX();
                    if ( n.getY() + dy < 0 )
                        dy = -n.getY();
                }
                for ( int i = 0; i < _selections.size(); i++ ) {
                    StateNode n = (StateNode) _selections.get(i);
                    n.setX(n.getX() + dx);
                    n.setY(n.getY() + dy);
                }
                _dragPoint = new Point(_dragPoint.x + dx, _dragPoint.y + dy);
                _dragged = true;
                repaint();
            }
        }
        else if ( _dragBox != null ) {
            _dragBox.setCorner(p.x, p.y);
            _dragBox.repaint(this);
        }
    }

    public void mouseReleased(MouseEvent e) {

        _mouseLocation = e.getPoint();

        if ( _dragNode != null ) {
            StateNode node = _dragNode;
            boolean moved = _dragged;
            _dragNode = null;
            _dragPoint = null;
            _dragged = false;
            if ( moved ) {
                finishDrag(node);
                revalidate();
                repaint();
            }
        }
        else if ( _dragBox != null ) {
            Rectangle r = _dragBox.getRectangle();
            _dragBox = null;
            if ( r.width > 1 || r.height > 1 ) {
                List l = getSelections();
                for ( int i = 0; i < _nodes.size(); i++ ) {
                    StateNode n = (StateNode) _nodes.get(i);
                    if ( r.intersects(getBounds(n)) && !l.contains(n) )
                        l.add(n);
                }
                setSelectedNodes(l);
            }
            repaint();
        }

        if ( e.isPopupTrigger() )
            showPopup(e);
    }

    public void mouseMoved(MouseEvent e) {

        _mouseLocation = e.getPoint();
        if ( _dragLine != null ) {
            _dragLine.setEnd(e.getX(), e.getY());
            _dragLine.repaint(this);
        }
    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    /**
     * Shows the node menu over a node, which is selected first when it was not, or the
     * background menu elsewhere.
     */
    protected void showPopup(MouseEvent e) {

        cancelConnect();
        _popupLocation = e.getPoint();
        _mouseLocation = e.getPoint();
        _popupNode = findNode(_popupLocation);

        JPopupMenu menu;
        if ( _popupNode != null ) {
            if ( !isSelected(_popupNode) )
                setSelectedNode(_popupNode);
            menu = getNodeMenu();
        }
        else
            menu = getMenu();

        if ( menu != null )
            menu.show(this, e.getX(), e.getY());
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Inner Classes
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * A directed connection from a source node to a destination node. A connection made by name
     * has no destination until StateDiagram.reconnect finds a node with that label.
     */
    public static class Connection {

        StateNode _source;
        StateNode _dest;
        String _destName;
        String _annotation;

        public Connection(StateNode src, StateNode dest) {
            _source = src;
            _dest = dest;
            if ( dest != null )
                _destName = dest.getLabel();
        }

        public Connection(StateNode src, String destName) {
            _source = src;
            _destName = destName;
        }

        public StateNode getSource() { return _source; }

        public StateNode getDest() { return _dest; }
        public void setDest(StateNode dest) { _dest = dest; }

        public String getDestName() { return _destName; }

        /**
         * Text drawn beside the connection, such as the argument name in a rule diagram.
         */
        public String getAnnotation() { return _annotation; }
        public void setAnnotation(String s) { _annotation = s; }
    }

    /**
     * Told whenever the diagram's selection changes.
     */
    public interface SelectionListener {
        public void selectionChanged(StateDiagram d);
    }
}
