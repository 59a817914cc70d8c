/*
 * Wraps each javax.net.ssl key or trust manager in a Key or Trust holder and unwraps it by casting
 * back, so unwrap throws ClassCastException for any element not made by wrap; a null array stays
 * null.
 */
package com.sun.net.ssl;

/**
 * Stand-in helper: wraps javax.net.ssl key and trust managers in the
 * com.sun.net.ssl types and unwraps them again.
 */
final class Delegates {

    static final class Key implements KeyManager {
        final javax.net.ssl.KeyManager _delegate;

        Key(javax.net.ssl.KeyManager delegate) {
            _delegate = delegate;
        }
    }

    static final class Trust implements TrustManager {
        final javax.net.ssl.TrustManager _delegate;

        Trust(javax.net.ssl.TrustManager delegate) {
            _delegate = delegate;
        }
    }

    private Delegates() {
    }

    static KeyManager[] wrap(javax.net.ssl.KeyManager[] managers) {
        if (managers == null) {
            return null;
        }
        KeyManager[] wrapped = new KeyManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            wrapped[i] = new Key(managers[i]);
        }
        return wrapped;
    }

    static TrustManager[] wrap(javax.net.ssl.TrustManager[] managers) {
        if (managers == null) {
            return null;
        }
        TrustManager[] wrapped = new TrustManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            wrapped[i] = new Trust(managers[i]);
        }
        return wrapped;
    }

    static javax.net.ssl.KeyManager[] unwrap(KeyManager[] managers) {
        if (managers == null) {
            return null;
        }
        javax.net.ssl.KeyManager[] unwrapped = new javax.net.ssl.KeyManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            unwrapped[i] = ((Key) managers[i])._delegate;
        }
        return unwrapped;
    }

    static javax.net.ssl.TrustManager[] unwrap(TrustManager[] managers) {
        if (managers == null) {
            return null;
        }
        javax.net.ssl.TrustManager[] unwrapped = new javax.net.ssl.TrustManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            unwrapped[i] = ((Trust) managers[i])._delegate;
        }
        return unwrapped;
    }
}
