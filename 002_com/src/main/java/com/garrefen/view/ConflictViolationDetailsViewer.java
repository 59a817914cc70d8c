package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Right;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * The conflict of two duties a report task found, read only
 * ("ConflictViolationDetailsViewer:<task id>", the duties in the options
 * duty1 and duty2): the task's "conflict.task", "conflict.owner",
 * "conflict.state" and "conflict.date", and "conflict.duty1" and
 * "conflict.duty2". The form is "Conflict Violation Detail Form" when
 * the repository has it.
 */
public class ConflictViolationDetailsViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ConflictViolationDetailsViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected String getDefaultFormName(ViewMaster session) {
        return "Conflict Violation Detail Form";
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException(new Message("UI_CREATEVIEW_NO_ID"));
    }

    public GenericObject checkoutView(ViewMaster session, String id, Map options) throws GarrefenException {
        TaskInstance task = (TaskInstance)session.getObject(Type.TASK_INSTANCE, id);
        if (!session.isAuthorized())
            session.checkPermission(task, Right.VIEW);
        GenericObject view = new GenericObject();
        view.put("conflict.taskId", task.getId());
        view.put("conflict.task", task.getName());
        view.put("conflict.owner", task.getOwner());
        view.put("conflict.state", String.valueOf(task.getState()));
        view.put("conflict.date", task.getStartDate());
        view.put("conflict.duty1", options.get("duty1"));
        view.put("conflict.duty2", options.get("duty2"));
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw new GarrefenException(new Message("Conflict details cannot be changed"));
    }
}
