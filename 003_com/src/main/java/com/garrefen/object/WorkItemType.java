/*
 * Holds one work item type read from a WorkItemType XML element: its name, an optional display
 * name and the names of the types it extends. The subtype lists and lookup map are never read from
 * XML; WorkItemTypes clears them with unresolve, refills them with addSubType and
 * addDirectSubType, and resolve then builds the map that isApplicable checks. isApplicable builds
 * the map itself when it is null, so a call made before any subtypes are added caches a map
 * holding only this type's name until unresolve clears it. toXml writes the name, display name and
 * supertypes back as one empty element.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class WorkItemType extends AbstractXmlObject
{
    public static final String code_id = "$Id: WorkItemType.java,v 1.8 2008/11/05 21:58:49 devuser Exp $";
 
    /**
     * None of these type names is referenced within this class itself.
     */
    static public final String WORKITEM = "workItem";
    static public final String APPROVAL = "approval";
    static public final String ROLE_APPROVAL = "roleApproval";
    static public final String ROLE_CHANGE_APPROVAL = "roleChangeApproval";
    static public final String RESOURCE_APPROVAL = "resourceApproval"; 
    static public final String ORGANIZATION_APPROVAL = "organizationApproval"; 
    static public final String ATTESTATION = "attestation";
    static public final String REMEDIATION = "review";
    static public final String ACCESS_REVIEW_REMEDIATION = "accessReviewRemediation";

    //////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////////

    String _name;
    String _displayName;
    /**
     * Names from the extends attribute in attribute order; null when the attribute was absent.
     */
    List<String> _superTypes;

    /**
     * Every transitive subtype name, filled in by WorkItemTypes; null until the first one is
     * added.
     */
    List<String> _subTypes;
    /**
     * Only types whose extends list names this type; null until the first one is added.
     */
    List<String> _directSubTypes;
    /**
     * Lookup whose keys and values are the same name, covering this type and all its subtypes;
     * null means not built yet.
     */
    Map<String,String> _map;

    //////////////////////////////////////////////////////////////////////////
    //  
    // Static members
    //
    //////////////////////////////////////////////////////////////////////////

    public static final String ELEMENT = "WorkItemType";
    public static final String ATT_NAME = "name";
    public static final String ATT_EXTENDS = "extends";
    public static final String ATT_DISPLAY_NAME = "displayName";

    //////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////////

    public WorkItemType()
    {       
    }

    /**
     * Reads only the element's own attributes; subtype data stays null until a WorkItemTypes
     * resolves the set.
     */
    public WorkItemType(Element element)
    {
        parseXml(element);
    }                     

    //////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////

    public void setName(String name)
    {
        _name = name;
    }
    
    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }
    
    /**
     * Keeps the caller's list itself rather than a copy, and toXml encodes this same list back
     * into extends.
     */
    public void setSuperTypes(List superTypes)
    {
        _superTypes = superTypes;
    }

    /**
     * Drops only derived state, keeping name and supertypes, so a later resolve can rebuild it
     * from scratch.
     */
    protected void unresolve()
    {
        _directSubTypes = null;
        _subTypes = null;
        _map = null;
    }

    /**
     * Null names are ignored and duplicates are skipped by a linear contains check, so the list
     * keeps first-add order.
     */
    protected void addDirectSubType(String type)
    {
        if (type != null) {
            if (_directSubTypes == null) {
                _directSubTypes = new ArrayList<String>();
            }                 
            if (!_directSubTypes.contains(type)) {
                _directSubTypes.add(type);
            }
        }
    }

    protected void addSubType(String type)
    {
        if (type != null) {
            if (_subTypes == null) {
                _subTypes = new ArrayList<String>();
            }                 
            if (!_subTypes.contains(type)) {
                _subTypes.add(type);
            }
        }
    }

    /**
     * Rebuilds the map on each call. For approval with subtypes roleApproval and resourceApproval,
     * the map holds exactly those three keys.
     */
    protected void resolve()
    {
        _map = new HashMap<String,String>();
        _map.put(_name, _name);

        if (_subTypes != null) {
            for (int i = 0; i < _subTypes.size(); i++) {
                String type = _subTypes.get(i);
                _map.put(type, type);
            }
        }
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public String getName()
    {
        return _name;
    }

    public String getDisplayName()
    {
        return _displayName;
    }

    public String getDisplayNameOrName()
    {
        return (_displayName != null) ? _displayName : _name; 
    }

    public List<String> getSuperTypes()
    {
        return _superTypes;
    }

    public List<String> getSubTypes()
    {
        return _subTypes;
    }

    public List<String> getDirectSubTypes()
    {
        return _directSubTypes;
    }

    /**
     * True when type is this type's own name or one of its transitive subtypes; with roleApproval
     * as a subtype of approval, approval's isApplicable(roleApproval) is true, while
     * roleApproval's isApplicable(approval) is false.
     */
    public boolean isApplicable(String type)
    {
        if (_map == null) {
            resolve();
        }                  

        return (_map.get(type) != null);
    }           

    //////////////////////////////////////////////////////////////////////////
    //
    // Serialization
    //
    //////////////////////////////////////////////////////////////////////////

    public void parseXml(Element element)
    {
        _name = XmlUtil.getAttribute(element, ATT_NAME);
        _displayName = XmlUtil.getAttribute(element, ATT_DISPLAY_NAME);

        // The attribute may list several supertypes separated by commas.
        String supers = XmlUtil.getAttribute(element, ATT_EXTENDS);
        if (supers != null) {
            // When extends is absent, _superTypes keeps whatever value it already had.
            _superTypes = Util.decodeCommaString(supers);
        }
    }

    public void toXml(StringBuffer xml, int indent)
    {
        XmlUtil.addOpenStartTag(xml, indent, ELEMENT);

        XmlUtil.addAttribute(xml, ATT_NAME, _name);
        XmlUtil.addAttribute(xml, ATT_DISPLAY_NAME, _displayName);

        // Supertypes are written back in the same comma form that parseXml reads.
        String supers = Util.encodeCommaString(_superTypes);
        XmlUtil.addAttribute(xml, ATT_EXTENDS, supers);

        // Closes the start tag as an empty element, since a type has no child content.
        xml.append("/>\n");
    }
}
