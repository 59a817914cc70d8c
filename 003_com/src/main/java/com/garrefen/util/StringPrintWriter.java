package com.garrefen.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A PrintWriter that collects its text in memory.
 */
public class StringPrintWriter extends PrintWriter
{
    private final StringWriter _buffer;

    public StringPrintWriter()
    {
        this(new StringWriter());
    }

    private StringPrintWriter(StringWriter buffer)
    {
        super(buffer);
        _buffer = buffer;
    }

    /**
     * The text written so far (also after close).
     */
    public String getString()
    {
        flush();
        return _buffer.toString();
    }
}
