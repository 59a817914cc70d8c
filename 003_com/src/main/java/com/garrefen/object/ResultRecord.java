package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * One record of a task result: a row of values with the status of the
 * operation that produced it. It may stand alone as the value of a
 * ResultItem or be a row of a ResultTable.
 */
public class ResultRecord extends AbstractXmlObject
{
    public static final String ELEMENT = "ResultRecord";

    private static final String ATT_STATUS = "status";

    /**
     * Defaults to OK; a status missing from the XML also reads as OK.
     */
    ResultItem.Status _status = ResultItem.Status.OK;

    List _values;

    public ResultRecord()
    {
    }

    public ResultRecord(ResultItem.Status status)
    {
        setStatus(status);
    }

    public ResultRecord(Element e) throws GarrefenException
    {
        parseXml(e);
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public ResultItem.Status getStatus()
    {
        return _status;
    }

    /** Set the status of this record; null means OK. */
    public void setStatus(ResultItem.Status status)
    {
        _status = (status != null) ? status : ResultItem.Status.OK;
    }

    public List getValues()
    {
        return _values;
    }

    public void addValue(Object value)
    {
        if (_values == null)
            _values = new ArrayList();
        _values.add(value);
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_STATUS, _status.toString());
        b.append(">\n");

        if (_values != null) {
            for (int i = 0; i < _values.size(); i++)
                XmlObjectFactory.toXml(b, indent + 2, _values.get(i));
        }

        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    private void parseXml(Element e) throws GarrefenException
    {
        setStatus(ResultItem.Status.fromString(XmlUtil.getAttribute(e, ATT_STATUS)));
        _values = null;
        for (Element child = XmlUtil.getChildElement(e);
             child != null; child = XmlUtil.getNextElement(child)) {
            addValue(XmlObjectFactory.create(child));
        }
    }
}
