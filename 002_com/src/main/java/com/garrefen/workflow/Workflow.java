package com.garrefen.workflow;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WorkItem;
import com.garrefen.server.Server;
import com.garrefen.server.SingleObjectChangeListener;
import com.garrefen.util.GarrefenException;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server side of workflow: the work items of a user, and the link
 * from a completed work item back to its waiting case. Each open item a
 * case makes is watched; when it is checked in complete (approved or
 * rejected), the task of the case runs on. The scheduler also looks for
 * completed items, for those made before a restart.
 */
public class Workflow implements SingleObjectChangeListener.ChangeListener {

    public static final String code_id =
        "$Id: Workflow.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.workflow.Workflow";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /** Work item id -> its listener. */
    Map _watched = new HashMap();

    public Workflow() {
    }

    static AttributeCondition[] ownedBy(String user) {
        return new AttributeCondition[] {
            new AttributeCondition(Attribute.OWNER, AttributeCondition.Operator.EQ, user)
        };
    }

    /** The work items the user owns. */
    public WorkItem[] getWorkItems(Subject subject, String user) throws GarrefenException {
        RepositoryResult rr = Server.getServer().getRepository().get(Type.WORK_ITEM, ownedBy(user));
        List items = new ArrayList();
        while (rr.hasNext())
            items.add(rr.next().getObject());
        return (WorkItem[])items.toArray(new WorkItem[items.size()]);
    }

    /** Summaries of the work items the user owns. */
    public RepositoryResult listWorkItems(Subject subject, String user) throws GarrefenException {
        return Server.getServer().getRepository().list(Type.WORK_ITEM, ownedBy(user));
    }

    /** Runs the case of the item on once the item is completed. */
    public void watchWorkItem(String id) {
        SingleObjectChangeListener l = SingleObjectChangeListener.registerListener(CLASS, Type.WORK_ITEM, id, this);
        synchronized (_watched) {
            _watched.put(id, l);
        }
    }

    public void instanceChanged(PersistentObject instance) {
        WorkItem item = (WorkItem)instance;
        if (!item.isComplete())
            return;
        SingleObjectChangeListener l;
        synchronized (_watched) {
            l = (SingleObjectChangeListener)_watched.remove(item.getId());
        }
        if (l != null)
            l.unregister();
        wake(item);
    }

    /** Runs on the cases whose work items were completed. */
    public void processCompletedWorkItems() throws GarrefenException {
        AttributeCondition[] conds = {
            new AttributeCondition(Attribute.DIRTY, AttributeCondition.Operator.EQ, "true")
        };
        RepositoryResult rr = Server.getServer().getRepository().get(Type.WORK_ITEM, conds);
        while (rr.hasNext())
            wake((WorkItem)rr.next().getObject());
    }

    void wake(WorkItem item) {
        if (item.getTaskRef() == null)
            return;
        try {
            Server.getServer().getTaskManager().wakeTask(item.getTaskRef().getId());
        }
        catch (GarrefenException e) {
            TRACE.caught1("wake", e);
        }
    }
}
