package lanvenia.litetax;

/**
 * UOO.java
 *
 * Data is mapped to integer IDs in order to perform inheritance
 * queries quickly. This enables naming to be done at a higher
 * level than the caching/database layers. This interface should be
 * implemented by all Resource subclasses (Relations use negative
 * ID's).
 *
 */

public interface UOO extends Comparable{
    /**
     * getID may report sentinel bounds; getActualID returns the stored ID.
     */
    public int getID();
    public int getActualID();
}
