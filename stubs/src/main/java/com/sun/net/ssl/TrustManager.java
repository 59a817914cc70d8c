package com.sun.net.ssl;

/**
 * Stand-in for the JSSE 1.3 name of javax.net.ssl.TrustManager (removed
 * from the JDK). The trust managers of TrustManagerFactory carry the
 * javax.net.ssl.TrustManager they stand for.
 */
public interface TrustManager {
}
