/*
 * Sends two requests through one freshly initialised PageServlet with a simulated session. The
 * logout page must redirect to the login page and drop the stored subject. A path missing from the
 * page table must get a 404 status.
 */
package com.garrefen.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garrefen.ui.editor.util.J2EESimulator;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * Pages are found by their &lt;area&gt;/&lt;page&gt;.jsp name in the page table.
 */
public class PageServletTest
{
    @Test
    public void logoutEndsTheSessionAndUnknownPagesAreNotFound() throws Exception
    {
        PageServlet servlet = new PageServlet();
        servlet.init();
        J2EESimulator sim = new J2EESimulator();
        // A subject stored in the session, as after a login.
        sim.getSession().setAttribute("_wsSubj", "<Subject/>");

        sim.getRequest().setRequestURI("/user/logout.jsp");
        servlet.service(sim.getRequest(), sim.getResponse());
        assertEquals("/user/login.jsp", sim.getResponse().getRedirect());
        assertNull(sim.getSession().getAttribute("_wsSubj"));

        // A new request in the same session.
        sim.resetRequest();
        sim.getRequest().setRequestURI("/nosuch/page.jsp");
        servlet.service(sim.getRequest(), sim.getResponse());
        assertEquals(HttpServletResponse.SC_NOT_FOUND, sim.getResponse().getStatus());
    }
}
