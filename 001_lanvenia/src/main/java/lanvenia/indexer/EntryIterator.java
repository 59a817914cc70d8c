/*
 * Groups the search terms and postings iterators that stand for one query term, and walks them one
 * at a time. Callers add elements and then call done(). done() sorts the search terms, drops
 * duplicates and recomputes the summed document frequency. Callers then step with next() and read
 * the current element through getIterator, getTerm, getPartition and the frequency getters.
 * Postings iterators sit in a separate list and are appended after the sorted terms, so they are
 * visited last. Instances compare by summed document frequency in compareTo, and by order number
 * in compare and equals.
 */
package lanvenia.indexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import lanvenia.retrieval.CollectionStats;
import lanvenia.retrieval.WeightingFunction;
import lanvenia.util.NovaLog;
import lanvenia.util.Orderable;

/**
  * This lets us iterate through a set of search terms that belong
  * to a single query term (e.g., a synonym set, etc.).
  * This sorts search terms based on document frequency.
  */

public class EntryIterator implements Comparable, Comparator, Orderable, Cloneable
{
    /** Set to true for Bigram searching */
    public boolean isBigram;

    public EntryIterator()
    {
        this(null, null, null);
    }

    public EntryIterator(String t)
    {
        this(t, null, null);
    }

    /**
     * The weighting function and statistics may be null, as the shorter constructors pass.
     * getIterator hands them straight to each search term.
     */
    public EntryIterator(String queryTerm, WeightingFunction wf, CollectionStats stats)
    {
        this.queryTerm = queryTerm;
        this.wf = wf;
        this.stats = stats;
        terms = new ArrayList();
    }

    /** WARNING: clone doesn't duplicate the sub-elements!
      * Just the lists basically
      */
    public Object clone()
    {
        EntryIterator result = null;

        try {
            result = (EntryIterator)super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }

        // Fresh lists let the copy add, clear and iterate without touching the source's lists.
        // count and currEl are copied as they stand, so the copy resumes at the same position.
        List tempTerms = new ArrayList();

        tempTerms.addAll(terms);
        result.terms = tempTerms;
        if (iters != null)
            result.iters = new ArrayList(iters);

        return result;
    }

    /** @param term A search term to add
      */
    public void add(SearchTerm term)
    {
        terms.add(term);
        // Only this overload adds to docFreq at once. The array and EntryIterator overloads leave
        // it to done(), which recomputes it from scratch.
        docFreq += term.nDocs;
    }

    /** @param  ta    An array of search terms to add
      */
    public void add(SearchTerm[] ta)
    {
        for (int i = 0; i < ta.length; i++) {
            terms.add(ta[i]);
        }
    }

    /** @param  i A postings iterator to add
      */
    public void add(PostingsIterator i)
    {
        if (iters == null)
            iters = new ArrayList();
        iters.add(i);
    }

    /** @param ei An EntryIterator whose elements to add
      */
    public void add(EntryIterator ei)
    {
        if (queryTerm == null)
            queryTerm = ei.queryTerm;
        // Only the search terms of ei are taken, not its postings iterators or docFreq. Its query
        // term is adopted only when this set has none.
        terms.addAll(ei.terms);
    }

    /** @param o A search term or a postings iterator
      */
    public void add(Object o)
    {
        if (o instanceof SearchTerm)
            add((SearchTerm)o);
        else if (o instanceof PostingsIterator)
            add((PostingsIterator)o);
        else 
            log.error(logTag, 1, "Attempt to add invalid object: " + o + 
                      " to EntryIterator", new Exception(""));
    }

    /** Take data in the list and convert it to an
      * array, then sort the array an kill duplicates
      */
    public void done()
    {
        if (terms.size() > 0) {
            SearchTerm ta[] = new SearchTerm[terms.size()];
            
            // The array is exactly the list's size, so toArray fills and returns ta itself.
            // Sorting the returned array therefore sorts ta by SearchTerm's natural ordering,
            // which leaves equal terms next to each other.
            Arrays.sort(terms.toArray(ta));
            terms.clear();

            SearchTerm last = null;

            docFreq = 0;

            for (int i = 0; i < ta.length; i++) {
                // Since equal terms are adjacent, comparing with the previous term drops every
                // duplicate. For example, sorted [a, a, b] with nDocs 5, 5, 3 keeps [a, b] and
                // gives docFreq 8.
                if (!(ta[i].equals(last))) {
                    terms.add(ta[i]);

                    docFreq += ta[i].nDocs;
                }

                last = ta[i];
            }
        }

        // Postings iterators are appended unsorted after the search terms, so next() yields them
        // last, and they add nothing to docFreq.
        if (iters != null)
            terms.addAll(iters);
    }

    public WeightingFunction getWeightingFunction()
    {
	return wf;
    }

    public void setWeightingFunction(WeightingFunction wf)
    {
	this.wf = wf;
    }

    public boolean getMustAppear() { return mustAppear; }
    public void setMustAppear(boolean v) { mustAppear = v; }

    public CollectionStats getStats()
    {
	return stats;
    }

    public void setStats(CollectionStats stats)
    {
	this.stats = stats;
    }

    /**
     * Rewinds the cursor only. The element list and docFreq stay, so the same elements can be
     * walked again.
     */
    public void reset()
    {
        count = 0;
    }

    public void clear()
    {
        if (terms != null)
            terms.clear();
        if (iters != null)
            iters.clear();

        docFreq = 0;

        count = 0;
    }

    public boolean next()
    {
        // Past the end, currEl is set to null, so getPartition returns null and the type-checking
        // getters report no term.
        if (count >= terms.size()) {
            currEl = null;
            return false;
        }

        currEl = terms.get(count++);
        return true;
    }

    public String getQueryTerm()
    {
        return queryTerm;
    }

    public void setQueryTerm(String qt)
    {
        queryTerm = qt;
    }

    public PostingsIterator getIterator(boolean cache)
    {
        // When simpleCount is set, a null weighting function is handed to the search term. cache
        // picks the term's cached iterator over a fresh one. A non-term element is returned as the
        // postings iterator it is.
        if (currEl instanceof SearchTerm)
            return (cache ? 
                    ((SearchTerm)currEl).cachedIterator(simpleCount ? null :wf, stats) : 
                    ((SearchTerm)currEl).iterator(simpleCount ? null : wf, stats));
        else
            return (PostingsIterator)currEl;
    }

    public DiskPartition getPartition()
    {
        if (currEl == null)
            return null;
        else if (currEl instanceof SearchTerm)
            return ((SearchTerm)currEl).part;
        else
            return ((PostingsIterator)currEl).getPartition();
    }

    public int getDocFreq()
    {
        return docFreq;
    }

    public int getTermDocFreq()
    {
        // Postings-iterator elements have no per-element count here, so for them the summed
        // docFreq of the whole set is returned.
        if (currEl instanceof SearchTerm)
            return ((SearchTerm)currEl).nDocs;
        else
            return docFreq;
    }

    public void setDocFreq(int df)
    {
        docFreq = df;
    }

    public SearchTerm getTerm()
    {
        if (currEl instanceof SearchTerm)
            return (SearchTerm)currEl;
        else 
            return null;
    }

    public Object get(int i)
    {
        return terms.get(i);
    }

    public Object getElement()
    {
        return currEl;
    }

    public String getName()
    {
        if (currEl instanceof SearchTerm)
            return ((SearchTerm)currEl).name;
        else
            return null;
    }

    /**
     * Orders sets ascending by summed document frequency, so rarer query terms sort first. For
     * example, 12 against 40 gives -28.
     */
    public int compareTo(Object o)
    {
        EntryIterator i = (EntryIterator)o;
        
        return (docFreq - i.docFreq);
    }

    /**
     * This ordering uses the order numbers of the two arguments, not their frequencies.
     */
    public int compare(Object o1, Object o2)
    {
        return ((Orderable)o1).getOrder() - ((Orderable)o2).getOrder();
    }

    /**
     * Equality rests only on the order number, so two sets with different terms but the same order
     * are equal. o must be Orderable.
     */
    public boolean equals(Object o)
    {
        return (order == ((Orderable)o).getOrder());
    }

    public void setOrder(int o)
    {
        order = o;
    }

    public int getOrder()
    {
        return order;
    }

    public int size()
    {
        return terms.size();
    }

    public void setSimple(boolean s) {
        simpleCount = s;
    }

    public boolean getSimple() {
        return simpleCount;
    }

    public String toString() {
        return terms.toString();
    }

    /** When simpleCount is set, matching documents are computed, but
      * not scored.
      */
    protected boolean simpleCount;

    protected CollectionStats stats;

    /** Term weighting function to use for scoring */
    protected WeightingFunction wf;

    protected String queryTerm;
    protected List terms;
    /**
     * Postings iterators added directly. The list is created on the first such add, and done()
     * copies it onto the end of terms.
     */
    protected List iters;

    /**
     * Sum of nDocs over the distinct search terms once done() has run.
     */
    protected int docFreq;

    /**
     * Index into terms of the element the next call to next() will return.
     */
    protected int count;

    protected Entry e;
    /**
     * Element last returned by next(): a SearchTerm, a PostingsIterator, or null before the first
     * call and after the end.
     */
    protected Object currEl;

    /**
     * Position number read by compare and equals; it is set through setOrder.
     */
    protected int order;

    protected boolean mustAppear;

    protected static NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "EI";
}
