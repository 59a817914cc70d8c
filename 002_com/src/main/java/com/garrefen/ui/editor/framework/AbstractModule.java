package com.garrefen.ui.editor.framework;

import com.garrefen.util.GarrefenException;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

/** Extend this class to create a new module.  You'll need to implement
 *  several abstract methods to do useful things like validation and
 *  persistence.  Most of the other methods in this class can be overridden.
 */
public abstract class AbstractModule implements Module {
	private Environment _env;
	
	protected AbstractModule() { }

    public final Environment getEnvironment() { return _env; }
	
	/** Initialize the Module with a reference to the environment.  You should
	 *  not use the Module's constructor to initialize any state that depends
	 *  on the Environment.
	 *  
	 *  Modules must only be initialized once.
	 */
	public final void init(Environment env) {
		// A second init would swap the environment under state already built by doInit, so it is
		// rejected.
		if (_env != null) {
			throw new IllegalStateException("Already initialized.");
		}
		_env = env;
		// Runs after _env is set, so overrides can already call getEnvironment, getTree and
		// getDetails.
		doInit();
	}
	
	/** Subclasses may override or extend doInit() if they need to initialize
	 *  internal state.  Modules should not use their constructors to
	 *  initialize state that depends on Environment.
	 */
	protected void doInit() {}
	
	// ----- Persistence -------------------------------------------------

	/**
	 * Save and return the given object.  Modules can override and extend this
	 * method to do custom work when saving, but they should not depend on this
	 * method being called.
	 */
	public Object commit(Object obj, CommitMode mode) {
		// The default returns the object unchanged. DetailPanel treats a null result as a failed
		// commit and keeps the current tab.
		return obj;
	}

	/**
	 * Modules don't usually need to override this, except in unusual cases.
	 */
	public final void closeObject(Object obj) { }

	/**
	 * Clones the given object through the environment.
	 */
	public Object cloneObject(Object src) {
		return getEnvironment().cloneObject(src);
	}
	
	/**
	 * Modules which "know" about the object being renamed should override
	 * this method.
	 */
	public void handleTreeRenameObject(Object obj, String newName) { }
	
	/**
     * Objects that are having cut, copy, or delete operations performed on them
     * require special treatment in case the user has unsaved modifications in 
     * the detail panel.  For instance, we should show the modified copy in the 
     * clipboard, because the user might expect the unsaved copy to be copied.  
     * The EditorTree calls this method to capture the unsaved modifications, if 
     * any.
     * 
     * @return the object to use for the operation; by default the node's user
     *         object
     * 
     * @param node  The node for which cut, copy, or delete operations are about
     * 				to be performed on.
     */
	public Object captureCutCopyDeleteContext(EditorTreeNode node) {
		return node.getUserObject();
	}
	
	/** 
	 * Override this method if the module may show certain items in the tree as
	 * non-editable.  Module implementations should update any selected objects'
	 * "read only" property on their details panels.
	 */
	public void handleEditabilityChanged(Object obj, boolean editabilityFlag) { }
	
	protected final Object unwrapPersistentObject(Object obj) {
		return FrameworkUtil.unwrap(obj);
	}
	
	// ----- Detail related methods --------------------------------------
	
	protected abstract void addDetails(Object obj, boolean activate);
	
	public Object getSelectedObjectInDetailPanel() {
		return getDetails().getSelectedObject();
	}
	
    /**
     *  Walk up from the given node to the first node which is the root node
     *  for a details panel and return it.  Return null if no node qualifies.
     *  
     *  @param node        the node to check          
     * 
     *  @return             the detail panel root node, or null
     */
	protected final EditorTreeNode getDetailPanelRootNode(EditorTreeNode node) {
		// Stops at the first ancestor whose own module claims it as a detail panel root. The walk
		// also ends, returning null, at the tree top or at a node with no module.
		while ((null != node) && (null != node.getModule())) {
			// If the root node is found, return it.
			if (node.getModule().isDetailPanelRoot(node.getUserObject()))
				return node;
			
			node = (EditorTreeNode)node.getParent();
		}
		
		return null;
	}
	
	/* 
	 *  If the user selected a node in the tree, then we should check the tree
	 *  for a detail panel root node belonging to this module.  If we find
	 *  that node, then we call addDetails with its user object.
	 */
	public void treeSelection(TreeSelectionEvent e) {
		// Runs in three phases, each of which can end the method. First it returns if the current
		// selection already maps to the shown panel. Next it uses the first added path that maps
		// to a root. Last it uses the first currently selected path that maps to a root. In the
		// last two phases, a root owned by another module ends handling without opening details.
		EditorTree tree = getTree();
		
		// Before anything else, if one of the selected nodes belongs to the
        // object currently shown in the details panel, then there is nothing
        // to do.
        Module activeModule = getDetails().getSelectedModule();
        if (null != activeModule) {
            EditorTreeNode curr = tree.getNode(activeModule.getSelectedObjectInDetailPanel());
            TreePath [] paths = tree.getSelectionPaths();

            if (null != paths) {
                for (int i = 0; i < paths.length; i++) {
                    TreePath path = paths[i];
                    EditorTreeNode node = (EditorTreeNode)path.getLastPathComponent();

                    // The selection is already shown in the details panel.
                    if (curr == getDetailPanelRootNode(node)) 
                        return;
                }
            }
        }
		
		// Set the details for the first added path that maps to a root node.
		TreePath[] paths = e.getPaths();
		
        for (int i = 0; i < paths.length; i++) {
            if (e.isAddedPath(i)) {
                TreePath path = paths[i];
                EditorTreeNode node = (EditorTreeNode)path.getLastPathComponent();
                
                // Path may not be a module root node since this can be called 
                // for any tree selection.
                node = getDetailPanelRootNode(node);
                if (null != node) {
                    // If the root node is provided for a module that is not
                    // this module, then ignore the tree selection event.
                    if (node.getModule() != this)
                        return;

                    Object obj = node.getUserObject();
                    
					// This goes through the flag wrapper so the tab change that addDetails causes
					// does not select back into the tree.
					addDetailsFromTreeSelectionEvent(obj, true);
                    return;
                }
            }
        }
        
        // If no added path maps to a module root node, then see if there is
        // any module root node selected currently and use the first one.
        paths = tree.getSelectionPaths();
        if (null != paths) {
            for (int i = 0; i < paths.length; i++) {
                TreePath path = paths[i];
                EditorTreeNode node = (EditorTreeNode)path.getLastPathComponent();
                
                // Path may not be a module root node since this can be called 
                // for any tree selection.
                node = getDetailPanelRootNode(node);
                if (null != node) {
                    // If the root node is provided for a module that is not
                    // this module, then ignore the tree selection event.
                    if (node.getModule() != this)
                        return;

                    Object obj = node.getUserObject();
                    
					addDetailsFromTreeSelectionEvent(obj, true);
                    return;
                }
            }
        }
	}

    // True while details are being added in response to a tree selection,
    // so the resulting tab selection doesn't select back in the tree.
    private ThreadLocal _isTreeDriving = new ThreadLocal() {
        protected Object initialValue() { return Boolean.FALSE; }
    };
    
    private void addDetailsFromTreeSelectionEvent(Object obj, boolean activate) {
        // The previous value is restored rather than reset to FALSE, so a nested call leaves an
        // outer call's flag intact. The finally block keeps the flag from sticking TRUE if
        // addDetails throws.
        Boolean old = (Boolean)_isTreeDriving.get();
        try {
            _isTreeDriving.set(Boolean.TRUE);
            addDetails(obj, activate);
        }
        finally {
            _isTreeDriving.set(old);
        }
    }
    
	/**
	 * Called when the user opens a details tab
	 */
	public final void detailPanelTabSelection() {
	    // Relies on auto-unboxing. initialValue guarantees the value is never null.
	    if ((Boolean)_isTreeDriving.get()) return;
	    
		DetailPanel panel = getDetails();
		
		// Only do this if the user selected a tab that is mine.  If no
		// object is selected in the detail panel, then don't select any in
		// the tree.
		Module mod = panel.getSelectedModule();
		if (mod == this) {
			Object obj = getSelectedObjectInDetailPanel();
			if (null != obj) {
				getTree().selectObject(obj);
			}
		}
	}	
	
	public final DetailPanel getDetails() {
		return getEnvironment().getDetails();
	}
	
	public final EditorTree getTree() {
		return getEnvironment().getTree();
	}
	
	 /**
     * Called to determine whether the module's constraints have been satisfied.
     * This method is typically called before the publish or save method is
     * called.  If this module is valid, the method should return true.  Note that
     * this method should not producte error dialogs: it should only return true
     * or false.  In the case of invalid data, the return value should be false.
     *
     * @param obj - the object that the user wishes to save or publish
     * 
     * @return true if the object is valid and can be committed
     * 
     * @throws GarrefenException if an error occurs as a result of trying to
     * 			determine whether or not the object can be committed.
     */
    public boolean preSave(Object obj)
    throws GarrefenException
    {
        // The default accepts everything. Overrides should return false for invalid data rather
        // than show dialogs.
        return true;
    }
	
}
