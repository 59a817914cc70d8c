package com.sun.idm.logging.trace;

/**
 * Formats stack traces as text for trace records.
 */
public class StackTraceFormatter {

    public static final String code_id = "$Id: StackTraceFormatter.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Chooses the frames of a throwable that are shown.
     */
    public interface FrameFilter {
        StackTraceElement[] getFilteredStackTrace(Throwable t);
    }

    public StackTraceFormatter() {
    }

    /**
     * The whole stack of the throwable and of its causes, as
     * Throwable.printStackTrace would print it.
     */
    public String formatStackTrace(Throwable t) {
        if (t == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        Throwable current = t;
        int causes = 0;
        while (current != null && causes < 20) {
            if (current != t) {
                b.append("\nCaused by: ");
            }
            b.append(current.toString());
            appendFrames(b, current.getStackTrace(), Integer.MAX_VALUE);
            current = (current.getCause() != current) ? current.getCause() : null;
            causes++;
        }
        return b.toString();
    }

    /**
     * The frames the filter keeps, at most depth of them, one per line.
     * Returns null when no frame is left.
     */
    public String formatStackTrace(Throwable t, FrameFilter filter, int depth) {
        if (t == null) {
            return null;
        }
        StackTraceElement[] frames = (filter != null) ? filter.getFilteredStackTrace(t)
                                                      : t.getStackTrace();
        if (frames == null || frames.length == 0 || depth <= 0) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        appendFrames(b, frames, depth);
        return b.substring(1);
    }

    private static void appendFrames(StringBuffer b, StackTraceElement[] frames, int depth) {
        if (frames != null) {
            for (int i = 0; i < frames.length && i < depth; i++) {
                b.append("\n\tat ");
                b.append(frames[i]);
            }
            if (frames.length > depth) {
                b.append("\n\t... ");
                b.append(frames.length - depth);
                b.append(" more");
            }
        }
    }
}
