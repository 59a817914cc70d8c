/*
 * Models a servlet location keyed by request URI plus a begin/end flag, and is Profilable so that
 * filters can judge it. Equality uses both values, while the hash uses only the URI. It is written
 * to XML as one element with two attributes, read back through the Element constructor, and
 * written in binary by a nested serializer. A transient slot caches a filter result and is left
 * out of equality and both formats.
 */
package com.sun.idm.profiler.common;

import com.sun.idm.debugger.common.Location;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectSerializer;
import com.sun.idm.profiler.common.binaryobject.BinarySerializationContext;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.w3c.dom.Element;

/**
    Represents the location of a servlet that's tied to an HTTP request.  The only
    unique property of interest in the location by the Profiler is the request
    URI that indicates what servlet or JSP is invoked by the HTTP request.  All 
    filtering decisions are based on the request URI.
*/

public final class HttpServletRequestLocation extends Location implements Profilable {
    
    /** <code>code_id</code> */
    public static final String code_id = "$Id: HttpServletRequestLocation.java,v 1.3 2008/11/05 21:58:21 devuser Exp $";

    //
    // A transient annotation caching a filtering result.  If this member is null we have
    // no opinion, otherwise it holds the cached result.
    //
    private transient Object _filteredBoolean;

    //************************************************ Persistent Member ******************************************************



    //-------------------------------------- The following members affect equals/hashCode ----------------------------
    private String  _requestURI;
    /**
     * True for the beginning of the request and false for its end; instances made by the public
     * String constructor start as true.
     */
    private boolean _isBegin;
    //----------------------------------------------------------------------------------------------------------------


    public static final String ELEMENT = "HttpServletRequestLocation";


    // XML attribute names.
    private static final String ATT_REQUEST_URI = "requestURI";
    private static final String ATT_IS_BEGIN    = "isBegin";


    // *********************************************** Constructors *******************************************************
    public HttpServletRequestLocation(final String requestURI) {
        this(requestURI, true);
    }


    /**
     * Private, so callers outside can only create begin locations; cloneAndSetBegin and the binary
     * reader use it to set the flag.
     */
    private HttpServletRequestLocation(final String requestURI, final boolean isBegin) {
        super();
        _requestURI = requestURI;
        _isBegin = isBegin;
    }


    /**
     * Rebuilds both persistent fields from the element's attributes through parseXml; the filter
     * cache starts as null.
     */
    public HttpServletRequestLocation(final Element element) throws GarrefenException { parseXml(element); }


    // ************************************************ Object Methods ******************************************************


    @Override
    public boolean equals(final Object o) {
        if (o instanceof HttpServletRequestLocation) {
            final HttpServletRequestLocation other = (HttpServletRequestLocation)o;
            // _requestURI must be non-null here because equals is called on it directly; hashCode
            // has the same need.
            return _isBegin == other._isBegin && _requestURI.equals(other._requestURI);
        }
        else {
            return false;
        }
    }


    /**
     * Hashing only the URI keeps equal objects on equal hashes; the begin and end locations of one
     * URI share a hash but are not equal.
     */
    @Override
    public int hashCode() { return _requestURI.hashCode(); }


    @Override
    public String toString() { return getRequestURI(); }


    //************************************************ Properties *************************************************************


    public String getRequestURI() { return _requestURI; }


    @Override
    public boolean isBegin() { return _isBegin; }


    @Override
    public Location cloneAndSetBegin(final boolean begin) {
        // Example: on a begin location, cloneAndSetBegin(true) returns this object, and
        // cloneAndSetBegin(false) builds a new end location with the same URI, because !isBegin()
        // then equals the requested value.
        if (begin == this.isBegin()) {
            return this;
        }
        else {
            return new HttpServletRequestLocation(getRequestURI(), !isBegin());
        }
    }


    /**
     * Typed as Object so that null can mean no cached result; the value is stored and returned
     * here without any check.
     */
    public Object getFilteredBoolean() { return _filteredBoolean; }


    public void setFilteredBoolean(Object filtered) { _filteredBoolean = filtered; }


    //****************************** Persistent Values Initialization *************************


    private void parseXml(final Element element) throws GarrefenException {

        // These attribute names match those written by toXml, so the two must change together.
        _requestURI = XmlUtil.getAttribute(element, ATT_REQUEST_URI);
        _isBegin = XmlUtil.getBooleanAttribute(element, ATT_IS_BEGIN);
    }
    

    // ****************************** XML Externalizable-Like API **********************************************
    

    @Override
    public void toXml(final StringBuffer b, final int indent) {

        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_REQUEST_URI, _requestURI);
        XmlUtil.addAttribute(b, ATT_IS_BEGIN, _isBegin);
        // Closes the tag as empty, since the location has no child content.
        b.append("/>\n");
    }


    @Override
    public String getElementName() { return ELEMENT; }

    //******************************************************************************************************************************

    
    
    static final class BinarySerializer implements BinaryObjectSerializer {

        /**
         * Version of the binary layout below, which is the URI as a child object followed by one
         * flag byte.
         */
        public int getSerialVersion() { return 1; }


        public String getHandledClass() { return HttpServletRequestLocation.class.getName(); }


        public Object deserializeObject(BinarySerializationContext context) throws IOException, GarrefenException {
            final DataInputStream din = context.getInputStream();

            final String requestURI = (String)BinaryObjectFactory.createChild(context);
            // Any nonzero byte reads as true, which matches the 1 or 0 written by serializeObject.
            final int beginByte = din.readByte();
            final boolean begin = beginByte != 0;
            return new HttpServletRequestLocation(requestURI, begin);
        }


        public void serializeObject(BinarySerializationContext context, Object object) throws IOException {
            final DataOutputStream dout = context.getOutputStream();
            final HttpServletRequestLocation ml = (HttpServletRequestLocation)object;

            // The order must match deserializeObject: the URI first, then the flag byte.
            BinaryObjectFactory.toBinaryChild(context, ml.getRequestURI(), true);
            dout.writeByte(ml.isBegin() ? 1 : 0);
        }
    }
}
