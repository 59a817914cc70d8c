package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A typed value that can be attached to any Annotatable object.
 */
public final class Annotation extends AbstractXmlObject {

    ///////////////////////////////////////////////////////////////////////////
    //
    // CONSTANTS
    //
    ///////////////////////////////////////////////////////////////////////////

    public static final String code_id =
        "$Id: Annotation.java,v 1.4 2008/11/05 21:58:49 kd229373 Exp $";

    /** The XML element name for this object. */
    public static final String ELEMENT = "Annotation";
    
    /** The XML attribute holding the annotation type. **/
    private static final String ATT_TYPE = "type";
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    ///////////////////////////////////////////////////////////////////////////

    /** The type of the annotation. **/
    private String _type;
    
    /** The value of the annotation. **/
    private Object _value;
    
    /** The owner of the annotation; not serialized. */
    private transient Annotatable _owner;
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTORS
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an uninitialized annotation.
     */
    public Annotation() { }
    
    /**
     * Constructs an annotation with a type and a value. No conversion is
     * done on the value.
     * @param type
     * @param value
     */
    public Annotation(String type, Object value) {
        // Goes through the setters. The owner stays null until attachTo is called.
        setType(type);
        setValue(value);
    }
    
    /**
     * Constructs an annotation by parsing it from XML.
     * @param element The XML element representing this object.
     * @throws GarrefenException
     */
    public Annotation(Element element) throws GarrefenException {
        parseXml(element);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // ACCESSORS
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Get the type.
     * @return The type.
     */
    public String getType() {
        return _type;
    }

    /**
     * Set the type.
     * @param type
     */
    public void setType(String type) {
        this._type = type;
    }

    /**
     * Get the value.
     * @return The value.
     */
    public Object getValue() {
        return _value;
    }

    /**
     * Set the value.
     * @param value
     */
    public void setValue(Object value) {
        this._value = value;
    }
    
    /**
     * Get the owner.
     * @return The owner.
     */
    public Annotatable getOwner() { 
        // Null after deserialization because the field is transient, and parseXml never sets it.
        return _owner; 
    }
    
    /**
     * Set the owner.
     */
    public void setOwner(Annotatable owner) {
        // Sets only this side and leaves the owner's list unchanged. Use attachTo to keep both
        // sides in step.
        this._owner = owner;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // METHODS
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Detach this Annotation from its current owner, if any, and attach it
     * to the given Annotatable object.
     * 
     * @param owner The Annotatable, or null to only detach.
     */
    public void attachTo(Annotatable owner) {
        // First detach from the current owner
        if (_owner != null) {
            // The list is written back through setAnnotations so the removal reaches the owner
            // whether or not getAnnotations returned its own list.
            List<Annotation> annotations = _owner.getAnnotations();
            if (annotations != null) {
                annotations.remove(this);
                _owner.setAnnotations(annotations);
            }
            // Cleared even when the owner had no list.
            _owner = null;
        }
        // Now attach to new owner
        if (owner != null) {
            List<Annotation> annotations = owner.getAnnotations();
            // An owner without a list gets a new one.
            if (annotations == null) {
                annotations = new ArrayList<Annotation>();
            }
            // A re-attach to the same owner has already removed this annotation above, so it moves
            // to the end instead of appearing twice.
            annotations.add(this);
            owner.setAnnotations(annotations);
            _owner = owner;
        }
    }
    
    /**
     * Detach an annotation from its owner.
     * 
     * @see com.garrefen.object.Annotation#attachTo(com.garrefen.object.Annotatable)
     */
    public void detach() {
        attachTo(null);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // XML Support
    //
    ///////////////////////////////////////////////////////////////////////////

    /** Deserialize this annotation. */
    private void parseXml(Element element) throws GarrefenException {
        // The type comes from the type attribute. The value is the wrapped child built by
        // XmlObjectFactory.
        _type = XmlUtil.getAttribute(element, ATT_TYPE);
        _value = XmlObjectFactory.createWrappered(element);
    }
    
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_TYPE, _type);
        // Closes the start tag here so the value can be written as a child element.
        b.append(">\n");
        // Serialize the value
        if (_value != null) {
            XmlObjectFactory.toXml(b, indent, _value);
        }
        // With a null value the element carries only its type attribute and has no children.
        XmlUtil.addEndTag(b, indent, getElementName());
    }
    
    public String getElementName() {
        return ELEMENT;
    }
}
