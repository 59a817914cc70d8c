package lanvenia.indexer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import lanvenia.retrieval.WeightingFunction;
import lanvenia.util.BABuffer;
import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/**
 * Postings for one term held in one byte-coded buffer. The buffer holds a header (document count,
 * last document, skip count and delta-coded skip pairs), then one record per document. Each record
 * has the gap from the previous document, the word count and the length of the rest. The rest is
 * the field data length, then the field count and (field, count) pairs, then position gaps.
 */
public class AWordEntry implements Entry {
    /**
     * A currDoc of 0 means no document has been added yet, so document numbers are expected to
     * start at 1.
     */
    protected int currDoc;
    protected int prevDoc;
    protected int lastDoc;
    protected int nDocs;
    protected int mapAdded;

    // skip table
    protected int skipTableDoc[];
    /**
     * After init, slot 0 holds document 0 at dataStart and slots 1..nSkips hold the real skips;
     * while an entry is being built, skips fill from slot 0.
     */
    protected int skipTablePos[];
    protected int nSkips;
    protected int dataStart;
    /**
     * A skip is recorded every tenth document.
     */
    protected static final int skipSize = 10;

    // temporary buffers
    protected BABuffer compressed;

    // current doc info
    protected BABuffer fData;
    protected BABuffer posns;
    protected int prevWord;

    // global temp vars
    protected int currCount;
    protected int currFieldCounts[];
    protected int diffs[];
    protected int nDiffs;
    protected int posBlockSize = 16;
    protected int maxDiff;

    // the DiskPartition in which the entry is stored (if it comes from disk)
    protected DiskPartition part;

    // field data
    protected int nFields;
    
    protected static NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "AWE";

    public AWordEntry() {
        compressed = new BABuffer(128);
        posns = new BABuffer(32);
        fData = new BABuffer(32);

        skipTableDoc = new int[16];
        skipTablePos = new int[16];

        currFieldCounts = new int[16];
    }

    // read data in from the given input
    public void init(DiskPartition partition, DataInput in)
        throws IOException {
        
        part = partition;
        read(in);
    }

    // do not use; throws exception
    public void init(DiskPartition partition,BitBuffer buffer) {
        part = partition;
        throw new UnsupportedOperationException
            ("AWordEntry can't be initialized from BitBuffer!");
    }

    // Set uncompressed fields based on compressed input vector
    // this method assumes that the buffer is at the correct position
    // when called.
    public void init(BABuffer buffer) {
        nDocs = buffer.byteDecode();
        lastDoc = buffer.byteDecode();
        nSkips = buffer.byteDecode();
        if (nSkips > 0) {
            // Slot 0 is left at document 0, so the binary search in findDoc always finds a block
            // at or before any positive document.
            skipTableDoc = new int[nSkips + 1];
            skipTablePos = new int[nSkips + 1];
            int currSkipDoc = 0;
            int currSkipPos = 0;
            for (int i = 1; i <= nSkips; i++) {
                currSkipDoc+=buffer.byteDecode();
                currSkipPos+=buffer.byteDecode();
                skipTableDoc[i] = currSkipDoc;
                skipTablePos[i] = currSkipPos;
            }
            // Skip offsets were written relative to the start of the document data, which follows
            // the header; adding dataStart makes them absolute, e.g. a stored 40 with dataStart 12
            // becomes 52. The loop below starts at 0 so slot 0 points at dataStart.
            dataStart = buffer.tell();
            // add this data start to all skip pos
            for (int i = 0; i <= nSkips; i++)
                skipTablePos[i] += dataStart;
        } else {
            dataStart = buffer.tell();
        }
        return;
    }

    public DiskPartition getPartition() {
        return part;
    }
    
    protected void addSkip(int doc, int pos) { 
        // Both arrays grow together so a document and its offset stay at the same index.
        if (nSkips + 1 > skipTablePos.length) {
            skipTablePos = Util.expandInt(skipTablePos, skipTablePos.length*2);
            skipTableDoc = Util.expandInt(skipTableDoc, skipTableDoc.length*2);
        }
        skipTableDoc[nSkips] = doc;
        skipTablePos[nSkips++] = pos;
    }
    
    // Go through current data and encode it.  
    // This function is called from add() below when all the data for one doc
    // has been added.
    public int encodeData() {
        // Writes the pending document. Field pairs come in ascending field order, as
        // decodeFieldCounts reads them. The per-field counts are cleared here so the next document
        // starts from zero. Field 0 is never written; readers derive it from the word count.
        int currBits = 0;
        fData.byteEncode(nFields);
        if (nFields > 0)        
            for (int i = 1; i < currFieldCounts.length; i++) {
                if (currFieldCounts[i] > 0) {
                    fData.byteEncode(i);
                    fData.byteEncode(currFieldCounts[i]);
                    currFieldCounts[i] = 0;
                }
            }
        
        // set fields into the buffer
        // and the posns immediately after
        currBits += compressed.byteEncode(currDoc - prevDoc);
        currBits += compressed.byteEncode(currCount);

        // The combined length of field data and positions is written ahead so readers can jump
        // over a document without decoding it.
        BABuffer temp = new BABuffer (256);        
        temp.byteEncode(fData.getUnitIndex());
        temp.append(fData);
        temp.append(posns);
        currBits += compressed.byteEncode(temp.getUnitIndex()); 
        compressed.append(temp);
        currBits += temp.length();
        return currBits;
    }
            
    /**
     * Positions are stored as gaps from the previous word of the same document and documents as
     * gaps from the previous document, so both are expected to ascend.
     */
    public int add(int docNum,int start,int end,int word,int par,int sent){
        int currBits = 0;
        // The first call finds currDoc at 0 and only opens a document; a different docNum flushes
        // the open one first.
        if (currDoc != docNum && currDoc != 0) {
            currBits = encodeData();
            // set up the new doc
            nDocs++;
            // nDocs already counts the flushed document, so a skip is taken before the 11th, 21st,
            // ... document, at the offset where its record will start.
            if (nDocs % skipSize == 0)
                addSkip(docNum,compressed.getUnitIndex());
            prevDoc = currDoc;
            currCount = 0;
            prevWord = 0;
            nFields = 0;
            posns.clear(); fData.clear();
        }
        posns.byteEncode(word - prevWord);
        
        currCount++;
        currDoc = docNum;
        lastDoc = docNum;
        prevWord = word;
        // start, end, par, sent are not used.
        return currBits;
    }

    // because of the way fields are organized, setField should be called
    // for each field, for each word, before add is called w/ the next word.
    // i.e. setField(1); setField(1); add(10); add(11); setField(1),setField(3);
    // add(15);...
    public void setField(int field, int fieldStart, int fieldEnd) {
        // The array is grown to twice the field number so that field becomes a valid index.
        if (currFieldCounts.length <= field)
            currFieldCounts = Util.expandInt(currFieldCounts,field*2);
        if (currFieldCounts[field] == 0)
            nFields++;
        currFieldCounts[field]++;
    }

    // called on one entry to indicate it is done being built
    public void finish() {
        // Flushes the last document, then prepends the header; an entry with no words gets counts
        // of zero and no data.
        if (currDoc != 0) {
            encodeData();            
            nDocs++;
            lastDoc = currDoc;
        }
        // now, set the skip table into the beginning of the compressed
        // buffer, between the counts and the data.
        BABuffer temp = new BABuffer (compressed.getUnitIndex());
        temp.byteEncode(nDocs);
        temp.byteEncode(lastDoc);
        temp.byteEncode(nSkips);
        int lastSkipDoc = 0;
        int lastSkipPos = 0;
        // Skip pairs are stored as deltas from the previous pair, so init rebuilds them by running
        // sums.
        for (int i = 0; i < nSkips; i++) {
            temp.byteEncode(skipTableDoc[i] - lastSkipDoc);
            temp.byteEncode(skipTablePos[i] - lastSkipPos);
            lastSkipDoc = skipTableDoc[i];
            lastSkipPos = skipTablePos[i];
        }
        temp.append(compressed);
        compressed = temp;
    }
    
    // code assumes that the other entry is part of the same dictionary
    // and that the key exists.  
    // This is for in-memory entries (DiskPartition merging uses a different
    // method call below).
    // It assumes document numbers are in order.
    public Entry append(Entry e,int start) {
        AWordEntry other = (AWordEntry) e;
        int unitIndex = compressed.getUnitIndex();
        // The first gap of the other entry is its absolute first document. It is re-encoded as a
        // gap from this entry's lastDoc, and adj keeps the size difference between the two
        // encodings so the other entry's skip offsets can be shifted.
        int adj = other.compressed.tell();
        int firstDoc = other.compressed.byteDecode();
        adj = other.compressed.tell() - adj;
        // Document 1 of the other entry becomes document start here, e.g. start 101 maps 1 to 101.
        int newDocID = firstDoc + start - 1;
        int nb = compressed.byteEncode(newDocID - lastDoc)/8;
        adj = nb - adj;
        compressed.append(other.compressed);
        lastDoc = other.lastDoc + start - 1;
        // A skip at the join lets findDoc jump straight to the first appended document; none is
        // added when this entry is empty.
        if (nDocs > 0)
            addSkip(newDocID,unitIndex);

        nDocs +=other.nDocs;
        // copy skip others.
        if (other.nSkips > 0) {
            skipTablePos = Util.expandInt(skipTablePos,
                                          skipTablePos.length + other.nSkips+1);
            skipTableDoc = Util.expandInt(skipTableDoc,
                                          skipTableDoc.length + other.nSkips+1);
            // Skips are read from slot 1, so the other entry must be laid out as init leaves it.
            // Offsets are moved from the other entry's data start to where that data now sits.
            for (int i = 1; i <= other.nSkips; i++) {
                skipTableDoc[nSkips] = other.skipTableDoc[i] + start - 1;
                skipTablePos[nSkips++] = other.skipTablePos[i]
                    - other.dataStart + unitIndex + adj;
            }
        }
        return this;
    }

    // not supported; always returns null
    public Entry mappingAppend(Entry e, int start, int[] fieldMap, BitBuffer
                               delMap) {        
        return null;
    }

    /**
     * Copies records without decoding fields or positions; only document numbers are rewritten.
     */
    public void gcAppend(Entry e, int start, int[] idMap) {
        AWordEntry other = (AWordEntry) e;
        int origDoc = 0;
        int cD = 0;
        for (int i = 0; i < other.nDocs; i++) {
            origDoc += other.compressed.byteDecode();
            int mapDoc;
            if (idMap != null) {
                mapDoc = idMap[origDoc];
                // A negative mapping drops the document. Its gap was still added to origDoc so
                // later gaps decode correctly; its count is read and the rest of the record
                // skipped.
                if (mapDoc < 0) {
                    other.compressed.byteDecode();
                    other.compressed.skip(other.compressed.byteDecode()); 
                    continue;
                }
            } else mapDoc = origDoc;
            cD =  mapDoc + start - 1;
            nDocs++;
            // As in add, the skip is recorded before the record is written, so it points at this
            // document.
            if (nDocs % skipSize == 0)
                addSkip (cD, compressed.getUnitIndex());
            int gap = (cD - lastDoc);
            int count = other.compressed.byteDecode();
            compressed.byteEncode(gap);
            compressed.byteEncode(count);
            int nBytes = other.compressed.byteDecode();
            compressed.byteEncode(nBytes);           
            compressed.copyNBytesFrom(other.compressed,nBytes);
            lastDoc = cD;
        }
        
    }
    
    // code for use in merges where doc IDs have to be mapped.
    public void xlateAppend(Entry e, int start, int[] idMap) {
        // note that the offset "start" is added to
        // maintain the ordering of docID's in the merged
        // corpus; 1 is subtracted from start.

        PostingsIterator pi = e.iterator(null, null);
        int mapDoc = 0; 
        
        // for obtaining FOI data from entry
        BABuffer temp = new BABuffer (256);
        // Rebuilds each record from the iterator; the entry must come from a partition because its
        // field store is used.
        DiskPartition part = e.getPartition();
        DiskFieldStore fs = part.fields;
        
        // start/end data is only copied when the field store
        // does not read it itself
        if ( fs.readSEData())
            fs = null;
            
        if (fData == null) {
            fData = new BABuffer();
            posns = new BABuffer();
        }
        while (pi.next()) {            
            int origDoc = pi.getDoc();
            if (idMap != null) {
                mapDoc = idMap[origDoc];
                // Dropped documents are not counted in nDocs and leave lastDoc unchanged.
                if (mapDoc < 0)
                    continue;
            } else mapDoc = origDoc;
            int cD =  mapDoc + start - 1;
            nDocs++;
            if (nDocs % skipSize == 0)
                addSkip (cD, compressed.getUnitIndex());
            
            // Encode Field-Occurrence Matrix: number of fields held, then pairs:
            try {
                int[] fieldCounts = pi.getFieldCounts();
                
                if (fs!=null) {
		    try {
		    int fieldSE[][] = pi.getFieldSEData();
		    // Start-end data is stored under the source document number, not the mapped one.
		    fs.addSEData(origDoc,fieldSE);
		    } catch (UnsupportedOperationException uoe) {}
                }
                int nf = pi.getNumFields();
                fData.byteEncode(nf);
                // encode (field, count) pairs for fields 1 ... max
                if (nf > 0) {
                    for (int i = 1; i < fieldCounts.length; i++) {
                        if (fieldCounts[i] > 0) {
                            fData.byteEncode(i);
                            fData.byteEncode(fieldCounts[i]);
                        }
                    }
                }
            } catch (UnsupportedOperationException uoe) {
                // this code is when no field information held w/ the disk
                // partition
                fData.byteEncode(0);
            }
            try {
                int w[] = pi.getWords();
                int n = w[0];
                //Afterwards encode relative positions for each word.
                int prev = 0;
                
                for (int i = 1; i <= n; i++) {
                    int curr = w[i];
                    posns.byteEncode(curr - prev);
                    prev = curr;
                }
            } catch (UnsupportedOperationException uoe) {
                // Without stored positions, df gaps of 1 are written, giving positions 1..df.
                int n = pi.getDocFreq();
                for (int i = 0; i < n; i++)
                    posns.byteEncode(1);
            }
            
            // set fields into the buffer
            // and the posns immediately after
            compressed.byteEncode(cD - lastDoc);
            compressed.byteEncode(pi.getDocFreq());
            temp.byteEncode(fData.getUnitIndex());
            temp.append(fData);
            temp.append(posns);
            compressed.byteEncode(temp.getUnitIndex()); 
            compressed.append(temp);
            // The buffers are cleared per document so no data carries into the next record.
            fData.clear(); posns.clear(); temp.clear(); 
            lastDoc = cD;               
        }
        return;
    }

    /**
     * Returns the number of documents in the entry.
     */
    public int getNDocs() {
        return nDocs;
    }

    /**
     * Returns a reasonable approximation of the number of
     * bytes occupied by the entry.
     */
    public int getNBytes() {
        return compressed.getNBytes() + 4;
    }

    public void write(DataOutput o) throws IOException {
        try {
            compressed.write(o);
        }
        catch (IOException ioe) {
            log.error(logTag,1,"Cannot write postings file entry");
            throw ioe;
        }
    }

    public void write(BitBuffer b) {
        compressed.write(b);
    }

    public void read(DataInput in) throws IOException {
        try {
            compressed.read(in);
            init(compressed);
        }
        catch (IOException ioe) {
            log.error(logTag,1,"Cannot read postings file entry:\n "+ioe);
            throw ioe;
        }
    }

    public String toString(){
        return "AWordEntry: "+nDocs+" "+lastDoc; 
    }
    
    public PostingsIterator iterator (WeightingFunction wf, float mult[]) {
        return new AWordIterator (wf,compressed,mult);
    }
    
    // Return iterator that only returns docs for documents containing
    // instances of the fields given by the "fields" vector
    public PostingsIterator iterator (WeightingFunction wf, int[] fields, 
                                     float mult[]) {
        return new AWordFieldIterator (wf,compressed,fields,mult,
                                      false,false);
    }
    
    /**
     * Walks the records keeping doc as a running sum of gaps; field counts and positions are
     * decoded only when asked for.
     */
    public class AWordIterator  implements PostingsIterator {
        protected WeightingFunction wf;
        protected int concept;
        protected int doc;
        protected int df;
        protected int words[];
        
        protected int fieldPos;
        
        protected int fieldCounts[];
        
        protected int fieldSEData[][]; // Per-field start,end array.
        // number of bits used to encode field data.
        protected int fBits;        
       
        protected boolean fieldCountsDecoded;
        protected boolean wordsDecoded;
        
        // current start-end block data cache
        protected DiskFieldStore.SEBlock currBlock; 
        
        protected int nextStart;
        protected int nFields;
        protected float mult[];
        protected boolean done;
        
        protected BABuffer shared;
        protected BitBuffer del;
        protected int lastBlock;


        public AWordIterator (WeightingFunction w,BABuffer b,float m[]) {
            wf = w;
            shared =BABuffer.share(b);
            mult = m;
            words = new int[3];
            // part must be set, so only entries that belong to a DiskPartition can be iterated.
            del = part.getDeletedDocumentsMap();
            nextStart = dataStart;
            done = false;
            doc = 0;
            lastBlock = -1;
        }
        // getPartition() returns the DiskPartition that this iterator
        // originated from.
        public DiskPartition getPartition() {
            return part;
        }
        public void setConcept (int c) {
            concept = c;
        }

        public int getConcept () {
            return concept;
        }
        
        public boolean next () {
            return next (-1,true);
        }
        
        /**
         * A positive d replaces the decoded number; this is used after a jump to a skip, where the
         * preceding document is unknown. decodeFOI is not read here.
         */
        protected boolean next (int d, boolean decodeFOI) {
            if (done)
                return false;
            while (true && !done) {
                shared.seek(nextStart);
                doc += shared.byteDecode();
                if (d > 0) {
                    doc = d;
                    d = -1;
                }
                // Reaching lastDoc ends iteration; if that document is deleted, the loop stops and
                // false is returned.
                if (doc == lastDoc)
                    done = true;
                df = shared.byteDecode();
                // The record length lets the next call seek past fields and positions whether or
                // not they were read.
                nextStart = shared.byteDecode() + shared.tell();
                if (del == null || !del.test(doc)) {
                    fieldPos = shared.tell();                    
                    fieldCountsDecoded = false;
                    wordsDecoded = false;
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Returns true only if the iterator stops exactly on d. It returns false for a deleted d
         * or one beyond lastDoc, and otherwise may leave the iterator on the first document after
         * d.
         */
        public boolean findDoc (int d) {
            // this method uses skips. 
            done=false;
            if (d==doc)
                return true;
            if (d > lastDoc) {
                done = true;
                return false;
            }
            if (del != null && del.test(d))
                return false;
            if (nSkips==0) { 
                // go back to beginning
                nextStart = dataStart;
                doc = 0;
                next(-1,false);
            } else {
                // Picks the last skip whose document is below d, e.g. skip documents {0, 40, 95}
                // and d 60 give insertion point 2, so p is 1 (document 40).
                int p = Arrays.binarySearch (skipTableDoc, d);
                if (p < 0) // not found. Use insertion point - 1;
                    p = -p - 2;
	        // If d lies in the block last jumped to and is not behind doc, scanning continues from
	        // the current record instead of jumping back.
	        if (p != lastBlock || d < doc) {
                    // Slot 0 holds document 0, which next does not treat as an override, so doc is
                    // reset for the first gap to yield an absolute number.
                    if (p==0)
                        doc=0;
                    nextStart = skipTablePos[p];
                    next(skipTableDoc[p],false);
	        }		
		lastBlock = p;
            }
            while (doc < d) 
                if (! next(-1,false))
                    return false;
            return (doc==d);
        }
        
        /**
         * Reads from the current buffer position, which is the field data right after next or
         * findDoc and the position list after decodeFieldCounts. words[0] is the count and
         * words[1..] the positions; the array is reused across documents.
         */
        public int[] getWords() {
            if (wordsDecoded)
                return words;
            
            if (df+1 >= words.length)
                {
                    int temp[] = new int[(df+1)*2];
                    words = temp;
                }
            
            // if we haven't already read the FOI data from disk, skip and
            // go over it now:
            if (! fieldCountsDecoded) {
                fBits = shared.byteDecode();
                shared.skip(fBits);
            }
            words[0] = df;
            int currPos = 0;
            int nDiffs = 0;
            for (int i = 1; i <= df; i++) {
                currPos += shared.byteDecode();
                words[i] = currPos;
            }
            wordsDecoded = true;
            return words;
        }
        
        /**
         * Seeks back to the field data, so it works after getWords too, and leaves the buffer at
         * the position list.
         */
        protected void decodeFieldCounts() {
            if (fieldCounts == null)
                fieldCounts = part.getFieldArray(null);
            else for (int i = 0; i < fieldCounts.length; i++)
                fieldCounts[i] = 0;
            shared.seek(fieldPos);
            fBits = shared.byteDecode();
            nFields = shared.byteDecode();
            int fc = 0;
            for (int i = 0; i < nFields; i++) {
                int f = shared.byteDecode();
                fieldCounts[f] = shared.byteDecode();
                fc+=fieldCounts[f];
            }
            // number of words not in any field
	    fieldCounts[0]=df-fc;
            fieldCountsDecoded = true;
        }
                
        public int[] getFieldCounts () {
            if (! fieldCountsDecoded)
                decodeFieldCounts ();
            return fieldCounts;
        }
        
        public int getNumFields () {
            if (! fieldCountsDecoded) 
                decodeFieldCounts();
            return nFields;
        }
        
        /**
         * Start-end data comes from the partition's block cache; null when no block covers the
         * document.
         */
        public int[][] getFieldSEData () {
            if (currBlock == null || ! currBlock.inBlock(doc))
                currBlock = part.getSEBlock (doc);
            
            if (currBlock != null)
                fieldSEData = currBlock.getSEData (doc);
            else
                fieldSEData = null;
            
            return fieldSEData;
        }
        
        public void reset() {
            shared.reset();   
            nextStart = dataStart;
            done = false;
            doc = 0;
            lastBlock = -1;
        }
        public int getDoc () { return doc; }
        /**
         * mult is indexed by field number including 0, and one factor is applied per field present
         * in the document.
         */
        public float getWeight () { 
            float multFactor = 1;
            if (mult != null) {
                getFieldCounts();
                for (int i = 0; i < fieldCounts.length; i++) 
                    if (fieldCounts[i] > 0)
                        multFactor*=mult[i];
            }
            return (wf==null? df:wf.termWeight(doc,df))*multFactor;
        }
        public int getDocFreq() { return df; }

    }       

    /**
     * Only documents and positions inside the requested fields are returned.
     */
    public class AWordFieldIterator extends AWordIterator {
        // this class is used to iterate over the postings in the case where
        // the set of fields that you're looking for covers a proper subset 
        // of all possible fields
        
        protected int fields[];
        protected int nFields;
        protected int field;
        protected int ff; // number of words matching field requirements
        
        int nRanges;
        int starts[];
        int ends[];
        int ids[];
        boolean wordsDecoded;
        
        public AWordFieldIterator (WeightingFunction w, BABuffer b, 
                                  int f[], float mult[],boolean r,boolean e){
            super(w,b,mult);
            fields = f;
        }
        
        // next means next doc matching!
        protected boolean next (int docSet, boolean decodeFOI) {
            if (done)
                return false;
            while(true && !done) {
                shared.seek(nextStart);
                doc += shared.byteDecode();
                if (docSet > 0) {
                    doc = docSet;
                    docSet = -1;
                }

                if (doc == lastDoc)
                    done = true;
                df = shared.byteDecode();
                wordsDecoded = false;
                fieldCountsDecoded = false;                    
                nextStart = shared.byteDecode() + shared.tell();
                if (del != null && del.test(doc))
                    continue;
                fieldPos = shared.tell ();
                if (! decodeFOI)
                    return true;
                if (getFOICount() > 0)
                    return true;                
            }
            return false;
        }
        
        /**
         * super.findDoc reaches the next above with decodeFOI false; the field filter is applied
         * afterwards.
         */
        public boolean findDoc (int d) {
            if (!super.findDoc(d))
                return false;
            return getFOICount() > 0;
        }
        
        /**
         * fields is indexed like fieldCounts, and nonzero marks a requested field. ff is kept for
         * getWeight, so weights hold only after next or findDoc on the current document.
         */
        protected int getFOICount () {
            getFieldCounts();
            ff = 0;
            for (int i = 0; i < fields.length; i++) 
                if (fields[i] != 0) // is this field requested?
                    ff+=fieldCounts[i];
            return ff;                    
        }
        
        public float getWeight () {
            float multFactor = 1;
            if (mult != null) {
                getFieldCounts();
                for (int i = 0; i < fields.length; i++) 
                    if (fields[i] != 0 && fieldCounts[i] > 0)
                        multFactor*=mult[i];
            }
            return (wf==null? ff:wf.termWeight(doc,ff))*multFactor;
        }
        
        /**
         * Reads position gaps from the current buffer position, so field counts must already be
         * decoded, as next and findDoc do. se[0] is the range count, then inclusive pairs, e.g.
         * {2, 5, 9, 20, 22} keeps positions 5..9 and 20..22.
         */
        public int[] getWords () {
            if (wordsDecoded)
                return words;                
            getFieldSEData();
            // Without start-end data no position can be placed in a field, so none are returned.
            if (fieldSEData == null) {
                words[0] = 0;
                return words;
            }
            if (df+1 >= words.length)
                words = new int[(df+1)*2];
            
            int currPos = 0;
            int rPos = 0;
            for (int i = 0; i < df; i++) {
                // get the word position
                currPos += shared.byteDecode();
                for (int j = 1; j < fieldSEData.length; j++) {
                    if (fields[j] == 0) // Bit not on for that field
                        continue;
                    int se[]= fieldSEData[j];
                    int nR = se[0]*2;
                    for (int k = 1; k <= nR; k+=2) {
                        if (currPos >= se[k] && currPos <= se[k+1]) {
                            words[++rPos] = currPos;
                            break;
                        }
                    }
                }
            }
            words[0] = rPos;
            wordsDecoded = true;
            return words;
        }
    }
}
