package lanvenia.indexer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import lanvenia.util.BitBuffer;
import lanvenia.util.FileLockException;
import lanvenia.util.MetaFile;
import lanvenia.util.NovaLog;
import lanvenia.util.Stack;

/**
 *  The unstored fields for every document are serialized and stored in a
 *  BitBuffer object at the end of <code>endDocument()</code>.
 */
public class MemoryFieldStore extends FieldStore {

  /**
   *  Start a MemoryFieldStore with the given MetaFile.
   */
  public MemoryFieldStore(MetaFile f) {
    // Both arrays grow on demand: currDocFields is indexed by field id, and endDocument reads it
    // from slot 1 up. seData is indexed by document id.
    metaFile = f;
    fieldStack = new Stack();
    savedFields = new HashMap();
    currDocFields = new FieldData[16];
    seData = new BitBuffer[1024];
    currField = null;
    bIU = 0;
  }

  /**
   *  Get a field ID, creating a new field ID if <code>name</code> was not
   *  previously known.
   *  @param name The name of the field.
   *  @param type The field's sub-attribute type (1 to 5).
   *  @return The field id (starting at 1), or 0 if the meta file could not
   *  be accessed.
   */
  protected int getFieldID(String name, int type) {
    try {
      return metaFile.addField(name, type);
    }
    catch (IOException ioe) {
      log.error(logTag, 1, "Error accessing meta file: " + ioe);
      return 0;
    }
    catch (FileLockException fle) {
      log.error(logTag, 1, "Error locking meta file: " + fle);
      return 0;
    }
  }

  /**
   *  Get the field ID of the field called <code>name</code> from the
   *  meta file.
   *  @param name The name of the field.
   *  @return The field id (starting at 1).
   */
  public int getFieldID(String name) {
    return metaFile.getFieldID(name);
  }

  /**
   *  Get a field ID for the FieldInfo <code>f</code>, creating a new field ID
   *  if <code>f.name</code> was not previously known. <code>f.id</code> is set
   *  to the field ID. Out of range types are treated as type 5.
   *  @param f The field information.
   *  @return The field id (starting at 1).
   */
  public int getFieldID(FieldInfo f) {
    int type = f.subAttribute;
    // Sub-attribute types outside 1..5 are registered as type 5. For example, 0 or 7 both become
    // 5.
    if ((type <= 0) || (type >= 6))
      type = 5;
    f.id = getFieldID(f.name, type);
    return f.id;
  }

  /**
   *  Translate a field ID to a name.
   *  @return <code>null</code> if the ID is not recognized.
   */
  public String getFieldName(int id) {
    return metaFile.getFieldName(id);
  }

  /**
   *  Start a new document with identifier <code>docID</code>.
   */
  public void startDocument(int docID) {
    //  An open document is ended under its own id first.
    if (inDocument)
      endDocument();
    currDoc = docID;
    inDocument = true;
    shouldIndex = true;
  }

  /**
   *  Start a new field. The Field information <code>f</code> must have the
   *  name, attributes and sub-attribute set.
   *  The field id is looked up (or assigned) through the meta file and
   *  stored in <code>f.id</code>.
   *  @return The id of the field.
   */
  public int startField(FieldInfo f) {
    getFieldID(f);
    // Grow to f.id + 2 slots so f.id is a valid index. For example, id 16 on a 16-slot array gives
    // 18 slots.
    if (f.id >= currDocFields.length) {
      FieldData [] temp = new FieldData[f.id + 2];
      System.arraycopy(currDocFields, 0, temp, 0, currDocFields.length);
      currDocFields = temp;
    }
    // There is one FieldData per field id, shared by every occurrence of that field in a document.
    // endDocument resets it instead of discarding it.
    FieldData fd = currDocFields[f.id];
    if (fd == null) {
      fd = new FieldData(f.id);
      currDocFields[f.id] = fd;
    }
    //  Attribute bit 2: indexed, bit 4: saved.
    if ((f.attributes & FieldInfo.INDEXED) == 0)
      shouldIndex = false;
    else
      shouldIndex = true;
    // A saved field shares one SavedField per field id across all documents, created on the
    // field's first saved occurrence.
    if ((f.attributes & FieldInfo.SAVED) != 0) {
      Integer ID = new Integer(f.id);
      SavedField sf = (SavedField)savedFields.get(ID);
      if (sf == null) {
        sf = SavedField.getSavedField(f);
        savedFields.put(ID, sf);
      }
      currField = new FieldStackData(sf);
    }
    else
      currField = new FieldStackData(f);
    // The innermost open field is on top of the stack and is also held in currField.
    fieldStack.push(currField);
    return f.id;
  }

  /**
   *  Save <code>data</code> to the current field. <code>startField()</code>
   *  must have been called.
   */
  public void saveData(String data) {
    if (currField != null)
      currField.save(data);
  }

  /**
   *  Add an entry for ConceptInfo <code>ci</code> at word position <code>word</code>
   *  in the current field. <code>startField()</code> must have been called.
   */
  public void fieldData(ConceptInfo ci, int word) {
    if (currField != null)
      currField.add(ci, word);
  }

  /**
   *  End the current field. If the stack is empty nothing happens.
   */
  public void endField() {
    // With no open field, indexing is switched back on, so words outside any field are indexed.
    if (fieldStack.empty()) {
      shouldIndex = true;
      return;
    }
    // Flatten the stack.
    FieldStackData fsd = (FieldStackData)fieldStack.pop();
    // currField becomes the enclosing field. When it is null, empty() only tags postings and saves
    // data.
    currField = (FieldStackData)fieldStack.peek();
    fsd.empty(currField);
    // A word range is recorded only when the field's first word position is above 0. It goes into
    // this document's FieldData for the field id.
    if (fsd.fieldStart > 0)
      currDocFields[fsd.field.id].add(fsd.fieldStart, fsd.fieldEnd);
    // Indexing follows bit 2 of the enclosing field. With no enclosing field it is switched back
    // on.
    if ((currField != null) && ((currField.field.attributes & FieldInfo.INDEXED) == 0))
      shouldIndex = false;
    else
      shouldIndex = true;
  }

  /**
   *  End the current document. Any open fields are automatically closed.
   *  The unstored fields and the SE formatted unsaved field data is stored
   *  in a BitBuffer.
   */
  public void endDocument() {
    // Open fields are ended first, so their word ranges go into this document's data.
    while (! fieldStack.empty())
      endField();
    // seData grows by 1024 slots when currDoc falls past its end.
    if (currDoc >= seData.length) {
      BitBuffer [] temp = new BitBuffer[seData.length + 1024];
      System.arraycopy(seData, 0, temp, 0, seData.length);
      seData = temp;
    }
    currBuff = new BitBuffer(); //  Don't have an idea how big it should be.
    seData[currDoc] = currBuff;
    // Fields are counted in a separate pass because the count must be written before the per-field
    // records.
    nFields = 0;
    for (int i=1; i<currDocFields.length; i++) {
      FieldData fd = currDocFields[i];
      if ((fd != null) && (fd.nOccur > 0))
        nFields++;
    }
    // Gamma codes hold only positive integers, so the count is stored plus one. A document with no
    // fields is a single gamma-coded 1, which is also what dump writes for missing documents.
    bIU += currBuff.gammaEncode(nFields + 1);
    for (int i=1; i<currDocFields.length; i++) {
      FieldData fd = currDocFields[i];
      if ((fd != null) && (fd.nOccur > 0)) {
        // Each record is the gamma-coded field id, then the unary-coded occurrence count, then the
        // field's SE bits. The returned bit counts add to bIU.
        bIU += currBuff.gammaEncode(i);
        bIU += currBuff.unaryEncode(fd.nOccur);
        currBuff.append(fd.ses);
        bIU += fd.ses.length();
        // Resetting lets this FieldData be reused by the next document.
        fd.reset();
      }
    }
    shouldIndex = true;
    inDocument = false;
  }

  /**
   *  Dump the field store to the file <code>f</code>. The file is closed
   *  when done.
   *  @param f the file to write the field store to.
   *  @param maxID The biggest document ID to include.
   */
  public void dump(File f, int maxID) throws IOException {
    if (inDocument)
      endDocument();
    RandomAccessFile out = new RandomAccessFile(f, "rw");
    // Layout: header, maxID, two longs patched at the end, the SE blocks, the block offset table,
    // then the SavedField section.
    out.writeUTF(v11Header);
    out.writeInt(maxID);
    //  Write out all the SE formatted non SavedFields.
    //  Get the number of blocks, including the last partial block.
    int nBlocks = maxID / seBlockSize;
    if (maxID % seBlockSize > 0)
      nBlocks++;
    //  Keep track of where the field data is located.
    long blockOffsetPos = out.getFilePointer();
    out.writeLong(0); // All file offsets written as longs for simplicity
    out.writeLong(0);
    // One 64-bit file offset per block.
    BitBuffer blockOffsets = new BitBuffer(nBlocks * 64);
    // bo holds each document's bit offset within the current block, before the block header is
    // accounted for.
    int [] bo = new int[seBlockSize];
    BitBuffer block = new BitBuffer();
    int nInBlock = 0;
    int startDoc = 1;
    for (int i=1; i<=maxID; i++) {
      // A full block is flushed before document i is added, so i becomes the first document of the
      // next block.
      if ((nInBlock == seBlockSize)) {
        writeBlock(out, startDoc, nInBlock, bo, blockOffsets, block);
        nInBlock = 0;
        startDoc = i;
      }
      bo[nInBlock++] = block.length();
      // Documents that never reached endDocument get an empty record, so every id from 1 to maxID
      // has an entry.
      if (seData[i] == null) {
        seData[i] = new BitBuffer();
        //  Encode that i has no terms
        seData[i].gammaEncode(1);
      }
      block.append(seData[i]);
    }
    // Flush the final, possibly partial block.
    if (block.length() > 0)
      writeBlock(out, startDoc, nInBlock, bo, blockOffsets, block);
    // The block offset table follows the last block and is preceded by the block count and the
    // block size.
    long blockOffsetDataPos = out.getFilePointer();
    out.writeInt(nBlocks);
    out.writeInt(seBlockSize);
    blockOffsets.write(out);
    long currPos = out.getFilePointer();
    // Back-patch the two reserved longs, then return to the end of the file.
    out.seek(blockOffsetPos);
    out.writeLong(currPos);
    out.writeLong(blockOffsetDataPos);
    out.seek(currPos);
    //  Write SavedField count and positional data.
    SavedField [] sorted = new SavedField[savedFields.size()];
    // sorted has exactly the map's size, so toArray fills it in place. The sort therefore orders
    // sorted itself, by the natural ordering of SavedField.
    Arrays.sort(savedFields.values().toArray(sorted));
    out.writeInt(sorted.length);
    long offsetPos = out.getFilePointer();
    long [] offsets = new long[sorted.length];
    // Reserve a 16-byte entry per field (id, sub-attribute, offset). The entries are filled in
    // once each field's start position is known.
    for (int i=0; i<sorted.length; i++) {
      out.writeInt(0);
      out.writeInt(0);
      out.writeLong(0);
    }
    for (int i=0; i<sorted.length; i++) {
      // offsets[i] records where field i's data starts.
      offsets[i] = out.getFilePointer();
      sorted[i].write(maxID, out);
    }
    // Overwrite the reserved entries in the same sorted order.
    out.seek(offsetPos);
    for (int i=0; i<sorted.length; i++) {
      out.writeInt(sorted[i].field.id);
      out.writeInt(sorted[i].field.subAttribute);
      out.writeLong(offsets[i]);
    }
    // Force the data to disk before closing.
    out.getFD().sync();
    out.close();
  }

  /**
   *  Write a block plus header info.
   */
  protected static void writeBlock(RandomAccessFile out,
                                   int startDoc,
                                   int nInBlock,
                                   int [] bo,
                                   BitBuffer offsets,
                                   BitBuffer block) throws IOException {
    // The block's starting byte position is recorded before any part of the block is written.
    offsets.directEncode(out.getFilePointer(), 64);
    BitBuffer temp = new BitBuffer(block.length());
    temp.directEncode(startDoc, 32);
    temp.directEncode(nInBlock, 32);
    for (int j=0; j<nInBlock; j++)
      temp.directEncode(bo[j] + 32 * (nInBlock + 2), 32);
    temp.append(block);
    temp.write(out);
    // The shared block buffer is cleared for the next block.
    block.clear();
  }

  /**
   *  Clear the saved fields and the bit count, e.g. after a dump.
   */
  protected void reset() {
    savedFields.clear();
    currField = null;
    bIU = 0;
  }

  /**
   *  Return the number of (approximate) bits in use by this object.
   */
  protected long bitsInUse() {
    long nBits = 0;
    Iterator i = savedFields.values().iterator();
    while (i.hasNext())
      nBits += ((SavedField)i.next()).bitsInUse();
    // This is approximate: the saved field sizes plus the bits counted in endDocument.
    return (nBits + bIU);
  }

  /**
   *  A MemoryFieldStore generates internal classes that associate
   *  a FieldInfo with a corresponding SavedField subclass.
   */
  protected class FieldStackData {

    FieldInfo field;
    SavedField savedField;
    int fieldStart, fieldEnd; //  As word positions
    protected List terms;
    protected String fieldData;

    /**
     *  Create a new field stack data with a copy of FieldInfo <code>f</code>.
     */
    public FieldStackData(FieldInfo f) {
      field = (FieldInfo)f.clone();
      savedField = null;
      fieldData = null;
      terms = new LinkedList();
      fieldStart = -1;
      fieldEnd = -1;
    }

    /**
     *  Create a new field stack data with FieldInfo <code>f.field</code>.
     */
    public FieldStackData(SavedField f) {
      field = f.field;
      terms = new ArrayList();
      savedField = f;
      fieldStart = -1;
      fieldEnd = -1;
    }

    /**
     *  Store the data for the current document.
     */
    public void save(String data) {
      fieldData = data;
    }

    /**
     *  Add the term represented by <code>ci</code> to the current field.
     */
    public void add(ConceptInfo ci, int word) {
      // fieldStart keeps the first word position, and fieldEnd follows the latest one.
      if (fieldStart < 0)
        fieldStart = word;
      fieldEnd = word;
      terms.add(ci);
    }

    /**
     *  Once a field is ended, mark the postings of its terms with the
     *  field id, save the field data, and pass terms, word range and
     *  data on to <code>next</code>.
     *  @param next The FieldStackData to link to. If <code>next</code> is
     *  null this is assumed to be the last entry in the stack.
     */
    public void empty(FieldStackData next) {
      // Every term in this field is tagged with this field's id, including terms passed up from
      // nested fields.
      Iterator i = terms.iterator();
      while (i.hasNext())
        ((ConceptInfo)i.next()).postEntry.setField(field.id, 0, 0);
      // Only saved fields store data, under the current document id.
      if ((fieldData != null) && (savedField != null))
        savedField.addData(currDoc, fieldData);
      if (next != null) {
        // The enclosing field takes this start only if it has none yet, and takes this end when it
        // is above 0.
        if (next.fieldStart < 0)
          next.fieldStart = fieldStart;
        if (fieldEnd > 0)
          next.fieldEnd = fieldEnd;
        // The enclosing field's text comes first, with no separator. For example, "ab" then "cd"
        // gives "abcd".
        if (fieldData != null) {
          if (next.fieldData == null)
            next.fieldData = fieldData;
          else
            next.fieldData = next.fieldData + fieldData;
        }
        // Passing the terms up makes the enclosing field tag them again when it ends.
        next.terms.addAll(terms);
      }
    }
  }

  /**
   *  The stack of fields for the current document.
   */
  protected Stack fieldStack;

  /**
   *  The fields that are saved across multiple documents.
   *  Maps from field number (as Integer) to SavedField.
   */
  protected HashMap savedFields;

  /**
   *  Field data for the current document.
   */
  protected FieldData [] currDocFields;

  /**
   *  The current document number. Used as an index into
   *  <code>seData</code>.
   */
  protected int currDoc;

  /**
   *  The current field. Used to save the field.
   */
  protected FieldStackData currField;

  /**
   *  The gamma encoded SE data for every document.
   */
  protected BitBuffer [] seData;

  /**
   *  The current document data buffer.
   */
  protected BitBuffer currBuff;

  /**
   *  Is the current document open?
   */
  protected boolean inDocument;

  /**
   *  The number of unstored fields in the current document.
   */
  protected int nFields;

  /**
   *  Should the document be indexed or not? Copied from FieldInfo.
   */
  protected boolean shouldIndex;

  /**
   *  The block size used for SE files. This is used in dumping the
   *  field store.
   */
  protected static int seBlockSize = 256;

  /**
   *  The meta file holding the field names and types.
   */
  protected MetaFile metaFile;

  /**
   *  The number of field bits in use.
   */
  protected long bIU;

  protected static String logTag = "MFS";

  /**
   *  A test driver that fills a field store with random field data and
   *  dumps it. Format is
   *    x <number of elements> <fields per document> <default proportion> <field store file name>
   *  On the command line.
   */
  public static void main(String [] args) throws IOException, NumberFormatException {
    // Four arguments are read: document count, a fields multiplier, absence proportion, and file
    // name.
    if (args.length < 4) {
      System.out.println("Usage: java lanvenia.indexer.MemoryFieldStore <number of elements> <fields per document> <default proportion> <field store file name>");
      return;
    }
    NovaLog log = NovaLog.getNovaLog();
    log.setLevel(99);
    log.setStream(System.err);
    Random r = new Random();
    int n = Integer.parseInt(args[0]);
    int f = Integer.parseInt(args[1]);
    double p = Double.parseDouble(args[2]);
    char [] name = new char[1];
    MetaFile mf = new MetaFile(new File(args[3] + ".meta"));
    MemoryFieldStore store = new MemoryFieldStore(mf);
    // There are f fields for each of the five sub-attributes, which cycle from 1 to 5 by index.
    int nFields = f * 5;
    FieldInfo [] infos = new FieldInfo[nFields];
    for (int i=0; i<nFields; i++) {
      // Names are single characters starting at 'a'.
      name[0] = (char)('a' + i);
      int subAttr = i % 5 + 1;
      // Attributes 4 means saved but not indexed (bit 2 clear).
      FieldInfo fi = new FieldInfo(new String(name),
                                   4,
                                   subAttr);
      store.getFieldID(fi);
      if (subAttr == 4) {
        // The width ranges from 1 to 127.
        int fw = r.nextInt(127) + 1;  //  Here we just use one field length.
        fi.setFieldWidth(fw);
      }
      infos[i] = fi;
    }
    for (int i=1; i<=n; i++) {
      System.out.println("Document: " + i);
      store.startDocument(i);
      for (int j=0; j<infos.length; j++) {
        // Each field appears with probability 1 - p.
        if (r.nextDouble() > p) {
          store.startField(infos[j]);
          String storeData = null;
          String displayData = null;
          switch(infos[j].subAttribute) {
            case 1: //  integer
              Integer randi = new Integer(r.nextInt());
              storeData = randi.toString();
              displayData = storeData;
              break;
            case 2: //  float
              Float randf = new Float(r.nextFloat());
              storeData = randf.toString();
              displayData = storeData;
              break;
            case 3: //  date in seconds
              Integer randd = new Integer(r.nextInt());
              storeData = randd.toString();
              // Seconds are scaled to milliseconds for Date.
              displayData = new Date(1000L * randd.intValue()).toString();
              break;
            case 4: //  fixed width text
              char [] randc = new char[infos[j].fieldWidth];
              for (int k=0; k<randc.length; k++)
                randc[k] = (char)(r.nextInt(93) + '!');
              storeData = new String(randc);
              displayData = storeData;
              break;
            case 5: //  variable width text
              // The length ranges from 1 to maxFieldWidth - 1.
              int len = r.nextInt(VarSavedField.maxFieldWidth - 1) + 1;
              randc = new char[len];
              for (int k=0; k<randc.length; k++)
                randc[k] = (char)(r.nextInt(93) + '!');
              storeData = new String(randc);
              displayData = storeData;
              break;
          }
          store.saveData(storeData);
          store.endField();
          System.out.println(" field: " + infos[j].name + " (" + infos[j].id + ") " + displayData);
        }
        else {
          // Nothing reaches the store for an absent field; only a placeholder value is printed.
          String displayData = null;
          switch (infos[j].subAttribute) {
            case 1:
              displayData = "0";
              break;
            case 2:
              displayData = "0.0";
              break;
            case 3:
              displayData = new Date(0).toString();
              break;
            case 4:
            case 5:
              displayData = "";
              break;
          }
          System.out.println(" field: " + infos[j].name + " (" + infos[j].id + ") " + displayData);
        }
      }
    }
    // n is the highest document id, so every generated document is dumped.
    store.dump(new File(args[3]), n);
  }
}
