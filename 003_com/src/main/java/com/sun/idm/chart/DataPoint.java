/*
 * Represents one point of a chart data set, in one of the shapes its constructors set up: a
 * labelled value, an x/y pair, a value at a time, or a value over a time period. The value and y
 * share one field, so getValue and getY return the same number. Unset parts stay null, and
 * toXMLStream writes only the non-null ones as attributes of a "datapoint" element, which
 * fromXMLStream reads back through the package-private String setters.
 */
package com.sun.idm.chart;

import com.sun.idm.util.EqualsHashCodeBuilder;
import com.sun.idm.xml.XMLStreamObject;
import com.garrefen.util.StringUtil;

import java.net.URI;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class DataPoint implements XMLStreamObject {
    public static final String code_id = "$Id: DataPoint.java,v 1.6 2008/11/05 21:57:58 devuser Exp $";

    URI uri;
    String label;
    Double x;
    Double y;
    Long time;
    /**
     * Holds start then end; setTimePeriod keeps the given array itself, so it is shared with the
     * caller.
     */
    Long[] timeperiod;

    final static String ELEMENT = "datapoint";
    private static final String X = "x";
    private static final String Y = "y";
    private static final String TIME = "time";
    private static final String LABEL = "label";
    private static final String TIMEPERIOD = "timeperiod";

    public DataPoint() {
        clear();
    }

    public DataPoint(String label, double value) {
        this();
        setLabel(label);
        setValue(value);
    }

    public DataPoint(double x, double y) {
        this();
        setX(x);
        setY(y);
    }

    public DataPoint(long time, double value) {
        this();
        setTime(time);
        setValue(value);
    }

    public DataPoint(long start, long end, double value) {
        this();
        this.setValue(value);
        setTimePeriod(start, end);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = StringUtil.isBlank(label) ? null : label;
    }

    public Double getValue() {
        return y;
    }

    public void setValue(double value) {
        y = value;
    }

    /**
     * Blank text becomes a NumberFormatException, the same exception Double.valueOf throws for
     * non-numeric text, so callers deal with one error type.
     */
    void setValue(String value) {
        if(StringUtil.isBlank(value)) {
            throw new NumberFormatException();
        }
        y = Double.valueOf(value);
    }

    public void setY(double value) {
        y = value;
    }

    public Double getY() {
        return y;
    }

    public void setX(double value) {
        x = value;
    }

    void setX(String value) {
        if(StringUtil.isBlank(value)) {
            throw new NumberFormatException();
        }
        x = Double.valueOf(value);
    }

    public Double getX() {
        return x;
    }

    public Long getTime() {
        return time;
    }

    /**
     * Negative times throw IllegalArgumentException; zero is allowed.
     */
    public void setTime(long time) {
        if(time < 0) {
            throw new IllegalArgumentException();
        }

        this.time = time;
    }

    void setTime(String value) {
        if(StringUtil.isBlank(value)) {
            throw new NumberFormatException();
        }
        time = Long.valueOf(value);
    }

    public Long[] getTimePeriod() {
        return timeperiod;
    }

    /**
     * Requires exactly two non-negative entries with start ≤ end: {3, 3} passes, while {5, 3} and
     * {-1, 2} throw IllegalArgumentException. A null entry throws NullPointerException when it is
     * unboxed for the comparison.
     */
    public void setTimePeriod(Long[] time) {
        if(time.length != 2 || time[0] < 0 || time[1] < 0 || time[0] > time[1]) {
            throw new IllegalArgumentException();
        }
        timeperiod = time;
    }

    /**
     * Parses both ends and goes through the checked array form; blank text gives
     * NumberFormatException.
     */
    void setTimePeriod(String start, String end) {
        if(StringUtil.isBlank(start) || StringUtil.isBlank(end)) {
            throw new NumberFormatException();
        }
        setTimePeriod(Long.valueOf(start), Long.valueOf(end));
    }

    public void setTimePeriod(long start, long end) {
        setTimePeriod(new Long[] { start, end });
    }

    /**
     * Shared by equals and hashCode so the two stay consistent; value and y are one field and are
     * appended once.
     */
    EqualsHashCodeBuilder getEqHcBuilder() {
        final EqualsHashCodeBuilder bld = new EqualsHashCodeBuilder();
        bld.append(getLabel());
        bld.append(getY());
        bld.append(getX());
        bld.append(getTime());
        bld.append(getTimePeriod());
        return bld;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if(obj instanceof DataPoint) {
            EqualsHashCodeBuilder eqhc = ((DataPoint)obj).getEqHcBuilder();
            ret = getEqHcBuilder().equals(eqhc);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return getEqHcBuilder().hashCode();
    }

    void clear() {
        uri = null;
        label = null;
        time = null;
        y = null;
        x = null;
        timeperiod = null;
    }

    /**
     * Skips events until the first "datapoint" start element, reads its attributes, and stops; it
     * also returns at the end of the document. Unknown attributes are ignored, but blank numeric
     * ones throw NumberFormatException.
     */
    public void fromXMLStream(XMLStreamReader xrdr) throws XMLStreamException {
        clear();
        while(true) {
            final int tag = xrdr.getEventType();
            if(XMLStreamConstants.START_ELEMENT == tag) {
                final String name = xrdr.getLocalName();
                if(ELEMENT.equals(name)) {
                    final int count = xrdr.getAttributeCount();
                    for(int x = 0; x < count; x++) {
                        String name2 = xrdr.getAttributeLocalName(x);
                        String value = xrdr.getAttributeValue(x);
                        if(Y.equals(name2)) {
                            this.setValue(value);
                        } else if(X.equals(name2)) {
                            this.setX(value);
                        } else if(LABEL.equals(name2)) {
                            this.setLabel(value);
                        } else if(TIME.equals(name2)) {
                            this.setTime(value);
                        } else if(TIMEPERIOD.equals(name2)) {
                            // The period is written as "start,end", so "100,200" gives start 100
                            // and end 200; text without a comma has one part and throws
                            // ArrayIndexOutOfBoundsException at values[1].
                            final String[] values = value.split(",");
                            this.setTimePeriod(values[0], values[1]);
                        }
                    }
                    // Reads one datapoint element per call and leaves the reader on its start
                    // element for the caller to advance.
                    break;
                }
            }
            if(xrdr.next() == XMLStreamConstants.END_DOCUMENT) {
                return;
            }
        }
    }

    /**
     * Writes the attribute names and formats that fromXMLStream reads; a point with nothing set
     * becomes an empty datapoint element.
     */
    public void toXMLStream(XMLStreamWriter xwrt) throws XMLStreamException {
        xwrt.writeStartElement(ELEMENT);
        if(StringUtil.isNotBlank(getLabel())) {
            xwrt.writeAttribute(LABEL, getLabel());
        }
        if(getY() != null) {
            xwrt.writeAttribute(Y, getY().toString());
        }

        if(getX() != null) {
            xwrt.writeAttribute(X, getX().toString());
        }

        // Joined as "start,end" to match the split in fromXMLStream.
        if(getTimePeriod() != null) {
            final Long[] timeperiod = getTimePeriod();
            StringBuilder bld = new StringBuilder();
            bld.append(timeperiod[0].toString());
            bld.append(',');
            bld.append(timeperiod[1].toString());
            xwrt.writeAttribute(TIMEPERIOD, bld.toString());
        }

        if(getTime() != null) {
            xwrt.writeAttribute(TIME, getTime().toString());
        }

        xwrt.writeEndElement();
    }
}
