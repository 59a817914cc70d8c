package com.sun.idm.util.task;

/**
 *  Instances of this object are created only for new tasks. The
 *  thread can be used to run the first new task.
 */
public class TaskThread extends Thread {

    public static final String code_id =
        "$Id: TaskThread.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    private Task m_task;
        
    /**
     * Package-private: created only within this package.
     */
    TaskThread(Task task) {
    
      // The task is the Runnable, and its name becomes the thread name.
      super(task,task.getTaskName());
      // Daemon, so a running task never keeps the JVM alive by itself.
      setDaemon(true);
      m_task=task;
    }
    
    public Task getTask() {
      return m_task;
    }

}
