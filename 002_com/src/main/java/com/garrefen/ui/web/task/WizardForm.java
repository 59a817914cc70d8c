package com.garrefen.ui.web.task;

import com.garrefen.object.ResultItem;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * This class is a base for wizard forms. It provides a method
 * for examining the submitted results and choosing the next page to direct
 * the user to.
 * 
 * @see GenericEditForm
 */
public class WizardForm extends GenericEditForm {

    //////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////////
    
    /**
     * The version id.
     */
    public static final String code_id =
        "$Id: WizardForm.java,v 1.5 2008/11/05 21:57:52 jsmith Exp $";

    //////////////////////////////////////////////////////////////////////////
    //
    // Member data
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * The URL to use if a work item for the current user was created.
     */
    String _workItemURL;


    //////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////
    
    public void setWorkItemURL(String s) {
        // While this is null, processResult() never redirects to a work item.
        _workItemURL = s;
    }

    /**
     * Check the result to see if a work item was created.  If so,
     * change the next URL to the work item URL.
     */
    public String processResult(GarrefenResult result) throws GarrefenException {
    	// The URL from the superclass stays in use only when the result is null.
    	String nextURL = super.processResult(result);
    	
        boolean workItem = false;
        
        RequestState req = getRequestState();
        // Removed first, so a result stored by an earlier step does not survive when this result
        // is null.
        req.removeAttribute("GarrefenResult");
        if ( result != null ) {
        	req.setAttribute("GarrefenResult", result.toXml());
        }
        
        if ( result != null && _workItemURL != null ) {
        	// Check the result for a reference to the work item(s) that
        	// were created.
            
            String expected = getOwnerName(getRequestState());
            // Each entry is a list of [id, owner, optional type]. Entries with fewer than two
            // elements are skipped.
            ResultItem item = result.getResultByName("WF_WORK_ITEMS");

            // Get the list of allowed workitem transitions.
        	List allowed = (List)result.getNamedResultValue("allowedWorkItemTransitions");
                                    
            if ( item != null ) {
                List workItems = (List)item.getValue();
                if ( workItems != null ) {
                    // Check each workitem in the result for one we can handle as a 
                    // pop-up.  We'll just handle the first one.
                    for ( int i = 0; i < workItems.size(); i++ ) {
                        List info = (List)workItems.get(i);
                        if ( info != null && info.size() > 1 ) {
                            // Columns are ID, owner, and then optionally type.
                            String id = (String)info.get(0);
                            String owner = (String)info.get(1);
                            String type = null;
                            if ( info.size() > 2 ) {
                                type = (String)info.get(2);
                            }

                            // See if the current user owns the workitem and if 
                            // workitems of this type are allowed.
                            if ( owner != null && owner.equals(expected) &&
                                 isTransitionAllowed(allowed, type) ) {
                                // Found one.
                                id = URLUTF8Encoder.encode(id);
                                // The id is appended with "?" or "&" depending on whether the URL
                                // already has a query. For example, "a.jsp" becomes "a.jsp?id=7"
                                // and "a.jsp?x=1" becomes "a.jsp?x=1&id=7".
                                if ( _workItemURL.indexOf("?") < 0 ) {
             	                   nextURL = _workItemURL + "?id=" + id;
                                } else {
                               	   nextURL = _workItemURL + "&id=" + id;
                                }
                                workItem = true;
                                // Only the first work item that the user owns and whose type is
                                // allowed is used.
                                break;
                            }
                        }
                    }
                }
            }
        }
        
        // With a non-null result and no matching work item, getResultURL() replaces the URL from
        // the superclass.
        if ( !workItem && result != null ) {
            nextURL = getResultURL(result);
        }

        return nextURL;
    }

    /**
     * Determines whether or not work items of the specified type should be
     * handled by this wizard.  "wizard" work items are always handled; with
     * no allowed list, any type but "approval" and "suspend" is handled;
     * otherwise the type must be in the allowed list.
     */
    public boolean isTransitionAllowed(List allowedTypes, String type) {
    	
    	// If this is a Wizard, it's in because we're supposed to handle it here
    	// so this always returns true.
    	// If the allowedTypes List is null, this means all types are allowed
    	// but because other pages can't handle all types of WorkItems, this should
    	// return false if the type is 'approval', or 'suspend'
    	
    	return ( "wizard".equals(type) ||
    			( (allowedTypes == null) && (!"approval".equals(type) && !"suspend".equals(type) ) ) ||
    			( (allowedTypes != null) && ( allowedTypes.contains(type) ) )
    			);
        
    }

    /**
     * Get the URL that should be jumped to for the specified result.
     */
    public String getResultURL(GarrefenResult result) throws GarrefenException {
        // Defaults to the form's next URL. This is a public, non-final hook, so a subclass can
        // choose a URL per result.
        return getNextURL();
    }


    /**
     * Get the owner name of the WorkItem.  This is the current user
     * if the session is authenticated, or "Temp:" followed by the
     * anonymous user name if the session is unauthenticated.
     */
    public static String  getOwnerName(RequestState state) {
        // The owner check in processResult() uses exact equality, so this string must match the
        // owner column of the work item entries.
        String owner = null;
        Session s = state.getGarrefenSession();
        if ( !LoginHelper.isAnonymous(s) ) {
            owner = s.getUser();
        } else {
            String anon = LoginHelper.getAnonymousUser(state.getHttpSession());
            owner = "Temp:" + anon;
        }
        return owner;
    }
}
