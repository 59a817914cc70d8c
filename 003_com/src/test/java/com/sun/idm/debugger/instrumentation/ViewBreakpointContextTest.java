/*
 * Checks how ViewBreakpointContext reports nested view cycles to a registered BreakpointMonitor. A
 * new context announces itself to the monitor. Each cycle start and end raises a breakpoint whose
 * execution stack shows the cycles open at that moment, and close reports the end of the context
 * once and empties the stack. The After method clears the registry, so a monitor does not carry
 * over to other tests.
 */
package com.sun.idm.debugger.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.idm.debugger.common.ExecutionStack;
import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.sun.idm.debugger.common.ViewCycle;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ViewBreakpointContextTest {

    /** Records the stack seen at each breakpoint. */
    static class RecordingMonitor implements BreakpointMonitor {
        /**
         * Set by breakpointContextStart; breakpoint reads it, so the context must announce itself
         * before any cycle starts.
         */
        BreakpointContext context;
        int ended;
        final List<List> stacks = new ArrayList<List>();

        public void breakpointContextStart(BreakpointContext c) {
            context = c;
        }

        public void breakpointContextEnd(BreakpointContext c) {
            ended++;
        }

        public void breakpoint() {
            ExecutionStack stack = context.buildExecutionStack();
            stacks.add(stack.getExecutionStackFrames());
        }
    }

    @After
    public void noMonitor() {
        BreakpointMonitorRegistry.setMonitor(null);
    }

    private static ViewCycle location(List frames, int i) {
        return (ViewCycle) ((ExecutionStackFrame) frames.get(i)).getLocation();
    }

    @Test
    public void viewCyclesAreStackedAndUnwound() {
        RecordingMonitor monitor = new RecordingMonitor();
        BreakpointMonitorRegistry.setMonitor(monitor);

        ViewBreakpointContext context = new ViewBreakpointContext();
        // Constructing the context hands the context itself to the registered monitor.
        assertSame(context, monitor.context);
        context.viewCycleStart("User:jdoe", null, null, ViewCycle.Phase.CHECKOUT);
        context.customViewCycleStart("User:jdoe", null, null, "com.example.Hook", "run");
        context.viewCycleEnd(null);
        context.viewCycleEnd(null);
        context.close();

        // Four breakpoints, one for each start and each end, in call order.
        assertEquals(4, monitor.stacks.size());
        List first = monitor.stacks.get(0);
        assertEquals(1, first.size());
        assertEquals(ViewCycle.Phase.CHECKOUT, location(first, 0).getPhase());
        assertTrue(location(first, 0).isBegin());

        List nested = monitor.stacks.get(1);
        // The custom cycle is pushed above the checkout cycle and keeps the class name it was
        // given.
        assertEquals(2, nested.size());
        assertEquals("com.example.Hook", location(nested, 1).getClassName());

        // the end of the custom cycle is reported on top, then it is popped
        List endInner = monitor.stacks.get(2);
        assertEquals(2, endInner.size());
        assertFalse(location(endInner, 1).isBegin());
        assertEquals(ViewCycle.Phase.CUSTOM, location(endInner, 1).getPhase());
        List endOuter = monitor.stacks.get(3);
        assertEquals(1, endOuter.size());
        assertEquals(ViewCycle.Phase.CHECKOUT, location(endOuter, 0).getPhase());
        // close reports the end of the context exactly once.
        assertEquals(1, monitor.ended);
    }

    @Test
    public void closeDropsCyclesThatWereNeverEnded() {
        RecordingMonitor monitor = new RecordingMonitor();
        BreakpointMonitorRegistry.setMonitor(monitor);

        ViewBreakpointContext context = new ViewBreakpointContext();
        context.viewCycleStart("Role:r1", null, null, ViewCycle.Phase.GET);
        context.viewCycleStart("Role:r1", null, null, ViewCycle.Phase.REFRESH);
        // Both cycles are still open when close runs; it still reports one end and leaves no
        // frames.
        context.close();
        assertEquals(1, monitor.ended);
        assertTrue(context.buildExecutionStack().getExecutionStackFrames().isEmpty());
    }
}
