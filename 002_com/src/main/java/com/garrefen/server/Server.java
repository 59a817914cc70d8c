package com.garrefen.server;

import com.garrefen.msgcat.Message;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.CacheConsistencyNumberLoader;
import com.garrefen.object.ChangeWatcher;
import com.garrefen.object.Configuration;
import com.garrefen.object.Constants;
import com.garrefen.object.IDMSchemaConfiguration;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectLoader;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.provision.Provisioner;
import com.garrefen.repository.Repository;
import com.garrefen.repository.ServerRepository;
import com.garrefen.security.authn.LoginConfigInfo;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.session.SessionFactory;
import com.garrefen.task.TaskManager;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.Util;
import com.garrefen.workflow.Workflow;
import com.sun.idm.logging.audit.AuditManager;
import com.sun.idm.logging.syslog.SyslogRepositoryPublisher;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.server.exporter.DataExporter;
import com.sun.idm.stat.AbstractTrackedEventInitializer;
import com.sun.idm.util.IDMSchema;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The server runtime, one per process: the open repository, the server
 * object cache (kept consistent with the repository by a ChangeWatcher
 * over the repository's change times), the access policy and the
 * authorization and administrator caches, the login configuration, the
 * task manager, workflow and provisioner. getServer starts it on first
 * use; shutdown stops it.
 */
public class Server {

    public static final String code_id =
        "$Id: Server.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.server.Server";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private static Server _server;

    static final String USER_UI_CONFIG_ID = "#ID#Configuration:UserUIConfig";

    Repository _repository;
    ChangeWatcher _watcher;
    ObjectCache _cache;
    AccessPolicy _accessPolicy;
    AuthCache _authCache;
    AdminCache _adminCache;
    LoginConfigInfo _loginConfigInfo;
    TaskManager _taskManager;
    Workflow _workflow;
    Provisioner _provisioner;
    Timer _poller;

    /**
     * Loads objects the server cache misses from the repository; the
     * cache consistency number of a type is its last change time there.
     */
    class RepositoryLoader implements ObjectLoader {

        public long getCacheConsistencyNumber(Type type) throws GarrefenException {
            return _watcher.getCacheConsistencyNumber(type);
        }

        public PersistentObject loadObject(Type type, String id, boolean tolerateMissing,
                                           boolean tolerateAuthzFailure, Map options) throws GarrefenException {
            PersistentObject obj = _repository.getIfExists(type, id);
            if (obj == null && !tolerateMissing)
                throw new ItemNotFound(type + ":" + id);
            return obj;
        }

        public ArrayList loadObjects(Type type, AttributeCondition[] attrConds) throws GarrefenException {
            RepositoryResult rr = _repository.get(type, attrConds);
            ArrayList list = new ArrayList();
            while (rr.hasNext())
                list.add(rr.next().getObject());
            return list;
        }

        public int countObjects(RepositoryResult repoResult) throws GarrefenException {
            return repoResult.size();
        }

        public void nextBlock(RepositoryResult repoResult) throws GarrefenException {
            _repository.nextBlock(repoResult);
        }

        public void previousBlock(RepositoryResult repoResult) throws GarrefenException {
            _repository.previousBlock(repoResult);
        }
    }

    /** The running server; started on the first call. */
    public static synchronized Server getServer() throws GarrefenException {
        if (_server == null) {
            Server s = new Server();
            s.start();
            _server = s;
            s.configureTrace();
            SingleObjectChangeListener.registerListener(CLASS, Type.CONFIGURATION, SystemConfiguration.REPOSITORY_ID,
                new SingleObjectChangeListener.ChangeListener() {
                    public void instanceChanged(PersistentObject instance) {
                        s.configureTrace();
                    }
                });
            s.configureSchema();
            SingleObjectChangeListener.registerListener(CLASS, Type.CONFIGURATION, IDMSchemaConfiguration.ID,
                new SingleObjectChangeListener.ChangeListener() {
                    public void instanceChanged(PersistentObject instance) {
                        s.configureSchema();
                    }
                });
            SingleObjectChangeListener.registerListener(CLASS, Type.CONFIGURATION, USER_UI_CONFIG_ID,
                new SingleObjectChangeListener.ChangeListener() {
                    public void instanceChanged(PersistentObject instance) {
                        try {
                            s.readUserUIConfig();
                        }
                        catch (GarrefenException e) {
                            TRACE.caught1("readUserUIConfig", e);
                        }
                    }
                });
            // the scheduler starts with the task manager (unless task.scheduler.suspended)
            s.getTaskManager();
            DataExporter.getExporter().start(new InternalSession(s));
            final AbstractTrackedEventInitializer events = TrackedEventInitializer.getInitializer();
            final InternalSession eventsContext = new InternalSession(s);
            events.initialize(eventsContext);
            SingleObjectChangeListener.registerListener(CLASS, Type.CONFIGURATION, TrackedEventInitializer.CONFIGURATION_ID,
                new SingleObjectChangeListener.ChangeListener() {
                    public void instanceChanged(PersistentObject instance) {
                        events.loadConfiguration(eventsContext);
                    }
                });
            // other processes write to the repository too: their changes reach the listeners
            // when the change watcher's poll finds them
            s._poller = new Timer("Repository change poller", true);
            s._poller.schedule(new TimerTask() {
                    public void run() {
                        if (_server == s)
                            SingleObjectChangeListener.pollChanges(s);
                    }
                }, 1000, 1000);
        }
        return _server;
    }

    /**
     * Applies the trace settings of the System Configuration (its
     * traceConfig, for this server or Global); called at start and when
     * the System Configuration changes.
     */
    void configureTrace() {
        try {
            TraceManager.configure((Map) GarrefenProperties.getSystemConfiguration(new InternalSession(this), "traceConfig"),
                                   Util.getServerId());
        }
        catch (GarrefenException e) {
            TRACE.caught1("configureTrace", e);
        }
    }

    /**
     * Applies the IDM Schema Configuration of the repository (the core
     * schema when there is none); called at start and when it changes.
     */
    void configureSchema() {
        try {
            Configuration c = (Configuration)_repository.getIfExists(Type.CONFIGURATION, IDMSchemaConfiguration.ID);
            IDMSchema.updateSchema((c != null) ? c.getSchemaConfiguration() : null);
        }
        catch (GarrefenException e) {
            TRACE.caught1("configureSchema", e);
        }
    }

    /** True once getServer has started the server. */
    public static synchronized boolean isRunning() {
        return _server != null;
    }

    /**
     * The object XML is validated against the DTD the parsers find
     * relative to the home directory's URL; it is taken out of the class
     * path when it is not there.
     */
    static void installDtd() throws GarrefenException {
        URL url = Server.class.getClassLoader().getResource(Constants.RESOURCE_IN_DOCROOT);
        URL home = Util.getGarrefenHomeURL();
        if (url == null || home == null)
            return;
        try {
            File dtd = new File(new URL(home, Constants.RESOURCE_IN_DOCROOT).toURI());
            if (!dtd.exists())
                Util.writeFile(dtd.getPath(), Util.readURLBytes(url));
        }
        catch (java.net.MalformedURLException | java.net.URISyntaxException e) {
            throw new GarrefenException(e);
        }
    }

    void start() throws GarrefenException {
        final String METHOD = "start";
        TRACE.entry1(METHOD);
        installDtd();
        _repository = ServerRepository.getRepository();
        if (_repository == null)
            throw new ConfigurationError(new Message("No repository: " + ServerRepository.getBootstrapFile()
                                                     + " is missing (run lh setRepo)"));
        final Repository repo = _repository;
        _watcher = new ChangeWatcher(new CacheConsistencyNumberLoader() {
            public long getCacheConsistencyNumber(Type type) throws GarrefenException {
                return repo.getLastChangeTime(type);
            }
        });
        _cache = new ObjectCache(new RepositoryLoader());
        _accessPolicy = new AccessPolicy(_cache);
        _authCache = new AuthCache(_accessPolicy, _cache);
        _adminCache = new AdminCache(_cache);
        _loginConfigInfo = new LoginConfigInfo(_cache);
        readUserUIConfig();
        AuditManager.getLogger().setContext(new InternalSession(this));
        SyslogRepositoryPublisher.start(new InternalSession(this));
        record(com.garrefen.object.Server.STATE_ACTIVE);
        TRACE.exit1(METHOD);
    }

    /**
     * Records this server in the repository: its Server object, named by
     * the server id, in the given state (created on the first start).
     */
    void record(String state) throws GarrefenException {
        com.garrefen.object.Server record =
            (com.garrefen.object.Server)_repository.getIfExists(Type.SERVER, Util.getServerId());
        if (record == null) {
            record = new com.garrefen.object.Server();
            record.setName(Util.getServerId());
        }
        record.setState(state);
        _repository.restore(record, InternalSession.INTERNAL_USER);
        bumpCacheConsistencyNumber(Type.SERVER);
    }

    /** Stops the server; the next getServer starts a new one. */
    public void shutdown() {
        // before the server's lock: an export under way holds the exporter's and asks for the server
        DataExporter.getExporter().stop();
        synchronized (Server.class) {
            if (_poller != null)
                _poller.cancel();
            if (_taskManager != null)
                _taskManager.stopScheduler();
            AuditManager.getLogger().setContext(null);
            SyslogRepositoryPublisher.stop();
            try {
                record(com.garrefen.object.Server.STATE_INACTIVE);
            }
            catch (GarrefenException e) {
                TRACE.caught1("shutdown", e);
            }
            RuleDrivenMembersCaches.clear();
            SingleObjectChangeListener.clear();
            ServerRepository.close();
            SessionFactory.clearPool();
            if (_server == this)
                _server = null;
        }
    }

    public Repository getRepository() { return _repository; }

    public ObjectCache getCache() { return _cache; }

    public AccessPolicy getAccessPolicy() { return _accessPolicy; }

    public AuthCache getAuthCache() { return _authCache; }

    public AdminCache getAdminCache() { return _adminCache; }

    public LoginConfigInfo getLoginConfigInfo() { return _loginConfigInfo; }

    public synchronized TaskManager getTaskManager() throws GarrefenException {
        if (_taskManager == null)
            _taskManager = new TaskManager();
        return _taskManager;
    }

    public synchronized Workflow getWorkflow() throws GarrefenException {
        if (_workflow == null)
            _workflow = new Workflow();
        return _workflow;
    }

    public synchronized Provisioner getProvisioner() throws GarrefenException {
        if (_provisioner == null)
            _provisioner = new Provisioner();
        return _provisioner;
    }

    public long getCacheConsistencyNumber(Type type) throws GarrefenException {
        return _watcher.getCacheConsistencyNumber(type);
    }

    /**
     * Called after a write to the repository: the caches see the change
     * on their next read of the type, and change listeners are told.
     */
    public void bumpCacheConsistencyNumber(Type type) {
        _watcher.bumpCacheConsistencyNumber(type);
        SingleObjectChangeListener.typeChanged(type);
    }

    /**
     * Drops the cached objects of a type (all when null); the object
     * group is not needed to do that.
     */
    public static void clearListCache(Type type, String ogNameOrId) throws GarrefenException {
        Server server = getServer();
        if (type != null)
            server._cache.clearObjects(type);
        else
            server._cache.clearObjects();
        server.bumpCacheConsistencyNumber(type);
    }

    /** The user interface configuration was imported: read it again. */
    public void refreshUserUIConfig() throws GarrefenException {
        _cache.decacheObject(Type.CONFIGURATION, USER_UI_CONFIG_ID);
        bumpCacheConsistencyNumber(Type.CONFIGURATION);
        readUserUIConfig();
    }

    /**
     * Hands the user interface configuration in the repository (null
     * when there is none) to UserUIConfig.getUIConfig.
     */
    void readUserUIConfig() throws GarrefenException {
        Configuration c = (Configuration)_cache.getObjectIfExists(Type.CONFIGURATION, USER_UI_CONFIG_ID);
        UserUIConfig.setUIConfig(c == null ? null : (UserUIConfig)c.getExtension());
    }
}
