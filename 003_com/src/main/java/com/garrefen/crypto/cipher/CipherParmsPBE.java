package com.garrefen.crypto.cipher;

import com.garrefen.crypto.CryptoConstants;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;

/**
 * The salt and iteration count of a password-based cipher.
 */
public class CipherParmsPBE extends CipherParms {

    public static final String code_id = "$Id: CipherParmsPBE.java,v 1.1 2026/12/17 devuser Exp $";

    /** iterations when none are given */
    public static final int DEFAULT_ITERATIONS = 1000;

    private final byte[] _salt;
    private final int _iterations;

    /**
     * A random salt and the default iteration count.
     */
    public CipherParmsPBE() {
        _salt = new byte[CryptoConstants.CIPHER_SALT_SIZE_PBE_DES];
        new SecureRandom().nextBytes(_salt);
        _iterations = DEFAULT_ITERATIONS;
    }

    public CipherParmsPBE(byte[] salt, int iterations) {
        _salt = salt.clone();
        _iterations = iterations;
    }

    public AlgorithmParameterSpec getAlgorithmParmSpec() {
        return new PBEParameterSpec(_salt, _iterations);
    }

    public String toString() {
        return "CipherParmsPBE: iterations=" + _iterations;
    }
}
