/*
 * Runs the register command against a local HTTP server that records each URL-encoded form it is
 * posted and answers with the status held in _status. Before each test, the home property is set
 * to a new temporary folder, and the registration URL setting is pointed at the server's port.
 * After each test, the setting is cleared and the server is stopped. The tests check the form
 * fields and printed line, reuse of the instance URN, and that a refused post fails while the last
 * registration is kept.
 */
package com.garrefen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Constants;
import com.garrefen.object.ReleaseConstants;
import com.garrefen.util.Command;
import com.garrefen.util.GarrefenProperties;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * lh register posts the registration of this instance to the service the
 * setting names; here a stand-in on localhost that records the forms it
 * gets and answers with the status the test sets.
 */
public class ProductRegistratorTest {

    /**
     * Gives each test a new folder as the home directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    HttpServer _service;
    /**
     * Synchronized because the handler adds forms on the server's thread while the test reads
     * them.
     */
    List _forms = Collections.synchronizedList(new ArrayList());
    int _status = 200;

    @Before
    public void standIn() throws Exception {
        System.setProperty(Constants.GARREFEN_HOME, tmp.getRoot().getPath());
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        _service = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        _service.createContext("/register", exchange -> {
            Map form = new HashMap();
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // Splits the body into key=value pairs and URL-decodes both sides; a later duplicate
            // key overwrites an earlier one.
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            _forms.add(form);
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(_status, -1);
            exchange.close();
        });
        _service.start();
        GarrefenProperties.setProperty(ProductRegistrator.URL_PROPERTY,
                                       "http://localhost:" + _service.getAddress().getPort() + "/register");
    }

    @After
    public void stop() {
        // Cleared so that later code does not post to a server that has stopped.
        GarrefenProperties.setProperty(ProductRegistrator.URL_PROPERTY, null);
        _service.stop(0);
    }

    /**
     * Captures what the command prints to System.out and returns it as text; the finally block
     * restores the real stream even if run throws.
     */
    static String lh(String... args) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            new Command().run(args);
        } finally {
            System.setOut(saved);
        }
        return bytes.toString("UTF-8");
    }

    @Test
    public void registerSendsTheProductAndRegistersTheSameInstanceAgain() throws Exception {
        String out = lh("register");
        // One register run posts exactly one form.
        assertEquals(1, _forms.size());
        Map form = (Map)_forms.get(0);
        assertEquals(ReleaseConstants.VERSION.getProductName(), form.get("productName"));
        assertEquals(ReleaseConstants.VERSION.getVersion(), form.get("productVersion"));
        String urn = (String)form.get("instanceURN");
        // The printed line quotes the URN and timestamp that were sent in the form.
        assertTrue(out, out.contains("instance " + urn + " registered at " + form.get("timestamp")));

        lh("register");
        // A second run sends the same instance URN, so the instance keeps its identity between
        // runs.
        assertEquals(urn, ((Map)_forms.get(1)).get("instanceURN"));
    }

    @Test
    public void aRefusedRegistrationFailsAndKeepsTheLastOne() throws Exception {
        lh("register");
        ProductRegistrator reg = new ProductRegistrator();
        // A new registrator reads back the registration kept by the run above.
        String first = reg.getRegistered();
        assertNotNull(first);

        _status = 503;
        StringWriter text = new StringWriter();
        // With 503 answered, run returns 1 and writes the refused status to the given writer.
        assertEquals(1, ProductRegistrator.run(new String[0], new PrintWriter(text, true)));
        assertTrue(text.toString(), text.toString().contains("answered 503"));
        // The failed attempt did not replace the registration kept from the first run.
        assertEquals(first, new ProductRegistrator().getRegistered());
    }
}
