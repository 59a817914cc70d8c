/*
 * Supplies default behaviour for a Session, so a concrete session overrides only the operations it
 * supports. Most operations throw the unchecked UnsupportedOperationException. The permission
 * check and test hooks pass, many queries return null or false, and the cache, option and debug
 * hooks do nothing. Convenience overloads fill in defaults, such as null options, force or strict
 * set to false, or one-element id lists. They then forward to a smaller set of Map-taking or
 * List-taking methods, so overriding those core methods also makes the overloads work. Object
 * listing and fetching build QueryOptions and unwrap the result, and resource listing turns cache
 * flags into option entries. The only instance field is the session locale.
 */
package com.garrefen.session;

import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.DeprovisionRequired;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.exception.MissingAttribute;
import com.garrefen.exception.ObjectInUse;
import com.garrefen.exception.ObjectProtected;
import com.garrefen.exception.PolicyViolation;
import com.garrefen.exception.ValidationFailed;
import com.garrefen.expression.ExState;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.IDMXUser;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LoadConfig;
import com.garrefen.object.LockInfo;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.LoginInfo;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.Principal;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultAdapter;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskState;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttributes;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.WorkItem;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.task.Monitor;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.WSLoginException;
import com.garrefen.util.GarrefenException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base implementation of the Session interface. Most methods raise
 * UnsupportedOperationException by default.
 *  
 */
public abstract class AbstractSession implements Session {

    public static final String code_id = "$Id: AbstractSession.java,v 1.18 2008/12/23 11:33:35 devuser Exp $";
    
    /**
     * Locale returned by getLocale. It starts as the JVM default locale read in the constructor
     * and changes only through setLocale, which stores whatever it is given, including null.
     */
    private Locale _locale;
    
    /**
     * Reads the default locale once, at construction time. Later changes to the JVM default do not
     * reach a session that already exists.
     */
    public AbstractSession() {
        super();
        _locale = Locale.getDefault();
    }
    
    /**
     * Resolves a type argument that may already be a Type or may be any object whose string form
     * names one. A Type instance is returned unchanged with no lookup. Any other non-null value is
     * looked up by its toString result, so both a String and an object that prints as a type name
     * are accepted.
     */
    public Type getType(Object type) throws GarrefenException
    {
        Type t = null;
        if (type instanceof Type) {
            t = (Type)type;
        } else if (type != null) {
            t = Type.findType(type.toString());
        }

        // A null argument, or a lookup that yields null, ends in the same GarrefenException. The
        // method never returns null.
        if (t == null) {
            throw new GarrefenException("SES_MISSING_OBJECT_TYPE");
        }
        
        return t;
    }

    public GenericObject getSystemConfiguration() throws GarrefenException
    {
        // UnsupportedOperationException is unchecked. These stubs need no throws clause, and
        // callers that catch only GarrefenException will not catch it.
        throw new UnsupportedOperationException();
    }


    /**
     * Strict lookup with no options. The (Map)null cast makes the three-argument getObject the
     * chosen overload, so this form behaves exactly like passing null options.
     */
    public PersistentObject getObject(Object type, String id)
    throws WSAuthorizationException, ItemNotFound, GarrefenException
    {
        return getObject(type, id, (Map)null);
    }

    /**
     * Both getObject forms rest on getObjectIfExists. A subclass that overrides only
     * getObjectIfExists(Object, String, Map) therefore also gets working throwing variants. On
     * this base class that method throws UnsupportedOperationException, which passes through here
     * uncaught.
     */
    public PersistentObject getObject(Object type, String id, Map options)
    throws WSAuthorizationException, ItemNotFound, GarrefenException
    {
        PersistentObject obj = getObjectIfExists(type, id, options);
        // A null lookup result becomes ItemNotFound. Its message joins the string form of type and
        // the id with one space, so a type printing as Role and id abc give "Role abc". The
        // message is built by calling type.toString(), so type must be non-null whenever the
        // lookup returns null.
        if (obj == null) {
            throw new ItemNotFound(type.toString() + ' ' + id);
        }
        return obj;
    }

    /**
     * Lenient lookup with no options. It forwards to the Map form, which callers use when a
     * missing object should give null rather than an exception.
     */
    public PersistentObject getObjectIfExists(Object type, String id)
    throws WSAuthorizationException, GarrefenException
    {
        return getObjectIfExists(type, id, (Map)null);
    }

    /**
     * Core lookup used by every getObject and getObjectIfExists overload. getObject treats a null
     * return from an override as "object not found", so an override should return null for a
     * missing object instead of throwing.
     */
    public PersistentObject getObjectIfExists(Object type, String id, Map options)
    throws WSAuthorizationException, GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Core lock operation. lockObject(Type, String) forwards here with null options, so overriding
     * this method also enables that overload.
     */
    public LockInfo lockObject(Object type, String id, Map options)
    throws ItemNotFound, LockedByAnother, GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Core unlock operation. unlockObject(Type, String) forwards here with null options.
     */
    public void unlockObject(Object type, String id, Map options)
    throws ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * getLockInfo(Type, String) does not forward here. Overriding this method leaves that one
     * throwing.
     */
    public LockInfo getLock(Object type, String id)
    throws ItemNotFound, GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Returns a boolean. breakLock(Type, String) is void and does not forward here, so each of the
     * two needs its own override.
     */
    public boolean breakLock(Object type, String id, Map options)
    throws ItemNotFound, GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Core checkout operation. checkoutObject(Type, String) forwards here with null options.
     */
    public PersistentObject checkoutObject(Object type, String id, Map options)
    throws ItemNotFound, LockedByAnother, GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Core checkin operation. checkinObject(PersistentObject) forwards here with null options.
     */
    public GarrefenResult checkinObject(PersistentObject obj, Map options)
    throws ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * The two-argument deleteObject(Type, String) forwards to the boolean force form, not to this
     * Map form. Overriding only this method leaves that path throwing.
     */
    public void deleteObject(Object type, String id, Map options)
    throws ItemNotFound, LockedByAnother, GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public void deleteObjects(Object type, Map options)
    throws LockedByAnother, GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * renameObject(Type, String, String) is separate and does not forward here.
     */
    public void renameObject(Object type, String id, String newName, Map options)
    throws ItemNotFound, LockedByAnother, AlreadyExists, GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Every Type-based listObjects overload ends here, passing a QueryOptions as the map. The
     * result is then cast to QueryResultAdapter, so an override must return that kind of result,
     * or null, to avoid a ClassCastException.
     */
    public QueryResult listObjects(Object type, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Target of getObjects(Type, List), which passes a QueryOptions as the map. The
     * ArrayList-returning overloads cast the result's toList(), so it must yield an ArrayList for
     * them to work.
     */
    public QueryResult getObjects(Object type, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * The view operations below all throw until a subclass supplies them. None of them forwards to
     * another.
     */
    public GenericObject getView(String id, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public Form getForm(GenericObject view, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public GenericObject createView(String id, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public GenericObject checkoutView(String id, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public GarrefenResult checkinView(GenericObject view, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public GarrefenResult commitView(GenericObject view, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public void unlockView(GenericObject view, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public GenericObject refreshView(GenericObject view, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Each getAuthenticatedContext overload throws separately. Overriding one leaves the other
     * three throwing.
     */
    public LighthouseContext getAuthenticatedContext(String user)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public LighthouseContext getAuthenticatedContext(Subject subject)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public LighthouseContext getAuthenticatedContext(WSUser user)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public LighthouseContext getAuthenticatedContext(IDMXUser user)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public void setUser(String name)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public void setSubject(Subject subject)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * With no subject held at this level, the user name is null. Callers must handle a null user.
     */
    public String getUser()
    {
        return null;
    }

    /**
     * Returns null for the same reason as getUser. setSubject itself throws on this class, so no
     * subject can be stored here.
     */
    public Subject getSubject()
    {
        return null;
    }

    /**
     * Return a component of the given name for this session.
     * 
     * @param name The name of the component to return
     * @return Always <code>null</code> in this implementation.
     */
    public Object getComponent(String name) {
        return null;
    }

    /**
     * Generic hook for named operations. It throws regardless of op or arguments.
     */
    public Object extendedOperation(String op, Map arguments)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The permission hooks here never refuse. The check methods return without throwing, and the
     * test methods and hasTypeRight return true, so every object and type passes until a subclass
     * supplies real checks.
     */
    public void checkPermission(PersistentObject obj, Right right)
    throws WSAuthorizationException, GarrefenException
    {
    }

    public void checkPermission(Type type, Right right)
    throws WSAuthorizationException, GarrefenException {
    }

    public void checkPermissionToAnyAuthTypeSubType(Type type, Right right)
    throws WSAuthorizationException, GarrefenException
    {
    }

    public boolean testPermission(PersistentObject obj, Right right)
    throws WSAuthorizationException, GarrefenException
    {
        return true;
    }

    public boolean testPermission(Type type, String id, Right right)
    throws WSAuthorizationException, GarrefenException
    {
        return true;
    }

    /**
     * Returns true, while subjectHasRight returns false. On this base class the two therefore give
     * opposite answers for the same type and right.
     */
    public boolean hasTypeRight(String type, Right right)
    throws GarrefenException
    {
        return true;
    }

    /**
     * Reference check with an empty body, so objects with any references pass.
     */
    public void checkReferencePermissions(PersistentObject obj)
    throws WSAuthorizationException, GarrefenException
    {
    }

    /**
     * log and the logFailure and logSuccess variants all throw. A subclass that wants auditing
     * must override each overload it expects callers to use.
     */
    public void log(AuditEvent event)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public void logFailure(PersistentObject obj, String operation, String message)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public void logFailure(String objectName, String objType, String operation, String message)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public void logSuccess(PersistentObject obj, String operation)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public void logSuccess(PersistentObject obj, String operation, Map before, Map after)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Unlike the other logging methods, this one does nothing. Callers can report result errors on
     * any session without catching UnsupportedOperationException.
     */
    public void logResultErrors(PersistentObject obj, String operation, GarrefenResult result)
    throws GarrefenException
    {
    }

    public TaskInstance runTask(TaskTemplate template)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Core resource listing. The single-id overload and both cache-flag overloads all end here, so
     * overriding this one method enables them.
     */
    public List listResourceObjects(String type, List resourceIds, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Wraps a single resource id in a list and forwards to the list form. A null id still gives a
     * one-element list holding null.
     */
    public List listResourceObjects(String type, String resourceId, Map options)
        throws GarrefenException {
        ArrayList resources = new ArrayList(1);
        resources.add(resourceId);
        return listResourceObjects(type, resources, options);
    }

    public List getResourceObjects(String type, String resourceId, Map options)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public Object callResourceMethod(String resourceId, String methodName, Map args)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Declared without checked exceptions, so only unchecked exceptions can leave either
     * countObjects form.
     */
    public int countObjects(Object objectType, Map map)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Return the total number of items in a given results set.
     * 
     * @exception UnsupportedOperationException to indicate that this method is
     * not implemented.
     */
    public int countObjects(RepositoryResult rr)
    {
        throw new UnsupportedOperationException();
    }
    /**
     * Forward a results cursor to the next block of results.
     * 
     * @param rr the results cursor to be moved to the next block.
     * 
     * @see #previousBlock(RepositoryResult)
     * 
     * @exception UnsupportedOperationException to indicate that this method is
     * not implemented.
     */
    public void nextBlock(RepositoryResult rr) throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Move a results cursor back to the previous block of results.
     * 
     * @param rr the results cursor to be moved to the previous block.
     * 
     * @see #nextBlock(RepositoryResult)
     * 
     * @exception UnsupportedOperationException to indicate that this method is
     * not implemented.
     */

    public void previousBlock(RepositoryResult rr) throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The login configuration and login state accessors below all throw, the getters as well as
     * the setters. Nothing about a login can be stored or read on this class.
     */
    public LoginConfig getLoginConfig() throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public LoginInfo getLoginInfo() {
        throw new UnsupportedOperationException();
    }

    public void setLoginInfo(LoginInfo info) {
        throw new UnsupportedOperationException();
    }

    public void setLoginInProgress(boolean loginInProgress) {
        throw new UnsupportedOperationException();
    }
    
    public String[] getLoginSucceeded() {
        throw new UnsupportedOperationException();
    }
    public void setLoginSucceeded(String[] loginSucceeded) {
        throw new UnsupportedOperationException();
    }

    public String[] getLoginExceptions() {
        throw new UnsupportedOperationException();
    }
    public void setLoginExceptions(String[] loginExceptions) {
        throw new UnsupportedOperationException();
    }
    
    public boolean obfuscateLoginErrors() {
        throw new UnsupportedOperationException();
    }
    public void setObfuscateLoginErrors(boolean obfuscate) {
        throw new UnsupportedOperationException();
    }

    public boolean[] getLoginPasswordExpired() {
        throw new UnsupportedOperationException();
    }
    public void setLoginPasswordExpired(boolean[] loginPasswordExpired) {
        throw new UnsupportedOperationException();
    }

    public int getLoginModuleIndex() {
        throw new UnsupportedOperationException();
    }
    public void setLoginModuleIndex(int loginModuleIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * Both login forms throw. The tolerateExpiredPassword form does not forward to the plain one.
     */
    public void login() throws WSLoginException, GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    public void login(boolean tolerateExpiredPassword)
        throws WSLoginException, GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * Logout consists only of clearSubject, which is empty here. A subclass that overrides
     * clearSubject changes logout too, and logout does not touch the login state accessors.
     */
    public void logout() throws GarrefenException {
        clearSubject();
    }

    public boolean loginConfigContainsAppLoginModule(String appName,
            String loginModuleName) throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public void setSubjectOptions(Map map) {
        throw new UnsupportedOperationException();
    }

    public String getAppName() {
        throw new UnsupportedOperationException();
    }

    /**
     * Does nothing, so logout on this base class has no effect and raises nothing.
     */
    public void clearSubject() throws GarrefenException {
    }

    /**
     * Returns null rather than an empty list. listUsers and listAdmins likewise return null, so
     * callers must test for null before iterating.
     */
    public List getAdmins() throws GarrefenException{
        return null;
    }

    public RepositoryResult listUsers(AttributeCondition[] conds) throws GarrefenException{
        return null;
    }
    
    public RepositoryResult listAdmins(AttributeCondition[] conds) throws GarrefenException{
        return null;
    }

    
    /**
     * Reading gives null, while setLoginResult throws, so no login result can be kept on this
     * class.
     */
    public GarrefenResult getLoginResult() {
        return null;
    }
    public void setLoginResult(GarrefenResult loginResult) {
        throw new UnsupportedOperationException();
    }

    /**
     * The effective type and effective right queries return null, not empty arrays, for any
     * subject, principal or type name.
     */
    public Type[] getEffectiveTypes(Subject subject) throws GarrefenException {
        return null;
    }
    public Type[] getEffectiveTypes(Principal p) throws GarrefenException {
        return null;
    }
    public Right[] getEffectiveTypeRights(Subject subject, Type type)
    throws GarrefenException {
        return null;
    }
    public Right[] getEffectiveTypeRights(Subject subject, String type)
    throws GarrefenException {
        return null;
    }
    public Right[] getEffectiveTypeRights(Principal p, Type type)
    throws GarrefenException {
        return null;
    }
    public Right[] getEffectiveTypeRights(Principal p, String type)
    throws GarrefenException {
        return null;
    }
    /**
     * The subject right and membership queries answer false for every argument. This is the
     * opposite of the checkPermission and testPermission hooks above, which always pass.
     */
    public boolean subjectHasRight(Type type, Right right)
    throws GarrefenException {
        return false;
    }
    public boolean subjectHasRight(String type, Right right)
    throws GarrefenException {
        return false;
    }
    public boolean subjectHasRightToAnyAuthTypeSubType(String type, Right right)
    throws GarrefenException {
        return false;
    }
    public boolean subjectIsAssignedAdminGroups(List adminGroupIds)
    throws GarrefenException {
        return false;
    }
    public boolean subjectControlsObjectGroup(List objectGroups)
    throws GarrefenException {
        return false;
    }
    /**
     * Both effective permission queries return null for any subject or principal and any object.
     */
    public Permission getEffectivePermission(Subject subject, PersistentObject obj)
    throws GarrefenException {
        return null;
    }
    public Permission getEffectivePermission(Principal p, PersistentObject obj)
    throws GarrefenException {
        return null;
    }
    /**
     * All object group queries return null for every argument form, including the forms that take
     * options.
     */
    public ObjectGroup[] getTopControlledObjectGroups(Principal p)
    throws GarrefenException {
        return null;
    }
    public ObjectGroup[] getTopControlledObjectGroups(String name)
    throws GarrefenException {
        return null;
    }
    public ObjectGroup[] getTopControlledObjectGroups(Subject subject)
    throws GarrefenException {
        return null;
    }
    public ObjectGroup[] getTopControlledObjectGroups(Subject subject, Map options)
    throws GarrefenException {
        return null;
    }
    public ObjectGroup[] getControlledObjectGroups(Subject subject, Map options)
    throws GarrefenException {
        return null;
    }

    /**
     * The policy and resource type lists return null rather than empty collections.
     */
    public Policy[] getPolicyTypes() throws GarrefenException {
        return null;
    }

    public Resource[] getResourceTypes() throws GarrefenException {
        return null;
    }
    public List getResourceTypeNames() throws GarrefenException  {
        return null;
    }

    /**
     * Throws for any group name, type and scope.
     */
    public String[] getObjectNamesInObjectGroup(String objectGroupName,
                                                Type type,
                                                Scope scope)
        throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * Type is widened to Object, and the (Map)null cast selects lockObject(Object, String, Map).
     * Overriding that method enables this one.
     */
    public LockInfo lockObject(Type type, String id)
        throws WSAuthorizationException, ItemNotFound, LockedByAnother, GarrefenException {
        return lockObject(type, id, (Map)null);
    }
    
    /**
     * Separate from getLock(Object, String) and does not forward to it.
     */
    public LockInfo getLockInfo(Type type, String id)
        throws WSAuthorizationException, ItemNotFound, GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws for any object. There is no Map-taking create method here for it to forward to.
     */
    public void createObject(PersistentObject object)
        throws WSAuthorizationException, AlreadyExists, ValidationFailed, GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Forwards to the Map-taking checkoutObject with null options.
     */
    public PersistentObject checkoutObject(Type type, String id)
        throws WSAuthorizationException, ItemNotFound, LockedByAnother, GarrefenException {
        return checkoutObject(type, id, (Map)null);
    }
    /**
     * Forwards to the Map-taking checkinObject with null options, keeping this overload's wider
     * throws clause.
     */
    public GarrefenResult checkinObject(PersistentObject object)
        throws WSAuthorizationException, ItemNotFound, ItemNotLocked, LockedByAnother,
               AlreadyExists, ValidationFailed, GarrefenException {
        return checkinObject(object, (Map)null);
    }
    
    /**
     * Forwards to the Map-taking unlockObject with null options.
     */
    public void unlockObject(Type type, String id)
        throws WSAuthorizationException, ItemNotFound, ItemNotLocked, LockedByAnother, GarrefenException {
        unlockObject(type, id, (Map)null);
    }

    /**
     * Non-forced delete. It passes force as false to the three-argument Type form, which is the
     * method to override for this path.
     */
    public void deleteObject(Type type, String id)
        throws WSAuthorizationException, ItemNotFound, LockedByAnother, ObjectInUse,
               ObjectProtected, GarrefenException {
        deleteObject(type, id, false);
    }
    
    /**
     * Core Type-based delete. It is reached from deleteObject(Type, String) with force set to
     * false.
     */
    public void deleteObject(Type type, String id, boolean force)
        throws WSAuthorizationException, ItemNotFound, LockedByAnother, ObjectInUse,
               ObjectProtected, GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * The group delete without force does not forward to the forced variant. Each of the two
     * throws independently.
     */
    public void deleteObjects(Type type, String objectGroupName, Scope scope)
        throws PolicyViolation, GarrefenException {
        throw new UnsupportedOperationException();
    }

    public void deleteObjects(Type type, String objectGroupName, Scope scope, boolean force)
        throws PolicyViolation, GarrefenException {
        throw new UnsupportedOperationException();
    }
    /**
     * Both the getter and the setter for the destroy interval throw, so no interval is kept at
     * this level.
     */
    public long getDeleteDestroyInterval(Type type) throws GarrefenException {
        throw new UnsupportedOperationException();
    }
    public void setDeleteDestroyInterval(Type type, long interval) throws GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Not routed to renameObject(Object, String, String, Map).
     */
    public void renameObject(Type type, String id, String newName)
        throws WSAuthorizationException, ItemNotFound, LockedByAnother, AlreadyExists, GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Void, and does not forward to the boolean-returning breakLock(Object, String, Map).
     */
    public void breakLock(Type type, String id)
        throws WSAuthorizationException, ItemNotFound, GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    public String resolveName(Type type, String id)
        throws WSAuthorizationException, ItemNotFound, GarrefenException {
        throw new UnsupportedOperationException();
    }

    public Form getViewForm(GenericObject view, String formId, Map options)
        throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws whatever the rule name, state or arguments.
     */
    public Object callRule(ExState state, String name, Map args) throws GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    // ********************  Bulk Object Movement  **************************
    
    public void importObjects(String filename, BulkMonitor monitor, boolean force)       
        throws WSAuthorizationException, LockedByAnother, GarrefenException {
        // Non-strict file import. It forwards with strict set to false, so only the four-argument
        // form needs an override for both file paths.
        importObjects(filename, monitor, force, false);
    }
    
    
    public void importObjects(String filename, BulkMonitor monitor, boolean force, boolean strict)       
        throws WSAuthorizationException, LockedByAnother, GarrefenException {
        throw new UnsupportedOperationException();
    }


    /**
     * The stream import has no strict flag and does not forward to the file import.
     */
    public void importObjects(InputStream in, BulkMonitor monitor, boolean force)       
        throws WSAuthorizationException, LockedByAnother, GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    
    /**
     * Non-strict XML import. It forwards with strict set to false to the three-argument form.
     */
    public void importXml(String xmltext, BulkMonitor monitor)       
        throws WSAuthorizationException, LockedByAnother, GarrefenException {
        importXml(xmltext, monitor, false);
    }

    
    public void importXml(String xmltext, BulkMonitor monitor, boolean strict)       
        throws WSAuthorizationException, LockedByAnother, GarrefenException {
        throw new UnsupportedOperationException();
    }


    /**
     * The six export variants, taking either a Type array or a type set name, each with a file
     * name, stream or Writer, all throw and none forwards to another. Each needs its own override.
     */
    public void exportObjects(Type[] types, String file, BulkMonitor monitor)
        throws WSAuthorizationException, GarrefenException {
        throw new UnsupportedOperationException();
    }


    public void exportObjects(Type[] types, OutputStream out, BulkMonitor monitor)
        throws WSAuthorizationException, GarrefenException {
        throw new UnsupportedOperationException();
    }


    public void exportObjects(Type[] types, Writer out, BulkMonitor monitor)
        throws WSAuthorizationException, GarrefenException {
        throw new UnsupportedOperationException();
    }
        
        
    public void exportObjects(String typeSet, String file, BulkMonitor monitor)
        throws WSAuthorizationException, GarrefenException {
        throw new UnsupportedOperationException();
    }
        

    public void exportObjects(String typeSet, OutputStream out, BulkMonitor monitor)
        throws WSAuthorizationException, GarrefenException {
        throw new UnsupportedOperationException();
    }
        

    public void exportObjects(String typeSet, Writer out, BulkMonitor monitor)
        throws WSAuthorizationException, GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * The administrator and approver queries below all throw.
     */
    public QueryResult getAdministrators(Map options) throws GarrefenException{
        throw new UnsupportedOperationException();
    }

    
    public String[] listSimilarApprovers(String adminName) throws GarrefenException {
        throw new UnsupportedOperationException();
    }


    public String[] listControlledApprovers() throws GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    
    public String[] listApprovers() throws GarrefenException {
        throw new UnsupportedOperationException();
    }
        
    
    public String getAdminApprovalForwardRef(String adminName) throws GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Builds QueryOptions from the conditions, ordering and buffering flag and
     * performs the list through listObjects(Object, Map).
     */
    public RepositoryResult listObjects(Type type, List conditions, List order, boolean buffer)
        throws GarrefenException {
        // Collects the conditions, ordering and buffering flag into one options object. It is
        // passed as the map to the core listObjects, so an override sees all three through that
        // single argument.
        QueryOptions qo = new QueryOptions();
        qo.addConditions(conditions);
        qo.setOrderBy(order);
        qo.setBuffered(buffer);
        QueryResult qr = listObjects(type, qo);
        // A null result is returned as null. Otherwise the result is unwrapped to its repository
        // form through the QueryResultAdapter cast.
        if (qr != null) {
            return ((QueryResultAdapter)qr).getRepositoryResult();
        }
        return null;
    }

    /**
     * @see #listObjects(Type, List, List, boolean)
     */
    public RepositoryResult listObjects(Type type)
        throws GarrefenException {
        // The only convenience overload that asks for buffering. It lists every object of the type
        // with no conditions and no ordering.
        return listObjects(type, (List)null, (List)null, true);
    }
    
    /**
     * @see #listObjects(Type, List, List, boolean)
     */
    public RepositoryResult listObjects(Type type, WSAttributes cond)
        throws GarrefenException {
        // The attributes are converted to a condition list by AttributeCondition.toList, then
        // listed unordered and unbuffered.
        List conds = AttributeCondition.toList(cond);
        return listObjects(type, conds, null, false);
    }
    
    /**
     * @see #listObjects(Type, List, List, boolean)
     */
    public RepositoryResult listObjects(Type type, AttributeCondition[] conds, Attribute[] order)
        throws GarrefenException {
        // A null array stays a null list rather than becoming an empty one. Arrays.asList wraps a
        // non-null array as a fixed-size list without copying it.
        List c = null;
        List o = null;
        if (conds != null) {
            c = Arrays.asList(conds);
        }
        if (order != null) {
            o = Arrays.asList(order);
        }
        return listObjects(type, c, o, false);
    }
    
    /**
     * @see #listObjects(Type, List, List, boolean)
     */
    public RepositoryResult listObjects(Type type, AttributeCondition[] conds)
        throws GarrefenException {
        // Same null handling as the overload above, with no ordering and no buffering.
        List c = null;
        if (conds != null) {
            c = Arrays.asList(conds);
        }
        return listObjects(type, c, null, false);
    }
    
    /**
     * Builds QueryOptions from the conditions and performs the get through
     * getObjects(Object, Map).
     */
    public List getObjects(Type type, List conditions) 
      throws GarrefenException 
    {
        // Only conditions are set here. Unlike listObjects, no ordering or buffering flag is put
        // into the options.
        QueryOptions qo = new QueryOptions();
        qo.addConditions(conditions);
    
        QueryResult qr = getObjects(type, qo);
        // A null result passes through as null. Otherwise the full result is materialised with
        // toList.
        return (qr == null) ? null : qr.toList();
    }

    /**
     * @see #getObjects(Type, List)
     */
    public ArrayList getObjects(Type type)
      throws GarrefenException 
    {
        // Fetches every object of the type. The ArrayList cast throws ClassCastException if toList
        // returns any other kind of List.
        return (ArrayList)getObjects(type, (List)null);
    }

    /**
     * @see #getObjects(Type, List)
     */
    public ArrayList getObjects(Type type, WSAttributes cond)
      throws GarrefenException 
    {
        // Converts the attributes with AttributeCondition.toList, then fetches with the same
        // ArrayList cast.
        List conds = AttributeCondition.toList(cond);
        return (ArrayList)getObjects(type, conds);
    }

    /**
     * @see #getObjects(Type, List)
     */
    public ArrayList getObjects(Type type, AttributeCondition[] conds)
      throws GarrefenException 
    {
        // A null array is passed on as null conditions. A non-null array is wrapped without
        // copying by Arrays.asList.
        List c = null;
        if (conds != null) {
            c = Arrays.asList(conds);
        }
        return (ArrayList)getObjects(type, c);
    }
    
    public String getObjectGroupHandle(ObjectRef ref) throws GarrefenException {
        throw new UnsupportedOperationException();
    }


    /**
     * The task definition, instance, result and run operations below all throw. No runTask
     * overload forwards to another.
     */
    public List getTaskDefinitions() throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public TaskDefinition getTaskDefinition(String name)
        throws ItemNotFound, GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public RepositoryResult getTaskInstances(TaskState state, String owner, String definition)
    throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public RepositoryResult listTaskExtendedResult(String taskId, Map options)
        throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public RepositoryResult getTaskExtendedResult(String taskId, Map options)
    throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public RepositoryResult getTaskExtendedResult(String taskId, Map options, 
            int fromSequence, int toSequence)
    throws GarrefenException {
        throw new UnsupportedOperationException();
    }
    public TaskInstance runTask(TaskDefinition definition, Map variables,  String taskName,
        String description, TaskDefinition.ExecMode execMode)
    throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public TaskInstance runTask(String template, String taskName, String description, boolean templateSubject)
    throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public void suspendTask(String id) throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public void resumeTask(String id) throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public void terminateTask(String id) throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public void deleteTask(String id) throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * The scheduler controls below all throw, including setSchedulerCycleTime.
     */
    public void runScheduler() throws WSAuthorizationException, GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public void stopScheduler() throws WSAuthorizationException, GarrefenException
    {
        throw new UnsupportedOperationException();
    }


    public void startScheduler() throws WSAuthorizationException, GarrefenException
    {
        throw new UnsupportedOperationException();
    }
    /**
     * This is declared without GarrefenException, so only unchecked exceptions can leave it.
     */
    public void setSchedulerCycleTime(TaskState state, int seconds) {
        throw new UnsupportedOperationException();
    }



    /**
     * The work item queries and actions below all throw, whether or not a user is given.
     */
    public WorkItem[] getWorkItems(String user)
        throws WSAuthorizationException, ItemNotFound, GarrefenException {
        throw new UnsupportedOperationException();
    }

    public RepositoryResult listWorkItems(String user)
    throws WSAuthorizationException, ItemNotFound, GarrefenException
    {
        throw new UnsupportedOperationException();
    }

    public WorkItem[] getWorkItems()
        throws WSAuthorizationException, ItemNotFound, GarrefenException {
        throw new UnsupportedOperationException();
    }

    public WorkItem getWorkItem(String id)
        throws WSAuthorizationException, ItemNotFound, GarrefenException {
        throw new UnsupportedOperationException();
    }

    public void approveWorkItem(String id)
        throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public void rejectWorkItem(String id)
        throws WSAuthorizationException, ItemNotFound, GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * Both password changes take EncryptedData and throw at this level.
     */
    public void changeAdminPassword(String name, EncryptedData encryptedPassword)
        throws WSAuthorizationException, ItemNotFound, GarrefenException {
        throw new UnsupportedOperationException();
    }


    public GarrefenResult changePassword(EncryptedData encryptedPassword)
        throws PolicyViolation, GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * The provisioning, deprovisioning and account deletion operations below all throw. None of
     * the overloads forwards to another.
     */
    public GarrefenResult reProvision(String userName, boolean getUserFromResources)
        throws WSAuthorizationException, ItemNotFound, PolicyViolation, GarrefenException {
        throw new UnsupportedOperationException();
    }

    public GarrefenResult reProvision(ProvisioningOptions options)
    throws WSAuthorizationException, ItemNotFound, PolicyViolation, GarrefenException {
        throw new UnsupportedOperationException();
    }

    public GarrefenResult reProvision(String groupName, Scope scope, boolean getUserFromResources)
        throws PolicyViolation, GarrefenException {
        throw new UnsupportedOperationException();
    }

    public GarrefenResult deProvision(String name)
        throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public GarrefenResult deProvision(String groupName, Scope scope)
        throws PolicyViolation, GarrefenException {
        throw new UnsupportedOperationException();
    }

    public GarrefenResult deleteAccount(String name, boolean force)
        throws WSAuthorizationException, ItemNotFound, DeprovisionRequired,
                GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    public GarrefenResult provision(WSUser newUser) throws WSAuthorizationException,
            MissingAttribute, PolicyViolation, GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * Clearing the cache does nothing, while setCache and getCache throw. Callers may clear on any
     * session, but cannot read or fill a cache at this level.
     */
    public void clearCache() throws GarrefenException {

    }

    public void setCache(PersistentObject obj) throws GarrefenException
    {
        throw new UnsupportedOperationException();
    }
    
    public ObjectCache getCache() 
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws regardless of the load configuration or monitor.
     */
    public GarrefenResult load(LoadConfig load, Monitor updates) 
        throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null as the status on this class.
     */
    public String getStatus() {
        return null;
    }
    
    /**
     * Throws for any type, unlike getCacheConsistencyNumber, which returns a constant.
     */
    public long getModificationCounter(Type type) throws GarrefenException {
        throw new UnsupportedOperationException();
    }
    /**
     * Returns null rather than an empty list of debug commands. dump below does nothing.
     */
    public ArrayList getDebugCommands() throws GarrefenException {
        return null;
    }

    public void dump() 
    {
    }
    /**
     * Ignores every name and value silently, with no error for an unknown option. resetOptions
     * likewise has nothing to reset.
     */
    public void setOption(String name, String value) throws GarrefenException {
    }

    public void resetOptions() {
    }

    /**
     * The same constant is returned for every type, so a caller comparing two readings always
     * finds them equal.
     */
    public long  getCacheConsistencyNumber(Type type) throws GarrefenException {
        //Objects can change without this number changing.
        //Fully consistent caches need to override this call
        return 0;
    }

    /**
     * Forwards to getObjects(Type, AttributeCondition[]), so it is a plain fetch with the same
     * null handling and the same ArrayList cast.
     */
    public ArrayList loadObjects(Type type, AttributeCondition[] conds) 
        throws GarrefenException {
        return getObjects(type, conds);
    }

    /**
     * Throws whatever the tolerateMissing and tolerateAuthzFailure flags are.
     */
    public PersistentObject loadObject(Type type, String id, boolean tolerateMissing, boolean tolerateAuthzFailure, Map opts) 
        throws GarrefenException {
        throw new UnsupportedOperationException();
    }
    /**
     * Both server-side and list cache clears do nothing, for any type and any group name or id.
     */
    public void clearServerCache() throws GarrefenException {
    }

    public void clearListCache(Type type, String ogNameOrId) throws GarrefenException {
    }
    /**
     * Throws for any time value.
     */
    public void setCurrentTime(Date time) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws for any resource name and login properties.
     */
    public void resourceAuthenticate(String resourceName, HashMap loginProps) throws GarrefenException { 
        throw new UnsupportedOperationException();
    }
    
    public GenericObject getResourceObject(String resourceId, String objectType, String objectId, Map options) throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * Combine options with the cacheList, cacheTimeout, and clearCacheIfExists
     * parameters. The map is copied only when one of them is set.
     */
    private Map convertOptions(Map options, boolean cacheList, 
            long cacheTimeout, boolean clearCacheIfExists) {
        
        // A copy of the map is made only when a flag is actually set. A cacheTimeout of zero or
        // less counts as unset. With every flag off, the same reference is returned, and null
        // stays null.
        if (cacheList || clearCacheIfExists || cacheTimeout > 0) {
            if (options == null) {
                options = new HashMap();
            } else {
                // Copies the caller's map, so the entries added below never change the map that
                // was passed in.
                options = new HashMap(options);
            }
            // For options {scope=x}, cacheList true, cacheTimeout 300 and clearCacheIfExists
            // false, the result is a new map {scope=x, cache=true, cacheTimeout=300} and the
            // caller's map still holds only scope. The booleans are boxed as Boolean values.
            if (cacheList) options.put("cache", cacheList);
            if (cacheTimeout > 0) {
                // The timeout is stored as a Long under cacheTimeout, so readers of the options
                // must expect a Long, not an Integer.
                options.put("cacheTimeout", 
                            new Long(cacheTimeout));
            }
            if (clearCacheIfExists) {
                options.put("clearCache", 
                            clearCacheIfExists);
            }
        }
        return options;

    }

    /**
     * Lists resource objects, passing the cache flags on as options.
     */
    public ArrayList listResourceObjects(String type, ArrayList resourceIds, 
            Map options, String subjectName, boolean cacheList, long cacheTimeout, 
            boolean clearCacheIfExists) throws GarrefenException {
        
        // The cache flags are merged into the options and passed to the core list method. An
        // override of listResourceObjects(String, List, Map) receives them as map entries.
        List temp = listResourceObjects(type, resourceIds, 
            convertOptions(options, cacheList, cacheTimeout, clearCacheIfExists));
        // The result is normalised to an ArrayList. Null stays null, an ArrayList is returned as
        // is, and any other List is copied into a new ArrayList.
        if (temp == null) {
            return null;
        } else if (temp instanceof ArrayList) {
            return (ArrayList)temp;
        } else {
            return new ArrayList(temp);
        }
    }

    /**
     * Lists resource objects of a single resource.
     */
    public ArrayList listResourceObjects(String objectType, String resId, 
            Map options, String subjectName, boolean cacheList, long cacheTimeout, 
            boolean clearCacheIfExists) throws GarrefenException {
        
        // Wraps the single id in an ArrayList so that the ArrayList overload above is chosen. The
        // cache flags then go through the same option conversion.
        ArrayList resources = new ArrayList();
        resources.add(resId);
        return listResourceObjects(objectType, resources, options, subjectName,
                cacheList, cacheTimeout, clearCacheIfExists);
    }

    /**
     * The list cache and get cache clear operations all throw, whether they are given a subject
     * and resource or an options map.
     */
    public void clearResourceObjectListCache(String subjectName, 
            String objectType, String resId) throws GarrefenException {
        throw new UnsupportedOperationException();
    }
    
    public void clearResourceObjectListCache(Map options) 
            throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws for any subject and resource id.
     */
    public String getResourceIdentity(String subjectName, String resId) 
            throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets resource objects, passing the cache flags on as options.
     */
    public List getResourceObjects(String objectType, String resId, Map options, 
            String subjectName, boolean cacheList, long cacheInvalidAfter, 
            boolean clearCacheIfExists) throws GarrefenException {
        
        // cacheInvalidAfter fills the timeout position of convertOptions, so it ends up under
        // cacheTimeout, and only when it is positive.
        return getResourceObjects(objectType, resId, 
            convertOptions(options, cacheList, cacheInvalidAfter, 
                clearCacheIfExists));
    }

    public void clearResourceObjectGetCache(String subjectName, 
            String objectType, String resId) throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    public void clearResourceObjectGetCache(Map options) 
            throws GarrefenException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the locale set last, or the default captured at construction. It can be null if null
     * was set.
     */
    public Locale getLocale() {
        return _locale;
    }
    
    /**
     * Stores the locale with no check. Any value, including null, is later returned by getLocale.
     */
    public void setLocale(Locale locale) {
        _locale = locale;
    }
}
