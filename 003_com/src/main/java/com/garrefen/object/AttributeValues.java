/*
 * Stores the values of one attribute, each paired with a syntax type name, and converts them to
 * and from XML and delimited strings. A lone String value lives in _value/_type; every other case
 * uses the parallel _values/_types vectors, and add migrates a lone value into them. Because of
 * this, readers such as size, get, getType, contains and toArray check _values first. parseXml
 * converts each string by its type through convertValue before addValue stores it. toXml writes
 * child elements only for generic or multi-valued content, while addValueAttributes writes a lone
 * non-generic value as attributes of the parent element, so the two complement each other.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.Base64;
import com.garrefen.util.Binary;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AttributeValues {

    public static final String code_id =
    "$Id: AttributeValues.java,v 1.10 2008/11/05 21:58:49 devuser Exp $";
    

    private static final String CLASS = "com.garrefen.object.AttributeValues";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * A single string value is kept in _value/_type without allocating
     * vectors. Once a second or non-string value is added, all values
     * move into _values/_types and _value/_type are cleared.
     */
    Vector _values;
    /**
     * Parallel to _values: add inserts into both vectors at the same index, so the type at
     * position i describes the value at position i.
     */
    Vector _types;
    String _value;
    String _type;


    public AttributeValues() {
	_values = null; 
	_types = null; 
	_value = null;
	_type = null;
    }

    /**
     * A capacity of 0 or 1 keeps the single-value form. Only a larger capacity pre-allocates the
     * vectors; for example, new AttributeValues(5) creates both vectors with capacity 5.
     */
    public AttributeValues(int initialCapacity) {
	_values = null; 
	_types = null; 
	_value = null;
	_type = null;

	if ( initialCapacity > 1 ) {
	    _values = new Vector(initialCapacity);
	    _types = new Vector(initialCapacity);
	}
    }

    public AttributeValues(int initialCapacity, int capacityIncrement ) {
	_values = null; 
	_types = null; 
	_value = null;
	_type = null;

	// Allocation happens when either argument exceeds 1, so (1, 3) still creates both vectors.
	if ( initialCapacity > 1 || capacityIncrement > 1 ) {
	    _values = new Vector(initialCapacity, capacityIncrement);
	    _types = new Vector(initialCapacity, capacityIncrement);
	}
    }


    /**
     * Constructor. 
     */
    public AttributeValues(Element e)
        throws GarrefenException {

	_values = null; 
	_types = null; 
	_value = null;
	_type = null;

        parseXml(e);
    } 

    public final String toString() {
        return toXml( 0 );
    }

    /**
     * In the single-value form the string is returned directly and delim is unused. Otherwise
     * values are joined with delim, skipping nulls, values whose conversion yields null, and
     * EncryptedData unless includeEncrypted is set. For example, "a" and "b" with ";" give "a;b".
     * An empty set gives "".
     */
    public String asString( String delim , boolean includeEncrypted) { 
	StringBuffer buf = new StringBuffer();

	if ( _value != null ) {
	    return getValueAsString(_type, _value);
	}

	if ( _values != null && _values.size() > 0 ) {
	    Enumeration enm = _values.elements();
	    Enumeration enumTypes = _types.elements();
	    boolean first= true;
	    while ( enm.hasMoreElements() ) {
		Object val = enm.nextElement();
		String type = (String)enumTypes.nextElement();

                // Don't add encrypted data if includeEncrypted is not set.
                if ((val instanceof EncryptedData) && !includeEncrypted) {
                    continue;
                }
		if ( val != null ) {
		    String valAsString = getValueAsString(type, val);
		    if (valAsString != null ) {
			if ( !first ) {
			    buf.append(delim);
			}
			else {
			    first=false;
			}
			buf.append(valAsString);
		    }
		}
	    }
	}
	return buf.toString();
    }

    public final void add(int index, String type, Object value) {
	add( new Integer(index), type, value );
    }

    public final void add(String type, Object value) {
	add( (Integer) null, type, value );
    }

    /**
     * Null values are ignored. A String added with no index or index 0 while nothing is stored
     * takes the single slot. Any other add creates the vectors and moves the lone value into
     * position 0 first, then appends the new value or inserts it at index. For example,
     * add("x","a") then add(0,"y",b) gives [b, a]. An index beyond the current size makes
     * Vector.add throw.
     */
    protected final void add(Integer index, String type, Object value) {
	if (value == null) {
	    return;
	}

	if ((index == null || index.intValue()==0) && _value == null &&
            _values == null &&  value instanceof String) {
	    _value = (String) value;
	    _type = type;
	    return;
	}

	if ( _values == null ) {
	    _values = new Vector(1);
	    _types  = new Vector(1);
	    if ( _value != null ) {
		_values.add(_value);
		_types.add(_type);
		_type=null;
		_value=null;
	    }
	}

	if ( index == null ) {
	    _values.add(value);
	    _types.add(type);
	}
	else {
	    _values.add(index.intValue(), value);
	    _types.add(index.intValue(), type);
	}
    }

    /**
     * A null syntax falls back to STRING, so the value is stored under STRING's name.
     */
    public final void add(Syntax syntax, Object value) {
        if (syntax == null) {
            syntax = Syntax.STRING;
        }
        add(syntax.getName(), value);
    }

    public final int size() { 
	if ( _values == null)
	    return ( _value == null ? 0 : 1);
	return _values.size(); 
    }

    public final Object get(int index) {
	if ( _values == null) {
	    if (index == 0) {
		return _value;
	    } else {
		return null;
	    }
	}
	return _values.get(index);
    }

    /**
     * Return value as string. May be null.
     */
    public final String getAsString(int index) {
        Object val = get(index);
        if (val != null) {
            return val.toString();
        }
        return null;
    }

    public final void set(int index, Syntax syntax, Object value) {
        set(index, syntax.getName(), value);
    }

    /**
     * In single-value form, index 0 replaces _value but leaves _type unchanged, and the cast
     * requires a String. Any other index goes through add, which inserts. In vector form only the
     * value is replaced; the stored type at that index stays.
     */
    public final void set(int index, String type, Object value) {
	if ( _values == null) {
	    if (index == 0) {
		_value = (String) value;
	    } else {
		add(index, type, value);
	    }
	} else {
	    _values.setElementAt(value , index);
	}
    }

    public final Object[] toArray() {
	if ( _values == null ) {
	    if ( _value == null ) {
		return new Object[0];
	    }
	    Object[] ob = new Object[1];
	    ob[0] = _value;
	    return ob;
	}
	return _values.toArray();
    }

    public final void clear() {
	_type = null;
	_value = null;
	_types = null;
	_values = null;
    }

    /**
     * Returns true if this set contains the specified value.  
     */  
    public final boolean contains(Object elem) { 
	if ( _values != null ) { 
	    return _values.contains(elem); 
	}  
	else {
	    if ( _value == null ) {
		return false;
	    }
	    return _value.equals(elem);
	}
    } 

    /**
     *  Returns true if this set contains the specified value, 
     *  ignoring case.
     */  
    public final boolean containsIgnoreCase(Object elem) { 
        // Compares toString() of each stored value with elem.toString(), so a null elem throws
        // NullPointerException.
        boolean contains = false;

        // Convert the element to a String.
        String elemValue = elem.toString();

	if ( _values != null ) { 
            for (int i=0; !contains && (i<_values.size()); i++) {
                String value = _values.get(i).toString();
                if (value.equalsIgnoreCase(elemValue)) {
                    contains = true;
                }
            }
	}  
	else {
            // Check the single value.
	    if ( _value == null ) {
		return false;
	    }
	    else {
                contains = _value.equalsIgnoreCase(elemValue);
            }
	}

	return contains;
    } 


    public final Object getType(int index) {
	if ( _types == null) {
	    if (index == 0) {
		return _type;
	    } else {
		return null;
	    }
	}
	return _types.get(index);
    }

    /**
     * Get the types array.  Return null for unknown or null type.
     */
    public final Object[] typesToArray() {
	// Unlike toArray, which returns an empty array, this returns null when there is no lone type
	// and no vector.
	if ( _types == null ) {
	    if ( _type == null ) {
		return null;
	    }
	    Object[] ob = new Object[1];
	    ob[0] = _type;
	    return ob;
	}
	return _types.toArray();
    }

    /** Constructor helper method. 
     * @param e XML element
     * @throws GarrefenException
     */
    public final void parseXml(Element e)
        throws GarrefenException {

	// A null element adds nothing. The value attribute, when non-empty, is added first, then each
	// value child in document order. A GenericAttribute child is added only if the factory builds
	// a GenericAttribute; other child tags are ignored.
	if ( e != null ) {
            String val = XmlUtil.getAttribute(e, "value");
            String type = XmlUtil.getAttribute(e, "type");
	    addValue(type, val);

	    for (Node node = e.getFirstChild(); node != null;
		 node = node.getNextSibling()) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
		    Element child = (Element) node;
		    String tag = child.getTagName();
	
		    if (tag.equals("value")) {
                        type = XmlUtil.getAttribute( child, "type");
                        val = XmlUtil.getContent(child);
			addValue( type, val );
		    }
		    else if (tag.equals("GenericAttribute")) {
			Object o = XmlObjectFactory.create(child);
			if (o instanceof GenericAttribute) {
			    addValue( Syntax.GENERIC, o );
			}
		    }
		}
	    }
	}
    }

    public final String toXml( int depth ) {
	StringBuffer buf = new StringBuffer();
	toXml( buf, depth );
	return buf.toString();
    }

    /**
     * Writes nothing when there is a lone non-generic value, a one-element non-generic vector, or
     * no values, since addValueAttributes covers the single cases. Otherwise each value is written
     * in stored order.
     */
    public final void toXml( StringBuffer buf, int indent ) {
	if (_value != null && Syntax.GENERIC.equals(_type)) {
	    toXml(buf, indent, _type, _value);
        } else if ( _values != null && 
		    ( _values.size() > 1 || 
		      _types.contains(Syntax.GENERIC.getName()) ) ) {
	    Enumeration enm = _values.elements();
	    Enumeration enumTypes = _types.elements();
	    Object val;
	    String type;
	    while ( enm.hasMoreElements() ) {
		val = enm.nextElement();
		type = (String) enumTypes.nextElement();
		toXml(buf, indent, type, val);
	    }
	}
    }

    /**
     * Generic values are appended as their own XML. Other values become a value element whose type
     * attribute is omitted for a null or STRING type, with the text added through
     * XmlUtil.addContent. Values whose conversion yields null are dropped.
     */
    private void toXml(StringBuffer buf, int indent, String type, Object val) {
        if ( val != null ) {
	    String valAsString = getValueForXml(type, val, indent);

	    if (valAsString != null ) {
		if ( Syntax.GENERIC.equals(type) ) {
		    buf.append(valAsString);
		} else {
		    XmlUtil.addIndent(buf, indent);
		    buf.append("<value");

		    if ((type != null) && !(Syntax.STRING.equals(type))) {
			buf.append(" type='");
			buf.append(type);
			buf.append("'");
		    } 

		    buf.append(">");
		    XmlUtil.addContent(buf, valAsString);
		    buf.append("</value>\n");
		}
	    }
        }
    }

    private String getValueAsString(String type, Object val) {
	return getValueAsString(type, val, 0, true);
    }

    private String getValueForXml(String type, Object val, int indent) {
	return getValueAsString(type, val, indent, false);
    }

    /**
     * X509CERT values become the Base64 of the encoded certificate, or null after tracing on
     * failure. GENERIC values render their XML at the given indent, BINARY values use their
     * encoded string, and any other type uses toString. With a null type only a String passes
     * through; anything else yields null and a console message.
     */
    private String getValueAsString( String type, 
	    Object val, int indent, boolean noFormatting ) {

	String method = "getValueAsString";

	String valAsString = null;

	if (type != null) {
	    if ( Syntax.X509CERT.equals(type) ) {
		try {
		    byte[] bytes = ((Certificate)val).getEncoded();
		    valAsString = Base64.encode(bytes);
		} catch ( Exception e ) {
		    if ( TRACE.level1(method) ) {
			TRACE.info1(method, "Exception trying to retrieve " +
					    "certificate:");
			TRACE.caught1(method, e);
		    }
		}
	    } else if ( Syntax.GENERIC.equals(type) ) {
		StringBuffer b = new StringBuffer();
		((GenericAttribute) val).toXml(b, indent);

		valAsString = b.toString();

	    } else if ( Syntax.BINARY.equals(type)) {
		valAsString = ((Binary)val).toEncodedString();
	    } else {
		valAsString = val.toString();
	    }
	} else if (val instanceof String) {
	    valAsString = (String)val;
	} else {
	    System.out.println("Can't convert attribute value since " +
				    "type is null.");
	}

        return valAsString;
    }

    /**
     * Acts only when exactly one non-generic value exists, whether in _value or in a one-element
     * vector. The type attribute is added only when includeType is set and the type is neither
     * null nor STRING; a lone string "abc" therefore yields just a value attribute holding abc.
     */
    public final void addValueAttributes(StringBuffer buf, boolean includeType) {
	if ( (_value != null && !Syntax.GENERIC.equals(_type)) ||
	    ( _values != null && _values.size()==1 &&
	      _values.firstElement() != null &&
	      !Syntax.GENERIC.equals(_types.firstElement()) ) ) {

	    Object val = _value;
	    if ( val == null ) {
		val = _values.firstElement();
	    }

	    if ( val !=  null ) {
		String type = _type;
		if ( type == null && _types != null ) {
		    type = (String) _types.firstElement();
		}
		String valAsString = getValueAsString( type, val );
		if ( valAsString != null ) {
		    if ((type != null) && includeType && 
                        !(Syntax.STRING.equals(type))) {
			buf.append(" type='");
			buf.append(type);
			buf.append("'");
		    } 
		    XmlUtil.addAttribute(buf, "value", valAsString);
		}
	    }
	}
    }

    /**
     * Null or empty strings are dropped before conversion. Conversion uses the raw type name, and
     * storage uses the Syntax looked up from it.
     */
    private void addValue(String type, String val)
    throws GarrefenException {
        Syntax syntax = Syntax.findSyntax(type, true);

        if ( (val != null) && (val.length() > 0) ) {
            Object o = convertValue( type, val );
            addValue(syntax, o);
	}
    }

    /**
     * EncryptedData and Binary results are filed under ENCRYPTED and BINARY whatever syntax was
     * declared, so an UNENCRYPTED input ends up stored as ENCRYPTED.
     */
    private void addValue(Syntax syntax, Object o)
    throws GarrefenException {
	if (o != null) {
	    if (o instanceof EncryptedData) {
		add(Syntax.ENCRYPTED, o);
	    }
	    else if(o instanceof Binary) {
		add(Syntax.BINARY, o);
	    }
	    else {
                add(syntax, o);
	    }
	}
    }

    /**
     * INT uses new Integer, so non-numeric text such as "abc" throws NumberFormatException.
     * BOOLEAN uses Boolean.valueOf, so anything but "true" in any case gives false. UNENCRYPTED
     * wraps the plain text in EncryptedData, ENCRYPTED parses it, X509CERT decodes a certificate,
     * and BINARY builds a Binary. A null or other type keeps the string.
     */
    private Object convertValue( String type, String objAsString ) 
    throws GarrefenException {
	String method = "convertValue";

	Object val = objAsString;

	if ( type != null ) {
	    if (Syntax.INT.equals(type)) {
		val = new Integer( objAsString );
	    } else if ( Syntax.BOOLEAN.equals((type)) ) {
                val = Boolean.valueOf( objAsString );
	    } else if (Syntax.UNENCRYPTED.equals(type)) {
                val = new EncryptedData(objAsString);
	    } else if (Syntax.ENCRYPTED.equals(type)) {
	        try {
		    val = new EncryptedData();
		    ((EncryptedData)val).fromString(objAsString);
	        } catch( GarrefenException ex ) { 
		    TRACE.caught1( method, ex );
		    // On a parse failure the raw string is kept, and addValue stores it under the declared
		    // syntax.
		    val = objAsString;
	        }
	    } else if ( Syntax.X509CERT.equals(type) ) {
		val = null;
		byte[] bytes = Base64.decode(objAsString);
		try {
		    CertificateFactory cf =
			CertificateFactory.getInstance("X.509");

		    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		    // Empty decoded bytes, or a failure below, leave val null, so addValue stores nothing
		    // for this value.
		    if (bais.available() > 0)
			val = cf.generateCertificate(bais);

                } catch ( Exception e ) {
		    if ( TRACE.level1(method) ) {
			TRACE.info1(method, "Exception trying to retrieve " +
					    "certificate:");
			TRACE.caught1(method, e);
		    }
		}
	    } else if ( Syntax.BINARY.equals(type)) {
		val = new Binary(objAsString);
	    }
	}
	return val;
    }
}
