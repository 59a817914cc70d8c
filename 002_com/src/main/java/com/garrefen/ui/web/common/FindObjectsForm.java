package com.garrefen.ui.web.common;

import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

/**
 * Manages the form used to find objects.
 * <p>
 * Rather than relying us co-ersion for application-specific changes, you
 * are encourage to use the FindObjects JSP as inspiration for your own
 * implementation.
 */
public class FindObjectsForm extends GenericEditForm {
    
    public static final String code_id = "$Id: FindObjectsForm.java,v 1.2 2008/11/05 21:57:31 devuser2 Exp $";

    public ViewSource createViewSource() {
        RequestState rs = getRequestState();
        
        String vid = "FindObjectsViewer";
        
        String objectType = rs.getParameter("objectType");
        if (objectType != null)
            vid +=  ":" + objectType;
        
        // Build view and view id.
        GenericViewSource vs = new GenericViewSource(rs);
        vs.setViewId(vid);
        vs.setSessionAttribute("FindObjectsViewer");

        String command = getCommand();
        vs.setOption("command", command);

        return vs;
    }

    /**
     * We override processResult to store the result for display in the JSP
     * returned from RequestProcessor
     */
    public String processResult(GarrefenResult result)
        throws GarrefenException {
        
        RequestState req = getRequestState();
        
        if (result == null) {
            req.removeAttribute("GarrefenResult");
        }
        else {
            req.setAttribute("GarrefenResult", result.toXml());
        }
        
        return null;
    }
}
