package com.garrefen.repository;

import com.garrefen.object.AttributeCondition;
import com.garrefen.object.LockInfo;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttributes;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * The object store. Objects are kept in their XML form and found by type
 * and id or name. Every write and lock names the lock owner ("who") as
 * its last argument: an object locked by one owner can be checked in,
 * unlocked or deleted only by that owner (or after the lock expires).
 */
public interface Repository {

    public static final String code_id =
        "$Id: Repository.java,v 1.1 2026/12/17 devuser Exp $";

    /** Default lock time-out (ms). */
    public static final long DEFAULT_LOCK_TIMEOUT = 5 * 60 * 1000L;

    /** Stores a new object; an object without id gets one. */
    public void add(PersistentObject obj, String who) throws GarrefenException;

    /** Stores a changed object that who has locked, and releases the lock. */
    public void checkin(PersistentObject obj, String who) throws GarrefenException;

    /** Locks and returns an object. */
    public PersistentObject checkout(Type type, String idOrName, String who) throws GarrefenException;

    /** Like checkout, but null when the object does not exist. */
    public PersistentObject checkoutIfExists(Type type, String idOrName, String who) throws GarrefenException;

    /** Drops expired locks and files left over by broken writes. Null types: all. */
    public void cleanup(Type[] types) throws GarrefenException;

    public int count(Type type, AttributeCondition[] conds) throws GarrefenException;

    public void delete(Type type, String idOrName, String who) throws GarrefenException;

    /** All objects of a type, with the objects in the rows. */
    public RepositoryResult get(Type type) throws GarrefenException;

    public RepositoryResult get(Type type, AttributeCondition[] conds) throws GarrefenException;

    /** One object; ItemNotFound when there is none. */
    public PersistentObject get(Type type, String idOrName) throws GarrefenException;

    public PersistentObject getIfExists(Type type, String idOrName) throws GarrefenException;

    public long getDeleteDestroyInterval(Type type) throws GarrefenException;

    public void setDeleteDestroyInterval(Type type, long interval, String who) throws GarrefenException;

    public void setInlineAttributeNames(Type type, List names, String who) throws GarrefenException;

    /** A copy of the store's settings (RepositoryConfiguration). */
    public RepositoryConfiguration getConfiguration() throws GarrefenException;

    /** Stores the settings' values; the lock time-out holds for the next lock. */
    public void setConfiguration(RepositoryConfiguration config, String who) throws GarrefenException;

    /** Time of the last write to objects of the type (0 when none). */
    public long getLastChangeTime(Type type) throws GarrefenException;

    public LockInfo getLockInfo(Type type, String idOrName) throws GarrefenException;

    /** Summaries (type, name, id, lock, summary attributes) of a type's objects. */
    public RepositoryResult list(Type type) throws GarrefenException;

    public RepositoryResult list(Type type, AttributeCondition[] conds) throws GarrefenException;

    public RepositoryResult list(Type type, WSAttributes attrs) throws GarrefenException;

    public LockInfo lock(Type type, String idOrName, String who) throws GarrefenException;

    public void nextBlock(RepositoryResult result) throws GarrefenException;

    public void previousBlock(RepositoryResult result) throws GarrefenException;

    /** Deletes every object of the type that meets the conditions, locked or not. */
    public void nuke(Type type, AttributeCondition[] conds, String who) throws GarrefenException;

    public void rename(Type type, String idOrName, String newName, String who) throws GarrefenException;

    /** Writes an object as it is (id included), replacing any stored one, locked or not. */
    public void restore(PersistentObject obj, String who) throws GarrefenException;

    /** Writes an object without taking or needing a lock; a lock it holds stays. */
    public void set(PersistentObject obj, String who) throws GarrefenException;

    /** Counts and sizes of the stored objects of a type (all types when null). */
    public Map summarizeSizes(Type type, Map options) throws GarrefenException;

    public void unlock(Type type, String idOrName, String who) throws GarrefenException;
}
