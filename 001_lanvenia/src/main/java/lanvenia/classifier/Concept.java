package lanvenia.classifier;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import lanvenia.util.BitBuffer;

/**
 * Concept defines a primitive or structured Concept used to define taxonomic content. 
 * When initializing add them to _tsConceptSet.
 */
public class Concept extends Constituent 
	{
	/** Class object for Concept class */
	public static Class _C_CONCEPT;
	/** Helper object containing set of concepts, for if you want a easily enumerable list of concepts. */	
	public static TreeSet _tsConceptSet = new TreeSet();
	
	/**
	 * Created during class initialization, which is why _tsConceptSet must be declared above it:
	 * the constructor adds to that set. Init() below then reassigns _TOP to whatever resource is
	 * registered under "_TOP_".
	 */
	public static Concept _TOP = new Concept("_TOP_");
	
	
	/** startup initialization needed to create concept */
	public static boolean _bConcInitialized = Init();

	/** whether this concept is atomic or structured */
	public boolean _bIsAtomic;	

	
	//"contructors"	
	public Concept()
		{this(null, _nResCount++, true);}

	/**
	 * Each constructor without an ID takes the current _nResCount and then increments it.
	 */
	public Concept(String name) 
		{this(name, _nResCount++, true);}

	public Concept(String name, int ID) 
		{this(name, ID, true);}

	public Concept(String name, boolean atomic) 
		{this(name, _nResCount++, atomic);}

	/** Constructor for creating a Concept with the arguments given. */
	public Concept(String name, int ID, boolean atomic) 
		{
		// The superclass registers the object in the constituent set before it is added to the
		// concept set here.
		super(name, ID);
		
		//add Concept to catalog
		_tsConceptSet.add(this);		
		
		_bIsAtomic = atomic;
		}

	/** Startup initialization needed to create a Concept. */
	public static boolean Init()
		{
		//get and store the class object
		try
			{_C_CONCEPT = Class.forName("lanvenia.classifier.Concept");}
		catch (ClassNotFoundException e)
			{System.exit(1);}
		
		// The cast throws ClassCastException if "_TOP_" names a resource that is not a Concept.
		_TOP = (Concept)Resource.GetResource("_TOP_");
		
		return true;
		}

	/** <b>GETTING, only STATIC methods:</b> */

	/** Tries to cast the given Resource to a Concept.
	    @return A reference to the Concept as requested if possible, or null if not.
	 */
	public static Concept CastToConcept(Resource r)
		{
		if(r == null)
			{return null;}
		else if(_C_CONCEPT.isAssignableFrom(r.getClass()))
			{return (Concept)r;}
		else
			{return null;}			
		}
	
	/**	@return Whether the given Resource is a Concept. */	
	public static boolean IsConcept(Resource r)
		{return _C_CONCEPT.isAssignableFrom(r.getClass());}

	/**	@return The instance's implementation of a set of its contents. */
	public static Set GetConceptSet()
		{return _tsConceptSet;}

	/**	creates a new concept if one doesn't exist, else returns existant one */
	public static Concept GetOrCreateConcept(String name)
		{
		// This is also null when the name belongs to a resource that is not a Concept, and in that
		// case a second resource with the same name is created.
		Concept r = CastToConcept(Resource.GetResource(name));
		if(r == null)
			{
			r = new Concept(name);
			}
		
		return r;
		}
	
	/** Returns a human-viewable string version of this concept, avoiding explicit use of the internal representation showing NOT/AND relationships. */
	public String getPrettyString()
		{
		StringBuffer ret = new StringBuffer();
		boolean slash_seen = false;
		boolean bang_seen = false;
		char c;
		// Example: "a_b!c/d/e" becomes "a b(c)d - e". The first '/' after a '!' closes the
		// parenthesis, and every later '/' becomes " - ". A '/' that appears before any '!' is
		// kept as '/'.
		for(int i=0; i<_sName.length(); i++)
			{
			switch(c = _sName.charAt(i))
				{
				case '_':
					ret.append(' ');
					break;
				case '/':
					if(!slash_seen && bang_seen)
						{
						slash_seen = true;
						ret.append(')');
						}
					else if(!slash_seen && !bang_seen)
						{ret.append('/');}
					else
						{ret.append(" - ");}
					break;
				case '!':
					ret.append('(');
					bang_seen = true;
					break;
				default:
					ret.append(c);
				}
			}
		return ret.toString();
		}
			
	/** <b>MUTATOR, FOR ALL INHERITING INSTANCES:</b> */
	/** Sets the ID of this Concept, and maintain the list contained by the instace. */
	public void remapID(int ID)
		{
		//remove from both lists
		_tsConceptSet.remove(this);
		
		// The concept is taken out of the sorted set before its ID changes and put back
		// afterwards, so its position in the set matches the new ID.
		super.remapID(ID);

		//add to both lists		
		_tsConceptSet.add(this);
		}

	/** Processes any data necessary to delete the given instance, and 
		maintains the list contained by the instance. */
	public void deleteResource()
		{
		//remove from both lists
		_tsConceptSet.remove(this);
		
		// Removed from the concept set first, then the superclass chain removes it from its own
		// sets.
		super.deleteResource();		
		}

	//printing
	/** prints the definition of the given concept to the given PrintStream */
	public void printDef(PrintStream ps, boolean print_all)
		{
		ps.println("Concept: '"+this+"'"+((_bIsAtomic)?" [Atomic]":" [Structured]")+" ["+_nID+"]");
		}
	
	/** <b> MAIN</b> */
	public static void main(String args[])
		{
		System.out.println("Init test 1: "+_C_RESOURCE+", "+_bResInitialized);
		System.out.println("Init test 2: "+_C_CONCEPT+", "+_bConcInitialized);
		}

	/** <b>INPUT/OUTPUT</b> */

	public void exportToTextStream(PrintStream ps)
		{
		super.exportToTextStream(ps);
		// Written after the superclass fields as 1 or 0. On import, any value other than 1 reads
		// back as structured.
		ps.print(" "+(_bIsAtomic?1:0));		
		}

	public void importFromTextStream(StreamTokenizer st) throws IOException
		{			
		super.importFromTextStream(st);
	
		st.nextToken();
		_bIsAtomic = ((int)st.nval==1);
		}

	public void exportToBitBuffer(BitBuffer b)
		{
		super.exportToBitBuffer(b);
		// One bit is pushed after the superclass fields. importFromBitBuffer and
		// mergeFromBitBuffer must pop it in the same position.
		b.push(_bIsAtomic);
		}

	public void importFromBitBuffer(BitBuffer b)
		{
		super.importFromBitBuffer(b);        
		_bIsAtomic = b.pop();
		}

	// override
	public void mergeFromBitBuffer(BitBuffer b, HashMap IDMap)
		{
		super.mergeFromBitBuffer(b,IDMap);
		_bIsAtomic = b.pop();
		}
	}
