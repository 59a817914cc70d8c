package lanvenia.indexer;

/**
 * A concept document iterator.
 */
public interface DocumentIterator {

  /**
   * Advance the iterator one step.
   *
   * @return boolean indicating whether there is another item to check
   */
  boolean next();

  /**
   * Advance the iterator one step, to a specific document.
   *
   * @param d int document id to find.
   * @return boolean indicating whether there is another item to check
   */
  boolean findDoc(int d);

  /**
   * Reset the iterator.
   */
  void reset();

  /**
   * Set the current concept of interest.
   *
   * @param c int concept id.
   */
  void setConcept(int c);

  /**
   * Retrieve the current concept'd id.
   *
   * @return int
   */
  int getConcept();

  /**
   * Retrieve the current document id.
   *
   * @return int
   */
  int getDoc();

  /**
   * Retrieve the current concept's occurence count.
   *
   * @return float
   */
  float getNOccur();
}
