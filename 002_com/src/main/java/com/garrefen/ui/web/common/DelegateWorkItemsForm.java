package com.garrefen.ui.web.common;

import com.garrefen.session.Session;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

/**
 * Manages the state of the form used to edit which workitems to delegate.
 * <p>
 * Rather than relying us co-ersion for application-specific changes, you
 * are encourage to use the DelegateWorkItems JSP as inspiration for your own
 * implementation.
 */
public class DelegateWorkItemsForm extends GenericEditForm {
    
    public static final String code_id = "$Id: DelegateWorkItemsForm.java,v 1.5 2008/11/05 21:57:31 devuser2 Exp $";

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
            vid = "DelegateWorkItems:" + name;
        }
        
        // Build view and view id.
        GenericViewSource vs = new GenericViewSource(rs);
        vs.setViewId(vid);
        vs.setSessionAttribute("DelegateWorkItemsViewer");

        String command = getCommand();
        vs.setOption("command", command);

        return vs;
    }
}
