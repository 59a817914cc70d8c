package com.garrefen.ui.web.reports;

import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.TaskResult;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

/**
 * This form is used to render the results of a report or export task.
 */
public class GenericObjectDetailsForm extends GenericEditForm {

    public static final String code_id = "$Id: GenericObjectDetailsForm.java,v 1.1.4.1 2009/11/12 19:09:56 devuser2 Exp $";
    
    public GenericObjectDetailsForm() {
    }

    /**
	 * Creates a ViewSource and returns it.
	 */
	public ViewSource createViewSource() throws GarrefenException {
        
        RequestState req = getRequestState();
        // The private source serves the view built from the task result instead of loading and
        // saving a persisted object.
        GenericViewSource vs = new GenericObjectDetailsViewSource(req);
		vs.setReadOnly(true);

		String command = req.getParameter("command");
		vs.setOption("command", command);
        
		String id = req.getParameter("id");

        if (id != null && id.length() > 0) {
			String vid = "TaskResult:" + id;
			vs.setViewId(vid);
        }

        /* Set up the session attribute with the persisted report form. */ 
		vs.setSessionAttribute("TaskResult");
        
        /* Get the transient object from the GarrefenResult. */
        LighthouseContext ctx = req.getLighthouseContext();
        // The object is looked up by the bare id, while the view id carries the "TaskResult:"
        // prefix.
        TaskResult tr = (TaskResult)ctx.getObject("TaskResult", id);
        GarrefenResult r = tr.getResult();
        // The details object must be stored in the result under "genericObjectDetails".
        GenericObject view = (GenericObject)r.getNamedResultValue("genericObjectDetails");
        
        // Without a form name there is nothing to render the object with, so this raises
        // UI_FORM_GENERIC_NO_FORMNAME instead.
        if (view.getForm() == null) {
            throw new GarrefenException(new ErrorMessage(Severity.ERROR, "UI_FORM_GENERIC_NO_FORMNAME"));
        }
        
        /* Set the transient object as the session view. */
        vs.setSessionView(view);
        
		return vs;
	}
	
    /**
     * @see com.garrefen.ui.util.GenericEditForm#addButtons(HtmlPage)
     */
    public void addButtons(HtmlPage page) throws GarrefenException {
        ButtonRow buttons;
        buttons = new ButtonRow();
        page.add(buttons);
        buttons.add(new Button("OK", "UI_TASKS_JAVA_RESULTS_OK"), 0);
    }

	/**
	 * Special ViewSource that overrides the save and refresh methods because
	 * the results are not persisted.
	 */
	private class GenericObjectDetailsViewSource extends GenericViewSource {
		public GenericObjectDetailsViewSource(RequestState state) {
			super(state);
		}

        /**
         * Refreshing would replace the session view set in createViewSource, so it does nothing.
         */
        public void refreshView() throws GarrefenException {
            // Do not refresh.
        }
        
        /**
         * Both getSessionView and getView return the same _view, the one handed to setSessionView.
         */
        public GenericObject getSessionView() throws GarrefenException {
            return _view;
        }
        
        @Override
        public void setSessionView(GenericObject view) throws GarrefenException {
            _view = view;
        }

		public void saveView() throws GarrefenException {
			// Do not persist the results.
		}

        @Override
		public GenericObject getView() throws GarrefenException {
			return _view;
		}

		/**
		 * Nothing is written back. Callers get an empty result.
		 */
		public GarrefenResult checkinView() throws GarrefenException {
			// Provide an empty result.
			return new GarrefenResult();
		}
	}
}
