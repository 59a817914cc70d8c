/*
 * Builds the read-only page that shows one conflict from a conflict violation report. The request
 * "id" packs a report task id and two duty names. createViewSource splits it, passes the command
 * and both duties as view options, and selects a "ConflictViolationDetailsViewer:" view only when
 * a task id is found. addButtons gives the page a single OK button.
 */
package com.garrefen.ui.web.reports;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

import java.util.StringTokenizer;

/**
 * This form is used to render the results of a Conflict Violation Summary report.
 */
public class ConflictViolationDetailForm extends GenericEditForm {

    public static final String code_id = "$Id: ConflictViolationDetailForm.java,v 1.4 2008/11/05 21:57:42 devuser1 Exp $";

    private static final String CLASS = "com.garrefen.ui.web.reports.ConflictViolationDetailForm";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public ConflictViolationDetailForm() {
        
        final String METHOD = "ConflictViolationDetailForm <init>";
        TRACE.entry1(METHOD);

        TRACE.exit1(METHOD);
    }

    /**
	 * Creates a ViewSource and returns it.
	 */
	public ViewSource createViewSource()
	{
        final String METHOD = "createViewSource";
        TRACE.entry1(METHOD);
        
		RequestState req = getRequestState();
        GenericViewSource vs = new GenericViewSource(req);
		vs.setReadOnly(true);

        // The id has the form taskId!duty1!duty2
        String id = req.getParameter("id");
        // Example: "t42!dutyA!dutyB" yields realId "t42", duty1 "dutyA" and duty2 "dutyB". Tokens
        // after the third are ignored. Empty parts are skipped because consecutive delimiters are
        // collapsed, so "t42!!dutyB" gives duty1 "dutyB" and leaves duty2 null.
        StringTokenizer tok = new StringTokenizer(id,"!");
        // Starts as the whole id so it keeps that value when no token is found, as with an empty
        // id or one made only of "!" characters.
        String realId = id;
        String duty1 = null;
        String duty2 = null;
        if(tok.hasMoreTokens()) {
            realId = tok.nextToken();
        }
        
        if(tok.hasMoreTokens()) {
            duty1 = tok.nextToken();
        }
        
        if(tok.hasMoreTokens()) {
            duty2 = tok.nextToken();
        }
        
		String command = req.getParameter("command");
		vs.setOption("command", command);
        
        // A duty is passed as null when the id holds fewer than three parts.
        vs.setOption("duty1", duty1); 
        vs.setOption("duty2", duty2);
        
        TRACE.info4(METHOD, "details for conflict of report task {0}", realId);
        TRACE.info4(METHOD, "details for conflict of duties {0} and {1}", duty1, duty2);

        // Only a non-empty task id selects a view and a taskId option; otherwise the view source
        // is left without a view id.
        if (realId != null && realId.length() > 0) {
			vs.setOption("taskId", realId);
			String vid = "ConflictViolationDetailsViewer:" + realId;
			vs.setViewId(vid);
		}

		vs.setSessionAttribute("ConflictViolationDetail");
        
        TRACE.exit1(METHOD, vs);
        
		return vs;
	}
	
    /**
     * @see com.garrefen.ui.util.GenericEditForm#addButtons(HtmlPage)
     */
	public void addButtons(HtmlPage page) throws GarrefenException {
        
        final String METHOD = "addButtons";
        TRACE.entry1(METHOD, page);
        
        ButtonRow buttons = new ButtonRow();
		page.add(buttons);
		
        // The button is placed at position 0 of the row, which holds nothing else.
        buttons.add(new Button("OK", "UI_TASKS_JAVA_RESULTS_OK"), 0);
        
        TRACE.exit1(METHOD);
	}
	
}
