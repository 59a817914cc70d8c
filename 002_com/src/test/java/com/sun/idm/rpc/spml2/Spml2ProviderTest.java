package com.sun.idm.rpc.spml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.util.Util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openspml.v2.msg.spml.ListTargetsRequest;
import org.openspml.v2.msg.spml.ListTargetsResponse;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.transport.RPCRouterServlet;

/**
 * The SPML 2.0 provider as a client reaches it: SOAP envelopes posted to
 * the toolkit's receiving servlet, which hands them to UberExecutor and
 * the executors the SPML2 configuration names; then the outbound client
 * over HTTP.
 */
public class Spml2ProviderTest extends ProvisioningFixture {

    static final String SPML = "urn:oasis:names:tc:SPML:2:0";
    static final String DSML = "urn:oasis:names:tc:DSML:2:0:core";

    RPCRouterServlet _servlet;
    String _token;

    /** The access log's folder: the provider reads its configuration once. */
    @ClassRule
    public static TemporaryFolder LOGS = new TemporaryFolder();

    @Before
    public void importSpml2Objects() throws Exception {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/spml2.xml");
        Configuration c = (Configuration)_repo.checkout(Type.CONFIGURATION, "SPML2", "test");
        ((GenericObject)c.getExtension()).put("AccessLogPath", new File(LOGS.getRoot(), "spml2.log").getPath());
        _repo.checkin(c, "test");
    }

    RPCRouterServlet servlet() throws Exception {
        if (_servlet == null) {
            _servlet = new RPCRouterServlet();
            _servlet.init(new ServletConfig() {
                public String getServletName() { return "openspml2"; }
                public ServletContext getServletContext() { return null; }
                public String getInitParameter(String name) {
                    return "SpmlExecutor".equals(name) ? UberExecutor.class.getName() : null;
                }
                public Enumeration getInitParameterNames() {
                    return Collections.enumeration(Collections.singletonList("SpmlExecutor"));
                }
            });
        }
        return _servlet;
    }

    /** Posts one SPML request in a SOAP envelope and returns the body of the answer. */
    String post(String request) throws Exception {
        J2EESimulator sim = new J2EESimulator();
        sim.getRequest().setMethod("POST");
        sim.getRequest().setRequestURI("/servlet/openspml2");
        String envelope = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
            + request + "</soap:Body></soap:Envelope>";
        sim.getRequest().setContent("text/xml", envelope.getBytes("UTF-8"));
        servlet().service(sim.getRequest(), sim.getResponse());
        String answer = sim.getResponse().getContent();
        Matcher m = Pattern.compile("<openspml:operationalNameValuePair[^>]*name=\"session\"[^>]*value=\"([^\"]*)\"").matcher(answer);
        if (m.find())
            _token = m.group(1);
        return answer;
    }

    /** The session token of the last answer, as an operational attribute. */
    String token() {
        return "<openspml:operationalNameValuePair xmlns:openspml='urn:org:openspml:v2:util:xml' name='session' value='"
            + _token + "'/>";
    }

    String login() throws Exception {
        return post("<listTargetsRequest xmlns='" + SPML + "' requestID='lt1'>"
            + "<openspml:operationalNameValuePair xmlns:openspml='urn:org:openspml:v2:util:xml' name='accountId' value='tester'/>"
            + "<openspml:operationalNameValuePair xmlns:openspml='urn:org:openspml:v2:util:xml' name='password' value='test-secret'/>"
            + "</listTargetsRequest>");
    }

    static String attr(String name, String value) {
        return "<dsml:attr xmlns:dsml='" + DSML + "' name='" + name + "'><dsml:value>" + value + "</dsml:value></dsml:attr>";
    }

    static String replace(String name, String value) {
        return "<dsml:modification xmlns:dsml='" + DSML + "' name='" + name + "' operation='replace'><dsml:value>"
            + value + "</dsml:value></dsml:modification>";
    }

    String add(String accountId, String email) throws Exception {
        return post("<addRequest xmlns='" + SPML + "' requestID='a-" + accountId + "' targetID='spml2-DSML-Target'>"
            + token() + "<data>" + attr("objectclass", "spml2Person") + attr("accountId", accountId)
            + attr("email", email) + attr("password", "Secret-123") + "</data></addRequest>");
    }

    String lookup(String id) throws Exception {
        return post("<lookupRequest xmlns='" + SPML + "' returnData='data'>" + token()
            + "<psoID ID='" + id + "' targetID='spml2-DSML-Target'/></lookupRequest>");
    }

    static String psoId(String answer) {
        Matcher m = Pattern.compile("<psoID[^>]*\\sID=\"([^\"]*)\"").matcher(answer);
        assertTrue(answer, m.find());
        return m.group(1);
    }

    @Test
    public void requestsThroughTheReceivingServlet() throws Exception {
        String targets = login();
        assertTrue(targets, targets.contains("status=\"success\""));
        assertTrue(targets, targets.contains("targetID=\"spml2-DSML-Target\""));
        assertNotNull(targets, _token);

        String added = add("jdoe", "jdoe@example.com");
        assertTrue(added, added.contains("status=\"success\""));
        String id = psoId(added);
        assertTrue(id, id.startsWith("spml2Person:"));
        assertNotNull(_repo.get(Type.USER, "jdoe"));

        String modified = post("<modifyRequest xmlns='" + SPML + "' returnData='data'>" + token()
            + "<psoID ID='" + id + "' targetID='spml2-DSML-Target'/>"
            + "<modification>" + replace("email", "john@example.com") + "</modification>"
            + "</modifyRequest>");
        assertTrue(modified, modified.contains("status=\"success\""));

        String found = lookup(id);
        assertTrue(found, found.contains("status=\"success\""));
        assertTrue(found, found.contains(">jdoe</dsml:value>"));

        String deleted = post("<deleteRequest xmlns='" + SPML + "'>" + token()
            + "<psoID ID='" + id + "' targetID='spml2-DSML-Target'/></deleteRequest>");
        assertTrue(deleted, deleted.contains("status=\"success\""));

        // the access log has each request and its response
        String log = "";
        for (File f : LOGS.getRoot().listFiles())
            log += Util.readFile(f);
        assertTrue(log, log.contains("a-jdoe"));

        // batch, search, suspend and active
        id = psoId(add("asmith", "asmith@example.com"));

        String batch = post("<spmlbatch:batchRequest xmlns:spmlbatch='urn:oasis:names:tc:SPML:2:0:batch' xmlns='" + SPML
            + "' processing='sequential' onError='exit'>" + token()
            + "<addRequest targetID='spml2-DSML-Target'>" + token() + "<data>" + attr("objectclass", "spml2Person")
            + attr("accountId", "bjones") + attr("password", "Secret-123") + "</data></addRequest>"
            + "<lookupRequest>" + token() + "<psoID ID='" + id + "'/></lookupRequest>"
            + "</spmlbatch:batchRequest>");
        assertTrue(batch, batch.contains("status=\"success\""));
        assertNotNull(_repo.get(Type.USER, "bjones"));

        found = post("<spmlsearch:searchRequest xmlns:spmlsearch='urn:oasis:names:tc:SPML:2:0:search' returnData='identifier'>"
            + token() + "<spmlsearch:query targetID='spml2-DSML-Target'/></spmlsearch:searchRequest>");
        assertTrue(found, found.contains("status=\"success\""));
        assertTrue(found, found.contains(id.substring(id.indexOf(':') + 1)));

        String suspended = post("<spmlsuspend:suspendRequest xmlns:spmlsuspend='urn:oasis:names:tc:SPML:2:0:suspend' xmlns='" + SPML + "'>"
            + token() + "<psoID ID='" + id + "'/></spmlsuspend:suspendRequest>");
        assertTrue(suspended, suspended.contains("status=\"success\""));
        String active = post("<spmlsuspend:activeRequest xmlns:spmlsuspend='urn:oasis:names:tc:SPML:2:0:suspend' xmlns='" + SPML + "'>"
            + token() + "<psoID ID='" + id + "'/></spmlsuspend:activeRequest>");
        assertTrue(active, active.contains("active=\"false\""));

        // a request run asynchronously, as the SPML2Request task, and its status
        String pending = post("<addRequest xmlns='" + SPML + "' requestID='async-1' executionMode='asynchronous' targetID='spml2-DSML-Target'>"
            + token() + "<data>" + attr("objectclass", "spml2Person") + attr("accountId", "dlee") + "</data></addRequest>");
        assertTrue(pending, pending.contains("status=\"pending\""));
        String status = null;
        for (int i = 0; i < 100 && _repo.getIfExists(Type.USER, "dlee") == null; i++)
            Thread.sleep(200);
        for (int i = 0; i < 50; i++) {
            status = post("<spmlasync:statusRequest xmlns:spmlasync='urn:oasis:names:tc:SPML:2:0:async' xmlns='" + SPML
                + "' asyncRequestID='async-1' returnResults='true'>" + token() + "</spmlasync:statusRequest>");
            if (status.contains("addResponse"))
                break;
            Thread.sleep(200);
        }
        assertNotNull(_repo.get(Type.USER, "dlee"));
        assertTrue(status, status.contains("addResponse") && status.contains("status=\"success\""));

        // the outbound client over HTTP: it logs in and carries the session token on
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", (HttpExchange ex) -> {
            try {
                J2EESimulator sim = new J2EESimulator();
                sim.getRequest().setMethod("POST");
                sim.getRequest().setContent("text/xml", ex.getRequestBody().readAllBytes());
                servlet().service(sim.getRequest(), sim.getResponse());
                byte[] body = sim.getResponse().getContent().getBytes("UTF-8");
                ex.sendResponseHeaders(sim.getResponse().getStatus(), body.length);
                ex.getResponseBody().write(body);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            }
            ex.close();
        });
        http.start();
        try {
            SessionAwareSpml2Client client = new SessionAwareSpml2Client(
                "http://localhost:" + http.getAddress().getPort() + "/servlet/openspml2");
            ListTargetsResponse ltr = client.login("tester", "test-secret");
            assertEquals("spml2-DSML-Target", ltr.getTargets()[0].getTargetID());
            Response again = client.send(new ListTargetsRequest());
            assertEquals(StatusCode.SUCCESS, again.getStatus());
        } finally {
            http.stop(0);
        }
    }
}
