/*
 * Drives the profiler agent through RequestTimingFilter with fake requests and reads the timings
 * back as snapshots. request builds a proxy HttpServletRequest that answers only getRequestURI.
 * The filter times each request under a location for its URI and runs the given FilterChain inside
 * that timing. Each test starts profiling on the agent from getAgent and asks for a snapshot. It
 * fetches the snapshot by the GUID that nextExecutionState reports, then stops profiling in
 * finally. The first test also writes the snapshot in the binary format and reads it back as the
 * client does.
 */
package com.sun.idm.profiler.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garrefen.expression.ExState;
import com.garrefen.object.Rule;
import com.garrefen.util.XmlObjectFactory;
import com.sun.idm.debugger.common.ObjectLocationDynamicLookup;
import com.sun.idm.profiler.common.AsyncCallFrame;
import com.sun.idm.profiler.common.HttpServletRequestLocation;
import com.sun.idm.profiler.common.ProfilerExecutionState;
import com.sun.idm.profiler.common.ProfilerOptions;
import com.sun.idm.profiler.common.ProfilerStatus;
import com.sun.idm.profiler.common.Snapshot;
import com.sun.idm.profiler.common.TimingNode;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;
import com.sun.idm.profiler.instrumentation.AsyncContext;
import com.sun.idm.profiler.instrumentation.RequestTimingFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ProfilerAgentTest {

    /**
     * Every other method of the proxy returns null. A call to a method with a primitive return
     * type would therefore throw NullPointerException when the proxy unboxes the result.
     */
    private static HttpServletRequest request(final String uri) {
        return (HttpServletRequest)Proxy.newProxyInstance(ProfilerAgentTest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    return m.getName().equals("getRequestURI") ? uri : null;
                }
            });
    }

    @Test
    public void timesARuleRunByAWebRequestIntoASnapshot() throws Exception {
        // The rule joins "Hello " with the variable name, and evaluating it is the work timed
        // inside each request.
        final Rule rule = (Rule)XmlObjectFactory.create(
            "<Rule name='Greeting'><concat><s>Hello </s><ref>name</ref></concat></Rule>");
        ProfilerAgent agent = ProfilerAgent.getAgent();
        agent.startProfiling(new ProfilerOptions());
        try {
            FilterChain page = new FilterChain() {
                public void doFilter(ServletRequest req, ServletResponse resp) {
                    try {
                        // doFilter here declares no checked exceptions, so failures from eval are
                        // wrapped.
                        rule.eval(new ExState(), Collections.singletonMap("name", "ann"));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            RequestTimingFilter filter = new RequestTimingFilter();
            // Two requests to the same URI merge into one node with two invocations.
            filter.doFilter(request("/idm/user/main.jsp"), null, page);
            filter.doFilter(request("/idm/user/main.jsp"), null, page);
            // the profiler client's own downloads are not timed
            filter.doFilter(request("/idm/servlet/snapshotdownload"), null, page);

            agent.requestSnapshot();
            // Once a requested snapshot is ready, the state reports RUNNING_RESULTS_AVAILABLE with
            // its GUID.
            ProfilerExecutionState state = agent.nextExecutionState();
            assertEquals(ProfilerStatus.RUNNING_RESULTS_AVAILABLE, state.getProfilerStatus());
            Snapshot snapshot = agent.getSnapshot(state.getSnapshotGUID());
            // A snapshot can be taken only once; asking again with the same GUID returns null.
            assertNull(agent.getSnapshot(state.getSnapshotGUID()));

            // saved and read back as the client does
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            BinaryObjectFactory.toBinaryTopLevel(saved, snapshot);
            Snapshot loaded = (Snapshot)BinaryObjectFactory.createTopLevel(new ByteArrayInputStream(saved.toByteArray()));

            assertEquals(1, loaded.getTopLevelNodes().size());
            TimingNode page1 = loaded.getChild(new HttpServletRequestLocation("/idm/user/main.jsp"));
            assertEquals(2, page1.getNumInvocations());
            // The rule's node is keyed by the location ObjectLocationDynamicLookup gives for the
            // rule object. It shows two complete synchronous runs, one per request, and a single
            // child.
            TimingNode ruleNode = page1.getChild(ObjectLocationDynamicLookup.getStaticOrCachedDynamicLocation(rule));
            assertNotNull(ruleNode);
            assertEquals(2, ruleNode.getNumCompleteSyncInvocations());
            assertEquals(1, ruleNode.getChildren().size());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the agent profiling for
            // later tests.
            agent.stopProfiling();
        }
    }

    @Test
    public void callsAfterAnAsynchronousChainAreTimedAtTheTop() throws Exception {
        final HttpServletRequestLocation launch = new HttpServletRequestLocation("/idm/task/launch.jsp");
        ProfilerAgent agent = ProfilerAgent.getAgent();
        agent.startProfiling(new ProfilerOptions());
        try {
            FilterChain page = new FilterChain() {
                public void doFilter(ServletRequest req, ServletResponse resp) {
                }
            };
            RequestTimingFilter filter = new RequestTimingFilter();
            // a pooled thread runs the chain's call, then an unrelated request
            agent.beginAsyncContext(new AsyncContext() {
                public List getAsynchronousCallStack() {
                    return Collections.singletonList(new AsyncCallFrame(launch, "1"));
                }
            });
            filter.doFilter(request("/idm/task/run.jsp"), null, page);
            filter.doFilter(request("/idm/user/main.jsp"), null, page);

            agent.requestSnapshot();
            Snapshot snapshot = agent.getSnapshot(agent.nextExecutionState().getSnapshotGUID());
            // The one invocation under launch comes from run.jsp, timed inside the asynchronous
            // chain.
            assertEquals(1, snapshot.getChild(launch).getNumInvocations());
            // main.jsp, run after the chain's call, still appears as its own top-level node.
            assertNotNull(snapshot.getChild(new HttpServletRequestLocation("/idm/user/main.jsp")));
        } finally {
            agent.stopProfiling();
        }
    }
}
