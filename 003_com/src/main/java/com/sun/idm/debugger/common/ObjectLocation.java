/*
 * Identifies a position in a named object by its name, type, path and a begin/end flag. It moves
 * that identity between three encodings: XML attributes, a URL-encoded query string kept in a
 * single objectLocationID attribute, and a binary stream. Equality and hashing use all four
 * fields, so locations can serve as map keys and breakpoint targets. Objects whose type is
 * "Anonymous" are singled out by isAnonymous.
 */
package com.sun.idm.debugger.common;

import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectSerializer;
import com.sun.idm.profiler.common.binaryobject.BinarySerializationContext;
import com.garrefen.util.URLQueryParser;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;

public final class ObjectLocation extends Location {

    public static final String code_id = "$Id: ObjectLocation.java,v 1.12 2008/11/05 21:57:59 devuser Exp $";

    /**
     * Type value that marks an anonymous object; isAnonymous compares it exactly and
     * case-sensitively.
     */
    public static final String ANONYMOUS_TYPE = "Anonymous";
    public static final String UNKNOWN_PATH = "UNKNOWN";

    private String _objectName;
    private String _objectType;
    private String _objectPath;
    private boolean _isBegin;

    private final static String ATT_NAME = "objectName";
    private final static String ATT_TYPE = "objectType";
    private final static String ATT_PATH = "objectPath";
    private final static String ATT_BEGIN = "isBegin";
    /**
     * Attribute under which a whole location is stored as one URL-encoded string, unlike the
     * separate attributes written by toXml.
     */
    public static final String ATT_OBJECT_LOCATION_ID = "objectLocationID";

    public static final String ELEMENT = "ObjectLocation";

    /**
     * Package-private constructor that leaves every field null and the flag false; forElement
     * fills it in through parseURLEncoded.
     */
    ObjectLocation() {
    }

    public ObjectLocation(Element element) throws GarrefenException {
        parseXml(element);
    }

    public ObjectLocation(String objectName, String objectType, String objectPath, boolean isBegin) {
        _objectName = objectName;
        _objectType = objectType;
        _objectPath = objectPath;
        _isBegin = isBegin;
    }

    public ObjectTypeAndName getObjectTypeAndName() {
        return new ObjectTypeAndName(getObjectType(), getObjectName());
    }

    public String getObjectName() {
        return _objectName;
    }

    public String getObjectType() {
        return _objectType;
    }

    public String getObjectPath() {
        return _objectPath;
    }

    public boolean isBegin() {
        return _isBegin;
    }

    private static boolean equals(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    private static int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    /**
     * Two locations are equal only when name, type and path match null-safely and the begin flags
     * agree. The begin and end of the same object are therefore different locations.
     */
    public boolean equals(Object o) {
        if (o instanceof ObjectLocation) {
            ObjectLocation other = (ObjectLocation) o;
            return equals(_objectName, other._objectName) && equals(_objectType, other._objectType)
                    && equals(_objectPath, other._objectPath) && _isBegin == other._isBegin;
        }
        return false;
    }

    /**
     * Combines the same four fields with XOR, so equal locations always hash alike; the flag
     * contributes Boolean's hash of true or false.
     */
    public int hashCode() {
        int hash = 0;
        hash ^= hashCode(_objectName);
        hash ^= hashCode(_objectType);
        hash ^= hashCode(_objectPath);
        hash ^= hashCode(_isBegin ? Boolean.TRUE : Boolean.FALSE);
        return hash;
    }

    public String toString() {
        return XmlObjectFactory.toXml(this);
    }

    /**
     * Returns this when the flag already matches. Otherwise it returns a new location that differs
     * only in the flag, since in that branch !_isBegin equals the requested begin.
     */
    public Location cloneAndSetBegin(boolean begin) {
        if (begin == _isBegin) {
            return this;
        } else {
            return new ObjectLocation(_objectName, _objectType, _objectPath, !_isBegin);
        }
    }
    
    /**
     * Any non-ObjectLocation, including null, is reported as not anonymous.
     */
    public static boolean isAnonymous(Location location) {
    	if (location instanceof ObjectLocation) {
    		ObjectLocation objectLocation = (ObjectLocation) location;
    		return isAnonymous(objectLocation.getObjectTypeAndName()); 
    	}
    	return false;
    }
    
	public static boolean isAnonymous(ObjectTypeAndName typeAndName) {
        return ANONYMOUS_TYPE.equals(typeAndName.getObjectType());
    }

    /**
     * Reads the same four attribute names that toXml writes, so an element produced by toXml
     * parses back into an equal location.
     */
    private void parseXml(Element element) throws GarrefenException {
        _objectName = XmlUtil.getAttribute(element, ATT_NAME);
        _objectType = XmlUtil.getAttribute(element, ATT_TYPE);
        _objectPath = XmlUtil.getAttribute(element, ATT_PATH);
        _isBegin = XmlUtil.getBooleanAttribute(element, ATT_BEGIN);
    }

    public final void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_NAME, _objectName);
        XmlUtil.addAttribute(b, ATT_TYPE, _objectType);
        XmlUtil.addAttribute(b, ATT_PATH, _objectPath);
        XmlUtil.addAttribute(b, ATT_BEGIN, _isBegin);
        b.append("/>\n");
    }

    //------------------------------------------------------------------------
    //
    // URL Parsing
    //
    //------------------------------------------------------------------------

    public static ObjectLocation forElement(Element e) throws GarrefenException {
        // Returns null when the element has no objectLocationID attribute, so callers can tell an
        // element without a location from one that has one.
        String att = XmlUtil.getAttribute(e, ATT_OBJECT_LOCATION_ID);
        if (att == null) {
            return null;
        } else {
            ObjectLocation rv = new ObjectLocation();
            rv.parseURLEncoded(att);
            return rv;
        }
    }

    /**
     * Writes the same encoded form that forElement reads back, either into a StringBuffer holding
     * XML or onto a DOM element.
     */
    public void addLocationAttribute(StringBuffer b) {
        XmlUtil.addAttribute(b, ATT_OBJECT_LOCATION_ID, toURLEncoded());
    }

    public void addLocationAttribute(Element e) {
        e.setAttribute(ATT_OBJECT_LOCATION_ID, toURLEncoded());
    }

    public String getElementName() {
        return ELEMENT;
    }

    //------------------------------------------------------------------------
    //
    // Binary Serializer
    //
    //------------------------------------------------------------------------

    static final class BinarySerializer implements BinaryObjectSerializer {
        public int getSerialVersion() {
            return 1;
        }

        public String getHandledClass() {
            return ObjectLocation.class.getName();
        }

        /**
         * Must read in exactly the order serializeObject writes: name, type and path as child
         * strings, then one byte. Any nonzero byte means begin.
         */
        public Object deserializeObject(BinarySerializationContext context) throws IOException, GarrefenException {
            DataInputStream din = context.getInputStream();
            String objectName = (String) BinaryObjectFactory.createChild(context);
            String objectType = (String) BinaryObjectFactory.createChild(context);
            String objectPath = (String) BinaryObjectFactory.createChild(context);
            int beginByte = din.readByte();
            boolean begin = beginByte != 0;
            return new ObjectLocation(objectName, objectType, objectPath, begin);
        }

        /**
         * Writes a fixed layout with no field count, so both methods must change together if a
         * field is added.
         */
        public final void serializeObject(BinarySerializationContext context, Object object) throws IOException {
            DataOutputStream dout = context.getOutputStream();
            ObjectLocation ol = (ObjectLocation) object;
            BinaryObjectFactory.toBinaryChild(context, ol._objectName, true);
            BinaryObjectFactory.toBinaryChild(context, ol._objectType, true);
            BinaryObjectFactory.toBinaryChild(context, ol._objectPath, true);
            dout.writeByte(ol._isBegin ? 1 : 0);
        }
    }

    //------------------------------------------------------------------------
    //
    // URL Parsing Helpers
    //
    //------------------------------------------------------------------------

    final void parseURLEncoded(String urlEncoded) throws GarrefenException {
        try {
            // The query is parsed into a map from key to String[]. Absent keys leave the matching
            // field null, and the flag is true only for the exact text "true".
            Map params = URLQueryParser.parsePost(urlEncoded, true);
            _objectName = getURLParamValue(params, ATT_NAME);
            _objectType = getURLParamValue(params, ATT_TYPE);
            _objectPath = getURLParamValue(params, ATT_PATH);
            _isBegin = "true".equals(getURLParamValue(params, ATT_BEGIN));
        } catch (RuntimeException e) {
            // Unchecked exceptions pass through unchanged; checked ones are wrapped as
            // GarrefenException.
            throw e;
        } catch (Exception e) {
            throw new GarrefenException(e);
        }
    }

    /**
     * When a key is repeated, only its first value is used.
     */
    private static String getURLParamValue(Map params, String key) {
        String[] vals = (String[]) params.get(key);
        if (vals == null) {
            return null;
        } else {
            return vals[0];
        }
    }

    /**
     * Builds type, name, path, then isBegin, joined by '&', skipping null fields and passing
     * values through URLUTF8Encoder. Example: type "Rule", name "Check", a null path and begin
     * true give "objectType=Rule&objectName=Check&isBegin=true".
     */
    final String toURLEncoded() {
        StringBuffer buf = new StringBuffer();
        String sep = "";
        if (_objectType != null) {
            buf.append(sep).append(ATT_TYPE).append("=").append(URLUTF8Encoder.encode(_objectType));
            sep = "&";
        }
        if (_objectName != null) {
            buf.append(sep).append(ATT_NAME).append("=").append(URLUTF8Encoder.encode(_objectName));
            sep = "&";
        }
        if (_objectPath != null) {
            buf.append(sep).append(ATT_PATH).append("=").append(URLUTF8Encoder.encode(_objectPath));
            sep = "&";
        }
        // isBegin is always written, so the string is never empty and parseURLEncoded always finds
        // a flag.
        buf.append(sep).append(ATT_BEGIN).append("=").append(_isBegin);
        sep = "&";
        return buf.toString();
    }

}
