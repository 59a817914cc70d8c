package com.garrefen.ui.editor.diagram;

import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Places StateDiagram nodes on a grid. Columns come from depth below the root and rows from
 * stacking subtrees; the two are swapped for a vertical layout. The grid cells are then turned
 * into pixel positions written back to each StateNode.
 */
public class NodeLayout {

    //////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////////

    public static final String code_id = 
        "$Id: NodeLayout.java,v 1.4 2009/03/06 20:16:05 jdoe Exp $";

    //////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * An state diagram with unpositioned state nodes.
     */
    StateDiagram _diagram;
    
    /**
     * True if the layout should be vertical.
     */
    boolean _vertical;
    
    /**
     * A list of simplified Node objects.
     */
    List _nodes;

    /**
     * Passed in so we can do more accurate string width calculations.
     */
    Graphics _graphics;
        
    /**
     * The system font width. Get rid of this.
     */
    public static final int FONT_WIDTH = 8;

    /**
     * The height of the font including leading.
     */
    public static final int FONT_HEIGHT = 17;
    
    /**
     * The height of a normal node image.
     */
    public static final int IMAGE_HEIGHT = 30;
    
    /**
     * The minimum width of a node.
     */
    public static final int MIN_WIDTH = 60;
    
    /**
     * The maximum row and column number.
     */
    int _rowCount;
    /**
     * Both counts are one past the highest index in use, so they size the width and height arrays.
     */
    int _columnCount;
    
    /**
     * Widths of each column.
     */
    int[] _columnWidths;
    
    /**
     * Heights of each row.
     */
    int[] _rowHeights;
    
    /**
     * Offsets of each column.
     */
    int[] _columnOffsets;
    
    /**
     * Offsets of each row.
     */
    int[] _rowOffsets;    

    //////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////////
    
    public NodeLayout(StateDiagram diagram, boolean vertical) {
        
        _diagram = diagram;
        _vertical = vertical;
        
        _graphics = SwingUtil.getGraphics(diagram);
    }
    
    //////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Layout the diagram. Fills in the x and y values in the associated
     * StateNode objects.
     * 
     * @throws GarrefenException The diagram must have a starting node.
     */
    public void layout() throws GarrefenException {
        
        // The walks only ever raise these counts, so each run starts them from zero.
        _rowCount = 0;
        _columnCount = 0;
                        
        // Convert StateNode objects to simpler Node objects.
        
        convertNodes();
        
        // A missing or empty diagram does nothing: nothing is thrown and no coordinates change.
        if ( _nodes != null && _nodes.size() > 0 ) {
            
            initLayout();
            
            // Get the root node; the starting node in the flow.
            
            Node root = findRoot();
            // Null only when no node is flagged root, no node is labelled "start", and no node is
            // parentless, as when every node lies on a cycle.
            if ( root == null )
                throw new GarrefenException("UI_EXCEPTION_6");
            
            // Walk from the root node laying out nodes in columns.
            
            walkHorizontal(root, null);

            // Walk from the root node laying out nodes in rows.
            
            resetTraversal();
            // The horizontal walk leaves every node it reached marked traversed, so the reset just
            // above must come first. Without it this walk would place only the root. Rows start at
            // 1 so that row 0 keeps meaning a node not yet placed.
            walkVertical(root, 1);
            
            // If layout is vertical, invert the layout.

            if ( _vertical )
                rotate();
            
            // Calculate column and row dimensions.
            
            calculateSizes();
            
            // Set the real x and y values on the original objects.
            
            assignCoordinates();
        }
    }
    
    private Node findRoot() {
                
        Node root = null;
        
        // Start with the root marked on the StateNode. This is optional.
        
        if ( _nodes != null ) {
            
            for ( int i = 0; i < _nodes.size(); i++ ) {
                
                Node n = (Node) _nodes.get(i);
                // An explicit root flag wins, and the first flagged node in diagram order is used.
                if ( n.getAttachment().isRoot() ) {
                    root = n;
                    break;
                }
            }
        }
        
        if ( root == null ) {
        
            // Look for the node that no other node points to.
            
            List roots = findRoots();
            // A single parentless node is taken as the start. With several, the choice falls to
            // the "start" label and then to list order.
            if ( roots.size() == 1 ) {
                
                root = (Node) roots.get(0);
            }
            
            // Look for the start node.
            
            if ( root == null ) {
    
                root = findNode("start");
            }
            
            /**
             * Nothing has been found to indicate where the root is, so just take 
             * the first one in the list that isn't the end node.
             */
            
            if ( root == null ) {
                
                Node end = findNode("end");
            
                // Take the first parentless node, but skip one labelled "end" when another exists.
                if ( roots.size() > 0 ) {
                    root = (Node) roots.get(0);
                    if ( root == end && roots.size() > 1 )
                        root = (Node) roots.get(1);
                }
            }
        }        
        return root;
    }

    /**
     * @return A list of Node objects with no parents.
     */
    private List findRoots() {
        
        List rv = new ArrayList();
        if ( _nodes != null ) {
            
            rv.addAll(_nodes);
            
            // Remove all nodes that are pointed to by anyone.
            
            Iterator it = _nodes.iterator();
            while ( it.hasNext() ) {
                Node node = (Node) it.next();
                List cons = node.getConnections();
                if ( cons != null ) {
                    Iterator it2 = cons.iterator();
                    while ( it2.hasNext() ) {
                        Node con = (Node) it2.next();
                        // Node does not override equals, so remove drops one entry by identity.
                        // Each Node is in _nodes once, so repeated edges to the same node are
                        // harmless.
                        rv.remove(con);
                    }
                }
            }
        }
        return rv;
    }
    
    /**
     * Reset traversal, row, column and layout height of every node.
     */
    public void initLayout() {
        
         int nodeCount = _nodes.size();
        
        for ( int i = 0; i < nodeCount; i++ ) {

            Node node = (Node) _nodes.get(i);            
            if ( node != null ) {
                    
                node.setTraversed(false);
                node.setRow(0);
                node.setColumn(0);
                node.setLayoutHeight(0);
            }
        }
    }
    
    /**
     * Reset node traversal so we can layout vertically.
     */
    public void resetTraversal() {
        
        int nodeCount = _nodes.size();
        
        for ( int i = 0; i < nodeCount; i++ ) {

            Node node = (Node) _nodes.get(i);            
            if ( node != null ) {
                    
                node.setTraversed(false);
           }
        }
    }
    
    /**
     * Flips everything for vertical layout.
     */
    public void rotate() {
        
        // Runs after both walks and before sizing, so calculateSizes indexes the arrays by the
        // swapped rows and columns. Row 0 and column 0 still mean unplaced after the swap.
        int nodeCount = _nodes.size();

        for ( int i = 0; i < nodeCount; i++ ) {

            Node node = (Node) _nodes.get(i);            
            
            if ( node != null ) {
                
                int col = node.getColumn();
                node.setColumn(node.getRow());
                node.setRow(col);
            }
        }
        
        // Swap these two.
        
        int rc = _rowCount;
        _rowCount = _columnCount;
        _columnCount = rc;
    }

    /**
     * Walk from a node all the way to every end node it can find.
     */
    private void walkHorizontal(Node node, Node prev) {
                
        // Assume no loops.
        
        node.setTraversed(true);
        
        // Set this the a column one after the parent node.
        
        int col = 1;
        if ( prev != null )
            col = prev.getColumn() + 1;

        // A node may be referenced more than once.
        
        int cur = node.getColumn();
        // Column 0 marks an unplaced node and col is at least 1, so a first visit always places
        // the node. A node is never moved to an earlier column.
        if ( cur != col && cur <= col ) {
            
            node.setColumn(col);
            
            // _columnCount stays one past the highest column in use, so it can size the width
            // array directly.
            if ( col >= _columnCount )
                _columnCount = col + 1;
            
            // Walk any children.
            
            List cons = node.getConnections();
            if ( cons != null ) {

                int size = cons.size();
                for ( int i = 0; i < size; i++ ) {

                    Node next = (Node) cons.get(i);
                    // A node is marked on entry and only unmarked nodes are walked, so each node
                    // is entered once. A back edge to an ancestor stops here, so cycles end. A
                    // node's column comes from the first depth-first path that reaches it.
                    if ( next != null && !next.isTraversed() )
                        walkHorizontal(next, node);
                }
            }
        }
    }
    
    /**
     * Calculates the number of rows a node spans including itself.
     */
    private int walkVertical(Node node, int row) {
        
        // Assume no loops.
        
        node.setTraversed(true);
        
        // A node may be referenced more than once.
        
        int cur = node.getRow();
        // Row 0 marks an unplaced node. A node placed through an earlier parent is not moved, and
        // it returns the height computed then.
        if ( cur <= 0 ) {
            
            // Assign a row relative to the parent.
            
            node.setRow(row);
            
            if ( row >= _rowCount )
                _rowCount = row + 1;

            // Walk any children. Calculate my height based on the sum
            // of the children heights.
            
            int height = 0;

            List cons = node.getConnections();
            if ( cons != null ) {

                int size = cons.size();
                for ( int i = 0; i < size; i++ ) {
                    Node next = (Node) cons.get(i);

                    // A child already given a row through another parent keeps that row and adds
                    // nothing to this node's height.
                    if ( next != null &&
                         next.getRow() == 0 &&
                         !next.isTraversed() ) {
                        
                        // Children stack downward. The first child shares this node's row, and
                        // each later child starts below the rows its earlier siblings took. A
                        // parent at row 1 with children of height 2 and 1 puts them on rows 1 and
                        // 3 and gets height 3. Connection order decides which child sits level
                        // with its parent.
                        walkVertical(next, row + height);
                        height += next.getLayoutHeight();
                    }
                }
            }
            
            // Always take up at least one row.
            
            if ( height == 0 )
                height = 1;
            
            // A leaf, or a node whose children were all placed elsewhere, still takes one row.
            node.setLayoutHeight(height);
        }
        
        // Return the height we calculated.
        
        return node.getLayoutHeight();
    }
    
    /**
     * Try to align transition lines as best we can. We do this iterately
     * until we either oscillate or cannot improve our layout.
     */
    private void balanceVertical() {
        
        int changes = 1;        
        int loops = 0;
        int max = 2;
 
        while ( changes > 0 && loops < max ) {

            // Center transitions.
            
            changes = balanceTransitions();
            
            // Center feeds on adjacent rows.
            
            if ( changes > 0 )
                changes = balanceFeeds(); 
            
            loops++;
        }        
    }
    
    /**
     * Pull nodes down so their transitions are on adjacent rows. We do this
     * iterately until we either oscillate or cannot improve our layout.
     */
    private int balanceTransitions() {

        int loops = 0;
        int changes = 0;
        int innerChanges = 1;
        
        while ( innerChanges > 0 ) {

            innerChanges = 0;
            for ( int i = 0; i < _nodes.size(); i++ ) {
                
                Node node = (Node) _nodes.get(i);
                List connections = node.getConnections();
                
                // Don't align nodes with no transitions.
                
                if ( connections != null ) {
                    
                    int min = -1;
                    int max = 0;
                    
                    // See where our targets are.
                    
                    for ( int j = 0; j < connections.size(); j++ ) {
                        
                        Node dest = (Node) connections.get(j);
                        int row = dest.getRow();
                        
                        if ( min < 0 || row < min )
                            min = row;
                        
                        if ( row > max )
                            max = row;
                    }

                    // Calculate the relative row to move ourselves to.
                    // We are trying to get close to the middle.
                    
                    int range = max - min + 1;
                    int center = range / 2;
                    int balanced = min + center;
                    
                    // If this is different than where we are, move us
                    // if it doesn't cause a row to moved up too much.
                    
                    int current = node.getRow();
                    if ( balanced > current ) {
                        
                        // Move us.
                    
                        node.setRow(balanced);
                        changes++;
                        innerChanges++;
                        
                        // Move all targets that are now on this row up one
                        // to come before us.
                        
                        if ( (range & 0x01) == 0 ) {
                        
                            for ( int j = 0; j < connections.size(); j++ ) {
                                
                                Node dest = (Node) connections.get(j);
                                if ( dest.getRow() >= balanced ) {
                                    
                                    int newRow = dest.getRow() + 1;
                                    if ( newRow >= _rowCount )
                                        _rowCount = newRow + 1;
                                    
                                    dest.setRow(newRow);
                                }
                            }
                        }
                    }
                }
            }

            loops++;
        }
        
        return changes;
    }
    
    /**
     * Pull feeds together so they surround a node. We do this
     * iterately until we either oscillate or cannot improve our layout.
     */
    private int balanceFeeds() {
        
        int loops = 0;
        int changes = 0;
        int innerChanges = 1;
        
        while ( innerChanges > 0 ) {

            innerChanges = 0;
            for ( int i = 0; i < _nodes.size(); i++ ) {
                
                Node node = (Node) _nodes.get(i);
                
                // Find the nodes that feed this node.
                
                List feeds = getFeeds(node);
                if ( feeds != null ) {
                    
                    int min = -1;
                    int max = 0;
                    
                    // See where the feeders are located.
                    
                    for ( int j = 0; j < feeds.size(); j++ ) {
                        Node src = (Node) feeds.get(j);
                        int row = src.getRow();
                        
                        if ( min < 0 || row < min )
                            min = row;
                        
                        if ( row > max )
                            max = row;
                    }

                    // Calculate the relative row to move ourselves to.
                    // We are trying to get close to the middle.
                    
                    int range = max - min + 1;
                    int center = range / 2;
                    int balanced = min + center;
                    
                    // If this is different than where we are, move us.
                    
                    int current = node.getRow();
                    if ( range > 1 && balanced > current ) {
                        
                        // Move us.
                    
                        node.setRow(balanced);
                        changes++;
                        innerChanges++;
                        
                        // Move all feeders that are now on this row and 
                        // below up one to come before us.
                        
                        if ( (range & 0x01) == 0 ) {
                        
                            for ( int j = 0; j < feeds.size(); j++ ) {
                                
                                Node src = (Node) feeds.get(j);
                                if ( src.getRow() >= balanced ) {
                                    
                                    int newRow = src.getRow() + 1;
                                    if ( newRow >= _rowCount )
                                        _rowCount = newRow + 1;
                                    
                                    src.setRow(newRow);
                                }
                            }
                        }
                    }
                }
            }

            loops++;
        }
        
        return changes;
    }

    /**
     * Find all nodes pointing to this node.
     */
    private List getFeeds(Node dest) {
        
        List feeds = new ArrayList();
        
        for ( int i = 0; i < _nodes.size(); i++ ) {
            
            Node node = (Node) _nodes.get(i);
            
            // Don't check ourselves.
        
            if ( node != dest ) {
                
                // Is the node we are looking at pointing to us?
            
                List connections = node.getConnections();
                if ( connections != null ) {
                    
                    for ( int j = 0; j < connections.size(); j++ ) {
                        
                        Node next = (Node) connections.get(j);
                        if ( next == dest ) {
                            
                            feeds.add(node);
                        }
                    }
                }
            }
        }
        
        return feeds;
    }
    
    /**
     * Nodes the walks never reached keep row 0 and column 0 and share the top-left cell. Every
     * other index is below the counts, so no lookup goes out of range.
     */
    private void calculateSizes() {
        
        _columnWidths = new int[_columnCount];
        _rowHeights = new int[_rowCount];
        
        int nodeCount = _nodes.size();

        // Each column and row takes the size of its largest node.
        
        for ( int i = 0; i < nodeCount; i++ ) {

            Node node = (Node) _nodes.get(i);            
            
            int width = getNodeWidth(node);
            int height = getNodeHeight(node);
            
            int cur = _columnWidths[node.getColumn()];
            if ( width > cur )
                _columnWidths[node.getColumn()] = width;
            
            cur = _rowHeights[node.getRow()];
            if ( height > cur )
                _rowHeights[node.getRow()] = height;
        }
        
        calculateOffsets();
    }
    
    /**
     * Every node gets height 49, so each row holding a node is 49 high and a row with none is 0.
     */
    private int getNodeHeight(Node node) {
        
        // TODO: Get real height from the image and font.
        
        int height = 49;
        
        return height;
    }
    
    /**
     * The width used for a column is the largest of the node's own width, its measured label plus
     * 20 pixels, and MIN_WIDTH. A 30-wide node whose label measures 50 gets 70. A label measuring
     * 20 gives 40, which is raised to 60.
     */
    private int getNodeWidth(Node node) {
       
        int width = node.getWidth();

        // Calculate how wide the name is and pick the greater of that
        // or the actual image width.
        
        String name = node.getName();
        if ( name != null ) {
                
            /*
             * Try to get a pretty accurate guess on the string width. 
             * Not sure what the nice way to do this would be. The
             * important thing is to get the column width calculated
             * correctly based on the largest x value in the column then
             * calculate the absolute start x value of the column.
             */
            
            int w = getNameWidthAccurate(name);
            if ( w > width )
                width = w; 
        }
        
        if ( width < MIN_WIDTH )
            width = MIN_WIDTH;
                    
        return width;
    }
    
    /**
     * Each offset array has one entry more than there are columns or rows; the last entry is the
     * far edge of the grid. Widths {0, 80, 100} give column offsets {20, 20, 100, 200}. When
     * column 0 holds no node, its width is 0 and column 1 starts at the same 20.
     */
    private void calculateOffsets() {
                
        _columnOffsets = new int[_columnWidths.length + 1];
        _rowOffsets = new int[_rowHeights.length + 1];

        // TODO: Get the offset and alignment values from _diagram.

        int horizPad = 0;
        int vertPad = 0;
        
        int last = 20;  // TODO: Need to support offsets of more than one node.
        int i;
        for ( i = 0; i < _columnWidths.length; i++ ) {
            
            _columnOffsets[i] = last;
            last += _columnWidths[i] + horizPad;
        }
        _columnOffsets[i] = last;
        
        last = 10;  // TODO: Need to support offsets of more than one node.
        for ( i = 0; i < _rowHeights.length; i++ ) {
            
            _rowOffsets[i] = last;
            last += _rowHeights[i] + vertPad;
        }
        _rowOffsets[i] = last;
    }
    
    private int getNameWidth(String name) {
        int width = 0;
        if ( name != null ) {
            int max = 0;
            int chars = 0;
            for ( int i = 0; i < name.length(); i++ ) {
                char ch = name.charAt(i);
                if ( ch != '\n' )
                    chars++;
                else {
                    if ( chars > max )
                    max = chars;
                    chars = 0;
                }
            }
            
            if ( chars > max )
                max = chars;

            width = max * FONT_WIDTH;
        }
        return width;
    }
    
    /**
     * Adds 20 pixels of padding to the measured text width. Dimension.setSize with doubles rounds
     * the width up to a whole number.
     */
    public int getNameWidthAccurate(String name) {
        Dimension d = SwingUtil.getStringDimension(_graphics, null, name);
        
        // TODO: Go through all nodes and pick one of these values.

        d.setSize((d.getWidth() + 20), d.getHeight());
        
        return d.width;
    }
    
    // We need access to the image here.
    private void assignCoordinates() {

        // TODO: Get offset and alignment values from _diagram.

        int gridRowOffset = 0;
        int gridColOffset = 8;
        
        int nodeCount = _nodes.size();
    
        for ( int i = 0; i < nodeCount; i++ ) {

            Node node = (Node) _nodes.get(i);
            if ( node != null ) {
    
                // The node is top and left aligned within the grid cell 
                // with enough room for error in the state name.
        
                int x = gridColOffset + _columnOffsets[node.getColumn()];
                int y = gridRowOffset + _rowOffsets[node.getRow()];
                
                // Center
    
                int height = getNodeHeight(node);
                int rowheight = _rowHeights[node.getRow()];
                int delta = rowheight - height;
                // Every node and every occupied row is 49 high, so this shift is always 0.
                y += (delta / 2);
    
                int width = node.getWidth();
                int colwidth = _columnWidths[node.getColumn()];
                delta = colwidth - width;
                // Centering uses the node's own width, not the label-widened width. A column is at
                // least as wide as each member's own width, so delta is never negative. Column
                // offset 100, column width 120 and node width 30 give x = 8 + 100 + 45 = 153.
                x += (delta / 2);
                
                // StateNode ignores negative x and y. Both values here are at least the grid start
                // offsets, so they are always kept.
                node.setX(x);
                node.setY(y);
            }
        }
    }
    
    private void dumpCoordinates() {
        if ( _columnWidths != null ) {
            println("Column widths:");
            for ( int i = 0; i < _columnWidths.length; i++ ) {
                println("  " + Util.itoa(_columnWidths[i]));
            }
        }
        
        if ( _columnOffsets != null ) {
            println("Column offsets:");
            for ( int i = 0; i < _columnOffsets.length; i++ ) {
                println("  " + Util.itoa(_columnOffsets[i]));
            }
        }

        if ( _rowHeights != null ) {
            println("Row heights:");
            for ( int i = 0; i < _rowHeights.length; i++ ) {
                println("  " + Util.itoa(_rowHeights[i]));
            }
        }

        if ( _rowOffsets != null ) {
            println("Row offsets:");
            for ( int i = 0; i < _rowOffsets.length; i++ ) {
                println("  " + Util.itoa(_rowOffsets[i]));
            }
        }
    }
    
    public void println(String msg) {
        System.out.println(msg);
    }

    // Convert from StateNode objects to simpler Node objects.
    
    private void convertNodes() {
        
        // A fresh list on every run, so Node state from an earlier layout never carries over. Each
        // StateNode maps to exactly one Node, matched by identity. A destination outside the
        // diagram's own list still gets a Node. Connections with no destination node are left out.
        // Edge order follows the StateNode's connection order.
        _nodes = new ArrayList();
        
        if ( _diagram != null ) {
            
            List srcnodes = _diagram.getNodes();
            if ( srcnodes != null ) {
            
                for ( int i = 0; i < srcnodes.size(); i++ ) {
                    
                    StateNode srcnode = (StateNode) srcnodes.get(i);

                    Node newnode = findNode(srcnode);
                    if ( newnode == null ) {
                        
                        newnode = new Node(srcnode);        
                        _nodes.add(newnode);
                    }
                    
                    List cons = srcnode.getConnections();
                    if ( cons != null ) {

                        for ( int j = 0; j < cons.size(); j++ ) {
                        
                            StateDiagram.Connection c = (StateDiagram.Connection) cons.get(j);
                            StateNode dest = c.getDest();
                            if ( dest != null ) {
                            
                                Node destnode = findNode(dest);
                                if ( destnode == null ) {
                                    
                                    destnode = new Node(dest);
                                    _nodes.add(destnode);
                                }
                            
                                newnode.addConnection(destnode);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Matches on label and returns the first hit in list order. Nodes without a label never match.
     */
    private Node findNode(String name) {
        Node found = null; 
        if ( _nodes != null ) {
            for ( int i = 0; i < _nodes.size(); i++ ) {
                Node node = (Node) _nodes.get(i);
                if ( node.getName() != null && node.getName().equals(name) ) {
                    
                    found = node;
                    break;
                }
            }
        }
        
        return found;
    }
    
    private Node findNode(StateNode attached) {
        Node found = null; 
        if ( _nodes != null ) {
            for ( int i = 0; i < _nodes.size(); i++ ) {
                Node node = (Node) _nodes.get(i);
                if ( node.getAttachment() == attached ) {
                    
                    found = node;
                    break;
                }
            }
        }
        
        return found;
    }
    
    //////////////////////////////////////////////////////////////////////////
    //
    // Inner classes
    //
    //////////////////////////////////////////////////////////////////////////
    
    /**
     * A simplified node used internally for layout calculation.
     */
    public static class Node {
        
        /**
         * Layout state is kept apart from StateNode, so only x and y are written back. A row or
         * column of 0 means unplaced.
         */
        StateNode _inner;
        List _connections;
        boolean _traversed;
        int _row;
        int _column;
        int _layoutHeight;
        
        public Node(StateNode attached) {
            _inner = attached;
        }
        
        ////////////////////////////////////////////////////////////////////
        //
        // Layout state methods
        //
        ///////////////////////////////////////////////////////////////////
    
        public void addConnection(Node other) {
            
            if ( _connections == null )
                _connections = new ArrayList();
            
            _connections.add(other);
        }
        
        public List getConnections() { return _connections; }
        
        public void setTraversed(boolean traversed) { _traversed = traversed; }
        public boolean isTraversed() { return _traversed; }
        
        public int getColumn() { return _column; }
        public void setColumn(int column) { _column = column; }

        public int getRow() { return _row; }
        public void setRow(int row) { _row = row; }

        public int getLayoutHeight() { return _layoutHeight; }
        public void setLayoutHeight(int layoutHeight) { _layoutHeight = layoutHeight; }

        ////////////////////////////////////////////////////////////////////
        //
        // Pass-through methods
        //
        ///////////////////////////////////////////////////////////////////
    
        public void setAttachment(StateNode attachment) { _inner = attachment; }
        public StateNode getAttachment() { return _inner; }
 
        public String getName() { return _inner.getLabel(); }
 
        public int getWidth() { return _inner.getWidth(); }
        public int getHeight() { return _inner.getHeight(); }
        
        public void setX(int x) { _inner.setX(x); }
        public void setY(int y) { _inner.setY(y); }
    }
}
