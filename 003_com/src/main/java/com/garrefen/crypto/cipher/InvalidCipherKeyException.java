package com.garrefen.crypto.cipher;

/**
 * A key that a cipher cannot use (too short, or refused by the JCE).
 */
public class InvalidCipherKeyException extends Exception {

    public static final String code_id = "$Id: InvalidCipherKeyException.java,v 1.1 2026/12/17 devuser Exp $";

    public InvalidCipherKeyException(String message) {
        super(message);
    }

    public InvalidCipherKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
