/*
 * Loads redirect rules from a configuration object in the server's object cache on the first
 * request, then tests each request URI against the rules' regular expressions in list order. The
 * first rule whose pattern matches the start of the URI decides the outcome. Its target can take
 * the URI's last path segment and the query string, and the request is then either redirected by
 * the client or forwarded on the server. Requests that no rule matches pass down the filter chain.
 * init can change where the rules are read from; when it does, it discards the loaded rules so the
 * next request reloads them.
 */
package com.garrefen.ui;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.Type;
import com.garrefen.server.Server;
import com.garrefen.util.GarrefenException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to implement redirect management for the web application.
 * 
 * The class reads from configuration specified by the configuration object
 * mapping given by the key.
 */
public class RedirectFilter implements Filter {

    /** This is $Id$ */
    public static final String code_id = "$Id: RedirectFilter.java,v 1.6 2009/03/06 20:15:18 devuser Exp $";
    private static final String CLASS = "com.garrefen.ui.RedirectFilter";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    /**
     * Configuration object name used when the system configuration holds no entry for the mapping
     * key.
     */
    public static final String DEFAULT_REPOSITORY_ID = "#ID#Configuration:RedirectFilterConfiguration";
    /**
     * Default key looked up in the system configuration to find the name of the object that holds
     * the rules.
     */
    public static final String REDIRECT_FILTER_CONFIG_MAPPING = "redirectFilterConfigMapping";
    /**
     * Default attribute path in the configuration object's extension that holds the list of rule
     * entries.
     */
    static final String AUDITOR_FILTER = "auditorfilters";

    /**
     * Init parameters that override the mapping key and the list path defaults.
     */
    public static final String PARAM_CONFIG_MAPPING = "configFileMapping";
    public static final String PARAM_CONFIG_PATH = "configFilePath";
    public static final String ACTION_FORWARD = "forward";
    public static final String ACTION_REDIRECT = "redirect";
    public static final String ACTION = "action";
    public static final String SOURCE = "source";
    public static final String TARGET = "target";

    private String _redirectFilterConfigMapping = REDIRECT_FILTER_CONFIG_MAPPING;
    private String _redirectFilterConfigPath = AUDITOR_FILTER;
    /**
     * Set after a load attempt completes, even one that finds no rules, so the lookup is not
     * repeated until init changes a setting.
     */
    private boolean _rulesPrepped = false;
    /**
     * A load builds a complete new list and then assigns it, so readers see either the old list or
     * the new one.
     */
    private volatile List _redirectRules = null;

    /**
     * Holds one configured redirect rule.
     */
    protected class RedirectRule {
        /**
         * Compared case-insensitively with "redirect" and "forward".
         */
        private String _action;
        /**
         * Regular expression matched against the start of the request URI.
         */
        private String _match;
        /**
         * Destination path or URL; a trailing slash means the last URI segment is appended.
         */
        private String _target;

        /**
         * Copies the three string attributes of one entry from the configured list.
         */
        RedirectRule(GenericObject geo) throws GarrefenException {
            _action = geo.getString(ACTION);
            _match = geo.getString(SOURCE);
            _target = geo.getString(TARGET);
        }

        public String getAction() {
            return _action;
        }

        public String getMatch() {
            return _match;
        }

        public String getTarget() {
            return _target;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer("RedirectRule: ");
            sb.append("action=").append(getAction()).append(",");
            sb.append("match=").append(getMatch()).append(",");
            sb.append("target=").append(getTarget());
            return sb.toString();
        }
    }

    /**
     * This initializes the filter using FilterConfig.
     */
    public void init(FilterConfig config)
    throws ServletException {
        final String METHOD = "init";

        TRACE.entry3(METHOD);

        String configFileName = config.getInitParameter(PARAM_CONFIG_MAPPING);
        if (null != configFileName) {
            // Only a value different from the current one resets the prepared flag and drops the
            // rules, which forces a reload from the new location.
            if (!_redirectFilterConfigMapping.equals(configFileName)) {
                _rulesPrepped = false;
                _redirectFilterConfigMapping = configFileName;
                if (null != _redirectRules) {
                    _redirectRules = null;
                }
            }
            _redirectFilterConfigMapping = configFileName;
        }

        TRACE.info3(METHOD, "redirectFilterConfigMapping: ", _redirectFilterConfigMapping);

        String configFilePath = config.getInitParameter(PARAM_CONFIG_PATH);
        if (null != configFilePath) {
            // Same reset rule as for the mapping key, applied to the list path.
            if (!_redirectFilterConfigPath.equals(configFilePath)) {
                _rulesPrepped = false;
                _redirectFilterConfigPath = configFilePath;
                if (null != _redirectRules) {
                    _redirectRules = null;
                }
            }
            _redirectFilterConfigPath = configFilePath;
        }

        TRACE.info3(METHOD, "redirectFilterConfigPath: ", _redirectFilterConfigPath);
        TRACE.exit3(METHOD);
    }

    @Override
    public void destroy() {
        _redirectRules = null;
    }

    /**
     * This implements the doFilter method used to bypass or redirect the next
     * step in processing.
     *
     * @param req -
     *            request
     * @param resp -
     *            response
     * @param chain -
     *            FilterChain that is to be processed next.
     *
     * @throws IOException
     * @throws ServletException
     */
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
    throws IOException, ServletException {
        final String METHOD = "doFilter";

        TRACE.entry3(METHOD);

        HttpServletRequest httpRequest = (HttpServletRequest) req;
        HttpServletResponse httpResponse = (HttpServletResponse) resp;

        // A failed load is only traced and leaves the flag unset, so the next request tries again.
        if (!_rulesPrepped) {
            try {
                setupRedirectRules();
            } catch (GarrefenException e1) {
                TRACE.caught1(METHOD, e1);
                TRACE.info1(METHOD, "Unable to build redirect rules.");
            }
        }

        if (_redirectRules != null && _redirectRules.size() > 0) {
            String uri = httpRequest.getRequestURI();
            String query = httpRequest.getQueryString();

            // Local reference keeps the loop on one list even if init or destroy replace the field
            // meanwhile.
            List rules = _redirectRules;
            for (int i = 0; i < rules.size(); i++) {
                RedirectRule rule = (RedirectRule) rules.get(i);
                Pattern pat = Pattern.compile(rule.getMatch());
                Matcher matcher = pat.matcher(uri);

                // lookingAt anchors at the start but does not require a whole-URI match; source
                // "/app/old" matches "/app/old/page.jsp".
                if (matcher.lookingAt()) {
                    String target = rule.getTarget();
                    // Example: target "/app/new/" and URI "/app/old/page.jsp" give index 8 + 1,
                    // file "page.jsp", target "/app/new/page.jsp"; a query "x=1" then makes
                    // "/app/new/page.jsp?x=1".
                    if (target.endsWith("/")) {
                        int index = uri.lastIndexOf('/');
                        index++;
                        String file = uri.substring(index);
                        target = target.concat(file);
                    }
                    if (null != query) {
                        target = target + "?" + query;
                    }
                    // The encoded form is used for sendRedirect and the trace; forward dispatches
                    // the unencoded target.
                    String finalURL = httpResponse.encodeRedirectURL(target);
                    if (rule.getAction().equalsIgnoreCase(ACTION_REDIRECT)) {
                        httpResponse.sendRedirect(finalURL);
                        TRACE.info3(METHOD, "Redirecting request to " + finalURL);
                    }
                    else if (rule.getAction().equalsIgnoreCase(ACTION_FORWARD)) {
                        RequestDispatcher reqDisp =
                            httpRequest.getRequestDispatcher(target);
                        reqDisp.forward(req, resp);
                        TRACE.info3(METHOD, "Forwarding request to " + finalURL);
                    }

                    // A matching rule ends processing here, so later rules and the rest of the
                    // chain are skipped.
                    TRACE.exit3(METHOD);
                    return;
                }
            }
        }

        // Reached when no rules are loaded or none matched.
        chain.doFilter(req, resp);
        TRACE.exit3(METHOD);
    }

    /**
     * This method is used to obtain the rules from the IDM object.
     *
     * @throws GarrefenException
     */
    private void setupRedirectRules()
    throws GarrefenException {
        // Returns before the prepared flag is set, so no rules load.
        if (null == _redirectFilterConfigMapping) {
            return;
        }

        Server server = Server.getServer();
        ObjectCache cache = server.getCache();

        // The system configuration maps the key to the configuration object's name.
        String redirectFilterConfigName = SystemConfiguration.get(server.getCache(), this._redirectFilterConfigMapping);
        redirectFilterConfigName = (null != redirectFilterConfigName) ? redirectFilterConfigName : DEFAULT_REPOSITORY_ID;

        // A missing object leaves any earlier rule list in place; the flag is still set below.
        Configuration configObject = (Configuration) cache.getObjectIfExists(Type.CONFIGURATION, redirectFilterConfigName);

        if (null != configObject) {
            GenericObject config = (GenericObject) configObject.getExtension();

            List items = config.getList(_redirectFilterConfigPath);

            if (null != items) {
                // The list is filled completely before it is published to the volatile field.
                List rules = new ArrayList(items.size());
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    RedirectRule rule = new RedirectRule((GenericObject) it.next());

                    rules.add(rule);
                }
                _redirectRules = rules;
            }
        }

        // Set even when the object or the list is missing, so the cache is not queried on every
        // request.
        _rulesPrepped = true;
    }

}
