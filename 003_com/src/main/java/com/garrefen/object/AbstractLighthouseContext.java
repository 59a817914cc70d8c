/*
 * Provides an in-memory LighthouseContext and ObjectLoader backed by an ObjectCache. Reads,
 * check-ins, renames, deletes and queries go to that cache, which is created on first use with
 * this context as its loader. loadObject has nothing behind the cache, so it either throws
 * ItemNotFound or returns null. The lock, permission-check and audit hooks do nothing or return
 * fixed values: lockObject returns null, the testPermission and subjectHas/Controls methods return
 * true, and log discards events. The view, authentication, resource, task and extended-operation
 * methods throw UnsupportedOperationException.
 */
package com.garrefen.object;

import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AbstractLighthouseContext implements LighthouseContext, ObjectLoader {

	public static final String code_id = "$Id: AbstractLighthouseContext.java,v 1.16 2008/12/23 11:33:34 dev2 Exp $";
    /**
     * Stays null until getCache creates it, unless the cache-taking constructor set it.
     */
    ObjectCache _cache;

    /**
     * Leaves _cache null; the first getCache call creates a cache bound to this context.
     */
    public AbstractLighthouseContext() {
	}
    
    public AbstractLighthouseContext(ObjectCache cache) {
    	// If a cache is provided, initialize the context with that.
		// It's up to the caller to ensure the cache queries objects
		// relative to the context the caller is in.
		_cache = cache;		
	}
    
	
	/**
	 * Returns the extension of the existing "System Configuration" Configuration. If none is
	 * found, it creates that Configuration with an empty GenericObject as its extension, checks it
	 * in, and returns that GenericObject.
	 */
	public GenericObject getSystemConfiguration() throws GarrefenException {
		
		GenericObject config = null;
		// The id passed here is the name string, while the object created below gets a separate
		// "#ID#" id.
		Configuration po = 
			(Configuration)getObjectIfExists(Type.CONFIGURATION, 
								 "System Configuration", 
								 null);
	                                        
	    if (po != null) {
	    	config = (GenericObject)po.getExtension();
	    	
	    } else {
	    	config = new GenericObject();	    	
	        po = new Configuration();
	        
	        // The id is set before checkinObject, so checkinObject keeps it instead of generating
	        // one.
	        RepositoryProxy.setId(po, "#ID#Configuration:SystemConfiguration");	    
	        po.setName("System Configuration");
	        po.setExtension(config);
	        checkinObject(po, null);
	    }                                                   
		
		return config;
	}
		
	/**
	 * Passes this context as the cache's loader, so cache misses call back into loadObject and
	 * loadObjects here.
	 */
	public ObjectCache getCache() {
		if (_cache == null) {	
			_cache = new ObjectCache(this);			
		}
		return _cache;
	}
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getObject(java.lang.Object, java.lang.String, java.util.Map)
	 */
	public PersistentObject getObject(Object type, String id, Map options) throws GarrefenException {
		// Use the cache in the context to get the object.
		ObjectCache cache = getCache();
		// Type.getType turns the untyped type argument into a Type before the cache lookup; the
		// other get methods do the same.
		return cache.getObject(Type.getType(type), id, options);
	}

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getObject(java.lang.Object, java.lang.String)
	 */
	public PersistentObject getObject(Object type, String id) throws GarrefenException {
		// Use the cache in the context to get the object.
		// The cache will link back to us to load it.
		ObjectCache cache = getCache();
		return cache.getObject(Type.getType(type), id);
	}	
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getObjectIfExists(java.lang.Object, java.lang.String, java.util.Map)
	 */
	public PersistentObject getObjectIfExists(Object type, String id, Map options) throws GarrefenException {
		// Use the cache in the context to get the object.
		ObjectCache cache = getCache();
		return cache.getObjectIfExists(Type.getType(type), id, options);
	}	

	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getObjectIfExists(java.lang.Object, java.lang.String)
	 */
	public PersistentObject getObjectIfExists(Object type, String id) throws GarrefenException {
		// Use the cache in the context to get the object.
		ObjectCache cache = getCache();
		return cache.getObjectIfExists(Type.getType(type), id);
	}

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#lockObject(java.lang.Object, java.lang.String, java.util.Map)
	 */
	public LockInfo lockObject(Object type, String id, Map options) throws ItemNotFound, LockedByAnother,
			GarrefenException {
		// No lock is taken or recorded, so getLock also returns null, unlockObject does nothing
		// and breakLock reports true.
		return null;
	}
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getLock(java.lang.Object, java.lang.String)
	 */
	public LockInfo getLock(Object type, String id) throws ItemNotFound, GarrefenException {
		return null;
	}

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#unlockObject(java.lang.Object, java.lang.String, java.util.Map)
	 */
	public void unlockObject(Object type, String id, Map options) throws ItemNotFound, ItemNotLocked,
			LockedByAnother, GarrefenException {	
	}

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#breakLock(java.lang.Object, java.lang.String, java.util.Map)
	 */
	public boolean breakLock(Object type, String id, Map options) throws ItemNotFound, GarrefenException {	
		return true;
	}
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#checkoutObject(java.lang.Object, java.lang.String, java.util.Map)
	 */
	public PersistentObject checkoutObject(Object type, String id, Map options) throws ItemNotFound,
			LockedByAnother, GarrefenException {
		// Drops the options and takes no lock; it behaves exactly like getObject(type, id).
		return getObject(type, id);
	}	
	
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#checkinObject(com.garrefen.object.PersistentObject, java.util.Map)
	 */
	public GarrefenResult checkinObject(PersistentObject obj, Map options) throws ItemNotFound,
			ItemNotLocked, LockedByAnother, GarrefenException {
		
		// A generated ID is assigned only when the object has none; an existing ID is kept.
		if (obj.getId() == null) {
			// Assign an ID.
			String id = IDFactory.generateID().toString();
			RepositoryProxy.setId(obj, id);
		}
	
		getCache().addObject(obj);
		
		// Always returns null, never a GarrefenResult.
		return null;
	}	
	
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#deleteObject(java.lang.Object, java.lang.String, java.util.Map)
	 */
	public void deleteObject(Object type, String id, Map options) throws ItemNotFound, LockedByAnother,
			GarrefenException {
	
		// Removal happens only in the cache; nothing is persisted.
		getCache().deleteObject(Type.getType(type), id);
	}

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#deleteObjects(java.lang.Object, java.util.Map)
	 */
	public void deleteObjects(Object type, Map options) throws LockedByAnother, GarrefenException {
		// Get the conditions and delete the objects.
		AttributeCondition [] conditions = QueryOptions.getConditions(options);
		ObjectCache cache = getCache();
		
		// Conditions come from the options; each match is deleted one at a time, and a null list
		// deletes nothing.
		List objects = cache.getObjects(Type.getType(type), conditions);
		if (objects != null) {
			Iterator it = objects.iterator();
			while (it.hasNext()) {
				cache.deleteObject((PersistentObject)it.next());	
			}
		}
	}	

	
	public void renameObject(Object type, String id, String newName, Map options) throws ItemNotFound,
			LockedByAnother, AlreadyExists, GarrefenException {
				
		// A null name is rejected before any lookup; an empty string is accepted.
		if (newName == null) {
			throw new GarrefenException("Invalid name");
		}
			
		ObjectCache cache = getCache();				
		PersistentObject obj = cache.getObject(Type.getType(type), id);						
		if (obj != null) {
			// Set new name.		
			cache.decacheObject(obj);
			obj.setName(newName);
			cache.addObject(obj);			
		}
	}	
	
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#listObjects(java.lang.Object, java.util.Map)
	 */
	public QueryResult listObjects(Object type, Map options) throws GarrefenException {
		// Identical to getObjects, with no paging or counting of its own.
		return getObjects(type, options);
	}	
		
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getObjects(java.lang.Object, java.util.Map)
	 */
	public QueryResult getObjects(Object type, Map options) throws GarrefenException {

		// Stays null only when the cache returns a null list; an empty list still gives an adapter
		// over an empty result.
		QueryResult result = null;				
		// Get the conditions.
		AttributeCondition [] conditions = QueryOptions.getConditions(options);
		List objects = getCache().getObjects(Type.getType(type), conditions);
		if (objects != null) {
			// Build a repo result and return that.	
			RepositoryResult rr = new RepositoryResult();
			Iterator it = objects.iterator();
			while (it.hasNext()) {
				PersistentObject obj = (PersistentObject)it.next();
				// Rows are added in the order the cache returned the objects.
				rr.add(new RepositoryResult.Row(obj));
			}
			// Turn the repo result into a query result.
			result = new QueryResultAdapter(rr);
		}		
		return result;
	}
	

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getView(java.lang.String, java.util.Map)
	 */
	public GenericObject getView(String id, Map options) throws GarrefenException {
		// UnsupportedOperationException is unchecked, so callers catching only GarrefenException
		// will not catch it; the same holds for the other throwing methods below.
		throw new UnsupportedOperationException();
	}
	

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getForm(com.garrefen.object.GenericObject, java.util.Map)
	 */
	public Form getForm(GenericObject view, Map options) throws GarrefenException {
		throw new UnsupportedOperationException();
	}
	
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#createView(java.lang.String, java.util.Map)
	 */
	public GenericObject createView(String id, Map options) throws GarrefenException {
		throw new UnsupportedOperationException();
	}

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#checkoutView(java.lang.String, java.util.Map)
	 */
	public GenericObject checkoutView(String id, Map options) throws GarrefenException {
		throw new UnsupportedOperationException();
	}

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#refreshView(com.garrefen.object.GenericObject, java.util.Map)
	 */
	public GenericObject refreshView(GenericObject view, Map options) throws GarrefenException {
		throw new UnsupportedOperationException();
	}	
	

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#checkinView(com.garrefen.object.GenericObject, java.util.Map)
	 */
	public GarrefenResult checkinView(GenericObject view, Map options) throws GarrefenException {
		throw new UnsupportedOperationException();
	}


	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#commitView(com.garrefen.object.GenericObject, java.util.Map)
	 */
	public GarrefenResult commitView(GenericObject view, Map options) throws GarrefenException {
		throw new UnsupportedOperationException();
	}

	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#unlockView(com.garrefen.object.GenericObject, java.util.Map)
	 */
	public void unlockView(GenericObject view, Map options) throws GarrefenException {
		throw new UnsupportedOperationException();
	}


	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#deleteView(java.lang.String, java.util.Map)
	 */
	public GarrefenResult deleteView(String id, Map options) throws GarrefenException {
		throw new UnsupportedOperationException();
	}


	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getAuthenticatedContext(java.lang.String)
	 */
	public LighthouseContext getAuthenticatedContext(String user) throws GarrefenException {
		throw new UnsupportedOperationException();
	}

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getAuthenticatedContext(com.garrefen.object.Subject)
	 */
	public LighthouseContext getAuthenticatedContext(Subject subject) throws GarrefenException {
		throw new UnsupportedOperationException();
	}

	
	public LighthouseContext getAuthenticatedContext(WSUser user) throws GarrefenException {
		throw new UnsupportedOperationException();
	}

	public LighthouseContext getAuthenticatedContext(IDMXUser user) throws GarrefenException {
		throw new UnsupportedOperationException();
	}
	
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#setUser(java.lang.String)
	 */
	public void setUser(String name) throws GarrefenException {
		throw new UnsupportedOperationException();
	}

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#setSubject(com.garrefen.object.Subject)
	 */
	public void setSubject(Subject subject) throws GarrefenException {
		throw new UnsupportedOperationException();
	}	
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getUser()
	 */
	public String getUser() {
		// No user or subject is held, so getUser and getSubject return null, and setUser and
		// setSubject throw.
		return null;
	}

	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#getSubject()
	 */
	public Subject getSubject() {
		return null;
	}	
	
	

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#checkPermission(com.garrefen.object.PersistentObject, com.garrefen.object.Right)
	 */
	public void checkPermission(PersistentObject obj, Right right) throws WSAuthorizationException, GarrefenException {
	
	}

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#checkPermission(com.garrefen.object.Type, com.garrefen.object.Right)
	 */
	public void checkPermission(Type type, Right right) throws WSAuthorizationException,
			GarrefenException {

	}

	/**
	 * Like the checkPermission methods, this never throws, so every check passes.
	 */
	public void checkPermissionToAnyAuthTypeSubType(Type type, Right right) throws WSAuthorizationException,
	GarrefenException {

	}
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#testPermission(com.garrefen.object.PersistentObject, com.garrefen.object.Right)
	 */
	public boolean testPermission(PersistentObject obj, Right right) throws WSAuthorizationException, GarrefenException {
		// Every permission test grants access, for any object, type or right.
		return true;
	}

	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#testPermission(com.garrefen.object.Type, java.lang.String, com.garrefen.object.Right)
	 */
	public boolean testPermission(Type type, String id, Right right) throws WSAuthorizationException,
			GarrefenException {
		return true;
		
	}

	public boolean subjectHasRight(String type, Right right) throws GarrefenException {
	    return true;
	}
	public boolean subjectHasRightToAnyAuthTypeSubType(String type, Right right) throws GarrefenException {
	    return true;
	}
	/**
	 * Always true, whatever list is passed, including null.
	 */
	public boolean subjectIsAssignedAdminGroups(List admingroups) throws GarrefenException {return true;
	}
	public boolean subjectControlsObjectGroup(List objectgroups) throws GarrefenException {
	    return true;
	}
	
	
	/**
	 * 
	 * @see com.garrefen.object.LighthouseContext#checkReferencePermissions(com.garrefen.object.PersistentObject)
	 */
	public void checkReferencePermissions(PersistentObject obj) throws WSAuthorizationException,
			GarrefenException {

	}

	/**
	 * Returns null rather than an empty array, as do the other object-group lookups below.
	 */
	public ObjectGroup[] getTopControlledObjectGroups(Subject subject) throws GarrefenException {	
		return null;
	}

	public ObjectGroup[] getTopControlledObjectGroups(Subject subject, Map options) throws GarrefenException {	
		return null;
	}

	public ObjectGroup[] getControlledObjectGroups(Subject subject, Map options) throws GarrefenException {
		return null;
	}
	

	/**
	 * Discards every event; logFailure and logSuccess build their events and pass them here.
	 */
	public void log(AuditEvent event) throws GarrefenException {		
	}


	/**
	 * Attaches this context's cache while the AuditEvent is built from an object that has none,
	 * then detaches it. The object is left as it was, and an object that already had a cache is
	 * not touched.
	 */
	private AuditEvent getEvent(PersistentObject obj, String action) {
		
		boolean setCache = false;
		if (obj.getCache() == null) {
			obj.setCache(getCache());
			setCache = true;
		}
		
		AuditEvent event = new AuditEvent(obj, action);
		
		if (setCache) {
			obj.setCache(null);
		}
		
		return event;
	}
	
	public void logFailure(PersistentObject obj, String action, String reason) throws GarrefenException {
		// A null object logs nothing.
		if (obj != null) {		
			AuditEvent auditEvent = getEvent(obj, action);				
			auditEvent.setStatus("Failure");		
			auditEvent.setReason(reason);			
			log(auditEvent);
		}
	}	
	
	public void logFailure(String objectName, String objType, String action, String reason) throws GarrefenException {
		// Builds the event from the type string and name alone, for cases with no object at hand.
		AuditEvent auditEvent = new AuditEvent(objType, action);
		auditEvent.setObjectName(objectName);
		auditEvent.setStatus("Failure");		
		auditEvent.setReason(reason);			
		log(auditEvent);		
	}	
	
	public void logSuccess(PersistentObject obj, String action) throws GarrefenException {
		// Passes null maps, so no attribute blob is added.
		logSuccess(obj, action, null, null);
	}
	
	public void logSuccess(PersistentObject obj, String action, Map oldValues, Map newValues) throws GarrefenException {
		if (obj != null) {
			AuditEvent auditEvent = getEvent(obj, action);	
			// Object groups log their display name as the object name and their displayable name
			// in the error string; other objects log getName().
			if ( Type.OBJECT_GROUP.equals(obj.getType())  ) {
				auditEvent.setObjectName( obj.getDisplayName() );
				auditEvent.setErrorString( obj.getDisplayableName() );
			} else {
				auditEvent.setObjectName(obj.getName());	
			}
			// The old and new values are recorded only when both maps are non-null; one null map
			// skips them.
			if ( newValues != null && oldValues != null ) {
				auditEvent.setAccountAttributesBlob( newValues, oldValues, "Success" );
			}
			log(auditEvent);
		}
	}

    /**
     * Does nothing with the result or its errors.
     */
    public void logResultErrors(PersistentObject obj, String action, GarrefenResult result) throws GarrefenException {
	}
    
    public GenericObject getResourceObject(String resourceId, String objectType, String objectId, Map options) throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public List listResourceObjects(String objectType, List resourceList, Map options) throws GarrefenException {
    	throw new UnsupportedOperationException();
    }

    public List listResourceObjects(String objectType, String resourceId, Map options) throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public List getResourceObjects(String objectType, String resourceId, Map options) throws GarrefenException {
    	throw new UnsupportedOperationException();
    }

    public void clearResourceObjectListCache(String subjectName, String objectType, String resourceId) throws GarrefenException {
        throw new UnsupportedOperationException();              
    }

    public void clearResourceObjectListCache(Map options) throws GarrefenException {
        throw new UnsupportedOperationException();        
    }

    public void clearResourceObjectGetCache(String subjectName, String objectType, String resourceId) throws GarrefenException {
        throw new UnsupportedOperationException();        
    }
    
    public void clearResourceObjectGetCache(Map options) throws GarrefenException {
        throw new UnsupportedOperationException();        
    }

    public Object callResourceMethod(String resourceId, String methodName, Map args) throws GarrefenException {
    	throw new UnsupportedOperationException();    	
    }

    public TaskInstance runTask(TaskTemplate tt) throws GarrefenException {
    	throw new UnsupportedOperationException();
    }    

    /**
     * No components are registered, so every name returns null.
     */
    public Object getComponent(String name) {
        return null;
    }
   
    public Object extendedOperation(String op, Map arguments)
	throws GarrefenException {
        throw new UnsupportedOperationException();
    }
    
	/**
	 * @see com.garrefen.object.ObjectLoader#getCacheConsistencyNumber(com.garrefen.object.Type)
	 */
	public long getCacheConsistencyNumber(Type type) throws GarrefenException {
		// Returns 0 for every type.
		return 0;
	}

	
	/**
	 * @see com.garrefen.object.ObjectLoader#loadObject(com.garrefen.object.Type, java.lang.String, boolean, boolean, java.util.Map)
	 */
	public PersistentObject loadObject(Type type, String id, boolean tolerateMissing, boolean tolerateAuthzFailure, Map options) throws
			GarrefenException {
		// If we get here, the object was not in the cache and there is nothing
		// else to look in, so throw unless a missing object is tolerated.
		if (!tolerateMissing) {
			// Reached only on a cache miss; the message is type.toString(), a colon and the id.
			// tolerateAuthzFailure and options are ignored.
			throw new ItemNotFound(type.toString() + ":" + id);			
		}
		return null;
	}
	
	/**
	 * Returns null rather than an empty list for any type and conditions.
	 */
	public ArrayList loadObjects(Type type, AttributeCondition[] attrConds) throws GarrefenException {
		return null;
	}

	
	/**
	 * Returns -1 from both overloads, so callers get no real count.
	 */
	public int countObjects(RepositoryResult repoResult) throws GarrefenException {
		return -1;
	}

	public int countObjects(Object type, Map optins) throws GarrefenException {
		return -1;
	}

	/**
	 * Paging does nothing; the result passed in is left as it was.
	 */
	public void nextBlock(RepositoryResult previousResult) throws GarrefenException {
	}

	public void previousBlock(RepositoryResult previousResult) throws GarrefenException {
	}	
 
}
