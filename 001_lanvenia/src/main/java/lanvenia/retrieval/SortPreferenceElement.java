/*
 * Holds one sort key, a direction flag plus a dotted field path, which toString renders as a sign
 * and the joined segments.
 */
package lanvenia.retrieval;

public class SortPreferenceElement
{
  public boolean  increasing;
  public String   fieldPath[];

  public synchronized String toString()
  {
    StringBuffer result = new StringBuffer();
    if (this.increasing == true)
    {
      result.append("+");
    }
    else
    {
      result.append("-");
    }

    // Segments are joined with dots and a null segment prints as the word null, so increasing with
    // {title, null} gives +title.null.
    for (int i=0; i<fieldPath.length; i++)
    {
      if (i>0)
      {
        result.append('.');
      }
      if (fieldPath[i] != null)
      {
        result.append(fieldPath[i].toString());
      }
      else
      {
        result.append("null");
      }
    }
    return result.toString();
  }

  protected static String  logTag = "SortPreferenceElement";
}
