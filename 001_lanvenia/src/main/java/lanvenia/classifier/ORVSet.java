package lanvenia.classifier;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 ***************************************************************************
 * A set of ORV triples, kept sorted by object, relation and value.
 *
 ***************************************************************************
 */
public class ORVSet implements UOOTripleSet
{
    /**
     * Ordered by ORVComparator, so contains and remove match any ORV with the same three IDs, not
     * the same ORV instance.
     */
    protected TreeSet        _tsTriple;
    protected Comparator     _cORVComp;
    /**
     * Scratch triples reused for lookups instead of allocating per call. Concurrent calls on one
     * ORVSet would overwrite each other's scratch values.
     */
    protected ORV _tmpORV1;
    protected ORV _tmpORV2;

    /**
     ************************************************************************
     * Class constructor
     ***********************************************************************/
    public ORVSet()
    {
        // Construct comparator, set and temporary objects
	_cORVComp = new ORV.ORVComparator();
	_tsTriple = new TreeSet(_cORVComp);
	_tmpORV1 = new ORV(null);
	_tmpORV2 = new ORV(null);
    }

    /**
     ************************************************************************
     * Adds the triple to the set
     ***********************************************************************/
    public void addTriple(UOO o1, UOO o2, UOO o3)
    {
	// If a triple with the same three IDs is already present, the set keeps the existing one and
	// this one is dropped.
	_tsTriple.add(new ORV(o1, o2, o3));
    }

    /**
     ************************************************************************
     * Removes the specific triple from the set.
     ***********************************************************************/
    public void removeTriple(UOO o1, UOO o2, UOO o3)
    {
	_tmpORV1.set(o1, o2, o3);
	_tsTriple.remove(_tmpORV1);
    }

    /**
     ************************************************************************
     * Meant to remove all triples with the first two elements o1 and o2;
     * currently prints an error and exits.
     ***********************************************************************/
    public void removeTripleSet(UOO o1, UOO o2)
    {
	_tmpORV1.set(o1, o2);
	_tsTriple.remove(_tmpORV1);
	System.err.println("removeTripleSet is likely buggy,"
			   + " repair before calling...");
	System.exit(1);
    }

    /**
     ************************************************************************
     * Meant to remove all triples with the first element o1; currently
     * prints an error and exits.
     ***********************************************************************/
    public void removeTripleSet(UOO o1)
    {
	_tmpORV1.set(o1);
	_tsTriple.remove(_tmpORV1);
	System.err.println("removeTripleSet is likely buggy,"
			   + " repair before calling...");
	System.exit(1);
    }

    /**
     ************************************************************************
     * Returns true if the specific triple is in this set
     ***********************************************************************/
    public boolean isTriple(UOO o1, UOO o2, UOO o3)
    {
	_tmpORV1.set(o1, o2, o3);
	return _tsTriple.contains(_tmpORV1);
    }

    /**
     ************************************************************************
     * Returns the set of all triples with the first two elements o1 and o2
     ***********************************************************************/
    public SortedSet getTripleSet(UOO o1, UOO o2)
    {
	// The range runs from the value _MIN_RESOURCE inclusive to _MAX_RESOURCE exclusive. The result
	// is a live view of _tsTriple, so later adds and removes in range show through it.
	return _tsTriple.subSet(new ORV(o1, o2, Resource._MIN_RESOURCE),
				new ORV(o1, o2, Resource._MAX_RESOURCE));
    }

    /**
     ************************************************************************
     * Returns the set of all triples with the first element o1
     ***********************************************************************/
    public SortedSet getTripleSet(UOO o1)
    {
	// Same range idea over both relation and value: from <o1,MIN,MIN> inclusive to <o1,MAX,MAX>
	// exclusive.
	return _tsTriple.subSet(new ORV(o1, Resource._MIN_RESOURCE, Resource._MIN_RESOURCE),
				new ORV(o1, Resource._MAX_RESOURCE, Resource._MAX_RESOURCE));
    }

    /**
     ************************************************************************
     * returns all the triples
     ***********************************************************************/
    public SortedSet getAllTriples()
    {
	// Returns the internal set itself; changes made by the caller change this ORVSet.
	return _tsTriple;
    }

    /**
     ************************************************************************
     * clears all triples
     ***********************************************************************/
    public void clearAllTriples()
    {
	_tsTriple.clear();
    }

}
