/*
 * Builds the read-only page for one log record. The request "id" becomes the view id "log:<id>",
 * the request command is forwarded as an option, and the view is kept under the session attribute
 * "log". addButtons supplies a single OK button.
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

/**
 * This form is used to display a log record.
 */
public class LogRecordForm extends GenericEditForm {

	public static final String code_id = "$Id: LogRecordForm.java,v 1.2 2008/11/05 21:57:42 devuser1 Exp $";

	/**
	 * Creates a ViewSource and returns it.
	 */
	public ViewSource createViewSource() {
		RequestState req = getRequestState();
		GenericViewSource vs = new GenericViewSource(req);
		vs.setReadOnly(true);

		String command = req.getParameter("command");
		vs.setOption("command", command);

		String id = req.getParameter("id");

		// With a missing or empty id no view id is set, so only the command option and the session
		// attribute are configured.
		if (id != null && id.length() > 0) {
			String vid = "log:" + id;
			vs.setViewId(vid);
		}

		vs.setSessionAttribute("log");
		return vs;
	}

	/**
	 * Adds only the "OK" button.
	 */
	public void addButtons(HtmlPage page) throws GarrefenException {
		ButtonRow buttons;
		buttons = new ButtonRow();
		page.add(buttons);
		buttons.add(new Button("OK", "UI_TASKS_JAVA_RESULTS_OK"), 0);
	}
}
