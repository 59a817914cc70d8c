/*
 * Implements every Repository operation on top of a few primitives that a subclass supplies: read,
 * write, remove and list the XML text of one object by type and id, plus the stored configuration
 * and a per type change time. Reads parse the XML through XmlObjectFactory. Lookups by name go
 * through a cached NameIndex for each type, rebuilt whenever getLastChangeTime reports a different
 * stamp. Writes check locks and name uniqueness, call stamp to advance the counter and dates, then
 * go through store, which keeps the cached index in step. The writing methods and the index
 * lookups are synchronized on the store instance.
 */
package com.garrefen.repository;

import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.IDFactory;
import com.garrefen.object.LockInfo;
import com.garrefen.object.LogRecord;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.InternalError;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The rules every data store keeps: ids and names, locks and their
 * owners, modification counters, queries by attribute conditions. A
 * subclass only reads, writes, removes and lists the XML text of one
 * object by type and id.
 */
public abstract class AbstractDataStore implements Repository {

    public static final String code_id =
        "$Id: AbstractDataStore.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Class name under which the trace is registered; the trace only reports the exception that
     * result catches.
     */
    private static final String CLASS = "com.garrefen.repository.AbstractDataStore";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Element and attribute names that toXml writes and the Element constructor reads back.
     */
    public static final String ELEMENT = "DataStore";
    public static final String ATT_NAME = "name";
    public static final String ATT_FILE = "file";
    public static final String ATT_CLASS = "class";
    public static final String ATT_CREATE_DATE = "createDate";

    /**
     * Name of the store; the Element constructor uses the file when the element has no name.
     */
    String _name;
    String _file;
    /**
     * Creation time in milliseconds since the epoch, written by toXml as decimal text.
     */
    long _createDate;
    /**
     * Settings cache, null until loadConfiguration first reads it; after that it is never reread.
     */
    RepositoryConfiguration _config;

    protected AbstractDataStore(String name, String file) {
        _name = name;
        _file = file;
        _createDate = System.currentTimeMillis();
    }

    /**
     * Built by XmlObjectFactory from the DataStore element of the
     * ServerRepository file.
     */
    protected AbstractDataStore(Element e) {
        _name = XmlUtil.getAttribute(e, ATT_NAME);
        _file = XmlUtil.getAttribute(e, ATT_FILE);
        // Parsed back from the decimal text that toXml writes under the same attribute.
        _createDate = Util.atol(XmlUtil.getAttribute(e, ATT_CREATE_DATE));
        // A DataStore element without a name attribute takes its file as its name.
        if (_name == null)
            _name = _file;
    }

    public String getName() { return _name; }

    public String getFile() { return _file; }

    /** The DataStore element that names this store in the ServerRepository file. */
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addIndent(b, indent);
        b.append("<").append(ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_CREATE_DATE, Long.toString(_createDate));
        // Records the concrete subclass name, so the element names the implementation and not this
        // abstract class.
        XmlUtil.addAttribute(b, ATT_CLASS, getClass().getName());
        XmlUtil.addAttribute(b, ATT_FILE, _file);
        b.append("/>\n");
    }

    public String toString() {
        return getClass().getName() + "[" + _file + "]";
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Storage primitives
    //
    //////////////////////////////////////////////////////////////////////

    /** Creates the store if it is missing; called once before use. */
    public abstract void init() throws GarrefenException;

    /** The XML of one object, null when there is none. */
    protected abstract String readXml(Type type, String id) throws GarrefenException;

    /**
     * Stored size of one object; read puts it on the object and summarizeSizes adds it up.
     */
    protected abstract long getSize(Type type, String id) throws GarrefenException;

    /**
     * Creates or replaces the XML of one object; afterwards getLastChangeTime should report a new
     * value, so that cached name indexes built before the write are seen as stale.
     */
    protected abstract void writeXml(Type type, String id, String xml) throws GarrefenException;

    /**
     * Returns whether anything was removed; remove ignores the result.
     */
    protected abstract boolean removeXml(Type type, String id) throws GarrefenException;

    /** Ids of the stored objects of a type. */
    protected abstract List listIds(Type type) throws GarrefenException;

    /**
     * Null when no configuration is stored; loadConfiguration then falls back to a new default
     * RepositoryConfiguration.
     */
    protected abstract RepositoryConfiguration readConfiguration() throws GarrefenException;

    protected abstract void writeConfiguration(RepositoryConfiguration config) throws GarrefenException;

    /** Removes what broken writes left behind. */
    protected abstract void cleanupStore(Type type) throws GarrefenException;

    //////////////////////////////////////////////////////////////////////
    //
    // Reading
    //
    //////////////////////////////////////////////////////////////////////

    PersistentObject read(Type type, String id) throws GarrefenException {
        // Null here means no object has this id; find then goes on to the name lookup.
        String xml = readXml(type, id);
        if (xml == null)
            return null;
        Object o = XmlObjectFactory.create(xml);
        // XML that parses to something other than a PersistentObject raises InternalError, not a
        // null result.
        if (!(o instanceof PersistentObject))
            throw new InternalError("Not a persistent object: " + type + ":" + id);
        PersistentObject po = (PersistentObject)o;
        // The stored size is set on each object read, so callers see it without asking the store.
        RepositoryProxy.setXMLSize(po, getSize(type, id));
        return po;
    }

    /** Every stored object of a type. */
    synchronized List readAll(Type type) throws GarrefenException {
        // Parses every object of the type on each call; query, count and index rebuilds all go
        // through here, so their cost grows with the number of stored objects.
        List objs = new ArrayList();
        List ids = listIds(type);
        for (int i = 0; i < ids.size(); i++) {
            PersistentObject po = read(type, (String)ids.get(i));
            // An id that listIds returned but whose object is gone by the time it is read is
            // skipped, not reported.
            if (po != null)
                objs.add(po);
        }
        return objs;
    }

    /**
     * Names of the stored objects of one type, read at the type's last
     * change time; a change by another process makes it read again.
     */
    static class NameIndex {
        /**
         * Change time of the type when the index was built or last updated; getIndex, store and
         * remove compare it with the current time.
         */
        long _stamp;
        /** name -> id */
        Map _names = new HashMap();
        /** lower case name -> id */
        Map _lower = new HashMap();

        void put(PersistentObject po) {
            // Objects without a name are not indexed, so they can be found only by id.
            if (po.getName() != null) {
                _names.put(po.getName(), po.getId());
                // Names that differ only in case share one lower case key, and the later put wins.
                // For example, "Admin" as a1 and "admin" as a2 leave whichever was put last under
                // "admin".
                _lower.put(po.getName().toLowerCase(), po.getId());
            }
        }

        void remove(String name) {
            if (name != null) {
                _names.remove(name);
                _lower.remove(name.toLowerCase());
            }
        }
    }

    /** type name -> NameIndex */
    Map _indexes = new HashMap();

    /**
     * Rebuilds the index when none exists or when its stamp differs from the store's. For example,
     * an index built at 1000 meets a change time of 1005 after another process writes, so every
     * object of the type is read again.
     */
    synchronized NameIndex getIndex(Type type) throws GarrefenException {
        long stamp = getLastChangeTime(type);
        NameIndex idx = (NameIndex)_indexes.get(type.getName());
        if (idx == null || idx._stamp != stamp) {
            idx = new NameIndex();
            List all = readAll(type);
            for (int i = 0; i < all.size(); i++)
                idx.put((PersistentObject)all.get(i));
            idx._stamp = stamp;
            _indexes.put(type.getName(), idx);
        }
        return idx;
    }

    /**
     * An id is looked up as it is; a name first exactly, then ignoring
     * case.
     */
    synchronized PersistentObject find(Type type, String idOrName) throws GarrefenException {
        // A null type or key gives null, which findRequired turns into ItemNotFound.
        if (type == null || idOrName == null)
            return null;
        // The id is tried first, so a key that is both one object's id and another object's name
        // finds the object with that id.
        PersistentObject po = read(type, idOrName);
        if (po != null)
            return po;
        NameIndex idx = getIndex(type);
        String id = (String)idx._names.get(idOrName);
        // An exact name match beats a case-insensitive one. With "Admin" and "admin" both stored,
        // "admin" finds its exact match and "ADMIN" falls to the lower case map.
        if (id == null)
            id = (String)idx._lower.get(idOrName.toLowerCase());
        // The object is read again by id, so the index only maps names and the returned object
        // comes fresh from the store.
        return (id != null) ? read(type, id) : null;
    }

    PersistentObject findRequired(Type type, String idOrName) throws GarrefenException {
        PersistentObject po = find(type, idOrName);
        if (po == null)
            throw new ItemNotFound(type + ":" + idOrName);
        return po;
    }

    /**
     * Null or empty conditions return every object. Otherwise an object is kept only when all
     * conditions hold, and audit records are tested against their log columns.
     */
    List query(Type type, AttributeCondition[] conds) throws GarrefenException {
        List all = readAll(type);
        if (conds == null || conds.length == 0)
            return all;
        List matches = new ArrayList();
        for (int i = 0; i < all.size(); i++) {
            PersistentObject po = (PersistentObject)all.get(i);
            if ((po instanceof LogRecord) ? logRecordMatches((LogRecord)po, conds) : po.attributesMatch(conds))
                matches.add(po);
        }
        return matches;
    }

    /**
     * Entry i of PARM_LABELS pairs with entry i of PARM_VALUES, and both arrays hold five entries,
     * which caps how many parameters are queryable.
     */
    static final Attribute[] PARM_LABELS = { Attribute.EVENT_PARM_LABEL1, Attribute.EVENT_PARM_LABEL2,
        Attribute.EVENT_PARM_LABEL3, Attribute.EVENT_PARM_LABEL4, Attribute.EVENT_PARM_LABEL5 };
    static final Attribute[] PARM_VALUES = { Attribute.EVENT_PARM_VALUE1, Attribute.EVENT_PARM_VALUE2,
        Attribute.EVENT_PARM_VALUE3, Attribute.EVENT_PARM_VALUE4, Attribute.EVENT_PARM_VALUE5 };

    /**
     * An audit record is queried as the log table keeps it: besides its
     * queryable attributes, the first five of its ordered parameters as
     * the label and value columns parm01label ... parm05value.
     */
    static boolean logRecordMatches(LogRecord rec, AttributeCondition[] conds) {
        WSAttributes attrs = rec.getQueryableAttributes();
        List parms = rec.getOrderedParameterList();
        // A missing parameter list adds nothing; with seven parameters only the first five are
        // added.
        for (int i = 0; parms != null && i < parms.size() && i < PARM_LABELS.length; i++) {
            WSAttribute parm = (WSAttribute)parms.get(i);
            // A null parameter leaves its label and value columns unset.
            if (parm != null) {
                attrs.put(new WSAttribute(PARM_LABELS[i], parm.getName()));
                attrs.put(new WSAttribute(PARM_VALUES[i], parm.getValue()));
            }
        }
        // The conditions are combined with AND; the first failing one ends the test.
        for (int i = 0; i < conds.length; i++) {
            if (!conds[i].isMetBy(attrs))
                return false;
        }
        return true;
    }

    /**
     * withObjects selects whether the rows carry whole objects: get passes true and list passes
     * false.
     */
    RepositoryResult result(Type type, List objs, boolean withObjects) {
        RepositoryResult rr = new RepositoryResult(objs, withObjects, true);
        try {
            // A failure to set the target type is only traced; the result is still returned.
            RepositoryProxy.setTargetType(rr, type);
        }
        catch (GarrefenException e) {
            TRACE.caught1("result", e);
        }
        return rr;
    }

    public PersistentObject get(Type type, String idOrName) throws GarrefenException {
        return findRequired(type, idOrName);
    }

    public PersistentObject getIfExists(Type type, String idOrName) throws GarrefenException {
        return find(type, idOrName);
    }

    public RepositoryResult get(Type type) throws GarrefenException {
        return get(type, (AttributeCondition[])null);
    }

    public RepositoryResult get(Type type, AttributeCondition[] conds) throws GarrefenException {
        return result(type, query(type, conds), true);
    }

    public RepositoryResult list(Type type) throws GarrefenException {
        return list(type, (AttributeCondition[])null);
    }

    public RepositoryResult list(Type type, AttributeCondition[] conds) throws GarrefenException {
        return result(type, query(type, conds), false);
    }

    public RepositoryResult list(Type type, WSAttributes attrs) throws GarrefenException {
        return list(type, (attrs != null) ? AttributeCondition.toArray(attrs) : null);
    }

    /**
     * Reads and tests every object of the type, just as get does, and returns only the size.
     */
    public int count(Type type, AttributeCondition[] conds) throws GarrefenException {
        return query(type, conds).size();
    }

    /** Every row is returned in the first block. */
    public void nextBlock(RepositoryResult result) throws GarrefenException {
    }

    public void previousBlock(RepositoryResult result) throws GarrefenException {
    }

    /**
     * An expired lock is reported as null, the same as no lock; a missing object raises
     * ItemNotFound.
     */
    public LockInfo getLockInfo(Type type, String idOrName) throws GarrefenException {
        LockInfo lock = findRequired(type, idOrName).getLockInfo();
        return (lock != null && !lock.isExpired()) ? lock : null;
    }

    /**
     * The options are not used. For sizes 300, 100 and 200 the result is count 3, total 600,
     * maximum 300 and minimum 100; with no objects all four are 0.
     */
    public Map summarizeSizes(Type type, Map options) throws GarrefenException {
        long count = 0, total = 0, max = 0, min = 0;
        Type[] types = (type != null) ? new Type[] { type } : Type.getTypes();
        for (int t = 0; t < types.length; t++) {
            List ids = listIds(types[t]);
            for (int i = 0; i < ids.size(); i++) {
                long size = getSize(types[t], (String)ids.get(i));
                // Because min starts at 0, the first size seeds it; without the count test the
                // minimum would stay 0.
                if (count == 0 || size < min)
                    min = size;
                if (size > max)
                    max = size;
                total += size;
                count++;
            }
        }
        Map summary = new HashMap();
        summary.put("count", Long.valueOf(count));
        summary.put("total", Long.valueOf(total));
        summary.put("maximum", Long.valueOf(max));
        summary.put("minimum", Long.valueOf(min));
        return summary;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Locking
    //
    //////////////////////////////////////////////////////////////////////

    static boolean lockedByOther(LockInfo lock, String who) {
        // A null or expired lock counts as free, and so does a lock that who holds.
        return lock != null && !lock.isExpired() && !lock.isLockedBy(who);
    }

    static void checkNotLockedByOther(PersistentObject po, String who) throws GarrefenException {
        LockInfo lock = po.getLockInfo();
        if (lockedByOther(lock, who))
            throw new LockedByAnother(po.getType() + ":" + po.getNameOrId() + " is locked by " + lock.getLockedBy());
    }

    /**
     * The same owner can lock again, which replaces the lock with one carrying a fresh time-out.
     * The lock is written through store without stamp, so the counter and modification dates stay
     * unchanged.
     */
    public synchronized LockInfo lock(Type type, String idOrName, String who) throws GarrefenException {
        PersistentObject po = findRequired(type, idOrName);
        checkNotLockedByOther(po, who);
        LockInfo lock = new LockInfo(who, loadConfiguration().getLockTimeout());
        RepositoryProxy.setLockInfo(po, lock);
        store(po);
        return lock;
    }

    public synchronized PersistentObject checkout(Type type, String idOrName, String who) throws GarrefenException {
        PersistentObject po = findRequired(type, idOrName);
        // Locks by the resolved id, so a name is not looked up twice.
        lock(type, po.getId(), who);
        // Reads the object again so the returned copy carries the lock just stored.
        return read(type, po.getId());
    }

    public synchronized PersistentObject checkoutIfExists(Type type, String idOrName, String who) throws GarrefenException {
        PersistentObject po = find(type, idOrName);
        return (po != null) ? checkout(type, po.getId(), who) : null;
    }

    /**
     * Anyone may clear a lock that has expired; when there is no lock, nothing is written.
     */
    public synchronized void unlock(Type type, String idOrName, String who) throws GarrefenException {
        PersistentObject po = findRequired(type, idOrName);
        checkNotLockedByOther(po, who);
        if (po.getLockInfo() != null) {
            RepositoryProxy.setLockInfo(po, (LockInfo)null);
            store(po);
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Writing
    //
    //////////////////////////////////////////////////////////////////////

    /** Writes an object and keeps the name index of its type. */
    synchronized void store(PersistentObject po) throws GarrefenException {
        // The change time is taken before the write, to tell whether the cached index was current
        // up to this write.
        Type type = po.getType();
        long before = getLastChangeTime(type);
        // The previous copy gives the old name, whose index entries must go when the name changes.
        PersistentObject old = read(type, po.getId());
        writeXml(type, po.getId(), po.toXml());
        NameIndex idx = (NameIndex)_indexes.get(type.getName());
        // The index is patched in place only if it matched the store just before the write;
        // otherwise some other change came in, and the index is dropped so the next lookup
        // rebuilds it.
        if (idx != null && idx._stamp == before) {
            if (old != null)
                idx.remove(old.getName());
            idx.put(po);
            // Taking the new change time after the write keeps the patched index current without
            // reading every object again.
            idx._stamp = getLastChangeTime(type);
        }
        else
            _indexes.remove(type.getName());
    }

    /** Removes an object and its name from the index. */
    synchronized void remove(PersistentObject po) throws GarrefenException {
        // Same stamp check as store: patch the index when it was current, drop it when it was not.
        Type type = po.getType();
        long before = getLastChangeTime(type);
        removeXml(type, po.getId());
        NameIndex idx = (NameIndex)_indexes.get(type.getName());
        if (idx != null && idx._stamp == before) {
            idx.remove(po.getName());
            idx._stamp = getLastChangeTime(type);
        }
        else
            _indexes.remove(type.getName());
    }

    /**
     * The counter becomes one more than the value passed in: add passes 0 and yields 1, and
     * checkin with a stored counter of 4 yields 5. All modification times share one clock reading.
     */
    void stamp(PersistentObject po, long counter, String who) {
        long now = System.currentTimeMillis();
        RepositoryProxy.setCounterValue(po, counter + 1);
        RepositoryProxy.setLastMod(po, now);
        RepositoryProxy.setRepositoryMod(po, now);
        RepositoryProxy.setLastModDate(po, new Date(now));
        RepositoryProxy.setLastModifier(po, who);
        // a new object has its create date from its constructor already
        if (po.getCreateDate() == null)
            RepositoryProxy.setCreateDate(po, new Date(now));
        if (po.getCreator() == null)
            RepositoryProxy.setCreator(po, who);
    }

    /**
     * Refuses only another object with exactly the same name. find may return an object whose name
     * differs in case, or whose id equals this name; neither is a conflict here.
     */
    void checkNameFree(PersistentObject po) throws GarrefenException {
        if (po.getName() == null)
            return;
        PersistentObject other = find(po.getType(), po.getName());
        if (other != null && !other.getId().equals(po.getId()) && po.getName().equals(other.getName()))
            throw new AlreadyExists(po.getType() + ":" + po.getName());
    }

    /**
     * A given id already in use raises AlreadyExists. A new object never starts locked, and it
     * starts with counter 1.
     */
    public synchronized void add(PersistentObject obj, String who) throws GarrefenException {
        if (obj.getId() == null)
            RepositoryProxy.setId(obj, IDFactory.generateID().toString());
        else if (read(obj.getType(), obj.getId()) != null)
            throw new AlreadyExists(obj.getType() + ":" + obj.getId());
        checkNameFree(obj);
        RepositoryProxy.setLockInfo(obj, (LockInfo)null);
        stamp(obj, 0, who);
        store(obj);
    }

    /**
     * The stored object must be locked by who; a copy older than the
     * stored one (a lower modification counter) is refused.
     */
    public synchronized void checkin(PersistentObject obj, String who) throws GarrefenException {
        // An object without an id, or with one not yet stored, is added instead.
        PersistentObject stored = (obj.getId() != null) ? read(obj.getType(), obj.getId()) : null;
        if (stored == null) {
            add(obj, who);
            return;
        }
        LockInfo lock = stored.getLockInfo();
        // When who does not hold the stored lock, a valid lock held by someone else raises
        // LockedByAnother; otherwise ItemNotLocked is raised.
        if (lock == null || !lock.isLockedBy(who)) {
            checkNotLockedByOther(stored, who);
            throw new ItemNotLocked(obj.getType() + ":" + obj.getNameOrId() + " is not locked by " + who);
        }
        // A counter of 0 skips the check. With a stored counter of 5, a copy at 3 is refused,
        // while a copy at 5 is stored as 6.
        if (obj.getCounterValue() != 0 && obj.getCounterValue() < stored.getCounterValue())
            throw new LockedByAnother(obj.getType() + ":" + obj.getNameOrId() + " was modified since it was read");
        checkNameFree(obj);
        // Storing without lock info is what releases the lock on checkin.
        RepositoryProxy.setLockInfo(obj, (LockInfo)null);
        stamp(obj, stored.getCounterValue(), who);
        store(obj);
    }

    /**
     * Takes no lock and checks none. The counter continues from the stored copy, or from the
     * object itself when nothing is stored.
     */
    public synchronized void restore(PersistentObject obj, String who) throws GarrefenException {
        if (obj.getId() == null)
            RepositoryProxy.setId(obj, IDFactory.generateID().toString());
        PersistentObject stored = read(obj.getType(), obj.getId());
        checkNameFree(obj);
        RepositoryProxy.setLockInfo(obj, (LockInfo)null);
        stamp(obj, (stored != null) ? stored.getCounterValue() : obj.getCounterValue(), who);
        store(obj);
    }

    public synchronized void set(PersistentObject obj, String who) throws GarrefenException {
        // The object is found by id when it has one, otherwise by name.
        PersistentObject stored = findRequired(obj.getType(), obj.getId() != null ? obj.getId() : obj.getName());
        checkNotLockedByOther(stored, who);
        if (obj.getId() == null)
            RepositoryProxy.setId(obj, stored.getId());
        checkNameFree(obj);
        // The stored lock is carried over, so set neither takes nor drops a lock.
        RepositoryProxy.setLockInfo(obj, stored.getLockInfo());
        stamp(obj, stored.getCounterValue(), who);
        store(obj);
    }

    /**
     * Deleting needs no lock of one's own; it is refused only while another owner holds a valid
     * lock.
     */
    public synchronized void delete(Type type, String idOrName, String who) throws GarrefenException {
        PersistentObject po = findRequired(type, idOrName);
        checkNotLockedByOther(po, who);
        remove(po);
    }

    /**
     * Removes every match without looking at locks; who is not used.
     */
    public synchronized void nuke(Type type, AttributeCondition[] conds, String who) throws GarrefenException {
        List objs = query(type, conds);
        for (Iterator it = objs.iterator(); it.hasNext(); ) {
            remove((PersistentObject)it.next());
        }
    }

    public synchronized void rename(Type type, String idOrName, String newName, String who) throws GarrefenException {
        PersistentObject po = findRequired(type, idOrName);
        checkNotLockedByOther(po, who);
        // Unlike checkNameFree, this uses find's full lookup, so a new name that is another
        // object's id, or another object's name in a different case, is refused too.
        PersistentObject other = find(type, newName);
        if (other != null && !other.getId().equals(po.getId()))
            throw new AlreadyExists(type + ":" + newName);
        RepositoryProxy.setName(po, newName);
        // The counter comes from the stored copy just read, so it goes up by one like any other
        // write.
        stamp(po, po.getCounterValue(), who);
        store(po);
    }

    /**
     * Leftovers of broken writes go first, then expired locks are cleared through store without
     * stamp, which leaves counters and dates unchanged.
     */
    public synchronized void cleanup(Type[] types) throws GarrefenException {
        if (types == null)
            types = Type.getTypes();
        for (int t = 0; t < types.length; t++) {
            cleanupStore(types[t]);
            List ids = listIds(types[t]);
            for (int i = 0; i < ids.size(); i++) {
                PersistentObject po = read(types[t], (String)ids.get(i));
                if (po != null && po.getLockInfo() != null && po.getLockInfo().isExpired()) {
                    RepositoryProxy.setLockInfo(po, (LockInfo)null);
                    store(po);
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Configuration
    //
    //////////////////////////////////////////////////////////////////////

    synchronized RepositoryConfiguration loadConfiguration() throws GarrefenException {
        // The store is read once; later changes written by other processes are not seen by this
        // instance.
        if (_config == null) {
            _config = readConfiguration();
            if (_config == null)
                _config = new RepositoryConfiguration();
        }
        return _config;
    }

    public synchronized RepositoryConfiguration getConfiguration() throws GarrefenException {
        // Returns a copy made by an XML round trip, so a caller that changes it does not change
        // the cache.
        return (RepositoryConfiguration)XmlObjectFactory.create(loadConfiguration().toXml());
    }

    /** Takes the settings' values; the per type data stays as stored. */
    public synchronized void setConfiguration(RepositoryConfiguration config, String who) throws GarrefenException {
        // Only the named settings are copied into the cached object, which keeps the per type data
        // it already holds; the cache is then written.
        RepositoryConfiguration stored = loadConfiguration();
        List names = RepositoryConfiguration.getSettingNames();
        for (int i = 0; i < names.size(); i++) {
            String name = (String)names.get(i);
            stored.setSetting(name, config.getSetting(name));
        }
        writeConfiguration(stored);
    }

    public long getDeleteDestroyInterval(Type type) throws GarrefenException {
        return loadConfiguration().getDeleteDestroyInterval(type);
    }

    public synchronized void setDeleteDestroyInterval(Type type, long interval, String who) throws GarrefenException {
        loadConfiguration().setDeleteDestroyInterval(type, interval);
        // _config is the object that loadConfiguration just changed, so the change is what gets
        // written.
        writeConfiguration(_config);
    }

    public synchronized void setInlineAttributeNames(Type type, List names, String who) throws GarrefenException {
        loadConfiguration().setInlineAttributeNames(type, names);
        writeConfiguration(_config);
    }
}
