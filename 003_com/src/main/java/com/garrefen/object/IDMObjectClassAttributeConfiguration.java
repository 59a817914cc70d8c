/*
 * Holds the per-object-class settings for one schema attribute and converts them to and from a
 * single empty XML element. parseXml and toXml cover the name, queryable, summary, introduced and
 * deprecated values, each as an attribute of the element. extended and visible live only in memory
 * and start as false and true. An IDMObjectClassConfiguration builds one of these from each
 * matching child element and writes them back in name order.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
* This class captures attribute meta-data that applies to a schema attribute
* for a given object class.
*/

public class IDMObjectClassAttributeConfiguration extends AbstractXmlObject
{
    public static final String code_id = "$Id: IDMObjectClassAttributeConfiguration.java,v 1.4 2008/11/05 21:58:49 devuser Exp $";

    /******************************************************************************
     * CLASS-LEVEL CONSTANTS
     ******************************************************************************/

    public static final String ELEMENT = "IDMObjectClassAttributeConfiguration";

    /******************************************************************************
     * FIELDS
     ******************************************************************************/

    /**
     * The name of this schema attribute.
     */
    private String _name;

    /**
     * Flag indicating the if the schema attribute is queryable.
     */
    private boolean _queryable;

    /**
     * Flag indicating the if the schema attribute is summary (summary attributes are
     * often used as columns in tables).
     */
    private boolean _summary;

    /**
     * Kept as the raw attribute text from XML; nothing here parses or compares it.
     */
    private String _deprecated;

    private String _introduced;

    /**
     * Not part of the XML form, so it stays false after parsing unless setExtended is called.
     */
    private boolean _extended;

    /**
     * The visibility of this attribute in the UI. 
     * A value of true indicates that the attribute should be displayed, false otherwise.
     */
    private boolean _visible = true;
      
    /******************************************************************************
     * XML DATA
     ******************************************************************************/

    private static final String ATT_NAME = "name";

    /**
     * Booleans written under these names are read back with getBooleanAttribute, so queryable and
     * summary round-trip as booleans rather than text.
     */
    private static final String ATT_QUERYABLE = "queryable";

    private static final String ATT_SUMMARY = "summary";

    private static final String ATT_INTRODUCED = "introduced";

    private static final String ATT_DEPRECATED = "deprecated";

    /******************************************************************************
     * CONSTRUCTORS
     ******************************************************************************/

    public IDMObjectClassAttributeConfiguration()
    {
        _visible = true;
    }

    /**
     * The field initializer sets _visible to true before parseXml runs, and parseXml leaves
     * visible and extended alone, so a parsed instance is visible and not extended.
     */
    public IDMObjectClassAttributeConfiguration(Element e)
    {
        parseXml(e);
    }

    /******************************************************************************
     * METHODS
     ******************************************************************************/

    //------------------------------
    // GET/SET
    //------------------------------

    public void setName(String name)
    {
        // IDMObjectClassConfiguration keys its map by the name read when the configuration is
        // added, so renaming one that is already added does not move its entry.
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Returns null when no name has been set or parsed.
     */
    public String toString()
    {
        return getName();
    }

    public void setQueryable(boolean queryable)
    {
        _queryable = queryable;
    }

    public boolean isQueryable()
    {
        return _queryable;
    }

    public void setSummary(boolean summary)
    {
        _summary = summary;
    }

    public boolean isSummary()
    {
        return _summary;
    }

    public void setIntroduced(String introduced)
    {
        _introduced = introduced;
    }

    public String getIntroduced()
    {
        return _introduced;
    }

    public void setDeprecated(String deprecated)
    {
        _deprecated = deprecated;
    }

    public String getDeprecated()
    {
        return _deprecated;
    }

    public void setExtended(boolean extended)
    {
        _extended = extended;
    }
    
    public boolean isExtended()
    {
        return _extended;
    }

    public void setVisible(boolean visible)
    {
        _visible = visible;
    }

    public boolean isVisible()
    {
        return _visible;
    }
    
    //------------------------------
    // XML
    //------------------------------
    
    public String getElementName()
    {
        return ELEMENT;
    }
    
    /**
     * Writes one self-closing element; visible and extended are omitted, so they do not survive a
     * write followed by a parse.
     */
    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, getName());
        XmlUtil.addAttribute(b, ATT_QUERYABLE, isQueryable());
        XmlUtil.addAttribute(b, ATT_SUMMARY, isSummary());
        XmlUtil.addAttribute(b, ATT_INTRODUCED, getIntroduced());
        XmlUtil.addAttribute(b, ATT_DEPRECATED, getDeprecated());
        XmlUtil.closeStartTagAndEndElement(b);
    }
    
    /**
     * Overwrites only the five XML-backed fields; calling it on an existing instance keeps
     * whatever visible and extended values it already had.
     */
    public void parseXml(Element e)
    {
        setName(XmlUtil.getAttribute(e, ATT_NAME));
        setQueryable(XmlUtil.getBooleanAttribute(e, ATT_QUERYABLE));
        setSummary(XmlUtil.getBooleanAttribute(e, ATT_SUMMARY));
        setIntroduced(XmlUtil.getAttribute(e, ATT_INTRODUCED));
        setDeprecated(XmlUtil.getAttribute(e, ATT_DEPRECATED));
    }

}
