package lanvenia.indexer;

import java.util.Arrays;

import lanvenia.retrieval.WeightingFunction;
import lanvenia.util.BitBuffer;
import lanvenia.util.Util;

/** Core basic document-level posting entries.  These are written and read in the same
 * format as disk entries.
 */
public class DocEntry extends BasicDeltaEntry {
   
    protected int nFields;           // cache of the number non-empty fields in a doc

    /** Occurrence counts per field for the current document
     */
    protected int[] fields;

    /** Writes the compressed document data to the disk buffer
     */
    public int encodeData() {
	// Each document record is written as: delta-coded gap from the previous doc, gamma-coded
	// occurrence count, delta-coded length of the field data, then the field data. The iterators
	// and the append methods read records in exactly this order.
	int currBits = 0;
	
	// Stored as nFields + 1 so a document with no fields still writes a value of at least 1; every
	// reader subtracts the 1 back.
	fData.unaryEncode(nFields + 1);
	if (nFields > 0) {
	    for (int i = 0; i < fields.length; i++) {
		if (fields[i] > 0) {
		    fData.gammaEncode(i);
		    fData.unaryEncode(fields[i]);
		    // Counts are cleared as they are written, which leaves the array zeroed for the next
		    // document, since add only resets nFields.
		    fields[i] = 0;
		}
	    }
	}

	currBits += compressed.deltaEncode(currDoc - prevDoc);
	currBits += compressed.gammaEncode(currCount);
	currBits += compressed.deltaEncode(fData.length());
	compressed.append(fData);
	currBits += fData.length();
	fData.clear();
	return currBits;
    }

    /** Adds a word occurrence record to the current posting entry.
     * The data is converted to delta-gamma compressed
     * format for storage on disk. This allows a lot of postings to be cached in memory, and still minimizes
     * the number of disk operations at query time.
     * @param docNum The document number
     * @param start the start offset of the word
     * @param end The end offset of the word
     * @param word The word number
     * @param par The paragraph number
     * @param sent The sentence number
     * @returns The number of bits encoded into the bit buffer
     */
    public int add(int docNum, int start, int end, int word, int par, int sent) {
	// A currDoc of 0 means no document has started, so document numbers start at 1. Each call
	// counts one occurrence, and calls for one document must be consecutive, because a change of
	// docNum writes out the previous document.
	int currBits = 0;	
	// We're done with the prev doc, dump it to disk
	
	if (currDoc != docNum && currDoc != 0) {
	    currBits += encodeData();
	    
	    nDocs++;
	    // The skip is taken before docNum is encoded, so its position is the start of docNum's
	    // record, which is where findDoc seeks. A skip is added after every 10th finished
	    // document.
	    if (nDocs % 10 == 0) addSkip(docNum, compressed.length());

	    // prevDoc is the base for the next gap; lastDoc is set only in finish.
	    prevDoc = currDoc;
	    currCount = 0;
	    nFields = 0;
	}

	currDoc = docNum;
	currCount++;
	
	return currBits;	
    }
    
    /** Counts an occurrence in the given field for the current document. The field
     * start and end positions are not stored.
     * @param field The field number in the field index.
     * @param fieldStart The first position in the field.
     * @param fieldEnd The last position in the field.
     */
    public void setField(int field, int fieldStart, int fieldEnd) {
	if (fields == null) {
	    fields = new int[field + 1];
	}

	if (fields.length <= field) {
	    // Doubling the index leaves room for later, higher field numbers; for example, field 5 in
	    // a length-3 array gives a length of 10.
	    fields = Util.expandInt(fields, field * 2);
	}

	// nFields counts distinct fields, so only the first occurrence in a field raises it.
	if (fields[field] == 0) {
	    nFields++;
	}
	
	fields[field]++;
    }
    

    /** Flushes any unwritten data to the disk buffers */
    public void finish() {
	// There is nothing to write if add was never called.
	if (currDoc != 0)  {
	    encodeData();
	    nDocs++;
	    lastDoc = currDoc;
	}
	super.finish();
    }

    /** Appends another document entry, skipping documents set in the delete map
     * and remapping field numbers through the field map
     */
    public Entry mappingAppend(Entry e, int start, int[] fieldMap, BitBuffer delMap) {
	DocEntry ne = (DocEntry)e;
	int origDoc = 0;
	
	for (int i = 0; i < ne.nDocs; i++) {
	    // Gaps are summed to recover the source partition's own document numbers, so the source
	    // buffer must be positioned at the start of its records.
	    origDoc += ne.compressed.deltaDecode();
	    if (delMap != null && delMap.test(origDoc)) {
		// A deleted doc's count and its length-prefixed field data are skipped so that the next
		// gap is read at the right position.
		ne.compressed.gammaDecode();    // skip doc entry count
		ne.compressed.skip(ne.compressed.deltaDecode());
	    } else {
		// start is the merged number of the source's first document; for example, start 101 turns
		// doc 7 into 107.
		int cD = origDoc + start - 1;
		if (mapAdded > 0 && mapAdded % 10 == 0) {
		    addSkip(cD, compressed.length());
		}
		nDocs++;
		compressed.deltaEncode(cD - lastDoc);
		compressed.gammaEncode(ne.compressed.gammaDecode());
		// The old length is discarded because remapped field numbers can gamma-code to a different
		// size; the length is rewritten from newField.
		ne.compressed.deltaDecode(); // skip doc length data
		BitBuffer newField = new BitBuffer();
		
		int nFields = ne.compressed.unaryDecode() - 1;
		newField.unaryEncode(nFields + 1);
		for (int j = 0; j < nFields; j++) {
		    // fieldMap must cover every field number stored in the source entry.
		    newField.gammaEncode(fieldMap[ne.compressed.gammaDecode()]);
		    newField.unaryEncode(ne.compressed.unaryDecode());
		}

		compressed.deltaEncode(newField.length());
		compressed.append(newField);
		mapAdded++;

		lastDoc = cD;
	    }
	}

	return this;
    }

    /** Appends data from another posting entry, translating its document numbers
     * @param e The entry to append
     * @start The start position of the next entry in the index 
     * @idMap A mapping between the new doc entry numbers and the document numbers in the index
     */
    public void xlateAppend(Entry e, int start, int[] idMap) {
	PostingsIterator pi = e.iterator(null, null);
	int origDoc, mapDoc;
	int[] fieldCounts;
	int nf, i;

	mapDoc = 0;

	if (fData == null) fData = new BitBuffer();
	
	while (pi.next()) {
	    origDoc = pi.getDoc();
	    if (idMap != null) {
		// A negative mapping drops the document.
		mapDoc = idMap[origDoc];
		if (mapDoc < 0) continue;
	    } else {
		mapDoc = origDoc;
	    }
	    
	    
	    int cD = mapDoc + start - 1;
	    
	    // The skip is added before the doc is encoded, so it points at the start of cD's record;
	    // the nDocs > 0 test keeps a skip off the very first record.
	    if (nDocs > 0 && nDocs % 10 == 0)
		addSkip(cD, compressed.length());
	    
	    nDocs++;
	    
	    // We need to store field information as well
	    try {
		fieldCounts = pi.getFieldCounts();
		nf = pi.getNumFields();
		
		
		fData.unaryEncode(nf + 1);
		if (nf > 0) {
		    // Slot 0 holds the total over all fields, as set in decodeFields, so only field
		    // numbers from 1 up are written.
		    for (i = 1; i < fieldCounts.length; i++) {
			if (fieldCounts[i] > 0) {
			    fData.gammaEncode(i);
			    fData.unaryEncode(fieldCounts[i]);
			}
		    }
		}
	    } catch (UnsupportedOperationException uoe) {
		// Iterators without field data throw here; the doc is still written, with zero fields.
		fData.unaryEncode(1);	// encode no fields
	    }
	    
	    compressed.deltaEncode(cD - lastDoc);
	    compressed.gammaEncode(pi.getDocFreq());
	    compressed.deltaEncode(fData.length());
	    compressed.append(fData);
	    fData.clear();
	    
	    lastDoc = cD;
	}
    }

    /** Gets a string representation of the entry
     */
    public String toString() {
	return "DocEntry: " + nDocs + " " + lastDoc;
    }

    /** Returns an iterator that can traverse the entry
     * @param wf The weighting function the iterator uses for retrieval
     * @param mult An optional per-field multiplier for concepts that appear in certain fields
     */
    public PostingsIterator iterator(WeightingFunction wf, float[] mult) {
	return new DocIterator(wf, compressed, mult);
    }

    /** Returns an iterator that can traverse the entry
     * @param wf The weighting function the iterator uses for retrieval
     * @param fields A list of fields to include in the search
     * @param mult An optional per-field multiplier for concepts that appear in certain fields
     */
    public PostingsIterator iterator(WeightingFunction wf, int[] fields, float[] mult) {
	return new FieldDocIterator(wf, compressed, fields, mult);
    }


    /** Iterates over document posting entries
     */
    public class DocIterator implements PostingsIterator {
	protected WeightingFunction wf;	
	protected int doc;
	protected int nextStart;
	protected int concept;
	protected float weight;
	protected int df;
	protected int nFields;
	protected int[] fieldCounts;
	protected boolean fieldsDecoded;
	protected float[] mult;
	
	protected boolean done;

	protected int lastBlock;

	protected BitBuffer shared;
	protected BitBuffer del;

	public DiskPartition getPartition() { return part; }

	/** Creates a new iterator
	 * @param wf The weighting function
	 * @param b The bit buffer associated with this iterator
	 * @param m An optional field multiplier
	 */
	public DocIterator(WeightingFunction wf, BitBuffer b, float[] m) {
	    this.wf = wf;
	    shared = BitBuffer.share(b);
	    del = part.getDeletedDocumentsMap();
	    mult = m;
	    nextStart = dataStart;
	    done = false;
	    doc = 0;
	    lastBlock = -1;

	    fieldCounts = part.getFieldArray(null);
	}

	/** Finds the next posting in the iteration
	 * @returns true if there is another entry in the iteration, false otherwise
	 */
	public boolean next() {
	    return next(-1);
	}
	
	protected boolean next(int d) {
	    if (done) return false;
	    
	    while (!done) {
		shared.seek(nextStart);
		
		fieldsDecoded = false;
		
		doc += shared.deltaDecode();

		// At a skip point the stored gap is relative to a doc not yet seen, so the skip table's
		// doc number replaces the running sum.
		if (d > 0) {
		    doc = d;
		    d = -1;
		}
		
		df = shared.gammaDecode();       

		// The record for lastDoc is still returned; done only stops the following call.
		if (doc == lastDoc) {
		    done = true;
		}
		
		// Java evaluates left to right, so tell() is taken after the length has been read, and
		// adding the length moves past the field data to the next record.
		nextStart = shared.deltaDecode() + shared.tell();
		
		// Deleted docs are passed over; if the last doc is deleted the loop ends and false is
		// returned.
		if (del != null && del.test(doc))
		    continue;
		
		if (mult != null) {
		    decodeFields();
		    weight = (wf == null) ? df : wf.termWeight(doc, df);
		    // Slot 0 holds the total count, so mult[0] applies to any doc with fields, on top of
		    // each present field's multiplier. For example, with no wf, df 3 and fields 2 and 4
		    // present, the weight is 3 * mult[0] * mult[2] * mult[4]. mult must be at least as
		    // long as fieldCounts.
		    for (int i = 0; i < fieldCounts.length; i++) {
			if (fieldCounts[i] > 0) {
			    weight *= mult[i];
			}
		    }
		} else {
		    weight = df;
		}
		
		return true;
	    }
	    
	    return false;
	}
	
	/** Extracts field information */
	protected void decodeFields() {
	    // The array is reused for every document, so old counts must be cleared; every stored
	    // field id must be below its length.
	    for (int i = 0; i < fieldCounts.length; i++) {
		fieldCounts[i] = 0;
	    }
	    
	    int id, c, fc = 0;
	    nFields = shared.unaryDecode() - 1;
	    for (int i = 0; i < nFields; i++) {
		id = shared.gammaDecode();
		c = shared.unaryDecode();
		fieldCounts[id] = c;
		fc += c;
	    }

	    // Slot 0 is overwritten with the sum over all decoded fields; for example, counts 2 and 3
	    // give 5.
	    fieldCounts[0] = fc;

	    fieldsDecoded = true;
	}

	/** Finds the specified document in the list
	 * @param d The document number
	 * @returns true if the document is found, false otherwise
	 */
	public boolean findDoc(int d) {
	    // Past the last doc the iterator stays exhausted.
	    if (d > lastDoc) {
		done = true;
		return false;
	    }
	    
	    // A deleted target is reported as missing without moving the iterator.
	    if (del != null && del.test(d))
		return false;
	    
	    if (d == doc) {
		return true;
	    }
	    
	    done = false;
	    
	    if (nSkips == 0) {
		nextStart = dataStart;
		doc = 0;
		next(-1);
	    } else {  // look for a shortcut
		int p = Arrays.binarySearch(skipTableDoc, d);
		// On a miss, binarySearch returns -(insertion point) - 1, so this gives the last skip
		// whose doc is below d; for example, -4 becomes 2.
		if (p < 0) p = -p - 2;

		// Seek only when d lies in a different block than the last seek, or behind the current
		// doc; otherwise scanning forward from here is shorter.
		if (p != lastBlock || d < doc) {
		    // If the first skip's doc is 0, next() will not override doc, so the gap sum must
		    // restart from 0.
		    if (p == 0) doc = 0;
		    nextStart = skipTablePos[p];
		    next(skipTableDoc[p]);
		    lastBlock = p;
		}
	    }

	    while (doc < d) {
		if (!next(-1))
		    return false;
	    }
	    
	    return (doc == d);
	}

	/** Resets the iterator */
	public void reset() {
	    shared.reset();
	    shared.seek(dataStart);
	    nextStart = dataStart;
	    done = false;
	    doc = 0;
	}

	/** Sets the concept for this iterator
	 * @param c The concept
	 */
	public void setConcept(int c) {
	    concept = c;
	}

	/** Gets the concept number for this iterator
	 * @return The concept number
	 */
	public int getConcept() { return concept; }

	/** Gets the current document number for this iterator
	 * @returns The current document number
	 */
	public int getDoc() { return doc; }

	/** Unsupported operation, there are no positions
	 */
	public int[] getWords() throws UnsupportedOperationException {
	    throw new UnsupportedOperationException("DocEntry has no position data");
	}

	/** Gets the number of occurrences per field of the current concept in the current document
	 */
	public int[] getFieldCounts() {
	    if (!fieldsDecoded) {
		decodeFields();
	    }

	    return fieldCounts;
	}

	/** Gets the number of fields in the current document
	 * @return The number of fields
	 */
	public int getNumFields() {
	    return nFields;
	}

	/** Unsupported operation, there is no field start/end data
	 */
	public int[][] getFieldSEData() throws UnsupportedOperationException {
	    throw new UnsupportedOperationException("DocEntry has no field start/end data");
	}

	/** Gets the weight for the current concept in the current document
	 */
	public float getWeight() { return weight; }

	/** Gets the document frequency of the current concept in the current document
	 */
	public int getDocFreq() { return df; }
    }
    
    /** Iterates over document posting entries restricted to a set of fields
     */
    public class FieldDocIterator extends DocIterator {

	/**
	 * These are flags indexed like fieldCounts: a nonzero entry includes that field, and the array
	 * must be at least as long as fieldCounts.
	 */
	protected int[] fields;
	protected int nFields;
	
	protected int ff;
	protected int field;
	protected int fCount;

	/** Creates an iterator
	 * @param wf The weighting function
	 * @param b The bitbuffer associated with the iteration
	 * @param f A list of fields to search
	 * @param m An optional per-field multiplier
	 */
	public FieldDocIterator(WeightingFunction wf, BitBuffer b, int[] f, float[] m) {
	    super(wf, b, m);
	    fields = f;
	}

	/** Finds the next posting in the iteration
	 * @returns true if there is another entry in the iteration, false otherwise
	 */
	public boolean next() {
	    return next(-1);
	}
	
	protected boolean next(int d) {
	    while (!done) {
		shared.seek(nextStart);
		
		fieldsDecoded = false;

		doc += shared.deltaDecode();

		if (d > 0) {
		    doc = d;
		    d = -1;
		}

		if (doc == lastDoc) {
		    done = true;
		}
		
		df = shared.gammaDecode();       		
		nextStart = shared.deltaDecode() + shared.tell();
		
		if (del != null && del.test(doc))
		    continue;
		
		decodeFields();
		ff = 0;
		float multFactor = 1f;
		for (int i = 0; i < fieldCounts.length; i++) {
		    // ff sums counts over the selected fields only, and a doc with none of them is
		    // skipped. The multiplier applies for every selected field, whether or not this doc
		    // has it.
		    if (fields[i] != 0) {
			ff += fieldCounts[i];
			if (mult != null) {
			    multFactor *= mult[i];
			}
		    }
		}      
		
		if (ff > 0) {
		    weight = ((wf == null) ? ff : wf.termWeight(doc, ff)) * multFactor;
		    return true;
		}
	    }
	    
	    return false;
	}
    }
}
