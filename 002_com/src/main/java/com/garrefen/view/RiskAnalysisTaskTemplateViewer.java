package com.garrefen.view;

import com.garrefen.object.TaskTemplate;
import com.garrefen.object.ViewMaster;

/**
 * A risk scan, kept as a task template of the task type "Scanner"
 * ("RiskAnalysisTaskTemplate:<id>", or "RiskAnalysisTaskTemplate" for a
 * new one of the definition the "taskdef" option names); edited, saved
 * and run as reports are. The default form is "Scan Template Form".
 */
public class RiskAnalysisTaskTemplateViewer extends ReportTaskTemplateViewer {

    public static final String code_id =
        "$Id: RiskAnalysisTaskTemplateViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String TASK_TYPE = "Scanner";

    protected String getDefaultFormName(ViewMaster session) {
        return "Scan Template Form";
    }

    protected void setKind(TaskTemplate tt) {
        tt.setTaskType(TASK_TYPE);
    }
}
