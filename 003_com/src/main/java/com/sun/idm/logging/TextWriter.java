package com.sun.idm.logging;

import java.io.PrintWriter;

/**
 * This class is a base class for all writers. It manages the basic IO, which
 * must be printable as lines of text.
 * 
 */

public class TextWriter {

	/** The id */
    public static final String code_id = "$Id: TextWriter.java,v 1.5 2009/03/06 20:04:05 devuser Exp $";

    /**
     * Standard output, so it doesn't have to be created again and again.
     */
    public final static TextWriter STDOUT = new TextWriter(new PrintWriter(
            System.out, true), false);

    /**
     * Standard error, so it doesn't have to be created again and again.
     */
    public final static TextWriter STDERR = new TextWriter(new PrintWriter(
            System.err, true), false);

    // state fields
    protected PrintWriter _writer;

    /**
     * False for the shared STDOUT and STDERR writers, so shutting down a publisher does not close
     * System.out or System.err.
     */
    private boolean _closable;

    /**
     * Constructs a new text writer, using the given writer for text
     * writing and closing it on shutdown.
     */
    public TextWriter(PrintWriter writer) {
        this(writer, true);
    }

    public TextWriter(PrintWriter writer, boolean closeOnShutdown) {
        _writer = writer;
        _closable = closeOnShutdown;
    }

    /**
     * Writes a single record to the underlying writer.
     * 
     * @param record
     *            The record to write.
     * @throws LoggingException
     *             If appending the record fails.
     */
    public void writeRecord(String record) throws LoggingException {
        // PrintWriter does not throw I/O errors. It only records them for checkError, so a failed
        // write does not surface as LoggingException here.
        _writer.println(record);
    }

    /**
     * Flushes the underlying writer.
     * 
     * @throws LoggingException
     *             If flushing fails.
     */
    public void flush() throws LoggingException {
        _writer.flush();
    }

    /**
     * Shutdown the writer.
     */
    public void shutdown() {
        // When not closable, the writer is left open and unflushed by shutdown.
        if (_closable) {
            _writer.close();
        }
    }
}
