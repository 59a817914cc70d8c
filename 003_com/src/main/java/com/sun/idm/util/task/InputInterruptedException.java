/*
 * Checked TaskException in the throws clause of inputOperation, as in RandomizedPeriodicTask,
 * whose own version always returns an object.
 */
package com.sun.idm.util.task;

public class InputInterruptedException extends TaskException {

    public static final String code_id =
        "$Id: InputInterruptedException.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    public InputInterruptedException() {
        super();
    }

    public InputInterruptedException(String message) {
        super(message);
    }
}
