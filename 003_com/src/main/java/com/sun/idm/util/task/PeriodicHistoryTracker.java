package com.sun.idm.util.task;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *  PeriodicHistoryTracker tracks the history of timing events and 
 *  how they compare to some expected timing event. The basis of the
 *  class is the maintenence of a history queue of timing event times,
 *  and the use of that history and the expected interval to calculate
 *  statistics and accuracy.
 *  Basic statistics (mean and standard deviation) are supplied.
 *  Instances are meant to be thread safe.
 */
public class PeriodicHistoryTracker {

    public static final String code_id =
        "$Id: PeriodicHistoryTracker.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";

    private final NumberFormat m_formatter;
    private final NumberFormat m_statFormatter;

    /**
     * Event times as Dates, newest at index 0, oldest last; never longer than m_maxQueueSize.
     * Guarded by this instance's monitor.
     */
    private final List m_eventTimeHistory = new ArrayList();
    private final int m_maxQueueSize;
    private long m_expectedIntervalMS;
    /**
     * Counts adds since the last reset(). Unlike the list size it keeps growing past the cap, so
     * historyIsFull can tell when a whole fresh window has been recorded.
     */
    private int m_newEvents = 0;

    // number of events since start of PeriodicHistoryTracker
    private long m_totalEvents = 0;

    /**
     * SimpleDateFormat is not thread-safe; it is only reached through synchronized toString.
     */
    private final SimpleDateFormat m_dateFormatter =
        new SimpleDateFormat("HH:mm:ss.SSS");


    /**
     *  Construct a PeriodicHistoryTracker with the expectedIntervalMS values
     *  and the maxQueueSize. The expectedIntervalMs indicates what the
     *  intervals between history events should be.
     *  The maxQueueSize indicates how many entries to maintain in the
     *  history.
     */
    public PeriodicHistoryTracker(long expectedIntervalMS,
    final int maxQueueSize, int maximumFractionDigits) {
        super();
        // Runs before the other fields are set; it only zeroes m_newEvents, so the order is
        // harmless.
        reset();
        m_expectedIntervalMS = expectedIntervalMS;
        // Zero or negative becomes 1, so the latest event is always kept.
        m_maxQueueSize = Math.max(maxQueueSize,1);
        // Each tracker gets its own formatter instance, so changing its fraction digits touches no
        // shared object. The stat formatter shows one more digit.
        m_formatter = (NumberFormat) NumberFormat.getInstance().clone();
        m_formatter.setMaximumFractionDigits(maximumFractionDigits);
        m_statFormatter = (NumberFormat) NumberFormat.getInstance().clone();
        m_statFormatter.setMaximumFractionDigits(maximumFractionDigits+1);
    }

    public synchronized void setExpectedIntervalMS(long expectedIntervalMS) {
        m_expectedIntervalMS = expectedIntervalMS;
    }

    public synchronized boolean historyIsFull() {
        // After reset() the list may still be full from earlier events, but this stays false until
        // maxQueueSize new events arrive.
        return (m_newEvents >= m_maxQueueSize);
    }

    public synchronized void addCurrentTimeToHistory() {
        // Drop the oldest entry before inserting at the front so the size never exceeds the cap.
        // With a cap of 3, [t3,t2,t1] plus t4 gives [t4,t3,t2].
        if ((m_eventTimeHistory.size()) >= m_maxQueueSize) {
            m_eventTimeHistory.remove(m_eventTimeHistory.size()-1);
        }
        m_eventTimeHistory.add(0, new Date());
        m_newEvents++;
        m_totalEvents++;
    }

    /**
     *  If only one or no intervals have been recorded, then
     *  1.0 is returned. So in a 10 second period, 10.0 second
     *  was expected, if 12 seconds passed, then 1.2 would be
     *  return. If the counting was perfect, then 1.0 should
     *  be returned.
     */
    public synchronized double getRelativeAccuracyOfLastInterval() {
        int historyLength = m_eventTimeHistory.size();
        if (historyLength < 2) {
            return 1.0;
        }
        Date intervalStart = (Date) m_eventTimeHistory.get(1);
        Date intervalEnd = (Date) m_eventTimeHistory.get(0);
        // The cast makes this floating-point division. 12000 ms against 10000 expected gives 1.2.
        // An expected interval of 0 yields infinity or NaN rather than an exception.
        return (double)
        (intervalEnd.getTime() - intervalStart.getTime())
        /m_expectedIntervalMS;
    }

    /**
     * Only restarts the new-event count; the history and m_totalEvents are kept.
     */
    public synchronized void reset() {
        m_newEvents = 0;
    }

    /**
     * this is equivalent to calling
     * { @link toString(boolean, boolean, boolean, boolean, boolean, boolean) }
     * with all parameters set to true.
     */
    public synchronized String toString() {
        return toString(
            /* print total events */ true,
            /* print expected interval */ true,
            /* print interval mean */ true,
            /* print std deviation */ true,
            /* print period history*/ true,
            /* print last event */ true);
    }

    /**
     * @return a printable description of the data tracked by this instance.  A "true" argument means
     * that the information will be included in the output.
     */
    public synchronized String toString(
        boolean printTotalEvents,
        boolean includeExpectedInterval,
        boolean includeMean,
        boolean includeStandardDeviation,
        boolean includeHistory,
        boolean includeLastEventTime) {
        StringBuffer strBuffer = new StringBuffer();
        // Stays null unless statistics or history are requested; the helpers return 0.0 or "" for
        // null.
        double periodicIntervals[] = null;

        // Intervals are computed once and shared by mean, deviation and history output.
        if (includeMean || includeStandardDeviation ||  includeHistory) {
            periodicIntervals =
                getPeriodicIntervalHistoryAsDoubleArray(m_eventTimeHistory);
        }

        if (includeLastEventTime) {
            strBuffer.append("\t");
            strBuffer.append("[");
            strBuffer.append(getLastEventStr());
            strBuffer.append("]");
        }

        if (printTotalEvents) {
            strBuffer.append(" ");
            strBuffer.append("tot: ");
            strBuffer.append(m_totalEvents);
        }

        if (includeExpectedInterval) {
            strBuffer.append(" ");
            strBuffer.append("exp: ");
            // Milliseconds to seconds: 1500 prints as 1.5.
            strBuffer.append(m_formatter.format(m_expectedIntervalMS/1000.0));
        }

        if (includeMean || includeStandardDeviation) {
            double mean = 0.0;
            // The same mean is reused by the deviation below, so the intervals are not summed
            // twice.
            mean = calculateMean(periodicIntervals);

            if (includeMean) {
                strBuffer.append(" ");
                strBuffer.append("mean: ");
                strBuffer.append(m_statFormatter.format(mean));
            }

            if (includeStandardDeviation) {
                double standardDeviation = 0.0;
                standardDeviation = calculateStandardDeviation(mean,periodicIntervals);
                strBuffer.append(" ");
                strBuffer.append("sd: ");
                strBuffer.append(m_statFormatter.format(standardDeviation));
            }
        }

        if (includeHistory) {
            strBuffer.append(" ");
            strBuffer.append("hist: ");
            strBuffer.append(getRLEIntervalString(periodicIntervals));
        }

        return strBuffer.toString();
    }

    public synchronized long getMsSinceLastEvent() {
        Date now = new Date();
        // With no events this is the time since the epoch, because of the Date(0) returned below.
        return (now.getTime() - getTimeOfLastEvent().getTime());
    }

    public synchronized Date getTimeOfLastEvent() {
        if (m_eventTimeHistory.size() < 1) {
            // Epoch time marks an empty history.
            return new Date(0);
        }

        return (Date) m_eventTimeHistory.get(0);
    }

    /**
     * Callers hold the lock; this is only called from synchronized toString.
     */
    private String getLastEventStr() {
       if (m_eventTimeHistory.size() == 0) {
            return "No Events";
        }
        return m_dateFormatter.format((Date) m_eventTimeHistory.get(0));
    }

    private String getIntervalString(double[] periodicIntervals) {
        if (periodicIntervals == null) {
            return "";
        }
        StringBuffer outputBuffer = new StringBuffer();
        FieldPosition dummyFieldPosition = new FieldPosition(0);

        for (int i=0; i<periodicIntervals.length;i++) {
            double periodicInterval = periodicIntervals[i];
            outputBuffer = m_formatter.format(
                periodicInterval, outputBuffer, dummyFieldPosition);
            outputBuffer.append(" ");
        }
        return outputBuffer.toString();
    }

    /**
     * Formats the intervals, collapsing runs of equal formatted values
     * into "value" followed by "x" and the run length.
     */
    private String getRLEIntervalString(double[] periodicIntervals) {
        // Runs are compared by formatted text, so with one fraction digit 1.01 and 1.04 both print
        // 1 and merge. Example: 1.0, 1.0, 1.0, 2.5 gives " 1x3 2.5". Each value carries a leading
        // space, runs of one get no suffix, and an empty array gives "".
        if (periodicIntervals == null) {
            return "";
        }
        StringBuffer outputBuffer = new StringBuffer();

        // A formatted number is never empty, so the first value always starts a new run.
        String previous = "";
        int runLength = 0;

        for (int i=0; i<periodicIntervals.length;i++) {
            double periodicInterval = periodicIntervals[i];
            String current = m_formatter.format(periodicInterval);
            if (previous.equals(current)) {
                runLength++;
            }
            else {
                if (runLength > 1) {
                    outputBuffer.append( "x" ).append( runLength );
                }
                outputBuffer.append( " " ).append( current );
                runLength = 1;
            }
            previous = current;
        }
        // Flushes the count of the final run, which the loop only writes when the value changes.
        if (runLength > 1) {
            outputBuffer.append( "x" ).append( runLength );
        }
        return outputBuffer.toString();
    }

    /**
     * return the differences between the Dates in the event history
     * @param eventHistory list of date values to calculate periods
     * from, newest first. Elements must not be null.
     * @return a double [] with the elapsed time in seconds for
     * each period. An array of length eventHistory.size() - 1.
     * If the eventHistory size is 0 or 1, then an empty array
     * is returned.
     */
    private double[] getPeriodicIntervalHistoryAsDoubleArray(List eventHistory) {
        // Intervals come out newest first, in seconds. One becomes negative if the clock was set
        // back between two events.
        int eventHistorySize = eventHistory.size();

        if (eventHistorySize < 2) {
            // no intervals exist in history of 1 or less
            return new double[0];
        }

        double intervalHistory[] = new double[eventHistorySize - 1];

        for (int i=0; i<intervalHistory.length;i++) {
            Date intervalStart = (Date) eventHistory.get(i+1);
            Date intervalEnd = (Date) eventHistory.get(i);
            double secondsBetween =
                (intervalEnd.getTime() - intervalStart.getTime())/1000.0;
            intervalHistory[i] = secondsBetween;
        }

        return intervalHistory;
    }

    /**
     * Calculate the arithmetic mean of the specified array of data.
     */
    private double calculateMean( double data[] ) {
        if ((data == null) || (data.length ==0)) {
            return 0.0;
        }
        double total = 0.0;

        for (int i = 0; i < data.length; i++) {
            total += data[i];
        }

        return total/data.length;
    }

    /**
     * Calculate the standard deviation of the specified array of data using the
     * mean supplied, if the mean has been previously calculated.
     */
    private double calculateStandardDeviation( double mean, double data[] ) {
        if ((data == null) || (data.length ==0)) {
            return 0.0;
        }

        double totalSquareDistance = 0.0;

        for (int i = 0; i < data.length; i++) {
            double distance = mean - data[i];
            totalSquareDistance += (distance * distance);
        }

        // Divides by n, not n-1: for 1 and 3 the mean is 2 and the result is 1.
        double variance = totalSquareDistance / data.length;
        return Math.sqrt(variance);
    }

}
