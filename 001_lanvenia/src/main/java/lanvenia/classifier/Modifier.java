package lanvenia.classifier;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;

/** Binds together a relation to a concept. This is a tertiary relation that can be used for expressing variable functional roles. */
public class Modifier extends Constituent
	{
	/** Class object for Modifier class */
	public static Class _C_MODIFIER;
	/** Catalog of Modifiers */
	public static TreeMap _tsModifierMap = new TreeMap(new ModifierComparator());
	
	/** Temporary used by get and remove operations, allocated once to save on new()s */
	public static ModifierTemp _tmpROT = new ModifierTemp(null, null, null);
	
	/** Top Modifier */
	public static Modifier _ME_MOD_TOP = new Modifier("_ME_MOD_TOP_", Relation._MOD, Concept._TOP, RelType._ME);
	
	/** startup initialization to create a modifier */
	public static boolean _bConcInitialized = Init();
	
	/** related fields */
	public Relation _rel;
	public RelType _type;
	public Concept  _conc;
	protected NovaLog log=NovaLog.getNovaLog();
	protected static String logTag="Modifier";
	
	//"constructors"		
	/** Constructor... creates an instance. */
	public Modifier()
		{this(null, _nResCount++, null, null, null);}

	/** Constructor... creates an instance. */		
	public Modifier(String name)
		{this(name, _nResCount++, null, null, null);}

	/** Constructor... creates an instance. */		
	public Modifier(String name, int ID)
		{this(name, ID, null, null, null);}

	/** Constructor... creates an instance. */		
	public Modifier(String name, Relation rel)
		{this(name, _nResCount++, rel, Concept._TOP, RelType._ME);}

	/** Constructor... creates an instance. */		
	public Modifier(String name, Relation rel, Concept conc)
		{this(name, _nResCount++, rel, conc, RelType._ME);}		
		
	/** Constructor... creates an instance. */		
	public Modifier(String name, Relation rel, Concept conc, RelType rt)
		{this(name, _nResCount++, rel, conc, rt);}		
		
	/** Constructor... creates an instance. */
	public Modifier(String name, int ID, Relation rel, Concept conc, RelType rt)
		{
		super(name, ID); 
		
		_rel = rel;
		_conc = conc;
		// Only complete triples go into the catalog. ModifierComparator calls getID on all three
		// fields, so a null field would throw there.
		_type = rt;
		
		//add this to the hash table, if valid
		if(_rel != null && _conc != null && _type != null)
			{_tsModifierMap.put(new ModifierTemp(this), this);}
		}

	/** Startup initialization needed to create a Modifier. */
	public static boolean Init()
		{
		//get and store the class object
		try
			{_C_MODIFIER = Class.forName("lanvenia.classifier.Modifier");}
		catch (ClassNotFoundException e)
			{System.exit(1);}
		
		// Replaces the instance created at class load with the resource registered under
		// "_ME_MOD_TOP_". The cast throws if that name belongs to a resource of another type.
		_ME_MOD_TOP = (Modifier)Resource.GetResource("_ME_MOD_TOP_");
		return true;
		}	

	/** Sets the ID of the Modifier. */
	public void remapID(int ID)
		{
		// The catalog key is built from the rel, conc and type IDs, not from this modifier's own
		// ID. Re-putting the entry keeps it mapped to this object.
		boolean cataloged = (_rel != null && _conc != null && _type != null);
		if(cataloged)
			{_tsModifierMap.remove(new ModifierTemp(this));}

		super.remapID(ID);

		if(cataloged)
			{_tsModifierMap.put(new ModifierTemp(this), this);}
		}
	
	/** Sets the modified information for this modifier. This should only be called once. */
	public void setTRC(RelType rt, Relation rel, Concept conc)
		{
		// The fields are set before the catalog insertion because the new key copies them.
		_type = rt;
		_rel = rel;
		_conc = conc;
		
		//add this to the hash table, if valid
		if(_rel != null && _conc != null && _type != null)
			{_tsModifierMap.put(new ModifierTemp(this), this);}
		}
	
	/** <b>GETTING, only STATIC methods:</b> */

	/** Tries to cast the given Resource to a Modifier.
	    @return A reference to the Modifier as requested if possible, or null if not. */
	public static Modifier CastToModifier(Resource r)
		{
		if(r == null)
			{return null;}
		else if(_C_MODIFIER.isAssignableFrom(r.getClass()))
			{return (Modifier)r;}
		else
			{return null;}
		}
	
	/**	@return Whether the given Resource is a Modifier. */	
	public static boolean IsModifier(Resource r)
		{return _C_MODIFIER.isAssignableFrom(r.getClass());}

	/**	@return The instance's implementation of a set of its contents. */
	public static Set GetModifierSet()
		{return _tsModifierMap.entrySet();}
	
	/** @return the modifier associated with the triple (relation,concept,type_of_relationship) . */
	static public Modifier GetModifier(Relation r, Concept c, RelType t)
		{
		// Reuses the shared static key instead of allocating a new one. The lookup matches on the
		// three IDs only.
		_tmpROT.set(r, c, t);
		return (Modifier)_tsModifierMap.get(_tmpROT);
		}

	/** gets the desired modifier, or creates a new one. */
	public static Modifier GetOrCreateModifier(Relation r, Concept c)
		{return GetOrCreateModifier(r, c, RelType._ME);}
		
	/** gets the desired modifier, or creates a new one. */
	public static Modifier GetOrCreateModifier(Relation r, Concept c, RelType t)
		{
		Modifier ro = GetModifier(r, c, t);
		if(ro == null)
			{ro = new Modifier(null, r, c, t);}
		return ro; //returns existing or created
		}
		
	/** Processes any data necessary to delete the given Modifier. */
	public void deleteResource()
		{
		//erase from the lists, then lower chain
		_tmpROT.set(_rel, _conc, _type);
		// The key must carry the current fields to find the entry that was stored under them.
		if(_rel != null && _conc != null && _type != null)
			{_tsModifierMap.remove(_tmpROT);}
		
		super.deleteResource();
		}

	/** presentation */
	public String toString()
		{return "["+_type+" <"+_rel+","+_conc+">]";}
		
	/** @return text string which presents this operator in a human-readable form. */		
	public String getPrettyString()
		{
		// The relation's pretty string, then a space, then the concept's pretty string.
		return _rel.getPrettyString()+' '+_conc.getPrettyString();
		}
		    
	/** formats the definition of this structure for printing */
	public void printDef(PrintStream ps, boolean print_all)
		{
		ps.println("Modifier: [" + _type + " <" + _rel + "," + _conc + ">] [" + _nID + "]");		
		}

	/** Key holding a (relation, concept, type) triple for catalog lookups */
	public static class ModifierTemp
		{
		public Relation _rel;
		public Concept  _conc;
		public RelType _type;
		
		/** Creates temp, must then set()ed */
		public ModifierTemp(Relation r, Concept c, RelType t)
			{_rel = r; _conc = c; _type = t;}
				
		/**
		 * Captures the three references as they are now. Later changes to the modifier's fields do
		 * not alter this key.
		 */
		public ModifierTemp(Modifier ro)
			{_rel = ro._rel; _conc = ro._conc; _type = ro._type;}
		
		/** sets with new relationship and type */
		public void set(Relation r, Concept c, RelType t)
			{_rel = r; _conc = c; _type = t;}
			
		public void set(Modifier ro)
			{_rel = ro._rel; _conc = ro._conc; _type = ro._type;}
		}
		
	/** comparator for comparing modifier temps */
	public static class ModifierComparator implements Comparator
		{
		public boolean equals(Object obj)
			{return (this == obj);}
		
		/** comparison method for Modifier objects */
		public int compare(Object o1, Object o2)	
			{
			ModifierTemp ro1, ro2;
			
			ro1 = (ModifierTemp)o1;
			ro2 = (ModifierTemp)o2;
			
			// Orders by relation ID, then concept ID, then type ID. Example: (rel 3, conc 9) sorts
			// before (rel 4, conc 1). The IDs of cataloged parts must not change while their keys
			// are in the map, or lookups miss.
			int rel1 = ro1._rel.getID();
			int rel2 = ro2._rel.getID();
			if(rel1 < rel2)
				{return -1;}
			else if(rel1 > rel2)
				{return 1;}
			else
				{
				int conc1 = ro1._conc.getID();
				int conc2 = ro2._conc.getID();
				if(conc1 < conc2)
					{return -1;}
				else if(conc1 > conc2)
					{return 1;}
				else
					{
					int type1 = ro1._type.getID();
					int type2 = ro2._type.getID();
					if(type1 < type2)
						{return -1;}
					else if(type1 > type2)
						{return 1;}
					else
						{return 0;}
					}
				}				
			}
		}

	/** <b>INPUT/OUTPUT</b> */

	public void exportToTextStream(PrintStream ps)
		{
		super.exportToTextStream(ps);	
		// Writes type, relation and concept IDs in that order. importFromTextStream reads them
		// back in the same order.
		ps.print(" "+_type.getActualID()+" "+_rel.getActualID()+" "+_conc.getActualID());
		}

	public void importFromTextStream(StreamTokenizer st) throws IOException
		{			
		super.importFromTextStream(st);
	
		int type = st.nextToken();	
		int mod_type_ID = (int)st.nval;
		type = st.nextToken();	
		int mod_rel_ID = (int)st.nval;	
		type = st.nextToken();	
		int mod_conc_ID = (int)st.nval;	
	
		// Each cast throws ClassCastException if the ID resolves to a resource of another type.
		setTRC((RelType)Resource.GetResource(mod_type_ID),
		       (Relation)Resource.GetResource(mod_rel_ID),
		       (Concept)Resource.GetResource(mod_conc_ID));
		}

	public void exportToBitBuffer(BitBuffer b)
		{
		super.exportToBitBuffer(b);
		// Each ID is stored plus one and decoded minus one. For example, ID 0 is written as 1 and
		// ID 41 as 42.
		b.deltaEncode(_type.getActualID()+1);
		b.deltaEncode(_rel.getActualID()+1);
		b.deltaEncode(_conc.getActualID()+1);
		}

	public void importFromBitBuffer(BitBuffer b)
		{
		super.importFromBitBuffer(b);
		int mod_type_ID = b.deltaDecode()-1;
		int mod_rel_ID = b.deltaDecode()-1;
		int mod_conc_ID = b.deltaDecode()-1;
		// The casts run before setTRC is called, so on failure the fields are left unchanged. The
		// three resolved resources are logged and the exception is rethrown.
		try{
			setTRC((RelType)Resource.GetResource(mod_type_ID),
			       (Relation)Resource.GetResource(mod_rel_ID),
			       (Concept)Resource.GetResource(mod_conc_ID));
		}catch(ClassCastException e){
			log.error(logTag,1,"ClassCastException: <"+Resource.GetResource(mod_type_ID)+","+
				Resource.GetResource(mod_rel_ID)+","+Resource.GetResource(mod_conc_ID)+">");
			throw e;
		}
		}
         
	// override
	public void mergeFromBitBuffer(BitBuffer b, HashMap IDMap)
		{
		super.mergeFromBitBuffer(b,IDMap);
		
		// Each stored ID is mapped through IDMap, for example stored 6 becomes ID 5, which becomes
		// IDMap.get(5). An ID with no entry gives null and throws NullPointerException.
		int mod_type_ID = ((Integer)(IDMap.get(new Integer(b.deltaDecode()-1)))).intValue();
		int mod_rel_ID  = ((Integer)(IDMap.get(new Integer(b.deltaDecode()-1)))).intValue();
		int mod_conc_ID = ((Integer)(IDMap.get(new Integer(b.deltaDecode()-1)))).intValue();
	
		setTRC((RelType)Resource.GetResource(mod_type_ID),
		       (Relation)Resource.GetResource(mod_rel_ID),
		       (Concept)Resource.GetResource(mod_conc_ID));
		}
	}
