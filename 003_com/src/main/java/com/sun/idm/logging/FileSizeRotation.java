package com.sun.idm.logging;

import java.io.File;

/**
 * This class implements a File Rotation Policy in which files are rotated 
 * once they have surpassed a specified size. This size is expressed in 
 * bytes and kept as a long so as to support very large files (> 2GB).
 */

public class FileSizeRotation implements RotationPolicy {
		
	/** The id */
    public static final String code_id = "$Id: FileSizeRotation.java,v 1.5 2009/03/06 20:04:05 devuser Exp $";

	// ----------------------------------------------------------------------
	//
	// state fields
	//
	// ----------------------------------------------------------------------
	
	/**
	 * Maximum number of bytes that a file can contain.
	 */
	private long _maxByteCount;
        
    /**
     * Bytes counted for the current file, seeded from its length on disk so an appended file keeps
     * its count.
     */
    private long _bytesWritten;

	// ----------------------------------------------------------------------
	//
	// constructors
	//
	// ----------------------------------------------------------------------
	
	/**
	 * Constructs a new file size rotation policy, using the specified
	 * maximum number of bytes per file size.
	 */
	public FileSizeRotation(long maxBytes) {
		_maxByteCount = maxBytes;
	}

	// ----------------------------------------------------------------------
	//
	// RotationPolicy interface implementation
	//
	// ----------------------------------------------------------------------

	// ------------------------------------------------------------
	//
	//-- public methods
	//
	// ------------------------------------------------------------

    public void initializeRotation(File newFile) {
        _bytesWritten = newFile.length();
    }

	// ------------------------------------------------------------
	//
	//-- public methods
	//
	// ------------------------------------------------------------

    public boolean rotationRequired() {
        // Checked before each write, so a file can exceed the limit by up to one record. For
        // example, with a max of 100 and 90 written, a 30-byte record brings it to 120. A max of 0
        // or less rotates before every record.
        return (_bytesWritten >= _maxByteCount);
    }


	// ------------------------------------------------------------
	//
	//-- public methods
	//
	// ------------------------------------------------------------

    public void wroteRecord(String record) {
        if ( record != null ) {
                // Uses the platform default charset and excludes the line separator println adds,
                // so this count tracks the file size only approximately.
                _bytesWritten += (long)record.getBytes().length ;
        }
    }
}
