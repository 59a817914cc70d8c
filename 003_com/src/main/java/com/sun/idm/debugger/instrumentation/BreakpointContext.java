package com.sun.idm.debugger.instrumentation;

import com.sun.idm.debugger.common.ExecutionStack;
import com.sun.idm.debugger.common.WatchExpression;
import com.sun.idm.debugger.common.WatchExpressionResult;

/**
 * A Breakpoint <code>BreakpointContext</code> represents a means to recover state from the ExecutionStack when a
 * breakpoint event occurs. It is the state and logic that an implementation of a <code>BreakpointMonitor</code>
 * uses to discover information about the ExecutionStack when a breakpoint occurs.
 */
public interface BreakpointContext
{
    public static final String code_id = "$Id: BreakpointContext.java,v 1.8 2008/11/05 21:58:02 devuser Exp $";

    /**
     * @return A constructed ExecutionStack from this BreakpointContext. This should return valid stack information
     * at the time it is constructed.
     */
    public ExecutionStack buildExecutionStack();

    /**
     * Contexts built on AbstractBreakpointContext ignore breakpoint events raised on the same
     * thread while this runs.
     */
    public WatchExpressionResult evalWatch(WatchExpression expression);
}
