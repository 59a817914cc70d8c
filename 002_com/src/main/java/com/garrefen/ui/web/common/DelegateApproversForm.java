package com.garrefen.ui.web.common;

import com.garrefen.session.Session;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

/**
 * Manages the state of the form used to edit which approvers to delegate.
 * <p>
 * Rather than relying us co-ersion for application-specific changes, you
 * are encourage to use the DelegateApprovers JSP as inspiration for your own
 * implementation.
 */
public class DelegateApproversForm extends GenericEditForm {
    
    public static final String code_id = "$Id: DelegateApproversForm.java,v 1.3 2009/03/06 20:15:58 devuser2 Exp $";

    /**
     * We override createViewSource to allow the view to be cached with a
     * different key for each user.
     */
    public ViewSource createViewSource() throws GarrefenException {
        
        RequestState rs = getRequestState();

        Session s = rs.getGarrefenSession();
        String vid = null;
        if (s != null) {
            String name = s.getUser();
            vid = "DelegateApprovers:" + name;
        }
        
        // Build view and view id.
        GenericViewSource vs = new GenericViewSource(rs);
        vs.setViewId(vid);
        vs.setSessionAttribute("DelegateApproversViewer");

        String command = getCommand();
        vs.setOption("command", command);

        return vs;
    }

}
