package com.garrefen.session;

import com.sun.idm.debugger.common.VariableInfo;
import com.sun.idm.debugger.common.Variables;
import com.sun.idm.logging.audit.AuditLog;
import com.garrefen.exception.DeprovisionRequired;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.exception.MissingAttribute;
import com.garrefen.exception.PolicyViolation;
import com.garrefen.expression.ExResolver;
import com.garrefen.expression.ExState;
import com.garrefen.loader.Loader;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Library;
import com.garrefen.object.LoadConfig;
import com.garrefen.object.LockInfo;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Right;
import com.garrefen.object.Rule;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.provision.Provisioner;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.repository.Repository;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.server.ViewMaster;
import com.garrefen.task.Monitor;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalSession implements Session {

    /**
     * The string name of the UserId for this session
     */
    String _user;

    /**
     * The Subject object for the User for this session
     */
    Subject _subject;

    /**
     * The ObjectCache used for the user.
     */
    ObjectCache _cache;

    RuleResolver _ruleResolver = new RuleResolver();

    ObjectCache _serverCache;

    Repository _repo;

    Provisioner _provisioner;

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
        if (curlock == null) {
            _repo.lock(Type.USER, id, _user);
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

            throw e;

        }  catch (GarrefenException e) {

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
                _stack.remove(0);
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
    
    
    AccessPolicy _accessPolicy;

    AuditLog _eventlogger;

    ViewMaster _viewMaster;

    com.garrefen.server.InternalSession _internal;


}
