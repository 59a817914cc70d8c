package com.garrefen.ui.web.riskanalysis;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

/**
 *  Edit form for risk analysis scan task templates.
 */
public class ScanTaskTemplateForm extends GenericEditForm {
    public static final String code_id = "$Id: ScanTaskTemplateForm.java,v 1.2 2008/11/05 21:57:47 devuser Exp $";

    /**
     * Scan task definition name parameter
     */
    public static final String OP_TASKDEF_NAME = "taskdef";

    /**
     * An "id" parameter selects an existing template through the view id
     * "RiskAnalysisTaskTemplate:" followed by that id. Without it, a new template view is created.
     */
    public ViewSource createViewSource() {
        RequestState req = getRequestState();
        GenericViewSource vs = new GenericViewSource(req);

        // Get the id from the request parameters
        String id = req.getParameter("id");
        if (id != null) {
            // Editing an existing task template
            String vid = "RiskAnalysisTaskTemplate:" + id;
            vs.setViewId(vid);
        } else {
            // Creating a new task, initialize the view id and the task definition name
            vs.setViewId("RiskAnalysisTaskTemplate");

            // Passed on even when the "taskdef" parameter is absent, in which case the value is
            // null.
            String taskDef = req.getParameter(OP_TASKDEF_NAME);
            vs.setOption(OP_TASKDEF_NAME, taskDef);
        }

        // the Maps storing the form values are made available under the following session name
        vs.setSessionAttribute("RiskAnalysisTaskTemplate");

        return vs;
    }

}
