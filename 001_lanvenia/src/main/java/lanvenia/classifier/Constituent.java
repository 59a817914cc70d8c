package lanvenia.classifier;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import lanvenia.util.BitBuffer;

/** Defines concepts and relation, which share many similar properties. */
public class Constituent extends Resource
	{
	/** static class object maintainer */
	static public Class _C_CONSTITUENT;
	/** Helper object containing this set. */
	static public TreeSet _tsConstituentSet = new TreeSet();
	
	/** startup initialization needed to create a Constituent */
	static public boolean _bCSTInitialized = Init();
	
	//"constructors"
	/** Constructor... creates an unnamed Constituent. */
	public Constituent()
		{this(null);}
		
	/** Constructor... creates a Constituent with the given name. */
	public Constituent(String name)
		{this(name, _nResCount++);}
		
	/** Constructor... creates a Constituent with the given name and ID. */
	public Constituent(String name, int ID)
		{
		// The Resource constructor runs first, and only then is the object added to the
		// constituent set.
		super(name, ID);
		
		_tsConstituentSet.add(this);
		}
	
	/** Tries to cast the given Resource to a Constituent. @return A reference to the Constituent as requested if possible, or null if not. */
	public static Constituent CastToConstituent(Resource r)
		{
		if(r == null)
			{return null;}
		else if(_C_CONSTITUENT.isAssignableFrom(r.getClass()))
			{return (Constituent)r;}
		else
			{return null;}	
		}

	/** Startup initialization to create a Constituent. */
	public static boolean Init()
		{
		//get and store the class object
		try
			{_C_CONSTITUENT = Class.forName("lanvenia.classifier.Constituent");}
		catch (ClassNotFoundException e)
			{System.exit(1);}
		// Runs from a static field initializer, so it executes once when the class is loaded. The
		// process exits if the class cannot be found.
		return true;
		}
	
	/** <b>GETTING, only STATIC methods:</b> @return The instance's implementation of a set of its contents. */
	public static Set GetConstituentSet() {return _tsConstituentSet;}
	
	/** gets the desired Constituent, or creates a new one if it doesn't exist. */
	public static Constituent GetOrCreateConstituent(String name)
		{
		// This is also null when the name belongs to a resource that is not a Constituent, and
		// then a new Constituent with the same name is created.
		Constituent r = CastToConstituent(Resource.GetResource(name));
		if(r == null) {r = new Constituent(name);}
		return r;
		}
		
	/** <b>MUTATOR, FOR ALL INHERITING INSTANCES:</b> */

	/** Sets the ID of the Constituent to the given one and maintain the list contained by the instance. */
	public void remapID(int ID)
		{
		//remove from the list
		_tsConstituentSet.remove(this);
		
		// Removed under the old ID and re-added under the new one, so the sorted set stays
		// ordered.
		super.remapID(ID);

		//add to the list		
		_tsConstituentSet.add(this);
		}

	/** Processes any data necessary to delete the given instance, and 
		maintains the list contained by the instance. */
	public void deleteResource()
		{
		//remove from this list
		_tsConstituentSet.remove(this);
		
		super.deleteResource();		
		}

	/** prints the definition of this constituent to the given PrintStream */
	public void printDef(PrintStream ps, boolean print_all)
		{
		ps.println("Constituent: '"+this+"' ["+_nID+"]");
		// With print_all set, the only extra output is a blank line.
		if(print_all)
			{ps.println();}
		}

	/** Returns a human-viewable string version of this constituent, avoiding explicit use of the internal representation showing NOT/AND relationships. */
	public String getPrettyString()
		{
		// Returns the name unchanged. Unlike Concept, no characters are rewritten.
		return _sName;
		}
	
	/** <b>INPUT/OUTPUT</b> */

	//output routines
	public void exportToTextStream(PrintStream ps)
		{
		// Adds no fields of its own. Subclasses append their fields directly after the Resource
		// fields.
		super.exportToTextStream(ps);
		}

	//input routines
	public void importFromTextStream(StreamTokenizer st) throws IOException
		{super.importFromTextStream(st);}

	public void exportToBitBuffer(BitBuffer b)
		{
		super.exportToBitBuffer(b);
		}

	public void importFromBitBuffer(BitBuffer b)
		{super.importFromBitBuffer(b);}
         
	// override
	public void mergeFromBitBuffer(BitBuffer b, HashMap IDMap)
		{super.mergeFromBitBuffer(b,IDMap);}
	}
