package lanvenia.retrieval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.EntryIterator;
import lanvenia.indexer.PostingsIterator;
import lanvenia.indexer.SearchTerm;
import lanvenia.util.MinHeap;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/**
 	Class for handling a nested structure of parallel integer-indexed arrays used
 	in posting list intersection and union.  Not designed as a stand-alone class,
 	but rather as a building block for extensions.  Could be considered a particular
 	implementation of a partially accumulated structure (PAS).<p>

	The basic functionality to perform insertions, intersections and unions of posting
	lists is kept here.  Insertion is trivial due to the nature of the data structure.<p>

	It is important to note in the following code that a common idiom is to take the
	document or score arrays as <b>da</b> and <b>sa</b>, respectively.  The "d" always
	means "document", and the "s" always means either "scores" or "solution"; the meaning
	should be pretty clear from context.
*/

public class PAS implements Cloneable 
{

	public class ArrayGroup implements Cloneable
	{
		/**
			Parallel arrays of doc ids and scores.  For each entry, pB and pE give the begin
			and end of its positions in pass.
		*/
		protected int[] docs;
		protected float[] scores;
		protected int[] pB;
		protected int[] pE;
		protected int[] pass;
		protected int nextPP; // first empty spot
		protected int passWidth;
		
		/**
			Sort of an int equivalent of ArrayList's size.  ArrayGroup keeps its own rather than
			assuming it's equal to docs' length.
		*/
		protected int l;

		/**
			Number of entries counted as present; entries removed by setting their doc to -1
			decrement it, so it is kept separate from l.
		*/
		protected int size;

		ArrayGroup()
		{
		}
		
		ArrayGroup(int l)
		{
			docs = new int[ l ];
			scores = new float[ l ];
			l = 0;
		}

		/**
			Replaces the arrays with new ones of length n when they are missing or too short;
			the old contents are not kept.
		*/
		protected void resize( int n )
		{
			if( docs == null || n >= docs.length )
			{
				docs = new int[ n ];
				scores = new float[ n ];
			}
		}
		
		protected void ensureCapacity( int n )
		{
			if( docs == null )
			{
				docs = new int[ n ];
				scores = new float[ n ];
			}
			else if( n >= docs.length )
			{
				docs = Util.expandInt( docs, n );
				scores = Util.expandFloat( scores, n );
			}
		}

		protected void add( int pos, int d, float s )
		{
			if( docs == null )
			{
				ensureCapacity( 2048 );
			}
			else if( docs.length <= pos )
			{
				// This doubles the length, or grows to pos + 1 if that is larger; for example,
				// length 2048 and pos 5000 give 5001.
				ensureCapacity( Math.max( docs.length * 2, pos + 1 ) );
			}
			
			// Only a higher score overwrites the slot. A new slot holds 0.0f, so an add with a
			// score of 0 or below leaves it empty.
			if( scores[pos] < s )
			{
				docs[pos] = d;
				scores[pos] = s;
			}
		}

		protected void add( int pos, int[] src )
		{
			add( pos, src, src.length, 0, src.length );
		}

		protected void add( int pos, int[] src, int width, int begin, int end )
		{
			int count = end - begin;

			if( pB == null )
			{
				pB = new int[ docs.length ];
				pE = new int[ docs.length ];
				pass = new int[ docs.length * src.length ];
				passWidth = width;
				nextPP = 1;
			}
			else if( pB.length <= pos )
			{
				pB = Util.expandInt( pB, Math.max( pB.length * 2, pos + 1 ) );
				pE = Util.expandInt( pE, Math.max( pE.length * 2, pos + 1 ) );
			}
			
			// A pB of 0 means the entry has no positions yet; this works because nextPP starts at
			// 1, so slot 0 of pass is never written. Later adds for the same pos append and move
			// only pE, so the run from pB to pE is contiguous only if adds for different entries
			// are not interleaved.
			if( pB[pos] == 0 )
			{
				pB[pos] = nextPP;
			}

			if( (nextPP + count) >= pass.length )
			{
				// pass grows to twice the needed end; for example, nextPP 100 and count 20 give
				// 240.
				pass = Util.expandInt( pass, (nextPP + count) * 2 );
			}
			
			System.arraycopy( src, begin, pass, nextPP, count );

			nextPP += count;
			pE[pos] = nextPP;
		}
		
		protected void sort()
		{
			if( docs == null || l == 0 )
			{
				return;
			}
			sort( 0, l );
		}
		
		/**
		 * A three-way quicksort on docs that moves scores along with them. pB, pE and pass are not
		 * moved, so position runs stay at the old indices.
		 */
		protected void sort( int off, int len ) 
		{
			// Insertion sort on smallest arrays
			if( len < 7 ) 
			{
				for( int i = off; i < len + off; i++ )
				{
					for( int j = i; j > off && docs[j - 1] > docs[j]; j-- )
					{
						swap(j, j-1);
					}
				}
				return;
			}
			
			// Choose a partition element, v
			int m = off + (len >> 1); // Small arrays, middle element
			// Seven entries use the middle element, 8 to 40 use a median of three, and more than
			// 40 use a pseudomedian of nine. For example, len 80 gives s = 10.
			if( len > 7 ) 
			{
				// This l is a local sample index and hides the field l within this block.
				int l = off;
				int n = off + len - 1;
				if( len > 40 ) 
				{ 
					// Big arrays, pseudomedian of 9
					int s = len/8;
					l = Util.med3(docs, l, l + s, l + 2*s);
					m = Util.med3(docs, m - s,   m, m + s);
					n = Util.med3(docs, n - 2*s, n - s, n);
				}
				m = Util.med3(docs, l, m, n); // Mid-size, med of 3
			}
			int v = docs[m];
			
			// Establish Invariant: v* (<v)* (>v)* v*
			int a = off, b = a, c = off + len - 1, d = c;
			while( true ) 
			{
				while (b <= c && docs[b] <= v) 
				{
					if( docs[b] == v )
					{
						swap(a++, b);
					}
					b++;
				}
				while( c >= b && docs[c] >= v )
				{
					if( docs[c] == v )
					{
						swap(c, d--);
					}
					c--;
				}
				if( b > c ) 
				{
					break;
				}
				swap(b++, c--);
			}
			
			// Swap partition elements back to middle
			int s, n = off + len;
			// This moves the equal runs to the middle, so only the strictly smaller and larger
			// runs recurse and duplicate doc ids are settled in one pass.
			s = Math.min(a - off, b - a  );
			vecswap(off, b - s, s);
			s = Math.min(d - c, n - d - 1);
			vecswap(b, n - s, s);
			
			// Recursively sort non-partition-elements
			if( (s = b - a) > 1 )
			{
				sort(off, s);
			}
			if( (s = d - c) > 1 )
			{
				sort(n - s, s);
			}
		}
		private void swap( int a, int b ) 
		{
			int t = docs[a]; docs[a] = docs[b]; docs[b] = t;
			float f = scores[a]; scores[a] = scores[b]; scores[b] = f;
		}
		private void vecswap( int a, int b, int n ) 
		{
			for (int i=0; i<n; i++, a++, b++)
			{
				swap(a, b);
			}
		}

		public Object clone()
		{
			ArrayGroup result = null;

			try
			{
				result = (ArrayGroup)super.clone();
			}
			catch( CloneNotSupportedException e )
			{
				throw new InternalError();
			}

			if( docs == null )
			{
				return result;
			}

			// The arrays are copied so changes to the clone leave this group untouched; l, size
			// and nextPP come over through super.clone.
			result.docs = docs.clone();
			result.scores = scores.clone();
			
			if( pB != null )
			{
				result.pB = pB.clone();
				result.pE = pE.clone();
				result.pass = pass.clone();
			}

			return result;
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer();

			boolean first = true;
			for( int i = 0; i < l; i++ )
			{
				if( docs[i] != -1 )
				{
					sb.append( ( (first) ? "" : ", " ) + "(" + docs[i] + ", " + scores[i] );
					first = false;

					if( pass != null )
					{
						sb.append( ", [" );

						// The positions of an entry are printed in groups of passWidth.
						for( int j = pB[i]; j < pE[i]; j+=passWidth )
						{
							sb.append( ( (j > pB[i]) ? ", " : "" ) + "{" );
							for( int k = j; k < j+passWidth; k++ )
							{
								sb.append( ( (k > j) ? "," : "" ) + pass[k] );
							}
							sb.append( "}" );
						}
						
						sb.append( "]" );
					}
					
					sb.append( ")" );
				}
			}

			return sb.toString();
		}
	}

	protected String indexName;
	protected DiskPartition part;

	protected ArrayGroup accums;
	
	protected List columns; 
	
	protected int growthFactor = 3;

	protected int nTerms;
	protected boolean negative;
	
	protected boolean strictBoolean;

	protected static NovaLog log = NovaLog.getNovaLog();
	protected static String logTag = "PAS";

	protected static final int SUM = 1;
	protected static final int MAX = 2;
	protected static final int MIN = 3;

	protected boolean termsSorted;

	protected int termOrder;

	/**
		Creates an empty PAS; its arrays are allocated on first use.
	*/
	public PAS( DiskPartition p )
	{
		part = p;
		nTerms = 0;
		accums = new ArrayGroup();
	}
	
	public PAS( DiskPartition p, int n )
	{
		part = p;
		nTerms = 0;
		accums = new ArrayGroup( n );
	}

	/**
		Logical OR or Boolean summation of EntryIterator results into the current structure,
		using the specified combination method.
	*/
	protected void union(EntryIterator ei, int combine, boolean cache)
	{
		ArrayGroup column = new ArrayGroup();
		ArrayGroup term = new ArrayGroup();
		ArrayGroup merge = new ArrayGroup();

		boolean check = false;

		// Reset is needed because callers such as intersect have already walked the iterator.
		ei.reset();
		for( ; ei.next();)
		{
			PostingsIterator pi = ei.getIterator(cache);
			
			if( pi == null ) continue;

			SearchTerm st = ei.getTerm();
			int nDocs;

			if (st != null) {
				nDocs = st.getNDocs();
			} else {
				// no term statistics, so grow the array as needed
				nDocs = 2048;
				check = true;
			}

			term.resize( nDocs );
			term.l = 0; // term is a re-used temp obj, so l needs to be reset

			for( ; pi.next(); )
			{
				int d = pi.getDoc();

				if( check && term.l >= term.docs.length )
				{
					// This grows the arrays only when some term lacked statistics. Otherwise a
					// term's postings must not outnumber its getNDocs.
					term.ensureCapacity( term.l * 2 );
				}

				term.docs[term.l] = d;
				term.scores[term.l++] = pi.getWeight();
			}
			
			term.size = term.l; // important, or this ArrayGroup term does not know that there is new data in it

			// Each term is merged with SUM whatever combine is; combine applies only when the
			// column is folded into accums. The merge assumes docs ascend in both inputs.
			union( column, term, merge, false, false, SUM ); // put the union of the current term and column in merge
			
			// swap so that the union is always in column for the next loop
			ArrayGroup temp = column;
			column = merge;
			merge = temp;

			nTerms++;
		}

		union( accums, column, merge, false, false, combine );

		// accums becomes a new group, so earlier references to the old one do not see the result.
		accums = merge;
	}

	/** 
		Performs a logical OR or Boolean summation of other into the current structure,
		using the specified combination method.
	*/
	protected void union(PAS other, int combine)
	{	
		ArrayGroup merge = new ArrayGroup();
		union( accums, other.accums, merge, strictBoolean, other.strictBoolean, combine );
		accums = merge;

		switch (combine) {

			case SUM:
				nTerms += other.nTerms;
				break;
				
			case MAX:
				nTerms = Math.max(nTerms, other.nTerms);
				break;
				
			case MIN:
				nTerms = Math.min(nTerms, other.nTerms);
				break;
		}
	}

	/**
		Merges two doc-sorted ArrayGroups into result, combining the scores of docs present in both.
		If one side has no doc array, result gets a copy of the other.  Entries marked -1 are skipped
		while both sides still have entries; the leftovers of the longer side are copied as they are.
	*/
	protected static void union(ArrayGroup first, ArrayGroup second, ArrayGroup result, boolean strict1, boolean strict2, int combine)
	{
		int[] docs1 = first.docs;
		float[] scores1 = first.scores;
		int len1 = first.l;
		int[] docs2 = second.docs;
		float[] scores2 = second.scores;
		int len2 = second.l;
		boolean anyStrict = strict1 || strict2;
		boolean allStrict = strict1 && strict2;

		// If both sides lack arrays, result is left as it was.
		if (docs2 == null)
		{
			if (docs1 != null)
			{
				result.docs = docs1.clone();
				result.scores = scores1.clone();
				result.l = len1;
				result.size = first.size;
			}
			
			return;
		}
		else if (docs1 == null)
		{
			if (docs2 != null)
			{
				result.docs = docs2.clone();
				result.scores = scores2.clone();
				result.l = len2;
				result.size = second.size;
			}
			
			return;
		}

		// combine row-wise
		// if strict on either end of the op, the result takes the strict value as well.

		result.resize( docs1.length + docs2.length );
		int[] disjunction = result.docs;
		float[] f3 = result.scores;

		int index1 = 0, index2 = 0, pos3 = 0;

		while( index1 < len1 && index2 < len2 )
		{
			int d1 = docs1[index1];
			if (d1 == -1) { index1++; continue; }

			int d2 = docs2[index2];
			if (d2 == -1) { index2++; continue; }

			int d3;
			float f;

			if (d1 < d2)
			{
				d3 = d1;
				f = (strict1) ? 1.0f : scores1[index1];
				index1++;
			}
			else if (d1 > d2)
			{
				d3 = d2;
				f = (strict2) ? 1.0f : scores2[index2];
				index2++;
			}
			else
			{
				d3 = d1;
				if (anyStrict)
				{
					// If both sides are strict the score is 1.0; otherwise the non-strict side's
					// score is used unchanged.
					f = allStrict ? 1.0f : (strict1 ? scores2[index2] : scores1[index1]);	
				}
				else
				{
					float s1 = scores1[index1], s2 = scores2[index2];
					switch( combine )
					{
						case SUM:
							f = s1 + s2;
							break;
						case MAX:
							f = (s1 > s2) ? s1 : s2;
							break;
						case MIN:
							f = (s1 < s2) ? s1 : s2;
							break;
						default:
							f = s1 + s2;
							break;
					}
				}

				index1++;
				index2++;
			}

			disjunction[pos3] = d3;
			f3[pos3++] = f;	
		}

		// remaining iteration requires less logic due to not needing scoring per iteration
		int l = 0;
		ArrayGroup array = null;
		int ip = 0;
		// At most one side can have leftovers, since the loop stops once either is used up.
		if( index1 < len1 )
		{
			l = len1 - index1;
			array = first;
			ip = index1;
		}
		if( index2 < len2 )
		{
			l = len2 - index2;
			array = second;
			ip = index2;
		}

		if( l > 0 )
		{
			System.arraycopy( array.docs, ip, result.docs, pos3, l );
			System.arraycopy( array.scores, ip, result.scores, pos3, l );
			pos3 += l;
		}

		result.l = pos3;
		result.size = pos3;
	}
	
	/**
		In place logical AND or Boolean intersection of EntryIterator results into the current structure,
		using the specified combination method.  When the terms have few docs compared to the current
		structure, their union is built first and intersected with it; otherwise each current doc is
		looked up in the terms' postings, and docs found in none of them are removed.
		@param ei the terms to intersect with
		@param combine the score combination method
		@param cache passed on to the EntryIterator when getting the postings
	*/
	protected void intersect(EntryIterator ei, int combine, boolean cache)
	{
		// An empty structure stays empty, and nTerms is not changed.
		if( accums.size == 0 ) return;

		int guess = 0;
		boolean somePI = false;

		ei.reset();
		for( ; ei.next(); )
		{
			SearchTerm st = ei.getTerm();
			if( st != null )
			{
				guess += st.getNDocs();
			}
			else
			{
				somePI = true;
			}
		}

		// first try union optimization
		if( !somePI && guess < (10 * accums.size) )
		{
			PAS temp = new PAS( part );
			temp.union( ei, SUM, cache );
			intersect( temp, combine );
			return;
		}
		
		// second try term finding optimization
		// must also account for accumulated score, so need to both intersect and update the accum
		int ta = 0;
		float[] scores = new float[ accums.l ];
		
		ei.reset();
		for( ; ei.next(); )
		{
			PostingsIterator pi = ei.getIterator(cache);
			
			if( pi == null ) continue;
				
			for( int j = 0; j < accums.l; j++ )
			{
				int d = accums.docs[j];
				if( d != -1 && pi.findDoc( d ) )
				{
					scores[j] += pi.getWeight();
				}
			}
			
			// ta counts only terms that returned postings.
			ta++;
		}

		int[] da = accums.docs;
		float[] sa = accums.scores;

		// alters da accums as appropriate, and the scores
		switch (combine) 
		{
			case SUM:
				for( int i = 0; i < accums.l; i++ )
				{
					if( da[i] == -1 ) continue;
					
					float s = scores[i];
					// A zero total means no term found the doc, and it is dropped. A doc whose
					// found weights add up to exactly 0 is dropped as well.
					if (s == 0.0f)
					{
						da[i] = -1;
						accums.size--;
					}
					else
					{
						sa[i] += s;
					}
				}

				nTerms += ta;
				break;
				
			case MAX:
				for( int i = 0; i < accums.l; i++ )
				{
					if( da[i] == -1 ) continue;
					
					// The per-term weights were summed above, so MAX and MIN compare that sum
					// against the accumulated score.
					float s = scores[i];
					if (s == 0.0f)
					{
						da[i] = -1;
						accums.size--;
					}
					else if (s > sa[i])
					{
						sa[i] = s;
					}
				}

				nTerms = Math.max(nTerms, ta);
				break;
				
			case MIN:
				for( int i = 0; i < accums.l; i++ )
				{
					if( da[i] == -1 ) continue;
					
					float s = scores[i];
					if (s == 0.0f)
					{
						da[i] = -1;
						accums.size--;
					}
					else if (s < sa[i])
					{
						sa[i] = s;
					}
				}

				nTerms = Math.min(nTerms, ta);
				break;
		}
	}

	/** 
		In place logical AND or Boolean intersection of other into the current structure,
		using the specified combination method.<p>

		Algorithm:  Compare keys of both arrays until one of the ends is passed.  When neither
		side is negative, docs present in both are kept with combined scores.  When a side is
		negative, the docs of the other side that it does not contain are kept, including the
		leftovers after the end is passed.
	*/
	public void intersect(PAS other, int combine)
	{
		// Capacity depends on the case: both negative keeps docs from both, so the sizes are
		// summed; both positive keeps at most the smaller; one negative keeps only docs from the
		// positive side.
		ArrayGroup res = new ArrayGroup(
		(negative && other.negative) ? (accums.size + other.accums.size) :
			((!negative && !other.negative) ? Math.min( accums.size, other.accums.size ) : 
			Math.max( accums.size, other.accums.size ) ) );

		int[] da1 = accums.docs;
		float[] sa1 = accums.scores;
		int l1 = accums.l;

		int[] da2 = other.accums.docs;
		float[] sa2 = other.accums.scores;
		int l2 = other.accums.l;

		int[] rd = res.docs;
		float[] rs = res.scores;
		int rp = 0;

		int i1 = 0, i2 = 0;

		// documents must be the same corresponding docids before the result is included,
		// except if negative is set.
		boolean normal = !negative && !other.negative;
		boolean anyStrict = strictBoolean || other.strictBoolean;
		boolean allStrict = strictBoolean && other.strictBoolean;

		while( i1 < l1 && i2 < l2 )
		{
			int d1 = da1[i1];
			if (d1 == -1) { i1++; continue; }

			int d2 = da2[i2];
			if (d2 == -1) { i2++; continue; }

			if (d1 < d2)
			{
				if( other.negative )
				{
					rd[rp] = d1;
					rs[rp] = (strictBoolean) ? 1.0f : sa1[i1];
					rp++;
				}
				
				i1++;
			}
			else if (d1 > d2)
			{
				if( negative )
				{
					rd[rp] = d2;
					rs[rp] = (other.strictBoolean) ? 1.0f : sa2[i2];
					rp++;
				}
				
				i2++;
			}
			else
			{
				// When either side is negative, a doc present in both is excluded.
				if( normal == true )
				{
					rd[rp] = d1;
					if (anyStrict)
					{
						rs[rp] = (allStrict) ? 1.0f : ((strictBoolean) ? sa2[i2] : sa1[i1]);
					}
					else
					{
						float s1 = sa1[i1], s2 = sa2[i2];
						switch( combine )
						{
							case SUM:
								rs[rp] = s1 + s2;
								break;
							case MAX:
								rs[rp] = (s1 > s2) ? s1 : s2;
								break;
							case MIN:
								rs[rp] = (s1 < s2) ? s1 : s2;
								break;
							default:
								break;
						}
					}
				
					rp++;
				}

				i1++;
				i2++;
			}
		}

		// Nothing left in the negative side can exclude these, so all remaining live docs are
		// kept.
		if( other.negative && i1 < l1 )
		{
			for( int i = i1; i < l1; i++ )
			{
				int d1 = da1[i];
				if (d1 != -1)
				{
					rd[rp] = d1;
					rs[rp++] = sa1[i];
				}			
			}
		}

		if( negative && i2 < l2 )
		{
			for( int i = i2; i < l2; i++ )
			{
				int d2 = da2[i];
				if (d2 != -1)
				{
					rd[rp] = d2;
					rs[rp++] = sa2[i];
				}			
			}
		}

		// cut off array space not used
		res.size = rp;	
		res.l = rp;	
		accums = res;

		switch( combine )
		{
			case SUM:
				nTerms += other.nTerms;
				break;
			case MAX:
				nTerms = Math.max( nTerms, other.nTerms );
				break;
			case MIN:
				nTerms = Math.min( nTerms, other.nTerms );
				break;
		}
	}

	/**
		Intersect a single int array against this PAS's doc array.
		Docs that do not pass are set to -1 in place.
	*/
	protected void intersect(int[] docs, int len)
	{
		int i1 = 0, i2 = 0;
		
		// With no accums, a positive set matches nothing and clears the whole docs array, not just
		// len. A negative set excludes nothing.
		if(  accums == null || accums.docs == null )
		{
			if( negative )
			{
				// nothing to exclude
			}
			else
			{
				// nothing matches, so wipe all
				if( docs != null )
				{
					for( int i = 0; i < docs.length; i++ )
					{
						docs[i] = -1;
					}
				}
			}
			return;
		}

		while( i1 < accums.l && i2 < len )
		{
			int d1 = accums.docs[i1];
			if (d1 == -1) { i1++; continue; }

			int d2 = docs[i2];
			if (d2 == -1) { i2++; continue; }

			if (d1 < d2)
			{
				i1++;
			}
			else if (d2 < d1)
			{
				if( !negative )
				{
					docs[i2] = -1;
				}

				i2++;
			}
			else
			{
				if( negative )
				{
					// docs in a negative set are excluded
					docs[i2] = -1; 
				}

				i1++;
				i2++;
			}
		}

		// Docs past the end of accums cannot match, so they are cleared unless the set is
		// negative.
		if( i2 < len && !negative )
		{
			for( int i = i2; i < len; i++ )
			{
				docs[i] = -1;
			}
		}
	}

	/**
		Sets the doc and score at pos, if the score is higher than the one already there.
	*/
	protected void add( int pos, int d, float s )
	{
		accums.add( pos, d, s );
	}

	protected void add( int d, float s )
	{
		// l is advanced even when the score is not stored, so a fresh slot given a score of 0 or
		// below still counts, holding doc 0 and score 0.
		accums.add( accums.l++, d, s );
	}

	protected void fillSA(SimpleAccumulator acc, int pos) 
	{
		acc.docID = accums.docs[pos];
		acc.score = accums.scores[pos];
		acc.pas = this;
		acc.part = part;
		acc.partNumber = part.getPartitionNumber();
		acc.pos = pos;
	}

	/**
		Gets an array of PostingsIterator for the filters
	*/
	protected PostingsIterator[] getFilters(List heapFilters, List heapFilterFields) 
	{
		// do filters in getHits()
		if (heapFilters != null && heapFilters.size() != 0)
		{
			List temp = new ArrayList();
			Iterator i = heapFilters.iterator(), j = heapFilterFields.iterator();
			for(; i.hasNext() && j.hasNext();) 
			{
				PostingsIterator pi = part.getFieldIterator((String)j.next(), 0, (QueryElement)i.next() );
				if (pi != null)
				{
					temp.add(pi);
				}
			}
			if (temp.size() > 0)
			{
				PostingsIterator[] filters = new PostingsIterator[temp.size()];	
				temp.toArray(filters);
				return filters;
			}
			else
			{
				return null;
			}
		}
		return null;
	}

	/**
		Checks filters for if their PI's would return true for docID.
	*/
	protected boolean checkDoc(PostingsIterator[] filters, int docID) 
	{
		if (filters == null) 
		{
			return true;
		}
		else 
		{
			// if any filter doesn't find the doc, fail the document
			for (int i = 0; i < filters.length; i++)
			{
				if (!filters[i].findDoc(docID)) 
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
		Collects up to n hits into the heap, sorted by score or by field values,
		removing docs that fail the filters.
	*/
	protected void getHits(MinHeap heap, List heapFilters, List heapFilterFields, int n, boolean scoreSort, boolean simpleSortDir, String[] sortFields, boolean[] sortDirs)
	{
		if (n == 0) return;	
		PostingsIterator[] filters = getFilters(heapFilters, heapFilterFields);
		SimpleAccumulator acc = null;

		if(scoreSort)
		{
			if (strictBoolean)
			{
				// Strict results take the first n docs in array order that pass the filters;
				// scores are not compared.
				for (int i = 0; heap.size() < n && i < accums.l; i++)
				{
					int d = accums.docs[i];

					if( d == -1 ) continue;

					// Filters are checked only for docs about to enter the heap. A failing doc is
					// removed from accums for good.
					if (!checkDoc(filters, d)) // filter the document here
					{
						accums.docs[i] = -1;
						accums.size--;
						continue;
					}

					acc = new SimpleAccumulator( this );
					fillSA( acc, i );
					acc.dir = simpleSortDir;
					heap.insert(acc);
				}
			}
			else
			{
				for( int i = 0; i < accums.l; i++ )
				{
					int d = accums.docs[i];

					if( d == -1 ) continue;

					float s = accums.scores[i];

					if (heap.size() < n)
					{
						if (!checkDoc(filters, d))
						{
							accums.docs[i] = -1;
							accums.size--;
							continue;
						}
						acc = new SimpleAccumulator( this );
						fillSA( acc, i );
						acc.dir = simpleSortDir;
						heap.insert( acc );
					}
					else
					{
						acc = (SimpleAccumulator)heap.peek();

						// The heap top is the weakest kept hit. With simpleSortDir set, a doc
						// replaces it when its score is lower; otherwise when its score is higher.
						if ((simpleSortDir && s < acc.score) || !simpleSortDir && s > acc.score)
						{
							if (!checkDoc(filters, d))
							{
								accums.docs[i] = -1;
								accums.size--;
							}
							else
							{
								// The evicted accumulator is refilled for the new doc instead of
								// allocating a new one.
								acc = (SimpleAccumulator)heap.remove();
								fillSA( acc, i );
								heap.insert(acc);
							}
						}
					}
				}
			}
		}
		else
		{
			for( int i = 0; i < accums.l; i++ )
			{
				int d = accums.docs[i];
				
				if( d == -1 ) continue;

				float s = accums.scores[i];

				// One scratch accumulator is refilled for each doc until the heap keeps it;
				// getSortValues reloads its sort fields for the new doc.
				if( acc == null )
				{
					acc = new SimpleAccumulator( this );
					fillSA( acc, i );
					acc.setSort(sortDirs, sortFields);
				}
				else
				{
					fillSA( acc, i );
					acc.getSortValues();
				}

				if (heap.size() < n)
				{
					if (!checkDoc(filters, acc.docID))
					{
						accums.docs[i] = -1;
						accums.size--;
						continue;
					}
					heap.insert(acc);
					acc = null; // the heap keeps this object, so a new one is needed
				}
				else
				{
					SimpleAccumulator top = (SimpleAccumulator)heap.peek();
					// A negative compareTo means acc ranks above the current top.
					if (top.compareTo(acc) < 0)	// Insert?
					{
						if (!checkDoc(filters, acc.docID))
						{
							accums.docs[i] = -1;
							accums.size--;
						}
						else
						{
							top = (SimpleAccumulator)heap.remove();
							heap.insert(acc);
							// The evicted top becomes the scratch object for the next doc.
							acc = top;
						}
					}
				}
				// else don't insert, this time
			}
		}
	}

	public String toString()
	{
		return part + ( (negative) ? " (negative)" : "" ) + ": " + accums;
	}

	public Object clone()
	{
		PAS result = null;

		try
		{
			result = (PAS)super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			throw new InternalError();
		}

		// The accumulators are copied deeply, while part and columns stay shared with the
		// original.
		result.accums = (ArrayGroup)accums.clone();
		return result;
	}
	
	protected ArrayGroup getAG( int n )
	{
		return new ArrayGroup( n );
	}
	
	protected ArrayGroup getAG()
	{
		return new ArrayGroup();
	}
}
