/*
 * Posts SOAP calls straight into openspml's SOAPRouter, configured with SimpleRpcHandler and SPML
 * handlers; one test goes over HTTP instead. call() builds the function element from name and
 * value pairs, and post() wraps it in an envelope, runs the router and keeps any sessionToken the
 * answer holds in _token. Every later call() and spml() sends that token, so calls that need a
 * session only work after loginUser. The tests cover login, search, create, update and delete with
 * unlink and auditing, refusal of duplicates, account policy questions asked without a session,
 * SPML single, batch and asynchronous requests, and the SPML browser's client.
 */
package com.garrefen.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.policy.LighthouseAccountPolicy;
import com.garrefen.policy.PolicyManager;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.util.GarrefenProperties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Test;
import org.openspml.client.LighthouseClient;
import org.openspml.message.AddRequest;
import org.openspml.message.BatchRequest;
import org.openspml.message.DeleteRequest;
import org.openspml.message.ModifyRequest;
import org.openspml.message.Schema;
import org.openspml.message.SchemaRequest;
import org.openspml.message.SchemaResponse;
import org.openspml.message.SearchRequest;
import org.openspml.message.SpmlRequest;
import org.openspml.message.StatusRequest;
import org.openspml.server.SOAPRouter;

/**
 * The SOAP user API and SPML 1.0: calls posted to openspml's SOAP router,
 * which hands them to SimpleRpcHandler (and through it to
 * GenericMessageHandler) or to SpmlHandler; and the SPML browser's client
 * over HTTP.
 */
public class SoapUserApiTest extends ProvisioningFixture {

    /**
     * The first call() builds the router and later calls reuse it; the HTTP handler in
     * theSpmlBrowsersClientOverHttp depends on that test's earlier call().
     */
    SOAPRouter _router;
    /**
     * This holds the token from the latest answer that had one, and it stays null until a login
     * answer provides it.
     */
    String _token;

    String call(String function, String... args) throws Exception {
        // The router is initialised only once per test instance.
        if (_router == null) {
            final Map params = new HashMap();
            params.put("handlers", SimpleRpcHandler.class.getName() + "," + SOAPRouter.HANDLER_SPML);
            params.put("spmlHandler", SpmlHandler.class.getName());
            _router = new SOAPRouter();
            _router.init(new ServletConfig() {
                public String getServletName() { return "rpcrouter"; }
                public ServletContext getServletContext() { return null; }
                public String getInitParameter(String name) { return (String)params.get(name); }
                public Enumeration getInitParameterNames() { return Collections.enumeration(params.keySet()); }
            });
        }
        // For example, with no token, call("loginUser", "accountId", "tester") builds <loginUser
        // xmlns='urn:lighthouse'><accountId>tester</accountId></loginUser>; a known token goes
        // first, inside the element.
        StringBuffer b = new StringBuffer("<").append(function).append(" xmlns='urn:lighthouse'>");
        if (_token != null)
            b.append("<sessionToken>").append(_token).append("</sessionToken>");
        // A trailing name without a value is dropped.
        for (int i = 0; i + 1 < args.length; i += 2)
            b.append('<').append(args[i]).append('>').append(args[i + 1]).append("</").append(args[i]).append('>');
        b.append("</").append(function).append(">");
        return post(b.toString());
    }

    /** Posts a message in a SOAP envelope to the router. */
    String post(String message) throws Exception {
        StringBuffer b = new StringBuffer("<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>");
        b.append(message).append("</soap:Body></soap:Envelope>");
        J2EESimulator sim = new J2EESimulator();
        sim.getRequest().setMethod("POST");
        // The URI matches the path that the client uses over HTTP.
        sim.getRequest().setRequestURI("/servlet/rpcrouter");
        sim.getRequest().setContent("text/xml", b.toString().getBytes("UTF-8"));
        _router.service(sim.getRequest(), sim.getResponse());
        String answer = sim.getResponse().getContent();
        // The pattern takes the text of the first sessionToken element, with or without
        // attributes; for example <sessionToken>abc</sessionToken> gives abc. An answer with no
        // token leaves the previous one in place.
        Matcher m = Pattern.compile("<sessionToken[^>]*>([^<]*)</sessionToken>").matcher(answer);
        if (m.find())
            _token = m.group(1);
        return answer;
    }

    @Test
    public void loginSearchUsersAndLogout() throws Exception {
        String login = call("loginUser", "accountId", "tester", "password", "test-secret");
        // post() has taken the token from the login answer.
        assertTrue(login, _token != null);

        String found = call("searchObjects", "type", "User");
        assertTrue(found, found.contains("tester"));

        // a user made, changed and deleted; the making audited under its SPML request ID
        GarrefenProperties.setProperty("soap.auditlog", "true");
        // Auditing is switched on only around createUser, and spmlRequestID ties the audit record
        // to req-1 so it can be looked up below.
        String made = call("createUser", "accountId", "edoe", "password", "Secret-123", "email", "edoe@example.com",
                           "spmlRequestID", "req-1");
        GarrefenProperties.setProperty("soap.auditlog", "false");
        assertTrue(made, !made.contains("<errors>"));
        assertEquals("edoe@example.com", ((WSUser)_repo.get(Type.USER, "edoe")).getEmail());
        // The record is found by its request id and shows the create of edoe started by tester,
        // the session's user.
        String audit = call("auditlog", "requestId", "req-1");
        assertTrue(audit, audit.contains(">Create</operation>") && audit.contains(">edoe</userid>")
                   && audit.contains(">tester</startedBy>"));
        String changed = call("updateUser", "accountId", "edoe", "email", "ed@example.com");
        assertTrue(changed, !changed.contains("<errors>"));
        assertEquals("ed@example.com", ((WSUser)_repo.get(Type.USER, "edoe")).getEmail());
        String deleted = call("deleteUser", "accountId", "edoe");
        assertTrue(deleted, !deleted.contains("<errors>"));
        assertNull(_repo.getIfExists(Type.USER, "edoe"));

        // an unlinked account stays on its resource; the user no longer has it
        createUser("fdoe", "Fred", "Secret-123");
        // unlink keeps fdoe's account on resource Accounts while the user itself is deleted.
        String unlinked = call("deleteUser", "accountId", "fdoe", "accounts", "Accounts", "unlink", "Accounts");
        assertTrue(unlinked, !unlinked.contains("<errors>"));
        // The resource still holds fdoe's account, yet the user no longer has resource info for
        // Accounts.
        assertTrue(accounts().containsKey("fdoe/"));
        assertNull(((WSUser)_repo.get(Type.USER, "fdoe")).getResourceInfo("Accounts"));

        String out = call("logoutUser");
        assertTrue(out, !out.contains("<errors>"));
    }

    @Test
    public void creatingAnExistingUserIsRefused() throws Exception {
        call("loginUser", "accountId", "tester", "password", "test-secret");
        call("createUser", "accountId", "edoe", "password", "Secret-123", "email", "edoe@example.com");
        // The second create is refused with this message, and the checks below show the first
        // user's email and password were left unchanged.
        String again = call("createUser", "accountId", "edoe", "password", "Other-456", "email", "other@example.com");
        assertTrue(again, again.contains("User edoe already exists."));
        WSUser edoe = (WSUser)_repo.get(Type.USER, "edoe");
        assertEquals("edoe@example.com", edoe.getEmail());
        assertEquals("Secret-123", edoe.getPassword().decryptToString());
    }

    /** Without a session: the questions of the account policy. */
    @Test
    public void authenticationQuestionsWithoutASession() throws Exception {
        Policy account = new Policy();
        account.setName("Default Lighthouse Account Policy");
        account.setImplementation(LighthouseAccountPolicy.class.getName());
        List questions = new ArrayList();
        questions.add(new LighthouseAccountPolicy.Question("color", "Favourite colour?"));
        account.setPolicyAttribute(LighthouseAccountPolicy.ATT_QUESTIONS, questions);
        // The policy is stored under the id PolicyManager uses for the default account policy, by
        // adding an id attribute to its XML.
        _repo.add(PersistentObject.create(account.toXml().replace(
            "<Policy ", "<Policy id='" + PolicyManager.DEFAULT_LIGHTHOUSE_ACCOUNT_POLICY + "' ")), "test");
        // This test never logs in, so _token is null and the call goes without a session.
        String asked = call("getAuthenticationQuestions", "accountId", "tester");
        assertTrue(asked, asked.contains("Favourite colour?") && !asked.contains("<errors>"));
    }

    /** An SPML 1.0 request in the session of the login. */
    String spml(SpmlRequest request) throws Exception {
        // SPML carries the token as the session operational attribute, not as a sessionToken
        // element.
        request.setOperationalAttribute("session", _token);
        return post(request.toXml());
    }

    /**
     * This is the result attribute that a successful SPML response carries.
     */
    static final String SUCCESS = "result='urn:oasis:names:tc:SPML:1:0#success'";

    @Test
    public void spmlRequestsThroughSpmlHandler() throws Exception {
        call("loginUser", "accountId", "tester", "password", "test-secret");

        AddRequest add = new AddRequest();
        add.setIdentifier("cdoe");
        add.setObjectClass("User");
        add.setAttribute("password", "Secret-123");
        add.setAttribute("email", "cdoe@example.com");
        add.setAttribute("lastname", "Doe");
        String added = spml(add);
        assertTrue(added, added.contains(SUCCESS));
        assertNotNull(_repo.get(Type.USER, "cdoe"));

        ModifyRequest modify = new ModifyRequest();
        modify.setIdentifier("cdoe");
        modify.addModification("email", "carl@example.com");
        String modified = spml(modify);
        assertTrue(modified, modified.contains(SUCCESS));
        assertEquals("carl@example.com", ((WSUser)_repo.get(Type.USER, "cdoe")).getEmail());

        SearchRequest search = new SearchRequest();
        // A search with only a returned attribute and no conditions finds every user, including
        // cdoe with the modified email.
        search.addAttribute("email");
        String found = spml(search);
        assertTrue(found, found.contains(SUCCESS) && found.contains("<spml:id>cdoe</spml:id>")
                   && found.contains("carl@example.com"));
        // a search on attributes finds the users that have their values
        search.addCondition("email", "carl@example.com");
        search.addCondition("lastname", "Doe");
        // tester lacks these values, so only cdoe is found.
        found = spml(search);
        assertTrue(found, found.contains("<spml:id>cdoe</spml:id>") && !found.contains("<spml:id>tester</spml:id>"));

        // a batch: its requests one after another
        AddRequest add2 = new AddRequest();
        add2.setIdentifier("ddoe");
        add2.setObjectClass("User");
        add2.setAttribute("password", "Secret-123");
        ModifyRequest modify2 = new ModifyRequest();
        modify2.setIdentifier("ddoe");
        modify2.addModification("email", "ddoe@example.com");
        BatchRequest batch = new BatchRequest();
        batch.addRequest(add2);
        batch.addRequest(modify2);
        String done = spml(batch);
        // The batch answers success overall and for the modify as well, which works only because
        // the add ran first and created ddoe.
        assertTrue(done, done.contains(SUCCESS) && done.contains("<spml:modifyResponse " + SUCCESS));
        assertEquals("ddoe@example.com", ((WSUser)_repo.get(Type.USER, "ddoe")).getEmail());

        DeleteRequest delete = new DeleteRequest();
        delete.setIdentifier("cdoe");
        String deleted = spml(delete);
        assertTrue(deleted, deleted.contains(SUCCESS));
        assertNull(_repo.getIfExists(Type.USER, "cdoe"));
        // there is nothing left to delete
        deleted = spml(delete);
        // Deleting a user that no longer exists answers noSuchIdentifier.
        assertTrue(deleted, deleted.contains("noSuchIdentifier"));
    }

    @Test
    public void spmlAsynchronousRequestRunsAsATask() throws Exception {
        // The sample SPML configuration is imported first, which this asynchronous request relies
        // on.
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/spml.xml");
        call("loginUser", "accountId", "tester", "password", "test-secret");
        AddRequest add = new AddRequest();
        add.setIdentifier("adoe");
        add.setObjectClass("User");
        add.setAttribute("password", "Secret-123");
        // The request id is what the status request below asks about.
        add.setRequestId("async-1");
        add.setAsynchronous(true);
        String done = spml(add);
        // An asynchronous add answers pending at once instead of success.
        assertTrue(done, done.contains("#pending"));
        StatusRequest status = new StatusRequest();
        status.setRequestId("async-1");
        // Polling stops at success or after 100 tries 100 ms apart, about ten seconds in all.
        for (int i = 0; i < 100 && !done.contains(SUCCESS); i++) {
            Thread.sleep(100);
            done = spml(status);
        }
        assertTrue(done, done.contains(SUCCESS));
        assertNotNull(_repo.get(Type.USER, "adoe"));
    }

    /**
     * The client of the SPML browser (lh spml) over HTTP: it logs in,
     * reads the schema of sample/spml.xml and keeps a user.
     */
    @Test
    public void theSpmlBrowsersClientOverHttp() throws Exception {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/spml.xml");
        // This is the test's first call(), so it is the one that creates _router for the handler
        // below.
        call("logoutUser");
        // Port 0 lets the system pick a free port, which the client URL reads back.
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", (HttpExchange ex) -> {
            try {
                J2EESimulator sim = new J2EESimulator();
                sim.getRequest().setMethod("POST");
                sim.getRequest().setRequestURI(ex.getRequestURI().getPath());
                for (String h : ex.getRequestHeaders().keySet())
                    sim.getRequest().setHeader(h, ex.getRequestHeaders().getFirst(h));
                // The raw body and its content type are passed on as they came.
                sim.getRequest().setContent(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
                _router.service(sim.getRequest(), sim.getResponse());
                byte[] body = sim.getResponse().getContent().getBytes("UTF-8");
                // The answer is always sent as UTF-8 XML.
                ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                ex.sendResponseHeaders(sim.getResponse().getStatus(), body.length);
                ex.getResponseBody().write(body);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            }
            // Closing the exchange ends the response on both paths.
            ex.close();
        });
        http.start();
        try {
            LighthouseClient client = new LighthouseClient();
            // The client posts to the router path on the listener's port and logs in itself with
            // the user and password set here.
            client.setUrl("http://localhost:" + http.getAddress().getPort() + "/servlet/rpcrouter");
            client.setUser("tester");
            client.setPassword("test-secret");

            SchemaResponse schema = (SchemaResponse)client.request(new SchemaRequest());
            // The first schema returned should define the user object class.
            Schema s = (Schema)schema.getSchemas().get(0);
            assertNotNull(s.getObjectClassDefinition("user"));

            Map atts = new HashMap();
            atts.put("password", "Secret-123");
            atts.put("email", "bdoe@example.com");
            client.createUser("bdoe", atts);
            // The user is read back through the client, and after deleteUser the check goes to the
            // repository directly.
            assertEquals("bdoe@example.com", client.getUser("bdoe").get("email"));
            client.deleteUser("bdoe", null);
            assertNull(_repo.getIfExists(Type.USER, "bdoe"));
        } finally {
            // stop(0) closes the listener without waiting for open exchanges.
            http.stop(0);
        }
    }
}
