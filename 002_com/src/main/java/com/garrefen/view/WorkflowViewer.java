package com.garrefen.view;

import com.garrefen.object.GenericObject;
import com.garrefen.object.LogRecord;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WFProcess;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * One workflow audit record, read only ("WorkflowViewer:<id>"): the
 * audit-log record of a workflow case (object type "WorkflowCase"),
 * with its "workflow.process", "workflow.activity", "workflow.instanceid"
 * and "workflow.workflow" from the record's parameters. The form is
 * "Workflow Record Form" when the repository has it.
 */
public class WorkflowViewer extends LogViewer {

    public static final String code_id =
        "$Id: WorkflowViewer.java,v 1.1 2026/12/17 devuser Exp $";

    static final String[] PARAMETERS = {
        WFProcess.WF_AUDIT_ATTR_PROCESS, WFProcess.WF_AUDIT_ATTR_ACTIVITY,
        WFProcess.WF_AUDIT_ATTR_INSTANCEID, WFProcess.WF_AUDIT_ATTR_WORKFLOW
    };

    protected String getDefaultFormName(ViewMaster session) {
        return "Workflow Record Form";
    }

    public GenericObject checkoutView(ViewMaster session, String id, Map options) throws GarrefenException {
        GenericObject view = super.checkoutView(session, id, options);
        LogRecord rec = (LogRecord)session.getObject(Type.LOG, id);
        for (int i = 0; i < PARAMETERS.length; i++)
            view.put("workflow." + PARAMETERS[i], rec.getParameterValue(PARAMETERS[i]));
        return view;
    }
}
