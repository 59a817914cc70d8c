package com.garrefen.ui.web;

import static org.junit.Assert.assertTrue;

import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.ui.util.PageServlet;
import com.garrefen.util.Util;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;

/**
 * The web application's pages on a new repository, asked for through the
 * front servlet. The administrator "tester" is logged in (the HTTP session
 * keeps the subject, as the login page leaves it).
 */
public abstract class WebPagesFixture extends ProvisioningFixture
{
    protected PageServlet _servlet;
    protected J2EESimulator _sim;
    /** The last page asked for, with its query: where a form without an action posts. */
    String _url;

    @Before
    public void startApplication() throws Exception
    {
        _servlet = new PageServlet();
        _servlet.init();
        _sim = new J2EESimulator();
        login();
    }

    /**
     * Logs tester in anew: the pages after it see what was stored since.
     */
    protected void login() throws Exception
    {
        LoginHelper.saveSubject(_sim.getSession(), session());
    }

    /**
     * Imports objects as lh import does, as tester.
     */
    protected void importXml(String xml) throws Exception
    {
        File f = tmp.newFile();
        Util.writeFile(f, xml);
        lh("import", "-u", "tester", "-p", _pw.getPath(), f.getPath());
    }

    /**
     * Asks for a page (its name may carry a query) with parameters given
     * as name, value, name, value...; returns the page's HTML, or
     * "redirect:" and the URL the browser is sent to.
     */
    protected String page(String name, String... params) throws Exception
    {
        _sim.resetRequest();
        _url = name;
        Map map = new LinkedHashMap();
        int q = name.indexOf('?');
        if (q >= 0) {
            String[] pairs = name.substring(q + 1).split("&");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (eq > 0)
                    map.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
                            new String[] { URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8") });
            }
            name = name.substring(0, q);
        }
        _sim.getRequest().setRequestURI("/" + name);
        _sim.getRequest().setMethod(params.length > 0 ? "POST" : "GET");
        for (int i = 0; i + 1 < params.length; i += 2)
            map.put(params[i], new String[] { params[i + 1] });
        _sim.getRequest().setParameters(map);
        _servlet.service(_sim.getRequest(), _sim.getResponse());
        if (_sim.getResponse().getRedirect() != null)
            return "redirect:" + _sim.getResponse().getRedirect();
        return _sim.getResponse().getContent();
    }

    /**
     * Posts the page's form as a browser does: to its action (or to the
     * page when it has none), with its hidden fields, which the given
     * name, value pairs replace.
     */
    protected String submit(String html, String... params) throws Exception
    {
        Matcher a = Pattern.compile("<form [^>]*action='([^']*)'").matcher(html);
        assertTrue(html, a.find());
        List list = new ArrayList();
        Matcher h = Pattern.compile("<input type='hidden' name='([^']*)' value='([^']*)'>").matcher(html);
        while (h.find()) {
            list.add(unescape(h.group(1)));
            list.add(unescape(h.group(2)));
        }
        list.addAll(Arrays.asList(params));
        return page(a.group(1).length() > 0 ? unescape(a.group(1)) : _url, (String[])list.toArray(new String[0]));
    }

    static String unescape(String s)
    {
        return s.replace("&#39;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * The first value of a check box of that name in the HTML; null if none.
     */
    protected static String checkbox(String html, String name)
    {
        Matcher m = Pattern.compile("type='checkbox' name='" + name + "' value='([^']*)'").matcher(html);
        return m.find() ? m.group(1) : null;
    }
}
