package lanvenia.retrieval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import lanvenia.document.HandyTokenizer;

/**
The QueryReader parses the query language into a SearchRequest.
<p>
A query is a sequence of expressions, combined with the default query
operator:
<ul>
<li><code>word</code>: a term, searched with the default term operator
    (with <code>*</code> or <code>?</code> in it, a wild card);</li>
<li><code>"some words"</code>: a phrase;</li>
<li><code>(&lt;op&gt; expr ...)</code>: an operator applied to its arguments,
    for example <code>(&lt;and&gt; dog cat)</code>,
    <code>(&lt;within&gt; 5 dog cat)</code>,
    <code>(&lt;contains&gt; title dog)</code> (terms in a field),
    <code>(&lt;starts&gt; dockey abc)</code> (a saved field compared to a value).</li>
</ul>
Operators are looked up in the operator table by their tag
(<code>&lt;and&gt;</code> or <code>&lt;#and&gt;</code>); each table entry is
"tag, operator name, kind".  The kind tells how the arguments are read:
0 term operator, 1 unary, 2 with a parameter (a number, or a field name),
3 and 4 n-ary conjunctions, 5 n-ary disjunction, 6 field operator.
<p>
Field operators become a query block (operator <code>field</code>) whose body
holds the field operator code (Integer), the field paths (String[][]) and the
arguments.  Syntax errors are reported in SearchRequest.errorMessage as
"s,e:msg".
*/
public abstract class QueryReader
{
  /** The empty argument list. */
  public static Object[] nullArray = new Object[0];

  /** The operator names, indexed by operator code. */
  protected static final String[] opNames = {
    "exact", "morph", "expand", "wild", "and", "or", "not", "sand", "sor", "case",
    "cut", "weight", "within", "passage", "pand", "sequence", "not-in", "not-near",
    "tor", "phrase", "hide", "count", "if", "position", "field",
    "contains", "is", "begins", "finishes", "starts", "ends", "less", "equal",
    "greater", "leq", "geq", "matches", "substring",
    "word", "near", "plus", "minus", "stem", "not-equal", "wild"
  };

  /** The standard operator table: "tag, name, kind". */
  protected static final String[] standardOpCodeTable = {
    "<exact>, exact, 0", "<morph>, morph, 0", "<expand>, expand, 0",
    "<wildcard>, wild, 0", "<and>, and, 4", "<or>, or, 5",
    "<not>, not, 1", "<sand>, sand, 4", "<sor>, sor, 5",
    "<case>, case, 1", "<cut>, cut, 6", "<weight>, weight, 2",
    "<within>, within, 2", "<passage>, passage, 3", "<pand>, pand, 3",
    "<sequence>, sequence, 3", "<not-in>, not-in, 1",
    "<not-near>, not-near, 1", "<tor>, tor, 3",
    "<phrase>, phrase, 2", "<hide>, hide, 0", "<count>, count, 0",
    "<if>, if, 0", "<position>, position, 0", "<field>, field, 6",
    "<contains>, contains, 2", "<is>, is, 2", "<begins>, begins, 2",
    "<finishes>, finishes, 2", "<starts>, starts, 2",
    "<ends>, ends, 2", "<less>, less, 2", "<equals>, equal, 2",
    "<greater>, greater, 2", "<leq>, leq, 2", "<geq>, geq, 2",
    "<matches>, matches, 2", "<substring>, substring, 2",
    "<word>, word, 0", "<near>, near, 2", "<plus>, plus, 0",
    "<minus>, minus, 0", "<stem>, stem, 0", "<not-equal>, not-equal, 2",
    "<wild>, wild, 0" };

  /** A parsed operator tag. */
  public static class OpToken
  {
    public int opCode;
    public int kind;

    public OpToken(int opCode, int kind)
    {
      this.opCode = opCode;
      this.kind = kind;
    }
  }

  protected QueryReader()
  {
    setOperatorTables(standardOpCodeTable);
  }

  // ----------------------------------------------------------- op codes

  public static String getOpCodeName(int op)
  {
    if (op < 0 || op >= opNames.length)
      return null;
    return opNames[op];
  }

  public String decodeOpCode(int op)
  {
    return getOpCodeName(op);
  }

  /** True for the operators used inside a field query block. */
  public static boolean isFieldOpCode(int op)
  {
    return (op >= 25 && op <= 37) || op == 43;
  }

  /** True for the operators that compare saved field values. */
  public static boolean isSavedFieldOpCode(int op)
  {
    return (op >= 29 && op <= 37) || op == 43;
  }

  /** The code of an operator name, -1 if unknown. */
  public static int standardOpCode(String name)
  {
    for (int i = 0; i < opNames.length; i++)
      if (opNames[i].equals(name))
        return i;
    return -1;
  }

  /** The code of an operator tag ("&lt;and&gt;") in this reader's tables, -1 if unknown. */
  public int lookUpSemCode(String tag)
  {
    OpToken t = (OpToken) tags.get(tag.toLowerCase());
    return (t == null) ? -1 : t.opCode;
  }

  public static String printString(QueryElement qe)
  {
    return printString((Object) qe);
  }

  public static String printString(Object o)
  {
    if (o == null)
      return "null";
    if (o instanceof QueryElement) {
      QueryElement qe = (QueryElement) o;
      StringBuffer b = new StringBuffer();
      b.append("(<").append(getOpCodeName(qe.operator)).append(">");
      for (int i = 0; i < qe.body.length; i++)
        b.append(' ').append(printString(qe.body[i]));
      return b.append(')').toString();
    }
    if (o instanceof String[][]) {
      String[][] paths = (String[][]) o;
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < paths.length; i++) {
        if (i > 0) b.append(',');
        for (int j = 0; j < paths[i].length; j++) {
          if (j > 0) b.append('.');
          b.append(paths[i][j]);
        }
      }
      return b.toString();
    }
    if (o instanceof String)
      return "\"" + o + "\"";
    return o.toString();
  }

  // ----------------------------------------------------- customisation

  /** Operator code of a phrase of tokens made from one word. */
  protected int phraseTermCode = 19;
  /** Result type of requests (0 documents, 1 passages). */
  protected int defaultQueryType = 0;
  /** If true, every term is split into tokens as the indexer would. */
  protected boolean tokenizeAllFlag = true;
  protected int defaultTermOpCode = 1;
  protected int defaultQueryOpCode = 4;
  protected Map tags = new HashMap();

  public void setDefaultTermOpCode(int op)
  {
    defaultTermOpCode = op;
  }

  public void setDefaultQueryOpCode(int op)
  {
    defaultQueryOpCode = op;
  }

  /**
   * Replaces the operator tables.
   * @param table entries "tag, operator name, kind"
   */
  public void setOperatorTables(String[] table)
  {
    tags = new HashMap();
    for (int i = 0; i < table.length; i++) {
      StringTokenizer t = new StringTokenizer(table[i], ", ");
      if (t.countTokens() < 3)
        continue;
      String tag = t.nextToken().toLowerCase();
      int code = standardOpCode(t.nextToken());
      int kind = Integer.parseInt(t.nextToken());
      if (code >= 0)
        tags.put(tag, new OpToken(code, kind));
    }
  }

  /**
   * Normalises a date given as month/day/year (a two digit year is taken in
   * 1950..2049) to "MM/dd/yyyy".
   * @return the date, or null if it is not a date
   */
  public String parseDate(String s)
  {
    if (s == null)
      return null;
    StringTokenizer t = new StringTokenizer(s, "/");
    if (t.countTokens() != 3)
      return null;
    try {
      int m = Integer.parseInt(t.nextToken().trim());
      int d = Integer.parseInt(t.nextToken().trim());
      int y = Integer.parseInt(t.nextToken().trim());
      if (y < 100)
        y += (y < 50) ? 2000 : 1900;
      if (m < 1 || m > 12 || d < 1 || d > 31)
        return null;
      return (m < 10 ? "0" : "") + m + "/" + (d < 10 ? "0" : "") + d + "/" + y;
    } catch (NumberFormatException nfe) {
      return null;
    }
  }

  // ------------------------------------------------------------ parsing

  /**
   * Parses a query.
   * @param resultType 0 for documents, 1 for passages
   * @param query the query text
   * @param filters filters applied to the whole query (query strings or QueryElements)
   * @param sortSpec the sort order, e.g. "-score" or "+title,-score"; null for score
   * @param nHits the number of hits wanted
   * @param minScore the lowest score returned
   * @param truthCut the truth cut parameter
   */
  public SearchRequest makeSearchRequest(int resultType, String query, List filters,
                                         String sortSpec, int nHits, int minScore,
                                         int truthCut)
  {
    text = (query == null) ? "" : query;
    pos = 0;
    error = null;
    QueryElement[] body = nullElements;
    List l = parseSequence(false);
    if (error == null && pos < text.length())
      setError(pos, text.length(), "Unbalanced parenthesis");
    if (error == null) {
      if (l.size() == 0)
        setError(0, text.length(), "Empty query");
      else
        body = new QueryElement[] { combine(l, defaultQueryOpCode) };
    }
    List qf = null;
    if (filters != null && filters.size() > 0) {
      qf = new ArrayList();
      for (int i = 0; i < filters.size(); i++) {
        Object f = filters.get(i);
        if (f instanceof String) {
          String mainError = error;
          SearchRequest fr = makeSearchRequest(0, (String) f, null, null, nHits, 0, truthCut);
          error = mainError;
          if (fr.hasSyntaxError() && error == null)
            error = fr.errorMessage;
          else if (fr.body.length > 0)
            qf.add(fr.body[0]);
        } else
          qf.add(f);
      }
    }
    SortPreferenceElement[] sort = parseSort(sortSpec);
    return new SearchRequest(resultType != 0 ? resultType : defaultQueryType, body, qf,
                             sort, nHits, minScore, truthCut, error, false, null, this);
  }

  protected SortPreferenceElement[] parseSort(String sortSpec)
  {
    if (sortSpec == null || sortSpec.trim().length() == 0)
      return null;
    StringTokenizer t = new StringTokenizer(sortSpec, ", ");
    List l = new ArrayList();
    while (t.hasMoreTokens()) {
      String s = t.nextToken();
      SortPreferenceElement e = new SortPreferenceElement();
      e.increasing = !s.startsWith("-");
      if (s.startsWith("-") || s.startsWith("+"))
        s = s.substring(1);
      StringTokenizer p = new StringTokenizer(s, ".");
      e.fieldPath = new String[p.countTokens()];
      for (int i = 0; p.hasMoreTokens(); i++)
        e.fieldPath[i] = p.nextToken();
      l.add(e);
    }
    return (SortPreferenceElement[]) l.toArray(new SortPreferenceElement[l.size()]);
  }

  protected QueryElement combine(List l, int op)
  {
    if (l.size() == 1)
      return (QueryElement) l.get(0);
    return new QueryElement(op, l.toArray(), this);
  }

  protected void setError(int s, int e, String msg)
  {
    if (error == null)
      error = s + "," + e + ":" + msg;
  }

  /** Parses expressions up to the end or (if inParens) a closing parenthesis. */
  protected List parseSequence(boolean inParens)
  {
    List l = new ArrayList();
    while (error == null) {
      skipSpace();
      if (pos >= text.length())
        break;
      char c = text.charAt(pos);
      if (c == ')') {
        if (!inParens)
          setError(pos, pos + 1, "Unbalanced parenthesis");
        break;
      }
      Object e = parseExpression();
      if (e != null)
        l.add(e);
    }
    return l;
  }

  protected void skipSpace()
  {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
      pos++;
  }

  /** Returns a QueryElement, or a String for a bare word. */
  protected Object parseExpression()
  {
    char c = text.charAt(pos);
    if (c == '(')
      return parseOperator();
    if (c == '"') {
      int s = pos++;
      int e = text.indexOf('"', pos);
      if (e < 0) {
        setError(s, text.length(), "Unterminated phrase");
        return null;
      }
      String phrase = text.substring(pos, e);
      pos = e + 1;
      String[] toks = tokenize(phrase);
      if (toks.length == 0)
        return null;
      if (toks.length == 1)
        return termElement(defaultTermOpCode, toks[0]);
      Object[] body = new Object[toks.length];
      for (int i = 0; i < toks.length; i++)
        body[i] = termElement(defaultTermOpCode, toks[i]);
      return new QueryElement(19, body, this);
    }
    int s = pos;
    while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
           && "()\"".indexOf(text.charAt(pos)) < 0)
      pos++;
    return makeTerm(defaultTermOpCode, text.substring(s, pos));
  }

  /** A term element, tokenised into a phrase if it holds several tokens. */
  protected QueryElement makeTerm(int termOp, String word)
  {
    if (word.indexOf('*') >= 0 || word.indexOf('?') >= 0)
      return termElement(3, word);
    String[] toks = tokenizeAllFlag ? tokenize(word) : new String[] { word };
    if (toks.length == 0)
      return null;
    if (toks.length == 1)
      return termElement(termOp, toks[0]);
    Object[] body = new Object[toks.length];
    for (int i = 0; i < toks.length; i++)
      body[i] = termElement(termOp, toks[i]);
    return new QueryElement(phraseTermCode, body, this);
  }

  protected QueryElement termElement(int op, String term)
  {
    return new QueryElement(op, new Object[] { term }, this);
  }

  protected String[] tokenize(String s)
  {
    if (tokenizer == null)
      tokenizer = new HandyTokenizer();
    return tokenizer.tokenizeToArray(s);
  }

  protected Object parseOperator()
  {
    int start = pos++;
    skipSpace();
    if (pos >= text.length() || text.charAt(pos) != '<') {
      setError(start, pos, "Operator expected");
      return null;
    }
    int e = text.indexOf('>', pos);
    if (e < 0) {
      setError(pos, text.length(), "Unterminated operator");
      return null;
    }
    String tag = text.substring(pos, e + 1).toLowerCase();
    OpToken op = (OpToken) tags.get(tag);
    if (op == null) {
      setError(pos, e + 1, "Unknown operator " + tag);
      return null;
    }
    pos = e + 1;
    int argStart = pos;
    if (isSavedFieldOpCode(op.opCode))
      return savedFieldBlock(op.opCode, start);
    String field = null;
    if (isFieldOpCode(op.opCode)) {
      skipSpace();
      int s = pos;
      while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
             && "()\"".indexOf(text.charAt(pos)) < 0)
        pos++;
      field = text.substring(s, pos);
      if (field.length() == 0) {
        setError(argStart, pos, "Field name expected");
        return null;
      }
    }
    List args = parseSequence(true);
    if (error != null)
      return null;
    if (pos >= text.length()) {
      setError(start, pos, "Unbalanced parenthesis");
      return null;
    }
    pos++; // ')'
    if (args.size() == 0) {
      setError(start, pos, "Missing arguments for " + tag);
      return null;
    }
    int code = op.opCode;
    if (isFieldOpCode(code))
      return fieldBlock(code, field, args);
    if (code == 12 || code == 39) {
      // an optional window size first
      QueryElement first = (QueryElement) args.get(0);
      Integer size = null;
      if (first.body.length == 1 && first.body[0] instanceof String) {
        try {
          size = new Integer(Integer.parseInt((String) first.body[0]));
          args.remove(0);
        } catch (NumberFormatException nfe) {
        }
      }
      if (code == 12 && size == null) {
        setError(argStart, pos, "Window size expected");
        return null;
      }
      if (size != null)
        args.add(0, size);
      return new QueryElement(code, args.toArray(), this);
    }
    if (op.kind == 0 || code == 9) {
      // A term operator applies to each of its terms.
      List terms = new ArrayList();
      for (int i = 0; i < args.size(); i++) {
        QueryElement a = (QueryElement) args.get(i);
        if (isTermOp(a.operator) && a.body.length == 1) {
          a.operator = (code == 9) ? 0 : code;
          a.operatorName = getOpCodeName(a.operator);
        }
        terms.add(a);
      }
      return combine(terms, defaultQueryOpCode);
    }
    if (op.kind == 1)
      return new QueryElement(code, new Object[] { combine(args, defaultQueryOpCode) }, this);
    return new QueryElement(code, args.toArray(), this);
  }

  protected static boolean isTermOp(int op)
  {
    return op == 0 || op == 1 || op == 2 || op == 3 || op == 38 || op == 40
      || op == 41 || op == 42 || op == 44;
  }

  /** (&lt;fieldop&gt; field args...) as a query block. */
  protected Object fieldBlock(int code, String field, List args)
  {
    List body = new ArrayList();
    body.add(new Integer(code));
    body.add(new String[][] { { field } });
    body.add(combine(args, defaultQueryOpCode));
    return new QueryElement(24, body.toArray(), this);
  }

  /** (&lt;op&gt; field value): the value is the raw text up to the closing parenthesis. */
  protected Object savedFieldBlock(int code, int start)
  {
    skipSpace();
    int s = pos;
    while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
           && text.charAt(pos) != ')')
      pos++;
    String field = text.substring(s, pos);
    int e = text.indexOf(')', pos);
    if (field.length() == 0 || e < 0) {
      setError(start, text.length(), "Field name and value expected");
      return null;
    }
    String val = text.substring(pos, e).trim();
    pos = e + 1;
    if (val.length() > 1 && val.startsWith("\"") && val.endsWith("\""))
      val = val.substring(1, val.length() - 1);
    String date = parseDate(val);
    return new QueryElement(24, new Object[] { new Integer(code),
                                               new String[][] { { field } },
                                               date != null ? date : val }, this);
  }

  protected static final QueryElement[] nullElements = new QueryElement[0];

  protected String text;
  protected int pos;
  protected String error;
  protected HandyTokenizer tokenizer;
}
