package com.sun.idm.logging.trace;

import java.lang.reflect.Array;

/**
 * Formats trace messages: each <code>{n}</code> in the pattern is replaced
 * by the text of argument n. Unlike java.text.MessageFormat, quotes in the
 * pattern have no special meaning, so free text passes through unchanged.
 */
public class MessageFormatter {

    public static final String code_id = "$Id: MessageFormatter.java,v 1.1 2026/12/17 devuser Exp $";

    /** Shown in place of a value in terse records */
    static final String OMITTED = "...";

    public MessageFormatter() {
    }

    /**
     * Formats the pattern with the arguments.
     *
     * @param pattern the message with {0}, {1}, ... placeholders
     * @param args the values, may be null
     * @param terse when true the values are left out (shown as "...")
     */
    public String format(String pattern, Object[] args, boolean terse) {
        if (pattern == null) {
            return null;
        }
        if (args == null && !terse) {
            return pattern;
        }
        StringBuffer b = new StringBuffer(pattern.length() + 32);
        int len = pattern.length();
        int i = 0;
        while (i < len) {
            char c = pattern.charAt(i);
            int close = (c == '{') ? pattern.indexOf('}', i + 1) : -1;
            int index = (close > i + 1) ? parseIndex(pattern.substring(i + 1, close)) : -1;
            if (index >= 0 && (terse || index < args.length)) {
                if (terse) {
                    b.append(OMITTED);
                }
                else {
                    appendValue(b, args[index]);
                }
                i = close + 1;
            }
            else {
                b.append(c);
                i++;
            }
        }
        return b.toString();
    }

    private static int parseIndex(String s) {
        int index = -1;
        if (s.length() <= 3) {
            try {
                index = Integer.parseInt(s);
            }
            catch (NumberFormatException e) {
                index = -1;
            }
        }
        return index;
    }

    /**
     * Arrays are shown element by element.
     */
    private static void appendValue(StringBuffer b, Object value) {
        if (value == null) {
            b.append("null");
        }
        else if (value.getClass().isArray()) {
            b.append("[");
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    b.append(", ");
                }
                appendValue(b, Array.get(value, i));
            }
            b.append("]");
        }
        else {
            try {
                b.append(value.toString());
            }
            catch (RuntimeException e) {
                b.append(value.getClass().getName());
            }
        }
    }
}
