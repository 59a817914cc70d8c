package lanvenia.indexer;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;

/** Implementation for NoWildcard dictionaries. */

public class NWDiskDictionary extends DiskDictionary {
    protected NWDiskDictionary(File f, DiskPartition dp, int dt) throws IOException { super(f, dp, dt); }
    protected NWDiskDictionary(int pn, File dir ) throws IOException { super(pn, dir); }

    /**
     * Reads nothing from the stream.
     */
    protected int init(DataInput dictStream) throws IOException { return 0; }

    /** Close the dictionary.  Flushes the output stream to disk, sync's, and closes
     *  the file if we were dumping (otherwise does nothing). 
     */
    public void close() throws IOException { 
	// Only a dumping dictionary has open output. super.close() runs first so buffered data is
	// written before the sync.
	if (dumping) {
	    super.close();
	    dict.getFD().sync();
	    dict.close();
	}
    }

    /** Returns list of strings matching the given prefix. 
     *  Not supported.  Just returns the exact matching term, which
     *  must be the passed in prefix or null will be returned. 
     */
    public ConceptInfo[] getMatching(String prefix, int max, long time) { 
	// Exact lookup only; max and time are ignored, so the result holds at most one term.
	ConceptInfo ci = getInfo(prefix);
	if (ci == null)
	    return null;
	ConceptInfo temp[] = new ConceptInfo[1];
        temp[0] = ci;
	return temp;
    }
}
