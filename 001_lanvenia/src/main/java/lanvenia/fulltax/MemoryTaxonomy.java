package lanvenia.fulltax;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.MemoryDictionary;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.ATNPhraseExtractor;
import lanvenia.lexmorph.Lexicon;
import lanvenia.lexmorph.Phrase;
import lanvenia.lexmorph.Value;
import lanvenia.lexmorph.WordToken;
import lanvenia.util.BitBuffer;

/** 
 * Represents a taxonomy structure in memory.
 *
 * This class provides a wrapper to the underlying taxonomy mechanism,
 * isolating the rest of the code from needing to know any of the
 * details about how the Taxonomy is implemented.
 */
public class MemoryTaxonomy extends lanvenia.fulltax.Taxonomy {

    protected Lexicon lex;
    protected lanvenia.indexer.MemoryDictionary dict;
    protected PartitionManager manager;
    protected Integer topID;
    protected Concept top;

    protected HashMap map;   // maps concept ID to Concept
    protected HashMap smap;  // maps concept ID to String

    protected long bIU;      // bits in use across all Concepts
    
    protected static String logTag = "MLT";

    /**
     * Constructor
     *   @param lex Reference to a Lexicon instance will which represents
     *              the underlying definition of the vocabulary words
     *              and forms employed in the Taxonomy.
     *   @param dict Reference to a MemoryDictionary instance that 
     *               allows terms to be mapped to unique integer IDs.
     *   @param manager Reference to the PartititionManager that maintains
     *                  the physical location of the particular Taxonomy
     *                  on disk
     */
    public MemoryTaxonomy(Lexicon lex, MemoryDictionary dict, PartitionManager manager) {
	this.lex = lex;
	this.dict = dict;
	this.manager = manager;

	map = new HashMap();
	smap = new HashMap();

	// create top-level node
	top = new Concept(0);
	// The top node has ID 0; classify hangs words without parents under it through AKO links to ID
	// 0.
	top.mod = 0;
	top.cmad = 0;

	top.primitive = true;
	topID = new Integer(0);
	
	map.put(topID, top);

	smap.put(topID, "top");

	SetUpPhraseMappings();
    }

    protected final static int ADJ_PHRASE  = 0;
    protected final static int ADV_PHRASE  = 1;
    protected final static int NOUN_PHRASE = 2;
    protected final static int POSS_PHRASE = 3;
    protected final static int PREP_PHRASE = 4;
    protected final static int VERB_PHRASE = 5;
    protected final static int NAME_PHRASE = 6;
    protected final static int CITY_PHRASE = 7;
    protected final static int PLACE_PHRASE = 8;
    protected final static int DATE_PHRASE = 9;
    protected final static int TIME_PHRASE = 10;
    protected final static int UNK_PHRASE  = 11;

    protected static HashMap pmap = new HashMap();

    static int pcount = 0;

    static Class adjPhraseClass;
    static Class advPhraseClass;
    static Class nounPhraseClass;
    static Class possPhraseClass;
    static Class prepPhraseClass;
    static Class verbPhraseClass;
    static Class namePhraseClass;
    static Class cityPhraseClass;
    static Class placeNamePhraseClass;
    static Class datePhraseClass;
    static Class timePhraseClass;

    /**
     * Utility method used to set up mapping of ATNPhraseExtractor phrase 
     * classes to integers for use in speeding up the classification of
     * phrases encountered.
     */
    public static void SetUpPhraseMappings() {
	// The Class objects are cached in static fields, so calling this from every constructor only
	// re-puts the same keys.
	pmap.put(adjPhraseClass == null ? (adjPhraseClass = classForName("lanvenia.lexmorph.ATNPhraseExtractor$AdjPhrase")) : adjPhraseClass, Integer.valueOf(ADJ_PHRASE));
	pmap.put(advPhraseClass == null ? (advPhraseClass = classForName("lanvenia.lexmorph.ATNPhraseExtractor$AdvPhrase")) : advPhraseClass, Integer.valueOf(ADV_PHRASE));
	pmap.put(nounPhraseClass == null ? (nounPhraseClass = classForName("lanvenia.lexmorph.ATNPhraseExtractor$NounPhrase")) : nounPhraseClass, Integer.valueOf(NOUN_PHRASE));
	pmap.put(possPhraseClass == null ? (possPhraseClass = classForName("lanvenia.lexmorph.ATNPhraseExtractor$PossPhrase")) : possPhraseClass, Integer.valueOf(POSS_PHRASE));
	pmap.put(prepPhraseClass == null ? (prepPhraseClass = classForName("lanvenia.lexmorph.ATNPhraseExtractor$PrepPhrase")) : prepPhraseClass, Integer.valueOf(PREP_PHRASE));
	pmap.put(verbPhraseClass == null ? (verbPhraseClass = classForName("lanvenia.lexmorph.ATNPhraseExtractor$VerbPhrase")) : verbPhraseClass, Integer.valueOf(VERB_PHRASE));
	pmap.put(namePhraseClass == null ? (namePhraseClass = classForName("lanvenia.lexmorph.ATNPhraseExtractor$NamePhrase")) : namePhraseClass, Integer.valueOf(NAME_PHRASE));
	pmap.put(cityPhraseClass == null ? (cityPhraseClass = classForName("lanvenia.lexmorph.ATNPhraseExtractor$CityPhrase")) : cityPhraseClass, Integer.valueOf(CITY_PHRASE));
	pmap.put(placeNamePhraseClass == null ? (placeNamePhraseClass = classForName("lanvenia.lexmorph.ATNPhraseExtractor$PlaceNamePhrase")) : placeNamePhraseClass, Integer.valueOf(PLACE_PHRASE));
	pmap.put(datePhraseClass == null ? (datePhraseClass = classForName("lanvenia.lexmorph.ATNPhraseExtractor$DatePhrase")) : datePhraseClass, Integer.valueOf(DATE_PHRASE));
	pmap.put(timePhraseClass == null ? (timePhraseClass = classForName("lanvenia.lexmorph.ATNPhraseExtractor$TimePhrase")) : timePhraseClass, Integer.valueOf(TIME_PHRASE));
    }


    /**
     * Classifies (i.e. adds to the taxonomy) a single WordToken,
     * walking up the lexical tree to build the entire category
     *
     * @param t WordToken that was extracted from the AST during morphological
     *          analysis - will be classified using its Word form.
     */
    public void classify(WordToken t) {
        Lexicon.Word w = t.getWord();
        // A token with no Word is skipped silently.
        if (w == null) return;
	classify(w, new ArrayList(), 0);
    }

    /**
     * Classifies (i.e. adds to the taxonomy) a single Word, 
     * walking up the lexical tree to build the entire category
     *
     * @param w Lexicon.Word form that will be added as a Concept.
     */
    public void classify(Lexicon.Word w) {
	classify(w, new ArrayList(), 0);
    }

    /**
     * Classifies (i.e. adds to the taxonomy) a single Word, 
     * walking up the lexical tree to build the entire category
     *
     * @param w Lexicon.Word form that will be added as a Concept
     * @param seen ArrayList of Concepts which have been encountered
     * @param depth int representing the recursion depth
     *
     * @returns Concept for the Word, or null if it is a number or
     *          not in the dictionary
     */
    //<<< Primary MLT classification method >>>
    public Concept classify(Lexicon.Word w, ArrayList seen, int depth) {
	long bitsUsedStart = bIU;
        if (w == null) return null;

	String wordString = w.getWordString();

	// kludge - suppress classification of string integers
        try {
            // Any string Integer.parseInt accepts, such as "42" or "-7", is never given a concept;
            // callers get null.
            Integer.parseInt(wordString);
            // it was a number, so just return nothing
            return null;
        } catch(NumberFormatException e) {}

	// Concept IDs are the dictionary's IDs, so every word classified must already be in dict.
	ConceptInfo ci = dict.getInfo(w.getWordString());

	// shouldn't get here if incomplete dictionary
	if (ci == null) {
            log.warn(logTag, 2, "Attempting to classify word not in dictionary: " + w);
            return null;
        }

	Integer id = new Integer(ci.getID());
	
	// see if already there
	Concept cnew = (Concept) map.get(id);
	
	// The name is recorded before the early return, so it is refreshed for concepts that already
	// exist too.
	smap.put(id, wordString);
	if (cnew != null) return cnew;

	// must be new, create new entry 
        PerfMon.IncAtomicConcept();
	cnew = new Concept(id.intValue());
	// Registering the concept before its parents are walked means a lexical cycle that leads back
	// to this word finds it in map and returns it, instead of recursing without end.
	map.put(id, cnew); 
	seen.add(cnew);
	
	Lexicon.Word[] parents = w.getDirectRoots();
	Lexicon.Word parent;
	Concept cparent;
	ArrayList seencopy;

	if (parents != null)
	for (int i=0; i<parents.length; i++) {
	    // carefully copy down the tree
	    seencopy = (ArrayList) seen.clone();
	    // Each parent gets its own copy of the path, so concepts created while walking one parent
	    // do not block links found through a sibling.
	    cparent = classify(parents[i], seencopy, depth+1);

	    // A parent already in seen is not linked, so a cycle in the lexicon does not become a loop
	    // of links. Each link is stored at both ends with paired codes: 1 up and 2 down for direct
	    // roots, 4 up and 8 down for AKO links.
	    if (cparent != null && !seen.contains(cparent))  {
                // direct root links (1 up, 2 down)
                bIU += cnew.links.add(A_MORPH_OF, cparent.id);
                bIU += cparent.links.add(INV_A_MORPH_OF, cnew.id);
	    }
	}

	// The true form is tried first; false is used only when it returns null, not when it returns
	// an empty array.
	parents = w.nonRootParents(true);
	// if none found, fall back to nonRootParents(false)
	if (parents == null) {
	    parents = w.nonRootParents(false);
	}
	
	if (parents != null)
	for (int i=0; i<parents.length; i++) {
	    seencopy = (ArrayList) seen.clone();
	    cparent = classify(parents[i], seencopy, depth+1);
	    if (cparent != null && !seen.contains(cparent)) {
                // AKO links (4 up, 8 down)
                bIU += cnew.links.add(A_KIND_OF, cparent.id);
                bIU += cparent.links.add(INV_A_KIND_OF, cnew.id);
	    }
	}

	// bIU also grows inside the recursive calls above, so this test holds only when neither this
	// word nor any parent created for it added bits. Such a word gets an AKO link to the top
	// concept, ID 0.
	if (bIU == bitsUsedStart) {
	    // must not have any parents, hang off top
	    bIU += cnew.links.add(A_KIND_OF, TOP);
	    bIU += top.links.add(INV_A_KIND_OF, cnew.id);
	}

	cl.computeHeuristics(cnew.id);
	
	if (cnew.mod <= 0 && cnew.cmad <= 0) {
            log.error(logTag, 0, "WARNING: "+ cl.concept2String(cnew.id));
	}
	
	return cnew;
    }


    /**
     * Classifies (i.e. adds to the taxonomy) a single sentence phrase, 
     * walking up any defined lexical structures to build the entire category.
     * This method is the primary entry point for phrase structures that are
     * to be classified in the Taxonomy.
     *
     * @param p Phrase (from the ATNPhraseExtractor package) which should be
     *          explored and translated into Taxonomy Concepts
     */
    public void classify(Phrase p) {
        recursivePhraseClassify(p);
    }

    /**
     * Recursively classifies (i.e. adds to the taxonomy) an ATNPhraseExtractor
     * Phrase structure, walking down the Words and structure of the Phrase.
     *
     * @param v Value (normally an ATNPhraseExtractor Phrase) which should be 
     *          translated into Taxonomy Concepts and returned
     */
    public Concept recursivePhraseClassify( Value v ) {
	if (v == null) return null;	

	if (v instanceof Lexicon.Word) {
	    return classify((Lexicon.Word)v, new ArrayList(), 0);
	}

	if (!(v instanceof Phrase)) return null;

	String phraseString = ((Phrase)v).getWordString();

	ConceptInfo ci = dict.getInfo(phraseString);

        // shouldn't ordinarily get here if incomplete dictionary
        if (ci == null) {
            log.warn(logTag, 2, "Attempting to classify phrase not in dictionary: " + phraseString);
            return null;
        }

	Integer id = new Integer(ci.getID());

	// see if already there
	Concept cnew = (Concept) map.get(id);

	smap.put(id, phraseString);
	if (cnew != null) return cnew;

	// must be new, create new entry
	Concept headc = null;
	Lexicon.Word headw = null;
	ArrayList mods = new ArrayList();

	cnew = new Concept(id.intValue());
	// The phrase is entered in map before its parts are classified, so a part with the same
	// dictionary ID returns this concept; the headc.id check below rejects that case.
	map.put(id, cnew);

	// pmap is keyed by exact runtime class, so a subclass of a listed phrase type finds no entry
	// and falls to UNK_PHRASE.
	Integer pid = (Integer)pmap.get(v.getClass());
	switch (pid == null ? UNK_PHRASE : pid.intValue()) {

	case ADJ_PHRASE:
	    ATNPhraseExtractor.AdjPhrase adjp = (ATNPhraseExtractor.AdjPhrase)v;
	    headc = recursivePhraseClassify(adjp.adjective);
	    mods.addAll(recursivePhraseArrayClassify(adjp.advs));
	    break;

	case ADV_PHRASE:
	    ATNPhraseExtractor.AdvPhrase advp = (ATNPhraseExtractor.AdvPhrase)v;
	    headc = recursivePhraseClassify(advp.headadv);
	    mods.addAll(recursivePhraseArrayClassify(advp.qualifadvs));
	    break;

	case NOUN_PHRASE:
	    ATNPhraseExtractor.NounPhrase np = (ATNPhraseExtractor.NounPhrase)v;
	    headc = recursivePhraseClassify(np.noun);
	    mods.addAll(recursivePhraseArrayClassify(np.modifiers));
	    mods.addAll(recursivePhraseArrayClassify(np.postmods));
	    
	    break;

	case POSS_PHRASE:
	    ATNPhraseExtractor.PossPhrase possp = (ATNPhraseExtractor.PossPhrase)v;
	    headc = recursivePhraseClassify(possp.object);
	    break;

	case PREP_PHRASE:
	    ATNPhraseExtractor.PrepPhrase prepp = (ATNPhraseExtractor.PrepPhrase)v;
	    headc = recursivePhraseClassify(prepp.preposition);
	    // if no prep, add a mod to show there was one
	    if (headc == null) {
		// A missing preposition is replaced by the word "mod" as head; if the lexicon lacks it,
		// headc stays null and the phrase falls back to word classification.
		headc = classify(lex.getWord("mod"),new ArrayList(), 0);
		if (headc == null) 
                    log.warn(logTag, 1, "mod not in Lexicon");
	    }
	    addIfNotNull(mods,recursivePhraseClassify(prepp.object));
	    break;

	case VERB_PHRASE:

	    ATNPhraseExtractor.VerbPhrase vp = (ATNPhraseExtractor.VerbPhrase)v;
	    headc = recursivePhraseClassify(vp.verb);
	    addIfNotNull(mods,recursivePhraseClassify(vp.object));
	    break;
	    
	case NAME_PHRASE:
	    ATNPhraseExtractor.NamePhrase namep = (ATNPhraseExtractor.NamePhrase)v;

	    headc = recursivePhraseClassify(namep.firstname);

	    addIfNotNull(mods, recursivePhraseClassify(namep.prefixtitle));
	    mods.addAll(recursivePhraseArrayClassify(namep.initials));
	    mods.addAll(recursivePhraseArrayClassify(namep.namesuffix));

	    break;
	    
	case CITY_PHRASE:
	    ATNPhraseExtractor.CityPhrase cityp = (ATNPhraseExtractor.CityPhrase)v;

	    headc = recursivePhraseClassify(cityp.city);
	    addIfNotNull(mods, recursivePhraseClassify(cityp.country));

	    addIfNotNull(mods, recursivePhraseClassify(cityp.postalCode));

	    addIfNotNull(mods, recursivePhraseClassify(cityp.statename));
	    break;

	case PLACE_PHRASE:
	    ATNPhraseExtractor.PlaceNamePhrase pnp = (ATNPhraseExtractor.PlaceNamePhrase)v;

	    headc = recursivePhraseClassify(pnp.pname);
	    addIfNotNull(mods, recursivePhraseClassify(pnp.statename));
	    addIfNotNull(mods, recursivePhraseClassify(pnp.country));

	    break;

	case DATE_PHRASE:

	    ATNPhraseExtractor.DatePhrase dp = (ATNPhraseExtractor.DatePhrase)v;

	    // cannot add all directly since no specific head
	    addIfNotNull(mods,classify(lex.makeWord(Integer.toString(dp.day)),new ArrayList(), 0));

	    if (dp.month != null && dp.month instanceof Lexicon.Word) 
		addIfNotNull(mods,classify((Lexicon.Word) dp.month,new ArrayList(), 0));

	    addIfNotNull(mods,classify(dp.weekday, new ArrayList(),0));
	    addIfNotNull(mods,classify(lex.makeWord(Integer.toString(dp.year)),new ArrayList(), 0));
	    
	    // last classified part becomes the head
	    if (mods.size() > 0) {
		// Parts are added as day, month, weekday, year, so the last non-null one becomes the head
		// and the rest stay modifiers. With no parts, headc stays null and the phrase falls back
		// to word classification.
		headc = (Concept) mods.get(mods.size() - 1);
		mods.remove(mods.size() - 1);
	    }

	    break;

	case TIME_PHRASE:

	    ATNPhraseExtractor.TimePhrase tp = (ATNPhraseExtractor.TimePhrase)v;

	    addIfNotNull(mods, classify(tp.hour,new ArrayList(),0));
	    addIfNotNull(mods,classify(tp.dayTime,new ArrayList(), 0));
	    addIfNotNull(mods,classify(tp.timezone,new ArrayList(), 0));

	    if (mods.size() > 0) {
		// Parts are added as hour, dayTime, timezone; the last non-null one becomes the head.
		headc = (Concept) mods.get(mods.size() - 1);
		mods.remove(mods.size() - 1);
	    }

	    break;

	case UNK_PHRASE:
	default:

	    // Unknown types leave headc null, so the phrase is undone below and classified as a plain
	    // word.
	    log.warn(logTag, 0, "Unknown phrase type: " + v.getClass().toString());

	}

	// must have head to be added, else get rid of the created node
	if (headc != null && headc.id != cnew.id) {

            // head link
            bIU += cnew.links.add(TMP_I_KIND_OF, headc.id);

	    // Head links use type 4096 and modifier links 16384; unlike word links, these are stored
	    // only on the phrase concept.
	    Concept modc;
	    int len = mods.size();
	    for (int pos = 0; pos < len; pos++) {
		modc = (Concept) mods.get(pos);
                // modifier link
                bIU += cnew.links.add(TMP_O_KIND_OF, modc.id);
	    }

	    cl.computeHeuristics(cnew.id);

	    // for testing connectivity, and will repeat the category as above
	    if (cnew.mod <= 0 && cnew.cmad <= 0) {
                log.error(logTag, 0, "WARNING [" + pid + "] "+ cl.conceptStruct2String(cnew.id));
	    }
	  
	    // pcount is static, so the progress count spans every instance in the JVM.
	    if (++pcount % 1000 == 0) 
                log.log(logTag, 0, "Processed " + pcount + " phrases");

	    return cnew;
	} 
	// remove and call normal mechanism due to no head or self-ref
	map.remove(id);
	// With no head, or a head that is the phrase itself, the phrase entries are dropped and the
	// phrase string is classified as one word. Concepts already created for its parts stay in map.
	smap.remove(id);
	return classify(lex.getWord(phraseString), new ArrayList(), 0);
    }

    /**
     * Returns an ArrayList of classified Concepts representing
     * the modifying information and subsidary phrases of a Phrase.
     *
     * @param va Array of Values found in the Phrase
     */
    public ArrayList recursivePhraseArrayClassify(Value[]va) {
	// A null array gives an empty list; parts that classify to null are dropped, so the result may
	// be shorter than va.
	ArrayList ret = new ArrayList();

	Concept cret = null;

	if (va != null) 
	    for (int i=0; i < va.length; i++) {
		cret = recursivePhraseClassify(va[i]);
		if (cret != null) ret.add(cret);
	    }

	return ret;
    }

    /**
     * Method which checks and adds a Concept to an ArrayList if the
     * Concept is not null.
     *
     * @param l ArrayList which 'may' receive the null or non-null Concept
     * @param c Concept which should be added if non-null
     */
    public void addIfNotNull(ArrayList l, Concept c) {
	if (c != null) l.add(c);
    }

    /**
     * Method which adds an A-Kind-Of (AKO) link between a Concept
     * and a Symbol (String) passed in.  If the underlying classification
     * of the String fails, the method silently stops and does *NOT* attempt
     * to further alter the Taxonomy.
     *
     * @param c Concept which should have the link added
     * @param name String naming the AKO parent
     *
     */
    public void addAKOParent(Concept c, String name) {
	Lexicon.Word w = null;
	Concept cnew = null;
	w = lex.getWord(name);

	// classify returns null for a null word, a numeric name or one not in the dictionary; c is
	// then left unchanged.
	if ((cnew = classify(w,new ArrayList(), 0)) == null) return;
		
	bIU += c.links.add(A_KIND_OF, cnew.id);
	bIU += cnew.links.add(INV_A_KIND_OF, c.id);
    }

    /**
     * Public method which adds a link connecting one Concept to another by
     * its ID and with a specific link type.
     *
     * @param hid  int ID of source Concept in link
     * @param type int Type of the link to be added (not sanity checked)
     * @param lid  int ID of right hand Concept in link
     */
    public void addLink(int hid, int type, int lid) {
	// hid must be in map, or this throws NullPointerException; the type code is passed through
	// unchecked.
	Concept cnew = (Concept) map.get(new Integer(hid));
	bIU += cnew.links.add(type, lid);
    }

    /**
     * Public method which removes a link between one Concept to another by
     * its ID and with a specific link type.
     *
     * @param hid  int ID of source Concept in link
     * @param type int Type of the link to be removed (not sanity checked)
     * @param lid  int ID of right hand Concept in link
     */
    public void removeLink(int hid, int type, int lid) {
	// hid must be in map, or this throws NullPointerException.
	Concept cnew = (Concept) map.get(new Integer(hid));
	bIU += cnew.links.remove(type, lid);
    }

    /**
     * Public method which removes all links of one type from a Concept.
     *
     * @param hid  int ID of source Concept in link
     * @param type int Type of the links to be removed (not sanity checked)
     */
    public void removeLinkSet(int hid, int type) {
	// hid must be in map, or this throws NullPointerException.
	Concept cnew = (Concept) map.get(new Integer(hid));
	bIU += cnew.links.remove(type);
    }

    /**
     * Retrieves the Concept indicated by the integer ID in the Taxonomy
     *
     * @param id int representing the Concept ID to return
     *
     * @returns Concept requested if present, otherwise null
     */
    public synchronized Concept getConcept(int id) {
	return (Concept) map.get(new Integer(id));
    }

    /**
     * Returns the number of bits currently in use by the Taxonomy.
     *
     * @returns long representing how many total bits are in use across
     *          all Concepts in the system.
     */
    public long bitsInUse() { return bIU; }

    /**
     * Retrieves the String (used by the defining lanvenia.indexer.Dictionary)
     * which is associated with the Concept indicated by ID
     *
     * @param id int representing the Concept ID for which to get the associated
     *           String value.
     *
     * @returns String associated with the Concept by its ID.
     */
    public String getName(int id) {
	return (String) smap.get(new Integer(id));
    }

    /**
     * Performs the actual dump of a MemoryTaxonomy to disk, then resets
     * the in-memory Taxonomy and its Classifier.
     *
     * The method employs a provided int[] idMap to translate all 
     * Concept IDs to their local counterparts.
     *
     * @param partitionNumber int ID of the partition for which this
     *        Taxonomy is being dumped.  Used to communicate with 
     *        the PartitionManager.
     *
     * @param idMap int[] array which represents a map of Concept IDs
     *        to local IDs.
     *
     * @param dumpFile File representing the target Taxonomy File;
     *        only used if the associated PartitionManager is null.
     */
    public void dump(int partitionNumber, int[] idMap, File dumpFile) throws IOException {
	Concept[] cs = new Concept[map.size()];
	map.values().toArray(cs);
	int csl = cs.length;

	HashMap nmap = new HashMap(), nsmap = new HashMap();
	
	nmap.put(topID, top);
	nsmap.put(topID, "top");

	for (int i=0; i < csl; i++) {
	    // The old ID is read before remapIDs changes it, because smap is still keyed by old IDs.
	    Integer oid = new Integer(cs[i].id);
	    cs[i].remapIDs(idMap);
	    Integer nid = new Integer(cs[i].id);
	    nmap.put(nid, cs[i]);
	    nsmap.put(nid, smap.get(oid));
	}

	map = nmap; smap = nsmap;

        log.log(logTag, 0, "Performing Presort Classify!");
        cl.mssPresortClassify(cs);

        log.log(logTag, 0, ">>> Quick mss rejects: " + cl.quick_mss_rejects);
        log.log(logTag, 0, ">>> Quick mgs rejects: " + cl.quick_mgs_rejects);

        log.log(logTag, 0, ">>> IP Lookups:        " + ip_lookups);
        log.log(logTag, 0, ">>> OP Lookups:        " + op_lookups);
	
	// Concepts are written in the order this sort leaves them, and the ID and offset tables below
	// follow that same order.
	lanvenia.util.Util.sort(cs);
	
	// A non-null manager decides the file; dumpFile is then ignored.
	if (manager != null) {
	    dumpFile = manager.makeTaxonomyFile(partitionNumber);
	}
	
	RandomAccessFile out = new RandomAccessFile(dumpFile, "rw");
	try {
	
	// File layout: header, concept count as an int, start of the ID table as a long filled in at
	// the end, the concept encodings, then one int ID per concept followed by one long offset per
	// concept.
	out.setLength(0);
	out.writeUTF(MemoryTaxonomy.header);
	// how many concepts there are in the file
	out.writeInt(cs.length);
	// mark location of ID start for later writing
	long tidss = out.getFilePointer();
	// pad out set start here
	out.writeLong(0);
	
	BitBuffer bb = new BitBuffer(256*1024), tmp;
	int ids[] = new int[cs.length];
	long offs[] = new long[cs.length];
	
	// Offsets are summed from getWBytes rather than read from the file, so they hold only if the
	// block writes emit exactly those bytes. Example: with a header of H UTF bytes, the first
	// concept starts at 2+H+4+8 = H+14; if it encodes to 10 bytes, the second starts at H+24.
	long currOff = out.getFilePointer();
	
	Concept c0;
	for (int i=0; i < cs.length; i++) {
	    c0 = cs[i];
	    // don't do an actual dump until block sized
	    if (bb.length() >= 256*1024) {
		// The size check runs before appending, so a block can pass the threshold by one concept's
		// encoding; the remainder is flushed after the loop.
		bb.write(out, false);
		bb.clear();
	    }
	    ids[i] = c0.id;
	    offs[i] = currOff;
	    tmp = new BitBuffer();
	    c0.encode(tmp);
	    tmp.write(bb);
	    currOff += tmp.getWBytes();
	}
	
	if (bb.length() > 0) {
	    bb.write(out, false);
	}
	
	// This position is where the ID table starts; it is written into the placeholder at tidss.
	currOff = out.getFilePointer();

	// write out list of IDs
	BitBuffer bidb = new BitBuffer(4*ids.length*Byte.SIZE);
	// The buffer is sized for 4 bytes per ID; 1000 concepts give 4*1000*8 = 32000 bits. It is
	// cleared and reused for the 8-byte offsets.
	for (int i=0; i < ids.length; i++)
	    bidb.encodeInt(ids[i]);
	bidb.write(out);
	bidb.clear();
	// write out list of offsets
	for (int i=0; i < offs.length; i++)
	    bidb.encodeLong(offs[i]);
	bidb.write(out);
	
	// write out Concept ID list start
	out.seek(tidss);
	out.writeLong(currOff);
	
	// Forces the data to the device before close, so the file is on disk when dump returns.
	out.getFD().sync();
	} finally {
	    out.close();
	}
	
	// After the write the in-memory taxonomy starts over: only a fresh top concept remains and bIU
	// restarts at 0.
	map.clear();

	bIU = 0;
	
	top = new Concept(0);
	map.put(topID, top);
	
	cl.reset();
    }

    /**
     * Utility method used to look up the ATNPhraseExtractor Phrase
     * classes by name.
     */
    static Class classForName(String name)
    {
	try {
	    return (Class.forName(name));
	}
	catch (ClassNotFoundException e) {
	    // Rethrown as an Error so the static setup needs no throws clause; a missing phrase class
	    // stops it.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
