package com.garrefen.ui.web.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.logging.trace.TraceConfig;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;
import com.garrefen.util.CallTimer;
import com.garrefen.util.GarrefenProperties;
import com.sun.idm.management.JMXUtil;

import java.util.regex.Pattern;

import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.Test;

/**
 * The debug pages read the running server: the object sizes page counts
 * the repository's objects by type; trace settings, call timers and the
 * callers of a method, code ids, threads, snapshots, the reconciler's
 * state and the product's MBeans have a page each.
 */
public class DebugPagesTest extends WebPagesFixture
{
    /**
     * Logs in as the login page does, pooling the session: a session
     * pooled by an earlier test belongs to a server that has stopped.
     */
    @Override
    protected void login() throws Exception
    {
        LoginHelper.poolSession(session(), _sim.getSession(), null);
    }

    @Test
    public void sizesPageCountsTheRepositorysObjects() throws Exception
    {
        String html = page("debug/sizes.jsp");
        // one Resource ("Accounts") and one ObjectGroup (Top)
        assertTrue(html, Pattern.compile("Resource<[^0-9]*>1<", Pattern.DOTALL).matcher(html).find());
        assertTrue(html, Pattern.compile("ObjectGroup<[^0-9]*>1<", Pattern.DOTALL).matcher(html).find());
    }

    /** A management bean of the product's domain, as the debug page lists them. */
    public interface ProbeMBean
    {
        int getCount();
    }

    /** Posts the call timer XML to the import page as a browser posts an upload. */
    String importTimings(String xml) throws Exception
    {
        _sim.resetRequest();
        _sim.getRequest().setRequestURI("/debug/callTimerImport.jsp");
        _sim.getRequest().setMethod("POST");
        String boundary = "----formBoundary";
        _sim.getRequest().setContent("multipart/form-data; boundary=" + boundary,
            ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"command\"\r\n\r\nImport\r\n"
             + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"importFile\"; filename=\"timings.xml\"\r\n"
             + "Content-Type: text/xml\r\n\r\n" + xml + "\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        _servlet.service(_sim.getRequest(), _sim.getResponse());
        return _sim.getResponse().getContent();
    }

    @Test
    public void debugPagesTraceTimeAndInspectTheServer() throws Exception
    {
        // trace settings: the global configuration saved with tracing on
        String html = page("debug/traceConfigEdit.jsp");
        assertTrue(html, html.contains("name='isLogging'"));
        assertEquals("redirect:/debug/session.jsp",
                     page("debug/traceConfigEdit.jsp", "command", "Save", "isLogging", "isLogging"));
        Configuration sys = (Configuration)_repo.get(Type.CONFIGURATION, "System Configuration");
        assertTrue(new TraceConfig((GenericObject)sys.getExtension()).isLogging());

        // call timers: pages asked for while timing are timed, with their callers
        page("debug/callTimer.jsp", "command", "Start");
        page("debug/threads.jsp");
        html = page("debug/callTimer.jsp");
        page("debug/callTimer.jsp", "command", "StopBoth");
        assertTrue(html, html.contains("<span>com.garrefen.object.PersistentObject#cloneObject</span>"));
        html = page("debug/callersOfMethod.jsp", "id", "com.garrefen.object.PersistentObject#cloneObject");
        assertTrue(html, html.contains("<span>com.garrefen.ui.web.debug.CallTimerTable#process</span>"));

        // the timings, exported and cleared, come back with the import
        String xml = CallTimer.getCallTimer().toXml();
        page("debug/callTimer.jsp", "command", "Clear");
        assertNull(CallTimer.listMethodNames());
        // a file larger than the maximum post file size is refused
        GarrefenProperties.setProperty(GarrefenProperties.MAX_POST_FILE_SIZE_PROPERTY, "1000");
        try {
            html = importTimings(xml);
        }
        finally {
            GarrefenProperties.setProperty(GarrefenProperties.MAX_POST_FILE_SIZE_PROPERTY, null);
        }
        assertTrue(html, html.contains("Exceeds Maximum Post File Size"));
        assertNull(CallTimer.listMethodNames());
        importTimings(xml);
        assertEquals("/debug/callTimer.jsp", _sim.getResponse().getRedirect());
        assertTrue(page("debug/callTimer.jsp").contains("<span>com.garrefen.object.PersistentObject#cloneObject</span>"));

        // threads, the code of a class
        html = page("debug/threads.jsp");
        assertTrue(html, html.contains("Reference Handler"));
        html = page("debug/codeId.jsp", "package", "com.garrefen.ui.web.debug", "class", "CodeId");
        assertTrue(html, html.contains("CodeId.java,v"));

        // snapshots of the configuration (the Configurator's rights on them ship)
        page("debug/snapshots.jsp", "command", "Create", "ID_CREATE", "before");
        assertNotNull(_repo.getIfExists(Type.SNAPSHOT, "before"));
        html = page("debug/snapshots.jsp");
        assertTrue(html, html.contains(">before</option>"));

        // the reconciler (none runs) and the product's MBeans
        assertTrue(page("debug/reconcilerState.jsp").contains("No reconciler found"));
        ObjectName name = new ObjectName("IDM:type=Probe");
        JMXUtil.getMBeanServer().registerMBean(new StandardMBean(new ProbeMBean() {
                public int getCount() { return 1; }
            }, ProbeMBean.class), name);
        try {
            html = page("debug/mbeanInfo.jsp");
            assertTrue(html, html.contains("IDM:type=Probe"));
            assertTrue(html, html.contains("Count"));
            // the object cache's statistics, which count the reads of the pages above
            assertTrue(html, html.contains("IDM:type=ObjectCache"));
            assertTrue((Long)JMXUtil.getMBeanServer().getAttribute(new ObjectName("IDM:type=ObjectCache"), "CacheCount") > 0);
        }
        finally {
            JMXUtil.getMBeanServer().unregisterMBean(name);
        }
    }
}
