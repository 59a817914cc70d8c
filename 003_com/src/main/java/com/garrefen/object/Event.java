/*
 * Stores an event type string and an optional extension object of any kind that XmlObjectFactory
 * can write and create. The type is written as an XML attribute and is also exposed as a queryable
 * repository attribute. The extension is written inside an Extension element and rebuilt from that
 * element's child element. Any other child element, and any attribute name other than the event
 * type, goes to the inherited handling.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An event with a type and an optional extension object.
 *  
 *
 */
public class Event extends PersistentObject
{
	public static final String code_id = "$Id: Event.java,v 1.10 2008/11/05 21:58:49 devuser1 Exp $";

    private static final String CLASS = "com.garrefen.object.Event";    
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
	//
	// Instance data
    //
    
    String     _eventType;
    Object     _extension;

    //////////////////////////////////////////////////////////////////////
    //
    // XML
    // 
    //////////////////////////////////////////////////////////////////////

    // Attributes
    private static final String ATT_TYPE    = "eventType";
    
    // Elements
    private static final String EL_EXTENSION = "Extension";

    //////////////////////////////////////////////////////////////////////
    //
    // Construction
    // 
    //////////////////////////////////////////////////////////////////////

    /**
     * Creates an uninitialized instance.
     */
	public Event()
	{ 
		super((IDMObjectClass)null);		
    }
    
    public Event(Element e)
    throws GarrefenException
    {
        super((IDMObjectClass)null);
		parseXml(e); 
    }

	//////////////////////////////////////////////////////////////////////
    //
	// PersistentObject
    // 
	//////////////////////////////////////////////////////////////////////

    public Type getType() { return Type.EVENT; }
    /**
     * Dispatches to the visitor's event-specific method.
     */
    public void visit(Visitor v) throws GarrefenException { v.visitEvent(this); }

    //////////////////////////////////////////////////////////////////////
    //
    // Attributes
    // 
    //////////////////////////////////////////////////////////////////////

    public String getEventType() { return _eventType; }
    public void setEventType(String s) { _eventType = s; }
    
    public Object getExtension() { return _extension; }
    public void setExtension(Object o) { _extension = o; }    

	//////////////////////////////////////////////////////////////////////
    //
	// Repository Attributes
    // 
	//////////////////////////////////////////////////////////////////////

    public List listQueryableAttributes() {

        List qattrs = super.listQueryableAttributes();
        // Adds the event type to the queryable attributes from the superclass.
        qattrs.add(Attribute.EVENT_TYPE);

    	return qattrs;
    }

    protected WSAttribute getAttributeValues(String attrName) {

       	final String METHOD = "getAttributeValues(String)";

        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

        WSAttribute wsa = null;

        if (attrName != null) {
        	
            // Maps the name to an Attribute so it can be compared with EVENT_TYPE.
            Attribute attr = Attribute.findAttribute(attrName);

        	// The event type is answered here alone: when it is null the result is null and the
        	// superclass is not consulted.
        	if (Attribute.EVENT_TYPE.equals(attr)) {
                if (_eventType != null) {
            		wsa = new WSAttribute(Attribute.EVENT_TYPE, _eventType);
                }
        	}
        	else if (wsa == null) {
        		// Every other attribute name is delegated to the superclass.
        		wsa = super.getAttributeValues(attrName);
        	}
        }

    	TRACE.exit2(METHOD, wsa);

    	return wsa;
    }
   
	//////////////////////////////////////////////////////////////////////
    //
	// XML
    // 
	//////////////////////////////////////////////////////////////////////

	protected void addSubclassAttributes(StringBuffer b) {
        XmlUtil.addAttribute(b, ATT_TYPE, _eventType);
	}

    protected void addSubclassElements(StringBuffer b)
    {
    	// A null extension produces no Extension element at all.
    	if (_extension == null) return;
        
        // The extension is written at fixed indents of two and four spaces.
        XmlUtil.addStartTag(b, 2, EL_EXTENSION, true);
        XmlObjectFactory.toXml(b, 4, _extension);
        XmlUtil.addEndTag(b, 2, EL_EXTENSION);
    }


    protected void parseSubclassAttributes(Element e)
     throws GarrefenException {
    	// A null element leaves the event type unchanged.
    	if (e != null) {
    		_eventType = XmlUtil.getAttribute(e, ATT_TYPE);
    	}
    }

    
    protected void parseSubclassElements(Element e)
    throws GarrefenException {
        
    	if (e == null) return;
    		
    	for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
            	Element child = (Element)node;

                String tag = child.getTagName();

                if (tag.equals(EL_EXTENSION)) {
                    // Only the element that XmlUtil.getChildElement returns is converted; if it
                    // returns null, _extension keeps its current value.
                    Element ext = XmlUtil.getChildElement(child);
                    if (ext != null) {
                        _extension = XmlObjectFactory.create(ext);
                    }
        		}                
                else {
                	// Any other child tag is handed to the inherited common-element parsing.
                	parseCommonElement(child);
                }
            }
    	}
    }
}
