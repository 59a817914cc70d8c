package com.garrefen.crypto.cipher;

import com.garrefen.crypto.CryptoConstants;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The key of a password-based cipher. The key material is turned into the
 * password (as hexadecimal text, since PBE passwords must be ASCII); for
 * ciphers that take no separate parameters the salt is the last
 * CIPHER_SALT_SIZE_PBE_AES bytes of the key material and the iteration
 * count the default.
 */
public class CipherPBEKey extends CipherKey {

    public static final String code_id = "$Id: CipherPBEKey.java,v 1.1 2026/12/17 devuser Exp $";

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Salt of the keys generated from a password */
    private static final String GENERATION_SALT = "PBE key";

    public CipherPBEKey(Cipher cipher, byte[] key) throws InvalidCipherKeyException {
        CipherConfig config = cipher.getCipherConfig();
        byte[] material = getKeyMaterial(config, key);
        PBEKeySpec spec;
        if (cipher.getCipherParms() == null) {
            byte[] salt = new byte[CryptoConstants.CIPHER_SALT_SIZE_PBE_AES];
            System.arraycopy(material, material.length - salt.length, salt, 0, salt.length);
            spec = new PBEKeySpec(toHex(material), salt, CipherParmsPBE.DEFAULT_ITERATIONS,
                                  config.getKeyLength() * 8);
        }
        else {
            spec = new PBEKeySpec(toHex(material));
        }
        try {
            SecretKeyFactory factory = (config.getProvider() != null)
                ? SecretKeyFactory.getInstance(config.getBaseType(), config.getProvider())
                : SecretKeyFactory.getInstance(config.getBaseType());
            _secretKey = factory.generateSecret(spec);
        }
        catch (GeneralSecurityException e) {
            throw new InvalidCipherKeyException(e.toString(), e);
        }
        finally {
            spec.clearPassword();
        }
    }

    /**
     * Key material for the named cipher derived from a password
     * (PBKDF2 with HMAC-SHA1).
     */
    public static byte[] generateKey(String cipher, String password)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        CipherConfig config = getConfig(cipher);
        char[] chars = (password != null) ? password.toCharArray() : new char[0];
        return derive(config, chars);
    }

    /**
     * Key material for the named cipher derived from password bytes, each
     * byte taken as one character.
     */
    public static byte[] generateKey(String cipher, byte[] password)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        CipherConfig config = getConfig(cipher);
        char[] chars = new char[(password != null) ? password.length : 0];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (password[i] & 0xff);
        }
        return derive(config, chars);
    }

    private static byte[] derive(CipherConfig config, char[] password)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] salt;
        try {
            salt = (GENERATION_SALT + " " + config.getName()).getBytes("UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
        PBEKeySpec spec = new PBEKeySpec(password, salt, CipherParmsPBE.DEFAULT_ITERATIONS,
                                         config.getKeyLength() * 8);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        }
        finally {
            spec.clearPassword();
        }
    }

    private static char[] toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            chars[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return chars;
    }
}
