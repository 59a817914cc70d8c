/*
 * Drives the debugger agent through an RPC client proxy, as a remote client would. The main test
 * starts debugging, sets a breakpoint on a rule expression and runs the rule in a second thread.
 * It then polls execution states to find that thread suspended, steps into, steps out and resumes
 * it. stopDebugging runs in finally, so a failed assertion does not leave the agent debugging or
 * the rule thread held. The other tests check that start is refused without the right or while
 * debugging, and that a thread that is not suspended cannot be resumed.
 */
package com.sun.idm.debugger.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExState;
import com.garrefen.object.Right;
import com.garrefen.object.Rule;
import com.garrefen.object.SimulatedLighthouseContext;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.sun.idm.debugger.common.AlreadyDebuggingException;
import com.sun.idm.debugger.common.DebuggerControl;
import com.sun.idm.debugger.common.DebuggerNotEnabledException;
import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.sun.idm.debugger.common.ExecutionStackUtil;
import com.sun.idm.debugger.common.ExecutionState;
import com.sun.idm.debugger.common.JavaThread;
import com.sun.idm.debugger.common.JavaThreadExecutionState;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.ObjectLocationBreakpointPredicate;
import com.sun.idm.debugger.common.ObjectLocationDynamicLookup;
import com.sun.idm.debugger.common.RPCView;

import java.util.Collections;

import org.junit.Test;

public class DebuggerAgentViewerTest {

    /** The agent as a client reaches it: each call is a refresh of the agent's view. */
    private static DebuggerControl agent(final boolean mayDebug) throws Exception {
        // The simulated context reports a fixed user and answers every right check with mayDebug,
        // so the agent can be made to accept or refuse debugging.
        ViewMaster session = new ViewMaster(new SimulatedLighthouseContext() {
            public String getUser() {
                return "Configurator";
            }

            public boolean subjectHasRight(String type, Right right) {
                return mayDebug;
            }
        });
        return (DebuggerControl)RPCView.getInstance().getClient().createClientProxy(
            session, "com.sun.idm.debugger.agent.DebuggerAgentViewer", DebuggerControl.class);
    }

    /** The next state that shows a suspended thread. */
    private static JavaThread suspended(DebuggerControl agent) throws Exception {
        // At most 50 states are read, passing 200 each time; null states and states without
        // threads are skipped, and only the first thread listed in a state is examined.
        for (int i = 0; i < 50; i++) {
            ExecutionState state = agent.nextExecutionState(200, false);
            if (state != null && !state.getJavaThreads().isEmpty()) {
                JavaThread t = (JavaThread)state.getJavaThreads().get(0);
                if (t.getThreadExecutionState() == JavaThreadExecutionState.SUSPENDED_AT_BREAKPOINT)
                    return t;
            }
        }
        throw new AssertionError("no thread stopped");
    }

    private static ExecutionStackFrame top(JavaThread t) {
        // The last active frame is the innermost point of execution, where the thread stopped.
        return ExecutionStackUtil.findLastActiveStackFrame(t.getExecutionStack());
    }

    private static ObjectLocation at(ExNode node, boolean begin) {
        // Cloning with begin set gives distinct begin and end locations for the same node, for
        // comparison with the stopped frame.
        return (ObjectLocation)ObjectLocationDynamicLookup.getObjectLocationDynamically(node).cloneAndSetBegin(begin);
    }

    @Test
    public void stopsAtABreakpointInARuleStepsAndContinues() throws Exception {
        DebuggerControl agent = agent(true);

        final Rule rule = (Rule)XmlObjectFactory.create(
              "<Rule name='Greeting'><block>"
            + "<defvar name='who'><upcase><ref>name</ref></upcase></defvar>"
            + "<concat><s>Hello </s><ref>who</ref></concat>"
            + "</block></Rule>");
        // The block's children are the defvar and then the concat, so index 1 is concat and its
        // first child is the "Hello " literal.
        ExNode concat = rule.getExpression().getChildren()[1];
        ExNode hello = concat.getChildren()[0];

        agent.startDebugging();
        final Object[] result = new Object[1];
        // The rule runs in its own thread because it blocks at the breakpoint while this thread
        // polls and steps it.
        Thread run = new Thread() {
            public void run() {
                try {
                    result[0] = rule.eval(new ExState(), Collections.singletonMap("name", "ann"));
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        };
        try {
            // The breakpoint is set before the thread starts, so the first time concat begins is
            // caught.
            agent.setBreakpointPredicate(new ObjectLocationBreakpointPredicate(at(concat, true)));
            run.start();

            JavaThread t = suspended(agent);
            assertEquals(at(concat, true), top(t).getLocation());
            // who already holds "ANN" because the defvar ran before concat began.
            assertEquals("ANN", top(t).getVariables().getVariableInfo("who").getValue());
            // Rule, block, concat
            assertEquals(3, t.getExecutionStack().getExecutionStackFrames().size());

            // Stepping into stops at the begin of concat's first child.
            agent.stepInto(t.getThreadID());
            t = suspended(agent);
            assertEquals(at(hello, true), top(t).getLocation());

            // Stepping out runs the rest of concat and stops at its end, where the last value is
            // the joined result.
            agent.stepOut(t.getThreadID());
            t = suspended(agent);
            assertEquals(at(concat, false), top(t).getLocation());
            assertEquals("Hello ANN", top(t).getLastValue());

            agent.resume(t.getThreadID());
            // The bounded join keeps a stuck rule from hanging the test; the result check then
            // fails instead.
            run.join(10000);
            assertEquals("Hello ANN", result[0]);
        } finally {
            agent.stopDebugging();
            run.join(10000);
        }
        // After stopDebugging, the next state reports that debugging is off and that no threads
        // remain.
        ExecutionState end = agent.nextExecutionState(1000, false);
        assertFalse(end.isDebugging());
        assertTrue(end.getJavaThreads().isEmpty());
    }

    @Test
    public void startIsRefusedWithoutTheRightOrWhileDebugging() throws Exception {
        try {
            // With mayDebug false, the right check fails and start raises
            // DebuggerNotEnabledException.
            agent(false).startDebugging();
            fail();
        } catch (DebuggerNotEnabledException e) {
        }
        DebuggerControl agent = agent(true);
        agent.startDebugging();
        try {
            // A second start on an agent that is already debugging raises
            // AlreadyDebuggingException; finally still stops the first session.
            agent.startDebugging();
            fail();
        } catch (AlreadyDebuggingException e) {
        } finally {
            agent.stopDebugging();
        }
    }

    @Test(expected = GarrefenException.class)
    public void onlyASuspendedThreadCanBeResumed() throws Exception {
        DebuggerControl agent = agent(true);
        agent.startDebugging();
        try {
            // The test thread is running, not suspended at a breakpoint, so resuming it by its id
            // must raise GarrefenException.
            agent.resume(String.valueOf(Thread.currentThread().getId()));
        } finally {
            agent.stopDebugging();
        }
    }
}
