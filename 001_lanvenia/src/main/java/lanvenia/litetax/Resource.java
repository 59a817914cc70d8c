package lanvenia.litetax;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

/**
 * Resource.java
 *
 * A class for resources (in RDF parlance). This works as the basis for
 * most of our data representation. 
 *
 */

public class Resource implements UOO, Markable {
    // PUBLIC STATIC FINAL CONSTANTS

    public static final int _ALL_BITS_ON = -1;
    
    // PUBLIC STATIC NON-FINAL VARIABLES

    public static int _nResCount = 1;
    /**
     * Keyed by Integer ID. The next map is keyed by primary name and by alias.
     */
    public static HashMap _hmResIDMap = new HashMap();
    public static HashMap _hmResMap = new HashMap();

    /**
     * Must come after both maps, because the constructor registers into them. IDs -1 and -2 are
     * reserved for these range bounds.
     */
    public static Resource _MIN_RESOURCE = new Resource("_MIN_RESOURCE_", -1);
    public static Resource _MAX_RESOURCE = new Resource("_MAX_RESOURCE_", -2);

    public static Class _C_RESOURCE;

    public static boolean _bResInitialized = Init();

    // PUBLIC MEMBER VARIABLES

    public String _sName = null;

    /**
     * Used to keep a table of "other" names which this Resource
     * can be referred to by (in addition to _sName).
     */
    public ArrayList _alOtherNames = null;

    /**
     * The resource's unique ID.
     */
    public int _nID = 0;

    /**
     * A boolean to denote whether this resource has been deleted
     * or not.
     */
    public boolean _bDeleted = false;

    /**
     * Each resource keeps a mark ID and a mark pattern per marker set.
     * A mark only counts while its ID equals the set's current mark ID,
     * so ClearMarks resets all marks of a set at once.
     */
    public long[] _nMarkID = null;
    public int[] _nMarkPattern = null;

    public static final int _NUM_MARKER_SETS=2;
    public static long[] _nCurrentMarkID = new long[_NUM_MARKER_SETS];
    public static int[] _nDefaultPattern = new int[_NUM_MARKER_SETS];

    // INNER CLASSES

    public static class ResourceComparator implements Comparator{
	/**
	 * For <code>equals(Object)</code>.
	 * Return: whether obj is this same comparator.
	 */
	public boolean equals(Object obj){
	    return this==obj;
	}

	/**
	 * Orders by absolute ID first, then by signed ID, since
	 * Resources which represent relations have negative IDs.
	 * Call: 2 UOO's to be compared.
	 * Return: a value less than, greater than or equal to 0 if the the
	 * first UOO
	 * is less than, greater than or the same as the second one.
	 */
	public int compare(Object o1, Object o2){
	    // Example order: -3 before 3 before -4. For _MIN_RESOURCE, getID gives Integer.MIN_VALUE,
	    // whose negation overflows to itself, so it still sorts first.
	    int uoo1 = ((UOO)o1).getID(), uoo2 = ((UOO)o2).getID();

	    int abs_uoo1 = (uoo1<0)?(-uoo1):(uoo1);
	    int abs_uoo2 = (uoo2<0)?(-uoo2):(uoo2);
	    
	    if(abs_uoo1<abs_uoo2) return -1;
	    else if(abs_uoo1>abs_uoo2) return 1;
	    else if(uoo1<uoo2) return -1;
	    else if(uoo1>uoo2) return 1;
	    else return 0;
	}
    }

    /**
     * A Resource comparator that orders resources by their IDs as
     * looked up in the given ID map.
     */
    public static class RemappingResComparator implements Comparator{
	public int[] _map = null;
	
	public RemappingResComparator(int[] id_map){
	    _map = id_map;
	}

	public boolean equals(Object obj){
	    return this==obj;
	}

	/**
	 * IDs index _map directly, so they must lie in 0 to _map.length-1. Ids that map to equal
	 * values compare as 0 and collapse in sorted sets.
	 */
	public int compare(Object o1, Object o2){
	    int uoo1 = ((UOO)o1).getID(), uoo2 = ((UOO)o2).getID();

	    if(_map[uoo1]<_map[uoo2]) return -1;
	    else if(_map[uoo1]>_map[uoo2]) return 1;
	    else return 0;
	}
    }

    // PUBLIC MEMBER FUNCTIONS
    
    public Resource(){ 
	// Takes the next counter ID; with no name, the name becomes "[n]".
	this(null, _nResCount++); 
    }

    public Resource(String name){ 
	this(name, _nResCount++); 
    }

    /**
     * @param name the resource name.
     * @param ID the resource ID.
     */
    public Resource(String name, int ID){

	_nID = ID;
	// Keeps automatic IDs clear of explicit ones. For example, ID 10 with the counter at 5 moves
	// the counter to 11. Negative IDs leave the counter unchanged.
	if(_nResCount<=_nID) _nResCount = _nID+1;

	if(name==null){
	    _sName = new StringBuffer().append('[').append(_nID).append(']').toString();
	} else {
	    _sName = name;
	}

	Resource existing;

	// A duplicate name or ID prints a stack trace and ends the process.
	if((existing=(Resource)_hmResMap.get(_sName))!=null){
	    System.err.println(new StringBuffer().append("The resource '").
			       append(_sName).append("' is already in use... exiting").toString());
	    Thread.dumpStack();
	    System.exit(1);
	}

	if((existing=(Resource)_hmResIDMap.get(new Integer(_nID)))!=null){
	    System.err.println(new StringBuffer().append("The resource ID '").
			       append(_nID).append("' is already in use by ").
			       append(existing).append("... exiting").toString());
	    Thread.dumpStack();
	    System.exit(1);
	}

	_bDeleted = false;
    	_hmResIDMap.put(new Integer(_nID), this);
	_hmResMap.put(_sName, this);

	// Mark IDs start at 0, the same as _nCurrentMarkID, so getMark returns pattern 0 rather than
	// the default until the first ClearMarks.
	_nMarkID = new long[_NUM_MARKER_SETS];
	_nMarkPattern = new int[_NUM_MARKER_SETS];
    }

    // STATIC FUNCTIONS

    public static boolean Init(){
	
	try {
	    _C_RESOURCE = Class.forName("lanvenia.litetax.Resource");

	} catch (ClassNotFoundException e){
	    System.exit(1);
	}

	_MIN_RESOURCE = GetResource("_MIN_RESOURCE_");
	_MAX_RESOURCE = GetResource("_MAX_RESOURCE_");

	return true;
    }

    public String toString(){
	return _sName;
    }

    public String getPrettyString(){
	return _sName;
    }

    public int hashCode(){
	return _nID;
    }

    public int getID(){
	// Sentinels report the int extremes so they bound range queries. getActualID gives their
	// stored -1 and -2.
	if(this==_MIN_RESOURCE) return Integer.MIN_VALUE;
	else if(this==_MAX_RESOURCE) return Integer.MAX_VALUE;
	else return _nID;
    }

    public int getActualID(){
	return _nID;
    }

    /**
     * Equality is by ID alone. An argument that is not a Resource throws ClassCastException.
     */
    public boolean equals(Object obj){
	return ((Resource)obj)._nID==_nID;
    }

    /**
     * Compares raw _nID, so in natural-order sets the sentinels sort as -1 and -2, not as
     * extremes.
     */
    public int compareTo(Object o){
	Resource r = (Resource)o;

	if(_nID < r._nID) return -1;
	else if(_nID > r._nID) return 1;
	else return 0;
    }

    /**
     * Only the ID map is updated; the name entries stay keyed by name.
     */
    public void remapID(int ID){
	_hmResIDMap.remove(new Integer(_nID));
	_nID = ID;
	if(_nResCount<=_nID) _nResCount = _nID+1;
	_hmResIDMap.put(new Integer(_nID), this);
    }
	
    public static void ClearMarks(int marker_set){
	// Bumping the ID voids every mark in this set at once, without touching any resource.
	_nCurrentMarkID[marker_set]++;
    }

    public static void SetDefaultMark(int marker_set, int pattern){
	_nDefaultPattern[marker_set] = pattern;
    }

    public void setMark(int marker_set, int pattern){
	_nMarkID[marker_set] = _nCurrentMarkID[marker_set];
	_nMarkPattern[marker_set] = pattern;
    }

    public void addMark(int marker_set, int pattern){
	// The first add after a clear starts from the default pattern. For example, default 0b0001
	// plus 0b0100 gives 0b0101.
	if(_nMarkID[marker_set]==_nCurrentMarkID[marker_set]){
	    _nMarkPattern[marker_set] |= pattern;
	} else {
	    _nMarkID[marker_set] = _nCurrentMarkID[marker_set];
	    _nMarkPattern[marker_set] = pattern | _nDefaultPattern[marker_set];	
	}
    }

    public int getMark(int marker_set){
	return (_nMarkID[marker_set]==_nCurrentMarkID[marker_set])?
	    (_nMarkPattern[marker_set]):
	    (_nDefaultPattern[marker_set]);
    }

    public boolean containsMark(int marker_set, int pattern){
	// True when every bit of pattern is set. For example, with mark 0b0110 and pattern 0b0100,
	// mark | ~pattern is all ones. A pattern of 0 always matches.
	return ((getMark(marker_set)|(~pattern))==_ALL_BITS_ON);
    }
    
    public void rename(String name){
    	_hmResMap.remove(_sName);

	_sName = name;

	_hmResMap.put(_sName, this);
    }

    public void addAlias(String name){
	// A clash only prints a warning; the alias is then mapped to this resource anyway.
	if(_hmResMap.get(name)!=null){
	    System.err.println(new StringBuffer().append("The resource/alias '").
			       append(name).append("' is already in use").toString());
	}

	if(_alOtherNames==null) _alOtherNames = new ArrayList();

	_alOtherNames.add(name);

    	_hmResMap.put(name, this);
    }

    public int getNumAliases(){
    	if(_alOtherNames!=null){
	    return _alOtherNames.size();
	    
	} else {
	    return 0;
	}
    }
    
    public String getAlias(int i){
    	if(_alOtherNames!=null){
	    return (String)_alOtherNames.get(i);

	} else {
	    return null;
	}
    }

    public void printDef(PrintStream ps, boolean print_all){
	ps.println(new StringBuffer().append("Resource: '").append(this).
		   append("' [").append(_nID).append("]").toString());
    }
	
    // STATIC FUNCTIONS

    public static Resource GetResource(int index){
	return (Resource)_hmResIDMap.get(new Integer(index));
    }

    public static Resource GetResource(String name){
	return (Resource)_hmResMap.get(name);
    }

    public static Resource GetOrCreateResource(String name){
	Resource r = GetResource(name);

	if(r==null) r = new Resource(name);
	
	return r;
    }

    public static int GetNumResources(){ 
	// Counts IDs handed out, including gaps and deleted resources, rather than map entries.
	return _nResCount-1; 
    }

    /**
     * Returns the live key set of Integer IDs, not Resource objects.
     */
    public static Set GetAllResources(){
	return _hmResIDMap.keySet();
    }

    /**
     * Deletes a Resource (marks it as deleted and removes its name,
     * ID and aliases from the lookup maps).
     *
     */
    public void deleteResource(){
	// The old name is removed before _sName changes, so the correct entry is dropped. The object
	// stays in any set or ORV that holds it.
	_hmResMap.remove(_sName);

	_sName = new StringBuffer().append("Deleted:").append(_sName).
	    append("").toString();
	
	_hmResIDMap.remove(new Integer(_nID));

	int aliasCount = getNumAliases();

	for(int i=0;i<aliasCount;i++){
	    _hmResMap.remove(getAlias(i));
	}

	_bDeleted=true;
    }

    public static void DeleteResource(String name){
	// An unknown name throws NullPointerException.
	GetResource(name).deleteResource();
    }

    public static void main(String[] args){
	System.out.println(new StringBuffer().
			   append("Init test: ").append(_C_RESOURCE).
			   append(", ").append(_bResInitialized).toString());
    }
}
