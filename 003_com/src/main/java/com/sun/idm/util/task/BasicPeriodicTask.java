package com.sun.idm.util.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

/**
 * BasicPeriodicTask waits the time set by periodMilliseconds before committing the normal output operation.  This 
 * allows a task to be "run" once every so often.  For a task that runs continuously, use BasicTask.
 * 
 *
 */
public abstract class BasicPeriodicTask extends BasicTask implements PeriodicTask
{
    static final public String CLASS = "com.sun.idm.util.task.BasicPeriodicTask";

    private static final Trace TRACE = TraceManager.getTrace( CLASS );

    protected long periodMilliSeconds = 0;
    
    /**
     * Monitor for the period wait; interruptInputOperation notifies it so stop and shutdown need
     * not sit out a full period.
     */
    protected final Object waitSyncObject = new Object();

    public BasicPeriodicTask(String taskName,TaskManager taskManager,long periodMilliSeconds)
    {
        super( taskName, taskManager );
        // Also sets the history tracker's expected interval, so the two stay in step on every
        // later setter call.
        setPeriodMilliSeconds( periodMilliSeconds );
    }

    /**
     * This task simply passes the input object straight through to the output.
     * 
     * 
     */
    protected Object processOperation( Object inputObject )
    {
        return inputObject;
    }

    /**
     * After the main task has completed, the BasicPeriodicTask waits until the amount of time
     * set by periodMilliSeconds has elapsed. 
     * 
     * 
     */
    protected void postOperation()
    {
        // Records the completion time in history before the wait begins.
        super.postOperation();

        try
        {
            if ( !getShouldStop() && !getShouldShutdown() )
            {
                long waitMs = getNextWaitMilliSeconds();
                // Zero or negative means run again at once; Object.wait(0) would block until
                // notified, so it is skipped.
                if ( waitMs > 0 )
                {
                    synchronized ( waitSyncObject )
                    {
                        waitSyncObject.wait( waitMs );
                    }
                }
            }
        }
        catch ( InterruptedException e )
        {
        }
    }

    /**
     * Wakeup of waits if they are occurring and we want the period to be reevaluated in new getNextWaitMilliSeconds
     * calls.
     * 
     *  
     */
    protected void interruptInputOperation()
    {
        // Wakes the period wait; stop and shutdown call this every INTERRUPT_INTERVAL_MS until the
        // task thread reports back.
        synchronized ( waitSyncObject )
        {
            waitSyncObject.notifyAll();
        }
    }

    /**
     * @return the next time, in milliseconds, that the task run method should wait prior to starting again.  The 
     * default behavior is to return the period time in milliseconds easily making the task periodic.
     *  
     */
    protected long getNextWaitMilliSeconds()
    {
        // Read after every pass, so an override can vary the gap from one run to the next.
        return getPeriodMilliSeconds();
    }

    /**
     * 
     * @return the period of this task in milliseconds
     */
    public long getPeriodMilliSeconds()
    {
        return periodMilliSeconds;
    }

    /**
     * Sets the period of this task in milliseconds.
     * 
     *  
     */
    public void setPeriodMilliSeconds( long periodMilliSeconds )
    {
        final String METHOD = "setPeriodMilliSeconds";
        
        this.periodMilliSeconds = periodMilliSeconds;

        getHistoryTracker().setExpectedIntervalMS( periodMilliSeconds );

        TRACE.info2( METHOD, "Set period for Task '", getTaskName(), getPeriodMilliSeconds() + "" );
    }
}
