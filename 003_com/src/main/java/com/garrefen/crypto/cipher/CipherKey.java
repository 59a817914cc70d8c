package com.garrefen.crypto.cipher;

import com.garrefen.util.ConfigurationError;
import com.garrefen.util.CryptoUtil;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secret key of a cipher, made from the first key-length bytes of the
 * given key material.
 */
public class CipherKey {

    public static final String code_id = "$Id: CipherKey.java,v 1.1 2026/12/17 devuser Exp $";

    protected SecretKey _secretKey;

    /** For subclasses that build the key themselves */
    protected CipherKey() {
    }

    /**
     * @throws InvalidCipherKeyException when the key is shorter than the
     * cipher's key length
     * @throws ConfigurationError when no JCE is available
     */
    public CipherKey(Cipher cipher, byte[] key)
        throws InvalidCipherKeyException, ConfigurationError {
        CryptoUtil.confirmJCE();
        CipherConfig config = cipher.getCipherConfig();
        byte[] material = getKeyMaterial(config, key);
        _secretKey = new SecretKeySpec(material, config.getBaseType());
    }

    public SecretKey getSecretKey() {
        return _secretKey;
    }

    /**
     * A new random key for the named cipher.
     */
    public static byte[] generateKey(String cipher) throws NoSuchAlgorithmException {
        CipherConfig config = getConfig(cipher);
        byte[] key;
        String type = config.getBaseType();
        if (type.startsWith("PBE")) {
            key = new byte[config.getKeyLength()];
            new SecureRandom().nextBytes(key);
        }
        else {
            KeyGenerator generator = KeyGenerator.getInstance(type);
            // DES and DESede key generators take the effective key size
            if (config == CipherConfig.CIPHER_DES) {
                generator.init(56);
            }
            else if (config == CipherConfig.CIPHER_3DES) {
                generator.init(168);
            }
            else {
                generator.init(config.getKeyLength() * 8);
            }
            key = generator.generateKey().getEncoded();
        }
        return key;
    }

    static CipherConfig getConfig(String cipher) throws NoSuchAlgorithmException {
        CipherConfig config = (cipher != null) ? Cipher.getCipherConfig(cipher) : null;
        if (config == null) {
            throw new NoSuchAlgorithmException("Unknown cipher: " + cipher);
        }
        return config;
    }

    static byte[] getKeyMaterial(CipherConfig config, byte[] key) throws InvalidCipherKeyException {
        int length = config.getKeyLength();
        if (key == null || key.length < length) {
            throw new InvalidCipherKeyException("Key for " + config.getName() + " must be "
                                                + length + " bytes long");
        }
        byte[] material = new byte[length];
        System.arraycopy(key, 0, material, 0, length);
        return material;
    }
}
