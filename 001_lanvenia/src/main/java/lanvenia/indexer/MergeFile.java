package lanvenia.indexer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lanvenia.util.FileLock;
import lanvenia.util.FileLockException;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/** Set manager for LanveNia on-disk partitioned dictionaries.
 *  Stores the list of partitions that were merged together.
 */

class MergeFile {

    /** Create a merge file with default lock directory. */
    public MergeFile(File f) { this(null, f); }

    /** Create a merge file connected to the given file, locked in the given directory.
     *  @param lockDir Directory for the lock file.
     *  @param f The merge file.
     */
    public MergeFile(File lockDir, File f) {
	mergeFile = f;
	// The two numeric arguments are passed to FileLock unchanged.
	mergeLock = new FileLock(lockDir, mergeFile, 60, 100);
	merges = new ArrayList();
    }

    /** Get a lock on the merge file.
     *  All read() and write() calls will enforce a lock on the underlying
     *  file.  This method allows the holder to keep the lock across multiple
     *  method invocations. 
     */
    public void lock() throws FileLockException, IOException { mergeLock.acquireLock(); }

    /** Unlock the merge file. */
    public void unlock() throws FileLockException, IOException { mergeLock.releaseLock(); }

    /** Read the merge file, will start & stop lock unless lock has already been aquired. */
    public synchronized void read() throws FileLockException, IOException {
	// Set only when this call takes the lock, so a lock already taken through lock() is still held
	// on return.
	boolean releaseNeeded = false;
	if (!mergeLock.hasLock()) {
	    mergeLock.acquireLock();
	    releaseNeeded = true;
	}
	// Cleared before the existence check, so a missing file reads as no merges in progress.
	merges.clear();
        if (!mergeFile.exists()) {
            if (releaseNeeded) mergeLock.releaseLock();
            return;
        }
	RandomAccessFile ra = null;
	try {
	    ra = new RandomAccessFile(mergeFile, "r");

	    // Layout: the merge count, then for each merge its partition count followed by that many
	    // ints. For example, merges {3,4} and {7} are stored as 2,2,3,4,1,7.
	    int nMerges = ra.readInt();
	    for (int i = 0; i < nMerges; i++) {
		int nParts = ra.readInt();
		List oneMerge = new ArrayList();

		for(int j = 0; j < nParts; j++) 
		    oneMerge.add(new Integer(ra.readInt()));

		merges.add(oneMerge);
	    }
	    ra.close();
	} catch (IOException ioe) {
	    if (ra != null) try { ra.close(); } catch (IOException e) { }
	    // Release only a lock taken by this call, then rethrow.
	    if (releaseNeeded) mergeLock.releaseLock();
	    throw ioe;
	}

	if (releaseNeeded)
	    mergeLock.releaseLock();
    }

    /** Write the merge file, will start & stop lock unless lock has already been aquired. */
    public synchronized void write() throws FileLockException, IOException {
	boolean releaseNeeded = false;
	if (!mergeLock.hasLock()) {
	    mergeLock.acquireLock();
	    releaseNeeded = true;
	}
	RandomAccessFile ra = null;
	try {
	    ra = new RandomAccessFile(mergeFile, "rw");

	    // Same layout that read() parses. Reading stops after the counted ints, so any bytes left
	    // past them by an earlier, longer write are never read.
	    ra.writeInt(merges.size());
	    for (Iterator i = merges.iterator(); i.hasNext(); ) {
		List oneMerge = (List) i.next();
		ra.writeInt(oneMerge.size());
		for (Iterator j = oneMerge.iterator(); j.hasNext(); )
		    ra.writeInt(((Integer) j.next()).intValue());
	    }
            // Sync before close so the data is on disk before the lock is released.
            ra.getFD().sync();
	    ra.close();
	} catch (IOException ioe) {
	    if (ra != null) try { ra.close(); } catch (IOException e) { }
	    if (releaseNeeded) mergeLock.releaseLock();
	    throw ioe;
	}

	if (releaseNeeded)
	    mergeLock.releaseLock();
    }

    /** Gets the number of merges in progress. */
    public synchronized int nMerges() { return merges.size(); }

    /** Remove elements of the list that map to files in merge. */
    public synchronized List filter(List l) {
        log.debug(logTag, 0, "Orig: " + l);
        log.debug(logTag, 0, "Merges: " + merges);

        // Changes l in place and returns the same list. Each remove(Object) drops only the first
        // equal element, so entries must be Integers to match.
        for (Iterator i = merges.iterator(); i.hasNext(); )
            for (Iterator j = ((List)i.next()).iterator(); j.hasNext(); )
                l.remove(j.next());
        log.debug(logTag, 0, "Final: " + l);
        return l;
    }

    /** Adds a merge set to the current file. */
    public synchronized void addMerge(List l) { merges.add(Util.copyList(l)); }

    /** Removes a merge set of the current file. */
    public synchronized void removeMerge(List l) {
	for (Iterator i = merges.iterator(); i.hasNext(); ) {
	    List m = (List) i.next();
	    // Matching uses List.equals, so order matters. Only the first equal set is removed, and no
	    // match leaves merges unchanged.
	    if (m.equals(l)) {
		i.remove();
		return;
	    }
	}
    }

    /** Returns a print representation of this file. */
    public String toString() { return merges.toString(); }

    /** Lock to the merge file. */
    protected FileLock mergeLock;
    /** Merge file. */
    protected File mergeFile;
    /** List of merges in the current file. */
    protected List merges;

    /** Static logger. */
    protected static NovaLog log = NovaLog.getNovaLog();

    /** Log tag for output statements. */
    protected static String logTag = "MRG";
}
