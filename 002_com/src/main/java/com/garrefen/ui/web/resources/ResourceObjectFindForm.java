/*
 * Builds the view source for searching resource objects and keeps the search result on the
 * request. The form command is passed on as an option. For commands other than "find", the view id
 * is built from the resource type, name and id parameters plus a search context kept in the HTTP
 * session.
 */
package com.garrefen.ui.web.resources;

import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

public class ResourceObjectFindForm
        extends GenericEditForm
{
    public static final String code_id = "$Id: ResourceObjectFindForm.java,v 1.2 2008/11/05 21:57:44 devuser1 Exp $";

    public ViewSource createViewSource()
    {
        RequestState rs = getRequestState();

        GenericViewSource vs = new GenericViewSource(rs);

        vs.setSessionAttribute("ResourceObjectFindViewer");

        String command = getCommand();
        vs.setOption("command", command);

        String newView = RequestState.getParameter(rs.getRequest(), "newView");
        String objId = RequestState.getParameter(rs.getRequest(), "objId");
        // For "find", in any case, no view id is set here.
        if(!"find".equalsIgnoreCase(command))
        {
            // An objId is saved only when no command is given. The session value is then always
            // read back, so later requests without objId reuse the last one saved.
            if(command == null && objId != null)
            {
                rs.getHttpSession().setAttribute("SearchContext", objId);
            }
            objId = (String)rs.getHttpSession().getAttribute("SearchContext");
            String resType = RequestState.getParameter(rs.getRequest(), "resType");
            String resName = RequestState.getParameter(rs.getRequest(), "resName");
            String resId = RequestState.getParameter(rs.getRequest(), "resId");
            // Each part goes through Util.URLEncode before being joined with '&' after the
            // "ResourceObjectFindViewer:" prefix.
            vs.setViewId("ResourceObjectFindViewer" + ":" + Util.URLEncode(resType) + "&" + Util.URLEncode(resName) + "&" +
                Util.URLEncode(resId) + "&" + Util.URLEncode(objId));
            // Only "true", in any case, clears the view.
            if(newView != null && newView.equalsIgnoreCase("true"))
                vs.clearView();
        }
        return vs;
    }

    @Override
    public String processResult(GarrefenResult result)
            throws GarrefenException
    {
        RequestState req = getRequestState();
        // A null result removes the attribute. Either way the method returns null rather than
        // delegating to the inherited processResult.
        if(result == null)
        {
            req.removeAttribute("GarrefenResult");
        } else
        {
            req.setAttribute("GarrefenResult", result.toXml());
        }
        return null;
    }
}
