/*
 * Abstract cipher facade whose methods mirror those of javax.crypto.Cipher. getInstance has
 * CryptoUtil check that JCE is available, asks JCE for the named transformation and wraps the
 * result in a JCECipher. Callers then call init with a mode and a key, with or without PBE
 * parameters, before any doFinal call, in the order JCE requires.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The Cipher wraps around JCE.
 * 
 */
public abstract class Cipher {

    public static final String code_id = "$Id: Cipher.java,v 1.7 2009/03/06 20:01:15 devuser1 Exp $";

    private static final String CLASS = "com.garrefen.util.Cipher";

    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * An unknown algorithm or padding makes JCE throw NoSuchAlgorithmException or
     * NoSuchPaddingException, which propagate unchanged. ConfigurationError can arise only from
     * the availability check, which runs before the lookup.
     */
    public static Cipher getInstance(String transformation)
            throws NoSuchAlgorithmException, NoSuchPaddingException, ConfigurationError {
        final String METHOD = "getInstance(transformation)";
        TRACE.entry1(METHOD, "transformation=" + transformation);

        Cipher cipher = null;

        // confirm JCE exists and if not an ConfigurationError will be thrown
        CryptoUtil.confirmJCE();

        // we have jce installed so use jce utilities

        javax.crypto.Cipher jceCipher = javax.crypto.Cipher.getInstance(transformation);
        // The JCE cipher is held by the JCECipher wrapper, so callers depend only on this abstract
        // type.
        cipher = new JCECipher(jceCipher);

        TRACE.exit1(METHOD, cipher);
        return cipher;
    }

    /**
     * The package-private constructor means subclasses can only be declared in this package.
     */
    Cipher() {
    }

    public abstract void init(int opmode, Key key) throws InvalidKeyException;

    public abstract void init(int opmode, Key key, PBEParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    public abstract String getAlgorithm();

    public abstract int getBlockSize();

    /**
     * Processes the whole input in one call and returns a new array with the result.
     */
    public abstract byte[] doFinal(byte[] input) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException;

    public abstract byte[] doFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalStateException, IllegalBlockSizeException, BadPaddingException, ShortBufferException;

    /**
     * These variants write into the caller's output array and return the number of bytes written.
     * As in JCE, they declare ShortBufferException for an output array that is too small.
     */
    public abstract int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output)
            throws IllegalStateException, IllegalBlockSizeException, BadPaddingException, ShortBufferException;

    public abstract int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws IllegalStateException, IllegalBlockSizeException, BadPaddingException, ShortBufferException;

}
