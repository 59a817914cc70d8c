package com.garrefen.ui.web.user;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.object.GenericObject;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.ui.web.common.UserViewSource;
import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.Map;

/**
 * 
 * This form gives an opportunity to do some pre-processing before redirecting.
 * It copies certain attributes to the http session so
 * that these attributes will be passed as parameters to the next/final redirect page/url.
 */

public class RedirectToURLForm extends BaseUserForm
{
    public static final String code_id = 
        "$Id: RedirectToURLForm.java,v 1.5 2008/11/05 21:57:53 devuser1 Exp $";
    
    private static final String CLASS =  "com.garrefen.ui.web.user.RedirectToURLForm";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    @Override
    public ViewSource createViewSource() {
        return new ReadOnlyViewSource(getRequestState());
    }

    /**
     * ReadOnlyViewSource - This only supports GET operations
     */
    public static class ReadOnlyViewSource extends UserViewSource {

        public ReadOnlyViewSource(RequestState state) {
            super(state);
            setReadOnly(true);
        }
    }
    
    
    /**
     * Process form before generating next page
     *
     * @return the next URL, or "generate" if the view was not found
     */
    @Override
    public String preProcess() throws GarrefenException {
        String METHOD = "preProcess";
        
        if(TRACE.level1(METHOD))
            TRACE.entry1(METHOD);
        
        // Starts from the usual next URL. If getting the view or copying attributes throws
        // ItemNotFound, "generate" is returned instead.
        String nextURL = getNextURL();
        ViewSource vs = getViewSource();
        try
        {
            GenericObject view = vs.getView();
            RequestState state = getRequestState();

            Map options = vs.getOptions();

            // Expected shape is resource name to a map of user view attribute to session attribute
            // name, e.g. {"Lighthouse" -> {"email" -> "userEmail"}}. Any other value types fail
            // the casts.
            Map attrsToSet = (Map)options.get("sessionAttrsToSet");
            if( (attrsToSet != null) && (attrsToSet.size() > 0 ) )
            {
            // for all resources in attrsToSet
            Iterator iter = attrsToSet.entrySet().iterator();
                Map.Entry entry = null;

                while( iter.hasNext() ) {
                    entry = (Map.Entry)iter.next();
                String resName      = (String)entry.getKey();
                Map resAttrsToSet   = (Map)entry.getValue();

                    // set this resource's attributes in http session
                    setResAttrsInHttpSession(state, view, resName, resAttrsToSet);
                }
            }
        }
        catch (ItemNotFound e)
        {
        	// Attributes already copied before the exception remain set.
        	nextURL = "generate";    		
        }
        
        TRACE.exit1(METHOD);

        return nextURL;
    }

    /**
     * 
     * This method sets attrs in http session.
     * Each entry of resAttrsToSet maps an attribute name in the user view
     * to the name of the http session attribute that receives its value.
     *  If the resource is 'Lighthouse' the value is read from the user view
     *      path garrefen.{ATTRIBUTE-NAME}, or else garrefen.attributes.{ATTRIBUTE-NAME}
     * otherwise
     *  the value is read from the user view path
     *      garrefen.accounts[{RESOURCENAME}].attributes.{ATTRIBUTE-NAME}
     *
     * @param state request state
     * @param view lh user view
     * @param resName resource name
     * @param resAttrsToSet attr names in resource attributes that need to set in http session
     *
     */
    private void setResAttrsInHttpSession(RequestState state, GenericObject view, String resName, Map resAttrsToSet)
    {
        String METHOD = "setResAttrsInHttpSession";

        if(TRACE.level1(METHOD))
            TRACE.entry1(METHOD, resName);
            
        // A null resource name or a null or empty map skips the resource entirely. Entries with a
        // null key or value are also skipped.
        if( (resName != null) && (resAttrsToSet != null) && (resAttrsToSet.size() > 0) ) {
            Iterator riter = resAttrsToSet.entrySet().iterator();
            Map.Entry rentry = null;
    
            while( riter.hasNext() ) {
                rentry = (Map.Entry)riter.next();
                String lhAttrName = (String)rentry.getKey();
                String lhAttrVal = null;
                String mapAttrName = (String)rentry.getValue();

                if( (lhAttrName != null) && (mapAttrName != null) )
                {
                    // The resource name match ignores case. Lighthouse values come from garrefen.X,
                    // falling back to garrefen.attributes.X.
                    if("Lighthouse".equalsIgnoreCase(resName))
                    {
                        lhAttrVal = view.getString("garrefen." + lhAttrName);
                        
                        if(lhAttrVal == null)
                            lhAttrVal = view.getString("garrefen.attributes." + lhAttrName);
                    }
                    else
                    {
                        // Example: resource "AD" with attribute "email" reads
                        // garrefen.accounts[AD].attributes.email.
                        lhAttrVal = view.getString("garrefen.accounts[" + resName + "].attributes." + lhAttrName);
                    }

                    // A null value sets nothing, so any earlier attribute of that name is left as
                    // it was.
                    if(lhAttrVal != null)
                    {
                        state.setAttribute(mapAttrName, lhAttrVal);
                        // The attribute value itself is written to the trace at level 1.
                        if(TRACE.level1(METHOD))
                            TRACE.info1(METHOD, " Adding lhAttrName=" + lhAttrName + " mapAttrName=" + mapAttrName + " lhAttrVal=" + lhAttrVal + " to http session.");
                    }
                }
    
            }
        }
        
        TRACE.exit1(METHOD);
    }
}
