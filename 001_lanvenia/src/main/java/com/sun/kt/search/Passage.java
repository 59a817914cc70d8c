package com.sun.kt.search;

/**
 * External class for the Passage.  Used to hide everything in
 * the accumulator packages from the consumer.
 *
 * <P>An Passage is an access object for creating highlighting and
 * displaying search results.  It can be used to retrieve a passage
 * from a document and/or add pre- and post-strings around each
 * result.
 * 
 * @see Result
 */
public class Passage {
    
 /**
  * Every method delegates to this passage, so results and ordering are whatever it supplies.
  */
 protected lanvenia.retrieval.Passage pass;

    /**
     * Constant that tells the Result whether to return all
     * unique passages linearly or to attempt joining all
     * overlapping and adjacent passages and returning the
     * expanded contents
     */
    public static final int JOIN_PASSAGES=2;


    /**
     * Constant that tells the Result whether to return all
     * unique passages linearly or to attempt joining all
     * overlapping and adjacent passages and returning the
     * expanded contents
     */
    public static final int UNIQUE_PASSAGES=1;

    /**
     * Creates a new <code>Passage</code> instance.
     */
    protected Passage(lanvenia.retrieval.Passage p) {
	pass=p;
    }

    /**
     * Gets the score of this passage.
     *
     */
    public float getScore() {
	return pass.getScore();
    }

    /**
     * Highlights the passage using a simple highlighter built from
     * the given strings.
     */
    public void highlightPassage(String pst,String pet,String mst, String met,boolean htmlEncode) {
	// Builds a SimpleHighlighter from the four strings and passes htmlEncode through unchanged.
	highlightPassage(new SimpleHighlighter(pst,pet,mst,met),htmlEncode);
    }

    public void highlightPassage(PassageHighlighter highlighter,boolean htmlEncode) {
	pass.highlightPassage(highlighter,htmlEncode);
    }

    public void highlightPassage(PassageHighlighter highlighter) {
	// Without the flag, text is not HTML encoded.
	highlightPassage(highlighter,false);
    }

    /**
     * Get a highlighted string of the passage.  Assumes that
     * highlightPassage has already been called.
     *
     * @param elided Whether to elide the passage.
     * @return A String representing the Highlighted Passages
     */
    public String getHLValue(boolean elided) {
	return pass.getHLValue(elided);
    }

    /**
     * Get the passage text without highlighting.
     *
     * @param elided Whether to elide the passage.
     * @return A String representing the unhighlighted passage.
     */
    public String getUnHLValue(boolean elided) {
	return pass.getUnHLValue(elided);
    }

    /**
     * Gets the start positions of the passage words in the document.
     *
     * @return An int array. The positions are not in order.
     */
    public int[] getPassageWordPositions() {
	// The returned array comes straight from the wrapped passage. Sort a copy if order matters.
	return pass.getPassageWordPositions();
    }

    /**
     * Gets the set of terms in the query that were matched to
     * this passage.
     *
     * @return A String array.
     */
    public String[] getMatchingTerms() {
	// Index i here pairs with index i of getMatchStart and getMatchEnd.
	return pass.getMatchingTerms();
    }

    /**
     * Gets the start positions of the query terms matched to in the
     * document.  There is a direct mapping from the <code>int</code>s
     * returned by this method to the
     * <code>Strings</code> returned by getMatchingTerms();
     *
     * @return An int array. The positions are not in order.
     */
    public int[] getMatchStart() {
	// The three arrays describe the same matches by index. Sorting one of them alone breaks the
	// pairing with the term and end arrays.
	return pass.getMatchStart();
    }

    /**
     * Get the end positions of the query terms in the document.
     * There is a direct mapping from the <code>int</code>s
     * returned by this method to the
     * <code>Strings</code> returned by getMatchingTerms();
     *
     * @return An int array. The positions are not in order.
     */
    public int[] getMatchEnd() {
	return pass.getMatchEnd();
    }

}
