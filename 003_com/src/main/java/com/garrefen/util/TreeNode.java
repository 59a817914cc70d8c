/*
 * Builds a rooted tree of key/value nodes in which each node holds an ordered child list and a
 * back-pointer to its parent. Lookups (containsKey, containsValue, get) match either on the node
 * and its direct children or recursively through the whole subtree below the node they are called
 * on, never upward. Both put methods refuse a key that already appears in the receiving subtree by
 * raising WouldCreateCycleException. toList flattens the subtree in pre-order depth-first or
 * level-by-level breadth-first order. Node equality, and so List.contains and List.remove on child
 * lists, depends only on the key.
 */
package com.garrefen.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TreeNode {
    public final static 
    String  code_id = 
    "$Id: TreeNode.java,v 1.3 2009/03/06 20:01:15 kd229373 Exp $";

    //
    // keeps a list of childNodes in this tree. multiple parents are
    // not supported, but can be simulated by resetting the parents 
    // as necessary
    //
    List        _children;   
    Object      _value;
    Object      _key;
    TreeNode    _parent;
    boolean     _touched;
    
    /**
     * Links both ways at once: the new node appends itself to the parent's child list, so a node
     * created with a parent needs no later put. Key checks are done only by put, which calls this
     * constructor after them.
     */
    public TreeNode (Object key, Object value, TreeNode parent) {
        _children = new ArrayList();
        _value = value;  // note that this can be null
        _key = key;
        _parent = parent;
        if (parent != null) {
            parent.getChildren().add(this);
        }
        setParent(parent);
    }
    
    public boolean isEmpty() {
        return _children.size() == 0;
    }
    
    public boolean containsKey(
        Object key, 
        boolean searchAllChildren
    ) {
        // The node itself is tested before its children, so with searchAllChildren the search is a
        // pre-order walk that stops at the first hit.
        if ( (_key != null) && (_key.equals(key))) return true;
        
        Iterator it = _children.iterator();
        while (it.hasNext()) {
            TreeNode child = (TreeNode) it.next();
            if (searchAllChildren) {
                if (child.containsKey(key, searchAllChildren))
                    return true;
            } else {
                // The shallow branch compares only direct children without recursing; for example,
                // top.containsKey("4", false) on the tree built in main is false although "4" is a
                // grandchild.
                if (child.getKey().equals(key)) 
                    return true;
            }
        }
        return false;
    }
    
    public boolean containsValue(
        Object value,
        boolean searchAllChildren
        ) {
        if ( (_value != null) && (_value.equals(value)) ) return true;
        
        Iterator it = _children.iterator();
        while (it.hasNext()) {
            TreeNode child = (TreeNode) it.next();
            if (searchAllChildren) {
                if (child.containsValue(value, searchAllChildren))
                    return true;
            } else {
                // The shallow branch calls equals on the child's value; a direct child with a
                // null value never matches, as in the deep branch.
                if ((child.getValue() != null) && child.getValue().equals(value)) 
                    return true;           
            }
        }
        return false;
    }

    public TreeNode get(
        Object key,
        boolean searchAllChildren
        ) {
        // Returns the first node in pre-order whose key equals the search key, starting with this
        // node itself; null means no match in the searched range.
        if ( (_key != null) && (_key.equals(key)) ) return this;
        
        Iterator it = _children.iterator();
        while (it.hasNext()) {
            TreeNode child = (TreeNode) it.next();
            if (searchAllChildren) {
                // A null from one child's subtree just moves on to the next sibling, so later
                // siblings are still searched.
                TreeNode node = child.get(key, searchAllChildren);
                if (node != null) 
                    return node;
            } else {
                if (child.getKey().equals(key)) 
                    return child;               
            }
        }
        return null;
    }
    
    //
    // access and update methods
    //
    public List getChildren() { return _children; }
    public Object getKey() { return _key; }
    public Object getValue() { return _value; }
    public void setValue(Object value) { _value = value; }
    public TreeNode getParent() { return _parent; }
    public void setParent(TreeNode parent) { _parent = parent; }
    public boolean getTouched() { return _touched; }
    public void setTouched(boolean touched) { _touched = touched; }
    /**
     * Climbs parent links until it reaches a node whose own parent is null. Example: from node 4
     * in main, parent goes to 2 and then to 1, which has no parent, so 1 is returned; a node with
     * no parent returns itself.
     */
    public TreeNode getTopNode() { 
        TreeNode parent = getParent(); 
        while (parent != null && parent.getParent() != null) {
            parent = parent.getParent();
        }
        if (parent == null) {
            return this;
        } else 
            return parent;
    }
    
    //
    // put creates a new TreeNode with the given key and value
    //
    public TreeNode put(
        Object key, 
        Object value
        ) throws 
            WouldCreateCycleException {

        // The check covers this node and every descendant, but not ancestors or siblings. Example:
        // on node 2 in main, put("3", ...) succeeds because 3 is a sibling, while put("4", ...)
        // throws.
        if (containsKey(key, true)) {
            StringBuffer sb = new StringBuffer();
            sb.append("Adding key ");
            sb.append(key.toString());
            sb.append(" to node ");
            sb.append(getKey().toString());
            sb.append(" would create a circular reference.");
            throw new WouldCreateCycleException(sb.toString());
        }
        
        // The constructor appends the new node to this node's child list; it is returned so
        // further children can be put on it.
        return new TreeNode(key, value, this);
    }
    
    //
    // put adds a pre-existing TreeNode as a the child of this
    // node
    //
    public void put(TreeNode child) 
    throws WouldCreateCycleException {

        //
        // already a member so return
        //
        if (getChildren().contains(child)) {
            // List.contains compares through equals, that is by key, so any direct child with an
            // equal key counts as present and the passed node is neither attached nor re-parented.
            return;
        }

        // Rejects the child if its key already occurs in this subtree, including this node's own
        // key.
        if (containsKey(child.getKey(), true)) {
            StringBuffer sb = new StringBuffer();
            sb.append("Adding key ");
            sb.append(child.getKey().toString());
            sb.append(" to node ");
            sb.append(getKey().toString());
            sb.append(" would create a circular reference.");
            throw new WouldCreateCycleException(sb.toString());
        }
    
        // An ancestor of this node cannot become its child either.
        for (TreeNode p = getParent(); p != null; p = p.getParent()) {
            // The walk compares by identity; attaching an ancestor below this node would make the
            // parent chain loop back on itself.
            if (p == child) {
                throw new WouldCreateCycleException("Adding key " + child.getKey().toString()
                    + " to node " + getKey().toString() + " would create a circular reference.");
            }
        }

        getChildren().add(child);
        // Only the back-pointer moves here; a previous parent still lists the node among its
        // children, which is how the shared children mentioned at the field can be simulated.
        child.setParent(this);
    }
    
    public TreeNode remove(Object key) {
        // Searches only the subtree under this node, so a key elsewhere in the tree gives null, as
        // main shows with "3" on node 2. The match is detached from its own parent, which may be
        // deeper than this node. A match with no parent is returned as it is. The removed node
        // keeps its parent pointer and children.
        TreeNode node = get(key, true);
        if ( (node != null) &&
             (node.getParent() != null) ) {
            TreeNode parent = node.getParent();
            parent.getChildren().remove(node);
        }
        return node;
    }
    
    public void clear() {
        // Drops only the direct child list; the former children keep their parent links.
        _children.clear();
    }

    //
    // depht-first or breadth-first toList  traversal
    //
    public List toList(boolean breadthFirst) {
        if (breadthFirst) return breadthFirst();
        
        // Pre-order: a node is added before its children, left to right; for the tree in main that
        // gives 1, 2, 4, 5, 3.
        List list = new ArrayList();
        depthFirst(list);
        return list;
    }
   
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        sb.append(_key.toString());
        sb.append(',');
        if (_value != null)
            sb.append(_value.toString());
        else
            sb.append("null");
        sb.append(']');
        return sb.toString();
    }

    private void depthFirst(List list) {
        list.add(this); // parent
        
        Iterator it = _children.iterator();
        while (it.hasNext()) {
            TreeNode child = (TreeNode) it.next();
            child.depthFirst(list);
        }
    }
    
    private List breadthFirst() {
        LinkedList queue = new LinkedList();
        ArrayList list = new ArrayList();
        
        // FIFO queue: each node is taken from the front and its children appended at the back, so
        // nodes come out level by level; for main's tree the order is 1, 2, 3, 4, 5.
        queue.addLast(this);
        while (queue.size() > 0) {
            TreeNode n = (TreeNode) queue.removeFirst();
            list.add(n);
            List children = n.getChildren();
            for(int i=0; i< children.size(); i++) {
                queue.addLast(children.get(i));
            }
        }
        return list;
    }
    
    /**
     * Equality is by key only, values ignored; two null keys count as equal.
     */
    public boolean equals (Object o) {
        if ( (o != null) &&
             (o instanceof TreeNode) ) {
            if (_key == null) {
                return (((TreeNode)o).getKey() == null);
            }
            return _key.equals(((TreeNode)o).getKey());
        }
        return false;
    }
    
    public static class WouldCreateCycleException extends Exception {
        WouldCreateCycleException(String msg) {
            super(msg);
        }
    }
    
    /**
     * Self-test that builds a five-node tree, checks both traversal orders, deep and shallow get,
     * and remove, then prints the remaining depth-first list or the first failure.
     */
    public static void main(String args[]) {

        //
        // create the following tree:
        //      1
        //     / \
        //    2   3
        //   / \
        //  4   5
        //
        String[] keys = { "1", "2", "3", "4", "5" };
        String[] depthTraversal = { "1", "2", "4", "5", "3" };
        Object values[] = { new Integer(1),
                            new Integer(2),
                            new Integer(3),
                            new Integer(4),
                            new Integer(5) };
        try {
            TreeNode top = new TreeNode(keys[0], values[0], null);
            TreeNode two = top.put(keys[1], values[1]);
            top.put(keys[2], values[2]);
            two.put(keys[3], values[3]);
            two.put(keys[4], values[4]);

            //
            // breadthFirst traversal
            //
            List list = top.toList(true);
            if (list.size() != keys.length)
                throw new GarrefenException("breadth first had wrong size");
            // The keys were added level by level, so breadth-first order matches the values array
            // index for index.
            for(int i=0; i< list.size(); i++) {
                if (!((TreeNode)list.get(i)).getValue().equals(values[i]))
                    throw new GarrefenException("breadth first had wrong order");
            }

            //
            // depthFirst traversal
            //
            list = top.toList(false);
            if (list.size() != keys.length)
                throw new GarrefenException("depth first had wrong size");
            for(int i=0; i< list.size(); i++) {
                if (!((TreeNode)list.get(i)).getKey().equals(depthTraversal[i]))
                    throw new GarrefenException("depth first had wrong order");
            }

            //
            // now test the get method searching the whole tree from
            // the top node
            //
            for ( int i=0; i< keys.length; i++ ) {
                TreeNode test = top.get(keys[i], true);
                if ((test == null) || (!test.getValue().equals(values[i])))
                    throw new GarrefenException("get got wrong item");
            }

            //
            // now test the get method searching only the node itself
            // and its direct children
            //
            for ( int i=0; i< 2; i++ ) {
                // Only indexes 0 and 1 are tested shallowly: key "1" is top itself and key "2" a
                // direct child, while "4" and "5" would give null here.
                TreeNode test = top.get(keys[i], false);
                if ((test == null) || (!test.getValue().equals(values[i])))
                    throw new GarrefenException("get got wrong item");
            }
            if (top.get("9", true) != null)
                throw new GarrefenException("get got item 9 which does not exist");

            //
            // test the remove method by removing node 4 from this tree
            // and verify that it is not in the tree any more
            //
            TreeNode test = top.get("2", true);
            if ((test.remove("3")) != null)
                throw new GarrefenException("remove got item 3 which is not a child of 2");
            if ((test.remove("4")) == null)
                throw new GarrefenException("remove did not return item 4 which is a child of 2");
            if (test.containsKey("4", true))
                throw new GarrefenException("remove did not remove item 4 which was just removed from 2");
            
            list = top.toList(false);
            // After node 4 is removed this prints [[1,1], [2,2], [5,5], [3,3]].
            System.out.println(list.toString());
        } catch (Throwable t) {
            System.out.println(t.toString());
        }
    }
}
