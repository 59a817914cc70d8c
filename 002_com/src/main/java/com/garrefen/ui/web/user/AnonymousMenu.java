/*
 * Menu form for anonymous users that uses the "AnonymousViewer" view id, the same id
 * AnonymousLogin uses, and passes the anonymous user name kept in the http session to the view as
 * an option.
 */
package com.garrefen.ui.web.user;

import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.HtmlPage;

public class AnonymousMenu extends GenericEditForm {

  //--------------------------------------------------------------------
  //
  // Statics
  //
  //--------------------------------------------------------------------

  public static final String code_id =
    "$Id: AnonymousMenu.java,v 1.3 2009/03/06 20:15:55 devuser1 Exp $";


    //--------------------------------------------------------------------
    //
    // Create default ViewSource
    //
    //--------------------------------------------------------------------
  
    public ViewSource createViewSource() {
        RequestState rs = getRequestState();
        GenericViewSource vs = new GenericViewSource(rs);
        vs.setViewId("AnonymousViewer");
        String tempName = LoginHelper.getAnonymousUser(rs.getHttpSession());
        // The option is set only when LoginHelper finds an anonymous user in the http session,
        // such as one recorded by AnonymousLogin; otherwise the view gets no anonymousUser option.
        if (tempName != null)
            vs.setOption("anonymousUser", tempName);
            
        return vs;
    }

    /**
     * Empty override, so no buttons are added.
     */
    public void addButtons(HtmlPage page) {
    }
    
}
