package lanvenia.indexer;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import lanvenia.util.BitBuffer;
import lanvenia.util.CACont;
import lanvenia.util.CharUtils;
import lanvenia.util.NovaLog;
import lanvenia.util.PairEntry;
import lanvenia.util.Util;

/** A dictionary of terms stored on disk. Terms are coded using "front-coding".
 		The terms are arranged in sorted order and grouped in groups of 4.
		The first term of each group is stored whole.
		For each successive term: the number of chars shared with the previous term (plus one) and
 			the rest of the chars of the term.
		A shared count of zero means the term differs from the previous term only
  		by an upper-cased first char.

		Disk format:
		header				UTF
		#entries			4
		#bits for nDocs and docIDs	4
		#bits for postings offset	4
		Term chars (+offsets)
			Terms			bit string
			Number of offsets	delta encoded
			Term offsets		gamma encoded differences
		nDocs				bit string
		postOff				bit string
		docIDs				bit string
*/


public abstract class DiskDictionary extends Dictionary {

	protected DiskDictionary(){}

	/**
	 * Loads the whole dictionary into memory. Sections are read in exactly the order close()
	 * writes them, so the two must change together.
	 */
	public DiskDictionary(File f, DiskPartition p, int type) throws IOException{
		file = f;
		dictType = type;
		part = p;
		dumping = false;
		long t = System.currentTimeMillis();
		dict = new RandomAccessFile( file, "r");
		String h = dict.readUTF(); //header
		if( !h.equals(header) ){
			log.error(logTag, 1, "Incorrect file for dictionary: " + file);
			dict.close();
			throw new IOException("Incorrect dictionary file");
		}
		nEntries = dict.readInt();
		nDocBits = dict.readInt();
		postOffBits = dict.readInt();

		int nBytes;
		BitBuffer cTerms = new BitBuffer(dict);
		log.log(logTag, 10, "Comp term bytes:  " + cTerms.length()/8 + " " + cTerms.length()/8f/1024f/1024f);

		terms = cTerms.decodeChars();
		nBytes = 0;
		if( terms != null )
			nBytes = terms.length*2; //convert from chars to bytes
		log.log(logTag, 10, "Term bytes:       " + nBytes + " " + (nBytes/1024f/1024f));
		BitBuffer cStarts = new BitBuffer(dict);
		// The count includes the end marker close() appends, so starts has nEntries + 1 entries
		// and starts[i+1] always exists for the last term.
		starts = new int[cStarts.deltaDecode()];
		int prevStart = 0;
		for(int i = 0; i < starts.length; i++)
		{
			// Subtracting one undoes the +1 close() adds before gamma coding.
			starts[i] = prevStart + cStarts.gammaDecode() - 1;
			prevStart = starts[i];
		}
		log.log(logTag, 10, "starts bytes:     " + starts.length*4 + " " + (starts.length*4f/1024f/1024f));
		nBytes += starts.length*4;
		nDocs = new BitBuffer(dict);
		postOff = new BitBuffer(dict);
		docIDs = new BitBuffer(dict);

		log.log(logTag, 10, "nDocs bytes:      " + nDocs.length()/8 + " " + (nDocs.length()/8f/1024f/1024f));
		log.log(logTag, 10, "postOff bytes:    " + postOff.length()/8 + " " + (postOff.length()/8f/1024f/1024f));
		log.log(logTag, 10, "docIDs bytes:     " + docIDs.length()/8 + " " + (docIDs.length()/8f/1024f/1024f));
		nBytes += (nDocs.length() + postOff.length() + docIDs.length())/8;
		log.log(logTag, 10, "Basic bytes:      " + nBytes + " " + (nBytes/1024f/1024f));
		// The derived class reads from the current file position, directly after docIDs, so its
		// data must follow those sections on disk.
		try {
			nBytes += init(dict); //call derived class init
			log.log(logTag, 10, "Dictionary bytes: " + nBytes + " " + (nBytes/1024f/1024f));
		} finally {
			// After this point every lookup works from memory and never touches the file.
			dict.close();
		}
		t = System.currentTimeMillis() - t;
		log.log(logTag, 10, "Dictionary load:  " + t + " ms");
	}

	/** Used for making a dumpable dictionary
	@param n The number of docs
	*/
	protected DiskDictionary(int n, File f) throws IOException{
		file = f;
		// Both nDocs and docIDs are written with this width.
		nDocBits = BitBuffer.flLog2(n) + 1;
		dumping = true;
		nDocs = new BitBuffer();
		docIDs = new BitBuffer();
		mergeTerms = new StringBuffer();
		mergeStarts = new ArrayList();
		mergePO = new ArrayList();
		maxPostOff = 0;
		nEntries = 0;
	}

	/** getter for Disk Dictionaries. Will create the proper type */
	public static DiskDictionary getDiskDictionary(int type, DiskPartition p, File f) throws IOException{
		switch(type)
		{
			case BIGRAM :
				return new BGDiskDictionary(f,p, type);
			case NO_WILD :
				return new NWDiskDictionary(f,p, type);
			case PARTIAL :
				return new PDiskDictionary(f,p, type);
		}
		return null;
	}

	/** Getter for a DiskDictionary used in dumping by a MemoryDictionary.
		Use the addTerm() method to add terms.
		@param n The number of docs
	*/
	public static DiskDictionary getDumpableDictionary(int type, File f, int n) throws IOException{
		switch(type)
		{
			case BIGRAM :
				return new BGDiskDictionary(n,f);
			case NO_WILD :
				return new NWDiskDictionary(n,f);
			case PARTIAL :
				return new PDiskDictionary(n,f);
		}
		return null;
	}

	/** Adds a term to a dictionary that is being dumped.
	@param ci The ConceptInfo object for the term. */
	public void addTerm(ConceptInfo ci) throws IOException{
		char[] curr = ci.name.toCharArray();
		int shared = 1;
		// Entries 0, 4, 8, ... head a group and are always stored whole with a count of 1.
		if( (nEntries % 4) != 0 ) //if not the first term in a group
		{
			// For example, "card" after "cat" shares 2 chars, so it is stored as the count 3
			// followed by "rd". "Cat" after "cat" is stored as the count 0 with no chars.
			shared = Util.findInitial(prevTerm, 0, prevTerm.length, curr, 0, curr.length);
			if( shared == 0 && initialCaseDiff(prevTerm, 0, prevTerm.length, curr, 0, curr.length) ){
				shared = 0;
			}
			else
				shared++;
		}

		// Each start points at the count char, not at the term text.
		mergeStarts.add(new Integer(mergeTerms.length()));
		mergeTerms.append( (char)shared );
		if( shared > 0 )
			mergeTerms.append( curr, shared - 1, curr.length - shared + 1);
		// Fixed-width fields let fillInfo seek straight to entry id at bit id * nDocBits.
		nDocs.directEncode(ci.nDocs, nDocBits);
		docIDs.directEncode( ci.docID, nDocBits);
		mergePO.add( new Long( ci.postOff) );
		maxPostOff = Math.max(ci.postOff, maxPostOff);

		prevTerm = curr;
		nEntries++;
	}

	/** Writes the dictionary to disk if dumping */
	public void close() throws IOException{
		if(dumping)
		{
			// Offsets are held until now because their width depends on the largest offset seen.
			postOffBits = BitBuffer.flLog2(maxPostOff) + 1;
			if( postOffBits > 32 )
				postOffBits = 32;

			// Write order must match the reading constructor: header, counts, widths, terms,
			// starts, nDocs, postOff, docIDs.
			dict = new RandomAccessFile(file, "rw");
			dict.writeUTF(header);
			dict.writeInt(nEntries);
			dict.writeInt(nDocBits);
			dict.writeInt(postOffBits);
			BitBuffer temp = new BitBuffer();
			terms = new char[mergeTerms.length()];
			mergeTerms.getChars(0, mergeTerms.length(), terms, 0);
			temp.encodeChars(terms);
			temp.write(dict);
			terms = null; //allow gc
			temp.clear();
			int curr = 0;
			mergeStarts.add(new Integer(mergeTerms.length())); // just for encoding
			temp.deltaEncode( (long) mergeStarts.size() );
			int prev = 0;
			curr = 0;
			// For starts 0, 4, 7 plus the end marker 10, the differences 0, 4, 3, 3 are written as
			// 1, 5, 4, 4. The first difference is always 0.
			for(Iterator i = mergeStarts.iterator(); i.hasNext(); prev = curr){
				curr = ((Integer)i.next()).intValue();
				temp.gammaEncode( (long) (curr - prev + 1) ); //1+ for offset by one encoding (no place for zero)
			}
			temp.write(dict);

			temp.clear();
			nDocs.write(dict);
			for( Iterator i = mergePO.iterator(); i.hasNext(); )
				temp.directEncode(((Long)i.next()).longValue(), postOffBits);
			temp.write(dict);
			docIDs.write(dict);
		}
	}

	public int size(){ return nEntries; }

	/** Returns the number of bits used to encode document frequency. This
		is also used to encoding doc ID's */
	public int getDocFreqBits(){ return nDocBits; }

	/** Returns the term corresponding to id, null if no term is associated with the id. */
	public char[] getTerm(int id){
		if( id <= 0 || id > nEntries || terms == null) return null;
		CACont term = new CACont(16);
		int len = getTermInternal(id, term);
		char temp[] = new char[len];
		System.arraycopy(term.a, 0, temp, 0, len);
		return temp;
	}

	/** Put the term corresponding to id into term (reallocating if necessary).
	@return The length of the term */
	protected int getTermInternal(int id, CACont term){
		//ids to offsets in array are one off because
		//the matching is done with negatives
		id--;
		int s = starts[id];
		int e = starts[id+1];
		// A count of 1 means the text is the whole term. Every group head has count 1, so the
		// recursion below goes back at most 3 entries.
		int shared = terms[s++]; //first char holds the shared count
		// The term is the previous term with an upper-cased first char, at the same length.
		if( shared == 0 ){
			if( term.len == 0 )
				getTermInternal(id, term); //get the previous one
			term.a[0] = CharUtils.toUpperCase[term.a[0]];
			return term.len;
		}
		// For count 3 and text "rd", the length is 2 + 2 = 4.
		int len = shared - 1 + (e - s);
		term.ensureCapacity(len);
		if( shared == 1 ){
			term.len = len;
			System.arraycopy(terms, s, term.a, 0, len);
			return len;
		}
		// After id--, id is the 1-based id of the previous entry. Loading it fills the shared
		// prefix before the new chars are copied over its tail.
		getTermInternal(id, term); //get the previous one
		System.arraycopy(terms,s,term.a,shared-1,e-s);
		term.len = len;
		return len;
	}


	/** Returns the id of an exact match of the string. If there is no exact match for
		the string, a value derived from the position the string would have in the
		dictionary is returned instead. */
	public int getID(String name){ return getID( name.toCharArray() ); }

	protected int getID(char[] name){
		return getID( name, 0, name.length, 0, nEntries - 1, false);
	}

	/** Version for internal use with start/end limits for search. */
	protected int getID(char[] name, int bo, int eo, int l, int u, boolean ignoreLength){
		// A match at position 5 gives id 6. No match with insertion position 5 gives -6 + 1 = -5.
		return searchFrontCoded(terms, starts, name, bo, eo, l, u, ignoreLength) + 1;
	}

	/** Exact matching for a term.
		Will fill in info in a ConceptInfo object.
		@param term The term to find.
		@return A ConceptInfo object or null if not found. */
	public ConceptInfo getInfo(String term){
		int id = getID(term);
		if( id <= 0 ) return null;
		ConceptInfo ret = new ConceptInfo(id);
		ret.name = term;
		fillInfo(ret);
		return ret;
	}

	public ConceptInfo getInfo(int id){
		if( id < 1 || id > nEntries )
			return null;
		ConceptInfo ret = new ConceptInfo(id);
		ret.name = new String(getTerm(id));
		fillInfo(ret);
		return ret;
	}

	/** Fill in various fields in a ConceptInfo given its id.
		The name field is not set by this method.
    */
	protected void fillInfo(ConceptInfo ci){
		int id = ci.id - 1;
		// The three buffers keep a read position. Seek and decode must happen together under one
		// lock, or concurrent callers would read each other's fields.
		synchronized(nDocs){
			// With nDocBits 17, the entry at index 3 starts at bit 51.
			nDocs.seek(id*nDocBits);
			ci.nDocs = nDocs.directDecode(nDocBits);
			postOff.seek(id*postOffBits);
			ci.postOff = postOff.directDecodeLong(postOffBits);
			docIDs.seek(id*nDocBits);
			ci.docID = docIDs.directDecode(nDocBits);
		}
	}

	/** Case insensitive exact matching of a term. First looks up the
	lower-cased term; if that fails, falls back to an exact match of the
	term itself. Otherwise collects the following terms that equal the
	lower-cased term when case is ignored.
	@return An array of ConceptInfo objects or null if not found. */
	public ConceptInfo[] getCaseInsensitive(String term, int maxTerms){
		String low = CharUtils.toLowerCase(term);
		int id = this.getID(low);
		// No lower-cased entry exists, so only the term as given can match.
		if(id <= 0){
			id = this.getID(term);
			if(id <= 0) return null;
			ConceptInfo result[] = new ConceptInfo[1];
			result[0] = new ConceptInfo(id);
			result[0].name = term;
			fillInfo(result[0]);
			return result;
		}
		ArrayList variants = new ArrayList();
		char[] lowc = low.toCharArray();
		CACont next = new CACont(16);
		getTermInternal(id, next); // get the first one
		// i is the 1-based id of the term in next. That also makes starts[i] the start of the
		// following entry, which is decoded on top of next.
		for(int i = id; i <= nEntries && next.len <= lowc.length &&
			0 == Util.compareArrayCI(lowc, 0, lowc.length, next.a, 0, next.len);){
			ConceptInfo ret = new ConceptInfo(i);
			ret.name = new String(next.a, 0, next.len);
			fillInfo(ret);
			variants.add(ret);
			if(maxTerms > 0 && variants.size() >= maxTerms) break;
			// The last entry has no following entry to decode.
			if( i < nEntries )
			{
				int s = starts[i];
				int e = starts[i+1];
				int shared = terms[s++];
				// This decoding only works because next still holds the preceding term.
				if( shared == 0 )
					next.a[0] = CharUtils.toUpperCase[next.a[0]];
				else{
					int len = e - s + shared - 1;
					next.ensureCapacity(len);
					System.arraycopy(terms, s, next.a, shared - 1, e-s);
					next.len = len;
				}
			}
			i++;
		}

		ConceptInfo[] result = new ConceptInfo[variants.size()];
		return (ConceptInfo[]) variants.toArray(result);
	}

	/**
	Match according to a stemming of the term that is mostly
	at the front. Right now use length/2 for the stem position.
	Finds the first term starting with the stem and collects the
	following terms whose stem match score reaches matchCutOff.
	@return The matching terms, or null if there are none */
	public ConceptInfo[] getStemMatches(String term, int minLen, float matchCutOff, int maxTerms){
		int len = term.length();
		// Terms shorter than minLen are matched exactly only.
		if( len < minLen )
		{
			ConceptInfo ci = getInfo(term);
			if(ci != null ){
				ConceptInfo[] ret = new ConceptInfo[1];
				ret[0] = ci;
				return ret;
			}
			return null;
		}
		ArrayList variants = new ArrayList();
		// For "running", stemPos is 3, so the stem is "run".
		int stemPos = len/2;
		char[] t = CharUtils.toLowerCase(term).toCharArray();
		// ignoreLength lets a longer dictionary term match on the stem prefix alone.
		int currID = getID(t, 0, stemPos, 0, nEntries - 1, true);
		int prevID = 0;
		if( currID <= 0 ){
			ConceptInfo ci = getInfo(term);
			if(ci != null ){
				ConceptInfo[] ret = new ConceptInfo[1];
				ret[0] = ci;
				return ret;
			}
			return null;
		}
		// The search may land on any entry with the stem, so it keeps searching below the last hit
		// until it finds no earlier one or the same one again.
		while( currID > 0 && currID != prevID ){ //to catch equality
			prevID = currID;
			// currID - 1 is the index of the hit, so currID - 2 is the last index before it.
			currID = getID(t, 0, stemPos, 0, currID - 2, true);
		}
		CACont candidate = new CACont(16);
		getTermInternal(prevID, candidate);
		char[] tcs = term.toCharArray();
		for(int i = prevID; i <= nEntries; i++){
			double matchScore = Util.matchStem(candidate.a,0,candidate.len,tcs,0,tcs.length);
			if( matchScore >= matchCutOff ){
				ConceptInfo ci = new ConceptInfo(i);
				ci.name = new String(candidate.a, 0, candidate.len);
				fillInfo(ci);
				variants.add(ci);
				if(maxTerms > 0 && variants.size() >= maxTerms) break;
			}
			// Sorted order keeps terms with the same stem prefix together, so the first differing
			// term ends the scan.
			if(0 != Util.compareArrayCI(tcs, 0, stemPos, candidate.a, 0, stemPos))
				break;
			if( i == nEntries )
				break;
			// i is the 1-based id of candidate, so starts[i] is the following entry.
			int s = starts[i];
			int e = starts[i+1];
			int shared = terms[s++];
			if( shared == 0 )
				candidate.a[0] = CharUtils.toUpperCase[candidate.a[0]];
			else{
				int tlen = e - s + shared - 1;
				candidate.ensureCapacity(tlen);
				System.arraycopy(terms, s, candidate.a, shared - 1, e-s);
				candidate.len = tlen;
			}
		}
		if( variants.size() > 0 )
		{
			ConceptInfo result[] = new ConceptInfo[variants.size()];
			return (ConceptInfo[]) variants.toArray(result);
		}
		return null;
	}

	/** Finds all bigram terms (i.e. 2 characters) that start with
	the given unigram term. (used by BGDiskDictionary) */
	public ConceptInfo[] getBigramTerms(char bgc, int maxTerms){
		//use a one char array to search with
		char[] unigram = new char[1];
		unigram[0] = bgc;
		int id = getID(unigram);
		//if the unigram isn't in the dictionary, get the closest location
		if( id <= 0 ){
			id = -id + 1;
			if( id > nEntries )
				return null;
		}
		List variants = new ArrayList();
		CACont next = new CACont(16);
		getTermInternal(id, next); // get the first one
		// Bigrams follow their unigram in sorted order. The scan stops at the first term that does
		// not start with bgc or is longer than two chars.
		for(int i = id; i <= nEntries && next.a[0] == bgc && next.len <= 2;){
			ConceptInfo ret = new ConceptInfo(i);
			ret.name = new String(next.a, 0, next.len);
			fillInfo(ret);
			variants.add(ret);
			if(maxTerms > 0 && variants.size() >= maxTerms) break;
			if( i < nEntries )
			{
				int s = starts[i];
				int e = starts[i+1];
				int shared = terms[s++];
				if( shared == 0 )
					next.a[0] = CharUtils.toUpperCase[next.a[0]];
				else{
					int len = e - s + shared - 1;
					next.ensureCapacity(len);
					System.arraycopy(terms, s, next.a, shared - 1, e-s);
					next.len = len;
				}
			}
			i++;
		}

		if( variants.size() > 0 )
		{
			ConceptInfo[] result = new ConceptInfo[variants.size()];
			return (ConceptInfo[]) variants.toArray(result);
		}
		return null;
	}

	public abstract ConceptInfo[] getMatching(String term, int maxTerms, long maxSearch);

	public void delete(){
		if( !file.delete() ){
			log.error(logTag, 1, "Unable to delete dictionary: " + file);
		}
	}

	/** Makes an iterator for an enumeration of the dictionary. Each
		call to next() will return a PairEntry whose key is the term as a String,
		and value is a ConceptInfo.*/
	public Iterator iterator(){ return new DictionaryIterator(); }

	class DictionaryIterator implements Iterator{

		DictionaryIterator(){ currTerm = new char[128]; }

		public boolean hasNext(){ return entryNum < nEntries; }
		public Object next(){
			if( entryNum >= nEntries )
				throw new NoSuchElementException();
			ConceptInfo ret = new ConceptInfo(entryNum+1);
			int s = starts[entryNum];
			int e = starts[entryNum+1];
			int shared = terms[s++];
			// currTerm and len still hold the previous term, which is valid only because entries
			// are visited strictly in order.
			if( shared == 0 )
				currTerm[0] = CharUtils.toUpperCase[currTerm[0]];
			else{
				shared--;
				len = shared + e - s;
				if( currTerm.length < len ) currTerm = Util.expandChar(currTerm, len);
				System.arraycopy(terms, s, currTerm, shared, e-s);
			}
			ret.name = new String(currTerm,0,len);
			fillInfo(ret);
			entryNum++;
			return new PairEntry(ret.name, ret);
		}
		public void remove(){ throw new UnsupportedOperationException(); }
		int entryNum;
		int len; //current length
		char currTerm[];
	}

	/**
	 * Search for a token in a front-coded array. This is not very neat
	 * since it also decodes the front-coded array while searching. It
	 * starts decoding as soon as the relevant group is found.
	 * @param terms The front-coded terms
	 * @param starts The offsets
	 * @param name The term to match against
	 * @param bo The begining offset of the term in name
	 * @param eo The end offset
	 * @param l The first entry to search
	 * @param u The last entry to search
	 * @param ignoreLength If true, ignore length differences in names
	 * @return If there is a match, a >= 0 position is returned. This
	 * 	equals the group the term is in * 4 + the position within the group.
	 *  If there is no match, -insPos - 1 is returned, where insPos is the
	 * 	place the name would be.
	 */
	protected static int searchFrontCoded(char []terms, int []starts, char []name,
		int bo, int eo, int l, int u, boolean ignoreLength){
		if( terms == null )
			return -1;
		int cmp = 0;
		int i = 0;
		int oi = 0;
		int s = 0;
		int e = 0;
		while( u >= l )
		{
			// Only the head of oi's group is compared, since heads are the only terms stored
			// whole.
			oi = (l+u)/2;
			//find the first term in the group
			i = oi-oi%4;
			// The +1 skips the count char, which is always 1 for a head.
			s = starts[i]+1; //skip first char
			e = starts[i+1];
			cmp = Util.caseCompareArray(name, bo, eo, terms, s, e, ignoreLength);
			if( cmp < 0 )
				u = oi - 1;
			else if( cmp > 0 )
				l = oi + 1;
			else
				return i;
		}
		//one group
		if( cmp < 0 ){
			if( i == 0 )
				//beginning of array
				return -1;
			i -= 4; //first term in previous group
			s = starts[i] + 1; // +1 to get past shared size
			e = starts[i+1];
		}
		int len = e - s;
		char currTerm[] = new char[len];
		System.arraycopy(terms, s, currTerm, 0, len);
		// The end marker in starts caps the last group at the real entries.
		int last = i + 4;
		if( last > (starts.length - 1) )
			last = starts.length-1;
		// The remaining group members are decoded one by one from currTerm, which holds the
		// previous term.
		for(i++; i < last; i++)
		{
			s = starts[i];
			e = starts[i+1];
			int shared = terms[s++];
			if( shared == 0 )
				currTerm[0] = CharUtils.toUpperCase[currTerm[0]];
			else{
				--shared; //for storage
				len = shared + (e - s);
				if( len > currTerm.length )
					currTerm = Util.expandChar(currTerm, len);
				System.arraycopy(terms,s,currTerm,shared,e-s);
			}
			cmp = Util.caseCompareArray(name, bo, eo, currTerm,0,len,ignoreLength);
			if(cmp == 0)
				return i;
			else if( cmp < 0 )
				return -i - 1;
		}
		// The name sorts after every term in the group, so it would be inserted after the group's
		// last entry.
		return -last-1;
	}

	/** Initialize the derived class of DiskDictionary.
		@return Number of bytes for total size. */
	protected abstract int init(DataInput in) throws IOException;

	/** Used in dumping to keep track of the previous term */
	protected char prevTerm[];

	/** Starting offsets for each term. */
	protected int starts[];

	/** The front-coded terms. */
	protected char terms[];

	/** Number of entries (terms) */
	protected int nEntries;

	/** The file the data for this dictionary is stored in. */
	protected File file;

	protected DiskPartition part;
	protected RandomAccessFile dict;
	protected boolean dumping;

	/** Temp collection of terms, starts, and postings offsets, used in dumping*/
	protected StringBuffer mergeTerms;
	protected ArrayList mergeStarts, mergePO;
	protected long maxPostOff;

	/** Number of bits used for a nDocs */
	protected int nDocBits;

	/** Number of bits used for a postOff */
	protected int postOffBits;

	/** The number of documents each term occurs in */
	protected BitBuffer nDocs;

	/** Offset of posting record for each term */
	protected BitBuffer postOff;

	/** The first docID for each term */
	protected BitBuffer docIDs;

	/** Common header string */
	protected static String header = MemoryDictionary.header;

	protected static NovaLog log = NovaLog.getNovaLog();
	protected static String logTag = "DD";
}
