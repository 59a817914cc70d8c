package com.garrefen.ui;

import com.garrefen.msgcat.Message;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class that gets the return URL from a specified session
 * variable(s).  This class may be used by any class to obtain a return URL
 * for a page.
 * 
 */
public class PageRouter extends AbstractXmlObject {
    /** Source Version Identifier */
    public static final String code_id = "$Id: PageRouter.java,v 1.4 2009/03/06 20:15:18 builder Exp $";

    /**
     * All router state lives in this session as an XML string, under the attribute named by
     * _routeName.
     */
    private HttpSession _session = null;

    private String _returnURL;

    private String _errorReturnURL;

    private String _routeName;

    public static final String ROUTE_USER_EDIT = "routeUserEdit";

    public static final String ROUTE_USER_FIND = "routeUserFind";

    public static final String ROUTE_ADMIN_EDIT = "routeAdminEdit";

    public static final String ROUTE_ROLE_EDIT = "routeRoleEdit";

    public static final String ROUTE_EVENT_DETAILS = "routeEventDetails";

    public static final String ROUTE_TASK_LAUNCH = "routeTaskLaunch";

    public static final String ROUTE_SHOW_TRACE = "routeShowTrace";

    public static final String ROUTE_CALL_TIMER = "routeCallTimer";

    public static final String ROUTE_RESOURCE_EDIT = "routeResourceEdit";

    public static final String ROUTE_LOAD_TASK_EXTENDED_RESULTS = "routeLoadTaskExtendedResults";

    public static final String ROUTE_MBEAN_INFO = "routeMBeanInfo";

    public static final String ELEMENT = "PageRouter";

    public static final String RETURN_URL_WRAPPER = "ReturnURL";

    public static final String ERROR_RETURN_URL_WRAPPER = "ErrorReturnURL";

    /**
     * Constructor
     * 
     * @param session
     *            The user session
     * @param currentURL
     *            The current URL of the page requesting a return
     * @param routeName
     *            The name by which this router routes.
     */
    public PageRouter(HttpSession session, String currentURL, String routeName)
            throws GarrefenException {
        // This loads any state stored under the route name. A missing attribute leaves both URLs
        // null.
        _session = session;
        _routeName = routeName;
        serializeFromSession();
    }

    /**
     * Constructor
     * 
     * @param pc
     *            The PageContext of the user session
     * @param currentURL
     *            The current URL of the page requesting a return
     * @param routeName
     *            The name by which this router routes.
     */
    public PageRouter(PageContext pc, String currentURL, String routeName)
            throws GarrefenException {
        _session = pc.getSession();
        _routeName = routeName;
        serializeFromSession();
    }

    /**
     * Constructor
     * 
     * @param pc
     *            The PageContext of the user session
     * @param currentURL
     *            The current URL of the page requesting a return
     * @param routeName
     *            The name by which this router routes.
     * @param returnURL
     *            The URL to return to.
     * @param errorReturnURL
     *            An error page to return to.
     */
    public PageRouter(PageContext pc, String currentURL, String routeName,
            String returnURL, String errorReturnURL) {
        // This overwrites whatever was stored under the route name, including with null URLs.
        _session = pc.getSession();
        _returnURL = returnURL;
        _errorReturnURL = errorReturnURL;
        _routeName = routeName;
        serializeToSession();
    }

    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Every setter writes through to the session, so a new router built on the same route name
     * sees the change.
     */
    public void setReturnURL(String inURL) {
        _returnURL = inURL;
        serializeToSession();
    }

    public void setErrorReturnURL(String inURL) {
        _errorReturnURL = inURL;
        serializeToSession();
    }

    /**
     * The default is used only for null. An empty stored URL is returned as is.
     */
    public String getReturnURL(String defaultURL) {
        if (_returnURL != null)
            return _returnURL;
        else
            return defaultURL;
    }

    public String getErrorReturnURL(String defaultURL) {
        if (_errorReturnURL != null)
            return _errorReturnURL;
        else
            return defaultURL;
    }

    private void pushReturnPage(String returnURL) {
    }

    public String popReturnURL(String defaultURL) {
        String returnURL = getReturnURL(defaultURL);
        // This removes the whole session entry, so popping one URL also drops the other. The
        // in-memory fields are kept, so later getters on this instance still return them.
        clearStoredData();
        return returnURL;
    }

    public String popErrorReturnURL(String defaultURL) {
        String returnURL = getErrorReturnURL(defaultURL);
        clearStoredData();
        return returnURL;
    }

    private void serializeToSession() {
        // With a null route name, nothing is stored, read or cleared, and the router holds its
        // URLs in memory only.
        if (_routeName != null) {
            StringBuffer sb = new StringBuffer();
            toXml(sb);
            _session.setAttribute(_routeName, sb.toString());
        }
    }

    private void serializeFromSession() throws GarrefenException {
        String s = null;
        if (_routeName != null)
            s = (String) _session.getAttribute(_routeName);
        if (s != null)
            parseXml(s);
    }

    private void clearStoredData() {
        if (_routeName != null)
            _session.removeAttribute(_routeName);
    }

    /**
     * Write a well-formatted XML representation of this object to the
     * given string buffer at the specified indentation level.
     * @param b The StringBuffer to which to write a well-formatted XML
     *          representation of this object.
     * @param indent The indentation by which the tags should be indented.
     */
    public void toXml(StringBuffer b, int indent) {

        // Each URL is written only when non-null. With both null, the element is written with no
        // children and reads back as two nulls.
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        b.append(">\n");

        // Add the Error Return URL
        if (_errorReturnURL != null)
            XmlObjectFactory.toXml(b, indent, ERROR_RETURN_URL_WRAPPER,
                    _errorReturnURL);

        // Add the Return URL
        if (_returnURL != null)
            XmlObjectFactory.toXml(b, indent, RETURN_URL_WRAPPER, _returnURL);

        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    /**
     * Parse the given XML element (containing the XML representation of this
     * object), and fill in the state of this object with the data.
     * @param e The element from which to parse state about this object.
     * @throws GarrefenException
     */
    private void parseXml(Element e) throws GarrefenException {
        if (e != null) {
            for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil
                    .getNextElement(child)) {
                // Children are matched by tag name, so order does not matter. Unknown tags are
                // ignored, and a repeated tag keeps the last value.
                if (child.getTagName().equals(RETURN_URL_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    // The value is serialized inside the wrapper element.
                    if (list != null)
                        _returnURL = (String) XmlObjectFactory.create(list);
                } else if (child.getTagName().equals(ERROR_RETURN_URL_WRAPPER)) {
                    Element list = XmlUtil.getChildElement(child);
                    // The value is serialized inside the wrapper element.
                    if (list != null)
                        _errorReturnURL = (String) XmlObjectFactory
                                .create(list);
                }
            }
        }
    }

    /**
     * Set the state of this object from the specified XML representation of
     * the object.
     * @param xml An XML representation of the object.
     * @throws GarrefenException
     */
    protected void parseXml(String xml) throws GarrefenException {
        if (xml != null) {
            String elname = getElementName();
            try {
                XmlUtil xu = XmlUtil.getDefault();
                Document d = xu.parseString(xml);
                Element e = XmlUtil.findElement(d, elname);
                // A document without this element leaves the current URLs unchanged.
                if (e != null)
                    parseXml(e);
            } catch (Exception e) {
                // Any failure, including a non-String value, is reported as one message keyed by
                // the element name. The original exception is not attached.
                throw new GarrefenException(new Message(
                        "UI_EXCEPTION_73", elname));
            }
        }
    }
}
