/*
 * Points JNDI at StandInDirectory through the initial-context-factory system property, so the
 * console's LDAP listener reads a change log and entries held in two static collections. The test
 * adds entries and changes while the listener runs and waits by repeatedly reading ldapStatus
 * output or the repository. Console output is captured by swapping System.out. After each test the
 * property and both collections are cleared.
 */
package com.garrefen.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAttribute;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.session.GarrefenConsole;
import com.garrefen.session.Session;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;
import javax.naming.spi.InitialContextFactory;

import org.junit.After;
import org.junit.Test;

/**
 * The console's ldapListen, ldapStatus and ldapStop follow a directory's
 * change log; the directory is a stand-in reached through JNDI.
 */
public class LdapListenerTest extends ProvisioningFixture {

    /** The stand-in directory: its change log and entries. */
    static final List CHANGES = Collections.synchronizedList(new ArrayList());
    /**
     * Keyed by DN and returned by getAttributes. Both collections are synchronized because the
     * test adds to them while the listener runs alongside it, as the waiting loops show.
     */
    static final Map ENTRIES = Collections.synchronizedMap(new HashMap());

    /** JNDI factory of the stand-in directory: search and getAttributes only. */
    public static class StandInDirectory implements InitialContextFactory, InvocationHandler {

        /**
         * The environment is ignored; each call returns a new DirContext proxy whose calls all go
         * to invoke on this factory.
         */
        public Context getInitialContext(Hashtable env) {
            return (Context)Proxy.newProxyInstance(DirContext.class.getClassLoader(),
                                                   new Class[] { DirContext.class }, this);
        }

        /**
         * Dispatches on the method name only; arguments such as the search base and filter are not
         * checked.
         */
        public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
            if (m.getName().equals("search")) {
                List results = new ArrayList();
                // Iterating a synchronized list needs a lock on the list itself. The copy taken
                // here means changes added later do not affect an enumeration already handed out.
                // Every search returns the whole log, so the listener must skip change numbers it
                // has already seen.
                synchronized (CHANGES) {
                    for (Iterator it = CHANGES.iterator(); it.hasNext(); )
                        results.add(new SearchResult("changeNumber", null, (Attributes)it.next()));
                }
                final Iterator it = results.iterator();
                // The enumeration walks the copied results; close does nothing.
                return new NamingEnumeration() {
                    public boolean hasMore() { return it.hasNext(); }
                    public Object next() { return it.next(); }
                    public boolean hasMoreElements() { return it.hasNext(); }
                    public Object nextElement() { return it.next(); }
                    public void close() { }
                };
            }
            // The name argument is the map key; a DN with no entry returns null.
            if (m.getName().equals("getAttributes"))
                return ENTRIES.get(args[0]);
            if (m.getName().equals("close"))
                return null;
            // Any other DirContext method throws, so the listener may use only search,
            // getAttributes and close.
            throw new OperationNotSupportedException(m.getName());
        }
    }

    /**
     * Attribute names ignore case (the true argument), and all values are strings; for example,
     * change(2, dn, "add") appends changeNumber "2".
     */
    static void change(int number, String dn, String type) {
        BasicAttributes c = new BasicAttributes(true);
        c.put("changeNumber", String.valueOf(number));
        c.put("targetDN", dn);
        c.put("changeType", type);
        CHANGES.add(c);
    }

    @After
    public void noStandIn() {
        // Keeps later tests in the same JVM from getting this factory and from seeing this test's
        // changes and entries.
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        CHANGES.clear();
        ENTRIES.clear();
    }

    /**
     * Captures whatever the console prints while the command runs; the finally block restores
     * System.out even if the command throws. Text is both written and decoded as UTF-8.
     */
    static String run(GarrefenConsole console, String command) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            console.run(new String[] { "-c", command });
        } finally {
            System.setOut(saved);
        }
        return bytes.toString("UTF-8");
    }

    @Test
    public void listenerLoadsEntriesAddedAfterItStarted() throws Exception {
        // Set before ldapListen so the JNDI context the listener creates comes from
        // StandInDirectory.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, StandInDirectory.class.getName());
        Resource dir = new Resource();
        dir.setName("Directory");
        ResourceAttribute poll = new ResourceAttribute();
        poll.setName("pollSeconds");
        dir.addResourceAttribute(poll);
        dir.setResourceAttributeVal("pollSeconds", "1");
        // Maps the account attribute firstname to the directory attribute givenName; the assertion
        // on "Ann" depends on this mapping.
        AccountAttributeType given = new AccountAttributeType();
        given.setName("firstname");
        given.setMapName("givenName");
        dir.putAccountAttributeType(given);
        _repo.add(dir, "test");
        // Change 1 is in the log before the listener starts, and no entry for its DN is ever put
        // into ENTRIES.
        change(1, "uid=old,ou=People,dc=example", "add");

        Session s = session();
        GarrefenConsole console = new GarrefenConsole(s);
        // The loop that follows waits up to 100 × 100 ms = 10 s for the status to report change 1,
        // meaning the listener has read the log as it stood at start.
        run(console, "ldapListen Directory");
        // the changes before the listener started are not loaded
        for (int i = 0; i < 100 && !run(console, "ldapStatus").contains("last change 1"); i++)
            Thread.sleep(100);

        // The entry is stored before change 2 is logged, so when the listener sees the change,
        // getAttributes already finds the entry.
        BasicAttributes entry = new BasicAttributes(true);
        entry.put("uid", "asmith");
        entry.put("givenName", "Ann");
        ENTRIES.put("uid=asmith,ou=People,dc=example", entry);
        change(2, "uid=asmith,ou=People,dc=example", "add");

        WSUser user = null;
        // Waits up to 100 × 200 ms = 20 s for the listener to create the user.
        for (int i = 0; i < 100 && user == null; i++) {
            Thread.sleep(200);
            user = (WSUser)_repo.getIfExists(Type.USER, "asmith");
        }
        assertNotNull("the added entry was not loaded", user);
        assertEquals("Ann", user.getAttribute("firstname"));
        assertEquals(null, _repo.getIfExists(Type.USER, "old"));

        // "1 created" counts only change 2, since change 1 was skipped.
        String status = run(console, "ldapStatus");
        assertTrue(status, status.contains("1 created"));
        // Stopping the listener and logging out end the polling before the next test clears the
        // shared collections.
        run(console, "ldapStop");
        s.logout();
    }
}
