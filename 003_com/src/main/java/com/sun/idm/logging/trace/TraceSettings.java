package com.sun.idm.logging.trace;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.ArrayList;

/**
 * The trace settings of one scope (package, class or method): the trace
 * level and its modifiers. Trace reads the fields directly.
 * <p>
 * The settings are written as a comma-separated string, for example
 * <code>2,subcalls=3,stack=5,noargs,noretval</code>:
 * <ul>
 * <li>a number 0-4: the trace level</li>
 * <li>subcalls[=level]: methods called during this scope trace at that
 * level (sticky level; the scope's own level if none is given)</li>
 * <li>stack[=depth]: entry records carry a stack of that depth</li>
 * <li>noargs: entry records leave out the argument values</li>
 * <li>noretval: exit records leave out the returned value</li>
 * </ul>
 */
public class TraceSettings {

    public static final String code_id = "$Id: TraceSettings.java,v 1.1 2026/12/17 devuser Exp $";

    /** Level of a scope that is not configured: nothing is logged, not even ALWAYS */
    static final long NO_LEVEL = -1;

    /** Stack depth used when "stack" carries no depth */
    static final int DEFAULT_STACK_DEPTH = 10;

    static final String SUBCALLS = "subcalls";
    static final String STACK = "stack";
    static final String NOARGS = "noargs";
    static final String NORETVAL = "noretval";

    /** Settings of a scope nothing is configured for */
    static final TraceSettings NONE = new TraceSettings();

    /** The trace level */
    long _level;

    /** Depth of the stack logged on entry, 0 for none */
    int _stackDepth;

    /** Level imposed on the calls made inside this scope, or null */
    Long _stickyLevel;

    /** Record types (Trace.ENTRY, Trace.EXIT) formatted without their values */
    Set<String> _terseEvents;

    TraceSettings() {
        _level = NO_LEVEL;
        _stackDepth = 0;
        _stickyLevel = null;
        _terseEvents = new HashSet<String>();
    }

    /**
     * Parses a settings string such as <code>3,subcalls=4,stack</code>.
     * Unknown parts are ignored.
     */
    public TraceSettings(String value) {
        this();
        boolean sticky = false;
        String stickyValue = null;
        if (value != null) {
            StringTokenizer st = new StringTokenizer(value, ",");
            while (st.hasMoreTokens()) {
                String setting = st.nextToken().trim();
                if (setting.startsWith(SUBCALLS)) {
                    sticky = true;
                    stickyValue = getModifierValue(setting, SUBCALLS);
                }
                else if (setting.startsWith(STACK)) {
                    String depth = getModifierValue(setting, STACK);
                    _stackDepth = (depth != null) ? parseInt(depth, DEFAULT_STACK_DEPTH)
                                                  : DEFAULT_STACK_DEPTH;
                }
                else if (NOARGS.equals(setting)) {
                    _terseEvents.add(Trace.ENTRY);
                }
                else if (NORETVAL.equals(setting)) {
                    _terseEvents.add(Trace.EXIT);
                }
                else if (setting.length() > 0) {
                    _level = parseInt(setting, (int)_level);
                }
            }
        }
        if (sticky) {
            long level = (stickyValue != null) ? parseInt(stickyValue, (int)_level) : _level;
            _stickyLevel = new Long(level);
        }
    }

    public long getLevel() {
        return _level;
    }

    public int getStackDepth() {
        return _stackDepth;
    }

    public Long getStickyLevel() {
        return _stickyLevel;
    }

    /**
     * Writes the settings back in the form the constructor reads.
     */
    public String toString() {
        List parts = new ArrayList();
        parts.add(Long.toString(_level));
        if (_stickyLevel != null) {
            parts.add(SUBCALLS + "=" + _stickyLevel);
        }
        if (_stackDepth > 0) {
            parts.add(STACK + "=" + _stackDepth);
        }
        if (_terseEvents.contains(Trace.ENTRY)) {
            parts.add(NOARGS);
        }
        if (_terseEvents.contains(Trace.EXIT)) {
            parts.add(NORETVAL);
        }
        StringBuffer b = new StringBuffer();
        for (Iterator it = parts.iterator(); it.hasNext(); ) {
            b.append(it.next());
            if (it.hasNext()) {
                b.append(",");
            }
        }
        return b.toString();
    }

    /**
     * Returns the text after "keyword=", or null for the bare keyword.
     */
    private static String getModifierValue(String setting, String keyword) {
        String value = null;
        if (setting.length() > keyword.length() && setting.charAt(keyword.length()) == '=') {
            value = setting.substring(keyword.length() + 1).trim();
        }
        return value;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e) {
            return dflt;
        }
    }
}
