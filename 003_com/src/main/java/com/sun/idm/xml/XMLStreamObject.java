/*
 * Contract for objects that write themselves to a StAX writer and refill themselves from a StAX
 * reader.
 */
package com.sun.idm.xml;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public interface XMLStreamObject {
    public void toXMLStream(XMLStreamWriter wrt) throws XMLStreamException;
    
    public void fromXMLStream(XMLStreamReader rdr) throws XMLStreamException;
}
