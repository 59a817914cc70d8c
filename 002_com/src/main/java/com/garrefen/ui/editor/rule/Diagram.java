/*
 * Presents an expression tree of ExNode objects as an editable state diagram. Each ExNode gets a
 * Node, and connections run from parents to children, labelled with annotations from the rule
 * registry. Popup-menu commands and drag, connect and delete callbacks edit the ExNode tree held
 * in _node. rebuildLayout then throws away every diagram node and regenerates them from that root.
 * Root changes made through setRoot fire an EditEvent to registered listeners, and node edit
 * dialogs report back through objectDialogCommit.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExBlock;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.expression.ExRule;
import com.garrefen.expression.ExValueNode;
import com.garrefen.ui.editor.diagram.StateDiagram;
import com.garrefen.ui.editor.diagram.StateNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.lighthouse.RepositoryTreeSelector;
import com.garrefen.ui.editor.util.Icons;
import com.garrefen.ui.editor.util.Menus;
import com.garrefen.ui.editor.util.Menus.Item;
import com.garrefen.ui.editor.util.Menus.ItemDef;
import com.garrefen.ui.editor.util.ObjectDialog;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.GarrefenException;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class Diagram
    extends StateDiagram
    implements ActionListener, ObjectDialog.Handler
{
    public static final String code_id = 
        "$Id: Diagram.java,v 1.10 2008/11/05 21:57:16 jdoe Exp $";


    //////////////////////////////////////////////////////////////////////
    // 
    // Static
    //
    //////////////////////////////////////////////////////////////////////

    static public void println(String msg)
    {
        System.out.println(msg);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////

    transient Module	_module;	// parent
    /**
     * Source of truth for the diagram: every rebuild regenerates the diagram nodes from this root.
     * Most changes go through setRoot so listeners are told.
     */
    transient ExNode	_node;		// root of expression tree
    /**
     * Cleared by setObject and set by getPreferredSize, so the first size request after a rebuild
     * triggers one layout pass.
     */
    boolean		_layout;	// true when layout is complete
    /**
     * Stays null if the menu resource fails to load; every menu method checks for that and then
     * does nothing or returns null.
     */
    transient Menus	_menus;		// menu engine
    transient RuleRegistry	_reg;		// registry

    JPopupMenu		_baseMenu;	// base menu to append
    /**
     * Created lazily by addActionListener, so it is null until the first listener registers.
     */
    List                _actionListeners; // list of ActionListener objects


    //////////////////////////////////////////////////////////////////////
    //
    // Construction
    //
    //////////////////////////////////////////////////////////////////////

    public Diagram(Module module, ExNode node, JPopupMenu baseMenu)
    {
	super();
	setAngularConnections(true);

	_module = module;
	_reg = RuleRegistry.getRegistry();
	_baseMenu = baseMenu;

	// Builds the diagram nodes before the menus exist; building the diagram does not use the
	// menus.
	if (node != null)
	    setObject(node);

	try
	{
	    // A load failure is only printed, so the diagram still works without popup menus.
	    _menus = new Menus(Diagram.class, "DiagramMenus.xml", "DIAGRAM");
	    _menus.setActionListener(this);
	    _menus.setTipSource(_reg);
	}
	catch (GarrefenException e)
	{
	    println("ERROR: Unable to read menu resource file");
	    println(e.toString());
	}
    }

    public void addActionListener(ActionListener l)
    {
	if (_actionListeners == null)
	    _actionListeners = new ArrayList();
	_actionListeners.add(l);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////

    public ExNode getObject()
    {
	return _node;
    }

    /**
     * Discards every diagram node and recursively rebuilds them from the given root. Unlike
     * setRoot, it does not notify listeners.
     */
    public void setObject(ExNode node)
    {
	clear();
	_node = node;
	if (node != null)
	    addNode(null, node);
	_layout = false;
	invalidate();
    }

    /**
     * Sends the current root, which may be null after Clear, to all listeners as an EditEvent.
     */
    public void notifyListeners()
    {
	if (_actionListeners != null)
        {
	    SwingUtil.fireActionPerformed(_actionListeners, new EditEvent(this, _node));
        }
    }

    /**
     * Changes the root and notifies, but does not touch the diagram nodes; callers follow with
     * rebuildLayout or layoutNodes.
     */
    private void setRoot(ExNode node)
    {
	_node = node;
	notifyListeners();
    }

    public Dimension getPreferredSize()
    {
	// Lazy layout: after setObject only the first size request pays for layoutNodes.
	if (!_layout)
	{
	    layoutNodes();
	    _layout = true;

	}

	return super.getPreferredSize();
    }

    /**
     * Layout errors are shown to the user instead of being thrown to Swing callers.
     */
    public void layoutNodes()
    {
	try
	{
	   super.layoutNodes();
	}
	catch (GarrefenException e)
	{
	    SwingUtil.displayError(e);
	}
    }

    /**
     * setObject leaves _layout false, so the explicit layout here is followed by another one on
     * the next getPreferredSize.
     */
    public void rebuildLayout()
    {
	setObject(_node);
	layoutNodes();
    }

    /**
     * Depth-first build in which each child is created and connected in array order. Connection i
     * gets the registry function's annotation for argument i, and it gets none when the function
     * name is not registered.
     */
    private Node addNode(Node parent, ExNode xnode)
    {
	Node node = new Node(this, xnode);
	if (parent == null)
	    node.setRoot(true);
	addNode(node);

	ExNode[] children = xnode.getChildren();
	if (children != null)
	{
	    RuleRegistry.Function f = _reg.getFunction(xnode.getFunctionName());
	    for (int i = 0; i < children.length; i++)
	    {
		Node cn = addNode(node, children[i]);
		Connection c = node.connect(cn);

		if (f != null)
		    c.setAnnotation(f.getAnnotation(i));
	    }
	}

	return node;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Menus
    //
    //////////////////////////////////////////////////////////////////////

    public JPopupMenu getMenu()
    {
	// Rebuilt on every call so the items reflect the current context.
	return getFreshMenu("Space");
    }

    public JPopupMenu getNodeMenu()
    {
        return getFreshMenu("Node");
    }

    /**
     * Records a used item under the "Recent" submenu so it can be picked again quickly.
     */
    public void addRecent(ItemDef def)
    {
	if (_menus != null)
	    _menus.addMenuItem("Recent", def);
    }

    public void addMenuItem(ItemDef def)
    {
	if (_menus != null)
	    _menus.addMenuItem("Space", def);
    }

    /**
     * The source is assumed to be a menu Item. Anything not under "Space" is treated as a node
     * command and always counts as handled. Only unrecognised space items are passed on to the
     * outside listeners.
     */
    public void actionPerformed(ActionEvent event)
    {
	boolean handled = false;

	// This will be from an Item, pop it off and deal with it
	// If we can't deal, pass it along.

	Item item = (Item)event.getSource();
	if (item.hasParent("Space"))
	{
	    handled = spaceMenuAction(item);
	}
	else
	{
	    nodeMenuAction(item);
	    handled = true;
	}

	if (!handled)
	    SwingUtil.fireActionPerformed(_actionListeners, event);
    }

    private boolean spaceMenuAction(Item item)
    {
	boolean handled = true;

	ItemDef def = item.getDefinition();
	String name = def.getName();
	// Recognised so it counts as handled, even though it changes nothing.
	if (name.equals("Load Rules"))
	{
	    // nothing to do
	}
	else if (name.equals("select"))
	{
            ExpressionSelector es;

            // Propagate the dialog/frame to the new window.
            Window owner = SwingUtil.getOwner(this);
            // The selector's owner follows the window type holding the diagram; any other owner is
            // cast to JFrame.
            if (owner instanceof JDialog)
                es = new ExpressionSelector((JDialog) owner);
            else
                es = new ExpressionSelector((JFrame) owner);

            SwingUtil.showWindow(es);
        }
	else if (name.equals("Layout"))
	{
	    layoutNodes();
	    repaint();
	}
	else if (name.equals("Delete"))
	{
	    // Each selected node is removed from the ExNode tree only; the diagram is rebuilt once
	    // after all removals.
	    List l = getSelections();
	    if (l != null)
	    {
		for (int i = 0; i < l.size(); i++)
		{
		    Node node = (Node)l.get(i);
		    deleteNodeInternal(node);
		}
	    }
	    rebuildLayout();
	}
	else if (name.equals("Clear"))
	{
	    setRoot(null);
	    rebuildLayout();
	}
	else if (item.hasParent("New"))
	{
	    // The new node is first placed at the popup point, because insertNewNode picks its parent
	    // and child position from those coordinates.
	    ExNode xnode = makeNode(item, name);
	    if (xnode != null)
	    {
		Node node = new Node(this, xnode);
		Point p = getPopupLocation();
		node.setX((int)p.getX());
		node.setY((int)p.getY());
		addNode(node);

		boolean ok = true;
		if (_node == null)
		{
		    setRoot(xnode);
		    node.setRoot(true);
		    // Only a layout is needed here, since the node was just added to the diagram and is
		    // already its only root.
		    layoutNodes();
		}
		else
		{
		    ok = insertNewNode(node, xnode);

		    if (ok)
			rebuildLayout();
		}

		// The property editor opens only if the node actually joined the tree.
		if (ok)
		    autoEdit(xnode);
	    }

	}
	else
	{
	    // There shouldn't be anything else in this menu
	    handled = false;
	}

	return handled;
    }

    private void nodeMenuAction(Item item)
    {
	ItemDef def = item.getDefinition();
	String name = def.getName();
	if (name.equals("Edit..."))
	{
	    menuEdit();
	}
	else if (name.equals("Connect"))
	{
	    menuConnect();
	}
	else if (name.equals("Disconnect..."))
	{
	    menuDisconnect();
	}
	else if (name.equals("Delete"))
	{
	    menuDelete();
	}
	else if (name.equals("Unwrap"))
	{
	    Node node = (Node)getPopupNode();
	    if (node != null)
	    {
		ExNode xnode = node.getExNode();
		unwrap(xnode);
		rebuildLayout();
	    }
	}
	else if (item.hasParent("Wrap"))
	{
	    Node node = (Node)getPopupNode();
	    if (node != null)
	    {
		// Wrap, Replace and Insert choices are recorded as recent before the node is built. For
		// the "browse" item, makeNode returns null, so nothing happens here; Insert then finishes
		// later in insertRuleNode.
		addRecent(def);
		ExNode xnode = makeNode(item, name);
		if (xnode != null)
		{
		    wrap(node.getExNode(), xnode);
		    rebuildLayout();
		    autoEdit(xnode);
		}
	    }
	}
	else if (item.hasParent("Replace"))
	{
	    Node node = (Node)getPopupNode();
	    if (node != null)
	    {
		addRecent(def);
		ExNode xnode = makeNode(item, name);
		if (xnode != null)
		{
		    replace(node.getExNode(), xnode);
		    rebuildLayout();
		    autoEdit(xnode);
		}
	    }
	}
	else if (item.hasParent("Insert"))
	{
	    Node node = (Node)getPopupNode();
	    if (node != null)
	    {
		addRecent(def);
		ExNode xnode = makeNode(item, name);
		if (xnode != null)
		{
		    append(node.getExNode(), xnode);
		    rebuildLayout();
		    autoEdit(xnode);
		}
	    }
	}
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Node Handlers
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Make a node from a menu item.
     */
    private ExNode makeNode(Item item, String name)
    {
	// Three cases. An item under "Rules" yields an ExRule named after the item. "browse" starts a
	// repository dialog on a background thread and returns null; it does nothing under Wrap. Any
	// other name X is parsed as the empty element "<X/>". A parse failure is printed and returns
	// null.
	ExNode node = null;

	if (item.hasParent("Rules"))
	{
	    ExRule rule = new ExRule();
	    rule.setName(name);
	    node = rule;
	}
	else if (name.equals("browse"))
	{
	    if (!item.hasParent("Wrap"))
		new Thread(new RuleBrowser(item, getPopupLocation())).start();
	}
	else
	{
	    String xml = "<" + name + "/>";
	    try
	    {
		node = ExParser.parse(xml, false);
	    }
	    catch (GarrefenException e)
	    {
		println("ERROR: Unable to insert node");
		println(e.toString());
	    }
	}


	return node;

    }

    /**
     * Runs the repository dialog off the event thread. The popup item and location are captured at
     * creation, so the later insertion targets the point where the menu was opened.
     */
    private class RuleBrowser
	implements Runnable
    {
	final Item _item;
	final Point _location;

	public RuleBrowser(Item item, Point location)
	{
	    _item = item;
	    _location = location;
	}

	public void run()
	{
	    try
	    {
		String title = "Select Rule";
		final Window owner = SwingUtil.getOwner(Diagram.this);

		RepositoryTreeSelector sel =
		    RepositoryTreeSelector.getDialog(owner, title,
						     Lighthouse.AbstractType.RULE,
						     true);
		sel.setMultiSelect(false);
		SwingUtil.showWindow(sel);

		List list = sel.getSelections();
		if ((list != null) && (list.size() > 0))
		{
		    // Multi-select is turned off, so at most the first selection is used.
		    ObjectSource src = (ObjectSource)list.get(0);

		    final String name = src.getName();
		    Runnable installer = new Runnable()
			{
			    public void run()
			    {
				insertRuleNode(_item, _location, name);
			    }
			};
		    // The insertion changes the diagram, so it is handed back to the Swing event thread.
		    SwingUtilities.invokeLater(installer);
		}
	    }
	    catch (Throwable t)
	    {
		SwingUtil.displayError(t);
	    }
	}
    } // class RuleBrowser

    /**
     * Follows the same paths as the New and Insert menu actions, but opens no editor afterwards.
     * For Insert, the parent is the node found under the saved location.
     */
    private void insertRuleNode(Item item, Point location, String ruleName)
    {
	ExRule xnode = new ExRule();
	xnode.setName(ruleName);

	if (item.hasParent("New"))
	{
	    Node node = new Node(this, xnode);
	    node.setX((int)location.getX());
	    node.setY((int)location.getY());
	    addNode(node);

	    boolean ok = true;
	    if (_node == null)
	    {
		setRoot(xnode);
		node.setRoot(true);
		layoutNodes();
	    }
	    else
	    {
		ok = insertNewNode(node, xnode);

		if (ok)
		    rebuildLayout();
	    }
	}
	else if (item.hasParent("Wrap"))
	{
	    // Can't happen right now
	}
	else if (item.hasParent("Insert"))
	{
	    Node pnode = (Node)findNode(location);
	    if (pnode != null)
	    {
		append(pnode.getExNode(), xnode);
		rebuildLayout();
	    }
	}
	
    }

    /*
    ** The hard case.  Insert a new node onto the canvas.
    **
    ** If there is no root node then this becomes the root, 
    ** otherwise we have to search for a parent node and
    ** insert it.
    */
    private boolean insertNewNode(Node node, ExNode xnode)
    {
	boolean ok = true;
	Node pnode = getParent(node);
	if (pnode == null)
	{
	    SwingUtil.displayError("Unable to determine parent node");
	    ok = false;
	}
	else
	{
	    int index = 0;
	    List siblings = getChildNodes(pnode);
	    if (siblings != null)
	    {
		Node sibling = getClosestNode(siblings, node);
		int sibpsn = siblings.indexOf(sibling);
		if (sibling.getY() < node.getY())
		    index = sibpsn + 1;
		else
		    index = sibpsn;
	    }

	    RuleUtil.insertNode(pnode.getExNode(), xnode, index);
	}

	return ok;
    }

    /**
     * Returns connection targets in connection order, or null when there are none, so callers must
     * check for null.
     */
    private List getChildNodes(Node parent)
    {
	List children = null;
	List cons = parent.getConnections();
	if ((cons != null) && (cons.size() > 0))
	{
	    children = new ArrayList();
	    for (int i = 0; i < cons.size(); i++)
	    {
		Connection c = (Connection)cons.get(i);
		children.add(c.getDest());
	    }
	}

	return children;
    }

    /**
     * Used with left=true: it collects nodes strictly left of the given node and keeps those at
     * the largest such X. For example, with the node at X 200 and others at 50, 120 and 120, the
     * two at 120 are returned. Returns null when nothing qualifies.
     */
    private List getClosestNodes(Node node, boolean left)
    {
	List closest = null;

	List nodes = getNodes();
	if (nodes != null)
	{
	    List closer = new ArrayList();

	    int closestX = 0;
	    for (int i = 0; i < nodes.size(); i++)
	    {
		Node n = (Node)nodes.get(i);
		if (left)
		{
		    if (n.getX() < node.getX())
		    {
			// Capture the closest on the left, and all equal 
			// to it.
			closer.add(n);
			if (n.getX() > closestX)
			    closestX = n.getX();
		    }
		}
		else
		{
		    if (n.getX() > node.getX())
		    {
			// Capture the closest on the right, and all equal
			// to it.
			closer.add(n);
			if (n.getX() < closestX)
			    closestX = n.getX();
		    }
		}
	    }
	    
	    if (closer.size() > 0)
	    {
		closest = new ArrayList();
		for (int i = 0; i < closer.size(); i++)
		{
		    Node n = (Node)closer.get(i);
		    if (n.getX() == closestX)
			closest.add(n);
		}
	    }
	}

	return closest;
    }

    /**
     * Picks the smallest vertical distance, keeping the earlier node on ties because the
     * comparison is strict. Returns null for a null or empty list.
     */
    private Node getClosestNode(List nodes, Node node)
    {
	Node closest = null;
	if (nodes != null)
	{
	    for (int i = 0; i < nodes.size(); i++)
	    {
		Node n = (Node)nodes.get(i);
		if (closest == null)
		    closest = n;
		else
		{
		    // Pick the node closest to the new node in Y.
		    // This is assuming that the new node has been 
		    // nudged up or down slightly, otherwise this won't work.

		    int delta1 = Math.abs(node.getY() - closest.getY());
		    int delta2 = Math.abs(node.getY() - n.getY());
		    if (delta2 < delta1)
			closest = n;
		}
	    }
	}

	return closest;
    }

    /**
     * The parent is the node in the nearest column to the left that is vertically closest to the
     * node.
     */
    private Node getParent(Node node)
    {
	Node parent = null;
	List nodes = getClosestNodes(node, true);
	if (nodes != null)
	    parent = getClosestNode(nodes, node);

	return parent;
    }

    /**
     * The dialog reports back through objectDialogCommit, which replaces the node in the tree. The
     * diagram is rebuilt unless the dialog was canceled.
     */
    private void autoEdit(ExNode node)
    {
	try
	{
	    ObjectDialog ed;

            // Propagate the dialog/frame to the new window.
            Window owner = SwingUtil.getOwner(this);
            if (owner instanceof JDialog)
                ed = new NodeDialog((JDialog) owner, _module, node, _menus);
            else
                ed = new NodeDialog((JFrame) owner, _module, node, _menus);

	    ed.setHandler(this);
	    
	    SwingUtil.showWindow(ed);
	    if (!ed.isCanceled())
		rebuildLayout();
	}
	catch (Throwable t)
	{
	    SwingUtil.displayError(t);
	}
    }

    /**
     * Wrap a node with the given new element.
     */
    private void wrap(ExNode node, ExNode wrapper)
    {
	// The original parent is read before the node is put under the wrapper. If the node is the
	// root, the wrapper becomes the new root. A node with no parent that is not the root is not
	// linked anywhere.
	ExNode parent = node.getParent();
	wrapper.addChild(node);
	if (_node == node)
	{
	    setRoot(wrapper);
	}
	else
	{
	    if (parent != null)
		RuleUtil.replaceNode(parent, node, wrapper);
	}
    }

    /**
     * Swap out a node with the given new element.
     * The node is not modified.
     */
    private void replace(ExNode node, ExNode wrapper)
    {
	ExNode parent = node.getParent();
	// The wrapper takes over the node's children array.
	wrapper.setChildren(node.getChildren());
	if (_node == node)
	{
	    setRoot(wrapper);
	}
	else
	{
	    if (parent != null)
		RuleUtil.replaceNode(parent, node, wrapper);
	}
    }

    /**
     * The child goes last; the children array is rebuilt because ExNode exposes children as an
     * array.
     */
    private void append(ExNode parent, ExNode child)
    {
	List clist = new ArrayList();
	ExNode[] children = parent.getChildren();
	if (children != null)
	    clist.addAll(Arrays.asList(children));
	clist.add(child);
	parent.setChildren((ExNode[])clist.toArray(new ExNode[clist.size()]));
    }

    /**
     * Replace a node with its children.
     */
    private void unwrap(ExNode node)
    {
	ExNode parent = node.getParent();
	ExNode[] children = node.getChildren();
	if (children == null)
	    children = new ExNode[0];

	// Root case: a single child becomes the new root. With zero or several children, a new ExBlock
	// holds them; this sets _node directly, so listeners are not notified.
	if (parent == null)
	{
	    // root
	    if (children.length == 1)
		setRoot(children[0]);
	    else
	    {
		parent = new ExBlock();
		_node = parent;
		_node.setChildren(children);
	    }
	}
	else
	{
	    // Find our position in the child list an insert the
	    // node's children in its place.

	    ExNode[] pchildren = parent.getChildren();
	    List pclist = new ArrayList(Arrays.asList(pchildren));
	    // The children take the node's slot in order. For example, parent [a, n, b] with n holding
	    // [x, y] becomes [a, x, y, b]. If n is not found, the parent is left as it was.
	    int psn = pclist.indexOf(node);
	    if (psn >= 0)
	    {
		pclist.remove(psn);
		for (int i = 0; i < children.length; i++)
		    pclist.add(psn + i, children[i]);

		parent.setChildren((ExNode[])pclist.toArray(new ExNode[pclist.size()]));
	    }

	}
	
    }

    //////////////////////////////////////////////////////////////////////
    //
    // ObjectDialog.Handler
    //
    //////////////////////////////////////////////////////////////////////

    public void objectDialogCommit(Object old, Object neu)
    {
	ExNode oldnode = (ExNode)old;
	ExNode newnode;

	// A non-ExNode result is wrapped in an ExValueNode. An old node without a parent is treated as
	// the root.
	if (neu instanceof ExNode)
	    newnode = (ExNode)neu;
	else
	    newnode = new ExValueNode(neu);

	ExNode parent = oldnode.getParent();
	if (parent == null)
	    setRoot(newnode);
	else
	    RuleUtil.replaceNode(parent, oldnode, newnode);

	// Immediately rebuild the layout after gratuitous edit.
	rebuildLayout();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Callbacks
    //
    //////////////////////////////////////////////////////////////////////

    public void connectNodes(StateNode n1, StateNode n2)
    {
	ExNode ex1 = ((Node)n1).getExNode();
	ExNode ex2 = ((Node)n2).getExNode();

	// This only means anything when the dest (child) node does
	// not already have a parent.

	if (ex2.getParent() == null)
	{
	    // Gives -1 when n2 is not among n1's connection targets, and the child is then appended at
	    // the end.
	    int psn = getChildIndex(n1, n2);

	    ExNode[] children = ex1.getChildren();
	    List clist = new ArrayList();
	    if (children != null)
		clist.addAll(Arrays.asList(children));
	    if (psn < 0)
		clist.add(ex2);
	    else
		clist.add(psn, ex2);

	    ex1.setChildren((ExNode[])clist.toArray(new ExNode[clist.size()]));
	    n1.connect(n2, psn);

	    // This will update the annotation
	    layoutNodes();
	}
    }

    public void disconnectNodes(StateNode n1, StateNode n2)
    {
	ExNode ex1 = ((Node)n1).getExNode();
	ExNode ex2 = ((Node)n2).getExNode();

	// An emptied list becomes null children, matching the null checks elsewhere. No relayout
	// happens here.
	ExNode[] children = ex1.getChildren();
	List clist = new ArrayList(Arrays.asList(children));
	clist.remove(ex2);

	if (clist.size() > 0)
	    ex1.setChildren((ExNode[])clist.toArray(new ExNode[clist.size()]));
	else
	    ex1.setChildren(null);
	n1.disconnect(n2);
    }

    public void deleteNode(StateNode node)
    {
	deleteNodeInternal(node);
	rebuildLayout();
    }

    /**
     * Changes only the ExNode tree, so Delete can remove several selections and rebuild once.
     * Deleting the root empties the whole tree.
     */
    public void deleteNodeInternal(StateNode node)
    {
	ExNode xnode = ((Node)node).getExNode();
	if (xnode == _node)
        {
	    setRoot(null);
        }
	else
	{
	    Node pnode = getNode(xnode.getParent());
	    if (pnode != null)
		RuleUtil.removeNode(pnode.getExNode(), xnode);
	}
    }

    /**
     * Linear identity search over the diagram nodes; returns null when none matches.
     */
    public Node getNode(ExNode xnode)
    {
	Node found = null;

	List nodes = getNodes();
	if (nodes != null)
	{
	    for (int i = 0; i < nodes.size(); i++)
	    {
		Node n = (Node)nodes.get(i);
		if (n.getExNode() == xnode)
		{
		    found = n;
		    break;
		}
	    }
	}

	return found;
    }

    public void dumpNodes()
    {
	// Debug dump to standard output of every node, its expression and its connection targets.
	println("Nodes:");
	List nodes = getNodes();
	if (nodes != null)
	{
	    for (int i = 0; i < nodes.size(); i++)
	    {
		Node n = (Node)nodes.get(i);
		println(n.toString() + " -> " + n.getExNode().toString());

		List cons = n.getConnections();
		if (cons != null)
		{
		    for (int j = 0; j < cons.size(); j++)
		    {
			Connection con = (Connection)cons.get(j);
			println("  " + con.getDest().toString());
		    }
		    
		}
	    }
	}
    }

    /**
     * Rank of the node among the parent's connection targets sorted top to bottom. Returns -1 if
     * the parent has no connections or the node is not among them.
     */
    private int getChildIndex(StateNode parent, StateNode node)
    {
	int index = -1;

	List cons = parent.getConnections();
	if (cons != null)
	{
	    List children = new ArrayList();
	    for (int i = 0; i < cons.size(); i++)
	    {
		Connection con = (Connection)cons.get(i);
		Node n = (Node)con.getDest();
		children.add(n);
	    }

	    Collections.sort(children, new NodeComparator());
	    index = children.indexOf(node);
	}

	return index;
    }

    /**
     * Orders nodes by ascending Y; only the same object compares equal.
     */
    private static class NodeComparator
	implements Comparator, Serializable
    {
	public NodeComparator()
	{
	}

	public boolean equals(Object obj)
	{
	    return (this == obj);
	}

	public int compare(Object o1, Object o2)
	{
	    StateNode n1 = (StateNode)o1;
	    StateNode n2 = (StateNode)o2;

	    int result;
	    if (o1 == o2)
		result = 0;
	    else if ( n1.getY() < n2.getY())
		result = -1;
	    else
		result = 1;

	    return result;

	}
    }

    /**
     * Makes the vertical order of siblings decide the order of the children. For example, with
     * children [a, b, c], dragging c to the top gives rank 0 against index 2, so the tree becomes
     * [c, a, b]. When the orders match, only the connections are redrawn.
     */
    public void finishDrag(StateNode node)
    {
	ExNode xnode = ((Node)node).getExNode();
	ExNode parent = xnode.getParent();
	if (parent != null)
	{
	    Node pnode = getNode(parent);
	    if (pnode != null)
	    {
		int psn = getChildIndex(pnode, node);
		int curpsn = getChildIndex(parent, xnode);

		if (psn != curpsn)
		{
		    moveNode(parent, xnode, psn);
		    rebuildLayout();
		}
		else
		{
		    // Make sure the connections rebuild 

		    layoutNodes();
		}
	    }
	}
    }

    /**
     * Identity search within the children array; returns -1 if absent or if there are no children.
     */
    private int getChildIndex(ExNode parent, ExNode child)
    {
	int index = -1;

	ExNode[] children = parent.getChildren();
	if (children != null)
	{
	    for (int i = 0; i < children.length; i++)
	    {
		if (children[i] == child)
		{
		    index = i;
		    break;
		}
	    }
	}
	return index;
    }

    /**
     * The rank was counted with the node included, so removing it first and then inserting leaves
     * it exactly at that rank. For example, [a, b, c] moving a to 2 gives [b, c, a]. A negative
     * position appends.
     */
    private void moveNode(ExNode parent, ExNode node, int psn)
    {
	ExNode[] children = parent.getChildren();
	List clist = new ArrayList(Arrays.asList(children));
	clist.remove(node);
	if (psn < 0)
	    clist.add(node);
	else
	    clist.add(psn, node);

	parent.setChildren((ExNode[])clist.toArray(new ExNode[clist.size()]));
    }


    //////////////////////////////////////////////////////////////////////
    //
    // Diagram Node
    //
    //////////////////////////////////////////////////////////////////////

    public class Node extends StateNode
    {
	ExNode _xnode;

	public Node(Diagram diagram, ExNode xnode)
	{
	    super(diagram, RuleUtil.getNodeName(xnode), 0, 0);
	    _xnode = xnode;
	}

	public ExNode getExNode()
	{
	    return _xnode;
	}

	public Image getImage()
	{
	    // Every node uses the same rule icon.
	    ImageIcon icon = Icons.getIcon(Icons.OBJ_RULE);
	    return icon.getImage();
	}

	public JDialog getEditor(Window owner)
	    throws GarrefenException
	{
            NodeDialog d;

            // Propagate the dialog/frame to the new window.
            if (owner instanceof JDialog)
                d = new NodeDialog((JDialog) owner, _module, _xnode, _menus);
            else
                d = new NodeDialog((JFrame) owner, _module, _xnode, _menus);

	    // Commits from this editor go to objectDialogCommit, which swaps in the edited node.
	    d.setHandler((Diagram)getDiagram());
	    return d;
	}

	public void postEdit()
	{
	    rebuildLayout();
	}

    }

    /**
     ** Return menu tree, rebuilt for context.
     ** The returned menus are modified for context, and linked to
     ** us as the action target.
     */

    public JPopupMenu getFreshMenu(String name)
    {
        JPopupMenu menu = null;

	if (_menus != null)
        {
            // Builds a new popup each call and appends the shared base menu. Returns null when the
            // menu resource failed to load.
            menu = _menus.buildPopupMenu(name);
            if (_baseMenu != null)
                SwingUtil.appendMenu(menu, _baseMenu);
        }

	return menu;
    }

}
