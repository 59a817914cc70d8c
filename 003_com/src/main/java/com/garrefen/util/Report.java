/*
 * Wraps a DOM element as an XML object named Report, hands the element back unchanged, and writes
 * it, indented, into a string buffer on serialization.
 */
package com.garrefen.util;

import org.w3c.dom.Element;

public class Report extends AbstractXmlObject {    
    
    public static final String code_id = "$Id: Report.java,v 1.4 2009/03/06 20:01:16 devuser2 Exp $";
    
    /**
     * Element name for this object.
     */
    public static final String ELEMENT = "Report";
    
    Element _report;
    
    public Report(Element e) {
        _report = e;        
    }    

    public String getElementName() {
        return ELEMENT;
    }
    
    public Element getReport() {
        return _report;
    }
    
    public void toXml(StringBuffer b, int indent) {
        boolean skipNewline = true;
        // A null element writes nothing, not even the indent.
        if (_report != null) {
            XmlUtil.addIndent(b, indent);
            XmlUtil.serialize(b, _report, skipNewline);
        }     
    }
}
