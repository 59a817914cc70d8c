package lanvenia.classifier;

import java.util.SortedSet;

public interface UOOTripleSet { //**** datastructure requires to have obj ordering ****

    public void addTriple(UOO o1, UOO o2, UOO o3);

    public void removeTriple(UOO o1, UOO o2, UOO o3);

    public void removeTripleSet(UOO o1, UOO o2);

    public void removeTripleSet(UOO o1);

    public boolean isTriple(UOO o1, UOO o2, UOO o3);

    /**
     * Results are SortedSets, so elements must be mutually comparable; Resource compares by ID.
     */
    public SortedSet getTripleSet(UOO o1, UOO o2); //returns a set of (UOO) objects t: <o1,o2,t> in Set, i.e. returns the third

    public SortedSet getTripleSet(UOO o1); //returns a set of (UOOPair) objects (o2,o3): <o1,o2,o3> in Set, i.e. returns the extension of the concept of couples

    public SortedSet getAllTriples(); //returns a set of (UOOTriple) objects

    public void clearAllTriples();

}
