package com.garrefen.task;

import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultAdapter;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskResult;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.TaskState;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.WFProcess;
import com.garrefen.repository.Repository;
import com.garrefen.server.Server;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.Reflection;
import com.garrefen.util.Util;
import com.garrefen.util.XmlUtil;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs background tasks. launchTask makes a TaskInstance from a
 * TaskTemplate, stores it and runs the executor its TaskDefinition
 * names, in the caller's thread (sync mode) or a thread of its own.
 * The instance keeps the state, the result and the variables of the
 * run; large outputs go to TaskResult objects ("extended results").
 * Tasks can be suspended, resumed, terminated and deleted. The
 * Scheduler thread launches scheduled tasks and wakes waiting ones;
 * it starts with the task manager unless task.scheduler.suspended is
 * set.
 */
public class TaskManager {

    public static final String code_id =
        "$Id: TaskManager.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.task.TaskManager";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** The name under which the task manager writes to the repository. */
    public static final String USER = "Scheduler";

    /** Task variable holding the TaskEvents of the task. */
    public static final String VAR_EVENTS = "taskEvents";

    /** Running tasks: task id -> TaskContext. */
    final Map _running = new HashMap();

    Scheduler _scheduler;
    boolean _trace;

    public TaskManager() throws GarrefenException {
        if (!GarrefenProperties.getBoolean("task.scheduler.suspended", false))
            startScheduler();
    }

    Server getServer() throws GarrefenException {
        return Server.getServer();
    }

    Repository getRepository() throws GarrefenException {
        return getServer().getRepository();
    }

    ObjectCache getCache() throws GarrefenException {
        return getServer().getCache();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Launching and running
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Starts a task as the template describes it: its definition,
     * name, subject or owner, variables and mode. Returns the instance,
     * finished when the task ran in sync mode.
     */
    public TaskInstance launchTask(TaskTemplate tt) throws GarrefenException {
        final String METHOD = "launchTask";
        TRACE.entry1(METHOD);
        TaskDefinition def = getDefinition(tt);
        String execName = def.getExecutor();
        if (execName == null)
            throw new GarrefenException(new Message("Task definition " + def.getName() + " names no executor"));
        Executor executor = (Executor)Reflection.instantiate(execName);

        TaskInstance task = new TaskInstance();
        String name = tt.getTaskName();
        if (name == null)
            name = def.getName();
        task.setName(getFreeName(name, def.getResultOption()));
        task.setDefinition(def);
        task.setDescription(tt.getDescription() != null ? tt.getDescription() : def.getDescription());
        task.setSubtype(tt.getSubtype() != null ? tt.getSubtype() : def.getSubtype());
        Subject subject = tt.getSubject();
        if (subject != null)
            task.setSubject(subject.toXml());
        String owner = tt.getOwner();
        if (owner == null && subject != null)
            owner = subject.getName();
        task.setOwner(owner);
        if (tt.getVariables() != null)
            task.setVariables(new GenericObject(tt.getVariables()));
        if (_trace)
            task.setVariable(WFProcess.VAR_TRACE, "true");
        task.setTrackingId(tt.getTrackingId());
        task.setResultLimit(def.getResultLimit());
        task.setHost(Util.getServerId());
        task.setState(TaskState.EXECUTING);
        task.setStartDate(new Date());
        task.getResult();
        getRepository().add(task, USER);
        changed(task);
        task.setCache(getCache());

        TaskDefinition.ExecMode mode = tt.getExecMode();
        if (mode == null || TaskDefinition.ExecMode.DEFAULT.equals(mode))
            mode = def.getExecMode();
        start(task, executor, TaskDefinition.ExecMode.SYNC.equals(mode));
        TRACE.exit1(METHOD);
        return task;
    }

    TaskDefinition getDefinition(TaskTemplate tt) throws GarrefenException {
        TaskDefinition def = null;
        ObjectRef ref = tt.getDefinitionRef();
        if (ref == null)
            throw new com.garrefen.util.InternalError("No Task Definition");
        // An unsaved definition comes resolved in the reference.
        if (ref.getObject() instanceof TaskDefinition)
            def = (TaskDefinition)ref.getObject();
        if (def == null)
            def = (TaskDefinition)getCache().getObject(Type.TASK_DEFINITION, ref.getIdOrName());
        return def;
    }

    /**
     * A name for a new task. A finished task of that name makes room;
     * one still going is an error, unless the definition asks for a
     * new name (rename) or for the old task to end (terminate).
     */
    String getFreeName(String name, TaskSchedule.ResultOption option) throws GarrefenException {
        Repository repo = getRepository();
        TaskInstance old = (TaskInstance)repo.getIfExists(Type.TASK_INSTANCE, name);
        if (old == null)
            return name;
        if (TaskSchedule.ResultOption.RENAME.equals(option)) {
            String free = name;
            for (int i = 1; repo.getIfExists(Type.TASK_INSTANCE, free) != null; i++)
                free = name + " (" + i + ")";
            return free;
        }
        if (!old.isFinished()) {
            if (!TaskSchedule.ResultOption.TERMINATE.equals(option))
                throw new GarrefenException(new Message("Task " + name + " is still running"));
            terminateTask(old.getId(), USER);
        }
        deleteTask(old.getId(), USER);
        return name;
    }

    void start(final TaskInstance task, final Executor executor, boolean sync) throws GarrefenException {
        final TaskContext context = new TaskContext(this, task, executor);
        synchronized (_running) {
            _running.put(task.getId(), context);
        }
        if (sync) {
            run(context);
        }
        else {
            Thread t = new Thread("Task " + task.getName()) {
                public void run() {
                    try {
                        TaskManager.this.run(context);
                    }
                    catch (GarrefenException e) {
                        TRACE.caught1("start", e);
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }
    }

    void run(TaskContext context) throws GarrefenException {
        TaskInstance task = context.getTask();
        Executor executor = context.getExecutor();
        long start = System.currentTimeMillis();
        try {
            executor.execute(context, task);
        }
        catch (Throwable t) {
            TRACE.caught1("run", t);
            task.getResult().addException(t);
        }
        synchronized (_running) {
            try {
                task.setExecutionTime(task.getExecutionTime() + (int)((System.currentTimeMillis() - start) / 1000));
                if (executor.isTerminateRequested()) {
                    task.setTerminated(true);
                    task.setState(TaskState.FINISHED);
                }
                else if (context.isWaiting() || executor.isSuspendRequested()) {
                    task.setState(TaskState.SUSPENDED);
                }
                else {
                    task.setState(TaskState.FINISHED);
                }
                saveTask(task);
            }
            finally {
                _running.remove(task.getId());
            }
        }
    }

    /** The context of a task running now, null when it does not run. */
    public TaskContext getRunningTask(String id) {
        synchronized (_running) {
            return (TaskContext)_running.get(id);
        }
    }

    /** Stores a task as it is; no lock needed or taken. */
    public void saveTask(TaskInstance task) throws GarrefenException {
        getRepository().set(task, USER);
        changed(task);
    }

    void changed(PersistentObject obj) throws GarrefenException {
        getCache().decacheObject(obj.getType(), obj.getId());
        getServer().bumpCacheConsistencyNumber(obj.getType());
    }

    /** Stores a result as the next TaskResult of the task. */
    public void addExtendedResult(TaskInstance task, GarrefenResult result) throws GarrefenException {
        Repository repo = getRepository();
        int seq = repo.count(Type.TASK_RESULT, TaskResult.forTask(task));
        TaskResult tr = new TaskResult(task, seq);
        tr.setName(TaskResult.getName(task, seq));
        tr.setResult(result);
        repo.add(tr, USER);
        getServer().bumpCacheConsistencyNumber(Type.TASK_RESULT);
        task.hasExtendedResult(true);
    }

    TaskInstance getTask(String idOrName) throws GarrefenException {
        TaskInstance task = (TaskInstance)getRepository().get(Type.TASK_INSTANCE, idOrName);
        task.setCache(getCache());
        return task;
    }

    void addEvent(TaskInstance task, String event, String user) {
        Object events = task.getVariable(VAR_EVENTS);
        List list = (events instanceof List) ? (List)events : new ArrayList();
        list.add(new TaskEvent(event, user));
        task.setVariable(VAR_EVENTS, list);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Control
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Suspends a task: a running one is asked to stop where it can go on
     * later; a waiting one stays suspended until it is resumed.
     */
    public void suspendTask(String idOrName, String user) throws GarrefenException {
        synchronized (_running) {
            TaskInstance task = getTask(idOrName);
            TaskDefinition def = task.getDefinition();
            if (def != null && !def.isSuspendable())
                throw new GarrefenException(new Message("Task " + task.getName() + " cannot be suspended"));
            if (task.isFinished())
                return;
            TaskContext running = getRunningTask(task.getId());
            if (running != null) {
                running.getTask().setRequestedState(TaskState.SUSPENDED);
                addEvent(running.getTask(), TaskEvent.SUSPEND, user);
                running.getExecutor().requestSuspend();
            }
            else {
                task.setRequestedState(TaskState.SUSPENDED);
                task.setState(TaskState.SUSPENDED);
                addEvent(task, TaskEvent.SUSPEND, user);
                saveTask(task);
            }
        }
    }

    /** Runs a suspended task again. */
    public void resumeTask(String idOrName, String user) throws GarrefenException {
        TaskInstance task = getTask(idOrName);
        if (task.getState() != TaskState.SUSPENDED || getRunningTask(task.getId()) != null)
            return;
        task.setRequestedState(null);
        addEvent(task, TaskEvent.RESUME, user);
        restart(task);
    }

    /**
     * Runs a waiting task again (its event came or its time is up),
     * unless someone suspended it.
     */
    public void wakeTask(String idOrName) throws GarrefenException {
        TaskInstance task = getTask(idOrName);
        if (task.getState() != TaskState.SUSPENDED || task.getRequestedState() == TaskState.SUSPENDED
            || getRunningTask(task.getId()) != null)
            return;
        restart(task);
    }

    void restart(TaskInstance task) throws GarrefenException {
        TaskDefinition def = task.getDefinition();
        if (def == null)
            throw new ItemNotFound(Type.TASK_DEFINITION.getName() + ":" + task.getDefinitionRef());
        Executor executor = (Executor)Reflection.instantiate(def.getExecutor());
        task.setResumeDate(null);
        task.setState(TaskState.EXECUTING);
        saveTask(task);
        start(task, executor, def.isSyncExecution());
    }

    /**
     * Ends a task: a running one is asked to stop; one that waits ends
     * now, and its open work items go.
     */
    public void terminateTask(String idOrName, String user) throws GarrefenException {
        synchronized (_running) {
            TaskInstance task = getTask(idOrName);
            if (task.isFinished())
                return;
            TaskContext running = getRunningTask(task.getId());
            if (running != null) {
                addEvent(running.getTask(), TaskEvent.TERMINATE, user);
                running.getExecutor().requestTerminate();
            }
            else {
                addEvent(task, TaskEvent.TERMINATE, user);
                task.setTerminated(true);
                task.setState(TaskState.FINISHED);
                task.getResult().addMessage(new Message("Task terminated by " + user));
                removeWorkItems(task.getId());
                saveTask(task);
            }
        }
    }

    /** Deletes a task with its extended results and work items. */
    public void deleteTask(String idOrName, String user) throws GarrefenException {
        Repository repo = getRepository();
        TaskInstance task = getTask(idOrName);
        TaskContext running = getRunningTask(task.getId());
        if (running != null)
            running.getExecutor().requestTerminate();
        repo.nuke(Type.TASK_RESULT, TaskResult.forTask(task), USER);
        removeWorkItems(task.getId());
        repo.delete(Type.TASK_INSTANCE, task.getId(), user);
        getCache().deleteObject(Type.TASK_INSTANCE, task.getId());
        getServer().bumpCacheConsistencyNumber(Type.TASK_RESULT);
        getServer().bumpCacheConsistencyNumber(Type.TASK_INSTANCE);
    }

    void removeWorkItems(String taskId) throws GarrefenException {
        AttributeCondition[] conds = {
            new AttributeCondition(Attribute.TASKID, AttributeCondition.Operator.EQ, taskId)
        };
        getRepository().nuke(Type.WORK_ITEM, conds, USER);
        getServer().bumpCacheConsistencyNumber(Type.WORK_ITEM);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Queries
    //
    //////////////////////////////////////////////////////////////////////

    /** The tasks in a state, of an owner, of a name (each null: any). */
    public QueryResult getTaskInstances(TaskState state, String user, String name) throws GarrefenException {
        List conds = new ArrayList();
        if (state != null)
            conds.add(new AttributeCondition(Attribute.STATE, AttributeCondition.Operator.EQ, state.toString()));
        if (user != null)
            conds.add(new AttributeCondition(Attribute.OWNER, AttributeCondition.Operator.EQ, user));
        if (name != null)
            conds.add(new AttributeCondition(Attribute.NAME, AttributeCondition.Operator.EQ, name));
        AttributeCondition[] array = (AttributeCondition[])conds.toArray(new AttributeCondition[conds.size()]);
        return new QueryResultAdapter(getRepository().list(Type.TASK_INSTANCE, array));
    }

    /**
     * The extended results of a task in sequence order. Options:
     * justListThem (summaries only), fromSequence and toSequence.
     */
    public RepositoryResult getExtendedResult(String idOrName, Map options) throws GarrefenException {
        TaskInstance task = getTask(idOrName);
        boolean list = options != null && Util.getBoolean(options.get(TaskResult.JUST_LIST_THEM));
        int from = getSequence(options, TaskResult.FROM_SEQUENCE);
        int to = getSequence(options, TaskResult.TO_SEQUENCE);
        AttributeCondition[] conds = TaskResult.forTask(task);
        RepositoryResult rr = list ? getRepository().list(Type.TASK_RESULT, conds)
                                   : getRepository().get(Type.TASK_RESULT, conds);
        rr.sort(new Attribute[] { Attribute.NAME });
        if (from >= 0 || to >= 0) {
            for (int i = rr.getRowCount() - 1; i >= 0; i--) {
                String rname = rr.get(i).getName();
                int seq = Util.atoi(rname.substring(rname.lastIndexOf('#') + 1).trim());
                if ((from >= 0 && seq < from) || (to >= 0 && seq > to))
                    rr.remove(i);
            }
        }
        rr.resetIteration();
        return rr;
    }

    static int getSequence(Map options, String name) {
        Object o = (options != null) ? options.get(name) : null;
        return (o != null) ? Util.getInt(o) : -1;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Scheduler
    //
    //////////////////////////////////////////////////////////////////////

    synchronized Scheduler getScheduler() {
        if (_scheduler == null || _scheduler.isStopped())
            _scheduler = Scheduler.getScheduler(this);
        return _scheduler;
    }

    /** Starts the scheduler thread (again). */
    public synchronized void startScheduler() {
        Scheduler s = getScheduler();
        if (!s.isAlive())
            s.start();
    }

    /** Stops the scheduler thread; runScheduler still runs cycles. */
    public synchronized void stopScheduler() {
        if (_scheduler != null && _scheduler.isAlive())
            _scheduler.stopScheduler();
    }

    /** Runs one scheduler cycle now, in this thread. */
    public void runScheduler() throws GarrefenException {
        getScheduler().cycle();
    }

    /** Runs scheduler cycles in this thread for the given milliseconds. */
    public void runScheduler(long runtime) throws GarrefenException {
        long end = System.currentTimeMillis() + runtime;
        Scheduler s = getScheduler();
        while (true) {
            s.cycle();
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                break;
            try {
                Thread.sleep(Math.min(left, s.getCycleTime() * 1000L));
            }
            catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * The seconds between scheduler cycles for tasks of a state: ready
     * (scheduled tasks to launch) and suspended (waiting tasks to wake).
     */
    public void setSchedulerCycleTime(TaskState state, int seconds) {
        getScheduler().setCycleTime(state, seconds);
    }

    public void restoreSchedulerCycleTimes() {
        getScheduler().restoreCycleTimes();
    }

    /** Traces the processes of the tasks launched from now on. */
    public void setTrace(boolean trace) {
        _trace = trace;
    }

    /** Adds a status report section on the scheduler and running tasks. */
    public void getStatus(StringBuffer sb) {
        sb.append("<section>\n<title>Task Manager</title>\n<pre>\n");
        StringBuffer status = new StringBuffer();
        getScheduler().getStatus(status);
        sb.append("Scheduler: ").append(XmlUtil.escape(status.toString())).append('\n');
        synchronized (_running) {
            sb.append("Running tasks: ").append(_running.size()).append('\n');
            java.util.Iterator it = _running.values().iterator();
            while (it.hasNext()) {
                TaskInstance task = ((TaskContext)it.next()).getTask();
                sb.append("  ").append(XmlUtil.escape(task.getName())).append(" (").append(task.getId()).append(")\n");
            }
        }
        sb.append("</pre>\n</section>\n");
    }
}
