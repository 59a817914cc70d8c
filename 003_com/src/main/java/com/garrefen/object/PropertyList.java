/*
 * Extends Properties so that values can be any object, not only strings, and can be read from and
 * written to XML. Each entry becomes a Property element with a name attribute, plus either a value
 * attribute for a String or a nested element built through XmlObjectFactory. parseXml fills the
 * map from such elements, and toXml writes them back in sorted key order. The typed getters
 * convert a stored Boolean, Integer or String when it is read, and fall back to false, the given
 * default or null.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObject;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A helper class for simple configuration Properties that extends
 * the standard Properties class to provide some additional accessors and to
 * support XML generation/parsing.
 */

public class PropertyList extends Properties
                          implements XmlObject
{
    public static final String code_id =
        "$Id: PropertyList.java,v 1.4 2009/03/06 20:03:17 kd229373 Exp $";
        
    //
    // XML Elements names
    //

    public static final String ELEMENT = "Properties";
    public static final String EL_PROPERTY = "Property";

    //
    // XML Attribute names
    //

    public static final String ATT_NAME = "name";
    public static final String ATT_VALUE = "value";

    //
    // Construction
    //

    public PropertyList()
    {
    }

    /**
     * putAll copies only the entries held in props itself; entries reachable only through props'
     * defaults are not copied.
     */
    public PropertyList( Properties props )
    {
        super();
        putAll( props );
    }

    /**
     * Hashtable, which Properties extends, throws NullPointerException on a null value, so entries
     * of geo whose value is null must be dropped.
     */
    public PropertyList( GenericObject geo )
    {
        super();

        Iterator i = geo.entrySet().iterator();
        while ( i.hasNext() ) {
            Map.Entry e = (Map.Entry)i.next();
            // copy the map without its null values
            if ( e.getValue() != null )
                put( e.getKey(), e.getValue() );
        }
    }

    public PropertyList( Element e )
        throws GarrefenException
    {
        super();
        parseXml( e );
    }

    //
    // XmlObject interface
    //
    
    public String getElementName() {
        return ELEMENT;
    }
  
    //
    // Utility methods
    //

    public String getString( String name )
    {
        Object v = get( name );
        return ( ( v == null ) ? null : v.toString() );
    }

    /**
     * Returns null when the value is present but not a List; a single value is not wrapped in a
     * list.
     */
    public List getList( String name )
    {
        Object v = get( name );
        return ( ( v instanceof List ) ? (List)v : null );
    }

    /**
     * Only a Boolean or the exact, case-sensitive String "true" gives true, so "TRUE", "yes" or a
     * missing entry all give false.
     */
    public boolean getBoolean( String name )
    {
        boolean truth = false;
        Object v = get( name );
        if ( v instanceof Boolean ) {
            Boolean b = (Boolean)v;
            truth = b.booleanValue();
        } else if ( v instanceof String ) {
            String s = (String)v;
            truth = s.equals( "true" );
        }

        return truth;
    }

    /**
     * An Integer is unboxed and a String is parsed with Util.atoi. Any other type or a missing
     * entry yields dflt, so a stored Long 5 with dflt 0 returns 0.
     */
    public int getInt( String name, int dflt )
    {
        int value = dflt;

        Object o = get( name );
        if ( o instanceof Integer) {
            value = ((Integer)o).intValue();
        } else if ( o instanceof String ) {
            value = Util.atoi((String)o);
        }

        return value;
        
    }

    public int getInt( String name )
    {
        return getInt( name, 0 );
    }

    //
    // XML serialization
    // 
    
    public String toXml()
    {
        return AbstractXmlObject.toXml( this );
    }
    
    /**
     * Handles only Property children that have a name attribute. A nested child element replaces
     * the value attribute. A Property with neither is skipped because Hashtable rejects null
     * values. A repeated name overwrites the earlier value, and existing entries with other names
     * are kept.
     */
    public void parseXml( Element e )
        throws GarrefenException
    {
        Element child = XmlUtil.getChildElement( e );
        while ( child != null ) {

            String tag = child.getTagName();
            if ( tag.equals( EL_PROPERTY ) ) {
                Object name = XmlUtil.getAttribute( child, ATT_NAME );
                if ( name != null ) {
                    Object value = XmlUtil.getAttribute( child, ATT_VALUE );
                    Element subval = XmlUtil.getChildElement( child );
                    if ( subval != null )
                        value = XmlObjectFactory.create( subval );
                    if ( value != null )
                        put( name, value );
                }
            }

            child = XmlUtil.getNextElement( child );
        }
    }

    public void toXml( StringBuffer b, int indent )
    {
        toXml( b, indent, getElementName() );
    }
    
    /**
     * An empty list writes nothing, not even an empty wrapper element.
     */
    public void toXml( StringBuffer b, int indent, String wrapper )
    {
        if ( this != null && size() > 0 ) {

            XmlUtil.addOpenStartTag( b, indent, wrapper );
            b.append( ">\n" );

            // write the properties in alphabetical key order
            boolean sort = true;

            int indent2 = indent + 2;
            if ( sort ) {
                Set keys = keySet();
                List keylist = new ArrayList( keys );
                // Sorting needs keys that are mutually comparable, such as all Strings; keys of
                // mixed types make Collections.sort throw ClassCastException.
                Collections.sort( keylist );
                
                Iterator it = keylist.iterator();
                while ( it.hasNext() ) {
                    String name = it.next().toString();
                    Object value = get( name );
                    toXml( b, indent2, name, value );
                }                
            }
            else {
                Iterator i = entrySet().iterator();
                while ( i.hasNext() ) {
                    Map.Entry e = (Map.Entry)i.next();
                    String name = e.getKey().toString();
                    Object value = e.getValue();
                    toXml( b, indent2, name, value );
                }
            }

            XmlUtil.addEndTag( b, indent, wrapper );
        }
    }

    /**
     * A String value goes into the value attribute, which parseXml reads back as a String. Any
     * other non-null value, such as an Integer, is written as nested XML at indent+2 and is read
     * back through XmlObjectFactory.create.
     */
    private void toXml( StringBuffer b, int indent, String name, Object value )
    {
        XmlUtil.addOpenStartTag( b, indent, EL_PROPERTY );
        XmlUtil.addAttribute( b, ATT_NAME, name );
        if ( value instanceof String ) {
            XmlUtil.addAttribute( b, ATT_VALUE, value.toString() );
            b.append( "/>\n" );
        }
        else if ( value == null ) {
            b.append( "/>\n" );
        }
        else {
            b.append( ">\n" );
            XmlObjectFactory.toXml( b, indent+2, value );
            XmlUtil.addEndTag( b, indent, EL_PROPERTY );
        }
    }
}
