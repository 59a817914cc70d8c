package lanvenia.indexer;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import lanvenia.lexmorph.Lexicon;
import lanvenia.lexmorph.WordToken;
import lanvenia.lextax.MemoryTaxonomy;
import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/**
 *  A MemoryPartition is combination of a MemoryDictionary and a posting
 *  file held in memory until it is dumped. Memory partitions may contain
 *  a taxonomy and contain a document field store.
 */
public class MemoryPartition extends Partition {

  /**
   *  Start a MemoryPartition, with the indicated dictionary type. The
   *  entry type is taken from the partition manager. The concepts for
   *  the taxonomy are copied from <strong>lex</strong>.
   *  @param lex The lexicon to copy concepts from, or null for no taxonomy.
   *  @param dictType The type of dictionary to use, specified from
   *         MemoryDictionary.
   *  @param m the partition manager that this partition is associated with.
   */
  public MemoryPartition(Lexicon lex, int dictType, PartitionManager m) {
    entryType = m.entryType;
    entryName = m.entryName;
    manager = m;
    dict = MemoryDictionary.getMemoryDictionary(dictType);
    fields = new MemoryFieldStore(manager.getMetaFile());
    docSeq = 0;
    nWords = 0;
    fieldDepth = 0;
    // docLens is indexed by internal document id, which starts at 1.
    docLens = new int[1024];
    maxDocLen = 0;
    postBits = 0;
    bytesProcessed = 0;
    keys = new ArrayList();
    nDeleted = 0;
    // A taxonomy is built only when a lexicon is supplied.
    if (lex != null)
      tax = new MemoryTaxonomy(lex, dict, m);
    else
      tax = null;
  }

  /**
   *  Start a MemoryPartition, with the indicated dictionary type.
   *  No taxonomy is created.
   *  @param dictType The type of dictionary to use, specified from
   *         MemoryDictionary.
   *  @param m the partition manager that this partition is associated with.
   */
  public MemoryPartition(int dictType, PartitionManager m) {
    this(null, dictType, m);
  }

  /**
   *  Start a new document with external key <code>key</code>.
   *  @return The internal document key.
   */
  public int startDocument(String key) {
    // Internal ids start at 1, so a docID of 0 means the key has not been seen in this partition.
    docSeq++;
    addCaseVariants = true;
    // External keys are collected only while the manager is updating, and are handed to it at dump
    // time.
    if (manager.updating)
      keys.add(key);
    // The key itself is kept as a dictionary entry, looked up without case variants, and it holds
    // the latest internal id.
    ConceptInfo ci = dict.getInfo(key, false);
    if (ci.docID != 0) {
      log.warn(logTag, 5, "Duplicate dockey in partition: " + key);
      // A repeated key marks the earlier document as deleted, and the newest document keeps the
      // key. The bitmap is created on first use.
      if (del == null)
        del = new BitBuffer();
      del.set(ci.docID);
      nDeleted++;
    }
    ci.docID = docSeq;
    nWords = 0;
    fields.startDocument(docSeq);
    return docSeq;
  }

  /**
   *  Add a word (from a document) at the indicated position and case.
   */
  public void add(Object data,
                  int start,
                  int end,
                  int word,
                  int par,
                  int sent) {
    // Words in fields whose indexed bit is clear are neither counted nor posted.
    if (fields.shouldIndex) {
      WordToken token = (WordToken)data;
      token.getToken();
      ConceptInfo ci = null;
      nWords++;
      ci = dict.getInfo(token, addCaseVariants);
      if (tax != null)
        tax.classify(token);
      // If the current entry is new, then allocate an entry.
      if (ci.postEntry == null) {
        // Posting entries are created only for terms that actually occur.
        ci.postEntry = EntryFactory.makeEntry(entryType);
        nEntries++;
      }
      // Add the entry for the new word.
      postBits += ci.postEntry.add(docSeq, start, end, word, par, sent);
      // Notify the field store.
      fields.fieldData(ci, word);
    }
  }

  /**
   *  Stores data for the current field. This method can always be
   *  called; without an open field the data is ignored.
   */
  public void saveData(String d) {
    fields.saveData(d);
  }

  /**
   *  Start a new (potentially nested) field.
   */
  public void startField(FieldInfo f) {
    fields.startField(f);
    //  Attribute bit 1: tokenized.
    if ((f.attributes & FieldInfo.TOKENIZED) == 0)
      addCaseVariants = false;
    fieldDepth++;
  }

  /**
   *  End the most recently started field.
   */
  public void endField() {
    fields.endField();
    addCaseVariants = true;
    // Extra endField calls leave the depth at 0.
    if (fieldDepth > 0)
      fieldDepth--;
  }

  /**
   *  Callback indicating end of document. Internal processing.
   *  Saves the number of words in the document.
   *  @return The number of bits used to represent this partition.
   */
  public long endDocument() {
    fields.endDocument();
    // The array grows to twice its length when docSeq reaches the end. For example, document 1024
    // on 1024 slots gives 2048.
    if (docSeq >= docLens.length)
      docLens = Util.expandInt(docLens, docLens.length * 2);
    docLens[docSeq] = nWords;
    maxDocLen = Math.max(maxDocLen, nWords);
    // N totals the words of all documents and goes into the postings header.
    N += nWords;
    return bitsInUse();
  }

  /**
   *  Write the partition into a dictionary file, a postings file and a
   *  field store file, plus the taxonomy and a deleted documents file
   *  when present. If nothing is in use the partition is not dumped.
   *  The postings file starts with:
   *    String     The header.
   *    int        dictionary type, N, number of entries, number of documents
   *    float      average document length
   *    int        bits per document length
   *    bits       the document lengths (by internal sequence number)
   *  @return The partition number or -1 on empty dump.
   */
  protected int dump()
                throws IOException {
    // An empty partition takes no partition number and writes no files.
    if (bitsInUse() == 0)
      return -1;
    partNumber = manager.getNextPartitionNumber();
    log.log(logTag, 2, "Partition: " + partNumber + ", " +
            docSeq + " documents, " + dict.map.size() + " terms.");
    long startTime = System.currentTimeMillis();
    File dictFile = manager.makeDictionaryFile(partNumber);
    File postingsFile = manager.makePostingsFile(partNumber);
    File fieldsFile = manager.makeFieldFile(partNumber);
    DataOutputStream postingsStream;
    try {
      postingsStream =
        new DataOutputStream(new BufferedOutputStream(
                              new FileOutputStream(postingsFile), 128000));
    }
    catch (FileNotFoundException fnfe) {
      log.error(logTag, 1, "Unable to open postings file: " + postingsFile, fnfe);
      throw fnfe;
    }
    // Get all the entries corresponding to terms that have been
    // used. In doing so, their position in the dictionary file
    // can be determined.
    ConceptInfo [] entries = new ConceptInfo[dict.map.size()];
    int [] idMap = new int[dict.map.size() + 1];
    long maxPostOff;
    try {
      postingsStream.writeUTF(postHeader + entryName + "\n");
      postingsStream.writeInt(dict.dictType);
      postingsStream.writeInt(N);
      postingsStream.writeInt(nEntries);
      postingsStream.writeInt(docSeq);
      // Average document length. For example, documents of 10, 20 and 30 words give 20.0.
      postingsStream.writeFloat((float)N / (float)docSeq);
      // All lengths share one width, derived from the longest document.
      int docLenBits = BitBuffer.flLog2(maxDocLen + 1) + 1;
      postingsStream.writeInt(docLenBits);
      // Lengths are written for ids 1 to docSeq.
      BitBuffer cDocLen = new BitBuffer(docSeq * docLenBits);
      for (int i=1; i<=docSeq; i++)
        cDocLen.directEncode(docLens[i], docLenBits);
      cDocLen.write(postingsStream);
      cDocLen = null;
      // Entries are written in sorted order and renumbered from 1. idMap maps each old id to its new
      // one for the taxonomy dump.
      Util.sort(dict.map.values().toArray(entries));
      // DataOutputStream.size() counts the bytes written so far, so postOff is an absolute byte
      // offset in the postings file.
      long postOff = postingsStream.size();
      maxPostOff = postOff;
      // Write all the concept info entries to the postings stream and
      // renumber them in sorted order.
      for (int i=0; i<entries.length; i++) {
        ConceptInfo ci = entries[i];
        // Terms without postings get zero documents and offset 0.
        if (ci.postEntry != null) {
          ci.postOff = postOff;
          ci.postEntry.finish();
          ci.nDocs = ci.postEntry.getNDocs();
          // postOff advances by getNBytes, so later offsets are right only if write emits exactly
          // that many bytes.
          postOff += ci.postEntry.getNBytes();
          ci.postEntry.write(postingsStream);
          // Cleared after writing, so add() would allocate a fresh entry.
          ci.postEntry = null;
        }
        else {
          ci.nDocs = 0;
          ci.postOff = 0;
        }
        // idMap assumes old ids lie within 1..map.size().
        idMap[ci.id] = i + 1;
        ci.id = i + 1;
      }
      // maxPostOff marks the end of the postings data and is passed to the dictionary.
      maxPostOff = postOff;
      // A close failure ends the dump, since the postings file may be incomplete.
      postingsStream.close();
    }
    catch (IOException ioe) {
      log.error(logTag, 1, "Error writing postings file:\n " + postingsFile);
      try {
        postingsStream.close();
      }
      catch (IOException cioe) {
        // Nothing can be done about this!
      }
      throw ioe;
    }
    // Dump the dictionary to <dictFile>.
    try {
      dict.dump(dictFile, entries, docSeq, maxPostOff);
      // The dictionary is reset only after a successful dump.
      dict.reset();
    }
    catch (IOException ioe) {
      log.error(logTag, 1, "Error dumping dictionary:\n " + dictFile);
      throw ioe;
    }
    // Dump the field store to <fieldsFile>.
    try {
      // docSeq is the highest internal id, so the field store covers every document of this
      // partition.
      fields.dump(fieldsFile, docSeq);
      fields.reset();
    }
    catch (IOException ioe) {
      log.error(logTag, 1, "Unable to dump field store:\n " + fieldsFile);
      throw ioe;
    }
    // Dump the taxonomy for this partition number.
    if (tax != null)
      tax.dump(partNumber, idMap, null);
    // Dump delete docs list.
    if (nDeleted > 0) {
      RandomAccessFile delStream =
        new RandomAccessFile(manager.makeDeletedDocsFile(partNumber), "rw");
      // The deleted documents file holds the count, then the bitmap of deleted internal ids.
      try {
        delStream.writeInt(nDeleted);
        del.write(delStream);
        delStream.getFD().sync();
      }
      finally {
        delStream.close();
      }
      del.clear();
    }
    // Counters are reset for the next partition only after all files are written.
    nDeleted = 0;
    nEntries = 0;
    N = 0;
    docSeq = 0;
    bytesProcessed = 0;
    postBits = 0;
    entries = null;
    log.log(logTag, 2, "Finished dumping: " + partNumber + " " + manager.indexDir + " " + 
            (float)(System.currentTimeMillis() - startTime) / 1000.0);
    // The manager receives the collected external keys before they are cleared.
    manager.addNewPartition(partNumber, keys);
    keys.clear();
    return partNumber;
  }

  /**
   *  Get the number of bits in use by the existing posting
   *  file entries and the dictionary.
   */
  protected long bitsInUse() {
    // This is an estimate: posting bits, field store bits, 16 bits per dictionary string
    // character, and 4096 + 64 bits per term. For example, 1000 terms with 8000 characters add
    // 128000 + 4160000 bits.
    long ret = postBits + fields.bitsInUse() +
               (((long)dict.totalStringLen) << 4) +
               (((long)dict.map.size()) << 12) +
               (((long)dict.map.size()) << 6);
    if (tax != null)
      ret += tax.bitsInUse();
    return ret;
  }

  protected MemoryDictionary dict;

  protected MemoryTaxonomy tax;

  /**
   *  The field store.
   */
  protected MemoryFieldStore fields;

  /**
   *  The number of bits of the posting that has been filled.
   */
  protected int postBits;

  protected int bytesProcessed;

  /**
   * Document sequence number, word count of the current document and
   * the lengths of all documents.
   */
  protected int docSeq;
  protected int nWords;
  protected int [] docLens;
  protected int maxDocLen;

  /**
   *  Should case variants be added to the dictionary for the current
   *  words? Cleared inside untokenized fields.
   */
  protected boolean addCaseVariants;

  /**
   *  How deeply nested is the current field level?
   */
  protected int fieldDepth;

  protected int nDeleted;

  protected ArrayList keys;
  protected BitBuffer del;

  protected NovaLog log = NovaLog.getNovaLog();
  protected static String logTag = "MP";
  public static String docKeyFieldName = "dockey";
}
