package com.garrefen.crypto.cipher;

/**
 * The parameters given to a cipher do not fit its configuration.
 */
public class InvalidCipherParameterException extends Exception {

    public static final String code_id = "$Id: InvalidCipherParameterException.java,v 1.1 2026/12/17 devuser Exp $";

    public InvalidCipherParameterException(String message) {
        super(message);
    }
}
