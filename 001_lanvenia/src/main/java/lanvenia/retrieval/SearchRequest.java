package lanvenia.retrieval;

import java.util.List;

/**
Holds the results of parsing a query, including all data necessary
and sufficient for execution of the represented query.
<p>
A SearchRequest includes all of the options, numerical parameters,
and search terms entered in the query stream.  A SearchRequest usually
holds the following:
<ul>
<li>The query operator tree, either as QueryElements or SortPreferenceElements</li>
<li>The fields to show with the query</li>
<li>The number of hits to show in the results</li>
<li>Minimum score/truth cut parameters</li>
<li>Case insensitivity option value</li>
<li>Scalar filters for filtering results</li>
<li>Document or Passage display mode (Document is the default)</li>
</ul>
<p>
@see QueryElement
@see SortPreferenceElement
*/
public class SearchRequest
{
  /**
   * toString prints a resultType above 0 as PASSAGES, and 0 or below as DOCUMENTS.
   */
  public int resultType = 0;
  public int numberOfHits = 20;
  public int minimumScore = 0;
  public boolean caseSensitive = false;
  public int truthCut = 50;

  /** 
      Query/Retrieval - An array of QueryElements.  This array can be used to
      create a query elsewhere.
  */
  public QueryElement[] body;

  /**
     a list of filters which apply to the entire query.
   */
  public List queryFilters;

  /**
     preferences the results should be ordered by.
  */
  public SortPreferenceElement[] sortPreferences = null;

  /**
     A array of field names, or field paths, which may be displayed
     along with the query.
  */
  public String[][] fieldsToShow = (String[][]) null;

  /**
     A string describing one or more errors detected while parsing
     the query.

     The error message is formatted as follows:
      s,e:msg

     where s and e are the start and end positions of the error.
  */
  public String errorMessage = null;

  /** 
      The QueryReader used for parsing. If reader is null,
      the static definitions from QueryReader are used instead.
  */
  public QueryReader reader;

  /** 
      a term not covered by the passage match might be penalized if
      this option is set
  */
  public boolean penalizeNonCovering = false;
    
  
  // values equal to these defaults are left out of toString()
  public int defaultNumberOfHits=20;
  public int defaultMinimumScore=0;
  public int defaultTruthCut=50;


  /** 
      Constructs a SearchRequest. Each option is stored directly
      as specified in the class member with the same name.<br>
  */
  public SearchRequest(int type,
		       QueryElement[] query, 
		       
                       List filters,
		       
		       SortPreferenceElement[] sortPreference, 
		       
		       int numHits, 
		       int minScore,
		       int cut, 
		       String errorMsg, 
		       boolean caseFlag,
                       String[][] fields,
                       QueryReader maker)
    {
      // The arrays and the list are kept by reference, not copied. penalizeNonCovering and the
      // default fields are not set by this constructor.
      this.resultType = type;
      this.body = query;
      this.queryFilters = filters;

      this.sortPreferences = sortPreference;
      this.numberOfHits = numHits;
      this.minimumScore = minScore;
      this.truthCut = cut;
      this.errorMessage = errorMsg;
      this.caseSensitive = caseFlag;
      this.fieldsToShow = fields;
      this.reader = maker;
    }

  /** 
      Returns true if a syntax error occured, false otherwise
  */
  public boolean hasSyntaxError()
    {
      // An empty message counts as no error, as in getErrorMessage.
      if (errorMessage != null &&
          errorMessage.length() > 0) {
        return true;
      } else {
        return false;
      }
    }

  /**
     Returns the description of the syntax error without its
     leading "s,e:" position prefix, if it has one.

     @return error information if a syntax error exists, null otherwise
  */
  public String getSyntaxErrorMessage()
    {
      // The prefix is stripped only when the text before the first colon holds a comma that is
      // neither first nor last. For example, "3,7:bad term" gives "bad term", while "msg: x",
      // ",7:x" and "3,:x" are returned whole.
      if (errorMessage != null &&
          errorMessage.length() > 0) {
        int colonStart = -1;
        int commaStart = -1;

        if ((colonStart = errorMessage.indexOf(":")) < 0) {
          return errorMessage;
        }

        String colonPrefix = errorMessage.substring(0, colonStart);
        int prefixLength = colonPrefix.length();

        // A comma at index 0 leaves no start value, and a comma at the last index leaves no end
        // value. Either way the prefix is rejected.
        if ((commaStart = colonPrefix.indexOf(",")) < 1 ||
            commaStart    == prefixLength - 1) {
          return errorMessage;
        }

        return errorMessage.substring(colonStart + 1);
      } else {
        return null;
      }
    }

  /**
   * Parses the text before the comma as a Double and truncates it, so "3.9,7:x" gives 3. A missing
   * colon, a malformed prefix or an unparsable number gives -1.
   */
  public int getSyntaxErrorStart()
    {
      int colonStart = -1;
      int commaStart = -1;
      int value      = -1;

      if (errorMessage == null ||
          errorMessage.length() < 1) {
        return -1;
      }

      if ((colonStart = errorMessage.indexOf(":")) < 0) {
        return -1;
      }

      String colonPrefix = errorMessage.substring(0, colonStart);
      int prefixLength = colonPrefix.length();

      if ((commaStart = colonPrefix.indexOf(",")) < 1 ||
          commaStart    == prefixLength - 1) {
        return -1;
      }

      String valueString = colonPrefix.substring(0, commaStart);

      try {
        value = (new Double(valueString)).intValue();
      } catch (Exception rollAfterCatch) {
        value = -1;
      }

      return value;
    }

  /**
   * Same rules as getSyntaxErrorStart, applied to the text after the comma. For example, "3,7:x"
   * gives 7.
   */
  public int getSyntaxErrorEnd()
    {
      int colonStart = -1;
      int commaStart = -1;
      int value      = -1;

      if (errorMessage == null ||
          errorMessage.length() < 1) {
        return -1;
      }
      
      if ((colonStart = errorMessage.indexOf(":")) < 0) {
        return -1;
      }

      String colonPrefix = errorMessage.substring(0, colonStart);
      int prefixLength = colonPrefix.length();

      if ((commaStart = colonPrefix.indexOf(",")) < 1 ||
          commaStart == prefixLength - 1) {
        return -1;
      }

      // Takes everything from the first comma up to the colon. So "3,7,9:x" yields "7,9", which
      // fails to parse and gives -1.
      String valueString = colonPrefix.substring(commaStart + 1, prefixLength);

      try {
        value = (new Double(valueString)).intValue();
      } catch (Exception rollAfterCatch) {
        value = -1;
      }

      return value;
    }

  public String getErrorMessage()
    {
      if (errorMessage != null &&
          errorMessage.length() > 0) {
        return errorMessage;
      } else {
        return null;
      }
    }

  public void addErrorMessage(String message)
    {
      // Later messages are appended after one space. The position getters only read the text
      // before the first colon of the combined string.
      if (errorMessage == null) {
        errorMessage = message;
      } else {
        errorMessage = errorMessage + " " + message;
      }
    }

    /** 
      Returns a human-readable string for this SearchRequest.
    */    
  public synchronized String toString()
    {
      StringBuffer result = new StringBuffer();

      // The leading "*" appears only for a non-empty message. The ERROR section at the end also
      // appears for an empty one. body must be non-null, since its length is read below.
      if (errorMessage != null &&
          errorMessage.length() > 0) {
        result.append("*");
      }

      result.append("QUERY:");

      if (caseSensitive) {
        result.append(" CASE");
      }

      if (resultType > 0) {
        result.append(" PASSAGES");
      } else {
        result.append(" DOCUMENTS");
      }

      result.append(" " + body.length + " ");

      for (int i = 0; i < body.length; i++) {
        if (i > 0) {
          result.append(' ');
        }
        if (body[i] != null) {
          // The reader's printString is used when a reader is present. Otherwise the element's own
          // toString is used.
          if (this.reader != null) {
            result.append(reader.printString(body[i]));
          } else {
            result.append(body[i].toString());
          }
        } else {
          result.append("null");
        }
      }

      if (queryFilters != null &&
          queryFilters.size() > 0) {
        result.append(" WITH FILTERS");

        result.append(" " + queryFilters.size() + " ");

        for (int i = 0; i < queryFilters.size(); i++) {
          if (i > 0) {
            result.append(' ');
          }
          if (queryFilters.get(i) != null) {
            result.append(queryFilters.get(i).toString());
          } else {
            result.append("null");
          }
        }
      }

      if (fieldsToShow != null) {
        result.append(" SHOW");
        result.append(" " + fieldsToShow.length + " ");
        for (int i = 0; i < fieldsToShow.length; i++) {
          if (i > 0) {
            result.append(' ');
          }
          if (fieldsToShow[i] != null) {

            String[] fieldPath = fieldsToShow[i];

            // Path parts are joined with dots, so {"a","b"} prints as a.b.
            for (int j = 0; j < fieldPath.length; j++) {
              if (j > 0) {
                result.append('.');
              }
              result.append(fieldPath[j].toString());
            }
          } else {
            result.append("null");
          }
        }
      }

      if (sortPreferences != null) {
        result.append(" SORT-BY");
        result.append(" " + sortPreferences.length + " ");
        
        for (int i = 0; i < sortPreferences.length; i++) {
          if (i > 0) {
            result.append(' ');
          }
          if (sortPreferences[i] != null) {
            result.append(sortPreferences[i].toString());
          } else { 
            result.append("null");
          }
         
        }
        
      }
            
      if (numberOfHits != defaultNumberOfHits) {
        result.append(" NUM-HITS");
        result.append(" " + numberOfHits);
      }
      
      if (minimumScore != defaultMinimumScore) {
        result.append(" MIN-SCORE");
        result.append(" " + minimumScore);
      }

      if (truthCut != defaultTruthCut) {
        result.append(" TRUTH-CUT");
        result.append(" " + truthCut);
      }
      
      if (errorMessage != null) {
        result.append(" ERROR:");
        result.append(" " + errorMessage);
      }

      return result.toString();
    }

}
