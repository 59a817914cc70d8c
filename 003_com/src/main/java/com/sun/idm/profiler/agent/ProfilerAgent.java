/*
 * Times instrumented calls while profiling runs. startProfiling installs the single agent as the
 * monitor, and each thread's beginProfilable and endProfilable calls push and pop frames on a
 * stack held in a thread-local ThreadState. Profiled frames point at TimingNodes of the live call
 * tree, whose counts and times change only under a lock on that tree. Status, options, the tree
 * reference and stored copies are guarded by the agent's own lock. Each status or option change
 * raises a version number and wakes callers blocked in nextExecutionState.
 */
package com.sun.idm.profiler.agent;

import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.ObjectLocationDynamicLookup;
import com.sun.idm.profiler.common.AlreadyProfilingException;
import com.sun.idm.profiler.common.AsyncCallFrame;
import com.sun.idm.profiler.common.Bootstrap;
import com.sun.idm.profiler.common.Profilable;
import com.sun.idm.profiler.common.ProfilerControl;
import com.sun.idm.profiler.common.ProfilerExecutionState;
import com.sun.idm.profiler.common.ProfilerOptions;
import com.sun.idm.profiler.common.ProfilerStatus;
import com.sun.idm.profiler.common.ProfilingFilter;
import com.sun.idm.profiler.common.Snapshot;
import com.sun.idm.profiler.common.TimingNode;
import com.sun.idm.profiler.instrumentation.AsyncContext;
import com.sun.idm.profiler.instrumentation.ProfilerMonitor;
import com.sun.idm.profiler.instrumentation.ProfilerMonitorRegistry;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server half of the profiler: the one ProfilerMonitor of the server
 * while profiling. Each thread's profilables are timed into one call tree
 * (a Snapshot) shared by all threads; a requested snapshot is a pruned copy
 * of it, kept under a GUID until fetched.
 */
public final class ProfilerAgent
    implements ProfilerControl, ProfilerMonitor
{
    public static final String code_id =
        "$Id: ProfilerAgent.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Created eagerly; the private constructor makes getAgent the only way to reach it.
     */
    private static final ProfilerAgent _agent = new ProfilerAgent();

    /** One timed call on a thread's stack; node is null when not profiled. */
    private static final class Frame
    {
        /**
         * Null for a call left out by the filter or by an ignore context; such frames are still
         * pushed so begin and end calls stay paired.
         */
        TimingNode _node;
        /**
         * Start time in milliseconds, or -1 for a frame pushed by beginAsyncContext, which never
         * raised a pending count.
         */
        long _start;
    }

    /** A thread's open calls, and the stack sizes at its marks. */
    private static final class ThreadState
    {
        /**
         * The tree this thread's open calls are timed into; after a reset it can be older than the
         * agent's current tree.
         */
        Snapshot _snapshot;
        List _frames = new ArrayList();
        List _marks = new ArrayList();
        int _ignore;
    }

    private final ThreadLocal _threadState = new ThreadLocal();

    private volatile ProfilerOptions _options;
    private Snapshot _snapshot;
    private ProfilerStatus _status = ProfilerStatus.STOPPED;
    private String _snapshotGUID;
    private final Map _snapshots = new HashMap();
    /**
     * _version counts changes, and _deliveredVersion starts at -1. The first nextExecutionState
     * therefore returns at once (version 0 differs from -1), and later calls wait for a new
     * change.
     */
    private int _version;
    private int _deliveredVersion = -1;

    private ProfilerAgent()
    {
    }

    public static ProfilerAgent getAgent()
    {
        return _agent;
    }

    // ------------------------------------------------------------------
    //
    // ProfilerControl
    //
    // ------------------------------------------------------------------

    public synchronized void startProfiling(ProfilerOptions options)
        throws AlreadyProfilingException
    {
        // Only a stopped agent starts; a restart drops the tree, the GUID and every unfetched
        // snapshot.
        if (_status != ProfilerStatus.STOPPED) {
            throw new AlreadyProfilingException("The server is already being profiled");
        }
        Bootstrap.init();
        _options = (options != null) ? options : new ProfilerOptions();
        _snapshot = new Snapshot();
        _snapshotGUID = null;
        _snapshots.clear();
        setStatus(ProfilerStatus.RUNNING_RESULTS_EMPTY);
        // Installed last, so instrumented threads see fresh options and an empty tree from their
        // first call.
        ProfilerMonitorRegistry.setMonitor(this);
    }

    public synchronized void stopProfiling()
    {
        // The tree and the stored snapshots are kept, and a stop while already stopped still
        // counts as a change.
        ProfilerMonitorRegistry.setMonitor(null);
        setStatus(ProfilerStatus.STOPPED);
    }

    public synchronized void resetCollectedData()
    {
        // Threads with open calls keep timing into the old tree until their stack empties (see
        // getThreadState).
        _snapshot = new Snapshot();
        if (_status != ProfilerStatus.STOPPED) {
            setStatus(ProfilerStatus.RUNNING_RESULTS_EMPTY);
        }
    }

    /**
     * Copies the timings so far into a snapshot the next execution state
     * names by its GUID.
     */
    public synchronized void requestSnapshot()
        throws GarrefenException
    {
        if (_status == ProfilerStatus.STOPPED) {
            throw new GarrefenException("The server is not being profiled");
        }
        Snapshot copy;
        // Monitor threads update the tree under its own lock without holding the agent lock, so
        // cloning must take that lock too; here the agent lock is held outside it.
        synchronized (_snapshot) {
            copy = _snapshot.cloneAndPrune(_options.getPruneZeroExecutionTimeNodes());
        }
        copy.setDateCaptured(new Date());
        copy.setProfilerOptions(_options);
        // Each request gets a new GUID; earlier unfetched copies stay in the map under their own
        // GUIDs.
        _snapshotGUID = Util.generateGUID();
        _snapshots.put(_snapshotGUID, copy);
        setStatus(ProfilerStatus.RUNNING_RESULTS_AVAILABLE);
    }

    /**
     * The snapshot of the GUID, which is given once.
     */
    public synchronized Snapshot getSnapshot(String guid)
    {
        // Removed on fetch, so a second call with the same GUID, or a call with an unknown one,
        // returns null.
        return (Snapshot)_snapshots.remove(guid);
    }

    public synchronized void setProfilerOptions(ProfilerOptions options)
    {
        if (options != null) {
            _options = options;
            changed();
        }
    }

    /**
     * The state once it changed since the last call, waiting up to the poll
     * wait time of the options; the same state when nothing changed.
     */
    public synchronized ProfilerExecutionState nextExecutionState()
    {
        // Without options the wait is 0 and the loop exits at once. With a 5000 ms wait and no
        // change, wait(left) releases the lock so other threads can change status, and the same
        // state comes back after about 5 seconds.
        long wait = (_options != null) ? _options.getPollWaitTimeMillis() : 0;
        long end = System.currentTimeMillis() + wait;
        while (_deliveredVersion == _version && _status != ProfilerStatus.STOPPED) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            }
            catch (InterruptedException e) {
                // An interrupt ends the wait early and the current state is returned.
                break;
            }
        }
        // Marks this version as delivered, so the next call blocks until another change.
        _deliveredVersion = _version;
        ProfilerExecutionState state = new ProfilerExecutionState();
        state.setProfilerStatus(_status);
        state.setSnapshotGUID(_snapshotGUID);
        return state;
    }

    private void setStatus(ProfilerStatus status)
    {
        _status = status;
        changed();
    }

    private void changed()
    {
        _version++;
        notifyAll();
    }

    // ------------------------------------------------------------------
    //
    // ProfilerMonitor
    //
    // ------------------------------------------------------------------

    private ThreadState getThreadState()
    {
        Snapshot snapshot;
        synchronized (this) {
            snapshot = _snapshot;
        }
        ThreadState ts = (ThreadState)_threadState.get();
        // calls opened before a reset are timed into the old tree
        if (ts == null || (ts._frames.isEmpty() && ts._snapshot != snapshot)) {
            ts = new ThreadState();
            ts._snapshot = snapshot;
            _threadState.set(ts);
        }
        return ts;
    }

    public void markProfilableStack()
    {
        ThreadState ts = getThreadState();
        ts._marks.add(Integer.valueOf(ts._frames.size()));
    }

    /**
     * Drops the calls opened since the last mark and not ended (left by an
     * exception).
     */
    public void unwindProfilableStack()
    {
        ThreadState ts = getThreadState();
        if (ts._marks.isEmpty()) {
            return;
        }
        int size = ((Integer)ts._marks.remove(ts._marks.size() - 1)).intValue();
        // the outermost unwind also ends the asynchronous chain the calls ran on
        while (ts._marks.isEmpty() && size > 0 && ((Frame)ts._frames.get(size - 1))._start == -1) {
            size--;
        }
        while (ts._frames.size() > size) {
            Frame f = (Frame)ts._frames.remove(ts._frames.size() - 1);
            // Only frames from beginProfilable that have a node raised a pending count; they are
            // dropped without counting a completion or adding time.
            if (f._node != null && f._start != -1) {
                synchronized (ts._snapshot) {
                    f._node.setNumPendingSyncInvocations(f._node.getNumPendingSyncInvocations() - 1);
                }
            }
        }
        // Once nothing is open or marked, the state is dropped, and the next call starts a new one
        // bound to the current tree.
        if (ts._frames.isEmpty() && ts._marks.isEmpty() && ts._ignore == 0) {
            _threadState.remove();
        }
    }

    public void beginIgnoreContext()
    {
        // Must be balanced by endIgnoreContext; calls begun in the meantime push unprofiled
        // frames.
        getThreadState()._ignore++;
    }

    public void endIgnoreContext()
    {
        getThreadState()._ignore--;
    }

    /**
     * The calls of an asynchronous chain become the base of the thread's
     * tree, each counted once per invocation id.
     */
    public void beginAsyncContext(AsyncContext context)
    {
        ThreadState ts = getThreadState();
        List stack = context.getAsynchronousCallStack();
        if (stack == null) {
            return;
        }
        synchronized (ts._snapshot) {
            TimingNode parent = null;
            for (Iterator it = stack.iterator(); it.hasNext(); ) {
                AsyncCallFrame frame = (AsyncCallFrame)it.next();
                Location location = ObjectLocationDynamicLookup.getStaticOrCachedDynamicLocation(frame.getProfilable());
                // The chain always starts from the tree's root, whatever frames are already open.
                TimingNode node = (parent == null) ? ts._snapshot.getOrCreateChild(location)
                                                   : parent.getOrCreateChild(location);
                if (frame.getInvocationID() != null) {
                    if (node.getCompleteAsyncInvocationIDs() == null) {
                        node.setCompleteAsyncInvocationIDs(new HashSet());
                    }
                    // A set, so the same invocation id added again is counted once.
                    node.getCompleteAsyncInvocationIDs().add(frame.getInvocationID());
                }
                Frame f = new Frame();
                f._node = node;
                f._start = -1;
                ts._frames.add(f);
                parent = node;
            }
        }
    }

    public void beginProfilable(Profilable profilable)
    {
        ThreadState ts = getThreadState();
        Frame f = new Frame();
        ProfilingFilter filter = _options.getProfilingFilter();
        if (ts._ignore == 0 && (filter == null || filter.isProfiled(profilable))) {
            Location location = ObjectLocationDynamicLookup.getStaticOrCachedDynamicLocation(profilable);
            // Taken from the innermost frame that has a node, so a profiled call inside a filtered
            // one hangs under the nearest profiled ancestor.
            TimingNode parent = parentNode(ts);
            synchronized (ts._snapshot) {
                f._node = (parent == null) ? ts._snapshot.getOrCreateChild(location)
                                           : parent.getOrCreateChild(location);
                f._node.setNumPendingSyncInvocations(f._node.getNumPendingSyncInvocations() + 1);
            }
        }
        // Timed and pushed even when unprofiled, so every begin leaves a frame for its end to pop.
        f._start = System.currentTimeMillis();
        ts._frames.add(f);
    }

    public void endProfilable(Profilable profilable)
    {
        ThreadState ts = getThreadState();
        if (ts._frames.isEmpty()) {
            return;
        }
        // Pops the top frame whatever profilable is passed; pairing is by order only.
        Frame f = (Frame)ts._frames.remove(ts._frames.size() - 1);
        if (f._node != null) {
            long elapsed = System.currentTimeMillis() - f._start;
            synchronized (ts._snapshot) {
                TimingNode n = f._node;
                n.setNumPendingSyncInvocations(n.getNumPendingSyncInvocations() - 1);
                n.setNumCompleteSyncInvocations(n.getNumCompleteSyncInvocations() + 1);
                n.setTotalExecutionTimeMillis(n.getTotalExecutionTimeMillis() + elapsed);
            }
            // Taken after the tree lock is released; requestSnapshot nests the two the other way,
            // with the agent lock outside.
            synchronized (this) {
                // Only the first completed timing after a start or reset changes status, so
                // pollers are woken once rather than on every call.
                if (_status == ProfilerStatus.RUNNING_RESULTS_EMPTY) {
                    setStatus(ProfilerStatus.RUNNING_NEW_RESULTS_AVAILABLE);
                }
            }
        }
    }

    /** The node of the innermost profiled open call, null at the top. */
    private static TimingNode parentNode(ThreadState ts)
    {
        for (int i = ts._frames.size() - 1; i >= 0; i--) {
            Frame f = (Frame)ts._frames.get(i);
            if (f._node != null) {
                return f._node;
            }
        }
        return null;
    }
}
