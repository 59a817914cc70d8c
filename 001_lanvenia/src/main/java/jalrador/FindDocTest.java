/*
 * Opens one partition of an AWord index, chosen by the number in the second argument. For each
 * further term it reads all of the term's document numbers into an array. It then tests findDoc on
 * the same postings iterator, first with random picks from that array and then with
 * neighbour-plus-one values.
 */
package jalrador;

import java.io.IOException;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.Entry;
import lanvenia.indexer.PartitionManager;
import lanvenia.indexer.PostingsIterator;

/**
 * Test doc searching of an entry
 */
public class FindDocTest {
    public static void main(String[] args) throws IOException {
	PartitionManager pm = PartitionManager.getManager(args[0], "AWord");
	int p = Integer.parseInt(args[1]);
	DiskPartition part = new DiskPartition(p, pm);
	for (int i = 2; i < args.length; i++) {
	    ConceptInfo ci = part.getConceptInfo(args[i]);
	    if (ci != null) {
		int nDocs = ci.getNDocs();
		// Sized from the concept's document count, then filled in postings order by the scan
		// below.
		int [] docs = new int[nDocs];
		Entry e = part.getEntry(ci);
		if (e != null) {
		    PostingsIterator pi = e.iterator(null, null);
		    if (pi != null) {
			System.out.println(ci);
			for (int n = 0; pi.next(); n++) {
			    docs[n] = pi.getDoc();
			    System.out.println("Doc: " + docs[n]);
			}
			// The iterator is reset after the full scan and before any findDoc probe.
			pi.reset();
			// Five random probes per document, so a term in 4 documents gets 20 probes in each
			// phase.
			int reps = nDocs * 5;
			//search for known-present docs
			System.out.println("Known present docs:");
			for (int j = 0; j < reps; j++) {
			    int pos = (int)(Math.random() * nDocs);
			    if (pi.findDoc(docs[pos])) {
				System.out.println(" GOOD: " + docs[pos]);
			    } else {
				System.out.println(" BAD:  " + docs[pos]);
			    }
			}
			System.out.println("Known absent docs:");
			//search for known absent docs; needs at least two docs to compare neighbours
			for (int j = 0; nDocs > 1 && j < reps; j++) {
			    int pos = (int)(Math.random() * (nDocs - 1));
			    // Doc plus one is probed only when the next listed doc differs from it; for
			    // example, docs 7 and 9 give probe 8, while 7 and 8 are skipped.
			    if (docs[pos] + 1 != docs[pos + 1]) {
				if (pi.findDoc(docs[pos] + 1)) {
				    System.out.println(" BAD:  " + docs[pos]);
				} else {
				    System.out.println(" GOOD: " + docs[pos]);
				}
			    }
			}
		    }
		}
	    }
	}
    }
}
