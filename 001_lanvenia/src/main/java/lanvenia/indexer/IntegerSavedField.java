/*
 * Stores one 32-bit integer per document for an index partition and answers searches over those
 * integers. While indexing, saveInternal appends (document, value) pairs to the parallel docIDs
 * and intData arrays, and write turns them into a file. The file holds maxID, chunkSize, a
 * back-patched pointer to an offset table, fixed-size chunks of 32-bit slots, and the offset
 * table. The reading constructor follows that layout and getSavedDataInternal decodes one slot,
 * keeping only the last chunk read in the shared enc buffer under a lock on data. ISFIterator
 * scans those values by document ID, and merge joins several partitions' files into one.
 */
package lanvenia.indexer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import lanvenia.retrieval.QueryElement;
import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/** An integer saved field.  Stored as 32 bit integers. */

public class IntegerSavedField extends SavedField
{
  /** Integer data */
  protected int []intData;

  protected int chunkSize;

  /**
   * Sizes intData to the docIDs array set up by the superclass so the two stay parallel.
   */
  public IntegerSavedField (FieldInfo f)
  {
    super (f);
    intData = new int [docIDs.length];
  }

  /**
   * Reads the header in the order write produced it, then seeks to the offset table; currChunk of
   * -1 forces the first lookup to load a chunk.
   */
  public IntegerSavedField (RandomAccessFile in) throws IOException
  { 
    data = in;
    nDocs = data.readInt ();
    chunkSize = data.readInt ();
    long chunkOff = data.readLong ();
    data.seek (chunkOff);
    nChunks = data.readInt ();
    offsets = new long [nChunks];

    for (int i = 0; i < nChunks; i++)
      offsets[i] = data.readLong ();

    currChunk = -1;
    enc = new BitBuffer (4);
  }

  public int getType ()
  { return FieldInfo.INTEGER; }

  public void addData (int doc, String data)
  {
    try {
      saveInternal (doc, Integer.parseInt (data));
    } catch (NumberFormatException nfe) {
      // A value that does not parse is logged and stored as 0, so the document still gets its
      // slot.
      log.warn (logTag, 2, "Non-integer value for INTEGER SAVED field: " + data + 
                " \"" + nfe + "\", using default value");
      saveInternal (doc, 0);
    }
  }
  
  protected void saveInternal (int doc, int data)
  {
    ensureCapacity (nDocs);

    // ensureCapacity may grow docIDs, and intData is grown to the same length so index nDocs is
    // valid in both.
    if (docIDs.length != intData.length)
      intData = Util.expandInt (intData, docIDs.length);

    docIDs[nDocs] = doc;
    intData[nDocs] = data;
    nDocs++;
  }

  public void write (int maxID, RandomAccessFile out) throws IOException
  {
    // chunkSize is the number of 32-bit slots per chunk, so each chunk holds nBits bits.
    chunkSize = nBits / 32;

    out.writeInt (maxID);
    out.writeInt (chunkSize);
    long offsetPos = out.getFilePointer ();
    out.writeLong (0);  // Seek position of offsets list

    // fill in the info during the first pass write
    nChunks = (maxID / chunkSize);
    // A partial last chunk needs its own offset; with chunkSize 4 and maxID 10, nChunks becomes 2
    // + 1 = 3.
    if (maxID % chunkSize != 0)
      nChunks++;
    offsets = new long [nChunks];

    enc = new BitBuffer (maxID * 32);   // will definitely be large enough

    int curr = 0;
    int written = 0;
    for (int i = 0; i < maxID; i++)
    {
      // A full chunk is flushed before slot i starts a new one, and its file position is recorded
      // first so the reader can seek to it.
      if ((i > 0) &&
          ((i % chunkSize) == 0)) {
        offsets[written++] = out.getFilePointer ();
        enc.write (out);
        enc.clear ();
      }

      // Document IDs are 1-based and slot i belongs to document i + 1. docIDs must be in ascending
      // order, and a document with no stored value gets 0.
      if ((curr < docIDs.length) &&
          (docIDs[curr] == i + 1))
        enc.directEncode (intData[curr++], 32);
      else
        enc.directEncode (0, 32);
    }

    // Flushes the final partial chunk: with chunkSize 4 and maxID 10 it holds documents 9 and 10.
    if (enc.length () > 0) {
      offsets[written++] = out.getFilePointer ();
      enc.write (out);
    }

    if (written != nChunks)
      log.error (logTag, 1, "Incorrect number of chunks written: " +
                 nChunks + " " + written);

    // write offsets list
    long chunkPos = out.getFilePointer ();
    // Back-patches the placeholder written after the header, then returns to the end of the file
    // to append the table.
    out.seek (offsetPos);
    out.writeLong (chunkPos);
    out.seek (chunkPos);
    out.writeInt (written);
    for (int i = 0; i < written; i++)
      out.writeLong (offsets[i]);
  }

  protected void loadFully () throws IOException
  {

    if (fullyLoaded)
      return;

    BitBuffer myEnc = new BitBuffer (1);
    intData = new int [nDocs + 1];
    int nextChunk = 0;

    // i is advanced in the body; intData is 1 based
    for (int i = 0; i < nDocs; )
    {
      // A new chunk is read from disk every chunkSize slots; the check uses i before it is
      // incremented, so it fires at slots 0, chunkSize, 2·chunkSize and so on.
      if ((i % chunkSize) == 0)
        synchronized (data) {
          data.seek (offsets[nextChunk++]);
          myEnc = new BitBuffer (data); 
        }
      
      intData[++i] = myEnc.directDecode (32);
    }
    
    fullyLoaded = true;
  }

  public Object getSavedData (int docID) throws IOException
  {
    return new Integer (getSavedDataInternal (docID));
  }

  protected int getSavedDataInternal (int docID) throws IOException
  {
    // enc is only set by the reading constructor or write, so before that every lookup, and every
    // ID outside 1..nDocs, returns 0.
    if ((enc == null) ||
        (docID <= 0) ||
        (docID > nDocs))
      return 0;

    if (fullyLoaded)
      return intData[docID];

    docID--;  // bit offsets are 0 based

    // Example with chunkSize 4 and docID 6: after the decrement it is 5, which gives chunk 1 and
    // slot 1, so the value starts at bit 32 of that chunk.
    int chunk = (docID / chunkSize);
    docID = docID % chunkSize;

    synchronized (data)
    {
      // The chunk and enc are shared by all callers, so the seek, the read and the decode must all
      // happen inside one lock.
      if (chunk != currChunk) {  // need to load a new chunk?
        data.seek (offsets[chunk]);
        enc.read (data);
      }

      currChunk = chunk;
      enc.seek (docID * 32);
      return enc.directDecode (32);
    }

  }

  public Object getRawSavedData (int docID) throws IOException  
  { return getSavedData (docID); }

  public int getID (Object v) throws IOException
  { return 0; }

  public PostingsIterator iterator (DiskPartition p, int op, Object value)
  {
    if (!(value instanceof Integer) &&
        !(value instanceof QueryElement))
      return null;

    return new ISFIterator (p, op, value);
  }

  /**
   * Writes the same layout as write. Partitions are copied in list order, and each null entry
   * becomes nUndel[i] zero slots. Deleted documents, those whose idMap entry is 0 or less, are
   * skipped. Output chunks are flushed whenever the running count nEnc reaches a multiple of
   * mChunkSize.
   */
  protected void merge (ArrayList l, int[][] docIDMaps, int[] nUndel, int newMax, RandomAccessFile out) throws IOException
  {
    int mChunkSize = nBits / 32;
    out.writeInt (newMax);
    out.writeInt (mChunkSize);
    long offsetPos = out.getFilePointer ();
    out.writeLong (0);  // Seek position of offsets list

    ArrayList wOffsets = new ArrayList ();

    BitBuffer readEnc = null;
    BitBuffer mEnc = new BitBuffer ();
    int nEnc = 0;
    IntegerSavedField curr;
    int i, j;
    int[] idMap;

    // write all saved fields in the order of the partitions
    for (i = 0; i < l.size (); i++)
    {
      curr = (IntegerSavedField) l.get(i);
      idMap = docIDMaps[i];

      if (curr == null)
      {
        for (j = 0; j < nUndel[i]; j++)  // pad with zeros
        {
          mEnc.directEncode (0, 32);
          
          nEnc++;
          if ((nEnc % mChunkSize) == 0) {
            wOffsets.add (new Long (out.getFilePointer ()));
            mEnc.write (out);
            mEnc.clear ();
          }
        }
      }
      else 
      {
        for (j = 0; j < curr.nDocs; j++)
        {
          // The source chunk is re-read every chunkSize entries, and j / chunkSize selects its
          // offset.
          if ((j % chunkSize) == 0) 
            synchronized (curr.data) {
              curr.data.seek (curr.offsets[j / chunkSize]);
              readEnc = new BitBuffer (curr.data);
            }

          if ((idMap != null) &&
              (idMap[j + 1] <= 0))   // skip deleted documents
          {
            // A deleted document's bits are still consumed so the next read stays aligned.
            readEnc.skip (32);
          }
          else
          {
            mEnc.directEncode (readEnc.directDecode (32), 32);
            
            nEnc++;
            if ((nEnc % mChunkSize) == 0) {
              wOffsets.add (new Long (out.getFilePointer ()));
              mEnc.write (out);
              mEnc.clear ();
            }
          }
        }
      }
    }

    if (mEnc.length () > 0) {
      wOffsets.add (new Long (out.getFilePointer ()));
      mEnc.write (out);
    }

    long currPos = out.getFilePointer ();
    out.seek (offsetPos);
    out.writeLong (currPos);
    out.seek (currPos);
    out.writeInt (wOffsets.size ());
    for (i = 0; i < wOffsets.size (); i++)
      out.writeLong (((Long) wOffsets.get(i)).longValue ());
  }
  
  public class ISFIterator implements PostingsIterator
  {
    protected DiskPartition part;
    protected BitBuffer del;

    protected int operator;  // EQUALS, LESS, GREATER, etc.
    protected QueryElement complex;
    protected int value;

    /** docs seen so far.  Incremented by next() */
    protected int currDoc;
    /** The term cooncept used to create this iterator */
    protected int concept;

    protected ISFIterator ()
    {}

    public ISFIterator (DiskPartition p, int op, Object v)
    {
      part = p;
      del = p.getDeletedDocumentsMap ();
      operator = op;
      currDoc = 0;

      // Store the value(s) for the search
      if (v instanceof QueryElement)
      {
        complex = (QueryElement) v;
      }
      else
      {
        complex = null;
        value = ((Integer) v).intValue ();
      }
    }

    public DiskPartition getPartition ()
    { return part; }

    /**
     * Compares val against value and tests operator against the codes accepted for each outcome:
     * less than, equal, or greater.
     */
    public boolean satisfies (int val)
    {
      if (val < value)
        return ((operator == 43) ||
                (operator == 31) ||
                (operator == 34));

      if (val == value)
        return ((operator == 32) ||
                (operator == 34) ||
                (operator == 35));

      else
        return ((operator == 43) ||
                (operator == 35) ||
                (operator == 33));
    }

    protected boolean satisfies (int val, QueryElement complex)
    {
      if (complex == null)
        return satisfies (val);

      // Walks the QueryElement tree recursively; a leaf's body[0] must be an Integer.
      switch (complex.operator) {
      case 4:  // all sub-elements must match
        for (int i = 0; i < complex.body.length; i++)
          if (!satisfies (val, (QueryElement) complex.body[i]))
            return false;

        return true;

      case 5:  // any sub-element may match
        for (int i = 0; i < complex.body.length; i++)
          if (satisfies (val, (QueryElement) complex.body[i]))
            return true;

        return false;

      default:
        // The leaf's operator and value are written into the iterator's fields before the
        // comparison, replacing the earlier ones.
        operator = complex.operator;
        value = ((Integer) complex.body[0]).intValue ();
        return satisfies (val);
      }
    }

    public boolean next ()
    {
      // Documents are visited in ID order from currDoc + 1. Deleted ones are passed over, and a
      // read failure ends the scan.
      while (currDoc < nDocs)
      {
        currDoc++;

        if ((del != null) &&
            del.test (currDoc))
          continue;
            
        try {
          if (satisfies (getSavedDataInternal(currDoc), complex)) 
            return true;
        } catch (IOException ioe) {
          return false;
        }
      }

      return false;
    }

    public boolean findDoc (int d)
    {
      // Positions the iterator at d. If d does not match, currDoc moves one past it.
      currDoc = d;

      if ((del != null) &&
          del.test (d))
        return false;

      try {
        if (satisfies (getSavedDataInternal(currDoc), complex))
          return true;
              
        currDoc++;
        return false;
      } catch (IOException ioe) {
        return false;
      }
    }

    public int getDoc ()
    { return currDoc; }

    public float getWeight ()
    { return 1; }
    
    public int getDocFreq ()
    { return 1; }
    
    public int []getWords ()
    { throw new UnsupportedOperationException ("Field iterators have no positions."); }

    public int[] getFieldCounts() throws UnsupportedOperationException
    { throw new UnsupportedOperationException ("Field iterators have no count data"); }

    public int getNumFields() throws UnsupportedOperationException
    { throw new UnsupportedOperationException ("Field iterators have no count data"); }

    public int [][]getFieldSEData ()  throws UnsupportedOperationException
    { throw new UnsupportedOperationException ("Field iterators have no start/end data"); }

    public void reset ()
    { currDoc = 0; }

    public void setConcept (int c)
    { concept = c; }

    public int getConcept ()
    { return concept; }
  }

  protected static String logTag = "ISF";
}
