/*
 * Models a provisionable application as a list of ObjectRefs to member services, which may be
 * resources or nested applications, together with opaque and ordered flags, an authenticator
 * reference, role attributes and role exclusion refs. Lookups resolve these refs on demand, and
 * the results are kept in cache fields that every change to the service list clears through
 * clearCache. Serialization writes and reads these fields through the superclass's attribute and
 * element hooks. The attribute methods build the summary resource IDs and account type assignment
 * names from the same refs.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An Application represents an individual application that can be provisioned.
 * It is a collection of one or more logical resources, and an optional
 * authenticator resource.
 */
public class Application extends Service implements Comparable {

    //////////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////////////
    
    public static final String code_id = "$Id: Application.java,v 1.12 2008/11/05 21:58:49 builder Exp $";

    /**
     * Names the trace category used by the traced attribute methods below.
     */
    private static final String CLASS = "com.garrefen.object.Application";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////////////

    List _references;
    /**
     * Resolved form of _references. It is passed back into resolveArray on each call and reset to
     * null whenever the reference list changes.
     */
    Service[] _services;

    /**
     * Flattened list of resource refs built on demand by getResourceRefs. Null means it has not
     * been built yet, or that there are no references.
     */
    List _resourceRefs;
    /**
     * Resolved counterpart of _resourceRefs, cleared by clearCache together with it.
     */
    Resource[] _resources;

    /*
     * Indicates whether this is an opaque application
     */
    boolean _opaque;

    /*
     * Indicates whether this application is ordered
     */
    boolean _ordered = true;

    /*
     * Reference to the resource to use to authenticate a user of this
     * application.
     */
    ObjectRef _authenticator;
    
    /**
     * Before getRoleAttributes returns these, each one is given this object's cache.
     */
    List<RoleAttribute> _roleAttributes;

    /**
     * Raw list of ObjectRefs. It is written to XML only when it holds at least one entry.
     */
    List _roleExclusions;

    //////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////////////
    
    public Application()
    {
        // Passes null to the Service constructor; _ordered starts true and the other fields start
        // unset.
        super(null);
    }

    public Application(Element e) throws GarrefenException
    {
        super(null);
        // Fields are filled from the element. A GarrefenException raised while parsing propagates
        // out of the constructor.
        parseXml(e);
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////////

    // Return APPLICATION.
    public Type getType()
    {
        return Type.APPLICATION;
    }

    /*
     * PersistentObject overrides
     */
    public ArrayList getReferences()
    {
        // Appends this application's service refs to the list the superclass returns.
        ArrayList refs = super.getReferences();
        if (_references != null)
            refs.addAll(_references);

        return refs;
    }

    public void visit(Visitor v) throws GarrefenException
    {
        v.visitApplication(this);
    }

    /*
     * Services within this Application
     */

    @Override
    public List getServiceRefs()
    {
        // Returns the internal list itself, not a copy, or null when no service has been added or
        // parsed.
        return _references;
    }

    public Service[] getServices() throws GarrefenException
    {
        // Stores the result back so a later call can reuse it until the next clearCache.
        _services = (Service[]) resolveArray(_references, _services, Service.class);
        return _services;
    }

    /**
     * All three caches are cleared together because any change to _references can change both the
     * resolved services and the flattened resource list.
     */
    private void clearCache()
    {
        _services = null;
        _resourceRefs = null;
        _resources = null;
    }

    public void addService(Service s)
    {
        if (s != null)
        {
            // ObjectRef.create may return null, in which case nothing is added.
            ObjectRef ref = ObjectRef.create(s);
            if (ref != null)
            {
                if (_references == null)
                    _references = new ArrayList();
                
                // Duplicates are detected through isReferencedIn. The cache is cleared only when
                // the list actually grows.
                if (!s.isReferencedIn(_references))
                {
                    _references.add(ref);
                    clearCache();
                }
            }
        }
    }

    public void addService(ObjectRef r)
    {
        if (_references == null)
            _references = new ArrayList();

        if (!_references.contains(r))
        {
            _references.add(r);
            clearCache();
        }
    }

    public void removeService(Service s)
    {
        if (s != null && _references != null)
        {
            ObjectRef ref = ObjectRef.create(s);
            if (ref != null)
            {
                // Removing a ref that is not in the list changes nothing, but the caches are still
                // cleared.
                _references.remove(ref);
                clearCache();
            }
        }
    }

    public void removeService(ObjectRef ref)
    {
        if (ref != null && _references != null)
        {
            _references.remove(ref);
            clearCache();
        }
    }

    public void clearServices()
    {
        // Sets the list to null rather than empty, so getServiceRefs and getResourceRefs return
        // null afterwards.
        _references = null;
        clearCache();
    }

    /*
     * Synonyms for the service methods that might be more easily understood
     * by clients.
     */

    public void addResource(Resource r)
    {
        // A Resource is passed as a Service, so this reaches the Service overload with its
        // isReferencedIn check.
        addService(r);
    }

    public void addResource(ObjectRef r)
    {
        addService(r);
    }

    public void removeResource(Resource r)
    {
        removeService(r);
    }

    public void removeResource(ObjectRef ref)
    {
        removeService(ref);
    }

    public void clearResources()
    {
        clearServices();
    }

    /*
     * Getters and setters
     */
 
    public boolean isOpaque()
    {
        return _opaque;
    }

    public void setOpaque(boolean b)
    {
        _opaque = b;
    }

    public boolean isOrdered()
    {
        return _ordered;
    }

    public void setOrdered(boolean b)
    {
        _ordered = b;
    }

    public ObjectRef getAuthenticatorRef()
    {
        return _authenticator;
    }

    public void setAuthenticator(ObjectRef ref)
    {
        _authenticator = ref;
    }

    /*
     * Access to a list of RoleAttributes.
     */

    public List<RoleAttribute> getRoleAttributes()
    {
    	// A null list is returned as it is. Otherwise every entry receives the current cache, so
    	// callers read the attributes against the application's cache.
    	if(_roleAttributes == null) {
    		return _roleAttributes;
    	}

		for (RoleAttribute ra : _roleAttributes) {
			ra.setCache(getCache());
		}
    	
    	return _roleAttributes;	
    }

    public void setRoleAttributes(List<RoleAttribute> list)
    {
        _roleAttributes = list;
    }

    public void clearRoleAttributes()
    {
        _roleAttributes = null;
    }

    public void addRoleAttribute(RoleAttribute ra)
    {
        if (_roleAttributes == null)
            _roleAttributes = new ArrayList<RoleAttribute>();

        // Duplicates are judged by RoleAttribute.equals.
        if (!_roleAttributes.contains(ra))
        {
            _roleAttributes.add(ra);
        }
    }

    /*
     * Access to a list of Role ObjectRefs to use in excluding groups of roles.
     */
    
    public List getRoleExclusionRefs()
    {
    	return _roleExclusions;
    }
    
    public void setRoleExclusionRefs(List list)
    {
        _roleExclusions = list;
    }
    
    public void clearRoleExclusionRefs(List list)
    {
        // The list argument is ignored; the field is simply reset to null.
        _roleExclusions = null;
    }
    
    public void addRoleExclusionRef(ObjectRef or)
    {
        if(_roleExclusions == null)
        	_roleExclusions = new ArrayList();

        // A ref that is already present is not added a second time.
        if(!_roleExclusions.contains(or))
            _roleExclusions.add(or);
    }

    /*
     * Gets all resources, searching through all nested Applications in
     * the datastructure.
     */
    public List getResourceRefs() throws GarrefenException
    {
        // Built once and reused until clearCache. With no references the method returns null
        // instead of an empty list.
        if (_resourceRefs == null && _references != null)
        {
            _resourceRefs = new ArrayList();
            findResources(_resourceRefs);
        }

        return _resourceRefs;
    }

    /**
     * Gets all resource assignment ObjectRefs in the datastructure
     */
    public Set getResourceAssignmentRefs() throws GarrefenException {
        // The set filled by findResourceAssignments is copied into a fresh LinkedHashSet, which
        // keeps the insertion order.
        return new LinkedHashSet(findResourceAssignments(new LinkedHashSet()));
    }
    
    /*
     * Gets all application refs, searching through all nested Applications in
     * the datastructure. 
     */
    public List getApplicationRefs() throws GarrefenException
    {
        // Rebuilt on every call and never cached, unlike _resourceRefs.
        List list = new ArrayList();
        findApplications(list);
        return list;
    }

    /*
     * Gets all resources, searching through all nested Applications in
     * the datastructure.
     */
    public Resource[] getResources() throws GarrefenException
    {
        // Makes sure _resourceRefs is built first. With no references it stays null and
        // resolveArray receives null.
        if (_resourceRefs == null)
        {
            getResourceRefs();
        }
        _resources = (Resource[]) resolveArray(_resourceRefs, _resources, Resource.class);
        return _resources;
    }

    /*
     * Gets all resources & qualifiers, searching through all nested 
     * Applications in the datastructure.
     */
    public Set getResourceAssignments() throws GarrefenException
    {      
        Set assignments = null;
        // Search for resource assignments
        Set refs = getResourceAssignmentRefs();
        // getResourceAssignmentRefs always returns a new set, so this branch always runs and the
        // result is an empty set rather than null when nothing is found.
        if (refs != null) {
            assignments = new LinkedHashSet();
            for (Iterator iter = refs.iterator(); iter.hasNext();) {
                ObjectRef ref = (ObjectRef)iter.next();
                // Make sure the reference is resolved
                resolve(ref);
                // resolve(ref) must come first so that getObject returns the loaded object. The
                // cast assumes each assignment ref points at a Resource.
                ResourceAssignment resAssign = 
                    new ResourceAssignment((Resource)ref.getObject(), ref.getQualifier()); 
                assignments.add(resAssign);
            }     
        }
        return assignments;
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Parsing and Output
    //
    //////////////////////////////////////////////////////////////////////////////

    public static final String EL_SERVICES     = "Services";
    /**
     * Accepted as an alternative input tag for the service list. Output always uses EL_SERVICES.
     */
    public static final String EL_RESOURCES    = "Resources";
    public static final String EL_AUTHENTICATOR = "Authenticator";
    public static final String EL_ROLEATTRIBUTES = "RoleAttributes";
    public static final String EL_ROLEEXCLUSIONREFS = "RoleExclusionRefs";
    
    /**
     * Attribute names for the two boolean flags.
     */
    public static final String ATT_OPAQUE       = "opaque";
    public static final String ATT_ORDERED       = "ordered";

    /*
     * AbstractXmlObject overrides
     */

    protected void addSubclassAttributes(StringBuffer b)
    {
        // Superclass attributes come first. Both flags are always written, including when they are
        // false.
        super.addSubclassAttributes(b);

        XmlUtil.addAttribute(b, ATT_OPAQUE, _opaque);
        XmlUtil.addAttribute(b, ATT_ORDERED, _ordered);
    }

    protected void addSubclassElements(StringBuffer b)
    {
        if (_references != null)
        {
            // Refs are written under the Services tag even when they were parsed from a Resources
            // element.
            ObjectRef.toXmlList(b, 2, EL_SERVICES, _references);
        }

        if (_authenticator!=null)
        {
            _authenticator.toXml(b, 2, EL_AUTHENTICATOR);
        }
        
        if(_roleAttributes != null) {
        	// Each role attribute is nested two spaces deeper than the wrapper. A non-null empty
        	// list still writes an empty wrapper.
        	XmlUtil.addStartTag(b, 2, EL_ROLEATTRIBUTES, true);
        	for(RoleAttribute ra : _roleAttributes) {
        		ra.toXml(b, 4);
        	}
        	XmlUtil.addEndTag(b, 2, EL_ROLEATTRIBUTES);
        }
        
        // An empty exclusion list is omitted, unlike the role attributes above.
        if(_roleExclusions != null && _roleExclusions.size() > 0) {
        	ObjectRef.toXmlList(b, 2, EL_ROLEEXCLUSIONREFS, _roleExclusions);	
        }
    }

    protected void parseSubclassAttributes(Element e) throws GarrefenException
    {
        _opaque = XmlUtil.getBooleanAttribute(e, ATT_OPAQUE);
        // The field initializer true for _ordered is replaced by whatever getBooleanAttribute
        // returns for this element.
        _ordered = XmlUtil.getBooleanAttribute(e, ATT_ORDERED);
    }

    protected void parseSubclassElements(Element e) throws GarrefenException
    {
        if (e == null)
            return;

        // Only element children are examined; text and comment nodes are skipped.
        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node.getNodeType() == Element.ELEMENT_NODE)
            {
                Element child = (Element) node;
                String tag = child.getTagName();

                // Either tag fills _references. If both appear, the later one replaces the
                // earlier.
                if (tag.equals(EL_SERVICES) || tag.equals(EL_RESOURCES))
                {
                    _references = ObjectRef.parseXmlList(child);
                }
                else if (tag.equals(EL_AUTHENTICATOR))
                {
                    _authenticator = ObjectRef.parseXmlWrapper(child);
                }
                else if (tag.equals(EL_ROLEATTRIBUTES)) {
                	_roleAttributes = RoleAttribute.parseXmlList(child);
                }
                else if (tag.equals(EL_ROLEEXCLUSIONREFS)) {
                	_roleExclusions = ObjectRef.parseXmlList(child);
                }
                else
                {
                    // Any other tag is passed to parseCommonElement.
                    parseCommonElement(child);
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Attributes methods
    //
    //////////////////////////////////////////////////////////////////////////////

    // Lists only the summary attributes.
    @Override
    public List listSummaryAttributes() {
    	List sattrs = super.listSummaryAttributes();
    	// Adds to the list the superclass returns.
    	sattrs.add(Attribute.SUMMARY_RESOURCES);
    	return sattrs;
    }

    /**
     * Gets the summary attributes.
     */
    @Override
    public WSAttributes getSummaryAttributes() {
	    String METHOD = "getSummaryAttributes";
	    TRACE.entry1(METHOD);

    	WSAttributes result = super.getSummaryAttributes();
    	TRACE.variable3(METHOD, "superclass result", result);

		// Caps how many summary resource IDs are kept. Values beyond this are cut by truncate,
		// which reports how many it removed.
		int maxValues = 6;
    	TRACE.variable3(METHOD, "maxValues", maxValues);

    	WSAttribute wsaSR = result.get(Attribute.SUMMARY_RESOURCES);
    	if (wsaSR != null) {
    		int numRemoved = wsaSR.truncate(maxValues);
    		// The level check avoids boxing numRemoved into an Integer when level-3 tracing is
    		// off.
    		if (TRACE.level3(METHOD)) {
	    		TRACE.info(METHOD, "Truncation removed {0} values from {1}", 
	    			new Integer(numRemoved), wsaSR);
    		}
    	}

	    TRACE.exit1(METHOD, result);
	    return result;
    }

    /**
     * Gets values as WSAttribute.
     * @see com.garrefen.object.PersistentObject#getAttributeValues(java.lang.String)
     */
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

	    WSAttribute wsa = null;
	
	    if (attrName != null) {
	        Attribute attr = Attribute.findAttribute(attrName);
	        if (Attribute.SUMMARY_RESOURCES.equals(attr)) {
                try {                
	                // May build and cache the flattened resource list as a side effect.
	                List resourceRefs = this.getResourceRefs();
	                int numResourceRefs = Util.size(resourceRefs);
	                for (int i=0; i<numResourceRefs; i++) {
	                    ObjectRef resoRef = (ObjectRef)resourceRefs.get(i);
	                    String resoId = resoRef.getId();
	                    // Empty IDs are skipped, and duplicates are compared ignoring case. For
	                    // refs with IDs "HR", "hr" and "Mail", the result holds "HR" and "Mail".
	                    if ( (Util.length(resoId) > 0) 
                              && ((wsa == null) || (! wsa.containsIgnoreCase(resoId))) 
                            ) {
	                        if (wsa == null) {
	                            wsa = new WSAttribute(Attribute.SUMMARY_RESOURCES);
	                        }
	                        wsa.add(resoId);
	                    }
	                }
                } catch (GarrefenException ex) {
                    // The exception is only traced, so the IDs gathered before the failure, or
                    // null, are returned.
                    TRACE.caught1(METHOD, ex);
                }
	        } else if (Attribute.ACCOUNT_TYPE_ASSIGNMENTS.equals(attr)) {
	            List refs = this.getServiceRefs();
	            if (refs != null) {
	                List idList = new ArrayList();
	                for (Iterator iter = refs.iterator();iter.hasNext();) {
	                    ObjectRef ref = (ObjectRef)iter.next();
	                    // Only return Resources with qualifiers
	                    if (Type.RESOURCE.equals(ref.getType()) 
                                && ref.isQualified()) {
	                        String id = 
                                ResourceAssignment.getName(ref.getId(), ref.getQualifier());
	                        idList.add(id);                  
	                    }	                    
	                }
	                // When no ref qualifies, wsa stays null instead of holding an empty attribute.
	                if (idList.size() > 0) {
                        wsa = new WSAttribute(Attribute.ACCOUNT_TYPE_ASSIGNMENTS.getName(), 
                                              idList);
                    }
	            }
	        } else if (wsa == null) {
                // wsa is still null on this branch, so any other attribute name is answered by the
                // superclass.
                wsa = super.getAttributeValues(attrName);            
            } 
	    }
	
	    return wsa;
    }    

    /*
     * A convenience API that sets the name on any summary attributes that
     * are stored as IDs.  
     */
    public static void resolveSummaryAttributes(ObjectCache cache, WSAttributes attrs)
        throws GarrefenException {
        // The base summary attributes are resolved first, then the resource IDs stored under
        // SUMMARY_RESOURCES are turned into names.
        PersistentObject.resolveSummaryAttributes(cache, attrs);

        resolveIdsToNames(cache, Attribute.SUMMARY_RESOURCES.toString(), Type.RESOURCE, attrs);

        return;
    }
    
    // Lists only the queryable attributes.
    @Override
    public List listQueryableAttributes()
    {
        List qattrs = super.listQueryableAttributes();
        // Adds to the list the superclass returns.
        qattrs.add(Attribute.ACCOUNT_TYPE_ASSIGNMENTS);
        
        return qattrs;
    }

    @Override
    public List listQueryableReferenceAttributes()
    {
        final String METHOD = "listQueryableReferenceAttributes";
        TRACE.entry1(METHOD);

        List qrefattrs = super.listQueryableReferenceAttributes();
        qrefattrs.add(Attribute.ACCOUNT_TYPE_ASSIGNMENTS);

        TRACE.exit1(METHOD, qrefattrs);

        return qrefattrs;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Comparable Methods
    //
    //////////////////////////////////////////////////////////////////////////////

    public int compareTo(Object o)
    {
        // Names are compared ignoring case. Any other object, including null, makes this
        // application sort first by returning -1.
        if (o instanceof Application)
            return getName().compareToIgnoreCase(((Application) o).getName());
        else
            return -1;
    }

}
