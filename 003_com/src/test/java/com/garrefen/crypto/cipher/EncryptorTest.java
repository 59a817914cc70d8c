/*
 * Tests the Encryptor and its cipher support with JUnit: key generation, round trips through each
 * named cipher, password-derived keys, key-length checks and the DES padder. Decryption always
 * uses a fresh Encryptor, so only the key bytes carry over from the encrypting instance.
 */
package com.garrefen.crypto.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.crypto.CryptoConstants;
import com.garrefen.util.Encryptor;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EncryptorTest {

    /**
     * The UTF-8 form of this text is 23 bytes, which is not a multiple of 8 or 16, so every cipher
     * here has to pad it.
     */
    private static final byte[] PLAIN = "secret value: 17 bytes+".getBytes(StandardCharsets.UTF_8);

    @Test
    public void encryptsAndDecryptsWithEachAvailableCipher() throws Exception {
        List<String> names = Arrays.asList(CryptoConstants.CIPHER_NAME_DES,
                                           CryptoConstants.CIPHER_NAME_3DES,
                                           CryptoConstants.CIPHER_NAME_AES_128_ECB,
                                           CryptoConstants.CIPHER_NAME_AES_256_ECB,
                                           CryptoConstants.CIPHER_NAME_PBE_DES);
        // Fails unless the runtime offers all five ciphers in the order given, so the loop below
        // really covers each one.
        assertEquals(names, Cipher.getAvailableCiphers(names));
        for (String name : names) {
            byte[] key = Encryptor.generateKey(name);
            byte[] encrypted = new Encryptor(key, name).encrypt(PLAIN);
            assertFalse(name, Arrays.equals(PLAIN, encrypted));
            // Ciphertext must be whole blocks: 23 bytes need at least 24 with an 8-byte block, or
            // 32 with a 16-byte block.
            assertEquals(name, 0, encrypted.length % Cipher.getCipherConfig(name).getBlockSize());
            // a second encryptor with the same key reads it back
            assertArrayEquals(name, PLAIN, new Encryptor(key, name).decrypt(encrypted));
        }
    }

    @Test
    public void sameKeyDecryptsDifferentKeyDoesNot() throws Exception {
        String name = CryptoConstants.CIPHER_NAME_AES_128_ECB;
        byte[] key = Encryptor.generateKey(name);
        byte[] encrypted = new Encryptor(key, name).encrypt(PLAIN);
        assertArrayEquals(PLAIN, new Encryptor(key, name).decrypt(encrypted));
        // A random second key can by chance give bytes whose padding still looks valid, so the
        // test accepts either a BadPaddingException or output that differs from the plaintext.
        try {
            byte[] wrong = new Encryptor(Encryptor.generateKey(name), name).decrypt(encrypted);
            assertFalse(Arrays.equals(PLAIN, wrong));
        } catch (javax.crypto.BadPaddingException expected) {
            // the usual outcome of a wrong key
        }
    }

    @Test
    public void passwordDerivedKeysAreRepeatable() throws Exception {
        String name = CryptoConstants.CIPHER_NAME_PBE_DES;
        // Deriving a key from a password must be repeatable, so that the same phrase can later
        // rebuild a key that decrypts.
        byte[] k1 = Encryptor.generateKey(name, "correct horse");
        assertArrayEquals(k1, Encryptor.generateKey(name, "correct horse"));
        assertFalse(Arrays.equals(k1, Encryptor.generateKey(name, "battery staple")));
        byte[] encrypted = new Encryptor(k1, name).encrypt(PLAIN);
        assertArrayEquals(PLAIN, new Encryptor(Encryptor.generateKey(name, "correct horse"), name).decrypt(encrypted));
    }

    @Test
    public void shortKeyIsRefused() throws Exception {
        // The constructor accepts a null key; the length is checked in setKey, which reports it as
        // an InvalidKeyException caused by an InvalidCipherKeyException.
        Encryptor encryptor = new Encryptor(null, CryptoConstants.CIPHER_NAME_AES_256_ECB);
        try {
            encryptor.setKey(new byte[5]);
            fail("5-byte AES-256 key accepted");
        } catch (InvalidKeyException expected) {
            assertTrue(expected.getCause() instanceof InvalidCipherKeyException);
        }
    }

    @Test
    public void desPaddingRoundTripsEveryLength() throws Exception {
        DESCipherPadder padder = new DESCipherPadder(8);
        for (int n = 0; n <= 17; n++) {
            byte[] data = new byte[n];
            // Each byte is 8, the value a full block of padding would carry, so unpadding must not
            // strip data bytes that merely look like padding.
            Arrays.fill(data, (byte) 8);   // bytes that look like padding
            byte[] padded = padder.padData(data);
            assertEquals(0, padded.length % 8);
            // Padding is added even to whole blocks: n = 0 gives at least 8 bytes and n = 8 at
            // least 16.
            assertTrue(padded.length > n);
            assertArrayEquals(data, padder.unpadData(padded, padded.length));
        }
    }
}
