/*
 * Describes one field of an inspected object and converts it to and from XML: its name, declaring
 * and declared types, modifier bits, synthetic flag and an optional value. The scalar properties
 * travel as attributes of the ObjectField element. The value travels as a nested child element
 * built by XmlObjectFactory. parseXml and toXml are the two halves of that round trip and must
 * keep the same attribute names.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ObjectField extends AbstractXmlObject {

    private String _fieldName;
    /**
     * Types are held as ValueType and written as canonical class names; toXml leaves out the
     * attribute when a type is null.
     */
    private ValueType _declaringClass;
    private ValueType _declaredClass;
    private ValueReference _value;
    /**
     * Raw modifier bits, written and read back as an integer attribute with no interpretation
     * here.
     */
    private int _modifiers;
    private boolean _synthetic;

    public static final String ELEMENT = "ObjectField";

    private static final String ATT_FIELD_NAME = "fieldName";
    private static final String ATT_DECLARING_CLASS = "declaringClass";
    private static final String ATT_DECLARED_CLASS = "declaredClass";
    private static final String ATT_MODIFIERS = "modifiers";
    private static final String ATT_SYNTHETIC = "synthetic";

    public ObjectField() {
    }

    public ObjectField(Element element) throws GarrefenException {
        parseXml(element);
    }

    public String getFieldName() {
        return _fieldName;
    }

    public void setFieldName(String name) {
        _fieldName = name;
    }

    public ValueType getDeclaringClass() {
        return _declaringClass;
    }

    public void setDeclaringClass(ValueType declaringClass) {
        _declaringClass = declaringClass;
    }

    public ValueType getDeclaredClass() {
        return _declaredClass;
    }

    public void setDeclaredClass(ValueType declaredClass) {
        _declaredClass = declaredClass;
    }

    public int getModifiers() {
        return _modifiers;
    }

    public void setModifiers(int mods) {
        _modifiers = mods;
    }

    public boolean isSynthetic() {
        return _synthetic;
    }

    public void setSynthetic(boolean s) {
        _synthetic = s;
    }

    public ValueReference getValue() {
        return _value;
    }

    public void setValue(ValueReference value) {
        _value = value;
    }

    /**
     * Reads the attributes first, then scans direct child elements only. Any child that
     * XmlObjectFactory turns into a ValueReference becomes the value, so if several appear the
     * last one wins, and other element types are ignored.
     */
    private void parseXml(Element element) throws GarrefenException {
        _fieldName = XmlUtil.getAttribute(element, ATT_FIELD_NAME);
        _declaringClass = ValueType.fromCanonicalClassName(XmlUtil.getAttribute(element, ATT_DECLARING_CLASS));
        _declaredClass = ValueType.fromCanonicalClassName(XmlUtil.getAttribute(element, ATT_DECLARED_CLASS));
        _modifiers = XmlUtil.getIntAttribute(element, ATT_MODIFIERS);
        _synthetic = XmlUtil.getBooleanAttribute(element, ATT_SYNTHETIC);
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) n;
                Object object = XmlObjectFactory.create(child);
                if (object instanceof ValueReference) {
                    _value = (ValueReference) object;
                }
            }
        }
    }

    /**
     * Writes an open start tag with the attributes, closes it with '>' and always emits a matching
     * end tag. The element is therefore never self-closing, even when there is no value child.
     */
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_FIELD_NAME, _fieldName);
        if (_declaringClass != null) {
            XmlUtil.addAttribute(b, ATT_DECLARING_CLASS, _declaringClass.getCanonicalClassName());
        }
        if (_declaredClass != null) {
            XmlUtil.addAttribute(b, ATT_DECLARED_CLASS, _declaredClass.getCanonicalClassName());
        }
        XmlUtil.addAttribute(b, ATT_MODIFIERS, _modifiers);
        XmlUtil.addAttribute(b, ATT_SYNTHETIC, _synthetic);
        b.append(">\n");
        if (_value != null) {
            XmlObjectFactory.toXml(b, indent + 2, _value);
        }
        XmlUtil.addEndTag(b, indent, getElementName());
    }

    public String getElementName() {
        return ELEMENT;
    }
}
