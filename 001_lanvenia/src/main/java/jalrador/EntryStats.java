/*
 * Walks every active partition of the Word index in the directory named by the first argument, one
 * at a time. For each partition it visits every dictionary term, fetches the term's postings entry
 * and scans its postings. It gathers the smallest, largest and total per-document frequency and
 * the total document count, then prints these with averages.
 */
package jalrador;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.Entry;
import lanvenia.indexer.PartitionManager;
import lanvenia.indexer.PostingsIterator;

/**
 *  For every entry in every partition, print out some stats.
 */
public class EntryStats {
    public static void main(String[] args) throws IOException {
	PartitionManager m = PartitionManager.getManager(args[0], "Word");
	Iterator i = m.getActiveIterator();	
	int ind = 0;
	while (i.hasNext()) {
	    // These accumulators are reset for each partition, so every printed figure covers only one
	    // partition.
	    float maxPos = Float.MIN_VALUE;
	    float minPos = Float.MAX_VALUE;
	    int totalPos = 0;
	    int totalLen = 0;
	    int nProc = 0;
	    DiskPartition f = (DiskPartition)i.next();
	    Iterator di = f.getDictionaryIterator();
	    while (di.hasNext()) {
		Map.Entry  ent = (Map.Entry)di.next();
		ConceptInfo temp = (ConceptInfo)ent.getValue();
		Entry e = f.getEntry(temp);
		// Terms without a postings entry are skipped and not counted in nProc, so the
		// documents-per-entry average uses only entries that were actually read.
		if (e == null) continue;
		totalLen += e.getNDocs();
		PostingsIterator pi = e.iterator(null, null);
		while (pi.next()) {
		    maxPos = Math.max(maxPos, pi.getDocFreq());
		    minPos = Math.min(minPos, pi.getDocFreq());
		    totalPos += pi.getDocFreq();
		}
		nProc++;
		if (nProc % 50000 == 0) {
		    System.out.println("Processed " + nProc + " entries");
		}
	    }
	    System.out.println("For partition: " + f.getPartitionNumber());
	    System.out.println("min number of positions:          " + minPos);
	    System.out.println("max number of positions:          " + maxPos);
	    System.out.println("Avg documents per entry:          " + (float)totalLen / nProc);
	    // The per-term and per-doc averages divide by the partition's own term and document
	    // counts, not by nProc.
	    System.out.println("Avg number of positions per term: " + (float)totalPos / f.getNTerms());
	    System.out.println("Avg number of positions per doc: " + (float)totalPos / f.getNDocs());
	}
    }
}
