/*
 * Connects MetaView editing to the editor framework. It reports the single type "MetaView" and
 * registers the attribute and target XML element classes. It also builds detail panels, tree
 * nodes, popup menus and editing dialogs for MetaView, MetaViewAttribute and MetaViewTarget
 * objects. Detail panels are kept per MetaView in the shared DetailPanel. getDialog calls preSave
 * to commit a panel's pending edits before it opens a dialog. assimilateChanges swaps in a new
 * panel and tree node when a dialog returns a changed MetaView. Menu actions forward to the
 * environment, and the name lookups query a Lighthouse editor connection.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.MetaView;
import com.garrefen.object.MetaViewAttribute;
import com.garrefen.object.MetaViewTarget;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.framework.AbstractModule;
import com.garrefen.ui.editor.framework.DetailPanel;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.EditorTree;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

public class MetaViewModule extends AbstractModule implements ActionListener {
	public static final String code_id = "$Id: MetaViewModule.java,v 1.6 2008/11/05 21:57:13 devuser Exp $";
	
	public static final String TYPE_METAVIEW = "MetaView";
	
    /**
     * Holds only TYPE_METAVIEW. getTypes returns this list itself, not a copy.
     */
    List _types;
	
	public MetaViewModule() {
		_types = new ArrayList();
		_types.add(TYPE_METAVIEW);
	}
	
	public void println(Object msg) {
		System.out.println(msg);
	}
	
	// AbstractModule
	
    protected void doInit() {
		// Maps the XML element names MetaViewAttribute and MetaViewTarget to their class names in
		// XmlObjectFactory.
		XmlObjectFactory.register("MetaViewAttribute", "com.garrefen.object.MetaViewAttribute");
		XmlObjectFactory.register("MetaViewTarget", "com.garrefen.object.MetaViewTarget");
    }
	
    protected void addDetails(Object object, boolean show) {
		// Persistent wrappers are unwrapped first so that the instanceof test sees the MetaView
		// itself.
		object = unwrapPersistentObject(object);
        DetailPanel details = getDetails();

		if (object instanceof MetaView) {
			MetaView mv = (MetaView)object;
			// A panel is created only the first time a MetaView arrives. Later calls reuse it and
			// only show it when show is true.
			if (details.getDetails(mv) == null) {
				MetaViewDetailPanel panel = new MetaViewDetailPanel(this, mv);
		        details.addObject(this, mv, panel, mv.getName());
			}
			if (show) details.showDetails(mv);
		}
    }
    
    public void actionPerformed(ActionEvent e) { }

    public List getTypes() { return _types; }
    public boolean isHandler(Object obj) { return (obj instanceof MetaView); }
    public void loadObject(Object obj) throws GarrefenException { addDetails(obj, true); }

    /**
     * The type argument is not consulted. Every new object is a MetaView named "New MetaView".
     */
    public Object newObject(String type) {
		MetaView mv = new MetaView();
		mv.setName("New MetaView");
		return mv;
    }
    
    public Object promoteObject(Object obj) { return null; }
    public Object deleteObject(Object obj) { return null; }

	public EditorTreeNode getTreeNode(Object obj) {
		return new MetaViewTreeNode(this, obj);
	}
	
	public void preInsert(Object target, List objects) { }
	
	/**
	 * Returns null when the target is not a MetaView, the child is not a MetaViewAttribute, or the
	 * add throws; that exception is shown to the user.
	 */
	public Object insertObject(Object target, Object child, int position) {
		Object inserted = null;
		
		if (target instanceof MetaView) {
			MetaView mv = (MetaView)target;
			if (child instanceof MetaViewAttribute) {
				MetaViewAttribute mva = (MetaViewAttribute)child;
				try {
					// position is not passed on. The attribute goes wherever addMetaViewAttribute
					// puts it.
					mv.addMetaViewAttribute(mva);
					inserted = child;
				} catch (GarrefenException e) {
					SwingUtil.displayError(e);
				}
			}
		}
		
		return inserted;
	}
	
	public void postInsert(Object target) { }
	
	public JPopupMenu getTreeMenu(EditorTreeNode node) {
		return Menus.getMenu(this, node.getUserObject());
	}
	
	/**
	 * Returns the editing dialog for a MetaView, MetaViewAttribute or
	 * MetaViewTarget, or null if none applies.
	 */
	public EditorDialog getDialog(Window owner, Object obj) {
		EditorDialog dialog = null;
		
		try {
			// Committing the detail panel first lets the dialog's clone include edits still
			// pending in that panel. If the commit throws, the error is displayed and no dialog is
			// returned.
			preSave(obj);
		} catch (GarrefenException e) {
			SwingUtil.displayError(e);
			return null;
		}
		
		// If the owner is neither a JDialog nor a JFrame, dialog stays null even for a handled
		// object type.
		if (obj instanceof MetaView) {
			if (owner instanceof JDialog) {
				dialog = new MetaViewDialog((JDialog)owner, this, obj);
			} else if (owner instanceof JFrame) {
				dialog = new MetaViewDialog((JFrame)owner, this, obj);
			}				
		} else if (obj instanceof MetaViewAttribute) {
			if (owner instanceof JDialog) {
				dialog = new MetaViewAttributeDialog((JDialog)owner, this, (MetaViewAttribute)obj);
			} else if (owner instanceof JFrame) {
				dialog = new MetaViewAttributeDialog((JFrame)owner, this, (MetaViewAttribute)obj);
			}				
		} else if (obj instanceof MetaViewTarget) {
			if (owner instanceof JDialog) {
				dialog = new MetaViewTargetDialog((JDialog)owner, this, (MetaViewTarget)obj);
			} else if (owner instanceof JFrame) {
				dialog = new MetaViewTargetDialog((JFrame)owner, this, (MetaViewTarget)obj);
			}				
		}
		
		return dialog;
	}
	
	public void assimilateChanges(Object original, Object neu) throws GarrefenException {
		// Only a MetaView result is handled. The original's detail panel is removed, a new panel
		// is built for neu under neu's name, and the tree node for original is replaced by neu.
		if (neu instanceof MetaView) {
			MetaView mv = (MetaView)neu;
			DetailPanel dp = getDetails();
			dp.removeObject(original);
			MetaViewDetailPanel mdp = new MetaViewDetailPanel(this, mv);
			dp.addObject(this, mv, mdp, mv.getName());
			
			EditorTree tree = getTree();
			tree.replaceNode(original, neu);
		}
	}
	
	public void validate(Object o) throws GarrefenException { }
	public void test(Object o) throws GarrefenException { }
	public void layout(Object o) { }
	
	// MetaViewModule
	
	public boolean isDetailPanelRoot(Object object) {
		// Unwraps the object the same way addDetails does, so a wrapped MetaView also counts as a
		// root.
		object = unwrapPersistentObject(object);
		return (object instanceof MetaView);
	}
	
	/**
	 * Commits any pending changes in the object's MetaViewDetailPanel back
	 * into the in-memory objects.
	 */
	public boolean preSave(Object obj) throws GarrefenException {
		// The cast assumes any details registered for obj are a MetaViewDetailPanel. When none are
		// registered, nothing is committed and true is still returned.
		MetaViewDetailPanel dp = (MetaViewDetailPanel)getEnvironment().getDetails(obj);
		if (dp != null) { dp.commit(); }
		return true;
	}
	
	public void menuEdit() {
		getEnvironment().menuEdit();
	}
	
	public void menuDelete() {
		// Removes whichever node is selected in the tree. If no node is selected, node is null and
		// getUserObject fails.
		EditorTreeNode node = getTree().getSelectedNode();
		getTree().removeNode(node.getUserObject());
	}
	
	public void menuClose() {
		getEnvironment().menuClose();
	}
	
	public void menuCut() {
		getEnvironment().menuCut();
	}
	
	public void menuCopy() {
		getEnvironment().menuCopy();
	}
	
	public void menuPaste() {
		getEnvironment().menuPaste();
	}
	
	public void menuPaste(int direction) {
		getEnvironment().menuPaste(direction);
	}
	
	public void menuPaste(MetaViewAttribute parent) {
		getEnvironment().menuPaste(parent);
	}	
	
	public List getTypeNames(Lighthouse.AbstractType type) throws GarrefenException {
		List names = new ArrayList();
		// An open editor connection is reused. Only when none is open does getConnection get one,
		// with the environment's dialog owner passed in.
		Lighthouse lh = Lighthouse.getOpenConnection(LoginInfo.ConnectionType.EDITOR);
		List objects = null;
		if (null == lh) {
			lh = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, getEnvironment().getDialogOwner());
		}
		// If no connection is obtained or getObjects returns null, the result is an empty list,
		// never null.
		if (null != lh) {
			objects = lh.getObjects(type);
			if (null != objects) {
				Iterator itr = objects.iterator();
				while (itr.hasNext()) {
					// Each element is cast to Lighthouse.Reference, and only its name is kept, in
					// iteration order.
					Lighthouse.Reference ref = (Lighthouse.Reference)itr.next();
					names.add(ref.getName());
					
				}
			}
		}
		return names;
	}
	
	public List getResourceAttributeNames(String resourceName) throws GarrefenException {
		List names = new ArrayList();
		Lighthouse lh = Lighthouse.getOpenConnection(LoginInfo.ConnectionType.EDITOR);
		if (null == lh) {
			lh = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, getEnvironment().getDialogOwner());
		}
		if (null != lh) {
			// Looks up the resource by name over the same kind of connection. A missing resource
			// or missing connection yields an empty list. A resource with three account attribute
			// types yields those three names in array order.
			com.garrefen.object.Resource resource = (Resource)lh.get(Type.RESOURCE, resourceName);
			if (null != resource) {				
				AccountAttributeType[] attributes = resource.getAccountAttributeTypes();
				for (int i = 0; i < attributes.length; i++) {
					names.add(attributes[i].getName());
				}
			}
		}
		return names;
	}
}
