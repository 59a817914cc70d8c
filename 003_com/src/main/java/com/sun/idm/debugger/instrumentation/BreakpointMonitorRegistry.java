/*
 * Holds a single process-wide monitor and passes breakpoint events to it, dropping the events when
 * no monitor is set.
 */
package com.sun.idm.debugger.instrumentation;

public class BreakpointMonitorRegistry
{
    public static final String code_id = "$Id: BreakpointMonitorRegistry.java,v 1.8 2008/11/05 21:58:02 devuser Exp $";

    /**
     * The field is volatile, so a monitor set on one thread is seen by the threads raising events.
     */
    static volatile BreakpointMonitor _monitor;

    public static void setMonitor(BreakpointMonitor monitor) {
        _monitor = monitor;
    }

    public static BreakpointMonitor getMonitor() {
        return _monitor;
    }

    public static void breakpointContextStart(BreakpointContext context) {
        // Reading the field once means the null check and the call use the same monitor even if
        // setMonitor runs in between.
        BreakpointMonitor monitor = _monitor;
        if (monitor != null) {
            monitor.breakpointContextStart(context);
        }
    }

    public static void breakpointContextEnd(BreakpointContext context) {
        BreakpointMonitor monitor = _monitor;
        if (monitor != null) {
            monitor.breakpointContextEnd(context);
        }
    }

    public static void breakpoint() {
        BreakpointMonitor monitor = _monitor;
        if (monitor != null) {
            monitor.breakpoint();
        }
    }
}
