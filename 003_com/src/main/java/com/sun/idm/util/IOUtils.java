package com.sun.idm.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * I/O helpers.
 */
public class IOUtils {

    public static final String code_id = "$Id: IOUtils.java,v 1.1 2026/12/17 devuser Exp $";

    private IOUtils() {
    }

    /**
     * Closes the stream, reader or writer; null is ignored and an
     * IOException from closing is swallowed.
     */
    public static void quietClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException e) {
                // nothing to do: the caller is done with it
            }
        }
    }
}
