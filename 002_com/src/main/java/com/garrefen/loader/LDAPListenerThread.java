/*
 * Polls an LDAP change log on a daemon thread and applies each new entry to the server's users
 * through the Provisioner. run calls poll every pollSeconds until shutdown. poll opens a fresh
 * connection with connect, collects entries numbered above _lastChange, sorts them and passes each
 * to apply, which creates, updates or deletes a user. The counters are shared with printStats on
 * other threads, so they change only inside synchronized blocks or count.
 */
package com.garrefen.loader;

import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.provision.Provisioner;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.server.InternalSession;
import com.garrefen.server.Server;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Follows the change log of an LDAP directory and loads what changes
 * into the server's users: an added or modified entry becomes (or
 * updates) the user named by its uid, with the attributes the resource's
 * schema map names; a deleted entry deletes the user. The directory and
 * the way to read it are resource attributes of the resource: "host",
 * "port", "user", "password", "changelog" (default cn=changelog),
 * "pollSeconds" (default 10). The first poll starts after the last change
 * already in the log. JNDI's java.naming.factory.initial setting, when
 * given, replaces the LDAP provider.
 */
public class LDAPListenerThread extends Thread {

    public static final String code_id =
        "$Id: LDAPListenerThread.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.loader.LDAPListenerThread";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    Subject _subject;
    Resource _resource;
    String _logFile;
    /**
     * Set by shutdown on another thread and read by the loop in run, hence volatile; _finished
     * likewise lets isFinished callers see that run has returned.
     */
    volatile boolean _shutdown;
    volatile boolean _finished;
    /**
     * -1 means no poll has finished yet; the first poll only records the highest number, so
     * changes already in the log are never applied.
     */
    long _lastChange = -1;
    int _changes;
    int _created;
    int _updated;
    int _deleted;
    int _errors;

    public LDAPListenerThread(Subject subject, Resource resource, String logFile) {
        super("LDAP Listener " + resource.getName());
        setDaemon(true);
        _subject = subject;
        _resource = resource;
        _logFile = logFile;
    }

    public boolean isFinished() {
        return _finished;
    }

    /** Asks the thread to stop after the poll it is in. */
    public void shutdown() {
        _shutdown = true;
        // The interrupt wakes a sleeping thread, ending run through InterruptedException; during a
        // poll, the loop test stops it once the poll returns.
        interrupt();
    }

    public synchronized void printStats() {
        System.out.println("Resource " + _resource.getName() + ": last change " + _lastChange + ", "
                           + _changes + " changes, " + _created + " created, " + _updated + " updated, "
                           + _deleted + " deleted, " + _errors + " errors"
                           + (_finished ? ", finished" : ""));
    }

    String attr(String name, String dflt) throws GarrefenException {
        // An EncryptedData value, such as a stored password, is decrypted; any other value is used
        // in its string form, and a missing one gives the default.
        Object o = _resource.getResourceAttributeVal(name);
        if (o instanceof EncryptedData)
            return ((EncryptedData)o).decryptToString();
        return (o != null) ? o.toString() : dflt;
    }

    DirContext connect() throws GarrefenException, NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY,
                System.getProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"));
        env.put(Context.PROVIDER_URL, "ldap://" + attr("host", "localhost") + ":" + attr("port", "389"));
        String user = attr("user", null);
        // Without a user attribute no credentials are set; with one, simple authentication uses
        // the password attribute.
        if (user != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, user);
            env.put(Context.SECURITY_CREDENTIALS, attr("password", ""));
        }
        return new InitialDirContext(env);
    }

    void log(String msg) {
        TRACE.info1("log", msg);
        if (_logFile == null)
            return;
        try (PrintStream out = new PrintStream(new FileOutputStream(_logFile, true), true, "UTF-8")) {
            out.println(msg);
        } catch (IOException e) {
            TRACE.caught1("log", e);
        }
    }

    public void run() {
        try {
            // pollSeconds is in seconds, so the default 10 gives a 10000 ms sleep between polls.
            long poll = Long.parseLong(attr("pollSeconds", "10")) * 1000;
            while (!_shutdown) {
                try {
                    poll();
                } catch (Exception e) {
                    synchronized (this) {
                        _errors++;
                    }
                    log("poll failed: " + e);
                }
                if (!_shutdown)
                    Thread.sleep(poll);
            }
        } catch (InterruptedException e) {
            // shutdown
        } catch (GarrefenException e) {
            // Only reading pollSeconds can land here, before any poll, and it ends the thread.
            log("cannot start: " + e.getMessageOnly());
        } finally {
            _finished = true;
        }
    }

    static String value(Attributes atts, String name) throws NamingException {
        Attribute a = atts.get(name);
        Object v = (a != null) ? a.get() : null;
        return (v != null) ? v.toString() : null;
    }

    /** Reads the changes after the last one seen and loads them. */
    void poll() throws GarrefenException, NamingException {
        DirContext ctx = connect();
        try {
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            sc.setReturningAttributes(new String[] { "changeNumber", "targetDN", "changeType" });
            // Only direct children of the change-log entry are searched, each asked for just its
            // number, target DN and change type.
            NamingEnumeration en = ctx.search(attr("changelog", "cn=changelog"), "(changeNumber=*)", sc);
            List changes = new ArrayList();
            while (en.hasMore()) {
                Attributes atts = ((SearchResult)en.next()).getAttributes();
                String n = value(atts, "changeNumber");
                if (n != null && Long.parseLong(n) > _lastChange)
                    changes.add(atts);
            }
            // Entries are applied in number order whatever order the search returns: 12, 10, 11
            // are applied as 10, 11, 12.
            Collections.sort(changes, new Comparator() {
                public int compare(Object a, Object b) {
                    try {
                        return Long.compare(Long.parseLong(value((Attributes)a, "changeNumber")),
                                            Long.parseLong(value((Attributes)b, "changeNumber")));
                    } catch (NamingException e) {
                        return 0;
                    }
                }
            });
            // On the first poll nothing is applied and _lastChange jumps to the highest number
            // seen; with numbers 1 to 40 in the log it becomes 40 and the next poll starts at 41.
            boolean first = _lastChange < 0;
            for (int i = 0; i < changes.size(); i++) {
                Attributes change = (Attributes)changes.get(i);
                long number = Long.parseLong(value(change, "changeNumber"));
                if (!first)
                    apply(ctx, value(change, "targetDN"), value(change, "changeType"));
                synchronized (this) {
                    // _lastChange also moves past a change whose apply failed, so that change is
                    // not tried again.
                    _lastChange = Math.max(_lastChange, number);
                }
            }
            // An empty log on the first poll still sets _lastChange to 0, so later polls apply
            // every change numbered above 0.
            if (first && changes.isEmpty())
                _lastChange = 0;
        } finally {
            ctx.close();
        }
    }

    /** Loads one change of an entry. */
    void apply(DirContext ctx, String dn, String type) {
        synchronized (this) {
            _changes++;
        }
        try {
            Provisioner prov = Server.getServer().getProvisioner();
            InternalSession session = new InternalSession(Server.getServer(), _subject, null);
            // The name starts as the first RDN value of the DN; for a delete it is the only name
            // used, as the entry is not read.
            String name = rdnValue(dn);
            ProvisioningOptions ops = new ProvisioningOptions();
            ops.setSubject(_subject);
            ops.setLoginAppName("LDAP Listener");
            if ("delete".equalsIgnoreCase(type)) {
                ops.setUserName(name);
                if (session.getObjectIfExists(Type.USER, name) != null) {
                    prov.deleteAccount(ops);
                    count(2);
                }
                log("deleted " + name);
                return;
            }
            Attributes entry = ctx.getAttributes(dn);
            String uid = value(entry, "uid");
            if (uid != null)
                name = uid;
            WSUser user = (WSUser)session.getObjectIfExists(Type.USER, name);
            boolean create = user == null;
            if (create) {
                user = new WSUser();
                user.setName(name);
            }
            else
                user = (WSUser)session.checkoutObject(Type.USER, user.getId(), null);
            AccountAttributeType[] types = _resource.getAccountAttributeTypes();
            for (int i = 0; types != null && i < types.length; i++) {
                // Each schema attribute reads the LDAP attribute of its map name, or its own name
                // when none is set: a type email mapped to mail copies the entry's mail value into
                // email; attributes the entry lacks leave the user's value as it is.
                String ldap = (types[i].getMapName() != null) ? types[i].getMapName() : types[i].getName();
                String v = value(entry, ldap);
                if (v != null)
                    user.setAttribute(types[i].getName(), v);
            }
            ops.setUserName(name);
            GarrefenResult result;
            if (create) {
                ops.setUser(user);
                result = prov.provision(ops);
                count(0);
            }
            else {
                ops.setNoDelete(true);
                result = prov.update(user, null, ops);
                count(1);
            }
            // Errors in the provisioning result are logged but not counted as errors; the create
            // or update is still counted.
            if (result != null && result.hasError())
                log(name + ": " + result.getErrors());
            log((create ? "created " : "updated ") + name);
        } catch (Exception e) {
            synchronized (this) {
                _errors++;
            }
            log(dn + ": " + e);
        }
    }

    synchronized void count(int what) {
        if (what == 0)
            _created++;
        else if (what == 1)
            _updated++;
        else
            _deleted++;
    }

    /** The value of the first RDN of a DN: uid=jdoe,ou=People gives jdoe. */
    static String rdnValue(String dn) {
        // The text before the first comma is the RDN; with no '=' it is returned whole, trimmed.
        String rdn = dn.split(",")[0];
        int eq = rdn.indexOf('=');
        return (eq >= 0) ? rdn.substring(eq + 1).trim() : rdn.trim();
    }
}
