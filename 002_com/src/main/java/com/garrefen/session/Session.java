package com.garrefen.session;

import com.sun.idm.idmx.api.IDMXContext;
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
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LoadConfig;
import com.garrefen.object.LockInfo;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.LoginInfo;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectLoader;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.Principal;
import com.garrefen.object.QueryResult;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.RuleExecutor;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Defines the interface to a session context for interacting with persistent objects */
public interface Session extends LighthouseContext, ObjectLoader, RuleExecutor, IDMXContext
{

    /**
     *  Called by the LoginProcess to load the LoginModule options.
     */
    public LoginConfig getLoginConfig()
        throws GarrefenException;

    /**
     *  An object used in to hold data used just for login, including
     *  the users login credntials
     */
    public LoginInfo getLoginInfo();

    /**
     * LoginProcess sometimes needs to set the LoginInfo itself, and
     * yet this method is not intended for the typical application to call
     */
    public void setLoginInfo(LoginInfo loginInfo);

    /**
     *  LoginProcess sometimes needs to put the session into LoginInProgress mode,
     *  and yet this method is not intended for the typical application to call
     */
    public void setLoginInProgress(boolean b);

    /**
     *  The extension of the "System Configuration" object; never null.
     */
    public GenericObject getSystemConfiguration()
        throws GarrefenException;

    /**
     *  LoginProcess needs this to track login progress, and it is not intended for
     *  the typical user to call
     */
    public String[] getLoginSucceeded();

    /**
     *  LoginProcess needs this to track login progress, and it is not intended for
     *  the typical user to call
     */
    public void setLoginSucceeded(String[] a);

    /**
     *  LoginProcess needs this to track login progress, and it is not intended for
     *  the typical user to call
     */
    public String[] getLoginExceptions();

    /**
     *  LoginProcess needs this to track login progress, and it is not intended for
     *  the typical user to call
     */
    public void setLoginExceptions(String[] a);

    /**
     *  LoginProcess needs this to track login progress, and it is not intended for
     *  the typical user to call
     */
    public boolean obfuscateLoginErrors();

    /**
     *  LoginProcess needs this to track login progress, and it is not intended for
     *  the typical user to call
     */
    public void setObfuscateLoginErrors(boolean b);

    /**
     *  LoginProcess needs this to track login progress, and it is not intended for
     *  the typical user to call
     */
    public boolean[] getLoginPasswordExpired();

    /**
     *  LoginProcess needs this to track login progress, and it is not intended for
     *  the typical user to call
     */
    public void setLoginPasswordExpired(boolean[] a);

    /**
     *  LoginProcess needs this to track login progress, and it is not intended for
     *  the typical user to call
     */
    public int getLoginModuleIndex();

    /**
     *  LoginProcess needs this to track login progress, and it is not intended for
     *  the typical user to call
     */
    public void setLoginModuleIndex(int i);

    /**
     *  The currently logged on user is associated with an application, which is specified
     *  in the LoginInfo
     */
    public String getAppName();

    /**
     *  Attempt to login with the data in the LoginInfo
     */
    public void login()
        throws WSLoginException,
               GarrefenException;

    /**
     *  Attempt to login with the data in the LoginInfo, optionally checking for a challenge.
     */
    public void login(boolean checkForChallenge)
        throws WSLoginException,
               GarrefenException;

    /**
     *  Log out the currently logged in user
     */
    public void logout()
        throws GarrefenException;

    /**
     *  Tests whether the login configuration for the specified appName 
     *  contains a loginModule of the specified class name.
     */
    public boolean loginConfigContainsAppLoginModule( String appName, String className )
        throws GarrefenException;

    /**
     *  A Subject is associated with each user that logs onto the system.
     *  The Subject is returned here.
     */
    public Subject getSubject();

    /**
     *  A Subject is associated with each user that logs onto the system.
     *  The Subject's name is returned here.
     */
    public String getUser();

    /**
     *  Clears the Subject associated with this session.
     */
    public void clearSubject()
        throws GarrefenException;

    /**
     *  Return the list of administrators
     */
    public List getAdmins()
        throws GarrefenException;

    /**
     *  List users matching the given conditions
     */
    public RepositoryResult listUsers( AttributeCondition[] conditions )
        throws GarrefenException;

    /**
     *  List administrators matching the given conditions
     */
    public RepositoryResult listAdmins( AttributeCondition[] conditions )
        throws GarrefenException;

    /**
     * Return the login result
     *
     * @return the login result
     */
    public GarrefenResult getLoginResult();

    /**
     * Set the login result
     *
     * @param result the login result
     */
    public void setLoginResult(GarrefenResult result);

    /**
     *  Returns all the types of objects the subject is authorized for
     */
    public Type[] getEffectiveTypes( Subject subject )
        throws GarrefenException;

    /**
     *  Returns all the types of objects the principal is authorized for
     */
    public Type[] getEffectiveTypes( Principal principal )
        throws GarrefenException;

    /**
     *  Returns all the rights for an Subject on a Type
     */
    public Right[] getEffectiveTypeRights( Subject subject, Type type )
        throws GarrefenException;

    /**
     *  Returns all the rights for an Subject on a Type
     */
    public Right[] getEffectiveTypeRights( Subject subject, String type )
        throws GarrefenException;

    /**
     *  Returns all the rights for an Principal on a Type
     */
    public Right[] getEffectiveTypeRights( Principal principal, Type type )
        throws GarrefenException;

    /**
     *  Returns all the rights for an Principal on a Type
     */
    public Right[] getEffectiveTypeRights( Principal principal, String type )
        throws GarrefenException;

    /**
     *  Returns true if the Subject has the right
     *  on some object in the Type.
     */
    public boolean subjectHasRight( Type type, Right right )
        throws GarrefenException;

    /**
     *  Returns true if the Subject has the right
     *  on some object in the Type.
     */
    public boolean subjectHasRight( String type, Right right )
        throws GarrefenException;

    /**
     *  Returns true if the Subject has the right
     *  on any authorization sub-type of the Type.
     */
    public boolean subjectHasRightToAnyAuthTypeSubType( String type, Right right )
        throws GarrefenException;

    /**
     *  Returns true if the Subject is assigned the given admin groups.
     *
     *  @param objectGroups a list of object groups
     */
    public boolean subjectIsAssignedAdminGroups( List objectGroups )
        throws GarrefenException;

    /**
     *  Returns true if the Subject controls the given object groups.
     *
     *  @param objectGroups a list of object groups
     */
    public boolean subjectControlsObjectGroup( List objectGroups )
        throws GarrefenException;

    /**
     *  Return the subjects effective permissions on an object
     */
    public Permission getEffectivePermission( Subject subject, PersistentObject object )
        throws GarrefenException;

    /**
     *  Return the principals effective permissions on an object
     */
    public Permission getEffectivePermission( Principal principal, PersistentObject object )
        throws GarrefenException;

    /**
     *  Return a list of the the top level object groups that the
     *  admin controls.
     */
    public ObjectGroup[] getTopControlledObjectGroups( Principal admin )
        throws GarrefenException;

    /**
     *  Return a list of the the top level object groups that the
     *  admin controls.
     */
    public ObjectGroup[] getTopControlledObjectGroups( String admin )
        throws GarrefenException;

    /**
     *  Return a list of the object groups the subject controls
     *
     *  @return ObjectGroup[] the list of controlled groups.
     *  @exception GarrefenException
     */
    public ObjectGroup[] getTopControlledObjectGroups( Subject subject )
        throws GarrefenException;

    /**
     *  Return a list of the object groups the subject controls,
     *  similar to the other getTopControlledObjectGroups but passes
     *  some options
     *
     *  @param options options for special cases.
     *  @return ObjectGroup[] the list of controlled groups.
     *  @exception GarrefenException
     */
    public ObjectGroup[] getTopControlledObjectGroups( Subject subject, Map options )
        throws GarrefenException;

    /**
     *  Return all the policy types
     */
    public Policy[] getPolicyTypes()
        throws GarrefenException;

    /**
     *  Return all the resource types
     */
    public Resource[] getResourceTypes()
        throws GarrefenException;

    /**
     *  Return the names of all the resource types
     */
    public List getResourceTypeNames()
        throws GarrefenException;

    /**
     * Return the PersistentObject (or subclass) matching the name.
     * 
     * @param type
     *     a String or Type for the object being access
     * @param name
     *     the name of the object to access
     *
     * @exception WSAuthorizationException
     *     the subject does not have the rights to access the object
     * @exception ItemNotFound
     *     the item was not found in the repository
     * @exception GarrefenException
     *     problem occurred in the repository
     *
     * @return
     *     Returns the PersistentObject with the given name.
     */
    public PersistentObject getObject( Object type, String name )
        throws WSAuthorizationException,
               ItemNotFound,
               GarrefenException;

    /**
     * Return the PersistentObject (or subclas) matching the name.
     * Return null if does not exist.
     *
     * @param type
     *     a String or Type for the object being access
     * @param name
     *     the name of the object to access
     *
     * @exception WSAuthorizationException
     *     the subject does not have the rights to access the object
     * @exception GarrefenException
     *     problem occurred in the repository
     *
     * @return
     *     Returns the PersistentObject with the given name.
     */
    public PersistentObject getObjectIfExists( Object type, String name )
        throws WSAuthorizationException,
               GarrefenException;

    /**
     * Returns the names of all objects of the specified type in the object group
     *
     * @param groupName The object group name
     * @param type The type of object to search for
     * @param scope The scope of the search within the object group
     *
     * @return The names of the objects in the object group
     */
    public String[] getObjectNamesInObjectGroup( String groupName, Type type, Scope scope )
        throws GarrefenException;

    /**
     *  Lock the object associated with a Type and name
     */
    public LockInfo lockObject( Type type, String name )
        throws WSAuthorizationException,
               ItemNotFound,
               LockedByAnother,
               GarrefenException;

    /**
     *  Retrieve the Lock Status for an object identified by the type and name.
     */
    public LockInfo getLockInfo( Type type, String name )
        throws WSAuthorizationException,
               ItemNotFound,
               GarrefenException;

    /**
     *  Create a object for the first time.
     *
     * May throw AlreadyExists if an object with the same name exists.
     *
     * @see AlreadyExists
     *
     */
    public void createObject( PersistentObject object )
        throws WSAuthorizationException,
               AlreadyExists,
               ValidationFailed,
               GarrefenException;

    /**
     *  Lock and return the object associated with a Type and name.
     */
    public PersistentObject checkoutObject( Type type, String name )
        throws WSAuthorizationException,
               ItemNotFound,
               LockedByAnother,
               GarrefenException;

    /**
     *  Releases the lock and saves the object.
     */
    public GarrefenResult checkinObject( PersistentObject object )
        throws WSAuthorizationException,
               ItemNotFound,
               ItemNotLocked,
               LockedByAnother,
               AlreadyExists,
               ValidationFailed,
               GarrefenException;

    /**
     *  Releases the lock without saving changes to the object.
     */
    public void unlockObject( Type type, String name )
        throws WSAuthorizationException,
               ItemNotFound,
               ItemNotLocked,
               LockedByAnother,
               GarrefenException;

    /**
     *  Removes the Object from the repository.
     */
    public void deleteObject( Type type, String name )
        throws WSAuthorizationException,
               ItemNotFound,
               LockedByAnother,
               ObjectInUse,
               ObjectProtected,
               GarrefenException;

    /**
     *  Delete an object, optionally cascading to its subobjects.
     *
     *  @param type
     *     the object type
     *  @param name
     *     the name of the object
     *  @param recurse
     *     set to true to cascade delete to subobjects
     *
     *  @throws WSAuthorizationException
     *     authorization rights missing to delete the object
     *  @throws LockedByAnother
     *     the object or an object to delete is locked by another user
     *  @throws ObjectProtected
     *     the object or an object to delete is protected
     *  @throws ObjectInUse
     *     the object has a dependency preventing it from being deleted
     */
    public void deleteObject( Type type, String name, boolean recurse )
        throws WSAuthorizationException,
               ItemNotFound,
               LockedByAnother,
               ObjectInUse,
               ObjectProtected,
               GarrefenException;

    /**
     *  Removes the objects of the selected type in the objectGroups
     *  from the repository.
     *
     *  @param type
     *     Object type
     *  @param objectGroups
     *     the object groups whose objects are removed
     *  @param how
     *     Scope of the delete, Session.Scope.ALL or Session.Scope.IMMEDIATE
     */
    public void deleteObjects( Type type, String objectGroups, Scope how )
        throws PolicyViolation,
               GarrefenException;

    /**
     *  Removes the objects of the selected type in the objectGroups
     *  from the repository.
     *
     *  @param type
     *     Object type
     *  @param objectGroups
     *     the object groups whose objects are removed
     *  @param how
     *     Scope of the delete, Session.Scope.ALL or Session.Scope.IMMEDIATE
     */
    public void deleteObjects( Type type, String objectGroups, Scope how, boolean noObjects )
        throws PolicyViolation,
               GarrefenException;

    /**
     * Get the delete/destroy interval for objects of a type.
     * @param type
     *      Object type
     * @return
     *      deleteDestroyInterval value as a long
     */
    public long getDeleteDestroyInterval(Type type) throws GarrefenException;

    /**
     * Set the delete/destroy interval for objects of a type.
     * @param type
     *      Object type
     * @param interval
     *      deleteDestroyInterval value as a long
     */
    public void setDeleteDestroyInterval(Type type, long interval) throws GarrefenException;
 
    /**
     *  Renames the object in the repository
     *  The object must not be locked by another user.
     */
    public void renameObject( Type type, String oldName, String newName )
        throws WSAuthorizationException,
               ItemNotFound,
               LockedByAnother,
               AlreadyExists,
               GarrefenException;

    /**
     *  Breaks an edit lock so the object may be accessed by another user.
     */
    public void breakLock( Type type, String name )
        throws WSAuthorizationException,
               ItemNotFound,
               GarrefenException;

    /**
     *  Returns the real object name when given a Type and potentially virtual organizational object name
     */
    public String resolveName( Type type, String name )
        throws WSAuthorizationException,
               ItemNotFound,
               GarrefenException;

    /**
     * Import objects from an input file and write results to a monitor.
     *
     * @param fileName
     *     the import file containing the objects to import
     * @param monitor
     *     the monitor object to pass messages to the importer
     * @param synchronize
     *     set this to true to sync the server cache while running
     *
     * @exception WSAuthorizationException
     *     the subject does not have the rights to access the objects loaded
     * @exception GarrefenException
     *     problem occurred in the repository
     */
    public void importObjects( String fileName, BulkMonitor monitor, boolean synchronize )
        throws WSAuthorizationException,
               LockedByAnother,
               GarrefenException;

    /**
     * Import objects from an input file and write results to a monitor.
     *
     * @param fileName
     *     the import file containing the objects to import
     * @param monitor
     *     the monitor object to pass messages to the importer
     * @param synchronize
     *     set this to true to sync the server cache while running
     *
     * @exception WSAuthorizationException
     *     the subject does not have the rights to access the objects loaded
     * @exception GarrefenException
     *     problem occurred in the repository
     */
    public void importObjects( String fileName, BulkMonitor monitor, boolean verbose, boolean synchronize )
        throws WSAuthorizationException,
               LockedByAnother,
               GarrefenException;

    /**
     * Import objects from an input stream and write results to a monitor.
     *
     * @param in
     *     the input stream containing the objects to import
     * @param monitor
     *     the monitor object to pass messages to the importer
     * @param synchronize
     *     set this to true if you want to sync the server cache that might be hosting
     *     your session
     *
     * @exception WSAuthorizationException
     *     the subject does not have the rights to access the objects loaded
     * @exception GarrefenException
     *     problem occurred in the repository
     */
    public void importObjects( java.io.InputStream in, BulkMonitor monitor, boolean synchronize )
        throws WSAuthorizationException,
               LockedByAnother,
               GarrefenException;

    /**
     * Import xml String containing Garrefen objects and write results to a monitor.
     *
     * @param xmlString
     *     the xml String containing the objects to import
     * @param monitor
     *     the monitor object to pass messages to the importer
     *
     * @exception WSAuthorizationException
     *     the subject does not have the rights to access the objects loaded
     * @exception GarrefenException
     *     problem occurred in the repository
     */
    public void importXml( String xmlString, BulkMonitor monitor )
        throws WSAuthorizationException,
               LockedByAnother,
               GarrefenException;

    /**
     * Import xml String containing Garrefen objects and write results to a monitor.
     *
     * @param xmlString
     *     the xml String containing the objects to import
     * @param monitor
     *     the monitor object to pass messages to the importer
     * @param synchronize
     *     set this to true if you want to sync the server cache that might be hosting
     *     your session
     *
     * @exception WSAuthorizationException
     *     the subject does not have the rights to access the objects loaded
     * @exception GarrefenException
     *     problem occurred in the repository
     */
    public void importXml( String xmlString, BulkMonitor monitor, boolean synchronize )
        throws WSAuthorizationException,
               LockedByAnother,
               GarrefenException;

    /**
     *  Exports objects of the specified types to the output file
     */
    public void exportObjects( Type[] types, String fileName, BulkMonitor monitor )
        throws WSAuthorizationException, GarrefenException;

    /**
     *  Exports objects of the specified types to the output stream
     */
    public void exportObjects( Type[] types, java.io.OutputStream out, BulkMonitor monitor )
        throws WSAuthorizationException, GarrefenException;

    /**
     *  Exports objects of the specified types to the writer
     */
    public void exportObjects( Type[] types, java.io.Writer writer, BulkMonitor monitor )
        throws WSAuthorizationException, GarrefenException;


    /**
     *  Export objects of the specified type to the file
     */
    public void exportObjects( String type, String fileName, BulkMonitor monitor )
        throws WSAuthorizationException, GarrefenException;

    /**
     *  Exports objects of the specified type to the output stream
     */
    public void exportObjects( String type, java.io.OutputStream out, BulkMonitor monitor )
        throws WSAuthorizationException, GarrefenException;

    /**
     *  Exports objects of the specified type to the writer
     */
    public void exportObjects( String type, java.io.Writer writer, BulkMonitor monitor )
        throws WSAuthorizationException, GarrefenException;

    /**
     *  Get the list of administrators that can be used in forwarding work items.
     */
    public QueryResult getAdministrators( Map options )
        throws GarrefenException;

    /**
     * Returns a String array of approver names for the given username. Any failure comes back as a
     * GarrefenException.
     */
    public String[] listSimilarApprovers( String username )
        throws GarrefenException;

    /**
     * Takes no user argument and returns approver names as a String array.
     */
    public String[] listControlledApprovers()
        throws GarrefenException;

    /**
     * Takes no arguments and returns approver names as a String array.
     */
    public String[] listApprovers()
        throws GarrefenException;

    /**
     * Returns a single String for the given username rather than a list. Any failure comes back as
     * a GarrefenException.
     */
    public String getAdminApprovalForwardRef( String username )
        throws GarrefenException;

    /**
     *  List objects of the specified type.
     *
     *  @return a RepositoryResult that contains objects with fields requested.
     */
    public RepositoryResult listObjects( Type type, List attrs, List opts, boolean ignoreCache )
        throws GarrefenException;

    /**
     *  List objects of the specified type.
     *
     *  @return a RepositoryResult for all objects of the type
     */
    public RepositoryResult listObjects( Type type )
        throws GarrefenException;

    /**
     *  List objects of the specified type. Results are as specified in the WSAttributes object.
     *
     *  @return a RepositoryResult list of objects whihc wll contain requested attributes.
     */
    public RepositoryResult listObjects( Type type, WSAttributes attrs )
        throws GarrefenException;

    /**
     *  List objects of the specified type that have the specified condition.
     *
     *  @return a RepositoryResult of the matching objects.
     */
    public RepositoryResult listObjects( Type type, AttributeCondition[] conditions )
        throws GarrefenException;

    /**
     *  List objects of the specified type that have the specified condition.
     *  Results contain only the attributes requested.
     *
     *  @return a RepositoryResult that contains object instances with requested attrs.
     */
    public RepositoryResult listObjects( Type type, AttributeCondition[] conditions, Attribute[] attrs )
        throws GarrefenException;

    /**
     *  Get objects of the specified type and names.
     *
     *  @return A List of PersistentObjects.
     */
    public List getObjects( Type type, List names )
        throws GarrefenException;

    /**
     *  Get objects of the specified type.
     *
     *  @return An ArrayList of PersistentObjects.
     */
    public ArrayList getObjects( Type type )
        throws GarrefenException;

    /**
     *  Get objects of the specified type that have the specified attribute values
     *
     *  @return An ArrayList of PersistentObjects.
     */
    public ArrayList getObjects( Type type, WSAttributes atts )
        throws GarrefenException;

    /**
     *  Get objects of the specified type that match the specified conditions
     *
     *  @return An ArrayList of PersistentObjects.
     */
    public ArrayList getObjects( Type type, AttributeCondition[] conditions )
        throws GarrefenException;


    /**
     * Return the canonical handle for a passed in collection of objects.
     * 
     * return a String representation of the ObjectHandle
     */
    public String getObjectGroupHandle( ObjectRef items )
        throws GarrefenException;

    /**
     *  Retrieve a list of task definitions.
     */
    public List getTaskDefinitions()
        throws GarrefenException;

    /**
     * Looks up one task definition by name. A name that has no definition is declared to surface
     * as ItemNotFound, so callers can handle that case apart from other GarrefenException failures.
     */
    public TaskDefinition getTaskDefinition( String name )
        throws ItemNotFound,
               GarrefenException;

    /**
     * Returns the task instances that match the given state, command and name as a
     * RepositoryResult, not as a list of TaskInstance objects.
     */
    public RepositoryResult getTaskInstances( TaskState state, String command, String name )
        throws GarrefenException;

    /**
     * Runs a task from a TaskDefinition. args is the input map, userName and taskName are passed
     * as given, and execMode is one of the TaskDefinition.ExecMode values. The result is the
     * TaskInstance for the run.
     */
    public TaskInstance runTask( TaskDefinition task,
                                 Map args, String userName, String taskName, TaskDefinition.ExecMode execMode )
        throws GarrefenException;

    /**
     * Runs a task from a TaskTemplate, which carries whatever the other overloads take as separate
     * arguments. Returns the TaskInstance.
     */
    public TaskInstance runTask( TaskTemplate task )
        throws GarrefenException;

    /**
     * Runs a task given by name for userName under the instance name taskInstName. launchNow is
     * passed through as the caller's choice of immediate launch.
     */
    public TaskInstance runTask( String taskName, String userName, String taskInstName, boolean launchNow )
        throws GarrefenException;

    /**
     * Suspends the task given by the string. Like resumeTask, terminateTask and deleteTask, it
     * returns nothing, so success shows only as the absence of a GarrefenException.
     */
    public void suspendTask( String task )
        throws GarrefenException;

    /**
     * Resumes the task given by the string. Any failure is reported only through GarrefenException.
     */
    public void resumeTask( String task )
        throws GarrefenException;

    /**
     * Terminates the task given by the string. Any failure is reported only through
     * GarrefenException.
     */
    public void terminateTask( String task )
        throws GarrefenException;

    /**
     * Deletes the task given by the string. Any failure is reported only through GarrefenException.
     */
    public void deleteTask( String task )
        throws GarrefenException;

    /**
     *  Give the list the task instances with certain extended fields listed
     */
    public RepositoryResult listTaskExtendedResult( String taskName, Map fields )
        throws GarrefenException;

    /**
     *  Get the Results from the Task
     */
    public RepositoryResult getTaskExtendedResult( String taskName, Map condition )
        throws GarrefenException;

    /**
     *  Get the Results from the Task
     */
    public RepositoryResult getTaskExtendedResult( String taskName, Map condition, int start, int limit )
        throws GarrefenException;

    /**
     *  Run the scheduler manually.
     *
     *  @throws WSAuthorizationException Invalid authorization rights
     */
    public void runScheduler()
        throws WSAuthorizationException,
               GarrefenException;

    /**
     *  Stop the Scheduler from running.
     *
     *  @throws WSAuthorizationException Invalid authorization rights
     */
    public void stopScheduler()
        throws WSAuthorizationException,
               GarrefenException;

    /**
     *  Start the Scheduler so that tasks that have reached their start up time are executed.
     *
     *  @throws WSAuthorizationException Invalid authorization rights
     */
    public void startScheduler()
        throws WSAuthorizationException,
               GarrefenException;

    /**
     *  Set the number of secs between two scheduler cycles.
     *
     *  @param state state of the Scheduler the cycle time applies to
     *
     *  @param cycleTime in seconds
     */
    public void setSchedulerCycleTime( TaskState state, int cycleTime );

    /**
     *  Set the subject options on the session so the Subject it creates has the option.
     */
    public void setSubjectOptions( Map options );

    /**
     * Get the work items of a user.
     *
     * @param forUser
     *     the user whose work items are returned.
     *
     * @return Array of the user's WorkItems
     * @throws ItemNotFound
     *     workItem not found.
     * @throws WSAuthorizationException problem occurred.
     */
    public WorkItem[] getWorkItems( String forUser )
        throws WSAuthorizationException,
               ItemNotFound,
               GarrefenException;

    /**
     * Get user's work inbox as an array of WorkItems
     *
     * @return Array of user's inbox WorkItems.
     * @throws WSAuthorizationException
     *     problem occurred.
     */
    public WorkItem[] getWorkItems()
        throws WSAuthorizationException,
               ItemNotFound,
               GarrefenException;

    /**
     * Get a single work item by id.
     */
    public WorkItem getWorkItem( String id )
        throws WSAuthorizationException,
               ItemNotFound,
               GarrefenException;

    /**
     * Get a user's work inbox.
     *
     * @return RepositoryResult containing user's work items.
     */
    public RepositoryResult listWorkItems( String forUser )
        throws WSAuthorizationException,
               ItemNotFound,
               GarrefenException;

    /**
     * Approve a work item.
     *
     * @param id
     *     of the work item.
     */
    public void approveWorkItem( String id )
        throws GarrefenException;

    /**
     * Reject a work item.
     *
     * @param id
     *     of the work item.
     * @throws WSAuthorizationException
     *     problem occurred.
     */
    public void rejectWorkItem( String id )
        throws WSAuthorizationException,
               ItemNotFound,
               GarrefenException;

    /**
     *  Change the password for an administrator.
     *
     *  @param name
     *     name of the administrator
     *  @param password
     *     new password for the administrator
     *
     *  @exception
     *     GarrefenException process failed
     */
    public void changeAdminPassword( String name, EncryptedData password )
        throws WSAuthorizationException,
               ItemNotFound,
               GarrefenException;

    /**
     *  Change the password for an user.
     *
     *  @param password
     *     new password for the user
     *
     *  @return
     *     a result
     *
     *  @exception
     *     GarrefenException process failed
     */
    public GarrefenResult changePassword( EncryptedData password )
        throws PolicyViolation,
               GarrefenException;

    /**
     *  Update the user's accounts on resources.
     *
     *  @param options
     *     the provisioning options
     *
     *  @return
     *     a result
     *
     *  @exception
     *     GarrefenException process failed
     *  @exception
     *     WSAuthorizationException not authorized to update the user
     */
    public GarrefenResult reProvision( ProvisioningOptions options )
        throws WSAuthorizationException,
               ItemNotFound,
               PolicyViolation,
               GarrefenException;

    /**
     *  Update the named user's accounts on resources.
     *
     *  @param name
     *     name of the user
     *  @param execFollowOn
     *     whether follow-on processing is executed
     *
     *  @return
     *     a result
     *
     *  @exception
     *     GarrefenException process failed
     *  @exception
     *     WSAuthorizationException not authorized to update the user
     */
    public GarrefenResult reProvision( String name, boolean execFollowOn )
        throws WSAuthorizationException,
               ItemNotFound,
               PolicyViolation,
               GarrefenException;

    /**
     * Re-provision a garrefen user with the specified scope
     */
    public GarrefenResult reProvision( String name, Scope scope, boolean execFollowOn )
        throws PolicyViolation,
               GarrefenException;

    /**
     *  Remove all associated accounts on resources.
     *
     *  @param name
     *     name of user that has attributes for resources
     *
     *  @return
     *     a result
     *
     *  @exception
     *     GarrefenException process failed
     */
    public GarrefenResult deProvision( String name )
        throws GarrefenException;

    /**
     * Deprovision a garrefen user with the specified scope
     */
    public GarrefenResult deProvision( String name, Scope scope )
        throws PolicyViolation,
               GarrefenException;

    /**
     * De-provision and then delete a garrefen user account
     *
     * @return GarrefenResults with de-provisionResults
     *
     * @exception
     *     GarrefenException process failed
     */
    public GarrefenResult deleteAccount( String name, boolean execFollowOn )
        throws WSAuthorizationException,
               ItemNotFound,
               DeprovisionRequired,
               GarrefenException;

    /**
     *  Creates a new user based on the account policy specified.
     *
     *  @param u
     *     user object with attribute values
     *
     *  @return
     *     a result
     *
     *  @exception
     *     GarrefenException process failed
     *  @exception
     *     WSAuthorizationException not authorized to create the user
     *  @exception
     *     MissingAttribute Account Policy Missing an attribute value
     */
    public GarrefenResult provision( WSUser u )
        throws WSAuthorizationException,
               MissingAttribute,
               PolicyViolation,
               GarrefenException;

    /**
     *  Returns the view form for the given object.
     *
     * @param object
     *      root object such as a WSUser object
     * @param key
     *      the key value for the view form
     * @param options
     *      the options and values pairs
     *
     * @return
     *     a filled in Form
     */
    public Form getViewForm( GenericObject object, String key, Map options )
        throws GarrefenException;

    /**
     *  Calls the named rule with the given arguments.
     *
     * @param state
     *     runtime options
     * @param fullClassName
     *     the name of the rule
     * @param rootObject
     *     the arguments passed to the rule
     *
     * @return
     *     the result of the rule
     *
     * @exception
     *     GarrefenException the rule could not be run
     */
    public Object callRule( ExState state, String fullClassName, Map rootObject )
        throws GarrefenException;

    /**
     *  The cache being used by the session, which can be used to
     *  look up objects by Type and name.
     */
    public ObjectCache getCache();

    /**
     * Clear all local object and list cache
     */
    public void clearCache()
        throws GarrefenException;

    /**
     * Put an object into the local cache.
     */
    public void setCache( PersistentObject po )
        throws GarrefenException;

    /**
     *   Loads a directory or file of XML into the repository.
     *
     * @param options
     *     included as part of the parameters
     * @param monitor
     *     monitor implementation to know the progress and status of the load
     *
     * @return
     *     the result of the load
     *
     * @exception
     *     GarrefenException process failed
     */
    public GarrefenResult load( LoadConfig options, Monitor monitor )
        throws GarrefenException;

    /**
     *  Returns the modification counter for the given type of object.
     *
     * @param type
     *     the type of object
     *
     * @return
     *     current counter value
     *
     * @exception
     *     GarrefenException process failed
     */
    public long getModificationCounter( Type type )
        throws GarrefenException;

    /**
     *  Returns the status of the server.
     *
     * @return
     *     the server status
     */
    public String getStatus();

    /**
     *  Get the list of debug commands.
     *
     * @return
     *     An arraylist of debug commands
     *
     * @exception
     *     GarrefenException
     */
    public ArrayList getDebugCommands()
        throws GarrefenException;

    /**
     *  Dump the session in human readable format.
     */
    public void dump();

    /**
     *  Sets a option on a session that is in effect only while the session
     *  is active or a call to resetOptions is used.
     *
     * @param optionName
     *     name of the option to set
     * @param optionValue
     *     value of the option to use
     *
     * @exception
     *     GarrefenException there was a problem with the options
     */
    public void setOption( String optionName, String optionValue )
        throws GarrefenException;

    /**
     *  Called to reset all the session options to their defaults.
     */
    public void resetOptions();

    /**
     * clear all server object and list cache
     */
    public void clearServerCache()
        throws GarrefenException;

    /**
     * Remove the cached list for the given type and name.
     */
    public void clearListCache( Type type, String name )
        throws GarrefenException;

    /**
     *  Set the current time on the session.
     */
    public void setCurrentTime( Date d );

    /**
     *   Authenticate to an application resource.
     *
     *   @param application
     *       the name of the application
     *   @param identity
     *       the identity attributes to use to set on the application
     *
     *   @exception
     *       GarrefenException process failed
     */
    public void resourceAuthenticate( String application, HashMap identity )
        throws GarrefenException;

    //
    //     List Resource objects
    //
    //     @param application       Name of the application
    //     @param attrs             the attribute names to list
    //     @param queryMap          Map which contains attr name- val pairs to use as a query.
    //     @param id                the identity to list for
    //
    //     @return     ArrayList of resource objects.
    //
    //     @throws     GarrefenException process failed
    public ArrayList listResourceObjects( String application, ArrayList attrs, Map queryMap, String id, boolean useCache, long timeout, boolean lock )
        throws GarrefenException;

    //
    //     List Resource objects
    //
    //     @param resourceName
    //		Name of the resource
    //     @param objectType
    //		Name of the object to queryResource for
    //     @param queryMap
    //		Map which contains attr name- val pairs to use as a query.
    //     @param attrs
    //		the attributes to return
    //
    //     @return     ArrayList of ResourceObject(s).
    //
    //     @throws     GarrefenException process failed
    public ArrayList listResourceObjects( String resourceName,
                                          String objectType, Map queryMap, String attrs, boolean useCache, long timeout, boolean refresh )
        throws GarrefenException;

    //
    //     clear cache for queryResource objects
    //
    //     @param application
    //		Name of the application
    //     @param objectType
    //		Name of the object to queryResource for
    //     @param queryMap
    //		the query used
    //
    //     @throws     GarrefenException process failed
    public void clearResourceObjectListCache( String application, String objectType, String queryMap )
        throws GarrefenException;

    //
    //     clear cache for queryResource objects
    //
    //     @param queryMap
    //		Map which contains attr name- val pairs to use as a query.
    //
    //     @throws     GarrefenException process failed
    public void clearResourceObjectListCache( Map queryMap )
        throws GarrefenException;

    //
    //     Get Resource identity for user
    //
    //
    //     @param username
    //		This is the username to retrieve the identity for
    //     @param application
    //		Name of the application
    //
    //     @return     ResourceAttribute as string
    //
    //     @throws     GarrefenException process failed
    public String getResourceIdentity( String username, String application )
        throws GarrefenException;

    //
    //     Gets the current resource object.
    //
    //     @param    queryMap          The current query map used to construct the proper server call.
    //     @param    attrsStr          The names of the attributes for a current object to get.
    //     @param    objectType        The object type.
    //     @param    useCache          Whether caching is "used" or not...
    //     @param    timeout           The timout for caching.
    //     @param    refresh           Whether to refresh the cache or not before getting data.
    //
    //     @return ResourceObjects as a list.
    //
    //     @throws     GarrefenException process failed
    public List getResourceObjects( String resourceName, String objectType, Map queryMap, String attrsStr,
                                    boolean useCache, long timeout, boolean refresh )
        throws GarrefenException;

    /**
     * Clear the get cache for the given resource, object type and query.
     *
     * @param    resourceName      The resource for which to query attributes.
     * @param    objectType        The object type to use for the look-up.
     * @param    queryMap          The query used to construct the proper server call.
     */
    public void clearResourceObjectGetCache( String resourceName, String objectType, String queryMap )
        throws GarrefenException;

    /**
     * Clear the get cache for the given query.
     *
     * @param    queryMap          The map containing the map used to construct the proper server call.
     */
    public void clearResourceObjectGetCache( Map queryMap )
        throws GarrefenException;

    /**
     * Returns the session's java.util.Locale. It pairs with setLocale.
     */
    public java.util.Locale getLocale();

    /**
     * Replaces the Locale returned by getLocale.
     */
    public void setLocale( java.util.Locale loc );

    /**
     *  A Scope is used in operations over object groups, such as
     *  deleteObjects, reProvision and deProvision.
     */
    public static class Scope
    {
        /**
         * The constructor is private, so no code outside Scope can create an instance. IMMEDIATE
         * and ALL stay the only Scope values.
         */
        private Scope( String s )
        {
            // _name is the only state a Scope has. It drives toString, equals and the round trip
            // through fromString.
            _name = s;
        }

        /**
         * The name is final, so a Scope never changes after the constants are built.
         */
        final private String _name;
        /**
         * "immediate" must match the literal tested in fromString, so that
         * fromString(IMMEDIATE.toString()) returns IMMEDIATE.
         */
        static final public Scope IMMEDIATE = new Scope( "immediate" );
        /**
         * "all" must match the literal tested in fromString, so that fromString(ALL.toString())
         * returns ALL.
         */
        static final public Scope ALL = new Scope( "all" );
        /**
         * Lists every scope in the order IMMEDIATE, ALL. A new scope has to be added here, as a
         * constant, and as a branch in fromString, or these three will disagree.
         */
        static final public Scope[] ITEMS = new Scope[]
            {
                IMMEDIATE,
                ALL
            };

        /**
         * Returns the lowercase name, for example "immediate". This is the form fromString
         * accepts, so the string round-trips.
         */
        public String toString()
        {
            return _name;
        }

        /**
         * Parses the exact, case-sensitive names returned by toString(). For example, "all" gives
         * ALL, but "All" or "ALL" gives null. A null return therefore covers both a missing string
         * and an unrecognized one.
         */
        static public Scope fromString( String s )
        {
            // Checking for null before calling equals keeps a null argument from throwing a
            // NullPointerException.
            if ( s == null )
                return null;

            else if ( s.equals( "immediate" ) )
                return IMMEDIATE;

            else if ( s.equals( "all" ) )
                return ALL;

            // An unknown name falls through to null instead of throwing, so callers must check the
            // result.
            return null;
        }

        /**
         * Two Scopes are equal when their names match. Only IMMEDIATE and ALL can exist, so this
         * gives the same answer as comparing with ==. The argument must not be null, because its
         * toString() is called.
         */
        public boolean equals( Scope s )
        {
            // _name is never null, since the constructor is only called with the two literals.
            // Only a null argument can make this comparison throw.
            if ( _name.equals( s.toString() ) )
                return true;
            else
                return false;
        }
    }

}
