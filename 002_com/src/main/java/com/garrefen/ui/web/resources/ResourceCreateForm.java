/*
 * Builds the view source for creating a resource, always keyed by "ResourceCreate", and lets it
 * pick up connector details from the request. createViewSource wraps the current request state in
 * the nested ResourceCreateViewSource. Each time options are read, that class copies the
 * connectorName, bundleName and displayName request parameters into the options, then returns the
 * inherited option map.
 */
package com.garrefen.ui.web.resources;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;

import java.util.Map;

public class ResourceCreateForm extends GenericEditForm {

    
    public static final String code_id = "$Id: ResourceCreateForm.java,v 1.3 2008/11/17 21:29:31 devuser2 Exp $";

    private static final String SESSION_ATTRIBUTE = "ResourceCreate";

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    public ViewSource createViewSource() 
    {

        RequestState rs = getRequestState();

        ResourceCreateViewSource vs = 
            new ResourceCreateViewSource(rs);

        // The session attribute and the view id share one constant, so every create request maps
        // to the same view id.
        vs.setSessionAttribute(SESSION_ATTRIBUTE);
        vs.setViewId(SESSION_ATTRIBUTE);

        return vs;
    }

    public static class ResourceCreateViewSource extends GenericViewSource {


        public ResourceCreateViewSource(RequestState state)
        {
            super(state);
        }
        
        @Override
        public Map getOptions() {
            RequestState state = getRequestState();
            String connectorName = 
                state.getParameter("connectorName");
            String bundleName = 
                state.getParameter("bundleName");
            String connectorDisplayName = 
                state.getParameter("displayName");

            // A parameter is copied only when present; a missing one leaves any option set earlier
            // untouched.
            if (connectorName != null) {
                setOption("connectorName", connectorName);
            }
            
            if (bundleName != null) {
                setOption("bundleName", 
                          bundleName);
            }
            
            // The display name is stored under the option key "resType", not under its parameter
            // name.
            if (connectorDisplayName != null) {
                setOption("resType", connectorDisplayName);
            }
            
            return super.getOptions();
        }
   }

}
