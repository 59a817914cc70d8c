/*
 * A minimal HTTP/1.1 client that writes each request by hand to a new Socket, reads the raw
 * response and keeps the status, headers and body of the last request in instance fields until the
 * next request resets them. get and post go through request1, which loops over redirects and calls
 * request2 for each hop. request2 builds and sends the request, then calls getResponse, which
 * fills _header and _body and calls parseHeaders. After that, plantCookies turns Set-Cookie
 * headers into Cookie objects. Cookies live in a two-level map, domain to name to Cookie, and are
 * sent back on later requests whose host normalizes to the same domain through getDomain.
 */
package com.garrefen.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public
class HttpClient
{
    public static final String code_id =
        "$Id: HttpClient.java,v 1.4 2008/11/05 21:58:58 devuser Exp $";

    /**
     * Holder for one cookie's fields. The store keys cookies by name within a domain map, so a
     * second Cookie with the same name in the same domain replaces the first.
     */
    public static class Cookie
    {
        String _name;
        String _value;
        String _path;
        String _expires;
        String _domain;
        boolean _secure;

        public String getName(){return _name;}
        public void setName(String s){_name = s;}

        public String getValue(){return _value;}
        public void setValue(String s){_value = s;}

        public String getPath(){return _path;}
        public void setPath(String s){_path = s;}

        public String getExpires(){return _expires;}
        public void setExpires(String s){_expires = s;}

        public String getDomain(){return _domain;}
        public void setDomain(String s){_domain = s;}

        public boolean isSecure(){return _secure;}
        public void setSecure(boolean b){_secure = b;}

        /**
         * Prints the cookie in Set-Cookie style to standard output, leaving out null attributes
         * and the secure flag when it is false; called when tracing and by dumpCookies.
         */
        public void dump()
        {
            StringBuffer b = new StringBuffer();
            b.append("Cookie: ");
            b.append(_name);
            b.append("=");
            b.append(_value);
            if(_path != null) {
                b.append("; path=");
                b.append(_path);
            }
            if(_expires != null) {
                b.append("; expires=");
                b.append(_expires);
            }
            if(_domain != null) {
                b.append("; domain=");
                b.append(_domain);
            }
            if(_secure) {
                b.append("; secure");
            }
            System.out.println(b.toString());
        }
    }

    /**
     * Milliseconds used in two places: as the socket read timeout, and as the limit for polling
     * before the first response bytes arrive. The timeout is applied when the socket opens, so a
     * change affects only later requests.
     */
    public int _MAX_WAIT = 10000;

    boolean _trace;
    /**
     * Maps a domain string, as produced by getDomain or DEFAULT_DOMAIN, to a map from cookie name
     * to Cookie; after clearCookies(domain) a key can map to null.
     */
    Map _cookies = new HashMap();
    /**
     * Scratch area for each socket read; header bytes are copied to _header and body bytes to
     * _body before the next read overwrites it.
     */
    byte[] _buffer = new byte[4096];
    /**
     * Gathers response bytes until the blank line that ends the headers; the header block, plus
     * any body bytes read with it, has to fit in these 16384 bytes.
     */
    byte[] _header = new byte[16384];
    /**
     * While headers are being read, this counts the bytes gathered in _header; once their end is
     * found it is cut to the header block length, which parseHeaders relies on.
     */
    int _headerOffset;
    /**
     * Body of the last response, trimmed to the bytes actually read; null when no body bytes
     * arrived.
     */
    byte[] _body;
    int _status;
    /**
     * Header name, with its received case, to value. A name seen more than once maps to a List of
     * Strings instead of a String.
     */
    Map _headers;
    /**
     * Encoded credentials; sent only when the request host equals _authHost, ignoring case.
     */
    String _authorization;
    /**
     * Set by request1 from the first URL of each call, so credentials are not sent to a different
     * host reached through a redirect.
     */
    String _authHost;

    boolean _followRedirects = true;

    /**
     * Map key for cookies that are stored with no domain.
     */
    private static final String DEFAULT_DOMAIN = "*default*";

    /**
     * Caps the first body allocation at 2 MB. It is also the length assumed when a response other
     * than 100 has no Content-Length.
     */
    private static final int INITIAL_BODY_SIZE = 2 * 1024 * 1024;

    /**
     * When set, requests carry a browser-style User-Agent and ask for identity encoding.
     */
    boolean _simulateIE;

    public 
    void setTrace(boolean b)
    {
        _trace = b;
    }

    public
    void setSimulateIE(boolean b)
    {
        _simulateIE = b;
    }

    public
    void reset()
    {
        clearSessionCookies();
        clearAuthentication();
    }

    public
    void setFollowRedirects(boolean b)
    {
        _followRedirects = b;
    }

    public
    void clearAuthentication()
    {
    }

    public
    void setAuthentication(String name,
                           String password)
    {                
        _authorization = encryptCredentials(name, password);
    }

    public
    String encryptCredentials(String name,
                              String pass)
    {
        String np = name + ":" + pass;
        return Base64.encode(np.getBytes());
    }

    public
    int getStatus()
    {
        return _status;
    }

    public
    byte[] getBodyBytes()
    {
        return _body;
    }

    public
    String getBody()
    {
        return (_body != null) ? new String(_body) : null;
    }

    public
    Object getHeader(String name)
    {
        return (_headers == null) ? null : _headers.get(name);
    }

    public
    void dumpHeaders()
    {
        if(_headers != null) {
            println("HTTP Headers:");
            Iterator it = _headers.entrySet().iterator();
            while(it.hasNext() ) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = (String) entry.getKey();
                Object value = entry.getValue();
                println(name + " = " + value);
            }
        }
    }

    public
    String getSingleHeader(String name)
    {
        String value = null;
        if(_headers != null) {
            Object o = _headers.get(name);
            if(o == null) o = _headers.get(name.toLowerCase());
            if(o != null && o instanceof String) {
                value = (String) o;
            }
        }
        return value;
    }

    private
    void resetResponse()
    {
        _body = null;
        _status = 0;
        _headers = null;
    }

    public
    int get(String path)
        throws IOException, GarrefenException
    {
        return request1(path, false, null);        
    }

    public
    int post(String path, Map data)
        throws IOException, GarrefenException
    {
        return request1(path, true, data);
    }

    public
    int request1(String path, boolean post, Map data)
        throws IOException, GarrefenException
    {
        int status = 0;
        URL url = new URL(path);
        _authHost = url.getHost();
        while(true) {
            status = request2(url, post, data);
            if(status >= 300 && status < 400) {
                if(_followRedirects) {
                    // Header names keep their received case, so both spellings are tried.
                    String relo = getSingleHeader("Location");
                    if(relo == null) {
                        relo = getSingleHeader("location");
                    }
                    if(relo == null || relo.length() == 0) {
                        throw new GarrefenException("Empty relocation address");
                    }
                    if(!relo.startsWith("http:") && !relo.startsWith("https:")) {
                        relo = "http://" + url.getHost() + relo;
                    }
                    if(_trace) {
                        println("HttpClient: Relocating from " + path + " to " + relo);
                    }
                    path = relo;
                    int port = url.getPort();
                    url = new URL(path);
                    if(url.getPort() <= 0) {
                        url = new URL(url.getProtocol(), 
                                      url.getHost(), 
                                      port,
                                      url.getFile());
                    }
                    // Each redirect hop is sent as a GET without form data.
                    post = false;
                    data = null;
                }
                else {
                    break;
                }
            }
            else { 
                break;
            }
        }
        return status;
    }

    private
    int request2(URL url, 
                 boolean post, 
                 Map postData)
        throws IOException, GarrefenException
    {
        resetResponse();

        String postString = null;
        if(postData != null) {
            postString = serializePost(postData);
        }

        String host = url.getHost();
        int port = url.getPort();
        // Any URL without an explicit port, whatever its scheme, goes to port 80.
        if(port < 0) port = 80;

        StringBuffer b = new StringBuffer();
        if(post) b.append("POST ");
        else b.append("GET ");
        // getFile gives the path with any query, for example /a/b?x=1.
        b.append(url.getFile());
        b.append(" HTTP/1.1\r\n");
        b.append("Accept: */*\r\n");

        // The body is kept and scanned for its end as sent, so it is asked for uncompressed.
        if ( _simulateIE )
            b.append("Accept-Encoding: identity\r\n");

        if ( _simulateIE ) {
            b.append("User-Agent: Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)\r\n");
        } else {
            b.append("User-Agent: HttpClient/1.0\r\n");
        }
        b.append("Host: ");
        b.append(url.getHost());
        b.append("\r\n");
        b.append("Connection: Keep-Alive\r\n");

        // Cookies are grouped by the last two labels of the host, so a.x.com and b.x.com share the
        // .x.com map.
        String domain = getDomain(host);

        String cookies = serializeCookies(domain);
        if(cookies != null) {
            b.append("Cookie: ");
            b.append(cookies);
            b.append("\r\n");
        }

        if(_authorization != null && host.equalsIgnoreCase(_authHost)) {
            b.append("Authorization: BASIC ");
            b.append(_authorization);
            b.append("\r\n");
        }

        // The length is the character count of the form string. URL encoding leaves only ASCII
        // characters, so this equals the byte count in any charset that encodes ASCII as one byte
        // each.
        if(postString != null) {
            b.append("Content-type: application/x-www-form-urlencoded\r\n");
            b.append("Content-length: ");
            b.append(Util.itoa(postString.length()));
            b.append("\r\n");
        }

        // The empty line ends the headers; the form body follows it directly.
        b.append("\r\n");

        if(postString != null) {
            b.append(postString);
        }

        String msg = b.toString();

        if(_trace) {
            println("HttpClient: about to send:");
            println("--------------------------------");
            println(msg);
            println("--------------------------------");
        }

        Socket con = null;
        try {
            if(_trace) {
                println("HttpClient: Connecting to " + host + ":" + 
                        Util.itoa(port));
            }
            con = new Socket(host, port);
            // No-delay sends the single write at once, and the timeout bounds each blocking read
            // to _MAX_WAIT ms.
            con.setTcpNoDelay(true);
            con.setSoTimeout(_MAX_WAIT);
            OutputStream os = con.getOutputStream();
            os.write(msg.getBytes());
            os.flush();

            getResponse(con.getInputStream());
            // Cookies come from _headers, so they can only be planted after the response is read.
            // If reading throws, this step is skipped and the finally block still closes the
            // socket.
            plantCookies(domain);
        }
        finally {
            if(con != null) {
                try {
                    con.close();
                }
                catch(IOException e) {
                    println("HttpClient: Exception closing socket: " + 
                            e.toString());
                }
            }
        }

        return _status;
    }

    public 
    String getDomain(String host)
    {
        String domain = null;
        int p1 = host.lastIndexOf('.');
        if(p1 < 0) {
            domain = host;
        }
        else {
            int p2 = host.lastIndexOf('.', p1 - 1);
            if(p2 < 0) {
                domain = host;
            }
            else {
                domain = host.substring(p2);
            }
        }
        return domain;
    }

    public
    String serializePost(Map data)
    {
        String s = null;
        if(data != null) {
            StringBuffer b = new StringBuffer();
            boolean first = true;
            Iterator i = data.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                String name = entry.getKey().toString();
                Object value = entry.getValue();
                first = addPost(b, name, value, first);
            }
            s = b.toString();
        }
        return s;
    }

    private
    boolean addPost(StringBuffer b,    
                    String name,   
                    Object value,
                    boolean first)
    {
        if(value instanceof List) {
            List l = (List) value;
            int max = l.size();
            if(max == 0) {
                first = addPost(b, name, "", first);
            }
            else {
                for(int i = 0; i < max; i++) {
                    first = addPost(b, name, l.get(i), first);
                }
            }
        }
        else {
            if(!first) {
                b.append("&");
            }                    
            b.append(URLEncoder.encode(name));
            b.append("=");
            b.append(URLEncoder.encode(String.valueOf(value)));
            first = false;
        }
        return first;
    }

    private
    void getResponse(InputStream in)
        throws IOException, GarrefenException
    {
        boolean headerReceived = false;
        int bodyOffset = 0;
        int contentLength = 0;
        _headerOffset = 0;
        boolean stop = false;

        while(!stop) {
            int available = in.available();
            int wait = 0;
            while(available == 0 && !headerReceived) {
                if(wait > _MAX_WAIT) {
                    throw new GarrefenException("Timeout waiting for response");
                }
                try {
                    Thread.sleep(100);
                }
                catch(InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Interrupted waiting for response");
                }
                wait += 100;
                available = in.available();
            }

            // Reads what is reported available, capped at the buffer size; when nothing is
            // reported the full buffer is requested and read blocks.
            int readsize = available;
            if(available == 0 || available > _buffer.length) {
                readsize = _buffer.length;
            }

            //bugbug set buffer size based on available

            int size = in.read(_buffer, 0, readsize);
            // -1 means the server closed the connection; whatever body has arrived is kept.
            if(size < 0) {
                stop = true;
                continue;
            }

            if(_trace) {
                println("HttpClient: read " + Util.itoa(size) +
                        " bytes");
                println("----------------------------");
                println(new String(_buffer, 0, size));
                println("----------------------------");
            }

            int newBodyBytes = 0;
            int newBodyOffset = 0;
            
            if(headerReceived) {
                newBodyBytes = size;
            }
            else {
                int readOffset = 0;
                // The check runs only on the first chunk, within its first 32 bytes, as in
                // HTTP/1.1 100 Continue. The interim block is dropped up to its blank line so the
                // real status line is parsed.
                if ( _headerOffset == 0 && 
                     findPattern(_buffer, "100 Continue", 0, 32) != -1 ) {
                    // this is a HTTP/1.1 header.  The server is waiting for
                    // us to send a body. Just skip it.

                    if ( _trace ) {
                        println( "HttpClient: Skipping 100 Continue header" );
                    }

                    // psn is the index of the last \n of the blank line, so the real response
                    // starts at psn + 1 and size becomes the bytes left after it. If the interim
                    // block does not end in this chunk, the read fails.
                    int psn = findHeaderEnd(_buffer, size );

                    if ( psn > 0 ) {
                        readOffset = psn + 1;
                        size -= readOffset;
                    } else {
                        throw new GarrefenException( "Confusion" );
                    }
                }
                System.arraycopy(_buffer, readOffset, _header, _headerOffset, size);
                _headerOffset += size;

                // Example: a first read of 150 bytes with \r\n\r\n at indexes 96 to 99 gives psn
                // 99. Then newBodyBytes is 150 - 99 - 1 = 50, newBodyOffset is 0 + 150 - 50 = 100
                // (the first body byte in _buffer), and _headerOffset becomes 100.
                int psn = findHeaderEnd(_header, _headerOffset);
                if(psn > 0) {
                    newBodyBytes = _headerOffset - psn - 1;
                    newBodyOffset = readOffset + size - newBodyBytes;
                    _headerOffset = psn + 1;
                    headerReceived = true;
                    contentLength = parseHeaders();

                    // For a 3xx, reading stops after this chunk, keeping any body bytes already in
                    // it, because request1 sends a new request anyway.
                    if(_status >= 300 && _status < 400) {
                        stop = true;
                    }

                    // With no or zero Content-Length, reading goes on until the connection closes,
                    // an end tag is seen, or the assumed length is reached.
                    if(_status != 100 && contentLength == 0) {
                        // some servers, when returning error headers,
                        // return no content-length.
                        // Yet still return body data
                        // put in some flag here to prevent exceeding
                        // max .
                        contentLength = INITIAL_BODY_SIZE;
                        if(_trace) {
                            println("HttpClient: no Content-Length, assuming " +
                                    contentLength);
                        }
                    }
                }
            }
            
            if(_trace) {
                println("HttpClient: cl = " + contentLength +
                        " bo =  " + bodyOffset +
                        " nbb =  " + newBodyBytes +
                        " nbo =  " + newBodyOffset +
                        " sz = " + size);
            }
            
            if ( newBodyBytes > 0 ) {

                if(_body == null) {
                    // The first allocation is contentLength capped at 2 MB, but never smaller than
                    // this chunk; for example Content-Length 500 with a 4000-byte chunk gives
                    // 4000.
                    int initialSize = contentLength;
                    if(initialSize > INITIAL_BODY_SIZE) {
                        initialSize = INITIAL_BODY_SIZE;
                    }
                    _body = new byte[(initialSize > newBodyBytes) ? initialSize : newBodyBytes];
                }
                else if(_body.length < (bodyOffset+newBodyBytes)) {

                    // bugbug - will contentLength work if it's not at least num bytes?
                    
                    if(contentLength <= _body.length) {
                        contentLength *= 2;
                    }
                    byte[] newbuf = new byte[_body.length * 2];
                    while ( newbuf.length < (bodyOffset + newBodyBytes) )                     
                        newbuf = new byte[newbuf.length * 2];

                    System.arraycopy(_body, 0, newbuf, 0, bodyOffset);
                    _body = newbuf;
                    newbuf = null;
                }
                System.arraycopy(_buffer, newBodyOffset, _body, bodyOffset, newBodyBytes);
                bodyOffset += newBodyBytes;
                
                // this to get around apps that don't return content-length

                if ( findPattern(_buffer, "</body>", newBodyOffset, newBodyOffset + newBodyBytes) >= 0 ||
                     findPattern(_buffer, "</BODY>", newBodyOffset, newBodyOffset + newBodyBytes) >= 0 ||
                     findPattern(_buffer, "</html>", newBodyOffset, newBodyOffset + newBodyBytes) >= 0 ||
                     findPattern(_buffer, "</HTML>", newBodyOffset, newBodyOffset + newBodyBytes) >= 0  ) {
                    
                    stop = true;
                }
            }

            // Stops once the stored body reaches the announced or assumed length.
            if(headerReceived && bodyOffset >= contentLength) {
                stop = true;
            }
        }

        if ( _body != null ) {
            // trim to the bytes actually read
            
            byte[] tmp = new byte[bodyOffset];
            System.arraycopy(_body, 0, tmp, 0, bodyOffset);
            _body = tmp;
        }
    }

    private
    int findHeaderEnd(byte[] buffer, int max)
    {
        int end = 0;
        if(buffer != null) {        
            max = max - 3;
            for(int i = 0; i < max; i++) {
                if(buffer[i]   == '\r' &&
                   buffer[i+1] == '\n' &&
                   buffer[i+2] == '\r' &&
                   buffer[i+3] == '\n') {
                    end = i + 3;
                    break;
                }
            }
        }
        return end;
    }

    private
    int findPattern(byte[] buffer, String pattern, int offset, int max)
    {
        int psn = -1;
        if(buffer != null && pattern != null) {

            byte[] patbytes = pattern.getBytes();
            max = max - patbytes.length;
            for(int i = offset; 
                i <= max; 
                i++) {
                
                boolean match = true;
                for(int j = 0; 
                    j < patbytes.length && match; 
                    j++) {
                    
                    match = (buffer[i + j] == patbytes[j]);
                }
                
                if(match) {
                    psn = i;
                    break;
                }
            }
        }
        return psn;
    }

    private
    int parseHeaders()
        throws GarrefenException
    {
        String s = new String(_header, 0, _headerOffset);
        if(_trace) {
            println("HttpClient: Parsing headers:");
            println("------------------");
            System.out.print(s);
            println("------------------");
        }

        int contentLength = 0;
        int line = 0;
        int offset = 0;
        while(offset < _headerOffset) {
            int end = findEndOfLine(_header, offset, _headerOffset);
            if(end == 0) {
                offset = _headerOffset;
            }
            else {
                if(line == 0) {
                    _status = parseHeader1(_header, offset, end);
                }
                else if(end - offset > 1) {
                    parseHeader2(_header, offset, end);
                }
                ++line;
                offset = end + 1;
            }
        }

        if(_headers != null) {
            // Only the spellings Content-Length and content-length are found, and a repeated
            // header is a List, so it counts as absent.
            String cls = getSingleHeader("Content-Length");
            if(cls != null) {
                contentLength = Util.atoi(cls);
            }
        }

        return contentLength;
    }    

    private
    int findEndOfLine(byte[] buffer, int offset, int max)
    {
        int end = 0;
        if(buffer != null) {
            for(int i = offset; i < max - 1; i++) {
                if(buffer[i] == '\r' &&
                   buffer[i+1] == '\n') {
                    end = i + 1;
                    break;
                }
            }
        }        
        return end;
    }

    private
    int parseHeader1(byte[] buffer, int offset, int max)
        throws GarrefenException
    {
        int status = 0;

        int sp1 = -1;
        for(int i = offset; i < max; i++) {
            if(buffer[i] == ' ') {
                sp1 = i;
                break;
            }
        }
        if(sp1 < 0) {
            throw new GarrefenException("Malformed header 1");
        }

        int sp2 = -1;
        for(int i = sp1 + 1; i < max; i++) {
            if(buffer[i] == ' ') {
                sp2 = i;
                break;
            }
        }
        if(sp2 < 0) {
            throw new GarrefenException("Malformed header 2");
        }

        String s = new String(_header, sp1 + 1, sp2 - sp1 - 1);
        status = Util.atoi(s);

        return status;
    }

    private
    void parseHeader2(byte[] buffer, int offset, int max)
        throws GarrefenException
    {
        int colon = -1;
        for(int i = offset; i < max; i++) {
            if(buffer[i] == ':') {
                colon = i;
                break;
            }
        }
        if(colon < 0) {
            throw new GarrefenException("Malformed header 3");
        }

        String name = new String(_header, offset, colon - offset);

        int vstart = colon + 1;
        if(buffer[vstart] == ' ') vstart++;

        int vend = max - 2;
        int vlen = (vend - vstart) + 1;
        String value = new String(_header, vstart, vlen);

        if(_headers == null) _headers = new HashMap();

        if(_trace) {
            println("HttpClient: parsed header " + name + " = " + value);
        }

        Object current = _headers.get(name);
        if(current == null) {
            _headers.put(name, value);
        }
        else if(current instanceof List) {
            List l = (List) current;
            l.add(value);
        }
        else {
            List l = new ArrayList();
            _headers.put(name, l);
            l.add(current);
            l.add(value);
        }
    }

    public
    Map getCookies(String domain)
    {
        domain = getDomain(domain);
        return (Map) _cookies.get(domain);
    }

    public
    Cookie getCookieObject(String domain, String name)
    {
        Cookie cookie = null;
        Map dcookies = getCookies(domain);
        if(dcookies != null) {
            cookie = (Cookie) dcookies.get(name);
        }
        return cookie;
    }

    public
    void setCookie(Cookie c)
    {
        String domain = c.getDomain();
        if(domain == null) {
            domain = DEFAULT_DOMAIN;
        }
        Map dcookies = (Map)_cookies.get(domain);
        if(dcookies == null) {
            dcookies = new HashMap();
            _cookies.put(domain, dcookies);
        }
        dcookies.put(c.getName(), c);
    }

    public
    String getCookie(String domain, String name)
    {
        String value = null;
        Cookie c = getCookieObject(domain, name);
        if(c != null) value = c.getValue();
        return value;
    }

    public
    void setCookie(String domain, String name, String value)
    {
        domain = getDomain(domain);
        if(value == null) {
            Map dcookies = getCookies(domain);
            if(dcookies != null) {
                dcookies.remove(name);
            }
        }
        else {
            Cookie c = getCookieObject(domain, name);
            if(c != null) {
                c.setValue(value);
            }
            else {
                c = new Cookie();
                c.setName(name);
                c.setValue(value);
                c.setDomain(domain);
                setCookie(c);
            }
        }
    }

    public
    void clearCookies()
    {
        _cookies = new HashMap();
    }

    public
    void clearCookies(String domain)
    {
        _cookies.put(getDomain(domain), (Map) null);
    }

    public
    void clearSessionCookies()
    {
        Map cookies = _cookies;
        _cookies = new HashMap();

        Iterator it = cookies.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            Map m = (Map) e.getValue();
            if( m != null) {
                Iterator it2 = m.entrySet().iterator();
                while(it2.hasNext()) {
                    Map.Entry e2 = (Map.Entry) it2.next();
                    Cookie c = (Cookie) e2.getValue();
                    if(c.getExpires() != null) {
                        setCookie(c);
                    }
                }
            }            
        }
    }

    public
    void clearSessionCookies(String domain)
    {
        Map cookies = getCookies(domain);
        if(cookies != null) {
            _cookies.put(getDomain(domain), (Map)null);
            Iterator it = cookies.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                Cookie c = (Cookie) e.getValue();
                if(c.getExpires() != null) {
                    setCookie(c);
                }
            }
        }
    }

    private
    void plantCookies(String domain)
        throws GarrefenException
    {
        Object h = getHeader("Set-Cookie");
        if(h != null) {
            if(h instanceof String) {
                parseCookie((String)h, domain);
            }
            else {
                List l = (List) h;
                Iterator i = l.iterator();
                while(i.hasNext()) {
                    parseCookie((String)i.next(), domain);
                }
            }
        }
        h = getHeader("Set-cookie");
        if(h != null) {
            if(h instanceof String) {
                parseCookie((String)h, domain);
            }
            else {
                List l = (List) h;
                Iterator i = l.iterator();
                while(i.hasNext()) {
                    parseCookie((String)i.next(), domain);
                }
            }
        }
    }

    private
    void parseCookie(String h, String domain)
        throws GarrefenException
    {
        Cookie c = new Cookie();
        c.setDomain(domain);

        StringTokenizer toks = new StringTokenizer(h, ";");
        while(toks.hasMoreTokens()) {
            String tok = toks.nextToken().trim();
            int equals = tok.indexOf('=');
            if(equals < 0) {
                if(tok.equalsIgnoreCase("secure")) {
                    c.setSecure(true);
                }
                else if(!tok.equalsIgnoreCase("httponly")) {
                    throw new GarrefenException("Malformed Set-Cookie");
                }
            }
            else {
                String name = tok.substring(0, equals);
                String value = tok.substring(equals+1);
                String lname = name.toLowerCase();
                if(lname.equals("path")) {
                    c.setPath(value);
                }
                else if(lname.equals("expires")) {
                    c.setExpires(value);
                }
                else if(lname.equals("domain")) {
                    // A leading dot on the attribute is dropped and put back only when the
                    // request's domain starts with a dot, then the result is normalized; for
                    // example domain=.x.com from request domain .x.com gives .x.com.
                    String d = value.startsWith(".") ? value.substring(1) : value;
                    c.setDomain(getDomain(domain.startsWith(".") ? "." + d : d));
                }
                else {
                    if(c.getName() != null) {
                        if(_trace) {
                            println("HttpClient: ignoring cookie field " + name);
                        }
                    }
                    else {
                        c.setName(name);
                        c.setValue(value);
                    }
                }
            }
        }
        setCookie(c);
        if(_trace) {
            c.dump();
        }
    }    

    private
    String serializeCookies(String domain)
    {
        String cstring = null;
        Map cookies = getCookies(domain);
        if(cookies != null) {
            StringBuffer b = new StringBuffer();
            Iterator it = cookies.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                Cookie c = (Cookie) e.getValue();
                if(b.length() > 0) {
                    b.append("; ");
                }
                b.append(c.getName());
                b.append("=");
                b.append(c.getValue());
            }
            if(b.length() > 0) {
                cstring = b.toString();
            }

        }
        return cstring;
    }

    public
    void dumpCookies()
    {
        println("Cookies:");
        Iterator it = _cookies.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            String domain = e.getKey().toString();
            println("Domain " + domain);
            Map m = (Map) e.getValue();
            if( m != null) {
                Iterator it2 = m.entrySet().iterator();
                while(it2.hasNext()) {
                    Map.Entry e2 = (Map.Entry) it2.next();
                    Cookie c = (Cookie) e2.getValue();
                    c.dump();
                }
            }
        }
    }

    public
    void setMaxWait(int milliseconds)
    {
        _MAX_WAIT = milliseconds;
    }

    public static
    void println(String msg)
    {
        System.out.println(msg);
    }

    public static
    void main(String[] args)
    {
        try {
            HttpClient con = new HttpClient();
            
            int code = con.get("http://testhost.example/app/demo/bugtrack/index.html");
            
            println("Return code : " + Util.itoa(code));
            println("Body:");
            println(con.getBody());
            con.dumpCookies();
        }
        catch(Exception e) {
            println(e.toString());
            
        }
    }

}
