/*
 * Records a start instant in epoch milliseconds and reports the time elapsed since it. The instant
 * can be written as one XML element with a startDate attribute and read back from one. On reading,
 * the constructor tries the attribute as a plain number first, then as a date string, and
 * otherwise keeps the current time.
 */
package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.StringUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Element;

public class TrackedEventTimer extends AbstractXmlObject {
	public static final String code_id = "$Id: TrackedEventTimer.java,v 1.8 2009/03/06 20:04:09 devuser Exp $";

	public static final String CLASS = "com.sun.idm.stat.TrackedEventTimer";

	private static final Trace TRACE = TraceManager.getTrace("com.sun.idm.stat.TrackedEventTimer");

	/**
	 * Epoch milliseconds, fixed at construction, so getMsSinceStart and getStartTime always refer
	 * to the same instant.
	 */
	private final long _start;

	public TrackedEventTimer() {
		_start = System.currentTimeMillis();
	}

	public TrackedEventTimer(Element e) throws GarrefenException {
		String METHOD = "TrackedEventTimer(Element)";

		// Default start, kept when the attribute is empty or fails both parses below.
		long val = System.currentTimeMillis();
        String start = XmlUtil.getAttribute(e, START_DATE_ATTR);
		if (StringUtil.isNotEmpty(start)) {
			try {
				// For example "1000" gives a start 1000 ms after the epoch.
				val = Long.parseLong(start);
			} catch (NumberFormatException nfe) {
				TRACE.info1(METHOD, "Possible backward compatible attribute.");
				try {
		            // A non-numeric value is tried as a date string; if this also throws
		            // ParseException, val keeps the current time.
		            val = Util.stringToDate(start).getTime();
				} catch (ParseException pe) {
		            TRACE.info1(METHOD, "Invalid format using default.");
				}
			}
	    }
		_start = val;
	}

	public long getMsSinceStart() {
		// Negative if the start lies ahead of the current clock, as can happen with a parsed
		// start.
		return System.currentTimeMillis() - _start;
	}
    
    public Date getStartTime(){
        return new Date(_start);
    }

    public static final String ELEMENT = "TrackedEventTimer";
    public static final String START_DATE_ATTR = "startDate";

    public String getElementName() {
        return ELEMENT;
    }

    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        // Writes the raw long, so reading it back takes the Long.parseLong path in the XML
        // constructor.
        XmlUtil.addAttribute(b, START_DATE_ATTR, _start);
        b.append("/>\n");
    }
}
