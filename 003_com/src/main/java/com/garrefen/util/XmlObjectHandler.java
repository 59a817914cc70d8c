package com.garrefen.util;

import org.w3c.dom.Element;

/**
 * Implementations of this interface can be registered with the XmlObjectFactory
 * to support serialization and construction of particular class.
 */
public interface XmlObjectHandler {
    
    public static final String code_id = 
        "$Id: XmlObjectHandler.java,v 1.3 2009/03/06 20:01:16 devuser2 Exp $";

    public static final String ELEMENT_STRING = "String";
    public static final String ELEMENT_INTEGER = "Integer";
    public static final String ELEMENT_LONG = "Long";
    public static final String ELEMENT_BOOLEAN = "Boolean";
    public static final String ELEMENT_DATE = "Date";
    public static final String ELEMENT_NULL = "null";
    public static final String ELEMENT_MAP = "Map";
    public static final String ELEMENT_LIST = "List";
    public static final String ELEMENT_X509CERTIFICATE= "X509Certificate";
    public static final String ELEMENT_LOCALE= "Locale";
    
    /**
     * Returns the name of the element this handler will be registered for.
     */
    public String getElementName();
    
    /**
     * Returns an object constructed from the XML element. This is used when
     * deserializing.
     */
    public Object create(Element element) throws GarrefenException;
    
    /**
     * Returns the class of the objects that this handler knows how to serialize.
     * This is used when serializing.
     */
    public Class getHandledClass();
    
    /**
     * Appends the XML serialization of the supplied object to the StringBuffer.
     * 
     * @param b Buffer to append the serialized object to.
     * @param indent Number of whitespace characters to prepend to each line.
     * @param o Object to serialize.
     */
    public void toXml(StringBuffer b, int indent, Object o);
}
