/*
 * Builds the view source for the warehouse find page and decides where to go when a search finds
 * exactly one user. createViewSource copies the command and the predefinedQuery, resultsForm and
 * queryForm request parameters into viewer options. It also fills a display context with the
 * selection URL and a button list built from the permission-filtered find-users actions of
 * UserActionsConfig. preProcess reads the users list from the current view's result. When there is
 * exactly one user and a next URL, it returns that URL with the user's id added; otherwise the
 * base class decides. processResult stores the result as XML on the request, or removes it when
 * there is none.
 */
package com.garrefen.ui.web.compliance;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.URLBuilder;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Presents the warehouse find form and displays results in the WarehouseFindViewer.
 *
 */
public class WarehouseFindForm extends GenericEditForm {

	// Hook to retrieve the string identifier for this particular source code version
	public static final String code_id = "$Id: WarehouseFindForm.java,v 1.4 2008/11/05 21:57:32 builder Exp $";

	private static final String CLASS = "com.garrefen.ui.web.compliance.WarehouseFindForm";
	private static final Trace TRACE = TraceManager.getTrace(CLASS); 

	/**
	 * Display-context key for the result buttons; the forensic form puts the same kind of list
	 * under "userbuttons" instead.
	 */
	private static final String BUTTONS = "buttons";
	/**
	 * URL parameter that carries the single found user's id to the next page.
	 */
	private static final String ID = "id";

	/**
	 * Creates the WarehouseFindViewer ViewSource and sets form parameters.
	 */
	public ViewSource createViewSource() throws GarrefenException {
		final String METHOD = "createViewSource";
			
		TRACE.entry2(METHOD);		

		RequestState rs = getRequestState();
						
		GenericViewSource vs = new GenericViewSource(rs);
		vs.setSessionAttribute("WarehouseFindViewer");

		String command = getCommand();
		vs.setOption("command", command);

		// These request parameters are handed to the viewer as options just as they arrive,
		// including null when absent.
		String predefinedQuery = rs.getParameter("predefinedQuery"); 
		vs.setOption("predefinedQuery", predefinedQuery);

		String resultsForm = rs.getParameter("resultsForm"); 
		vs.setOption("resultsForm", resultsForm);

		String queryForm = rs.getParameter("queryForm"); 
		vs.setOption("queryForm", queryForm);

		GenericObject displayContext = new GenericObject();
		vs.setOption("displayContext", displayContext);

		// Set selection URL to next URL (URL provided by previous page) 
		displayContext.put("selectionURL", getNextURL());
		
		// The command is passed along for tracing only; the buttons depend on the configured
		// find-users actions and the subject's rights.
		addResultsButtons(displayContext, command);
				
		vs.setViewId("com.sun.idm.auditor.view.WarehouseFindViewer:query");
				
		TRACE.exit2(METHOD);
			
		return vs;
	} 

	@SuppressWarnings("unchecked")
    @Override
	public String preProcess() throws GarrefenException {
		final String METHOD = "preProcess";
		
		TRACE.entry2(METHOD);
		
		String ret = null;
		
		// Auto-selects only when exactly one user was found; zero, several or a null list fall
		// through to the base class.
		ArrayList users = getUsers(); 
		if (users != null && users.size() == 1) {
			GenericObject usr = (GenericObject)users.get(0);
			String nurl = getNextURL();
			// A null or empty next URL means there is nowhere to send the single user, so the base
			// class handles the request.
			if ( (nurl != null) && !(nurl.equals("")) ) {
				URLBuilder url = new URLBuilder(nurl);
				// The user's "id" value is converted with toString and added as the "id" parameter
				// of the next URL.
				url.put(ID, usr.get("id").toString());
				ret = url.toString();	
			}
		} 
		
		if ( ret == null ) {
			ret = super.preProcess();
		} 
				
		TRACE.exit2(METHOD);

		return ret;
	}

	@SuppressWarnings("unchecked")
	private ArrayList getUsers() throws GarrefenException {
		// Returns null if the view source, the view or its "result" map is missing, which
		// preProcess treats like no single match.
		ArrayList ret = null;
		ViewSource vs = getViewSource();
		if (vs != null) {
			GenericObject view = vs.getView();
			if (view != null) {
				Map result = (Map)view.get("result");
				if (result != null) {
					ret = (ArrayList)result.get("users");
				}
			}
		}
		return ret;
	}
	
	/**
	 * Create the set of buttons available for the results listing. 
	 */
	@SuppressWarnings("unchecked")
	private void addResultsButtons(GenericObject displayContext, String cmd) throws GarrefenException {
		final String METHOD = "addResultsButtons";
		if (TRACE.level2(METHOD))
			TRACE.entry(0, METHOD, new Object[] { displayContext, cmd });

		Session session = getRequestState().getGarrefenSession();
		
		UserActionsConfig userActionsConfig = getUserActionsConfig(session);
		// Filtering uses Type.USER, so the organization-type check always passes; only the
		// permission or TaskDefinition view checks can drop an action.
		List actions = userActionsConfig.getFindUsersActions();
					
		List buttons = new ArrayList(actions.size()); 
		displayContext.put(BUTTONS, buttons);
		Iterator it = actions.iterator();
		while (it.hasNext()) {
			UserActionsConfig.UserAction action = (UserActionsConfig.UserAction)it.next();
			Map buttonMap = new HashMap();
			buttonMap.put("textKey", action.getTextKey()); 
			buttonMap.put("commandName", action.getCommandName());
			// Only the text key, command name and alwaysDisplay flag reach the viewer; permission
			// and orgTypes are used for filtering and then discarded.
			buttonMap.put(UserActionsConfig.ALWAYS_DISPLAY, new Boolean(action.getAlwaysDisplay())); 
			buttons.add(new GenericObject(buttonMap));
		}			 
			
		TRACE.exit2(METHOD);			
	}

	/**
	 * Returns the UserActionConfig that should be used for building the user actions for the results viewer.  
	 * 
	 * @param ctx The LighthouseContect to use when creating the UserActionsConfig instance.  
	 */
	protected UserActionsConfig getUserActionsConfig(LighthouseContext ctx) {
		// Passes the system configuration key name, not a Configuration id; UserActionsConfig
		// resolves it and falls back to its default Configuration object when the key has no
		// value.
		return new UserActionsConfig(ctx, UserActionsConfig.USER_ACTION_CONFIG_MAPPING);
	}


	/**
	 * Process the results of the command
	 * @param result		The GarrefenResult.
	 */
	@Override
	public String processResult(GarrefenResult result)
		throws GarrefenException {
		RequestState req = getRequestState();
		// A null result clears any earlier result XML so that stale output is not shown; the
		// method returns null in both cases.
		if ( result == null ) {
			req.removeAttribute("GarrefenResult");
		} else {
			req.setAttribute("GarrefenResult", result.toXml());
		}
		return null;
	}	

}
