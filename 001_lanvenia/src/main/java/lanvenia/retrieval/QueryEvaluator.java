package lanvenia.retrieval;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.EntryIterator;
import lanvenia.indexer.PostingsIterator;
import lanvenia.indexer.SearchTerm;
import lanvenia.lexmorph.LiteMorph;
import lanvenia.util.CharUtils;
import lanvenia.util.NDateParser;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/**
 * Evaluates the query tree of a SearchRequest over a set of partitions.
 * Each term becomes an EntryIterator over its variants (morphological,
 * case, wild card or stem expansions) in every partition; each operator
 * is evaluated by Proximity (conjunctions, windows, phrases, passages) or
 * by combining the AccumulatorSets of its arguments (disjunction,
 * negation, saved field filters).
 */
public class QueryEvaluator
{
  public QueryEvaluator(SearchRequest sr)
  {
    this(sr, null);
  }

  public QueryEvaluator(SearchRequest sr, CollectionStats stats)
  {
    this.sr = sr;
    this.stats = stats;
  }

  /** Field name (String) to multiplier (Float or other Number). */
  public void setFieldMultipliers(Map m)
  {
    if (m == null || m.size() == 0) {
      multFields = null;
      mult = null;
      return;
    }
    multFields = new String[m.size()];
    mult = new float[m.size()];
    int i = 0;
    for (Iterator it = m.entrySet().iterator(); it.hasNext(); i++) {
      Map.Entry e = (Map.Entry) it.next();
      multFields[i] = (String) e.getKey();
      Object v = e.getValue();
      mult[i] = (v instanceof Number) ? ((Number) v).floatValue()
        : Float.parseFloat(v.toString());
    }
  }

  /** Time limit (ms) for expanding one wild card. */
  public void setWCTimeLimit(long ms) { wcTimeLimit = ms; }

  /** Time limit (ms) for the whole query. */
  public void setQueryTimeLimit(long ms) { queryTimeLimit = ms; }

  /** Most variants a single query term expands to in one partition. */
  public void setMaxQueryTerms(int n) { if (n > 0) maxQueryTerms = n; }

  /** If true, a term typed all in upper case is matched case-insensitively. */
  public void setUpperCaseSensitve(boolean b) { allUpperIsCI = b; }

  /** If true, the case variants of a term typed with capitals are found too. */
  public void setAlwaysFindCaseVariants(boolean b) { alwaysFindCaseVariants = b; }

  /** If true, a passage may not cross field boundaries. */
  public static boolean noFieldCross = false;

  /** The partitions being searched. */
  public DiskPartition[] parts;

  /** An empty AccumulatorSet over the partitions being searched. */
  public AccumulatorSet makeSet()
  {
    return new AccumulatorSet(parts, stats, sr.sortPreferences, noFieldCross);
  }

  /**
   * Evaluates the request.
   * @return the results, or null if the request has a syntax error
   */
  public AccumulatorSet evaluate(DiskPartition[] ps, LiteMorph morph)
  {
    if (sr == null || sr.hasSyntaxError())
      return null;
    parts = (ps == null) ? new DiskPartition[0] : ps.clone();
    Util.sort(parts);
    this.morph = morph;
    if (stats == null)
      stats = (parts.length > 0) ? new CollectionStats(parts) : null;
    deadline = (queryTimeLimit > 0) ? System.currentTimeMillis() + queryTimeLimit : Long.MAX_VALUE;
    if (parts.length == 0 || sr.body == null || sr.body.length == 0)
      return makeSet();
    AccumulatorSet ret = eval(sr.body[0], null);
    if (sr.queryFilters != null) {
      for (Iterator i = sr.queryFilters.iterator(); i.hasNext(); ) {
        Object f = i.next();
        if (f instanceof QueryElement)
          ret.intersect(eval((QueryElement) f, null), AccumulatorSet.SUM);
      }
    }
    // Results made without Proximity columns (one term, disjunctions) get the
    // query's terms as columns, so hit positions and passages can be found.
    if (ret.columns == null && terms.size() > 0)
      ret.setColumns(terms);
    return ret;
  }

  protected QueryStatus newStatus()
  {
    return new QueryStatus(multFields, mult);
  }

  /**
   * Evaluates one element.
   * @param fields the fields the terms are restricted to, or null
   */
  protected AccumulatorSet eval(QueryElement qe, String[] fields)
  {
    int op = qe.operator;
    if (QueryReader.isTermOp(op) && qe.body.length == 1 && qe.body[0] instanceof String) {
      List eis = new ArrayList();
      eis.add(makeEI(qe, fields, 0));
      // scored as several terms are: Proximity.eval would take its one-term path
      Proximity px = new Proximity(this, qe, op, newStatus(), eis, new ArrayList(),
                                   new ArrayList(), null);
      AccumulatorSet ret = px.evalTerms(eis, new ArrayList(), deadline);
      ret.normalizeByMax(Math.max(px.maxScore, 1f));
      ret.gammaCorrect = false;
      return ret;
    }
    switch (op) {
    case 5:   // or
    case 8:   // sor
      return evalOr(qe, fields);
    case 6:   // not
    case 16:  // not-in
    case 17: { // not-near
      AccumulatorSet s = evalArgs(qe, 0, fields);
      s.setNegative(true);
      return s;
    }
    case 24:
      return evalField(qe, fields);
    case 12:
    case 39:
      return evalProximity(qe, op, (qe.body.length > 0 && qe.body[0] instanceof Integer) ?
                           ((qe.body.length > 1 && qe.body[1] instanceof Integer) ? 2 : 1) : 0,
                           fields);
    default:
      return evalProximity(qe, op, 0, fields);
    }
  }

  /** The result of the arguments from index first on, combined with and. */
  protected AccumulatorSet evalArgs(QueryElement qe, int first, String[] fields)
  {
    if (qe.body.length - first == 1 && qe.body[first] instanceof QueryElement)
      return eval((QueryElement) qe.body[first], fields);
    Object[] body = new Object[qe.body.length - first];
    System.arraycopy(qe.body, first, body, 0, body.length);
    return eval(new QueryElement(4, body), fields);
  }

  protected AccumulatorSet evalOr(QueryElement qe, String[] fields)
  {
    AccumulatorSet ret = null;
    for (int i = 0; i < qe.body.length; i++) {
      if (!(qe.body[i] instanceof QueryElement))
        continue;
      AccumulatorSet s = eval((QueryElement) qe.body[i], fields);
      if (ret == null)
        ret = s;
      else
        ret.union(s, AccumulatorSet.SUM);
    }
    return (ret == null) ? makeSet() : ret;
  }

  /**
   * Evaluates a conjunction-like operator with Proximity: terms become
   * columns, other arguments partial result sets; negated arguments are
   * taken out of the result afterwards.
   */
  protected AccumulatorSet evalProximity(QueryElement qe, int op, int first, String[] fields)
  {
    List eis = new ArrayList();
    List sets = new ArrayList();
    List negs = new ArrayList();
    int order = 0;
    for (int i = first; i < qe.body.length; i++) {
      if (!(qe.body[i] instanceof QueryElement))
        continue;
      QueryElement a = (QueryElement) qe.body[i];
      if (QueryReader.isTermOp(a.operator) && a.body.length == 1 && a.body[0] instanceof String) {
        eis.add(makeEI(a, fields, order++));
        continue;
      }
      AccumulatorSet s = eval(a, fields);
      if (s.negative) {
        negs.add(s);
      } else {
        s.setOrder(order++);
        sets.add(s);
      }
    }
    AccumulatorSet ret;
    if (eis.size() == 0 && sets.size() == 0)
      ret = makeSet();
    else {
      QueryStatus qs = newStatus();
      if (op == 26 || op == 27 || op == 28)
        qs.keepPositions = true;
      ret = new Proximity(this, qe, op, qs, eis, new ArrayList(), sets, null).eval(deadline);
    }
    for (Iterator i = negs.iterator(); i.hasNext(); )
      ret.intersect((AccumulatorSet) i.next(), AccumulatorSet.SUM);
    return ret;
  }

  /** A query block: terms in fields, or a saved field compared to a value. */
  protected AccumulatorSet evalField(QueryElement qe, String[] fields)
  {
    int fop = qe.getFieldOp();
    String[] names = qe.getFieldNames();
    if (QueryReader.isSavedFieldOpCode(fop))
      return evalSavedField(fop, names, qe.body[2]);
    if (qe.body.length < 3 || !(qe.body[2] instanceof QueryElement))
      return makeSet();
    QueryElement arg = (QueryElement) qe.body[2];
    if (fop == 26 || fop == 27 || fop == 28) {
      // is, begins, finishes: the terms must span, begin or end the field
      QueryElement span = new QueryElement(fop, (arg.operator == 4) ? arg.body
                                           : new Object[] { arg });
      return eval(span, names);
    }
    return eval(arg, names);
  }

  protected AccumulatorSet evalSavedField(int fop, String[] names, Object value)
  {
    EntryIterator ei = new EntryIterator(String.valueOf(value));
    ei.setSimple(true);
    for (int p = 0; p < parts.length; p++) {
      for (int f = 0; names != null && f < names.length; f++) {
        Object v = convert(parts[p].getFieldType(names[f]), value);
        if (v == null)
          continue;
        PostingsIterator pi = parts[p].getFieldIterator(names[f], fop, v);
        if (pi != null)
          ei.add(pi);
      }
    }
    ei.done();
    AccumulatorSet ret = makeSet();
    ret.union(ei, AccumulatorSet.SUM, false);
    return ret;
  }

  /** The value in the form the saved field of the given type compares. */
  protected Object convert(int type, Object value)
  {
    if (!(value instanceof String))
      return value;
    String s = (String) value;
    try {
      switch (type) {
      case 1: return new Integer(Integer.parseInt(s.trim()));
      case 2: return new Float(Float.parseFloat(s.trim()));
      case 3: return NDateParser.parse(s);
      default: return s;
      }
    } catch (Exception e) {
      log.warn(logTag, 2, "Value does not suit the field: " + s);
      return null;
    }
  }

  /**
   * Builds the EntryIterator of a term: its variants in every partition.
   */
  protected EntryIterator makeEI(QueryElement qe, String[] fields, int order)
  {
    String term = (String) qe.body[0];
    EntryIterator ei = new EntryIterator(term, new Okapi(), stats);
    ei.setOrder(order);
    qe.order = order;
    List forms = new ArrayList();
    int op = qe.operator;
    boolean exact = (op == 0 || op == 38 || sr.caseSensitive);
    if (!exact && !alwaysFindCaseVariants && !term.equals(CharUtils.toLowerCase(term))
        && !(allUpperIsCI && term.equals(term.toUpperCase())))
      exact = true;
    if (op == 1 || op == 2) {
      if (morph != null) {
        Vector v = new Vector();
        morph.morphWord(CharUtils.toLowerCase(term), 0, null, v);
        forms.addAll(v);
      }
      if (!forms.contains(term))
        forms.add(0, term);
    } else
      forms.add(term);
    for (int p = 0; p < parts.length; p++) {
      DiskPartition part = parts[p];
      int[] fieldIDs = (fields == null) ? null : part.getFieldArray(fields);
      float[] mults = (multFields == null) ? null : part.getMultArray(multFields, mult);
      List cis = new ArrayList();
      if (op == 3 || op == 44) {
        addAll(cis, part.getMatching(term, maxQueryTerms, wcTimeLimit));
      } else if (op == 42) {
        addAll(cis, part.getStemMatches(term, maxQueryTerms));
      } else {
        for (int f = 0; f < forms.size(); f++) {
          String form = (String) forms.get(f);
          if (exact) {
            ConceptInfo ci = part.getConceptInfo(form);
            if (ci != null)
              cis.add(ci);
          } else
            addAll(cis, part.getCaseInsensitive(form, maxQueryTerms));
        }
      }
      for (int i = 0; i < cis.size() && i < maxQueryTerms; i++) {
        ConceptInfo ci = (ConceptInfo) cis.get(i);
        if (ci.getPostingsOffset() == 0 || ci.getNDocs() == 0)
          continue;
        ei.add(new SearchTerm(ci, part, fieldIDs, mults,
                              !ci.getName().equalsIgnoreCase(term)));
      }
    }
    ei.done();
    terms.add(ei);
    return ei;
  }

  protected static void addAll(List l, ConceptInfo[] a)
  {
    for (int i = 0; a != null && i < a.length; i++)
      l.add(a[i]);
  }

  protected SearchRequest sr;
  /** The EntryIterators of all the terms of the query. */
  protected List terms = new ArrayList();
  protected CollectionStats stats;
  protected LiteMorph morph;
  protected String[] multFields;
  protected float[] mult;
  protected long wcTimeLimit = 0;
  protected long queryTimeLimit = 0;
  protected long deadline;
  protected int maxQueryTerms = 500;
  protected boolean allUpperIsCI = true;
  protected boolean alwaysFindCaseVariants = false;

  protected static NovaLog log = NovaLog.getNovaLog();
  protected static String logTag = "QE";
}
