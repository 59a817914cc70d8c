package com.garrefen.workflow;

import com.garrefen.object.GarrefenResult;

/**
 * Java code a workflow action calls (the action's "application"). The
 * engine makes one instance per application class, calls init once,
 * then call for each action with the action's arguments in the context.
 */
public interface WorkflowApplication {

    public static final String code_id =
        "$Id: WorkflowApplication.java,v 1.1 2026/12/17 devuser Exp $";

    public void init();

    public void destroy();

    /**
     * Runs the action. Output goes into variables (context.setVariable);
     * the result returned, if any, is merged into the task result.
     */
    public GarrefenResult call(WorkflowContext context);
}
