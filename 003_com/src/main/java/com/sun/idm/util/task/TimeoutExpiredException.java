/*
 * Checked TaskException from Queue.deQueueWait(long) when a positive timeout elapses with nothing
 * dequeued; zero or less waits indefinitely.
 */
package com.sun.idm.util.task;

public class TimeoutExpiredException extends TaskException {

    public static final String code_id =
        "$Id: TimeoutExpiredException.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    public TimeoutExpiredException() {
        super();
    }

    public TimeoutExpiredException(String message) {
        super(message);
    }
}
