/*
 * Holds one variable as the debugger sees it: name, value, whether it is initialized, where it was
 * defined, flags for base-context use and path expressions, and a line number mapping. It is built
 * either from a live Locatable, whose location is resolved in the constructor, or from XML through
 * parseXml. toXml writes the same shape that parseXml reads: attributes for the name and flags,
 * then an optional Value child, an optional AnonymousSource child and a bare Location element. The
 * line number mapping is not part of the XML.
 */
package com.sun.idm.debugger.common;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
* A VariableInfo stores information about a variable defined in a
* context. This includes its value and defining location.
*/
public final class VariableInfo extends AbstractXmlObject
{
    public static final String code_id = 
            "$Id: VariableInfo.java,v 1.13 2008/11/05 21:57:59 dev0001 Exp $";

    /**
     * Transient keeps it out of Java serialization, and toXml and parseXml skip it too, so a copy
     * rebuilt from XML has none until setLineNumberMapping is called.
     */
    private transient LineNumberMapping _lineNumberMapping;

    private String _name;
    private Location _definingLocation;

    /**
     * May be an ExNode or some other parsed object.
     */
    private Object _definingAnonymousSource;
    private Object _value;
    private boolean _isInitialized;

    /**
     * If this is a base context variable that can be used as a base context in
     * which to evaluate full-path expressions, then this is true, else false.
     */
    private boolean _baseContextApplicable;

    private boolean _scopeSupportsPathExpressions;

    public static final String ELEMENT = "VariableInfo";
    private static final String ELEMENT_VALUE = "Value";
    private static final String ELEMENT_ANONYMOUS_SOURCE = "AnonymousSource";

    private static final String ATT_NAME = "name";
    private static final String ATT_INITIALIZED = "initialized";
    private static final String ATT_BASE_CONTEXT_APPLICABLE = 
        "baseContextApplicable";
    private static final String ATT_SUPPORTS_PATH_EXPRESSIONS =
        "supportsPathExpressions";

    public VariableInfo(String name,
                        Object value,
                        Locatable definingLocatable,
                        boolean initialized)
    {
        _name = name;
        _value = value;
        _isInitialized = initialized;
        // With a null locatable, both the location and the anonymous source stay null.
        if (definingLocatable != null)
        {
            _definingLocation =
                ObjectLocationDynamicLookup.
                    getStaticOrCachedDynamicLocation(definingLocatable);
            // For an anonymous location, the root found by ObjectLocationVisitor.getRoot is kept
            // as well; toXml writes it under AnonymousSource.
            if (ObjectLocation.isAnonymous(_definingLocation))
            {
                _definingAnonymousSource =
                    ObjectLocationVisitor.getRoot(definingLocatable);
            }
        }
    }

    public VariableInfo(Element element) throws GarrefenException
    {
        parseXml(element);
    }

    public String getName()
    {
        return _name;
    }

    public boolean getBaseContextApplicable()
    {
        return _baseContextApplicable;
    }

    /**
     * Returns this, so the two flag setters can be chained after the constructor.
     */
    public VariableInfo setBaseContextApplicable(boolean b)
    {
        _baseContextApplicable = b;
        return this;
    }

    public boolean getScopeSupportsPathExpressions()
    {
        return _scopeSupportsPathExpressions;
    }

    public VariableInfo setScopeSupportsPathExpressions(boolean s)
    {
        _scopeSupportsPathExpressions = s;
        return this;
    }

    public Location getDefiningLocation()
    {
        return _definingLocation;
    }

    public void setDefiningLocation(Location location)
    {
        _definingLocation = location;
    }

    public Object getDefiningAnonymousSource()
    {
        return _definingAnonymousSource;
    }
    
    public void setDefiningAnonymousSource(Object definingAnonymousSource)
    {
        _definingAnonymousSource = definingAnonymousSource;
    }
    
    public Object getValue()
    {
        return _value;
    }

    public void setValue(Object value)
    {
        _value = value;
    }

    public boolean isInitialized()
    {
        return _isInitialized;
    }

    public LineNumberMapping getLineNumberMapping()
    {
        return _lineNumberMapping;
    }

    public void setLineNumberMapping(LineNumberMapping lineNumberMapping)
    {
        _lineNumberMapping = lineNumberMapping;
    }

    private void parseXml(Element element) throws GarrefenException
    {
        _isInitialized = XmlUtil.getBooleanAttribute(element, ATT_INITIALIZED);
        _name = XmlUtil.getAttribute(element, ATT_NAME);
        _baseContextApplicable =
            XmlUtil.getBooleanAttribute(element, ATT_BASE_CONTEXT_APPLICABLE);
        _scopeSupportsPathExpressions =
            XmlUtil.getBooleanAttribute(element,
                                        ATT_SUPPORTS_PATH_EXPRESSIONS);

        // Child elements are sorted by tag: Value, AnonymousSource, and any other element, which
        // is kept only when the factory builds a Location from it. Non-element nodes and other
        // objects are skipped, and a later matching child overwrites an earlier one.
        for (Node n = element.getFirstChild();
             n != null;
             n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                Element child = (Element)n;
                String tag = child.getTagName();
                if (tag.equals(ELEMENT_VALUE))
                {
                    // createWrappered receives the Value wrapper element itself, matching toXml,
                    // which nests the value inside that wrapper.
                    _value = XmlObjectFactory.createWrappered(child);
                }
                else if (tag.equals(ELEMENT_ANONYMOUS_SOURCE))
                {
                    // Each element inside AnonymousSource is parsed as an expression; only the
                    // last one is kept.
                    for (Node n2 = child.getFirstChild();
                         n2 != null;
                         n2 = n2.getNextSibling())
                    {
                        if (n2.getNodeType() ==
                            Node.ELEMENT_NODE)
                        {
                            Element child2 = (Element)n2;
                            _definingAnonymousSource = 
                                    ExParser.parseAnything(child2);
                        }
                    }
                }
                else
                {
                    // The defining Location has no wrapper element, so it is recognised by the
                    // type of object the factory builds.
                    Object object = XmlObjectFactory.create(child);
                    if (object instanceof Location)
                    {
                        _definingLocation = (Location)object;
                    }
                }
            }
        }
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        // The boolean attributes are always written, false included.
        XmlUtil.addAttribute(b, ATT_INITIALIZED, _isInitialized);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_BASE_CONTEXT_APPLICABLE,
                             _baseContextApplicable);
        XmlUtil.addAttribute(b, ATT_SUPPORTS_PATH_EXPRESSIONS,
                             _scopeSupportsPathExpressions);
        // Closes the start tag; this element has children and a separate end tag.
        b.append(">\n");
        // A null value writes no Value element, and parseXml then leaves the value null.
        if (_value != null)
        {
            XmlUtil.addStartTag(b, indent + 2, ELEMENT_VALUE, true);
            XmlObjectFactory.toXml(b, indent + 4, _value);
            XmlUtil.addEndTag(b, indent + 2, ELEMENT_VALUE);
        }
        if (_definingAnonymousSource != null)
        {
            XmlUtil.addStartTag(b, indent + 2, ELEMENT_ANONYMOUS_SOURCE, true);
            // An ExNode writes its own XML, which parseXml reads back with ExParser; other sources
            // go through the factory.
            if (_definingAnonymousSource instanceof ExNode)
            {
                ExNode node = (ExNode)_definingAnonymousSource;
                node.toXml(b, indent + 4);
            }
            else
            {
                XmlObjectFactory.toXml(b, indent + 4, _definingAnonymousSource);
            }
            XmlUtil.addEndTag(b, indent + 2, ELEMENT_ANONYMOUS_SOURCE);
        }
        if (_definingLocation != null)
        {
            // Written without a wrapper; parseXml finds it because the factory builds a Location
            // from it.
            XmlObjectFactory.toXml(b, indent + 2, _definingLocation);
        }
        XmlUtil.addEndTag(b, indent, getElementName());
    }

    public String getElementName()
    {
        return ELEMENT;
    }
}
