/*
 * Abstract persistent object that combines a GenericObject attribute bag, a list of assignment
 * ObjectRefs and a list of Link objects that it owns. The add methods create each collection on
 * first use and skip entries already present, and adding or setting links makes this object their
 * owner. getAssignments and getFlatResources turn the stored refs into objects, resolving through
 * the inherited resolve or through Service with this object's cache. The XML hooks write and read
 * the bag as an Object element, the refs as Assignments and the links as Links.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Persistent object holding attributes, assignment references and resource links.
 *
 * @see com.garrefen.object.PersistentObject
 */
public abstract class CompositeObject extends PersistentObject {

    
    //////////////////////////////////////////////////////////////////////
    //
    // Class Members
    //
    //////////////////////////////////////////////////////////////////////
    
    public static final String code_id =
            "$Id: CompositeObject.java,v 1.14 2008/11/05 21:58:49 devuser Exp $";
    
    /**
     * Default object type that getObjectType assigns when none has been set.
     */
    public static final String TYPE_ACCOUNT = "account";

    
    
    //////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////
    
    String _objectType;
    GenericObject _attributes;
    List _assignments;
    List _links;
    
    
    //////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////
    
    public CompositeObject() {
        super((IDMObjectClass) null);
    }
    
    public CompositeObject(Element o) throws GarrefenException {
        super((IDMObjectClass) null);
        parseXml(o);
    }
   
    public void setObjectType(String s) {
        _objectType = s;
    }
    
    public String getObjectType() {
        // Lazily stores the default, so after the first read the field is never null.
        if (_objectType == null)
            _objectType = TYPE_ACCOUNT;
        return _objectType;
    }
    
    public GenericObject getAttributes() {
        return _attributes;
    }
    
    public void setAttributes(GenericObject o) {
        _attributes = o;
    }

    public Object get(String name) {
        return (_attributes != null) ? _attributes.get(name) : null;
    }

    /**
     * A null name is ignored; otherwise the attribute bag is created on demand and the value
     * stored, replacing any earlier value for that name.
     */
    public void put(String name, Object value) {
        if (name != null) {
            if (_attributes == null)
                _attributes = new GenericObject();
            _attributes.put(name, value);
        }
    }

    public void remove(String name) {
        if (_attributes != null)
            _attributes.remove(name);
    }

    /**
     * Null refs are ignored, and a ref already present (by equals) is not added again, so
     * assignments stay unique.
     */
    public void addAssignment(ObjectRef ref) {
        if (ref != null) {
            if (_assignments == null)
                _assignments = new ArrayList();
            if (!_assignments.contains(ref)) {
                _assignments.add(ref);
            }
        }
    }

    public void addAssignment(Service obj) {
        if (obj != null) {
            // Wraps the service in a new ObjectRef and goes through the same null and duplicate
            // checks.
            ObjectRef ref = new ObjectRef(obj);
            addAssignment(ref);
        }
    }

    public List getAssignmentRefs() {
        return _assignments;
    }
    
    public void setAssignmentRefs(List refs) {
        _assignments = refs;
    }
    
    /**
     * Resolves every ref in one call, then collects the referenced objects and skips refs whose
     * object is still null. Returns null rather than an empty list when nothing resolves.
     */
    public List getAssignments() throws GarrefenException {
        List resolved = null;
        
        if (_assignments != null) {
            // Resolve all refs up front before reading their objects
            resolve(_assignments);
            
            for (Iterator it = _assignments.iterator(); it.hasNext(); ) {
                ObjectRef ref = (ObjectRef)it.next();
                PersistentObject o = ref.getObject();
                if (o != null) {
                    if (resolved == null)
                        resolved = new ArrayList();
                    resolved.add(o);
                }
            }
        }
        return resolved;
    }
    
    /*
     * Returns the flattened resources of the assignments,
     * or null if there are none.
     */
    public List getFlatResources() throws GarrefenException {
        // Returns null both when there are no assignments and when flattening yields nothing,
        // never an empty list.
        List flat = null;
        if (_assignments != null) {
            flat = new ArrayList();
            Service.getFlatResources(_assignments, getCache(), flat);
            if (flat.size() == 0)
                flat = null;
        }
        return flat;
    }
        
      
    /**
     * Ownership is set only for a link actually added; a duplicate is neither re-owned nor added
     * again.
     */
    public void addLink(Link l) {
        if (l != null) {
            if (_links == null)
                _links = new ArrayList();
            if (!_links.contains(l)) {
                l.setOwner(this);
                _links.add(l);
            }
        }
    }
    
    /**
     * Replaces the whole list and sets this object as owner of every element; no duplicate check
     * is done.
     */
    public void setLinks(List l) {
    	_links = l;
    	if ( _links != null ) {
	    	for ( int i = 0; i < _links.size(); i++ ) {
	    		((Link)_links.get(i)).setOwner(this);
	    	}
    	}
    }
    
    public void removeLink(Link l) {
    	if ( l != null && _links != null ) {
    		_links.remove(l);
    	}
    }

    public List getLinks() {
        return _links;
    }

    /**
     * Returns the first link whose resource ref references r, or null when none does.
     */
    public Link getLink(Resource r) {
        Link found = null;
        if (_links != null) {
            for (int i = 0; i < _links.size(); i++) {
                Link l = (Link)_links.get(i);
                ObjectRef ref = l.getResourceRef();
                if (ref != null && ref.isReferencing(r)) {
                    found = l;
                    break;
                }
            }
        }
        return found;
    }
    
    /**
     * A null identity matches any identity, so getLink(r, null) returns the same link as
     * getLink(r). Otherwise both the resource and the identity string must match.
     */
    public Link getLink(Resource r, String identity) {
        Link found = null;
        if (_links != null) {
            for (int i = 0; i < _links.size(); i++) {
                Link l = (Link)_links.get(i);
                ObjectRef ref = l.getResourceRef();
                if (ref != null && ref.isReferencing(r) &&
                    ((identity == null) || identity.equals(l.getIdentity()))) {
                    found = l;
                    break;
                }
            }
        }
        return found;
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // XML
    //
    //////////////////////////////////////////////////////////////////////
    
    public static final String EL_ASSIGNMENTS = "Assignments";
    public static final String EL_LINKS = "Links";

    public void parseSubclassAttributes(Element e) {
    }

    
    /**
     * Unknown child tags are ignored here. Links go through addLink, so duplicates are dropped,
     * each link gets this object as owner, and parsed links are appended to any links already
     * held.
     */
    public void parseSubclassElements(Element e) throws GarrefenException {
        // Parse exceptions are left to the caller.
        for (Element child = XmlUtil.getChildElement(e); child != null;
             child = XmlUtil.getNextElement(child)) {
            String tag = child.getTagName();
            if (tag.equals("Object"))
                _attributes = new GenericObject(child);

            else if (tag.equals(EL_ASSIGNMENTS))
                _assignments = ObjectRef.parseXmlList(child);
            
            else if (tag.equals(EL_LINKS)) {
                for (Element le = XmlUtil.getChildElement(child); le != null; 
                        le = XmlUtil.getNextElement(le)) {
                    addLink(new Link(le));
                }
            }
        }
    }
                                 
    public void addSubclassAttributes(StringBuffer b) {
    }

    /**
     * Writes the attribute bag, the assignment list and then the links, with each link nested at
     * indent 4 inside the Links element.
     */
    public void addSubclassElements(StringBuffer b) {
        if (_attributes != null)
            _attributes.toXml(b, 2);
        if (_assignments != null)
            ObjectRef.toXmlList(b, 2, EL_ASSIGNMENTS, _assignments);
        if (_links != null) {        	
        	XmlUtil.addStartTag(b, 2, EL_LINKS, true);
        	for ( int i = 0; i < _links.size(); i++ ) {
        		Link l = (Link)_links.get(i);
        		l.toXml(b, 4);
        	}
        	XmlUtil.addEndTag(b, 2, EL_LINKS);
        }
    }

}
