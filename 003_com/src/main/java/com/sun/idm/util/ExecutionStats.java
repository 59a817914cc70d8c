/*
 * Collects per-operation call counts and timings and publishes them over JMX. registerStats keeps
 * one instance per name in a shared static map, creating and registering it on first request.
 * Callers then report each timed operation through execute, which adds to the instance-wide totals
 * and to a per-operation Counter kept in _stats. The report methods copy the counters and sort
 * them with a Counter built only as a comparator, whose mode string picks both the sort key and
 * the text shown. They return either the whole list or only its first entry.
 */
package com.sun.idm.util;

import com.sun.idm.management.JMXUtil;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * class to track number of invocation, count and avg exection time of 
 * an operation.
 * 
 */
public class ExecutionStats implements ExecutionStatsMBean {
    
    private String _name = null;
    /**
     * Maps each registered name to its single ExecutionStats; guarded by the class lock that
     * registerStats holds.
     */
    @SuppressWarnings("unchecked")
	static HashMap _beans = new HashMap();
    
    ExecutionStats(String name) {
	_name = name;
    }
    
    @SuppressWarnings("unchecked")
    public static synchronized ExecutionStats registerStats(String name) {
	ExecutionStats bean = (ExecutionStats)_beans.get(name);
	if (bean == null) {
	    bean = new ExecutionStats(name);
	    try {
		// A failed JMX registration is only printed: the bean is still cached and returned, so
		// later calls with the same name never retry registering it.
		JMXUtil.register(bean, name);
	    } catch (GarrefenException we) {
		we.printStackTrace();
	    }
	    _beans.put(name, bean);
	}
	return bean;
    }

    /**
     * The time is added as given, so its unit is whatever callers pass. The first call for a name
     * creates a Counter seeded with that time, and later calls fold the time in through update.
     */
    public synchronized void execute(String name, long time) {
        _executeCount++;
        _executeTime += time;
        
        Counter ctr = get(name);
        if (ctr == null) {
            ctr = new Counter(name, time);
            add(ctr);
        } else {
            ctr.update(time);
        }
    }
    
    private void add(Counter ctr) {
        _stats.put(ctr.getName(), ctr);
    }
    
    private Counter get(String name) {
        return (Counter)_stats.get(name);
    }
    
    /**
     * Totals across all operation names since creation or the last reset.
     */
    long _executeCount = 0;
    long _executeTime = 0;
    /**
     * Maps each operation name to its Counter.
     */
    @SuppressWarnings("unchecked")
	HashMap _stats = new HashMap();
    
    /**
     * Serves two roles. Built with a name and a time, it holds one operation's statistics. Built
     * with only a mode string, it is the comparator and formatter for getBy and getFirst, and its
     * statistic fields stay zero.
     */
    static class Counter implements Comparator {
        String _name = null;
        String _compareBy = null;
        long _count;
        long _totalTime;
        long _averageTime;
        long _maxTime;
        
        Counter(String name, long time) {
            _name = name;
            _count = 1;
            _totalTime = time;
            _averageTime = time;
            _maxTime = time;
        }
        
        Counter(String comparator) {
            _compareBy = comparator;
        }
        
        
        public int compare(Object o1, Object o2) {
            if ((o1 == null) && (o2 == null))
                return 0;
            if ((o1 == null) || (o2 == null))
                return 1;
            
            Counter c1 = (Counter)o1;
            Counter c2 = (Counter)o2;
            // Modes are matched by reference, which holds for the string literals passed by getAll
            // and the getMax methods. Modes name and all sort by name, ascending; count, total,
            // avg and max compare c2 before c1, so the largest value comes first.
            if (_compareBy == null)
                return c1._name.compareTo(c2._name);
            if (_compareBy == "name")
                return c1._name.compareTo(c2._name);
            if (_compareBy == "count")
                return Long.compare(c2._count, c1._count);
            if (_compareBy == "total")
                return Long.compare(c2._totalTime, c1._totalTime);
            if (_compareBy == "avg")
                return Long.compare(c2._averageTime, c1._averageTime);
            if (_compareBy == "max")
                return Long.compare(c2._maxTime, c1._maxTime);
            if (_compareBy == "all")
                return c1._name.compareTo(c2._name);
            else return 0;
        }
        
        
        
        public boolean equals(Object o) { return true; }

        /**
         * use _compareBy to figure out what value of Counter to return
         * 
         * @param ctr
         * @return
         */
        String toString(Counter ctr) {
            // Mode all gives the full toString text, e.g. "login,cnt=2,tot=30,avg=15,max=20".
            // Modes count, total, max and avg give the name and that one value, separated by a
            // space.
            if (_compareBy == null)
                return ctr.getName();
            else if (_compareBy == "name")
                return ctr.getName();
            else if (_compareBy == "count")
                return ctr.getName() + " " + ctr.getCount();
            else if (_compareBy == "total")
                return ctr.getName() + " " + ctr.getTotal();
            else if (_compareBy == "max")
                return ctr.getName() + " " + ctr.getMax();
            else if (_compareBy == "avg")
                return ctr.getName() + " " + ctr.getAvg();
            else if (_compareBy == "all")
                return ctr.toString();
            else return ctr.getName();
        }
        
        void update(long time) {
            _count++;
            _totalTime += time;
            // Each new time is averaged with the previous average, so later calls weigh more:
            // times 10 then 20 give 15, and a further 30 gives 22, with integer division dropping
            // the half.
            _averageTime = (time + _averageTime)/2;
            if (time > _maxTime)
                _maxTime = time;
        }
        
        String getName() { return _name; }
        long getCount() { return _count; }
        long getTotal() { return _totalTime; }
        long getAvg() { return _averageTime; }
        long getMax() { return _maxTime; }
        
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(_name);
            buf.append(",cnt=");
            buf.append(_count);
            buf.append(",tot=");
            buf.append(_totalTime);
            buf.append(",avg=");
            buf.append(_averageTime);
            buf.append(",max=");
            buf.append(_maxTime);
            return buf.toString();
        }
        
    }
    
    public synchronized long getExecutionCount() { return _executeCount; }
    public synchronized long getExecutionTime() { return _executeTime; }
    
    /**
     * Drops every Counter rather than zeroing it, so a name reappears only after its next execute.
     */
    public synchronized void reset() {
        _stats.clear();
        _executeCount = 0;
        _executeTime = 0;
    }
    
    /**
     * Each entry is one Counter's full text, in name order.
     */
    public List getAll() {
        return getBy("all");
    }

    /**
     * Returns "name count" for the most-called operation, or null when nothing has been recorded.
     */
    public String getMaxCount() {
        return getFirst("count");
    }

    /**
     * Ranks by accumulated time, not by the single longest call.
     */
    public String getMaxTime() {
        return getFirst("total");
    }

    public String getMaxAvgTime() {
        return getFirst("avg");
    }

    @SuppressWarnings("unchecked")
	private synchronized List getBy(String sort) {
        // Sorting a copy leaves _stats in place; e.g. with counts a=3 and b=5, mode count yields
        // ["b 5", "a 3"].
        Counter sorter = new Counter(sort);
        List tmp = new ArrayList(_stats.values());
        Collections.sort(tmp, sorter);
        Iterator vals = tmp.iterator();
        ArrayList stats = new ArrayList();
        if (vals == null)
            return stats;
        Counter ctr = null;
        while (vals.hasNext()) {
            ctr = (Counter)vals.next();
            stats.add(sorter.toString(ctr));
        }
        return stats;
    }

    @SuppressWarnings("unchecked")
	private synchronized String getFirst(String sort) {
        // Sorts the whole copy and takes its head; an empty _stats gives null.
        Counter sorter = new Counter(sort);
        List tmp = new ArrayList(_stats.values());
        Collections.sort(tmp, sorter);
        Iterator vals = tmp.iterator();
        if (vals == null)
            return null;
        if (vals.hasNext()) {
            Counter ctr = (Counter)vals.next();
            return sorter.toString(ctr);
        }
        return null;
    }

}
