package com.sun.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the JSSE 1.3 SSLContext (removed from the JDK): delegates to
 * javax.net.ssl.SSLContext.
 */
public class SSLContext {

    private final javax.net.ssl.SSLContext _delegate;

    private SSLContext(javax.net.ssl.SSLContext delegate) {
        _delegate = delegate;
    }

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }

    /**
     * This accepts only managers wrapped by these stubs; any other throws ClassCastException,
     * whereas JSSE adapted its X509 managers.
     */
    public void init(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
        throws KeyManagementException {
        _delegate.init(Delegates.unwrap(keyManagers), Delegates.unwrap(trustManagers), random);
    }

    public SSLSocketFactory getSocketFactory() {
        return _delegate.getSocketFactory();
    }
}
