package com.sun.idm.logging;

import java.io.File;

/**
 * Manages file names opened by a logging publisher.
 *
 * @see             MultiFileWriter
 */
public interface FileNamingPolicy {

	/** The id */
    public static final String code_id = "$Id: FileNamingPolicy.java,v 1.4 2009/03/06 20:04:05 devuser Exp $";

    /**
     * Get the first file name.  This can be the base file name for a
     * single-file writer, or else an arbitrary file in the set.
     */
    public File getInitialName() throws LoggingException;

    /**
     * Get the next file name.
     */
    public File getNextName() throws LoggingException;
}
