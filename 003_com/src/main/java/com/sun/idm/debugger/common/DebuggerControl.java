/*
 * Declares the operations a debugger client uses: starting and stopping a debugging session, and
 * installing a breakpoint predicate and a step filter. It also covers resuming or stepping a Java
 * thread named by its string id, setting watch expressions and polling for the next
 * ExecutionState. Object and list contents can be fetched by id. Every method may throw
 * GarrefenException.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * The interface for controlling the debugger.
 */

public interface DebuggerControl
{

    public final static String code_id =
        "$Id: DebuggerControl.java,v 1.11 2008/11/05 21:57:59 devuser Exp $";

    /**
     * Declares two specific failures: AlreadyDebuggingException when a session is already running,
     * and DebuggerNotEnabledException when debugging is not enabled.
     */
    public void startDebugging()
        throws AlreadyDebuggingException, DebuggerNotEnabledException,
               GarrefenException;

    public void stopDebugging()
        throws GarrefenException;

    public void setBreakpointPredicate(BreakpointPredicate predicate)
        throws GarrefenException;

    /**
     * Set the step filter.
     *
     * @param filter A predicate limiting which java threads are included
     *               in step instructions.
     */
    public void setStepFilter(BreakpointPredicate filter)
        throws GarrefenException;


    public void resume(String javaThreadId)
        throws GarrefenException;

    public void stepInto(String javaThreadId)
        throws GarrefenException;

    public void stepOver(String javaThreadId)
        throws GarrefenException;

    public void stepOut(String javaThreadId)
        throws GarrefenException;

    public void setWatchExpressions(List watchExpressions)
        throws GarrefenException;

    public ExecutionState nextExecutionState(int timeout, boolean join)
        throws GarrefenException;

    public void setClientSupportsReferenceSerialization(boolean clientSupports)
        throws GarrefenException;

    public ObjectSubValues getObjectSubValues(String objectId)
        throws GarrefenException;

    public List getListSubValues(String listId, int firstElement, int lastElement)
        throws GarrefenException;

    public String getDetails(String objectId, int maxLength)
        throws GarrefenException;
}
