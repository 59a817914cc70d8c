/*
 * Runs GenericEditForm through full request cycles against an in-memory context. Each request
 * builds a new RequestState, view source and form, then calls process. The result is either the
 * redirect URL process returned or the rendered page HTML. ViewContext always hands out the same
 * starting view and records check-in and unlock calls. Tests can therefore see what was saved or
 * released. Between requests the edited view is held in the simulated HTTP session under
 * "view:Person:ann". The tests read that attribute to see when it is kept and when it is dropped.
 */
package com.garrefen.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContextWrapper;
import com.garrefen.object.SimulatedLighthouseContext;
import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.ui.util.html.HtmlFooter;
import com.garrefen.ui.util.html.HtmlHeader;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;
import com.garrefen.msgcat.Message;
import com.garrefen.util.XmlUtil;

import java.io.StringReader;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.xml.sax.InputSource;
import org.junit.Test;

/**
 * Drives a view through its form the way a page request does (the
 * sequence of BaseHttpFormHandler): show it, post values, save or cancel.
 */
public class GenericEditFormTest
{
    /**
     * firstname is a required text field and notify is a check box. Both are shown in the rendered
     * HTML checks.
     */
    static final String FORM =
        "<Form name='Person'>" +
        "<Field name='firstname'><Display class='Text'>" +
        "<Property name='title' value='First name'/><Property name='required' value='true'/>" +
        "</Display></Field>" +
        "<Field name='notify'><Display class='Checkbox'>" +
        "<Property name='title' value='Notify'/></Display></Field>" +
        "</Form>";

    /**
     * A context whose one view is kept in memory.
     */
    static class ViewContext extends LighthouseContextWrapper
    {
        /**
         * The view passed to checkinView, or null while no save has reached the context.
         */
        GenericObject checkedIn;
        boolean unlocked;
        /**
         * Returned from every check-in. A test adds an error to it to make a save fail.
         */
        GarrefenResult result = new GarrefenResult();

        ViewContext()
        {
            super(new SimulatedLighthouseContext());
        }

        /**
         * Builds a new view on each call with firstname Ann and notify true, and parses FORM into
         * a DOM element for its form. A parse failure is wrapped in a GarrefenException.
         */
        public GenericObject checkoutView(String id, Map options) throws GarrefenException
        {
            GenericObject view = new GenericObject();
            view.setId(id);
            view.put("firstname", "Ann");
            view.put("notify", "true");
            try {
                view.setForm(new Form(XmlUtil.newInstanceDOMFactory().newDocumentBuilder()
                                      .parse(new InputSource(new StringReader(FORM))).getDocumentElement()));
            }
            catch (Exception e) {
                throw new GarrefenException(e);
            }
            return view;
        }

        public Form getForm(GenericObject view, Map options)
        {
            return view.getForm();
        }

        /**
         * Returns the view unchanged, so Recalculate shows only what the form itself took from the
         * post.
         */
        public GenericObject refreshView(GenericObject view, Map options)
        {
            return view;
        }

        /**
         * Records the view, then returns the shared result, errors included.
         */
        public GarrefenResult checkinView(GenericObject view, Map options)
        {
            checkedIn = view;
            return result;
        }

        public void unlockView(GenericObject view, Map options)
        {
            unlocked = true;
        }
    }

    J2EESimulator _sim;
    ViewContext _ctx;

    @Before
    public void setUp()
    {
        _sim = new J2EESimulator();
        _ctx = new ViewContext();
    }

    /**
     * One request: process, then either the redirect URL or the page.
     */
    Object request(Map params) throws GarrefenException
    {
        // Only the request is reset. The session, and any view kept in it, carry over to the next
        // request.
        _sim.resetRequest();
        _sim.getRequest().setParameters(params);
        RequestState rs = new RequestState(_sim.getSession(), _sim.getRequest(),
                                           _sim.getResponse(), _ctx, null);
        GenericViewSource vs = new GenericViewSource(rs);
        vs.setViewId("Person:ann");
        GenericEditForm form = new GenericEditForm();
        form.setViewSource(vs);
        form.setPostURL("person/edit.jsp");
        form.setNextURL("person/done.jsp");
        form.setCancelURL("person/list.jsp");
        // A non-null result is a redirect, so no page is built.
        String next = form.process(rs);
        if (next != null)
            return next;
        // The page gets a header and footer before it is rendered to HTML.
        HtmlPage page = form.generate();
        page.setHeader(new HtmlHeader());
        page.setFooter(new HtmlFooter());
        return page.toHTML(rs);
    }

    /**
     * Turns name, value pairs into the servlet shape of a String array per name. An odd count
     * throws ArrayIndexOutOfBoundsException on the last name.
     */
    static Map params(String... nv)
    {
        Map m = new HashMap();
        for (int i = 0; i < nv.length; i += 2)
            m.put(nv[i], new String[] { nv[i + 1] });
        return m;
    }

    @Test
    public void showPostAndSave() throws Exception
    {
        // With no command, the form only checks out the view and renders it.
        String html = (String)request(params());
        assertTrue(html, html.contains("<form method='post' name='mainform' action='person/edit.jsp'>"));
        assertTrue(html, html.contains("name='firstname' value='Ann'"));
        assertTrue(html, html.contains("First name <span class='required'>*</span>"));
        assertTrue(html, html.contains("type='checkbox' value='true' name='notify' checked"));

        // the check box is cleared: only its marker is posted
        Object next = request(params("command", "Save", "firstname", "Bob", "notify_cb", "1"));
        assertEquals("person/done.jsp", next);
        assertEquals("Bob", _ctx.checkedIn.get("firstname"));
        assertEquals("false", _ctx.checkedIn.get("notify"));
        // the saved view is no longer kept
        assertNull(_sim.getSession().getAttribute("view:Person:ann"));
    }

    @Test
    public void recalculateKeepsPostedValuesNewViewAndCancelRelease() throws Exception
    {
        // The first request checks the view out and keeps it in the session.
        request(params());
        // Recalculate redisplays the posted value Cy without checking anything in.
        String html = (String)request(params("command", "Recalculate", "firstname", "Cy"));
        assertTrue(html, html.contains("name='firstname' value='Cy'"));
        assertNull(_ctx.checkedIn);

        // a new view drops the edited one
        html = (String)request(params("newView", "true"));
        // newView unlocks the edited Cy view and shows a fresh checkout with Ann.
        assertTrue(html, html.contains("name='firstname' value='Ann'"));
        assertTrue(_ctx.unlocked);

        // The flag is reset so the next assertion shows that Cancel itself unlocks.
        _ctx.unlocked = false;
        // Cancel returns the cancel URL, unlocks the view and drops it from the session.
        assertEquals("person/list.jsp", request(params("command", "Cancel")));
        assertTrue(_ctx.unlocked);
        assertNull(_sim.getSession().getAttribute("view:Person:ann"));
    }

    @Test
    public void failedSaveStaysOnThePageWithTheErrors() throws Exception
    {
        // The error in the shared result makes the check-in report failure.
        _ctx.result.addError(new Message("Name taken"));
        Object out = request(params("command", "Save", "firstname", "Dee"));
        // A String here means a page was rendered rather than a redirect.
        assertTrue(out instanceof String);
        String html = (String)out;
        assertTrue(html, html.contains("<ul class='errors'>"));
        assertTrue(html, html.contains("Name taken"));
        // The view stays in the session and keeps the posted Dee, so the user can correct it and
        // save again.
        assertNotNull(_sim.getSession().getAttribute("view:Person:ann"));
        assertTrue(html, html.contains("name='firstname' value='Dee'"));
    }
}
