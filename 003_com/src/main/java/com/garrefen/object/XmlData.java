/*
 * Concrete XML data object: parsing from an element is left to the superclass, and this class
 * supplies the element name, a default type and the data-type attribute.
 */
package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

public class XmlData extends AbstractXmlData {


    /**  Identification of source code module */
    public static final String code_id = "$Id: XmlData.java,v 1.3 2009/03/06 20:03:17 dev2 Exp $";


    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    public XmlData() {}

    public XmlData(Element e) throws GarrefenException {
        super(e);
    }

    
    //////////////////////////////////////////////////////////////////////
    //
    // Abstract Methods
    //
    //////////////////////////////////////////////////////////////////////

    public Type getType() {
        // A type already set takes precedence; Type.XML_DATA is used only when _type is null.
        return (_type != null) ? _type : Type.XML_DATA;
    }

	protected Attribute getDataTypeAttribute() {
		return Attribute.XML_DATA_TYPE;
	}

    public String getElementName() {
        return "XmlData";
    }
    
}
