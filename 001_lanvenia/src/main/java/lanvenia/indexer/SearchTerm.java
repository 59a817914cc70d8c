package lanvenia.indexer;

import lanvenia.retrieval.CollectionStats;
import lanvenia.retrieval.WeightingFunction;

/** Extended ConceptInfo class for use with partitioned dictionaries.
 *  This class stores terms relative to a particular partition.
 */

public class SearchTerm extends ConceptInfo {
    DiskPartition part;
    PostingsIterator pi;
    /**
     * Kept apart from pi because iterator() can return null, and a null result is cached too.
     */
    boolean cached;
    // Fields and multipliers for fielded queries
    protected int fields[];
    protected float mult[];
    protected boolean isInflectedForm;

    public SearchTerm(ConceptInfo ci, DiskPartition part ) { this(ci, part, null, null); }
    
    public SearchTerm(ConceptInfo ci, DiskPartition part, int f[], float m[]) {
	this(ci, part, f, m, false);
    }

    public SearchTerm(ConceptInfo ci, DiskPartition part, int f[], float m[], boolean inflect) {
	// Only id, name, nDocs and postOff are taken from ci; other ConceptInfo fields such as docID
	// keep their defaults.
	this.id = ci.id;
	this.name = ci.name;
	this.nDocs = ci.nDocs;
	this.postOff = ci.postOff;
	this.part = part;
	this.fields = f;
	this.mult = m;
	this.isInflectedForm = inflect;
    }


    /** Compare by number of docs. */
    public int compareTo(Object o) { return nDocs - ((SearchTerm)o).nDocs; }

    /** Return a postings iterator for this term. */
    public PostingsIterator iterator(WeightingFunction wf, CollectionStats s) { 
	Entry e = part.getEntry(this);
	// No entry means no iterator, and the weighting function is not initialised.
	if (e == null)
	    return null;

	if (wf != null)
	    wf.initTerm(this, s);

	if (fields == null)
	    return e.iterator(wf, mult);
	return e.iterator(wf, fields, mult);
    }

    /** Returns a PostingsIterator of the given weighting function type initialized
     *  to this SearchTerm. 
     */
    public PostingsIterator cachedIterator(WeightingFunction wf, CollectionStats s) {
	// After the first call, wf and s are ignored; the first call's arguments decide the iterator.
	if (cached)
	    return pi;
	// Otherwise, set the iterator
	pi = iterator(wf, s);
	cached = true;
	return pi;
    }

    /** Returns true if this term is an inflectional term of some other concept. */
    public boolean isInflected() { return isInflectedForm; }

    public DiskPartition getPartition() { return part; }

    /** Returns true if the two terms have the same ID and partition. */
    public boolean equals(Object o) { 
	if (o == null) return false;

	// o must be a SearchTerm, or the cast throws ClassCastException.
	SearchTerm st = (SearchTerm) o;
	// Partitions are compared by number, not by object.
	return id == st.id && part.partNumber == st.part.partNumber; 
    }

    /** Returns a string representation of this SearchTerm object. */
    public String toString() { return super.toString() + " " + part; }
}
