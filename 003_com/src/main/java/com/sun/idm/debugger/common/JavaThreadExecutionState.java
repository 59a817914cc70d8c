/*
 * Fixed set of states for a debugged thread: stopped at a breakpoint, stepping into, over or out,
 * or re-evaluating watches. Each constant uses one string as both its name and its display name,
 * and JavaThread stores and restores a state by that name.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.Enum;

public final class JavaThreadExecutionState
    extends Enum
{
    public static final String code_id = "$Id: JavaThreadExecutionState.java,v 1.6 2008/11/05 21:57:59 devuser Exp $";

    private JavaThreadExecutionState( String name )
    { 
        // The name is passed twice, as both the lookup name and the display name.
        super(name, name, null);
    }

    /**
     * These names are the values JavaThread writes to XML, so renaming a constant means XML
     * written with the old name no longer matches it.
     */
    public static final JavaThreadExecutionState SUSPENDED_AT_BREAKPOINT   = new JavaThreadExecutionState("SUSPENDED_AT_BREAKPOINT");
    public static final JavaThreadExecutionState STEPPING_INTO             = new JavaThreadExecutionState("STEPPING_INTO");
    public static final JavaThreadExecutionState STEPPING_OVER             = new JavaThreadExecutionState("STEPPING_OVER");
    public static final JavaThreadExecutionState STEPPING_OUT              = new JavaThreadExecutionState("STEPPING_OUT");
    public static final JavaThreadExecutionState RE_EVALUATING_WATCHES    = new JavaThreadExecutionState("RE_EVALUATING_WATCHES");

}
