/*
 * Editor module for libraries, which reach it either as a Configuration whose extension is a
 * Library or as a bare Library, together with the expression nodes that sit inside them. The
 * private getLibrary reduces both forms to the Library, and isHandler, insertObject, deleteObject,
 * getTreeNode and menuNew all rely on it. LibraryTreeNode builds the subtree, while rules added
 * through insertObject or the New menu go into the Library's item list as well as the tree. Edited
 * copies come back through assimilateChanges. commit walks the library node's children and asks
 * each child's own module to commit it.
 */
package com.garrefen.ui.editor.other;

import com.garrefen.expression.ExNode;
import com.garrefen.object.Configuration;
import com.garrefen.object.Library;
import com.garrefen.object.Rule;
import com.garrefen.ui.editor.framework.AbstractModule;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.EditorTree;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.GarrefenException;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;

public class LibraryModule extends AbstractModule implements Serializable {
    
    public static final String code_id = 
        "$Id: LibraryModule.java,v 1.10 2008/11/05 21:57:15 devuser Exp $";
    
    private static final long serialVersionUID = 294744069206053933L;
    
    //////////////////////////////////////////////////////////////////////
    //
    // Static Variables
    //
    //////////////////////////////////////////////////////////////////////
    
    /** The type name for this modules. */
    public static final String TYPE_LIBRARY = "Library";

    //////////////////////////////////////////////////////////////////////
    //
    // Variables
    //
    //////////////////////////////////////////////////////////////////////
    
    List _types;

    /**
     * Popup for a Configuration node. It is built once in the constructor and the same instance is
     * returned by getTreeMenu on every call.
     */
    JPopupMenu _rootMenu;
    /**
     * Popup for a bare Library node. It has the same items as _rootMenu minus Close.
     */
    JPopupMenu _libraryMenu;

    //////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////

    public LibraryModule() {
        // Type names reported by getTypes. The list holds the single entry "Library".
        _types = new ArrayList();
        _types.add("Library");

        _rootMenu = new RootMenu();
        _libraryMenu = new LibraryMenu();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Logging
    //
    //////////////////////////////////////////////////////////////////////

    public void println(Object msg) {
        System.out.println(msg);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Factory Interface
    //
    //////////////////////////////////////////////////////////////////////

    public List getTypes() {
        return _types;
    }

    /**
     * Accepts a library in either form, plus any ExNode. getTreeNode uses the same test to decide
     * when to build a LibraryTreeNode.
     */
    public boolean isHandler(Object obj) {
        boolean handles = false;
        Library lib = getLibrary(obj);
        if (lib != null) handles = true;
        else {
            if (obj instanceof ExNode) 
                handles = true;
        }
        return handles;
    }
        
    /**
     * Only checks the shape of the input and loads nothing. Anything other than a Configuration
     * whose extension is a Library throws GarrefenException with code UI_EXCEPTION_34.
     */
    public void loadObject(Object obj) throws GarrefenException {
        if (!(obj instanceof Configuration))
            throw new GarrefenException("UI_EXCEPTION_34"); // Bad input obj
        Object ext = ((Configuration)obj).getExtension();
        if (!(ext instanceof Library))
            throw new GarrefenException("UI_EXCEPTION_34"); // Bad input obj
    }

    /**
     * The type argument is ignored. Each call returns a fresh Configuration named "New Library"
     * with auth type TYPE_LIBRARY, wrapping an empty Library.
     */
    public Object newObject(String type) {
        Configuration config = new Configuration();
        config.setName("New Library");
        config.setAuthType(TYPE_LIBRARY);
        config.setExtension(new Library());
        return config;
    }

    public void validate(Object obj) throws GarrefenException {

    }
    public void test(Object obj) throws GarrefenException {
    }
    public void layout(Object obj) {
    }

    /**
     * A bare Library is wrapped in a new Configuration that takes the library's name; unlike
     * newObject, no auth type is set. A Rule passes through unchanged, and any other object yields
     * null.
     */
    public Object promoteObject(Object obj) {
        Object promoted = null;
        if (obj instanceof Library) {
            Library lib = (Library)obj;
            Configuration config = new Configuration();
            config.setName(lib.getName());
            config.setExtension(lib);
            promoted = config;
        }
        else if (obj instanceof Rule) {
            promoted = obj;
        }
        return promoted;
    }
    
    /**
     * Removes obj from the library held by its tree node's parent. If obj has no node, or the
     * parent is not a library, nothing is changed. The tree node itself is not removed here, and
     * obj is returned in every case.
     */
    public Object deleteObject(Object obj) {
        EditorTreeNode node = getTree().getNode(obj);
        if (node != null) {
            Object pobj = node.getParentObject();
            Library lib = getLibrary(pobj);
            if (lib != null) {
                lib.removeItem(obj);
            }
        }
        return obj;
    }
    

    //////////////////////////////////////////////////////////////////////
    //
    // Tree Handling
    //
    //////////////////////////////////////////////////////////////////////

    public EditorTreeNode getTreeNode(Object obj) {
        // Libraries and expression nodes get a LibraryTreeNode, which builds its own subtree.
        // Every other object is passed to the environment's makeTreeNode.
        EditorTreeNode node = null;
        if ((getLibrary(obj) != null) ||
            (obj instanceof ExNode))
            node = new LibraryTreeNode(this, obj);
        else
            node = getEnvironment().makeTreeNode(obj);
        return node;
    }
    
    public void preInsert(Object parent, List objects) {
    }

    /**
     * Only a Rule under a library parent is accepted. A Configuration child is first unwrapped to
     * its extension, so the library stores the bare rule. For example, dropping a Library onto a
     * library returns null, which signals refusal.
     */
    public Object insertObject(Object parent, Object child, int index) {
        Object inserted = null;
        Library lib = getLibrary(parent);
        if (lib != null) {
            if (child instanceof Configuration) 
                child = ((Configuration)child).getExtension();
            if (child instanceof Rule) {
                lib.addItem(child);
                inserted = child;
            }
        }
        return inserted;
    }
    
    public void postInsert(Object parent) {
    }

    public void treeSelection(TreeSelectionEvent e) {
    }

    /**
     * The menu is chosen by the node's user object: a Configuration gets _rootMenu and a Library
     * gets _libraryMenu. Rules and expressions get null, so no popup is shown.
     */
    public JPopupMenu getTreeMenu(EditorTreeNode node) {
        JPopupMenu menu = null;
        Object obj = node.getUserObject();
        if (obj instanceof Configuration)
            menu = _rootMenu;
        else if (obj instanceof Library)
            menu = _libraryMenu;

        return menu;
    }

    /**
     * Precondition: owner is a JDialog or a JFrame, because any owner that is not a JDialog is
     * cast to JFrame. Objects other than a Library or Configuration get null.
     */
    public EditorDialog getDialog(Window owner, Object object) {
        EditorDialog d = null;
        if ((object instanceof Library) ||
            (object instanceof Configuration)) {
            if (owner instanceof JDialog)
                d = new LibraryDialog((JDialog)owner, this, object);
            else
                d = new LibraryDialog((JFrame)owner, this, object);
        }
        return d;
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  Helpers
    //
    //////////////////////////////////////////////////////////////////////

    private Library getLibrary(Object obj) { 
        // Returns a bare Library as is, or a Configuration's extension when that extension is a
        // Library. Any other input, null included, gives null.
        Library lib = null;
        if (obj instanceof Library) 
            lib = (Library)obj;
        else if (obj instanceof Configuration) {
                Object ext = ((Configuration)obj).getExtension();
                if (ext instanceof Library) 
                    lib = (Library)ext;
            }
        return lib;
    }

    /**
     * Merges an edited copy back into the original. For a Configuration, only the name and the
     * library comments are copied, so the original Library keeps its own items. For any other
     * object, the edited object replaces the original both in the parent library's item list and
     * in the tree.
     */
    public void assimilateChanges(Object original, Object neu) {
        EditorTree tree = getTree();
        EditorTreeNode node = tree.getNode(original);
        if (node == null)
            println("assimilate: Unable to locate orignal node");
        else {
            // Precondition for this branch: original is also a Configuration, and both extensions
            // are Libraries, since all three are cast directly.
            if (neu instanceof Configuration) {
                Configuration nc = (Configuration)neu;
                Configuration oc = (Configuration)original;
                
                // Copy over the name and comments.
                oc.setName(nc.getName());

                Library nl = (Library)nc.getExtension();
                Library ol = (Library)oc.getExtension();
                ol.setComments(nl.getComments());
                // Repaints so the node label shows the new name; the tree structure is unchanged.
                tree.repaint();
            }
            else {
                EditorTreeNode pnode = node.getRealParent();
                if (pnode != null) {
                    Object pobj = pnode.getUserObject();
                    Library lib = getLibrary(pobj);
                    if (lib != null) {
                        // The item list is updated before the tree node, and both are swapped only
                        // when the parent node holds a library.
                        lib.replaceItem(original, neu);
                        tree.replaceNode(original, neu);
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Root Menu class 
    //
    //////////////////////////////////////////////////////////////////////

    private class RootMenu extends JPopupMenu {

        /**
         * New > Rule calls menuNew with a fresh Rule. Every other item forwards to the matching
         * menu action on the environment.
         */
        public RootMenu() {
            JMenuItem item1;

            JMenu neu = new JMenu("New");
            add(neu);

            item1 = new JMenuItem("Rule");
            item1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { 
                    menuNew(new Rule());
                }
            });
            neu.add(item1);

            addSeparator();

            item1 = new JMenuItem("Edit...");
            item1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { 
                    getEnvironment().menuEdit(); 
                }
            });
            add(item1);

            item1 = new JMenuItem("Copy");
            item1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { 
                    getEnvironment().menuCopy(); 
                }
            });
            add(item1);

            item1 = new JMenuItem("Paste");
            item1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { 
                    getEnvironment().menuPaste(); 
                }
            });
            add(item1);

            addSeparator();

            item1 = new JMenuItem("Save");
            item1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { 
                    getEnvironment().menuSave(); 
                }
            });
            add(item1);

            item1 = new JMenuItem("Reload");
            item1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { 
                    getEnvironment().menuReload(); 
                }
            });
            add(item1);

            item1 = new JMenuItem("Close");
            item1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { 
                    getEnvironment().menuClose(); 
                }
            });
            add(item1);
        }
    }

    private class LibraryMenu extends RootMenu {

        /**
         * Inherits all RootMenu items and then removes one by its label. The text "Close" in
         * RootMenu must stay identical for this removal to work.
         */
        public LibraryMenu() {
            super();
            SwingUtil.removeItem(this, "Close");
        }

    }

    /**
     * Adds o under the selected node, and only when that node holds a library. The module that
     * owns o may supply an editing dialog. With no dialog, o is added as is; otherwise o is
     * replaced by the dialog's result unless the user cancels.
     */
    private void menuNew(Object o) {
        EditorTreeNode selected = getEnvironment().getSelectedNode();
        if (selected != null) {
            Library lib = getLibrary(selected.getUserObject());
            if (lib != null) {
                // Nothing happens if no module claims o.
                Module m = getEnvironment().getModule(o);
                if (m != null) {
                    boolean ok = false;
                    EditorDialog dialog = m.getDialog(getEnvironment().getFrame(), o);
                    if (dialog == null) ok = true;
                    else {
                        // The dialog is made modal so that showWindow blocks until it closes, and
                        // isCanceled is read only after that.
                        dialog.setModal(true);
                        dialog.pack();
                        SwingUtil.showWindow(dialog);
                        if (!dialog.isCanceled()) {
                            ok = true;
                            o = dialog.getNewObject();
                        }
                    }
                    if (ok) {
                        EditorTree tree = getTree();
                        try {
                            // The tree node is added before the library item, so if addNode
                            // throws, the library stays unchanged and the error is shown instead.
                            tree.addNode(m, selected, o);
                            lib.addItem(o);
                        }
                        catch(Throwable t) {
                            SwingUtil.displayError(t);
                        }
                    }
                }
            }
        }
    }

    /**
     * No object is a detail panel root for this module; addDetails throws if it is ever reached.
     */
    public boolean isDetailPanelRoot(Object o) { 
        return false; 
    }
    protected void addDetails(Object o, boolean add) {
        throw new UnsupportedOperationException();
    }

    public Object commit(Object obj, CommitMode mode) {
        // Precondition: obj's node is a LibraryTreeNode. Each direct child is committed through
        // its own module with the same mode. The loop stops at the first child that returns null,
        // which leaves later children uncommitted, and the method then returns null instead of
        // obj.
        LibraryTreeNode node = (LibraryTreeNode)getEnvironment().getNode(obj);
        boolean ok = true;
        Enumeration children = node.children();
        while (ok && children.hasMoreElements()) {
            EditorTreeNode child = (EditorTreeNode)children.nextElement();
            Module module = child.getModule();
            ok &= (module.commit(child.getUserObject(), mode)) != null;
        }
        return (ok) ? obj : null;
    }
        
}
