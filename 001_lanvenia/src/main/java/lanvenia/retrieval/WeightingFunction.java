/*
 * initTerm takes a term with collection statistics; termWeight maps a document count and term
 * frequency to a weight.
 */
package lanvenia.retrieval;

import lanvenia.indexer.SearchTerm;

public interface WeightingFunction
{
  public void   initTerm(SearchTerm st, CollectionStats stats);
  public float  termWeight(int nDocs, int tf);
}
