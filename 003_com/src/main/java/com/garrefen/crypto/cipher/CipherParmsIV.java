/*
 * Builds a random initialisation vector, one cipher block long, once in the constructor, and then
 * hands the same IvParameterSpec to the cipher on every call of getAlgorithmParmSpec.
 */
package com.garrefen.crypto.cipher;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * The initialisation vector of a CBC cipher: one block of random bytes.
 */
public class CipherParmsIV extends CipherParms {

    public static final String code_id = "$Id: CipherParmsIV.java,v 1.1 2026/12/17 devuser Exp $";

    private final IvParameterSpec _iv;

    public CipherParmsIV(CipherConfig cipherConfig) {
        // The IV length follows the configured block size, for example 8 bytes when the block size
        // is 8.
        byte[] iv = new byte[cipherConfig.getBlockSize()];
        new SecureRandom().nextBytes(iv);
        _iv = new IvParameterSpec(iv);
    }

    public AlgorithmParameterSpec getAlgorithmParmSpec() {
        return _iv;
    }

    public String toString() {
        return "CipherParmsIV";
    }
}
