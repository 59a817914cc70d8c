package com.sun.idm.chart;

import com.sun.idm.util.EqualsHashCodeBuilder;
import com.sun.idm.xml.XMLStreamObject;
import com.garrefen.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A DataSet is a collection of DataPoints.
 */
public class DataSet implements XMLStreamObject {

    public static final String code_id =
      "$Id: DataSet.java,v 1.6 2008/11/05 21:57:58 devuser Exp $";

    /** Name to distinguish this DataSet from others */
    String name;   

    /** Set of DataPoints that comprise this DataSet */
    Set<DataPoint> dataPoints;   

    /** Time of the earliest DataPoint in this set */
    private Date minTime;

    /** Time of the latest DataPoint in this set */
    private Date maxTime;

    /** Minimum X value of this data set */
    private Double minX;

    /** Maximum X value of this data set */
    private Double maxX;

    /** Minimum Y value of this data set */
    private Double minY;

    /** Maximum Y value of this data set */
    private Double maxY;

    static final String ELEMENT = "dataset";
    private static final String NAME = "name";

    /** Default constructor, sets name to null */
    public DataSet() {
        this(null);
    }

    /**
     * Creates an empty DataSet with the provided
     * name.
     * 
     * @param name Name used to distinguish this DataSet
     */
    public DataSet(String name) {
        clear();
        setName(name);
    }

    /** Returns an immutable list of DataPoints in this DataSet */
    public List<DataPoint> getDataPoints() {
        // The copy is a snapshot in insertion order, so points added later do not appear in a list
        // already returned.
        return Collections.unmodifiableList(new ArrayList<DataPoint>(dataPoints));
    }

     /**
      * Adds a DataPoint to this data set.
      * 
      * @param value DataPoint to add
      */
    public void addDataPoint(DataPoint value) {
        if (value.getX() != null) {
            // minX and maxX are always assigned together, so both are null only before the first
            // point with an X value.
            if ((minX == null) && (maxX == null)) {
                maxX = minX = value.getX();
            } else {
                // Points with a null X leave the X bounds unchanged, and the bounds only ever
                // widen; for X values 3, 1 and 5 they end as 1 and 5.
                minX = Math.min(minX, value.getX());
                maxX = Math.max(maxX, value.getX());
            }
        }
        if (value.getY() != null) {
            if ((minY == null) && (maxY == null)) {
                maxY = minY = value.getY();
            } else {
                minY = Math.min(minY, value.getY());
                maxY = Math.max(maxY, value.getY());
            }
        }
        if (value.getTime() != null) {
            // Each call makes a new Date, so the stored bounds are not shared with the point.
            Date dt = new Date(value.getTime());
            if ((minTime == null) && (maxTime == null)) {
                minTime = maxTime = dt;
            } else {
                minTime = (dt.before(minTime) ? dt : minTime);
                maxTime = (dt.after(maxTime) ? dt : maxTime);
            }
        }
        this.dataPoints.add(value);
    }

    /** Returns the name of this DataSet */
    public String getName() {
        return name;
    }

    /**
      * Sets the name of this DataSet to the given value.
      * Set name to null if value is blank.
      */
    public void setName(String value) {
        // Blank names become null, so equals treats them like no name and toXMLStream writes no
        // name attribute.
        this.name = (StringUtil.isBlank(value) ? null : value);
    }

    /** Returns the minimum X value of this DataSet */
    public Double getMinX() {
        return minX;
    }

    /** Returns the maximum X value of this DataSet */
    public Double getMaxX() {
        return maxX;
    }

    /** Returns the minimum Y value of this DataSet */
    public Double getMinY() {
        return minY;
    }

    /** Returns the maximum Y value of this DataSet */
    public Double getMaxY() {
        return maxY;
    }

    /** Returns the minimum value of this DataSet */
    public Double getMinValue() {
        return minY;
    }

    /** Returns the maximum value of this DataSet */
    public Double getMaxValue() {
        return maxY;
    }

    /** Returns the time of the earliest DataPoint in this DataSet */
    public Date getMinTime() {
        return minTime;
    }

    /** Returns the time of the latest DataPoint in this DataSet */
    public Date getMaxTime() {
        return maxTime;
    }

    EqualsHashCodeBuilder getEqHcBuilder() {
        EqualsHashCodeBuilder bld = new EqualsHashCodeBuilder();
        bld.append(getName());
        // Equality compares the name and the points in insertion order; the bounds are left out
        // because they follow from the points.
        bld.append(getDataPoints());
        return bld;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof DataSet) {
            EqualsHashCodeBuilder eqhc = ((DataSet)obj).getEqHcBuilder();
            ret = getEqHcBuilder().equals(eqhc);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return getEqHcBuilder().hashCode();
    }

    /**
     * fromXMLStream relies on this reset so a reused instance does not keep bounds from earlier
     * points.
     */
    private void clear() {
        this.name = null;
        this.minTime = this.maxTime = null;
        this.minX = this.maxX = null;
        this.minY = this.maxY = null;
        this.dataPoints = new LinkedHashSet<DataPoint>();
    }

    /**
     * Parsing starts at the reader's current event, resets all fields, and stops at the first
     * dataset end tag after the start tag, or at the end of the document if no such tag is found.
     */
    public void fromXMLStream(XMLStreamReader xrdr) throws XMLStreamException {
        clear();
        boolean found = false;
        do {
            int tag = xrdr.getEventType();
            if ((XMLStreamReader.START_ELEMENT == tag)) {
                String name = xrdr.getLocalName();
                // Only the first dataset start tag is taken; a later one inside it is not treated
                // as a new set.
                if (!found && ELEMENT.equals(name)) {
                    found = true;
                    int count = xrdr.getAttributeCount();
                    for (int x = 0; x < count; x++) {
                        name = xrdr.getAttributeLocalName(x);
                        String value = xrdr.getAttributeValue(x);
                        if (NAME.equals(name)) {
                            setName(value);
                        }
                    }
                } else if (found && ("datapoint".equals(name))) {
                    DataPoint dp = new DataPoint();
                    dp.fromXMLStream(xrdr);
                    addDataPoint(dp);
                }
            } else if (found && ((tag == XMLStreamReader.END_ELEMENT) && ELEMENT.equals(xrdr.getLocalName()))) {
                return;
            }
        } while (xrdr.next() != XMLStreamReader.END_DOCUMENT);
    }

    public void toXMLStream(XMLStreamWriter xwrt) throws XMLStreamException {
        xwrt.writeStartElement(ELEMENT);
        if (getName() != null) {
            xwrt.writeAttribute(NAME, getName());
        }
        // Points are written in insertion order, which is the order fromXMLStream adds them back.
        for (DataPoint dp : getDataPoints()) {
            dp.toXMLStream(xwrt);
        }
        xwrt.writeEndElement();
    }
}
