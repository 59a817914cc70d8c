/*
 * Finds the servlet class that the web application's web.xml maps to the snapshot download URL and
 * creates it by reflection. It profiles one page request through RequestTimingFilter, requests a
 * snapshot and takes its GUID from the agent's next execution state. get() calls the servlet with
 * a simulated request and a proxy response that records the status and the bytes written. The
 * downloaded bytes are parsed back into a Snapshot, and a second download with the same GUID must
 * give 404.
 */
package com.sun.idm.profiler.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.util.Util;
import com.sun.idm.profiler.common.HttpServletRequestLocation;
import com.sun.idm.profiler.common.ProfilerExecutionState;
import com.sun.idm.profiler.common.ProfilerOptions;
import com.sun.idm.profiler.common.Snapshot;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;
import com.sun.idm.profiler.instrumentation.RequestTimingFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import org.junit.Assume;
import org.junit.Test;

/**
 * The profiler client fetches a requested snapshot from the servlet the
 * web application maps at servlet/snapshotdownload.
 */
public class SnapshotDownloadTest {

    /** The servlet class the web application's web.xml maps to the URL. */
    static String servletClass(String url) throws Exception {
        File webXml = null;
        // Walks up from the working directory, trying both layouts at each level; if no web.xml is
        // found, Assume skips the test instead of failing it.
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null && webXml == null; d = d.getParentFile())
            for (String p : new String[] { "src/main/webapp", "002_com/src/main/webapp" })
                if (new File(d, p + "/WEB-INF/web.xml").exists())
                    webXml = new File(d, p + "/WEB-INF/web.xml");
        Assume.assumeNotNull(webXml);
        String xml = Util.readFile(webXml);
        // Expects the servlet-name to be directly followed by the url-pattern, as in a
        // servlet-mapping, and then finds the servlet element with that name to read its class;
        // either lookup failing gives null.
        Matcher m = Pattern.compile("<servlet-name>(\\w+)</servlet-name>\\s*<url-pattern>" + url).matcher(xml);
        if (!m.find())
            return null;
        Matcher c = Pattern.compile("<servlet-name>" + m.group(1) + "</servlet-name>\\s*<servlet-class>([\\w.]+)").matcher(xml);
        return c.find() ? c.group(1) : null;
    }

    static int get(HttpServlet servlet, String guid, final ByteArrayOutputStream body) throws Exception {
        J2EESimulator sim = new J2EESimulator();
        sim.getRequest().setRequestURI("/idm/servlet/snapshotdownload");
        sim.getRequest().setParameters(Collections.singletonMap("guid", guid));
        // A one-element array lets the lambda record the status. It stays 200 unless sendError is
        // called.
        final int[] status = { HttpServletResponse.SC_OK };
        HttpServletResponse res = (HttpServletResponse)Proxy.newProxyInstance(SnapshotDownloadTest.class.getClassLoader(),
            new Class[] { HttpServletResponse.class }, (proxy, method, args) -> {
                if (method.getName().equals("sendError"))
                    status[0] = (Integer)args[0];
                // getOutputStream returns a stream that copies every byte into body; all other
                // methods return null.
                if (method.getName().equals("getOutputStream"))
                    return new ServletOutputStream() {
                        public void write(int b) { body.write(b); }
                    };
                return null;
            });
        servlet.service(sim.getRequest(), res);
        return status[0];
    }

    @Test
    public void aRequestedSnapshotIsDownloadedOnce() throws Exception {
        String cls = servletClass("/servlet/snapshotdownload");
        assertNotNull(cls);
        HttpServlet servlet = (HttpServlet)Class.forName(cls).getDeclaredConstructor().newInstance();

        ProfilerAgent agent = ProfilerAgent.getAgent();
        agent.startProfiling(new ProfilerOptions());
        try {
            J2EESimulator page = new J2EESimulator();
            page.getRequest().setRequestURI("/idm/user/main.jsp");
            // The empty chain does nothing; the filter records a timed invocation for the
            // request's URI.
            new RequestTimingFilter().doFilter(page.getRequest(), page.getResponse(), (req, res) -> { });
            agent.requestSnapshot();
            // After requestSnapshot, the next execution state carries the GUID under which the
            // servlet serves the snapshot.
            ProfilerExecutionState state = agent.nextExecutionState();

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            assertEquals(HttpServletResponse.SC_OK, get(servlet, state.getSnapshotGUID(), body));
            Snapshot snapshot = (Snapshot)BinaryObjectFactory.createTopLevel(new ByteArrayInputStream(body.toByteArray()));
            // The parsed snapshot holds the one filtered request for the page URI, and the next
            // line's 404 shows that a snapshot is served only once.
            assertEquals(1, snapshot.getChild(new HttpServletRequestLocation("/idm/user/main.jsp")).getNumInvocations());
            // given once
            assertEquals(HttpServletResponse.SC_NOT_FOUND, get(servlet, state.getSnapshotGUID(), new ByteArrayOutputStream()));
        } finally {
            // Stopped in finally, so that the agent returned by getAgent is not left profiling if
            // an assertion fails.
            agent.stopProfiling();
        }
    }
}
