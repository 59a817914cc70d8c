package com.sun.idm.profiler.instrumentation;

import java.util.List;

/**
 * Passed to ProfilerMonitor.beginAsyncContext through the registry.
 */
public interface AsyncContext {
    /**
     * @return  Some stack type.
     */
    public List getAsynchronousCallStack();
}
