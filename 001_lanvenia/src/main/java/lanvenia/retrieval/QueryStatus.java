package lanvenia.retrieval;

/**
holds a collected status for a set of queries.  usually multiple
related queries where there is a relative weight or ordering information
for the various queries.  multFields can be useful for multiplying the
results of a query of field twice in disjunctive query.  multFields is
an array of selectors for the rows of mult and fullMult.  If multFields
is null, only the field used in the last query should be multiplied.
*/
public class QueryStatus
  implements Cloneable
{  
  /**
   * inOrder and keepPositions start false, and searchFields and fullMult start null. fullMult must
   * be filled in separately.
   */
  public QueryStatus(String[] multFields, float[] mult)
  {
    this.multFields = multFields;
    this.mult = mult;
  }

  /**
     if inOrder is true, the fields referenced by the following
     filters must appear in the set in the order in which
     the filter operator appears.
   */
  public boolean inOrder;

  public boolean keepPositions;

  public String[] searchFields;

  /**
     the fields whose results are multiplied
   */
  public String[] multFields;

  /**
     the multipliers for the fields in multFields.
   */
  public float[] mult; 

  /**
     mult*mult = fullMult
     pre-comp at set up.
   */
  public float[] fullMult; 

  /**
   * The copy is shallow: the clone shares the searchFields, multFields, mult and fullMult arrays
   * with the original. Changing an element in one changes it in both.
   */
  public Object clone()
  {
    QueryStatus result = null;
    
    try {
      result = (QueryStatus)super.clone();
    } catch ( CloneNotSupportedException e ) {
      throw new InternalError();
    }
    return result;
  }

  public String toString()
  {
    // The arrays print as their type and hash, not their contents.
    return "inOrder: "+inOrder+" keepPositions: "+keepPositions+
    " "+multFields+" "+mult+" "+fullMult;
  }
}
