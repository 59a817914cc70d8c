package lanvenia.control;

/**
 * Document descriptions passed to FieldIndexer.processDescription must implement this, since they
 * push their own fields.
 */
public interface FieldIndexable{
    /**
     * Called by FieldIndexer to index this object.
     *
     * @param fi FieldIndexer object
     *
     * @see FieldIndexer
     */
    public void index( FieldIndexer fi );
}
