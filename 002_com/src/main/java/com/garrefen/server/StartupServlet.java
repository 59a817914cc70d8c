package com.garrefen.server;

import com.garrefen.object.Constants;
import com.garrefen.util.Util;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Starts the server when the web application starts (load-on-startup in
 * web.xml): the home directory is the application's folder unless the
 * garrefen.home property names another. Keeps the servlet context, whose
 * resources the connector bundles are found in.
 */
public class StartupServlet extends HttpServlet {

    public static final String code_id =
        "$Id: StartupServlet.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.server.StartupServlet";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private static ServletContext _context;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        _context = config.getServletContext();
        if (Util.length(System.getProperty(Constants.GARREFEN_HOME)) == 0) {
            String home = _context.getRealPath("/");
            if (home != null)
                System.setProperty(Constants.GARREFEN_HOME, home);
        }
        try {
            Server.getServer();
        }
        catch (Exception e) {
            TRACE.caught1("init", e);
            throw new ServletException(e);
        }
    }

    public void destroy() {
        try {
            if (Server.isRunning())
                Server.getServer().shutdown();
        }
        catch (Exception e) {
            TRACE.caught1("destroy", e);
        }
        _context = null;
        super.destroy();
    }

    /** The resource paths below a path of the web application; null outside one. */
    public static Set getResourcePaths(String path) {
        return (_context != null) ? _context.getResourcePaths(path) : null;
    }

    public static URL getResource(String path) throws MalformedURLException {
        return (_context != null) ? _context.getResource(path) : null;
    }
}
