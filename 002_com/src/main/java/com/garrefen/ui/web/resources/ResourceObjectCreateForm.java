/*
 * Builds a view source for creating a resource object, using "ResourceObjectCreate" as both
 * session attribute and view id. Every such request therefore maps to the same view id, and
 * nothing else is taken from the request.
 */
package com.garrefen.ui.web.resources;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

public class ResourceObjectCreateForm
    extends GenericEditForm
{
    public static final String code_id = "$Id: ResourceObjectCreateForm.java,v 1.2 2008/11/05 21:57:44 devuser1 Exp $";

    private static final String SESSION_ATTRIBUTE = "ResourceObjectCreate";

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    public ViewSource createViewSource()
    {
        RequestState rs = getRequestState();    

        GenericViewSource vs = 
            new GenericViewSource(rs);

        vs.setSessionAttribute(SESSION_ATTRIBUTE);
        vs.setViewId(SESSION_ATTRIBUTE);
        
        return vs;
    }
}
