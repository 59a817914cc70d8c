/*
 * Handles a search form whose view is kept in the HTTP session, and turns certain commands into
 * redirect URLs. createViewSource binds a GenericViewSource to the current request state and
 * stores its view under SESSION_ATTRIBUTE. postProcess works out a redirect only when the caller
 * passes no next URL. An edit command yields the configured editURL with the encoded id, and a
 * create command yields createURL. A delete action on exactly one selected result yields deleteURL
 * with that row's id and resets the view's action.
 */
package com.garrefen.ui.web.configure;

import com.garrefen.object.GenericObject;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;

import java.util.List;

public class IDMXSearchForm extends GenericEditForm
{
    public static final String code_id = "$Id: IDMXSearchForm.java,v 1.6 2009/03/06 20:15:21 devuser Exp $";

    /**
     * Session key under which the view source built in createViewSource keeps this form's view
     * between requests.
     */
    public static final String SESSION_ATTRIBUTE = "IDMXSearchView";
    /**
     * Command values that postProcess compares against the inherited _command field to choose a
     * redirect.
     */
    public static final String CMD_EDIT_ACCOUNT = "editAccount";
    public static final String CMD_CREATE_ACCOUNT = "createAccount";

    /**
     * A new view source is built for each call from the current request state; setting the session
     * attribute ties it to the same stored view each time.
     */
    public ViewSource createViewSource()
        throws GarrefenException
    {
        GenericViewSource gvs = new GenericViewSource(getRequestState());    
        
        gvs.setSessionAttribute(SESSION_ATTRIBUTE);
        
        return gvs;
    }
    
    public String postProcess(String nextURL)
    {
        String url = nextURL;

        // A non-null nextURL is returned unchanged, so every redirect below applies only when the
        // caller chose no destination.
        if (url == null)
        {
            if (CMD_EDIT_ACCOUNT.equals(_command))
            {
                // If processing edit account, redirected to the specified edit URL
                // using the current request state.
                RequestState state = getRequestState();
                
                if (state != null)
                {
                    String id = state.getParameter("id");
                    String baseURL = (String)state.getOption("editURL");
                    
                    // Both the id parameter and the editURL option are required; if either is
                    // missing the result stays null.
                    if ((id != null) && (baseURL != null))
                    {
                        StringBuffer buf = new StringBuffer();
                        
                        buf.append(baseURL);
                        buf.append("?");
                        
                        buf.append("id=");
                        // The id is encoded so that characters such as spaces or '&' cannot break
                        // the query string; for editURL "/edit.jsp" the result is "/edit.jsp?id="
                        // followed by the encoded id.
                        buf.append(URLUTF8Encoder.encode(id));
                        
                        url = buf.toString();
                    }
                }
            }
            else if (CMD_CREATE_ACCOUNT.equals(_command))
            {
                // If processing create account, redirected to the specified create URL
                // using the current request state.
                RequestState state = getRequestState();
                
                if (state != null)
                {
                    String baseURL = (String)state.getOption("createURL");
                    
                    if (baseURL != null)
                    {
                        url = baseURL;
                    }
                }
            }
            else
            {
                // Intercept delete to redirect to the specified delete URL.
                try
                {
                    // getView and the reads that follow can throw GarrefenException, which the
                    // catch below handles by printing it and returning null.
                    GenericObject view = getView();
                    String action = view.getString("action");
                    
                    if ("delete".equals(action))
                    {
                        List selected = view.getList("selectedResults");
                        
                        // Only a single selection is redirected; an empty, missing or multi-row
                        // selection leaves the URL null.
                        if ((selected != null) && (selected.size() == 1))
                        {
                            RequestState state = getRequestState();
                            
                            if (state != null)
                            {
                                // The selected entry is used as an index into the results path, so
                                // a selection of 3 reads "results[3].id".
                                String id = view.getString("results[" + selected.get(0) + "].id");
                                
                                String baseURL = (String)state.getOption("deleteURL");
                                
                                if ((baseURL != null) && (id != null))
                                {
                                    StringBuffer buf = new StringBuffer();
                                    
                                    buf.append(baseURL);
                                    buf.append("?");

                                    buf.append("id=");
                                    buf.append(URLUTF8Encoder.encode(id));
                                    
                                    url = buf.toString();
                                    
                                    // Reset the action and clear the delete confirmation.
                                    view.put("action", "none");                                    
                                    view.remove("confirm");
                                }
                            }
                        }
                    }
                }
                catch (GarrefenException we)
                {
                    // On failure the stack trace is printed and the URL stays whatever it was,
                    // normally null.
                    we.printStackTrace();
                }
            }
        }
        
        return url;
    }
}
