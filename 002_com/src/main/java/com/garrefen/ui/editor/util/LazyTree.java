package com.garrefen.ui.editor.util;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A utility class for lazily populating tree nodes.  In order to use the
 * support:
 *
 * 1.  The tree node must implement the <code>Node</code> interface.
 *
 * 2.  The tree must call <code>addLazyTreeSupport</code> method.
 * 
 * Once these are implemented, when an unloaded node is about to expand,
 * the <code>loadData</code> method for the <code>Node</code> is called
 * and then the <code>installData</code> method is called.
 */
public class LazyTree
{
    public static final String code_id = "$Id: LazyTree.java,v 1.6 2008/11/05 21:57:19 devuser Exp $";

    public static interface Node extends TreeNode
    {
        boolean isLeaf();
        boolean isLoaded();
        
        Object loadData();
        void installData(Object data);
        
        String getWaitMessage();
    }
    
    /**
     * Add support to the tree whereby it is notified when nodes are
     * about to expand.  The load method is called in 'invokeWithStatus'
     * before the node expands, hence the use of a TreeWillExpandListener.
     */
    public static void addLazyTreeSupport(final JTree tree)
    {
        //
        // Add expanded listener
        //
        
        tree.addTreeWillExpandListener
        (
            new TreeWillExpandListener()
            {
                public void treeWillCollapse(TreeExpansionEvent event)
                {
                }
                
                // Runs before the tree expands, so children installed here are present when the
                // node first opens. Nodes that are not Node, or are already loaded, expand
                // unchanged.
                public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
                {
                    TreePath path = event.getPath();
                    
                    Object component = path.getLastPathComponent();
               
                    if (component instanceof Node)
                    {
                        final Node node = (Node)component;
                        
                        // This check gates the load, so a node must report loaded after
                        // installData or it loads again on every expansion.
                        if (!node.isLoaded())
                        {
                            // loadData runs through invokeWithStatus with the node's wait message,
                            // against the tree's owner window. installData is then called here
                            // with whatever loadData returned, outside invoke.
                            Object data = SwingUtil.invokeWithStatus
                            (
                                SwingUtil.getOwner(tree), 
                                node.getWaitMessage(), 
                                new SwingUtil.Invokable()
                                {
                                    public Object invoke()
                                    {
                                        return node.loadData();
                                    }
                                }
                            );

                            node.installData(data);
                        }
                    }
                }                
            }
        );    
    }
}
