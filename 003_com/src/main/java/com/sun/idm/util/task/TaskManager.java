package com.sun.idm.util.task;

/**
 * Registry keyed by name: task names and queue names must each be unique, or
 * AlreadyExistsException is thrown. A failed addTask may still leave some of its queues
 * registered. Lookups throw the checked ObjectNotFoundException; taskExists and queueExists test
 * without it. shutdownTask goes through task.shutdown(), while forceTaskToShutdown interrupts the
 * thread and may skip shutdown.
 */
public interface TaskManager {

    public static final String code_id =
        "$Id: TaskManager.java,v 1.7 2008/11/05 21:58:36 devuser Exp $";

    /**
     * Adds a queue to the task manager. Queues are naturally
     * added when a task is added, but they can also be added
     * before a task in need of them is added.
     *
     * @param queue the Queue to be managed.
     * @throws AlreadyExistsException if the specified queue
     *    has the same name as a queue already being managed.
     */
    public void addQueue(Queue queue)
    throws AlreadyExistsException;

    /**
     * @return the queue with the specified name
     *
     * @throws ObjectNotFoundException if no queue is found with the
     * specified name.
     */
    public Queue getQueue(String queueName)
    throws ObjectNotFoundException;


    /**
     * Takes the task and adds it to the manager, together with
     * its queues if they had not yet been added to the manager.
     * @param task the task to add to the task manager.
     * @throws AlreadyExistsException if a task with the same name
     *   is already being managed. Other queues may have
	 *   been added.
     */
    public void addTask(Task task)
    throws AlreadyExistsException;

    /**
     * @return the task with the specified name
     *
     * @throws ObjectNotFoundException if no task is found with the
     * specified name.
     */
    public Task getTask(String taskName)
    throws ObjectNotFoundException;
    
    /** 
     *  On the specified task, call the task.shutdown() command.
     *  If doing so would deadlock, TaskWouldDeadlockException
     *  is thrown.
     */
    public void shutdownTask(Task task)
    throws TaskWouldDeadlockException;
 
 
    /**
     * Forcibly remove the specified task. Shutdown is not
     * necessarily called. The thread is interrupted.
     */
    public void forceTaskToShutdown(String taskName);
    
    /**
     *  Notifies the manager that the given task has completed its life
     *  cycle. This does not necessarily mean that shutdown() was
     *  called on the task, it may have spontaneously decided to 
     *  complete its task cycle.
     *  
     *  If shutdown() was called originally, then this notifies the
     *  manager to remove it from its managed resources.
     *  
     *  Useful for clean up operations, such as removing queues that 
     *  are no longer being used.
     */
    public void taskHasCompleted(Task task);

    /**
     * @return true if such a task exists in the task manager.
     */
    public boolean taskExists(String taskName);

    /**
     * @return true if such a queue exists in the task manager.
     */
    public boolean queueExists(String queueName);

}
