package com.garrefen.ui.web.resources;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.GenericObject;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

/**
 * Query form for reconciled accounts. Query results are shown again on this same form.
 */
public class ReconAccountFindForm
    extends GenericEditForm
{
    public static final String code_id = "$Id: ReconAccountFindForm.java,v 1.7 2008/11/05 21:57:43 builder Exp $";

    private static final String CLASS = "com.garrefen.ui.web.resource.ReconAccountFindForm";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * This method creates the view source for the find view and stores it
     *   in a session attribute to be used as the basis for generating
     *   the JSP
     *
     * @throws GarrefenException Thrown if the view instantiation fails
     * @return the view source
     */
    public ViewSource createViewSource()
        throws GarrefenException
    {
        final String METHOD = "createViewSource";

        TRACE.entry2(METHOD);

        RequestState rs = getRequestState();

        GenericViewSource vs = new GenericViewSource(rs);
        // The session attribute name is used exactly as spelled here. Anything that reads the
        // session must use the same string.
        vs.setSessionAttribute("RecocniledAccountFindViewer");

        String command = getCommand();
        vs.setOption("command", command);

        // Parameters are copied unchanged. A missing parameter sets its option to null.
        String predefinedQuery = rs.getParameter("predefinedQuery");
        vs.setOption("predefinedQuery", predefinedQuery);

        String autoQuery = rs.getParameter("noAutoQuery");
        vs.setOption("noAutoQuery", autoQuery);

        String resultsForm = rs.getParameter("resultsForm");
        // resultsForm is XML-escaped before it is stored as an option.
        vs.setOption("resultsForm", XmlUtil.escape(resultsForm, '\0', true));

        String queryForm = rs.getParameter("queryForm");
        vs.setOption("queryForm", queryForm);

        // Put the displayContext in the viewSource
        GenericObject displayContext = new GenericObject();
        vs.setOption("displayContext", displayContext);

        // Set the URL that will be displayed when a row is selected
        displayContext.put("selectionURL", getNextURL());

        vs.setViewId("ReconciledAccountFindViewer:query");

        TRACE.exit2(METHOD);
        
        return vs;
    }

    /**
     * This method stores the result of the query in the request
     *   attribute 'GarrefenResult'. It then returns null so that
     *   the current form is redisplayed with the results.
     *
     * @param result The GarrefenResult object to be stored.
     * 
     * @throws GarrefenException when the result cannot be stored.
     * @return The next URL.
     */
    @Override
    public String processResult(GarrefenResult result)
        throws GarrefenException
    {
        RequestState req = getRequestState();
        // A null result removes any earlier stored result, so old rows are not redisplayed.
        if (null == result)
        {
            req.removeAttribute("GarrefenResult");
        }
        else
        {
            // The result is stored as its XML text, not as the object.
            req.setAttribute("GarrefenResult", result.toXml());
        }

        // Returning null keeps the user on this form, where the stored result is rendered.
        return null;
    }
}
