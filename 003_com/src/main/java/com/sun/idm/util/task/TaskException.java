/*
 * Checked base for this package's queue and lookup exceptions; TaskWouldDeadlockException extends
 * RuntimeException instead.
 */
package com.sun.idm.util.task;

public class TaskException extends Exception {

    public static final String code_id =
        "$Id: TaskException.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    public TaskException() {
        super();
    }

    public TaskException(String message) {
        super(message);
    }
}
