package com.sun.idm.util.task;

/**
 * BasicOutTask has an input Queue.
 *  
 *
 */
public abstract class BasicOutTask extends BasicTask implements OutTask
{
    private Queue inQueue;

    public BasicOutTask( String taskName, TaskManager taskManager, String inQueueName )
    {
        super( taskName, taskManager );

        try
        {
            // The input queue must be registered before this task is built; an unknown name leaves
            // inQueue null.
            this.inQueue = taskManager.getQueue( inQueueName );
        }
        catch ( ObjectNotFoundException e )
        {
            // inQueue will be null
        }
    }

    public Queue getInQueue( )
    {
        return inQueue;
    }

    /**
     * Subclasses can override this method if called for.  Otherwise,
     * the default operation is just to send the input object to the output queue
     * untouched.
     * 
     * 
     */
    protected Object processOperation( Object inputObject )
    {
        return inputObject;
    }

    protected Object inputOperation( ) throws InputInterruptedException
    {
        Object inputObj = null;

        try
        {
            // Blocks until an item arrives; a wakeup on an empty queue surfaces as
            // InputInterruptedException so the run loop rechecks stop and shutdown.
            inputObj = inQueue.deQueueWait();
        }
        catch ( DequeueInterruptedException e )
        {
            throw new InputInterruptedException( );
        }

        return inputObj;
    }
    
    protected void interruptInputOperation()
    {
        // Called repeatedly by stop and shutdown to wake a thread blocked in deQueueWait.
        inQueue.interruptDeQueueWaiters( );
    }
}
