/*
 * Models one attribute of a resource account: its name, syntax, map name and type, flags, values,
 * views and an optional link to an AttributeDefinition. Name, syntax, multi and ordered are read
 * through that definition whenever it is resolved, and the stored ObjectRef is resolved lazily
 * through the parent object. Getters only trace a failed resolution, while getAttributeDefinition
 * and prepareForSerialization throw it. toXml writes the state as an AccountAttributeType element
 * that parseXml reads back, and getAttributeValues answers single attribute queries by name. The
 * parent should be set before the reference so that resolution can succeed.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Node;

/**
 * The AccountAttributeType class is a class that represents a resource account attribute type
 * concept in the Resources model.
 *
  */
public class AccountAttributeType implements AttributeBag, Comparable
{
    public static final String code_id = "$Id: AccountAttributeType.java,v 1.12 2009/03/06 20:03:17 devuser Exp $";

    private static final String CLASS = "com.garrefen.object.AccountAttributeType";
    /**
     * Trace channel keyed by the class name; the getters log unresolvable definitions here at
     * info4 level rather than failing.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Schema object class name looked up in getAttributeValues to answer the primary object class
     * and object class queries.
     */
    public final static String ACCOUNT_ATTRIBUTE_TYPE = "AccountAttributeType";

    /**
     * Zero means no id yet; parseXml then asks the parent Resource for the next id, and leaves
     * this value alone if that also yields zero.
     */
    private int _id = 0;
    public int getId() { return _id; }
    /**
     * Private, so after construction the id changes only through parseXml.
     */
    private void setId(int id) { _id = id; }

    private String _name = null;
    /**
     * Cached syntax; getSyntax replaces it with the definition's syntax when one is resolved, and
     * falls back to STRING whenever it ends up null.
     */
    private Syntax _syntax = Syntax.STRING;
    private String _mapName = null;
    private String _mapType = null;
    private boolean _required = false;
    private boolean _auditable = false;
    /**
     * Reference written and read inside a ValidationPolicy element; nothing else in this class
     * uses it.
     */
    private ObjectRef _validationPolicy = null;
    /**
     * Reference to the AttributeDefinition; it is resolved on demand into _attrDef and written to
     * XML even when it was never resolved.
     */
    private ObjectRef _attrDefRef = null;
    /**
     * Resolved definition; once set it takes precedence over _name, _syntax, _multi and _ordered,
     * which are overwritten from it on each read.
     */
    private AttributeDefinition _attrDef = null;
    /**
     * Holds the values; getValue reads index 0 and setValue(null) clears them.
     */
    private AttributeValues _values = new AttributeValues();

    /**
     * Local copies for multi and ordered are overwritten by the definition in isMulti and
     * isOrdered; the other three flags are held only here.
     */
    private boolean _multi;
    private boolean _ordered;
    private boolean _readOnly;
    private boolean _writeOnly;
    private boolean _visualize;

    /**
     * List of view objects, serialized through XmlObjectFactory inside a Views element; null means
     * the element is omitted.
     */
    private List _views;

    public void setMulti( boolean b )
    {
        // Kept only until a definition resolves; isMulti then returns the definition's value
        // instead.
        _multi = b;
    }

    public void setOrdered( boolean b )
    {
        // Likewise replaced by the definition's ordering in isOrdered once one resolves.
        _ordered = b;
    }

    public void setReadOnly( boolean b )
    {
        _readOnly = b;
    }

    public void setWriteOnly( boolean b )
    {
        _writeOnly = b;
    }

    public void setVisualize( boolean b )
    {
        _visualize = b;
    }

    public void setViews( List views )
    {
        // Stores the list as given; toXml iterates it by index.
        _views = views;
    }

    /**
     * Owner of this attribute; it is needed to resolve the definition reference, it must have a
     * cache for resolution to be attempted, and in parseXml it must be a Resource for id
     * allocation.
     */
    private PersistentObject _parent = null;
    public PersistentObject getParent() { return _parent; }
    public void setParent(PersistentObject parent) { _parent = parent; }

    //--------------------------------------------------------------------------
    //
    // XML Tags
    //
    //--------------------------------------------------------------------------

    public static final String EL_VIEWS = "Views";
    public static final String ATT_ID = "id";
    public static final String ATT_MULTI = "multi";
    public static final String ATT_ORDERED = "ordered";
    public static final String ATT_READONLY = "readOnly";
    public static final String ATT_WRITEONLY = "writeOnly";
    public static final String ATT_VISUALIZE = "visualize";

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    
    public AccountAttributeType(PersistentObject parent)
    {
        // Only the parent is set; no definition is linked, so the getters return the local fields.
        _parent = parent;
    }

    public AccountAttributeType()
    {
    }

    public AccountAttributeType(PersistentObject parent, ObjectRef attrDefRef,
                                String mapName, String mapType,
                                boolean required)
    {
        // The parent must be set first because setAttributeDefinitionRef resolves immediately
        // through it; without a parent the resolution yields null, which clears the reference
        // again.
        setParent(parent);
        setAttributeDefinitionRef(attrDefRef);
        // Use name of the attribute definition
        if (attrDefRef != null) {
            // Overwrites any name copied from a resolved definition with the reference's own name;
            // getName still prefers the definition when it is set.
            setName(attrDefRef.getName());
        }

        setMapName(mapName);
        setMapType(mapType);
        setRequired(required);
    }


    //--------------------------------------------------------------------------
    //
    // Overrides
    //
    //--------------------------------------------------------------------------

    /** 
     * Return a String representation of the object.
     */
    public String toString()
    {
        // Name and map name are joined with an arrow, e.g. "email->mail"; getName may trigger
        // definition resolution. compareTo uses this text when the other object is of another
        // type.
        StringBuffer sb = new StringBuffer();
        sb.append(getName());
        sb.append("->");
        sb.append(getMapName());

        return sb.toString();
    }

    //--------------------------------------------------------------------------
    //
    // AttributeBag
    //
    //--------------------------------------------------------------------------

    /**
     * @see com.garrefen.object.AttributeBag#getName()
     */
    public String getName() {
        final String METHOD = "getName()";
    	// Attempts a lazy resolution; a failure yields only a message, so the method still returns
    	// the cached name.
    	String msg = checkAttributeDefinition();
    	if (msg != null) {
    		TRACE.info4(METHOD, msg);
    	}
    	if (_attrDef != null) {
    		// The definition's name wins and is cached back into _name for later reads.
    		_name = _attrDef.getName();
    	}
    	return _name;
    }

    /**
     * @see com.garrefen.object.AttributeBag#getSyntax()
     */
    public Syntax getSyntax() {
        final String METHOD = "getSyntax()";
    	String msg = checkAttributeDefinition();
    	if (msg != null) {
    		TRACE.info4(METHOD, msg);
    	}
    	if (_attrDef != null) {
    		_syntax = _attrDef.getSyntax();
    	}
        // A definition without a syntax, or an earlier setSyntax(null), still yields STRING here,
        // so callers such as getAttrType can dereference the result.
        if (_syntax == null) {
            _syntax = Syntax.STRING;
        }
    	return _syntax;
    }

    /**
     * Return the name of the syntax.
     * @see #getSyntax() 
     */
    public String getAttrType()
    {
        // getSyntax never returns null, so this works even when no syntax was ever set; the result
        // is then the STRING syntax's name.
        return getSyntax().getName();
    }

    /**
     * @see com.garrefen.object.AttributeBag#isOrdered()
     */
    public boolean isOrdered() {
        final String METHOD = "isOrdered()";
    	String msg = checkAttributeDefinition();
    	if (msg != null) {
    		TRACE.info4(METHOD, msg);
    	}
    	if (_attrDef != null) {
    		// The definition's ordering replaces the local flag set by setOrdered or parseXml.
    		_ordered = _attrDef.getIsOrdered();
     	}
    	return _ordered;
    }

    /**
     * @see com.garrefen.object.AttributeBag#isMulti()
     */
    public boolean isMulti() {
        final String METHOD = "isMulti()";
    	String msg = checkAttributeDefinition();
    	if (msg != null) {
    		TRACE.info4(METHOD, msg);
    	}
    	if (_attrDef != null) {
    		// The definition's multi-valued setting replaces the local flag.
    		_multi = _attrDef.getMultiValued();
     	}
    	return _multi;
    }

    /**
     * @see com.garrefen.object.AttributeBag#getValue()
     */
    public Object getValue() {
        // Only the first value is returned, even for multi-valued attributes; the result is null
        // when there are no values.
        if (_values.size() > 0) {
            return _values.get(0);
        }
        return null;
    }

    /**
     * @see com.garrefen.object.AttributeBag#getAllValues()
     */
    public Object[] getAllValues() {

        return _values.toArray();
    }

    /**
     * @see com.garrefen.object.AttributeBag#getAttrValues()
     */
    public AttributeValues getAttrValues()
    {
        return _values;
    }

    //--------------------------------------------------------------------------
    //
    // Public API
    //
    //--------------------------------------------------------------------------

    /**
     * Return the map name of the account attribute.
     * @return map name of the account attribute.
     */
    public String getMapName() { return _mapName; }

    /**
     * Return the account mapType
     */
    public String getMapType() { return _mapType; }

    /**
     * Gets whether the account attribute is required on the account.
     * @return True if required, false otherwise
     */
    public boolean getRequired() { return _required; }

    /**
     * Get whether the account attribute is required on the account.
     * @return True if required, false otherwise
     */
    public boolean isRequired() { return _required; }

    /**
     * Gets whether this attribute is auditable.
     *
     * @return whether this attribute is auditable.
     */
    public boolean isAuditable() { return _auditable; }

    /**
     * Get whether the account attribute is readonly.
     */
    public boolean isReadOnly()
    {
        return _readOnly;
    }

    /**
     * Get whether the account attribute is writeonly.
     */
    public boolean isWriteOnly()
    {
        return _writeOnly;
    }

    /**
     * Get whether the account attribute is marked visualize.
     */
    public boolean visualize()
    {
        return _visualize;
    }

    /**
     * Get the list of views.
     */
    public List getViews()
    {
        return _views;
    }

    /**
     * Same as {@link #isOrdered()}.
     */
    public boolean getIsOrdered()
    {
        // Delegates so that the definition's ordering is honoured here too.
        return isOrdered();
    }

	/**
	 * Resolves only when no definition is cached but a reference exists. It returns null both when
	 * nothing needs doing and on success, and otherwise returns a message saying why resolution
	 * was skipped or failed; callers decide whether to trace or throw it.
	 */
	private String checkAttributeDefinition() {
		String msg = null;
		if ((_attrDef == null) && (_attrDefRef != null)) {
	    	if (_parent == null) {
	    		msg = "AccountAttributeType object has no parent, cannot resolve AttributeDefinition reference.";
	    	} else if (_parent.getCache() == null) {
				msg = "AccountAttributeType object parent has no cache, cannot resolve AttributeDefinition reference.";
			} else {
				// Throwable is caught, so a resolve failure or an object of another type
				// (ClassCastException) becomes a message. If resolve returns null, _attrDef stays
				// null and no message is produced, so the next call tries again.
				try {
					_attrDef = (AttributeDefinition) resolve(_attrDefRef);
				} catch (Throwable th) {
					msg = "Error resolving AttributeDefinition reference: " + th;
				}
			}
		}
		return msg;
	}

    private PersistentObject resolve(ObjectRef ref) throws GarrefenException {
        PersistentObject po = null;
        // Without a parent the result is null rather than an exception.
        if (_parent != null) {
        	po = _parent.resolve(ref);
        }
    	return po;
	}

	/**
	 * Turns a resolution message into an exception; it does nothing when a definition is already
	 * cached.
	 */
	private void confirmAttributeDefinition() throws GarrefenException {
		if (_attrDef == null) {
	    	String msg = checkAttributeDefinition();
	    	if (msg != null) {
	    		throw new GarrefenException(msg);
	    	}
		}
	}
    /**
     * Get the attribute definition for this account attribute
     * @return attribute definition for this account attribute
     * @throws GarrefenException
     */
    public AttributeDefinition getAttributeDefinition() throws GarrefenException
    {
        // The result is null when no reference was ever set, since then there is nothing to
        // resolve.
        confirmAttributeDefinition();
    	return _attrDef;
    }

    /**
     * Get the object reference to the attribute definition for this account
     * attribute.
     */
    public ObjectRef getAttributeDefinitionRef()
    {
    	return _attrDefRef;
    }

    /**
     * Sets the name of the account attribute.
     */
    public void setName(String name) { this._name = name; }

    /**
     * Sets the syntax of this attribute.
     */
    public void setSyntax(Syntax syntax) { this._syntax = syntax; }

    /**
     * Sets the syntax of this attribute by syntax name.
     * @see #setSyntax(Syntax)
     */
    public void setSyntax(String syntaxName) {
    	final String METHOD = "setSyntax(String)";
    	if (syntaxName != null) {
	    	// An unknown name keeps the current syntax and is only traced; a null name skips the
	    	// lookup entirely.
	    	Syntax s = Syntax.findSyntax(syntaxName);
	    	if (s != null) {
	    		_syntax = s;
	    	} else {
				TRACE.info1(METHOD, "No syntax with name '" + syntaxName + "'");
	    	}
    	}
		// Covers a null stored earlier through setSyntax(Syntax), so the field leaves this method
		// non-null.
		if (_syntax == null) {
			_syntax = Syntax.STRING;
		}
	}

    /**
     * Sets the syntax of this attribute by syntax name.
     * @see #setSyntax(String)
     */
    public void setAttrType(String attrType)
    {
        setSyntax(attrType);
    }

    /**
     * Sets the actual data of this resource account attribute.
     */
    public void setValue(Object value) throws GarrefenException
    {
        // A null value clears every stored value rather than adding a null entry.
        if (value == null) {
            _values.clear();
        } else {
            // Uses the definition's syntax when one is set, else its own; a failed resolution is
            // thrown as GarrefenException.
            AttributeDefinition attrDef = getAttributeDefinition();
            Syntax syntax = (attrDef != null) ? attrDef.getSyntax() : getSyntax();
            _values.add(syntax, value);
        }
    }

    /**
     * Sets the actual data of this resource account attribute.
     *
     * @param type Actual type of the value.
     */
    public void setValue(Object value, String type) throws GarrefenException
    {
        // Same null handling as setValue(Object); non-null values are typed by the given name, and
        // the definition is not consulted.
        if (value == null) {
            _values.clear();
        } else {
            _values.add(type, value);
        }
    }

    /**
     * Sets the map name to be mapped on this resource account attribute.
     */
    public void setMapName(String mapName) { this._mapName = mapName; }

    /**
     * Sets the map type of this attribute.
     */
    public void setMapType(String mapType) { this._mapType = mapType; }

    /**
     * Sets whether this attribute is required.
     */
    public void setRequired(boolean required) { this._required = required; }

    /**
     * Sets whether this attribute is audited.
     */
    public void setIsAuditable(boolean auditable) { this._auditable = auditable; }

    /**
     * Set the attribute definition related to this account attribute.
     */
    public void setAttributeDefinition(AttributeDefinition attrDef)
    {
    	_attrDef = attrDef;
        // Copies name, syntax, multi and ordered so they match the definition; passing null drops
        // the reference too but keeps the values already copied.
        if (_attrDef != null) {
            _name = _attrDef.getName();
            _syntax = _attrDef.getSyntax();
            _multi = _attrDef.getMultiValued();
            _ordered = _attrDef.getIsOrdered();
            // Setup matching ObjectRef
            _attrDefRef = ObjectRef.create(_attrDef);
        } else {
        	_attrDefRef = null;
        }
    }

    /**
     * Set the attribute definition reference related to this account attribute.
     */
    public void setAttributeDefinitionRef(ObjectRef ref)
    {
    	final String METHOD = "setAttributeDefinitionRef()";
        // Stored first so that it survives when resolve throws; a null resolution passes through
        // setAttributeDefinition(null), which clears it again.
        _attrDefRef = ref;
        try {
			AttributeDefinition attrDef = (AttributeDefinition) resolve(ref);
	        // On success the reference is replaced by one built from the resolved definition.
	        setAttributeDefinition(attrDef);
		} catch (GarrefenException ex) {
			// A failed resolution is only traced; the reference stays set, and
			// checkAttributeDefinition retries later.
			TRACE.caught1(METHOD, ex);
		}
    }


    //--------------------------------------------------------------------------
    //
    // Comparable (Equals)
    //
    //--------------------------------------------------------------------------

    public int compareTo(Object what)
    {
        // Same type compares by name ignoring case, then by the first value's string form ignoring
        // case. E.g. "Email" with value "a" against "email" with value "B": the names match, "a"
        // sorts before "B", so the result is negative; a missing value sorts first.
        if (what instanceof AccountAttributeType) {

            AccountAttributeType attr = (AccountAttributeType) what;

            if ((attr != null) && (attr.getName() != null)) {
                // if the given name is not null, but the current name is, then ...
                if (getName() == null) {
                    // This object has no name but the argument does, so this one sorts first.
                    return -1;
                }

                // if they match ...
                if (attr.getName().equalsIgnoreCase(getName())) {

                    // if the current value is null ...
                    if (getValue() == null) {
                        // if the given value is null ...
                        if (attr.getValue() == null) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else {
                        if (attr.getValue() == null) {
                            return 1;
                        }
                        return getValue().toString().compareToIgnoreCase(attr.getValue().toString());
                    }

                } else {
                    return getName().compareToIgnoreCase(attr.getName());
                }
            } else {
                // An argument without a name always sorts before this one.
                return 1;
            }
        }

        // Any other type is compared by toString, so this object is compared as its
        // "name->mapName" text.
        return toString().compareToIgnoreCase(what.toString());
    }

    //--------------------------------------------------------------------------
    //
    // Serialization
    //
    //--------------------------------------------------------------------------

    /**
     * Prepare the account attribute for inclusion within a serialized containing
     * object.
     */
    public void prepareForSerialization() throws GarrefenException {

    	final String METHOD = "prepareForSerialization";

        // Forces resolution before the object is written out, so an unresolvable reference reaches
        // the caller as an exception instead of only being traced.
        String msg = checkAttributeDefinition();
        if (msg != null) {
        	throw new GarrefenException(msg);
        }
    }

    //--------------------------------------------------------------------------
    //
    // XML
    //
    //--------------------------------------------------------------------------

    /** 
     * Serialize the AccountAttributeType as an xml string
     * @return String containing xml representation of this account attribute.
     */
    public String toXml()
    {
        StringBuffer buf = new StringBuffer();
        toXml(buf);
        return buf.toString();
    }

    public void toXml(StringBuffer buf)
    {
        // Indented four spaces as a child of a containing document; nested elements use six and
        // eight.
        buf.append( "    <AccountAttributeType" );
        // Name, syntax, multi and ordered go through the getters, so a resolved definition's
        // values are written; the remaining fields are written as stored.
        Attribute.addAttribute(buf, Attribute.ID, getId());
        Attribute.addAttribute(buf, Attribute.NAME, getName());
        Attribute.addAttribute(buf, Attribute.SYNTAX, getSyntax());
        XmlUtil.addAttribute( buf, "mapName", _mapName );
        XmlUtil.addAttribute( buf, "mapType", _mapType );
        XmlUtil.addAttribute( buf, "required", _required );
        XmlUtil.addAttribute( buf, "auditable", _auditable );

        XmlUtil.addAttribute( buf, ATT_MULTI, isMulti() );
        XmlUtil.addAttribute( buf, ATT_ORDERED, getIsOrdered() );
        XmlUtil.addAttribute( buf, ATT_READONLY, isReadOnly() );
        XmlUtil.addAttribute( buf, ATT_WRITEONLY, isWriteOnly() );
        XmlUtil.addAttribute( buf, ATT_VISUALIZE, visualize() );

        // Add value attributes.
        _values.addValueAttributes(buf, true);
        // Value attributes must be added before the start tag is closed; value elements follow the
        // reference elements.
        buf.append( ">\n" );

        // Optional child elements are written only when set; parseXml recognizes the same tag
        // names.
        if ( _validationPolicy != null ) {
            buf.append("      <ValidationPolicy>\n");
            _validationPolicy.toXml(buf, 6);
            buf.append("      </ValidationPolicy>\n");
        }


        // The reference is written even if it was never resolved, so the link survives a round
        // trip.
        if ( _attrDefRef != null ) {
            buf.append("      <AttributeDefinitionRef>\n");
            _attrDefRef.toXml(buf, 8);
            buf.append("      </AttributeDefinitionRef>\n");
        }

        // Add value elements.
        _values.toXml(buf, 6);

        // Each view is serialized at depth 8, in list order.
        if (_views != null)
        {
            XmlUtil.addStartTag(buf, 6, EL_VIEWS, true);
            for (int i = 0; i < _views.size(); i++) {
                XmlObjectFactory.toXml(buf, 8, _views.get(i));
            }
            XmlUtil.addEndTag(buf, 6, EL_VIEWS);
        }

        buf.append( "    </AccountAttributeType>\n" );
    }

    public void parseXml(String xml) throws GarrefenException
    {
        // Null input is ignored, leaving the object unchanged.
        if (xml != null) {

            try {

                XmlUtil xu = XmlUtil.getDefault();
                org.w3c.dom.Document d = xu.parseString(xml);

                // Find the element AccountAttributeType!
                org.w3c.dom.Element e = XmlUtil.findElement(d, "AccountAttributeType" );

                // If the document has no AccountAttributeType element, nothing is changed and no
                // error is raised.
                if (e != null) {
                    parseXml(e);
                }

            } catch (Exception e) {
                // Any parse failure, including one inside parseXml(Element), is wrapped in a
                // single GarrefenException.
                throw new GarrefenException("Error deserializing AccountAttributeType", e);
            }
        }
    }

    public void parseXml(org.w3c.dom.Element e) throws GarrefenException
    {
        // A null element is ignored.
        if (e != null) {
            int id = Attribute.getIntAttribute(e, Attribute.ID);
            // A zero id is replaced by the parent's next account attribute type id; the cast
            // requires the parent, when one is set, to be a Resource.
            if (id == 0) {
                Resource r = (Resource) getParent();
                if (r != null) {
                    id = r.getNextAcctAttrTypeId();
                }
            }
            // If no id could be obtained, the existing id is kept.
            if (id != 0) {
                setId(id);
            }
            setName(Attribute.getAttribute(e, Attribute.NAME));
            String syntaxName = Attribute.getAttribute(e, Attribute.SYNTAX);
            // When the syntax attribute is empty, the TYPE attribute is read instead; if that
            // names no known syntax either, setSyntax keeps the previous syntax.
            if (Util.length(syntaxName) == 0) {
            	syntaxName = Attribute.getAttribute(e, Attribute.TYPE);
            }
            setSyntax(syntaxName);
	        if (_syntax == null) {
	            _syntax = Syntax.STRING;
	        }
            setMapName( XmlUtil.getAttribute( e, "mapName" ) );
            setMapType( XmlUtil.getAttribute( e, "mapType" ) );
            // A missing map type defaults to the name of the STRING syntax.
            if (_mapType == null)
            {
                _mapType = Syntax.STRING.getName();
            }
            setRequired( XmlUtil.getBooleanAttribute( e, "required" ) );
            setIsAuditable( XmlUtil.getBooleanAttribute( e, "auditable" ) );

            // Local flags are read directly; multi and ordered are still overridden by a resolved
            // definition whenever they are read.
            _multi = XmlUtil.getBooleanAttribute( e, ATT_MULTI );
            _ordered = XmlUtil.getBooleanAttribute( e, ATT_ORDERED );
            _readOnly = XmlUtil.getBooleanAttribute( e, ATT_READONLY );
            _writeOnly = XmlUtil.getBooleanAttribute( e, ATT_WRITEONLY );
            _visualize = XmlUtil.getBooleanAttribute( e, ATT_VISUALIZE );

            // Parse value attributes.
            _values.parseXml(e);

            // Look for child elements
            for( Node node = e.getFirstChild(); node != null; node = node.getNextSibling() )
            {
                // Only care about element nodes
                if( node.getNodeType() == Node.ELEMENT_NODE )
                {
                    org.w3c.dom.Element child = (org.w3c.dom.Element)node;
                    String tag = child.getTagName();

                    // ValidationPolicy and AttributeDefinitionRef each wrap an ObjectRef element;
                    // a wrapper without one leaves the field unchanged, and other tags are
                    // ignored.
                    if( tag.equals( "ValidationPolicy" ) )
                    {
                        org.w3c.dom.Element ref = XmlUtil.findElement( child, "ObjectRef" );
                        if( ref != null )
                        {
                            _validationPolicy = new ObjectRef( ref );
                        }
                    } else if ( tag.equals( "AttributeDefinitionRef" ) )
                    {
                        org.w3c.dom.Element ref = XmlUtil.findElement( child, "ObjectRef" );
                        if( ref != null )
                        {
                            // Only the reference is set; an already cached _attrDef is kept, and
                            // otherwise the definition is resolved lazily on the next getter call.
                            _attrDefRef = new ObjectRef( ref );
                        }
                    }
                    else if (tag.equals(EL_VIEWS))
                    {
                        // Replaces any existing view list with one built from the child elements.
                        _views = XmlObjectFactory.createList(child);
                    }
                }
            }
        }
    }

    public WSAttribute getAttributeValues(IDMObjectClassAttribute attrDef) {
        // Delegates by the schema attribute's name; attrDef is dereferenced, so it must not be
        // null.
        return getAttributeValues(attrDef.getName());
    }

    private WSAttribute getAttributeValues(String attrName) {
        WSAttribute wsa = null;
        if (attrName != null) {
            // Looks up the Attribute by name; a null name, or one that matches none of the
            // branches, produces null.
            Attribute attr = Attribute.findAttribute(attrName);
            if (Attribute.AUDITABLE.equals(attr)) {
                // Several branches report under a different attribute name than the one asked for:
                // auditable under RESOURCE_ATTRIBUTE_NAME, map name under APPLIES_TO, and map type
                // and the read-only, required and write-only flags under RIGHTS.
                wsa = new WSAttribute(Attribute.RESOURCE_ATTRIBUTE_NAME, 
                                      Boolean.valueOf(isAuditable()));
            } else if (Attribute.MAP_NAME.equals(attr)) {
                wsa = new WSAttribute(Attribute.APPLIES_TO, getMapName());
            } else if (Attribute.MAP_TYPE.equals(attr)) {
                wsa = new WSAttribute(Attribute.RIGHTS, getMapType());
            } else if (Attribute.SYNTAX.equals(attr)) {
                if (getSyntax() != null) {
                    wsa = new WSAttribute(Attribute.SYNTAX, getSyntax());
                }
            } else if (Attribute.NAME.equals(attr)) {
                        wsa = new WSAttribute(Attribute.NAME, getName());
            } else if (Attribute.READ_ONLY.equals(attr)) {
                wsa = new WSAttribute(Attribute.RIGHTS, Boolean.valueOf(isReadOnly()));
            } else if (Attribute.REQUIRED.equals(attr)) {
                wsa = new WSAttribute(Attribute.RIGHTS, Boolean.valueOf(isRequired()));
            } else if (Attribute.WRITE_ONLY.equals(attr)) {
                wsa = new WSAttribute(Attribute.RIGHTS, Boolean.valueOf(isWriteOnly()));
            } else if (Attribute.PRIMARY_OBJECT_CLASS.equals(attr)) {
                IDMObjectClass primaryObjectClass = 
                    IDMSchema.getObjectClass(ACCOUNT_ATTRIBUTE_TYPE);
                // Both object class branches return null when the schema has no
                // AccountAttributeType class; the OBJECT_CLASS branch returns the whole class
                // hierarchy with STRING syntax.
                if (primaryObjectClass != null) {
                    wsa = new WSAttribute(Attribute.PRIMARY_OBJECT_CLASS, 
                        primaryObjectClass);
                }
            } else if (Attribute.OBJECT_CLASS.equals(attr)) {
                IDMObjectClass primaryObjectClass = 
                    IDMSchema.getObjectClass(ACCOUNT_ATTRIBUTE_TYPE);
                if (primaryObjectClass != null) {
                    wsa = new WSAttribute(Attribute.OBJECT_CLASS.getName(),
                        IDMSchema.getObjectClassHierarchy(primaryObjectClass), 
                            Syntax.STRING);
                }
            }
        }
        return wsa;
    }
}
