package com.sun.idm.debugger.common;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The WatchExpression represents an identified expression watched
 * in the debugger.
 */
public class WatchExpression
    extends AbstractXmlObject
{

    public final static String code_id = "$Id: WatchExpression.java,v 1.5 2008/11/05 21:57:59 devuser Exp $";

    /**
     * The watch id of this watch expression
     */
    private String _id;
    /**
     * Stays null when no expression was set or parsed.
     */
    private ExNode _expression;

    public WatchExpression() {
    }

    public WatchExpression(String id, ExNode expression) {
      setId(id);
      setExpression(expression);
    }

    public WatchExpression(Element elt) throws GarrefenException {
        parseXml(elt);
    }

    /**
     * Return the id of the watch expression.
     *
     * @return The id of the watch expression.
     */
    public String getId() {
      return _id;
    }

    /**
     * Set the id of the watch expression.
     *
     * @param id The id of the watch expression.
     */
    public void setId(String id) {
      _id = id;
    }

    /**
     * Return the expression for this watch.
     *
     * @return The watch expression.
     */
    public ExNode getExpression() {
        return _expression;
    }

    /**
     * Set the expression for this watch.
     *
     * @param expr The watch expression.
     */
    public void setExpression(ExNode expr) {
        _expression = expr;
    }

    private static final String ATT_ID = "id";

    /**
     * The id comes from an attribute. Every element child is parsed as an expression, and each one
     * overwrites the previous, so the last child wins. With no element child, the expression stays
     * null.
     */
    private void parseXml(Element elt)
        throws GarrefenException
    {
        setId(XmlUtil.getAttribute(elt, ATT_ID));
        for (Node n = elt.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)n;
                setExpression(ExParser.parse(child));
            }
        }
    }

    // ----------------------------------
    //
    // XMLObject methods
    //
    // ----------------------------------
    public final static String ELEMENT = "WatchExpression";

    /**
     * The expression is nested two columns deeper and is omitted when null. parseXml reads that
     * absence back as null.
     */
    public void toXml(StringBuffer buf, int indent) {
        XmlUtil.addOpenStartTag(buf, indent, getElementName());
        XmlUtil.addAttribute(buf, ATT_ID, getId());
        buf.append(">\n");
        if ( getExpression() != null )
            getExpression().toXml(buf, indent + 2);
        XmlUtil.addEndTag(buf, indent, getElementName());
    }

    public String getElementName() {
        return ELEMENT;
    }
}
