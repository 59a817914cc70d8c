package com.garrefen.ui.util;

import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.LighthouseContext;
import com.garrefen.session.Session;
import com.garrefen.ui.PageInformation;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The state of one page request: the HTTP session, the (buffered)
 * request and the response, the Garrefen session or other context the
 * page works with, the page's information and its options. Any of them
 * may be missing (a page rendered offline has none).
 * <p>
 * Attributes are string values kept in the HTTP session, so they survive
 * the redirect to the next page; without an HTTP session they live as
 * long as this object.
 */
public class RequestState
{
    HttpSession _httpSession;
    BufferedRequest _request;
    HttpServletResponse _response;
    LighthouseContext _context;
    Session _session;
    PageInformation _pageInfo;
    Map _options = new HashMap();
    Map _attributes;

    public RequestState(HttpSession httpSession,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        LighthouseContext context,
                        PageInformation pageInfo)
    {
        if (request == null || request instanceof BufferedRequest)
            _request = (BufferedRequest)request;
        else
            _request = new BufferedRequest(request);
        _httpSession = httpSession;
        if (_httpSession == null && _request != null)
            _httpSession = _request.getSession();
        _response = response;
        _context = context;
        if (context instanceof Session)
            _session = (Session)context;
        _pageInfo = pageInfo;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Servlet objects
    //
    //////////////////////////////////////////////////////////////////////

    public HttpSession getHttpSession()
    {
        return _httpSession;
    }

    public BufferedRequest getRequest()
    {
        return _request;
    }

    public HttpServletResponse getResponse()
    {
        return _response;
    }

    public PageInformation getPageInformation()
    {
        return _pageInfo;
    }

    public int getContentLength()
    {
        return (_request != null) ? _request.getContentLength() : -1;
    }

    public String getQueryString()
    {
        return (_request != null) ? _request.getQueryString() : null;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Sessions
    //
    //////////////////////////////////////////////////////////////////////

    public Session getGarrefenSession()
    {
        return _session;
    }

    public void setGarrefenSession(Session s)
    {
        _session = s;
    }

    /**
     * The context given when the state was made, else the Garrefen session.
     */
    public LighthouseContext getLighthouseContext()
    {
        return (_context != null) ? _context : _session;
    }

    /**
     * The locale of the Garrefen session, else of the request, else the
     * default one.
     */
    public Locale getLocale()
    {
        Locale l = null;
        if (_session != null)
            l = _session.getLocale();
        if (l == null && _request != null)
            l = _request.getLocale();
        return (l != null) ? l : Locale.getDefault();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Parameters
    //
    //////////////////////////////////////////////////////////////////////

    public String getParameter(String name)
    {
        return (_request != null) ? _request.getParameter(name) : null;
    }

    public String[] getParameterValues(String name)
    {
        return (_request != null) ? _request.getParameterValues(name) : null;
    }

    /**
     * The parameter as an int; 0 when it is missing or not a number.
     */
    public int getIntParameter(String name)
    {
        String s = getParameter(name);
        try {
            return (s != null) ? Integer.parseInt(s.trim()) : 0;
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The request's parameters.
     *
     * @throws IOException when a multipart body could not be read
     */
    public Map getParameterMap() throws IOException
    {
        if (_request == null)
            return new HashMap();
        Map params = _request.getParameterMap();
        if (_request._bodyError != null)
            throw _request._bodyError;
        return params;
    }

    /**
     * The first value of a parameter in a parameter map whose values are
     * Strings, String arrays or Lists.
     */
    public static String getParameter(Map params, String name)
    {
        if (params == null)
            return null;
        Object v = params.get(name);
        if (v instanceof String[])
            return (((String[])v).length > 0) ? ((String[])v)[0] : null;
        if (v instanceof List)
            return (((List)v).size() > 0 && ((List)v).get(0) != null) ? ((List)v).get(0).toString() : null;
        return (v != null) ? v.toString() : null;
    }

    /**
     * A parameter of a request; null for no request.
     */
    public static String getParameter(HttpServletRequest req, String name)
    {
        return (req != null) ? req.getParameter(name) : null;
    }

    public static String[] getParameterValues(Map params, String name)
    {
        if (params == null)
            return null;
        Object v = params.get(name);
        if (v == null || v instanceof String[])
            return (String[])v;
        if (v instanceof List) {
            List l = (List)v;
            String[] a = new String[l.size()];
            for (int i = 0; i < a.length; i++)
                a[i] = (l.get(i) != null) ? l.get(i).toString() : null;
            return a;
        }
        return new String[] { v.toString() };
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Options of the page
    //
    //////////////////////////////////////////////////////////////////////

    public Object getOption(String name)
    {
        return _options.get(name);
    }

    public Map getOptions()
    {
        return _options;
    }

    public void setOption(String name, Object value)
    {
        if (value == null)
            _options.remove(name);
        else
            _options.put(name, value);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Attributes
    //
    //////////////////////////////////////////////////////////////////////

    public String getAttribute(String name)
    {
        Object v;
        if (_httpSession != null)
            v = _httpSession.getAttribute(name);
        else
            v = (_attributes != null) ? _attributes.get(name) : null;
        return (v != null) ? v.toString() : null;
    }

    public void setAttribute(String name, String value)
    {
        if (value == null) {
            removeAttribute(name);
            return;
        }
        if (_httpSession != null)
            _httpSession.setAttribute(name, value);
        else {
            if (_attributes == null)
                _attributes = new HashMap();
            _attributes.put(name, value);
        }
    }

    public void removeAttribute(String name)
    {
        if (_httpSession != null)
            _httpSession.removeAttribute(name);
        else if (_attributes != null)
            _attributes.remove(name);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Localization
    //
    //////////////////////////////////////////////////////////////////////

    public String getLocalizedString(String key)
    {
        return getLocalizedString(getLocale(), key);
    }

    public String getLocalizedString(Message msg)
    {
        return getLocalizedString(getLocale(), msg);
    }

    /**
     * The text of a catalog message; a key the catalog does not hold is
     * taken as the text itself.
     */
    public static String getLocalizedString(Locale locale, String key)
    {
        if (key == null)
            return null;
        return Catalog.format(locale, key, null, key);
    }

    public static String getLocalizedString(String key, Locale locale)
    {
        return getLocalizedString(locale, key);
    }

    public static String getLocalizedString(Locale locale, Message msg)
    {
        return (msg != null) ? msg.getMessage(locale) : null;
    }

    /**
     * Messages and message keys are localized; anything else is shown as
     * its string form.
     */
    public static String getLocalizedString(Locale locale, Object o)
    {
        if (o instanceof Message)
            return getLocalizedString(locale, (Message)o);
        if (o instanceof String)
            return getLocalizedString(locale, (String)o);
        return (o != null) ? o.toString() : null;
    }

    /**
     * A number formatted for the locale.
     */
    public String getLocalizedString(int i)
    {
        return java.text.NumberFormat.getInstance(getLocale()).format(i);
    }
}
