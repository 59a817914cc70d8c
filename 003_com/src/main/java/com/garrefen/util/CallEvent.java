/*
 * Records a single event of a traced method call: the method name, an event type and a timestamp.
 * The event type is one of the ENTRY, INFO, EXCEPTION and EXIT constants. An event can own a list
 * of nested imputed events. It converts to and from XML: the Element constructor reads the
 * attributes and builds child events recursively from an ImputedEvents element, and toXml writes
 * the same shape back. Nesting can go to any depth, because each imputed event is itself a
 * CallEvent.
 */
package com.garrefen.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class CallEvent extends AbstractXmlObject
{   
    public static final String code_id ="$Id: CallEvent.java,v 1.3 2009/03/06 20:01:15 dev0001 Exp $";
    private static final String CLASS = "com.garrefen.util.CallEvent";
    public static final String ENTRY = "ENTRY";
    public static final String INFO = "INFO";
    public static final String EXCEPTION = "EXCEPTION";
    public static final String EXIT = "EXIT";
    
	private String _methodName;
	String getMethodName(){ return _methodName; }
	
	private String _eventType;
	String getEventType(){ return _eventType; }
	
	private long _timestamp;
    public long getTimeStamp(){ return _timestamp; }

    private List _imputedEvents;
    /**
     * Null arguments are ignored. The list is created on first use, so an event with no imputed
     * events keeps it null and serializes as an empty element.
     */
    void addImputedEvent(CallEvent ce)
    {
        if ( ce != null )
        {
            if ( _imputedEvents == null )
                _imputedEvents = new ArrayList();
            _imputedEvents.add(ce);
        }
    }
    
	CallEvent(	String methodName, 
	            String eventType, 
	            long timestamp
	            )
	{
	    _methodName = methodName;
	    _eventType = eventType;
	    _timestamp = timestamp;
	}

	/**
	 * Produces text such as "login:ENTRY@" followed by the timestamp formatted by
	 * Util.getCanonicalDateString.
	 */
	public String toString()
    {
	    StringBuffer sb = new StringBuffer();

	    sb.append( _methodName );
	    sb.append( ":" );
	    sb.append( _eventType );
	    sb.append( "@" );
	    sb.append( Util.getCanonicalDateString( _timestamp ) );
        
	    return sb.toString();
    }
    
    //  ------------------------------------------------
    //  
    //  XML
    //
    //  ------------------------------------------------

    private static final String ELEMENT = "CallEvent";
    /**
     * The wrapper tag must match between toXml and the Element constructor, or imputed events are
     * lost on a round trip.
     */
    private static final String EL_IMPUTED_EVENTS = "ImputedEvents";
    
    //  XML attribute names.
    private static final String ATTR_METHOD_NAME = "methodName";
    private static final String ATTR_EVENT_TYPE = "eventType";
    private static final String ATTR_TIMESTAMP = "timestamp";
    
    public String getElementName(){ return ELEMENT; }

    /**
     * With a null element, every field keeps its default: null names and a zero timestamp. Only
     * direct children of the element are scanned. Children other than ImputedEvents are skipped.
     */
    public CallEvent(Element e) throws GarrefenException
    {
        if ( e != null )
        {
            _methodName = XmlUtil.getAttribute( e, ATTR_METHOD_NAME);
            _eventType = XmlUtil.getAttribute( e, ATTR_EVENT_TYPE);
            _timestamp = XmlUtil.getLongAttribute( e, ATTR_TIMESTAMP);

            Node node = e.getFirstChild();

            while( node != null )
            {
                if ( node.getNodeType() == Node.ELEMENT_NODE )
                {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if ( tag.equals( EL_IMPUTED_EVENTS ) )
                    {
                        NodeList eventNodes = child.getChildNodes();
                        int len = eventNodes.getLength();

                        for( int i=0;i < len;i++ )
                        {
                            Node evNode = eventNodes.item( i );
                            // Whitespace text nodes and any element not named CallEvent are
                            // skipped, so only direct CallEvent children become imputed events.
                            if ( evNode.getNodeType() != Node.ELEMENT_NODE ||
                                 !((Element)evNode).getTagName().equals( ELEMENT ) )
                                continue;
                            Element elEvent = (Element)evNode;
                            // Recursion builds each child event, together with its own imputed
                            // events, before adding it to this one.
                            addImputedEvent( new CallEvent(elEvent) );
                        }
                    }
                }
                node = node.getNextSibling();
            }
        }
    }

    public void toXml( StringBuffer b, int indent )
    {
        XmlUtil.addOpenStartTag( b, indent, ELEMENT);

        XmlUtil.addAttribute( b, ATTR_METHOD_NAME, _methodName);
        XmlUtil.addAttribute( b, ATTR_EVENT_TYPE, _eventType);
        XmlUtil.addAttribute( b, ATTR_TIMESTAMP, String.valueOf(_timestamp));
        
        // The start tag stays open until it is known whether child content follows. This lets an
        // event with no imputed events be written as a single self-closing element.
        if ( _imputedEvents != null &&
              _imputedEvents.size() > 0 )
        {
            XmlUtil.closeStartTag( b );

            // The wrapper is indented 4 more than this event and each child event 8 more. A
            // child's own children are indented relative to the child, so every nesting level adds
            // 8.
            XmlUtil.addStartTag( b, indent + 4, EL_IMPUTED_EVENTS, true);

            for( int i = 0;i < _imputedEvents.size();i++ )
            {
                CallEvent imputedEvent = (CallEvent)_imputedEvents.get( i );
                imputedEvent.toXml( b, indent + 8);
            }

            XmlUtil.addEndTag( b, indent + 4, EL_IMPUTED_EVENTS);
            XmlUtil.addEndTag( b, indent, ELEMENT);
        }
        else
            XmlUtil.closeStartTagAndEndElement( b );
    }
}
