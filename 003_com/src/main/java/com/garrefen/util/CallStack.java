package com.garrefen.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stack of timed calls of one thread. Each thread has its own; the
 * stacks of all threads are known so that they can be cleared together.
 */
class CallStack
{
    private static final List _stacks = Collections.synchronizedList(new ArrayList());

    private static final ThreadLocal _current = new ThreadLocal() {
        protected Object initialValue() {
            CallStack stack = new CallStack();
            _stacks.add(stack);
            return stack;
        }
    };

    private final List _frames = new ArrayList();

    /**
     * The stack of the current thread.
     */
    static CallStack getCallStack()
    {
        return (CallStack)_current.get();
    }

    /**
     * Empties the stacks of all threads.
     */
    static void clearCallStacks()
    {
        synchronized (_stacks) {
            for (int i = 0; i < _stacks.size(); i++)
                ((CallStack)_stacks.get(i)).clear();
        }
    }

    synchronized void clear()
    {
        _frames.clear();
    }

    synchronized void push(CallFrame frame)
    {
        _frames.add(frame);
    }

    /**
     * The frame on top, or null.
     */
    synchronized CallFrame peek()
    {
        return _frames.isEmpty() ? null : (CallFrame)_frames.get(_frames.size() - 1);
    }

    /**
     * Pops frames down to and including the topmost frame of the method
     * (frames left by calls that never returned go with it); null, and
     * nothing popped, when the method is not on the stack.
     */
    synchronized CallFrame pop(String methodName)
    {
        int idx = _frames.lastIndexOf(new CallFrame(methodName, 1));
        if (idx < 0)
            return null;
        CallFrame frame = (CallFrame)_frames.get(idx);
        while (_frames.size() > idx)
            _frames.remove(_frames.size() - 1);
        return frame;
    }
}
