package lanvenia.indexer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import lanvenia.retrieval.QueryElement;
import lanvenia.util.ArrayTokenizer;
import lanvenia.util.BitBuffer;
import lanvenia.util.CACont;
import lanvenia.util.Util;

/**Stores and iterates over variable-length fields in all documents.<p>
 * 
 * A character buffer holds all the stored field data.<p>
 * 
 * A small integer buffer holds document IDs
 *
 */
public class VarSavedField extends SavedField
    {
      //-----------------------------------------------------------------------
      // data specific to on-disk data.

      /**Max field length*/
      protected int fieldWidth;

      /** Z: Character encoder. This object contains all the field text */
      protected BitBuffer charEnc;

      /** Z: enc Stores field position (32-bit) and length (lenBits) */
      protected BitBuffer enc;

      /**Optional bulk collection of field data.*/
      protected char[][] loadedData;

      /**Position of bigram data on disk*/
      protected long bigramPos;
    
      /**In-memory bigram builder*/
      protected MemoryBiGramTable bigrams;
    
      /**Inverted index for variable length fields*/
      protected DiskBiGramTable dBigrams;
    

      //-----------------------------------------------------------------------
      // data specific to in-memory fields

      protected BitBuffer writeBlock;

      protected int[] fieldPos;

      /** U: posBits Stores the number of bits devoted to each field position */
      protected int posBits;

      protected int[] lens;

      /** U: lenBits Stores the number of bits devoted to each field len */
      protected int lenBits;

      /** Z: lastDoc Stores the highest document ID contained in the block */
      protected int[] lastDoc;
      

      /**Tool that creates a variable-length field.*/
      public VarSavedField(FieldInfo info)
      {
        super(info);
        // Starts at -1 so the first new document lands at index 0.
        nDocs = -1;
        charEnc = new BitBuffer(1024);
	// fieldPos and lens run parallel to docIDs and are grown together with it.
	fieldPos = new int[docIDs.length];
	lens = new int[docIDs.length];
	fieldWidth = 0;
	currDoc = 0;
	bigrams = new MemoryBiGramTable();
      }

      /**Constructor used by persistent storage.*/
      public VarSavedField(RandomAccessFile in) throws IOException
      {
	data = in;
	//do lazy creation of dBigrams.
	dBigrams = null;
	// The bigram table comes first in the field's data. Only its position is kept here, and it is
	// loaded on first use.
	bigramPos = data.getFilePointer();
	DiskBiGramTable.skip(data);
	nDocs = data.readInt();
	fieldWidth = data.readInt();
	posBits = data.readInt();
	lenBits = data.readInt();
	// Chunk table: a count, then one (offset, lastDoc) pair per chunk.
	long offsetPos = data.readLong();
	data.seek(offsetPos);
	nChunks = data.readInt();
	offsets = new long[nChunks];
	lastDoc = new int[nChunks];
	for(int i = 0; i < nChunks; i++){
	  offsets[i] = data.readLong();
	  lastDoc[i] = data.readInt();
	}
      
	enc = new BitBuffer(4);
	charEnc = new BitBuffer(4);
	// -1 makes the first read load a chunk.
	currChunk = -1;
      }

      /**Loads (if not already loaded) the bigram inverted index*/
      protected DiskBiGramTable loadBigrams() throws IOException
      {
	if(dBigrams != null) return dBigrams;
	synchronized(data){
	  // Checked again under the lock. This method does not store the table; iterator() assigns the
	  // result to dBigrams.
	  if(dBigrams != null) return dBigrams;
	  data.seek(bigramPos);
	  return new DiskBiGramTable(data);
	}
      }

      public int getType(){
	  return FieldInfo.VARCHAR;
      }
      
      /**Returns an approximation of the total size of the stored values*/
      public int bitsInUse()
      {
	//# chars*bits/char + # fields * bits/field
	return charEnc.length() + nDocs * 96;
      }

      /**
       * Adds field information
       */
      public void addData(int doc, String data)
      {
        //Start new document...
        if(doc != currDoc){ 
          //flush old document...
          if((nDocs >= 0) && (lens[nDocs] > fieldWidth)){
            fieldWidth = lens[nDocs];
          }
          nDocs += 1;
          ensureCapacity(nDocs + 1);
	  if(docIDs.length != fieldPos.length){
	    fieldPos = Util.expandInt(fieldPos, docIDs.length);
	    lens = Util.expandInt(lens, docIDs.length);
	  }
	  docIDs[nDocs] = doc;
	  // This is a character offset into charEnc, taken before this document's text is appended.
	  fieldPos[nDocs] = charEnc.length()/8;
        }
	
	// currDoc still holds the previous document here, so this runs only when the same document
	// gets another value. The delimiter counts as one character in lens.
	if(currDoc == doc){
	  //flush mvDelim
	  BitBuffer.encodeChars(mvDelimArray, 0, 1, charEnc);
	  lens[nDocs]++;
	}

	if(data.length() > 0){
	  char[] da = data.toCharArray(); 
	  bigrams.add(da, 0, da.length, doc);
	  lens[nDocs] += BitBuffer.encodeChars(da, 0, da.length, charEnc);
	}

        currDoc = doc;
      }

      /**
       * Converts array and char buffer into file representation in file
       */
      public void write(int maxID, RandomAccessFile out) 
	throws IOException
      {
	//for each chunk: offset and lastDoc
	ArrayList wOffsets = new ArrayList();
	ArrayList wLD = new ArrayList();
	
	//flush last document
	if((nDocs >= 0) && (lens[nDocs] > fieldWidth)){
	  fieldWidth = lens[nDocs];
	}
        nDocs += 1;
	//dump out the bigram data.
	int bgBits = bigrams.write(out);
	log.debug(logTag, 10, field + " bigram bits: " + bgBits);

	BitBuffer wEnc = new BitBuffer();
	enc = new BitBuffer();
	posBits = 32;
	//position and len data may be of zero length.
	if(charEnc.length() == 0){
	  // Any nonzero width works when no text was stored, since every length is 0.
	  lenBits = 8;
	}
	else{
	  // For example, fieldWidth 300 gives flLog2 8 and lenBits 9, which is enough for any stored
	  // length.
	  lenBits = BitBuffer.flLog2(fieldWidth) + 1;
	}

	int i, j;

	out.writeInt(maxID);//max docID
	out.writeInt(fieldWidth); //max field length
	out.writeInt(posBits); //number of bits for offset
	out.writeInt(lenBits); //number of bits for length.
	long offsetPos = out.getFilePointer();
	// Back-patched below once the chunk table position is known. The reading constructor seeks to
	// this value.
	out.writeLong(0);//placeholder for offset position.

	/*Write each chunk, followed by an array of integers*/
	int chunkPos = 0;
	int currID = 0;
	for(i = 0; i < nDocs; i++){
	  //IF CHUNK OVERFLOW, flush, reset chunkpos, record values.
	  if(enc.length() + wEnc.length() >= nBits){
	    wOffsets.add(new Long(out.getFilePointer()));
	    wLD.add(new Integer(currID));
	    // The entry table is written before the characters, the same order the reader loads them
	    // in.
	    enc.write(out);
	    wEnc.write(out);
	    enc.clear();
	    wEnc.clear();
	    // Positions are relative to the chunk's own character data, so they restart at 0 in each
	    // chunk.
	    chunkPos = 0;
	  }

	  //Determine expansion bounds.
	  int begin;
	  if(i == 0){
	    begin = 1;
	  }
	  else{
	    // IDs between stored documents get (0, 0) entries. Each chunk then holds one entry per ID
	    // with no gaps, which the reader relies on.
	    begin = docIDs[i-1]+1;
	  }
	  //Expand default blocks
	  for(j = begin; j < docIDs[i]; j++){
	    //do  the default block expansion when we are writing to disk.
	    enc.directEncode(0, posBits);
	    enc.directEncode(0, lenBits);
	    currID++;

	    //IF CHUNK OVERFLOW, flush, reset chunkpos, record values.
	    if(enc.length() + wEnc.length() >= nBits){
	      wOffsets.add(new Long(out.getFilePointer()));
	      wLD.add(new Integer(currID));
	      enc.write(out);
	      wEnc.write(out);
	      enc.clear();
	      wEnc.clear();
	      chunkPos = 0;
	    }

	  }

	  //Write data to temporary array.
	  enc.directEncode(chunkPos, posBits);
	  enc.directEncode(lens[i], lenBits);
	  currID++;
	  // Characters are taken from charEnc in document order, so documents must be written in the
	  // order they were added.
	  char[] foo = charEnc.decodeChars(lens[i]);
	  BitBuffer.encodeChars(foo, 0, foo.length, wEnc);
	  chunkPos += lens[i];
	}

	//Expand tail
	nDocs--;
	// nDocs now indexes the last stored document. IDs after it up to maxID are padded with empty
	// entries.
	if(docIDs[nDocs] != maxID){
	  for(j = (docIDs[nDocs]+1); j <= maxID; j++){
	    enc.directEncode(0, posBits);
	    enc.directEncode(0, lenBits);
	  }
	}
	
	if(enc.length() > 0){
	  wOffsets.add(new Long(out.getFilePointer()));
	  // The last chunk always ends at maxID, so any ID up to maxID finds a chunk.
	  wLD.add(new Integer(maxID));
	  enc.write(out);
	  wEnc.write(out);
	}

	/*Write data offsets */
	long currPos = out.getFilePointer();
	out.seek(offsetPos);
	out.writeLong(currPos);
	out.seek(currPos);
	out.writeInt(wOffsets.size());
	for(i = 0; i < wOffsets.size(); i++){
	  out.writeLong(((Long)(wOffsets.get(i))).longValue());
	  out.writeInt(((Integer)(wLD.get(i))).intValue());
	}
      }

      /**
       * Gets saved data : probably inefficient
       */
      public Object getSavedData(int docID) throws IOException
      {
	CACont temp = new CACont();
	getSavedData(docID, temp, true);
	// Delimiters between values come back as '\n'. getRawSavedData leaves them unchanged.
	return new String(temp.a, 0, temp.len);
      }

      public Object getRawSavedData(int docID) throws IOException
      {
	CACont temp = new CACont();
	getSavedData(docID, temp, false);
	return Util.getExact(temp.a, temp.len);
      }    

      protected void getSavedData(int docID, CACont ret, boolean map) 
	throws IOException
      {
	//Test to see if on-heap.
	if(fullyLoaded){
	  char[] stored = loadedData[docID];
	  if(stored != null){
	    //keep the cached copy unmapped
	    ret.a = stored.clone();
	    ret.len = stored.length;
	    if(map){
	      for(int i = 0; i < ret.a.length; i++){
		if(ret.a[i] == mvDelim)
		  ret.a[i] = '\n';
	      }
	    }
	    return;
	  }
	}

	int orig = docID;

	// Worked example: with lastDoc = {100, 250}, docID 120 falls in chunk 1 and becomes local ID
	// 20, which is entry 19.
	int chunk = 0;
	// Finds the first chunk whose lastDoc is at least docID. The docID must lie between 1 and the
	// largest lastDoc, or the scan runs past the array.
	while(docID > lastDoc[chunk])
	  chunk++;
	if(chunk > 0) 
	  docID -= lastDoc[chunk-1];
	docID--; //docIDs are indexed from one, arrays from zero

	// enc, charEnc and currChunk are shared by all readers, so the chunk load and the decode must
	// happen under the same lock.
	synchronized(data){
	  if(chunk != currChunk){
	    data.seek(offsets[chunk]);
	    enc.read(data);
	    charEnc.read(data);
	    currChunk = chunk;
	  }
	  // Every entry has the same width, so entries are addressed directly. With posBits 32 and
	  // lenBits 9, entry 19 starts at bit 19 * 41 = 779.
	  enc.seek(docID * (posBits + lenBits));
	  int pos = enc.directDecode(posBits);
	  int len = enc.directDecode(lenBits);
	  // Gap entries and empty fields are stored as (0, 0) and read no character data.
	  if(len == 0){
	    ret.ensureCapacity(len);
	    ret.len = 0;
	    return;
	  }

	  // Positions and lengths count 8-bit characters, so the bit offset is pos * 8.
	  charEnc.seek(pos*8);
	  charEnc.decodeChars(len, ret);
	  //copy into memory.
	  if(fullyLoaded){
	    // The unmapped characters are cached; mapping happens after the copy.
	    char[] stored = new char[len];
	    System.arraycopy(ret.a, 0, stored, 0, ret.len);
	    loadedData[orig] = stored;
	  }

	  if(map){
	    for(int i = 0; i < ret.len; i++){
	      if(ret.a[i] == mvDelim)
		ret.a[i] = '\n';
	    }
	  }
	}
      }

      protected void loadFully() throws IOException
      {
	if(fullyLoaded) return;

	// Sized nDocs + 1 because IDs start at 1. Entries fill lazily in getSavedData.
	loadedData = new char[nDocs+1][];
	fullyLoaded = true;
      }
    
      /**
       * Not supported for variable-length fields; always returns 0.
       */
      public int getID(Object v) throws IOException
      {
	return 0;
      }

      /*Special merge routine for VarSavedField (requires awarness of the
	documents being deleted*/
      protected void merge(ArrayList l, int[][] docIDMaps, int[] nUndel, 
			int newMax, RandomAccessFile out) 
	throws IOException
      {
	BitBuffer enc;
	BitBuffer charEnc;
	int posBits;
	int lenBits;
	int fieldWidth;

        enc = new BitBuffer(1024);
	charEnc = new BitBuffer(1024);
	posBits = 32;
	// Starts at MIN_VALUE so the max over the non-null sources decides the width.
	lenBits = Integer.MIN_VALUE;
	fieldWidth = Integer.MIN_VALUE;

	//Need a different chunk iteration strategy because byte positions
	//vary between chunks but we still need to recompute the positions.
	int[] incr = new int[l.size()];
	DiskBiGramTable[] tables = new DiskBiGramTable[l.size()];

	//for each chunk: offset and lastDoc
	ArrayList wOffsets = new ArrayList();
	ArrayList wLD = new ArrayList();
	
	for(int i = 0; i < l.size(); i++){
	  VarSavedField curr = (VarSavedField)(l.get(i));
	  if(curr != null){
	    fieldWidth = Math.max(fieldWidth, curr.fieldWidth);
	    // The widest source lenBits is used, so every copied length fits in the merged entries.
	    lenBits = Math.max(lenBits, curr.lenBits);
	    tables[i] = curr.loadBigrams();
	  }
	  // Sources, ID maps and undeleted counts are all indexed by the same position i.
	  incr[i] = nUndel[i];
	}

	//merge bigrams of all the fields
	DiskBiGramTable.merge(tables, docIDMaps, incr, out);
	//end this data.
	for(int i = 0; i < tables.length; i++){
	  tables[i] = null;
	}

	//write information specific to the field.
	out.writeInt(newMax);//max docID
	out.writeInt(fieldWidth); //max field length
	out.writeInt(posBits); //number of bits for offset
	out.writeInt(lenBits); //number of bits for length

	long offsetPos = out.getFilePointer();
	out.writeLong(0);//placeholder for offset position.

	int chunkPos = 0;
	int newID = 0;
	int currID = 0;
	int nInChunk = 0;
	
	BitBuffer readEnc = null;
	BitBuffer readCharEnc = null;

	for(int i = 0; i < l.size(); i++){
	  VarSavedField curr = (VarSavedField)(l.get(i));
	  int[] idMap = docIDMaps[i];
	  // A null source contributes nUndel[i] empty entries, so new IDs stay aligned.
	  if(curr == null){
	    //expand the current field by the correct number of documents
	    for(int j = 0; j < nUndel[i]; j++){
	      enc.directEncode(0, posBits);
	      enc.directEncode(0, lenBits);
	      newID++;
	      nInChunk++;
	      if(enc.length() + charEnc.length() >= nBits){
		wOffsets.add(new Long(out.getFilePointer()));
		wLD.add(new Integer(newID));
		enc.write(out);
		charEnc.write(out);
		enc.clear();
		charEnc.clear();
		chunkPos = 0;
		nInChunk = 0;
	      }
	    }
	    continue;
	  }
	  currID = 0;
	  //go through each chunk looking for undeleted data.
	  for(int j = 0; j < curr.nChunks; j++){
	    synchronized(curr.data){
	      curr.data.seek(curr.offsets[j]);
	      // Each chunk is read into local buffers, so only the seek and read need the lock.
	      readEnc = new BitBuffer(curr.data);
	      readCharEnc = new BitBuffer(curr.data);
	    }
	    //transfer undeleted documents to destination.
	    while(currID < curr.lastDoc[j]){
	      //IF CHUNK OVERFLOW, flush, reset chunkpos, record values.
	      if(enc.length() + charEnc.length() >= nBits){
		wOffsets.add(new Long(out.getFilePointer()));
		wLD.add(new Integer(newID));
		enc.write(out);
		charEnc.write(out);
		enc.clear();
		charEnc.clear();
		chunkPos = 0;
		nInChunk = 0;
	      }

	      //no chunk overflow; the stored position is not needed.
	      readEnc.directDecode(curr.posBits);
	      // Source entries are decoded with the source lenBits and re-encoded with the merged
	      // lenBits.
	      int len = readEnc.directDecode(curr.lenBits);
	      currID++;

	      // An entry of 0 or less in the map marks a deleted document. Its characters are still
	      // skipped so readCharEnc stays aligned with the entries.
	      if((idMap != null) && (idMap[currID] <= 0)){
		if(len > 0)
		  readCharEnc.skip(len*8);
		continue;
	      }

	      if(len > 0){
	      // The document gets a new position in the output chunk, because chunk boundaries change
	      // in the merge.
	      enc.directEncode(chunkPos, posBits);
	      enc.directEncode(len, lenBits);
	      charEnc.copyNBitsFrom(readCharEnc, len*8);
	      chunkPos += len;
	      }
	      else{
		enc.directEncode(0, posBits);
		enc.directEncode(0, lenBits);
	      }
	      // newID counts output documents and becomes lastDoc when a chunk is flushed.
	      newID++;
	      nInChunk++;
	    }
	  }
	}

	//expand end by the num new
	if(enc.length() > 0){
	  wOffsets.add(new Long(out.getFilePointer()));
	  wLD.add(new Integer(newMax));
	  enc.write(out);
	  charEnc.write(out);
	}

	long currPos = out.getFilePointer();
	out.seek(offsetPos);
	out.writeLong(currPos);
	out.seek(currPos);
	out.writeInt(wOffsets.size());
	for(int i = 0; i < wOffsets.size(); i++){
	  out.writeLong(((Long)(wOffsets.get(i))).longValue());
	  out.writeInt(((Integer)(wLD.get(i))).intValue());
	}
      }

      public class VSFIterator implements PostingsIterator
      {
	//Data Pointers
	protected DiskPartition part;
	protected BitBuffer del;

	//Search controls
	
	protected CACont currVal = new CACont();
	protected ArrayTokenizer tok = new ArrayTokenizer();

	protected int operator;
	protected char[] value;
	//Exact match
	protected boolean caseInsensitive; 
	protected boolean done;
	protected boolean empty;
	protected int currDoc;
	protected int concept;
	
	//Bigram matching
	protected QueryElement complex;
	protected int[] candidates;
	protected int nCandidates;
	protected int candPos;
	
	/*constructor: accepts either a plain string value or a complex
	  query element.*/
	public VSFIterator(DiskPartition p, int op, Object v)
	{
	  part = p;
	  operator = op;
	  currDoc = 0;
	  candPos = 0;
	  done = false;
	  empty = false;
	  del = p.getDeletedDocumentsMap();
	  if(v instanceof QueryElement){
	    complex = remapElements((QueryElement)v);
	    candidates = (int[]) complex.body[0];
	    nCandidates = countCandidates(candidates);
	  }
	  else{
	    value = ((String)v).toCharArray();
	    // The clone keeps value unchanged whatever the case conversion does to its argument.
	    char[] junk = value.clone(); 
	    // Matching is case-insensitive only when the query is all lower case or all upper case.
	    // Mixed case compares exactly.
	    caseInsensitive = (Util.equalTo(Util.toLowerCase(junk), 0, junk.length, value, 0, value.length, false) || 
			       Util.equalTo(Util.toUpperCase(junk), 0, junk.length, value, 0, value.length, false));
	    candidates = getCandidates(operator, value);
	    nCandidates = countCandidates(candidates);
	    // The bigram index shows that no document can hold a non-empty value, so iteration ends at
	    // once.
	    if((nCandidates == 0) && (((String)v).length() != 0)){
	      done = true;
	    }	 
	  }
	  // Sorted order is required by binarySearch in findDoc and by next(). Nonpositive entries
	  // sort first and are skipped.
	  if(candidates != null)
	    Arrays.sort(candidates);
	}
	  
	public int getNCandidates(){return nCandidates;}
	public DiskPartition getPartition(){return part;}
	
	/**Checks to see if any of the tokens satisfy the query element*/
	protected boolean satisfies(CACont val)
	{
	  //Tokenize the value array
	  tok.reset(val.a, val.len, mvDelim);
	  // Each value of a multi-valued field is tested separately; one matching value is enough.
	  while(tok.next()){
	    if(satisfies(val.a, tok.b(), tok.e(), complex))
	      return true;
	  }
	  return false;
	}

	protected boolean satisfies(char[] val, int b, int e, QueryElement complex)
	{
	  if(complex == null)
	    return satisfies(val, b, e);
	  switch(complex.operator){
	  case 4: //conjunction
	    for(int i = 2; i < complex.body.length; i++)
	      if(!satisfies(val, b, e, (QueryElement)complex.body[i]))
		return false;
	    return true;
	  case 5: //disjunction
	    for(int i = 2; i < complex.body.length; i++)
	      if(satisfies(val, b, e, (QueryElement)complex.body[i]))
		return true;
	    return false;
	  default:
	    // A leaf copies its operator, value and case flag into the iterator before testing.
	    this.operator = complex.operator;
	    this.value = (char[]) complex.body[2];
	    this.caseInsensitive = (Boolean) complex.body[3];
	    return satisfies(val, b, e);
	  }
	}

	public boolean satisfies(char[] val, int b, int e)
	{
	  int cmp;

	  switch(operator){
	  case 29: //starts with
	    return Util.startsWith(val, b, e, value, 0, value.length, caseInsensitive);
	  case 30: //ends with
	    return Util.endsWith(val, b, e, value, 0, value.length, caseInsensitive);
	  case 36: //wildcard match
	    return Util.match(value, val, !caseInsensitive, b, e);
	  case 37: //contains
	    return Util.indexOf(val, b, e, value, 0, value.length, caseInsensitive) != -1;
	    //otherwise	
	  default:
	    //Handle comparison operators, 
	    if(caseInsensitive){
	      cmp = Util.compareArrayCI(val, b, e,
					value, 0, value.length); 
	    }
	    else{
	      cmp = Util.compareArray(val, b, e,
				      value, 0, value.length); 
	    }
	    //Comparison operators
	    if((cmp < 0) &&
	       ((operator == 31) || 
		(operator == 34) ||
		(operator == 43)))
	      return true;
	    // Taken together these accept: 31 only below, 32 only equal, 33 only above, 34 at or
	    // below, 35 at or above, 43 anything but equal.
	    if((cmp == 0) &&
	       ((operator == 32) || 
		(operator == 34) ||
		(operator == 35)))
	      return true;
	    if((cmp > 0) &&
	       ((operator == 35) || 
		(operator == 33) ||
		(operator == 43)))
	      return true;
	    return false;
	  }
	}
	
	protected QueryElement remapElements(QueryElement qe)
	{
	  int i;
	  QueryElement ret;
	  switch(qe.operator){
	  case 4:
	  case 5:
	    // Children move up by two so slots 0 and 1 can hold the candidates and their count.
	    ret = new QueryElement(qe.operator, qe.body.length+2);
	    for(i = 0; i < qe.body.length; i++)
	      ret.body[i+2] = remapElements((QueryElement)qe.body[i]); 
	    if(qe.operator == 4){
	      //compute candidates based on conjunction
	      for(i = 2; i < ret.body.length; i++){
		int nCand = ((Integer)((QueryElement)ret.body[i]).body[1]).intValue();
		// One child with no candidates makes the whole conjunction empty.
		if(nCand == 0){
		  ret.body[0] = new int[0];
		  ret.body[1] = new Integer(0);
		  return ret;
		}
	      }
	      //Compute intersection
	      int[] inter = null;
	      for(i = 2; i < ret.body.length; i++){
		int[] curr = (int[])(((QueryElement)ret.body[i]).body[0]);
		// A null child places no restriction and does not narrow the intersection. If every child
		// is null, the result stays unrestricted.
		if(inter == null) inter = curr;
		else if(curr != null){
		  inter = Util.intersect(inter, curr);
		  ((QueryElement)ret.body[i]).body[0] = null;
		}
	      }
	      ret.body[0] = inter; 
	      ret.body[1] = new Integer(countCandidates(inter));
	      return ret;
	    }
	    else{
	      //compute candidates based on disjunction
	      for(i = 2; i < ret.body.length; i++){
		int nCand = ((Integer)((QueryElement)ret.body[i]).body[1]).intValue();
		// One unrestricted child makes the whole disjunction unrestricted.
		if(nCand == Integer.MAX_VALUE){
		  ret.body[0] = null;
		  ret.body[1] = new Integer(Integer.MAX_VALUE);
		  return ret;
		}
	      }
	      //Compute union
	      int[] union = null;
	      for(i = 2; i < ret.body.length; i++){
		int[] curr = (int[])(((QueryElement)ret.body[i]).body[0]);
		if(union == null) union = curr;
		else if(curr != null){
		  union = Util.union(union, curr);
		  ((QueryElement)ret.body[i]).body[0] = null;
		}
	      }
	      ret.body[0] = union; 
	      ret.body[1] = new Integer(countCandidates(union));
	      return ret;
	    }
	    //otherwise, 
	  default:
	    //[0] -> (int[] candidates), null for unrestrictive predicates
	    //[1] -> number of candidates (Integer.MAX_VALUE if unrestricted,
	    //    0 for no candidates)
	    //[2] = field value characters
	    //[3] = case insensitive
	    ret = new QueryElement(qe.operator, 4);
	    char[] orig = ((String)qe.body[0]).toCharArray();
	    ret.body[2] = orig;
	    
	    char[] junk = orig.clone(); 
	    ret.body[3] = 
	      new Boolean((Util.equalTo(Util.toLowerCase(junk), 0, junk.length, 
					orig, 0, orig.length, false) || 
			   Util.equalTo(Util.toUpperCase(junk), 0, junk.length, 
					orig, 0, orig.length, false)));
	    
	    ret.body[0] = getCandidates(qe.operator, orig);
	    ret.body[1] = new Integer(countCandidates((int[])ret.body[0]));
	    return ret;
	  }
	}

	protected int[] getCandidates(int operator, char[] orig)
	{
	  int[] ret;
	  switch(operator){
	  case 30: //ends with
	    ret = dBigrams.getMatching(orig, false, true);
	    break;
	  case 29: //starts with
	    ret = dBigrams.getMatching(orig, true, false);
	    break;
	  case 37: //contains
	    ret = dBigrams.getMatching(orig, false, false);
	    break;
	  case 32:
	    // An empty equality value cannot be looked up by bigrams, so all documents are scanned.
	    if(orig.length == 0)
	      return null;
	    ret = dBigrams.getMatching(orig, true, true);
	    break;
	  case 36: //wildcard match
	    ret = dBigrams.getMatching(orig);
	    // A null result with a literal character present means no document can match. A pattern
	    // made only of '*' and '?' stays null and is checked against every document.
	    if((ret == null) && (orig.length > 0)){
	      for(int i = 0; i < orig.length; i++){
		char c = orig[i];
		if((c != '*') && (c != '?'))
		  return new int[0];//Empty bigram list (do not read data)
	      }
	    }
	    return ret;
	    //otherwise, no stopping condition.
	  default:
	    // Comparison operators get no candidates, so every document is scanned.
	    return null;
	  }
	  //Dont return null: it has a lot of OR's
	  if(ret == null)
	    ret = new int[0];
	  return ret;
	}
	
	protected int countCandidates(int[] cand)
	{
	  // Null means unrestricted.
	  if(cand == null) return Integer.MAX_VALUE;
	  if(cand.length == 0) return 0;
	  int n = 0;
	  for(int i = 0; i < cand.length; i++){
	    // Only positive IDs count as candidates.
	    if(cand[i] > 0) n++;
	  }
	  return n;
	}
	
	/**Advance to the next position*/
	public boolean next()
	{
	  if(done) return false;
	  if(candidates == null){
	    // Without candidates, IDs 1 to nDocs are tested in order. An IOException counts as no
	    // match.
	    while(currDoc < nDocs){
	      currDoc++;
	      if((del != null) && del.test(currDoc)) continue;
	      try{
		getSavedData(currDoc, currVal, false);
		if(satisfies(currVal))
		  return true;
	      }
	      catch(IOException ioe){}
	    }
	    return false;
	  }
	  else{
	    while(candPos < candidates.length){
	      currDoc = candidates[candPos++];
	      if(((del != null) && del.test(currDoc)) || currDoc <= 0) continue;
	      try{
		getSavedData(currDoc, currVal, false);
		if(satisfies(currVal))
		  return true;
	      }
	      catch(IOException ioe){}
	    }
	    return false;
	  }
	}
      
	public boolean findDoc(int d)
	{
	  if((del != null) && del.test(d)) return false;
	  if(candidates != null){
	    int pos = Arrays.binarySearch(candidates, d);
	    if(pos < 0){
	      // currDoc moves past d so callers see the iterator advanced.
	      currDoc = d+1;
	      return false;
	    }
	  }
	  
	  currDoc = d;
	  //Must validate the match against the stored value
	  try{
	    getSavedData(currDoc, currVal, false);
	    if(satisfies(currVal))
	      return true;
	    currDoc++;
	    return false;
	  }
	  catch(IOException ioe){return false;}
	}

	public int getDoc()
	{
	  return currDoc;
	}

	public float getWeight()
	{
	  return 1.0f;
	}

	public int getDocFreq()
	{
	  return 1;
	}

	public int[] getWords()
	{
	  throw new UnsupportedOperationException("Field iterators have no positions.");
	}

	public int[] getFieldCounts() throws UnsupportedOperationException
	{
	  throw new UnsupportedOperationException("Field iterators have no count data");
	}
	
	public int getNumFields() throws UnsupportedOperationException
	{
	  throw new UnsupportedOperationException("Field iterators have no count data");
	}
	
	public int[][] getFieldSEData() throws UnsupportedOperationException
	{
	  throw new UnsupportedOperationException("Field iterators have no start/end data");
	}

	public void reset()
	{
	  currDoc = 0;
	  candPos = 0;
	}
	
	public void setConcept(int c)
	{
	  concept = c;
	}
	
	public int getConcept()
	{
	  return concept;
	}
	
	public String toString() 
	{
	  StringBuffer b = new StringBuffer();
	  b.append("VSF: " + (value == null ? "null" : new String(value)) + " candidates:");
	  if(candidates != null){
	    for(int i = 0; i < candidates.length; i++)
	      b.append(" " + candidates[i]);
	  }
	  else{
	    b.append("null");
	  }
	  b.append(" " + currDoc);
	  return b.toString();
	}
      }

      protected void close()
      {
	enc = null;
	fieldPos = null;
	lastDoc = null;
	dBigrams = null;
	bigrams = null;
      }

      public PostingsIterator iterator(DiskPartition p, int op, Object value) 
      {
	try{
	  // getCandidates reads dBigrams, so it must be loaded before the iterator is built.
	  dBigrams = loadBigrams();
	}
	catch(IOException ioe){
	  return null;
	}
	
	if((value instanceof String) || (value instanceof QueryElement)){
	  return new VSFIterator(p, op, value);
	}
	
	return null;
      }

      /**
       * Separates the values of a multi-valued field inside one stored entry.
       */
      protected static char mvDelim = (char)0;
      protected static char[] mvDelimArray = {mvDelim};
      
      protected static int maxFieldWidth = 4096;//4k max

      /**Logging support*/
      protected static String logTag = "VSF";
    }
