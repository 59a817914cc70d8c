package com.sun.idm.debugger.instrumentation;

/**
 * A <code>BreakpointMonitor</code> receives the breakpoint events forwarded by the
 * <code>BreakpointMonitorRegistry</code>.
 */
public interface BreakpointMonitor
{

    /**
     * Events reach a monitor through BreakpointMonitorRegistry. The registry holds at most one
     * monitor and drops every event while none is set.
     */
    public static final String code_id = "$Id: BreakpointMonitor.java,v 1.8 2008/11/05 21:58:02 devuser Exp $";

    /**
     * A <code>BreakpointMonitor</code> should be prepared to receive and gracefully handle multiple contexts to come
     * from a call to this method.
     *
     * @param context the context of the breakpoint.
     */
    public void breakpointContextStart(BreakpointContext context);

    /**
     * Called when a <code>BreakpointContext</code> ends.
     *
     * @param context the context of the breakpoint.
     */
    public void breakpointContextEnd(BreakpointContext context);

    /**
     * Called at the start and at the end of each breakpoint.
     */
    public void breakpoint();
}
