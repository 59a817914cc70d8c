package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is a wrapper class that contains a name/value pair 
 * of type Attribute
 */
public class WSAttribute extends AbstractXmlObject {
	
	public static final String code_id = "$Id: WSAttribute.java,v 1.13 2008/11/05 21:58:49 devuser Exp $";
	
	/**
     * Name of the XML element
     */
    public static final String ELEMENT = "Attribute";

    public String getElementName() {
        return ELEMENT;
    }

    /**
	 * this is the name of the attribute
	 */
	private String _name = null;

	/**
	 * this is a value list of the attribute values
	 */
	private AttributeValues _attrVal = null;

	/**
	 * this is the type of attribute
	 */
	private String _type = null;
	
	/**
	 * Indicates that the attribute should be treated 
	 * as an ordered list
	 */
	private boolean _isOrdered = false;
	
	/**
	 * Default Truncation String
	 */
	public static final String TRUNCATION_STRING = "...";
	
	/**
	 * Creates an empty, unnamed attribute
	 */
	public WSAttribute() {
		_attrVal = new AttributeValues(1);
	}

    /**
     * Constructs the attribute from a DOM element
     * 
     * @param e - DOM Element
     * @throws GarrefenException - if there is an error while 
     *                            parsing
     */
    public WSAttribute(Element e) 
    throws GarrefenException {
        _attrVal = new AttributeValues(1);
        parseXml(e);
    }
    
    /**
	 * This constructor will create an empty attribute
	 * @param name - the name of the attribute
	 */
	public WSAttribute(String name) {
		_name = name;
		_attrVal = new AttributeValues(1);
	}

	/**
	 * @param name The name of the attribute.
	 * @param attrVal - this is the value of the attribute
	 */
	public WSAttribute(String name, Object attrVal) {
		this(name, attrVal, (Syntax)null);
	}
	
	/**
	 * Infers the type when no syntax is given. For a List, it takes the first element that yields
	 * a syntax; otherwise it takes the value itself. An empty List or a null value leaves no
	 * values and a null type.
	 */
	public WSAttribute(String name, Object attrVal, Syntax syntax) {
		_name = name;
		_attrVal = new AttributeValues(1);
		
		// convert it to AttributeValues
		if (attrVal instanceof List) {
			List list = (List)attrVal;
			if (list.size() != 0) {
				// make an AttributeValues of the proper capacity based on the size 
				// of the list
				AttributeValues values = new AttributeValues(list.size());
				
				// try to get the syntax
				for (int i = 0; (i < list.size()) && (null == syntax); i++) {
					Object value = list.get(i);
					if (null == syntax && value != null) {
						syntax = Syntax.getSyntaxOfObject(value);
					}
				}
					
				boolean coerce = false;
					
				// No element yielded a syntax, for example when all elements are null. Fall back
				// to STRING and convert each non-null element with toString so the stored values
				// match the declared type. Null elements stay null.
				if (syntax == null) {
					syntax = Syntax.STRING;
					coerce = true;
				}
				_type = syntax.getName();
				
				// copy the list into an AttributeValues
				for (int i = 0; i < list.size(); i++) {
					Object value = list.get(i);
					if (coerce && value != null) {
						value = value.toString();
					}
					values.add(_type, value);
				}
					
				_attrVal = values;
			}
		}
		else if (attrVal != null) {
			if (null == syntax) { // get the syntax if not passed
				syntax = Syntax.getSyntaxOfObject(attrVal);
			}
			// Same fallback as for a List: an object with no known syntax is stored as its
			// toString under STRING.
			if (null == syntax) {
				syntax = Syntax.STRING;
				attrVal = attrVal.toString();
			}
			_type = syntax.getName();
			_attrVal = new AttributeValues(1);
			_attrVal.add(_type, attrVal);
		}
	}
	
	 /**
     * Construct a new WSAttribute.
     * 
     * @param value  the attribute values
     * @param name   the attribute name
     * @param syntax the attribute syntax
     * @see          AttributeValues
     * @see          Syntax 
     */
    public WSAttribute(AttributeValues value, String name, Syntax syntax) {
    	this(value, name, syntax.getName());
    }
    
    /**
     * Construct a new WSAttribute.
     * 
     * @param value the attribute values
     * @param name  the attribute name
     * @param type  the attribute type
     * 
     * @see AttributeValues
     */
	public WSAttribute(AttributeValues value, String name, String type) {
    	_name = name;
    	// The passed AttributeValues is stored by reference, not copied. Later changes through
    	// either holder are visible to both.
    	_attrVal = value;
    	_type = type;
    }

	/**
	 * @param name the attribute name
	 * @param attrVal the attribute value
	 * @param type the name of the attribute syntax
	 */
	public WSAttribute(String name, Object attrVal, String type) {
		// If findSyntax yields null, the three-argument constructor infers the syntax from the
		// value.
		this(name, attrVal, Syntax.findSyntax(type));
	}
		
	/**
	 * Create a WSAttribute with a value equal to the passed value
	 * of the passed argument.
	 * 
	 * @param attribute attribute which will be used to define the name
	 *                  and type of the WSAttribute
	 * @param attrVal attribute value
	 * @see Attribute
	 */
	public WSAttribute(Attribute attribute, Object attrVal) {
		// this(attribute) sets _type first, so the value is added under the attribute's declared
		// type. Unlike the Collection constructor, a null value is added here too.
		this(attribute);
		_attrVal = new AttributeValues(1);
		_attrVal.add(_type, attrVal);
	}
	
	/**
	 * Create a WSAttribute with the AttributeValue values from
	 * the passed in AttributeValues object.
	 * 
	 * @param attribute attribute which will be used to define the name
	 *                  and type of the WSAttribute
	 * @param value AttributeValues values that will be used to
	 *              set values
	 * @see Attribute
	 * @see AttributeValues
	 */
	public WSAttribute(Attribute attribute, AttributeValues value) {
		// Stored by reference, as in the constructor taking AttributeValues, name and type.
		this(attribute);
		_attrVal = value;	
	}
	
	/**
	 * Create a WSAttribute with the non-null values from
	 * the passed in Collection object.
	 * 
	 * @param attribute attribute which will be used to define the name
	 *                  and type of the WSAttribute
	 * @param values values that will be used to
	 *              set values
	 * @see Attribute
	 * @see Collection
	 */	
	public WSAttribute(Attribute attribute, Collection values) {
		this(attribute);
		
		// A null collection gives an attribute with no values, and null elements are skipped. The
		// list can therefore be shorter than the collection.
		if (values != null) {
		    for (Object value : values) {
		        if (value != null) {					
					_attrVal.add(_type, value);
				}		        
		    }
		}		
	}
	
	public WSAttribute(Attribute attribute) {
		_name = attribute.getName();
		_type = attribute.getAttributeType();
		_attrVal = new AttributeValues(1);
	}
		
	/**
	 * Copy constructor
	 *  
	 * @param src
	 */
	public WSAttribute(WSAttribute src) {
		// The value list is new, so adding or removing values here does not touch src. The value
		// objects themselves are shared.
		_name = src.getName();
		_type = src.getType();
		_attrVal = new AttributeValues();
		AttributeValues srcvals = src.getAttrValues();
		if ( srcvals != null ) {
                    for(int i=0; i<srcvals.size(); i++) {
                        _attrVal.add(src.getType(),srcvals.get(i));
                    }
		}
	}
	
	/**
	 * Checks to see if the value of attribute contains
	 * the attrVal (uses : AttributeValues.contains(Object))
	 * 
	 * @param attrVal The object to see if it is contained
	 * @return true if the attrVal is contained
	 */
	public boolean contains(Object attrVal) {
		
		boolean bContains = false;
		if (_attrVal.contains(attrVal)) {
			bContains = true;
		}
		return bContains;		
	}
	
	/**
     * Checks to see if the value of attribute contains
     * the attrVal (uses : AttributeValues.containsIgnoreCase(Object))
     * 
     * @param attrVal The object to see if it is contained
     * @return true if attrVal is contained
     * @see AttributeValues#containsIgnoreCase(Object)
     */
    public boolean containsIgnoreCase(Object attrVal) {
        
        boolean bContains = false;
        if (_attrVal != null) {
            bContains = _attrVal.containsIgnoreCase(attrVal);
        }
        return bContains;       
    }
    
	/**
     * Puts the attrVal in Attribute.
     * If the attribute is present within WSAttribute (checks case insensitively) then
     * the new value is not added and false is returned.
     * 
     * @param attrVal value that will be put into the AttributeValues
     * @return true - the attribute was added
     * @return false - the attribute is already present (this uses case insensitive check)
     */
	public boolean put(Object attrVal) {
		
		// Duplicates are rejected ignoring case, unlike add(), which compares case-sensitively.
		boolean bAddVal = true;
		
		// if the arrtVal is already there
		// do not take any action and return false
	    if (containsIgnoreCase(attrVal)) {
			return false;
		}
        
        // The first String value fixes an unset type to STRING. Any other value is added under a
        // null type and leaves it unset.
        if ((_type == null) && (attrVal instanceof String)) {
            _type = Syntax.STRING.getName();
        }
        
        // add the attrVal to the AttributeValues list
        _attrVal.add(_type, attrVal);
        
		return bAddVal;
	}
	
	/**
	 * Adds the attrVal to the Attribute. If the attribute is not an ordered list and
	 * the value is already present, the new value is not added and false is returned.
	 * @param attrVal attrVal value that will be put into the AttributeValues
	 * @return true - the attribute was added
	 * @return false - the attribute is already present and is not an OrderedList
	 */
	public boolean add(Object attrVal) {
		
		boolean bAddVal = true;
		
		// if attribute is not OrderedList return false
		if (!_isOrdered) {
			if (this.contains(attrVal)) {
				return false;	
			}
		}
		
		 if ((_type == null) && (attrVal instanceof String)) {
	            _type = Syntax.STRING.getName();
	     }
				
		_attrVal.add(_type, attrVal);
		return bAddVal;
	}
		
	/**
	 * Attempts to add the attrVal to the Attribute only if the value is not already present
	 * (unless the attribute is an ordered list) and the limit has not already been reached.
	 * If the limit has been reached, the truncation string is added to the list of values
	 * instead of attrVal.
	 * <br><br>
	 * If the limit has already been exceeded, false is returned.  This is because, assuming that the attribute
	 * contains a truncation string, it is impossible to determine whether the attribute has reached
	 * or exceeded the limit.
	 * 
	 * @param attrVal attrVal value that will be put into the AttributeValues
	 * @param limit the maximum number of allowed values where size of AttributeValues must be less than the limit
	 * @param truncationString the String that is to be added if the AttributeValues size reaches the limit
	 * 
	 * @return true - the attribute was added
	 * @return false - the attribute was not added
	 */
	public boolean add(Object attrVal, int limit, String truncationString) {
		
		// With limit 3, calls at sizes 0, 1 and 2 add the value. The call at size 3 appends the
		// truncation string, giving size 4, and returns false. Every later call sees 4 > 3 and
		// returns false.
		boolean bAddVal = true;
		
		// if attribute is not OrderedList return false
		if (!_isOrdered) {
			// The duplicate check comes before the limit checks, so a duplicate returns false
			// without triggering truncation.
			if (this.contains(attrVal)) {
				return false;
			}
		}
		
		if ((_type == null) && (attrVal instanceof String)) {
			_type = Syntax.STRING.getName();
		}
		
		// the truncation string has already been added, we can't exceed the limit
		if (_attrVal.size() > limit) {
			return false;
		}
		
		// adding more elements would put the size over the limit
		// put in a truncation string instead
		else if (_attrVal.size() == limit) {
			if (truncationString == null) {
				truncationString = TRUNCATION_STRING;
			}
			// The marker is always stored under STRING, whatever type the attribute has.
			_attrVal.add(Syntax.STRING.getName(), truncationString);
			
			return false;
		}		
		else {
			_attrVal.add(_type, attrVal);
		}
		
		return bAddVal;
	}
	
	/**
	 * Uses {@link WSAttribute#TRUNCATION_STRING} for the truncation String.
	 * @see #truncate(int, String)
	 */
	public int truncate(int limit) {
		return truncate(limit, TRUNCATION_STRING);
	}
	
	/**
	 * Removes values from the WSAttribute in excess of a predetermined limit and
	 * replaces the series of values exceeding the limit with the String truncationString.
	 * 
	 * @param limit the maximum number of allowed values where size of AttributeValues must be less than the limit
	 * @param truncationString the String that is to be added if the AttributeValues size reaches the limit
	 * 
	 * @return the number of removed elements
	 */
	public int truncate(int limit, String truncationString) {
		// With 5 values and limit 3, the first 3 are kept with their own types, the truncation
		// string is appended and 2 is returned. With size at or below the limit, nothing changes
		// and 0 is returned.
		int numRemoved = 0;
		
		if (truncationString == null) {
			truncationString = TRUNCATION_STRING;
		}
		
		// verify that truncation needs to occur
	    if ( _attrVal.size() > limit ) {
	    	AttributeValues truncatedVal = new AttributeValues();
		    
		    // copy the elements up to the limit
		    for (int i = 0; i < limit; i++) {
		    	 truncatedVal.add((String)_attrVal.getType(i), _attrVal.get(i));
		    }
		    
		    // add in the truncation string	
		    truncatedVal.add(Syntax.STRING, truncationString);
		    
		    // The count does not include the appended marker. The new list holds limit + 1 values.
		    numRemoved = _attrVal.size() - limit;
		    
		    // update the original vector
		    _attrVal = truncatedVal;
		}
	    
	    return numRemoved;
	}
	
	/**
	 * Set the att value inside the attribute.  If there is already 
	 * a value in that position it is over written.
	 * 
	 * @param n 
	 * @param attrVal
	 */
	public void setValue(int n, Object attrVal) {
		// The value is stored under the attribute's type, not the type of the value already at n.
		_attrVal.set(n, _type, attrVal);
	}
	
	/**
	 * Clears the attribute and sets the value of the attribute to attrVal.
	 * 
	 * @param attrVal
	 */
	public void setValue(Object attrVal) {
		// Unlike add() and put(), this does not set a null type from a String value.
		clear();
		_attrVal.add(_type, attrVal);
	}
	
	
	/**
	 * Clears the attribute and sets the the values of the attribute to
	 * the array of Objects which is passed in.
	 * 
	 * @param attrVals The Object array of values that the attribute is to be set with
	 */
	public void setValues(Object[] attrVals) {
		
		// Values are added as given, including nulls and duplicates, all under the current type. A
		// null array just empties the attribute.
		clear();
		if (attrVals != null) {
		    for (int i = 0; i < attrVals.length; i++) {
		        _attrVal.add(_type, attrVals[i]);
		    }
		}
	}

	/**
	 * Clears the attribute and sets the the values of the attribute to
	 * the list of Objects which is passed in.
	 * 
	 * @param attrVals The List of values that the attribute is to be set with
	 */
	public void setValues(List attrVals) {
	    
	    // Same rules as the array form: no duplicate or null filtering, and the type is left as
	    // is.
	    clear();
	    if (attrVals != null &&  attrVals.size() > 0 ) {
	        for( int i=0; i< attrVals.size(); i++ ) {
	            _attrVal.add(_type, attrVals.get(i) );
	        }
	    }
	}

	
	/**
	 * Clears the values of the attribute
	 */
	public void clear() {
		_attrVal.clear();
	}
	
	/**
	 * Gets the tag of this attribute - or the name.
	 * @see #getName()
	 */
	public String getID() {
		return _name;
	}

	/**
	 * Gets the name of this attribute.
	 */
	public String getName() {
		return getID();
	}
	
	/**
	 * @return number of values in attribute
	 */
	public int size() {
		if (_attrVal != null) {
			return _attrVal.size();
		}
		else {
			return 0;
		}
		
	}

	/** 
	 * @return the first value, or null if there are no values
	 * @see #getValue()
	 */
	public Object get() {
		// Returns null both when there are no values and when the first value is null.
		if (_attrVal.size() > 0) {
			return _attrVal.get(0);
		}
		return null;
	}

	/**
	 * If this attribute has values, this method will return the
	 * first or only value from the value search.
	 * @return Object value provided
	 */
	public Object getValue() {
		return get();
	}
	
	/** 
	 * @param n
	 * @return the nth value
	 * @see #getValue(int)
	 */
	public Object get(int n) {
		return _attrVal.get(n);
	}
	
	/**
	 * Gets the nth value of the attribute.
	 * @return object value
	 */
	public Object getValue(int n) {
		return get(n);
	}

	/**
	 * Get All Values of Attribute
	 * @return Array of the attributes values
	 */	
	public Object[] getAll() {
		return _attrVal.toArray();
	}

	/**
	 * Does this attribute have multiple values
	 *
	 * @return boolean - If it is multivalued - return true
	 */
	public boolean getMultiValued() {
		if ( _attrVal != null ) {
			// True only for two or more values. A missing value list counts as not multi-valued.
			if ( _attrVal.size() > 1 )
				return true;
		}
		return false;
	}

	/**
	 * If this attribute has values, this method will return the
	 * first or only value from the value search as a String.
	 * @return String represenation of the first value or null if the
	 *         returned object is null or doesn't have a String representation
	 * @see #getValue()
	 */
	public String getValueAsString() {
		if (_attrVal.size() > 0) {
			return _attrVal.getAsString(0);
		} else {
			return null;
		}
	}

	/**
	 * If this attribute has values, this method will return the
	 * corresponding value from the value search as a String.
	 * @param n zero-based index for attribute value
	 * @return String represenation of the value or null if the
	 *         returned object is null or doesn't have a String representation
	 * @see #getValue()
	 */
	public String getValueAsString(int n) {
		return _attrVal.getAsString(n);
	}
	
	public AttributeValues getAttrValues() {
		return _attrVal;
	}
	
	// returns the XML representation
	 public String toString()
	    {
	        StringBuffer buf = new StringBuffer();
	        toXml(buf);
	        return buf.toString();
	    }
	
	public boolean isOrdered() {
		return _isOrdered;
	}
    
    public void setIsOrdered( boolean ord ) {
        this._isOrdered = ord;
    }

	/**
	 * 
	 * @return The type of the attribute - see Syntax
	 */
	public String getType()
	{
		return _type;
	}
	
	/**
	 * Returns a Syntax object representing the type of this WSAttribute
	 * @return the Syntax found for the type
	 */
	public Syntax getSyntax()
	{
		return Syntax.findSyntax(_type);
	}
	
	/**
	 * Sets the attribute type
         * 
         * @param type String representation of the type
	 */
    public void setType(String type) {
        _type = type;
    }

	/**
     * Sets the attribute name
     * 
     * @param name String representation of the name
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Sets the attribute syntax
     * 
     * @param syntax Attribute syntax to set
     */
    public void setSyntax(Syntax syntax) {
        _type = syntax.getName();
    }

	
	/**
	 * Normalizes the attribute value to be a single value or a collection
	 * of multiple values.  If the attribute has a single value
	 * a that value is returned, if it has multiple values, a collection of the those
	 * values is returned, otherwise if there are no values null is returned
	 */
	public Object getStandardValue()
	{
		
		// A single null value also gives null, so the result does not tell an empty attribute from
		// one holding null. For several values, a new ArrayList is built, so changing it leaves
		// the attribute alone.
		Object value = null;
		AttributeValues values = getAttrValues();
		if ( values != null ) {
			int nvals = values.size();
			if ( nvals == 1 ) {
				value = getValue();
			} else if ( nvals > 1 ) {
				List list = new ArrayList();
				for(int j=0; j<nvals; j++) {
					list.add(getValue(j));
				}
				value = list;
			}
		}
		
		return value;
	}
	
	/**
	 * Returns XML representation of attibute
	 * 
	 * @see #toXml(StringBuffer)
	 */
	public String toXml() {
        StringBuffer buf = new StringBuffer();
        toXml(buf);
        return buf.toString();
    }
	
	 /**
     * Return an xml representation of the AttributeValues
     * within the buffer object with the specified indent
     * 
     * @param buf Destination StringBuffer object into which the 
     *            the XML representation will be appended
     * @param indent Indent level to use while creating XML.
     */
    public void toXml(StringBuffer buf, int indent) {
        // An attribute with a null or empty name writes nothing at all. It silently drops out of
        // any enclosing XML.
        if (_name != null && _name.length() > 0 ) {
        	XmlUtil.addOpenStartTag(buf, indent, ELEMENT);
        	XmlUtil.addAttribute(buf, "name", _name);
        	
        	String type = _type;
			// Only the XML defaults a missing type to "string". _type itself stays null.
			if( type == null ) {
				type = "string";
			}
            XmlUtil.addAttribute(buf, "type", type);
            XmlUtil.addAttribute(buf, "ordered", _isOrdered);
            // The length is taken before addValueAttributes so the code can tell whether that call
            // appended anything.
            int bufLength = buf.length();
            _attrVal.addValueAttributes(buf, false);
            // If exactly one value and addValueAttributes appended text, the start tag is
            // self-closed. Otherwise the values are written as child elements and a matching end
            // tag is added.
            if ((_attrVal.size() == 1) && (buf.length() != bufLength)) {
                buf.append("/>\n");
            }
            else {
                buf.append(">\n");
                _attrVal.toXml(buf, indent + 4);
                XmlUtil.addEndTag(buf, indent, ELEMENT);
            }
        }
    }

    /**
     * Returns XML representation of attribute within a StringBuffer
     * with an indentation of 2 spaces
     * 
     * @param buf StringBuffer that will be appended with the XML representation
     */
    public void toXml(StringBuffer buf) {
        toXml(buf, 2);
    }

    /**
     * Parse the resource attributes from an XML string.
     * 
     * @param xml The XML string to parse.
     */
    public void parseXml(String xml)
        throws GarrefenException
    {
        // A null string is ignored. XML with no Attribute element leaves this object unchanged
        // without an error.
        if (xml != null) {
            try {
                XmlUtil xu = XmlUtil.getDefault(); 
                Document d = xu.parseString(xml);
                Element e = XmlUtil.findElement(d, ELEMENT);
                if (e != null) {
                    parseXml(e);
                }
            } catch (Exception e) {
                // Every failure, including a GarrefenException from parsing, is wrapped into one
                // with this message.
                throw new GarrefenException("Error deserializing Attribute", e);
            }
        }
    }

    /**
     * Parse the Attribute XML element
     * 
     * @param e XML element to parse
     * @throws GarrefenException if there is an error while parsing
     */
    public void parseXml(Element e) throws GarrefenException {
        // Name, type and ordered flag are overwritten, but values are appended to those already
        // present. Calling this on a populated attribute therefore accumulates values.
        setName(Attribute.getAttribute(e, Attribute.NAME));
        setType(Attribute.getAttribute(e, Attribute.TYPE));
        setIsOrdered(Attribute.getBooleanAttribute(e, Attribute.IS_ORDERED));
        _attrVal.parseXml(e);
    }

 public static void main(String[] args) {   
    
    // Self-check: the value is added in lower case and must still be found when asked for in upper
    // case.
    WSAttribute resourceAcctIds = new WSAttribute(Attribute.RESOURCE_ACCOUNT_IDS);
    resourceAcctIds.add("br549");
    
    if(!resourceAcctIds.containsIgnoreCase("BR549"))
    	System.out.println("ERROR!!!");
    else
    	System.out.println("CORRECT.");
	 	  
 } 
}
