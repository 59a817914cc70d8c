/*
 * Property is a named entry whose content is either a literal value or a parsed expression node,
 * and the setters keep only one of the two set at a time while keeping expression ownership
 * current. A string value of the form "$(name)" is turned into an ExReference expression and
 * flagged, so evaluation follows the reference while toXml still writes the original string.
 * getValue(ExState) evaluates the expression or expands variables in a string value, wrapped in
 * breakpoint and profiling calls on the state. Static helpers parse and write lists or maps of
 * properties, find one by name, update values in a list and set owners in bulk.
 */
package com.garrefen.object;

import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.profiler.common.Profilable;
import com.garrefen.expression.ExEnvironment;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.expression.ExReference;
import com.garrefen.expression.ExState;
import com.garrefen.expression.ExValueNode;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.VariableExpander;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class Property extends AbstractXmlObject implements Profilable
{
    public static final String code_id = "$Id: Property.java,v 1.8 2008/11/05 21:58:49 jdoe Exp $";

    public static final String ELEMENT = "Property";

    String _name;

    Object _value;

    /**
     * Set either by parsing or setExpression, or made up by checkExpansion from a "$(name)"
     * string; while it is non-null it takes precedence over _value in getValue.
     */
    ExNode _expression;
    /**
     * True only when _expression was built from a "$(name)" string. toXml then writes _value as an
     * attribute instead of the expression.
     */
    boolean _expandedReference;
    
    private Object _owner;
    
    private ObjectLocation _location;
    
    /**
     * Transient, like _filteredBoolean, so Java serialization does not carry these values.
     */
    private transient Location _cachedLocation;
    
    private transient Object _filteredBoolean;

    private static final String ATT_NAME = "name";
    private static final String ATT_VALUE = "value";
    
    public Property()
    {
    }
    
    public Property(Element e, ExEnvironment env)
        throws GarrefenException
    {
        parseXml(e, env);
    }
    
    public Property(Element e)
        throws GarrefenException
    {
        parseXml(e, null);
    }

    public Property(String name, Object value)
    {
        _name = name;
        _value = value;

        // Runs the "$(name)" check, so new Property("p", "$(x)") evaluates as a reference to x.
        checkExpansion();
    }
    
    public Property(String name, ExNode exp)
    {
        _name = name;
        _expression = exp;
        ExNode.setOwner(_expression, this);
    }
    
    public void setName(String s)
    {
        _name = s;
    }

    public void setValue(Object o)
    {
        _value = o;
        // A null value leaves any existing expression in place, and a non-null one drops it and
        // releases its owner link before the "$(name)" check runs.
        if (o != null)
        {
            ExNode.clearOwner(_expression);
            _expression = null;
        }
        checkExpansion();
    }

    public Object getOwner()
    {
        return _owner;
    }
    
    public void setOwner(Object owner)
    {
        _owner = owner;
    }

    public void setExpression(ExNode ex)
    {
        // The old node's owner is cleared before the swap, and the expanded flag is reset so a
        // replacement expression is written as an expression. A null argument keeps the current
        // value.
        ExNode.clearOwner(_expression);
        _expression = ex;
        _expandedReference = false;
        ExNode.setOwner(_expression, this);
        if (ex != null)
            _value = null;
    }

    public void link(ExEnvironment env)
    {
        env.link(_expression);
    }

    public static void link(ExEnvironment env, List list)
    {
        if (list != null)
        {
            for (int i = 0 ; i < list.size() ; i++)
            {
                Property p = (Property)list.get(i);
                p.link(env);
            }
        }
    }

    public void setLocation(Location l)
    {
        // Any Location that is not an ObjectLocation causes a ClassCastException here.
        _location = (ObjectLocation)l;
    }

    public Location getLocation()
    {
        return _location;
    }
    
    public void setCachedLocation(Location l)
    {
        _cachedLocation = l;
    }

    public Location getCachedLocation()
    {
        return _cachedLocation;
    }

    public void setFilteredBoolean(Object f)
    {
        _filteredBoolean = f;
    }

    public Object getFilteredBoolean()
    {
        return _filteredBoolean;
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public String getName()
    {
        return _name;
    }

    public Object getValue()
    {
        return _value;
    }

    public String getString()
    {
        return (_value != null) ? _value.toString() : null;
    }

    public ExNode getExpression()
    {
        return _expression;
    }

    public Object getValue(ExState state)
        throws GarrefenException
    {
        // With a null state the raw stored value is returned, with no expression evaluation or
        // variable expansion.
        Object value = _value;
        if (state != null)
        {
        	// The stack is marked before start and unwound in finally, so it is restored even when
        	// evaluation throws; breakpointAndProfileEnd runs only on success.
        	state.markBreakpointAndProfileStack();
    		try
    		{
                state.breakpointAndProfileStart(this);
                // An expression wins over the value; a String value is variable-expanded, and any
                // other value is returned unchanged.
                if (_expression != null)
                {
                    value = _expression.evalToObject(state);
                }
                else if (value instanceof String)
                {
                    value = VariableExpander.expand((String)value, state);
                }
                state.breakpointAndProfileEnd(this, value);
            }
            finally
            {
            	state.unwindBreakpointAndProfileStack();
            }
        }
        return value;
    }
    
    public String getString(ExState state)
        throws GarrefenException
    {
        Object value = getValue(state);
        return (value != null) ? value.toString() : null;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // XML
    //
    //////////////////////////////////////////////////////////////////////

    public void toXml(StringBuffer b, int indent)
    {
        // Four outputs: an explicit expression as a child element, an empty element for a null
        // value, a value attribute for a String, and a serialized child object otherwise. A "$(x)"
        // value takes the String branch because of the expanded flag.
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        if (_location != null)
            _location.addLocationAttribute(b);

        // references expanded from a "$(name)" value are written back as the value
        if ( (_expression != null) && (!_expandedReference) )
        {
            XmlUtil.closeStartTag(b);
            _expression.toXml(b, indent+2);
            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
        else if(_value == null)
        {
            XmlUtil.closeStartTagAndEndElement(b);
        }
        else if (_value instanceof String)
        {
            XmlUtil.addAttribute(b, ATT_VALUE, _value);
            XmlUtil.closeStartTagAndEndElement(b);
        }
        else
        {
            XmlUtil.closeStartTag(b);
            XmlObjectFactory.toXml(b, indent+2, _value);
            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }

    public void parseXml(Element e, ExEnvironment env)
        throws GarrefenException
    {
        _name = XmlUtil.getAttribute(e, ATT_NAME);
        // The value attribute is read first, but a child element that parses to a plain value node
        // replaces it.
        _value = XmlUtil.getAttribute(e, ATT_VALUE);
        _location = ObjectLocation.forElement(e);
        
        // Only the first child element is parsed as the expression.
        Element child = XmlUtil.getChildElement(e);
        if (child != null)
        {
            ExNode.clearOwner(_expression);
            _expression = ExParser.parse(child);
            ExNode.setOwner(_expression, this);
            if (_expression != null)
            {
                // A constant expression collapses into a literal value and the node is dropped, so
                // it is written back as a value rather than an expression.
                if (_expression instanceof ExValueNode)
                {
                    _value = ((ExValueNode)_expression).getActualValue();
                    _expression = null;
                }
                else if (env != null)
                {
                    // Linking happens only when an environment is given; otherwise the caller can
                    // link later through link(env).
                    env.link(_expression);
                }
            }                
        }

        // check to see if the string value is a function reference;
        // if so, convert it to a real ExReference
        checkExpansion();
    }

    /**
     * Runs only when there is no expression and the value is a String. "$(user)" gives the
     * reference name "user", and "$()" gives an empty name.
     */
    private void checkExpansion()
    {
        if ( (_expression == null) && (_value instanceof String) )
        {
            String s = (String)_value;
            if ( (s.startsWith("$(")) && (s.endsWith(")")) )
            {
                String refname = s.substring(2, s.length() - 1);
                ExReference ref = new ExReference();
                ref.setName(refname);
                _expression = ref;
                ExNode.setOwner(_expression, this);
                _expandedReference = true;
            }
        }
    }

    public static void toXml(StringBuffer b, int indent, String wrapper, List properties)
    {
        if (properties != null)
        {
            // Without a wrapper the properties are written at the given indent; with one, they are
            // nested two spaces deeper inside it.
            int indent2 = indent;
            if (wrapper != null)
            {
                indent2 = indent + 2;
                XmlUtil.addStartTag(b, indent, wrapper, true);
            }
            for (int i = 0 ; i < properties.size() ; i++)
            {
                Property p = (Property)properties.get(i);
                p.toXml(b, indent2);
            }
            if (wrapper != null)
            {
                XmlUtil.addEndTag(b, indent, wrapper);
            }
        }
    }

    public static void toXml(StringBuffer b, int indent, String wrapper, Map properties)
    {
        if (properties != null)
        {
            int indent2 = indent;
            if (wrapper != null)
            {
                indent2 = indent + 2;
                XmlUtil.addStartTag(b, indent, wrapper, true);
            }
            // Output order follows the map's iteration order, which for the HashMap built by
            // parseXmlMap is unspecified.
            for (Iterator it = properties.entrySet().iterator() ; it.hasNext() ; )
            {
                Map.Entry entry = (Map.Entry)it.next();
                Property p = (Property)entry.getValue();
                p.toXml(b, indent2);
            }
            if (wrapper != null)
            {
                XmlUtil.addEndTag(b, indent, wrapper);
            }
        }
    }

    public static List parseXmlList(Element wrapper, ExEnvironment env)
        throws GarrefenException
    {
        // Returns null rather than an empty list when the wrapper has no Property children; other
        // child elements are skipped.
        List list = null;
        for (Element child = XmlUtil.getChildElement(wrapper) ; child != null ;
                     child = XmlUtil.getNextElement(child))
        {
            if (child.getTagName().equals(ELEMENT))
            {
                Property p = new Property(child, env);
                if (list == null)
                    list = new ArrayList();
                list.add(p);
            }
        }
        return list;
    }

    public static Map parseXmlMap(Element wrapper, ExEnvironment env)
        throws GarrefenException
    {
        Map map = null;
        for (Element child = XmlUtil.getChildElement(wrapper) ; child != null ;
                     child = XmlUtil.getNextElement(child))
        {
            if (child.getTagName().equals(ELEMENT))
            {
                Property p = new Property(child, env);
                if (map == null)
                    map = new HashMap();
                // Keys are property names, so a later duplicate name replaces the earlier entry.
                map.put(p.getName(), p);
            }
        }
        return map;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Support
    //
    //////////////////////////////////////////////////////////////////////
    
    public static Property getProperty(List list, String name)
    {
        // The first property with a matching name is returned; a null list or no match gives null.
        Property found = null;
        if (list != null)
        {
            for (int i = 0 ; i < list.size() ; i++)
            {
                Property p = (Property)list.get(i);
                if (p.getName().equals(name))
                {
                    found = p;
                    break;
                }
            }
        }
        return found;
    }
    
    public static Object getPropertyValue(List list, String name)
    {
        Object value = null;
        Property p = getProperty(list, name);
        // Returns the stored value without evaluating an expression or expanding variables.
        if (p != null)
            value = p.getValue();
        return value;        
    }
    
    public static List setProperty(List list, String name, Object value)
    {
        Property p = getProperty(list, name);
        if (p != null)
        {
            // Clearing the expression first is needed because setValue(null) alone would keep an
            // old expression.
            p.setExpression(null);
            p.setValue(value);
        }
        else
        {
            p = new Property();
            p.setName(name);
            p.setValue(value);
            
            if (list == null)
                list = new ArrayList();
            list.add(p);
        }
        // The list is returned because a new one is created when null is passed, so callers must
        // keep the result.
        return list;
    }

    public static void setOwner(Property property, Object owner)
    {
        if (property != null)
            property.setOwner(owner);
    }

    public static void clearOwner(Property property)
    {
        setOwner(property, null);
    }

    public static void setOwner(List properties, Object owner)
    {
        if (properties != null)
        {
            for (Iterator it =  properties.iterator() ; it.hasNext() ; )
            {
                Object obj = it.next();
                // Elements that are not Property instances are skipped instead of causing a
                // ClassCastException.
                if (obj instanceof Property)
                {
                    Property prop = (Property)obj;
                    prop.setOwner(owner);
                }
            }
        }
    }

    public static void clearOwner(List properties)
    {
        setOwner(properties, null);
    }
}
