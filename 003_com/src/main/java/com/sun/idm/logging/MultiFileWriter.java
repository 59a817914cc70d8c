/*
 * Writes text records to a sequence of files, taking file names from a FileNamingPolicy and
 * deciding when to switch with a RotationPolicy. The first file is opened for appending before the
 * superclass is built, and each later file is truncated when it is opened.
 */
package com.sun.idm.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * This class implements a file writer that can write to a series of files,
 * handling the details of opening files, closing them, and switching between
 * them.
 */

public class MultiFileWriter extends TextWriter {

	public static final String code_id = "$Id: MultiFileWriter.java,v 1.5 2009/03/06 20:04:05 devuser Exp $";

    /**
     * UTF8 is the default encoding.
     */
    public static final String UTF8_ENCODING = "UTF-8";

    private static PrintWriter getInitialWriter(RotationPolicy rotation, FileNamingPolicy naming, String encoding, boolean autoFlush) throws LoggingException {
        File newFile = naming.getInitialName();
        // Append mode keeps the content of an existing file picked by the naming policy; the
        // rotation policy is then seeded from that file, for FileSizeRotation its current length.
        PrintWriter writer = constructWriter(newFile, encoding, autoFlush, true);
        rotation.initializeRotation(newFile);
        return writer;
    }
    
    private static PrintWriter constructWriter(File file, String encoding, boolean autoFlush, boolean append) throws LoggingException {
        PrintWriter writer = null;
        try {
            FileOutputStream fos = new FileOutputStream(file, append);
            OutputStreamWriter osw = new OutputStreamWriter(fos, encoding);
            BufferedWriter bw = new BufferedWriter(osw);
            writer = new PrintWriter(bw, autoFlush);
            return writer;
        } catch(IOException ex) {
            throw new LoggingException(ex);
        }
    }
    
    private RotationPolicy _rotation;
    private FileNamingPolicy _naming;
    private String _encoding;
    private boolean _autoFlush;

    public MultiFileWriter(RotationPolicy rotation, FileNamingPolicy naming) throws LoggingException {
        this(rotation, naming, UTF8_ENCODING, true);
    }

    public MultiFileWriter(RotationPolicy rotation, FileNamingPolicy naming, boolean autoFlush) throws LoggingException {
        this(rotation, naming, UTF8_ENCODING, autoFlush);
    }

    public MultiFileWriter(RotationPolicy rotation, FileNamingPolicy naming, String encoding, boolean autoFlush) throws LoggingException {
        // The writer is built by a static helper because it must be passed to the superclass
        // constructor before the fields below are set.
        super(getInitialWriter(rotation, naming, encoding, autoFlush));

        _rotation = rotation;
        _naming = naming;
        _encoding = encoding;
        _autoFlush = autoFlush;
    }
    
    public synchronized void writeRecord(String record) throws LoggingException {
        // Rotation is checked before writing, so a record that crosses the limit still goes to the
        // old file. For example, with a 100-byte limit, 90 bytes written and a 20-byte record, the
        // count becomes 110 and the next write switches files.
        if (_rotation.rotationRequired()) {
            _writer.close();  // this will automatically flush _writer

            File newFile = _naming.getNextName();
            // Later files are opened without append, so a reused name, such as a wrapped
            // round-robin file, is overwritten.
            _writer = constructWriter(newFile, _encoding, _autoFlush, false);

            _rotation.initializeRotation(newFile);
        }
        super.writeRecord(record);
        // The policy counts the record only after the write succeeds, so a failed write leaves its
        // count unchanged.
        _rotation.wroteRecord(record);
    }
}
