package lanvenia.indexer;

import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;

import lanvenia.lexmorph.WordToken;
import lanvenia.util.BitBuffer;
import lanvenia.util.CharUtils;
import lanvenia.util.Getopt;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/** A Dictionary<br> 

    Maps String terms to a sequential list of IDs, starting at 1;<br>

    The Dictionary only handles Strings; conversion to/from other object
    types is the duty of the instantiating class.

    <b>IMPORTANT NOTE:</b> This is the MEMORY only dictionary.  The form in
    which the dictionary is DUMPED onto the disk is different from the
    memory dictionary used here.
*/

public abstract class MemoryDictionary extends Dictionary
{
  /** ConceptInfo objects keyed by their words (String->ConceptInfo) */
  protected HashMap map = new HashMap ();  
  /** ID assigned to the next term added.  IDs start from 1, 0 is an
      invalid ID
  */
  protected int nextID;

  /** Sum of lengths of all keys in this dictionary */
  protected int totalStringLen = 0;
  
  public MemoryDictionary ()
  {
    // IDs start at 1 because getID uses 0 for not found.
    nextID = 1;
  }

  /** Return the subclass for the type requested, or null for an
      unknown type */
  public static MemoryDictionary getMemoryDictionary (int type)
  {
    // Codes 4, 2 and 3 select prefix, bigram and NW dictionaries; main maps -t p, bg and nw to
    // them. Any other code gives null.
    switch (type)
    {
    case PARTIAL:  // prefix
      return new PMemoryDictionary (type);

    case BIGRAM:  // bigram
      return new BGMemoryDictionary (type);

    case NO_WILD:
      return new NWMemoryDictionary (type);

    default:  // don't know what to do here!!
      return null;
    }
  }

  /** Return the number of entries */
  public int size ()
  { return nextID - 1; }

  /** Delete all keys */
  public void reset ()
  {
    nextID = 1;
    totalStringLen = 0;
    map = new HashMap ();
  }

  /** Return the ID of a term. Returns 0 if not found */
  public int getID (String name)
  {
    ConceptInfo ci = (ConceptInfo) map.get (name);

    if (ci == null)
      return 0;
    
    return ci.id;
  }

  /** Return the ConceptInfo object given the term.  
      Generates a new entry, if needed */
  public ConceptInfo getInfo (String name)
  { return getInfo (name, null, true, false); }

  public ConceptInfo getInfo (WordToken token, boolean cv)
  { return getInfo (token.getToken(),token.getLCToken(),
             token.isEqual(),cv); }

  public ConceptInfo getInfo (String name, boolean cv)
  {
    String lc = CharUtils.toLowerCase (name);
    return getInfo (name, lc, name.equals(lc), cv);
  }

  /**
   * With cv, the lowercase form always gets an entry. The exact name also gets one when cv is
   * false or the name differs from its lowercase form, and that entry is returned. For example,
   * "Apple" with cv creates both "apple" and "Apple" and returns "Apple".
   */
  protected ConceptInfo getInfo (String name, String low, boolean eq, boolean cv)
  {
    ConceptInfo ci = null;

    // An empty name is only logged; it is still added.
    if (name.length() == 0)
      log.warn (logTag, 2, "0 length string", new Exception ("Zero length name"));

    if (cv) {
      ci = (ConceptInfo) map.get (low);
      if (ci == null) {
        ci = new ConceptInfo (nextID++);  
        ci.name = low;
        map.put (low, ci);
        totalStringLen += name.length();
      }
    }

    if (!cv || !eq) {
      ci = (ConceptInfo) map.get (name);
      if (ci == null) {
        ci = new ConceptInfo (nextID++);
        ci.name = name;
        map.put (name, ci);
        totalStringLen += name.length();
      }
    }
    
    return ci;
  }

  /** Add the specified concept info */
  public void add (ConceptInfo ci)
  {
    // A name already present is left as it was, and the passed object's id is not set.
    ConceptInfo existing = (ConceptInfo) map.get (ci.name);
    if (existing == null) {
      ci.id = nextID++;
      map.put (ci.name, ci);
      totalStringLen += ci.name.length ();
    }
  }

  /** Return a renumbered list of concepts.  Useful when partitions have
      to be merged */
  public Object[] getRenumberedEntries ()
  {
    long maxOff = 0;
    ConceptInfo []entries = new ConceptInfo [map.size()];
    Util.sort (map.values().toArray (entries));

    // idMap[oldID] gives the new ID, and slot 0 is unused. Old IDs must not exceed map.size().
    int idMap[] = new int [entries.length + 1];  // so we can use 0 length maps

    // renumber the ids
    ConceptInfo ci;
    // New IDs run 1..n in sorted order. ret[0] holds the entries, ret[1] the map and ret[2] the
    // largest postings offset.
    for (int i = 0; i < entries.length; i++) {
      ci = entries[i];
      idMap [ci.id] = i + 1;
      ci.id = i + 1;
      if (ci.postOff > maxOff)
        maxOff = ci.postOff;
    }

    Object []ret = new Object [4];
    ret[0] = entries;
    ret[1] = idMap;
    ret[2] = new Long (maxOff);
    
    return ret;
  }

  /** Dump all entries.  Also calls dumpExtra (), so the implementing class
      must override the this method as well */
  public void dump (File f, ConceptInfo[] entries, int nDocs, long maxPostOff) 
    throws IOException
  {
    char []terms = new char [totalStringLen];
    int []starts = new int [entries.length + 1];
    int tOffc, tOff, prevTOff, prevTOffc, shared, len, i, utfLen;
    int nDocBits, postOffBits;

    tOffc = tOff = prevTOff = prevTOffc = shared = len = utfLen = 0;
    BitBuffer cTerms;
    BitBuffer cTOff;
    char []sc = new char [1];
    ConceptInfo ci;
    RandomAccessFile dictStream;

    // compress the dictionary
    nDocBits = BitBuffer.flLog2 (nDocs) + 1;
    BitBuffer cNDocs = new BitBuffer (nDocs * nDocBits);
    postOffBits = BitBuffer.flLog2 (maxPostOff) + 1;
    // Offsets are longs, so no more than 64 bits are needed per offset.
    if (postOffBits > 64)
      postOffBits = 64;
    BitBuffer poffs = new BitBuffer (entries.length + 1 * postOffBits);
    BitBuffer docIDs = new BitBuffer (nDocs * nDocBits);

    cTerms = new BitBuffer (65536);
    cTOff = new BitBuffer ();
    cTOff.deltaEncode (entries.length + 1);

    for (i = 0; i < entries.length; i++)
    {
      ci = entries[i];

      /* compress the data */
      starts[i] = tOff;
      ci.name.getChars (0, ci.name.length (), terms, tOff);
      tOff += ci.name.length ();
      
      /* Try to find length of the common initial sequence.  Stop at 32767 */
      shared = 1;
      // Front coding. Every fourth entry is stored whole as a restart point, and the rest share a
      // prefix with the term before. The stored count is shared chars plus one. For example,
      // "apple" then "apply" stores 5 and then only "y". A stored 0 writes no characters for the
      // term.
      if ( (i % 4) != 0) {
        shared = Util.findInitial (terms, starts[i - 1], starts[i], terms, starts[i], tOff);
        // Keeps the count within the single char it is written as.
        if (shared > 32767) {
          shared = 32767;
        }
        
        if ((shared == 0) &&
            initialCaseDiff (terms, starts[i - 1], starts[i], terms, starts[i], tOff))
          shared = 0;
        else
          shared++;
      }
      
      /* Encode the length of the common initial sequence:
         Number of characters shared with previous term (0 => none)
      */
      sc[0] = (char) shared;
      // Gamma codes need values of 1 or more, hence the +1 on the gap in compressed positions.
      cTOff.gammaEncode (tOffc - prevTOffc + 1); 
      prevTOffc = tOffc;
      utfLen += BitBuffer.encodeChars (sc, 0, 1, cTerms);
      tOffc++;

      /* Write out the characters of the term that follow the shared part */
      if (shared > 0) { 
        len = tOff - starts[i];
        utfLen += BitBuffer.encodeChars (terms, starts[i] + shared - 1, tOff, cTerms);	  
        tOffc += len - shared + 1;
      }

      /* Encode the number of docs in this entry */
      cNDocs.directEncode (ci.nDocs, nDocBits);

      /* Encode the postings offset of this entry */
      poffs.directEncode (ci.postOff, postOffBits);

      /* Encode the doc ID of this entry */
      docIDs.directEncode (ci.docID, nDocBits);
    }

    try {
      dictStream = new RandomAccessFile (f, "rw");
    } catch (IOException ioe) {
      log.error (logTag, 1, "Unable to open dictionary file: " + f);
      throw ioe;
    }

    log.debug (logTag, 8, "Original length:   " + totalStringLen);
    log.debug (logTag, 8, "Compressed length: " + tOffc);
    starts[entries.length] = tOff; // skip to here when past last term

    // An extra gap after the last entry, so a reader can find where the last term ends.
    cTOff.gammaEncode (tOffc - prevTOffc + 1);  // skip to here when past last term

    try {
    /* Write out the version header */
    dictStream.writeUTF (header);

    /* Write out the number of entries */
    dictStream.writeInt (entries.length);

    /* Write out the needed preallocated bit lengths */
    dictStream.writeInt (nDocBits);
    dictStream.writeInt (postOffBits);

    /* Write out the term bit buffers, each padded to byte length */

    /* Write out the terms.  Keep overall lengths small by first concatenating
       terms and characters of terms (in a unicode encoding) into one big
       string
    */
    BitBuffer temp = new BitBuffer (cTerms.length () + 1);  // Utf length requires 1 byte worth of bits
    // A UTF length prefix followed by the encoded chars, in the shape writeUTF produces.
    temp.encodeUTFLen (utfLen); // some padding for writeUTF()
    temp.append (cTerms);
    temp.write (dictStream);

    /* Write out the start position (relative to the previous start position)
       of every entry's terms
    */
    cTOff.write (dictStream);
    cTOff.reset ();
    
    /* Write out the number of docs for entry */
    cNDocs.write (dictStream);

    /* Write out the postings offsets */
    poffs.write (dictStream);

    /* Write out the doc ids */
    docIDs.write (dictStream);

    cTerms = cTOff = temp = cNDocs = poffs = null;

    dumpExtra (entries, terms, starts, dictStream);
    } catch (IOException ioe) {
      try { dictStream.close (); } catch (IOException e) { }
      throw ioe;
    }

    try {
      // A failure to sync or close is not reported to the caller.
      dictStream.getFD ().sync (); /* make sure that all data was written to disk */
      dictStream.close ();
    } catch (IOException ioe) {
      // we ignore IO errors on close
    }
  }

  /** Dump the extra information.  Implementing subclasses should 
      use this method instead of dump () */
  protected abstract void dumpExtra (ConceptInfo[] entries, char[] terms, int[] starts, DataOutput out)
    throws IOException;

  /** The log for this object */
  protected static NovaLog log = NovaLog.getNovaLog ();
  /** tag for log messages */
  protected static String logTag = "MD";

  /** The usage statement */
  public static void usage ()
  {
    System.out.println
      ("Usage: java MemoryDictionary\n" +
       " -t <dict type>   Dictionary type (BG, P, NW).  Default: P\n" +
       " -i <input file>  Input file of words, one per line, utf-8 encoded\n" +
       " -o < file>        Output dictionary file\n");
  }

  public static void main (String []args)
    throws Exception
  {
    if (args.length == 0) {
      usage ();
      return;
    }

    // initialize logging
    log = NovaLog.getNovaLog ();
    log.setStream (System.out);
    log.setStream (2, System.err);
    log.setLevel (1);

    String flags = "t:i:o:s:";
    Getopt gopt = new Getopt (args, flags);

    int c;
    String dictFile = null;
    String inputFile = null;
    int wordSize = 2;
    int dictType = PARTIAL;

    while ((c = gopt.getopt ()) != -1)
    switch (c)
    {
    case 't':
      gopt.optArg = gopt.optArg.toLowerCase ();
      if (gopt.optArg.equals ("bg"))
        dictType = BIGRAM;

      else if (gopt.optArg.equals ("p"))
        dictType = PARTIAL;

      else if (gopt.optArg.equals ("nw"))
        dictType = NO_WILD;

      else {
        log.warn (logTag, 0, "Unknown dictionary type: " + gopt.optArg);
        usage ();
        return;
      }
      break;

    case 'i':
      inputFile = gopt.optArg;
      break;

    case 'o':
      dictFile = gopt.optArg;
      break;

    case 's':
      wordSize = Integer.parseInt (gopt.optArg);
      break;
    }

    if (inputFile == null) {
      log.error (logTag, 0, "Input file must be specified");
      usage ();
      return;
    }

    if (dictFile == null) {
      log.error (logTag, 0, "Output file must be specified");
      usage ();
      return;
    }

    /* read each word and add it to the dictionary */
    InputStreamReader r = new InputStreamReader (new FileInputStream (inputFile),
                                                 "utf-8");
    MemoryDictionary dict = MemoryDictionary.getMemoryDictionary (dictType);

    char []buff = new char [1024 * wordSize];
    int nWords;
    int words = 0;
    int read, i, p;
    WordToken wt;

    while (true)
    {
      // Input is split into fixed words of wordSize chars, not lines. Characters past the last
      // full word of each read are not used.
      read = r.read (buff, 0, buff.length);
      if (read == -1) break;

      nWords = read / wordSize;
      
      i = 0;
      p = 0;

      while (i < nWords)
      {
        wt = new WordToken (new String (buff, p, wordSize));
        dict.getInfo (wt, true);

        words++;
        i++;
        p += wordSize;
      }
    }

    log.log (logTag, 0, "Added " + words + " words");

    /* Dump the dictionary to disk */
    Object []ret = dict.getRenumberedEntries ();
    ConceptInfo []entries = (ConceptInfo []) ret[0];
    long maxOff = ((Long) ret[2]).longValue ();

    dict.dump (new File (dictFile), entries, 10, maxOff);
  }
}
