/*
 * Runs a daemon thread that repeats a cycle until stopped. Each cycle launches the task schedules
 * whose start date has come, has the workflow process completed work items, and then wakes
 * suspended tasks whose resume date has passed. A schedule that fires is moved to its next start
 * and saved before its task is launched. The pause between cycles is the shortest of the
 * configured time and any per-state times, and changing those times wakes the waiting thread. One
 * instance is kept in a static field for the current task manager.
 */
package com.garrefen.task;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.TaskState;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.server.Server;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.Util;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The task scheduler thread. Each cycle launches the TaskSchedules
 * whose time has come (and moves them to their next time), wakes the
 * waiting tasks whose resume date has passed or whose work items were
 * completed. The task manager starts the thread unless
 * task.scheduler.suspended is set; runScheduler runs a cycle anyway.
 */
public class Scheduler extends Thread {

    public static final String code_id =
        "$Id: Scheduler.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.task.Scheduler";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** Default seconds between cycles. */
    public static final int DEFAULT_CYCLE_TIME = 60;

    /**
     * Replaced by getScheduler when a different manager asks or when the held instance has been
     * stopped.
     */
    private static Scheduler _scheduler;

    TaskManager _manager;
    Map _cycleTimes = new HashMap();
    /**
     * Volatile because run reads it in its loop test without holding the lock.
     */
    volatile boolean _stop;
    int _cycles;
    Date _lastCycle;

    Scheduler(TaskManager manager) {
        super("Scheduler");
        // A daemon thread does not keep the JVM running on its own.
        setDaemon(true);
        _manager = manager;
    }

    /**
     * The scheduler of the task manager; with null, the scheduler there
     * is (null when none was made).
     */
    public static synchronized Scheduler getScheduler(TaskManager manager) {
        // A stopped instance would leave its run loop at once, so a fresh one is made. A null
        // manager only reads the field and never makes one.
        if (manager != null && (_scheduler == null || _scheduler._manager != manager || _scheduler.isStopped()))
            _scheduler = new Scheduler(manager);
        return _scheduler;
    }

    boolean isStopped() {
        return _stop;
    }

    /** Ends the thread after the cycle it is in. */
    public synchronized void stopScheduler() {
        _stop = true;
        // Wakes run out of its wait, so the thread ends without sitting out the rest of the cycle
        // time.
        notifyAll();
    }

    public void run() {
        while (!_stop) {
            try {
                cycle();
            }
            catch (Throwable t) {
                // Any failure, even an Error, is traced and the loop goes on, so one bad cycle
                // does not end the thread.
                TRACE.caught1("run", t);
            }
            synchronized (this) {
                try {
                    // Tested under the same lock stopScheduler takes, so a stop made between cycle
                    // and wait is not missed.
                    if (!_stop)
                        wait(getCycleTime() * 1000L);
                }
                catch (InterruptedException e) {
                    // An interrupt ends the thread just as stopScheduler does.
                    _stop = true;
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Cycle
    //
    //////////////////////////////////////////////////////////////////////

    /** One round: due schedules, work items, waiting tasks. */
    public synchronized void cycle() throws GarrefenException {
        final String METHOD = "cycle";
        TRACE.entry1(METHOD);
        // One timestamp serves both schedules and waiting tasks, so both are judged against the
        // same moment.
        Date now = new Date();
        launchDueSchedules(now);
        Server.getServer().getWorkflow().processCompletedWorkItems();
        wakeWaitingTasks(now);
        _cycles++;
        _lastCycle = now;
        TRACE.exit1(METHOD);
    }

    void launchDueSchedules(Date now) throws GarrefenException {
        Repository repo = Server.getServer().getRepository();
        boolean noDaemons = GarrefenProperties.getBoolean("task.scheduler.disable.daemon", false);
        RepositoryResult rr = repo.get(Type.TASK_SCHEDULE);
        while (rr.hasNext()) {
            TaskSchedule sched = (TaskSchedule)rr.next().getObject();
            Date start = sched.getStartDate();
            // Skipped are disabled schedules, schedules with no start or a future start, and
            // daemon schedules when daemons are turned off by property.
            if (sched.isDisabled() || start == null || start.after(now) || (noDaemons && sched.isDaemon()))
                continue;
            // A schedule given no hosts has TaskSchedule.ANY_HOST.
            List hosts = sched.getHosts();
            // An empty list or ANY_HOST lets any server run the schedule; otherwise this server's
            // id must be listed.
            if (hosts != null && hosts.size() > 0 && !hosts.equals(TaskSchedule.ANY_HOST)
                && !hosts.contains(Util.getServerId()))
                continue;
            sched.setCache(Server.getServer().getCache());
            try {
                TaskTemplate tt = new TaskTemplate(sched);
                if (tt.getTaskName() == null)
                    tt.setTaskName(sched.getName());
                if (tt.getSubject() == null)
                    tt.setOwner(TaskManager.USER);
                // Advanced and saved before the launch, so a launch that throws does not refire
                // the same time on the next cycle.
                reschedule(sched, now);
                repo.set(sched, TaskManager.USER);
                Server.getServer().bumpCacheConsistencyNumber(Type.TASK_SCHEDULE);
                TaskInstance task = _manager.launchTask(tt);
                task.setScheduleRef(new com.garrefen.object.ObjectRef(sched));
                if (task.isFinished())
                    _manager.saveTask(task);
            }
            catch (GarrefenException e) {
                TRACE.caught1("launchDueSchedules", e);
            }
        }
    }

    /**
     * Counts the run and moves the start to the next time; a schedule
     * without repetition is disabled.
     */
    void reschedule(TaskSchedule sched, Date now) {
        // The run is counted even when the schedule is disabled just below.
        sched.setExecutionCount(sched.getExecutionCount() + 1);
        int count = sched.getRepetitionCount();
        TaskSchedule.RepetitionUnit unit = sched.getRepetitionUnit();
        // A count of zero or less, or no unit, makes a one-shot schedule that is disabled after
        // firing.
        if (count <= 0 || unit == null) {
            sched.setDisabled(true);
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(sched.getStartDate());
        // Without skipping, the start moves one step even if it is still past, so later cycles
        // catch up on each missed time. With skipping it steps until after now. Example: start
        // 10:00, every 15 minutes, now 10:40 gives 10:15, 10:30, 10:45, and 10:45 is kept.
        do {
            // WEEK maps to DAY_OF_MONTH in getField, so its count is multiplied by seven days.
            cal.add(getField(unit), (unit == TaskSchedule.RepetitionUnit.WEEK) ? count * 7 : count);
        } while (sched.doSkipMissedTimes() && !cal.getTime().after(now));
        sched.setStartDate(cal.getTime());
    }

    static int getField(TaskSchedule.RepetitionUnit unit) {
        if (unit == TaskSchedule.RepetitionUnit.SECOND)
            return Calendar.SECOND;
        if (unit == TaskSchedule.RepetitionUnit.MINUTE)
            return Calendar.MINUTE;
        if (unit == TaskSchedule.RepetitionUnit.HOUR)
            return Calendar.HOUR_OF_DAY;
        if (unit == TaskSchedule.RepetitionUnit.MONTH)
            return Calendar.MONTH;
        // DAY, WEEK and any other unit fall through to days.
        return Calendar.DAY_OF_MONTH;
    }

    /** Runs again the waiting tasks whose resume date has passed. */
    void wakeWaitingTasks(Date now) throws GarrefenException {
        // Only suspended tasks are read; their resume date is checked below.
        AttributeCondition[] conds = {
            new AttributeCondition(Attribute.STATE, AttributeCondition.Operator.EQ, TaskState.SUSPENDED.toString())
        };
        RepositoryResult rr = Server.getServer().getRepository().get(Type.TASK_INSTANCE, conds);
        while (rr.hasNext()) {
            TaskInstance task = (TaskInstance)rr.next().getObject();
            Date resume = task.getResumeDate();
            // A resume date equal to now counts as reached.
            if (resume != null && !resume.after(now)) {
                try {
                    _manager.wakeTask(task.getId());
                }
                catch (GarrefenException e) {
                    // A failed wake is traced, and the remaining tasks still get their turn.
                    TRACE.caught1("wakeWaitingTasks", e);
                }
            }
        }
    }

    /** Deletes the TaskResults whose task is gone. */
    public void cleanupOrphanTaskResults() throws GarrefenException {
        Repository repo = Server.getServer().getRepository();
        RepositoryResult rr = repo.list(Type.TASK_RESULT);
        while (rr.hasNext()) {
            RepositoryResult.Row row = rr.next();
            String taskId = com.garrefen.object.TaskResult.getParentTaskId(row.getName());
            // A result whose name yields no parent id is deleted, as is one whose task no longer
            // exists.
            if (taskId == null || repo.getIfExists(Type.TASK_INSTANCE, taskId) == null)
                repo.delete(Type.TASK_RESULT, row.getId(), TaskManager.USER);
        }
        // Bumped once after the whole pass, even when nothing was deleted.
        Server.getServer().bumpCacheConsistencyNumber(Type.TASK_RESULT);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Cycle times and status
    //
    //////////////////////////////////////////////////////////////////////

    synchronized void setCycleTime(TaskState state, int seconds) {
        // Stored per task state, and a later call for the same state replaces the earlier time.
        // notifyAll lets a waiting run loop pick up a shorter time at once.
        _cycleTimes.put(state, Integer.valueOf(seconds));
        notifyAll();
    }

    synchronized void restoreCycleTimes() {
        _cycleTimes.clear();
        notifyAll();
    }

    /** The shortest cycle time set, at least one second. */
    synchronized int getCycleTime() {
        // Example: with the property at 60 and per-state times of 30 and 5, the cycle is 5
        // seconds. Any result below 1 becomes 1, so run never calls wait with 0, which would wait
        // until notified.
        int time = GarrefenProperties.getInt("task.scheduler.cycleTime", DEFAULT_CYCLE_TIME);
        java.util.Iterator it = _cycleTimes.values().iterator();
        while (it.hasNext())
            time = Math.min(time, ((Integer)it.next()).intValue());
        return Math.max(time, 1);
    }

    public void getStatus(StringBuffer sb) {
        // isAlive is false before start and after run returns.
        sb.append(isAlive() ? "running" : "stopped");
        sb.append(", cycle time ").append(getCycleTime()).append("s, ");
        sb.append(_cycles).append(" cycles");
        if (_lastCycle != null)
            sb.append(", last ").append(Util.getCanonicalDateString(_lastCycle));
    }
}
