package com.sun.kt.search;

import lanvenia.retrieval.Hit;

/**
 * <code>Results</code> returned when one iterates
 * across the contents of the engine.  Contains the key of the
 * document.
 */
public class DocumentIteratorResult extends Result{
    /**
     * Set from the name of the dictionary entry the iterator returned.
     */
    protected String dockey;
    protected DocumentIteratorResult(ResultSet s, Hit h,
				     String dockey) {
	super(s,h);
	this.dockey=dockey;
    }

    public String getDocKey() {
	return dockey;
    }
}
