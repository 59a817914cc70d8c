/*
 * Gathers the total document count and an average document length over partitions or partition
 * managers. Okapi reads both fields directly when weighting terms.
 */
package lanvenia.retrieval;

import java.util.Iterator;
import java.util.List;

import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.PartitionManager;

public class CollectionStats {
    protected int nDocs;
    protected float avgLen;

    public CollectionStats (DiskPartition parts[]) {
        for (int i=0; i < parts.length; i++) {
            nDocs += parts[i].getNDocs();
            avgLen += parts[i].getAvgLen();
        }
        // This is the plain mean of the per-partition averages, not weighted by document count.
        // Averages of 100 and 300 give 200. An empty array divides 0 by 0 and yields NaN.
        avgLen /= (float) parts.length;
    }
    public CollectionStats (PartitionManager manager) {
        nDocs = manager.getNDocs();
        avgLen = manager.getAvgLen();
    }
    public CollectionStats (List managers) {
        Iterator iterator = managers.iterator();
        PartitionManager manager;
        while (iterator.hasNext()) {
            // Each list element must be a PartitionManager, or the cast throws ClassCastException.
            manager = (PartitionManager)(iterator.next());
            nDocs += manager.getNDocs();
            avgLen += manager.getAvgLen();
        }
        avgLen /= (float) managers.size();
    }

    public int getNDocs() {
        return nDocs;
    }
    public float getAvgLen() {
        return avgLen;
    }
}
