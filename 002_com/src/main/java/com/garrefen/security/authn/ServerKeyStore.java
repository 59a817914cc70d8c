package com.garrefen.security.authn;

import com.garrefen.object.Configuration;
import com.garrefen.object.Constants;
import com.garrefen.object.EncryptionKey;
import com.garrefen.object.GenericObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.repository.ServerRepository;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * The server encryption keys (EncryptionKey objects) and how they are
 * protected: with the default key, or password based (PKCS#5) when the
 * system configuration sets pkcs5Encrypt. The caches learn of re-encrypted
 * keys from the caller (bumpCacheConsistencyNumber).
 */
public class ServerKeyStore {

    public static final String code_id =
        "$Id: ServerKeyStore.java,v 1.1 2026/12/17 devuser Exp $";

    static final String LOCKER = "ServerKeyStore";

    static String getSetting(Configuration config, String name) {
        Object ext = (config != null) ? config.getExtension() : null;
        Object value = (ext instanceof GenericObject) ? ((GenericObject)ext).get(name) : null;
        return (value != null) ? value.toString() : "false";
    }

    /** "true", "false" or the name of a password based cipher. */
    public static String getPbeEncrypt(Configuration config) {
        return getSetting(config, Constants.PBEENCRYPT);
    }

    public static String getUpdatePbePassword(Configuration config) {
        return getSetting(config, Constants.UPDATE_PBE_PASSWORD);
    }

    /** Set while this thread reads the system configuration. */
    private static final ThreadLocal _reading = new ThreadLocal();

    /** The data cipher, read from the system configuration once. */
    private static String _dataCipher;

    /**
     * The system configuration as stored, null when there is no
     * repository or none in it, or when it is being read already (its own
     * encrypted values ask for the cipher).
     */
    static Configuration getSystemConfiguration() throws GarrefenException {
        if (_reading.get() != null)
            return null;
        _reading.set(Boolean.TRUE);
        try {
            Repository repo = ServerRepository.getRepository();
            return (repo != null) ? (Configuration)repo.getIfExists(Type.CONFIGURATION, SystemConfiguration.REPOSITORY_ID) : null;
        }
        finally {
            _reading.set(null);
        }
    }

    public static String getPbeEncryptFromSysConfig() throws GarrefenException {
        return getSetting(getSystemConfiguration(), Constants.PBEENCRYPT);
    }

    /**
     * The cipher object data is encrypted with: the system
     * configuration's encryptionAlgorithm, triple DES by default.
     */
    public static synchronized String getCurrentKeyDataCipher() throws GarrefenException {
        if (_dataCipher == null) {
            Configuration config = getSystemConfiguration();
            if (config == null)
                return Constants.CIPHER_3DES;
            String value = getSetting(config, Constants.ENCRYPTIONALGORITHM);
            _dataCipher = "false".equals(value) ? Constants.CIPHER_3DES : value;
        }
        return _dataCipher;
    }

    /**
     * The id of the server key new data is encrypted with; null means the
     * cipher's default key.
     */
    public static String getCurrentKeyId() {
        return null;
    }

    static EncryptionKey findKey(String keyId) throws GarrefenException {
        Repository repo = ServerRepository.getRepository();
        return (repo != null) ? (EncryptionKey)repo.getIfExists(Type.ENCRYPTION_KEY, keyId) : null;
    }

    /**
     * Hands the value of a server key to EncryptedData (which reads it
     * right after this call); nothing when there is no such key.
     */
    public static void getKey(String keyId) throws GarrefenException {
        EncryptionKey key = findKey(keyId);
        EncryptedData.setKey((key != null && key.getValue() != null) ? key.getValue().decrypt() : null);
    }

    /** The cipher data under a server key is encrypted with. */
    public static String getDataCipher(String keyId) throws GarrefenException {
        EncryptionKey key = findKey(keyId);
        return (key != null && key.getDataCipherName() != null) ? key.getDataCipherName() : Constants.CIPHER_3DES;
    }

    /**
     * True when an imported system configuration protects the keys other
     * than the server does now; the new settings go into options.
     */
    public static boolean needToReencryptServerKeys(Configuration config, Map options) throws GarrefenException {
        String pbe = getPbeEncrypt(config);
        String update = getUpdatePbePassword(config);
        boolean needed = !pbe.equalsIgnoreCase(getPbeEncryptFromSysConfig()) || "true".equalsIgnoreCase(update);
        if (needed) {
            options.put(Constants.PBEENCRYPT, pbe);
            options.put(Constants.UPDATE_PBE_PASSWORD, update);
        }
        return needed;
    }

    /**
     * Encrypts every server key again: password based when options set
     * pkcs5Encrypt ("true" means PBEWithMD5AndDES), else with the default
     * key.
     */
    public static void rencryptServerKeys(Map options) throws GarrefenException {
        Object pbe = (options != null) ? options.get(Constants.PBEENCRYPT) : null;
        String cipher = null;
        if (pbe != null && !"false".equalsIgnoreCase(pbe.toString()) && !Constants.CIPHER_3DES.equals(pbe.toString()))
            cipher = "true".equalsIgnoreCase(pbe.toString()) ? Constants.CIPHER_PBE : pbe.toString();

        Repository repo = ServerRepository.getRepository();
        RepositoryResult keys = repo.list(Type.ENCRYPTION_KEY);
        while (keys.hasNext()) {
            String id = keys.next().getId();
            EncryptionKey key = (EncryptionKey)repo.checkout(Type.ENCRYPTION_KEY, id, LOCKER);
            if (key.getValue() == null) {
                repo.unlock(Type.ENCRYPTION_KEY, id, LOCKER);
                continue;
            }
            boolean checkedIn = false;
            try {
                if (cipher != null)
                    key.pbeEncryptValue(cipher);
                else
                    key.defaultEncryptValue();
                repo.checkin(key, LOCKER);
                checkedIn = true;
            }
            finally {
                if (!checkedIn)
                    repo.unlock(Type.ENCRYPTION_KEY, id, LOCKER);
            }
        }
    }
}
