/*
 * Shows editor objects as a Swing tree of EditorTreeNode instances, under a hidden root, with
 * optional named container nodes that group items. Callers add, remove, move and replace nodes
 * through the DefaultTreeModel so that its listeners see each change, and they find nodes by the
 * user object each node holds. User actions go out to the shared EditorState: selection changes,
 * key bindings, popup menu items, double clicks and in-place renames all call into it. Each node's
 * Module builds the node for an item and may supply its own context menu; when it supplies none, a
 * default menu is shown.
 */
package com.garrefen.ui.editor.framework;

import com.garrefen.ui.editor.util.Dragable;
import com.garrefen.ui.editor.util.Dropable;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.GarrefenException;

import java.awt.Component;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class EditorTree extends JTree implements MouseListener
{
    public static final String          code_id = "$Id: EditorTree.java,v 1.10 2008/11/05 21:57:06 jdoe Exp $";
    
    private static final long serialVersionUID = 5096449810883721298L;

    /**
     * Transient, so it is not written when the tree is serialized and is null after the tree is
     * read back.
     */
    transient EditorState    _state;
    SpaceMenu               _spaceMenu;
    DefaultMenu             _defaultMenu;
    
    public EditorTree( EditorState state )
    {
        _state = state;
        
        // Asks the look and feel to draw angled connecting lines between parent and child rows,
        // where it supports this client property.
        putClientProperty("JTree.lineStyle", "Angled");
        
        CellRenderer tcr = new CellRenderer();
        // The stock leaf, open and closed icons are cleared, so a row shows only the icon its own
        // node supplies, or no icon at all.
        tcr.setLeafIcon(null);
        tcr.setOpenIcon(null);
        tcr.setClosedIcon(null);
        setCellRenderer(tcr);
        
        TreeSelectionModel tsm = getSelectionModel();
        // The same EditorState that receives the menu and key actions is told of every selection
        // change.
        tsm.addTreeSelectionListener(state);
        // Discontiguous mode lets control-click build up a selection of separate rows, which
        // mousePressed leaves to JTree's own handling.
        tsm.setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );

        EditorTreeNode root = new EditorTreeNode( null, "Objects" );
        setModel(new EditorTreeModel( _state, root ));
        
        // The root only holds the top-level nodes and is never drawn; showing root handles still
        // gives those top-level rows their expand handles.
        setRootVisible(false);
        setShowsRootHandles(true);
        setEditable(true);
        
        // Wrapping the renderer keeps the row's icon next to the text field while a name is
        // edited.
        setCellEditor(new DefaultTreeCellEditor(this,tcr,new CellEditor(this)));
        
        addMouseListener(this);
        
        _spaceMenu = new SpaceMenu();
        _defaultMenu = new DefaultMenu();
        
        // These bindings go into the map used while the tree itself has focus, so Delete and the
        // Ctrl shortcuts act only when the tree is focused.
        getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), "delete" );
        getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_C, InputEvent.CTRL_MASK ), "copy" );
        getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_X, InputEvent.CTRL_MASK ), "cut" );
        getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_V, InputEvent.CTRL_MASK ), "paste" );

        getActionMap().put( "delete", new AbstractAction() 
                {
                    public void actionPerformed( ActionEvent e )  { _state.menuDelete(); }
                } );
        getActionMap().put( "copy", new AbstractAction() 
                {
                    public void actionPerformed( ActionEvent e )  { _state.menuCopy(); }
                } );
        getActionMap().put( "cut", new AbstractAction() 
                {
                    public void actionPerformed( ActionEvent e )  { _state.menuCut(); }
                } );
        getActionMap().put( "paste", new AbstractAction() 
                {
                    public void actionPerformed( ActionEvent e )  { _state.menuPaste(); }
                } );
    }
    
    /**
     * Selects the object's row and opens the in-place editor on it; nothing happens if the object
     * has no node. This is the normal way a rename starts, because CellEditor refuses edits that
     * arrive with an event.
     */
    public void startEditingObjectName( Object userObject )
    {
        EditorTreeNode node = getNode(userObject);
        if ( node != null )
        {
            TreePath path = SwingUtil.getPath(this,node);
            setSelectionPath(path);
            startEditingAtPath(path);
        }
    }

    public static void println( Object msg )
    {
        System.out.println(msg.toString());
    }
    
    /**
     * Setting a fresh root on the model drops every node at once and fires a structure change, so
     * the view rebuilds without a remove event for each node.
     */
    public void clear()
    {
        EditorTreeModel model = (EditorTreeModel)getModel();
        
        model.setRoot(new EditorTreeNode( null, "Objects" ));

        repaint();
    }
    
    public EditorTreeNode addNode( Module module, Object item )
        throws GarrefenException
    {
        return addNode( module, null, null, item, -1 );
    }
    
    public EditorTreeNode addNode( Module module, EditorTreeNode parent, Object item )
        throws GarrefenException
    {
        return addNode( module, parent, null, item, -1 );
    }
    
    public EditorTreeNode addNode( Module module, EditorTreeNode parent, Object item, int index )
        throws GarrefenException
    {
        return addNode( module, parent, null, item, index );
    }
    
    /**
     * Builds the node for the item through its module and inserts it through the model. A null
     * parent means the hidden root. When a container name is given, the item goes under the first
     * node with that name found in the parent's subtree, and that container is created at the end
     * of the parent if it is not found. A null item adds nothing and returns null.
     */
    public EditorTreeNode addNode( Module m, EditorTreeNode parent, String containerName, Object item, int index )
        throws GarrefenException
    {
        EditorTreeNode neu = null;
        if ( item != null )
        {
            DefaultTreeModel model = (DefaultTreeModel)getModel();
            if ( parent == null )
                parent = (EditorTreeNode)model.getRoot();
            
            if ( containerName != null )
            {
                // The name search also checks the parent itself and every node below it, not only
                // its direct children.
                EditorTreeNode cnode = parent.getNodeByName( containerName );
                if ( cnode == null )
                {
                    cnode = new EditorTreeNode( m, containerName );
                    int psn = parent.getChildCount();
                    model.insertNodeInto( cnode, parent, psn );
                }
                parent = cnode;
            }
            
            neu = m.getTreeNode(item);
            
            int max = parent.getChildCount();
            // Any out-of-range index appends: with 3 children, both -1 and 5 become 3.
            if ( index < 0  ||  index > max )
                index = max;
            
            model.insertNodeInto( neu, parent, index );
            // Scrolls to and expands the path of the new node so it is visible straight after
            // insertion.
            SwingUtil.showNode(this, neu);
        }
        
        return neu;
    }

    public void removeNode( Object object )
    {
        removeNode(getNode(object));
    }
    
    public void removeNode( EditorTreeNode node )
    {
        if ( node != null )
        {
            DefaultTreeModel tm = (DefaultTreeModel)getModel();
            // Going through the model rather than the node fires the removal event that the JTree
            // needs to update its rows.
            tm.removeNodeFromParent(node);
        }
    }
    
    /**
     * Swaps the node with its neighbour above or below by removing it and reinserting it one slot
     * away. For a node at index 2 of 4 children, moving up puts it at 1 and moving down puts it at
     * 3. The first child cannot move up and the last cannot move down.
     */
    public void moveNode( EditorTreeNode node, boolean up )
    {
        if ( node != null )
        {
            DefaultTreeModel tm = (DefaultTreeModel)getModel();
            MutableTreeNode parent = (MutableTreeNode)node.getParent();

            int max   = tm.getChildCount(parent);
            int index = tm.getIndexOfChild( parent, node );
            if ( index >= 0 )
            {
                if ( up )
                {
                    if ( index > 0 )
                    {
                        tm.removeNodeFromParent( node );
                        tm.insertNodeInto( node, parent, index - 1 );
                    }
                }
                else
                {
                    if ( index < max - 1 )
                    {
                        tm.removeNodeFromParent( node );
                        tm.insertNodeInto( node, parent, index + 1 );
                    }
                }
            }

            repaint();
        }
    }
    
    public void moveNode( Object object, int position )
    {
        moveNode( getNode(object), position );
    }
    
    /**
     * Position counts slots after the node has been taken out. With children A B C, moving A to 2
     * gives B C A.
     */
    public void moveNode( EditorTreeNode node, int position )
    {
        if ( node != null )
        {
            DefaultTreeModel tm = (DefaultTreeModel)getModel();
            
            EditorTreeNode pnode = (EditorTreeNode)node.getParent();
            tm.removeNodeFromParent(node);
            tm.insertNodeInto(node,pnode,position);
        }
    }
    
    public EditorTreeNode replaceNode( Object old, Object neu )
    {
        return replaceNode( getNode(old), neu );
    }
    
    /**
     * Puts a freshly built node for the new object in the old node's slot, using the old node's
     * module to build it. It returns null when the node is null or cannot be found among its
     * parent's children.
     */
    public EditorTreeNode replaceNode( EditorTreeNode node, Object neu )
    {
        EditorTreeNode newnode = null;
        
        if ( node != null )
        {
            EditorTreeNode pnode = (EditorTreeNode)node.getParent();
            int psn = pnode.getNodeIndex(node);
            if ( psn >= 0 )
            {
                DefaultTreeModel tm = (DefaultTreeModel)getModel();
                
                Module m = node.getModule();
                newnode = m.getTreeNode(neu);
                
                tm.removeNodeFromParent(node);
                tm.insertNodeInto(newnode,pnode,psn);
            }
        }
        
        return newnode;
    }

    public EditorTreeNode getSelectedNode()
    {
        // With several rows selected, this is the row selected last.
        return (EditorTreeNode)getLastSelectedPathComponent();
    }

    /**
     * Searches depth first from the model root and compares user objects by identity, so an equal
     * but distinct object is not found.
     */
    public EditorTreeNode getNode( Object obj )
    {
        EditorTreeNode found = null;

        TreeModel model = getModel();
        if ( model != null )
        {
            EditorTreeNode root = (EditorTreeNode)model.getRoot();
            found = root.getNode(obj);
        }

        return found;
    }
    
    public EditorTreeNode selectObject( Object obj )
    {
        EditorTreeNode node = getNode(obj);
        if ( node != null )
            SwingUtil.selectNode(this,node); 
        
        return node;
    }
    
    /**
     * Adds the object's row to the current selection instead of replacing it; the result is null
     * if the object has no node.
     */
    public EditorTreeNode addSelectedObject( Object obj )
    {
        EditorTreeNode node = getNode(obj);
        if ( node != null )
            SwingUtil.addSelectedNode(this,node); 
        
        return node;
    }
    
    public void selectNode( EditorTreeNode node )
    {
        if ( node != null )
            SwingUtil.selectNode(this,node);
    }

    /**
     * Only makes the node visible, by scrolling and expanding its path; the selection is left as
     * it is.
     */
    public EditorTreeNode locateObject( Object obj )
    {
        EditorTreeNode node = getNode( obj );
        if ( node != null )
            SwingUtil.showNode(this,node);
        
        return node;
    }
    
    // mouse listener.
    
    public void mouseClicked(MouseEvent e) 
    {
        // The check uses the current selection rather than the clicked point; mousePressed has
        // already selected the row under the pointer by the time the click arrives.
        EditorTreeNode node = getSelectedNode();
        if ( node != null )
        {
            Object obj = node.getUserObject();
            if ( obj != null )
            {
                boolean allowDoubleClickEditing = true;
                // Container nodes have a null user object, so a double click on one opens nothing.
                if ( allowDoubleClickEditing  &&  (e.getClickCount() > 1) )
                    _state.editObject(node);
            }
        }
        
    }

    public void mousePressed(MouseEvent e)
    {
        // The path is null when the press lands on empty space below or beside the rows.
        TreePath path = getPathForLocation( e.getX(), e.getY() );
		if ( SwingUtil.isRightButton(e) )
		{
		    if ( path != null )
		    {
    	    	EditorTreeNode last = (EditorTreeNode)path.getLastPathComponent();
    	    	// A row that is already selected keeps the whole multi-row selection, so the popup
    	    	// acts on all selected items; an unselected row becomes the only selection.
    	    	if ( !isPathSelected(path) )
    	    		setSelectionPath( path );
    	    	
    	    	Module m = last.getModule();
    	    	
    	    	JPopupMenu menu = m.getTreeMenu(last);
    	    	if ( menu != null )
    	    	    menu.show(this, e.getX(), e.getY());
    	    	else
    	    	    _defaultMenu.show(this, e.getX(), e.getY());
		    }
		    else if ( _state.isTopLevelModifyEnabled() )
		    {
		        clearSelection();
		        _spaceMenu.show( this, e.getX(), e.getY() );
		    }
		}
		else if ( !e.isControlDown() )
    	    setSelectionPath( path );
        
    }

    public void mouseEntered(MouseEvent e) {  }

    public void mouseExited(MouseEvent e) {  } 
    
    public void mouseReleased(MouseEvent e) { } 

    // popup menu for empty space
    
    public class SpaceMenu extends JPopupMenu
    {
        public SpaceMenu()  { addItems(); }
        
        /**
         * Puts the state's New menu at the top when it provides one; Cut, Copy and Paste below it
         * call the same EditorState methods as the key bindings.
         */
        public void addItems()
        {
            JComponent c = _state.getNewMenu();
            if ( c != null )
                add(c);
            
            addSeparator();

            JMenuItem item = new JMenuItem("Cut");
            item.addActionListener( new ActionListener()
                    {
                        public void actionPerformed( ActionEvent e ) { _state.menuCut(); }
                    });
            add(item);
            
            item = new JMenuItem("Copy");
            item.addActionListener( new ActionListener()
                    {
                        public void actionPerformed( ActionEvent e ) { _state.menuCopy(); }
                    });
            add(item);
            
            item = new JMenuItem("Paste");
            item.addActionListener( new ActionListener()
                    {
                        public void actionPerformed( ActionEvent e ) { _state.menuPaste(); }
                    });
            add(item);
        }
    }
    
    
    public class DefaultMenu extends JPopupMenu
    {
        public DefaultMenu() { addItems(); }
        
        /**
         * The menu for a right-clicked node whose module offers no menu of its own. Every item
         * forwards to EditorState, which decides which objects the action applies to.
         */
        public void addItems()
        {
            JMenuItem item = new JMenuItem("Edit...");
            item.addActionListener( new ActionListener()
                    {
                        public void actionPerformed( ActionEvent e ) { _state.menuEdit(); }
                    });
            add(item);
            
            item = new JMenuItem("Copy");
            item.addActionListener( new ActionListener()
                    {
                        public void actionPerformed( ActionEvent e ) { _state.menuCopy(); }
                    });
            add(item);
            
            this.addSeparator();
            
            item = new JMenuItem("Save");
            item.addActionListener( new ActionListener()
                    {
                        public void actionPerformed( ActionEvent e ) { _state.menuSave(); }
                    });
            add(item);
            
            item = new JMenuItem("Reload");
            item.addActionListener( new ActionListener()
                    {
                        public void actionPerformed( ActionEvent e ) { _state.menuReload(); }
                    });
            add(item);
            
            item = new JMenuItem("Close");
            item.addActionListener( new ActionListener()
                    {
                        public void actionPerformed( ActionEvent e ) { _state.menuClose(); }
                    });
            add(item);
        }
    }
    
    private class CellRenderer extends DefaultTreeCellRenderer implements Dragable.Handler, Dropable.Handler
    {
        public CellRenderer() { }
        
        public Component getTreeCellRendererComponent( JTree tree, 
                Object value, 
                boolean sel, 
                boolean expanded, 
                boolean leaf, 
                int row, 
                boolean hasFocus )
        {
            // The call to super runs first because it sets the text from the node's toString and
            // sets one of the stock icons, which were cleared above; the node's own icon then
            // replaces it.
            super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
            
            if ( value instanceof EditorTreeNode )
            {
                EditorTreeNode node = (EditorTreeNode)value;
                ImageIcon icon = node.getIcon();
                if ( icon != null )
                    setIcon(icon);
            }
            
            return this;
        }
        
        // dnd
        
        public Object getDragableObject( DragGestureEvent e )
        {
            return null;
        }
        
        /**
         * Dropped data is only printed to standard output; the tree is left as it is.
         */
        public void drop(DropTargetDropEvent e, Object data) 
        {
            EditorTree.println("Drop " + data);
        }

        public void dragDropEnd(DragSourceDropEvent dsde) 
        {
            
        }
    }
    
    public static class CellEditor extends DefaultCellEditor
    {
        EditorTree _tree;
        
        public CellEditor( EditorTree tree )
        {
            super(new JTextField());
            
            _tree = tree;
        }

        /**
         * Refuses any edit that comes with an event, such as a mouse click. Only a start with no
         * event, like the startEditingAtPath call in startEditingObjectName, opens the editor.
         */
        public boolean isCellEditable(EventObject e)
        {
            return e == null;
        }
        
        public Component getTreeCellEditorComponent( JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row )
        {
            Component component = super.getTreeCellEditorComponent(tree,value,isSelected,expanded,leaf,row);
            if ( component instanceof JTextComponent )
            {
                JTextComponent textComp = (JTextComponent)component;
                // Selecting all of the current name lets typing replace it at once.
                textComp.selectAll();
            }
            
            return component;
        }
    }
    
    public static class EditorTreeModel extends DefaultTreeModel
    {
        private static final long serialVersionUID = 7412638208079364809L;

        transient EditorState _state;
        
        public EditorTreeModel( EditorState state, EditorTreeNode root )
        {
            super(root);
            _state = state;
        }
        
        /**
         * Unlike DefaultTreeModel, this does not store the typed string as the node's user object.
         * The rename goes to EditorState together with the real object, and nodeChanged then
         * repaints the row. An edit on a container node, whose user object is null, is not passed
         * on.
         */
        public void valueForPathChanged(TreePath path, Object newValue) 
        {
            EditorTreeNode node = (EditorTreeNode)path.getLastPathComponent();
            if ( (node.getUserObject() != null) && (newValue instanceof String) )
            {
                _state.handleTreeRenameObject( node.getUserObject(), (String)newValue );
            }
            nodeChanged(node);
        }
        
    }   
}
