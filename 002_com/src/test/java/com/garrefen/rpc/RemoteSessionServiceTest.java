/*
 * Runs the SOAP session service in process and reaches it over real HTTP on localhost. Before each
 * test, soap.xml and DeployedServices.xml are copied from the source web application into a
 * temporary webapp, and Apache SOAP's RPCRouterServlet is started over a proxy ServletContext. A
 * JDK HttpServer on a free port turns each exchange into a J2EESimulator request, passes it to the
 * router and copies the simulated response back. Tests reach that listener through url() in four
 * ways: directly with RemoteSession, with the console started with -host, with lh syslog -h, and
 * with the editor's SOAP login. If the web application folder is not found, the tests are skipped.
 */
package com.garrefen.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.server.Server;
import com.garrefen.session.GarrefenConsole;
import com.garrefen.session.RemoteSession;
import com.garrefen.ui.editor.lighthouse.ConnectionInfo;
import com.garrefen.ui.editor.lighthouse.Credentials;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;
import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.SyslogManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.soap.server.http.RPCRouterServlet;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The SOAP session service: RemoteSession calling RemoteSessionHandler
 * over HTTP through Apache SOAP's router, deployed as the web
 * application's WEB-INF/soap.xml and DeployedServices.xml say; the
 * console with -host and lh syslog -h use it the same way.
 */
public class RemoteSessionServiceTest extends ProvisioningFixture {

    /**
     * This stays null when startRouter skips before creating it, which is why stopListener checks
     * for null.
     */
    HttpServer _http;
    /**
     * The router is shared with the handler lambda, which calls it for every exchange.
     */
    RPCRouterServlet _router;

    /** The web application's folder in the source tree. */
    static File webapp() {
        // The search walks up from the working directory to the filesystem root, so the tests find
        // the web application whether they run from the module or from its parent.
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            for (String p : new String[] { "src/main/webapp", "002_com/src/main/webapp" }) {
                File f = new File(d, p);
                // The presence of DeployedServices.xml is what marks a folder as the web
                // application.
                if (new File(f, "WEB-INF/DeployedServices.xml").exists())
                    return f;
            }
        }
        // A null result makes startRouter skip the test through Assume.
        return null;
    }

    @Before
    public void startRouter() throws Exception {
        File source = webapp();
        // assumeNotNull skips the test rather than failing it when there is no web application.
        Assume.assumeNotNull(source);
        final File root = tmp.newFolder("webapp");
        // Only the two SOAP files are copied; getRealPath in the proxy resolves paths against this
        // temporary root.
        new File(root, "WEB-INF").mkdirs();
        for (String f : new String[] { "soap.xml", "DeployedServices.xml" })
            Util.writeFile(new File(root, "WEB-INF/" + f), Util.readFile(new File(source, "WEB-INF/" + f)));

        // This map backs getAttribute, setAttribute and removeAttribute, so whatever the router
        // stores in its context persists between requests.
        final Map attributes = new HashMap();
        final ServletContext context = (ServletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { ServletContext.class }, (proxy, method, args) -> {
                String m = method.getName();
                if (m.equals("getAttribute"))
                    return attributes.get(args[0]);
                if (m.equals("setAttribute"))
                    return attributes.put(args[0], args[1]);
                if (m.equals("removeAttribute"))
                    return attributes.remove(args[0]);
                if (m.equals("getRealPath"))
                    return new File(root, (String)args[0]).getPath();
                if (m.equals("getAttributeNames") || m.equals("getInitParameterNames"))
                    return Collections.enumeration(attributes.keySet());
                // Every other ServletContext method returns null.
                return null;
            });
        _router = new RPCRouterServlet();
        _router.init(new ServletConfig() {
            public String getServletName() { return "rpcrouter2"; }
            public ServletContext getServletContext() { return context; }
            public String getInitParameter(String name) {
                // ConfigFile is the one init parameter, and it points the router at the copied
                // soap.xml.
                return "ConfigFile".equals(name) ? new File(root, "WEB-INF/soap.xml").getPath() : null;
            }
            public Enumeration getInitParameterNames() {
                return Collections.enumeration(Collections.singletonList("ConfigFile"));
            }
        });

        // an HTTP listener on a free port of localhost that hands each post to the router
        _http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The handler copies the method, the path, the first value of each header and the body
        // with its content type into a fresh simulated request.
        _http.createContext("/", (HttpExchange ex) -> {
            try {
                J2EESimulator sim = new J2EESimulator();
                sim.getRequest().setMethod(ex.getRequestMethod());
                sim.getRequest().setRequestURI(ex.getRequestURI().getPath());
                for (String h : ex.getRequestHeaders().keySet())
                    sim.getRequest().setHeader(h, ex.getRequestHeaders().getFirst(h));
                sim.getRequest().setContent(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
                _router.service(sim.getRequest(), sim.getResponse());
                // The body is encoded as UTF-8 before the headers go out, because
                // sendResponseHeaders needs the exact byte length.
                byte[] body = sim.getResponse().getContent().getBytes("UTF-8");
                if (sim.getResponse().getContentType() != null)
                    ex.getResponseHeaders().set("Content-Type", sim.getResponse().getContentType());
                // The HTTP status is taken from whatever the router set on the simulated response.
                ex.sendResponseHeaders(sim.getResponse().getStatus(), body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            } catch (Exception e) {
                // Any failure becomes a 500 response, and -1 means no body.
                ex.sendResponseHeaders(500, -1);
            }
            // The exchange is closed on both paths.
            ex.close();
        });
        _http.start();
    }

    @After
    public void stopListener() {
        // The editor's Lighthouse state is shut down before the listener stops.
        Lighthouse.shutdown();
        if (_http != null)
            _http.stop(0);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, so the loop ends once it returns n <= 0.
        for (int n; (n = in.read(buf)) > 0; )
            b.write(buf, 0, n);
        return b.toByteArray();
    }

    String url() {
        // The port is the one HttpServer chose for port 0, and the path is the session servlet's
        // default.
        return "http://localhost:" + _http.getAddress().getPort() + RemoteSession.DEFAULT_SERVLET;
    }

    @Test
    public void remoteSessionLogsInReadsAndWritesObjects() throws Exception {
        RemoteSession s = new RemoteSession(url(), "tester", new EncryptedData("test-secret"));
        // Checkout over SOAP returns tester's own user; after it is changed and checked in, the
        // check reads the repository directly, not through the session.
        WSUser me = (WSUser)s.checkoutObject(Type.USER, "tester", null);
        assertNotNull(me);
        me.setEmail("tester@example.com");
        s.checkinObject(me, null);
        assertEquals("tester@example.com", ((WSUser)_repo.get(Type.USER, "tester")).getEmail());

        // The console command runs through the session, and its printed output comes back as a
        // string.
        String out = s.consoleCommand("listObjects User");
        assertTrue(out, out.contains("tester"));
        s.logout();

        // lh console -host: the console's session is a remote one, its commands go over SOAP
        File script = tmp.newFile("script");
        Util.writeFile(script, "getObject User tester\n");
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The console prints to System.out, so output is captured in a UTF-8 buffer and the
        // original stream is restored in finally even if the console throws.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            // -host makes the console use a remote session at url(); -p takes the path of the
            // fixture's password file, and -f the script to run.
            new GarrefenConsole().start(new String[] { "-host", url(), "-u", "tester", "-p", _pw.getPath(),
                "-f", script.getPath() });
        } finally {
            System.setOut(saved);
        }
        assertTrue(bytes.toString("UTF-8"), bytes.toString("UTF-8").contains("tester@example.com"));

        // lh syslog -h: the records the server wrote, read through the remote session
        SyslogManager.getLogger(Component.REPOSITORY).error("RSTEST1", "RP_TEST_KEY");
        Server.getServer().shutdown();
        // Unlike the console, lh syslog gets the password itself rather than the file holding it.
        out = lh("syslog", "-h", url(), "-u", "tester", "-p", "test-secret", "-d", "0");
        assertTrue(out, out.contains("RSTEST1"));
    }

    /**
     * The editor's SOAP connection: the login refuses a wrong password. Runs on a display (Xvfb
     * on a server), since the login shows its progress.
     */
    @Test(timeout = 120000)
    public void anEditorSoapLoginChecksThePassword() throws Exception {
        Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
        ConnectionInfo soap = new ConnectionInfo.SOAPConnectionInfo(url());
        // The correct password returns normally, while the wrong one below must throw
        // GarrefenException.
        Lighthouse.testConnection(null, new Credentials("tester", new EncryptedData("test-secret")), soap);
        try {
            Lighthouse.testConnection(null, new Credentials("tester", new EncryptedData("wrong")), soap);
            fail("a wrong password was accepted");
        }
        catch (GarrefenException expected) {
        }
    }
}
