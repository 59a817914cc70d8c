/*
 * Pairs a WatchExpression with either its evaluated result or an error message, and converts all
 * three to and from XML child elements. parseXml looks at each child's tag name to decide which
 * field it fills. toXml writes only the non-null parts, in this order: the watch expression, the
 * result inside a Result wrapper, then the Error element.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * WatchExpressionResult represents the output of the watchexpression
 * result.
 */
public class WatchExpressionResult
    extends AbstractXmlObject
{

    public final static String code_id = "$Id: WatchExpressionResult.java,v 1.5 2008/11/05 21:57:59 devuser Exp $";

    /**
     * The WatchExpression
     */
    private WatchExpression _watchExpression;
    /**
     * The result can be any object XmlObjectFactory can write, and either the result or the error
     * message may be null.
     */
    private Object _result;
    private String _errorMessage;

    public WatchExpressionResult() {
        // xmlobjectfactory
    }

    /**
     * Any argument may be null; toXml simply leaves out the missing parts.
     */
    public WatchExpressionResult(WatchExpression wExp, Object result, String errorMessage) {
        setWatchExpression(wExp);
        setResult(result);
        setErrorMessage(errorMessage);
    }

    public WatchExpressionResult(Element elt) throws GarrefenException {
        parseXml(elt);
    }

    /**
     * Return the original WatchExpression
     *
     * @return The base Watch expression.
     */
    public WatchExpression getWatchExpression() {
      return _watchExpression;
    }

    /**
     * Set the watch expression of the associated result.
     *
     * @param exp The watch expression
     */
    public void setWatchExpression(WatchExpression exp) {
      _watchExpression = exp;
    }

    /**
     * Return the result object.
     *
     * @return The result object.
     */
    public Object getResult() {
      return _result;
    }

    /**
     * Sets the result object.
     *
     * @param result The result object.
     */
    public void setResult(Object result) {
      _result = result;
    }

    /**
     * Return the error message
     *
     * @return error message
     */
    public String getErrorMessage() {
        return _errorMessage;
    }

    /**
     * Set the error message of the result.
     *
     * @param errMsg The error message
     */
    public void setErrorMessage(String errMsg) {
        _errorMessage = errMsg;
    }

    private static final String ELEMENT_RESULT = "Result";
    private static final String ELEMENT_ERROR = "Error";

    private void parseXml(Element elt)
        throws GarrefenException
    {
        // Children with unknown tags are ignored, and a repeated tag overwrites the earlier value.
        // The Result element is only a wrapper, so createWrappered is given the wrapper element
        // rather than the inner object element.
        for (Node n = elt.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)n;
                String tag = child.getTagName();
                if ( tag.equals(ELEMENT_RESULT) )
                    setResult(XmlObjectFactory.createWrappered(child));
                else if ( tag.equals(ELEMENT_ERROR) )
                    setErrorMessage(XmlUtil.getContent(child));
                else if ( tag.equals(WatchExpression.ELEMENT) )
                    setWatchExpression(new WatchExpression(child));
            }
        }
    }

    // ----------------------------------
    //
    // XMLObject methods
    //
    // ----------------------------------
    public final static String ELEMENT = "WatchExpressionResult";

    public void toXml(StringBuffer buf, int indent) {
        XmlUtil.addOpenStartTag(buf, indent, getElementName());
        // There are no attributes, so the start tag is closed right away.
        buf.append(">\n");
        if ( getWatchExpression() != null )
            XmlObjectFactory.toXml(buf, indent+2, getWatchExpression());
        if ( getResult() != null ) {
            // The Result wrapper is indented by 2 and the result object by 4. For example, a
            // result at indent 0 is written as a Result tag at column 2 holding the object at
            // column 4, which the Result check in parseXml reads back.
            XmlUtil.addStartTag(buf, indent + 2, ELEMENT_RESULT, true); 
            XmlObjectFactory.toXml(buf, indent + 4, getResult());
            XmlUtil.addEndTag(buf, indent + 2, ELEMENT_RESULT);
        }
        // The message is written as element text, which parseXml reads back with
        // XmlUtil.getContent.
        if ( getErrorMessage() != null )
            XmlUtil.addElement(buf, indent + 2, ELEMENT_ERROR,
                               getErrorMessage());
        XmlUtil.addEndTag(buf, indent, getElementName());
    }

    public String getElementName() {
        return ELEMENT;
    }
}
