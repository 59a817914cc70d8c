/*
 * Declares taxonomy queries that return sorted sets of morph and kind-of parents or children for a
 * resource ID under a view number, plus file import, a dump through an ID map, and unloading.
 */
package lanvenia.litetax;

import java.io.File;
import java.util.SortedSet;

/**
 * Taxonomy.java
 *
 * Interface which represents a taxonomy.
 *
 */

public interface Taxonomy{

    public SortedSet getMorphChildren(int resource_id, int view);
    public SortedSet getMorphParents(int resource_id, int view);

    public SortedSet getKindOfChildren(int resource_id, int view);
    public SortedSet getKindOfParents(int resource_id, int view);

    public void setIOFile(File file);

    public void importTax();
    public void dumpTax(int[] arrayForIDMap); 
    public void unloadTax();

}
