/*
 * Keeps a term dictionary in one random-access file and supports two modes: the writing
 * constructor, addTerm and close build the file, and the reading constructor and query methods
 * read it. Terms are grouped into blocks of blockSize entries; inside a block every fourth term is
 * stored whole and the rest are front-coded against the term before. A table of each block's first
 * term and file offset is loaded lazily into a BlockCache, which binary-searches it and reads
 * whole blocks on demand. The bigram table for wildcard search is read after it, only when needed.
 * Queries go through initTerms or initWild first and return null or 0 once the dictionary is
 * closed.
 */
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

/** This class implements a (partially) on-disk dictionary. Only a block
 * cache and various headers are kept in memory, the rest is read from
 * disk. It caches individual term blocks from the dictionary.
 */

public class PDiskDictionary extends DiskDictionary
{
    /**
     * Opens an existing dictionary read-only and reads its fixed header; the term table and
     * bigrams are left for initTerms and initWild.
     */
    public PDiskDictionary(File f, DiskPartition p, int type)
       throws IOException
    {
	file = f;
        dictType = type;
        part = p;
	dict = new RandomAccessFile(file, "r");
	try {
	// A wrong header string means the file is not a dictionary, so the file is closed and the open
	// fails.
	String h = dict.readUTF();
	if (!h.equals(header)) {
	    log.error(logTag, 1, 
		      "Incorrect file for dictionary: " + file);
	    throw new IOException("Incorrect dictionary file");
	}
	// Field order must match what the writing constructor and close put at the start of the file.
	blockSize = dict.readInt();
	nEntries = dict.readInt();
        nDocBits = dict.readInt();
        initOff = dict.readLong();
	} catch (IOException e) {
	    dict.close();
	    throw e;
	}
        // Rounds up, so a partial last block counts: 600 entries with blockSize 256 give 2 full
        // blocks plus 1, so 3.
        nBlocks = nEntries / blockSize;
        if(nEntries % blockSize !=0)
            nBlocks++;
        
    }
    /// Constructor that not only creates a dictionary file but also leaves
    /// it open for adding terms to it.
    protected PDiskDictionary(int n, File f)
        throws IOException
    {
	dumping = true;
	dict = new RandomAccessFile(f, "rw");
	// One bit width, derived from n, is used for both the per-term document counts and the
	// document IDs.
	nDocBits = BitBuffer.flLog2(n) + 1;
	blockStartTerms = new StringBuffer();
	bsOffsets = new ArrayList();
	bsStarts = new ArrayList();
	blockTerms = new StringBuffer();
	blockStarts = new ArrayList();
	blockPOffs = new ArrayList();
	nDocs = new BitBuffer();
        docIDs = new BitBuffer();
	mergeBiGrams = new MemoryBiGramTable();
	blockSize = 256;
	nEntries = 0;
	dict.writeUTF(header);
	dict.writeInt(blockSize);
	// Save the number of entries position to be updated later.
	numberPos = dict.getFilePointer();
	// Placeholders for nEntries, nDocBits and the offset of the term table; close seeks back to
	// numberPos and overwrites them.
	dict.writeInt(0);
	dict.writeInt(0);
        dict.writeLong(0);
    }
    
    /**
     * Double-checked lazy load of the block-start table, locked on the file so only one thread
     * reads it.
     */
    protected void initTerms()
    {
        if (cache != null)
            return;
        synchronized (dict) {
            if (cache == null) {
                try {
                    dict.seek(initOff);
                    BitBuffer initialTerms = new BitBuffer(dict);
                    BitBuffer initialOff = new BitBuffer(dict);
                    // The bigram table follows the two buffers directly, so its offset is only
                    // known after they are read; initWild depends on this.
                    wildOff = dict.getFilePointer();
                    cache = new BlockCache(cacheSize, initialTerms,
                                           initialOff);
                } catch (IOException ioe) {
                    log.warn(logTag, 2, 
                             "Error reading dictionary terms: " + part);
                    try {
                        close();
                    } catch (IOException ioe2) {}
                    // After a failed load every query sees closed and returns null or 0 instead of
                    // using a missing cache.
                    closed = true;
                    return;
                }
            }
        }
    }
    /**
     * Loads the bigram table lazily; it must run initTerms first because wildOff is set there.
     */
    protected void initWild()
    {
        if (bigrams != null)
            return;
        initTerms();
        if (closed) 
            return;
        // Locks on the cache, which exists by now, and checks again so the table is read only
        // once.
        synchronized (cache) {
            if (bigrams == null) {
                try {
                    dict.seek(wildOff);
                    bigrams = new DiskBiGramTable(dict);
                } catch (IOException ioe) {
                    log.error(logTag, 1, 
                              "Error reading bigrams: " + part, ioe);
                    try {
                        close();
                    } catch (IOException ioe2) {}
                    closed = true;
                    return;
                }
            }
        }
    }
    
    /**
     * Does nothing and always returns 0; this class reads its data through the constructor and the
     * lazy loaders instead.
     */
    protected int init(DataInput data)
    {
        return 0;
    }
    
    
    /**
     * Terms must arrive in sorted order with consecutive 1-based IDs, because the block and master
     * positions come from ci.id and each term is coded against the previous one in prev.
     */
    public void addTerm(ConceptInfo ci)
        throws IOException
    {
	char[] curr = ci.name.toCharArray();
	// First block term is not shared. 
	if ((ci.id - 1) % blockSize == 0) {
	    // At the start of a block the file pointer is where that block will be written, because
	    // the previous block has already been flushed.
	    bsOffsets.add(new Long(dict.getFilePointer()));
	    bsStarts.add(new Integer(blockStartTerms.length()));
	    blockStartTerms.append(curr);
            maxPostOff = 0;        
	}
        // Only terms without a doc ID or with postings go into the bigrams.
	if (ci.docID == 0 || ci.postOff != 0)
	    mergeBiGrams.add(curr, 0, curr.length, ci.id);

	// The stored code is shared prefix length plus one, so 1 means nothing shared; master terms at
	// every fourth ID keep 1 and are stored whole.
	int shared = 1;
	// Since blockSize 256 is a multiple of 4, these master IDs fall on block indexes 0, 4, 8 and
	// so on, which is what DictBlock.getTerm checks.
	if ((ci.id - 1) % 4 != 0) {
	    shared = Util.findInitial(prev, 0, prev.length, curr, 
				      0, curr.length);
	    if (shared > Short.MAX_VALUE)
		shared = Short.MAX_VALUE;
	    // Code 0 marks the case that getTerm rebuilds by upper-casing the first character of the
	    // previous term, and no suffix is stored for it.
	    if (shared == 0 && initialCaseDiff(prev, 0, prev.length,
					       curr, 0, curr.length)) {
		shared = 0;
	    }
	    else shared++;
	}
	// Each record is the code char plus the unshared suffix; for example with prev "apple", curr
	// "applesauce" and 5 shared chars, code 6 and "sauce" are stored.
	blockStarts.add(new Integer(blockTerms.length()));
	blockTerms.append((char)shared);
	if (shared > 0) 
	    blockTerms.append(curr, shared - 1, 
			      curr.length - shared + 1);
	// Document counts and document IDs are written with the fixed nDocBits width, so
	// DictBlock.getInfo can find entry i by plain multiplication.
	nDocs.directEncode(ci.nDocs, nDocBits);
        docIDs.directEncode(ci.docID, nDocBits);
	blockPOffs.add(new Long(ci.postOff));
        maxPostOff = Math.max(ci.postOff, maxPostOff);
	nInBlock++;
	// A full block is written at once, so the file holds blocks in order and their offsets match
	// bsOffsets.
	if (nInBlock == blockSize) {
	    PMemoryDictionary.writeBlock(dict, nInBlock, blockTerms, 
					 blockStarts, nDocs, blockPOffs,
					 maxPostOff, docIDs);
	    nInBlock = 0;
	}
	nEntries++;
	prev = curr;
    }

    /**
     * Close must be called to finish a written dictionary, since the entry count and table offset
     * are only patched in here.
     */
    public void close()
	throws IOException
    {
	try {
	if (dumping) { 
	    // If necessary, write out the last block.
	    if (nInBlock > 0) {
		PMemoryDictionary.writeBlock(dict, nInBlock, blockTerms, 
					     blockStarts, nDocs, blockPOffs,
					     maxPostOff, docIDs);
	    }
	    // Write the block pos block to the dictionary.
	    char[] it = new char[blockStartTerms.length()];
            // The first terms of all blocks form one char stream; bsStarts holds where each begins
            // in it.
            blockStartTerms.getChars(0, blockStartTerms.length(), it, 0);
            BitBuffer initialTerms = new BitBuffer();
            initialTerms.encodeChars(it);
            BitBuffer initialOff = new BitBuffer();
            // For each block the offset table holds its file offset and the start of its first
            // term; the final 32-bit value is the end of the stream, so BlockCache gets nBlocks +
            // 1 boundaries.
            for (int i = 0; i < bsOffsets.size(); i++) {
                initialOff.encodeLong(((Long)bsOffsets.get(i)).longValue());
                initialOff.directEncode
                    (((Integer)bsStarts.get(i)).intValue(), 32);
            }
            initialOff.directEncode(blockStartTerms.length(), 32);
            // The reader later seeks to this offset as initOff, and the bigrams written after the
            // two buffers are found there as wildOff.
            long dataPos = dict.getFilePointer();
            initialTerms.write(dict);
            initialOff.write(dict);
            mergeBiGrams.write(dict);
            long endPos = dict.getFilePointer();
	    // Patches the placeholders written by the constructor, then returns to the end so the file
	    // pointer is left past all the data.
	    dict.seek(numberPos);
	    dict.writeInt(nEntries);
	    dict.writeInt(nDocBits);
            dict.writeLong(dataPos);
	    dict.seek(endPos);
	    // Really ensure that all data is in the file.
	    dict.getFD().sync();
	}
	} finally {
	// Runs even when writing fails, so the file is always released and the object marked closed.
	closed = true;
	dict.close();
	}
    }
    // Query functions

    public char[] getTerm(int id)
    {
        // IDs are 1-based, so 0, negatives and anything past nEntries return null without touching
        // the cache.
        initTerms();
        if (closed || id <= 0 || id > nEntries)
            return null;
        return cache.getTerm(id);
    }
    public int getID(String name)
    {
        initTerms();
        if (closed) {
            log.warn(logTag, 2, "Closed dictionary: " + part);
            return 0;
        }
        int id = cache.getID(name.toCharArray());
        // A negative ID marks a missing name and is reported as 0.
        return id < 0 ? 0 : id;
    }
    public ConceptInfo getInfo(String name)
    {
        initTerms();
        if (closed) {
            log.warn(logTag, 2, "Closed dictionary: " + part);
            return null;
        }
        return cache.getInfo(name.toCharArray());
    }
    public ConceptInfo getInfo(char[] name)
    {
        initTerms();
        if (closed) {
            log.warn(logTag, 2, "Closed dictionary: " + part);
            return null;
        }
        return cache.getInfo(name);
    }
    public ConceptInfo getInfo(int id)
    {
        initTerms();
        if (closed || id <= 0 || id > nEntries)  {
            log.warn(logTag, 2, "Closed dictionary: " + part);
            return null;
        }
        return cache.getInfo(id);
    }
    // Returns all IDs for terms that have the same name as the
    // given term except for case.
    public ConceptInfo[] getCaseInsensitive(String term, int maxTerms)
    {
        // Tries the lower-case form first and falls back to the term as given, either when no
        // block can hold the lower-case form or when the block does not contain it.
        initTerms();
        if (closed) {
            log.warn(logTag, 2, "Closed dictionary: " + part);
            return null;
        }
        // Finds the first matching entry, then walks forward while the next terms equal the query
        // ignoring case.
        char[] low = CharUtils.toLowerCase(term).toCharArray();
        DictBlock bl = cache.getBlock(low);
        boolean noLow = false;
        if (bl == null) {
            low = term.toCharArray();
            bl = cache.getBlock(low);
            if (bl == null)
                return null;
            noLow = true;
        }
        int index = bl.getIndex(low);
        // noLow records that the fallback already used the original term, so it is not retried.
        if (index < 0 && !noLow) {
            low = term.toCharArray();
            bl = cache.getBlock(low);
            if (bl == null)
                return null;
            index = bl.getIndex(low);
        }
        if (index < 0)
            return null;
        CACont t = new CACont(16);
        bl.getTerm(index, t, false);
        ConceptInfo ci = bl.getInfo(index);
        ci.name = new String(t.a, 0, t.len);
        // low is reset to lower case for the forward scan, because the comparison ignores case.
        low = CharUtils.toLowerCase(term).toCharArray();
	index++;
	List variants = new ArrayList();
	variants.add(ci);
	int cmp = 0;
	// Stops at the first term that differs ignoring case, at the end of the last block, or at
	// maxTerms when that is positive.
	while (cmp == 0) {
	    // Time for the next block.
	    if (index >= bl.size) {
                bl = cache.getBlock(bl.blockNum + 1);
                if (bl == null)
                    break;
		index = 0;
	    }
	    // Passing true rebuilds each term from the previous one held in t; this holds because t
	    // carries the term just read, and a new block starts at index 0, a master term.
	    bl.getTerm(index, t, true);
	    cmp = Util.compareArrayCI(low, 0, low.length, 
				      t.a, 0, t.len);
	    if (cmp == 0) {
                ci = bl.getInfo(index);
                ci.name = new String(t.a, 0, t.len);
                variants.add(ci);
		if (maxTerms > 0 && variants.size() >= maxTerms) 
		    break;
	    }
	    index++;
	}
	ConceptInfo[] result = new ConceptInfo[variants.size()];
        return (ConceptInfo[])variants.toArray(result);
    }
    /**
     * Uses the bigram table to narrow the pattern to candidate IDs; when it gives none, only
     * patterns made purely of * and ? fall back to a scan of every entry.
     */
    public ConceptInfo[] getMatching(String pattern, int maxTerms, 
                                     long timeLimit)
    {
        initWild();
        if (closed) {
            log.warn(logTag, 2, "Closed dictionary: " + part);
            return null;
        }
	long end = 0;
        if (timeLimit > 0)
            end = System.currentTimeMillis() + timeLimit;
        char[] pat = pattern.toCharArray();
        // A null result means the bigrams could not narrow the search, which differs from an empty
        // candidate list.
        int[] candidates = bigrams.getMatching(pat);
	if (candidates == null) {
	    // Do an exhaustive search, but only if all the wild characters
	    // are ? or *.
	    boolean allWild = true;
	    for (int i = 0; i < pat.length; i++) {
		char c = pat[i];
		if (c != '*' && c != '?')
		    allWild = false;
	    }
	    if (!allWild) 
		return null;
	    // Full scan in ID order, moving to the next block at each block end and checking the
	    // optional time limit after each term.
	    DictBlock bl = cache.getBlock(0);
	    int index = 0;
	    CACont currTerm = new CACont(32);
	    List matches = new ArrayList();
	    for (int i = 0; i < nEntries; i++) {
		if (index >= bl.size) {
		    bl = cache.getBlock(bl.blockNum + 1);
		    index = 0;
		}
		// Sequential reading lets each term be rebuilt from the one before in currTerm instead of
		// from its master.
		bl.getTerm(index, currTerm, true);
		if (Util.match(pat, currTerm.a, true, currTerm.len)) {
                    ConceptInfo ret = bl.getInfo(index);
                    ret.name = new String(currTerm.a, 0, currTerm.len);
		    matches.add(ret);
                    if (maxTerms > 0 && matches.size() >= maxTerms) 
                        break;
                }
                index++;
                if (timeLimit > 0 && System.currentTimeMillis() > end) {
                    log.warn(logTag, 3, 
                             "Time limit exceeded for wild card match: " +
                             pattern);
                    break;
                }
	    }
	    if (matches.size() == 0) 
		return null;
            ConceptInfo[] ret = new ConceptInfo[matches.size()];
            return (ConceptInfo[])matches.toArray(ret);
	}
	else {
            List matches = new ArrayList();
            for (int i = 0; i < candidates.length; i++) {
                // Non-positive candidate entries are skipped; each remaining one is rebuilt and
                // checked against the whole pattern.
                if (candidates[i] > 0) {
                    char[] matchTerm = cache.getTerm(candidates[i]);
                    if (Util.match(pat, matchTerm)) {
                        ConceptInfo ci = cache.getInfo(candidates[i]);
                        ci.name = new String(matchTerm);
                        matches.add(ci);
                        if (maxTerms > 0 && matches.size() >= maxTerms) 
                            break;
                    }
                }
                if (timeLimit > 0 && System.currentTimeMillis() > end) {
                    log.warn(logTag, 3, 
                             "Time limit exceeded for wild card match: " +
                             pattern);
                    break;
                }
            }
            if (matches.size() == 0) 
                return null;
            ConceptInfo[] ret = new ConceptInfo[matches.size()];
            return (ConceptInfo[])matches.toArray(ret);
        }
    }

    /**
     * Collects terms that share the first half of the query and score at least matchCutOff with
     * Util.matchStem; queries shorter than minLen only get an exact lookup.
     */
    public ConceptInfo[] getStemMatches(String term, int minLen,
                                        float matchCutOff, int maxTerms)
    {
        initTerms();
        if (closed) {
            log.warn(logTag, 2, "Closed dictionary: " + part);
            return null;
        }
	int len = term.length();
	if (len < minLen) {
            ConceptInfo ci = getInfo(term);
            if (ci != null) {
                ConceptInfo[] ret = new ConceptInfo[1];
                ret[0] = ci;
                return ret;
            }
            else return null;
	}
        List variants = new ArrayList();
	// The stem is the first half of the term: "running" has length 7, so stemPos is 3 and the
	// prefix is "run".
	int stemPos = len / 2;
	char[] t = CharUtils.toLowerCase(term).toCharArray();
	char[] tcs = term.toCharArray();
	// Find the first block with the prefix. This may be a few
	// blocks back since there may be more than blocksize terms
	// with this prefix and the first occurring ones may be
	// in the earlier blocks.
        DictBlock bl = cache.getBlock(t, 0, stemPos, 0, nBlocks - 1);
        if (bl == null) {
            ConceptInfo ci = getInfo(tcs);
            if (ci != null) {
                ConceptInfo[] ret = new ConceptInfo[1];
                ret[0] = ci;
                return ret;
            }
            else return null;
        }
	
        CACont curr = new CACont(0);
        bl.getTerm(0, curr, false);
	// Steps back while a block's first term still starts with the prefix, since earlier blocks may
	// hold matches too; running off the front falls back to block 0.
	while (Util.startsWith(curr.a, 0, curr.len, t, 0, stemPos, true)) {
	    bl = cache.getBlock(bl.blockNum - 1);
            if (bl == null)
                break;
            bl.getTerm(0, curr, false);
	};
        if (bl == null)
            bl = cache.getBlock(0);

	// If the prefix is not found in this block, the matches start in the following block.
	int index = bl.getIndex(t, 0, stemPos, 0, bl.size - 1, true);
	if (index < 0) {
	    bl = cache.getBlock(bl.blockNum + 1);
            if (bl == null)
                return null;
	    index = bl.getIndex(t, 0, stemPos, 0, bl.size - 1, true);
	}
	int si;
	// Reads entries 0 upward with prev set to true, valid because entry 0 is a master term, and
	// stops at the first one starting with the prefix.
	for (si = 0; si <= index; si++) {
	    bl.getTerm(si, curr, true);
	    if (Util.startsWith(curr.a, 0, curr.len, t, 0, stemPos, true))
		break;
	}
	index = si;
	// i is the 1-based ID of the current entry and bounds the scan at nEntries while index walks
	// through blocks.
	for (int i = bl.blockNum * blockSize + index + 1; i <= nEntries; i++) {
	    if (index >= bl.size) {
		bl = cache.getBlock(bl.blockNum + 1);
		index = 0;
	    }
	    bl.getTerm(index, curr, true);
	    double matchScore = Util.matchStem(curr.a, 0, curr.len, tcs, 0,
					       tcs.length);
	    if (matchScore >= matchCutOff) {
                ConceptInfo ci = bl.getInfo(index);
                ci.name = new String(curr.a, 0, curr.len);
                variants.add(ci);
                if (maxTerms > 0 && variants.size() >= maxTerms)
                    break;
	    }
	    // Stops once the first stemPos characters differ ignoring case, since sorted order puts no
	    // later match beyond that point.
	    if (Util.compareArrayCI(tcs, 0, stemPos, curr.a, 0, stemPos) != 0)
		break;
	    index++;
	}
	if (variants.size() > 0) {
            ConceptInfo[] result = new ConceptInfo[variants.size()];
            return (ConceptInfo[])variants.toArray(result);
        }
	else return null;
    }
    
    /**
     * Returns the entry for the single character bgc and the following terms of one or two chars
     * that start with it.
     */
    public ConceptInfo[] getBigramTerms(char bgc, int maxTerms)
    {
        initTerms();
        if (closed) {
            log.warn(logTag, 2, "Closed dictionary: " + part);
            return null;
        }
        char[] unigram = new char[1];
        unigram[0] = bgc;
        DictBlock bl = cache.getBlock(unigram);
        if (bl == null)
            return null;
        // A negative index encodes the insertion point: -3 gives position 2, and a position equal
        // to the block size means the next block's first entry.
        int index = bl.getIndex(unigram);
        if (index < 0) {
            index = -(index + 1);
            if (index == bl.size) {
                bl = cache.getBlock(bl.blockNum + 1);
                if (bl == null)
                    return null;
                index = 0;
            }
        }
        CACont t = new CACont(16);
        List variants = new ArrayList();
        // If the term found there does not start with bgc or is longer than two chars, nothing for
        // bgc is in this dictionary.
        bl.getTerm(index, t, false);
        // Not in this dictionary.
        if (t.a[0] != bgc || t.len > 2)
            return null;

        ConceptInfo ci = bl.getInfo(index); 
        ci.name = new String(t.a, 0, t.len);
        variants.add(ci);
        index++;
        // Include rest of unigrams in list.
        while (true) {
	    if (index >= bl.size) {
                bl = cache.getBlock(bl.blockNum + 1);
                if (bl == null)
                    break;
		index = 0;
	    }
	    bl.getTerm(index, t, true);
            // The run ends at the first term that fails the same test.
            if (t.a[0] != bgc || t.len > 2)
                break;
            ci = bl.getInfo(index);    
            ci.name = new String(t.a, 0, t.len);
            variants.add(ci);
            if (maxTerms > 0 && variants.size() >= maxTerms)
                break;
	    index++;
	}
        ConceptInfo[] result = new ConceptInfo[variants.size()];
        return (ConceptInfo[])variants.toArray(result);
    }
    public Iterator iterator()
    {
        return new PDictionaryIterator();
    }    

    /**
     * One decoded term block: front-coded term records and three fixed-width arrays of document
     * counts, posting offsets and document IDs, all in one bit buffer.
     */
    protected class DictBlock
    {
        /**
         * Reads the block from the file's current position, so the caller must seek to its offset
         * first.
         */
        public DictBlock(int bn, RandomAccessFile in)
            throws IOException
        {
            block = new BitBuffer(in);
            blockNum = bn;
            // Header: entry count, bit width of posting offsets, and the bit offsets of the
            // document-count, posting-offset and document-ID arrays.
            size = block.directDecode(32);
            postOffBits = block.directDecode(32);
            dfOff = block.directDecode(32);
            poOff = block.directDecode(32);
            diOff = block.directDecode(32);
            terms = block.decodeChars();
            starts = new int[size + 1];
            int curr = 0;
            // Record starts are stored as gaps plus one, and summing them gives absolute
            // positions; decoded 1, 4, 3 give starts 0, 3, 5. The extra last entry marks the end
            // of the final record.
            for (int i = 0; i < starts.length; i++) {
                curr += block.gammaDecode() - 1;
                starts[i] = curr;
            }
        }

        protected int blockNum;
        protected BitBuffer block;
        protected char[] terms;
        protected int[] starts;
        protected int size;
        protected int postOffBits;
        protected int dfOff, poOff, diOff;

        /**
         * With prev false the term is rebuilt from its group's master; with prev true t must
         * already hold term i - 1.
         */
        public void getTerm(int i, CACont t, boolean prev)
        {
            int s = starts[i];
            int e = starts[i + 1];
            // The first char of the record is the shared code and the rest is the suffix, so len
            // is code - 1 plus suffix length.
            int shared = (int)terms[s++];
            int len = shared - 1 + e - s;
            t.ensureCapacity(len);
            // If it's the "master" term, just return it.
            if (i % 4 == 0) {
		// Master terms have code 1, so len is just the suffix length.
		t.len = len;
                System.arraycopy(terms, s, t.a, 0, len);
            }
            // Otherwise reconstruct the term from the master.
            else {
                // The recursion goes back at most three entries to reach a master term.
                if (!prev)
                    getTerm(i - 1, t, false);
                // Code 0 keeps the previous term and its length and only upper-cases its first
                // char through the lookup array.
                if (shared == 0) 
                    t.a[0] = CharUtils.toUpperCase[t.a[0]];
                else {
                    System.arraycopy(terms, s, t.a, shared - 1, e - s);
                    t.len = len;
                }
            }
        }
        public int getIndex(String name)
        {
            return getIndex(name.toCharArray());
        }
        public int getIndex(char[] name)
        {
            return getIndex(name, 0, name.length, 0, size - 1, false);
        }
        public int getIndex(char[] name, int bo, int eo, 
                            int l, int u, boolean ignoreLength)
        {
            return searchFrontCoded(terms, starts, name, bo, eo, l, u, 
                                    ignoreLength);
        }
        /**
         * Found names give the 1-based ID; missing names give minus one more than the ID of their
         * insertion point: block 2, blockSize 256, position 5 yield ID 518 and so -519.
         */
        public int getID(char[] name)
        {
            int index = getIndex(name, 0, name.length, 0, size - 1, false);
            // The callers treat any negative result as not found.
            if (index < 0)
                return -((blockNum * blockSize + -(index + 1) + 1) + 1);
            return blockNum * blockSize + index + 1;
        }
        public ConceptInfo getInfo(String name)
        {
            return getInfo(name.toCharArray());
        }
        public synchronized ConceptInfo getInfo(char[] name)
        {
            int i = getIndex(name);
            if (i < 0)
                return null;
            ConceptInfo ret = getInfo(i);
            ret.name = new String(name);
            return ret;
        }
        /**
         * Synchronized because seek moves the shared position of the block's bit buffer.
         */
        public synchronized ConceptInfo getInfo(int i)
        {
            ConceptInfo ret = new ConceptInfo(blockNum * blockSize + i + 1);
            // Fixed widths place entry i directly: with nDocBits 10, entry 3's count starts 30
            // bits after dfOff.
            block.seek(dfOff + i * nDocBits);
            ret.nDocs = block.directDecode(nDocBits);
            block.seek(poOff + i * postOffBits);
            ret.postOff = block.directDecodeLong(postOffBits);
            block.seek(diOff + i * nDocBits);
            ret.docID = block.directDecode(nDocBits);
            return ret;
        }
    }
 
    /**
     * Direct-mapped cache: block bn can only live in slot bn % size, so blocks 3 and 259 with 256
     * slots evict each other. It also holds the first terms and file offsets of all blocks.
     */
    protected class BlockCache
    {
        protected int size;
        protected char[] terms;
        protected int[] starts;
        protected long[] offsets;
        protected DictBlock[] blocks;
        protected int[] blockNums;

        /**
         * The two buffers must be in the layout close writes: per block an offset and a start,
         * then one end value.
         */
        protected BlockCache(int n, BitBuffer t, BitBuffer s)
        {
	    size = n;
            terms = t.decodeChars();
            // nBlocks + 1 boundaries let the first term of block i be read as starts[i] to
            // starts[i + 1].
            starts = new int[nBlocks + 1];
            offsets = new long[nBlocks];
            int curr = 0;
            for(int i = 0 ; i < nBlocks ; i++){
                offsets[i] = s.decodeLong();
                starts[i] = s.directDecode(32);
            }
            starts[nBlocks] = s.directDecode(32);
            blocks = new DictBlock[size];
            blockNums = new int[size];
            for (int i = 0; i < size; i++)
                blockNums[i] = -1;
        }
  
        /**
         * Reads a block without storing it, so a full iteration does not evict cached blocks.
         */
        protected synchronized DictBlock getBlockUncached(int bn)
        {
	    if (bn < 0 || bn >= nBlocks)
		return null;
            int b = bn % size;
            DictBlock block = null;
            try {
                dict.seek(offsets[bn]);
                block = new DictBlock(bn, dict);
            } catch (IOException ioe) {
                log.error(logTag, 1,
                          "Error reading dictionary block: " + 
                          bn + " " + part, ioe);
            }
            return block;
        }

        /**
         * Synchronized on the cache because every read seeks the shared file and updates the slot
         * arrays.
         */
        protected synchronized DictBlock getBlock(int bn)
        {
	    if (bn < 0 || bn >= nBlocks)
		return null;
            // A slot holding -1 is empty and never equals a valid block number.
            int b = bn % size;
            if (blockNums[b] != bn) {
                try {
                    dict.seek(offsets[bn]);
                    blocks[b] = new DictBlock(bn, dict);
                    blockNums[b] = bn;
                } catch (IOException ioe) {
                    log.error(logTag, 1,
                              "Error reading dictionary block: " + 
                              bn + " " + part, ioe);
                    blocks[b] = null;
                    blockNums[b] = -1;
                }
            }
            return blocks[b];
        }
        
        protected DictBlock getBlockByID(int id)
        {
            int bn = (id - 1) / blockSize;
            return getBlock(bn);
        }

        protected DictBlock getBlock(char[] name)
        {
            return getBlock(name, 0, name.length, 0, nBlocks - 1);
        }

        /**
         * Binary search of the blocks' first terms for the block that could hold name; nb and ne
         * select the part of name to compare.
         */
        protected DictBlock getBlock(char[] name, int nb, int ne,
                                     int l, int u)
        {
            int cmp = -1;
            int i = 0;
            while (u >= l) {
                i = (l + u) / 2;
                int s = starts[i];
                int e = starts[i + 1];
                cmp = Util.caseCompareArray(name, nb, ne, 
                                            terms, s, e, false);
                // If a block's first term equals the name, that block is the answer.
                if (cmp == 0)
                    return getBlock(i);
                if (cmp < 0)
                    u = i - 1;
                else if (cmp > 0)
                    l = i + 1;
            }
            DictBlock bl = null;
            // Without an exact hit the name falls after the first term of block i - 1: first terms
            // "a", "m", "t" and name "p" end at i = 2 with cmp < 0, so block 1. A name before
            // every block gives -1 and so null.
            if (cmp < 0)
                return getBlock(i - 1);
            return getBlock(i);
        }
        
        /**
         * Block and position come from the 1-based ID; the term is copied into an array of exact
         * length, since CACont may be larger.
         */
        protected char[] getTerm(int id)
        {
            if (id <= 0 || id > nEntries || nBlocks == 0)
                return null;
            DictBlock bl = cache.getBlockByID(id);
            if (bl != null) {
                int bi = (id - 1) % blockSize;
                CACont t = new CACont(16);
                bl.getTerm(bi, t, false);
                // An empty dictionary returns null before this point because nBlocks is 0.
                char[] ret = new char[t.len];
                System.arraycopy(t.a, 0, ret, 0, t.len);
                return ret;
            }
            else return null;
        }

        protected int getID(char[] name)
        {
            DictBlock bl = getBlock(name);
            if (bl != null) {
                int id = bl.getID(name);
                return id < 0 ? 0 : id;
            }
            else return 0;
        }

        protected ConceptInfo getInfo(char[] name)
        {
            DictBlock bl = getBlock(name);
            if (bl != null)
                return bl.getInfo(name);
            else return null;     
        }      

       /**
        * Also rebuilds the term so the result carries its name.
        */
       protected ConceptInfo getInfo(int id)
        {
            // ID 300 with blockSize 256 gives block 1 and index 43.
            int bn = (id - 1) / blockSize;
            DictBlock bl = getBlock(bn);
            if (bl != null) {
                int index = (id - 1) % blockSize;
                ConceptInfo ret =  bl.getInfo(index);
                CACont t = new CACont(16);
 /* set name */
                bl.getTerm(index, t, false);
                ret.name = new String(t.a, 0, t.len);
                return ret;
            }
            else return null;
        }
    }

    /// Iterates over all entries, reading blocks without caching them.
    protected class PDictionaryIterator
        extends DictionaryIterator
    {
        /**
         * ct keeps the last term, so each call can rebuild the next term with prev set to true.
         */
        protected CACont ct;
        protected int index;
        protected DictBlock bl;
        public PDictionaryIterator()
        {
            super();
            initTerms();
            entryNum = 0;
            ct = new CACont(32);        
            // When the dictionary could not be loaded, entryNum is set to nEntries so next()
            // throws at once.
            if (closed) {
                entryNum = nEntries;
                return;
            }
            // Blocks are read uncached, so one pass over all entries leaves the shared cache
            // unchanged.
            bl = cache.getBlockUncached(0);
            index = 0;
        }
	public Object next()
        {
	    if (entryNum >= nEntries)
		throw new NoSuchElementException();
            // Past the last entry of a block the iterator moves to the next block at index 0, a
            // master term.
            if (index >= bl.size) {
                bl = cache.getBlockUncached(bl.blockNum + 1);
                index = 0;
            }
	    // Returns the name with its ConceptInfo as a PairEntry.
	    bl.getTerm(index, ct, true);
            ConceptInfo ci = bl.getInfo(index);
            ci.name = new String(ct.a, 0, ct.len);
            entryNum++;
            index++;
	    return new PairEntry(ci.name, ci);
	}
    }

    /// Not supported.
    public void merge(DiskPartition[] parts, int[][] idMap,
		      int maxID, RandomAccessFile out)
        throws IOException
    {
    }

    /**
     * Number of slots in the direct-mapped block cache.
     */
    protected int cacheSize = 256;
    /**
     * Set after close or a failed load; the query methods test it before using the cache.
     */
    protected boolean closed;
    protected DiskBiGramTable bigrams;
    /**
     * Last term added, used to work out the shared prefix of the next one.
     */
    protected char[] prev;
    protected int nBlocks;
    protected int nInBlock;
    /**
     * Largest posting offset in the current block; reset at each block start and passed to
     * writeBlock.
     */
    protected long maxPostOff;
    /**
     * The first terms of all blocks written so far, concatenated; written out as the table in
     * close.
     */
    protected StringBuffer blockStartTerms;
    /**
     * File offsets of the blocks, with bsStarts holding where each first term starts in
     * blockStartTerms.
     */
    protected ArrayList bsOffsets;
    protected ArrayList bsStarts;
    protected StringBuffer blockTerms;
    protected ArrayList blockStarts;
    protected ArrayList blockPOffs;
    protected BitBuffer docIDs;
    protected MemoryBiGramTable mergeBiGrams;
    /**
     * initOff is the table offset from the header, wildOff the bigram offset found after the
     * table, numberPos the header placeholders patched by close.
     */
    protected long initOff, wildOff, numberPos;
    protected int blockSize;
    protected BlockCache cache;
    protected static String logTag = "PDD";
}
