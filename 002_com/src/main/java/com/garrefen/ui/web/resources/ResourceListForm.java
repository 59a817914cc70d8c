/*
 * Builds a fixed "ResourceListView" view source. After processing, it goes to the request's
 * "nexturl" parameter when that is a local URL with no scheme or host, and otherwise to the
 * nextURL passed in.
 */
package com.garrefen.ui.web.resources;

import com.garrefen.ui.util.GenericEditForm;
import com.garrefen.ui.util.GenericViewSource;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.ViewSource;
import com.garrefen.util.GarrefenException;

public class ResourceListForm
    extends GenericEditForm
{
    public static final String code_id = "$Id: ResourceListForm.java,v 1.2 2008/11/05 21:57:43 devuser1 Exp $";

    private static final String CLASS = "com.garrefen.ui.web.account.ResourceListFrom";

    private static final String SESSION_ATTRIBUTE = "ResourceListView";

    public ViewSource createViewSource()
        throws GarrefenException
    {
        RequestState rs = getRequestState();

        GenericViewSource gvs = new GenericViewSource(rs);

        gvs.setViewId(SESSION_ATTRIBUTE);

        gvs.setSessionAttribute(SESSION_ATTRIBUTE);

        return gvs;
    }

    public String postProcess(String nextURL)
        throws GarrefenException
    {
        String rv = nextURL;

        RequestState req = getRequestState();

        String nextUrl = req.getParameter("nexturl");

        // A missing or empty "nexturl" keeps the URL passed in.
        if (nextUrl != null && nextUrl.length() > 0 && isLocalURL(nextUrl))
        {
            rv = nextUrl;
        }    

        return rv;
    }

    private static boolean isLocalURL(String url)
    {
        String u = url.trim().replace('\\', '/');
        if (u.startsWith("//"))
            return false;
        int colon = u.indexOf(':');
        if (colon < 0)
            return true;
        for (int i = 0; i < colon; i++)
        {
            char c = u.charAt(i);
            if (c == '/' || c == '?' || c == '#')
                return true;
        }
        return false;
    }
}
