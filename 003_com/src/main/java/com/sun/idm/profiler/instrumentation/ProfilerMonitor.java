package com.sun.idm.profiler.instrumentation;

import com.sun.idm.profiler.common.Profilable;

/**
 * An instance of a profiler monitor object that is called by instrumented
 * methods.
 */
public interface ProfilerMonitor {
    /**
     * Class ID.
     */
    public static final String code_id =
        "$Id: ProfilerMonitor.java,v 1.3 2008/11/05 21:58:25 devuser Exp $";

    /**
     * This method is called at the top of the stack for each thread that
     * has Profilable objects on it.  This method must always be matched
     * with a call to {@link #unwindProfilableStack()} in a try finally
     * block.
     */
    public void markProfilableStack();

    /**
     * This method is called to unwind the stack after markProfilableStack()
     * was called.
     */
    public void unwindProfilableStack();

    /**
     * Tell the monitor to ignore stack calls on this thread in tracking
     * time.
     */
    public void beginIgnoreContext();

    /**
     * Tell the monitor to stop ignoring stack calls for this thread.
     */
    public void endIgnoreContext();

    /**
     * @param context   Some async context.
     */
    public void beginAsyncContext(AsyncContext context);

    /**
     * This method is called to received notification that an object is
     * entering a profile scope.
     *
     * @param profilable Information about the profiled object.
     */
    public void beginProfilable(Profilable profilable);

    /**
     * This method is called to received notification that an object is
     * leaving a profile scope.
     *
     * @param profilable Information about the profiled object.
     */
    public void endProfilable(Profilable profilable);

}
