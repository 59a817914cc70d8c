package com.garrefen.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Knows how to serialize and deserialize a HashMap structure to
 * XML.
 */
class XmlHashMap
    implements XmlObjectHandler
{
    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    public static final String EL_ENTRY = "MapEntry";
    /**
     * toXml never writes MapKey or MapValue. create accepts them only as optional wrappers around
     * a nested key or value.
     */
    public static final String EL_KEY = "MapKey";
    public static final String EL_VALUE = "MapValue";
    public static final String ATT_KEY = "key";
    public static final String ATT_VALUE = "value";

    //--------------------------------------------------------------------------
    //
    // Constructor
    //
    //--------------------------------------------------------------------------

    public XmlHashMap() {}
    
    //--------------------------------------------------------------------------
    //
    // XmlObjectHandler interface methods
    //
    //--------------------------------------------------------------------------

    /**
     * Returns the name of the XML element.
     */
    public String getElementName() {
        return "Map";
    }

    /**
     * Returns the class that this handler handles.
     */
    public Class getHandledClass() {
        return HashMap.class;
    }

    /**
     * Adds the map to the specified buffer. 
     * 
     * @param b The StringBuffer to add the map element to.
     * @param indent The indent level to use.
     * @param objToPersist The map object to add.
     */
    public void toXml(StringBuffer b, int indent, Object objToPersist) {
        if (objToPersist != null) {
            // Add the start tag
            XmlUtil.addStartTag(b, indent, getElementName(), true);
    
            // Translate the Map into a TreeMap so we get sorted keys.
            TreeMap map = null;
            // A TreeMap is used as it is, with its own ordering. Any other map is copied with
            // natural ordering, so its keys must be mutually Comparable and not null, or the copy
            // throws. Sorting keeps the output order repeatable.
            if (objToPersist instanceof TreeMap)
                map = (TreeMap)objToPersist;
            else
                map = new TreeMap((Map)objToPersist);
    
            // For each entry in the map, output a <MapEntry> Element with
            // key and value attributes if they are String objects, and
            // children Elements if they are other types--like XmlObject
            // objects.
            Map.Entry e;
            Object key, value;
            boolean keyIsString, valIsString;
            // Entries sit two deeper than <Map> and nested objects four deeper. At indent 0,
            // <MapEntry> is at 2 and a nested <Integer> is at 4.
            int indent2 = indent+2;
            int indent4 = indent+4;
            Iterator i = map.entrySet().iterator();
            while(i.hasNext()) {
                e = (Map.Entry)i.next();
                key = e.getKey();
                value = e.getValue();
    
                XmlUtil.addOpenStartTag(b, indent2, EL_ENTRY);
    
                // Determine if they are both String objects. If so, write 
                // them out as attributes; otherwise, as nested Elements.
                keyIsString = key instanceof String;
                // A null value is not a String, so it is written as a nested element through
                // XmlObjectFactory rather than as an attribute.
                valIsString = value instanceof String;
                if (keyIsString)
                    XmlUtil.addAttribute(b, ATT_KEY, key);
                if (valIsString)
                    XmlUtil.addAttribute(b, ATT_VALUE, value);
    
                // If at least one of the key/value pair is not a String
                // then do not close the start tag in order to add embedded elements.
                if (keyIsString && valIsString) {
                    b.append("/>\n");
                } else {
                    b.append(">\n");
    
                    // The key element comes before the value element. create reads them in that
                    // order, and takes the first child as the key only when there is no key
                    // attribute.
                    if (!keyIsString)
                        XmlObjectFactory.toXml(b, indent4, key);
                    if (!valIsString)
                        XmlObjectFactory.toXml(b, indent4, value);
                    XmlUtil.addEndTag(b, indent2, EL_ENTRY);
                }
            }
    
            // Add the end tag.
            XmlUtil.addEndTag(b, indent, getElementName());    
        }
    }

    /**
     * Creates and returns a HashMap from the specified element.
     */
    public Object create(Element hashMapEl)
        throws GarrefenException
    {
        HashMap map = new HashMap();
        Element el;
        Object key, value;
        // Non-element nodes and child elements other than MapEntry are skipped.
        for(Node n=hashMapEl.getFirstChild(); n != null; n=n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                el = (Element)n;
                if (el.getTagName().equals(EL_ENTRY)) {
                    // Get the key and value from the attributes if 
                    // they were present.
                    key = XmlUtil.getAttribute(el, ATT_KEY);
                    // Attribute values read back as Strings, so only String keys and values
                    // round-trip through attributes.
                    value = XmlUtil.getAttribute(el, ATT_VALUE);
    
                    // Get the first child Element.
                    Element wrapper  = XmlUtil.getChildElement(el); 
    
                    // If the key is not yet defined and there is a 
                    // <MapKey> Element, then convert the <MapKey>'s 
                    // child Element into an object and use that for the key.
                    if ((key == null) && (wrapper != null)) {
                        Element keyEl = wrapper;
                        if (wrapper.getTagName().equals(EL_KEY)) {
                            keyEl = XmlUtil.getChildElement(wrapper);
                        } 
                        
                        if (keyEl != null) {
                            key = XmlObjectFactory.create(keyEl);
                        }
                        
                        // Step past the key so that the next sibling is considered for the value.
                        wrapper = XmlUtil.getNextElement(wrapper);
                    }
    
                    // If the value is not yet defined and there is a 
                    // <MapValue> Element, then convert the <MapValue>'s 
                    // child Element into an object and use that for the value.
                    if ((value == null) && (wrapper != null)) {
                        Element valueEl = wrapper;
                        if (wrapper.getTagName().equals(EL_VALUE)) {
                            valueEl = XmlUtil.getChildElement(wrapper);
                        }
                        
                        if (valueEl != null) {
                            value = XmlObjectFactory.create(valueEl);
                        }
                    }
    
                    // If the key really wasn't specified, or it is null, 
                    // then don't put it in the map.
                    if (key != null) {
                        // A repeated key keeps the value of the last entry. The result is always a
                        // HashMap, so the sorted order written by toXml is not kept.
                        map.put(key, value);
                    }
                }
            }
        } // for each child
        
        // Return the Map object.
        return map;
    }
}
