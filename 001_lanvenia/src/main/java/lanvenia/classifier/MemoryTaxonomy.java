/*
 * Builds a concept taxonomy in memory from words and parsed phrases, and saves, loads and merges
 * it as text or binary files. Incoming phrases pass through a one-slot buffer in classify that
 * holds a phrase back while the next one contains its word string. Held phrases and plain words
 * are then classified recursively. Words become concepts linked by kind-of to their lexicon
 * parents, and prepositions become relations. Structured phrases become concepts linked to a head
 * concept and to modifiers. Resources live in the static registries of Resource and links in the
 * NovaKb, with IDs taken from the MemoryDictionary; export writes dependencies first, import
 * replaces everything, and merge remaps file IDs onto live ones.
 */
package lanvenia.classifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import lanvenia.indexer.MemoryDictionary;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.ATNPhraseExtractor;
import lanvenia.lexmorph.Lexicon;
import lanvenia.lexmorph.Phrase;
import lanvenia.lexmorph.Value;
import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;

/**
 * Classifies phrases in memory based on a set of heuristics
 */
public class MemoryTaxonomy
  implements Taxonomy
{
    public static final boolean _I_LINK_MOD_TO_VR = true;

    protected NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "MemoryTaxonomy";
    /**
     * Passed as the link-kind argument of addORVLink for links made from structured concepts and
     * modifiers; the links for atomic words and for phrase categories use NovaKb._A_LINK instead.
     */
    public static final int _ROOT = 2;
    /**
     * Mark values kept in mark set _EXPORT_MARKER_SET during export: every resource starts at
     * _NOT_EXPORTED and is switched to _EXPORTED when visited, so a resource shared by several
     * others is written only once.
     */
    public static final int _EXPORTED = 1;
    public static final int _NOT_EXPORTED = 0;
    public static final int _NOT_ROOT = 0;
    public static final int _EXPORT_MARKER_SET = 0;

    /**
     * Written in the same directory as the taxonomy file when one is known.
     */
    public static final String _PERF_MONITORING_FILE = "perfmon.dat";
    /**
     * A progress line is printed each time this many new structured concepts have been made; the
     * counter below is static, so it runs across every instance.
     */
    public static final int _COUNT_INTERVAL = 100;
    public static int _nPClassified = 0;


    public NovaKb _pKb;
    public NovaKbInterface _pKbInterface;
    public Lexicon _pLex;
    public MemoryDictionary _pMemDict;
    public PartitionManager _pPM;
    /**
     * The one file that every import, export and merge method reads or writes; it stays null when
     * no partition manager is given and setIOFile is not called.
     */
    public File _pFile;

    /**
     * Holds the latest phrase that has not been classified yet, so that a following phrase which
     * contains it can take its place.
     */
    public Phrase _pPhraseBuffer;

    /**
     * Maps each of the six resource classes to its index in the constructor's array and back; that
     * index is the type code written for every resource on export and matched by the switch
     * statements on import and merge.
     */
    public HashMap _hmClassToID;
    public HashMap _hmIDToClass;


  /**
   * With no lexicon, dictionary or partition manager there is no file and no ID sync, and the
   * classification paths that call _pMemDict or _pLex would dereference null.
   */
  public MemoryTaxonomy(NovaKb kb)
    {
	this(null, null, null, kb);
    }

  public MemoryTaxonomy(Lexicon lex, MemoryDictionary dict, PartitionManager m)
    {
	this(lex, dict, m, new NovaKb("LanveNia Taxonomy", new NovaClassifier() , new NovaKbInterface() ));
    }

  public MemoryTaxonomy(Lexicon lex, MemoryDictionary dict, PartitionManager m, NovaKb kb)
    {
	_pLex = lex;
	_pMemDict = dict;
	_pPM = m;
        if (m!=null)
    	    _pFile = m.makeTaxonomyFile(999);
	else
	    _pFile = null;
	_pKb = kb;

	// Fetched after _pKb is set, because the interface comes from the knowledge base.
	_pKbInterface = _pKb.getInterface();

	if (m != null) 
	{
	    // Runs only after _pMemDict and _pKb are assigned, because the sync looks up dictionary
	    // IDs and may clear a link table in the knowledge base.
	    syncMemDictResourceIDs();
	}

	_hmClassToID = new HashMap();
	_hmIDToClass = new HashMap();
	// The order here fixes the type codes: Resource 0, Constituent 1, Concept 2, Modifier 3,
	// Relation 4 and RelType 5, the same numbers the import switches expect, so reordering this
	// array breaks reading older files.
	Class[] classes = {
	    Resource._C_RESOURCE, Constituent._C_CONSTITUENT, Concept._C_CONCEPT, 
	    Modifier._C_MODIFIER, Relation._C_RELATION, RelType._C_RELTYPE };
	for (int i=0;i<classes.length;i++)
	{
	    Integer ii = new Integer(i);
	    _hmClassToID.put(classes[i], ii);
	    _hmIDToClass.put(ii, classes[i]);
	}

	_pPhraseBuffer = null;

        // Performance data goes beside the taxonomy file when there is one, and PerfMon gets null
        // otherwise.
        if (_pFile!=null)
	    PerfMon.Init(_pFile.getParent()+File.separatorChar+_PERF_MONITORING_FILE);
	else
	    PerfMon.Init(null);
    }

    /**
     * Runs only when the garbage collector finalizes this object, which Java does not guarantee to
     * happen.
     */
    public void finalize()
    {
	PerfMon.Finalize();
    }

    /**
     * Needed at the end of input: classify only classifies a buffered phrase once a later,
     * non-containing phrase arrives, so without this call the last phrase would never reach the
     * taxonomy.
     */
    public void flush()
    {
	if (_pPhraseBuffer != null)
	{
	    classifyInternalPhraseWrapper(_pPhraseBuffer);
	    _pPhraseBuffer = null;
	}
    }

    /**
     * Example of the buffer: "big dog" is held; "the big dog" of the same class contains it and
     * replaces it, so only the longer one is classified; then "cat" arrives, "the big dog" is
     * classified and "cat" is held. Words skip the buffer and are classified at once, so a word
     * can be classified ahead of an earlier buffered phrase.
     */
    public void classify(Object v)
    {
	if (v instanceof Phrase)
	{
	    Phrase new_phrase = (Phrase)v;
	    if (_pPhraseBuffer == null)
	    {
		_pPhraseBuffer = new_phrase;
	    }
	    else if (isMoreSpecificThan(new_phrase,_pPhraseBuffer))
	    {
		_pPhraseBuffer = new_phrase;
	    }
	    else
	    {
		classifyInternalPhraseWrapper(_pPhraseBuffer);
		_pPhraseBuffer = new_phrase;
	    }
	}
	else if (v instanceof Lexicon.Word)
	{
	    classifyInternalPhraseWrapper( (Lexicon.Word)v );
	}
	else
	{
	    System.err.println("NON-FATAL ERROR: Indexing value of unknown type: "+v.getClass());
	}
    }

    public void setIOFile(File f)
    {
        _pFile = f;
    }

    /**
     * Returns the IDs of the direct kind-of parents that the _AISR_LINK table holds for the
     * resource named by the string; an empty list when the dictionary has no ID for it, and null
     * for any argument that is not a String. The depth argument is not read.
     */
    public List getMSSAlreadyClassified(Object v, int depth)
    {
	if (v instanceof String)
	{
	    ArrayList retval = new ArrayList();
	    int ID = _pMemDict.getID((String)v);
	    // An ID of 0 is taken to mean the string has no entry, so no resource lookup is tried.
	    if (ID==0) return retval;
	    Constituent cst = Constituent.CastToConstituent(Resource.GetResource(ID));
	    Iterator parents = ORV.GetValues(_pKb.getORVLinkSet(cst, Relation._KIND_OF, NovaKb._AISR_LINK)).iterator();
	    while (parents.hasNext())
	    {
		retval.add(new Integer( ((Resource)parents.next()).getID()) );
	    }
	    return retval;
	}
	else
	{
	    System.err.println("FATAL ERROR: getMSSAlreadyClassified unimplemented");
	    return null;  // NOT IMPLEMENTED
        }
    }

    /**
     * Mirror of the method above, following the inverse kind-of relation so the list holds the IDs
     * of direct children instead of parents.
     */
    public List getMGSAlreadyClassified(Object v, int depth)
    {
	if (v instanceof String)
	{
	    ArrayList retval = new ArrayList();
	    int ID = _pMemDict.getID((String)v);
	    if (ID==0) return retval;
	    Resource.GetResource(ID);
	    Constituent cst = Constituent.CastToConstituent(Resource.GetResource(ID));
	    Iterator children = ORV.GetValues(_pKb.getORVLinkSet(cst, Relation._INV_KIND_OF, NovaKb._AISR_LINK)).iterator();
	    while (children.hasNext())
	    {
		retval.add(new Integer( ((Resource)children.next()).getID()) );
	    }
	    return retval;
	}
	else
	{
	    System.err.println("FATAL ERROR: getMGSAlreadyClassified unimplemented");
	    return null;  // NOT IMPLEMENTED
        }
    }




  /**
   * The stream is closed in the finally block even when writing throws, and an IOException is
   * turned into a RuntimeException so a failed export stops the caller.
   */
  public void exportToTextFile(int[] id_map)
  {
  try 
  {
    FileOutputStream fos = new FileOutputStream(_pFile);	  
    try { exportToTextStream(new PrintStream(fos), id_map); }
    finally { fos.close(); }
  }
  catch (IOException e)
  {
    System.err.println("FATAL-ERROR: Cannot export file '"+_pFile+"'");
    throw new RuntimeException("Cannot export file '"+_pFile+"'", e);
  }
  }

  /**
   * Unlike the export methods, a failed import is only printed and not rethrown, so the caller
   * cannot tell it from success.
   */
  public void importFromTextFile()
  {
  try
  {
    FileInputStream fis = new FileInputStream(_pFile);
    importFromTextStream(fis);
    fis.close();
  }
  catch (IOException e)
  {
    System.err.println("FATAL-ERROR: Cannot import file '"+_pFile+"'");
  }
  }

  public void exportToBinaryFile(int[] id_map)
  {
  try 
  {
   RandomAccessFile raf = new RandomAccessFile(_pFile, "rw");
    // Truncating first keeps bytes from an older, longer file from being left after the new data.
    try { raf.setLength(0); exportToBinaryStream(raf, id_map); }
   finally { raf.close(); }
  }
  catch (IOException e)
  {
    System.err.println("FATAL-ERROR: Cannot export file '"+_pFile+"'");
    throw new RuntimeException("Cannot export file '"+_pFile+"'", e);
  }
  }

  public void importFromBinaryFile()
  {
  try 
  {
   // Mode "r" does not create the file, so a missing file gives an open error and the taxonomy
   // is left as it is.
   RandomAccessFile raf = new RandomAccessFile(_pFile, "r");
    // The true flag is passed on to the knowledge base import as its import_slinks argument.
    try { importFromBinaryStream(raf, true); }
   finally { raf.close(); }
  }
  catch (IOException e)
  {
    System.err.println("FATAL-ERROR: Cannot import file '"+_pFile+"'");
  }
  }

  /**
   * Adds the file's contents to the current taxonomy instead of replacing it; matching is by
   * resource name, as done in mergeFromBinaryStream.
   */
  public void mergeFromBinaryFile()
  {
  try
  {
   RandomAccessFile raf = new RandomAccessFile(_pFile, "r");
    try { mergeFromBinaryStream(raf, true); }
   finally { raf.close(); }
  }
  catch (IOException e)
  {
    System.err.println("FATAL-ERROR: Cannot merge file '"+_pFile+"'");
  }
  }



  /**
   * True when both phrases have the same class and the new word string contains the old one
   * anywhere: "red car" over "car" is true, and so is "scar" over "car", since the test is plain
   * substring search. Equal strings also give true, so a repeated phrase just replaces the buffer.
   */
  protected boolean isMoreSpecificThan(Phrase newp, Phrase oldp)
  {
    if (newp.getClass() != oldp.getClass()) return false;
    if (newp.getWordString().indexOf( oldp.getWordString() ) >= 0)
	return true;
    return false;
  }

  /**
   * True when both arrays are null, or when the new array is at least as long and starts with the
   * very same objects as the old one, compared by reference: [a,b,c] over [a,b] is true, and [a,b]
   * over [a,b,c] is false.
   */
  protected boolean isArrayMoreSpecificThan(Value[] newa, Value[] olda)
  {
    if (newa == null && olda == null) return true;
    if (newa == null && olda!= null) return false;
    if (newa != null && olda== null) return false;
    if (newa.length < olda.length) return false;
    for (int i=0;i<olda.length;i++)
    {
	if (newa[i] != olda[i]) return false;
    }
    return true;
  }

  /**
   * The name is lowercased and wrapped in bars, so "In Paris" becomes "|in paris|", and the
   * dictionary ID is taken for that wrapped form. The new modifier is handed to the knowledge base
   * classifier and then linked kind-of to its concept.
   */
  protected Modifier classifyInternalMod(String smod, Relation r, Concept c)
  {
    String lsmod = '|' + smod.toLowerCase()+'|';
    Modifier mod;

    // The lookup is by relation, concept and type, not by name, so two phrases with the same
    // preposition relation and the same object share one modifier.
    if ((mod = Modifier.GetModifier(r, c, RelType._ME)) != null)
	return mod;

    PerfMon.StartMod();
    int ID = _pMemDict.getInfo(lsmod).getID();
    mod = new Modifier(lsmod,ID,r,c, RelType._ME);
    _pKb.classifyModifier(mod);
    _pKb.addORVLink(mod, Relation._KIND_OF, c, _ROOT);
    PerfMon.EndMod();

    return mod;
  }

  /**
   * With no modifiers the phrase is handled as one atomic string. Otherwise an existing concept of
   * the same lowercase name is reused. A new concept is linked kind-of to its head and to every
   * modifier, and concept modifiers are first wrapped as _MOD modifiers of that concept.
   */
  protected Concept classifyInternalSConc(String sconc, Concept primary, Set mods)
  {
    String lsconc = sconc.toLowerCase();

    if (mods.size()==0) return classifyInternalStringWrapper(lsconc);

    Concept conc;
    if ((conc=Concept.CastToConcept(Resource.GetResource(lsconc))) != null)
	return conc;

    PerfMon.StartStructConcept();

    // Pre-increment, so the message appears at 100, 200 and so on.
    if (++_nPClassified % _COUNT_INTERVAL == 0)
    {
	System.err.println("Classified "+_nPClassified+" structured phrases...");
    }


    int ID = _pMemDict.getInfo(lsconc).getID();
    conc = new Concept(lsconc,ID);

    _pKb.addORVLink(conc, Relation._KIND_OF, primary, _ROOT);

    Iterator i = mods.iterator();
    while (i.hasNext())
    {
	Constituent cst = (Constituent)i.next();

	if (cst instanceof Modifier)
	{
	    _pKb.addORVLink(conc, Relation._KIND_OF, cst, _ROOT);
	}
	else if (cst instanceof Concept)
	{
	    // A concept used as a modifier is turned into a modifier under Relation._MOD. If the name
	    // lookup finds nothing, classifyInternalMod still returns any existing _MOD modifier for
	    // that concept before making a new one.
	    String tmod_name = "_mod_ "+cst;
	    Modifier tmod = (Modifier)Resource.GetResource(tmod_name);
	    if (tmod==null)
		tmod = classifyInternalMod(tmod_name, Relation._MOD, (Concept)cst);

	    _pKb.addORVLink(conc, Relation._KIND_OF, tmod, _ROOT);
	}
	else
	{
	    System.err.println("FATAL-ERROR: Unexpected class: "+cst.getClass());
        }
    }

    // Called only after every kind-of link is in place, so the classifier sees the head and all
    // modifiers of the new concept.
    _pKb.classifyConcept(conc, true);

    PerfMon.EndStructConcept();

    return conc;
  }

  /**
   * The name is lowercased and wrapped in underscores, so "In" becomes "_in_". A new relation is
   * made a child of Relation._MOD, putting every preposition under the generic modifier relation.
   * Unlike concepts and modifiers, it is not passed to the knowledge base classifier.
   */
  protected Relation classifyInternalRel(String srel)
  {
    String lsrel = '_' + srel.toLowerCase() + '_';
    Relation rel;

    if ((rel = Relation.CastToRelation(Resource.GetResource(lsrel))) != null)
	return rel;

    int ID = _pMemDict.getInfo(lsrel).getID();
    rel = new Relation(lsrel,ID);
    rel.addParent(Relation._MOD);

    return rel;
  }
  protected Concept classifyInternalStringWrapper(String w)
  {
    return classifyInternalString(w, new TreeSet());
  }

  /**
   * Recursive: the parents of a new concept are its lexicon direct roots and non-root parents,
   * each classified in turn. The children set holds the concepts on the current recursion path,
   * and a parent already on that path gets no link. Example: if A's parent is B and B's parent is
   * A, classifying A makes B, which finds A already existing and on the path, so B gets no link to
   * A and falls back to _TOP.
   */
  protected Concept classifyInternalString(String w, Set children)
  {
    String lw = w.toLowerCase();
    int num_ax_parents = 0;

    Concept cur_word;

    // Returning an existing concept before any recursion is what ends the descent through shared
    // and cyclic parents.
    if ((cur_word=Concept.CastToConcept(Resource.GetResource(lw))) != null)
	return cur_word;

    PerfMon.IncAtomicConcept();

    int ID = _pMemDict.getInfo(lw).getID();
    cur_word= new Concept(lw,ID);

    // The lexicon is asked with the original spelling, while the concept itself is named by the
    // lowercase form.
    Lexicon.Word word = _pLex.makeWord(w);

    ArrayList parents = new ArrayList();

    Lexicon.Word[] direct_roots = word.getDirectRoots();
    int i;
    for (i=0;(direct_roots!=null)&&(i<direct_roots.length);i++)
    {
        parents.add(direct_roots[i]);
    }

    Lexicon.Word[] non_root_par = word.nonRootParents();
    for (i=0;(non_root_par!=null)&&(i<non_root_par.length);i++)
    {
        parents.add(non_root_par[i]);
    }

    // numeric words are also classified under "number"
    if ((lw.length() > 0) && (Character.isDigit(lw.charAt(0))))
    {
	try
	{
	    // Only strings that start with a digit and parse fully as a double get the extra parent:
	    // "3.5" and "12" do, "3rd" does not.
	    Double.parseDouble(lw);
	    parents.add(_pLex.makeWord("number"));
        }
	catch (NumberFormatException e)
	{
	}
    }

    // marks the words on the current path so cycles are skipped
    children.add(cur_word);

    for (Iterator it = parents.iterator();it.hasNext();)
    {
	String cld = ((Lexicon.Word)it.next()).getWordString();
	
        Concept parent = 
	    classifyInternalString( cld, children );
	if (children.contains(parent)) continue;

	// Links to lexicon parents use NovaKb._A_LINK and are counted, so a word with no usable parent
	// is hung under _TOP instead.
	_pKb.addORVLink( cur_word, Relation._KIND_OF, parent, NovaKb._A_LINK);
	num_ax_parents++;
    }

    if (num_ax_parents == 0)
	_pKb.addORVLink(cur_word, Relation._KIND_OF, Concept._TOP, NovaKb._A_LINK);

    // Removed on the way out so that concepts on other branches may still link to this one.
    children.remove(cur_word);

    return cur_word;
  }

  protected Resource classifyInternalWord(Lexicon.Word w)
  {
    return classifyInternalStringWrapper( w.getWordString() );
  }

  protected void classifyInternalPhraseWrapper(Value p)
  {
    classifyInternalPhrase(p);
  }

  /**
   * A null array gives an empty set, null results are dropped, and the TreeSet keeps one copy of
   * each result under the resources' natural ordering.
   */
  public Set classifyInternalPhraseArray(Value[] vs)
  {
    Set ret_vals = new TreeSet();
    Resource res = null;

    if (vs==null) return ret_vals;

    for (int i=0;i<vs.length;i++)
    {
	res = classifyInternalPhrase(vs[i]);
	if (res!=null) ret_vals.add(res);
    }

    return ret_vals;
  }

  /**
   * Dispatches on the phrase type. In every structured case the head is classified first and cast
   * to Concept, the other parts become the modifier set, and a missing head ends the case with a
   * printed message and null. Prepositional phrases return a Modifier; the other structured cases
   * return a Concept.
   */
  protected Resource classifyInternalPhrase(Value v)
  {
    if (v==null)
    {
	return null;
    }

    if (v instanceof Lexicon.Word)
    {
	return classifyInternalWord( (Lexicon.Word)v );
    }
    else if (v instanceof ATNPhraseExtractor.AdjPhrase)
    {
	Concept c1 = (Concept)classifyInternalPhrase(((ATNPhraseExtractor.AdjPhrase)v).adjective);
	
	Set advs = new TreeSet();
	advs.addAll(classifyInternalPhraseArray(((ATNPhraseExtractor.AdjPhrase)v).advs));
	
	if (c1==null)
	{
	    System.err.println("Adj head null");
	    return null;
        }

	return classifyInternalSConc(v.getWordString(), c1, advs);
    }
    else if (v instanceof ATNPhraseExtractor.AdvPhrase)
    {
	Concept c1 = (Concept)classifyInternalPhrase(((ATNPhraseExtractor.AdvPhrase)v).headadv);
	
	Set quals = new TreeSet();
	quals.addAll(classifyInternalPhraseArray(((ATNPhraseExtractor.AdvPhrase)v).qualifadvs));
	
	if (c1 == null)
	{
	    System.err.println("Adv head null");
	    return null;
        }

	return classifyInternalSConc(v.getWordString(), c1, quals);
    }
    else if (v instanceof ATNPhraseExtractor.NounPhrase)
    {
	Concept c1 = (Concept)classifyInternalPhrase(((ATNPhraseExtractor.NounPhrase)v).noun);

	Set mods = new TreeSet();
	Resource rdet = classifyInternalPhrase(((ATNPhraseExtractor.NounPhrase)v).determiner);
	// The determiner "the" is dropped while others such as "a" become modifiers, so "the dog" with
	// no other modifiers goes down the atomic string path.
	if ((rdet!=null)&&(!rdet._sName.equals("the")))
	    mods.add(rdet);

	mods.addAll(classifyInternalPhraseArray(((ATNPhraseExtractor.NounPhrase)v).modifiers));
	mods.addAll(classifyInternalPhraseArray(((ATNPhraseExtractor.NounPhrase)v).postmods));
	
	if (c1 == null)
	{
	    System.err.println("NP head null");
	    return null;
        }

	return classifyInternalSConc(v.getWordString(), c1, mods);
    }
    else if (v instanceof ATNPhraseExtractor.PossPhrase)
    {
	 // A possessive phrase is classified as its object alone.
	 return classifyInternalPhrase(((ATNPhraseExtractor.PossPhrase)v).object);
    }
    else if (v instanceof ATNPhraseExtractor.PrepPhrase)
    {
	Value cld = ((ATNPhraseExtractor.PrepPhrase)v).preposition;
	// The preposition becomes a relation and the object a concept, and the pair is combined into a
	// modifier under the whole phrase's text.
	Relation r1 = classifyInternalRel(cld.getWordString());

	Concept c1 = (Concept)classifyInternalPhrase(((ATNPhraseExtractor.PrepPhrase)v).object);

	if ((r1 != null)&&(c1 != null))
	    return classifyInternalMod(v.getWordString(), r1, c1);
	else
	    System.err.println("NON-FATAL ERROR: Modifier <"+r1+","+c1+"> is incomplete for <"+cld.getWordString()+","+((ATNPhraseExtractor.PrepPhrase)v).object+">");
	return null;
    }
    else if (v instanceof ATNPhraseExtractor.NamePhrase)
    {
	// The head is the first name, or else one last-name part, and the finished concept gets an
	// extra kind-of link to "person".
	Concept person = classifyInternalStringWrapper("person");
	Concept this_person = 
	    (Concept)classifyInternalPhrase(((ATNPhraseExtractor.NamePhrase)v).firstname);
	SortedSet mods = new TreeSet();

	mods.addAll(classifyInternalPhraseArray(((ATNPhraseExtractor.NamePhrase)v).lastname));

	// without a first name, the first last-name part becomes the head
	if ((this_person==null) && (mods.size() > 0))
	{
	    // first() is the smallest element under the set's ordering, not necessarily the first
	    // last-name part in the text.
	    this_person = (Concept)mods.first();
	    mods.remove(this_person);
        }
	
	safeAdd(mods, classifyInternalPhrase(((ATNPhraseExtractor.NamePhrase)v).prefixtitle));
	mods.addAll(classifyInternalPhraseArray(((ATNPhraseExtractor.NamePhrase)v).initials));
	mods.addAll(classifyInternalPhraseArray(((ATNPhraseExtractor.NamePhrase)v).namesuffix));

    	if (this_person == null)
	{
	    System.err.println("NON-FATAL ERROR: PersonPhrase lacks first and last name");
	    return null;
    	}

	Concept name_phrase = classifyInternalSConc(v.getWordString(), this_person, mods);

	_pKb.addORVLink(name_phrase, Relation._KIND_OF, person, NovaKb._A_LINK);

	return name_phrase;
    }
    else if (v instanceof ATNPhraseExtractor.CityPhrase)
    {
	// The city is the head; country, postal code and state become modifiers, and the result is
	// also linked kind-of to "city".
	Concept city = classifyInternalStringWrapper("city");
	Concept this_city = 
	    (Concept)classifyInternalPhrase(((ATNPhraseExtractor.CityPhrase)v).city);
	Set mods = new TreeSet();

	safeAdd(mods, classifyInternalPhrase(((ATNPhraseExtractor.CityPhrase)v).country));
	safeAdd(mods, classifyInternalPhrase(((ATNPhraseExtractor.CityPhrase)v).postalCode));
	safeAdd(mods, classifyInternalPhrase(((ATNPhraseExtractor.CityPhrase)v).statename));

    	if (this_city == null)
	{
	    System.err.println("NON-FATAL ERROR: CityPhrase lacking city");
	    return null;
    	}

	Concept city_phrase = classifyInternalSConc(v.getWordString(), this_city, mods);

	_pKb.addORVLink(city_phrase, Relation._KIND_OF, city, NovaKb._A_LINK);

	return city_phrase;
    }
    else if (v instanceof ATNPhraseExtractor.PlaceNamePhrase)
    {
	// The place name is the head, with state and country as modifiers, and the result is also
	// linked kind-of to "place".
	Concept place = classifyInternalStringWrapper("place");
	Concept this_place = 
	    (Concept)classifyInternalPhrase(((ATNPhraseExtractor.PlaceNamePhrase)v).pname);
	Set mods = new TreeSet();

	safeAdd(mods, classifyInternalPhrase(((ATNPhraseExtractor.PlaceNamePhrase)v).statename));
	safeAdd(mods, classifyInternalPhrase(((ATNPhraseExtractor.PlaceNamePhrase)v).country));

    	if (this_place == null)
	{
	    System.err.println("NON-FATAL ERROR: NamePhrase lacking first name");
	    return null;
    	}

	Concept place_phrase = classifyInternalSConc(v.getWordString(), this_place, mods);

	_pKb.addORVLink(place_phrase, Relation._KIND_OF, place, NovaKb._A_LINK);

	return place_phrase;
    }
    else if (v instanceof ATNPhraseExtractor.VerbPhrase)
    {
	// The verb is the head and its object, when present, the only modifier.
	Concept verb = (Concept)classifyInternalPhrase(((ATNPhraseExtractor.VerbPhrase)v).verb);
	
	Set mods = new TreeSet();

	safeAdd(mods, classifyInternalPhrase(((ATNPhraseExtractor.VerbPhrase)v).object));

	if (verb==null)
	{
	    System.err.println("NON-FATAL ERROR: Verb phrase lacking verb");
	    return null;
        }

	return classifyInternalSConc(v.getWordString(), verb, mods);
    }
    else if (v instanceof ATNPhraseExtractor.DatePhrase)
    {
	Concept date = classifyInternalStringWrapper("date");

	Set mods = new TreeSet();
	Concept date_head;

	// Head priority is year, weekday, month, day. Each later part becomes a modifier once a head
	// exists. Numeric parts are classified as their decimal strings, e.g. 12 becomes "12"; a year
	// or day of 0 is not in the phrase and is left out.
	date_head = (((ATNPhraseExtractor.DatePhrase)v).year == 0) ? null : classifyInternalStringWrapper( 
		Integer.toString(((ATNPhraseExtractor.DatePhrase)v).year));
	// Example: year 0, weekday absent, month "may" and day 12 give the head "may" with the single
	// modifier "12".
	if (date_head==null)
	    date_head = (Concept)classifyInternalPhrase(((ATNPhraseExtractor.DatePhrase)v).weekday);
	else	
	    safeAdd(mods, classifyInternalPhrase(((ATNPhraseExtractor.DatePhrase)v).weekday));

	if (date_head==null)
	    date_head = (Concept)classifyInternalPhrase(((ATNPhraseExtractor.DatePhrase)v).month);
	else
	    safeAdd(mods, classifyInternalPhrase(((ATNPhraseExtractor.DatePhrase)v).month));

	if (date_head==null)
	    date_head = (((ATNPhraseExtractor.DatePhrase)v).day == 0) ? null : classifyInternalStringWrapper( 
		Integer.toString(((ATNPhraseExtractor.DatePhrase)v).day));
	else if (((ATNPhraseExtractor.DatePhrase)v).day != 0)
	    safeAdd(mods, classifyInternalStringWrapper( 
		Integer.toString(((ATNPhraseExtractor.DatePhrase)v).day)));

	if (date_head==null)
	{
	    System.err.println("NON-FATAL ERROR: No content to DatePhrase");
	    return null;
    	}

	// Besides its head and modifiers, the result gets a kind-of link to "date".
	Concept date_phrase = classifyInternalSConc(v.getWordString(), date_head, mods);

	_pKb.addORVLink(date_phrase, Relation._KIND_OF, date, NovaKb._A_LINK);

	return date_phrase;
    }
    else if (v instanceof ATNPhraseExtractor.TimePhrase)
    {
	// Same head-priority scheme as dates: hour first, then time of day, then time zone, with later
	// parts as modifiers once a head exists, and the result is linked kind-of to "time".
	Concept time = classifyInternalStringWrapper("time");

	Set mods = new TreeSet();
	Concept time_head;

	time_head = (Concept)classifyInternalPhrase(((ATNPhraseExtractor.TimePhrase)v).hour);
	   
	if (time_head==null)
	    time_head = (Concept)classifyInternalPhrase(((ATNPhraseExtractor.TimePhrase)v).dayTime);
	else	
	    safeAdd(mods, classifyInternalPhrase(((ATNPhraseExtractor.TimePhrase)v).dayTime));

	if (time_head==null)
	    time_head = (Concept)classifyInternalPhrase(((ATNPhraseExtractor.TimePhrase)v).timezone);
	else
	    safeAdd(mods, classifyInternalPhrase(((ATNPhraseExtractor.TimePhrase)v).timezone));

	if (time_head==null)
	{
	    System.err.println("NON-FATAL ERROR: No content to TimePhrase");
	    return null;
    	}

	Concept time_phrase = classifyInternalSConc(v.getWordString(), time_head, mods);

	_pKb.addORVLink(time_phrase, Relation._KIND_OF, time, NovaKb._A_LINK);

	return time_phrase;
    }

    // Any other Value type is reported without a newline and gives null, which callers treat like
    // a missing part.
    System.err.print("NON-FATAL ERROR: Unknown phrase type");
    return null;
  }

  //////////////////////////////////////////////////////////////////////////

  public static void safeAdd(Set s, Object o)
  {
      if (o!=null) s.add(o);
  }

  /**
   * Iterates over a cloned snapshot of the registry entries, walking the array backwards, while
   * resources are remapped. A resource is remapped to its dictionary ID when the stored ID differs
   * or the lookup gives 0. The _AISR_LINK table is cleared only if at least one resource changed.
   */
  protected void syncMemDictResourceIDs()
  {
    Object[] i = ((HashMap)Resource._hmResIDMap.clone()).entrySet().toArray();
    Resource r;
    boolean any_remapped = false;

    int sz = i.length;

    for (int count=sz-1; count>=0; count--)
    {
	r = (Resource)((Map.Entry)i[count]).getValue();
	int ID = _pMemDict.getInfo(r.toString()).getID();
	if ((ID==0)||(r.getActualID() != ID))
	{
	    ID = _pMemDict.getInfo(r.toString()).getID();
	    r.remapID(ID);

	    any_remapped = true;
    	}
    }

    if (any_remapped)
    {
	_pKb.clearLinkTable(NovaKb._AISR_LINK);
    }

  }

  /**
   * Writes a "[HEADER]" line, then one line per resource holding its type code, quoted name, ID
   * and its own data, then "[DATA]", then the knowledge base's links. Marks are reset first so
   * that every resource starts unexported.
   */
  protected void exportToTextStream(PrintStream ps, int[] id_map) 
  {
    System.err.println("NON-FATAL ERROR: exportToTextStream ID remapping not implemented");

    Resource.ClearMarks(_EXPORT_MARKER_SET);
    Resource.SetDefaultMark(_NOT_EXPORTED,_EXPORT_MARKER_SET);

    Iterator i = Resource._hmResIDMap.entrySet().iterator();
    Resource r;

    ps.println("[HEADER]");
    while (i.hasNext())
    {
	r = (Resource)((Map.Entry)i.next()).getValue();
	exportResourceToTextStream(r, ps);
    }
    ps.println("[DATA]");

    _pKb.exportToTextStream(ps);
  }

  protected void exportResourceToTextStream(Resource r, PrintStream ps) 
  {
	// Deleted resources are skipped and left unmarked.
	if (r._bDeleted) return;

	if (r.containsMark(_EXPORTED, _EXPORT_MARKER_SET)) return;

	// Marking before the recursion below means a cycle of dependencies stops here instead of
	// recursing without end.
	r.addMark(_EXPORTED, _EXPORT_MARKER_SET);

	// resources this one depends on are written first
	if (r instanceof Relation)
	{
	    Iterator i = ((Relation)r)._alParents.iterator();
	    while (i.hasNext())
	    {
		exportResourceToTextStream((Resource)i.next(), ps);
	    }
	}
	else if (r instanceof Modifier)
	{
	    Set s = ORV.GetValues(_pKb.getORVLinkSet((Constituent)r,Relation._KIND_OF,NovaKb._AISR_LINK));
	    Iterator i = s.iterator();
	    while (i.hasNext())
	    {
		Constituent cst= (Constituent)i.next();
		exportResourceToTextStream(cst, ps);
	    }

	    Modifier m = (Modifier) r;

	    exportResourceToTextStream(m._type, ps);
	    exportResourceToTextStream(m._rel, ps);
	    exportResourceToTextStream(m._conc, ps);
	}
	else if (r instanceof Concept)
	{
	    Set s = ORV.GetValues(_pKb.getORVLinkSet((Constituent)r,Relation._KIND_OF,NovaKb._AISR_LINK));
	    Iterator i = s.iterator();
	    while (i.hasNext())
	    {
		Constituent cst= (Constituent)i.next();
		exportResourceToTextStream(cst, ps);
	    }
	}

	// The type code comes from the exact runtime class through _hmClassToID.
	ps.print( (Integer)_hmClassToID.get( r.getClass() ) );
	ps.print(" \""+r._sName+"\" "+r._nID);
	r.exportToTextStream(ps);
	ps.println();

  }

  /**
   * Deletes every registered resource and clears the _AISR_LINK table, then rebuilds from the
   * file, so an error partway leaves only what was read so far.
   */
  protected void importFromTextStream(InputStream is)
  {
    Object[] i = Resource._hmResIDMap.entrySet().toArray();
    int sz = i.length;
    for (int count=0; count < sz; count++)
    {
	Resource r = (Resource)((Map.Entry)i[count]).getValue();
	r.deleteResource();
    }

    _pKb.clearLinkTable(NovaKb._AISR_LINK);

    try
    {
      StreamTokenizer st = new StreamTokenizer(new InputStreamReader(is));
      Resource newres = null;
  
      // The range from '[' to ']' is made word characters so "[HEADER]" and "[DATA]" arrive as
      // single words. Making the apostrophe a word character keeps it inside words instead of
      // opening a quoted string.
      st.wordChars('[',']');
      st.wordChars('\'','\'');

      int type = st.nextToken();
      if ( (type == st.TT_WORD)&&
           ((st.sval != null)&&(st.sval.equals("[HEADER]"))))
      {
        // StreamTokenizer does not report line ends unless told to, so this loop ends only through
        // the break on end of file or "[DATA]".
        while (type != st.TT_EOL)
          {
            type = st.nextToken();
  
            if ( (type == st.TT_EOF) || ((type == st.TT_WORD)&&(st.sval.equals("[DATA]")))) break;
  
            // Each header record is read as three tokens: a numeric type code, the quoted name
            // from sval, and a numeric ID.
            int ctype = (int)st.nval;
            type = st.nextToken();
            String name = st.sval;
            type = st.nextToken();
            int ID = (int)st.nval;
  
	    switch(ctype)
	    {
            case 0:
		newres = new Resource(name, ID);
		break;
            case 1:
		newres = new Constituent(name, ID);
		break;
            case 2:
		newres = new Concept(name, ID);
		break;
            case 3:
		newres = new Modifier(name, ID);
		break;
            case 4:
		newres = new Relation(name, ID);
		break;
            case 5:
		newres = new RelType(name, ID);
		break;
	    }
  
            newres.importFromTextStream(st);
          }

	// Run once all header resources exist and before the knowledge base reads its links; the
	// binary import and the merge use the same order.
	Resource.Init();
	Constituent.Init();
	Concept.Init();
	Relation.Init();
	RelType.Init();
	Modifier.Init();

        _pKb.importFromTextStream(st);

        // Reaching end of file inside the header means no "[DATA]" marker was seen, which is
        // reported after the link import; all errors here are printed and swallowed.
        if (type == st.TT_EOF) throw new IOException("End of file reached prematurely");
      }
      else throw new IOException("Header not found: "+st.sval+":"+type);
    }
    catch (IOException e)
    {
      System.out.println("\nError during text import..."+e);
    }
  }

  /**
   * Layout: one block with the resource count, one block per resource in dependency order, then
   * the knowledge base's binary data. Counts, type codes and IDs are stored plus one and decoded
   * minus one, so 40 resources are stored as 41 and an ID of 0 as 1.
   */
  protected void exportToBinaryStream(RandomAccessFile raf, int[] id_map) throws IOException
  {
    System.err.println("NON-FATAL ERROR: exportToBinaryStream ID remapping not implemented");

    BitBuffer b = new BitBuffer();
    int count = 0;

    Resource.ClearMarks(_EXPORT_MARKER_SET);
    Resource.SetDefaultMark(_NOT_EXPORTED,_EXPORT_MARKER_SET);

    int sz = Resource._hmResIDMap.size();
    b.deltaEncode(sz+1);
    b.write(raf);

    Iterator i = Resource._hmResIDMap.entrySet().iterator();
    Resource r;

    while (i.hasNext())
    {
	count++;
	r = (Resource)((Map.Entry)i.next()).getValue();
	exportResourceToBitBuffer(r, raf);
    }

    if (count!=sz)
    {
	System.err.println("FATAL-ERROR: Binary file corrupt, incorrect number of resources exported");
    }

    _pKb.exportToBinaryStream(raf);
  }

  protected void exportResourceToBitBuffer(Resource r, RandomAccessFile raf) throws IOException
  {
	if (r._bDeleted) return;

	if (r.containsMark(_EXPORTED, _EXPORT_MARKER_SET)) return;

	r.addMark(_EXPORTED, _EXPORT_MARKER_SET);

	// resources this one depends on are written first
	if (r instanceof Relation)
	{
	    Iterator i = ((Relation)r)._alParents.iterator();
	    while (i.hasNext())
	    {
		exportResourceToBitBuffer((Resource)i.next(), raf);
	    }
	}
	else if (r instanceof Modifier)
	{
	    Set s = ORV.GetValues(_pKb.getORVLinkSet((Constituent)r,Relation._KIND_OF,NovaKb._AISR_LINK));
	    Iterator i = s.iterator();
	    while (i.hasNext())
	    {
		Constituent cst= (Constituent)i.next();
		exportResourceToBitBuffer(cst, raf);
	    }

	    Modifier m = (Modifier) r;

	    exportResourceToBitBuffer(m._type, raf);
	    exportResourceToBitBuffer(m._rel, raf);
	    exportResourceToBitBuffer(m._conc, raf);
	}
	else if (r instanceof Concept)
	{
	    Set s = ORV.GetValues(_pKb.getORVLinkSet((Constituent)r,Relation._KIND_OF,NovaKb._AISR_LINK));
	    Iterator i = s.iterator();
	    while (i.hasNext())
	    {
		Constituent cst= (Constituent)i.next();
		exportResourceToBitBuffer(cst, raf);
	    }
	}

	// Each resource gets its own block: UTF name, type code plus one, ID plus one, then the
	// resource's own data, in the order the readers decode them.
	BitBuffer b = new BitBuffer();
	b.encodeUTF(r._sName);
	b.deltaEncode( (Integer)_hmClassToID.get( r.getClass() ) + 1);
	b.deltaEncode( r._nID + 1);

	r.exportToBitBuffer(b);
	b.write(raf);
  }

  /**
   * Replaces the whole taxonomy like the text import: every resource is deleted and the _AISR_LINK
   * table cleared before reading. Every resource block is cleared before the next read so no bits
   * carry over.
   */
  protected void importFromBinaryStream(RandomAccessFile raf, boolean import_slinks)
  {
    Object[] i = Resource._hmResIDMap.entrySet().toArray();
    int sz = i.length;
    BitBuffer b = new BitBuffer();

    for (int count=0; count < sz; count++)
    {
	Resource r = (Resource)((Map.Entry)i[count]).getValue();
	r.deleteResource();
    }

    _pKb.clearLinkTable(NovaKb._AISR_LINK);

    try
    {
      Resource newres = null;

      b.read(raf);
      // A stored 41 means 40 resource blocks follow.
      int num_res = b.deltaDecode() - 1;
      for (int c=0;c<num_res;c++)
    	{
      	  b.clear(); b.read(raf);
          String name = b.decodeUTF();
          int ctype = b.deltaDecode() - 1;
          int ID = b.deltaDecode() - 1;
  
	  switch(ctype)
	  {
          case 0:
		newres = new Resource(name, ID);
		break;
          case 1:
		newres = new Constituent(name, ID);
		break;
          case 2:
		newres = new Concept(name, ID);
		break;
          case 3:
		newres = new Modifier(name, ID);
		break;
          case 4:
		newres = new Relation(name, ID);
		break;
          case 5:
		newres = new RelType(name, ID);
		break;
	  }
  
          newres.importFromBitBuffer(b);
        }

      Resource.Init();
      Constituent.Init();
      Concept.Init();
      Relation.Init();
      RelType.Init();
      Modifier.Init();

      _pKb.importFromBinaryStream(raf,import_slinks);

   }
    catch (IOException e)
    {
      NovaLog.error(logTag,1,"\nError during binary import..."+e);
    }
  }

  /**
   * Nothing is deleted. A table maps each ID in the file to the live ID, and resources and the
   * knowledge base use it to translate references. Example: "dog" stored as 7 while the live "dog"
   * has 12 gives 7 to 12; an unknown "cat" with the counter at 50 is created as 50 and the counter
   * moves to 51.
   */
  protected void mergeFromBinaryStream(RandomAccessFile raf, boolean include_slinks)
  {
    Object[] i = Resource._hmResIDMap.entrySet().toArray();
    int sz = i.length;
    BitBuffer b = new BitBuffer();
    HashMap IDMap = new HashMap();

    try
    {
      Resource newres = null;

      b.read(raf);
      int num_res = b.deltaDecode() - 1;
      for (int c=0;c<num_res;c++)
	{
      	  b.clear(); b.read(raf);
          String name = b.decodeUTF();
          int ctype = b.deltaDecode() - 1;
          int ID = b.deltaDecode() - 1;

          Integer old_ID = new Integer(ID);

          // existing resources keep their ID, new ones get a fresh one
          if ( (newres = Resource.GetResource(name)) != null)
          {
        	    IDMap.put(old_ID, new Integer(newres._nID));
          }
          else    
          {
            ID = Resource._nResCount++;

	          IDMap.put(old_ID, new Integer(ID));

	          switch(ctype)
	          {
              case 0:
        		newres = new Resource(name, ID);
        		break;
              case 1:
        		newres = new Constituent(name, ID);
        		break;
              case 2:
        		newres = new Concept(name, ID);
        		break;
              case 3:
        		newres = new Modifier(name, ID);
        		break;
              case 4:
        		newres = new Relation(name, ID);
        		break;
              case 5:
        		newres = new RelType(name, ID);
        		break;
	          }
          }
  
          // Export writes a resource's parents and parts before the resource itself, so when a
          // block is merged the map already holds entries for those earlier resources.
          newres.mergeFromBitBuffer(b, IDMap);
      }

      Resource.Init();
      Constituent.Init();
      Concept.Init();
      Relation.Init();
      RelType.Init();
      Modifier.Init();

      _pKb.mergeFromBinaryStream(raf, IDMap, include_slinks);

   }
    catch (IOException e)
    {
      NovaLog.error(logTag,1,"\nError during binary import..."+e);
    }
  }

}
