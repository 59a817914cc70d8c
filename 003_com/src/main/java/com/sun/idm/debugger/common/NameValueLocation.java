package com.sun.idm.debugger.common;

import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectSerializer;
import com.sun.idm.profiler.common.binaryobject.BinarySerializationContext;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * A base class that includes a map of values.
 * 
 */
public abstract class NameValueLocation extends Location {

    /**
     * Sorted map of identifying entries. The begin flag is stored here under "isBegin", so equals,
     * hashCode, toXml and binary serialization all include it. Every constructor calls setBegin,
     * so the map is non-null once construction finishes.
     */
    private Map /* String -> String */_locationIdentifier;
    /**
     * The opposite-flag twin built by cloneAndSetBegin. Both instances point at each other, and it
     * is not serialized.
     */
    private transient Location _inverse;

    private static final String BEGIN_KEY = "isBegin";

    protected NameValueLocation() {
        this(null, null, false);
    }

    public NameValueLocation(Element element) throws GarrefenException {
        // this() stores isBegin=false first. An isBegin attribute in the element then overwrites
        // it, and when the attribute is absent the location is an end location.
        this();
        parseXml(element);
    }

    /**
     * Generates a location.
     * 
     * @param key1
     *            Key for the first value.
     * @param value1
     *            Value for the first value.
     * @param begin
     *            Determines if this is the beginning or end of an object. If false, this is the end of the object.
     */
    public NameValueLocation(String key1, String value1, boolean begin) {
        this(key1, value1, null, null, begin);
    }

    /**
     * Generates a location.
     * 
     * @param key1
     *            Key for the first value.
     * @param value1
     *            Value for the first value.
     * @param key2
     *            Key for the second value.
     * @param value2
     *            Value for the second value.
     * @param begin
     *            Determines if this is the beginning or end of an object. If false, this is the end of the object.
     */
    public NameValueLocation(String key1, String value1, String key2, String value2, boolean begin) {
        this(key1, value1, key2, value2, null, null, begin);
    }

    /**
     * Generates a location.
     * 
     * @param key1
     *            Key for the first value.
     * @param value1
     *            Value for the first value.
     * @param key2
     *            Key for the second value.
     * @param value2
     *            Value for the second value.
     * @param key3
     *            Key for the third value.
     * @param value3
     *            Value for the third value.
     * @param begin
     *            Determines if this is the beginning or end of an object. If false, this is the end of the object.
     */
    public NameValueLocation(String key1, String value1, String key2, String value2, String key3, String value3,
            boolean begin) {
        this(key1, value1, key2, value2, key3, value3, null, null, begin);
    }

    /**
     * Generates a location.
     * 
     * @param key1
     *            Key for the first value.
     * @param value1
     *            Value for the first value.
     * @param key2
     *            Key for the second value.
     * @param value2
     *            Value for the second value.
     * @param key3
     *            Key for the third value.
     * @param value3
     *            Value for the third value.
     * @param key4
     *            Key for the fourth value.
     * @param value4
     *            Value for the fourth value.
     * @param begin
     *            Determines if this is the beginning or end of an object. If false, this is the end of the object.
     */
    public NameValueLocation(String key1, String value1, String key2, String value2, String key3, String value3,
            String key4, String value4, boolean begin) {
        // The flag is set before the pairs, so a key named "isBegin" overrides the begin argument.
        // Null keys are skipped and null values store nothing.
        setBegin(begin);
        putValue(key1, value1);
        putValue(key2, value2);
        putValue(key3, value3);
        putValue(key4, value4);
    }

    /**
     * Gets the value that corresponds to the given key.
     */
    public final String getValue(String key) {
        if (_locationIdentifier == null) {
            return null;
        }
        return (String) _locationIdentifier.get(key);
    }

    public final boolean isBegin() {
        // An absent entry, or any value other than the exact string "true", reads as an end
        // location.
        return "true".equals(getValue(BEGIN_KEY));
    }

    /**
     * A null key is ignored. A null value removes the key rather than storing null, so the map
     * never holds null values.
     */
    private final void putValue(String key, String value) {
        if (_locationIdentifier == null) {
            _locationIdentifier = new TreeMap();
        }
        if (key != null) {
            if (value == null) {
                _locationIdentifier.remove(key);
            } else {
                _locationIdentifier.put(key, value);
            }
        }
    }

    private final void setBegin(boolean begin) {
        putValue(BEGIN_KEY, String.valueOf(begin));
    }

    public final boolean equals(Object o) {
        // The classes must match exactly, so two different subclasses with identical entries are
        // never equal. This keeps equals symmetric.
        if (o == null || !o.getClass().equals(getClass())) {
            return false;
        }
        NameValueLocation other = (NameValueLocation) o;
        if (_locationIdentifier == null) {
            return other._locationIdentifier == null;
        }
        return _locationIdentifier.equals(other._locationIdentifier);
    }

    public final int hashCode() {
        if (_locationIdentifier == null) {
            return 0;
        } else {
            return _locationIdentifier.hashCode();
        }
    }

    public String toString() {
        return "Location " + _locationIdentifier;
    }

    /**
     * Returns this when the flag already matches. Otherwise the inverse is built once and cached,
     * and it points back here. Repeated calls return the same instance, and flipping twice gives
     * back the original object.
     */
    public Location cloneAndSetBegin(boolean begin) {
        if (isBegin() == begin) {
            return this;
        }
        synchronized (this) {
            if (_inverse == null) {
                NameValueLocation location;
                try {
                    // Needs a no-arg constructor reachable by reflection. Checked reflection
                    // failures are rethrown unchecked.
                    location = (NameValueLocation) getClass().newInstance();
                } catch (RuntimeException t) {
                    throw t;
                } catch (Exception t) {
                    throw new RuntimeException(t);
                }
                // The map is copied so that setting the clone's flag does not change this
                // instance's entries.
                location._locationIdentifier = _locationIdentifier == null ? null : new TreeMap(_locationIdentifier);
                location.setBegin(begin);
                location._inverse = this;
                _inverse = location;
            }
        }
        return _inverse;
    }

    private void parseXml(Element element) throws GarrefenException {
        NamedNodeMap attributes = element.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr attr = (Attr) attributes.item(i);
                // Every attribute becomes an entry, including isBegin, so output from toXml parses
                // back to an equal location. The element name is not checked.
                putValue(attr.getName(), attr.getValue());
            }
        }
    }

    public final void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        if (_locationIdentifier != null) {
            // TreeMap iteration gives attributes in sorted key order, so equal locations produce
            // identical XML.
            for (Iterator it = _locationIdentifier.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                XmlUtil.addAttribute(b, key, value);
            }
        }
        b.append("/>\n");
    }

    abstract static class BinarySerializer implements BinaryObjectSerializer {
        public final int getSerialVersion() {
            return 1;
        }

        protected abstract NameValueLocation createObject();

        /**
         * The format is an int count followed by that many key/value child objects. It must stay
         * in step with serializeObject.
         */
        public final Object deserializeObject(BinarySerializationContext context) throws IOException, GarrefenException {
            NameValueLocation rv = createObject();
            DataInputStream din = context.getInputStream();
            // Pairs are applied over whatever createObject set up. A read null value removes its
            // key.
            int size = din.readInt();
            for (int i = 0; i < size; i++) {
                String key = (String) BinaryObjectFactory.createChild(context);
                String val = (String) BinaryObjectFactory.createChild(context);
                rv.putValue(key, val);
            }
            return rv;
        }

        public final void serializeObject(BinarySerializationContext context, Object object) throws IOException {
            Map locationIdentifier = ((NameValueLocation) object)._locationIdentifier;
            DataOutputStream dout = context.getOutputStream();
            // The count includes the isBegin entry. This assumes the map is non-null, which every
            // constructor ensures.
            dout.writeInt(locationIdentifier.size());
            for (Iterator it = locationIdentifier.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                BinaryObjectFactory.toBinaryChild(context, key, true);
                BinaryObjectFactory.toBinaryChild(context, value, true);
            }
        }
    }
}
