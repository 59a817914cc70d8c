/*
 * Reads one HTTP request from a DataInputStream: the request line, the headers up to the first
 * blank line and, for POST, a body of content-length bytes. Query-string parameters come from the
 * URL. POST body parameters are appended to them per name, so a name present in both keeps its URL
 * values first. Header names are lowercased, and a repeated header becomes a list of its values.
 * All parsing runs in the constructor, which throws if the stream ends early or the request line
 * lacks two spaces.
 */
package com.garrefen.ui.editor.util;

import com.garrefen.util.URLQueryParser;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** A rudimentary class for parsing http post requests. */

public class HttpMessage {

    public static final String code_id =
    "$Id: HttpMessage.java,v 1.5 2009/03/06 20:16:07 devuser Exp $";

    public static class BadMessageFormatException extends GarrefenException {

        public BadMessageFormatException () {
            super();
        }

        public BadMessageFormatException (String msg) {
            super(msg);
        }

        public BadMessageFormatException (Throwable e) {
            super(e);
        }
    }

    /**
     * Static, so each constructor call resets tracing for every instance, not just the new one.
     */
    private static boolean _trace = false;

    String _method;
    String _url;
    String _version;
    String _status;
    String _description;
    Map _headers;
    /**
     * Stays 0 when no content-length header arrives, so a POST without one reads no body.
     */
    int _contentLength;
    Map _parameters;

    public HttpMessage (DataInputStream in, boolean trace)
        throws BadMessageFormatException, IOException
    {
        _trace = trace;
        parse(in);
    }

    public boolean isPost () {
        return "POST".equals(_method);
    }

    public Map getHeaders () { return _headers; }
    public Map getParameters () { return _parameters; }
    public String getUrl () { return _url; }

    //////////////////////////////////////////////////////////////////////////
    //
    // Tracing
    //
    //////////////////////////////////////////////////////////////////////////

    private void trace (String name, Object value) {
        if (_trace)
            println("Header " + name + "=" + value);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Parsing
    //
    //////////////////////////////////////////////////////////////////////////

    private void parse (DataInputStream in)
        throws IOException, BadMessageFormatException
    {
        _headers = new HashMap();

        int contentOffset = 0;

        String firstLine;
        // Blank lines before the request line are skipped.
        for (;;) {
            firstLine = parseLine(in);
            if (firstLine.length() != 0) break;
        }

        parseRequestMethod(firstLine);

        for (;;) {
            String line = parseLine(in);
            if (line.length() == 0) break;
            parseHeader(line);
        }

        // If its a post, then parse the parameters
        if (isPost()) parsePost(in);
    }

    private String parseLine (DataInputStream in)
        throws IOException
    {
        StringBuffer rv = new StringBuffer();

        for (;;) {

            int b = in.read();
            if (b == -1) throw new EOFException();

            // Only CR followed by LF ends a line; a lone LF stays in the text, and a CR followed
            // by any other character is kept together with that character.
            if (b == '\r') {
                b = in.read();
                if (b == -1) throw new EOFException();
                if (b == '\n') break;
                rv.append('\r');
                rv.append((char)b);
            }
            else 
                rv.append((char)b);
        }

        return rv.toString();
    }

    private void parseRequestMethod (String firstLine)
        throws BadMessageFormatException
    {
        if (_trace)
            println("parsing first line: " + firstLine);

        // Example: GET /a?x=1 HTTP/1.0 gives method GET, a url whose query is handed to
        // URLQueryParser before being cut to /a, and version HTTP/1.0, which is everything after
        // the second space.
        int sp1 = firstLine.indexOf(' ');
        int sp2 = firstLine.indexOf(' ', sp1+1);
        if (sp1 == -1 || sp2 == -1)
            throw new BadMessageFormatException("Malformed request line: " + firstLine);

        _method = firstLine.substring(0,sp1);
        _url = firstLine.substring(sp1+1,sp2);

        int pos = _url.indexOf('?');
        if (pos != -1) {
            try {
                _parameters = URLQueryParser.getAttributes(_url);
            }
            catch (MalformedURLException e) {
                throw new BadMessageFormatException(e);
            }
            // The stored url drops the query, so callers see only the path.
            _url = _url.substring(0, pos);
        }
        else {
            _parameters = new HashMap();
        }
        
        _version = firstLine.substring(sp2+1,firstLine.length());

        trace("method", _method);
        trace("url", _url);
        trace("version", _version);

    }

    private void parseHeader (String line) {

        int colon = line.indexOf(':');
        if (colon == -1) return;
        String name = line.substring(0,colon);
        int vstart = colon + 1;
        // Only one space after the colon is skipped; Host: followed by two spaces and x yields a
        // value of one space and x.
        if (vstart < line.length() && line.charAt(vstart)  == ' ') vstart++;
        String value = line.substring(vstart);

        name = name.toLowerCase();

        trace(name, value);

        // The first occurrence is stored as a String, the second replaces it with a list of both,
        // and later ones are appended, so callers must handle both value types.
        Object current = _headers.get(name);
        if (current == null) {
            // Only first occurrences pass through putHeader, so a repeated content-length header
            // does not change _contentLength.
            putHeader(name, value);
        }
        else if (current instanceof List) {
            List l = (List)current;
            l.add(value);
        }
        else {
            ArrayList l = new ArrayList();
            l.add(current);
            l.add(value);
            _headers.put(name, l);
        }
    }

    private void putHeader (String name, Object value) {

        name = name.toLowerCase();
        _headers.put(name, value);

        if (name.equals("content-length")) {
            _contentLength = Util.atoi(value.toString());
        }
    }

    private void parsePost (DataInputStream in)
        throws IOException
    {
        if (_contentLength < 0)
            throw new IOException("Invalid content-length: " + _contentLength);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Reads exactly _contentLength bytes in chunks of at most 4096; 5000 bytes take at least
        // two reads, such as 4096 then 904, and an end of stream before that throws EOFException.
        int remaining = _contentLength;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n == -1) throw new EOFException();
            body.write(chunk, 0, n);
            remaining -= n;
        }

        // ISO-8859-1 maps each byte to exactly one char, so the body text matches the received
        // bytes one for one.
        String s = body.toString("ISO-8859-1");
        Map params = URLQueryParser.parsePost(s, true);

        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            String [] value = (String[])entry.getValue();

            // Values already present come from the URL query; a name seen only in the body starts
            // from an empty array.
            String [] current = (String [])_parameters.get(key);
            if (current == null) current = new String[0];
            
            String [] combined = new String[current.length + value.length];
            // The array is stored before it is filled, and the copies below fill that same array;
            // a URL value of 1 and a body value of 2 for one name yield the array 1, 2.
            _parameters.put(key, combined);

            System.arraycopy(current, 0, combined, 0, current.length);
            System.arraycopy(value, 0, combined, current.length, value.length);
        }                
    }
    
    private static void println (Object o) {
        System.out.println(o);
    }
}
