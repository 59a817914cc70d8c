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
import com.garrefen.object.ViewMaster;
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
import com.sun.idm.logging.audit.AuditManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.IDMXUser;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.WSUser;
import com.garrefen.object.WSUserUtil;
import com.garrefen.util.Reflection;
import com.garrefen.util.WSLoginException;
import java.util.Iterator;
import java.util.Locale;
import com.garrefen.object.LoginApp;
import com.garrefen.util.WSMaxPasswordLoginsExceededException;
import com.garrefen.util.WSMaxQuestionLoginsExceededException;
import com.garrefen.util.WSPasswordExpiredException;
import com.garrefen.util.WSUserLockedException;
import com.garrefen.util.WSUserQuestionAnswerPolicyException;
import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Constants;
import com.garrefen.object.Policy;
import com.garrefen.policy.LighthouseAccountPolicy;
import com.garrefen.policy.PolicyManager;
import com.garrefen.server.RuleDrivenMembersCaches;
import com.garrefen.util.WSFailedLoginException;
import com.garrefen.util.WSUserDisabledException;
import com.garrefen.object.Account;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.Permission;
import com.garrefen.object.Principal;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.ResultItem;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.repository.RepoUtil;
import com.garrefen.server.AdminCache;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.Util;
import com.garrefen.exception.PolicyViolation;
import com.garrefen.object.QueryResultRow;
import com.garrefen.view.WorkItemUtil;
import com.garrefen.object.TaskState;
import com.garrefen.object.WorkItem;
import java.io.OutputStream;
import com.sun.idm.debugger.common.VariableInfo;
import com.sun.idm.debugger.common.Variables;
import com.garrefen.exception.DeprovisionRequired;
import com.garrefen.exception.MissingAttribute;
import com.garrefen.expression.ExResolver;
import com.garrefen.expression.ExState;
import com.garrefen.loader.Loader;
import com.garrefen.object.Library;
import com.garrefen.object.LoadConfig;
import com.garrefen.object.Rule;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.task.Monitor;
import com.garrefen.util.EncryptedData;
import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.notification.Notifier;
import com.garrefen.util.XmlParser;
import com.garrefen.util.XmlUtil;
import com.garrefen.view.ViewUtil;
import java.rmi.dgc.VMID;
import java.util.Collections;
import java.util.Date;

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
        
        // the server's settings: read through the server's cache, whatever the subject may view
        Configuration config =
            (Configuration)_serverCache.getObjectIfExists(Type.CONFIGURATION,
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
            try {
                getSubjectAuthCache().checkPermission(obj, Right.MODIFY);
            } catch (WSAuthorizationException e) {
                _internal.unlockObject(type, id, options);
                throw e;
            }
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


    /**
     * Filter the specified options and return a new map
     * containing only the requested options.
     */
    private Map<String, Object> filterObjectSourceOptions(Map<String, Object> options, List<String> requestedOptions) {
        if (null != options && !options.isEmpty()) {
            Map<String, Object> filteredOptions = new HashMap<String, Object>();

            for (String option : requestedOptions) {
                if (options.containsKey(option)) {
                    filteredOptions.put(option, options.get(option));
                }
            }

            // When none of the requested options is present, null is returned, not an empty map.
            return (filteredOptions.isEmpty() ? null : filteredOptions);
        }

        // A null or empty input comes back unchanged, so an empty map stays empty and is not
        // turned into null.
        return options;
    }

    /**
     * Return the value of the boolean option with the specified name.
     */
    private boolean getObjectSourceBooleanOption(Map options, String name) {
        // Matches both Boolean.TRUE and the string "true", case-sensitively. A missing key becomes
        // "null" through String.valueOf and gives false.
        return (null != options && Boolean.TRUE.toString().equals(String.valueOf(options.get(name))));
    }

    /**
     * Return the user name to lock with: the "user" option if set, otherwise
     * the session user, otherwise the subject name.
     *
     * @param options
     *            optional map that may contain a "user" key
     * @return the lock user name
     * @throws GarrefenException
     *             if no user name can be determined
     */
    private String getLockUser(Map<String, Object> options) throws GarrefenException {
        String user = null;

        if (options != null) {
            user = (String) options.get("user");
        }

        // Precedence: the "user" option, then the session user, then the subject name. A
        // non-String "user" value fails the cast above.
        if (user == null) {
            if (_user != null) {
                user = _user;
            } else if (_subject != null) {
                user = _subject.getName();
            }
        }

        // Ensure the lock user is defined
        if (user == null) {
            // Thrown when no option, session user or subject supplies a name.
            throw new com.garrefen.util.InternalError("Missing user name");
        }

        return (user);
    }

    public LighthouseContext getAuthenticatedContext(String user)
            throws GarrefenException {

        // Context, user, subject, extended-operation and audit-log calls are not supported on a
        // local session. They always throw UnsupportedOperationException.
        throw new com.garrefen.exception.UnsupportedOperationException();
    }
    public LighthouseContext getAuthenticatedContext(Subject subject)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }
    public LighthouseContext getAuthenticatedContext(WSUser user)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }
    public LighthouseContext getAuthenticatedContext(IDMXUser user)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }

    public void setUser(String name)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }
    public void setSubject(Subject subject)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }

    public String getUser() {
        return _user;
    }
    public Subject getSubject() {
        return _subject;
    }

    public Object getComponent(String name) {
        // Always null, whatever name is asked for.
        return null;
    }

    public Object extendedOperation(String op, Map arguments)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }

    public void checkPermission(PersistentObject obj, Right right)
            throws WSAuthorizationException, GarrefenException {

        // Object-level checks and tests go through the per-subject cache. Type-level checks go to
        // the internal session.
        getSubjectAuthCache().checkPermission(obj, right);
    }

    public void checkPermission(Type operationType, Right right)
            throws WSAuthorizationException, GarrefenException {
        _internal.checkPermission(operationType, right);
    }

    public void checkPermissionToAnyAuthTypeSubType(Type type, Right right)
            throws WSAuthorizationException, GarrefenException {

        _internal.checkPermissionToAnyAuthTypeSubType(type, right);
    }

    public boolean testPermission(PersistentObject obj, Right right)
            throws WSAuthorizationException, GarrefenException {

        return getSubjectAuthCache().testPermission(obj, right);
    }

    public boolean testPermission(Type operationType, String authType, Right right)
            throws WSAuthorizationException, GarrefenException {

        return _internal.testPermission(operationType, authType, right);
    }

    public void checkReferencePermissions(PersistentObject obj)
            throws WSAuthorizationException, GarrefenException {

        _internal.checkReferencePermissions(obj);
    }

    public void log(AuditEvent event)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }

    public void logFailure(PersistentObject obj, String action, String reason)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }

    public void logFailure(String objectName, String objType, String action, String reason)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }

    public void logSuccess(PersistentObject obj, String action)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }

    public void logResultErrors(PersistentObject obj, String action, GarrefenResult result)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }

    public void logSuccess(PersistentObject obj, String action, Map oldValues, Map newValues)
            throws GarrefenException {

        throw new com.garrefen.exception.UnsupportedOperationException();
    }

    public List listResourceObjects(String objectType, List resourceList, Map options) throws GarrefenException {
        return _internal.listResourceObjects(objectType, resourceList, options);
    }

    public List listResourceObjects(String objectType, String resource, Map options) throws GarrefenException {
        return _internal.listResourceObjects(objectType, resource, options);
    }

    public Object callResourceMethod(String resourceName, String methodName, Map args) throws GarrefenException {
        /* Call a resource method, verifying the available resource name. */
        this.getObject(Type.RESOURCE, resourceName);
        return _internal.callResourceMethod(resourceName, methodName, args);
    }

    public TaskInstance runTask(TaskTemplate template) throws GarrefenException {
        String METHOD = "runTask(TaskTemplate)";
        TRACE.entryMsg1("runTask(TaskTemplate)", "template={0}", template);

        TaskInstance task = null;

        if (template == null) {
            throw new com.garrefen.util.InternalError("Invalid arguments");
        }

        ObjectRef ref = template.getDefinitionRef();
        if (ref == null) {
            throw new com.garrefen.util.InternalError("No Task Definition");
        }

        TaskDefinition def = (TaskDefinition)_serverCache.getObject(ref.getType(), ref.getIdOrName());

        //logAudit for runTask
        AuditEvent auditEvent = new AuditEvent(def, Right.EXECUTE);
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setInterface(getAppName());

        try {
            // Launching needs only VIEW on the definition, even though the event records EXECUTE.
            getSubjectAuthCache().checkPermission(def, Right.VIEW);
            template.setVariable("loginApplication", getAppName());
            // The owner is cleared and the subject set to this session's subject, so the task runs
            // as whoever is logged in here, whatever the template carried.
            template.setOwner(null);
            template.setSubject(_subject);
            TRACE.info4("runTask(TaskTemplate)", "description="+template.getDescription());

            task = _taskman.launchTask(template);

        } catch (WSAuthorizationException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("IP");// invalid permission
            _eventlogger.logEvent(auditEvent);

            throw e;
        } catch (GarrefenException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setReason("DA");// data access exception
            auditEvent.setStatus("Failure");
            _eventlogger.logEvent(auditEvent);
            throw e;
        }

        // Reached only when the launch returned normally. Status is left at its default.
        _eventlogger.logEvent(auditEvent);

        return(task);
    }

    public LocalSession() throws GarrefenException {
        init();
    }

    private void init() throws GarrefenException {
        _server = Server.getServer();
        _repo = _server.getRepository();
        _taskman = _server.getTaskManager();
        _workflow = _server.getWorkflow();
        _authCache = _server.getAuthCache();
        _provisioner = _server.getProvisioner();
        _accessPolicy = _server.getAccessPolicy();
        _loginConfigInfo = _server.getLoginConfigInfo();
        // The session-local cache is bound to this session. _serverCache is the server-wide cache
        // shared across sessions.
        _cache = new ObjectCache(this);
        _serverCache = _server.getCache();
        _eventlogger = AuditManager.getLogger();
        // Created last. assignSubject later hands the subject to this internal session and builds
        // the ViewMaster around it.
        _internal = new com.garrefen.server.InternalSession();
    }

    public LocalSession(LoginInfo loginInfo, Locale locale)
        throws GarrefenException {

        init();

        // Runs before initLoginModules, so the modules get a LoginInfo whose login map already
        // holds the merged user info. updateLoginLocale also reads accountId from that map.
        initLoginInfo(loginInfo);

        _subject = new com.garrefen.security.authn.Subject();
        _lmgRef = loginInfo.getLoginModGrp();
        _subject.setLoginModGrp(_lmgRef);

        // Determine the Subject timeout for the application, falling back
        // to a default when no login config info is available.
        long timeout = (_loginConfigInfo != null) ?
                       _loginConfigInfo.getAppSubjectTimeout(this.getAppName()) :
                       1800000;
        _subject.setSubjectTimeout(timeout);

        _obfuscateLoginErrors = (_loginConfigInfo != null) && _loginConfigInfo.obfuscateLoginErrors(this.getAppName());

        // Instantiate the LoginModules and put into _loginModules
        initLoginModules((com.garrefen.security.authn.Subject) _subject, _loginInfo);

        // If this session has an ip address, store it in the subject options.
        String ip = (String)loginInfo.getOption("Client IP");
        if (ip != null) {
            _subject.setOption("Client IP", ip);
        }

        // Put the session Id in the subject options.
        _subject.setOption("Session ID", getSessionID());

        // Put the current login application name in the subject options.
        _subject.setOption("loginApplication", loginInfo.getAppName());

        // Put the locale (if available) in the subject options
        if (locale != null) {
            _subject.setOption("locale", locale);
        }

        // Force an update of the last access time due to creation of the session.
        _subject.updateLastAccessTime();

        // Save the last login locale
        updateLoginLocale(locale);
    }

    // Save the last login locale if it has changed
    private void updateLoginLocale(Locale locale) {

        if (locale == null) {
            return;
        } else {
            try {
                String acctId = (String)_loginInfo.getLoginInfo().get("accountId");

                // The configurator account never has its login locale saved.
                if ("configurator".equals(acctId)) {
                    return;
                }

                WSUser user = null;
                user = (WSUser) _repo.getIfExists(Type.USER, acctId);

                if (user == null) {
                    return;
                }

                Locale prevLocale = WSUserUtil.getLastLoginLocale(user);
                // The repository is written only when the locale changed, so repeated logins in
                // the same locale cost no lock or checkin.
                if (!locale.equals(prevLocale)) {
                    WSUserUtil.setLastLoginLocale(user, locale);
                    // The lock and the checkin both use the name "login".
                    _repo.lock(Type.USER, user.getIdOrName(), "login");
                    // Set the locale again once the user is locked
                    WSUserUtil.setLastLoginLocale(user, locale);

                    _repo.checkin(user, "login");
                }
            } catch (GarrefenException ex) {
                // Ignore the exception
            }
        }
    }

    public LocalSession(LoginInfo loginInfo) throws GarrefenException {
        this(loginInfo, null);
    }

    private void initLoginInfo(LoginInfo loginInfo) throws GarrefenException {
        HashMap userInfo = loginInfo.getUserInfo();
        _loginInfo = loginInfo;

        for (Iterator userInfoIterator = userInfo.entrySet().iterator();
        userInfoIterator.hasNext();) {
            Map.Entry userInfoEntry = (Map.Entry) userInfoIterator.next();
            // Keys already in the login info map win, and a user info value is copied only when
            // its key is absent. Keys are stored as their toString form.
            if (!_loginInfo.getLoginInfo().containsKey(userInfoEntry.getKey())) {
                _loginInfo.getLoginInfo().put(userInfoEntry.getKey().toString(), userInfoEntry.getValue());
            }
        }
    }

    private void initLoginModules(com.garrefen.security.authn.Subject subject,
            LoginInfo loginInfo) throws GarrefenException {

        LoginModGroup.LoginConfigEntryRef[] lcEntryRefs = null;
        List lcResources = null;
        String appName = null;

        if (loginInfo != null) {
            appName = loginInfo.getAppName();
        }

        // In startup mode the default modules for the application are used, and the LoginModGroup
        // on loginInfo is ignored.
        if (!SessionFactory.startupMode()) {
            ObjectRef lmgRef = loginInfo.getLoginModGrp();
            lcEntryRefs = _loginConfigInfo.getAppLoginConfigEntryRefs(appName, lmgRef);
        } else {
            // Use the default login modules in startup mode
            lcEntryRefs = LoginConfigInfo.getDefaultAppLoginConfigEntryRefs(this.getAppName());
        }

        // Every entry's resource name is gathered before any module is initialized, because each
        // initialize call below gets a list built from all of them. The list stays null when no
        // entry names an authentication resource.
        for (int i = 0; i < lcEntryRefs.length; i++) {
            String lcResName = lcEntryRefs[i].getAuthnResourceName();

            if (lcResName != null) {
                if (lcResources == null) {
                    lcResources = new ArrayList();
                }

                lcResources.add(lcResName);
            }
        }

        // These two arrays run parallel to lcEntryRefs: _loginModuleControl[i] is the control flag
        // for _loginModules[i]. A failure while loading entry i throws at once and leaves the
        // later slots null.
        _loginModules = new LoginModule[lcEntryRefs.length];
        _loginModuleControl = new LoginModGroup.LoginConfigEntryRef.ControlFlag[lcEntryRefs.length];

        for (int i = 0; i < lcEntryRefs.length; i++) {
            _loginModuleControl[i] = lcEntryRefs[i].getControlFlag();
            String loginModule = lcEntryRefs[i].getName();
            Object[] args = {loginModule};

            LoginModule lm = null;
            try {
                Class c = Reflection.getClassIfExists(loginModule);

                if (c == null) {
                    throw new GarrefenException(new Message("SES_VIEW_CLASS_ERROR_5", args));
                }

                // The class needs an accessible no-argument constructor. Otherwise newInstance
                // throws InstantiationException or IllegalAccessException, which are reported as
                // SES_VIEW_CLASS_ERROR_2 or _3.
                Object o = c.newInstance();

                // A class that exists but does not implement LoginModule fails on this cast and is
                // reported as SES_VIEW_CLASS_ERROR_4. A class that is not found is reported as
                // SES_VIEW_CLASS_ERROR_5.
                lm = (LoginModule) o;
            } catch (ClassCastException e) {
                throw new GarrefenException(new Message("SES_VIEW_CLASS_ERROR_4", args));
            } catch (InstantiationException e) {
                throw new GarrefenException(new Message("SES_VIEW_CLASS_ERROR_2", args));
            } catch (IllegalAccessException e) {
                throw new GarrefenException(new Message("SES_VIEW_CLASS_ERROR_3", args));
            }

            lm.initialize(subject,
                          loginInfo,
                          lcEntryRefs[i].getName(),
                          lcEntryRefs[i].getAuthnResourceType(),
                          lcEntryRefs[i].getAuthnResourceName(),
                          lcEntryRefs[i].getAuthnResourceDisplayType(),
                          lcEntryRefs[i].getAuthnResourceDisplayName(),
                          this.getListOfCommonLoginConfigResources(lcEntryRefs[i].getAuthnResourceName(), lcResources),
                          lcEntryRefs[i].getUidAttributes(),
                          lcEntryRefs[i].getContexts());
            _loginModules[i] = lm;
        }
    }

    /*
     *  Used for cases where a pre-existing Subject is being associated
     *  with the session.
     */
    public LocalSession(Subject subject, String appName, String appType)
        throws GarrefenException {

        init();

        // A subject without principal refs is rejected before any session state is set.
        if (subject.getPrincipalRefs() == null) {
            Message msg = new Message("SES_INVALID_SUBJECT", null);
            throw new GarrefenException(msg);
        }

        _obfuscateLoginErrors = _loginConfigInfo.obfuscateLoginErrors(this.getAppName());

        // Set up a dummy LoginInfo object with the subject's
        // LoginModGroup and the specified application name and type.
        _loginInfo = new LoginInfo(appName,
                                   subject.getLoginModGrp(),
                                   appType,
                                   null,
                                   new HashMap());

        // false means the SubjectAuthCache already registered for this subject in the AuthCache is
        // reused, not rebuilt.
        this.assignSubject(subject, false);
    }

    /*
     *  Instantiates the LoginModule chain but does not call any of the
     *  LoginModule's login() or commit() methods.
     */
    public LocalSession(String appName,
                        ObjectRef lmgRef,
                        String appType,
                        String loginMode)
        throws GarrefenException {

        init();

        // Set up a dummy LoginInfo object with the appriopriate
        // LoginModGroup and other configuration information.  Instantiate
        // a new Subject but don't populate it.
        _loginInfo = new LoginInfo(appName,
                                   lmgRef,
                                   appType,
                                   loginMode,
                                   new HashMap());

        // The subject is not assigned through assignSubject, so _user, _viewMaster and
        // _subjectAuthCache stay unset until a later assignment.
        _subject = new com.garrefen.security.authn.Subject();
        _subject.setSubjectTimeout(_loginConfigInfo.getAppSubjectTimeout(this.getAppName()));
        _subject.setLoginModGrp(lmgRef);
        _subject.setOption("loginApplication", appName);

        this.initLoginModules((com.garrefen.security.authn.Subject) _subject, _loginInfo);
        _subject.updateLastAccessTime();
    }

    /*
     * Sets _subject, _user (subject name), _internal, _viewMaster and
     * _subjectAuthCache. The processingLogin boolean indicates whether this
     * session is currently logging in or not. If TRUE, the Subject is being
     * assigned as part of the current login attempt.
     */
    private void assignSubject(Subject subject, boolean processingLogin)
            throws GarrefenException {
        String METHOD = "assignSubject";
        TRACE.entryMsg2("assignSubject", "subject={0}, processingLogin={1}", subject, Boolean.valueOf(processingLogin));

        /* Set the Subject, user name, and update the last access time. */
        _subject = subject;
        _user = _subject.getName();
        _subject.updateLastAccessTime();

        /* Update the internal session. */
        _internal.setSubject(_subject);

        /* Update the view master with the internal session. */
        _viewMaster = new ViewMaster(_internal);
        _viewMaster.setSession(this);

        // During login a new SubjectAuthCache is built and registered under this subject, so later
        // sessions created from the same subject find it.
        if (processingLogin) {
            /* Create and associate a SubjectAuthCache with the
             * AuthCache for this Subject.
             */
            _subjectAuthCache = new SubjectAuthCache(_accessPolicy, _serverCache);
            _subjectAuthCache.setSubject(_subject);
            _authCache.setCache(_subject, _subjectAuthCache);
        } else {
            /* Retrieve the SubjectAuthCache for this Subject. */
            _subjectAuthCache = _authCache.getCache(_subject);
        }
        
        TRACE.exit2("assignSubject");
    }

    /*
     *  Instantiates the LoginModule chain without a LoginModGroup but does
     *  not call any of the LoginModule's login() methods.
     */
    public LocalSession(String appName, String appType, String loginMode)
        throws GarrefenException {

        init();

        // Set up a dummy LoginInfo object.
        _loginInfo = new LoginInfo(appName,
                                   (ObjectRef) null,
                                   appType,
                                   loginMode,
                                   new HashMap());

        // Instantiate a new Subject.
        _subject = new com.garrefen.security.authn.Subject();
        _subject.setSubjectTimeout(_loginConfigInfo.getAppSubjectTimeout(this.getAppName()));
        _subject.setOption("loginApplication", appName);

        this.initLoginModules((com.garrefen.security.authn.Subject) _subject, _loginInfo);
        _subject.updateLastAccessTime();
    }

    public LoginConfig getLoginConfig()
        throws GarrefenException {

        // Reads the server's current login config info, not the _loginConfigInfo captured when the
        // session was built.
        return (Server.getServer().getLoginConfigInfo().getLoginConfig());
    }

    public LoginInfo getLoginInfo() {
        return (_loginInfo);
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        _loginInfo = loginInfo;
    }

    public void setLoginInProgress(boolean loginInProgress) {
        _loginInProgress = loginInProgress;
    }

    public String[] getLoginSucceeded() {
        return (_loginSucceeded);
    }

    public void setLoginSucceeded(String[] loginSucceeded) {
        _loginSucceeded = loginSucceeded;
    }

    public String[] getLoginExceptions() {
        return (_loginExceptions);
    }

    public void setLoginExceptions(String[] loginExceptions) {
        _loginExceptions = loginExceptions;
    }

    public boolean obfuscateLoginErrors() {
        return (_obfuscateLoginErrors);
    }

    public void setObfuscateLoginErrors(boolean obfuscateLoginErrors) {
        _obfuscateLoginErrors = obfuscateLoginErrors;
    }

    public boolean[] getLoginPasswordExpired() {
        return (_loginPasswordExpired);
    }

    public void setLoginPasswordExpired(boolean[] loginPasswordExpired) {
        _loginPasswordExpired = loginPasswordExpired;
    }

    public int getLoginModuleIndex() {
        return (_loginModuleIndex);
    }

    public void setLoginModuleIndex(int loginModuleIndex) {
        _loginModuleIndex = loginModuleIndex;
    }

    public int getFailedPasswordLoginAttempts() {
        return (_loginFailedPasswordLoginAttempts);
    }

    public void setFailedPasswordLoginAttempts(int passwordAttempts) {
        _loginFailedPasswordLoginAttempts = passwordAttempts;
    }

    public int getFailedQuestionLoginAttempts() {
        return (_loginFailedQuestionLoginAttempts);
    }

    public void setFailedQuestionLoginAttempts(int questionAttempts) {
        _loginFailedQuestionLoginAttempts = questionAttempts;
    }

    /**
     * Perform a normal authentication (no changePassword)
     *
     * @throws WSLoginException
     */
    public void login() throws WSLoginException, GarrefenException {
        login(false);
    }

    /**
     * Get the form for a view.
     *
     * @param view
     *            the view
     * @param pageId
     *            the form id
     * @param options
     *            view options
     * @return the form
     */
    public Form getViewForm(GenericObject view, String pageId, java.util.Map options) throws GarrefenException {
        // The view operations below need a subject assigned through assignSubject, which is what
        // creates _viewMaster.
        return _viewMaster.getForm(view, pageId, options);
    }

    /**
     * Checkout a view.
     *
     * @param oid
     *            view id
     * @return Checked out view object
     */
    public GenericObject checkoutView(String oid, Map options) throws GarrefenException {
        return _viewMaster.checkoutView(oid, options);
    }

    /**
     * Checkin a view.
     *
     * @param view
     *            representation of the view to be checked in
     * @return GarrefenResult object with operation status information
     */
    public GarrefenResult checkinView(GenericObject view, Map options) throws GarrefenException {
        return _viewMaster.checkinView(view, options);
    }

    /**
     * Commit a view that is currently checked out.
     *
     * @param view
     *            representation of the view to be commited
     * @return GarrefenResult object with operation status information
     */
    public GarrefenResult commitView(GenericObject view, Map options) throws GarrefenException {
        return _viewMaster.commitView(view, options);
    }

    /**
     * Unlock a view that is currently locked.
     *
     * @param view
     *            the view to unlock
     */
    public void unlockView(GenericObject view, Map options) throws GarrefenException {
        _viewMaster.unlockView(view, options);
    }

    /**
     * Refresh a view.
     *
     * @param view
     *            the view to refresh
     * @return the refreshed view
     */
    public GenericObject refreshView(GenericObject view, Map options) throws GarrefenException {
        return _viewMaster.refreshView(view, options);
    }

    /**
     * Delete a view.
     *
     * @param oid
     *            view id
     * @return GarrefenResult object with operation status information
     */
    public GarrefenResult deleteView(String oid, Map options) throws GarrefenException {
        return _viewMaster.deleteView(oid, options);
    }
    

    /**
     * Login the user
     * @param	tolerateExpiredPassword	Set to true to NOT fail the login if the user's password is expired
     * @exception	WSLoginException	Processing fails
     * @exception	GarrefenException	Repository access fails
     */ 
    public void login( boolean tolerateExpiredPassword )
	throws WSLoginException, GarrefenException
    {
	final String METHOD = "login";
	TRACE.entryMsg1(METHOD, "tolerateExpiredPassword={0}", tolerateExpiredPassword);
	
        int i = 0;
        String acctId;
        Message msg = null;
        WSUser uo = null;
        String lockUser;
        boolean maxPasswordLoginsExceeded = false;
        boolean maxQuestionLoginsExceeded = false;
        boolean accountLocked = false;

	TRACE.variable3(METHOD, "_loginInfo=", _loginInfo);
	TRACE.variable3(METHOD, "_loginInfo.getLoginInfo()=", _loginInfo.getLoginInfo());
        // acctId may be null; the messages and audit fields then use their variants without an
        // account id.
        acctId = (String)_loginInfo.getLoginInfo().get("accountId");

	TRACE.variable3(METHOD, "acctId=", acctId);

        AuditEvent auditEvent = new AuditEvent(Type.USER, "Login");
        auditEvent.setInterface(getAppName());

        // The internal session is looked up first. The repository is used when that yields
        // nothing, including when there is no internal session or no account id.
        if (_internal != null && acctId != null)
        {
            uo = (WSUser) _internal.getObjectIfExists(Type.USER, acctId, null);
        }
        if (uo == null)
        {
            uo = (WSUser) _repo.getIfExists(Type.USER, acctId);
        }
        if (uo != null)
	{
            uo.setCache(_serverCache);
	}

        // _loginModules and _loginModuleControl are indexed in parallel and must have the same
        // length. With no modules, no loop runs, no REQUIRED module is found, and the login fails
        // with an empty exception text.
        int loginModuleCnt = _loginModules.length;
        // The state arrays are rebuilt only when no login is in progress. A resumed call keeps the
        // yes/no results, exception texts and expiry flags from earlier calls.
        if (!_loginInProgress) {
            // First pass
            _loginModuleIndex = 0;
            _loginSucceeded = new String[loginModuleCnt];
            _loginPasswordExpired = new boolean[loginModuleCnt];
            _loginExceptions = new String[loginModuleCnt];
            for (i = 0; i < loginModuleCnt; i++) {
                    _loginSucceeded[i] = null;
                    _loginPasswordExpired[i] = false;
                    _loginExceptions[i] = null;
            }
        }

        // Get list of all login config resources
        List lcResourceNames = null;
        String lcResName = null;

        // Rebuilt on every call from all modules, including ones already tried. It stays null only
        // when there are no modules.
        for (i = 0; i < loginModuleCnt; i++) {
            lcResName = _loginModules[i].getAuthnResourceName();
            if (lcResourceNames == null) {
                lcResourceNames = new ArrayList();
            }
            lcResourceNames.add(lcResName);
        }

        // Starts at _loginModuleIndex, so a call that follows a continue prompt resumes at the
        // module that was prompted for.
        for (i = _loginModuleIndex; i < loginModuleCnt; i++) {
            List commonLcResNames = getListOfCommonLoginConfigResources(_loginModules[i].getAuthnResourceName(), 
                                                                        lcResourceNames);
            boolean alreadyFailedLogin = false;
            // A module that shares a login config resource with a module already at "no" is not
            // tried. Null slots of untried modules never equal "no".
            if (commonLcResNames != null && commonLcResNames.size() > 0) {
                for (int k=0; k < _loginSucceeded.length; k++) {
                    if ("no".equalsIgnoreCase(_loginSucceeded[k]) && 
                                (commonLcResNames.contains(_loginModules[k].getAuthnResourceName()))) {
                        alreadyFailedLogin = true;
                        break;
                    }
                }
            }
            if (!alreadyFailedLogin) {
                try {
                    if ( TRACE.level3(METHOD) )
                    {
                        TRACE.info(0, METHOD, "Attempting login via " + _loginModules[i].getAuthnResourceName());
                    }

                    // true means authenticated. false means the module needs more input, so the
                    // call returns a continue result and leaves _loginModuleIndex unchanged.
                    if ( _loginModules[i].login() )
                    {
                        if ( TRACE.level3(METHOD) )
                        {
                            TRACE.info(0, METHOD, "Login succeeded via " + _loginModules[i].getAuthnResourceName());
                        }

                        _loginSucceeded[i] = "yes";
                        if (uo == null)
                        {
                            // A user supplied by the module is used only when none was found by
                            // account id.
                            uo = _loginModules[i].getUser();
                        }
                        Message expireWarningMsg = (Message)
                                            _loginInfo.getLoginInfo().get("resourcepasswordexpirewarning");
                        if (null != expireWarningMsg)
                        {
                            // +++ Maybe should add this message to the objects audit log.
                            if ( TRACE.level3(METHOD) )
                            {
                                TRACE.info(0, METHOD, "Password expire warning on resource " + _loginModules[i].getAuthnResourceName());
                            }

                            if (_loginResult == null)
                            {
                                // First one
                                _loginResult = new GarrefenResult();
                            }
                            _loginResult.addMessage(expireWarningMsg);
                            // The warning and expiry entries are removed after reading so they are
                            // not attributed to the next module.
                            _loginInfo.getLoginInfo().remove("resourcepasswordexpirewarning");
                        }
                        else
                        {
                            // Warnings accumulate only across successive successes that each carry
                            // one. A success without a warning drops the warnings gathered so far.
                            _loginResult = null;
                        }
                        Boolean passwordExpired = (Boolean)
                                            _loginInfo.getLoginInfo().get("resourcepasswordexpired");
                        _loginPasswordExpired[i] = (passwordExpired != null) ? passwordExpired.booleanValue() : false;
                        if (_loginPasswordExpired[i] && TRACE.level3(METHOD))
                        {
                            TRACE.info(0, METHOD, "Password expired on resource " + _loginModules[i].getAuthnResourceName());
                        }
                        _loginInfo.getLoginInfo().remove("resourcepasswordexpired");

                        // A SUFFICIENT success ends the attempts. i is moved past this module so
                        // it falls below _loginModuleIndex for the evaluation, commit and abort
                        // loops.
                        if (_loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.SUFFICIENT))
                        {
                            i++;
                            _loginModuleIndex = i;  // index of next login module
                            break;
                        }

                        int nextLmIdx = i+1;
                        // setNextLoginModuleAuthnProperties runs only when a next module exists,
                        // and it runs before the interactive check, so it is also called in
                        // non-interactive mode. When all three conditions hold, the caller is
                        // prompted and the next call starts at nextLmIdx.
                        if ( (nextLmIdx < loginModuleCnt) && 
                                setNextLoginModuleAuthnProperties(nextLmIdx) && 
                                _loginInfo.interactiveLoginMode() )
                        {
                            // Prompt for next CONTINUATION login module
                            setContinueLoginResult();
                            _loginModuleIndex = nextLmIdx;  // index of next CONTINUATION login module
                            return;
                        } 
                    }
                    else
                    {
                        // Request for more information to login via the CONTINUATION module
                        if ( TRACE.level1(METHOD) )
                        {
                            TRACE.info(0, METHOD, "Continue login from resource " + _loginModules[i].getAuthnResourceName());
                        }
                        setContinueLoginResult();
                        return;
                    }
                }
                catch ( WSLoginException e )
                {
                    // These flags are local, so only failures seen during this call decide which
                    // special exception type is thrown at the end.
                    if ( e instanceof WSMaxPasswordLoginsExceededException )
                    {
                        maxPasswordLoginsExceeded = true;
                    }
                    else if ( e instanceof WSMaxQuestionLoginsExceededException )
                    {
                        maxQuestionLoginsExceeded = true;
                    }
                    else if ( e instanceof WSUserLockedException )
                    {
                        accountLocked = true;
                    }

                    if ( TRACE.level3(METHOD) )
                    {
                        TRACE.caught(0, METHOD, e);
                        TRACE.info(0, METHOD, "Login failed via " + _loginModules[i].getAuthnResourceName() + " with the following message: " + e.getLocalizedMessage(getLocale()));
                    }
                    _loginSucceeded[i] = "no";
                    // Texts are stored per module so failure messages can be rebuilt from slot 0
                    // up to the stop point. login never clears _loginErrorList, which only grows.
                    _loginExceptions[i] = e.getLocalizedMessage(getLocale());
                    if (_loginErrorList == null)
                    {
                        _loginErrorList = new ArrayList();
                    }
                    _loginErrorList.add(e.getLoginErrorInfo());

                    // A REQUISITE failure ends the login at once. Neither commit nor abort is
                    // called on this path. The message lists exceptions from module 0 through this
                    // one.
                    if (_loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUISITE))
                    {
                        StringBuffer ex = new StringBuffer();
                        // i now includes this module. For example, a failure at index 2 gives
                        // exCnt 3 and scans slots 0 to 2.
                        i++;
                        int exCnt = i;
                        for (int j = 0; j < exCnt; j++)
                        {
                            if (_loginExceptions[j] != null)
                            {
                                ex.append(formatExceptionPartOfMessage(j));
                            }
                        }

                        //Error Message
                        auditEvent.setStatus("Failure");
                        if (uo != null) {
                            auditEvent.setPersistentObject(uo);
                        } else {
                            auditEvent.setObjectName(acctId);
                        }
                        auditEvent.setSubjectInfo(_subject);
                        auditEvent.setSubjectName(acctId);
                        auditEvent.setReason("CR");
                        auditEvent.setErrorString(ex.toString());
                        _eventlogger.logEvent(auditEvent);
                        if (acctId != null) {
                            Object args[] = { acctId, ex.toString() };
                            msg = new Message( "AN_LOGIN_ATTEMPT_FAILED_FOR", args );
                        }
                        else {
                            Object args[] = { ex.toString() };
                            msg = new Message( "AN_LOGIN_ATTEMPT_FAILED", args );
                        }
                        WSLoginException exLogin = new WSLoginException( msg, _loginErrorList );
                        TRACE.throwing1(METHOD, exLogin);
                        throw exLogin;
                    }
                    else
                    {
                        if ( TRACE.level3(METHOD) )
                        {
                            TRACE.info(0, METHOD, "Continue attempting authentication via next login module");
                        }
                        int nextLmIdx = i+1;
                        if ( (nextLmIdx < loginModuleCnt) && 
                                setNextLoginModuleAuthnProperties(nextLmIdx) && 
                                _loginInfo.interactiveLoginMode() )
                        {
                            // Prompt for next CONTINUATION login module
                            setContinueLoginResult();
                            _loginModuleIndex = nextLmIdx;  // index of next CONTINUATION login module
                            return;
                        }
                    }
                }
            } else {
                // For a skipped module, every module sharing its resource is marked "no" so the
                // evaluation below treats them all as failed.
                for (int l=0; l < _loginSucceeded.length; l++) {
                    if (commonLcResNames.contains(_loginModules[l].getAuthnResourceName())) {
                        _loginSucceeded[l] = "no";
                    }
                }
                int nextLmIdx = i+1;
                if ( (nextLmIdx < loginModuleCnt) && 
                        setNextLoginModuleAuthnProperties(nextLmIdx) && 
                        _loginInfo.interactiveLoginMode() )
                {
                    // Prompt for next CONTINUATION login module
                    setContinueLoginResult();
                    _loginModuleIndex = nextLmIdx;  // index of next CONTINUATION login module
                    return;
                }

            }
        }

        _loginModuleIndex = i;
        //Now, having looped through all of the LoginModules,
        //see if overall authentication was successful
        boolean atleastone = false;
        // Only modules below _loginModuleIndex count, so modules after a SUFFICIENT success were
        // never tried and are ignored. With no REQUIRED or REQUISITE module among them, success
        // needs one SUFFICIENT or OPTIONAL module at "yes". For example, [OPTIONAL no, SUFFICIENT
        // yes] passes and [OPTIONAL no, SUFFICIENT no] fails.
        for (i = 0; i < _loginModuleIndex; i++)
        {
            if (_loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUIRED) ||
                _loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUISITE))
            {
                atleastone = true;
                break;
            }
        }
        boolean overallAuthnSucceeded = true;

        if (!atleastone)
        {
            overallAuthnSucceeded = false;
            for (i = 0; i < _loginModuleIndex; i++)
            {
                // equalsIgnoreCase is called on the slot itself, so every slot below
                // _loginModuleIndex is expected to hold "yes" or "no" by this point.
                if (_loginSucceeded[i].equalsIgnoreCase("yes") &&
                    (_loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.SUFFICIENT) ||
                    _loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.OPTIONAL)))
                {
                    overallAuthnSucceeded = true;
                    break;
                }
            }
        }
        else
        {
            // When a REQUIRED or REQUISITE module is present, any one of them at "no" fails the
            // login, and OPTIONAL or SUFFICIENT results no longer matter. For example, [REQUIRED
            // yes, OPTIONAL no] passes. A REQUIRED module that was skipped because its resource
            // already failed was marked "no", so it counts as a failure.
            for (i = 0; i < _loginModuleIndex; i++)
            {
                if (_loginSucceeded[i].equalsIgnoreCase("no") &&
                    (_loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUIRED) ||
                    _loginModuleControl[i].equals(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUISITE)))
                {
                    overallAuthnSucceeded = false;
                }
            }
        }

        //If overall authentication succeeded, call commit on each LoginModule
        if (overallAuthnSucceeded)
        {
            TRACE.info3(METHOD, "Overall authentication succeeded");
            for (i = 0; i < _loginModuleIndex; i++)
            {
                try
                {
                    if (_loginModules[i].commit())
                    {
                    }
                }
                catch (WSLoginException e)
                {
                    TRACE.caught3(METHOD, e);                  
                    // A commit failure in any module turns the login into a failure. The loop
                    // still commits the remaining modules, and abort below then runs on every
                    // attempted module, including ones already committed.
                    overallAuthnSucceeded = false;
                }
            }
        }

        //If overall authentication failed, call abort on each LoginModule
        if (!overallAuthnSucceeded)
        {
            if ( TRACE.level3(METHOD) )
            {
                TRACE.info(0, METHOD, "Overall authentication failed");
            }

            for (i = 0; i < _loginModuleIndex; i++)
            {
                try
                {
                    if (_loginModules[i].abort())
                    {
                    }
                }
                catch (WSLoginException e)
                {
                    TRACE.caught3(METHOD, e);                  
                }
            }

            StringBuffer ex = new StringBuffer();
            for (i = 0; i < _loginModuleIndex; i++)
            {
                if (_loginExceptions[i] != null)
                {
                    ex.append(formatExceptionPartOfMessage(i));
                }
            }

            auditEvent.setStatus("Failure");
            auditEvent.setReason("CR");
            auditEvent.setErrorString(ex.toString());
            if (uo != null) {
                auditEvent.setPersistentObject(uo);
                auditEvent.setMemberObjectGroupRefs(uo.getMemberObjectGroupRefs());
            }
            else {
                auditEvent.setObjectName(acctId);
            }
            auditEvent.setSubjectInfo(_subject);
            auditEvent.setSubjectName(acctId);
            _eventlogger.logEvent(auditEvent);

            // Only the message returned to the caller hides details. The audit event above always
            // records the full exception text.
            if (_obfuscateLoginErrors) {
                // Use a message that hides the failure details
                if (acctId != null) {
                    Object args[] = {acctId};
                    msg = new Message( "AN_LOGIN_ATTEMPT_FAILED_FOR_OBFUSCATE", args );
                }
                else {
                    msg = new Message( "AN_LOGIN_ATTEMPT_FAILED_OBFUSCATE" );
                }
            }
            else {
                if (acctId != null) {
                    Object args[] = { acctId, ex.toString() };
                    msg = new Message( "AN_LOGIN_ATTEMPT_FAILED_FOR", args );
                }
                else {
                    Object args[] = { ex.toString() };
                    msg = new Message( "AN_LOGIN_ATTEMPT_FAILED", args );
                }
            }

            // When several apply, the order is password-limit, then question-limit, then locked;
            // otherwise a plain login failure carrying the error list is thrown.
            GarrefenException exLogin = null;
            if (maxPasswordLoginsExceeded) {
                exLogin = new WSMaxPasswordLoginsExceededException( msg );
            }
            else if (maxQuestionLoginsExceeded) {
                exLogin = new WSMaxQuestionLoginsExceededException( msg );
            }
            else if (accountLocked) {
                exLogin =  new WSUserLockedException( msg );
            }
            else {
                exLogin =  new WSLoginException( msg, _loginErrorList );
            }
            TRACE.throwing1(METHOD, exLogin);
            throw exLogin;
        }

        if (uo != null)
        {
            // The since-last-good counters are copied onto the session before they are zeroed
            // below.
            int fails = uo.getFailedPasswordLoginAttemptsSinceLastGoodLogin();
            if (fails != 0)
            {
                //it's a failed persistent login
                setFailedPasswordLoginAttempts(fails);
            }
            fails = uo.getFailedQuestionLoginAttemptsSinceLastGoodLogin();
            if (fails != 0)
            {
                //it's a failed persistent login
                setFailedQuestionLoginAttempts(fails);
            }
        }

	/* Check if valid app to log into. */
	checkIfValidAppToLogInto(uo);
  
        // The counter reset and the expiry check run only if these checks return normally.
        checkIfUserDisabled(uo, auditEvent, getLocale());
        checkIfUserLocked(uo, auditEvent, getLocale());
        checkIfUserQuestionLocked(uo, auditEvent, getLocale());
        if (uo != null)
        {
            if ((uo.getFailedPasswordLoginAttemptsCount() != 0) ||
                (uo.getFailedPasswordLoginAttemptsSinceLastGoodLogin() != 0) ||
                (uo.getFailedQuestionLoginAttemptsCount() != 0) ||
                (uo.getFailedQuestionLoginAttemptsSinceLastGoodLogin() != 0))
            {
                // The user is locked under "login" and checked in with the same owner. This runs
                // before the expiry check, so a login that then fails on an expired password still
                // clears the counts.
                _repo.lock(Type.USER, uo.getIdOrName(), "login");
                uo.setFailedPasswordLoginAttemptsCount(0);
                uo.setFailedPasswordLoginAttemptsSinceLastGoodLogin(0);
                uo.setFailedQuestionLoginAttemptsCount(0);
                uo.setFailedQuestionLoginAttemptsSinceLastGoodLogin(0);
                _repo.checkin(uo, "login");
            }
        }

        //Check for expired passwords. If expirecnt is 1, the password for one resource
        //in the authentication series has expired; if expirecnt > 1, multiple passwords
        //have expired. In both cases a WSPasswordExpiredException is thrown.
        if (!tolerateExpiredPassword && !getAppName().equals("Secondary Authentication Interface"))
        {
            // Expired resources are joined with ", ". Two expired resources give "first, second"
            // and the multi-account message; one gives the single-account message. The whole check
            // is skipped for tolerateExpiredPassword and for the "Secondary Authentication
            // Interface" app.
            StringBuffer pwdexpirebuf = new StringBuffer();
            int expirecnt = 0;
            for (i = 0; i < _loginModuleIndex; i++)
            {
                if (_loginPasswordExpired[i])
                {
                    if (expirecnt > 0)
                    {
                        pwdexpirebuf.append(", ");
                    }
                    pwdexpirebuf.append(formatAuthnResTypeAndName(i));
                    expirecnt++;
                }
            }
            if (expirecnt == 1)
            {
                //The password for exactly one resource has expired
                msg = new Message("AN_PASSWORD_EXPIRED_ONE_ACCOUNT", acctId, pwdexpirebuf.toString());
                TRACE.info1(METHOD, msg.toString(getLocale()));

                WSPasswordExpiredException wspee = new WSPasswordExpiredException(msg);
                TRACE.throwing1(METHOD, wspee);
                throw wspee;
            }
            else if (expirecnt > 1)
            {
                //The passwords for multiple resources have expired
                msg = new Message("AN_PASSWORD_EXPIRED_MULTI_ACCOUNTS", acctId, pwdexpirebuf.toString());
                TRACE.info1(METHOD, msg.toString(getLocale()));

                WSPasswordExpiredException wspee = new WSPasswordExpiredException(msg);
                TRACE.throwing1(METHOD, wspee);
                throw wspee;
            }

        }

	assignSubject(_subject, true);  // we are just logging in so create properties if there
        if (singleLoginSessionPerApp(uo)) {
            // if loggedin already... terminate
            if (uo.isLoggedInToApp(getAppName()))
            {
               // Already logged in to app; now terminate their session
               uo.terminateLoggedIn(getAppName());
            }
            // The same lockUser is passed to both lock and checkin so the owners match.
            lockUser = "login";
            LockInfo lockInfo = _repo.getLockInfo(Type.USER, uo.getIdOrName());
            if (lockInfo != null)
            {
                if (lockInfo.isLockedBy(uo.getName()))
                {
                    // Lock user using user's name instead of internal id if user locked their own object
                    lockUser = uo.getName();
                }
            }
            _repo.lock(Type.USER, uo.getIdOrName(), lockUser);
            uo.setLoggedIn(_subject, true);
            _repo.checkin(uo, lockUser);
        }

        auditEvent.setSubjectInfo(_subject);
        if (uo != null) {
            auditEvent.setPersistentObject(uo);          
        }
        else {
            auditEvent.setObjectName(_user);
        }
        
        // Don't log an audit event if this is the reset-administrator process
        if (!isResetAdministrator())
        {
            _eventlogger.logEvent(auditEvent);
        }

        if (null != uo)
        {
            // Runs after the success audit. Question policy problems do not fail the login; they
            // are added to _loginResult.
            this.checkAuthQuestionPolicyForAllLoginApps(uo);
        }

	TRACE.exit1( METHOD );
    }
    
    /**
     * Check questions policy for all login interfaces.
     *
     * @param user The user
     * @throws GarrefenException problem accessing repo or checking policy.
     */
    public void checkAuthQuestionPolicyForAllLoginApps(WSUser user) throws
        GarrefenException {
        // Every interface that fails the policy is collected and reported together, rather than
        // stopping at the first.
        List problemInterfaces = new ArrayList();
        List appsList = this.getAllLoginApps();
        String currentLoginAppDisplayName = this.getCurrLoginAppDisplayName();
        
        for (Iterator it = appsList.iterator(); it.hasNext(); ) {
            LoginApp app = (LoginApp) it.next();
            // Only apps flagged as login interfaces are checked, and the Administrator Interface
            // is checked only for administrators.
            if (app.isLoginInterface()) {
                // Don't check the administrator interface if not an 
                // administrator.
                if (this._subject.isAdministrator() ||
                    !app.getName().equals("Administrator Interface")) {
                    
                    try {
                        this.checkAuthQuestionPolicy(user, app, currentLoginAppDisplayName);
                    }
                    catch (WSUserQuestionAnswerPolicyException ex) {
                        problemInterfaces.add(ex.getLoginInterface());
                    }
                }
            }
        }
        
        // Add problem interfaces to list to pass back
        if (!problemInterfaces.isEmpty()) {
            // This may already hold password-expiry warnings from login, so it is reused rather
            // than replaced.
            if (this._loginResult == null)
                this._loginResult = new GarrefenResult();

            this._loginResult.addNamedResult(
                "answersRequired",
                "answersRequired",
                problemInterfaces);
        }
    }
    
    /**
     * Get a list of all the login apps including the default login app.
     *
     * @return The list of all login apps.
     * @throws GarrefenException problem accessing repo or checking policy.
     */
    private List getAllLoginApps() throws GarrefenException {
        // Get all login interfaces
        LoginApp[] apps = this._loginConfigInfo.getLoginApps();

        // Add default with generic interface description
        LoginApp defaultInterface = new LoginApp();
        defaultInterface.setDisplayName("UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES");
        defaultInterface.setName("Default");

        List appsList = new ArrayList();
        if (null != apps) {
            for (int i = 0; i < apps.length; i++)
                appsList.add(apps[i]);
        }
        // The synthetic "Default" entry goes last, so it is checked after the configured apps.
        // With no configured apps, the list holds only this entry.
        appsList.add(defaultInterface);

        return appsList;
    }
    
    /**
     * Get the display name of the current login application in use.
     * 
     * @return The display name of the current login application.
     * @throws GarrefenException problem accessing repo.
     */
    private String getCurrLoginAppDisplayName() throws GarrefenException {
        String displayName = null;

        // Get current interface.
        String currentLoginApp = this.getAppName();

        // Get current interface's display name
        LoginApp[] apps = this._loginConfigInfo.getLoginApps();

        if (null != apps) {
            for (int i = 0; i < apps.length; i++) {
                // The last match wins. The result is null when the current app is not among the
                // configured apps or there are none.
                if (apps[i].getName().equals(currentLoginApp)) {
                    displayName = apps[i].getDisplayName();
                }
            }
        }

        return displayName;
    }


    //--------------------------------------------------------------------------
    //
    // LOGIN METHODS
    //
    //--------------------------------------------------------------------------
    
    /**
     * <p>
     * We need to add another check to the login and login renewal process to ensure
     * that if the user is logging into the Lighthouse interface, that we confirm
     * that the user has enough answers set.  If the number of useable answers
     * is less than the policies minimum, throw a WSLoginException so that the
     * user is informed.
     * </p>
     * 
     * @param user The user who is logging in or renewing their login.
     * @param loginApp The LoginApp they are using.
     * @param currentLoginAppDisplayName The login display name
     *
     * @throws WSLoginException if the enforce question policy at login
     * 						    is checked and the user config fails
     * 							answer question checks
     */
    public void checkAuthQuestionPolicy(WSUser user, LoginApp loginApp,
    					String currentLoginAppDisplayName)
    	throws WSLoginException
    {
        final String METHOD = "checkAuthQuestionPolicy";

        TRACE.entryMsg1(METHOD, "user={0}, loginApp={1}, currentLoginAppDisplayName={2}",
        				user, loginApp, currentLoginAppDisplayName);

        // The four system accounts skip the question policy check entirely.
        if (!isSystemUser(user.getName())) {
	
	        Policy userPolicy = null;
	        PolicyManager pm = null;
	
	        try {
		        pm = new PolicyManager(_viewMaster);
		
		        userPolicy = pm.getEffectivePolicy(user, "Lighthouse account");
		
		        // only check when an effective policy was found
		        if (pm != null && (userPolicy != null)) {
		        	
		        	// The cast requires the "Lighthouse account" policy implementation to be a
		        	// LighthouseAccountPolicy. Questions are enforced when the policy enables them
		        	// either for this interface or for all interfaces.
		        	LighthouseAccountPolicy lap =
		        		(LighthouseAccountPolicy) pm.getImplementation(userPolicy);
		
			        // if the question policy will be enforced, or the enforce
			        //  for all interfaces is specified
		        	if (lap.getEnforceQuestionPolicyAtLogin(userPolicy, currentLoginAppDisplayName)
		        		||
		        		lap.getEnforceQuestionPolicyAtLogin(userPolicy, "UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES"))
		        	{
			        	// attempt to retrieve the login questions which fails if
			            //  the user config does not meet the question policy
			        	lap.getLoginQuestions(userPolicy, loginApp.getDisplayName(), user);
		        	 }
		        }		
	        }
	        catch (GarrefenException we) {

                // Failures from policy lookup and from question retrieval both arrive here, so
                // both are turned into login exceptions.
                TRACE.caught1(METHOD, we);
	    	    // throw a specific exception when the user has not
		        //  supplied and answered enough questions
		  		List msgs = we.getMessages();
				Iterator it = msgs.iterator();
				
				while (it.hasNext()) {
					Message msg = (Message) it.next();
					// Only these two message ids become a WSUserQuestionAnswerPolicyException. The
					// first matching message in the list wins, and any other GarrefenException is
					// wrapped as a plain WSLoginException below.
					if (msg.getId().equals("AN_TOO_FEW_USER_QUESTIONS_ANSWERED_GIVEN_QUESTION_POLICY") ||
						msg.getId().equals("AN_TOO_FEW_USER_QUESTIONS_SUPPLIED_AND_ANSWERED_GIVEN_QUESTION_POLICY"))
					{
				        WSUserQuestionAnswerPolicyException wsuqape = new WSUserQuestionAnswerPolicyException(msg, loginApp.getDisplayName());
                        TRACE.throwing1(METHOD, wsuqape);
				        throw wsuqape;
					}
				}
				
	            // otherwise throw the regular WSLoginException
				WSLoginException wsle = new WSLoginException(we);
                TRACE.throwing1(METHOD, wsle);
				throw wsle;
    	    }
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Checks if the username is a known system Lighthouse user
     *
     * @param userName The user's name to check
     * @return true if the name belongs to a system user
     */
    private boolean isSystemUser(String userName) {

        if (userName != null) {
	        // Matching is exact and case-sensitive. A null name is never a system user.
	        if (userName.equals("Configurator") ||
	        	userName.equals("Reset") ||
	        	userName.equals("%STARTUP%Configurator") ||
				userName.equals("#ID###Reset##"))
	        {
	        	return true;
	        }
        }

        return false;
    }


    /**
     * If the system is in startup mode, then we want to allow the
     * Configurator to login to multiple interfaces.
     */
    private boolean singleLoginSessionPerApp(WSUser user)
    	throws GarrefenException
    {
        boolean singleLoginSessionPerApp = false;

        // In startup mode, and for the reset id, the per-app single session rule is never read and
        // false is returned.
        if (!SessionFactory.startupMode() &&
        	(user != null) && 
        	!user.getId().equals("#ID###Reset##"))
        {
	        GenericObject sc = getSystemConfiguration();
	        // The key ends with the app name, so app name X reads
	        // "security.authn.singleLoginSessionPerApp.X".
	        singleLoginSessionPerApp = sc.getBoolean("security.authn.singleLoginSessionPerApp."
	                + getAppName());
        }

        return singleLoginSessionPerApp;
    }

    /**
     * Set the next loginModules properties for authentication.
     * @return true if the next loginModule's authentication properties were set.
     */
    private boolean setNextLoginModuleAuthnProperties(int lmIndex)
    	throws GarrefenException
    {
        final String METHOD = "setNextLoginModuleAuthnProperties";

        TRACE.entry1(METHOD);

        // This is true only when some property value was missing and the prompt list was stored.
        boolean authnPropsSet = false;
        GarrefenResult result = new GarrefenResult();
        LoginModule lm = _loginModules[lmIndex];
        String appName = lm.getAppName();
        String lmName = lm.getLoginModuleName();
        String resName = lm.getAuthnResourceName();
        LoginConfig.LoginConfigEntry.AuthnProperty[] authnProps;
        authnProps = _loginConfigInfo.getAppLoginModuleAuthnProperties(lmIndex, appName, _lmgRef);
        Map loginInfo = _loginInfo.getLoginInfo();

        if ((authnProps != null) && (authnProps.length > 0))
        {
            // Check to see if all the properties for the loginModule
            // are in the loginInfo, and if not, add to the message
            // all the ones that need to be set.
            LoginConfig.LoginConfigEntry.AuthnProperty aprop = null;
            boolean allPropValsFound = true;

            // With a null loginInfo, allPropValsFound stays true, so nothing is requested and
            // false is returned.
            if (loginInfo != null) 
            {
                for (int i=0; i<authnProps.length; i++) 
                {
                    aprop = authnProps[i];
                    if (!loginInfo.containsKey(aprop.getName()))
                    {
                        // If loginInfo does not contain a value for authnProp
                        // with name equal to authnProp.getName(),
                        // check to see if a map exists that allows
                        // a different value in loginInfo to be mapped to 
                        // the authnProp with name equal to authnProp.getName().
                        // Note: this allows an authnProp property name to be 
                        // different from the attrVal name in the loginInfo Map.
                        LoginConfig.LoginConfigEntry lce;
                        lce = _loginConfigInfo.getResLoginConfigEntryByName(resName, lmName);

                        String mapname = _loginConfigInfo.getAppAuthnPropertyMapName(lce, aprop, appName, _lmgRef);

                        // A missing property counts as found only when a map name exists that
                        // differs from the property's own name. Without such a map the scan stops
                        // at the first missing property and the prompt list is built.
                        if (mapname == null || mapname.equals(aprop.getName()))
                        {
                            allPropValsFound = false;
                            break;
                        }

                        // The mapped value is copied under the property's own name into the
                        // loginInfo map itself, so the caller's map is changed by this check.
                        if (loginInfo.containsKey(mapname)) 
                        {
                            Object attrVal = loginInfo.get(mapname);
                            loginInfo.put(aprop.getName(), attrVal);
                        }
                    }
                }
            }

            if (!allPropValsFound)
            {
                String attrDesc;
                String attrName;
                String displayName;
                String displayType;

                // This loop walks every property, not only the missing ones. Each user-sourced
                // property whose map name equals its own name is returned as a prompt.
                for (int i=0; i<authnProps.length; i++)
                {
                    aprop = authnProps[i];
                    LoginModGroup.LoginConfigEntryRef lceref = _loginConfigInfo.getAppLoginConfigEntryRef(lmIndex, 
                            appName, _lmgRef);

                    // Collect the user supplied authnProperties so that
                    // the caller can ask for their values.
                    if ("user".equals(aprop.getDataSource())) 
                    {
                        // Only properties whose mapped name matches
                        // their own name are asked for.
                        String mapName = _loginConfigInfo.getAppLoginModuleAuthnPropertyMapName(lceref, aprop, appName, _lmgRef);

                        if (aprop.getName().equals(mapName))
                        {
                            attrName = aprop.getName();
                            displayType = aprop.getFormFieldType();
                            // Password fields are reported with the field type "secret".
                            if ("password".equalsIgnoreCase(displayType)) 
                            {
                                displayType = "secret";
                            }
                            displayName = aprop.getDisplayName();
                            // For example, a property "accountId" with field type "text", display
                            // name "Account ID" and isId set gives "NONE|accountId|text|Account
                            // ID|isId".
                            attrDesc = "NONE|" + attrName + "|" +displayType + "|" + displayName;
                            if (aprop.isId())
                                attrDesc = attrDesc.concat("|isId");

                            // NONE|attribute name|field type|display name[|isId]

                            result.addResult("CONTINUE_AUTHENTICATION_ATTR", attrDesc);
                        }
                    }
                }

                // The prompts reach the caller through loginInfo under
                // CONTINUE_AUTHENTICATION_INFO. The in-progress name comes from "accountId" in
                // loginInfo and may be null.
                loginInfo.put("CONTINUE_AUTHENTICATION_INFO", result);
                _subject.setLoginInProgressName((String)loginInfo.get("accountId"));
                authnPropsSet = true;
            }
        }

        TRACE.exit1(METHOD, authnPropsSet);

        return authnPropsSet;
    }

    private void setContinueLoginResult() {

        final String METHOD = "setContinueLoginResult";
        TRACE.entry1(METHOD);

        // Create the login result on first use.
        if (_loginResult == null) {
            _loginResult = new GarrefenResult();
        }
        // Each call adds the continueLogin result again and marks the login as in progress.
        _loginResult.addNamedResult("continueLogin", "continueLogin", "continueLogin");
        _loginInProgress = true;
    }


    /**
     * If the user was not logged in for this interface, then create
     * a corresponding log message.
     *
     * @param user the user whom to set as the subject
     * @param reason the audit reason code
     * @param msg the failure message
     */
    private String logMessage(WSUser user, String reason, Message msg)
    {
        // Create an audit event
        AuditEvent auditEvent = new AuditEvent(Type.USER, "Login");
        // The failure event records the app name, the subject and, when known, the user. A null
        // user leaves the object and subject name unset.
        auditEvent.setInterface(getAppName());
        auditEvent.setStatus("Failure");
        auditEvent.setReason(reason);
        String msgText = msg.toString(getLocale());
        auditEvent.setErrorString(msgText);
        auditEvent.setSubjectInfo(_subject);

        if (user != null) {
            auditEvent.setPersistentObject(user);
            auditEvent.setObjectName(user);
            auditEvent.setSubjectName(user.getName());
        }
        _eventlogger.logEvent(auditEvent);

        return msgText;
    }

    /**
     * Check if the user is allowed to login to the Admin interface.
     *
     * @param user the user whom to set as the subject
     *
     */
    private void checkIfValidAppToLogInto(WSUser user)
    	throws GarrefenException
    {
        String accountId = null;
        String ex = null;
        Message msg = null;
        Locale locale = getLocale();

        //
        // User exists. Check if user is allowed to log in to Admin interface.
        // - user must have at least one capability
        //
        if (user != null) {
            accountId = user.getName();
        }

        // These checks apply only to the "Admin" app type. "Reset" is exempt, as is any user where
        // either the user or the subject has admin role refs.
        if ((accountId != null) && "Admin".equals(_loginInfo.getAppType()))
        {
            if (!"Reset".equals(accountId) && (user.getAdminRoleRefs() == null) && (_subject.getAdminRoleRefs() == null))
            {
                // DO NOT allow login if no control orgs
                // and no capabilities are assigned.
                if ((user.getControlledObjectGroupRefs() == null) && (user.getAdminGroupRefs() == null))
                {
                    ex = "-" + Constants.PRODUCT_NAME + " : " + Catalog.format(locale, "AN_EX_NO_ORGS_NO_CAPS");
                    Object [] args = {accountId, ex};
                    msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
                    msg.setParameters(args);
                    // The failure is audited before the exception is thrown, so every rejected
                    // attempt leaves an audit record.
                    logMessage(user, "IP", msg);
                    throw new WSFailedLoginException(msg, "Lighthouse", accountId,
                            120);
                }
                // DO NOT allow login if no control orgs assigned.
                else if (user.getControlledObjectGroupRefs() == null) {
                    ex = "-" + Constants.PRODUCT_NAME + " : " + Catalog.format(locale, "AN_EX_NO_ORGS");
                    Object[] args = {accountId, ex};
                    msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
                    msg.setParameters(args);
                    logMessage(user, "IP", msg);
                    throw new WSFailedLoginException(msg, "Lighthouse", accountId,
                            120);
                }
                // DO NOT allow login if no capabilities were assigned.
                else if (user.getAdminGroupRefs() == null) {
                    ex = "-" + Constants.PRODUCT_NAME + " : " + Catalog.format(locale, "AN_EX_NO_CAPS");
                    Object[] args = {accountId, ex};
                    msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
                    msg.setParameters(args);
                    logMessage(user, "IP", msg);
                    throw new WSFailedLoginException(msg, "Lighthouse", accountId,
                            120);
                }
            }
        }
    }

    /**
     * Check if the user is disabled. If so, do not allow a login.
     *
     * @param user the user whom to set as the subject
     *
     */
    private void checkIfUserDisabled(WSUser user, AuditEvent auditEvent, Locale locale)
   		 throws WSUserDisabledException
    {
        final String METHOD = "checkIfUserDisabled";
        TRACE.entryMsg1(METHOD, "user={0}, auditEvent={1}, locale={2}", user, auditEvent, locale);
        Message msg = null;

        // The cache is attached even when the user is not disabled, so later calls on the user see
        // the server cache.
        if (user != null) {
            user.setCache(_serverCache);
        }

        if ((user != null) && user.isDisabled())
        {
            String ex = "-" + Constants.PRODUCT_NAME + " : " +
                Catalog.format(locale, "AN_EX_ACCOUNT_DISABLED");

            Object [] args = {user.getName(), ex};
            msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
            msg.setParameters(args);

            // Log the audit event
            auditEvent.setStatus("Failure");
            auditEvent.setReason("DI");
            // This text uses msg.toString() with no locale, unlike logMessage, which formats with
            // getLocale().
            String text = msg.toString();
            auditEvent.setErrorString(text);
            auditEvent.setPersistentObject(user);
            auditEvent.setObjectName(user);
            auditEvent.setSubjectInfo(_subject);
            auditEvent.setSubjectName(user.getName());

            _eventlogger.logEvent(auditEvent);
            TRACE.info1(METHOD, text);

            WSUserDisabledException wsude = new WSUserDisabledException(msg, "Lighthouse", user.getName(),
                    140);

            TRACE.throwing1(METHOD, wsude);
            throw wsude;
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Check if the user is locked. If so, don't allow the user to log in.
     * If the user is locked but the lock has expired, unlock the user and
     * allow the user to log in.
     *
     * @param user the user whom to set as the subject
     * @param auditEvent
     * @param locale
     */
    private void checkIfUserLocked(WSUser user, AuditEvent auditEvent, Locale locale)
    	throws WSUserLockedException, GarrefenException
    {
        final String METHOD = "checkIfUserLocked";
        TRACE.entryMsg1(METHOD, "user={0}, auditEvent={1}, locale={2}", user, auditEvent, locale);
        Message msg = null;

        if (user != null) {
            user.setCache(_serverCache);

            if (user.isLocked())
            {
                // An unexpired lock is audited and rejected. An expired lock is removed and login
                // continues with no audit event.
                if (user.isLockExpired() == false)
                {
                    String ex = "-" + Constants.PRODUCT_NAME + " : " + Catalog.format(locale, "AN_EX_ACCOUNT_LOCKED");
                    Object [] args = {user.getName(), ex};
                    msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
                    msg.setParameters(args);

                    // Log the audit event

                    auditEvent.setStatus("Failure");
                    auditEvent.setReason("LK");
                    String text = msg.toString();
                    auditEvent.setErrorString(text);
                    auditEvent.setPersistentObject(user);
                    auditEvent.setObjectName(user);
                    auditEvent.setSubjectInfo(_subject);
                    auditEvent.setSubjectName(user.getName());

                    _eventlogger.logEvent(auditEvent);
                    TRACE.info1(METHOD, text);

                    WSUserLockedException wsule = new WSUserLockedException(msg, "Lighthouse", user.getName(),
                            180);

                    TRACE.throwing1(METHOD, wsule);
                    throw wsule;
                } else {
                    // The lock has expired, so unlock the user.
                    _internal.unlockUser(user, "login");
                }
            }
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Check if the user is question locked. If so, don't allow the user to log 
     * in through the Secondary Authentication Interface.
     * If the user is locked but the lock has expired, unlock the user and
     * allow the user to log in.
     *
     * @param user the user whom to set as the subject
     * @param auditEvent
     * @param locale
     */
    private void checkIfUserQuestionLocked(WSUser user, AuditEvent auditEvent, Locale locale)
      throws WSUserLockedException, GarrefenException
    {
        final String METHOD = "checkIfUserQuestionLocked";
        TRACE.entryMsg1(METHOD, "user={0}, auditEvent={1}, locale={2}", user, auditEvent, locale);
        Message msg = null;

        // The question lock is checked only for the Secondary Authentication Interface. For other
        // apps a question-locked user passes this check.
        if ("Secondary Authentication Interface".equals(getAppName()) &&
            user != null && user.isQuestionLocked())
        {
            user.setCache(_serverCache);

            if (user.isQuestionLockExpired() == false)
            {
                String ex = "-" + Constants.PRODUCT_NAME + " : " + Catalog.format(locale, "AN_EX_ACCOUNT_QUESTION_LOCKED");
                Object [] args = {user.getName(), ex};
                msg = new Message("AN_LOGIN_ATTEMPT_FAILED_FOR", null);
                msg.setParameters(args);

                // Log the audit event

                auditEvent.setStatus("Failure");
                auditEvent.setReason("QL");
                String text = msg.toString();
                auditEvent.setErrorString(text);
                auditEvent.setPersistentObject(user);
                auditEvent.setObjectName(user);
                auditEvent.setSubjectInfo(_subject);
                auditEvent.setSubjectName(user.getName());

                _eventlogger.logEvent(auditEvent);
                TRACE.info1(METHOD, text);

                WSUserLockedException wsule = new WSUserLockedException(msg, "Lighthouse", user.getName(),
                        180);

                TRACE.throwing1(METHOD, wsule);
                throw wsule;
            } else {
                // The question lock has expired, so remove it.
                _internal.unlockUserLocks(user, "login", false, true);
            }
        }

        TRACE.exit1(METHOD);
    }

    /**
     * The exception message supplied by ObjectManager becomes part
     * of the message customized to the type of exception.
     *
     * @param index the index of the login module
     */
    private String formatExceptionPartOfMessage(int index)
    {
        final String METHOD = "formatExceptionPartOfMessage";
        TRACE.entryMsg2(METHOD, "index={0}", Integer.valueOf(index));

        // If the catalog has no entry for the stored text, the raw text is used. The result looks
        // like "- Res1 (LDAP):bad password".
        String msg = Catalog.format(_loginExceptions[index], getLocale());

        StringBuffer exbuf = new StringBuffer();

        if (msg != null) {
            exbuf.append("- ");
            exbuf.append(formatAuthnResTypeAndName(index));
            exbuf.append(":");
            exbuf.append(msg);
        } else {
            exbuf.append("- ");
            exbuf.append(formatAuthnResTypeAndName(index));
            exbuf.append(":");
            exbuf.append(_loginExceptions[index]);
        }

        String epom = exbuf.toString();
        TRACE.exit2(METHOD, epom);
        return epom;
    }

    private String formatAuthnResTypeAndName(int index)
    {
        final String METHOD = "formatAuthnResTypeAndName";
        TRACE.entryMsg2(METHOD, "index={0}", Integer.valueOf(index));

        StringBuffer resTypeAndName = new StringBuffer();

        // Display name and type fall back to the resource name and type. Either way the value is
        // then localized as a message key.
        String displayNameKey = _loginModules[index].getAuthnResourceDisplayName();

        if (displayNameKey == null) {
            displayNameKey = _loginModules[index].getAuthnResourceName();
        }

        String displayTypeKey = _loginModules[index].getAuthnResourceDisplayType();

        if (displayTypeKey == null) {
            displayTypeKey = _loginModules[index].getAuthnResourceType();
        }

        String name = new Message(displayNameKey).toString(getLocale());
        String type = new Message(displayTypeKey).toString(getLocale());
        resTypeAndName.append(name);
        resTypeAndName.append(" (").append(type).append(")");
        String rtan = resTypeAndName.toString();

        TRACE.exit2(METHOD, rtan);
        return rtan;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // LOGOUT METHOD
    //
    /////////////////////////////////////////////////////////////////////////////

    public void logout() throws GarrefenException
    {
    	final String METHOD = "logout";
        TRACE.entry1(METHOD);

        // The logout event is built from the subject before the subject is cleared at the end.
        AuditEvent auditEvent = new AuditEvent(Type.USER, "Logout");
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setObjectName(_subject.getName());
        auditEvent.setInterface(getAppName());

        // Get current WSUser in Cache
        WSUser subjectUser = (WSUser)_serverCache.getObjectIfExists(Type.USER, _subject.getName());

        if (subjectUser != null)
            auditEvent.setMemberObjectGroupRefs(subjectUser.getMemberObjectGroupRefs());

        // The logout of the reset administrator is not audited.
        if (!isResetAdministrator())
            _eventlogger.logEvent(auditEvent);

        // Mark the user as logged out in the repository.
        if (subjectUser != null)
        {
            if (subjectUser.isLoggedIn(_subject)) {
                LockInfo lockInfo = getLockInfo(Type.USER, subjectUser.getIdOrName());
                // When another name holds the lock, the logged-in flag is left unchanged. When
                // this user holds it, the lock is broken and taken again under "login" so the
                // checkin can go through.
                if (lockInfo != null) {
                    // Only logout if this subject has the lock
                    if (lockInfo.isLockedBy(subjectUser.getName())) {
                        breakLock(Type.USER, subjectUser.getIdOrName());
                        _repo.lock(Type.USER, subjectUser.getIdOrName(), "login");
                        subjectUser.setLoggedIn(_subject, false);
                        _repo.checkin(subjectUser, "login");
                    }
                } else {
                    _repo.lock( Type.USER, subjectUser.getIdOrName(), "login");
                    subjectUser.setLoggedIn(_subject, false);
                    _repo.checkin(subjectUser, "login");
                }
            }
        }

        // Be sure to remove any/all rules and rule driven members caches
        RuleDrivenMembersCaches.removeCache(_subject);

        // Only modules below _loginModuleIndex are logged out, so this value acts as the count of
        // modules reached during login. The first WSLoginException aborts the loop, leaving later
        // modules not logged out and _subject still set.
        for (int i=0; i<_loginModuleIndex; ++i) {
            try {
                if (_loginModules[i].logout()) {
                }
            }
            catch (WSLoginException e) {
                TRACE.caught1(METHOD, e);
                GarrefenException wsex = new GarrefenException(e.toString());
                TRACE.throwing1(METHOD, wsex);
                throw wsex;
            }
        }

        // These are cleared only after every reached module has logged out.
        _subject = null;
        _subjectAuthCache = null;

        TRACE.exit1(METHOD);
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // SET / CLEAR SUBJECT METHODS
    //
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Set any options gathered during login/renew on the subject.
     *
     * @param map the map of options to set
     */
    public void setSubjectOptions(Map map) {

        if (_subject != null) {
            _subject.setOptions(map);
        }
    }

    public void clearSubject() throws GarrefenException
    {
        // Be sure to remove any/all rules and rule driven members caches
        RuleDrivenMembersCaches.removeCache(_subject);

        // This requires a current subject. Once logout has set _subject to null, this line throws
        // NullPointerException.
        _subject.clear();
        _subject = null;
        _internal.setSubject(null);
        _subjectAuthCache = null;
    }

    private boolean isAdminSubject()
    {
        boolean admin = false;

        if (_subject != null) {
            admin = _subject.isAdministrator();
        }

        return admin;
    }

    private String getAdminSubjectId()
    {
        // This requires a non-null subject, unlike isAdminSubject, which returns false when there
        // is none.
        return _subject.getName();
    }

  
  public RepositoryResult listUsers(AttributeCondition[] conds) throws GarrefenException
  {
      RepositoryResult results = _repo.list(Type.USER, conds);
    
      // Eliminate capabilities entities and reset entries.
      if (results != null) {
          List rowList
              = RepositoryProxy.getCurrentRowList(results);
          // A null row list leaves the results unfiltered.
          Iterator rowIter = rowList == null ? null : rowList.iterator();
          
          if (rowIter != null) {
              while (rowIter.hasNext()) {
                  RepositoryResult.Row row = (RepositoryResult.Row)rowIter.next();
                  // The string literals come first, so a row without the attribute compares as
                  // false instead of throwing. Removal goes through the iterator because removing
                  // from rowList while iterating would throw ConcurrentModificationException.
                  if ("true".equals(row.getAttribute(Attribute.HAS_CAPABILITIES))
                      || "#ID###Reset##".equals(row.getAttribute(Attribute.ID)))
                  {
                      rowIter.remove();
                  }
              }
          }
      }
    
      return results;
  }
  
  public List getAdmins() throws GarrefenException {
    
    // Stays null, not an empty list, when the admin cache returns no result, so callers must check
    // for null.
    List adminlist = null;
    AdminCache adminCache = _server.getAdminCache();
    RepositoryResult admins = adminCache.getAdmins();
    
    if (admins != null) {
        adminlist = new ArrayList();
        while (admins.hasNext()) {
        RepositoryResult.Row row = admins.next();
        adminlist.add((WSUser)row.getObject());
        }
    }
    return adminlist;
  }
  
  public RepositoryResult listAdmins(AttributeCondition[] conds)
    throws GarrefenException
  {
    MethodTimer mt = new MethodTimer("listAdmins", "com.garrefen.session.LocalSession");
      
    int condsSize = 0;
    if (conds != null)
      condsSize = conds.length;
    // Two leading slots hold the fixed administrator conditions, followed by the caller's
    // conditions. For example, three caller conditions give an array of five.
    AttributeCondition[] attrConds = new AttributeCondition[2 + condsSize];
      
    // make conditions that:
    //   - member of an administrator group; and
    //   - controls an object group
    attrConds[0] = new AttributeCondition(Attribute.MEMBER_ADMIN_GROUPS,
                                          AttributeCondition.Operator.IS_PRESENT,
                                          null);
    attrConds[1] = new AttributeCondition(Attribute.CONTROLLED_OBJECT_GROUPS,
                                          AttributeCondition.Operator.IS_PRESENT,
                                          null);
    if (conds != null) {
      for (int i = 0; i < conds.length; i++) {
        AttributeCondition cond = conds[i];

        attrConds[i + 2] = cond;
      }
    }
    mt.exit(false);
    
    return listObjects(Type.USER,
                       attrConds);
  }
    
  public boolean loginConfigContainsAppLoginModule(String appName,
      String loginModuleName) throws GarrefenException {
    // The argument order here is module name, then application name, the reverse of this method's
    // parameters.
    return _loginConfigInfo.containsAppLoginModule(loginModuleName, appName, _lmgRef);
  }
  
  /**
   * Get the names from loginConfigResourceNames that share a group of
   * common resources with the given resource.
   */
  private List getListOfCommonLoginConfigResources(String resName, List loginConfigResourceNames) throws GarrefenException {
    // Returns null when there is no system configuration, no "common resources" object, or no
    // group holding both resName and a login config name. Each entry value is a list of resource
    // names. The first group, in entrySet order, that contains resName and at least one login
    // config name decides the result. For example, with groups A=[r1,r2] and B=[r1,r3], resName r1
    // and names [r3], group A contributes nothing and B yields [r3].
    List commonLcResList = null;
    List commonResList = null;
    
    Configuration sysConf = 
      (Configuration)_serverCache.getObjectIfExists(Type.CONFIGURATION, "System Configuration");
    if (sysConf != null) {
      GenericObject sysConfObj = (GenericObject)sysConf.getExtension();
      GenericObject resConfObj = sysConfObj.getObject("common resources");
      if (resConfObj != null) {
        for (Iterator it = resConfObj.entrySet().iterator(); it.hasNext(); ) {
          Map.Entry commonResEntry = (Map.Entry)it.next();
          
          commonResList = (List)commonResEntry.getValue(); 
          if (commonResList != null) {
            if (commonResList.contains(resName)) {
              if (loginConfigResourceNames != null &&
                  loginConfigResourceNames.size() > 0) {
                for (int i = 0; i < loginConfigResourceNames.size(); i++) {
                  String lcResName = (String)loginConfigResourceNames.get(i);
                  if (commonResList.contains(lcResName)) {
                    if ( commonLcResList == null) {
                      commonLcResList = new ArrayList();
                    }
                    commonLcResList.add(lcResName);
                  }
                }
              }
              // A group containing resName but none of the login config names does not stop the
              // search.
              if (commonLcResList != null) {
                break;
              }
            }
          }  
        }
      }
    }
        
    return commonLcResList;
  }
  
  public static List getUsersWithResourceAccount(Repository repo,
                                                 String accountId,
                                                 boolean supportsCaseInsensitiveAccountIds)
    throws GarrefenException
  {
    // With no GUID, the GUID search is skipped and only the account id search runs.
    return getUsersWithResourceAccount(repo, accountId, (String)null,
                                       (Resource)null,
                                       supportsCaseInsensitiveAccountIds);
  }

  public static List getUsersWithResourceAccount(Repository repo,
                                                 String accountId,
                                                 Resource r,
                                                 boolean supportsCaseInsensitiveAccountIds)
    throws GarrefenException
  {
      return getUsersWithResourceAccount(repo, accountId, (String)null, r,
                                         supportsCaseInsensitiveAccountIds);
  }

  /**
   * Search for any user who has a resource account with the given account
   * GUID (guid) or, failing that, the given account name (accountId), on
   * (optionally) resource (r).
   *
   * The object returned consists of a List of WSUser objects.
   * 
   * Returns null if no matches found.
   */
  public static List getUsersWithResourceAccount(Repository repo,
                                                 String accountId,
                                                 String guid,
                                                 Resource r,
                                                 boolean supportsCaseInsensitiveAccountIds)
    throws GarrefenException
  {
    String METHOD = "getUsersWithResourceAccount";
    TRACE.entryMsg1(METHOD,
                    "repo={0}, accountId={1}, guid={2}, r={3}, supportsCaseInsensitiveAccountIds={4}",
                    repo, accountId, guid, r, supportsCaseInsensitiveAccountIds);

    List al = null;

    // Try to find the user for the account guid
    AttributeCondition attrCond = null;
    // The GUID search runs only for a non-empty guid. With a resource it must equal the account
    // name built from that resource. Without one, any value starting with guid + "@" matches, on
    // any resource. The "@" stops "ab" from matching "abc@...".
    if (guid != null && guid.length() > 0) {
      if (r != null) {
        attrCond = new AttributeCondition(Attribute.RESOURCE_ACCOUNT_GUIDS,
                                          AttributeCondition.Operator.EQUALS,
                                          Account.getName(r, guid));
      }
      else {
        attrCond = new AttributeCondition(Attribute.RESOURCE_ACCOUNT_GUIDS,
                                          AttributeCondition.Operator.STARTS_WITH,
                                          guid + "@");
      }
    }
    if (attrCond != null) {
      AttributeCondition[] attrConds = { attrCond };
      RepositoryResult rres = repo.get(Type.USER, attrConds);
      TRACE.info3(METHOD,
                  "rres={0}",
                  rres);
      // i only numbers the rows for trace output.
      for (int i = 0; (rres != null) && rres.hasNext(); i++) {
        RepositoryResult.Row row = rres.next();
        WSUser user = (WSUser)row.getObject();
        if (al == null) {
          al = new ArrayList();
        }
        al.add(user);
        TRACE.info3(METHOD,
                    "added user[{0}]={1}",
                    i,
                    user);
      }

    }

    // If we didn't find a matching user, find a user from the account
    // id.  If more than one user, then try to find them from the
    // given resource
    if ((al == null) || (al.size() == 0)) {
      // A null resource means the id search is not limited to one resource.
      RepositoryResult rres = RepoUtil.getUsersWithResourceAccountId(repo,
                                                                     r != null ? r.getId() : null,
                                                                     accountId);
      
      for (int i = 0; (rres != null) && rres.hasNext(); i++) {
        RepositoryResult.Row row = rres.next();
        WSUser user = (WSUser)row.getObject();
        TRACE.info4(METHOD,
                    "user[{0}]={1}",
                    i,
                    user);
        if (user != null) {
          // When account ids are case-insensitive, every non-null user from the id search is
          // accepted without a further exact check.
          if (supportsCaseInsensitiveAccountIds) {
            if (al == null) {
              al = new ArrayList();
            }
            al.add(user);
            TRACE.info3(METHOD,
                        "added user={0}",
                        user);
          }
          else {
            // Make sure this is an exact match
            if (r != null) {
              // With a resource, a user counts only if it holds resource info matching this
              // resource, account id and guid. The guid may be null here.
              ResourceInfo desired = new ResourceInfo();
              desired.setResource(r);
              desired.setAccountId(accountId);
              desired.setAccountGUID(guid);
              if (user.getResourceInfo(desired) != null) {
                if (al == null) {
                  al = new ArrayList();
                }
                al.add(user);
                TRACE.info3(METHOD,
                            "added user={0}",
                            user);
              }
            }
            else {
              // make sure the the account name matches
              WSAttributes attrs = user.getQueryableAttributes();
              if ((attrs != null) && (attrs.size() > 0)) {
                WSAttribute attr = attrs.get(Attribute.RESOURCE_ACCOUNT_IDS);
                boolean completeMatch = false;
                // The loop stops at the first matching value, so a user is added at most once.
                for (int j = 0; (attr != null) && !completeMatch && (j < attr.size()); j++) {
                  String attrVal = attr.getValueAsString(j);
                  TRACE.info4(METHOD,
                              "attrVal[{0}]={1}",
                              j,
                              attrVal);
                  if (attrVal != null) {
                    // This is a case-sensitive prefix check. For example, "jdoe" matches
                    // "jdoe@..." but not "JDoe@..." or "jdoe2@...".
                    if (attrVal.startsWith(accountId + "@")) {
                      completeMatch = true;
                      if (al == null) {
                        al = new ArrayList();
                      }
                      al.add(user);
                      TRACE.info3(METHOD,
                                  "added user={0}",
                                  user);
                    }
                  }
                } // for (int j =
              }
            }
          }
        }
      }
    }
    TRACE.exit1(METHOD,
                al);
    // Null rather than an empty list when no user matched.
    return al;
  }

  public static WSUser getUserByResourceAccount(Repository repo,
                                                String accountId,
                                                boolean supportsCaseInsensitiveAccountIds)
    throws WSFailedLoginException, GarrefenException
  {
    return getUserByResourceAccount(repo, accountId, (Resource)null,
                                    supportsCaseInsensitiveAccountIds);
  }

  public static WSUser getUserByResourceAccountGuid(Repository repo,
                                                    String accountGuid,
                                                    Resource r,
                                                    boolean supportsCaseInsensitiveAccountIds)
    throws WSFailedLoginException, GarrefenException
  {
    WSUser user = null;
    List matchingUsers = getUsersWithResourceAccount(repo, (String)null,
                                                     accountGuid, r,
                                                     supportsCaseInsensitiveAccountIds);

    // One match returns that user and no match returns null. Several matches fail the login,
    // because the account cannot be tied to a single user.
    if (matchingUsers != null) {
      if (matchingUsers.size() == 1) {
        user = (WSUser)matchingUsers.get(0);
      }
      else if (matchingUsers.size() > 1) {
        Message msg = null;
        if (r != null) {
          Object[] args = new Object[] {
            Constants.PRODUCT_NAME, accountGuid, r.getName()
          };
          msg = new Message("SES_MORE_THAN_ONE_USER_WITH_RESOURCE",
                            args);
        }
        else {
          Object[] args = new Object[] {
            Constants.PRODUCT_NAME, accountGuid
          };
          msg = new Message("SES_MORE_THAN_ONE_USER",
                            args);
        }
        throw new WSFailedLoginException(msg);
      }
    }
    return user;
  }
    
  public static WSUser getUserByResourceAccount(Repository repo,
                                                String accountId,
                                                Resource r,
                                                boolean supportsCaseInsensitiveAccountIds)
    throws WSFailedLoginException, GarrefenException
  {
    WSUser user = null;
    List matchingUsers = getUsersWithResourceAccount(repo,
                                                     accountId,
                                                     r,
                                                     supportsCaseInsensitiveAccountIds);

    // One match returns that user and no match returns null. Several matches fail the login,
    // because the account cannot be tied to a single user.
    if (matchingUsers != null) {
      if (matchingUsers.size() == 1) {
        user = (WSUser)matchingUsers.get(0);
      }
      else if (matchingUsers.size() > 1) {
        Message msg = null;
        if (r != null) {
          Object[] args = new Object[] {
            Constants.PRODUCT_NAME, accountId, r.getName()
          };
          msg = new Message("SES_MORE_THAN_ONE_USER_WITH_RESOURCE",
                            args);
        }
        else {
          Object[] args = new Object[] {
            Constants.PRODUCT_NAME, accountId
          };
          msg = new Message("SES_MORE_THAN_ONE_USER",
                            args);
        }
        throw new WSFailedLoginException(msg);
      }
    }
    return user;
  }
    
  public GarrefenResult getLoginResult() {
    return _loginResult;
  }

  public void setLoginResult(GarrefenResult loginResult) {
    _loginResult = loginResult;
  }
    
  public AccessPolicy getAccessPolicy() {
    return _accessPolicy;
  }
    
  public SubjectAuthCache getSubjectAuthCache() throws GarrefenException {
    // For administrators the cache is fetched again from the auth cache on every call. For other
    // subjects the stored field is returned as it is.
    if (_subject.isAdministrator())
        _subjectAuthCache = _authCache.getCache(_subject);
    
    return _subjectAuthCache;
  }

  private void logResultErrors(GarrefenResult result, Type type, String id,
                               Right action)
    throws GarrefenException
  {
    logResultErrors(result, type, id, action.getName());
  }
    
  private void logResultErrors(GarrefenResult result, Type type, String id,
                               String action)
    throws GarrefenException
  {
    // Only error items reach the audit log. Each one gets its own failure event, carrying the
    // item's message when it has one.
    if (result != null) {
        ArrayList items = result.getResults();
        if (items != null) {
            int max = items.size();
            for (int i = 0; i < max; i++) {
            AuditEvent auditEvent = new AuditEvent(type, action);
        
            auditEvent.setSubjectInfo(_subject);
            auditEvent.setStatus("Failure");
            auditEvent.setObjectName(id);
            auditEvent.setInterface(getAppName());
        
            ResultItem item = (ResultItem)items.get(i);
            if (item.isError()) {
                Message msg = item.getMessage();
                if (msg != null)
                auditEvent.setErrorString(msg.getMessage());
                    auditEvent.setReason("DA");
                _eventlogger.logEvent(auditEvent);
            }
            }
        }
    }
  }
    
  public Type[] getEffectiveTypes(Subject subject)
    throws GarrefenException
  {
    return _accessPolicy.getEffectiveTypes(subject);
  }
    
  public Type[] getEffectiveTypes(Principal principal)
    throws GarrefenException
  {
    return _accessPolicy.getEffectiveTypes(principal);
  }
    
  public Right[] getEffectiveTypeRights(Subject subject, Type type)
    throws GarrefenException
  {
    return getSubjectAuthCache().getEffectiveTypeRights(type.toString());
  }
    
  public Right[] getEffectiveTypeRights(Subject subject, String typeName)
    throws GarrefenException
  {
    return getSubjectAuthCache().getEffectiveTypeRights(typeName);
  }

  public Right[] getEffectiveTypeRights(Principal principal, Type type)
    throws GarrefenException
  {
    return _accessPolicy.getEffectiveTypeRights(principal, type.toString());
  }
    
  public Right[] getEffectiveTypeRights(Principal principal, String typeName)
    throws GarrefenException
  {
    return _accessPolicy.getEffectiveTypeRights(principal, typeName);
  }
    
  public Permission getEffectivePermission(Subject s,
                                           PersistentObject o)
    throws GarrefenException 
  {
    PersistentObject obj = null;
    // Suppressed types are checked against a clone of the caller's object attached to the server
    // cache. Other types are checked against the copy the server cache holds for the same type and
    // id, not the passed object.
    if (_serverCache.isSuppressedType(o.getType())) {
      obj = o.cloneObject();
      obj.setCache(_serverCache);
    }
    else {
      obj = _serverCache.getObject(o.getType(), o.getId());
    }
    return _accessPolicy.getEffectivePermission(s, obj, null);
  }
    
  public Permission getEffectivePermission(Principal p,
                                           PersistentObject o)
    throws GarrefenException 
  {
    PersistentObject obj = null;
    // Suppressed types are checked against a clone of the caller's object attached to the server
    // cache. Other types are checked against the copy the server cache holds for the same type and
    // id, not the passed object.
    if (_serverCache.isSuppressedType(o.getType())) {
      obj = o.cloneObject();
      obj.setCache(_serverCache);
    }
    else {
      obj = _serverCache.getObject(o.getType(), o.getId());
    }
    return _accessPolicy.getEffectivePermission(p, obj, null);
  }

  public boolean subjectHasRight(Type type, Right right)
    throws GarrefenException
  {
    return getSubjectAuthCache().subjectHasRight(type.getName(), right);
  }

  public boolean subjectHasRight(String typeName, Right right)
    throws GarrefenException
  {
    return getSubjectAuthCache().subjectHasRight(typeName, right);
  }

  public boolean subjectHasRightToAnyAuthTypeSubType(String type, Right right)
    throws GarrefenException
  {
    return getSubjectAuthCache().subjectHasRightToAnyAuthTypeSubType(type, right);
  }
    
  public boolean subjectIsAssignedAdminGroups(List admingroups)
    throws GarrefenException
  {
    return getSubjectAuthCache().isAssignedAdminGroups(admingroups);
  }
    
  public boolean subjectControlsObjectGroup(List objectgroups)
    throws GarrefenException
  {
    return getSubjectAuthCache().controlsObjectGroup(objectgroups);
  }

  public boolean controlsTop()
  {
    return controlsTop(getSubject());
  }
    
  public boolean controlsTop(Subject subject)
  {
    String METHOD = "controlsTop";
    TRACE.entryMsg2(METHOD,
                    "subject={0}",
                    subject);
    boolean controlsTop = false;
    // Any GarrefenException while finding the groups makes the answer false rather than
    // propagating.
    try {
      ObjectGroup[] cogs = getTopControlledObjectGroups(subject);
      if (TRACE.level3(METHOD)) {
        TRACE.info3(METHOD,
                    "cogs=" + Util.arrayToString(cogs));
      }
      for (int i = 0; (cogs != null) && (i < cogs.length); i++) {
        if (TRACE.level4(METHOD)) {
          TRACE.info4(METHOD,
                      "cogs[" + i + "]=" + cogs[i]);
        }
        // The match is on the group name "Top", so any controlled group with that name grants it.
        if ("Top".equals(cogs[i].getName())) {
          controlsTop = true;
        }
      }
    }
    catch (GarrefenException ex) {
      // not necessary in this case
    }
    TRACE.exit2(METHOD,
                Boolean.valueOf(controlsTop));
    return controlsTop;
  }
    
  public ObjectGroup[] getTopControlledObjectGroups(String pname)
    throws GarrefenException
  {
    WSUser user = (WSUser)getObject(Type.USER, pname);
    return getTopControlledObjectGroups(user);
  }
    
  public ObjectGroup[] getTopControlledObjectGroups(Principal p)
    throws GarrefenException
  {
    // Rejects every principal that is not a WSUser, including null.
    if (!(p instanceof WSUser)) {
      throw new GarrefenException("Must pass WSUser when requesting top controlled object groups.");
    }

    return _authCache.getCache((WSUser)p).getTopControlledObjectGroups();
  }
    
  public ObjectGroup[] getTopControlledObjectGroups(Subject subject)
    throws GarrefenException
  {
    ObjectGroup[] TCOG = null;
    if (subject != null) {
      // The "%STARTUP%Configurator" subject, matched ignoring case, controls Top without
      // consulting the auth cache. A null subject yields null.
      if (subject.getName().equalsIgnoreCase("%STARTUP%Configurator")) {
        TCOG = new ObjectGroup[1];
        TCOG[0] = ObjectGroup.Top;
        return TCOG;
      }
      TCOG = _authCache.getCache(subject).getTopControlledObjectGroups();
    }
    return TCOG;
  }

  public ObjectGroup[] getTopControlledObjectGroups(Subject subject,
                                                    Map options)
    throws GarrefenException
  {
    ObjectGroup[] TCOG = null;
    if (subject != null) {
      // The "%STARTUP%Configurator" subject, matched ignoring case, controls Top without
      // consulting the auth cache. A null subject yields null.
      if (subject.getName().equalsIgnoreCase("%STARTUP%Configurator")) {
        TCOG = new ObjectGroup[1];
        TCOG[0] = ObjectGroup.Top;
        return TCOG;
      }
      TCOG = _authCache.getCache(subject).getTopControlledObjectGroups(options);
    }
    return TCOG;
  }

  public ObjectGroup[] getControlledObjectGroups(Subject subject,
                                                 Map options)
    throws GarrefenException
  {
    ObjectGroup[] TCOG = null;
    if (subject != null) {
      // The "%STARTUP%Configurator" subject, matched ignoring case, controls Top without
      // consulting the auth cache. A null subject yields null.
      if (subject.getName().equalsIgnoreCase("%STARTUP%Configurator")) {
        TCOG = new ObjectGroup[1];
        TCOG[0] = ObjectGroup.Top;
        return TCOG;
      }
      TCOG = _authCache.getCache(subject).getControlledObjectGroups(options);
    }
    return TCOG;
  }

  /**
   * Unresolves each object group reference and clears the cache link, so the object no longer
   * points into the server cache.
   */
  private void unresolveServerCache(PersistentObject obj)
  {
    List refs = obj.getMemberObjectGroupRefs();
    if (refs != null) {
      for (int i = 0;  i < refs.size(); i++) {
        ObjectRef ref = (ObjectRef)refs.get(i);
        ref.unresolve();
      }
    }
    obj.setCache(null);
  }
    
  private PersistentObject getLocalObject(PersistentObject src)
    throws GarrefenException
  {
    PersistentObject obj = null;
    if (src != null) {
      // Objects of suppressed types are detached and returned as the same instance, which changes
      // the caller's object. Other types are cloned, leaving src untouched. A null src returns
      // null.
      if (_serverCache.isSuppressedType(src.getType())) {
        // unresolve server cache!!
        unresolveServerCache(src);
        obj = src;
      }
      else {
        obj = src.cloneObject();
      }
    }
    return obj;
  }
    
  public String resolveName(Type type, String id)
    throws WSAuthorizationException, ItemNotFound, GarrefenException
  {
    PersistentObject obj = _serverCache.getObject(type, id);
    // LIST is tried first and CONNECT second, so either right is enough to read the name. A denial
    // is reported against CONNECT.
    boolean authorized = getSubjectAuthCache().testPermission(obj, Right.LIST);
    if (!authorized) {
      authorized = getSubjectAuthCache().testPermission(obj, Right.CONNECT);
      if (!authorized) {
        _accessPolicy.throwAuthorizationException(_subject, obj, Right.CONNECT);
      }
    }
    return obj.getName();
  }

    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Locking
    //
    ////////////////////////////////////////////////////////////////////////////
    
    // Wrappers
    
    public LockInfo lockObject(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, LockedByAnother, GarrefenException {
        // A null options map gives the default locking behaviour.
        return lockObject(type, id, null);
    }

    public LockInfo getLockInfo(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, GarrefenException { 
        return getLock(type, id); 
    }

    public void breakLock(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, GarrefenException {
        breakLock(type, id, null);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Checkout/Checkin
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public void createObject(PersistentObject obj) 
        throws WSAuthorizationException, AlreadyExists, GarrefenException {
        
        // Clear the id so that the check-in creates a new object.
        obj.clearId(); 
        checkinObject(obj, (Map)null);
    }
    
    /**
     * Type and id must both be non-null; otherwise SES_INVALID_ARGUMENTS_TO_METHOD names the
     * calling method.
     */
    private void checkArgs(String method, Type type, String id) 
        throws GarrefenException {
        if (type == null || id == null)
            throw new GarrefenException(new Message(
                "SES_INVALID_ARGUMENTS_TO_METHOD", 
                new Object[] { method }));
    }

    private void checkArgs(String method, PersistentObject obj) 
        throws GarrefenException {
        if (obj == null)
            throw new GarrefenException(new Message(
                "SES_INVALID_ARGUMENTS_TO_METHOD", 
                new Object[] { method }));
    }

    public PersistentObject checkoutObject(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, LockedByAnother, GarrefenException {
        return checkoutObject(type, id, (Map)null);
    }

    public GarrefenResult checkinObject(PersistentObject obj) 
        throws WSAuthorizationException, ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException {
        
        boolean keepLock = false;
        return checkinObject(obj, keepLock);
    }

    protected GarrefenResult checkinObject(PersistentObject obj, boolean keepLock) 
        throws WSAuthorizationException, ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException {
        // The options map is built only when the lock is kept, so a normal checkin passes null
        // options.
        return checkinObject(obj, (keepLock ? ListUtil.map("keepLock", Boolean.TRUE) : null));
    }
    
    public void unlockObject(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException {
        unlockObject(type, id, null);
    }
    
    public void deleteObject(Type type, String id) 
        throws WSAuthorizationException, ItemNotFound, LockedByAnother,  GarrefenException { 
        deleteObject(type, id, false);
    }

    public void deleteObject(Type type, String id, boolean force) 
        throws WSAuthorizationException, ItemNotFound, LockedByAnother,  GarrefenException { 
        // As with keepLock, the options map carries force only when it is true.
        deleteObject(type, id, (force ? ListUtil.map("force", Boolean.TRUE) : null));
    }

    public void deleteObjects(Type type, String objectGroupName, Scope scope) 
        throws PolicyViolation, GarrefenException {
        deleteObjects(type, objectGroupName, scope, false);
    }

    /**
     * Each object is deleted separately and a failure does not stop the rest. Failures are
     * gathered into one exception, thrown only after every object has been tried. An empty or null
     * name list deletes nothing and throws nothing.
     */
    public void deleteObjects(Type type, String objectGroupName, Scope scope, boolean force)
        throws PolicyViolation, GarrefenException {
        
        GarrefenException ex = null;
        String[] objects = getObjectNamesInObjectGroup(objectGroupName, type, 
            scope);
        
        // If objects not null and length > 0, then delete each individually.
        if (null != objects && objects.length > 0) {
            for (int i = 0; i < objects.length; i++) {
                try {
                    deleteObject(type, objects[i], force);
                } catch (GarrefenException e) {
                    if (null == ex) {
                        ex = new GarrefenException("Could not delete the following "
                            + type.getName() + "(s)");
                    }
                    ex.addException(e);
                }
            }
            if (null != ex) {
                throw(ex);
            }
        } 
    }

    public long getDeleteDestroyInterval(Type type) 
        throws GarrefenException {
        return _repo.getDeleteDestroyInterval(type);
    }

    public void setDeleteDestroyInterval(Type type, long deleteDestroyInterval) 
        throws GarrefenException {
        _repo.setDeleteDestroyInterval(type, deleteDestroyInterval, _user);
    }
    
    public void renameObject(Type type, String id, String newName)
        throws WSAuthorizationException, ItemNotFound, LockedByAnother, AlreadyExists,
            GarrefenException {
        
        renameObject(type, id, newName, null);
    }
    
    public void cacheObject(PersistentObject obj) throws GarrefenException {
        _cache.addObject(obj);
    }
    
    public void setCache(PersistentObject obj) throws GarrefenException {
        obj.setCache(_cache);
    }
    
    public void decacheObject(Type type, String id) throws GarrefenException {
        _cache.decacheObject(type, id);
    }
        
    public ObjectCache getCache() {
        return _cache;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Administrators
    //
    ////////////////////////////////////////////////////////////////////////////

    public QueryResult getAdministrators(Map options)
        throws GarrefenException {
        
        if (options != null) {
            Object scope = options.get("scope");
            if ("current".equals(scope)) {
                options.remove("scope");
                options.put("subject", getUser());
            }
        }
        return WorkItemUtil.getAdministrators(_viewMaster, options);
    }

    /**
     * An approver counts as similar when it has approver rights and its top controlled groups
     * reach every top group of adminName. adminName itself is dropped from the answer. If the only
     * match is adminName, an empty array comes back; if nothing matches, null.
     */
    public String[] listSimilarApprovers(String adminName) throws GarrefenException {
        if (adminName == null)
            return( null );

        // Make sure subject is allowed to view the admin object
        if (!getSubject().getName().equals(adminName) && getObject(Type.USER, adminName) == null)
            throw new WSAuthorizationException(new Message("SES_NO_ACCESS_TO_ADMIN",
                                                           new Object[] { adminName }));
        // The server cache is read only after the check above, which requires the subject to be
        // adminName or to be able to see that user.
        ObjectGroup[] ogs = _accessPolicy.getTopControlledObjectGroups((Principal)_serverCache.getObject(Type.USER, adminName));
        if( ogs == null )
            return( null );

        List admins = getAdmins();
        ArrayList similar = null;
        if( admins == null )
            return( null );
        for( int i = 0; i < admins.size(); i++ ) {
            Principal test = (Principal)admins.get(i);
            if( _accessPolicy.hasApproverRights(test) ) {
                ObjectGroup[] testOGs = _accessPolicy.getTopControlledObjectGroups(test);
                int numControlled = 0;
                // If adminName controls no groups (length 0), the threshold is 0 and every
                // approver qualifies.
                for( int j = 0; testOGs != null && j < testOGs.length; j++ ) {
                    for( int k = 0; k < ogs.length; k++ ) {
                        if( ogs[k].objectGroupMember(testOGs[j]) )
                            numControlled++;
                    }
                    // Stops scanning once enough matches are found to cover all of adminName's
                    // groups.
                    if( numControlled >= ogs.length )
                        break;
                }
                if( numControlled >= ogs.length ) {
                    if( similar == null )
                        similar = new ArrayList();
                    similar.add(test);
                }
            }
        }
        if( similar != null ) {
            ArrayList names = new ArrayList( similar.size() );
            for( int i = 0; i < similar.size(); i++ ) {
                String name = ((PersistentObject)similar.get(i)).getName();
                if( !adminName.equals(name) )
                    names.add(name);
            }
            return((String[] )names.toArray( new String[0] ));
        }
        return( null );
    }
    
    /**
     * Returns null rather than an empty array when no administrator has approver rights. The timer
     * is not exited if an exception is thrown.
     */
    public String[] listControlledApprovers() throws GarrefenException {
        ArrayList subApprovers = null;
        MethodTimer mt = new MethodTimer("listControlledApprovers",
                                         "com.garrefen.session.LocalSession");
        List subAdmins = getAdmins();
        // The return value is not used; the admin list passed in is the one read afterwards.
        getSubjectAuthCache().getAuthorizedList(subAdmins);
        if (subAdmins != null && subAdmins.size() > 0) {
            for (int i = 0; i < subAdmins.size(); i++) {
                Principal admin = (Principal) subAdmins.get(i);
                boolean hasright = _accessPolicy.hasApproverRights(admin);
                if (hasright) {
                    if (subApprovers == null)
                        subApprovers = new ArrayList();
                    subApprovers.add(admin.getName());
                }
            }
        }
        
        mt.exit(false);
        if (subApprovers != null)
            return ((String[]) subApprovers.toArray(new String[0]));

        return (null);
    }

    /**
     * Same filtering as listControlledApprovers, but returns null when the list of admins itself
     * is null.
     */
    public String[] listApprovers() throws GarrefenException {
        MethodTimer mt = new MethodTimer("listApprovers",
                                         "com.garrefen.session.LocalSession");
        ArrayList al = new ArrayList(); 
        String[] approvers = null;
        Principal admin = null;

        List admins = getAdmins();
        getSubjectAuthCache().getAuthorizedList(admins);
        
        if (admins != null) {
            for (Iterator it = admins.iterator(); it.hasNext();) {
                admin = (Principal)it.next();
                if ( _accessPolicy.hasApproverRights( admin ) ) {

                    al.add( admin.getName() );    
                }
            }
        }
        
        if (al.size() > 0) {                
            approvers = (String[]) al.toArray(new String[al.size()]);
        }
        
        mt.exit(false);
        return approvers;
    }
    
    /**
     * Returns null when the admin does not exist or has no forwarding reference. The ref is read
     * from a clone, not from the server cache's instance.
     */
    public String getAdminApprovalForwardRef(String adminName) throws GarrefenException {
        if (!getSubject().getName().equals(adminName) && getObject(Type.USER, adminName) == null)
            throw new WSAuthorizationException(new Message("SES_NO_ACCESS_TO_ADMIN",
                                                           new Object[] { adminName }));
        WSUser admin = (WSUser)_serverCache.getObjectIfExists(Type.USER, adminName);
        if (admin != null) {
            admin = (WSUser)admin.cloneObject();
            ObjectRef ref = admin.getForwardAdminRef();
            if (ref != null)
                return( ref.getName() );
        }
        return( null );
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Attributes
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public Attribute[] getAttributeArray(List src) throws GarrefenException {
        Attribute[] array = null;
        
        if (src != null) {
            List list = new ArrayList();
            for (int i = 0; i < src.size(); i++) {
                Object o = src.get(i);
                if (o instanceof Attribute) {
                    list.add(o);
                } else {
                    if (o != null) {
                        String name = o.toString();
                        Attribute att = Attribute.findAttribute(name);
                        if (att == null) {
                            throw new GarrefenException(
                                new Message("SES_INVALID_ATTRIBUTE",
                                new Object[] { name } ));
                        }
                        list.add(att);
                    }
                }
            }
            array = (Attribute[])list.toArray(new Attribute[list.size()]);
        }
        return array;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // List
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public RepositoryResult listObjects(Type type, List conditions,  List orderBy, boolean bufferResult)
        throws GarrefenException {
        return listObjects(type, conditions, orderBy, bufferResult, 0);
    }

    public RepositoryResult listObjects(Type type, AttributeCondition[] attrConds)
        throws GarrefenException {
        return listObjects(type, attrConds, null, 0);
    }

    public RepositoryResult listObjects(Type type, AttributeCondition[] attrConds, Attribute[] orderBy) 
        throws GarrefenException {
        return listObjects(type, attrConds, orderBy, 0);
    }
    
    public RepositoryResult listObjects(Type type, AttributeCondition[] attrConds, Attribute[] orderBy, int blockSize)
        throws GarrefenException {
        
        List conds = null;
        if (attrConds != null)
            conds = Arrays.asList(attrConds);
            
        List order = null;
        if (orderBy != null)
            order = Arrays.asList(orderBy);
    
        // Results are buffered only when an ordering is requested.
        boolean buffer = (orderBy != null);
            
        return listObjects(type, conds, order, buffer, blockSize);
    }

    public RepositoryResult listObjects(Type type) 
        throws GarrefenException {
        // Listing a whole type is buffered; listing by attributes below is not.
        return listObjects(type, (List)null, (List)null, true);
    }

    public RepositoryResult listObjects(Type type, WSAttributes atts)
        throws GarrefenException {
        
        List conds = AttributeCondition.toList(atts);
        return listObjects(type, conds, null, false);
    }
    
    /**
     * A null type is only allowed with no conditions and no ordering, and then means every
     * listable type; conditions without a type throw SES_MISSING_OBJECT_TYPE.
     */
    protected RepositoryResult listObjects(Type type, List conditions,  List orderBy, boolean bufferResult, int blockSize)
        throws GarrefenException {
        
        RepositoryResult result = null;
        
        if (type == null) {
            if (conditions != null || orderBy != null)
                throw new GarrefenException(
                    new Message("SES_MISSING_OBJECT_TYPE", null));
            
            result = listObjects();
        }

        if (result == null) {
            QueryOptions options = new QueryOptions();
            options.addConditions(conditions);
            options.setOrderBy(orderBy);
            options.setBuffered(bufferResult);
            options.setBlockSize(blockSize);
            
            QueryResult qr = listObjects(type, options);
            result = _internal.getRepositoryResult(qr);
        }
        
        return result;
    }

    /**
     * Suppressed types and the NOTIFY_CONFIG, RESOURCE_OBJECT and SYSTEM types are left out. Later
     * results are appended into the first non-null result, and null is returned when no type
     * yields a result.
     */
    public RepositoryResult listObjects()
        throws GarrefenException {

        RepositoryResult result = null;

        Type[] alltypes = Type.getTypes();
        for (int i = 0; ((alltypes != null) && (i < alltypes.length)); i++) {
            if (_serverCache.isSuppressedType(alltypes[i])
                || (Type.NOTIFY_CONFIG == alltypes[i])
                || (Type.RESOURCE_OBJECT == alltypes[i])
                || (Type.SYSTEM == alltypes[i])) {
                continue;
            }

            RepositoryResult res = listObjects(alltypes[i], (List) null, (List) null, true);
            if (res != null) {
                if (result == null) {
                    result = res;
                } else {
                    result.append(res);
                }
            }
        }

        return(result);
    }
    
    public int countObjects(RepositoryResult rr) 
        throws GarrefenException {

        final String METHOD = "countObjects";
        TRACE.entryMsg1(METHOD, "rr={0}", rr);
        
        int count = -1;
        
        if (rr != null) {
            // Counting straight in the repository ignores per-object authorization, so it is only
            // used when the subject may view every object of the type and controls the top group.
            if (subjectHasRight(rr.getTargetType(), Right.VIEW) && controlsTop()) {
                
                // A quicker way to count for superadmin.
                count = _repo.count(rr.getTargetType(), rr.getAttributeConditions());
                
            } else {
                
                // This is expensive since it requires loading the entire list.
                RepositoryResult clone = new RepositoryResult(rr);
                
                // Clear the lists so we don't double-count. 
                RepositoryProxy.setStartAfter(clone, (RepositoryResult.Row)null);
                RepositoryProxy.setEndBefore(clone, (RepositoryResult.Row)null);
                RepositoryProxy.setCurrentRowList(clone, new ArrayList());
                
                // Run through the list one block at a time adding the sizes up.
                int currentSize = 0;
                // Reset from -1, so -1 is returned only when rr is null.
                count = 0;
                do {
                    
                    nextBlock(clone);
                    currentSize = RepositoryProxy.getCurrentSize(clone);
                    count += currentSize;
                    
                    TRACE.variable4(METHOD, "clone", clone);
                    TRACE.variable4(METHOD, "currentSize", currentSize);
                    TRACE.variable4(METHOD, "count", count);
                    
                } while ((clone != null) && (currentSize > 0));
            }
        }
        
        TRACE.exit1(METHOD, count);
        
        return count;
    }
    
    public void nextBlock(RepositoryResult result) 
        throws GarrefenException {
        
        boolean rawResultHasNext = true;

        // Keep fetching blocks until one holds authorized rows or the
        // repository has no more rows.
        boolean filteredResultHasNext = false;
        
        while ((rawResultHasNext) && (! filteredResultHasNext)) {
            
            _repo.nextBlock(result);
            // Measured before authorization filtering, so the loop ends on a raw empty block even
            // if earlier blocks were entirely filtered away.
            rawResultHasNext = ((result == null) ? false : (RepositoryProxy.getCurrentSize(result) > 0));

            result = getSubjectAuthCache().getAuthorizedResult(result, true, null);
            filteredResultHasNext = ((result == null) ? false : (RepositoryProxy.getCurrentSize(result) > 0));
        }

        // Make sure the objectLoader is set.
        if ((result != null)) {
            // Attaches this session as the object loader, so rows in the result load their objects
            // through this session.
            RepositoryProxy.setObjectLoader(result, this);
        }    
    }
    
    public void previousBlock(RepositoryResult result) 
        throws GarrefenException {
        
        boolean rawResultHasNext = true;
        
        // Keep fetching blocks until one holds authorized rows or the
        // repository has no more rows.
        boolean filteredResultHasNext = false;
        
        while ((rawResultHasNext) && (! filteredResultHasNext)) {
        
            // Same scheme as nextBlock, walking backwards.
            _repo.previousBlock(result);
            rawResultHasNext = ((result == null) ? false : (RepositoryProxy.getCurrentSize(result) > 0));

            result = getSubjectAuthCache().getAuthorizedResult(result, true, null);
            filteredResultHasNext = ((result == null) ? false : (RepositoryProxy.getCurrentSize(result) > 0));
        }
            
        // Make sure the objectLoader is set.
        if ((result != null)) {
            RepositoryProxy.setObjectLoader(result, this);
        }    
    }    
    
    /**
     * A null ref gives null. A ref to anything but an object group throws
     * SES_OBJECT_REF_INCORRECT. The group is normalized before its displayable name is read.
     */
    public String getObjectGroupHandle(ObjectRef oref) throws GarrefenException { 
        String path = null;
        if (oref != null) {
            if (!oref.getType().equals(Type.OBJECT_GROUP)) {
                throw new GarrefenException(new Message(
                    "SES_OBJECT_REF_INCORRECT", null));
            }
            ObjectGroup og = (ObjectGroup)_serverCache.resolve(oref);
            normalizeObjectGroup(og);
            path = og.getDisplayableName();
        }
        return path;
    }

    
    // Load the objects of the given type matching the conditions
    public List getObjects(Type type, List conditions) 
        throws GarrefenException { 
        // Object groups are normalized before they are returned. Every getObjects overload does
        // this.
        List objs = _cache.getObjects(type, conditions);
    	if( Type.OBJECT_GROUP.equals(type) )
    		normalizeObjectGroups(objs);
        return( objs );
    }

    // Load the objects of the given type matching the attributes
    public ArrayList getObjects(Type type, WSAttributes atts) 
        throws GarrefenException { 
        ArrayList objs = _cache.getObjects(type, atts);
    	if( Type.OBJECT_GROUP.equals(type) )
    		normalizeObjectGroups(objs);
        return( objs );
    }
    
    public ArrayList getObjects(Type type)
        throws GarrefenException {
        ArrayList objs = _cache.getObjects(type);
        if( Type.OBJECT_GROUP.equals(type) )
            normalizeObjectGroups(objs);
        return( objs );
    }
    
    /**
     * Scope.ALL adds the ids of child object groups to the search. Names are de-duplicated in
     * first-seen order. Null is returned, not an empty array, when nothing matches.
     */
    public String[] getObjectNamesInObjectGroup(
            String objectGroupName, Type type, Scope scope) 
        throws GarrefenException {
        ArrayList<String> al = new ArrayList<String>();
        
        String[] objects = null;
        QueryResultRow row = null;
        ObjectGroup og = (ObjectGroup) 
            _serverCache.getObject(Type.OBJECT_GROUP, objectGroupName);
        normalizeObjectGroup(og);

        List ids = new ArrayList();
        ids.add(og.getId());

        if (scope.equals(Scope.ALL) ) {
            og.getChildObjectGroupIds(ids);
        }

        AttributeCondition cond = new AttributeCondition(
            Attribute.MEMBER_OBJECT_GROUPS, AttributeCondition.Operator.IN, ids);
        QueryOptions ops = new QueryOptions();
        ops.addCondition(cond);
        // Only names are needed, so full objects are not loaded.
        ops.setOnlyNames(true);
        QueryResult result = listObjects(type, ops);
        
        while ((null != result) && result.hasNext()) {
            row = result.next();
            // A linear contains check, so de-duplication costs time quadratic in the number of
            // rows.
            if (!al.contains(row.getName())) {
                al.add(row.getName());
            }
            
        }

        if (al.size() > 0) {                
            objects = al.toArray(new String[al.size()]);
        } 
        

        return objects;
    }

    public ArrayList getObjects(Type type, AttributeCondition[] attrConds) 
        throws GarrefenException {
            
        final String METHOD = "getObjects(attrConds)";
        TRACE.entryMsg1(METHOD, "type={0}, attrConds={1}", type, attrConds);
        
        ArrayList objs =  _cache.getObjects(type, attrConds);

        if( Type.OBJECT_GROUP.equals(type) )
            normalizeObjectGroups(objs);
        
        TRACE.exit1(METHOD, objs);
        return objs;
    }
    
    public Policy[] getPolicyTypes() throws GarrefenException {
    	PolicyManager pm = new PolicyManager(this);
    	return( pm.getPolicyTypes() );
    }

    public Resource[] getResourceTypes() throws GarrefenException {
        return( com.garrefen.adapter.ResourceManager.getResourcePrototypes(_serverCache) );
    }

    /**
     * Resource type strings are de-duplicated ignoring case, and the first spelling seen is kept,
     * e.g. "LDAP" then "ldap" gives ["LDAP"]. Null comes back when there are no resources. If
     * there are resources but none has a type string, an empty list comes back.
     */
    public List getResourceTypeNames()
        throws GarrefenException {
        List resTypes = null;

        RepositoryResult res = listObjects(Type.RESOURCE);
        if (res != null) {
            while (res.hasNext()) {
                RepositoryResult.Row row = res.next();
                if (row != null) {
                    if (resTypes == null)
                        resTypes = new ArrayList();
                    String resType = row.getAttribute(Attribute.TYPE_STRING);
                    if (resType != null) {
                        boolean found = false;
                        for (int i = 0; i < resTypes.size(); i++) {
                            String containsResType = (String)resTypes.get(i);
                            if (resType.equalsIgnoreCase(containsResType)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            resTypes.add(resType);
                    }
                }
            }
        }
        return( resTypes );
    }


    /**
     * Check to see if the current user can import objects. The Configurator
     * (and the startup Configurator) may always import; everyone else needs
     * the IMPORT right on the system.
     */
    private void checkImportPrivs() throws GarrefenException {
        boolean isHiddenAdmin = false;
        String adminId = getAdminSubjectId();
        if (adminId != null) {
            isHiddenAdmin = (adminId.equalsIgnoreCase("#ID#Configurator")
                            || adminId.equalsIgnoreCase("%STARTUP%Configurator"));
        }
        if (!isHiddenAdmin) {
            _accessPolicy.checkSystemPermission(_subject, 
                                                new Permission(Type.SYSTEM, Right.IMPORT));
        }
    }

    /**
     * Import objects from the specified file.
     *
     * @param in
     *          Pathname of the input file(s).
     * @param tracer a monitor notified of progress.
     * @param retry
     *          flag passed on to the importer.
     *
     * @throws GarrefenException
     */
    public void importObjects(String in, BulkMonitor tracer, boolean retry)
    throws GarrefenException {
        checkImportPrivs();
        Importer importer = new Importer(this, _server);
        importer.importObjects(in, tracer, retry);
    }

    /**
     * Import objects from the specified file.
     *
     * @param in
     *          Pathname of the input file(s).
     * @param tracer a monitor notified of progress.
     * @param retry
     *          flag passed on to the importer.
     * @param strictReferenceChecks
     *          If set, invalid references are not allowed.
     *
     * @throws GarrefenException
     */
    public void importObjects(String in, BulkMonitor tracer, boolean retry,
                              boolean strictReferenceChecks)
    throws GarrefenException {
        checkImportPrivs();
        Importer importer = new Importer(this, _server);
        importer.setStrictReferenceChecks(strictReferenceChecks);
        importer.importObjects(in, tracer, retry);
    }

    /**
     * @same importObjects
     * @param in
     * @param tracer
     * @param retry
     * @throws GarrefenException
     */
    public void importObjects(java.io.InputStream in, BulkMonitor tracer,
                              boolean retry)
    throws GarrefenException {
        checkImportPrivs();
        Importer importer = new Importer(this, _server);
        importer.importObjects(in, tracer, retry);
    }

    /**
     * @same importObjects
     * @param in
     * @param tracer
     * @throws GarrefenException
     */
    public void importXml(String in, BulkMonitor tracer)
    throws GarrefenException {
        importXml(in, tracer, false);
    }

    /**
     * @same importXml
     * @param in
     * @param tracer
     * @param strictReferenceChecks
     *          If set, invalid references are not allowed.
     * @throws GarrefenException
     */
    public void importXml(String in, BulkMonitor tracer,
                    boolean strictReferenceChecks)
    throws GarrefenException {
        checkImportPrivs();
        Importer importer = new Importer(this, _server);
        importer.setStrictReferenceChecks(strictReferenceChecks);
        importer.importXml(in, tracer);
    }

    /**
     * Get a map of object ids to their initial instances. This can be used
     * to quickly determine if a given object id is one of the initial instances.
     * @return HashMap of id to initial instance
     */
    public HashMap getInitialInstanceInfo() throws com.garrefen.util.InternalError {
        if (_initialInstances == null) {
            HashMap info = new HashMap();
            Type[] typeArray = Type.getTypes();
            for (int i = 0; i < typeArray.length; ++i) {
                PersistentObject.InitialInstance[] instances =
                                                RepositoryProxy.getInitialInstances(typeArray[i]);
                if (null != instances) {
                    for (int j = 0; j < instances.length; ++j) {
                        PersistentObject.InitialInstance ii = instances[j];
                        PersistentObject po = ii.getPersistentObject();
                        if ((po != null) && (po.getId() != null)) {
                            info.put(po.getId(), ii);
                        }
                    }
                }
            }
            _initialInstances = info;
        }
        return _initialInstances;
    }

    /**
     * Find out if the specified object is an initial instance.
     * @param obj the object to look up by id
     * @return InitialInstance if the object is an initial instance. Otherwise null.
     */
    public PersistentObject.InitialInstance
    isInitialInstance(PersistentObject obj)
    throws GarrefenException {
        PersistentObject.InitialInstance ii = null;
        if ((obj != null) && (obj.getId() != null)) {
            HashMap info = getInitialInstanceInfo();
            ii = (PersistentObject.InitialInstance)info.get(obj.getId());
        }
        return ii;
    }

    /**
     * Check to see if the current user can export objects. The Configurator
     * may always export; everyone else needs the EXPORT right on the system.
     *
     * @throws GarrefenException
     */
    private void checkExportPrivs()
    throws GarrefenException {
        String adminId = getAdminSubjectId();
        boolean isHiddenAdmin =
            (adminId != null) && (adminId.equalsIgnoreCase("#ID#Configurator"));
        if (!isHiddenAdmin) {
            _accessPolicy.checkSystemPermission(_subject,
                                                 new Permission(Type.SYSTEM, Right.EXPORT));
        }
    }

    /**
     * Export repository objects to the specified file.
     *
     * @param types
     *          Array of Types to export.
     * @param out
     *          String defining where the data should be written.
     * @param tracer
     *          BulkMonitor that will be notified of progress.
     *
     * @throws GarrefenException
     */
    public void exportObjects(Type[] types, String out, BulkMonitor tracer)
    throws GarrefenException {
        checkExportPrivs();
        Exporter exporter = new Exporter(this, _server);
        exporter.exportObjects(types, out, tracer);
    }

    /**
     * @same exportObjects
     * @param types
     * @param out
     * @param tracer
     * @throws GarrefenException
     */
    public void exportObjects(Type[] types, OutputStream out,
                        BulkMonitor tracer)
    throws GarrefenException {
        checkExportPrivs();
        Exporter exporter = new Exporter(this, _server);
        exporter.exportObjects(types, out, tracer);
    }

    /**
     * @same exportObjects
     * @param types
     * @param out
     * @param tracer
     * @throws GarrefenException
     */
    public void exportObjects(Type[] types, java.io.Writer out,
                        BulkMonitor tracer)
    throws GarrefenException {
        checkExportPrivs();
        Exporter exporter = new Exporter(this, _server);
        exporter.exportObjects(types, out, tracer);
    }

    /**
     * Export repository objects to the specified file. Delegates to Exporter
     *
     * @param typeSets
     *          String naming the types to export.
     * @param out
     *          String defining where the data should be written.
     * @param tracer
     *          BulkMonitor that will be notified of progress.
     *
     * @throws GarrefenException
     */
    public void exportObjects(String typeSets, String out, BulkMonitor tracer)
    throws GarrefenException {
        checkExportPrivs();
        Exporter exporter = new Exporter(this, _server);
        exporter.exportObjects(typeSets, out, tracer);
    }

    /**
     * @same exportObjects
     * @param typeSets
     * @param out
     * @param tracer
     * @throws GarrefenException
     */
    public void exportObjects(String typeSets, OutputStream out,
                        BulkMonitor tracer)
    throws GarrefenException {
        checkExportPrivs();
        Exporter exporter = new Exporter(this, _server);
        exporter.exportObjects(typeSets, out, tracer);
    }

    /**
     * @same exportObjects
     * @param typeSets
     * @param out
     * @param tracer
     * @throws GarrefenException
     */
    public void exportObjects(String typeSets, java.io.Writer out,
                        BulkMonitor tracer)
    throws GarrefenException {
        checkExportPrivs();
        Exporter exporter = new Exporter(this, _server);
        exporter.exportObjects(typeSets, out, tracer);
    }

    /**
     * Get a list of all TaskDefinitions defined in the repository.
     *
     * @return List of TaskDefinitions in the repository.
     *
     * @see com.garrefen.object.TaskDefinition
     */
    public List getTaskDefinitions()
            throws GarrefenException
    {
      return _cache.getAllObjects(Type.TASK_DEFINITION);
    }

    /**
     * Get a task definition by name, including its embedded subtypes.
     *
     * @param name
     *          Name of requested task definition
     
     * @return TaskDefinition for specified name.
     *
     * @throws GarrefenException
     * @see com.garrefen.object.TaskDefinition
     */
    public TaskDefinition getTaskDefinition( String name )
            throws GarrefenException
    {
        Map options = new HashMap();

        // Force inclusion of embedded subtypes.
        options.put( "subtypes", "true" );

        return (TaskDefinition) _internal.getObject(Type.TASK_DEFINITION, name, options );
    }

    /**
     * Start the task defined by the provided TaskDefinition.
     *
     * @param def
     *          TaskDefinition to run
     * @param variables
     *          Any variables to be passed into the task start up.
     * @param taskName
     *          The name of the task.
     * @param description
     *          The description of the task.
     * @param execMode
     *          The mode in which the task executes.
     *
     * @return The newly started task instance.
     *
     * @throws GarrefenException
     *
     * @see com.garrefen.object.TaskDefinition
     */
    public TaskInstance runTask(TaskDefinition def, Map variables, String taskName,
                                String description, TaskDefinition.ExecMode execMode)
            throws GarrefenException
    {
        final String METHOD = "runTask(TaskDefinition)";
        TRACE.entryMsg1(METHOD, "def={0}, variables={1}, taskName={2}, description={3}, execMode={4}",
                                def, variables, taskName, description, execMode);
        // Just construct requested TaskTemplate and use common runTask() method.
        TaskTemplate tt = new TaskTemplate();
        tt.setDefinition( def );
        TRACE.info3(METHOD, "variables={0}", variables);
        if (variables instanceof GenericObject) {
            tt.setVariables((GenericObject)variables);
        } else { // the case if Map.
            if (variables != null) {
                tt.setVariables(new GenericObject(variables));
            }
        }
        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "tt.getVariables()=" + tt.getVariables().toMap().toString());
        }
        tt.setTaskName( taskName );
        tt.setDescription( description );
        tt.setExecMode( execMode );

        tt.setSubject(_subject);
        TaskInstance ti = runTask(tt);
        TRACE.exit1(METHOD, ti);
        return ti;
    }

    /**
     * Run the specified task
     *
     * @param templateName
     *          String containing name of TaskTemplate to execute.
     * @param taskName
     *          String containing name of task instance.
     * @param description
     *          String containing optional description of task.
     * @param useTemplateSubject
     *          flag indicating if this task should run as the owner specified
     *          in the template, rather than the subject of the user.
     *
     * @return TaskInstance if task execution is starting up.
     *
     * @throws GarrefenException
     */
    public TaskInstance runTask(String templateName, String taskName,
                                String description, boolean useTemplateSubject )
    throws GarrefenException {
        final String METHOD = "runTask";
        TRACE.entryMsg1(METHOD, "templateName={0}, taskName={1}, description={2}, templateSubject={3}",
                                templateName, taskName, description, useTemplateSubject);
        TaskInstance task = null;
        Type type = Type.TASK_TEMPLATE;

        AuditEvent auditEvent = new AuditEvent( type, Right.EXECUTE );
        auditEvent.setSubjectInfo( _subject );
        auditEvent.setInterface( getAppName() );
        auditEvent.setObjectName( templateName );

        try {
            TaskTemplate tt = (TaskTemplate)_serverCache.getObject(type, templateName);
            auditEvent.setPersistentObject( tt );

            //Check if user has View Access Rights
            SubjectAuthCache accessPolicy = getSubjectAuthCache();
            accessPolicy.checkPermission(tt, Right.VIEW);

            //The access is granted. Need to clone the object
            //and start the task
            tt = (TaskTemplate)tt.cloneObject();

            if(taskName != null) {
                tt.setTaskName(taskName);
            }

            if(description != null) {
                tt.setDescription(description);
            }

            if(!useTemplateSubject) {
                tt.setSubject(_subject);
                tt.setOwner(null);
            } else {
                tt.setOwner(getUser());
            }

            //launch the task.
            tt.setVariable("loginApplication", getAppName());
            task = _taskman.launchTask(tt);

        } catch (WSAuthorizationException auth) {
            auditEvent.setErrorString( auth.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "IP" );
            _eventlogger.logEvent(auditEvent);
            throw ( auth );
        } catch (GarrefenException e) {
            auditEvent.setErrorString( e.toString() );
            auditEvent.setReason( "DA" );
            auditEvent.setStatus("Failure");
            _eventlogger.logEvent(auditEvent);
            throw ( e );
        }

        //Success
        _eventlogger.logEvent(auditEvent);

        TRACE.exit1(METHOD, task);
        return task;
    }

    public RepositoryResult getTaskInstances(TaskState state, String user, String name)
    throws GarrefenException {
        RepositoryResult rr = null;
        QueryResult qr = _taskman.getTaskInstances(state, user, name);
        rr = _internal.getRepositoryResult(qr);
        return rr;
    }

    /**
     * Suspend the specified task
     *
     * @param task
     *            String identifying the TaskInstance to suspend.
     *
     * @throws GarrefenException
     */
    public void suspendTask(String task)
            throws GarrefenException {
        Type type = Type.TASK_INSTANCE;

        AuditEvent auditEvent = new AuditEvent( type, Right.MODIFY );
        auditEvent.setSubjectInfo( _subject );
        auditEvent.setObjectName( task );
        auditEvent.setInterface( getAppName() );

        try {
            PersistentObject obj = _internal.getObject( type, task );

            //Check if user has Modify Access Rights
            SubjectAuthCache accessPolicy = getSubjectAuthCache();
            accessPolicy.checkPermission( obj, Right.MODIFY );

            //The access is granted.
            _taskman.suspendTask(task, _user);
        } catch ( WSAuthorizationException auth ) {
            auditEvent.setErrorString( auth.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "IP" );
            _eventlogger.logEvent(auditEvent);
            throw ( auth );
        } catch (GarrefenException e) {
            auditEvent.setErrorString( e.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "DA" );
            _eventlogger.logEvent(auditEvent);
            throw ( e );
        }

        //Success
        _eventlogger.logEvent(auditEvent);
    }

    /**
     * Resume the specified task
     *
     * @param task
     *            String identifying the TaskInstance to resume.
     *
     * @throws GarrefenException
     */
    public void resumeTask(String task)
            throws GarrefenException {
        Type type = Type.TASK_INSTANCE;

        AuditEvent auditEvent = new AuditEvent( type, Right.MODIFY );
        auditEvent.setSubjectInfo( _subject );
        auditEvent.setObjectName( task );
        auditEvent.setInterface( getAppName() );

        try {
            PersistentObject obj = _internal.getObject( type, task );

            //Check if user has Modify Access Rights
            SubjectAuthCache accessPolicy = getSubjectAuthCache();
            accessPolicy.checkPermission( obj, Right.MODIFY );

            //The access is granted.
            _taskman.resumeTask(task, _user);
        } catch ( WSAuthorizationException auth ) {
            auditEvent.setErrorString( auth.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "IP" );
            _eventlogger.logEvent(auditEvent);
            throw ( auth );
        } catch (GarrefenException e) {
            auditEvent.setErrorString( e.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "DA" );
            _eventlogger.logEvent(auditEvent);
            throw ( e );
        }

        //Success
        _eventlogger.logEvent(auditEvent);
    }

    /**
     * Terminate the specified task
     *
     * @param task
     *            String identifying the TaskInstance to terminate.
     *
     * @throws GarrefenException
     */
    public void terminateTask(String task)
            throws GarrefenException {
        Type type = Type.TASK_INSTANCE;
        AuditEvent auditEvent = new AuditEvent( type, "Terminate" );
        auditEvent.setSubjectInfo( _subject );
        auditEvent.setObjectName( task );
        auditEvent.setInterface( getAppName() );

        try {
            PersistentObject obj = _internal.getObject( type, task );

            //Check if user has Modify Access Rights
            SubjectAuthCache accessPolicy = getSubjectAuthCache();
            accessPolicy.checkPermission( obj, Right.MODIFY );

            //The access is granted.
            _taskman.terminateTask(task, _user);
        } catch ( WSAuthorizationException auth ) {
            auditEvent.setErrorString( auth.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "IP" );
            _eventlogger.logEvent(auditEvent);
            throw ( auth );
        } catch (GarrefenException e) {
            auditEvent.setErrorString( e.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "DA" );
            _eventlogger.logEvent(auditEvent);
            throw ( e );
        }

        //Success
        _eventlogger.logEvent(auditEvent);
    }

    /**
     * Delete the specified task
     *
     * @param task
     *            String identifying the TaskInstance to delete.
     *
     * @throws GarrefenException
     */
    public void deleteTask(String task)
            throws GarrefenException {
        Type type = Type.TASK_INSTANCE;
        AuditEvent auditEvent = new AuditEvent( type, Right.DELETE );
        auditEvent.setSubjectInfo( _subject );
        auditEvent.setInterface( getAppName() );
        auditEvent.setObjectName( task );

        try {
            PersistentObject obj = _internal.getObject( type, task );

            //Check if user has Delete Access Rights
            SubjectAuthCache accessPolicy = getSubjectAuthCache();
            accessPolicy.checkPermission( obj, Right.DELETE );

            //Set and Log the Object name
            auditEvent.setObjectName( obj.getNameOrId() );
            //The access is granted.
            _taskman.deleteTask(task, _user);
        } catch ( WSAuthorizationException auth ) {
            auditEvent.setErrorString( auth.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "IP" );
            _eventlogger.logEvent(auditEvent);
            throw ( auth );
        } catch (GarrefenException e) {
            auditEvent.setErrorString( e.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "DA" );
            _eventlogger.logEvent(auditEvent);
            throw ( e );
        }

        //Success
        _eventlogger.logEvent(auditEvent);
    }

    /**
     * List the extended result of a task. The "justListThem" option is always
     * set before the request is passed on.
     *
     * @param task
     *          Task ID or Name to query extended results for
     * @param listOptions
     *          Options for the request; may be null.
     *
     * @return RepositoryResult of items requested
     *
     * @see #getTaskExtendedResult
     */
    public RepositoryResult listTaskExtendedResult(String task, Map listOptions)
            throws GarrefenException
    {
        if ( listOptions == null ) listOptions = new HashMap();
        listOptions.put( "justListThem", Boolean.TRUE );
        return getTaskExtendedResult( task, listOptions );
    }

    /**
     * Get the extended result of the task from the task manager.
     *
     * @param task
     *          Task ID or Name to query extended results for
     * @param listOptions
     *          Options for the request.
     *
     * @return RepositoryResult describing the extended results
     *
     * @see #listTaskExtendedResult
     */
    public RepositoryResult getTaskExtendedResult( String task, Map listOptions )
            throws GarrefenException
    {
        PersistentObject obj = _internal.getObject( Type.TASK_INSTANCE, task );

        //Check if user has View Access Rights
        getSubjectAuthCache().checkPermission( obj, Right.VIEW );

        return _taskman.getExtendedResult( task, listOptions );
    }

    /**
     * Return the extended results of the specified task within a sequence range.
     *
     * @param task
     *          Task ID or Name to query extended results for
     * @param listOptions
     *          Options for the request; may be null.
     * @param fromSequence
     *          starting index
     * @param toSequence
     *          ending index
     *
     */
    public RepositoryResult getTaskExtendedResult( String task, Map listOptions,
                                                   int fromSequence, int toSequence )
            throws GarrefenException
    {
        if ( listOptions == null ) listOptions = new HashMap();
        listOptions.put("fromSequence", new Integer(fromSequence));
        listOptions.put("toSequence", new Integer(toSequence));
        return getTaskExtendedResult(task, listOptions);
    }

    /**
     * Run the task scheduler.
     *
     * @throws WSAuthorizationException
     * @throws GarrefenException
     */
    public void runScheduler()
            throws WSAuthorizationException, GarrefenException {
        _taskman.runScheduler();
    }

    /**
     * Run the task scheduler for the specified milliseconds.
     *
     * @param runtime
     *          Millisecond lifetime of the scheduler.
     *
     * @throws WSAuthorizationException
     * @throws GarrefenException
     */
    public void runScheduler(long runtime)
            throws WSAuthorizationException, GarrefenException {
        _taskman.runScheduler(runtime);
    }

    /**
     * Stop the task scheduler.
     * @throws GarrefenException
     * @throws WSAuthorizationException
     */
    public void stopScheduler()
            throws WSAuthorizationException, GarrefenException {

        _taskman.stopScheduler();

    }

    /**
     * Start the task scheduler.
     * @throws GarrefenException
     * @throws WSAuthorizationException
     */
    public void startScheduler()
            throws WSAuthorizationException, GarrefenException {
        _taskman.startScheduler();
    }

    /**
     * Sets the cycle time for the scheduler.
     * @param state is the state that the cycle time will be set on
     * @param seconds number of seconds between monitor cycles.
     */
    public void setSchedulerCycleTime(TaskState state, int seconds) {
        _taskman.setSchedulerCycleTime(state, seconds);
    }

    /**
     * Return a list of WorkItems owned by the current user.
     *
     * @return List of WorkItem
     */
    public WorkItem[] getWorkItems()
    throws WSAuthorizationException, ItemNotFound, GarrefenException {
        return getWorkItems(null);
    }

    /**
     * Returns list of workItems owned by the specified user.
     *
     * @param user - Username of workItems to retrieve.
     * @return List of Work Items
     */
    public WorkItem[] getWorkItems(String user)
    throws WSAuthorizationException, ItemNotFound, GarrefenException {
        WorkItem[] list = null;
        WorkItem[] tmp = null;
        if ( user == null ) {
            user = _subject.getName();
            list = _workflow.getWorkItems( _subject, user );
        } else {
            ArrayList tmpList = new ArrayList();
            tmp = _workflow.getWorkItems( _subject, user );

            if ( tmp != null ) {
                for ( int i = 0; i < tmp.length; i++ ) {
                    Permission perm = new Permission( Type.WORK_ITEM, Right.VIEW );
                    if ( _accessPolicy.accessAllowed( _subject, perm, tmp[i] ) ) {
                        tmpList.add( tmp[i] );
                    }
                }
            }
            if (tmpList.size() > 0) {
                list = new WorkItem[tmpList.size()];
                list = (WorkItem[])tmpList.toArray( list );
            }
        }

        return list;
    }

    /**
     * Returns an iterator over the WorkItems owned by the specified user.
     *
     * @param user - Username of workItems to retrieve.
     * @return RepositoryResult
     */
    public RepositoryResult listWorkItems(String user)
            throws WSAuthorizationException, ItemNotFound, GarrefenException
    {
        RepositoryResult rr = null;
        RepositoryResult tmp;
        if ( user == null ) {
            user = _subject.getName();
            rr = _workflow.listWorkItems( _subject, user );
        } else {
            tmp = _workflow.listWorkItems( _subject, user );
            rr = getSubjectAuthCache().getAuthorizedResult(tmp, true, null);
        }
        return rr;
    }

    /**
     * Retrieve specific work item.
     *
     * @param id
     *          String containing unique work item identifier
     *
     * @return WorkItem object from repository
     *
     * @throws WSAuthorizationException
     * @throws ItemNotFound
     * @throws GarrefenException
     */
    public WorkItem getWorkItem( String id )
            throws WSAuthorizationException, ItemNotFound, GarrefenException {
        WorkItem item = (WorkItem)_repo.get( Type.WORK_ITEM, id );
        getSubjectAuthCache().checkPermission(item, Right.VIEW);
        return item;
    }

    /**
     * Approve a WorkItem
     *
     * @param id
     *            WorkItem Id to approve.
     *
     * @throws GarrefenException
     */
    public void approveWorkItem(String id )
            throws GarrefenException {

        WorkItem item = null;
        AuditEvent auditEvent = new AuditEvent( Type.WORK_ITEM, Right.APPROVE ) ;
        auditEvent.setSubjectInfo( this._subject );
        auditEvent.setInterface( getAppName() );

        try {
            item = (WorkItem)_serverCache.getObject( Type.WORK_ITEM, id );
            auditEvent.setPersistentObject( item ) ;

            SubjectAuthCache accessPolicy = getSubjectAuthCache();
            accessPolicy.checkPermission(item, Right.MODIFY);

            try {
                item = (WorkItem)checkoutObject(Type.WORK_ITEM, id);
            } catch (LockedByAnother ex) {
                throw ex;
            }

            // Set process flag to indicate this workitem was approved.
            item.setVariable("APPROVAL", "true");
            item.setComplete(true);
            // Record who actually approved the request.
            item.setVariable("ACTUAL_APPROVER", getUser());

            checkinObject(item);

        } catch ( ItemNotFound e ) {
            // Do not log ItemNotFound
            return;
        } catch ( WSAuthorizationException auth ) {
            auditEvent.setErrorString( auth.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "IP" );
            auditEvent.setObjectName( item );
            auditEvent.addParameter( "Owner", item.getOwner() );
            auditEvent.addParameter( "Process", item.getProcessName() );
            auditEvent.addParameter( "Case", item.getTaskRef().getId() );
            auditEvent.addParameter( "Activity", item.getActivityName() );
            _eventlogger.logEvent( auditEvent );
            throw auth;
        } catch ( GarrefenException e ) {
            auditEvent.setErrorString( e.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "DA" );
            auditEvent.setObjectName( item );
            auditEvent.addParameter( "Owner", item.getOwner() );
            auditEvent.addParameter( "Process", item.getProcessName() );
            auditEvent.addParameter( "Case", item.getTaskRef().getId() );
            auditEvent.addParameter( "Activity", item.getActivityName() );
            _eventlogger.logEvent( auditEvent );
            throw e;
        }
    }


    /**
     * Reject a WorkItem
     *
     * @param id
     *            WorkItem Id to reject
     *
     * @throws WSAuthorizationException
     * @throws ItemNotFound
     * @throws GarrefenException
     */
    public void rejectWorkItem(String id)
            throws WSAuthorizationException, ItemNotFound, GarrefenException
    {
        WorkItem item = null;
        AuditEvent auditEvent = new AuditEvent( Type.WORK_ITEM, Right.REJECT ) ;
        auditEvent.setSubjectInfo( this._subject );
        auditEvent.setInterface( getAppName() );

        try {
            item = (WorkItem)_serverCache.getObject( Type.WORK_ITEM, id );
            auditEvent.setPersistentObject( item ) ;

            getSubjectAuthCache().checkPermission(item, Right.MODIFY);

            item = (WorkItem)checkoutObject(Type.WORK_ITEM, id);

            // Set process flag to indicate this workitem was not approved
            item.setVariable("APPROVAL", "false");
            item.setComplete(true);
            // Record who actually acted on the request.
            item.setVariable("ACTUAL_APPROVER", getUser());
            checkinObject(item);

        } catch ( ItemNotFound e ) {
            // Do not log ItemNotFound
            return;
        } catch ( WSAuthorizationException auth ) {
            auditEvent.setErrorString( auth.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "IP" );
            auditEvent.setObjectName( item );
            auditEvent.addParameter( "Owner", item.getOwner() );
            auditEvent.addParameter( "Process", item.getProcessName() );
            auditEvent.addParameter( "Case", item.getTaskRef().getId() );
            auditEvent.addParameter( "Activity", item.getActivityName() );
            _eventlogger.logEvent( auditEvent );
            throw auth;
        } catch ( GarrefenException e ) {
            auditEvent.setErrorString( e.toString() );
            auditEvent.setStatus("Failure");
            auditEvent.setReason( "DA" );
            auditEvent.setObjectName( item );
            auditEvent.addParameter( "Owner", item.getOwner() );
            auditEvent.addParameter( "Process", item.getProcessName() );
            auditEvent.addParameter( "Case", item.getTaskRef().getId() );
            auditEvent.addParameter( "Activity", item.getActivityName() );
            _eventlogger.logEvent( auditEvent );
            throw e;
        }
    }


    /**
     * Creates and commits a change to a user
     *
     * @param userdef The WSUser to be provisioned
     * @return result of provisioning results stored as a GarrefenResult
     */
    public GarrefenResult provision(WSUser userdef)
        throws MissingAttribute, PolicyViolation, GarrefenException
    {
        GarrefenResult result = null;

        // Clone it since we'll be setting the cache.
        userdef = (WSUser)userdef.cloneObject();
        userdef.setCache(_serverCache);
        AuditEvent auditEvent = new AuditEvent(userdef, Right.PROVISION);
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setInterface(getAppName());

        try {
            // Do an authorization check
            List ogrefs = userdef.getMemberObjectGroupRefs();

            if (ogrefs != null) {
                for (int i = 0, n = ogrefs.size(); i < n; i++) {
                    ObjectRef ref = (ObjectRef)ogrefs.get(i);
                    _accessPolicy.checkPermission(_subject,
                                                  new Permission(Type.USER,
                                                                 Right.CREATE),
                                                  ref);
                }
            }
            
            ProvisioningOptions ops = new ProvisioningOptions();
            ops.setSubject(_subject);
            ops.setUser(userdef);
            ops.setLoginAppName(getAppName());
            result = _provisioner.provision(ops);
        } catch (WSAuthorizationException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("IP");
            _eventlogger.logEvent(auditEvent);
            throw e;
        } catch (GarrefenException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("DA");
            _eventlogger.logEvent(auditEvent);
            throw e;
        }

        logResultErrors(result, Type.USER, userdef.getName(), Right.PROVISION);

        return result;
    }

    /**
     * ChangeAdminPassword
     * This api is defined separately instead of reusing changePassword.
     * @param name user Name of the admin
     * @param newPassword password for the admin
     */
    public void changeAdminPassword(String name, EncryptedData newPassword)
        throws GarrefenException
    {
        // Get the WSUser object for this admin.
        WSUser adm = (WSUser)getObject(Type.USER, name);

        AuditEvent auditEvent = new AuditEvent(adm, Right.CHANGE_PASSWORD);
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setInterface(getAppName());
        try {
            // Do an authorization check
            getSubjectAuthCache().checkPermission(adm, Right.CHANGE_PASSWORD);
            boolean locked = false;
            WSUser admin = (WSUser)_repo.checkout(Type.USER, name, _user);
            try {
                locked = true;
                admin.setPassword(newPassword);
                _repo.checkin(admin, _user);
                locked = false;
            } finally {
                if ( locked )
                    _repo.unlock(Type.USER, name, _user);
            }
        } catch (WSAuthorizationException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("IP");
            _eventlogger.logEvent(auditEvent);
            throw e;
        } catch (GarrefenException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("DA");
            _eventlogger.logEvent(auditEvent);
            throw e;
        }

        _eventlogger.logEvent(auditEvent);
    }

    /**  ReProvisions all members of an ObjectGroup with the given name and scope.
     * 
     * This api can only be used to reprovision a set of users. It can not be used to
     * provision a set of non-users.
     *
     * @param objectGroupName The name of the object group
     * @param scope The scope will be used to determine which objects are
     * members of the group and which are not.
     * @param getUserFromResources whether to fetch the user's accounts from the resources
     * @return The result of the provisioning operation.
     * @throws PolicyViolation
     * @throws GarrefenException
     */
    public GarrefenResult reProvision(String objectGroupName,
                                     Session.Scope scope,
                                     boolean getUserFromResources)
        throws PolicyViolation, GarrefenException
    {
        GarrefenResult allResults = new GarrefenResult();
        GarrefenResult result = null;

        // Get the members of this object group
        String[] users = getObjectNamesInObjectGroup(objectGroupName,
                                                     Type.USER,
                                                     scope);

        if ((users != null) && (users.length > 0)) {
            for (int i = 0; i < users.length; i++) {
                result = reProvision(users[i], getUserFromResources);
                allResults.assimilate(result);
            }
        }
        return allResults;
    }

    
    /**  
     * ReProvisions a user.
     *
     * @param userName The name or id of the user
     * @param getUserFromResources whether to fetch the user's accounts from the resources
     * @return The result of the provisioning operation.
     * @throws PolicyViolation
     * @throws GarrefenException
     */
    public GarrefenResult reProvision(String userName, boolean getUserFromResources)
        throws PolicyViolation, GarrefenException
    {        
        ProvisioningOptions ops = new ProvisioningOptions();
        ops.setUserName(userName);
        ops.setSubject(_subject);
        ops.setFetchAccounts(getUserFromResources);
        return reProvision(ops);
    }
    
    /**
     * Submits the provisioning of the user options to the server.
     * @param ops the options needed for provisioning
     * @return result of provisioning results stored as a GarrefenResult
     * @throws PolicyViolation
     * @throws GarrefenException
     */
    public GarrefenResult reProvision(ProvisioningOptions ops)
        throws PolicyViolation, GarrefenException
    {
        GarrefenResult result = null;

        MethodTimer mt = new MethodTimer("reProvision", this.getClass());

        Map createOptions = new HashMap();
        createOptions.put("process", "updateUser");

        // Bypass view authorization while creating the view.
        boolean authz = _viewMaster.isAuthorized();
        _viewMaster.setAuthorized(true);

        GenericObject view = null;
        try {
            view = createView ("ProcessViewer", createOptions);
        } finally {
            _viewMaster.setAuthorized(authz);
        }

        // Convert the ProvisioningOptions to a Map
        Map options = ops.toMap();
        
        // Wrap the map in a GenericObject for the view
        options = new GenericObject(options);
        view.put("options", options);

        // Set a task name for the process viewer
        String taskName = "Updating " + ops.getUserName();
        view.put("task.taskName", taskName);

        // Bypass view authorization while checking in the view.
        _viewMaster.setAuthorized(true);
        try {
            result = checkinView(view, null);
        } finally {
            _viewMaster.setAuthorized(false);
        }

        mt.exit(false);

        return result;
    }
    
    /**
     * ReProvisions a user directly through the provisioner.
     * 
     * @param ops the options needed for provisioning
     * @return result of re-provisioning
     * @throws PolicyViolation
     * @throws GarrefenException
     */
    public GarrefenResult reProvisionImmediate(ProvisioningOptions ops)
        throws PolicyViolation, GarrefenException
    {
        GarrefenResult result = null;

        String userName = null;
        if (ops.getUser() != null)
            userName = ops.getUser().getName();
        else
            userName = ops.getUserName();
        if (userName == null) {
            throw new GarrefenException(new Message("SES_SERVER_MISSING_USER_NAME", null));            
        }

        AuditEvent auditEvent = new AuditEvent(Type.USER, Right.MODIFY);
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setObjectName(userName);
        auditEvent.setInterface(getAppName());

        try {
            Permission p = new Permission(Type.USER, Right.CREATE);
            _accessPolicy.checkPermission(_subject, p, Type.USER, userName);
            
            ops.setSubject(_subject);

            result = _provisioner.reProvision(ops);
        } catch (WSAuthorizationException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("IP");
            _eventlogger.logEvent(auditEvent);
            throw e;
        } catch (GarrefenException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("DA");
            _eventlogger.logEvent(auditEvent);
            throw e;
        }
        
        return result;
    }

    /**
     * Deletes the accounts of the user with the given name through
     * the process viewer.
     *
     * @param userName The name or id of the user
     * @return result of the view checkin stored as a GarrefenResult
     */

    public GarrefenResult deProvision(String userName)
        throws GarrefenException
    {
        GarrefenResult result = null;

        Map createOptions = new HashMap();
        createOptions.put("process", "deleteUser"); 

        // Bypass view authorization while creating the view.
        boolean authz = _viewMaster.isAuthorized();
        _viewMaster.setAuthorized(true);

        GenericObject view = null;
        try {
            view = createView ("ProcessViewer", createOptions);
        } finally {
            _viewMaster.setAuthorized(authz);
        }

        // The account id goes at the top level of the view
        view.put("accountId", userName);

        // Options are passed as a GenericObject
        GenericObject options = new GenericObject();
        options.put("deleteAccounts", "true");
        view.put("options", options);

        // Set a task name for the process viewer
        String taskName = "Deleting accounts for " + userName;
        view.put("task.taskName", taskName);

        // Bypass view authorization while checking in the view.
        _viewMaster.setAuthorized(true);
        try {
            result = checkinView(view, null);
        } finally {
            _viewMaster.setAuthorized(false);
        }

        return result;
    }

    public GarrefenResult deProvisionImmediate(String userName)
        throws GarrefenException
    {
        GarrefenResult result = null;

        AuditEvent auditEvent = new AuditEvent(Type.USER, Right.PROVISION);
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setObjectName(userName);
        auditEvent.setInterface(getAppName());

        try {
            // Do an authorization check
            _accessPolicy.checkPermission(_subject, 
                                          new Permission(Type.USER, 
                                                         Right.DELETE),
                                          Type.USER, userName);
            
            ProvisioningOptions ops = new ProvisioningOptions();
            ops.setUserName(userName);
            ops.setSubject(_subject);
            ops.setLoginAppName(getAppName());
            result = _provisioner.deProvision(ops);
            
        }  catch (WSAuthorizationException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("IP");
            _eventlogger.logEvent(auditEvent);
            throw e;
        }  catch (GarrefenException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("DA");
            _eventlogger.logEvent(auditEvent);
            throw e;
        }

        logResultErrors(result, Type.USER, userName, Right.PROVISION);
        _eventlogger.logEvent(auditEvent);

        return result;
    }

    /**
     * Deletes all accounts of all members of an ObjectGroup with the given name and scope.
     *
     * @param objectGroupName The name of the object group
     * @param scope The scope will be used to determine which objects are
     * members of the group and which are not.
     * @return The result of the provisioning operation.
     * @throws PolicyViolation
     * @throws GarrefenException
     */
    public GarrefenResult deProvision(String objectGroupName,
                                     Session.Scope scope)
        throws PolicyViolation, GarrefenException
    {
        GarrefenResult allResults = new GarrefenResult();
        GarrefenResult result = null;

        // Get the members of this object group
        String[] users = getObjectNamesInObjectGroup(objectGroupName, 
                                                     Type.USER, scope);

        if ((users != null) && (users.length > 0)) {
            for (int i = 0; i < users.length; i++) {
                result = deProvision(users[i]);
                allResults.assimilate(result);
            }
        }
        
        return allResults;
    }

    /**
     * Delete the user with the given name.
     * It does the delete through the process viewer.
     *
     * @param userName The name or id of the user.
     * @param force Force the deletion
     * @return result of the view checkin stored as a GarrefenResult
     */
    public GarrefenResult deleteAccount(String userName, boolean force) 
        throws DeprovisionRequired, GarrefenException
    {
        GarrefenResult result = null;

        // See if the user requesting that this delete be done
        // has authority to do it.
        PersistentObject obj = _repo.get(Type.USER, userName);
        try {
            getSubjectAuthCache().checkPermission(obj, Right.DELETE);
        } catch (WSAuthorizationException e) {
            AuditEvent auditEvent = new AuditEvent(userName, Right.DELETE);
            auditEvent.setSubjectInfo(_subject);
            auditEvent.setObjectType(Type.USER);
            auditEvent.setObjectName(userName);
            auditEvent.setInterface(getAppName());
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("IP");
            _eventlogger.logEvent(auditEvent);
            throw e;
        }

        // Check whether the subject is deleting itself, by id and by name
        boolean selfDelete = false;

        if (PersistentObject.isId(userName)) {
            WSUser user = (WSUser)_serverCache.getObjectIfExists(Type.USER, userName);
            WSUser subj = (WSUser)_serverCache.getObjectIfExists(Type.USER, getUser());
            String userId = user.getId();
            String subjId = subj.getId();

            if ((userId != null) && (subjId != null) && userId.equals(subjId)) {
                selfDelete = true;
            }
        }

        String subjName = getSubject().getName();
        if ((userName != null) && 
            (subjName != null) &&  
            (userName.equals(subjName))) {
            selfDelete = true;
        }

        // Create the view
        Map createOptions = new HashMap();
        createOptions.put("process", "deleteUser");        
        GenericObject view = null;
        
        // Bypass view authorization while creating the view.
        boolean authz = _viewMaster.isAuthorized();
        _viewMaster.setAuthorized(true);
        try {
            view = createView ("ProcessViewer", createOptions);
        } finally {
            _viewMaster.setAuthorized(authz);
        }

        view.put("accountId", userName);

        // Options are passed as a GenericObject
        GenericObject options = new GenericObject();
        view.put("options", options);
        
        // The user object itself is only deleted when it is not the subject's own
        if (!selfDelete) {
            options.put("deleteUser", "true");
        }
        if (force && !selfDelete) { 
            options.put("forceDelete", "true");
        }

        // Set a task name for the process viewer
        String taskName = "Deleting " + userName;
        view.put("task.taskName", taskName);

        // Bypass view authorization while checking in the view.
        _viewMaster.setAuthorized(true);
        try {
            result = checkinView(view, null);
        } finally {
            _viewMaster.setAuthorized(false);
        }

        // A subject may not delete its own user object.
        if (selfDelete) {

            throw new WSAuthorizationException(new Message("SES_DELETE_OWN_USER_ERROR", null));
        }

        return result;
    }

    /**
     * Delete the user with the given name.
     * It does the delete immediately.
     *
     * @param userName The name of the object.
     * @param force Forces the deletion
     */
    public void deleteAccountImmediate(String userName, boolean force)
        throws DeprovisionRequired, GarrefenException
    {
        PersistentObject obj = _repo.get(Type.USER, userName);
        String id = obj.getId();

        // See if the user requesting that this delete be done
        // has authority to do it.
        try {
            getSubjectAuthCache().checkPermission(obj, Right.DELETE);
        } catch (WSAuthorizationException e) {
            AuditEvent auditEvent = new AuditEvent(userName, Right.DELETE);
            auditEvent.setSubjectInfo(_subject);
            auditEvent.setObjectType(Type.USER);
            auditEvent.setObjectName(userName);
            auditEvent.setInterface(getAppName());
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("IP");
            _eventlogger.logEvent(auditEvent);
            throw e;
        }

        LockInfo curlock = _repo.getLockInfo(Type.USER, id);

        // Lock the user unless this session already holds the lock
        boolean lockedHere = false;
        if (curlock == null) {
            _repo.lock(Type.USER, id, _user);
            lockedHere = true;
        } else if (!curlock.isLockedBy(_user)) {
            Object[] args = { curlock.getLockedBy() };
            throw new LockedByAnother(new Message("SES_OBJECT_LOCKED", args));
        }

        try {
            ProvisioningOptions ops = new ProvisioningOptions();
            ops.setUserName(userName);
            ops.setSubject(_subject);
            ops.setLoginAppName(getAppName());
            ops.setForceDelete(force);
            _provisioner.deleteAccount(ops);
        } catch (WSAuthorizationException e) {

            if (lockedHere) {
                _repo.unlock(Type.USER, id, _user);
            }
            throw e;

        }  catch (GarrefenException e) {

            if (lockedHere) {
                _repo.unlock(Type.USER, id, _user);
            }
            throw e;
            
        }
    }

    /**
     * Changes the password for the current user
     * @param newPassword a new password stored as an EncryptedData class
     * @return result of changing password stored as a GarrefenResult
     */
    public GarrefenResult changePassword(EncryptedData newPassword) 
        throws GarrefenException
    {
        GarrefenResult result = null;
        boolean isAdmin = isAdminSubject();

        AuditEvent auditEvent = new AuditEvent(Type.USER, 
                                               Right.CHANGE_PASSWORD);
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setObjectName(_subject.getName());
        auditEvent.setInterface(getAppName());

        try {
            if ((newPassword == null) || (newPassword.length() == 0)) {
                Message msg = 
                    new Message("SES_PASSWORD_EMPTY", null);
                throw new GarrefenException(msg);
            }

            if (!isAdmin) {
                throw new GarrefenException(new Message("SES_PASSWORD_CHANGE_ERROR", null));
            }
        
            boolean locked = false;
            PersistentObject obj = 
                _repo.checkout(Type.USER, _user, _user);
            try {
                locked = true;
                WSUser user = (WSUser)obj;
                user.setPassword(newPassword);
                user.setPasswordChanged(true);
                _repo.checkin(obj, _user);
                locked = false;
            } finally {
                if ( locked ) _repo.unlock(Type.USER, _user, _user);
            }
        } catch (GarrefenException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("DA");
            _eventlogger.logEvent(auditEvent);
            throw e;
        }

        _eventlogger.logEvent(auditEvent);

        return result;
    }

    /**
     * Executes a specific rule.
     *
     * @see com.garrefen.session.Session#callRule
      */
    public Object callRule(ExState state, String name, Map args) 
        throws GarrefenException
    {
        Object value = null;

        if (name != null) {

            // Look the rule up in the session cache
            Rule rule = Rule.findRule(_cache, name);

            if (rule == null) {
                Object[] margs = { name };
                throw new GarrefenException(new Message("SES_UNRESOLVED_RULE",
                                                    margs));
            }
 
            // References made by the rule are resolved through the rule resolver
            state.setPrimaryResolver(_ruleResolver);

            _ruleResolver.pushRule(rule);

            try {
                value = rule.eval(state, args);
            } finally {
                _ruleResolver.popRule();
                state.setPrimaryResolver(null);
            }

        }

        return value;
    }

    /**
     * Resolves rules for the subject.
     */
    private class RuleResolver
        implements ExResolver
    {
        List _stack;

        public Object resolveReference(ExState state, String name)
            throws GarrefenException
        {
            Object value = ExResolver.PASS;

            // "context" is bound to the LocalSession when no rule runs as
            // another user, or to the internal session when a rule runs
            // as Configurator.
            if ("context".equals(name)) {
                ObjectRef ref = getRunAsUser();
                if (ref == null) {
                    value = LocalSession.this;
                } else if (ref.getId().equals("#ID#Configurator")) {
                    value = _internal;
                }
            }

            return value;
        }

        public void buildVariables(Variables variables)
        {
            boolean hardNull = false;

            Object value = null;
            ObjectRef ref = getRunAsUser();
            if (ref == null) {
                value = LocalSession.this;
                hardNull = true;
            } else {
                if (ref.getId().equals("#ID#Configurator")) {
                    value = _internal;
                    hardNull = true;
                }
            }
            
            VariableInfo vi = new VariableInfo("context", value, null, true);
            variables.addIfNotDefined(vi, hardNull);
        }

        public Object resolveCall(ExState state, String name, List args)
            throws GarrefenException
        {
            return ExResolver.PASS;
        }

        public Map getRuleArguments()
        {
            return null;
        }

        public void pushRule(Rule r)
        {
            if (_stack == null) {
                _stack = new ArrayList();
            }

            _stack.add(r);
        }

        public void popRule()
        {
            if ((_stack != null) && (_stack.size() > 0)) {
                _stack.remove(_stack.size() - 1);
            }
        }

        /**
         * Gets the user ref in effect for the rule.
         */
        public ObjectRef getRunAsUser()
        {
            // Walk the stack looking for a rule that binds a run-as user.
            ObjectRef ref = null;

            if (_stack != null) {

                for (int i = 0;
                     (i < _stack.size() && ref == null);
                     i++) {
                    Rule r = (Rule)_stack.get(i);
                    ref = r.getRunAsRef();
                }
            }

            return ref;
        }

        public boolean isAuthorized(PersistentObject obj)
        {
            boolean authorized = false;

            if (_stack != null) {

                // The object is authorized if any rule on the stack
                // lists it in its access list.
                for (int i = 0;
                     (i < _stack.size() && !authorized);
                     i++) {

                    Rule r = (Rule)_stack.get(i);

                    List acl = r.getAccessList();
                    if (acl != null) {

                        for (int j = 0;
                             (j < acl.size() && !authorized);
                             j++) {
            
                            ObjectRef ref = (ObjectRef)acl.get(j);
                            authorized = obj.getId().equals(ref.getId());
                        }
                    }
                }
            }

            return authorized;

        }

        public Object resolveRule(ExState state, String name, Map args)
            throws GarrefenException
        {
            Object value = null;

            Rule parent = null;
            if ((_stack != null) && (_stack.size() > 0)) {
                parent = (Rule)_stack.get(0);
            }

            Rule rule = Rule.findRule(_serverCache, name, parent);

            if (rule == null) {
                Object[] margs = { name };
                throw new GarrefenException(new Message("SES_UNRESOLVED_RULE", 
                                                    margs));
            }

            // A rule belonging to a library is authorized through the
            // library's container.
            PersistentObject container = rule;
            Library lib = rule.getLibrary();
            if (lib != null) {
                container = lib.getContainer();
            }

            if (container != null) {
                boolean authorized = isAuthorized(container);
                if (!authorized) {
                    getSubjectAuthCache().checkPermission(container, 
                                                          Right.VIEW);
                }
            }

            value = rule.eval(state, args);

            return value;
        }
    }

    /**
     * Loads a user or set of users.
     *
     * Running the load is a synchronous operation.
     * @param config The configuration for the load
     * @param monitor A way to monitor activity using the load
     */
    public GarrefenResult load(LoadConfig config, Monitor monitor)
      throws GarrefenException
    {
        GarrefenResult result = null;

        AuditEvent auditEvent = new AuditEvent(Type.USER, "Load");
        auditEvent.setSubjectInfo(_subject);
        auditEvent.setObjectName("Users");
        auditEvent.setInterface(getAppName());

        try {
            // Ensure that this subject is allowed to load users:
            _accessPolicy.checkPermission(_subject, 
                                          new Permission(Type.USER, 
                                                         Right.IMPORT),
                                          ObjectGroup.Top);
            
            // Create a loader that runs with the internal session.
            Loader ldr = new Loader(_internal);
            result = ldr.load(config, monitor, _subject);
        } catch (WSAuthorizationException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("IP");
            _eventlogger.logEvent(auditEvent);
            throw e;
        } catch (GarrefenException e) {
            auditEvent.setErrorString(e.toString());
            auditEvent.setStatus("Failure");
            auditEvent.setReason("DA");
            _eventlogger.logEvent(auditEvent);
            throw e;
        }

        logResultErrors(result, Type.USER, null, "Load");
        _eventlogger.logEvent(auditEvent);

        return result;
    }


    /*
     * Set a session level option.
     */
    public void setOption( String option, String value ) throws GarrefenException {

        // A null or unrecognized option is ignored without error.
        if ( option != null ) {
            if ( option.equals( "testNotifier" ) ) {
                Notifier.setTestNotifier( value );
            } else if ( option.equals( "testNotificationFile" ) ) {
                Notifier.setTestFile( value );
            } else if ( option.equals( "trace" ) ) {
                // Tracing is on only for the exact string "true". Null or any other value,
                // including "TRUE", turns it off.
                boolean trace = (value != null && value.equals( "true" ));
                _taskman.setTrace( trace );
            }
        }
    }

    /*
     * Clears all options on this session.
     */
    public void resetOptions() {
        // Clears the test notifier, the test file and the time override. The trace flag set by
        // setOption is left as it is.
        Notifier.setTestNotifier( null );
        Notifier.setTestFile( null );
        // Null removes any time override.
        setCurrentTime( null );
        _taskman.restoreSchedulerCycleTimes();
    }

    /*
     * Clear this session's local cache.
     */
    public void clearCache() throws GarrefenException {

        // Only this session's cache is cleared. The server-wide cache is kept.
        _cache.clear();
    }

    /*
     * Clear the server side cache.
     */
    public void clearServerCache() throws GarrefenException {

        // The server-wide cache is shared beyond this session, so clearing it affects more than
        // this one.
        _serverCache.clear();
    }

    public void clearListCache( Type type, String ogNameOrId ) throws GarrefenException {
        Server.clearListCache( type, ogNameOrId );
    }

    /*
     * Returns the application name associated with this session or null if none.
     */
    public String getAppName() {
        return (_loginInfo != null) ? _loginInfo.getAppName() : null;
    }

    /*
     * Returns the login module group of this session's login, or null if none.
     */
    public ObjectRef getLoginModGrp() {
        return (_loginInfo != null) ? _loginInfo.getLoginModGrp() : null;
    }

    /*
     * Return the modification time of the type.
     */
    public long getModificationCounter( Type type ) throws GarrefenException {

        // This is the repository's last change time for the type, not a count of changes.
        return _repo.getLastChangeTime( type );
    }

    /*
     * Get the status of this server
     */
    public String getStatus() {

        StringBuffer sb = new StringBuffer();
        sb.append( "<Report>\n" );
        sb.append( "<preamble>\n" );
        sb.append( "<title>System Status Report</title>\n" );
        sb.append( "</preamble>\n" );

        // Failures are written into the report as an escaped ERROR section, so the closing tag is
        // still appended and the XML stays well formed.
        try {
            _taskman.getStatus( sb );
            XmlParser.getStatus( sb );
        } catch ( Exception e ) {
            sb.append( "<section><title>ERROR</title>\n" );
            sb.append( "<p>" );
            // Escaping keeps markup characters in the exception text from breaking the report XML.
            sb.append( XmlUtil.escape( e.toString() ) );
            sb.append( "</p>\n" );
            sb.append( "</section>\n" );
        }
        sb.append( "</Report>\n" );

        return sb.toString();
    }

    /*
     * Dump the contents of the caches in this session.
     */
    public void dump() {

        // Output goes to standard output through println, not to the caller.
        String xml = getStatus();
        println( xml );

        println( "*** SESSION CACHE ***" );
        xml = _cache.toXml();
        println( xml );

        println( "*** SERVER CACHE ***" );
        xml = _serverCache.toXml();
        println( xml );
    }

    /*
     * Prints a string to the current output device.
     */
    public void println( String msg ) {
        System.out.println( msg );
    }

    /*
     * Sets the current time of the server. This is just an alias for
     * _provisioner.setCurrentTime().
     */
    public void setCurrentTime( Date d ) {
        _provisioner.setCurrentTime( d );
    }

    /*
     * Returns a list of string arrays. The first element in each array is the name of
     * the command. The remaining elements are the names of its arguments.
     */
    public ArrayList getDebugCommands() throws GarrefenException {

        // Each entry is a command name followed by its argument labels. A command the subject is
        // not allowed to use is left out rather than reported as an error.
        ArrayList list = new ArrayList();

        /*
         * Get the status of this instance of the Garrefen system.
         */
        try {
            // checkSystemPermission signals denial by throwing, so the empty catch simply omits
            // the command.
            _accessPolicy.checkSystemPermission( _subject, new Permission( Type.SYSTEM, Right.VIEW ) );
            String[] getStatusCmd = { "Get Status" };
            list.add( getStatusCmd );
        } catch ( WSAuthorizationException e ) {
        }

        /*
         * Get an object by name or ID.
         */
        Type[] effTypes = _accessPolicy.getEffectiveTypes( _subject );
        boolean atLeastOne = false;
        // One type with the right is enough to offer the command. A null type array offers none of
        // these three groups.
        for ( int i = 0; (effTypes != null) && (i < effTypes.length); i++ ) {
            if ( _accessPolicy.hasRight( _subject, effTypes[i], Right.VIEW ) ) {
                atLeastOne = true;
                break;
            }
        }

        if ( atLeastOne ) {
            String[] getObjectCmd = { "Get Object", "Type", "Name or ID" };
            list.add( getObjectCmd );
        }

        /*
         * Check out an object by name or ID.
         */
        atLeastOne = false;
        for ( int i = 0; (effTypes != null) && (i < effTypes.length); i++ ) {
            if ( _accessPolicy.hasRight( _subject, effTypes[i], Right.MODIFY ) ) {
                atLeastOne = true;
                break;
            }
        }

        if ( atLeastOne ) {
            String[] checkoutObjectCmd = { "Checkout Object", "Type", "Name or ID" };
            list.add( checkoutObjectCmd );
        }

        /*
         * List objects in the repository.
         */
        atLeastOne = false;

        for ( int i = 0; (effTypes != null) && (i < effTypes.length); i++ ) {
            if ( _accessPolicy.hasRight( _subject, effTypes[i], Right.LIST ) ) {
                atLeastOne = true;
                break;
            }
        }

        if ( atLeastOne ) {
            String[] listObjectsCmd = { "List Objects", "Type" };
            String[] exportObjectsCmd = { "Export Objects", "Type" };
            String[] exportTypesetCmd = { "Export Typeset", "TypeSet" };
            list.add( listObjectsCmd );
            list.add( exportObjectsCmd );
            list.add( exportTypesetCmd );
        }

        /*
         * Display schema.
         */
        Right[] rights = getEffectiveTypeRights( getSubject(), "IDMSchemaConfig" );

        // is there anything in the rights list?
        List<Right> rightsList = Collections.emptyList();
        // Collections.emptyList and Arrays.asList cannot grow, so the fallback below builds a new
        // ArrayList before adding to it.
        if ( rights != null ) {
            rightsList = Arrays.asList( rights );
        }

        boolean viewSchemaAllowed = rightsList.contains( Right.VIEW );

        // Schema display needs VIEW on IDMSchemaConfig. Failing that, VIEW in the combined rights
        // of WarehouseQuery and WarehouseConfig is enough.
        if ( !viewSchemaAllowed ) { // fall back to the warehouse types

            rights = getEffectiveTypeRights( getSubject(), "WarehouseQuery" );

            // start with a new list
            rightsList = new ArrayList<Right>();

            if ( rights != null ) {
                rightsList.addAll( Arrays.asList( rights ) );
            }

            // also check the rights for the WarehouseConfig type
            rights = getEffectiveTypeRights( getSubject(), "WarehouseConfig" );

            if ( rights != null ) {
                rightsList.addAll( Arrays.asList( rights ) );
            }

            viewSchemaAllowed = rightsList.contains( Right.VIEW );
        }

        if ( viewSchemaAllowed ) {
            String[] displaySchemaCmd = { "Display Schema", "Schema" };
            list.add( displaySchemaCmd );
        }

        /*
         * Test Rule.
         */
        if ( _accessPolicy.hasRight( _subject, Type.RULE, Right.VIEW ) && _accessPolicy.hasRight( _subject, Type.USER, Right.VIEW ) ) {
            String[] testRuleCmd = { "Test Rule" };
            list.add( testRuleCmd );
        }

        /*
         * Snapshot.
         */
        if ( _accessPolicy.hasRight( _subject, Type.XML_DATA, Right.VIEW ) ) {
            String[] snapshotCmd = { "SnapShot" };
            list.add( snapshotCmd );
        }

        /*
         * User count.
         */
        if ( _accessPolicy.hasRight( _subject, Type.USER, Right.VIEW ) ) {
            String[] userCountCmd = { "User Count" };
            list.add( userCountCmd );
        }

        /*
         * Show MBeanInfo.
         */
        // Always there -- currently not protected from anything
        {
            // Added for every subject with no permission check.
            String[] showMBeanInfoCmd = { "Show MBeanInfo" };
            list.add( showMBeanInfoCmd );
        }

        /*
         * Clear Session Cache.
         */
        try {
            // This single SYSTEM MODIFY check gates every command up to Bulk Delete. One denial
            // drops them all.
            _accessPolicy.checkSystemPermission( _subject, new Permission( Type.SYSTEM, Right.MODIFY ) );
            String[] clearSessionCacheCmd = { "Clear Session Cache" };
            list.add( clearSessionCacheCmd );

            /*
             * Clear Server Cache.
             */
            String[] clearServerCacheCmd = { "Clear Server Cache" };
            list.add( clearServerCacheCmd );

            /*
             * Clear User Form Cache.
             */
            String[] clearUserFormCacheCmd = { "Clear User Form Cache" };
            list.add( clearUserFormCacheCmd );

            /*
             * Clear Resource Object List Cache.
             */
            String[] clearResourceCacheCmd = { "Clear Resource Object List Cache" };
            list.add( clearResourceCacheCmd );

            /*
             * Clear List Cache.
             */
            String[] clearListCacheCmd = { "Clear List Cache" };
            list.add( clearListCacheCmd );

            /*
             * Start Scheduler.
             */
            String[] startSchedulerCmd = { "Start Scheduler", "Cycle Time" };
            list.add( startSchedulerCmd );

            /*
             * Stop Scheduler.
             */
            String[] stopSchedulerCmd = { "Stop Scheduler" };
            list.add( stopSchedulerCmd );

            /*
             * Trace Scheduler.
             */
            String[] traceSchedulerCmd = { "Trace Scheduler" };
            list.add( traceSchedulerCmd );

            /*
             * Stop Tracing Scheduler.
             */
            String[] stopTracingSchedulerCmd = { "Stop Tracing Scheduler" };
            list.add( stopTracingSchedulerCmd );

            /*
             * Reload Properties.
             */
            String[] reloadPropertiesCmd = { "Reload Properties" };
            list.add( reloadPropertiesCmd );

            /*
             * Show Trace
             */
            String[] showTraceCmd = { "Show Trace" };
            list.add( showTraceCmd );

            /*
             * Show Trace List
             */
            String[] showTraceListCmd = { "Show Trace List" };
            list.add( showTraceListCmd );

            /*
             * Bulk Delete
             */
            String[] bulkDeleteCmd = { "Bulk Delete", "Type", "Organization" };
            list.add( bulkDeleteCmd );

        } catch ( WSAuthorizationException e ) {
        }

        return list;
    }

    /**
     * Returns the cache consistency number that the session uses to determine
     * whether it should clear one of its caches.
     * 
     * @return the cache consistency number that the session uses to determine whether 
     * it should clear one of its caches.
     * @throws GarrefenException on failure
     */
    public long getCacheConsistencyNumber() throws GarrefenException {
        // A null type asks for the server-wide number, which is not tied to one type.
        return _server.getCacheConsistencyNumber( null );
    }

    /**
     * Returns the cache consistency number that the session uses to determine
     * whether it should clear one of its caches. The cache consistency number
     * will change for the specified type if an object of that type has been
     * modified but will remain the same if an object of a different type has been
     * modified.
     * 
     * @return the cache consistency number that the session uses to determine whether 
     * it should clear one of its caches.
     * @throws GarrefenException on failure
     */
    public long getCacheConsistencyNumber( Type type ) throws GarrefenException {
        // The number changes only when an object of this type is modified, so a cache of one type
        // can be kept when other types change.
        return _server.getCacheConsistencyNumber( type );
    }

    /**
     * Loads an object from the server cache and returns a copy of it. The boolean
     * flags specify what to do if the object is not found or may not be viewed.
     */
    public PersistentObject loadObject( Type type, String id, boolean tolerateMissing, boolean tolerateAuthzFailure, Map options ) throws GarrefenException {

        // Every non-null result is either a clone or a fresh alias. The cached instance itself is
        // never returned, so changes made by the caller do not reach the server cache.
        PersistentObject obj = null;
        if ( tolerateMissing ) {
            obj = _serverCache.getObjectIfExists( type, id, options );
        } else {
            obj = _serverCache.getObject( type, id, options );
        }

        if ( obj != null ) {
            // The lock status is checked before any authorization test, so it runs even when the
            // caller may not view the user. The null connection means no resource is contacted.
            if ( Type.USER.equals( obj.getType() ) ) {
                // get the right method implementation for the current user subject
                obj.setRuleDrivenMembersCache( RuleDrivenMembersCaches.getCache( getSubject() ) );

                // send a null connection in since we don't need to really connect to change the status
                _internal.checkUpdateUserLockStatus( (WSUser) obj, null );
            }

            // With tolerateAuthzFailure, an object the subject may not view comes back as an alias
            // that carries only name and id. Without it, checkPermission throws instead.
            if ( tolerateAuthzFailure ) {
                boolean authorized = getSubjectAuthCache().testPermission( obj, Right.VIEW );
                if ( authorized ) {
                    obj = obj.cloneObject();
                } else {
                    // Create an alias object and populate the name and id.
                    PersistentObject alias = PersistentObject.create( type );
                    alias.setIsAlias( true );
                    alias.setName( obj.getName() );
                    RepositoryProxy.setId( alias, obj.getId() );

                    // One special case is when the object that we can't view
                    // is called 'Top' or 'All'.  Since these object are not
                    // aliases, we have to set the object group to null -- the
                    // viewer will show them as aliases.
                    if ( obj.getName().equalsIgnoreCase( "Top" ) || obj.getName().equalsIgnoreCase( "All" ) ) {
                        // Top and All are not aliases themselves. Dropping their groups makes the
                        // viewer show them as aliases.
                        alias.setMemberObjectGroups( null );
                    }

                    obj = alias;
                }
            } else {
                getSubjectAuthCache().checkPermission( obj, Right.VIEW );
                obj = obj.cloneObject();
            }

            // Get Path for Object Group if its getPath() returns null
            if ( Type.OBJECT_GROUP.equals( type ) ) {
                normalizeObjectGroup( obj );
            }
        }

        return obj;
    }

    private void normalizeObjectGroups( List objs ) throws GarrefenException {
        if ( objs != null ) {
            Iterator it = objs.iterator();
            while ( it.hasNext() ) {
                PersistentObject po = (PersistentObject) it.next();
                normalizeObjectGroup( po );
            }
        }
    }

    /**
     * Casts to ObjectGroup, so callers must pass only object-group objects. A null passes through
     * untouched. The path is filled only when it is missing, and it is then also recorded in this
     * session's cache.
     */
    private void normalizeObjectGroup( PersistentObject po ) throws GarrefenException {
        // Fill in the object group path so the viewer can display it.
        ObjectGroup org = (ObjectGroup) po;
        if ( org != null && org.getPath() == null ) {
            ViewUtil.normalizeObjectGroup( _viewMaster, org );
            _cache.addPath( org );
        }
    }

    public ArrayList loadObjects( Type type, AttributeCondition[] attrConds ) throws GarrefenException {

        ArrayList olist = null;
        ArrayList allowedlist = null;
        boolean authorized = false;
        PersistentObject object = null;

        boolean normalizeObjectGroups = Type.OBJECT_GROUP.equals( type );
        // Objects the subject may not view are dropped silently, unlike loadObject, which can
        // return aliases. The result is null, not empty, when nothing is found or allowed, except
        // for users with conditions.
        olist = _serverCache.getObjects( type, attrConds );

        if ( olist != null ) {
            for ( int i = 0; i < olist.size(); i++ ) {
                object = (PersistentObject) olist.get( i );

                // skip the Reset user
                if ( !object.getType().equals( Type.USER ) || !object.getId().equalsIgnoreCase( "#ID###Reset##" ) ) {

                    // Get Path for Object Group if its getPath() returns null
                    if ( normalizeObjectGroups ) {
                        normalizeObjectGroup( object );
                    }

                    if ( Type.USER.equals( object.getType() ) ) {
                        // get the right method implementation for the current user subject
                        object.setRuleDrivenMembersCache( RuleDrivenMembersCaches.getCache( getSubject() ) );

                        // send a null connection in since we don't need to really connect to change the status
                        _internal.checkUpdateUserLockStatus( (WSUser) object, null );
                    }

                    authorized = getSubjectAuthCache().testPermission( object, Right.VIEW );
                    if ( authorized ) {
                        if ( allowedlist == null ) {
                            allowedlist = new ArrayList();
                        }
                        allowedlist.add( object.cloneObject() );
                    }
                }
            }
        }

        // The list handed on here may still be null when no user matched directly.
        if ( Type.USER.equals( type ) && (attrConds != null) ) {
            allowedlist = (ArrayList) _internal.getRuleDrivenMemberList( type, attrConds, allowedlist, getCache() );
        }

        return allowedlist;
    }

    /**
     * Authenticate to the Resource
     * @throws GarrefenException 
     */
    public void resourceAuthenticate( String resId, HashMap loginProps ) throws GarrefenException {
        Resource res = (Resource) _serverCache.getObject( Type.RESOURCE, resId );
        // Raises SES_RESOURCE_NOT_FOUND with the id when the server cache returns no resource.
        if ( res == null ) {
            Object[] args = { resId };
            throw new GarrefenException( new Message( "SES_RESOURCE_NOT_FOUND", args ) );
        }

        // Authentication goes through the adapter proxy for the resource. Whatever it throws
        // reaches the caller.
        ResourceAdapter resAdapter = ResourceAdapterBase.getAdapterProxy( res, this );
        resAdapter.authenticate( loginProps );
    }

    /*
     * Get a resource object of the given type and id from the resource with
     * the given id.
     */
    public GenericObject getResourceObject( String resourceId, String objectType, String objectId, Map options ) throws GarrefenException {

        return _internal.getResourceObject( resourceId, objectType, objectId, options );
    }

    // List all resource objects of the specified type that are found on
    // each of the listed resources
    //
    //    options: parameter Map
    //    cacheList: If true, the list is to be cached
    //  cacheTimeout: optional timeout for the cached entry
    //  clearCacheIfExists: If true, the cached list will be cleared

    public ArrayList listResourceObjects( String objectType, ArrayList resourceList, Map options, String subjectName, boolean cacheList, long cacheTimeout, boolean clearCacheIfExists ) throws GarrefenException {
        options = convertOptions( options, cacheList, cacheTimeout, clearCacheIfExists );
        return (ArrayList) _internal.listResourceObjects( objectType, resourceList, options );
    }

    // Conversion of arguments into options
    private static Map convertOptions( Map options, boolean cacheList, long cacheTimeout, boolean clearCacheIfExists ) {
        if ( cacheList || clearCacheIfExists || cacheTimeout > 0 ) {
            if ( options == null ) {
                options = new HashMap();
            } else {
                options = new HashMap( options );
            }
            if ( cacheList ) {
                options.put( "cache", Boolean.TRUE );
            }
            if ( cacheTimeout > 0 ) {
                options.put( "cacheTimeout", new Long( cacheTimeout ) );
            }
            if ( clearCacheIfExists ) {
                options.put( "clearCache", Boolean.TRUE );
            }
        }
        return options;
    }

    // List all resource objects of the specified type that are found on the
    // resource
    //
    //    options: parameter Map
    //    cacheList: If true, the list is to be cached
    //  cacheTimeout: optional timeout for the cached entry
    //  clearCacheIfExists: If true, the cached list will be cleared

    public ArrayList listResourceObjects( String objectType, String resId, Map options, String subjectName, boolean cacheList, long cacheTimeout, boolean clearCacheIfExists ) throws GarrefenException {
        options = convertOptions( options, cacheList, cacheTimeout, clearCacheIfExists );
        return (ArrayList) _internal.listResourceObjects( objectType, resId, options );
    }

    // Clear the corresponding users and resource list cache
    public void clearResourceObjectListCache( String subjectName, String objectType, String resId ) throws GarrefenException {

        _internal.clearResourceObjectListCache( subjectName, objectType, resId );
    }

    // Clear the resource object list caches selected by the options
    public void clearResourceObjectListCache( Map options ) throws GarrefenException {

        _internal.clearResourceObjectListCache( options );
    }

    // Return resource identity (account id)
    // for the user
    public String getResourceIdentity( String subjectName, String resId ) throws GarrefenException {

        String resIdentity = null;

        // subjectName is used as the user's name or id. The first account whose resource name
        // equals resId wins, and null is returned when none matches.
        WSUser user = (WSUser) _serverCache.getObject( Type.USER, subjectName );
        ResourceInfo[] rinfos = user.getResourceInfo();
        if ( rinfos != null ) {
            for ( int i = 0; i < rinfos.length; ++i ) {
                ResourceInfo rinfo = rinfos[i];
                String resName = rinfo.getResource().getName();
                if ( resName != null && resName.equals( resId ) ) {
                    resIdentity = rinfo.getAccountId();
                    break;
                }
            }
        }
        return resIdentity;
    }

    // Get all resource objects of the specified type that are found on
    // the resource
    //
    //    options: parameter Map
    //    cacheList: If true, the objects are to be cached
    //  cacheTimeout: optional timeout for the cached entry
    //  clearCacheIfExists: If true, the cached objects will be cleared

    public List getResourceObjects( String objectType, String resId, Map options, String subjectName, boolean cacheList, long cacheTimeout, boolean clearCacheIfExists ) throws GarrefenException {
        options = convertOptions( options, cacheList, cacheTimeout, clearCacheIfExists );
        return _internal.getResourceObjects( objectType, resId, options );
    }

    // Get all resource objects of the specified type that are found on
    // the resource
    //
    //    options: parameter Map

    public List getResourceObjects( String objectType, String resId, Map options ) throws GarrefenException {
        return _internal.getResourceObjects( objectType, resId, options );
    }

    // Clear all resource objects of the specified type that are found on
    // the resource for the specified subject
    //
    public void clearResourceObjectGetCache( String subjectName, String objectType, String resId ) throws GarrefenException {
        _internal.clearResourceObjectGetCache( subjectName, objectType, resId );
    }

    // Clear the cached resource objects selected by the options
    //
    //    options: parameter Map
    public void clearResourceObjectGetCache( Map options ) throws GarrefenException {
        _internal.clearResourceObjectGetCache( options );
    }

    /**
     * Generates a session ID.
     * @return A unique session id.
     */
    private String getSessionID() {
        // The VMID string is unique to this virtual machine. The "#SESS#" prefix marks the value
        // as a session id, and the case is normalized by Util.ignoreCase.
        StringBuffer sb = new StringBuffer( "#SESS#" );
        sb.append( Util.ignoreCase( new VMID().toString() ) );
        return sb.toString();
    }

    public Locale getLocale() {
        Locale locale = null;
        // Returns null when there is no subject or no locale option. The locale lives on the
        // subject, not on the session.
        if ( _subject != null ) {
            locale = (Locale) _subject.getOption( "locale" );
        }
        return locale;
    }

    public void setLocale( Locale locale ) {
        // Store the locale as a subject option
        if ( _subject != null ) {
            _subject.setOption( "locale", locale );
        }
    }

    /**
     * Count objects of type matching the given options
     * @param typeid object type, one of Type
     * @param options various map options
     *     conditions: List of Garrefen attribute conditions, all based on the object type
     * @returns number of objects
     * @throws GarrefenException if fatal error occurs
     */
    public int countObjects( Object typeid, Map options ) throws GarrefenException {
        boolean scoped = false;

        // check whether conditions are already present and determine if list is scoped
        List attrConds = QueryOptions.normalizeConditions( options );
        if ( attrConds != null ) {
            for ( int i = 0; i < attrConds.size(); i++ ) {
                AttributeCondition condition = (AttributeCondition) attrConds.get( i );
                String attr = condition.getAttrName();
                if ( attr.equals( Attribute.MEMBER_OBJECT_GROUPS.getName() ) ) {
                    scoped = true;
                    break;
                }
            }
        }

        // scoped in, else scope in with subject information
        if ( !scoped ) {
            HashMap ops = new HashMap();
            ops.put( "flatten", "true" ); // only needed for Organizations query
            WSUser subjectUser = (WSUser) getObject( Type.USER, getUser() );
            List groupRefs = WSUserUtil.getAllControlledObjectGroups( subjectUser, _internal, ops );
            // If the subject controls no groups (null), the count runs unscoped. An empty list
            // still adds an IN condition with no ids.
            if ( groupRefs != null ) {
                List idList = new ArrayList();
                for ( int j = 0; j < groupRefs.size(); j++ ) {
                    ObjectRef ref = (ObjectRef) groupRefs.get( j );
                    idList.add( ref.getId() );
                }
                AttributeCondition atCond = new AttributeCondition( Attribute.MEMBER_OBJECT_GROUPS, AttributeCondition.Operator.IN, idList );
                if ( attrConds == null ) {
                    attrConds = new ArrayList();
                }
                attrConds.add( atCond );
                // Writes into the caller's map, so options must be non-null and mutable whenever
                // the query is unscoped.
                options.put( "conditions", attrConds );
            }
        }
        return _internal.countObjects( typeid, options );
    }

    private boolean isResetAdministrator() {
        boolean isReset = false;
        Subject subject = getSubject();
        if ( subject != null ) {
            String name = subject.getName();
            isReset = name.equals( "Reset" );
        }
        return isReset;
    }

    public ObjectRef getObjectGroupByRights( String type, List<String> rights ) throws GarrefenException {
        // Returns null when type or rights is null, or when this session has no subject
        // authorization cache.
        if ( type == null || rights == null ) {
            return null;
        }
        if ( _subjectAuthCache == null ) {
            return null;
        }

        Map opts = new HashMap();
        List<Right> realRights = new ArrayList<Right>();
        List<Permission> perms = new ArrayList<Permission>();

        // convert rights string names into Right objects
        for ( String right : rights ) {
            realRights.add( Right.findRight( right ) );
        }

        // create a single 'permission' with all the rights specified
        perms.add( new Permission( type, realRights.toArray( new Right[realRights.size()] ) ) );

        opts.put( "grantedPermissions", perms );
        ObjectGroup[] grps = _subjectAuthCache.getControlledObjectGroups( opts );
        if ( grps != null && grps.length > 0 ) {
            // return the first one found
            return new ObjectRef( grps[0] );
        }

        return null;
    }
}
