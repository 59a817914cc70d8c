package lanvenia.retrieval;

/**
 * Supplies the markup put around passages and matching terms when a passage
 * is highlighted.
 */
public interface PassageHighlighter {
    /** @return marks the start of a context */
    public String startContext();

    /** @return marks the end of a context */
    public String endContext();

    /** @return marks the start of a passage */
    public String startPassage();

    /** @return marks the end of a passage */
    public String endPassage();

    /**
     * Appends a matching term, marked, to the buffer.
     * @param match the unhighlighted term
     * @param index the position of the term among the passage's matches
     * @param out the buffer to append to
     * @param maskHTML true if the term should be HTML encoded
     * @return out
     */
    public StringBuffer highlightMatching(String match, int index, StringBuffer out,
                                          boolean maskHTML);
}
