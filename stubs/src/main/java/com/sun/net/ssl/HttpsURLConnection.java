package com.sun.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the JSSE 1.3 HttpsURLConnection (removed from the JDK): an
 * HTTP connection that forwards every call to the
 * javax.net.ssl.HttpsURLConnection it wraps. Made by
 * com.sun.net.ssl.internal.www.protocol.https.Handler.
 */
public class HttpsURLConnection extends HttpURLConnection {

    private final javax.net.ssl.HttpsURLConnection _delegate;

    public HttpsURLConnection(javax.net.ssl.HttpsURLConnection delegate) {
        super(delegate.getURL());
        _delegate = delegate;
    }

    /**
     * Unlike the JSSE constructor, which only stores the URL, this one opens a javax.net.ssl
     * connection at once, and a non-https URL fails the cast.
     */
    public HttpsURLConnection(URL url) throws IOException {
        this((javax.net.ssl.HttpsURLConnection) new URL(url.toExternalForm()).openConnection());
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        _delegate.setSSLSocketFactory(factory);
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return _delegate.getSSLSocketFactory();
    }

    public void connect() throws IOException {
        _delegate.connect();
        connected = true;
    }

    public void disconnect() {
        _delegate.disconnect();
    }

    public boolean usingProxy() {
        return _delegate.usingProxy();
    }

    public void setDoInput(boolean doInput) {
        super.setDoInput(doInput);
        _delegate.setDoInput(doInput);
    }

    public void setDoOutput(boolean doOutput) {
        super.setDoOutput(doOutput);
        _delegate.setDoOutput(doOutput);
    }

    public void setUseCaches(boolean useCaches) {
        super.setUseCaches(useCaches);
        _delegate.setUseCaches(useCaches);
    }

    public void setAllowUserInteraction(boolean allow) {
        super.setAllowUserInteraction(allow);
        _delegate.setAllowUserInteraction(allow);
    }

    public void setRequestMethod(String method) throws ProtocolException {
        super.setRequestMethod(method);
        _delegate.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value) {
        _delegate.setRequestProperty(key, value);
    }

    public OutputStream getOutputStream() throws IOException {
        return _delegate.getOutputStream();
    }

    public InputStream getInputStream() throws IOException {
        return _delegate.getInputStream();
    }

    public InputStream getErrorStream() {
        return _delegate.getErrorStream();
    }

    public int getResponseCode() throws IOException {
        return _delegate.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return _delegate.getResponseMessage();
    }

    /**
     * Only this by-name form is forwarded; getHeaderFieldKey, indexed getHeaderField and
     * getHeaderFields fall to the inherited URLConnection defaults of null or empty.
     */
    public String getHeaderField(String name) {
        return _delegate.getHeaderField(name);
    }
}
