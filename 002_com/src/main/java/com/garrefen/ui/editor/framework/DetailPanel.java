package com.garrefen.ui.editor.framework;

import com.garrefen.object.PersistentObject;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/** 
 *  Holds a tab for each object whose details the user opens.  The name of
 *  the tab might be the name of the object.
 * 
 *  @see #removeTab
 */
public class DetailPanel
extends JTabbedPane
implements ActionListener {

	public static final String code_id = "$Id: DetailPanel.java,v 1.8 2008/11/05 21:57:06 devuser Exp $";

	transient EditorState _state;
	
	List _objects;
	
	List _modules;
	
	List _details;
	
	EditorTree _tree;
	
	JPopupMenu _menu;
	
    /** Create an empty detail panel backed by the given editor state and
      * tree.
      */
	public DetailPanel(EditorState state, EditorTree tree) {
		super();
		
		_objects = new ArrayList();
		_modules = new ArrayList();
		_details = new ArrayList();
		_state = state;
		_tree = tree;
		
		_menu = buildMenu();
		
		// Watch for the user selecting a tab (which opens a detail panel).
		// Tell the module to add the selected object to the tree selection.
		this.addChangeListener(new ChangeListener() {
			// Fires after any selection change, including the one caused by removing a tab.
			public void stateChanged(ChangeEvent e) { 
				_state.detailPanelTabSelection();
			}
		});

		// Fail to select the given tab unless the current panel's commit is
        // successful.  This operation must be done BEFORE the tab selection
        // is actually performed.
        setModel(new DefaultSingleSelectionModel() {

            // The setSelectedIndex method is called to select the tab which
            // a user clicks on, so we force the module to commit changes
            // now.  If the commit fails, stay on the same tab.
            public void setSelectedIndex(int index) {
                // Reselecting the current tab skips the commit. Otherwise a commit that returns
                // null vetoes the switch, and the user stays on the current tab.
                if ((index == getSelectedIndex())
                    || commitCurrentPanel()) { 
                    super.setSelectedIndex(index); 
                }
            }
        });
	}
	
    /* Index of the tab currently being removed, or -1.  Removing the
     * selected tab doesn't require its panel to be committed.
     */
    private int _beingRemovedIndex = -1;
    
    /* Remembers the index being removed while the tab is removed.
     */
    public void removeTabAt(int index) {
        try {
            _beingRemovedIndex = index;
            super.removeTabAt(index);
        }
        finally {
            _beingRemovedIndex = -1;
        }
    }

    /**
     * Returns true when there is no selected module, or when the selected tab is the one being
     * removed.
     */
    private boolean commitCurrentPanel() {
        if ((_beingRemovedIndex != -1)
            && (_beingRemovedIndex == getSelectedIndex())) {
            return true;
        }
        
        Module mod = getSelectedModule();
        
        if (null != mod) {
            Object obj = mod.getSelectedObjectInDetailPanel();
            
            Object newObj = mod.commit(obj, Module.CommitMode.NORMAL);
            
            // Null implies some error occurred.  Don't allow the tab to be
            // changed if a null value is returned by the module.
            if (null == newObj) {
                return false;
            }
        }        
        
        return true;
    }
    
	private JPopupMenu buildMenu() {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem closeItem = new JMenuItem("Close");
		closeItem.addActionListener(this);
		menu.add(closeItem);
		
		// Add a mouse listener to make this menu work
		addMouseListener(new MyListener());
		
		return menu;
	}
	
	public void actionPerformed(ActionEvent e) {
		JMenuItem item = (JMenuItem)e.getSource();
		if (item.getText().equals("Close")) {
            // Close might not be allowed if a commit fails.
            if (commitCurrentPanel()) {
                removeTab(getSelectedIndex());
            }
		}
	}
	
	/** Remove all the tabs and forget everything. 
     *  
     *  @throws Exception if any unknown exception occurs.
     */
	public void clear()
	throws Exception
	{
        removeAll();
        
        _objects.clear();
        _modules.clear();
        _details.clear();
	}
	
	/**
	 * Matches by reference, not equals(), so two equal but distinct objects keep separate tabs.
	 */
	private static int identityIndexOf(List l, Object obj) {
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i) == obj) {
				return i;
			}
		}
		return -1;
	}
	
	/** Add detail panel for the object to the details tabbed pane.
	 * 
	 *  @param module - the object's module
	 *  @param obj - the object represented by the details panel
	 *  @param detailPanel - the panel to be added
	 *  @param name - the name of the tab
	 */
	public void addObject(Module module, Object obj, JComponent detailPanel, String name) {
		_modules.add(module);
		_objects.add(obj);
		_details.add(detailPanel);
		
		// A null name is replaced, so the tab always gets a title.
		if (null == name) { name = "Unnamed Object"; }
		
		add(detailPanel, name);

		revalidate();
		repaint();
		
	}
	
	public void removeObject(Object obj)
	{
        EditorTreeNode node = _tree.getNode(obj);
        
        // If a node could not be found, let's check if the current object is
        // a persistent object.  If it is, let's use its extension to see if 
        // a node can be found.
        if (null == node) {
            if (obj instanceof PersistentObject) {
                // Falls back to the object's extension when the object itself has no tree node.
                node = _tree.getNode(_state.getExtension(obj));
            }
        }
        
        // If a node still cannot be found, let's just remove that one object
        // from the detail panel.
        if (null == node) {
            removeOneObject(obj);
        }
        else {
            List objects = getRelatedObjects(node);
            // null means no open tab lies under that node, so nothing is removed.
            if (null == objects) return;
            
            for (int i = 0; i < objects.size(); i++) {
                removeOneObject(objects.get(i));
            }
        }
	}
	
	/** Identity search-and-replace an object with another 
	 */
	public void replaceObject(Object oldObj, Object newObj) {
		int dex = identityIndexOf(_objects, oldObj);
		if (dex >= 0) {
			// Only the object list changes. The tab title, module and panel at that index stay as
			// they were.
			_objects.set(dex, newObj);
		}
	}
	
    /**
     *  Scan all of the objects in the detail panel and return those that are
     *  contained in the given object's tree node.  Returns null if none is
     *  found.
     *  
     *  @param obj  The top level object. 
     */
    public List getRelatedObjects(Object obj) {
        List objects = null;
        
        EditorTreeNode node = _tree.getNode(obj);
        
        // If a node could not be found, let's check if the current object is
        // a persistent object.  If it is, let's use its extension to see if 
        // a node can be found.
        if (null == node) {
            if (obj instanceof PersistentObject) {
                node = _tree.getNode(_state.getExtension(obj));
            }
        }
        
        return getRelatedObjects(node);
    }
    
	private List getRelatedObjects(EditorTreeNode node) {
        List relatives = null;
        
        if ((null != node) && (null != _objects)) {
            for (int i = 0; i < _objects.size(); i++) {
                Object  object = _objects.get(i);
                
                if (node.isContained(object)) {
                    if (null == relatives) {
                        relatives = new ArrayList();
                    }
                    
                    relatives.add(object);
                }
            }
        }
        
        return relatives;
    }

    /**
     *  Removes the tab of the given object, if it has one.
     */
    private void removeOneObject(Object obj) {
        int dex = identityIndexOf(_objects, obj);
        // A -1 index from an object with no tab is ignored by removeTab.
        removeTab(dex);
    }
    
    /**
     *  Removes tab at given index.  Commonizing this here helps to guarantee
     *  that all of the appropriate objects are removed, repainted, etc.
     */
	private void removeTab(int dex)
    {
		// The tab is removed before the list entries. Selection listeners fired during tab removal
		// still see the old list contents.
		if (dex >= 0) {
		    // Must remove in subcalss method to run the right code.
			removeTabAt(dex);
			
            repaint();
			
			// Remove references to internal objects.
			_objects.remove(dex);
			_modules.remove(dex);
			_details.remove(dex);
		}
    }
	
	// --- Accessors ---
	
	public List getObjects() { return _objects; }
	
	public JComponent getDetails(Object o) {
		JComponent rv = null;
		int dex = identityIndexOf(_objects, o);
		if (dex >= 0) {
			rv = (JComponent) _details.get(dex);
		}
		return rv;
	}

	// Directly tell a details panel to make itself the "top of the pile"
	public void showDetails(Object obj) {
		int dex = identityIndexOf(_objects, obj);
		if (dex >= 0) {
			setSelectedIndex(dex);
		}	
	}

	public void showDetails(JComponent c) {
		// Unlike the object lookups, this uses equals() through List.indexOf.
		int dex = _details.indexOf(c);
		if (dex >= 0) {
			setSelectedIndex(dex);
		}
	}
	
	public Object getSelectedObject() {
		Object rv = null;
		int dex = this.getSelectedIndex();
		// getSelectedIndex is -1 when there are no tabs, giving null.
		if (dex >= 0) {
			rv = _objects.get(dex);
		}
		return rv;
	}
	
	public JComponent getSelectedDetails() {
		JComponent rv = null;
		int dex = this.getSelectedIndex();
		if (dex >= 0) {
			rv = (JComponent) _details.get(dex);
		}
		return rv;
	}
	
	public Module getSelectedModule() {
		Module rv = null;
		int dex = this.getSelectedIndex();
		if (dex >= 0) {
			rv = (Module) _modules.get(dex);
		}
		return rv;
	}
	
	public void renameObject(Object obj, String name) {
		int dex = identityIndexOf(_objects, obj);
		if (dex >= 0) {
			setTitleAt(dex, name);
		}	
	}
	
	// A right click on a tab brings up the "Close" menu item
	class MyListener extends MouseInputAdapter {
		public void mousePressed(MouseEvent me) {
			if (SwingUtil.isRightButton(me)) {
				JTabbedPane pane = DetailPanel.this;
				
				// Were we on a tab?
				int dex = SwingUtil.getTabIndex(pane, me.getPoint());
				// The menu appears only when the right click lands on a tab. Close then acts on
				// the selected tab, which may differ from the tab clicked.
				if (dex >= 0) {
					_menu.show(pane, me.getX(), me.getY());
				}
			}
		}
	}
}
