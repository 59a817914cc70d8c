/*
 * Serves handler output and files over HTTP/1.0, listening only on the loopback interface. One
 * Listener thread accepts sockets and starts a Connection thread for each. Each Connection loops
 * on its socket: it parses a Request, gets a Response from request, and writes it back. The loop
 * ends when a read or write fails, when a response asks to close, or when stop is called. request
 * asks each registered Handler in order and otherwise falls back to files under the virtual roots,
 * caching non-empty file responses by URL in _pages.
 */
package com.garrefen.ui.editor.util;

import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HttpServer {

    /**
     * The listen socket binds only to this address and getUrl builds URLs with it, so only clients
     * on the same machine can reach the server.
     */
    private static final String LOOPBACK = "127.0.0.1";

    public static final String code_id = "$Id: HttpServer.java,v 1.8 2009/03/06 20:16:07 devuser Exp $";
    
    public static final String DEFAULT_PORT = "9090";
    public static final int DEFAULT_PORT_INT = 9090;

    /**
     * Set on the first call to getServer; instances created directly with the public constructor
     * are never stored here.
     */
    static HttpServer _singleton;

    /**
     * A handler returns null to decline a request, which lets the next handler, or finally the
     * file lookup, try it.
     */
    public interface Handler {
        Response httpRequest(Request request);
    }

    /**
     * Each constant pairs a MIME name with the file extensions that map to it; forExtension builds
     * its lookup table from the list getEnums returns for this class.
     */
    public static final class MimeType extends com.garrefen.util.Enum {

        /**
         * It is volatile because the table is assigned only after it is fully built, so a thread
         * that sees the reference also sees its entries.
         */
        private static volatile Map _mimeMapping = null;

        /**
         * Returns the MIME Type for a known file extension.
         * 
         * @return The MimeType, or null if not found.
         */
        public static MimeType forExtension(String ext) {

            // Create and initialize a mapping of extensions to MIME types.
            if (_mimeMapping == null) {

                // The table is filled in a local map and published at the end, so other threads
                // never see it half built. Two threads racing here may each build one, with
                // identical content.
                Map mapping = new HashMap();
                List mimes = getEnums(MimeType.class);

                for (Iterator it = mimes.iterator(); it.hasNext();) {
                    MimeType type = (MimeType) it.next();
                    String[] exts = type.getExtensions();

                    for (int i = 0; i < exts.length; i++) {
                        // put returns the previous value, so a non-null result means two constants
                        // claim one extension; adding "htm" to PLAIN_TEXT would make the first
                        // lookup throw. Lookups are case-sensitive, so "HTML" finds nothing.
                        if (mapping.put(exts[i], type) != null) {
                            throw new RuntimeException("Mime type mapping is " + "broken: " + exts[i]
                                    + " is used more than once");
                        }
                    }
                }

                _mimeMapping = mapping;

            }

            return (MimeType) _mimeMapping.get(ext);
        }

        /**
         * Returns the MIME Type for a file based on its filename.
         * 
         * @return The MimeType, or null if not found.
         */
        public static MimeType forName(String name) {
            // Only the text after the last dot counts. "app.min.js" gives "js", which maps to
            // JAVASCRIPT. "README" has no dot and gives null, and "file." gives an empty extension
            // that maps to nothing.
            int i = name.lastIndexOf('.');
            if (i < 0) {
                return null;
            }
            String ext = name.substring(i + 1);
            return forExtension(ext);
        }

        private MimeType(String name, String ext) {
            this(name, new String[] { ext });
        }

        private MimeType(String name, String[] exts) {
            super(name, name, null);
            _extensions = exts;
        }
        
        public String[] getExtensions() {
            // Returns a copy, so callers cannot change the extensions behind the lookup table.
            return _extensions.clone();
        }

        private String[] _extensions;

        public static final MimeType HTML = new MimeType("text/html", new String[] { "body", "htm", "html" });
        public static final MimeType CSS = new MimeType("text/css", "css");
        public static final MimeType JAVASCRIPT = new MimeType("text/javascript", "js");
        public static final MimeType PLAIN_TEXT = new MimeType("text/plain", new String[] { "dtd", "java", "jsf",
                "jspf", "txt" });
        public static final MimeType GIF = new MimeType("image/gif", "gif");
        public static final MimeType BMP = new MimeType("image/bmp", new String[] { "bmp", "dib" });
        public static final MimeType JPEG = new MimeType("image/jpeg", new String[] { "jpeg", "jpe", "jpg" });
        public static final MimeType JAR = new MimeType("application/java-archive", "jar");

    }

    /**
     * Encapsulate the client request so it can be passed to the handlers.
     *
     */
    public class Request {

        /**
         * Parsing happens here by reading from the stream. Because this is an inner class, it uses
         * the enclosing server's trace flag. A malformed message throws, and the connection then
         * answers "Unable to parse request".
         */
        public Request(DataInputStream in) throws IOException, HttpMessage.BadMessageFormatException {
            _msg = new HttpMessage(in, _trace);
        }

        public String getUrl() {
            return (_msg != null) ? _msg.getUrl() : null;
        }

        public boolean isPost() {
            return (_msg != null) ? _msg.isPost() : false;
        }

        public Map getParameters() {
            return (_msg != null) ? _msg.getParameters() : null;
        }
        
        public Map getHeaders() {
            return (_msg != null) ? _msg.getHeaders() : null;
        }

        HttpMessage _msg;
    }

    /**
     * Encapsulate the HTTP response so the message can be sent to the client.
     *
     */
    public static class Response {

        /**
         * This is the content type for responses built with the no-argument constructor.
         */
        MimeType _mimeType = MimeType.PLAIN_TEXT;
        String _redirectLocation;

        byte[] _body;
        Date _lastModified;
        /**
         * Defaults to false, so a response keeps the connection open for another request unless
         * told otherwise.
         */
        boolean _closeConnection;
        boolean _noCache = false;

        public Response() {
        }

        public Response(MimeType mime, String body) {
            // The string is encoded with the platform default charset.
            this(mime, (body == null) ? null : body.getBytes());
        }

        public Response(MimeType mime, byte[] body) {
            // An unknown extension yields a null type from forName, which falls back to text/plain
            // here.
            if (mime == null) {
                mime = MimeType.PLAIN_TEXT;
            }
            _mimeType = mime;
            _body = body;
        }

        public void setRedirectLocation(String url) {
            _redirectLocation = url;
        }

        public void setCloseConnection(boolean b) {
            _closeConnection = b;
        }

        public void setNoCache(boolean noCache) {
            _noCache = noCache;
        }

        public boolean isCloseConnection() {
            return _closeConnection;
        }

        public void setLastModified(Date d) {
            _lastModified = d;
        }

        public MimeType getMimeType() {
            return _mimeType;
        }

        public byte[] getBody() {
            // A null body becomes one space, so its Content-Length is 1. An empty array stays
            // empty, with length 0, which getFile relies on to skip caching.
            if (_body == null) {
                _body = " ".getBytes();
            }
            return _body;
        }

        public int getContentLength() {
            byte[] body = getBody();
            return body.length;
        }

        /**
         * Writes a 200 status, or a 302 with Location when a redirect is set, then the headers, a
         * blank line and the body. The no-cache headers are written only on the 200 path.
         */
        public void send(OutputStream out) throws IOException {

            byte[] body = getBody();
            int contentLength = body.length;

            StringBuffer b = new StringBuffer();

            if (_redirectLocation == null) {
                b.append("HTTP/1.0 200 OK\r\n");
                b.append("Status: 200\r\n");
                if (_noCache) {
                    b.append("Pragma: no-cache\r\n");
                    b.append("Cache-Control: no-cache\r\n");
                }
            } else {
                b.append("HTTP/1.0 302 Moved Temporarily\r\n");
                b.append("Status: 302\r\n");
                b.append("Location: ").append(_redirectLocation).append("\r\n");
            }
            // The Date header, carrying the current time, is written only when a last-modified
            // time has been set.
            if (_lastModified != null) {
                b.append("Date: ");
                b.append(getHeaderDate(new Date()));
                b.append("\r\n");
            }

            b.append("Servlet-Engine: Tomcat Web Server/3.1 (JSP 1.1; Servlet 2.2; Java 1.3.0; "
                    + "Windows 2000 5.0 x86; java.vendor=Sun Microsystems Inc.)\r\n");

            b.append("Content-Type: " + getMimeType().getName());
            b.append("\r\n");

            if (_lastModified != null) {
                b.append("Last-Modified: ");
                b.append(getHeaderDate(_lastModified));
                b.append("\r\n");
            }

            b.append("Content-Length: ");
            b.append(Util.itoa(contentLength));
            b.append("\r\n");

            b.append("Content-Language: en\r\n");

            // Keep-Alive is advertised unless closing was requested, matching the connection loop,
            // which reads the next request from the same socket.
            if (!_closeConnection) {
                b.append("Connection: Keep-Alive\r\n");
            }
            b.append("\r\n");

            // The header text is encoded with the platform default charset.
            byte[] header = b.toString().getBytes();

            out.write(header);
            if (body != null) {
                out.write(body);
            }
            out.flush();
        }

        /**
         * Gives the day name, the day without a leading zero, the short month name, a four-digit
         * year, 24-hour time and the zone "GMT". A new formatter is made per call because
         * SimpleDateFormat is not thread-safe and many connection threads send responses.
         */
        public String getHeaderDate(Date date) {
            String format = "EEE, d MMM yyyy HH:mm:ss z";
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            return formatter.format(date);
        }

    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized HttpServer getServer() {
        if (_singleton == null)
            _singleton = new HttpServer();
        return _singleton;
    }

    public HttpServer() {
        // Asks Options for "formServerPort", passing 9090 as the default, and replaces the field's
        // initial value.
        setPort(Options.getInt("formServerPort", DEFAULT_PORT_INT));
    }

    /**
     * Listener reads the port once when its thread starts, so a change after start takes effect
     * only after stop and start.
     */
    public void setPort(int p) {
        _port = p;
    }

    public int getPort() {
        return _port;
    }

    /**
     * Listener and Connection copy this flag when they are created, so a change reaches only
     * threads created later.
     */
    public void setTrace(boolean b) {
        _trace = b;
    }

    public boolean isTrace() {
        return _trace;
    }

    /**
     * Duplicates are detected with equals. Handlers are consulted in the order they were added.
     */
    public void addHandler(Handler h) {
        if (_handlers == null) {
            _handlers = new ArrayList();
        }
        if (!_handlers.contains(h)) {
            _handlers.add(h);
        }
    }

    /**
     * The prefix is matched against the first URL path segment. With prefix "docs",
     * "/docs/a/b.html" resolves to the file a/b.html inside the directory. Putting the same prefix
     * again replaces the directory.
     */
    public void addVirtualRoot(String prefix, File directory) {
        _virtualRoots.put(prefix, directory);
    }

    public static void println(Object msg) {
        System.out.println(msg);
    }

    public int getConnectionCount() {
        return _connectionCount;
    }

    public String getUrl(String leaf) {
        StringBuffer b = new StringBuffer();
        b.append("http://").append(LOOPBACK);

        if ((_port != 0) && (_port != 80)) {
            b.append(":");
            b.append(Util.itoa(_port));
        }

        if (!leaf.startsWith("/")) {
            b.append("/");
        }

        b.append(leaf);

        return b.toString();
    }

    /**
     * A second call while running keeps the existing listener.
     */
    public void start() {
        if (_listener == null) {
            _listener = new Listener(this);
            _listener.start();
        }
    }

    /**
     * Open connections are signalled before the listener. Clearing _listener lets a later start
     * create a fresh listener.
     */
    public void stop() {
        if (_listener != null) {
            stopConnections();
            _listener.requestStop();
            _listener = null;
        }
    }

    /**
     * The first non-null handler response wins, and later handlers are not called. The file
     * fallback always returns a response, so this method does too.
     */
    public Response request(Request request) {

        Response response = null;

        if (_handlers != null) {
            for (int i = 0; i < _handlers.size() && response == null; i++) {
                Handler h = (Handler) _handlers.get(i);
                response = h.httpRequest(request);
            }
        }

        if (response == null) {
            response = getFile(request.getUrl());
        }

        return response;

    }

    public Response getFile(String url) {
        Response response;
        // _pages has its own lock, separate from the server lock that guards connections.
        synchronized (_pages) {
            response = (Response) _pages.get(url);
        }

        if (response != null) {
            if (_trace) {
                println("HttpServer.get satisfied from cache");
            }
        } else {
            // The file is read outside the lock, so two threads missing the same URL may both read
            // it; the later put replaces the earlier one.
            response = getResponseFromFileSystem(url);
        
            // Empty responses, such as the not-found response, are not cached, so a file that
            // appears later can still be found. Cached entries are never removed, so a file edited
            // after its first request is served as first read.
            if (response != null && response.getContentLength() > 0) {
                synchronized (_pages) {
                    _pages.put(url, response);
                }
            }
        }

        return response;

    }

    private Response getResponseFromFileSystem(String name) {

        Response response = null;
        File file = null;

        // The leading slash is dropped and the rest is split at the next slash. "/img/a/b.gif"
        // gives root key "img" and relative path "a/b.gif", while "/img" alone finds no file.
        if (name.startsWith("/")) {
            name = name.substring(1);
        }

        int index = name.indexOf("/");
        if (index != -1) {
            String start = name.substring(0, index);
            String end = name.substring(index + 1);
            File root = (File) _virtualRoots.get(start);
            if (root != null) {
                // Any path containing "..", even a name like "a..b.gif", is not looked up.
                if (end.indexOf("..") == -1) {
                    file = new File(root, end);
                }
            }
        }

        // isFile is false for directories and for missing paths, so both end in the not-found
        // response.
        if ((file != null) && file.isFile()) {
            try {
                byte[] body = Util.readFileBytes(file);
                response = new Response(MimeType.forName(file.getName()), body);
                // Jar responses carry the file's modification time and close the connection after
                // sending.
                if (name.endsWith(".jar")) {
                    response.setLastModified(new Date(file.lastModified()));
                    response.setCloseConnection(true);
                }
            } catch (GarrefenException e) {
                println("HttpServer: exception");
                println(e.toString());
            }
        }

        // When nothing matched or the read failed, the result is an empty text/plain body with
        // close set, which is never cached.
        if (response == null) {
            println("HttpServer: unresolved request for " + name);
            response = new Response(null, "");
            response.setCloseConnection(true);
        }

        return response;

    }

    /**
     * Strips a leading slash and looks the name up through Util.getGarrefenResource. It then
     * builds a response whose type comes from the name. A file URL whose path is an existing .jar
     * also gets its modification time and close set. It returns null when the resource is not
     * found or reading fails.
     */
    private Response getResponseWithResources(String name) {

        Response response = null;
        try {

            if (name.startsWith("/")) {
                name = name.substring(1);
            }

            URL resoUrl = Util.getGarrefenResource(name);

            if (resoUrl != null) {

                byte[] body = Util.readURLBytes(resoUrl);

                String protocol = resoUrl.getProtocol();

                response = new Response(MimeType.forName(name), body);

                if ("file".equalsIgnoreCase(resoUrl.getProtocol())) {
                    String path = Util.getResourcePath(resoUrl);

                    if (path.endsWith(".jar")) {
                        File f = new File(path);
                        if (f.exists()) {
                            response.setLastModified(new Date(f.lastModified()));
                            response.setCloseConnection(true);
                        }
                    }
                } else if ("jar".equalsIgnoreCase(protocol)) {
                    if (_trace)
                        println("HttpServer: unhandled protocol jar");
                }

            } else {
                if (_trace) {
                    println("HttpServer: unresolved resource");
                }
            }

        } catch (GarrefenException e) {
            println("HttpServer.get exception");
            println(e.toString());
        }

        return response;

    }

    //////////////////////////////////////////////////////////////////////
    //
    // Implementation
    //
    //////////////////////////////////////////////////////////////////////

    protected synchronized int addConnection(Connection con) {
        // Runs under the server lock so that stopConnections never iterates while the list
        // changes.
        _connections.add(con);
        // Returns the value before incrementing, so the first connection is numbered 0. The count
        // never decreases, even when connections are dropped.
        return _connectionCount++;
    }

    protected synchronized void dropConnection(Connection con) {
        _connections.remove(con);
    }

    /**
     * This only signals each connection. Each one removes itself through dropConnection when its
     * thread finishes.
     */
    protected synchronized void stopConnections() {
        for (int i = 0; i < _connections.size(); i++) {
            Connection con = (Connection) _connections.get(i);
            con.requestStop();
        }
    }

    /**
     * Background thread to manage incoming http connection requests.
     * 
     */
    private class Listener extends Thread {

        HttpServer _server;
        boolean _stop;
        boolean _trace;
        ServerSocket _listenSocket;

        public Listener(HttpServer server) {
            super("HttpServer Connection Manager");
            // As a daemon thread, the listener does not keep the JVM running.
            setDaemon(true);
            _server = server;
            _trace = _server.isTrace();
        }

        public synchronized void requestStop() {
            _stop = true;
            // Interrupting does not unblock ServerSocket.accept(). Closing the socket makes accept
            // throw, so the loop sees _stop at once and the port is released.
            this.interrupt();
            if (_listenSocket != null) {
                try {
                    _listenSocket.close();
                } catch (IOException e) {
                }
            }
        }

        public void run() {

            int port = _server.getPort();

            try {
                if (_trace) {
                    println("HttpServer: listening on port " + Util.itoa(port));
                }
                // Allows a backlog of up to 50 pending connections on the loopback address.
                _listenSocket = new ServerSocket(port, 50, InetAddress
                        .getByName(LOOPBACK));
                // The timeout is named "SO_TIMEOUT". From JavaDoc for accept(): "Throws IOException - if an I/O error occurs when waiting for a connection, 
                // or SocketTimeoutException if timeout was set and accept() timed out, 
                // or SecurityException - if an installed security manager prohibits the operation."
                _listenSocket.setSoTimeout(10 * 60 * 1000); // set timeout 10 minutes
            } catch (IOException e) {
                println("HttpServer: unable to listen on port " + Util.itoa(port));
                println(e.toString());
                // When binding fails, the accept loop is skipped and _listenSocket stays null, so
                // the final close is skipped too.
                _stop = true;
            }

            while (!_stop) {
                try {
                    if (_trace) {
                        println("HttpServer: waiting for connection");
                    }
                    // After ten idle minutes accept throws SocketTimeoutException, a subclass of
                    // InterruptedIOException. That is caught below, and the loop checks _stop
                    // again.
                    Socket socket = _listenSocket.accept();
                    // The Connection constructor registers with the server and takes its number
                    // before its thread starts.
                    Connection con = new Connection(_server, socket);
                    con.start();
                } catch (InterruptedIOException e) {
                    if (_trace) {
                        println("HttpServer: InterruptedIOException");
                    }
                } catch (IOException e) {
                    // After requestStop closes the socket, accept throws a SocketException that is
                    // logged here, and the loop then ends because _stop is set.
                    println("HttpServer: " + e.toString());
                }
            }

            if (_listenSocket != null) {
                try {
                    _listenSocket.close();
                } catch (IOException e) {
                }
            }
        }

    }

    private class Connection extends Thread {

        HttpServer _server;
        boolean _stop;
        boolean _trace;
        Socket _socket;
        int _number;
        String _traceHeader;

        public Connection(HttpServer server, Socket socket) {
            super("HttpServer Connection");
            // As a daemon thread, a connection does not keep the JVM running.
            setDaemon(true);
            _server = server;
            _trace = _server.isTrace();
            _socket = socket;
            _number = _server.addConnection(this);
        }

        /**
         * The flag is checked only between requests in run.
         */
        public void requestStop() {
            _stop = true;
            this.interrupt();
        }

        public void run() {

            _traceHeader = "HttpServer: connection " + Util.itoa(_number);
            if (_trace) {
                println(_traceHeader);
            }

            InputStream in = null;
            try {
                in = _socket.getInputStream();
                // Wrapping the stream guarantees it supports mark and reset.
                if (!in.markSupported()) {
                    in = new BufferedInputStream(in);
                }
            } catch (IOException e) {
                println(_traceHeader + ": Unable to create input stream.");
            }

            OutputStream out = null;
            try {
                out = _socket.getOutputStream();
            } catch (IOException e) {
                println(_traceHeader + ": Unable to create input stream.");
            }

            // If either stream could not be obtained, no request is processed, but the socket is
            // still closed and the connection dropped.
            if ((in != null) && (out != null)) {
                DataInputStream din = new DataInputStream(in);
                DataOutputStream dout = new DataOutputStream(out);

                while (!_stop) {
                    try {
                        processRequest(din, dout);
                        dout.flush();
                    } catch (IOException e) {
                        if (_trace) {
                            e.printStackTrace();
                            println(_traceHeader + ": IOException on read, closing socket");
                        }
                        _stop = true;
                    }
                }
            }

            try {
                _socket.close();
            } catch (IOException e) {
            }

            // Runs on every path out of run, so stopConnections no longer sees this connection.
            _server.dropConnection(this);
        }

        private void processRequest(DataInputStream in, DataOutputStream out) throws IOException {
            
            Request request = null;
            Response response = null;

            try {
                // A format error leaves request null, which leads to the error response below.
                request = new Request(in);
            } catch (HttpMessage.BadMessageFormatException e) {
                if (_trace) {
                    e.printStackTrace();
                }
            }

            if (request != null) {

                if (_trace) {
                    String url = request.getUrl();
                    if (url == null) {
                        println(_traceHeader + ": unable to parse url");
                    } else {
                        println(_traceHeader + ": url " + url);
                    }
                }

                response = _server.request(request);
            }

            // The server's request never returns null, so this error response only follows a parse
            // failure.
            if (response == null) {
                response = new Response(MimeType.HTML, "Unable to parse request");
                response.setCloseConnection(true);
            }

            if (_trace) {
                int contentLength = response.getContentLength();
                println(_traceHeader + ": sending " + Util.itoa(contentLength) + " bytes");
            }

            try {
                // A failed write stops this connection's loop instead of passing the exception up.
                response.send(out);
            } catch (IOException e) {
                if (_trace) {
                    println(_traceHeader + ": IOException " + e.toString());
                }
                _stop = true;
            }

            // The close flag is checked after sending, so the response is fully written before the
            // loop ends.
            if (response.isCloseConnection()) {
                _stop = true;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////

    int _port = Integer.parseInt(DEFAULT_PORT);
    /**
     * Maps each request URL to its cached non-empty file response; guarded by synchronizing on the
     * map itself.
     */
    Map _pages = new HashMap();
    Listener _listener;
    /**
     * Holds the live connections; guarded by the server's own lock.
     */
    List _connections = new ArrayList();
    boolean _trace;
    /**
     * Stays null until the first addHandler call, and request checks for that.
     */
    List _handlers;
    /**
     * Counts every connection ever added, and gives each its number for trace output.
     */
    int _connectionCount;
    /**
     * Maps a first path segment to the directory that files under that segment are read from.
     */
    private Map _virtualRoots = new HashMap();

}
