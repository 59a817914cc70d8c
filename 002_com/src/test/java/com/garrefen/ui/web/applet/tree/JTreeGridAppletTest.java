package com.garrefen.ui.web.applet.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.rpc.AccountTreeBrowserServlet;
import com.garrefen.rpc.ResourceTreeBrowserServlet;
import com.garrefen.session.Session;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.PageInformation;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.web.WebPagesFixture;
import com.garrefen.ui.web.resources.ResourceAppletTable;

import com.sun.net.httpserver.HttpServer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.AWTError;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.Test;

/**
 * The resource tree applet, hosted the way a browser hosted it: an
 * AppletStub and AppletContext giving the resources page's parameters, the
 * applet in a frame (it needs a display: DISPLAY=:99 under Xvfb), and the
 * tree-browser servlet answering its HTTP requests in the logged-in HTTP
 * session.
 */
public class JTreeGridAppletTest extends WebPagesFixture
{
    Session _session;

    /**
     * Logs in as the login page does: the browser's locale on the session,
     * the subject in the HTTP session and the session pooled.
     */
    @Override
    protected void login() throws Exception
    {
        _session = session();
        _session.setLocale(Locale.getDefault());
        LoginHelper.saveSubject(_sim.getSession(), _session);
        LoginHelper.poolSession(_session, _sim.getSession(), null);
    }

    /** The browser's part: the page's parameters, its address, its images. */
    static class Browser implements AppletStub, AppletContext
    {
        Map _params;
        URL _base;

        Browser(Map params, URL base)
        {
            _params = params;
            _base = base;
        }

        public boolean isActive() { return true; }
        public URL getDocumentBase() { return _base; }
        public URL getCodeBase() { return _base; }
        public String getParameter(String name) { return (String)_params.get(name.toUpperCase()); }
        public AppletContext getAppletContext() { return this; }
        public void appletResize(int width, int height) { }

        public AudioClip getAudioClip(URL url) { return null; }
        public Image getImage(URL url) { return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB); }
        public Applet getApplet(String name) { return null; }
        public Enumeration getApplets() { return Collections.emptyEnumeration(); }
        public void showDocument(URL url) { }
        public void showDocument(URL url, String target) { }
        public void showStatus(String status) { }
        public void setStream(String key, InputStream stream) { }
        public InputStream getStream(String key) { return null; }
        public Iterator getStreamKeys() { return Collections.emptyIterator(); }
    }

    /** The params of an applet tag, by upper-case name. */
    static Map appletParams(String html)
    {
        Map params = new HashMap();
        Matcher m = Pattern.compile("<param name=[\"']?([^\"'> ]+)[\"']? value=(?:\"([^\"]*)\"|'([^']*)')",
                                    Pattern.CASE_INSENSITIVE).matcher(html);
        while (m.find())
            params.put(m.group(1).toUpperCase(), (m.group(2) != null) ? m.group(2) : m.group(3));
        return params;
    }

    /** The row below the given one whose first column is the text. */
    static JTreeRow child(JTreeRow parent, String text)
    {
        for (JTreeRow r = parent.i_child; r != null; r = r.i_next) {
            if (r.contents != null && text.equals(r.contents[0]))
                return r;
        }
        return null;
    }

    /** A child appended after the last child was deleted stays in the tree. */
    @Test
    public void childAfterADeletedLastChildIsKept() throws Exception
    {
        Assume.assumeFalse("the grid needs a display", GraphicsEnvironment.isHeadless());
        JTreeGrid grid = new JTreeGrid(new String[] { "Name" }, false);
        grid.insertRoot("r", "R", null, -1, -1);
        grid.insertNewChild("r", "a", "A", null, -1, -1);
        grid.insertNewChild("r", "b", "B", null, -1, -1);
        grid.deleteRow((JTreeRow)grid.getRow("b"));
        grid.insertNewChild("r", "c", "C", null, -1, -1);
        assertEquals("r,a,c", grid.getAllItemIds(","));
    }

    /** A row inserted after the last child keeps its place when another child is appended. */
    @Test
    public void rowInsertedAfterTheLastChildIsKept() throws Exception
    {
        Assume.assumeFalse("the grid needs a display", GraphicsEnvironment.isHeadless());
        JTreeGrid grid = new JTreeGrid(new String[] { "Name" }, false);
        grid.insertRoot("r", "R", null, -1, -1);
        grid.insertNewChild("r", "a", "A", null, -1, -1);
        grid.insertNewNext("a", "b", "B", null, -1, -1);
        grid.insertNewChild("r", "c", "C", null, -1, -1);
        assertEquals("r,a,b,c", grid.getAllItemIds(","));
    }

    /** A row's text with an empty column and a single dollar sign keeps each value in its column. */
    @Test
    public void rowTextKeepsAnEmptyColumnAndADollarSign() throws Exception
    {
        Assume.assumeFalse("the grid needs a display", GraphicsEnvironment.isHeadless());
        JTreeGrid grid = new JTreeGrid(new String[] { "Name", "Email", "Budget" }, false);
        grid.insertRoot("r", "Ann$$$$US$500", null, -1, -1);
        assertEquals("US$500", grid.getRow("r").contents[2]);
    }

    /** A double click on a column's right divider fits the column to its widest cell. */
    @Test
    public void doubleClickOnADividerFitsTheColumnToItsCells() throws Exception
    {
        Assume.assumeFalse("the grid needs a display", GraphicsEnvironment.isHeadless());
        JTreeGrid grid = new JTreeGrid(new String[] { "Name", "Type" }, false);
        grid.setSize(400, 300);
        grid.initialize();
        grid.insertRoot("r", "R", null, -1, -1);
        JRow row = grid.getRow("r");
        row.setValues(new String[] { "R", "A type name wider than its header" });
        // the second column's divider is at 200 + 200
        grid.mouseMoved(new MouseEvent(grid, MouseEvent.MOUSE_MOVED, 0, 0, 400, 5, 0, false));
        grid.mouseClicked(new MouseEvent(grid, MouseEvent.MOUSE_CLICKED, 0, 0, 400, 5, 2, false));
        assertEquals(row.getPreferredWidth(1), grid.getColWidths()[1]);
    }

    /** An account without a name keeps its situation and resource in their columns. */
    @Test
    public void columnsAfterAnEmptyColumnKeepTheirPlaces() throws Exception
    {
        XMLDirective format = new XMLDirective();
        Directive node = new Directive("node");
        node.setParameter("id", "a");
        node.setParameter(AccountTreeBrowserServlet.SITUATION_ATTR, "Matched");
        node.setParameter(AccountTreeBrowserServlet.RESOURCE_ATTR, "Accounts");
        String line = format.serialize(node, AccountTreeBrowserServlet.userColAttrNames);
        String[] columns = (String[])format.deserialize(line, new Directive.ContextStack()).getParameter("columns");
        assertEquals("Matched", columns[1]);
        assertEquals("Accounts", columns[2]);
    }

    @Test
    public void appletShowsTheResourceTreeTheServletServes() throws Exception
    {
        Assume.assumeFalse("the applet needs a display", GraphicsEnvironment.isHeadless());
        Frame frame;
        try {
            frame = new Frame("Resources");
        }
        catch (AWTError e) {
            Assume.assumeNoException("no X server at DISPLAY", e);
            return;
        }

        // the servlet at its URL, in the logged-in HTTP session
        final ResourceTreeBrowserServlet servlet = new ResourceTreeBrowserServlet();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/servlet/resourcetreebrowser", exchange -> {
            Map map = new HashMap();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : (query != null) ? query.split("&") : new String[0]) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        new String[] { URLDecoder.decode(pair.substring(eq + 1), "UTF-8") });
            }
            byte[] body;
            synchronized (_sim) {
                _sim.resetRequest();
                _sim.getRequest().setMethod("GET");
                _sim.getRequest().setRequestURI(exchange.getRequestURI().getPath());
                _sim.getRequest().setParameters(map);
                try {
                    servlet.service(_sim.getRequest(), _sim.getResponse());
                }
                catch (Exception e) {
                    throw new java.io.IOException(e);
                }
                body = _sim.getResponse().getContent().getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            URL base = new URL("http://localhost:" + server.getAddress().getPort() + "/");

            // the resources page's applet, as the page writes it
            ResourceAppletTable table = new ResourceAppletTable();
            PageInformation pi = new PageInformation();
            pi.setBaseHrefURL(base.toString());
            table.setPageInformation(pi);
            _sim.resetRequest();
            _sim.getRequest().setRequestURI("/resources/list.jsp");
            table.generate(_sim.getSession(), _sim.getRequest(), _session, _sim.getResponse());
            RequestState state = new RequestState(_sim.getSession(), _sim.getRequest(), _sim.getResponse(), null, null);
            Map params = appletParams(table.getAppletHTML(state));
            assertEquals("servlet/resourcetreebrowser", params.get("GET_DOC"));

            // the browser starts the applet
            JTreeGridApplet applet = new JTreeGridApplet();
            applet.setStub(new Browser(params, base));
            frame.add(applet);
            frame.setSize(600, 300);
            applet.init();
            applet.start();
            frame.setVisible(true);

            // the root, opened as the page asks (OPEN0), holds the stand-in type
            JTreeGrid grid = (JTreeGrid)applet.grid;
            assertNotNull(grid.root);
            assertTrue(grid.root.opened);
            JTreeRow type = grid.root.i_child;
            assertNotNull("no resource types below the root", type);

            // opening the type fetches its resources from the servlet
            grid.openNode(type);
            JTreeRow accounts = child(type, "Accounts");
            assertNotNull("no Accounts below " + type.contents[0], accounts);
            assertEquals("Accounts", ResourceTreeBrowserServlet.unpackResource(new String(accounts.row_id)));
        }
        finally {
            frame.dispose();
            server.stop(0);
        }
    }
}
