/*
 * Builds the view source for deleting resources, with a view id that names the selected resources.
 * The names come from the "listResources" option of the request state as a string array and are
 * joined into the id.
 */
package com.garrefen.ui.web.resources;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

public class ResourceDeleteForm extends GenericEditForm {

    
    public static final String code_id = "$Id: ResourceDeleteForm.java,v 1.2 2008/11/05 21:57:43 devuser1 Exp $";

    //--------------------------------------------------------------------------
    //
    // Fields
    //
    //--------------------------------------------------------------------------

    private static final String SESSION_ATTRIBUTE = "ResourceDelete";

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

        String[] listResources = (String[])rs.getOption("listResources");

        vs.setSessionAttribute(SESSION_ATTRIBUTE);
        
        // A null or empty array falls back to the bare "ResourceDelete" id.
        if ((listResources != null) && (listResources.length > 0))
        {
            StringBuffer sb = new StringBuffer();
            
            for (int i = 0; i < listResources.length; i++)
            {
                // Commas go only between names: ["a","b"] gives "ResourceDelete:a,b", and ["a"]
                // gives "ResourceDelete:a".
                if (i != 0)
                    sb.append(",");
                    
                sb.append(listResources[i]);
            }
            
            vs.setViewId(SESSION_ATTRIBUTE + ":" + sb.toString());
        }
        else
        {
            vs.setViewId(SESSION_ATTRIBUTE);
        }
           
        return vs;
    }

}
