/*
 * Takes over server certificate checks for TLS by adding a security provider at position 1 the
 * first time a global or per-thread ServerTrustManager is set. The provider registers a
 * TrustManagerFactory under the default algorithm's name, which wraps the real factory and swaps
 * each X509TrustManager for one whose server check asks getTrustManager() for a decision. The
 * calling thread's manager takes priority over the global one, and with neither set, the real
 * manager's check decides. Client checks and accepted issuers go straight to the real manager.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/**
 * FOR INTERNAL USE ONLY.
 * 
 * Lets server certificate authentication be controlled through a global
 * or per-thread ServerTrustManager.
 *
 */
public class JSSE {
    
    public static final String code_id = "$Id: JSSE.java,v 1.8 2008/11/05 21:58:58 devuser Exp $"; 
    
    private static final String CLASS = "com.garrefen.util.JSSE";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Currently does nothing.
     */
    public synchronized static void installIfAvailable(){
    }

    private static volatile ServerTrustManager _globalTrustManager = null;

    private static final ThreadLocal _localTrustManager = new ThreadLocal();

    private static boolean _isTrustManagerProviderInstalled = false;

    private static Provider _parentTrustManagerProvider;

    private static String _parentTrustManagerAlgorithm;

    public static synchronized void setGlobalTrustManager(final ServerTrustManager manager) {
        installTrustManagerProvider();
        // The provider is installed before this check, so a second call still leaves the provider
        // in place before it throws.
        if (_globalTrustManager != null) {
            throw new IllegalStateException(
                    "setGlobalTrustManager called more" + " than once");
        }
        _globalTrustManager = manager;
    }

    public static void setLocalTrustManager(final ServerTrustManager manager) {
        installTrustManagerProvider();
        // Held per thread, so it applies only to handshakes run on the calling thread; other
        // threads fall back to the global manager.
        _localTrustManager.set(manager);
    }

    public static ServerTrustManager getTrustManager() {
        ServerTrustManager rv = (ServerTrustManager) _localTrustManager.get();

        if (rv == null) {
            rv = _globalTrustManager;
        }

        // If neither is set, defer to the parent trust manager
        if (rv == null) {
            // Default used when no manager is set: it defers entirely to the parent, which is the
            // TrustManagerAdapter built in checkServerTrusted and ignores its own parent argument,
            // hence null.
            return new ServerTrustManager() {
                public boolean isServerTrusted(final ServerTrustManager parent,
                        final X509Certificate [] cert, final String authType) {
                    return parent.isServerTrusted(null, cert, authType);
                }
            };
        } else {
            return rv;
        }
    }

    private static synchronized void installTrustManagerProvider() {
        final String METHOD = "installTrustManagerProvider";
        if (!_isTrustManagerProviderInstalled) {
            // Set before the lookup, so installation is tried at most once even if the default
            // algorithm turns out to be missing.
            _isTrustManagerProviderInstalled = true;

            final String defaultTrustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

            TrustManagerFactory trustManagerFactory = null;
            try {
                trustManagerFactory = TrustManagerFactory.getInstance(defaultTrustManagerAlgorithm);
            } catch (final NoSuchAlgorithmException e) {
                // Log and go on without installing the provider.
                TRACE.info1(METHOD,"NoSuchAlgorithmException: " + e.getMessage());
                trustManagerFactory = null;
            }

            if (trustManagerFactory == null) {
                return;
            }

            // Kept in statics because the framework creates the provider's factory through a
            // no-argument constructor, which reads these to find the real factory.
            _parentTrustManagerProvider = trustManagerFactory.getProvider();
            _parentTrustManagerAlgorithm = trustManagerFactory.getAlgorithm();

            // Position 1 makes a lookup of the default algorithm without a named provider resolve
            // to MyTrustManagerFactorySpi ahead of the real provider.
            Security.insertProviderAt(new MyTrustManagerProvider(), 1);
        }
    }

    private static class MyTrustManagerProvider extends Provider {
        public MyTrustManagerProvider() {
            super("TrustManagerProvider", 1.0, "Overrides default TrustManager"
                    + " such that we have control over" + " server certificate"
                    + " authentication");
            // The framework instantiates the class named here by reflection, which is why
            // MyTrustManagerFactorySpi is public with a public no-argument constructor.
            put("TrustManagerFactory." + _parentTrustManagerAlgorithm,
                    MyTrustManagerFactorySpi.class.getName());
        }
    }

    public static class MyTrustManagerFactorySpi extends TrustManagerFactorySpi {
        private TrustManagerFactory _parent;

        public MyTrustManagerFactorySpi() {
            try {
                // Naming the saved provider explicitly reaches the real factory; a lookup by
                // algorithm alone would resolve to this provider again.
                _parent = TrustManagerFactory.getInstance(
                        _parentTrustManagerAlgorithm, _parentTrustManagerProvider);
            } catch (NoSuchAlgorithmException e) {
                // The provider is only installed after the parent algorithm was found.
                throw new RuntimeException(e);
            }
        }
        protected void engineInit(final KeyStore store)
                throws KeyStoreException {
            _parent.init(store);
        }
        protected void engineInit(final ManagerFactoryParameters spec)
                throws InvalidAlgorithmParameterException {
            _parent.init(spec);
        }
        protected TrustManager [] engineGetTrustManagers() {
            TrustManager [] mgrs = _parent.getTrustManagers();
            // Wraps a copy, so the array returned by the parent is left unchanged; managers that
            // are not X509TrustManager pass through as they are.
            mgrs = mgrs.clone();
            for (int i = 0; i < mgrs.length; i++) {
                final TrustManager parent = mgrs[i];
                if (parent instanceof X509TrustManager)
                    mgrs[i] = new MyX509TrustManager((X509TrustManager) parent);
            }
            return mgrs;
        }
    }

    private static class MyX509TrustManager implements X509TrustManager {
        private X509TrustManager _parent;
        public MyX509TrustManager(final X509TrustManager parent) {
            _parent = parent;
        }
        public void checkClientTrusted(final X509Certificate [] chain,
                final String authType) throws CertificateException {
            _parent.checkClientTrusted(chain, authType);
        }
        public void checkServerTrusted(final X509Certificate [] chain,
                final String authType) throws CertificateException {
            // Resolved on every check rather than at construction, so the decision follows
            // whichever manager is current for the handshaking thread; a false answer becomes a
            // CertificateException.
            final ServerTrustManager child = getTrustManager();
            if (!child.isServerTrusted(new TrustManagerAdapter(_parent), chain,
                    authType)) {
                throw new CertificateException("Certificate not trusted");
            }
        }
        public X509Certificate [] getAcceptedIssuers() {
            return _parent.getAcceptedIssuers();
        }
    }

    private static class TrustManagerAdapter implements ServerTrustManager {

        private X509TrustManager _mgr;

        public TrustManagerAdapter(final X509TrustManager mgr) {
            _mgr = mgr;
        }

        public boolean isServerTrusted(final ServerTrustManager parent,
                final X509Certificate [] cert, final String authType) {
            // Turns the real manager's exception into false, so the reason for rejection is not
            // passed on to the ServerTrustManager.
            try {
                _mgr.checkServerTrusted(cert, authType);
                return true;
            } catch (CertificateException e) {
                return false;
            }
        }
    }

    /**
     * parent is the real certificate check wrapped as a ServerTrustManager; an implementation may
     * call it to combine the standard check with its own rule, or ignore it to accept or reject
     * outright.
     */
    public static interface ServerTrustManager {
        public boolean isServerTrusted(ServerTrustManager parent,
                X509Certificate [] cert, String authType);
    }
}
