package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The MethodTimer is an object that keeps statistics on methods.
 */
public class MethodTimer implements Comparable
{
    public static final String code_id = "$Id: MethodTimer.java,v 1.4 2008/11/05 21:58:58 devuser Exp $";
    
    private static final String CLASS = "com.garrefen.util.MethodTimer";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    // Each MethodTimer object represents an invocation (entering) of a method.  The 
    // MethodTimer object itself keeps track of only the method info for this 
    // invocation; the summary data for all invocations is in _cumulativeTimes.
    private String _className;
    private String _methodName;
    private String _name;  // this is the key used in _cumulativeTimes

    private long _startTime;  // start time for this invocation

    // the following values describe the summary info for _name; they are only
    // updated on the summary instance held in _cumulativeTimes.

    private long _totalElapsedTime;  // sum for all invocations, including error calls.
    private long _totalEntries;
    private long _totalExits;  // also counts error calls
    /**
     * Max and min cover only calls that exited without error. A min of zero is treated as "no such
     * call recorded yet".
     */
    private long _maxMethodTime;
    private long _minMethodTime;
    private long _errorExits;  // also counted in _totalExits
    private long _errorCallsMinMethodTime;
    private long _errorCallsMaxMethodTime;
    private long _errorCallsTotalElapsedTime;
    // if _stackTraces is null then stack traces are not being saved. This field is in the summary.
    private Map _stackTraces = null;

    // flag to indicate whether or not exit has been called for this object yet
    private boolean _hasExited = false;
    
    // think of _history as a circular array.  Add to the high end until it is full,
    // then _historyTailIndex keeps track of where to insert next.  Obviously
    // once the list is full, we are overwriting 'old' values.
    private List _history = null;
    /**
     * Once the history is full, this is the slot the next entry overwrites.
     */
    private int _historyTailIndex = 0;
    private int _historyLength = 0;

    /**
     * Keyed by "className.methodName". There is one summary instance per key, and it is the first
     * timer constructed for that name. The synchronized wrapper makes each single get or put
     * atomic.
     */
    private static Map _cumulativeTimes = Collections.synchronizedMap(new HashMap(1021));
    private static boolean _trackTimes = true;
    private static boolean _keepStackTraces = true;
    /**
     * Zero or less keeps the whole captured stack trace text.
     */
    private static int _stackTraceDepth = 0;
    /**
     * Null means no filter is set, so every class.method name is timed.
     */
    private static String[] _classFilterStrings = null;

    // selectors for generateDisplayData
    public static final byte GET_MAX_DATA = 0;
    public static final byte GET_MIN_DATA = 1;
    public static final byte GET_AVERAGE_DATA = 2;

    static {
        // have the module load itself.
        Listener l = new Listener();
        // Settings are loaded once at class initialization, before any timer can read them. The
        // registered listener then reloads them whenever the properties file changes.
        l.propertiesFileChanged();  // do initial load
        GarrefenProperties.registerListener(new Listener()); // register for updates
    }

    /**
     * Constructor for the MethodTimer object
     * 
     * @param name
     *            name of item being timed.
     * @param c
     *            Class that this MethodTimer relates to.
     */
    public MethodTimer(String name, Class c) {
        // A null Class gives a null class name, so the other constructor records nothing for this
        // timer.
        this(name, ((c == null) ? (null) : (c.getName())));
    }

    /**
     * Starts timing an invocation and records the entry in the summary.
     * Does nothing if either name is null.
     * 
     * @param methodName
     *            name of method being timed.
     * @param className
     *            name of class that this MethodTimer relates to.
     */
    public MethodTimer(String methodName, String className) {
        super();
        // Returning early leaves _name null and _startTime zero. exit then finds no summary and
        // records nothing.
        if (methodName == null || className == null) {
            return;
        }
        _methodName = methodName;
        _className = className;
        _name = _className + "." + _methodName;

        // Entries are counted only while tracking is on and the full name passes the class filter.
        // Any exit for a name that never got a summary is dropped.
        if (_trackTimes && filterMatch(_name)) {
            MethodTimer summary;
            synchronized (_cumulativeTimes) {
                summary = (MethodTimer) _cumulativeTimes.get(_name);
                if (summary == null) {
                    // The first invocation of a name becomes that name's summary. Later invocations
                    // only update it.
                    summary = this;
                    _cumulativeTimes.put(_name, this);
                }
            }
            summary._totalEntries++; // not synchronized
            
            // generate stack trace, see if we already have this one.
            if (_keepStackTraces) {
                synchronized (summary) {
                    if (summary._stackTraces == null) {
                        summary._stackTraces = new HashMap(41); 
                    }
                    // check to see if we have seen this trace before and if not add it to the map.
                    StackTraceEntry e = new StackTraceEntry();
                    HashMap m = new HashMap();
                    m.get("hi");
                    // Stack traces are keyed by their text, so identical call paths share one entry
                    // and only bump its count.
                    StackTraceEntry sum = (StackTraceEntry) summary._stackTraces.get(e);
                    if (sum == null) {
                        sum = e;
                        summary._stackTraces.put(e, e);
                    }
                    sum._numCalls++;
                }
            }
            // Only the summary's copy is read by exit. On later instances this field is unused
            // unless they become the summary.
            _historyLength = GarrefenProperties.getInt("MethodTimer.historyLength", 0);
        }

        // The start time is taken last, so the bookkeeping and stack trace capture above are not
        // counted in the elapsed time.
        _startTime = System.currentTimeMillis();
    }

    /**
     * Returns the milliseconds elapsed since this timer was started.
     */
    public long elapsedTime() {
        return System.currentTimeMillis() - _startTime;
    }

    /**
     * Orders by name ignoring case. This is used to sort the rows in toList.
     */
    public int compareTo(Object o) {
        return _name.compareToIgnoreCase(((MethodTimer) o)._name);
    }

    /**
     * Records the end of this invocation in the summary.
     */
    public void exit(boolean errorOccurred) {
        // Exits that arrive while tracking is off are dropped, even if the entry was counted.
        if (!_trackTimes) {
            return;
        }

        // Only the first exit call per invocation object is recorded. Later calls are ignored.
        if (!_hasExited) {
            _hasExited = true;
            long elapsedTime = elapsedTime();
            MethodTimer summary = (MethodTimer) _cumulativeTimes.get(_name);
            // The summary is missing if the name was filtered out or tracking was off at entry. It
            // is also missing if remove or clear dropped it meanwhile.
            if (summary == null) {
                return;
            }

            summary._totalExits++; // not synchronized

            if (!errorOccurred) {
                if (elapsedTime > summary._maxMethodTime) {
                    summary._maxMethodTime = elapsedTime;
                }
                if (elapsedTime < summary._minMethodTime || summary._minMethodTime == 0) {
                    summary._minMethodTime = elapsedTime;
                }
            } else {
                if (elapsedTime > summary._errorCallsMaxMethodTime) {
                    summary._errorCallsMaxMethodTime = elapsedTime;
                }
                if (elapsedTime < summary._errorCallsMinMethodTime || summary._errorCallsMinMethodTime == 0) {
                    summary._errorCallsMinMethodTime = elapsedTime;
                }

                summary._errorCallsTotalElapsedTime += elapsedTime;
                summary._errorExits++;
            }
            // The total includes error calls, so averages are total divided by all exits.
            summary._totalElapsedTime += elapsedTime;
            if (summary._historyLength > 0) {
                addToHistory(summary, elapsedTime);
            }
        }
    }

    // called by this object from exit after we updated _totalExits
    private void addToHistory(MethodTimer summary, long elapsedTime) {
        // The entry is stamped with the current time, so a history point's time is the exit time.
        HistoryEntry entry = new HistoryEntry(elapsedTime);
        if (summary._history == null) {
            // initialize
            summary.resetItemHistory(summary._historyLength);
        }
        List history = summary._history;
        // This locks the same list object that itemHistoryToList locks. resetItemHistory swaps in
        // a new list, so the lock is per list instance.
        synchronized(history) {
            // have we filled up our history list yet?
            if (history.size() < summary._historyLength) {
                // just add it to the tail then
                history.add(entry);
            } else {
                // Wraps the tail back to slot 0. With length 3 and entries a, b, c, the entry d
                // replaces slot 0 and the tail moves to 1.
                if (summary._historyTailIndex >= history.size()) {
                    // corner case
                    summary._historyTailIndex = 0;
                }
                history.set(summary._historyTailIndex++, entry);
            }
        }
    }

    public static void remove(String name) {
        _cumulativeTimes.remove(name);
    }

    /**
     * Clear the MethodTimer cache of items
     */
    public static void clear() {
        _cumulativeTimes.clear();
    }

    /**
     * Dump the MethodTimer cache of items
     */
    public static void dump() {
        Collection c = _cumulativeTimes.values();
        if (c != null) {
            Iterator it = new ArrayList(c).iterator();
            System.out.println("Name (entries, errors, av time, min time, max time)");
            while (it.hasNext()) {
                MethodTimer mt = (MethodTimer) it.next();
                // The average is printed in seconds. For example, 4500 ms total over 3 exits
                // prints 1.5s.
                System.out.println(mt._name + "\t (" + mt._totalEntries + ", " +
                        mt._errorExits + ", " + ((mt._totalExits > 0) ? (mt._totalElapsedTime / 1000.0 / mt._totalExits) : 0.0) + "s, " + mt._minMethodTime / 1000.0 + "s, " + mt._maxMethodTime / 1000.0 + "s)");
            }
        }
    }

    public static void itemStackTracesToHtml(StringBuffer sb, String itemName) {
        MethodTimer mt = (MethodTimer) _cumulativeTimes.get(itemName);
        if (mt != null) {
            sb.append("<tr><td>");
            sb.append(itemName);
            sb.append("</td></tr>\n");
            listToHtml(sb, itemStacktracesToList(mt));
        }
    }

    /**
     * This discards any existing history. A size of zero or less turns history off for the item.
     */
    private void resetItemHistory(int size) {
        _historyLength = size;
        if (size > 0) {
            _history = new ArrayList(size);
        } else {
            _history = null;
        }
        _historyTailIndex = 0;
    }
    
    /**
     * This has effect only on names that already have a summary in the map.
     */
    public static void setItemHistoryLength(String itemName, int size) {
        MethodTimer mt = (MethodTimer) _cumulativeTimes.get(itemName);
        if (mt != null) {
            mt.resetItemHistory(size);
        }
    }

    /**
     * Gets the HistoryEntries for an item as a List.  This method copies the
     * data.  The list is ordered with the oldest data at the front of the list.
     * 
     * @param itemName name of the timed item
     * @return the copied history, or null if the item has no history
     */
    public static List itemHistoryToList(String itemName) {
        // Returns null when the item is unknown or keeps no history.
        MethodTimer mt = (MethodTimer) _cumulativeTimes.get(itemName);
        if (mt != null) {
            if (mt._history != null) {
                List l = new ArrayList(mt._historyLength);
                synchronized(mt._history) {
                    List history = mt._history;
                    // history always starts with data at index 0.
                    // since it is a rotating array, the start point for
                    // the list, which will be oldest to newest will be
                    // at the _historyTailIndex index if the array is full.
                    // if the array isn't full, then the start index is 0.
                    int index = mt._historyTailIndex;
                    if (history.size() < (mt._historyLength - 1)) {
                        index = 0;
                    }
                    for(int i = 0; i < history.size(); i++) {
                        // wrap around to the beginning of the rotating array
                        if (index >= history.size()) {
                            index = 0;
                        }
                        l.add(history.get(index++));
                    }
                }
                return l;
            }
        }
        return null;
    }
    
    /**
     * Takes a List of HistoryEntries and compresses it into a list that has
     * numBuckets entries.  Each bucket will have one entry, and will contain the
     * data for those items in the in List.
     * 
     * @param in The List of HistoryEntries to bucket
     * @param numBuckets The number of buckets to have in the output
     * @param maxMinOrAve One of MethodTimer.GET_MAX_DATA, MethodTimer.GET_MIN_DATA,
     *                    MethodTimer.GET_AVERAGE_DATA
     * @param timeBasedBuckets true to bucket by event time intervals, false to
     *                    bucket by position in the list
     * @return the bucketed HistoryEntries
     */
    public static List generateDisplayData(List in, int numBuckets, int maxMinOrAve, 
                                           boolean timeBasedBuckets) {
        List out = new ArrayList(numBuckets);
        if (in.size() > 0) {
            if (timeBasedBuckets) {
                // Assumes the list is ordered oldest first, as itemHistoryToList returns it.
                long firstTime = ((HistoryEntry)in.get(0)).getTimeEventOccurred();
                long lastTime = ((HistoryEntry)in.get(in.size() - 1)).getTimeEventOccurred();
                long timeSpan = lastTime - firstTime;
                if (timeSpan == 0) {
                    // only one time unit? give back the first one
                    out.add(in.get(0));
                } else {
                    int index = 0;
                    // break up the time period into intervals
                    long step = Math.max(1L, timeSpan / numBuckets);
                    for(long i = firstTime; i < lastTime + step; i += step) {
                        if (index >= in.size()) {
                            // avoid overflow due to lack of sync on in
                            return out;
                        }
                        HistoryEntry entry = (HistoryEntry) in.get(index);
                        long sum = 0;
                        long entriesCount = 0;
                        // add all the values for entries between i and the end of this
                        // interval
                        while(index < in.size() && entry.getTimeEventOccurred() <= i) {
                            if (maxMinOrAve == MethodTimer.GET_AVERAGE_DATA) {
                                sum += entry.getTimeEventTook();
                            } else if (maxMinOrAve == MethodTimer.GET_MIN_DATA) {
                                // For min and max, sum holds the running extreme. The first entry
                                // of the interval seeds the min.
                                if (entriesCount == 0 || entry.getTimeEventTook() < sum) {
                                    sum = entry.getTimeEventTook();
                                }
                            } else if (maxMinOrAve == MethodTimer.GET_MAX_DATA) {
                                if (entry.getTimeEventTook() > sum ) {
                                    sum = entry.getTimeEventTook();
                                }
                            }
                            index++;
                            entry = (index < in.size()) ? (HistoryEntry) in.get(index) : entry;
                            entriesCount++;
                        }
                        if (entriesCount > 0) {
                            if (maxMinOrAve == MethodTimer.GET_AVERAGE_DATA) {
                                // Integer division truncates. For example, 7 ms over 2 entries
                                // gives 3.
                                out.add(new HistoryEntry(sum / entriesCount, i));
                            } else if (maxMinOrAve == MethodTimer.GET_MIN_DATA) {
                                out.add(new HistoryEntry(sum, i));
                            } else if (maxMinOrAve == MethodTimer.GET_MAX_DATA) {
                                out.add(new HistoryEntry(sum, i));
                            }
                        } else {
                            // An interval with no events is emitted with a took time of -1, so
                            // callers can tell a gap from a zero-length call.
                            out.add(new HistoryEntry(-1, i));
                        }
                    }
                }
            } else {
                // we are ignoring the epoch and just bucketing by position
                // in the list.
                if (in.size() == 1) {
                    // mainly to avoid divide by zero error; stepSize = 0
                    out.add(in.get(0));
                } else if (in.size() <= numBuckets) {
                    // just return the one we got
                    return in;
                } else {
                    // break up the list into intervals
                    double stepSize = (double) in.size() / (double) numBuckets;
                    int index = 0;
                    while (index < in.size()) {
                        // add all the values for entries between i and the end of this
                        // interval
                        long sum = 0;
                        long entriesCount = 0;
                        long timeSum = 0;
                        HistoryEntry entry;
                        // Because the step exceeds 1 here, every pass takes at least one entry and
                        // adds one bucket. This keeps the outer loop advancing.
                        int nextIndex = (int) ((out.size() + 1) * stepSize);
                        while(index < nextIndex && index < in.size()) {
                            entry = (HistoryEntry) in.get(index);
                            if (maxMinOrAve == MethodTimer.GET_AVERAGE_DATA) {
                                sum += entry.getTimeEventTook();
                            } else if (maxMinOrAve == MethodTimer.GET_MIN_DATA) {
                                if (entriesCount == 0 || entry.getTimeEventTook() < sum) {
                                    sum = entry.getTimeEventTook();
                                }
                            } else if (maxMinOrAve == MethodTimer.GET_MAX_DATA) {
                                if (entry.getTimeEventTook() > sum ) {
                                    sum = entry.getTimeEventTook();
                                }
                            }
                            entriesCount++;
                            index++;
                            timeSum += entry.getTimeEventOccurred();
                        }
                        if (entriesCount > 0) {
                            if (maxMinOrAve == MethodTimer.GET_AVERAGE_DATA) {
                                // time used in the average's time bucket is the
                                // average time for the transactions it represents
                                out.add(new HistoryEntry((sum / entriesCount), (timeSum / entriesCount)));
                            } else if (maxMinOrAve == MethodTimer.GET_MIN_DATA) {
                                out.add(new HistoryEntry(sum, (timeSum / entriesCount)));
                            } else if (maxMinOrAve == MethodTimer.GET_MAX_DATA) {
                                out.add(new HistoryEntry(sum, (timeSum / entriesCount)));
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * Rows are sorted by trace text. The header row is added only when at least one trace exists,
     * so an item without traces yields an empty list.
     */
    public static List itemStacktracesToList(MethodTimer mt) {
        List rows = new ArrayList();
        if (mt._stackTraces != null && mt._stackTraces.size() > 0) {
            Collection c = mt._stackTraces.values();
            
            // insert header row
            List row = new ArrayList();
            row.add("Count");
            row.add("Trace");
            rows.add(row);
            if (c != null) {
                List l;
                synchronized (mt) {
                    l = new ArrayList(c);
                }
                Collections.sort(l);
                Iterator it = l.iterator();
                while(it.hasNext()) {
                    StackTraceEntry st = (StackTraceEntry) it.next();
                    row = new ArrayList();
                    row.add(Long.toString(st._numCalls));
                    // Newlines become <br> so a multi-line trace keeps its lines in an HTML cell.
                    row.add(Util.replaceString(st._trace, "\n", "<br>\n"));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    public static void toHtml(StringBuffer sb) {
        toHtml(sb, null, null, null, null);
    }

    public static void toHtml(StringBuffer sb, String removeLink) {
        toHtml(sb, removeLink, null, null, null);
    }

    /**
     * Each element of l is a row, given as a List of String cells.
     */
    private static void listToHtml(StringBuffer sb, List l) {
        if (l == null) {
            return;
        }
        for (int r = 0; r < l.size(); r++) {
            List row = (List) l.get(r);
            sb.append("<tr>\n");
            for (int col = 0; col < row.size(); col++) {
                sb.append("    <td>");
                sb.append(((String) row.get(col)));
                sb.append("    </td>\n");
            }
            sb.append("</tr>\n");
        }
    }

    private static void listToPlainText(StringBuffer sb, List l) {
        listToPlainText(sb, l, " ");
    }

    private static void listToPlainText(StringBuffer sb, List l, String colSep) {
        if (l == null) {
            return;
        }
        // The first pass finds each column's widest value. The second pass pads every cell to that
        // width.
        int numCols = 0;
        List colLens = new ArrayList();
        for (int r = 0; r < l.size(); r++) {
            List row = (List) l.get(r);
            if (row.size() > numCols) {
                numCols = row.size();
            }
            for (int col = 0; col < row.size(); col++) {
                String colVal = (String) row.get(col);
                int colLen = (colVal == null) ? (0) : (colVal.length());
                int curLen = 0;
                if (col < colLens.size()) {
                    curLen = ((Integer)colLens.get(col)).intValue();
                    if (colLen > curLen) {
                        colLens.set(col, new Integer(colLen));
                    }
                } else {
                    colLens.add(col, new Integer(colLen));
                }
            }
        }
        
        // now that we have the sizes determined, dump the text, remember to add
        // a newline after each row
        
        for (int r = 0; r < l.size(); r++) {
            List row = (List) l.get(r);
            if (r == 0) {
                // add empty line
                sb.append("\n");
            }
            for (int col = 0; col < row.size(); col++) {
                String colVal = (String) row.get(col);
                int colLen = ((Integer)colLens.get(col)).intValue();
                String padCol = null;
                // Numeric cells are padded on the left so they line up to the right. Other cells
                // are padded on the right.
                if (Util.isNumeric(colVal)) {
                    padCol = Util.lpad(colVal, colLen);
                } else {
                    padCol = Util.rpad(colVal, colLen);
                }
                sb.append(padCol);
                sb.append(colSep);
            }
            sb.append("\n");
        }
    }

    public static void toHtml(StringBuffer sb, String removeLink, 
                        String detailsLink, String historyLink,
                        String historyDataLink) {
        listToHtml(sb, toList(removeLink, detailsLink, historyLink, historyDataLink));
    }

    public static void toPlainText(StringBuffer sb) {
        // The plain text version adds the total time column and strips package names from class
        // names.
        listToPlainText(sb, toList(null, null, null, null, true, true)); // show total time, strip classnames
    }

    /**
     * Returns an HTML table of the settings currently in effect.
     */
    public static String getVariables() {
        StringBuffer sb = new StringBuffer();
        sb.append("<table>\n");
        // headers
        sb.append("<tr><td>Name</td><td>Value</td></tr>\n");

        sb.append("<tr><td>MethodTimer.trackTimes</td><td>" + _trackTimes + "</td></tr>\n");
        sb.append("<tr><td>MethodTimer.keepStackTraces</td><td>" + _keepStackTraces + "</td></tr>\n");
        sb.append("<tr><td>MethodTimer.stackTraceDepth</td><td>" + _stackTraceDepth + "</td></tr>\n");
        sb.append("<tr><td>MethodTimer.traceOnlyClasses</td><td>");
        if (_classFilterStrings != null && _classFilterStrings.length > 0) {
            for (int i = 0; i < _classFilterStrings.length; i++) {
                sb.append(_classFilterStrings[i] + "<br>");
            }
        } else {
            sb.append("all classes");
        }
        sb.append("</td></tr>\n");
        
        sb.append("</table>\n");
        return sb.toString();
    }

    public static List toList(String removeLink, 
                        String detailsLink, String historyLink,
                        String historyDataLink) {
        return toList(removeLink, detailsLink, historyLink, historyDataLink, false, false);
    }

    /**
     * The header gets a "tot time" column only when showTotalTime is set, matching the data rows.
     * Times are in seconds with 4 decimals, so a 250 ms minimum shows as 0.2500.
     */
    public static List toList(String removeLink, 
                        String detailsLink, String historyLink,
                        String historyDataLink, boolean showTotalTime, boolean stripClassNames) {
        // cumulative times
        Collection c = _cumulativeTimes.values();
        List rows = new ArrayList();
        // insert header row
        List row = new ArrayList();
        row.add("Name");
        if (showTotalTime) {
            row.add("tot time");
        }
        row.add("Calls");
        row.add("Errors");
        row.add("av time");
        row.add("min time");
        row.add("max time");
        rows.add(row);
        if (c != null) {
            List l = new ArrayList(c);
            Collections.sort(l);
            Iterator it = l.iterator();
            while(it.hasNext()) {
                MethodTimer mt = (MethodTimer) it.next();
                row = new ArrayList();
                // The details and history links are rendered only when removeLink is given.
                // Without it, the cell holds the plain name.
                if (removeLink != null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("<a "); 
                    sb.append("href=\"");
                    sb.append(removeLink);
                    sb.append("?id=");
                    sb.append(URLUTF8Encoder.encode(mt._name));
                    sb.append("\">clear&nbsp;</a>");
                    if (stripClassNames) {
                        sb.append(Util.getBaseName(mt._className));
                        sb.append(".");
                        sb.append(mt._methodName);
                    } else {
                        sb.append(mt._name);
                    }
                    if (detailsLink != null) {
                        char sepChar = '?';
                        sb.append("<a "); 
                        sb.append("href=\"");
                        sb.append(detailsLink);
                        // If the link already carries a query string, the id is appended with '&'
                        // instead of '?'.
                        if (detailsLink.indexOf('?') >= 0) {
                            sepChar = '&';
                        }
                        sb.append(sepChar); 
                        sb.append("id=");
                        sb.append(URLUTF8Encoder.encode(mt._name));
                        sb.append("\">,&nbsp;details&nbsp;</a>");
                    }
                    if (historyLink != null) {
                        char sepChar = '?';
                        sb.append("<a "); 
                        sb.append("href=\"");
                        sb.append(historyLink);
                        if (historyLink.indexOf('?') >= 0) {
                            sepChar = '&';
                        }
                        sb.append(sepChar); 
                        sb.append("id=");
                        sb.append(URLUTF8Encoder.encode(mt._name));
                        sb.append("\">,&nbsp;history&nbsp;</a>");
                    }
                    if (historyDataLink != null) {
                        char sepChar = '?';
                        sb.append("<a "); 
                        sb.append("href=\"");
                        sb.append(historyDataLink);
                        if (historyDataLink.indexOf('?') >= 0) {
                            sepChar = '&';
                        }
                        sb.append(sepChar); 
                        sb.append("id=");
                        sb.append(URLUTF8Encoder.encode(mt._name));
                        sb.append("\">,&nbsp;history data&nbsp;</a>");
                    }
                    row.add(sb.toString());
                } else {
                    // Make this simpler, break up the names
                    if (stripClassNames) {
                        row.add(Util.getBaseName(mt._className) + "." + mt._methodName);
                    } else {
                        row.add(mt._name);
                    }
                }

                if (showTotalTime) {
                    row.add(Util.format((double) mt._totalElapsedTime / 1000.0, 4));
                }
                row.add(Long.toString(mt._totalEntries));
                row.add(Long.toString(mt._errorExits));
                // Items with no completed exit are left out of the table, though the header row
                // stays.
                if (mt._totalExits > 0) {
                    row.add(Util.format(((mt._totalExits <= 0) ? (0.0) : ((double) mt._totalElapsedTime / 1000.0 / mt._totalExits)), 4));
                } else {
                    continue;
                }
                row.add(Util.format(((double) mt._minMethodTime / 1000.0), 4));
                row.add(Util.format(((double) mt._maxMethodTime / 1000.0), 4));
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * With no filter every name matches. Otherwise the full class.method name must match at least
     * one wildcard pattern.
     */
    private boolean filterMatch(String in) {
        if (_classFilterStrings == null || _classFilterStrings.length == 0) {
            return true;
        }
        String[] matches = _classFilterStrings;
        for (int i = 0; i < matches.length; i++) {
            if (Util.matchSimpleWildcard(in, matches[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads all settings under the class lock, so getVariables never sees a half-updated set.
     */
    private static class Listener implements GarrefenProperties.Listener {
        public void propertiesFileChanged() {
            // we don't want someone reading this data to get it while it is
            // halfway through getting changed.
            synchronized (MethodTimer.class) {
                _trackTimes = GarrefenProperties.getBoolean("MethodTimer.trackTimes");
                _keepStackTraces = GarrefenProperties.getBoolean("MethodTimer.keepStackTraces");
                _stackTraceDepth = GarrefenProperties.getInt("MethodTimer.stackTraceDepth", 0);
                // The filter is reset first, so removing the property or leaving it blank clears
                // the filter.
                _classFilterStrings = null;

                String filterNames = GarrefenProperties.getString("MethodTimer.traceOnlyClasses");
                if (filterNames != null) {
                    StringTokenizer st = new StringTokenizer(filterNames, ",");
                    ArrayList l = new ArrayList();
                    while(st.hasMoreTokens()) {
                        String name = st.nextToken();
                        // The filter value is split on commas, and blank entries are skipped. If
                        // every entry is blank, no filter is set.
                        if (name.trim().length() > 0) {
                            l.add(name.trim());
                        }
                    }
                    if (l.size() > 0) {
                        _classFilterStrings = (String[]) l.toArray(new String[0]);
                    }
                }
            }
        }
    }

    /**
     * A history data point: when an event occurred and how long it took, in ms.
     */
    public static class HistoryEntry {
        /**
         * A history data point, with both times in milliseconds. _timeEventOccurred uses the
         * System.currentTimeMillis clock.
         */
        long _timeEventOccurred;
        long _timeEventTook;

        public HistoryEntry(long timeEventTook) {
            _timeEventOccurred = System.currentTimeMillis();
            _timeEventTook = timeEventTook;
        }
        
        public HistoryEntry(long timeEventTook, long timeEventOccurred) {
            _timeEventOccurred = timeEventOccurred;
            _timeEventTook = timeEventTook;
        }

        public long getTimeEventOccurred() {
            return _timeEventOccurred;
        }

        public long getTimeEventTook() {
            return _timeEventTook;
        }
    }

    /**
     * Equality and hash use only the trace text. An entry with a null trace never equals anything
     * and sorts first.
     */
    public static class StackTraceEntry implements Comparable {
        String _trace;
        long _numCalls;

        public StackTraceEntry() {
            // serialize the stack trace
            Exception e = new Exception();
            e.fillInStackTrace();
            StringWriter sw = new StringWriter(1024);
            PrintWriter pw = new PrintWriter(sw, false);
            e.printStackTrace(new PrintWriter(sw));
            pw.flush();

            // chunk this data
            if (_stackTraceDepth > 0) {
                _trace = Util.midString(sw.getBuffer(), '\n', 3, _stackTraceDepth);
            } else {
                _trace = sw.getBuffer().toString();
            }
        }

        public int hashCode() {
            if (_trace != null) {
                return _trace.hashCode();
            } else {
                return 0;
            }
        }

        public int compareTo(Object o) {
            if (_trace != null) {
                return _trace.compareTo(((StackTraceEntry) o)._trace);
            } else {
                return -1;
            }
        }

        public boolean equals(Object obj) {
            if (_trace != null && (obj instanceof StackTraceEntry)) {
                return _trace.equals(((StackTraceEntry) obj)._trace);
            } else {
                return false;
            }
        }
    }
}
