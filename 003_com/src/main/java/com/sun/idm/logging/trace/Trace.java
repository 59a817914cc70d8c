package com.sun.idm.logging.trace;

import com.sun.idm.logging.Logger;
import com.sun.idm.logging.LoggerConfiguration;
import com.garrefen.util.CallTimer;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The Trace class provides methods for logging detailed basic information 
 * about the execution of a software application (e.g. method calls). Each 
 * Trace instance is identified by name; it is "owned" by that particular
 * class of the same name and generally will be used only within that class.
 * Trace data is captured at specific "trace levels" with the expectation that 
 * most trace data will NOT be captured under normal operating circumstances.
 */
public class Trace extends Logger
{    
    static final public String code_id = 
        "$Id: Trace.java,v 1.23 2008/11/05 21:58:13 devuser Exp $";

    /**
     * No tracing will occur
     */
    public static final long NEVER = Long.MAX_VALUE;

    /**
     * Indicates tracing should always occur
     */
    public static final long ALWAYS = 0;

    /**
     * Level 1 trace
     */
    public static final long LEVEL1 = 1;

    /**
     * Level 2 trace
     */
    public static final long LEVEL2 = 2;

    /**
     * Level 3 trace
     */
    public static final long LEVEL3 = 3;

    /**
     * Level 4 trace
     */
    public static final long LEVEL4 = 4;

    //////////////////////////////////////////////////////////////////////
    // Trace Message Attributes
    //////////////////////////////////////////////////////////////////////

    static final String ATTR_TIMESTAMP = "timestamp";                   // java.util.Date
    static final String ATTR_THREAD = "threadName";                     // java.lang.String
    static final String ATTR_THREADID = "threadId";                     // java.lang.String
    static final String ATTR_CLASS = "class";                           // java.lang.String
    static final String ATTR_METHOD = "method";                         // java.lang.String
    static final String ATTR_LEVEL = "level";                           // java.lang.Long
    static final String ATTR_TYPE = "type";                             // java.lang.String
    static final String ATTR_MSG = "message";                           // java.lang.String
    static final String ATTR_SRCMSG = "srcMessage";                     // java.lang.String
    static final String ATTR_MSGARGS = "messageArgs";                   // Object[]
    static final String ATTR_STACK = "stack";                           // java.lang.String

    //////////////////////////////////////////////////////////////////////
    // Trace Message Types
    //////////////////////////////////////////////////////////////////////

    /** A method has been entered (about to begin executing) */
    static final String ENTRY = "Entry";
    private static final String ARGS0 = "no args";
    /**
     * buildDefaultEntryMessage reads no static state, so it can run inside these initializers.
     */
    private static final String ARGS1 = buildDefaultEntryMessage(1);
    private static final String ARGS2 = buildDefaultEntryMessage(2);
    private static final String ARGS3 = buildDefaultEntryMessage(3);
    private static final String ARGS4 = buildDefaultEntryMessage(4);
    private static final String ARGS5 = buildDefaultEntryMessage(5);
    private static final String ARGS6 = buildDefaultEntryMessage(6);

    /** A method has been exited (about to return) */
    static final String EXIT = "Exit";
    private static final String NO_RETVAL = "void";
    private static final String RETVAL = "returned= {0}";

    /** A method is reporting information */
    static final String INFO = "Info";

    /** Data is being reported */
    static final String DATA = "Data";
    private static final String LIST_ELEM = "{0}[{1}]= {2}:{3}";
    private static final String NULL_ELEM = "{0}[{1}]= null";
    private static final String NULL_LIST = "{0}= null";
    private static final String EMPTY_LIST = "{0} is empty";
    private static final String VARIABLE = "{0}= {1}";
    private static final String NULL_DATA = "null binary data";
    private static final String EMPTY_DATA = "empty binary data";

    /** A Throwable is being thrown (logged when the Throwable is created) */
    static final String THROW = "Throw";

    /** A Throwable is being caught (logged when the Throwable is caught) */
    static final String CATCH = "Catch";
    private static final String EXCEPTION = "{0}";
    private static final String EXCEPTION_WITH_STACK = "{0}\n{1}";

    //////////////////////////////////////////////////////////////////////
    // Class Members
    //////////////////////////////////////////////////////////////////////

    private TraceSettings _settings;
    /**
     * This field may be null. configurationChanged replaces it under this instance's lock.
     */
    private Map _methodSettings;
    private String _className;
    private boolean _timeable;
    private boolean _enabled;

    /**
     * Information about the active call stack
     */
    private static ThreadLocal _threadData = null;

    /**
     * Value indicating the trace level is not active
     */
    private static final long UNDEFINED_LEVEL = -1;

    //////////////////////////////////////////////////////////////////////
    // Helper Classes
    //////////////////////////////////////////////////////////////////////

    /**
     * Stacktrace frame filter which removes com.sun.idm.logging.trace
     * frames at the top of the stack and stops at the last com.garrefen
     * or com.sun.idm frame
     */
    private static class SmartFrameFilter implements StackTraceFormatter.FrameFilter {
        SmartFrameFilter() {
            super();
        }

        /**
         * Returns true if the frame is declared by a class with a name 
         * starting with packageName.
         */
        private boolean isFrameForPackage(StackTraceElement frame,
                                          String packageName) {
            boolean isContained = false;
            if (frame != null) {
                String className = frame.getClassName();
                // A null frame or a null class name never matches.
                isContained = ((className != null) && className.startsWith(packageName));
            }
            return isContained;
        }

        /**
         * Method which actually trims the stack frames
         */
        public StackTraceElement[] getFilteredStackTrace(Throwable t) {

            StackTraceElement[] frames = t.getStackTrace();
            StackTraceElement[] trimmedStack = null;

            if ((frames != null) && (frames.length > 0)) {

                // Skip past the com.sun.idm.logging.trace.Trace frame at the top of the stack.
                int firstFrame = 0;
                // This is a prefix match on the raw class name, so every class whose name starts
                // with com.sun.idm.logging.trace is skipped, not just Trace.
                while ((firstFrame < frames.length) &&
                        isFrameForPackage(frames[firstFrame], "com.sun.idm.logging.trace")) {
                    firstFrame++;
                }

                // Skip back past the bottom of the stack (main, etc.)
                int lastFrame = frames.length - 1;
                // Scan up from the bottom until a com.garrefen or com.sun.idm frame is found. The
                // scan stops at firstFrame, so at least one frame is kept whenever a non-trace
                // frame exists. Example: frames [Trace.publish, Trace.entryMsg, com.sun.idm
                // Foo.bar, Thread.run] give firstFrame 2 and lastFrame 2, so only Foo.bar is kept.
                while ((lastFrame > firstFrame) &&
                        !isFrameForPackage(frames[lastFrame], "com.garrefen") &&
                        !isFrameForPackage(frames[lastFrame], "com.sun.idm")) {
                    lastFrame--;
                }

                // If every frame belongs to the trace package, firstFrame equals frames.length and
                // lastFrame is one less, so the array is empty.
                trimmedStack = new StackTraceElement[lastFrame - firstFrame + 1];
                for (int i = firstFrame; i <= lastFrame; i++) {
                    trimmedStack[i - firstFrame] = frames[i];
                }
            }
            // This is null when the throwable carries no frames.
            return trimmedStack;
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Helper Classes for Sophisticated Trace Functions
    //////////////////////////////////////////////////////////////////////

    /**
     * Represents a single frame on the active call stack for a
     * given thread.
     */
    private static class TraceFrame
    {
        /** The class name associated with the frame */
        private final String _className;

        /** The method associated with the frame */
        private final String _methodName;

        /**
         * The trace level to use for calls made during the lifespan of
         * the frame (this gets "pushed down" the stack during its lifetime).
         * A value of UNDEFINED_LEVEL indicates the frame does not represent a
         * method for which a sticky level has been set (in which case, 
         * any sticky levels for parent frames may apply).
         */
        private final long _stickyLevel;

        /**
         * This value is used to restore the previously active level 
         * when the frame is popped off the call stack.
         */
        private long _restoreLevel;

        /**
         * Creates an entry-frame for the given method optionally 
         * establishing a new active trace level.
         */
        TraceFrame(String className, String methodName, long stickyLevel) {
            _className = className;
            _methodName = methodName;
            _stickyLevel = stickyLevel;
            // UNDEFINED_LEVEL means popping this frame leaves the active level alone. pushFrame
            // sets a real value only when the caller's frame is sticky.
            _restoreLevel = UNDEFINED_LEVEL;
        }

        /**
         * Returns a value indicating if the frame represents 
         * entry for the given method.
         */
        boolean forMethod(String className, String methodName) {
            // A recursive method matches its most recent frame, so repair stops at the innermost
            // call.
            return _className.equals(className) &&
                    _methodName.equals(methodName);
        }
    }

    /**
     * Encapsulates the data for an active thread which is
     * used to support sticky trace levels.
     */
    private static class ThreadData
    {
        /** Currently active trace level */
        private long _activeLevel;

        /**
         * The list of per-class entry frames defining the call stack
         */
        private final List _callStack;

        ThreadData() {
            _callStack = new LinkedList();
            // The active level starts at ALWAYS (0), which never raises a configured level of 0 or
            // more.
            _activeLevel = ALWAYS;
        }

        /**
         * Establish an entry-frame for the given method optionally with
         * a sticky trace level.
         */
        private void pushFrame(TraceFrame frame) {

            // Track the sticky trace level if necessary.
            if (!isStackEmpty()) {
                // The frame on top is the caller's. If it is sticky, its level becomes active for
                // the new frame and everything that frame calls, and the old active level is saved
                // in the new frame so that popping it restores that level. A sticky frame
                // therefore never raises the level of its own entry and exit records, only those
                // of its callees. Example: A is sticky at 3 and the active level is 0. Pushing B
                // sets active to 3 and B's restore to 0. Pushing C above B changes nothing,
                // because B is not sticky. Popping C leaves 3, and popping B restores 0.
                TraceFrame prevFrame = (TraceFrame) _callStack.get(0);
                if (prevFrame._stickyLevel != UNDEFINED_LEVEL) {
                    frame._restoreLevel = _activeLevel;
                    _activeLevel = prevFrame._stickyLevel;
                }
            }
            // Index 0 is the top of the stack. pushFrame, popFrame and getCurrentFrame all depend
            // on this.
            _callStack.add(0, frame);
        }

        /**
         * Establish an entry-frame for the given method.
         */
        void pushFrame(String className, String method) {
            pushFrame(new TraceFrame(className, method, UNDEFINED_LEVEL));
        }

        /**
         * Establish a sticky entry-frame for the given method.
         */
        void pushStickyFrame(String className, String method, long level) {
            pushFrame(new TraceFrame(className, method, level));
        }

        /**
         * Pops the next entry frame off of the active call stack
         */
        TraceFrame popFrame() {

            // Update the sticky trace level if necessary.
            TraceFrame frame = null;
            // On an empty stack this returns null rather than throwing.
            if (!isStackEmpty()) {
                frame = (TraceFrame) _callStack.remove(0);
                // Only a frame pushed directly above a sticky frame carries a restore level.
                // Popping any other frame leaves the active level as it is.
                if (frame._restoreLevel != UNDEFINED_LEVEL) {
                    _activeLevel = frame._restoreLevel;
                }
            }
            return frame;
        }

        /**
         * Returns the current entry frame without removing it from the
         * active call stack
         */
        TraceFrame getCurrentFrame() {
            TraceFrame frame = null;
            if (!isStackEmpty()) {
                frame = (TraceFrame) _callStack.get(0);
            }
            return frame;
        }

        /**
         * Used to tell if the active call stack is empty
         */
        boolean isStackEmpty() {
            return _callStack.isEmpty();
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////

    /** 
     * The message formatter used to format trace messages 
     */
    private static final MessageFormatter MSG_FORMATTER =
        new MessageFormatter();

    /** 
     * The frame filter used to trim trace stacks 
     */
    private static final StackTraceFormatter.FrameFilter SMART_FILTER =
        new SmartFrameFilter();

    /** 
     * The stack trace utility
     */
    private static final StackTraceFormatter STACK_DUMPER;

    static
    {
        // Instantiate the stack dumping utility
        STACK_DUMPER = new StackTraceFormatter();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Public Interface
    //
    //////////////////////////////////////////////////////////////////////

    Trace(TraceConfiguration config, String className) {
        // Create a new Trace object
        super(config);
        _className = className;
        _timeable = true;
        // Settings are read once here and are refreshed only through configurationChanged.
        _enabled = config.isTracingEnabled();
        _settings = config.getSettings(className);
        _methodSettings = config.getMethodSettings(className);
    }

    boolean isTimingAllowed() {
        return _timeable;
    }

    /**
     * This flag only gates CallTimer calls; trace records are unaffected.
     */
    void setTimingAllowed(boolean allowed) {
        _timeable = allowed;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Private Interface
    //
    // NOTE: The following code has the potential for logging high volume
    //       trace messages.  This (and any future) code should be carefully
    //       optimized for performance.  Whenever possible, we want most
    //       of the work to be done at the time the configuration changes.
    //
    //////////////////////////////////////////////////////////////////////

    private String getPaddedHexString(int value, int targetSize) {
        // Integer.toHexString treats the value as unsigned, so a negative hash already has eight
        // digits and gets no padding.
        String hexId = Integer.toHexString(value);
        StringBuffer buffer = new StringBuffer(targetSize + 2);
        buffer.append("0x");
        // The loop runs only while the hex text is shorter than targetSize. Longer text is kept
        // whole, never cut.
        for (int i = 0; i < targetSize - hexId.length(); i++) {
            buffer.append("0");
        }
        buffer.append(hexId);
        return buffer.toString();
    }

    /**
     * Used by the trace methods to send a new log message for the
     * given context info and specified message to the active handlers
     */
    private void publish(long level,
            String method,
            String type,
            String msg,
            Object[] msgArgs,
            TraceSettings settings)
    {
        // Any RuntimeException from formatting, stack capture or the handlers is swallowed, so a
        // traced method never fails because of tracing. Errors still propagate.
        try
        {
            Map record = new HashMap();
            record.put(ATTR_TIMESTAMP, new Date());
            Thread thread = Thread.currentThread();
            record.put(ATTR_THREAD, thread.getName());
            // The thread hash code is shown as eight hex digits, e.g. 0x1a2b becomes "0x00001a2b".
            record.put(ATTR_THREADID, getPaddedHexString(thread.hashCode(), 8));
            record.put(ATTR_CLASS, _className);
            record.put(ATTR_METHOD, method);
            record.put(ATTR_LEVEL, new Long(level));
            record.put(ATTR_TYPE, type);

            // Only capture the full stack on entry & throw events
            boolean terseFormat = false;
            int stackDepth = 0;
            // A null settings argument turns off both terse formatting and stack capture. list and
            // data pass null for every record except the last.
            if (settings != null) {
                terseFormat = settings._terseEvents.contains(type);
                // Only Entry and Throw records get a stack, and only when the settings ask for a
                // depth above 0.
                if (ENTRY.equals(type) || THROW.equals(type)) {
                    stackDepth = settings._stackDepth;
                }
            }

            record.put(ATTR_MSG, MSG_FORMATTER.format(msg, msgArgs, terseFormat));
            if (stackDepth > 0) {
                // This exception is never thrown. It only captures the current call stack, whose
                // top frames belong to this package and are trimmed by SMART_FILTER.
                Throwable t = new NullPointerException();
                String stack = STACK_DUMPER.formatStackTrace(t, SMART_FILTER, stackDepth);
                if (stack != null) {
                    record.put(ATTR_STACK, stack);
                }
            }
            // The raw pattern and the argument array are stored beside the formatted text. The
            // array is the one the caller passed, not a copy.
            record.put(ATTR_SRCMSG, msg);
            record.put(ATTR_MSGARGS, msgArgs);
            publishRecord(record);
        }
        catch (RuntimeException e)
        {
            // Ignore any errors while publishing...
        }
    }

    /**
     * for detecting changes to the configuration
     */
    protected void configurationChanged(LoggerConfiguration loggerConfiguration) {
        // The base class sees the new configuration before the trace-specific state is refreshed.
        super.configurationChanged(loggerConfiguration);
        if (loggerConfiguration instanceof TraceConfiguration) {
            TraceConfiguration traceConfig = (TraceConfiguration) loggerConfiguration;
            _enabled = traceConfig.isTracingEnabled();
            _settings = traceConfig.getSettings(_className);
            synchronized (this) {
                _methodSettings = traceConfig.getMethodSettings(_className);
            }
            // The ThreadLocal is static and shared by every Trace instance, so it is guarded by
            // the class lock rather than the instance lock.
            synchronized (Trace.class) {
                // Turning sticky tracing off drops the ThreadLocal, which discards every thread's
                // stack at once; fetchThreadData then returns null for all threads. Turning it on
                // keeps an existing ThreadLocal, so stacks survive a reload that leaves sticky
                // tracing on. An off-then-on sequence starts all threads with empty stacks.
                if (traceConfig.isStickyTracingEnabled()) {
                    if (_threadData == null) {
                        // initialize the state
                        _threadData = new ThreadLocal();
                    }
                }
                else {
                    // clear the state
                    _threadData = null;
                }
            }
        }
    }

    /**
     * Returns the effective trace level.  This may be adjusted because
     * a sticky trace level is in effect.
     */
    private long getEffectiveLevel(TraceSettings settings,
            ThreadData threadData) {
        long traceLevel = settings._level;
        // The sticky level can only raise the configured level, never lower it. Example: settings
        // 1 with active 3 gives 3, and settings 4 with active 2 gives 4. A null threadData,
        // meaning sticky tracing is off or this thread has no data, leaves the configured level.
        if ((threadData != null) &&
                (traceLevel < threadData._activeLevel)) {
            traceLevel = threadData._activeLevel;
        }
        return traceLevel;
    }

    /**
     * Returns the current trace level for the class (accounting 
     * for any class or method-specific sticky trace levels). 
     * Compare to {@link #getLevel(String)}.
     */
    public long getLevel() {

        // This uses class settings only; getLevel(String) also applies method settings.
        // fetchThreadData(false) neither allocates nor repairs the stack.
        if (_enabled) {
            // If sticky trace levels have been disabled, return trace level
            // for class.
            ThreadData threadData = fetchThreadData(false);
            return getEffectiveLevel(_settings, threadData);
        }
        // A disabled trace reports Long.MAX_VALUE.
        return Long.MAX_VALUE;
    }

    /**
     * Returns the TraceSettings for the method.  This may be adjusted because
     * method settings are in effect.
     */
    private TraceSettings getSettings(String method) {
        // Determine active trace level.
        TraceSettings settings = _settings;
        // Method settings replace the class settings only when this class has method-specific
        // entries. Otherwise every method uses the class settings.
        if (_methodSettings != null) {
            settings =
                    TraceLevels.getMethodTraceSettings(_methodSettings, method, settings);
        }
        return settings;
    }

    /**
     * Fetches the thread-specific data & returns the settings for 
     * the given method whose desired level is being checked.
     */
    private TraceSettings getActiveSettings(String method, long threshhold) {

        // Fetch the thread-specific data to support sticky trace levels.  Since
        // there is no guarantee that a call to fetchThreadData() will be balanced
        // by a call to releaseThreadData(), we must always validate the current 
        // call stack against the current method.
        ThreadData threadData = fetchAndRepairThreadData(method);

        // The repair pops every frame above this method's most recent frame, or all frames if it
        // has none. So info, list, variable, data and caught calls can also shorten the stack,
        // though they never pop this method's own frame.
        return getActiveSettings(threadData, method, threshhold);
    }

    /**
     * Returns the settings for the given method if the threshold represents 
     * a valid trace level.
     */
    private TraceSettings getActiveSettings(ThreadData threadData,
            String method,
            long threshhold) {

        // Determine active trace level settings.
        TraceSettings settings = getSettings(method);

        // Add in the effects of sticky trace levels if necessary.
        long traceLevel = getEffectiveLevel(settings, threadData);

        // Return a value only if the threshold represents an active trace level.
        return (threshhold <= traceLevel) ? settings : null;
    }

    /**
     * Returns the trace level for the specified method (accounting 
     * for any class or method-specific sticky trace levels). 
     */
    public long getLevel(String method) {

        if (_enabled) {
            // Determine the effective tracing level for the method.  Note that we
            // use fetchThreadData() rather than fetchAndRepairThreadData() here
            // because entry() and exit() will also be called and will validate
            // the call stack.
            ThreadData threadData = fetchThreadData(false);
            return getEffectiveLevel(getSettings(method), threadData);
        }
        return Long.MAX_VALUE;
    }

    /**
     * Fetches the thread-specific data ensuring the call stack is synchronized
     * to the active method being logged (which should match the frame on the 
     * stack).  Note that sync errors can occur because a failure to make a 
     * corresponding entry/exit call will leave a frame sitting on the stack 
     * for the lifetime of the thread.  Note that the sync errors should be
     * eliminated when the stack is fully unwound.
     */
    private ThreadData fetchAndRepairThreadData(String method) {

        ThreadData threadData = fetchThreadData(false);
        if (threadData != null) {

            // Remove any frames above the one for this method; these are
            // the result of a missed exit() call.
            TraceFrame frame = threadData.getCurrentFrame();
            // Frames match on both class name and method, so frames pushed by other Trace
            // instances above this method's frame are discarded too. If no frame matches, every
            // frame is popped, each pop restoring its saved level, and the thread data is
            // released.
            while ((frame != null) && !frame.forMethod(_className, method)) {
                threadData.popFrame();
                frame = threadData.getCurrentFrame();
            }

            // Release the thread data correctly if it is no longer necessary.
            if (threadData.isStackEmpty()) {
                // Release only clears the thread-local slot. The caller still holds threadData and
                // goes on reading its level and popping from it.
                releaseThreadData(threadData);
            }
        }
        return threadData;
    }

    /**
     * Fetches the thread-specific data supporting sticky trace levels.
     */
    private ThreadData fetchThreadData(boolean allocateAsNeeded) {
        // The result is null when tracing is disabled, when sticky tracing is off, or when this
        // thread has no data and allocateAsNeeded is false.
        ThreadData threadData = null;
        if (_enabled) {
            // Every read of the _threadData reference happens under the Trace.class lock, because
            // configurationChanged may replace it or set it to null at any time.
            synchronized (Trace.class) {
                // NOTE: _threadData is set to "null" if sticky trace levels
                // are disabled.
                if (_threadData != null) {
                    // Start by fetching the real allocation for the data.
                    threadData = (ThreadData) _threadData.get();

                    // If the thread data has not been instantiated yet, do it
                    // now if necessary.
                    if ((threadData == null) && allocateAsNeeded) {
                        threadData = new ThreadData();
                        _threadData.set(threadData);
                    }
                }
            }
        }
        return threadData;
    }

    /**
     * Called to release the thread-specific data if the active call stack
     * is now empty.
     */
    private void releaseThreadData(ThreadData threadData) {
        synchronized (Trace.class) {
            if (_threadData != null) {
                _threadData.set(null);
            }
        }
    }

    /**
     * Records the entry data for the given method
     */
    private ThreadData recordEntry(String method,
            TraceSettings settings) {

        // Fetch the thread-specific data tracking entry data if necessary for
        // sticky trace levels.  If this is a sticky trace event fetch the data with
        // allocation as necessary.
        boolean stickyTracingActive = (settings._stickyLevel != null);
        // Thread data is allocated only for a sticky method. A non-sticky method pushes a frame
        // only when this thread already has data, that is while it runs beneath a sticky method. A
        // thread outside any sticky call chain therefore keeps no stack at all.
        ThreadData threadData = fetchThreadData(stickyTracingActive);
        if (threadData != null) {
            // Push the current state of the method on the call stack;
            // updating the effective trace level as necessary for
            // parent methods.
            if (stickyTracingActive) {
                threadData.pushStickyFrame(_className,
                        method,
                        settings._stickyLevel.longValue());
            }
            else {
                threadData.pushFrame(_className, method);
            }
        }

        // Log the data to the call timer if necessary.
        if (CallTimer.isCurrentlyTiming() && _timeable) {
            // The timer key is the class name and method joined by '#', e.g. "Foo#bar". recordExit
            // and recordThrow build the same key, so entries and exits pair up.
            CallTimer.entry(_className + "#" + method);
        }

        return threadData;
    }

    /**
     * Records the exit data for the given method.
     */
    private void recordExit(ThreadData threadData, String method) {

        // If a thread data block was allocated, we know the stack 
        // is active and it can be dropped.  If the stack is still empty
        // (i.e. all frames have been unwound), then release the
        // thread data.
        if (threadData != null) {
            // Pop the corresponding entry-frame off the call stack.
            if (!threadData.isStackEmpty()) {
                // After repair, the top frame is this method's own, or the stack is already empty
                // because no frame matched.
                threadData.popFrame();
            }
            // Once the last frame is gone the thread data is released, so the next non-sticky
            // entry on this thread records no frame.
            if (threadData.isStackEmpty()) {
                releaseThreadData(threadData);
            }
        }

        if (CallTimer.isCurrentlyTiming() && _timeable) {
            CallTimer.exit(_className + "#" + method);
        }
    }

    /**
     * Records the throw data for the given method.
     */
    private void recordThrow(ThreadData threadData, String method) {

        // If a thread data block was allocated, we know the stack 
        // is active and it can be dropped.  If the stack is still empty
        // (i.e. all frames have been unwound), then release the
        // thread data.
        if (threadData != null) {
            // Pop the corresponding entry-frame off the call stack.
            if (!threadData.isStackEmpty()) {
                // A throw leaves the method just as an exit does, so its frame is popped here as
                // well. CallTimer is told exception instead of exit.
                threadData.popFrame();
            }
            if (threadData.isStackEmpty()) {
                releaseThreadData(threadData);
            }
        }

        if (CallTimer.isCurrentlyTiming() && _timeable) {
            CallTimer.exception(_className + "#" + method);
        }
    }

    /**
     * Returns a boolean indicating whether a call is logged at 
     * trace level or not.
     */
    public boolean isLogging(long level, String method) {
        // _enabled is tested first because getLevel returns Long.MAX_VALUE when tracing is
        // disabled, and that value would let any level through.
        return _enabled && (level <= getLevel(method));
    }

    /**
     * Returns whether a call is logged at trace level or not.<br/>
     * Equivilent to calling:
     * <pre>isLogging(Trace.LEVEL1, method)</pre>
     * @see #isLogging(long, java.lang.String)
     */
    public boolean level1(String method) {
        return isLogging(LEVEL1, method);
    }

    /**
     * Returns whether a call is logged at trace level or not.<br/>
     * Equivilent to calling:
     * <pre>isLogging(Trace.LEVEL2, method)</pre>
     * @see #isLogging(long, java.lang.String)
     */
    public boolean level2(String method) {
        return isLogging(LEVEL2, method);
    }

    /**
     * Returns whether a call is logged at trace level or not.<br/>
     * Equivilent to calling:
     * <pre>isLogging(Trace.LEVEL3, method)</pre>
     * @see #isLogging(long, java.lang.String)
     */
    public boolean level3(String method) {
        return isLogging(LEVEL3, method);
    }

    /**
     * Returns whether a call is logged at trace level or not.<br/>
     * Equivilent to calling:
     * <pre>isLogging(Trace.LEVEL4, method)</pre>
     * @see #isLogging(long, java.lang.String)
     */
    public boolean level4(String method) {
        return isLogging(LEVEL4, method);
    }

    public void entry(long level, String method) {
        entryMsg(level, method, null);
    }

    /**
     * Logs an entry message to the trace for the specified method.
     */
    public void entryMsg(long level, String method, String msg) {

        if (_enabled) {
            // Determine active trace level.
            TraceSettings settings = getSettings(method);

            // Fetch the thread-specific data to support multi-threaded access.
            // Note that we cannot "shortcut" the return by using
            // getActiveSettings() because the level handling and
            // recordEntry() must be atomic.
            ThreadData threadData = recordEntry(method, settings);

            // recordEntry has already pushed this method's frame, so the level tested here
            // includes any sticky level inherited from the caller. The frame is pushed even when
            // the record is filtered out, so that the matching exit still finds it.
            long activeLevel = getEffectiveLevel(settings, threadData);
            // A record passes when its level is at most the effective level, so higher settings
            // admit more detail. Example: a LEVEL3 entry is logged at effective level 3 or 4 but
            // not at 2.
            if (level <= activeLevel) {
                if (msg == null) {
                    msg = ARGS0;
                }
                publish(level, method, ENTRY, msg, null, settings);
            }
        }
    }

    public void entry(long level, String method, Object param1) {
        entryMsg(level, method, null, param1);
    }

    public void entryMsg(long level,
            String method,
            String msg,
            Object param1) {

        if (_enabled) {
            // Determine active trace level.
            TraceSettings settings = getSettings(method);

            // Fetch the thread-specific data to support multi-threaded access.
            // Note that we cannot "shortcut" the return by using
            // getActiveSettings() because the level handling and
            // recordEntry() must be atomic.
            ThreadData threadData = recordEntry(method, settings);

            long activeLevel = getEffectiveLevel(settings, threadData);
            if (level <= activeLevel) {
                if (msg == null) {
                    msg = ARGS1;
                }
                publish(level, method, ENTRY, msg, new Object[]{param1}, settings);
            }
        }
    }

    public void entry(long level, String method, Object param1, Object param2) {
        entryMsg(level, method, null, param1, param2);
    }

    public void entryMsg(long level,
            String method,
            String msg,
            Object param1,
            Object param2) {

        if (_enabled) {
            // Determine active trace level and settings.
            TraceSettings settings = getSettings(method);

            // Fetch the thread-specific data to support multi-threaded access.
            // Note that we cannot "shortcut" the return by using
            // getActiveSettings() because the level handling and
            // recordEntry() must be atomic.
            ThreadData threadData = recordEntry(method, settings);

            long activeLevel = getEffectiveLevel(settings, threadData);
            if (level <= activeLevel) {
                if (msg == null) {
                    msg = ARGS2;
                }
                publish(level, method, ENTRY, msg, new Object[]{param1, param2}, settings);
            }
        }
    }

    public void entry(long level,
            String method,
            Object param1,
            Object param2,
            Object param3) {

        entryMsg(level, method, null, param1, param2, param3);
    }

    public void entryMsg(long level,
            String method,
            String msg,
            Object param1,
            Object param2,
            Object param3) {

        if (_enabled) {
            // Determine active trace level and settings.
            TraceSettings settings = getSettings(method);

            // Fetch the thread-specific data to support multi-threaded access.
            // Note that we cannot "shortcut" the return by using
            // getActiveSettings() because the level handling and
            // recordEntry() must be atomic.
            ThreadData threadData = recordEntry(method, settings);

            long activeLevel = getEffectiveLevel(settings, threadData);
            if (level <= activeLevel) {
                if (msg == null) {
                    msg = ARGS3;
                }
                publish(level, method, ENTRY, msg,
                        new Object[]{param1, param2, param3}, settings);
            }
        }
    }

    public void entry(long level,
            String method,
            Object param1,
            Object param2,
            Object param3,
            Object param4) {

        entryMsg(level, method, null, param1, param2, param3, param4);
    }

    public void entryMsg(long level,
            String method,
            String msg,
            Object param1,
            Object param2,
            Object param3,
            Object param4) {

        if (_enabled) {
            // Determine active trace level and settings.
            TraceSettings settings = getSettings(method);

            // Fetch the thread-specific data to support multi-threaded access.
            // Note that we cannot "shortcut" the return by using
            // getActiveSettings() because the level handling and
            // recordEntry() must be atomic.
            ThreadData threadData = recordEntry(method, settings);

            long activeLevel = getEffectiveLevel(settings, threadData);
            if (level <= activeLevel) {
                if (msg == null) {
                    msg = ARGS4;
                }
                publish(level, method, ENTRY, msg,
                        new Object[]{param1, param2, param3, param4}, settings);
            }
        }
    }

    public void entry(long level,
            String method,
            Object param1,
            Object param2,
            Object param3,
            Object param4,
            Object param5) {

        entryMsg(level, method, null, param1, param2, param3, param4, param5);
    }

    public void entryMsg(long level,
            String method,
            String msg,
            Object param1,
            Object param2,
            Object param3,
            Object param4,
            Object param5) {

        if (_enabled) {
            // Determine active trace level and settings.
            TraceSettings settings = getSettings(method);

            // Fetch the thread-specific data to support multi-threaded access.
            // Note that we cannot "shortcut" the return by using
            // getActiveSettings() because the level handling and
            // recordEntry() must be atomic.
            ThreadData threadData = recordEntry(method, settings);

            long activeLevel = getEffectiveLevel(settings, threadData);
            if (level <= activeLevel) {
                if (msg == null) {
                    msg = ARGS5;
                }
                publish(level, method, ENTRY, msg,
                        new Object[]{param1, param2, param3, param4, param5}, settings);
            }
        }
    }

    public void entry(long level, String method,
            Object param1, Object param2, Object param3, Object param4,
            Object param5, Object param6) {

        entryMsg(level, method, null, param1, param2, param3, param4, param5,
                param6);
    }

    public void entryMsg(long level, String method, String msg,
            Object param1, Object param2, Object param3, Object param4,
            Object param5, Object param6) {

        if (_enabled) {
            // Determine active trace level and settings.
            TraceSettings settings = getSettings(method);

            // Fetch the thread-specific data to support multi-threaded access.
            // Note that we cannot "shortcut" the return by using
            // getActiveSettings() because the level handling and
            // recordEntry() must be atomic.
            ThreadData threadData = recordEntry(method, settings);

            long activeLevel = getEffectiveLevel(settings, threadData);
            if (level <= activeLevel) {
                if (msg == null) {
                    msg = ARGS6;
                }
                publish(level, method, ENTRY, msg,
                        new Object[]{param1, param2, param3, param4, param5, param6}, settings);
            }
        }
    }

    /**
     * Helper method to generate a msg string for the given arg count
     */
    private static String buildDefaultEntryMessage(int argCount) {
        // Labels count from 1 and placeholders from 0. Example: argCount 3 gives "arg1={0},
        // arg2={1}, arg3={2}".
        StringBuffer format = new StringBuffer();
        for (int i = 0; i < argCount; i++) {
            if (i != 0) {
                format.append(", ");
            }
            format.append("arg");
            format.append(i + 1);
            format.append("={");
            format.append(i);
            format.append("}");
        }
        return format.toString();
    }

    public void entry(long level, String method, Object[] params) {
        entryMsg(level, method, null, params);
    }

    public void entryMsg(long level,
            String method,
            String msg,
            Object[] params) {

        if (_enabled) {
            // Determine active trace level.
            TraceSettings settings = getSettings(method);

            // Fetch the thread-specific data to support multi-threaded access.
            // Note that we cannot "shortcut" the return by using
            // getActiveSettings() because the level handling and
            // recordEntry() must be atomic.
            ThreadData threadData = recordEntry(method, settings);

            long activeLevel = getEffectiveLevel(settings, threadData);
            if (level <= activeLevel) {
                if (msg == null) {
                    // The pattern is built per call, so an array of any length gets one
                    // placeholder per element.
                    msg = buildDefaultEntryMessage((params != null) ? params.length : 0);
                }
                publish(level, method, ENTRY, msg, params, settings);
            }
        }
    }

    /**
     * ALWAYS is 0, so these records pass whenever the effective level is 0 or higher.
     */
    public void entryMsg(String method, String msg) {
        entryMsg(ALWAYS, method, msg);
    }

    public void entryMsg(String method, String msg, Object param1) {
        entryMsg(ALWAYS, method, msg, param1);
    }

    public void entryMsg(String method, String msg, Object param1, Object param2) {
        entryMsg(ALWAYS, method, msg, param1, param2);
    }

    public void entryMsg(String method, String msg, Object param1, Object param2, Object param3) {
        entryMsg(ALWAYS, method, msg, param1, param2, param3);
    }

    public void entryMsg(String method, String msg, Object param1, Object param2,
            Object param3, Object param4) {
        entryMsg(ALWAYS, method, msg, param1, param2, param3, param4);
    }

    public void entryMsg(String method, String msg, Object param1, Object param2,
            Object param3, Object param4, Object param5) {
        entryMsg(ALWAYS, method, msg, param1, param2, param3, param4, param5);
    }

    public void entryMsg(String method, String msg,
            Object param1, Object param2, Object param3, Object param4,
            Object param5, Object param6) {
        entryMsg(ALWAYS, method, msg, param1, param2, param3, param4, param5,
                param6);
    }

    public void entryMsg(String method, String msg, Object[] params) {
        entryMsg(ALWAYS, method, msg, params);
    }

    public void entry1(String method) {
        entryMsg(LEVEL1, method, null);
    }

    public void entry1(String method, Object arg1) {
        entryMsg(LEVEL1, method, null, arg1);
    }

    public void entry1(String method, Object arg1, Object arg2) {
        entryMsg(LEVEL1, method, null, arg1, arg2);
    }

    public void entry1(String method, Object arg1, Object arg2, Object arg3) {
        entryMsg(LEVEL1, method, null, arg1, arg2, arg3);
    }

    public void entry1(String method, Object arg1, Object arg2, Object arg3, Object arg4) {
        entryMsg(LEVEL1, method, null, arg1, arg2, arg3, arg4);
    }

    public void entry1(String method, Object arg1,
            Object arg2, Object arg3, Object arg4, Object arg5) {
        entryMsg(LEVEL1, method, null, arg1, arg2, arg3, arg4, arg5);
    }

    public void entry1(String method, Object arg1, Object arg2, Object arg3,
            Object arg4, Object arg5, Object arg6) {
        entryMsg(LEVEL1, method, null, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public void entry1(String method, Object[] params) {
        entryMsg(LEVEL1, method, null, params);
    }

    public void entryMsg1(String method, String msg) {
        entryMsg(LEVEL1, method, msg);
    }

    public void entryMsg1(String method, String msg, Object param1) {
        entryMsg(LEVEL1, method, msg, param1);
    }

    public void entryMsg1(String method, String msg, Object param1, Object param2) {
        entryMsg(LEVEL1, method, msg, param1, param2);
    }

    public void entryMsg1(String method, String msg, Object param1, Object param2, Object param3) {
        entryMsg(LEVEL1, method, msg, param1, param2, param3);
    }

    public void entryMsg1(String method, String msg, Object param1, Object param2,
            Object param3, Object param4) {
        entryMsg(LEVEL1, method, msg, param1, param2, param3, param4);
    }

    public void entryMsg1(String method, String msg, Object param1, Object param2,
            Object param3, Object param4, Object param5) {
        entryMsg(LEVEL1, method, msg, param1, param2, param3, param4, param5);
    }

    public void entryMsg1(String method, String msg,
            Object param1, Object param2, Object param3, Object param4,
            Object param5, Object param6) {
        entryMsg(LEVEL1, method, msg, param1, param2, param3, param4, param5,
                param6);
    }

    public void entryMsg1(String method, String msg, Object[] params) {
        entryMsg(LEVEL1, method, msg, params);
    }

    public void entry2(String method) {
        entryMsg(LEVEL2, method, null);
    }

    public void entry2(String method, Object arg1) {
        entryMsg(LEVEL2, method, null, arg1);
    }

    public void entry2(String method, Object arg1, Object arg2) {
        entryMsg(LEVEL2, method, null, arg1, arg2);
    }

    public void entry2(String method, Object arg1, Object arg2, Object arg3) {
        entryMsg(LEVEL2, method, null, arg1, arg2, arg3);
    }

    public void entry2(String method, Object arg1, Object arg2, Object arg3, Object arg4) {
        entryMsg(LEVEL2, method, null, arg1, arg2, arg3, arg4);
    }

    public void entry2(String method, Object arg1,
            Object arg2, Object arg3, Object arg4, Object arg5) {
        entryMsg(LEVEL2, method, null, arg1, arg2, arg3, arg4, arg5);
    }

    public void entry2(String method, Object arg1, Object arg2, Object arg3,
            Object arg4, Object arg5, Object arg6) {
        entryMsg(LEVEL2, method, null, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public void entry2(String method, Object[] params) {
        entryMsg(LEVEL2, method, null, params);
    }

    public void entryMsg2(String method, String msg) {
        entryMsg(LEVEL2, method, msg);
    }

    public void entryMsg2(String method, String msg, Object param1) {
        entryMsg(LEVEL2, method, msg, param1);
    }

    public void entryMsg2(String method, String msg, Object param1, Object param2) {
        entryMsg(LEVEL2, method, msg, param1, param2);
    }

    public void entryMsg2(String method, String msg, Object param1, Object param2, Object param3) {
        entryMsg(LEVEL2, method, msg, param1, param2, param3);
    }

    public void entryMsg2(String method, String msg, Object param1, Object param2,
            Object param3, Object param4) {
        entryMsg(LEVEL2, method, msg, param1, param2, param3, param4);
    }

    public void entryMsg2(String method, String msg, Object param1, Object param2,
            Object param3, Object param4, Object param5) {
        entryMsg(LEVEL2, method, msg, param1, param2, param3, param4, param5);
    }

    public void entryMsg2(String method, String msg, Object param1,
            boolean param2, boolean param3, boolean param4, boolean param5) {
        // The booleans are boxed to the shared Boolean constants so the call resolves to the
        // five-argument Object overload.
        entryMsg(LEVEL2, method, msg, param1,
                (param2) ? Boolean.TRUE : Boolean.FALSE,
                (param3) ? Boolean.TRUE : Boolean.FALSE,
                (param4) ? Boolean.TRUE : Boolean.FALSE,
                (param5) ? Boolean.TRUE : Boolean.FALSE);
    }

    public void entryMsg2(String method, String msg,
            Object param1, Object param2, Object param3, Object param4,
            Object param5, Object param6) {
        entryMsg(LEVEL2, method, msg, param1, param2, param3, param4, param5,
                param6);
    }

    public void entryMsg2(String method, String msg,
            Object param1, Object param2, Object param3,
            boolean param4, boolean param5, boolean param6) {
        entryMsg(LEVEL2, method, msg, param1, param2, param3,
                (param4) ? Boolean.TRUE : Boolean.FALSE,
                (param5) ? Boolean.TRUE : Boolean.FALSE,
                (param6) ? Boolean.TRUE : Boolean.FALSE);
    }

    public void entryMsg2(String method, String msg, Object[] params) {
        entryMsg(LEVEL2, method, msg, params);
    }

    public void entryMsg3(String method, String msg) {
        entryMsg(LEVEL3, method, msg);
    }

    public void entryMsg3(String method, String msg, Object param1) {
        entryMsg(LEVEL3, method, msg, param1);
    }

    public void entryMsg3(String method, String msg, Object param1, Object param2) {
        entryMsg(LEVEL3, method, msg, param1, param2);
    }

    public void entryMsg3(String method, String msg, Object param1, Object param2, Object param3) {
        entryMsg(LEVEL3, method, msg, param1, param2, param3);
    }

    public void entryMsg3(String method, String msg, Object param1, Object param2,
            Object param3, Object param4) {
        entryMsg(LEVEL3, method, msg, param1, param2, param3, param4);
    }

    public void entryMsg3(String method, String msg, Object param1, Object param2,
            Object param3, Object param4, Object param5) {
        entryMsg(LEVEL3, method, msg, param1, param2, param3, param4, param5);
    }

    public void entryMsg3(String method, String msg, Object param1, Object param2,
            Object param3, Object param4, Object param5,
            Object param6) {
        entryMsg(LEVEL3, method, msg, param1, param2, param3, param4, param5,
                param6);
    }

    public void entryMsg3(String method, String msg, Object[] params) {
        entryMsg(LEVEL3, method, msg, params);
    }

    public void entryMsg4(String method, String msg) {
        entryMsg(LEVEL4, method, msg);
    }

    public void entryMsg4(String method, String msg, Object param1) {
        entryMsg(LEVEL4, method, msg, param1);
    }

    public void entryMsg4(String method, String msg, Object param1, Object param2) {
        entryMsg(LEVEL4, method, msg, param1, param2);
    }

    public void entryMsg4(String method, String msg, Object param1, Object param2, Object param3) {
        entryMsg(LEVEL4, method, msg, param1, param2, param3);
    }

    public void entryMsg4(String method, String msg, Object param1, Object param2,
            Object param3, Object param4) {
        entryMsg(LEVEL4, method, msg, param1, param2, param3, param4);
    }

    public void entryMsg4(String method, String msg, Object param1, Object param2,
            Object param3, Object param4, Object param5) {
        entryMsg(LEVEL4, method, msg, param1, param2, param3, param4, param5);
    }

    public void entryMsg4(String method, String msg, Object param1, Object param2,
            Object param3, Object param4, Object param5,
            Object param6) {
        entryMsg(LEVEL4, method, msg, param1, param2, param3, param4, param5,
                param6);
    }

    public void entryMsg4(String method, String msg, Object[] params) {
        entryMsg(LEVEL4, method, msg, params);
    }

    public void entry3(String method) {
        entryMsg(LEVEL3, method, null);
    }

    public void entry3(String method, Object arg1) {
        entryMsg(LEVEL3, method, null, arg1);
    }

    public void entry3(String method, Object arg1, Object arg2) {
        entryMsg(LEVEL3, method, null, arg1, arg2);
    }

    public void entry3(String method, Object arg1, Object arg2, Object arg3) {
        entryMsg(LEVEL3, method, null, arg1, arg2, arg3);
    }

    public void entry3(String method, Object arg1, Object arg2, Object arg3, Object arg4) {
        entryMsg(LEVEL3, method, null, arg1, arg2, arg3, arg4);
    }

    public void entry3(String method, Object arg1,
            Object arg2, Object arg3, Object arg4, Object arg5) {
        entryMsg(LEVEL3, method, null, arg1, arg2, arg3, arg4, arg5);
    }

    public void entry3(String method, Object arg1, Object arg2, Object arg3,
            Object arg4, Object arg5, Object arg6) {
        entryMsg(LEVEL3, method, null, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public void entry3(String method, Object[] params) {
        entryMsg(LEVEL3, method, null, params);
    }

    public void entry4(String method) {
        entryMsg(LEVEL4, method, null);
    }

    public void entry4(String method, Object arg1) {
        entryMsg(LEVEL4, method, null, arg1);
    }

    public void entry4(String method, Object arg1, Object arg2) {
        entryMsg(LEVEL4, method, null, arg1, arg2);
    }

    public void entry4(String method, Object arg1, Object arg2, Object arg3) {
        entryMsg(LEVEL4, method, null, arg1, arg2, arg3);
    }

    public void entry4(String method, Object arg1, Object arg2, Object arg3, Object arg4) {
        entryMsg(LEVEL4, method, null, arg1, arg2, arg3, arg4);
    }

    public void entry4(String method, Object arg1,
            Object arg2, Object arg3, Object arg4, Object arg5) {
        entryMsg(LEVEL4, method, null, arg1, arg2, arg3, arg4, arg5);
    }

    public void entry4(String method, Object arg1,
            Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
        entryMsg(LEVEL4, method, null, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public void entry4(String method, Object[] params) {
        entryMsg(LEVEL4, method, null, params);
    }

    public void exit(long level, String method) {
        if (_enabled) {
            // Fetch the thread-specific data supporting sticky trace levels, 
            // simultaneously ensuring the call stack is synchronized to the active
            // method being logged (which should match the frame on the stack).
            ThreadData threadData = fetchAndRepairThreadData(method);

            // The stack is repaired first, so this method's own frame is on top and the exit is
            // filtered at the same level as its entry. recordExit pops the frame only after this
            // check.
            TraceSettings settings = getActiveSettings(threadData, method, level);
            if (settings != null) {
                publish(level, method, EXIT, NO_RETVAL, null, settings);
            }

            // Log the data to the call timer if necessary.
            recordExit(threadData, method);
        }
    }

    public void exit(long level, String method, boolean retVal) {
        if (_enabled) {
            // Simultaneously ensures the call stack is synchronized to the 
            // active method being logged (which should match the frame 
            // on the stack).
            ThreadData threadData = fetchAndRepairThreadData(method);

            TraceSettings settings = getActiveSettings(threadData, method, level);
            if (settings != null) {
                // The boolean is boxed to a shared Boolean constant to fill the RETVAL
                // placeholder.
                publish(level, method, EXIT, RETVAL,
                        new Object[]{(retVal) ? Boolean.TRUE : Boolean.FALSE},
                        settings);
            }

            // Log the data to the call timer if necessary.
            recordExit(threadData, method);
        }
    }

    public void exit(long level, String method, int retVal) {
        if (_enabled) {
            // Fetch the thread-specific data supporting sticky trace levels, 
            // simultaneously ensuring the call stack is synchronized to the active
            // method being logged (which should match the frame on the stack).
            ThreadData threadData = fetchAndRepairThreadData(method);

            TraceSettings settings = getActiveSettings(threadData, method, level);
            if (settings != null) {
                publish(level, method, EXIT, RETVAL,
                        new Object[]{new Integer(retVal)}, settings);
            }

            // Log the data to the call timer if necessary.
            recordExit(threadData, method);
        }
    }

    public void exit(long level, String method, long retVal) {
        if (_enabled) {
            // Fetch the thread-specific data supporting sticky trace levels, 
            // simultaneously ensuring the call stack is synchronized to the active
            // method being logged (which should match the frame on the stack).
            ThreadData threadData = fetchAndRepairThreadData(method);

            TraceSettings settings = getActiveSettings(threadData, method, level);
            if (settings != null) {
                publish(level, method, EXIT, RETVAL,
                        new Object[]{new Long(retVal)}, settings);
            }

            // Log the data to the call timer if necessary.
            recordExit(threadData, method);
        }
    }

    public void exit(long level, String method, Object retVal) {
        if (_enabled) {
            // Fetch the thread-specific data supporting sticky trace levels, 
            // simultaneously ensuring the call stack is synchronized to the active
            // method being logged (which should match the frame on the stack).
            ThreadData threadData = fetchAndRepairThreadData(method);

            TraceSettings settings = getActiveSettings(threadData, method, level);
            if (settings != null) {
                publish(level, method, EXIT, RETVAL, new Object[]{retVal}, settings);
            }

            // Log the data to the call timer if necessary.
            recordExit(threadData, method);
        }
    }

    /**
     * Logs an exit message to the trace for the specified method.
     */
    public void exitMsg(long level, String method, String msg, Object msgArg) {

        // msg is a pattern that takes msgArg as {0}. The frame is popped just as in exit.
        if (_enabled) {
            // Fetch the thread-specific data supporting sticky trace levels, 
            // simultaneously ensuring the call stack is synchronized to the active
            // method being logged (which should match the frame on the stack).
            ThreadData threadData = fetchAndRepairThreadData(method);

            TraceSettings settings = getActiveSettings(threadData, method, level);
            if (settings != null) {
                publish(level, method, EXIT, msg, new Object[]{msgArg}, settings);
            }

            // Log the data to the call timer if necessary.
            recordExit(threadData, method);
        }
    }

    public void exit1(String method) {
        exit(LEVEL1, method);
    }

    public void exit1(String method, Object retVal) {
        exit(LEVEL1, method, retVal);
    }

    public void exit1(String method, boolean retVal) {
        exit(LEVEL1, method, retVal);
    }

    public void exit1(String method, int retVal) {
        exit(LEVEL1, method, retVal);
    }

    public void exit1(String method, long retVal) {
        exit(LEVEL1, method, retVal);
    }

    public void exit2(String method) {
        exit(LEVEL2, method);
    }

    public void exit2(String method, Object retVal) {
        exit(LEVEL2, method, retVal);
    }

    public void exit2(String method, boolean retVal) {
        exit(LEVEL2, method, retVal);
    }

    public void exit2(String method, int retVal) {
        exit(LEVEL2, method, retVal);
    }

    public void exit2(String method, long retVal) {
        exit(LEVEL2, method, retVal);
    }

    public void exit3(String method) {
        exit(LEVEL3, method);
    }

    public void exit3(String method, Object retVal) {
        exit(LEVEL3, method, retVal);
    }

    public void exit3(String method, boolean retVal) {
        exit(LEVEL3, method, retVal);
    }

    public void exit3(String method, int retVal) {
        exit(LEVEL3, method, retVal);
    }

    public void exit3(String method, long retVal) {
        exit(LEVEL3, method, retVal);
    }

    public void exit4(String method) {
        exit(LEVEL4, method);
    }

    public void exit4(String method, Object retVal) {
        exit(LEVEL4, method, retVal);
    }

    public void exit4(String method, boolean retVal) {
        exit(LEVEL4, method, retVal);
    }

    public void exit4(String method, int retVal) {
        exit(LEVEL4, method, retVal);
    }

    public void exit4(String method, long retVal) {
        exit(LEVEL4, method, retVal);
    }

    public void throwing(long level, String method, Throwable t) {
        if (_enabled) {
            // Fetch the thread-specific data supporting sticky trace levels, 
            // simultaneously ensuring the call stack is synchronized to the active
            // method being logged (which should match the frame on the stack).
            ThreadData threadData = fetchAndRepairThreadData(method);

            TraceSettings settings = getActiveSettings(threadData, method, level);
            // Throw records are one of the two types for which publish captures a call stack of
            // the configured depth.
            if (settings != null) {
                // Dump the stack for debugging assistance if necessary.
                publish(level, method, THROW, EXCEPTION,
                        new Object[]{t}, settings);
            }

            // Log the data to the call timer if necessary.
            recordThrow(threadData, method);
        }
    }

    public void throwing1(String method, Throwable t) {
        throwing(LEVEL1, method, t);
    }

    public void throwing2(String method, Throwable t) {
        throwing(LEVEL2, method, t);
    }

    public void throwing3(String method, Throwable t) {
        throwing(LEVEL3, method, t);
    }

    public void throwing4(String method, Throwable t) {
        throwing(LEVEL4, method, t);
    }

    public void caught(long level, String method, Throwable t) {
        // Unlike exit and throwing, caught pops no frame of its own and does not notify CallTimer,
        // because the catching method keeps running.
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.  Throwable catch may occur in another method and leaving
            // the thread-specific data untouched will guarantee the call stack
            // will remain in-sync.  Just want the corresponding elements in it.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                // Dump the stack for debugging assistance if necessary.
                String stack = STACK_DUMPER.formatStackTrace(t);
                // The caught throwable's own stack is formatted in full, with no frame filter, and
                // passed as the second argument. publish captures a stack only for Entry and Throw
                // records.
                publish(level, method, CATCH, EXCEPTION_WITH_STACK,
                        new Object[]{t, stack},
                        settings);
            }
        }
    }

    public void caught1(String method, Throwable t) {
        caught(LEVEL1, method, t);
    }

    public void caught2(String method, Throwable t) {
        caught(LEVEL2, method, t);
    }

    public void caught3(String method, Throwable t) {
        caught(LEVEL3, method, t);
    }

    public void caught4(String method, Throwable t) {
        caught(LEVEL4, method, t);
    }

    public void info(long level, String method, String msg) {
        // Info records never push or pop this method's frame, though the lookup below may trim
        // frames above it.
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                publish(level, method, INFO, msg, null, settings);
            }
        }
    }

    public void info(long level, String method, String msg, Object arg) {
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                publish(level, method, INFO, msg, new Object[]{arg}, settings);
            }
        }
    }

    public void info(long level, String method, String msg, Object arg1, Object arg2) {
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                publish(level, method, INFO, msg, new Object[]{arg1, arg2}, settings);
            }
        }
    }

    public void info(long level, String method, String msg, Object arg1,
            Object arg2, Object arg3) {
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                publish(level, method, INFO, msg,
                        new Object[]{arg1, arg2, arg3}, settings);
            }
        }
    }

    public void info(long level, String method, String msg,
            Object arg1, Object arg2, Object arg3,
            Object arg4) {
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                publish(level, method, INFO, msg,
                        new Object[]{arg1, arg2, arg3, arg4}, settings);
            }
        }
    }

    public void info(long level, String method, String msg, Object[] args) {
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                publish(level, method, INFO, msg, args, settings);
            }
        }
    }

    public void info(String method, String msg) {
        info(ALWAYS, method, msg);
    }

    public void info(String method, String msg, Object arg) {
        info(ALWAYS, method, msg, arg);
    }

    public void info(String method, String msg, Object arg1, Object arg2) {
        info(ALWAYS, method, msg, arg1, arg2);
    }

    public void info(String method, String msg, Object arg1,
            Object arg2, Object arg3) {
        info(ALWAYS, method, msg, arg1, arg2, arg3);
    }

    public void info(String method, String msg, Object arg1, Object arg2,
            Object arg3, Object arg4) {
        info(ALWAYS, method, msg, arg1, arg2, arg3, arg4);
    }

    public void info(String method, String msg, Object[] args) {
        info(ALWAYS, method, msg, args);
    }

    public void info1(String method, String msg) {
        info(LEVEL1, method, msg);
    }

    public void info1(String method, String msg, Object arg) {
        info(LEVEL1, method, msg, arg);
    }

    public void info1(String method, String msg, Object arg1, Object arg2) {
        info(LEVEL1, method, msg, arg1, arg2);
    }

    public void info1(String method, String msg, Object arg1,
            Object arg2, Object arg3) {
        info(LEVEL1, method, msg, arg1, arg2, arg3);
    }

    public void info1(String method, String msg, Object arg1, Object arg2,
            Object arg3, Object arg4) {
        info(LEVEL1, method, msg, arg1, arg2, arg3, arg4);
    }

    public void info2(String method, String msg) {
        info(LEVEL2, method, msg);
    }

    public void info2(String method, String msg, Object arg) {
        info(LEVEL2, method, msg, arg);
    }

    public void info2(String method, String msg, Object arg1, Object arg2) {
        info(LEVEL2, method, msg, arg1, arg2);
    }

    public void info2(String method, String msg, Object arg1,
            Object arg2, Object arg3) {
        info(LEVEL2, method, msg, arg1, arg2, arg3);
    }

    public void info2(String method, String msg, Object arg1, Object arg2,
            Object arg3, Object arg4) {
        info(LEVEL2, method, msg, arg1, arg2, arg3, arg4);
    }

    public void info3(String method, String msg) {
        info(LEVEL3, method, msg);
    }

    public void info3(String method, String msg, Object arg) {
        info(LEVEL3, method, msg, arg);
    }

    public void info3(String method, String msg, Object arg1, Object arg2) {
        info(LEVEL3, method, msg, arg1, arg2);
    }

    public void info3(String method, String msg, Object arg1,
            Object arg2, Object arg3) {
        info(LEVEL3, method, msg, arg1, arg2, arg3);
    }

    public void info3(String method, String msg, Object arg1, Object arg2,
            Object arg3, Object arg4) {
        info(LEVEL3, method, msg, arg1, arg2, arg3, arg4);
    }

    public void info4(String method, String msg) {
        info(LEVEL4, method, msg);
    }

    public void info4(String method, String msg, Object arg) {
        info(LEVEL4, method, msg, arg);
    }

    public void info4(String method, String msg, Object arg1, Object arg2) {
        info(LEVEL4, method, msg, arg1, arg2);
    }

    public void info4(String method, String msg, Object arg1,
            Object arg2, Object arg3) {
        info(LEVEL4, method, msg, arg1, arg2, arg3);
    }

    public void info4(String method, String msg, Object arg1, Object arg2,
            Object arg3, Object arg4) {
        info(LEVEL4, method, msg, arg1, arg2, arg3, arg4);
    }

    public void list(long level, String method, String label, List list) {
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                if (list != null) {
                    Object item;
                    Iterator iter = list.iterator();
                    int i = 0;
                    while (iter.hasNext()) {
                        item = iter.next();
                        if (item != null) {
                            // Settings travel only with the last element, so terse formatting
                            // applies to the final record alone. The index also counts null
                            // elements.
                            publish(level, method, DATA, LIST_ELEM,
                                    new Object[]{label,
                                        new Integer(i),
                                        item.getClass().getName(),
                                        item},
                                    (!iter.hasNext()) ? settings : null);
                        }
                        else {
                            publish(level, method, DATA, NULL_ELEM,
                                    new Object[]{label, new Integer(i)},
                                    (!iter.hasNext()) ? settings : null);
                        }
                        i++;
                    }
                    // i is still zero only when the iterator yielded nothing, so an empty list
                    // produces a single EMPTY_LIST record.
                    if (i == 0) {
                        publish(level, method, DATA, EMPTY_LIST,
                                new Object[]{label}, settings);
                    }
                }
                else {
                    publish(level, method, DATA, NULL_LIST,
                            new Object[]{label}, settings);
                }
            }
        }
    }

    public void list1(String method, String label, List list) {
        list(LEVEL1, method, label, list);
    }

    public void list2(String method, String label, List list) {
        list(LEVEL2, method, label, list);
    }

    public void list3(String method, String label, List list) {
        list(LEVEL3, method, label, list);
    }

    public void list4(String method, String label, List list) {
        list(LEVEL4, method, label, list);
    }

    public void variable(long level, String method, String label, Object value) {
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                publish(level, method, DATA, VARIABLE,
                        new Object[]{label, value},
                        settings);
            }
        }
    }

    public void variable(long level, String method, String label, int value) {
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                publish(level, method, DATA, VARIABLE,
                        new Object[]{label, new Integer(value)}, settings);
            }
        }
    }

    public void variable(long level, String method, String label, long value) {
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                publish(level, method, DATA, VARIABLE,
                        new Object[]{label, new Long(value)}, settings);
            }
        }
    }

    public void variable(long level, String method, String label, boolean value) {
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                publish(level, method, DATA, VARIABLE,
                        new Object[]{label, (value) ? Boolean.TRUE : Boolean.FALSE},
                        settings);
            }
        }
    }

    public void variable(String method, String label, Object value) {
        variable(ALWAYS, method, label, value);
    }

    public void variable(String method, String label, int value) {
        variable(ALWAYS, method, label, value);
    }

    public void variable(String method, String label, long value) {
        variable(ALWAYS, method, label, value);
    }

    public void variable(String method, String label, boolean value) {
        variable(ALWAYS, method, label, value);
    }

    public void variable1(String method, String label, Object value) {
        variable(LEVEL1, method, label, value);
    }

    public void variable1(String method, String label, int value) {
        variable(LEVEL1, method, label, value);
    }

    public void variable1(String method, String label, long value) {
        variable(LEVEL1, method, label, value);
    }

    public void variable1(String method, String label, boolean value) {
        variable(LEVEL1, method, label, value);
    }

    public void variable2(String method, String label, Object value) {
        variable(LEVEL2, method, label, value);
    }

    public void variable2(String method, String label, int value) {
        variable(LEVEL2, method, label, value);
    }

    public void variable2(String method, String label, long value) {
        variable(LEVEL2, method, label, value);
    }

    public void variable2(String method, String label, boolean value) {
        variable(LEVEL2, method, label, value);
    }

    public void variable3(String method, String label, Object value) {
        variable(LEVEL3, method, label, value);
    }

    public void variable3(String method, String label, int value) {
        variable(LEVEL3, method, label, value);
    }

    public void variable3(String method, String label, long value) {
        variable(LEVEL3, method, label, value);
    }

    public void variable3(String method, String label, boolean value) {
        variable(LEVEL3, method, label, value);
    }

    public void variable4(String method, String label, Object value) {
        variable(LEVEL4, method, label, value);
    }

    public void variable4(String method, String label, int value) {
        variable(LEVEL4, method, label, value);
    }

    public void variable4(String method, String label, long value) {
        variable(LEVEL4, method, label, value);
    }

    public void variable4(String method, String label, boolean value) {
        variable(LEVEL4, method, label, value);
    }

    public void data(long level, String method, byte[] bytes, int bytesPerLine) {
        if (_enabled) {
            // Do not muck with the thread-specific data supporting sticky trace
            // levels.
            TraceSettings settings = getActiveSettings(method, level);
            if (settings != null) {
                if (bytes == null) {
                    publish(level, method, DATA, NULL_DATA, null, settings);
                }
                else if (bytes.length == 0) {
                    publish(level, method, DATA, EMPTY_DATA, null, settings);
                }
                else {

                    // bytesPerLine must be at least 1, because offset advances only by that
                    // amount.
                    int offset = 0;
                    StringBuffer buffer = new StringBuffer();

                    while (offset < bytes.length) {

                        // Clear the old string from the buffer.
                        buffer.setLength(0);

                        // Add the current position.  Have to prepend 0s if 
                        // necessary.
                        buffer.append("[0x");
                        // The offset is padded to four hex digits, e.g. 0x20 prints as
                        // "[0x0020]:". Offsets from 0x10000 up print with more digits and no
                        // padding.
                        if (offset < 0x10) {
                            buffer.append("0");
                        }
                        if (offset < 0x100) {
                            buffer.append("0");
                        }
                        if (offset < 0x1000) {
                            buffer.append("0");
                        }
                        buffer.append(Integer.toHexString(offset));
                        buffer.append("]:");

                        // Add a line of bytes.
                        for (int i = 0; (i < bytesPerLine) && (offset + i < bytes.length); i++) {
                            buffer.append(" ");
                            int byteVal = bytes[offset + i];
                            // Java bytes are signed. Adding 0x100 maps -1 to 255, so it prints as
                            // "ff".
                            if (byteVal < 0) {
                                byteVal += 0x100;
                            }
                            // Each byte prints as two digits. Example: bytes 0x0A, 0xFF, 0x30 at
                            // offset 0 give "[0x0000]: 0a ff 30".
                            if (byteVal < 0x10) {
                                buffer.append("0");
                            }
                            buffer.append(Integer.toHexString(byteVal));
                        }

                        // The last line may hold fewer than bytesPerLine bytes. offset then
                        // reaches or passes bytes.length and the loop ends.
                        offset += bytesPerLine;

                        // Log the printable version.  Show the settings on the 
                        // last entry only.
                        publish(level, method, DATA, buffer.toString(), null,
                                (offset >= bytes.length) ? settings : null);
                    }
                }
            }
        }
    }

    /**
     * Logs the specified binary data.
     */
    public void data(long level, String method, byte[] bytes) {
        // The default is 16 bytes per line.
        data(level, method, bytes, 16);
    }

    public void data1(String method, byte[] data) {
        data(LEVEL1, method, data);
    }

    public void data2(String method, byte[] data) {
        data(LEVEL2, method, data);
    }

    public void data3(String method, byte[] data) {
        data(LEVEL3, method, data);
    }

    public void data4(String method, byte[] data) {
        data(LEVEL4, method, data);
    }
}
