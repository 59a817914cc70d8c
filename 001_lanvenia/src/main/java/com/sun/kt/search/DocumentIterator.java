/*
 * Walks every live document in a search engine by merging the dictionary iterators of its active
 * partitions through a min-heap. Each partition with documents gets one cursor (HE) holding its
 * current entry, and the heap orders cursors by comparing those entries. Each call to next removes
 * the smallest cursor and builds a result from its entry. It then advances that cursor and puts it
 * back while it still has entries, so the heap empties as partitions run out.
 */
package com.sun.kt.search;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskPartition;
import lanvenia.retrieval.Hit;
import lanvenia.util.BitBuffer;
import lanvenia.util.Heap;
import lanvenia.util.MinHeap;

/**
 * An iterator that iterates over the contents of a search engine.
 *
 * @see lanvenia.indexer.DiskPartition
 */
public class DocumentIterator implements Iterator {
    /**
     * Heap of per-partition cursors; removal returns the cursor whose current entry compares
     * lowest.
     */
    private Heap h;
    /**
     * One ResultSet shared by every result this iterator returns.
     */
    private ResultSet set = new ResultSet();

    protected DocumentIterator(SearchEngine se) {
	h=new MinHeap();
	for (Iterator i=se.manager.getActiveIterator();i.hasNext();){
	    DiskPartition p=(DiskPartition)i.next();
	    // Partitions reporting no documents get no cursor at all.
	    if (p.getNDocs()==0) continue;
	    h.insert(new HE(p));
	}
    }

    public boolean hasNext() {
	if (h.size()==0) return false;
	return true;
    }

    public Object next() {
	if (h.size()==0) {
	    throw new NoSuchElementException("No more documents");
	}
	HE e=(HE)h.remove();

	Result r=
	    new DocumentIteratorResult(set,
				       new Hit(e.part,
					       e.nextEl.getDocID(),
					       (String[][])null,
					       (int[][])null,
					       null
					       ),
				       e.nextEl.getName());
	// The cursor is advanced only after the result has captured its current entry; it is
	// reinserted only if another live entry exists, otherwise it is dropped.
	if (e.getNext()) h.insert(e);
	return r;
    }

    public void remove() {
	throw new UnsupportedOperationException("Not supported for DocumentIterator");
    }

    /**
     * Cursor over one partition's dictionary, positioned at the next entry that is neither doc ID
     * 0 nor marked deleted.
     */
    protected class HE implements Comparable {
	protected DiskPartition part;
	protected Iterator di;
	protected ConceptInfo nextEl;
	protected BitBuffer del;
	protected HE(DiskPartition part) {
	    Log.debug("DI",0,"HE for "+part);
	    this.part=part;
	    this.di=part.getDictionaryIterator();
	    this.del=part.getDeletedDocumentsMap();
	    getNext();
	}

	/**
	 * Clears nextEl, then scans forward until an acceptable entry is found; on exhaustion it
	 * returns false with nextEl left null.
	 */
	protected boolean getNext() {
	    nextEl=null;
	    while (di.hasNext()) {
		ConceptInfo ci=(ConceptInfo)((Map.Entry)di.next()).getValue();
		if (ci.getDocID()!=0 &&
		    (del==null || !del.test(ci.getDocID()))) {
		    nextEl=ci;
		    return true;
		}
	    }
	    return false;
	}

	public int compareTo(Object o) {
	    // Orders cursors purely by their current entries.
	    return nextEl.compareTo(((HE)o).nextEl);
	}
    }
}
