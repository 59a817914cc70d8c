/*
 * Calls the servlets that the pages and password agents use, and openspml's SOAP router, in
 * process through one J2EESimulator per test. call() resets the simulated request, pools a session
 * for tester into the simulated HTTP session, sets GET parameters and a header, runs the servlet
 * and returns the body; tests then read the status and content type from _sim. Password sync is
 * exercised three ways: directly against the repository, through a JMS queue on an embedded
 * ActiveMQ broker that a test listener drains, and through the SOAP queuePasswordUpdate call. In
 * the JMS test, the step a queue listener would perform is done by hand with
 * GenericMessageHandler.
 */
package com.garrefen.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskState;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.session.Session;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.jms.JmsUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.jms.MapMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.openspml.server.SOAPRouter;

/**
 * The servlets the pages and the password agents call: the status of a
 * running task, a report streamed as CSV, and a password changed on a
 * resource passed on to its user, or its failure reported.
 */
public class RpcServletsTest extends ProvisioningFixture {

    /**
     * call() shares this simulator with the tests, which read the response status and content type
     * from it after each call.
     */
    J2EESimulator _sim = new J2EESimulator();

    /**
     * Calls the servlet with the parameters (name, value, ...) in the HTTP
     * session of tester as the login page leaves it; returns the body.
     */
    String call(HttpServlet servlet, String... params) throws Exception {
        _sim.resetRequest();
        // A fresh session from the fixture, with the locale that a web login would set.
        Session s = session();
        // the web login keeps the browser's locale on the subject
        s.setLocale(Locale.getDefault());
        // Pooling the session into the simulated HTTP session is what lets each servlet find a
        // logged-in subject without going through a login page.
        LoginHelper.poolSession(s, _sim.getSession(), null);
        Map map = new LinkedHashMap();
        // The parameters are taken as name and value pairs, and a trailing name without a value is
        // dropped; for example ("type", "task", "id") gives only type=task.
        for (int i = 0; i + 1 < params.length; i += 2)
            map.put(params[i], new String[] { params[i + 1] });
        _sim.getRequest().setParameters(map);
        _sim.getRequest().setMethod("GET");
        // as curl asks: a User-Agent without a space
        _sim.getRequest().setHeader("User-Agent", "curl/8.5.0");
        servlet.service(_sim.getRequest(), _sim.getResponse());
        // The response body is returned as a string.
        return _sim.getResponse().getContent();
    }

    @Test
    public void activityStatusReportsARunningTask() throws Exception {
        TaskInstance task = new TaskInstance();
        task.setName("Nightly load");
        // An executing state with a progress text is what the servlet has to turn into complete
        // false and the same progress.
        task.setState(TaskState.EXECUTING);
        task.setProgress("Loaded 40 of 100 users");
        _repo.add(task, "test");
        // The task is found by its name, which is passed as the id.
        String json = call(new ActivityStatusServlet(), "type", "task", "id", "Nightly load");
        assertTrue(json, json.contains("\"complete\":false"));
        assertTrue(json, json.contains("\"progress\":\"Loaded 40 of 100 users\""));
    }

    @Test
    public void reportIsStreamedAsCsv() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        // A synchronous definition lets the servlet run the report and stream it within the one
        // call.
        _repo.add(PersistentObject.create("<TaskDefinition name='UserReport' "
                                          + "executor='com.garrefen.report.BaseReportTask' execMode='sync'/>"), "test");
        TaskTemplate tt = new TaskTemplate();
        tt.setName("All users");
        tt.setDefinitionRef(new ObjectRef(Type.TASK_DEFINITION, "UserReport"));
        // The template refers to the definition by name and asks for User objects, so every user,
        // including the fixture's tester, should appear.
        tt.setVariable("objectType", "User");
        _repo.add(tt, "test");

        // id names the template to run, and the content type check follows on the next line.
        String csv = call(new ReportServlet(), "id", "All users");
        assertTrue(_sim.getResponse().getContentType(), _sim.getResponse().getContentType().startsWith("text/csv"));
        assertTrue(csv, csv.contains("jdoe"));
        assertTrue(csv, csv.contains("tester"));
    }

    @Test
    public void passwordSyncChangesTheUsersPasswordAndReportsFailures() throws Exception {
        // The sample forms are imported first, as the password sync servlet needs them.
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/passwordforms.xml");
        createUser("jdoe", "John", "Secret-123");
        // a wrong administrator password, then an account nobody has: 400 with the errors
        String body = call(new PasswordSyncServlet(), "direct", "true",
             "accountId", "tester", "password", new EncryptedData("wrong").toString(),
             "resourceAccountId", "jdoe", "resourcename", "Accounts",
             "resourcePassword", new EncryptedData("Changed-456").toString());
        // Both failures answer 400 with the error in the body: first tester's own password is
        // wrong, then with the right password the resource account nobody has no user.
        assertEquals(HttpServletResponse.SC_BAD_REQUEST, _sim.getResponse().getStatus());
        assertTrue(body, body.contains("Invalid password"));
        body = call(new PasswordSyncServlet(), "direct", "true",
             "accountId", "tester", "password", new EncryptedData("test-secret").toString(),
             "resourceAccountId", "nobody", "resourcename", "Accounts",
             "resourcePassword", new EncryptedData("Changed-456").toString());
        assertEquals(HttpServletResponse.SC_BAD_REQUEST, _sim.getResponse().getStatus());
        assertTrue(body, body.contains("User not found"));

        // the agent of resource Accounts reports jdoe's new password there, logged in as tester
        call(new PasswordSyncServlet(), "direct", "true",
             "accountId", "tester", "password", new EncryptedData("test-secret").toString(),
             "resourceAccountId", "jdoe", "resourcename", "Accounts",
             "resourcePassword", new EncryptedData("Changed-456").toString());
        // With tester's correct password and an existing account, the servlet answers 200 and
        // stores the new password on jdoe.
        assertEquals(HttpServletResponse.SC_OK, _sim.getResponse().getStatus());
        WSUser jdoe = (WSUser)_repo.get(Type.USER, "jdoe");
        // The stored password is decrypted so it can be compared with the value that was sent.
        assertEquals("Changed-456", jdoe.getPassword().decryptToString());
    }

    /**
     * The agent's JMS settings: the broker (embedded, started by the first
     * connection), its connection factory and queue.
     */
    static final String JNDI = "java.naming.factory.initial=org.apache.activemq.jndi.ActiveMQInitialContextFactory;"
        + "java.naming.provider.url=vm://pwsync?broker.persistent=false&broker.useJmx=false;"
        + "queue.passwordSync=idm.passwordSync";

    /** Connects to the queue the settings name, as a listener of it does. */
    QueueReceiver listen(QueueConnection[] conn) throws Exception {
        // The settings are split at semicolons, and each entry is split at its first '=' only, so
        // values that contain '=' stay whole; "queue.passwordSync=idm.passwordSync" becomes key
        // queue.passwordSync with value idm.passwordSync.
        Map props = new HashMap();
        for (String p : JNDI.split(";"))
            props.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        Context ctx = JmsUtil.getInitialContext(props);
        // The connection is handed back through the one-element array, so the caller's finally can
        // close it even if a later step throws.
        conn[0] = JmsUtil.createQueueConnection(ctx, "QueueConnectionFactory", null, null);
        QueueSession qs = JmsUtil.createQueueSession(conn[0], "auto");
        // The queue is looked up by its JNDI name passwordSync, which the queue.passwordSync entry
        // maps.
        QueueReceiver receiver = qs.createReceiver(JmsUtil.createQueue(ctx, "passwordSync"));
        // Without start, the receiver would get no messages.
        conn[0].start();
        return receiver;
    }

    @Test
    public void jmsPasswordSyncQueuesTheChangeForTheUser() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        QueueConnection[] conn = new QueueConnection[1];
        try {
            // The listener connects before the servlet sends, so the in-VM broker named in the
            // settings is already running and holds the message for it.
            QueueReceiver receiver = listen(conn);
            call(new PasswordSyncServlet(), "JNDIProperties", JNDI,
                 "connectionFactory", "QueueConnectionFactory", "queueName", "passwordSync", "sessionType", "local",
                 "jmsUser", "agent", "jmsPassword", new EncryptedData("Jms-789").toString(), "sessionToken", "agent-token",
                 "resourceAccountId", "jdoe", "resourcename", "Accounts",
                 "resourcePassword", new EncryptedData("Changed-456").toString());
            // The body goes into the failure message, so a failing status shows the servlet's
            // error.
            assertEquals(_sim.getResponse().getContent(), HttpServletResponse.SC_OK, _sim.getResponse().getStatus());

            // the listener of the queue passes the request on to the password sync of the server;
            // the JMS password and the session token are not in it
            MapMessage msg = (MapMessage)receiver.receive(5000);
            assertFalse(msg.itemExists("jmsPassword"));
            assertFalse(msg.itemExists("sessionToken"));
            GenericObject request = new GenericObject();
            for (Enumeration e = msg.getMapNames(); e.hasMoreElements(); ) {
                String name = (String)e.nextElement();
                // Each entry of the map message is copied into the request object that the
                // server's password sync expects.
                request.put(name, msg.getString(name));
            }
            // The test stands in for the queue's listener here: a null errors entry means
            // syncUserPassword succeeded.
            GenericObject response = new GenericMessageHandler().request(session(), "syncUserPassword", request);
            assertEquals(response.toString(), null, response.get("errors"));
        } finally {
            JmsUtil.closeConnection(conn[0]);
        }
        WSUser jdoe = (WSUser)_repo.get(Type.USER, "jdoe");
        assertEquals("Changed-456", jdoe.getPassword().decryptToString());
    }

    @Test
    public void soapQueuePasswordUpdateReachesTheQueue() throws Exception {
        // These init parameters mirror the rpcrouter servlet's, with the password sync handler
        // alongside the simple RPC and SPML ones.
        final Map params = new HashMap();
        // the handlers of the rpcrouter servlet in web.xml
        params.put("handlers", SimpleRpcHandler.class.getName() + "," + PasswordSyncHandler.class.getName()
                   + "," + SOAPRouter.HANDLER_SPML);
        params.put("spmlHandler", SpmlHandler.class.getName());
        SOAPRouter router = new SOAPRouter();
        // The router is started with no ServletContext.
        router.init(new ServletConfig() {
            public String getServletName() { return "rpcrouter"; }
            public ServletContext getServletContext() { return null; }
            public String getInitParameter(String name) { return (String)params.get(name); }
            public Enumeration getInitParameterNames() { return Collections.enumeration(params.keySet()); }
        });
        QueueConnection[] conn = new QueueConnection[1];
        try {
            QueueReceiver receiver = listen(conn);
            // In the XML, the ampersands of the JNDI settings are escaped as &amp;.
            String call = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
                + "<queuePasswordUpdate xmlns='urn:lighthouse'><JNDIProperties>" + JNDI.replace("&", "&amp;")
                + "</JNDIProperties><connectionFactory>QueueConnectionFactory</connectionFactory>"
                + "<queueName>passwordSync</queueName><sessionType>local</sessionType>"
                + "<jmsUser>agent</jmsUser><jmsPassword>Jms-789</jmsPassword><sessionToken>agent-token</sessionToken>"
                + "<resourceAccountId>jdoe</resourceAccountId></queuePasswordUpdate></soap:Body></soap:Envelope>";
            _sim.resetRequest();
            _sim.getRequest().setMethod("POST");
            _sim.getRequest().setContent("text/xml", call.getBytes("UTF-8"));
            router.service(_sim.getRequest(), _sim.getResponse());
            String answer = _sim.getResponse().getContent();
            // An ok status shows the router passed the call to the handler that queues it.
            assertTrue(answer, answer.contains(">ok</status>"));
            MapMessage msg = (MapMessage)receiver.receive(5000);
            // The queued message carries the account but not the JMS password or the session
            // token.
            assertEquals("jdoe", msg.getString("resourceAccountId"));
            assertFalse(msg.itemExists("jmsPassword"));
            assertFalse(msg.itemExists("sessionToken"));
        } finally {
            JmsUtil.closeConnection(conn[0]);
        }
    }

    @Test
    public void jmsPasswordSyncRejectsAnIncompleteRequest() throws Exception {
        // create=false makes the vm transport connect only to an existing broker named nobroker,
        // and this test starts none.
        String jndi = "java.naming.factory.initial=org.apache.activemq.jndi.ActiveMQInitialContextFactory;"
            + "java.naming.provider.url=vm://nobroker?create=false";
        String body = call(new PasswordSyncServlet(), "JNDIProperties", jndi,
                           "connectionFactory", "QueueConnectionFactory", "sessionType", "local",
                           "resourceAccountId", "jdoe", "resourcePassword", new EncryptedData("Changed-456").toString());
        // With no queueName, the servlet answers 400 and names the missing parameter in the body.
        assertEquals(HttpServletResponse.SC_BAD_REQUEST, _sim.getResponse().getStatus());
        assertTrue(body, body.contains("queueName"));
        // the broker the settings name is not running: nothing is queued
        body = call(new PasswordSyncServlet(), "JNDIProperties", jndi,
                    "connectionFactory", "QueueConnectionFactory", "queueName", "passwordSync", "sessionType", "local",
                    "resourceAccountId", "jdoe", "resourcePassword", new EncryptedData("Changed-456").toString());
        // With queueName given, the failed connection is also answered with 400, and the body
        // names the broker.
        assertEquals(body, HttpServletResponse.SC_BAD_REQUEST, _sim.getResponse().getStatus());
        assertTrue(body, body.contains("nobroker"));
    }
}
