package com.garrefen.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * An extendable exception class whose behavior can be customized to intelligently
 * hold onto and descibe zero or more nested exceptions, even if it was not
 * initially constructed with a nested exceptions. (Get the best of the check-
 * and unchecked-exception worlds).
 */
public class ExceptionWrapper
    extends Exception
{

    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: ExceptionWrapper.java,v 1.6 2008/11/05 21:58:58 user2 Exp $";


    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ///////////////////////////////////////////////////////////////////////////

    public ExceptionWrapper() {
        super();
    }

    public ExceptionWrapper(String message) {
        super(message);
    }

    public ExceptionWrapper(Throwable e) {
        super(e);
        addException(e);
    }

    public ExceptionWrapper(String message, Throwable e) {
        super(message);
        addException(e);
    }

    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Methods for handling zero or more nested exceptions
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the number of nested exceptions being held
     * by this exception.
     */
    synchronized public int getExceptionCount() {
        int size = 0;
        if (_exceptions != null) {
            size = _exceptions.size();
        }
        return size;
    }

    /**
     * Indicates whether has a nested exception.
     */
    public boolean hasException() {
        return (getExceptionCount() > 0);
    }

    /**
     * Returns a reference to the first nested exception being held by
     * this exception, if exist, otherwise null.
     */
    synchronized public Throwable getException() {
        Throwable e = null;
        if ((_exceptions != null) && (_exceptions.size() > 0)) {
            e = (Throwable)_exceptions.get(0);
        }
        return e;
    }

    /**
     * Returns a reference to a specific nested exception being held by
     * this exception, if exists, otherwise null.
     */
    synchronized public Throwable getException(int n) {
        Throwable e = null;
        if ((_exceptions != null) && (_exceptions.size() > n)) {
            e = (Throwable)_exceptions.get(n);
        }
        return e;
    }

    /**
     * Adds an reference to a nested throwable class to be held
     */
    synchronized public void addException(Throwable e) {
        if (e != null) {
            if (_exceptions == null) {
                _exceptions = new ArrayList();
            }
            _exceptions.add(e);
        }
    }

    /**
     * Removes all references to an exception in the nested exception list.
     */
    synchronized public int removeException(Throwable e) {
        int count = 0;
        if (e != null &&
            _exceptions != null) {
            int i = _exceptions.indexOf(e);
            while (i >= 0) {
                _exceptions.remove(i);
                count++;
                i = _exceptions.indexOf(e);
            }
        }
        return count;
    }

    /**
     * Removes all references to wrapped exceptions from this class
     */
    synchronized public int clearExceptions() {
        int count = getExceptionCount();
        _exceptions = null;
        return count;
    }

    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Methods for retrieving messages
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the message associated with the top-level exception. If one
     * is not provided by this exception, it will pull the message from
     * the first base exception.
     */
    public String getMessage() {
        String msg = super.getMessage();
        if (msg == null) {
            Throwable e = getException();
            if (e != null) {
                msg = e.getMessage();
            }
        }
        return msg;
    }

    /**
     * Returns as much information on this exception as possible,
     * including nested exceptions, and in some cases, nested messages.
     *
     * The output starts with "Exception " followed by this class name and
     * message, then lists each wrapped exception on its own indented line
     * under a "Wrapped exception:" or "Wrapped exceptions:" heading.
     */
    public String getAllMessages() {
        synchronized (this) {
            String messages = "Exception ";
            String indent = "  ";
            int count = getExceptionCount();
            String inner = super.getMessage();
            if (inner == null) {
                messages += getClass().getName();
            } else {
                messages += getClass().getName() + ": " + inner;
            }
            if (count == 1) {
                messages += "\nWrapped exception:\n";
                messages += indent;
                messages += describeException(getException());
            } else if (count > 1) {
                messages += "\nWrapped exceptions:";
                for (int i = 0; i < getExceptionCount(); i++) {
                    messages = messages.concat("\n" + indent + describeException(getException(i)));
                }
            }
            return messages;
        }
    }

    /**
     * Returns a string with the exception class name and status
     * message, if available
     */
    public static String describeException(Throwable e) {
        String res = e.getClass().getName();
        final String msg =
            (e instanceof ExceptionWrapper) ? ((ExceptionWrapper)e).getAllMessages() :
            e.getMessage();
        if (msg != null) {
            res += ": " + msg;
        }
        return res;
    }

    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Methods for printing stacktrace
    //
    ///////////////////////////////////////////////////////////////////////////

    public void printStackTrace() {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream stream) {
        printStackTrace(new PrintWriter(stream));
    }

    /**
     * Special printStackTrace that understands wrapped exceptions.
     */
    public void printStackTrace(PrintWriter out) {
        super.printStackTrace(out);
        Throwable e = null;
        int i = 0;
        while ((e = getException(i++)) != null) {
            out.println("Wrapped exception:");
            e.printStackTrace(out);
        }
        out.flush();
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    // Implementation
    //
    ///////////////////////////////////////////////////////////////////////////

    private ArrayList _exceptions = null;

}
