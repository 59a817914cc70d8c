/*
 * Tests HttpClient against small servers listening on loopback sockets with ports chosen by the
 * system. setUp starts a daemon echo server that replies with each request's first line and a
 * cookie; the first test uses it. The other tests open their own one-connection server in
 * try-with-resources to produce a given response: no Content-Length followed by a close, a gzip
 * body when asked, and a lower-case content-length on a held connection. Server threads swallow
 * their exceptions, so closing a socket simply ends them.
 */
package com.garrefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientTest {

    private ServerSocket server;
    /**
     * Holds the raw text of each request as headers, a blank line, then the body, in arrival
     * order; it is locked because the server thread adds to it.
     */
    private final List requests = new ArrayList();

    /** Answers each request with its own first line and a cookie. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, with a backlog of 5, bound to loopback only.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                        StringBuilder req = new StringBuilder();
                        int length = 0;
                        // Reads header lines up to the blank line, keeping the last Content-Length
                        // value, and treats a request without one as having an empty body.
                        for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
                            req.append(line).append('\n');
                            if (line.toLowerCase().startsWith("content-length:"))
                                length = Integer.parseInt(line.substring(15).trim());
                        }
                        char[] body = new char[length];
                        int n = 0;
                        // read may return fewer characters than asked for, so the loop continues
                        // until the whole body is in.
                        while (n < length)
                            n += in.read(body, n, length - n);
                        req.append('\n').append(body);
                        synchronized (requests) {
                            // The request is recorded before the reply is written, so it is
                            // already in the list when the client's call returns.
                            requests.add(req.toString());
                        }
                        // The reply body is the request line, such as "GET /echo?x=1 HTTP/1.1",
                        // and Content-Length is its exact byte count.
                        byte[] reply = req.substring(0, req.indexOf("\n")).getBytes("ISO-8859-1");
                        OutputStream os = s.getOutputStream();
                        // Every reply sets a session cookie, which the client must send back on
                        // its next request.
                        os.write(("HTTP/1.1 200 OK\r\nSet-Cookie: session=abc; path=/\r\nContent-Length: "
                                  + reply.length + "\r\n\r\n").getBytes("ISO-8859-1"));
                        os.write(reply);
                        os.flush();
                        // The connection stays open for 200 ms after replying before
                        // try-with-resources closes it.
                        Thread.sleep(200);
                    }
                }
            } catch (Exception stopped) {
            }
        });
        // As a daemon thread, the server never keeps the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void getsAndPostsWithCredentialsAndKeepsCookies() throws Exception {
        // The server's numeric address is used, and getDomain of that same address is the key for
        // the cookie lookup.
        String base = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
        HttpClient client = new HttpClient();
        client.setAuthentication("jdoe", "secret");
        assertEquals(200, client.get(base + "/echo?x=1"));
        assertEquals("GET /echo?x=1 HTTP/1.1", client.getBody());
        assertNotNull(client.getCookies(client.getDomain(server.getInetAddress().getHostAddress())));

        Map data = new LinkedHashMap();
        data.put("a", "1");
        data.put("b", "two");
        assertEquals(200, client.post(base + "/echo", data));
        // Index 1 is the POST, since the GET was recorded first at index 0.
        String post = (String) requests.get(1);
        // The header is expected with the scheme written as BASIC, followed by the Base64 of user
        // name, colon and password.
        assertTrue(post, post.contains("Authorization: BASIC " + Base64.encode("jdoe:secret")));
        assertTrue(post, post.contains("Cookie: session=abc"));
        // The form body is joined as name=value pairs with &, in the map's order, which
        // LinkedHashMap keeps as inserted.
        assertTrue(post, post.endsWith("\na=1&b=two"));
    }

    @Test
    public void aBodyWithoutContentLengthEndsWhenTheServerCloses() throws Exception {
        try (ServerSocket closing = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try (Socket s = closing.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    // The request headers are read and discarded; only the reply matters here.
                    for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine())
                        ;
                    OutputStream os = s.getOutputStream();
                    // An HTTP/1.0 reply without Content-Length; the socket closes when the try
                    // block ends, and that close is the only end-of-body signal.
                    os.write("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\nhello".getBytes("ISO-8859-1"));
                    os.flush();
                } catch (Exception stopped) {
                }
            });
            t.setDaemon(true);
            t.start();
            HttpClient client = new HttpClient();
            assertEquals(200, client.get("http://" + closing.getInetAddress().getHostAddress() + ":" + closing.getLocalPort() + "/"));
            assertEquals("hello", client.getBody());
        }
    }

    @Test
    public void aClientSimulatingIEGetsTheBodyReadable() throws Exception {
        try (ServerSocket compressing = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try (Socket s = compressing.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    boolean gzip = false;
                    for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine())
                        gzip |= line.toLowerCase().startsWith("accept-encoding:") && line.contains("gzip");
                    byte[] body = "<html>hello</html>".getBytes("ISO-8859-1");
                    String encoding = "";
                    if (gzip) {
                        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                        // Closing the GZIPOutputStream writes the trailer, so the bytes are
                        // complete before they are taken.
                        try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
                            z.write(body);
                        }
                        body = zipped.toByteArray();
                        encoding = "Content-Encoding: gzip\r\n";
                    }
                    OutputStream os = s.getOutputStream();
                    os.write(("HTTP/1.1 200 OK\r\n" + encoding + "Content-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
                    os.write(body);
                    os.flush();
                    Thread.sleep(200);
                } catch (Exception stopped) {
                }
            });
            t.setDaemon(true);
            t.start();
            HttpClient client = new HttpClient();
            // Whatever headers simulation sends, the body must come back as plain text,
            // decompressed if the server gzipped it.
            client.setSimulateIE(true);
            assertEquals(200, client.get("http://" + compressing.getInetAddress().getHostAddress() + ":" + compressing.getLocalPort() + "/"));
            assertEquals("<html>hello</html>", client.getBody());
        }
    }

    /**
     * The timeout fails the test instead of letting it hang if the client waits for the connection
     * to close.
     */
    @Test(timeout = 10000)
    public void aBodyEndsAtALowerCaseContentLength() throws Exception {
        try (ServerSocket keeping = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try (Socket s = keeping.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine())
                        ;
                    OutputStream os = s.getOutputStream();
                    // The header name is lower case, and the server keeps the socket open for 3000
                    // ms after sending the body.
                    os.write("HTTP/1.1 200 OK\r\ncontent-length: 5\r\n\r\nhello".getBytes("ISO-8859-1"));
                    os.flush();
                    Thread.sleep(3000);
                } catch (Exception stopped) {
                }
            });
            t.setDaemon(true);
            t.start();
            HttpClient client = new HttpClient();
            // The wait limit of 2000 ms is shorter than the server's 3000 ms hold, so the body is
            // expected to end at the length given in the header.
            client.setMaxWait(2000);
            assertEquals(200, client.get("http://" + keeping.getInetAddress().getHostAddress() + ":" + keeping.getLocalPort() + "/"));
            assertEquals("hello", client.getBody());
        }
    }
}
