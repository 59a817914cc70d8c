/*
 * Wraps a servlet request so its parameters are gathered once into an insertion-ordered map that
 * setParameter can change. For multipart/form-data, the body bytes are read once, either eagerly
 * in wrap or lazily in getBuffered. RequestTokenizer then parses them, and their values are
 * appended to the container's parameters. getInputStream and getReader replay those stored bytes
 * instead of the container stream, which has already been drained. getBuffered is synchronized and
 * fills _parameters on its first call, so every accessor shares that one map.
 */
package com.garrefen.ui.util;

import com.garrefen.util.GarrefenException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose parameters are read once and kept. For a multipart
 * post the body is kept as well: its plain fields become parameters (an
 * uploaded file's parameter is its file name) and the body can be read
 * again, part by part, with a RequestTokenizer.
 */
public class BufferedRequest extends HttpServletRequestWrapper
{
    /**
     * Null until getBuffered first runs; after that it maps each name to a String[] of values.
     */
    Map _parameters;
    byte[] _body;
    /**
     * Set when reading the multipart body inside getBuffered fails.
     */
    IOException _bodyError;

    BufferedRequest(HttpServletRequest req)
    {
        super(req);
    }

    /**
     * The request itself when it is buffered already, else a buffered
     * wrapper whose multipart body is read at once; null for null.
     */
    public static BufferedRequest wrap(HttpServletRequest req) throws GarrefenException
    {
        if (req == null)
            return null;
        // Returning the same object makes a second wrap harmless, since it never reads the drained
        // stream again.
        if (req instanceof BufferedRequest)
            return (BufferedRequest)req;
        BufferedRequest br = new BufferedRequest(req);
        // The body is taken before anything else reads the container stream, and a read failure
        // surfaces at once as GarrefenException.
        if (br.isMultipart()) {
            try {
                br._body = RequestTokenizer.readAll(req.getInputStream());
            }
            catch (IOException e) {
                throw new GarrefenException(e);
            }
        }
        return br;
    }

    boolean isMultipart()
    {
        String ct = getContentType();
        // Lowercasing lets "Multipart/Form-Data" match, and startsWith allows the trailing
        // boundary parameter.
        return ct != null && ct.toLowerCase().startsWith("multipart/form-data");
    }

    synchronized Map getBuffered()
    {
        if (_parameters == null) {
            Map params = new LinkedHashMap();
            Map orig = super.getParameterMap();
            if (orig != null)
                params.putAll(orig);
            if (isMultipart()) {
                try {
                    // Reached only when the wrapper was built without wrap; super reads the
                    // container stream, not this class's replay.
                    if (_body == null)
                        _body = RequestTokenizer.readAll(super.getInputStream());
                    RequestTokenizer rt = new RequestTokenizer(getContentType(), _body);
                    while (rt.nextParameter() != null) {
                        String name = rt.getName();
                        if (name == null)
                            continue;
                        // For example, file "a.txt" in field "upload" gives {"a.txt"}, and parts
                        // tag=x then tag=y give {"x","y"} after any query values named tag.
                        String value = (rt.getFileName() != null) ? rt.getFileName() : rt.getContentString();
                        String[] old = (String[])params.get(name);
                        String[] now;
                        if (old == null)
                            now = new String[] { value };
                        else {
                            now = new String[old.length + 1];
                            System.arraycopy(old, 0, now, 0, old.length);
                            now[old.length] = value;
                        }
                        params.put(name, now);
                    }
                }
                catch (IOException e) {
                    // an unreadable body leaves only the query parameters
                    _bodyError = e;
                }
            }
            _parameters = params;
        }
        return _parameters;
    }

    public String getParameter(String name)
    {
        String[] values = (String[])getBuffered().get(name);
        // A missing name or an empty array both give null.
        return (values != null && values.length > 0) ? values[0] : null;
    }

    public String[] getParameterValues(String name)
    {
        return (String[])getBuffered().get(name);
    }

    public Map getParameterMap()
    {
        return Collections.unmodifiableMap(getBuffered());
    }

    public Enumeration getParameterNames()
    {
        return Collections.enumeration(getBuffered().keySet());
    }

    /**
     * Replaces the value(s) of a parameter.
     */
    public void setParameter(String name, String value)
    {
        // A null value removes the name, so it also leaves getParameterNames.
        if (value == null)
            getBuffered().remove(name);
        else
            getBuffered().put(name, new String[] { value });
    }

    public ServletInputStream getInputStream() throws IOException
    {
        if (isMultipart()) {
            // Loads _body if needed; after a failed read an empty stream is replayed. Each call
            // starts again at byte 0.
            getBuffered();
            final ByteArrayInputStream in = new ByteArrayInputStream(_body != null ? _body : new byte[0]);
            return new ServletInputStream() {
                public int read() {
                    return in.read();
                }
                public int read(byte[] b, int off, int len) {
                    return in.read(b, off, len);
                }
            };
        }
        return super.getInputStream();
    }

    public BufferedReader getReader() throws IOException
    {
        if (isMultipart()) {
            String enc = getCharacterEncoding();
            // UTF-8 is used when the request declares no encoding.
            return new BufferedReader(new InputStreamReader(getInputStream(), enc != null ? enc : "UTF-8"));
        }
        return super.getReader();
    }
}
