/*
 * Declares a symmetric cipher. One of the init methods gives it a key, optionally with an
 * operation mode, before encrypt and decrypt transform whole byte arrays. getCipherConfig and
 * getCipherParms expose its configuration and the algorithm parameters it uses, such as an IV.
 */
package com.garrefen.crypto.cipher;

import com.garrefen.crypto.CryptoConstants;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * A symmetric cipher: initialised with a key, it encrypts and decrypts
 * byte arrays.
 */
public interface ICipher {

    public void init(CipherKey key)
        throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException;

    public void init(CryptoConstants.CipherOperationMode opMode, CipherKey key)
        throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException;

    public byte[] encrypt(byte[] buffer)
        throws IllegalStateException, ShortBufferException, IllegalBlockSizeException, BadPaddingException;

    public byte[] decrypt(byte[] buffer)
        throws IllegalStateException, ShortBufferException, IllegalBlockSizeException, BadPaddingException;

    public void terminate();

    public CipherConfig getCipherConfig();

    public CipherParms getCipherParms();

    /**
     * The padder pads data before encryption and strips the padding after decryption, so it must
     * match the transformation: DESCipherPadder for DES, which pads nothing itself, and
     * PKCS5CipherPadder where the cipher pads its own data.
     */
    public void setPadder(ICipherPadder padder);
}
