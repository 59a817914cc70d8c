/*
 * Describes one attribute of a resource by combining an AttributeDefinition with an
 * AttributeValues list. The definition carries the name, display name, syntax, format, facets and
 * multi-value flag. The values list is joined by parameter and required flags, a native name and a
 * reference to a validation policy. Most getters and setters pass straight through to the
 * definition, while the value methods type each value with the definition's current attribute
 * type. toXml writes a ResourceAttribute element and parseXml reads one back: parseXml(String)
 * only locates that element and hands it to parseXml(Element), which replaces the definition.
 */
package com.garrefen.object;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A ResourceAttribute wraps an AttributeDefinition and is used
 * to describe resources in a Resource XML object. In addition to
 * the definition it holds multiple values, the 'required' and
 * 'parameter' flags, a native name and a validation policy.
 *
 */

public class ResourceAttribute
{
    public static final String code_id =
        "$Id: ResourceAttribute.java,v 1.11.8.2 2009/08/06 07:04:44 devuser2 Exp $";

    private AttributeDefinition _attrDef;
    private ObjectRef           _validationPolicy;
    private AttributeValues     _values;
    /**
     * Both flags start false and are written to XML only when true, so a missing attribute and a
     * false one read back the same way.
     */
    private boolean             _isParameter;
    private boolean             _required;
    /**
     * Written to XML only when it is non-null and non-empty.
     */
    private String              _nativeName;

    /** 
     * Well known facets.
     */
    private static final String USAGE_ACTIVE_SYNC   = "activesync";
    /**
     * Facet names are matched case-insensitively by supportsFacet.
     */
    private static final String USAGE_PROVISION     = "provision";

    private static final String EL_MAIN       = "ResourceAttribute";
    private static final String EL_VALIDATION = "ValidationPolicy";
    
    //
    // Constructors
    //

    public ResourceAttribute() { 
        // Each constructor creates the definition and the values before anything else.
        // parseXml(Element) calls _values.parseXml, and the accessors use _attrDef without null
        // checks.
        _attrDef = new AttributeDefinition();
        _validationPolicy = null;
        _values = new AttributeValues();
    }

    public ResourceAttribute(String xml)
        throws GarrefenException {
        
        _attrDef = new AttributeDefinition();
        _validationPolicy = null;
        _values = new AttributeValues();

        parseXml(xml);
    }

    public ResourceAttribute(Element elem)
        throws GarrefenException {
        
        _attrDef = new AttributeDefinition();
        _validationPolicy = null;
        _values = new AttributeValues();

        parseXml(elem);
    }

    //
    // Accessors
    //

    public String getName() {
        return _attrDef.getName();
    }
    
    public boolean hasDisplayName() {
        return (_attrDef.getDisplayName() != null);
    }

    public boolean isActiveSync() {
        return supportsFacet(USAGE_ACTIVE_SYNC);
    }
    
    /**
     * A definition with no facets counts as provisioning; once any facet is listed, provision must
     * be one of them. For facets ["ActiveSync"] this returns false and isActiveSync returns true.
     * For an empty facet list this returns true and isActiveSync returns false.
     */
    public boolean isProvision() {
        boolean provision = true;
        List facetList = _attrDef.getFacetList();
        if ((null != facetList) && (facetList.size() != 0)) {
            provision = supportsFacet(USAGE_PROVISION);
        }
        return provision;
    }

    public boolean isParameterized() {
        return _isParameter;
    }
    
    public boolean isRequired() {
        return _required;
    }
    
    public String getFacets() {
        return _attrDef.getFacets();
    }

    /**
     * Case-insensitive linear search over the definition's facet list that stops at the first
     * match. A null or empty list never matches.
     */
    private boolean supportsFacet(String desired) {
        boolean supports = false;
        List facetList = _attrDef.getFacetList();
        if ((facetList == null) || facetList.size() == 0 )
            return false;
            
        for (int i = 0; i<facetList.size(); i++) {
            String facet = (String)facetList.get(i);
            if (desired.equalsIgnoreCase(facet)) {
                supports = true;
                break;
            }
        }
        
        return supports;
    }
    
    /**
     * Falls back to the attribute name when no display name is set, so this returns null only if
     * the name is null too.
     */
    public String getDisplayName() { 
        String name = null;
        name = _attrDef.getDisplayName();
        if (name == null) {
            name = getName();
        }
        return name; 
    }
    
    public String getAttrType() {
        return _attrDef.getAttrType(); 
    }

    public boolean isNoTrim() { 
        return _attrDef.isNoTrim();
    }

    public String getFormat() { 
        return _attrDef.getFormat();
    }

    public String getDescription() { 
        return _attrDef.getDescription();
    }
    
    public boolean getMultiValued() { 
        return _attrDef.getMultiValued();
    }

    public ObjectRef getValidationPolicyRef() {
        return _validationPolicy;
    }
    
    /**
     * Only the first value is returned, or null when there are none.
     */
    public Object getValue() {
        if (_values.size() > 0)
            return _values.get(0);
        else
            return null;
    }
    
    public Object[] getAllValues() {
        return _values.toArray();
    }

    public AttributeValues getAttrValues() {
        return _values;
    }
    
    public void setValidationPolicy(ObjectRef pol) {
        _validationPolicy = pol;
    }
    
    /**
     * The value is typed with the definition's attribute type at the time of the call, so setType
     * or setSyntax must come first for the value to be typed accordingly. Null values are ignored.
     */
    public void addValue(Object value) { 
        if (value != null) 
            _values.add(getAttrType(), value);
    }
    
    public void addValue(int index, Object value) { 
        if (value != null) 
            _values.add(index, getAttrType(), value);
    }

    /**
     * Replaces all values: the list is cleared first, so null leaves the attribute empty. A List
     * is expanded element by element, so a list of three strings becomes three values, while any
     * other object becomes a single value.
     */
    public void setValue(Object value) {
        _values.clear();
        if (value != null) {
            String type = getAttrType();
            if (!(value instanceof List))
                _values.add(type, value);
            else {
                List list = (List)value;
                for (int i = 0; i < list.size(); i++) 
                    _values.add(type, list.get(i));
            }
        }
    }
    
    public void setNoTrim(boolean noTrim) {
        _attrDef.setNoTrim(noTrim);
    }

    public void setFormat(String format) {
        _attrDef.setFormat(format);
    }

    public void setName(String name) {
        _attrDef.setName(name);
    }
    
    public void setMultiValued(boolean mv) {
        _attrDef.setMultiValued(mv);
    }

    public void setDescription(String desc) {
        _attrDef.setDescription(desc);
    }
    
    public void setDisplayName(String name) {
        _attrDef.setDisplayName(name);
    }
    
    public void setFacets(String facets) {
        _attrDef.setFacets(facets);
    }
    
    public void setFacetList(List facetList) {
        _attrDef.setFacetList(facetList);
    }

    public void setParameterized(boolean parameter) { 
        _isParameter = parameter;
    }
    
    public void setRequired(boolean required) {
        _required = required;
    }

    /**
     * Looks up the Syntax by its type name and sets it on the definition, replacing any earlier
     * syntax.
     */
    public void setType(String type) {
        Syntax syntax = Syntax.findSyntax(type,true);
        _attrDef.setSyntax(syntax);
    }

    /**
     * Sets the syntax of the ResourceAttribute.
     */
    public void setSyntax(Syntax syntax) {
        _attrDef.setSyntax(syntax);
    }
    
    //
    // XML Serialization
    //

    /**
     * Returns the contents of the ResourceAttribute in
     * an XML serialized format.
     */
    public String toXml () {
        StringBuffer buf = new StringBuffer();
        toXml(buf);
        return buf.toString();
    }

    /**
     * Append the XML representation of the ResourceAttribute to the 
     * specified StringBuffer.
     */
    public void toXml(StringBuffer buf)
    {
        // The start tag is opened at fixed indent 4 with the definition's and the values'
        // attributes, then closed by appending ">" directly. An optional ValidationPolicy wrapper
        // around the ObjectRef follows, then the values at indent 6.
        XmlUtil.addOpenStartTag(buf, 4, EL_MAIN);
        _attrDef.addAttrDefAttrs(buf);
        _values.addValueAttributes(buf,false);
        // only output true value
        if ( _isParameter )
            XmlUtil.addAttribute(buf, "parameter", _isParameter);
        if ( _required )
            XmlUtil.addAttribute(buf, "required", _required);
        if ( ( _nativeName != null ) && ( _nativeName.length() > 0 ) )
            XmlUtil.addAttribute(buf, "nativeName", _nativeName);
        buf.append(">\n");
        if ( _validationPolicy != null ) {
            XmlUtil.addStartTag(buf, 4, EL_VALIDATION, true);
            _validationPolicy.toXml(buf, 6);
            XmlUtil.addEndTag(buf, 4, EL_VALIDATION);            
        }
        _values.toXml(buf, 6);
        XmlUtil.addEndTag(buf, 4, EL_MAIN);
    }

    /**
     * Initializes the ResourceAttribute using the information
     * provided in the XML string:
     *   &lt;ResourceAttribute %attrDefAttrs; values;&gt;[ValidationPolicy]&lt;/ResourceAttribute&gt;
     *   &lt;!ELEMENT ResourceAttribute [ValidationPolicy] AttributeValues>
     *
     * @param xml XML string of the resourceAttribute to be parsed
     */
    public void parseXml(String xml) throws GarrefenException
    {
        // Null XML is a no-op, and so is a document with no ResourceAttribute element. Any
        // failure, including a parse error, is rethrown as GarrefenException.
        if (xml != null) {
            try {
                XmlUtil xu = XmlUtil.getDefault();
                Document d = xu.parseString(xml);
                Element e = XmlUtil.findElement(d, EL_MAIN);
                if (e != null) 
                    parseXml(e);
            }
            catch(Exception e) {
                throw new GarrefenException("Error deserializing " + EL_MAIN, e);
            }
        } 
    }

    /**
     * Initializes the ResourceAttribute using the information
     * provided in the XML Element:
     *   &lt;ResourceAttribute %attrDefAttrs; values;&gt;[ValidationPolicy]&lt;/ResourceAttribute&gt;
     *
     * @param e XML element of the resourceAttribute to be parsed
     */
    public void parseXml(Element e) throws GarrefenException {
        if (e != null) {
            // A new definition built from the element replaces the old one, so any definition
            // settings made before parsing are lost. Both flags default to false when their
            // attributes are absent.
            _attrDef = new AttributeDefinition(e);
            _isParameter = XmlUtil.getBooleanAttribute(e, "parameter",false);
            _required = XmlUtil.getBooleanAttribute(e, "required",false);
            _nativeName = XmlUtil.getAttribute(e, "nativeName");
            _values.parseXml(e);
            // When exactly one value is present and its type is encrypted, the definition's syntax
            // is forced to encrypted so that it agrees with the stored value. With two values, or
            // one value of another type, the parsed syntax stays.
            if ( ( _values.size() == 1 ) && 
                 Syntax.ENCRYPTED.equals(_values.getType(0)) )
                _attrDef.setSyntax(Syntax.ENCRYPTED);
            // Only direct children named ValidationPolicy are examined. The first ObjectRef found
            // inside one becomes the policy, and a later ValidationPolicy replaces an earlier one.
            // A ValidationPolicy without an ObjectRef leaves the current policy in place.
            Node node = e.getFirstChild();
            while ( node != null ) {
                if ( node.getNodeType() == Element.ELEMENT_NODE ) {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if ( tag.equals(EL_VALIDATION) ) {
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if (ref != null) 
                            _validationPolicy = new ObjectRef(ref);
                    }
                }
                node = node.getNextSibling();
            }
        }
    }

    /**
     * Produces name=value from the first value only. For example, an attribute named color with
     * values red and blue gives "color=red", and one with no values gives "color=null".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getName());
        sb.append("=");
        sb.append(getValue() != null ? getValue().toString() : "null");
        return sb.toString();
    }

    public String getNativeName() {
        return _nativeName;
    }

    public void setNativeName( String nativeName ) { 
        _nativeName = nativeName;
    }
}
