package com.garrefen.ui.web.common;

import com.garrefen.object.GenericObject;
import com.garrefen.object.ResultItem;
import com.garrefen.object.GarrefenResult;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * Get the information needed to reset an anonymous password.
 * 
 * URL Params:
 *     Form       - String, name of the form to use.
 *     accountId  - String, account Id of the account to reset the password for.
 *     next       - String, url to redirect to after resetting the password.
 *                  NOTE: This parameter is optional.
 */
public class AnonymousResetPasswordForm
    extends GenericEditForm {

    //////////////////////////////////////////////////////////////////////////
    //
    // CONSTANTS
    //
    //////////////////////////////////////////////////////////////////////////

    public static final String code_id  = "$Id: AnonymousResetPasswordForm.java,v 1.1.2.1 2009/09/11 20:57:30 devuser1 Exp $";

    public static final String SESSION_ATTRIBUTE = "AnonymousResetPassword";


    //////////////////////////////////////////////////////////////////////////
    //
    // ViewSource
    //
    //////////////////////////////////////////////////////////////////////////

    public ViewSource createViewSource() {

        RequestState rs = getRequestState();

        // Build view and view id.
        GenericViewSource vs = new GenericViewSource(rs);
        vs.setViewId("AnonymousResetPasswordViewer");
        vs.setSessionAttribute(SESSION_ATTRIBUTE);
        vs.setOption("login", "true");

        String formName = (String) rs.getOption("Form");
        vs.setOption("Form", formName);

        return vs;
    }


    //////////////////////////////////////////////////////////////////////////
    //
    // PAGE FLOW
    //
    //////////////////////////////////////////////////////////////////////////

    public String preProcess()
        throws GarrefenException {
        
        RequestState rs = getRequestState();

        // Get the next URL and account Id from request
        String next = rs.getParameter("next");
        String userName = rs.getParameter("accountId");

        // If we got the next URL or account Id, then save it in the view.
        // Only the values that were given are set, so earlier values
        // are kept when they are not re-specified.
        if ((next != null) || (userName != null)) {
            ViewSource vs = getViewSource();
            GenericObject view = vs.getView();
            if (view != null) {

                // Set the next URL if specified.
                if (next != null) {
                    view.put("nextURL", next);
                }

                // Set the account Id if specified.
                if (userName != null) {
                    view.put("anonymousUser", userName);
                }

                vs.saveView();
            }
        }

        return null;
    }

    /**
     * Process the result of the anonymous reset password.
     * 
     * If the result names the anonymous user, we set the anonymous user in
     * the session and return the next URL saved in the view, if any.
     */
    public String processResult(GarrefenResult result)
    throws GarrefenException {
        
        // Default to null
        String nextURL = null;

        // Process the result
        super.processResult(result);

        if (result != null) {
            String rname = "anonymousUser";
            ResultItem item = result.getResultByName(rname);
            if (item != null) {
                String user = (String) item.getValue();
                
                // Save the anonymous user in the session
                RequestState rs = getRequestState();
                LoginHelper.setAnonymousUser(rs.getHttpSession(),
                                             XmlUtil.escape(user));
                
                // If the next URL was specified, then get it from the view.
                ViewSource vs = getViewSource();
                if (vs.hasCachedView()) {
                    GenericObject view = vs.getView();
                    nextURL = view.getString("nextURL");
                    if (nextURL != null && !isServerURL(nextURL, rs)) {
                        nextURL = null;
                    }
                }
            }
        }

        return nextURL;
    }

    /**
     * Returns true if the URL is relative or points to the server
     * handling this request.
     */
    private boolean isServerURL(String url, RequestState rs) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (scheme == null && uri.getRawAuthority() == null) {
                return true;
            }
            if (scheme != null && !"http".equalsIgnoreCase(scheme)
                && !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            HttpServletRequest httpRequest = rs.getRequest();
            String host = uri.getHost();
            return host != null && httpRequest != null
                && host.equalsIgnoreCase(httpRequest.getServerName());
        }
        catch (URISyntaxException e) {
            return false;
        }
    }

} // public class AnonymousResetPasswordForm extends GenericEditForm
