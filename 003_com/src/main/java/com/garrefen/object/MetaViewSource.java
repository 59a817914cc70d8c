/*
 * Describes one value source for a meta-view attribute, either an object reference with an
 * optional attribute name or a constant value when there is no reference, and converts it to and
 * from XML. The attribute name is kept only for references of type RESOURCE, both in the reference
 * constructor and in setSourceAttributeName. MetaViewAttribute reads the reference for its
 * circular checks and getReferences, and relies on equals to find duplicate sources.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Identifies one source of attribute value.
 * 
 */
public class MetaViewSource
    extends AbstractXmlObject
{
    public static final String code_id = "$Id: MetaViewSource.java,v 1.6 2008/11/05 21:58:49 developer Exp $";
    
    /**
     * Null for a constant source, in which case toXml writes the constant value instead.
     */
    private ObjectRef source;
    
    private String sourceAttributeName;
    
    private Object constantValue;

    public static final String ELEMENT = "MetaViewSource";

    public static final String ATT_SOURCE_ATTRIBUTE_NAME = "sourceAttributeName";

    public static final String EL_CONSTANT_VALUE = "ConstantValue";
    
    /**
     * Leaves every field null, so values must come from the setters.
     */
    public MetaViewSource()
    {
    }
    
    public MetaViewSource(ObjectRef src, String attrName)
    {
        // A reference is required here, and a RESOURCE reference also needs an attribute name;
        // other types may pass null.
        if (null == src) {
            throw new IllegalArgumentException("Source cannot be null");
        }
        if (Type.RESOURCE.equals(src.getType()) && (null == attrName)) {
            throw new IllegalArgumentException("Source attribute name cannot be null");
        }
        // The reference is stored before setSourceAttributeName because that method reads its
        // type; for a non-RESOURCE reference the name is dropped.
        source = src;
        setSourceAttributeName(attrName);
    }
    
    public MetaViewSource(Object constant)
    {
        constantValue = constant;
    }
    
    public MetaViewSource(Element e)
        throws GarrefenException
    {
        parseXml(e);
    }
    
    public List getReferences()
    {
        List refs = new ArrayList();
        if (null != source) {
            refs.add(source);
        }
        return refs;
    }
    
    public ObjectRef getSourceRef()
    {
        return source;
    }
    
    public void setSourceRef(ObjectRef ref)
    {
        source = ref;
    }
    
    public String getSourceAttributeName()
    {
        return sourceAttributeName;
    }
    
    public void setSourceAttributeName(String name)
    {
        // The name is ignored when there is no reference or the reference is not of type RESOURCE,
        // so a name set before setSourceRef is lost.
        if (null != source) {
            if (Type.RESOURCE.equals(source.getType())) {
                sourceAttributeName = name;
            }
        }
    }
    
    public Object getConstantValue()
    {
        return constantValue;
    }
    
    public void setConstantValue(Object constant)
    {
        constantValue = constant;
    }
    
    //
    // Object methods
    //
    
    @Override
    public boolean equals(Object obj)
    {
        if ((null == obj) || !(obj instanceof MetaViewSource)) {
            return false;
        }
        MetaViewSource src = (MetaViewSource)obj;
        // Each field is compared with null equal only to null, so two constant sources are equal
        // only when their constants are equal.
        if (((null == source) && (null != src.source)) ||
            ((null != source) && !source.equals(src.source))) {
            return false;
        }
        if (((null == sourceAttributeName) && (null != src.sourceAttributeName)) ||
            ((null != sourceAttributeName) && !sourceAttributeName.equals(src.sourceAttributeName))) {
            return false;
        }
        if (((null == constantValue) && (null != src.constantValue)) ||
            ((null != constantValue) && !constantValue.equals(src.constantValue))) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode()
    {
        // Null fields count as 0, so sources that equals matches hash alike.
        return ((null != source) ? source.hashCode() : 0) ^
               ((null != sourceAttributeName) ? sourceAttributeName.hashCode() : 0) ^
               ((null != constantValue) ? constantValue.hashCode() : 0); 
    }

    @Override
    public String toString()
    {
        // Builds the reference's text, then '.' and the attribute name if set, then "Constant: "
        // and the value if one is set.
        StringBuffer buf = new StringBuffer();
        if (null != source) {
            buf.append(source.toString());
        }
        if (null != sourceAttributeName) {
            buf.append('.').append(sourceAttributeName);
        }
        if (null != constantValue) {
            buf.append("Constant: ").append(constantValue);
        }
        return buf.toString();
    }
        
    //
    // AbstractXmlObject methods
    //

    @Override
    public String getElementName()
    {
        return ELEMENT;
    }

    /**
     * Outputs this object in a standard XML format suitable for
     * serialization.
     *
     * @param xml A StringBuffer in which to append the XML string.
     * @param indent The indentation level of this object to allow the output
     *        of well-formed output.
     */
    @Override
    public void toXml(StringBuffer xml, int indent)
    {
        XmlUtil.addOpenStartTag(xml, indent, ELEMENT);
        // The attribute name is written only when set; a reference is written as its own child
        // element, and without one the constant is handed to XmlObjectFactory under the
        // ConstantValue element name.
        if (null != sourceAttributeName) {
            XmlUtil.addAttribute(xml, ATT_SOURCE_ATTRIBUTE_NAME, 
                                 sourceAttributeName);
        }
        xml.append(">\n");
        
        if (null != source) {
            source.toXml(xml, indent + 2);
        }
        if (null == source) {
            XmlObjectFactory.toXml(xml, indent + 2, EL_CONSTANT_VALUE, constantValue);
        }

        XmlUtil.addEndTag(xml, indent, ELEMENT);
    }

    /**
     * Reads in an MetaViewSource XML element and sets the object's fields
     * based on the attributes.
     *
     * @param e The MetaViewSource XML element.
     *
     * @throws GarrefenException 
     */
    public void parseXml(Element e)
        throws GarrefenException
    {
        if (null != e) {
            // The name is taken straight from the element without the RESOURCE type check, and
            // each field stays unchanged when its attribute or child is absent.
            String name = XmlUtil.getAttribute(e, ATT_SOURCE_ATTRIBUTE_NAME);
            if (null != name) {
                sourceAttributeName = name;
            }
            for (Element child = XmlUtil.getChildElement(e); (null != child); 
                 child = XmlUtil.getNextElement(child)) {
                String childName = child.getTagName();
                // Other child tags are ignored, and a later matching child replaces an earlier
                // one.
                if ("ObjectRef".equals(childName)) {
                    source = new ObjectRef(child);
                }
                else if (EL_CONSTANT_VALUE.equals(childName)) {
                    constantValue = XmlObjectFactory.createWrappered(child);
                }
            }
        }
    }
    
}
