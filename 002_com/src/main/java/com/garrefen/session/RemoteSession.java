/*
 * Provides a client session that sends repository, locking, import, view and form operations to a
 * remote server as SOAP calls, while keeping a local object cache and a change watcher in step
 * with what it sends. Every remote operation goes through the overloaded call methods into callx,
 * which chooses message or rpc based on _messageProtocol. rpc logs in on demand unless the call is
 * itself a login, adds the session token, and invokes the endpoint built by getURL. It then turns
 * the returned XML string into an object through getResultObject. Structured arguments are
 * flattened to XML strings by getXml, which shares _buffer with message. The token is taken from
 * any response that carries a sessionToken element and is cleared on logout.
 */
package com.garrefen.session;

import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.exception.ItemNotLocked;
import com.garrefen.exception.LockedByAnother;
import com.garrefen.exception.ObjectInUse;
import com.garrefen.exception.ObjectProtected;
import com.garrefen.exception.ValidationFailed;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.CacheConsistencyNumberLoader;
import com.garrefen.object.ChangeWatcher;
import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LockInfo;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultAdapter;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.rpc.BulkMonitorBuffer;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.VariableExpander;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.WSLoginException;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;
import com.garrefen.view.ViewUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Read paths such as getObjectIfExists and getObjects are answered from _cache. Write paths call
 * the server first and then decache, recache or bump the consistency number of the affected type.
 */
public class RemoteSession
    extends AbstractSession
{
    public static final String code_id =
        "$Id: RemoteSession.java,v 1.10 2008/11/05 21:56:55 builder Exp $";

    public static final String DEFAULT_HOST = "localhost";
    public static final String DEFAULT_PORT = "8080";
    /**
     * Path part of DEFAULT_URL_PATTERN. It is used only when the configured pattern property is
     * absent.
     */
    public static final String DEFAULT_SERVLET = "/idm/servlet/rpcrouter2";

    /**
     * Property that getURL reads to override DEFAULT_URL_PATTERN. Its $(server) placeholder is
     * filled with host:port.
     */
    private static final String URL_PATTERN_KEY = "sessions.remote.urlPattern";
    private static final String DEFAULT_URL_PATTERN = 
        "http://$(server)" + DEFAULT_SERVLET;

    /**
     * Endpoint for every rpc call. It stays null until setURL or the first getURL, and once set it
     * takes precedence over _host.
     */
    URL _url;
    String _host;
    String _user;
    EncryptedData _password;
    /**
     * Null until a response carries a sessionToken element. While it is null, rpc and message call
     * login before any call other than login or loginAdministrator.
     */
    String _token;
    Subject _subject;
    ObjectCache _cache;
    /**
     * Scratch buffer reused by getXml and message. Each resets its length to zero before writing,
     * so its content is only valid until the next such use.
     */
    StringBuffer _buffer;
    /**
     * When true, callx routes calls to message instead of rpc. It starts false.
     */
    boolean _messageProtocol = false;

    /**
     * Set only by the credential constructors. The no-argument constructor leaves it null, and
     * normalizeObjectGroup passes it on to ViewUtil.
     */
    private ViewMaster _viewMaster;
    Locale _locale = null;
    private ChangeWatcher _watcher = null;
    /**
     * Application name and type are sent only as arguments of the login call.
     */
    String _appName = "Command Line Interface";
    String _appType = "Admin";



    public RemoteSession()
            throws GarrefenException
    {
        _cache = new ObjectCache(this);
        _buffer = new StringBuffer();
        // The watcher loads consistency numbers from the server through call, so the first lookup
        // for a type may trigger a login. A null type is sent as a null type argument.
        _watcher =
                new ChangeWatcher(new CacheConsistencyNumberLoader() {
                    public long getCacheConsistencyNumber(Type type)
                        throws GarrefenException
                    {
                        String s = (type != null) ? type.toString() : null;
                        Long rv = (Long)call("getCacheConsistencyNumber", "type", s);
                        return rv.longValue();
                    }
                });
    }

    public RemoteSession(String user, EncryptedData pass)
            throws GarrefenException
    {
        // Delegates to the no-argument constructor first, so the cache and watcher exist before
        // credentials are stored.
        this();
        _user = user;
        _password = pass;

        _viewMaster = new ViewMaster(this);
    }

    public RemoteSession(String host, String user, EncryptedData pass)
            throws GarrefenException
    {
        this(user, pass);
        // The host is only consulted by getURL while _url is still null.
        _host = host;
    }

    public RemoteSession(URL url, String user, EncryptedData pass)
            throws GarrefenException
    {
        this(user, pass);
        _url = url;
    }

    public void setURL(URL url)
    {
        _url = url;
    }

    public void setURL(String url)
        throws GarrefenException
    {
        try {
            // Wraps MalformedURLException in GarrefenException, so callers only deal with one
            // checked exception type.
            _url = new URL(url);
        }
        catch (MalformedURLException mue) {
            throw new GarrefenException(mue);
        }
    }

    private URL getURL()
        throws GarrefenException
    {
        if (_url == null) {
            // Falls back to DEFAULT_HOST when no host was given. The URL is then built and stored
            // once, and later calls reuse _url.
            String host = (_host != null) ? _host : DEFAULT_HOST;
            String url;
            // A host containing a scheme separator is taken as a full URL, and no port or pattern
            // is applied to it.
            if (host.indexOf("://") != -1) {
                //assume it's a complete URL
                url = host;
            }
            else {
                String serverVar = host;
                // A host without a colon gets DEFAULT_PORT. For example, "myhost" becomes
                // "myhost:8080", while "myhost:9090" is kept as is.
                if (serverVar.indexOf(":") < 0) {
                    serverVar += ":" + DEFAULT_PORT;
                }

                String urlPattern = GarrefenProperties.getString(URL_PATTERN_KEY);
                if (urlPattern == null) {
                    urlPattern = DEFAULT_URL_PATTERN;
                }

                Map vars = new HashMap();
                vars.put("server", serverVar);
                url = VariableExpander.expand(urlPattern, vars);
            }
            // Goes through the String overload, so a malformed result surfaces as
            // GarrefenException.
            setURL(url);
        }
        return _url;
    }

    public String getHost()
    {
        return _host;
    }

    public ObjectCache getCache()
    {
        return _cache;
    }

    public void clearCache()
            throws GarrefenException
    {
        _cache.clear();
    }

    public void setCache(PersistentObject obj)
            throws GarrefenException
    {
        // Attaches this session's cache to the object, so the object and the session share one
        // cache.
        obj.setCache(_cache);
    }

    private void bumpCacheConsistencyNumber(Type t)
    {
        // Called after checkin and delete, so watchers of the type see that its objects changed.
        _watcher.bumpCacheConsistencyNumber(t);
    }

    public long getCacheConsistencyNumber(Type t)
        throws GarrefenException
    {
        // Delegates to the watcher, which may fetch the number from the server through the loader
        // built in the constructor.
        return _watcher.getCacheConsistencyNumber(t);
    }

    public ArrayList loadObjects(Type type, AttributeCondition[] attrConds)
            throws GarrefenException
    {
        String typename = (type != null) ? type.toString() : null;
        // Copies the array into a list so getXml can serialize it. Null conditions are sent as a
        // null attrConds argument.
        ArrayList conds = (attrConds == null) ? null : new ArrayList(Arrays.asList(attrConds));
        return (ArrayList)call("loadObjects", "type", typename, "attrConds", getXml(conds));
    }

    public PersistentObject loadObject(Type type, String id, boolean tolerateMissing, boolean tolerateAuthzFailure, Map options)
            throws GarrefenException
    {
        // The type must be non-null because of toString. The flags travel as the strings "true"
        // and "false", and a null options map is sent as null.
        return (PersistentObject)call("loadObject",
                                      "type", type.toString(),
                                      "id", id,
                                      "tolerateMissing", String.valueOf(tolerateMissing),
                                      "tolerateAuthzFailure", String.valueOf(tolerateAuthzFailure),
                                      "options", getXml(options));
    }

    /**
     * This login method is just a wrapper for the "login" rpc
     * call, which is expected to return a session token.
     * After that the token is sent as a parameter with
     * every further call.
     */
    public void login()
            throws WSLoginException, GarrefenException
    {
        // Does nothing when a token is already held, so repeated calls are cheap.
        if (_token == null) {
            if (_user == null || _password == null) {
                // Both user and password are required before any server contact.
                throw new WSLoginException("insufficient credentials");
            }

            String sp = _password.toString();
            // rpc does not trigger a nested login for this name. The token is set as a side effect
            // when getResultObject finds a sessionToken element in the response.
            call("login", "username", _user, "password", sp, "applicationName", _appName, "applicationType", _appType, "locale", (_locale == null ? null : _locale.toString()));

            // A response without a sessionToken element leaves _token null, which is treated as a
            // failed login.
            if (_token == null) {
                throw new GarrefenException("Login failure");
            }
        }
    }

    public void logout()
            throws GarrefenException
    {
        // If no token is held, this call first performs a login through rpc before logging out.
        call("logout");
        _subject = null;
        _token = null;
        // A fresh cache replaces the old one, so no objects loaded under the previous login
        // survive.
        _cache = new ObjectCache(this);
    }

    public com.garrefen.object.Subject getSubject()
    {
        return _subject;
    }

    public void setSubjectOptions(Map map)
    {
        // Does nothing when no subject is set.
        if (_subject != null)
            _subject.setOptions(map);
    }

    public String getUser()
    {
        return _user;
    }

    public void clearSubject()
            throws GarrefenException
    {
        _subject = null;
    }

    public GarrefenResult getLoginResult()
    {
        // Always returns null.
        return null;
    }

    private String getXml(Object obj)
    {
        // Null input gives a null string, which is how optional arguments are passed. Other values
        // are serialized into the shared buffer and copied out as a String before the buffer can
        // be reused.
        String xml = null;
        if (obj != null) {
            _buffer.setLength(0);
            serialize(_buffer, 0, obj);
            xml = _buffer.toString();
        }
        return xml;
    }

    public GenericObject getSystemConfiguration()
            throws GarrefenException
    {
        GenericObject geo = null;

        Configuration config =
                (Configuration)getObjectIfExists(Type.CONFIGURATION, "System Configuration");
        // Returns an empty GenericObject when the configuration is missing or has no extension, so
        // the result is never null.
        if (config != null)
            geo = (GenericObject)config.getExtension();
        if (geo == null)
            geo = new GenericObject();
        return geo;
    }

    public String getSessionToken()
    {
        return _token;
    }

    public PersistentObject getObjectIfExists(Object typeid, String id, Map options)
            throws WSAuthorizationException,
            GarrefenException
    {
        Type type = Type.getType(typeid);

        // Served through the cache rather than a direct server call.
        PersistentObject po = _cache.getObjectIfExists(type, id, options);
        // Object groups are normalized before they reach the caller.
        if (po != null && Type.OBJECT_GROUP.equals(type))
            normalizeObjectGroup(po);

        return po;
    }

    private void normalizeObjectGroups(List objs)
            throws GarrefenException
    {
        // A null list is ignored.
        if (objs != null) {
            Iterator it = objs.iterator();
            while (it.hasNext()) {
                PersistentObject po = (PersistentObject)it.next();
                normalizeObjectGroup(po);
            }
        }
    }


    private void normalizeObjectGroup(PersistentObject po)
            throws GarrefenException
    {
        // The cast assumes the element is an ObjectGroup. Both callers only pass objects of type
        // OBJECT_GROUP.
        ObjectGroup org = (ObjectGroup)po;
        // Groups that already have a path are left untouched. Otherwise the group is normalized
        // and its path is registered with the cache.
        if (org != null && org.getPath() == null) {
            ViewUtil.normalizeObjectGroup(_viewMaster, org);
            _cache.addPath(org);
        }
    }

    public LockInfo lockObject(Object typeid, String id, Map options)
            throws WSAuthorizationException,
            ItemNotFound, LockedByAnother,
            GarrefenException
    {
        Type type = Type.getType(typeid);
        LockInfo lock = null;
        String s = (String)call("lockObject",
                                "type", type.toString(),
                                "id", id,
                                "options", getXml(options));
        // A null reply from the server means no lock information, and null is returned.
        if (s != null)
            lock = new LockInfo(s);
        // assume it's stale
        _cache.decacheObject(type, id);
        return lock;
    }

    public LockInfo getLockInfo(Type type, String id)
            throws WSAuthorizationException,
            ItemNotFound,
            GarrefenException
    {
        LockInfo lock = null;
        // Same null rule as lockObject. The cache is not touched here.
        String s = (String)call("getLockInfo",
                                "type", type.toString(),
                                "id", id);
        if (s != null)
            lock = new LockInfo(s);
        return lock;
    }

    public void createObject(PersistentObject object)
            throws WSAuthorizationException,
            AlreadyExists, ValidationFailed,
            GarrefenException
    {
        // Creation goes through the same check-in path as updates.
        checkinObject(object);
    }

    public PersistentObject checkoutObject(Object type, String id, Map options)
            throws WSAuthorizationException,
            ItemNotFound, LockedByAnother,
            GarrefenException
    {
        // The type must be non-null. The checked-out object is added to the cache, so later reads
        // see the locked copy.
        PersistentObject rv = (PersistentObject)call("checkoutObject",
                                                     "type", type.toString(),
                                                     "id", id,
                                                     "options", getXml(options));
        _cache.addObject(rv);
        return rv;
    }

    public GarrefenResult checkinObject(PersistentObject object, Map options)
            throws WSAuthorizationException,
            ItemNotFound, ItemNotLocked,
            LockedByAnother, AlreadyExists,
            ValidationFailed,
            GarrefenException
    {
        // Both the object and the options are serialized. Null options are sent as null.
        GarrefenResult rv = (GarrefenResult)call("checkinObject",
                                               "object", getXml(object),
                                               "options", getXml(options));
        // The name may have changed.  Decache the object id, and recache
        // using the updated name, should preserve some warmth.
        _cache.handlePossibleRename(object.getType(), object.getIdOrName(), object.getName());
        // Bumped after the cache update, so watchers see the type as changed.
        bumpCacheConsistencyNumber(object.getType());
        return rv;
    }

    public void unlockObject(Object typeid, String id, Map options)
            throws WSAuthorizationException,
            ItemNotFound, ItemNotLocked,
            LockedByAnother,
            GarrefenException
    {
        Type type = Type.getType(typeid);
        call("unlockObject",
             "type", type.toString(),
             "id", id,
             "options", getXml(options));
        // Decached after the unlock, so the next read fetches a fresh copy.
        _cache.decacheObject(type, id);
    }

    public void breakLock(Type type, String id)
            throws WSAuthorizationException,
            ItemNotFound, ItemNotLocked,
            LockedByAnother,
            GarrefenException
    {
        call("breakLock",
             "type", type.toString(),
             "id", id);
        // As with unlockObject, the cached copy is dropped after the lock is broken.
        _cache.decacheObject(type, id);
    }

    public void renameObject(Type type, String id, String newName)
            throws WSAuthorizationException,
            ItemNotFound,
            LockedByAnother,
            GarrefenException
    {
        call("renameObject",
             "type", type.toString(),
             "id", id,
             "newName", newName);
        // The cache entry is rekeyed under the new name instead of being dropped.
        _cache.handlePossibleRename(type, id, newName);
    }

    public void deleteObject(Type type, String id, boolean force)
            throws WSAuthorizationException,
            ItemNotFound, LockedByAnother,
            ObjectInUse, ObjectProtected,
            GarrefenException
    {
        // The force flag is sent as "true" or "false". Deletion only bumps the consistency number
        // of the type and does not decache the id directly.
        call("deleteObject",
             "type", type.toString(),
             "id", id,
             "force", (force ? "true" : "false"));
        bumpCacheConsistencyNumber(type);
    }

    public void deleteObject(Object typeid, String id, Map options)
            throws WSAuthorizationException,
            ItemNotFound, LockedByAnother,
            ObjectInUse, ObjectProtected,
            GarrefenException
    {
        Type type = Type.getType(typeid);
        call("deleteObject",
             "type", type.toString(),
             "id", id,
             "options", getXml(options));
        bumpCacheConsistencyNumber(type);
    }


    public void importXml(String xml, BulkMonitor monitor)
            throws WSAuthorizationException,
            LockedByAnother,
            GarrefenException
    {
        // The server returns the monitor events as a list. They are replayed into the monitor only
        // after the whole import call has returned, and they are discarded when the monitor is
        // null.
        List bulkMonitorResults = (List)call("importXml", "xml", xml);
        BulkMonitorBuffer buf = new BulkMonitorBuffer(bulkMonitorResults);
        if (monitor != null)
            buf.playback(monitor);
    }


    /**
     * Return the objects of the given type on the given resource.
     */

    public List getResourceObjects(String objectType, String resourceId, Map options)
            throws GarrefenException
    {
        return (List)call("getResourceObjects",
                          "objectType", objectType,
                          "resourceId", resourceId,
                          "options", getXml(options));
    }


    /**
     * Query a list of resources for objects with the
     * specified type.
     */
    public List listResourceObjects(String objectType, List resourceList, Map options)
            throws GarrefenException
    {
        // Calls the server method named listResourceObjects2. The resource list is serialized to
        // XML, and null is sent as null.
        return (List)call("listResourceObjects2",
                          "objectType", objectType,
                          "resourceList", getXml(resourceList),
                          "options", getXml(options));
    }


    public QueryResult getObjects(Object typeid, Map options)
            throws GarrefenException
    {
        QueryResult result = null;
        // Conditions are taken from the options map, and the objects are served through the cache.
        AttributeCondition[] conditions = QueryOptions.getConditions(options);
        List objects = null;
        Type type = Type.getType(typeid);

        objects = _cache.getObjects(type, conditions);
        if (Type.OBJECT_GROUP.equals(type))
            normalizeObjectGroups(objects);

        // A null list from the cache gives a null result, not an empty one.
        if (objects != null)
            result = new QueryResultAdapter(objects);
        return result;
    }

    public QueryResult listObjects(Object type, Map options)
            throws GarrefenException
    {
        // Always asks the server and bypasses the cache. A null type is sent as a null argument.
        String typename = (type == null) ? null : type.toString();
        return new QueryResultAdapter(
                (RepositoryResult)call("listObjects", "type", typename, "options", getXml(options)));
    }

    public LoginConfig getLoginConfig()
            throws GarrefenException
    {
        return (LoginConfig)call("getLoginConfig");
    }

    public String[] listControlledApprovers()
            throws GarrefenException
    {
        List list = (List)call("listControlledApprovers");
        // A null list from the server gives null. Otherwise the names keep the order of the list.
        if (list == null)
            return null;

        return (String[])list.toArray(new String[list.size()]);
    }

    public GenericObject createView(String id, Map options)
            throws GarrefenException
    {
        // View calls are direct pass-throughs. Views and options are serialized to XML, and no
        // cache is involved.
        return (GenericObject)call("createView", "id", id, "options", getXml(options));
    }

    public GarrefenResult deleteView(String id, Map options)
            throws GarrefenException
    {
        return (GarrefenResult)call("deleteView", "id", id, "options", getXml(options));
    }

    public GenericObject getView(String id, Map options)
            throws GarrefenException
    {
        return (GenericObject)call("getView", "id", id, "options", getXml(options));
    }

    public Form getForm(GenericObject view, Map options)
            throws GarrefenException
    {
        return (Form)call("getForm", "view", getXml(view), "options", getXml(options));
    }

    /**
     * @deprecated
     */
    public Form getViewForm(GenericObject view, String formId, Map options)
            throws GarrefenException
    {
        // Always throws, whatever the arguments.
        throw new GarrefenException("getViewForm is deprecated, use getForm");
    }

    public GenericObject checkoutView(String id, Map options)
            throws GarrefenException
    {
        return (GenericObject)call("checkoutView", "id", id, "options", getXml(options));
    }

    public GarrefenResult checkinView(GenericObject view, Map options)
            throws GarrefenException
    {
        return (GarrefenResult)call("checkinView", "view", getXml(view), "options", getXml(options));
    }

    public void unlockView(GenericObject view, Map options)
            throws GarrefenException
    {
        call("unlockView", "view", getXml(view), "options", getXml(options));
    }

    public GenericObject refreshView(GenericObject view, Map options)
            throws GarrefenException
    {
        return (GenericObject)call("refreshView", "view", getXml(view), "options", getXml(options));
    }

    public String consoleCommand(String command)
            throws GarrefenException
    {
        return (String)call("consoleCommand", "command", command);
    }

    //
    // Remote Utilities
    //

    public static void println(String msg)
    {
        System.out.println(msg);
    }

    private void dumpFault(Fault fault)
    {
        println("Call Failed: ");
        println("  Fault Code   = " + fault.getFaultCode());
        println("  Fault String = " + fault.getFaultString());
        println(fault.toString());
    }

    private Object call(String name)
            throws GarrefenException
    {
        // Each overload pads the unused name and value slots with nulls, down to the five-pair
        // form.
        return call(name, null, null);
    }

    private Object call(String name,
                        String arg1name, String arg1value)
            throws GarrefenException
    {
        return call(name, arg1name, arg1value, null, null);
    }

    private Object call(String name,
                        String arg1name, String arg1value,
                        String arg2name, String arg2value)
            throws GarrefenException
    {
        return call(name, arg1name, arg1value, arg2name, arg2value, null, null);
    }

    private Object call(String name,
                        String arg1name, String arg1value,
                        String arg2name, String arg2value,
                        String arg3name, String arg3value)
            throws GarrefenException
    {
        return call(name, arg1name, arg1value, arg2name, arg2value, arg3name, arg3value, null, null);
    }

    private Object call(String name,
                        String arg1name, String arg1value,
                        String arg2name, String arg2value,
                        String arg3name, String arg3value,
                        String arg4name, String arg4value)
            throws GarrefenException
    {
        return call(name, arg1name, arg1value, arg2name, arg2value, arg3name, arg3value, arg4name, arg4value, null, null);
    }

    private Object call(String name,
                        String arg1name, String arg1value,
                        String arg2name, String arg2value,
                        String arg3name, String arg3value,
                        String arg4name, String arg4value,
                        String arg5name, String arg5value)
            throws GarrefenException
    {
        // Packs the pairs into five-slot arrays. rpc drops slots whose name is null, and
        // addArgument drops slots whose name or value is null.
        return callx(name,
                     new String[] {arg1name, arg2name, arg3name, arg4name, arg5name},
                     new String[] {arg1value, arg2value, arg3value, arg4value, arg5value});
    }

    private Object callx(String name, String[] argNames, String[] argValues)
            throws GarrefenException
    {
        // Both paths share the same login-on-demand check.
        if (_messageProtocol)
            return message(name, argNames, argValues);
        else
            return rpc(name, argNames, argValues);
    }

    //////////////////////////////////////////////////
    //
    // RPC
    //
    //////////////////////////////////////////////////

    private Object rpc(String name, String[] argNames, String[] argValues)
            throws GarrefenException
    {
        // only these methods are allowed while not logged in
        if (_token == null && !name.equals("login") && !name.equals("loginAdministrator"))
            login();

        // Builds a new Call for every request, and no SOAP state is kept between calls.
        Call call = new Call();
        call.setMethodName(name);

        Vector params = new Vector();
        call.setParams(params);
        // The token is sent as the first parameter. Before login it is absent.
        if (_token != null) {
            Parameter p = new Parameter("sessionToken", String.class, _token, null);
            params.addElement(p);
        }
        for (int i = 0; i < argNames.length; i++) {
            // Only slots with a null name are skipped. A named argument with a null value is still
            // sent.
            if (argNames[i] != null) {
                Parameter p = new Parameter(argNames[i], String.class, argValues[i], null);
                params.addElement(p);
            }
        }

        call.setTargetObjectURI("urn:lighthouse");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

        Response response = null;

        try {
            // getURL may build and store the endpoint on the first call. Transport errors are
            // wrapped in GarrefenException.
            response = call.invoke(getURL(), "");
        }
        catch (SOAPException se) {
            throw new GarrefenException(se);
        }

        // Faults become GarrefenException carrying the fault code and string.
        if (response.generatedFault()) {
            Fault fault = response.getFault();
            String msg = "RPC Fault: " + fault.getFaultCode() + ": " + fault.getFaultString();
            throw new GarrefenException(msg);
        }

        // Parsing the result may also update _token or throw a server error.
        return getResultObject(response);
    }

    private Object getResultObject(Response response)
            throws GarrefenException
    {
        Object result = null;

        Parameter retval = response.getReturnValue();
        // No return value, or a value that is not a String, gives a null result.
        if (retval != null) {
            Object o = retval.getValue();
            if (o instanceof String) {
                String xml = (String)o;
                //kludge:
                xml = kludgeXml(xml);

                XmlUtil xu = XmlUtil.getDefault();
                // The reply string is an XML document whose root element wraps the token, error
                // and result elements.
                Document doc = xu.parseString(xml, false);
                Element wrapper = doc.getDocumentElement();
                for (Element child = XmlUtil.getChildElement(wrapper);
                        child != null;
                        child = XmlUtil.getNextElement(child)) {
                    // Any response may replace the token, not only the login response.
                    if (child.getTagName().equals("sessionToken")) {
                        _token = XmlUtil.getContent(child);
                    }
                    else if (child.getTagName().equals("error")) {
                        Object obj = getContentObject(child);
                        String msg = (obj != null) ? obj.toString() : "no message";
                        throw new GarrefenException("Server exception: " + msg);
                    }
                    else {
                        // Every other element overwrites result, so with two data elements the
                        // second one is returned.
                        result = getContentObject(child);
                    }
                }
            }
        }
        return result;
    }

    private Object getContentObject(Element e)
            throws GarrefenException
    {
        Object obj = null;
        // An element with a child element is deserialized from its first child. Otherwise its text
        // is returned, so <result>abc</result> gives "abc".
        if (XmlUtil.getChildElement(e) != null) {
            Element xmlobj = XmlUtil.getChildElement(e);
            if (xmlobj != null)
                obj = deserialize(xmlobj);
        }
        else {
            obj = XmlUtil.getContent(e);
        }
        return obj;
    }


    private String kludgeXml(String str)
    {
        // Apache soap may return an escaped CDATA terminator.
        // To make the xml parsable the first "&#x5d;]>" is
        // replaced with "]]>" before the string is given to
        // the dom parser.
        String tok = "&#x5d;]>";
        // For example, "a&#x5d;]>b" becomes "a]]>b".
        int index = str.indexOf(tok);
        if (index >= 0) {
            StringBuffer b = new StringBuffer();
            b.append(str.substring(0, index));
            b.append("]]>");
            b.append(str.substring(index + tok.length()));
            str = b.toString();
        }
        return str;
    }




    //////////////////////////////////////////////////
    //
    // Soap Messaging
    //
    //////////////////////////////////////////////////

    private Object message(String name, String[] argNames, String[] argValues)
            throws GarrefenException
    {
        // only these methods are allowed while not logged in
        if (_token == null && !name.equals("login") && !name.equals("loginAdministrator"))
            login();

        // Reuses the shared buffer, so any earlier getXml output held only in the buffer is lost.
        StringBuffer b = _buffer;
        b.setLength(0);

        b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        b.append("<SOAP-ENV:Envelope\n");
        b.append("  xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
        b.append("<SOAP-ENV:Body>\n");
        b.append("  <lighthouseRequest name='");
        b.append(name);
        b.append("'>\n");

        // The token is added under the name "session", unlike rpc, which uses "sessionToken".
        // While the token is null, addArgument skips it.
        addArgument(b, "session", _token);
        for (int i = 0; i < argNames.length; i++) {
            addArgument(b, argNames[i], argValues[i]);
        }

        return null;
    }

    private void addArgument(StringBuffer b, String name, Object value)
    {
        // A null name or value writes nothing, so the null padding slots from the call overloads
        // leave no trace.
        if (name == null || value == null)
            return;

        b.append("    <");
        b.append(name);
        b.append(">");

        if (value instanceof String) {
            // String values are written inline as they are.
            b.append((String)value);
        }
        else {
            b.append("\n");
            // Non-string values are serialized on their own lines with an indent of 6.
            serialize(b, 6, value);
            b.append("    </");
            b.append(name);
            b.append(">\n    ");
        }
        b.append("</");
        b.append(name);
        b.append(">\n");
    }

    /**
     * return the user's locale.
     */
    public Locale getLocale()
    {
        // Sent at login as its toString form, or as null when unset.
        return _locale;
    }

    /**
     * set the user's locale.
     */
    public void setLocale(Locale locale)
    {
        _locale = locale;
    }

    public String getApplicationName()
    {
        return _appName;
    }

    public void setApplicationName(String applicationName)
    {
        // Only read by login, so a change takes effect at the next login, not for the current
        // token.
        _appName = applicationName;
    }

    public String getApplicationType()
    {
        return _appType;
    }

    public void setApplicationType(String appType)
    {
        _appType = appType;
    }

    //
    // These methods can be overridden in subclasses to implement
    // an alternate serialization strategy.
    //

    protected void serialize(StringBuffer buf, int indent, Object obj)
    {
        // Used by getXml and addArgument for every structured argument.
        XmlObjectFactory.toXml(buf, indent, obj);
    }

    protected Object deserialize(Element element)
            throws GarrefenException
    {
        // Used by getContentObject for every element that has a child element.
        return XmlObjectFactory.create(element);
    }


}
