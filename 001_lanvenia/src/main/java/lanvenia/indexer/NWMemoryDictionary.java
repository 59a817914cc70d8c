package lanvenia.indexer;

import java.io.DataOutput;
import java.io.IOException;

/** Implementation for no-wildcard dictionaries. */

public class NWMemoryDictionary extends MemoryDictionary {
    /**
     * dumpExtra writes nothing, so no wildcard data follows the terms, as the header says.
     */
    protected NWMemoryDictionary(int dt) { dictType = dt; }

    /** Stub, does nothing here. */
    protected void dumpExtra(ConceptInfo ci[], char[] q, int[] s, DataOutput dictStream)
	throws IOException {
    }

    /** Header string for this type of dictionary. */
    protected static String header = "LanveNia v1.0 Dictionary: No wildcard info\n";
}
