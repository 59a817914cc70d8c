/*
 * Shows one user read-only: createViewSource builds a ReadOnlyViewSource over the "User:<id>" view
 * named by the id request parameter and records that id as the hidden id, and addButtons gives the
 * page only a Cancel button.
 */
package com.garrefen.ui.web.account;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.util.html.Button;
import com.garrefen.ui.util.html.ButtonRow;
import com.garrefen.ui.util.html.HtmlPage;
import com.garrefen.util.GarrefenException;

public class ViewUserForm extends GenericEditForm {

    ////////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ////////////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: ViewUserForm.java,v 1.3 2009/03/06 20:15:19 devuser Exp $";

    private static final Class CLASS = ViewUserForm.class;

    ////////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Returns a read-only ViewSource of the User view of the user named by
     * the id parameter.
     */
    public ViewSource createViewSource() {
        ReadOnlyViewSource vs = new ReadOnlyViewSource(getRequestState());
        String id = getRequestState().getParameter("id");
        // With no id parameter the view id stays unset, but setHiddenId still receives the null
        // id.
        if (id != null)
            vs.setViewId("User:" + id);
        setHiddenId(id);
        return vs;
    }

    /**
     * ViewSource class that is read-only.
     */
    public static class ReadOnlyViewSource extends GenericViewSource {

        public ReadOnlyViewSource(RequestState state) {
            super(state);
            // Read-only is set in the constructor, so every instance is read-only from creation.
            setReadOnly( true );
        }
    }

    /**
     * Adds a button row with a Cancel button to the page.
     */
    public void addButtons( HtmlPage page ) throws GarrefenException {
        ButtonRow buttons = new ButtonRow();
        buttons.add( new Button( "Cancel", "_FM_BUTTON_CANCEL" ) );
        // The button row is the only row this form adds to the page.
        page.add( buttons );
    }
}
