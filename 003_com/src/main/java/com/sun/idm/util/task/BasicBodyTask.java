/*
 * Adds an output queue to the input-queue task: both queues are looked up by name in the
 * TaskManager at construction, and each processed result is appended to the output queue.
 */
package com.sun.idm.util.task;

/**
 * BasicBodyTask has both an input and an output Queue.
 *  
 *
 */
public abstract class BasicBodyTask extends BasicOutTask
{
    /**
     * Null when the TaskManager had no queue under the output name given to the constructor.
     */
    private Queue outQueue = null;

    public BasicBodyTask( String taskName, TaskManager taskManager, String inQueueName, String outQueueName )
    {
        super( taskName, taskManager, inQueueName);

        try
        {
            this.outQueue = taskManager.getQueue( outQueueName );
        }
        catch ( ObjectNotFoundException e )
        {
            // outQueue will be null
        }
    }
    
    public Queue getOutQueue( )
    {
        return outQueue;
    }
    
    protected void outputOperation( Object outputObject )
    {
        outQueue.enQueue( outputObject );
    }    
}
