package com.garrefen.ui.web.security;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

/************************************************************************************************
 * Edit form for creating and editing Admin Roles.
 * 
 * @see ViewSource
 * @see GenericViewSource
 * 
 ************************************************************************************************/
public class AdminRoleForm
    extends GenericEditForm
{
    /**
     * Revision marker string only; nothing here reads it.
     */
    public static final String code_id = 
        "$Id: AdminRoleForm.java,v 1.2 2008/11/05 21:57:50 devuser Exp $";

    /** Provide an instance of the view source. */
  public ViewSource createViewSource ()
  {
    // The view id depends only on the request's "id" parameter, so two requests with the same id
    // resolve to the same view.
    RequestState req = getRequestState();
    GenericViewSource vs = new GenericViewSource(req);

    //Set the viewId and default session attribute from the name
    String viewName = "AdminRole";
    String id = req.getParameter("id");

    // If the id is passed set it by appending the two.
    if (id != null) {
      // For example, id "abc" gives view id "AdminRole:abc". Only a null id falls to the bare
      // name, so an empty id still yields "AdminRole:".
      String vid = viewName + ":" + id;
      vs.setViewId(vid);
    } else {
      vs.setViewId(viewName);
    }
    //Always set the defaultSessionAttribute to the viewType
    vs.setSessionAttribute(viewName);

    // The session attribute is "AdminRole" whether or not an id was given.
    return vs;
  }
}
