package com.sun.kt.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lanvenia.retrieval.Hit;

/**
 * This class contains all information about a result document.
 *
 * @see com.sun.kt.search.SearchEngine
 * @see com.sun.kt.search.ResultSet
 */
public class Result {
    /**
     * The ResultSet which contains this result.
     */
    protected ResultSet set;
    
    /**
     * The actual Hit containing all result information.
     */
    protected Hit hit;

    /**
     * Flag for having set up passage selection.
     */
    protected boolean passSetup;
    
    /**
     * Create a Result instance, encapsulating hit.
     */
    protected Result(ResultSet set, Hit hit) {
		// passSetup is false until getNPassages or addPassageField first runs passage setup.
		this.set = set;
		this.hit = hit;
    }

    /**
     * Get a field for the result.
     *
     * @param name the field name.
     *
     * @return the field of the passed name.
     */
    public Object getField(String name) {
		return hit.getField(name);
    }

    /**
     * Get an Iterator over the field names and values.
     *
     * @return an Iterator over the field names and values.
     */
    public Iterator getFieldIterator() {
		return hit.getFieldIterator();
    }

    /**
     * Get a raw field for a document, the value are not decoded.
     */
    public Object getRawField(String name) {
	// The value comes straight from the hit's partition for its document, without the decoding
	// getField applies.
	return hit.getPartition().getRawSavedField(name, hit.getDocument());
    }
    
    /**
     * Get the score for the result.
     */
    public float getScore() {
		return hit.getScore();
    }

    /**
     * Get the number of passages found for this result.
     */
    public int getNPassages() {
		// Passage setup runs at most once per Result, using the result set's shared highlighter.
		if(!passSetup) {
			hit.passageSetup(set.getHLPR());
			passSetup = true;
		}
		return hit.getNPassages();
    }

    /**
     * Get the name of this result's index.
     */
    public String getIndexName() {
		return hit.getIndexName();
    }

    /**
     * Add a field for passage extraction.
     *
     * @param fieldName The name of the field as fetched from a document map
     * with Map.get.
     *
     * @param type The type of this field, either PLAIN or HTML
     *
     * @param context The desired number of words of context around each
     * passage.
     *
     * @param maxSize The maximum length of passages for this field in
     * characters.
     *
     * @param doSort True if the Passages should be ordered by position,
     * false if in order of decreasing rank
     */
    public void addPassageField(String fieldName, int type, int context,
								int maxSize, boolean doSort) {
		if(!passSetup) {
			// Shares the passSetup flag with getNPassages, so setup is never repeated.
			hit.passageSetup(set.getHLPR());
			passSetup = true;
		}
		hit.addPassageField(fieldName, type, context, maxSize, doSort);
    }
    
    /**
     * Find a set of passages for a document and set of passage fields. This
     * returns a Map of field names mapped to a List of passages for that
     * field. This will return null if passages cannot be found.
     *
     * @param document The document to search
     * @param addRemaining True if context passages should be added if there are
     * no matches in the passage
     * @param type The type of this field, either PLAIN or HTML
     * @param context The desired number of words of context around each
     * passage.
     * @param maxSize The maximum length of passages for this field in
     * characters.
     * @param doSort True if the Passages should be ordered by position,
     * false if in order of decreasing rank
     *
     * @return A Map of field names to Lists of Passages
     */
    public Map getPassages(Map document, boolean addRemaining,  int type, int context,
						   int maxSize, boolean doSort) {
		// The highlighter is shared by every Result of the set, so each call replaces its current
		// document.
		set.getHLPR().setDocument("", document);
		Map pm = hit.getPassages(addRemaining, type, context, maxSize, doSort);
		// This overload passes a null from the hit on as null.
		if(pm == null)
			return null;
		Map ret = new HashMap();
		Iterator i = pm.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			List l = (List)e.getValue();
			// Each engine passage is wrapped in the public Passage type, keeping every field's key
			// and list order.
			List mapped = new ArrayList();
			Iterator j = l.iterator();
			while(j.hasNext())
				mapped.add(new Passage((lanvenia.retrieval.Passage)j.next()));
			ret.put(e.getKey(), mapped);
		}
		return ret;
    }
    
    /**
     * Find a set of passages for a document. This will return an empty list
     * if passages cannot be found.
     *
     * @param document The document to search
     * @param context The desired number of words of context around each
     * passage.
     * @param maxSize The maximum length of passages for this field in
     * characters.
     *
     * @return A List of Passages.
     */
    public List getPassages(Map document, int context, int maxSize) {
		PHLP hlp = set.getHLPR();
		hlp.setDocument("", document);
		List ret = new ArrayList();
		// Unlike the Map overload, this one gives an empty list rather than null.
		Iterator p = hit.getPassages(hlp, context, maxSize);
		if(p == null)
			return ret;
		while(p.hasNext())
			ret.add(new Passage((lanvenia.retrieval.Passage)p.next()));
		return ret;
    }
}// End of Result class
