package com.garrefen.provision;

import com.garrefen.object.Subject;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;
import com.garrefen.workflow.WorkflowContext;

/**
 * What the workflow services (com.garrefen.session.WorkflowServices)
 * need from a running workflow: who it runs for, and a view master that
 * works in its context.
 */
public class WorkflowServices {

    public static final String code_id =
        "$Id: WorkflowServices.java,v 1.1 2026/12/17 devuser Exp $";

    private WorkflowServices() {
    }

    /** The subject the workflow runs for. */
    public static Subject getSubject(WorkflowContext context) throws GarrefenException {
        return context.getSubject();
    }

    /** A view master over the workflow's context. */
    public static ViewMaster getViewMaster(WorkflowContext context) throws GarrefenException {
        return new ViewMaster(context.getLighthouseContext());
    }
}
