/*
 * Generic view source whose view id is "Password:" followed by the session user name, giving each
 * user a separate password view. The change-password view sources extend it and replace that id
 * with their own prefix.
 */
package com.garrefen.ui.web.user;

import com.garrefen.session.Session;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;

public class PasswordViewSource extends GenericViewSource {

  //--------------------------------------------------------------------
  //
  // Statics
  //
  //--------------------------------------------------------------------

  public static final String code_id =
    "$Id: PasswordViewSource.java,v 1.3 2009/03/06 20:15:55 devuser1 Exp $";


  //--------------------------------------------------------------------
  //
  // Constructors
  //
  //--------------------------------------------------------------------

  public PasswordViewSource(RequestState state) {
    super(state);
    Session s = state.getGarrefenSession();
    String name = s.getUser();

    String vid = "Password:" + name;
    setViewId(vid);
  }
}
