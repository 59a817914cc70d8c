package com.sun.idm.debugger.common;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
* This class is an XmlObject consisting of not-necessarily
* initialized variables. This consists of a map of String variable name
* to VariableInfo.
*/
public final class Variables extends AbstractXmlObject
{
    public static final String code_id = 
            "$Id: Variables.java,v 1.14 2008/11/05 21:57:59 dev0001 Exp $";

    /* Maps variable name to VariableInfo. */
    private Map _variableMap = new TreeMap();

    /**
     * Names of variables whose entries are "soft nulls": placeholders
     * that a later addHardNullIfNotDefined or addSoftNullIfNotDefined
     * may replace.
     */
    private transient Set _softNulls = new HashSet();

    /**
     * The expanded base context, or null if none is set.
     */
    private String _expandedBaseContext;

    public static final String ELEMENT = "Variables";

    private static final String ATT_BASE_CONTEXT = "expandedBaseContext";

    public Variables()
    {
        /* The default constructor. */
    }

    public Variables(Element element) throws GarrefenException
    {
        parseXml(element);
    }

    /**
     * Adds a soft or hard null depending on hardNull.
     * @param info Must have a non-null name.
     * @param hardNull If true and the variable is not already present,
     * then add a hard null. If false and the variable is not already present,
     * add a soft null. If already present other than as a soft null,
     * don't add.
     * @return true if added, false if not added.
     */
    public boolean addIfNotDefined(VariableInfo info, boolean hardNull)
    {
        if (hardNull)
        {
            return addHardNullIfNotDefined(info);
        }
        return addSoftNullIfNotDefined(info);
    }

    /**
     * Adds a hard null.
     * @return true if added, false if not added.
     */
    public boolean addHardNullIfNotDefined(VariableInfo info)
    {
        // An entry already present blocks the add only if it is not a soft null. A soft null is
        // replaced and loses its soft mark.
        if (_variableMap.containsKey(info.getName()) &&
            !_softNulls.contains(info.getName()))
        {
            return false;
        }
        _variableMap.put(info.getName(), info);
        _softNulls.remove(info.getName());
        return true;
    }

    /**
     * @return true if added, false if not added.
     */
    public boolean addSoftNullIfNotDefined(VariableInfo info)
    {
        if (addHardNullIfNotDefined(info))
        {
            // Only a null-valued entry is marked soft. An added entry with a value behaves like a
            // hard entry and blocks later adds.
            if (info.getValue() == null)
            {
                _softNulls.add(info.getName());
            }
            return true;
        }
        return false;
    }

    public Collection getVariableNames()
    {
        // This is a live view of the map's keys: removing through it removes variables but leaves
        // any soft mark in _softNulls.
        return _variableMap.keySet();
    }

    public VariableInfo getVariableInfo(String name)
    {
        return (VariableInfo)_variableMap.get(name);
    }

    public VariableInfo removeVariableInfo(String name)
    {
        VariableInfo rv = (VariableInfo)_variableMap.remove(name);
        // The soft mark is cleared too, so a later add of the same name starts fresh.
        _softNulls.remove(name);
        return rv;
    }

    public String getExpandedBaseContext()
    {
        return _expandedBaseContext;
    }

    public void setExpandedBaseContext(String s)
    {
        _expandedBaseContext = s;
    }

    private void parseXml(Element element) throws GarrefenException
    {
        _expandedBaseContext = XmlUtil.getAttribute(element, ATT_BASE_CONTEXT);
        // Built in a separate map and assigned at the end. If two entries share a name, the later
        // one wins.
        Map variableMap = new TreeMap();
        for (Node n = element.getFirstChild();
             n != null;
             n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                Element child = (Element)n;
                Object object = XmlObjectFactory.create(child);
                if (object instanceof VariableInfo)
                {
                    VariableInfo info = (VariableInfo)object;
                    variableMap.put(info.getName(), info);
                }
            }
        }
        _variableMap = variableMap;
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_BASE_CONTEXT, _expandedBaseContext);
        b.append(">\n");
        for (Iterator it = _variableMap.values().iterator(); it.hasNext();)
        {
            VariableInfo info = (VariableInfo)it.next();
            XmlObjectFactory.toXml(b, indent + 2, info);
        }
        XmlUtil.addEndTag(b, indent, getElementName());
    }

    public String getElementName()
    {
        return ELEMENT;
    }
}
