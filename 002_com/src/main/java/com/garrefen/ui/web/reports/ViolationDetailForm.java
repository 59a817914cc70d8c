/*
 * Builds a read-only view of one compliance violation from request data, with an OK button. It
 * asks for log records to be returned, targets "ComplianceViolation:<id>" when an id is given,
 * passes through a form choice and binds the view to the "log" session attribute.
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

public class ViolationDetailForm extends GenericEditForm {

	public static final String code_id = "$Id: ViolationDetailForm.java,v 1.7 2008/11/05 21:57:42 devuser2 Exp $";

	public ViolationDetailForm() {
	}

	public ViewSource createViewSource() {
		RequestState req = getRequestState();
		GenericViewSource vs = new GenericViewSource(req);
		vs.setReadOnly(true);
		// Asks for log records to be returned along with the violation.
		vs.setOption("returnLogRecords", "true");

		String command = req.getParameter("command");
		vs.setOption("command", command);

		String id = req.getParameter("id");
		if (id != null && id.length() > 0) {
			// The view id is set only for a non-empty id parameter.
			String vid = "ComplianceViolation:" + id;
			vs.setViewId(vid);
		}

		// A Form request parameter takes precedence over a Form option, and the option is copied
		// over only when the value found is non-empty.
		String form = req.getParameter("Form");
		if (form == null) {
			form = (String) req.getOption("Form");
		}

		if (form != null && form.length() > 0) {
			vs.setOption("Form", form);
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
