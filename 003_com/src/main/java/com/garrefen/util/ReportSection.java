/*
 * Collects report content as a section: addItem records each item in an ordered item list, and
 * also files ReportTable items into a table list and String items into a paragraph list. toXml
 * writes a section element with the title, then every table, then every paragraph, so the output
 * is grouped by kind rather than by the order items were added. isEmpty and numItems look only at
 * the item list.
 */
package com.garrefen.util;

import java.util.ArrayList;
import java.util.Vector;

public class ReportSection
{
    /**
     * Any object; toXml passes it to XmlUtil.addContent and resets it to "untitled" if it is null.
     */
    Object _title;
    public static final String code_id =
        "$Id: ReportSection.java,v 1.3 2009/03/06 20:00:30 devuser Exp $";
    ArrayList _tables;    // list of ReportTable
    ArrayList _paragraphs;
    Vector _items;

    public ReportSection()
    {
        _title = "untitled";
        _tables = new ArrayList();
        _paragraphs = new ArrayList();
        _items = new Vector();
    }

    public ReportSection(Object title)
    {
        this();
        _title = title;
    }

    public void setTitle(Object title)
    {
        _title = title;
    }

    public Object getTitle()
    {
        return _title;
    }

    /**
     * Checks only _items, so paragraphs added through addParagraph or setParagraphs, which bypass
     * _items, leave the section empty.
     */
    public boolean isEmpty() {
        boolean val = true;
        if (_items.size() > 0) {
            val = false;
        }
        return val;
    }

    public void addItem(Object item)
    {
        // Null items are dropped; items that are neither ReportTable nor String still count in
        // _items but are never written by toXml.
        if (item == null) return;

        _items.add(item);
        if (item instanceof ReportTable) {
            addTable((ReportTable)item);
        } else if (item instanceof String) {
            addParagraph((String)item);
        }
    }

    public void removeItem(Object item)
    {
        if (item == null) return;

        _items.remove(item);
    }

    public int numItems()
    {
        return _items.size();
    }

    public String toXml()
    {
        StringBuffer sb = new StringBuffer();
        toXml(sb, 0);
        return sb.toString();
    }

    /**
     * Appends to the caller's buffer and returns the whole buffer text, including anything already
     * in it; indent applies only to the opening tag, while tables and paragraphs are written with
     * an indent of 3.
     */
    public String toXml(StringBuffer buf, int indent)
    {
        if (_title == null) { _title = "untitled"; }

        XmlUtil.addIndent(buf, indent);
        buf.append("<section>\n");

        buf.append("<title>");
        XmlUtil.addContent(buf, _title);
        buf.append("</title>\n");
        
        ReportTable tmpTable = null;
        for(int i=0; i<_tables.size(); i++) {
            tmpTable = (ReportTable)_tables.get(i);
            tmpTable.toXml(buf, 3);
        }

        String tmpPar = null;
        for(int i=0; i<_paragraphs.size(); i++) {
            tmpPar = (String)_paragraphs.get(i);
            XmlUtil.addIndent(buf, 3);
            buf.append("<p>");
            XmlUtil.addContent(buf, tmpPar);
            buf.append("</p>");
        }

        buf.append("</section>\n");

        return buf.toString();
    }

    // *** table methods ***
    
    public ReportTable getTable(int num)
    {
        ReportTable table = null;

        if (_tables != null) {
            table = (ReportTable)_tables.get(num);
        }
        return table;
    }

    /**
     * Returns the first table; with no tables, ArrayList.get throws IndexOutOfBoundsException.
     */
    public ReportTable getTable()
    {
        ReportTable table = null;

        if (_tables != null) {
            table = (ReportTable)_tables.get(0);
        }
        return table;
    }

    public ArrayList getTables()
    {
        return _tables;
    }

    private void setTables(ArrayList tables)
    {
        _tables = tables;
    }

    private void addTable(ReportTable table)
    {
        _tables.add(table);
    }

    public int numTables()
    {
        return _tables.size();
    }

    // paragraph methods
    public String getParagraph(int num)
    {
        String returnString = null;

        if (_paragraphs != null) {
            returnString = (String)_paragraphs.get(num);
        }

        return returnString;
    }

    public int numParagraphs()
    {
        return _paragraphs.size();
    }

    public ArrayList getParagraphs()
    {
        return _paragraphs;
    }

    public void addParagraph(String paragraph)
    {
        _paragraphs.add(paragraph);
    }

    public void setParagraphs(ArrayList paragraphs)
    {
        _paragraphs = paragraphs;
    }

}
