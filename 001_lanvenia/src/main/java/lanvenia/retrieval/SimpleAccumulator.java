package lanvenia.retrieval;

import java.util.Arrays;

import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.EntryIterator;
import lanvenia.indexer.PostingsIterator;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/**
SimpleAccumulator is used to compile
complex and disparate information about
a document into a single object to be sorted
and included in the results list.
*/
public class SimpleAccumulator
  implements Comparable
{

  /** 
      constructs an empty SimpleAccumulator that will accept a 
      docID.
  */
  protected SimpleAccumulator( PAS source )
  {
    this( source, 0, 0F );
  }


    /** 
    constructs a SimpleAccumulator for doc based on source
  */
  protected SimpleAccumulator( PAS source, int doc, float s )
  {
    // With a null source, pas, part and indexName stay null and partNumber stays 0. makeHitPos
    // then returns false.
    if (source != null) {
      pas = source;
      part = pas.part;
      indexName = pas.indexName;
      partNumber = part.getPartitionNumber();
    }
    docID = doc;
    score = s;
  }

  /**
   * sortVals is sized from d but filled by walking f, so f must not be longer than d. The values
   * are captured once, here: a later change to score is not seen by compareTo.
   */
  protected void setSort( boolean[] d, String[] f )
  {
    sortDirs = d;
    sortFields = f;
    sortVals = new Object[ sortDirs.length ];
    getSortValues();
  }

  protected void getSortValues()
  {
    for ( int i = 0; i < sortFields.length; i++ ) {

      if ( sortFields[ i ] != null ) {
      
        // "score" is read from this accumulator. Other names are read from the partition's saved
        // fields. A null sort field leaves its slot null.
        if ( sortFields[ i ].equals( "score" ) ) {
          sortVals[ i ] = new Float( score );
        } else {
          sortVals[ i ] = part.getSavedField( sortFields[ i ], docID );
        }
      }
    }
  }

  /**
     makes a simple array of hit position
     @return true if any hits grepped
  */
  protected boolean makeHitPos( boolean noFieldCross )
  {
    if (pas == null) {
      return false;
    }
    if (pas.columns == null) {
      return false;
    }
    int len = pas.columns.size();
    if (len == 0) {
      return false;
    }

    // Each stored passage is passWidth consecutive entries of pass, starting at pB[pos]. For
    // example, pB=0, pE=5 and passWidth=3 give nPass=2. Each negative entry adds 10 to the
    // passage's penalty.
    if (pas.accums.pass != null) {
      // passages were already collected; copy them
      int pB = pas.accums.pB[pos];
      int pE = pas.accums.pE[pos];
      int pW = pas.accums.passWidth;
      nPass = (pE-pB+1)/pW;
      hitPos = new int[nPass][pW];
      passageScores = new float[nPass];
      queryTerms = new String[nPass][pW];

      for (int i = pB, p=0; i < pE; i+=pW, p++) {
	int nMissing = 0;
	for (int j = i, k=0; j < i+pW; j++,k++) {
	  hitPos[p][k] = pas.accums.pass[j];
	  if (pas.accums.pass[j] < 0) {
	    nMissing++;
	  }
	}
	passageScores[p] = Proximity.calcPenalty( hitPos[p], 
						     0.001F, 0.0025F ) + nMissing*10;
	queryTerms[p] = new String[pW];
      }

      return true;
    }


    int[][] posns = new int[ len ][];
    int[][] fieldPosns = (int[][])null;

    int[] lens = new int[ len ];
    int[] fieldLens = (int[])null;
    String[] qt = new String[ len ];
    boolean[] oc = new boolean[ len ];
    boolean[] ma = new boolean[ len ];
    // columns that are QueryElements have no positions of their own
    Object colEl;

    for (int i = 0; i < len; i++) {

      colEl = pas.columns.get(i);

      // QueryElement columns have no postings of their own. makeHitPosns gives them a position
      // based on the column before them.
      if (colEl instanceof QueryElement) {
	oc[i] = true;
	continue;
      }

      // Gathers this document's positions from every term of the column in this partition. The
      // terms add their positions separately, so the result is sorted afterwards.
      int[] currPosns = new int[256];
      int l = 0;

      EntryIterator ei = (EntryIterator)colEl;
      qt[i] = ei.getQueryTerm();
      ma[i] = ei.getMustAppear();

      ei.reset();
      while (ei.next()) {
	if (ei.getPartition() != part) {
	  continue;
	}
	PostingsIterator pi = ei.getTerm().
	  cachedIterator(null, null );

	if (pi!= null && pi.findDoc( docID ) ) {
	  int[] w = pi.getWords();
          // w[0] holds the count, and the positions start at w[1]. The buffer is grown to twice
          // the needed size before a copy that would fill it.
          int nw = w[0];
          if ( nw + l >= currPosns.length ) {
            currPosns = Util.expandInt( currPosns, 2 * ( nw + l ) );
          }
	  System.arraycopy( w, 1, currPosns, l, nw );
	  l += nw;
	}
      }

      Arrays.sort( currPosns, 0, l );
      lens[ i ] = l;
      posns[ i ] = currPosns;
    }
    
    int[] seData = (int[]) null;

    // get the start end data for each field in the doc, if needed
    if ( noFieldCross ) {
      seData = part.getFlatSEData( docID );
    }

    // Each triple of seData starts with a field's start and end position. Passages are built once
    // per field so that none spans two fields. A final pass covers the positions that lie outside
    // every field.
    if ( noFieldCross && seData != null ) {

      if ( fieldPosns == null ) {
        fieldPosns = new int[ posns.length ][];
        fieldLens = new int[ posns.length ];
      }

      for (int i = 0; i < posns.length; i++) {
        if ( !oc[i] && (fieldPosns[i] == null || 
                        fieldPosns[i].length < posns[i].length ) ) {

          fieldPosns[i] = new int[ posns[i].length ];
        }
      }

      for ( int i = 0; i < seData.length; i+=3 ) {
        boolean oneColumn = false;
        int fStart = seData[ i ];
        int fEnd = seData[ i+1 ];

        for (int j = 0; j < posns.length; j++) {

          if ( oc[j] ) {
            continue;
          }

          int bp;
          int cp;

          int l = lens[ j ];
          int cl = 0;
          int[] currCol = posns[ j ];
          int[] fieldCol = fieldPosns[ j ];
          // Finds the first position at or after fStart; a negative result is decoded as an
          // insertion point. The scan stops at the first position past fEnd, which relies on the
          // column being sorted.
          bp = Util.binarySearch( currCol, 0, l - 1, fStart );
        
          if (bp < 0) { 
            bp = -(bp+1);
          }

          for (; bp < l; bp++) {
            cp = currCol[bp];
            if ( cp < fStart || cp > fEnd ) {
              break;
            }
            fieldCol[ cl++ ] = cp;
          }

          fieldLens[j] = cl;
          if (cl > 0 ) {
            oneColumn = true;
          }
        }

        if ( oneColumn ) {
          makeHitPosns( fieldPosns, fieldLens, oc, ma, qt );
        }
      }

      boolean oneColumn = false;

      for (int i = 0; i < posns.length; i++) {
        if ( oc[i] ) {
          continue;
        }

        int[] currCol = posns[ i ];
        int[] fieldCol = fieldPosns[ i ];
        int cl = lens[ i ];
        int fl = 0;

        for (int j = 0; j < cl; j++) {

          int cp = currCol[j];
          boolean good = true;

          for (int k = 0; k < seData.length; k+=3) {
            if ( cp >= seData[k] && cp <= seData[k+1] ) {
              good = false;
              break;
            }
          }
          if ( good ) {
            fieldCol[fl++] = cp;
          }
        }

        fieldLens[i] = fl;
        if (fl > 0) {
          oneColumn = true;
        }
      }

      if ( oneColumn ) {
        makeHitPosns( fieldPosns, fieldLens, oc, ma, qt );
      }
    } else {
      makeHitPosns( posns, lens, oc, ma, qt );
    }
    return nPass > 0;
  }

  /**
   * Sweeps all columns together like a merge. Each round takes the current head of every column as
   * a candidate passage, then advances the column with the smallest position. It stops when a
   * must-appear column runs out or when every column is missing.
   */
  protected void makeHitPosns( int[][] posns, int[] lens, boolean[] oc,
                               boolean[] ma, String[] qt )
  {
    int[] colPosn = new int[ posns.length ];
    int[] tops = new int[ posns.length ];
    int prevMax = 0;
    float prevPenalty = Float.MAX_VALUE;

    while (true) {

      int i;

      // Walk down each column and find the current value we're looking at.
      // Find the maximum and the minimum hit for this sample.
      // Save the current top for this column in the tops array.

      int nMissing = 0;
      int minPos = Integer.MAX_VALUE;
      int maxPos = Integer.MIN_VALUE;
      int minCol = 0;
      int prevTop = -1;

      for (i = 0; i < colPosn.length; i++) {

	int currPos = -1;

	if (oc[i]) {
	  // special columns...
	  currPos = prevTop > 0 ? prevTop + 1 : prevTop;
	
	} else {
	  int p = colPosn[i];
	  if ( p < lens[ i ] ) { 
	    currPos = posns[i][p];
	  } else {
	    if (ma[i]) {
	      return;
	    }
	  }
	}

	// Positions of 0 or less count as missing, and each one adds 10 to the penalty.
	if (currPos > 0) {
	  if (currPos < minPos) {
	    minCol = i;
	    minPos = currPos;
	  }
	  if (currPos > maxPos) {
	    maxPos = currPos;
	  }
	} else {
	  nMissing++;
	}
	tops[i] = currPos;
	prevTop = currPos;
      }

      if (nMissing == posns.length) {
	// we didn't find a single hit in sample.
	// we've reached the end of our POS vector.
	return;
      }

      // When two columns share a position, the later column (for a QueryElement column, the column
      // its position follows) advances and the round restarts. This way one word never fills two
      // slots.
      for (i = 0; i < tops.length; i++) {
	int p1 = tops[i];
	if (p1 < 0) {
	  continue;
	}
	boolean cont=false;
	for (int j = i+1; j < tops.length; j++) {
	  int p2 = tops[j];
	  if (p2 < 0) {
	    continue;
	  }
	  if (p1 == p2) {
	    int k = j;
	    while (oc[k]) {
	      k--;
	    }
	    colPosn[k]++;
	    cont=true;
	    break;
	  }
	}
	if (cont) {
	  break;
	}
      }

      if (i < tops.length) {
	continue;
      }

      float penalty = Proximity.calcPenalty( tops, 0.001F, 0.0025F ) + nMissing*10;

      // Storage starts with 3 slots and doubles before the next passage would reach the end.
      if (hitPos == null) {
	hitPos = new int[3][];
	passageScores = new float[3];
        queryTerms = new String[3][];
      } else if (nPass + 1 >= hitPos.length) {

        hitPos = Util.expand( hitPos, 2*nPass );
        passageScores = Util.expand( passageScores, 2*nPass );
        queryTerms = Util.expand( queryTerms, 2*nPass );
      }
      
      boolean skip = false;
      // A candidate that starts at or before the previous passage's maximum overlaps it. Only the
      // one with the lower penalty is kept, with the newer one replacing the older.
      if (nPass > 0) {
	if (minPos <= prevMax) {
	  if (prevPenalty > penalty) {
	    nPass--;
	  } else {
	    skip = true;
	  }
	}
      }
      if (!skip) {
	hitPos[nPass] = tops.clone();
	passageScores[nPass] = penalty;
        // The same qt array is shared by every passage from this call.
        queryTerms[nPass] = qt;

	prevMax = maxPos;
	prevPenalty = penalty;
	nPass++;
      }
      colPosn[minCol] += 1;
    }
    
  }

  public int compareTo( Object o ) {
    SimpleAccumulator other = (SimpleAccumulator) o;

    // Without sort fields, dir false puts lower scores first and dir true puts higher scores
    // first. Ties go to the higher partNumber first, then the higher docID.
    if (sortDirs == null) {
      if ( score < other.score ) {
        return dir ? 1 : -1;
      }
      
      if ( score > other.score ) {
        return dir ? -1 : 1;
      }

      int cmp = other.partNumber - partNumber;
      
      if ( cmp == 0 ) {
        cmp = other.docID - docID;
      }
    
      return cmp;
    }
    
    // A null value on this side sorts first, a null on the other side sorts after, and two nulls
    // tie. A true sortDirs[i] reverses that field's order. Full ties fall back to partNumber and
    // docID.
    for ( int i = 0; i < sortDirs.length; i++ ) {
      Object sv1 = sortVals[ i ];
      if ( sv1 == null ) {
        if ( other.sortVals[ i ] == null ) {
          continue;
        }
        return -1;
      }

      Object sv2 = other.sortVals[ i ];
      
      if ( sv2 == null ) {
        return 1;
      }

      int cmp = ((Comparable)sv1).compareTo( sv2 );
      
      if ( cmp != 0 ) {
        if (sortDirs[i]) {
          return -cmp;
        }
        return cmp;
      }
    }

    int cmp = other.partNumber - partNumber;
    
    if ( cmp == 0 ) {
      cmp = other.docID - docID;
    }
    
    return cmp;
  }

  public String toString() {
    return partNumber + ", " + docID + ": " + score;
  }

  protected float score = 0F;
  protected int nPass = 0;
  protected PAS pas;
  protected int pos;
  protected DiskPartition part;
  protected String indexName;
  protected int partNumber;
  protected boolean noFieldCross;
  protected int[][] hitPos;
  protected int docID;
  protected float[] passageScores;
  protected String[][] queryTerms;
  protected boolean dir;
  protected boolean[] sortDirs;
  protected String[] sortFields;
  protected Object[] sortVals;

  protected static NovaLog log = NovaLog.getNovaLog();

  protected static String logTag = "SA";

}
