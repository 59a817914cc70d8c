package com.garrefen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

/**
 * A base class that can be used by JSSE.ServerTrustManager adapters. This class
 * is responsible for implementing a persistent keystore of trusted server
 * certificates. Subclasses are only expected to implement the promptUserForTrust
 * method.
 * 
 */
public abstract class AbstractServerTrustManager
        implements JSSE.ServerTrustManager {

    /**
     * The location of the keystore file in which the trusted server
     * certificates are kept, and the password used to access it.
     * 
     * The constructors of this base class allow subclasses to specify a
     * different default keystore to use.
     */
    private File _keystoreFile = null;
    /**
     * KeyStore.load and KeyStore.store take the password as a char array, so it is converted once
     * in the constructor.
     */
    private char[] _keystorePass = null;
    private KeyStore _cachedKeyStore = null;
    /**
     * This holds the file's lastModified value when _cachedKeyStore was loaded. A mismatch makes
     * getKeyStore reload, which picks up changes written to the file by other instances.
     */
    private long _keystoreTimestamp;

    /**
     * Default constructor that uses the default keystore file and password.
     */
    protected AbstractServerTrustManager() {
        this(null, null);
    }

    /**
     * Constructor that provides explicit values for the keystore parameters.
     * The parameters are ultimately used to retrieve a KeyStore object
     * according to the following process.
     * 
     * <ol>
     *   <li>Create a KeyStore using KeyStore.getInstance(KeyStore.getDefaultType())</li>
     *   <li>Open a stream to the file represented by keystoreFile</li>
     *   <li>Call keyStore.load( inputStream, keystorePass.toCharArray() )</li>
     * </ol>
     * 
     * @param keystoreFile
     *          The keystore file to use. If this value is null, the keystore
     *          will be placed in a file called ".keystore" inside the directory
     *          returned by Util.getApplicationDataDirectory().
     * 
     * @param keystorePass
     *          The password to user to access the keystore file. If this value
     *          is null, the default value "changeit" will be used.
     */
    protected AbstractServerTrustManager(File keystoreFile,
            String keystorePass) {
        if (keystoreFile == null) {
            // With no file given, the keystore is ".keystore" inside the application data
            // directory.
            _keystoreFile = new File(Util.getApplicationDataDirectory(),
                    ".keystore");
        } else {
            _keystoreFile = keystoreFile;
        }
        if (keystorePass == null) {
            _keystorePass = "changeit".toCharArray();
        } else {
            _keystorePass = keystorePass.toCharArray();
        }
    }

    /**
     * Check if the given certificate chain is trusted. When passed the
     * certificate chain sent by the server, this function will return true if
     * the certificate chain is trusted.
     * 
     * @param parent
     *          An object returned by a parent JSSE adapter in the chain of
     *          adapters that make up the context in which the JSSE layer is
     *          being used. This can be null.
     * 
     * @return
     *          <ul>
     *           <li>
     *            True if the certificate chain sent by the server is trusted,
     *            otherwise false.
     *           </li>
     *          </ul>
     */
    public boolean isServerTrusted(JSSE.ServerTrustManager parent,
            X509Certificate[] cert, String authType) {

        //
        // If the parent trusts the chain, accept it.
        //
        if (parent != null && parent.isServerTrusted(null, cert, authType)) {
            // The parent is asked with a null parent of its own, so the check goes only one level
            // up.
            return true;
        }

        //
        // Otherwise, we will look in the keystore to see if it is there. If it
        // is, then accept it.
        //
        if (isTrustedCertificate(cert[0])) {
            // Only the leaf certificate cert[0] is looked up. The rest of the chain is not
            // examined, and an empty array throws ArrayIndexOutOfBoundsException.
            return true;
        }

        //
        // Otherwise, we will allow the subclass to prompt the user to see if
        // they accept it. If they do, we will add the trusted certificate to
        // the keystore file.
        //
        if (promptUserForTrust(cert[0])) {
            // The accepted certificate is written to the keystore file, so later connections find
            // it without prompting.
            addTrustedCertificate(cert[0]);
            return true;
        }

        return false;
    }

    /**
     * This method is called when a server certificate is not trusted. When
     * this method is called, subclasses should prompt the user and allow them
     * to accept or reject the certificate and return the result.
     * 
     * @param cert
     *          The X509Certificate to be evaluated for acceptance.
     * 
     * @return
     *          This method should return true if the user accepts the 
     *          certificate and false if they do not.
     */
    protected abstract boolean promptUserForTrust(X509Certificate cert);

    /**
     * Returns a new, unloaded KeyStore object of the default type.
     */
    private static KeyStore getKeystoreInstance() {
        try {
            return KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (KeyStoreException e) {
            throw new RuntimeExceptionWrapper(e);
        }
    }

    private synchronized KeyStore getKeyStore() {
        try {
            // On first use an empty keystore file is created, so the load below always has a file
            // to read.
            if (!_keystoreFile.exists()) {
                KeyStore ks = getKeystoreInstance();
                // load with a null stream sets up an empty keystore, which store needs before it
                // can write.
                ks.load(null, _keystorePass);
                // Make sure the path up to and including directory exists.
                _keystoreFile.getParentFile().mkdirs();
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(_keystoreFile);
                    ks.store(fout, _keystorePass);
                } finally {
                    if (fout != null) {
                        fout.close();
                    }
                }
            }
            if (_cachedKeyStore == null
                    || _keystoreTimestamp != _keystoreFile.lastModified()) {
                KeyStore ks = getKeystoreInstance();
                // The timestamp is read before loading. If the file changes during the load, the
                // stored value no longer matches and the next call reloads.
                long timestamp = _keystoreFile.lastModified();
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(_keystoreFile);
                    ks.load(fin, _keystorePass);
                } finally {
                    if (fin != null) {
                        fin.close();
                    }
                }
                _cachedKeyStore = ks;
                _keystoreTimestamp = timestamp;
            }
            return _cachedKeyStore;
        } catch (RuntimeException r) {
            throw r;
        } catch (Exception e) {
            throw new RuntimeExceptionWrapper(e);
        }
    }

    /**
     * This is synchronized on the same monitor as getKeyStore, so within one instance, reading the
     * size, adding the entry and storing the file are not interleaved with a reload.
     */
    private synchronized void addTrustedCertificate(X509Certificate cert) {
        try {
            KeyStore ks = getKeyStore();
            // The alias starts from the current entry count, so 3 entries try "alias4" first, and
            // moves up past any alias already in use.
            int n = ks.size() + 1;
            while (ks.containsAlias("alias" + n)) {
                n++;
            }
            ks.setCertificateEntry("alias" + n, cert);
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(_keystoreFile);
                ks.store(fout, _keystorePass);
            } finally {
                if (fout != null) {
                    fout.close();
                }
            }
            // The cache is dropped so the next getKeyStore reloads from the file. Otherwise a
            // write landing within the file-time resolution could keep the same lastModified and
            // hide the change.
            _cachedKeyStore = null;
        } catch (RuntimeException r) {
            throw r;
        } catch (Exception e) {
            throw new RuntimeExceptionWrapper(e);
        }
    }

    private boolean isTrustedCertificate(X509Certificate cert) {
        try {
            // A non-null alias means some entry already holds an equal certificate.
            return (getKeyStore().getCertificateAlias(cert)) != null;
        } catch (KeyStoreException e) {
            throw new RuntimeExceptionWrapper(e);
        }
    }

    /**
     * Compute a canonical fingerprint for the given X509 certificate.
     * 
     * @param cert 
     *          The X509 certificate.
     * 
     * @return
     *          The canonical string value of the specified certificate's 
     *          fingerprint.
     * 
     * @see CertificateUtil
     */
    protected static String getCertificateFingerprint(X509Certificate cert) {
        return CertificateUtil.getCertificateFingerprint(cert);
    }

}
