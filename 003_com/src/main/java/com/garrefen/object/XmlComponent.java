package com.garrefen.object;

import com.garrefen.expression.ExEnvironment;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExState;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Reflection;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * XmlComponent
 * 
 * This is a container object, similar to an XmlObject except it does not have 
 * a type and supports properties.  Well, actually XmlObject does have 
 * properties too. But those are also reified as typed Attributes so they are 
 * not open ended like XmlComponent properties so not quite the same thing. 
 * 
 * The approach here is more analogous to JavaBeans except using attributes 
 * instead of methods to identify the property name and type.
 * 
 */
public class XmlComponent extends AbstractXmlObject {

    /**  Identification of source code module */
    public static final String code_id = "$Id: XmlComponent.java,v 1.5 2009/03/06 20:03:17 dev2 Exp $";


    public static final String ELEMENT = "Component";

    // Setting a property with this name sets the class name instead
    public static final String PROP_CLASS = "class"; 

    String _className;
    
    // Properties are stored in a List to preserve the order
    List _properties;

    private Object _owner;


    //////////////////////////////////////////////////////////////////////
    //
    // Attributes
    //
    //////////////////////////////////////////////////////////////////////

    private static final String ATT_CLASS = "class";


    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    public XmlComponent() {}

    public XmlComponent(Element element) throws GarrefenException {
        parseXml(null, element);
    }

    public XmlComponent(ExEnvironment env, Element element) throws GarrefenException {
        parseXml(env, element);
    }


    //////////////////////////////////////////////////////////////////////
    //
    // Property Get/Set methods
    //
    //////////////////////////////////////////////////////////////////////

    public void setClassName(String className) {
        _className = className;
    }
    
    public Object getOwner() {
        return _owner;
    }

    public void setOwner(Object owner) {
        _owner = owner;
    }

    /**
     * Create or set a single property as a value or expression.
     */
    public void setProperty(String name, Object value) {
        if (name != null) {
            // special case
            if (name.equals(PROP_CLASS)) {
                if (value != null) {
                    setClassName(value.toString());
                }
                else {
                    setClassName(null);
                }
            }
    
            else {    
                Property p = getPropertyObject(name);
                if (p != null) {
                    // Update the existing property.
                    // If it's an expression, we set the value to null.
                    if (value instanceof ExNode) {
                        p.setExpression((ExNode)value);
                        p.setValue(null);
                    }
                    else {
                        p.setValue(value);
                        p.setExpression(null);
                    }
                }
                else {
                    // Create a new property.  If it's an expression, we
                    // set the value to null.
                    // Properties are organized in a List which is created
                    // as needed.
                    if (value instanceof ExNode)
                        setPropertyInternal(new Property(name, (ExNode)value));
                    else 
                        setPropertyInternal(new Property(name, value));
                }
            }
        }
    }

    /**  
     * add a property. If it exists, it is replaced.
     */
    public void addProperty(String name, Object value) {
        setProperty(name, value);
    }

    /**  
     * Like setProperty but accepts a property object instead
     * of discrete components.
     * TODO: Redesign set/get property to get rid of all the apis and use
     * only 1 setProperty and getProperty with a Property type
     */
    public void setProperty(Property p ) {
        if ((p == null) || (p.getName() == null)) return;
        
        Property existing  = getPropertyObject(p.getName());
        if (existing == null) {
            setPropertyInternal(p);
        } else {
           existing.setValue(p.getValue());
           existing.setExpression(p.getExpression());
        } 
    }
    
    private void setPropertyInternal(Property p) {
        if (_properties == null) _properties = new ArrayList();
        _properties.add(p);
        Property.setOwner(p,this);
    }

    public void setDefaultProperty(String name, Object value) {
        Property p = getPropertyObject(name);
        if (p == null)
            setProperty(name, value);
    }

    public void removeProperty(String name) {
        Property p = getPropertyObject(name);
        if (p != null) {
            _properties.remove(p);
            Property.clearOwner(p);            
        }
    }

    public void removeProperty(Property p) {
        if (_properties != null) {
            _properties.remove(p);
            Property.clearOwner(p);
        }
    }
    
    /**
     * Link the properties referenced within this component
     */
     public void link(ExEnvironment env) {
         Property.link(env,_properties);   
     }

    /**
     * Return the name of the element for XML serialization.
     */

    public String getElementName() {
        return ELEMENT ;
    }
    
    /**
     * Return the class name.
     */
    public String getClassName() {
        return _className;
    }

    /**
     * Return the Property object for the named property.
     */
    public Property getPropertyObject(String name) {
        Property found = null;
        if (_properties != null) {
            for ( int i=0; i<_properties.size(); i++) {
                Property p = (Property)_properties.get(i);
                if (p.getName().equals(name)) {
                    found = p;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Return the value of the named property.
     * 
     * If the property is an expression, the expression will be evaluated
     * with the given ExState.
     */
    public Object getProperty(ExState state, String name) throws GarrefenException {

        Object value = null;

        Property p = getPropertyObject(name);
        if (p != null) {
             value = p.getValue(state);
        }

        return value;
    }

    /**
     * Return the value of the named property.
     */
    public Object getProperty(String name) {
        Object value = null;
        try {
            value = getProperty(null, name);
        }
        catch (Exception e) {}
        return value;
    }

    /**
     * Return the properties.
     */
    public List getProperties() {
        return _properties;
    }
    

    //////////////////////////////////////////////////////////////////////
    //
    // Support methods
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Instantiate and return the JavaBean.  The set event is sent
     * to the JavaBean with the class and properties specified in the
     * component representation.
     */
    public Object create(ExState state, String pkg) throws GarrefenException {

        Object obj = null;
        if (_className == null) 
           throw new GarrefenException("XmlComponent: has no class");
        
        // resolve using the package given in options if the className
        // if not qualified
        if ((_className.indexOf(".") == -1) && (pkg != null)) {
            _className = pkg + _className;
        }
        
        obj = Reflection.instantiate(_className);

        setProperties(state, obj); 

        return obj;
    }

    /**
     * Set the properties of the object. The set event is sent
     * to the JavaBean with the properties specified in the
     * component representation.
     */
    public void setProperties(ExState state, Object obj) throws GarrefenException {
        if (_properties != null) {
            for (int i=0; i<_properties.size(); i++) {
                Property p = (Property) _properties.get(i);
                Reflection.setProperty(obj,p.getName(),p.getValue(state));
            }
        }
    }

    /**
     * Set the property list to the given list. 
     * Provided for performance sensitive clients so they can advise
     * a new list of properties to work against instead of using
     * setProperty api that needs to walk the collection to verify
     * if pair already exists or find it to append a new one.
     */
    public void setProperties(List list) {
        Property.clearOwner(_properties);
        _properties = list;
        Property.setOwner(_properties,this);
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Xml Methods
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * This method renders the object to XML.
     */
    public void toXml(StringBuffer buffer, int indent) {

        XmlUtil.addOpenStartTag(buffer, indent, getElementName());

        XmlUtil.addAttribute(buffer, ATT_CLASS, _className);
        addSubclassAttributes(buffer);

        if (_properties == null) {
            XmlUtil.closeStartTagAndEndElement(buffer);
        }
        else {
            int indent2 = indent + 2;
            XmlUtil.closeStartTag(buffer);
            for (int i=0; i<_properties.size(); i++) {
                Property p = (Property) _properties.get(i);
                p.toXml(buffer, indent2);
            }
            XmlUtil.addEndTag(buffer, indent, getElementName());
        }
    }

    /**
     * The default implementation does nothing but certain subclasses
     * such as XmlObject have attributes to render. XmlObject
     * overrides this method to output its attributes.
     */
    public void addSubclassAttributes(StringBuffer buffer) {}

    public void parseXml(ExEnvironment env, Element element) throws GarrefenException {

        _className = XmlUtil.getAttribute(element, ATT_CLASS);

        parseSubclassAttributes(element);

        Element child = XmlUtil.getChildElement(element);
        while (child != null) {
            String tagName = child.getTagName();
            if (tagName.equals("Property")) {
                Property p = new Property(child, env);
                setProperty(p);
            }
            child = XmlUtil.getNextElement(child);
        }
    }

    /**
     * The default implementation does nothing but certain subclasses
     * such as XmlObject have attributes to parse. XmlObject
     * overrides this method to parse its attributes.
     */
    public void parseSubclassAttributes(Element element) {}

    public static void setOwner(XmlComponent component, Object o) {
        if (component != null) component.setOwner(o);
    }
    
    public static void clearOwner(XmlComponent component) {
        setOwner(component,null);
    }


}
