package com.garrefen.util;

import java.util.List;

/**
 * Switch for method call timing. While timing is on, Trace reports the
 * entry, exit and exception of each traced method here; the times go into
 * the process-wide CallTree.
 */
public class CallTimer
{
    private static volatile boolean _timing;
    private static String _requestor;
    private static long _startTime;

    private CallTimer()
    {
    }

    /**
     * Turns timing on for the requestor (a user or tool name).
     */
    public static synchronized void start(String requestor)
    {
        _requestor = requestor;
        _startTime = System.currentTimeMillis();
        _timing = true;
    }

    /**
     * Turns timing off; the statistics stay until clear.
     */
    public static synchronized void stop(String requestor)
    {
        _timing = false;
        CallStack.clearCallStacks();
    }

    public static boolean isCurrentlyTiming()
    {
        return _timing;
    }

    public static synchronized String getRequestor()
    {
        return _requestor;
    }

    public static synchronized long getStartTime()
    {
        return _startTime;
    }

    /**
     * Drops all statistics.
     */
    public static void clear()
    {
        CallTree.clear(true);
    }

    /**
     * A method was entered; the caller is the method on top of this
     * thread's stack.
     */
    public static void entry(String methodName)
    {
        if (!_timing)
            return;
        CallStack stack = CallStack.getCallStack();
        CallFrame caller = stack.peek();
        CallTree.recordCall((caller != null) ? caller.getMethodName() : null, methodName);
        stack.push(new CallFrame(methodName, System.currentTimeMillis()));
    }

    public static void exit(String methodName)
    {
        recordReturn(methodName, false);
    }

    public static void exception(String methodName)
    {
        recordReturn(methodName, true);
    }

    private static void recordReturn(String methodName, boolean isError)
    {
        if (!_timing)
            return;
        CallStack stack = CallStack.getCallStack();
        CallFrame frame = stack.pop(methodName);
        if (frame == null)
            return;
        long elapsed = System.currentTimeMillis() - frame.getStartTime();
        CallFrame caller = stack.peek();
        CallTree.recordReturn((caller != null) ? caller.getMethodName() : null, methodName, elapsed, isError);
    }

    /**
     * The process-wide call tree (written by toXml, loaded by fromXml).
     */
    public static CallTree getCallTimer()
    {
        return CallTree._singleton;
    }

    public static CallStatistics getStatistics(String methodName)
    {
        return CallTree.getStatistics(methodName);
    }

    public static List listMethodNames()
    {
        return CallTree.listMethodNames();
    }

    public static List listCallersOf(String methodName)
    {
        return CallTree.listCallersOf(methodName);
    }

    public static List listCalledBy(String methodName)
    {
        return CallTree.listCalledBy(methodName);
    }
}
