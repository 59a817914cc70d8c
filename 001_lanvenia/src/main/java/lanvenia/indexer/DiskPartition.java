package lanvenia.indexer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lanvenia.lextax.DiskTaxonomy;
import lanvenia.lextax.Hourglass;
import lanvenia.util.BitBuffer;
import lanvenia.util.FileLock;
import lanvenia.util.MinHeap;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/** A partition stored on disk. A disk partition is made up of a dictionary,
 *  a postings file, a field store, an optional taxonomy file and a deleted
 *  documents file. The dictionary maps terms to posting offsets and associated
 *  information. The postings file contains the term postings themselves. The
 *  field store contains field information which can be accessed by document.
 *  The taxonomy file contains the parent and child information used to produce
 *  hourglass views and is only present if the document collection is
 *  structured.
 *  <p>
 *  The field store is loaded lazily, on first use, unless a list of fields to
 *  load is supplied to the constructor.
 *  @see DiskDictionary
 *  @see DiskTaxonomy
 *  @see DiskFieldStore */

public class DiskPartition extends Partition {
  protected DiskDictionary dict;
  protected DiskFieldStore fields;

  /** Loads a DiskPartition from disk
   *  @see #DiskPartition(int,PartitionManager,int,List) */
  public DiskPartition(Integer number, PartitionManager m) throws IOException {
    // Loads with the default entry cache size of 256.
    this(number.intValue(),m,256,null);
  }

  /** Loads a DiskPartition from disk
   *  @see #DiskPartition(int,PartitionManager,int,List) */
  public DiskPartition(Integer number, PartitionManager m, List ftl) 
    throws IOException {
    this(number.intValue(),m,256,ftl);
  }

  /** Loads a DiskPartition from disk
   *  @see #DiskPartition(int,PartitionManager,int,List) */
  public DiskPartition(int number, PartitionManager m) throws IOException {
    this(number,m,256,null);
  }
 
  /** Loads a DiskPartition from disk
   *  @see #DiskPartition(int,PartitionManager,int,List) */
  public DiskPartition(int number, PartitionManager m, List ftl) 
    throws IOException {
    this(number,m,256,ftl);
  }

  /** Creates a disk-based partition from specified partition file using the
   *  supplied cache size
   *  @param number The partition number
   *  @param m The partition manager supervising this partition
   *  @param cs The cache size used for caching disk entries
   *  @param ftl The list of saved fields to load immediately */
  public DiskPartition(int number, PartitionManager m, int cs, List ftl)
    throws IOException {
    partNumber = number;
    manager = m;
    closed = false;
    cacheSize = cs;
    // cacheSize is used as a modulus in getEntry, so it must be at least 1.
    cache = new Entry[cacheSize];
    cached = new int[cacheSize];

    dictFile = manager.makeDictionaryFile(partNumber); 
    postingsFile = manager.makePostingsFile(partNumber);
    fieldFile = manager.makeFieldFile(partNumber);
    taxFile = manager.makeTaxonomyFile(partNumber);
    delFile = manager.makeDeletedDocsFile(partNumber);
    removedFile = manager.makeRemovedPartitionFile(partNumber);
    delFileLock = new FileLock(manager.lockDir,delFile);

    // Read the del map before loading the indexes.
    readDeletedMap(true);

    try {
      postings = new RandomAccessFile(postingsFile,"r");
    } catch (FileNotFoundException fnfe) {
      log.error(logTag,1,"Could not find postings file: "+postingsFile,fnfe);
      postings = null;
      throw fnfe;
    } catch (IOException ioe) {
      log.error(logTag,1,"IO error opening postings file: "+postingsFile,ioe);
      try {
        postings.close();
      } catch (IOException ioe2) {}
      postings = null;
      throw ioe;
    }

    String inHead;
    try {
      inHead = postings.readUTF();
    } catch (IOException ioe) {
      log.error(logTag,1,"Error reading postings file header from: "+
          postingsFile,ioe);
      try {
        postings.close();
      } catch (IOException ioe2) {}
      postings = null;
      throw ioe;
    }
    if (inHead.startsWith(postHeader)) {
      int colonIndex = inHead.lastIndexOf(':');
      int endIndex = inHead.indexOf('\n');
      // The entry name starts two characters after the last colon, skipping the colon and the
      // character after it, and ends at the newline that merge writes after the name.
      entryName = inHead.substring(colonIndex+2,endIndex);
      entryType = EntryFactory.getType(entryName);
      if (entryType == -1) {
        log.error(logTag,1,"Error parsing entry type: " + entryName);
        try {
          postings.close();
        } catch (IOException ioe) {}
        postings = null;
        throw new IOException("Invalid entry type");
      }
    }
    else {
      log.error(logTag,1,"File is not a postings file: " + postingsFile);
      try {
        postings.close();
      } catch (IOException ioe) {}
      postings = null;
      throw new IOException("Invalid postings file type");
    }

    int dictType = 0;   // Default
    BitBuffer docLenB;
    try {
      dictType = postings.readInt();
      N = postings.readInt();
      nEntries = postings.readInt();
      nDocs = postings.readInt();
      avgLen = postings.readFloat();
      docLenBits = postings.readInt();
      docLenB = new BitBuffer(postings);
      // entriesBeginOffset is kept so that reset() and HeapEntry can return to the first entry
      // without parsing the header again.
      entriesBeginOffset = postings.getFilePointer();
        // The BitBuffer load leaves the file pointer at the beginning of
        // the entries.
    } catch (IOException ioe) {
      log.error(logTag,1,"Error reading auxiliary data from: " + 
          postingsFile,ioe);
      try {
        postings.close();
      } catch (IOException ioe2) {}
      postings = null;
      throw ioe;
    }

    // A negative token count read from the header is clamped to Integer.MAX_VALUE, so getNTokens
    // never reports a negative number.
    if (N < 0) { N = Integer.MAX_VALUE; }

    // Read the document length information
    docLens = new int[nDocs];
    for (int i=0; i<docLens.length; i++) {
      docLens[i] = docLenB.directDecode(docLenBits);
    }

    // The dictionary can be opened only after the header is read, because its type comes from the
    // header.
    dict = DiskDictionary.getDiskDictionary(dictType,this,dictFile);

    if (ftl != null && ftl.size() > 0) {
      loadFields();
      // Iteration holds the list's lock, so other holders of the list that synchronize on it
      // cannot change it during the load.
      synchronized (ftl) {
        Iterator i = ftl.iterator();
        while (i.hasNext()) {
          fields.loadFully((String) i.next());
        }
      }
    }

    if (taxFile.exists()) {
      tax = new DiskTaxonomy(taxFile,this,dict,256);
    }
    else {
      tax = null;
    }
  } 

  /** Loads an unloaded field store */
  protected boolean loadFields() {
    if (fieldsLoaded.booleanValue()) return true;

    synchronized (fieldsLoaded) {
      // The flag is checked again after the lock is taken, so the store is built by only one of
      // the threads that saw it unloaded.
      if (fieldsLoaded.booleanValue()) return true;

      try {
        fields = new DiskFieldStore(this,fieldFile,manager.metaFile);
      } catch (IOException ioe) {
        log.error(logTag,0,"Error loading fields for " + this, ioe);
        return false;
      }
      fieldsLoaded = new Boolean(true);
    }

    return true;
  }

  /** Loads a field by reference into the cache; used to load fields for sort
   *  and order options and saved fields in processing */
  protected void loadField(String name) {
    if (!fieldsLoaded.booleanValue()) loadFields();
    fields.loadFully(name);
  }

  /** Reads the deleted map from disk and combines it with the current one.
   *  @param doSet If true, the combined map replaces the current one */
  protected DelMap readDeletedMap(boolean doSet) {
    DelMap newMap = new DelMap(delFile,delFileLock);

    // Deletions still held in memory are merged into the map read from disk, so neither set is
    // lost.
    newMap.combine(deletions);

    if (doSet) {
      synchronized (delFileLock) {
        deletions = newMap;
      }
    }

    return newMap;
  }

  /** Writes the current deleted documents map to a file on disk. */
  protected void writeDeletedMap() {
    synchronized (delFileLock) {
      deletions.write(delFile,delFileLock);
    }
  }

  /** Sets the deleted map. */
  protected void setDeletedMap(DelMap m) {
    synchronized (delFileLock) { deletions = m; }
  }

  /** Writes the deleted map and closes the files of this partition. */
  public synchronized void close() {
    if (closed) return;
    closed = true;
    log.debug(logTag,10,"Closing " + this);

    try {
      // The del map is written before the files are closed. The closed flag makes repeated calls
      // do nothing.
      writeDeletedMap();
      if (dict != null) dict.close();
      if (fields != null) fields.close();
      if (postings != null) { postings.close(); }
    } catch (IOException ioe) {
      log.error(logTag,1,"Error closing postings file",ioe);
    }
  }

  public void delete() {
    try {
      if (postings != null) postings.close();
    } catch (IOException ioe) {}
    if (!postingsFile.delete()) {
      log.error(logTag,1,"Unable to remove postings file: "+postingsFile);
    }
    if (delFile.exists() && !delFile.delete()) {
      log.error(logTag,1,"Unable to remove deleted documents file: "+delFile);
    }
    if (fieldFile.exists() && !fieldFile.delete()) {
      log.error(logTag,1,"Unable to remove field store file: "+fieldFile);
    }
    if (taxFile.exists() && !taxFile.delete()) {
      log.error(logTag,1,"Unable to remove taxonomy file: "+taxFile);
    }
    File remFile = manager.makeRemovedPartitionFile(partNumber);
    if (remFile.exists() && !remFile.delete()) {
      log.error(logTag,1,"Unable to remove deleted partition file: "+remFile);
    }
    // The dictionary files are removed last, after the postings, deletion, field, taxonomy and
    // removed-partition files.
    dict.delete();
  }

  /** Removes any physical files related to this partition from disk */
  protected static void reap(PartitionManager m, int n) {
    File df = m.makePostingsFile(n);
    if (df.exists()) {
      // If the postings file exists but cannot be removed, the other files are left in place.
      if (!df.delete()) return;
    }
    df = m.makeDictionaryFile(n);
    df.delete();
    df = m.makeFieldFile(n);
    df.delete();
    df = m.makeTaxonomyFile(n);
    df.delete();
    df = m.makeDeletedDocsFile(n);
    df.delete();
    df = m.makeRemovedPartitionFile(n);
    df.delete();
  }

  /** Seeks the postings file to the beginning of the entries. */
  public void reset() throws IOException {
    // The postings file pointer is shared with getEntry, which seeks and reads under the same
    // lock.
    synchronized(postings) {
      postings.seek(entriesBeginOffset);
    }
  }

  /** Gets an entry corresponding to the named concept, or null if the concept
   *  is not present in this partition.
   *  @param term The name of the concept */
  public Entry getEntry(String term) {
    ConceptInfo ci = dict.getInfo(term);
    return getEntry(ci);
  }

  /** Returns the Entry corresponding to a given ConceptInfo object. This is
   *  main access method used to retrieve posting lists from disk. This method
   *  uses an internal cache indexed by concept id to reduce disk retrievals
   *  where possible.
   *  @param ci A ConceptInfo from this DiskPartition
   *  @return a disk-based posting list, or null if ci null or has no post
   *      entry */
  public synchronized Entry getEntry(ConceptInfo ci) {
    if ((ci == null) || (ci.postOff == 0)) return null;

    // The cache is direct-mapped: each ID has exactly one slot, and a new entry evicts whatever
    // held it. Example: ID 300 with size 256 goes to slot 44. Slots start at 0, which matches no
    // valid ID because IDs begin at 1.
    int cp = ci.id % cacheSize;
    if (cached[cp] == ci.id) {
      return(cache[cp]);
    }

    // The seek and the read must happen together so that another thread cannot move the shared
    // file pointer between them.
    synchronized (postings) {
      try {
        postings.seek(ci.postOff);
      } catch (IOException ioe) {
        log.warn(logTag,2,"Error seeking to entry " + ci.name + " (" + 
            ci.id + ") in " + this);
        return null;
      }

      Entry e = EntryFactory.makeEntry(this,entryType,postings);
      cache[cp] = e;
      cached[cp] = ci.id;
      return e;
    }
  }

  /** Returns the Entry corresponding to a given ConceptInfo object without
   *  storing it in the entry cache.
   *  @param ci A ConceptInfo from this DiskPartition
   *  @return a disk-based posting list, or null if ci null or has no post
   *      entry */
  private Entry getEntryWithoutCaching(ConceptInfo ci) {
    if ((ci == null) || (ci.postOff == 0)) return null;
    
    synchronized (postings) {
      try {
        postings.seek(ci.postOff);
      } catch (IOException ioe) {
        log.warn(logTag,2,"Error seeking to entry " + ci.name + " (" + 
            ci.id + ") in " + this);
        return null;
      }
  
      return EntryFactory.makeEntry(this,entryType,postings);
    }
  }

  /** Marks a document for deletion during garbage collection */
  public boolean deleteDocument(int docID) {
    synchronized (delFileLock) {
      // Sequence numbers run from 1 to nDocs; any value outside that range is rejected without
      // touching the map.
      if (docID < 1 || docID > nDocs) return false;
      return deletions.delete(docID);
    }
  }

  /** Marks a document for deletion during garbage collection
   *  @param key The document key from collection dictionary */
  public boolean deleteDocument(String key) {
    ConceptInfo ki = dict.getInfo(key);
    if ((ki != null) && (ki.docID != 0)) {
      return deleteDocument(ki.docID);
    }
    return false;
  }

  /** Returns true if the supplied document sequence number is marked as deleted
   *  @param docID The document sequence number */
  public boolean isDeleted(int docID) {
    return deletions.isDeleted(docID);
  }

  /** Deletes the set of keys and rebuilds the deleted map
   *
   *  @param keys The list of keys to be removed */
  protected void updatePartition(List keys) {
    // Re-read the del map from disk so that deletions made since this
    // partition was loaded are kept.
    readDeletedMap(true);

    Iterator i = keys.iterator();
    while (i.hasNext()) {
      deleteDocument((String) i.next());
    }
  }

  /** Returns the ConceptInfo structure for a given term in this disk partition
   *  @param id The id of the term. */
  public ConceptInfo getConceptInfo(int id) {
    return dict.getInfo(id);
  }

  /** Returns the ConceptInfo structure for a given term in this disk partition
   *  @param term The name of the term. */
  public ConceptInfo getConceptInfo(String term) {
    return dict.getInfo(term);
  }

  /** Returns a list of glob-style matches for a term pattern in the dictionary.
   *  The results are not sorted in any particular order.
   *  @param pat The pattern string, using '*' as a wildcard operator
   *  @param maxTerms The maximum number of terms to return (0 for no limit)
   *  @param timeLimit The maximum number of CPU milliseconds to search
   *  @see DiskDictionary */
  public ConceptInfo[] getMatching(String pat, int maxTerms, long timeLimit) {
    return dict.getMatching(pat,maxTerms,timeLimit);
  }

  /** Returns a list of matches for the supplied term in the dictionary. These
   *  matches are assumed to be the result of a case-insenstive algorithm search
   *  @param term The approximate term to search in the dictionary
   *  @param maxTerms The maximum number of terms to return (0 for no limit)
   *  @see DiskDictionary */
  public ConceptInfo[] getCaseInsensitive(String term, int maxTerms) {
    return dict.getCaseInsensitive(term,maxTerms);
  }

  /** Returns a list of stem matches for the supplied term in the dictionary,
   *  using a minimum length of 4 and a match cut-off of 0.6.
   *  @param term The approximate term to search in the dictionary
   *  @param maxTerms The maximum number of terms to return (0 for no limit)
   *  @see DiskDictionary */
  public ConceptInfo[] getStemMatches(String term, int maxTerms) {
    return dict.getStemMatches(term,4,0.6f,maxTerms);
  }

  /** Returns a list of matches for the supplied term in the dictionary. An
   *  error is assumed to be the result of a stem match search algorithm.
   *  @param term The approximate term to search in the dictionary
   *  @param minLen The minimum length of terms that must match the stem 
   *      pattern
   *  @param matchCutOff A floating point value between 0 and 1. The stem 
   *      pattern must make up at least this proportion of a term for the term
   *      to be returned
   *  @param maxTerms The maximum number of terms to return (0 for no limit)
   *  @see DiskDictionary */
  public ConceptInfo[] getStemMatches(String term, int minLen, float
      matchCutOff, int maxTerms) {
    return dict.getStemMatches(term,minLen,matchCutOff,maxTerms);
  }

  /** Returns a list of words beginning with the specified first letter which
   *  are beginning of word bigrams with the term being indexed. This method
   *  can be seen as a rudimentary term completion algorithm.
   *  @param bgc The first character of the bigram
   *  @param maxTerms The maximum number of ConceptInfos to return
   *  @see DiskDictionary#getBigramTerms */
  public ConceptInfo[] getBigrams(char bgc, int maxTerms) {
    return dict.getBigramTerms(bgc,maxTerms);
  }

  /** Gets document data as loaded from the field data for this partition.
   *  @param name The saved field name
   *  @param docID The internal numeric document sequence number
   *  @return The saved field value, or null if the fields could not be
   *      loaded */
  public Object getSavedField(String name, int docID) {
    if (!loadFields()) return null;
    return fields.getSavedFieldData(name,docID);
  }

  /** Returns the raw numeric form of a saved field for a document.
   *  @param name The saved field name
   *  @param docID The internal numeric document sequence number */
  public Object getRawSavedField(String name, int docID) {
    if (!loadFields()) return null;
    return fields.getRawSavedFieldData(name,docID);
  }

  /** Returns an iterator that iterates over all the saved fields associated
   *  with the requested internal document ID.
   *  @see DiskFieldStore#getFields */
  public Iterator getSavedFields(int docID) {
    if (!loadFields()) return null;
    return fields.getFields(docID);
  }

  /** Returns a PostingsIterator that will iterate over the documents in this
   *  partition containing some value in the specified saved field that matches
   *  the specified operator and value. Returns null if the fields could not be
   *  loaded.
   * 
   *  @param name The saved field name
   *  @param op One of DiskFieldStore operators
   *  @param value The object value to be matched */
  public PostingsIterator getFieldIterator(String name, int op, Object value) {
    if (!loadFields()) return null;
    return fields.getFieldIterator(this,name,op,value);
  }

  /** Returns the internal field type identifier (see DiskFieldStore) */
  public int getFieldType(String name) {
    if (!loadFields()) return -1;
    return fields.getFieldType(name);
  }

  /** Returns the length of the document
   *  @param doc The internal document sequence number in this partition
   *  @return -1 if the document was not contained in this partition, the
   *      document length otherwise. */
  public int getDocumentLength(int doc) {
    // docLens is 0-based while sequence numbers start at 1.
    if (doc > 0 && doc <= nDocs) return docLens[doc-1];
    else return -1;
  }

  /** Returns the number of field names registered with this partition.
   *  @return the field count, or -1 if the fields could not be loaded */
  public int getFieldCount() {
    if (!loadFields()) return -1;
    return fields.getFieldCount();
  }

  /** Returns a numeric identifier for the specified field name. This identifier
   *  is _always_ partition specific.
   *  @return -1 if the fields could not be loaded, otherwise the field ID. */
  public int getFieldID(String name) {
    if (!loadFields()) return -1;
    return fields.getFieldID(name);
  }

  /** Returns a the name associated with a particular field id.
   *  @return null if the fields could not be loaded, otherwise field name */
  public String getFieldName(int id) {
    if (!loadFields()) return null;
    return fields.getFieldName(id);
  }

  /** Returns an array of field names defined on this partition. */
  public String[] getFieldNames() {
    if (!loadFields()) return null;
    return fields.getFieldNames();
  }

  /** Returns true if the specifed field is an actual saved field
   *  @param name The saved field name
   *  @return true if the saved field is an actual field, false otherwise */
  public boolean isSavedField(String name) {
    if (!loadFields()) return false;
    return fields.isSavedField(name);
  }

  /** Gets the field array for an explicit list of field names, relative to
   *  this partition.
   *
   *  @param fieldNames An array of field names
   *  @return field array relative to partition */
  public int[] getFieldArray(String[] fieldNames) {
    if (!loadFields()) return null;
    return fields.getFieldArray(fieldNames);
  }

  /** Gets a multiplier array for an ordered list of field name, multiplier
   *  pairs according to which fields are visible in this partition.
   *  @param fieldNames An array of field names
   *  @param mult The corresponding multipliers
   *  @see DiskFieldStore#getMultArray(String[],float[]) */
  public float[] getMultArray(String[] fieldNames, float[] mult) {
    if (!loadFields()) return null;
    return fields.getMultArray(fieldNames,mult);
  }

  /** Gets a SEBlock (containing starts and ends) for the specifed doc ID
   *  @param docID The document sequence number
   *  @return null if this partition doesn't have SE field data, otherwise a
   *          SEBlock disk-based handle to the SE data */
  public DiskFieldStore.SEBlock getSEBlock(int docID) {
    if (!loadFields()) return null;
    return fields.getSEData(docID);
  }

  /** Gets the raw disk-based SEData corresponding for the specified doc ID
   *  @param docID The document sequence number
   *  @return null if this partition doesn't have SE field data */
  public int[][] getSEData(int docID) {
    if (!loadFields()) return (int[][]) null;
    DiskFieldStore.SEBlock bl = fields.getSEData(docID);
    if (bl != null) {
      return bl.getSEData(docID);
    }
    else return (int[][]) null;
  }

  /** Gets the raw disk-based SEData corresponding for the specified doc ID as a
   *  flattened SE Data array. */
  public int[] getFlatSEData(int docID) {
    if (!loadFields()) return null;
    DiskFieldStore.SEBlock bl = fields.getSEData(docID);
    if (bl != null) {
      return bl.getFlatSEData(docID);
    }
    else return null;
  }

  /** For structured document collections, getChildren returns an array of
   *  ConceptInfo objects that are children of the supplied term. The method
   *  returns null if there is no taxonomy.
   *
   *  @param name The parent concept
   *  @return Array of ConceptInfos of the term's children */
  public ConceptInfo[] getChildren(String name) {
    return (tax==null)? (null) : (tax.getChildren(name));
  }

  /** For structured document collections, getParents() returns an array 
   *  of ConceptInfo objects that are parents of this term. The method
   *  returns null if there is no taxonomy.
   *  @param name The child concept
   *  @return Array of ConceptInfos of the term's parents */
  public ConceptInfo[] getParents(String name) {
    return (tax==null)? (null) : (tax.getParents(name));
  }

  /** Returns the set of terms subsumed by the named concept in the taxonomy.
   *  The method returns null if there is no taxonomy.
   *
   *  @param name The parent concept
   *  @param maxTerms The maximum number of terms to return.
   *  @return An array of ConceptInfos of the subsumed terms */
  public ConceptInfo[] getSubsumed(String name, int maxTerms) {
    return (tax==null)? (null) : (tax.getSubsumed(name,maxTerms));
  }

  /** Builds an Hourglass from this taxonomy anchored at the named concept.
   *  The method returns null if there is no taxonomy.
   *
   *  @param name The name of the anchoring phrase
   *  @param du The number of generations up
   *  @param dd The number of generations down
   *  @return The generated Hourglass view of this taxonomy. */
  public Hourglass getHourglassView(String name, int du, int dd) {
    if (tax == null) return null;
    DiskPartition[] p = new DiskPartition[1];
    p[0] = this;
    return getHourglassView(p,name,du,dd,true);
  }

  /** Helper method that builds an hourglass from an array of disk parts */
  public static Hourglass getHourglassView(DiskPartition[] parts, String name, 
      int du, int dd, boolean doAll) {
    DiskTaxonomy[] taxes = new DiskTaxonomy[parts.length];
    DiskDictionary[] dicts = new DiskDictionary[parts.length];

    boolean some = false;
    for (int i = 0; i<parts.length; i++) {
      // Partitions without a taxonomy leave a null slot in taxes. null is returned only when none
      // of the partitions has a taxonomy.
      if (parts[i].tax != null) { taxes[i] = parts[i].tax; some=true; }
      dicts[i] = parts[i].dict;
    }
    if (some) {
      return Hourglass.makeHourglass(name,du,dd,dicts,taxes,doAll);
    }
    return null;
  }

  /** Returns the number of non-deleted documents in the partition */
  public int getNDocs() {
    // Deleted documents keep their sequence numbers, so this count can be smaller than
    // getMaxSequenceNum.
    return nDocs - deletions.getNDeleted();
  }

  /** Returns the maximum sequence number, equivalent to the size of the
   *  partition, including any deleted documents. */
  public int getMaxSequenceNum() {
    return nDocs;
  }

  /** Returns the average document length in this partition */
  public float getAvgLen() {
    return avgLen;
  }

  /** Returns the total number of tokens in this partition */
  public int getNTokens() {
    return N;
  }

  /** Returns the total number of terms in this partition */
  public int getNTerms() {
    return dict.nEntries;
  }

  /** Sets the size of the DiskPartition's entry cache, keeping the cached
   *  entries. Sizes less than 1 are ignored.
   *  @param n The new size
   *  @see DiskPartition */
  public synchronized void setCacheSize(int n) {
    if (n <= 0) { return; }

    Entry[] tempE = new Entry[n];
    int[] tempID = new int[n];

    int nid;
    for (int i=0; i<cacheSize; i++) {
      // Entries are rehashed into the new size. When two entries collide, the later slot wins.
      // Example: shrinking from 256 to 100 moves ID 300 to slot 0.
      nid = cached[i]%n;
      tempID[nid]=cached[i];
      tempE[nid]=cache[i];
    }
    cacheSize = n;
    cache = tempE; cached = tempID;
  }

  /** Returns a compatible iterator over the Dictionary mapping. The keys for
   *  the iterator are the dictionary terms, and the values are ConceptInfo
   *  objects for each term */
  public Iterator getDictionaryIterator() { return dict.iterator(); }

  /** Returns the BitBuffer representing the document deletion map representing
   *  deleted documents in the partition. */
  public lanvenia.util.BitBuffer getDeletedDocumentsMap() { 
    BitBuffer delMap;

    synchronized (delFileLock) {
      delMap = deletions.getDelMap();
    }
    return delMap;
  }

  /** Converts a del map into an array mapping old document sequence numbers
   *  to new ones (-1 for deleted documents). Element 0 holds the number of
   *  remaining documents. */
  protected int[] getDocIDMap(BitBuffer del) {
    if (del == null) return null;

    int[] map = new int[nDocs+1];

    int nd = 1;
    int od = 1;
    // Bit 0 of the del map is never a document, because sequence numbers start at 1, so it is
    // popped and discarded before the walk begins. Example: nDocs=5 and doc 2 deleted gives map =
    // {4, 1, -1, 2, 3, 4}.
    del.pop();

    while (del.length() > 0) {
      if (del.pop()) {
        // Deleted document. od advances, nd stays.
        map[od++] = -1;
      }
      else {
        // Active document. od and nd advance.
        map[od++] = nd++;
      }
    }
    // Documents past the end of the del map were never marked, so they keep being numbered in
    // order after the last bit that was read.
    for (; od < map.length; od++) {
      map[od] = nd++;
    }
    map[0] = nd-1;    // size
    // pop consumed the buffer, so it is reset here; the same BitBuffer object is still held by the
    // cloned DelMap.
    del.reset();
    return map;
  }

  /** Merges the supplied disk partitions into a single, new partition.
   *  @param partitions The List of DiskPartitions to merge.
   *  @param newEntryName The name of the postings list type written to the new
   *      partition
   *  @param space The number of bytes overall in memory available for this
   *      merge. 
   *  @return The partition number of the new partition, or -2 if the new
   *      partition did not need to be written. If an internal error occurs, the
   *      partial files written to disk are reaped and the error is rethrown.
   *
   *  @throws Exception If an error occurs during merge */
  public int merge(List partitions, String newEntryName, 
      int space) throws Exception {
    List partCopy = Util.copyList(partitions);
    List delMaps = new ArrayList();

    Collections.sort(partCopy);
    Iterator i = partCopy.iterator();

    while (i.hasNext()) {
      DiskPartition p = (DiskPartition) i.next();
      // The deletions are cloned, so a snapshot is taken. Documents deleted while the merge runs
      // are not reflected in the doc ID maps built from it.
      DelMap d = (DelMap) p.deletions.clone();
      p.ignored = false;

      // A partition whose every document is deleted would contribute nothing, so it is dropped
      // from the merge. It is flagged as ignored.
      if (p.nDocs == d.nDeleted) {
        // Partition is entirely deleted. Ignore it in this merge.
        log.debug(logTag,10,"Ignoring: "+p);
        p.ignored = true;
        i.remove();
      }
      else {
        delMaps.add(d);
      }
    }

    // -2 tells the caller that no new partition was written.
    if (partCopy.size() == 0) {
      // Abort; nothing to merge.
      return -2;
    }

    // Get a new partition number...
    int newPartNumber = manager.getNextPartitionNumber();
    DataOutputStream postingsStream = null;
    List heapEntries = new ArrayList();
    try {
      log.log(logTag,2,"Merging: "+partCopy+" into DP: " + newPartNumber);

      File newDictFile = manager.makeDictionaryFile(newPartNumber);
      File newPostingsFile = manager.makePostingsFile(newPartNumber);
      File newFieldFile = manager.makeFieldFile(newPartNumber);

      DiskPartition[] sortedParts = new DiskPartition[partCopy.size()];
      partCopy.toArray(sortedParts);

      // Merge...
      try {
        postingsStream = new DataOutputStream(new BufferedOutputStream(
              new FileOutputStream(newPostingsFile),128000));
      } catch (FileNotFoundException fnfe) {
        log.error(logTag,1,"Unable to open postings file: " + newPostingsFile);
        throw fnfe;
      }

      // Sum the statistics from each file together to produce "overall"
      // statistics for the new file. The number of documents
      // should be the sum of the number of documents in the appropriate files.
      // The document length bits should be the max of the document length bits.
      // The document starts in the new file will need to be built per part.
      int bigN = 0, totalNDocs = 0, totalNEntries = 0, maxDocLenBits = 0;
      // Maps each partition's term IDs to term IDs in the merged partition.
      int[][] termIDMaps = new int[sortedParts.length][];
      int[][] docIDMaps = new int[sortedParts.length][];
      int[] nUndel = new int[sortedParts.length];
      MinHeap h = new MinHeap(sortedParts.length);
      int startSeq = 1, mergeID = 1;
      DiskPartition prevPart=null;
      // Each partition gets an equal share of the memory budget as its read buffer. Example:
      // 1,000,000 bytes over 4 partitions gives 250,000 bytes each.
      int perPartSpace = space / sortedParts.length;

      for (int i1=0; i1<sortedParts.length; i1++) {
        DiskPartition d = sortedParts[i1];
        bigN += d.N;
        totalNEntries += d.dict.nEntries;
        maxDocLenBits = Math.max(maxDocLenBits, d.docLenBits);

        // Gets the mapping from sequence numbers in the original partition to 
        // sequence numbers in the compacted partition.
        docIDMaps[i1] = d.getDocIDMap(((DelMap)delMaps.get(i1)).delMap);

        // A null doc ID map means no del map was present, so every document in the partition
        // survives.
        nUndel[i1] = (docIDMaps[i1] == null)? d.nDocs : docIDMaps[i1][0];

        totalNDocs += nUndel[i1];     // subtract ndeleted
        // startSeq is this partition's first sequence number in the merged partition, counting
        // only surviving documents. Example: nUndel = {10, 7} gives starts 1 and 11.
        if (i1 > 0) startSeq += nUndel[i1-1];
        prevPart = d;
        // The array has one extra slot because term IDs start at 1 and slot 0 is never used.
        termIDMaps[i1] = new int[d.dict.nEntries+1];

        // create a heap entry for this iterator.
        HeapEntry he = new HeapEntry(d,startSeq,i1,perPartSpace);
        heapEntries.add(he);
        // Only partitions that have at least one term enter the heap.
        if (he.next()) h.insert(he);
    }

    int newEntryType = EntryFactory.getType(newEntryName);

    // Write Postings header
    postingsStream.writeUTF(postHeader + newEntryName + "\n");
    // The merged dictionary takes the dictionary type of the first sorted partition.
    postingsStream.writeInt(sortedParts[0].dict.dictType);
    postingsStream.writeInt(bigN);
    // The position of the entry-count field is recorded so it can be overwritten after the merge.
    // The count is not known until every term has been processed.
    long nEntriesPos = postingsStream.size();
    postingsStream.writeInt(0);   // placeholder, filled in after the merge
    postingsStream.writeInt(totalNDocs);
    postingsStream.writeFloat((float)bigN/(float)totalNDocs);
    postingsStream.writeInt(maxDocLenBits);

    // Write the doc lengths of the remaining documents as one large
    // BitBuffer
    BitBuffer mDocLens = new BitBuffer(maxDocLenBits*totalNDocs);
    for (int i1=0; i1<sortedParts.length; i1++) {
      DiskPartition d = sortedParts[i1];
      int[] delDocMap = docIDMaps[i1];
      for (int j=0; j<d.nDocs; j++) {
        // Deleted documents are not part of the new partition
        if (delDocMap != null && delDocMap[j+1] < 0) continue;
        mDocLens.directEncode(d.docLens[j],maxDocLenBits);
      }
    }
    mDocLens.write(postingsStream);
    mDocLens = null;

    // Open the dictionary so we can dump the entries into it in linear
    // order...
    DiskDictionary newDict = DiskDictionary.getDumpableDictionary(
        sortedParts[0].dict.dictType,newDictFile,totalNDocs);
    // DataOutputStream.size counts every byte written so far, including the header and the doc
    // lengths. Offsets measured from here are therefore absolute positions in the postings file.
    int entryNum=0; long postOff = postingsStream.size();
    Class mergedEnt = EntryFactory.getClass(newEntryType);

    while (!h.empty()) {
      HeapEntry topE = (HeapEntry) h.peek();
      String currTerm = topE.getTerm();
      ConceptInfo newEnt = new ConceptInfo(entryNum+1);
      newEnt.name = currTerm;

      // For each entry with the next term, pop it off the top.
      while (topE != null && topE.getTerm().equals(currTerm)) {
        // HeapEntries compare by term and then by partition number. All entries for currTerm
        // therefore come off the heap one after another, lowest partition number first.
        topE = (HeapEntry) h.remove();

        // The 0 term is not valid. So, we offset the position in the maps
        // accordingly
        termIDMaps[topE.index][topE.currID] = entryNum+1;
        if (topE.ci.docID > 0) {
          if (docIDMaps[topE.index] != null) {
            // Map the docID through the partition's doc ID map.
            int mapID = docIDMaps[topE.index][topE.ci.docID];
            if (mapID > 0) { 
              // In the event of a conflict, we use the docID of the last
              // checked partition, since we've already sorted the
              // partitions...
              if (newEnt.docID != 0) {
                log.warn(logTag,2,"Duplicate dockey during merge: "+
                    topE.ci.name+" "+newEnt.docID+" "+topE.ci.docID);
              }
              // A local ID is moved into merged numbering by adding start-1. Example: mapID 3 in a
              // partition starting at 11 becomes 13. When two partitions hold the same key, the
              // one popped later overwrites the earlier docID.
              newEnt.docID = mapID+topE.start-1;
            }
          }
          else {
            // We still need to check conflicts...
            if (newEnt.docID != 0) {
              log.warn(logTag,2,"Duplicate dockey during merge: "+
                  topE.ci.name+" "+newEnt.docID+" "+topE.ci.docID);
            }
            newEnt.docID = topE.ci.docID+topE.start-1;
          }
        }

        if (topE.getEnt() != null) {
          if (newEnt.postEntry == null) {
            newEnt.postEntry = EntryFactory.makeEntry(newEntryType);
          }

          // Append the entry, offset by this partition's start sequence
          // number
          int[] docMap = docIDMaps[topE.index];
          // A source entry of the merged class can be appended directly; gcAppend also drops
          // deleted documents through docMap. Entries of any other class go through xlateAppend,
          // which receives docMap even when it is null.
          if (topE.entClass == mergedEnt) {
            if (docMap == null) {
              // Nothing's been deleted. So, we can just do a fast append.
              newEnt.postEntry.append(topE.getEnt(),topE.start);
            }
            else {
              newEnt.postEntry.gcAppend(topE.getEnt(),topE.start,docMap);
            }
          }
          else {
            // Translate the entry to the new format while applying the
            // doc ID map.
            newEnt.postEntry.xlateAppend(topE.getEnt(),topE.start,docMap);
          }
        }

        // An exhausted HeapEntry is closed and stays out of the heap. This releases its input
        // stream as soon as its partition runs out of terms.
        if (topE.next()) h.insert(topE);
        else topE.close();
        // Once the heap is drained, peek gives null and the inner loop ends.
        topE = (HeapEntry)h.peek();
      }

      // newEnt may contain no documents at all if all of the documents
      // containing that term were deleted; such entries are not written.
      if (newEnt.postEntry != null && newEnt.postEntry.getNDocs() > 0) {
        newEnt.postEntry.finish();
		newEnt.postOff = postOff;
		newEnt.nDocs = newEnt.postEntry.getNDocs();
		// The offset is advanced by getNBytes before the write. Later offsets are correct only if
		// write emits exactly that many bytes.
		postOff += newEnt.postEntry.getNBytes();
		newEnt.postEntry.write(postingsStream);
      } else {
        // No entries for this term; mark it with 0 and don't write it
		// out.
		newEnt.postOff = 0;
        newEnt.nDocs = 0;
      }
      // Every term is added, even one with no postings left, so merged term IDs stay dense and
      // termIDMaps points at real entries. A postOff of 0 makes getEntry return null for that
      // term.
      newDict.addTerm(newEnt);
      entryNum++;
    }

    postingsStream.close();

    // Reopen the postings file and fill in the header field reserved above.
    RandomAccessFile tempf = new RandomAccessFile(newPostingsFile,"rw");
    tempf.seek(nEntriesPos);
    tempf.writeInt(entryNum);
    // Forces the patched header onto disk before the dictionary is closed.
    tempf.getFD().sync();
    tempf.close();

    newDict.close();

    // Now, we need to merge the fields. Load the fields for
    // each partition, then do a field merge...
    for (int i1=0; i1<sortedParts.length; i1++) {
      // The field merge below reads every partition's field store, so each store must be loaded
      // first. Stores are otherwise loaded lazily.
      sortedParts[i1].loadFields();
    }

    sortedParts[0].fields.merge(newFieldFile,sortedParts,docIDMaps,nUndel,
        totalNDocs);

    // Merge the taxonomies too...
    File newTaxFile = manager.makeTaxonomyFile(newPartNumber);
    DiskTaxonomy[] taxes = new DiskTaxonomy[sortedParts.length];
    for (int i1=0; i1<sortedParts.length; i1++) {
      taxes[i1] = sortedParts[i1].tax;
    }
    // termIDMaps translates each partition's term IDs into merged IDs, so the taxonomy links point
    // at the new dictionary.
    DiskTaxonomy.merge(taxes,termIDMaps,newTaxFile);
    } catch (Exception e) {
      // Any failure removes the partially written files of the new partition number before the
      // error is rethrown.
      if (postingsStream != null) {
        try {
          postingsStream.close();
        } catch (IOException ioe) {}
      }
      for (int i1=0; i1<heapEntries.size(); i1++) {
        ((HeapEntry) heapEntries.get(i1)).close();
      }
      reap(manager,newPartNumber);
      throw e;
    }

    return newPartNumber;
  }


  /** Iterates over the dictionary of one partition during a merge, reading
   *  postings sequentially from a buffered input stream. */
  protected class HeapEntry implements Comparable {
    // part is the partition this iterator is modeling.
    // index is the index of part in the array of partitions being merged.
    // start is this partition's start sequence number in the merged partition.
    // currID is the id of the current entry in this HeapEntry.
    // ent is the current Entry the HeapEntry has loaded. 
    public DiskPartition part;
    protected Class entClass;
    protected Iterator iter;
    protected int index, start;
    public int currID;
    protected ConceptInfo ci;
    protected Entry ent;
    public DataInputStream buffStream;

    public HeapEntry(DiskPartition p, int s, int ind, int space) 
      throws IOException {
      part = p; index = ind;
      start = s;
      iter = p.dict.iterator(); 
      ent = null;
      entClass = EntryFactory.getClass(p.entryType);

      buffStream = new DataInputStream(new BufferedInputStream(
            new FileInputStream(part.postingsFile),space));

      // Skip to the beginning of the entries.
      buffStream.skipBytes((int)part.entriesBeginOffset);
    }

    /** Compares two HeapEntries first by term, then by partition number. */
    public int compareTo(Object o) {
      HeapEntry h = (HeapEntry) o;
      // Ties on the term are broken by partition number, which is unique, so no two HeapEntries
      // compare as equal.
      int cmp = Util.caseCompareArray(term,0,termLen,h.term,0,h.termLen);
      if (cmp != 0) {
        return cmp;
      }
      else {
        // We break ties based on the partition number. This is guaranteed
        // to be unique for each partition.
        return part.partNumber - h.part.partNumber;
      }
    }

    /** Advances to the next dictionary term and reads its postings from the
     *  buffered stream, updating currID, ent and the term information.
     *  Returns true if there is data left; false if it has run out. */
    public boolean next() throws IOException {
      if (!iter.hasNext()) {
        // This partition's ci's have been exhausted
        log.debug(logTag,2,part+" merged "+currID+" terms.");
        return false;
      }

      // Progress is logged every 50000 terms.
      if (currID>0 && currID % 50000 == 0) {
        log.debug(logTag,2,part.partNumber+" merged "+currID+" of "+
            part.dict.nEntries+" terms.");
      }

      Map.Entry entry = (Map.Entry) iter.next();
      ci = (ConceptInfo) entry.getValue();
      if (ci != null && ci.postOff > 0) {
          // Postings are read sequentially from the stream, not seeked. This works only if the
          // dictionary iterates terms in the same order their entries were written to the postings
          // file. Terms with postOff 0 consume no bytes.
          ent = EntryFactory.makeEntry(part,part.entryType,buffStream);
      }
      else {
        ent=null;
      }
      currID = ci.id;

      termLen = ci.name.length();
      // The buffer grows with 8 characters of slack, so terms of similar length do not force a new
      // array each time.
      if (termLen >= term.length) {
        term = new char[termLen+8];
      }
      ci.name.getChars(0,termLen,term,0);

      return true;
    }

    public String getTerm() { return ci.name; }

    public Entry getEnt() { return ent; }

    public void close() {
      // Close the buffered stream...
      try {
        buffStream.close();
      } catch (IOException ioe) {
        log.warn(logTag,3,"Error closing buffered stream for " +
            part + " in merge: "+ioe);
      }
    }

    protected char[] term = new char[128];
    protected int termLen;
  }


  /**
   * Merging a partition alone rewrites it without its deleted documents. The result is -1 on any
   * error and -2 if every document was deleted.
   */
  public int gc() {
    ArrayList l = new ArrayList();
    l.add(this);
    try {
      int newPartNumber = merge(l,entryName,manager.mergeSpace);
      return newPartNumber;
    } catch (Exception e) {
      return -1;
    }
  }

  public String toString() {
    return "DP: " + partNumber;
  }

  protected Boolean fieldsLoaded = new Boolean(false);
  protected DiskTaxonomy tax;

  protected File postingsFile, dictFile, fieldFile, taxFile;
  protected File delFile;
  protected FileLock delFileLock;
  protected File removedFile;

  protected DelMap deletions;
  protected boolean delDirty;
  protected boolean closed, ignored;

  protected int nDocs;
  protected int[] docLens;
  protected int docLenBits;
  protected float avgLen;
  protected long entriesBeginOffset;

  protected RandomAccessFile postings;

  /** Cache for getEntry, indexed by concept id modulo cacheSize. */
  protected Entry[] cache;
  protected int[] cached; // IDs of the cached objects
  protected int cacheSize;

  protected static NovaLog log = NovaLog.getNovaLog();
  protected static String logTag = "DP";

  /* Dumps the dictionary and postings of a partition. The first two
   * arguments are passed to the PartitionManager, the third is the
   * partition number. */
  public static void main(String[] args) throws IOException {
    PartitionManager pm = new PartitionManager(args[0],args[1]);
    int p = Integer.parseInt(args[2]);

    DiskPartition p1 = new DiskPartition(p,pm);

    // Do a dict dump for the partition...
    Iterator di = p1.dict.iterator();
    log.setStream(System.out);
    while(di.hasNext()) {
      Map.Entry me = (Map.Entry) di.next();
      ConceptInfo ci = (ConceptInfo) me.getValue();
      System.out.println(ci);
      if (ci.postOff > 0) {
        p1.postings.seek(ci.postOff);
        Entry e = EntryFactory.makeEntry(p1,pm.entryType,p1.postings);
        PostingsIterator pi = e.iterator(null,null);
        while(pi.next()) {
          System.out.print(" Doc: " + pi.getDoc());
          
          try {
            // Print valid fields
            int[] fieldCounts = pi.getFieldCounts();
            // Slot 0 holds the number of fields present; field IDs start at 1.
            int nf = fieldCounts[0];
            System.out.print(" "+nf+ (nf==1? " field: " : " fields:"));

            if (nf > 0) {
              for (int i=1; i<fieldCounts.length; i++) {
                if (fieldCounts[i] > 0) {
                  System.out.print(" "+i+" ("+fieldCounts[i]+")");
                }
              }
            }
            System.out.println("");

            if (nf > 0) {
              try {
                // Print the start/end pairs of each field
                int[][] seData = pi.getFieldSEData();
                for (int i=1; i<seData.length; i++) {
                  int[] se = seData[i];
                  // se[0] is the number of start/end pairs, so nR values follow it. Example:
                  // se[0]=2 prints se[1..4].
                  int nR = se[0]*2;
                  if (nR > 0) {
                    System.out.print("   "+i+" se:");
                    for (int j=1; j<=nR; j+=2) {
                      System.out.print(" ("+se[j]+","+se[j+1]+")");
                    }
                    System.out.println("");
                  }
                }
              } catch (UnsupportedOperationException uoe) {}
            }
          } catch (UnsupportedOperationException uoe) {}
          try {
            // Gather word indexes
            int[] words = null;
            try {
              words = pi.getWords();
            }
            catch (ArrayIndexOutOfBoundsException abe) {
              log.debug(logTag,0,"Error: "+ci);
              throw abe;
            }
            System.out.print(" word:");
            // words[0] holds the count, and the positions follow from index 1.
            for (int i=1; i <= words[0]; i++) {
              System.out.print(" "+words[i]);
            }
          } catch (UnsupportedOperationException uoe) {}

          System.out.println("");

        }
      }
    }
  }
}
