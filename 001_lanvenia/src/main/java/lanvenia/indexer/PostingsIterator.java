package lanvenia.indexer;

/** Postings data iterator. */

public interface PostingsIterator {

    /**
     * The partition whose postings this iterator walks. findDoc may land on a higher doc-id than
     * asked.
     */
    public DiskPartition getPartition();

    /** Advance to the next document. */
    public boolean next();

    /** Find the next document with a doc-id <b>doc</b> or higher. */
    public boolean findDoc(int doc);

    /** Reset the iterator to the beginning. */
    public void reset();

    /** Set the concept instance for this concept.
     * @param concept The concept instance number, for tracking used concepts in queries.
     */
    public void setConcept(int concept);

    /** Get the concept instance for this concept. */
    public int getConcept();

    /** Get the current document. */
    public int getDoc();

    /** Get the computed weights for the current document. */
    public float getWeight();

    /** Get document freq. */
    public int getDocFreq();

    /** Get the positions of the term(s) in this concept appearing in the current document. */
    public int[] getWords();

    /** Get the counts of the occurrences of each of the terms associated with this concept.
     *  @return counts of the occurrences of terms in each field of the document.
     */
    public int[] getFieldCounts();


    /** Get the structural element spans of the current document. 
     *  @return The structural element spans of the current document, one
     *          entry per field.
     */
    public int[][] getFieldSEData();

    /** Get the number of fields this iterator can iterate over. */
    public int getNumFields();

}
