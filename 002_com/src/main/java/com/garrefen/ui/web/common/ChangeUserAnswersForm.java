package com.garrefen.ui.web.common;

import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

/**
 * Manages the state of the form used to edit the security questions and
 * answers for a particular user.
 * <p>
 * Rather than relying us co-ersion for application-specific changes, you
 * are encourage to use the ChangeUserAnswers JSP as inspiration for your own
 * implementation.
 */
public class ChangeUserAnswersForm
    extends GenericEditForm {
    
    public static final String code_id = "$Id: ChangeUserAnswersForm.java,v 1.3 2009/03/06 20:15:58 devuser2 Exp $";

    /**
     * We override createViewSource to allow the view to be cached with a
     * different key for each user.
     */
    public ViewSource createViewSource() {
        String vid = "ChangeUserAnswers";   // Default id.
        RequestState rs = getRequestState();
        if (rs != null) {
            Session s = rs.getGarrefenSession();
            if (s != null) {
                String name = s.getUser();
                if (name != null) {
                    vid = "ChangeUserAnswers:" + name;
                }
            }
        }
        GenericViewSource gvs = new GenericViewSource(rs);
        gvs.setViewId(vid);
        
        return gvs;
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
