/*
 * Builds the view source for the warehouse forensic query page and routes role actions chosen on
 * its results. createViewSource fills viewer options and a display context in the same way as the
 * find form. It uses its own session attribute and viewer id, and it stores the find-users buttons
 * under "userbuttons". processCommand applies only when the current view's forensicType is "Role".
 * In that case it takes the command without its ROLE_ prefix and looks up the first matching
 * action entry in RoleConfiguration. The action type chooses the target page. The selected role
 * names and any configured variables are stored as "op_"-prefixed HTTP session attributes for that
 * page to read. Other forensic types go to the base class.
 */
package com.garrefen.ui.web.compliance;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.RoleConfiguration;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Presents the warehouse forensic query form and displays results in the WarehouseForensicViewer.
 *
 */
public class WarehouseForensicForm extends GenericEditForm {

	// Hook to retrieve the string identifier for this particular source code version
	public static final String code_id = "$Id: WarehouseForensicForm.java,v 1.6 2008/11/05 21:57:32 builder Exp $";
	
	private static final String CLASS = "com.garrefen.ui.web.compliance.WarehouseForensicForm";
	private static final Trace TRACE = TraceManager.getTrace(CLASS); 

	/**
	 * Display-context key for the result buttons; it differs from the "buttons" key used by the
	 * find form.
	 */
	private static final String BUTTONS = "userbuttons";
	private static final String ID = "id";

	/**
	 * Creates the WarehouseForensicViewer ViewSource and sets form parameters.
	 */
	public ViewSource createViewSource() throws GarrefenException {
		final String METHOD = "createViewSource";
			
		TRACE.entry2(METHOD);		

		RequestState rs = getRequestState();
						
		GenericViewSource vs = new GenericViewSource(rs);
		// The session attribute name is shared with the user compliance find viewer, while the
		// view id below selects the forensic viewer.
		vs.setSessionAttribute("UserComplianceFindViewer");

		String command = getCommand();
		vs.setOption("command", command);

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
		
		// The buttons come from the find-users actions, so the same configuration path drives both
		// this page and the user find page.
		addResultsButtons(displayContext, command);
				
		vs.setViewId("com.sun.idm.auditor.view.WarehouseForensicViewer:query");
				
		TRACE.exit2(METHOD);
			
		return vs;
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
		// Type.USER means organization-type rules never hide an action here; only permission or
		// TaskDefinition view checks filter the list.
		List actions = userActionsConfig.getFindUsersActions();
					
		List buttons = new ArrayList(actions.size()); 
		displayContext.put(BUTTONS, buttons);
		Iterator it = actions.iterator();
		while (it.hasNext()) {
			UserActionsConfig.UserAction action = (UserActionsConfig.UserAction)it.next();
			Map buttonMap = new HashMap();
			buttonMap.put("textKey", action.getTextKey()); 
			buttonMap.put("commandName", action.getCommandName());
			// Only the text key, command name and alwaysDisplay flag are copied into each button
			// map.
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
		// Passes the system configuration key name; UserActionsConfig looks it up and uses its
		// default Configuration id when the key is unset.
		return new UserActionsConfig(ctx, UserActionsConfig.USER_ACTION_CONFIG_MAPPING);
	}

	@Override
	public String processResult(GarrefenResult result) throws GarrefenException {
		RequestState req = getRequestState();
		// A null result removes any previous result XML; the method returns null either way.
		if ( result == null ) {
			req.removeAttribute("GarrefenResult");
		} else {
			req.setAttribute("GarrefenResult", result.toXml());
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String processCommand() throws GarrefenException
	{
		String nextURL = null;
		String METHOD = "processCommand";
		LighthouseContext context = getRequestState().getLighthouseContext();
		HttpSession session = getRequestState().getHttpSession();
		
	    GenericObject currentView = getView();
	    // The forensic type is compared without regard to case, so "role" and "ROLE" also take the
	    // role branch.
	    String forensicType = (String)currentView.get("forensicType");
	    if (forensicType != null && forensicType.equalsIgnoreCase("Role")) {
            String action = getCommand();
            // Strips the button prefix so that the name matches RoleConfiguration; for example
            // "ROLE_delete" becomes "delete".
            if (action.startsWith("ROLE_")) {
               action = action.substring("ROLE_".length());
            }
            //GET ROLE ACTIONS from RoleConfiguration
            List list = null;
            GenericObject actionCfg = null;
            String actionType  = null;
            Object altVariable = null;
            List roleNames = new ArrayList();
            // Only the first entry returned for this action query is used. If there is none or it
            // has no type, nextURL stays null and the method returns null without calling the base
            // class.
            list = (List) RoleConfiguration.getProperty(context.getCache(), "actions[action=" + action + "]");
            if (list != null && list.size() > 0) {
          	      actionCfg = (GenericObject)list.get(0);
        	          actionType = actionCfg.getString("type");
            } 
            if (actionCfg != null && actionType != null) {
                // Save the selected results into the session
                String[] tmp = getRequestState().getParameterValues("selectforensicResultsTable");
                if ((null != tmp) && (tmp.length > 0)) {
                    roleNames = new ArrayList(Arrays.asList(tmp));
                }   
  
                // Types are matched without regard to case. Both update and delete lead to the
                // confirm page with the action name, for example
                // "roles/confirm.jsp?action=delete". An unknown type leaves nextURL null.
                if ("create".equalsIgnoreCase(actionType)) {
                        nextURL =  "roles/applicationmodify.jsp?newView=true";
                } else if ("update".equalsIgnoreCase(actionType)) {
                        nextURL =  "roles/confirm.jsp?action=" + action;
                } 
                else if ("delete".equalsIgnoreCase(actionType)) {
                    nextURL =  "roles/confirm.jsp?action=" + action;
                }
                else if ("task".equalsIgnoreCase(actionType)) {
                    StringBuffer url = new StringBuffer("task/taskLaunch.jsp?newView=true&id=");
                    // The task name from the action entry is URL-encoded as the id parameter;
                    // skipTaskLaunchForm set to "true" in any case adds command=Save.
                    url.append(URLUTF8Encoder.encode(actionCfg.getString("task")));
                    if ("true".equalsIgnoreCase(actionCfg.getString("skipTaskLaunchForm"))){
                        url.append("&command=Save");
                    }
                    nextURL =  url.toString();
                }
                // Role names are stored only when a target page was chosen and at least one row
                // was selected.
                if (nextURL != null && !roleNames.isEmpty()) {
                    altVariable = actionCfg.get("roleNamesVariable");
                    // A String roleNamesVariable "targets" gives "op_targets". With a List, each
                    // element must be a String and gets its own attribute holding the same list.
                    // Otherwise "op_roleNames" is used.
                    if (altVariable != null && altVariable instanceof java.lang.String) {
                        String varname = "op_" + (String)altVariable;
                        session.setAttribute(varname, roleNames);
                    } else if (altVariable != null && altVariable instanceof java.util.List) {
                        List altvars = (List)altVariable;
                        Iterator itr = altvars.iterator();
                        while (itr.hasNext()) {
                            String altvar = (String) itr.next();
                            String varname = "op_" + altvar;
                            session.setAttribute(varname, roleNames);
                        }
                    } else {
                        String varname = "op_roleNames";
                        session.setAttribute(varname, roleNames);
                    }
                }
                // Configured variables are written after the role names, so a variable whose key
                // equals the role-names attribute name replaces the selected list; each key
                // becomes "op_" plus String.valueOf(key).
                if (nextURL != null) {
                    Map variables = (Map)actionCfg.getObject("variables");
                    if (variables != null) {
                        Iterator itr = variables.keySet().iterator();
                        while (itr.hasNext()) {
                            Object key = itr.next();
                            String varname = "op_" + String.valueOf(key);
                            session.setAttribute(varname, variables.get(key));
                        }
                    }
                }
            }
    	    // The role branch returns here even when nextURL is null, so the base class never
    	    // handles role forensic commands.
    	    return nextURL;
	    }
		// Non-role forensic types, and views without a forensicType, use the standard command
		// processing.
		return super.processCommand();	 // Call the base class version
	}

}
