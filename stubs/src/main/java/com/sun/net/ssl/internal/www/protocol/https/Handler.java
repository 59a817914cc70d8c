package com.sun.net.ssl.internal.www.protocol.https;

import com.sun.net.ssl.HttpsURLConnection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stand-in for the JSSE 1.3 https URL handler (removed from the JDK): opens
 * the JDK's https connection and returns it as a
 * com.sun.net.ssl.HttpsURLConnection.
 */
public class Handler extends URLStreamHandler {

    public Handler() {
    }

    protected URLConnection openConnection(URL url) throws IOException {
        return new HttpsURLConnection(url);
    }

    protected int getDefaultPort() {
        return 443;
    }
}
