/*
 * Pairs an account id with a reference to a resource and moves that pair to and from XML. toXml
 * writes a ResourceIdentity element with accountId as an attribute and the ObjectRef as a nested
 * child, and parseXml reads the same shape back. parseXmlArray collects every such element under a
 * parent into an array. The display methods only render an identity-hash label, which can also be
 * written to a file.
 */
package com.garrefen.object;

import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResourceIdentity {

    public static final String code_id = "$Id: ResourceIdentity.java,v 1.5 2009/03/06 20:03:17 devuser Exp $";
    
    private ObjectRef _resourceRef;   // reference to an Resource object
    private String _accountId;        // IDM identity in the Resource

    public static final String ELEMENT = "ResourceIdentity";
    public static final String ATT_ACCOUNT_ID = "accountId";
    
    //////////////////////////////////////////////////////////////////////
    //
    // Constructors. 
    //
    //////////////////////////////////////////////////////////////////////

    public ResourceIdentity() {
    }

    /**
     * Fills the fields from the element; a null element leaves both fields null because parseXml
     * skips it.
     */
    public ResourceIdentity(Element e) throws GarrefenException {
        parseXml(e);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Accessors and mutators
    //
    //////////////////////////////////////////////////////////////////////
    
    public ObjectRef getResourceRef() {
        return _resourceRef;
    }
    
    public void setResourceRef(ObjectRef ref) {
        _resourceRef = ref;
    }
    
    public void setResourceRef(String name) {
        // Builds the reference from a bare name typed as RESOURCE, so no Resource object is
        // needed.
        _resourceRef = ObjectRef.create(Type.RESOURCE, name);
    }
    
    public void setResource(Resource r) {
        _resourceRef = ObjectRef.create(r);
    }


    public String getAccountId() {
        return _accountId;
    }
    public void setAccountId(String id) {
        _accountId = id;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // XML Methods
    //
    //////////////////////////////////////////////////////////////////////

    public void toXml(StringBuffer b, int indent) {
        // The start tag is left open so the accountId attribute can be added before the '>'
        // appended next.
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_ACCOUNT_ID, _accountId);
        b.append(">\n");
        // With no resource reference, the element is written with only its attribute and no child.
        if ( _resourceRef != null ) {
            _resourceRef.toXml(b, indent+2);
        }
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }
    
    public void parseXml(Element e) throws GarrefenException {                
        if ( e != null ) {
            // Both fields are assigned only when e is non-null; on a null element the instance
            // keeps its earlier values.
            _accountId = XmlUtil.getAttribute(e, ATT_ACCOUNT_ID);
            // Only the element that findElement returns is used; if there is none, _resourceRef
            // keeps its previous value rather than being cleared.
            Element re = XmlUtil.findElement(e, "ObjectRef");
            if ( re != null )
                _resourceRef = new ObjectRef(re);
        }
    }
    
    /** Recreate an array of ResourceIdentity objects from their XML representation. **/
    public static ResourceIdentity[] parseXmlArray(Element e) throws GarrefenException {
        ArrayList list = null;        
        // getElementsByTagName matches at any depth below e, in document order, so nested
        // ResourceIdentity elements are collected too.
        NodeList nodes = e.getElementsByTagName(ELEMENT);
        int len = nodes.getLength();
        for ( int i = 0 ; i < len ; i++ ) {
            Element ie = (Element)nodes.item(i);
            ResourceIdentity rid = new ResourceIdentity(ie);
            // The list is created lazily, so when no element matches, the method returns null
            // rather than an empty array, and callers must check for null.
            if ( list == null ) list = new ArrayList();
            list.add(rid);
        }   
        ResourceIdentity[] array = null;
        if ( list != null )
            array = (ResourceIdentity[])list.toArray(new ResourceIdentity[list.size()]);
        return array;
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Display Methods.
    //
    //////////////////////////////////////////////////////////////////////

    public void dumpSummary(String file) {
        // Any failure while writing, including runtime errors, is printed to standard error and
        // not rethrown.
        try {
            Util.writeFile(file, toVerboseString());
        }
        catch (Throwable t) {
            System.err.println(t);
        }
    }  

    public String toIdentityString() {
        return "ResourceIdentity@" + 
               System.identityHashCode(this); 
    }

    public String toVerboseString() {
        return toVerboseString("");
    }

    public String toVerboseString(String indent) {
        StringBuffer s = new StringBuffer();
        
        // Only the identity label is written; neither the account id nor the resource reference
        // appears in the verbose string.
        s.append(indent + this.toIdentityString() + "\n");
        
        return s.toString();
    }

}
