package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * PersistentObject for tracking usage of reports.
 * 
 *  
 */
public class ReportCounter extends PersistentObject {
    /**
     * Persistent object named at creation that tracks report usage through a current-day string
     * and a date table.
     */
    static final String code_id = "$Id: ReportCounter.java,v 1.8 2008/11/05 21:58:49 jdoe Exp $";

    private Hashtable   _dateHash       = null;
    private String      _currentDay     = null;

    //-------------------------------------------------------------------
    //
    // Constructor
    //
    //-------------------------------------------------------------------

    /**
     * Constructor assigns name.
     */
    public ReportCounter(String name, String counterDay) {
        // Only this constructor creates the date table. An instance parsed from XML keeps it null
        // because parsing stores nothing, which is why every walk of the table checks for null.
        super(null, name);
        _currentDay = counterDay;
        _dateHash = new Hashtable();
    }
    /**
     * Builds an instance with no object class and reads the rest from the element.
     */
    public ReportCounter(Element e) throws GarrefenException {
        super((IDMObjectClass)null);
        parseXml(e);

    }

    public Type getType() { 
        return Type.REPORT_COUNTER;
    }

    /**
     * Returns the number of entries for the given date; always zero.
     * @param date the date to look up
     */
    public long getNumOfEntries(Date date) {
        return 0;
    }

    /**
     * Get the total of entries for all days.
     * @return the counter value
     */
    public long getTotalEntries() {
        // The key walk adds nothing, so the result always equals getCounterValue(), even for an
        // empty or null table.
        long            totalNum    = 0;
        Enumeration     keys        = null;

        if (_dateHash != null) {
            keys = _dateHash.keys();
            while(keys.hasMoreElements()) {
                keys.nextElement();
            }
        }
        totalNum += getCounterValue();
        return totalNum;
    }

    /**
     * Get the currentDay value.
     * @return the current day
     */
    public String getCurrentDay() {
        return _currentDay;
    }
    /**
     * The day is stored as the given string, with no format check.
     */
    public void setCurrentDay(String currentDay) {
        _currentDay = currentDay;
    }

    /**
     * Does nothing.
     * @param newDateString the date to accumulate
     */
    public void accumilate(String newDateString) {
    }

    /**
     * Returns the counters for the dates within the given range; always null.
     * 
     * @param fromDate
     * @param toDate
     * @return null
     */
    public ArrayList getNumOfEntries(Date fromDate, Date toDate) {
        return null;
    }
    
    /**
     * These are instance fields naming the XML attributes written by addSubclassAttributes.
     */
    String ATTRIBUTE_TOTAL = "total";
    String ATTRIBUTE_CURRENT_DAY = "currentDay";


    /**
     * Adds the total and current day attributes to the XML representation.
     *
     * @param b the string buffer
     */
    protected void addSubclassAttributes(StringBuffer b) {
        // The total attribute is always written as 0, whatever getTotalEntries returns.
        XmlUtil.addAttribute(b, ATTRIBUTE_TOTAL, 0);
        XmlUtil.addAttribute(b, ATTRIBUTE_CURRENT_DAY, getCurrentDay());
    }

    /**
     * Walks the date table; no elements are written.
     *
     * @param b the string buffer
     */
    protected void addSubclassElements(StringBuffer b) {
        // Only iterates the keys; this class adds no child elements to the XML.
        Enumeration     valueKeys = null;

        if (_dateHash != null) {
            valueKeys = _dateHash.keys();
            while(valueKeys.hasMoreElements()) {
                valueKeys.nextElement();
            }
        }
    }

    /**
     * No object specific attributes are parsed.
     *
     * @param e the element
     */
    protected void parseSubclassAttributes(Element e) throws GarrefenException  {
    }

    /**
     * Walks the child elements; nothing is stored.
     *
     * @param e the element
     */
    protected void parseSubclassElements(Element e) throws GarrefenException {
        // Only visits element children. No state is read from them, so the date table is not
        // rebuilt from XML.
        if (e != null) {
            for(Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    child.getTagName();
                }
            }
        }
    }


}
