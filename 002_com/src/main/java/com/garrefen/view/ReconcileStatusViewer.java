/*
 * Shows a resource's reconciliations as read from the task instances in the session cache.
 * getTasks keeps the tasks whose names start with the reconcile task prefix and whose resource
 * variable names this resource, then sorts them latest start first. checkoutView turns the first
 * task into the view through getResults and turns the rest into the history. getResults starts
 * from the task's status variable, then adds the name, the request time, the derived status, the
 * fatal errors and the statistics counts.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Account;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.recon.ReconTask;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The state of the reconciliations of a resource ("ReconcileStatus:&lt;resource
 * name or id&gt;"), read from its reconciler tasks: "status" (UNKNOWN
 * before any, PENDING or RUNNING while one goes, then COMPLETE or
 * CANCELLED), "requestedAt", "startedAt", "finishedAt", "reconcileMode",
 * the counts under "statistics", "errors.fatal" and "errors.warnings" of
 * the latest; with the option getHistory, "history" lists the same of
 * the reconciliations before it, latest first.
 */
public class ReconcileStatusViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ReconcileStatusViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Every response here gets a statistics.responses[id].performed entry in getResults, written
     * back as the int that getInt reads.
     */
    static final Account.Response[] RESPONSES = {
        Account.Response.CREATE_NEW_USER, Account.Response.LINK_ACCOUNT, Account.Response.UNLINK_ACCOUNT,
        Account.Response.CREATE_ACCOUNT, Account.Response.DELETE_ACCOUNT, Account.Response.DISABLE_ACCOUNT
    };

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException("A ReconcileStatus view needs a resource name");
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        Resource res = (Resource)session.getObject(Type.RESOURCE, name);
        // The VIEW right is checked on this resource itself, not on the resource type.
        session.checkPermission(res, Right.VIEW);
        List tasks = getTasks(session, res);
        // With no tasks the view is a new object with status UNKNOWN and no statistics; otherwise
        // it is the latest task's results.
        GenericObject view = (tasks.isEmpty()) ? new GenericObject() : getResults((TaskInstance)tasks.get(0));
        if (tasks.isEmpty())
            view.put("status", "UNKNOWN");
        view.put("resource", res.getName());
        // Index 0 is already the view, so the history starts at 1; with one task or none it is an
        // empty list.
        if (isTrue(options != null ? options.get("getHistory") : null)) {
            List history = new ArrayList();
            for (int i = 1; i < tasks.size(); i++)
                history.add(getResults((TaskInstance)tasks.get(i)));
            view.put("history", history);
        }
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw new GarrefenException("A ReconcileStatus view cannot be checked in");
    }

    /** The reconciler tasks of the resource, latest first. */
    static List getTasks(ViewMaster session, Resource res) throws GarrefenException {
        List tasks = new ArrayList();
        List all = session.getCache().getObjects(Type.TASK_INSTANCE);
        for (int i = 0; all != null && i < all.size(); i++) {
            TaskInstance task = (TaskInstance)all.get(i);
            // Tasks are matched on the resource's name, not its id, so the resource variable must
            // hold the name.
            if (task.getName().startsWith(ReconcileViewer.TASK_PREFIX)
                && res.getName().equals(task.getVariable(ReconTask.VAR_RESOURCE)))
                tasks.add(task);
        }
        // The order is reversed (db against da), so later starts come first: a task started at
        // 11:00 sorts before one started at 10:00. A task with no start date compares equal to any
        // other.
        Collections.sort(tasks, new Comparator() {
            public int compare(Object a, Object b) {
                Date da = ((TaskInstance)a).getStartDate();
                Date db = ((TaskInstance)b).getStartDate();
                return (db == null || da == null) ? 0 : db.compareTo(da);
            }
        });
        return tasks;
    }

    /** The results of one reconciliation. */
    static GenericObject getResults(TaskInstance task) {
        GenericObject results = new GenericObject();
        // The status variable, when it is a GenericObject, supplies the base keys such as
        // startedAt and the statistics that later steps read.
        Object status = task.getVariable(ReconTask.VAR_STATUS);
        if (status instanceof GenericObject)
            results.putAll((GenericObject)status);
        results.put("taskName", task.getName());
        // requestedAt is the task's start date; startedAt, when present, comes from the status
        // variable.
        results.put("requestedAt", task.getStartDate());
        // A mode in the status variable wins; the task's mode variable is used only when that is
        // absent.
        if (results.get("reconcileMode") == null)
            results.put("reconcileMode", task.getVariable(ReconTask.VAR_MODE));
        // An unfinished task is RUNNING once startedAt is set, else PENDING; a finished one is
        // CANCELLED if terminated, else COMPLETE.
        if (!task.isFinished())
            results.put("status", results.get("startedAt") != null ? "RUNNING" : "PENDING");
        else
            results.put("status", task.isTerminated() ? "CANCELLED" : "COMPLETE");
        GarrefenResult result = task.getResult();
        if (result != null && result.hasError()) {
            List fatal = new ArrayList();
            List errors = result.getErrorMessages();
            for (int i = 0; i < errors.size(); i++)
                fatal.add(((Message)errors.get(i)).getMessage((java.util.Locale)null));
            results.put("errors.fatal", fatal);
        }
        for (int i = 0; i < RESPONSES.length; i++) {
            String stat = "statistics.responses[" + RESPONSES[i].getId() + "]";
            results.put(stat + ".performed", results.getInt(stat + ".performed"));
        }
        // Every known situation gets both a discovered and a resulting count, written back through
        // getInt as the responses are.
        Account.Situation[] situations = Account.Situation.listSituations();
        for (int i = 0; i < situations.length; i++) {
            String stat = "statistics.situations[" + situations[i].getId() + "]";
            results.put(stat + ".discovered", results.getInt(stat + ".discovered"));
            results.put(stat + ".resulting", results.getInt(stat + ".resulting"));
        }
        return results;
    }
}
