/*
 * Marks up a passage by wrapping it in the passage strings and each matching term in the match
 * strings. No context text is added before or after. The four strings are fixed at construction
 * and returned unchanged by the accessors, and highlightMatching can escape the term through
 * htmlEncode.
 */
package com.sun.kt.search;

/**
 * A PassageHighlighter that puts the given strings around passages and
 * matching terms.
 */
public class SimpleHighlighter implements PassageHighlighter {

    public SimpleHighlighter(String passageStart, String passageEnd,
                             String matchStart, String matchEnd) {
        this.passageStart = passageStart;
        this.passageEnd = passageEnd;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }

    /**
     * The context markers are empty strings, so only the passage and match markers reach the
     * output.
     */
    public String startContext() { return "";}

    public String endContext() { return "";}

    public String startPassage() { return passageStart;}

    public String endPassage() { return passageEnd;}

    /**
     * Appends the match start, the term (HTML encoded if asked) and the match end.
     */
    public StringBuffer highlightMatching(String t, int p, StringBuffer buff, boolean htmlEncode) {
        buff.append(matchStart);
        if (htmlEncode)
            htmlEncode(t, buff);
        else
            buff.append(t);
        buff.append(matchEnd);
        return buff;
    }

    /**
     * Escapes the four characters that are special in HTML text and attribute values and copies
     * every other character as it is; for example a<b becomes a&lt;b.
     */
    static void htmlEncode(String t, StringBuffer buff) {
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            switch (c) {
            case '<': buff.append("&lt;"); break;
            case '>': buff.append("&gt;"); break;
            case '&': buff.append("&amp;"); break;
            case '"': buff.append("&quot;"); break;
            default: buff.append(c);
            }
        }
    }

    protected String passageStart;
    protected String passageEnd;
    protected String matchStart;
    protected String matchEnd;
}
