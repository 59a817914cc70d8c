/*
 * Checked TaskException thrown by TaskManager.getQueue and getTask when no queue or task carries
 * the requested name.
 */
package com.sun.idm.util.task;

public class ObjectNotFoundException extends TaskException {

    public static final String code_id =
        "$Id: ObjectNotFoundException.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    public ObjectNotFoundException() {
        super();
    }

    public ObjectNotFoundException(String message) {
        super(message);
    }
}
