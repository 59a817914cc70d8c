package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * If task information exists for a task and we attempt to launch it again,
 * not being aware that it has started the task previously, this exception
 * will be thrown.
 */
public class TaskExists extends GarrefenException
{
    public static final String code_id = "$Id: TaskExists.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public TaskExists(String taskName) {
        super(new Message("UI_TASKS_LAUNCH_ERROR", taskName));
    }

    public TaskExists(Message err) {
        super(err);
    }
}
