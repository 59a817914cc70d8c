package lanvenia.indexer;

import java.io.File;
import java.io.RandomAccessFile;

import lanvenia.util.BitBuffer;
import lanvenia.util.FileLock;
import lanvenia.util.NovaLog;

/** A helper class for storing and maintaining lists of documents to delete.  
 * Ideally, some record of the state the lists are to be applied to should be associated with the
 * document list.  If writing is controlled synchronously, thread issues will be handled
 * for you.
 */
public class DelMap implements Cloneable {
    /**
     * Create from an existing file, or a new set of deleted documents otherwise
     */
    public DelMap(File f, FileLock l) {
	// With no file there is nothing deleted yet.
	if (!f.exists()) { // Nothing to read.  Create new delete map.
	    nDeleted = 0;
	    delMap = null;
	    return;
	}
	
	// The lock is released only if this call acquired it.
	boolean releaseNeeded = false;
	RandomAccessFile delStream = null;
	try {
	    if (!l.hasLock()) {
		l.acquireLock();
		releaseNeeded = true;
	    }
	    delStream = new RandomAccessFile(f, "r");
	    nDeleted = delStream.readInt();
	    delMap = new BitBuffer(delStream);
	    dirty = false;
	    delStream.close();
	    if (releaseNeeded)
		l.releaseLock();
	} catch (Exception e) {
	    // On any read failure the map starts empty.
	    log.error(logTag, 1, 
		      "Error during read", e);
	    try { if (delStream != null) delStream.close(); } catch (Exception e3) {}
	    try { if (releaseNeeded) l.releaseLock();} catch (Exception e2) {}
	    nDeleted = 0;
	    delMap = null;
	}
    }

    /** Saves the document list if it is needed.  See the appropriate 
     *  locks are in place!
     * @param f The file to save to
     * @param l The file lock to use.  If the lock is already held, this 
     * method will NOT release it.  If the method acquires it, it will 
     * release it.
     */
    public synchronized void write(File f, FileLock l) {
	// Nothing is written when unchanged or empty, so an existing file is left as it was.
	if (!dirty || nDeleted==0 || delMap==null) { return; }
	boolean releaseNeeded = false;
	RandomAccessFile delStream = null;
	try {
	    if (!l.hasLock()) { 
		l.acquireLock();
		releaseNeeded = true;
	    }
	    delStream = new RandomAccessFile(f, "rw");
	    delStream.writeInt(nDeleted);
	    delMap.write(delStream);
	    // Truncating drops trailing bytes left by a longer earlier map.
	    delStream.setLength(delStream.getFilePointer());
	    delStream.getFD().sync();
	    delStream.close();
	    // On failure dirty stays set, so a later write tries again.
	    dirty = false;
	    if (releaseNeeded) l.releaseLock();
	} catch (Exception e) {
	    log.error(logTag, 1, 
		      "Error during write", e);
	    try { if (delStream != null) delStream.close(); } catch (Exception e3) {}
	    try { if (releaseNeeded) l.releaseLock();} catch (Exception e2) {}
	}
    }


    /**
     * Marks a document as deleted
     * @param id The id of the document to be deleted from the DelMap
     * @return Was the document previously undeleted ?
     */    
    public synchronized boolean delete(int id) {
	if (delMap == null) {
	    delMap = new BitBuffer(id);
	}
	// A repeated delete returns false and leaves the count unchanged.
	if (!delMap.test(id)) {
	    delMap.set(id); nDeleted++; dirty=true; 
	    return true;
	}
	return false;	    
    }

    public synchronized boolean isDeleted(int id) {
	return (delMap!=null) && delMap.test(id);
    }

    public synchronized void combine(DelMap o) {
	if (o==null) { return; }
	if (delMap==null) {
	    if (o.delMap!=null) {
		// This holds a copy, so later changes never reach o.
		delMap = (BitBuffer)o.delMap.clone();
		nDeleted= o.nDeleted;
		dirty = true;
	    }
	} else if (o.delMap!=null) { 
	    delMap.or(o.delMap);
	    // The count is recomputed because the two maps may overlap. For example, {1,2} OR {2,3}
	    // gives 3, not 4.
	    nDeleted = delMap.countBits(true);
	    dirty = true;
	}
    }

    public Object clone() {
	DelMap result = null;
	try {
	    result = (DelMap)super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
	result.nDeleted = nDeleted;
	// The copy gives the clone its own bits.
	if (delMap != null)
	    result.delMap = (BitBuffer)delMap.clone();
	else 
	    result.delMap = null;
	return result;
    }

    public synchronized int getNDeleted() {
	return nDeleted;
    }

    public synchronized  BitBuffer getDelMap() {
	// Callers get a copy and cannot alter this map.
	if (delMap!=null)
	    return (BitBuffer)delMap.clone();
	return null;
    }

    protected int nDeleted; // Number of deleted documents in partition
    protected BitBuffer delMap; // Map of size nDocs w/ relevant delete bit set
    protected boolean dirty; // Is the delMap different than the one on disk

    protected static NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "DM";
}
