/*
 * Passes each LighthouseContext operation, unchanged, to a single held context. Subclasses
 * override only the operations they want to extend and inherit plain forwarding for the rest.
 * Arguments, return values and checked exceptions all pass straight through with no copying,
 * checking or translation. Every method reads the one shared _context field, so it must be set, by
 * the one-argument constructor or setContext, before any operation is called. Otherwise the first
 * call fails with a NullPointerException.
 */
package com.garrefen.object;

import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * An implementation of the LighthouseContext interface that can be used to
 * layer extended context functionality. This implementation just delegates all
 * operations to an existing LighthouseContext instance.
 * 
 */

public abstract class LighthouseContextWrapper
implements LighthouseContext {
    public static final String code_id = "$Id: LighthouseContextWrapper.java,v 1.13 2008/12/23 11:33:34 dev1 Exp $";

    /**
     * Public and not final, so any code can reassign it. Whatever it holds when a method runs is
     * the target of that call.
     */
    public LighthouseContext _context;

    /**
     * Leaves _context null. setContext must be called before any other method here is used.
     */
    public LighthouseContextWrapper() {
    }

    /**
     * Stores the given context as is, with no null check. A null context only fails later, on the
     * first forwarded call.
     */
    public LighthouseContextWrapper(LighthouseContext context) {
        this._context = context;
    }

    /**
     * Can replace the target at any time. Calls made afterwards go to the new context, and nothing
     * here coordinates a swap with calls already in progress on other threads.
     */
    public void setContext(LighthouseContext context) {
        this._context = context;
    }

    // ---------------------------------------------------------------
    // LighthouseContext Interface
    // ---------------------------------------------------------------

    public GenericObject getSystemConfiguration()
    throws GarrefenException {
        // Unlike getCache below, this declares GarrefenException, so callers must handle a failure
        // from the wrapped context.
        return _context.getSystemConfiguration();
    }

    public ObjectCache getCache() {
        // Returns the wrapped context's own cache object, not one owned by this wrapper.
        return _context.getCache();
    }

    public PersistentObject getObject(Object type, String id)
    throws GarrefenException, ItemNotFound {
        // ItemNotFound from the wrapped context reaches the caller unchanged. Use
        // getObjectIfExists when absence is not an error.
        return _context.getObject(type, id);
    }

    public PersistentObject getObject(Object type, String id, Map options)
    throws GarrefenException, ItemNotFound {
        // The options map goes to the wrapped context untouched, so its recognised keys are
        // whatever that context accepts.
        return _context.getObject(type, id, options);
    }

    public PersistentObject getObjectIfExists(Object type, String id)
    throws GarrefenException {
        // Declares no ItemNotFound, so how a missing item is reported is left entirely to the
        // wrapped context.
        return _context.getObjectIfExists(type, id);
    }

    public PersistentObject getObjectIfExists(Object type, String id, Map options)
    throws GarrefenException {
        return _context.getObjectIfExists(type, id, options);
    }

    public LockInfo lockObject(Object type, String id, Map options)
    throws ItemNotFound, LockedByAnother, GarrefenException {
        // Locking state lives in the wrapped context. A lock taken through this wrapper can be
        // queried, released or broken through the wrapped context directly, and the other way
        // round.
        return _context.lockObject(type, id, options);
    }

    public void unlockObject(Object type, String id, Map options)
    throws ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException {
        // Declares ItemNotLocked and LockedByAnother. Both come from the wrapped context when the
        // item is not locked or is held by someone else.
        _context.unlockObject(type, id, options);
    }

    public LockInfo getLock(Object type, String id)
    throws ItemNotFound, GarrefenException {
        return _context.getLock(type, id);
    }

    public boolean breakLock(Object type, String id, Map options)
    throws ItemNotFound, GarrefenException {
        // The boolean result is the wrapped context's answer, passed back without interpretation.
        return _context.breakLock(type, id, options);
    }

    public PersistentObject checkoutObject(Object type, String id, Map options)
    throws ItemNotFound, LockedByAnother, GarrefenException {
        // Checkout and the matching checkinObject both forward, so whatever pairing the wrapped
        // context requires between them applies unchanged.
        return _context.checkoutObject(type, id, options);
    }

    public GarrefenResult checkinObject(PersistentObject obj, Map options)
    throws ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException {
        return _context.checkinObject(obj, options);
    }

    public void deleteObject(Object type, String id, Map options)
    throws ItemNotFound, LockedByAnother, GarrefenException {
        _context.deleteObject(type, id, options);
    }

    public void deleteObjects(Object type, Map options)
    throws LockedByAnother, GarrefenException {
        // Acts on every object of the type that the wrapped context selects with these options.
        // This class adds no filtering.
        _context.deleteObjects(type, options);
    }

    public void renameObject(Object type, String id, String newName, Map options)
    throws ItemNotFound, LockedByAnother, AlreadyExists, GarrefenException {
        // AlreadyExists reaches the caller directly when the wrapped context rejects newName.
        _context.renameObject(type, id, newName, options);
    }

    public QueryResult listObjects(Object type, Map options)
    throws GarrefenException {
        return _context.listObjects(type, options);
    }

    public QueryResult getObjects(Object type, Map options)
    throws GarrefenException {
        return _context.getObjects(type, options);
    }

    public int countObjects(Object type, Map options)
    throws GarrefenException {
        // The count comes straight from the wrapped context.
        return _context.countObjects(type, options);
    }

    public LighthouseContext getAuthenticatedContext(String user)
    throws GarrefenException {
        // Returns the wrapped context's result directly, not a new wrapper. Calls made on the
        // returned context therefore bypass any overrides in a subclass of this class.
        return _context.getAuthenticatedContext(user);
    }

    public LighthouseContext getAuthenticatedContext(Subject subject)
    throws GarrefenException {
        return _context.getAuthenticatedContext(subject);
    }

    public LighthouseContext getAuthenticatedContext(WSUser user)
    throws GarrefenException {
        return _context.getAuthenticatedContext(user);
    }

    public LighthouseContext getAuthenticatedContext(IDMXUser user)
    throws GarrefenException {
        return _context.getAuthenticatedContext(user);
    }

    public void setUser(String name)
    throws GarrefenException {
        // Changes the user on the wrapped context rather than on this wrapper. Anything else
        // sharing that context sees the change.
        _context.setUser(name);
    }

    public void setSubject(Subject subject)
    throws GarrefenException {
        _context.setSubject(subject);
    }

    public String getUser() {
        // getUser and getSubject declare no exceptions, so they suit calls where checked-exception
        // handling is unwanted.
        return _context.getUser();
    }

    public Subject getSubject() {
        return _context.getSubject();
    }

    public Object getComponent(String name) {
        // May return null or any object. The caller must cast the result to the type it expects.
        return _context.getComponent(name);
    }

    public Object extendedOperation(String op, Map arguments)
    throws GarrefenException {
        // The operation name and argument map are not checked here. Unknown operations are handled
        // however the wrapped context handles them.
        return _context.extendedOperation(op, arguments);
    }

    public void checkPermission(PersistentObject obj, Right right)
    throws WSAuthorizationException, GarrefenException {
        // The check form reports denial by throwing. The test forms below return a boolean
        // instead.
        _context.checkPermission(obj, right);
    }

    public void checkPermission(Type type, Right right)
    throws WSAuthorizationException, GarrefenException {
        _context.checkPermission(type, right);
    }

    public void checkPermissionToAnyAuthTypeSubType(Type type, Right right)
    throws WSAuthorizationException, GarrefenException {
        _context.checkPermissionToAnyAuthTypeSubType(type, right);
    }

    public boolean testPermission(PersistentObject obj, Right right)
    throws WSAuthorizationException, GarrefenException {
        // Still declares WSAuthorizationException, so callers must handle it even though the
        // answer comes back as a boolean.
        return _context.testPermission(obj, right);
    }

    public boolean testPermission(Type type, String id, Right right)
    throws WSAuthorizationException, GarrefenException {
        return _context.testPermission(type, id, right);
    }

    public boolean subjectHasRight(String type, Right right)
    throws GarrefenException {
        // Takes the type as a String, while checkPermission takes a Type object. The two are not
        // interchangeable without conversion.
        return _context.subjectHasRight(type, right);
    }

    public boolean subjectHasRightToAnyAuthTypeSubType(String type, Right right)
    throws GarrefenException {
        return _context.subjectHasRightToAnyAuthTypeSubType(type, right);
    }

    public boolean subjectIsAssignedAdminGroups(List admingroups)
    throws GarrefenException {
        // The list is passed on as given. How an empty or null list is treated is decided by the
        // wrapped context.
        return _context.subjectIsAssignedAdminGroups(admingroups);
    }

    public boolean subjectControlsObjectGroup(List objectgroups)
    throws GarrefenException {
        return _context.subjectControlsObjectGroup(objectgroups);
    }

    public void checkReferencePermissions(PersistentObject obj)
    throws WSAuthorizationException, GarrefenException {
        // Forwards reference checks for the object as a whole. No per-reference iteration happens
        // here.
        _context.checkReferencePermissions(obj);
    }

    public ObjectGroup[] getTopControlledObjectGroups(Subject subject)
    throws GarrefenException {
        // The overloads that take options forward to matching overloads on the wrapped context,
        // not to this one-argument form.
        return _context.getTopControlledObjectGroups(subject);
    }

    public ObjectGroup[] getTopControlledObjectGroups(Subject subject, Map options)
    throws GarrefenException {
        return _context.getTopControlledObjectGroups(subject, options);
    }

    public ObjectGroup[] getControlledObjectGroups(Subject subject, Map options)
    throws GarrefenException {
        return _context.getControlledObjectGroups(subject, options);
    }

    /**
     * Audit events go to the wrapped context. A failure while logging propagates as
     * GarrefenException to the caller of the logging method.
     */
    public void log(AuditEvent event)
    throws GarrefenException {
        _context.log(event);
    }

    public void logFailure(PersistentObject obj, String action, String reason)
    throws GarrefenException {
        // This overload takes the object itself. The next one takes a name and type string for
        // cases without an object instance.
        _context.logFailure(obj, action, reason);
    }

    public void logFailure(String objectName, String objType, String action, String reason)
    throws GarrefenException {
        _context.logFailure(objectName, objType, action, reason);
    }

    public void logSuccess(PersistentObject obj, String action)
    throws GarrefenException {
        _context.logSuccess(obj, action);
    }

    public void logSuccess(PersistentObject obj, String action, Map oldValues, Map newValues)
    throws GarrefenException {
        // The old and new value maps go to the wrapped context untouched.
        _context.logSuccess(obj, action, oldValues, newValues);
    }

    public void logResultErrors(PersistentObject obj, String action, GarrefenResult result)
    throws GarrefenException {
        // Passes the whole result object, so the wrapped context decides which of its errors get
        // logged.
        _context.logResultErrors(obj, action, result);
    }

    public TaskInstance runTask(TaskTemplate tt) 
    throws GarrefenException {
        // The returned TaskInstance is whatever the wrapped context creates.
        return _context.runTask(tt);
    }

    public GenericObject getResourceObject(String resourceId, String objectType,
                                           String objectId, Map options)
    throws GarrefenException {
        return _context.getResourceObject(resourceId, objectType, objectId, options);
    }

    public List listResourceObjects(String objectType, List resourceList, Map options)
    throws GarrefenException {
        // Overloaded on a list of resources versus a single resource id. Each form forwards to its
        // own counterpart.
        return _context.listResourceObjects(objectType, resourceList, options);
    }

    public List listResourceObjects(String objectType, String resourceId, Map options)
    throws GarrefenException {
        return _context.listResourceObjects(objectType, resourceId, options);
    }

    public List getResourceObjects(String objectType, String resourceId, Map options) 
    throws GarrefenException {
        return _context.getResourceObjects(objectType, resourceId, options);
    }

    public void clearResourceObjectListCache(String subjectName, String objectType, String resourceId) 
    throws GarrefenException {
        // The cache-clearing calls act on the wrapped context's caches. A subclass adding its own
        // caching must override these to clear its own state too.
        _context.clearResourceObjectListCache(subjectName, objectType, resourceId);
    }

    public void clearResourceObjectListCache(Map options)
    throws GarrefenException {
        // The options-based form lets the wrapped context choose which entries to clear, rather
        // than naming a subject, type and resource.
        _context.clearResourceObjectListCache(options);
    }

    public void clearResourceObjectGetCache(String subjectName, String objectType, String resourceId) 
    throws GarrefenException {
        _context.clearResourceObjectGetCache(subjectName, objectType, resourceId);
    }

    public void clearResourceObjectGetCache(Map options)
    throws GarrefenException {
        _context.clearResourceObjectGetCache(options);
    }

    public Object callResourceMethod(String resourceId, String methodName, Map args)
    throws GarrefenException {
        return _context.callResourceMethod(resourceId, methodName, args);
    }

    public GenericObject getView(String id, Map options)
    throws GarrefenException {
        // View operations forward one to one. Their order of use, such as checkout then checkin or
        // unlock, follows the wrapped context's rules.
        return _context.getView(id, options);
    }

    public Form getForm(GenericObject view, Map options) 
    throws GarrefenException {
        return _context.getForm(view, options);
    }

    public GenericObject createView(String id, Map options) 
    throws GarrefenException {
        return _context.createView(id, options);
    }

    public GarrefenResult deleteView(String id, Map options) 
    throws GarrefenException {
        return _context.deleteView(id, options);
    }

    public GenericObject checkoutView(String id, Map options) 
    throws GarrefenException {
        return _context.checkoutView(id, options);
    }

    public GenericObject refreshView(GenericObject view, Map options) 
    throws GarrefenException {
        // Returns the wrapped context's view, which may or may not be the same instance that was
        // passed in.
        return _context.refreshView(view, options);
    }

    public GarrefenResult checkinView(GenericObject view, Map options)
    throws GarrefenException {
        return _context.checkinView(view, options);
    }

    public GarrefenResult commitView(GenericObject view, Map options) 
    throws GarrefenException {
        // Both commitView and checkinView return the wrapped context's GarrefenResult unchanged.
        return _context.commitView(view, options);
    }

    public void unlockView(GenericObject view, Map options) 
    throws GarrefenException {
        // Declares only GarrefenException. Any lock-related failure arrives in that form from the
        // wrapped context.
        _context.unlockView(view, options);
    }
}
