/*
 * Holds a table's name, an ordered list of column names and an ordered list of row records, and
 * turns them to and from XML. toXml writes the name as an attribute, then one empty Column element
 * per column, then each record's own XML two spaces deeper. The Element constructor reads that
 * same shape back through parseXml.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A named table in a task result: column names and rows, each row a
 * ResultRecord. It is stored as the value of a ResultItem.
 */
public class ResultTable extends AbstractXmlObject
{
    public static final String ELEMENT = "ResultTable";

    private static final String ATT_NAME = "name";
    private static final String EL_COLUMN = "Column";

    String _name;

    /**
     * Null until the first addColumn, so getColumns returns null rather than an empty list for a
     * table with no columns.
     */
    List _columns;

    List _records;

    public ResultTable()
    {
    }

    public ResultTable(String name)
    {
        _name = name;
    }

    public ResultTable(Element e) throws GarrefenException
    {
        parseXml(e);
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public String getName()
    {
        return _name;
    }

    public List getColumns()
    {
        return _columns;
    }

    public void addColumn(String name)
    {
        if (_columns == null)
            _columns = new ArrayList();
        _columns.add(name);
    }

    public List getRecords()
    {
        return _records;
    }

    public void addRecord(ResultRecord record)
    {
        // Null records are dropped, so every element of _records is a ResultRecord, which the cast
        // in toXml relies on.
        if (record != null) {
            if (_records == null)
                _records = new ArrayList();
            _records.add(record);
        }
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        b.append(">\n");

        int indent2 = indent + 2;
        if (_columns != null) {
            for (int i = 0; i < _columns.size(); i++) {
                XmlUtil.addOpenStartTag(b, indent2, EL_COLUMN);
                // Columns are written in the order they were added, and parseXml adds them back in
                // document order, so a round trip keeps the column order.
                XmlUtil.addAttribute(b, ATT_NAME, (String)_columns.get(i));
                b.append("/>\n");
            }
        }
        if (_records != null) {
            for (int i = 0; i < _records.size(); i++)
                ((ResultRecord)_records.get(i)).toXml(b, indent2);
        }

        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    private void parseXml(Element e) throws GarrefenException
    {
        _name = XmlUtil.getAttribute(e, ATT_NAME);
        // Both lists are cleared before the loop so a reparse starts empty; child elements other
        // than Column and ResultRecord are ignored.
        _columns = null;
        _records = null;
        for (Element child = XmlUtil.getChildElement(e);
             child != null; child = XmlUtil.getNextElement(child)) {

            String tag = child.getTagName();
            if (tag.equals(EL_COLUMN))
                addColumn(XmlUtil.getAttribute(child, ATT_NAME));
            else if (tag.equals(ResultRecord.ELEMENT))
                addRecord(new ResultRecord(child));
        }
    }
}
