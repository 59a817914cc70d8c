/*
 * Builds the view source for the role view and edit page, and puts the outcome of a role operation
 * on the request. createViewSource takes the view id from the role type plus the optional id
 * request parameter. It marks the view read-only when viewOnly is set, and it keys the session
 * attribute by role type so forms for different types keep separate state. setRoleType and
 * setViewOnly only affect views built by a later createViewSource call. processResult publishes a
 * result as XML under the GarrefenResult request attribute.
 */
package com.garrefen.ui.web.roles;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

/**
 * Form handler for viewing and editing roles.
 * 
 */
public class RoleForm extends GenericEditForm {

    //--------------------------------------------------------------------------
    //
    // VERSION
    //
    //--------------------------------------------------------------------------

    public static final String code_id = "$Id: RoleForm.java,v 1.8 2008/11/05 21:57:48 builder Exp $";
    
    
    //--------------------------------------------------------------------------
    //
    // FIELDS
    //
    //--------------------------------------------------------------------------

    private final static String CLASS = "com.garrefen.ui.web.roles.RoleForm";
    private final static Trace TRACE = TraceManager.getTrace(CLASS);
    private final static String SESSION_ATTRIBUTE_SUFFIX = "RoleView";     

    /**
     * Defaults to Type.ROLE; its string form prefixes both the view id and the session attribute
     * name, so changing it moves the form to a different view and session slot.
     */
    private Type roleType = Type.ROLE;
    private boolean viewOnly = false;
       
       
    //--------------------------------------------------------------------------
    //
    // OVERRIDES
    //
    //--------------------------------------------------------------------------

    public ViewSource createViewSource() { 
        final String METHOD = "createViewSource";
        TRACE.entry1(METHOD);
        
        RequestState req = getRequestState();
        GenericViewSource vs = new GenericViewSource(req);
  
        // Only switches read-only on; a false viewOnly leaves the GenericViewSource default in
        // place.
        if (isViewOnly()) {
            vs.setReadOnly(true);
        }

        // Set the id based on the objecttype
        String id = req.getParameter("id");
        
        if (id != null) {
            // With an id parameter the view id is the type string, a colon and the id, e.g. a type
            // string T and id 42 give "T:42"; without an id the bare type string is used.
            String vid = roleType.toString() + ":" + id;
            vs.setViewId(vid);
        } else {
            vs.setViewId(roleType.toString());
        }

        // The option value is the string "true", not a boolean.
        vs.setOption("RequiresConfirmation", "true");
 
        // Make the session attribute unique.        
        vs.setSessionAttribute(roleType.toString() + SESSION_ATTRIBUTE_SUFFIX);

        TRACE.exit1(METHOD, vs);
        return vs;
    }

    
    //--------------------------------------------------------------------------
    //
    // METHODS
    //
    //--------------------------------------------------------------------------

    public Type getRoleType() {
        return roleType;
    }


    public void setRoleType(Type roleType) {
        this.roleType = roleType;
    }


    public boolean isViewOnly() {
        return viewOnly;
    }


    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    @Override
    public String processResult(GarrefenResult result) throws GarrefenException {
        RequestState req = getRequestState();
        
        // A null result removes any result already stored on the request, so an earlier outcome is
        // not shown again.
        if (result == null) {
            req.removeAttribute("GarrefenResult");
        } else {
            req.setAttribute("GarrefenResult", result.toXml());
        }
            
        // Always returns null; no next URL is chosen here.
        return null;
    }        

}
