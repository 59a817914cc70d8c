package com.sun.idm.util.task;

/**
 * This exception is typically thrown when an operation can not complete
 * if it is performed in the same thread as the task. 	
 */
public class TaskWouldDeadlockException extends RuntimeException {

    public static final String code_id =
        "$Id: TaskWouldDeadlockException.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    /**
     * Unchecked, so lifecycle methods can throw it without callers declaring it.
     */
    public TaskWouldDeadlockException() {
        super();
    }

    public TaskWouldDeadlockException(String message) {
        super(message);
    }
}
