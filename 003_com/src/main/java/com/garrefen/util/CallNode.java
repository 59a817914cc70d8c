/*
 * Holds one method's node in a call graph. Each node stores the names of the methods it calls, a
 * map of CallStatistics for each caller, and aggregate statistics for all callers. A caller must
 * be registered with recordCaller before recordReturn is used for that caller, because
 * recordReturn looks up the caller's statistics without creating them. The callee list and the
 * caller map are synchronized collections, so single add, get and put calls from several threads
 * are serialized. Equality and ordering go only by method name, which makes nodes and CallFrames
 * for the same method compare equal. The node converts to and from XML with three sections:
 * callees, callers and aggregate.
 */
package com.garrefen.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class CallNode extends AbstractXmlObject implements Comparable
{   
    public static final String code_id ="$Id: CallNode.java,v 1.3 2009/03/06 20:01:16 dev0001 Exp $";
    private static final String CLASS = "com.garrefen.util.CallNode";
    
	private String _methodName;
	String getMethodName(){ return _methodName; }
	
	//  List of Strings
	private List _callees = Collections.synchronizedList(new ArrayList());
	/**
	 * Returns a snapshot copy, or null when there are no callees. Callers must handle null, not
	 * just an empty list.
	 */
	List listCalleeNames() 
	{ 
	    List calleeNames = null;
	    if ( _callees != null &&
	         _callees.size() > 0)
	        calleeNames = new ArrayList(_callees);
	    return calleeNames; 
	}
	
	//  Map of CallStatistics, keyed by caller name
	private Map _callers = newCallerMap();
	/**
	 * The key set is never null, so this returns an empty list, not null, when no caller is
	 * recorded, unlike listCalleeNames.
	 */
	List listCallerNames() 
	{ 
	    List callerNames = null;
	    Set keySet = _callers.keySet();
	    if ( keySet != null )
	        callerNames = new ArrayList(keySet);
	    return callerNames; 
	}
	
	/**
	 * Created in the String constructor through CallStatistics.getCallStatistics for this method's
	 * name. The Element constructor sets it only when an AggregateStatistics element is present.
	 */
	private CallStatistics _totalForAllCallers;
	/**
	 * Returns null for a caller that recordCaller has not registered.
	 */
	CallStatistics getCallerSpecificStatistics( String callerName ){ return (CallStatistics)_callers.get( callerName ); }
	CallStatistics getAggregateStatistics(){ return _totalForAllCallers; }
	
	/**
	 * Clears the counters but keeps the graph's shape: callee names and caller keys remain.
	 */
	void resetStatistics()
	{
	    _totalForAllCallers.reset();
	    Iterator iter = _callers.values().iterator();
	    int i = 0;
	    while( iter != null &&
	           iter.hasNext() )
	    {
	        CallStatistics cs = (CallStatistics)iter.next();
	        cs.reset();
	        i++;
	    }
	}
	
	/**
	 * Unlike resetStatistics, this drops every caller by swapping in a new empty synchronized map.
	 * The callee list is left unchanged.
	 */
	void resetRelationships()
	{
	    _totalForAllCallers.reset();
	    _callers = newCallerMap();
	}
	
	CallNode(String methodName)
	{
	    _methodName = methodName;
	    _totalForAllCallers = CallStatistics.getCallStatistics(_methodName);
	}

	public String toString()
    {
	    StringBuffer sb = new StringBuffer();
	    
	    sb.append( getAggregateStatistics() );
	    
	    return sb.toString();
    }
	
	/**
	 * Keeps each name once, in the order first recorded.
	 */
	void recordCallee( String methodName )
	{
	    if ( !_callees.contains( methodName ) )
	        _callees.add( methodName );
	}
	
	/**
	 * A name of zero length, as measured by Util.length, is ignored. An existing entry is kept, so
	 * registering a caller again does not reset its statistics.
	 */
	void recordCaller( String callerName )
    {
        if ( Util.length( callerName ) > 0 )
        {
            CallStatistics csCaller = (CallStatistics)_callers.get( callerName );
            if ( csCaller == null )
            {
                csCaller = CallStatistics.getCallStatistics(callerName);
                _callers.put( callerName, csCaller );
            }
        }
    }

    /**
     * Records a return from this method, both for the given caller
     * and in the aggregate statistics.
     * 
     * @param callerName, the name of the calling method
     * @param elapsedTime, the number of ms that elapsed between call and return
     * @param isError, whether or not the call ended in an error
     */
	void recordReturn( String callerName, long elapsedTime, boolean isError )
	{
        // With an empty caller name, only the aggregate is updated. Otherwise both are:
        // recordReturn("a", 12, false) adds 12 ms to caller a's statistics and to the aggregate.
        if ( Util.length( callerName ) > 0 )
        {
    	    CallStatistics forThisCaller = (CallStatistics)_callers.get( callerName );
            forThisCaller.recordReturn( elapsedTime, isError );
	    }

        _totalForAllCallers.recordReturn( elapsedTime, isError );
	}
	
    //  Conforms to the Comparable interface
    public int compareTo(Object obj)
    {
        // Follows the same rule as CallFrame.compareTo: null yields 1, and otherwise the method
        // names are compared, whatever the other object's type.
        int comparisonResult = 1;

        if ( obj != null )
        {
            String objKey = getComparisonKey( obj );
            comparisonResult = _methodName.compareTo( objKey );
        }
        return comparisonResult;
    }

    public boolean equals(Object obj)
    {
        boolean bEquals = false;

        if ( obj != null )
        {
            String objKey = getComparisonKey( obj );
            bEquals = _methodName.equals( objKey );
        }

        return bEquals;
    }

    //  This method is used to obtain comparison keys from competitors.
    //  it is a progressive method that uses a more general interface
    //  as it rises higher up the inheritance chain.
    private String getComparisonKey(Object obj)
    {
        String key = null;

        if ( obj != null )
        {
            // Checking for CallFrame first lets a node and a frame for the same method compare
            // equal in both directions.
            if ( obj instanceof CallFrame )
                key = ((CallFrame)obj).getMethodName();
            else
            if ( obj instanceof CallNode )
                key = ((CallNode)obj).getMethodName();
            else
                key = Util.toString( obj );
        }
        return key;
    }

    //  ------------------------------------------------
    //  
    //  XML
    //
    //  ------------------------------------------------

    public static final String ELEMENT = "CallNode";
    private static final String ATTR_METHOD_NAME = "methodName";
    private static final String EL_CALLEES = "CalledByThisMethod";
    private static final String EL_CALLERS = "CallersOfThisMethod";
    private static final String EL_AGGREGATE = "AggregateStatistics";
    
    public String getElementName(){ return ELEMENT; }

    /**
     * Used by the field initializer and by resetRelationships, so the caller map is always a
     * synchronized wrapper.
     */
    private static Map newCallerMap(){ return Collections.synchronizedMap(new HashMap()); }
    
    /**
     * Field initializers run first, so _callees and _callers start empty before the XML is read.
     * Sections are matched by tag, so their order in the XML does not matter. A null element
     * leaves the method name and the aggregate statistics null.
     */
    public CallNode(Element e) throws GarrefenException
    {
        if ( e != null )
        {
            _methodName = XmlUtil.getAttribute( e, ATTR_METHOD_NAME);

            //  Now initialize or update what we may have
            Node node = e.getFirstChild();

            while( node != null )
            {
                if ( node.getNodeType() == Node.ELEMENT_NODE )
                {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if ( tag.equals( EL_CALLEES ) )
                    {
                        // getElementsByTagName searches all descendants, not only direct children.
                        // Each String element is turned back into a name by XmlObjectFactory.
                        NodeList calleeNodes = child.getElementsByTagName( "String" );
                        int len = calleeNodes.getLength();

                        for( int i=0;i < len;i++ )
                        {
                            Element elCallee = (Element)calleeNodes.item( i );
                            String methodName = (String)XmlObjectFactory.create( elCallee );
                            _callees.add( methodName );
                        }
                    }
                    else
                    if ( tag.equals( EL_CALLERS ) )
                    {
                        NodeList callerNodes = child.getElementsByTagName( "CallStatistics" );
                        int len = callerNodes.getLength();

                        for( int i=0;i < len;i++ )
                        {
                            Element elCaller = (Element)callerNodes.item( i );
                            CallStatistics cs = new CallStatistics(elCaller);
                            // Entries are keyed by each statistic's own method name. A later
                            // element with the same name replaces an earlier one.
                            _callers.put( cs.getMethodName(), cs );
                        }
                    }
                    else
                    if ( tag.equals( EL_AGGREGATE ) )
                    {
                        // The aggregate is replaced only when a CallStatistics element is found
                        // under the section. Otherwise the current value is kept.
                        Element elAg = XmlUtil.findElement( child, "CallStatistics" );
                        if ( elAg != null )
                            _totalForAllCallers = new CallStatistics(elAg);
                    }
                }
                node = node.getNextSibling();
            }
        }
    }

    public void toXml( StringBuffer b, int indent )
    {
        //  Open the start tag 
        XmlUtil.addOpenStartTag( b, indent, ELEMENT);
        
        //  Add the method name attribute
        XmlUtil.addAttribute( b, ATTR_METHOD_NAME, _methodName);

        // The start tag is always closed, because the aggregate section is always written as child
        // content.
        XmlUtil.closeStartTag( b );
        
        if ( _callees != null &&
             _callees.size() > 0 )
        {
            XmlUtil.addStartTag( b, indent + 4, EL_CALLEES, true);
            
            // The length is read once before the loop, and each callee is written through
            // XmlObjectFactory so that the constructor can read it back with create.
            int len = _callees.size();
            for( int i = 0;i < len;i++ )
            {
                String callee = (String)_callees.get( i );
                XmlObjectFactory.toXml( b, indent + 8, callee );
            }
            
            XmlUtil.addEndTag( b, indent + 4, EL_CALLEES );
        }
        
        if ( _callers != null &&
             _callers.size() > 0 )
        {
            XmlUtil.addStartTag( b, indent + 4, EL_CALLERS, true);

            // The caller map is a HashMap, so callers come out in no fixed order. Each
            // CallStatistics writes its own method name, which the constructor uses as the key.
            Iterator iter = _callers.values().iterator();
            int i = 0;
            while( iter != null &&
                   iter.hasNext() )
            {
                CallStatistics cs = (CallStatistics)iter.next();
                cs.toXml( b, indent + 8);
                i++;
            }
            XmlUtil.addEndTag( b, indent + 4, EL_CALLERS );
        }

        // Written on every call, even when the callee and caller sections are left out because
        // they are empty.
        XmlUtil.addStartTag( b, indent + 4, EL_AGGREGATE, true);
        _totalForAllCallers.toXml( b, indent + 8);
        XmlUtil.addEndTag( b, indent + 4, EL_AGGREGATE );
        
        XmlUtil.addEndTag( b, indent, ELEMENT );
    }
}
