/*
 * Holds a named map of deployment descriptors and round-trips it through a SOAPConfig element. The
 * name is written as an attribute, and the map as the single child element that XmlObjectFactory
 * writes and rebuilds.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Holds a named map of deployment descriptors.
 */
public class SOAPConfig extends AbstractXmlObject {

    public static final String code_id =
        "$Id: SOAPConfig.java,v 1.3 2009/03/06 20:02:12 dev2 Exp $";

    public static final String ELEMENT = "SOAPConfig";

    /**
     * getMapTable hands out this same instance, so changes a caller makes appear in later toXml
     * output.
     */
    HashMap _deploymentDescripterStore;
    String _name;
    
    public SOAPConfig() {
        // empty
    }
    
    public SOAPConfig(Element e) throws GarrefenException {
        parseXml(e);
    }

    public String getElementName() {
        return ELEMENT;
    }

    //////////////////////////////////////
    //
    // Serialization
    //
    //////////////////////////////////////

    public static final String ATT_NAME = "name";

    public void toXml(StringBuffer b, int indent) {

        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        // The start tag is closed by appending directly, with a newline, before the map is
        // written.
        b.append(">\n");
        int indent2 = indent + 2;
        // A null map writes an element with only the name attribute.
        if (_deploymentDescripterStore != null) {
            XmlObjectFactory.toXml(b, indent2, _deploymentDescripterStore);
        }
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    private void parseXml(Element e) throws GarrefenException {
        
        if (e != null) {
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            // Only the first child element is read; if the factory builds anything other than a
            // HashMap, the cast throws ClassCastException.
            Element mape = XmlUtil.getChildElement(e);
            if (mape != null) {
                _deploymentDescripterStore = (HashMap) 
                    XmlObjectFactory.create(mape);
            }
        }
    }

    public HashMap getMapTable() {
        return _deploymentDescripterStore;
    }
    
    public void setMapTable(HashMap deploymentDescripterStore) {
        _deploymentDescripterStore = deploymentDescripterStore;
    }

}
