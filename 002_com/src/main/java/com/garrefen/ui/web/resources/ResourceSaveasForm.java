package com.garrefen.ui.web.resources;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

/**
 * This is a generic form for saving resources under a new name.
 * 
 */
public class ResourceSaveasForm 
    extends GenericEditForm 
{
    public static final String code_id = "$Id: ResourceSaveasForm.java,v 1.2 2008/11/05 21:57:44 dev1 Exp $";
  
    private static final String SESSION_ATTRIBUTE = "ResourceSaveas";		

    public
    ResourceSaveasForm()
    {
    }

    /**
     * Overridden because we need to construct a viewId for caching based on the 
     * resource being saved under a new name.
     */
    @Override
    public ViewSource createViewSource() 
    {   
        RequestState rs = getRequestState();
        GenericViewSource vs = new GenericViewSource( rs );
        String resName = (String)rs.getOption("resName");
        vs.setSessionAttribute(SESSION_ATTRIBUTE);
        if (resName != null && resName.length() > 0) {
            vs.setViewId(SESSION_ATTRIBUTE+":"+resName);
        } else {          
            vs.setViewId(SESSION_ATTRIBUTE);
        }        
        return vs;
    }
    
}
