package lanvenia.classifier;

import java.util.List;

/**
 * Interface used by classes which try to optimize the classification (by using MSS to prune the space)
 * and RULE-based specification (MGS based).
 */
public interface Taxonomy {
		/**
		 * @param obj the candidate (should represent a node in the taxonomy)
		 * @param minsize the method tries to return a list of classes which have at least that many instances.
		 * @return a list of nodes that are spanning the MSS of <code>obj</code>
		 */
  public List getMSSAlreadyClassified (Object obj, int minsize);
		/**
		 * @param obj the candidate (should represent a node in the taxonomy)
		 * @param minsize the method tries to return a list of classes which have at least that many instances.
		 * @return a list of nodes that are spanning the MGS of <code>obj</code>
		 */
  public List getMGSAlreadyClassified (Object obj, int minsize);
 
  /**
   * Takes no source argument, so an implementation must already know where its binary input comes
   * from.
   */
  public void importFromBinaryFile();

}
