package com.sun.net.ssl;

/**
 * Stand-in for the JSSE 1.3 name of javax.net.ssl.KeyManager (removed from
 * the JDK). The key managers of KeyManagerFactory carry the
 * javax.net.ssl.KeyManager they stand for.
 */
public interface KeyManager {
}
