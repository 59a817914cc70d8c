/*
 * Extends the task result page for workflow cases. After the base task output, it adds a table
 * with one row per case step, giving its activity name and state. It then adds a "Waiting for"
 * line naming the owner of each work item not yet complete. Tasks without a WFCase extension get
 * only the base output.
 */
package com.garrefen.workflow;

import com.garrefen.object.TaskInstance;
import com.garrefen.object.WFCase;
import com.garrefen.ui.util.html.Renderer;
import com.garrefen.ui.util.html.TaskResultFormatter;
import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * Shows the result of a workflow task: the task and its result as any
 * task, then the activities the case went through and the work items
 * it waits for.
 */
public class ResultFormatter extends TaskResultFormatter {

    public static final String code_id =
        "$Id: ResultFormatter.java,v 1.1 2026/12/17 devuser Exp $";

    public ResultFormatter() {
    }

    public void toHTML(Renderer r) throws GarrefenException {
        super.toHTML(r);
        TaskInstance task = _task;
        // _task comes from the base formatter; when it is absent or is not a workflow case, the
        // output stops after the base part.
        if (task == null || !(task.getExtension() instanceof WFCase))
            return;
        WFCase wfcase = (WFCase)task.getExtension();
        r.iappend("<table class='workflowsteps'>\n");
        for (int i = 0; i < wfcase.getStepCount(); i++) {
            WFCase.Step step = wfcase.getStep(i);
            // Null steps are skipped, so the table can have fewer rows than getStepCount.
            if (step == null)
                continue;
            r.iappend("<tr><td>");
            // Activity names, states and owners are escaped before they go into the HTML.
            r.append(escape(step.getActivityName()));
            r.append("</td><td>");
            r.append(escape(step.getState()));
            r.append("</td></tr>\n");
        }
        r.iappend("</table>\n");
        List items = wfcase.getWorkItems();
        for (int i = 0; items != null && i < items.size(); i++) {
            WFCase.Result res = (WFCase.Result)items.get(i);
            // Completed items are skipped; for example, three items with one complete give two
            // "Waiting for" lines.
            if (res.isComplete())
                continue;
            r.iappend("<div class='workitem'>");
            r.append("Waiting for ");
            r.append(escape(res.getOwner()));
            r.append("</div>\n");
        }
    }
}
