package com.garrefen.ui.web.account;

import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.Hidden;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.ui.web.task.WizardForm;
import com.garrefen.util.GarrefenException;

public class ResourceAccountsForm extends WizardForm {

    // Class Attributes
    public static final String code_id = "$Id: ResourceAccountsForm.java,v 1.2 2008/11/05 21:57:26 jdoe Exp $";

    /**
     * The view id is "accounts:" followed by the User parameter; without that parameter the view
     * id stays null.
     */
    public ViewSource createViewSource() {
        RequestState rs = getRequestState();
        String user = rs.getParameter("User");
        String vid = null;
        if (user != null)
            vid = "accounts:" + user;
        GenericViewSource gvs = new GenericViewSource(rs);
        gvs.setViewId(vid);
        return gvs;
    }

    /**
     * Only Save and Cancel are offered, labelled with the generic OK and Cancel strings; the
     * User parameter is posted back.
     */
    public void addButtons(HtmlPage page)
            throws GarrefenException {
        ButtonRow buttons = new ButtonRow();
        buttons.add(new Button("Save", "UI_OK_LABEL"));
        buttons.add(new Button("Cancel", "UI_CANCEL_LABEL"));
        page.add(buttons);
        // the page posts back the user it acts on
        String user = getRequestState().getParameter("User");
        if (user != null)
            page.add(new Hidden("User", user));
    }

}
