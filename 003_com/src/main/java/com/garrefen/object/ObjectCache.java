package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.util.CacheStats;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.Message;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.InternalError;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ObjectCache extends AbstractXmlObject
{
    public static final String code_id = "$Id: ObjectCache.java,v 1.25.8.2 2009/08/10 12:00:21 devuser Exp $";

    private static final String CLASS = "com.garrefen.object.ObjectCache";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    private static final CacheStats _stats = CacheStats.registerStats("Object");

    public static final String ELEMENT = "ObjectCache";

    private ObjectLoader _loader;
    private HashMap _types;
    private HashMap _objects;    
    private long[] _cacheConsistencyNumbers;
    private boolean _checkNullIds = true;

    Type[] _suppressedTypes;
    Type[] _negativeCachedTypes;
    private ObjectGroupLister _objectGroupLister = new ObjectGroupLister();
    
    // Caching counter-measures
    // Every cache with bulk load types is added into the _noCacheCleanup Set
    private Set _bulkLoadTypes;
    /**
     * Shared across all instances: every cache with at least one type in bulk-load mode.
     * decacheObject and deleteObject push their changes to these other caches, because those
     * caches skip their consistency clears. Guarded by the ObjectCache.class monitor.
     */
    private static final Set _noCacheCleanup = new HashSet();
    private static final String CACHE_CLEANUP_INTERVAL_NAME = "cache.objectCacheCleanupInterval";
    private static final long CACHE_CLEANUP_INTERVAL_DEFAULT = Long.MAX_VALUE;
    private long _cacheCleanupInterval = -1;
    private Map _cacheCleanupTs;

    private static synchronized void addNoCacheCleanup(ObjectCache objectCache)
    {
        _noCacheCleanup.add(objectCache);
    }

    private static synchronized void removeNoCacheCleanup(ObjectCache objectCache)
    {
        _noCacheCleanup.remove(objectCache);
    }

    /**
     * Returns a snapshot array, or null when no cache is in bulk-load mode. The caller can then
     * propagate without holding the class lock. The size test before the lock is only a shortcut;
     * the array itself is built under the lock so its length matches the set.
     */
    private static ObjectCache[] getNoCacheCleanupInstances()
    {
        ObjectCache[] noCacheCleanupArray;
        
        if (_noCacheCleanup.size() > 0) 
        {
            int index = 0;
            // SYNCHRONIZE ON THE UNDERLYING DATA STRUCTURE,
            // DO NOT INSERT OR REMOVE DURING ARRAY CREATION
            synchronized (ObjectCache.class) {
                noCacheCleanupArray = new ObjectCache[_noCacheCleanup.size()];  
                for (Iterator i = _noCacheCleanup.iterator(); i.hasNext();) {
                   noCacheCleanupArray[index++] = (ObjectCache)i.next();
                }            
            } 
        } else
            noCacheCleanupArray =null;
        
        return noCacheCleanupArray;
    }

    public ObjectCache()
    {
        this(null);
    }

    public ObjectCache(ObjectLoader loader)
    {
        _types = new HashMap();
        _objects = new HashMap();
        setSuppressedTypes(Type.getDefaultUncachedTypes());
        _loader = loader;
        _cacheCleanupTs = new HashMap();
        _bulkLoadTypes = new HashSet();
        _cacheCleanupInterval = getCacheCleanupIntervalConfig();
    }

    /**
     * This only controls the warnings printed for objects without an id; caching is unaffected.
     */
    public void setCheckNullIds(boolean check)
    {
        _checkNullIds = check;
    }
    
    @Override
    public String getElementName()
    {
        return ELEMENT;
    }

    /**
     * Ensures that a TypeInfo object exists for the given Type
     * and returns it. 
     */
    private synchronized TypeInfo getTypeInfo(Type t)
    {
        TypeInfo info = (TypeInfo)_types.get(t);
        if (info == null) {
            info = new TypeInfo(t);
            _types.put(t, info);
        }
        return info;
    }

    /**
     * Replaces any earlier settings instead of adding to them. A null array unsuppresses every
     * type. The array is kept so clear() can apply it again.
     */
    public synchronized void setSuppressedTypes(Type[] types)
    {
        // Clear the existing settings.
        if (_types != null) { 
            Iterator it = _types.values().iterator();
            while (it.hasNext()) {
                TypeInfo info = (TypeInfo)it.next();
                info.setSuppressed(false);
            }
        }
        if (types != null) {
            for (int i = 0; i < types.length; i++) {
                Type type = types[i];
                if (type != null) {
                    TypeInfo info = getTypeInfo(type);
                    info.setSuppressed(true);
                }
            }
        }
        _suppressedTypes = types;
    }

    /**
     * A missing or non-numeric property falls back to Long.MAX_VALUE, which effectively disables
     * the periodic cleanup in bulk mode.
     */
    private long getCacheCleanupIntervalConfig() {
        String METHOD = "getCacheCleanupIntervalConfig";
        long cacheCleanupInterval;
        String configStr = GarrefenProperties.getString(CACHE_CLEANUP_INTERVAL_NAME);
        if (configStr == null) {
            cacheCleanupInterval = CACHE_CLEANUP_INTERVAL_DEFAULT;
        } else {
            try {
                cacheCleanupInterval = Long.parseLong(configStr);
            } catch (NumberFormatException ex) {
                cacheCleanupInterval = CACHE_CLEANUP_INTERVAL_DEFAULT;
                TRACE.caught3(METHOD, ex);
            }            
        }
        TRACE.info1(METHOD, "Cache cleanup interval set to " + cacheCleanupInterval + " miliseconds.");
        return cacheCleanupInterval;  
    }

    /**
     * Existing objects of the type are cleared before the type enters bulk mode. On deactivation
     * they are cleared after it leaves, so the cache is emptied on both sides of the bulk load.
     */
    public void activateBulkLoadMode(Type type) {
        clearObjects(type);
        synchronized (this) {
            _bulkLoadTypes.add(type);
            if (_bulkLoadTypes.size() > 0) {
                addNoCacheCleanup(this);
            }
        }
    }

    public void deactivateBulkLoadMode(Type type) {
        synchronized (this) {
            _bulkLoadTypes.remove(type);
            if (_bulkLoadTypes.size() == 0) {
                removeNoCacheCleanup(this);
            }
        }
        clearObjects(type);
    }

    /**
     * The first call for a type always returns true. After that it returns true at most once per
     * interval, and records the time only when it does. With the default interval of
     * Long.MAX_VALUE, now - interval is hugely negative: for example, 1000 - Long.MAX_VALUE is
     * below any stored time. So after the first cleanup no further cleanup ever passes. An
     * interval of 0 passes whenever the clock has moved past the last recorded time.
     */
    public boolean checkAndUpdateCleanupTs(Type type, long interval) {
        boolean result;
        synchronized (_cacheCleanupTs) {
            long now = System.currentTimeMillis();
            Long cacheCleanupTs = (Long)_cacheCleanupTs.get(type);
            result = (cacheCleanupTs == null || now - interval > cacheCleanupTs);
            if (result) {
                _cacheCleanupTs.put(type, new Long(now));
            }
        }
        return result;
    }

    /**
     * Replaces any earlier settings instead of adding to them. A null array turns negative caching
     * off for every type.
     */
    public synchronized void setNegativeCachedTypes(Type[] types)
    {
        // Clear the existing settings.
        if (_types != null) { 
            Iterator it = _types.values().iterator();
            while (it.hasNext()) {
                TypeInfo info = (TypeInfo)it.next();
                info.setNegativeCachingEnabled(false);
            }
        }
        if (types != null) {
            for (int i = 0; i < types.length; i++) {
                Type type = types[i];
                if (type != null) {
                    TypeInfo info = getTypeInfo(type);
                    info.setNegativeCachingEnabled(true);
                }
            }
        }
        _negativeCachedTypes = types;
    }

    public synchronized void clearSuppressedTypes()
    {
        // All objects are now cacheable
        for (Iterator i = _types.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry)i.next();
            TypeInfo info = (TypeInfo)e.getValue();
            info.setSuppressed(false);
        }
        // Set to null so that a later clear() does not suppress any types again.
        _suppressedTypes = null;
    }

    public synchronized boolean isSuppressedType(Type t)
    {
        TypeInfo info = getTypeInfo(t);
        return info.isSuppressed();
    }
    
    // Find whether or not the specified type is one of the default uncached types.
    public static boolean isDefaultSuppressedType(Type t)
    {
        boolean suppressed = false;
        Type[] types = Type.getDefaultUncachedTypes();
        if (types != null) {
            for (int i = 0; i < types.length; i++) {
                if (types[i] == t) {
                    suppressed = true;
                    break;
                }
            }
        }
        return suppressed;
    }
    
    // Verify that all changes to specified type have been flushed to the cache.
    private void checkCacheConsistency(Type type)
    throws GarrefenException
    {
        String METHOD = "checkCacheConsistency";
        if (_loader != null && type != null) {
            if (_cacheConsistencyNumbers == null) {
                Type[] types = Type.getTypes();
                _cacheConsistencyNumbers = new long[types.length];
            }
            long cur = _loader.getCacheConsistencyNumber(type);
            if (cur != _cacheConsistencyNumbers[type.getOrdinal()]) {
                // Cache is not exact image of the database - we need to clear cache
                // First check if there was bulkLoad ongoing
                // If yes, we won't clear cache to heavily damage performance,
                // unless the configured cleanup interval has passed
                if (!_bulkLoadTypes.contains(type) || checkAndUpdateCleanupTs(type, _cacheCleanupInterval)) {
                    long tsStart = System.currentTimeMillis();
                    clearObjects(type);
                    long tsEnd = System.currentTimeMillis();
                    TRACE.info2(METHOD, "Cache cleanup was running for " + (tsEnd-tsStart) + " miliseconds on " + _objects.size() + " items.");
                }
                _cacheConsistencyNumbers[type.getOrdinal()] = cur;
            }
        }
    }

    // Return an object of the specified type with the specified id OR name.
    // Try the id first.  If that fails, use name.
    public PersistentObject getObject(Type type, String name, String id)
    throws GarrefenException
    {
        PersistentObject po = null;
        if (id != null) {
            if (name != null) {
                po = getObjectIfExists(type, id);
                if (po == null) {
                    po = getObject(type, name);
                }
            }
            else {
                po = getObject(type, id);
            }
        }
        else {
            po = getObject(type, name);
        }
        return po;
    }

    // You want an object of a specified type with the
    // specified id.   Checks the cache first, then the ObjectLoader.
    public PersistentObject getObject(Type type, String id)
    throws GarrefenException
    {
        return getObject(type, id, (Map)null);
    }

    /**
     * With subtypes set, the type and then each legacy type are tried leniently. A final strict
     * call on the type produces the normal not-found handling. The recursive calls drop the
     * subtypes option, which prevents endless recursion. The removal is made on a new QueryOptions
     * instance, not on the caller's map.
     */
    public PersistentObject getObject(Type type, String id, Map options)
    throws GarrefenException
    {
        PersistentObject obj = null;
        boolean subtypes = (options != null) && "true".equals(options.get("subtypes"));
        if (subtypes) {
            // Put together the new options, removing the "subtypes" option.
            options = new QueryOptions(options);
            options.remove("subtypes");

            obj= getObjectIfExists(type, id, options);
            if (obj == null) {
                Type[] legs = type.getLegacyTypes();
                if (legs != null) {
                    for (int i = 0; i < legs.length && obj == null; i++) {
                        obj = getObjectIfExists(legs[i], id, options);
                    }
                }
            }
            if (obj == null) {
                obj = getObject(type, id, options);
            }
        }
        else {
            if (type == null) {
                Message msg = new Message("OBJECT_CACHE_NO_TYPE");
                throw new InternalError(msg);
            }
            if (id == null) {
                Message msg = new Message("OBJECT_CACHE_NO_ID");
                throw new InternalError(msg);
            }
            TypeInfo info = getTypeInfo(type);
            // Suppressed types are loaded on every call and never cached. With the noCache option,
            // the object is reloaded and the cached copy replaced. Otherwise getHandle with
            // tolerateMissing false throws ItemNotFound when no handle is found.
            if (info.isSuppressed()) {
                obj = loadObject(info, id, false, false, options);
            }
            else {
                if (QueryOptions.isNoCache(options)) {
                    // Load directly from the loader, then cache the result.
                    obj = loadObject(info, id, false, false, options);
                    addObject(obj);
                }
                else {
                    ObjectHandle h = getHandle(info, id, false, false, options);
                    if (h != null) {
                        obj = h.getObject();
                    }
                }
            }
        
            // Reached when a handle existed but its object could not be loaded. The allowNotFound
            // option turns that into a null return.
            if ((obj == null) && (!allowNotFound(options))) {
                String idtype = PersistentObject.isId(id) ? "id" : "name";
                String msg = "Unknown " + type.getName() + " object with " + idtype + " " + id + ".";
                throw new InternalError(msg);
            }
        }
        return obj;
    }

    private static boolean allowNotFound(Map options)
    {
        boolean result = false;
        if (options != null) {
            result = Util.getBoolean(options.get("allowNotFound"), false);
        }
        return result;
    }

    public PersistentObject getObjectIfExists(Type type, String id)
    throws GarrefenException
    {
        return getObjectIfExists(type, id, (Map)null);
    }

    // This method will look for the given object in the cache.
    // If it doesn't have it, it will check if it's in the database.
    // If type is suppressed, it will not cache it if found in the db.
    // It it is not found, it will return null.
    public PersistentObject getObjectIfExists(Type type, String id, Map options)
    throws GarrefenException
    {
        PersistentObject obj = null;
        boolean subtypes = (options != null) && "true".equals(options.get("subtypes"));
        if (subtypes) {
            // Put together the new options, removing the "subtypes" option.
            options = new QueryOptions(options);
            options.remove("subtypes");

            obj = getObjectIfExists(type, id, options);
            if (obj == null) {
                Type[] legs = type.getLegacyTypes();
                if (legs != null) {
                    for (int i = 0; i < legs.length && obj == null; i++) {
                        obj = getObjectIfExists(legs[i], id, options);
                    }
                }
            }
        }
        else {
            if (type == null) {
                Message msg = new Message("Type not passed to ObjectCache.getObjectIfExists");
                throw new InternalError(msg);
            }
            if (id == null) {
                Message msg = new Message("ID not passed to ObjectCache.getObjectIfExists");
                throw new InternalError(msg);
            }
            TypeInfo info = getTypeInfo(type);

            if (info.isSuppressed()) {
                obj = loadObject(info, id, true, false, options);
            }
            else {
                if (QueryOptions.isNoCache(options)) {
                    obj = loadObject(info, id, true, false, options);
                    if (obj != null) {
                        addObject(obj);
                    }
                }
                else {
                    ObjectHandle h = getHandle(info, id, true, false, options);
                    if (h != null) {
                        obj = h.getObject();
                    }
                }
            }
        }
        return obj;
    }

    // Pass this call on to getObject, but set the "subtypes" option to true.
    public PersistentObject getObjectWithSubtypes(Type type, String id)
    throws GarrefenException
    {
        QueryOptions options = new QueryOptions();
        options.put("subtypes", "true");

        return getObject(type, id, options);
    }

    // Pass this call on to getObjectIfExists, but set the "subtypes" option to true.
    public PersistentObject getObjectWithSubtypesIfExists(Type type, String id)
    throws GarrefenException
    {
        QueryOptions options = new QueryOptions();
        options.put("subtypes", "true");

        return getObjectIfExists(type, id, options);
    }

    /**
     * The object is read under the monitor, loaded outside it so the loader does not block the
     * cache, and set under the monitor again. If another thread filled the handle in between, that
     * thread's object wins. A null o means the object is loaded here.
     */
    private void handleResolveObject(ObjectHandle h,
                                     PersistentObject o,
                                     TypeInfo info,
                                     String id,
                                     boolean tolerateMissing,
                                     boolean tolerateAuthzFailure,
                                     Map options)
    throws GarrefenException
    {
        boolean noObject;
        synchronized (this) {
            noObject = (h.getObject() == null);
        }
        if (noObject) {
            if (o == null) {
                o = loadObject(info, id, tolerateMissing, tolerateAuthzFailure, options);
            }
            if (o != null) {
                synchronized (this) {
                    if (h.getObject() == null) {
                        h.setObject(o);
                    }
                }
            }
        }        
    }
    
    // Finds the cached handle for the given id and ties the loaded object to it.
    // If the handle already holds an object, that object is kept.
    // Returns null if no handle exists for the id.
    private ObjectHandle handleResolveName(PersistentObject o, TypeInfo info, String id)
    throws GarrefenException
    {
        ObjectHandle h = findHandle(info, id);
        if (h != null) {
            if (h.getObject() != null) {
                o = h.getObject();
            }
            else {
                h.setObject(o);
            }
            if (!o.isAlias()) {
                info.addHandle(h, this);
            }
        }
        return h;
    }

    /**
     * The id key is lowercased. An alias still gets a handle, but it is not indexed under any key.
     * A missing id only prints a warning when _checkNullIds is set.
     */
    private ObjectHandle addNewHandle(PersistentObject o, TypeInfo info, String id)
    throws GarrefenException
    {
        ObjectHandle h = new ObjectHandle(o);
        
        if (!o.isAlias()) {
            if (id != null) {
                _objects.put(id.toLowerCase(), h);
                h.setMappedId(true);
            }
            else if (_checkNullIds) {
                System.out.println("WARNING: Caching object with no id, 2");
                Util.printStackTrace();
            }
            
            String name = o.getName();
            if (name != null) {
                info.addHandle(h, this);
            }
        }
        return h;
    }

    // This method will either 1) return a ObjectHandle of the existing
    // object with the specified type and id, or 2) create a new ObjectHandle
    // to an object of the specified type and id.  
    // The given handle may contain a null object reference.
    private ObjectHandle getHandle(TypeInfo info, String id, boolean tolerateMissing, boolean tolerateAuthzFailure, Map options)
    throws GarrefenException
    {
        ObjectHandle h = null;
        if (info.isSuppressed()) {
            PersistentObject o = loadObject(info, id, tolerateMissing, tolerateAuthzFailure, options);
            if (o != null) {
                h = new ObjectHandle(o);
            }
        }
        else {
            
            boolean negativeCaching = info.isNegativeCachingEnabled();
            
            synchronized (this) {
                // Verify that all changes to specified type have been flushed to the cache.
                checkCacheConsistency(info.getType());
                
                // Try to find the object handle in the caches
                h = findHandle(info, id);
            }          
            _stats.read();
            if (h != null) {
                _stats.cache();
                handleResolveObject(h, null, info, id, tolerateMissing, tolerateAuthzFailure, options);
            }
            // When negative caching is on: 
            // - do not clear cache to load possible new object
            else if (negativeCaching && !tolerateAuthzFailure && info.isLoaded()) {
                // object not found but already in proper state - do nothing
                // variable h is null and outside of this block is checked against being null
                // and exception is thrown
            }
            else {
                _stats.miss();
                // Load object into handle
                PersistentObject o = loadObject(info, id, true, tolerateAuthzFailure, options);
                if (o != null) {
                    synchronized (this) {
                        // If the id of the named object is not equal to the id passed in here,
                        // that means that the object instance was renamed. Tie the instance to the id
                        // passed in, then tie it to the object's current name. The data structures should
                        // be changed so that it isn't necessary to do this.
                        
                        // Check cache in case a copy of the object has been created since the last check
                        if (! o.getId().equals(id)) {
                            h = handleResolveName(o, info, o.getId());
                        }
                        // Re-checked under the monitor because another thread may have created a
                        // handle for this key while the load ran without the lock. New handles are
                        // keyed by the object's own id, not the requested key.
                        if (h == null) {
                            h = findHandle(info, id);
                            if (h != null) {
                                handleResolveObject(h, o, info, id, tolerateMissing, tolerateAuthzFailure, options);
                            }
                            else {
                                h = addNewHandle(o, info, o.getId());
                            }
                        }
                    }
                }
                else if (negativeCaching) {
                    // we failed to load any object - but since we are in negative
                    // caching mode, we can preload all objects into cache
                    ensureFullyLoaded(info);
                }
            }
        }
        if (h == null && !tolerateMissing) {
            throw new ItemNotFound(info.getType() + ":" + id);
        }
        return h;
    }

    // Slight variation on getHandle - Does not try to load the object if it
    // isn't found in the existing caches.
    private ObjectHandle findHandle(TypeInfo info, String id)
    {
        ObjectHandle h = null;
        
        if (id != null && !info.isSuppressed()) {
            // Check the maps, starting with the GLOBAL
            if (PersistentObject.isId(id)) {
                h = (ObjectHandle)_objects.get(id.toLowerCase());
                if (h != null) {
                    if (info != null &&
                        !info.getType().isEqualOrLegacy(h.getType())) {
                        h = null;
                    }
                }
            }
            else {
                if (info != null) {
                    h = info.findHandle(id);
                }
            }
        }
        return h;
    }

    /**
     * Returns null when there is no loader or the type or id is null. Aliases stay unbound because
     * they are not cached.
     */
    private PersistentObject loadObject(TypeInfo info, String id, boolean tolerateMissing, boolean tolerateAuthzFailure, Map options)
    throws GarrefenException
    {
        PersistentObject o = null;
        if (_loader != null && info != null && id != null) {
            Type type = info.getType();
            o = _loader.loadObject(type, id, tolerateMissing, tolerateAuthzFailure, options);
        }
        // Aliases are not bound to this cache.
        if (o != null && ! o.isAlias()) { 
            o.setCache(this);
        }
        return o;
    }

    // Find a cached object with the specified type and id, null if it isn't found.
    public synchronized PersistentObject findObject(Type type, String id)
    throws InternalError
    {
        if (type == null) {
            Message msg = new Message("Type not passed to ObjectCache.findObject");
            throw new InternalError(msg);
        }
        if (id == null) {
            Message msg = new Message("ID not passed to ObjectCache.findObject");
            throw new InternalError(msg);
        }
        TypeInfo info = getTypeInfo(type);
        ObjectHandle h = findHandle(info, id);
        return (h != null) ? h.getObject() : null;
    }
    
    // Put the specified collection of objects into the cache.
    public void addObjects(Collection objects)
    throws GarrefenException
    {
        if (objects != null) { 
            for (Iterator it = objects.iterator(); it.hasNext(); ) {
                PersistentObject o = (PersistentObject)it.next();
                addObject(o);
            }
        }
    }

    // Put the object into the cache, and tie the object's id and name
    // to the object with the appropriate object handles.
    public synchronized void addObject(PersistentObject o)
    throws GarrefenException
    {
        if (_checkNullIds && o != null && o.getId() == null) {
            System.out.println("WARNING: Caching object without ID");
            Util.printStackTrace();
        }
        if (o != null && !o.isAlias()) { // Aliases are not cached
            // Make sure that this object is allowed to be cached.
            if (o.getCache() != null && o.getCache() != this) {
                Message msg = new Message("Can't cache object. Object is already in another cache.");
                throw new InternalError(msg);
            }
            TypeInfo info = getTypeInfo(o.getType());
            if (! info.isSuppressed()) {
                String id = o.getId();
                if (id != null) {
                    id = id.toLowerCase();
                }
                String name = o.getName();
                if (name != null) {
                    name = name.toLowerCase();
                }
                if (id == null && name == null) {
                    Message msg = new Message("Cached object must have id or name.");
                    throw new InternalError(msg);
                }
                ObjectHandle h = null;
                if (id != null) {
                    // If a handle exists with the id, use it
                    h = (ObjectHandle)_objects.get(id);
                    if (h != null) {
                        h.setObject(o);
                        info.addHandle(h, this);
                    } else if (name != null) {
                        // If a handle exists for 'name' using another id, use it instead
                        h = info.findHandle(name);
                        if (h != null) {
                            h.setObject(o);
                            _objects.put(id, h);
                            h.setMappedId(true);
                        }
                    }
                }
                else {
                    // If a handle exists with the (possibly new) name, use it
                    h = info.findHandle(name);
                    if (h != null) {
                        h.setObject(o);
                        // if we found a handle with a mapped id but now the id has become null,
                        // we have a major problem:
                        if (h.isMappedId()) {
                            Message msg = new Message("Replacing cached object with version that has no id.");
                            throw new InternalError(msg);
                        }
                    }
                }
                if (h == null) {
                    h = new ObjectHandle(o);
                    if (id != null) {
                        _objects.put(id, h);
                        h.setMappedId(true);
                    }
                    if (name != null) {
                        info.addHandle(h, this);
                    }
                }
            }
            o.setCache(this);
        }
    }

    /**
     * The object is dropped so the next access reloads it, and the handle is re-keyed under the
     * new name. No handle is created for an uncached id.
     */
    public synchronized void handlePossibleRename(Type type, String id, String newName)
    throws GarrefenException
    {
        if (type == null) {
            Message msg = new Message("Type not passed to ObjectCache.handlePossibleRename");
            throw new InternalError(msg);
        }
        if (id == null) {
            Message msg = new Message("ID not passed to ObjectCache.handlePossibleRename");
            throw new InternalError(msg);
        }
        TypeInfo info = getTypeInfo(type);
        ObjectHandle h = findHandle(info, id);
        // Don't create handles here - it's unnecessary and could create
        // performance issues
        if (h != null) {
            h.setObject(null);
            info.handlePossibleRename(newName, h);
        }
    }

    // Remove the specified object without forcing a reload.
    public void decacheObject(Type type, String id)
    throws InternalError
    {
        if (type == null) {
            Message msg = new Message("Type not passed to ObjectCache.removeObject");
            throw new InternalError(msg);
        }
        if (id == null) {
            Message msg = new Message("ID not passed to ObjectCache.removeObject");
            throw new InternalError(msg);
        }
        
        ObjectCache[] pushArray = getNoCacheCleanupInstances();    
        decacheObjectInternal(type, id);
        
        // Every bulk object load is propagated into all instances of ObjectCache that have set flag on the runtime
        if (pushArray != null) {        
            for (int i=0; i<pushArray.length; i++) {
                if(this != pushArray[i] && pushArray[i]._bulkLoadTypes.contains(type) ) {
                    pushArray[i].decacheObjectInternal(type, id);
                }
            }
        }
    }

    public void decacheObject(PersistentObject obj)
    throws InternalError
    {
        if (obj != null) {
            ObjectCache[] pushArray = getNoCacheCleanupInstances();    
            decacheObjectInternal(obj);
                
            // Every bulk object load is propagated into all instances of ObjectCache that have set flag on the runtime
            if (pushArray != null) {        
                for (int i=0; i<pushArray.length; i++) {
                    if(this != pushArray[i] && pushArray[i]._bulkLoadTypes.contains(obj.getType()) ) {
                        pushArray[i].decacheObjectInternal(obj);
                    }
                }
            }
        }
    }

    // Remove the specified object and force a reload.
    public void deleteObject(Type type, String id)
    throws InternalError
    {
        if (type == null) {
            Message msg = new Message("Type not passed to ObjectCache.removeObject");
            throw new InternalError(msg);
        }
        if (id == null) {
            Message msg = new Message("ID not passed to ObjectCache.removeObject");
            throw new InternalError(msg);
        }

        ObjectCache[] pushArray = getNoCacheCleanupInstances();    
        deleteObjectInternal(type, id);

        // Every bulk object load is propagated into all instances of ObjectCache that have set flag on the runtime
        if (pushArray != null) {        
            for (int i=0; i<pushArray.length; i++) {
                if(this != pushArray[i] && pushArray[i]._bulkLoadTypes.contains(type)) {
                    pushArray[i].deleteObjectInternal(type, id);
                }
            }
        }

    }
    
    public void deleteObject(PersistentObject obj)
    throws InternalError
    {
        if (obj != null) {
            ObjectCache[] pushArray = getNoCacheCleanupInstances();    
            deleteObjectInternal(obj);

            // Every bulk object load is propagated into all instances of ObjectCache that have set flag on the runtime
            if (pushArray != null) {        
                for (int i=0; i<pushArray.length; i++) {
                    if(this != pushArray[i] && pushArray[i]._bulkLoadTypes.contains(obj.getType())) {
                        pushArray[i].deleteObjectInternal(obj);
                    }
                }
            }
        }
    }

    private synchronized void decacheObjectInternal(Type type, String id)
    throws InternalError
    {
        TypeInfo info = getTypeInfo(type);
        ObjectHandle h = findHandle(info, id);
        // Don't create handles here - it's unnecessary and could create
        // performance issues
        if (h != null) {
            // Purge from cached
            h.setObject(null);
        }        
    }
    
    private synchronized void decacheObjectInternal(PersistentObject obj)
    throws InternalError
    {
        TypeInfo info = getTypeInfo(obj.getType());

        ObjectHandle h = null;
        String id = obj.getId();
        if (id != null) {
            h = findHandle(info, id);
            if (h != null) {
                // Purge from cache
                h.setObject(null);
            }
        }

        ObjectHandle h2 = null;
        String name = obj.getName();
        if (name != null) {
            h2 = findHandle(info, name);
            if (h2 != null) {
                // Purge from cache
                h2.setObject(null);
            }
        }

        // An id and a name that lead to different handles means the two indexes disagree. This is
        // only logged; both handles have already been purged.
        if (h != null && h2 != null && h != h2) {
            Util.println("Cache situation 37 has occurred.");
            Util.printStackTrace();
        }

    }
    
    // Remove the handle for the specified object, decaching it
    // and also removing the handle.
    private synchronized void deleteObjectInternal(Type type, String id)
    throws InternalError
    {
        TypeInfo info = getTypeInfo(type);
        ObjectHandle h = findHandle(info, id);
        // Don't create handles here - it's unnecessary and could create
        // performance issues
        if (h != null) {
            // Purge from cache.
            h.setObject(null);
            detachHandle(info, h);
        }
    }

    private synchronized void deleteObjectInternal(PersistentObject obj)
    throws InternalError
    {
        TypeInfo info = getTypeInfo(obj.getType());

        ObjectHandle h = null;
        String id = obj.getId();
        if (id != null) {
            h = findHandle(info, id);
            if (h != null) {
                // Purge from cache.
                h.setObject(null);
                detachHandle(info, h);
            }
        }

        ObjectHandle h2 = null;
        String name = obj.getName();
        if (name != null) {
            h2 = findHandle(info, name);
            // A name handle that differs from the id handle is detached as well. When both
            // existed, the indexes disagreed, and this is logged.
            if (h2 != null && h2 != h) {
                // Purge from cache
                h2.setObject(null);
                detachHandle(info, h2);
                if (h != null) {
                    Util.println("Cache situation 23 has occurred.");
                    Util.printStackTrace();
                }
            }
        }
    }

    // The handle will still exist, but it no longer has an id or name
    private void detachHandle(TypeInfo info, ObjectHandle h)
    {
        removeHandle(_objects, h);
        removeHandle(info.getMap(), h);
        removeHandle(info.getPathMap(), h);
        h.setMappedId(false);
    }

    public synchronized void addPath(ObjectGroup org)
    throws GarrefenException
    {
        TypeInfo info = getTypeInfo(Type.OBJECT_GROUP);
        ObjectHandle h = findHandle(info, org.getName());
        if (h != null) {
            String path = org.getPathString();
            if (path != null) {
                info.addPath(h, path);
            }
        }
    }

    private void removeHandle(HashMap map, ObjectHandle h)
    {
        if (map != null && map.containsValue(h)) {
            // First we need to find the key to the object,
            // which is not stored witin the object itself.
            String key = null;
            for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry e = (Map.Entry)i.next();
                Object value = e.getValue();
                if (value == h) {
                    key = (String)e.getKey();
                    break;
                }
            }

            if (key != null) {
                // Remove from the cache
                map.remove(key);
            }
        }
    }

    /**
     * Returns the cached handle only if it holds this exact instance. Otherwise it returns a new
     * handle that is not registered in any map. It returns null only for a null object.
     */
    protected synchronized ObjectHandle getHandle(PersistentObject o)
    throws GarrefenException
    {
        ObjectHandle h = null;
        if (o != null) {
            Type type = o.getType();
            TypeInfo info = getTypeInfo(type);
            String id = o.getId();        
            String name = o.getName(); 
            
            // Try the hashtable first, this is faster.
            if (id != null) {
                h = findHandle(info, id);
            }
            
            // If we still don't have it, maybe we have a handle with no id.
            if (h == null && name != null) {
                // See if we can find this object.
                h = findHandle(info, name);
            }
            
            if (h == null) {
                h = new ObjectHandle(o);
            }
            else {
                if (h.getObject() != o) {
                    h = new ObjectHandle(o);
                }
            }      
        }
        return h;
    }

    /**
     * All handles are dropped from the maps, and the stored suppressed types are applied again to
     * the fresh TypeInfo entries. Handles held by references are no longer reachable from this
     * cache.
     */
    public synchronized void clear()
    {
        _types = new HashMap();
        _objects = new HashMap();
        setSuppressedTypes(_suppressedTypes);
    }
    
    // Clear all objects from the cache.
    // Keep the handles in case someone wants to pick them up again.
    public synchronized void clearObjects()
    {
        clearObjects(_objects, null);
        
        for (Iterator i = _types.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry)i.next();
            TypeInfo info = (TypeInfo)e.getValue();
            HashMap typeMap = info.getMap();
            clearObjects(typeMap, null);
            HashMap typePathMap = info.getPathMap();
            clearObjects(typePathMap, null);
            info.setLoaded(false);
        }
    }

    private void clearObjects(HashMap map, Type type)
    {
        if (map != null) {
            for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry e = (Map.Entry)i.next();
                ObjectHandle h = (ObjectHandle)e.getValue();
                if (type == null || h.getType() == type) {
                    // Decache it
                    h.setObject(null);
                }
            }    
        }
    }

    // Clear all objects of the specified type.
    public synchronized void clearObjects(Type type)
    {
        clearObjects(_objects, type);
        
        if (type != null) {
            TypeInfo info = getTypeInfo(type);
            HashMap typeMap = info.getMap();
            if (typeMap != null) {
                typeMap.clear();
            }
            HashMap typePathMap = info.getPathMap();
            if (typePathMap != null) {
                typePathMap.clear();
            }
            info.setLoaded(false);
        }
    }

    // Return a list of all objects of the specified type
    public ArrayList getObjects(Type type)
    throws GarrefenException
    {
        return getSomeObjects(type, (AttributeCondition[])null);
    }

    public ArrayList getObjects(Type type, WSAttributes atts)
    throws GarrefenException
    {
        return getSomeObjects(type, atts);
    }

    public ArrayList getObjects(Type type, AttributeCondition[] attrConds)
    throws GarrefenException
    {
        return getSomeObjects(type, attrConds);
    }

    public ArrayList getObjects(Type type, List attrConds)
    throws GarrefenException
    {
        AttributeCondition[] array = null;
        if (attrConds != null) {
            array = (AttributeCondition[])attrConds.toArray(new AttributeCondition[attrConds.size()]);
        }
        return getSomeObjects(type, array);
    }

    /**
     * The first query leaves out users with admin roles, which the second query returns, so the
     * concatenated list does not repeat them. Either query may return null, and the result is null
     * when both do.
     */
    public List getAdmins()
    throws GarrefenException
    {
        List admins = null;
        List moreadmins = null;

        AttributeCondition[] attrConds = null;
        // Some users may have 'controlled organizations'.
        // Some users may have admin roles.      
        attrConds = new AttributeCondition[3];
        attrConds[0] = new AttributeCondition(Attribute.MEMBER_ADMIN_GROUPS, AttributeCondition.Operator.IS_PRESENT, null);
        attrConds[1] = new AttributeCondition(Attribute.CONTROLLED_OBJECT_GROUPS, AttributeCondition.Operator.IS_PRESENT, null);
        attrConds[2] = new AttributeCondition(Attribute.ADMIN_ROLES, AttributeCondition.Operator.NOT_PRESENT, null);
        
        admins = getObjects(Type.USER, attrConds);
        
        // Get admins with admin roles
        attrConds = new AttributeCondition[1];
        attrConds[0] = new AttributeCondition(Attribute.ADMIN_ROLES, AttributeCondition.Operator.IS_PRESENT, null);
        
        moreadmins = getObjects(Type.USER, attrConds);
        
        if (admins != null) { 
            if (moreadmins != null) {
                admins.addAll(moreadmins);
            }
        }
        else {
            if (moreadmins != null) {
                admins = moreadmins;
            }
        }

        return admins;
    }

    public ArrayList getAllObjects(Type type)
    throws GarrefenException
    {
        return getAllObjects(type, (AttributeCondition[])null);
    }

    public ArrayList getAllObjects(Type type, WSAttributes atts)
    throws GarrefenException
    {
        return getAllObjects(type, AttributeCondition.toArray(atts));
    }

    /**
     * Objects of the type come first, followed by those of each legacy type. The result is null
     * when every query found nothing.
     */
    public ArrayList getAllObjects(Type type, AttributeCondition[] attrConds)
    throws GarrefenException
    {
        // First add the objects of this specific type.
        ArrayList list = getSomeObjects(type, attrConds);

        // Now search for legacy types.
        if (type != null) {
            Type[] legs = type.getLegacyTypes();
            if (legs != null) {
                for (int i = 0; i < legs.length; i++) {
                    ArrayList leglist = getSomeObjects(legs[i], attrConds);
                    if (leglist != null) {
                        if (list == null) {
                            list = leglist;
                        }
                        else {
                            list.addAll(leglist);
                        }
                    }
                }
            }
        }
        return list;
    }

    // Get a list of objects that match the given existing/nonexisting attribute pairs.
    // Update the cache if necessary.
    private ArrayList getSomeObjects(Type type, WSAttributes atts)
    throws GarrefenException
    {
        return getSomeObjects(type, AttributeCondition.toArray(atts));
    }
    
    /**
     * For suppressed types the loader is queried on every call. Its objects are bound to this
     * cache but not indexed. Otherwise the consistency check runs, the type is loaded once, and
     * the query is answered from the cache with refresh enabled.
     */
    private ArrayList getSomeObjects(Type type, AttributeCondition[] conds)
    throws GarrefenException
    {
        String METHOD = "getSomeObjects(attrConds)";
        TRACE.entryMsg2(METHOD, "type={0}, conds={1}", type, conds);
        ArrayList list = null;
        if (type == null) {
            Message msg = new Message("Type not passed to ObjectCache.getObjects");
            throw new InternalError(msg);
        }

        TypeInfo info = getTypeInfo(type);

        boolean typeIsSuppressed = info.isSuppressed();
        TRACE.variable3(METHOD, "typeIsSuppressed", typeIsSuppressed);
        if (typeIsSuppressed) {
            if (_loader != null) {
                list = _loader.loadObjects(type, conds);
                if (list != null) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        PersistentObject o = (PersistentObject)list.get(i);
                        // Aliases are not bound to this cache
                        if (! o.isAlias()) {
                            o.setCache(this);
                        }
                    }
                }
            }
        }
        else {
            // Check the cache consistency value.
            synchronized (this) {
                checkCacheConsistency(type);
            }
            
            // Make sure that the database has been loaded.
            ensureFullyLoaded(info);
            list = searchCache(type, conds, true);
            TRACE.variable3(METHOD, "searchCache returned list", list);
        }
        TRACE.exit2(METHOD, list);
        return list;
    }

    // Make sure that the database has been loaded.
    // Only do this once for each type.
    private void ensureFullyLoaded(TypeInfo info)
    throws GarrefenException
    {
        String METHOD = "ensureFullyLoaded";
        boolean typeIsLoaded = info.isLoaded();
        TRACE.variable3(METHOD, "typeIsLoaded", typeIsLoaded);
        if (! typeIsLoaded) {
            ArrayList fullList = null;
            TRACE.variable3(METHOD, "_loader", _loader);
            if (_loader != null) {
                fullList = _loader.loadObjects(info.getType(), (AttributeCondition[])null);
                TRACE.variable4(METHOD, "fullList", fullList);
            }
            // Put the objects in the cache
            synchronized (this) {
                if (fullList != null) {
                    addObjects(fullList);
                }
                // Set that the database has been loaded
                info.setLoaded(true);                
            }
        }
    }
    
    // Get a list of objects that match the given existing/nonexisting attribute pairs.
    // Use the data already in the cache - do not update.
    public ArrayList getCachedObjects(Type type)
    throws GarrefenException
    {
        return getCachedObjects(type, (AttributeCondition[])null);
    }

    public ArrayList getCachedObjects(Type type, WSAttributes atts)
    throws GarrefenException
    {
        return getCachedObjects(type, AttributeCondition.toArray(atts));
    }

    public ArrayList getCachedObjects(Type type, AttributeCondition[] attrConds)
    throws GarrefenException
    {
        return searchCache(type, attrConds, false);
    }

    /**
     * Returns null rather than an empty list when nothing matches, and callers such as
     * getAllObjects and getAdmins rely on that. Only the per-type name map is walked, so an object
     * cached by id alone is never returned from here. With refresh false, decached handles are
     * skipped. With refresh true, they are collected and reloaded afterwards.
     */
    private ArrayList searchCache(Type type, AttributeCondition[] conds, boolean refresh)
    throws GarrefenException
    {
        String METHOD = "searchCache";
        TRACE.entryMsg2(METHOD, "type={0}, conds={1}, refresh={2}", type, conds, Boolean.valueOf(refresh));
        if (type == null) {
            Message msg = new Message("Type not passed to ObjectCache.getCachedObjects");
            throw new InternalError(msg);
        }
        ArrayList list = new ArrayList();
        TypeInfo info = getTypeInfo(type);
        boolean typeIsSuppressed = info.isSuppressed();
        TRACE.variable3(METHOD, "typeIsSuppressed", typeIsSuppressed);
        
        if (! typeIsSuppressed) {
            LogicalExpression filter = preProcess(type, conds);
            TRACE.variable3(METHOD, "filter", filter);
            HashMap nameMap = info.getMap();
            TRACE.variable3(METHOD, "nameMap", nameMap);
            if (nameMap != null) {
                PersistentObject o;
                List unresolvedHandles = new LinkedList();

                // MUST SYNCHRONIZE BECAUSE ITERATOR WILL THROW CONCURRENT
                // MODIFICATION EXCEPTION IF ANOTHER THREAD CREATES A NEW
                // OBJECT HERE.
                synchronized (this)
                {
                    for (Iterator i = nameMap.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry e = (Map.Entry)i.next();
                        ObjectHandle h = (ObjectHandle)e.getValue();
                        o = h.getObject();
                        TRACE.variable4(METHOD, "o", o);
                        if (o != null) {
                            if (o.getType().equals(type)) {
                                if (filter == null || o.attributesMatch(filter)) {
                                    list.add(o);
                                }
                            }
                        }
                        else {
                            // Phase 2 - Refresh from db
                            if (refresh) {
                                unresolvedHandles.add(h);
                            }
                        }
                    }
                }
                
                // Phase 2 reloads outside the monitor so loader I/O does not block other cache
                // users. Each handle is reloaded by its id or name. If another thread filled the
                // handle meanwhile, that object is kept and the freshly loaded one is discarded.
                for (Iterator i = unresolvedHandles.iterator(); i.hasNext(); ) {
                    ObjectHandle h = (ObjectHandle)i.next();
                    String id = h.getIdOrName();
                    o = loadObject(info, id, true, false, null);
                    if (o != null) {
                        synchronized (this) {
                            if (h.getObject() != null) {
                                o = h.getObject();
                            }
                            else {
                                h.setObject(o);
                            }
                        }
                    }
                    if (o != null && o.getType().equals(type)) {
                        if (filter == null || o.attributesMatch(filter)) {
                            list.add(o);
                        }
                    }
                }
            }
        }
        TRACE.exit2(METHOD, list);
        return (list.size() > 0) ? list : null;
    }

    /**
     * The lister passed here calls getSomeObjects for ObjectGroup, so a filter that needs object
     * groups can trigger a full load of that type.
     */
    private LogicalExpression preProcess(Type type, AttributeCondition[] conds)
    throws GarrefenException
    {
        String METHOD = "preProcess";
        TRACE.entryMsg2(METHOD, "type={0}, conds={1}", type, conds);
        LogicalExpression filter = LogicalExpression.preProcess(type, conds, _objectGroupLister, null);
        TRACE.exit2(METHOD, filter);
        return filter;
    }

    // Resolve the object referenced by the given ObjectRef, updating its handle.
    public PersistentObject resolve(ObjectRef ref)
    throws GarrefenException
    {
        synchronized (this) {
            checkCacheConsistency(ref.getType());
        }

        PersistentObject o = null;
        if (! ref.isDeleted()) 
        {
            o = ref.getObject();
            if (o == null)
            {
                // Try to use the handle reference before doing
                // an expensive search.
                ObjectHandle h = ref.getHandle();
                TypeInfo info = getTypeInfo(ref.getType());
                
                // Have to go through the expense of resolving the object.
                if (h == null) 
                {
                    // Look up the handle. If the ref has an object, 
                    // we don't want to have to call loadObject more than once.

                    String id = ref.getIdOrName();
                    h = getHandle(info, id, true, true, null);
                    if (h != null) 
                    {
                        ref.setHandle(h);
                        o = h.getObject();
                    }
                    else
                    {
                        o = loadObject(info, id, true, true, null);
                        if (o != null) 
                        {
                            ref.setHandle(new ObjectHandle(o));
                        }
                        else if (! ref.isWeak())
                        {
                            ref.setDeleted(true);
                        }
                    }
                }
                else
                {
                    String id = h.getIdOrName();

                    // Look up the handle, providing it exists in the cache.
                    ObjectHandle h2 = getHandle(info, id, true, true, null);
                    if (h2 != null && h != h2) {
                        Util.println("Cache situation 87 has occurred.");
                        Util.println("Type=" + h.getType() + " Name=" + h.getName());
                    }
                    ref.setHandle(h2);
                    if (h2 == null && ! ref.isWeak()) 
                    {
                       ref.setDeleted(true);
                    }
                    else if (h2 != null) {
                        o = h2.getObject();
                    }
                }
            }
        }
        return o;
    }

    // Convenience function to import an XML file.
    public void importObjectFile(String filename)
    throws GarrefenException
    {
        String xml = Util.readFile(filename);
        importObjects(xml);
    }

    // Convenience function to import an XML string.
    public void importObjects(String xml)
    throws GarrefenException
    {
        XmlUtil xu = XmlUtil.getDefault();
        Document d = xu.parseString(xml);
        Element docel = d.getDocumentElement();
        parseXml(docel);
    }

    // Parse the specified xml document and/or fragment
    public void parseXml(Element e)
    throws GarrefenException
    {
        // Each element child becomes one object. Text, comment and other non-element nodes are
        // skipped.
        if (e != null) {
            for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    PersistentObject obj = PersistentObject.create(child);
                    addObject(obj);
                }
            }
        }
    }

    /**
     * Only objects reachable through the id map are written, so name-only and decached entries are
     * left out.
     */
    @Override
    public synchronized void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addStartTag(b, indent, ELEMENT, true);
        for (Iterator i = _objects.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry)i.next();
            ObjectHandle h = (ObjectHandle)e.getValue();
            PersistentObject obj = h.getObject();
            if (obj != null) {
                obj.toXml(b);
            }
        }
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    // Convenience function to export to an XML file.
    public void exportObjectFile(String filename)
    throws GarrefenException
    {
        String xml = toXml();
        Util.writeFile(filename, xml);
    }

    /**
     * Only prints warnings for objects in the id map that are bound to a different cache; nothing
     * is changed.
     */
    public void validate()
    {
        if (_objects != null) {
            for (Iterator it = _objects.values().iterator(); it.hasNext(); ) {
                ObjectHandle h = (ObjectHandle)it.next();
                if (h != null) {
                    PersistentObject o = h.getObject();
                    if (o != null && o.getCache() != this) {
                        println("WARNING: Object in wrong cache!!");
                    }
                }
            }                
        }
    }

    // Contains a cache for a specific type, held per ObjectCache instance.
    static class TypeInfo
    {

        Type _type;
        boolean _suppressed;
        boolean _negativeCachingEnabled;
        boolean _loaded;
        
        // Stores all the objects of the specified type.
        HashMap _objects;
        // Stores access to all handles by path
        // Used for ObjectGroups
        HashMap _objectsByPath;
        
        TypeInfo(Type t)
        {
            _type = t;
        }
        public Type getType()
        {
            return _type;
        }
        public HashMap getMap()
        {
            return _objects;
        }

        public HashMap getPathMap()
        {
            return _objectsByPath;
        }
        
        public boolean isNegativeCachingEnabled()
        {
            return _negativeCachingEnabled;
        }

        public void setNegativeCachingEnabled(boolean caching)
        {
            _negativeCachingEnabled = caching;
        }
        
        public boolean isLoaded()
        {
            return _loaded;
        }
        public void setLoaded(boolean b)
        {
            _loaded = b;
        }

        public boolean isSuppressed()
        {
            return _suppressed;
        }
        public void setSuppressed(boolean b)
        {
            _suppressed = b;
        }

        /**
         * Keys are lowercased, so the name must not be null. A path fallback exists only for the
         * ObjectGroup type. A map that was never created yields null.
         */
        public ObjectHandle findHandle(String name)
        {
            ObjectHandle h = null;
            if (_objects != null) {
                h = (ObjectHandle)_objects.get(name.toLowerCase());
            }
            
            // See if name was a path and not a name
            if ((h == null) && (_type.getName().equals("ObjectGroup"))) {
                if (_objectsByPath != null) {
                    h = (ObjectHandle)_objectsByPath.get(name.toLowerCase());
                }
            }
                    
            return h;
        }

        /**
         * For ObjectGroup the handle must already hold its ObjectGroup, because the path is read
         * from that object.
         */
        public void addHandle(ObjectHandle h, ObjectCache cache)
        throws GarrefenException
        {
            // Note that the name of an object will be stored even if the object
            // is built differently.  We need this functionality, otherwise, 
            // we will have many duplicat objects with different handles.
            String name = h.getName();
            if (name != null) {
                name = name.toLowerCase();
                if (_objects == null) {
                    _objects = new HashMap();
                }
                _objects.put(name, h);
            }

            // Store it by path if is an object group
            // Note that the path of an object will be stored even if the object
            // is built differently.  We need this functionality, otherwise, 
            // we will have many duplicat objects with different handles.
            if ((_type.getName().equals("ObjectGroup"))) {
                ObjectGroup org = (ObjectGroup)h.getObject();
                addPath(h, org.getPathString());
            }
            
        }
        
        public void addPath(ObjectHandle h, String path)
        throws GarrefenException
        {
            if (path != null) {
                if (_objectsByPath == null) {
                    _objectsByPath = new HashMap();
                }
                _objectsByPath.put(path.toLowerCase(), h);
            }
            
        }

        // Re-key the handle under the new name if it is stored under another name.
        private void handlePossibleRename(String newName, ObjectHandle h) {

            // If another object previously had the same name, 
            // the existing cache entry will be replaced.
            if (_objects.get(newName.toLowerCase()) == h) {
                // The name wasn't really changed, we're good
                return;
            } else {
                // Entry won't be found using the new name, search for it
                for (Iterator it2 = _objects.entrySet().iterator(); it2.hasNext();) {
                    Map.Entry entry = (Map.Entry)it2.next();
                    ObjectHandle value = (ObjectHandle)entry.getValue();
                    if (value == h) {
                        it2.remove();
                        _objects.put(newName.toLowerCase(), h);
                        break;
                    }
                }
            }

        }

    }

    public static class CacheReport
    {

        Map _cacheSummaries;

        ObjectCache _target;

        public CacheReport(ObjectCache target)
        {
            this._target = target;
        }

        /**
         * Returns null for a null target. Entries are keyed by type name in a TreeMap, so they
         * come out sorted.
         */
        public Map runReport()
        {
            if (_target == null) {
                return null;
            }

            _cacheSummaries = new TreeMap();

            // MUST SYNCHRONIZE ON TARGET BECAUSE IT SYNCHRONIZES ON TARGET WHEN
            // IT CREATES NEW TYPEINFO OBJECTS
            synchronized(_target) {
                // Run through the cache and get info on each type
                for (Iterator i = _target._types.entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    TypeInfo info = (TypeInfo) e.getValue();
                    HashMap typeMap = info.getMap();
                    typeReport(typeMap, info.getType());
                    HashMap typePathMap = info.getPathMap();
                    if (typePathMap != null) {
                        typeReport(typePathMap, info.getType(), "Path");
                    }
                }
            }

            return _cacheSummaries;
        }

        private void typeReport(Map map, Type type, String mapType)
        {
            CacheTypeSummary summary = new CacheTypeSummary(type, mapType);
            typeReport(map,type,summary);
        }

        private void typeReport(Map map, Type type)
        {
            CacheTypeSummary summary = new CacheTypeSummary(type);
            typeReport(map,type,summary);
        }

        private void typeReport(Map map, Type type, CacheTypeSummary summary)
        {
            if (map != null)
            {
                for (Iterator i = map.entrySet().iterator(); i.hasNext();)
                {
                    Map.Entry e = (Map.Entry) i.next();
                    ObjectHandle h = (ObjectHandle) e.getValue();
                    summary.addEntry(h);
                }
            }
            _cacheSummaries.put(summary.getMapType() == null ? type.getName() : type.getName() + ":" + summary.getMapType(), summary);
        }

        public static class CacheTypeSummary
        {

            Type _type;
            String _mapType; 
            int _entryCount;
            int _entriesNull;

            public CacheTypeSummary(Type type)
            {
                this._type = type;
            }

            public CacheTypeSummary(Type type, String mapType)
            {
                this._type = type;
                this._mapType = mapType;
            }

            /**
             * A null object marks an entry that is decached but whose handle is still present.
             */
            public void addEntry(ObjectHandle oh)
            {
                _entryCount++;
                if (oh.getObject() == null)
                {
                    _entriesNull++;
                }
            }

            public int getEntryCount()
            {
                return _entryCount;
            }

            public int getEntriesNull()
            {
                return _entriesNull;
            }

            public Type getType()
            {
                return _type;
            }

            public String getMapType()
            {
                return _mapType;
            }

        }

    }

    private class ObjectGroupLister implements com.garrefen.object.ObjectGroupLister
    {

        ObjectGroupLister()
        {
            super();
        }

        /**
         * The list returned by getSomeObjects is changed in place, with each ObjectGroup element
         * replaced by its id. It is null when no group matches.
         */
        public List identifyObjectGroups(AttributeCondition[] attrConds, Object conn)
        throws GarrefenException
        {
            String METHOD = "identifyObjectGroups";
            TRACE.entryMsg1(METHOD, "attrConds={0}, conn={1}", attrConds, conn);
            List orgList = getSomeObjects(Type.OBJECT_GROUP, attrConds);
            TRACE.variable4(METHOD, "orgList", orgList);
            int numOrgs = Util.size(orgList);
            TRACE.variable3(METHOD, "numOrgs", numOrgs);
            for (int i = 0; i < numOrgs; i++)
            {
                ObjectGroup org = (ObjectGroup)orgList.get(i);
                orgList.set(i, org.getId());
            }
            TRACE.exit1(METHOD, orgList);
            return orgList;
        }

    }

}
