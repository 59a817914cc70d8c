/*
 * Serves tree-browser data over HTTP GET. Each request is authenticated from a subject string held
 * in the HTTP session, dispatched by its "request" parameter to overridable handlers, and answered
 * through a DirectiveFormatter chosen by the subclass. The formatter stream is opened before
 * dispatch and closed at the end of doGet. Static helpers pack several attribute values into one
 * Base64 node id and unpack them again. Protected helpers build menu directives as a Vector of
 * Hashtables under the "items" parameter.
 */
package com.garrefen.rpc;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.adapter.ResourceUIConfig;
import com.garrefen.msgcat.Catalog;
import com.garrefen.object.Subject;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.util.BufferedRequest;
import com.garrefen.ui.web.applet.tree.Directive;
import com.garrefen.ui.web.applet.tree.ScandDirective;
import com.garrefen.util.Base64;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.GarrefenException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * An extendible base class for the tree browsing servlets. This provides the top level wrapping
 * infrastructure and extensible and delegating services. Fixed (non-delegated) services are
 * menu item utilities and resource type utilities.
 */

public abstract class AbstractTreeBrowserServlet extends HttpServlet
{
    public static final String code_id = "$Id: AbstractTreeBrowserServlet.java,v 1.8 2008/11/05 21:56:53 devuser Exp $";

    private static final String CLASS =
        "com.garrefen.rpc.AbstractTreeBrowserServlet";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /* arbitrary sequence of invalid characters used to concatenate components
     * into a node id
     */
    protected static final String[] ID_SEPARATORS = {
        "[^]", "[~]", "[#]", "[$]", "[@]",
        "[%]", "[!]", "[|]", "[+]"
    };
    
    public static final String ROOT_ID = "__root__";
    
    /**
     * Query parameters read by doGet: "format" selects the formatter and "request" selects the
     * handler in processRequest.
     */
    public static final String FORMAT_PARAM = "format";
    public static final String REQUEST_PARAM = "request";
    
    /* HttpServlet methods */
    
    public void init()
    {
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        
        // A wrap failure surfaces as a ServletException before the formatter stream is opened.
        BufferedRequest buffReq;
        try {
            buffReq = BufferedRequest.wrap(req);
        } catch (GarrefenException e) {
            throw new ServletException(e);
        }
        
        //Use BufferedRequest instead of HttpServletRequest
        HttpSession session = buffReq.getSession();
        // The subject string is kept in the HTTP session under "_wsSubj". Without it, the response
        // is closed with SC_FORBIDDEN and a login-timeout message.
        String wsSubjString = (String)session.getAttribute("_wsSubj");
        
        String outputFormat = buffReq.getParameter(FORMAT_PARAM);
        DirectiveFormatter formatter = 
            getDirectiveFormatter(outputFormat, buffReq, res);
        
        // The stream is opened before dispatch so that handlers and the error paths below can
        // write or close through the formatter.
        formatter.initializeStream(res);
        
        if (wsSubjString != null) {
            try {
                Session wsSess = null;
                Subject wsSubj = new Subject(wsSubjString);
                if (wsSubj != null) {
                    // An Admin-interface session is built from the subject. When none is returned,
                    // the client gets SC_UNAUTHORIZED.
                    wsSess = SessionFactory.getSession(wsSubj, "Admin",
                                                       "Administrator Interface");
                }
                if (wsSess != null) {
                    String request = buffReq.getParameter(REQUEST_PARAM);
                    processRequest(wsSess, request, buffReq, formatter);
                    // The session goes back to the pool tied to the HTTP session only after a
                    // dispatch that did not throw.
                    SessionFactory.poolSession(wsSess, session);
                }
                else {
                    res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                }
            }
            catch (Throwable th) {
                th.printStackTrace();
                String[] args = {th.toString()};
                formatter.closeStream(0, Catalog.format(req.getLocale(), "UI_RPC_SERVLET_ERROR_OCCURRED", args));
            }
        }
        else {
            formatter.closeStream(HttpServletResponse.SC_FORBIDDEN, Catalog.format(req.getLocale(), "UI_RPC_SERVLET_LOGIN_TIMEOUT_MESSAGE"));
        }
        // The no-argument close runs on every path that reaches here, including after an earlier
        // closeStream(status, message).
        formatter.closeStream();
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // POST carries no tree request; it only writes a fixed HTML page.
        PrintWriter out = res.getWriter();
        out.println("<html><head><title>AbstractTreeBrowserServlet</title>");
        String charE = "text/html; charset=UTF-8";
        out.println("<meta http-equiv=Content-Type content=\"" + charE + "\">");
        out.println("</head>");
        out.println("<body><h1>AbstractTreeBrowserServlet</h1>");
        out.println("<p>Hi and welcome to the POST interface </p></body></html>");
    }

    /* Interface for delegated methods. */

    /**
     * Get the formatter for the directives.
     */
    protected abstract DirectiveFormatter getDirectiveFormatter(String outputFormat, HttpServletRequest req, HttpServletResponse res);
    /**
     * This provides the default services for the common requests for trees
     * Assumes that the formatter needs no special request
     */
    protected void processRequest(Session wsSess, String request,
                                  HttpServletRequest req,
                                  DirectiveFormatter formatter)
        throws GarrefenException
    {
        // With no request parameter the call is an expand of the node named in "id". "initialize"
        // matches in any letter case, and any other value goes to processGenericRequest. A missing
        // id closes the stream with status 0 and an error message.
        if (request == null) {
            // if no request initialize was explicitly requested,
            // then this is an expansion
            String packString = req.getParameter("id");
            if (packString != null) {
                processExpandRequest(wsSess, req, packString, formatter);
            }
            else {
                String errorMsg = Catalog.format(wsSess.getLocale(),
                                                 "UI_TREE_SERVLET_EXPAND_MISSING_ID");
                formatter.closeStream(0, errorMsg);
            }
        }
        else if (request.equalsIgnoreCase("initialize")) {
            processInitializeRequest(wsSess, req, formatter);
        }
        else {
            processGenericRequest(wsSess,req,request,formatter);
        }
    }
    
    protected void processInitializeRequest(Session wsSess,
                                            HttpServletRequest req,
                                            DirectiveFormatter formatter)
        throws GarrefenException
    {
        // Each default handler closes the stream with an unsupported-request message naming the
        // operation; subclasses override the handlers they serve.
        String errorMsg = Catalog.format(wsSess.getLocale(),
                                         "UI_TREE_SERVLET_REQUEST_UNSUPPORTED",
                                         new Object[]{"initialize"});
        formatter.closeStream(0, errorMsg);
    }

    protected void processExpandRequest(Session wsSess,
                                        HttpServletRequest req,
                                        String idString,
                                        DirectiveFormatter formatter)
        throws GarrefenException
    {
        String errorMsg = Catalog.format(wsSess.getLocale(),
                                         "UI_TREE_SERVLET_REQUEST_UNSUPPORTED",
                                         new Object[]{"expand"});
        formatter.closeStream(0, errorMsg);
    }

    protected void processGenericRequest(Session wsSess,
                                         HttpServletRequest req,
                                         String request,
                                         DirectiveFormatter formatter)
        throws GarrefenException
    {
        String errorMsg = Catalog.format(wsSess.getLocale(),
                                         "UI_TREE_SERVLET_REQUEST_UNSUPPORTED",
                                         new Object[]{request});
        formatter.closeStream(0, errorMsg);
    }

    /**
     * Construct a node id from the directive using the attrs listed in nameAttrs.
     */
    static String constructNodeId(Directive directive, String[] nameAttrs)
    {
        // Example: values a, b and c for three attributes give "a[^]b[~]c", which is then
        // Base64-encoded from its UTF-8 bytes. A null value adds nothing, but its separator is
        // still written so later components keep their positions. nameAttrs may hold at most ten
        // names, or ID_SEPARATORS is indexed past its end.
        StringBuffer buffer = new StringBuffer();
        
        for (int i=0; i<nameAttrs.length; i++) {
            String element = (String)directive.getParameter(nameAttrs[i]);
            if (i > 0) {
                buffer.append(ID_SEPARATORS[i-1]);
            }
            if (element != null) {
                buffer.append(element);
            }
        }
        String id = null;
        // UTF-8 support is required of every JVM, so this catch is not expected to run and id
        // stays non-null.
        try {
            id = Base64.encode(buffer.toString().getBytes("UTF-8"));
        }
        catch(UnsupportedEncodingException e) { ; }
        
        return id;
    }
    
    /**
     * Deconstruct a node id into an array of components.
     */
    static String[] deconstructNodeId(String idString)
    {
        String string = null;
        try {
            // Reverses constructNodeId: it decodes the Base64, reads the bytes as UTF-8 and splits
            // on the same separator list.
            string = new String(Base64.decode(idString), "UTF-8");
        }
        catch(UnsupportedEncodingException e) { ; }
        
        return (string != null) ?
            ScandDirective.unpackString(string, ID_SEPARATORS) : null;
    }
    
    /**
     * Extract a portion of the node id given the index of the
     * the element desired.
     */
    protected static String extractNodeIdElement(String idString,
                                                 int elementIndex)
    {
        String element = null;
        try {
            String string = new String(Base64.decode(idString), "UTF-8");
            
            // determine the start and end indices
            int start = (elementIndex <= 0) ? 0 :
                string.indexOf(ID_SEPARATORS[elementIndex-1]);
            int end = (elementIndex >= ID_SEPARATORS.length) ? -1 :
                string.indexOf(ID_SEPARATORS[elementIndex]);
            
            // A missing leading separator means the id has fewer components, so null is returned.
            if (start >= 0) {
                // adjust the start if it is not the first element
                if (elementIndex > 0) {
                    start += ID_SEPARATORS[elementIndex-1].length();
                }
                if (end >= 0) {
                    element = string.substring(start, end);
                }
                else {
                    element = string.substring(start);
                }
            }
        }
        catch(UnsupportedEncodingException e) { ; }
        return element;
    }

    /**
     * Utilities for use in putting Menu directives together. These convenience calls are very tied
     * to the Menu directive.
     */
    protected void addMenuItem(Directive menu, String label)
    {
    	// Every addMenuItem overload funnels into the five-argument form, which defaults command
    	// and condition to null and enabled to true.
    	addMenuItem(menu,label,null,null,true);
    }

    /**
     * Add a menu item to the menu.
     */
    protected void addMenuItem(Directive menu, String label,
                               DirectiveFormatter.MenuConditional conditional)
    {
        addMenuItem(menu,label,null,conditional,true);
    }

    /**
     * Add a menu item to the menu.
     */
    protected void addMenuItem(Directive menu, String label,
                               String command)
    {
        addMenuItem(menu,label,command,null,true);
    }

    /**
     * Add a menu item to the menu.
     */
    protected void addMenuItem(Directive menu, String label,
                               String command,
                               DirectiveFormatter.MenuConditional conditional)
    {
        addMenuItem(menu,label,command,conditional,true);
    }

    /**
     * Add a menu item to the menu.
     */
    protected void addMenuItem(Directive menu, String label,
                               String command,
                               DirectiveFormatter.MenuConditional conditional,
                               boolean enabled)
    {
        // A null label adds nothing. The "disabled" key is written only when enabled is false, so
        // a missing key means the item is enabled.
        if (label != null) {
            // construct the new menu item and its default content
            Hashtable item = new Hashtable();
            item.put("label", label);
            if (command != null) {
                item.put("command", command);
            }
            if (conditional != null) {
                item.put("condition", conditional);
            }
            if (!enabled) {
                item.put("disabled", Boolean.TRUE);
            }
            
            // The "items" Vector is created on the first add and reused afterwards, so entries
            // keep their insertion order across calls and across both menu helpers.
            Vector items = (Vector)menu.getParameter("items");
            if (items == null) {
                items = new Vector();
                menu.setParameter("items", items);
            }
            items.addElement(item);
        }
    }
    
    /**
     * Add a menu item to the menu.
     */
    protected void addMenuItem(Directive menu, String label,
                               boolean enabled)
    {
        addMenuItem(menu,label,null,null,enabled);
    }

    /**
     * Add a menu item to the menu.
     */
    protected void addMenuItem(Directive menu, String label,
                               String command, boolean enabled)
    {
        addMenuItem(menu,label,command,null,enabled);
    }

    /**
     * Add a submenu item.
     */
    protected void addSubMenu(Directive menu, String label, String subMenuId)
    {
        // Submenu entries name their submenu under "menu" instead of "command"; this overload
        // leaves the entry enabled and without a condition.
        addSubMenu(menu,label,subMenuId,null);
    }

    /**
     * Add a submenu item.
     */
    protected void addSubMenu(Directive menu, String label, String subMenuId,
                              DirectiveFormatter.MenuConditional conditional)
    {
        if (label != null) {
            // construct the new menu item and its default content
            Hashtable item = new Hashtable();
            item.put("label", label);
            if (subMenuId != null) {
                item.put("menu", subMenuId);
            }
            if (conditional != null) {
                item.put("condition", conditional);
            }
            
            Vector items = (Vector)menu.getParameter("items");
            if (items == null) {
                items = new Vector();
                menu.setParameter("items", items);
            }
            items.addElement(item);
        }
    }

    /**
     * Add a submenu item.
     */
    protected void addSubMenu(Directive menu, String label, String subMenuId,
                              boolean enabled)
    {
        // Same as the conditional variant, except that no "condition" key is written.
        if (label != null) {
            // construct the new menu item and its default content
            Hashtable item = new Hashtable();
            item.put("label", label);
            if (subMenuId != null) {
                item.put("menu", subMenuId);
            }
            if (!enabled) {
                item.put("disabled", Boolean.TRUE);
            }
            
            Vector items = (Vector)menu.getParameter("items");
            if (items == null) {
                items = new Vector();
                menu.setParameter("items", items);
            }
            items.addElement(item);
        }
    }

    /**
     * Add a submenu item.
     */
    protected void addSubMenu(Directive menu, String label, String subMenuId,
                              DirectiveFormatter.MenuConditional conditional,
                              boolean enabled)
    {
        // Full form: label, optional submenu id and condition, and a "disabled" flag only when
        // enabled is false.
        if (label != null) {
            // construct the new menu item and its default content
            Hashtable item = new Hashtable();
            item.put("label", label);
            if (subMenuId != null) {
                item.put("menu", subMenuId);
            }
            if (conditional != null) {
                item.put("condition", conditional);
            }
            if (!enabled) {
                item.put("disabled", Boolean.TRUE);
            }
            
            Vector items = (Vector)menu.getParameter("items");
            if (items == null) {
                items = new Vector();
                menu.setParameter("items", items);
            }
            items.addElement(item);
        }
    }
    
    /**
     * Resource type utilities
     */
    protected String getResTypeIconPath(String resType)
        throws com.garrefen.util.InternalError, InvalidArgument

    {
        // The path is relative and is built from the icon name in the resource UI configuration;
        // for example, icon "x.gif" gives "images/x.gif".
        ResourceUIConfig uiconf = ResourceUIConfig.getUIConfig();
        return "images/" + uiconf.getResourceTypeIcon(resType);
    }
    
}
