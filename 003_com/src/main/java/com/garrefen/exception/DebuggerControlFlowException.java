package com.garrefen.exception;

/**
 * DebuggerControlFlowException exceptions are created and thrown when the
 * debugger needs to break processing and control execution.  This happens
 * when breakpoints are hit.
 */
public class DebuggerControlFlowException extends RuntimeException
{
    public static final String code_id = "$Id: DebuggerControlFlowException.java,v 1.5 2008/11/05 21:58:43 builder Exp $";
}
