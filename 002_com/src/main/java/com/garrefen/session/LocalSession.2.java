package com.garrefen.session;
import com.sun.idm.logging.audit.AuditLog;
import com.sun.idm.logging.audit.AuditManager;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.IDMXUser;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.LoginInfo;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.object.WSUserUtil;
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
import com.garrefen.util.Reflection;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.WSLoginException;
import com.garrefen.util.GarrefenException;
import com.garrefen.workflow.Workflow;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implementation of Session that contains all operations via direct JVM calls
 */
public class LocalSession implements Session {
    private static final Trace TRACE = TraceManager.getTrace("com.garrefen.session.LocalSession");
    String _user;
    Subject _subject;
    LoginInfo _loginInfo;
    LoginModule[] _loginModules;
    int _loginModuleIndex;
    String[] _loginSucceeded;
    String[] _loginExceptions;
    boolean[] _loginPasswordExpired;
    boolean _loginInProgress;
    /**
     * Indexed in step with _loginModules.
     */
    LoginModGroup.LoginConfigEntryRef.ControlFlag[] _loginModuleControl;
    boolean _obfuscateLoginErrors;
    ObjectRef _lmgRef;
    /**
     * Failed-attempt counters start at zero for each session and change only through their
     * setters.
     */
    int _loginFailedPasswordLoginAttempts = 0;
    int _loginFailedQuestionLoginAttempts = 0;
    ObjectCache _cache;
    Server _server;
    ObjectCache _serverCache;
    Repository _repo;
    TaskManager _taskman;
    Workflow _workflow;
    Provisioner _provisioner;
    AccessPolicy _accessPolicy;
    LoginConfigInfo _loginConfigInfo;
    AuditLog _eventlogger;
    AuthCache _authCache;
    SubjectAuthCache _subjectAuthCache;
    ViewMaster _viewMaster;
    com.garrefen.server.InternalSession _internal;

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
        this.assignSubject((Subject)subject, false);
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
        Form f = _viewMaster.getForm(view, pageId, options);
        return f;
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

}
