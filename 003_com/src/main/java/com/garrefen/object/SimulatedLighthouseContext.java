package com.garrefen.object;

import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * LighthouseContext Implementation backed by a local ObjectCache.
 */
public class SimulatedLighthouseContext extends AbstractLighthouseContext {

    // SimulatedLighthouseContext uses a local ObjectCache directly.

    public static final String code_id = "$Id: SimulatedLighthouseContext.java,v 1.4 2008/11/05 21:58:49 devuser Exp $";

    String _filename;

    public SimulatedLighthouseContext () {}

    public SimulatedLighthouseContext (String filename) {
        _filename = filename;
    }

    /**
     * Set the filename where objects are stored/read from.
     */
    public void setFilename (String filename) {
        _filename = filename;
    }
    /**
     * Load this context with objects from the configured file.
     * @see #setFilename
     * @throws GarrefenException
     */
    public void load()
        throws GarrefenException {
        // Any previously loaded objects are discarded first, so with no filename set the context
        // ends up empty.
        ObjectCache cache = getCache();
        cache.clear();
        if ( _filename != null ) {
            // Only the configured file's objects are present after this.
            cache.importObjectFile(_filename);
        }
        return;
    }

    /**
     * Load this context with objects from the specified file.
     * @see #setFilename
     * @param filename
     * @throws GarrefenException
     */
    public void load(String filename)
        throws GarrefenException {
        // The filename is kept, so a later save() with no argument writes back to this same file.
        setFilename(filename);
        load();
    }

    /**
     * Save the contents of this context to the configured file.
     * @see #setFilename
     * @throws GarrefenException
     */
    public void save()
        throws GarrefenException {
        // With no filename set, save does nothing and no error is raised.
        if ( _filename != null ) {
            ObjectCache cache = getCache();
            cache.exportObjectFile(_filename);
        }
        return;
    }

    /**
     * Save the contents of this context to the specified file.
     * @see #setFilename
     * @param filename
     * @throws GarrefenException
     */
    public void save(String filename)
        throws GarrefenException {
        setFilename(filename);
        save();
    }

    @Override
    public GenericObject getSystemConfiguration()
        throws GarrefenException {
        GenericObject config = null;

        // Look for a configuration object
        Configuration po = (Configuration)getObject(Type.CONFIGURATION,
                                                    "System Configuration",
                                                    null);
        // If the stored configuration exists, its extension is returned directly rather than a
        // copy.
        if ( po != null ) {
            config = (GenericObject)po.getExtension();
        } else {
            // No configuration, make a new one
            config = new GenericObject();
            po = new Configuration();
            po.setName("System Configuration");
            po.setExtension(config);
            // Checkin this new object
            checkinObject(po, null);
        }
        return config;
    }

    //
    // Implement the LighthouseContext interface
    //

    @Override
    public GarrefenResult checkinObject (PersistentObject obj, Map options)
                         throws ItemNotFound, ItemNotLocked, 
                                LockedByAnother,
                                GarrefenException {
        // Only objects without an id get a generated one; an existing id is kept.
        if ( obj.getId() == null ) {
            // Assign an id to new objects
            String id = IDFactory.generateID().toString();
            RepositoryProxy.setId(obj, id);
        }

        // Assume this checkin is OK.
        getCache().addObject(obj);
        // Always returns null; callers such as SnapShotUtil treat a null result as success.
        return null; // null means OK
    }

    @Override
    public void renameObject (Object type,
                              String id,
                              String newName,
                              Map options ) 
                         throws ItemNotFound, LockedByAnother, 
                                AlreadyExists,
                                GarrefenException {
        // Fetch the object from the cache
        ObjectCache cache = getCache();

        // The cached instance is renamed in place, with no lock check and no checkin.
        PersistentObject obj = cache.getObject(Type.getType(type), id);
        obj.setName(newName);
    }

    /**
     * @see LighthouseContext#listObjects(Object, Map)
     */
    @Override
    public QueryResult listObjects (Object type, Map options) 
        throws GarrefenException {
        QueryResult result;
        // Listing returns the same full objects as getObjects.
        result = getObjects(type, options);
        return result;
    }

    /**
     * @see LighthouseContext#getObjects(Object, Map)
     */
    @Override
    public QueryResult getObjects (Object type, Map options) 
                              throws GarrefenException {
        QueryResult result = null;
        
        // Only the attribute conditions from the options are used for filtering here.
        AttributeCondition[] conditions = QueryOptions.getConditions(options);

        List objects = getCache().getObjects(Type.getType(type), 
                                             conditions);
                                                       
        // When the cache returns no list, the result is null rather than an empty QueryResult, so
        // callers must check for null.
        if ( objects != null ) {

            RepositoryResult rr = new RepositoryResult();

            Iterator it = objects.iterator();
            while ( it.hasNext() ) {
                PersistentObject obj = (PersistentObject)it.next();
                // Each row wraps the cached object itself.
                rr.add(new RepositoryResult.Row(obj));
            }

            result = new QueryResultAdapter(rr);
        }
        return result;
    }

    @Override
    public GenericObject getView (String id, 
                                  Map options) 
                           throws GarrefenException {
        // View and task operations are not supported in this context. They throw the unchecked
        // UnsupportedOperationException, not GarrefenException.
        throw new UnsupportedOperationException();
    }

    @Override
    public GenericObject createView (String id, 
                                     Map options) 
                              throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    @Override
    public GenericObject checkoutView (String id, 
                                       Map options) 
                                throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    @Override
    public GarrefenResult checkinView (GenericObject view, 
                                      Map options) 
                                      throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    @Override
    public GarrefenResult commitView (GenericObject view, 
                                     Map options)
                                     throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unlockView (GenericObject view, 
                            Map options) 
                     throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    @Override
    public TaskInstance runTask (TaskTemplate task) 
                             throws GarrefenException {
        throw new UnsupportedOperationException();
    }

}
