package com.sun.idm.logging;

import java.io.File;

/**
 * Managages switching from one file to the next within a specific file writer.
 * 
 */
public interface RotationPolicy {
    
    /** The id */
    public static final String code_id = "$Id: RotationPolicy.java,v 1.4 2009/03/06 20:04:05 devuser Exp $";

    /**
     * Initialize a rotation policy with the initial file.
     */
    public void initializeRotation(File newFile);

    /**
     * Return true if the current file must be closed.
     */
    public boolean rotationRequired();

    /**
     * Record that a record was written, so the rotation policy can update
     * any state. For instance, a size-based rotation policy must update the
     * number of bytes written.
     */
    public void wroteRecord(String record);
}
