package com.garrefen.util;

import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;

/**
 * Cipher.getInstance declares this for a failed JCE check. Each constructor forwards to the
 * matching GarrefenException constructor.
 */
public class ConfigurationError extends GarrefenException {
    public static final String code_id = "$Id: ConfigurationError.java,v 1.5 2008/11/05 21:58:58 devuser1 Exp $";

    public ConfigurationError() {
    }

    public ConfigurationError(String message) {
        super(message);
    }

    public ConfigurationError(Throwable cause) {
        super(cause);
    }

    public ConfigurationError(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigurationError(Message message) {
        super(message);
    }

    public ConfigurationError(ErrorMessage msg) {
        super(msg);
    }
}
