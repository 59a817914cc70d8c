/*
 * Builds a read-only, single-OK-button view of one workflow record. createViewSource copies the
 * request's command and id into a GenericViewSource, targets "WorkflowViewer:<id>" and binds the
 * view to the "log" session attribute.
 */
package com.garrefen.ui.web.reports;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

public class WorkflowRecordForm extends GenericEditForm {

    public static final String code_id = "$Id: WorkflowRecordForm.java,v 1.3 2008/11/05 21:57:42 devuser2 Exp $";

    public WorkflowRecordForm() {
    }

    public ViewSource createViewSource() {
        RequestState req = getRequestState();
        GenericViewSource vs = new GenericViewSource(req);
        vs.setReadOnly(true);

        // The command option is copied over even when the parameter is missing, in which case it
        // is null.
        String command = req.getParameter("command");
        vs.setOption("command", command);

        String id = req.getParameter("id");
        if (id != null && id.length() > 0) {
            // The view id is set only when the id parameter is non-empty.
            String vid = "WorkflowViewer:" + id;
            vs.setViewId(vid);
        }
        vs.setSessionAttribute("log");

        return vs;
    }

    public void addButtons(HtmlPage page) throws GarrefenException {
        
        ButtonRow buttons = new ButtonRow();
        page.add(buttons);

        buttons.add(new Button("OK", "UI_TASKS_JAVA_RESULTS_OK"), 0);
    }

}
