package com.garrefen.ui.util;

import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.EditForm;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.PageInformation;
import com.garrefen.ui.Table;
import com.garrefen.ui.util.html.HtmlFooter;
import com.garrefen.ui.util.html.HtmlHeader;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

/**
 * Serves the pages of the web application. A request for
 * &lt;area&gt;/&lt;page&gt;.jsp is looked up in the page table (the
 * resource pages.properties beside this class), which names the page's
 * class and its options. The page then runs the way every page does:
 * a page that needs a login gets the Garrefen session of the HTTP
 * session (or is sent to the login page), the page object processes the
 * request, and either the browser is redirected to the URL it returns or
 * the page it generates is written out.
 * <p>
 * A table entry is "class; option=value; ..." where the options are the
 * page's options (appName, appType, loginMode, ...) and three reserved
 * ones: login=true (the page needs a logged-in session; login=anonymous:
 * it works through the anonymous session), next=URL and
 * cancel=URL (where the page goes after success or cancel). An option
 * named like a property of the page (linkURL, reportType, ...) also sets
 * that property, as a JSP's setProperty does. A Table page fills its
 * rows from the request and is shown as one form; its New, Delete and
 * Cancel buttons go where the options newURL, deleteType and cancel say,
 * a row's button where command.&lt;its command&gt; says. The class
 * "logout" ends the HTTP session and goes to the next URL.
 */
public class PageServlet extends HttpServlet
{
    public static final String PAGE_TABLE = "pages.properties";

    static final String OPT_LOGIN = "login";
    static final String OPT_NEXT = "next";
    static final String OPT_CANCEL = "cancel";

    /**
     * processCommand=true: an EditForm page whose commands are handled by
     * its processCommand(HttpSession, HttpServletRequest, Session, String).
     */
    static final String OPT_PROCESS_COMMAND = "processCommand";

    /**
     * Table pages: newURL is where the table's "New" button goes,
     * deleteType the type of the objects its "Delete" button deletes.
     */
    static final String OPT_NEW_URL = "newURL";
    static final String OPT_DELETE_TYPE = "deleteType";

    /**
     * command.C=URL: a Table page's row button that posts the command C
     * (and its row's id) goes to URL with that id.
     */
    static final String OPT_COMMAND = "command.";

    /**
     * viewType=T: a GenericEditForm page edits the view T (T:id with an
     * id parameter), as its JSP set up the view source.
     */
    static final String OPT_VIEW_TYPE = "viewType";

    /**
     * action=URL: where an EditForm page's form posts (its JSP's form
     * action), when not to the page itself.
     */
    static final String OPT_ACTION = "action";

    /** The table buttons a Table page handles, and its rows' check box. */
    static final String BUTTON_NEW = "New";
    static final String BUTTON_NEW_DOTS = "New...";
    static final String BUTTON_DELETE = "Delete";
    static final String BUTTON_CANCEL = "Cancel";
    static final String PARAM_SELECT = "select";

    /**
     * The class name of the logout pages: the HTTP session ends and the
     * browser goes to the next URL.
     */
    static final String LOGOUT = "logout";

    /**
     * login=anonymous: a page anyone may use (login recovery, the
     * anonymous user's pages); it works through the anonymous session
     * of the HTTP session.
     */
    static final String ANONYMOUS = "anonymous";

    /**
     * A page of the table.
     */
    static class Page
    {
        String className;
        Map options = new HashMap();

        boolean needsLogin()
        {
            return "true".equals(options.get(OPT_LOGIN));
        }

        boolean isAnonymous()
        {
            return ANONYMOUS.equals(options.get(OPT_LOGIN));
        }
    }

    Map _pages;

    public void init() throws ServletException
    {
        try {
            _pages = loadTable();
        }
        catch (IOException e) {
            throw new ServletException(e);
        }
    }

    static Map loadTable() throws IOException
    {
        Properties p = new Properties();
        InputStream in = PageServlet.class.getResourceAsStream(PAGE_TABLE);
        if (in != null) {
            try {
                p.load(in);
            }
            finally {
                in.close();
            }
        }
        Map pages = new HashMap();
        for (Iterator it = p.keySet().iterator(); it.hasNext(); ) {
            String name = (String)it.next();
            String[] parts = p.getProperty(name).split(";");
            Page page = new Page();
            page.className = parts[0].trim();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0)
                    page.options.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            pages.put(name, page);
        }
        return pages;
    }

    /**
     * The page name of a request: its path in the application without the
     * leading slash.
     */
    static String getPageName(HttpServletRequest req)
    {
        String path = req.getServletPath();
        if (req.getPathInfo() != null)
            path = path + req.getPathInfo();
        while (path.startsWith("/"))
            path = path.substring(1);
        return path;
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        service(req, res, getPageName(req));
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        service(req, res, getPageName(req));
    }

    void service(HttpServletRequest req, HttpServletResponse res, String pageName)
        throws ServletException, IOException
    {
        Page page = (Page)_pages.get(pageName);
        if (page == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, pageName);
            return;
        }
        req.setCharacterEncoding("UTF-8");
        if (LOGOUT.equals(page.className)) {
            HttpSession old = req.getSession(false);
            if (old != null)
                old.invalidate();
            String next = (String)page.options.get(OPT_NEXT);
            String ctx = req.getContextPath();
            res.sendRedirect(((ctx != null) ? ctx : "") + "/" + ((next != null) ? next : ""));
            return;
        }
        HttpSession hs = req.getSession(true);
        RequestState state = new RequestState(hs, req, new AppResponse(req, res), null, null);
        for (Iterator it = page.options.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            state.setOption((String)e.getKey(), e.getValue());
        }

        BufferJspWriter out = new BufferJspWriter();
        Session session = null;
        try {
            if (page.isAnonymous()) {
                session = LoginHelper.getAnonymousSession(hs, state.getResponse(), out);
                state.setGarrefenSession(session);
            }
            else if (page.needsLogin()) {
                session = LoginHelper.getSession(state, out,
                                                 (String)page.options.get("appName"),
                                                 (String)page.options.get("appType"),
                                                 null);
                // without a session the browser has been sent to the login page
                if (session == null)
                    return;
            }
            String html = run(page, pageName, state, session);
            if (html != null) {
                res.setContentType("text/html; charset=UTF-8");
                PrintWriter w = res.getWriter();
                w.write(html);
                w.flush();
            }
        }
        catch (GarrefenException e) {
            throw new ServletException(e.getLocalizedMessage(state.getLocale()), e);
        }
        finally {
            LoginHelper.poolSession(state.getGarrefenSession(), hs, null);
        }
    }

    /**
     * Runs the page; returns its HTML, or null when the browser was
     * redirected.
     */
    String run(Page page, String pageName, RequestState state, Session session)
        throws GarrefenException, IOException, ServletException
    {
        Object form;
        try {
            form = make(Class.forName(page.className), pageName, state);
        }
        catch (Exception e) {
            throw new ServletException("Cannot make page " + page.className, e);
        }
        setProperties(form, page.options);
        // pages are written with the application as their base address
        String postURL = pageName;
        String next = (String)page.options.get(OPT_NEXT);
        String cancel = (String)page.options.get(OPT_CANCEL);
        HttpServletResponse res = state.getResponse();

        // an edit page whose JSP gave it its view: viewType, or viewType:id
        String viewType = (String)page.options.get(OPT_VIEW_TYPE);
        if (viewType != null && form instanceof GenericEditForm) {
            GenericViewSource vs = new GenericViewSource(state);
            String id = state.getRequest().getParameter("id");
            vs.setViewId((id != null && id.length() > 0) ? viewType + ":" + id : viewType);
            vs.setSessionAttribute(viewType);
            ((GenericEditForm)form).setViewSource(vs);
        }
        if (form instanceof PageProcessor) {
            PageProcessor pp = (PageProcessor)form;
            pp.setPostURL(postURL);
            pp.setNextURL(next);
            pp.setCancelURL(cancel != null ? cancel : next);
            String url = pp.process(state);
            if (url != null) {
                // the id a page leaves in the request for its next page (as
                // its JSP forwarded there) goes along in the URL
                Object id = state.getRequest().getAttribute("id");
                if (id != null && url.indexOf("id=") < 0)
                    url = url + ((url.indexOf('?') < 0) ? "?" : "&") + "id=" + URLEncoder.encode(id.toString(), "UTF-8");
                res.sendRedirect(url);
                return null;
            }
            HtmlPage p = pp.generate();
            // the id the page was asked with goes back with its post
            if (p.getHiddenId() == null)
                p.setHiddenId(state.getParameter("id"));
            HtmlHeader header = new HtmlHeader();
            header.setBaseHref(base(state));
            p.setHeader(header);
            p.setFooter(new HtmlFooter());
            return p.toHTML(state);
        }
        if (form instanceof EditForm) {
            EditForm ef = (EditForm)form;
            // a search form posts to its results page
            String action = (String)page.options.get(OPT_ACTION);
            ef.setPostURL((action != null) ? action : postURL);
            ef.setCancelURL(cancel != null ? cancel : next);
            if (page.options.get("type") != null)
                ef.setType((String)page.options.get("type"));
            HttpServletRequest req = state.getRequest();
            if (req.getParameter(EditForm.PARAM_COMMAND) != null &&
                req.getParameter(EditForm.PARAM_COMMAND).length() > 0) {
                String url = ef.process(state.getHttpSession(), req, session);
                // pages whose commands their JSP handed to processCommand
                if (url == null && "true".equals(page.options.get(OPT_PROCESS_COMMAND)))
                    url = processCommand(ef, state.getHttpSession(), req, session);
                if (url != null) {
                    res.sendRedirect(url);
                    return null;
                }
            }
            ef.generate(state.getHttpSession(), req, session);
            return "<!DOCTYPE html>\n<html>\n<head><meta charset='UTF-8'><base href='" +
                base(state) + "'></head>\n<body>\n" + ef.toHTML(state.getLocale()) + "</body>\n</html>\n";
        }
        if (form instanceof Table) {
            Table t = (Table)form;
            t.setPostURL(postURL);
            String url = tableCommand(page, postURL, state.getRequest(), session);
            if (url != null) {
                res.sendRedirect(url);
                return null;
            }
            // the page's base address, which a table's applet is given
            PageInformation pi = new PageInformation();
            pi.setBaseHrefURL(PageInformation.getBaseHrefURL(state.getRequest()));
            t.setPageInformation(pi);
            t.generate(state.getHttpSession(), state.getRequest(), session, res);
            return "<!DOCTYPE html>\n<html>\n<head><meta charset='UTF-8'><base href='" +
                base(state) + "'></head>\n<body>\n" + tableHTML(t, state, session) + "</body>\n</html>\n";
        }
        throw new ServletException(page.className + " is not a page");
    }

    /**
     * A new page object. A page made for one object has only a constructor
     * taking its name: it gets the id the page was asked with, as its JSP
     * gave it, and the page's posts (which carry no id) the one kept in the
     * HTTP session since.
     */
    static Object make(Class c, String pageName, RequestState state) throws Exception
    {
        try {
            return c.getDeclaredConstructor().newInstance();
        }
        catch (NoSuchMethodException e) {
            String id = state.getRequest().getParameter("id");
            if (id != null)
                state.getHttpSession().setAttribute(pageName + ".id", id);
            else
                id = (String)state.getHttpSession().getAttribute(pageName + ".id");
            return c.getDeclaredConstructor(String.class).newInstance(id);
        }
    }

    /**
     * Does what a table's posted button asks, as the table's JSP did:
     * "New..." (or "New") goes to the page's newURL, "Delete" deletes the
     * selected rows (their select values) as objects of the page's
     * deleteType and shows the page again, "Cancel" goes to the cancel
     * URL, and a row's button goes where its command's option says.
     * Returns the URL to go to, or null to show the table.
     */
    static String tableCommand(Page page, String postURL, HttpServletRequest req, Session session)
        throws GarrefenException
    {
        String newURL = (String)page.options.get(OPT_NEW_URL);
        if (newURL != null && (req.getParameter(BUTTON_NEW) != null || req.getParameter(BUTTON_NEW_DOTS) != null))
            return newURL;
        String deleteType = (String)page.options.get(OPT_DELETE_TYPE);
        if (deleteType != null && req.getParameter(BUTTON_DELETE) != null) {
            String[] selected = req.getParameterValues(PARAM_SELECT);
            Type type = Type.getType(deleteType);
            for (int i = 0; selected != null && i < selected.length; i++)
                session.deleteObject(type, selected[i]);
            return postURL;
        }
        String cancel = (String)page.options.get(OPT_CANCEL);
        if (cancel != null && req.getParameter(BUTTON_CANCEL) != null)
            return cancel;
        String url = (String)page.options.get(OPT_COMMAND + req.getParameter(EditForm.PARAM_COMMAND));
        if (url != null)
            return url + ((url.indexOf('?') < 0) ? "?" : "&") + "id=" + URLEncoder.encode(req.getParameter("id"), StandardCharsets.UTF_8);
        return null;
    }

    /**
     * Hands the posted command to the form's processCommand; returns the
     * URL it goes to, or null.
     */
    static String processCommand(EditForm ef, HttpSession hs, HttpServletRequest req, Session session)
        throws GarrefenException, ServletException
    {
        try {
            Method m = ef.getClass().getMethod("processCommand", HttpSession.class,
                                               HttpServletRequest.class, Session.class, String.class);
            return (String)m.invoke(ef, hs, req, session, req.getParameter(EditForm.PARAM_COMMAND));
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof GarrefenException)
                throw (GarrefenException)e.getCause();
            throw new ServletException(e.getCause());
        }
        catch (ReflectiveOperationException e) {
            throw new ServletException(ef.getClass().getName() + " has no processCommand", e);
        }
    }

    /**
     * A table as a form posting back to its page: title, messages, top
     * buttons, the rows (with a check box "select" where a row has one)
     * and the buttons. The hidden fields command and id are the ones the
     * table's action buttons fill in before they submit the form.
     */
    static String tableHTML(Table t, RequestState state, Session session)
    {
        StringBuffer b = new StringBuffer();
        b.append("<form method='post' action='").append(XmlUtil.escape(t.getPostURL())).append("'>\n");
        b.append("<input type='hidden' name='command' value=''>\n<input type='hidden' name='id' value=''>\n");
        if (t.getTitle() != null)
            b.append("<h1>").append(XmlUtil.escape(state.getLocalizedString(t.getTitle()))).append("</h1>\n");
        if (t.getSubTitle() != null)
            b.append("<p>").append(XmlUtil.escape(state.getLocalizedString(t.getSubTitle()))).append("</p>\n");
        if (t.getError() != null)
            b.append("<p class='error'>").append(XmlUtil.escape(state.getLocalizedString(t.getError()))).append("</p>\n");
        if (t.getMessage() != null)
            b.append("<p class='message'>").append(XmlUtil.escape(state.getLocalizedString(t.getMessage()))).append("</p>\n");
        for (int i = 0; i < t.getTopButtonCount(); i++)
            b.append(t.getButtonHtml(state, i, true, session)).append('\n');
        // an applet table shows its rows in the applet
        if (t.getAppletHTML(state) != null) {
            b.append(t.getAppletHTML(state)).append('\n');
        }
        else if (t.isEmpty()) {
            b.append("<p>").append(XmlUtil.escape(state.getLocalizedString(t.getEmptyMessage()))).append("</p>\n");
        }
        else {
            b.append("<table>\n<tr>");
            if (t.isMultiSelect())
                b.append("<th></th>");
            for (int c = 0; c < t.getColumnCount(); c++)
                b.append("<th>").append(XmlUtil.escape(state.getLocalizedString(t.getColumnLabel(c)))).append("</th>");
            b.append("</tr>\n");
            for (int r = 0; r < t.getRowCount(); r++) {
                b.append("<tr>");
                if (t.isMultiSelect()) {
                    b.append("<td>");
                    if (t.getRowHasCheckbox(r))
                        b.append("<input type='checkbox' name='select' value='").append(XmlUtil.escape(t.getSelectValue(r))).append("'>");
                    b.append("</td>");
                }
                for (int c = 0; c < t.getColumnCount(); c++) {
                    String cell = t.getCellHtml(state, r, c);
                    // a table that generates links links its link column's
                    // plain cells to the link URL with the row's id
                    if (cell != null && t.isGenerateLinks() && c == t.getLinkColumn() &&
                        t.getRowNeedsLink(r) && t.getLinkURL() != null && cell.indexOf("<a ") < 0) {
                        String url = t.getLinkURL();
                        String arg = Table.encodeURLParameter("id", t.getSelectValue(r));
                        url = url + ((url.indexOf('?') < 0) ? "?" + arg.substring(1) : arg);
                        cell = "<a href='" + XmlUtil.escape(url) + "'>" + cell + "</a>";
                    }
                    b.append("<td>").append((cell != null) ? cell : "").append("</td>");
                }
                b.append("</tr>\n");
            }
            b.append("</table>\n");
        }
        for (int i = 0; i < t.getButtonCount(); i++)
            b.append(t.getButtonHtml(state, i, false, session)).append('\n');
        if (t.getHiddenFormData() != null) {
            for (Iterator it = t.getHiddenFormData().entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry)it.next();
                b.append("<input type='hidden' name='").append(XmlUtil.escape(String.valueOf(e.getKey())))
                    .append("' value='").append(XmlUtil.escape(String.valueOf(e.getValue()))).append("'>\n");
            }
        }
        b.append("</form>\n");
        return b.toString();
    }

    /**
     * Sets the properties of the page that the options name: an option x
     * calls the page's setX(String), setX(boolean) or setX(int); an option
     * y.x sets property x of the page's getY().
     */
    static void setProperties(Object form, Map options) throws ServletException
    {
        for (Iterator it = options.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            String name = (String)e.getKey();
            String value = (String)e.getValue();
            Object bean = form;
            int dot = name.indexOf('.');
            if (dot > 0) {
                try {
                    bean = form.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) +
                                                     name.substring(1, dot)).invoke(form);
                }
                catch (Exception ex) {
                    continue;
                }
                name = name.substring(dot + 1);
            }
            Method[] methods = bean.getClass().getMethods();
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (int i = 0; i < methods.length; i++) {
                Class[] types = methods[i].getParameterTypes();
                if (!methods[i].getName().equals(setter) || types.length != 1)
                    continue;
                Object arg = null;
                if (types[0] == String.class)
                    arg = value;
                else if (types[0] == boolean.class)
                    arg = Boolean.valueOf(value);
                else if (types[0] == int.class)
                    arg = Integer.valueOf(value);
                if (arg != null) {
                    try {
                        methods[i].invoke(bean, new Object[] { arg });
                    }
                    catch (Exception ex) {
                        throw new ServletException("Cannot set " + e.getKey() + " of " + form.getClass().getName(), ex);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The application's base address, ending in a slash.
     */
    static String base(RequestState state)
    {
        String ctx = state.getRequest().getContextPath();
        return ((ctx != null) ? ctx : "") + "/";
    }

    /**
     * The response of a page: the URLs pages redirect to are relative to
     * the application (as the pages write them), not to the page; one
     * going up ("../") is relative to the page.
     */
    static class AppResponse extends HttpServletResponseWrapper
    {
        String _base;
        String _page;

        AppResponse(HttpServletRequest req, HttpServletResponse res)
        {
            super(res);
            String ctx = req.getContextPath();
            _base = ((ctx != null) ? ctx : "") + "/";
            _page = req.getRequestURI();
        }

        public void sendRedirect(String url) throws IOException
        {
            if (url.startsWith("../"))
                url = URI.create(_page).resolve(url).toString();
            else if (!url.startsWith("/") && url.indexOf("://") < 0)
                url = _base + url;
            super.sendRedirect(url);
        }
    }

    /**
     * The writer a login redirect clears; it holds nothing the page writes.
     */
    static class BufferJspWriter extends JspWriter
    {
        StringBuffer _buffer = new StringBuffer();

        BufferJspWriter()
        {
            super(8192, true);
        }

        public void newLine() { _buffer.append('\n'); }
        public void print(boolean b) { _buffer.append(b); }
        public void print(char c) { _buffer.append(c); }
        public void print(int i) { _buffer.append(i); }
        public void print(long l) { _buffer.append(l); }
        public void print(float f) { _buffer.append(f); }
        public void print(double d) { _buffer.append(d); }
        public void print(char[] s) { _buffer.append(s); }
        public void print(String s) { _buffer.append(s); }
        public void print(Object o) { _buffer.append(o); }
        public void println() { newLine(); }
        public void println(boolean x) { print(x); newLine(); }
        public void println(char x) { print(x); newLine(); }
        public void println(int x) { print(x); newLine(); }
        public void println(long x) { print(x); newLine(); }
        public void println(float x) { print(x); newLine(); }
        public void println(double x) { print(x); newLine(); }
        public void println(char[] x) { print(x); newLine(); }
        public void println(String x) { print(x); newLine(); }
        public void println(Object x) { print(x); newLine(); }
        public void clear() { _buffer.setLength(0); }
        public void clearBuffer() { _buffer.setLength(0); }
        public void flush() { }
        public void close() { }
        public int getRemaining() { return Math.max(0, bufferSize - _buffer.length()); }
        public void write(char[] cbuf, int off, int len) { _buffer.append(cbuf, off, len); }
    }
}
