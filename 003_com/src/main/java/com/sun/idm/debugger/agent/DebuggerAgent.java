/*
 * Keeps one agent per server that stops instrumented threads for a remote debugging client and
 * reports on them. Each thread keeps a ThreadState in a ThreadLocal holding the breakpoint
 * contexts open on it. On breakpoint() the agent builds a stack from those contexts, and
 * shouldStop checks it against the breakpoint predicate or the current step. A stopping thread
 * then blocks on the agent's monitor in suspend until release, stopDebugging or
 * setWatchExpressions sets its command. Every change the client can see goes through changed(),
 * which bumps _version and wakes nextExecutionState; values sent to the client are kept in
 * _references under ids that the getters look up.
 */
package com.sun.idm.debugger.agent;

import com.sun.idm.debugger.common.AlreadyDebuggingException;
import com.sun.idm.debugger.common.Bootstrap;
import com.sun.idm.debugger.common.BreakpointPredicate;
import com.sun.idm.debugger.common.ConstantBreakpointPredicate;
import com.sun.idm.debugger.common.DebuggerControl;
import com.sun.idm.debugger.common.ExecutionStack;
import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.sun.idm.debugger.common.ExecutionStackUtil;
import com.sun.idm.debugger.common.ExecutionState;
import com.sun.idm.debugger.common.JavaThread;
import com.sun.idm.debugger.common.JavaThreadExecutionState;
import com.sun.idm.debugger.common.ObjectField;
import com.sun.idm.debugger.common.ObjectSubValues;
import com.sun.idm.debugger.common.ValueReference;
import com.sun.idm.debugger.common.ValueType;
import com.sun.idm.debugger.common.VariableInfo;
import com.sun.idm.debugger.common.Variables;
import com.sun.idm.debugger.common.ViewCycle;
import com.sun.idm.debugger.common.VirtualThread;
import com.sun.idm.debugger.common.WatchExpression;
import com.sun.idm.debugger.instrumentation.BreakpointContext;
import com.sun.idm.debugger.instrumentation.BreakpointMonitor;
import com.sun.idm.debugger.instrumentation.BreakpointMonitorRegistry;
import com.garrefen.object.GenericObject;
import com.garrefen.util.GarrefenException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server half of the debugger: the one BreakpointMonitor of the server
 * while a client debugs. A thread that reaches a breakpoint, or the next
 * stop of a step, waits here until the client resumes or steps it; the
 * client learns of each change through nextExecutionState.
 */
public final class DebuggerAgent
    implements DebuggerControl, BreakpointMonitor
{
    public static final String code_id =
        "$Id: DebuggerAgent.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * The only instance; the constructor is private, so getAgent always returns this object.
     */
    private static final DebuggerAgent _agent = new DebuggerAgent();

    /** What a waiting thread was told to do. */
    private static final int RUN = 1;
    /**
     * A _command of 0 means no command is pending. REEVALUATE makes suspend refresh the thread's
     * view and wait again instead of returning.
     */
    private static final int REEVALUATE = 2;

    /**
     * The debugger state of one Java thread: the breakpoint contexts open on
     * it, innermost last, and what the client asked of it.
     */
    private static final class ThreadState
    {
        /**
         * The agent's session number when this state was made; getThreadState drops a state whose
         * number no longer matches.
         */
        int _session;
        /**
         * Filled by breakpointContextStart and emptied by breakpointContextEnd; the last entry is
         * the innermost context, which suspend uses to evaluate watches.
         */
        List _contexts = new ArrayList();
        /**
         * What the client sees for this thread; null means nothing is shown, and
         * nextExecutionState skips it.
         */
        JavaThread _javaThread;
        /**
         * Null means the thread runs to the next breakpoint. It is set by release and cleared by
         * showSuspended, so any stop ends a step.
         */
        JavaThreadExecutionState _stepping;
        /**
         * Stack depth when the thread was let go. For example, released at depth 4, a step over
         * stops at depth 4 or less and a step out at depth 3 or less.
         */
        int _stepDepth;
        /**
         * Written under the agent's lock by other threads; only suspend reads it and resets it to
         * 0.
         */
        int _command;
        /**
         * True while breakpoint() is working for this thread, so a breakpoint reached while
         * building the stack or suspending returns at once.
         */
        boolean _inAgent;
    }

    /**
     * Per-thread ThreadState; only the owning thread reads or replaces its own entry.
     */
    private final ThreadLocal _threadState = new ThreadLocal();

    /**
     * True between startDebugging and stopDebugging; shouldStop refuses to stop and suspend
     * returns when it is false.
     */
    private boolean _debugging;
    /**
     * Bumped by every startDebugging, which makes thread states from earlier sessions stale.
     */
    private int _session;
    private BreakpointPredicate _breakpoints = ConstantBreakpointPredicate.NONE;
    private BreakpointPredicate _stepFilter = ConstantBreakpointPredicate.ALL;
    private List _watchExpressions = new ArrayList();
    /**
     * When true, showSuspended replaces every variable value on the stack with a reference.
     */
    private boolean _referenceSerialization;

    /** Threads the client sees, suspended or stepping, by thread id. */
    private final Map _listed = new LinkedHashMap();
    /**
     * Bumped by changed(); nextExecutionState waits while this equals _deliveredVersion. Starting
     * that at -1 against 0 makes the first call return at once.
     */
    private int _version;
    private int _deliveredVersion = -1;

    /** Values handed to the client as references, by object id. */
    private final Map _references = new HashMap();
    /**
     * Counter behind reference ids; it is never reset, so ids are not reused even after
     * _references is cleared.
     */
    private int _nextReference;

    private DebuggerAgent()
    {
    }

    public static DebuggerAgent getAgent()
    {
        return _agent;
    }

    // ------------------------------------------------------------------
    //
    // DebuggerControl
    //
    // ------------------------------------------------------------------

    public synchronized void startDebugging()
        throws AlreadyDebuggingException, GarrefenException
    {
        // Only one client at a time; a second start fails without touching any state.
        if (_debugging) {
            throw new AlreadyDebuggingException("A debugger is already attached to this server");
        }
        // If Bootstrap.init throws, _debugging stays false and nothing else has changed.
        Bootstrap.init();
        _debugging = true;
        // A new session number makes contexts opened under an earlier session unknown to this one.
        _session++;
        _breakpoints = ConstantBreakpointPredicate.NONE;
        _stepFilter = ConstantBreakpointPredicate.ALL;
        _watchExpressions = new ArrayList();
        _references.clear();
        // Forces the client's next nextExecutionState call to answer without waiting.
        _deliveredVersion = -1;
        changed();
        // Registered last, so breakpoint callbacks begin only after the state above is reset.
        BreakpointMonitorRegistry.setMonitor(this);
    }

    public synchronized void stopDebugging()
    {
        // Stopping twice, or without starting, does nothing.
        if (!_debugging) {
            return;
        }
        // Unregistered first, so no new thread can reach breakpoint() while waiting threads are
        // freed.
        BreakpointMonitorRegistry.setMonitor(null);
        _debugging = false;
        // every waiting thread runs on
        for (Iterator it = _listed.values().iterator(); it.hasNext(); ) {
            // RUN plus _debugging false makes each thread in suspend return without relisting
            // itself; the notifyAll in changed() below wakes them.
            ThreadState ts = (ThreadState)it.next();
            ts._stepping = null;
            ts._command = RUN;
        }
        _listed.clear();
        _references.clear();
        changed();
    }

    public synchronized void setBreakpointPredicate(BreakpointPredicate predicate)
    {
        // Null means no breakpoints.
        _breakpoints = (predicate != null) ? predicate : ConstantBreakpointPredicate.NONE;
    }

    public synchronized void setStepFilter(BreakpointPredicate filter)
    {
        // Null means every location passes the step filter.
        _stepFilter = (filter != null) ? filter : ConstantBreakpointPredicate.ALL;
    }

    public void resume(String javaThreadId) throws GarrefenException
    {
        // A null step lets the thread run to the next breakpoint; suspend then drops it from the
        // listing.
        release(javaThreadId, null);
    }

    public void stepInto(String javaThreadId) throws GarrefenException
    {
        // The step kinds differ only in how shouldStop compares stack depths.
        release(javaThreadId, JavaThreadExecutionState.STEPPING_INTO);
    }

    public void stepOver(String javaThreadId) throws GarrefenException
    {
        release(javaThreadId, JavaThreadExecutionState.STEPPING_OVER);
    }

    public void stepOut(String javaThreadId) throws GarrefenException
    {
        release(javaThreadId, JavaThreadExecutionState.STEPPING_OUT);
    }

    /**
     * Threads already suspended evaluate the new watches at once.
     */
    public synchronized void setWatchExpressions(List watchExpressions)
    {
        // A copy, so later changes to the caller's list do not reach waiting threads.
        _watchExpressions = (watchExpressions != null) ? new ArrayList(watchExpressions) : new ArrayList();
        for (Iterator it = _listed.values().iterator(); it.hasNext(); ) {
            ThreadState ts = (ThreadState)it.next();
            // A thread already told to RUN keeps that command, so a watch change cannot cancel its
            // resume.
            if (isSuspended(ts) && ts._command != RUN) {
                // The client sees the re-evaluating state until the waiting thread runs
                // showSuspended again, which sets SUSPENDED_AT_BREAKPOINT.
                ts._javaThread.setThreadExecutionState(JavaThreadExecutionState.RE_EVALUATING_WATCHES);
                ts._command = REEVALUATE;
            }
        }
        changed();
    }

    /**
     * The state as it is when it changed since the last call, or, with join,
     * as it is now; null when nothing changed within timeout milliseconds.
     * Once debugging stops the answer is a state that says so.
     */
    public synchronized ExecutionState nextExecutionState(int timeout, boolean join)
    {
        // With a timeout of 0 or less and no change, the first check of left returns null.
        long end = System.currentTimeMillis() + timeout;
        // Stops waiting when debugging ends, when join asks for the present state, or when a
        // change has not yet been delivered. wait releases the lock so release and changed can
        // run.
        while (_debugging && !join && _deliveredVersion == _version) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                wait(left);
            }
            catch (InterruptedException e) {
                // An interrupt ends the wait with null, the same as a timeout.
                return null;
            }
        }
        _deliveredVersion = _version;
        ExecutionState state = new ExecutionState();
        state.setDebugging(_debugging);
        List threads = new ArrayList();
        for (Iterator it = _listed.values().iterator(); it.hasNext(); ) {
            ThreadState ts = (ThreadState)it.next();
            // Threads let go from a step but no longer listed are not included; a null _javaThread
            // is skipped.
            if (ts._javaThread != null) {
                threads.add(ts._javaThread);
            }
        }
        state.setJavaThreads(threads);
        return state;
    }

    public synchronized void setClientSupportsReferenceSerialization(boolean clientSupports)
    {
        _referenceSerialization = clientSupports;
    }

    /**
     * The fields of a referenced object; a map also gives its entries.
     */
    public synchronized ObjectSubValues getObjectSubValues(String objectId)
        throws GarrefenException
    {
        // Throws for an id that was never issued or was cleared when debugging started or stopped.
        Object value = getReferenced(objectId);
        ObjectSubValues rv = new ObjectSubValues();
        List fields = new ArrayList();
        // Walks from the value's own class up to, but not including, Object, so subclass fields
        // come first.
        for (Class c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Field[] declared = c.getDeclaredFields();
            for (int i = 0; i < declared.length; i++) {
                Field f = declared[i];
                // Only instance fields are shown.
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                ObjectField field = new ObjectField();
                field.setFieldName(f.getName());
                field.setDeclaringClass(ValueType.fromJavaClass(c));
                field.setDeclaredClass(ValueType.fromJavaClass(f.getType()));
                field.setModifiers(f.getModifiers());
                field.setSynthetic(f.isSynthetic());
                try {
                    f.setAccessible(true);
                    // Each call registers new ids for non-simple field values, so repeated calls
                    // keep growing _references.
                    field.setValue(toReference(f.get(value)));
                }
                catch (RuntimeException e) {
                    // a field of a closed module: shown without a value
                }
                catch (IllegalAccessException e) {
                }
                // A field whose value could not be read is still listed, without a value.
                fields.add(field);
            }
        }
        rv.setObjectFields(fields);
        if (value instanceof Map) {
            Map entries = new LinkedHashMap();
            for (Iterator it = ((Map)value).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry)it.next();
                // Keys become text, so two keys with the same text leave only the later entry.
                entries.put(String.valueOf(e.getKey()), toReference(e.getValue()));
            }
            rv.setMapFields(entries);
        }
        return rv;
    }

    /**
     * References to the elements firstElement to lastElement, both included,
     * of a referenced list or array.
     */
    public synchronized List getListSubValues(String listId, int firstElement, int lastElement)
        throws GarrefenException
    {
        // Arrays are copied into a new list, reading their elements at the time of this call.
        List list = asList(getReferenced(listId));
        List rv = new ArrayList();
        // The range is clamped to the list. For example, with 5 elements, first -2 and last 10
        // give elements 0 to 4, and first greater than last gives an empty list.
        int last = Math.min(lastElement, list.size() - 1);
        for (int i = Math.max(firstElement, 0); i <= last; i++) {
            rv.add(toReference(list.get(i)));
        }
        return rv;
    }

    /**
     * The text of a referenced value, cut to maxLength characters when that
     * is not negative.
     */
    public synchronized String getDetails(String objectId, int maxLength)
        throws GarrefenException
    {
        Object value = getReferenced(objectId);
        // A GenericObject is shown as its XML; anything else is shown through String.valueOf.
        String s = (value instanceof GenericObject) ? ((GenericObject)value).toXml() : String.valueOf(value);
        // For example, "abcdef" with maxLength 3 gives "abc"; a negative maxLength leaves the text
        // whole.
        if (maxLength >= 0 && s.length() > maxLength) {
            s = s.substring(0, maxLength);
        }
        return s;
    }

    // ------------------------------------------------------------------
    //
    // BreakpointMonitor
    //
    // ------------------------------------------------------------------

    public void breakpointContextStart(BreakpointContext context)
    {
        // Creates a state for the current session if the thread has none or has a stale one.
        getThreadState(true)._contexts.add(context);
    }

    public void breakpointContextEnd(BreakpointContext context)
    {
        // No state, or a stale one, means the context was not counted and nothing is done.
        ThreadState ts = getThreadState(false);
        if (ts != null) {
            ts._contexts.remove(context);
            // When the outermost context closes, the thread leaves the listing and its ThreadLocal
            // entry is cleared, so its next context starts a fresh state.
            if (ts._contexts.isEmpty()) {
                // The lock is needed only for _listed and changed(); the context list belongs to
                // this thread.
                synchronized (this) {
                    if (_listed.remove(threadId()) != null) {
                        changed();
                    }
                }
                _threadState.remove();
            }
        }
    }

    public void breakpoint()
    {
        ThreadState ts = getThreadState(false);
        // Nothing to do without contexts, and re-entry from the agent's own work is ignored.
        if (ts == null || ts._inAgent || ts._contexts.isEmpty()) {
            return;
        }
        // Set before building the stack, because building it or evaluating watches may reach
        // another breakpoint on this thread.
        ts._inAgent = true;
        try {
            ExecutionStack stack = buildStack(ts);
            if (stack == null || !shouldStop(ts, stack)) {
                return;
            }
            suspend(ts, stack);
        }
        finally {
            // Cleared in finally so a thrown exception cannot leave the thread ignored by later
            // breakpoints.
            ts._inAgent = false;
        }
    }

    // ------------------------------------------------------------------
    //
    // Implementation
    //
    // ------------------------------------------------------------------

    private ThreadState getThreadState(boolean create)
    {
        ThreadState ts = (ThreadState)_threadState.get();
        int session;
        // Read under the lock because startDebugging changes it on another thread.
        synchronized (this) {
            session = _session;
        }
        // contexts opened before this debugging session are not known to it
        if (ts != null && ts._session != session) {
            ts = null;
        }
        if (ts == null && create) {
            ts = new ThreadState();
            ts._session = session;
            _threadState.set(ts);
        }
        return ts;
    }

    private static String threadId()
    {
        // Decimal text of the thread id; it is the key in _listed and the id the client passes to
        // resume and the step calls.
        return String.valueOf(Thread.currentThread().getId());
    }

    /**
     * The stack of all contexts open on the thread, outermost first; null
     * for the agent's own view requests.
     */
    private ExecutionStack buildStack(ThreadState ts)
    {
        ExecutionStack rv = null;
        for (Iterator it = ts._contexts.iterator(); it.hasNext(); ) {
            BreakpointContext context = (BreakpointContext)it.next();
            ExecutionStack stack = context.buildExecutionStack();
            List frames = stack.getExecutionStackFrames();
            if (frames != null) {
                for (Iterator f = frames.iterator(); f.hasNext(); ) {
                    ExecutionStackFrame frame = (ExecutionStackFrame)f.next();
                    // A frame of the agent's own viewer yields null, which makes breakpoint()
                    // return without stopping, so the viewer's thread is never suspended.
                    if (frame.getLocation() instanceof ViewCycle &&
                        DebuggerAgentViewer.class.getName().equals(((ViewCycle)frame.getLocation()).getViewID())) {
                        return null;
                    }
                }
            }
            rv = ExecutionStackUtil.concatStackToLastActive(rv, stack);
        }
        return rv;
    }

    private synchronized boolean shouldStop(ThreadState ts, ExecutionStack stack)
    {
        if (!_debugging) {
            return false;
        }
        // The stop decision looks only at the last active frame; without one, or without a
        // location, the thread never stops.
        ExecutionStackFrame top = ExecutionStackUtil.findLastActiveStackFrame(stack);
        if (top == null || top.getLocation() == null) {
            return false;
        }
        BreakpointPredicate.Context context = new BreakpointPredicate.Context(top);
        // A breakpoint matches whether or not the thread is stepping.
        if (_breakpoints.isBreakpoint(context)) {
            return true;
        }
        // Without a step, or at a location the filter rejects, the thread runs on.
        if (ts._stepping == null || !_stepFilter.isBreakpoint(context)) {
            return false;
        }
        int depth = depth(stack);
        // A step into stops at any location that passes the filter, at any depth.
        if (ts._stepping == JavaThreadExecutionState.STEPPING_OVER) {
            return depth <= ts._stepDepth;
        }
        if (ts._stepping == JavaThreadExecutionState.STEPPING_OUT) {
            return depth < ts._stepDepth;
        }
        return true;
    }

    /**
     * Number of frames on the active path, virtual threads included.
     */
    private static int depth(ExecutionStack stack)
    {
        List frames = stack.getExecutionStackFrames();
        if (frames == null || frames.isEmpty()) {
            return 0;
        }
        // The frames of this stack plus, recursively, those of the last frame's active virtual
        // thread. For example, 2 frames whose last has an active virtual thread of 3 frames give
        // 5.
        int rv = frames.size();
        ExecutionStackFrame last = (ExecutionStackFrame)frames.get(frames.size() - 1);
        if (last.getActiveVirtualThreadIndex() >= 0) {
            VirtualThread vt = (VirtualThread)last.getVirtualThreads().get(last.getActiveVirtualThreadIndex());
            if (vt.getExecutionStack() != null) {
                rv += depth(vt.getExecutionStack());
            }
        }
        return rv;
    }

    /**
     * Shows the thread to the client and waits until it is let go.
     */
    private void suspend(ThreadState ts, ExecutionStack stack)
    {
        String id = threadId();
        // The innermost context is the one asked to evaluate the watches.
        BreakpointContext context = (BreakpointContext)ts._contexts.get(ts._contexts.size() - 1);
        // The whole wait is under the lock; wait() releases it so release and stopDebugging can
        // set the command.
        synchronized (this) {
            showSuspended(ts, id, stack, context);
            while (true) {
                try {
                    // Loops because changed() wakes every waiting thread, not only this one.
                    while (ts._command == 0) {
                        wait();
                    }
                }
                catch (InterruptedException e) {
                    // Restores the interrupt flag, drops the thread from the listing and lets it
                    // run on with no step.
                    Thread.currentThread().interrupt();
                    ts._stepping = null;
                    _listed.remove(id);
                    changed();
                    return;
                }
                int command = ts._command;
                // Reset so the next round of the loop waits for a new command.
                ts._command = 0;
                // Leaves the loop for RUN, or for any command once debugging has stopped;
                // REEVALUATE refreshes the view and waits again.
                if (command != REEVALUATE || !_debugging) {
                    break;
                }
                showSuspended(ts, id, stack, context);
            }
            // After a stop the listing was already cleared by stopDebugging.
            if (!_debugging) {
                return;
            }
            // Stored for shouldStop's comparison at the next stop of a step.
            ts._stepDepth = depth(stack);
            // A resumed thread leaves the listing; a stepping thread stays listed with its step
            // state and no stack.
            if (ts._stepping == null) {
                ts._javaThread = null;
                _listed.remove(id);
            }
            else {
                ts._javaThread = newJavaThread(id, ts._stepping, null);
            }
            changed();
        }
    }

    private void showSuspended(ThreadState ts, String id, ExecutionStack stack, BreakpointContext context)
    {
        // Never null here, because shouldStop already returned false for a stack without a last
        // active frame.
        ExecutionStackFrame top = ExecutionStackUtil.findLastActiveStackFrame(stack);
        List results = new ArrayList();
        for (Iterator it = _watchExpressions.iterator(); it.hasNext(); ) {
            // Results are in the same order as _watchExpressions.
            results.add(context.evalWatch((WatchExpression)it.next()));
        }
        top.setWatchExpressionResults(results);
        if (_referenceSerialization) {
            referenceVariables(stack);
        }
        ts._stepping = null;
        ts._javaThread = newJavaThread(id, JavaThreadExecutionState.SUSPENDED_AT_BREAKPOINT, stack);
        // Called again for REEVALUATE; put then replaces the entry while LinkedHashMap keeps its
        // first position.
        _listed.put(id, ts);
        changed();
    }

    private static JavaThread newJavaThread(String id, JavaThreadExecutionState state, ExecutionStack stack)
    {
        JavaThread thread = new JavaThread();
        thread.setThreadID(id);
        // Names the current thread, so this is only correct when called on the thread being
        // described, as every caller here is.
        thread.setThreadName(Thread.currentThread().getName());
        thread.setThreadExecutionState(state);
        thread.setExecutionStack(stack);
        return thread;
    }

    private static boolean isSuspended(ThreadState ts)
    {
        return ts._javaThread != null &&
            ts._javaThread.getThreadExecutionState() == JavaThreadExecutionState.SUSPENDED_AT_BREAKPOINT;
    }

    private synchronized void release(String javaThreadId, JavaThreadExecutionState stepping)
        throws GarrefenException
    {
        ThreadState ts = (ThreadState)_listed.get(javaThreadId);
        // Only a listed thread in SUSPENDED_AT_BREAKPOINT can be let go; a stepping or
        // re-evaluating thread is refused.
        if (ts == null || !isSuspended(ts)) {
            throw new GarrefenException("Thread " + javaThreadId + " is not suspended");
        }
        ts._stepping = stepping;
        ts._command = RUN;
        // Wakes every waiting thread; each checks its own _command.
        notifyAll();
    }

    private void changed()
    {
        // Every caller holds the agent's lock, which notifyAll requires. The call wakes both
        // nextExecutionState and threads waiting in suspend.
        _version++;
        notifyAll();
    }

    /**
     * Replaces the values of all frames' variables with references.
     */
    private void referenceVariables(ExecutionStack stack)
    {
        for (Iterator it = stack.getExecutionStackFrames().iterator(); it.hasNext(); ) {
            ExecutionStackFrame frame = (ExecutionStackFrame)it.next();
            Variables variables = frame.getVariables();
            if (variables != null) {
                for (Iterator names = variables.getVariableNames().iterator(); names.hasNext(); ) {
                    VariableInfo info = variables.getVariableInfo((String)names.next());
                    // Null values stay null.
                    if (info.getValue() != null) {
                        info.setValue(toReference(info.getValue()));
                    }
                }
            }
            // Variables of virtual threads are replaced too, at any nesting depth.
            if (frame.getVirtualThreads() != null) {
                for (Iterator vts = frame.getVirtualThreads().iterator(); vts.hasNext(); ) {
                    ExecutionStack vs = ((VirtualThread)vts.next()).getExecutionStack();
                    if (vs != null && vs.getExecutionStackFrames() != null) {
                        referenceVariables(vs);
                    }
                }
            }
        }
    }

    /**
     * Strings, numbers and booleans travel as their text; anything else is
     * kept here under an id the client can ask about.
     */
    private ValueReference toReference(Object value)
    {
        ValueReference ref = new ValueReference();
        if (value == null) {
            // Null gives an empty reference with no type, no text and no id.
            return ref;
        }
        ref.setValueType(ValueType.fromJavaClass(value.getClass()));
        // For example, Integer 42 is sent as the text "42" with no id.
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            ref.setSimpleValue(value.toString());
            return ref;
        }
        // Pre-increment makes the first id "1". The same object sent twice gets two ids.
        String id = String.valueOf(++_nextReference);
        _references.put(id, value);
        ref.setObjectID(id);
        // Lists and arrays carry their length so the client can page through them with
        // getListSubValues.
        if (value instanceof List) {
            ref.setListLength(((List)value).size());
        }
        else if (value.getClass().isArray()) {
            ref.setListLength(java.lang.reflect.Array.getLength(value));
        }
        if (value instanceof GenericObject) {
            ref.setGenericObjectName(((GenericObject)value).getName());
        }
        return ref;
    }

    private Object getReferenced(String objectId) throws GarrefenException
    {
        Object value = _references.get(objectId);
        if (value == null) {
            throw new GarrefenException("No value with id " + objectId);
        }
        return value;
    }

    private static List asList(Object value) throws GarrefenException
    {
        if (value instanceof List) {
            return (List)value;
        }
        if (value != null && value.getClass().isArray()) {
            int n = java.lang.reflect.Array.getLength(value);
            List rv = new ArrayList(n);
            for (int i = 0; i < n; i++) {
                rv.add(java.lang.reflect.Array.get(value, i));
            }
            return rv;
        }
        // Null or any value that is neither a list nor an array is refused.
        throw new GarrefenException("Not a list: " + value);
    }
}
