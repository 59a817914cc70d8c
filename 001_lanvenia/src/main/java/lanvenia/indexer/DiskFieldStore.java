package lanvenia.indexer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import lanvenia.retrieval.QueryElement;
import lanvenia.util.BitBuffer;
import lanvenia.util.FileLockException;
import lanvenia.util.MetaFile;
import lanvenia.util.NovaLog;
import lanvenia.util.PairEntry;
import lanvenia.util.Util;

/**
 * Field store for documents on disk
 */

public class DiskFieldStore extends FieldStore {

  protected DiskPartition part;

  protected int storeVersion; // 10 (v1.0) or 11 (v1.1)

  protected RandomAccessFile data;

  protected MetaFile metaFile;

  protected SavedField savedFields[];

  protected int savedFieldIDs[];

  // Start/end data blocks
  protected int seBlockSize;

  protected long seOffsets[];

  protected BitBuffer seCache[];

  protected int seCached[];

  protected int seCacheSize = 128;

  protected int nDocs;

  protected SEData seData[];

  protected static String logTag = "DFS";


  /**
   * Iterator on the entries (fields) for a scored document
   */
  protected class DocFieldIterator implements Iterator {

    /** docID */
    protected int docID;

    /** Current index in the savedFieldIDs array */
    protected int curr;

    /** Current field name */
    protected String name;

    /** Current field value */
    protected Object val;

    /**
     * Default constructor
     * @param d document ID
     */
    public DocFieldIterator(int d) {
      docID = d;
      curr = 0;
    }

    /**
     * Get the next (field,value) pair.  Called by hasNext.
     * @return the next non-null value, or null if there are none left
     */
    protected Object getNextVal() {
      // The lookahead value is kept in val: hasNext fetches it and next clears it. Fields whose
      // value is null are skipped.
      while (curr < savedFieldIDs.length) {
        val = getSavedFieldData(savedFieldIDs[curr++], docID);
        if (val != null) {
          name = getFieldName(savedFieldIDs[curr-1]);
          return val;
        }
      }
      return null;
    }

    /**
     * Check if there are more field/value pairs
     */
    public boolean hasNext() {
      if (val == null)
        if (curr >= savedFieldIDs.length) {
          return false;
        } else {
          val = getNextVal();
          if (val == null)
            return false;
        } 
      return true;
    }

    /**
     * Get the next field/value pair
     */
    public Object next() {
      if (val == null && !hasNext())
        throw new NoSuchElementException("Out of fields");
      Object temp = val;
      val = null;
      return new PairEntry(name,temp);
    }

    /**
     * Can't remove fields from this iterator
     */
    public void remove() {
      throw new UnsupportedOperationException("Cannot remove field values");

    }
  }

  /**
   * Start/end fields data block
   */
  public class SEBlock {
    
    protected int blockNum;
    protected int blockSize;
    protected BitBuffer block;
    protected int startDoc;
    protected int currDoc = -1;
    protected int fields[][];
    protected int nFields;

    public SEBlock(int n,BitBuffer b) {
      blockNum = n;
      block = BitBuffer.share(b);
      startDoc = block.directDecode(32);
      blockSize = block.directDecode(32);
      // Row 0 holds only the non-empty field count; rows 1..fieldSize are per-field counts
      // followed by (start,end) pairs.
      fields = new int[metaFile.fieldSize()+1][17];
    }
    
    /**
     * Check if a doc is in this block
     */
    public boolean inBlock(int doc) {
      int diff = doc - startDoc;
      return ( diff >= 0 && diff < blockSize);
    }
    
    /**
     * Return the start and end data (in terms of the whole doc, not just
     * the field).  Element 0 of the 0th array gives the number of non-empty
     * fields; the i-th array holds the count of entries for field i followed
     * by its (start,end) pairs.
     */
    public int[][] getSEData(int doc) {
      // The returned rows are reused by the next decode of another doc in this block, so callers
      // should copy them if they need them longer.
      doc -= startDoc;
      if (doc >= blockSize)
        return (int[][]) null;
      if (doc != currDoc) {
        decodeDocData(doc);
        currDoc = doc;
      }
      return fields;
    }

    /**
     * Return a flat start/end array for the given doc.  Start/end are given in order, 
     * in an array where (start,end,field) for the i-th field give array locations
     * (3*i,3*i+1,3*i+2)
     * @param doc
     * @return array of start/end, field data
     */
    public int[] getFlatSEData(int doc) {
      // The returned array holds (start,end,field) triples sorted by ascending end. Each pair is
      // placed by insertion, before the first triple with a larger end, so equal ends keep their
      // insertion order.
      doc -= startDoc;
      if (doc >= blockSize)
        return null;
      if (doc != currDoc) {
        decodeDocData(doc);
        currDoc = doc;
      }
      int nse = 0;
      for (int i = 1; i < fields.length; i++)
        nse += fields[i][0];
      int flat[] = new int[nse * 3];
      int nFlat = 0;
      for (int i = 1; i < fields.length; i++) {
        int se[] = fields[i];
        int c = se[0] * 2;
        if (c > 0) {
          for (int j = 1; j <= c; j += 2) {
            int fEnd = se[j+1];
            int k = 1;
            if (nFlat > 0) {
              for (k = 1; k < nFlat; k+= 3)
                if (fEnd < flat[k])
                  break;
              // When no larger end exists, k-1 equals nFlat and the copy length is zero, so the
              // triple is appended; otherwise the tail shifts right by one triple.
              if (k != nFlat)
                System.arraycopy(flat,k-1,flat,k+2,nFlat - (k-1));
            }
            flat[k-1] = se[j];
            flat[k] = fEnd;
            flat[k+1] = i;
            nFlat += 3;
          }
        }
      }
      return flat;
    }

    /**
     * Check if the doc has a start/end containing the given start/end
     */
    public int checkFieldContainment(int doc,int s,int e) {
      // Returns the ID of the first field, in ID order, whose span contains [s,e]; -1 if none
      // does, and -2 for a doc past this block.
      doc -= startDoc;
      if (doc >= blockSize)
        return -2;
      if (doc != currDoc) {
        decodeDocData(doc);
        currDoc = doc;
      }
      for (int i = 1; i < fields.length; i++) {
        int curr[] = fields[i];
        int l = curr[0] * 2;
        if (l > 0) {
          for (int j = 1; j <= l; j+= 2) {
            if (s >= curr[j] && e <= curr[j+1])
              return i;
          }
        }
      }
      return -1;
    }

    /**
     * Decode the start/end data for this document
     */
    protected void decodeDocData(int doc) {
      // Only the count slot is cleared; stale pairs past the count stay in the rows and are never
      // read.
      for (int i = 1; i < fields.length; i++)
        fields[i][0] = 0;
      // The block starts with two 32-bit words (start doc and block size), followed by one 32-bit
      // bit offset per doc; entry (doc+2)*32 holds this doc's offset.
      block.seek((doc+2)*32);  // 2*32 for start doc and block size
      int off = block.directDecode(32);
      block.seek(off);
      // Counts are written plus one because gamma codes cannot represent 0; a doc with no fields
      // is stored as 1.
      nFields = block.gammaDecode() - 1;
      fields[0][0] = nFields;
      for (int i = 0; i < nFields; i++) {
        int fid = block.gammaDecode();
        int nO = block.unaryDecode();
        int temp[] = fields[fid];
        // A row grows only when too small, with six spare slots so that nearby docs rarely force
        // another allocation.
        if (temp.length < (nO*2) + 1) {
          temp = new int[(nO*2) + 7];
          fields[fid] = temp;
        }
        temp[0] = nO;
        int p = 1;
        for (int j = 0; j < nO; j++) {
          // Starts are stored as start+1, and ends as the length end-start+1. Example: the pair
          // (0,4) is encoded as 1 and 5, and decodes to 0 and 0+5-1=4.
          int curr = block.deltaDecode() - 1;
          temp[p++] = curr;
          temp[p++] = curr + block.deltaDecode() - 1;
        }
      }
    }

  }

  /**
   * Adds to complete starts/ends data for a document
   * @param doc
   * @param se
   */
  protected void addSEData(int doc,int se[][]) {
    if (seData == null) {
      // The array is sized with 512 spare slots so that adding docs in order does not grow it on
      // every call.
      seData = new SEData[doc+512];
    } else {
      if (doc >= seData.length) {
        SEData temp[] = new SEData[doc+512];
        System.arraycopy(seData,0,temp,0,seData.length);
        seData = temp;
      }
    }
    SEData curr = seData[doc];
    if (curr == null) {
      curr = new SEData(doc);
      seData[doc] = curr;
    }
    for (int i = 1; i < se.length; i++) {
      int fse[] = se[i];
      int c = fse[0] * 2;
      if (c > 0) {
        for (int j = 1; j <= c; j += 2) {
          curr.add(i,fse[j],fse[j+1]);
        }
      }
    }
  }

  /**
   * Start/end data for a document
   */
  protected class SEData {

    protected int doc;
    protected int nFields;
    protected int starts[][];
    protected int ends[][];

    public SEData(int d) {
      doc = d;
      starts = new int[metaFile.fieldSize()+1][3];
      ends = new int[metaFile.fieldSize()+1][3];
    }

    /**
     * Identical (start,end) pairs are ignored. nFields counts fields with at least one pair, and
     * slot 0 of each row holds that row's pair count.
     */
    public void add(int id,int s,int e) {
      int fs[] = starts[id];
      int fe[] = ends[id];
      int count = fs[0];
      int i;
      for (i = 1; i <= count; i++)
        if (fs[i] == s && fe[i] == e)
          return;
      if ((count+1) >= fs.length) {
        int temp[] = new int[fs.length+3];
        System.arraycopy(fs,0,temp,0,fs.length);
        starts[id] = temp;
        fs = temp;
        temp = new int[fe.length+3];
        System.arraycopy(ends[id],0,temp,0,fe.length);
        ends[id] = temp;
        fe = temp;
      }
      if (count == 0) {
        nFields++;
      }
      fs[++count] = s;
      fe[count] = e;
      fs[0] = count;
    }
    

  }

  /**
   * Postings iterator for a field that has no saved data
   */
  public class NullIterator implements PostingsIterator {

    /** Current partition */
    protected DiskPartition part;

    /** Deleted documents map from the partition */
    protected BitBuffer del;

    /** Whether or not every doc has the shared value */
    protected boolean satisfies;

    /** Current doc */
    protected int currDoc;

    /** Associated concept */
    protected int concept;

    /**
     * Don't call this
     */
    protected NullIterator() {
    }

    /**
     * Default constructor
     * @param p
     * @param op
     * @param v
     */
    public NullIterator(DiskPartition p,int op,Object v)  {
      // A field with no saved data has the type's default value (empty string, epoch date, zero)
      // in every doc, so either every doc matches or none does.
      part = p;
      nDocs = part.nDocs;
      currDoc = 0;
      if (v instanceof QueryElement)
        satisfies = handleComplex((QueryElement) v);
      else
        satisfies = handleSimple(op,v);
      if (satisfies)
        del = p.getDeletedDocumentsMap();
    }

    /**
     * Handle selection of a SimpleElement
     * @param op
     * @param v
     * @return true if every document satisfies the criteria
     */
    protected boolean handleSimple(int op,Object v) {
      // The default value for the query value's type is compared against the query value, and the
      // sign of the comparison decides which operator codes accept it.
      Comparable cV = null;
      if (v instanceof String) {
        cV = "";
      } else if (v instanceof Date) {
        cV = new Date(0l);
      } else if (v instanceof Integer) {
        cV = new Integer(0);
      } else if (v instanceof Float) {
        cV = new Float(0f);
      }
      if (v instanceof String && ((String) v).length() == 0 &&
          (op == 36 ||
           op == 37 ||
           op == 29 ||
           op == 30))
        return true;
      // Values of other types are not compared, and every doc is treated as matching.
      if (cV == null)
        return true;
      int cmp = cV.compareTo(v);
      if (cmp < 0 && (op == 31 || 
                      op == 34 || 
                      op == 43))
        return true;
      if (cmp == 0 && (op == 32 || 
                       op == 34 || 
                       op == 35))
        return true;
      if (cmp > 0 && (op == 35 ||
                      op == 33 ||
                      op == 43))
        return true;
      return false;
    }

    /**
     * Handle a complex element
     * @param qe
     * @return true if every document satisfies the criteria
     */
    protected boolean handleComplex(QueryElement qe) {
      // Operator 4 holds only if all children hold, operator 5 if any child holds; any other
      // operator is tested as a leaf on its first body element.
      switch (qe.operator) {
        case 4:
          for (int i = 0; i < qe.body.length; i++)
            if (!handleComplex((QueryElement) qe.body[i]))
              return false;
          return true;
        case 5:
          for (int i = 0; i < qe.body.length; i++)
            if (handleComplex((QueryElement) qe.body[i]))
              return true;
          return false;
        default:
          return handleSimple(qe.operator,qe.body[0]);
      }
    }

    /**
     * Get the associated partition
     */
    public DiskPartition getPartition() {
      return part;
    }

    /**
     * Get the next doc
     */
    public boolean next() {
      // Doc IDs run from 1 to nDocs; deleted docs are skipped. Once nothing is left, currDoc stays
      // at nDocs.
      if (satisfies && currDoc < nDocs) {
        while (currDoc <= nDocs) {
          currDoc++;
          if (del == null || !del.test(currDoc))
            break;
        }
        return (currDoc <= nDocs);
      }
      currDoc = nDocs;
      return false;
    }

    /**
     * Move to the given doc
     */
    public boolean findDoc(int d) {
      // On a miss, currDoc moves one past the requested doc.
      currDoc = d;
      if (satisfies) {
        if (del != null && del.test(currDoc)) {
          currDoc++;
          return false;
        } else {
          return true;
        }
      } else {
        currDoc++;
        return false;
      }
    }

    /**
     * Get the current doc
     */
    public int getDoc() {
      return currDoc;
    }

    /**
     * Get the weight (constant 1)
     */
    public float getWeight() {
      return 1;
    }

    /**
     * Get the doc freq (constant 1)
     */
    public int getDocFreq() {
      return 1;
    }

    /**
     * Unsupported (field iterators have no words)
     */
    public int[] getWords() {
      throw new UnsupportedOperationException("Field iterators have no positions.");
    }

    /**
     * Unsupported (field iterators have no counts)
     */
    public int[] getFieldCounts() throws UnsupportedOperationException {
      throw new UnsupportedOperationException("Field iterators have no count data");
    }

    /**
     * Unsupported (field iterators have no counts)
     */
    public int getNumFields() throws UnsupportedOperationException {
      throw new UnsupportedOperationException("Field iterators have no count data");
    }

    /**
     * Unsupported (field iterators have no starts/ends)
     */
    public int[][] getFieldSEData() throws UnsupportedOperationException {
      throw new UnsupportedOperationException("Field iterators have no start/end data");
    }

    /**
     * Reset the iterator
     */
    public void reset() {
      currDoc = 0;
    }

    /**
     * Set the associated concept
     */
    @Override
    public void setConcept(int c) {
      concept = c;
    }

    /**
     * Get the associated concept
     */
    @Override
    public int getConcept() {
      return concept;
    }

  }

  /**
   * Open a disk based field store on the given data file.
   * @param p Disk partition for the documents
   * @param f data file
   * @param mf  meta file
   * @throws IOException
   */
  public DiskFieldStore(DiskPartition p, File f, MetaFile mf) throws IOException {
    part = p;
    metaFile = mf;

    try {
      data = new RandomAccessFile(f,"r");
    } catch (FileNotFoundException fnfe) {
      log.error(logTag, 1,"Unable to open field store: " + f + ": " + fnfe);
      throw fnfe;
    }
    // The header string decides the layout; anything other than the two known headers is rejected.
    String fileHeader;
    try {
      fileHeader = data.readUTF();
    } catch (IOException ioe) {
      data.close();
      throw ioe;
    }
    if (fileHeader.equals(v10Header)) {
      storeVersion = 10;
      log.debug(logTag, 5,"Loading v1.0 field store for " + part); 
    } else if (fileHeader.equals(v11Header)) {
      storeVersion = 11;
      log.debug(logTag, 5,"Loading v1.1 field store for " + part); 
    } else {
      log.error(logTag, 1,"Incorrect header for field store: " + f + " " + fileHeader);
      data.close();
      throw new IOException("Incorrect file type");
    }
    // In v1.1 the doc count is followed by two offsets: saved field data, then the start/end block
    // table.
    nDocs = data.readInt();
    if (storeVersion > 10) {
      long savedDataOffset = data.readLong();
      long seDataOffset = data.readLong();
      data.seek(seDataOffset);
      int nSEBlocks = data.readInt();
      this.seBlockSize = data.readInt();
      this.seOffsets = new long[nSEBlocks];
      BitBuffer blockOffsets = new BitBuffer(data);
      for (int i = 0; i < seOffsets.length; i++) {
        seOffsets[i] = blockOffsets.directDecodeLong(64);
      }
      seCache = new BitBuffer[seCacheSize];
      seCached = new int[seCacheSize];
      // -1 marks an empty slot, so no block number (all of which are 0 or more) matches before it
      // is loaded.
      for (int i = 0; i < seCached.length; i++)
        seCached[i] = -1;
      // After the block table is read, the position returns to the saved-field section, which both
      // versions then read the same way.
      data.seek(savedDataOffset);
    }
    // Read the saved fields
    int nSaved = data.readInt();
    // Arrays are indexed by field ID, which starts at 1; slot 0 is unused, and an offset of 0
    // means the field is not saved.
    long savedFieldOffsets[] = new long[metaFile.fieldSize() + 1];
    int savedFieldTypes[] = new int[metaFile.fieldSize() + 1];
    this.savedFieldIDs = new int[nSaved];
    for (int i = 0; i < nSaved; i++) {
      int id = data.readInt();
      savedFieldTypes[id] = data.readInt();
      savedFieldOffsets[id] = data.readLong();
      this.savedFieldIDs[i] = id;
    }
    this.savedFields = new SavedField[metaFile.fieldSize() + 1];
    for (int i = 1; i < savedFieldOffsets.length; i++) {
      if (savedFieldOffsets[i] != 0) {
        data.seek(savedFieldOffsets[i]);
        savedFields[i] = SavedField.getSavedField(savedFieldTypes[i],data);
      }
    }

  }

  /**
   * Close the file store
   */
  public void close() throws IOException {
    data.close();
    for (int i = 1; i < savedFields.length; i++) {
      if (savedFields[i] != null) {
        savedFields[i].close();
        savedFields[i] = null;
      }
    }
  }

  protected boolean readSEData() {
    return storeVersion > 10;
  }

  /**
   * Get the number of fields
   */
  public int getFieldCount() {
    return metaFile.fieldSize();
  }

  /**
   * Get a field ID from the name
   * @param name
   * @return
   */
  public int getFieldID(String name) {
    return metaFile.getFieldID(name);
  }

  /**
   * Get the field name from the ID
   * @param id
   * @return
   */
  public String getFieldName(int id) {
    return metaFile.getFieldName(id);
  }

  /**
   * Get the field names
   */
  public String[] getFieldNames() {
    return metaFile.getFieldNames();
  }

  /**
   * Get the field type
   */
  public int getFieldType(String name) {
    return metaFile.getFieldType(name);
  }

  /**
   * Given an list of (possibly null) fields, return and array of integers
   * representing the fields in terms of the
   * current field store.  This operator is used as a precursor to all
   * search operators and so forth so that they have to do name to ID
   * conversion once for multiple documents.
   *
   * @param fieldNames
   */
  public int[] getFieldArray(String fieldNames[]) {
    // Slot 0 is set when a null name appears in the list; each known field gets a 1 at its ID.
    int ret[] = new int[metaFile.fieldSize() + 1];
    if (fieldNames != null) {
      for (int i = 0; i < fieldNames.length; i++) {
        if (fieldNames[i] == null)
          ret[0] = 1;
        int id = getFieldID(fieldNames[i]);
        if (id > 0) {
          ret[id] = 1;
        }
      }
    }
    return ret;
  }

  public float[] getMultArray(String fieldNames[],float mult[]) {
    float ret[] = new float[metaFile.fieldSize() + 1];
    // Fields not named keep a multiplier of 1; a null name sets slot 0.
    for (int i = 0; i < ret.length; i++)
      ret[i] = 1;
    for (int i = 0; i < fieldNames.length; i++) {
      if (fieldNames[i] == null)
        ret[0] = mult[i];
      int id = getFieldID(fieldNames[i]);
      if (id > 0) {
        ret[id] = mult[i];
      }
    }
    return ret;
  }

  /**
   * Special method to check whether a field is saved or not
   * @param name
   * @return true if field is saved
   */
  public boolean isSavedField(String name) {
    int id = getFieldID(name);
    return (savedFields[id] != null);
  }
  
  /**
   * Load the data for a single saved field fully into memory
   * @param name
   */
  protected void loadFully(String name) {
    int id = getFieldID(name);
    if (savedFields[id] != null) {
      try {
        savedFields[id].loadFully();
      } catch (IOException ioe) {
        log.error(logTag, 1,"Error loading field: " + name);
      }
    }
  }

  /**
   * Get the data for a given field by name and doc ID
   */
  public Object getSavedFieldData(String name,int docID) {
    return getSavedFieldData(getFieldID(name),docID);
  }
  
  /**
   * Get the data for a given field by field and doc ID
   */
  public Object getSavedFieldData(int fieldID,int docID) {
    // Doc IDs are valid from 1 to nDocs and field IDs from 1; anything outside that range returns
    // null.
    if (docID <= 0 || docID > nDocs || fieldID <= 0 || fieldID >= savedFields.length) {
      return null;
    }
    // For a field with no saved data, the type's default is returned, the same value NullIterator
    // matches against.
    if (savedFields[fieldID] == null) {
      switch (metaFile.getFieldType(fieldID)) {
        case 1: return new Integer(0);
        case 2: return new Float(0);
        case 3: return new Date(0L);
        case 4:
        case 5: return "";
        default: break;
      }
    }
    try {
      return savedFields[fieldID].getSavedData(docID);
    } catch (IOException ioe) {
      log.error(logTag, 1,"Error getting saved field data.  DocID: " + docID + " fieldID: " + fieldID);
      return null;
    }
  }

  /**
   * Get the raw data for a given field by name and doc ID.
   */
  public Object getRawSavedFieldData(String name,int docID) {
    return getRawSavedFieldData(getFieldID(name),docID);
  }
  
  /**
   * Get the raw data for a given field by field and doc ID.
   */
  public Object getRawSavedFieldData(int fieldID,int docID) {
    if (docID <= 0 || docID > nDocs || fieldID <= 0 || fieldID >= savedFields.length) {
      return null;
    }
    if (savedFields[fieldID] == null) {
      switch (metaFile.getFieldType(fieldID)) {
        case 1: return new Integer(0);
        case 2: return new Float(0);
        case 3: return new Date(0L);
        case 4:
        case 5: return "";
        default: break;
      }
    }
    try {
      return savedFields[fieldID].getRawSavedData(docID);
    } catch (IOException ioe) {
      log.error(logTag, 1,"Error getting saved field data.  DocID: " + docID + " fieldID: " + fieldID);
      return null;
    }
  }


  /**
   * Return an iterator over field-values for a given
   * document.
   */
  public Iterator getFields(int docID) {
    if (docID > 0 && docID <= nDocs) {
      return new DocFieldIterator(docID);
    }
    return null;
  }

  /**
   * Get an iterator over the given field (returns null if
   * the field is not defined).
   * @param p
   * @param name
   */
  public PostingsIterator getFieldIterator(DiskPartition p, String name, int operator,Object value) {
    int id = getFieldID(name);
    // An ID of 0 or less means the name is not defined, and null is returned.
    if (id > 0) {
      if (savedFields[id] != null)
        return savedFields[id].iterator(p,operator,value);
      else
        return new NullIterator(p,operator,value);
    } 
    return null;
  }

  /**
   * Get the block of start/end data for the given doc
   * @param doc
   * @return
   */
  protected synchronized SEBlock getSEData(int doc) {
    // Only v1.1 stores carry start/end data; v1.0 stores have no blocks to read.
    if (storeVersion == 10)
      return null;
    // Doc IDs start at 1, hence the minus one. With seBlockSize 64, docs 1..64 fall in block 0 and
    // doc 65 in block 1.
    int block = (doc - 1) / this.seBlockSize;
    // The cache is direct-mapped: blocks 0, 128, 256 and so on share slot 0, and loading one
    // evicts the other.
    int pos = block % seCacheSize;
    if (seCached[pos] == block) {
      return new SEBlock(block,seCache[pos]);
    }
    BitBuffer b;
    // The file pointer is shared with merge and other readers, so the seek and the read must
    // happen together under the file's lock.
    synchronized (data) {
      try {
        data.seek(seOffsets[block]);
        b = new BitBuffer(data);
      } catch (IOException ioe) {
        return null;
      }
    }
    seCached[pos] = block;
    seCache[pos] = b;
    return new SEBlock(block,b);
  }

  /**
   * Merge the field stores of the given partitions into the output file.
   * @param f output file
   * @param parts partitions
   * @param docIDMaps remaping from one doc ID to the new doc ID
   * @param nUndel number of undeleted docs
   * @param newMax number of total docs
   * @throws IOException
   */
  protected void merge(File f,DiskPartition parts[],int docIDMaps[][],int nUndel[],int newMax) 
      throws IOException {
    DiskFieldStore stores[] = new DiskFieldStore[parts.length];
    for (int i = 0; i < parts.length; i++)
      stores[i] = parts[i].fields;
    merge(f,stores,docIDMaps,nUndel,newMax);
  }

  /**
   * Merge a list of DiskFieldStores with the information about
   * doc ID map changes
   */
  protected void merge(File f,DiskFieldStore stores[],int docIDMaps[][],int nUndel[],int newMax) 
      throws IOException {

    RandomAccessFile out = new RandomAccessFile(f,"rw");
    try {

    boolean writev11Store = false;

    // The output uses v1.1 format if any input has start/end data, either on disk or still in
    // memory in seData.
    for (int i = 0; i < stores.length; i++) 
      if (stores[i].storeVersion > 10 || stores[i].seData != null)
        writev11Store = true;
    
    if (writev11Store)
      out.writeUTF(FieldStore.v11Header);
    else
      out.writeUTF(FieldStore.v10Header);

    // Write the total number of documents
    out.writeInt(newMax);

    // update and read the meta file
    try {
      metaFile.read();
    } catch (FileLockException fle) {
      log.error(logTag, 1,"Error getting meta file lock for field store merge",fle);
      throw new IOException("Unable to get meta file lock for field store merge");
    }

    if (writev11Store) {

      int nBlocks = 0;
      
      long blockOffsetPos = out.getFilePointer();
      // Placeholders for the saved-data offset and the start/end table offset, in the order the
      // constructor reads them; they are rewritten once both are known.
      out.writeLong(0);
      out.writeLong(0);
      
      BitBuffer blockOffsets = new BitBuffer(32768);
      int bo[] = new int[MemoryFieldStore.seBlockSize];
      BitBuffer block = new BitBuffer();
      BitBuffer seBlock = new BitBuffer();
      int nInBlock = 0;
      int currStartDoc = 1;
      int newDoc = 1;
      int currDoc;
      
      for (int i = 0; i < stores.length; i++) {
        DiskFieldStore fs = stores[i];
        int currIDMap[] = docIDMaps[i];
        if (fs.storeVersion == 10) {
          // Old v1.0 format needs encoding
          for (int j = 1; j <= fs.nDocs; j++) {
            if (currIDMap != null && currIDMap[j] == -1)
              continue;
            // When the output block is full it is flushed first, and the next block starts at the
            // new ID of the doc about to be written.
            if (nInBlock == MemoryFieldStore.seBlockSize) {
              MemoryFieldStore.writeBlock(out,currStartDoc,nInBlock,bo,blockOffsets,block);
              nBlocks++;
              nInBlock = 0;
              currStartDoc = newDoc;
            }
            SEData curr = null;
            if (fs.seData != null)
              curr = fs.seData[j];
            bo[nInBlock] = block.length();
            if (curr == null) {
              block.gammaEncode(1); // 0 fields
            }  else {
              // The field count is stored plus one so that a doc with no fields can be coded (see
              // the gammaEncode(1) above).
              block.gammaEncode(curr.nFields+1);
              for (int k = 1; k < curr.starts.length; k++) {
                int s[] = curr.starts[k];
                int c = s[0];
                if (c > 0) {
                  block.gammaEncode(k);
                  block.unaryEncode(c);
                  int e[] = curr.ends[k];
                  for (int l = 1; l <= c; l++) {
                    // This must mirror decodeDocData: the +1 keeps every delta-coded value at 1 or
                    // more, and the end is stored relative to its start.
                    block.deltaEncode(s[l] + 1);
                    block.deltaEncode(e[l] - s[l] + 1);
                  }
                }
              }
            }
            nInBlock++;
            newDoc++;
          }
        } else {
          currDoc = 1;
          for (int j = 0;j < fs.seOffsets.length; j++) {
            synchronized(fs.data) {
              fs.data.seek(fs.seOffsets[j]);
              try {
                seBlock = new BitBuffer(fs.data);
              } catch (IOException ioe) {
                log.error(logTag,1,"Error reading starts/ends data");
                throw ioe;
              }
            }
            seBlock.directDecode(32); // skip the block's start doc
            int blockSize = seBlock.directDecode(32);
            for (int k = 0; k < blockSize; k++) {
              // A map entry of -1 marks a dropped (deleted) doc. Only kept docs take a new ID, but
              // currDoc advances for every doc in the source.
              if (currIDMap == null || currIDMap[currDoc] != -1) {
                if (nInBlock == MemoryFieldStore.seBlockSize) {
                  MemoryFieldStore.writeBlock(out,currStartDoc,nInBlock,bo,blockOffsets,block);
                  nBlocks++;
                  nInBlock = 0;
                  currStartDoc = newDoc;
                }
                // v1.1 doc data is copied bit for bit without decoding. A doc's bits run from its
                // own offset to the next doc's offset, or to the end of the block for the last
                // doc.
                seBlock.seek((k+2)*32);
                int sOffset = seBlock.directDecode(32);
                int eOffset;
                if (k < blockSize - 1)
                  eOffset = seBlock.directDecode(32);
                else {
                  seBlock.seek(0);
                  eOffset = seBlock.length();
                }
                bo[nInBlock] = block.length();
                seBlock.seek(sOffset);
                block.copyNBitsFrom(seBlock,eOffset - sOffset);
                nInBlock++;
                newDoc++;
              }
              currDoc++;
            }
          }
        }
      }
      
      // Docs left over after the last full block are flushed here.
      if (block.length() > 0) {
        MemoryFieldStore.writeBlock(out,currStartDoc,nInBlock,bo,blockOffsets,block);
        nBlocks++;
      }

      long blockOffsetDataPos = out.getFilePointer();
      out.writeInt(nBlocks);
      out.writeInt(MemoryFieldStore.seBlockSize);
      blockOffsets.write(out);
      long currPos = out.getFilePointer();
      // The saved-data section begins at currPos, right after the block offset table, and the
      // merged saved fields are written from there.
      out.seek(blockOffsetPos);
      out.writeLong(currPos);
      out.writeLong(blockOffsetDataPos);
      out.seek(currPos);

    }

    int nFields = metaFile.fieldSize();
    ArrayList toMerge[] = new ArrayList[nFields];
    boolean doMerge[] = new boolean[nFields];
    int nSaved = 0;

    for (int i = 1; i <= nFields; i++) {
      ArrayList curr = new ArrayList();
      boolean save = false;
      // Lists are indexed by field ID minus one and hold one entry per store, with null where a
      // store lacks the field, so positions stay aligned with docIDMaps.
      toMerge[i-1] = curr;
      doMerge[i-1] = false;
      for (int j = 0; j < stores.length; j++) {
        if (i >= stores[j].savedFields.length) {
          curr.add(null);
        } else {
          curr.add(stores[j].savedFields[i]);
          if (stores[j].savedFields[i] != null && !doMerge[i-1]) {
            doMerge[i-1] = true;
            nSaved++;
          }
        }
      }
    }

    // Write an int with the number of saved fields
    out.writeInt(nSaved);

    // Placeholder entries, filled in once the offsets are known
    long offsetPos = out.getFilePointer();
    long mOffsets[] = new long[nSaved];
    int mIDs[] = new int[nSaved];
    int mTypes[] = new int[nSaved];

    // Each table entry is int id, int type, long offset (16 bytes). The entries are written as
    // zeros now and filled in after each field's data position is known.
    for (int i = 0; i < nSaved; i++) {
      out.writeInt(0);
      out.writeInt(0);
      out.writeLong(0);
    }

    int written = 0;

    for (int i = 0; i < toMerge.length; i++) {
      if (doMerge[i]) {
        // The first store that saves this field supplies the type and performs the merge for all
        // stores.
        SavedField sf = null;
        Iterator j = toMerge[i].iterator();
        while (j.hasNext()) {
          Object o = j.next();
          if (o != null) {
            sf = (SavedField) o;
            break;
          }
        }
        mOffsets[written] = out.getFilePointer();
        mIDs[written] = i+1;
        mTypes[written++] = sf.getType();
        
        sf.merge(toMerge[i],docIDMaps,nUndel,newMax,out);
      }
    }

    // write offsets
    out.seek(offsetPos);
    for (int i = 0; i < mOffsets.length; i++) {
      out.writeInt(mIDs[i]);
      out.writeInt(mTypes[i]);
      out.writeLong(mOffsets[i]);
    }

    // The file is forced to disk before closing so that the merged store is complete on disk once
    // merge returns.
    out.getFD().sync();
    } finally {
      out.close();
    }

  }

  /**
   * Command-line tool: dumps a field store, or merges several field stores
   * @param args
   * @throws IOException
   * @throws NumberFormatException
   */
  public static void main(String args[]) throws IOException, NumberFormatException {

    if (args.length == 0) {
      System.out.println("Usage: java lanvenia.indexer.DiskFieldStore <fieldStoreFile>");
      return;
    }

    NovaLog.getNovaLog();
    NovaLog.setStream(System.out);
    NovaLog.setLevel(0);

    DiskFieldStore store;

    if (args.length == 1) {

      File f = new File(args[0]);
      String p = f.getParent();
      log.debug(logTag,0,"parent is: " + p);
      if (p == null)
        p = ".";

      // In dump mode the meta file is taken as "MF" in the same directory as the store file.
      MetaFile mf = new MetaFile(new File(p + File.separator + "MF"));
      try {
        mf.read();
      } catch (Exception e) {
        log.error(logTag,1,"Error " + e + " reading meta file");
      }
      log.debug(logTag,0,"MetaFile:\n" + mf);

      store = new DiskFieldStore(null,f,mf);

      for (int i = 1; i <= store.nDocs; i++) {
        System.out.println("Document: " + i);
        for (int j = 1; j < store.savedFields.length; j++) {
          if (store.savedFields[j] != null)
            System.out.println(" field: " + store.getFieldName(j) + " (" + j + ") " + 
                               Util.mapAsian(store.getSavedFieldData(j,i).toString()));
        }
        if (store.storeVersion > 10) {
          DiskFieldStore.SEBlock seData = store.getSEData(i);
          int se[][] = seData.getSEData(i);
          for (int j = 1; j < se.length; j++) {
            if (se[j][0] > 0) {
              System.out.print(" Field: " + j);
              int tse[] = se[j];
              int c = tse[0]*2;
              for (int k = 1; k <= c; k+=2) {
                System.out.print(" (" + tse[k] + "," + tse[k+1] + ")");
              }
              System.out.println("");
            }
          }
        }
      }

    } else {
      // Do merge
      MetaFile mf = new MetaFile(new File(args[0]));
      File output = new File(args[1]);
      // Arguments are the meta file, the output file, then pairs of (store file, undeleted count);
      // for example, 6 arguments give 2 stores.
      int nP = args.length / 2 - 1;
      DiskFieldStore stores[] = new DiskFieldStore[nP];
      int nU[] = new int[nP];
      // The maps stay null, so the merge keeps every doc of every store.
      int maps[][] = new int[nP][];
      int newMax = 0;

      try {
        mf.read();
      } catch (Exception e) {
        log.error(logTag,1,"Error " + e + " reading meta file");
        System.exit(1);
      }
      log.debug(logTag,0,mf.toString());
      for (int i = 2, p = 0; i < args.length; p++) {
        stores[p] = new DiskFieldStore(null,new File(args[i]),mf);
        log.debug(logTag,0,"Loaded: " + args[i]);
        nU[p] = Integer.parseInt(args[i+1]);
        newMax += nU[p];
        i += 2;
      }
      stores[0].merge(output,stores,maps,nU,newMax);
    }

  }

}
