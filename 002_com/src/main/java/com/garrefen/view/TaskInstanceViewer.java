/*
 * Shows a task instance as a read-only view. Creating one fails without an id, and check-in always
 * throws. Checkout loads the instance and checks VIEW on that object itself unless the session is
 * already authorized.
 */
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
 * A task instance as its results page shows it, read only
 * ("TaskInstanceViewer:<name or id>"): its name, "description",
 * "definition", "owner", "state", "host", "startDate",
 * "expirationDate", "execTime" (seconds), "terminated" and the
 * "result".
 */
public class TaskInstanceViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: TaskInstanceViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException(new Message("UI_CREATEVIEW_NO_ID"));
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        // The string passed as name is the lookup key given to getObject for TASK_INSTANCE.
        TaskInstance task = (TaskInstance)session.getObject(Type.TASK_INSTANCE, name);
        // The permission is checked against the loaded instance, not the task-instance type.
        if (!session.isAuthorized())
            session.checkPermission(task, Right.VIEW);
        GenericObject view = new GenericObject();
        view.setName(task.getName());
        view.put("description", task.getDescription());
        // definition, state and result are added only when present. The other keys are put even
        // when their value is null.
        if (task.getDefinitionRef() != null)
            view.put("definition", task.getDefinitionRef().getName());
        view.put("owner", task.getOwner());
        // The state is stored as its toString text, not as the object.
        if (task.getState() != null)
            view.put("state", task.getState().toString());
        view.put("host", task.getHost());
        view.put("startDate", task.getStartDate());
        view.put("expirationDate", task.getExpirationDate());
        view.put("execTime", task.getExecutionTime());
        view.put("terminated", task.isTerminated());
        if (task.getResult() != null)
            view.put("result", task.getResult());
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw new GarrefenException(new Message("Task instances are changed through the task manager"));
    }
}
