package com.garrefen.task;

import com.garrefen.object.TaskInstance;
import com.garrefen.util.GarrefenException;

/**
 * The code that does the work of a task. A TaskDefinition names its
 * executor class; the TaskManager makes one executor per run and calls
 * execute. Long executors look at isTerminateRequested (and, when they
 * can stop and go on later, isSuspendRequested) now and then.
 */
public abstract class Executor {

    public static final String code_id =
        "$Id: Executor.java,v 1.1 2026/12/17 devuser Exp $";

    private volatile boolean _terminate;
    private volatile boolean _suspend;

    public Executor() {
    }

    /**
     * Does the work. Results go into task.getResult(); an executor that
     * leaves the task waiting calls context.setWaiting.
     */
    public abstract void execute(TaskContext context, TaskInstance task) throws GarrefenException;

    /** Asks the executor to stop as soon as it can. */
    public void requestTerminate() {
        _terminate = true;
    }

    public boolean isTerminateRequested() {
        return _terminate;
    }

    /** Asks the executor to stop where it can go on from later. */
    public void requestSuspend() {
        _suspend = true;
    }

    public boolean isSuspendRequested() {
        return _suspend;
    }
}
