package lanvenia.retrieval;

import lanvenia.indexer.DiskPartition;

/** Interface for a scored document in the retrieval results.
    */
public interface Accumulator extends Comparable {
    /**
     * Ordering comes from the raw Comparable that this interface extends.
     */
    public int getDocument();
    public float getScore();
    public DiskPartition getPartition();
}
