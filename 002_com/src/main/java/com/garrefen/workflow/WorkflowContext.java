package com.garrefen.workflow;

import com.garrefen.object.LighthouseContext;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.WFCase;
import com.garrefen.repository.Repository;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * What a workflow application sees of the action it runs for: the
 * action's arguments, the variables of the case (set in the scope that
 * declares them), the task, its subject, and the server.
 */
public interface WorkflowContext {

    public static final String code_id =
        "$Id: WorkflowContext.java,v 1.1 2026/12/17 devuser Exp $";

    /** The evaluated arguments of the action. */
    public Map getArguments();

    public Object getArgument(String name);

    public Object getVariable(String name) throws GarrefenException;

    public void setVariable(String name, Object value) throws GarrefenException;

    /** A variable or any other name the case can resolve. */
    public Object resolveVariable(String name) throws GarrefenException;

    /** The result of the action being run. */
    public WFCase.Result getActionResult();

    /** The task running the case. */
    public TaskInstance getTask();

    public Subject getSubject() throws GarrefenException;

    /** A context with the rights of the task's subject. */
    public LighthouseContext getLighthouseContext() throws GarrefenException;

    /** The context to act through for the user (who will hold the locks). */
    public LighthouseContext getLighthouseContext(String user) throws GarrefenException;

    public ObjectCache getCache();

    /** The server repository; null outside a server. */
    public Repository getRepository();

    /** The server access policy; null outside a server. */
    public AccessPolicy getAccessPolicy();
}
