package com.garrefen.rpc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Type;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.ui.editor.util.J2EESimulator;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Test;
import org.openspml.message.AddRequest;
import org.openspml.server.SOAPRouter;

/**
 * The SOAP user API and SPML 1.0: calls posted to openspml's SOAP router,
 * which hands them to SimpleRpcHandler (and through it to
 * GenericMessageHandler) or to SpmlHandler.
 */
public class SoapUserApiTest extends ProvisioningFixture {

    SOAPRouter _router;
    String _token;

    String call(String function, String... args) throws Exception {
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
        StringBuffer b = new StringBuffer("<").append(function).append(" xmlns='urn:lighthouse'>");
        if (_token != null)
            b.append("<sessionToken>").append(_token).append("</sessionToken>");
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
        sim.getRequest().setRequestURI("/servlet/rpcrouter");
        sim.getRequest().setContent("text/xml", b.toString().getBytes("UTF-8"));
        _router.service(sim.getRequest(), sim.getResponse());
        String answer = sim.getResponse().getContent();
        Matcher m = Pattern.compile("<sessionToken[^>]*>([^<]*)</sessionToken>").matcher(answer);
        if (m.find())
            _token = m.group(1);
        return answer;
    }

    @Test
    public void loginSearchSpmlAddAndLogout() throws Exception {
        String login = call("loginUser", "accountId", "tester", "password", "test-secret");
        assertTrue(login, _token != null);

        String found = call("searchObjects", "type", "User");
        assertTrue(found, found.contains("tester"));

        // SPML 1.0 through SpmlHandler, in the session of the login
        AddRequest add = new AddRequest();
        add.setIdentifier("cdoe");
        add.setObjectClass("User");
        add.setAttribute("password", "Secret-123");
        add.setOperationalAttribute("session", _token);
        String added = post(add.toXml());
        assertTrue(added, added.contains("success"));
        assertNotNull(_repo.get(Type.USER, "cdoe"));

        String out = call("logoutUser");
        assertTrue(out, !out.contains("<errors>"));
    }
}
