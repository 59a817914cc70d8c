/*
 * Picks which resources this server must reconcile now and runs them one after another, then parks
 * the task until the earliest next schedule time. It reads the stored policies once per run and
 * resolves each resource's mode, server list and schedules through that resource's scopes. The due
 * resources are reconciled in a single pass. Progress goes into a "workload" object that stays
 * inside the task result. The static start method either wakes the existing unfinished task or
 * launches a new one.
 */
package com.garrefen.recon;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Resource;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.server.Server;
import com.garrefen.task.Executor;
import com.garrefen.task.TaskContext;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The reconciler of a server (the task "Reconciler:&lt;server&gt;"): it
 * reconciles the resources whose policy has them reconciled on this
 * server when their schedule comes (one never reconciled at once), the
 * full schedule, or in mode "both" also the incremental one; then it waits
 * until the next time one is due. Its result "workload" tells what it
 * does.
 */
public class Reconciler extends Executor {

    public static final String code_id =
        "$Id: Reconciler.java,v 1.1 2026/12/17 devuser Exp $";

    /** The stored definition of the reconciler tasks. */
    public static final String DEFINITION = "Reconciler";

    /**
     * Each policy lookup returns an array, and only its first element is used as the setting. The
     * list of due resources is built in full before any launch, so reconciling one resource does
     * not change which others are chosen in this run.
     */
    public void execute(TaskContext context, TaskInstance task) throws GarrefenException {
        LighthouseContext lh = context.getLighthouseContext();
        Date now = new Date();
        Date next = null;
        Map stored = ReconPolicy.load(lh);
        List due = new ArrayList();
        List resources = lh.getCache().getObjects(Type.RESOURCE);
        for (int i = 0; resources != null && i < resources.size(); i++) {
            Resource res = (Resource)resources.get(i);
            List scopes = ReconPolicy.getScopes(res);
            // A resource with no mode, mode "none", or a server list that excludes this server is
            // skipped. It also adds nothing to the wake-up time.
            String mode = Util.toString(ReconPolicy.lookup(stored, scopes, ReconPolicy.RECONCILE_MODE)[0]);
            if (mode == null || "none".equalsIgnoreCase(mode) || !runsHere(ReconPolicy.lookup(stored, scopes, ReconPolicy.RECONCILE_SERVER)[0]))
                continue;
            GenericObject full = (GenericObject)ReconPolicy.lookup(stored, scopes, ReconPolicy.FULL_SCHEDULE)[0];
            GenericObject incremental = "both".equalsIgnoreCase(mode)
                ? (GenericObject)ReconPolicy.lookup(stored, scopes, ReconPolicy.INCREMENTAL_SCHEDULE)[0] : null;
            long last = res.getReconcileTime();
            // Full wins over incremental. A resource never reconciled (time 0) always gets a full
            // run. For example, last 01:00, a daily full schedule at 02:00 and now 03:00 give a
            // next time of 02:00, which is not after now, so the run is full.
            if (last == 0 || !ReconPolicy.getNextTime(full, new Date(last)).after(now))
                due.add(new Object[] { res, ReconTask.MODE_FULL });
            else if (incremental != null && !ReconPolicy.getNextTime(incremental, new Date(last)).after(now))
                due.add(new Object[] { res, ReconTask.MODE_INCREMENTAL });
            // The wake-up time is taken from now rather than from the last reconcile, so it is the
            // next schedule point still ahead, across all qualifying resources.
            next = earliest(next, ReconPolicy.getNextTime(full, now));
            if (incremental != null)
                next = earliest(next, ReconPolicy.getNextTime(incremental, now));
        }

        GenericObject workload = new GenericObject();
        workload.put("resourcePool.pendingResources", due.size());
        workload.put("resourcePool.minimumThreads", 1);
        workload.put("resourcePool.maximumThreads", 1);
        workload.put("workPool.minimumThreads", 1);
        workload.put("workPool.maximumThreads", 1);
        GarrefenResult result = task.getResult();
        result.setNamedResult("workload", "data", workload);
        // Resources run one at a time. A terminate request stops the loop before the next launch
        // but not during a running one.
        for (int i = 0; i < due.size() && !isTerminateRequested(); i++) {
            Object[] run = (Object[])due.get(i);
            Resource res = (Resource)run[0];
            List active = new ArrayList();
            GenericObject thread = new GenericObject();
            thread.put("resource", res.getName());
            thread.put("mode", run[1]);
            active.add(thread);
            workload.put("resourcePool.activeThreads", active);
            // The pending count excludes the current resource: with 3 due, it reads 2, then 1,
            // then 0.
            workload.put("resourcePool.pendingResources", due.size() - i - 1);
            context.checkpoint();
            try {
                ReconTask.launch(task.getSubjectObject(), res, (String)run[1], null, true);
            }
            catch (GarrefenException e) {
                result.addError(new Message(res.getName() + ": " + e.getMessage()));
            }
        }
        workload.remove("resourcePool.activeThreads");
        // If no resource qualified, next stays null and the task sets no waiting time.
        if (next != null && !isTerminateRequested())
            context.setWaiting(next);
    }

    /**
     * The first argument may be null and the second must not be, since b.before is called on it.
     * For example, a = 10:00 and b = 09:00 gives 09:00.
     */
    static Date earliest(Date a, Date b) {
        return (a == null || b.before(a)) ? b : a;
    }

    /** Whether the servers a policy names take in this one. */
    static boolean runsHere(Object servers) {
        // A missing value, a non-list value or an empty list counts as every server.
        if (!(servers instanceof List) || ((List)servers).isEmpty())
            return true;
        List list = (List)servers;
        return list.contains("AnyServer") || list.contains(Util.getServerId());
    }

    /**
     * Starts the reconciler of this server, or has the waiting one look at
     * the policies again now; returns its task.
     */
    public static TaskInstance start(LighthouseContext ctx) throws GarrefenException {
        String name = ReconTask.getTaskName(Util.getServerId());
        TaskInstance task = (TaskInstance)ctx.getObjectIfExists(Type.TASK_INSTANCE, name);
        // Only one reconciler task per server is kept: a live one is woken instead of launched
        // again.
        if (task != null && !task.isFinished()) {
            Server.getServer().getTaskManager().wakeTask(task.getId());
            return task;
        }
        TaskDefinition def = (TaskDefinition)ctx.getObjectIfExists(Type.TASK_DEFINITION, DEFINITION);
        // The definition is created on first use and then read back after checkin, so the template
        // uses the stored copy.
        if (def == null) {
            def = new TaskDefinition();
            def.setName(DEFINITION);
            def.setExecutor(Reconciler.class.getName());
            def.setExecMode(TaskDefinition.ExecMode.ASYNC);
            ctx.checkinObject(def, null);
            def = (TaskDefinition)ctx.getObject(Type.TASK_DEFINITION, DEFINITION);
        }
        TaskTemplate tt = new TaskTemplate();
        tt.setDefinition(def);
        tt.setTaskName(name);
        tt.setSubject(ctx.getSubject());
        tt.setExecMode(TaskDefinition.ExecMode.ASYNC);
        return Server.getServer().getTaskManager().launchTask(tt);
    }
}
