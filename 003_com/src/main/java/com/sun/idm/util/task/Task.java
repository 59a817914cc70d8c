package com.sun.idm.util.task;

/**
 *  An object that implements this interface can be managed by a
 *  <code>TaskManager</code> and run within a thread.
 */
public interface Task extends Runnable {

    /**
     * Lifecycle: initialize runs once before the thread starts, then start. stop and notifyStop
     * only end the processing loop and leave other dequeue waiters blocked. shutdown also breaks
     * those waits and reports taskHasCompleted. start, stop and shutdown must be idempotent. The
     * unchecked TaskWouldDeadlockException typically signals a call made from the task's own
     * thread.
     */
    public static final String code_id =
        "$Id: Task.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    /**
     * Return the name of the task. Tasks should have a string
     * name, so that they can be found by the task manager.
     *
     * @return the name of the task.
     */
    public String getTaskName();

    /**
     *  @return the TaskManager that is managing this task. It is
     *  set after a successful "taskManager.addTask(task)" operation.
     */
    public TaskManager getTaskManager() ;


    /**
     *  Before starting the task, any necessary initialization may be
     *  configured. This will be called only once, before the task
     *  is started in a thread.
     *
     *  @param initContext an arbitrary description of
     *  how to do initialization. Implementing classes
     *  may document the contexts they know how to use.
     */
    public void initialize(Object initContext);

    /**
     * Stops the task, deletes associated queues
     * and calls taskHasCompleted on its task manager.
     * Task implementers must make this method idempotent.
     * 
     * If any other thread is currently waiting in an 
     * dequeue operation, those waits shall be broken with
     * an exception.
     * @see stop
     * @see notifyStop
     *
     */
    public void shutdown() throws TaskWouldDeadlockException;

    /**
     * Perform initialization required to get running. May be called
     * at the same time a thread executes run.
     * Task implementers must make this method idempotent.
     */
    public void start() throws TaskWouldDeadlockException;

    /**
     * Signal to task that it should stop processing. Causes task 
     * thread to cycle out of the processing loop and
     * in the case of BasicInOutTask send a message to output queue
     * to stop processing to be released from the dequeue operation.
     * Any other thread currently waiting in an 
     * dequeue operation will not be woken up.
     * @see shutdown
     * @see notifyStop
     */
    public void stop() throws TaskWouldDeadlockException; 

    /**
     * Signal to task that it should stop processing. Causes task 
     * thread to cycle out of the processing loop and
     * in the case of BasicInOutTask send a message to output queue
     * to stop processing to be released from the dequeue operation.
     * Any other thread currently waiting in an 
     * dequeue operation will not be woken up.
     * @see stop
     * @see shutdown
     */
    public void notifyStop() throws TaskWouldDeadlockException; 
    
    /**
     * @return a <code>thread</code> for the task or null. It is the task's
     * responsibility to call task.initialize(context) before
     * using the thread.
     */
    public Thread createTaskThread();


    /**
     * Wait until the shutdown() method is called.
     * @throws InterruptedException if the current thread is interrupted
     *    while waiting.
     */
    public void waitUntilShutdown()
        throws InterruptedException;


}
