package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

/**
* IDM Object class configuration object.
*/
public class IDMObjectClassConfiguration extends AbstractXmlObject
{
    /**
     * Attribute configurations are kept in a ConcurrentHashMap keyed by exact, case-sensitive
     * name. It rejects null keys, so adding an attribute configuration with a null name throws
     * NullPointerException.
     */
    public static final String code_id = "$Id: IDMObjectClassConfiguration.java,v 1.4 2008/11/05 21:58:49 devuser Exp $";

    public static final String ELEMENT = "IDMObjectClassConfiguration";
   
    /**
     * The object class name.
     */
    private String _name;

    /**
     * The name of the parent object class.
     */
    private String _parent;

    /**
     * The object class's localized display name.
     */
    private String _displayName;
    
    /**
     * The object class's localized description.
     */
    private String _description;

    /**
     * Comments for the object class configuration.
     */
    private String _comments;

    /**
     * A mapping of object class attribute configurations.
     */
    private Map<String, IDMObjectClassAttributeConfiguration> _attrConfigs =
        new ConcurrentHashMap<String, IDMObjectClassAttributeConfiguration>();

    /** The XML for Comments. */
    private static final String EL_COMMENTS = "Comments";
    
    /** The XML for Name. */
    private static final String ATT_NAME = "name";

    /** The XML for Parent. */
    private static final String ATT_PARENT = "extends";

    /** The XML for DisplayName. */
    private static final String ATT_DISPLAY_NAME = "displayName";
    
    /** The XML for Description. */
    private static final String ATT_DESCRIPTION = "description";

    public IDMObjectClassConfiguration() {
        super();
    }

    public IDMObjectClassConfiguration(Element e)
    {
        parseXml(e);
    }

    public void setName(String name)
    {
        this._name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setParent(String parent)
    {
        this._parent = parent;
    }

    public String getParent()
    {
        return _parent;
    }

    public void setDisplayName(String displayName)
    {
        this._displayName = displayName;
    }

    public String getDisplayName()
    {
        return _displayName;
    }
    
    public void setDescription(String description)
    {
        this._description = description;
    }
    
    public String getDescription()
    {
        return _description;
    }

    public void setComments(String comments)
    {
        this._comments = comments;
    }

    public String getComments()
    {
        return _comments;
    }

    public void setObjectClassAttributeConfigurations(Collection<IDMObjectClassAttributeConfiguration> ocAttrConfigs)
    {
        // Clearing first makes this a replacement rather than a merge. A null collection leaves
        // the map empty, and among duplicate names the last one wins.
        _attrConfigs.clear();
        if (ocAttrConfigs != null) {
            for (IDMObjectClassAttributeConfiguration ocAttrConfig : ocAttrConfigs) {
                _attrConfigs.put(ocAttrConfig.getName(), ocAttrConfig);
            }
        }
    }

    /** Returns a sorted collection of IDMObjectClassAttributeConfiguration objects */
    public Collection<IDMObjectClassAttributeConfiguration> getObjectClassAttributeConfigurations()
    {
        // Names are ordered without regard to case, so the result is stable even though the map's
        // own order is not. Names differing only in case, such as "mail" and "Mail", are kept
        // apart and ordered by their exact case.
        Set<String> sortedOCAttrNameSet = new TreeSet<String>(new Comparator<String>() {
            public int compare(String a, String b) {
                int c = String.CASE_INSENSITIVE_ORDER.compare(a, b);
                return c != 0 ? c : a.compareTo(b);
            }
        });
        sortedOCAttrNameSet.addAll(_attrConfigs.keySet());
        List<IDMObjectClassAttributeConfiguration> sortedOCAttrConfigs =
            new ArrayList<IDMObjectClassAttributeConfiguration>(sortedOCAttrNameSet.size());
        for (String ocAttrName : sortedOCAttrNameSet) {
            // The set holds the original key strings, so this exact-case lookup finds a value for
            // each name.
            sortedOCAttrConfigs.add(getObjectClassAttributeConfiguration(ocAttrName));   
        }
        // A new list is built on each call, so changing it never changes this configuration.
        return sortedOCAttrConfigs;
    }

    public IDMObjectClassAttributeConfiguration getObjectClassAttributeConfiguration(String attrName)
    {
        return _attrConfigs.get(attrName);
    }

    public void addObjectClassAttributeConfiguration(IDMObjectClassAttributeConfiguration ocAttr)
    {
        if (ocAttr != null) {
            _attrConfigs.put(ocAttr.getName(), ocAttr);
        }
    }
    
    //------------------------------
    // XML
    //------------------------------
    
    public String getElementName()
    {
        return ELEMENT;
    }
    
    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, getName());
        XmlUtil.addAttribute(b, ATT_PARENT, getParent());
        XmlUtil.addAttribute(b, ATT_DISPLAY_NAME, getDisplayName());
        XmlUtil.addAttribute(b, ATT_DESCRIPTION, getDescription());
        XmlUtil.closeStartTag(b);

        int nestedIndent = indent + 2;
        String comments = getComments();
        // Comments is written only when set, and parseXml tolerates its absence.
        if (comments != null) {
            XmlUtil.addElement(b, nestedIndent, EL_COMMENTS, getComments());
        }

        // Attributes come out in case-insensitive name order.
        for (IDMObjectClassAttributeConfiguration ocAttr :
            getObjectClassAttributeConfigurations()) {
            ocAttr.toXml(b, nestedIndent);
        }

        XmlUtil.addEndTag(b, indent, ELEMENT);
    }
    
    public void parseXml(Element e)
    {
        setName(XmlUtil.getAttribute(e, ATT_NAME));
        setParent(XmlUtil.getAttribute(e, ATT_PARENT));
        setDisplayName(XmlUtil.getAttribute(e, ATT_DISPLAY_NAME));
        setDescription(XmlUtil.getAttribute(e, ATT_DESCRIPTION));
        
        // Entries parsed here are added to the map without clearing it first, and a name already
        // present is replaced. Unrecognized child elements are ignored.
        for (Element child = XmlUtil.getChildElement(e);
             child != null;
             child = XmlUtil.getNextElement(child))
        {
            String tag = child.getTagName();
            if (tag.equals(EL_COMMENTS)) {
                setComments(XmlUtil.getContent(child));
            }
            else if (tag.equals(IDMObjectClassAttributeConfiguration.ELEMENT)) {
                IDMObjectClassAttributeConfiguration ocAttrConfig =
                    new IDMObjectClassAttributeConfiguration(child);
                _attrConfigs.put(ocAttrConfig.getName(), ocAttrConfig);
            }
        }
    }
}
