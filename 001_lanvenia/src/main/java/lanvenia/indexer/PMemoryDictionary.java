package lanvenia.indexer;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/** Dictionary implementation with partial wildcard support. 
 *  The file starts with a header: the header string, the block size, the
 *  number of terms, the number of bits per document number, and the offset
 *  of the initials data.
 *  <p>The terms follow in blocks; each block holds the front-coded terms,
 *  their start positions, the document frequencies, the postings offsets
 *  and the document IDs.
 *  <p>After the blocks come the initial terms of each block, the block
 *  offsets, and the bigram table.
 */

public class PMemoryDictionary extends MemoryDictionary {

    /** Create a default dictionary of the given type. */
    public PMemoryDictionary(int dt) { dictType = dt; }

    /** Write the dictionary to a raf file. */
    public void dump(File f, ConceptInfo ci[], int nDocInPart, long mpo) throws IOException {
	final int blockSize = 256;
	BitBuffer docFreqs = new BitBuffer();
	BitBuffer docIDs = new BitBuffer();
	// One bit width is used for both document frequencies and docIDs, so both must fit in nDocBits
	// bits.
	final int nDocBits = BitBuffer.flLog2(nDocInPart) + 1;

	int nInBlock = 0;
	StringBuffer currTerms = new StringBuffer();
	ArrayList ctStarts = new ArrayList();
	ArrayList postOffs = new ArrayList();	

	StringBuffer blockStartTerms = new StringBuffer();
	ArrayList blockOffsets = new ArrayList();
	ArrayList bsTermOffsets = new ArrayList();

	// Bigram table for the whole dictionary
	MemoryBiGramTable bigrams = new MemoryBiGramTable();

	RandomAccessFile dictStream;
	try {
	    dictStream = new RandomAccessFile(f, "rw");
	} catch (IOException ioe) {
	    log.error(logTag, 1, "Unable to open dictionary file: " + f);
	    throw ioe;
	}

	try {
	// Write the header string
	dictStream.writeUTF(header);
	dictStream.writeInt(blockSize);
	dictStream.writeInt(ci.length);
	dictStream.writeInt(nDocBits);

	// Write filler for dictionary index offset 
	long offPos = dictStream.getFilePointer();
	// Placeholder, patched with dataPos once the blocks are written.
	dictStream.writeLong(0);

	ConceptInfo curr = null ;
	char currC[] = null;
	ConceptInfo prev = null ;
	char prevC[] = null;
	long maxPostOff = 0;

	for (int i = 0 ; i < ci.length; i++) {
	    curr = ci[i];

	    currC = curr.name.toCharArray();

	    // Start a new block if we're at the start
	    if (i % blockSize == 0) {
		// Set offset of block start in initial area
		blockOffsets.add(new Long(dictStream.getFilePointer()));
		bsTermOffsets.add(new Integer(blockStartTerms.length()));

		blockStartTerms.append(currC);

		maxPostOff = 0;
	    }

	    // Add the term to the bigram table if it has no docID or has postings data stored
	    if (curr.docID == 0 || curr.postOff != 0) {
		bigrams.add(currC, 0, currC.length, curr.id);
	    }

	    // Front coding. Every fourth term keeps shared = 1 and is stored whole, so decoding can
	    // restart there. Otherwise the marker is the shared-prefix length + 1: prev "index", curr
	    // "indexer" gives 5 shared, marker 6, then "er".
	    int shared = 1;
	    if (i % 4 != 0) {
		// Find num shared chars with prev term
		shared = Util.findInitial(prevC, 0, prevC.length, currC, 0, currC.length);

		// Cap the shared count at 2^15 - 1
		if (shared > ((1<<15) - 1)) {
		    // Keeps the marker char at or below 32767.
		    shared = ((1<<15) - 1);
		}
		
		if (shared == 0 && initialCaseDiff(prevC, 0, prevC.length, currC, 0, currC.length)) {
  		    // A 0 marker is followed by no characters.
  		    shared = 0; // differ only by initial case
		} else {
		    shared++;   // Increase since non-matching char is common for rest of code
		}
	    }

	    // Position of this term's marker char within the block's term text.
	    ctStarts.add(new Integer(currTerms.length()));
	    currTerms.append((char) shared);
	    // Write out rest of term
	    if (shared > 0) currTerms.append(currC, shared - 1, currC.length - shared + 1);

	    docFreqs.directEncode(curr.nDocs, nDocBits);

	    postOffs.add(new Long(curr.postOff));
	    maxPostOff = Math.max(curr.postOff, maxPostOff);

	    docIDs.directEncode(curr.docID, nDocBits);

	    // If we've filled a block, write it all out
	    if (++nInBlock == blockSize) {
		writeBlock(dictStream, nInBlock, currTerms, ctStarts,
			   docFreqs, postOffs, maxPostOff, docIDs);
		nInBlock = 0;
	    }

	    prevC = currC;
	} // for

	// Write out last block
	if (nInBlock > 0) {
	    writeBlock(dictStream, nInBlock, currTerms, ctStarts,
		       docFreqs, postOffs, maxPostOff, docIDs);
	}

	// Start of the initials data; this value fills the header placeholder.
	long dataPos = dictStream.getFilePointer();

	char []it = new char[blockStartTerms.length()];
	blockStartTerms.getChars(0, blockStartTerms.length(), it, 0);

	// Write out initial data
	BitBuffer initialTerms = new BitBuffer();
	initialTerms.encodeChars(it);
	BitBuffer initialOff = new BitBuffer();
	for (int i = 0; i < blockOffsets.size(); i++) {
	    // Per block: its file offset, then the start of its first term in the initials text. The
	    // extra final length lets term k span from start k to start k+1.
	    initialOff.encodeLong((Long) blockOffsets.get(i));
	    initialOff.directEncode(((Integer)bsTermOffsets.get(i)).intValue(), 32);
	}
	initialOff.directEncode(blockStartTerms.length(), 32);

	// Actually write out the initial stuff
	initialTerms.write(dictStream);
	initialOff.write(dictStream);
	
	// Write out the bigrams
	bigrams.write(dictStream);
	
	long currPos = dictStream.getFilePointer();

	// Write offset to data block in file offset spot
	dictStream.seek(offPos);
	// Patch the header, then return to the end before syncing.
	dictStream.writeLong(dataPos);	

	dictStream.seek(currPos);

	dictStream.getFD().sync();
	} finally {
	    dictStream.close();
	}
    }

    /** Write out a block of data--the terms and some pointer offsets. */
    protected static void writeBlock(RandomAccessFile out, 
				     int n,
				     StringBuffer terms, 
				     ArrayList termStarts,
				     BitBuffer docFreqs, 
				     ArrayList postOffs,
				     long maxPostOff,
				     BitBuffer docIDs) throws IOException { 
	BitBuffer block = new BitBuffer();
	BitBuffer offsets = new BitBuffer();

	// Add ending position for easier block-in-block diff encoding
	termStarts.add(new Integer(terms.length()));

	// Block header: five 32-bit ints, namely the count, postBits, and the bit offsets of docFreqs,
	// postOffs and docIDs. The offsets count from the header start, hence +32*5.
	offsets.directEncode(n, 32);

	int postBits = 1;
	// At least 1 bit even when every offset is 0; capped at 63.
	if (maxPostOff > 0) {
	    postBits = BitBuffer.flLog2(maxPostOff) + 1;
	    if (postBits > 63)
		postBits = 63;
	}
	offsets.directEncode(postBits, 32);

	char[] ta = new char[terms.length()];
	terms.getChars(0, terms.length(), ta, 0);
	block.encodeChars(ta);

	int prev = 0;
	for (Iterator i = termStarts.iterator(); i.hasNext(); ) {
	    int curr = ((Integer) i.next()).intValue();
	    // Starts 0,3,7 are encoded as 1,4,5.
	    block.gammaEncode(curr - prev + 1); // +1 since gamma fails on 0 
	    prev = curr;
	}
	offsets.directEncode(block.length() + 32*5, 32);

	block.append(docFreqs);
	offsets.directEncode(block.length() + 32*5, 32);

	for (Iterator i = postOffs.iterator(); i.hasNext(); )
	    block.directEncode(((Long)i.next()).longValue(), postBits);
	offsets.directEncode(block.length() + 32*5, 32);

	block.append(docIDs);
	
	offsets.append(block);
	offsets.write(out);

	// Buffers are emptied so the caller can reuse them for the next block.
	terms.delete(0, terms.length());
	termStarts.clear();
	docFreqs.clear();
	postOffs.clear();
	docIDs.clear();
    }

    /** Stub, does nothing here. */
    protected void dumpExtra(ConceptInfo ci[], char[] q, int[] s, DataOutput dictStream) {
    }

    /** Log tag for output statements. */
    protected static String logTag = "PMD";
}
