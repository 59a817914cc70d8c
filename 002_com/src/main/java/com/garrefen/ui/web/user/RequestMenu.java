/*
 * Builds the end-user request menu from a read-only user view that uses the EndUserRequestMenu
 * user form, with SkipRoleAttrs, SkipRoleRefresh and NoFetch set. Unlike MainMenu, it discards the
 * cached view every time its view source is constructed, unless that form's
 * doNotRegenerateEndUserMenu property is true.
 */
package com.garrefen.ui.web.user;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.web.common.UserViewSource;
import com.garrefen.util.Util;

public class RequestMenu extends GenericEditForm {

  //--------------------------------------------------------------------
  //
  // Statics
  //
  //--------------------------------------------------------------------

  public static final String code_id =
    "$Id: RequestMenu.java,v 1.8 2008/11/05 21:57:53 devuser1 Exp $";

  public static final String END_USER_REQUEST_MENU_FORM = "#ID#UserForm:EndUserRequestMenu";
  public static final String NO_REGEN_PROPERTY = "doNotRegenerateEndUserMenu";

  public static class XViewSource extends UserViewSource {

    public XViewSource(RequestState state) {
      super(state);
      setReadOnly(true);
      setSessionAttribute("EndUserRequestMenu");

      // Override these standard options
      setOption("SkipRoleAttrs", "true");
      setOption("SkipRoleRefresh", "true");
      setOption("NoFetch", "true");
      setOption("Form", END_USER_REQUEST_MENU_FORM);

      boolean doNotRegenerateEndUserMenu = false;
      // getView loads the view so the form property can be read; if anything throws, the flag
      // stays false and the view is cleared.
      try {
        getView();
        doNotRegenerateEndUserMenu = Util.getBoolean(getForm().getProperty("doNotRegenerateEndUserMenu"));
      }
      catch(Exception e) {}

      if (!doNotRegenerateEndUserMenu)
      {
        clearView();
      }
    }
  }

  public ViewSource createViewSource() {
    return new XViewSource(getRequestState());
  }

  /**
   * Empty override, so no buttons are added.
   */
  public void addButtons(HtmlPage page) {
  }
  
}
