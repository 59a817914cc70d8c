/*
 * Opens the dictionary file named by the first argument without wildcard support, then looks up
 * each further argument in turn. For each one it prints the entry, or a not-found note, and the
 * milliseconds that lookup took.
 */
package jalrador;

import java.io.File;
import java.io.IOException;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskDictionary;

public class DictTest {
    public static void main(String[] args) throws IOException {
	File f = new File(args[0]);
	DiskDictionary d = DiskDictionary.getDiskDictionary(DiskDictionary.NO_WILD, null, f);
	for (int i = 1; i < args.length; i++) {
	    System.out.println("Searching for: " + args[i]);
	    long start = System.currentTimeMillis();
	    ConceptInfo ci = d.getInfo(args[i]);
	    if (ci == null) {
		System.out.println(" Not in dictionary");
	    } else {
		System.out.println(" Entry: " + ci);
	    }
	    System.out.println(" Search took: " + (System.currentTimeMillis() - start));
	}
    }
}
