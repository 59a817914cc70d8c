package com.garrefen.ui.editor.framework;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.util.UIPersistence;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Provides module access to the workspace services.  Each tool should extend
 * this class with tool-specific methods.
 */
public abstract class Environment {

    @SuppressWarnings("unused")
    public static final String code_id = "$Id: Environment.java,v 1.20 2008/11/05 21:57:06 devuser Exp $";

    /**
     * Paste the objects as within the selected object
     */
    public static final int PASTE_INTO   = 1;

    /**
     * Paste the objects before the selected object
     */
    public static final int PASTE_BEFORE = 2;

    /**
     * Paste the objects after the selected object
     */
    public static final int PASTE_AFTER  = 3;


    /**
     * Return the list of workspace options defined by this Environment.
     */
    public abstract List getOptions();

    /**
     * Return the currently selected source.
     */
    public abstract ObjectSource getSelectedSource();

    /**
     * Return the list of open sources.
     */
    public abstract List getSources();

    /**
     * Force closing the given source without prompting the user to save.
     */
    public abstract void forceCloseObjectSource( ObjectSource src )
        throws GarrefenException;


    /**
     * Return the frame associated with this environment.
     */
    public abstract LighthouseEditorFrame getFrame();

    /**
     * Return the (dialog) owner associated with this environment.
     */
    public Window getDialogOwner() {
        // Dialogs are owned by the editor frame unless a subclass supplies another window.
        return getFrame();
    }

    /**
     * Return the primany tree.
     */
    public abstract EditorTree getTree();

    /**
     * Return the details panel.
     */
    public abstract DetailPanel getDetails();

    /**
     * Return the details page associated with the given object
     */
    public abstract JComponent getDetails( Object obj );

    /**
     * Create a new tree node for the given user object.
     */
    public abstract EditorTreeNode makeTreeNode( Object userObject );

    /**
     * Set the UI into wait mode.  This generally replaces the cursor.
     */
    public abstract void setWaitCursor( boolean wait );


    /**
     * Return the currently selected tree node.
     */
    public abstract EditorTreeNode getSelectedNode();

    /**
     * Return the currently selected object.
     */
    public Object getSelectedObject() {
        // Returns null when no node is selected.
        Object obj = null;
        EditorTreeNode nde = getSelectedNode();
        if ( nde != null ) obj = nde.getUserObject();
        return obj;
    }


    /**
     * Find the tree node associated with the given object.
     */
    public EditorTreeNode getNode( Object obj ) {
        return getTree().getNode( obj );
    }

    /**
     * Return the parent associated with the given object.
     */
    public Object getParent( Object obj ) {
        // Returns null when the object has no node in the tree, not only when it is a root.
        EditorTreeNode node = getNode( obj );
        return node != null ? node.getParentObject() : null;
    }

    /**
     * Return the root associated with the given object.
     */
    public Object getRootObject( Object obj ) {
        // Also null when the object is not in the tree.
        EditorTreeNode node = getNode( obj );
        return node != null ? node.getRootObject() : null;
    }

    /**
     * Invoke the standard frame menu associated with creating a new object
     * of the given type.
     */
    public abstract void menuNew( String type );

    /**
     * Invoke the standard frame menu associated with opening an existing object.
     */
    public abstract void menuOpen();

    /**
     * Invoke the standard frame menu associated with checking out an object.
     */
    public abstract void menuCheckout();

    /**
     * Invoke the standard frame menu associated with closing an open object.
     */
    public abstract void menuClose();


    /**
     * Invoke the standard frame menu associated with reloading an object.
     */
    public abstract void menuReload();

    /**
     * Invoke the standard frame menu associated with saving an open object.
     */
    public abstract void menuSave();

    /**
     * Invoke the standard frame menu associated with saving an open object to
     * another location.
     */
    public abstract void menuSaveAs();

    /**
     * Invoke the standard frame menu associated with checking in an object.
     */
    public abstract void menuCheckin();

    /**
     * Invoke the standard frame menu associated with deleting an opened object.
     */
    public abstract void menuDelete();

    /**
     * Invoke the standard frame menu associated with cutting tree nodes.
     */
    public abstract void menuCut();

    /**
     * Invoke the standard frame menu associated with copying tree nodes.
     */
    public abstract void menuCopy();

    /**
     * Invoke the standard frame menu associated with pasting tree nodes.
     * Without a target and direction, the paste goes into the selection.
     */
    public void menuPaste() {
        // A null target with PASTE_INTO pastes into the current selection.
        menuPaste( null, PASTE_INTO );
    }

    public void menuPaste( int direction ) {
        // The target stays null, so the direction applies relative to the selection.
        menuPaste( null, direction );
    }

    public void menuPaste( Object target ) {
        // A given target with no direction is pasted into that target.
        menuPaste( target, PASTE_INTO );
    }

    public abstract void menuPaste( Object target, int direction );

    /**
     * A null child is ignored and no insert is invoked. A single child is wrapped in a one-element
     * list for the list form.
     */
    public void menuInsert( Object target, Object child, int direction ) {
        if ( child != null ) {
            List l = new ArrayList();
            l.add( child );
            menuInsert( target, l, direction );
        }
    }

    public abstract void menuInsert( Object target, List children, int direction );

    /**
     * Invoke the standard frame menu associated with validating an object.
     */
    public abstract void menuValidate();

    /**
     * Invoke the standard frame menu for processing the currently selected object.
     */
    public abstract void menuTest();

    /**
     * Invoke the standard frame menu for running Lighthouse layout.
     */
    public abstract void menuLayout();

    /**
     * Return the module associated with the given object.
     */
    public abstract Module getModule( Object obj );

    /**
     * Load the object indicated by the given source.
     * @param src the object source
     * @exception Exception if the load request fails
     */
    public abstract void loadObject( ObjectSource src )
        throws Exception;


    /**
     * Clone the given object, returning a full deep copy.  Returns null if
     * the object cannot be cloned.
     */
    public Object cloneObject( Object obj ) {
        // Stays null if cloning fails, so callers must check for null rather than expect an
        // exception.
        Object clone = null;
        try {
            // Expression nodes are deep-copied by writing them out as XML and parsing that text
            // back into a new tree, not through XmlObjectFactory.
            if ( obj instanceof ExNode ) {
                StringBuffer b = new StringBuffer();
                ExNode node = (ExNode)obj;
                node.toXml( b, 0 );
                clone = ExParser.parse( b.toString(), false );
            }
            else {
                clone = XmlObjectFactory.clone( obj );
            }
        }
        catch ( Throwable t ) {
            // Every Throwable, including Errors, is caught here. The failure is only printed and
            // the method returns null.
            System.out.println( "Unable to clone object: " + t.toString() );
        }
        return clone;
    }

    /**
     * Invoke the default edit action for the tree node, using the frame as
     * the container for the edit widgets.
     */
    public void editObject( EditorTreeNode node ) {
        if ( node != null ) {
            Object o = node.getUserObject();
            Module m = node.getModule();
            // Nodes without a user object or a module are silently not edited.
            if ( o != null && m != null ) {
                // The frame is the container, and a null selection is passed, so the default edit
                // applies.
                editObject( m, getFrame(), null, o );
            }
        }
    }

    /**
     * Invoke the default edit action for the object associated with the given
     * module, appending the edit widgets the given container.
     */
    public abstract void editObject( Module module, Container ctr, String selection, 
                                     Object obj );

    /**
     * Invoke the default edit action for the currently selected tree node.
     */
    public void menuEdit() {
        EditorTreeNode node = getSelectedNode();
        // With nothing selected, this does nothing.
        if ( node != null ) {
            editObject( node );
        }
    }

    /**
     * Compare the two given objects and apply the changes.
     */
    public abstract void assimilateChanges( Object oldObj, Object newObj )
        throws GarrefenException;

    /**
     * Notify the user that there are unsaved items.
     * 
     * @param title  Dialog title.
     * @param msg    Dialog message.
     * @param action String to use for the action button.
     * 
     * @return true if the user elected to save; otherwise, false.
     */
    public abstract boolean notifyUnsavedItems(String title, String msg, String action);
    
    
    /**
     * This flag indicates whether the save function should been enabled.
     */
    private boolean _saveEnabled = true;

    /**
     * This flag indicates whether ability to modify (add/delete) top level 
     * objects has been enabled.
     */
    private boolean _topLevelModifyEnabled = true;

    /**
     * This flag indicates whether ability to modify within this environment has 
     * been enabled at all.
     */
    private boolean _modifyEnabled = true;

    /**
     * Both this flag and the two below start out true, so everything is enabled until a setter
     * turns it off.
     */
    final public boolean isSaveEnabled() { return _saveEnabled; }
    final public void setSaveEnabled( boolean b ) { _saveEnabled = b; }

    final public boolean isTopLevelModifyEnabled() { return _topLevelModifyEnabled; }
    final public void setTopLevelModifyEnabled( boolean b ) { _topLevelModifyEnabled = b; }

    final public boolean isModifyEnabled() { return _modifyEnabled; }
    /**
     * Unlike the other setters this one is not final, so subclasses may override it to react when
     * modification is toggled.
     */
    public void setModifyEnabled( boolean b ) { _modifyEnabled = b; }


    /**
     * Commit the changes made in the active details page to the selected 
     * or active object.  Return true if the commit occured without error,
     * otherwise, return false.
     */
    public abstract boolean commit(ObjectSource src);

    /**
     * Commit the changes made in the associated details page to the given 
     * object.  Return the commited object.
     */
    public abstract Object commit( Object obj );

    /**
     * Return the list of objects currently associated with the clipboard.
     */
    public abstract List getClipboard();

    /**
     * Set the list of objects currently associated with the clipboard.
     */
    public abstract void setClipboard( List objects );


    /**
     * Return the UI persistence for this environment.
     */
    final public UIPersistence getUIPersistence() {
        // Requires getWorkspace to return a non-null workspace.
        return getWorkspace().getUIPersistence();
    }
    
    /**
     * Return the workspace associated with this environment.
     */
    public abstract Workspace getWorkspace();


    //
    // Change support
    //

    /**
     * State change support for Environment.  This currently has only one
     * hook (state changed).
     */
    public interface ChangeListener
    {
        public void stateChanged( ChangeEvent evt );
    }


    /**
     * Defines the different event types
     */
    public static final class EventType extends com.garrefen.util.Enum {

        /**
         * The constructor is private, so only the constants below exist and they can be compared
         * by identity.
         */
        private EventType( String name) { super( name, name, null); }
        
        public static final EventType OBJECTS_SAVED  
            = new EventType("OBJECTS_SAVED");
        public static final EventType OBJECTS_OPENED 
            = new EventType("OBJECTS_OPENED");
        public static final EventType EDITOR_CLOSING
            = new EventType("EDITOR_CLOSING");
    }
    
    /**
     * State change event.
     */
    public static class ChangeEvent extends EventObject
    {
        private static final long serialVersionUID = -8859718444711449894L;
        /**
         * Being transient, the type is not serialized, so a deserialized event returns null from
         * getType.
         */
        private transient EventType _type;

        public ChangeEvent( Object obj, EventType type)
        {
            super( obj);
            _type = type;
        }
        
        public EventType getType() { return _type; }
    }

    private List _changeListeners = new ArrayList();


    /**
     * Register the given change listener.
     */
    public void addChangeListener( ChangeListener l )
    {
        // Duplicate registrations are ignored, as judged by equals, so each listener is called
        // once per event.
        if ( _changeListeners.contains( l ) == false ) {
            _changeListeners.add( l );
        }
    }


    /**
     * Unregister the given change listener.
     */
    public void removeChangeListener( ChangeListener l )
    {
        // Removing a listener that was never registered does nothing.
        _changeListeners.remove( l );
    }


    /**
     * Fire a state change event (and call all listeners)
     */
    public void fireStateChangedEvent( ChangeEvent evt )
    {
        // Iterate over a snapshot so a listener can add or remove listeners while being called
        // without breaking this loop. Listeners added during a fire receive only later events.
        List listeners = new ArrayList( _changeListeners );
        Iterator it = listeners.iterator();
        while ( it.hasNext() ) {
            ChangeListener l = (ChangeListener)it.next();
            // Listeners run in registration order on the calling thread. An exception from one
            // propagates and skips the ones after it.
            l.stateChanged( evt );
        }
    }
}
