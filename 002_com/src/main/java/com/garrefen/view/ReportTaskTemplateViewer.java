/*
 * Edits and runs report task templates. createView starts from the task definition the taskdef
 * option names; checkoutView loads a stored template, or calls createView when no id is given.
 * Both copy the page options and attach the template's or the definition's form. checkinView
 * builds a working TaskTemplate from the view. With runNow it runs that copy without saving;
 * otherwise it requires a name and saves. Permission checks run only for a session whose
 * isAuthorized is false.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Right;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * A report, kept as a task template ("ReportTaskTemplate:<id>", or
 * "ReportTaskTemplate" for a new one of the definition the "taskdef"
 * option names): "template.name", "template.description",
 * "template.definition", "template.taskName" and the report's
 * parameters under "variables". Checking it in saves the template;
 * with "runNow" set it runs the report instead (named result "taskId").
 * The form is the template's or its definition's, else "Report Template
 * Form" when the repository has it.
 */
public class ReportTaskTemplateViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ReportTaskTemplateViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String OP_TASKDEF = "taskdef";
    public static final String ATTR_RUN = "runNow";
    public static final String SUBTYPE_REPORT = "SUBTYPE_REPORT_TASK";
    public static final String DEFAULT_FORM = "Report Template Form";

    protected String getDefaultFormName(ViewMaster session) {
        return DEFAULT_FORM;
    }

    /** Marks a new template as one of this kind. */
    protected void setKind(TaskTemplate tt) {
        // Called only for templates created at check in; a subclass may override it to mark a
        // different subtype.
        tt.setSubtype(SUBTYPE_REPORT);
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        Object defName = (options != null) ? options.get(OP_TASKDEF) : null;
        // A new report needs a definition; without the taskdef option there is nothing to build
        // the template from.
        if (defName == null)
            throw new GarrefenException(new Message("No task definition named for the template"));
        TaskDefinition def = (TaskDefinition)session.getObject(Type.TASK_DEFINITION, defName.toString());
        if (!session.isAuthorized())
            session.checkPermission(def, Right.VIEW);
        GenericObject view = new GenericObject();
        view.put("template.definition", def.getName());
        // The task name starts as the definition's name until the view changes it.
        view.put("template.taskName", def.getName());
        view.put("variables", new GenericObject());
        putOptions(view, options);
        if (def.getForm() != null)
            view.setForm(def.getForm());
        return view;
    }

    public GenericObject checkoutView(ViewMaster session, String id, Map options) throws GarrefenException {
        // A checkout with no id is treated as a request for a new template.
        if (id == null)
            return createView(session, options);
        TaskTemplate tt = (TaskTemplate)session.getObject(Type.TASK_TEMPLATE, id);
        if (!session.isAuthorized())
            session.checkPermission(tt, Right.VIEW);
        GenericObject view = new GenericObject();
        view.put("template.id", tt.getId());
        view.put("template.name", tt.getName());
        view.put("template.description", tt.getDescription());
        view.put("template.definition", tt.getDefinitionName());
        view.put("template.taskName", tt.getTaskName());
        // A template without variables still gets an empty variables object, so the form always
        // has somewhere to put parameters.
        view.put("variables", (tt.getVariables() != null) ? new GenericObject(tt.getVariables()) : new GenericObject());
        putOptions(view, options);
        Form form = tt.getForm();
        // Form order: the template's own form, then its definition's if that definition still
        // exists, else none, which leaves the default form name to apply.
        if (form == null && tt.getDefinitionRef() != null) {
            TaskDefinition def = (TaskDefinition)session.getObjectIfExists(Type.TASK_DEFINITION, tt.getDefinitionRef().getIdOrName());
            form = (def != null) ? def.getForm() : null;
        }
        if (form != null)
            view.setForm(form);
        return view;
    }

    /** How the page was opened: "reportType" and "fromRun". */
    void putOptions(GenericObject view, Map options) {
        // Only the options that are present are copied; fromRun is stored as a boolean through
        // isTrue.
        if (options == null)
            return;
        if (options.get("reportType") != null)
            view.put("reportType", options.get("reportType"));
        if (options.get("fromRun") != null)
            view.put("fromRun", isTrue(options.get("fromRun")));
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String id = view.getString("template.id");
        TaskTemplate tt;
        if (id != null) {
            tt = (TaskTemplate)session.getObject(Type.TASK_TEMPLATE, id);
            // Edits go onto cloneObject's result. When saving, they are copied field by field onto
            // a separately checked-out stored template.
            tt = (TaskTemplate)tt.cloneObject();
        }
        else {
            TaskDefinition def = (TaskDefinition)session.getObject(Type.TASK_DEFINITION, view.getString("template.definition"));
            tt = new TaskTemplate();
            tt.setDefinitionRef(new ObjectRef(def));
            setKind(tt);
        }
        String name = view.getString("template.name");
        // A null name keeps the template's current name, but the description is always
        // overwritten, even with null.
        if (name != null)
            tt.setName(name);
        tt.setDescription(view.getString("template.description"));
        if (view.getString("template.taskName") != null)
            tt.setTaskName(view.getString("template.taskName"));
        GenericObject vars = view.getObject("variables");
        if (vars != null)
            tt.setVariables(new GenericObject(vars));

        GarrefenResult result = new GarrefenResult();
        // A run uses the working template as edited, without saving it and without needing a name.
        // The result is the task's own result when it has one, plus taskId.
        if (view.getBoolean(ATTR_RUN)) {
            if (!session.isAuthorized())
                session.checkPermission(session.getObject(Type.TASK_DEFINITION, tt.getDefinitionRef().getIdOrName()), Right.VIEW);
            TaskInstance ti = session.runTask(tt);
            if (ti != null && ti.getResult() != null)
                result = ti.getResult();
            if (ti != null)
                result.addNamedResult("taskId", ti.getId());
            return result;
        }
        // Only a template that is saved needs a name.
        if (tt.getName() == null)
            throw new GarrefenException(new Message("The template needs a name"));
        if (id != null) {
            if (!session.isAuthorized())
                session.checkPermission(tt, Right.MODIFY);
            // Only name, description, task name and variables are copied onto the checked-out
            // template; its definition and other stored fields stay as they were.
            TaskTemplate stored = (TaskTemplate)session.checkoutObject(Type.TASK_TEMPLATE, id, null);
            stored.setName(tt.getName());
            stored.setDescription(tt.getDescription());
            stored.setTaskName(tt.getTaskName());
            stored.setVariables(tt.getVariables());
            tt = stored;
        }
        else if (!session.isAuthorized()) {
            // A new template needs the CREATE right on task templates, unless the session is
            // authorized.
            session.checkPermission(Type.TASK_TEMPLATE, Right.CREATE);
        }
        // On a save the returned result is empty.
        session.checkinObject(tt, null);
        return result;
    }
}
