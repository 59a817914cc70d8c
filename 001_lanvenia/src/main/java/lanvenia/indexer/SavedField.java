package lanvenia.indexer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/** General data type for storing saved field information per document.
 * 
 *  Saved fields store information associated with each document in a collection.
 *  The data can be of any type, and in fact each field may be of a different type.
 *  Some examples:
 *  <ul>
 *    <li> database ID -- an integer database ID that corresponds to a 
 *         database entry elsewhere.
 *    <li> category -- an integer or string category for the document
 *    <li> document size -- document size in bytes
 *    <li> display summary -- a short displayable string to return in answer to
 *         a query appearing with document IDs.
 *  </ul>
 *
 *  The type is contained in FieldInfo.subAttribute, while the name is
 *  contained in the FieldInfo.name String.
 *
 *  The constructors are protected; the <b>getSavedField()</b> factory
 *  methods should be used instead.
 */

public abstract class SavedField implements Comparable {

    /* Save a copy of the FieldInfo. */
    protected FieldInfo field;            // Field information
    /**
     * Starts at 128 entries with a FieldInfo; stays null after the no-argument constructor.
     */
    protected int docIDs[];               // Document IDs
    protected int nDocs;                  // Number of documents
    protected RandomAccessFile data;      // Data file

    // Variables for keeping track of the ranges of data currently loaded
    protected int nChunks;                 // Number of chunks in offsets 
    /**
     * nChunks says how many entries are in use.
     */
    protected long offsets[];              // Offsets for the chunks

    protected int currChunk;               // Index into offsets array of current chunk
    protected boolean fullyLoaded;         // True if we've loaded everything

    /**
     * Set to null by close().
     */
    protected BitBuffer enc;               // Data storage 
    protected int currDoc;                 // Current document

    protected static int nBits = 1024 * 1024;

    protected NovaLog log = NovaLog.getNovaLog();

    /** Log tag for output statements. */
    protected static String logTag = "SF";

    /** Constructor creates an empty saved field. */
    protected SavedField() { nDocs = 0; }

    /** Super constructor initializes variables. No data is loaded. */
    protected SavedField(FieldInfo f) {
	// Holds a clone rather than the caller's FieldInfo.
	field = (FieldInfo) f.clone();
	// Grows through ensureCapacity().
	docIDs = new int[128]; 
	nDocs = 0;
    }

    /** Factory method for blank SavedFields.
     *  Factory method constructs a SavedField of correct type given FieldInfo.
     *  Returns null for an unknown type.
     *  @param f the field; its subAttribute stores the type of the field
     */
    public static SavedField getSavedField(FieldInfo f) {
	// Type codes: 1 integer, 2 float, 3 date, 4 fixed, 5 var. Both factories must keep the same
	// mapping, because a field built by one is reread through the other.
	switch(f.subAttribute) {
	case FieldInfo.INTEGER: 
	    return new IntegerSavedField(f);
	case FieldInfo.FLOAT:
	    return new FloatSavedField(f);
	case FieldInfo.DATE:
	    return new DateSavedField(f);
	case FieldInfo.FIXEDCHAR:
	    return new FixedSavedField(f);
	case FieldInfo.VARCHAR:
	    return new VarSavedField(f);
	default:
	    NovaLog.getNovaLog();
            NovaLog.warn(logTag, 2, "Field: " + f.name + " " +
                     "has unknown SAVED type: " + f.subAttribute + ", data will not be saved.");
	    // Callers must handle null for unknown types.
	    return null;
	}
    }

    /** Factory method to construct a SavedField from a RandomAccessFile.
     *  Returns null for an unknown type.
     */
    public static SavedField getSavedField(int type, RandomAccessFile in) throws IOException {

        switch(type) {
	case FieldInfo.INTEGER: 
	    return new IntegerSavedField(in);
	case FieldInfo.FLOAT:
	    return new FloatSavedField(in);
	case FieldInfo.DATE:
	    return new DateSavedField(in);
	case FieldInfo.FIXEDCHAR:
	    return new FixedSavedField(in);
	case FieldInfo.VARCHAR:
	    return new VarSavedField(in);
	default:
	    NovaLog.getNovaLog();
            NovaLog.warn(logTag, 2, "Attempt to read unknown SAVED field type: " + type + ", data not read.");
	    return null;
	}
    }

    /** Return the type associated with this field. */
    public abstract int getType();

    /** Get a PostingsIterator over the documents with the given data in 
     *  the saved field.
     *    @param huh -- DiskPartition. 
     *    @param rule -- Comparison rule.
     *    @param oper -- The object to use for comparison.
     */
    public abstract PostingsIterator iterator(DiskPartition huh, int rule, Object oper);

    /** Gets the saved data for the given docID.
     *  @param doc The document ID of the record we want the field contents for.
     */
    public abstract Object getSavedData(int doc) throws IOException;

    /** Gets the raw saved data for the given docID.
     *  @param doc -- The document ID of the record we want.
     */
    public abstract Object getRawSavedData(int doc) throws IOException;

    /** Get the docID associated with the given value.
     *  @param value -- The value we'd like the docID of.
     *  @return The docID this corresponds to.
     */
    public abstract int getID(Object value) throws IOException;

    /** Load the SavedField fully. */
    protected abstract void loadFully() throws IOException;

    /** Force the saved field to use at least the given amount of capacity.
     *  Expands to the larger of <b>cap</b> and twice the current capacity.
     */
    public void ensureCapacity(int cap) {
	// Also grows when cap equals the length, so index cap is valid afterwards. With 128 entries,
	// cap 130 gives 256 and cap 600 gives 600.
	if (cap >= docIDs.length) {
	    docIDs = Util.expandInt(docIDs, Math.max(cap, docIDs.length * 2));
	}
    }

    /* Adds a new entry to the saved field.
     *  @param doc -- next document ID to add.
     *  @param val -- string representation of the data to add.
     */
    public abstract void addData(int doc, String val);
    
    /* Write the field file to the given stream. */
    public abstract void write(int version, RandomAccessFile out) throws IOException;

    /** Merge the given saved fields into the given file. */
    protected abstract void merge(ArrayList sources, int[][] docMaps, int[] starts, int nDocs, RandomAccessFile out)
	throws IOException;

    /* Sort by the Field ID. */
    public int compareTo(final Object o) { return field.id - ((SavedField)o).field.id; }

    /** Close this SavedField. */
    protected void close() { enc = null; }

    /** Returns the number of bits consumed by the docIDs of this object. */
    public int bitsInUse() { return nDocs * 4 * 8; }
}
