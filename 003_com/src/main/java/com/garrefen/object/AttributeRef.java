/*
 * Holds a reference to one attribute of one account on a resource: an account id, an attribute
 * name, a target attribute name, and an ObjectRef to the resource. It is read from and written to
 * an AttributeRef XML element, with the three names as XML attributes and the resource reference
 * as the nested child element. isReferencing matches it against a ResourceInfo.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

public class AttributeRef extends AbstractXmlObject
{
    public static final String code_id =
    "$Id: AttributeRef.java,v 1.5 2008/11/05 21:58:49 devuser Exp $";
    

    public static final String ELEMENT = "AttributeRef";

    ObjectRef _resource;
    String _accountId;
    
    String _attribute;
    String _targetAttribute;
    
    public static final String ATT_ACCOUNT_ID = "accountId";
    public static final String ATT_ATTRIBUTE = "attribute";
    public static final String ATT_TARGET_ATTRIBUTE = "targetAttribute";
   
    public AttributeRef() {}
    
    public AttributeRef(Element e)
        throws GarrefenException {
        parseXml(e);
    }
    
    public String getElementName() {
        return ELEMENT;
    }

    public ObjectRef getResourceRef()
    {
        return _resource;
    }

    /**
     * Returns null when no cache is given. Otherwise the cache resolves the stored reference and
     * the result is cast to Resource, so a reference to some other type of object fails the cast.
     */
    public Resource getResource(ObjectCache cache)
        throws GarrefenException {
        Resource res = null;
        if (cache != null) {
            res = (Resource) cache.resolve(_resource);
        }
        return res;
    }

    public void setResource(String name)
    {
        if (name == null) {
            _resource = null;
        }
        else {
            _resource = new ObjectRef(Type.RESOURCE, name);
        }
    }

    public void setResource(ObjectRef ref)
    {
        _resource = ref;
    }

    public void setResource(Resource res) {
        if (res != null) {
            _resource = new ObjectRef(res);
        }
        else {
            _resource = null;
        }
    }

    public String getAccountId()
    {
        return _accountId;
    }

    public void setAccountId(String s)
    {
        _accountId = s;
    }

    public String getAttribute()
    {
        return _attribute;
    }

    public void setAttribute(String s)
    {
        _attribute = s;
    }

    public String getTargetAttribute()
    {
        return _targetAttribute;
    }

    public void setTargetAttribute(String s)
    {
        _targetAttribute = s;
    }

    /**
     * True only when both the resource reference and the account id are set, the resource
     * references are identity-equal, and the account id equals either the info's account id or its
     * temporary id. The info argument is only dereferenced once both fields are non-null.
     */
    public boolean isReferencing(ResourceInfo info)
    {
    boolean referencing = false;

        if (_resource != null && _accountId != null &&
                _resource.isIdentityEqual(info.getResourceRef()) && 
                (_accountId.equals(info.getAccountId()) ||
                 _accountId.equals(info.getTempId()))) {
            referencing = true;
        }
        
    return referencing;
    }

    public void parseXml(Element e)
        throws GarrefenException {
        _accountId = XmlUtil.getAttribute(e, ATT_ACCOUNT_ID);
        _attribute = XmlUtil.getAttribute(e, ATT_ATTRIBUTE);
        _targetAttribute = XmlUtil.getAttribute(e, ATT_TARGET_ATTRIBUTE);

        // The child element is parsed as the resource reference. When XmlUtil.getChildElement
        // returns null, _resource keeps whatever value it held before this call.
        Element refel = XmlUtil.getChildElement(e);
        if (refel != null) {
            _resource = new ObjectRef(refel);
        }
    }
    
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_ACCOUNT_ID, _accountId);
        XmlUtil.addAttribute(b, ATT_ATTRIBUTE, _attribute);
        XmlUtil.addAttribute(b, ATT_TARGET_ATTRIBUTE, _targetAttribute);
        // The start tag is closed here so the resource reference can be nested as content,
        // indented two places deeper than this element.
        b.append(">\n");
        if (_resource != null) {
            _resource.toXml(b, indent + 2, null);
        }
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

}
