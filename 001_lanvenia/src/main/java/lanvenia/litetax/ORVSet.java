package lanvenia.litetax;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * ORVSet.java
 *
 * A class representing a set of ORV "triples."
 *
 */

public class ORVSet implements UOOTripleSet{
    
    protected TreeSet _tsTriple;
    protected Comparator _cORVComp;

    /**
     * Probe ORVs reused by isTriple and removeTriple so no ORV is allocated per call. Each call overwrites them.
     */
    protected ORV _tmpORV1, _tmpORV2;

    // PUBLIC MEMBER FUNCTIONS
    
    public ORVSet(){
    	_cORVComp = new ORV.ORVComparator();

	_tsTriple = new TreeSet(_cORVComp);
	_tmpORV1 = new ORV(null);
	_tmpORV2 = new ORV(null);
    }
	
    public void addTriple(UOO o, UOO r, UOO v){
	_tsTriple.add(new ORV(o,r,v));
    }

    public void removeTriple(UOO o, UOO r, UOO v){
	_tmpORV1.set(o,r,v);
	_tsTriple.remove(_tmpORV1);
    }

    public boolean isTriple(UOO o, UOO r, UOO v){
	_tmpORV1.set(o,r,v);
	return _tsTriple.contains(_tmpORV1);
    }

    public SortedSet getTripleSet(UOO o, UOO r){
	// getID reports these bounds as Integer.MIN_VALUE and Integer.MAX_VALUE, so the half-open
	// subSet covers every value stored for o and r. The result is a live view of the set.
	return _tsTriple.subSet(new ORV(o,r,Resource._MIN_RESOURCE),
				new ORV(o,r,Resource._MAX_RESOURCE));
    }

    public SortedSet getTripleSet(UOO o){
	return _tsTriple.subSet(new ORV(o,Resource._MIN_RESOURCE,Resource._MIN_RESOURCE),
				new ORV(o,Resource._MAX_RESOURCE,Resource._MAX_RESOURCE));
    }

    public SortedSet getAllTriples(){
	// Returns the backing set itself, so changes made through it affect this ORVSet.
	return _tsTriple;
    }

    public void clearAllTriples(){
	_tsTriple.clear();
    }

    public int size(){
	return _tsTriple.size();
    }
}
