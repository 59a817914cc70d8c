/*
 * Serves concepts read on demand from a file laid out as a header, a concept count, the position
 * of the index tables, the encoded concepts, then an id table and an offset table. The constructor
 * loads both tables. getConcept binary-searches the ids, seeks to the matching offset and decodes
 * into a direct-mapped cache. The lookup methods resolve a name through the dictionary to an id,
 * fetch the concept and turn its link ids back into ConceptInfo records. The static merge streams
 * several such files in id order into one file with the same layout.
 */
package lanvenia.lextax;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskDictionary;
import lanvenia.indexer.DiskPartition;
import lanvenia.util.BitBuffer;
import lanvenia.util.CharUtils;
import lanvenia.util.MinHeap;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

public class DiskTaxonomy extends Taxonomy {
    protected RandomAccessFile file;
    protected DiskPartition part;
    protected DiskDictionary dict;
    /**
     * Ascending concept ids, parallel to offsets; getConcept's binary search depends on the order.
     */
    protected int[] ids;
    protected long[] offsets;
    /**
     * Direct-mapped cache: slot id % cacheSize holds one concept, and cached[slot] records its id,
     * or -1 when empty.
     */
    protected Concept[] cache;
    protected int[] cached;
    protected int cacheSize;

    public DiskTaxonomy(File taxFile, DiskPartition partition, 
                        DiskDictionary dictionary,
                        int cacheCapacity) throws IOException {
        part = partition;
        dict = dictionary;
        cacheSize = cacheCapacity;

        cache = new Concept[cacheCapacity];
        cached = new int[cacheCapacity];

        file = new RandomAccessFile(taxFile, "r");

        // -1 can never match, because negative ids are rejected before the cache is consulted.
        for(int i = 0; i < cached.length; i++)
            cached[i] = -1;

        // Read header
        String header = null;
        try {
            header = file.readUTF();
        }
        catch(IOException ioe) {
            // Closes the file before rethrowing, so a failed constructor leaves no open handle.
            NovaLog.error(logTag, 1, "Error reading taxonomy header");
            file.close();
            throw ioe;
        }
        // The header must equal the one MemoryTaxonomy writes; any other file is rejected.
        if(!header.equals(MemoryTaxonomy.header)) {
            NovaLog.error(logTag, 1, "Invalid taxonomy header");
            file.close();
            throw new IOException("Invalid taxonomy header");
        }

        int size = file.readInt();
        offsets = new long[size];
        ids = new int[size];

        // The tables follow the concept data, id table first and offset table second, in the order
        // merge writes them.
        long offsetPos = file.readLong();
        file.seek(offsetPos);
        
        BitBuffer idB = new BitBuffer(file);
        for(int i = 0; i < size; i++)
            ids[i] = idB.decodeInt();

        idB = new BitBuffer(file);
        for(int i = 0; i < size; i++)
            offsets[i] = idB.decodeLong();
    }
    
    public synchronized Concept getConcept(String name) {
        String low = CharUtils.toLowerCase(name);
        ConceptInfo ci = dict.getInfo(low);
        if(ci == null) return null;

        return getConcept(ci.getID());
    }

    /**
     * Synchronized because the cache and the file pointer are shared, and a seek must not be
     * separated from its read by another thread. cacheCapacity must be positive, since the slot is
     * id % cacheSize.
     */
    public synchronized Concept getConcept(int id) {
        if(id < 0)
            return null;

        // Ids sharing a slot evict each other: with cacheSize 100, loading 105 replaces a cached
        // 5.
        int slot = id % cacheSize;
        Concept c = cache[slot];
        if(cached[slot] == id) // was already in memory.
            return c;

        int pos = Util.binarySearch(ids, 0, ids.length - 1, id);
        if(pos < 0)
            return null;

        try {
            file.seek(offsets[pos]);
            BitBuffer b = new BitBuffer(file);
            c = new Concept(b);
            c.tax = this;
            cache[slot] = c;
            cached[slot] = id;
            return c;
        }
        catch(IOException ioe) {
            NovaLog.error(logTag, 1, "Error reading concept in taxonomy "+part, ioe);
            return null;
        }
    }

    public ConceptInfo[] getMorphChildren(int id) {
        Concept c = getConcept(id);
        if(c != null)
            return getInfo(c.getMorphChildren());
        else
            return null;
    }        

    public ConceptInfo[] getKindOfChildren(int id) {
        Concept c = getConcept(id);
        if(c != null)
            return getInfo(c.getKindOfChildren());
        else
            return null;
    }        

    /**
     * _TOP_ maps straight to id 0; other names are lowercased before the dictionary lookup, and
     * unknown names give null.
     */
    public ConceptInfo[] getChildren(String name) {
        int id;
        if(name.equals("_TOP_"))
            id = 0;
        else {
            ConceptInfo ci = dict.getInfo(CharUtils.toLowerCase(name));
            if(ci == null)
                return null;
            else
                id = ci.getID();
        }
        return getChildren(id);
    }

    public ConceptInfo[] getChildren(int id) {
        Concept c = getConcept(id);
        if(c != null)
            return getInfo(c.getChildren());
        else
            return null;
    }        

    public ConceptInfo[] getMorphParents(int id) {
        Concept c = getConcept(id);
        if(c != null)
            return getInfo(c.getMorphParents());
        else
            return null;
    }        

    public ConceptInfo[] getKindOfParents(int id) {
        Concept c = getConcept(id);
        if(c != null)
            return getInfo(c.getKindOfParents());
        else
            return null;
    }

    public ConceptInfo[] getParents(String name) {
        int id;
        if(name.equals("_TOP_"))
            id = 0;
        else {
            ConceptInfo ci = dict.getInfo(CharUtils.toLowerCase(name));
            if(ci == null)
                return null;
            else
                id = ci.getID();
        }
        return getParents(id);
    }

    public ConceptInfo[] getParents(int id) {
        Concept c = getConcept(id);
        if(c != null)
            return getInfo(c.getParents());
        else
            return null;
    }        

    /**
     * Keeps the order of ids; a null list, meaning no links, passes through as null.
     */
    protected ConceptInfo[] getInfo(int[] ids) {
        if(ids == null)
            return null;

        ConceptInfo[] ret = new ConceptInfo[ids.length];
        for(int i=0; i < ids.length; i++)
            ret[i] = dict.getInfo(ids[i]);
        return ret;
    }

    public ConceptInfo[] getSubsumed(String name, int maxTerms) {
        int id;

        if(name.equals("_TOP_"))
            id = 0;
        else {
            ConceptInfo ci = dict.getInfo(CharUtils.toLowerCase(name));
            if(ci == null)
                return null;
            else
                id = ci.getID();
        }
        
        return getSubsumed(id, maxTerms);
    }

    public ConceptInfo[] getSubsumed(int id, int mterms) {
        Integer iid = new Integer(id);
        List todo = new ArrayList();
        todo.add(iid);

        Set subsumed = new HashSet();
        Concept c = getConcept(id);
        int[] children = (c != null) ? c.getMorphChildren() : null;
        if(children != null) {
            for(int j = 0; j < children.length; j++) {
                Integer child = new Integer(children[j]);
                if(!subsumed.contains(child))
                    subsumed.add(child); // don't add to the todo (only kind ofs products)
            }
        }

        // Negative mterms means no limit. The limit is checked only between concepts and whole
        // child lists are added, so it can be exceeded: with mterms 2 and five kind-of children of
        // the start, all five are returned.
        while(((todo.size() > 0) && ((mterms < 0) || (subsumed.size() <= mterms)))) {
            Integer curr = (Integer)todo.remove(0);
            c = getConcept(curr.intValue());
            // Ids without a stored concept are still reported but add no children.
            if(c == null) continue;

            children = c.getKindOfChildren();
            if(children != null) {
                for(int j=0; j < children.length; j++) {
                    Integer child = new Integer(children[j]);
                    if(!subsumed.contains(child)) {
                        subsumed.add(child);
                        todo.add(child);
                    }
                }
            }
        }

        // The set is unordered, so ids are sorted before their records are fetched.
        Integer[] sset = new Integer[subsumed.size()];
        subsumed.toArray(sset);
        Util.sort(sset);
        
        ConceptInfo[] ret = new ConceptInfo[sset.length];
        for(int i = 0; i < sset.length; i++)
            ret[i] = dict.getInfo(sset[i].intValue());

        return ret;
    }

    /**
     * idMap[i] renumbers the ids of taxes[i] into a shared space. The heap exposes the input whose
     * current concept has the smallest id; every input at that id is popped, unioned into one
     * Concept and written before moving on. The output is ordered and merged correctly only if
     * each input yields ascending ids after remapping.
     */
    public static void merge(DiskTaxonomy[] taxes, int[][] idMap, 
                               File outFile) throws IOException {
        MinHeap heap = new MinHeap(taxes.length);
        final class MHE implements Comparable {
            protected DiskTaxonomy tax;
            protected int[] idMap;
            protected int c;
            protected Concept curr;
            
            protected MHE(DiskTaxonomy t, int[] m) {
                tax = t;
                idMap = m;
                c = 0;
                curr = null;
            }

            /**
             * Decodes the next concept by offset index, remaps it and advances c; returns false
             * once all have been read.
             */
            protected boolean next() throws IOException {
                if(c >= tax.offsets.length) return false;
                
                BitBuffer b;
                try {
                    // Locks the source so this seek and read cannot interleave with its
                    // synchronized getConcept.
                    synchronized(tax) {
                        tax.file.seek(tax.offsets[c]);
                        b = new BitBuffer(tax.file);
                    }
                }
                catch(IOException ioe) {
                    NovaLog.error(DiskTaxonomy.logTag, 1,
                              "Error reading taxonomy file during merge.");
                    throw ioe;
                }
                
                curr = new Concept(b);
                curr.remapIDs(idMap);
                c++;
                return true;
            }
            
            public int compareTo(Object o) {
                return curr.id - ((MHE)o).curr.id;
            }
        }

        // Null or empty inputs are skipped; if none remain, no output file is created.
        for(int i = 0; i < taxes.length; i++) {
            if(taxes[i] == null)
                continue;
            MHE entry = new MHE(taxes[i], idMap[i]);
            if(entry.next())
                heap.insert(entry);
        }
        if(heap.empty()) return;

        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(outFile, "rw");
        }
        catch(IOException ioe) {
            NovaLog.error(logTag, 1, "Unable to open taxonomy file for merge");
            throw ioe;
        }

        try {
        out.writeUTF(MemoryTaxonomy.header);
        long dataPos = out.getFilePointer();
        
        // Placeholders for the concept count and the position of the
        // id/offset tables; rewritten once the data has been written.
        out.writeInt(0);
        out.writeLong(0l);
        
        BitBuffer taxBlock = new BitBuffer(1 << 18); // 32K block
        List mIDs = new ArrayList();
        List mOff = new ArrayList();
        // Offset of the next concept, advanced by each encoded byte size, so index offsets are
        // known while data still sits in taxBlock.
        long currOff = out.getFilePointer();
        Concept mCon = null;

        while(!heap.empty()) {
            MHE top = (MHE)heap.peek();
            int currID = top.curr.id;
            mCon = new Concept(currID);
            // Drains each entry on currID, re-inserting it with its next concept.
            while(top != null) {
                if(top.curr.id != currID)
                    break;
                top = (MHE)heap.remove();
                mCon.merge(top.curr);
                if(top.next())
                    heap.insert(top);
                top = (MHE)heap.peek();
            }

            mIDs.add(new Integer(currID));
            mOff.add(new Long(currOff));

            BitBuffer b = mCon.encode();
            b.write(taxBlock);
            currOff += b.getWBytes();
            if(taxBlock.length() >= (1 << 18)) {
                taxBlock.write(out, false);
                taxBlock.clear();
            }
        }

        if(taxBlock.length() > 0)
            taxBlock.write(out, false);

        // The tables start right after the data; this position replaces the placeholder long.
        currOff = out.getFilePointer(); // this is where we write the ids
        BitBuffer idB = new BitBuffer(mIDs.size() * 32);
        BitBuffer offB = new BitBuffer(mOff.size() * 64);

        // Entry k pairs mIDs[k] with mOff[k], in the ascending id order the constructor searches.
        for(int k = 0; k < mIDs.size(); k++) {
            idB.encodeInt(((Integer)mIDs.get(k)).intValue());
            offB.encodeLong(((Long)mOff.get(k)).longValue());
        }
        idB.write(out);
        offB.write(out);

        out.seek(dataPos);
        out.writeInt(mIDs.size());
        out.writeLong(currOff);
        
        // Forces the written data to the device before closing.
        out.getFD().sync();
        }
        finally {
            out.close();
        }
    }

    protected static String logTag = "DLT";
}
