/*
 * Tracks a stack of locatables across breakpoint start and end events and forwards each event to
 * BreakpointMonitorRegistry, so a monitor can inspect the running code. markBreakpointStack and
 * unwindBreakpointStack must be called in balanced pairs: the outermost mark announces the
 * context's start, and the last unwind announces its end. breakpointStart and breakpointEnd push
 * and pop locatables around their monitor notifications and record the last event.
 * buildBasicStackFrames later reads that record to turn the stack into frames. Events raised while
 * evalWatch is running on the same thread are ignored.
 */
package com.sun.idm.debugger.instrumentation;

import com.sun.idm.debugger.common.ExecutionStack;
import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.sun.idm.debugger.common.Locatable;
import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.MarkableStack;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.ObjectLocationDynamicLookup;
import com.sun.idm.debugger.common.ObjectLocationVisitor;
import com.sun.idm.debugger.common.WatchExpression;
import com.sun.idm.debugger.common.WatchExpressionResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A base <code>BreakpointContext</code> implementation.
 */
public abstract class AbstractBreakpointContext
  implements BreakpointContext
{

    // --- instance vars

    private MarkableStack _locatableStack = new MarkableStack();

    /**
     * Snapshot of the most recent breakpoint event, read back when frames are built.
     */
    private Object _lastValue;
    private Locatable _lastLocatable;
    private boolean _isBreakpointStart;
    private boolean _isLastLocatableStackManipulator;

    // --- static methods and vars

    private static ThreadLocal _isEvaluatingWatch = new ThreadLocal() {
        // Each thread starts out not evaluating a watch, so breakpoints fire normally until
        // evalWatch sets the flag.
        protected Object initialValue() {
            return Boolean.FALSE;
        }
    };

    private static void setEvaluatingWatch(boolean eval) {
        _isEvaluatingWatch.set(eval);
    }

    private static boolean isEvaluatingWatch() {
        return((Boolean)_isEvaluatingWatch.get()).booleanValue();
    }

    // --- methods

    public final void markBreakpointStack() {
        // Only the outermost mark reports the context start; with one mark already held, a second
        // mark just nests.
        if (_locatableStack.getNumMarks() == 0) {
            BreakpointMonitorRegistry.breakpointContextStart(this);
        }
        _locatableStack.mark();
    }

    public final void unwindBreakpointStack() {
        // The count is checked after unwinding, so the end event fires only once the last mark is
        // gone.
        _locatableStack.unwind();
        if (_locatableStack.getNumMarks() == 0) {
            BreakpointMonitorRegistry.breakpointContextEnd(this);
        }
    }

    public final void breakpointStart(Locatable locatable) {
        // Breakpoints hit while a watch expression runs on this thread are skipped, so the watch
        // neither changes the recorded state nor re-enters the monitor.
        if (!isEvaluatingWatch()) {
            _isBreakpointStart = true;
            _lastValue = null;
            _lastLocatable = locatable;
            // The locatable is pushed before the monitor is told, so a stack built during this
            // start event already contains it as the top frame.
            _isLastLocatableStackManipulator = isStackManipulator();
            if (_isLastLocatableStackManipulator) {
                _locatableStack.push(locatable);
            }
            BreakpointMonitorRegistry.breakpoint();
        }
    }

    public final void breakpointEnd(Locatable locatable, Object lastValue) {
        if (!isEvaluatingWatch()) {
            _isBreakpointStart = false;
            _lastValue = lastValue;
            _lastLocatable = locatable;
            _isLastLocatableStackManipulator = isStackManipulator();
            // The monitor is told before the pop, so during an end event the finished locatable is
            // still the top frame, with _isBreakpointStart false.
            BreakpointMonitorRegistry.breakpoint();
            if (_isLastLocatableStackManipulator) {
                _locatableStack.pop(locatable);
            }
        }
    }

    public final void breakpointEnd(Locatable locatable) {
        breakpointEnd(locatable, null);
    }

    protected final List getLocatableStack() {
        return _locatableStack.getStack();
    }

    protected final boolean isBreakpointStart() {
        return _isBreakpointStart;
    }

    protected final Locatable getLastLocatable() {
        return _lastLocatable;
    }

    protected final Object getLastValue() {
        return _lastValue;
    }

    protected final boolean isLastLocatableStackManipulator() {
        return _isLastLocatableStackManipulator;
    }

    /**
     * Subclasses may return false so their breakpoints are reported without pushing or popping the
     * stack.
     */
    protected boolean isStackManipulator() {
        return true;
    }

    public ExecutionStack buildExecutionStack() {
        ExecutionStack stack = new ExecutionStack();
        stack.setExecutionStackFrames(buildBasicStackFrames());
        return stack;
    }

    protected final List buildBasicStackFrames() {
        // Every frame below the top is marked as begun. The top frame follows the last event only
        // when that event touched the stack. Example: the stack holds A and B, and the last call
        // was breakpointEnd(B) → A is begin, B is end.
        List locatableStack = getLocatableStack();
        List rv = new ArrayList(locatableStack.size());
        for (Iterator it = locatableStack.iterator(); it.hasNext();) {
            Locatable locatable = (Locatable)it.next();
            ExecutionStackFrame frame = new ExecutionStackFrame();
            boolean isBegin;
            if (it.hasNext()) {
                isBegin = true;
            }
            else {
                if (isLastLocatableStackManipulator()) {
                    isBegin = _isBreakpointStart;
                }
                else {
                    // the last breakpoint did not touch the stack, so the top frame is still in progress
                    isBegin = true;
                }
            }
            addLocationAndSource(frame, locatable, isBegin);
            rv.add(frame);
        }
        return rv;
    }

    protected static final void addLocationAndSource(ExecutionStackFrame frame,
                                                     Locatable locatable,
                                                     boolean begin)
    {
        Location location = ObjectLocationDynamicLookup.getStaticOrCachedDynamicLocation(locatable);
        // The frame gets a location with its begin flag set from cloneAndSetBegin, not the one
        // returned by the lookup.
        location = location.cloneAndSetBegin(begin);
        frame.setLocation(location);
        // Anonymous locations cannot point at a source, so the root of the locatable is attached
        // as the source.
        if (ObjectLocation.isAnonymous(location)) {
            frame.setAnonymousSource(ObjectLocationVisitor.getRoot(locatable));
        }
        frame.setLocatable(locatable);
    }

    public final WatchExpressionResult evalWatch(WatchExpression expression) {
        // The previous flag is restored in finally, so nested evaluations and thrown exceptions
        // leave the thread in its prior state.
        boolean previous = isEvaluatingWatch();
        try {
            setEvaluatingWatch(true);
            return evalWatchImpl(expression);
        }
        finally {
            setEvaluatingWatch(previous);
        }
    }

    protected abstract WatchExpressionResult evalWatchImpl(WatchExpression expression);
}
