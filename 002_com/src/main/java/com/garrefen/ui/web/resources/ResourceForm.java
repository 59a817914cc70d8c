/*
 * Builds the view source for viewing or editing one resource, and passes notice messages from
 * results to the HTTP session. createViewSource derives the view id from the "id" parameter and
 * passes on the action, plus the saved resource ids for password actions. processResult stores any
 * "noticeMessage" result value in the session, where ResourceAppletTable.generate reads and
 * removes it, then hands the result to the inherited processing.
 */
package com.garrefen.ui.web.resources;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

public class ResourceForm extends GenericEditForm {

    
    public static final String code_id = "$Id: ResourceForm.java,v 1.4 2009/03/06 20:15:20 devuser1 Exp $";

    private static final String CLASS = "com.garrefen.ui.web.resources.ResourceForm";

    public ViewSource createViewSource()
    {
        RequestState req = getRequestState();
        GenericViewSource vs = new GenericViewSource(req);

        String action = RequestState.getParameter(req.getRequest(), "action");
        String id = req.getParameter("id");
        String vid;

        // With no id the view id is "Resource"; with id "42" it is "Resource:42", so different ids
        // give different view ids.
        if ( id == null)
        {
            vid = "Resource";
        }
        else
        {
            vid = "Resource" + ":" + id;
        }
        vs.setViewId(vid);
        vs.setSessionAttribute("Resource");
        vs.setOption("action", action);

        // The match ignores case, so "Change Password" also qualifies; any other action skips the
        // id list.
        if((action != null) && (action.equalsIgnoreCase("change password") || action.equalsIgnoreCase("reset password"))) {
           String resIds = req.getAttribute("savedResourceIds");
           if(resIds != null) {
              List resNames = new ArrayList();
              // "r1,r2" yields ["r1","r2"]; StringTokenizer drops empty tokens, so "r1,,r2" gives
              // the same two names.
              StringTokenizer tok = new StringTokenizer(resIds, ",");
              while (tok.hasMoreTokens())
              {
                  resNames.add(tok.nextToken());
              }
              vs.setOption("resourceNames", resNames);
           }
       }
        
        String editPane = req.getParameter("editPane");
        
        if (editPane != null) 
        {
            vs.setOption("editPane", editPane);
        }

        return vs;
    }     
    
    @Override
    public String processResult(GarrefenResult result)
        throws GarrefenException
    {
         RequestState state = getRequestState();
         Object value = result.getNamedResultValue("noticeMessage");
        
         if (value != null && state != null)
         {        
             // The value must be a Message, since the cast fails for any other type; it is stored
             // as its string form.
             Message msg = (Message)value;
             HttpSession session = state.getHttpSession();         
             if(session != null) {
                 session.setAttribute("noticeMessage", msg.toString());
             }
         }
         return super.processResult(result);         
    }
}
