package com.garrefen.object;

import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * An abstract interface for a particular style of access to an object repository.
 * It provides access to the repository through locks, queries and views.
 */
public interface ObjectSource {
    /**
     * Interface fields are implicitly public, static and final, so every implementing class
     * inherits this name; a class that declares its own code_id hides this one rather than
     * replacing it.
     */
    public static final String code_id = "$Id: ObjectSource.java,v 1.14.8.1 2009/10/26 21:11:37 devuser1 Exp $";
    
    // Option names accepted in the tags maps of the methods below.
    public static final String OP_ORDER_BY              = "orderBy";
    /**
     * A tags map is keyed by these string values, not by the constant names. Changing a value
     * breaks any caller or implementation that still uses the old text, while renaming a constant
     * only breaks compilation.
     */
    public static final String OP_START_AFTER           = "startAfter";
    public static final String OP_END_BEFORE            = "endBefore";
    /**
     * Every value in this block must stay distinct from the others, because two constants with
     * equal text would read and write the same map entry. HIGH_VALUES lacks the OP_ prefix but is
     * subject to the same rule.
     */
    public static final String HIGH_VALUES              = "highValues";
    public static final String OP_ATTRIBUTES            = "attributes";
    public static final String OP_CONDITIONS            = "conditions";
    public static final String OP_MAX_ROWS              = "maxRows";
    public static final String OP_UNFILTERED_MAX_ROWS   = "unfilteredMaxRows";
    public static final String OP_SUBJECT               = "subject";
    public static final String OP_FILTER                = "filter";
    public static final String OP_BUFFERED              = "buffered";
    public static final String OP_BLOCK_SIZE            = "blockSize";
    public static final String OP_NO_CACHE              = "noCache";
    public static final String OP_ONLY_NAMES            = "onlyNames";
    public static final String OP_SUBTYPES              = "subtypes";
    public static final String OP_USER                  = "user";
    public static final String OP_FORCE                 = "force";
    public static final String OP_FAST                  = "fast";
    public static final String OP_KEEP_LOCK             = "keepLock";
    /**
     * Boolean option that says to not throw the ItemNotFound exception in getObject.
     */
    public static final String OP_ALLOW_NOT_FOUND       = "allowNotFound";
    
    /**
     * Boolean option to exclude any member objects returned by rule driven
     * source adapters.
     */
    public static final String OP_NO_RULE_DRIVEN_MEMBERS = "noRuleDrivenMembers";

    /**
     * Internal option to supply the current persistent object when updating
     * the object.
     */
    public static final String OP_INTERNAL_CURRENT_PO = "ObjectSourceOpInternalCurrentPO";
    
    /**
     * Return an object that represents the configuration of the object
     * repository.
     */
    public GenericObject getSystemConfiguration( ) throws GarrefenException;
    
    /**
     * Return the object cache used by this object source.
     */
    public ObjectCache getCache();
    
    ///// CRUD operations for individual objects

    /** 
     * Return the specified object.
     * 
     * @param context the session that owns the specified object
     * @param id Identifier for an object.  This may be a GUID or a String name. 
     * @return a persistent object
     * @throws GarrefenException
     * @throws ItemNotFound
     */
    PersistentObject getObject( Object context, String id ) 
    throws GarrefenException, ItemNotFound;

    /**
     * This is the getObject overload that takes options. Per OP_ALLOW_NOT_FOUND's own
     * documentation, setting that option is meant to stop ItemNotFound being thrown, so a caller
     * that sets it cannot use the exception to detect a missing id.
     */
    PersistentObject getObject( Object context, String id, Map tags ) 
    throws GarrefenException, ItemNotFound;

    /** 
     * Return the specified object or null if it does not exist.
     * 
     * @param context the session that owns the specified object
     * @param id Identifier for an object.  This may be a GUID or a String name. 
     * @return a persistent object or null
     * @throws GarrefenException
     */
    PersistentObject getObjectIfExists( Object context, String id ) 
    throws GarrefenException;

    /**
     * A missing object is reported here by a null return rather than by ItemNotFound, so callers
     * must check for null before using the result.
     */
    PersistentObject getObjectIfExists( Object context, String id, Map tags ) 
    throws GarrefenException;

    /**
     * Lock the specified object.
     * 
     * @param session Identifier for a session of which may own the lock.
     * @param id Identifier for an object.  This may be a GUID or a String name.
     * @return  Information about existing lock, if the object is locked
     * @throws ItemNotFound The object does not exist
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     * @throws LockedByAnother The object cannot be locked because someone else has it locked 
     */
    LockInfo lockObject( Object session, String id, Map tags ) 
    throws ItemNotFound, LockedByAnother, GarrefenException;

    /**
     * Release the lock that the specified session holds against the specified object.
     * 
     * @param session Identifier for a session of which may own the lock.
     * @param id Identifier for an object.  This may be a GUID or a String name.
     * @throws ItemNotFound The object does not exist
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     * @throws ItemNotLocked The object is not locked
     * @throws LockedByAnother The object cannot be unlocked because someone else has it locked 
     */
    void unlockObject( Object session, String id, Map tags ) 
    throws ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException;

    /**
     * Return the lock information about the lock that the specified session holds
     * against the specified object.
     * 
     * @param session Identifier for a session of which may own the lock.
     * @param id Identifier for an object.  This may be a GUID or a String name.
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    LockInfo getLock( Object session, String id ) 
    throws ItemNotFound, GarrefenException;

    /**
     * Break the lock held by a session on the specified object.
     * 
     * @param session Identifier for a session of which may own the lock.
     * @param id Identifier for an object.  This may be a GUID or a String name.
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    boolean breakLock( Object session, String id, Map tags ) 
    throws ItemNotFound, GarrefenException;

    /**
     * Check-out the specified object, which assumes the caller will be modifying 
     * the object and will want to save the modifications.
     * 
     * @param session Identifier for a session of which may own the lock.
     * @param id Identifier for an object.  This may be a GUID or a String name.
     * @return a persistent object
     * @throws ItemNotFound The object does not exist
     * @throws LockedByAnother The object cannot be locked because someone else has it locked 
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    PersistentObject checkoutObject( Object session, String id, Map tags ) 
    throws ItemNotFound, LockedByAnother, GarrefenException;
    
    /**
     * Check-in changes to the specified object in the repository.
     * 
     * @param object Updated representation of the object.
     * @return the result of the operation
     * @throws ItemNotFound the update operation failed because the object does not exist
     * @throws ItemNotLocked the update operation failed because the object is not currently locked by someone
     * @throws LockedByAnother the update operation failed because the object is currently locked by someone else
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    GarrefenResult checkinObject( PersistentObject object, Map tags ) 
    throws ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException;
    
    /**
     * Delete the specified object.  The object must not be currently locked by someone.
     * 
     * @param session Identifier for a session of which may own the lock.
     * @param id Identifier for an object.  This may be a GUID or a String name.
     * @throws ItemNotFound the delete failed because the specified object does not exist
     * @throws LockedByAnother the delete failed because the object is locked by someone else
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    void deleteObject( Object session, String id, Map tags ) 
    throws ItemNotFound,LockedByAnother,GarrefenException;
    
    /**
     * Delete the objects selected by the specified options.
     * 
     * @param session Identifier for a session of which may own the lock.
     * @param tags Attribute options controlling what this API does.
     * @throws LockedByAnother the delete failed because an object is locked by someone else
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    void deleteObjects( Object session, Map tags ) 
    throws LockedByAnother,GarrefenException;
    
    /** 
     * Rename the specified object.
     * 
     * @param session
     * @param oldId Identifier for the object to rename.
     * @param newId New name for the object
     * @param tags session and user information.
     * 
     * @throws ItemNotFound the rename failed because the specified object was not found.
     * @throws AlreadyExists the rename failed because the new name is already in use
     * @throws LockedByAnother the rename failed because the object is locked by someone else
     * @throws GarrefenException thrown if an unexpected critical error has prevented
     *     this operation from completing.
     */
    void renameObject( Object session, String oldId, String newId, Map tags ) 
    throws ItemNotFound,LockedByAnother,AlreadyExists,GarrefenException;
    
    ///// APIs for queries and views

    /**
     * Return a query result representing a snapshot of the current
     * contents of the repository.
     * 
     * @param session  Identifier for a session that issued the request.
     * @param tags Attribute tags controlling which attributes are returned.
     * @return  A list of objects representing rows in a query result.
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    QueryResult listObjects( Object session, Map tags ) 
    throws GarrefenException;
    
    /**
     * Return a query result representing a snapshot of the current
     * contents of the repository.
     * 
     * @param session  Identifier for a session that issued the request.
     * @param tags Attribute tags controlling which attributes are returned.
     * @return  A list of objects representing rows in a query result.
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    QueryResult getObjects( Object session, Map tags ) 
    throws GarrefenException;
    
    /**
     * Return the count of objects (rows) in the specified query result.
     * @param session  Identifier for a session that issued the request.
     * @param tags Attribute tags controlling which objects are counted.
     * @return the number of objects
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    int countObjects( Object session, Map tags ) 
    throws GarrefenException;
    
    /**
     * Return a view of the specified type.
     * 
     * @param type The type of object for the view
     * @param tags Attribute options controlling what this API does.
     * @return a GenericObject
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    GenericObject getView( String type, Map tags )
    throws GarrefenException;
    
    /**
     * Return the form used to display and interact with the specified view.
     * @param view view representation for the form
     * @param tags Attribute options controlling what this API does.
     * @return a Form
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    Form getForm( GenericObject view, Map tags )
    throws GarrefenException;
    
    /**
     * Create an empty object view for the specified type.
     * @param type Specifies the type of the view.
     * @param tags Attribute options controlling what this API does.
     * @return the new view
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    GenericObject createView( String type, Map tags )
    throws GarrefenException;

    /**
     * Check-out a view, which assumes the caller will be modifying 
     * the object and will want to save the modifications.
     * 
     * @param type Specifies the type of the view.
     * @param tags Attribute options controlling what this API does.
     * @return the checked-out view
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    GenericObject checkoutView( String type, Map tags )
    throws GarrefenException;

    /**
     * Refresh the specified view.
     * 
     * @param view view representation of an object
     * @param tags Attribute options controlling what this API does.
     * @return the refreshed view
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    GenericObject refreshView( GenericObject view, Map tags )
    throws GarrefenException;

    /**
     * Check-in the specified view.
     *  
     * @param view view representation of an object
     * @param tags Attribute options controlling what this API does.
     * @return the result of the operation
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    GarrefenResult checkinView( GenericObject view, Map tags )
    throws GarrefenException;

    /**
     * Save any current changes to the view into the object repository.
     * 
     * @param view view representation of an object
     * @param tags Attribute options controlling what this API does.
     * @return the result of the operation
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    GarrefenResult commitView( GenericObject view, Map tags )
    throws GarrefenException;

    /**
     * Release the repository lock held for the specified view.
     * 
     * @param view a view that has a repository lock
     * @param tags contains session and user context information
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
     void unlockView(  GenericObject view, Map tags )
     throws GarrefenException;

    /**
     * Delete any data associated with the view.
     * 
     * @param viewId an object that refers to a view of data
     * that the client wants to be deleted
     * @param tags Attribute options controlling what this API does.
     * @throws GarrefenException An unexpected critical error has prevented this operation from completing.
     */
    GarrefenResult deleteView( String viewId, Map tags )
    throws GarrefenException;
    

}   //  interface ObjectSource
