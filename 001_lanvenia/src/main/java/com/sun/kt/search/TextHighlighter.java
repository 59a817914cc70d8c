package com.sun.kt.search;

/**
 * An implementation of a PassageHighlighter which inserts plain text markup
 * into the passage text.
 *
 */
public class TextHighlighter implements PassageHighlighter{
    /**
     * Called when starting a context
     *
     * @return marks the start of a context
     */
    public String startContext() { return "";}

    /**
     * Called when ending a context
     *
     * @return marks the end of a context
     */
    public String endContext() { return "";}

    /**
     * Called at the start of every passage
     *
     * @return marks the start of a passage
     */

    public String startPassage() { return ">>";}

    /**
     * Called at the end of every passage
     *
     * @return marks the end a passage
     */

    public String endPassage() { return "<<";}
    /**
     * Marks matching terms in the passage
     *
     * @param t the unhighlighted term
     *
     * @param p the type of word
     *
     * @param buff StringBuffer to contain the constructed token
     *
     * @param htmlEncode true if SGML encoding of the term should be done (used for HTML)
     *
     * @return the passed StringBuffer, with the highlighted term appended
     */

    public StringBuffer highlightMatching(String t, int p, StringBuffer buff, boolean htmlEncode) {

	// p and htmlEncode are ignored; the term is appended unchanged, so "cat" becomes "**cat**".
	buff.append("**" + t + "**");
	return buff;
    }
}
