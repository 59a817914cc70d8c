/*
 * Creates a generic view source for the example viewer. It picks the view id from the optional id
 * request parameter, so each id is edited in a separate view.
 */
package com.garrefen.ui.web.admin;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

public class ExampleViewForm extends GenericEditForm {
    public static final String code_id = "$Id: ExampleViewForm.java,v 1.2 2008/11/05 21:57:28 builder Exp $";

    public ExampleViewForm() {
        super();
    }

    /**
     * Get the view source for this form.
     */
    public ViewSource createViewSource() {
        RequestState req = getRequestState();

        GenericViewSource vs = new GenericViewSource(req);

        String id = req.getParameter("id");
        String vid;

        // No id gives the plain ExampleViewer id; id=7 gives ExampleViewer:7.
        if (id == null) {
            vid = "ExampleViewer";
        } else {
            vid = "ExampleViewer:" + id;
        }

        vs.setViewId(vid);

        return vs;
    }
}
