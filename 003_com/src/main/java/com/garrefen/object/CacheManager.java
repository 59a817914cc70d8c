/*
 * Declares the operations of a cache layer in front of persistent-object storage, with objects
 * keyed by type and name. Callers read, create, restore, update, delete, query, lock, check out
 * and rename objects through it, passing an owner string on calls that change or lock an object.
 * It also exposes per-type modification numbers, named counters, and the listing and purging of
 * deletions relative to a modification number.
 */
package com.garrefen.object;

import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.exception.ObjectInUse;
import com.garrefen.exception.ObjectProtected;
import com.garrefen.exception.ValidationFailed;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.InternalError;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.NotInitialized;
import com.garrefen.util.Shutdown;
import com.garrefen.util.GarrefenException;

import java.io.IOException;

public interface CacheManager {
static public final String code_id = "$Id: CacheManager.java,v 1.3 2009/03/06 20:02:12 devuser Exp $";

    /**
     * Set the Types that the cache layer will pass through without
     * attempting to cache.
     */
    void setSuppressedTypes(Type[] types);
    
    /**
     * Empties the set given to setSuppressedTypes; isSuppressedType reports whether a type is in
     * that set.
     */
    void clearSuppressedTypes();
    
    boolean isSuppressedType(Type type);

    PersistentObject getObject(Type type, String name)
    throws GarrefenException;
    
    PersistentObject getObjectIfExists(Type type, String name)
    throws GarrefenException;

    /**
     * Creation declares AlreadyExists and ValidationFailed, so callers can handle a name clash or
     * a rejected object separately from general failures.
     */
    void createObject(PersistentObject object, String owner)
    throws AlreadyExists, ValidationFailed, GarrefenException;
    
    /**
     * The restore overloads take either one object or a batch of one type. Unlike setObject, they
     * declare no lock or existence exceptions.
     */
    void restore(PersistentObject object, String owner)
    throws Shutdown, NotInitialized, InvalidArgument, IOException, GarrefenException;

    void restore(Type type, PersistentObject[] objects, String owner)
    throws Shutdown, NotInitialized, InvalidArgument, IOException, GarrefenException;

    /**
     * Declares ItemNotFound and LockedByAnother, so an update can be refused because the object is
     * missing or locked by another owner.
     */
    void setObject(PersistentObject object, String owner)
    throws   Shutdown, NotInitialized, InvalidArgument, ItemNotFound,
             LockedByAnother, IOException, GarrefenException;

    void deleteObject(Type type, String name, String owner)
    throws ItemNotFound, LockedByAnother, ObjectInUse, ObjectProtected, GarrefenException;

    void deleteObject(PersistentObject object, String owner)
    throws ItemNotFound, LockedByAnother, ObjectInUse, ObjectProtected, GarrefenException;

    /**
     * Adds a removeLock flag to the delete by type and name; the other two overloads take no such
     * flag.
     */
    void deleteObject(Type type, String name, String owner,
                             boolean removeLock)
    throws ItemNotFound, LockedByAnother, ObjectInUse, ObjectProtected, GarrefenException;
    
    /**
     * Queries come in three families: getObjects, getAllObjects and listObjects. Each can be
     * filtered by nothing, by WSAttributes, or by an AttributeCondition array, and listObjects
     * also accepts the Attribute array to return.
     */
    RepositoryResult getObjects(Type type)    
    throws GarrefenException;

    RepositoryResult getObjects(Type type, WSAttributes attributes)
    throws GarrefenException;

    RepositoryResult getObjects(Type type, AttributeCondition[] conditions)
    throws GarrefenException;

    RepositoryResult getAllObjects(Type type)
    throws GarrefenException;

    RepositoryResult getAllObjects(Type type, WSAttributes attributes)
    throws GarrefenException;

    RepositoryResult getAllObjects(Type type, AttributeCondition[] conditions)
    throws GarrefenException;


    RepositoryResult listObjects(Type type)
    throws GarrefenException;

    RepositoryResult listObjects(Type type, WSAttributes attributes)
    throws GarrefenException;

    RepositoryResult listObjects(Type type, AttributeCondition[] conditions)
    throws GarrefenException;

    RepositoryResult listObjects(Type type,
                                        AttributeCondition[] conditions,
                                        Attribute[] attributes)
    throws GarrefenException;

    /**
     * Locks are keyed by type, name and owner. getLockInfo reads the LockInfo that lockObject
     * returns, unlockObject declares ItemNotLocked, and breakLock declares no lock-conflict
     * exceptions.
     */
    LockInfo lockObject(Type type, String name, String owner)
    throws ItemNotFound, LockedByAnother, GarrefenException;

    LockInfo getLockInfo(Type type, String name)
    throws ItemNotFound, GarrefenException;

    void unlockObject(Type type, String name, String owner)
    throws ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException;

    void breakLock(Type type, String name, String owner)
    throws ItemNotFound, GarrefenException;

    /**
     * checkinObject declares ItemNotLocked and LockedByAnother, so it pairs with a prior
     * checkoutObject by the same owner.
     */
    PersistentObject checkoutObject(Type type, String name,
                                           String owner)
    throws ItemNotFound, LockedByAnother, GarrefenException;

    void checkinObject(PersistentObject object, String owner)
    throws ItemNotFound, ItemNotLocked, LockedByAnother, AlreadyExists,
             ValidationFailed, GarrefenException;

    void renameObject(Type type, String oldName, String newName,
                             String owner)
    throws ItemNotFound, LockedByAnother, AlreadyExists, GarrefenException;

    /**
     * Declares ItemNotFound, so an unknown name is reported as an error rather than returned
     * unchanged.
     */
    String resolveName(Type type, String name)
    throws ItemNotFound, GarrefenException;

    PersistentObject resolve(ObjectRef ref)
    throws GarrefenException;

    /**
     * Modification numbers, counters and deletion tracking declare storage-level exceptions such
     * as Shutdown, NotInitialized and IOException instead of GarrefenException.
     */
    long getLastMod(Type type)
    throws Shutdown, NotInitialized, ConfigurationError, InternalError, IOException;

    long getLastMod(Type type, long since)
    throws Shutdown, NotInitialized, ConfigurationError, InternalError, IOException;

    /**
     * Counters are named per type and can be incremented by one call or by a given value, set,
     * read, or summed over the objects that match the conditions.
     */
    void incrementCounter(Type type, String counter)
    throws Shutdown, NotInitialized, ConfigurationError, InvalidArgument,
             ItemNotFound, LockedByAnother, InternalError, IOException;

    void incrementCounter(Type type, String counter, long value)
    throws Shutdown, NotInitialized, ConfigurationError, InvalidArgument,
             ItemNotFound, LockedByAnother, InternalError, IOException;

    void setCounterValue(Type type, String counter, long value)
    throws Shutdown, NotInitialized, ConfigurationError, InvalidArgument,
             ItemNotFound, LockedByAnother, InternalError, IOException;

    long getCounterValue(Type type, String counter)
    throws Shutdown, NotInitialized, ConfigurationError, InvalidArgument,
             ItemNotFound, InternalError, IOException;

    long sumCounterValues(Type type, AttributeCondition[] conds)
    throws Shutdown, NotInitialized, ConfigurationError, InvalidArgument,
             ItemNotFound, InternalError, IOException;

    /**
     * Both deletion methods take a modification number as the boundary: one lists deletions after
     * it, and the other destroys deleted entries up to it.
     */
    RepositoryResult listDeletedSinceMod(Type type, long mod)
    throws Shutdown, NotInitialized, ConfigurationError, InvalidArgument,
             InternalError, IOException;

    void destroyDeletedUpToMod(Type type, long mod)
    throws Shutdown, NotInitialized, ConfigurationError, InvalidArgument,
             InternalError, IOException;

}
