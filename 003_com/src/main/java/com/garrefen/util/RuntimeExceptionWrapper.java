package com.garrefen.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A RuntimeExceptionWrapper wraps an exception within a RuntimeException.
 */
public class RuntimeExceptionWrapper extends RuntimeException
{
    public static final String code_id =
        "$Id: RuntimeExceptionWrapper.java,v 1.3 2008/11/05 21:58:58 devuser Exp $";

    /**
     * getCause returns this field, so the exception passed to a constructor is what callers see as
     * the cause.
     */
    private Throwable _cause;

    public RuntimeExceptionWrapper()
    {
    }

    public RuntimeExceptionWrapper(String message)
    {
        super(message);
    }

    public RuntimeExceptionWrapper(Throwable e)
    {
        _cause = e;
    }

    public RuntimeExceptionWrapper(String message, Throwable e)
    {
        super(message);
        _cause = e;
    }

    /**
     * Returns the cause of the exception.
     */
    public Throwable getCause()
    {
        return _cause;
    }

    /**
     * Returns the exception's message.
     */
    public String getMessage()
    {
        String msg = super.getMessage();

        // This wrapper's own message wins; the wrapped message is used only when none was given.
        if ( msg == null ) {
            // use wrapped exception's message
            Throwable e = getCause();

            if ( e != null )
                msg = e.getMessage();
        }

        return msg;
    }

    /**
     * Returns the localized message.
     */
    public String getLocalizedMessage()
    {
        // Get the localized message.
        Throwable e = getCause();

        // Unlike getMessage, this prefers the wrapped exception whenever there is one, even if the
        // wrapper has its own message.
        if ( e != null )
            return e.getLocalizedMessage();

        return super.getLocalizedMessage();
    }

    /**
     * Prints the exception's stack trace.
     */
    public void printStackTrace()
    {
        printStackTrace(System.err);
    }

    /**
     * Prints the exception's stack trace.
     *
     * @param stream  the stream to print the stack trace to.
     */
    public void printStackTrace(PrintStream stream)
    {
        // The PrintWriter overload flushes at the end, so the trace reaches the stream.
        printStackTrace(new PrintWriter(stream));
    }

    /**
     * Prints the exception's stack trace.
     *
     * @param out  the stream to print the stack trace to.
     */
    public void printStackTrace(PrintWriter out)
    {
        // Holding the writer's lock keeps both traces together against other threads that print
        // under the same lock.
        synchronized(out)
        {
            super.printStackTrace(out);

            Throwable e = getCause();

            if ( e != null )
            {
                out.println("Wrapped Exception:");
                e.printStackTrace(out);
            }

            out.flush();
        }
    }
}
