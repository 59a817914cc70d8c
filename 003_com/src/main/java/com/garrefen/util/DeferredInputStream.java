package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Given an InputStream, pulls it into memory but
 * will spill to disk if there's not enough memory.
 */
public class DeferredInputStream
{
    public static final String code_id = "$Id: DeferredInputStream.java,v 1.6 2008/11/05 21:58:58 builder Exp $";

    private static final String CLASS = DeferredInputStream.class.getName();

    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    private File _file;
    private byte[] _bytes;
    private InputStream _inputStream;
    
    
    /**
     * After construction, exactly one of _bytes or _file holds the whole content, until cleanup()
     * clears both.
     */
    public DeferredInputStream(InputStream source, int maxMemory)
        throws IOException, GarrefenException
    {
        final String METHOD = "<init>";
        // Pull content into memory.  If it doesn't fit, put it on a temporary disk file.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(8192, maxMemory)); // No point allocating more efficiently than what we may hold.
        // When copyFile reports that the source fit within maxMemory, the content stays in memory.
        // Otherwise the bytes already buffered are kept and the rest goes to a temp file. A
        // negative maxMemory makes the buffer constructor throw IllegalArgumentException.
        boolean allInMemory = Util.copyFile(source, buf, maxMemory);
        if (allInMemory)
        {
            _bytes = buf.toByteArray();
        }
        else
        {                                    
            try
            {
                // Use JVM-generated file name
                File file = File.createTempFile("idm-deferredinput", null);
                TRACE.info2(METHOD, "Created temp file: " + file);
                // Spool whatever we've read into a file
                boolean spooled = false;
                FileOutputStream fos = null;
                try
                {
                    fos = new FileOutputStream(file);
                    // The buffered prefix must be written before the remaining bytes so the file
                    // keeps the source order.
                    fos.write(buf.toByteArray());
                    // Read remaining bytes into this file
                    Util.copyFile(source, fos);
                    fos.close();
                    spooled = true;
                }
                finally
                {
                    try
                    {
                        if (fos != null)
                            fos.close();
                    }
                    finally
                    {
                        // A partly written temp file is removed, since _file will not refer to it.
                        if (!spooled)
                            file.delete();
                    }
                }
                // _file is set only after the spool has completed, so openInputStream never serves
                // a partly written file.
                _file = file;
            }
            catch (SecurityException e)
            {
                // Only SecurityException is wrapped; an IOException from creating or writing the
                // file propagates unchanged.
                throw new GarrefenException(new Message("UT_TEMP_FILE_SECURITY_EXCEPTION"), e);
            }
        }
    }
    
    /**
     * Caller may call this many times.  If you know you're finished
     * using the stream, call its close to release resources.
     * @return the currently open InputStream, or a new one based on the source
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException
    {
        // Only allow one at a time
        if (_inputStream != null)
            return _inputStream;
        // Set to null when the stream is closed.
        _inputStream =
            new FilterInputStream(openInputStream())
            {
                public void close() throws IOException
                {
                    super.close();
                    // Clearing the field on close lets the next getInputStream call open a fresh
                    // stream from the start of the content.
                    _inputStream = null;
                }
            };
        return _inputStream;     
    }
    
    /**
     * @return a newly created stream based on the input.
     * @throws IOException
     */
    private InputStream openInputStream() throws IOException
    {
        // Validate state.
        if (_file == null && _bytes == null)
            throw new IOException("Attempt to open deferred input stream which has been cleaned up");
        if (_file == null)
            return new ByteArrayInputStream(_bytes); 
        else
            return new FileInputStream(_file); 
    }
    
    /**
     * Releases any system resources for this deferred input stream.
     * Call this when you don't need a way to obtain input streams
     * @throws IOException
     */
    public void cleanup() throws IOException
    {
        // Close the "real stream" if it hasn't been closed.
        if (_inputStream != null)
        {
            // Closing through the wrapper also clears _inputStream.
            _inputStream.close();
        }
        // Delete the temp file if necessary
        if (_file != null)
        {
            // _file is nulled after deletion, so a later getInputStream call throws IOException
            // instead of reading a deleted file.
            _file.delete();
            _file = null;
        }
        // Release the byte array
        if (_bytes != null)
        {
            _bytes = null;
        }
    }
    
    public String toString()
    {
        return "DeferredInputStream(" + 
               " tempFile=" + (_file == null ? null : _file.getAbsolutePath()) + 
               ", bytes.length=" + (_bytes == null ? 0 : _bytes.length) +
               ")";
    }
}
