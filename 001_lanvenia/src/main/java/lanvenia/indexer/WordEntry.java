package lanvenia.indexer;

import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;

import lanvenia.retrieval.WeightingFunction;
import lanvenia.util.BitBuffer;

/**
   The WordEntry class represents a single term in an inverted index entry.
   Each WordEntry holds the postings list data for that term, as well as
   other term-level statistics like document frequency.
*/
public class WordEntry extends BasicDeltaEntry {
	/**
	   Default constructor.
	*/
	public WordEntry() { 
		diffs = new int[1];
		posns = new BitBuffer(64);
		fData = new BitBuffer(64);
	}

	/**
	   Method to initialize a WordEntry, given a data input as input.
	*/
	public void init(DiskPartition p, DataInput di) throws IOException { 
		super.init(p,di);
		// Entries read from disk do not use the streaming buffers.
		diffs = null;
		posns = null;
		prevWord = 0;
	}
	
	//the below parameter establishes that there should only be so many
	//postings in a block.  This is the number of terms that have their
	//exact position stored.  If you change this value, you will break reading
	//of previously built indices.
	protected int posBlockSize = 16;

	/**
	   This is a small temporary array.  When documents are being streamed in
	   we don't know how many positions we'll have for a document.  So 
	   instead we store the position differences as we see them, as ints.
	   When we need to compress that array down, we compute how many bits will
	   be needed to encode an element and write each difference with that
	   many bits.  Every posBlockSize positions the absolute position is
	   recorded again.
	*/
	protected int[] diffs;
	/** 
	    This is the maximum difference in that small array.  We keep it to
	    find out how many bits we should use to encode 
	*/
	protected int maxDiff;
	/** This is a temporary array of field data.  Should probably be local. */
	protected FieldData[] fields;
	/** This is the number of fields actually used during the first pass. */
	protected int nFields;

	/** This is the temp bitbuffer to store position entries */
	protected BitBuffer posns;

	/**
	   Writes the accumulated position differences into the position buffer.
	*/
	public void encodePositionDiffs() { 
		// A block holding a single position has no differences, so no bit width is written.
		// Readers rely on this by reading the width only when another position follows.
		if (nDiffs > 0) { 
			int nPBits = BitBuffer.flLog2(maxDiff) + 1;
			posns.gammaEncode(nPBits);
			for (int i = 0;i < nDiffs;i++) { 
				posns.directEncode(diffs[i],nPBits);
			}
		}
		nDiffs = 0;
	}
	
	/**
	 * Each document is written as: gap from prevDoc, occurrence count, length of the rest, then
	 * field-data length, field data, and positions. Iterators and mappingAppend read back in
	 * exactly this order.
	 */
	public int encodeData() { 
		int currBits = 0;
		// All field number/count pairs come before any start/end data. decodeFieldCounts reads the
		// headers first and decodeFieldSE reads the ranges afterwards, in ascending field order.
		fData.unaryEncode(nFields+1);
		if (fields != null) { 
			for (int i = 0;i < fields.length;i++) { 
				if (fields[i] != null && fields[i].nOccur > 0) { 
					fData.gammaEncode(i);
					fData.unaryEncode(fields[i].nOccur);
				}
			}
			for (int i = 0;i < fields.length;i++) { 
				if (fields[i] != null && fields[i].nOccur > 0) { 
					fData.append(fields[i].ses);
					fields[i].reset();
				}
			}
		}
		currBits += compressed.deltaEncode(currDoc-prevDoc);
		currBits += compressed.gammaEncode(currCount);
		encodePositionDiffs();
		BitBuffer temp = new BitBuffer(256);
		temp.deltaEncode(fData.length());
		temp.append(fData);
		temp.append(posns);
		currBits += compressed.deltaEncode(temp.length());
		compressed.append(temp);
		currBits += temp.length();
		return currBits;
	}

	/**
	   Add a single occurance of a word.
	   @param docNum the document number
	   @param start the starting position of this field
	   @param end the ending position of this field
	   @param word the word position
	   @return the number of bits written, or 0 if no documents ended
	*/
	public int add(int docNum, int start, int end, int word, 
								 int par, int sent) { 
		int currBits = 0;
		// A currDoc of 0 means no document has been seen yet, so document numbers start at 1.
		if (currDoc != docNum && currDoc != 0) {
			currBits = encodeData();
			nDocs++;
			// The skip entry is recorded after the previous document is flushed and before docNum
			// is written. It therefore points at the start of docNum's record, which is what
			// findDoc seeks to.
			if (nDocs%10 == 0) { addSkip(docNum,compressed.length()); }
			// prevDoc advances only after encodeData, because encodeData writes the gap
			// currDoc-prevDoc.
			prevDoc = currDoc;
			currCount = 0; prevWord = 0; nFields = 0;
			posns.clear(); fData.clear();
		}
		if (currCount % posBlockSize == 0) {
			encodePositionDiffs();
			// The first position of every block of posBlockSize is stored absolutely. The +1 is
			// there because delta codes hold only values of at least 1, and readers subtract it
			// again.
			posns.deltaEncode(word+1);
			// Starting below any gap lets the first difference in the block set maxDiff.
			maxDiff = Integer.MIN_VALUE;
		} else {
			int currDiff = word-prevWord;
			if (currDiff > maxDiff) { maxDiff = currDiff; }
			if (nDiffs >= diffs.length) { 
				int[] temp = new int[diffs.length*2];
				System.arraycopy(diffs,0,temp,0,diffs.length);
				diffs = temp;
			}
			diffs[nDiffs++] = currDiff;
		}
		currCount++;
		currDoc = docNum;
		lastDoc = docNum;
		prevWord = word;
		return currBits;
	}

	protected int nDiffs;
	protected int prevWord;

	public void setField(int field, int fieldStart, int fieldEnd) { 
		if (fields == null) { fields = new FieldData[field+1]; }
		if (fields.length <= field) { 
			FieldData[] temp = new FieldData[field*2];
			System.arraycopy(fields,0,temp,0,fields.length);
			fields = temp;
		}
		FieldData temp = fields[field];
		if (temp == null) { temp = new FieldData(field); fields[field] = temp; }
		// nFields counts the distinct fields used in the current document. It counts a field only
		// on its first occurrence since the field was reset.
		if (temp.nOccur == 0) { nFields++; }
		temp.add(fieldStart,fieldEnd);
	}

	public void finish() { 
		// add writes a document only when the next one begins, so the last pending document is
		// flushed here.
		if (currDoc != 0) { 
			encodeData();
			nDocs++;
			lastDoc = currDoc;
		}
		super.finish();
	}

	public Entry mappingAppend(Entry e, int start, int[] fieldMap, BitBuffer delMap) {
		BitBuffer tempBuff = new BitBuffer(256);
		WordEntry ne = (WordEntry)e;
		int origDoc = 0;
		for (int i = 0;i < ne.nDocs;i++) { 
			origDoc += ne.compressed.deltaDecode();
			// A deleted document is skipped by reading its count and record length. lastDoc is
			// left unchanged, so the next kept gap is measured from the last kept document.
			if (delMap != null && delMap.test(origDoc)) {
				ne.compressed.gammaDecode();
				int cb = ne.compressed.deltaDecode();
				ne.compressed.skip(cb);
			} else { 
				// Source documents are numbered from 1, so source document 1 becomes start.
				int cD = origDoc + start-1;
				nDocs++;
				mapAdded++;
				if (mapAdded%10 == 0) { addSkip(cD,compressed.length()); }
				compressed.deltaEncode(cD-lastDoc);
				compressed.gammaEncode(ne.compressed.gammaDecode());
				int skipBits = ne.compressed.deltaDecode();
				int pBits = ne.compressed.tell() + skipBits;
				int fBits = ne.compressed.deltaDecode();
				int fEndPos = ne.compressed.tell() + fBits;
				// pBits first holds the end of the record and becomes the number of position bits
				// after the field data. For example, with the record ending at 500 and the field
				// data ending at 420, 80 bits are copied.
				pBits -= fEndPos;
				fData = new BitBuffer();
				int nFields = ne.compressed.unaryDecode()-1;
				fData.unaryEncode(nFields+1);
				for (int j = 0;j < nFields;j++) { 
					fData.gammaEncode(fieldMap[ne.compressed.gammaDecode()]);
					fData.unaryEncode(ne.compressed.unaryDecode());
				}
				if (nFields > 0) { 
					// These are the field start/end bits left after the remapped field headers.
					// They are copied as they are, because only the field numbers change.
					int cb = fEndPos - ne.compressed.tell();
					if (cb > 0) { fData.copyNBitsFrom(ne.compressed,cb); }
				}
				tempBuff = new BitBuffer();
				tempBuff.deltaEncode(fData.length());
				tempBuff.append(fData);
				tempBuff.copyNBitsFrom(ne.compressed,pBits);
				compressed.deltaEncode(tempBuff.length());
				compressed.append(tempBuff);
				lastDoc = cD;
			}
		}
		return this;
	}

	/**
	   Appends the postings of another entry to this one, translating the
	   document numbers through the given map.
	   @param ent The entry whose postings are appended.
	   @param start The document number for the first document in this entry
	   @param idMap The array of document ids to translate from.  This may be
	                null for an identity mapping.
	*/
	public void xlateAppend(Entry ent, int start, int[] idMap) {
		PostingsIterator pi = ent.iterator(null,null);
		int mapDoc = 0;
		BitBuffer temp = new BitBuffer(256);
		if (fData == null) {
			fData = new BitBuffer();
			posns = new BitBuffer();
		}
		while (pi.next()) {
			int origDoc = pi.getDoc();
			if (idMap != null) {
				mapDoc = idMap[origDoc];
				// A negative map entry drops the document.
				if (mapDoc < 0) { continue; }
			} else { mapDoc = origDoc; }
			int cD = mapDoc + start-1;
			nDocs++;
			if (nDocs%10 == 0) { addSkip(cD,compressed.length()); }
			pi.getDocFreq();
			int[] fieldCounts = null; int[][] fieldSE = null;
			try { 
				fieldCounts = pi.getFieldCounts(); 
				try { 
					fieldSE = pi.getFieldSEData();
				} catch (UnsupportedOperationException uoe) { }
				int nFields = pi.getNumFields();
				fData.unaryEncode(nFields+1);
				for (int i = 1;i < fieldCounts.length;i++) { 
					if (fieldCounts[i] > 0) { 
						
						fData.gammaEncode(i); 
						fData.unaryEncode(fieldCounts[i]);
					}
				}
				if (fieldSE != null) {
					for (int i = 1;i < fieldSE.length;i++) { 
						int[] se = fieldSE[i];
						int nR = se[0];
						if (nR > 0) { 
							int n = nR * 2;
							for (int j = 1;j <= n;j+=2) { 
								int s = se[j];
								// Starts and lengths are written +1 for delta coding. For example,
								// start 5 and end 9 are written as 6 and 5, and decodeFieldSE
								// restores 5 and 9.
								fData.deltaEncode(s+1);
								fData.deltaEncode(se[j+1]-s+1);
							}
							// Occurrences without a range are padded with empty (0,0) ranges. This
							// keeps the number of pairs equal to the field count the reader
							// expects.
							for (int j = nR;j < fieldCounts[i];j++) { 
								fData.deltaEncode(1);
								fData.deltaEncode(1);
							}
						}
					}
				} else { 
					for (int i = 1;i < fieldCounts.length;i++) { 
						int c = fieldCounts[i];
						if (c > 0) { 
							for (int j = 0;j < c;j++) { 
								fData.deltaEncode(1);
								fData.deltaEncode(1);
							}
						}
					}
				}
			} catch (UnsupportedOperationException uoe) { 
				fData.unaryEncode(1);
			} 
			try { 
				int[] w = pi.getWords();
				int n = w[0];
				int prev = 0;
				// This is a ceiling division: 33 positions give 3 blocks.
				int nBlocks = n / posBlockSize;
				if (n % posBlockSize > 0) { nBlocks++; }
				
				int s = 1;
				for (int i = 0;i < nBlocks;i++) { 
					int e = s + posBlockSize;
					if (e > n) { e = n+1; }
					int curr = w[s];
					posns.deltaEncode(curr+1);
					prev = curr;
					int maxDiff = 0; int nDiffs = 0;
					for (int j = s+1;j < e;j++) { 
						curr = w[j];
						int currDiff = curr-prev;
						if (currDiff > maxDiff) { maxDiff = currDiff; }
						// This overwrites the array returned by getWords with differences.
						w[j] = currDiff;
						prev = curr;
						nDiffs++;
					}
					if (nDiffs > 0) { 
						int nPBits = BitBuffer.flLog2(maxDiff) + 1;
						posns.gammaEncode(nPBits);
						for (int j = s+1;j < e;j++) { 
							posns.directEncode(w[j],nPBits);
						}
					}
					s = e;
				}
			} catch (UnsupportedOperationException uoe) { 
				int n = pi.getDocFreq();
				for (int i = 0;i < n;i++) { posns.byteEncode(1); }
			}
			compressed.deltaEncode(cD-lastDoc);
			compressed.gammaEncode(pi.getDocFreq());
			temp.deltaEncode(fData.length());
			temp.append(fData);
			temp.append(posns);
			compressed.deltaEncode(temp.length());
			compressed.append(temp);
			fData.clear(); 
			posns.clear(); temp.clear();
			lastDoc = cD;
		}
	}
	
	public PostingsIterator iterator(
			WeightingFunction factor, float[] mult) { 
		return new WordIterator(factor,compressed,mult);
	}

	public PostingsIterator iterator(WeightingFunction wf, int[] fields, float[] mult) {
		return new WordFieldIterator(wf,compressed,fields,mult);
	}

	public String toString() {
		return new StringBuffer().append("WordEntry: ").append(nDocs).append(" ").append(lastDoc).toString();
	}

	/** 
	    This PostingsIterator class is used to iterate over entries.  
		  Basically, it maintains state about the current position in the bit
			stream (doc, df, etc.).  It reads in entries on demand (via
			the getWords(), for instance).  The iterator can be reset, thereby
			starting the iterator over.
	*/
	public class WordIterator implements PostingsIterator {
		public WordIterator(WeightingFunction wf, BitBuffer b, float[] m) { 
			this.wf = wf;
			shared = BitBuffer.share(b);
			mult = m;
			words = new int[3];
			fieldCounts = part.getFieldArray(null);
			del = part.getDeletedDocumentsMap();
			nextStart = dataStart; done = false;
			doc = 0; lastBlock = -1;
		}
		
		public DiskPartition getPartition() { return part; }

		protected WeightingFunction wf;
		protected int concept;
		public void setConcept(int c) { concept = c; }
		public int getConcept() { return concept; }

		public boolean next() { return next(-1); }
	
		protected boolean next(int d) { 
			if (done) { return false; }
			while (!done) {
				shared.seek(nextStart);
				doc += shared.deltaDecode();
				// A skip entry stores the absolute document number, so the gap just read is
				// discarded and replaced by d. This lets a seek start in the middle of the gap
				// chain.
				if (d > 0) { doc = d; d = -1; }
				df = shared.gammaDecode();
				// Java evaluates the left operand first, so tell() is taken after the length is
				// read; nextStart is the end of this document's record. Swapping the operands
				// would land the next seek inside the length code.
				nextStart = shared.deltaDecode() + 
										shared.tell();
				// The last-document test comes before the deletion test, so the iterator still
				// stops when the final document is deleted.
				if (doc == lastDoc) { done = true; }
				if (del != null && del.test(doc)) { continue; }
				fieldPos = shared.tell();
				fieldCountsDecoded = false;
				fieldSEDecoded = false;
				if (doc == lastDoc) { done = true; }
				return true;
			}
			return false;
		}

		protected int doc;
		protected int df;
		protected int wordPos;
		protected int[] words;
		protected int fieldPos;
		protected int[] fieldCounts;
		protected int[][] fieldSEData;
		protected int fBits;
		protected boolean fieldCountsDecoded, fieldSEDecoded;
		protected int nextStart;
		protected int nFields;
		protected float[] mult;
		protected boolean done;
		protected BitBuffer shared;
		protected BitBuffer del;
		protected int lastBlock;

		public boolean findDoc(int d) { 
			done = false;
			if (d > lastDoc) { done = true; return false; }
			if (del != null && del.test(d)) { return false; }
			if (nSkips == 0) {
				nextStart = dataStart; doc = 0; next(-1); 
			} else { 
				int p = Arrays.binarySearch(skipTableDoc,d);
				// This maps a miss to the last skip entry at or below d. For example, with
				// skipTableDoc {10,20,30} and d=25, binarySearch returns -3 and p becomes 1, the
				// entry for 20.
				if (p < 0) { p = -p-2; }
				// The current position is reused when d lies in the same skip block and is not
				// behind the current document.
				if (p != lastBlock || d < doc) { 
					if (p == 0) { doc = 0; }
					nextStart = skipTablePos[p];
					next(skipTableDoc[p]); 
				}
				lastBlock = p;
			}
			while (doc < d) { if (!next(-1)) { return false; } }
			return doc == d;
		}

		public int[] getWords() {
			// words is 1-based, and words[0] holds the count.
			if (df+1 >= words.length) { words = new int[(df+1)*2]; }
			shared.seek(fieldPos); fBits = shared.deltaDecode(); shared.skip(fBits);
			words[0] = df;
			int currPos = 0;
			int nPBits = 0;
			int nDiffs = 0;
			for (int i = 1;i <= df;i++) { 
				if ((i-1)%posBlockSize == 0) { 
					currPos = shared.deltaDecode()-1;
					if (i < df) { nPBits = shared.gammaDecode(); }
				} else { 
					currPos += shared.directDecode(nPBits);
				}
				words[i] = currPos;
			}
			return words;
		}

		public void decodeFieldCounts() {
			for (int i = 0;i < fieldCounts.length;i++) { fieldCounts[i] = 0; }
			// This seeks back to the field data, so counts can be decoded again after positions
			// have been read.
			shared.seek(fieldPos);
			fBits = shared.deltaDecode();
			nFields = shared.unaryDecode()-1;
			int fc = 0;
			for (int i = 0;i < nFields;i++) { 
				int f =  shared.gammaDecode();
				fieldCounts[f] = shared.unaryDecode();
				fc += fieldCounts[f];
			}
			// Slot 0 holds the total occurrences over all fields.
			fieldCounts[0] = fc;
			fieldCountsDecoded = true;
		}
		public int[] getFieldCounts() { 
			if (!fieldCountsDecoded) { decodeFieldCounts(); }
			return fieldCounts; 
		}
		public int getNumFields() { return nFields; }

		public void decodeFieldSE() { 
			if (!fieldCountsDecoded) { decodeFieldCounts(); }
			if (fieldSEData == null) { 
				fieldSEData = new int[fieldCounts.length][3];
			}
			for (int i = 1;i < fieldCounts.length;i++) { 
				int fc = fieldCounts[i];
				int[] se = fieldSEData[i];
				se[0] = 0; 
				int n = fc*2;
				if (fc > 0) { 
					if (se.length < n+1) { 
						se = new int[n+3];
						fieldSEData[i] = se;
					}
					se[0] = fc;
					for (int j = 1;j <= n;j+=2) { 
						int curr = shared.deltaDecode()-1;
						se[j] = curr;
						se[j+1] = curr + shared.deltaDecode() - 1;
					}
				} 
			}
			fieldSEDecoded = true;
		}

		public int[][] getFieldSEData() { 
			if (!fieldSEDecoded) { decodeFieldSE(); }
			return fieldSEData;
		}

		public void reset() { 
			shared.reset();
			nextStart = dataStart;
			done = false;
			doc = 0;
			lastBlock = -1;
		}

		public int getDoc() { return doc; }
		public float getWeight() { 
			float weight = 1.0f;
			if (mult != null) { 
				decodeFieldCounts();
				for (int i = 0;i < fieldCounts.length;i++) { 
					if (fieldCounts[i] > 0) { weight *= mult[i]; }
				}
			}
			return ((wf == null) ? (float)df : wf.termWeight(doc,df)) * weight; 
		}
		public int getDocFreq() { return df; }
	}

	public class WordFieldIterator extends WordIterator {
		public WordFieldIterator(WeightingFunction wf, BitBuffer b, int[] f, float[] m) {
			super(wf,b,m);
			fields = f;
			starts = new int[2];
			ends = new int[2];
			ids = new int[2];
		}

		protected int[] fields;
		protected int nFields;
		protected int field, ff;
		protected float weight;

		int nRanges;
		int[] starts, ends, ids;

		boolean wordsDecoded;

		public boolean next() { return next(-1); }
		protected boolean next(int d) { 
			
			if (done) { return false; }
			while (!done) {
				shared.seek(nextStart);
				wordsDecoded = false;
				fieldCountsDecoded = false;
				fieldSEDecoded = false;
				doc += shared.deltaDecode();
				if (d > 0) { doc = d; d = -1; }
				if (doc == lastDoc) { done = true; }
				df = shared.gammaDecode();
				nextStart = shared.deltaDecode() + 
										shared.tell();
				if (del != null && del.test(doc)) { continue; }
				fieldPos = shared.tell();
				decodeFieldSE();
				nRanges = 0;
				for (int i = 0;i < fieldSEData.length;i++) { 
					nRanges += fieldSEData[i][0];
				}
				// Documents with no field ranges, or with no position inside a selected field, are
				// skipped.
				if (nRanges == 0) { continue; }
				getWords();
				if (words[0] > 0) { return true; }
			}
			return false;
		}

		public boolean findDoc(int d) { 
			if (super.findDoc(d)) {
				getWords();
				if (words[0] > 0) { return true; }
			}
			return false;
		}

		public int[] getWords() { 
			if (wordsDecoded) { return words; }
			// words[0] holds the number of positions kept. Only positions inside a range of a
			// selected field are kept, and each is counted once per matching field.
			if (df+1 >= words.length) { words = new int[df+1+16]; }
			int prev = 0;
			int currPos = 0;
			int nPBits = 0;
			ff = 0;
			float multFactor = 1.0f;
			for (int i = 0;i < df;i++) { 
				if (i % posBlockSize == 0) { 
					currPos = shared.deltaDecode()-1;
					if (i < df-1) { nPBits = shared.gammaDecode(); }
				} else { 
					currPos += shared.directDecode(nPBits);
				} 
				for (int j = 0;j < fieldSEData.length;j++) { 
					if (fields[j] > 0) { 
						int[] se = fieldSEData[j];
						int nR = se[0] * 2;
						for (int k = 1;k <= nR;k+=2) { 
							if (currPos >= se[k] && currPos <= se[k+1]) { 
								if (ff+1 >= words.length) { words = Arrays.copyOf(words,words.length*2); }
								words[++ff] = currPos;
								if (mult != null) { multFactor *= mult[j]; }
								break;
							}
						} 
					}
				}	
			}
			weight = ((wf == null) ? (float)ff : wf.termWeight(doc,ff)) * multFactor;
			words[0] = ff;
			wordsDecoded = true;
			return words;
		}
		
		public float getWeight() { return weight; }
		/**
		 * This is the occurrence count after field filtering, not the stored count.
		 */
		public int getDocFreq() { return ff; }
	}
}
