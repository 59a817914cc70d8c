/*
 * Shows a resource object through a generic view source whose view id is built from request
 * parameters, so each combination of resource, object type and object id gets its own view id.
 */
package com.garrefen.ui.web.user;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

public class ResourceObjectForm extends GenericEditForm {

  //--------------------------------------------------------------------
  //
  // Statics
  //
  //--------------------------------------------------------------------

  public static final String code_id =
    "$Id: ResourceObjectForm.java,v 1.2 2008/11/05 21:57:53 devuser1 Exp $";


  //--------------------------------------------------------------------
  //
  // Implementation
  //
  //--------------------------------------------------------------------

  /**
   * Builds the view id from "ResourceObjectViewer" followed by the
   * resourceId, objectType and objectId request parameters that are
   * present, separated by ":".
   */
  public ViewSource createViewSource() {
    String delim = ":";

    StringBuffer vbuf = new StringBuffer("ResourceObjectViewer");

    RequestState rs = getRequestState();

    // A missing parameter is skipped together with its delimiter. Example: resourceId "R1",
    // objectType "user" and objectId "42" give "ResourceObjectViewer:R1:user:42"; without
    // objectType the id is "ResourceObjectViewer:R1:42".
    String resId = rs.getParameter("resourceId");
    if (resId != null)
      vbuf.append(delim + resId);

    String objType = rs.getParameter("objectType");
    if (objType != null)
      vbuf.append(delim + objType);

    String objId = rs.getParameter("objectId");
    if (objId != null)
      vbuf.append(delim + objId);

    GenericViewSource gvs = new GenericViewSource(rs);
    gvs.setViewId(vbuf.toString());

    return gvs;
  }

}
