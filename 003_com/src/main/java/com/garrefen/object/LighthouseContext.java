package com.garrefen.object;

import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * The LighthouseContext interface is the session-like context through which
 * objects are read and written, permissions are checked, audit events are
 * logged, tasks are run and resource objects are reached. It extends the
 * object access of ObjectSource with the identity of the subject on whose
 * behalf the operations are done.
 * 
 * @see ObjectSource
 * @see LighthouseContextWrapper
 */

public interface LighthouseContext extends ObjectSource {

    ///// Identity

    /**
     * Returns a context for the named user, authenticated on the strength
     * of this one.
     */
    public LighthouseContext getAuthenticatedContext(String user)
    throws GarrefenException;

    public LighthouseContext getAuthenticatedContext(Subject subject)
    throws GarrefenException;

    public LighthouseContext getAuthenticatedContext(WSUser user)
    throws GarrefenException;

    public LighthouseContext getAuthenticatedContext(IDMXUser user)
    throws GarrefenException;

    public void setUser(String name)
    throws GarrefenException;

    public void setSubject(Subject subject)
    throws GarrefenException;

    /**
     * Returns the name of the user on whose behalf this context acts.
     */
    public String getUser();

    public Subject getSubject();

    /**
     * Returns a named component of the context, or null if there is none.
     */
    public Object getComponent(String name);

    /**
     * Performs an operation that has no method of its own.
     * 
     * @param op        (in) Name of the operation.
     * @param arguments (in) Arguments of the operation.
     */
    public Object extendedOperation(String op, Map arguments)
    throws GarrefenException;

    ///// Authorization

    public void checkPermission(PersistentObject obj, Right right)
    throws WSAuthorizationException, GarrefenException;

    public void checkPermission(Type type, Right right)
    throws WSAuthorizationException, GarrefenException;

    public void checkPermissionToAnyAuthTypeSubType(Type type, Right right)
    throws WSAuthorizationException, GarrefenException;

    public boolean testPermission(PersistentObject obj, Right right)
    throws WSAuthorizationException, GarrefenException;

    public boolean testPermission(Type type, String id, Right right)
    throws WSAuthorizationException, GarrefenException;

    public boolean subjectHasRight(String type, Right right)
    throws GarrefenException;

    public boolean subjectHasRightToAnyAuthTypeSubType(String type, Right right)
    throws GarrefenException;

    public boolean subjectIsAssignedAdminGroups(List admingroups)
    throws GarrefenException;

    public boolean subjectControlsObjectGroup(List objectgroups)
    throws GarrefenException;

    /**
     * Checks that the subject may refer to every object the given object
     * references.
     */
    public void checkReferencePermissions(PersistentObject obj)
    throws WSAuthorizationException, GarrefenException;

    public ObjectGroup[] getTopControlledObjectGroups(Subject subject)
    throws GarrefenException;

    public ObjectGroup[] getTopControlledObjectGroups(Subject subject, Map options)
    throws GarrefenException;

    public ObjectGroup[] getControlledObjectGroups(Subject subject, Map options)
    throws GarrefenException;

    ///// Audit

    public void log(AuditEvent event)
    throws GarrefenException;

    public void logFailure(PersistentObject obj, String action, String reason)
    throws GarrefenException;

    public void logFailure(String objectName, String objType, String action, String reason)
    throws GarrefenException;

    public void logSuccess(PersistentObject obj, String action)
    throws GarrefenException;

    public void logSuccess(PersistentObject obj, String action, Map oldValues, Map newValues)
    throws GarrefenException;

    public void logResultErrors(PersistentObject obj, String action, GarrefenResult result)
    throws GarrefenException;

    ///// Tasks

    public TaskInstance runTask(TaskTemplate tt)
    throws GarrefenException;

    ///// Resource objects

    public GenericObject getResourceObject(String resourceId, String objectType,
                                           String objectId, Map options)
    throws GarrefenException;

    public List listResourceObjects(String objectType, List resourceList, Map options)
    throws GarrefenException;

    public List listResourceObjects(String objectType, String resourceId, Map options)
    throws GarrefenException;

    public List getResourceObjects(String objectType, String resourceId, Map options)
    throws GarrefenException;

    public void clearResourceObjectListCache(String subjectName, String objectType, String resourceId)
    throws GarrefenException;

    public void clearResourceObjectListCache(Map options)
    throws GarrefenException;

    public void clearResourceObjectGetCache(String subjectName, String objectType, String resourceId)
    throws GarrefenException;

    public void clearResourceObjectGetCache(Map options)
    throws GarrefenException;

    public Object callResourceMethod(String resourceId, String methodName, Map args)
    throws GarrefenException;

}   //  interface LighthouseContext
