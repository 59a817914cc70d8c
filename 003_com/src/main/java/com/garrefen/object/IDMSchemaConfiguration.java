/*
 * Collects the customizable schema attribute configurations and the object class configurations
 * into one document, and reads or writes it as a nested XML element. Attribute configurations are
 * held in a map keyed case-insensitively by name and sorted by it. Object class configurations
 * keep the order in which they were added or parsed. parseXml walks the Comments element and the
 * two wrapper elements, creating each entry through XmlObjectFactory; entries that fail to build
 * are logged and skipped. toXml writes the same three children back in that layout.
 */
package com.garrefen.object;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.Syslog;
import com.sun.idm.logging.syslog.SyslogManager;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
* This class captures meta-data about the IDM-defined Schema including:
* 
* <ul>
*   <li/>attribute configurations
*   <li/>object class configurations
* </ul>
*/

public class IDMSchemaConfiguration extends AbstractXmlObject
{
    public static final String code_id = "$Id: IDMSchemaConfiguration.java,v 1.4 2008/11/05 21:58:49 devuser Exp $";

    /******************************************************************************
     * CLASS-LEVEL CONSTANTS
     ******************************************************************************/

    public static final String ID = "#ID#Configuration:IDM_Schema_Configuration";

    public static final String NAME = "IDM Schema Configuration";

    public static final String AUTH_TYPE = "IDMSchemaConfig";
         
    /******************************************************************************
     * FIELDS
     ******************************************************************************/

    /**
     * Comments for this schema configuration.
     */
    private String _comments;

    /**
     * A mapping of attribute names to customizable attribute configurations.
     */
    private Map<String, IDMAttributeConfiguration> _attrConfigs = 
        new TreeMap<String, IDMAttributeConfiguration>(String.CASE_INSENSITIVE_ORDER);

    /**
     * A mapping of object class configurations.
     */
    private Map<String, IDMObjectClassConfiguration> _ocConfigs =
        new LinkedHashMap<String, IDMObjectClassConfiguration>();

    /******************************************************************************
     * XML DATA
     ******************************************************************************/

    public static final String ELEMENT = "IDMSchemaConfiguration";

    private static final String EL_COMMENTS = "Comments";

    /**
     * Only children of this wrapper tagged IDMAttributeConfiguration are read; any other child is
     * ignored.
     */
    private static final String EL_IDM_ATTRIBUTE_CONFIGURATIONS = "IDMAttributeConfigurations";
    
    private static final String EL_IDM_OBJECT_CLASS_CONFIGURATIONS = "IDMObjectClassConfigurations";

    /******************************************************************************
     * CONSTRUCTORS
     ******************************************************************************/

    public IDMSchemaConfiguration()
    {
        super();
    }

    public IDMSchemaConfiguration(Element e)
    {
        // Only child elements are read, so attributes on the root element play no part; both maps
        // start empty before parsing fills them.
        parseXml(e);
    }

    /******************************************************************************
     * METHODS
     ******************************************************************************/

    //------------------------------
    // GET/SET
    //------------------------------

    public void setComments(String comments)
    {
        this._comments = comments;
    }

    public String getComments()
    {
        return _comments;
    }

    public Collection<IDMAttributeConfiguration> getAttributeConfigurations()
    {
        // Returns a read-only view rather than a copy: later adds show up in it, and the values
        // come in case-insensitive name order from the TreeMap.
        return Collections.unmodifiableCollection(_attrConfigs.values());
    }

    public IDMAttributeConfiguration getAttributeConfiguration(String name)
    {
        // Lookup ignores case, so "Email" and "email" find the same entry.
        return _attrConfigs.get(name);
    }

    public void addAttributeConfiguration(IDMAttributeConfiguration idmAttributeConfiguration)
    {
        if (idmAttributeConfiguration != null) {
            // A name equal to an existing one apart from case replaces that entry's value while
            // the TreeMap keeps the first key's spelling. The case-insensitive comparator cannot
            // order a null name, so the configuration needs a name.
            _attrConfigs.put(idmAttributeConfiguration.getName(), idmAttributeConfiguration);
        }
    }
    
    public Collection<IDMObjectClassConfiguration> getObjectClassConfigurations()
    {
        // A read-only live view in insertion order; re-adding an existing name replaces the value
        // but keeps its original position.
        return Collections.unmodifiableCollection(_ocConfigs.values());
    }

    public IDMObjectClassConfiguration getObjectClassConfiguration(String name)
    {
        // Unlike attribute lookup, this match is case-sensitive.
        return _ocConfigs.get(name);
    }

    public void addObjectClassConfiguration(IDMObjectClassConfiguration ocConfig)
    {
        if (ocConfig != null) {
            // Names are matched exactly, so "User" and "user" become two separate entries.
            _ocConfigs.put(ocConfig.getName(), ocConfig);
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
        // The root element has no attributes, so its start tag is closed right away.
        XmlUtil.closeStartTag(b);

        // Children sit two levels deeper than the root and entries two more; with indent 0 the
        // wrappers get indent 2 and each configuration indent 4.
        int nestedIndent = indent+2;
        // Written even when getComments() is null, unlike IDMObjectClassConfiguration, which skips
        // a null comment.
        XmlUtil.addElement(b, nestedIndent, EL_COMMENTS, getComments());
        XmlUtil.addStartTag(b, nestedIndent, EL_IDM_ATTRIBUTE_CONFIGURATIONS, true);

        // Iterates in the TreeMap's case-insensitive name order, so output order does not depend
        // on the order entries were added.
        for (IDMAttributeConfiguration idmAttributeConfiguration : _attrConfigs.values())
        {
            idmAttributeConfiguration.toXml(b, nestedIndent+2);
        }

        XmlUtil.addEndTag(b, nestedIndent, EL_IDM_ATTRIBUTE_CONFIGURATIONS);
        
        XmlUtil.addStartTag(b, nestedIndent, EL_IDM_OBJECT_CLASS_CONFIGURATIONS, true);

        // Iterates in insertion order, which after a parse follows the order of first appearance
        // in the source XML.
        for (IDMObjectClassConfiguration ocConfig : 
            _ocConfigs.values())
        {
            ocConfig.toXml( b, nestedIndent+2 );
        }

        XmlUtil.addEndTag(b, nestedIndent, EL_IDM_OBJECT_CLASS_CONFIGURATIONS);
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    public void parseXml(Element e)
    {
        // Existing entries are not cleared first, so parsing into a populated instance merges: new
        // names are added and matching names replace their values. Unknown child tags are ignored.
        for (Element child = XmlUtil.getChildElement(e);
             child != null;
             child = XmlUtil.getNextElement(child))
        {
            String tag = child.getTagName();
            if (tag.equals(EL_COMMENTS)) {
                setComments(XmlUtil.getContent(child));
            }
            else if (tag.equals(EL_IDM_ATTRIBUTE_CONFIGURATIONS)) {
                for (Element attrConfigElement = XmlUtil.getChildElement(child);
                        attrConfigElement != null;
                        attrConfigElement = XmlUtil.getNextElement(attrConfigElement))
                {
                    // tag is reassigned only after the outer branch has been chosen, so the outer
                    // if/else chain is not affected.
                    tag = attrConfigElement.getTagName();
                    if (tag.equals("IDMAttributeConfiguration"))
                    {
                        try
                        {
                            IDMAttributeConfiguration attributeConfiguration =
                                (IDMAttributeConfiguration)XmlObjectFactory.create(attrConfigElement);
                            // A GarrefenException from the factory skips only this entry, and
                            // parsing continues with the next sibling.
                            _attrConfigs.put(attributeConfiguration.getName(), attributeConfiguration);
                        }
                        catch (GarrefenException e1)
                        {
                            // A failed entry is logged as a warning with its exception rather than
                            // aborting the whole parse.
                            Syslog syslog = SyslogManager.getLogger(Component.OBJECT_CLASS_SCHEMA);
                            syslog.warning("OCXML", "OC_XML_ATTR_INVALID", e1);
                        }
                    }
                }
            }
            else if (tag.equals(EL_IDM_OBJECT_CLASS_CONFIGURATIONS)) {
                for (Element ocConfigElement = XmlUtil.getChildElement(child);
                        ocConfigElement != null;
                        ocConfigElement = XmlUtil.getNextElement(ocConfigElement))
                {
                    tag = ocConfigElement.getTagName();
                    if (tag.equals(IDMObjectClassConfiguration.ELEMENT))
                    {
                        try
                        {
                            IDMObjectClassConfiguration ocConfig =
                                (IDMObjectClassConfiguration)XmlObjectFactory.create(ocConfigElement);
                            // A repeated object class name replaces the earlier configuration
                            // while keeping the earlier position.
                            _ocConfigs.put(ocConfig.getName(), ocConfig);
                        }
                        catch (GarrefenException e1)
                        {
                            Syslog syslog = SyslogManager.getLogger(Component.OBJECT_CLASS_SCHEMA);
                            // Same skip-and-log handling as for attribute entries, with its own
                            // message key.
                            syslog.warning("OCXML", "OC_XML_OCDEF_INVALID", e1);
                        }
                    }
                }
            }
        }
    }
}
