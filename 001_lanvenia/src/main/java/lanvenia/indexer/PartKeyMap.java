package lanvenia.indexer;

import lanvenia.util.BitBuffer;

/** Key-value map for a single key field of a partition.
 *  The class is only useful for those fields in the dictionary which have
 *  unique keys for the document.
 * 
 *  Removed documents are tracked in a local deletion bitmap.
 */

public class PartKeyMap {

    protected DiskPartition part;
    protected String field;
    protected BitBuffer del;
    /**
     * Counts removals made through this map only.
     */
    protected int nRemoved;

    /** Create a key map. */
    public PartKeyMap(DiskPartition part, String field) {
	this.part = part;
	this.field = field;
	del = new BitBuffer();
    }

    /** Return the docID of the record with key = value.
     *  Returns -1 if the term is not in the dictionary.
     */
    protected int getDocID(String key) {
	ConceptInfo ci = part.getConceptInfo(key);
	if(ci == null) 
	    return -1;

	int id = ci.getDocID();
	// A docID of 0 means the key has no single document.
	if (id == 0)
	    return -1;

	// Now, make sure this hasn't been deleted
	if (del.test(id)) 
	    return -1;
	// Both the local deletion bitmap and the partition's own deletions hide a document.
	return part.isDeleted(id) ? -1 : id;
    }

    /** Check if the dictionary contains the given key. */
    protected boolean containsKey(String key) { return getDocID(key) > 0; }

    /** Check if the dictionary contains the given value. */
    protected boolean containsValue(Object val) {
	PostingsIterator pi = part.getFieldIterator(field, 32, val);
	// The iterator skips the partition's deletions; removals through this map are skipped here.
	while (pi.next()) {
	    if (!del.test(pi.getDoc()))
		return true;
	}
	return false;
    }

    /** Get the saved field for the key. Returns null if not present. */
    public Object get(String key) {
	int id = getDocID(key);
	if (id > 0)
	    return part.getSavedField(field, id);
	return null;
    }

    /** Removes the document associated with this key.
     *  Returns the removed object if present.
     */
    public synchronized Object remove(String key) {
	int id = getDocID(key);
	if (id > 0) {
	    // Once set, getDocID returns -1 for this key, so removing it again does not count twice.
	    del.set(id);
	    nRemoved++;
	    return part.getSavedField(field, id);
	}
	return null;
    }

    /** Returns true if this key-value map is empty. */
    public boolean isEmpty() { return size() == 0; }

    /** Returns the number of documents in this key-value map. */
    public int size() { return part.getNDocs() - nRemoved; }
}
