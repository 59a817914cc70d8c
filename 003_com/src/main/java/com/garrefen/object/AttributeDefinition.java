package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Definition of one attribute: its syntax, description and value rules. addNonPersistObjAttrs
 * writes these fields and parseSubclassAttributes reads them back.
 */
public class AttributeDefinition extends PersistentObject  {


    public static final String code_id =
    "$Id: AttributeDefinition.java,v 1.8 2008/11/05 21:58:49 devuser Exp $";
    

    private Syntax _syntax;

    /**
     * Get syntax holding type of allowed values.
     */
    public Syntax getSyntax () { 
        return _syntax; 
    }

    /**
     * Set syntax holding type of allowed values.
     */
    public void setSyntax ( Syntax syntax ) { 
        _syntax = syntax; 
    }


    /**
     * Get attribute syntax
     */
    public String getAttrType () {
        return _syntax != null ? _syntax.getName() : null;
    } 


    /**
     * Set attribute syntax (by name)
     */
    public void setAttrType ( String attrType ) { 
        setSyntax(Syntax.findSyntax(attrType, true)); 
    }


    private String _description;
    /**
     * Get free text description of the attribute
     */
    public String getDescription() {
        return _description;
    }
    /**
     * Set friendly description for the attribute
     */
    public void setDescription(String desc) {
        _description = desc;
    }

    private boolean _multiValued;

    public boolean getMultiValued() {
        return _multiValued;
    }

    public void setMultiValued(boolean mv) {
        _multiValued = mv;
    }

    /**
     * If true don't trim() when we save string value.
     */
    private boolean _noTrim = false;

    public boolean isNoTrim() { return _noTrim; }
    public void setNoTrim(boolean noTrim) { _noTrim = noTrim; }

    private String _format = null;


    public String getFormat() { return _format; }
    public void setFormat(String format) { _format = format; }

    private boolean _isOrdered;


    /**
     * Get if multi-valued attributes are an ordered list
     */
    public boolean getIsOrdered() {
        return _isOrdered;
    }

    /**
     * Set if multi-valued attributes are an ordered list
     * If multi-valued is not already set, this fails
     */
    public void setIsOrdered(boolean b)
        throws InvalidArgument
    {
        if (!_multiValued && b) {
            String s = "Must be multi-valued.";
            throw new InvalidArgument(s);
        }
        _isOrdered = b;
    }

    private String _facets;
    /**
     * _facets and _facetList are kept in step. setFacets clears the list object held at that
     * moment, which may be one passed to setFacetList or returned by getFacetList.
     */
    private List _facetList = new ArrayList();


    /**
     * Get list of facets
     */
    public String getFacets() { return _facets; }
    /**
     * Set list of facets.  A comma seperated list is expeced.  We
     * keep the facet list and list formatted string so they can be
     * kept synced.
     */
    public void setFacets(String facets) { 
        _facets = facets;
        // Example: " a, b ,c" gives ["a","b","c"]. StringTokenizer skips empty tokens, so "a,,b"
        // gives ["a","b"].
        _facetList.clear();

        // Make sure we have something first
        if (Util.length(_facets) == 0) { return; }

        // Break apart by comma.  Make sure we trim any whitespace from
        // the pieces and add to the list.
        StringTokenizer tokenizer = new StringTokenizer(_facets, ",");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            _facetList.add(token.trim());
        }
    }

    /**
     * Get list of facets
     */
    public List getFacetList() { return _facetList; }
    /**
     * Set list of facets.  We keep the facet list and list formatted
     * string so they can be kept synced.
     */
    public void setFacetList(List facetList) { 
        // The caller's list is held as it is, with no copy. A null list throws
        // NullPointerException in the loop below.
        _facetList = facetList;
        _facets = null;

        // Build up the comma separated string representation of the
        // facets, keeping any whitespace in the pieces.
        StringBuffer buf = new StringBuffer();
        for (int i=0; i < _facetList.size(); i++) {
            String facet = (String)_facetList.get(i);
            if (buf.length() > 0) { buf.append(","); }
            buf.append(facet);
        }
        // An empty list leaves _facets null, so no FACETS attribute is written. Pieces are joined
        // untrimmed: ["a"," b"] gives "a, b".
        if (buf.length() > 0) { _facets = buf.toString(); }
    }

    /**
     * Constructor
     */
    public AttributeDefinition() {
        super((IDMObjectClass) null);
    }

    /**
     * Constructor
     */
    public AttributeDefinition ( String name, String attrType ) {
        super((IDMObjectClass) null);

        setName(name);
        setAttrType(attrType);
    } 


    /**
     * Constructor
     */
    public AttributeDefinition ( String name, Syntax syntax ) {
        super((IDMObjectClass) null);

        setName(name);
        setSyntax(syntax);
    } 

    /**
     * Constructor
     */
    public AttributeDefinition ( Attribute attribute ) {
        // attribute must not be null. Only its name and syntax are taken.
        this(attribute.getName(), attribute.getSyntax());
    } 

    /**
     * Constructor
     */
    public AttributeDefinition(String xml)
        throws GarrefenException {
        super((IDMObjectClass) null);
        parseXml(xml);
    } 

    /**
     * Constructor
     */
    public AttributeDefinition(Element e)
        throws GarrefenException {
        super((IDMObjectClass) null);
        parseXml(e);
    } 
    /** Functions used to parse and generate this object from
     *  xml
     */
    public Type getType() {
        return Type.ATTRIBUTE_DEFN;
    }

    protected void
    addSubclassAttributes(StringBuffer b) {
        addNonPersistObjAttrs(b);
    }

    /**
     * The writer omits TYPE for STRING syntax, so a STRING definition reaches here with no TYPE
     * attribute.
     */
    protected void 
    parseSubclassAttributes(Element e) 
    throws GarrefenException {
        // Parse the non-persistent attributes first...
        setAttrType(Attribute.getAttribute(e, Attribute.TYPE));
        setDescription(Attribute.getAttribute(e, Attribute.DESCRIPTION));
        setMultiValued(Attribute.getBooleanAttribute(e, Attribute.MULTI_VALUED));
        // This must follow setMultiValued. If it ran first, any ordered definition would throw
        // InvalidArgument.
        setIsOrdered(Attribute.getBooleanAttribute(e, Attribute.IS_ORDERED));
        setNoTrim(Attribute.getBooleanAttribute(e, Attribute.NO_TRIM));
        setFormat(Attribute.getAttribute(e, Attribute.FORMAT));
        setFacets(Attribute.getAttribute(e, Attribute.FACETS));
    }

    private void addNonPersistObjAttrs(StringBuffer buf) {
        // _displayName is inherited from PersistentObject.
        Attribute.addAttribute(buf, Attribute.DISPLAY_NAME, _displayName);
        // The default attribute type is String.
        // Don't include it in the XML.
        if ((_syntax != null)  && (_syntax != Syntax.STRING)) {
            Attribute.addAttribute(buf, Attribute.TYPE, _syntax.getName());
        }
        Attribute.addAttribute(buf, Attribute.DESCRIPTION, _description);
        // MULTI_VALUED is always written. The flags and strings below are written only when set,
        // so defaults stay out of the XML.
        Attribute.addAttribute(buf, Attribute.MULTI_VALUED, _multiValued);
        if (_isOrdered) {
            Attribute.addAttribute(buf, Attribute.IS_ORDERED, _isOrdered);
        }

        if (_noTrim) {
            Attribute.addAttribute(buf, Attribute.NO_TRIM, _noTrim);
        }

        if (_format != null) {
            Attribute.addAttribute(buf, Attribute.FORMAT, _format);
        }

        if (_facets != null) {
            Attribute.addAttribute(buf, Attribute.FACETS, _facets);
        }

    }

    /**
     * Renders the name and the definition attributes into the
     * given xml buffer.
     */
    public void addAttrDefAttrs(StringBuffer buf) {
        // The name comes first, followed by the same attributes that addSubclassAttributes writes.
        Attribute.addAttribute(buf, Attribute.NAME, getName());
        addNonPersistObjAttrs(buf);
    }
}
