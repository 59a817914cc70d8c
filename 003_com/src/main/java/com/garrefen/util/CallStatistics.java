/*
 * Accumulates a method's call count, error count and total, minimum and maximum elapsed time, and
 * writes them as one empty XML element with an attribute for each field. recordReturn is the only
 * path that updates them, and reset zeroes them all. recordReturn, reset, the counter getters,
 * toXml and toString are synchronized on the instance, so a reader on another thread sees totals
 * that agree with each other. The Element constructor restores a snapshot from the attributes
 * toXml writes.
 */
package com.garrefen.util;

import org.w3c.dom.Element;

/**
 * Timing statistics of one method: number of calls and errors, total,
 * minimum and maximum elapsed time in milliseconds.
 */
public class CallStatistics extends AbstractXmlObject
{
    public static final String ELEMENT = "CallStatistics";
    private static final String ATTR_METHOD_NAME = "methodName";
    private static final String ATTR_TOTAL_CALLS = "totalCalls";
    private static final String ATTR_TOTAL_ERRORS = "totalErrors";
    private static final String ATTR_TOTAL_TIME = "totalTime";
    private static final String ATTR_MIN_TIME = "minTime";
    private static final String ATTR_MAX_TIME = "maxTime";

    private String _methodName;
    private long _totalCalls;
    private long _totalErrors;
    private long _totalTime;
    private long _minTime;
    private long _maxTime;

    /**
     * Package-private. Outside callers go through getCallStatistics, which always returns a new
     * instance rather than a shared one.
     */
    CallStatistics(String methodName)
    {
        _methodName = methodName;
    }

    /**
     * New, empty statistics for a method.
     */
    public static CallStatistics getCallStatistics(String methodName)
    {
        return new CallStatistics(methodName);
    }

    /**
     * Reads back each attribute name that toXml writes, so the output of toXml round-trips.
     */
    public CallStatistics(Element e)
    {
        _methodName = XmlUtil.getAttribute(e, ATTR_METHOD_NAME);
        _totalCalls = XmlUtil.getLongAttribute(e, ATTR_TOTAL_CALLS);
        _totalErrors = XmlUtil.getLongAttribute(e, ATTR_TOTAL_ERRORS);
        _totalTime = XmlUtil.getLongAttribute(e, ATTR_TOTAL_TIME);
        _minTime = XmlUtil.getLongAttribute(e, ATTR_MIN_TIME);
        _maxTime = XmlUtil.getLongAttribute(e, ATTR_MAX_TIME);
    }

    public String getMethodName()
    {
        return _methodName;
    }

    public synchronized long getTotalCalls()
    {
        return _totalCalls;
    }

    public synchronized long getTotalErrors()
    {
        return _totalErrors;
    }

    public synchronized long getTotalTime()
    {
        return _totalTime;
    }

    /**
     * 0 until a call has returned.
     */
    public synchronized long getMinTime()
    {
        return _minTime;
    }

    public synchronized long getMaxTime()
    {
        return _maxTime;
    }

    /**
     * Counts one return that took elapsedTime ms.
     */
    public synchronized void recordReturn(long elapsedTime, boolean isError)
    {
        // The first return sets the minimum whatever its value, because the starting 0 would
        // otherwise win every comparison. For example, returns of 40 then 25 ms give min 25, max
        // 40, calls 2 and total 65.
        if (_totalCalls == 0 || elapsedTime < _minTime)
            _minTime = elapsedTime;
        // The maximum starts at 0, so any positive elapsed time raises it on the first return.
        if (elapsedTime > _maxTime)
            _maxTime = elapsedTime;
        _totalCalls++;
        _totalTime += elapsedTime;
        if (isError)
            _totalErrors++;
    }

    public synchronized void reset()
    {
        // After a reset, the next recordReturn again takes its time as the minimum, because
        // _totalCalls is back to 0.
        _totalCalls = 0;
        _totalErrors = 0;
        _totalTime = 0;
        _minTime = 0;
        _maxTime = 0;
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public synchronized void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATTR_METHOD_NAME, _methodName);
        XmlUtil.addAttribute(b, ATTR_TOTAL_CALLS, _totalCalls);
        XmlUtil.addAttribute(b, ATTR_TOTAL_ERRORS, _totalErrors);
        XmlUtil.addAttribute(b, ATTR_TOTAL_TIME, _totalTime);
        XmlUtil.addAttribute(b, ATTR_MIN_TIME, _minTime);
        XmlUtil.addAttribute(b, ATTR_MAX_TIME, _maxTime);
        XmlUtil.closeStartTagAndEndElement(b);
    }

    public synchronized String toString()
    {
        return _methodName + ": calls=" + _totalCalls + " errors=" + _totalErrors +
            " total=" + _totalTime + "ms min=" + _minTime + "ms max=" + _maxTime + "ms";
    }
}
