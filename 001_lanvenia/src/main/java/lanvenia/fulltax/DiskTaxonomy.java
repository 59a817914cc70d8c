package lanvenia.fulltax;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskDictionary;
import lanvenia.indexer.DiskPartition;
import lanvenia.util.BitBuffer;
import lanvenia.util.MinHeap;
import lanvenia.util.Util;

/**
 *  This class is responsible for encuding and decoding DiskTax files.  These
 *  files consist of a header and an array of encoded Concepts.  At load time,
 *  addresses where the concepts live is looked up.  Later, the actual concept
 *  is loaded on demand. A cache indexed by concept id optimizes multiple
 *  accesses to the same concept.
 */
public class DiskTaxonomy extends Taxonomy {
  protected RandomAccessFile file;
  protected DiskPartition part;
  protected DiskDictionary dict;
  protected int[] ids;
  protected long[] offsets;
  protected Concept[] cache;
  protected int[] cached;
  protected int cacheSize;
  protected HashMap edited = new HashMap();


  /**
   *  Open a taxonomy file and read its id and offset tables.
   */

  public DiskTaxonomy(File taxFile,DiskPartition partition,DiskDictionary dictionary,int cacheSizeArg) throws IOException {
    part = partition;
    dict = dictionary;
    // The cache is direct-mapped: concept id modulo cacheSize picks one slot, so cacheSizeArg must
    // be at least 1.
    cache = new Concept[cacheSizeArg];
    cached = new int[cacheSizeArg];
    cacheSize = cacheSizeArg;
    file = new RandomAccessFile(taxFile,"r");
    // init cache
    for(int i=0;i<cached.length;i++) {
      // -1 marks an empty slot, and getConcept rejects negative ids, so an empty slot never
      // matches a lookup.
      cached[i] = -1;
    }
    String header = null;
    try {
      header = file.readUTF();
    } catch (IOException ioe) {
      log.error(logTag,1,"Error reading taxonomy header");
      file.close();
      throw ioe;
    }
    if(!header.equals(MemoryTaxonomy.header)) {
      log.error(logTag,1,"Invalid taxonomy header");
      file.close();
      throw new IOException("Invalid taxonomy header");
    }
    // After the header come the concept count and the file position of the tables, which hold the
    // ids first and then the offsets.
    int size = file.readInt();
    offsets = new long[size];
    ids = new int[size];
    long offsetPos = file.readLong();
    // read ids and offsets
    file.seek(offsetPos);
    BitBuffer idB = new BitBuffer(file);
    for(int i=0;i<size;i++) {
      // ids must be ascending because getConcept binary-searches them; ids[i] and offsets[i]
      // describe the same concept.
      ids[i] = idB.decodeInt();
    }
    idB = new BitBuffer(file);
    for(int i=0;i<size;i++) {
      offsets[i] = idB.decodeLong();
    }
  }
  

  /**
   *  Look up a concept by name.
   *
   *@param  name  Name of the concept to get
   *@return       The concept with this name
   */
  public synchronized Concept getConcept(String name) {
    // Lookup in dictionary for id
    // then call getConcept
    name = name.toLowerCase();
    // The lookup uses the lowercased name.
    ConceptInfo ci = dict.getInfo(name);
    if(ci == null) {
      return null;
    }
    return getConcept(ci.getID());
  }

  /**
   *  Load a particular concept from file.
   *
   *@param  id  The id to get
   *@return     The associated concept
   */
  public synchronized Concept getConcept(int id) {
    if(id < 0) {
      return null;
    }
    // With cacheSize 100, ids 7 and 107 share slot 7, so loading one evicts the other.
    int cacheIndex = id % cacheSize;
    Concept c = cache[cacheIndex];
    if(cached[cacheIndex] == id) {
      return c;
    }
    // An edited concept is kept here, so a reload from the file does not lose the edit.
    c = (Concept)edited.get(new Integer(id));
    if(c != null) {
      return c;
    }
    // else load it
    int pos = Util.binarySearch(ids,0,ids.length -1,id);
    // A negative result means the id is not in this file.
    if(pos < 0) {
      return null;
    }
    try {
      // Seek and read share one file pointer, which is why this method is synchronized.
      file.seek(offsets[pos]);
      BitBuffer b = new BitBuffer(file);
      c = new Concept(b);
      cache[cacheIndex] = c;
      cached[cacheIndex] = id;
      return c;
    } catch (IOException ioe) {
      log.error(logTag,1,"Error reading concept in taxonomy "+part,ioe);
      return null;
    }
  }

  public void addLink(int c1,int linkType,int c2) {
    // The change lives in memory only: the edited Concept is kept apart from the cache, so later
    // lookups return it instead of the file's copy.
    Concept c = getConcept(c1);
    c.links.add(linkType,c2);
    edited.put(new Integer(c1),c);
  }

  public void removeLink(int c1,int linkType,int c2) {
    Concept c = getConcept(c1);
    c.links.remove(linkType,c2);
    edited.put(new Integer(c1),c);
  }

  public void removeLinkSet(int conc,int linkType) {
    Concept c = getConcept(conc);
    c.links.remove(linkType);
    edited.put(new Integer(conc),c);
  }

  public String getName(int i) {
    ConceptInfo c = dict.getInfo(i);
    return (c==null)?"Not found":c.toString();
  }

  /**
   *  Set up a merge of multiple input taxonomies.  Merging is not
   *  implemented for the current taxonomy format; only the file header
   *  is written to the output.
   */
  public static void merge(DiskTaxonomy[] taxes,int[][] idMap,File f) throws IOException {
    // setup
    class MHE implements Comparable {
      protected DiskTaxonomy tax;
      protected int[] idMap;
      protected int index;
      protected Concept curr;

      protected MHE(DiskTaxonomy taxonomy,int[] map) {
        tax = taxonomy;
        idMap = map;
        index = 0;
        curr = null;
      }

      protected boolean next() throws IOException {
        if(index >= tax.offsets.length) {
          return false;
        } else {
          BitBuffer b;
          try {
            // Locks the same monitor as getConcept so this seek does not interleave with a lookup
            // on that taxonomy.
            synchronized(tax) {
              tax.file.seek(tax.offsets[index]);
              b = new BitBuffer(tax.file);
            }
          } catch (IOException ioe) {
            log.error(logTag,1,"Error reading taxonomy file during merge.");
            throw ioe;
          }
          curr = new Concept(b);
          // Ids are translated into the merged id space before entries are compared by id.
          curr.remapIDs(idMap);
          index++;
          return true;
        }
      }

      public int compareTo(Object o) {
        return curr.id - ((MHE)o).curr.id;
      }
    }
    MHE he;
    MinHeap heap = new MinHeap(taxes.length);
    BitBuffer b;
    for(int i=0;i<taxes.length;i++) {
      // Absent taxonomies are skipped; idMap[i] must line up with taxes[i].
      if(taxes[i]==null) {
        continue;
      }
      he = new MHE(taxes[i],idMap[i]);
      if(he.next()) {
        heap.insert(he);
      }
    }
    if(heap.empty()) {
      // With no input taxonomies the output file is never created.
      return;
    }
    RandomAccessFile out = null;
    try {
      log.error(logTag,0,"Merge is NOT implemented for the new tax structure! -QRX");
      out = new RandomAccessFile(f,"rw");
    } catch(IOException ioe) {
      log.error(logTag,1,"Unable to open taxonomy file for merge");
      throw ioe;
    }
    out.writeUTF(MemoryTaxonomy.header);
    long offsetStart = out.getFilePointer();
    // Count and table position are written as zeros, in the layout the constructor reads.
    out.writeInt(0);  // placeholder
    out.writeLong(0);
    b = new BitBuffer(256*1024);
    ArrayList offsets = new ArrayList();
    ArrayList ids = new ArrayList();
    long offsetPosition = out.getFilePointer();
    Concept mCon = null;
    out.close();
  }
  
  protected static String logTag = "DLT";
}
