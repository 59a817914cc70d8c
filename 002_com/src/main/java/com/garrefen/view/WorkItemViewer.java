package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Right;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WFProcess;
import com.garrefen.object.WorkItem;
import com.garrefen.util.GarrefenException;
import com.garrefen.workflow.WorkflowExecutor;

import java.util.Iterator;
import java.util.Map;

/**
 * One work item ("WorkItem:<id>"), as its owner sees it on the work item
 * page: "workItem" (id, name, owner, process, activity, complete, the
 * "action" taken and the user "forwardTo"), the case's "taskId" and the
 * item's "variables". Checking it in with action "approve" or "reject"
 * completes the item with APPROVAL true or false, as the console's
 * approveWorkItem and rejectWorkItem do; "forward" gives the item to
 * "forwardTo"; without an action only the variables are stored (and the
 * item is completed when "workItem.complete" is set). A completed item
 * lets its case run on; the work items it then waits for are the named
 * result WF_WORK_ITEMS. The form is the one the manual action names,
 * else "Work Item Form" when the repository has it.
 */
public class WorkItemViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: WorkItemViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String DEFAULT_FORM = "Work Item Form";

    public static final String ATTR_ACTION = "workItem.action";
    public static final String ATTR_FORWARD_TO = "workItem.forwardTo";
    public static final String ATTR_COMPLETE = "workItem.complete";
    public static final String ACTION_APPROVE = "approve";
    public static final String ACTION_REJECT = "reject";
    public static final String ACTION_FORWARD = "forward";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException(new Message("UI_CREATEVIEW_NO_ID"));
    }

    public GenericObject checkoutView(ViewMaster session, String id, Map options) throws GarrefenException {
        WorkItem item = (WorkItem)session.getObject(Type.WORK_ITEM, id);
        if (!session.isAuthorized())
            session.checkPermission(item, Right.VIEW);
        GenericObject view = new GenericObject();
        view.put("workItem.id", item.getId());
        view.put("workItem.name", item.getName());
        view.put("workItem.owner", item.getOwner());
        view.put("workItem.process", item.getProcessName());
        view.put("workItem.activity", item.getActivityName());
        view.put(ATTR_COMPLETE, item.isComplete());
        if (item.getTaskRef() != null)
            view.put("taskId", item.getTaskRef().getId());
        view.put("variables", (item.getVariables() != null) ? new GenericObject(item.getVariables()) : new GenericObject());
        Form form = getActionForm(session, item);
        if (form != null)
            view.setForm(form);
        return view;
    }

    protected String getDefaultFormName(ViewMaster session) {
        return DEFAULT_FORM;
    }

    /**
     * The form of the manual action that made the item (its FormRef or
     * its own Form); null when it names none.
     */
    Form getActionForm(ViewMaster session, WorkItem item) throws GarrefenException {
        ObjectRef ref = item.getTaskRef();
        TaskInstance task = (ref != null) ? (TaskInstance)session.getObjectIfExists(Type.TASK_INSTANCE, ref.getIdOrName()) : null;
        TaskDefinition def = (task != null) ? task.getDefinition() : null;
        Object ext = (def != null) ? def.getExtension() : null;
        WFProcess.Activity activity = (ext instanceof WFProcess) ? ((WFProcess)ext).getActivity(item.getActivityName()) : null;
        WFProcess.Action[] actions = (activity != null) ? activity.getActions() : null;
        for (int i = 0; actions != null && i < actions.length; i++) {
            if (!actions[i].isManual())
                continue;
            if (actions[i].getLocalForm() != null)
                return actions[i].getLocalForm();
            if (actions[i].getFormRef() != null)
                return findForm(session, actions[i].getFormRef().getIdOrName());
        }
        return null;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String id = view.getString("workItem.id");
        WorkItem item = (WorkItem)session.getObject(Type.WORK_ITEM, id);
        if (!session.isAuthorized())
            session.checkPermission(item, Right.MODIFY);
        item = (WorkItem)session.checkoutObject(Type.WORK_ITEM, id, null);
        GenericObject vars = view.getObject("variables");
        if (vars != null) {
            for (Iterator it = vars.keySet().iterator(); it.hasNext(); ) {
                String name = (String)it.next();
                item.setVariable(name, vars.get(name));
            }
        }
        String action = view.getString(ATTR_ACTION);
        GarrefenResult result = new GarrefenResult();
        if (ACTION_FORWARD.equals(action)) {
            String to = view.getString(ATTR_FORWARD_TO);
            if (to == null || session.getObjectIfExists(Type.USER, to) == null) {
                session.unlockObject(Type.WORK_ITEM, id, null);
                result.addError(new Message("No user " + to + " to forward the work item to"));
                return result;
            }
            item.setOwner(to);
        }
        else if (ACTION_APPROVE.equals(action) || ACTION_REJECT.equals(action)) {
            item.setVariable("APPROVAL", ACTION_APPROVE.equals(action) ? "true" : "false");
            item.setVariable("ACTUAL_APPROVER", session.getUser());
            item.setComplete(true);
        }
        else if (view.getBoolean(ATTR_COMPLETE)) {
            item.setComplete(true);
        }
        session.checkinObject(item, null);
        // the case ran on: the work items it now waits for, as the page goes to the user's next one
        ObjectRef ref = item.getTaskRef();
        TaskInstance task = (item.isComplete() && ref != null)
            ? (TaskInstance)session.getObjectIfExists(Type.TASK_INSTANCE, ref.getIdOrName()) : null;
        Object next = (task != null) ? task.getResult().getNamedResultValue(WorkflowExecutor.RESULT_WORK_ITEMS) : null;
        if (next != null)
            result.addNamedResult(WorkflowExecutor.RESULT_WORK_ITEMS, next);
        return result;
    }
}
