package com.garrefen.object;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WSAttributes { 
    
	public static final String code_id = "$Id: WSAttributes.java,v 1.7 2008/11/05 21:58:49 devuser Exp $";
	
    /**
     * Keyed by attribute name and sorted, so getNames, getAll, toString and toXml list attributes
     * in name order. One attribute per name: a later put replaces the earlier one.
     */
    private Map _attributes = new TreeMap();
    
    public WSAttributes() {
    }
    
    public WSAttributes(WSAttribute attr) {
        // put the single value
        put(attr);
    }
    
    public WSAttributes(WSAttribute[] attrs) {
        // When names repeat, the later array entry replaces the earlier one.
        for ( int i = 0 ; i < attrs.length; i++ ) {
        	put(attrs[i]);
        }
    }

    public WSAttributes(String xml) 
    throws GarrefenException {
        parseXml(xml);
    }
    
    public WSAttributes(Element e) 
        throws GarrefenException {
        parseXml(e);
    }
    
    public WSAttributes(Map map) {
    	fromMapInternal(map);
    }
    
    public WSAttribute get(Attribute attribute) {
        return (WSAttribute) _attributes.get(attribute.getName());
    }
    
    public WSAttribute get(String name) {
    	return (WSAttribute) _attributes.get(name);
    }
    
    public Object getValue(String name) {
        WSAttribute attr = (WSAttribute) _attributes.get(name);
        Object val = null;
        if(attr != null)
            val = attr.getValue();
        return(val);
    }

    public String[] getIDs() {
        return getNames();
    }
    
    public String[] getNames() {
        return (String[])_attributes.keySet()
        .toArray(new String[0]);
    }
    
    public WSAttribute[] getAll() {
        // get all attributes
        WSAttribute attributes[] = null;
        // values() of a TreeMap is never null, so an empty container gives an empty array. The
        // elements are the stored objects, not copies.
        Object values[] = _attributes.values().toArray();
        if ( values != null ) {
        	int length = values.length;
        	attributes = new WSAttribute[length];
        	for ( int i = 0; i < length; i++ ) {
        		attributes[i] = (WSAttribute)values[i];
        	}
        }
        return(attributes);
    }
    
    /**
     * 
     * @param attr
     * @return the previous value or null
     */
    public WSAttribute put(WSAttribute attr) {
        // The key is the name at the time of the put. Renaming the attribute afterwards with
        // setName does not move it in the map.
        return (WSAttribute) _attributes.put(attr.getName(),attr);
    }
    
    /**
     * Put all attributes from attrs.
     * 
     * @param attrs
     */
    public void putAll(WSAttributes attrs) {
    	// The attributes are shared by reference between both containers.
    	WSAttribute[] attrArray = attrs.getAll();
    	for (int i = 0; i < attrArray.length; i++) {
    		put(attrArray[i]);
    	}
    }
    
    public WSAttribute remove(Attribute attr) {
        return remove(attr.getName());
    }
    
    public WSAttribute remove(String name) {
        return (WSAttribute) _attributes.remove(name);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        WSAttribute[] attrs = getAll();
        sb.append("{\n");
        for ( int i = 0; attrs != null && i < attrs.length; i++ ) {
        	sb.append(attrs[i].toString());
        }
        sb.append("} ");
        return sb.toString();
    }
    
    public int size() {
        return _attributes.size();
    }
    
    public static String getValueAsString( WSAttributes attrs, Attribute attr )
    {
    	String value = null;
    	if ( attrs != null && attr != null )
    	{
    		value = attrs.getValueAsString(attr.getName());
    	}
    	return value;
    }

    public static String getValueAsString( WSAttributes attrs, String attrName )
    {
    	String value = null;
    	if ( attrs != null && attrName != null )
    	{
    		value = attrs.getValueAsString(attrName);
    	}
    	return value;
    }
    
    public String getValueAsString( Attribute attr )
    {
    	return (attr == null) ? null : getValueAsString(attr.getName());
    }
    
    public String getValueAsString( String attrName )
    {
    	String value = null;
    	WSAttribute wsAttr = get(attrName);
    	if ( wsAttr != null )
    		value = wsAttr.getValueAsString();
    	return value;
    }
    
    /**
     * Returns the WSAttributes as a Map of name/value pairs.  Each value is the
     * attribute's standard value: a single value as is, multiple values as a List,
     * and null when there are no values.
     */
    public Map toMap()
    {
    	Map map = new HashMap();
    	toMap(map);
    	return map;
    }
    
    /**
     * Populates the given map with all the name/value pairs of the WSAttributes.
     * Each value is the attribute's standard value: a single value as is, multiple
     * values as a List, and null when there are no values.
     */    
    
    public void toMap(Map map)
    {
    	WSAttribute[] attarray = getAll();
    	for ( int i = 0; i < attarray.length; i++ )
    	{
    		WSAttribute att = attarray[i];
    		// Attributes without a name are left out. The HashMap does not keep the name order.
    		if (att != null && att.getName() != null) {
	    		String name =  att.getName();
	    		map.put(name,att.getStandardValue());
    		}
    	}
    }
    
    public void fromMap(Map map) {
    	// Discards all current attributes first. The Map constructor starts empty and needs no
    	// reset.
    	_attributes = new TreeMap();
    	fromMapInternal(map);
    }

    	
    private void fromMapInternal(Map map) {
    	if (map != null) {
    		Iterator it = map.entrySet().iterator();
    		while (it.hasNext()) {
    			Map.Entry entry = (Map.Entry)it.next();
    			// Each entry becomes one attribute, with its syntax inferred by
    			// WSAttribute(String, Object). A List value becomes a multi-valued attribute, and
    			// a null value gives an attribute with no values.
    			String name = entry.getKey().toString();
    			Object value = entry.getValue();
    			// nested objects are flattened into prefixed names
    			if (value instanceof GenericObject) {
    				GenericObject geo = (GenericObject)value;
    				Map flat = geo.toMap(name);
    				fromMapInternal(flat);
    				continue;
    			}
    			WSAttribute att = new WSAttribute(name,value);
    			put(att);
    		}
    	}
    }
    
    /**
     * Parse a WSAttributes object from an XML string.
     * 
     * @param xml The XML string to parse.
     */
    public void parseXml(String xml)
        throws GarrefenException
    {
        if (xml != null) {
            try {
                XmlUtil xu = XmlUtil.getDefault(); 
                Document d = xu.parseString(xml);
                // Attributes found here are added to those already present, replacing any with the
                // same name. A missing Attributes element changes nothing.
                Element e = XmlUtil.findElement(d, "Attributes");
                if (e != null) {
                    parseXml(e);
                }
            } catch (Exception e) {
                throw new GarrefenException("Error deserializing Attributes", e);
            }
        }
    }

    private void parseXml(Element e)
        throws GarrefenException
    {
        WSAttribute attr = null;

        if (e != null) {
            for (Node node = e.getFirstChild();
                 node != null;
                 node = node.getNextSibling()) {

                // Every child element is parsed as an Attribute whatever its tag name. Text and
                // comment nodes are skipped.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    child.getTagName();

                    attr = new WSAttribute(child);
                    put(attr);
                }
            }
        }
    }

    public String toXml() {
        StringBuffer buf = new StringBuffer();
        toXml(buf);
        return buf.toString();
    }

    /**
     * Return an xml representation of the attributes
     * within the buffer object with the specified indent and with the
     * specified wrapper element
     * 
     * @param buf Destination StringBuffer object into which the 
     *            the XML representation will be appended
     * @param indent Indent level to use while creating XML.
     * @param wrapper the surrounding element name
     */
    public void toXml(StringBuffer buf, int indent, String wrapper) {
        XmlUtil.addStartTag(buf, indent, wrapper, true);
        // Each attribute is written 2 deeper than the wrapper tag.
        indent += 2;
        
        Iterator iter = _attributes.values().iterator();
        while (iter.hasNext()) {
            WSAttribute attr = (WSAttribute)iter.next();
            if (attr != null) {
                attr.toXml(buf, indent);
            }
        }
        indent -= 2;
        XmlUtil.addEndTag(buf, indent, wrapper);
    }
    
    /**
     * Returns XML representation of attributes
     * with an indentation of 0 spaces and a surrounding tag
     * of the name Attributes
     * 
     * @param buf StringBuffer that will be appended with the XML representation
     */
    public void toXml(StringBuffer buf) {
        // The wrapper name "Attributes" matches what parseXml(String) looks for, so the output of
        // toXml() can be read back.
        toXml(buf, 0, "Attributes");
    }

    public static void main(String[] args) throws Exception
    {
        // Round trip: attr1 gets its type from the constructor, attr2 from its first add(). Both
        // should come back with two values each.
        WSAttribute attr1 = new WSAttribute("attr1", "value1a");
        attr1.add("value1b");
        WSAttributes attrs = new WSAttributes(attr1);
        WSAttribute attr2 = new WSAttribute("attr2");
        attr2.add("value2a");
        attr2.add("value2b");
        attrs.put(attr2);
        String freezeDriedAttrs = attrs.toXml();
        System.out.println("serialized as XML:");
        System.out.println(freezeDriedAttrs);
        
        WSAttributes thawedAttrs = new WSAttributes(freezeDriedAttrs);
        System.out.println("deserialized as " + thawedAttrs);
    }
}
