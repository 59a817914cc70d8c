/*
 * Keeps one logged-in session per connection target for the editor and runs repository operations
 * through it. Static state holds the root frame and login info set by init, plus a map from
 * ConnectionInfo to open Lighthouse instances. getConnection creates and logs in an instance on
 * first use, prompting for credentials until login succeeds or the user cancels, and shutdown logs
 * out every cached instance. Object listings come back as Reference values tagged with an
 * AbstractType category, which forObject derives from the object's class and, for Configuration
 * objects, from its extension. The checkin, checkout, get, unlock, view and delete calls first
 * check that the session has not been terminated, then show a wait status while the server call
 * runs.
 */
package com.garrefen.ui.editor.lighthouse;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Configuration;
import com.garrefen.object.EmailTemplate;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Library;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.MetaView;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.Resource;
import com.garrefen.object.Rule;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.Type;
import com.garrefen.object.WFProcess;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.RemoteSession;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.editor.util.Icons;
import com.garrefen.ui.editor.util.StatusWindow;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.XmlObjectFactory;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Manages connections to the Lighthouse server.
 */
public class Lighthouse {

    public static final String code_id = "$Id: Lighthouse.java,v 1.25 2008/11/05 21:57:12 jdoe Exp $";

    ////////////////////////////////////////////////////////////////////////////
    //
    // Constants...
    //
    ////////////////////////////////////////////////////////////////////////////

    public static final class AbstractType extends com.garrefen.util.Enum {

        /**
         * The private constructor makes the static constants below the only instances. The display
         * name goes to the base Enum, while the plural name and icon are kept here; RESOURCE is
         * built with a null icon, so getIcon returns null for it.
         */
        private AbstractType(String name, String displayName, String pluralDisplayName, Icon icon) {
            super(name, displayName, null);
            _pluralDisplayName = pluralDisplayName;
            _icon = icon;
        }
        private Icon _icon;
        private String _pluralDisplayName;

        public Icon getIcon() { return _icon; }
        public String getPluralDisplayName() { return _pluralDisplayName; }

        /**
         * Tests run in a fixed order: Rule, TaskDefinition, EmailTemplate, Configuration,
         * Resource, MetaView. An object of any other class gets null, so callers such as the
         * Reference constructors can end up with a null abstract type.
         */
        public static AbstractType forObject(PersistentObject obj) {
            AbstractType type = null;

            if (obj instanceof Rule) {
                type = RULE;
            }
            else if (obj instanceof TaskDefinition) {
                // A TaskDefinition is classed as WORKFLOW_PROCESS whatever its extension holds,
                // whereas getWorkflowProcesses only lists task definitions whose extension is a
                // WFProcess.
                type = WORKFLOW_PROCESS;
            }
            else if (obj instanceof EmailTemplate) {
                type = EMAIL_TEMPLATE;
            }
            else if (obj instanceof Configuration) {
                // A Configuration is categorised by the class of its extension object, using the
                // same four extension classes that getForms, getWorkflowSubProcesses, getLibraries
                // and getGenericObjects filter on.
                Configuration config = (Configuration)obj;
                Object ext = config.getExtension();
                if (ext instanceof Form) {
                    type = FORM;
                }
                else if (ext instanceof WFProcess) {
                    type = WORKFLOW_SUBPROCESS;
                }
                else if (ext instanceof Library) {
                    type = LIBRARY;
                }
                else if (ext instanceof GenericObject) {
                    type = GENERIC_OBJECT;
                }
                else
                {
                    // Any other extension, including a null one, falls back to CONFIGURATION;
                    // getConfigurations keeps the same set by excluding the four extension classes
                    // above.
                    type = CONFIGURATION;
                }
            }
            else if (obj instanceof Resource) {
                type = RESOURCE;
            }
            else if (obj instanceof MetaView) {
                type = METAVIEW;
            }

            return type;
        }

        //
        // Definitions
        //
        public static final AbstractType WORKFLOW_PROCESS =
                new AbstractType("WORKFLOW_PROCESS", "Workflow Process", "Workflow Processes", Icons.getIcon(Icons.OBJ_PROCESS));
        public static final AbstractType WORKFLOW_SUBPROCESS =
                new AbstractType("WORKFLOW_SUBPROCESS", "Workflow Sub-process", "Workflow Sub-processes", Icons.getIcon(Icons.OBJ_SUBPROCESS));
        public static final AbstractType FORM =
                new AbstractType("FORM", "Form", "Forms", Icons.getIcon(Icons.OBJ_FORM));
        public static final AbstractType RULE =
                new AbstractType("RULE", "Rule", "Rules", Icons.getIcon(Icons.OBJ_RULE));
        public static final AbstractType EMAIL_TEMPLATE =
                new AbstractType("EMAIL_TEMPLATE", "Email Template", "Email Templates", Icons.getIcon(Icons.OBJ_EMAIL));
        public static final AbstractType LIBRARY =
                new AbstractType("LIBRARY", "Library", "Libraries", Icons.getIcon(Icons.OBJ_LIBRARY));
        public static final AbstractType GENERIC_OBJECT =
                new AbstractType("GENERIC_OBJECT", "Generic Object", "Generic Objects",  Icons.getIcon(Icons.OBJ_GENERIC_OBJECT));

        public static final AbstractType CONFIGURATION =
          new AbstractType("CONFIGURATION", "Configuration Object", "Configuration Objects",  Icons.getIcon(Icons.OBJ_CONFIGURATION));
        public static final AbstractType RESOURCE =
                new AbstractType("RESOURCE", "Resource", "Resources", null);
        public static final AbstractType METAVIEW =
                new AbstractType("METAVIEW", "MetaView", "MetaViews", Icons.getIcon(Icons.OBJ_METAVIEW));
    }

    /**
     * Lightweight handle to a repository object: an ObjectRef holding type, id and name, plus the
     * abstract category, an optional member name and, for query rows, a copy of the row's
     * attributes. compareTo orders by name, so sorted lists come out alphabetical.
     */
    public static class Reference implements Comparable {

        private static final Trace TRACE = TraceManager.getTrace(Reference.class.getName());

        /**
         * Builds the ref from type and name only; no id is passed, so getId reports whatever
         * ObjectRef holds for a ref made this way.
         */
        public Reference(AbstractType abstractType, Type type, String name) {
            _abstractType = abstractType;
            _ref = new ObjectRef(type, name);
        }

        /**
         * Used for query-result rows. The row's attribute map is copied into a new HashMap; when
         * the row has no attributes the field stays null and getAttribute returns null for every
         * name.
         */
        public Reference(QueryResultRow row, AbstractType absType) {
            _ref = new ObjectRef(row.getType(), row.getId(), row.getName());
            _abstractType = absType;

            Map attrs = row.getAttributes();
            if (attrs != null) {
                _attributes = new HashMap(attrs);
            }
        }

        /**
         * The category comes from AbstractType.forObject and is null for object classes it does
         * not recognise.
         */
        public Reference(PersistentObject obj) {
            _ref = new ObjectRef(obj.getType(), obj.getId(), obj.getName());
            _abstractType = AbstractType.forObject(obj);
        }

        public Reference(PersistentObject obj, String memberName) {
            _ref = new ObjectRef(obj.getType(), obj.getId(), obj.getName());
            _abstractType = AbstractType.forObject(obj);
            _memberName = memberName;
        }

        /**
         * Copy constructor used by copyReferences. A new ObjectRef and a new attribute map are
         * created, so setId or setName on the copy do not touch the source; the attribute values
         * themselves are shared, not copied.
         */
        public Reference(Reference src) {
            _abstractType = src._abstractType;
            _memberName = src._memberName;

            ObjectRef ref = src._ref;
            if (ref != null) {
                _ref = new ObjectRef(ref.getType(), ref.getId(), ref.getName());
            }

            if (src._attributes != null) {
                _attributes = new HashMap();
                _attributes.putAll(src._attributes);
            }
        }

        /**
         * Package-private, so other classes in this package can read the fields directly; _ref may
         * be null only when a Reference is copied from one whose ref is null.
         */
        ObjectRef _ref;
        String _memberName;
        AbstractType _abstractType;
        Map _attributes;

        public void setMemberName(String name) { _memberName = name; }
        public AbstractType getAbstractType() { return _abstractType; }
        /**
         * The getters return null instead of throwing when there is no ObjectRef.
         */
        public Type getType() { return _ref != null ? _ref.getType() : null; }
        public String getId() { return _ref != null ? _ref.getId() : null; }
        /**
         * Does nothing when there is no ObjectRef. A GarrefenException from the ref is only traced,
         * and the old id stays.
         */
        protected void setId(String id) {
            final String METHOD = "setId";

            if (_ref != null) {
                try {
                    _ref.setId(id);
                }
                catch (GarrefenException e) {
                    TRACE.caught4(METHOD, e);
                }
            }
        }
        public String getName() { return _ref != null ? _ref.getName() : null; }
        /**
         * Behaves like setId: a null ref makes this a no-op, and a GarrefenException is only
         * traced, leaving the old name in place.
         */
        protected void setName(String name) {
            final String METHOD = "setName";

            if (_ref != null) {
                try {
                    _ref.setName(name);
                }
                catch (GarrefenException e) {
                    TRACE.caught4(METHOD, e);
                }
            }
        }
        public String getMemberName() { return _memberName; }
        /**
         * Values are cast to String, so an attribute stored with another value type would raise a
         * ClassCastException here.
         */
        public String getAttribute(String name) { return _attributes != null ? (String)_attributes.get(name) : null; }

        /**
         * Returns -1 for anything that is not a Reference. For two References the names are
         * compared with String.compareTo, which requires this Reference to have a non-null name.
         */
        public int compareTo(Object obj) {
            int result = -1;
            if (obj instanceof Reference) {
                result = getName().compareTo(((Reference)obj).getName());
            }

            return result;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Static cache section...
    //
    ////////////////////////////////////////////////////////////////////////////

    //
    // Cache of connections...
    //
    //
    private static Map _connectionMapping = new HashMap();
    /**
     * Set only by init; getOpenConnection, getConnection and connect all read it without a null
     * check, so init must run before any connection is requested.
     */
    private static LoginInfo _loginInfo;
    private static JFrame _rootFrame;

    /**
     * Must be called once before any other static method here. The frame becomes the fallback
     * owner for wait-status windows and the connection progress dialog when a caller passes no
     * window.
     */
    public static void init(JFrame frame, LoginInfo loginInfo) {
        _rootFrame = frame;
        _loginInfo = loginInfo;
    }

    /**
     * Lookup only: returns the cached instance for the type's ConnectionInfo, or null when none
     * has connected yet, and never prompts or logs in.
     */
    public static Lighthouse getOpenConnection(LoginInfo.ConnectionType type) {
        ConnectionInfo info = _loginInfo.getConnectionInfo(type);
        return (Lighthouse)_connectionMapping.get(info);
    }

    /**
     * Looks up the cache by the ConnectionInfo that LoginInfo gives for the type. On a miss a new
     * instance is built and connect is called, which may show login prompts owned by the given
     * window.
     */
    public static Lighthouse getConnection(LoginInfo.ConnectionType type, Window owner) {
        ConnectionInfo info = _loginInfo.getConnectionInfo(type);

        Lighthouse con = (Lighthouse)_connectionMapping.get(info);
        if (con == null) {
            con = new Lighthouse(info);
            // Only a successful connection is cached. On failure or cancel the method returns null
            // and nothing is stored, so the next call starts a fresh login attempt.
            if (con.connect(owner)) {
                _connectionMapping.put(info, con);
            }
            else {
                con = null;
            }
        }

        return con;
    }

    /**
     * Logs out through the context cast to Session. The field is cleared only if logout returns
     * normally; any Throwable from logout is ignored so that shutdown can go on to the next
     * connection.
     */
    private void close() {
        if (_lighthouseContext != null) {
            try {
                ((Session)_lighthouseContext).logout();
                _lighthouseContext = null;
            }
            catch(Throwable t) {}
        }
    }

    /**
     * Closes every cached connection and empties the map, so a later getConnection has to log in
     * again.
     */
    public static void shutdown() {
        for (Iterator it = _connectionMapping.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();

            Lighthouse lighthouse = (Lighthouse)entry.getValue();
            lighthouse.close();

            // Removing through the iterator rather than the map avoids a
            // ConcurrentModificationException while the entry set is being walked.
            it.remove();
        }
    }

    /**
     * Clears the session cache of each open connection; the connections themselves stay cached and
     * logged in.
     */
    public static void clearAllCaches() {
        for (Iterator it = _connectionMapping.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();

            Lighthouse lighthouse = (Lighthouse)entry.getValue();
            lighthouse.clearCache();
        }
    }

    /**
     * Each new instance sets the global property that suspends the server task scheduler, before
     * any login is attempted.
     */
    private Lighthouse(ConnectionInfo info) {
        _connectionInfo = info;
        // suspend the server task scheduler
        GarrefenProperties.setProperty("task.scheduler.suspended", "true");
    }

    // Connection info used to create this object
    private ConnectionInfo _connectionInfo;

    public ConnectionInfo getConnectionInfo() { return _connectionInfo; }

    // Credentials the user provided
    private Credentials _credentials;

    public Credentials getCredentials() { return _credentials; }

    /**
     * Null until connect succeeds. clearCache and the repository methods below dereference it
     * without a check, so they are only usable on instances handed out by getConnection or
     * getOpenConnection.
     */
    private LighthouseContext _lighthouseContext;

    public LighthouseContext getLighthouseContext() { return _lighthouseContext; }

    /**
     * Clears only this connection's context cache; other cached connections keep theirs, and
     * clearAllCaches is the way to reach all of them.
     */
    public void clearCache() {
        // clear the session/connection cache...
        _lighthouseContext.getCache().clear();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Connection section...
    //
    ////////////////////////////////////////////////////////////////////////////

    private static Window pushWaitStatus(Window owner, String msg) {
        // A null owner falls back to the root frame. If both are null no status is pushed and null
        // is returned, so the matching popWaitStatus call becomes a no-op and the push and pop
        // stay paired.
        if (owner == null) {
            owner = _rootFrame;
        }

        if (owner != null) {
            StatusWindow.pushWaitStatus(owner, msg);
        }

        return owner;
    }

    private static void popWaitStatus(Window owner) {
        if (owner != null) {
            StatusWindow.popWaitStatus(owner);
        }
    }

    /**
     * Returns true once a context exists. A password already present in the login info is tried
     * first without prompting; after that the user is prompted in a loop until login succeeds or
     * the prompt is cancelled.
     */
    private boolean connect(final Window owner) {

        // If we have already specified a password automatically try and login
        // with that password.
        if (_loginInfo.getCredentials().getPassword() != null) {
            // A GarrefenException from the automatic attempt only shows a generic message; a null
            // result, from a rejected certificate, leaves the context null and likewise leads into
            // the prompt loop.
            try {
                _lighthouseContext =
                  getLighthouseContextInternal(owner, _loginInfo.getCredentials(), _connectionInfo);

                _credentials = _loginInfo.getCredentials();
            }
            catch (GarrefenException e) {
                // Just display an error and fall through to the password prompt
                // where they can try again.
                SwingUtil.displayError(owner, "Unable to perform automatic login.");
            }
        }

        // Repeats while no context exists, so a failed login shows its error and prompts again,
        // and a rejected certificate, which yields null without an error, simply re-prompts.
        while (_lighthouseContext == null) {
            LoginPrompt lp;

            // The prompt is owned by the dialog when the owner is a JDialog; any other owner,
            // including null, is cast to JFrame.
            if (owner instanceof JDialog) {
                lp = new LoginPrompt((JDialog)owner, _loginInfo.getCredentials(), _connectionInfo);
            }
            else {
                lp = new LoginPrompt((JFrame)owner, _loginInfo.getCredentials(), _connectionInfo);
            }

            lp.show();
            // Cancelling leaves the context null, so connect returns false and getConnection
            // caches nothing.
            if (lp.isCanceled()) {
                break;
            }

            Credentials result = lp.getCredentials();

            try {
                _lighthouseContext = getLighthouseContextInternal(owner, result, _connectionInfo);
                // Credentials are recorded only after a login that did not throw; with a null
                // result the loop prompts again.
                _credentials = result;
            }
            catch (GarrefenException e) {
                SwingUtil.displayError(owner, e);
            }
        }
        return _lighthouseContext != null;
    }

    /**
     * Shared by connect and testConnection. Returns a logged-in context, or null when the server
     * certificate was rejected, and throws GarrefenException for missing credentials or a failed
     * login.
     */
    private static LighthouseContext getLighthouseContextInternal(final Window owner,
                                                               final Credentials creds, final ConnectionInfo connectionInfo) throws GarrefenException {

        // Both checks run before the password is cloned, so a missing user or password fails at
        // once without showing the progress dialog.
        if (creds.getUser() == null) {
            throw new GarrefenException("UI_EXCEPTION_27"); // "User is not provided."
        }

        if (creds.getPassword() == null) {
            throw new GarrefenException("UI_EXCEPTION_24"); // "Password is not provided."
        }

        // work on a copy of the password
        final EncryptedData pw = (EncryptedData)XmlObjectFactory.clone(creds.getPassword());
        // The task runs under invokeWithStatus, which hands back a result. Failures are returned
        // rather than thrown, and any Throwable other than GarrefenException is wrapped. The caller
        // therefore gets a context, null, or a GarrefenException to rethrow.
        SwingUtil.Invokable invokable = new SwingUtil.Invokable() {
                public Object invoke() {
                    LighthouseContext session = null;

                    // A local connection gets its session straight from SessionFactory; any other
                    // ConnectionInfo is cast to SOAPConnectionInfo and logged in remotely.
                    if (connectionInfo instanceof ConnectionInfo.LocalConnectionInfo) {
                        try {
                            session = SessionFactory.getSession(creds.getUser(),
                                                                pw,
                                                                "BPE",
                                                                "Admin",
                                                                (ObjectRef)null,
                                                                null);

                        }
                        catch (GarrefenException e) {
                            return e;
                        }
                        catch (Throwable e) {
                            return new GarrefenException(e);
                        }
                    }
                    else {
                        ConnectionInfo.SOAPConnectionInfo soap = (ConnectionInfo.SOAPConnectionInfo)connectionInfo;

                        try {
                            // The rejected-trust flag is cleared before the remote login so that,
                            // if login fails, the flag reflects only this attempt.
                            BPETrustManager.setRejectedTrust(false);

                            session = new RemoteSession(soap.getURL(), creds.getUser(), pw);
                            ((RemoteSession)session).setApplicationName("BPE");
                            ((RemoteSession)session).setApplicationType("Admin");
                            ((RemoteSession)session).login();
                        }
                        catch (GarrefenException e) {
                            // When the failure came with a rejected certificate, null is returned
                            // instead of the exception, so the caller sees no login error; connect
                            // then re-prompts and testConnection reports the certificate.
                            if (BPETrustManager.isRejectedTrust()) {
                                return null;
                            }
                            else {
                                return e;
                            }
                        }
                        catch (Throwable e) {
                            return new GarrefenException(e);
                        }
                    }

                    return session;
                }
            };

        // The progress message includes the ConnectionInfo's string form; a null owner falls back
        // to the root frame, as pushWaitStatus does.
        Object result = SwingUtil.invokeWithStatus(
           (owner == null ? _rootFrame : owner),
                "Connecting to server " + connectionInfo + "...",
                invokable);

        // The result is a context, a GarrefenException from the task, or null when trust was
        // rejected. Only the exception is rethrown.
        if (result instanceof GarrefenException) {
            throw (GarrefenException)result;
        }

        // result is a LighthouseContext or null
        return (LighthouseContext)result;
    }

    /**
     * Opens a throwaway session with the given credentials and logs it out at once; nothing is
     * cached and the static login info is untouched.
     */
    public static void testConnection(Window owner, Credentials credentials, ConnectionInfo info)
        throws GarrefenException {

        LighthouseContext context =
            getLighthouseContextInternal(owner, credentials, info);
        // A null context here means only that the certificate was rejected, since every other
        // failure is already rethrown as a GarrefenException.
        if (context == null) {
            throw new GarrefenException("Unable to connect: the server certificate was not trusted.");
        }
        ((Session)context).logout();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Global Section...
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public List getObjects(AbstractType type) throws GarrefenException {
        List objects = null;

        // Runs the terminated-session check, but no wait status is shown, unlike the single-object
        // operations below.
        SessionFactory.checkForTerminatedSession(_lighthouseContext.getSubject());

        if (AbstractType.WORKFLOW_PROCESS.equals(type)) {
            objects = getWorkflowProcesses();
        }
        else if (AbstractType.WORKFLOW_SUBPROCESS.equals(type)) {
            objects = getWorkflowSubProcesses();
        }
        else if (AbstractType.FORM.equals(type)) {
            objects = getForms();
        }
        else if (AbstractType.RULE.equals(type)) {
            objects = getRules();
        }
        else if (AbstractType.EMAIL_TEMPLATE.equals(type)) {
            objects = getTemplates();
        }
        else if (AbstractType.LIBRARY.equals(type)) {
            objects = getLibraries();
        }
        else if (AbstractType.GENERIC_OBJECT.equals(type)) {
            objects = getGenericObjects();
        }
        else if (AbstractType.CONFIGURATION.equals(type)) {
            objects = getConfigurations();
        }
        else if (AbstractType.RESOURCE.equals(type)) {
            objects = getResources();
        }
        else if (AbstractType.METAVIEW.equals(type)) {
            objects = getMetaViews();
        }

        // Callers get fresh copies of each Reference. An empty list or an unknown category gives
        // null rather than an empty list, so callers must handle null.
        objects = copyReferences(objects);

        return objects;
    }

    /**
     * Returns null for a null or empty input; otherwise a new list with one copy of each element,
     * in the same order. Every element must be a Reference.
     */
    private List copyReferences(List list) {
        List copy = null;

        if (list != null && list.size() > 0) {
            copy = new ArrayList();

            for (int i = 0; i < list.size(); i++) {
                Reference ref = (Reference)list.get(i);
                copy.add(new Reference(ref));
            }
        }

        return copy;
    }

    /**
     * Collects form references from three object types in order, user forms, then resource forms,
     * then configurations, appending all matches to one list.
     */
    private List getForms() throws GarrefenException {
        ArrayList forms = new ArrayList();

        // UserForm
        getForms(Type.USER_FORM, forms);

        // ResourceForm
        getForms(Type.RESOURCE_FORM, forms);

        // Configuration
        getForms(Type.CONFIGURATION, forms);

        return forms;
    }

    private void getForms(Type type, List forms) throws GarrefenException {
        List objects = getObjects(type);
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                // Every object returned for the requested type is cast to Configuration; only
                // those whose extension is a Form are kept.
                Configuration config = (Configuration)objects.get(i);
                Object ext = config.getExtension();
                if (ext instanceof Form) {
                    forms.add(new Reference(config));
                }
            }
        }
    }

    /**
     * Each rule object becomes a Reference whose category forObject sets to RULE.
     */
    private List getRules() throws GarrefenException {
        ArrayList rules = new ArrayList();
        List objects = getObjects(Type.RULE);
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                PersistentObject obj = (PersistentObject)objects.get(i);
                rules.add(new Reference(obj));
            }
        }

        return rules;
    }

    /**
     * Each MetaView object becomes a Reference; no filtering is done.
     */
    private List getMetaViews() throws GarrefenException {
        List metaViews = new ArrayList();
        List objects = getObjects(Type.META_VIEW);
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                PersistentObject obj = (PersistentObject)objects.get(i);
                metaViews.add(new Reference(obj));
            }
        }

        return metaViews;
    }

    /**
     * Provisioning tasks come first, then task definitions, each filtered to those holding a
     * WFProcess.
     */
    private List getWorkflowProcesses() throws GarrefenException {
        ArrayList processes = new ArrayList();

        // ProvisioningTask
        getWorkflowProcesses(Type.PROVISIONING_TASK, processes);

        // Task Definition
        getWorkflowProcesses(Type.TASK_DEFINITION, processes);

        return processes;
    }

    /**
     * Sub-processes are the Configuration objects whose extension is a WFProcess; forObject
     * classes them as WORKFLOW_SUBPROCESS.
     */
    private List getWorkflowSubProcesses() throws GarrefenException {
        ArrayList processes = new ArrayList();

        // Configuration
        getWorkflowProcesses(Type.CONFIGURATION, processes);

        return processes;
    }

    /**
     * Reads the extension from a TaskDefinition or a Configuration; objects of any other class
     * keep a null extension and are skipped.
     */
    private void getWorkflowProcesses(Type type, List processes) throws GarrefenException {
        List objects = getObjects(type);
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                PersistentObject obj = (PersistentObject)objects.get(i);

                Object ext = null;

                if (obj instanceof TaskDefinition) {
                    ext = (((TaskDefinition)obj).getExtension());
                }
                else if (obj instanceof Configuration) {
                    ext = ((Configuration)obj).getExtension();
                }

                if (ext instanceof WFProcess) {
                    processes.add(new Reference(obj));
                }
            }
        }
    }

    private List getTemplates() throws GarrefenException {
        ArrayList templates = new ArrayList();
        List objects = getObjects(Type.EMAIL_TEMPLATE);
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                PersistentObject obj = (PersistentObject)objects.get(i);
                templates.add(new Reference(obj));
            }
        }

        return templates;
    }

    /**
     * Keeps only Configuration objects whose extension is a Library.
     */
    private List getLibraries() throws GarrefenException {
        ArrayList libs = new ArrayList();
        List objects = getObjects(Type.CONFIGURATION);
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                Configuration config = (Configuration)objects.get(i);
                Object ext = config.getExtension();
                if (ext instanceof Library) {
                    libs.add(new Reference(config));
                }
            }
        }

        return libs;
    }

    /**
     * Keeps only Configuration objects whose extension is a GenericObject.
     */
    private List getGenericObjects() throws GarrefenException {
        ArrayList genericObjects = new ArrayList();
        List objects = getObjects(Type.CONFIGURATION);
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                Configuration config = (Configuration)objects.get(i);
                Object ext = config.getExtension();
                if (ext instanceof GenericObject) {
                    genericObjects.add(new Reference(config));
                }
            }
        }

        return genericObjects;
    }

    /**
     * Complement of the library, form, sub-process and generic-object listings over the same
     * Configuration objects; a Configuration with a null extension lands here.
     */
    private List getConfigurations() throws GarrefenException {
        ArrayList configs = new ArrayList();
        List objects = getObjects(Type.CONFIGURATION);
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                Configuration config = (Configuration)objects.get(i);
                Object ext = config.getExtension();

                // Ignore libraries, forms, wfprocesses and generic objects
                if (!(ext instanceof Library) &&
                    !(ext instanceof Form) &&
                    !(ext instanceof WFProcess) &&
                    !(ext instanceof GenericObject)) {
                    configs.add(new Reference(config));
                }
            }
        }
        return configs;
    }

    private List getResources() throws GarrefenException {
        ArrayList resources = new ArrayList();

        // resources are listed rather than fetched in full
        QueryResult qr = _lighthouseContext.listObjects(Type.RESOURCE, (Map)null);
        // Each query row becomes a Reference tagged RESOURCE that carries a copy of the row's
        // attributes, readable later with getAttribute.
        if (qr != null) {
            while (qr.hasNext()) {
                QueryResultRow row = qr.next();
                resources.add(new Reference(row, AbstractType.RESOURCE));
            }
        }

        return resources;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // API commands
    //
    ////////////////////////////////////////////////////////////////////////////

    private List getObjects(Type type) throws GarrefenException {
        // Fetches all objects of the type with no options; a null query result becomes null rather
        // than an empty list.
        QueryResult rv = _lighthouseContext.getObjects(type, (Map)null);
        if (rv != null) {
            return rv.toList();
        }
        return null;
    }

    /**
     * Linear search for the first Reference whose type is the same instance as the given one and
     * whose id or name equals the given string; a null list or id gives null.
     */
    private Reference getReference(List list, Type type, String id) {
        Reference found = null;

        if (list != null && id != null) {
            for (int i = 0; i < list.size() && found == null; i++) {
                Reference src = (Reference)list.get(i);
                if ((src.getType() == type) && (id.equals(src.getId()) || id.equals(src.getName()))) {
                    found = src;
                }
            }
        }

        return found;
    }

    ////////////// APIs for MainEditor //////////////////

    /**
     * Checkin the specified object into the repository
     *
     * @param obj the object being checked in
     * @param relock true to relock the object after checkin
     * @return the object that was relocked after checking it in, or null
     * @exception GarrefenException if the object cannot be checked into the
     *   repository.
     */
    public PersistentObject checkin(PersistentObject obj, boolean relock)
        throws GarrefenException {

        PersistentObject neu = null;

        SessionFactory.checkForTerminatedSession(_lighthouseContext.getSubject());

        // No window is passed, so the status goes on the root frame when one was set by init.
        Window w = pushWaitStatus(null, null);
        try {
            boolean doit = true;

            // Looks up the repository copy by type and name, not by id, so an object being checked
            // in for the first time finds nothing and skips the lock check.
            PersistentObject existing = _lighthouseContext.getObjectIfExists(obj.getType(), obj.getName());

            if (existing != null) {
                // Make sure there is a hidden id in the object
                RepositoryProxy.setId(obj, existing.getId());

                // If the lastMods differ ask them about it.
                if (obj.getLastMod() != existing.getLastMod()) {

                    // The dialog returns the index of the chosen button, 0 for Continue Checkin
                    // and 1 for Cancel; only a value above 0 aborts, by throwing CheckinCanceled
                    // before anything is written.
                    if (askAboutLock() > 0) {
                        // They canceled...
                        throw new CheckinCanceled();
                    }

                    // obj has a stale lastmod, update the object lastMod,
                    // the obj may have been edited.
                    RepositoryProxy.setLastMod(obj, existing.getLastMod());
                }
            }

            // With relock false only the checkin happens and null is returned; with relock true
            // the object is checked out again by type and name, and that locked copy is returned.
            _lighthouseContext.checkinObject(obj, (Map)null);
            if (relock) {
                neu = _lighthouseContext.checkoutObject(obj.getType(), obj.getName(), (Map)null);
            }
        }
        finally {
            popWaitStatus(w);
        }

        return neu;
    }

    /**
     * Asks with no parent window and returns the chosen option index, 0 to continue and 1 to
     * cancel, or JOptionPane.CLOSED_OPTION when the dialog is closed without a choice.
     */
    public int askAboutLock() {

        String[] values = {"Continue Checkin", "Cancel"};

        // Show dialog...
        String[] msg = {"The object in the repository is not locked and may be\nnewer than the object you are checking in.\nDo you wish to continue?"};
        int value = JOptionPane.showOptionDialog(
                                                 null,
                                                 msg,
                                                 "Object Not Locked",
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.QUESTION_MESSAGE,
                                                 null,
                                                 values,
                                                 values[0]);

        return value;
    }

    /**
     * Retrieve an object from the cache or repository
     *
     * @param type the type of the object
     * @param id can be name or the id
     * @return the object or null if it cannot be found
     */
    public PersistentObject get(Type type, String  id)
        throws GarrefenException {
        // Same as calling the three-argument form with noCache false, so cached copies may be
        // returned.
        return get(type, id, false);
    }

    /**
     * The id may be either an id or a name. noCache is passed through QueryOptions; with true the
     * lookup asks the context to skip its cache.
     */
    public PersistentObject get(Type type, String  id, boolean noCache)
       throws GarrefenException {

        PersistentObject obj = null;

        SessionFactory.checkForTerminatedSession(_lighthouseContext.getSubject());

        Window w = pushWaitStatus(null, null);
        try {
            QueryOptions options = new QueryOptions();
            options.setNoCache(noCache);
            obj = _lighthouseContext.getObject(type, id, options);
        } finally {
            popWaitStatus(w);
        }


        return obj;
    }

    /**
     * Checkout the specified object from the repository
     *
     * @param type the type of the object
     * @param name the name of the object
     * @return the object or null if it cannot be found
     * @exception GarrefenException if the object cannot be checkedout
     */
    public PersistentObject checkout(Type type, String  name)
        throws GarrefenException {

        // Checks out by type and name with no options, under a wait status that is popped in
        // finally even when checkout throws.
        PersistentObject obj = null;

        SessionFactory.checkForTerminatedSession(_lighthouseContext.getSubject());

        Window w = pushWaitStatus(null, null);
        try {
            obj = _lighthouseContext.checkoutObject(type, name, (Map)null);
        }
        finally {
            popWaitStatus(w);
        }

        return obj;
    }

    /**
     * Releases the lock on the named object with no options; the wait status is popped even if the
     * unlock throws.
     */
    public void unlock(Type type, String name)
        throws GarrefenException {

        SessionFactory.checkForTerminatedSession(_lighthouseContext.getSubject());

        Window w = pushWaitStatus(null, null);
        try {
            _lighthouseContext.unlockObject(type, name, (Map)null);
        }
        finally {
            popWaitStatus(w);
        }
    }

    /**
     * Passes the view and options straight to the context and returns its result; the wait status
     * is cleared in finally.
     */
    public GarrefenResult checkinView(GenericObject view, Map options) throws GarrefenException {
        GarrefenResult res = null;

        SessionFactory.checkForTerminatedSession(_lighthouseContext.getSubject());

        Window w = pushWaitStatus(null, null);
        try {
            res = _lighthouseContext.checkinView(view, options);
        }
        finally {
            popWaitStatus(w);
        }

        return res;
    }

    /**
     * Checks out the view with the given id and options, returning what the context returns.
     */
    public GenericObject checkoutView(String viewId, Map options) throws GarrefenException {
        GenericObject view = null;

        SessionFactory.checkForTerminatedSession(_lighthouseContext.getSubject());

        Window w = pushWaitStatus(null, null);
        try {
            view = _lighthouseContext.checkoutView(viewId, options);
        }
        finally {
            popWaitStatus(w);
        }

        return view;
    }

    /**
     * Releases the lock on the view; like the other calls, the status window is cleared even on
     * failure.
     */
    public void unlockView(GenericObject view, Map options)
        throws GarrefenException {

        SessionFactory.checkForTerminatedSession(_lighthouseContext.getSubject());

        Window w = pushWaitStatus(null, null);
        try {
            _lighthouseContext.unlockView(view, options);
        }
        finally {
            popWaitStatus(w);
        }
    }

    /**
     * Deletes by type and id with no options. With autoLock true the object is locked first; if
     * locking throws, the delete is not attempted.
     */
    public void deleteObject(Type type, String id, boolean autoLock)
        throws GarrefenException {

        SessionFactory.checkForTerminatedSession(_lighthouseContext.getSubject());

        Window w = pushWaitStatus(null, null);
        try {
            if (autoLock) {
                _lighthouseContext.lockObject(type, id, (Map)null);
            }

            _lighthouseContext.deleteObject(type, id, (Map)null);
        }
        finally {
            popWaitStatus(w);
        }
    }
}
