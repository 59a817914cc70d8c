package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEParameterSpec;

/**
 * A Cipher that delegates to a wrapped javax.crypto.Cipher.
 */
public class JCECipher extends Cipher {

    public static final String code_id = "$Id: JCECipher.java,v 1.5 2009/03/06 20:01:16 devuser Exp $"; 

    private static final String CLASS = "com.garrefen.util.JCECipher";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Set only by the constructor. Every public operation except toString calls confirmInitialized
     * first, so a null cipher fails with IllegalStateException instead of NullPointerException.
     */
    private javax.crypto.Cipher _wrappedCipher;

    private Object getWrappedCipher() {
        return _wrappedCipher;
    }

    public String toString() {
        return "JCECipher (wraps " + _wrappedCipher + ")";
    }

    /*
     * Package-private; wraps the given JCE cipher.
     */
    JCECipher(final javax.crypto.Cipher cipher) {
        _wrappedCipher = cipher;
    }

    /* Confirms that this has been initialized.  */
    private void confirmInitialized() {
        // This only checks that a cipher was supplied. It does not check that init has been called
        // on it.
        if (_wrappedCipher == null) {
            throw new IllegalStateException("wrapped cipher is null.");
        }
    }

    /**
     * Initialize the cipher with a public or private key.
     * 
     * @param opmode - cipher.encrypt_MODE or cipher.decrypt_MODE
     * @param key - PublicKey or PrivateKey
     * @throws InvalidKeyException
     * @see com.garrefen.util.Cipher#init(int, java.security.Key)
     */
    public void init(final int opmode, final Key key)
            throws InvalidKeyException {
        final String METHOD = "JCECipher.init(int,Key)";
        // Only the mode is traced. The key is never written to the trace.
        TRACE.entry1(METHOD, "opmode=" + opmode);
        confirmInitialized();
        // Unlike the doFinal methods, this call is not made under the wrapped cipher's lock.
        _wrappedCipher.init(opmode, key);
        TRACE.exit1(METHOD);
    }

    /**
     * Initialize the cipher with a key and password-based encryption parameters.
     * 
     * @see com.garrefen.util.Cipher#init(int, java.security.Key,
     *      javax.crypto.spec.PBEParameterSpec)
     */
    public void init(final int opmode, final Key key,
            final PBEParameterSpec paramSpec) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        final String METHOD = "JCECipher.init(int,keySpec,paramSpec)";
        TRACE.entry1(METHOD, "opmode=" + opmode);
        confirmInitialized();
        _wrappedCipher.init(opmode, key, paramSpec);
        TRACE.exit1(METHOD);
    }

    /**
     * Returns the algorithm name of this cipher object.
     * 
     * @see com.garrefen.util.Cipher#getAlgorithm()
     */
    public String getAlgorithm() {
        final String METHOD = "JCECipher.getAlgorithm";
        TRACE.entry1(METHOD);
        confirmInitialized();
        // The name comes from the wrapped cipher, so it is whatever transformation string that
        // cipher was created with.
        final String algorithmName = _wrappedCipher.getAlgorithm();
        TRACE.exit1(METHOD, algorithmName);
        return algorithmName;
    }

    /**
     * Returns the block size of this cipher.
     * 
     * @see com.garrefen.util.Cipher#getBlockSize()
     */
    public int getBlockSize() {
        final String METHOD = "getBlockSize()";
        TRACE.entry1(METHOD);
        confirmInitialized();
        final int blockSize = _wrappedCipher.getBlockSize();
        TRACE.exit1(METHOD, blockSize);
        return blockSize;
    }

    /**
     * Complete and return a transformation begun by this cipher object. This
     * object is thread safe.
     * 
     * @see com.garrefen.util.Cipher#doFinal(byte[])
     */
    public byte[] doFinal(final byte [] input) throws IllegalStateException,
            IllegalBlockSizeException, BadPaddingException {
        final String METHOD = "doFinal(byte[])";
        TRACE.entry1(METHOD);
        confirmInitialized();
        final byte [] output;
        // javax.crypto.Cipher keeps per-operation state and is not thread safe. Locking on the
        // wrapped instance serializes doFinal calls from threads that share this wrapper, and from
        // any other code that locks the same cipher.
        synchronized (_wrappedCipher) {
            output = _wrappedCipher.doFinal(input);
        }
        TRACE.exit1(METHOD);
        return output;
    }

    /**
     * Complete and return a transformation begun by this cipher object. This
     * object is thread safe.
     * 
     * @see com.garrefen.util.Cipher#doFinal(byte[], int, int)
     */
    public byte[] doFinal(final byte [] input, final int inputOffset, final int inputLen)
            throws IllegalStateException, IllegalBlockSizeException,
            BadPaddingException, ShortBufferException {
        final String METHOD = "doFinal(byte[],int,int)";
        TRACE.entry1(METHOD);
        confirmInitialized();
        final byte [] output;
        synchronized (_wrappedCipher) {
            // Only input[inputOffset, inputOffset + inputLen) is processed. After doFinal the
            // cipher returns to its initialized state and can be reused without another init.
            output = _wrappedCipher.doFinal(input, inputOffset, inputLen);
        }
        TRACE.exit1(METHOD);
        return output;
    }

    /**
     * Complete and return a transformation begun by this cipher object. This
     * object is thread safe.
     * 
     * @see com.garrefen.util.Cipher#doFinal(byte[], int, int, byte[])
     */
    public int doFinal(final byte [] input, final int inputOffset, final int inputLen,
            final byte[] output) throws IllegalStateException,
            IllegalBlockSizeException, BadPaddingException, ShortBufferException
    {
        final String METHOD = "doFinal(byte[],int,int,byte[])";
        TRACE.entry1(METHOD);
        confirmInitialized();
        int bytesInOutput = 0;
        // The result is written into output starting at index 0. If output is too short,
        // ShortBufferException is thrown and the initial 0 is never returned.
        synchronized (_wrappedCipher) {
            bytesInOutput = _wrappedCipher.doFinal(input, inputOffset, inputLen, output);
        }
        TRACE.exit1(METHOD, bytesInOutput);
        return bytesInOutput;
    }

    /**
     * Complete and return a transformation begun by this cipher object. This
     * object is thread safe.
     * 
     * @see com.garrefen.util.Cipher#doFinal(byte[], int, int, byte[], int)
     */
    public int doFinal(final byte [] input, final int inputOffset, final int inputLen,
            final byte [] output, final int outputOffset) throws IllegalStateException,
            IllegalBlockSizeException, BadPaddingException, ShortBufferException
    {
        final String METHOD = "doFinal(byte[],int,int,byte[],int)";
        TRACE.entry1(METHOD);
        confirmInitialized();
        int bytesInOutput = 0;
        synchronized (_wrappedCipher) {
            // Returns the number of bytes stored from output[outputOffset] onward. For example, 16
            // bytes at offset 4 fill output[4..19].
            bytesInOutput = _wrappedCipher.doFinal(input, inputOffset, inputLen,
                    output, outputOffset);
        }
        TRACE.exit1(METHOD, bytesInOutput);
        return bytesInOutput;
    }

}
