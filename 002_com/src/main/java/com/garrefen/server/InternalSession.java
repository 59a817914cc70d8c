package com.garrefen.server;

import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.object.AbstractLighthouseContext;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.GenericObject;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.LockInfo;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectSource;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultAdapter;
import com.garrefen.object.Resource;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.XmlUtil;
import com.sun.idm.logging.audit.AuditManager;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The server's own context: reads go through the server cache, writes
 * and locks straight to the repository. It checks no rights on objects;
 * type-level checks apply the rights of the subject set on it, if any.
 * Locks are taken in the name of the "user" option, else the subject,
 * else "internal".
 */
public class InternalSession extends AbstractLighthouseContext {

    public static final String code_id =
        "$Id: InternalSession.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String INTERNAL_USER = "internal";

    /** Option that carries the stored copy of an object being checked in. */
    static final String OP_CURRENT = "ObjectSourceOpInternalCurrentPO";

    Server _server;
    Repository _repo;
    Subject _subject;
    String _id;

    public InternalSession() throws GarrefenException {
        this(Server.getServer());
    }

    public InternalSession(Server server) throws GarrefenException {
        this(server, null, null);
    }

    public InternalSession(Server server, Subject subject, String id) throws GarrefenException {
        super(server.getCache());
        _server = server;
        _repo = server.getRepository();
        _subject = subject;
        _id = id;
    }

    public void setSubject(Subject subject) {
        _subject = subject;
    }

    public Subject getSubject() {
        return _subject;
    }

    public String getUser() {
        return (_subject != null) ? _subject.getName() : INTERNAL_USER;
    }

    String who(Map options) {
        Object user = (options != null) ? options.get(ObjectSource.OP_USER) : null;
        return (user != null) ? user.toString() : getUser();
    }

    static boolean isSet(Map options, String name) {
        Object o = (options != null) ? options.get(name) : null;
        return o != null && (Boolean.TRUE.equals(o) || "true".equalsIgnoreCase(o.toString()));
    }

    /** The caches read the object again, and listeners hear of the change. */
    void changed(Type type, String id) throws GarrefenException {
        if (id != null)
            getCache().decacheObject(type, id);
        _server.bumpCacheConsistencyNumber(type);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Locks
    //
    //////////////////////////////////////////////////////////////////////

    public LockInfo lockObject(Object type, String id, Map options) throws GarrefenException {
        Type t = Type.getType(type);
        LockInfo lock = _repo.lock(t, id, who(options));
        getCache().decacheObject(t, id);
        return lock;
    }

    public LockInfo getLock(Object type, String id) throws GarrefenException {
        return _repo.getLockInfo(Type.getType(type), id);
    }

    public void unlockObject(Object type, String id, Map options) throws GarrefenException {
        Type t = Type.getType(type);
        _repo.unlock(t, id, who(options));
        getCache().decacheObject(t, id);
    }

    /** Removes whoever's lock; false when there was none. */
    public boolean breakLock(Object type, String id, Map options) throws GarrefenException {
        Type t = Type.getType(type);
        LockInfo lock = _repo.getLockInfo(t, id);
        if (lock == null)
            return false;
        _repo.unlock(t, id, lock.getLockedBy());
        getCache().decacheObject(t, id);
        return true;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Reading and writing
    //
    //////////////////////////////////////////////////////////////////////

    public PersistentObject checkoutObject(Object type, String id, Map options) throws GarrefenException {
        Type t = Type.getType(type);
        PersistentObject obj = isSet(options, "allowNotFound")
            ? _repo.checkoutIfExists(t, id, who(options)) : _repo.checkout(t, id, who(options));
        if (obj != null) {
            getCache().decacheObject(t, obj.getId());
            obj.setCache(getCache());
        }
        return obj;
    }

    /**
     * Stores a new object, or checks in one the caller has locked
     * ("keepLock" locks it again).
     */
    public GarrefenResult checkinObject(PersistentObject obj, Map options) throws GarrefenException {
        String who = who(options);
        obj.prepareForSerialization();
        boolean stored = obj.getId() != null
            && ((options != null && options.get(OP_CURRENT) != null) || _repo.getIfExists(obj.getType(), obj.getId()) != null);
        if (!stored)
            _repo.add(obj, who);
        else {
            if (isSet(options, ObjectSource.OP_FORCE) && _repo.getLockInfo(obj.getType(), obj.getId()) == null)
                _repo.lock(obj.getType(), obj.getId(), who);
            _repo.checkin(obj, who);
        }
        if (isSet(options, ObjectSource.OP_KEEP_LOCK))
            _repo.lock(obj.getType(), obj.getId(), who);
        changed(obj.getType(), obj.getId());
        return null;
    }

    public void deleteObject(Object type, String id, Map options) throws GarrefenException {
        PersistentObject obj = getDeletableObject(Type.getType(type), id, who(options));
        if (obj == null)
            throw new ItemNotFound(type + ":" + id);
        deleteInternal(obj, isSet(options, ObjectSource.OP_FORCE), who(options));
    }

    /** The object as stored, null when there is none. */
    public PersistentObject getDeletableObject(Type type, String id, String lockUser) throws GarrefenException {
        return _repo.getIfExists(type, id);
    }

    /** Deletes an object; force first breaks another owner's lock. */
    public void deleteInternal(PersistentObject obj, boolean force, String lockUser) throws GarrefenException {
        if (force)
            breakLock(obj.getType(), obj.getId(), null);
        _repo.delete(obj.getType(), obj.getId(), lockUser);
        getCache().deleteObject(obj.getType(), obj.getId());
        changed(obj.getType(), null);
    }

    public void renameObject(Object type, String id, String newName, Map options) throws GarrefenException {
        Type t = Type.getType(type);
        PersistentObject obj = _repo.get(t, id);
        _repo.rename(t, obj.getId(), newName, who(options));
        getCache().handlePossibleRename(t, obj.getId(), newName);
        changed(t, obj.getId());
    }

    /**
     * Objects of a type as the query options ask: conditions, order,
     * maximum number of rows; only summaries unless the objects are asked
     * for (getObjects).
     */
    RepositoryResult query(Object type, Map options, boolean withObjects) throws GarrefenException {
        Type t = Type.getType(type);
        AttributeCondition[] conds = QueryOptions.getConditions(options);
        RepositoryResult rr = withObjects ? _repo.get(t, conds) : _repo.list(t, conds);
        if (QueryOptions.getOrderBy(options) != null)
            rr.sort(QueryOptions.getOrderBy(options));
        int max = QueryOptions.getMaxRows(options);
        if (max > 0 && rr.getRowCount() > max)
            rr.remove(max, rr.getRowCount() - max);
        return rr;
    }

    public QueryResult listObjects(Object type, Map options) throws GarrefenException {
        return new QueryResultAdapter(query(type, options, false));
    }

    public QueryResult getObjects(Object type, Map options) throws GarrefenException {
        return new QueryResultAdapter(query(type, options, true));
    }

    public int countObjects(Object type, Map options) throws GarrefenException {
        return _repo.count(Type.getType(type), QueryOptions.getConditions(options));
    }

    /** The repository result behind a query result; null for other results. */
    public RepositoryResult getRepositoryResult(QueryResult result) {
        return (result instanceof QueryResultAdapter) ? ((QueryResultAdapter)result).getRepositoryResult() : null;
    }

    /**
     * Members found through object group rules; the repository keeps no
     * rule-driven groups of its own, so the list is the one given.
     */
    public List getRuleDrivenMemberList(Type type, AttributeCondition[] conds, ArrayList list, ObjectCache cache) {
        return list;
    }

    /**
     * Fills in the ids of the object references (ObjectRef elements) of
     * an XML object that name their object by name only. With strict
     * checks an object that does not exist is an error.
     */
    public void resolveReferences(Element e, Element root, boolean strict) throws GarrefenException {
        NodeList refs = e.getElementsByTagName("ObjectRef");
        for (int i = 0; i < refs.getLength(); i++) {
            Element ref = (Element)refs.item(i);
            String id = XmlUtil.getAttribute(ref, "id");
            String name = XmlUtil.getAttribute(ref, "name");
            Type type = Type.findType(XmlUtil.getAttribute(ref, "type"));
            if (id != null || name == null || type == null)
                continue;
            PersistentObject obj = _repo.getIfExists(type, name);
            if (obj != null)
                ref.setAttribute("id", obj.getId());
            else if (strict)
                throw new ItemNotFound(type.getName() + ":" + name);
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Users
    //
    //////////////////////////////////////////////////////////////////////

    /** Unlocks a user whose lock-out has run out. */
    public void checkUpdateUserLockStatus(WSUser user, Object conn) throws GarrefenException {
        Date expiry = user.getLockExpiry();
        if (user.isLocked() && expiry != null && expiry.before(new Date()))
            unlockUserLocks(user, INTERNAL_USER, true, false);
    }

    public void unlockUser(WSUser user, String who) throws GarrefenException {
        unlockUserLocks(user, who, true, true);
    }

    /** Lifts the password and/or question lock-out of a user and stores it. */
    public void unlockUserLocks(WSUser user, String who, boolean password, boolean questions) throws GarrefenException {
        WSUser stored = (WSUser)_repo.checkout(Type.USER, user.getId(), who);
        if (password) {
            stored.unlock();
            user.unlock();
        }
        if (questions) {
            stored.questionUnlock();
            user.questionUnlock();
        }
        _repo.checkin(stored, who);
        changed(Type.USER, user.getId());
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Resource objects
    //
    //////////////////////////////////////////////////////////////////////

    /** Options of the resource object lists: keep, for how long (ms), drop. */
    public static final String OP_CACHE = "cache";
    public static final String OP_CACHE_TIMEOUT = "cacheTimeout";
    public static final String OP_CLEAR_CACHE = "clearCache";

    /**
     * Lists kept at the "cache" option, shared by the sessions of the
     * server: key (subject, object type, resource id) -> CachedList.
     */
    static final Map _listCache = new HashMap();
    static final Map _getCache = new HashMap();

    static class CachedList {
        List list;
        long expires;
    }

    /** The resource named (name or id); an error when there is none. */
    Resource getResource(String resourceId) throws GarrefenException {
        if (resourceId == null)
            throw new ItemNotFound(Type.RESOURCE.getName() + ":" + resourceId);
        return (Resource)getObject(Type.RESOURCE, resourceId);
    }

    /** The adapter of a resource; an error when the resource names none. */
    ResourceAdapter getAdapter(Resource res) throws GarrefenException {
        ResourceAdapter adapter = ResourceAdapterBase.getAdapterProxy(res, this);
        if (adapter == null)
            throw new GarrefenException("Resource " + res.getName() + " has no adapter");
        return adapter;
    }

    /**
     * The object of a type with that id on the resource (name or id); null
     * when the resource has none.
     */
    public GenericObject getResourceObject(String resourceId, String objectType, String objectId, Map options) throws GarrefenException {
        GenericObject obj = new GenericObject();
        obj.put("objectType", objectType);
        obj.put("objectId", objectId);
        return getAdapter(getResource(resourceId)).getObject(obj, options);
    }

    /**
     * The ids of the objects of a type on each resource (names or ids)
     * listed, each once, that meet the query conditions of the options.
     */
    public List listResourceObjects(String objectType, List resourceList, Map options) throws GarrefenException {
        LinkedHashSet ids = new LinkedHashSet();
        for (int i = 0; resourceList != null && i < resourceList.size(); i++)
            ids.addAll(listResourceObjects(objectType, (String)resourceList.get(i), options));
        return new ArrayList(ids);
    }

    public List listResourceObjects(String objectType, String resourceId, Map options) throws GarrefenException {
        Resource res = getResource(resourceId);
        String key = cacheKey(getUser(), objectType, res.getId());
        List ids = getCached(_listCache, key, options);
        if (ids == null || hasConditions(options)) {
            String idAttr = res.getObjectTypeIdAttr(objectType);
            ids = new ArrayList();
            List objects = getResourceObjects(res, objectType, options);
            for (int i = 0; i < objects.size(); i++)
                ids.add(((GenericObject)objects.get(i)).getString(idAttr));
            if (!hasConditions(options))
                putCached(_listCache, key, ids, options);
        }
        return new ArrayList(ids);
    }

    /**
     * The objects of a type on the resource (name or id) that meet the query
     * conditions of the options, each as a map of its attributes.
     */
    public List getResourceObjects(String objectType, String resourceId, Map options) throws GarrefenException {
        Resource res = getResource(resourceId);
        String key = cacheKey(getUser(), objectType, res.getId());
        List objects = getCached(_getCache, key, options);
        if (objects == null || hasConditions(options)) {
            objects = getResourceObjects(res, objectType, options);
            if (!hasConditions(options))
                putCached(_getCache, key, objects, options);
        }
        return new ArrayList(objects);
    }

    List getResourceObjects(Resource res, String objectType, Map options) throws GarrefenException {
        List objects = getAdapter(res).listObjects(objectType, options);
        AttributeCondition[] conds = (options != null) ? QueryOptions.getConditions(new HashMap(options)) : null;
        List met = new ArrayList();
        for (int i = 0; i < objects.size(); i++) {
            GenericObject obj = (GenericObject)objects.get(i);
            boolean meets = true;
            for (int j = 0; meets && conds != null && j < conds.length; j++)
                meets = conds[j].isMetBy(obj.get(conds[j].getAttrName()));
            if (meets)
                met.add(obj);
        }
        return met;
    }

    static String cacheKey(String subject, String objectType, String resourceId) {
        return subject + "|" + objectType + "|" + resourceId;
    }

    /** True when the options carry query conditions; such lists are not kept. */
    private static boolean hasConditions(Map options) {
        AttributeCondition[] conds = (options != null) ? QueryOptions.getConditions(new HashMap(options)) : null;
        return conds != null && conds.length > 0;
    }

    /**
     * The list kept under the key when the options ask for the cache and it
     * has not run out; clearCache drops it first.
     */
    static List getCached(Map cache, String key, Map options) {
        synchronized (cache) {
            if (isSet(options, OP_CLEAR_CACHE))
                cache.remove(key);
            CachedList cl = isSet(options, OP_CACHE) ? (CachedList)cache.get(key) : null;
            if (cl == null)
                return null;
            if (cl.expires > 0 && cl.expires < System.currentTimeMillis()) {
                cache.remove(key);
                return null;
            }
            return cl.list;
        }
    }

    static void putCached(Map cache, String key, List list, Map options) {
        if (!isSet(options, OP_CACHE))
            return;
        CachedList cl = new CachedList();
        cl.list = new ArrayList(list);
        Object timeout = options.get(OP_CACHE_TIMEOUT);
        long ms = (timeout != null) ? Long.parseLong(timeout.toString()) : 0;
        cl.expires = (ms > 0) ? System.currentTimeMillis() + ms : 0;
        synchronized (cache) {
            cache.put(key, cl);
        }
    }

    /**
     * Drops the kept lists of the subject, object type and resource given;
     * one not given (null) matches all.
     */
    void clearCache(Map cache, String subject, String objectType, String resourceId) throws GarrefenException {
        if (resourceId != null) {
            PersistentObject res = getObjectIfExists(Type.RESOURCE, resourceId);
            if (res != null)
                resourceId = res.getId();
        }
        synchronized (cache) {
            for (Iterator it = cache.keySet().iterator(); it.hasNext(); ) {
                String[] parts = ((String)it.next()).split("\\|", -1);
                if ((subject == null || subject.equals(parts[0]))
                    && (objectType == null || objectType.equals(parts[1]))
                    && (resourceId == null || resourceId.equals(parts[2])))
                    it.remove();
            }
        }
    }

    static String option(Map options, String name) {
        Object o = (options != null) ? options.get(name) : null;
        return (o != null) ? o.toString() : null;
    }

    public void clearResourceObjectListCache(String subjectName, String objectType, String resourceId) throws GarrefenException {
        clearCache(_listCache, subjectName, objectType, resourceId);
    }

    /** The lists of the options' "subject", "objectType" and "resourceId". */
    public void clearResourceObjectListCache(Map options) throws GarrefenException {
        clearCache(_listCache, option(options, "subject"), option(options, "objectType"), option(options, "resourceId"));
    }

    public void clearResourceObjectGetCache(String subjectName, String objectType, String resourceId) throws GarrefenException {
        clearCache(_getCache, subjectName, objectType, resourceId);
    }

    public void clearResourceObjectGetCache(Map options) throws GarrefenException {
        clearCache(_getCache, option(options, "subject"), option(options, "objectType"), option(options, "resourceId"));
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Tasks
    //
    //////////////////////////////////////////////////////////////////////

    /** Launches the task through the server's task manager. */
    public TaskInstance runTask(TaskTemplate tt) throws GarrefenException {
        return _server.getTaskManager().launchTask(tt);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Rights
    //
    //////////////////////////////////////////////////////////////////////

    public void checkPermission(Type type, Right right) throws GarrefenException {
        if (_subject != null && !_server.getAccessPolicy().hasRight(_subject, type, right))
            _server.getAccessPolicy().throwAuthorizationException(_subject, null, right);
    }

    public void checkPermissionToAnyAuthTypeSubType(Type type, Right right) throws GarrefenException {
        checkPermission(type, right);
    }

    public boolean testPermission(Type type, String id, Right right) throws GarrefenException {
        return _subject == null || _server.getAccessPolicy().hasRight(_subject, type, right);
    }

    public void log(AuditEvent event) throws GarrefenException {
        AuditManager.getLogger().logEvent(event);
    }
}
