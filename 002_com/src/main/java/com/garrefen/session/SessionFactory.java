package com.garrefen.session;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Constants;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LoginApp;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.LoginInfo;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Subject;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.security.authn.LoginConfigInfo;
import com.garrefen.security.authn.LoginModule;
import com.garrefen.security.authn.WSIdPwdLoginModule;
import com.garrefen.server.InternalSession;
import com.garrefen.server.Server;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Locales;
import com.garrefen.util.WSSessionTerminatedException;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Where sessions come from. A session on the host "local" (or none) is
 * a LocalSession of this process, logged in through the login modules
 * of its application; any other host gets a RemoteSession that talks
 * SOAP to that server. Sessions of subjects already logged in are kept
 * in a pool and handed out again until the server stops.
 *
 * Until the repository holds a system configuration (startupMode) the
 * login modules accept only the startup Configurator.
 */
public class SessionFactory {

    public static final String code_id =
        "$Id: SessionFactory.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.session.SessionFactory";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static final String LOCAL_HOST = "local";
    public static final String ADMIN_APP = "Command Line Interface";
    public static final String USER_APP = "User Interface";
    public static final String ADMIN_TYPE = "Admin";
    public static final String USER_TYPE = "User";

    /** HttpSession attribute a pooled session is kept under. */
    public static final String HTTP_SESSION_ATTR = "garrefenSession";

    /** subject name + ":" + login application -> Session */
    private static final Map _pool = new HashMap();

    private static byte[] _soapKey;

    //////////////////////////////////////////////////////////////////////
    //
    // Sessions
    //
    //////////////////////////////////////////////////////////////////////

    /** True while the repository holds no system configuration. */
    public static boolean startupMode() throws GarrefenException {
        return Server.getServer().getRepository()
            .getIfExists(Type.CONFIGURATION, SystemConfiguration.REPOSITORY_ID) == null;
    }

    /**
     * Logs in through the login modules of the LoginInfo's application;
     * the credentials are in its user info.
     */
    public static Session getSession(LoginInfo loginInfo, Locale locale) throws GarrefenException {
        LocalSession s = new LocalSession(loginInfo, locale);
        s.login();
        return s;
    }

    public static Session getSession(LoginInfo loginInfo) throws GarrefenException {
        return getSession(loginInfo, null);
    }

    static HashMap credentials(String user, EncryptedData password) {
        HashMap creds = new HashMap();
        if (user != null)
            creds.put(WSIdPwdLoginModule.ACCOUNT_ID, user);
        if (password != null)
            creds.put(WSIdPwdLoginModule.PASSWORD, password);
        return creds;
    }

    /** An administrator session of this process. */
    public static Session getSession(String user, EncryptedData password) throws GarrefenException {
        return getSession(user, password, ADMIN_APP, ADMIN_TYPE, null, null);
    }

    public static Session getSession(String user, EncryptedData password, String appName, String appType,
                                     ObjectRef lmgRef, Locale locale) throws GarrefenException {
        LoginInfo info = new LoginInfo(appName, lmgRef, appType, null, credentials(user, password));
        return getSession(info, locale);
    }

    /**
     * A session on a host: "local" or null for this process, else the
     * server at that host. Without a user in startup mode the startup
     * Configurator logs in. With prompt set, a missing user or password
     * is asked for on the console.
     */
    public static Session getSession(String host, String user, EncryptedData password, boolean prompt)
        throws GarrefenException {
        if (prompt && user == null && !startupMode())
            user = promptLine("User");
        if (prompt && user != null && password == null)
            password = Prompter.promptForPassword(null, "Password");
        if (host == null || LOCAL_HOST.equals(host)) {
            if (user == null && startupMode()) {
                // the built-in Configurator with its initial password
                user = Constants.CONFIGURATOR;
                password = new EncryptedData(false, Constants.CONFIG_PWD);
            }
            return getSession(user, password);
        }
        return new RemoteSession(host, user, password);
    }

    static String promptLine(String prompt) {
        System.out.print(prompt + ": ");
        try {
            return new BufferedReader(new InputStreamReader(System.in)).readLine();
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * A session for a subject that has logged in already: the pooled
     * one, else a new one bound to the subject.
     */
    public static Session getSession(Subject subject, String appName, String appType) throws GarrefenException {
        checkForTerminatedSession(subject);
        Session s;
        synchronized (_pool) {
            s = (Session)_pool.get(poolKey(subject));
        }
        if (s != null && s.getSubject() != null)
            return s;
        return new LocalSession(subject, appName, appType);
    }

    /** A session with the login modules of an application set up but not logged in. */
    public static Session getSession(String appName, ObjectRef lmgRef, String appType, String loginMode)
        throws GarrefenException {
        return new LocalSession(appName, lmgRef, appType, loginMode);
    }

    /** An end-user session, logged in through the user interface's modules. */
    public static Session getUserSession(String user, EncryptedData password) throws GarrefenException {
        return getSession(user, password, USER_APP, USER_TYPE, null, null);
    }

    /**
     * An end-user session from credentials: the account id, and the
     * password or the answers; "appName" names the application.
     */
    public static Session getUserSession(String user, Map credentials) throws GarrefenException {
        HashMap creds = new HashMap(credentials);
        creds.put(WSIdPwdLoginModule.ACCOUNT_ID, user);
        String appName = (String)creds.remove("appName");
        LoginInfo info = new LoginInfo((appName != null) ? appName : USER_APP, null, USER_TYPE, null, creds);
        return getSession(info, null);
    }

    /**
     * The session of the reset administrator, which anonymous pages
     * (login recovery, forgotten user id) work through.
     */
    public static Session getResetSession() throws GarrefenException {
        Server server = Server.getServer();
        WSUser reset = (WSUser)server.getRepository().get(Type.USER, Constants.RESET_ID);
        Subject subject = LoginModule.getSubject(server.getCache(), reset);
        subject.setOption(Subject.APPLICATION, USER_APP);
        return new LocalSession(subject, USER_APP, USER_TYPE);
    }

    public static Session getResetSession(RequestState state) throws GarrefenException {
        Session s = getResetSession();
        Locale locale = (state != null) ? state.getLocale() : null;
        if (locale != null)
            s.getSubject().setOption("locale", locale);
        return s;
    }

    /** A context of the server itself, bound to no subject. */
    public static LighthouseContext getServerInternalContext() throws GarrefenException {
        return new InternalSession(Server.getServer());
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Pool
    //
    //////////////////////////////////////////////////////////////////////

    static String poolKey(Subject subject) {
        return subject.getName() + ":" + subject.getLoginApplication();
    }

    /** Keeps a logged-in session for its subject. */
    public static void poolSession(Session session) {
        Subject subject = (session != null) ? session.getSubject() : null;
        if (subject == null)
            return;
        synchronized (_pool) {
            _pool.put(poolKey(subject), session);
        }
    }

    /** Drops the pooled sessions; they belong to a server that has stopped. */
    public static void clearPool() {
        synchronized (_pool) {
            _pool.clear();
        }
    }

    /** Keeps the session, and in the HTTP session when there is one. */
    public static void poolSession(Session session, HttpSession httpSession) {
        poolSession(session);
        if (httpSession != null && session != null)
            httpSession.setAttribute(HTTP_SESSION_ATTR, session);
    }

    public static void poolSession(Session session, HttpSession httpSession, Object request) {
        poolSession(session, httpSession);
    }

    public static void poolSession(Session session, Object holder) {
        poolSession(session, (holder instanceof HttpSession) ? (HttpSession)holder : null);
    }

    /**
     * WSSessionTerminatedException when the subject's user has logged in
     * to the same application again since, in another session (which
     * ends this one where one session per application is allowed).
     */
    public static void checkForTerminatedSession(Subject subject) throws GarrefenException {
        if (subject == null || subject.getName() == null || subject.getOption("Session ID") == null)
            return;
        WSUser user = (WSUser)Server.getServer().getRepository().getIfExists(Type.USER, subject.getName());
        if (user != null && user.isLoggedInToApp(subject.getLoginApplication()) && !user.isLoggedIn(subject)) {
            synchronized (_pool) {
                _pool.remove(poolKey(subject));
            }
            throw new WSSessionTerminatedException(new Message("SES_SESSION_TERMINATED", subject.getName()));
        }
    }

    /** The key that signs session tokens; made once per server. */
    public static synchronized byte[] getSOAPKey() {
        if (_soapKey == null) {
            _soapKey = new byte[32];
            new SecureRandom().nextBytes(_soapKey);
        }
        return _soapKey.clone();
    }

    /** The first warning of the session's login, null when there was none. */
    public static String getLoginWarningMessage(Session session) throws GarrefenException {
        com.garrefen.object.GarrefenResult result = session.getLoginResult();
        List items = (result != null) ? result.getResults() : null;
        if (items == null || items.isEmpty())
            return null;
        return ((com.garrefen.object.ResultItem)items.get(0)).getMessage(session.getLocale()).toString();
    }

    /** The locales there are catalogs for, each as lang and cntry; null when none. */
    public static List getLocaleInfo() {
        List locales = Locales.getCustomCatalogLocales();
        if (locales == null || locales.isEmpty())
            return null;
        List info = new ArrayList();
        for (int i = 0; i < locales.size(); i++) {
            Object o = locales.get(i);
            Locale l = (o instanceof Locale) ? (Locale)o : Locales.parse(String.valueOf(o));
            GenericObject go = new GenericObject();
            go.put("lang", l.getLanguage());
            go.put("cntry", l.getCountry());
            info.add(go);
        }
        return info;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Login configuration
    //
    //////////////////////////////////////////////////////////////////////

    static LoginConfigInfo info() throws GarrefenException {
        return Server.getServer().getLoginConfigInfo();
    }

    static LoginConfig config() throws GarrefenException {
        LoginConfig lc = info().getLoginConfig();
        if (lc == null) {
            // none in the repository: the login applications are still read through the cache
            lc = new LoginConfig();
            lc.setCache(Server.getServer().getCache());
        }
        return lc;
    }

    public static LoginConfig.App getApp(String appName) throws GarrefenException {
        return config().getApp(appName);
    }

    public static LoginConfig.App[] getApps() throws GarrefenException {
        return config().getApps();
    }

    public static LoginApp getLoginApp(String appName) throws GarrefenException {
        return config().getLoginApp(appName);
    }

    public static LoginApp[] getLoginApps() throws GarrefenException {
        return info().getLoginApps();
    }

    public static ObjectRef getLoginModGrp(String appName, GenericObject state) throws GarrefenException {
        return config().getLoginModGrp(appName, state);
    }

    public static LoginModGroup.LoginConfigEntryRef[] convertLceRefs(LoginConfig.App.LoginConfigEntryRef[] refs)
        throws GarrefenException {
        return config().convertLceRefs(refs);
    }

    public static LoginModGroup.LoginConfigEntryRef getAppLoginConfigEntryRef(int index, String appName, ObjectRef lmgRef)
        throws GarrefenException {
        return info().getAppLoginConfigEntryRef(index, appName, lmgRef);
    }

    public static LoginConfig.LoginConfigEntry.AuthnProperty[] getAppLoginModuleAuthnProperties(int index, String appName,
                                                                                               ObjectRef lmgRef)
        throws GarrefenException {
        return info().getAppLoginModuleAuthnProperties(index, appName, lmgRef);
    }

    /** The properties of every module of the application, each name once. */
    public static LoginConfig.LoginConfigEntry.AuthnProperty[] getAppAuthnProperties(String appName, ObjectRef lmgRef)
        throws GarrefenException {
        List props = new ArrayList();
        List names = new ArrayList();
        LoginModGroup.LoginConfigEntryRef[] refs = info().getAppLoginConfigEntryRefs(appName, lmgRef);
        for (int i = 0; i < refs.length; i++) {
            LoginConfig.LoginConfigEntry.AuthnProperty[] p = getAppLoginModuleAuthnProperties(i, appName, lmgRef);
            for (int j = 0; p != null && j < p.length; j++) {
                if (!names.contains(p[j].getName())) {
                    names.add(p[j].getName());
                    props.add(p[j]);
                }
            }
        }
        return (LoginConfig.LoginConfigEntry.AuthnProperty[])props.toArray(
            new LoginConfig.LoginConfigEntry.AuthnProperty[props.size()]);
    }

    static boolean isUserProperty(LoginConfig.LoginConfigEntry.AuthnProperty p) {
        return p.getDataSource() == null || "user".equalsIgnoreCase(p.getDataSource());
    }

    static LoginConfig.LoginConfigEntry.AuthnProperty[] userProperties(LoginConfig.LoginConfigEntry.AuthnProperty[] all) {
        List props = new ArrayList();
        for (int i = 0; all != null && i < all.length; i++) {
            if (isUserProperty(all[i]))
                props.add(all[i]);
        }
        return (LoginConfig.LoginConfigEntry.AuthnProperty[])props.toArray(
            new LoginConfig.LoginConfigEntry.AuthnProperty[props.size()]);
    }

    /** The properties a login form asks the user for. */
    public static LoginConfig.LoginConfigEntry.AuthnProperty[] getAppAuthnDisplayProperties(String appName, ObjectRef lmgRef)
        throws GarrefenException {
        return userProperties(getAppAuthnProperties(appName, lmgRef));
    }

    public static LoginConfig.LoginConfigEntry.AuthnProperty[] getAppLoginModuleAuthnDisplayProperties(int index, String appName,
                                                                                                      ObjectRef lmgRef)
        throws GarrefenException {
        return userProperties(getAppLoginModuleAuthnProperties(index, appName, lmgRef));
    }

    /** The properties of one module that come from elsewhere than the user (HTTP headers, certificates). */
    public static List getAppLoginConfigEntryNonUserAuthnProperties(int index, String appName, ObjectRef lmgRef)
        throws GarrefenException {
        List props = new ArrayList();
        LoginConfig.LoginConfigEntry.AuthnProperty[] all = getAppLoginModuleAuthnProperties(index, appName, lmgRef);
        for (int i = 0; all != null && i < all.length; i++) {
            if (!isUserProperty(all[i]))
                props.add(all[i]);
        }
        return props;
    }

    public static List getAppLoginConfigEntryNonUserAuthnProperties(String appName, int index) throws GarrefenException {
        return getAppLoginConfigEntryNonUserAuthnProperties(index, appName, null);
    }

    public static boolean appLoginConfigEntryContainsNonUserAuthnProperties(int index, String appName, ObjectRef lmgRef)
        throws GarrefenException {
        return !getAppLoginConfigEntryNonUserAuthnProperties(index, appName, lmgRef).isEmpty();
    }

    public static boolean appLoginConfigContainsNonUserAuthnProperties(String appName, ObjectRef lmgRef)
        throws GarrefenException {
        LoginModGroup.LoginConfigEntryRef[] refs = info().getAppLoginConfigEntryRefs(appName, lmgRef);
        for (int i = 0; i < refs.length; i++) {
            if (appLoginConfigEntryContainsNonUserAuthnProperties(i, appName, lmgRef))
                return true;
        }
        return false;
    }

    public static boolean isUserInputRequired(int index, String appName, ObjectRef lmgRef) throws GarrefenException {
        return getAppLoginModuleAuthnDisplayProperties(index, appName, lmgRef).length > 0;
    }

    public static boolean isUserInputRequired(String appName, ObjectRef lmgRef) throws GarrefenException {
        return getAppAuthnDisplayProperties(appName, lmgRef).length > 0;
    }

    /** The name of the property that holds the account id. */
    public static String getUidParameter(String appName, ObjectRef lmgRef) throws GarrefenException {
        LoginConfig.LoginConfigEntry.AuthnProperty[] props = getAppAuthnProperties(appName, lmgRef);
        for (int i = 0; i < props.length; i++) {
            if (props[i].isId())
                return props[i].getName();
        }
        return WSIdPwdLoginModule.ACCOUNT_ID;
    }
}
