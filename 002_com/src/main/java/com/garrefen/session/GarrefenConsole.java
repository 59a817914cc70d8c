/*
 * Runs an interactive administration console on top of a Session. main sets properties that
 * suspend the task scheduler and disable the server cache, then builds the console. start prints a
 * notice, installs a certificate trust manager that asks the user, reads the command line, opens a
 * first local or remote session and hands control to the inherited run loop. Each command is
 * registered by name together with the name of its handler method, and every handler receives the
 * typed words as a Vector plus a PrintWriter. The handlers share the map of open sessions and the
 * current one in _ses, the index lists from listTasks and listWorkItems that the #index forms
 * read, and the standalone server and LDAP listener thread fields.
 */
package com.garrefen.session;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.expression.ExState;
import com.garrefen.extractor.Extractor;
import com.garrefen.extractor.ExtractorMonitor;
import com.garrefen.loader.LDAPListenerThread;
import com.garrefen.loader.LoaderMonitor;
import com.garrefen.logging.trace.TraceConfig;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Configuration;
import com.garrefen.object.Extract;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Keychain;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LoadConfig;
import com.garrefen.object.LockInfo;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.PrivateKey;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.ReleaseConstants;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Role;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttributes;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.repository.Repository;
import com.garrefen.repository.ServerRepository;
import com.garrefen.server.Server;
import com.garrefen.task.Scheduler;
import com.garrefen.util.AbstractServerTrustManager;
import com.garrefen.util.CallTimer;
import com.garrefen.util.Console;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.JSSE;
import com.garrefen.util.Reflection;
import com.garrefen.util.Report;
import com.garrefen.util.ReportRenderer;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.XmlBuffer;
import com.garrefen.util.XmlObjectFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A class to implement a simple "console" for the services layer.
 *
 */
public class GarrefenConsole extends Console
{
    public static final String code_id = "$Id: GarrefenConsole.java,v 1.41 2008/11/05 21:56:55 devuser Exp $";
    
    private static final String CLASS = "com.garrefen.session.GarrefenConsole";
    /**
     * Trace channel for this class; cmdDelete and cmdCleanup use it to record entry, their parsed
     * arguments and exit.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private static final String NoValue = "no value";

    /**
     * Sort order passed to listObjects by getObject, delete and listObjects, so their rows come
     * back ordered by object name.
     */
    private static final Attribute[] ORDER_BY_NAME = { 
            Attribute.NAME };

    /**
     * Login defaults taken from the command line; newSession overwrites them with the host, user
     * and password of the last session it opened, and cmdOpen falls back to _user and _password
     * when the user leaves them out.
     */
    String _user;
    EncryptedData _password;
    String _host;
    /**
     * Set by -nolocal; when no -host is given as well, start opens no session and preCommand then
     * refuses everything except open, quit and exit.
     */
    boolean _noLocal;
    /**
     * Starts true; a -p file that yields a password turns it off and a later -prompt turns it on
     * again, so the order of flags matters: "-prompt -p pw.txt" ends false while "-p pw.txt
     * -prompt" ends true.
     */
    boolean _doPrompt = true;
    
    /**
     * Set by -sso and read once by start to decide whether the SSO command group is registered.
     */
    boolean _ssoEnabled = false;

    /**
     * Open sessions keyed by host name, with "local" for the local session; newSession replaces
     * the entry for a host, so there is one session per key.
     */
    Map _sessions = new HashMap();
    /**
     * Null until a session opens and again after the current one is closed with no other session
     * left; preCommand checks it before most commands run.
     */
    Session _ses; // current session
    
    /**
     * Non-null between serverStart and serverStop; both commands use it to refuse a second start
     * or a stop with nothing running.
     */
    ServerThread _serverThread;
    
    /**
     * Set by ldapListen and cleared only by ldapStatus once the thread reports finished; while it
     * is set ldapListen refuses to start another listener.
     */
    LDAPListenerThread _ldapThread;

    /**
     * The properties are set before the console object exists so that anything reading them while
     * sessions open already sees the scheduler suspended and the server cache disabled. Any
     * Throwable, including errors, is printed with its stack trace, and the process then exits
     * with status 0 either way.
     */
    public static void main(String[] args) throws Exception
    {
        try
        {
            JSSE.installIfAvailable();
            
            // Disable the scheduler.
            GarrefenProperties.setProperty("task.scheduler.suspended", "true");
            GarrefenProperties.setProperty("task.scheduler.disable.daemon", "true");
            
            // Disable the server cache.
            GarrefenProperties.setProperty("server.cache.disable", "true");
            
            GarrefenConsole app = new GarrefenConsole();
            app.start(args);              
        }
        catch (Throwable t)
        {
            System.out.println(t);
            System.out.println(Util.stackToString(t));
        }
        // System.exit ends the JVM, which also stops any server or LDAP listener thread still
        // running.
        System.exit(0);
    }

    /**
     * Flags are matched exactly and case-sensitively; unknown words are ignored. A flag that needs
     * a value is ignored when it is the last word, and its value is consumed with ++i so it is not
     * read again as a flag. Example: "-u admin -host h1 -nolocal" leaves _user "admin", _host "h1"
     * and _noLocal true.
     */
    private void parseArguments(String[] args)
    {
        if (args == null || args.length <= 0) 
            return;

        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            if (arg.equals("-u"))
            {
                if (i+1 < args.length)
                    _user = args[++i];
            }
            else if (arg.equals("-p"))
            {
                if (i+1 < args.length)
                {
                    // -p takes the path of a file holding the password, not the password itself;
                    // the path goes through Util.findFile and only a regular file is read.
                    String path = Util.findFile(args[++i]);
                    File f = new File(path);
                    if (f.isFile())
                    {
                        try
                        {
                            String value = Util.readFile(path);
                            if (value != null)
                            {
                                // Surrounding whitespace and the trailing newline of the file are
                                // trimmed; an empty result leaves _password unchanged.
                                value = value.trim();
                                if (value.length() > 0)
                                    _password = new EncryptedData(value);
                            }
                        }
                        catch (GarrefenException e)
                        {
                            // A read failure is printed and startup goes on without a password
                            // from this file.
                            System.out.println(e.getMessage());
                        }
                    }
                    // Any password already set, even by an earlier -p, is enough to switch
                    // prompting off here.
                    if (_password != null)
                        _doPrompt = false;
                }
            }
            else if (arg.equals("-host"))
            {
                if (i+1 < args.length)
                    _host = args[++i];
            }
            else if (arg.equals("-nolocal"))
            {
                _noLocal = true;
            }
            else if (arg.equals("-prompt"))
            {
                _doPrompt = true;
            }
            else if (arg.equals("-sso"))
            {
                _ssoEnabled = true;
            }
        }
    }

    /**
     * Registers the fixed command set; the SSO group is added later by start because -sso is only
     * known once the arguments are parsed.
     */
    public GarrefenConsole() throws GarrefenException
    {
        addCommands();
    }

    /**
     * The given session becomes current but is not added to _sessions, so sessions and close do
     * not list or find it.
     */
    public GarrefenConsole(Session ses) throws GarrefenException
    {
        this();
        if (ses == null)
        {
            throw new GarrefenException(new Message("SES_WAVESETCONSOLE_MISSING_SESSION", null));
        }
        _ses = ses;
    }

    /**
     * The order matters: the trust manager must be in place before newSession may reach a remote
     * host, and the prompt is set only after the first session exists.
     */
    public void start(String[] args) throws GarrefenException
    {
        String key = "PRODUCT_COPYRIGHT_SHORT_NOTICE";
        // A null locale is passed, so the notice is formatted before any session locale is known.
        println(Catalog.format(null, key));

        JSSE.setGlobalTrustManager(new ConsoleTrustManager());
        
        if (args != null)
            parseArguments(args);
        // -sso is known only here, after the constructor registered the other commands
        if (_ssoEnabled)
            addSSOCommands();

        // Example: with no arguments _host is null and _noLocal false, so a local session opens;
        // with "-nolocal" alone nothing opens; with "-nolocal -host h1" a session to h1 still
        // opens.
        if (_host != null || !_noLocal)
            newSession(_host, _user, _password, _doPrompt);

        // Shows the user of the session just opened, or clears the prompt when none was opened or
        // a certificate was declined.
        refreshPrompt();
        
        run(args);
    }

    /**
     * Reset at the start of every newSession and set by ConsoleTrustManager when the user declines
     * a server certificate; it lets newSession turn the resulting failure into a quiet null.
     */
    private boolean _rejectedTrust = false;
    
    /**
     * A null host means the local session, stored under "local". The console's defaults and
     * current session change only after SessionFactory returns a session, so a failed open keeps
     * the previous session current.
     */
    private Session newSession(String host, String user, EncryptedData pass, boolean allowPrompt) throws GarrefenException
    {
        final String METHOD = "newSession";

        if (host == null)
            host = "local";

        _rejectedTrust = false;
        
        try
        {
            Session s = SessionFactory.getSession(host, user, pass, allowPrompt);
            // Any earlier session for the same host is dropped from the map here without being
            // logged out.
            _sessions.remove(host);
            _sessions.put(host, s);
            _ses = s;
            _host = host;
            _user = user;
            _password = pass;
            return s;
        }
        catch (GarrefenException e)
        {
            // A failure caused by a declined certificate returns null so the console keeps
            // running; every other GarrefenException goes back to the caller, that is start or
            // cmdOpen.
            if (_rejectedTrust)
                return null;
            else
                throw e;
        }
    }

    /**
     * Examples: user "admin" on host "local" gives "admin"; on host "h1" gives "h1:admin"; the
     * startup configurator account shows as "Startup Mode" or "h1:Startup Mode". With no session
     * the prompt is set to null.
     */
    private void refreshPrompt()
    {
        String prompt = null;
        if (_ses != null)
        {
            String userName = _ses.getUser();
            // Translate the %STARTUP%Configurator username to something more
            // user-friendly by default.
            if ("%STARTUP%Configurator".equals(userName))
                userName = "Startup Mode";

            if (_host.equals("local"))
                prompt = userName;
            else
                prompt = _host + ":" + userName;
        }
        setPrompt(prompt);
    }

    /**
     * Receives the handler method name, such as "cmdOpen", not the word the user typed; returning
     * false skips the command. open, quit and exit are let through without a session; every other
     * command first has its session subject checked through SessionFactory.
     */
    public boolean preCommand(String command) throws Exception
    {
        boolean ok = true;

        if (_ses == null && !command.equals("cmdOpen") && !command.equals("cmdQuit") && !command.equals("cmdExit"))
        {
            println("You must first open a session with the 'open' command.");
            ok = false;
        }
        else if (command.equals("cmdOpen") || command.equals("cmdQuit") || command.equals("cmdExit"))
        {
            // these commands need no session check
        }
        else
        {
            // All other commands: check for a terminated session.
            SessionFactory.checkForTerminatedSession(_ses.getSubject());
        }

        return ok;
    }

    public void cmdVersion(Vector args, PrintWriter out) throws Exception
    {
        out.println(ReleaseConstants.VERSION.getFullProductName());
    }

    /**
     * The third argument names the handler method and must stay in step with the method names
     * below. Calls with a null description and a null handler carry only a group label such as
     * Session or Objects. deleteAccount and deleteUser share one handler.
     */
    private void addCommands()
    {
        addCommand("Session", null, null);
        addCommand("open", "open a local or remote session", "cmdOpen");
        addCommand("close", "open the current session", "cmdClose");
        addCommand("sessions", "list the currently open sessions", "cmdSessions");

        addCommand("Objects", null, null);
        addCommand("getObject", "view an object", "cmdGetObject");
        addCommand("lock", "lock an object", "cmdLock");
        addCommand("unlock", "unlock an object", "cmdUnlock");
        addCommand("breakLock", "break a lock on an object", "cmdBreakLock");
        addCommand("getLock", "display lock information", "cmdGetLock");
        addCommand ("getLastMod", "display the last modification version", "cmdGetLastMod");
        addCommand("checkout", "checkout an object", "cmdCheckout");
        addCommand("checkin", "checkin an object", "cmdCheckin");
        addCommand("cleanup", "purge deleted objects", "cmdCleanup");
        addCommand("delete", "delete an object", "cmdDelete");
        addCommand("rename", "rename an object", "cmdRename");
        addCommand("vcreate", "create a view", "cmdCreateView");
        addCommand("vget", "create a view", "cmdGetView");
        addCommand("vcheckout", "checkout a view", "cmdCheckoutView");
        addCommand("vcheckin", "checkin a view object", "cmdCheckinView");
        addCommand("vunlock", "unlock a view", "cmdUnlockView");
        addCommand("listObjects", "list objects", "cmdListObjects");
        addCommand("showSizes", "show object size information", "cmdListObjectSizes");
        addCommand("listLocks", "list locked objects", "cmdListLocks");
        addCommand("import", "import an exchange file", "cmdImport");
        addCommand("export", "export an exchange file", "cmdExport");
        addCommand("exportUsers", "export a user exchange file", "cmdExportUsers");
        addCommand("refreshType", "rewrite all objects of a type", "cmdRefreshType");
        addCommand("convert", "convert all objects of one type to a new type", "cmdConvert");
        addCommand("storeProperty", "modify the \"permanent\" value of a Garrefen Property.", "cmdStoreProperty");
        addCommand("convertRoles", "convert all pre version 2.5 roles to policies", "cmdConvertRoles");
        addCommand("convertRoles", "convert all pre version 2.5 roles to policies", "cmdConvertRoles");
        addCommand("upgradeViews", "Upgrade forms and workflows to reflect view changes", "cmdUpgradeViews");

        addCommand("Users", null, null);
        addCommand("listUsers", "display a summary of all user accounts", "cmdListUsers");
        addCommand("getUser", "display a user account", "cmdGetUser");
        addCommand("reprovision", "re-provision an account", "cmdReProvision");
        addCommand("deprovision", "de-provision an account", "cmdDeProvision");
        addCommand("deleteUser", "delete a user account", "cmdDeleteUser");
        addCommand("deleteAccount", "(same as deleteUser)", "cmdDeleteUser");
        addCommand("changePassword", "change a user's password", "cmdChangePassword");
        addCommand("resetPassword", "reset a user's password", "cmdResetPassword");

        addCommand("Workflow", null, null);
        addCommand("listWorkItems", "list active workflow work items", "cmdListWorkItems");
        addCommand("getWorkItem", "view a workflow work item", "cmdGetWorkItem");
        addCommand("approveWorkItem", "approve a workflow work item", "cmdApproveWorkItem");
        addCommand("rejectWorkItem", "reject a workflow work item", "cmdRejectWorkItem");

        addCommand("Background Tasks", null, null);
        addCommand("listDefinitions", "list the available background task definitions", "cmdListTaskDefinitions");
        addCommand("listTasks", "list the active background tasks", "cmdListTasks");
        addCommand("showTaskReport", "get the background task report", "cmdShowTaskReport");
        addCommand("runTask", "launch a background task", "cmdRunTask");
        addCommand("runTemplate", "launch a task using a template", "cmdRunTemplate");
        addCommand("runProcess", "launch a process", "cmdRunProcess");
        addCommand("getTask", "display a task object", "cmdGetTask");
        addCommand("suspend", "attempt to suspend a background task", "cmdSuspend");
        addCommand("resume", "resume a background task", "cmdResume");
        addCommand("terminate", "terminate a background task", "cmdTerminate");
        addCommand("schedulerRun", "force the scheduler to run now", "cmdRunScheduler");
        addCommand("schedulerStop", "stop the task scheduler", "cmdStopScheduler");
        addCommand("schedulerStart", "start the task scheduler", "cmdStartScheduler");
        addCommand("extract", "perform a bulk extraction", "cmdExtract");
        addCommand("load", "perfom a bulk load", "cmdLoad");

        addCommand("Plugins", null,null);
        addCommand("listPolicyTypes", "display the policy types", "cmdListPolicyTypes");
        addCommand("listResourceTypes", "display the resource types", "cmdListResourceTypes");

        addCommand("Debug", null,null);

        addCommand("trace", "enable process tracing", "cmdTrace");
        addCommand("vmid", "generate a vmid", "cmdVmid");
        addCommand("test", "run an arbitrary test", "cmdTest");
        addCommand("threads", "describe current threads", "cmdThreads");

        addCommand("status", "describe server status", "cmdStatus");
        addCommand("dump", "dump random debug info", "cmdDump");
        addCommand("warp", "test object XML serialization", "cmdWarp");
        addCommand("clearCache", "clear the session cache", "cmdClearCache");
        addCommand("getModCounter", "display the modification counter", "cmdGetModCounter");
        addCommand("authenticate", "attempt to login as a user/administrator", "cmdAuthenticate");
        addCommand("listTypes", "display available type names", "cmdListTypes");
        addCommand("rule", "evaluate a rule", "cmdRule");
        addCommand("encrypt", "encrypt a string", "cmdEncrypt");
        addCommand("callTimer", "Access the CallTimer", "cmdCallTimer");

        addCommand("LDAP Listener", null, null);
        addCommand("ldapListen", "start the LDAP listener thread", "cmdLdapListen");
        addCommand("ldapStatus", "display LDAP listener thread status", "cmdLdapStatus");
        addCommand("ldapStop", "stop the LDAP listener thread", "cmdLdapStop");
        addCommand("ldapCapture", "capture the current LDAP events", "cmdLdapCapture");

        addCommand("Assessment Tools", null, null);
        addCommand("inventory", "create a report of all modified objects", "cmdInventory");
        addCommand("installed", "create a report of all installs", "cmdInstalled");
        addCommand("checksum", "show checksum of file relative to WSHOME", "cmdCheckSum");

        addCommand("Scripting Tools", null, null);
        addCommand("script", "execute a Beanshell or JavaScript file.", "cmdScript");
    }

    /**
     * Registered only when start saw -sso; these cover the standalone server thread and the
     * per-user SSO keychain commands.
     */
    private void addSSOCommands()
    {
        addCommand("SSO", null, null);
        addCommand("serverStart", "start the standalone server thread", "cmdServerStart");
        addCommand("serverStop", "stop the standalone server thread", "cmdServerStop");
        addCommand("serverRefresh", "refresh server thread configuration", "cmdServerRefresh");
        addCommand("showKeys", "display the SSO keychanin of a user", "cmdShowKeys");
        addCommand("addKey", "add a key to the SSO keychain of a user", "cmdAddKey");
        addCommand("removeKey", "remove a key from the SSO keychain of a user", "cmdRemoveKey");
        addCommand("clearKeys", "clear the SSO keychain of a user", "cmdClearKeys");
    }

    /**
     * Forms: "open h1", "open h1 admin", "open h1 admin secret", "open h1 admin -prompt". An
     * existing session for the host is reused when no user is given or the user matches; otherwise
     * a new session replaces it. Without a password word the last used _password is sent and
     * prompting is off; "-prompt" keeps that password but allows prompting. Example: "open local"
     * with a local session already open just switches to it.
     */
    public void cmdOpen(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("open <host> | local [user password | -prompt]");
            return;
        }
        String host = (String)args.elementAt(1);
        String user = null;
        String pass = null;
        if (args.size() > 2)
            user = (String) args.elementAt(2);
        if (args.size() > 3)
            pass = (String)args.elementAt(3);

        // check to see if session already open
        Session s = (Session)_sessions.get(host);
        // Reusing a session only switches _ses and _host; the remembered user and password are
        // left as they were.
        if (s != null && (user == null || user.equals(s.getUser())))
        {
            _ses = s;
            _host = host;
        }
        else
        {
            // open it now
            EncryptedData ep = _password;
            boolean allowPrompt = false;
            if (pass != null)
            {
                if (pass.equals("-prompt"))
                    allowPrompt = true;
                else
                    ep = new EncryptedData(pass);
            }
            if (user == null)
                user = _user;
            newSession(host, user, ep, allowPrompt);
        }
        refreshPrompt();
    }

    /**
     * True only for exactly one argument that is "?", e.g. "close ?"; other argument counts are
     * not usage requests.
     */
    private boolean isUsage(Vector args)
    {
        boolean usage = false;
        if (args.size() == 2)
        {
            String first = (String)args.elementAt(1);
            if (first.equals("?"))
                usage = true;
        }
        return usage;
    }

    /**
     * With no argument the current host is closed. If the current session was closed and sessions
     * remain, the first entry in HashMap
     * order becomes current. That order is unspecified, so it need not be the most recently used
     * session.
     */
    public void cmdClose(Vector args, PrintWriter out) throws Exception
    {
        if (isUsage(args))
        {
            println("close [<host> | local]");
            return;
        }
        // Remove it from the list of open sessions and close it.
        String host = _host;
        // With a host argument that host's session is closed even when it is not the current one,
        // and the current session stays as it was.
        if (args.size() > 1)
            host = (String)args.elementAt(1);
        Session s = (Session)_sessions.get(host);
        if (s == null)
        {
            out.println("No session for " + host);
        }
        else
        {
            _sessions.remove(host);
            // The session is removed from the map before logout, so the entry is gone even if
            // logout throws.
            s.logout();
            if (_ses == s)
                _ses = null;
            Iterator it = _sessions.entrySet().iterator();
            if (_ses == null && it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                _ses = (Session)entry.getValue();
                // The new current host is read from the session itself: the host of a
                // RemoteSession, or "local" for any other kind.
                _host = getHost(_ses);
            }
        }
        refreshPrompt();
    }

    /**
     * Any session that is not a RemoteSession is reported as "local".
     */
    private String getHost(Session s)
    {
        String host = "local";
        if (s instanceof RemoteSession)
            host = ((RemoteSession)s).getHost();
        return host;
    }

    /**
     * Keys are sorted so the listing order is stable, but each line prints the host reported by
     * the session through getHost.
     */
    public void cmdSessions(Vector args, PrintWriter out) throws Exception
    {
        List keys = new ArrayList(_sessions.keySet());
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++)
        {
            Session s = (Session)_sessions.get(keys.get(i));
            out.println(getHost(s));
        }
    }

    /**
     * A null name gives a null type, which callers such as listObjects and listLocks treat as "no
     * type given"; a name that Type.findType does not know raises SES_WAVESETCONSOLE_UNKNOWN_TYPE
     * with the name as argument.
     */
    private Type findType(String typeName) throws GarrefenException
    {
        Type type = null;
        if (typeName != null)
        {
            type = Type.findType(typeName);
            if (type == null)
            {
                Object[] args = { typeName };
                throw new GarrefenException(new Message("SES_WAVESETCONSOLE_UNKNOWN_TYPE", args));
            }
        }
        return type;
    }

    //
    // Object manipulation
    //

    private void dumpLockInfo(LockInfo info, String tense, PrintWriter out)
    {
        // Prints nothing for a null lock; callers use that for objects that are not locked.
        if (info != null)
        {
            // Remaining time is the lock timeout minus now, truncated to whole seconds and then
            // split into minutes. Example: 125,000 ms left gives 125 seconds, 2 minutes and 5
            // seconds; 45,000 ms gives 0 minutes, so only "45 more seconds" is printed. A lock
            // already past its timeout gives a negative count in the seconds form.
            long now = System.currentTimeMillis();
            long millis = info.getTimeoutTime();
            int seconds = (int)((millis - now) / 1000);
            int minutes = seconds / 60;
            if (minutes <= 0)
            {
                out.println("Object " + tense + " locked by '" + info.getLockedBy() + "' for " + Util.itoa(seconds) + " more seconds.");
            }
            else
            {
                seconds -= (minutes * 60);
                out.println("Object " + tense + " locked by '" + info.getLockedBy() + "' for " + Util.itoa(minutes) + " minutes and " + Util.itoa(seconds) + " seconds.");
            }
        }
    }

    /**
     * The LockInfo returned by lockObject is printed with "is now", so the holder and time left of
     * the new lock are shown.
     */
    public void cmdLock(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 3)
        {
            println("lock <className> <id>");
            return;
        }

        Type type = findType((String)args.elementAt(1));
        String id = (String)args.elementAt(2);
        LockInfo info = _ses.lockObject(type, id);
        dumpLockInfo(info, "is now", out);
    }

    /**
     * The lock is read before it is broken so the message can still name the holder and the time
     * that was left; an unlocked object is reported and nothing is broken.
     */
    public void cmdBreakLock(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 3)
        {
            println("breakLock <className> <id>");
            return;
        }

        Type type = findType((String)args.elementAt(1));
        String id = (String)args.elementAt(2);
        LockInfo info = _ses.getLockInfo(type, id);
        if (info != null)
        {
            _ses.breakLock(type, id);
            dumpLockInfo(info, "was", out);
        }
        else
        {
            out.println("Object is not locked.");
        }
    }

    public void cmdGetLock(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 3)
        {
            println("getLock <className> <id>");
            return;
        }

        Type type = findType((String)args.elementAt(1));
        String id = (String)args.elementAt(2);
        // Nothing is printed when getLockInfo returns null.
        LockInfo info = _ses.getLockInfo(type, id);
        dumpLockInfo(info, "is", out);
    }

    /**
     * Fetches the full object just to print its last modification value through the console's
     * println rather than out.
     */
    public void cmdGetLastMod (Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 3)
        {
            println("getLastMod<className> <id>");
            return;
        }

        Type type = findType((String)args.elementAt(1));
        String id = (String)args.elementAt(2);

        PersistentObject obj = _ses.getObject (type, id);
        println (Long.toString(obj.getLastMod()));
    }

    public void cmdUnlock(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 3)
        {
            println("unlock <typeName> <id>");
            return;
        }

        Type type = findType((String)args.elementAt(1));
        String id = (String)args.elementAt(2);
        // Succeeds silently; any failure surfaces as the exception from unlockObject.
        _ses.unlockObject(type, id);
    }

    /**
     * Names are listed first, and each object is then fetched and written one at a time. id is
     * always non-null here, so the listing branch is always taken, and "*" lists every object of
     * the type. One match is written with its own element header. Several matches are wrapped in a
     * Garrefen element, with each object indented by 2.
     */
    public void cmdGetObject(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 3)
        {
            println("getObject <typeName> <id>");
            return;
        }

        Type type = findType((String)args.elementAt(1));
        String id = (String)args.elementAt(2);
        
            RepositoryResult res = null;
            // && binds tighter than ||, so this reads as (type set and suppressed by default) or
            // id given.
            if (type != null && ObjectCache.isDefaultSuppressedType(type) || id != null)
            {
                // These may have large XML, fetch only names and write them one-by-one
                AttributeCondition[] attrConds = getNameConditions(id);
                // getNameConditions turns the id into name conditions, and rows come back sorted
                // by name, which sets the order of the written objects.
                res = _ses.listObjects(type, attrConds, ORDER_BY_NAME);
            }


        List nameList = null;
        if (res != null) {
            while (res.hasNext()) {
                RepositoryResult.Row row = res.next();
                if (nameList == null) {
                    nameList = new ArrayList();
                }
                // Only names or ids are collected here; each object is fetched one at a time
                // below. nameList stays null when no row matches, which leads to the not-found
                // message.
                nameList.add(row.getIdOrName());
            }
            res = null;
        }


        // write xml; wrap several objects in a Garrefen element
        if (nameList != null && nameList.size() > 0) {
            XmlBuffer xmlBuffer = new XmlBuffer();
            String xml = null;
            for (int i=0; i < nameList.size(); i++) {
                String idOrName = (String) nameList.get(i);
                PersistentObject po = _ses.getObject(type, idOrName);
                // The XML header is written once, before the first object: for several matches it
                // is followed by an opening Garrefen element, for a single match it names the
                // object's own element. The same buffer is then cleared and reused for each
                // object.
                if (i == 0)  {
                    if (nameList.size() > 1) {
                        xmlBuffer.addHeader("Garrefen");
                        xmlBuffer.startTag("Garrefen");
                    } else {
                        xmlBuffer.addHeader(po.getElementName());
                    }
                    xml = xmlBuffer.toString();
                    out.print(xml);
                }
                xmlBuffer.setLength(0);
                if (nameList.size() > 1) {
                    // Indenting by 2 nests each object inside the Garrefen element written for the
                    // first match.
                    po.toXml(xmlBuffer.getBuffer(), 2);
                } else {
                    po.toXml(xmlBuffer.getBuffer());
                }
                xml = xmlBuffer.toString();
                out.println(xml);
            }

            // The closing element is written only in the several-match case, matching the opening
            // written before the first object.
            if (nameList.size() > 1) {
                xmlBuffer.setLength(0);
                xmlBuffer.endTag("Garrefen");
                xml = xmlBuffer.toString();
                out.println(xml);
            }
        } else {

            // Reached when the listing returned no rows or nothing was listed; the message carries
            // the type and the id pattern as typed.
            out.println(getNameNotFoundMessage(type, id));
        }

    }

    public void cmdCheckout(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 4)
        {
            println("checkout <typeName> <id> <outfile>");
            return;
        }

        Type type = findType((String)args.elementAt(1));
        String id = (String)args.elementAt(2);
        String file = (String)args.elementAt(3);
        // checkoutObject is used instead of getObject, and the object's XML is written to the file
        // resolved through fullpath, ready for a later checkin.
        PersistentObject obj = _ses.checkoutObject(type, id);
        writeFile(file, obj.toXml());
    }

    /**
     * Worked cases: null, "" and "*" give null (no name filter); "abc" gives NAME EQUALS "abc";
     * "ab*" gives STARTS_WITH "ab"; "*yz" gives ENDS_WITH "yz"; "ab*yz" gives both conditions;
     * "a*b*c" throws InvalidArgument because the first and last star differ.
     */
    private AttributeCondition [] getNameConditions(String id) throws InvalidArgument {
        AttributeCondition[] attrConds = null;
            // If the name is a simple "*", then we don't need any name conditions
            if (!("*".equals(id)) && (id != null) && (id.length() > 0))
            {
                // If we have a name with a wildcard, then make a condition
                // out of it, using StartsWith and EndsWith conditions.
                int posStar = id.indexOf("*");
                if (posStar < 0)
                {
                    attrConds = new AttributeCondition[] {
                                        new AttributeCondition(Attribute.NAME,
                                                               AttributeCondition.Operator.EQUALS,
                                                               id) };
                }
                else
                {
                    int lastStar = id.lastIndexOf("*");
                    if (lastStar != posStar)
                    {
                        throw new InvalidArgument("You may specify at most one wildcard.");
                    }
                    else
                    {
                        AttributeCondition acPrefix = null;
                        AttributeCondition acSuffix = null;
                        String prefix = id.substring(0, posStar);
                        // With one star and an id longer than "*", at least one of prefix or
                        // suffix is non-empty, so when no prefix condition exists the suffix
                        // condition below is set.
                        String suffix = id.substring(posStar + 1);
                        if ((prefix != null) && (prefix.length() > 0))
                        {
                            acPrefix = new AttributeCondition(Attribute.NAME,
                                                              AttributeCondition.Operator.STARTS_WITH,
                                                              prefix);
                        }
                        if ((suffix != null) && (suffix.length() > 0))
                        {
                            acSuffix = new AttributeCondition(Attribute.NAME,
                                                              AttributeCondition.Operator.ENDS_WITH,
                                                              suffix);
                        }
                        if ((acPrefix != null) && (acSuffix != null))
                        {
                            attrConds = new AttributeCondition[] {acPrefix, acSuffix};
                        }
                        else if (acPrefix != null)
                        {
                            attrConds = new AttributeCondition[] {acPrefix};
                        }
                        else
                        {
                            attrConds = new AttributeCondition[] {acSuffix};
                        }
                    }
                }
            }
        return attrConds;
    }
    
    /**
     * Formats the no-match message in the session locale with the type and the id as typed, which
     * may contain a wildcard.
     */
    private String getNameNotFoundMessage(Type type, String id) {
            return Catalog.format(_ses.getLocale(),
                                  "SES_WAVESETCONSOLE_NO_INSTANCE_MATCHES_NAME",
                                  new Object [] { type, id });
    }
    
    /**
     * Printed for too few arguments and again, followed by the error text, when the wildcard
     * pattern is rejected.
     */
    private final String DELETE_USAGE = "delete <typeName> (<id> | *) [-force]";

    /**
     * An id without a star deletes one object and lets any exception reach the console. An id with
     * a star lists matching objects and deletes each by id, continuing past failures, then prints
     * deleted and listed counts. "*" alone gives no name conditions, so every object of the type
     * is listed. Example: 5 matches with 1 failure prints the SES_WAVESETCONSOLE_DELETED_X_OF_Y
     * message with 4 and 5.
     */
    public void cmdDelete(Vector args, PrintWriter out) throws Exception
    {

        final String METHOD = "cmdDelete";

        TRACE.entryMsg1(METHOD, "args={0}", args);

        if (args.size() < 3)
        {
            out.println(DELETE_USAGE);
            return;
        }

        boolean force = false;
        Type type = findType((String)args.elementAt(1));
        String id = (String)args.elementAt(2);
        // Only the exact word "-force" as the fourth word sets force; any other fourth word leaves
        // it false.
        if (args.size() > 3) force = ((String)args.elementAt(3)).equals("-force");

        TRACE.variable3(METHOD, "type", type);
        TRACE.variable3(METHOD, "id", id);
        TRACE.variable3(METHOD, "force", force);

        // Pattern checks in getNameConditions apply only on the wildcard path; a plain name goes
        // straight to deleteObject.
        if (id.indexOf("*") < 0)
        {
            _ses.deleteObject(type, id, force);
        }
        else
        {
            // Handle possible wildcards in the name.
            AttributeCondition[] attrConds = null;
            try {
                attrConds = getNameConditions(id);
            } catch (InvalidArgument ex) {
                out.println(DELETE_USAGE);

                out.println(ex.getMessage());
                return;
            }

            RepositoryResult list = _ses.listObjects(type, attrConds, ORDER_BY_NAME);

            TRACE.variable3(METHOD, "attrConds", attrConds);
            TRACE.variable3(METHOD, "list=", list);

            if (list != null)
            {
                int numListed = 0;
                int numDeleted = 0;

                numListed = 0;
                while (list.hasNext())
                {
                    RepositoryResult.Row row = list.next();
                    try
                    { 
                        // Deletes by the row's id rather than its name, using the same force flag
                        // for every object.
                        _ses.deleteObject(type, row.getId(), force); 
                        numDeleted += 1; 
                    }
                    catch (GarrefenException ex)
                    {
                        // Since we are deleting multiple objects, it's OK for
                        // one delete to fail and try to delete the rest of them.
                        System.out.println(ex.getLocalizedMessage());
                    }
                    numListed += 1;
                }
                out.println(Catalog.format(_ses.getLocale(), "SES_WAVESETCONSOLE_DELETED_X_OF_Y", 
                                           new Object[] { Util.itoa(numDeleted), Util.itoa(numListed) }));
            }
            else
            {
                out.println(getNameNotFoundMessage(type, id));
            }
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Users are refused before any lock is taken. The object is locked under its old id; once
     * renameObject returns it is known by the new name, so the unlock in finally uses that name,
     * while a failed rename unlocks the old id. The finally block releases the lock whichever way
     * renameObject ends.
     */
    public void cmdRename(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 4)
        {
            println("rename <typeName> <id> <newName>");
            return;
        }

        Type type = findType((String)args.elementAt(1));
        String id = (String)args.elementAt(2);
        String name = (String)args.elementAt(3);

        // users cannot be renamed from the console
        if (Type.USER.equals(type)) {
            throw new GarrefenException(new Message("SES_WAVESETCONSOLE_RENAME_ERROR", null));
        }

        // keep track of what needs to be unlocked
        String unlockId = id;
        _ses.lockObject(type, id);

        try
        {
            _ses.renameObject(type, id, name);
            unlockId = name;
        }
        finally
        {
            _ses.unlockObject(type, unlockId);
        }
    }

    public void cmdCheckin(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("checkin <infile>");
            return;
        }

        String file = (String)args.elementAt(1);
        String xml = readFile(file);
        // The file must hold the XML of a single persistent object, such as one written by
        // checkout.
        PersistentObject obj = PersistentObject.create(xml, true);
        _ses.checkinObject(obj);
    }
    
    private static final String CLEANUP_USAGE = "cleanup { all | repo | task }";
    
    /**
     * Takes exactly one word after cleanup, compared after Util.ignoreCase against upper-case
     * literals. ALL runs the repository cleanup and then the orphaned task result cleanup; a word
     * starting with REPO runs only the first, TASK only the second; USER matches but does nothing;
     * any other word, or a wrong word count, prints the usage.
     */
    public void cmdCleanup(Vector args, PrintWriter out) throws Exception
    {
        final String METHOD = "cmdCleanup()";

        TRACE.entryMsg1(METHOD, "args={0}", args);

        String subCmd = null;
        if (args.size() == 2)
        {
            subCmd = Util.ignoreCase((String) args.get(1));
            TRACE.variable3(METHOD, "subCmd", subCmd);
        }

        if (subCmd != null)
        {
            if ( subCmd.equals("ALL") || subCmd.startsWith("REPO") )
            {
                // Works on the server repository directly rather than through _ses; a null
                // repository skips this step quietly.
                Repository repo = ServerRepository.getRepository();
                TRACE.variable3(METHOD, "repo", repo);
                if ( repo != null )
                {
                    // null -> cleanup all types
                    repo.cleanup((Type[]) null);
                }
            }
            if ( subCmd.equals("ALL") || subCmd.startsWith("TASK") )
            {
                // A null scheduler skips the task cleanup quietly.
                Scheduler sched = Scheduler.getScheduler(null);
                if ( sched != null )
                {
                    sched.cleanupOrphanTaskResults();
                }
            }
            else if ( subCmd.equals("ALL") || subCmd.startsWith("USER") )
            {
                // nothing is cleaned up for users
            }
            else if ( !subCmd.startsWith("REPO") )
                println(CLEANUP_USAGE);
        }
        else
            println(CLEANUP_USAGE);

        TRACE.exit1(METHOD);
    }

    /**
     * The name is resolved through the inherited fullpath before Util reads it, so checkin and the
     * view commands read relative to the same place checkout writes to.
     */
    private String readFile(String name) throws Exception
    {
        String path = fullpath(name);
        return Util.readFile(path);
    }

    private void writeFile(String name, String data) throws Exception
    {
        String path = fullpath(name);
        Util.writeFile(path, data);
    }

    //
    // Objects Views
    //

    public void cmdCreateView(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("vcreate <viewtype>");
            return;
        }

        // The view type is passed as the typed string and is not checked against Type; no view
        // options are given.
        String type = (String)args.elementAt(1);
        GenericObject obj = _ses.createView(type, null);
        out.println(obj.toXml());
    }

    public void cmdGetView(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("vget <viewid>");
            return;
        }

        String id = (String)args.elementAt(1);
        GenericObject obj = _ses.getView(id, null);
        out.println(obj.toXml());
    }

    public void cmdCheckoutView(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 3)
        {
            println("vcheckout <viewid> <outfile>");
            return;
        }

        String id = (String)args.elementAt(1);
        String file = (String)args.elementAt(2);
        // The checked-out view is written as XML so vcheckin or vunlock can later read the same
        // file back.
        GenericObject obj = _ses.checkoutView(id, null);
        // serialize the view
        writeFile(file, obj.toXml());
    }

    public void cmdCheckinView(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("vcheckin <infile>");
            return;
        }

        String file = (String)args.elementAt(1);
        String xml = readFile(file);
        // The file must hold a view; any other object type read from it fails the cast with
        // ClassCastException.
        GenericObject obj =
                (GenericObject) XmlObjectFactory.create(xml, true);
        _ses.checkinView(obj, null);
    }

    public void cmdUnlockView(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("vunlock <infile>");
            return;
        }

        String file = (String)args.elementAt(1);
        String xml = readFile(file);
        GenericObject obj =
                (GenericObject) XmlObjectFactory.create(xml, true);
        // unlockView receives the whole view parsed from the file, so vunlock expects the file
        // written by vcheckout rather than a view id.
        _ses.unlockView(obj, null);
    }

    //
    // Import/Export
    //

    public void cmdImport(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("import [-q | -f] <infile> ");
            println("  -v: verbose (default)");
            println("  -q: quiet (no warning messages)");
            println("  -f: force an update even if the XML looks the same");
            return;
        }

        String file = null;
        boolean verbose = true;
        boolean force = false;
        // Options may appear anywhere; the first other word is the file and later ones are
        // ignored. With options only, file stays null.
        for (int i = 1; i < args.size(); i++) {
        String arg = (String)args.elementAt(i);
            if (arg.equals("-q"))
                verbose = false;
            else if (arg.equals("-v"))
                verbose = true;
            else if (arg.equals("-f"))
                force = true;
            else if (file == null)
                file = arg;
        }

        // -q passes a null monitor, so per-object progress lines are not printed; without -q the
        // monitor also gets the file name as its source.
        BulkMonitor mon = (verbose) ? new ConsoleBulkMonitor(file) : null;

        _ses.importObjects (file, mon, force);
    }

    /**
     * After -v, the first word is the output file. Each later word is either a known type name,
     * added to the type list, or one type set name; a second unknown word throws
     * SES_WAVESETCONSOLE_UNKNOWN_TYPE. Examples: "export out.xml Role User" exports those two
     * types; "export out.xml all" uses the set "all"; "export out.xml" falls back to "default".
     * The set name itself is not checked here.
     */
    public void cmdExport(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2) {
            println ("export [-v] <outfile> [ typeSet | typeName... ]");
            println ("typeSet: all | default | users");
            println ("-v enable verbose mode");
            return;
        }

        String file = null;
        String typeSet = null;
        java.util.ArrayList types = null;
        boolean verbose = false;
        for (int i=1; i < args.size(); i++) {
            String arg = (String)args.elementAt(i);
            if (arg.equals("-v")) {
                verbose = true;
            } else if (file == null) {
                file = arg;
            } else {
                // typeName(s) may follow the output file
                // can use findType to check for valid name
                Type t = Type.findType (arg);
                if (t == null) {
                    if (typeSet != null) {
                        Object [] margs = { arg };
                        throw new GarrefenException (new Message ("SES_WAVESETCONSOLE_UNKNOWN_TYPE",
                                                          margs));
                    }
                    typeSet = arg;
                } else {
                    if (types == null) {
                        types = new java.util.ArrayList ();
                    }
                    types.add (t);
                }
            }
        }

        // When both are given the warning is printed and the type set wins, because it is tested
        // first below.
        if ((typeSet != null) && (types != null)) {
            println ("WARNING: Both typeset and type names specified.");
        }

        if ((typeSet == null) && (types == null)) {
            typeSet = "default";
        }

        BulkMonitor mon = (verbose) ? new ConsoleBulkMonitor(file) : null;

        // The file can only be null here when every word was -v, e.g. "export -v".
        if (file == null) {
            println ("No output file.");
        } else {
            if (typeSet != null) {
                _ses.exportObjects (typeSet, file, mon);
            } else if (types != null) {
                Type [] typea = (Type [])
                                types.toArray (new Type [types.size()]);

                _ses.exportObjects (typea, file, mon);
            } else {
                println ("No types specified.");
            }
        }
    }

    public void cmdExportUsers(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("exportUsers <outfile>");
            return;
        }

        // Always exports just the user type, always with a progress monitor.
        String file = (String)args.elementAt(1);
        Type [] types = new Type[1];
        types[0] = Type.USER;

        BulkMonitor mon = new ConsoleBulkMonitor(file);

        _ses.exportObjects (types, file, mon);
    }


    /**
     * Progress goes to standard output and errors to standard error, not to the command's out
     * writer. The source name is only stored and handed back by getSource.
     */
    public class ConsoleBulkMonitor implements BulkMonitor
    {
        private String _source = null;

        public ConsoleBulkMonitor() {
             this(null);
        }

        public ConsoleBulkMonitor(String source) {
             _source = source;
        }

        public void processType (Type t)
        {
            System.out.println("*** " + t.getName());
        }

        /**
         * A null operation is replaced by an empty string. Operations starting with "Export" print
         * only the display name; others print operation, type and name, e.g. operation "Update",
         * type User and name jdoe give "Update User:jdoe", and an empty operation gives "
         * User:jdoe".
         */
        public void processObject (PersistentObject obj,
                                   String operation)
        {
            // treat a missing operation as empty
            if ( operation == null )
                operation = "";
                    
            if ( (operation != null) &&
                 operation.startsWith("Export"))
                System.out.println(obj.getDisplayableName());
            else
            {
                StringBuffer b = new StringBuffer();
                b.append (operation);
                b.append (" ");
                b.append (obj.getType().getName());
                b.append (":");
                b.append (obj.getDisplayableName());

                System.out.println(b.toString());
            }
        }

        public void warning (String msg) {
             System.out.println (msg);
        }

        public void error (String msg) {
             System.err.println (msg);
        }

        public String getSource() {
             return _source;
        }

        public void setSource(String source) {
             _source = source;
        }
    }


    /**
     * Missing map or missing key counts as 0; a value present under the key must be a Long, or the
     * cast fails.
     */
    private long extractLong(Map summary, String key) {
        Long value = (summary != null) ? (Long)summary.get(key) : null;
        return (value != null) ? value.longValue() : 0;
    }


    /**
     * With no argument, prints one summary line per type that has objects; with a type, and
     * optionally a row limit, prints that type's objects ordered by XML size. More than two
     * arguments prints the usage.
     */
    public void cmdListObjectSizes(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() > 3) {
            println("showSizes [<type> [<limit>]]");
            return;
        }

        if (args.size() == 1) {
            String format = "20 10 10 10 10 10";
            String [] hdrs = {"Type", "Objects", "Total", "Average",
                              "Maximum", "Minimum" };
            out.println(Util.sprintf(format, hdrs));
            out.println("----------------------------------------------------------------------------");

            // show summary data for all types
            Repository repo = Server.getServer().getRepository();

            // Sizes come from the server's repository directly rather than through _ses, and types
            // in IGNORED_TYPES are left out.
            Type [] types = Type.getTypes();
            for (int i=0; i<types.length; i++) {
                Type type = types[i];

                // skip ignored types
                if (IGNORED_TYPES.contains(type)) {
                    continue;
                }

                // get summary data for each type
                Map summary = repo.summarizeSizes(type, null);

                // skip object types that don't have any objects
                long count = extractLong(summary, "count");
                // The count check skips empty types and keeps the average's division away from
                // zero. Example: count 4 and total 5,000 give an average of 1,250, integer
                // division dropping any remainder.
                if (count > 0) {
                    long total = extractLong(summary, "total");
                    long maximum = extractLong(summary, "maximum");
                    long minimum = extractLong(summary, "minimum");

                    String [] cols = new String[6];
                    cols[0] = type.getName();
                    cols[1] = Long.toString(count);
                    cols[2] = Long.toString(total);
                    cols[3] = Long.toString(total/count);
                    cols[4] = Long.toString(maximum);
                    cols[5] = Long.toString(minimum);

                    out.println(Util.sprintf(format, cols));
                }
            }
        } else {
            Type type = findType((String)args.get(1));

            int limit = 0;
            if (args.size() > 2) {
                limit = Util.atoi((String)args.get(2));
            }
            // A missing, zero or negative limit becomes 25, so "showSizes User" prints at most 25
            // rows.
            if (limit <= 0) {
                limit = 25;
            }

            String format = "45 10";
            String [] hdrs = {"Name", "Size" };
            out.println(Util.sprintf(format, hdrs));
            out.println("----------------------------------------------------------------------------");

            // show objects ordered by size up to limit
            QueryOptions query = new QueryOptions();
            // Rows are ordered by the XML size attribute and capped at the limit by setMaxRows.
            query.addOrderBy(Attribute.XML_SIZE);
            query.setMaxRows(limit);

            QueryResult result = _ses.listObjects(type, query);
            // The do-while runs only after hasNext was true; rows without a size attribute are
            // skipped.
            if ((result != null) && result.hasNext()) {
                do {
                    QueryResultRow row = result.next();
                    Object size = row.getAttribute(Attribute.XML_SIZE);
                    if (size != null) {
                        String [] cols = new String[2];
                        cols[0] = row.getName();
                        cols[1] = size.toString();

                        out.println(Util.sprintf(format, cols));
                    }
                } while (result.hasNext());
            }
        }
    }


    /**
     * Both arguments are optional: with no type, null is passed to listObjects; an id turns into a
     * name pattern through getNameConditions. Types that ObjectCache suppresses by default always
     * go through the name listing, where a missing id simply gives no conditions.
     */
    public void cmdListObjects(Vector args, PrintWriter out) throws Exception
    {
        Type type = null;
        if (args.size() > 1)
            type = findType((String)args.get(1));

        String id = null;
        if (args.size() > 2)
            id = (String)args.get(2);

        RepositoryResult res = null;
        if (type != null && ObjectCache.isDefaultSuppressedType(type) || id != null)
        {
            AttributeCondition[] attrConds = getNameConditions(id);
            res = _ses.listObjects(type, attrConds, ORDER_BY_NAME);
        }
        else
        {
            // No name filter: list all objects of the type (or of all types)
            res = _ses.listObjects(type);
        }

        int numListed = 0;
        if (res != null)
        {
            String format = null;
            StringBuffer buf = null;
            // Object groups get an extra display-name column, left empty (null) when the display
            // name equals the name.
            if (Type.OBJECT_GROUP.equals(type)) {
                format = "12 42 15 8";
                buf = Util.sprintf(format, new String[]{ "Type", "Name", "DisplayName", "Lock" });
            } else {
                format = "20 15 10";
                buf = Util.sprintf(format, new String[]{ "Type", "Name", "Lock" });
            }
            out.println(buf);
            out.println("----------------------------------------------------------------------------");

            while (res.hasNext())
            {
                RepositoryResult.Row row = res.next();

                if (Type.OBJECT_GROUP.equals(type)) {
                    buf = Util.sprintf(format, new String[]{ row.getType().getName(), row.getName(), (row.getName().equals(row.getDisplayName()) ? null :row.getDisplayName()),  row.getLockedBy() });
                } else {
                    buf = Util.sprintf(format, new String[]{ row.getType().getName(), row.getName(), row.getLockedBy() });
                }

                out.println(buf);
                numListed += 1;
            }
        }
        // Found nothing: Display a reasonable error message
        else if (type != null && id != null)
        {
            out.println(getNameNotFoundMessage(type, id));
        }
    }

    // types skipped when summarizing object sizes
    private static final Set IGNORED_TYPES;
    static {
        // Types left out of the all-types summary of showSizes; the set is wrapped read-only once,
        // when the class loads.
        Set types = new HashSet();
        types.add(Type.IDMX_USER);
        types.add(Type.MISCELLANEOUS);
        IGNORED_TYPES = Collections.unmodifiableSet(types);
    }


    /**
     * With a type, errors from that listing reach the console. Without one, every type except LOG
     * and SYSLOG is scanned, a GarrefenException for one type is reported and the scan continues,
     * while other exceptions still end the command.
     */
    public void cmdListLocks(Vector args, PrintWriter out) throws Exception {
        Type type = null;
        if (args.size() > 1) {
            type = findType((String)args.get(1));
        }

        if (type != null) {
            listLocksType(type, out);
        } else {
            // very expensive to go through every type
            Type [] alltypes = Type.getTypes();
            for (int i=0; i<alltypes.length; i++) {
                Type t = alltypes[i];
                // skip log types
                if ((t != Type.LOG) && (t != Type.SYSLOG)) {
                    try {
                        listLocksType(t, out);
                    } catch (GarrefenException e) {
                        // report the type and go on with the others
                        out.println("Unable to list locks for type: " + t.getName());
                    }
                }
            }
        }
    }


    /**
     * Asks for objects whose lock attribute is present. A row without lock info prints just type
     * and name; an expired lock is marked *expired*, otherwise its timeout is printed as a date.
     */
    private void listLocksType (Type type, PrintWriter out) throws Exception {
        StringBuffer b = new StringBuffer ();
        AttributeCondition [] conds = new AttributeCondition [1];
        conds[0] = new AttributeCondition (Attribute.LOCK,
                                           AttributeCondition.Operator.IS_PRESENT, null);

        RepositoryResult locks = _ses.listObjects(type, conds);

        if (locks != null)
        {
            while (locks.hasNext())
            {
                RepositoryResult.Row row = locks.next();

                LockInfo lock = row.getLockInfo();
                if (lock == null) {
                    b.setLength (0);
                    b.append (type.getName());
                    b.append (" ");
                    b.append (row.getName());
                } else {
                    b.setLength (0);
                    b.append (type.getName());
                    b.append (" ");
                    b.append (row.getName());
                    b.append (" locked by ");
                    b.append (lock.getLockedBy());
                    if (lock.isExpired()) {
                        b.append (" *expired*");
                    } else {
                        b.append (" until ");
                        Date d = new Date (lock.getTimeoutTime());
                        b.append (Util.dateToString(d));
                    }
                }

                out.println (b.toString());
            }
        }
    }

    //////////////////////////////////////////////////////////////////////

    public void cmdStoreProperty(Vector args, PrintWriter out)
            throws Exception{
        // args[0] is the command word, used in the usage line; name and value are the next two
        // words and later words are ignored. A null or empty vector raises InternalError.
        if (args != null && args.size() >= 1) {
            String cmd = (String)args.get(0);
            if (args.size() > 2) {
                String propName = (String)args.get(1);
                String propValue = (String)args.get(2);
                GarrefenProperties.storeProperty(propName, propValue);
            } else {
                out.println("Usage: " + cmd + " $propName $propValue ");
            }
        }
        else
            throw new com.garrefen.util.InternalError("Bad args");
    }


    public void cmdRefreshType(Vector args, PrintWriter out)
            throws Exception {
        if (args == null || args.size() == 0) {
            throw new com.garrefen.util.InternalError("Bad args.");
        }
        String cmd = (String)args.get(0);
        boolean verbose = true;
        String pszType = null;
        // Only the type name is checked for presence; verbose is fixed true, so a monitor is
        // always created and the refresh is delegated to Importer.cmdRefresh with the current
        // session.
        if (args.size() > 1) {
            pszType = (String)args.get(1);

            BulkMonitor mon = (verbose) ? new ConsoleBulkMonitor() : null;

            Importer.cmdRefresh(pszType, false, 1000, _ses, mon);

        } else {
            out.println("Usage: " + cmd + " $targetType ");
        }
    }


    public void cmdConvert(Vector args, PrintWriter out)
            throws Exception {
        if (args != null && args.size() >= 1) {
            String cmd = (String)args.get(0);
            String oldType = null;
            String newType = null;
            boolean verbose = true;
            // Needs both the old and the new type name; the conversion itself is done by
            // Importer.cmdConvert with a progress monitor.
            if (args.size() > 2) {
                oldType = (String)args.get(1);
                newType = (String)args.get(2);

                BulkMonitor mon = (verbose) ? new ConsoleBulkMonitor() : null;

                Importer.cmdConvert(oldType, newType, _ses, mon);

            } else {
                out.println("Usage: " + cmd + " $oldType $newType ");
            }
        } else {
            throw new com.garrefen.util.InternalError("Bad args");
        }
    }


    public void cmdConvertRoles(Vector args, PrintWriter out)
            throws Exception {

        // Ignores its arguments and converts with a progress monitor through Importer.
        BulkMonitor mon = new ConsoleBulkMonitor();

        Importer.cmdConvertRoles (_ses, mon);
    }

    public void cmdUpgradeViews(Vector args, PrintWriter out)
            throws Exception {
        // A fresh ViewUpdater processes forms and workflows through the current session.
        com.garrefen.view.ViewUpdater upd =
            new com.garrefen.view.ViewUpdater();

        upd.process(_ses);
    }

    //
    // Task Definitions
    //

    public void cmdListTaskDefinitions(Vector args, PrintWriter out) throws Exception
    {
        // A null list prints nothing; otherwise each definition prints its name, the name of its
        // object type and its task type.
        List defs = _ses.getTaskDefinitions();
        if (defs != null)
        {
            String format = "30 20";
            StringBuffer buf = Util.sprintf(format, new String[]{ "Name", "Garrefen Type", "Task Type" });
            out.println(buf);
            out.println("----------------------------------------------------------------------------");
            int i;
            int max = defs.size();
            for (i = 0; i < max; i++)
            {
                TaskDefinition def = (TaskDefinition)defs.get(i);
                buf = Util.sprintf(format, new String[]{ def.getName(), def.getType().getName(), def.getTaskType() });
                out.println(buf);
            }
        }
    }

    //
    // Task Instances
    //

    public void cmdRunTask(Vector args, PrintWriter out) throws Exception
    {
        // Forms: "runTask Def T", "runTask Def T vars.xml", "runTask Def T vars.properties Desc".
        // A file ending in .xml is parsed by XmlObjectFactory and must yield a HashMap; any other
        // file is read as a property file and converted to a map. The file name goes straight to
        // Util.readFile or readPropertyFile rather than through fullpath. The task is started in
        // SYNC mode and the returned instance is printed as XML.
        if (args.size() < 3)
        {
            println("runTask <definition> <taskName> [<propertyFile>] [<description>]");
            return;
        }
        String defname = (String)args.elementAt(1);
        String taskName = (String)args.elementAt(2);

        HashMap variables = null;
        String description = null;
        if (args.size() > 3)
        {
            String propfile = (String)args.elementAt(3);
            if (propfile.endsWith(".xml"))
            {
                String xml = Util.readFile(propfile);
                variables = (HashMap)XmlObjectFactory.create(xml);
            }
            else
            {
                Hashtable hash = readPropertyFile(propfile);
                variables = Util.hashtableToMap(hash);
            }
        }
        if (args.size() > 4)
            description = (String)args.elementAt(4);

        TaskDefinition.ExecMode mode =
        TaskDefinition.ExecMode.SYNC;

        TaskDefinition def = _ses.getTaskDefinition(defname);
        TaskInstance ti = _ses.runTask(def, variables, taskName, description, mode);
        out.println(ti.toXml());
    }

    public void cmdRunTemplate(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("runTask <template>");
            return;
        }
        String template = (String)args.elementAt(1);
        // The template name is the only input; errors and then messages from the task's result are
        // printed through dumpResult.
        TaskInstance ti = _ses.runTask(template, null, null, false);
        GarrefenResult res = ti.getResult();
        dumpResult(res, out);
    }

    public void cmdRunProcess(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("runProcess <name> [<input1> <value1> ...]");
            return;
        }

        // Builds a view with id "ProcessViewer", puts the process name under task.process and adds
        // the remaining words as name/value pairs; a trailing name without a value is dropped.
        // Example: "runProcess P a 1 b" sets a to "1" and ignores b. Checking the view in starts
        // the process, and its result is printed.
        String processName = (String)args.elementAt(1);
        GenericObject view = new GenericObject();
        view.setId("ProcessViewer");
        view.put ("task.process", processName);
        for (int arg = 2; arg+1 < args.size(); arg+=2) {
        String name = (String)args.elementAt(arg);
        String value = (String)args.elementAt(arg+1);
            view.put(name, value);
        }

        // now run the process behind a view
        GarrefenResult result = _ses.checkinView(view, null);
        dumpResult(result, out);
    }

    /**
     * Null until the first listTasks; afterwards holds task ids in listed order, so #n in getTask,
     * showTaskReport, resume, suspend and terminate means the n-th row of the last listing,
     * counting from 0.
     */
    private ArrayList _lastTaskResult; // task ids from the last listTasks

    public void cmdListTasks(Vector args, PrintWriter out) throws Exception
    {
        // The list is replaced before listing, so a failed or empty listing leaves no old indexes
        // usable.
        _lastTaskResult = new ArrayList();

        RepositoryResult res = _ses.listObjects(Type.TASK_INSTANCE);
        if (res != null)
        {
            String format = "6 10 20 20";
            StringBuffer buf = Util.sprintf(format, new String[]{ "Index", "Name", "Definition", "Owner", "State" });
            out.println(buf);
            out.println("----------------------------------------------------------------------------");
            int index = 0;
            while (res.hasNext())
            {
                RepositoryResult.Row row = res.next();
                WSAttributes atts = row.getAttributes();
                String definition = (String)atts.getValue("defName");
                String owner = (String)atts.getValue("owner");
                String state = (String)atts.getValue("state");
                buf = Util.sprintf(format, new String[]{Util.itoa(index), row.getName(), definition, owner, state });
                out.println(buf);
                _lastTaskResult.add(row.getId());
                index ++;
            }
        }
    }

    /**
     * Errors go to out and give a null id, which callers treat as "do nothing". The first
     * character is always dropped before parsing, with -1 as the fallback value: "#2" gives index
     * 2, the third id; "#x" gives -1 and "Invalid index number."; "#9" with three ids gives "Index
     * out of range.".
     */
    private String indexToId(String indexstr, ArrayList result, PrintWriter out) {
        String id = null;
        if (result == null)
            out.println("No prior result available, run list* first");
        else
        {
            int index = Util.atoi(indexstr.substring(1), -1);
            if (index < 0)
                out.println("Invalid index number.");
            else
            {
                try
                {
                    id = (String) result.get(index);
                }
                catch (IndexOutOfBoundsException e)
                {
                    out.println("Index out of range.");
                }
            }
        }
        return id;
    }

    public void cmdGetTask(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("getTask <taskId> | #<taskIndex>");
            println("taskIndex must correspond to an index displayed by  the last listTasks command.");
            return;
        }
        String id = (String)args.elementAt(1);
        // A leading # means an index into the last listTasks output; any other value is used as
        // the task id as typed.
        if (id.charAt(0) == '#')
            id = indexToId(id, _lastTaskResult, out);

        if (id != null) {
            PersistentObject obj = _ses.getObject(Type.TASK_INSTANCE, id);
            out.println(obj.toXml());
        }
    }

    /**
     * The report is read from the task result under "report". Without a third word a String report
     * is printed as is and a Report object as XML; with any third word the report is rendered as
     * HTML in the session locale. A missing report prints nothing.
     */
    public void cmdShowTaskReport(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("showTaskReport <taskId> | #<taskIndex> [renderHtml]");
            println("taskIndex must correspond to an index displayed by  the last listTasks command.");
            println("If a second argument is specifed, the report will be rendered as HTML.");
            return;
        }
        String id = (String)args.elementAt(1);
        if (id.charAt(0) == '#')
            id = indexToId(id, _lastTaskResult, out);
        
        if (id != null) {
            TaskInstance task = (TaskInstance) _ses.getObject (
                                                         Type.TASK_INSTANCE, id);
            GarrefenResult res = task.getResult();
            Object report = res.getResult("report");
            if (report != null)
            {
                if (args.size() < 3)
                {
                    if (report instanceof String)
                        out.println((String)report);
                    else if (report instanceof Report)
                    {
                        Report ro = (Report)report;
                        out.println(ro.toXml());
                    }
                }
                else
                {
                    ReportRenderer rr = new ReportRenderer(_ses.getLocale());
                    String html = null;
                    if (report instanceof String)
                        html = rr.render((String)report, false);
                    else if (report instanceof Report)
                        html = rr.render((Report)report, false);
                    out.println(html);
                }
            }
        }
    }

    public void cmdResume(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("resume <taskName> | #<taskIndex>");
            return;
        }
        String id = (String)args.elementAt(1);
        // Same #index resolution as getTask; with a bad index nothing is resumed.
        if (id.charAt(0) == '#')
            id = indexToId(id, _lastTaskResult, out);
        if (id != null)
            _ses.resumeTask(id);
    }

    public void cmdSuspend(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("suspend <taskName> | #<taskIndex>");
            println("--------------------------------------------------------------------------");
            println("Each background task is a separate thread, therefore the scheduler can not");
            println("suspend a thread running a background task.  The scheduler can only send");
            println("a suspend event to a background task.  The background task must recognize");
            println("the suspend event in order to suspend the task.  If the background task");
            println("does not recognize the suspend event, then the background task can not be");
            println("suspended.");
            println("--------------------------------------------------------------------------");
            return;
        }
        String id = (String)args.elementAt(1);
        // The help above explains that suspending only sends an event, so the task itself decides
        // whether it actually pauses.
        if (id.charAt(0) == '#')
            id = indexToId(id, _lastTaskResult, out);
        if (id != null)
            _ses.suspendTask(id);
    }

    public void cmdTerminate(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("terminate <taskName> | #<taskIndex>");
            return;
        }
        String id = (String)args.elementAt(1);
        if (id.charAt(0) == '#')
            id = indexToId(id, _lastTaskResult, out);
        if (id != null)
            _ses.terminateTask(id);
    }

    public void cmdRunScheduler(Vector args, PrintWriter out) throws Exception
    {
        // Scheduler commands act through the session, independently of the scheduler properties
        // main sets for this process.
        _ses.runScheduler();
    }
    
    public void cmdStopScheduler(Vector args, PrintWriter out) throws Exception
    {
        _ses.stopScheduler();
    }
    
    public void cmdStartScheduler(Vector args, PrintWriter out) throws Exception {
        _ses.startScheduler();
    }

    //
    // Work Item Instances
    //

    private ArrayList _lastWorkItemResult; // work item ids from the last listWorkItems

    /**
     * Replaces the work item index list, then prints owner, process, activity and task name for
     * each item and records its id in the same order, so #n in the work item commands refers to
     * the n-th row, counting from 0.
     */
    public void cmdListWorkItems(Vector args, PrintWriter out) throws Exception
    {
        _lastWorkItemResult = new ArrayList();

        RepositoryResult items = _ses.listObjects(Type.WORK_ITEM);
        if (items != null)
        {
            String format = "10 20 10 20";
            StringBuffer buf = Util.sprintf(format, new String[]{ "Index", "Owner", "Process", "Activity", "Task" });
            out.println(buf);
            out.println("----------------------------------------------------------------------------");
            int i = 0;
            while (items.hasNext())
            {
                RepositoryResult.Row row = items.next();
                WSAttributes itemAttrs = row.getAttributes();
                buf = Util.sprintf(format, new String[]{ 
                                   Util.itoa(i),
                                   itemAttrs.get(Attribute.OWNER).getValueAsString(), 
                                   itemAttrs.get(Attribute.PROCESS).getValueAsString(), 
                                   itemAttrs.get(Attribute.ACTIVITY).getValueAsString(), 
                                   itemAttrs.get(Attribute.TASK_NAME).getValueAsString() });
                out.println(buf);
                _lastWorkItemResult.add(row.getId());
                i++;
            }
        }
    }

    public void cmdGetWorkItem(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("getWorkItem <itemIndex>");
            return;
        }

        String id = (String)args.elementAt(1);
        // The argument always goes through indexToId, whose first character is dropped, so the
        // index is given as "#n", e.g. "getWorkItem #0".
        id = indexToId(id, _lastWorkItemResult, out);
        if (id != null) {
            PersistentObject obj =
                    _ses.getObject(Type.WORK_ITEM, id);
            println(obj.toXml());
        }
    }

    public void cmdApproveWorkItem(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("approveWorkItem <itemIndex>");
            return;
        }

        String id = (String)args.elementAt(1);
        id = indexToId(id, _lastWorkItemResult, out);
        if (id != null) {
            // Approves the item found at that index of the last listWorkItems; nothing happens
            // when the index does not resolve.
            _ses.approveWorkItem(id);
        }
    }

    public void cmdRejectWorkItem(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("rejectWorkItem <itemIndex>");
            return;
        }

        String id = (String)args.elementAt(1);
        id = indexToId(id, _lastWorkItemResult, out);
        if (id != null) {
            _ses.rejectWorkItem(id);
        }
    }

    //
    // Plugins
    //

    public void cmdListPolicyTypes(Vector args, PrintWriter out) throws Exception
    {
        // Each plugin type is printed as its full XML; a null array prints nothing.
        Policy[] types = _ses.getPolicyTypes();
        if (types != null)
        {
            for (int i = 0; i < types.length; i++)
            {
                out.println(types[i].toXml());
            }
        }
    }

    public void cmdListResourceTypes(Vector args, PrintWriter out) throws Exception
    {
        Resource[] types = _ses.getResourceTypes();
        if (types != null)
        {
            for (int i = 0; i < types.length; i++)
            {
                out.println(types[i].toXml());
            }
        }
    }

    //
    // Internals for operations
    //

    private void dumpResult(GarrefenResult res, PrintWriter out)
    {
        // A null result prints nothing; errors are printed before informational messages, and
        // every entry of both lists is cast to String.
        if (res != null)
        {
            List msgs = res.getErrors();
            if (msgs != null)
            {
                for (int i = 0; i < msgs.size(); i++)
                {
                    String msg = (String)msgs.get(i);
                    out.println(msg);
                }
            }
            msgs = res.getMessages();
            if (msgs != null)
            {
                for (int i = 0; i < msgs.size(); i++)
                {
                    String msg = (String)msgs.get(i);
                    out.println(msg);
                }
            }
        }
    }

    public void cmdReProvision(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("reprovision <accountName>");
            return;
        }
        String name = (String)args.elementAt(1);
        // Reprovisions by account name and prints the result's errors and messages.
        GarrefenResult res = _ses.reProvision(name, true);
        dumpResult(res, out);
    }

    public void cmdDeProvision(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("deprovision <accountName>");
            return;
        }
        String name = (String)args.elementAt(1);
        GarrefenResult res = _ses.deProvision(name);
        dumpResult(res, out);
    }

    public void cmdDeleteUser(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("deleteUser <accountName>");
            return;
        }
        String name = (String)args.elementAt(1);
        // Reached by both deleteUser and deleteAccount; the outcome is reported through
        // dumpResult.
        GarrefenResult res = _ses.deleteAccount(name, false);
        dumpResult(res, out);
    }

    public void cmdChangePassword(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("changePassword <newPassword>");
            println("changePassword <accountName> <newPassword>");
            return;
        }

        // One value changes the password of the session's own user; an account name plus a value
        // changes that account's password through SessionUtil. The typed password is wrapped in
        // EncryptedData before either call.
        if (args.size() == 2)
        {
            EncryptedData pass = new EncryptedData((String)args.elementAt(1));
            GarrefenResult res = _ses.changePassword(pass);
            dumpResult(res, out);
        }
        else
        {
            String name = (String)args.elementAt(1);
            EncryptedData pass = new EncryptedData((String)args.elementAt(2));
            GarrefenResult res = SessionUtil.changePassword(_ses, name, pass);
            dumpResult(res, out);
        }
    }

    public void cmdResetPassword(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("resetPassword <accountName>");
            return;
        }
        String name = (String)args.elementAt(1);
        // The outcome of the reset is reported through dumpResult.
        GarrefenResult res = SessionUtil.resetPassword(_ses, name);
        dumpResult(res, out);
    }

    public void cmdListUsers(Vector args, PrintWriter out) throws Exception
    {
        RepositoryResult res = _ses.listObjects(Type.USER);
        if (res != null)
        {
            String format = "20 20";
            StringBuffer buf = Util.sprintf(format, new String[]{ "Name", "Role", "Lock" });
            out.println(buf);
            out.println("----------------------------------------------------------------------------");
            while (res.hasNext())
            {
                RepositoryResult.Row row = res.next();
                WSAttributes atts = row.getAttributes();
                // "???" marks a row without attributes; a row whose role attribute is missing
                // shows null. Each row with a role costs one extra getObject to turn the stored
                // role value into the role's name.
                String role = "???";
                if (atts != null)
                {
                    role = (String)atts.getValue("role");            // hardwired name
                    if (role != null)
                    {
                        Role r = (Role)_ses.getObject(Type.ROLE, role);
                        role = r.getName();
                    }
                }
                buf = Util.sprintf(format, new String[]{ row.getName(), role, row.getLockedBy() });
                out.println(buf);
            }
        }
    }

    public void cmdGetUser(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("getUser <accountName>");
            return;
        }
        String name = (String)args.elementAt(1);
        // The object fetched by name is cast to WSUser and printed as XML.
        WSUser user = (WSUser)_ses.getObject(Type.USER, name);
        out.println(user.toXml());
    }

    public void cmdGetModCounter (Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println  ("getModCounter <typeName>");
            return;
        }

        String name = (String)args.elementAt(1);
        // An unknown type name is printed rather than thrown, unlike commands that use findType.
        Type type = Type.findType (name);
        if (type == null)
            out.println ("Unknown type " + name);
        else
        {
            long n = _ses.getModificationCounter (type);
            // The long counter is narrowed to int before formatting, so a value above
            // 2,147,483,647 prints wrapped.
            out.println(Util.itoa ((int) n));
        }
    }

    //
    // Bulk Load/Extract
    //

    public void cmdExtract(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("extract <ExtractConfigName>");
            println("extract -f <ExtractConfigFile>");
            return;
        }
        Extract config = null;
        String configName = (String)args.elementAt(1);
        // With -f the extract configuration is read from a file, through Util.readFile directly,
        // and attached to the session cache; otherwise it is fetched by name from the repository.
        // The output file is announced before Extractor runs with a monitor built from the same
        // configuration.
        if (configName.equals("-f"))
        {
            if (args.size() < 3)
            {
                println("extract -f <ExtractConfigFile>");
                return;
            }
            String xml = Util.readFile((String)args.elementAt(2));
            config = (Extract)PersistentObject.create(xml, true);
            config.setCache(_ses.getCache());
        }
        else
            config = (Extract)_ses.getObject(Type.EXTRACT, configName);

        println("Extracting to " + config.getOutputFile());
        Extractor ex = new Extractor();
        ExtractorMonitor mon = new ExtractorMonitor(config);
        ex.extract(config, _ses.getCache(), mon);
    }
    
    /**
     * The defaults listed here match the values cmdLoad sets for the -f form; changing one side
     * means changing both.
     */
    private void loadUsage() {
        println("load <LoadConfig object name> [ <exchangeFile> ]");
        println("load -f <exchangeFile>");
        println("");
        println("When both a config object and a file are specified,");
        println("the specified file overrides the file in config object.");
        println("");
        println("When used with -f, the following config options will be used:");
        println("    logfile         = loadLog.tmp");
        println("    outFile         = loadOut.tmp");
        println("    provision       = true");
        println("    reProvision     = true");
        println("    ignorePasswords = false");
        println("    ignoreGroup     = false");
        println("    ignoreRole      = false");
        println("");
        println("There will be no correlationKey, accountPrefix, roleRule,");
        println("or groupRule.");
    }
    
    public void cmdLoad(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            loadUsage();
            return;
        }
        
        LoadConfig config = null;
        String configName = (String) args.elementAt(1);
        
        // The -f form builds a LoadConfig from scratch with fixed log and output files and
        // provisioning turned on.
        if (configName.equals("-f"))
        {
            if (args.size() < 3)
            {
                loadUsage();
                return;
            }
            config = new LoadConfig();
            config.setInFile((String)args.elementAt(2));
            config.setLogFile("loadLog.tmp");
            config.setOutFile("loadOut.tmp");
            config.setDoProvision(true);
            config.setReProvision(true);
            config.setIgnorePasswords(false);
            config.setIgnoreGroups(false);
            config.setIgnoreRoles(false);            
        }
        else
        {
        
            config = (LoadConfig) _ses.getObject(Type.LOAD_CONFIG, configName);
            // An exchange file given after a stored config's name overrides its input file on the
            // fetched object only; the stored config is not checked back in.
            if (args.size() > 2) {
                config.setInFile((String) args.elementAt(2));
            }
        }

        println("Loading from " + config.getInFile());
        LoaderMonitor mon = new LoaderMonitor();
        // The load runs through the session with a LoaderMonitor reporting progress.
        _ses.load(config, mon);
    }

    //
    // Status
    //

    public void cmdQuit(Vector args, PrintWriter out) throws Exception
    {
        // Only the current session is logged out; other entries in _sessions are left as they are.
        if (_ses != null)
            _ses.logout();
    }

    //
    // Standalone server.
    //
    
    public void cmdServerStart(Vector args, PrintWriter out) throws Exception
    {
        // Only one server thread is kept; a second start is refused until serverStop clears the
        // field.
        if (_serverThread != null)
        {
            println("The server thread is already running.");
        }
        else
        {
            _serverThread = new ServerThread();
            _serverThread.start();
        }
    }

    public void cmdServerStop(Vector args, PrintWriter out) throws Exception
    {
        if (_serverThread == null)
        {
            println("The server thread is not running.");
        }
        else
        {
            // The field is cleared right after shutdown, so serverStart may create a fresh thread
            // afterwards.
            _serverThread.shutdown();
            _serverThread = null;
        }
    }

    public void cmdServerRefresh(Vector args, PrintWriter out) throws Exception
    {
        if (_serverThread == null)
        {
            println("The server thread is not running.");
        }
        else
        {
            _serverThread.refresh();
        }
    }

    //
    // SSO
    //
    public void cmdClearKeys(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("clearKeychain <accountName>");
            return;
        }
        String name = (String)args.elementAt(1);
        // The user is checked out, its keychain emptied if one exists, and the user checked back
        // in even when it had no keychain.
        WSUser user = (WSUser)_ses.checkoutObject(Type.USER, name);
        if (user != null)
        {
            Keychain chain = user.getKeychain();
            if (chain != null)
                chain.clearPrivateKeys();
            _ses.checkinObject(user);
        }
    }

    public void cmdAddKey(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 5)
        {
            println("addKey <garrefenName> <url> <accountId> <password>");
            return;
        }
        String name = (String)args.elementAt(1);
        String url = (String)args.elementAt(2);
        String accountId = (String)args.elementAt(3);
        String password = (String)args.elementAt(4);
        WSUser user = (WSUser)_ses.checkoutObject(Type.USER, name);
        if (user != null)
        {
            Keychain chain = user.getKeychain();
            // An existing key for the same URL has its account id and password replaced; otherwise
            // a new key is added, creating and attaching a keychain first when the user has none.
            // The user is checked back in either way.
            PrivateKey key = (chain != null) ? chain.getPrivateKey(url) : null;
            if (key != null)
            {
                key.setAccountId(accountId);
                key.setPassword(password);
            }
            else
            {
                key = new PrivateKey();
                key.setUrl(url);
                key.setAccountId(accountId);
                key.setPassword(password);
                if (chain == null)
                {
                    chain = new Keychain();
                    user.setKeychain(chain);
                }
                chain.addPrivateKey(key);
            }
            _ses.checkinObject(user);
        }
    }

    public void cmdRemoveKey(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 3)
        {
            println("clearKeychain <garrefenName> <url>");
            return;
        }
        String name = (String)args.elementAt(1);
        String url = (String)args.elementAt(2);
        WSUser user = (WSUser)_ses.checkoutObject(Type.USER, name);
        if (user != null)
        {
            // Removes the key for that URL if present; the user is checked in whether or not
            // anything was removed.
            Keychain chain = user.getKeychain();
            if (chain != null)
            {
                PrivateKey key = chain.getPrivateKey(url);
                if (key != null)
                    chain.removePrivateKey(key);
            }
            _ses.checkinObject(user);
        }
    }
        
    public void cmdShowKeys(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("clearKeychain <garrefenName>");
            return;
        }
        String name = (String)args.elementAt(1);
        // Read with getObject rather than checkout, since nothing is changed. Each key prints its
        // URL, account id and the decrypted password, through the console's println.
        WSUser user = (WSUser)_ses.getObject(Type.USER, name);
        if (user != null)
        {
            StringBuffer b = new StringBuffer();
            Keychain chain = user.getKeychain();
            PrivateKey[] keys = (chain != null) ? chain.getPrivateKeys() : null;
            if (keys != null)
            {
                for (int i = 0; i < keys.length; i++)
                {
                    PrivateKey k = keys[i];
                    b.setLength(0);
                    b.append(k.getUrl());
                    b.append(" ");
                    b.append(k.getAccountId());
                    b.append(" ");
                    EncryptedData p = k.getPassword();
                    if (p != null)
                        b.append(p.decryptToString());
                    println(b.toString());
                }
            }
        }
    }
    
    //
    // Status
    //

    public void cmdStatus(Vector args, PrintWriter out) throws Exception
    {
        // Prints whatever status the current session reports.
        out.println(_ses.getStatus());
    }

    public void cmdListTypes(Vector args, PrintWriter out) throws Exception
    {
        // Lists every type name Type.getTypes returns, in that order.
        Type[] types = Type.getTypes();
        for (int i = 0; i < types.length; i++)
        {
            out.println(types[i].getName());
        }
    }

    //
    // Debugging
    //

    public void cmdDump(Vector args, PrintWriter out) throws Exception
    {
        _ses.dump();
    }

    /**
     * Single words pass when in the list, matched case-sensitively. A word containing a comma is
     * split into settings, each of which must be a level 0 to 4, noargs, noretval, or subcalls or
     * stack either alone or followed at once by "=". Examples: "2,stack=5" and "1,subcalls" pass;
     * "2,stackx" and "5,noargs" fail; "stack" alone fails because it has no comma.
     */
    private boolean isValidTraceDirective( String command ) {
        ArrayList acceptableArg1 = new ArrayList();
        acceptableArg1.add( "0");
        acceptableArg1.add( "1");
        acceptableArg1.add( "2");
        acceptableArg1.add( "3");
        acceptableArg1.add( "4");
        acceptableArg1.add( "on");
        acceptableArg1.add( "off");
        acceptableArg1.add( "enable" );
        acceptableArg1.add( "disable" );
        acceptableArg1.add( "help");
        acceptableArg1.add( "clear");
        acceptableArg1.add( "show");
        acceptableArg1.add( "list");
        acceptableArg1.add( "-s");
        acceptableArg1.add( "file");
        acceptableArg1.add( "dest");

        boolean valid = acceptableArg1.contains( command );
        
        if ( !valid && (command.indexOf(",") != -1) ) {

            final String SUBCALLS = "subcalls";
            final String STACK = "stack";

            List settings = Util.stringToList(command, ",");
            
            // An empty split list is invalid; null elements are skipped without changing the
            // verdict.
            valid = !settings.isEmpty();
            
            Iterator iter = settings.iterator();
            
            while ( valid && iter.hasNext() ) {
                
                String setting = (String) iter.next();
                
                if ( setting != null ) {
                    
                    if ( setting.startsWith(SUBCALLS) ) {
                        
                        int idx = setting.indexOf("=");
                        
                        // The text after "=" is not checked, so "subcalls=abc" passes here.
                        if ( (idx == SUBCALLS.length()) || 
                                (setting.length() == SUBCALLS.length()) ) {

                            // We accept this either with an immediate "=certainNum"
                            // or without the equals sign.
                            continue;
                        }
                        else
                            valid = false; 
                    }
                    
                    else if ( setting.startsWith(STACK) ) {
                        
                        int idx = setting.indexOf("=");
                        
                        if ( (idx == STACK.length()) || 
                                (setting.length() == STACK.length()) ) {

                            // We accept this either with an immediate "=certainNum"
                            // or without the equals sign.
                            continue;
                        }
                        else
                            valid = false; 
                    }
                    
                    else
                        valid = setting.equals( "0" ) || 
                        setting.equals( "1" ) || 
                        setting.equals( "2" ) || 
                        setting.equals( "3" ) || 
                        setting.equals( "4" ) || 
                        setting.equals( "noargs" ) ||
                        setting.equals( "noretval" );
                }
            }
        }

        return valid;
    }
  

    /**
     * Short form printed for bare "trace" and for bad arguments; the longer TRACE_COMMAND_USAGE
     * adds the level table and examples and is printed only for help.
     */
    private static final String TRACE_COMMAND_SYNTAX =
        "\n SYNTAX:  trace [ -s server ] $subcommand\n\n" +
        " Syntax for subcommand: \n" +
        " {  \"enable\"\n" + 
        " |  \"disable\"\n" +
        " |  \"dest\" { \"file\" | \"stdout\" }\n" +
        " |  \"file\" $fileName\n" + 
        " |  $level[,$modifiers]  [ $scope ]\n" + 
        " |  \"show\"  [ $scope ]\n" + 
        " |  \"list\"  [ $scope ]\n" + 
        " |  \"clear\" [ $scope ]\n" + 
        " } \n\n" + 
        " WHERE:\n\n" +
        "    server - names a host to which the subcommand applies.\n" + 
        "             If no server is specified, each subcommand \n" +
        "             operates on the global trace configuration.\n\n" +
        "    disable - prevents trace for any configured scope.\n" +
        "             You must enable trace to produce any output.\n\n" +
        "    enable - allows trace for any configured scope.\n" +
        "             NOTE: You must also configure at least one scope\n" +
        "             to a level greater than zero to produce any output.\n\n" + 
        "    dest   - set the destination of the trace output. \n" +
        "             There are two options: file and stdout.\n\n" +
        "    file   - set the path to which trace should write output.\n" +
        "             The default is $WSHOME/config/WSTrace.log.\n\n" +
        "    $fileName - the path to which trace should write output.\n\n" +
        "    $level - must be in { 0, 1, 2, 3, 4 } \n\n" +
        "    $modifiers - modifiers are comma-separated values from\n" + 
        "                 the following:\n" +
        "                 subcalls[=$level] causes all methods in the\n" +
        "                                   scope to mandatorily trace\n" +
        "                                   subcalls at the specified\n" +
        "                                   level.\n" +
        "                 stack[=$depth]    causes a stack (up to the\n" +
        "                                   specified depth) to be\n" +
        "                                   logged on entry to methods\n" +
        "                                   in the scope.\n\n" +
        "    show   - displays the trace level currently in effect\n" +
        "             for the specified scope.\n\n" + 
        "    list   - displays the trace level(s) currently configured \n" +
        "             for the specified scope (including subscopes).\n\n" +
        "    clear  - removes any trace level currently configured\n" +
        "             for the _exact_ scope specified.\n\n" + 
        "    $scope - can be any package, class, or method name \n" + 
        "             (We recommend javadoc-style references).\n" + 
        "             The default scope is all methods.\n\n";

    private static final String TRACE_COMMAND_USAGE =
        "\n SYNTAX:  trace [ -s server ] $subcommand\n\n" +
        " Syntax for subcommand: \n" +
        " {  \"enable\"\n" + 
        " |  \"disable\"\n" +
        " |  \"dest\" { \"file\" | \"stdout\" }\n" +
        " |  \"file\" $fileName\n" + 
        " |  $level[,$modifiers]  [ $scope ]\n" + 
        " |  \"show\"  [ $scope ]\n" + 
        " |  \"list\"  [ $scope ]\n" + 
        " |  \"clear\" [ $scope ]\n" + 
        " } \n\n" + 
        " WHERE:\n\n" +
        "    server - names a host to which the subcommand applies.\n" + 
        "             If no server is specified, each subcommand \n" +
        "             operates on the global trace configuration.\n\n" +
        "    disable - prevents trace for any configured scope.\n" +
        "             You must enable trace to produce any output.\n\n" +
        "    enable - allows trace for any configured scope.\n" +
        "             NOTE: You must also configure at least one scope\n" +
        "             to a level greater than zero to produce any output.\n\n" + 
        "    dest   - set the destination of the trace output. \n" +
        "             There are two options: file and stdout.\n\n" +
        "    file   - set the path to which trace should write output.\n" +
        "             The default is $WSHOME/config/WSTrace.log.\n\n" +
        "    $fileName - the path to which trace should write output.\n\n" +
        "    $level - must be in { 0, 1, 2, 3, 4 } \n\n" +
        "    $modifiers - modifiers are comma-separated values from\n" + 
        "                 the following:\n" +
        "                 subcalls[=$level] causes all methods in the\n" +
        "                                   scope to mandatorily trace\n" +
        "                                   subcalls at the specified\n" +
        "                                   level.\n" +
        "                 stack[=$depth]    causes a stack (up to the\n" +
        "                                   specified depth) to be\n" +
        "                                   logged on entry to methods\n" +
        "                                   in the scope.\n\n" +
        "    show   - displays the trace level currently in effect\n" +
        "             for the specified scope.\n\n" + 
        "    list   - displays the trace level(s) currently configured \n" +
        "             for the specified scope (including subscopes).\n\n" +
        "    clear  - removes any trace level currently configured\n" +
        "             for the _exact_ scope specified.\n\n" + 
        "    $scope - can be any package, class, or method name \n" + 
        "             (We recommend javadoc-style references).\n" + 
        "             The default scope is all methods.\n\n\n" + 
        
        "     level   traces                          \n" + 
        "     -----   ------------------------------- \n" +
        "         0   nothing \n" + 
        "         1   entry and exit of major methods \n" + 
        "         2   (1, plus) major decision points \n" + 
        "         3   (2, plus) minor decision points \n" + 
        "         4   (3, plus) mind-bending detail \n\n" + 

        " NOTE: The trace level _in_effect_ for a particular scope \n" + 
        "       may be the result of a trace level _configured_ \n" + 
        "       at a more general scope.  Use \"list\" to show all the \n" + 
        "       configured trace levels relevant to a particular scope.\n\n" + 
        
        " Global EXAMPLES:\n" + 
        "    The examples below operate on the global trace configuration\n" +
        "    and apply to all servers that: \n" +
        "    1) share the same repository; and\n" +
        "    2) do not have a server-specific trace configuration.\n\n" +

        "    trace off \n" + 
        "    trace 1 com.garrefen.repository \n" +
        "    trace 0 com.garrefen.repository.AbstractDataStore \n" + 
        "    trace 2 com.garrefen.repository.ServerRepository \n" + 
        "    trace 3 com.garrefen.repository.ServerRepository#init \n" + 
        "    trace 4 com.garrefen.repository.ServerRepository#init(Type[])\n" + 
        "    trace show com.garrefen.repository.ServerRepository#init \n" + 
        "    trace show com.garrefen.repository.ServerRepository#init(Type[]) \n" + 
        "    trace list com.garrefen.repository.AbstractDataStore$Item \n" + 
        "    trace list com.garrefen.repository \n" + 
        "    trace list com.garrefen \n" + 
        "    trace list com \n" + 
        "    trace list \n" + 
        "    trace clear \n" + 
        "    trace dest stdout\n\n" + 
        
        " Server-specific EXAMPLES:\n" + 
        "    The examples below operate ONLY on the trace settings\n" +
        "    for a server named fiji.\n\n" +

        "    trace -s fiji enable\n" + 
        "    trace -s fiji 1 com.garrefen.repository \n" +
        "    trace -s fiji file /tmp/WStrace.log\n" + 
        "    trace -s fiji list com.garrefen\n\n";

    /**
     * Shapes: "trace" prints the syntax; "trace sub" runs one subcommand, where on/off also set
     * the session's trace option and help prints the long usage and returns; "trace sub scope"
     * adds a scope or value; "trace -s name sub [scope]" targets one server's namespace. Every
     * other count prints the syntax. Each path that reaches the end checks out the System
     * Configuration, applies the change to its trace settings, checks it back in and prints the
     * resulting state.
     */
    public void cmdTrace(Vector args, PrintWriter out) throws Exception
    {
        String subCmd = null, scope = null;
        String configName = "Global";

        int numArgs = args.size();
        
        // After printing the syntax this path carries on with subCmd null, so no setting changes
        // but the configuration is still checked out, checked in and the current state printed.
        if (numArgs == 1) {
            
            // Just the word "trace" is supplied.  Print the command syntax.
            out.println( TRACE_COMMAND_SYNTAX );
        }
        else if (numArgs == 2) { 

            // The second arg is supposed to be a $subCmd, so check
            // that before going any further

            subCmd = (String) args.elementAt(1);

            if ( (subCmd == null) || !isValidTraceDirective( subCmd ) ) {

                // The supplied $subcommand isn't valid, so print
                // the syntax and return.
                out.println( TRACE_COMMAND_SYNTAX );
                return;
			}
            else {
                
                if ( subCmd.equalsIgnoreCase("on") || subCmd.equalsIgnoreCase("enable") ) {

                    _ses.setOption("trace", "true");
                }
                else if ( subCmd.equalsIgnoreCase("off") || subCmd.equalsIgnoreCase("disable") ) {
                    _ses.setOption("trace", "false");
                }
                else if ( subCmd.equalsIgnoreCase("help") || subCmd.equals("?") ) {

                    out.println( TRACE_COMMAND_USAGE );
                    return;
                }
            }
        }
        else if (numArgs == 3) { 

            // The second arg is supposed to be a $subCmd, so check
            // that before going any further

            subCmd = (String) args.elementAt(1);
            
            if ( (subCmd == null) || !isValidTraceDirective( subCmd ) ) {

                // The supplied $subcommand isn't valid, so print
                // the syntax and return.
                out.println( TRACE_COMMAND_SYNTAX );
                return;
			}
			else {
			    // The third word is a scope for levels, show, list and clear, but the destination
			    // for dest, the file name for file, and an optional destination for enable.
			    scope = (String) args.elementAt(2);
			}
        }
        else if ( (numArgs > 3) && (numArgs < 6) ) {
            
            // Expected format: trace -s $configName $subCmd [$scope]
            
            String arg = (String) args.elementAt(1);
            
            // The -s flag is matched ignoring case and must come first; otherwise the syntax is
            // printed and nothing is changed.
            if ( !"-s".equalsIgnoreCase(arg) ) {

                // The supplied arguments aren't in the correct order.
                // Print the syntax and return.
                out.println( TRACE_COMMAND_SYNTAX );
                return;

            }
            
            configName = (String) args.elementAt(2);
            subCmd = (String) args.elementAt(3);
            
            if ( (subCmd == null) || !isValidTraceDirective( subCmd ) ) {

                // The supplied $subcommand isn't valid, so print
                // the syntax and return.
                out.println( TRACE_COMMAND_SYNTAX );
                return;
			}

            // The 5th argument, $scope, is optional.
            if ( args.size() > 4 ) {

			    scope = (String) args.elementAt(4);
            }
        }
        else {
            // There is an incorrect number of arguments. Print the syntax and
            // return.
            out.println( TRACE_COMMAND_SYNTAX );
            return;
        }

        // The trace settings live in the extension of the System Configuration object, so every
        // change is a checkout, an update of the extension and a checkin.
        Configuration sysConfig = (Configuration)_ses.checkoutObject(Type.CONFIGURATION, "System Configuration");
        GenericObject extension = (GenericObject) sysConfig.getExtension();
        TraceConfig config = new TraceConfig( extension );
        
        if (config != null && subCmd != null) {
            
            // Settings are written under "Global" unless -s named a server.
            config.setNameSpace(configName);
            
            if (subCmd.equalsIgnoreCase( "clear" ) ) {

                config.clearLevel( scope );
            }
            
            else if (subCmd.equalsIgnoreCase( "show" )) {

                config.showLevel( out, scope );
            }
            
            else if (subCmd.equalsIgnoreCase( "list" ) ) {

                config.listLevels( out, scope );
            }
            
            else if ( subCmd.equalsIgnoreCase("on")         || 
                      subCmd.equalsIgnoreCase("enable")     || 
                      subCmd.equalsIgnoreCase("true") ) {
                
                // We have been asked to enable tracing.
                
                config.setIsLogging( "true" ); 
                
                // "trace enable stdout" and "trace enable file" both switch logging on and set the
                // destination in one step.
                if ( "stdout".equalsIgnoreCase( scope ) || 
                        "file".equalsIgnoreCase( scope ) ) {

                    config.setDestination( scope );
                }
            }
            
            else if ( subCmd.equalsIgnoreCase("off")      || 
                      subCmd.equalsIgnoreCase("disable")  || 
                      subCmd.equalsIgnoreCase("false") ) {

                // We have been asked to disable tracing.
                config.setIsLogging( "false" );
            }
            
            else if ( subCmd.equalsIgnoreCase( "dest" ) ) {

                // This scope refers to the destination for the trace.  The
                // two options here are "stdout" or "file".
                
                config.setDestination( scope );
            }
            
            else if ( subCmd.equalsIgnoreCase( "file" ) ) {

                // This scope refers to the log file name.
                config.setTraceFile( scope );
            }

            else {
                
                // The subCmd at this point is a trace level directive,
                // so set the trace level at $scope.
                
                config.setSettings( subCmd, scope );
                // Setting a level also switches logging on, so "trace 2 com.garrefen" alone is
                // enough to start output at that scope.
                config.setIsLogging( "true" );
            }
        }
        
        // The updated settings are stored back under "traceConfig" before the configuration is
        // checked in.
        extension.put( "traceConfig", new GenericObject( config ) );
        sysConfig.setExtension( extension );
        _ses.checkinObject( sysConfig );        

        // Examples of the final line: "Trace is enabled and writing to: stdout." or, for a named
        // server, "h1 trace is disabled".
        String handler = null, state = "disabled";

        if ( config.isLogging() ) {
            
            state = "enabled";
            if ( "file".equalsIgnoreCase( config.getDestination() ) )
                handler = config.getTraceFileName();
            else
                handler = "stdout";
        }
        
        StringBuffer status = new StringBuffer();
        
        if ( !configName.equals( "Global" ) ) {
            status.append( configName );
            status.append( " trace is ");
        }
        else
            status.append( "Trace is " );

        status.append( state );
        
        if ( handler != null ) {
            status.append( " and writing to: " + handler + "." );
        }
            
        out.println( status.toString() );
    }

    public void cmdVmid(Vector args, PrintWriter out) throws Exception
    {
        // A new java.rmi.dgc.VMID is printed on each call.
        java.rmi.dgc.VMID id = new java.rmi.dgc.VMID();
        out.println(id.toString());
    }

    public void cmdTest(Vector args, PrintWriter out) throws Exception
    {
        String src = "1/1/2003 12:00:00 PST";
        String fmt = "MM/dd/yyyy hh:mm:ss z";
        java.text.SimpleDateFormat f =
                new java.text.SimpleDateFormat(fmt);
        // Prints the time zone the new SimpleDateFormat took on, which is the JVM default.
        println(f.getTimeZone());
    }

    /**
     * Climbs from the current thread's group to the root through getParent, then prints the whole
     * tree from there.
     */
    public void cmdThreads(Vector args, PrintWriter out) throws Exception
    {
        ThreadGroup root = null;
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        while (group != null)
        {
            root = group;
            group = group.getParent();
        }

        dumpThreadGroup(root, "", out);
    }

    private void dumpThreadGroup(ThreadGroup group, String indent, PrintWriter out)
    {
        if (group != null)
        {
            // activeCount and activeGroupCount are estimates, so the arrays are sized from them
            // and filled without recursion; slots left unfilled stay null, hence the null check
            // below.
            int nthreads = group.activeCount();
            int ngroups = group.activeGroupCount();
            Thread[] threads = new Thread[nthreads];
            ThreadGroup[] groups = new ThreadGroup[ngroups];
            group.enumerate(threads, false); // no groups
            group.enumerate(groups, false); // no groups

            out.println(indent + "Thread Group: " + group.getName() +
                     "  Max Priority: " + group.getMaxPriority() +
                     (group.isDaemon() ? "  Daemon" : ""));

            // Each nesting level adds four spaces, and child groups are printed after the group's
            // own threads.
            String indent2 = indent + "    ";
            for (int i = 0; i < nthreads; i++)
            {
                Thread t = threads[i];
                if (t != null)
                {
                    out.println(indent2 + "Thread: " + t.getName() +
                             "  Priority: " + t.getPriority() +
                             (t.isDaemon() ? "  Daemon" : "") +
                             (t.isAlive() ? "" : "  Not Alive"));
                }
            }

            for (int i = 0; i < ngroups; i++)
                dumpThreadGroup(groups[i], indent2, out);
        }
    }


    /**
     * Round-trips a file's XML: it is parsed as a PersistentObject, or through XmlObjectFactory
     * when that fails, and serialized again. The comparison is plain string equality, so
     * whitespace or ordering changes also count as differences. Any Throwable is printed instead
     * of ending the console command.
     */
    public void cmdWarp(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 2)
        {
            println("usage: warp <infile> [ <outfile> ]");
        }
        else
        {
            try
            {
                String xml = Util.readFile((String)args.elementAt(1));
                String xml2 = null;
                try
                {
                    println("About to parse");
                    PersistentObject obj = PersistentObject.create(xml, false);
                    xml2 = obj.toXml();
                }
                catch (GarrefenException e)
                {
                    println("Not a PersistentObject, trying XmlObjectFactory");
                    Object o = XmlObjectFactory.create(xml);
                    xml2 = XmlObjectFactory.toXml(o);
                }
                if (!xml.equals(xml2))
                    println("Differences detected!");
                if (args.size() < 3)
                    println(xml2);
                else
                    Util.writeFile((String)args.elementAt(2), xml2);
            }
            catch (Throwable e)
            {
                println(e);
            }
        }
    }

    public void cmdClearCache(Vector args, PrintWriter out) throws Exception
    {
        // Both the session cache and the server cache are cleared.
        _ses.clearCache();
        _ses.clearServerCache();
    }

    /**
     * Any fourth word selects the administrator login instead of the user login. A session that
     * was obtained is handed back with poolSession in finally; a failed login reaches the console
     * as an exception, and success prints nothing.
     */
    public void cmdAuthenticate(Vector args, PrintWriter out) throws Exception
    {
        if (args.size() < 3)
        {
            println("authenticate <name> <password> [-admin]");
            return;
        }
        String name = (String)args.elementAt(1);
        String pass = (String)args.elementAt(2);
        boolean admin = (args.size() > 3);
        Session s = null;
        try
        {
            if (admin)
                s = SessionFactory.getSession(name, new EncryptedData(pass));
            else
                s = SessionFactory.getUserSession(name, new EncryptedData(pass));
        }
        finally
        {
            if (s != null)
                SessionFactory.poolSession(s);
        }
    }

    /**
     * Words after the rule name are read as name/value pairs; the map is built only with more than
     * three words, so "rule R a" passes null and a trailing name without value is dropped.
     * Example: "rule R x 1 y 2" passes {x=1, y=2}. Each call uses a fresh ExState, and a null
     * result prints nothing.
     */
    public void cmdRule(Vector args, PrintWriter out) throws Exception
    {
        int nargs = args.size();
        if (nargs < 2)
        {
            println("rule <name> [ <arg1> <value1> <arg2> <value2>...]");
            return;
        }

        String name = (String)args.get(1);
        Map ruleargs = null;
        if (nargs > 3)
        {
            ruleargs = new HashMap();
            for (int i = 2; i < nargs; i++)
            {
                String argname = (String)args.get(i);
                if (++i < nargs)
                    ruleargs.put(argname, args.get(i));
            }
        }
        ExState state = new ExState();
        Object value = _ses.callRule(state, name, ruleargs);
        if (value != null)
            out.println(value.toString());
    }

    public void cmdEncrypt(Vector args, PrintWriter out) throws Exception
    {
        int nargs = args.size();
        if (nargs < 2)
        {
            println("encrypt <string>");
            return;
        }
        String str = (String)args.get(1);
        // Prints the string form of the EncryptedData built from the typed text.
        EncryptedData ed = new EncryptedData(str);
        out.println(ed.toString());
    }

    private static final String CALLTIMER_COMMAND_SYNTAX =
        "\n SYNTAX:  callTimer $subcommand\n\n" +
        " Syntax for subcommand: \n" +
        " {  \"clear\"\n" +
        " |  \"start\"\n" +
        " |  \"stop\"\n" +
        " |  \"export\"\n" +
        " } \n\n";
    
    /**
     * Takes exactly one subcommand, matched ignoring case; start and stop use the label
     * "GarrefenConsole" and export prints the timer's XML indented by 2. Any Exception is caught
     * and printed to out, so a timer failure does not end the command with an error.
     */
    public void cmdCallTimer(Vector args, PrintWriter out) throws Exception
    {
        try
        {
            String subCmd = null;
    
            int numArgs = args.size();
            
            if (numArgs == 2)
            {
                subCmd = (String) args.elementAt(1);
                if (subCmd != null)
                {
                    if (subCmd.equalsIgnoreCase( "clear" ))
                    {
                        CallTimer.clear();
                        out.println("The CallTimer data has been cleared.");
                    }
                    else if (subCmd.equalsIgnoreCase( "start" ))
                    {
                        CallTimer.start("GarrefenConsole");
                        out.println("The CallTimer has started.");
                    }
                    else if (subCmd.equalsIgnoreCase( "stop" ))
                    {
                        CallTimer.stop("GarrefenConsole");
                        out.println("The CallTimer has stopped.");
                    }
                    else if (subCmd.equalsIgnoreCase( "export" ))
                    {                
                        StringBuffer buf = new StringBuffer();
                        CallTimer.getCallTimer().toXml(buf, 2);
                        out.println(buf);
                    }
                    else
                    {
                        out.println( CALLTIMER_COMMAND_SYNTAX );
                    }
                }
                else
                {
                    out.println( CALLTIMER_COMMAND_SYNTAX );
                }
            }
            else
            {
                out.println( CALLTIMER_COMMAND_SYNTAX );
            }
        }
        catch (Exception ex)
        {
            out.println("CallTimer operation FAILED: " + ex.getLocalizedMessage());
        }        
    }

    //
    // LDAP Listener
    //

    public void cmdLdapListen(Vector args, PrintWriter out) throws Exception
    {
        // Only one listener is kept; the field is cleared by ldapStatus once the thread has
        // finished.
        if (_ldapThread != null) {
            println("The LDAP listener thread is already started.");
            println("Use the ldapStatus command to see thread status.");
            println("Use the ldapStop command to stop it.");
        } else if (args.size() < 2) {
            println("ldapListen <resource> [ <logFile> ]");
            println("resource: name of a stored resource object");
            println("logFile: name of file to write log messages");
        } else {
            String resname = (String)args.get(1);
            String logfile = null;
            if (args.size() > 2)
                logfile = (String)args.get(2);

            Resource resource = (Resource)_ses.getObject(Type.RESOURCE, resname);
            // The listener is given the current session's subject, the resource fetched by name
            // and an optional log file, and is stored only after it has started.
            LDAPListenerThread lt = new LDAPListenerThread(_ses.getSubject(), resource, logfile);
            lt.start();
            _ldapThread = lt;
        }
    }


    public void cmdLdapStatus(Vector args, PrintWriter out) throws Exception
    {
        if (_ldapThread == null) {
            println("The LDAP listener thread has not been started.");
        } else {
            _ldapThread.printStats();
            // Seeing the thread finished is what clears the field, so a new ldapListen is possible
            // afterwards.
            if (_ldapThread.isFinished()) {
                println("The LDAP thread has termated.");
                _ldapThread = null;
            }
        }
    }


    public void cmdLdapStop(Vector args, PrintWriter out) throws Exception
    {
        if (_ldapThread == null) {
            println("The LDAP listener thread has not been started.");
        } else {
            // After shutdown the thread is polled up to 5 times, 1 second apart; i reaching max
            // means it was still running after about 5 seconds. The field is not cleared here, so
            // ldapStatus must see the thread finish before ldapListen accepts a new one.
            _ldapThread.shutdown();

            // wait for the thread to stop
            int max = 5;
            int i = 0;
            for (i = 0; i < max; i++)
            {
                if (_ldapThread.isFinished())
                    break;
                try { Thread.sleep(1000); } catch (Exception e) {}
            }

            if (i >= max)
            {
                println("Timeout waiting for LDAP listener thread to stop.");
            }
        }
    }


    public void cmdLdapCapture(Vector args, PrintWriter out) throws Exception
    {
        if (_ldapThread == null) {
            println("The LDAP listener thread has not been started.");
        }
    }

    //
    // Assessment Tools
    //

    public void cmdInventory(Vector args, PrintWriter out) throws Exception {

        // Runs the named class's run method through runReflectedCommand, passing the typed words
        // unchanged, the command word included.
        final String CLAZZ = "com.garrefen.install.Inventory";
        
        runReflectedCommand(CLAZZ, args, out);
    }

    public void cmdInstalled(Vector args, PrintWriter out) throws Exception {

        final String CLAZZ = "com.garrefen.install.Installed";
        
        runReflectedCommand(CLAZZ, args, out);
    }

    /**
     * The method is invoked with a null target, so the class's run(Vector, PrintWriter) must be
     * static; anything it throws comes back wrapped in InvocationTargetException.
     */
    private void runReflectedCommand(String clazz, 
                                     Vector args, 
                                     PrintWriter out) 
    throws Exception {

        Class c = Reflection.getClass(clazz);
        Class[] margs = { Vector.class, PrintWriter.class };
        Method m = Reflection.getMethod(c, "run", margs);

        m.invoke(null, args, out);
    }
    
    /**
     * Needs exactly one argument, which is resolved against the Garrefen home directory. A missing
     * file is reported rather than thrown.
     */
    public void cmdCheckSum(Vector args, PrintWriter out) 
    throws Exception {
        
        if ( args.size() != 2) {
            out.println("Usage: checksum <filename>");
        }
        else {
            File f = null;
            try {

                long chk = 0;
                File wshome = new File(Util.getGarrefenHome());
                
                // The name is joined to the Garrefen home directory, and f is set before the
                // checksum so the not-found message can show the full path.
                f = new File(wshome, args.get(1).toString() );
                chk = Util.checksum(f);
                out.print("Checksum: ");
                out.println( chk );
            }
            catch(FileNotFoundException e) {
                out.println("Unable to find file: " + f);
            }
        }
    }

    /**
     * Answers certificate trust questions by asking at the console. Without an interactive console
     * the answer is no and _rejectedTrust stays false, so newSession rethrows the failure. When
     * asked, an answer starting with y or Y accepts the certificate; any other answer, or end of
     * input, sets _rejectedTrust so newSession returns null instead of throwing.
     */
    private class ConsoleTrustManager extends AbstractServerTrustManager {

        @Override
        protected boolean promptUserForTrust(X509Certificate cert) {
            
            if (GarrefenConsole.this.isInteractive()) {
                
                System.out.println(new Message("UI_NOTIFY_TRUST_CERT_LINE1"));
                System.out.println(getCertificateFingerprint(cert));

                System.out.print(new Message("UI_NOTIFY_TRUST_CERT_LINE3") + " (y/n) ");

                // Reads the answer through the console's own readLine.
                String line = readLine();
                if (line != null && line.toLowerCase().startsWith("y")) {
                    return true;
                }
                
                _rejectedTrust = true;
            }
            
            return false;
        }
        
    };
    
    /**
     * Runs arbitrary BeanShell or JavaScript code contained in a script file.
     * 
     * The script contains Java code written in the BeanShell or JavaScript syntax.
     *
     */
    public void cmdScript(Vector args, PrintWriter out) throws Exception
    {
        // Exactly one argument is required; any other count throws rather than printing usage.
        if (args.size() != 2)
            throw new IllegalArgumentException("Usage: script <filename>");
            
        // The path is tried as given first, then relative to the Garrefen home directory.
        File f = new File(args.get(1).toString());
        if (!f.isFile())
        {
            File wshome = new File(Util.getGarrefenHome());
            f = new File(wshome, args.get(1).toString());
            if (!f.isFile())
                throw new FileNotFoundException(args.get(1).toString());
        }

        // The script runner is loaded by reflection.
        Class c = Reflection.getClass("com.garrefen.server.ScriptCommand");
        Class[] margs = { File.class,  PrintWriter.class, LighthouseContext.class, Object[].class };
        Method m = Reflection.getMethod(c, "run", margs);
        // A new ScriptCommand is created for each run and given the file, the output writer, the
        // current session as its context and every typed word, the command word included.
        m.invoke(c.newInstance(), f, out, _ses, args.toArray());
    }

}
