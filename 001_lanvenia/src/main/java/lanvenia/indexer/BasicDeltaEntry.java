/*
 * Holds one term's postings as a single bit-coded buffer, with a skip table for jumping into the
 * document list. Entries are built by append or gcAppend; finish then puts the header in front:
 * document count, last document ID, skip count plus one, and delta-coded skip pairs. read or
 * init(BitBuffer) parses that header back and leaves the buffer at the first document. Each
 * document record is a delta-coded ID gap, a gamma-coded value, a delta-coded bit count and that
 * many bits of data.
 */
package lanvenia.indexer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

public abstract class BasicDeltaEntry
    implements Entry
{

    public BasicDeltaEntry()
    {
        currDoc = 0;
        currCount = 0;
        nDocs = 0;
        lastDoc = 0;
        skipTableDoc = new int[2];
        skipTablePos = new int[2];
        nSkips = 0;
        compressed = new BitBuffer(256);
        fData = new BitBuffer(64);
        mapAdded = 0;
    }

    public void init(DiskPartition p, DataInput di)
        throws IOException
    {
        part = p;
        read(di);
    }

    public void init(DiskPartition p, BitBuffer rep)
    {
        part = p;
        compressed = rep;
        init(compressed);
    }

    public DiskPartition getPartition()
    {
        return part;
    }

    public void init(BitBuffer rep)
    {
        nDocs = rep.deltaDecode();
        lastDoc = rep.deltaDecode();
        // The skip count is stored plus one because gamma coding cannot hold zero, so a stored 1
        // means no skips.
        nSkips = rep.gammaDecode() - 1;
        if(nSkips > 0)
        {
            // On reading, skips fill slots 1..nSkips, each built by summing the stored gaps; slot
            // 0 stays zero until the offset below is added.
            skipTableDoc = new int[nSkips + 1];
            skipTablePos = new int[nSkips + 1];
            int currSkipDoc = 0;
            int currSkipPos = 0;
            for(int i = 1; i <= nSkips; i++)
            {
                currSkipDoc += rep.deltaDecode();
                currSkipPos += rep.deltaDecode();
                skipTableDoc[i] = currSkipDoc;
                skipTablePos[i] = currSkipPos;
            }

            // Skip positions were recorded before the header was put in front, so adding the
            // header length turns them into absolute bit positions in rep.
            dataStart = rep.tell();
            for(int i = 0; i <= nSkips; i++)
                skipTablePos[i] += dataStart;

        } else
        {
            dataStart = rep.tell();
        }
    }

    protected void addSkip(int doc, int pos)
    {
        if(nSkips + 1 > skipTablePos.length)
        {
            skipTablePos = Util.expandInt(skipTablePos, skipTablePos.length * 2);
            skipTableDoc = Util.expandInt(skipTableDoc, skipTableDoc.length * 2);
        }
        skipTableDoc[nSkips] = doc;
        skipTablePos[nSkips++] = pos;
    }

    public Entry append(Entry e, int start)
    {
        // Joins another entry's documents onto this one, renumbering them by start minus one;
        // other.compressed must sit at its first document, as init leaves it.
        BasicDeltaEntry other = (BasicDeltaEntry)e;
        int lastBit = compressed.length();
        int adj = other.compressed.tell();
        int firstDoc = other.compressed.deltaDecode();
        adj = other.compressed.tell() - adj;
        // Only the other entry's first gap changes, because it was measured from zero. Example:
        // start 101, first doc 3 and lastDoc 90 give new ID 103 and a gap of 13; adj is the new
        // encoding's bit length minus the old one's.
        int newDocID = firstDoc + start - 1;
        adj = compressed.deltaEncode(newDocID - lastDoc) - adj;
        compressed.append(other.compressed);
        lastDoc = other.lastDoc + start - 1;
        // A skip to the joined data is added only when this entry already holds documents.
        if(nDocs > 0)
            addSkip(newDocID, lastBit);
        nDocs += other.nDocs;
        if(other.nSkips > 0)
        {
            skipTablePos = Util.expandInt(skipTablePos, (skipTablePos.length + other.nSkips) + 1);
            skipTableDoc = Util.expandInt(skipTableDoc, (skipTableDoc.length + other.nSkips) + 1);
            for(int i = 1; i <= other.nSkips; i++)
            {
                skipTableDoc[nSkips] = (other.skipTableDoc[i] + start) - 1;
                // Each absolute skip position from the other entry is rebased: its header length
                // is removed, this buffer's old end is added, and adj is added for the re-encoded
                // first gap.
                skipTablePos[nSkips++] = (other.skipTablePos[i] - other.dataStart + lastBit) + adj;
            }

        }
        return this;
    }

    public void gcAppend(Entry e, int start, int idMap[])
    {
        BasicDeltaEntry de = (BasicDeltaEntry)e;
        int origDoc = 0;
        int cD = 0;
        // Walks every record of de, which must sit at its first document, mapping IDs through
        // idMap (null keeps them) and renumbering by start minus one; a record mapped below zero
        // is passed over by reading its value and bit count and skipping its data.
        for(int i = 0; i < de.nDocs; i++)
        {
            origDoc += de.compressed.deltaDecode();
            int mapDoc;
            if(idMap != null)
            {
                mapDoc = idMap[origDoc];
                if(mapDoc < 0)
                {
                    de.compressed.gammaDecode();
                    de.compressed.skip(de.compressed.deltaDecode());
                    continue;
                }
            } else
            {
                mapDoc = origDoc;
            }
            cD = (mapDoc + start) - 1;
            // Before the 11th, 21st and later documents, a skip entry is recorded at the bit where
            // that record begins.
            if(nDocs > 0 && nDocs % skipSize == 0)
                addSkip(cD, compressed.length());
            nDocs++;
            compressed.deltaEncode(cD - lastDoc);
            compressed.gammaEncode(de.compressed.gammaDecode());
            int nBits = de.compressed.deltaDecode();
            compressed.deltaEncode(nBits);
            compressed.copyNBitsFrom(de.compressed, nBits);
            lastDoc = cD;
        }

    }

    public void finish()
    {
        BitBuffer temp = new BitBuffer(compressed.length());
        temp.deltaEncode(nDocs);
        temp.deltaEncode(lastDoc);
        temp.gammaEncode(nSkips + 1);
        int lastSkipDoc = 0;
        int lastSkipPos = 0;
        for(int i = 0; i < nSkips; i++)
        {
            temp.deltaEncode(skipTableDoc[i] - lastSkipDoc);
            temp.deltaEncode(skipTablePos[i] - lastSkipPos);
            lastSkipDoc = skipTableDoc[i];
            lastSkipPos = skipTablePos[i];
        }

        temp.append(compressed);
        compressed = temp;
    }

    public void write(DataOutput o)
        throws IOException
    {
        try
        {
            compressed.write(o);
        }
        catch(IOException ioe)
        {
            log.error(logTag, 1, "Cannot write postings file entry");
            throw ioe;
        }
    }

    public void write(BitBuffer b)
    {
        compressed.write(b);
    }

    public void read(DataInput i)
        throws IOException
    {
        try
        {
            compressed.read(i);
            init(compressed);
        }
        catch(IOException ioe)
        {
            log.error(logTag, 1, "Cannot read postings file entry:\n " + ioe);
            throw ioe;
        }
    }

    public int getNBytes()
    {
        return compressed.getWBytes();
    }

    public int getNDocs()
    {
        return nDocs;
    }

    protected int currDoc;
    protected int prevDoc = 0;
    protected int lastDoc;
    protected int nDocs;
    protected int mapAdded;
    protected int currCount;
    protected int skipTableDoc[];
    protected int skipTablePos[];
    protected int nSkips;
    protected int dataStart;
    protected static final int skipSize = 10;
    protected BitBuffer compressed;
    protected BitBuffer fData;
    protected DiskPartition part;
    protected static NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "BDE";

}
