/*
 * Holds one GenericObject nested under the "attribute" key of an inner GenericObject, and writes
 * it as XML by wrapping the inner object's own XML in a GenericAttribute element. Equality,
 * hashing and ordering all come from toString, which is the nested object's display string. So two
 * instances of the same class whose nested objects display alike count as equal.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * The GenericAttribute class wraps a GenericObject stored under the
 * "attribute" key.
 */
public class GenericAttribute extends AbstractXmlObject implements Comparable {

    public static final String code_id = "$Id: GenericAttribute.java,v 1.7 2008/11/05 21:58:49 devuser Exp $";

    public static final String ATTR_ATTR = "attribute";

    public static final String ELEMENT = "GenericAttribute";

    private GenericObject _go = new GenericObject();

    /**
     * Constructor.
     */
    public GenericAttribute() {
    }

    public GenericAttribute(GenericObject o) {
        _go = new GenericObject();
        _go.put(ATTR_ATTR, o);
    }

    public GenericAttribute(String xml) throws GarrefenException {
        _go = new GenericObject(xml);
    }

    /**
     * Returns 0 for equal objects and -1 for null. Otherwise it orders by display string, so "abc"
     * comes before "abd". A tie on the string between objects of different classes is broken by
     * comparing class names.
     */
    public int compareTo(Object o) {
        int val = -1;

        if (this.equals(o)) {
            val = 0;
        } else if (o != null) {
            val = toString().compareTo(o.toString());
            if (val == 0) {
                val = getClass().getName().compareTo(o.getClass().getName());
            }
        }

        return val;
    }

    public boolean equals(Object o) {
        if (o == null || !o.getClass().equals(this.getClass())) {
            return false;
        }

        return toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String getElementName() {
        return ELEMENT;
    }

    public GenericObject get() {
        return _go.getObject(ATTR_ATTR);
    }

    public GenericAttribute(Element e) throws GarrefenException {
        // Builds the inner object from the child element that toXml writes inside the wrapper
        // element, so it is the reverse of toXml.
        _go = new GenericObject( XmlUtil.getChildElement( e ) );
    }


    public void toXml( StringBuffer b, int indent ) {
        XmlUtil.addStartTag( b, indent, getElementName(), true );
        _go.toXml( b, indent + 2 );
        XmlUtil.addEndTag( b, indent, getElementName() );
    }

    public String toString() {
        // Gives an empty string when nothing is stored under the key, so equals, hashCode and
        // compareTo treat all such instances of the same class as equal.
        String s = "";
        GenericObject go = _go.getObject(ATTR_ATTR);
        if ( go != null ) {
            s = go.toDisplayString();
        }
        return s;
    }
}
