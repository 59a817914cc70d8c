package com.garrefen.object;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This class represents an account on a resource. It holds the
 * attributes of a single account together with flags describing
 * what should be done with it.
 */
public class Link extends LinkIdentifier {

    public static final String code_id =
        "$Id: Link.java,v 1.12 2008/11/05 21:58:49 dev2 Exp $";

    /**
     * XML name of this element.
     */
    public static final String ELEMENT = "Link";

    /**
     * XML attribute indicating the display name of the link.
     */
    public static final String ATT_DISPLAY_NAME = "displayName";

    /**
     * XML attribute indicating whether this link has been created.
     */
    public static final String ATT_CREATED = "created";

    /**
     * XML attribute indicating whether this link is disabled.
     */
    public static final String ATT_DISABLED = "disabled";

    /**
     * XML attribute holding the id of the resource this link depends on.
     */
    public static final String ATT_DEPENDENT = "dependentResourceId";

    /**
     * XML attribute indicating whether to unlink this link.
     */
    public static final String ATT_UNLINK = "unlink";

    /**
     * XML attribute indicating whether to delete this link.
     */
    public static final String ATT_DELETE = "delete";

    /**
     * XML attribute indicating the new identity for this link.
     */
    public static final String ATT_NEWID = "newIdentity";

    /**
     * XML element name containing the attributes of this link.
     */
    public static final String EL_ATTRIBUTES = "Attributes";

    /**
     * XML element name containing the pending attributes of this link.
     */
    public static final String EL_PENDING = "PendingAttributes";

    /**
     * XML element name containing the deferred attributes of this link.
     */
    public static final String EL_DEFERRED = "DeferredAttributes";

    /**
     * The display name of this representation of the account. 
     */
    private String _displayName;
    
    /**
     * _created and _disabled are written to XML and read back. _referenced is not, so it is always
     * false on a Link built from XML.
     */
    private boolean _created;
    private boolean _disabled;
    
    /**
     * Whether this link is referenced by another resource.
     */
    private boolean _referenced;
    
    /**
     * The ID of the resource on which this link depends.
     */
    String _dependentResourceId;

    /**
     * GenericObject containing the current attributes on this
     * link's account.  Non-transient.
     */
    GenericObject _attributes;

    /**
     * GenericObject containing the pending attributes on this
     * link's account.  Non-transient.
     */
    GenericObject _pendingAttributes;

    /**
     * GenericObject containing a snapshot of the applicable attributes
     * on this link's account.  Transient.
     */
    GenericObject _currentAttributes;
    
    /**
     * GenericObject that contains the result attributes on this link's account.  
     * Transient.
     */
    GenericObject _resultAttributes;
    
    /**
     * List of deferred attributes (AttributeRef) of this link.
     */
    List _deferredAttributes;
    
    /**
     * Whether this link should be unlinked.
     */
    boolean _unlink;
    
    /**
     * Whether the account this link represents should be deleted.
     */
    boolean _delete;
    
    /**
     * Specifies the new identity of this link - used for a rename
     * operation. 
     */
    String _newIdentity;

    /**
     * No-arg constructor.
     */
    public Link() { 
    }

    //
    // Constructors
    //

    public Link(Element e) throws GarrefenException {
    	// Parsing happens here, after the implicit no-arg super constructor, so every field of
    	// this class is initialized before parseXml fills it.
    	parseXml(e);
    }

    //
    // Accessors
    //

    /**
     * Return the XML name of this element.
     */
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Gets the Display Name for this link.
     *
     * @return a String containing the Display Name for this link.
     */
    public String getDisplayName() {

        return _displayName;
    }

    /**
     * Sets the Display Name for this link.
     *
     * @param name a String containing the Display Name for this link.
     */

    public void setDisplayName(String name) {

        _displayName = name;
    }
    
    /**
     * Sets whether this link has been created.
     */
    public void setCreated(boolean b) {
        _created = b;
    }
    
    /**
     * Check whether this link has been created.
     * @return Whether this link has been created.
     */
    public boolean isCreated() {
        return _created;
    }

    /**
     * Get whether this link is disabled.
     * @return Whether this link is disabled.
     */
    public boolean isDisabled() {
        return _disabled;
    }

    /**
     * Set whether this link is disabled.
     * @param e Whether this link is disabled.
     */
    public void setDisabled(boolean e) {
        _disabled = e;
    }
    
    /**
     * Sets whether this link is referenced by another resource.
     */
    public void setReferenced(boolean b) {
        _referenced = b;
    }
    
    /**
     * Check whether this link is referenced by another resource.
     * @return Whether this link is referenced.
     */
    public boolean isReferenced() {
        return _referenced;
    }

    /** 
     * Fetch the attributes associated with this Link.
     *
     * @return the attributes of this link
     */
    
    public GenericObject getAttributes( ) {

        return _attributes;
    }


    /**
     * Set the attributes for this link.
     *
     * @param atts a GenericObject containing the attributes
     */

    public void setAttributes( GenericObject atts ) {
        _attributes = atts;
    }

    /**
     * Set the named attribute to the specified value.
     */
    public void setAttribute(String name, Object value) {
        // The map is created on first use, so a Link built or parsed without attributes can still
        // be filled one value at a time.
        if (null == _attributes) {
            _attributes = new GenericObject();
        }
        _attributes.put(name, value);
    }
    
    /**
     * Get the named attribute.
     */
    public Object getAttribute(String name) {
        // Returns null both when no attribute map exists and when the name is absent from it.
        return (_attributes != null) ? _attributes.get(name) : null;
    }

    /**
     * Return the pending attributes for this link.
     */
    public GenericObject getPendingAttributes() {
        return _pendingAttributes;
    }

    /**
     * Set the pending attributes for this link.
     */
    public void setPendingAttributes(GenericObject atts) {
        _pendingAttributes = atts;
    }

    /**
     * Return the current attributes for this link.
     */
    public GenericObject getCurrentAttributes() {
        return _currentAttributes;
    }

    /**
     * Set the current attributes for this link.
     */
    public void setCurrentAttributes(GenericObject atts) {
        _currentAttributes = atts;
    }

    /**
     * This updates the GenericObject of transient result attributes.
     */
    public void setResultAttributes( GenericObject attributes ) {
        _resultAttributes = attributes;
    }
    
    /**
     * This returns a GenericObject that contains the transient result 
     * attributes on this link's account.
     */
    public GenericObject getResultAttributes() {
        return _resultAttributes;
    }
    
    /**
     * Set the list of deferred attributes.
     */
    public void setDeferredAttributes(List atts) {
        _deferredAttributes = atts;
    }

    /**
     * Add a deferred attribute to the list of deferred attributes.
     * If the list does not already exist, it will be created.
     */
    public void addDeferredAttribute(AttributeRef ref) {
        // The list is created lazily. A list passed to setDeferredAttributes is used as is, so it
        // must support add.
        if (_deferredAttributes == null)
            _deferredAttributes = new ArrayList();
        _deferredAttributes.add(ref);
    }
    
    /**
     * Return the list of deferred attributes.
     */
    public List getDeferredAttributes() {
        return _deferredAttributes;
    }

    /**
     * Get the dependent resource object id from the Link.
     */
    public String getDependentResourceId() {
        return _dependentResourceId;
    }

    /**
     * Set the dependent resource object id on the Link.
     */
    public void setDependentResourceId(String id) {
        _dependentResourceId = id;
    }
    
    /**
     * This sets whether this link should be unlinked.
     */
    public void setUnlink(boolean b) {
        _unlink = b;
    }
    
    /**
     * This gets whether this link should be unlinked.
     */
    public boolean isUnlink() {
        return _unlink;
    }
    
    /**
     * This sets whether the account this link represents should be deleted.
     */
    public void setDelete(boolean b) {
        _delete = b;
    }
    
    /**
     * This gets whether the account this link represents should be deleted.
     */
    public boolean isDelete() {
        return _delete;
    }
    
    /**
     * This sets the new identity of this link - used for a rename
     * operation.
     */
    public void setNewIdentity(String s) {
        _newIdentity = s;
    }
    
    /**
     * This gets the new identity of this link - used for a rename
     * operation.
     */
    public String getNewIdentity() {
        return _newIdentity;
    }


    //
    // XML
    //
    
    @Override
    protected void addXmlAttributes(StringBuffer b) {
        // The parent writes identity, guid and tempId first, and these attributes follow on the
        // same start tag.
        super.addXmlAttributes(b);
        
        XmlUtil.addAttribute(b, ATT_DISPLAY_NAME, _displayName); 
        XmlUtil.addAttribute(b, ATT_CREATED, _created); 
        XmlUtil.addAttribute(b, ATT_UNLINK, _unlink); 
        XmlUtil.addAttribute(b, ATT_DELETE, _delete); 
        XmlUtil.addAttribute(b, ATT_DISABLED, _disabled);
        XmlUtil.addAttribute(b, ATT_NEWID, _newIdentity); 
        XmlUtil.addAttribute(b, ATT_DEPENDENT, _dependentResourceId);
    }

    @Override
    protected void addXmlElements(StringBuffer b, int indent) {
        super.addXmlElements(b, indent);
        
        // Only persisted state is written: _currentAttributes and _resultAttributes are never
        // serialized, so they are null on a Link built from XML. A null map is omitted and stays
        // null when parsed back.
        if (_attributes != null) {
            XmlObjectFactory.toXml(b, indent+2, 
            	EL_ATTRIBUTES, _attributes);
        }
        if (_pendingAttributes != null) {
            XmlObjectFactory.toXml(b, indent+2,  
            	EL_PENDING, _pendingAttributes);
        }
        
        // An empty deferred list is still written as an element. Parsing that element adds
        // nothing, so the list comes back null rather than empty.
        if (_deferredAttributes != null) {
            XmlUtil.addStartTag(b, indent+2, EL_DEFERRED, true);
            for (int i = 0; i < _deferredAttributes.size(); i++) {
                AttributeRef ref = (AttributeRef)_deferredAttributes.get(i);
                ref.toXml(b, indent+4);
            }
            XmlUtil.addEndTag(b, indent+2, EL_DEFERRED);
        }
    }

    @Override
    protected void parseXmlAttributes(Element e)
        throws GarrefenException {
        
        super.parseXmlAttributes(e);
        
        // Each parse overwrites every one of these fields, whatever they held before.
        _displayName = XmlUtil.getAttribute(e, ATT_DISPLAY_NAME);
        _created = XmlUtil.getBooleanAttribute(e, ATT_CREATED);
        _disabled = XmlUtil.getBooleanAttribute(e, ATT_DISABLED);
        _unlink = XmlUtil.getBooleanAttribute(e, ATT_UNLINK);
        _delete = XmlUtil.getBooleanAttribute(e, ATT_DELETE);
        _dependentResourceId =
            XmlUtil.getAttribute(e, ATT_DEPENDENT);
        _newIdentity = XmlUtil.getAttribute(e, ATT_NEWID);
    }

    @Override
    protected void parseXmlChild(String tag, Element child)
        throws GarrefenException {
        
        if (tag.equals(EL_ATTRIBUTES)) {
            // Only the first child element inside Attributes is read, and any further children are
            // ignored.
            Element el = XmlUtil.getChildElement(child);
            Object obj = XmlObjectFactory.create(el);
            // A child that does not produce a GenericObject is dropped without error and leaves
            // the previous value in place.
            if (obj instanceof GenericObject) {
                _attributes = (GenericObject)obj;
            }
        } else if (tag.equals(EL_PENDING)) {
            Element el = XmlUtil.getChildElement(child);
            Object obj = XmlObjectFactory.create(el);
            if (obj instanceof GenericObject) {
                _pendingAttributes = (GenericObject)obj;
            }
        } else if (tag.equals(EL_DEFERRED)) {
            // Each child element becomes one AttributeRef, appended in document order. Parsing
            // into a Link that already holds deferred attributes appends to them instead of
            // replacing them.
            Element refel = XmlUtil.getChildElement(child);
            while (refel != null) {
                addDeferredAttribute(new AttributeRef(refel));
                refel = XmlUtil.getNextElement(refel);
            }
        } else {
            // Any other tag, including ObjectRef, is handed to the parent.
            super.parseXmlChild(tag, child);
        }
    }
}
