package lanvenia.retrieval;

import java.util.List;
import java.util.Map;

import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.EntryIterator;
import lanvenia.indexer.PostingsIterator;
import lanvenia.indexer.SearchTerm;
import lanvenia.util.NovaLog;

// This class holds the merge of the postings for each query term from the
// query string.  Sorting is ordered by num of filled slots, and then by
// score.  The set is filtered by a PAS if necessary, and stored in SORT ORDER.
class SorSet implements Comparable
{
  protected static NovaLog log = NovaLog.getNovaLog();
  protected static String  logTag = "SS";



  /**
   * The segregation point is computed here from the partition size and the current segProp, so a
   * later setSegProportion does not change it for this set.
   */
  protected SorSet(DiskPartition part,
                   PAS pas,
                   PAS restrict,
                   EntryIterator terms[],
                   List[] postings)
  {
    this.part       = part;
    this.pas        = pas;
    this.restrict   = restrict;
    this.terms      = terms;
    this.postings   = postings;
    segregationPoint = getSegPoint(part);
  }

  /**
   * Splits the term columns into high and low frequency and merges low frequency postings into
   * docIDs, scores and filled by ascending doc ID. It then adds the high frequency count to every
   * doc, applies the restricting set and sorts. postings[i] must be a non-null list for each
   * non-null terms[i].
   */
  protected void eval(Map closedClass)
  {
    isHighFreq = new boolean[terms.length];
    // todo: consier sorting terms by tot freq before any of this!
    int[] totalFreq = new int[terms.length];
    for (int i = 0; i < terms.length; i++)
    {
      EntryIterator ei = terms[i];
      if (ei == null) continue;
      ei.reset();
      while (ei.next())
      {
        SearchTerm st = ei.getTerm();
        // One term over the segregation point, or whose lowercased name is a key in closedClass,
        // is enough to mark the whole column high frequency.
        if ((st != null && (st.getNDocs() > segregationPoint)) ||
            ( closedClass != null &&
              closedClass.get(st.getName().toLowerCase()) != null) )
            isHighFreq[i] = true;
        totalFreq[i] += st.getNDocs();
      }
    }

    int minCol = 0;
    int minFreq = Integer.MAX_VALUE;
    for (int i = 0; i < isHighFreq.length; i++)
    {
      if (isHighFreq[i]) highFreq++;
      else lowFreq++;
      // Strict comparison keeps the first column on ties. Null columns stay low frequency, so the
      // fallback below only applies when every column has terms.
      if (totalFreq[i] < minFreq)
      {
        minCol = i;
        minFreq = totalFreq[i];
      }
    }

    // If we have terms that are all high freq, set the one column that has the
    // lowest total freq to low freq
    if (lowFreq == 0)
    {
      // Ensures at least one column is merged. Example: totals 500, 200 and 900, all high, make
      // column 1 low frequency.
      isHighFreq[minCol] = false;
      highFreq--;
      lowFreq++;
    }

    // Note: the next 2 arrays are used within the block below, but must
    // be allocated outside of it so they can be reused across terms.
    int[]   currIDs = null;
    float[] currScores = null;
    setLen = 0;
    boolean[] used = null;

    // Process each column's lists in turn
    for (int i = 0; i < terms.length; i++)
    {
      EntryIterator ei = terms[i];
      if (ei == null) continue;
      ei.reset();
      if (isHighFreq[i])
      {
        // High freq lists are not merged into the result set; their postings
        // are only collected, and their count is added to filled afterwards.
        // TODO: eval this, maybe need to interleave with low freq
        // or a more sophisticated method for combining high and low freq
        while (ei.next())
        {
          PostingsIterator pi = ei.getIterator(false);
          if (pi == null) continue;
          postings[i].add(pi);
        }
      }
      else
      {
        // For each term, merge in the results for that term.  The tricky
        // part here is book keeping for the matching docs (mainly for high
        // freq docs, which are no longer in the result set (but whose weight
        // must be incremented).
        while (ei.next())
        {
          SearchTerm st = ei.getTerm();
          int nDocs = st.getNDocs();
          PostingsIterator pi = ei.getIterator(false);
          if (pi == null) continue;

          // The scratch arrays only grow. nDocs must be at least the number of postings the
          // iterator yields, or the copy below runs past their end.
          if (currIDs == null || currIDs.length < nDocs)
          {
            currIDs    = new int[nDocs];
            currScores = new float[nDocs];
          }
          int n = 0;
          while (pi.next())
          {
            currIDs[n]      = pi.getDoc();
            currScores[n++] = pi.getWeight();
          }
          // Rewound so a later reader of postings[i] starts at the first posting.
          pi.reset();
          postings[i].add(pi);
            
          // Container for merged result list
          int i1 = 0;
          int i2 = 0;
          // Upper bound, reached only when no doc is shared. The real length is counted below, so
          // the arrays may keep an unused tail past setLen. Example: set {2, 5} and term {5, 7}
          // allocate 4 slots and fill 3.
          int newLen = setLen + n;
          int[]   newIDs     = new int[newLen];
          int[]   newFilled  = new int[newLen];
          float[] newScores  = new float[newLen];
          boolean[] newUsed = new boolean[newLen];
          
          newLen = 0;
          // Both lists must be in ascending doc order. On the first merge setLen is 0, so docIDs,
          // filled and used, still null, are not read.
          while (i1 < setLen && i2 < n)
          {
            int d1 = docIDs[i1];
            int d2 = currIDs[i2];
            if (d1 < d2)
            {
              newIDs[newLen]        = d1;
              newScores[newLen]     = scores[i1];
              newFilled[newLen]     = filled[i1];
              newUsed[newLen]       = used[i1];
              i1++;
            }
            else if (d1 > d2)
            {
              // This doc is not in the current result set.  We need to add
              // the contribution for all previous filters (which is all
              // previous (low freq) filters, since the cur filter is low freq
              newIDs[newLen]    = d2;
              newScores[newLen] = currScores[i2];
              newFilled[newLen] = 1;
              newUsed[newLen]   = true;
              i2++;
            }
            else
            {
              // The cur doc is in both lists. Set the scores, and up our
              // contribution score as well (only once for this doc)
              newIDs[newLen]    = d1;
              newScores[newLen] = scores[i1] + currScores[i2];
              // used marks docs already counted for the current column. A doc hit by two terms of
              // one column gets both scores but only one extra fill.
              if (!used[i1]) newFilled[newLen] = filled[i1] + 1;
              else newFilled[newLen] = filled[i1];
              newUsed[newLen]   = true;
              i1++;
              i2++;
            }
            newLen++;
          }

          // Now copy info from the remaining lists, which are either the
          // result set, the new result set, or both (and if both, they are
          // composed of scores where used[] was true, as these were the only
          // docs that were in the repeated loop above (same rational wrt
          // fill counter).
          if (i1 < setLen)
          {
            int nCopy = setLen - i1;
            System.arraycopy(docIDs, i1, newIDs, newLen, nCopy);
            System.arraycopy(scores, i1, newScores, newLen, nCopy);
            System.arraycopy(filled, i1, newFilled, newLen, nCopy);
            System.arraycopy(used, i1, newUsed, newLen, nCopy);
            newLen += nCopy;
          }
          // Docs left only in the current term are new to the set: one fill, marked used for this
          // column.
          if (i2 < n)
          {
            int nCopy = n - i2;
            System.arraycopy(currIDs, i2, newIDs, newLen, nCopy);
            System.arraycopy(currScores, i2, newScores, newLen, nCopy);
            for (int k = 0; k < nCopy; k++)
            {
              newUsed[newLen]   = true;
              newFilled[newLen] = 1;
              newLen++;
            }
          }

          // Reset the containers to point to the newly merged list
          docIDs = newIDs;
          scores = newScores;
          filled = newFilled;
          used   = newUsed;
          setLen = newLen;
        }

        // Reset the used field for the next term
        if (used != null)
          for (int k = 0; k < used.length; k++)
            used[k] = false;
      }
    }

    // Should be OK if highFreq == 0
    if (highFreq > 0)
      for (int i = 0; i < setLen; i++)
        filled[i] += highFreq;

    // Intersect runs while docIDs is still in ascending doc order and is given setLen because the
    // arrays may be longer. The sort reorders them afterwards.
    if (restrict != null)
      restrict.intersect(docIDs, setLen);
    // finally, sort the result set
    sort();
  }



  // Q-sortish algorithm, but we sort on 2 columns instead of
  // 1 (fill and sc are treated as a position vector).
  protected void sort()
  {
    // TODO: make a faster q-sort that can recurse if needed, and
    // and can sort these 3 arrays in parallel
    sort1(0, setLen);
  }
  
  /**
   * Snapshot of the pivot entry. cmp(pos) is positive when the entry at pos belongs before the
   * pivot: more filled slots, or equal fills and a higher score.
   */
  protected class Pivot
  {
    int   d;
    int   f;
    float s;
    protected Pivot(int pos)
    {
      d = docIDs[pos]; f = filled[pos]; s = scores[pos];
    }
    // Returns neg, 0 or pos if this is less than, equal to or greater than i
    protected int cmp(int pos)
    {
      // Sort by freq first (increasing), then score (decreasing)
      int cv = filled[pos] - f;
      if (cv == 0)
      {
      	if      (s < scores[pos]) return 1;
      	else if (s > scores[pos]) return -1;
      	else return 0;
      }
      return cv;
    }
  }
  
  /**
   * Three-way partitioning quicksort over [off, off + len). The final order is filled descending,
   * then score descending.
   */
  private void sort1( final int off, final int len )  {
	    // Selection sort on smallest arrays
	    if (len<7) {
		    // Insertion sort for fewer than 7 entries.
		    for(int i=off;i<len+off;i++) for(int j=i;j>off && (cmp(j-1,j)>0); j--) swap(j, j-1);
		    return;
	    }

	    // The pivot is the middle entry for 7, a median of three for 8 to 40, and a median of
	    // three medians above 40. Example: len 48 gives s 6 and samples at offsets 0, 6, 12, 18,
	    // 24, 30, 35, 41, 47.
	    int m=off+len/2;
	    if (len>7) {
		    int l=off;
		    int n=off+len-1;
		    if (len>40) { // Big arrays, pseudomedian of 9
			    int s=len/8;
			    l=med3(l,l+s,l+2*s);
			    m=med3(m-s,m,m+s);
			    n=med3(n-2*s,n-s,n);
		    }
		    m=med3(l,m,n); // Mid-size, med of 3
	    }

      // Snapshot of the pivot values, since the arrays are permuted below
      Pivot v = new Pivot(m);

	    // During the scan, [off, a) and (d, end] hold entries equal to the pivot, [a, b) entries
	    // before it and (c, d] entries after it.
	    int a=off, b=a, c=off + len - 1, d=c;
	    while(true) {
		    int cv;
		    while (b<=c && ((cv = v.cmp(b)) >= 0)) {
			    if (cv == 0) swap(a++, b);
				  b++;
			  }
			  while(c>=b && ((cv = v.cmp(c)) <= 0)) {
			    if (cv == 0) swap(c, d--);
			    c--;
			  }
			  if (b>c) break;
			  swap(b++, c--);
		  }

		  int s, n = off + len;

		  // Moves the equal blocks from both edges into the middle.
		  s=Math.min(a-off,b-a  ); vecswap(off,b-s,s);
		  s=Math.min(d-c,  n-d-1); vecswap(b,  n-s,s);

		  // Only the strictly before and after parts are recursed into, so equal runs are not
		  // sorted again.
		  if((s=b-a)>1) sort1( off, s );
		  if((s=d-c)>1) sort1( n-s, s );
	  }
  
  
	    /**
	     * The three parallel arrays move together so a doc keeps its own fill count and score.
	     */
	    private void swap(int i, int j) {
		    int t = docIDs[i];
		    docIDs[i] = docIDs[j];
		    docIDs[j] = t;
        t = filled[i];
        filled[i] = filled[j];
        filled[j] = t;
        float f = scores[i];
        scores[i] = scores[j];
        scores[j] = f;
	    }
  
	    private void vecswap(int from, int to, int count) {
		    for (int i=0; i<count; i++, from++, to++) swap(from, to);
	    }


    // Median of 3
    private int med3( int i, int j, int k )  {
	    return   cmp(i,j)<0 ?
			    (cmp(j,k)<0 ? j : cmp(i,k)<0 ? k : i ) :
			    (cmp(j,k)>0 ? j : cmp(i,k)>0 ? k : i );
    }

    /**
     * Positive when the entry at j belongs before the entry at i.
     */
    private int cmp( int i, int j )
    {
      // Sort by freq first (increasing), then score (decreasing)
      int cv = filled[j] - filled[i];
      if (cv == 0)
      {
      	if      (scores[i] < scores[j]) return 1;
      	else if (scores[i] > scores[j]) return -1;
      	else return 0;
      }
      return cv;
    }

  /**
   * Position 0 is read before the first call. curr advances even when false is returned. Example:
   * setLen 2 gives true with curr 1, then false with curr 2.
   */
  protected boolean next()
  {
    boolean isNext = true;
    if (curr+1 >= setLen)
      isNext = false;
    curr++;
    return isNext;
  }

  /**
   * Compares the current entries: more filled slots compare greater, then the higher score does.
   */
  public int compareTo(Object o)
  {
    SorSet s = (SorSet)o;
    // sort first by highest filled, then by lowest score
    // TODO: figure out new scheme here (ugh!)
    int cmp = filled[curr] - s.filled[s.curr];
    if (cmp == 0)
    {
      float s1 = scores[curr];
      float s2 = s.scores[s.curr];
      cmp = (s1 < s2) ? -1 : ((s1 > s2) ? 1 : 0);
    }
    return cmp;
  }

  public String toString()
  {
    return new StringBuffer().
      append(filled[curr]).append(" ").
      append(scores[curr]).
      toString();
  }

  // high freq threshold
  protected int getSegPoint(DiskPartition partition)
  {
    // Example: 1000 docs and segProp 0.33 give 330, so terms in more than 330 docs are high
    // frequency. Partitions of 100 docs or fewer get no threshold.
    int segPoint;
    // min partition size for seg list to get used
    if (partition.getNDocs() > 100)
      segPoint = (int) (((double)partition.getNDocs()) * segProp);
    else
      segPoint = Integer.MAX_VALUE;
    return segPoint;
  }
  protected void setSegProportion(double f)
  {
    segProp = f;
  }


  // for sets
  protected PAS pas;
  protected DiskPartition part;
  protected PAS restrict; // restricting set (only used internally, eval A or B
                          // then call intersect as needed)
  protected EntryIterator[] terms;
  protected List[] postings;
  protected boolean[] isHighFreq;
  protected int highFreq;
  protected int lowFreq;

  /**
   * Number of valid entries in docIDs, filled and scores; the arrays can be longer.
   */
  protected int setLen;
  protected int segregationPoint;
  protected double segProp = 0.33; //TODO: maybe remove from here, make public
  protected boolean termsAdded;


  // for result set
  protected int[]   docIDs;
  protected int[]   filled; // per doc, implict or explicit contribution from all lists
  protected float[] scores; // per doc, additive contribution from each (low freq) list

  protected int curr = 0; // don't init to -1 foo

}
