package lanvenia.retrieval;

import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.SearchTerm;

/** Implements the Okapi weighting function.
 */
public class Okapi implements WeightingFunction {

    // Class Data
    protected float logFactor;
    protected CollectionStats stats;
    protected DiskPartition part;

    // Constructor
    public Okapi() {}

    /** Takes the search term and collection statistics and stores values required to compute its weight.
        @param t SearchTerm
        @param s CollectionStats
    */
    public void initTerm (SearchTerm t, CollectionStats s) {
	stats = s;
        part = t.getPartition();
	int termFreq = t.getNDocs();
	// This uses 2*nDocs. With nDocs 100 and termFreq 10, it is ln((200+1-10+0.5)/10.5), about
	// 2.90.
	logFactor = (float)Math.log(((2*stats.nDocs + 1 - termFreq + 0.5f)/(termFreq + 0.5f)));
    }

    /** Returns a weight for the document given the term frequency.
	@param docID int
	@param tf int
    */
    public float termWeight (int docID, int tf) {
	// With tf 3 and a document of average length, this gives 3/(2+3), which is 0.6 times
	// logFactor.
	return (tf/(2*(part.getDocumentLength(docID)/stats.avgLen)+ tf))*logFactor;
    }

}
