/*
 * Editor module that shows generic object graphs (nested maps, lists and GenericObject values,
 * optionally inside a Configuration) as a tree, and inserts, deletes, moves, renames and pastes by
 * changing the parent map or list directly. Objects are found by identity: a tree node leads to
 * the parent container, and a list position is found with == rather than equals(). A cut, copy or
 * delete under a map captures a CutCopyDeleteContext that keeps the child's key, so a later paste
 * or promotion can reuse that name. Each root object has one AttributesPanel showing the chosen
 * sub-object. assimilateChanges swaps an edited object into the graph, rebuilds the nodes, and
 * saves and restores expanded and selected nodes by path expression.
 */
package com.garrefen.ui.editor.genericobject;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
import com.garrefen.ui.editor.framework.AbstractModule;
import com.garrefen.ui.editor.framework.DetailPanel;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.EditorTree;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.GarrefenException;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

public class GenericObjectModule extends AbstractModule
{
    public static final String code_id = "$Id: GenericObjectModule.java,v 1.21 2008/11/05 21:57:08 devuser Exp $";

    public void println(Object msg)
    {
        System.out.println(msg);
    }
	
	
	
	public static final String TYPE_GENERIC_OBJECT = "GenericObject";

	/**
	 * Pairs an object with the key it had in its parent map, so a paste or promotion can reuse
	 * that key; captureCutCopyDeleteContext builds one only when the parent is a Map.
	 */
	private class CutCopyDeleteContext implements Cloneable
	{

		/**
		 * Key in the parent map, as returned by GenericObjectUtil.computePathExpression from the
		 * map to the object.
		 */
		private String _nameInParent;
		private Object _object;
		
		public CutCopyDeleteContext(String nameInParent, Object object)
		{
			_nameInParent = nameInParent;
			_object = object;
        }
		
		public Object clone()
		{
			// The wrapped object is copied through the enclosing module's cloneObject, while the
			// key string is shared, so a pasted copy carries the same name.
			return new CutCopyDeleteContext(_nameInParent, cloneObject(_object));
        }

		public String getNameInParent()
		{
			return _nameInParent;
        }

		public Object getObject()
		{
			return _object;
        }
	
    }
	
	/**
	 * A context is cloned through its own clone(), which also copies the wrapped object; every
	 * other value falls back to AbstractModule's cloning.
	 */
	public Object cloneObject(Object obj)
	{
		if (obj instanceof CutCopyDeleteContext)
		{
			return ((CutCopyDeleteContext)obj).clone();
        }
		return super.cloneObject(obj);
    }
	
	/**
	 * Returns a context only when the parent node's unwrapped object is a Map; for a list parent
	 * or a root node the bare user object comes back and no name is kept. Example: node x under
	 * parent {"a": x} gives path ".a", stripped to "a", so the result is context("a", x).
	 */
	public Object captureCutCopyDeleteContext(EditorTreeNode node)
	{
		Object object = node.getUserObject();
		EditorTreeNode parentNode = (EditorTreeNode) node.getParent();
		if (parentNode != null)
		{	
			Object parentObj = unwrapPersistentObject(parentNode.getUserObject());
			if (parentObj instanceof Map)
			{
				String nameInParent = GenericObjectUtil.computePathExpression(parentObj, object);
				return new CutCopyDeleteContext(nameInParent, object);							
			}
		}
		return object;
		
    }
	
	/**
	 * The single type name reported here is not consulted by newObject.
	 */
	public List getTypes()
	{
		List types = new ArrayList();
		types.add(TYPE_GENERIC_OBJECT);
		return types;

	}

	public boolean isHandler(Object obj)
	{
		obj = unwrapPersistentObject(obj);
		return obj instanceof GenericObject;

	}

	public void loadObject(Object obj) throws GarrefenException
	{
		// TODO ? make object readonly ?
	}
	
	//
	// Create New
	//

	/*
	 * Create a new object. Subclasses should replace this method.
	 */
	public Object newObject(String type)
	{
		// Wraps an empty GenericObject in a Configuration with a fixed display name; the type
		// argument is ignored.
		String name = "New GenericObject";
		Configuration rv = new Configuration();
		rv.setName(name);
		rv.setExtension(new GenericObject());
		return rv;
	}

	/*
	 * Promote the given object to the GenericObjectModule type. Subclasses must
	 * override this method. If the object cannot be promoted, return null.
	 */
	public Object promoteObject(Object obj)
	{
		// A context's saved map key becomes the new Configuration's name, so an object cut from a
		// map keeps its name when promoted. Anything that is not a GenericObject after the context
		// is unwrapped yields null.
		String nameInParent = null;
		if (obj instanceof CutCopyDeleteContext)
		{
			CutCopyDeleteContext context = (CutCopyDeleteContext) obj;
			obj = context.getObject();	
			nameInParent = context.getNameInParent();
		}
			
		if (obj instanceof GenericObject)
		{	
			String name = nameInParent == null ?
				"New GenericObject" : nameInParent; // TODO: i18n
			Configuration rv = new Configuration();
			rv.setName(name);
			rv.setExtension(obj);
			return rv;
		}
		return null;
	}

	/**
	 * Delete the given object from the system.
	 */
	public Object deleteObject(Object obj)
	{
		// Removal works on the parent found through the object's tree node, so the object must
		// currently have a node. With no node the parent is null: nothing is removed, nothing is
		// reselected, and the object is still returned.
		if (obj instanceof CutCopyDeleteContext)
		{
			obj = ((CutCopyDeleteContext)obj).getObject();
		}
		
		Object parent = getParentObject(obj);
		if (parent instanceof List)
		{
			List list = (List) parent;
			// This next check assumes 'equals()' is not overloaded. OK.
			int i = identityIndexOf(list, obj);
			if (i != -1)
			{
				list.remove(i);
			}
		}
		else if (parent instanceof Map)
		{
			Map map = (Map) parent;
			// Only the first entry holding this exact instance is removed; another key pointing at
			// the same instance stays in the map.
			for (Iterator it = map.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry entry = (Map.Entry) it.next();
				if (entry.getValue() == obj)
				{
					it.remove();
					break;
				}
			}		
		}		

		if (parent != null)
		{
			// Selecting the parent gives the tree a valid selection once the child has left the
			// graph.
			getTree().selectObject(parent);
		}
		
		return obj;
	}

	public EditorTreeNode getTreeNode(Object obj)
	{
		return new GenericObjectTreeNode(this, obj);
	}

	/**
	 * The map key for the insert comes from a context's saved key or a PersistentObject's name.
	 * After that, both target and child are unwrapped. Leaf children (anything not a Map or List
	 * after unwrapping) are refused with null. Returns the inserted child, or null for unsupported
	 * cases such as PASTE_INTO on a leaf target, or BEFORE/AFTER when the target's parent is not a
	 * List or the target is not found in it.
	 */
	public Object insertObject(Object target, Object child, int direction)
	{
		String nameInParent = null;
		if (child instanceof CutCopyDeleteContext)
		{
			CutCopyDeleteContext context = (CutCopyDeleteContext) child;
			child = context.getObject();
			nameInParent = context.getNameInParent();
		}
		else
		if (child instanceof PersistentObject)
		{
			nameInParent = ((PersistentObject)child).getName();
		}
		
		target = unwrapPersistentObject(target);
		child = unwrapPersistentObject(child);
		if (GenericObjectUtil.isLeaf(child))
		{
			// error
			return null;
		}		
					
		// 1 = on the node, 2 = before it, 3 = after it
		if (direction == Environment.PASTE_INTO)
		{
			if (target instanceof Map)
			{
				Map map = (Map) target;
				String base = nameInParent == null ? "New Object" : nameInParent; // TODO: i18n
			    String key = base;
				int num = 1;
				// Duplicate keys get a numeric suffix starting at 2. Example: with "New Object"
				// and "New Object 2" present, the loop tries "New Object 2" and then settles on
				// "New Object 3".
				while (map.containsKey(key))
				{
				    num++;
					key = base + " " + num; // TODO: i18n
				}
	    		map.put(key, child);		
	    		return child;
			}
			else
			if (target instanceof List)
			{
				List list = (List) target;
	    		list.add(child);		
	    		return child;
			}
		}
		else
		{
			// For any direction other than PASTE_INTO the child goes into the target's parent
			// list, found through the tree. Map parents and directions other than PASTE_BEFORE and
			// PASTE_AFTER fall through to null.
			Object parent = getParentObject(target);
			if (parent instanceof List)
			{
				List list = (List) parent;
				// This next assumes 'equals()' is not overloaded. OK.
				int i = identityIndexOf(list, target);
				if (i != -1)
				{
					if (direction == Environment.PASTE_BEFORE)
					{			
						list.add(i, child);
						return child;
					}
					else
					if (direction == Environment.PASTE_AFTER)
					{
						// i+1 can equal list.size(), which List.add accepts as appending at the
						// end.
						list.add(i+1, child);
						return child;
					}
				}
			}		
		}

		return null;
	}
	
	// For this module, a "hit" on the search must be based on identity, not equals().
	private static int identityIndexOf(List objects, Object obj)
	{
		for (int i = 0; i < objects.size(); i++)
		{
			if (objects.get(i) == obj)
			{
				return i;
			}
		}
		return -1;
	}
	
	public void preInsert(Object target, List objects)
	{
	}

	public void postInsert(Object target)
	{
	}
	
	//
	// Menus
	//         

	public JPopupMenu getTreeMenu(EditorTreeNode node)
	{
		EditorTreeNode parentNode = (EditorTreeNode) node.getParent();
		// The parent's still-wrapped user object, or null for a root node, is passed to Menus
		// together with the node's own object.
		return Menus.getMenu(this, parentNode == null ? null : parentNode.getUserObject(), node.getUserObject());
	}
	
	//
	// GUI
	//

	public EditorDialog getEditor(Window owner, Object object)
	{
		// A dialog is built only when the object already has a node in the tree; otherwise the
		// result is null.
		EditorDialog editor = null;
		GenericObjectTreeNode node = getNode(object);
		if (node != null)
		{
			editor = getDialog(owner, object);
		}		
		return editor;
	}

	/**
	 * Each module (subclass) must be able to build an appropriate editing
	 * dialog for their type. Subclasses should override this method.
	 */
	public EditorDialog getDialog(Window owner, Object object)
	{
		// Only JDialog and JFrame owners are handled; any other Window, or null, gives a null
		// dialog.
		EditorDialog d = null;
		if (owner instanceof JDialog)
		{
			d = new GenericObjectDialog((JDialog) owner, this, object);
		}
		else
		if (owner instanceof JFrame)
		{
			d = new GenericObjectDialog((JFrame) owner, this, object);
		}

		return d;
	}

	/**
	 * Validate the object (and if applicable, to the validation rules of the
	 * resource). Subclasses may override this method.
	 */
	public void validate(Object o) throws GarrefenException
	{
	}

	/**
	 * Test the given object. Subclasses may override this method.
	 */
	public void test(Object o)
	{
	}

	/**
	 * Layout to server changes into the XML format required by the server/.
	 * Subclasses may override this method.
	 */
	public void layout(Object o)
	{
	}
	
	public boolean isDetailPanelRoot(Object o)
	{
		return true;
	}
	
	public Object getSelectedObjectInDetailPanel()
	{
		// TODO: present selected more finely, even by field + index
		AttributesPanel details = (AttributesPanel) getDetails().getSelectedDetails();
		// The cast expects the selected details to be an AttributesPanel; the result is the
		// sub-object that panel currently shows, not the root.
		return details.getObject();
	}

	/**
	 * Collect enough information to remember the currently expanded paths.
	 */
	private void captureExpandedPaths(
		Set expandedPaths,
		EditorTree tree,
		Object rootObject,
		EditorTreeNode currentNode)
	{
		// Recursion stops at collapsed nodes, so only nodes reachable through expanded ones are
		// recorded. Each is stored as its path from the root object; for example, the first
		// element of the list under key items is stored as "items[#0]".
		if (SwingUtil.isExpanded(tree, currentNode))
		{
			expandedPaths.add(
				GenericObjectUtil.computePathExpression(
					rootObject, unwrapPersistentObject(currentNode.getUserObject())));
			for (Enumeration children = currentNode.children(); children.hasMoreElements(); )
			{

				EditorTreeNode child = (EditorTreeNode) children.nextElement();
				captureExpandedPaths(expandedPaths, tree, rootObject, child);			
			}			
		}		
	}
	
	/**
	 * Expand paths as expressed by the given set of expanded path names.
	 */
	private void restoreExpandedPaths(
		Set expandedPaths,
		EditorTree tree,
		Object rootObject,
		EditorTreeNode currentNode)
	{
		// A node is expanded only if its path string is still in the set. A renamed key or a
		// shifted list index leaves that branch collapsed, and children are visited only under
		// matching nodes.
		if (expandedPaths.contains(
			GenericObjectUtil.computePathExpression(
				rootObject, unwrapPersistentObject(currentNode.getUserObject()))))
		{
			SwingUtil.expandNode(tree, currentNode);
			for (Enumeration children = currentNode.children(); children.hasMoreElements(); )
			{
				EditorTreeNode child = (EditorTreeNode) children.nextElement();
				restoreExpandedPaths(expandedPaths, tree, rootObject, child);			
			}
		}		
	}

	/**
	 * Capture the path from the root object to the object shown in the
	 * details panel.
	 */
	private String captureSelectedPath(Object rootObject)
	{
		String selectedPath = null;
		// Returns the path from the root to the object shown in the root's AttributesPanel, or
		// null when there is no panel or it shows nothing.
		AttributesPanel details = (AttributesPanel) getDetails().getDetails(rootObject);
		if (details != null)
		{
			Object sel = details.getObject();
			if (sel != null)
			{
				return GenericObjectUtil.computePathExpression(rootObject, sel);
			}
		}
		return null;
	}

	private boolean restoreSelectedPathHelper(
		EditorTree tree,
		Object rootObject,
		EditorTreeNode currentNode,
		String selectedPath)
	{
		// Depth-first search for the first node whose path expression equals the saved one;
		// returning true stops the search once that node is selected.
		if (selectedPath == null)
		{
			return false;
		}
		if (selectedPath.equals(
			GenericObjectUtil.computePathExpression(
				rootObject, unwrapPersistentObject(currentNode.getUserObject()))))
		{
			tree.selectNode(currentNode);
			return true;
		}
		
		for (Enumeration children = currentNode.children(); children.hasMoreElements(); )
		{
			EditorTreeNode child = (EditorTreeNode) children.nextElement();
			if (restoreSelectedPathHelper(tree, rootObject, child, selectedPath))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Restore the selected path.
	 */
	private void restoreSelectedPath(
		EditorTree tree,
		Object rootObject,
		EditorTreeNode currentNode,
		String selectedPath)
	{
		if (!restoreSelectedPathHelper(tree, rootObject, currentNode, selectedPath))
		{
			// Falls back to selecting the root object when the saved path is null or no longer
			// exists in the rebuilt tree.
			tree.selectObject(rootObject);
		}		
	}
	
	/**
	 * <p>If any aspect of the object's build-cycle relies upon those changes being
	 * persisted immediately, code that performs that task should go here.</p>
	 * <p>Subclasses should override this method.</p>
	 */
	public void assimilateChanges(Object old, Object neu)
	{
		Object oldObject = unwrapPersistentObject(old);
		Object newObject = unwrapPersistentObject(neu);

		DetailPanel details = getDetails();
		
		// The node is looked up by the old object, and the expanded and selected state is captured
		// next, so both must happen before replaceNode swaps in the new structure.
		GenericObjectTreeNode node = (GenericObjectTreeNode) getTree().getNode(old);
		GenericObjectTreeNode rootTreeNode = node.getRootGenericObjectTreeNode();
		Object rootObject = unwrapPersistentObject(rootTreeNode.getUserObject());
		AttributesPanel dp = getAttributesPanel(old);
		
		// Remember the expanded and selected paths
		Set expanded = new HashSet();
		captureExpandedPaths(expanded, getTree(), rootObject, rootTreeNode);
		String selectedPath = captureSelectedPath(rootObject);
		
		// Editing the root only renames its panel entry, since no parent container holds it. A
		// nested edit first rewrites every identical reference to old inside the root graph, so
		// the rebuilt nodes see neu.
		if (node == rootTreeNode)
		{		
			if (dp != null)
			{
				details.renameObject(
					rootObject,
					// TODO: reconsider in which cases name should be a regular (not-synth) name
					GenericObjectUtil.getObjectName(neu));
			}
		}
		else
		{
			// Replace all references to the old object in rootObject before renode
			GenericObjectUtil.replace(rootObject, old, neu);
		}

		// replaceNode builds new nodes from neu, so the root node and root object are read again
		// from the new node instead of reusing the earlier ones.
		GenericObjectTreeNode newNode = 
			(GenericObjectTreeNode) getTree().replaceNode(node, neu);
	
		GenericObjectTreeNode newRootTreeNode = newNode.getRootGenericObjectTreeNode();		
		Object newRootObject = unwrapPersistentObject(newRootTreeNode.getUserObject());

		// TODO: encapsulate all the following as replaceObject on details.		
		if (dp != null)
		{
			dp.setTitle(GenericObjectUtil.computePathExpression(newRootObject, newObject));
			details.replaceObject(oldObject, newObject);
			dp.setObject(newObject);
		}
		
		// Restoring runs against the new root, so the saved path strings are compared with the
		// updated graph.
		restoreExpandedPaths(expanded, getTree(), newRootObject, newRootTreeNode);
		restoreSelectedPath(getTree(), newRootObject, newRootTreeNode, selectedPath);
		
		// TODO: when sub-dialog is modified, mark parent tree node and dialogs dirty
	}
	
	/**
	 * Finds or creates the one AttributesPanel for the object's root, registering a new one under
	 * the root node's name. The panel switches to obj only if commit() of its pending edits
	 * succeeds; otherwise it keeps showing the previous object. The object must have a tree node,
	 * because its root is found through that node.
	 */
	protected void addDetails(Object obj, boolean show)
	{
		obj = unwrapPersistentObject(obj);
		GenericObjectTreeNode node = (GenericObjectTreeNode) getTree().getNode(obj);
		DetailPanel panel = getDetails();
		GenericObjectTreeNode rootTreeNode = node.getRootGenericObjectTreeNode();
		Object rootObject = unwrapPersistentObject(rootTreeNode.getUserObject());
		AttributesPanel details = getAttributesPanel(obj);
		if (details == null)
		{
			details = new AttributesPanel(this, rootObject);
			panel.addObject(this, rootObject, details, rootTreeNode.getName());
		}

		if (details.commit())
		{
			details.setTitle(GenericObjectUtil.computePathExpression(rootObject, obj));
			details.setObject(obj);
			details.setEditable(getEnvironment().isModifyEnabled());
		}
		
		if (show)
		{
			panel.showDetails(rootObject);
		}
	}
	
	private GenericObjectTreeNode getNode(Object obj)
	{
		EditorTree tree = getTree();
		return (GenericObjectTreeNode) tree.getNode(obj);
	}
	
	//
	// Menu interface
	//
	
	public void menuNew(Object target, Object newObject, int pasteDir)
	{
		// Insertion is delegated to the environment. When it went onto a Map target, name editing
		// starts at once so the generated key can be replaced.
		getEnvironment().menuInsert(target, newObject, pasteDir);
		// 1 = inserted on the node itself
		if ((pasteDir == 1) && (target instanceof Map))
		{
			getTree().startEditingObjectName(newObject);
		}
	}
	
	/**
	 * Edit, save, close, cut, copy and delete ignore target and call the environment's matching
	 * no-argument action; paste is the only one that passes target and direction on.
	 */
	public void menuEdit(Object target)
	{
		getEnvironment().menuEdit();
	}
	
	public void menuSave(Object target)
	{
		getEnvironment().menuSave();
	}
	
	public void menuClose(Object target)
	{
		getEnvironment().menuClose();
	}
	
	public void menuCut(Object target)
	{
		getEnvironment().menuCut();
	}
	
	public void menuCopy(Object target)
	{
		getEnvironment().menuCopy();
	}
	
	public void menuPaste(Object target, int direction)
	{
		getEnvironment().menuPaste(target, direction);
	}
	
	public void menuDelete(Object target)
	{
		getEnvironment().menuDelete();
	}
	
	/**
	 * Swaps the target with its neighbour in the parent list. Only list parents are handled, and
	 * nothing happens when the target is already at the end it would move past.
	 */
	public void menuMove(Object target, boolean up)
	{
		EditorTree tree = getTree();
		EditorTreeNode node = getNode(target);
		EditorTree.EditorTreeModel model = (EditorTree.EditorTreeModel) tree.getModel();
		if (node != null)
		{
			EditorTreeNode parent = (EditorTreeNode) node.getParent();
			if (parent != null)
			{
				Object parentObj = unwrapPersistentObject(parent.getUserObject());
				if (parentObj instanceof List)
				{
					List list = (List) parentObj;
					// This next assumes 'equals()' is not overloaded. OK.
					int index = identityIndexOf(list, target);
					if (index != -1)
					{
						Object old = null;
						if (up)
						{
							if (index > 0)
							{
								// The inner set puts the neighbour at index and returns the
								// target, which the outer set stores at index-1, returning the
								// neighbour as old. Example: moving b up in [a,b,c] gives [b,a,c]
								// with old == a.
								old = list.set(index - 1, list.set(index, list.get(index - 1)));
							}
						}
						else
						{
							if (index + 1 < list.size())
							{
								old = list.set(index + 1, list.set(index, list.get(index + 1)));
							}
						}
						
						if (old != null)
						{
							// Only container neighbours have tree nodes, so the node moves only
							// when the swapped neighbour is a Map or List. For a leaf neighbour
							// the node is just refreshed, because its label includes the list
							// index that changed.
							if (!GenericObjectUtil.isLeaf(old))
							{
								tree.moveNode(node, up);
							}
							else
							{
								model.nodeChanged(node);
							}
							tree.selectNode(node);
							addDetails(target, true);
						}
					}
				}
			}
		}
	}
	
	public void menuRename(Object parent, Object target)
	{
		EditorTree tree = getTree();
		tree.startEditingObjectName(target);		
	}
	
	/**
	 * Returns the unwrapped user object of the parent node, or null when obj has no node or is a
	 * root.
	 */
	private Object getParentObject(Object obj)
	{
		EditorTreeNode node = getNode(obj);
		if (node != null)
		{
			EditorTreeNode parent = (EditorTreeNode) node.getParent();
			if (parent != null)
			{
				return unwrapPersistentObject(parent.getUserObject());
			}
		}
		return null;
	}

	// Renames are only supported in maps
	public void handleTreeRenameObject(Object obj, String newName)
	{
		// oldName is the key under which this instance sits in the parent map. After validation
		// the value moves from the old key to the new one; when the name is unchanged, validation
		// skips the duplicate check, and remove followed by put restores the same entry.
		Object parentObj = getParentObject(obj);
		if (parentObj instanceof Map)
		{
			Map map = (Map) parentObj;
			String oldName = GenericObjectUtil.computePathExpression(map, obj);
			if (GenericObjectUtil.validateGenericObjectKey(map, getEnvironment().getFrame(), oldName, newName))
			{
				map.put(newName, map.remove(oldName));
				addDetails(obj, true);
			}
		}		
	}
	
	/**
	 * BEST_EFFORT returns obj without touching the panel. Any other mode commits the root's
	 * AttributesPanel first and returns null if that commit fails.
	 */
	public Object commit(Object obj, Module.CommitMode mode)
	{
		if (mode == Module.CommitMode.BEST_EFFORT)
		{
			return obj;
		}

		AttributesPanel details = getAttributesPanel(obj);
		if ((details != null) && (!details.commit()))
		{
			// there should be an error message there.
			return null;
		}
		return obj;
	}

	/**
	 * Panels are keyed by root object, so every object under the same root shares one panel;
	 * callers treat null as no panel yet.
	 */
	protected AttributesPanel getAttributesPanel(Object obj)
	{
		DetailPanel details = getDetails();
		GenericObjectTreeNode node = (GenericObjectTreeNode) getTree().getNode(obj);
		GenericObjectTreeNode rootTreeNode = node.getRootGenericObjectTreeNode();
		Object rootObject = unwrapPersistentObject(rootTreeNode.getUserObject());

		return (AttributesPanel) details.getDetails(rootObject);		
	}
	
	public void handleEditabilityChanged(Object obj, boolean newValue)
	{
		AttributesPanel panel = getAttributesPanel(obj);
		if (panel != null)
		{
			panel.setEditable(newValue);
		}
	}
	
	//
	// Custom menus
	//

	public List getInsertMenuHandlers()
	{
		// Each handler builds a new empty object on every createObject call, so two inserts never
		// share an instance.
		List rv = new ArrayList();

		rv.add(new Menus.InsertMenuHandler("List") // TODO: i18n
		{
			public Object createObject()
			{
				return new ArrayList();
			}
		});

		rv.add(new Menus.InsertMenuHandler("GenericObject") // TODO: i18n
		{
			public Object createObject()
			{
				return new GenericObject();
			}
		});

		rv.add(new Menus.InsertMenuHandler("Map") // TODO: i18n
		{
			public Object createObject()
			{
				return new HashMap();
			}
		});
		
		return rv;
	}
	
	public List getCustomTopLevelMenus(Object target)
	{
		return new ArrayList();
	}
}
