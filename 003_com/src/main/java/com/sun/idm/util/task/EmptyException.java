/*
 * Checked exception that Queue.deQueueNoWait declares for an empty queue, instead of blocking like
 * deQueueWait.
 */
package com.sun.idm.util.task;

public class EmptyException extends TaskException {

    public static final String code_id =
        "$Id: EmptyException.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    public EmptyException() {
        super();
    }

    public EmptyException(String message) {
        super(message);
    }
}
