package lanvenia.indexer;

/** Enhanced document iterator that can return word position information. */
public interface PositionIterator extends DocumentIterator {
    /** Get the positions where the current term(s) occur in the current document. */
    public int[] getWords();
}
