package com.garrefen.session;
import com.sun.idm.logging.audit.AuditLog;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.exception.ObjectProtected;
import com.garrefen.object.AdminRole;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LockInfo;
import com.garrefen.object.LoginInfo;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultAdapter;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.provision.Provisioner;
import com.garrefen.repository.Repository;
import com.garrefen.security.authn.LoginConfigInfo;
import com.garrefen.security.authn.LoginModule;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.server.AuthCache;
import com.garrefen.server.Server;
import com.garrefen.server.SubjectAuthCache;
import com.garrefen.server.ViewMaster;
import com.garrefen.task.TaskManager;
import com.garrefen.util.ListUtil;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;
import com.garrefen.workflow.Workflow;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Session that serves objects through a per-session cache and a shared server cache, checks the
 * subject's rights through the subject authorization cache before each change, and writes one
 * audit event for every lock break, checkin, delete and rename, whether it succeeds or fails.
 */
public class LocalSession
    implements com.garrefen.session.Session
{
    public static final String code_id =
        "$Id: LocalSession.java,v 1.108.2.1 2009/10/26 21:11:34 devuser Exp $";
    
    private static final String CLASS = "com.garrefen.session.LocalSession";
    
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    public static final String DEFAULT_PROVISIONING_TASK = "Create User";
    
    // Login info returned by login module
    String                      _user;
    Subject                     _subject;
    LoginInfo                   _loginInfo;
    
    // Login module state
    LoginModule                 _loginModules[];
    int                         _loginModuleIndex;
    GarrefenResult               _loginResult = null;
    String[]                    _loginSucceeded;
    String[]                    _loginExceptions;
    List                        _loginErrorList;
    boolean[]                   _loginPasswordExpired;
    boolean                     _loginInProgress;
    LoginModGroup.LoginConfigEntryRef.ControlFlag[]  _loginModuleControl;
    boolean                     _obfuscateLoginErrors;
    ObjectRef                   _lmgRef;
    
    int                         _loginFailedPasswordLoginAttempts = 0;
    int                         _loginFailedQuestionLoginAttempts = 0;


    // Object Caches
    ObjectCache                 _cache;
    
    RuleResolver                _ruleResolver = new RuleResolver();
                                
    // Local access to server cache and services
    Server                      _server;
    ObjectCache                 _serverCache;

    Repository                  _repo;
    TaskManager                 _taskman;
    Workflow                    _workflow;
    Provisioner                 _provisioner;
    AccessPolicy                _accessPolicy;
    LoginConfigInfo             _loginConfigInfo;
    AuditLog                    _eventlogger;
    AuthCache                   _authCache;
    HashMap                     _initialInstances;
    
    SubjectAuthCache            _subjectAuthCache;
    
    // Local access to web data
    ViewMaster                  _viewMaster;
    
    // internal implementation of the ObjectSource interface
    com.garrefen.server.InternalSession _internal;
                                
    GenericObject               _resourceTypeNamesPerObjectTypeCache;
    
    
    
    /**
     * Never returns null. An empty GenericObject is returned when the configuration or its
     * extension is missing.
     */
    public GenericObject getSystemConfiguration()
        throws GarrefenException
    {
        GenericObject geo = null;
        
        Configuration config =
            (Configuration)_cache.getObjectIfExists(Type.CONFIGURATION,
                                                    "System Configuration");
        if (config != null) {
            geo = (GenericObject)config.getExtension();
        }
                                                    
        if (geo == null) {
            geo = new GenericObject();
        }
        
        return geo;
    }
    
    /**
     * This method is modified to allow the string representation of a
     * Type to be specified as the first argument of this method
     */
    public PersistentObject getObject(Object typeid, String id, Map options)
                throws WSAuthorizationException,
                       ItemNotFound,
                       GarrefenException
    {
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);
        // Object groups are normalized on every read path so callers always see them in the same
        // form.
        PersistentObject po = _cache.getObject(type, id, options);
        if (po != null && Type.OBJECT_GROUP.equals(type)) {
            normalizeObjectGroup(po);
        }

        return po;
    }

    public PersistentObject getObject(Object typeid,
                                      String id)
            throws WSAuthorizationException,
                   ItemNotFound,
                   GarrefenException
    {
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);
        PersistentObject po = _cache.getObject(type, id);
        if (po != null && Type.OBJECT_GROUP.equals(type)) {
            normalizeObjectGroup(po);
        }

        return po;
    }
    
    public PersistentObject getObjectIfExists(Object typeid, String id, Map options)
                throws WSAuthorizationException,
                       GarrefenException
    {
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);
        PersistentObject po = _cache.getObjectIfExists(type, id, options);
        if (po != null && Type.OBJECT_GROUP.equals(type)) {
            normalizeObjectGroup(po);
        }
        return po;
    }
    
    public PersistentObject getObjectIfExists(Object typeid, String id)
            throws WSAuthorizationException,
                   ItemNotFound,
                   GarrefenException
    {
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);
        PersistentObject po = _cache.getObjectIfExists(type, id);
        if (po != null && Type.OBJECT_GROUP.equals(type)) {
            normalizeObjectGroup(po);
        }

        return po;
    }
    
    public LockInfo lockObject(Object typeid, String id, Map options)
                throws WSAuthorizationException,
                       ItemNotFound,
                       ItemNotLocked,
                       LockedByAnother,
                       GarrefenException
    {
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);

        // Only the "user" option is kept. It supplies the lock owner passed to the repository.
        checkArgs("lockObject", type, id);
        options = filterObjectSourceOptions(options, Arrays.asList(
                new String[] { "user" }));
                
        PersistentObject obj = _serverCache.getObject(type, id);
        if (obj != null && Type.OBJECT_GROUP.equals(type)) {
            normalizeObjectGroup(obj);
        }
        // Permission is checked before the lock is taken, so a caller without MODIFY rights never
        // holds the lock.
        getSubjectAuthCache().checkPermission(obj, Right.MODIFY);
                                            
        LockInfo info = _repo.lock(type, id, getLockUser(options));
        
        // Invalidate the cached copy of the object, so that
        // the object is reloaded into the cache.
        _cache.decacheObject(type, id);
        // Both caches are cleared so the next read from either one reloads the object with its new
        // lock state.
        _serverCache.decacheObject(type, id);
        
        return info;
    }
    
    /**
     * This method is modified to allow the string representation of a
     * Type to be specified as the first argument of this method
     */
    public void unlockObject(Object typeid, String id, Map options)
                throws WSAuthorizationException,
                       ItemNotFound,
                       ItemNotLocked,
                       LockedByAnother,
                       GarrefenException
    {
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);

        checkArgs("unlockObject", type, id);
        options = filterObjectSourceOptions(options, Arrays.asList(
                new String[] { "user" }));
        
        PersistentObject obj = _serverCache.getObject(type, id);
        getSubjectAuthCache().checkPermission(obj, Right.MODIFY);

        // Only the session cache is cleared after unlocking.
        _internal.unlockObject(type, id, options);

        // If the lock was successfully released do not allow it to be
        // re-used.
        _cache.decacheObject(type, id);
    }
    
    public LockInfo getLock(Object typeid, String id)
                throws ItemNotFound,
                       GarrefenException
    {
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);
        
        PersistentObject obj = _serverCache.getObject(type, id);
        getSubjectAuthCache().checkPermission(obj, Right.VIEW);

        return _repo.getLockInfo(type, id);
    }
    
    /**
     * This method is modified to allow the string representation of a
     * Type to be specified as the first argument of this method
     */
    public boolean breakLock(Object typeid, String id, Map options)
                throws WSAuthorizationException,
                       ItemNotFound,
                       GarrefenException
    {
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);

        // Let internal session do its thing, catch exceptions
        // to log audit event, and rethrow them.
        checkArgs("breakLock", type, id);
        options = filterObjectSourceOptions(options, Arrays.asList(
                new String[] { "user" }));
        
        // One audit event is built up front and logged exactly once: in a failure clause before
        // rethrowing, or after success.
        AuditEvent auditEvent = new AuditEvent(type, Right.MODIFY);
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setInterface(getAppName());
        auditEvent.setObjectName(id);
        
        try {
            PersistentObject obj = _serverCache.getObject(type, id);
            getSubjectAuthCache().checkPermission(obj, Right.MODIFY);

            // If the lock was successfully released do not allow it to be
            // re-used.
            if ( _internal.breakLock(type, id, options) == true ) {
                _cache.decacheObject(type, id);
            }
        } catch (WSAuthorizationException e ) {
            auditEvent.setReason("IP");
            auditEvent.setStatus("Failure");
            auditEvent.setErrorString(e.toString());
            _eventlogger.logEvent(auditEvent); 
            throw e;
        } catch (GarrefenException e ) {
            auditEvent.setReason("DA");
            auditEvent.setStatus("Failure");
            auditEvent.setErrorString(e.toString());
            _eventlogger.logEvent(auditEvent); 
            throw e;
        } 
        
        // log the event on success also
        _eventlogger.logEvent(auditEvent); 
        // Returns true whenever no exception was thrown, even if the internal call reported that
        // no lock was broken.
        return true;
    }
    
    /**
     * This method is modified to allow the string representation of a
     * Type to be specified as the first argument of this method
     */
    public PersistentObject checkoutObject(Object typeid, String id, Map options)
                throws WSAuthorizationException,
                       ItemNotFound, 
                       LockedByAnother, 
                       GarrefenException
    {
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);

        checkArgs("checkoutObject", type, id);
        // "allowNotFound" may make the checkout return null. In that case null is returned with no
        // permission check and nothing cached.
        options = filterObjectSourceOptions(options, Arrays.asList(new String[] {
                    "user",
                    "allowNotFound"
                }));
        
        PersistentObject obj = _internal.checkoutObject(type, id, options);
        if (obj != null && Type.OBJECT_GROUP.equals(type)) {
            normalizeObjectGroup(obj);
        }
        if (obj != null) {
            // The permission check runs on the object after it has been checked out and
            // normalized.
            getSubjectAuthCache().checkPermission(obj, Right.MODIFY);
            // The local copy, not the object returned by the internal session, is the one cached
            // and returned.
            obj = getLocalObject(obj);
            _cache.addObject(obj);
        }
        
        return obj;
    }

    /**
     * Checks permission on the object and, when an existing object is
     * modified, on its changed authorization references before checking
     * it in.
     */
    public GarrefenResult checkinObject(PersistentObject obj, Map options)
                throws WSAuthorizationException, 
                       ItemNotFound, 
                       ItemNotLocked, 
                       LockedByAnother, 
                       GarrefenException
    {
        checkArgs("checkinObject", obj);
        options = filterObjectSourceOptions(options, Arrays.asList(new String[] {
                    "user",
                    "force",
                    "keepLock"
                }));
        // The object is attached to the session cache before the permission check and the checkin.
        obj.setCache(_cache);
        
        
        GarrefenResult res = null;
        // An object with no id has never been stored, so it is treated as a create. Both the
        // permission check and the audit right follow from this.
        boolean isCreate = (obj.getId() == null);
                        
        AuditEvent auditEvent = new AuditEvent(obj, (isCreate) ? Right.CREATE : Right.MODIFY);
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setObjectName(obj);
        auditEvent.setInterface(getAppName());
        try {
            // check permissions on the checked out object. 
            getSubjectAuthCache().checkPermission(obj, (isCreate) ? Right.CREATE : Right.MODIFY);
            
             if (isCreate) {
                res = _internal.checkinObject(obj, options);
                // A new object is decached by name after checkin.
                _cache.decacheObject(obj.getType(), obj.getName());
             }
             else {
                 // The stored copy is read from the repository rather than a cache. It is needed
                 // to compare authorization references and names against the incoming object.
                 PersistentObject current = _repo.get(obj.getType(), obj.getId());
                 
                 // check permissions on modified authorization references 
                 ArrayList newOrefs = obj.getAuthReferences();
                 ArrayList oldOrefs = current.getAuthReferences();
                 _accessPolicy.checkPermissionsOnModifiedObjectReferences(_subject, oldOrefs, newOrefs, obj);
                  
                 // Pass the current object as an option so the internal session
                 // does not need to read it.
                 options = (null == options) ? new HashMap() : new HashMap(options);
                 options.put("ObjectSourceOpInternalCurrentPO", current);
                     
                 res = _internal.checkinObject(obj, options);
                 
                 // A changed name calls for a rename in the session cache. Otherwise only the
                 // entry for this id is dropped.
                 if ( !current.getName().equals(obj.getName())) {
                     _cache.handlePossibleRename(obj.getType(), obj.getId(), obj.getName() );
                 } else
                     _cache.decacheObject(obj.getType(), obj.getId());
             }
        }
        catch (WSAuthorizationException e) {
            auditEvent.setStatus("Failure");
            auditEvent.setReason("IP");
            auditEvent.setErrorString(e.toString());
            _eventlogger.logEvent(auditEvent);
            throw e;
        }
        catch (GarrefenException e) {
            auditEvent.setStatus("Failure");
            auditEvent.setReason("DA");
            auditEvent.setErrorString(e.toString());
            _eventlogger.logEvent(auditEvent);
            throw e;
        }
        
        // Errors carried in a returned result are logged separately. The audit event below is
        // still written as it stands.
        if (null != res) {
            // Check for errors
            logResultErrors(res, obj.getType(), obj.getName(), (isCreate) ? Right.CREATE : Right.MODIFY);
        }
        
        _eventlogger.logEvent(auditEvent);
        return res;
    }
    
    /**
     * This method is modified to allow the string representation of a
     * Type to be specified as the first argument of this method
     */
    public void deleteObject(Object typeid, String id, Map options)
                throws WSAuthorizationException,
                       ItemNotFound, 
                       LockedByAnother, 
                       GarrefenException
    {
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);

        options = filterObjectSourceOptions(options, Arrays.asList(new String[] {
                    "user",
                    "force"
                }));
        
        final String METHOD = "deleteObject";
        TRACE.entryMsg1(METHOD, "type={0}, id={1}, force={2}",
            type, id, getObjectSourceBooleanOption(options, "force"));
        
        AuditEvent auditEvent = new AuditEvent(type, Right.DELETE);

        auditEvent.setSubjectInfo(_subject);
        auditEvent.setInterface(getAppName());
        try {
            String lockUser = getLockUser(options);
            
            // Get the object.  This handles deleting attached references.
            PersistentObject obj = _internal.getDeletableObject(type, id, lockUser);
            TRACE.variable3(METHOD, "deleteable obj", obj);
            
            if (obj != null) {
                boolean force = getObjectSourceBooleanOption(options, "force");
                
                // Attach the object to the server cache.
                obj.setCache(_serverCache);

                auditEvent.setPersistentObject(obj);
                auditEvent.setObjectName(obj.getNameOrId());

                // User deletions are handled through deleteAccount.
                if (Type.USER.equals(type)) {
                    _subjectAuthCache.checkPermission(obj, Right.DELETE);

                    // deleteAccount will handle the deletion of the user's
                    // IDM representation.
                    deleteAccount(id, force);
                    
                    _eventlogger.logEvent(auditEvent);
                    return;
                }else if(Type.OBJECT_GROUP.equals(type)){
                	// Object groups are normalized first so the audit event records their display
                	// name.
                	normalizeObjectGroup(obj);
                	auditEvent.setObjectName(obj.getDisplayName());
                	auditEvent.setErrorString(obj.getDisplayableName());
                }
                
                // Let the subject cache check permissions if this is another object
                getSubjectAuthCache().checkPermission(obj, Right.DELETE);
                _internal.deleteInternal(obj, force, lockUser);
            }
        } catch (WSAuthorizationException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("IP");
            _eventlogger.logEvent(auditEvent);
            TRACE.throwing1(METHOD, e);
            throw e;
        } catch (ObjectProtected e) {
            auditEvent.setStatus("Failure");
            auditEvent.setErrorString(e.toString());
            _eventlogger.logEvent(auditEvent);
            TRACE.throwing1(METHOD, e);
            throw e;
        } catch (GarrefenException e) {
            auditEvent.setStatus("Failure");
            auditEvent.setErrorString(e.toString());
            auditEvent.setReason("DA");

            _eventlogger.logEvent(auditEvent);
            TRACE.throwing1(METHOD, e);
            throw e;
        }
        
        _eventlogger.logEvent(auditEvent);
        TRACE.exit1(METHOD);
    }
    
    public void deleteObjects(Object typeid, Map options)
                throws LockedByAnother, 
                       GarrefenException
    {
        // Bulk delete is not supported by this session and always throws.
        throw new com.garrefen.exception.UnsupportedOperationException();
    }

    /**
     * This method is modified to allow the string representation of a
     * Type to be specified as the first argument of this method
     */
    public void renameObject(Object typeid, String id, String newName, Map options)
                throws WSAuthorizationException,
                       ItemNotFound, 
                       LockedByAnother, 
                       AlreadyExists, 
                       GarrefenException
    {
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);

        checkArgs("renameObject", type, id);
        options = filterObjectSourceOptions(options, Arrays.asList(new String[] {
                    "user"
                }));
        
        AuditEvent auditEvent = new AuditEvent(type, Right.RENAME);
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setInterface(getAppName());
        // Renaming requires the same MODIFY right as editing the object.
        Right renameRight = Right.MODIFY;
        
        try {
        
            PersistentObject obj = _serverCache.getObject(type, id);
            String currentName = obj.getDisplayableName();
            auditEvent.setObjectName(currentName);
            
            // the caller needs modify permissions on the object 
            // to rename which is no different than modify
            getSubjectAuthCache().checkPermission(obj, renameRight);
            
            Map oldAttrMap = ListUtil.map( "objectName", currentName);
            Map newAttrMap = ListUtil.map( "objectName", newName);
            // The attribute blob is recorded as "Success" before the rename runs. A failure below
            // only overwrites the event's status and reason.
            auditEvent.setAccountAttributesBlob(newAttrMap, oldAttrMap, "Success");

            _internal.renameObject(type, id, newName, options);

            // Keeps the session cache consistent with the new name.
            _cache.handlePossibleRename(type, id, newName);
        } catch (WSAuthorizationException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("IP");
            _eventlogger.logEvent(auditEvent);
            throw e;
        } catch (GarrefenException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setReason("DA");
            auditEvent.setStatus("Failure");
            _eventlogger.logEvent(auditEvent);
            throw e;
        }
       _eventlogger.logEvent(auditEvent);  
    }
    
    /**
     * This method is modified to allow the string representation of a
     * Type to be specified as the first argument of this method
     */
    public QueryResult listObjects(Object typeid, Map options)
                throws GarrefenException
    {        
        final String METHOD = "listObjects";
        TRACE.entryMsg1(METHOD, "typeid={0}, options={1}", typeid, options);

        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);
        TRACE.variable3(METHOD, "type", type);
        
        // if the caller has an admin role with a list of included/excluded
        // users for the searched object group, add a name condition to
        // the search options.
        checkIfSubjectHasIncludeExcludeListOfUsers(type, options);
        
        // pass the object cache along for user searches
        if (Type.USER.equals(type)) {
            // The map is copied so that adding the object cache does not change the caller's
            // options.
            options = (null == options) ? new HashMap() : new HashMap(options);
            options.put("objectCache", getCache());
        }
        QueryResult result = _internal.listObjects(type, options);
        
        // Wrap the repository result so that we can check to see
        // if the subject is authorized for each returned object. 
        RepositoryResult rr = _internal.getRepositoryResult(result);

        // Filters only a repository result that has rows. A non-repository result is returned
        // unchanged. An empty repository result is wrapped without filtering.
        if (rr != null && RepositoryProxy.getCurrentSize(rr) > 0) {
            
            // If authorization filtering leaves no result, the method returns null, not an empty
            // result.
            result = null;
            
            rr = getSubjectAuthCache().getAuthorizedResult(rr, true, options);
            if (rr != null) {
                // fetch the next block if the buffered result is empty
                if (rr.isBuffered() && (RepositoryProxy.getCurrentSize(rr) == 0)) nextBlock(rr);
                // Registers this session as the object loader for the filtered result.
                RepositoryProxy.setObjectLoader(rr, this);
            }
        }
        if (rr != null)
            result = new QueryResultAdapter(rr);

        return result;
    }
    
    /**
     * Narrows a user search only when the type is USER, there is exactly one condition, that
     * condition is on MEMBER_OBJECT_GROUPS, and one of the subject's admin roles has an include or
     * exclude list for that group. The condition list then becomes [the original condition, NAME
     * IS_PRESENT]. The collected names are used only to test whether such a list exists. The new
     * list is written into the caller's options map, so that map must be mutable.
     */
    private void checkIfSubjectHasIncludeExcludeListOfUsers(Type type, Map options) throws GarrefenException {
        AttributeCondition[] attrConds = QueryOptions.getConditions(options);
        if (type == Type.USER &&
            attrConds != null &&
            attrConds.length == 1 &&
            attrConds[0].getAttribute() == Attribute.MEMBER_OBJECT_GROUPS &&
            (getObjectsControlledByAdminRoles(type, attrConds[0].getOperandAsString(), true) != null ||
             getObjectsControlledByAdminRoles(type, attrConds[0].getOperandAsString(), false) != null)) {
            
            List condlist = new ArrayList();
            condlist.add(attrConds[0]);
            condlist.add(new AttributeCondition(Attribute.NAME,
                                                AttributeCondition.Operator.IS_PRESENT,
                                                null));
            
            options.put("conditions", condlist);
        }
    }
    
    /**
     * Returns null rather than an empty list when nothing matches. The group is matched by
     * comparing the object group reference's id with the condition operand. Names are gathered
     * across all admin roles, so duplicates are kept. Only references whose type equals the
     * searched type are collected.
     */
    private List getObjectsControlledByAdminRoles(Type type, String memberObjGroup, boolean getIncludes) throws GarrefenException  {
        List objlist = null;
        
        if (type != null && memberObjGroup != null) {
            ObjectRef[] arrefs = _subject.getAdminRoleRefs();
            if (arrefs != null) {
                for (int i = 0; i < arrefs.length; i++) {
                    AdminRole ar = (AdminRole)_serverCache.getObject(Type.ADMIN_ROLE, arrefs[i].getName(), arrefs[i].getId());

                    List cosgs = ar.getControlledObjectSubGroups();
                    if (cosgs != null) {
                        for (int j = 0; j < cosgs.size(); j++) {
                            AdminRole.ControlledObjectSubGroup cosg = (AdminRole.ControlledObjectSubGroup)cosgs.get(j);
                            ObjectRef cosgref = cosg.getObjectGroupRef();
                            if (memberObjGroup.equals(cosgref.getId())) {
                                if (getIncludes) {
                                    List incOrefs = cosg.getIncludeObjectRefs();
                                    if (incOrefs != null) {
                                        for (int k = 0; k < incOrefs.size(); k++) {
                                            ObjectRef incOref = (ObjectRef)incOrefs.get(k);
                                            if (type.equals(incOref.getType())) {
                                                if (objlist == null) {
                                                    objlist = new ArrayList();
                                                }
                                                objlist.add(incOref.getName());
                                            }
                                        }
                                    }
                                } else {
                                    List excOrefs = cosg.getExcludeObjectRefs();
                                    if (excOrefs != null) {
                                        for (int k = 0; k < excOrefs.size(); k++) {
                                            ObjectRef excOref = (ObjectRef)excOrefs.get(k);
                                            if (type.equals(excOref.getType())) {
                                                if (objlist == null) {
                                                    objlist = new ArrayList();
                                                }
                                                objlist.add(excOref.getName());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }   
        
        return objlist;
    }

    /**
     * This method is modified to allow the string representation of a
     * Type to be specified as the first argument of this method
     */
    public QueryResult getObjects(Object typeid, Map options)
                throws GarrefenException
    {
        QueryResult result = null;

        // Reads only from the session cache. No authorization filtering is applied here, unlike
        // listObjects. Returns null when the cache returns no list.
        AttributeCondition[] conditions = QueryOptions.getConditions(options);
        List objects = null;
        
        // Convert the Object based typeid arg to be a Type object
        Type type = Type.getType(typeid);
        if (conditions != null) {
            objects = _cache.getObjects(type, conditions);
        } else {
            objects = _cache.getObjects(type);
        }
        if (Type.OBJECT_GROUP.equals(type)) {
            normalizeObjectGroups(objects);
        }
        if (objects != null) {
            result = new QueryResultAdapter(objects);
        }
        
        
        return result;
    }
    
    public GenericObject createView(String id, Map options)
            throws GarrefenException
    {
        return _viewMaster.createView(id, options);
    }
    
    public GenericObject getView(String id, Map options)
            throws GarrefenException
    {
        return _viewMaster.getView(id, options);
    }
    
    public Form getForm(GenericObject view, Map options)
            throws GarrefenException
    {
        // No second argument is passed to the view master when the form is resolved.
        return _viewMaster.getForm(view, null, options);
    }
}
