package com.sun.idm.stat;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.AssertUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Accumulated count, mean, minimum, maximum and histogram data for a
 * single tracked event.
 */

public final class TrackedEventData extends AbstractXmlObject {

  
    //
    // static data for this class/file
    //

    public static final String code_id =
        "$Id: TrackedEventData.java,v 1.9 2008/11/05 21:58:28 devuser Exp $";
    public final static String CLASS = "com.sun.idm.stat.TrackedEventData";

    private final TrackedEvent _trackedEvent;
    
    /**
     * The count and mean start at 0. The min and max start at sentinel values that toXml leaves
     * out and parseValues restores as defaults.
     */
    private double _count = 0;
    private double _mean = 0;
    private double _min = Double.MAX_VALUE;
    private double _max = -Double.MAX_VALUE;
    private double[] _histoCounts;


    /**
     * Constructor.
     *
     * @param trackedEvent
     */
    TrackedEventData(TrackedEvent trackedEvent) {
        _trackedEvent = trackedEvent;

        //
        // Build the histogram counts array.  Note that we create an array
        // with length N+1 where N is the number of elements in the given
        // float array.  The first element in the histogram counts array
        // represents the number of events that have a value less than buckets[0].
        // The histogram array looks like:
        //
        // [<buckets[0], [>=buckets[0], <buckets[1]), ..., [>=buckets[n-1]]]
        //
        // (These parentheses types correspond to how allocateHisto
        // assigns a value to a bucket)
        //

        double[] buckets = trackedEvent.getTrackedEventDescription().
                               getNumericBucketBoundaries();
        // A histogram exists only when boundaries are configured. Otherwise _histoCounts stays
        // null and recorded values skip bucketing.
        if ((buckets != null) && (buckets.length > 0)) {
            _histoCounts = new double[buckets.length+1];
        }
    }

    /**
     * Values are parsed before the tracked event. parseTrackedEvent needs the thread-local
     * Registry to be set.
     */
    public TrackedEventData(Element e) throws GarrefenException {
        parseValues(e);
        _trackedEvent = parseTrackedEvent(e);
    }

    /**
     * Adds to the count only; the mean, min, max and histogram are left unchanged.
     */
    public synchronized void incrementCount() {
        _count++;
    }

    /**
     * A single value is merged as a sample of count 1 whose mean, min and max all equal that
     * value.
     */
    public synchronized void recordValue(double value) {
        aggregateValues(1.0, value, value, value, allocateHisto(value));
    }

    public double getCount() {
        return _count;
    }

    public double getMean() {
        return _mean;
    }

    public double getMin() {
        return _min;
    }

    public double getMax() {
        return _max;
    }

    /**
     * Returns a copy so callers cannot change the stored counts.
     */
    public double[] getHistogramCounts() {
        if (_histoCounts == null) {
            return null;
        }

        double[] histoCounts = new double[_histoCounts.length];
        System.arraycopy(_histoCounts, 0, histoCounts, 0, _histoCounts.length);

        return histoCounts;
    }

    /** Returns a reference to the histo counts, _without_ cloning it. */
    double[] getHistogramCountRef() {
        // Writing into this array changes this object's histogram directly.
        return _histoCounts;
    }

    public void aggregateFrom(TrackedEventData that) {
        // Java asserts run only when assertions are enabled. aggregateFromAlways skips this check
        // entirely.
        assert _trackedEvent.equals(that._trackedEvent);
        aggregateFromAlways(that);
    }

    void aggregateFromAlways(TrackedEventData that) {
        aggregateValues(that.getCount(), that.getMean(), that.getMin(), that.getMax(), that.getHistogramCounts());
    }

    public String toString() {
        return _trackedEvent.toString() + "=" + "[" + "count=" + getCount() +
            ", " + "mean=" + getMean() + "]";
    }

    public TrackedEvent getTrackedEvent() {
        return _trackedEvent;
    }
    
    /**
     * Returns a one-hot array the same length as the histogram. Example: boundaries [10, 100] give
     * [1,0,0] for 5, [0,1,0] for 50 and [0,0,1] for 100. A value equal to a boundary goes into the
     * upper bucket.
     */
    private double[] allocateHisto(double value) {

        if (_histoCounts == null) {
            return null;
        }

        double[] histoCounts = new double[_histoCounts.length];

        double[] bucketBoundaries = _trackedEvent.getTrackedEventDescription().getNumericBucketBoundaries();
        // Binary search would be better for large arrays of buckets.
        int i = 0;
        for ( ; i < bucketBoundaries.length; ++i) {
            if (value < bucketBoundaries[i]) {
                break;
            }
        }

        // i can reach bucketBoundaries.length, which is the last index because the histogram has
        // one more slot than there are boundaries.
        histoCounts[i]++;
        return histoCounts;
    }

    void aggregateValues(double count, double mean, double min, double max, double[] histoCounts) {
        // Merge the given statistics into this one, weighting the mean by count.
        double newCount = _count + count;
        // Count-weighted mean. Example: count 3 with mean 10 merged with count 1 with mean 2 gives
        // (30+2)/4 = 8. When both counts are zero, count and mean stay unchanged, avoiding 0/0.
        if (newCount > 0) {
            _mean = (_count*_mean + count*mean) / newCount;
            _count = newCount;
        }

        // An empty source carries the sentinel min and max, which leave these values unchanged.
        _min = Math.min(_min, min);
        _max = Math.max(_max, max);

        for (int i = 0; (histoCounts != null) && (i < histoCounts.length); i++) {
            _histoCounts[i] += histoCounts[i];
        }
    }


    //----------------------------------------------------------------
    //
    //                PERSISTENCE METHODS
    //
    //----------------------------------------------------------------

    //
    // Xml support.
    //

    public static final String ELEMENT = "TrackedEventData";
    public static final String EL_TRACKED_EVENT = "TrackedEvent";
    public static final String ATT_COUNT = "count";
    public static final String ATT_MEAN = "mean";
    public static final String ATT_MIN = "min";
    public static final String ATT_MAX = "max";
    public static final String ATT_HISTO = "histo";

    public String getElementName() {
        return ELEMENT;
    }

    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, 0, getElementName());
            
        // Attributes that match the defaults in parseValues are not written, so reading back
        // restores them.
        if (_count > 0) {
            XmlUtil.addAttribute(b, ATT_COUNT, _count);
        }
        if (_mean != 0) {
            XmlUtil.addAttribute(b, ATT_MEAN, _mean);
        }
        if (_min != Double.MAX_VALUE) {
            XmlUtil.addAttribute(b, ATT_MIN, _min);
        }
        if (_max != -Double.MAX_VALUE) {
            XmlUtil.addAttribute(b, ATT_MAX, _max);
        }
            
        //
        // Add the histogram attribute.
        //
        if ((_histoCounts != null) && (_histoCounts.length > 0)) {
            XmlUtil.addAttribute(b, ATT_HISTO, histogramToString());
        }
            
        b.append(">\n");
        // This must be the only child element, because parseTrackedEvent asserts exactly one.
        _trackedEvent.toXml(b, indent + 2);
        XmlUtil.addEndTag(b, indent, getElementName());          
    }

    private String histogramToString() {

        StringBuffer b = new StringBuffer();
        
        // Writes "a, b, c", which histogramFromString splits again with decodeCommaString.
        for (int i = 0; (_histoCounts != null) && (i < _histoCounts.length); i++) {
            b.append(_histoCounts[i]);
            if (i < _histoCounts.length-1) {
                b.append(", ");
            }
        }
        
        return b.toString();
    }

    private double[] histogramFromString(String separatedVals) {

        //
        // Returns null if there is no histogram string associated
        // with the event (XML)
        //
        double[] histo = null;

        List strVals = Util.decodeCommaString(separatedVals, true);

        // A missing or empty attribute yields null, the same state as an event that has no
        // boundaries.
        if((strVals != null) && (strVals.size() > 0)) {
            histo = new double[strVals.size()];
            
            for (int i = 0; i < strVals.size(); i++) {
                String val = (String)strVals.get(i);
                histo[i] = Util.atod(val);
            }
        }
        
        return histo;
    }
    
    
    private void parseValues(Element e) {
        _count = XmlUtil.getDoubleAttribute(e, ATT_COUNT, 0);
        _mean = XmlUtil.getDoubleAttribute(e, ATT_MEAN, 0);
        _min = XmlUtil.getDoubleAttribute(e, ATT_MIN, Double.MAX_VALUE);
        _max = XmlUtil.getDoubleAttribute(e, ATT_MAX, -Double.MAX_VALUE);
        _histoCounts = histogramFromString(XmlUtil.getAttribute(e, ATT_HISTO));
    }

    private TrackedEvent parseTrackedEvent(Element e)
        throws GarrefenException {

        Element child = XmlUtil.getChildElement(e);

        // There should be exactly one tracked event and nothing else.
        AssertUtil.assertNonNull(child);
        AssertUtil.assertNull(XmlUtil.getNextElement(child));

        TrackedEvent event = new TrackedEvent(child);

        // Get the corresponding equivalent event from the current registry
        // and return it.
        event = Registry.getThreadLocal().getEquivalent(event);

        return event;
    }

}
