/*
 * Tree node that holds a module, a display name and an optional icon, together with the user
 * object that DefaultMutableTreeNode provides. A node whose user object is null serves as a named
 * container. Lookups by object or by name walk the subtree depth first, while the parent, class
 * and top-level queries walk upward toward the model root.
 */
package com.garrefen.ui.editor.framework;

import com.garrefen.object.Configuration;
import com.garrefen.object.TaskDefinition;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class EditorTreeNode extends DefaultMutableTreeNode
{
    public static final String  code_id = "$Id: EditorTreeNode.java,v 1.6 2008/11/05 21:57:06 jdoe Exp $";
            
    private static final long serialVersionUID = 5688650202580779412L;

	/**
	 * Transient, so it is null after deserialization.
	 */
	transient Module _module;
    String     _name;
    ImageIcon  _icon;
    
    public EditorTreeNode( Module module, String name )
    {
        _module = module;
        _name = name;
    }
    
    public void setName( String name ) { _name = name; }
    
    public void setIcon( ImageIcon icon ) { _icon = icon; }
    
    public boolean getAllowsChildren() { return true; }
    
    /**
     * A node always allows children, so no node counts as a leaf, and even an empty node shows an
     * expand handle.
     */
    public boolean isLeaf() { return !getAllowsChildren(); }
    
    /**
     * The renderer and the cell editor show this name.
     */
    public String toString() { return getName(); }
    
    public Module getModule() { return _module; }
    
    /**
     * Skips container ancestors, whose user object is null, and returns the first ancestor that
     * holds an object. It returns null if there is none, which includes the hidden root.
     */
    public EditorTreeNode getRealParent()
    {
        EditorTreeNode parent = (EditorTreeNode)getParent();
        while ( (parent != null)  &&  (parent.getUserObject() == null) )
            parent = (EditorTreeNode)parent.getParent();
        
        return parent;
    }
    
    public Object getParentObject()
    {
        Object parent = null;
        EditorTreeNode pnode = getRealParent();
        if ( pnode != null )
            parent = pnode.getUserObject();
        
        return parent;
    }
    
    public String getName() { return _name; }
    
    public ImageIcon getIcon() { return _icon; }
    
    /**
     * True for a node directly under the model root, that is, a top-level row; the parent's parent
     * is then null.
     */
    public boolean isRoot() 
    {
        TreeNode parent = getParent();
        return parent.getParent() == null;
    }
    
    public EditorTreeNode getNode( Object obj )
    {
        EditorTreeNode found = null;

        Object o = getUserObject();
        // An identity match on either the user object itself or its unwrapped form counts, so a
        // search for an unwrapped object finds the node that holds its wrapper.
        if ( (o == obj)  ||  (FrameworkUtil.unwrap(o) == obj) )
            found = this;
        else
        {
            int count = getChildCount();
            // The loop stops at the first hit, so with duplicates the earliest node in pre-order
            // is returned.
            for ( int i = 0;  (i < count)  &&  (found == null); i++ )
            {
                EditorTreeNode child = (EditorTreeNode)getChildAt(i);
                found = child.getNode(obj);
            }
        }

        return found;
    }
    
    public EditorTreeNode getNodeByName( String name )
    {
        EditorTreeNode found = null;
        
        String thisName = getName();
        // The node itself is checked before its children, so a search can return the node it
        // started from.
        if ( (thisName != null)  &&  thisName.equals(name) )
            found = this;
        else
        {
            int count = getChildCount();
            for ( int i = 0;  (i < count)  &&  (found == null); i++ )
            {
                EditorTreeNode child = (EditorTreeNode)getChildAt(i);
                found = child.getNodeByName(name);
            }
        }
        
        return found;
    }
    
    public int getNodeIndex(EditorTreeNode node) 
    {
        int psn = -1;
        int count = getChildCount();
        for ( int i = 0;  i < count; i++ )
        {
            EditorTreeNode child = (EditorTreeNode)getChildAt(i);
            if ( child == node )
            {
                psn = i;
                break;
            }
        }
        
        return psn;
    }

    /**
     * Climbs to the top-level ancestor, the node whose parent has no parent. For a node three
     * levels below the hidden root, it returns the ancestor two levels up; called on the hidden
     * root itself, it returns null.
     */
    public EditorTreeNode getRootNode() 
    {
        TreeNode root = null;
        TreeNode node = this;
        while ( (root == null)  &&  (node != null) )
        {
            TreeNode parent = node.getParent();
            if ( parent == null )
                node = null;
            else if ( parent.getParent() == null  )
                root = node;
            else
                node = parent;
        }
        
        return (EditorTreeNode)root;
    }

    public Object getRootObject()
    {
        EditorTreeNode node = getRootNode();
        return (node != null) ? node.getUserObject() : null;
    }
    
    /**
     * Walks from this node upward, itself included, and returns the first node whose object or
     * extension has exactly the given class; a subclass does not match. Only Configuration and
     * TaskDefinition objects have their extension checked.
     */
    public EditorTreeNode getParentNode( Class clazz )
    {
        EditorTreeNode root = null;
        EditorTreeNode node = this;
        while ( (root == null)  &&  (node != null) )
        {
            Object o = node.getUserObject();
            if ( o != null )
            {
                if ( o.getClass() == clazz )
                    root = node;
                else
                {
	                if ( o instanceof Configuration )
	                    o = ((Configuration)o).getExtension();
	                else if ( o instanceof TaskDefinition )
	                    o = ((TaskDefinition)o).getExtension();
	
	                if ( (o != null)  &&  (o.getClass() == clazz) )
	                    root = node;
                }
            }
            
            node = (EditorTreeNode)node.getParent();
        }
        
        return root;
    }

    /**
     * Uses the same upward walk as getParentNode, but returns the object that matched; when only
     * the extension matched, the extension is returned rather than the node's object.
     */
    public Object getParentObject( Class clazz )
    {
        Object root = null;
        EditorTreeNode node = this;
        while ( (root == null)  &&  (node != null) )
        {
            Object o = node.getUserObject();
            if ( o != null )
            {
                if ( o.getClass() == clazz )
                    root = o;
                else
                {
	                if ( o instanceof Configuration )
	                    o = ((Configuration)o).getExtension();
	                else if ( o instanceof TaskDefinition )
	                    o = ((TaskDefinition)o).getExtension();
	
	                if ( (o != null)  &&  (o.getClass() == clazz) )
	                    root = o;
                }
            }
            
            node = (EditorTreeNode)node.getParent();
        }
        
        return root;
    }
    
    public boolean isContained( Object obj )
    {
        return getNode(obj) != null;
    }
    
    public void dumpTree()
    {
        StringBuffer b = new StringBuffer();
        dumpTree( b, 0 );
    }

    /**
     * One buffer is cleared and reused for every line. Each level of depth indents by two more
     * spaces, and a node with a user object prints as name, a colon, then the object's text.
     */
    private void dumpTree( StringBuffer b, int indent )
    {
        String name = getName();
        Object o = getUserObject();
        b.setLength(0);
        for ( int i = 0;  i < indent; i++ ) b.append(" ");
        b.append(name);
        if ( o != null )
        {
            b.append(": ");
            b.append(o.toString());
        }
        System.out.println(b.toString());
        
        int count = getChildCount();
        for ( int i = 0;  i < count; i++ )
        {
            EditorTreeNode child = (EditorTreeNode)getChildAt(i);
            child.dumpTree(b,indent+2);
        }
    }
}
