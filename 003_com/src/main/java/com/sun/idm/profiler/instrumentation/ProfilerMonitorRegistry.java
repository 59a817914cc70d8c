package com.sun.idm.profiler.instrumentation;

import com.sun.idm.profiler.common.Profilable;

/**
 * Holds the current profiler monitor and forwards calls to it.
 */
public class ProfilerMonitorRegistry {
    /**
     * Class ID.
     */
    public static final String code_id =
        "$Id: ProfilerMonitorRegistry.java,v 1.3 2008/11/05 21:58:25 devuser Exp $";

    /**
     * Volatile so that a monitor set on one thread is seen by the others. Null means profiling is
     * off, and every forwarding method then does nothing.
     */
    private static volatile ProfilerMonitor _monitor;

    /**
     * No one can create this factory class.
     */
    private ProfilerMonitorRegistry() {
    }

    /**
     * Set the current monitor.
     *
     * @param monitor       The new monitor.
     */
    public static void setMonitor(ProfilerMonitor monitor) {
        _monitor = monitor;
    }

    /**
     * Returns the current monitor.
     *
     * @return  Current monitor.
     */
    public static ProfilerMonitor getMonitor() {
        return _monitor;
    }

    /**
     * If there is a current monitor then call the
     * {@link ProfilerMonitor#beginIgnoreContext()} method on it.
     */
    public static void beginIgnoreContext() {
        // Copied to a local so a concurrent setMonitor(null) between the check and the call cannot
        // cause a NullPointerException.
        ProfilerMonitor monitor = _monitor;
        if (monitor != null) {
            monitor.beginIgnoreContext();
        }
    }

    /**
     * If there is a current monitor then call the
     * {@link ProfilerMonitor#endIgnoreContext()} method on it.
     */
    public static void endIgnoreContext() {
        ProfilerMonitor monitor = _monitor;
        if (monitor != null) {
            monitor.endIgnoreContext();
        }
    }

    /**
     * If there is a current monitor then call the
     * {@link ProfilerMonitor#markProfilableStack()} method on it.
     */
    public static void markProfilableStack() {
        ProfilerMonitor monitor = _monitor;
        if (monitor != null) {
            monitor.markProfilableStack();
        }
    }

    /**
     * If there is a current monitor then call the
     * {@link ProfilerMonitor#unwindProfilableStack()} method on it.
     */
    public static void unwindProfilableStack() {
        // Each method reads the field afresh. If the monitor changes during a request, the
        // matching unwind or end call goes to the new monitor.
        ProfilerMonitor monitor = _monitor;
        if (monitor != null) {
            monitor.unwindProfilableStack();
        }
    }

    /**
     * If there is a current monitor then call the
     * {@link ProfilerMonitor#beginAsyncContext(AsyncContext)} method on it.
     */
    public static void beginAsyncContext(AsyncContext context) {
        ProfilerMonitor monitor = _monitor;
        if (monitor != null) {
            monitor.beginAsyncContext(context);
        }
    }

    /**
     * If there is a current monitor then call the
     * {@link ProfilerMonitor#beginProfilable(Profilable)} method on it.
     *
     * @param locatable     Locatable object.
     */
    public static void beginProfilable(Profilable locatable) {
        ProfilerMonitor monitor = _monitor;
        if (monitor != null) {
            monitor.beginProfilable(locatable);
        }
    }

    /**
     * If there is a current monitor then call the
     * {@link ProfilerMonitor#endProfilable(Profilable)} method on it.
     *
     * @param locatable     Locatable object.
     */
    public static void endProfilable(Profilable locatable) {
        ProfilerMonitor monitor = _monitor;
        if (monitor != null) {
            monitor.endProfilable(locatable);
        }
    }
}
