/*
 * Passes each call to javax.net.ssl.TrustManagerFactory, but lacks the JSSE 1.3 class's provider
 * overloads of getInstance.
 */
package com.sun.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the JSSE 1.3 TrustManagerFactory (removed from the JDK):
 * delegates to javax.net.ssl.TrustManagerFactory.
 */
public class TrustManagerFactory {

    private final javax.net.ssl.TrustManagerFactory _delegate;

    private TrustManagerFactory(javax.net.ssl.TrustManagerFactory delegate) {
        _delegate = delegate;
    }

    public static String getDefaultAlgorithm() {
        return javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm();
    }

    public static TrustManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore keyStore) throws KeyStoreException {
        _delegate.init(keyStore);
    }

    public TrustManager[] getTrustManagers() {
        return Delegates.wrap(_delegate.getTrustManagers());
    }
}
