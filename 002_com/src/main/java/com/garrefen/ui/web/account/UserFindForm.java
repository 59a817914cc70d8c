/*
 * Handles the user search form. createViewSource builds a GenericViewSource bound to the
 * UserFindViewer session attribute, copies the command and query request parameters into its
 * options and attaches a display context that holds the selection URL and the result buttons. The
 * buttons come from UserActionsConfig.getFindUsersActions, reached through the overridable
 * getUserActionsConfig, and each one is flattened into a map keyed by the same property names.
 * preProcess reads the search result from the view: when exactly one user was found and a next URL
 * is set, it returns that URL with the user's name as the id parameter, and otherwise it defers to
 * the superclass. processResult stores the result's XML on the request.
 */
package com.garrefen.ui.web.account;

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
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserFindForm extends GenericEditForm {

    // ////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    // ////////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: UserFindForm.java,v 1.10 2008/11/05 21:57:26 devuser Exp $";

    private static final String CLASS = "com.garrefen.ui.web.account.UserFindForm";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private static final String BUTTONS = "buttons";
    private static final String ID = "id";
    private static final String NAME = "name";

    // ////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    // ////////////////////////////////////////////////////////////////////////

    public ViewSource createViewSource() throws GarrefenException {
        final String METHOD = "createViewSource";
        TRACE.entry2(METHOD);

        RequestState rs = getRequestState();
        GenericViewSource vs = new GenericViewSource(rs);
        vs.setSessionAttribute("UserFindViewer");

        String command = getCommand();
        vs.setOption("command", command);

        String predefinedQuery = rs.getParameter("predefinedQuery");
        vs.setOption("predefinedQuery", predefinedQuery);

        String resultsForm = rs.getParameter("resultsForm");
        // Only resultsForm is XML-escaped, and the other request parameters are stored as
        // received.
        vs.setOption("resultsForm", XmlUtil.escape(resultsForm));

        String queryForm = rs.getParameter("queryForm");
        vs.setOption("queryForm", queryForm);

        GenericObject displayContext = new GenericObject();
        vs.setOption("displayContext", displayContext);
        displayContext.put("selectionURL", getNextURL());
        addResultsButtons(displayContext, command);

        // The view id combines the session attribute name with the ":query" suffix.
        vs.setViewId("UserFindViewer" + ":query");

        TRACE.exit2(METHOD);
        return vs;
    }

    public String preProcess() throws GarrefenException {
        final String METHOD = "preProcess";
        TRACE.entry2(METHOD);

        String nurl;
        String ret = null;

        ArrayList users = getUsers();
        // Example: a result with one user goes straight to the next URL, while zero or two users
        // fall through to super.preProcess.
        if ((users != null) && (users.size() == 1)) {
            GenericObject usr = (GenericObject) users.get(0);
            if (((nurl = getNextURL()) != null) && (!nurl.equals(""))) {
                URLBuilder url = new URLBuilder(nurl);
                // The user's name value, not an id field, becomes the id parameter of the redirect
                // URL.
                url.put(ID, usr.get(NAME).toString());
                ret = url.toString();
            }
        }

        if (ret == null) {
            ret = super.preProcess();
        }

        TRACE.exit2(METHOD);
        return ret;
    }

    /**
     * Returns null when the view source, the view or its "result" map is absent, and the caller
     * then treats the search as not having found a single user.
     */
    private ArrayList getUsers() throws GarrefenException {
        ArrayList ret = null;
        ViewSource vs = getViewSource();
        if (vs != null) {
            GenericObject view = vs.getView();
            if (view != null) {
                Map result = (Map) view.get("result");
                if (result != null) {
                    ret = (ArrayList) result.get("users");
                }
            }
        }
        return ret;
    }

    private void addResultsButtons(GenericObject displayContext, String cmd) throws GarrefenException {
    	final String METHOD = "addResultsButtons";
    	
    	if (TRACE.level2(METHOD)) {
            TRACE.entry(0, METHOD, new Object[] { displayContext, cmd });
        }

        Session session = getRequestState().getGarrefenSession();
        // The session is passed to getUserActionsConfig as its LighthouseContext, so permission
        // checks run for the session's subject.
        UserActionsConfig userActionsConfig = getUserActionsConfig(session);
        List actions = userActionsConfig.getFindUsersActions();

        // The buttons list is put into the display context before it is filled, and the loop below
        // adds to that same list.
        List buttons = new ArrayList(actions.size());
        displayContext.put(BUTTONS, buttons);

        for (Iterator it = actions.iterator(); it.hasNext(); ) {
            UserActionsConfig.UserAction action = (UserActionsConfig.UserAction)it.next();
            Map buttonMap = new HashMap();
            buttonMap.put(UserActionsConfig.TEXT_KEY, action.getTextKey());
            buttonMap.put(UserActionsConfig.COMMAND_NAME, action.getCommandName());
            buttonMap.put(UserActionsConfig.ALWAYS_DISPLAY, action.getAlwaysDisplay());
            buttons.add(new GenericObject(buttonMap));
        }

        TRACE.exit2(METHOD);
    }

    /**
     * Creates the <code>UserActionsConfig</code> used for the result buttons.
     * Subclasses can override this method.
     */
    protected UserActionsConfig getUserActionsConfig(LighthouseContext ctx) {
        // The default uses the standard mapping key, so the Configuration object is found through
        // the system configuration.
        return new UserActionsConfig(ctx, UserActionsConfig.USER_ACTION_CONFIG_MAPPING);
    }

    public String processResult(GarrefenResult result)
            throws GarrefenException {
        RequestState req = getRequestState();
        if (result == null) {
            // A null result clears any result stored earlier, and the method returns null in both
            // branches.
            req.removeAttribute("GarrefenResult");
        } else {
            req.setAttribute("GarrefenResult", result.toXml());
        }
        return null;
    }

}
