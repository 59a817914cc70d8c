package com.garrefen.ui.web.admin;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.GenericObject;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.web.task.WizardForm;
import com.garrefen.util.URLBuilder;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;

/**
 * The shared password wizard. Subclasses supply only the view name prefix and the selection form
 * name.
 */
public abstract class UserPasswordForm extends WizardForm
{
    /** CVS version. */
    public static final String code_id = "$Id: UserPasswordForm.java,v 1.9 2008/11/05 21:57:28 builder Exp $";

    private static String CLASS = "com.garrefen.ui.web.admin.UserPasswordForm";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    private static final String QUERY = "&";
    private static final String EQUALS = "=";
    private static final String FIND_URL = "account/findForSelect.jsp";


    /**
     * The view id prefix, and the first part of the session attribute key.
     */
    abstract protected String getViewSourceTarget();
    /**
     * The form name that Find Accounts returns its selection to.
     */
    abstract protected String getSelectionTarget();

    public ViewSource createViewSource() {
        String method = "createViewSource";

        TRACE.entry2(method);

        RequestState rs = getRequestState();
        StringBuffer buf = new StringBuffer();
        buf.append(getViewSourceTarget());

        String user = rs.getParameter("id");
        // With no id parameter, the view id is the target name alone.
        if ( user != null )
            buf.append(':').append(user);

        GenericViewSource gvs =  new GenericViewSource(rs);
        gvs.setViewId(buf.toString());

        // Unlike the view id, this key always has ":" and the id. With no id parameter, Java
        // concatenation gives, for example, "ChangeUserPassword:null".
        gvs.setSessionAttribute(getViewSourceTarget()+":"+getRequestState().getParameter("id"));

        TRACE.exit2(method);

        return gvs;
    }

    /**
     * Do the actual find operation that results in a redirect to Find Accounts.
     */
    public String preProcess() throws GarrefenException {
        String method = "preProcess";
        TRACE.entry2(method);

        // Unless the request asks to keep it, clear any state kept in the view.
        String keep = getParameter("keep");
        if (keep == null) {
            ViewSource vs = getViewSource();
            vs.clearView();
        }

        String nextURL = null;

        String cmd = getCommand();

        // The command match ignores case, so "Find" and "FIND" also trigger the search.
        if ( cmd != null && cmd.equalsIgnoreCase("find") ) {
            String findField = getParameter("findField");
            String selectField = getParameter("selectField");
            String searchOp = getParameter("searchOperator");

            // All three parameters are needed. If any is missing, nextURL stays null and no
            // redirect happens.
            if ( findField != null && searchOp != null && selectField != null ) {

                // Build a query from the search field, search operator and search value.
                if (TRACE.level3(method)) {
                    String msg = "Query " + selectField + searchOp + findField;
                    TRACE.info3(method, msg);
                }

                URLBuilder url = new URLBuilder();
                url.setBase(FIND_URL);
                url.put("newView", "true");
                // The selection form name is XML-escaped before it goes into the URL.
                url.put("resultsForm", XmlUtil.escape(getSelectionTarget()));
                // This yields, for example, "accountId:equals:abc" for selectField "accountId",
                // searchOp "equals" and findField "abc".
                url.put("predefinedQuery", getQuery(selectField, searchOp, findField));
                nextURL = url.toString();
            }
        }

        // Without assimilation, reset the display mementos and flag a Save
        // as returning from a redirect.
        String assimilate = getParameter("assimilate");
        // Only the exact string "false" counts. A missing or any other value leaves the view
        // untouched.
        if( "false".equals( assimilate ) )
        {
            GenericObject view = getView();
            view.put( "display.mementos", new ArrayList() );
            if ( "Save".equals( getCommand() ) )
            {
                view.put( "returningFromRedirect", Boolean.valueOf( true ) );
            }
        }

        TRACE.exit2(method);

        return nextURL;
    }

    /**
     * Joins the three parts with ":" and escapes none of them, so a ":" inside the value stays in
     * the query as it is.
     */
    private String getQuery(String field, String op, String value) {
        StringBuffer buf = new StringBuffer();
        buf.append(field).append(":").append(op).append(":").append(value);
        return buf.toString();
    }

    /**
     * Returns the next URL named in the result, falling back to the
     * superclass when there is none.
     */
    public String processResult(GarrefenResult result) throws GarrefenException
    {
        String returnUrl = null;

        if ( result != null )
        {
            returnUrl = (String)result.getNamedResultValue("nextURL");

            if ( returnUrl != null )
            {
                // If a challenge is required on Save, send the user to
                // the challenge login page first, then on to the
                // returned URL.
                String id = (String)result.getNamedResultValue("requiresChallenge");

                // The challenge detour applies only when nextURL is present and the command is
                // exactly "Save".
                if ( ( id != null ) && "Save".equals( getCommand() ) )
                {
                    // Both the id and the original URL are URL-encoded, so they survive as single
                    // query values.
                    returnUrl = "security/challengeLogin.jsp?id=" +
                                URLUTF8Encoder.encode( id ) +
                                "&nextPage=" +
                                URLUTF8Encoder.encode( returnUrl );
                }
            }
        }

        // The superclass decides when the result is null or names no nextURL.
        if ( returnUrl == null ) {
            returnUrl = super.processResult(result);
        }

        return returnUrl;
    }

}
