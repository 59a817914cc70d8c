/*
 * Implements the javax.servlet HTTP request, response and session interfaces in memory, so code
 * written against them can run without a server. J2EESimulator creates one SimulatedSession for
 * its whole life and passes it to every SimulatedRequest it builds. resetRequest() replaces the
 * request and the response together: session attributes survive between requests, while
 * parameters, request attributes, headers and response output start fresh. A caller fills in the
 * request's parameters, method, URI, headers or body, passes the request and response to the code
 * that serves the page, and then reads the status, redirect and content back from the response.
 */
package com.garrefen.ui.editor.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * An in-process servlet request, response and session, so the web form
 * engine can render a page inside the editor's own HTTP server. The
 * session lasts as long as the simulator; the request and the response
 * are made anew by resetRequest().
 */
public class J2EESimulator
{
    /**
     * The single session shared by every request this simulator creates; it is built once per
     * simulator, so its id stays fixed across resetRequest() calls.
     */
    SimulatedSession _session = new SimulatedSession();
    SimulatedRequest _request;
    SimulatedResponse _response;

    public J2EESimulator()
    {
        // Runs here so that getRequest() and getResponse() never return null once the simulator is
        // constructed.
        resetRequest();
    }

    public SimulatedRequest getRequest()
    {
        return _request;
    }

    public SimulatedResponse getResponse()
    {
        return _response;
    }

    public HttpSession getSession()
    {
        return _session;
    }

    /**
     * Starts a new request (no parameters, no attributes) and response.
     */
    public void resetRequest()
    {
        // Passing the existing _session instead of making a new one is what lets session
        // attributes outlive each request.
        _request = new SimulatedRequest(_session);
        _response = new SimulatedResponse();
    }

    /**
     * A GET or POST of parameters, with attributes.
     */
    public static class SimulatedRequest implements HttpServletRequest
    {
        SimulatedSession _session;
        /**
         * LinkedHashMap keeps parameter names in the order they were put, so getParameterNames()
         * enumerates them in that order; values may be String[] or any other object, as
         * getParameterValues handles.
         */
        Map _parameters = new LinkedHashMap();
        Map _attributes = new HashMap();
        /**
         * setHeader stores keys lower-cased and getHeader looks them up lower-cased, so header
         * names match without regard to case.
         */
        Map _headers = new HashMap();
        String _method = "GET";
        String _characterEncoding = "UTF-8";
        String _requestURI = "/";
        String _queryString;
        /**
         * Never null: it starts empty and setContent turns a null body into an empty array, so
         * getContentLength and getInputStream need no null check.
         */
        byte[] _body = new byte[0];
        String _contentType;

        SimulatedRequest(SimulatedSession session)
        {
            _session = session;
        }

        /**
         * The parameters: names to String arrays.
         */
        public void setParameters(Map params)
        {
            // Copies into a new map, so later puts into the caller's map don't reach the request;
            // the copy is shallow, so String[] values are shared. A null argument leaves no
            // parameters.
            _parameters = new LinkedHashMap();
            if (params != null)
                _parameters.putAll(params);
        }

        public void setMethod(String s) { _method = s; }
        public void setRequestURI(String s) { _requestURI = s; }
        public void setQueryString(String s) { _queryString = s; }
        /**
         * A null name throws NullPointerException from toLowerCase().
         */
        public void setHeader(String name, String value) { _headers.put(name.toLowerCase(), value); }

        /**
         * The body and its content type (a multipart post, say).
         */
        public void setContent(String contentType, byte[] body)
        {
            _contentType = contentType;
            _body = (body != null) ? body : new byte[0];
        }

        // ServletRequest

        public Object getAttribute(String name) { return _attributes.get(name); }
        /**
         * The names are copied into a list first, so the caller can set or remove attributes while
         * walking the enumeration without disturbing it.
         */
        public Enumeration getAttributeNames() { return Collections.enumeration(new ArrayList(_attributes.keySet())); }
        public String getCharacterEncoding() { return _characterEncoding; }
        public void setCharacterEncoding(String env) { _characterEncoding = env; }
        public int getContentLength() { return _body.length; }
        public String getContentType() { return _contentType; }

        public ServletInputStream getInputStream()
        {
            // Each call makes a new stream over the whole body, so the body can be read again from
            // its first byte; getReader relies on this as well.
            final ByteArrayInputStream in = new ByteArrayInputStream(_body);
            return new ServletInputStream() {
                public int read() {
                    // ByteArrayInputStream.read returns -1 at the end of the body, which marks end
                    // of stream for InputStream readers.
                    return in.read();
                }
            };
        }

        public String getParameter(String name)
        {
            String[] v = getParameterValues(name);
            // Gives the first value, or null when the name is absent or maps to an empty array.
            return (v != null && v.length > 0) ? v[0] : null;
        }

        public Enumeration getParameterNames() { return Collections.enumeration(_parameters.keySet()); }

        public String[] getParameterValues(String name)
        {
            // A String[] value is returned as it is stored, so changes to the returned array reach
            // the request; any other object is wrapped through toString, e.g. "n" mapped to
            // Integer 5 gives {"5"}.
            Object v = _parameters.get(name);
            if (v == null || v instanceof String[])
                return (String[])v;
            return new String[] { v.toString() };
        }

        /**
         * A read-only view over the current map: it cannot be changed through, and a later
         * setParameters swaps in a new map that this view does not see.
         */
        public Map getParameterMap() { return Collections.unmodifiableMap(_parameters); }
        public String getProtocol() { return "HTTP/1.1"; }
        public String getScheme() { return "http"; }
        public String getServerName() { return "localhost"; }
        public int getServerPort() { return 80; }

        public BufferedReader getReader() throws UnsupportedEncodingException
        {
            // Decodes with the request's encoding, UTF-8 unless changed; an unknown encoding name
            // throws UnsupportedEncodingException here, not in setCharacterEncoding.
            return new BufferedReader(new InputStreamReader(getInputStream(), _characterEncoding));
        }

        public String getRemoteAddr() { return "127.0.0.1"; }
        public String getRemoteHost() { return "localhost"; }

        public void setAttribute(String name, Object o)
        {
            // A null value removes the attribute, the behaviour the servlet API specifies for
            // setAttribute.
            if (o == null)
                _attributes.remove(name);
            else
                _attributes.put(name, o);
        }

        public void removeAttribute(String name) { _attributes.remove(name); }
        public Locale getLocale() { return Locale.getDefault(); }
        public Enumeration getLocales() { return Collections.enumeration(Collections.singletonList(Locale.getDefault())); }
        public boolean isSecure() { return false; }
        public RequestDispatcher getRequestDispatcher(String path) { return null; }
        public String getRealPath(String path) { return null; }
        public int getRemotePort() { return 0; }
        public String getLocalName() { return "localhost"; }
        public String getLocalAddr() { return "127.0.0.1"; }
        public int getLocalPort() { return 80; }

        // HttpServletRequest

        public String getAuthType() { return null; }
        public Cookie[] getCookies() { return new Cookie[0]; }
        public long getDateHeader(String name) { return -1; }
        public String getHeader(String name) { return (String)_headers.get(name.toLowerCase()); }

        public Enumeration getHeaders(String name)
        {
            String v = getHeader(name);
            // Gives at most one value per name, since setHeader keeps only the last value put for
            // it.
            return Collections.enumeration(v != null ? Collections.singletonList(v) : Collections.EMPTY_LIST);
        }

        public Enumeration getHeaderNames() { return Collections.enumeration(_headers.keySet()); }

        public int getIntHeader(String name)
        {
            String v = getHeader(name);
            // The value is trimmed before parsing; a missing header gives -1, and a value that
            // isn't a whole number throws NumberFormatException.
            return (v != null) ? Integer.parseInt(v.trim()) : -1;
        }

        public String getMethod() { return _method; }
        public String getPathInfo() { return null; }
        public String getPathTranslated() { return null; }
        public String getContextPath() { return ""; }
        public String getQueryString() { return _queryString; }
        public String getRemoteUser() { return null; }
        public boolean isUserInRole(String role) { return false; }
        public Principal getUserPrincipal() { return null; }
        /**
         * The shared session's id, so it is the same for every request of one simulator.
         */
        public String getRequestedSessionId() { return _session.getId(); }
        public String getRequestURI() { return _requestURI; }
        /**
         * Built from the URI alone, with no port and no query string.
         */
        public StringBuffer getRequestURL() { return new StringBuffer("http://localhost" + _requestURI); }
        public String getServletPath() { return _requestURI; }
        /**
         * The create flag is ignored; the shared session always exists and is returned.
         */
        public HttpSession getSession(boolean create) { return _session; }
        public HttpSession getSession() { return _session; }
        public boolean isRequestedSessionIdValid() { return true; }
        public boolean isRequestedSessionIdFromCookie() { return true; }
        public boolean isRequestedSessionIdFromURL() { return false; }
        public boolean isRequestedSessionIdFromUrl() { return false; }
    }

    /**
     * Collects the status, headers, redirect and body written.
     */
    public static class SimulatedResponse implements HttpServletResponse
    {
        /**
         * SC_OK until sendError, sendRedirect or setStatus changes it; reset() sets it back.
         */
        int _status = SC_OK;
        String _redirect;
        String _contentType;
        String _characterEncoding = "UTF-8";
        Locale _locale = Locale.getDefault();
        Map _headers = new LinkedHashMap();
        /**
         * getOutputStream and getWriter both end up here, so bytes from either land in one buffer
         * in the order they reach it.
         */
        ByteArrayOutputStream _body = new ByteArrayOutputStream();
        /**
         * Made on the first getWriter call and kept, so every call returns the same writer; it
         * buffers characters, hence the flushes before _body is read or cleared.
         */
        PrintWriter _writer;

        public int getStatus() { return _status; }

        /**
         * Where sendRedirect sent the browser, or null.
         */
        public String getRedirect() { return _redirect; }

        /**
         * The body written so far.
         */
        public String getContent()
        {
            // Without this flush, text printed through the writer but still held in its buffer
            // would be missing from the result.
            if (_writer != null)
                _writer.flush();
            try {
                // Decodes with the response's current encoding; when that name is unsupported, the
                // platform default charset is used.
                return _body.toString(_characterEncoding);
            }
            catch (UnsupportedEncodingException e) {
                return _body.toString();
            }
        }

        public void addCookie(Cookie cookie) { }
        public boolean containsHeader(String name) { return _headers.containsKey(name.toLowerCase()); }
        public String encodeURL(String url) { return url; }
        public String encodeRedirectURL(String url) { return url; }
        public String encodeUrl(String url) { return url; }
        public String encodeRedirectUrl(String url) { return url; }
        /**
         * Only the status is kept; the message is dropped and nothing is written to the body.
         */
        public void sendError(int sc, String msg) { _status = sc; }
        public void sendError(int sc) { _status = sc; }

        public void sendRedirect(String location)
        {
            // Sets 302 and stores the location exactly as given; the body is left as it is.
            _status = SC_MOVED_TEMPORARILY;
            _redirect = location;
        }

        /**
         * Stores Date.toString() text for the given milliseconds.
         */
        public void setDateHeader(String name, long date) { setHeader(name, new Date(date).toString()); }
        public void addDateHeader(String name, long date) { setDateHeader(name, date); }
        public void setHeader(String name, String value) { _headers.put(name.toLowerCase(), value); }
        /**
         * The add methods replace rather than append, so each header name holds a single value.
         */
        public void addHeader(String name, String value) { setHeader(name, value); }
        public void setIntHeader(String name, int value) { setHeader(name, Integer.toString(value)); }
        public void addIntHeader(String name, int value) { setIntHeader(name, value); }
        public void setStatus(int sc) { _status = sc; }
        public void setStatus(int sc, String sm) { _status = sc; }
        public String getCharacterEncoding() { return _characterEncoding; }
        public String getContentType() { return _contentType; }

        public ServletOutputStream getOutputStream()
        {
            return new ServletOutputStream() {
                public void write(int b) {
                    // Bytes go straight into _body; text still buffered in _writer lands after
                    // them unless the writer was flushed first.
                    _body.write(b);
                }
            };
        }

        public PrintWriter getWriter() throws UnsupportedEncodingException
        {
            if (_writer == null)
                _writer = new PrintWriter(new OutputStreamWriter(_body, _characterEncoding));
            return _writer;
        }

        public void setCharacterEncoding(String charset) { _characterEncoding = charset; }
        public void setContentLength(int len) { }
        public void setContentType(String type) { _contentType = type; }
        public void setBufferSize(int size) { }
        public int getBufferSize() { return 0; }
        public void flushBuffer() { }
        /**
         * Flushing first empties the writer's buffer into _body so this reset discards that text
         * too; otherwise it would reappear after the reset.
         */
        public void resetBuffer() { if (_writer != null) _writer.flush(); _body.reset(); }
        public boolean isCommitted() { return false; }

        /**
         * Clears body, headers, status and redirect, but keeps the content type, encoding and
         * locale.
         */
        public void reset()
        {
            if (_writer != null)
                _writer.flush();
            _body.reset();
            _headers.clear();
            _status = SC_OK;
            _redirect = null;
        }

        public void setLocale(Locale loc) { _locale = loc; }
        public Locale getLocale() { return _locale; }
    }

    /**
     * A session holding attributes for as long as the simulator lives.
     */
    public static class SimulatedSession implements HttpSession
    {
        /**
         * Counts sessions across the whole JVM; it is incremented under the class lock so sessions
         * made at the same time get distinct ids, e.g. "simulated-1" then "simulated-2".
         */
        static int _count;

        Map _attributes = new HashMap();
        /**
         * Also returned as the last access time, which therefore never advances.
         */
        long _created = System.currentTimeMillis();
        String _id;
        /**
         * -1 is the servlet API's value for no timeout; the interval is stored only, and nothing
         * expires.
         */
        int _maxInactive = -1;

        SimulatedSession()
        {
            synchronized (SimulatedSession.class) {
                _id = "simulated-" + (++_count);
            }
        }

        public long getCreationTime() { return _created; }
        public String getId() { return _id; }
        public long getLastAccessedTime() { return _created; }
        public ServletContext getServletContext() { return null; }
        public void setMaxInactiveInterval(int interval) { _maxInactive = interval; }
        public int getMaxInactiveInterval() { return _maxInactive; }
        public HttpSessionContext getSessionContext() { return null; }
        /**
         * The attribute methods synchronize on the session, so threads sharing one session don't
         * access the HashMap concurrently.
         */
        public synchronized Object getAttribute(String name) { return _attributes.get(name); }
        public Object getValue(String name) { return getAttribute(name); }

        public synchronized Enumeration getAttributeNames()
        {
            // A snapshot of the names, so attributes may change while the enumeration is walked.
            return Collections.enumeration(new ArrayList(_attributes.keySet()));
        }

        public synchronized String[] getValueNames()
        {
            List names = new ArrayList(_attributes.keySet());
            return (String[])names.toArray(new String[names.size()]);
        }

        public synchronized void setAttribute(String name, Object value)
        {
            if (value == null)
                _attributes.remove(name);
            else
                _attributes.put(name, value);
        }

        public void putValue(String name, Object value) { setAttribute(name, value); }
        public synchronized void removeAttribute(String name) { _attributes.remove(name); }
        public void removeValue(String name) { removeAttribute(name); }
        /**
         * Only the attributes are cleared; the id stays and the session can still be used.
         */
        public synchronized void invalidate() { _attributes.clear(); }
        public boolean isNew() { return false; }
    }
}
