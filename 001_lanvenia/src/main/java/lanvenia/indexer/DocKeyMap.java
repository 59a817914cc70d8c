/*
 * Presents the keyed entries of one field across a set of disk partitions as a single read-only
 * java.util.Map, holding one PartKeyMap per partition in an array. Lookups scan that array in
 * order and return the first partition's answer, while removals only mark document IDs in a
 * partition map's deletion bitmap. The synchronized methods that add or merge partitions build a
 * new array and then swap it into maps. Unsynchronized readers copy the field into a local first,
 * so each keeps working on one consistent array. Key iteration walks each partition's dictionary
 * and skips entries whose document is deleted or marked removed.
 */
package lanvenia.indexer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;
import lanvenia.util.PairEntry;

/** Maps documents to key words
 */
public class DocKeyMap implements Map {
    /**
     * One map per partition. Merging keeps the surviving maps in their old order and appends the
     * merged partition's map last.
     */
    protected PartKeyMap[] maps;
    protected String field;

    protected static NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "DKM";

    /**
     * Leaves maps and field null, so maps must be assigned before any lookup, size or iteration
     * call.
     */
    protected DocKeyMap() {
	
    }
    
    /** Creates a mapping for the specified field over the given partitions
     */
    public DocKeyMap(List parts, String field) {
	this.field = field;
	maps = new PartKeyMap[parts.size()];
	for (int i = 0; i < parts.size(); i ++) {
	    maps[i] = new PartKeyMap((DiskPartition)(parts.get(i)), field);
	}
    }

    /** Replaces the maps of the merged partitions with one map for the new partition,
     * carrying over removed keys
     */
    protected synchronized void merge(List parts, BitBuffer[] delMaps, DiskPartition newPart) {
	// The merged partitions are dropped and one map for newPart takes their place; for example, 5
	// maps with 3 merged gives 5 - 3 + 1 = 3 slots.
	PartKeyMap[] newMaps = new PartKeyMap[maps.length - parts.size() + 1];
	PartKeyMap newMap = new PartKeyMap(newPart, field);

	// incr counts the new-partition document IDs used by the partitions already walked. Without an
	// idMap it grows by the previous partition's nDocs, otherwise by idMap[0].
	int incr = 0;
	int[] idMap = null;
	DiskPartition curr = null;
	
	for (int i = 0; i < parts.size(); i++) {
	    if (i > 0) {
		if (idMap == null) {
		    incr += curr.nDocs;
		} else {
		    incr += idMap[0];
		}
	    }
	    
	    curr = (DiskPartition)parts.get(i);
	    // A non-null idMap renumbers this partition's documents; a null one keeps their numbers
	    // unchanged.
	    idMap = curr.getDocIDMap(delMaps[i]);

	    for (int j = 0; j < maps.length; j ++) {
		if (maps[j].part == curr) {
		    // Nothing was removed in this partition, so there is no bitmap to carry over.
		    if (maps[j].nRemoved == 0) break;
			
		    BitBuffer cd = maps[j].del;
		    // Drops bit 0, since document numbers start at 1. The pops consume the old map's
		    // bitmap, which is acceptable because the old map is discarded below.
		    cd.pop();
		    int od = 1;

		    // Example: merging A (5 docs, no idMap) and then B with removed doc 2 sets bit 5 + 2 =
		    // 7 in the new bitmap.
		    while (cd.length() > 0) {
			if (cd.pop()) {
			    if (idMap == null) {
				newMap.del.set(od + incr);
			    } else {
				newMap.del.set(idMap[od] + incr);
			    }
			}
			od++;
		    }
		}
	    }
	}

	int n = 0;
	for (int i = 0; i < maps.length; i++) {
	    // Maps of partitions outside the merge keep their relative order.
	    if (!parts.contains(maps[i].part)) {
		newMaps[n++] = maps[i];
	    }
	}

	newMaps[n] = newMap;
	// Swapping the array in one assignment means readers see either the old set or the complete
	// new one.
	maps = newMaps;
    }

    /** Adds a map for a new partition
     */
    protected synchronized void addPartition(DiskPartition dp) {
	// Copy-on-write: the old array is never modified, so readers holding it are unaffected.
	PartKeyMap[] newMaps = new PartKeyMap[maps.length + 1];
	System.arraycopy(maps, 0, newMaps, 0, maps.length);
	newMaps[maps.length] = new PartKeyMap(dp, field);
	maps = newMaps;
    }

    /** Adds maps for a list of new partitions
     */
    protected synchronized void addPartitions(List l) {
	PartKeyMap[] newMaps = new PartKeyMap[maps.length + l.size()];
	System.arraycopy(maps, 0, newMaps, 0, maps.length);
	int n = maps.length;
	Iterator i = l.iterator();
	while (i.hasNext()) {
	    newMaps[n++] = new PartKeyMap((DiskPartition)i.next(), field);
	} 
	maps = newMaps;
    }

    public boolean containsKey(Object key) {
	// Reading the field once keeps the whole scan on one array even if a merge swaps maps
	// meanwhile.
	PartKeyMap[] ms = maps;
	for (int i = 0; i < ms.length; i++) {
	    if (ms[i].containsKey((String)key))
		return true;
	}
	return false;
    }
    
    public boolean containsValue(Object val) {
	PartKeyMap[] ms = maps;
	for (int i = 0; i < ms.length; i++) {
	    if (ms[i].containsValue(val)) {
		return true;
	    }
	}
	return false;
    }
    
    /**
     * The first partition holding the key wins; later partitions are not consulted.
     */
    public Object get(Object key) {
	PartKeyMap[] ms = maps;
	for (int i = 0; i < ms.length; i++) {
	    Object ret = ms[i].get((String)key);
	    if (ret != null) {
		return ret;
	    }
	}
	return null;
    }
    
    /**
     * Stops at the first map that reports a removal, so at most one partition map is changed.
     */
    public synchronized Object remove(Object key) {
	for (int i = 0; i < maps.length; i++) {
	    Object ret = maps[i].remove((String)key);
	    if (ret != null) {
		return ret;
	    }
	}
	return null;
    }
    
    public boolean isEmpty() {
	for (int i = 0; i < maps.length; i++) {
	    if (!maps[i].isEmpty()) 
		return false;
	}
	return true;
    }
    
    public int size() {
	// Sums the per-partition sizes.
	int sz = 0;
	for (int i = 0; i < maps.length; i++) {
	    sz += maps[i].size();
	}
	return sz;
    }
    
    public Set keySet() {
	return new KeySet();
    }

    public Set entrySet() {
	return new EntrySet();
    }

    public Collection values() {
	return null;
    }
    
    public void clear() {
	throw new UnsupportedOperationException("Cannot clear a DocKeyMap");
    }

    public Object put(Object key, Object value) {
	throw new UnsupportedOperationException("DocKeyMap is read only");
    }

    public void putAll(Map m) {
	throw new UnsupportedOperationException("DocKeyMap is read only");
    }
    
    
    public class KeySet implements Set {
	public boolean contains(Object o) {
	    return containsKey(o);
	}

	public boolean containsAll(Collection c) {
	    Iterator i = c.iterator();
	    while (i.hasNext()) {
		if (!contains(i.next())) {
		    return false;
		}
	    }

	    return true;
	}

	public int size() {
	    return DocKeyMap.this.size();
	}

	public boolean equals(Object o) {
	    if (!(o instanceof Set)) return false;
	    Set s = (Set)o;
	    return (s.size() == size() && containsAll(s));
	}

	public boolean isEmpty() {
	    return DocKeyMap.this.isEmpty();
	}

	public boolean remove(Object o) {
	    return DocKeyMap.this.remove(o) != null;
	}

	public boolean removeAll(Collection c) {
	    boolean changed = false;
	    Iterator i = c.iterator();

	    while (i.hasNext()) {
		if (remove(i.next()))
		    changed = true;
	    }

	    return changed;
	}

	public Iterator iterator() {
	    return new DocKeyIterator();
	}

	/**
	 * The passed array must be a String[] but is never filled; a new array sized to the keys is
	 * returned.
	 */
	public Object[] toArray(Object[] a) {
	    if (!(a instanceof String[])) {
		throw new ArrayStoreException("Keys are strings");
	    }

	    List ret = new ArrayList();

	    Iterator i = iterator();
	    while (i.hasNext()) {
		ret.add(i.next());
	    }
	    
	    return ret.toArray(new String[0]);
	}

	public Object[] toArray() {
	    List ret = new ArrayList();

	    Iterator i = iterator();
	    while (i.hasNext()) {
		ret.add(i.next());
	    }
	    
	    return ret.toArray();
	}
	
	public boolean add(Object o) {
	    throw new UnsupportedOperationException("DocKeyMap is read only");
	}
	
	public boolean addAll(Collection c) {
	    throw new UnsupportedOperationException("DocKeyMap is read only");
	}

	public boolean retainAll(Collection c) {
	    throw new UnsupportedOperationException("Won't do that!");
	}

	public void clear() {
	    throw new UnsupportedOperationException("DocKeyMap is read only");
	}


	
    }

    public class EntrySet implements Set {
	public boolean contains(Object o) {
	    // An entry counts as present only when get returns an equal value, so a matching key with
	    // another value gives false.
	    Object v = DocKeyMap.this.get(((Map.Entry)o).getKey());
	    return (v != null && v.equals(((Map.Entry)o).getValue()));
	}

	public boolean containsAll(Collection c) {
	    Iterator i = c.iterator();
	    while (i.hasNext()) {
		if (!contains(i.next())) {
		    return false;
		}
	    }

	    return true;
	}

	public int size() {
	    return DocKeyMap.this.size();
	}

	public boolean equals(Object o) {
	    if (!(o instanceof Set)) return false;
	    Set s = (Set)o;
	    return (s.size() == size() && containsAll(s));
	}

	public boolean isEmpty() {
	    return DocKeyMap.this.isEmpty();
	}

	public boolean remove(Object o) {
	    // Checking contains first means a key whose current value differs is left in place.
	    return contains(o) && DocKeyMap.this.remove(((Map.Entry)o).getKey()) != null;
	}

	public boolean removeAll(Collection c) {
	    boolean changed = false;
	    Iterator i = c.iterator();

	    while (i.hasNext()) {
		if (remove(i.next()))
		    changed = true;
	    }

	    return changed;
	}

	public Iterator iterator() {
	    return new DocKeyEntryIterator(new DocKeyIterator());
	}

	public Object[] toArray(Object[] a) {
	    if (!(a instanceof Map.Entry[])) {
		throw new ArrayStoreException("Must returm map entries");
	    }

	    List ret = new ArrayList();

	    Iterator i = iterator();
	    while (i.hasNext()) {
		ret.add(i.next());
	    }
	    
	    return ret.toArray(new PairEntry[0]);
	}

	public Object[] toArray() {
	    List ret = new ArrayList();

	    Iterator i = iterator();
	    while (i.hasNext()) {
		ret.add(i.next());
	    }
	    
	    return ret.toArray();
	}
	
	public boolean add(Object o) {
	    throw new UnsupportedOperationException("DocKeyMap is read only");
	}
	
	public boolean addAll(Collection c) {
	    throw new UnsupportedOperationException("DocKeyMap is read only");
	}

	public boolean retainAll(Collection c) {
	    throw new UnsupportedOperationException("Won't do that!");
	}

	public void clear() {
	    throw new UnsupportedOperationException("DocKeyMap is read only");
	}


	
    }

    /** Iterates over all the keys in the map
     */
    public class DocKeyIterator implements Iterator {
	protected Iterator iter;
	/**
	 * curr is -1 before the first partition is opened; a null iter means the next partition must
	 * be opened.
	 */
	protected int curr = -1;
	protected ConceptInfo val;

	/**
	 * Each call advances to the next live key and stores it in val, so next returns what the most
	 * recent hasNext found, and two hasNext calls in a row move past one key.
	 */
	public boolean hasNext() {
	    val = null;
	    while (curr < maps.length) {
		if (iter == null) {
		    curr++;
		    if (curr == maps.length) return false;
		    iter = maps[curr].part.getDictionaryIterator();
		}
		
		while (iter.hasNext()) {
		    val = (ConceptInfo)(((Map.Entry)iter.next()).getValue());
		    
		    int id = val.getDocID();
		    // A key is skipped when its document ID is not positive, is deleted in the partition,
		    // or is marked in this map's del bitmap.
		    if (id > 0 && 
			!maps[curr].part.isDeleted(id) &&
			!maps[curr].del.test(id)) {
			return true;
		    }
		}
		
		iter = null;		
	    }
	    return false;
	}
	
	public Object next() {
	    // val is null once hasNext has returned false or before it was first called.
	    if (val == null) throw new NoSuchElementException("No more keys");
	    return val.name;
	}
	
	public void remove() {
	    // Marks the current key's document in the partition map's bitmap, so later iterations skip
	    // it.
	    if (val != null)
		maps[curr].del.set(val.getDocID());
	}
    }

    public class DocKeyEntryIterator implements Iterator {
	protected Iterator iter;

	public DocKeyEntryIterator(Iterator iter) {
	    this.iter = iter;
	}

	public boolean hasNext() {
	    return iter.hasNext();
	}

	public Object next() {
	    String key = (String)iter.next();
	    // The value comes from get on the whole map, so it is the first partition's value for that
	    // key.
	    return new PairEntry(key, DocKeyMap.this.get(key));
	}

	public void remove() {
	    iter.remove();
	}
    }
}
