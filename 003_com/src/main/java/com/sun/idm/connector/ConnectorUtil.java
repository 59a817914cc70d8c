/*
 * Connects the identity system's Resource objects to the connector framework. Bundle URLs come
 * from the web application's resources or from GARREFEN_HOME, and remote connector hosts are
 * reached through connection info built from their stored settings; both lead to
 * ConnectorInfoManagers, from which ConnectorInfo and configured ConnectorFacades are obtained. A
 * per-locale flattened list of every connector on every reachable host is cached and queried by
 * the candidate lookup methods. Connector schemas and configuration properties are turned into
 * account attribute types, object types, resource attributes and a login config entry for a new
 * Resource. Static state is the cached bundle URL array and the tree view map; clearManagerCaches
 * resets the map and the factory's remote cache but leaves the bundle URLs.
 */
package com.sun.idm.connector;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.ConnectorHost;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAttribute;
import com.garrefen.object.Syntax;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.identityconnectors.common.l10n.CurrentLocale;
import org.identityconnectors.common.pooling.ObjectPoolConfiguration;
import org.identityconnectors.common.security.GuardedString;
import org.identityconnectors.framework.api.APIConfiguration;
import org.identityconnectors.framework.api.ConfigurationProperties;
import org.identityconnectors.framework.api.ConfigurationProperty;
import org.identityconnectors.framework.api.ConnectorFacade;
import org.identityconnectors.framework.api.ConnectorFacadeFactory;
import org.identityconnectors.framework.api.ConnectorInfo;
import org.identityconnectors.framework.api.ConnectorInfoManager;
import org.identityconnectors.framework.api.ConnectorInfoManagerFactory;
import org.identityconnectors.framework.api.ConnectorKey;
import org.identityconnectors.framework.api.RemoteFrameworkConnectionInfo;
import org.identityconnectors.framework.api.operations.APIOperation;
import org.identityconnectors.framework.api.operations.AuthenticationApiOp;
import org.identityconnectors.framework.api.operations.CreateApiOp;
import org.identityconnectors.framework.api.operations.DeleteApiOp;
import org.identityconnectors.framework.api.operations.GetApiOp;
import org.identityconnectors.framework.api.operations.SchemaApiOp;
import org.identityconnectors.framework.api.operations.ScriptOnConnectorApiOp;
import org.identityconnectors.framework.api.operations.ScriptOnResourceApiOp;
import org.identityconnectors.framework.api.operations.SearchApiOp;
import org.identityconnectors.framework.api.operations.SyncApiOp;
import org.identityconnectors.framework.api.operations.TestApiOp;
import org.identityconnectors.framework.api.operations.UpdateApiOp;
import org.identityconnectors.framework.api.operations.ValidateApiOp;
import org.identityconnectors.framework.common.objects.AttributeInfo;
import org.identityconnectors.framework.common.objects.AttributeInfoUtil;
import org.identityconnectors.framework.common.objects.AttributeUtil;
import org.identityconnectors.framework.common.objects.Name;
import org.identityconnectors.framework.common.objects.ObjectClass;
import org.identityconnectors.framework.common.objects.ObjectClassInfo;
import org.identityconnectors.framework.common.objects.OperationalAttributes;
import org.identityconnectors.framework.common.objects.PredefinedAttributes;
import org.identityconnectors.framework.common.objects.Schema;
import org.identityconnectors.framework.common.objects.Uid;

/**
 * Static utility class for use by Connector-related resource and attribute
 * providers.
 *
 */
public abstract class ConnectorUtil
{
    /** The shorthand diagnostic name of *this* class. */
    private static final String CLASS = "com.garrefen.adapter.connector.ConnectorUtil";

    /** The shared Trace object used throughout. */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * The path is relative to the web application root and to GARREFEN_HOME; callers add the
     * surrounding slashes.
     */
    private static String BUNDLES_REL_PATH = "WEB-INF/bundles";

    /** Cached URLs of available connector bundles. */
    private static URL[] _bundleURLs = null;

    /**
     * Cache of flattened connector tree views, keyed by locale.  Building
     *   them can be expensive since remote connector hosts are queried for
     *   their connectors.  See clearManagerCaches().
     */
    private static Map<Locale, GenericObject> _connectorTreeViewMap = null;

    // ---------------------------------------------------------------------------
    //   Connector Host Utilities
    //----------------------------------------------------------------------------

    /**
     * Returns the URLs for all connector bundles. The bundles are located in
     *   the WEB-INF/bundles directory.
     * @return the URLs for all connector bundles.  If the URLs cannot be found,
     *   an array of zero length is returned.  null is never returned.
     */
    public static URL[] getBundleURLs() {
        // Label passed to the trace calls so log entries name this method.
        String METHOD = "getBundleURLs";

        // Lazy initialization: once _bundleURLs is set, even to an empty array, later calls return
        // it without looking at the servlet or the disk again, and clearManagerCaches does not
        // reset it. There is no lock around this check.
        if (_bundleURLs == null) {
            String bundleDir = null;
            try {
                // The web application's resource paths are tried first. An IllegalStateException
                // means there is no usable servlet context, and the lookup switches to
                // GARREFEN_HOME.
                URL[] urls = getResourcePaths("/" + BUNDLES_REL_PATH + "/");
                // The servlet result is cached as is, including an empty array, so the
                // GARREFEN_HOME branch runs only when getResourcePaths throws.
                _bundleURLs = urls;
                return _bundleURLs;
            } catch (IllegalStateException e) {
                // This means the startup servlet wasn't involved, and
                // GARREFEN_HOME needs to be worked with
                URL garrefenHomeUrl = Util.getGarrefenHomeURL(true);
                String garrefenHome = garrefenHomeUrl.toExternalForm();
                // Example: "file:/srv/app" and "file:/srv/app/" both give bundleDir
                // "file:/srv/app/WEB-INF/bundles".
                if (!garrefenHome.endsWith("/")) {
                    bundleDir = garrefenHome + "/" + BUNDLES_REL_PATH;
                } else {
                    bundleDir = garrefenHome + BUNDLES_REL_PATH;
                }

                URL bundleDirUrl = null;
                try {
                    URL[] urls = null;
                    bundleDirUrl = new URL(bundleDir);
                    // Only a file URL can be listed as a directory. For any other protocol urls
                    // stays null, which is logged below and ends as the empty array.
                    if ("file".equals(bundleDirUrl.getProtocol())) {
                        File file = new File(bundleDirUrl.getFile());
                        // If the path is missing or not a directory, urls stays null and the
                        // method returns an empty array.
                        if (file.isDirectory()) {
                            FileFilter filter = new FileFilter() {
                                @Override
                                public boolean accept(File f) {
                                    // Subdirectories as well as .jar files count as bundles here;
                                    // every other file in the directory is skipped.
                                    return f.isDirectory() || f.getName().endsWith(".jar");
                                }
                            };
                            // The order of the resulting URLs follows the order listFiles gives,
                            // which java.io.File does not define.
                            File[] files = file.listFiles(filter);
                            urls = new URL[files.length];
                            for (int i = 0; i < files.length; i++) {
                                File subFile = files[i];
                                String fname = subFile.getName();
                                // Each URL is built from the bundleDir string rather than the File
                                // path. Example: "foo.jar" becomes
                                // "file:/srv/app/WEB-INF/bundles/foo.jar".
                                urls[i] = new URL(bundleDir + "/" + fname);
                            }
                        }
                    } else {
                        TRACE.info1(METHOD, "Local connector support disabled.  " +
                                    "No support for bundle URLs with protocol " + bundleDirUrl.getProtocol());
                    }

                    // This one message covers both a non-file protocol and a directory with no
                    // matching entries.
                    if (urls == null || urls.length == 0) {
                        TRACE.info1(METHOD, "No local connector bundles found within " + bundleDir);
                    }

                    // May store null here; the check after the outer if turns that into an empty
                    // array before returning.
                    _bundleURLs = urls;
                } catch (MalformedURLException e1) {
                    // A malformed GARREFEN_HOME URL leaves _bundleURLs null, which becomes the
                    // empty array below.
                    TRACE.caught1(METHOD, e1);
                }
            }
        }

        // Keeps the documented promise that callers never receive null.
        if (_bundleURLs == null) {
            _bundleURLs = new URL[0];
        }

        // Callers receive the cached array itself, so all of them share the same instance.
        return _bundleURLs;
    }

    /**
     * Method that uses reflection to access StartupServlet.getResourcePaths().
     * @param partialPath
     * @return the URLs of the jar files found below the given path
     * @throws IllegalStateException
     */
    private static URL[] getResourcePaths(String partialPath)
            throws IllegalStateException {

        // Label passed to the trace calls so log entries name this method.
        String METHOD = "getResourcePaths";

        URL[] urls = null;

        // The servlet class is found by name and called through reflection, so this class has no
        // compile-time reference to it. When it is absent, the fallback to GARREFEN_HOME applies.
        String startupServletClassName =
                "com.garrefen.server.StartupServlet";

        Class startupServletClass = null;
        Method getResourcePathsMethod, getResourceMethod;

        try {
            // A failure to load the class becomes an IllegalStateException, the exception
            // getBundleURLs treats as the cue to use GARREFEN_HOME.
            startupServletClass = Class.forName(startupServletClassName);
            getResourcePathsMethod = null;
            getResourceMethod = null;
        } catch (Exception e) {
            throw new IllegalStateException("StartupServlet class cannot be loaded.", e);
        }

        Set<String> paths;
        try {
            // Both methods are looked up with a single String parameter and are later invoked with
            // a null target, so they have to be static for the calls to succeed.
            getResourcePathsMethod =
                    startupServletClass.getMethod("getResourcePaths", String.class);
            getResourceMethod =
                    startupServletClass.getMethod("getResource", String.class);
            paths = null;
        } catch (Exception e) {
            throw new IllegalStateException("StartupServlet missing expected methods.", e);
        }

        try {
            // The returned Set is cast without a check. If the invocation fails, the exception is
            // only traced, paths stays null, and the empty-path branch below throws.
            paths =
                    (Set<String>) getResourcePathsMethod.invoke(null, partialPath);
        } catch (Exception e) {
            TRACE.caught1(METHOD, e);
        }

        if (paths != null && paths.size() > 0) {
            // A HashSet removes duplicate URLs, and the array built from it has no defined order.
            HashSet<URL> urlSet = new HashSet<>();
            for (String path : paths) {
                // Only entries ending in .jar become URLs; directories in the resource listing are
                // skipped, unlike the GARREFEN_HOME branch, which also accepts subdirectories.
                if (path.endsWith(".jar")) {
                    try {
                        // Each path is resolved to a URL separately, and a failure for one path is
                        // traced and skips only that path.
                        URL url = (URL) getResourceMethod.invoke(null,
                                path);
                        urlSet.add(url);
                    } catch (Exception e) {
                        TRACE.caught1(METHOD, e);
                    }
                }
            }

            // If paths exist but none ends in .jar, or every getResource call failed, this returns
            // an empty array without throwing. getBundleURLs then caches that empty array and
            // never reaches the GARREFEN_HOME fallback.
            urls = new URL[urlSet.size()];
            // toArray fills the array sized to the set, so its length equals the number of
            // distinct URLs gathered.
            urlSet.toArray(urls);

            return urls;
        } else {
            // A null or empty path set is reported as an uninitialized servlet, so getBundleURLs
            // falls back to GARREFEN_HOME. This includes the case where invoking getResourcePaths
            // failed above.
            throw new IllegalStateException("StartupServlet not initialized");
        }
    }

    /**
     * Clears the tree view and remote connector info manager caches.
     */
    public static void clearManagerCaches() {
        // The same class-level lock guards every read and write of _connectorTreeViewMap, so a
        // view that is being read or stored is not replaced halfway.
        synchronized (ConnectorUtil.class) {
            _connectorTreeViewMap = null;
        }

        // The remote manager cache lives in the framework factory. Clearing it makes the next
        // remote lookup contact the host again; the local bundle URL cache is not touched.
        ConnectorInfoManagerFactory factory = ConnectorInfoManagerFactory.getInstance();
        factory.clearRemoteCache();
    }

    /**
     * Create a new ConnectorFacade for the given Resource.
     * @param resource
     * @param cache
     * @return connector facade
     * @throws GarrefenException
     */
    public static ConnectorFacade createConnectorFacade(Resource resource,
            ObjectCache cache)
    throws GarrefenException {
        // Passes no locale, so CurrentLocale is left as it is, and no options, so the defaults of
        // CreateOptions apply.
        return createConnectorFacade(resource, cache, null, null);
    }

    /**
     * Create a new ConnectorFacade for the given Resource.
     * @param resource
     * @param vm
     * @return connector facade
     * @throws GarrefenException
     */
    public static ConnectorFacade createConnectorFacade(Resource resource,
            ViewMaster vm)
    throws GarrefenException {
        // Takes both the object cache and the locale from the ViewMaster, so connector messages
        // are produced in the viewer's locale.
        return createConnectorFacade(resource, vm.getCache(), vm.getLocale(), null);
    }

    /**
     * Create a new ConnectorFacade for the given Resource.
     * @param resource
     * @param cache
     * @param options
     * @return connector facade
     * @throws GarrefenException
     */
    public static ConnectorFacade createConnectorFacade(Resource resource,
            ObjectCache cache, CreateOptions options)
    throws GarrefenException {
        // Passes no locale, so the thread's CurrentLocale is left unchanged while the given
        // options are applied.
        return createConnectorFacade(resource, cache, null, options);
    }

    /**
     * Create a new ConnectorFacade for the specified Resource.
     * @param resource
     * @param cache
     * @param locale
     * @param options
     * @return connector facade
     * @throws GarrefenException
     */
    public static ConnectorFacade createConnectorFacade(Resource resource,
            ObjectCache cache, Locale locale, CreateOptions options)
    throws GarrefenException
    {
        // Holds the facade built inside the try block; it is returned only after every
        // configuration step has succeeded.
        ConnectorFacade connectorFacade = null;

        // Null options means the defaults: the search buffer stays enabled and properties are not
        // loaded for a test.
        if (options == null) {
            options = new CreateOptions();
        }

        try {
            Resource.ConnectorRef connRef = resource.getConnectorRef();

            // CurrentLocale is set on the current thread and not restored afterwards, so later
            // framework messages on this thread also use this locale.
            if (locale != null) {
                CurrentLocale.set(locale);
            }

            // getConnectorInfo decides between the local bundle manager and a remote host from the
            // connector host id in the reference.
            ConnectorInfo connectorInfo = getConnectorInfo(cache, connRef);
            if (connectorInfo == null) {
                // The message arguments are, in order, bundle name, bundle version and resource
                // name.
                Object[] args = new Object[] { connRef.getBundleName(), connRef.getBundleVersion(), resource.getName() };
                ErrorMessage errMsg =
                    new ErrorMessage(Severity.ERROR, "com.garrefen.adapter.RAMessages:CONN_IS_UNAVAILABLE_ERROR", args);
                // This is thrown inside the try block, so the catch below wraps it in another
                // GarrefenException.
                throw new GarrefenException(errMsg);
            }
            // The connector's default configuration is the base. The resource's operation
            // timeouts, pool settings and configuration properties are applied on top of it, in
            // that order.
            APIConfiguration apiConfig = connectorInfo.createDefaultAPIConfiguration();

            // The map is passed on unchecked. setTimeouts throws on a label it does not know, and
            // that exception is wrapped by the catch below like any other.
            Map opTimeouts = resource.getOperationTimeouts();
            if (opTimeouts != null) {
                setTimeouts(opTimeouts, apiConfig);
            }

            // Pool options are matched by their own names. Unknown names are ignored, and values
            // that fail to parse are only traced.
            Map poolConfigOptions = resource.getPoolConfigOptions();
            if (poolConfigOptions != null) {
                setPoolConfiguration(poolConfigOptions, apiConfig);
            }

            ConfigurationProperties configProps = apiConfig.getConfigurationProperties();
            // Copies the resource's stored attribute values into the framework properties. The
            // for-test flag from the options decides how they are loaded for testing the resource.
            Coercion.loadConfigurationProperties(configProps, resource, cache, options.isForTest());

            // Disable the search result buffer and the search timeout.
            if ( options.getDisableSearchBuffer() ) {
                // This runs after setTimeouts, so any search timeout stored on the resource is
                // replaced by -1 whenever the buffer is disabled.
                apiConfig.setProducerBufferSize(0);
                apiConfig.setTimeout(SearchApiOp.class, -1);
            }

            ConnectorFacadeFactory facadeFactory =
                ConnectorFacadeFactory.getInstance();
            // The factory builds the facade from the finished configuration; later changes to
            // apiConfig are not part of this call.
            connectorFacade = facadeFactory.newInstance(apiConfig);
        } catch (Exception e) {
            // Every failure in the block, including GarrefenExceptions thrown by helpers, reaches
            // the caller wrapped in a new GarrefenException.
            throw new GarrefenException(e);
        }

        return connectorFacade;
    }

    /**
     * Returns the ConnectorInfo for the given connector reference.
     * @param cache
     * @param connectorRef
     * @return the ConnectorInfo for the given connector reference
     * @throws GarrefenException
     */
    public static ConnectorInfo getConnectorInfo(ObjectCache cache,
            Resource.ConnectorRef connectorRef)
    throws GarrefenException {
        // Stays null when no connector reference is given.
        ConnectorInfo connectorInfo = null;

        // A null reference returns null without contacting any connector host.
        if (connectorRef != null) {
            String connectorHostId = connectorRef.getConnectorHostId();
            String bundleName = connectorRef.getBundleName();
            String bundleVersion = connectorRef.getBundleVersion();
            String connectorName = connectorRef.getConnectorName();

            // Delegates with the four parts of the reference. The host id decides whether local
            // bundles or a remote host is searched.
            connectorInfo =
                getConnectorInfo(cache, connectorHostId, bundleName,
                        bundleVersion, connectorName);
        }

        return connectorInfo;
    }

    /**
     * Returns the ConnectorInfo for the given connector parameters.
     * @param cache
     * @param connectorHostId
     * @param bundleName
     * @param bundleVersion
     * @param connectorName
     * @return the ConnectorInfo for the given connector parameters
     * @throws GarrefenException
     */
    public static ConnectorInfo getConnectorInfo(ObjectCache cache,
            String connectorHostId,
            String bundleName,
            String bundleVersion,
            String connectorName)
    throws GarrefenException {

        // Stays null when the chosen manager does not list the requested connector; callers check
        // for that.
        ConnectorInfo connectorInfo = null;

        try {
            ConnectorInfoManager mgr = null;
            // Both spellings count as the local host: the reference built in createResource
            // carries "#LOCAL#" and "LOCAL", and the tree view uses "LOCAL" as its gateway name.
            if ("#LOCAL#".equals(connectorHostId) || "LOCAL".equals(connectorHostId)) {
                //Instantiate a local connectorinfomanager containing the eligible bundles
                mgr = getLocalConnectorInfoManager();
            } else {
                //Look up the remote connector host
                ConnectorHost connectorHost =
                    (ConnectorHost)cache.getObjectIfExists(Type.CONNECTOR_HOST, connectorHostId);
                if (connectorHost == null) {
                    // An unknown host id reaches the caller as a GarrefenException wrapping this
                    // exception.
                    throw new IllegalArgumentException("Unknown connector host: " + connectorHostId);
                }
                // Builds connection settings from the stored host object, decrypting its auth key
                // when one is set.
                RemoteFrameworkConnectionInfo remBean = getRFCI(connectorHost);
                // The framework factory keeps remote managers in a cache that clearManagerCaches
                // empties.
                mgr = getRemoteConnectorInfoManager(remBean);
            }

            // A connector is identified by bundle name, bundle version and connector name
            // together; all three have to match an installed connector.
            ConnectorKey connKey = new ConnectorKey(bundleName, bundleVersion, connectorName);
            connectorInfo = mgr.findConnectorInfo(connKey);
        } catch (GarrefenException e) {
            // A GarrefenException is rethrown as is, so it is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            // Other exceptions, such as the IllegalArgumentException for an unknown host or
            // framework errors, are wrapped here.
            throw new GarrefenException(e);
        }

        return connectorInfo;
    }

    /**
     * Returns a ConnectorInfoManager with all downloaded and bundled connectors
     *   available to the gateway.
     * @return a ConnectorInfoManager with all downloaded and bundled connectors
     *   available to the gateway
     * @throws GarrefenException
     */
    public static ConnectorInfoManager getLocalConnectorInfoManager()
    throws GarrefenException {
        // Stays null unless the factory call below succeeds.
        ConnectorInfoManager mgr = null;

        ConnectorInfoManagerFactory factory = ConnectorInfoManagerFactory.getInstance();

        try {
            // getBundleURLs never returns null, so the factory always receives an array, possibly
            // an empty one.
            URL[] bundleUrls = getBundleURLs();
            mgr = factory.getLocalManager(bundleUrls);
        } catch (Exception e) {
            // Failures of the framework factory reach the caller as a GarrefenException.
            throw new GarrefenException(e);
        }

        return mgr;
    }

    /**
     * Returns a ConnectorInfoManager with all connectors available on the
     *   specified remote connector host.
     * @param gwayView
     * @return a ConnectorInfoManager with all connectors available on the
     *   specified remote connector host
     * @throws GarrefenException
     */
    public static ConnectorInfoManager getRemoteConnectorInfoManager(GenericObject gwayView)
    throws GarrefenException {
        // Converts a connector host view into connection settings, then uses the same path as the
        // RemoteFrameworkConnectionInfo overload.
        return getRemoteConnectorInfoManager(getRFCI(gwayView));
    }

    /**
     * Returns a ConnectorInfoManager with all connectors available on the
     *   specified remote connector host.
     * @param remBean
     * @return a ConnectorInfoManager with all connectors available on the
     *   specified remote connector host
     * @throws GarrefenException
     */
    public static ConnectorInfoManager getRemoteConnectorInfoManager(RemoteFrameworkConnectionInfo remBean)
    throws GarrefenException {
        // Stays null unless the factory call below succeeds.
        ConnectorInfoManager mgr = null;

        ConnectorInfoManagerFactory factory = ConnectorInfoManagerFactory.getInstance();
        try {
            // Whether the host is reachable is decided inside the framework; any failure reaches
            // the caller as a GarrefenException.
            mgr = factory.getRemoteManager(remBean);
        } catch (Exception e) {
            throw new GarrefenException(e);
        }

        return mgr;
    }

    /**
     * Reads the view attributes host, port, timeout, ssl and authKey. A null view gives null,
     * which is then handed to the factory unchanged.
     */
    private static RemoteFrameworkConnectionInfo getRFCI(GenericObject connectorHostView) {
        RemoteFrameworkConnectionInfo remBean = null;

        if (connectorHostView != null) {
            String host = (String)connectorHostView.get("host");
            int port = connectorHostView.getInt("port");
            int timeout = connectorHostView.getInt("timeout");
            boolean useSsl = connectorHostView.getBoolean("ssl");
            EncryptedData ed = connectorHostView.getEncrypted("authKey");
            GuardedString pwd = null;
            // Without an auth key the connection info gets a null key.
            if (ed != null) {
                // The key is decrypted to a plain String and copied into a GuardedString for the
                // framework.
                String key = ed.decryptToString();
                pwd = new GuardedString(key.toCharArray());
            }

            // No trust managers are supplied; SSL use depends only on the ssl flag.
            remBean =
                new RemoteFrameworkConnectionInfo(host,
                        port,
                        pwd,
                        useSsl,
                        null,
                        timeout);
        }

        return remBean;
    }

    /**
     * Same mapping as the view-based overload, but read from the typed ConnectorHost object found
     * in the cache. The two overloads need to stay in step.
     */
    private static RemoteFrameworkConnectionInfo getRFCI(ConnectorHost connectorHost) {
        RemoteFrameworkConnectionInfo remBean = null;

        if (connectorHost != null) {
            String host = connectorHost.getHost();
            int port = connectorHost.getPort();
            int timeout = connectorHost.getTimeout();
            boolean useSsl = connectorHost.isSsl();
            EncryptedData ed = connectorHost.getAuthkey();
            GuardedString pwd = null;
            // Without an auth key the connection info gets a null key.
            if (ed != null) {
                String key = ed.decryptToString();
                pwd = new GuardedString(key.toCharArray());
            }

            // Argument order matches the view-based overload: host, port, key, SSL flag, no trust
            // managers, timeout.
            remBean =
                new RemoteFrameworkConnectionInfo(host,
                        port,
                        pwd,
                        useSsl,
                        null,
                        timeout);
        }

        return remBean;
    }

    // ---------------------------------------------------------------------------
    //   Connector View Utilities
    //----------------------------------------------------------------------------

    /**
     * Returns a flattened tree view of all connectors from all configured
     *   gateways (and a gateway for bundled connectors).  The view has the following
     *   structure:
     *   <code><pre>
     *      GenericObject<br>
     *      +--connectors
     *         +-- [1000]<br>
     *         |   +-- gateway
     *         |   +-- bundleName
     *         |   +-- bundleVersion
     *         |   +-- connectorName
     *         |   \-- displayName
     *         +-- [1001]
     *         |   +-- gateway<br>
     *         |   +-- bundleName<br>
     *         |   +-- bundleVersion<br>
     *         |   +-- connectorName<br>
     *         |   \-- displayName<br>
     *         ...<br>
     *   </pre></code>
     * @param ctx
     * @param locale
     * @return a flattened tree view of all connectors
     * @throws GarrefenException
     */
    public static GenericObject getFlattenedConnectorTreeView(LighthouseContext ctx, Locale locale)
    throws GarrefenException {
        // Label passed to the trace calls so log entries name this method.
        String METHOD = "getFlattenedConnectorTreeView";

        GenericObject result = null;

        // Only the cache lookup holds the lock. The build below runs unlocked, so two threads that
        // both miss for a locale build separate views, and whichever stores last stays cached.
        synchronized (ConnectorUtil.class) {
            if (_connectorTreeViewMap != null) {
                // The map is keyed by locale, and a null locale is a valid HashMap key, so it gets
                // its own entry.
                result = _connectorTreeViewMap.get(locale);
            }
        }

        if (result == null) {
            // First build a list of connector info managers that should be
            //   checked for connectors.
            GenericObject view = new GenericObject();
            // Maps each gateway name to its manager. HashMap iteration order is not defined, so
            // the order of hosts in the view, and so the numbering of entries, may differ between
            // builds.
            Map<String, ConnectorInfoManager> connInfoMgrs = new HashMap<>();

            // Need for translations when getting connector info.
            CurrentLocale.set(locale);

            // Add the local connector info manager.
            ConnectorInfoManager localMgr = getLocalConnectorInfoManager();
            // "LOCAL" becomes the gateway value for bundled connectors, the same name
            // createResource and getConnectorInfo treat as local.
            connInfoMgrs.put("LOCAL", localMgr);

            // Add the remote connector hosts.
            Map options = new HashMap();
            options.put("noForm", Boolean.TRUE);

            // The connector host list viewer supplies the configured remote hosts, one
            // GenericObject each under "connectorHosts".
            GenericObject connectorHostsView = ctx.getView(
                "com.garrefen.adapter.view.ConnectorHostListViewer", options);
            if (connectorHostsView != null) {
                List<GenericObject> remoteConnectorHosts =
                    connectorHostsView.getList("connectorHosts");
                if (remoteConnectorHosts != null) {
                    // Hosts are tried one at a time. A host that fails here is traced and left
                    // out, and the view is still built from the others.
                    for (GenericObject remoteConnectorHost : remoteConnectorHosts) {
                        try {
                            RemoteFrameworkConnectionInfo bean = getRFCI(remoteConnectorHost);
                            ConnectorInfoManager remoteMgr =
                                getRemoteConnectorInfoManager(bean);
                            // Managers are keyed by the host view's name, and that name becomes
                            // the gateway value for its connectors.
                            connInfoMgrs.put(remoteConnectorHost.getName(), remoteMgr);
                        } catch (Exception e) {
                            TRACE.info1(METHOD, "An error occurred while " +
                                        "attempting to use connector host " + remoteConnectorHost.get("name") +
                                        ": " + e.toString());
                        }
                    }
                }
            }

            // Now iterate over all connector info managers and record all
            //   their connectors.
            Set<String> connectorHostNames = connInfoMgrs.keySet();
            List<GenericObject> connDescs = new ArrayList<>();
            // The list is put into the view before it is filled, so the displayName query below
            // already sees entries added earlier in this build.
            view.put("connectors", connDescs);
            // Entry names are consecutive numbers across all hosts. Example: if the first host
            // yields two connectors and the next one yields one, they are named "1000", "1001" and
            // "1002".
            int idx = 1000;

            for (String connectorHostName : connectorHostNames) {
                ConnectorInfoManager mgr = connInfoMgrs.get(connectorHostName);

                // A failure while listing one host's connectors is caught per host. Entries
                // already added for that host stay in the view.
                try {
                    List<ConnectorInfo> connInfos = mgr.getConnectorInfos();
                    // A null list from the manager is treated like an empty one.
                    for (int i = 0; connInfos != null && i < connInfos.size(); i++) {
                        ConnectorInfo connInfo = connInfos.get(i);
                        ConnectorKey connKey = connInfo.getConnectorKey();
                        String bundleName = connKey.getBundleName();
                        String bundleVersion = connKey.getBundleVersion();
                        String connectorName = connKey.getConnectorName();
                        String displayName = connInfo.getConnectorDisplayName();
                        GenericObject go = new GenericObject();
                        // Post-increment: the entry takes the current number, and the counter
                        // moves on for the next entry.
                        go.setName("" + idx++);
                        go.put("bundleName", bundleName);
                        go.put("bundleVersion", bundleVersion);
                        go.put("connectorName", connectorName);
                        // Looks for an entry already in the list with the same display name, to
                        // tell apart different connectors that share a label.
                        GenericObject existing = view.getObject("connectors[displayName==" + displayName + "]");
                        if (existing == null) {
                            go.put("displayName", displayName);
                        } else {
                            String existingConnectorName = existing.getString("connectorName");
                            // The same connector name, for example the same connector on another
                            // host or in another version, keeps the plain display name.
                            if (connectorName.equals(existingConnectorName)) {
                                go.put("displayName", displayName);
                            } else {
                                // Different connectors with one label both get their connector
                                // name appended. Example: "LDAP" from "a.LdapConnector" and from
                                // "b.LdapConnector" become "LDAP (b.LdapConnector)" and "LDAP
                                // (a.LdapConnector)".
                                go.put("displayName", displayName + " (" + connectorName + ")");
                                existing.put("displayName", displayName + " (" + existingConnectorName + ")");
                            }
                        }
                        go.put("gateway", connectorHostName);
                        connDescs.add(go);
                    }
                } catch (Exception e) {
                    TRACE.info1(METHOD, "Unexpected error building view for connector host " +
                                connectorHostName + ": " + e.toString());
                }
            }
            // result is never null from here on, even when no host produced any connector; it then
            // holds an empty "connectors" list.
            result = view;

            // put the view in the cache
            if (result != null) {
                // Stored under the class lock, so a view built at the same time for the same
                // locale is replaced by this one.
                synchronized (ConnectorUtil.class) {
                    // The map is created lazily here because clearManagerCaches sets it back to
                    // null.
                    if (_connectorTreeViewMap == null) {
                        _connectorTreeViewMap = new HashMap<>();
                    }

                    _connectorTreeViewMap.put(locale, result);
                }
            }
        }

        return result;
    }

    /**
     * Returns a list of connector host names that contain the specified connector.
     * @param ctx
     * @param locale
     * @param bundleName
     * @param bundleVersion
     * @param connectorName
     * @return a list of connector server names that contain the specified connector
     * @throws GarrefenException
     */
    public static List<String> getCandidateConnectorServers(LighthouseContext ctx, Locale locale,
            String bundleName,
            String bundleVersion,
            String connectorName)
    throws GarrefenException {
        // Start with a flattened connector tree view and find the ones that
        //   match the specified bundle name, bundle version and connector name.
        GenericObject tree = getFlattenedConnectorTreeView(ctx, locale);
        // Empty when nothing matches; it is never null.
        List<String> serverNames = new ArrayList<>();

        if (tree != null) {
            // Reads every entry name, then fetches each field by path using that name.
            List<String> goNames = tree.getList("connectors[*].name");
            for (int i = 0; goNames != null && i < goNames.size(); i++) {
                String name = goNames.get(i);
                String goBundleName = (String) tree.get("connectors[" + name + "].bundleName");
                String goConnectorName = (String) tree.get("connectors[" + name + "].connectorName");
                String goBundleVersion = (String) tree.get("connectors[" + name + "].bundleVersion");
                String goConnectorServerName = (String) tree.get("connectors[" + name + "].gateway");

                // All three identifying values must match, and each gateway is listed once.
                // Example: bundle X 1.0, connector C on LOCAL and on host A gives ["LOCAL", "A"],
                // ordered as in the tree view.
                if (Util.equalStrings(bundleName, goBundleName) &&
                        Util.equalStrings(bundleVersion, goBundleVersion) &&
                        Util.equalStrings(connectorName, goConnectorName) &&
                        !serverNames.contains(goConnectorServerName)) {
                    serverNames.add(goConnectorServerName);
                }
            }
        }

        return serverNames;
    }

    /**
     * Returns a list of connector versions that match the specified criteria.
     * @param ctx
     * @param locale
     * @param bundleName
     * @param connectorName
     * @return A list of connector versions that match the specified criteria.
     * @throws GarrefenException
     */
    public static List<String> getCandidateVersions(LighthouseContext ctx, Locale locale, String bundleName, String connectorName)
    throws GarrefenException {
        // Shares the per-locale cache, so a result may come from a view built before hosts or
        // bundles changed, until clearManagerCaches is called.
        GenericObject tree = getFlattenedConnectorTreeView(ctx, locale);
        // Empty when nothing matches; it is never null.
        List<String> versions = new ArrayList<>();

        if (tree != null) {
            List<String> goNames = tree.getList("connectors[*].name");
            for (int i = 0; goNames != null && i < goNames.size(); i++) {
                String name = goNames.get(i);
                String goBundleName = (String) tree.get("connectors[" + name + "].bundleName");
                String goConnectorName = (String) tree.get("connectors[" + name + "].connectorName");
                String goBundleVersion = (String) tree.get("connectors[" + name + "].bundleVersion");

                // Version is left out of the match. Each distinct version is listed once, in tree
                // order and unsorted.
                if (Util.equalStrings(bundleName, goBundleName) &&
                        Util.equalStrings(connectorName, goConnectorName) &&
                        !versions.contains(goBundleVersion)) {
                    versions.add(goBundleVersion);
                }
            }
        }

        return versions;
    }

    /**
     * Returns a connector that matches the specified type.
     * @param ctx
     * @param locale
     * @param type
     * @return connector that matches the specified type
     * @throws GarrefenException
     */
    public static GenericObject getCandidateByType(LighthouseContext ctx, Locale locale, String type)
    throws GarrefenException {
        // Stays null when no entry matches.
        GenericObject candidate = null;

        // Shares the per-locale cache, so the result follows the connector set as it was when the
        // cached view was built.
        GenericObject tree = getFlattenedConnectorTreeView(ctx, locale);
        if (tree != null) {
            if (tree != null) {
                List<String> goNames = tree.getList("connectors[*].name");
                for (int i = 0; goNames != null && i < goNames.size(); i++) {
                    String name = goNames.get(i);
                    String goConnectorName = (String) tree.get("connectors[" + name + "].connectorName");
                    // A match needs a dot before the type. Example: type "LdapConnector" matches
                    // "org.x.LdapConnector" but not "org.x.MyLdapConnector" or a bare
                    // "LdapConnector".
                    if (goConnectorName.endsWith("." + type)) {
                        // The first match in tree order is returned; since host order comes from a
                        // HashMap, which host's entry wins is not fixed.
                        candidate = (GenericObject)tree.get("connectors[" + name + "]");
                        break;
                    }
                }
            }
        }

        return candidate;
    }

    // ---------------------------------------------------------------------------
    //   Data Conversion Utilities
    //----------------------------------------------------------------------------

    /**
     * Returns AccountAttributeTypes associated to the provision limits
     *  contained in the specified resource.
     * @param cache
     * @param res
     * @return the account attribute types associated to the specified resource
     * @throws GarrefenException
     */
    public static AccountAttributeType[] buildAccountAttributeTypes(ObjectCache cache, Resource res)
    throws GarrefenException {
        // Delegates with a null locale.
        return buildAccountAttributTypes(cache, (Locale)null, res);
    }

    /**
     * Returns AccountAttributeTypes associated to the provision limits
     *  contained in the specified resource.
     * @param cache
     * @param locale
     * @param res
     * @return the array of AccountAttributeTypes that represent the Resource
     * @throws GarrefenException
     */
    public static AccountAttributeType[] buildAccountAttributTypes(ObjectCache cache,
            Locale locale,
            Resource res)
    throws GarrefenException {
        String METHOD = "getAccountAttributeTypes";
        // Stays null unless the schema contains the account object class.
        AccountAttributeType[] acctAttrs = null;

        // Building the facade may throw a GarrefenException, but a failed validate below returns
        // null instead.
        ConnectorFacade connector = createConnectorFacade(res, cache);
        try {
            // The connector's configuration is validated before the schema is fetched; a failure
            // is traced and the method returns null.
            connector.validate();
        } catch (Exception e) {
            TRACE.info3(METHOD, "Validation failed for resource " + res.getName() + ": " + e.toString());
            return null;
        }

        Schema schema = null;
        // A connector without the schema operation returns null from getOperation, and this method
        // then returns null.
        SchemaApiOp schemaOp = (SchemaApiOp)connector.getOperation(SchemaApiOp.class);
        if (schemaOp != null) {
            schema = schemaOp.schema();

            Set<ObjectClassInfo> objectClassInfos = schema.getObjectClassInfo();
            for (ObjectClassInfo objectClassInfo : objectClassInfos) {
                // Only the account object class is converted. If the schema has none, acctAttrs
                // stays null and null is returned.
                if (objectClassInfo.getType().equals(ObjectClass.ACCOUNT_NAME)) {
                    Set<AttributeInfo> attrInfoSet = objectClassInfo.getAttributeInfo();
                    List<AccountAttributeType> acctAttrList = new ArrayList<>();
                    for (AttributeInfo attrInfo : attrInfoSet) {
                        if (!AttributeUtil.isSpecial(attrInfo)) {
                            // Readable attributes that are not returned by default are skipped;
                            // attributes that are not readable at all, such as write-only ones,
                            // are still included.
                            if (attrInfo.isReadable() && !attrInfo.isReturnedByDefault()) {
                                continue;
                            }
                            // An attribute type without a matching syntax throws from
                            // convertAttributeInfo and ends the whole build, not just that
                            // attribute.
                            AccountAttributeType acctAttrType = convertAttributeInfo(attrInfo);
                            if (acctAttrType != null) {
                                acctAttrList.add(acctAttrType);
                            }

                            // Of the special attributes only the password
                            // expired operational attribute is mapped
                        } else if (attrInfo.is(OperationalAttributes.PASSWORD_EXPIRED_NAME)) {
                            // The password-expired operational attribute becomes a fixed optional
                            // boolean named "expirePassword", mapped to WS_PasswordExpired.
                            AccountAttributeType acctAttrType = new AccountAttributeType();
                            acctAttrType.setName("expirePassword");
                            acctAttrType.setMapName("WS_PasswordExpired");
                            acctAttrType.setSyntax(Syntax.BOOLEAN);
                            acctAttrType.setRequired(false);
                            acctAttrList.add(acctAttrType);
                        }
                    }

                    // The list is sized exactly, so the array has one element for each attribute
                    // that was converted.
                    acctAttrs = acctAttrList.toArray(new AccountAttributeType[acctAttrList.size()]);
                }
            }
        } else {
            return null;
        }

        return acctAttrs;
    }

    /**
     * Returns ObjectTypes associated to the provision limits contained in
     *   the specified resource.
     * @param vm
     * @param res
     * @return the ObjectTypes that represent the Resource
     * @throws GarrefenException
     */
    public static Resource.ObjectType[] buildObjectTypes(ViewMaster vm, Resource res)
    throws GarrefenException {
        // Label passed to the trace calls so log entries name this method.
        String METHOD = "buildObjectTypes";

        // Uses the ViewMaster's cache and locale, so validation and schema messages follow the
        // viewer's locale.
        ConnectorFacade connector = createConnectorFacade(res, vm);
        try {
            // A validation failure is traced and gives null, not an exception.
            connector.validate();
        } catch (Exception e) {
            TRACE.info3(METHOD, "Validation failed for resource " + res.getName() + ": " + e.toString());
            return null;
        }

        Schema schema = null;
        // A connector without the schema operation makes this method return null.
        SchemaApiOp schemaOp = (SchemaApiOp)connector.getOperation(SchemaApiOp.class);
        if (schemaOp != null) {
            schema = schemaOp.schema();

            List<Resource.ObjectType> objectTypeList = new ArrayList<>();
            Set<ObjectClassInfo> objectClassInfos = schema.getObjectClassInfo();
            for (ObjectClassInfo objectClassInfo : objectClassInfos) {
                // Every object class except the account class becomes a Resource.ObjectType.
                if (!objectClassInfo.getType().equals(ObjectClass.ACCOUNT_NAME)) {
                    String typeName = objectClassInfo.getType();
                    boolean isContainer = objectClassInfo.isContainer();
                    Resource.ObjectType objectType = new Resource.ObjectType();
                    objectType.setName(typeName);
                    objectType.setNameKey(typeName);
                    // The object id attribute is always the framework Uid.
                    objectType.setObjectIdAttr(Uid.NAME);
                    objectType.setContainer(isContainer);
                    // Groups are recognized by the framework group name or by "group" or "groups"
                    // in any case. "Organizational Unit" gets a folder icon, and any other type
                    // gets no icon.
                    if (typeName.equals(ObjectClass.GROUP_NAME) ||
                            typeName.equalsIgnoreCase("group") ||
                            typeName.equalsIgnoreCase("groups")) {
                        objectType.setIcon("group");
                    } else if (typeName.equalsIgnoreCase("Organizational Unit")) {
                        objectType.setIcon("folder_with_orgunit");
                    }
                    Set<AttributeInfo> attrInfoSet = objectClassInfo.getAttributeInfo();

                    AttributeInfo shortNameAttrInfo =
                        AttributeInfoUtil.find(PredefinedAttributes.SHORT_NAME, attrInfoSet);
                    AttributeInfo nameAttrInfo =
                        AttributeInfoUtil.find(Name.NAME, attrInfoSet);

                    // Display name precedence, readable attributes only: short name, then Name,
                    // then Uid. Example: a class whose Name is readable and has no short name
                    // shows Name.
                    if (shortNameAttrInfo != null && shortNameAttrInfo.isReadable()) {
                        objectType.setObjectDisplayNameAttr(PredefinedAttributes.SHORT_NAME);
                    } else if (nameAttrInfo != null && nameAttrInfo.isReadable()) {
                        objectType.setObjectDisplayNameAttr(Name.NAME);
                    } else {
                        objectType.setObjectDisplayNameAttr(Uid.NAME);
                    }

                    AttributeInfo descAttrInfo =
                        AttributeInfoUtil.find(PredefinedAttributes.DESCRIPTION, attrInfoSet);
                    // If the description is missing or unreadable, the description attribute stays
                    // unset, which isSafeAttributeInfo handles.
                    if (descAttrInfo != null && descAttrInfo.isReadable()) {
                        objectType.setObjectDescriptionAttr(PredefinedAttributes.DESCRIPTION);
                    }

                    for (AttributeInfo attrInfo : attrInfoSet) {
                        if (!AttributeUtil.isSpecial(attrInfo)) {
                            // Same filter as for accounts: readable attributes not returned by
                            // default are skipped.
                            if (attrInfo.isReadable() && !attrInfo.isReturnedByDefault()) {
                                continue;
                            }
                            Resource.ObjectType.ObjectAttribute objectAttr =
                                convertToObjectAttribute(attrInfo);
                            if (objectAttr != null) {
                                objectType.addObjectAttribute(objectAttr);
                            }
                        } else if (isSafeAttributeInfo(attrInfo, Name.NAME) ||
                                   isSafeAttributeInfo(attrInfo, objectType.getObjectDisplayNameAttr()) ||
                                   isSafeAttributeInfo(attrInfo, objectType.getObjectDescriptionAttr())) {
                            Resource.ObjectType.ObjectAttribute objectAttr =
                                convertToObjectAttribute(attrInfo);
                            if (objectAttr != null) {
                                objectType.addObjectAttribute(objectAttr);
                            }
                        }
                    }

                    Set<ObjectClassInfo> createSupportedSet =
                        schema.getSupportedObjectClassesByOperation(CreateApiOp.class);
                    Set<ObjectClassInfo> deleteSupportedSet =
                        schema.getSupportedObjectClassesByOperation(DeleteApiOp.class);
                    Set<ObjectClassInfo> updateSupportedSet =
                        schema.getSupportedObjectClassesByOperation(UpdateApiOp.class);
                    Set<ObjectClassInfo> searchSupportedSet =
                        schema.getSupportedObjectClassesByOperation(SearchApiOp.class);

                    // Features come from the operations the schema reports for this class.
                    // contains depends on the equality of ObjectClassInfo.
                    if (createSupportedSet.contains(objectClassInfo)) {
                        objectType.addObjectFeature( "create" );
                    }
                    if (deleteSupportedSet.contains(objectClassInfo)) {
                        objectType.addObjectFeature( "delete" );
                    }
                    if (updateSupportedSet.contains(objectClassInfo)) {
                        objectType.addObjectFeature( "update" );
                    }
                    if (searchSupportedSet.contains(objectClassInfo)) {
                        objectType.addObjectFeature( "find" );
                    }
                    // Renaming is offered only when the Name attribute exists and can be updated.
                    if (nameAttrInfo != null && nameAttrInfo.isUpdateable()) {
                        objectType.addObjectFeature( "rename" );
                    }

                    objectTypeList.add(objectType);
                }
            }
            // Objects appear in the order the schema's object class set returns them.
            Resource.ObjectType[] objectTypes =
                objectTypeList.toArray(new Resource.ObjectType[objectTypeList.size()]);

            return objectTypes;
        }

        return null;
    }

    /**
     * Guards the null names the object type holds when no description attribute was found, so
     * info.is is never called with null.
     */
    private static boolean isSafeAttributeInfo(AttributeInfo info, String name) {
        if (name == null) {
            return false;
        }

        return info.is(name);
    }

    /**
     * Maps the operation labels stored on a Resource to framework operation classes. setTimeouts
     * uses it for label lookup, and getTimeouts produces one entry for every one of its twelve
     * labels.
     */
    private static Map<String, Class> opMap = new HashMap<>();
    static {
        opMap.put("create", CreateApiOp.class);
        opMap.put("update", UpdateApiOp.class);
        opMap.put("delete", DeleteApiOp.class);
        opMap.put("test", TestApiOp.class);
        opMap.put("scriptOnConnector", ScriptOnConnectorApiOp.class);
        opMap.put("scriptOnResource", ScriptOnResourceApiOp.class);
        opMap.put("get", GetApiOp.class);
        opMap.put("authenticate", AuthenticationApiOp.class);
        opMap.put("search", SearchApiOp.class);
        opMap.put("validate", ValidateApiOp.class);
        opMap.put("sync", SyncApiOp.class);
        opMap.put("schema", SchemaApiOp.class);
    }

    /**
     * The map key, not the name held in the OperationTimeout, selects the operation.
     */
    private static void setTimeouts(Map<String, Resource.OperationTimeout> opTimeouts, APIConfiguration apiConfig)
    throws GarrefenException {
        if (opTimeouts != null) {
            Set<String> keySet = opTimeouts.keySet();
            for (String key : keySet) {
                Resource.OperationTimeout opTimeout = opTimeouts.get(key);
                // Entries with a null value are skipped and leave that operation's default
                // timeout.
                if (opTimeout != null) {
                    int timeout = opTimeout.getTimeout();
                    Class api = opMap.get(key);
                    if (api != null) {
                        apiConfig.setTimeout(api, timeout);
                    } else {
                        throw new GarrefenException("Unknown operation timeout label '" + key + "'", Severity.ERROR);
                    }
                }
            }
        }
    }

    /**
     * Unlike setTimeouts, each option is matched by its own name, not by its map key.
     */
    private static void setPoolConfiguration(Map<String, Resource.PoolConfigOption> poolConfigOps, APIConfiguration apiConfig)
    throws GarrefenException {
        // Label passed to the trace call so log entries name this method.
        String method = "setPoolConfiguration";

        // The settings below are written into the pool configuration object that apiConfig
        // returns.
        ObjectPoolConfiguration connectorPoolConfig =
            apiConfig.getConnectorPoolConfiguration();

        if (poolConfigOps != null) {
            Set<String> keySet = poolConfigOps.keySet();
            for (String key : keySet) {
                Resource.PoolConfigOption poolConfigOption = poolConfigOps.get(key);
                if (poolConfigOption != null) {
                    String name = poolConfigOption.getName();
                    String value = poolConfigOption.getValue();
                    try {
                        // Names not listed here are ignored without any message.
                        if ("maxIdle".equals(name)) {
                            // A non-numeric or null value makes the constructor throw
                            // NumberFormatException, which is traced below and skips only this
                            // option.
                            int maxIdle = new Integer(value).intValue();
                            connectorPoolConfig.setMaxIdle(maxIdle);
                        } else if ("minIdle".equals(name)) {
                            int minIdle = new Integer(value).intValue();
                            connectorPoolConfig.setMinIdle(minIdle);
                        } else if ("maxObjects".equals(name)) {
                            int maxObjects = new Integer(value).intValue();
                            connectorPoolConfig.setMaxObjects(maxObjects);
                        } else if ("maxWait".equals(name)) {
                            // The value is parsed as a Long and passed through intValue before
                            // being stored as a long.
                            long maxWait = new Long(value).intValue();
                            connectorPoolConfig.setMaxWait(maxWait);
                        } else if ("minEvictTimeMillis".equals(name)) {
                            long minEvictTime = new Long(value).intValue();
                            connectorPoolConfig.setMinEvictableIdleTimeMillis(minEvictTime);
                        }
                    } catch (NumberFormatException e) {
                        TRACE.info4(method, "Illegal value '" + value + "' for pool configuration property " + name);
                    }
                }
            }
        }
    }

    /**
     * Reads the configured timeout of every label in opMap, so the keys match what setTimeouts
     * accepts, and the values can be saved on a Resource and applied again later.
     */
    private static Map<String, Resource.OperationTimeout> getTimeouts(APIConfiguration apiConfig)
    throws GarrefenException {
        Map<String, Resource.OperationTimeout> opTimeouts = new HashMap<>();

        if (apiConfig != null) {
            Set<String> keySet = opMap.keySet();
            for (String key : keySet) {
                Class api = opMap.get(key);
                int timeout = apiConfig.getTimeout(api);
                Resource.OperationTimeout opTimeout = new Resource.OperationTimeout();
                opTimeout.setName(key);
                opTimeout.setTimeout(timeout);
                opTimeouts.put(key, opTimeout);
            }
        }

        return opTimeouts;
    }

    /**
     * Returns an empty list when the configuration is null or pooling is not supported. Otherwise
     * it returns five options whose names match those setPoolConfiguration reads, so the values
     * can be applied again.
     */
    public static List<Resource.PoolConfigOption> getPoolConfigOptions(APIConfiguration apiConfig)
    throws GarrefenException {
        List<Resource.PoolConfigOption> poolConfigOptions = new ArrayList<>();
        if (apiConfig != null && apiConfig.isConnectorPoolingSupported()) {
            ObjectPoolConfiguration poolConfig = apiConfig.getConnectorPoolConfiguration();
            int maxIdle = poolConfig.getMaxIdle();
            int minIdle = poolConfig.getMinIdle();
            int maxObjects = poolConfig.getMaxObjects();
            long evictTime = poolConfig.getMinEvictableIdleTimeMillis();
            long maxWait = poolConfig.getMaxWait();

            Resource.PoolConfigOption maxIdleOption = new Resource.PoolConfigOption();
            maxIdleOption.setName("maxIdle");
            // Values are stored as decimal strings, the format setPoolConfiguration parses back.
            maxIdleOption.setValue(new Integer(maxIdle).toString());
            poolConfigOptions.add(maxIdleOption);

            Resource.PoolConfigOption minIdleOption = new Resource.PoolConfigOption();
            minIdleOption.setName("minIdle");
            minIdleOption.setValue(new Integer(minIdle).toString());
            poolConfigOptions.add(minIdleOption);

            Resource.PoolConfigOption maxObjectsOption = new Resource.PoolConfigOption();
            maxObjectsOption.setName("maxObjects");
            maxObjectsOption.setValue(new Integer(maxObjects).toString());
            poolConfigOptions.add(maxObjectsOption);

            Resource.PoolConfigOption evictTimeOption = new Resource.PoolConfigOption();
            evictTimeOption.setName("minEvictTimeMillis");
            evictTimeOption.setValue(new Long(evictTime).toString());
            poolConfigOptions.add(evictTimeOption);

            Resource.PoolConfigOption maxWaitOption = new Resource.PoolConfigOption();
            maxWaitOption.setName("maxWait");
            maxWaitOption.setValue(new Long(maxWait).toString());
            poolConfigOptions.add(maxWaitOption);
        }

        return poolConfigOptions;
    }

    /**
     * Turns one schema attribute into an account attribute type whose name and map name are both
     * the attribute's name.
     */
    private static AccountAttributeType convertAttributeInfo(AttributeInfo attrInfo)
    throws GarrefenException {
        String name = attrInfo.getName();
        Class type = attrInfo.getType();
        boolean isMultiValue = attrInfo.isMultiValued();
        boolean isRequired = attrInfo.isRequired();
        boolean isReadable = attrInfo.isReadable();
        // An attribute counts as writable if it can be set on create or on update.
        boolean isWritable = (attrInfo.isCreateable() || attrInfo.isUpdateable());

        // A Java type that Coercion cannot map throws and ends the caller's build.
        Syntax syntax = Coercion.getSyntaxOfClass(type);
        if (syntax == null) {
            throw new GarrefenException("Unsupported attribute type '" + type.getCanonicalName() + "'",
                                       Severity.ERROR);
        }

        AccountAttributeType aaType = new AccountAttributeType();
        aaType.setSyntax(syntax);
        aaType.setName(name);
        aaType.setMapName(name);
        aaType.setMulti(isMultiValue);
        aaType.setRequired(isRequired);
        // Example flags: readable but neither createable nor updateable gives read-only;
        // updateable but unreadable gives write-only; readable and createable gives neither flag.
        aaType.setWriteOnly(isWritable && !isReadable);
        aaType.setReadOnly(isReadable && !isWritable);

        return aaType;
    }

    /**
     * Produces an object attribute that carries only name, syntax name and audit off.
     */
    private static Resource.ObjectType.ObjectAttribute convertToObjectAttribute(AttributeInfo attrInfo)
    throws GarrefenException {
        String name = attrInfo.getName();
        Class type = attrInfo.getType();

        // Two checks: the Java type must map to a syntax, and that syntax must be one
        // ObjectAttribute supports; either failure throws.
        Syntax syntax = Coercion.getSyntaxOfClass(type);
        if (syntax == null) {
            throw new GarrefenException("Unsupported attribute type '" + type.getCanonicalName() + "'",
                                       Severity.ERROR);
        }

        if (!Resource.ObjectType.ObjectAttribute.isSupportedSyntax(syntax.getName())) {
            throw new GarrefenException("Unsupported attribute type '" + type.getCanonicalName() + "' ("
                                       + syntax.getName() + ")",
                    Severity.ERROR);
        }

        Resource.ObjectType.ObjectAttribute objectAttr = new Resource.ObjectType.ObjectAttribute();

        objectAttr.setName(name);
        objectAttr.setType(syntax.getName());
        objectAttr.setAudit(false);

        return objectAttr;
    }

    /**
     * Builds one ResourceAttribute for every configuration property, in the order of
     * getPropertyNames. Any unsupported type stops the build with an exception.
     */
    private static ResourceAttribute[] buildResourceAttributes(ConfigurationProperties configProps)
    throws GarrefenException {
        List<ResourceAttribute> resAttrs = new ArrayList<>();

        for (String configPropName : configProps.getPropertyNames()) {
            ConfigurationProperty configProp = configProps.getProperty(configPropName);
            Class<?> returnType = configProp.getType();
            boolean isCharArray=false;
            // Getting component type
            Class<?> componentType;
            // For arrays the element type decides the syntax, and the array shape decides whether
            // the attribute is multi-valued.
            if (returnType.isArray()) {
                componentType=returnType.getComponentType();
            }
            else {
                componentType=returnType;
            }
            ResourceAttribute resAttr = new ResourceAttribute();

            resAttr.setName(configPropName);
            resAttr.setNativeName(configPropName);
            // The property name is passed as the fallback display name.
            resAttr.setDisplayName(configProp.getDisplayName(configPropName));

            // Properties used only by the sync operation are marked
            // with the "activesync" facet.
            Set<Class<? extends APIOperation>> forOps = configProp.getOperations();
            // The facet is set only when sync is the sole operation using the property; a property
            // shared with other operations gets no facet.
            if (forOps != null && forOps.size()==1 && forOps.contains(SyncApiOp.class)) {
                resAttr.setFacets("activesync");
            }

            Syntax syntax=null;
            // A char[] or Character[] property is one string value, not a list of characters.
            // Example: char[] gives a single STRING attribute, while String[] gives a multi-valued
            // STRING attribute.
            isCharArray=(returnType.isArray() && (componentType ==Character.class || componentType ==char.class));
            if(isCharArray) {
                resAttr.setMultiValued(false);
                syntax=Syntax.STRING;
            }
            else {
                resAttr.setMultiValued(returnType.isArray());
                // The element type is looked up, so int[] uses the syntax of int and becomes
                // multi-valued.
                syntax=Coercion.getSyntaxOfClass(componentType);
                if (syntax == null) {
                    throw new GarrefenException("Unsupported attribute type '" + componentType.getCanonicalName() + "'",
                                               Severity.ERROR);
                }
            }
            // Confidential strings become ENCRYPTED and a syntax already ENCRYPTED is kept; a
            // confidential property of any other syntax throws.
            if (configProp.isConfidential()) {
                if(syntax.equals(Syntax.STRING)) {
                    syntax=Syntax.ENCRYPTED;
                }
                if(!syntax.equals(Syntax.ENCRYPTED)) {
                    throw new GarrefenException("Encryption not supported for type '" + componentType.getCanonicalName() + "'",
                                               Severity.ERROR);
                }
            }
            resAttr.setSyntax(syntax);

            // The help message is requested with a null default.
            resAttr.setDescription(configProp.getHelpMessage(null));

            boolean isRequired = configProp.isRequired();
            // Required is set only when true, so an optional property leaves the attribute's own
            // default.
            if (isRequired) {
                resAttr.setRequired(isRequired);
            }

            // The connector's default value is converted to the attribute's syntax. A List result
            // becomes several values, and a null result leaves the attribute without a value.
            Object attrValue = Coercion.coerceConfigurationPropertyToIdmAttribute(configProp, syntax, resAttr);
            if (attrValue != null) {
                if (attrValue instanceof List) {
                    for (Object o : (List)attrValue) {
                        resAttr.addValue(o);
                    }
                } else {
                    resAttr.addValue(attrValue);
                }
            }

            resAttrs.add(resAttr);
        }

        return resAttrs.toArray(new ResourceAttribute[resAttrs.size()]);
    }

    /**
     * Uses the ViewMaster's cache and locale for the host lookup and for connector messages.
     */
    public static Resource createResource(ViewMaster vm, String connectorHostName,
            String bundleName,
            String bundleVersion,
            String connectorName)
    throws GarrefenException {
        return createResource(vm.getCache(), vm.getLocale(), connectorHostName,
            bundleName, bundleVersion, connectorName);
    }

    /**
     * Fills a new Resource from the connector's defaults: connector reference, type, configuration
     * properties, timeouts, pool options, the fixed extra attributes, source flag and login
     * config, in that order.
     */
    private static Resource createResource(ObjectCache cache, Locale locale,
                                           String connectorHostName,
                                           String bundleName,
                                           String bundleVersion,
                                           String connectorName)
    throws GarrefenException {
        Resource res = new Resource();
        Resource.ConnectorRef connRef = new Resource.ConnectorRef();
        connRef.setBundleName(bundleName);
        connRef.setConnectorName(connectorName);
        connRef.setBundleVersion(bundleVersion);

        // Any name other than "LOCAL" is read from the cache as a remote host; "#LOCAL#" is not
        // treated as local here.
        if (!"LOCAL".equals(connectorHostName)) {
            ConnectorHost connectorHost = (ConnectorHost) cache.getObject(Type.CONNECTOR_HOST, connectorHostName);
            ObjectRef connectorHostRef = new ObjectRef(connectorHost);
            connRef.setConnectorHost(connectorHostRef);
        } else {
            // The local host reference carries both "#LOCAL#" and "LOCAL", the two spellings
            // getConnectorInfo treats as local.
            ObjectRef connectorHostRef = new ObjectRef(Type.CONNECTOR_HOST,
                    "#LOCAL#", "LOCAL");
            connRef.setConnectorHost(connectorHostRef);
        }

        res.setConnectorRef(connRef);

        // Need for translations when getting connector info.
        CurrentLocale.set(locale);
        // Unlike the lookup in createConnectorFacade, a missing connector here throws a plain
        // message built from the four identifying values.
        ConnectorInfo connectorInfo = getConnectorInfo(cache, connRef);
        if (connectorInfo == null) {
            throw new GarrefenException("Connector '" + connectorName + "' of bundle '" + bundleName
                                       + "' version '" + bundleVersion + "' is not available on connector host '"
                                       + connectorHostName + "'", Severity.ERROR);
        }

        String displayString = connectorInfo.getConnectorDisplayName();

        // Use the short connector name as the resource type
        String type = normalizeConnectorName(connectorName);
        // The type is the part of the connector name after its last dot. Example:
        // "org.x.LdapConnector" gives "LdapConnector"; a name with no dot gives a null type.
        res.setTypeString(type);
        res.setTypeDisplayString(displayString);
        // Resources created here name the connector adapter class as their adapter.
        res.setAdapterClassName("com.garrefen.adapter.connector.ConnectorAdapter");

        res.setFacets("provision");

        // The default configuration is the single source for the attributes, timeouts, pool
        // options and source flag set below.
        APIConfiguration config = connectorInfo.createDefaultAPIConfiguration();
        ConfigurationProperties configProps = config.getConfigurationProperties();
        ResourceAttribute[] resAttrs = buildResourceAttributes(configProps);
        for (ResourceAttribute resAttr : resAttrs) {
            res.addResourceAttribute(resAttr);
        }

        // Timeouts are added in HashMap order, so their order on the Resource is not fixed.
        Map<String, Resource.OperationTimeout> opTimeouts = getTimeouts(config);
        Set<String> opTimeoutKeySet = opTimeouts.keySet();
        for (String key : opTimeoutKeySet) {
            res.addOperationTimeout(opTimeouts.get(key));
        }

        List<Resource.PoolConfigOption> poolConfigOptions = getPoolConfigOptions(config);
        for (Resource.PoolConfigOption poolConfigOption : poolConfigOptions) {
            res.addPoolConfigOption(poolConfigOption);
        }

        // The fixed ActiveSync attributes are added after the connector's own properties, then the
        // attribute from buildOtherResourceAttributes.
        List<ResourceAttribute> activeSyncAttrs = buildActiveSyncResourceAttributes();
        for (ResourceAttribute resAttr : activeSyncAttrs) {
            res.addResourceAttribute(resAttr);
        }

        List<ResourceAttribute> otherAttrs = buildOtherResourceAttributes();
        for (ResourceAttribute resAttr : otherAttrs) {
            res.addResourceAttribute(resAttr);
        }

        // The resource is marked as a source only when the connector supports the sync operation.
        res.setIsSource(supportsActiveSync(config));

        // Built last because it reads the type string and type display string set above.
        res.setLoginConfigEntry(buildLoginConfigEntry(res, locale));

        return res;
    }

    /**
     * False when the configuration is null or the sync operation is not among the supported ones.
     */
    private static boolean supportsActiveSync(APIConfiguration apiConfig) {
        boolean result = false;

        if (apiConfig != null) {
            Set<Class<? extends APIOperation>> ops = apiConfig.getSupportedOperations();
            if (ops.contains(SyncApiOp.class)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Attributes added to every connector resource regardless of ActiveSync; they carry no facet.
     */
    private static List<ResourceAttribute> buildOtherResourceAttributes() {
        List<ResourceAttribute> resAttrs = new ArrayList<>();
        ResourceAttribute ra;

        ra = new ResourceAttribute();
        // Optional boolean with no default value.
        ra.setName("User Provides Password On Change");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_USER_PWD_ON_CHG");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_CONN_USER_PASSWD");
        ra.setSyntax(Syntax.BOOLEAN);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        return resAttrs;
    }

    /**
     * Fixed ActiveSync settings added to every connector resource. All carry the "activesync"
     * facet, as sync-only connector properties do.
     */
    private static List<ResourceAttribute> buildActiveSyncResourceAttributes() {
        List<ResourceAttribute> resAttrs = new ArrayList<>();
        ResourceAttribute ra;

        // Each entry gets a fresh ResourceAttribute, so the reused variable never changes entries
        // already in the list.
        ra = new ResourceAttribute();
        ra.setName("ignoreEventFailures");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_IGN_ACT_SYNC_FAILURES");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_IGN_ACT_SYNC_FAILURES_HELP");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.BOOLEAN);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Proxy Administrator");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_PROXY_ADMINISTRATOR");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_30");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        // Defaults to "Configurator"; entries without a setValue call have no default.
        ra.setValue("Configurator");
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Input Form");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_FORM");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_26");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Pre-Poll Workflow");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_PREPOLL_WORKFLOW");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_PREPOLL_WORKFLOW_HELP");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Post-Poll Workflow");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_POSTPOLL_WORKFLOW");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_POSTPOLL_WORKFLOW_HELP");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Maximum Archives");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_MAX_ARCHIVES");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_MAX_ARCHIVES");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        // A numeric default stored as a string, since the syntax is STRING.
        ra.setValue("3");
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Maximum Age Length");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_MAX_LOG_AGE");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_MAX_LOG_AGE");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Maximum Age Unit");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_MAX_LOG_AGE_UNIT");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_MAX_LOG_AGE_UNIT");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Log Level");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_LOG_LEVEL");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_27");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        // Log Level defaults to the string "2".
        ra.setValue("2");
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Log File Path");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_LOG_PATH");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_28");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Maximum Log File Size");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_LOG_SIZE");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_29");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Scheduling Interval");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_SCHEDULE_INTERVAL");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_51");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Poll Every");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_SCHEDULE_INTERVAL_COUNT");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_52");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Polling Start Time");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_SCHEDULE_START_TIME");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_56");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("Polling Start Date");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_SCHEDULE_START_DATE");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_HELP_54");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("assignSourceOnCreate");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_ASSIGN_SOURCE_ON_CREATE");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_ASSIGN_SOURCE_ON_CREATE_HELP");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.BOOLEAN);
        ra.setMultiValued(false);
        // One of the BOOLEAN entries here, defaulting to "true".
        ra.setValue("true");
        resAttrs.add(ra);

        // The name of the ActiveSync process rule.
        ra = new ResourceAttribute();
        ra.setName("processRule");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_PROCESS_RULE");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_PROCESS_RULE_HELP");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("correlationRule");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_CORRELATION_RULE");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_CORRELATION_RULE_HELP");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        // Defaults to the value "CORRELATION_RULE_NONE".
        ra.setValue("CORRELATION_RULE_NONE");
        resAttrs.add(ra);

        ra = new ResourceAttribute();
        ra.setName("confirmationRule");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_CONFIRMATION_RULE");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_CONFIRMATION_RULE_HELP");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        // Defaults to the value "CONFIRMATION_RULE_NONE".
        ra.setValue("CONFIRMATION_RULE_NONE");
        resAttrs.add(ra);

        // The name of the ActiveSync delete rule.
        ra = new ResourceAttribute();
        ra.setName("deleteRule");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_DELETE_RULE");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_DELETE_RULE_HELP");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        // Create an Identity System account when unmatched
        ra = new ResourceAttribute();
        ra.setName("createUnmatched");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_CREATE_UNMATCHED");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_CREATE_UNMATCHED_HELP");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        // STRING syntax with the text "true" as default, unlike the BOOLEAN assignSourceOnCreate.
        ra.setValue("true");
        resAttrs.add(ra);

        // The name of the ActiveSync resolve process rule.
        ra = new ResourceAttribute();
        ra.setName("resolveProcessRule");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_RESOLVE_PROCESS_RULE");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_RESOLVE_PROCESS_RULE_HELP");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        resAttrs.add(ra);

        // Whether active sync should populate the account attributes into
        // the global variable map.
        ra = new ResourceAttribute();
        ra.setName("populateGlobal");
        ra.setDisplayName("com.garrefen.adapter.RAMessages:RESATTR_POPULATE_GLOBAL");
        ra.setDescription("com.garrefen.adapter.RAMessages:RESATTR_POPULATE_GLOBAL_HELP");
        ra.setFacets("activesync");
        ra.setSyntax(Syntax.STRING);
        ra.setMultiValued(false);
        // STRING syntax with the text "false" as default.
        ra.setValue("false");
        resAttrs.add(ra);

        return resAttrs;
    }

    /**
     * Describes logging in through the resource: the entry's type is the resource type, and its
     * display name is a localized message containing the resource type display string.
     */
    private static LoginConfig.LoginConfigEntry buildLoginConfigEntry(Resource res,
                                                                      Locale locale) {
        LoginConfig.LoginConfigEntry lcEntry = null;

        lcEntry = new LoginConfig.LoginConfigEntry();

        // Reads the type string createResource set, which is why the entry is built last.
        lcEntry.setType(res.getTypeString());

        lcEntry.setName("com.garrefen.security.authn.WSResourceLoginModule");

        Message displayName =
            new Message("com.garrefen.adapter.RAMessages:CONN_LOGIN_MODULE_DISPLAY_NAME",
                        res.getTypeDisplayString(locale));
        // The message is formatted in the given locale, with the type display string localized in
        // the same locale as its argument.
        lcEntry.setDisplayName(displayName.toString(locale));

        LoginConfig.LoginConfigEntry.AuthnProperty userAuthnProperty =
            new LoginConfig.LoginConfigEntry.AuthnProperty();
        userAuthnProperty.setDisplayName("com.garrefen.adapter.RAMessages:UI_USERID_LABEL");
        // The user id field is marked as the identifier and the password field is not, so exactly
        // one of the two properties identifies the user.
        userAuthnProperty.setName("std_user");
        userAuthnProperty.setFormFieldType("text");
        userAuthnProperty.setIsId(true);
        lcEntry.addAuthnProperty(userAuthnProperty);

        LoginConfig.LoginConfigEntry.AuthnProperty pwdAuthnProperty =
            new LoginConfig.LoginConfigEntry.AuthnProperty();
        pwdAuthnProperty.setDisplayName("com.garrefen.adapter.RAMessages:UI_PWD_LABEL");
        pwdAuthnProperty.setName("std_password");
        pwdAuthnProperty.setFormFieldType("password");
        pwdAuthnProperty.setIsId(false);
        lcEntry.addAuthnProperty(pwdAuthnProperty);

        String[] supportedApplications = {
            "Administrator Interface",
            "User Interface"
        };
        // The entry is offered to two applications, the administrator and the user interface.
        lcEntry.setSupportedApplications(supportedApplications);

        return lcEntry;
    }

    /**
     * Normalizes the connector name into a more friendly type name.
     * @param connectorName
     * @return the normalized connector name
     */
    public static String normalizeConnectorName(String connectorName) {
        // Stays null for a null name or a name without a dot.
        String name = null;

        if (connectorName != null) {
            int lastDot = connectorName.lastIndexOf('.');
            if (lastDot != -1) {
                // Takes the text after the last dot. Examples: "a.b.Conn" gives "Conn", and "a.b."
                // gives an empty string.
                name = connectorName.substring(lastDot + 1);
            }
        }

        return name;
    }

    /**
     * Allows one to specify the create options of the resource.
     */
    public static class CreateOptions {
        /**
         * Both flags default to false, the state createConnectorFacade uses when options are null.
         */
        private boolean _disableSearchBuffer;
        private boolean _forTest;

        /**
         * When true, createConnectorFacade sets the buffer size to 0 and the search timeout to -1.
         */
        public boolean getDisableSearchBuffer() {
            return _disableSearchBuffer;
        }

        public void setDisableSearchBuffer(boolean disableSearchBuffer) {
            this._disableSearchBuffer = disableSearchBuffer;
        }

        /**
         * If set, the configuration properties are loaded for testing
         * the resource.
         */
        public boolean isForTest() {
            // Passed to Coercion.loadConfigurationProperties when the facade's configuration
            // properties are filled.
            return _forTest;
        }
        public void setForTest(boolean forTest) {
            this._forTest = forTest;
        }
    }
}
