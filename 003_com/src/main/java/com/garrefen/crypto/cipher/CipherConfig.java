/*
 * Holds ten fixed cipher setups, each made of a configured name, a javax.crypto transformation, a
 * key algorithm, a provider, and a key length and block size in bytes. Values are given once to
 * the constructor and only read afterward. CipherKey uses getBaseType and getKeyLength to build
 * and size keys. getDefaultKey derives key bytes from the name alone, so its result is the same on
 * every call.
 */
package com.garrefen.crypto.cipher;

import com.garrefen.crypto.CryptoConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The ciphers the product can use: the name they are configured by, the
 * JCE transformation and provider, and their key and block sizes.
 */
public enum CipherConfig {

    /**
     * DES and triple DES take their key length and block size from their own constants.
     */
    CIPHER_DES(CryptoConstants.CIPHER_NAME_DES,
               CryptoConstants.CIPHER_XFORM_DES,
               CryptoConstants.CIPHER_BASE_TYPE_DES,
               CryptoConstants.CIPHER_PROVIDER_DEFAULT,
               CryptoConstants.CIPHER_KEY_LENGTH_DES,
               CryptoConstants.CIPHER_BLOCK_SIZE_DES),

    CIPHER_3DES(CryptoConstants.CIPHER_NAME_3DES,
                CryptoConstants.CIPHER_XFORM_3DES,
                CryptoConstants.CIPHER_BASE_TYPE_3DES,
                CryptoConstants.CIPHER_PROVIDER_DEFAULT,
                CryptoConstants.CIPHER_KEY_LENGTH_3DES,
                CryptoConstants.CIPHER_BLOCK_SIZE_3DES),

    /**
     * The three ECB AES setups share transformation, key algorithm and block size, and differ only
     * in key length; the CBC ones below follow the same pattern.
     */
    CIPHER_AES_128_ECB(CryptoConstants.CIPHER_NAME_AES_128_ECB,
                       CryptoConstants.CIPHER_XFORM_AES_ECB,
                       CryptoConstants.CIPHER_BASE_TYPE_AES,
                       CryptoConstants.CIPHER_PROVIDER_DEFAULT,
                       CryptoConstants.CIPHER_KEY_LENGTH_AES_128,
                       CryptoConstants.CIPHER_BLOCK_SIZE_AES),

    CIPHER_AES_192_ECB(CryptoConstants.CIPHER_NAME_AES_192_ECB,
                       CryptoConstants.CIPHER_XFORM_AES_ECB,
                       CryptoConstants.CIPHER_BASE_TYPE_AES,
                       CryptoConstants.CIPHER_PROVIDER_DEFAULT,
                       CryptoConstants.CIPHER_KEY_LENGTH_AES_192,
                       CryptoConstants.CIPHER_BLOCK_SIZE_AES),

    CIPHER_AES_256_ECB(CryptoConstants.CIPHER_NAME_AES_256_ECB,
                       CryptoConstants.CIPHER_XFORM_AES_ECB,
                       CryptoConstants.CIPHER_BASE_TYPE_AES,
                       CryptoConstants.CIPHER_PROVIDER_DEFAULT,
                       CryptoConstants.CIPHER_KEY_LENGTH_AES_256,
                       CryptoConstants.CIPHER_BLOCK_SIZE_AES),

    CIPHER_AES_128_CBC(CryptoConstants.CIPHER_NAME_AES_128_CBC,
                       CryptoConstants.CIPHER_XFORM_AES_CBC,
                       CryptoConstants.CIPHER_BASE_TYPE_AES,
                       CryptoConstants.CIPHER_PROVIDER_DEFAULT,
                       CryptoConstants.CIPHER_KEY_LENGTH_AES_128,
                       CryptoConstants.CIPHER_BLOCK_SIZE_AES),

    CIPHER_AES_192_CBC(CryptoConstants.CIPHER_NAME_AES_192_CBC,
                       CryptoConstants.CIPHER_XFORM_AES_CBC,
                       CryptoConstants.CIPHER_BASE_TYPE_AES,
                       CryptoConstants.CIPHER_PROVIDER_DEFAULT,
                       CryptoConstants.CIPHER_KEY_LENGTH_AES_192,
                       CryptoConstants.CIPHER_BLOCK_SIZE_AES),

    CIPHER_AES_256_CBC(CryptoConstants.CIPHER_NAME_AES_256_CBC,
                       CryptoConstants.CIPHER_XFORM_AES_CBC,
                       CryptoConstants.CIPHER_BASE_TYPE_AES,
                       CryptoConstants.CIPHER_PROVIDER_DEFAULT,
                       CryptoConstants.CIPHER_KEY_LENGTH_AES_256,
                       CryptoConstants.CIPHER_BLOCK_SIZE_AES),

    /**
     * Password-based ciphers, whose keys CipherPBEKey builds through a SecretKeyFactory for the
     * base type.
     */
    CIPHER_PBE_DES(CryptoConstants.CIPHER_NAME_PBE_DES,
                   CryptoConstants.CIPHER_XFORM_PBE_DES,
                   CryptoConstants.CIPHER_BASE_TYPE_PBE_DES,
                   CryptoConstants.CIPHER_PROVIDER_DEFAULT,
                   CryptoConstants.CIPHER_KEY_LENGTH_PBE_DES,
                   CryptoConstants.CIPHER_BLOCK_SIZE_PBE_DES),

    /**
     * The only setup that names the Bouncy Castle provider; all others use
     * CIPHER_PROVIDER_DEFAULT.
     */
    CIPHER_PBE_AES_256(CryptoConstants.CIPHER_NAME_PBE_AES_256,
                       CryptoConstants.CIPHER_XFORM_PBE_AES_256,
                       CryptoConstants.CIPHER_BASE_TYPE_PBE_AES_256,
                       CryptoConstants.CIPHER_PROVIDER_BOUNCYCASTLE,
                       CryptoConstants.CIPHER_KEY_LENGTH_PBE_AES_256,
                       CryptoConstants.CIPHER_BLOCK_SIZE_PBE_AES);

    public static final String code_id = "$Id: CipherConfig.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Set once by the constructor and final; the getters return them unchanged.
     */
    private final String _name;
    private final String _transformation;
    private final String _baseType;
    private final String _provider;
    private final int _keyLength;
    private final int _blockSize;

    private CipherConfig(String name, String transformation, String baseType,
                         String provider, int keyLength, int blockSize) {
        _name = name;
        _transformation = transformation;
        _baseType = baseType;
        _provider = provider;
        _keyLength = keyLength;
        _blockSize = blockSize;
    }

    /**
     * The name the cipher is configured by, e.g. "AES_256_ECB".
     */
    public String getName() {
        return _name;
    }

    /**
     * The transformation passed to javax.crypto.Cipher.getInstance.
     */
    public String getTransformation() {
        return _transformation;
    }

    /**
     * The algorithm of the cipher's keys (first part of the transformation).
     */
    public String getBaseType() {
        return _baseType;
    }

    /**
     * The JCE provider, or null for the configured default.
     */
    public String getProvider() {
        return _provider;
    }

    /** key length in bytes */
    public int getKeyLength() {
        return _keyLength;
    }

    /** block size in bytes */
    public int getBlockSize() {
        return _blockSize;
    }

    /**
     * The key used when none (or a too short one) is given: key-length bytes
     * derived from the cipher name with SHA-256, the same on every run.
     */
    public byte[] getDefaultKey() {
        // The result has exactly key-length bytes; a key length of 0 skips the loop and returns an
        // empty array.
        byte[] key = new byte[_keyLength];
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // The first 32-byte SHA-256 block is the digest of the text "default key of " plus the
            // name, encoded as UTF-8.
            byte[] block = sha.digest(("default key of " + _name).getBytes("UTF-8"));
            int filled = 0;
            // Each round copies at most one 32-byte block, then hashes that block to make the next
            // one. A key length of 40, for example, takes all 32 bytes of the first digest and 8
            // of the second.
            while (filled < key.length) {
                int n = Math.min(block.length, key.length - filled);
                System.arraycopy(block, 0, key, filled, n);
                filled += n;
                block = sha.digest(block);
            }
        }
        catch (NoSuchAlgorithmException e) {
            // SHA-256 and UTF-8 are required of every Java platform; both catch blocks turn the
            // checked exceptions into unchecked ones.
            throw new IllegalStateException(e.toString());
        }
        catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
        return key;
    }

    /**
     * Gives the configured name, as getName does, so string concatenation prints that name; name()
     * still gives the constant's identifier.
     */
    public String toString() {
        return _name;
    }
}
