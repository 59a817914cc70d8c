/*
 * Holds a ciphertext byte array with the key GUID and cipher name needed to turn it back into
 * clear bytes, and converts it to and from a GUID|Base64 string and an XML element. Key material
 * comes from a key-store class found by name at class load: its static methods are looked up by
 * reflection and invoked, and for raw keys the invoked method is expected to hand the bytes back
 * through the static setKey or setKeyEncryptionKey setters, which getKey and getKeyEncryptionKey
 * then read. Constructors choose a cipher and key (DESede with no key, the store's current key, or
 * a named cipher) and encrypt the given data. decrypt, equals and hashCode all go through
 * getEncryptor, which resolves the cipher, refetches the key and reuses one cached Encryptor while
 * cipher and GUID stay the same. If the key-store class or one of its methods is absent, the
 * lookups yield null and a null key or cipher is passed on.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.crypto.cipher.ICipherPadder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Element;

/**
 * The EncryptedData holds data which has been encrypted.
 * 
 * The key used to encrypt the data can be stored with the encrypted
 * data, allowing the key to be modified.
 */
public class EncryptedData extends AbstractXmlObject {

    /** The RCS id */
    public static final String code_id =
        "$Id: EncryptedData.java,v 1.19 2009/08/13 22:32:33 devuser Exp $";

    private static final String CLASS = "com.garrefen.util.EncryptedData";
    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Name of the XML element written by toXml and returned by getElementName.
     */
    public static final String XML_ELEMENT = "EncryptedData";

    /** Delimiter used between Key GUID and encoded data */
    private static final String XML_DELIM = "|";

    /**
     * Static fields initialize in textual order, so this runs before the static block below, which
     * can then look up methods on it; null when the class can't be loaded.
     */
    private static Class _ServerKeyStore = getServerKeyStore();

    /**
     * Reflective handles to the key store's static methods, filled in by the static block; each
     * stays null when the store or that method is missing, and the matching wrapper then returns
     * null.
     */
    private static Method _getCurrentKeyId;
    private static Method _getCurrentKeyDataCipher;
    private static Method _getKeyDataCipher;
    private static Method _getKey;

    /**
     * Monitor shared by getKey and setKey, so the key-store call and the copy of _key happen
     * without another thread replacing _key in between.
     */
    private static final Object GUARD = new Object();
    /**
     * Last key delivered through setKey; getKey copies it out right after asking the store to load
     * it.
     */
    private static byte[] _key;
    private static Method _getKeyEncryptionKey;
    /**
     * Key-encryption key delivered through setKeyEncryptionKey and returned by getKeyEncryptionKey
     * as the same array, not a copy.
     */
    private static byte[] _keyEncryptionKey;
    private static String _keyEncryptionKeyCipher;

    /**
     * Encryptor reused by getEncryptor; _cachedCipher and _cachedKeyGUID record the cipher and
     * GUID it was built for, so a change to either forces a new one.
     */
    private Encryptor _cachedEncryptor = null;
    private String _cachedCipher = null;
    private String _cachedKeyGUID = null;
    /**
     * Key and cipher last chosen by setEncryptor; once the cipher is set, getEncryptor uses it on
     * every later call.
     */
    private byte[] _encryptorKey = null;
    private String _encryptorCipher = null;
    private ICipherPadder _padder = null;
    /**
     * Ciphertext; null means no data, as after clear or when a constructor got null or empty
     * input.
     */
    private byte[] _data = null;
    /**
     * Pad length kept only for getPadLen and setPadLen, -1 until set.
     */
    private int _padlen = -1;
    private static byte _padchar = (byte) ' ';
    /**
     * GUID of the store key the data was encrypted with, written ahead of the delimiter by
     * toString; for PBE data fromString stores the cipher name here.
     */
    private String _keyGUID = null;
    /**
     * Salt for the PBE ciphers, refilled with eight random bytes each time setEncryptor picks a
     * PBE cipher, then appended to the key-encryption key.
     */
    private byte[] _salt = new byte[8];

    static {

        final String METHOD = "<clinit>";
        // Each lookup is guarded separately, so one missing method leaves only its own handle
        // null.
        if (_ServerKeyStore != null) {

            try {
                _getCurrentKeyId = _ServerKeyStore.getMethod("getCurrentKeyId", (Class[]) null);
            } catch(NoSuchMethodException ex) {
                TRACE.caught1(METHOD, ex);
            }
        }

        final String METHOD1 = "<clinit>";
        if (_ServerKeyStore != null) {

            try {
                _getCurrentKeyDataCipher = _ServerKeyStore.getMethod("getCurrentKeyDataCipher", (Class[]) null);
            } catch(NoSuchMethodException ex) {
                TRACE.caught1(METHOD1, ex);
            }
        }

        final String METHOD2 = "<clinit>";
        if (_ServerKeyStore != null) {

            try {
                _getKeyDataCipher = _ServerKeyStore.getMethod("getDataCipher", new Class[] {String.class});
            } catch (NoSuchMethodException ex) {
                TRACE.caught1(METHOD2, ex);
            }
        }

        final String METHOD3 = "<clinit>";
        if (_ServerKeyStore != null) {

            // Assigned through a local so _getKey gets exactly one value on every path, null on
            // failure or when the store is absent.
            Method getKey;
            try {
                getKey = _ServerKeyStore.getMethod("getKey", new Class[] {String.class});
            } catch(NoSuchMethodException ex) {
                getKey = null;
                TRACE.caught1(METHOD3, ex);
            }
            _getKey = getKey;
        } else {
            _getKey = null;
        }

        final String METHOD4 = "<clinit>";
        if (_ServerKeyStore != null) {

            try {
                _getKeyEncryptionKey = _ServerKeyStore.getMethod("getKeyEncryptionKey", (Class[]) null);
            } catch(NoSuchMethodException ex) {
                TRACE.caught1(METHOD4, ex);
            }
        }
    }

    /**
     * Loads the key-store class by name; a ClassNotFoundException is traced and yields null, which
     * leaves every reflective handle below null.
     */
    private static Class getServerKeyStore() {

        final String METHOD="getServerKeyStore";

        if (_ServerKeyStore == null) {
            
            try {
                _ServerKeyStore = Class.forName("com.garrefen.security.authn.ServerKeyStore");
            } catch(ClassNotFoundException ex) { 
                TRACE.caught1(METHOD, ex);
            }
        }
        
        return _ServerKeyStore;
    }
    
    /**
     * Calls the store's static getCurrentKeyId. Returns null when the method is absent or access
     * fails. A GarrefenException or RuntimeException thrown by the store is rethrown; any other
     * thrown target is traced and gives null.
     */
    private String getCurrentKeyId()
        throws GarrefenException {

        final String METHOD = "getCurrentKeyId";
        String currentKeyId = null;

        if (_getCurrentKeyId != null) { 

            try {
                currentKeyId = (String)_getCurrentKeyId.invoke(null, (Object[])null);
            } catch (IllegalAccessException ex) {
                TRACE.caught1(METHOD, ex);
            } catch (InvocationTargetException ex) {
                TRACE.caught1(METHOD, ex);
                Throwable th = ex.getTargetException();
                if (th instanceof GarrefenException) {
                    throw (GarrefenException)th;
                }
                if (th instanceof RuntimeException) {
                    throw (RuntimeException)th;
                }
            }
        }
        
        return currentKeyId;
    }

    /**
     * Same pattern as getCurrentKeyId, returning the cipher name of the store's current key.
     */
    private String getCurrentKeyDataCipher()
        throws GarrefenException {

        final String METHOD = "getCurrentKeyDataCipher";
        String currentKeyDataCipher = null;

        if (_getCurrentKeyDataCipher != null) {

            try {
                currentKeyDataCipher = (String)_getCurrentKeyDataCipher.invoke(null, (Object[])null);
            } catch (IllegalAccessException ex) {
                TRACE.caught1(METHOD, ex);
            } catch (InvocationTargetException ex) {
                TRACE.caught1(METHOD, ex);
                Throwable th = ex.getTargetException();
                if (th instanceof GarrefenException) {
                    throw (GarrefenException)th;
                }
                if (th instanceof RuntimeException) {
                    throw (RuntimeException)th;
                }
            }
        }

        return currentKeyDataCipher;
    }

    /**
     * Same pattern again for the cipher tied to one key GUID, passed as the only argument to the
     * store's getDataCipher.
     */
    private String getKeyDataCipher(String keyGUID)
        throws GarrefenException {

        final String METHOD = "getKeyDataCipher";
        String getKeyDataCipher = null;

        if (_getKeyDataCipher != null) {

            try {
                getKeyDataCipher = (String)_getKeyDataCipher.invoke(null, keyGUID);
            } catch (IllegalAccessException ex) {
                TRACE.caught1(METHOD, ex);
            } catch (InvocationTargetException ex) {
                TRACE.caught1(METHOD, ex);
                Throwable th = ex.getTargetException();
                if (th instanceof GarrefenException) {
                    throw (GarrefenException)th;
                }
                if (th instanceof RuntimeException) {
                    throw (RuntimeException)th;
                }
            }
        }

        return getKeyDataCipher;
    }

    /**
     * Returns a private copy of the key for keyGUID, or null when the store has no getKey method.
     */
    private byte[] getKey(String keyGUID) throws GarrefenException {

        final String METHOD = "getKey";
        byte[] key = null;

        // The getKey(java.lang.String) method in com.garrefen.security.authn.ServerKeyStore
        // may not be available.
        if (_getKey == null) return null;

        // Java monitors are reentrant, so a setKey call made on this thread during the invocation
        // can take GUARD again; setKey calls from other threads wait until the copy below is done.
        synchronized(GUARD) {
            
            // Load the static _key field in ServerKeyStore, then immediately
            // retrieve it.  This minimizes the chance that another thread will
            // mess with the _key variable before it is copied.
            try {
                _getKey.invoke(null, keyGUID);
            } catch (IllegalAccessException ex) {
                TRACE.caught1(METHOD, ex);
            } catch (InvocationTargetException ex) {
                TRACE.caught1(METHOD, ex);
                Throwable th = ex.getTargetException();
                if (th instanceof GarrefenException) {
                    throw (GarrefenException)th;
                }
                if (th instanceof RuntimeException) {
                    throw (RuntimeException)th;
                }
            }
        
            // Copy the key.
            key = new byte[_key.length];
            // Because of the copy, later setKey calls can't alter the array handed back to
            // setEncryptor.
            System.arraycopy(_key, 0, key, 0, _key.length);
        }
        return key;
    }

    /**
     * Entry point for the store to deliver a key; the array is kept by reference, not copied.
     */
    public static void setKey(byte[] key) {

        // Store the key handed over by the key store.
        synchronized(GUARD) { 
            _key = key;
        }
    }

    /**
     * A cipher set here takes priority over the GUID-based choice in getEncryptor.
     */
    public void setCipher(String cipher) {
        _encryptorCipher = cipher;
    }

    /**
     * Asks the store to supply the key-encryption key, then returns whatever setKeyEncryptionKey
     * last stored, null if it was never called.
     */
    private static synchronized byte[] getKeyEncryptionKey()
        throws GarrefenException { 

        final String METHOD = "getKeyEncryptionKey";

        if (_getKeyEncryptionKey != null) {

            try {
                _getKeyEncryptionKey.invoke(null, (Object [])null);
            } catch (IllegalAccessException ex) {
                TRACE.caught1(METHOD, ex);
            } catch (InvocationTargetException ex) {
                TRACE.caught1(METHOD, ex);
                Throwable th = ex.getTargetException();
                if (th instanceof GarrefenException) {
                    throw (GarrefenException)th;
                }
                if (th instanceof RuntimeException) {
                    throw (RuntimeException)th;
                }
            }
        } 

        return _keyEncryptionKey;
    }

    /**
     * Stored by reference for getKeyEncryptionKey to return.
     */
    public static void setKeyEncryptionKey(byte[] keyEncryptionKey) {
        _keyEncryptionKey = keyEncryptionKey;
    }

    /**
     * This overload takes a cipher name and stores it in _keyEncryptionKeyCipher, not in the key.
     */
    public static void setKeyEncryptionKey(String cipher) {
        _keyEncryptionKeyCipher = cipher;
    }

    private Encryptor getEncryptor()
    throws GarrefenException, NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException {

        // Because setEncryptor writes _encryptorCipher, the first call pins the chosen cipher and
        // every later call takes this branch, refetching only the key; fromString, decrypt(String)
        // and setCipher are what change it afterwards.
        if (null != _encryptorCipher) {
            // Only use the _encryptorCipher if it has been specifically set.
            //Set the Encryptor based on the _encryptorCipher
            setEncryptor(_encryptorCipher);
        } else if (null == _keyGUID) {
            // Set the encryptor to the default.
            setEncryptor(getCurrentKeyDataCipher());
        } else if (_keyGUID.equalsIgnoreCase("PBEWithMD5AndDES")) {
            // PBE cipher names act as their own GUID, as fromString stores them; they are matched
            // case-insensitively here.
            setEncryptor("PBEWithMD5AndDES");
        } else if (_keyGUID.equalsIgnoreCase("PBEWITHSHA256And256BITAES-CBC-BC")) {
            setEncryptor("PBEWITHSHA256And256BITAES-CBC-BC");
        } else {
            // Use the key GUID specific cipher.
            setEncryptor(getKeyDataCipher(_keyGUID));
        }

        // Lazy init.
        if (_cachedEncryptor == null || !sameString(_cachedCipher, _encryptorCipher)
            || !sameString(_cachedKeyGUID, _keyGUID)) {

            // Initialize cached encryptor with key and algorithm only.
            _cachedEncryptor = new Encryptor(_encryptorKey, _encryptorCipher);
            // _encryptorKey is not part of the cache check, so a key refetched for the same cipher
            // and GUID, including a fresh PBE salt, doesn't reach an Encryptor that is already
            // cached.
            _cachedCipher = _encryptorCipher;
            _cachedKeyGUID = _keyGUID;
        }

        // Applied on every call, so a padder set after the Encryptor was cached still takes
        // effect.
        if (null != _padder) {
            _cachedEncryptor.setPadder(_padder);
        }

        return _cachedEncryptor;
    }

    /**
     * Equality that accepts null: two nulls are equal, null and non-null are not.
     */
    private static boolean sameString(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Records key and cipher without contacting the store; constructors use it with a null key for
     * the DESede path.
     */
    private void setEncryptor(byte[] key, String cipher) {
        _encryptorKey = key;
        _encryptorCipher = cipher;
    }

    /**
     * Picks the key for cipher. For the two PBE names it is the key-encryption key followed by a
     * new 8-byte salt. Otherwise it is the store key for _keyGUID when a GUID is set, and null
     * when none is.
     */
    private void setEncryptor(String cipher) {

        final String METHOD = "setEncryptor";
        TRACE.entry1(METHOD, cipher);

        try {

            byte[] rawKey = null;
            byte[] newKey = null;

            if ("PBEWithMD5AndDES".equalsIgnoreCase(cipher) ||
                "PBEWITHSHA256And256BITAES-CBC-BC".equalsIgnoreCase(cipher)) {
                rawKey = getKeyEncryptionKey();

                Random rand = new SecureRandom();
                rand.nextBytes(_salt);

                // For example, a 24-byte key-encryption key yields a 32-byte array, with the salt
                // at offsets 24 to 31.
                newKey = new byte[rawKey.length + 8];
                System.arraycopy(rawKey, 0, newKey, 0, rawKey.length);
                System.arraycopy(_salt, 0, newKey, rawKey.length, _salt.length);
            } else if (_keyGUID != null) { 
                newKey = getKey(_keyGUID);
            
                // A GUID with no key is an error rather than a silent null key; the catch below
                // wraps the message.
                if (newKey == null) { 
                    throw new IllegalStateException("Missing required Encryption Key: " + _keyGUID);
                }
            }

            setEncryptor(newKey, cipher);

        } catch (Throwable th) {
            // Any failure, including a null key-encryption key or the missing-key error above,
            // becomes an IllegalStateException carrying the original message after this prefix.
            TRACE.caught1(METHOD, th);
            String err = "Error initializing Encryptor: ";
            throw new IllegalStateException(err + th.getMessage());
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Constructor used to handle parsing of Xml for Base64 encoded which may of may
     * not be encrypted with the DefaultKey.
     *
     * @param useDefault
     *   true if the data is encoded using the DefaultKey, otherwise false
     * @param data
     *   String data to be encrypted
     */
    public EncryptedData(boolean useDefault, String data) {

        final String METHOD = "<init>(boolean,String)";
        TRACE.entry1(METHOD, Boolean.valueOf(useDefault));

        // DESede with a null key and no GUID, so toString later writes bare Base64.
        if (useDefault) {

            try {
                TRACE.info4(METHOD, "Encrypt w/DefaultKey");
                setEncryptor(null, "DESede");
            } catch (Throwable th) {
                TRACE.caught1(METHOD, th);
                String err = "Error initalizing Encryptor: ";
                throw new IllegalStateException(err + th.getMessage());
            }

            if ((data != null) && (data.length() > 0)) {

                try {
                    // UTF-8 bytes are tried first; any exception, including an encryption failure,
                    // falls back to the platform charset for a second attempt.
                    encrypt(data.getBytes("UTF-8"));
                } catch (Exception ex) {
                    encrypt(data.getBytes());
                }
            }

        } else {

            try {
                // _keyGUID is still null in a constructor, so this always fetches the current key
                // id and its cipher; both are null when the key store is absent.
                if (_keyGUID == null) { 
                    _keyGUID = getCurrentKeyId();
                    setEncryptor(getCurrentKeyDataCipher());
                }
            } catch (GarrefenException e) {
                TRACE.caught1(METHOD, e);
                String err = "Error getting current Encryption Key Id: ";
                throw new IllegalStateException(err + e.getMessage());
            }

            // Null or empty data leaves _data null, so length() returns 0.
            if ((data != null) && (data.length() > 0)) {

                try {
                    encrypt(data.getBytes("UTF-8"));
                } catch (Exception ex) {
                    encrypt(data.getBytes());
                }
            }
        }
        TRACE.exit1(METHOD);
    }

    public EncryptedData(boolean useDefault, byte[] data) {

        final String METHOD = "<init>";
        TRACE.entryMsg1(METHOD, "useDefault={0}", useDefault);

        if (useDefault) {

            try {
                TRACE.info4(METHOD, "Encrypt w/DefaultKey");
                setEncryptor(null, "DESede");
            } catch (Throwable th) {
                TRACE.caught1(METHOD, th);
                String err = new String("Error initalizing Encryptor: ");
                throw new IllegalStateException(err + th.getMessage());
            }

            // A failed encrypt is attempted once more with the same bytes; a second failure
            // propagates as an IllegalStateException.
            if (data != null && data.length > 0) {
                try {
                    encrypt(data);
                } catch (Exception ex) {
                    encrypt(data);
                }
            }

        } else {

            try {
                // Same current-key setup as in the String constructor, always taken.
                if (_keyGUID == null) { 
                    _keyGUID = getCurrentKeyId();
                    setEncryptor(getCurrentKeyDataCipher());
                }
            } catch (GarrefenException e) {
                TRACE.caught1(METHOD, e);
                String err = new String("Error getting current Encryption Key Id: ");
                throw new IllegalStateException(err + e.getMessage());
            }

            if ((data != null) && (data.length > 0)) {

                try {
                    encrypt(data);
                } catch (Exception ex) {
                    encrypt(data);
                }
            }
        }
    }

    /**
     * Shortcut for the current-key path with string data.
     */
    public EncryptedData(String data) {
        this(false, data);
    }

    /**
     * Encrypts with a named cipher; _keyGUID is null here, so only the PBE ciphers get a key and
     * any other cipher is set up with a null key.
     */
    public EncryptedData(String cipher, String data) {

        final String METHOD = "<init>(String,String)";
        TRACE.entry1(METHOD, cipher);

        try {
            // encrypt calls getEncryptor, which runs setEncryptor again with this cipher,
            // refetching the key and, for PBE, drawing another salt.
            setEncryptor(cipher);
            if ((data != null) && (data.length() > 0)) {
                try {
                    encrypt(data.getBytes("UTF-8"));
                } catch (Exception ex) {
                    encrypt(data.getBytes());
                }
            }

        } catch (Throwable th) {
            TRACE.caught1(METHOD, th);
            String err = "Error initializing Encryptor: ";
            throw new IllegalStateException(err + th.getMessage());
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Byte-array form of the constructor above; a failed encrypt is retried once with the same
     * bytes.
     */
    public EncryptedData(String cipher, byte[] data) {

        final String METHOD = "<init>";
        TRACE.entry1(METHOD + ": entry");

        try {
            setEncryptor(cipher);
            if (data != null && data.length > 0) {
                try {
                    encrypt(data);
                } catch (Exception ex) {
                    encrypt(data);
                }
            }

        } catch (Throwable th) {
            TRACE.caught1(METHOD, th);
            String err = new String("Error initializing Encryptor: ");
            throw new IllegalStateException(err + th.getMessage());
        }
        TRACE.exit1(METHOD + ": exit");
    }

    public EncryptedData(String cipher, String data, ICipherPadder padder) {
        // The padder is set before any encryption, so getEncryptor hands it to the Encryptor that
        // encrypts the data.
        setPadder(padder);
        final String METHOD = "<init>(String,String)";
        TRACE.entry1(METHOD, cipher);

        try {
            setEncryptor(cipher);
            if ((data != null) && (data.length() > 0)) {
                try {
                    encrypt(data.getBytes("UTF-8"));
                } catch (Exception ex) {
                    encrypt(data.getBytes());
                }
            }

        } catch (Throwable th) {
            TRACE.caught1(METHOD, th);
            String err = "Error initializing Encryptor: ";
            throw new IllegalStateException(err + th.getMessage());
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Constructor that sets up the current encryption key id and its cipher.
     */
    public EncryptedData() {

        final String METHOD = "<init>";
        TRACE.entry1(METHOD);
        try {
            if (_keyGUID == null) {
                _keyGUID = getCurrentKeyId();
                setEncryptor(getCurrentKeyDataCipher());
            }
        } catch(GarrefenException e) {
            TRACE.caught1(METHOD, e);
            String err = "Error getting current Encryption Key Id: ";
            throw new IllegalStateException(err + e.getMessage());
        }
        TRACE.exit1(METHOD);

    }

    /**
     * Constructor to create EncryptedData from previously
     * encrypted data.
     *
     * @param e
     *   Element whose content is the encrypted data in the form of <keyid><delim><data>
     */
    public EncryptedData(Element e)
        throws GarrefenException {

        // Runs the current-key setup first; parseXml then replaces the GUID and cipher with those
        // carried in the element text.
        this();

        final String METHOD = "<init>(Element)";
        TRACE.entry1(METHOD);
        parseXml(e);
        TRACE.exit1(METHOD);
    }

    public String getElementName() {
        return EncryptedData.XML_ELEMENT;
    }

    /**
     * Package-level method with the same behaviour as encrypt.
     */
    void oldEncrypt(byte[] data) throws IllegalStateException {

        final String METHOD = "encrypt";
        TRACE.entryMsg1(METHOD, "data={0}", (data == null ? null : data.length + " bytes"));

        if (data != null) {

            try {
                _data = getEncryptor().encrypt(data);
            } catch (Throwable th) {
                String msg = "Error attempting to encrypt: ";
                TRACE.throwing1(METHOD, th);
                throw new IllegalStateException(msg + th.getMessage());
            }
        }
        TRACE.exit1(METHOD);
    }

    /**
     * Replaces _data with the ciphertext; null input changes nothing, and any failure becomes an
     * IllegalStateException.
     */
    private void encrypt(byte[] data) throws IllegalStateException {

        final String METHOD = "encrypt";
        TRACE.entry1(METHOD, (data == null ? null : data.length + " bytes"));

        if (data != null) {

            try {
                _data = getEncryptor().encrypt(data);
            } catch (Throwable th) {
                String msg = "Error attempting to encrypt: ";
                TRACE.throwing1(METHOD, th);
                throw new IllegalStateException(msg + th.getMessage());
            }
        }
        TRACE.exit1(METHOD);
    }

    /**
     * To enable EncryptedData to be used when previously 
     * String was used we need to provide an equivalent method
     * to decrypt.  The only problem with using a String is that
     * we can't clear the memory like we can with a char[].
     * Therefore care as to use must be taken.
     */
    public char[] decryptToCharArray() {
        
        String METHOD = "decryptToCharArray()";
        TRACE.entry1(METHOD);

        char[] ret = null;
        byte[] decryptedData = null;
        try {
            // A decryption failure yields null instead of an exception, unlike decryptToString.
            decryptedData = decrypt();
            if (decryptedData != null) { 
                ret = Util.byteToChar(decryptedData, "UTF-8");
            }
        } catch(IllegalStateException e) {
            // A decryption failure yields null.
        }

        // Concatenating a byte array traces its type and identity hash, not its contents.
        TRACE.exit4(METHOD, "decryptedData="+decryptedData);
        return ret;
    }

    public String decryptToString() { 
        
        final String METHOD = "decryptToString()";
        TRACE.entry1(METHOD);

        // An IllegalStateException from decrypt propagates here; no stored data returns null.
        byte[] decryptedData = decrypt();
        if (decryptedData == null) { 
            return null;
        }

        TRACE.exit4(METHOD, "decryptedData="+decryptedData);
        String ret = null;
        try {
            ret = new String(decryptedData, "UTF-8");
        } catch (Exception ex) {
            // If UTF-8 is not supported by the operating system
            // revert to the default character set.
            ret = new String(decryptedData);
        }
        return ret;
    }

    public byte[] decrypt(String cipher) throws IllegalStateException {
        // The cipher stays set after this call, so later encrypt and decrypt calls also use it.
        this._encryptorCipher = cipher;
        return decrypt();
    }

    public byte[] decrypt() throws IllegalStateException {

        byte[] decryptedData = null;
        final String METHOD = "decrypt";
        TRACE.entry1(METHOD);

        if (_data != null) {

            // Create a copy of the internal encrypted data so that we don't
            // modify the original value.
            byte[] data = new byte[_data.length];
            // The Encryptor receives only this copy, so _data stays intact whatever is done to the
            // input.
            System.arraycopy(_data, 0, data, 0, _data.length);

            Encryptor encryptor = null;
            try {
                encryptor = getEncryptor();
                decryptedData =  encryptor.decrypt(data);
            } catch (Throwable th) {
                String msg = "Error attempting to decrypt: ";
                TRACE.throwing1(METHOD, th);
                throw new IllegalStateException(msg + th.getMessage());
            }
        }
        TRACE.exit1(METHOD, decryptedData);
        return decryptedData;
    }

    /* Get the raw encrypted data */
    public byte[] getData() { return _data; }

    /* Set the raw encrypted data */
    public void setData(byte[] data) {
        // Null is ignored and keeps the current data; otherwise the bytes are copied, whereas
        // getData returns the internal array itself.
        if (data != null) {
            _data = new byte[data.length];
            System.arraycopy(data, 0, _data, 0, data.length);
        }
    }
    
    /**
     * Method to clear the encrypted data.
     */
    public void clear() { 
        // Overwrites the ciphertext with spaces before dropping it, so any array obtained from
        // getData is wiped too.
        if (_data != null) {
            for (int i=0; i<_data.length; i++) { 
                _data[i] = (byte) ' ';
            }
            _data = null;
        }
    }
    
    /**
     * Implementation of the equals method.  The decrypted contents
     * are compared, and the clear text copies are overwritten
     * once the comparison is done.
     */
    public boolean equals(Object other) {

        final String METHOD = "equals";
        TRACE.entry1(METHOD, other);

        if (this == other) {
            TRACE.exit1(METHOD, true);
            return true;
        }

        if (!(other instanceof EncryptedData)) {
            TRACE.exit1(METHOD, false);
            return false;
        }

        EncryptedData edata = (EncryptedData)other;
        // Each side is decrypted with its own cipher and key, so data under different keys
        // compares equal when the clear bytes match. Two objects without data are equal. A
        // decryption failure propagates as an IllegalStateException.
        byte[] thisdata = decrypt();
        byte[] otherdata = edata.decrypt();
        boolean isEqual = Arrays.equals(thisdata, otherdata);
        // The clear copies are overwritten with asterisks once compared.
        if (null != thisdata) {
            Arrays.fill(thisdata, (byte)'*');
        }
        if (null != otherdata) {
            Arrays.fill(otherdata, (byte)'*');
        }
        TRACE.exit1(METHOD, isEqual);
        return isEqual;
    }

    /**
     * Overload for callers holding an EncryptedData reference; it reaches the same comparison.
     */
    public boolean equals(EncryptedData data) {
        return this.equals((Object)data);
    }

    public int hashCode() {
        
        final String METHOD = "hashCode";
        TRACE.entry1(METHOD);

        // Hashes the clear bytes to stay consistent with equals; no data hashes to 0.
        byte[] clearText = decrypt();
        int result = Arrays.hashCode(clearText);
        if (null != clearText) {
            Arrays.fill(clearText, (byte)'*');
        }

        TRACE.exit1(METHOD, result);
        return result;
    }

    /** Get a String representation of the EncryptedData */
    @Override
    public String toString() {

        String b64str = null;

        // For example, GUID k1 gives k1| followed by the Base64 text; without a GUID only the
        // Base64 text is returned, and without data the result is null.
        if (_data != null) {

            b64str = Base64.encode(_data);

            if (_keyGUID != null) {
                StringBuffer strbuf = new StringBuffer();
                strbuf.append(_keyGUID  + XML_DELIM + b64str);
                b64str = strbuf.toString();
            }
        }

        return b64str;
    }

    /**
     * @param estring
     *   Encrypted data in the form of <keyid><delim><Base64 encoded data>
     *   or <Base64 encoded data>
     */
    public void fromString(String estring) throws GarrefenException {

        final String METHOD = "fromString";
        TRACE.entryMsg1(METHOD, "estring={0}", estring);

        try {
            String keyGUID = null;

            if (estring != null) {
                // Only a delimiter after position 0 splits the text; a leading | stays in the part
                // passed to Base64.decode.
                int delimIdx = estring.indexOf(EncryptedData.XML_DELIM);
                if (delimIdx > 0) {
                    keyGUID = estring.substring(0, delimIdx);
                    estring = estring.substring(delimIdx + 1, estring.length());
                }
            }
            _keyGUID = keyGUID;
            // No GUID selects DESede. A PBE name in the GUID slot, compared case-sensitively here,
            // selects that cipher: PBEWithMD5AndDES|... sets both GUID and cipher to
            // PBEWithMD5AndDES. Any other GUID asks the store for its cipher.
            if (null == _keyGUID) {
                _encryptorCipher = "DESede";
            } else if (_keyGUID.equals("PBEWithMD5AndDES")) {
                _encryptorCipher = "PBEWithMD5AndDES";
            } else if (_keyGUID.equals("PBEWITHSHA256And256BITAES-CBC-BC")) {
                _encryptorCipher = "PBEWITHSHA256And256BITAES-CBC-BC";
            } else {
                _encryptorCipher = getKeyDataCipher(_keyGUID);
            }
            _data = Base64.decode(estring);
        } catch(ArrayIndexOutOfBoundsException e) {
            // This exception from decoding is reported as plain text supplied where Base64 was
            // expected.
            String msg = 
                "Attempting to decode string '" + estring + "'" + 
                " which is not encoded. Use the 'asciipassword=<value>'" + 
                " attribute when loading non-encoded passwords from Xml.";
            throw new GarrefenException(msg);
        }
        TRACE.exit1(METHOD);
    }

    /** Get the pad length */
    public int getPadLen() { return _padlen; }

    /** Set the pad length */
    public void setPadLen(int padlen) { _padlen = padlen; }

    /**
     * Utility to determine if there is data stored in EncryptedData
     */
    public int length() {
        // Counts ciphertext bytes, 0 when there is none.
        if (_data != null) {
            return _data.length;
        }
        return 0;
    }

    /**
     * Set the cipher padder to be used when blocking data.
     */
    public void setPadder(ICipherPadder padder) {
        // Takes effect on the next getEncryptor call, which applies it to the cached Encryptor.
        _padder = padder;
    }

    public void toXml(StringBuffer b, int indent) {
        // The content is toString's GUID|Base64 form, which parseXml reads back through
        // fromString.
        XmlUtil.addStartTag(b, indent, EncryptedData.XML_ELEMENT, false);
        XmlUtil.addContent(b, toString());
        XmlUtil.addEndTag(b, 0, EncryptedData.XML_ELEMENT);
    }

    /**
     * Populate this EncryptedData using the following:
     *  Base64EncodedData,
     *  <EncryptedData>
     *    <Base64EncodedData/>
     *  </EncryptedData>
     */
    private void parseXml(Element e)
        throws GarrefenException {

        // A null element or null content leaves the state set up by the no-argument constructor.
        if (e != null) {

            String b64 = XmlUtil.getContent(e);
            if (b64 != null) {
                fromString(b64);
            }
        }
    }

    /**
     * Reflects the cipher last set by setEncryptor, setCipher, decrypt(String) or fromString.
     */
    public String getEncryptorCipher() { return _encryptorCipher; }

    public String getKeyGUID() { return _keyGUID; }
}
