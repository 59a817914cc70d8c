package com.sun.idm.debugger.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Functions for working with execution stacks.
 *
 */
public final class ExecutionStackUtil
{
    public static final String code_id =
        "$Id: ExecutionStackUtil.java,v 1.6 2008/11/05 21:57:59 devuser Exp $";

    /**
     * Find the last active execution stack.  This may be the same execution
     * stack passed in or it may be a virtual thread.
     *
     * @param stack ExecutionStack to search for virtual threads.
     * @return The last active ExecutionStack.
     */
    public static ExecutionStack findLastActiveStack(ExecutionStack stack)
    {
        // stack must be non-null; a null or empty frame list returns stack itself.
        List frames = stack.getExecutionStackFrames();

        if (frames != null && frames.size() > 0)
        {
            // Check the last frame for any virtual threads.
            ExecutionStackFrame lastFrame =
                (ExecutionStackFrame)frames.get(frames.size() - 1);

            List virtualThreads = lastFrame.getVirtualThreads();
            int activeIndex = lastFrame.getActiveVirtualThreadIndex();

            // Only the last frame is checked; a non-negative index requires a non-null thread list
            // long enough to contain it, or get throws.
            if (lastFrame.getActiveVirtualThreadIndex() >= 0)
            {
                VirtualThread thread =
                    (VirtualThread)virtualThreads.get(activeIndex);

                // Recurses, so nested virtual threads are followed down to the innermost active
                // stack.
                return findLastActiveStack(thread.getExecutionStack());
            }
        }

        return stack;
    }

    /**
     * Return the last active ExecutionStackFrame.
     * @param stack Starting stack for search.
     */
    public static ExecutionStackFrame findLastActiveStackFrame(
                                                       ExecutionStack stack)
    {
        ExecutionStack active = findLastActiveStack(stack);

        List frames = active.getExecutionStackFrames();
        ExecutionStackFrame lastFrame = null;

        // Returns null when the innermost active stack has no frames.
        if (frames != null && frames.size() > 0)
        {
            lastFrame = (ExecutionStackFrame)frames.get(frames.size() - 1);
        }

        return lastFrame;
    }

    /**
     * Concatenate the specified stacks and return the result.
     * This will find the last active stack in ExecutionStack top
     * and set its frames to a new list of its own frames followed
     * by the frames of bottom, then return top.
     */
    public static ExecutionStack concatStackToLastActive(
                                               ExecutionStack top,
                                               ExecutionStack bottom)
    {
        // If either side is null, the other is returned as is, without copying.
        if (top == null)
        {
            return bottom;
        }
        else if (bottom == null)
        {
            return top;
        }
        else
        {
            ExecutionStack active = findLastActiveStack(top);

            // A new list is built, so neither input's list is altered; the frames themselves are
            // shared. Example: active frames [a, b] and bottom [c] give active [a, b, c].
            List frames = new ArrayList();

            if (active.getExecutionStackFrames() != null)
            {
                frames.addAll(active.getExecutionStackFrames());
            }

            if (bottom.getExecutionStackFrames() != null)
            {
                frames.addAll(bottom.getExecutionStackFrames());
            }

            // This changes top in place, possibly inside a nested virtual thread, and the method
            // returns top, not active.
            active.setExecutionStackFrames(frames);

            return top;
        }

    }

}
