package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.provision.Provisioner;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs a process ("ProcessViewer", created with the "process" option):
 * the view holds the process name ("task.process"), its inputs and "task.taskName".
 * Checking it in launches the TaskDefinition that runs the process with the
 * view's attributes as variables: the one the system configuration's
 * process map ("process.&lt;name&gt;") names, as a task template (whose
 * definition runs) or a definition, else the definition of the process's
 * name. The server's own processes "updateUser" (options: the
 * ProvisioningOptions map) and "deleteUser" (accountId; options
 * deleteUser, forceDelete, deleteAccounts, which keeps the accounts when
 * false) run through the provisioner when no task runs them.
 */
public class ProcessViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ProcessViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String OP_PROCESS = "process";
    public static final String ATTR_PROCESS = "task.process";
    public static final String PROCESS_UPDATE_USER = "updateUser";
    public static final String PROCESS_DELETE_USER = "deleteUser";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        GenericObject view = new GenericObject();
        Object process = (options != null) ? options.get(OP_PROCESS) : null;
        if (process != null) {
            view.put(ATTR_PROCESS, process.toString());
            // the launch form is the one the task definition holds
            TaskDefinition def = getDefinition(session, process.toString());
            if (def != null && def.getForm() != null)
                view.setForm(def.getForm());
        }
        return view;
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        GenericObject view = createView(session, options);
        if (name != null)
            view.put(ATTR_PROCESS, name);
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String process = view.getString(ATTR_PROCESS);
        if (process == null)
            throw new GarrefenException(new Message("No process named in the view"));
        TaskDefinition def = getDefinition(session, process);
        if (def != null)
            return launch(session, def, view);
        GenericObject ops = view.getObject("options");
        Provisioner prov = UserViewer.getProvisioner();
        if (PROCESS_UPDATE_USER.equals(process)) {
            ProvisioningOptions pops = ProvisioningOptions.fromMap(ops);
            if (pops.getUserName() == null)
                pops.setUserName(view.getString("accountId"));
            pops.setSubject(session.getSubject());
            pops.setAdminName(session.getUser());
            return prov.reProvision(pops);
        }
        if (PROCESS_DELETE_USER.equals(process)) {
            ProvisioningOptions pops = UserViewer.options(session, view.getString("accountId"));
            boolean deleteUser = ops != null && isTrue(ops.get("deleteUser"));
            pops.setForceDelete(ops != null && isTrue(ops.get("forceDelete")));
            if (ops != null && ops.get("deleteAccounts") != null && !isTrue(ops.get("deleteAccounts")))
                pops.setTargets(new ArrayList());
            return deleteUser ? prov.deleteAccount(pops) : prov.deProvision(pops);
        }
        throw new GarrefenException(new Message("SES_VIEW_CLASS_ERROR_0", new Object[] { process }));
    }

    /** The definition that runs the process, null if none does. */
    static TaskDefinition getDefinition(ViewMaster session, String process) throws GarrefenException {
        String task = SystemConfiguration.get(session.getCache(), "process." + process);
        if (task == null)
            task = process;
        TaskTemplate tt = (TaskTemplate)session.getObjectIfExists(Type.TASK_TEMPLATE, task);
        if (tt != null)
            return tt.getDefinition();
        return (TaskDefinition)session.getObjectIfExists(Type.TASK_DEFINITION, task);
    }

    /** Launches the task with the view's attributes as its variables. */
    GarrefenResult launch(ViewMaster session, TaskDefinition def, GenericObject view) throws GarrefenException {
        TaskTemplate tt = new TaskTemplate(def);
        String taskName = view.getString("task.taskName");
        if (taskName != null)
            tt.setTaskName(taskName);
        for (Iterator it = view.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            if (!"task".equals(e.getKey()) && !"display".equals(e.getKey()))
                tt.setVariable((String)e.getKey(), e.getValue());
        }
        TaskInstance ti = session.runTask(tt);
        GarrefenResult result = (ti != null && ti.getResult() != null) ? ti.getResult() : new GarrefenResult();
        if (ti != null)
            result.addNamedResult("taskId", ti.getId());
        return result;
    }
}
