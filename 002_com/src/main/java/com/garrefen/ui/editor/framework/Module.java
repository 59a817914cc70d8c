package com.garrefen.ui.editor.framework;

import com.garrefen.util.GarrefenException;

import java.awt.Window;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;

/**
 * Interface that defines the behavior of an editor Module. 
 */
public interface Module { 
    /**
     * Fields of an interface are implicitly public, static and final, so every implementing class
     * inherits this constant unless it declares its own code_id, which then hides it.
     */
    public final static String code_id = "$Id: Module.java,v 1.10 2008/11/05 21:57:06 devuser Exp $";

    /**
     * Values for the commitMode argument of commit(). The class is final and its constructor
     * private, so NORMAL and BEST_EFFORT are the only instances it creates.
     */
    public static final class CommitMode extends com.garrefen.util.Enum {
        private CommitMode(String s) { super(s, null, null); }
        
        /**
         * The strict, all-or-nothing mode described at commit(): every child of the object must
         * commit for the operation to succeed.
         */
        public static final CommitMode NORMAL = new CommitMode("NORMAL");
        /**
         * Commits what it can; exceptions from subobjects are swallowed rather than failing the
         * whole commit.
         */
        public static final CommitMode BEST_EFFORT = new CommitMode("BEST_EFFORT");
    }

    /**
     * Return the Environment of the module.
     * @return the Environment of the module. 
     */
    public Environment getEnvironment();
    
    /**
     * Initialize the module and provide a means of communication between the core editor framework
     * and the module implementation.
     * @param env Environment of this module 
     */
    public void init(Environment env);
    
    /**
     * Get a list of the Types handled by the module.
     * @return a List of java.lang.Strings representing object types.
     */
    public List getTypes();
    
    /**
     * Determine if the object is handled by this Module.
     * @param obj Object to check.
     * @return true if this module handles the object.
     */
    public boolean isHandler(Object obj);
    
    /**
     * Load an object. The object should have a valid _type property and its _name property 
     * should represent the object name. The implementation of this method should register
     * a DetailPanel with the Environment and perform whatever checkout function is appropriate,
     * for example to set up the data on a Form, fetch definitions etc.
     * @param obj Object to load.
     */
    public void loadObject(Object obj) throws GarrefenException;

    /**
     * Create a new object.
     * @param objType Type of object to create.
     * @return a new Object.
     */
    public Object newObject(String objType);

    /**
     * Promote an Object to the next level.  This will delegate to the Renamer if the original
     * object is checked out, else it will invoke the 'promote' method on the object.  This will
     * merge changes from the original object to the new object if there are validation errors
     * from the Server.
     */
    public Object promoteObject(Object obj);    

    /**
     * Validate object.
     * Return false to halt save operation. You must call Environment.displayError with
     * a user error message.
     */
    public boolean preSave(Object obj) throws GarrefenException;

    /**
     * Commit an object. The object should be saved to the server.
     * 
     * @param obj the object to save
     * @param commitMode indicates whether commit is in strict mode or not.  Objects committed
     *                   in strict mode are all-or-nothing; all children of the object must be
     *                   committed for the operation to succeed.  Objects committed best-effort
     *                   are committed if possible but exceptions on subobjects are swallowed.
     * @return object.
     */
    public Object commit(Object obj, CommitMode commitMode);
    
    /**
     * Unregister an object. Remove all references to the object: the environment should
     * also be called appropriately to remove associated DetailPanels and other resources.
     */
    public void closeObject(Object obj);
    
    /**
     * Clone an object. The returned object should be named by the Environment, its 
     * DetailPanel should be displayed, and its _checksum property should be set to null.
     */
    public Object cloneObject(Object obj);
    
    /**
     * Delete an object. The object should be removed from the server (if applicable)
     * and any references to the object should be cleaned up.
     */
    public Object deleteObject(Object obj);
    
    /**
     * Get an expanded EditorTreeNode for use when inserting an object as a child of a predetermined
     * parent. By returning something other than an empty (isLoaded() == false) node, the implementation 
     * can create an expanded tree structure for the inserted object, including expandable nodes 
     * representing potential children of the inserted object.
     * 
     * If the Module (or DetailPanel) returns null, a new EditorTreeNode will be created for the object.
     * 
     * @param obj the object.
     */
    public EditorTreeNode getTreeNode(Object obj);
    
    /**
     * Prepare an object for insertion in the tree: a DetailPanel should be created and/or registered for 
     * the object. The list of insertables is offered to the module for mutation containing the objects that
     * will be inserted as a result of this operation.
     * The obj could already be inserted in the tree (as a cloned, new object) or it could be returned
     * by promoteObject prior to insertion.
     * Objects in the list are usually ManagedObjects but this is not guaranteed.
     * 
     * @param obj the object.
     * @param insertables an array consisting of the object to be inserted (obj) and any children. 
     * Adding and removing objects from this collection has no effect.
     */
    public void preInsert(Object obj, List insertables);
    
    /**
     * Insert an object. The object is inserted into the tree but should be highlighted as new
     * in some way.
     * @return the object actually inserted into the tree: ManagedObject's should be returned in place of
     * APP objects, as well as self-promoted objects.
     */
    public Object insertObject(Object parent, Object obj, int index);

    /**
     * Postinsert the object. The library has selected the object.
     */
    public void postInsert(Object obj);

    /**
     * Respond to a tree selection. Generally this called as a consequence of the library responding
     * to a TreeSelectionEvent but this is not guaranteed.
     */
    public void treeSelection(TreeSelectionEvent e);
    
    /**
     * Create a popup menu for an EditorTreeNode
     */
    public JPopupMenu getTreeMenu(EditorTreeNode treeNode);
        
    /**
     * Return a dialog for the object: this should be comfirmed or some other indicator used to 
     * ensure that it is backed by an object in the "map" of objects.
     */
    public EditorDialog getDialog(Window parent, Object obj);
    
    /**
     * Synchronize UI/backend object: Implementation should make dest consistent with (has the same data as) src.
     * This is used to keep Managed/Constuct objects in sync when a changed object is committed
     * or to keep "new" objects consistent with their original state when a new object is committed.
     */
    public void assimilateChanges(Object src, Object dest) throws GarrefenException;
    
    /**
     * Validate the object in preparation for saving: the module must synchronize any DetailPanel with the managed
     * object and then validate the object. The backend object should be left in a state which having resolved
     * any "new" object's but should not perform any operation that would eventually move objects between the 
     * original object's and the "new" objects. This method should fully set the state of the managed object
     * so that in the event of a validation exception, no further synchronization from the DetailPanel is necessary
     * in order to undo resolution of "new" objects.
     * 
     * Restore backend objects to their correct state for usage.
     * The DetailPanel should be closed.
     */
    public void validate(Object obj) throws GarrefenException;   

    /**
     * Declares GarrefenException like validate(), so callers must handle or propagate it.
     */
    public void test(Object obj) throws GarrefenException;

    /**
     * Lay out the object. The object was the subject of a database layout.
     */
    public void layout(Object obj);

    /**
     * Return true if the object is at the root of the active detail pane.
     */
    public boolean isDetailPanelRoot(Object obj);
    
    /**
     * Return the selected object in the detail panel (or null) - assumes only a single object is selected if
     * multiple selection is supported.
     */
    public Object getSelectedObjectInDetailPanel();
    
    /**
     * Notification
     */
    public void detailPanelTabSelection();
    
    /**
     * Notification of TreeNode rename event. Lets modules take action based on dirty object being renamed.
     */
    public void handleTreeRenameObject(Object object, String newName);
    
    /**
     * Gives the Module a chance to cache some state about an object subject to cut/copy/deletion.
     * This context object will be returned to the module in the Keys.CUTBUFFER property.
     */
    public Object captureCutCopyDeleteContext(EditorTreeNode tn);
    
    /**
     * Notification that the object's editability changed.
     */
    public void handleEditabilityChanged(Object object, boolean editable);

}
