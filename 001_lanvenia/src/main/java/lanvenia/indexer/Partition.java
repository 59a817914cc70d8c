package lanvenia.indexer;

/** General partition superclass. */
public class Partition implements Comparable {

    /** Return the number of this partition. */
    public int getPartitionNumber() { return partNumber; }

    /** Return the manager of this partition. */
    public PartitionManager getManager() { return manager; }

    /** Sort by partition number. */
    public int compareTo(Object o) { return partNumber - ((Partition)o).partNumber; }

    protected PartitionManager manager = null;
    protected int entryType;
    protected String entryName;
    protected int partNumber;

    protected int maxID = 0;
    protected int nEntries = 0;
    protected int N = 0;

    /**
     * The entry name is appended after this prefix.
     */
    static String postHeader = "LanveNia v1.0 Postings file. Entry name: ";
}
