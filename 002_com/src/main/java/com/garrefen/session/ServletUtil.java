/*
 * Reads the remote user, attributes, parameters, headers and client X509 certificates from an
 * HttpServletRequest, wrapping each lookup in entry and exit tracing. When level-1 tracing is on,
 * the attribute, parameter and header lookups first write every name/value pair of that request
 * collection to the trace, then do the single lookup. Parameters and headers of zero length come
 * back as null. The certificate lookup tries several attribute names in turn and turns either an
 * array or a single certificate into a list; the private DN helper is used only to build trace
 * text.
 */
package com.garrefen.session;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ServletUtil {
    public static final String code_id =
            "$Id: ServletUtil.java,v 1.4 2009/03/06 20:15:16 builder Exp $";

    private static final String CLASS =
            "com.garrefen.session.ServletUtil";

    // -- Trace to display debugging information
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static String getRemoteUser(HttpServletRequest request) {
        final String METHOD = "getRemoteUser";
        TRACE.entry1(METHOD);
        // A null request gives null instead of throwing; otherwise this is whatever user name the
        // container reports, which may itself be null.
        String value = (request != null) ? request.getRemoteUser() : null;
        TRACE.exit1(METHOD, value);
        return value;
    }

    public static Object getAttribute(HttpServletRequest request, String name) {
        final String METHOD = "getAttribute";
        TRACE.entry1(METHOD, name);

        // The dump is built only when level-1 tracing is enabled, so the enumeration costs nothing
        // otherwise. Each entry reads "key = value\n", and the list's toString joins them as "[a =
        // 1\n, b = 2\n]". An empty enumeration logs the fixed message instead.
        if (TRACE.level1(METHOD)) {
            List keyvals = new ArrayList();
            // -- Print out attributes on the request --
            for (Enumeration enm = request.getAttributeNames();
                 enm.hasMoreElements();) {
                StringBuffer buf = new StringBuffer();
                String key = (String)enm.nextElement();
                Object val = request.getAttribute(key);
                buf.append(key).append(" = ").append(val).append("\n");
                keyvals.add(buf.toString());
            }
            final String MSG = "No http session attributes found.";
            String msg = (keyvals.size() > 0) ? keyvals.toString() : MSG;
            TRACE.info(0L, CLASS, METHOD, msg);
        }

        Object value = null;
        // Either argument being null skips the lookup and returns null.
        if ((request != null) && (name != null)) {
            value = request.getAttribute(name);
        }
        TRACE.exit1(METHOD, value);
        return value;
    }

    public static String getParameter(HttpServletRequest request,
                                      String name) {
        final String METHOD = "getParameter";
        TRACE.entry1(METHOD, name);
        // Same dump pattern as getAttribute, but over request parameters; only the first value of
        // a multi-valued parameter is shown.
        if (TRACE.level1(METHOD)) {
            List keyvals = new ArrayList();
            // -- Print out parameters on the request --
            for (Enumeration enm = request.getParameterNames();
                 enm.hasMoreElements();) {
                StringBuffer buf = new StringBuffer();
                String key = (String)enm.nextElement();
                String val = request.getParameter(key);
                buf.append(key).append(" = ").append(val).append("\n");
                keyvals.add(buf.toString());
            }
            final String MSG = "No http request parameters found.";
            String msg = (keyvals.size() > 0) ? keyvals.toString() : MSG;
            TRACE.info(0L, CLASS, METHOD, msg);
        }

        String value = null;
        if ((request != null) && (name != null)) {
            String p = request.getParameter(name);
            // A parameter whose Util.length is zero leaves value null, so callers cannot tell an
            // empty parameter from an absent one.
            if (Util.length(p) > 0) {
                value = p;
            }
        }
        TRACE.exit1(METHOD, value);
        return value;
    }

    public static String getHeader(HttpServletRequest request, String name) {
        final String METHOD = "getHeader";
        TRACE.entry1(METHOD, name);
        // Same dump pattern, over header names; for a repeated header only the value getHeader
        // returns is shown.
        if (TRACE.level1(METHOD)) {
            List keyvals = new ArrayList();
            // -- Print out headers on the request --
            for (Enumeration enm = request.getHeaderNames();
                 enm.hasMoreElements();) {
                StringBuffer buf = new StringBuffer();
                String key = (String)enm.nextElement();
                String val = request.getHeader(key);
                buf.append(key).append(" = ").append(val).append("\n");
                keyvals.add(buf.toString());
            }
            final String MSG = "No http header attributes found.";
            String msg = (keyvals.size() > 0) ? keyvals.toString() : MSG;
            TRACE.info(0L, CLASS, METHOD, msg);
        }

        String value = null;
        if ((request != null) && (name != null)) {
            String h = request.getHeader(name);
            // As with parameters, a zero-length header value is returned as null.
            if (Util.length(h) > 0) {
                value = h;
            }
        }
        TRACE.exit1(METHOD, value);
        return value;
    }

    /**
     * Returns the X509 certificates found among the request attributes.
     * The attribute with the given name is looked up first, then the
     * java.servlet.request.X509Certificate and
     * javax.servlet.request.X509Certificate attributes.
     *
     * @param request
     *     the servlet request
     * @param name
     *     name of the request attribute to look up first, may be null
     *
     * @return
     *     List of X509Certificates taken out of the request-attribute or null.
     *
     * @exception
     *     GarrefenException
     */
    public static List getX509Cert(HttpServletRequest request, String name)
        throws GarrefenException {

        final String METHOD = "getX509Cert";
        final String X509_HDR = "X509 Certificate: ";
        final String JAVA_CERT = "java.servlet.request.X509Certificate";
        final String JAVAX_CERT = "javax.servlet.request.X509Certificate";
        TRACE.entry1(METHOD, name);

        // find the cert among the servlet request attributes, 
        // possibly under multiple names
        Object obj = null;
        // Lookup order is the caller's name, then JAVA_CERT, then JAVAX_CERT. A null entry is
        // skipped, and the loop stops at the first non-null attribute. For example, with name
        // "clientCert" unset and only JAVAX_CERT set, the third entry supplies obj.
        String fnd[] = {name, JAVA_CERT, JAVAX_CERT};
        for(int i=0; i<fnd.length && obj == null; i++)
            if (fnd[i] != null)
                obj = request.getAttribute(fnd[i]);

        // normalize this to a list
        List certlist = new ArrayList();

        // a certificate chain: include every cert in it
        if (obj instanceof X509Certificate[]) {
            // A chain is copied into the list in array order. A zero-length array adds nothing and
            // so ends as a null return.
            X509Certificate[] certChain = (X509Certificate[])obj;
            if (certChain != null && certChain.length > 0) {
                for (int i = 0; i<certChain.length; i++) {
                    if (TRACE.level1(METHOD)) {
                        StringBuffer buf = new StringBuffer();
                        buf.append(X509_HDR);
                        buf.append(getNormalizedDN(certChain[i]));
                        TRACE.info(METHOD, buf.toString());
                    }
                    certlist.add(certChain[i]);
                }
            }
        // a single certificate
        } else if (obj instanceof X509Certificate) {
            // The single-certificate case yields a one-element list. An attribute of any other
            // type matches neither branch and leaves the list empty.
            if (TRACE.level1(METHOD)) {
                StringBuffer buf = new StringBuffer();
                buf.append(X509_HDR);
                buf.append(getNormalizedDN(obj));
                TRACE.info(METHOD, buf.toString());
            }
            certlist.add((X509Certificate)obj);
        }

        // -- Print out attributes on the request --
        if (TRACE.level1(METHOD)) {
            // This attribute dump runs after the lookup, so the certificates traced above appear
            // before it in the log.
            List keyvals = new ArrayList();
            for (Enumeration enm = request.getAttributeNames();
                 enm.hasMoreElements();) {
                StringBuffer buf = new StringBuffer();
                String key = (String)enm.nextElement();
                Object val = request.getAttribute(key);
                buf.append(key);
                buf.append(" = ");
                buf.append(val);
                buf.append("\n");
                keyvals.add(buf.toString());
            }
            final String MSG = "No http session attributes found.";
            String msg = (keyvals.size() > 0) ? keyvals.toString() : MSG;
            TRACE.info(METHOD, msg);
        }
        TRACE.exit1(METHOD);

        // return the List or null
        return ((certlist.size() > 0) ? certlist : null);
    }

    // normalize the subject distinguished name for display
    // of information
    private static String getNormalizedDN(Object obj) {
        // Returns null for a null or non-certificate argument. Otherwise the subject DN's string
        // form is lower-cased and trimmed, e.g. " CN=Test, O=Example" becomes "cn=test,
        // o=example".
        String ret = null;
        if (obj != null) {
            if (obj instanceof X509Certificate) {
                X509Certificate cert = (X509Certificate)obj;
                ret = cert.getSubjectDN().toString().toLowerCase().trim();
            }
        }
        return ret;
    }
}
