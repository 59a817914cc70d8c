package com.sun.idm.debugger.common;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectWrapper;

import org.w3c.dom.Element;

/**
 * Base type for XML-serializable breakpoint conditions evaluated once per stack frame context.
 */
public abstract class BreakpointPredicate
    extends XmlObjectWrapper
{
    /**
     * Class defining the context for evaluating breakpoint predicates.
     */
    public static class Context
    {
        private ExecutionStackFrame _stackFrame;

        /**
         * Constructor.
         */
        public Context(ExecutionStackFrame stackFrame)
        {
            // The frame is held, not copied, so later changes to its location are seen.
            _stackFrame = stackFrame;
        }

        /**
         * Return the location/instruction for the current evaluation.
         */
        public Location getLocation()
        {
            // Throws NullPointerException if the context was built with a null frame.
            return _stackFrame.getLocation();
        }
    }

    public BreakpointPredicate()
    {
    }

    public BreakpointPredicate(Element element)
        throws GarrefenException
    {
        super(element);
    }

    /**
     * Predicate method.  This method returns true if execution should be
     * broken when evaluating the predicate in the specified context.  Otherwise
     * it returns false.
     *
     * @param context  Context in which to evaluate the predicate.
     * @return  True if execution should stop.
     */
    public abstract boolean isBreakpoint(Context context);

}
