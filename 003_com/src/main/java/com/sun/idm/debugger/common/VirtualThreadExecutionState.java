package com.sun.idm.debugger.common;

import com.garrefen.util.Enum;

/**
 * The VirtualThreadExecutionState is an enumeration of the possible
 * execution states the VirtualThread can be in
 */
public final class VirtualThreadExecutionState
    extends Enum
{

    public final static String code_id = "$Id: VirtualThreadExecutionState.java,v 1.6 2008/11/05 21:57:59 devuser Exp $";

    /**
     * The thread is in ready state.
     */
    public final static VirtualThreadExecutionState READY =
        new VirtualThreadExecutionState
        ("READY", "UI_DEBUGGER_VIRTUAL_THREAD_STATE_READY");

    /**
     * The thread is in executing state.
     */
    public final static VirtualThreadExecutionState EXECUTING =
        new VirtualThreadExecutionState
        ("EXECUTING", "UI_DEBUGGER_VIRTUAL_THREAD_STATE_EXECUTING");

    /**
     * The thread is pending inbound.
     */
    public final static VirtualThreadExecutionState PENDING_INBOUND =
      new VirtualThreadExecutionState
        ("PENDING_INBOUND", "UI_DEBUGGER_VIRTUAL_THREAD_STATE_PENDING_INBOUND");

    /**
     * The thread is pending outbound.
     */
    public final static VirtualThreadExecutionState PENDING_OUTBOUND =
      new VirtualThreadExecutionState
        ("PENDING_OUTBOUND", "UI_DEBUGGER_VIRTUAL_THREAD_STATE_PENDING_OUTBOUND");

    /**
     * The thread is inactive
     */
    public final static VirtualThreadExecutionState INACTIVE =
        new VirtualThreadExecutionState
        ("INACTIVE", "UI_DEBUGGER_VIRTUAL_THREAD_STATE_INACTIVE");

    /**
     * The thread is pending result
     */
    public final static VirtualThreadExecutionState PENDING_RESULT =
        new VirtualThreadExecutionState
        ("PENDING_RESULT", "UI_DEBUGGER_VIRTUAL_THREAD_STATE_PENDING_RESULT");

    /**
     * The thread result is complete.
     */
    public final static VirtualThreadExecutionState RESULT_COMPLETE =
        new VirtualThreadExecutionState
        ("RESULT_COMPLETE", "UI_DEBUGGER_VIRTUAL_THREAD_STATE_RESULT_COMPLETE");

    /**
     * The private constructor limits the states to the seven constants above. VirtualThread writes
     * the name and reads it back by Enum lookup, so renaming a state stops stored XML from
     * parsing. The display name is a resource key.
     */
    private VirtualThreadExecutionState(String name,
                                        String displayName)
    {
        super(name, displayName, null);
    }

}
