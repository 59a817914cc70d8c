package com.garrefen.object;

import com.garrefen.msgcat.Severity;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * This class represents a Resource Account Identifier: the identity,
 * guid and resource reference of an account.
 */
public class LinkIdentifier extends AbstractXmlObject {

    public static final String code_id =
        "$Id: LinkIdentifier.java,v 1.4 2009/03/06 20:03:17 dev2 Exp $";

    /**
     * XML name of this element.
     */
    public static final String ELEMENT = "LinkIdentifier";


    /**
     * XML attribute indicating the identity of this object.
     */
    public static final String ATT_IDENTITY = "identity";

    /**
     * XML attribute indicating the guid of this link.
     */
    public static final String ATT_GUID = "guid";

    /**
     * XML attribute indicating the temporary id of this link.
     */
    public static final String ATT_TEMPID = "tempId";
    
    
    /**
     * The object that owns this link.
     */
    private PersistentObject _owner;
    
    /**
     * The ObjectRef to the resource that contains this
     * link.
     */
    private ObjectRef _resource;
    
    /**
     * The objectType that this LinkIdentifier should be 
     * linked to.
     */
    private String _objectType;

    /**
     * The identity of the resource account.
     */
    private String _identity;

    /**
     * The guid of the resource account.
     */
    private String _guid;
    
    /**
     * Optional temp id of this link.
     */
    private String _tempId;

    
    /**
     * Creates a LinkIdentifier that references the resource with the
     * given name or id.
     */
    public static LinkIdentifier fromResource(String nameOrId) {
        // Only the resource is set; identity, guid and tempId stay null.
        LinkIdentifier identifier = new LinkIdentifier();
        identifier.setResource(new ObjectRef(Type.RESOURCE, nameOrId));
        return identifier;
    }
    

    //
    // Constructors
    //

    public LinkIdentifier() {
    }

    /**
     * parseXml is overridable and runs inside this constructor. A subclass calling super(e)
     * therefore parses before its own field initializers run, and those initializers would then
     * overwrite the parsed values.
     */
    public LinkIdentifier(Element e) throws GarrefenException {
    	parseXml(e);
    }

    /**
     * Return the XML name of this element.
     */
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    //
    // Accessors
    //

    /**
     * Set the owner of this link.
     */
    public void setOwner(PersistentObject owner) {
        _owner = owner;
    }
    
    /**
     * Return the owner for this object.
     */
    public PersistentObject getOwner() {
        return _owner;
    }

    /**
     * Returns the ObjectRef of the resource that this link points to
     */
    public ObjectRef getResourceRef() {
        return _resource;
    }
    
    /**
     * Sets the resource ref
     */
    public void setResource(ObjectRef ref) {
        _resource = ref;
    }

    /**
     * Set the resource to the resource reference implied by the
     * type and name of the specified resource.
     */
    public void setResource(Resource r) {
        if (r == null) {
            _resource = null;
        } else {
            _resource = new ObjectRef(r);
        }
    }

    /**
     * Resolve the ObjectRef into a Resource object, using the owner
     * when the reference holds no object.
     */
    public Resource getResource() throws GarrefenException {
        Resource r = null;
        if ( _resource != null) {
            // An ObjectRef that already holds its object is used directly; only otherwise is the
            // owner asked to resolve it. A null reference returns null without needing an owner.
            r = (Resource)_resource.getObject();
            if ( r == null ) {
                if (_owner == null) {
                    String msg = "ResourceInfo has no owner, cannot resolve Resource references.";
                    throw new GarrefenException(msg, Severity.ERROR);
                }
                r = (Resource)_owner.resolve(_resource);
            }
        }
        return r;
    }

    /**
     * Resolve the ObjectRef into a Resource object using the
     * current cache of the caller.
     */
    public Resource getResource(ObjectCache cache) throws GarrefenException {
        Resource r = null;
        if ( _resource != null) {
            r = (Resource)_resource.getObject();
            if ( r == null ) {
                // A null cache is an error only when the reference actually needs resolving.
                if (cache == null) {
                    String msg = "Cannot resolve resource referece without cache.";
                    throw new GarrefenException(msg, Severity.ERROR);
                }
                r = (Resource)cache.resolve(_resource);
            }
        }
        return r;
    }

    public String getIdentity() {
        return _identity;
    }

    public void setIdentity(String id) {
        _identity = id;
    }

    /**
     * Gets the GUID of the account represented by this link.
     */
    public String getGUID() {
        return _guid;
    }

    /**
     * Sets the GUID of the account represented by this link.
     */
    public void setGUID(String s) {
        _guid = s;
    }


    /**
     * Return the temp ID.
     */
    public String getTempId() {
        return _tempId;
    }
    

    /**
     * Set a temp ID on this object.
     */
    public void setTempId(String tempId) {
        _tempId = tempId;
    }


    //
    // XML
    //

    protected void addXmlAttributes(StringBuffer b) {
        XmlUtil.addAttribute(b, ATT_IDENTITY, _identity); 
        XmlUtil.addAttribute(b, ATT_GUID, _guid);
        XmlUtil.addAttribute(b, ATT_TEMPID, _tempId);
    }
    
    protected void addXmlElements(StringBuffer b, int indent) {
        if (_resource!=null) {
            _resource.toXml(b, indent + 2);
        }
    }
    
    @Override
    public void toXml(StringBuffer b, int indent) {
        // This always writes both a start and an end tag, even when there are no child elements.
        // Subclasses add content through addXmlAttributes and addXmlElements.
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        addXmlAttributes(b);
        b.append(">\n");
        addXmlElements(b, indent);
        XmlUtil.addEndTag(b, indent, getElementName());
    }

    protected void parseXmlAttributes(Element e)
        throws GarrefenException {
        
        // Identity goes through its setter, so a subclass override of setIdentity sees parsed
        // values. Guid and tempId are assigned directly.
        setIdentity(XmlUtil.getAttribute(e, ATT_IDENTITY));
        _guid = XmlUtil.getAttribute(e, ATT_GUID);
        _tempId = XmlUtil.getAttribute(e, ATT_TEMPID);
    }
    
    protected void parseXmlChild(String tag, Element child)
        throws GarrefenException {
        
        // Only an ObjectRef child is recognized here; if several appear, the last one wins. Other
        // tags are ignored.
        if (tag.equals("ObjectRef")) {
            _resource = new ObjectRef(child);
        }
    }
    
    /**
     * A null element leaves the object unchanged. Attributes are read before any child. A child
     * missing from the XML leaves the field it would set holding its earlier value.
     */
    public void parseXml(Element e) throws GarrefenException {
        if (e != null) {
            parseXmlAttributes(e);
            for (Element child = XmlUtil.getChildElement(e); child != null; 
                 child = XmlUtil.getNextElement(child)) {
                String tag = child.getTagName();
                parseXmlChild(tag, child);
            }
        }
    }

}
