package com.garrefen.ui.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.garrefen.ui.util.html.Component;

/**
 * HTML helpers for pages.
 */
public class HtmlUtil
{
    /**
     * True when the URL stays on this application's server: a relative
     * URL, or an absolute http(s) one naming the request's host. Used
     * before redirecting to a URL a request supplied.
     */
    public static boolean checkURLAgainstRequest(String url, RequestState state)
    {
        if (url == null)
            return false;
        String u = url.trim();
        if (u.startsWith("//") || u.startsWith("\\"))
            return false;
        URI uri;
        try {
            uri = new URI(u);
        }
        catch (URISyntaxException e) {
            return false;
        }
        if (uri.getScheme() == null && uri.getHost() == null)
            return true;
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
            return false;
        HttpServletRequest req = (state != null) ? state.getRequest() : null;
        return req != null && uri.getHost() != null &&
            uri.getHost().equalsIgnoreCase(req.getServerName());
    }

    /**
     * A heading followed by a bulleted list of the items.
     */
    public static String generateListHTML(List items, String heading)
    {
        StringBuffer b = new StringBuffer();
        if (heading != null)
            b.append("<p>").append(Component.escape(heading)).append("</p>\n");
        b.append("<ul>\n");
        if (items != null) {
            for (Iterator it = items.iterator(); it.hasNext(); )
                b.append("<li>").append(Component.escape(it.next())).append("</li>\n");
        }
        b.append("</ul>\n");
        return b.toString();
    }

    /**
     * Applets are written with the object tag for every browser but old
     * Internet Explorers, which want the applet tag.
     */
    public static boolean useObjectTag(HttpServletRequest req)
    {
        return !isOldExplorer(req);
    }

    /**
     * Browsers other than old Internet Explorers let an applet follow the
     * size of its frame.
     */
    public static boolean supportsResizableApplets(HttpServletRequest req)
    {
        return !isOldExplorer(req);
    }

    static boolean isOldExplorer(HttpServletRequest req)
    {
        String agent = (req != null) ? req.getHeader("User-Agent") : null;
        return agent != null && agent.indexOf("MSIE") >= 0;
    }
}
