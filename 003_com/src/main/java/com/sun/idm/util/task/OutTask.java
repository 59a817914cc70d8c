/*
 * A Task that additionally hands out a Queue through getInQueue.
 */
package com.sun.idm.util.task;

public interface OutTask extends Task {

    public static final String code_id =
        "$Id: OutTask.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    public Queue getInQueue();
}
