/*
 * Declares a store of object/relation/value UOO triples with add, remove, membership, lookups by
 * object or by object and relation, clearing and size.
 */
package lanvenia.litetax;

import java.util.SortedSet;

/**
 * UOOTripleSet.java
 *
 * An interface for all UOOTripleSets (such as ORVSet).
 *
 */

public interface UOOTripleSet{
    public void addTriple(UOO o, UOO r, UOO v);
    public void removeTriple(UOO o, UOO r, UOO v);
    public boolean isTriple(UOO o, UOO r, UOO v);

    public SortedSet getTripleSet(UOO o, UOO r);
    public SortedSet getTripleSet(UOO o);

    public SortedSet getAllTriples();
    public void clearAllTriples();

    public int size();
}
