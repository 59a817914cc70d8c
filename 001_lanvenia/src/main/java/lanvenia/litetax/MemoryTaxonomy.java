package lanvenia.litetax;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import lanvenia.indexer.MemoryDictionary;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.Lexicon;
import lanvenia.lexmorph.Phrase;
import lanvenia.lexmorph.WordToken;
import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;

/**
 * Taxonomy kept in a NovaKb: words become concepts, linked to their morphological roots by
 * _MORPH_OF and to other parents by _KIND_OF, and each link also gets its inverse.
 */
public class MemoryTaxonomy implements Taxonomy
{
  public static final int _ROOT = 0x2;
  public static final int _EXPORTED = 0x1;
  public static final int _NOT_ROOT = 0x0;
  public static final int _NOT_EXPORTED = 0x0;

  public static final int _EXPORT_MARKER_SET = 0x0;

  public static final String _PERF_MONITORING_FILE = "perfmon.dat";

  public NovaKb _pKb;
  public Lexicon _pLex;
  public MemoryDictionary _pMemDict;
  public PartitionManager _pPM;
  public File _pPosFile;
  public File _pTaxFile;

  public File _pAuxFile;

  public Phrase _pPhraseBuffer;

  public HashMap _hmClassToID;
  public HashMap _hmIDToClass;

  public MemoryTaxonomy(NovaKb pKb)
  {
    this(null, null, null, pKb);
  }

  public MemoryTaxonomy(Lexicon pLex, MemoryDictionary pMemDict, PartitionManager pPM)
  {
    this(pLex, pMemDict, pPM, new NovaKb("LanveNia Taxonomy"));
  }

  /**
   * With a partition manager, the tax file comes from makeTaxonomyFile(999) and the .pos and .aux
   * files sit beside it. Without one, all three stay null until setIOFile is called.
   */
  public MemoryTaxonomy(Lexicon pLex, MemoryDictionary pMemDict, PartitionManager pPM, NovaKb pKb)
  {
    _pLex = pLex;
    _pMemDict = pMemDict;
    _pPM = pPM;

    if (pPM != null)
    {
      _pTaxFile = pPM.makeTaxonomyFile(999);
      _pPosFile = new File(_pTaxFile.getPath()+".pos");
      _pAuxFile = new File(_pTaxFile.getPath()+".aux");
    }
    else
    {
      _pAuxFile = null;
      _pPosFile = null;
      _pTaxFile = null;
    }

    _pKb = pKb;
    //+get\assign IDs for the "basic" resources
    if (pMemDict != null)
      syncMemDictResourceIDs();

    _hmClassToID = new HashMap();
    _hmIDToClass = new HashMap();
    // The array order sets the IDs: Resource 0, Concept 1, Relation 2. The two maps are kept as
    // exact inverses.
    Class[] l = {Resource._C_RESOURCE, Concept._C_CONCEPT, Relation._C_RELATION};

    for (int i = 0; i < l.length; i++)
    {
      Integer ii = new Integer(i);
      _hmClassToID.put(l[i], ii);
      _hmIDToClass.put(ii, l[i]);
    }
  }

  /**
   * Drops every resource with a non-negative ID and all links, recreates _TOP_ if it went with
   * them, then re-aligns its ID. This needs _pMemDict to be set.
   */
  public void reset()
  {
    unloadTax();
    //reset _TOP_ concept
    Concept top = (Concept)Resource.GetResource("_TOP_");
    if (top == null)
      Concept._TOP = new Concept("_TOP_"); //create concept and assign an ID

    syncMemDictResourceIDs();
  }

  //Classify a single word and insert it into the taxonomy
  public void classify(Lexicon.Word word)
  {
    classifyInternalString(word);
  }

  //Classify a single word and insert it into the taxonomy
  public void classify(String word)
  {
    classifyInternalString(_pLex.makeWord(word));
  }

  public void classify(WordToken token)
  {
    classifyInternalString(token.getWord());
  }

  /**
   * Clears the aux file, and the .pos path always follows the given tax file.
   */
  public void setIOFile(File pTaxFile)
  {
    _pTaxFile = pTaxFile;
    _pPosFile = new File(_pTaxFile.getPath()+".pos");
    _pAuxFile = null;
  }

  public SortedSet getMorphParents(int ID, int d)
  {
    return getDepthLimitedLink(ID, d, Relation._MORPH_OF, new TreeSet());
  }

  public SortedSet getMorphChildren(int ID, int d)
  {
    return getDepthLimitedLink(ID, d, Relation._INV_MORPH_OF, new TreeSet());
  }

  public SortedSet getKindOfParents(int ID, int d)
  {
    return getDepthLimitedLink(ID, d, Relation._KIND_OF, new TreeSet());
  }

  public SortedSet getKindOfChildren(int ID, int d)
  {
    return getDepthLimitedLink(ID, d, Relation._INV_KIND_OF, new TreeSet());
  }

  /**
   * Collects IDs reachable through pRel within d hops. d=1 gives direct links only, d=2 adds their
   * links too, and d<=0 gives null. The visited set holds the nodes on the current path, so a cycle
   * is not followed. A direct link is still recorded before that check, so a cycle can put the
   * start ID in the result.
   */
  public SortedSet getDepthLimitedLink(int ID, int d, Relation pRel, TreeSet visited)
  {
    if (d <= 0) return null; //depth exhausted, stop
    TreeSet retval = new TreeSet();
    Integer vid = new Integer(ID);
    if (visited.contains(vid)) return null;
    visited.add(vid);
    try
    {
    Resource res1 = Resource.GetResource(ID);
    Concept cst = Concept.CastToConcept(Resource.GetResource(ID));
    Iterator children = ORV.GetValues(_pKb.getORVLinkSet(cst, pRel)).iterator();
    while (children.hasNext())
    {
        Resource next_res = (Resource)children.next();
        retval.add(new Integer(next_res.getID()));
        SortedSet intval = getDepthLimitedLink(next_res._nID, d-1, pRel, visited);
        if (intval != null)
          retval.addAll(intval);
    }
    }
    finally
    {
      visited.remove(vid);
    }
    return retval;
  }

  public void importTax()
  {
    try
    {
      RandomAccessFile pos = new RandomAccessFile(_pPosFile, "r");
      try
      {
        RandomAccessFile tax = new RandomAccessFile(_pTaxFile, "r");
        try
        {
          RandomAccessFile aux = null;
          importFromBinaryStream(pos, tax, aux);
        }
        finally
        {
          tax.close();
        }
      }
      finally
      {
        pos.close();
      }
    }
    catch (IOException io)
    {
      System.err.println("FATAL-ERROR: Cannot import file '"+_pTaxFile+"'");
    }
  }

  /**
   * id_map must not be null: exportToBinaryStream ends the process without it.
   */
  public void dumpTax(int[] id_map)
  {
    try
    {
      RandomAccessFile pos = new RandomAccessFile(_pPosFile, "rw");
      try
      {
        RandomAccessFile tax = new RandomAccessFile(_pTaxFile, "rw");
        try
        {
          RandomAccessFile aux = null;
          exportToBinaryStream(pos, tax, aux, id_map);
        }
        finally
        {
          tax.close();
        }
      }
      finally
      {
        pos.close();
      }
    }
    catch (IOException io)
    {
      System.err.println("FATAL-ERROR: Cannot export file '"+_pTaxFile+"'");
      throw new RuntimeException("Cannot export file '"+_pTaxFile+"'", io);
    }
  }

  /**
   * Walks a snapshot of the entries, so the loop is unaffected if deleteResource changes the map.
   * Resources with negative IDs are kept.
   */
  public void unloadTax()
  {
    Object[] entries = Resource._hmResIDMap.entrySet().toArray();
    int sz = entries.length;

    for (int count = 0; count < sz; count++)
    {
      Resource r = (Resource)((Map.Entry)entries[count]).getValue();
      if (r._nID >= 0) r.deleteResource();
    }

    _pKb.clearLinkTable();
  }

  /**
   * An already known word returns its existing concept, which also ends recursion on shared
   * parents. Otherwise its roots and parents are classified first and then linked. A word with no
   * parents hangs under _TOP_.
   */
  protected Concept classifyInternalString(Lexicon.Word word)
  {
    String lw = word.getWordString();
    int num_ax_parents = 0;
    Concept cur_word;

    if ((cur_word = Concept.CastToConcept(Resource.GetResource(lw))) != null)
      return cur_word;
    if (lw.length() == 0)
    {
      log.warn(logTag, 2, "Empty word: "+word);
      return (Concept)Resource.GetResource("_TOP_");
    }
    //determine if the word exists in the dictionary, If it does, then the
    //word has a valid ID
    int ID = _pMemDict.getInfo(lw).getID();

    //create a new concept with or without an ID
    cur_word = new Concept(lw, ID);

    Lexicon.Word[] direct_roots = word.getDirectRoots();

    //process the generated parents: a) direct morphological roots, c morph of p
    for (int i = 0; direct_roots != null && i < direct_roots.length; i++)
    {
      Concept parent = classifyInternalString(direct_roots[i]);
      // The inverse link is what getMorphChildren and getKindOfChildren walk.
      _pKb.addORVLink(cur_word, Relation._MORPH_OF, parent, true);
      num_ax_parents++;
    }
    //process the generated parents: b) non-root parents, c kind of p
    Lexicon.Word[] non_root_par = word.nonRootParents();
    for (int i = 0; non_root_par != null && i < non_root_par.length; i++)
    {
      Concept parent = classifyInternalString(non_root_par[i]);
      _pKb.addORVLink(cur_word, Relation._KIND_OF, parent, true);
      num_ax_parents++;
    }

    //words without parents become a kind of _TOP_
    if (num_ax_parents == 0) _pKb.addORVLink(cur_word, Relation._KIND_OF, Concept._TOP, true);

    return cur_word;
  }

  //make sure that the dictionary and the taxonomy are referring to the same
  //resource object by id
  protected void syncMemDictResourceIDs()
  {
    int ID = _pMemDict.getInfo(Concept._TOP.toString(), false).getID();
    Concept._TOP.remapID(ID);
  }

  protected void exportToBinaryStream(RandomAccessFile pos, RandomAccessFile tax, RandomAccessFile aux, int[] id_map)
    throws IOException
  {
    Object[] conc_array = Concept._tsConceptSet.toArray();
    if (id_map == null)
    {
      System.err.println("No ID Map provided!");
      System.exit(1);
    }
    pos.setLength(0);
    tax.setLength(0);
    BitBuffer ttax = new BitBuffer();
    // Concepts are exported in the order of their remapped IDs, so tax records appear in mapped-ID
    // order.
    Arrays.sort(conc_array, new Resource.RemappingResComparator(id_map));

    int count = 0;
    _pKb.exportToBinaryStream(pos, tax, id_map, conc_array);
  }

  protected void importFromBinaryStream(RandomAccessFile pos, RandomAccessFile tax, RandomAccessFile aux)
    throws IOException
  {
    _pKb.importFromBinaryStream(pos, tax);
  }

  //
  // LOGGING SUPPORT
  protected static NovaLog log = NovaLog.getNovaLog();
  protected static String logTag = "MT";
  //
  // END OF LOGGING SUPPORT

}
