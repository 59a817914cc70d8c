/*
 * Keeps named registries of queues and tasks, so tasks can find their queues by name and callers
 * can start, stop and shut them down together. Each Hashtable is guarded by locking on itself, and
 * names are unique: adding a duplicate throws AlreadyExistsException, and looking up an absent
 * name throws ObjectNotFoundException. shutdownTask and forceTaskToShutdown remove the task from
 * the registry after shutting it down; shutdownTasks does not.
 */
package com.sun.idm.util.task;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class BasicTaskManager implements TaskManager
{
    static final public String code_id = "$Id: BasicTaskManager.java,v 1.8 2008/11/05 21:58:36 devuser Exp $";

    static final public String CLASS = "com.sun.idm.util.task.BasicTaskManager";

    private static final Trace TRACE = TraceManager.getTrace( CLASS );
    
    /**
     * Maps each queue name to its Queue; Hashtable rejects null keys, so a queue with a null name
     * cannot be added.
     */
    private Hashtable queues = new Hashtable();

    private Hashtable tasks = new Hashtable();
    
    public void addQueue( Queue queue ) throws AlreadyExistsException
    {
        synchronized ( queues )
        {
            String queueName = queue.getName();

            // The check and the put happen under the same lock, so two threads adding the same
            // name cannot both succeed.
            if ( queueExists( queueName ) )
            {
                throw new AlreadyExistsException( "A queue with named '" + queueName + "' already exists." );
            }

            queues.put( queueName, queue );
        }
    }

    public Queue getQueue( String queueName ) throws ObjectNotFoundException
    {
        synchronized ( queues )
        {
            Object valueObj = null;
            Queue valueQueue = null;
            
            if ( queueExists( queueName ) == false )
            {
                throw new ObjectNotFoundException( "A queue named '" + queueName + "' does not exist." );
            }
            
            valueObj = queues.get( queueName );
            valueQueue = (Queue)valueObj;
            
            return valueQueue;
        }
    }

    public void addTask( Task task ) throws AlreadyExistsException
    {
        final String METHOD = "addTask";
        
        synchronized ( tasks )
        {
            String taskName = task.getTaskName();

            if ( taskExists( taskName ) )
            {
                TRACE.info1( METHOD, "WARNING: A task named '", taskName, "' already exists." );
                
                throw new AlreadyExistsException( "A task named '" + taskName + "' already exists." );
            }

            tasks.put( taskName, task );
        }
    }

    public Task getTask( String taskName ) throws ObjectNotFoundException
    {
        synchronized ( tasks )
        {
            Object valueObj = null;
            Task valueTask = null;
            
            if ( taskExists( taskName ) == false )
            {
                throw new ObjectNotFoundException( "A task named '" + taskName + "' does not exist." );
            }
            
            valueObj = tasks.get( taskName );
            valueTask = (Task)valueObj;
            
            return valueTask;
        }
    }

    /**
     * Does nothing here; a task that reports completion stays registered unless a subclass removes
     * it.
     */
    public void taskHasCompleted( Task task )
    {
    }

    private void removeTask( Task task )
    {
        synchronized ( tasks )
        {
            tasks.remove( task.getTaskName() );
        }
    }

    public void shutdownTask( Task task ) throws TaskWouldDeadlockException
    {
        // The tasks lock is held while task.shutdown runs, which for BasicTask blocks until the
        // task's thread has shut down, so other registry calls wait until it finishes.
        synchronized ( tasks )
        {
            task.shutdown();
            removeTask( task );
        }
    }
    
    public void forceTaskToShutdown( String taskName )
    {
        try
        {
            // The existence check and the lookup share one lock, so the task cannot be removed
            // between them. Both caught exceptions are dropped, so the caller gets no sign that a
            // task was left running.
            synchronized ( tasks )
            {
                if ( taskExists( taskName ) )
                {
                    shutdownTask( getTask( taskName ) );
                }
            }
        }
        catch ( TaskWouldDeadlockException e )
        {
        }
        catch ( ObjectNotFoundException e )
        {
        }
    }
    
    protected void shutdownAllTasks()
    {
        // Since tasks will get shutdown while this is operating we need a static list
        Set tasks;
        // The names must be copied first because each forceTaskToShutdown removes an entry, which
        // would break iteration over the live key set.
        synchronized ( this.tasks )
        {
            tasks = new HashSet( getTaskNamesAsSet() );
        }
        Iterator taskIter = tasks.iterator();
        
        while ( taskIter.hasNext() )
        {
            String taskName = (String)taskIter.next();
            forceTaskToShutdown( taskName );
        }
    }    
    
    protected Set getTaskNamesAsSet()
    {
        // Returns a read-only view backed by the table, not a copy, so it shows later additions
        // and removals.
        return Collections.unmodifiableSet( tasks.keySet() );
    }
    
    protected Enumeration getTaskNames()
    {
        // The lock covers only the creation of the Enumeration, which then reads the live table.
        synchronized ( tasks )
        {
            return tasks.keys();
        }
    }

    protected Enumeration getQueueNames()
    {
        synchronized ( queues )
        {
            return queues.keys();
        }
    }    
    
    public boolean queueExists( String queueName )
    {
        synchronized ( queues )
        {
            return queues.containsKey( queueName );
        }
    }

    public boolean taskExists( String taskName )
    {
        synchronized ( tasks )
        {
            return tasks.containsKey( taskName );
        }        
    }

    public void startTasks( Task[] tasks ) throws TaskWouldDeadlockException
    {
        // A null array is treated as empty; an exception from one task leaves the later tasks
        // unstarted.
        for ( int i=0; tasks != null && i < tasks.length; i++ )
        {
            Task t = tasks[i];
            t.start( );
        }
    }

    public void stopTasks( Task[] tasks ) throws TaskWouldDeadlockException
    {
        // The first pass only flags every task to stop, without waiting. Tasks busy with an item
        // can then wind down while the second pass blocks in stop for each task in turn.
        for ( int i=0; tasks != null && i < tasks.length; i++ )
        {
            Task t = tasks[i];
            t.notifyStop( );
        }

        for ( int i=0; tasks != null && i < tasks.length; i++ )
        {
            Task t = tasks[i];
            t.stop( );
        }
    }

    public void shutdownTasks( Task[] tasks ) throws TaskWouldDeadlockException
    {
        // Stops every task before shutting any down; neither step removes the tasks from the
        // registry.
        stopTasks( tasks );
        
        for ( int i=0; tasks != null && i < tasks.length; i++ )
        {
            Task t = tasks[i];
            t.shutdown( );
        }
        
    }       
}
