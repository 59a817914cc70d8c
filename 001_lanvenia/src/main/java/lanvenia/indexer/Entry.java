package lanvenia.indexer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import lanvenia.retrieval.WeightingFunction;
import lanvenia.util.BitBuffer;

/**
 * Abstract interfaces for entries in the posting file
 */
public interface Entry {

  /**
   * Initializes the entry.
   * @param part The disk partition this entry is part of
   * @param d The random-access disk file
   */
  abstract public void init(DiskPartition part, DataInput d) throws IOException ;

  /**
   * Initializes the entry.
   * @param part The disk partition this entry is part of
   * @param buf The bitbuffer containing the entry data
   */
  abstract public void init(DiskPartition part, BitBuffer buf);

  /**
   * Gets the partition this entry belongs to
   */
  abstract public DiskPartition getPartition();

  /** Adds a word occurrence record to the current posting entry.
   * The data is converted to delta-gamma compressed
   * format for storage on disk. This allows a lot of postings to be cached in memory, and still minimizes
   * the number of disk operations at query time.
   * @param doc The document number
   * @param start The start offset of the word
   * @param end The end offset of the word
   * @param word The word number
   * @param par The paragraph number
   * @param sent The sentence number
   * @returns The number of bits encoded into the bit buffer
   */
  abstract public int add(int doc, int start, int end, int word, int par, int sent);

  /** Stores the field information for the current document.
   * @param field The field number in the field index.
   * @param start The first position in the field.
   * @param end The last position in the field.
   */
  abstract public void setField(int field, int start, int end);

 /** Appends data from another posting entry
  * @param e The entry to append
  * @start The start position of the next entry in the index */
  abstract public Entry append(Entry e, int start);

    /** Appends data from another posting entry, with document deletes
     * @param e The entry to append
     * @start The start position of the next entry in the index */
    abstract public Entry mappingAppend(Entry e, int start, int[] fieldMap, BitBuffer delMap);

    /** Appends data from another posting entry, with documents mapped to new documents
     * for garbage collection.
     * @param e The entry to append
     * @start The start position of the next entry in the index */
    abstract public void gcAppend(Entry e, int start, int[] idMap);

    /** Appends data from another posting entry, translating its document numbers
     * @param e The entry to append
     * @start The start position of the next entry in the index 
     * @idMap A mapping between the new doc entry numbers and the document numbers in the index */
    abstract public void xlateAppend(Entry e, int start, int[] idMap);

    /**
     * Flushes any unwritten data to the disk buffers
     */
    abstract public void finish();

    /**
     * @return The number of documents in this posting entry
     */
    abstract public int getNDocs();

    /**
     * @return The number of bytes per element in this entry
     */
    abstract public int getNBytes();

    /** Returns an iterator that can traverse the entry
     * @param wf The weighting function the iterator uses for retrieval
     * @param mult An optional per-field multiplier for concepts that appear in certain fields
     * @return An iterator to cycle over the entry
     */
    abstract public PostingsIterator iterator(WeightingFunction wf, float[] mult);

    /** Returns an iterator that can traverse the entry
     * @param wf The weighting function the iterator uses for retrieval
     * @param fields A list of fields to include in the search
     * @param mult An optional per-field multiplier for concepts that appear in certain fields
     * @return An iterator to cycle over the entry
     */
    abstract public PostingsIterator iterator(WeightingFunction wf, int[] fields, float[] mult);

    /** Writes the entry the disk
     * @param out The disk used to write the entry
     */
    abstract public void write(DataOutput out) throws IOException;

    /** Writes the entry to a bit buffer
     * @param bb The buffer
     */
    abstract public void write(BitBuffer bb);

    /** Reads an entry from disk
     * @param d The disk file to read from
     */
    abstract public void read(DataInput d) throws IOException;

    /** Converts the entry to a string
     * @return A string representing the entry
     */
    abstract public String toString();
}
