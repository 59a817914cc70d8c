package com.garrefen.session;
import com.sun.idm.logging.audit.AuditLog;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryResult;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskState;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.WorkItem;
import com.garrefen.repository.Repository;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.server.Server;
import com.garrefen.task.TaskManager;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;
import com.garrefen.workflow.Workflow;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalSession implements Session {
    private static final Trace TRACE = TraceManager.getTrace("com.garrefen.session.LocalSession");
    String _user;
    Subject _subject;
    ObjectCache _cache;
    Server _server;
    ObjectCache _serverCache;
    Repository _repo;
    TaskManager _taskman;
    Workflow _workflow;
    AccessPolicy _accessPolicy;
    AuditLog _eventlogger;
    com.garrefen.server.InternalSession _internal;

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

    HashMap _initialInstances;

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


}
