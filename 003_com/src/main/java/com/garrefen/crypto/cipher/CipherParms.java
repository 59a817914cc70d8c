package com.garrefen.crypto.cipher;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The algorithm parameters a cipher is initialised with.
 */
public abstract class CipherParms {

    public static final String code_id = "$Id: CipherParms.java,v 1.1 2026/12/17 devuser Exp $";

    public abstract AlgorithmParameterSpec getAlgorithmParmSpec();
}
