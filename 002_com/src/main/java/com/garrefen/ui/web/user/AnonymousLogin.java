package com.garrefen.ui.web.user;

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

public class AnonymousLogin extends GenericEditForm {

  //--------------------------------------------------------------------
  //
  // Statics
  //
  //--------------------------------------------------------------------

  public static final String code_id =
    "$Id: AnonymousLogin.java,v 1.5 2009/03/19 16:28:57 devuser2 Exp $";

    /**
     * Session attribute for the view cached by this form. AnonymousMenu uses the same
     * "AnonymousViewer" view id but sets no session attribute.
     */
    public static final String SESSION_ATTRIBUTE = "AnonymousLogin";

    public ViewSource createViewSource() {
        RequestState rs = getRequestState();

        GenericViewSource vs = new GenericViewSource(rs);
        vs.setViewId("AnonymousViewer");
        vs.setSessionAttribute(SESSION_ATTRIBUTE);

        vs.setOption("login", "true");

        // Copied as is, so a request without a Form option sets the view option to null.
        String formName = (String) rs.getOption("Form");
        vs.setOption("Form", formName);

        return vs;
    }

    /**
     * Stores the "next" request parameter as the view's nextURL.
     */
    @Override
    public String preProcess() throws GarrefenException {
        RequestState rs = getRequestState();
        String next = rs.getParameter("next");
        // Only local targets are stored. A missing value, an absolute value or one containing
        // control characters is ignored, and the view is left unchanged.
        if (next != null && isLocalUrl(next)) {
            ViewSource vs = getViewSource();
            GenericObject view = vs.getView();
            if (view != null) {
                view.put("nextURL", next);
                // The view is saved so that processResult can later read nextURL from the cached
                // view.
                vs.saveView();
            }
        }
        return null;
    }

    /**
     * Returns true if the url has no scheme and no authority, so that it
     * refers to a page of this application.
     */
    private static boolean isLocalUrl(String url) {
        String s = url.trim();
        for (int i = 0; i < s.length(); i++) {
            if (Character.isISOControl(s.charAt(i)))
                return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A colon before the first '/', '\', '?' or '#' marks a scheme.
            if (c == ':')
                return false;
            if (c == '/' || c == '\\' || c == '?' || c == '#')
                break;
        }
        return !s.replace('\\', '/').startsWith("//");
    }
    
    
    /**
     * Records the anonymous user in the http session and returns the
     * nextURL saved in the cached view, or else the page's next URL.
     */
    @Override
    public String processResult(GarrefenResult result) throws GarrefenException {
        String nextURL = null;
        // The superclass runs first and its returned URL is discarded. Null is returned unless an
        // anonymousUser result exists.
        super.processResult(result);
            
        if (result != null) {
            String rname = "anonymousUser";
            ResultItem item = result.getResultByName(rname);
            if (item != null) {        	  
            	String user = (String) item.getValue();
                RequestState rs = getRequestState();
                // The name is XML-escaped before it is stored in the http session.
                LoginHelper.setAnonymousUser(rs.getHttpSession(), XmlUtil.escape(user));
            
                ViewSource vs = getViewSource();
                if (vs.hasCachedView()) {
                    GenericObject view = vs.getView();
                	nextURL = view.getString("nextURL");
                }
                if (nextURL == null)
                    nextURL = getNextURL();
            }
        }
        
        return nextURL;
    }

    
}
