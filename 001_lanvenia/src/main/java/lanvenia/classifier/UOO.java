package lanvenia.classifier;

/**
 * Interface used to extend other objects the comparison functionality.
 */
public interface UOO extends Comparable {

  /**
   * May differ from getActualID; Resource returns int extremes for its sentinels.
   */
  public int getID(); //retrieves the sorting ID

  public int getActualID(); //retrieves the real ID (i.e. the index)
}
