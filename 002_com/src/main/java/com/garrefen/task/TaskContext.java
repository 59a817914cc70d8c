package com.garrefen.task;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskInstance;
import com.garrefen.server.InternalSession;
import com.garrefen.server.Server;
import com.garrefen.util.GarrefenException;

import java.util.Date;

/**
 * What a running executor gets besides its task: a context acting as
 * the task's subject, a way to save the task while it runs, to add
 * extended results, and to leave the task waiting for an event (a work
 * item) or a time.
 */
public class TaskContext {

    public static final String code_id =
        "$Id: TaskContext.java,v 1.1 2026/12/17 devuser Exp $";

    TaskManager _manager;
    TaskInstance _task;
    Executor _executor;
    InternalSession _context;
    boolean _waiting;

    TaskContext(TaskManager manager, TaskInstance task, Executor executor) {
        _manager = manager;
        _task = task;
        _executor = executor;
    }

    public TaskManager getTaskManager() {
        return _manager;
    }

    public TaskInstance getTask() {
        return _task;
    }

    public Executor getExecutor() {
        return _executor;
    }

    /** The server context with the rights of the task's subject. */
    public LighthouseContext getLighthouseContext() throws GarrefenException {
        if (_context == null) {
            Subject subject = _task.getSubjectObject();
            _context = new InternalSession(Server.getServer(), subject, null);
        }
        return _context;
    }

    /** Stores the task as it is now, so others see its progress. */
    public void checkpoint() throws GarrefenException {
        _manager.saveTask(_task);
    }

    /**
     * Stores a result of the task as a TaskResult of its own (large
     * tasks such as reports keep their output there).
     */
    public void addExtendedResult(GarrefenResult result) throws GarrefenException {
        _manager.addExtendedResult(_task, result);
    }

    /**
     * The task is not done when execute returns: it waits for an event,
     * or until the date (null: no time limit), and runs again then.
     */
    public void setWaiting(Date resume) {
        _waiting = true;
        _task.setResumeDate(resume);
    }

    public boolean isWaiting() {
        return _waiting;
    }
}
