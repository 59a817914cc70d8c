package com.sun.idm.util.task;

/**
 * BasicPeriodicConditionalTask creates a periodic task that processes input and creates
 * output ONLY when the task is executable.
 *  
 *
 */
public abstract class BasicPeriodicConditionalTask extends BasicPeriodicTask
implements ConditionalTask
{
    public BasicPeriodicConditionalTask(String taskName,TaskManager taskManager,long periodMilliSeconds )
    {
        super( taskName, taskManager, periodMilliSeconds );
    }

    /**
     * Although BasicPeriodicConditionalTask appears to redundantly sleeps this isn't actually the case.  When
     * in this conditional task is executable it will execute immediately.  Otherwise it will wait the 
     * period before re-evaluating.
     * 
     * 
     */
    protected void postOperation()
    {
        // Does not call super, so the history entry is recorded here directly.
        getHistoryTracker().addCurrentTimeToHistory();
        
        try
        {
            if ( !getShouldStop() && !getShouldShutdown() )
            {
                // See if the task is executable.  If it isn't, then wait the normal period time for re-evaluation.
                // If the task is executable then do NOT bother waiting since we will execute on the next pass.

                if ( (this.periodMilliSeconds > 0) && !isTaskExecutable() )
                {
                    // A zero or negative period never waits, and an executable task skips the wait
                    // and runs on the next pass.
                    synchronized ( waitSyncObject )
                    {
                        // The notifyAll in interruptInputOperation cuts this wait short so stop or
                        // shutdown is seen promptly.
                        waitSyncObject.wait( this.periodMilliSeconds );
                    }
                }
            }
        }
        catch ( InterruptedException e )
        {
        }
    }
}
