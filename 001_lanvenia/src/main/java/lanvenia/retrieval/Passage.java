package lanvenia.retrieval;

import java.util.Iterator;
import java.util.SortedSet;

import lanvenia.pipeline.TokenCollectorStage;

/**
 * A passage of a hit: a range of word positions in a field (or outside
 * all fields) holding matches of the query terms.  Its text is known once
 * Hit.getPassages has run the document through a TokenCollectorStage and
 * set <code>range</code>; it can then be highlighted.
 */
public class Passage implements Comparable
{
  /**
   * @param score the passage score
   * @param queryTerms the query term of each column
   * @param fieldStart the first word position of the field
   * @param fieldEnd the last word position of the field
   * @param nTerms the number of columns
   * @param minPos the first matching word position
   * @param maxPos the last matching word position
   * @param context words of context wanted on either side of the matches
   * @param maxSize the longest passage text, in chars (0 for no limit)
   * @param positions the matches (PPosn), copied
   * @param doSort true if passages of a list are ordered by position
   */
  public Passage(float score, String[] queryTerms, int fieldStart, int fieldEnd, int nTerms,
                 int minPos, int maxPos, int context, int maxSize, SortedSet positions,
                 boolean doSort)
  {
    this.score = score;
    this.queryTerms = queryTerms;
    this.nTerms = nTerms;
    this.maxSize = maxSize;
    this.doSort = doSort;
    type = 1;
    if (context < 0)
      context = 0;
    if (minPos == Integer.MAX_VALUE) {
      // no match in the field: the start of the field is the passage
      minPos = maxPos = fieldStart;
    }
    start = Math.max(fieldStart, minPos - context);
    end = (maxPos > Integer.MAX_VALUE - context) ? Integer.MAX_VALUE
      : Math.min(fieldEnd, maxPos + context);
    wholeField = (start == fieldStart && end == fieldEnd);
    posns = new PPosn[positions.size()];
    int i = 0;
    for (Iterator it = positions.iterator(); it.hasNext(); i++) {
      PPosn p = (PPosn) it.next();
      posns[i] = new PPosn(p.pos, p.col, p.sPass, p.ePass);
      if (queryTerms != null && p.col >= 0 && p.col < queryTerms.length)
        posns[i].mTerm = queryTerms[p.col];
    }
  }

  public int fieldID;
  public int type;
  public boolean bodyPassage;
  public boolean explicit;
  /** First word position of the passage. */
  public int start;
  /** Last word position of the passage. */
  public int end;
  public boolean wholeField;
  /** The text of the passage, set by Hit.getPassages. */
  public TokenCollectorStage.Range range;
  public boolean doSort;

  public float getScore()
  {
    return score;
  }

  /**
   * Builds the highlighted text: the passage marks around the text, the
   * match marks around each matching word.
   */
  public void highlightPassage(PassageHighlighter h, boolean htmlEncode)
  {
    hlValue = new StringBuffer();
    unHLValue = new StringBuffer();
    if (range == null) {
      hlValue.append(h.startPassage()).append(h.endPassage());
      return;
    }
    String text = range.text.toString();
    // the window of text kept
    int from = 0;
    int to = text.length();
    int first = -1, last = -1;
    for (int i = 0; i < posns.length; i++) {
      int w = range.indexOf(posns[i].pos);
      if (w < 0) continue;
      if (first < 0 || range.textStarts[w] < first) first = range.textStarts[w];
      if (range.textEnds[w] > last) last = range.textEnds[w];
    }
    if (maxSize > 0 && to > maxSize) {
      if (first < 0) { first = 0; last = 0; }
      int room = Math.max(0, maxSize - (last - first));
      from = Math.max(0, first - room / 2);
      to = Math.min(text.length(), from + Math.max(maxSize, last - first));
      // keep whole words
      while (from > 0 && !Character.isWhitespace(text.charAt(from - 1)) && from < first) from++;
      while (to < text.length() && to > last && !Character.isWhitespace(text.charAt(to))) to--;
    }
    elidedStart = from > 0;
    elidedEnd = to < text.length();
    hlValue.append(h.startPassage());
    int p = from;
    int nMatch = 0;
    for (int w = 0; w < range.nWords; w++) {
      int ts = range.textStarts[w];
      int te = range.textEnds[w];
      if (ts < from || te > to || !isMatch(range.words[w])) continue;
      append(hlValue, text.substring(p, ts), htmlEncode);
      h.highlightMatching(text.substring(ts, te), nMatch++, hlValue, htmlEncode);
      p = te;
    }
    append(hlValue, text.substring(p, to), htmlEncode);
    hlValue.append(h.endPassage());
    unHLValue.append(text.substring(from, to));
  }

  public void highlightPassage(String pst, String pet, String mst, String met,
                               boolean htmlEncode)
  {
    highlightPassage(new Marks(pst, pet, mst, met), htmlEncode);
  }

  /** The highlighted text ("..." marks text left out when elided is true). */
  public String getHLValue(boolean elided)
  {
    if (hlValue == null)
      highlightPassage(new Marks("", "", "", ""), false);
    return elide(hlValue.toString(), elided);
  }

  /** The text without highlighting. */
  public String getUnHLValue(boolean elided)
  {
    if (unHLValue == null)
      highlightPassage(new Marks("", "", "", ""), false);
    return elide(unHLValue.toString(), elided);
  }

  /** The word positions of the matches. */
  public int[] getPassageWordPositions()
  {
    int[] ret = new int[posns.length];
    for (int i = 0; i < posns.length; i++)
      ret[i] = posns[i].pos;
    return ret;
  }

  /** The matching words as they are in the document (the query term if unknown). */
  public String[] getMatchingTerms()
  {
    String[] ret = new String[posns.length];
    for (int i = 0; i < posns.length; i++) {
      int w = (range == null) ? -1 : range.indexOf(posns[i].pos);
      ret[i] = (w < 0) ? posns[i].mTerm
        : range.text.substring(range.textStarts[w], range.textEnds[w]);
    }
    return ret;
  }

  /** The char offsets in the document where the matches start (-1 if unknown). */
  public int[] getMatchStart()
  {
    int[] ret = new int[posns.length];
    for (int i = 0; i < posns.length; i++) {
      int w = (range == null) ? -1 : range.indexOf(posns[i].pos);
      ret[i] = (w < 0) ? -1 : range.docStarts[w];
    }
    return ret;
  }

  /** The char offsets in the document where the matches end (-1 if unknown). */
  public int[] getMatchEnd()
  {
    int[] ret = new int[posns.length];
    for (int i = 0; i < posns.length; i++) {
      int w = (range == null) ? -1 : range.indexOf(posns[i].pos);
      ret[i] = (w < 0) ? -1 : range.docEnds[w];
    }
    return ret;
  }

  /** Passages to be sorted go by position, the others by decreasing score. */
  public int compareTo(Object o)
  {
    Passage p = (Passage) o;
    if (doSort) {
      if (start != p.start) return start < p.start ? -1 : 1;
      return 0;
    }
    return Float.compare(p.score, score);
  }

  public String toString()
  {
    return "Passage " + start + "-" + end + " " + score;
  }

  protected boolean isMatch(int pos)
  {
    for (int i = 0; i < posns.length; i++)
      if (posns[i].pos == pos) return true;
    return false;
  }

  protected String elide(String s, boolean elided)
  {
    if (!elided) return s;
    return (elidedStart ? "..." : "") + s + (elidedEnd ? "..." : "");
  }

  protected static void append(StringBuffer b, String s, boolean htmlEncode)
  {
    if (!htmlEncode) {
      b.append(s);
      return;
    }
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '<': b.append("&lt;"); break;
      case '>': b.append("&gt;"); break;
      case '&': b.append("&amp;"); break;
      case '"': b.append("&quot;"); break;
      default: b.append(c);
      }
    }
  }

  /** Fixed marks around passages and matches. */
  protected static class Marks implements PassageHighlighter
  {
    protected String pst, pet, mst, met;

    protected Marks(String pst, String pet, String mst, String met)
    {
      this.pst = pst; this.pet = pet; this.mst = mst; this.met = met;
    }

    public String startContext() { return ""; }
    public String endContext() { return ""; }
    public String startPassage() { return pst; }
    public String endPassage() { return pet; }

    public StringBuffer highlightMatching(String match, int index, StringBuffer out,
                                          boolean maskHTML)
    {
      out.append(mst);
      append(out, match, maskHTML);
      return out.append(met);
    }
  }

  protected float score;
  protected String[] queryTerms;
  protected int nTerms;
  protected int maxSize;
  protected PPosn[] posns;
  protected StringBuffer hlValue;
  protected StringBuffer unHLValue;
  protected boolean elidedStart;
  protected boolean elidedEnd;
}
