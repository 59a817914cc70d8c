package com.garrefen.ui.web.resources;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

/**
 * This is a generic form for renaming objects on all resource types.
 * 
 */
public class ResourceObjectRenameForm 
extends GenericEditForm 
{
    public static final String code_id = "$Id: ResourceObjectRenameForm.java,v 1.2 2008/11/05 21:57:44 dev1 Exp $";
  
    private static final String SESSION_ATTRIBUTE_RENAME = "ResourceObjectRename";
    private static final String SESSION_ATTRIBUTE_SAVEAS = "ResourceObjectSaveas";

    public
    ResourceObjectRenameForm()
    {
    }

    /**
     * Overridden because we need to construct a viewId for caching based on the 
     * action and the resource id.
     */
    @Override
    public ViewSource createViewSource() 
    {   
        RequestState rs = getRequestState();
        GenericViewSource vs = new GenericViewSource( rs );
        String resId = (String)rs.getOption("resId");
        String action = (String)rs.getOption("action");
        String sessionAttribute = SESSION_ATTRIBUTE_RENAME;
        vs.setSessionAttribute(sessionAttribute);
        if (resId != null && resId.length() > 0) {
            vs.setViewId(sessionAttribute+":"+action+":"+resId);
        } else {
            vs.setViewId(sessionAttribute+":"+action);
        }
        return vs;
    }
    
}
