package com.sun.kt.search;

/**
 * Wrapper class for a String that is going to be indexed.  It allows
 * the indexer to understand HTML markup.
 */
public class IndexableString {

    /**
     * Tag for normal markup (the default)
     */
    public static final int PLAIN=1;

    /**
     * Tag for HTML markup
     */
    public static final int HTML=2;

    protected String value;
    /**
     * Meant to hold PLAIN or HTML. The two-argument constructor and the setter store any int
     * unchecked.
     */
    protected int markupType;

    /**
     * Creates a new <code>IndexableString</code> instance.
     *
     * @param value The string value to be used.
     */
    public IndexableString(String value) {
	this.value=value;
	// A plain string defaults to PLAIN markup.
	markupType=PLAIN;
    }

    public IndexableString(String value, int mt) {
	this.value=value;
	markupType=mt;
    }

    public int getMarkupType() {
	return markupType;
    }

    public void setMarkupType(int mt) {
	markupType=mt;
    }

}
