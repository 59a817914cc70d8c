package com.sun.idm.rpc.spml2;

import static org.junit.Assert.assertTrue;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.ui.editor.util.J2EESimulator;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import org.openspml.v2.transport.RPCRouterServlet;

/**
 * The SPML 2.0 provider as a client reaches it: the objects of
 * sample/spml2.xml in the repository, and SOAP envelopes posted to the
 * toolkit's receiving servlet, which hands them to UberExecutor and the
 * executors the SPML2 configuration names. The provider reads its
 * configuration at the first request of a process and follows its changes
 * while that server runs: a test that needs other settings is a class of
 * its own.
 */
public abstract class Spml2Fixture extends ProvisioningFixture {

    static final String SPML = "urn:oasis:names:tc:SPML:2:0";
    static final String DSML = "urn:oasis:names:tc:DSML:2:0:core";
    static final String PASS = "urn:oasis:names:tc:SPML:2:0:password";
    static final String SEARCH = "urn:oasis:names:tc:SPML:2:0:search";
    static final String BULK = "urn:oasis:names:tc:SPML:2:0:bulk";
    static final String ASYNC = "urn:oasis:names:tc:SPML:2:0:async";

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
        return add(accountId, email, "Secret-123");
    }

    String add(String accountId, String email, String password) throws Exception {
        return post("<addRequest xmlns='" + SPML + "' requestID='a-" + accountId + "' targetID='spml2-DSML-Target'>"
            + token() + "<data>" + attr("objectclass", "spml2Person") + attr("accountId", accountId)
            + attr("email", email) + attr("password", password) + "</data></addRequest>");
    }

    /** A password request (set, validate, reset, expire) on a PSO, with the password when given. */
    String password(String request, String id, String password) throws Exception {
        return post("<" + request + " xmlns='" + PASS + "'>" + token() + "<psoID xmlns='" + SPML + "' ID='" + id + "'/>"
            + ((password != null) ? "<password>" + password + "</password>" : "") + "</" + request + ">");
    }

    /** A search query of the users whose account id starts with prefix. */
    static String query(String prefix) {
        return "<query xmlns='" + SEARCH + "' targetID='spml2-DSML-Target'><dsml:filter xmlns:dsml='" + DSML + "'>"
            + "<dsml:substrings name='accountId'><dsml:initial>" + prefix + "</dsml:initial></dsml:substrings>"
            + "</dsml:filter></query>";
    }

    /** A search query of the users of these account ids (one the repository answers alone). */
    static String query(String[] accountIds) {
        StringBuffer b = new StringBuffer("<query xmlns='" + SEARCH + "' targetID='spml2-DSML-Target'><dsml:filter xmlns:dsml='"
            + DSML + "'><dsml:or>");
        for (int i = 0; i < accountIds.length; i++)
            b.append("<dsml:equalityMatch name='accountId'><dsml:value>").append(accountIds[i]).append("</dsml:value></dsml:equalityMatch>");
        return b.append("</dsml:or></dsml:filter></query>").toString();
    }

    static String iterator(String answer) {
        Matcher m = Pattern.compile("<spmlsearch:iterator[^>]*\\sID=\"([^\"]*)\"").matcher(answer);
        return m.find() ? m.group(1) : null;
    }

    static int count(String answer, String what) {
        int n = 0;
        for (int i = answer.indexOf(what); i >= 0; i = answer.indexOf(what, i + 1))
            n++;
        return n;
    }

    WSUser user(String name) throws Exception {
        return (WSUser)_repo.getIfExists(Type.USER, name);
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
}
