/*
 * Times each servlet request through the monitor that the registry holds at call time, naming it
 * by its request URI. Requests whose URI ends in servlet/snapshotdownload instead run inside an
 * ignore context, so the monitor leaves their time out. Each begin or mark call is paired with its
 * end call in a finally block.
 */
package com.sun.idm.profiler.instrumentation;

import com.sun.idm.profiler.common.HttpServletRequestLocation;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Servlet filter that profiles each request, except snapshot downloads,
 * which are ignored.
 */
public class RequestTimingFilter implements Filter {
    /**
     * Class ID.
     */
    public static final String code_id =
        "$Id: RequestTimingFilter.java,v 1.3 2008/11/05 21:58:25 devuser Exp $";

    /**
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig config) {
    }

    /**
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
    }

    /**
     * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
     */
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
        throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest)req;
        String requestURI = request.getRequestURI();
        // Matched by suffix, so any context path before servlet/snapshotdownload still counts.
        if (requestURI.endsWith("servlet/snapshotdownload")) {
            ProfilerMonitorRegistry.beginIgnoreContext();
            try {
                chain.doFilter(req, resp);
            }
            finally {
                // Runs even when the chain throws, so the thread does not stay ignored.
                ProfilerMonitorRegistry.endIgnoreContext();
            }
        }
        else {
            HttpServletRequestLocation location;
            location = new HttpServletRequestLocation(requestURI);
            // ProfilerMonitor requires this mark to be matched by the unwind in the finally below.
            ProfilerMonitorRegistry.markProfilableStack();
            try {
                ProfilerMonitorRegistry.beginProfilable(location);
                chain.doFilter(req, resp);
                // Reached only when the chain returns normally; on an exception only the unwind
                // runs.
                ProfilerMonitorRegistry.endProfilable(location);
            }
            finally {
                ProfilerMonitorRegistry.unwindProfilableStack();
            }
        }
    }
}
