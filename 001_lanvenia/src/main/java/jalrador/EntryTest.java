/*
 * Takes the term in the second argument and looks for it in every active Word partition of the
 * index in the first argument. For each remaining argument, parsed as a document number that the
 * term's postings contain, it prints the word positions recorded for that document.
 */
package jalrador;

import java.io.IOException;
import java.util.Iterator;

import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.Entry;
import lanvenia.indexer.PartitionManager;
import lanvenia.indexer.PostingsIterator;

public class EntryTest {
    public static void main(String[] args) throws NumberFormatException, IOException {
	PartitionManager m = PartitionManager.getManager(args[0], "Word");
	Iterator p = m.getActiveIterator();
	while (p.hasNext()) {
	    DiskPartition part = (DiskPartition)p.next();
	    Entry e = part.getEntry(args[1]);
	    if (e == null) {
		continue;
	    }
	    PostingsIterator pi = e.iterator(null, null);
	    // One postings iterator serves all the document numbers, so findDoc is called on it in
	    // argument order.
	    for (int i = 2; i < args.length; i++) {
		int doc = Integer.parseInt(args[i]);
		if (pi.findDoc(doc)) {
		    int [] words = pi.getWords();
		    System.out.println("doc: " + doc);
		    // Slot 0 holds the count of positions, so slots 1 through words[0] are printed.
		    for (int w = 1; w <= words[0]; w++) {
			System.out.println("  " + words[w]);
		    }
		}
	    }
	}
    }
}
