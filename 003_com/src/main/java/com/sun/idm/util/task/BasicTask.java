package com.sun.idm.util.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.Util;

/**
 * BasicTask defines the basic run method for a Task.  The run method will get inputObjects and pass them to processOperation
 * which will return the results and send them with outputOperation.  These operations are supplied by the
 * various subclasses.  Note that a Task will normally be processing an input object once a get is executed 
 * and will not be executing any get (and will therefore be immune to stop operations).
 * One case where this is not true is PeriodicTask since it is actually executing a wait to
 * cause the period.
 * 
 * By default after processing an inputObject, task will sit in a loop call 
 * checkForShutdown.  Once a shutdown is indicated, callCleanup is called, and the task will terminate.
 * 
 * callCleanup is called only once, so it is safer to actually override cleanup() instead.
 * 
 * NOTE that run should not be overridden.  Each subclass can define specific actions that
 * will be carried out during input, processing and output by overriding their respective operations.
 * 
 *
 */

public abstract class BasicTask implements Task
{
    static final public String CLASS = "com.sun.idm.util.task.BasicTask";
    
    private static final Trace TRACE = TraceManager.getTrace( CLASS );

    /**
     * Milliseconds between repeated interruptInputOperation calls while stop or shutdown waits for
     * the task thread.
     */
    protected static int INTERRUPT_INTERVAL_MS = 100;

    private String name;

    private TaskManager taskManager;

    protected TaskThread taskThread = null;

    // Initialize to TRUE so that the task is stopped
    private volatile boolean shouldStop = true;
    /**
     * hasStopped also starts true, so stop on a task whose thread has not yet run returns at once.
     */
    private volatile boolean hasStopped = true;

    // Initialize shouldShutdown and hasShutdown to false so task can start up.
    // Once this alters to TRUE it should never go back to FALSE.
    private volatile boolean shouldShutdown = false;
    private volatile boolean hasShutdown = false;
    
    private Thread processingThread = null;

    private int threadID = 0;
    
    /**
     * Read and set only under syncObject, by the task thread or by the shutdown caller.
     */
    private boolean cleanupHasRun = false;

    /**
     * Monitor for all state flags; every setter notifies it so stop, shutdown and
     * waitUntilShutdown recheck their conditions.
     */
    private final Object syncObject = new Object();
    
    private static final int DEFAULT_PERIOD_MS = 0;
    private static final int DEFAULT_HISTORY_QUEUE_SIZE = 50;
    private static final int DEFAULT_HISTORY_FRACTIONAL_DIGITS = 1;
    
    /**
     * Built with the defaults above; BasicPeriodicTask resets the expected interval in its
     * constructor.
     */
    private PeriodicHistoryTracker historyTracker =     
        new PeriodicHistoryTracker( DEFAULT_PERIOD_MS,
                                    DEFAULT_HISTORY_QUEUE_SIZE,
                                    DEFAULT_HISTORY_FRACTIONAL_DIGITS );    

    public BasicTask( String taskName, TaskManager taskManager )
    {
        super();
        
        final String METHOD = "BasicTask";
        
        this.name = taskName;
        this.taskManager = taskManager;

        TRACE.info2( METHOD, "Creating Task", getTaskName() );
    }
    
    public PeriodicHistoryTracker getHistoryTracker()
    {
        return historyTracker;
    }

    /**
     * Must run on the task thread; both enforce methods compare against the thread recorded here.
     */
    protected void recordProcessingThread( )
    {
        final String METHOD = "recordProcessingThread";
        
        processingThread = getCurrentThread();

        TRACE.info2( METHOD, "Task '", getTaskName(), "' started with thread ", getProcessingThread().getName() );
    }
    
    public int getThreadID( )
    {
        return threadID;
    }
    
    protected Thread getProcessingThread()
    {
        return processingThread;
    }
    
    protected Thread getCurrentThread( )
    {
        return Thread.currentThread();
    }
    
    protected void preRun( )
    {
        // Recorded first so stop, shutdown or start called from this thread is refused from here
        // on.
        recordProcessingThread( );
        // Because shouldStop starts true, the first checkForShutdownOrStop sets this back to true
        // and blocks until start.
        setHasStopped( false );
    }
    
    /**
     * Stop, shutdown and start wait for the task thread to react; called from that thread they
     * would wait on themselves forever, so they are refused.
     */
    protected void enforceNotProcessingThread( ) throws TaskWouldDeadlockException
    {
        final String METHOD = "enforceNotProcessingThread";
        
        if ( getCurrentThread() == getProcessingThread() )
        {
            TRACE.info1( METHOD, "Task stop/shutdown/start was called by the task thread for task '", getTaskName(), "''" );
            throw new TaskWouldDeadlockException( "Cannot envoke this method with the Task's thread." );
        }
    }

    /**
     * Before preRun no thread is recorded, so every caller is refused.
     */
    protected void enforceProcessingThread( ) throws TaskWouldDeadlockException
    {
        final String METHOD = "enforceProcessingThread";
        
        if ( getCurrentThread() != getProcessingThread() )
        {
            TRACE.info1( METHOD, "A task method was called by a thread other than the processing thread.'", getTaskName(), "''" );
            throw new TaskWouldDeadlockException( "Must invoke this method with the task thread." );
        }
    }    
    
    /**
     * Callers hold syncObject; cleanupHasRun limits cleanup to one call whichever thread gets here
     * first.
     */
    private void callCleanup( )
    {
        if ( cleanupHasRun == false )
        {
            cleanupHasRun = true;
            cleanup();
        }
    }
    
    /**
     * This method can be overriden by subclasses to add behavior that will NOT be interrupted by Shutdown.
     * It will only run when shutdown occurs.
     * 
     */
    protected void cleanup( )
    {
        
    }
    
    /**
     * A normal task only records the current time in its history post operation.   This method can be
     * overriden by sublcasses for custom behavior.
     * 
     */
    protected void postOperation( )
    {
        getHistoryTracker().addCurrentTimeToHistory();
    }
    
    /**
     * Returns true after running cleanup once shutdown is requested; while only stopped it blocks,
     * and returns false once started again. Shutdown wins over stop.
     */
    protected boolean checkForShutdownOrStop()
    {
        synchronized ( syncObject )
        {
            while ( getShouldShutdown() || getShouldStop() )
            {
                if ( getShouldShutdown() )
                {
                    callCleanup( );
                    setHasShutdown( );
                    return true;
                }
                else if ( getShouldStop() )
                {
                    setHasStopped( true );
                    
                        try
                        {
                            // Woken by start, shutdown or any flag setter; the loop then rechecks
                            // both flags.
                            syncObject.wait( );
                        }
                        catch ( InterruptedException e )
                        {
                        }
                }
                if ( !getShouldStop() )
                {
                    setHasStopped( false );
                }
            }

            return false;
        }
    }

    protected void setTaskManager( TaskManager taskManager )
    {
        this.taskManager = taskManager;
    }

    public TaskManager getTaskManager()
    {
        return this.taskManager;
    }

    public String getTaskName()
    {
        return this.name;
    }

    /**
     * Blocks until the task thread parks in checkForShutdownOrStop; each wait releases syncObject
     * so that thread can enter its own synchronized blocks.
     */
    public void stop( ) throws TaskWouldDeadlockException
    {
        final String METHOD = "stop";
        
        synchronized ( syncObject )
        {
            enforceNotProcessingThread( );

            TRACE.info2( METHOD, "Task ", getTaskName(), " being stopped by thread ", Thread.currentThread().getName() );
            
            setShouldStop( true );

            while ( getHasStopped() == false )
            {
                try
                {
                    // The task thread may be blocked in input, so it is woken again on every
                    // interval until it reaches the stop check.
                    syncObject.wait( INTERRUPT_INTERVAL_MS );
                    
                    // Keep attempting to interrupt input
                    interruptInputOperation();
                }
                catch ( InterruptedException e )
                {
                    // Do nothing
                }
            }
            
            TRACE.info2( METHOD, "Task ", getTaskName(), " has been stopped by thread ", Thread.currentThread().getName() );
        }
    }
    
    public void shutdown( ) throws TaskWouldDeadlockException
    {
        final String METHOD = "shutdown";
        
        synchronized ( syncObject )
        {
            enforceNotProcessingThread( );

            TRACE.info2( METHOD, "Task ", getTaskName(), " being shutdown by thread ", Thread.currentThread().getName() );
            
            setShouldShutdown( );

            while ( getHasShutdown() == false )
            {
                try
                {
                    // Interrupt first, then wait, repeated every INTERRUPT_INTERVAL_MS until the
                    // task thread sets hasShutdown.
                    interruptInputOperation();
                    syncObject.wait(INTERRUPT_INTERVAL_MS);
                }
                catch ( InterruptedException e )
                {
                    // Do nothing
                }
            }
            
            TRACE.info2( METHOD, "Task ", getTaskName(), " has been shutdown by thread ", Thread.currentThread().getName() );

            // Also runs here in case run ended without reaching the shutdown check, such as after
            // an exception; it still runs at most once.
            callCleanup( );
        }
        
    }

    /**
     * hasStopped is cleared here as well, so a stop issued right after start waits for the task
     * thread to stop again rather than returning at once.
     */
    public void start( ) throws TaskWouldDeadlockException
    {
        final String METHOD = "start";
        
        synchronized ( syncObject )
        {
            enforceNotProcessingThread( );

            TRACE.info2( METHOD, "Task ", getTaskName(), " being started by thread ", Thread.currentThread().getName() );
            
            setShouldStop( false );
            setHasStopped( false );
        }
    }

    public void initialize( Object args )
    {
    }
    
    /**
     * Any failure while logging is swallowed so exitProcess still runs.
     */
    private void logException( Throwable e, String exceptionTypeStr )
    {
        final String METHOD = "logException";
        
        try
        {
            TRACE.info1( METHOD, "******** UNEXPECTED ERROR: PLEASE INCLUDE THIS LOG FILE WHEN REPORTING THIS PROBLEM.  ******** \n", getTaskName(), e.getLocalizedMessage(), Util.stackToString(e) );
        }
        catch ( Throwable t )
        {
        }
    }
    
    private void exitProcess( Throwable e )
    {
        final String METHOD = "exitProcess";
        
        if ( e != null )
        {
            // Do this in case we didn't get it in the log.
            System.err.println( e );
            e.printStackTrace();
        }
        
        TRACE.info1( METHOD, "Process is exiting abnormally due to a runtime exception or error.  It will be restarted automatically." );
        // Ends the whole JVM with status -1, not just this thread.
        System.exit( -1 );        
    }
    
    /**
     * RuntimeException and Error end the JVM; any other Throwable is logged and rethrown as a bare
     * RuntimeException, ending only this thread.
     */
    public void run()
    {
        final String METHOD = "run";
        
        try
        {
            defaultRun();
        }
        catch ( RuntimeException e )
        {
            // Catch any runtime or error that goes on with task threads
            logException( e, "uncaught RuntimeException" );

            exitProcess( e );
        }
        catch ( Error e )
        {
            // Catch any runtime or error that goes on with task threads
            logException( e, "uncaught error" );

            exitProcess( e );
        }
        catch ( Throwable e )
        {
            // Catch any runtime or error that goes on with task threads
            logException( e, "uncaught error" );

            throw new RuntimeException();
        }
        finally
        {
            // Sets hasShutdown on every return path so shutdown and waitUntilShutdown callers are
            // released.
            if ( !getHasShutdown() )
            {
                setHasShutdown();
                TRACE.info2( METHOD, "Explicitly setting shutdown for Task '", getTaskName(), "' because it was not already set." );
            }
        }
    }
    
    /**
     * Simple run method that just executes the main activity in a loop until told to shutdown.
     * 
     */    
    private void defaultRun()
    {
        final String METHOD = "defaultRun";

        preRun( );

        while ( true )
        {
            if ( checkForShutdownOrStop() )
            {
                TRACE.info2( METHOD, "Task '", getTaskName(), "' has shutdown" );
                return; // Shutdown
            }
            try
            {
                Object outputItem = null;
                // A null input skips processing and a null result skips output; postOperation
                // still runs in both cases.
                Object inputItem = inputOperation();

                TRACE.info3( METHOD, "Task", getTaskName(), "input object = ", inputItem );
                
                if ( inputItem != null )
                {
                    outputItem = processOperation( inputItem );

                    TRACE.info3( METHOD, "Task", getTaskName(), "output object = ", outputItem );
                }

                if ( outputItem != null )
                {
                    outputOperation( outputItem );
                    TRACE.info3( METHOD, "Task", getTaskName(), "has completed for", inputItem );
                }

                postOperation();
            }
            catch ( InputInterruptedException e )
            {
                // An interrupted input skips postOperation and goes straight back to the stop and
                // shutdown check.
                TRACE.info2( METHOD, "Task '", getTaskName(), "' was interrupted during processing."  );
            }
        }
    }
    
    /**
     * Starts the thread once; later calls return the same thread.
     */
    public Thread createTaskThread()
    {
        if ( taskThread == null )
        {
            taskThread = new TaskThread( this );
            taskThread.start();
        }
        
        return taskThread;
    }

    protected abstract Object inputOperation() throws InputInterruptedException;

    protected abstract Object processOperation( Object inputObject );

    protected abstract void outputOperation( Object outputObject );
    
    protected abstract void interruptInputOperation();
    
    protected void setShouldStop( boolean stopped )
    {
        synchronized ( syncObject )
        {
            this.shouldStop = stopped;
            syncObject.notifyAll();
        }
    }
    
    protected void setHasStopped( boolean hasStopped )
    {
        synchronized ( syncObject )
        {
            this.hasStopped = hasStopped;
            syncObject.notifyAll();
        }
    }
    
    /**
     * This method lets the Task itself inform its TaskManager that it has completed its work (ex: when a one time task has finished).
     * 
     * 
     */
    
    protected void taskHasCompleted( )
    {
        // Only the task thread may declare itself done; from any other thread this call does
        // nothing.
        synchronized ( syncObject )
        {
            try
            {
                enforceProcessingThread( );
                
                setShouldShutdown();
                
                // The run loop shuts down at its next checkForShutdownOrStop.
                taskManager.taskHasCompleted( this );
            }
            catch ( TaskWouldDeadlockException e )
            {
                // Do nothing at this point
            }
        }
    }
    
    protected void setShouldShutdown( )
    {
        synchronized ( syncObject )
        {
            this.shouldShutdown = true;
            syncObject.notifyAll();
        }
    }
    
    protected void setHasShutdown( )
    {
        synchronized ( syncObject )
        {
            // Shutdown implies stopped, so stop callers waiting on hasStopped are released too.
            setHasStopped( true );
            this.hasShutdown = true;
            syncObject.notifyAll();
        }
    }
    
    protected boolean getShouldStop()
    {
        return this.shouldStop;
    }

    protected boolean getHasStopped()
    {
        return this.hasStopped;
    }
    
    protected boolean getShouldShutdown()
    {
        return this.shouldShutdown;
    }
    
    protected boolean getHasShutdown()
    {
        return this.hasShutdown;
    }
    
    /**
     * Returns once the task thread has shut down; that flag is never cleared.
     */
    public void waitUntilShutdown() throws InterruptedException
    {
        synchronized ( syncObject )
        {
            while ( getHasShutdown() == false )
            {
                syncObject.wait();   
            }
        }
    }
    
    /**
     * notifyStop informs a Task that it should stop, but does not wait for a response.
     * 
     * 
     */
    public void notifyStop( ) throws  TaskWouldDeadlockException
    {
        // Lets stopTasks signal every task before waiting on any of them.
        final String METHOD = "notifyStop";
        
        synchronized ( syncObject )
        {
            enforceNotProcessingThread( );

            TRACE.info2( METHOD, "Task ", getTaskName(), " being stopped by thread ", Thread.currentThread().getName() );
            
            setShouldStop( true );
        }            
    }    
}
