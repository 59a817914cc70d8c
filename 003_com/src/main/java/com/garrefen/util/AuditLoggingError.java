package com.garrefen.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An exception class that wraps an audit-logging error.  The wrapped
 * exception is a subclass of RuntimeException, so client code need not
 * declare or catch it.
 */
public class AuditLoggingError extends RuntimeException {
   
    public static final String code_id = "$Id: AuditLoggingError.java,v 1.3 2008/11/05 21:58:58 kd229373 Exp $";
    
    /**
     * The underlying cause of this exception
     */
    private Throwable _cause;
    
    // CONSTRUCTORS
    
    public AuditLoggingError() {        
    }
    
    public AuditLoggingError(String message) {
        super(message);
    }
    
    /**
     * No message reaches the superclass, so getMessage falls back to the cause's message.
     */
    public AuditLoggingError(Throwable e) {
        _cause = e;
    }
    
    public AuditLoggingError(String message, Throwable e) {
        super(message);
        _cause = e;
    }
    
    // METHODS
    
    public Throwable getCause() {
        // This returns the field set by the constructors, never a cause given through initCause.
        return _cause;
    }
    
    /**
     * Overrides the super class method in order to incorporate 
     * the underlying cause.
     */
    public String getMessage() {
        // The own message wins. The cause's message is used only when no message was given, and
        // the result can still be null.
        String msg = super.getMessage();
        if (msg == null) {
            Throwable e = getCause();
            if (e != null) {
                msg = e.getMessage();
            }
        }
        
        return msg;
    }
    
    /**
     * Overrides the super class method in order to incorporate 
     * the underlying cause's localized message.
     */
    public String getLocalizedMessage() {
        // Unlike getMessage, the cause's localized message is preferred even when this exception
        // has its own message.
        Throwable e = getCause();
        if (e != null) {
            return e.getLocalizedMessage();
        } else {
            return super.getLocalizedMessage();
        }
    }
    
    /**
     * Prints the stack trace of this exception and the underlying cause, if any.
     */
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    /**
     * Prints the stack trace of this exception and the underlying cause, if any.
     */
    public void printStackTrace(PrintStream str) {
        // The wrapper does not close the stream. The flush in the PrintWriter overload is what
        // pushes the text out.
        printStackTrace(new PrintWriter(str));
    }
    
    /**
     * Prints the stack trace of this exception and the underlying cause, if any.
     */
    public void printStackTrace(PrintWriter out) {
        // Holding the writer's lock keeps both traces together when other threads print to the
        // same writer.
        synchronized(out) {
            super.printStackTrace(out);
            Throwable e = getCause();
            if (e != null) {
                out.println("Wrapped Exception:");
                e.printStackTrace(out);
            }
            // Without this flush, text buffered by a PrintWriter wrapped around a PrintStream
            // might never appear.
            out.flush();
        }
    }
}
