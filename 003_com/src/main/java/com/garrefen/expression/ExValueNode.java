/*
 * Holds one literal value in an expression tree and converts it to and from a small XML form. The
 * tag sets the kind: "s" for a string, "i" for an integer, "o" wrapping a child element built by
 * XmlObjectFactory, and any other tag for null. getFunctionName gives the same tags back when
 * writing. Evaluation hands back the held ExValue. beginTrace prints the value in the same tagged
 * form.
 */
package com.garrefen.expression;

import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * The ExValueNode class represents a constant value. Its value is either a
 * scalar (integer or string), an Object, or null.
 */
public class ExValueNode
    extends ExNode {

    public static final String code_id = "$Id: ExValueNode.java,v 1.5 2009/03/06 20:02:10 kd229373 Exp $";

    private ExValue _value;

    /**
     * parseXml writes into this ExValue instead of replacing it, so it relies on the value
     * existing.
     */
    public ExValueNode() {
        _value = new ExValue();
        _value.setInterned(true);
    }
    
    public ExValueNode(Object o) {
        _value = new ExValue(o);
    }
    
    public ExValueNode(int i) {
        _value = new ExValue(i);
    }
        
    /**
     * The string check runs before the int check. Anything that is neither, including an Object,
     * gives "o". A missing or null value gives "null".
     */
    public String getFunctionName() {

        String name = null;

        if (_value != null && !_value.isNull()) {
            if (_value.isString())
                name = "s";
            else if (_value.isInt())
                name = "i";
            else
                name = "o";
        } else
            name = "null";

        return name;
    }

    public void parseXml(Element el)
        throws GarrefenException {

        // The flag is cleared while the value is rewritten and set again at the end. If Util.atoi
        // or XmlObjectFactory throws, it stays cleared.
        _value.setInterned(false);

        String type = el.getTagName();
        if (type.equals("s")) {
            String content = XmlUtil.getContent(el);
            // Null content is stored as the empty string, so an "s" element always yields a string
            // value.
            if (content == null)
                content = "";
            _value.setString(content);
        } else if (type.equals("i")) {
            String content = XmlUtil.getContent(el);
            _value.setInt(Util.atoi(content));
        } else if (type.equals("o")) {

            Element xel = XmlUtil.getChildElement(el);
            // With no child element, the value keeps whatever it held before instead of becoming
            // null.
            if (xel != null) {
                Object obj = XmlObjectFactory.create(xel);
                _value.setObject(obj);
            }
        } else {
            // Any other tag, including the "null" that toXml writes, yields a null value.
            _value.setNull();
        }

        _value.setInterned(true);
    }

    public void toXml(StringBuffer b, int indent) {

        if (_value == null || _value.isNull()) {
            XmlUtil.addIndent(b, indent);
            b.append("<null/>\n");
        } else {
            // Object values go through toXmlObject, which still writes String and Integer objects
            // with "s" and "i" tags. Other kinds use getFunctionName's tag and the value's string
            // form.
            if (_value.getType() == ExValue.OBJECT) {
                Object obj = _value.getObject();
                toXmlObject(b, indent, obj);
            } else {
                String tag = getFunctionName();
                XmlUtil.addStartTag(b, indent, tag, false);
                XmlUtil.addContent(b, _value.getString());
                XmlUtil.addEndTag(b, 0, tag);
            }
        }
    }

    private void toXmlObject(StringBuffer b, int indent, Object o) {
        if (o == null) {
            XmlUtil.addIndent(b, indent);
            b.append("<null/>\n");
        } else if (o instanceof String) {
            String tag = "s";
            XmlUtil.addStartTag(b, indent, tag, false);
            XmlUtil.addContent(b, o.toString());
            XmlUtil.addEndTag(b, 0, tag);
        } else if (o instanceof Integer) {
            String tag = "i";
            XmlUtil.addStartTag(b, indent, tag, false);
            XmlUtil.addContent(b, o.toString());
            XmlUtil.addEndTag(b, 0, tag);
        } else {
            XmlObjectFactory.toXml(b, indent, _value.getObject());
        }
    }

    public void setValue(ExValue v) {
        _value = v;
        if (_value != null)
            _value.setInterned(true);
    }

    public ExValue getValue() {
        return _value;
    }
    
    /**
     * An ExValue is adopted as is. Null clears the node, so getValue returns null and toXml writes
     * <null/>. Anything else is wrapped in a new ExValue.
     */
    public void setValue(Object o) {
        if (o instanceof ExValue)
            setValue((ExValue)o);
        else {
            if (o == null)
                _value = null;
            else {
                _value = new ExValue(o);
                _value.setInterned(true);
            }
        }
    }
    
    public void setInt(int i) {
        _value = new ExValue(i);
        _value.setInterned(true);
    }
    
    // Returns the underlying object; callers determine its type
    // themselves, e.g. with the instanceof operator.
    public Object getActualValue() {
        return (_value != null) ? _value.getObject() : null;
    }
    
    public boolean isLiteral() {
        return true;
    }     
       
    /**
     * Returns the held instance itself, not a copy, so every evaluation of this node shares one
     * ExValue.
     */
    protected ExValue evalInternal(ExState state) throws GarrefenException {
        return _value;
    }  
    
    /**
     * Writes the complete tagged element in one step, which is why endTrace has nothing to add.
     */
    public void beginTrace(StringBuffer b) {

        if (_value == null || _value.isNull()) {
            b.append("<null/>");
        } else {
            String fname = getFunctionName();

            b.append("<");
            b.append(fname);
            b.append(">");

            _value.toString(b);

            b.append("</");
            b.append(fname);
            b.append(">");
        }
    }
    
    public void endTrace(StringBuffer b) {
        // Do nothing
    }
}
