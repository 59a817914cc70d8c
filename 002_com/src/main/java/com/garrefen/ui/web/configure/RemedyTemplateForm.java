/*
 * Builds the view source for the Remedy template edit form from request parameters. The "command"
 * parameter is passed through as an option, and the "id" parameter picks which template view is
 * opened. The view is kept under the "remedyTemplate" session attribute.
 */
package com.garrefen.ui.web.configure;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

/**
 * The RemedyTemplateForm class is a specific object form
 * for the Remedy Template object.
 */
public class RemedyTemplateForm extends GenericEditForm {
    
    public static final String code_id = 
   "$Id: RemedyTemplateForm.java,v 1.2 2008/11/05 21:57:34 user02 Exp $";
    
    public static final String OP_PARM_TASKTEMP = "templatName";
    public static final String OP_PARM_TASKDEF = "taskdef";
    public ViewSource createViewSource() {
        RequestState              req     = getRequestState();
        GenericViewSource      vs      = new GenericViewSource(req);
        
        String id = req.getParameter("id");
        String command = req.getParameter("command");       
        // The option is set even when the parameter is absent, in which case its value is null.
        vs.setOption("command", command);      
        
        // For example, id "Ticket" gives view id remedyTemplate:Ticket. A null or empty id opens
        // the plain remedyTemplate view.
        if (id != null  && id.length() > 0) {
            //set view id to remedyTemplate:<remedytemplatename>
            String vid = "remedyTemplate:" + id;
            vs.setViewId(vid);
        }
        else { 
            vs.setViewId("remedyTemplate");            
        }
        vs.setSessionAttribute("remedyTemplate");
        
        return ( vs ); 
    }
}
