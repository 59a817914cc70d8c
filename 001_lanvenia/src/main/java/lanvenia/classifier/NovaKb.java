package lanvenia.classifier;

import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import lanvenia.util.BitBuffer;

/* This class is a container class for the UOOT Sets that store all
   significant links of this knowledge base. It also has a Name as
   well as a number of methods for accessing the UOOT sets'
   functionality.  NovaKb objects will always have a NovaClassifier
   member that they use in order to classify any 'new' concepts or
   modifiers that may be added into the knowledge base. A NovaKb also
   has an associated NovaKbInterface object.
*/
public class NovaKb
{
    /******************* PROTECTED DATA MEMBERS *************************/
    /* UOOT Sets for different link types */
    protected static final int   _A_TABLE   = 0;
    protected static final int   _I_TABLE   = 1;
    protected static final int   _S_TABLE   = 2;
    protected static final int   _R_TABLE   = 3;
    /* end of Link Tables */
    protected static final int   _NUM_TABLES = 4;
    /****************** PUBLIC CONSTANTS ********************************/
    /* Link combination masks for different link types */
    /* subsequent combinations must be made with these definitions
       bitwise OR'ed together                          */
    public static final int   _A_LINK    = 1;
    public static final int   _I_LINK    = 2;
    public static final int   _S_LINK    = 4;
    public static final int   _R_LINK    = 8;
    public static final int   _AI_LINK   = _A_LINK | _I_LINK;
    public static final int   _AS_LINK   = _A_LINK | _S_LINK;
    public static final int   _IS_LINK   = _I_LINK | _S_LINK;
    public static final int   _IR_LINK   = _I_LINK | _R_LINK; 
    public static final int   _ISR_LINK  = _I_LINK | _S_LINK | _R_LINK;
    public static final int   _AIR_LINK  = _A_LINK | _I_LINK | _R_LINK;       
    public static final int   _AIS_LINK  = _A_LINK | _I_LINK | _S_LINK;
    public static final int   _AISR_LINK = _A_LINK | _I_LINK | _S_LINK | _R_LINK;
    /* Marker Sets usage constants. To be used implicitly by all marker
       set methods with/out markers to distinguish user level marker usage
       from recursive closure-ish marker usage */
    public static final int   _NKB_MARKER_SET   = 1;
    public static final int   _EMPTY            = 0;
    public static final int   _VISITED          = 1;

    /*************************PUBLIC MEMBERS ****************************/
    /* KB's Name */ 
    public String _sName;
    /* Set of Tables containing all encoded U-O-O-T links indexed by
       the Table name */
    public UOOTripleSet[] _uootSet; 

    /***************** PROTECTED MEMBERS ******************************/
    /* An associated NovaClassifier that has been used to build this KB */
    protected NovaClassifier    _classifier;
    /* This is the interface that is associated with this KB */
    protected NovaKbInterface   _interface; 
    
    /*************************** CONSTRUCTORS ***************************/
    public NovaKb() {
	this("Unnamed KB",new NovaClassifier(),new NovaKbInterface());
    }
    
    public NovaKb (String s) {
	this(s,new NovaClassifier(),new NovaKbInterface());
    }
    
    public NovaKb(String s,NovaClassifier cl,NovaKbInterface nkbint)	{
	_sName = s;
	/* Prepare the sets */
	_uootSet = new UOOTripleSet[_NUM_TABLES];       
	for(int i = 0; i < _NUM_TABLES; i++) {
	    _uootSet[i] = new ORVSet();
	}
	/* In order for the IO and printing mechanisms to work, all the necessary 
	   subclasses of the Resource class must be loaded before we continue.
	*/
	try {
	    // If any of these classes fails to load, the whole process ends with exit status 1.
	    Class.forName("lanvenia.classifier.Resource");	    
	    Class.forName("lanvenia.classifier.Constituent");
	    Class.forName("lanvenia.classifier.Concept");
	    Class.forName("lanvenia.classifier.RelType");
	    Class.forName("lanvenia.classifier.Relation");
	    Class.forName("lanvenia.classifier.Modifier");
	} catch (ClassNotFoundException e) {
	    System.err.println("All required resource subclasses could not be loaded, exiting...");
	    System.exit(1);
	}
	/* Set the classifier */
	_classifier = cl;
	_classifier.setKb(this);
	/* Set the kb interface */
	_interface  = nkbint;
	_interface.setKb(this);
    }
    
    /*********************** PUBLIC INTERFACE METHODS ********************/
    public void setKbName(String s) {
	_sName = s;
    }
    
    public String toString() {
	return _sName;
    }

    public NovaKbInterface getInterface()
    { return _interface; }
    
    /* Maps a single link type to its Table ID (and back below), -1 otherwise */
    public static int  GetTable(int link)
    {
	// Only single link bits map to a table; combinations such as _AI_LINK give -1.
	switch(link)
	    {
	    case _A_LINK : return _A_TABLE;
	    case _I_LINK : return _I_TABLE;
	    case _S_LINK : return _S_TABLE;
	    case _R_LINK : return _R_TABLE;
	    default      : return -1;
	    }
    }

    public static int GetLink(int table)
    {
	switch(table)
	    {
	    case _A_TABLE : return _A_LINK;
	    case _I_TABLE : return _I_LINK;
	    case _S_TABLE : return _S_LINK;
	    case _R_TABLE : return _R_LINK;
	    default       : return -1;
	    }
    }

    /* Clears all table entries corresponding to the link type specified       */
    /* Can clear combinations of link types ie _AIS_LINK, _I_LINK, _AIR_LINK   */
    public void clearLinkTable(int link_type)
    {
	// Each table whose bit is set in link_type is cleared. A link_type of 0 clears nothing, and
	// _AISR_LINK clears all four tables.
	for(int table = 0; table < _NUM_TABLES; table++ )
	    if((link_type & GetLink(table)) > 0)
		_uootSet[table].clearAllTriples();	
    }
    /* Adds a new UOO Link in the Table corresponding to the specified link_type (see public
       constant definitions) and also adds an INVERSE link to the table if the inverse 
       relation exists and we have explicitly asked for an inverse link.
       DEFAULT: PUT INVERSE LINK
    */

    /* The second version chooses between adding an inverse or not */
    public void addORVLink(Constituent o, Relation r, Constituent v, int link_type)
    {
	addORVLink(o, r, v, link_type, true); 
    }

    public void addORVLink(Constituent o, Relation r, Constituent v, int link_type,
			   boolean add_inv)
    {
	// link_type must be a single link here. A combination gives -1 from GetTable, and the array
	// access below then throws ArrayIndexOutOfBoundsException.
	int table = GetTable(link_type);
	// An inverse relation only triggers a warning. The link is still added, together with the main
	// relation's triple as its inverse when add_inv is set.
	if(r._bIsInverse)
	    System.err.println("\nWarning: Should assert the main relation '"+
			       r._relInverse+"' and infer '"+r+"'..." );
	
	/* before anything happens, if this is an i-link ensure that the
	   _bIsAtomic field of the object will be set to FALSE if it is
	   a CONCEPT */
	if(table == _I_TABLE && Concept.IsConcept(o))
	    ((Concept)o)._bIsAtomic = false;

	// The inverse triple goes into the same table, with object and value swapped.
	_uootSet[table].addTriple(o,r,v);
	/* also add inverse if it exists */
	if(add_inv && r._relInverse != null)
	    _uootSet[table].addTriple(v, r._relInverse, o);
    }
    
    /* Obtains the set of ORV structures whose "UOO_Object" field is the same as
       the object passed as a parameter                                            */
    public Set getORVLinkSet(Constituent o, int link_type)
    {
	/* An ORV Set that will hold all links of the specified type for the given object */
	TreeSet ret_set = new TreeSet(new ORV.ORVComparator());
	for(int table = 0; table < _NUM_TABLES; table++ )
	    if((link_type & GetLink(table)) > 0) 
		ret_set.addAll(_uootSet[table].getTripleSet(o));
	return ret_set;	
    }

    
    /* Obtains the set of ORV links of the specified type for the object-relation pair.
       This can be thought of as a restricted form of the first method above           */
    public Set getORVLinkSet(Constituent o, Relation r, int link_type)
    {
	TreeSet ret_set = new TreeSet(new ORV.ORVComparator());
	for(int table = 0; table < _NUM_TABLES; table++ )
	    if((link_type & GetLink(table)) > 0) 		
		ret_set.addAll(_uootSet[table].getTripleSet(o,r));
	return ret_set;
    }

     /* (RS)-link closure access stuff: also collects the links of all child relations */
    public Set getRSORVLinkSet(Constituent o, Relation r, int link_type)
    {
	// The children are walked without marks, so the relation hierarchy must have no cycle or this
	// recursion never ends. The results of all descendants are merged into the TreeSet returned by
	// getORVLinkSet.
	Set ret_set = getORVLinkSet(o, r, link_type);
	Iterator rchildren = r.getDirectChildren().iterator();
	while( rchildren.hasNext() ) 
	    ret_set.addAll(getRSORVLinkSet(o, (Relation)rchildren.next(), link_type));
	return ret_set;
    }
   
    /* checks for the existence of a triple of the specified link type(s) */
    public boolean isORVLink(Constituent o, Relation r, Constituent v, int link_type)
    {
	boolean bFound = false; 
	for(int table = 0; table < _NUM_TABLES; table++ )
	    if( ((link_type & GetLink(table)) > 0) && // is this a requested table? 
		(_uootSet[table].isTriple(o,r,v)))    // found the triple or not?
		{
		    bFound = true;
		    break;
		}
	return bFound;
    }

    public boolean isRSORVLink(Constituent o, Relation r, Constituent v, int link_type)
    {
	if( isORVLink(o, r, v, link_type) ) /* here's a quick optimization... */
	    return true;
	Iterator rchildren = r.getDirectChildren().iterator();
	while( rchildren.hasNext() )
	    if( isRSORVLink(o, (Relation)rchildren.next(), v, link_type) )
		return true;
	return false;
    }

    /* Removes a single Object-Relation-Value triple in the KB, together with its
       inverse triple if the relation has an inverse.                           */
    public void removeORVLink(Constituent o, Relation r, Constituent v, int link_type)
    {
	for(int table = 0; table < _NUM_TABLES; table++ )
	    if((link_type & GetLink(table)) > 0) {
		_uootSet[table].removeTriple(o,r,v);
		/* inverse removal mechanism, just in case... */
		if(r._relInverse != null)
		    _uootSet[table].removeTriple(v,r._relInverse,o);
	    }
    }

     /* Removes the whole set of ORV triples in the KB that underlie the specified access with 
       given constituent and relation. Also removes inverse links... 
    */
    public void removeORVLinkSet(Constituent o, Relation r, int link_type)
    {
	
	for(int table = 0; table < _NUM_TABLES; table++ )
	    if((link_type & GetLink(table)) > 0) {
		int this_link = GetLink(table);
		// getORVLinkSet returns a new TreeSet, so removing triples from the table while iterating
		// over it is allowed.
		Iterator links = getORVLinkSet(o,r,this_link).iterator();
		while(links.hasNext()) {
		    ORV orv = (ORV)links.next();
		    Constituent obj = (Constituent)orv._UOO_Object;
		    Relation rel    = (Relation)orv._UOO_Relation;
		    Constituent val = (Constituent)orv._UOO_Value;
		    _uootSet[table].removeTriple(obj,rel,val);
		    /* now the inverse links, if any */
		    if(rel._relInverse != null)
			_uootSet[table].removeTriple(val,rel._relInverse,obj);
		}
	    }
    }
    
    public void removeORVLinkSet(Constituent o, int link_type)
    {
	/* removes every link of the object in the requested tables, whatever the relation */
	for(int table = 0; table < _NUM_TABLES; table++ )
	    if((link_type & GetLink(table)) > 0) {
		int this_link = GetLink(table);
		// Iterates over a fresh TreeSet as above, so the removals below do not disturb the
		// iteration.
		Iterator links = getORVLinkSet(o,this_link).iterator();
		while(links.hasNext()) {
		    ORV orv = (ORV)links.next();
		    /* get the current link parts */
		    Constituent obj = (Constituent)orv._UOO_Object;
		    Relation    rel = (Relation)orv._UOO_Relation;
		    Constituent val = (Constituent)orv._UOO_Value;
		    
		    /* remove from the KB */
		    _uootSet[table].removeTriple(obj,rel,val);
		    /* now the inverse links, if any */
		    if(rel._relInverse != null)
			_uootSet[table].removeTriple(val,rel._relInverse,obj);
		}
		   
	    }
    }

    public Set getKindOfLinks(Constituent c, boolean direct_only)
	{ return getTransitiveLinkClosure(c,Relation._KIND_OF,_AIS_LINK,direct_only); }

    public Set getInvKindOfLinks(Constituent c, boolean direct_only)
	{ return getTransitiveLinkClosure(c,Relation._INV_KIND_OF,_AIS_LINK,direct_only); }

    public Set getInstanceLinks(Constituent c, boolean direct_only) 
	{ return getTransitiveLinkClosure(c,Relation._INSTANCE_OF,_AIS_LINK,direct_only); }

    public Set getInvInstanceLinks(Constituent c, boolean direct_only) 
	{ return getTransitiveLinkClosure(c,Relation._INV_INSTANCE_OF,_AIS_LINK,direct_only); }


    /* These will provide the topmost caller with the actual set of constituents that are transitively
       linked to the constituent in question by the given relation */
    public Set getTransitiveLinkClosure(Constituent c, Relation r, int link_type, boolean direct_only)
    {
	/* the visited marks are first of all cleared and then used
	   towards the transitive closure retrieval */
	Resource.ClearMarks(_VISITED);
	// Marks are reset here and not in the recursive part, because every level relies on the marks
	// set by the levels above it.
	Resource.SetDefaultMark(_EMPTY, _VISITED);
	return getTransitiveLinkClosureInternal(c, r, link_type, direct_only);
    }

    /**
     * Call only after the marks have been reset by getTransitiveLinkClosure. With direct_only the
     * result is just the values linked to c by r.
     */
    protected Set getTransitiveLinkClosureInternal(Constituent c, Relation r, int link_type, boolean direct_only)
    {
	/* This is a recursive Set retrieving function that builds the closure of
	   the relation path and in the process also uses marker sets to make sure no 
	   object "value" is visited more than once.
	*/
	/* begin with the "current value set" for the current relation */
	Set ret_set = ORV.GetValues(getORVLinkSet(c,r,link_type));
	// c is marked before recursing, so a cycle leading back to it stops there. A value already
	// marked still stays in the result; it is just not expanded again.
	c.addMark(_NKB_MARKER_SET, _VISITED);
	/* recurse into the values that have not yet been visited */
	if(! direct_only) {
 	    // Iterate over a copy, because the recursion adds to ret_set, and adding to a TreeSet
 	    // while iterating it throws ConcurrentModificationException. The cast assumes
 	    // ORV.GetValues returns a TreeSet.
 	    Set curr_set = (Set)((TreeSet)ret_set).clone();
	    Iterator i = curr_set.iterator(); 
	    while(i.hasNext()) {
		Constituent cst = (Constituent)i.next();
		if(cst.containsMark(_NKB_MARKER_SET, _VISITED) )
		    continue;
		ret_set.addAll(getTransitiveLinkClosureInternal(cst,r,link_type, false));
	    }
	}
	return ret_set;
    }
    
    public Set getRSTransitiveLinkClosure(Constituent c, Relation r, int link_type, boolean direct_only)
    {

	Resource.ClearMarks(_VISITED);
	Resource.SetDefaultMark(_EMPTY, _VISITED);
	return getRSTransitiveLinkClosureInternal(c, r, link_type, direct_only);
    }
    
    protected Set getRSTransitiveLinkClosureInternal(Constituent c, Relation r, int link_type, boolean direct_only)
    {
	/* (RS)-closure version, that is we account for subsumption of relations as well here */
	Set ret_set = ORV.GetValues(getRSORVLinkSet(c,r,link_type));
	c.addMark(_NKB_MARKER_SET, _VISITED);
	/* recurse into the values that have not yet been visited */
	if(! direct_only) {
 	    // Same copy as in getTransitiveLinkClosureInternal; the recursion adds to ret_set while
 	    // this loop runs.
 	    Set curr_set = (Set)((TreeSet)ret_set).clone();
	    Iterator i = curr_set.iterator();
	
	    while(i.hasNext()) {
		Constituent cst = (Constituent)i.next();
		if(cst.containsMark(_NKB_MARKER_SET, _VISITED) )
		    continue;
		ret_set.addAll(getRSTransitiveLinkClosureInternal(cst,r,link_type, false));
	    }
	}
	return ret_set;
    }
 
    /******************* PUBLIC QUERIES ************************************/
    public boolean isKindOf(Constituent csub, Constituent csuper, boolean direct_only)
    {
	return isInTransitiveLinkClosure(csub,Relation._KIND_OF,csuper, _AIS_LINK,
					 direct_only);
    }

    /* Determines if the object identified by c2 (can be relation primarily though), is in the link
       transitive closure of c1 ("csub"), under the relation r (the "super-ian" relation link) */
    public boolean isInTransitiveLinkClosure(Constituent c1, Relation r, 
					     Constituent c2, int link_type, boolean direct_only)
    {
	/* reset the visited marks before walking the closure */
	Resource.ClearMarks(_VISITED);
	Resource.SetDefaultMark(_EMPTY, _VISITED);
	return isInTransitiveLinkClosureInternal(c1, r, c2, link_type, direct_only);
    }

    /**
     * Public, but assumes the visited marks were reset by isInTransitiveLinkClosure. The direct
     * test comes before marking, so c1 is tested even when reached again. Recursion follows only
     * unmarked values and returns at the first hit.
     */
    public boolean isInTransitiveLinkClosureInternal(Constituent c1, Relation r,
						     Constituent c2, int link_type, 
						     boolean direct_only)
    {
	/* is the link specified in question a direct one? */
	if(isORVLink(c1,r,c2,link_type))
	    return true;
	
	/* If not yet, maybe we have to recurse... */
	c1.addMark(_NKB_MARKER_SET, _VISITED);
	if(! direct_only) {
	    Iterator i =  getORVLinkSet(c1,r,link_type).iterator();
	    while(i.hasNext()) {
		Constituent cst = (Constituent)((ORV)i.next())._UOO_Value;
		if(cst.containsMark(_NKB_MARKER_SET, _VISITED) )
		    continue;
		if(isInTransitiveLinkClosureInternal(cst, r, c2, link_type,false))
		    return true;
	    }
	}
	return false;
    }
    
    /* RS-version */
    public boolean isInRSTransitiveLinkClosure(Constituent c1, Relation r, 
					       Constituent c2, int link_type, boolean direct_only)
    {
	Resource.ClearMarks(_VISITED);
	Resource.SetDefaultMark(_EMPTY, _VISITED);
	return isInRSTransitiveLinkClosureInternal(c1, r, c2, link_type, direct_only);
    }

    /**
     * Same as isInTransitiveLinkClosureInternal, except that each step also follows the direct
     * children of r.
     */
    public boolean isInRSTransitiveLinkClosureInternal(Constituent c1, Relation r,
						       Constituent c2, int link_type, 
						       boolean direct_only)
    {
     
	/* is the link specified in question a direct one? */
	if(isRSORVLink(c1,r,c2,link_type))
	    return true;
	
	/* If not yet, maybe we have to recurse... */
	c1.addMark(_NKB_MARKER_SET, _VISITED);
	if(! direct_only) {
	    Iterator i =  getRSORVLinkSet(c1,r,link_type).iterator();
	    while(i.hasNext()) {
		Constituent cst = (Constituent)((ORV)i.next())._UOO_Value;
		if(cst.containsMark(_NKB_MARKER_SET, _VISITED) )
		    continue;
		if(isInRSTransitiveLinkClosureInternal(cst, r, c2, link_type,false))
		    return true;
	    }
	}
	return false;
    }
    
    /******************** ADMINISTRATIVE FUNCTIONS ************************/
	    
    /* both of these delegate to the associated classifier */
    public NovaClassifier.ClassifyInfo classifyConcept(Concept c, boolean do_insert)
    {

	return _classifier.classifyConcept(c, do_insert);
    }

    public void classifyModifier(Modifier ro)
    { _classifier.classifyModifier(ro); }
    
    public void exportToTextStream(PrintStream ps)
    {
	for(int table = 0; table < _NUM_TABLES; table++ ) {
	    Set s = _uootSet[table].getAllTriples();
	    Iterator i = s.iterator();
	    ps.println(s.size());
	    while(i.hasNext()) {
		ORV orv = (ORV)i.next();
		ps.println(orv._UOO_Object.getActualID()+" "+
			       orv._UOO_Relation.getActualID()+" "+
			       orv._UOO_Value.getActualID() );
	    }
	}
    }
    
    public void importFromTextStream(StreamTokenizer st) throws IOException
    {
	for(int table = 0; table < _NUM_TABLES; table++ ) {
	    // Per table, the stream holds the triple count, then three numbers per triple (object,
	    // relation and value IDs), as written by exportToTextStream. Token types are not checked,
	    // so the tokenizer must parse numbers for nval to be set.
	    int type = st.nextToken();
	    int links = (int)st.nval;
	    for(;(--links)>=0; ) {
		/* ID of the object */
		type = st.nextToken();
		int o = (int)st.nval; 
		/* ID of the relation */
		type = st.nextToken();
		int r = (int)st.nval; 
		/* ID of the constituent */
		type = st.nextToken();
		int v = (int)st.nval; 
		/* now construct and add to the links table */
		Resource obj = Resource.GetResource(o);
		Resource rel = Resource.GetResource(r);
		Resource val = Resource.GetResource(v);
		_uootSet[table].addTriple(obj, rel, val);
	    }
	}
    }
    
    /* binary saving methods */
    /* saves all the unique ORV relations stored by obj as a comprehensive set of
       Object, Relation, ListOfValues unique triples */
    public void exportToBinaryStream(RandomAccessFile raf) throws IOException
    {
	BitBuffer b = new BitBuffer();
	for(int table = 0; table < _NUM_TABLES; table++ ) {
	    SortedSet s = _uootSet[table].getAllTriples();
	    Iterator i = s.iterator(); b.clear(); 
	    /* save the count of the triples to be saved first */
	    b.deltaEncode(s.size()+1);
	    b.write(raf);
	    /* then go ahead and save the stream itself */
	    ORV orv = (i.hasNext()) ? (ORV)i.next() : null;
	    // Relies on getAllTriples returning the triples sorted so that those sharing an object,
	    // and within it a relation, sit next to each other. Each pass of this loop writes one
	    // block for one object. Objects and relations are grouped by comparing with ==.
	    while( orv != null ) {
		UOO obj, cur_obj = obj = orv._UOO_Object;
		UOO rel, cur_rel = rel = orv._UOO_Relation;
		UOO val = orv._UOO_Value;
		ArrayList al_rel = new ArrayList();
		ArrayList al_val = new ArrayList();
		ArrayList al_rel_val = new ArrayList();
		// The outer loop collects the relations of cur_obj, the inner one the values of cur_rel.
		// When the iterator runs out, every part is set to null, which ends both loops and,
		// through orv, this while as well. Otherwise orv is left on the first triple of the next
		// object.
		while( obj != null && obj == cur_obj ) {
		    while( obj != null && rel != null && 
			   obj == cur_obj && rel == cur_rel ) {
			al_val.add(val);
			if(i.hasNext()) {
			    orv = (ORV)i.next();
			    obj = orv._UOO_Object;
			    rel = orv._UOO_Relation;
			    val = orv._UOO_Value;
			} else {		    
			    orv = null; val = null; rel = null; obj = null;      
			}
		    }  
		    al_rel.add(cur_rel);
		    al_rel_val.add(al_val);
		    // rel already holds the relation of the triple just read. That relation starts the
		    // next group if the object is unchanged.
		    cur_rel = rel; al_val = new ArrayList(); // will be GC-ed
		}
		int num_rels = al_rel.size();
		b.clear();
		/* write out the object id */
		b.deltaEncode(cur_obj.getActualID()+1);
		b.deltaEncode(num_rels+1); /* write out the # of relations */
		for(int rc = 0; rc < num_rels; rc++) {
		    cur_rel = (UOO)al_rel.get(rc); /* retrieve the rel */
		    al_val = (ArrayList)al_rel_val.get(rc);
		    int num_vals = al_val.size(); /* # of vals for this rel */
		    b.deltaEncode(cur_rel.getActualID()+1); /* write out rel */
		    b.deltaEncode(num_vals+1); /* write the # of vals */
		    for(int vc = 0; vc < num_vals; vc++)
		      b.deltaEncode(((UOO)al_val.get(vc)).getActualID()+1);
		}
		b.write(raf);	      
	    }
	}
    }
    
    /* bool include_slinks specifies whether or not a user wants to import
       any S-links that may be contained in this file */
    public void importFromBinaryStream(RandomAccessFile raf, boolean include_slinks) throws IOException
    {
	BitBuffer b = new BitBuffer();
	for(int table = 0; table < _NUM_TABLES; table++) {
	    b.read(raf);
	    // links counts triples, not blocks, and drops once per value. The loop therefore stops
	    // after the block that completes the count written by exportToBinaryStream. A count of 0
	    // reads no object blocks.
	    int links = b.deltaDecode() - 1;
	    while( links > 0 ) {
		// Each read takes back one block written by a single b.write in the exporter.
		b.read(raf);
		int o = b.deltaDecode()-1;
		int num_rels = b.deltaDecode()-1;
		for(int rc = 0; rc < num_rels; rc++) {
		    int r = b.deltaDecode()-1;
		    int num_vals = b.deltaDecode()-1;
		    for(int vc = 0; vc < num_vals; vc++) {
			int v = b.deltaDecode()-1;
			Resource obj = Resource.GetResource(o);
			Resource rel = Resource.GetResource(r);
			Resource val = Resource.GetResource(v);
			// Skipped S-links are still read and counted, so the stream stays aligned for the
			// tables that follow.
			if( table != _S_TABLE || include_slinks )
			    _uootSet[table].addTriple(obj, rel, val);
			--links;
		    }
		}
	    } 
	}
    }

    /* same function above with some renumbering overhead if we are using
       a *new* ID space                                                 */
    public void mergeFromBinaryStream(RandomAccessFile raf, HashMap IDMap,
				      boolean include_slinks) throws IOException
    {
	BitBuffer b = new BitBuffer();
	for(int table = 0; table < _NUM_TABLES; table++) {
	    b.read(raf);
	    int links = b.deltaDecode() - 1;
	    while( links > 0 ) {
		b.read(raf);
		int o = b.deltaDecode()-1;
		// Every object, relation and value ID in the stream must be a key of IDMap with an Integer
		// value. A missing key makes the unboxing throw NullPointerException, leaving the tables
		// partly merged.
		int remap_o = ((Integer)IDMap.get(new Integer(o))).intValue();
		int num_rels = b.deltaDecode()-1;
		for(int rc = 0; rc < num_rels; rc++) {
		    int r = b.deltaDecode()-1;
		    int remap_r = ((Integer)IDMap.get(new Integer(r))).intValue();
		    int num_vals = b.deltaDecode()-1;
		    for(int vc = 0; vc < num_vals; vc++) {
			int v = b.deltaDecode()-1;
			int remap_v = ((Integer)IDMap.get(new Integer(v))).intValue();
			Resource obj = Resource.GetResource(remap_o);
			Resource rel = Resource.GetResource(remap_r);
			Resource val = Resource.GetResource(remap_v);
			if( table != _S_TABLE || include_slinks )
			    _uootSet[table].addTriple(obj, rel, val);
			--links;
		    }
		}
	    } 
	}
    }

    public void printLinkTable(PrintStream ps, Constituent c, boolean print_all)
    {
	for(int table = 0; table < _NUM_TABLES; table++) {
	    Iterator i = _uootSet[table].getTripleSet(c).iterator();
	    while(i.hasNext()) {
		ORV orv = (ORV)i.next();
		/* if not printing all relations, print only non-inverse links */
		if( !print_all && ((Relation)orv._UOO_Relation)._bIsInverse )
		    continue;
		// Inverse links are tagged [INV]. GetLink(table) is always a single link, so ToString
		// gives one letter.
		ps.println("   +-"+((((Relation)orv._UOO_Relation)._bIsInverse) ? " [INV] " : " ")+
			   LinkType.ToString(GetLink(table))+" link: <"+
			   orv._UOO_Relation+" : "+orv._UOO_Value+">");	 
	    }	 
	}
    }
       
    /***************************INNER CLASS (LinkType)******************************/
    public static class LinkType
    {
	/**
	 * A null or unknown name passed to the constructor leaves this default A link.
	 */
	public int     _nLink      = NovaKb._A_LINK;
	
	public LinkType() {}
	
	public LinkType(String s) {
	    if( s != null ) {
		if( s.equalsIgnoreCase("a") )
		    _nLink = NovaKb._A_LINK;
		else if( s.equalsIgnoreCase("i") ) 
		    _nLink = NovaKb._I_LINK;
		else if( s.equalsIgnoreCase("s") )
		    _nLink = NovaKb._S_LINK;
		else if( s.equalsIgnoreCase("r") )
		    _nLink = NovaKb._R_LINK;
		else if( s.equalsIgnoreCase("ai") )
		    _nLink = NovaKb._AI_LINK;
		else if( s.equalsIgnoreCase("as") )
		    _nLink = NovaKb._AS_LINK;
		else if( s.equalsIgnoreCase("is") )
		    _nLink = NovaKb._IS_LINK;
		else if( s.equalsIgnoreCase("ir") )
		    _nLink = NovaKb._IR_LINK;
		else if( s.equalsIgnoreCase("ais") )
		    _nLink = NovaKb._AIS_LINK;
		else if( s.equalsIgnoreCase("air") )
		    _nLink = NovaKb._AIR_LINK;
		else if( s.equalsIgnoreCase("isr") )
		    _nLink = NovaKb._ISR_LINK;
		else if( s.equalsIgnoreCase("aisr") )
		    _nLink = NovaKb._AISR_LINK;
	    }
	}
	
	public String toString()
	{ return ToString(_nLink); }
	
	public static String ToString(int nlink) {
	
	    switch(nlink) {
	    case NovaKb._A_LINK   : return "A";
	    case NovaKb._I_LINK   : return "I";
	    case NovaKb._S_LINK   : return "S";
	    case NovaKb._R_LINK   : return "R";
	    case NovaKb._AI_LINK  : return "AI";
	    case NovaKb._AS_LINK  : return "AS";
	    case NovaKb._IS_LINK  : return "IS";
	    case NovaKb._IR_LINK   : return "IR";
	    case NovaKb._AIS_LINK : return "AIS";
	    case NovaKb._AIR_LINK : return "AIR";
 	    case NovaKb._ISR_LINK : return "ISR";
	    case NovaKb._AISR_LINK : return "AISR";
	    }
	    // Combinations without a case, such as _A_LINK | _R_LINK, end up here.
	    return "[ILLEGAL LINK]";	
	}
	
    } /* end of LinkType */
    
} /* end of NovaKb */
