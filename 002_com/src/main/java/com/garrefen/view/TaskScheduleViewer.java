/*
 * Edits task schedules. createView seeds a new view from the task definition named by the
 * TaskDefinition option. checkoutView loads an existing schedule, or falls back to createView when
 * no id is given. checkinView writes the view back. Whether the view has schedule.id decides
 * between update and create, so a view made by createView always checks in as a new schedule.
 * Permission checks are CREATE on the type for new schedules and VIEW or MODIFY on the object for
 * existing ones, each skipped when isAuthorized is true.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Right;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Date;
import java.util.Map;

/**
 * A task schedule ("TaskSchedule:<id>", or "TaskSchedule" for a new one
 * of the definition the "TaskDefinition" option names): "schedule.name",
 * "schedule.taskName", "schedule.definition", "schedule.description",
 * "schedule.startDate", "schedule.repetitionUnit" and
 * "schedule.repetitionCount", "schedule.disabled", and the task's
 * "variables". Checking it in stores the schedule; the scheduler runs
 * the task when its time comes.
 */
public class TaskScheduleViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: TaskScheduleViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String OP_DEFINITION = "TaskDefinition";
    public static final String DEFAULT_FORM = "Task Schedule Form";

    protected String getDefaultFormName(ViewMaster session) {
        return DEFAULT_FORM;
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        // Null options are accepted, but a missing TaskDefinition entry throws before any lookup.
        // The value is used through toString.
        Object defName = (options != null) ? options.get(OP_DEFINITION) : null;
        if (defName == null)
            throw new GarrefenException(new Message("No task definition named for the schedule"));
        TaskDefinition def = (TaskDefinition)session.getObject(Type.TASK_DEFINITION, defName.toString());
        if (!session.isAuthorized())
            session.checkPermission(Type.TASK_SCHEDULE, Right.CREATE);
        GenericObject view = new GenericObject();
        view.put("schedule.definition", def.getName());
        // The task name starts as the definition's name. It can be changed in the view and is
        // written on check-in.
        view.put("schedule.taskName", def.getName());
        // The default start is the time the view is created, not the time of check-in.
        view.put("schedule.startDate", new Date());
        // An empty variables object is put so that the form always has somewhere to write
        // variables.
        view.put("variables", new GenericObject());
        return view;
    }

    public GenericObject checkoutView(ViewMaster session, String id, Map options) throws GarrefenException {
        // A null id means a new schedule, built from the options as createView does.
        if (id == null)
            return createView(session, options);
        TaskSchedule sched = (TaskSchedule)session.getObject(Type.TASK_SCHEDULE, id);
        if (!session.isAuthorized())
            session.checkPermission(sched, Right.VIEW);
        GenericObject view = new GenericObject();
        view.put("schedule.id", sched.getId());
        view.put("schedule.name", sched.getName());
        view.put("schedule.taskName", sched.getTaskName());
        if (sched.getDefinitionRef() != null)
            view.put("schedule.definition", sched.getDefinitionRef().getName());
        view.put("schedule.description", sched.getDescription());
        view.put("schedule.startDate", sched.getStartDate());
        if (sched.getRepetitionUnit() != null)
            view.put("schedule.repetitionUnit", sched.getRepetitionUnit().toString());
        view.put("schedule.repetitionCount", sched.getRepetitionCount());
        view.put("schedule.disabled", sched.isDisabled());
        view.put("variables", (sched.getVariables() != null) ? new GenericObject(sched.getVariables()) : new GenericObject());
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String id = view.getString("schedule.id");
        TaskSchedule sched;
        // An id in the view means an update of that schedule. Without one, a new schedule is
        // created.
        if (id != null) {
            sched = (TaskSchedule)session.getObject(Type.TASK_SCHEDULE, id);
            if (!session.isAuthorized())
                session.checkPermission(sched, Right.MODIFY);
            // The schedule is read once for the MODIFY check. checkoutObject then supplies the
            // instance that is changed and passed to checkinObject at the end.
            sched = (TaskSchedule)session.checkoutObject(Type.TASK_SCHEDULE, id, null);
        }
        else {
            if (!session.isAuthorized())
                session.checkPermission(Type.TASK_SCHEDULE, Right.CREATE);
            sched = new TaskSchedule();
            // A name is required only for a new schedule. For an existing one, schedule.name in
            // the view is ignored.
            String name = view.getString("schedule.name");
            if (name == null)
                throw new GarrefenException(new Message("The schedule needs a name"));
            sched.setName(name);
            // The definition comes from the view only when creating. An existing schedule keeps
            // the definition reference it already has.
            TaskDefinition def = (TaskDefinition)session.getObject(Type.TASK_DEFINITION, view.getString("schedule.definition"));
            sched.setDefinitionRef(new ObjectRef(def));
        }
        sched.setTaskName(view.getString("schedule.taskName"));
        sched.setDescription(view.getString("schedule.description"));
        Date start = view.getDate("schedule.startDate");
        // An empty start date becomes the time of check-in.
        sched.setStartDate((start != null) ? start : new Date());
        sched.setRepetitionUnit(TaskSchedule.RepetitionUnit.fromString(view.getString("schedule.repetitionUnit")));
        sched.setRepetitionCount(view.getInt("schedule.repetitionCount"));
        sched.setDisabled(view.getBoolean("schedule.disabled"));
        GenericObject vars = view.getObject("variables");
        // A missing variables object stores null on the schedule.
        sched.setVariables((vars != null) ? new GenericObject(vars) : null);
        // The session's subject is set on every check-in, for new and existing schedules alike.
        sched.setSubject(session.getSubject());
        session.checkinObject(sched, null);
        return new GarrefenResult();
    }
}
