package com.sun.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * Stand-in for the JSSE 1.3 KeyManagerFactory (removed from the JDK):
 * delegates to javax.net.ssl.KeyManagerFactory.
 */
public class KeyManagerFactory {

    private final javax.net.ssl.KeyManagerFactory _delegate;

    private KeyManagerFactory(javax.net.ssl.KeyManagerFactory delegate) {
        _delegate = delegate;
    }

    public static String getDefaultAlgorithm() {
        return javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm();
    }

    public static KeyManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore keyStore, char[] password)
        throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        _delegate.init(keyStore, password);
    }

    /**
     * These wrappers implement only the marker KeyManager, so, unlike those from JSSE, they cannot
     * be cast to X509KeyManager.
     */
    public KeyManager[] getKeyManagers() {
        return Delegates.wrap(_delegate.getKeyManagers());
    }
}
