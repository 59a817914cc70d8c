/*
 * Keys the end-user change-password view by the session user. After the superclass sets
 * "Password:" plus the name, the constructor replaces the view id with "EndUserChangePassword:"
 * plus the name and uses the same text as the session attribute, so each user gets a separate
 * cached view.
 */
package com.garrefen.ui.web.user;

import com.garrefen.session.Session;
import com.garrefen.ui.util.RequestState;

public class EndUserChangePasswordViewSource extends PasswordViewSource {

  //--------------------------------------------------------------------
  //
  // Statics
  //
  //--------------------------------------------------------------------

  public static final String code_id =
    "$Id: EndUserChangePasswordViewSource.java,v 1.4 2008/11/05 21:57:53 devuser1 Exp $";


  //--------------------------------------------------------------------
  //
  // Constructors
  //
  //--------------------------------------------------------------------

  public EndUserChangePasswordViewSource(RequestState state) {
    super(state);
    
    Session s = state.getGarrefenSession();
    String name = s.getUser();

    String vid = "EndUserChangePassword:" + name;
    setViewId(vid);

    setSessionAttribute("EndUserChangePassword:" + name);
  }
}
