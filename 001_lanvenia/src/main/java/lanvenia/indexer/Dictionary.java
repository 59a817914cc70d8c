package lanvenia.indexer;

import lanvenia.util.CharUtils;
import lanvenia.util.Util;

public class Dictionary {

  public int getType() {return dictType;}

  /********************************************
   * Case conversion between dictionary searchTerm and type-in
   * Is the case conversion between the words the same if the initial character
   * had a different case.
   *******************************************/
  public static boolean initialCaseDiff(char[] c1, int p1, int e1, char[] c2, int p2, int e2) {
      // True when CharUtils.caseRoundTrip holds for c1's first char, its lowercase equals c2's
      // first char, and the remaining ranges compare equal. For example, "Apple" against "apple".
      char ch = c1[p1];
      return ( (CharUtils.caseRoundTrip(ch)) && 
	       (CharUtils.toLowerCase[ch]==c2[p2]) &&
	       (Util.compareArray(c1, p1+1, e1, c2, p2+1, e2)==0) );
  }
  
  protected static String header = "LanveNia v1.0 Dictionary\n" ;
  protected int dictType;

  public static final int BIGRAM = 2;
  public static final int NO_WILD = 3;
  public static final int PARTIAL = 4;
}
